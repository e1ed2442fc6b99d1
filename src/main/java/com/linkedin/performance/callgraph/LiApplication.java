/*
 * Aggregates the call metrics of one named application in a call graph into per-dimension
 * summaries and renders them as a profile. process pulls the application's incoming and outgoing
 * calls from an LiCallGraph and groups each call's metrics by page key, peer service, API name and
 * host into temporary lists. It then merges each group with GenericMetrics.addMultipleMetrics into
 * the instance maps, and derives per-page-key statistics and downstream error counts from those
 * merged maps. The sorting, counting and profile methods only read these maps, so process has to
 * run before they report anything. getProfile takes the first three entries per dimension from the
 * reverse-sorted arrays.
 */
package com.linkedin.performance.callgraph;

import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Identity is the name alone: equals, hashCode and toString read only name, while the metric maps
 * are filled by process.
 */
public class LiApplication implements Application {

	// application name and page keys
	private String name = null;
	/**
	 * Maps each page key to the merged metrics of the incoming calls that carry it, and
	 * outPageKeys holds the same for outgoing calls. Both are filled in process and read by the
	 * page key lookups, the sorters and getProfile.
	 */
	private Map<String,Metrics> inPageKeys = new HashMap<String,Metrics>();
	private Map<String,Metrics> outPageKeys = new HashMap<String,Metrics>();

	// incoming services
	private Map<String,Metrics> inapps = new HashMap<String,Metrics>();
	/**
	 * Merge of every incoming call's metrics; stays null when process finds no incoming calls.
	 * getProfile reads that null as no incoming summary and then leaves out the incoming hosts,
	 * highlights and page keys.
	 */
	private Metrics insummary = null;

	
	// incoming apis
	private Map<String,Metrics> inapis = new HashMap<String,Metrics>();

	// outgoing services
	private Map<String,Metrics> outapps = new HashMap<String,Metrics>();
	/**
	 * Counterpart of insummary for outgoing calls; while it is null, getProfile adds no outgoing
	 * summary row, highlights or page key list.
	 */
	private Metrics outsummary = null;
	
	// outgoing apis
	private Map<String,Metrics> outapis = new HashMap<String,Metrics>();
	
	// inapi and incoming apps
	private Map<String,Metrics> inapiAppsAndPagekeys = new HashMap<String,Metrics>();
	// outgoing api and to services
	private Map<String,Metrics> outapiAppsAndPagekeys = new HashMap<String,Metrics>();

	// inapi and pagekeys
	private Map<String,Map<String,Metrics>> inapiAndPagekeys = new HashMap<String,Map<String,Metrics>>();
	
	// outapi and pagekeys
	private Map<String,Map<String,Metrics>> outapiAndPagekeys = new HashMap<String,Map<String,Metrics>>();


	// for each host to host
	
	// in api and pagekeys
	private Map<String,Map<String,Metrics>> toHostInApisAndPagekeys = new HashMap<String, Map<String,Metrics>>();
	
	
	// out apis and pagekeys
	private Map<String,Map<String,Metrics>> fromHostOutApisAndPageKeys = new HashMap<String, Map<String,Metrics>>();
	
	// in apis
	private Map<String, Map<String,Metrics>> toHostInApis = new HashMap<String, Map<String,Metrics>>();

	// out apis
	private Map<String, Map<String,Metrics>> fromHostOutApis = new HashMap<String, Map<String,Metrics>>();
	
	// in apps
	private Map<String, Map<String,Metrics>> toHostInApps = new HashMap<String, Map<String,Metrics>>();
	
	// out apps
	private Map<String, Map<String,Metrics>> fromHostOutApps = new HashMap<String, Map<String,Metrics>>();
	
	// in pagekeys
	private Map<String, Map<String,Metrics>> toHostInPageKeys = new HashMap<String, Map<String,Metrics>>();
	
	// out pagekeys
	private Map<String, Map<String,Metrics>> fromHostOutPageKeys = new HashMap<String, Map<String,Metrics>>();
	
	// in apiApps + pagekeys
	private Map<String, Map<String,Metrics>> toHostInApiAppAndPageKeys = new HashMap<String, Map<String,Metrics>>();
		
	// out apiApps + pagekeys
	private Map<String, Map<String,Metrics>> fromHostInApiAppAndPageKeys = new HashMap<String, Map<String,Metrics>>();
	
	// in host - summary
	private Map<String,Metrics> toHostSummary = new HashMap<String,Metrics>();
	
	// out host - summary
	private Map<String, Metrics> fromHostSummary = new HashMap<String,Metrics>();

	/**
	 * Checked both before and inside the lock in process; while it is true, process returns at
	 * once without reading the graph.
	 */
	private boolean processed = false;

	/**
	 * Static, so one lock is shared by every LiApplication instance, and calls to process on
	 * different applications run one at a time.
	 */
	private static final Object _synObj = new Object();
	/**
	 * Assigned by process from the collections the graph returns for this application, or by the
	 * setters; null before either.
	 */
	private Collection<Calls> incomingCalls = null;
	private Collection<Calls> outgoingCalls = null;
	
	
	private String owner = null;
	private double latencyCost = 0d;

	
	
	private TimeSeriesData overallIncomingTimeData = null;
	private TimeSeriesData overallOutgoingTimeData = null;


	/**
	 * Maps each page key to its statistics and is rebuilt from scratch by processPageKeyStats. As
	 * a TreeMap it iterates in page key order, which fixes the row order of the page key stats
	 * table in getProfile.
	 */
	private Map<String,PageKeyStats> pageKeyStats = new TreeMap<String,PageKeyStats>();

	/**
	 * Maps a downstream service name to its error count, filled by processDownstreamErrors. Only
	 * counts above zero are stored, and they are added to whatever the map already holds.
	 */
	private Map<String,Integer> downStreamErrors = new TreeMap<String,Integer>();
	
	private List<String> issues = new ArrayList<String>();
	
	public List<String> getIssues() {
		return issues;
	}

	public void setIssues(List<String> issues) {
		this.issues = issues;
	}

	public Map<String, Integer> getDownStreamErrors() {
		return downStreamErrors;
	}

	public void setDownStreamErrors(Map<String, Integer> downStreamErrors) {
		this.downStreamErrors = downStreamErrors;
	}

	/**
	 * Reads the stats built at the end of process, so it returns false for every page key before
	 * process has run.
	 */
	public boolean hasStatsForPagekey(String pagekey) {
		return pageKeyStats.containsKey(pagekey);
	}
	
