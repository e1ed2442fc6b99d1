package com.linkedin.performance.loganalysis2;

/**
 * A block read from a stream: its text and the number of bytes it was read from.
 */
public class BufferData {

	private String data = null;
	/**
	 * This is the byte count, which can differ from data.length() when the text has multi-byte
	 * characters.
	 */
	private int length = 0;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
