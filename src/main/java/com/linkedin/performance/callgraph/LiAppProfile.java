/*
 * Holds one service's profile as plain properties. These cover its name, hosts, owner ("Unknown"
 * until set) and issues, plus services and page keys on the incoming and outgoing sides. They also
 * cover summary tables as rows of strings, a HighLights for each side, and overall time series.
 * diff compares this profile with a base profile table by table and packs the differences into a
 * LiServiceDiffProfile. Both profiles need their tables filled and flags set before diff is
 * called, and getters return the stored objects themselves.
 */
package com.linkedin.performance.callgraph;

import com.linkedin.performance.diff.DiffResultTable;
import com.linkedin.performance.diff.DiffTable;

import java.util.ArrayList;
import java.util.List;

public class LiAppProfile extends AbstractProfile {
	private String name = null;
	private List<String> hosts = null;
	private List<String> incomingServices = null;
	private List<String> outgoingServices = null;
	private String owner = "Unknown";
	private List<String> issues = null;
	/**
	 * Rows of string cells; diff reads this only when incomingSummary is true on both profiles.
	 */
	private List<List<String>> serviceSummary = null;
	private HighLights incomingHighlights = null;
	private HighLights outgoingHighlights = null;
	private List<String> incomingPageKeys = null;
	private List<String> outgoingPageKeys = null;
	private TimeSeriesData overallIncomingTimeData = null;
	private TimeSeriesData overallOutgoingTimeData = null;
	/**
	 * This stays null unless set, and diff skips page keys when either profile leaves it null.
	 */
	private List<List<String>> pageKeyStats = null;
	/**
	 * Gate for diffing serviceSummary; it is false by default, so the summary is skipped unless
	 * both sides set it.
	 */
	private boolean incomingSummary = false;

	public boolean isIncomingSummary() {
		return incomingSummary;
	}

	public void setIncomingSummary(boolean incomingSummary) {
		this.incomingSummary = incomingSummary;
	}

	public List<List<String>> getPageKeyStats() {
		return pageKeyStats;
	}

	public void setPageKeyStats(List<List<String>> pageKeyStats) {
		this.pageKeyStats = pageKeyStats;
	}

	public LiAppProfile() {
		// The type tag is set once at construction through AbstractProfile's setType.
		this.setType("serviceprofile");
	}

	public TimeSeriesData getOverallIncomingTimeData() {
		return overallIncomingTimeData;
	}

	public void setOverallIncomingTimeData(
			TimeSeriesData overallIncomingTimeData) {
		this.overallIncomingTimeData = overallIncomingTimeData;
	}

	public TimeSeriesData getOverallOutgoingTimeData() {
		return overallOutgoingTimeData;
	}

	public void setOverallOutgoingTimeData(
			TimeSeriesData overallOutgoingTimeData) {
		this.overallOutgoingTimeData = overallOutgoingTimeData;
	}

	public List<String> getIncomingPageKeys() {
		return incomingPageKeys;
	}

	public void setIncomingPageKeys(List<String> incomingPageKeys) {
		this.incomingPageKeys = incomingPageKeys;
	}

	public List<String> getOutgoingPageKeys() {
		return outgoingPageKeys;
	}

	public void setOutgoingPageKeys(List<String> outgoingPageKeys) {
		this.outgoingPageKeys = outgoingPageKeys;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getHosts() {
		return hosts;
	}

	public void setHosts(List<String> hosts) {
		this.hosts = hosts;
	}

	public List<String> getIncomingServices() {
		return incomingServices;
	}

	public void setIncomingServices(List<String> incomingServices) {
		this.incomingServices = incomingServices;
	}

	public List<String> getOutgoingServices() {
		return outgoingServices;
	}

	public void setOutgoingServices(List<String> outgoingServices) {
		this.outgoingServices = outgoingServices;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public List<String> getIssues() {
		return issues;
	}

	public void setIssues(List<String> issues) {
		this.issues = issues;
	}

	public List<List<String>> getServiceSummary() {
		return serviceSummary;
	}

	public void setServiceSummary(List<List<String>> serviceSummary) {
		this.serviceSummary = serviceSummary;
	}

	public HighLights getIncomingHighlights() {
		return incomingHighlights;
	}

	public void setIncomingHighlights(HighLights incomingHighlights) {
		this.incomingHighlights = incomingHighlights;
	}

	public HighLights getOutgoingHighlights() {
		return outgoingHighlights;
	}

	public void setOutgoingHighlights(HighLights outgoingHighlights) {
		this.outgoingHighlights = outgoingHighlights;
	}

	/**
	 * Creates a service diff profile holding the diffed service summary
	 * (when both profiles have an incoming summary) and page key stats.
	 */
	public LiServiceDiffProfile diff(LiAppProfile base) {

		// A table whose check fails is left unset on the result, so a result may carry neither
		// table.
		LiServiceDiffProfile result = new LiServiceDiffProfile();
		// A null base throws NullPointerException whenever this profile's flag or page key stats
		// lead a check to read it.
		if(this.incomingSummary && base.incomingSummary){
			List<List<String>> bSum = base.serviceSummary;
			// Both tables are built with this profile's name, so base and current share one table
			// name, and the base table's diff is given the current table.
			DiffTable cTable = TableUtility.createDiffTable(this.serviceSummary, this.name,
					null);
			DiffTable bTable = TableUtility.createDiffTable(bSum, this.name,
					null);
			DiffResultTable drt = bTable.diff(cTable);
			result.setServiceSummary(drt.getDataAndKeys());
		}
		// Page key stats are set only for services with page keys; they are diffed when both
		// profiles have them.
		if(this.pageKeyStats != null && base.pageKeyStats != null){
			List<List<String>> basePageKeyStats = base.pageKeyStats;
			DiffTable cPageKeyTable = TableUtility.createDiffTable(this.pageKeyStats, this.name,
					null);
			DiffTable bPageKeyTable = TableUtility.createDiffTable(basePageKeyStats, this.name,
					null);
			DiffResultTable pageKeyDrt = bPageKeyTable.diff(cPageKeyTable);
			result.setPageKeyStats(pageKeyDrt.getDataAndKeys());
		}
		return result;
	}

	/**
	 * Holds two throughput column labels, filled once when the class loads.
	 */
	private final static List<String> DEFAULT_DISPLAY_SUMMARY = new ArrayList<String>();
	static {
		DEFAULT_DISPLAY_SUMMARY.add("Throughput (req/s)-DIFFERENCE");
		DEFAULT_DISPLAY_SUMMARY.add("Throughput (req/s)-PERCENTDIFF");
	}

	public static void main(String[] args) {
	}

}