	public PageKeyStats getStatsForPagekey(String pagekey) {
		return pageKeyStats.get(pagekey);
	}
	
	public TimeSeriesData getOverallIncomingTimeData() {
		return overallIncomingTimeData;
	}

	public void setOverallIncomingTimeData(TimeSeriesData overallIncomingTimeData) {
		this.overallIncomingTimeData = overallIncomingTimeData;
	}

	public TimeSeriesData getOverallOutgoingTimeData() {
		return overallOutgoingTimeData;
	}

	public void setOverallOutgoingTimeData(TimeSeriesData overallOutgoingTimeData) {
		this.overallOutgoingTimeData = overallOutgoingTimeData;
	}

	/**
	 * Counts the distinct API names seen with this page key on incoming calls, for example 2 when
	 * calls under the key reached APIs a and b. Returns 0 for a key never seen, or before process.
	 */
	public int getUniqueIncomingApiCountForPagekey(String pageKey) {
		if (inapiAndPagekeys.containsKey(pageKey)) {
			return inapiAndPagekeys.get(pageKey).size();
		}
		return 0;
	}
	
	public double getLatencyCost() {
		return latencyCost;
	}

	public void setLatencyCost(double latencyCost) {
		this.latencyCost = latencyCost;
	}

	/**
	 * Casts the stored metrics to GenericMetrics to read the mean. A page key with no incoming
	 * calls throws instead of returning a default value.
	 */
	public double getAverageLatencyForPageKey(String pageKey) throws Exception {
		if (inPageKeys.containsKey(pageKey)) {
			return ((GenericMetrics)inPageKeys.get(pageKey)).getMean();
		} else {
			throw new Exception("Nu such Pagekey: " + pageKey);
		}

	}
	
	/**
	 * Same lookup and cast as the average latency method, but it returns the error count; an
	 * unknown page key throws.
	 */
	public double getTotalErrorsForPageKey(String pageKey) throws Exception {
		if (inPageKeys.containsKey(pageKey)) {
			return ((GenericMetrics)inPageKeys.get(pageKey)).getErrorCount();
		} else {
			throw new Exception("Nu such Pagekey: " + pageKey);
		}


	}
	
	/**
	 * @return the owner
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * @param owner the owner to set
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}

	
	/**
	 * Labels each entry as the API name, two equals signs and this application's name, as in
	 * api==app. The list is unsorted, in the hash map's iteration order, and left for the caller
	 * to sort.
	 */
	public List<SortableMetrics> getAllIncomingApis() {
		List<SortableMetrics> result = new ArrayList<SortableMetrics>();
		for (String k: inapis.keySet()) {
			result.add(new SortableMetrics(k  + "==" + getName(), inapis.get(k)));
		}
		return result;
	}
	
	/**
	 * Same labels as getAllIncomingApis, but mean-based sorting is switched off on each element,
	 * so a later sort uses the ordering SortableMetrics applies when that flag is false.
	 */
	public List<SortableMetrics> getAllIncomingApisByVolume() {
		List<SortableMetrics> result = new ArrayList<SortableMetrics>();
		for (String k: inapis.keySet()) {
			SortableMetrics sm = new SortableMetrics(k  + "==" + getName(), inapis.get(k));
			sm.setSortByMean(false);
			result.add(sm);
		}
		return result;
	}
	
	/**
	 * Same labels again, with sort-by-error set on each element before the list is returned.
	 */
	public List<SortableMetrics> getAllIncomingApisByError() {
		List<SortableMetrics> result = new ArrayList<SortableMetrics>();
		for (String k: inapis.keySet()) {
			SortableMetrics sm = new SortableMetrics(k  + "==" + getName(), inapis.get(k));
			sm.setSortByError(true);
			result.add(sm);
		}
		return result;
	}
	
	
	/**
	 * Sorts with the reverse of SortableMetrics' natural order, so the element that compares
	 * greatest comes first, and getProfile takes the first three. Keys here are bare API names,
	 * without the application suffix that getAllIncomingApis adds.
	 */
	public SortableMetrics[] getSlowestIncomingApis() {

		SortableMetrics[] result = new SortableMetrics[inapis.size()];
		int i = 0;
		for (String k: inapis.keySet()) {
			result[i++] = new SortableMetrics(k, inapis.get(k));
		}
		Arrays.sort(result, Collections.reverseOrder());
		return result;
	}

	/**
	 * Same reverse-order sort over outgoing API names. An empty map gives an empty array, which
	 * getProfile skips.
	 */
	public SortableMetrics[] getSlowestOutgoingApis() {
		SortableMetrics[] result = new SortableMetrics[outapis.size()];
		int i = 0;
		for (String k: outapis.keySet()) {
			result[i++] = new SortableMetrics(k, outapis.get(k));
		}
		Arrays.sort(result, Collections.reverseOrder());
		return result;
	}
	
	/**
	 * Keys are the calling services gathered from incoming calls; getSlowestOutgoingApps uses the
	 * called services of outgoing calls.
	 */
	public SortableMetrics[] getSlowestIncomingApps() {
		SortableMetrics[] result = new SortableMetrics[inapps.size()];
		int i = 0;
		for (String k: inapps.keySet()) {
			result[i++] = new SortableMetrics(k, inapps.get(k));
		}
		Arrays.sort(result, Collections.reverseOrder());
		return result;
	}
	
	public SortableMetrics[] getSlowestOutgoingApps() {
		SortableMetrics[] result = new SortableMetrics[outapps.size()];
		int i = 0;
		for (String k: outapps.keySet()) {
			result[i++] = new SortableMetrics(k, outapps.get(k));
		}
		Arrays.sort(result, Collections.reverseOrder());
		return result;
	}
	
	
	
