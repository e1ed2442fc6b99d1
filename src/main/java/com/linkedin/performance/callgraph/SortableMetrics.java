/*
 * Pairs a string key with a Metrics object and orders the pairs by one of three schemes chosen by
 * two flags: error count, mean or count. Each scheme sorts ascending and uses a secondary field to
 * break ties. compareTo and the getMean, getMedian and getErrorCount accessors cast the metrics to
 * GenericMetrics. asList and asListWithoutKey flatten the pair into strings, for example for a
 * table row.
 */
package com.linkedin.performance.callgraph;

import com.linkedin.performance.loadgenerator.PerformanceManager;

import java.util.ArrayList;
import java.util.List;

public class SortableMetrics implements Comparable<SortableMetrics> {

	private String key = null;
	private Metrics metrics = null;
	/**
	 * Defaults to true, so an instance whose flags were never set orders by mean and then by
	 * count.
	 */
	private boolean sortByMean = true;
	/**
	 * When true, this flag takes precedence and sortByMean is not consulted.
	 */
	private boolean sortByError = false;
	
	
	public boolean isSortByError() {
		return sortByError;
	}

	public void setSortByError(boolean sortByError) {
		this.sortByError = sortByError;
	}

	public SortableMetrics(String key, Metrics metrics) {
		this.key = key;
		this.metrics = metrics;
	}
	
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Metrics getMetrics() {
		return metrics;
	}

	public void setMetrics(Metrics metrics) {
		this.metrics = metrics;
	}

	public boolean isSortByMean() {
		return sortByMean;
	}

	public void setSortByMean(boolean sortByMean) {
		this.sortByMean = sortByMean;
	}

	/**
	 * Only the receiver's flags pick the scheme; the flags on o are not read.
	 */
	@Override
	public int compareTo(SortableMetrics o) {
		//cast to GenericMetrics - We are going to use only error count, Mean or count
		if (this.sortByError) {
			// Fewer errors sort first, so error counts of 2 against 5 return -1. Equal error
			// counts fall back to the lower count first.
			if (((GenericMetrics)metrics).getErrorCount() < ((GenericMetrics)o.metrics).getErrorCount()){
				return -1;
			} else if (((GenericMetrics)metrics).getErrorCount() > ((GenericMetrics)o.metrics).getErrorCount()){
				return 1;
			} else {
				if (((GenericMetrics)metrics).getCount() < ((GenericMetrics)o.metrics).getCount()){
					return -1;
				} else if (((GenericMetrics)metrics).getCount() > ((GenericMetrics)o.metrics).getCount()){
					return 1;
				} else {
					return 0;
				}
			}
		}
		else {
			if (this.sortByMean) {
				// Lower mean first; equal means are broken by count, so mean 3.0 with count 10
				// sorts before mean 3.0 with count 20.
				if (((GenericMetrics)metrics).getMean() < ((GenericMetrics)o.metrics).getMean()){
					return -1;
				} else if (((GenericMetrics)metrics).getMean() > ((GenericMetrics)o.metrics).getMean()){
					return 1;
				} else {
					if (((GenericMetrics)metrics).getCount() < ((GenericMetrics)o.metrics).getCount()){
						return -1;
					} else if (((GenericMetrics)metrics).getCount() > ((GenericMetrics)o.metrics).getCount()){
						return 1;
					} else {
						return 0;
					}
				}
			} else {
				// With both flags false, count is the primary key and mean breaks ties.
				if (((GenericMetrics)metrics).getCount() < ((GenericMetrics)o.metrics).getCount()){
					return -1;
				} else if (((GenericMetrics)metrics).getCount() > ((GenericMetrics)o.metrics).getCount()){
					return 1;
				} else {
					if (((GenericMetrics)metrics).getMean() < ((GenericMetrics)o.metrics).getMean()){
						return -1;
					} else if (((GenericMetrics)metrics).getMean() > ((GenericMetrics)o.metrics).getMean()){
						return 1;
					} else {
						return 0;
					}
				}
			}
		}
	}
	
	/**
	 * Puts the key first and then the values from metrics.asList. When metrics is null, the list
	 * holds only the key.
	 */
	public List<String> asList() {
		List<String> result = new ArrayList<String>();
		result.add(this.key);
		if (this.metrics != null) {
			result.addAll(metrics.asList());
		}
		return result;
		
		
	}
	
	/**
	 * Same as asList but without the leading key, so when metrics is null the result is an empty
	 * list.
	 */
	public List<String> asListWithoutKey() {
		List<String> result = new ArrayList<String>();
		if (this.metrics != null) {
			result.addAll(metrics.asList());
		}
		return result;
	}
	
	@Override
	public String toString() {
		return this.key + " :: " + this.metrics;
	}
	
	/**
	 * The mean is formatted through PerformanceManager.truncateNumberToThreeDigitsStr rather than
	 * returned as a number.
	 */
	public String getMean(){
		return PerformanceManager.truncateNumberToThreeDigitsStr(((GenericMetrics)this.metrics).getMean());
	}
	
	public String getMedian(){
		return PerformanceManager.truncateNumberToThreeDigitsStr(((GenericMetrics)this.metrics).getMedian());
	}
	
	public int getErrorCount(){
		return ((GenericMetrics)this.metrics).getErrorCount();
	}
	
	
}
