package com.linkedin.performance.logprocessor;

/**
 * Holds a running sum and the number of values added to it.
 */
class SumCount {

	@Override
	public String toString() {
		return "SumCount [count=" + count + ", sum=" + sum + "]";
	}

	/**
	 * Starts from the given count and sum rather than from zero.
	 */
	public SumCount(int count, int sum) {
		super();
		this.count = count;
		this.sum = sum;
	}

	int count = 0;
	int sum = 0;
}