	/**
	 * Page keys of incoming calls, reverse-sorted like the API arrays. It feeds the slowest page
	 * key highlight in getProfile.
	 */
	public SortableMetrics[] getSlowestIncomingPagekeys() {
		SortableMetrics[] result = new SortableMetrics[inPageKeys.size()];
		int i = 0;
		for (String k: inPageKeys.keySet()) {
			result[i++] = new SortableMetrics(k, inPageKeys.get(k));
		}
		Arrays.sort(result, Collections.reverseOrder());
		return result;
	}

	
	public SortableMetrics[] getSlowestOutgoingPagekeys() {
		SortableMetrics[] result = new SortableMetrics[outPageKeys.size()];
		int i = 0;
		for (String k: outPageKeys.keySet()) {
			result[i++] = new SortableMetrics(k, outPageKeys.get(k));
		}
		Arrays.sort(result, Collections.reverseOrder());
		return result;
	}

	
	/**
	 * Like getSlowestIncomingApis, but mean-based sorting is turned off on each element before the
	 * reverse sort. The order therefore follows the non-mean comparison in SortableMetrics.
	 */
	public SortableMetrics[] getMostIncomingApis() {
		SortableMetrics[] result = new SortableMetrics[inapis.size()];
		int i = 0;
		for (String k: inapis.keySet()) {
			SortableMetrics sm = new SortableMetrics(k, inapis.get(k));
			sm.setSortByMean(false);
			result[i++] = sm;
		}
		Arrays.sort(result, Collections.reverseOrder());
		return result;
	}
	
	public SortableMetrics[] getMostIncomingApps() {
		SortableMetrics[] result = new SortableMetrics[inapps.size()];
		int i = 0;
		for (String k: inapps.keySet()) {
			SortableMetrics sm = new SortableMetrics(k, inapps.get(k));
			sm.setSortByMean(false);
			result[i++] = sm;
		}
		Arrays.sort(result, Collections.reverseOrder());
		return result;
	}
	
	public SortableMetrics[] getMostIncomingPagekeys() {
		SortableMetrics[] result = new SortableMetrics[inPageKeys.size()];
		int i = 0;
		for (String k: inPageKeys.keySet()) {
			SortableMetrics sm = new SortableMetrics(k, inPageKeys.get(k));
			sm.setSortByMean(false);
			result[i++] = sm;
		}
		Arrays.sort(result, Collections.reverseOrder());
		return result;
	}
	
	
	
	/**
	 * @return the apps
	 */
	public Set<String> getOutgoingApps() {
		// Returns the map's live key view, not a copy: removing a name from this set removes that
		// service's metrics from the map.
		return outapps.keySet();
	}

	/**
	 * @return the number of incoming services
	 */
	public int getIncomingServiceCount() {
		return inapps.size();
	}

	
	/**
	 * @return the number of outgoing services
	 */
	public int getOutgoingServiceCount() {
		return outapps.size();
	}

	
	// public APIs
	
	/**
	 * @return the apis
	 */
	public Set<String> getIncomingApis() {
		return inapis.keySet();
	}
	
	/**
	 * @return the number of incoming apis
	 */
	public int getIncomingApiCount() {
		return inapis.size();
	}
	
	public int getOutgoingApiCount() {
		return outapis.size();
	}
	
	
	
	public Set<String> getOutgoingApis() {
		return outapis.keySet();
	}

	public int getIncomingPageKeyCount() {
		return inPageKeys.size();
	}
	
	public int getOutgoingPageKeyCount() {
		return outPageKeys.size();
	}
	
	public Set<String> getIncomingPageKeys() {
		return inPageKeys.keySet();
	}
	
	public Set<String> getOutgoingPageKeys() {
		return outPageKeys.keySet();
	}
	
	
	/**
	 * Hosts that received incoming calls, taken from the per-target-host summary. Only calls with
	 * a non-empty target host show up here.
	 */
	public Set<String> getIncomingHosts() {
		return toHostSummary.keySet();
	}
	
	/**
	 * Source hosts of outgoing calls; calls without a source host are not counted.
	 */
	public Set<String> getOutgoingHosts() {
		return fromHostSummary.keySet();
	}
	
	public Map<String, Metrics> getIncomingMetricsBasedOnPageKeys() {
		return inPageKeys;
	}
	
	public Map<String, Metrics> getOutgoingMetricsBasedOnPageKeys() {
		return outPageKeys;
	}

	public Metrics getIncomingSummary() {
		return insummary;
	}
	
	public Metrics getOutgoingSummary() {
		return outsummary;
	}
	
	/**
	 * 
	 * @param pageKey
	 * @return returns the Map of ApiName ==> metrics
	 */
	public Map<String,Metrics> getIncomingApisForPageKey(String pageKey) {
		// Returns null, not an empty map, when the page key has no incoming calls;
		// hasInfoOnIncomingApisForPageKey can be checked first.
		return inapiAndPagekeys.get(pageKey);
	}
	
	/**
	 * 
	 * @param pageKey
	 * @return returns the Map of ApiName ==> metrics
	 */
	public Map<String,Metrics> getOutGoingApisForPageKey(String pageKey) {
		return outapiAndPagekeys.get(pageKey);
	}
	
	/**
	 * 
	 * @param pageKey
	 * @return true if it has information about an api for a pageKey
	 */
	public boolean hasInfoOnIncomingApisForPageKey(String pageKey) {
		return inapiAndPagekeys.containsKey(pageKey);
	}
	
	/**
	 * 
	 * @param pageKey
	 * @return true if it has information about an api for a pageKey
	 */
	public boolean hasInfoOnOutGoingApisForPageKey(String pageKey) {
		return outapiAndPagekeys.containsKey(pageKey);
	}
	
	public Collection<Calls> getIncomingCalls() {
		return incomingCalls;
	}
	
	
	public void setIncomingCalls(Collection<Calls> incomingCalls) {
		this.incomingCalls = incomingCalls;
	}

	public Collection<Calls> getOutgoingCalls() {
		return outgoingCalls;
	}

	public void setOutgoingCalls(Collection<Calls> outgoingCalls) {
		this.outgoingCalls = outgoingCalls;
	}
	
	public boolean hasIncomingPageKey(String pageKey) {
		return this.inPageKeys.containsKey(pageKey);
	}
	
	public boolean hasOutGoingPageKey(String pageKey) {
		return this.outPageKeys.containsKey(pageKey);
	}

	/**
	 * Builds a new set, so the caller can change the union of incoming and outgoing page keys
	 * without touching either map. A key present in both appears once.
	 */
	public Set<String> getAllPageKeys() {
		Set<String> s = new HashSet<String>();
		s.addAll(this.inPageKeys.keySet());
		s.addAll(this.outPageKeys.keySet());
		return s;
	}
	
	public Set<String> getAllIncomingPageKeys() {
		return this.inPageKeys.keySet();
	}

	public Set<String> getAllOutgoingPageKeys() {
		return this.outPageKeys.keySet();
	}
	
	
	public Metrics getIncomingPageKeyMetrics(String pageKey) {
		return inPageKeys.get(pageKey);
	}
	
