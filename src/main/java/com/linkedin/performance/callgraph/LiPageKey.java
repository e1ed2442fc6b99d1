package com.linkedin.performance.callgraph;

import java.util.List;

/**
 * A page key with the services that saw it.
 */
public class LiPageKey {
	private String name = null;
	private List<Application> applications = null;

	/**
	 * The list is held as given and not copied, so later changes to it are seen here.
	 */
	public LiPageKey(String name, List<Application> applications) {
		this.name = name;
		this.applications = applications;
	}
}
