/*
 * Holds rule-matched rows for one table: the table name, the matched rows keyed by index, nested
 * child results of the same shape, the column names, and a status. Every field starts as null
 * except status, which starts as "ok". The getters and setters store and return the given objects
 * themselves.
 */
package com.linkedin.performance.datastore;

import java.util.List;
import java.util.Map;

public class RuleResult {
	
	
	private String tablename=null;
	private List<String> columnsinresults=null;
	private Map<Integer,List<String>> summaryrulevalues=null;
	private Map<String,Map<String,Map<Integer,List<String>>>> childrulevalues=null;
	private String status="ok";
	public String getTablename() {
		return tablename;
	}
	public void setTablename(String tablename) {
		this.tablename = tablename;
	}
	public List<String> getColumnsinresults() {
		return columnsinresults;
	}
	public void setColumnsinresults(List<String> columnsinresults) {
		this.columnsinresults = columnsinresults;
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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	
   	
	
	
	
	

}
