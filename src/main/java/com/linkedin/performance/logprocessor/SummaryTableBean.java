package com.linkedin.performance.logprocessor;

/**
 *
 * Contains the aggregated bean for the statistics 
 * over an entire component
 */
class SummaryTableBean {
	/**
	 * Mirrors the summary row columns; generateCompSummaryRow computes them as local variables
	 * instead of filling this bean.
	 */
	public double Duration;
	public double Throughput;
	public double Count;
	public double Mean;
	public double Median;
	public double Min;
	public double Max;
	public double p90;
	public double p95;
	public double p99;
	public double std;
	public double pCountG100;
}
