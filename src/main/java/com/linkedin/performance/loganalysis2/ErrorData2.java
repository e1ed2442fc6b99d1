package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.loganalysis.ErrorData;

import java.util.ArrayList;

/**
 * One parsed error or exception of the error log analysis: ErrorData plus the hash of the
 * exception's stack trace and the trace text itself.
 */
public class ErrorData2 extends ErrorData {

	private static final long serialVersionUID = 1L;

	/**
	 * Both are null until set. The trace buffer is created by the first non-null trace.
	 */
	private String exceptionHashCode = null;
	private StringBuilder exceptionStackTrace = null;

	public ErrorData2() {
	}

	/**
	 * The cause list and the trace buffer are copied, so appending to either object's causes or
	 * trace leaves the other unchanged.
	 */
	public ErrorData2(ErrorData2 src) {
		setDate(src.getDate());
		setMessage(src.getMessage());
		setException(src.getException());
		setOriginalText(src.getOriginalText());
		if(src.getErrorCause() != null)
			setErrorCause(new ArrayList<String>(src.getErrorCause()));
		exceptionHashCode = src.exceptionHashCode;
		if(src.exceptionStackTrace != null)
			exceptionStackTrace = new StringBuilder(src.exceptionStackTrace);
	}

	public String getExceptionHashCode() {
		return exceptionHashCode;
	}

	public void setExceptionHashCode(String exceptionHashCode) {
		this.exceptionHashCode = exceptionHashCode;
	}

	/**
	 * Appends a trace; several traces are separated by a line break.
	 */
	public void addExceptionStackTrace(String trace) {
		if(trace == null)
			return;
		if(exceptionStackTrace == null)
			exceptionStackTrace = new StringBuilder(trace);
		else
			exceptionStackTrace.append("\n").append(trace);
	}

	/**
	 * The collected trace text, or null when no trace was kept.
	 */
	public String getExceptionStackTrace() {
		return exceptionStackTrace == null ? null : exceptionStackTrace.toString();
	}
}
