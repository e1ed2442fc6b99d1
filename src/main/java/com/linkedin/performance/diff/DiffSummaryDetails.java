package com.linkedin.performance.diff;

import com.linkedin.performance.loganalysis2.processor.SummaryDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Data Structure that stores Summary Details for baseline and current
 * Summary Details objects (SummaryDetails).
 * 
 *
 */

public class DiffSummaryDetails {
	
	/**
	 * Map of Summary Details that consists of key (host) and SummaryDetails object.
	 */
	private Map<String, SummaryDetails> baselineData = new HashMap<String, SummaryDetails>();
	
	/**
	 * Map of Summary Details that consists of key (host) and SummaryDetails object.
	 */
	private Map<String, SummaryDetails> currentData = new HashMap<String, SummaryDetails>();
	
	/**
	 * File Key for which this Diff Summary Details exists.
	 */
	private String fileKey = null;
	
	/**
	 * Map of host (lower case) to the link of the report that uses this data.
	 */
	private Map<String, String> reportLink = new HashMap<String, String>();
	
	/**
	 * Returns true if it has data in both versions, but not common.
	 * @return true if it has data in both versions, but not common.
	 */
	public boolean hasDataInBothVersionButNotCommon() {
		// getCommonHosts returns null, never an empty list, when no host matches, so this is true
		// when both sides have hosts but none in common.
		return (hasDataInBothVersion() == true && this.getCommonHosts() == null);
	}
	
	/**
	 * Returns a string representation of this DiffSummaryDetails object
	 */
	@Override
	public String toString() {
		
		StringBuffer result = new StringBuffer("");
		result.append("FileKey : " + this.fileKey + " :: Baseline Hosts: ");
		
		for(String k:this.baselineData.keySet()) {
			result.append(k).append(", ");
		}
		
		result.append("Current Hosts: ");
		
		for(String k:this.currentData.keySet()) {
			result.append(k).append(", ");
		}
		
		return result.toString();
	}
	
	/**
	 * Returns Summary Details for Baseline Summary Details Details for a single host.
	 * @param host Host for which you want the summary details object
	 * @return Summary Details for Baseline Summary Details Details for a single host.
	 */
	public SummaryDetails getBaselineSummaryDetails(String host) {
		return this.baselineData.get(host);
	}

	/**
	 * Returns Summary Details for Current Summary Details Details for a single host.
	 * @param host Host for which you want the summary details object
	 * @return Summary Details for Current Summary Details Details for a single host.
	 */
	public SummaryDetails getCurrentSummaryDetails(String host) {
		return this.currentData.get(host);
	}
	
	/**
	 * Get a list of all columns for this file key.
	 * @return a list of all columns for this file key
	 */
	public List<String> getAllColumnNames() {
		
		if(this.currentData.size() > 0) {
			// Column names come from one arbitrary host in current data, else baseline; all hosts
			// are assumed to share the same columns. Null when there is no data at all.
			return this.currentData.get(this.currentData.keySet().iterator().next()).getAllColumnNames();
		} else if(this.baselineData.size() > 0) {
			return this.baselineData.get(this.baselineData.keySet().iterator().next()).getAllColumnNames();
		}
		return null;
		
	}
	
	/**
	 * Returns number of hosts stored in Baseline Version of data
	 * @return number of hosts stored in Baseline Version of data
	 */
	public int getBaselineHostCount() {
		return this.baselineData.size();
	}

	/**
	 * Returns number of hosts stored in Current Version of data
	 * @return number of hosts stored in Current Version of data
	 */
	public int getCurrentHostCount() {
		return this.currentData.size();
	}

	/**
	 * Returns true if this object has multiple source of information.
	 * @return true if this object has multiple source of information.
	 */
	public boolean hasMultipleSources(){
		// True when either side has more than one host, whether or not the hosts match.
		return (this.baselineData.size() > 1 || this.currentData.size() > 1);
	}
	
	/**
	 * Returns an aggregated summary details object for the Baseline Version Summary Details
	 * @return an aggregated summary details object for the Baseline Version Summary Details
	 */
	public SummaryDetails getAddedBaselineSummaryDetails() {
		
		if(this.baselineData.size() == 0) {
			return null;
		} else {

			// The list order follows HashMap iteration, so it is not stable between runs.
			List<SummaryDetails> l = new ArrayList<SummaryDetails>();
			for(String key:this.baselineData.keySet()) {
				l.add(this.baselineData.get(key));
			}
			return SummaryDetails.addSummaryDetails(l);
			
		}
	}
	
