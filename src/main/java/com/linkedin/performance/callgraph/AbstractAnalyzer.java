/*
 * Abstract base for Analyzer implementations that adds no members of its own.
 */
package com.linkedin.performance.callgraph;

public abstract class AbstractAnalyzer implements Analyzer {
}
