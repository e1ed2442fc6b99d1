/*
 * Describes one table: its column list, a flag for multiple rows, and rowkeys, a nested map of
 * sets. columns starts empty, but rowkeys stays null until set.
 */
package com.linkedin.performance.datastore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TableMetadata {
	
	
	private List<String> columns=new ArrayList<String>();
	
	private boolean hasmultiplerows=false;
	
	private Map<String,Map<String,Set<String>>> rowkeys=null;
	
	
	public Map<String, Map<String, Set<String>>> getRowkeys() {
		return rowkeys;
	}
	public void setRowkeys(Map<String, Map<String, Set<String>>> rowkeys) {
		this.rowkeys = rowkeys;
	}
	public boolean isHasmultiplerows() {
		return hasmultiplerows;
	}
	public void setHasmultiplerows(boolean hasmultiplerows) {
		this.hasmultiplerows = hasmultiplerows;
	}
	public List<String> getColumns() {
		return columns;
	}
	public void setColumns(List<String> columns) {
		this.columns = columns;
	}
	
	

}
