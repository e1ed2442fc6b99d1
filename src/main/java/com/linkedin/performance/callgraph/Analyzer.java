/*
 * Empty interface that declares no methods.
 */
package com.linkedin.performance.callgraph;

public interface Analyzer {
}
