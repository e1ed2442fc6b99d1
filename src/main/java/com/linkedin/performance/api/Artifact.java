/*
 * Bean holding one artifact's relative path, filled by Jackson through its setter.
 */
package com.linkedin.performance.api;

public class Artifact {

	private String relativePath;

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

}
