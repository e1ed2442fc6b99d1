/*
 * Caches report data by key in static fields, so every instance shares a single store. It holds at
 * most 300 entries, and keyList records insertion order so the oldest key is removed first.
 * getPerfReportData returns null for an absent key.
 */
package com.linkedin.performance.datastore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaticPerfCache implements PerfDataCache {
	
	
	private static Map<String,PerfReportData> data=new HashMap<String,PerfReportData>();
	
	private static int maxReports=300;
	
	private static List<String> keyList= new ArrayList<String>();
	
	/**
	 * With overRide, an existing key gets the new data and moves to the end of the eviction order;
	 * without it, an existing key is left unchanged. A new key added when 300 entries are present
	 * first evicts the oldest one, e.g. after adding k1 to k300, adding k301 removes k1.
	 */
	@Override
	public void addPerfReportData(String key, PerfReportData reportData,boolean overRide) {

		if (overRide){
			if (data.containsKey(key))
			{
				int ind=keyList.indexOf(key);
				if (ind>=0){
					keyList.remove(ind);
				}
				
			}
			else{
				if (data.size()>=maxReports){
					
					String tKey=keyList.remove(0);
					
					data.remove(tKey);
				}
				
			}
			
			System.out.println("Adding data to cache for: "+key);
			
			data.put(key, reportData);
			keyList.add(key);
			
		}
		else
		{
			if (!data.containsKey(key))
			{
				if (data.size()>=maxReports){
					
					String tKey=keyList.remove(0);
					
					data.remove(tKey);
				}
				System.out.println("Adding data to cache for: "+key);
				
				data.put(key, reportData);
				keyList.add(key);
			}
			
		}
		
	}

	@Override
	public PerfReportData getPerfReportData(String key) throws Exception {
		return data.get(key);
		
		
	}

	@Override
	public boolean hasData(String key) {
		
		return data.containsKey(key);
	}

}
