package com.linkedin.performance.diff;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.rules.AnalysisRule;
import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A row (either a table row or a summary details row) in a file key that can be
 * used to make difference than another DiffRow object.
 * 
 *
 */

public class DiffRow {

	/**
	 * Row Key (or Classifier) that can uniquely identify this row.
	 */
	private String rowKey = null;
	
	/**
	 * All the columns (key - value pair) for this Diff Row.
	 */
	private Map<String, String> columns = new HashMap<String, String>();
	
	/**
	 * All the Diff Row Data (key - value pair) for this Diff Row.
	 */
	private Map<String, DiffRowData> rowData = new HashMap<String, DiffRowData>();
	
	
	/**
	 * A Filter Condition that should be used only for one of the two DiffRow objects
	 * involved in comparison.
	 */
	private FilterCondition filter = null;
	
	/**
	 * A Analysis Rule (Filter Rule) that should be used only for one of the two DiffRow objects
	 * involved in comparison.
	 */
	private AnalysisRule rule = null;
	
	/**
	 * A list of all the column names for this Diff rows.
	 */
	private List<String> allColumnNames = new ArrayList<String>();
	
	/**
	 * Get a list of all the column names for this Diff row.
	 * @return a list of all Column names for this Diff row.
	 */
	public List<String> getAllColumnNames() {
		return allColumnNames;
	}
	
	/**
	 * Returns a String representation of this DiffRow object
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		for(String s:this.rowData.keySet()) {
			sb.append(this.rowData.get(s));
		}
		return sb.toString();
 	}

	/**
	 * Get Row Key for this Diff Row object.
	 * @return row key for this Diff Row object.
	 */
	public String getKey() {
		return rowKey;
	}

	/**
	 * Sets Row Key for this Diff Row object.
	 * @param key Row Key for this Diff Row object.
	 */
	public void setKey(String key) {
		this.rowKey = key;
	}

	/**
	 * Returns a Map consisting of all the DiffRowData stored in this Diff Row.
	 * @return a Map consisting of all the DiffRowData stored in this Diff Row.
	 */
	public Map<String, DiffRowData> getAllDiffRowData() {
		return rowData;
	}
	
	/**
	 * Returns true if there is a DiffRowData for this Diff Row object.
	 * @param str DiffRowData Column for which you want to check existence.
	 * @return true if there is a DiffRowData for this Diff Row object.
	 */
	public boolean hasDiffRowData(String str) {
		return this.rowData.containsKey(str);
	}
	
	/**
	 * Returns the DiffRowData for a given column for this Diff Row.
	 * @param str Column for which you want to returns the DiffRowData.
	 * @return the DiffRowData for a given column for this Diff Row.
	 */
	public DiffRowData getDiffRowData(String str) {
		return this.rowData.get(str);
	}

	/**
	 * Adds a column and its value to this Diff Row.
	 * @param key Column for which the data should be stored.
	 * @param value Value for the column. 
	 */
	public void addData(String key, String value) {
		if(StringParseUtility.isEmptyOrNull(key) == false) {
			
			// The name list keeps every call, so adding the same column twice lists it twice while
			// the maps keep only the last value.
			this.allColumnNames.add(key.trim());
			
			this.columns.put(key.trim(), value);
			
			DiffRowData dr = new DiffRowData();
			// Each cell takes the row key as it is now, so setKey must be called before adding
			// data for the cells to carry it.
			dr.setRowKey(this.rowKey);
			dr.setColumnKey(key.trim());
			dr.setData(value);
			try{
				// Numbers are detected on trimmed text; a null value makes the parse throw and
				// marks the cell as text.
				Double.parseDouble(value.trim());
				dr.setNumber(true);	
			} catch(Exception e) {
				dr.setNumber(false); //If a number cannot be set for this key, then this data has string like values.
			}
			// Column names are trimmed, so " a" and "a" share one entry.
			this.rowData.put(key.trim(), dr);
		}
	}
	
