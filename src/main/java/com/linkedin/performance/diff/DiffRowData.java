package com.linkedin.performance.diff;

import com.linkedin.performance.rules.AnalysisRule;

/**
 * A class that provides a data structure for storing Row Data for
 * in Diff Row object.
 *
 */

public class DiffRowData {

	/**
	 *@ignore Key (or classifier) for which Row Key for which this
	 * Diff Row Data is stored.
	 */
	private String rowKey = null;
	
	/**
	 * @ignore Column Key for this Diff Row Data.
	 */
	private String columnKey = null;
	
	/**
	 * @ignore Stores actual Data
	 */
	private String data = null;
	
	/**
	 * @ignore True - if DiffRowData is a number based data. False as String data.
	 */
	private boolean number = false;
	
	/**
	 * Analysis Rule to put the error level for this DiffRowData
	 */
	private AnalysisRule rule = null;
	
	/** 
	 * Returns a String representation of this object data
	 * Use explicitly for debugging purposes only.
	 */
	@Override
	public String toString() {
		return this.columnKey + "=" + this.data + "; ";
	}
	
	/**
	 * Return Analysis Rule that needs to be applied to this DiffRowData
	 * @return Analysis Rule that needs to be applied to this DiffRowData
	 */
	public AnalysisRule getRule() {
		return rule;
	}

	/**
	 * Sets the rule that needs to be applied for this DiffRowData
	 * @param rule Analysis Rule to be applied (Filter Rule)
	 */
	public void setRule(AnalysisRule rule) {
		this.rule = rule;
	}
	
	/**
	 * Get Row Key for this DiffRowData
	 * @return Row Key for this DiffRowData
	 */
	public String getRowKey() {
		return rowKey;
	}

	/**
	 * Sets the Row Key for this DiffRowData
	 * @param rowKey Row Key for this DiffRowData
	 */
	public void setRowKey(String rowKey) {
		this.rowKey = rowKey;
	}
	
	/**
	 * Returns the Column Key for this Diff Row Data
	 * @return the Column Key for this Diff Row Data
	 */
	public String getColumnKey() {
		return columnKey;
	}

	/**
	 * Sets the Column Key for this Diff Row Data
	 * @param columnKey the Column Key for this Diff Row Data
	 */
	public void setColumnKey(String columnKey) {
		this.columnKey = columnKey;
	}

	/**
	 * Returns the data for this Diff Row Data
	 * @return the data for this Diff Row Data
	 */
	public String getData() {
		return data;
	}

	/**
	 * Sets the data for this Diff Row Data.
	 * Also automatically sets the isNumber appropriately.
	 * @param data Data to be set for this Diff Row Data.
	 */
	public void setData(String data) {
		this.data = data;
		try{
			// Here the text is not trimmed, unlike DiffRow.addData; null or non-numeric text marks
			// the data as non-numeric.
			Double.parseDouble(data);
			this.number = true;
		}catch(Exception e){
			this.number = false;
		}
	}

	/**
	 * Returns true if data stored in this DiffRowData is a numeric data
	 * @return true if data stored in this DiffRowData is a numeric data
	 */
	public boolean isNumber() {
		return number;
	}

	/**
	 * Sets if data stored in this DiffRowData is a numeric data or not.
	 * @param number True - if data stored is a numeric data
	 */
	public void setNumber(boolean number) {
		this.number = number;
	}
	
	/**
	 * Subtracts/Diffs the data in this DiffRowData object with another DiffRowData Object
	 * 
	 * @param rData DiffRowData object using which Diff will be performed.
	 * @return Resulting DiffResultRowData object
	 */
	public DiffResultRowData diff(DiffRowData rData) {
		
		DiffResultRowData result = null;
				
		// A null argument records only this object's value as baseline, with no difference
		// computed.
		if(rData == null) { //Only this object has data
			
			result = new DiffResultRowData();
			result.setBaseLineData(this.data);
			result.setHasComparableData(false);
			result.setRowKey(rowKey);
			result.setColumnKey(this.columnKey);
			result.setHasBothData(false);
			
			return result;
		
		} else { //Both objects has data
		
			if(this.number == true && rData.number == true) { //Both has numbers
				result = new DiffResultRowData();
				result.setBaseLineData(this.data);
				result.setComparedData(rData.data);
				result.setHasComparableData(true);
				result.setRowKey(rowKey);
				result.setColumnKey(this.columnKey);
				result.setHasBothData(true);
			
				// The difference is compared minus baseline, e.g. baseline 200 and compared 250
				// give 50.0 and a percent difference of 25.0.
				double diff = Double.parseDouble(rData.data) - Double.parseDouble(this.data);
				result.setDifference("" + diff);
				// A zero baseline would divide by zero, so the percent cell holds the marker text
				// instead of a number.
				if(Double.parseDouble(this.data) == 0) {
					result.setPercentDifference("DIVIDED_BY_ZERO");
				} else {
					double per = (diff / Double.parseDouble(this.data)) * 100.0;
					result.setPercentDifference("" + per);
				}
			} else {//Both needs to be compared as string
				result = new DiffResultRowData();
				result.setBaseLineData(this.data);
				result.setComparedData(rData.data);
				result.setHasComparableData(false);
				result.setRowKey(rowKey);
				// Both data counts as present only when neither value is null.
				if(this.data != null && rData.data != null) {
					result.setHasBothData(true);
				}else {
					result.setHasBothData(false);
				}
				result.setColumnKey(this.columnKey);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns data stored in this DiffRowData as a numeric data
	 * 
	 * @return Data stored in this DiffRowData as numeric data
	 */
	public double getDataAsNumber() {
		// Throws if the data is null or not numeric; check isNumber first.
		return Double.parseDouble(this.data.trim());
	}
}
