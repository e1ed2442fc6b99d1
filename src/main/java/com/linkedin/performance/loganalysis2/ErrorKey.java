/*
 * Value key over a message and a stack-trace hash, both nullable; two exceptions with the same
 * message but different traces fall into separate groups.
 */
package com.linkedin.performance.loganalysis2;

import java.io.Serializable;

/**
 * Groups exceptions by their message and the hash of their stack trace.
 */
public class ErrorKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message = null;
	private String errorHashCode = null;

	public ErrorKey() {
	}

	/**
	 * The copy is an equal key that can then be changed without touching src.
	 */
	public ErrorKey(ErrorKey src) {
		this.message = src.message;
		this.errorHashCode = src.errorHashCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getErrorHashCode() {
		return errorHashCode;
	}

	public void setErrorHashCode(String errorHashCode) {
		this.errorHashCode = errorHashCode;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		result = prime * result + ((errorHashCode == null) ? 0 : errorHashCode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// getClass is used rather than instanceof, so an instance of a subclass never equals a
		// plain ErrorKey; hashCode uses the same two fields, with null counting as 0.
		if (obj == null || getClass() != obj.getClass())
			return false;
		ErrorKey other = (ErrorKey) obj;
		return (message == null ? other.message == null : message.equals(other.message))
			&& (errorHashCode == null ? other.errorHashCode == null : errorHashCode.equals(other.errorHashCode));
	}
}
