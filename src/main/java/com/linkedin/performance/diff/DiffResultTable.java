package com.linkedin.performance.diff;

import com.linkedin.performance.callgraph.TableWithKeyData;
import com.linkedin.performance.datastore.PerformanceData;
import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class that provides data structure for Difference Result Table.
 *
 */

public class DiffResultTable {

	/**
	 * Name of the table.
	 */
	private String name = null;
	
	/**
	 * A map of DiffRow that only exists in Baseline Data.
	 */
	private Map<String, DiffRow> firstOnlyRows = new HashMap<String, DiffRow>();
	
	/**
	 * A map of DiffRow that only exists in Current Data.
	 */
	private Map<String, DiffRow> secondOnlyRows = new HashMap<String, DiffRow>();
	
	/**
	 * A map of CommonDiffResultRow.
	 */
	private Map<String, DiffResultRow> commonRows = new HashMap<String, DiffResultRow>();

	/**
	 * A list of columns that consists of all the column names that appears in this Diff Result Table
	 */
	private List<String> columns = null;
	
	/**
	 * A list of key (or classifiers) columns that exists for this table.
	 */
	private List<String> keyColumns = null;
	
	/**
	 * Get a list of key columns for this Diff Result Table.
	 * @return Key columns for this Diff Result Table.
	 */
	public List<String> getKeyColumns() {
		return keyColumns;
	}
	
	/**
	 * Sets a list of keys (or classifier) columns for this Diff Result Table.
	 * @param keyColumns A list of key (or classifier) columns for this Diff Result Table.
	 */
	public void setKeyColumns(List<String> keyColumns) {
		this.keyColumns = keyColumns;
	}	
	
	/**
	 * Get a list of all the columns appears in current or baseline data
	 * @return a list of all the columns appears in current or baseline data
	 */
	public List<String> getColumns() {
		return columns;
	}

	/**
	 * Sets a list of columns that appears in current or baseline data
	 * @param columns a list of columns that appears in current or baseline data
	 */
	public void setColumns(List<String> columns) {
		this.columns = columns;
	}

	
	/**
	 * Returns a TableWithKeyData that is used to generate a report for this Diff Row Table
	 * @return the header row and common rows of this table, together with its key columns
	 */
	public TableWithKeyData getDataAndKeys() {
		
		// The result shares this table's key column list rather than copying it, so later changes
		// to either are seen by both.
		TableWithKeyData result = new TableWithKeyData();
		result.setKeyColumns(this.keyColumns);
		
		// Header layout: a key column stays as one cell, every other column expands to four, e.g.
		// columns [host, time] with key [host] give host, time-CURRENT, time-BASELINE,
		// time-DIFFERENCE, time-PERCENTAGEDIFF.
		List<String> tmpCols = new ArrayList<String>();
		// Columns must be set before this call; a null column list throws a NullPointerException
		// here.
		for(String s:this.columns) {
			// A null key list means no column is a key, so every column expands to four cells.
			if(keyColumns != null && keyColumns.contains(s)) {
				tmpCols.add(s);
			} else {
				tmpCols.add(s + "-" + "CURRENT");
				tmpCols.add(s + "-" + "BASELINE");
				tmpCols.add(s + "-" + "DIFFERENCE");
				tmpCols.add(s + "-" + "PERCENTAGEDIFF");
			}
		}
		
		// The header row is always first; common rows follow in HashMap order, which is not stable
		// between runs.
		List<List<String>> l = new ArrayList<List<String>>();
		l.add(tmpCols);
		for(String k:commonRows.keySet()) {
			DiffResultRow dr = commonRows.get(k);
			// Each row must produce cells in the same layout as the header built above, or the
			// report columns misalign.
			l.add(dr.getData(this.getColumns(), this.getKeyColumns()));
		}
		// Rows found only in baseline or only in current data are not part of this result.
		result.setData(l);
		
		return result;
		
	}
	
