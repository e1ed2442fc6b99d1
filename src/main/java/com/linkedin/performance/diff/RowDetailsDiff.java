/*
 * Holds one diff row: its cell data, extra metadata strings and optional nested rows of the same
 * type, forming a tree.
 */
package com.linkedin.performance.diff;

import java.util.ArrayList;
import java.util.List;

public class RowDetailsDiff {

	private List<DiffResultRowData> data;
	private List<RowDetailsDiff> embeddedRows;
	private List<String> metaData;

	public RowDetailsDiff(){
		data = new ArrayList<DiffResultRowData>();
		// getEmbeddedRows returns null until the first addEmbeddedRow, so hasSubChild checks for
		// both null and empty.
		embeddedRows = null;
		metaData = new ArrayList<String>();
	}
	public List<String> getAdditionalMetaData() {
		return metaData;
	}

	/**
	 * Replaces the list that addAdditionalMetaData appends to; passing null makes later adds throw
	 * NullPointerException.
	 */
	public void setAdditionalMetaData(List<String> metaData) {
		this.metaData = metaData;
	}

	public void addAdditionalMetaData(String str) {
		metaData.add(str);
	}

	public List<DiffResultRowData> getData() {
		return data;
	}

	public void setData(List<DiffResultRowData> data) {
		this.data = data;
	}
	
	public void addData(DiffResultRowData str) {
		data.add(str);
	}
	
	public List<RowDetailsDiff> getEmbeddedRows() {
		return embeddedRows;
	}

	
	public void addEmbeddedRow(RowDetailsDiff row) {
		if(embeddedRows == null){
			embeddedRows = new ArrayList<RowDetailsDiff>();
		}
		embeddedRows.add(row);
	}
	
	public boolean hasSubChild(){
		return (embeddedRows != null && embeddedRows.size() > 0);
	}
}