	/**
	 * Returns an averaged summary details object for the Baseline Version Summary Details.
	 * @return an averaged summary details object for the Baseline Version Summary Details
	 */
	public SummaryDetails getAverageBaselineSummaryDetails() {
		
		if(this.baselineData.size() == 0) {
			return null;
		} else {
			
			List<SummaryDetails> l = new ArrayList<SummaryDetails>();
			for(String key:this.baselineData.keySet()) {
				l.add(this.baselineData.get(key));
			}
			return SummaryDetails.averageSummaryDetails(l);
			
		}
	}
	
	/**
	 * Returns an aggregated summary details object for the Current Version Summary Details
	 * @return an aggregated summary details object for the Current Version Summary Details
	 */
	public SummaryDetails getAddedCurrentSummaryDetails() {
		
		if(this.currentData.size() == 0) {
			return null;
		} else {
			
			List<SummaryDetails> l = new ArrayList<SummaryDetails>();
			for(String key:this.currentData.keySet()) {
				l.add(this.currentData.get(key));
			}
			SummaryDetails res = SummaryDetails.addSummaryDetails(l);
			return res;
			
		}
	}
	
	/**
	 * Returns an averaged summary details object for the Current Version Summary Details.
	 * @return an averaged summary details object for the Current Version Summary Details
	 */
	public SummaryDetails getAverageCurrentSummaryDetails() {
		
		if(this.currentData.size() == 0) {
			return null;
		} else {
			
			List<SummaryDetails> l = new ArrayList<SummaryDetails>();
			for(String key:this.currentData.keySet()) {
				l.add(this.currentData.get(key));
			}
			return SummaryDetails.averageSummaryDetails(l);
			
		}
	}
	
	/**
	 * Returns Diff Result Row between the baseline and current data for a single host.
	 * @param host Host for which you want the Diff Result Row.
	 * @return Diff Result Row between the baseline and current data for a single host
	 */
	public DiffResultRow getDiffResultRow(String host) {
		
		SummaryDetails curr = this.currentData.get(host);
		SummaryDetails base = this.baselineData.get(host);
		
		// Throws a NullPointerException if the host has no baseline data; the current side may be
		// null, and what that does depends on SummaryDetails.diff.
		return base.diff(curr);
		
	}
	
	/**
	 * Returns true if there is any host that exists for this Diff Summary Details object.
	 * @return true if there is any host that exists for this Diff Summary Details object.
	 */
	public boolean hasAnyData() {

		return (this.baselineData.size() > 0 || this.currentData.size() > 0);
	
	}
	
	/**
	 * Returns true if current and baseline both version has data
	 * @return true if current and baseline both version has data
	 */
	public boolean hasDataInBothVersion() {
		return(this.baselineData.size() > 0 && this.currentData.size() > 0);
	}
	
	/**
	 * Returns true if there is any common host.
	 * @return true if there is any common host
	 */
	public boolean hasCommonData() {

		List<String> l = this.getCommonHosts(); 
		// The host list methods return null instead of an empty list, so null means none.
		if(l == null) {
			return false;
		} else {
			return (l.size() > 0);
		}
		
	}
	
	/**
	 * Returns true if Diff Summary Details object has any data that only exists in current version
	 * @return true if Diff Summary Details object has any data that only exists in current version
	 */
	public boolean hasCurrentOnlyData() {

		List<String> l = this.getCurrentOnlyHosts(); 
		if(l == null) {
			return false;
		} else {
			return (l.size() > 0);
		}
		
	}
	
	/**
	 * Returns true if Diff Summary Details object has any data that only exists in baseline version
	 * @return true if Diff Summary Details object has any data that only exists in baseline version
	 */
	public boolean hasBaselineOnlyData() {

		List<String> l = this.getBaselineOnlyHosts(); 
		if(l == null) {
			return false;
		} else {
			return (l.size() > 0);
		}
		
	}
	
	/**
	 * Returns the report link for a particular host for this Diff Summary Details Object.
	 * @param host Host for which you want the report link.
	 * @return the report link for a particular host for this Diff Summary Details Object.
	 */
	public String getReportLink(String host) {
		
		// Hosts are stored in lower case, so lookups ignore case; a null host throws.
		return this.reportLink.get(host.toLowerCase());
		
	}
	
	/**
	 * Adds a report link for a particular host
	 * @param host Host for which you want to add the report link.
	 * @param link Link related to this host
	 */
	public void addReportLink(String host, String link) {
		
		this.reportLink.put(host.toLowerCase(), link);
		
	}
	
	/**
	 * Returns a map of baseline summary details consisting of key (host) and SummaryDetails object.
	 * @return a map of baseline summary details consisting of key (host) and SummaryDetails object.
	 */
	public Map<String, SummaryDetails> getBaselineData() {
		// Returns the live map, so changes made by the caller alter this object.
		return this.baselineData;
	}