	/**
	 * This method will return a PerformanceData object that contains all the
	 * common data that are presents in both baseline and current data. The data
	 * will be shown as differences.
	 * 
	 * @return common data that are presents in both baseline and current data.
	 */
	public PerformanceData getCommonPerformanceData() {

		PerformanceData pd = new PerformanceData();
		pd.setName(this.getName());
		// Builds the same header layout as getDataAndKeys; keep the two loops in step.
		List<String> tmpCols = new ArrayList<String>();
		for(String s:this.columns) {
			if(keyColumns != null && keyColumns.contains(s)) {
				tmpCols.add(s);
			} else {
				tmpCols.add(s + "-" + "CURRENT");
				tmpCols.add(s + "-" + "BASELINE");
				tmpCols.add(s + "-" + "DIFFERENCE");
				tmpCols.add(s + "-" + "PERCENTAGEDIFF");
			}
		}
		pd.setColumnNames(tmpCols);
		pd.setColumnKeys(keyColumns);
		
		// Only common rows are added, in HashMap iteration order.
		for(String k:commonRows.keySet()) {
			DiffResultRow dr = commonRows.get(k);
			pd.addData(dr.getData(this.getColumns(), this.getKeyColumns()));
		}
		
		return pd;
	}
	
	/**
	 * gets the name of the Diff Result Table
	 * @return name of the Diff Result Table
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of the Diff Result Table
	 * @param name Name of the Diff Result Table
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Adds a DiffRow into this Diff Result Table that only exists in
	 * Baseline Data
	 * @param rowKey Row Key of the DiffRow.
	 * @param row DiffRow that only exists in Baseline Data.
	 */
	public void addFirstOnlyRow(String rowKey, DiffRow row) {
		// Empty or null keys are dropped silently; a repeated key replaces the earlier row.
		if (StringParseUtility.isEmptyOrNull(rowKey) == false) {
			this.firstOnlyRows.put(rowKey, row);
		}
	}

	/**
	 * A map that consists of all the DiffRows that should be added to
	 * this Diff Result Table.
	 * @param addrows All the DiffRows that should be added to
	 * this Diff Result Table.
	 */
	public void addFirstOnlyRows(Map<String, DiffRow> addrows) {

		// Unlike the single-row add, keys here are not checked, so an empty or null key is stored
		// as given; a null map is ignored.
		if (addrows != null) {
			for (String key : addrows.keySet()) {
				this.firstOnlyRows.put(key, addrows.get(key));
			}
		}
	}

	/**
	 * Adds a DiffRow into this Diff Result Table that only exists in
	 * Current Data
	 * @param rowKey Row Key of the DiffRow.
	 * @param row DiffRow that only exists in Current Data.
	 */
	public void addSecondOnlyRow(String rowKey, DiffRow row) {
		if (StringParseUtility.isEmptyOrNull(rowKey) == false) {
			this.secondOnlyRows.put(rowKey, row);
		}
	}

	/**
	 *  A map that consists of all the DiffRows that should be added to
	 * this Diff Result Table.
	 *  @param addrows All the DiffRows that should be added to
	 * this Diff Result Table.
	 */
	public void addSecondOnlyRows(Map<String, DiffRow> addrows) {

		if (addrows != null) {
			for (String key : addrows.keySet()) {
				this.secondOnlyRows.put(key, addrows.get(key));
			}
		}
	}

	/**
	 * Adds a CommonDiffResultRow into this DiffResultTable object
	 * @param rowKey Row Key of the DiffResultRow.
	 * @param row CommonDiffResultRow that exists in both Baseline and Current Data
	 */
	public void addCommonRow(String rowKey, DiffResultRow row) {
		
		// Empty or null keys are dropped silently; a repeated key replaces the earlier row.
		if (StringParseUtility.isEmptyOrNull(rowKey) == false) {
			this.commonRows.put(rowKey, row);
		}
	}

	/**
	 * Adds a map consisting of all the CommonDiffResultRow into this
	 * DiffResultTable object
	 * @param addrows A map consisting of all the CommonDiffResultRow into this
	 * DiffResultTable object
	 */
	public void addCommonRows(Map<String, DiffResultRow> addrows) {

		// Keys are not checked here; an existing key is overwritten and a null map is ignored.
		if (addrows != null) {
			for (String key : addrows.keySet()) {
				this.commonRows.put(key, addrows.get(key));
			}
		}
	}

	/**
	 * Returns true if there is any DiffRow in this DiffResultTable
	 * that only exists in Baseline Data
	 * @return true if there is any DiffRow in this DiffResultTable
	 * that only exists in Baseline Data
	 */
	public boolean hasAnyFirstOnlyRow() {
		return (this.firstOnlyRows.size() > 0);
	}

	/**
	 * Returns true if there is any DiffRow in this DiffResultTable
	 * that only exists in Current Data
	 * @return true if there is any DiffRow in this DiffResultTable
	 * that only exists in Current Data
	 */
	public boolean hasAnySecondOnlyRow() {
		return (this.secondOnlyRows.size() > 0);
	}

