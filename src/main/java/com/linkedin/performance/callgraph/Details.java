/*
 * Declares an empty interface, with no methods, for types to implement.
 */
package com.linkedin.performance.callgraph;

public interface Details {
}
