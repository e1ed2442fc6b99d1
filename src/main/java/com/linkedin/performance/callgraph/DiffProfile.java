package com.linkedin.performance.callgraph;

/**
 * {@link DiffProfile}
 * Interface for diff profiles: the dashboard diff and the diff of an
 * individual service or pagekey profile.
 */
public interface DiffProfile {
	/**
	 * Type tags stored through setType so each diff kind can be recognised after serialization.
	 */
	public static final String DIFF_TYPE_DASHBOARD = "dashboarddiff";
	public static final String DIFF_TYPE_SERVICE_PROFILE = "servicediffprofile";
	public static final String DIFF_TYPE_PAGEKEY_PROFILE = "pagekeydiffprofile";

	public String getType();

	public void setType(String type);
}
