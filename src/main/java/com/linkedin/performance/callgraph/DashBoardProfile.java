/*
 * Carries the data of an overall dashboard as plain properties. It holds tables for the slowest,
 * most error-prone and most frequent apps, page keys and APIs; each table is a list of rows, and
 * each row is a list of strings. It also holds flat lists of service names and page keys. The
 * constructor fixes the type string, and every other field stays null until its setter is called.
 * Getters hand back the stored list itself, so callers share it with this object.
 */
package com.linkedin.performance.callgraph;

import java.util.List;

public class DashBoardProfile extends AbstractProfile {
	/**
	 * Each table field is a list of rows, each row a list of cell strings, and null means the
	 * table was never set.
	 */
	private List<List<String>> slowestApps = null;
	private List<List<String>> slowestPageKeys = null;
	private List<List<String>> errorApps = null;
	private List<List<String>> errorPageKeys = null;
	private List<List<String>> errorApis = null;
	private List<List<String>> slowestApis = null;
	private List<String> services = null;
	private List<String> pageKeys = null;
	private List<List<String>> frequentApps = null;
	private List<List<String>> frequentApis = null;

	public DashBoardProfile() {
		// setType is inherited from AbstractProfile, and nothing else in this class changes the
		// tag after this call.
		this.setType("overalldashboard");
	}

	public List<List<String>> getErrorPageKeys() {
		return errorPageKeys;
	}

	public void setErrorPageKeys(List<List<String>> errorPageKeys) {
		this.errorPageKeys = errorPageKeys;
	}

	public List<List<String>> getErrorApis() {
		return errorApis;
	}

	public void setErrorApis(List<List<String>> errorApis) {
		this.errorApis = errorApis;
	}

	public List<List<String>> getFrequentApps() {
		return frequentApps;
	}

	public void setFrequentApps(List<List<String>> frequentApps) {
		this.frequentApps = frequentApps;
	}

	public List<List<String>> getFrequentApis() {
		return frequentApis;
	}

	public void setFrequentApis(List<List<String>> frequentApis) {
		this.frequentApis = frequentApis;
	}

	public List<List<String>> getSlowestPageKeys() {
		return slowestPageKeys;
	}

	public void setSlowestPageKeys(List<List<String>> slowestPageKeys) {
		this.slowestPageKeys = slowestPageKeys;
	}

	public List<List<String>> getErrorApps() {
		return errorApps;
	}

	public void setErrorApps(List<List<String>> errorApps) {
		this.errorApps = errorApps;
	}

	public List<String> getServices() {
		return services;
	}

	public void setServices(List<String> services) {
		this.services = services;
	}

	public List<String> getPageKeys() {
		return pageKeys;
	}

	public void setPageKeys(List<String> pageKeys) {
		this.pageKeys = pageKeys;
	}

	public List<List<String>> getSlowestApps() {
		return slowestApps;
	}

	public void setSlowestApps(List<List<String>> slowestApps) {
		this.slowestApps = slowestApps;
	}

	public List<List<String>> getSlowestApis() {
		return slowestApis;
	}

	public void setSlowestApis(List<List<String>> slowestApis) {
		this.slowestApis = slowestApis;
	}

}
