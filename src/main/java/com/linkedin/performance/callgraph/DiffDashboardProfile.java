/*
 * Holds the result of comparing two dashboards: the names of services common to both and a summary
 * table of string rows for them. The constructor tags it with the DIFF_TYPE_DASHBOARD constant.
 */
package com.linkedin.performance.callgraph;

import java.util.List;

public class DiffDashboardProfile extends AbstractDiffProfile {
	private List<String> commonServices = null;
	private List<List<String>> commonServicesSummary = null;

	public DiffDashboardProfile() {
		this.setType(DIFF_TYPE_DASHBOARD);
	}

	public List<String> getCommonServices() {
		return commonServices;
	}

	public void setCommonServices(List<String> commonServices) {
		this.commonServices = commonServices;
	}

	public List<List<String>> getCommonServicesSummary() {
		return commonServicesSummary;
	}

	public void setCommonServicesSummary(List<List<String>> commonServicesSummary) {
		this.commonServicesSummary = commonServicesSummary;
	}

}