	/**
	 * Adds a map of Column Key and its value to this Diff Row.
	 * @param data Map of Column Key and its value to this Diff Row.
	 */
	public void addData(Map<String, String> data) {
		if(data != null) {
			for(String key:data.keySet()) {
				String value = data.get(key);
				this.addData(key, value);
			}
		}
	}
	
	/**
	 * Sets a filter condition for this Diff Row. This must be only used
	 * in one of the two DiffRow objects involved in a comparison.
	 * @param filter Filter Condition
	 */
	public void setFilterCondition(FilterCondition filter) {
		this.filter = filter;
	}
	
	/**
	 * Sets a Analysis Rule for this Diff Row. This must be only used
	 * in one of the two DiffRow objects involved in a comparison.
	 * @param rule Analysis Rule (Filter Rule)
	 */
	public void setAnalysisRule(AnalysisRule rule) {
		this.rule = rule;
	}
	
	/**
	 * Perform a difference between this Diff Row Object with another Diff Row
	 * and returns a Diff Result Row for all the common columns.
	 * 
	 * @param dr DiffRow object to perform diff
	 * @return A Diff Result Row for all the common columns
	 */
	public DiffResultRow diff(DiffRow dr) {
		
		DiffResultRow result = new DiffResultRow();
			
		// Visits the columns of this row; columns only in the other row are handled by the second
		// loop below.
		for(String key:this.rowData.keySet()) {
			
			boolean proceed = true;
			
			// Only this row's filter is used, so the filter must be set on the row that diff is
			// called on; if the filter throws, the column is still compared.
			if(this.filter != null) { //Since this is the current row, it uses filter object.
				try{
					proceed = this.filter.isFilterable(key);
				}catch(Exception e) {
					proceed = true;
					e.printStackTrace();
				}
			}			
			
			try {
				
				DiffRowData row1 = null;
				DiffRowData row2 = null;

				DiffResultRowData drd = null;
				
				// A column the filter rejects is left out of the result.
				if(proceed == true) {
					row1 = this.rowData.get(key);
					if(dr.rowData.containsKey(key)) {
						row2 = dr.rowData.get(key);
					} 
					// Both rows have the column: the cell diff gives the numeric or text
					// comparison.
					if (row1 != null && row2 != null) {//Both value exist
						drd = row1.diff(row2);
						result.addRowData(key, drd);
						proceed = false;
					}
				}
				
				// Unreachable for keys taken from this row's map unless a null value was stored
				// under the key; then a null result cell is added.
				if(proceed == true && row1 == null && row2 == null) { //neither of them has
				
					result.addRowData(key, drd);
					proceed = false;
				}
				
				// Only this row has the column, so its value is recorded as the baseline and the
				// cell is marked not comparable.
				if(proceed == true && row1 != null && row2 == null) { //first one has
					
					drd = new DiffResultRowData();
					drd.setBaseLineData(row1.getData());
					drd.setColumnKey(row1.getColumnKey());
					drd.setHasComparableData(false);
					drd.setRowKey(key);
					drd.setHasBothData(false);
					result.addRowData(key, drd);
					
					proceed = false;
				}
				
				if(proceed == true && row1 == null && row2 != null) { //Second one has
					
					drd = new DiffResultRowData();
					drd.setComparedData(row2.getData());
					drd.setColumnKey(row2.getColumnKey());
					drd.setHasComparableData(false);
					drd.setRowKey(key);
					drd.setHasBothData(false);
					result.addRowData(key, drd);
					proceed = false;
				}

			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// Columns only in the other row are added with that value as compared data; these bypass
		// the filter.
		for(String key:dr.rowData.keySet()) {
			if(this.rowData.containsKey(key) == false) {
				DiffRowData row2 = dr.rowData.get(key);
				DiffResultRowData drd = null;
				if(row2 != null) { 
					drd = new DiffResultRowData();
					drd.setComparedData(row2.getData());
					drd.setColumnKey(row2.getColumnKey());
					drd.setHasComparableData(false);
					drd.setHasBothData(false);
					drd.setRowKey(key);
					result.addRowData(key, drd);
				} else {
					result.addRowData(key, drd);
				}
			}
		}
		
		return result;
	}
	
}
