/*
 * A composite key built by appending string parts into one delimited string. Equality and hash
 * code depend only on that combined string, so two keys built from the same parts in the same
 * order are equal and work as hash map keys.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.List;

public class LogDataKey3 {

	private String data = null;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((data == null) ? 0 : data.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LogDataKey3 other = (LogDataKey3) obj;
		if (data == null) {
			if (other.data != null)
				return false;
		} else if (!data.equals(other.data))
			return false;
		return true;
	}

	private static final String delimiter = ":=:";
	/**
	 * The first call stores its argument as is; later calls append ":=:" and the argument, or a
	 * single space when it is null or empty. For example, "a", "", "b" yields "a:=: :=:b".
	 */
	public void addData(String dataIn) {
		if(this.data == null) {
			this.data = dataIn;
		}
		else {
			this.data = data + delimiter + 
				(StringParseUtility.isEmptyOrNull(dataIn) ? " " : dataIn);
		}
	}
	
	public List<String> getDataList() {
		List<String> result = new ArrayList<String>();
		if(data != null){ 
			String[] parts = data.split(delimiter);
			for(String part : parts) {
				result.add(part);
			}
		}
		
		return result;
	}
	
	/**
	 * Like getDataList, but returns a single "NONE" when no data was added or the only part is
	 * empty; String.split drops trailing empty parts.
	 */
	public List<String> getDataListWithDefaultValue() {
		List<String> result = new ArrayList<String>();
		
		if(this.data != null) {
			String[] parts = this.data.split(delimiter);
			for(String part : parts) {
				result.add(part);
			}
		}
		
		if(result.size() == 0) {
			result.add("NONE");
		} else if(result.size() == 1) {
			String first = result.get(0);
			if("".equalsIgnoreCase(first)) {
				result = new ArrayList<String>();
				result.add("NONE");
			}
		}
		
		return result;
	}
	
	
	public String toString() {
		return data;
	}
	
	

}
