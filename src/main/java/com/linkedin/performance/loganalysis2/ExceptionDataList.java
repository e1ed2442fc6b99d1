/*
 * Counts every ErrorData2 added but keeps only the first maxCount samples, with a minimum of one.
 * The retained samples are rendered as a single HTML-escaped pre block.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.List;

public class ExceptionDataList {

	private int maxCount = 1;
	private List<ErrorData2> list = new ArrayList<ErrorData2>();
	private int count = 0;
	/**
	 * Values of 1 or less keep the default of 1, so 0 becomes 1 and 5 stays 5.
	 */
	public ExceptionDataList(int maxCount) {
		if(maxCount > 1)
			this.maxCount = maxCount;
	}
	
	/**
	 * count grows on every call while the list stops growing at maxCount. With maxCount 2 and five
	 * adds, the list holds 2 and count is 5.
	 */
	public void addErrorData(ErrorData2 ed) {
		if(count < maxCount)
			list.add(ed);
		count++;
	}
	 
	/**
	 * Throws IndexOutOfBoundsException if nothing has been added.
	 */
	public ErrorData2 getFirstErrorData() {
		return list.get(0);
	}
	
	public List<ErrorData2> getAllErrorData() {
		return list;
	}
	
	public int getCount() {
		return count;
	}
	
	/**
	 * Each retained sample adds its escaped original text, then its escaped trace or a blank line.
	 */
	public String getDisplayString() {
		StringBuffer sb = new StringBuffer ("<pre>");
	    for(ErrorData2 ed: list) {
		    sb.append(escapeHtml(ed.getOriginalText()) + "\n");
		    String eTrace = ed.getExceptionStackTrace();
			if(!StringParseUtility.isEmptyOrNull(eTrace))
			  sb.append(escapeHtml(eTrace) + "\n");
			else
			   sb.append("\n");
	    }
	    sb.append("</pre>\n");
	    return sb.toString();
	}

	private static String escapeHtml(String s) {
		if(s == null)
			return "null";
		StringBuilder out = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
}
