/*
 * Holds a throughput and a response time as floats, with getters, setters and a one-line toString.
 */
package com.linkedin.performance.logprocessor;

/**
 * Container class (Wrapper) for the following parameters
 * 1. Max Through Put
 * 2. Max Response Time
 *
 */

class PAData {
	
	@Override
	public String toString() {
		return "PAData [Throughput=" + throughput + ", RT=" + responseTime + "]";
	}

	public float getThroughput() {
		return throughput;
	}

	public PAData(float throughput, float responseTime) {
		super();
		this.throughput = throughput;
		this.responseTime = responseTime;
	}

	/**
	 * Takes an int, widened to float on assignment, while the constructor accepts a float.
	 */
	public void setThroughput(int throughput) {
		this.throughput = throughput;
	}

	public float getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(float responseTime) {
		this.responseTime = responseTime;
	}

	float throughput = 0;
	float responseTime = 0;
}
