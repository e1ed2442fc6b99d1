/*
 * Aggregates one error: a representative ErrorData2 sample, occurrence counts per source, and an
 * insertion-ordered list of distinct keys. Holders can be copied or merged with add(), which sums
 * per-source counts and unions keys. The holder renders a count total, a source summary and an
 * HTML-escaped pre block.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.util.StringParseUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExceptionDataHolder implements Serializable {
	
	private ErrorData2 errorData = null;
	/**
	 * sources maps a source name to its running count, and getCount() sums these values. keys
	 * holds no duplicates and keeps insertion order.
	 */
	private Map<String, Integer> sources = new HashMap<String, Integer> ();
	private List<String> keys = new ArrayList<String>();
	
	public ExceptionDataHolder() {
		
	}
	
	/**
	 * The source map and key list are copied into this holder's own collections, so later changes
	 * to either holder's sources or keys do not affect the other.
	 */
	public ExceptionDataHolder(ExceptionDataHolder src) {
		errorData = new ErrorData2(src.getErrorData());
		sources.putAll(src.sources);
		keys.addAll(src.keys);
	}
	
	public ErrorData2 getErrorData() {
		return errorData;
	}

	public void setErrorData(ErrorData2 errorData) {
		this.errorData = errorData;
	} 
	
	/**
	 * Negative counts are clamped to 0, and a repeated source accumulates. For example, ("a",3),
	 * ("a",-2), ("a",4) leaves a at 7.
	 */
	public void addSource(String src, int cnt) {
		if(!sources.containsKey(src))
			sources.put(src, cnt >=0 ? cnt : 0);
		else {
			int oldval =  sources.get(src);
			int newval = oldval + (cnt >=0 ? cnt : 0);
			sources.put(src, newval);
		}
	}
	
	/**
	 * Adds another holder's counts per source and its keys (the same error from another run).
	 */
	public void add(ExceptionDataHolder other) {
		for(Map.Entry<String, Integer> entry: other.sources.entrySet())
			addSource(entry.getKey(), entry.getValue());
		for(String key: other.keys)
			addKey(key);
	}

	public void addKey(String key) {
		if(!keys.contains(key))
			keys.add(key);
	}
	
	public int getCount(){
		int count = 0;
		for(String key: sources.keySet()) {
			count += sources.get(key);
		}
		return count; 
	}
	
	/**
	 * This returns the internal list itself, so callers' changes alter this holder.
	 */
	public List<String> getAllKeys(){
		return keys;
	}
	
	/**
	 * Entries follow HashMap iteration order, not insertion order. For example, a=3 and b=4 can
	 * yield "a(3) , b(4) ".
	 */
	public String getSources(){ 
		StringBuffer sb = new StringBuffer("");
		int cnt = 0;
		for(String source: sources.keySet()) {
			if(cnt == 0)
				sb.append(source).append("(").append(sources.get(source)).append(") ");
			else
				sb.append(", " + source).append("(").append(sources.get(source)).append(") ");
			
			cnt++;
		}
		return sb.toString();
	}
	
	/**
	 * This requires errorData to be set. Null original text is rendered as "null", and a missing
	 * trace leaves a blank line.
	 */
	public String getDisplayString() {
		StringBuffer sb = new StringBuffer ("<pre>");
	    
	    sb.append(escapeHtml(errorData.getOriginalText()) + "\n");
	    String eTrace = errorData.getExceptionStackTrace();
	    if(!StringParseUtility.isEmptyOrNull(eTrace))
	    	sb.append(escapeHtml(eTrace) + "\n");
	    else
	    	sb.append("\n");
	    
	    sb.append("</pre>\n");
	    return sb.toString();
	}
	
	/**
	 * Returns an empty string when the trace is null or empty.
	 */
	public String getExceptionStackTrace() {
		StringBuffer sb = new StringBuffer("");
		String eTrace = errorData.getExceptionStackTrace();
		 if(!StringParseUtility.isEmptyOrNull(eTrace)) {
			 sb.append(eTrace);
		 }
		 return sb.toString();
	}
	
	public String getMessage() {
		return errorData.getMessage();
	}
	
	public String getException() {
		return errorData.getException();
	}

	/**
	 * Escapes the five HTML-significant characters so log text cannot break the report markup.
	 */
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