	public Metrics getOutGoingPageKeyMetrics(String pageKey) {
		return outPageKeys.get(pageKey);
	}
	
 	/**
 	 * All metric maps start empty and both summaries null until process runs.
 	 */
 	public LiApplication(String name) {
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.linkedin.performance.callgraph.Application#getProfile()
	 */
	@Override
	public Profile getProfile() {
		// Builds a profile snapshot from the merged maps. Without a prior process call, the
		// summary table holds only its header and both highlight sets are null.
		LiAppProfile result = new LiAppProfile();
		result.setName(this.name);
		if (getOwner() != null) {
			result.setOwner(getOwner());
		}

		// Summary table: a header row, then one row for each direction whose summary exists. Each
		// of those rows starts with its direction label and is followed by the summary metrics as
		// strings.
		List<List<String>> l1 = new ArrayList<List<String>>();
		l1.add(CallGraphConstants.SERVICE_SUMMARY_HEADER);
		List<String> inHosts = null;
		HighLights inHigh =null;
		HighLights outHigh = null;
		if (this.insummary == null) {
			result.setIncomingSummary(false);
		} else {
			result.setIncomingSummary(true);
		}
		
		if (this.insummary != null) {
			List<String> inServSum = new ArrayList<String>();
			inServSum.add("Incoming");
			inServSum.addAll(this.insummary.asList());
			l1.add(inServSum);


			// Hosts are sorted in natural, case-sensitive string order, while the page key lists
			// below use case-insensitive order.
			inHosts = new ArrayList<String>();
			inHosts.addAll(this.getIncomingHosts());
			Collections.sort(inHosts);
			inHigh = new HighLights();
			SortableMetrics[] slowApp = this.getSlowestIncomingApps();
			SortableMetrics[] slowApis = this.getSlowestIncomingApis();
			SortableMetrics[] slowPagekeys = this.getSlowestIncomingPagekeys();
			if (slowApp != null && slowApp.length > 0) {
				List<List<String>> l = new ArrayList<List<String>>();
				l.add(CallGraphConstants.SERVICE_HEADER);
				// Caps each highlight list at three rows: with 5 slow apps tmpCnt is 3, and with 2
				// it is 2. The header row goes in first, so a list holds up to four rows.
				int tmpCnt = 3 < slowApp.length ? 3 : slowApp.length;
				for (int i = 0; i < tmpCnt; i++) {
					l.add(slowApp[i].asList());
				}
				inHigh.setSlowestServices(l);
			}
			if (slowApis != null && slowApis.length > 0) {
				List<List<String>> l = new ArrayList<List<String>>();
				l.add(CallGraphConstants.API_HEADER);
				int tmpCnt = 3 < slowApis.length ? 3 : slowApis.length;
				for (int i = 0; i < tmpCnt; i++) {
					l.add(slowApis[i].asList());
				}
				inHigh.setSlowestApis(l);
			}

			if (slowPagekeys != null && slowPagekeys.length > 0) {
				List<List<String>> l = new ArrayList<List<String>>();
				l.add(CallGraphConstants.PAGEKEY_HEADER);
				int tmpCnt = 3 < slowPagekeys.length ? 3 : slowPagekeys.length;
				for (int i = 0; i < tmpCnt; i++) {
					l.add(slowPagekeys[i].asList());
				}
				inHigh.setSlowestPagekeys(l);
			}



			List<String> inPk = new ArrayList<String>();
			inPk.addAll(this.getIncomingPageKeys());
			Collections.sort(inPk, String.CASE_INSENSITIVE_ORDER);
			result.setIncomingPageKeys(inPk);
		}

		// The outgoing block mirrors the incoming one but sets no hosts. setHosts always receives
		// the incoming host list, or null when there is no incoming summary.
		if (outsummary != null) {
			List<String> inServSum = new ArrayList<String>();
			inServSum.add("Outgoing");
			inServSum.addAll(this.outsummary.asList());
			l1.add(inServSum);
			outHigh = new HighLights();
			SortableMetrics[] slowApp = this.getSlowestOutgoingApps();
			SortableMetrics[] slowApis = this.getSlowestOutgoingApis();
			SortableMetrics[] slowPagekeys = this.getSlowestOutgoingPagekeys();
			if (slowApp != null && slowApp.length > 0) {
				List<List<String>> l = new ArrayList<List<String>>();
				l.add(CallGraphConstants.SERVICE_HEADER);
				int tmpCnt = 3 < slowApp.length ? 3 : slowApp.length;
				for (int i = 0; i < tmpCnt; i++) {
					l.add(slowApp[i].asList());
				}
				outHigh.setSlowestServices(l);
			}

			if (slowApis != null && slowApis.length > 0) {
				List<List<String>> l = new ArrayList<List<String>>();
				l.add(CallGraphConstants.API_HEADER);
				int tmpCnt = 3 < slowApis.length ? 3 : slowApis.length;
				for (int i = 0; i < tmpCnt; i++) {
					l.add(slowApis[i].asList());
				}
				outHigh.setSlowestApis(l);
			}

			if (slowPagekeys != null && slowPagekeys.length > 0) {
				List<List<String>> l = new ArrayList<List<String>>();
				l.add(CallGraphConstants.PAGEKEY_HEADER);
				int tmpCnt = 3 < slowPagekeys.length ? 3 : slowPagekeys.length;
				for (int i = 0; i < tmpCnt; i++) {
					l.add(slowPagekeys[i].asList());
				}
				outHigh.setSlowestPagekeys(l);
			}


			List<String> outPk = new ArrayList<String>();
			outPk.addAll(this.getOutgoingPageKeys());
			Collections.sort(outPk, String.CASE_INSENSITIVE_ORDER);
			result.setOutgoingPageKeys(outPk);
		}

		result.setServiceSummary(l1);
		result.setHosts(inHosts);
		result.setIncomingHighlights(inHigh);
		result.setOutgoingHighlights(outHigh);

		// One row per page key, in TreeMap order: the page key followed by its PageKeyStats values
		// as strings.
		if (pageKeyStats != null && pageKeyStats.size() > 0) {
			List<List<String>> l = new ArrayList<List<String>>();
			l.add(CallGraphConstants.SERVICE_PAGEKEY_STATS_HEADER);
			for (String pk: pageKeyStats.keySet()) {
				List<String>tmp = new ArrayList<String>();
				tmp.add(pk);
				tmp.addAll(pageKeyStats.get(pk).asList());
				l.add(tmp);
			}
			result.setPageKeyStats(l);
		}
		
		result.setOverallIncomingTimeData(overallIncomingTimeData);
		result.setOverallOutgoingTimeData(overallOutgoingTimeData);
		
		 // Issues are set only when the list is non-null; otherwise the profile keeps its own
		 // default.
		 if (getIssues() != null) {
			 result.setIssues(getIssues());
		 }
		 
 		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The hash uses only name, to match equals. An instance renamed through setName while it
		// is held in a hash-based set, or used as a map key, is no longer found under its old
		// hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Two instances with the same name are equal whatever their metrics, and two null names
		// also count as equal. Because getClass is compared, a subclass instance never equals an
		// LiApplication.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LiApplication other = (LiApplication) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.linkedin.performance.callgraph.Application#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Rebuilds pageKeyStats from the merged page-key-to-API maps, so it must run after process has
	 * filled inapiAndPagekeys and outapiAndPagekeys. For each page key, the unique API count is
	 * the size of its API map, and the call count and latency come from merging that map's
	 * metrics.
	 */
	private void processPageKeyStats() {
		pageKeyStats = new TreeMap<String,PageKeyStats>();
		// Incoming pass: pageKeyStats was just replaced with an empty map and the keys here are
		// distinct, so every entry is created in the else branch. The containsKey branch only
		// matters in the outgoing pass.
		for (String pk: inapiAndPagekeys.keySet()) {
			Map<String,Metrics> m = inapiAndPagekeys.get(pk);
			PageKeyStats pks = null;
			if (pageKeyStats.containsKey(pk)) {
				pks = pageKeyStats.get(pk);
				pks.setUniqueIncomingApis(m.size());
				// Example: a page key with API a (2 calls) and API b (1 call) gets 2 unique APIs.
				// Its call count and mean come from the merged GenericMetrics of those two
				// entries.
				GenericMetrics m1 = (GenericMetrics) GenericMetrics.addMultipleMetrics(m.values());
				pks.setIncomingCallCount(m1.getCount());
				pks.setIncomingLatency(m1.getMean());
			} else {
				pks = new PageKeyStats();
				pks.setUniqueIncomingApis(m.size());
				GenericMetrics m1 = (GenericMetrics) GenericMetrics.addMultipleMetrics(m.values());
				pks.setIncomingCallCount(m1.getCount());
				pks.setIncomingLatency(m1.getMean());
				pageKeyStats.put(pk, pks);
			}
		}
		// Outgoing pass: a page key already seen on incoming calls gets its outgoing fields set on
		// the same entry, so one row carries both directions. A page key seen only on outgoing
		// calls gets a new entry with outgoing values alone.
		for (String pk: outapiAndPagekeys.keySet()) {
			Map<String,Metrics> m = outapiAndPagekeys.get(pk);
			PageKeyStats pks = null;
			if (pageKeyStats.containsKey(pk)) {
				pks = pageKeyStats.get(pk);
				pks.setUniqueOutgoingApis(m.size());
				GenericMetrics m1 = (GenericMetrics) GenericMetrics.addMultipleMetrics(m.values());
				pks.setOutgoingCallCount(m1.getCount());
				pks.setOutgoingLatency(m1.getMean());
			} else {
				pks = new PageKeyStats();
				pks.setUniqueOutgoingApis(m.size());
				GenericMetrics m1 = (GenericMetrics) GenericMetrics.addMultipleMetrics(m.values());
				pks.setOutgoingCallCount(m1.getCount());
				pks.setOutgoingLatency(m1.getMean());
				pageKeyStats.put(pk, pks);
			}
		}
	}

	
	/**
	 * Reads outapps, so it only has results after process has merged outgoing service metrics.
	 * Example: outapps with svcA at 3 errors and svcB at 0 adds only svcA=3.
	 */
	private void processDownstreamErrors() {
		// now lets find downstream errors
		if (outapps != null) {
			for (String key : outapps.keySet()) {
				// Each stored metric must be a GenericMetrics; the cast throws otherwise.
				int eCnt = ((GenericMetrics)outapps.get(key)).getErrorCount();
				if (eCnt > 0) {
					downStreamErrors.put(key,eCnt);
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.linkedin.performance.callgraph.Application#process(com.linkedin.performance.callgraph.CallGraph)
	 */
	@Override
	public void process(CallGraph graph) {
		// Fast path that avoids taking the lock; the flag is read again inside the synchronized
		// block.
		if (processed == true) {
			return;
		}
		synchronized (_synObj) {
			if (processed == false) {
				processed = false;

				// Only an LiCallGraph is accepted; any other CallGraph implementation fails this
				// cast with a ClassCastException.
				LiCallGraph lcg = (LiCallGraph)graph;

				// When the graph does not know this application, no call maps are touched. Page
				// key stats and downstream errors are still recomputed below from the maps as they
				// stand.
				if (lcg.hasApplication(this)) {
					Collection<Calls> incalls = lcg.getIncomingCalls(this);
					incomingCalls = incalls;

					// iterate through the calls update the relevant dimensions
					Map<String,List<Metrics>> inpkMap = new HashMap<String,List<Metrics>>();
					Map<String,List<Metrics>> outpkMap = new HashMap<String,List<Metrics>>();
					// host -> Map<pagekey,list<Metrics>>
					Map<String,Map<String,List<Metrics>>> toinpkMap = new HashMap<String, Map<String,List<Metrics>>>();
					Map<String,Map<String,List<Metrics>>> fromoutpkMap = new HashMap<String, Map<String,List<Metrics>>>();

					Map<String,List<Metrics>> inappsMap = new HashMap<String,List<Metrics>>();
					Map<String,List<Metrics>> outappsMap = new HashMap<String,List<Metrics>>();
					// host -> Map<service,list<Metrics>>
					Map<String,Map<String,List<Metrics>>> toinappsMap = new HashMap<String, Map<String,List<Metrics>>>();
					Map<String,Map<String,List<Metrics>>> fromoutappsMap = new HashMap<String, Map<String,List<Metrics>>>();

					Map<String,List<Metrics>> inapisMap = new HashMap<String,List<Metrics>>();
					Map<String,List<Metrics>> outapisMap = new HashMap<String,List<Metrics>>();			
					Map<String,Map<String,List<Metrics>>> inapisAndPageKeysMap = new HashMap<String, Map<String,List<Metrics>>>();
					Map<String,Map<String,List<Metrics>>> outapisAndPageKeysMap = new HashMap<String, Map<String,List<Metrics>>>();

					// host -> Api -> Metrics
					Map<String,Map<String,List<Metrics>>> toinapisMap = new HashMap<String, Map<String,List<Metrics>>>();
					Map<String,Map<String,List<Metrics>>> fromoutapisMap = new HashMap<String, Map<String,List<Metrics>>>();

					List<Metrics> insumList = new ArrayList<Metrics>();
					List<Metrics> outsumList = new ArrayList<Metrics>();

					Map<String,List<Metrics>> toinsumMap = new HashMap<String, List<Metrics>>();
					Map<String,List<Metrics>> fromoutsumMap = new HashMap<String, List<Metrics>>();

					// Every incoming call counts toward the incoming summary, even one with no
					// host, page key, service or API name. Each dimension below is filled only
					// when its own key is non-empty.
					for(Calls c: incalls) {
						LiCalls lc = (LiCalls)c;
						insumList.add(lc.getMetrics());
						boolean hasHostInfo = true;
						String tHost = lc.getToHost();
						if (StringParseUtility.isEmptyOrNull(tHost)) {
							hasHostInfo = false;
						}


						// Per-host summary, keyed by the host that received the call.
						if (hasHostInfo) {
							if (toinsumMap.containsKey(tHost)) {
								toinsumMap.get(tHost).add(lc.getMetrics());
							} else {
								List<Metrics> lm  = new ArrayList<Metrics>();
								lm.add(lc.getMetrics());
								toinsumMap.put(tHost, lm);
							}
						}



						// process for pagekeys
						if (!StringParseUtility.isEmptyOrNull(lc.getPagekey())) {
							// inpkMap and inapisAndPageKeysMap gain a page key together in the
							// else branch. So when inpkMap already has the key, the nested lookup
							// finds it and the call's metrics are added under its API name.
							if (inpkMap.containsKey(lc.getPagekey())) {
								inpkMap.get(lc.getPagekey()).add(lc.getMetrics());
								if (inapisAndPageKeysMap.containsKey(lc.getPagekey())) {
									Map<String,List<Metrics>> mp = inapisAndPageKeysMap.get(lc.getPagekey());
									if (mp.containsKey(lc.getName())) {
										mp.get(lc.getName()).add(lc.getMetrics());
									} else {
										List<Metrics> ll = new ArrayList<Metrics>();
										ll.add(lc.getMetrics());
										mp.put(lc.getName(), ll);
									}
								}
							} else {
								List<Metrics> l = new ArrayList<Metrics>();
								l.add(lc.getMetrics());
								inpkMap.put(lc.getPagekey(), l);

								Map<String,List<Metrics>> mm = new HashMap<String,List<Metrics>>();
								List<Metrics> ll = new ArrayList<Metrics>();
								ll.add(lc.getMetrics());
								mm.put(lc.getName(), ll);
								inapisAndPageKeysMap.put(lc.getPagekey(), mm);
							}


							// if host is available
							// add host specific stats for pagekeys
							if (hasHostInfo) {
								// Two-level get-or-create: host first, then page key. Each level
								// is created the first time it is seen, holding a one-element
								// list.
								if (toinpkMap.containsKey(tHost)) {
									if (toinpkMap.get(tHost).containsKey(lc.getPagekey())) {
										toinpkMap.get(tHost).get(lc.getPagekey()).add(lc.getMetrics());
									} else {
										List<Metrics> l = new ArrayList<Metrics>();
										l.add(lc.getMetrics());
										toinpkMap.get(tHost).put(lc.getPagekey(), l);
									}
								} else {
									List<Metrics> l = new ArrayList<Metrics>();
									l.add(lc.getMetrics());
									Map<String, List<Metrics>> mp = new HashMap<String, List<Metrics>>();
									mp.put(lc.getPagekey(), l);

									toinpkMap.put(tHost, mp);
								}
							}
						}
						// process for services
						if (!StringParseUtility.isEmptyOrNull(lc.getFromService())) {
							// Incoming calls are grouped here by the calling service.
							if (inappsMap.containsKey(lc.getFromService())) {
								inappsMap.get(lc.getFromService()).add(lc.getMetrics());				
							} else {
								List<Metrics> l = new ArrayList<Metrics>();
								l.add(lc.getMetrics());
								inappsMap.put(lc.getFromService(), l);
							}


							// if host is available
							// add host specific stats for services
							if (hasHostInfo) {
								if (toinappsMap.containsKey(tHost)) {
									if (toinappsMap.get(tHost).containsKey(lc.getFromService())) {
										toinappsMap.get(tHost).get(lc.getFromService()).add(lc.getMetrics());
									} else {
										List<Metrics> l = new ArrayList<Metrics>();
										l.add(lc.getMetrics());
										toinappsMap.get(tHost).put(lc.getFromService(), l);
									}
								} else {
									List<Metrics> l = new ArrayList<Metrics>();
									l.add(lc.getMetrics());
									Map<String, List<Metrics>> mp = new HashMap<String, List<Metrics>>();
									mp.put(lc.getFromService(), l);

									toinappsMap.put(tHost, mp);
								}
							}


						}

						// process for apis
						if (!StringParseUtility.isEmptyOrNull(lc.getName())) {
							// API dimension keyed by the call name, with the same host nesting as
							// the other dimensions.
							if (inapisMap.containsKey(lc.getName())) {
								inapisMap.get(lc.getName()).add(lc.getMetrics());
							} else {
								List<Metrics> l = new ArrayList<Metrics>();
								l.add(lc.getMetrics());
								inapisMap.put(lc.getName(),l);
							}

							if (hasHostInfo) {
								if (toinapisMap.containsKey(tHost)) {
									if (toinapisMap.get(tHost).containsKey(lc.getName())) {
										toinapisMap.get(tHost).get(lc.getName()).add(lc.getMetrics());
									} else {
										List<Metrics> l = new ArrayList<Metrics>();
										l.add(lc.getMetrics());
										toinapisMap.get(tHost).put(lc.getName(), l);
									}
								} else {
									List<Metrics> l = new ArrayList<Metrics>();
									l.add(lc.getMetrics());
									Map<String, List<Metrics>> mp = new HashMap<String, List<Metrics>>();
									mp.put(lc.getName(), l);

									toinapisMap.put(tHost, mp);
								}
							}
						}
					}



					// Outgoing calls are fetched only after the incoming loop has finished. The
					// same grouping runs on them, with hosts keyed by the source host.
					Collection<Calls> outcalls = lcg.getOutgoingCalls(this);
					outgoingCalls = outcalls;



					for(Calls c: outcalls) {
						LiCalls lc = (LiCalls)c;
						outsumList.add(lc.getMetrics());

						boolean hasHostInfo = true;
						String fHost = lc.getFromHost();
						if (StringParseUtility.isEmptyOrNull(fHost)) {
							hasHostInfo = false;
						}

						// add summary
						if (hasHostInfo) {
							if (fromoutsumMap.containsKey(fHost)) {
								fromoutsumMap.get(fHost).add(lc.getMetrics());
							} else {
								List<Metrics> lm  = new ArrayList<Metrics>();
								lm.add(lc.getMetrics());
								fromoutsumMap.put(fHost, lm);
							}
						}



						// process for pagekeys
						if (!StringParseUtility.isEmptyOrNull(lc.getPagekey())) {
							// Same paired creation of outpkMap and outapisAndPageKeysMap as on the
							// incoming side, so the nested lookup also succeeds here.
							if (outpkMap.containsKey(lc.getPagekey())) {
								outpkMap.get(lc.getPagekey()).add(lc.getMetrics());
								if (outapisAndPageKeysMap.containsKey(lc.getPagekey())) {
									Map<String,List<Metrics>> mp = outapisAndPageKeysMap.get(lc.getPagekey());
									if (mp.containsKey(lc.getName())) {
										mp.get(lc.getName()).add(lc.getMetrics());
									} else {
										List<Metrics> ll = new ArrayList<Metrics>();
										ll.add(lc.getMetrics());
										mp.put(lc.getName(), ll);
									}
								}
							} else {
								List<Metrics> l = new ArrayList<Metrics>();
								l.add(lc.getMetrics());
								outpkMap.put(lc.getPagekey(), l);

								Map<String,List<Metrics>> mm = new HashMap<String,List<Metrics>>();
								List<Metrics> ll = new ArrayList<Metrics>();
								ll.add(lc.getMetrics());
								mm.put(lc.getName(), ll);
								outapisAndPageKeysMap.put(lc.getPagekey(), mm);
							}


							// if host is available
							// add host specific stats for pagekeys
							if (hasHostInfo) {
								if (fromoutpkMap.containsKey(fHost)) {
									if (fromoutpkMap.get(fHost).containsKey(lc.getPagekey())) {
										fromoutpkMap.get(fHost).get(lc.getPagekey()).add(lc.getMetrics());
									} else {
										List<Metrics> l = new ArrayList<Metrics>();
										l.add(lc.getMetrics());
										fromoutpkMap.get(fHost).put(lc.getPagekey(), l);
									}
								} else {
									List<Metrics> l = new ArrayList<Metrics>();
									l.add(lc.getMetrics());
									Map<String, List<Metrics>> mp = new HashMap<String, List<Metrics>>();
									mp.put(lc.getPagekey(), l);

									fromoutpkMap.put(fHost, mp);
								}
							}
						}

						// process for services
						if (!StringParseUtility.isEmptyOrNull(lc.getToService())) {
							// Outgoing calls are grouped by the called service. Through outapps,
							// these groups later drive processDownstreamErrors.
							if (outappsMap.containsKey(lc.getToService())) {
								outappsMap.get(lc.getToService()).add(lc.getMetrics());				
							} else {
								List<Metrics> l = new ArrayList<Metrics>();
								l.add(lc.getMetrics());
								outappsMap.put(lc.getToService(), l);
							}


							// if host is available
							// add host specific stats for services
							if (hasHostInfo) {
								if (fromoutappsMap.containsKey(fHost)) {
									if (fromoutappsMap.get(fHost).containsKey(lc.getFromService())) {
										fromoutappsMap.get(fHost).get(lc.getFromService()).add(lc.getMetrics());
									} else {
										List<Metrics> l = new ArrayList<Metrics>();
										l.add(lc.getMetrics());
										fromoutappsMap.get(fHost).put(lc.getFromService(), l);
									}
								} else {
									List<Metrics> l = new ArrayList<Metrics>();
									l.add(lc.getMetrics());
									Map<String, List<Metrics>> mp = new HashMap<String, List<Metrics>>();
									mp.put(lc.getFromService(), l);

									fromoutappsMap.put(fHost, mp);
								}
							}


						}

						// process for apis

						if (!StringParseUtility.isEmptyOrNull(lc.getName())) {
							if (outapisMap.containsKey(lc.getName())) {
								outapisMap.get(lc.getName()).add(lc.getMetrics());
							} else {
								List<Metrics> l = new ArrayList<Metrics>();
								l.add(lc.getMetrics());
								outapisMap.put(lc.getName(),l);
							}

							if (hasHostInfo) {
								if (fromoutapisMap.containsKey(fHost)) {
									if (fromoutapisMap.get(fHost).containsKey(lc.getName())) {
										fromoutapisMap.get(fHost).get(lc.getName()).add(lc.getMetrics());
									} else {
										List<Metrics> l = new ArrayList<Metrics>();
										l.add(lc.getMetrics());
										fromoutapisMap.get(fHost).put(lc.getName(), l);
									}
								} else {
									List<Metrics> l = new ArrayList<Metrics>();
									l.add(lc.getMetrics());
									Map<String, List<Metrics>> mp = new HashMap<String, List<Metrics>>();
									mp.put(lc.getName(), l);

									fromoutapisMap.put(fHost, mp);
								}
							}
						}





					}

					// Update all the relevant maps with information

					if (insumList.size() > 0) {
						// Merge step: each list becomes one Metrics through addMultipleMetrics.
						// Three incoming calls give a three-element list and one merged summary;
						// with no calls the list is empty and insummary keeps its previous value.
						insummary = GenericMetrics.addMultipleMetrics(insumList);
					}

					if (outsumList.size() > 0) {
						outsummary = GenericMetrics.addMultipleMetrics(outsumList);					
					}

					if (inpkMap.size() > 0) {
						for (String s: inpkMap.keySet()) {
							// put replaces any entry with the same key, but keys from earlier data
							// are not removed, because the instance maps are not cleared here.
							inPageKeys.put(s, GenericMetrics.addMultipleMetrics(inpkMap.get(s)));
						}
					}

					if(toinpkMap.size() > 0) {
						// Nested maps become host, then page key, then merged metrics. A host with
						// an empty inner map is skipped, though every inner map created above
						// holds at least one key.
						for (String s: toinpkMap.keySet()) {
							Map<String,List<Metrics>> mp = toinpkMap.get(s);
							if (mp.size() > 0) {
								Map<String,Metrics> tmap = new HashMap<String,Metrics>();
								for (String s1: mp.keySet()) {
									tmap.put(s1, GenericMetrics.addMultipleMetrics(mp.get(s1)));
								}
								toHostInPageKeys.put(s, tmap);
							}
						}
					}




					if (outpkMap.size() > 0) {
						// Outgoing page keys are merged the same way, into outPageKeys and, per
						// source host, into fromHostOutPageKeys.
						for (String s: outpkMap.keySet()) {
							outPageKeys.put(s, GenericMetrics.addMultipleMetrics(outpkMap.get(s)));
						}
					}

					if (fromoutpkMap.size() >0) {
						for (String s: fromoutpkMap.keySet()) {
							Map<String,List<Metrics>> mp = fromoutpkMap.get(s);
							if (mp.size() > 0) {
								Map<String, Metrics> tmap = new HashMap<String,Metrics>();
								for (String s1: mp.keySet()) {
									tmap.put(s1, GenericMetrics.addMultipleMetrics(mp.get(s1)));
								}
								fromHostOutPageKeys.put(s,tmap);
							}
						}
					}

					// app section


					if (inappsMap.size() >0) {
						// Calling services become the keys of inapps, which back
						// getSlowestIncomingApps, getMostIncomingApps and getIncomingServiceCount.
						for (String s: inappsMap.keySet()) {
							inapps.put(s, GenericMetrics.addMultipleMetrics(inappsMap.get(s)));
						}
					}

					if (toinappsMap.size() > 0) {
						for (String s: toinappsMap.keySet()) {
							Map<String,List<Metrics>> mp = toinappsMap.get(s);
							if (mp.size() > 0) {
								Map<String,Metrics> tmap = new HashMap<String,Metrics>();
								for (String s1: mp.keySet()) {
									tmap.put(s1, GenericMetrics.addMultipleMetrics(mp.get(s1)));
								}
								toHostInApps.put(s, tmap);
							}
						}
					}




					if (outappsMap.size() > 0) {
						for (String s: outappsMap.keySet()) {
							// Called services become the keys of outapps, which
							// processDownstreamErrors reads after this merge.
							outapps.put(s, GenericMetrics.addMultipleMetrics(outappsMap.get(s)));
						}
					}

					if (fromoutappsMap.size() >0) {
						for (String s: fromoutappsMap.keySet()) {
							Map<String,List<Metrics>> mp = fromoutappsMap.get(s);
							if (mp.size() > 0) {
								Map<String, Metrics> tmap = new HashMap<String,Metrics>();
								for (String s1: mp.keySet()) {
									tmap.put(s1, GenericMetrics.addMultipleMetrics(mp.get(s1)));
								}
								fromHostOutApps.put(s,tmap);
							}
						}
					}

					// api section


					if (inapisMap.size() > 0) {
						for (String s: inapisMap.keySet()) {
							inapis.put(s, GenericMetrics.addMultipleMetrics(inapisMap.get(s)));
						}
					}

					// Produces page key, then API, then merged metrics. This backs
					// getIncomingApisForPageKey, getUniqueIncomingApiCountForPagekey and the
					// unique API counts in processPageKeyStats.
					if (inapisAndPageKeysMap.size() > 0) {
						for (String s: inapisAndPageKeysMap.keySet()) {
							Map<String,List<Metrics>> mp = inapisAndPageKeysMap.get(s);
							if (mp.size() > 0) {
								Map<String,Metrics> tmap = new HashMap<String,Metrics>();
								for (String s1: mp.keySet()) {
									tmap.put(s1, GenericMetrics.addMultipleMetrics(mp.get(s1)));
								}
								inapiAndPagekeys.put(s, tmap);
							}
						}
					}
					if (outapisAndPageKeysMap.size() > 0) {
						for (String s: outapisAndPageKeysMap.keySet()) {
							Map<String,List<Metrics>> mp = outapisAndPageKeysMap.get(s);
							if (mp.size() > 0) {
								Map<String,Metrics> tmap = new HashMap<String,Metrics>();
								for (String s1: mp.keySet()) {
									tmap.put(s1, GenericMetrics.addMultipleMetrics(mp.get(s1)));
								}
								outapiAndPagekeys.put(s, tmap);
							}
						}
					}


					if (toinapisMap.size() >0) {
						for (String s: toinapisMap.keySet()) {
							Map<String,List<Metrics>> mp = toinapisMap.get(s);
							if (mp.size() > 0) {
								Map<String,Metrics> tmap = new HashMap<String,Metrics>();
								for (String s1: mp.keySet()) {
									tmap.put(s1, GenericMetrics.addMultipleMetrics(mp.get(s1)));
								}
								toHostInApis.put(s, tmap);
							}
						}
					}

					if (outapisMap.size() > 0) {
						for (String s: outapisMap.keySet()) {
							outapis.put(s, GenericMetrics.addMultipleMetrics(outapisMap.get(s)));
						}
					}

					if (fromoutapisMap.size() >0) {
						for (String s: fromoutapisMap.keySet()) {
							Map<String,List<Metrics>> mp = fromoutapisMap.get(s);
							if (mp.size() > 0) {
								Map<String, Metrics> tmap = new HashMap<String,Metrics>();
								for (String s1: mp.keySet()) {
									tmap.put(s1, GenericMetrics.addMultipleMetrics(mp.get(s1)));
								}
								fromHostOutApis.put(s,tmap);
							}
						}
					}


					// Per-host summaries provide the host sets returned by getIncomingHosts and
					// getOutgoingHosts.
					if (toinsumMap.size() > 0) {
						for (String s: toinsumMap.keySet()) {
							toHostSummary.put(s, GenericMetrics.addMultipleMetrics(toinsumMap.get(s)));
						}
					}

					if (fromoutsumMap.size() > 0) {
						for (String s: fromoutsumMap.keySet()) {
							System.out.println("s: " + s);
							fromHostSummary.put(s, GenericMetrics.addMultipleMetrics(fromoutsumMap.get(s)));
						}
					}

				}


				// Create stats for pagekeys
				
				processPageKeyStats();
				
				// Both derived steps run only after the merge, because they read inapiAndPagekeys,
				// outapiAndPagekeys and outapps. They also run when the graph lacks this
				// application, working from whatever those maps already hold.
				processDownstreamErrors();

			}
		}
		
	}


}
