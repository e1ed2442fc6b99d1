/*
 * Holds summary statistics for one set of requests and merges such sets: count, errors,
 * throughput, mean, median, min, max and three percentiles. A merge never sees raw samples. Counts
 * and throughputs are summed, and min and max are compared. Mean, median and percentiles are
 * averaged, with each set's count as its weight. add takes one other set, while add on a
 * collection and the static addMultipleMetrics take many. asList turns one set into ten strings in
 * a fixed column order.
 */
package com.linkedin.performance.callgraph;

import com.linkedin.performance.loadgenerator.PerformanceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GenericMetrics implements Metrics {

	public GenericMetrics() {
	}

	/**
	 * A value of -1 marks throughput as not set, so getThroughput derives it from count and time
	 * window instead.
	 */
	private double throughput = -1;

	private int count = 0;
	private double mean = -1;
	private double median = -1;
	private double nintyPercentile = -1;
	private double nintyFivePercentile = -1;
	private double nintyNinePercentile = -1;
	private double min = 0;
	private double max = 0;
	/**
	 * Shared receiver for addMultipleMetrics; add on a collection reads none of the receiver's
	 * fields, so sharing it does not affect results.
	 */
	private static final GenericMetrics gm = new GenericMetrics();
	private int errorCount = 0;

	public int getTimeWindowInSeconds() {
		return timeWindowInSeconds;
	}

	private int timeWindowInSeconds = -1;

	public void setTimeWindowInSeconds(int timeWindowInSeconds) {
		this.timeWindowInSeconds = timeWindowInSeconds;
	}

	@Override
	public List<String> asList() {
		// The order is throughput, count, error count, mean, median, min, max, then the 90th, 95th
		// and 99th percentiles; it reads the throughput field directly, so an unset throughput is
		// passed on as -1 rather than the derived rate.
		List<String> l = new ArrayList<String>();
		l.add(PerformanceManager.truncateNumberToThreeDigitsStr(this.throughput));
		l.add(PerformanceManager.truncateNumberToThreeDigitsStr(this.count));
		l.add(PerformanceManager.truncateNumberToThreeDigitsStr(this.errorCount));
		l.add(PerformanceManager.truncateNumberToThreeDigitsStr(this.mean));
		l.add(PerformanceManager.truncateNumberToThreeDigitsStr(this.median));
		l.add(PerformanceManager.truncateNumberToThreeDigitsStr(this.min));
		l.add(PerformanceManager.truncateNumberToThreeDigitsStr(this.max));
		l.add(PerformanceManager.truncateNumberToThreeDigitsStr(this.nintyPercentile));
		l.add(PerformanceManager.truncateNumberToThreeDigitsStr(this.nintyFivePercentile));
		l.add(PerformanceManager.truncateNumberToThreeDigitsStr(this.nintyNinePercentile));
		return l;
	}

	public double getThroughput() {
		// Any positive stored value wins; otherwise the rate is count over the window, so count
		// 300 in a 60 second window gives 5.0, and a window that is not positive gives 0.
		if (this.throughput > 0) {
			return this.throughput;
		} else {
			if (this.getTimeWindowInSeconds() > 0) {
				return (double) count / (double) this.getTimeWindowInSeconds();
			}
			return 0;
		}
	}

	public void setThroughput(double throughput) {
		this.throughput = throughput;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public double getMean() {
		return mean;
	}

	public void setMean(double mean) {
		this.mean = mean;
	}

	public double getMedian() {
		return median;
	}

	public void setMedian(double median) {
		this.median = median;
	}

	public double getNintyPercentile() {
		return nintyPercentile;
	}

	public void setNintyPercentile(double nintyPercentile) {
		this.nintyPercentile = nintyPercentile;
	}

	public double getNintyFivePercentile() {
		return nintyFivePercentile;
	}

	public void setNintyFivePercentile(double nintyFivePercentile) {
		this.nintyFivePercentile = nintyFivePercentile;
	}

	public double getNintyNinePercentile() {
		return nintyNinePercentile;
	}

	public void setNintyNinePercentile(double nintyNinePercentile) {
		this.nintyNinePercentile = nintyNinePercentile;
	}

	@Override
	public Metrics add(Metrics m) {
		// Throws ClassCastException if m is another Metrics type; the result has no time window,
		// so its throughput is the explicit sum set below.
		GenericMetrics m1 = (GenericMetrics) m;
		GenericMetrics result = new GenericMetrics();
		if (this.max > m1.max) {
			result.setMax(this.max);
		} else {
			result.setMax(m1.max);
		}
		if (this.min < m1.min) {
			result.setMin(this.min);
		} else {
			result.setMin(m1.min);
		}
		result.setCount(this.count + m1.count);
		result.setErrorCount(this.errorCount + m1.errorCount);
		// getThroughput is used here so that a rate derived from count and window on either side
		// enters the sum.
		result.setThroughput(this.getThroughput() + m1.getThroughput());
		// This is a count-weighted average: mean 10 over 2 requests merged with mean 40 over 1
		// gives (20 + 40) / 3 = 20, and when both counts are 0 it is 0.0/0, so NaN.
		result.setMean((this.mean * this.count + m1.mean * m1.count)
				/ (this.count + m1.count));
		result.setMedian((this.median * this.count + m1.median * m1.count)
				/ (this.count + m1.count));
		result.setNintyFivePercentile((this.nintyFivePercentile * this.count + m1.nintyFivePercentile
				* m1.count) / (this.count + m1.count));
		result.setNintyNinePercentile((this.nintyNinePercentile * this.count + m1.nintyNinePercentile
				* m1.count) / (this.count + m1.count));
		result.setNintyPercentile((this.nintyPercentile * this.count + m1.nintyPercentile
				* m1.count) / (this.count + m1.count));
		result.setNintyPercentile((this.nintyPercentile * this.count + m1.nintyPercentile
				* m1.count) / (this.count + m1.count));
		return result;

	}

	@Override
	public String toString() {
		// Leaves out throughput and time window.
		StringBuilder sb = new StringBuilder();
		sb.append("count: ").append(this.count)
				.append(", errorCount: ").append(this.errorCount)
				.append(", min: ").append(this.min).append(", max: ")
				.append(this.max).append(", mean: ").append(this.mean)
				.append(", median: ").append(this.median)
				.append(", nintyPercentile: ").append(this.nintyPercentile)
				.append(", nintyFivePercentile: ")
				.append(this.nintyFivePercentile)
				.append(", nintyNinePercentile: ")
				.append(this.nintyNinePercentile);
		return sb.toString();
	}

	/**
	 * Static utility method that adds a collection of metrics.
	 */
	public static Metrics addMultipleMetrics(final Collection<Metrics> m) {
		return gm.add(m);
	}

	@Override
	public Metrics add(final Collection<Metrics> m) {
		GenericMetrics result = new GenericMetrics();
		int tcount = 0;
		int tecount = 0;// Total error count.
		double tmean = 0;
		double tthru = 0;
		double tmedian = 0;
		double tnintyPercentile = 0;
		double tnintyFivePercentile = 0;
		double tnintyNinePercentile = 0;
		double tmin = 0;
		double tmax = 0;
		int cnt = 0;
		for (Metrics me : m) {
			GenericMetrics m1 = (GenericMetrics) me;
			tcount += m1.count;
			tthru += m1.getThroughput();
			tecount += m1.errorCount;
			tmean += m1.mean * m1.count;
			tmedian += m1.median * m1.count;
			tnintyPercentile += m1.nintyPercentile * m1.count;
			tnintyFivePercentile += m1.nintyFivePercentile * m1.count;
			tnintyNinePercentile += m1.nintyNinePercentile * m1.count;

			// The first element seeds min and max, so the starting 0 values never take part in the
			// comparison.
			if (cnt == 0) {
				tmin = m1.min;
				tmax = m1.max;
			} else {
				if (tmin > m1.min) {
					tmin = m1.min;
				}
				if (tmax < m1.max) {
					tmax = m1.max;
				}
			}
			cnt++;
		}
		// An empty collection leaves tcount at 0, which makes these averages NaN, with min, max
		// and throughput all 0.
		tmean /= tcount;
		tmedian /= tcount;
		tnintyPercentile /= tcount;
		tnintyFivePercentile /= tcount;
		tnintyNinePercentile /= tcount;
		result.setThroughput(tthru);
		result.setCount(tcount);
		result.setErrorCount(tecount);
		result.setMax(tmax);
		result.setMin(tmin);
		result.setMean(tmean);
		result.setMedian(tmedian);
		result.setNintyPercentile(tnintyPercentile);
		result.setNintyNinePercentile(tnintyNinePercentile);
		result.setNintyFivePercentile(tnintyFivePercentile);
		return result;
	}

}
