package com.linkedin.performance.callgraph;

import java.util.List;

/**
 * Top-N tables for page keys, APIs and services: one inner list of cells per row, null until set.
 */
public class HighLights {
	private List<List<String>> slowestPagekeys = null;
	private List<List<String>> slowestApis = null;
	private List<List<String>> slowestServices = null;

	public List<List<String>> getSlowestPagekeys() {
		return slowestPagekeys;
	}

	public void setSlowestPagekeys(List<List<String>> slowestPagekeys) {
		this.slowestPagekeys = slowestPagekeys;
	}

	public List<List<String>> getSlowestApis() {
		return slowestApis;
	}

	public void setSlowestApis(List<List<String>> slowestApis) {
		this.slowestApis = slowestApis;
	}

	public List<List<String>> getSlowestServices() {
		return slowestServices;
	}

	public void setSlowestServices(List<List<String>> slowestServices) {
		this.slowestServices = slowestServices;
	}
}
