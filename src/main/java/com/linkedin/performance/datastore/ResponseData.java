/*
 * Holds the results of one table query: plain values for summary and child tables, rows matched by
 * a rule, the column names that go with them, and a status. Every field starts as null except
 * status, which starts as "ok", so readers must allow for null maps.
 */
package com.linkedin.performance.datastore;

import java.util.List;
import java.util.Map;

public class ResponseData {

	
	private Map<String,Map<String,String>> summaryvalues=null;
	private Map<String,Map<String,Map<String,Map<String,String>>>> childvalues=null;
	/**
	 * Same shape as the result of getRowsMatchingRule: indexes from 0 upward, each mapped to one
	 * row.
	 */
	private Map<Integer,List<String>> summaryrulevalues=null;
	/**
	 * Two levels of string keys above the same index-to-row shape.
	 */
	private Map<String,Map<String,Map<Integer,List<String>>>> childrulevalues=null;
	private String status="ok";
	private List<String> columnsinresults=null;
	
	public List<String> getColumnsinresults() {
		return columnsinresults;
	}
	public void setColumnsinresults(List<String> columnsinresults) {
		this.columnsinresults = columnsinresults;
	}
	public Map<String, Map<String, String>> getSummaryvalues() {
		return summaryvalues;
	}
	public void setSummaryvalues(Map<String, Map<String, String>> summaryvalues) {
		this.summaryvalues = summaryvalues;
	}
	public Map<String, Map<String, Map<String, Map<String, String>>>> getChildvalues() {
		return childvalues;
	}
	public void setChildvalues(
			Map<String, Map<String, Map<String, Map<String, String>>>> childvalues) {
		this.childvalues = childvalues;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Map<Integer, List<String>> getSummaryrulevalues() {
		return summaryrulevalues;
	}
	public void setSummaryrulevalues(Map<Integer, List<String>> summaryrulevalues) {
		this.summaryrulevalues = summaryrulevalues;
	}
	public Map<String, Map<String, Map<Integer, List<String>>>> getChildrulevalues() {
		return childrulevalues;
	}
	public void setChildrulevalues(
			Map<String, Map<String, Map<Integer, List<String>>>> childrulevalues) {
		this.childrulevalues = childrulevalues;
	}
	
	
	
	
}
