package com.linkedin.performance.api;

/**
 * Bean for one Hudson job; only its display name is read.
 */
public class Job {
	private String displayName;

	/**
	 * Empty constructor; the display name stays null until setDisplayName is called.
	 */
	public Job() {

	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

}