	/**
	 * Returns true if there is any Common Diff Row (that exists both in
	 * Baseline and Current data) in this Diff Result Table
	 * @return true if there is any Common Diff Row (that exists both in
	 * Baseline and Current data) in this Diff Result Table
	 */
	public boolean hasAnyCommonRow() {
		return (this.commonRows.size() > 0);
	}

	/**
	 * True if a DiffRow with rowKey exists in this Diff Result Table
	 * that only exists in Baseline Data.
	 * @param rowKey
	 * @return True if a DiffRow with rowKey exists in this Diff Result Table
	 * that only exists in Baseline Data.
	 */
	public boolean hasFirstOnlyRow(String rowKey) {
		return this.firstOnlyRows.containsKey(rowKey);
	}

	/**
	 * True if a DiffRow with rowKey exists in this Diff Result Table
	 * that only exists in Current Data.
	 * @param rowKey
	 * @return True if a DiffRow with rowKey exists in this Diff Result Table
	 * that only exists in Current Data.
	 */
	public boolean hasSecondOnlyRow(String rowKey) {
		return this.secondOnlyRows.containsKey(rowKey);
	}

	/**
	 * True if a Common Diff Row with rowKey exists (CommonDiffResultRow)
	 * in this Diff Result Table
	 * @param rowKey
	 * @return True if a Common Diff Row with rowKey exists (CommonDiffResultRow)
	 * in this Diff Result Table
	 */
	public boolean hasCommonRow(String rowKey) {
		return this.commonRows.containsKey(rowKey);
	}

	/**
	 * Returns a DiffRow with a rowKey, that only exists in
	 * Baseline
	 * @param rowKey
	 * @return a DiffRow with a rowKey, that only exists in
	 * Baseline
	 */
	public DiffRow getFirstOnlyRow(String rowKey) {
		return this.firstOnlyRows.get(rowKey);
	}

	/**
	 * Returns all the DiffRows, that only exists in
	 * Baseline
	 * @return all the DiffRows, that only exists in
	 * Baseline
	 */
	public Map<String, DiffRow> getAllFirstOnlyRows() {
		// Returns the live map, so changes made by the caller alter this table.
		return this.firstOnlyRows;
	}

	/**
	 * Returns a DiffRow with a rowKey, that only exists in
	 * Current.
	 * @param rowKey
	 * @return a DiffRow with a rowKey, that only exists in
	 * Current.
	 */
	public DiffRow getSecondOnlyRow(String rowKey) {
		return this.secondOnlyRows.get(rowKey);
	}

	/**
	 * Returns all the DiffRows, that only exists in
	 * Current.
	 * @return all the DiffRows, that only exists in
	 * Current.
	 */
	public Map<String, DiffRow> getAllSecondOnlyRows() {
		// Returns the live map, so changes made by the caller alter this table.
		return this.secondOnlyRows;
	}

	/**
	 * Returns the CommonDiffResultRow for a particular rowKey
	 * @param rowKey
	 * @return the CommonDiffResultRow for a particular rowKey
	 */
	public DiffResultRow getCommonRow(String rowKey) {
		return this.commonRows.get(rowKey);
	}

	/**
	 * Returns all the Common Diff Result Rows for this
	 * Diff Result Table.
	 * @return all the Common Diff Result Rows for this
	 * Diff Result Table.
	 */
	public Map<String, DiffResultRow> getAllCommonRows() {
		// Returns the live map, so changes made by the caller alter this table.
		return this.commonRows;
	}

	@Override
	public String toString() {
		
		// Row keys are listed in HashMap order; only common rows print their contents as well.
		String result = "";
		
		result += "Table Name: " + this.getName() + "\n";
		result += "First Only Rows:" + "\n";
		if(firstOnlyRows.size() == 0){
			result += "NONE" + "\n";
		} else {
			for(String key:firstOnlyRows.keySet()) {
				result += "ROW KEY: " + key + "\n";
			}
		}
		
		result += "Second Only Rows:" + "\n";
		if(secondOnlyRows.size() == 0){
			result += "NONE" + "\n";
		} else {
			for(String key:secondOnlyRows.keySet()) {
				result += "ROW KEY: " + key + "\n";
			}
		}	
		
		result += "Common Rows:" + "\n";
		if(commonRows.size() == 0){
			result += "NONE" + "\n";
		} else {
			for(String key:commonRows.keySet()) {
				result += "ROW KEY: " + key + "\n";
				result += commonRows.get(key) + "\n";
			}
		}	
		
		
		return result;
	}
}
