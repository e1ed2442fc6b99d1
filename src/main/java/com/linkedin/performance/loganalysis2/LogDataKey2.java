package com.linkedin.performance.loganalysis2;

import java.util.ArrayList;
import java.util.List;

/**
 * Grouping key made of the values of a row's grouping columns, in order; equal value lists give
 * equal keys. Null values are allowed.
 */
public class LogDataKey2 {

	private List<String> dataList = new ArrayList<String>();

	public LogDataKey2(List<String> data) {
		// The values are copied, so later changes to the caller's list leave this key and its hash
		// unchanged. A null list gives an empty key.
		if(data != null)
			dataList.addAll(data);
	}

	public List<String> getDataList() {
		// Returns a copy, so callers cannot change the key.
		return new ArrayList<String>(dataList);
	}

	/**
	 * The values joined by the separator, e.g. "host1:11211" for [host1, 11211] and ":".
	 */
	public String getDataListAsString(String sep) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < dataList.size(); i++) {
			if(i > 0)
				sb.append(sep);
			// A null value appears as the text null.
			sb.append(dataList.get(i));
		}
		return sb.toString();
	}

	@Override
	public int hashCode() {
		return dataList.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return dataList.equals(((LogDataKey2) obj).dataList);
	}
}
