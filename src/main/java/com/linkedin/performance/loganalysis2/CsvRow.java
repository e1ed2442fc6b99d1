package com.linkedin.performance.loganalysis2;

import java.util.List;

/**
 * One CSV line: its index and its cell values, in column order.
 */
public class CsvRow 
{
	private int rowIndex = -1;
	private List<String> rowData = null;
	
	
	/**
	 * @return the rowIndex
	 */
	public int getRowIndex() {
		return rowIndex;
	}


	/**
	 * @param rowIndex the rowIndex to set
	 */
	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}


	/**
	 * @return the rowData
	 */
	public List<String> getRowData() {
		return rowData;
	}


	/**
	 * @param rowData the rowData to set
	 */
	public void setRowData(List<String> rowData) {
		this.rowData = rowData;
	}


	/**
	 * Returns null for an index past the end; a negative index still throws, as does a row whose
	 * data was never set.
	 */
	public String getData(int column)
	{
		if(column > rowData.size()-1)
			return null;
		
		return rowData.get(column); 
	}
	
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer("");
		sb.append(rowIndex+":: ");
		for(int i=0;i<rowData.size();i++)
		{
			if(i==0)
				sb.append(rowData.get(i));
			else
				sb.append(", ").append(rowData.get(i));
		}
		return sb.toString();
	}
}
