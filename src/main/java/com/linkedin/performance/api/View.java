package com.linkedin.performance.api;

/**
 * Bean for one Hudson view; only its name is read.
 */
public class View {
	private String name;

	/**
	 * Empty constructor; the name stays null until setName is called.
	 */
	public View() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
