package com.linkedin.performance.diff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A data structure that would provide storage capability to provide extra
 * information alongside with a regular table row or a summary details row.
 *
 */

public class DiffRowDetails {
	
	/**
	 * An array of data
	 */
	private List<String> data = new ArrayList<String>();
	
	/**
	 * An array of image links
	 */
	private List<String> imageLinks = null;
	
	/**
	 * Embedded Diff Row Details
	 */
	private List<DiffRowDetails> embeddedRows = null;
	
	/**
	 * Column Span Details in Key (Column Number) and Value (Number of Columns Need to be Spanned)
	 */
	private Map<Integer, Integer> columnSpanDetails = null;
	
	/**
	 * An array of data stored in this object
	 * @return array of data stored in this object
	 */
	public List<String> getData() {
		// Returns the live list; callers' changes affect this object.
		return data;
	}

	/**
	 * Sets the data of this object
	 * @param data List of data
	 */
	public void setData(List<String> data) {
		this.data = data;
	}

	/**
	 * An array of image links stored in this object
	 * @return an array of image links stored in this object
	 */
	public List<String> getImageLinks() {
		// Null until the first link is added; use hasImageLinks to test for content.
		return imageLinks;
	}

	/**
	 * Add a new image link
	 * @param imageLink link of an image
	 */
	public void addImageLink(String imageLink) {
		if(this.imageLinks == null) {
			this.imageLinks = new ArrayList<String>();
		}
		this.imageLinks.add(imageLink);
	}

	/**
	 * Returns an array of all the embedded rows for this Diff Row Details
	 * @return an array of all the embedded rows for this Diff Row Details
	 */
	public List<DiffRowDetails> getEmbeddedRows() {
		// Null until the first embedded row is added; use hasSubChild to test for content.
		return embeddedRows;
	}

	/**
	 * Adds a new embedded row for this Diff Row Details
	 * @param row Embedded row to be added for this Diff Row Details
	 */
	public void addEmbeddedRow(DiffRowDetails row) {
		if(this.embeddedRows == null) {
			this.embeddedRows = new ArrayList<DiffRowDetails>();
		}
		this.embeddedRows.add(row);
	}

	/**
	 * Returns all the column span details stored in this object
	 * @return all the column span details stored in this object
	 */
	public Map<Integer, Integer> getColumnSpanDetails() {
		// Null until the first span is added; use hasAnyColumnInformation to test for content.
		return columnSpanDetails;
	}

	/**
	 * Adds a new column detail to be stored for this Diff Row Details
	 * @param columnNumber Column Number to be spanned.
	 * @param columnSpan Number of columns to be spanned for this column Number. 
	 */
	public void addColumnSpanDetail(Integer columnNumber, int columnSpan) {
		if(this.columnSpanDetails == null) {
			this.columnSpanDetails = new HashMap<Integer, Integer>();
		}
		// A second span for the same column number replaces the first.
		this.columnSpanDetails.put(columnNumber, columnSpan);
	}
	
	/**
	 * @ignore Returns true if the provided key (column number) 
	 * has a span detail
	 * @param key Column number
	 * @return true if the provided key (column number) 
	 * has a span detail
	 */
	public boolean hasColumnInformation(Integer key) {
		if(this.columnSpanDetails != null) {
			return this.columnSpanDetails.containsKey(key);
		} else {
			return false;
		}
	}
	
	/**
	 * @ignore Returns the column span for a particular key (column number)
	 * @param key Column Number
	 * @return Columns span details for the column Number
	 */
	public Integer getColumnSpan(Integer key) {
		if(this.columnSpanDetails != null) {
			return this.columnSpanDetails.get(key);
		} else {
			// Null both when no span map exists and when the column has no entry.
			return null;
		}
	}
	
	/**
	 * @ignore Returns true if they are any column detail for this
	 * Diff Row Details.
	 * @return true if they are any column detail for this
	 * Diff Row Details.
	 */
	public boolean hasAnyColumnInformation() {
		return (this.columnSpanDetails != null && this.columnSpanDetails.size() > 0);
	}
	
	/**
	 * Returns true if there is any embedded row for this
	 * Diff Row Details.
	 * @return true if there is any embedded row for this
	 * Diff Row Details.
	 */
	public boolean hasSubChild() {
		return (this.embeddedRows != null && this.embeddedRows.size() > 0);
	}
	
	/**
	 * Returns true if they are any image links stored in this object
	 * @return true if they are any image links stored in this object
	 */
	public boolean hasImageLinks() {
		return (this.imageLinks != null && this.imageLinks.size() > 0);
	}
	
}
