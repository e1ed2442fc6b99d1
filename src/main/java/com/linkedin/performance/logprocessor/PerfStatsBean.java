/*
 * Groups a host name with public double statistic fields that callers read and write directly;
 * there are no methods.
 */
package com.linkedin.performance.logprocessor;

class PerfStatsBean {
	public String HostName;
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
