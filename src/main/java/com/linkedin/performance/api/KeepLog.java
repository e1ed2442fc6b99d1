/*
 * Bean for one build's number and its keep-log flag, which stays false unless Jackson sets it.
 */
package com.linkedin.performance.api;

public class KeepLog {
	private String number;

	private boolean keepLog;

	public KeepLog() {

	}

	public String getNumber() {
		return number;
	}

	public boolean getKeepLog() {
		return keepLog;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setKeepLog(boolean keepLog) {
		this.keepLog = keepLog;
	}

}
