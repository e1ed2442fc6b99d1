/*
 * Bean for one build's number and result, both kept as strings; Jackson fills it through the
 * no-argument constructor and setters.
 */
package com.linkedin.performance.api;

public class Build {
	private String number;

	private String result;

	public Build() {

	}

	public String getNumber() {
		return number;
	}

	public String getResult() {
		return result;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
