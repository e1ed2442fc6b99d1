/*
 * Holds one Metrics per timestamp in a TreeMap, so iteration runs in ascending time order. The
 * constructor merges each timestamp's list of Metrics into a single value with
 * GenericMetrics.addMultipleMetrics.
 */
package com.linkedin.performance.callgraph;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TimeSeriesData {

	private Map<Long,Metrics> data = new TreeMap<Long,Metrics>();
	public TimeSeriesData(ServiceResponseTimeData.SRTDat dat) {
		Map<Long,List<Metrics>> m = dat.getData();
		for(Long l : m.keySet()){
			List<Metrics> lm = m.get(l);
			this.data.put(l, GenericMetrics.addMultipleMetrics(lm));
		}
	}
	public Map<Long, Metrics> getData() {
		return data;
	}

	/**
	 * After this call the ordering depends on the map passed in, since it replaces the TreeMap.
	 */
	public void setData(Map<Long, Metrics> data) {
		this.data = data;
	}
	
	public void addData(Long key, Metrics value) {
		this.data.put(key, value);
	}

	@Override
	public String toString() {
		return data.toString();
	}
	
}
