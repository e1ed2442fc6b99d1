/*
 * Holds one CSV row as a list of column strings. The array constructor wraps the array with
 * Arrays.asList, so that list has a fixed size, and getSecondValue throws for a row with only one
 * column.
 */
package com.linkedin.util;

import java.util.Arrays;
import java.util.List;

/**
 * Represents the information present in the CSV file.
 *
 */
public class PerfTestData {

	private List<String> values = null;

	public PerfTestData(List<String> values){
		this.values = values;
	}

	public PerfTestData(String[] values){
		this.values = Arrays.asList(values);
	}

	public List getAllValues(){
		return values;
	}

	public String getFirstValue(){
		return values.get(0);
	}

	public String getSecondValue(){
		return values.get(1);
	}

}
