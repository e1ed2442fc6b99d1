package com.linkedin.performance.filters;

import java.util.Date;

/**
 * A filter answers true for values that should be left out and false for values to keep.
 */
public interface FilterCondition {
	// check if a string object is filterable
	// if a object is filterable, return true
	public boolean isFilterable(String data) throws Exception;
	
	// check if a double object is filterable
	// if a object is filterable, return true
	public boolean isFilterable(Double data) throws Exception;
	
	// check if a date object is filterable
	// if a object is filterable, return true
	public boolean isFilterable(Date data) throws Exception;
	
	// check if a integer object is filterable
	// if a object is filterable, return true
	public boolean isFilterable(Integer data) throws Exception;
	
	// duration for this filter condition in second
	// only for some method
	//e.g. GcLogDataFilterCondition
	public double getDuration();
	
	// start and end for this filter condition in millisecond
	// only for some class e.g. GcLogDataFilterCondition
	public double getBeginNumber();
	
	public double getEndNumber();
}
