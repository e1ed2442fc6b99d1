/*
 * Plain holder of the summary figures of one GC log: each setter stores its value as given and
 * each getter returns it, with no checks, conversion or derived values; strings stay null and
 * numbers stay zero until set.
 */
package com.linkedin.performance.loganalysis;

/**
 * Summary figures of one GC log, as DefaultGcLogAnalyzer shows them in its SUMMARY table.
 */
public class GcSummaryData {
	/**
	 * Figures kept as already formatted text, so their units and rounding are whatever the caller
	 * put in.
	 */
	private String accPauses;
	private String footPrint;
	private String freedMemory;
	private String freedMemPerMin;
	private String fullGcPerformance;
	private String gcPerformance;
	private String throughput;
	private String totalTime;
	/**
	 * Event counts; nothing here ties systemFullGcCount to fullGcCount or any count to its rate,
	 * so each is set on its own.
	 */
	private int cmsCount;
	private int gcFailureCount;
	private int fullGcCount;
	private int systemFullGcCount;
	/**
	 * Rates per hour, not computed from the counts above: setting a count leaves its rate
	 * unchanged, so both must be set for them to agree.
	 */
	private double cmsCountPerHour;
	private double fullGcCountPerHour;
	/**
	 * Zero when never set, which reads the same as a real rate of zero.
	 */
	private double gcFailureCountPerHour;

	public String getAccPauses() {
		return accPauses;
	}

	public void setAccPauses(String accPauses) {
		this.accPauses = accPauses;
	}

	public String getFootPrint() {
		return footPrint;
	}

	public void setFootPrint(String footPrint) {
		this.footPrint = footPrint;
	}

	public String getFreedMemory() {
		return freedMemory;
	}

	public void setFreedMemory(String freedMemory) {
		this.freedMemory = freedMemory;
	}

	public String getFreedMemPerMin() {
		return freedMemPerMin;
	}

	public void setFreedMemPerMin(String freedMemPerMin) {
		this.freedMemPerMin = freedMemPerMin;
	}

	public String getFullGcPerformance() {
		return fullGcPerformance;
	}

	public void setFullGcPerformance(String fullGcPerformance) {
		this.fullGcPerformance = fullGcPerformance;
	}

	public String getGcPerformance() {
		return gcPerformance;
	}

	public void setGcPerformance(String gcPerformance) {
		this.gcPerformance = gcPerformance;
	}

	public String getThroughput() {
		return throughput;
	}

	public void setThroughput(String throughput) {
		this.throughput = throughput;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public int getCmsCount() {
		return cmsCount;
	}

	public void setCmsCount(int cmsCount) {
		this.cmsCount = cmsCount;
	}

	public int getGcFailureCount() {
		return gcFailureCount;
	}

	public void setGcFailureCount(int gcFailureCount) {
		this.gcFailureCount = gcFailureCount;
	}

	public int getFullGcCount() {
		return fullGcCount;
	}

	public void setFullGcCount(int fullGcCount) {
		this.fullGcCount = fullGcCount;
	}

	public int getSystemFullGcCount() {
		return systemFullGcCount;
	}

	public void setSystemFullGcCount(int systemFullGcCount) {
		this.systemFullGcCount = systemFullGcCount;
	}

	public double getCmsCountPerHour() {
		return cmsCountPerHour;
	}

	public void setCmsCountPerHour(double cmsCountPerHour) {
		this.cmsCountPerHour = cmsCountPerHour;
	}

	public double getFullGcCountPerHour() {
		return fullGcCountPerHour;
	}

	public void setFullGcCountPerHour(double fullGcCountPerHour) {
		this.fullGcCountPerHour = fullGcCountPerHour;
	}

	public double getGcFailureCountPerHour() {
		return gcFailureCountPerHour;
	}

	public void setGcFailureCountPerHour(double gcFailureCountPerHour) {
		this.gcFailureCountPerHour = gcFailureCountPerHour;
	}
}