	/**
	 * Adds summary details and stores it either as baseline data version
	 * or current data version.
	 * 
	 * @param host Host related to the summary details object
	 * @param sd Summary details object to be stored.
	 * @param type 2 for the baseline version, 1 for the current version; other values are ignored.
	 */
	public void addData(String host, SummaryDetails sd, int type) {
		// Any type other than 1 or 2 is ignored silently; a repeated host replaces the earlier
		// entry.
		if(type == 2) {
			this.baselineData.put(host, sd);
		} else if(type == 1){
			this.currentData.put(host, sd);
		}
	}

	/**
	 * Returns a map of current summary details consisting of key (host) and SummaryDetails object.
	 * @return a map of current summary details consisting of key (host) and SummaryDetails object.
	 */
	public Map<String, SummaryDetails> getCurrentData() {
		// Returns the live map, so changes made by the caller alter this object.
		return currentData;
	}

	/**
	 * Returns a key that uniquely found in both current and baseline version
	 * @return a key that uniquely found in both current and baseline version
	 */
	public String getFileKey() {
		return fileKey;
	}

	/**
	 * Sets a key to represents this Diff Summary Details Object.
	 * @param fileKey key to be assigned to this Diff Summary Details Object.
	 */
	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}
	
	/**
	 * Returns a list of hosts that are common in both baseline and current data versions.
	 * @return a list of hosts that are common in both baseline and current data versions.
	 */
	public List<String> getCommonHosts() {

		if(this.baselineData.size() == 0 || this.currentData.size() == 0)
		{
			// Null, not an empty list, when either side is empty or no host is shared.
			return null;
		} else {
			
			List<String> result = null;
			for(String s:this.baselineData.keySet()) {
				if(this.currentData.containsKey(s) == true) {
					if(result == null) {
						result = new ArrayList<String>();
					}
					result.add(s);
				}
			}
			return result;
		}
		
	}
	
	/**
	 * Returns a list of hosts, for which data available only in baseline data version
	 * @return a list of hosts, for which data available only in baseline data version
	 */
	public List<String> getBaselineOnlyHosts() {
		
		// Null, not an empty list, when every baseline host also exists in current data.
		List<String> result = null;
		for(String s:this.baselineData.keySet()) {
			if(this.currentData.containsKey(s) == false) {
				if(result == null) {
					result = new ArrayList<String>();
				}
				result.add(s);
			}
		}
		return result;
		
	}

	/**
	 * Returns a list of hosts, for which data available only in current data version
	 * @return a list of hosts, for which data available only in current data version
	 */
	public List<String> getCurrentOnlyHosts() {

		// Null, not an empty list, when every current host also exists in baseline data.
		List<String> result = null;
		for(String s:this.currentData.keySet()) {
			if(this.baselineData.containsKey(s) == false) {
				if(result == null) {
					result = new ArrayList<String>();
				}
				result.add(s);
			}
		}
		return result;
		
	}

	/**
	 * Returns a new Diff Summary Details with merging this object with another object provided
	 * in the argument.
	 * 
	 * @param dsd Another object to be merged.
	 * @return a new Diff Summary Details with merging this object with another object provided
	 * in the argument.
	 */
	public DiffSummaryDetails add(DiffSummaryDetails dsd) {
		
		// The maps are new but hold the same SummaryDetails objects, so changing an entry is seen
		// by both results.
		DiffSummaryDetails result = new DiffSummaryDetails();

		//First add the existing object properties to result object
		for(String key:this.baselineData.keySet()) {
			result.baselineData.put(key, this.baselineData.get(key));
		}
		for(String key:this.currentData.keySet()) {
			result.currentData.put(key, this.currentData.get(key));
		}
		result.fileKey = this.fileKey;

		for(String key:this.reportLink.keySet()) {
			result.reportLink.put(key, this.reportLink.get(key));
		}
		
		//Now add the dsd (if not null) details to result object
		if(dsd != null) {
			
			// Throws if this object's file key is null; the maps already filled in the new object
			// are discarded when null is returned.
			if(this.fileKey.equals(dsd.fileKey) == false) {
				//If file keys are different do not proceed, results would be erroneous. Return null object.
				System.out.println("Attempted to add DiffSummaryDetails with different fileKeys: "+ this.fileKey + " :: " + dsd.fileKey);
				return null;
			}
			
			// On a shared host, the argument's data replaces this object's data.
			for(String key:dsd.baselineData.keySet()) {
				result.baselineData.put(key, dsd.baselineData.get(key));
			}
			for(String key:dsd.currentData.keySet()) {
				result.currentData.put(key, dsd.currentData.get(key));
			}
			for(String key:dsd.reportLink.keySet()) {
				result.reportLink.put(key, dsd.reportLink.get(key));
			}
		}
		
		return result;
		
	}
	
}
