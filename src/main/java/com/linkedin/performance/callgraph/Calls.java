/*
 * Contract for objects that hold, set, accumulate and process Metrics.
 */
package com.linkedin.performance.callgraph;

public interface Calls 
{
	public  Metrics getMetrics();
	public  void setMetrics(Metrics metrics);
	public  void addMetrics(Metrics metrics);
	public  void processMetrics();
}
