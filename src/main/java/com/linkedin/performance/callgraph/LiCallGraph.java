/*
 * Builds a directed multigraph of services from per-call metric records, then serves rankings and
 * dashboard tables built from it. load() parses the call source into service vertices and call
 * edges, attaches per-minute time series, processes each service, indexes services by page key,
 * runs the analyzer, and sums latency and errors per page key. The ranking getters sort those
 * vertices or page-key sums once and cache the list, and the dashboard getters call load(), turn
 * the rankings into tables whose first row is a header, and cache the result. One static lock
 * guards loading and dashboard building for all instances.
 */
package com.linkedin.performance.callgraph;

import com.linkedin.performance.api.ServiceOwnerApi;
import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class LiCallGraph extends AbstractCallGraph
{
	/**
	 * Page key to the services seen with it, filled at the end of load(); each service appears at
	 * most once per list.
	 */
	private  Map<String, List<Application>> pageKeyApps = new HashMap<String, List<Application>>();
	/**
	 * Ranking caches: each stays null until its getter first runs, then holds that list for the
	 * life of the object.
	 */
	private  List<SortableMetrics>  slowestApps = null;
	private  List<SortableMetrics>  frequentApps = null;
	private  List<SortableMetrics>  slowestPagekeys = null;
	private  List<SortableMetrics>  errorApps = null;
	private  List<SortableMetrics>  errorApis = null;
	private  List<SortableMetrics>  errorPagekeys = null;
	private  List<SortableMetrics>  slowestApis = null;
	private  List<SortableMetrics>  frequentApis = null;
	/**
	 * Per page key, the sum of the average incoming latency of every service receiving it; filled
	 * by load().
	 */
	private Map<String, Double> pageKeyLatency = new HashMap<String, Double>();
	/**
	 * Per page key, the summed incoming error totals across its services, stored as a double and
	 * truncated to int when ranked.
	 */
	private Map<String, Double> pageKeyErrors = new HashMap<String, Double>();
	/**
	 * Set when the main call source cannot be parsed.
	 */
	boolean loadingProblem = false;
	/**
	 * Set once the graph has been fully built, so callers outside the lock never see a partial
	 * graph.
	 */
	private volatile boolean loadFinished = false;
	
	private DashBoardProfile dashBoard = null;
	private LiServiceDashboardProfile serviceDashBoard = null;
	private LiPagekeyDashboardProfile pagekeyDashboard = null;
	/**
	 * Static, so one lock is shared by every instance; it serializes load(), both time-series
	 * loads and the three dashboard builds.
	 */
	private static final Object _synObj = new Object();
	
	
	/**
	 * Time series keyed by receiving service name; null until loadIncomingServiceResponseData
	 * completes.
	 */
	private  Map<String, ServiceResponseTimeData> incomingTimeData = null;
	/**
	 * Time series keyed by calling service name; null until loadOutgoingServiceResponseData
	 * completes.
	 */
	private  Map<String, ServiceResponseTimeData> outgoingTimeData = null;
	private boolean incomingTimeDataLoaded = false;
	private boolean outgoingTimeDataLoaded = false;
	/**
	 * Caches of owner and department profiles by name, filled only when the looked-up profile
	 * lists at least one service.
	 */
	private Map<String, LiOwnerProfile> ownerProfiles = new HashMap<String, LiOwnerProfile>();
	private Map<String, LiDepartmentProfile> departmentProfiles = new HashMap<String, LiDepartmentProfile>();
	
	
	public boolean hasLoadingProblem()
	{
		return loadingProblem;
	}
	/**
	 * Any exception from the owner lookup becomes null, so load() keeps going and the service just
	 * has no owner.
	 */
	public String getServiceOwner(String service)
	{
		try
		{
			return ServiceOwnerApi.getOwnerName(service);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Runs once when the class loads, so the owner API is configured before any lookup in load()
	 * or the profile methods.
	 */
	static
	{
		ServiceOwnerApi.setSource("http://owner-service.example:9020/");
		ServiceOwnerApi.init();
	}
	public LiCallGraph()
	{
		super();
		// Replaces the base graph with LiDirectedSparseMultigraph; the casts that call getVertex
		// elsewhere depend on this type.
		this.graph = new LiDirectedSparseMultigraph<Application, Calls>();
		this.setDirected(true);
	}

	public LiPageKey getPageKey(String pageKey)
	{
		// For an unknown page key the wrapper receives a null application list.
		return new LiPageKey(pageKey, this.pageKeyApps.get(pageKey));
	}
	
	public boolean hasPageKey(String pageKey)
	{
		return this.pageKeyApps.containsKey(pageKey);
	}
	/**
	 * Unlike the main dashboard, this table lists every ranked service with no cap, followed by
	 * all service names sorted case-insensitively.
	 */
	public Profile getServiceDashboardProfile() throws Exception
	{
		this.load();
		synchronized (_synObj)
		{
			// Checked under the lock so concurrent callers build the profile once and all get the
			// same cached object.
			if (serviceDashBoard != null)
			{
				return serviceDashBoard;
			}
			LiServiceDashboardProfile result = new LiServiceDashboardProfile();
			
			List<SortableMetrics> l = this.getSlowestApps();
			List<List<String>> sApps = new ArrayList<List<String>>();
			sApps.add(CallGraphConstants.SERVICE_HEADER);
			if (l != null && l.size() > 0)
			{
				for (int i = 0; i < l.size(); i++)
				{
					List<String> ll = new ArrayList<String>();
					SortableMetrics sm = l.get(i);
					ll.addAll(sm.asList());
					sApps.add(ll);
				}
			}
			result.setServiceMetrics(sApps);
			
			List<String> svcs = new ArrayList<String>();
			svcs.addAll(this.getAllApplicationNames());
			Collections.sort(svcs, String.CASE_INSENSITIVE_ORDER);
			result.setServices(svcs);
			
			serviceDashBoard = result;
		}
		return serviceDashBoard;
		
	}
	/**
	 * Joins the names of the page key's services in case-insensitive order, for example b, A, c
	 * gives "A, b, c"; returns null for an unknown page key.
	 */
	private String getServicesForPagekey(String pageKey)
	{
		if (this.pageKeyApps.containsKey(pageKey))
		{
			List<String> tmp = new ArrayList<String>();
			List<Application> l = this.pageKeyApps.get(pageKey);
			for (Application a: l)
			{
				tmp.add(a.getName());
			}
			Collections.sort(tmp, String.CASE_INSENSITIVE_ORDER);
			StringBuilder sb = new StringBuilder("");
			int cnt = 0;
			for (String s: tmp)
			{
				// The separator is skipped only before the first name, so the string has no
				// leading comma.
				sb.append((cnt == 0) ? "" : ", ").append(s);
				cnt++;
			}
			return sb.toString();
		}
		return null;
	}
	public boolean hasOwner(String name)
	{
		return ServiceOwnerApi.hasOwner(name);
	}
	public boolean hasDepartment(String name)
	{
		return ServiceOwnerApi.hasDepartment(name);
	}
	/**
	 * Does not call load(); a listed service gets an issues entry only if the graph already holds
	 * it.
	 */
	public Profile getOwnerProfile(String name) throws Exception
	{
		if (this.ownerProfiles.containsKey(name))
		{
			return this.ownerProfiles.get(name);
		}
		
		// The owner API supplies the profile and its service list; null means no such owner and
		// nothing is cached.
		LiOwnerProfile lop = ServiceOwnerApi.getOwnerInformation(name);
		if (lop ==  null)
			return null;
		List<String> svcs = lop.getServices();
		if (svcs != null && svcs.size() > 0)
		{
			// TreeMap keeps the issues ordered by service name.
			Map<String, List<String>> issueMap = new TreeMap<String, List<String>>();
			for (String nm: svcs)
			{
				LiApplication la = new LiApplication(nm);
				if (super.hasApplication(la))
				{
					// Fetches the stored vertex because the probe object carries only the name,
					// while the stored one holds the issues set during load().
					Application a = (Application) ((LiDirectedSparseMultigraph) super.graph).getVertex(la);
					issueMap.put(nm, ((LiApplication)a).getIssues());
				}
			}
			lop.setIssues(issueMap);
			// Profiles without services are not cached, so those names are fetched again on each
			// call.
			if (!this.ownerProfiles.containsKey(name))
				this.ownerProfiles.put(name, lop);
		}
		return lop;
	}
	
	/**
	 * Same flow as getOwnerProfile, using department data and its own cache.
	 */
	public Profile getDepartmentProfile(String name) throws Exception
	{
		if (this.departmentProfiles.containsKey(name))
		{
			return this.departmentProfiles.get(name);
		}
		
		LiDepartmentProfile lop = ServiceOwnerApi.getDepartmentInformation(name);
		if (lop ==  null)
			return null;
		List<String> svcs = lop.getServices();
		if (svcs != null && svcs.size() > 0)
		{
			Map<String, List<String>> issueMap = new TreeMap<String, List<String>>();
			for (String nm: svcs)
			{
				LiApplication la = new LiApplication(nm);
				if (super.hasApplication(la))
				{
					Application a = (Application) ((LiDirectedSparseMultigraph) super.graph).getVertex(la);
					issueMap.put(nm, ((LiApplication)a).getIssues());
				}
			}
			lop.setIssues(issueMap);
			if (!this.departmentProfiles.containsKey(name))
				this.departmentProfiles.put(name, lop);
		}
		return lop;
	}
	/**
	 * Delegated to the owner API on every call; nothing is cached here.
	 */
	public Profile getOwnerDashboardProfile() throws Exception
	{
		return ServiceOwnerApi.getDashBoardInformation();
	}
	/**
	 * Rows hold page key, summed mean latency and the comma-joined services, for every page key
	 * ranked by latency with no cap.
	 */
	public Profile getPageKeyDashboardProfile() throws Exception
	{
		this.load();
		synchronized (_synObj)
		{
			if (pagekeyDashboard != null)
			{
				return pagekeyDashboard;
			}
			LiPagekeyDashboardProfile result = new LiPagekeyDashboardProfile();
			
			List<SortableMetrics> l = this.getSlowestPageKeys();
			List<List<String>> sKeys = new ArrayList<List<String>>();
			sKeys.add(CallGraphConstants.PAGEKEY_DASHBOARD_HEADER);
			if (l != null && l.size() > 0)
			{
				for (int i = 0; i < l.size(); i++)
				{
					List<String> ll = new ArrayList<String>();
					SortableMetrics sm = l.get(i);
					ll.add(sm.getKey());
					ll.add(sm.getMean());
					ll.add(this.getServicesForPagekey(sm.getKey()));
					sKeys.add(ll);
				}
			}
			result.setPageKeyMetrics(sKeys);

			List<String> pkeys = new ArrayList<String>();
			pkeys.addAll(this.pageKeyApps.keySet());
			Collections.sort(pkeys, String.CASE_INSENSITIVE_ORDER);
			result.setPageKeys(pkeys);
			
			pagekeyDashboard = result;
		}
		return pagekeyDashboard;
	}
	/**
	 * Builds eight tables, each led by a header row: services are capped at 10 rows, APIs at 25,
	 * and page keys at 10.
	 */
	public Profile getDashboardProfile() throws Exception
	{ 
		// Ensure it is loaded ...
		this.load();

		synchronized (_synObj)
		{
			if (dashBoard != null)
			{
				return dashBoard;
			}
			DashBoardProfile result = new DashBoardProfile();
			
			List<SortableMetrics> l = this.getSlowestApps();
			List<List<String>> sApps = new ArrayList<List<String>>();
			sApps.add(CallGraphConstants.SERVICE_HEADER);
			if (l != null && l.size() > 0)
			{
				// Caps at ten rows, so a list of 37 entries gives 10 rows and a list of 4 gives 4.
				int tmpCnt = (10 < l.size()) ? 10 : l.size();
				for (int i = 0; i < tmpCnt; i++)
				{
					List<String> ll = new ArrayList<String>();
					SortableMetrics sm = l.get(i);
					ll.addAll(sm.asList());
					sApps.add(ll);
				}
			}
			
			//SLOWEST APIs
			List<List<String>> sApis = new ArrayList<List<String>>();
			sApis.add(CallGraphConstants.PAGEKEY_API_HEADER);
			l = this.getSlowestApis();
			if (l != null && l.size() > 0)
			{
				int tmpCnt = (25 < l.size()) ? 25 : l.size();
				for (int i = 0; i < tmpCnt; i++)
				{
					List<String> ll = new ArrayList<String>();
					SortableMetrics sm = l.get(i);
					// Each key holds two fields joined by "==", which become the first two
					// columns, followed by the remaining metric values.
					String[] s = sm.getKey().split("==");
					ll.add(s[0]);
					ll.add(s[1]);
					ll.addAll(sm.asListWithoutKey());
					sApis.add(ll);
				}
			}
			
			//TOP ERROR SERVICES ON INCOMING 
			List<List<String>> eApps = new ArrayList<List<String>>();
			// Only services with a positive error count are in this list, so the table can be
			// shorter than ten rows.
			l = this.getAppsByError();
			eApps.add(CallGraphConstants.SERVICE_HEADER);
			if (l != null && l.size() > 0)
			{
				int tmpCnt = (10 < l.size()) ? 10 : l.size();
				for (int i = 0; i < tmpCnt; i++)
				{
					List<String> ll = new ArrayList<String>();
					SortableMetrics sm = l.get(i);
					ll.addAll(sm.asList());
					eApps.add(ll);
				}
			}
			
			//TOP ERROR API CALLS ON INCOMING 
			List<List<String>> eApis = new ArrayList<List<String>>();
			l = this.getApisByError();
			eApis.add(CallGraphConstants.PAGEKEY_API_HEADER);
			if (l != null && l.size() > 0)
			{
				int tmpCnt = (25 < l.size()) ? 25 : l.size();
				for (int i = 0; i < tmpCnt; i++)
				{
					List<String> ll = new ArrayList<String>();
					SortableMetrics sm = l.get(i);
					String[] s = sm.getKey().split("==");
					ll.add(s[0]);
					ll.add(s[1]);
					ll.addAll(sm.asListWithoutKey());
					eApis.add(ll);
				}
			}
			
			//TOP ERROR PAGEKEYS ON INCOMING 
			l = this.getPageKeysByError();
			List<List<String>> eKeys = new ArrayList<List<String>>();
			eKeys.add(CallGraphConstants.PAGEKEY_DASHBOARD_ERROR_HEADER);
			if (l != null && l.size() > 0)
			{
				int tmpCnt = (10 < l.size()) ? 10 : l.size();
				for (int i = 0; i < tmpCnt; i++)
				{
					List<String> ll = new ArrayList<String>();
					SortableMetrics sm = l.get(i);
					ll.add(sm.getKey());
					// String concatenation turns the int error count into the cell text.
					ll.add("" +sm.getErrorCount());
					ll.add(this.getServicesForPagekey(sm.getKey()));
					eKeys.add(ll);
				}
			}
			
			// SLOWEST PAGEKEYS ON INCOMING
			l = this.getSlowestPageKeys();
			List<List<String>> sKeys = new ArrayList<List<String>>();
			sKeys.add(CallGraphConstants.PAGEKEY_DASHBOARD_HEADER);
			if (l != null && l.size() > 0)
			{
				int tmpCnt = (10 < l.size()) ? 10 : l.size();
				for (int i = 0; i < tmpCnt; i++)
				{
					List<String> ll = new ArrayList<String>();
					SortableMetrics sm = l.get(i);
					ll.add(sm.getKey());
					ll.add(sm.getMean());
					ll.add(this.getServicesForPagekey(sm.getKey()));
					sKeys.add(ll);
				}
			}

			//MOST FREQUENTLY USED APPS ON INCOMING
			l = this.getMostFrequentlyUsedApps();
			List<List<String>> mApps = new ArrayList<List<String>>();
			mApps.add(CallGraphConstants.SERVICE_HEADER);
			if (l != null && l.size() > 0)
			{
				int tmpCnt = (10 < l.size()) ? 10 : l.size();
				for (int i = 0; i < tmpCnt; i++)
				{
					List<String> ll = new ArrayList<String>();
					SortableMetrics sm = l.get(i);
					ll.addAll(sm.asList());
					mApps.add(ll);
				}
			}
			
			//MOST FREQUENTLY USED APIS ON INCOMING
			List<List<String>> mApis = new ArrayList<List<String>>();
			mApis.add(CallGraphConstants.PAGEKEY_API_HEADER);
			l = this.getMostFrequentlyUsedApis();
			if (l != null && l.size() > 0)
			{
				int tmpCnt = (25 < l.size()) ? 25 : l.size();
				for (int i = 0; i < tmpCnt; i++)
				{
					List<String> ll = new ArrayList<String>();
					SortableMetrics sm = l.get(i);
					String[] s = sm.getKey().split("==");
					ll.add(s[0]);
					ll.add(s[1]);
					ll.addAll(sm.asListWithoutKey());
					mApis.add(ll);
				}
			}
			
			
			result.setSlowestPageKeys(sKeys);
			result.setSlowestApps(sApps);
			result.setSlowestApis(sApis);
			result.setErrorApps(eApps);
			result.setErrorPageKeys(eKeys);
			result.setErrorApis(eApis);
			result.setFrequentApps(mApps);
			result.setFrequentApis(mApis);
			
			// Name lists for navigation: every service in the graph and every known page key,
			// sorted case-insensitively.
			List<String> svcs = new ArrayList<String>();
			List<String> pkeys = new ArrayList<String>();
			svcs.addAll(this.getAllApplicationNames());
			pkeys.addAll(this.pageKeyApps.keySet());
			Collections.sort(svcs, String.CASE_INSENSITIVE_ORDER);
			Collections.sort(pkeys, String.CASE_INSENSITIVE_ORDER);
			result.setServices(svcs);
			result.setPageKeys(pkeys);
			
			dashBoard = result;
		}
		return dashBoard;
		
	}
	/**
	 * Returns null for an unknown page key; otherwise fills the service list, a latency chart, the
	 * five slowest APIs, per-service page-key stats and the full API details.
	 */
	public Profile getPagekeyProfile(String pageKey) throws Exception
	{
		this.load();
		if (this.hasPageKey(pageKey))
		{
			LiPageKeyProfile result = new LiPageKeyProfile();
			result.setName(pageKey);
			List<Application> apps = this.pageKeyApps.get(pageKey);
			List<String> appNames = new ArrayList<String>();
			for (Application a: apps)
			{
				appNames.add(a.getName());
				
			}
			// The names are sorted right after being handed to the profile.
			result.setServices(appNames);
			Collections.sort(appNames, String.CASE_INSENSITIVE_ORDER);
			
			//Get all slowest apps for pagekey
			List<SortableMetrics> l = this.getSlowestAppsForPagekey(pageKey);
			HistogramData hd = new HistogramData();
			List<String> cats = new ArrayList<String>();
			List<String> mns = new ArrayList<String>();
			List<String> mdns = new ArrayList<String>();
			
			// getSlowestAppsForPagekey always returns a list, so no null check is needed; each
			// service becomes one chart category with its mean and median.
			for (SortableMetrics smet: l)
			{
				String svc = smet.getKey();
				cats.add(svc);
				
				
				mns.add(smet.getMean());
				mdns.add(smet.getMedian());
			}
			
			hd.setxAxis(cats);
			hd.setyAxis("Latency (ms)");
			hd.addSeries("Mean", mns);
			hd.addSeries("Median", mdns);
			result.setGraphData(hd);
			
			//Get all slowest apis
			List<List<String>> sApis = new ArrayList<List<String>>();
			sApis.add(CallGraphConstants.PAGEKEY_API_HEADER);
			l = this.getSlowestApisForPagekey(pageKey);
			if (l != null && l.size() > 0)
			{
				// Keys from getSlowestApisForPagekey put the API first and the service second, so
				// the columns are in that order; at most five rows.
				int tmpCnt = (5 < l.size()) ? 5 : l.size();
				for (int i = 0; i < tmpCnt; i++)
				{
					List<String> ll = new ArrayList<String>();
					SortableMetrics sm = l.get(i);
					String[] s = sm.getKey().split("==");
					ll.add(s[0]);
					ll.add(s[1]);
					ll.addAll(sm.asListWithoutKey());
					sApis.add(ll);
				}
			}
			result.setSlowestApis(sApis);
			
			List<List<String>> pkStats = new ArrayList<List<String>>();
			pkStats.add(CallGraphConstants.PAGEKEY_PAGEKEY_STATS_HEADER);
			// TreeMap orders the stats rows by service name; services with no stats for this page
			// key are left out.
			Map<String, PageKeyStats> mp = new TreeMap<String, PageKeyStats>();
			for (Application a: apps)
			{
				LiApplication la = (LiApplication) a;
				PageKeyStats pks = la.getStatsForPagekey(pageKey);
				if (pks != null)
				{
					mp.put(la.getName(), pks);
				}
			}
			if (mp != null && mp.size() > 0)
			{
				for (String key: mp.keySet())
				{
					List<String> ls = new ArrayList<String>();
					ls.add(key);
					ls.addAll(mp.get(key).asList());
					pkStats.add(ls);
				}
			}
			result.setPageKeyStats(pkStats);
			
			Details det = this.getPagekeyDetails(pageKey);
			result.setDetails(det);
			
			return result;
		}
		return null;
	}
	
	
	

	
	
	/**
	 * Returns null if the service is not in the graph. Otherwise it sets the sorted incoming and
	 * outgoing neighbour names on the service's own profile object, which is replaced on every
	 * call.
	 */
	public Profile getApplicationProfile(Application app) throws Exception
	{
		this.load();
		if (this.hasApplication(app))
		{
			Application a = (Application) ((LiDirectedSparseMultigraph) super.graph).getVertex(app);
			LiAppProfile af = (LiAppProfile) a.getProfile();
			
			// Neighbours are found from the stored vertex, not the caller's object.
			Collection<Application> ca = this.getIncomingApplications(a);
			List<String> inServices = new ArrayList<String>();
			if (ca != null && ca.size() > 0)
			{
				for (Application aa: ca)
				{
					inServices.add(aa.getName());
				}
			}
			
			Collection<Application> cao = this.getOutgoingApplications(a);
			List<String> outServices = new ArrayList<String>();
			if (cao != null && cao.size() > 0)
			{
				for (Application aa: cao)
				{
					outServices.add(aa.getName());
				}
			}
			Collections.sort(inServices, String.CASE_INSENSITIVE_ORDER);
			Collections.sort(outServices, String.CASE_INSENSITIVE_ORDER);
			af.setIncomingServices(inServices);
			af.setOutgoingServices(outServices);
 
			return af;
		}
		return null;
	
	}

	/**
	 * Ranks services by incoming errors and keeps only those with at least one error; the result
	 * is cached after the first call.
	 */
	public List<SortableMetrics> getAppsByError()
	{
		if (errorApps != null)
		{
			return errorApps;
		}
		Collection<Application> c = this.getAllApplications();
		List<SortableMetrics> l = new ArrayList<SortableMetrics>();
		for (Application a: c)
		{
			// Services without an incoming summary receive no calls and are left out of the
			// ranking.
			if (((LiApplication)a).getIncomingSummary() != null)
			{
				SortableMetrics sm = new SortableMetrics(a.getName(), ((LiApplication)a).getIncomingSummary());
				// sortByError is true
				sm.setSortByError(true);
				
				l.add(sm);
			}
		}
		// Reverse natural order puts the highest error count first, which the truncation loop
		// below depends on.
		Collections.sort(l, Collections.reverseOrder());
		errorApps = new ArrayList<SortableMetrics>();
		for (SortableMetrics sm: l)
		{
			GenericMetrics mtr = (GenericMetrics)sm.getMetrics();
			// Stops at the first non-positive count, so sorted counts 5, 2, 0, 0 keep the first
			// two entries.
			if (mtr.getErrorCount() <= 0)
			{
				break;
			}
			errorApps.add(sm);
		}
		return errorApps;
	}
	/**
	 * Cached on the first call and never rebuilt, so it reflects the graph as it stood then; the
	 * profile methods call load() before using it.
	 */
	public List<SortableMetrics> getSlowestApps()
	{
		if (slowestApps != null)
		{
			return slowestApps;
		}
		Collection<Application> c = this.getAllApplications();
		List<SortableMetrics> l = new ArrayList<SortableMetrics>();
		for (Application a: c)
		{
			if (((LiApplication)a).getIncomingSummary() != null)
			{
				SortableMetrics sm = new SortableMetrics(a.getName(), ((LiApplication)a).getIncomingSummary());
				l.add(sm);
			}
		}
		Collections.sort(l, Collections.reverseOrder());
		slowestApps = l;
		return slowestApps;
	}
	/**
	 * Sorts by request count instead of mean.
	 */
	public List<SortableMetrics> getMostFrequentlyUsedApps()
	{
		if (frequentApps != null)
		{
			return frequentApps;
		}
		// Same inclusion rule as getSlowestApps.
		Collection<Application> c = this.getAllApplications();
		List<SortableMetrics> l = new ArrayList<SortableMetrics>();
		for (Application a: c)
		{
			if (((LiApplication)a).getIncomingSummary() != null)
			{
				SortableMetrics sm = new SortableMetrics(a.getName(), ((LiApplication)a).getIncomingSummary());
				sm.setSortByMean(false);
				l.add(sm);
			}
		}
		Collections.sort(l, Collections.reverseOrder());
		frequentApps = l;
		return frequentApps;
	}
	
	
	/**
	 * Each entry carries only a mean, which is the page key's summed latency; an empty list is
	 * cached if this runs before load().
	 */
	public List<SortableMetrics> getSlowestPageKeys()
	{
		if (slowestPagekeys != null)
		{
			return slowestPagekeys;
		}
		List<SortableMetrics> l = new ArrayList<SortableMetrics>();
		for (String s: this.pageKeyLatency.keySet())
		{
			GenericMetrics gm = new GenericMetrics();
			gm.setMean(this.pageKeyLatency.get(s).doubleValue());
			SortableMetrics sm = new SortableMetrics(s, gm);
			l.add(sm);
		}
		Collections.sort(l, Collections.reverseOrder());
		slowestPagekeys = l;
		return slowestPagekeys;
	}
	
	public List<SortableMetrics>  getPageKeysByError()
	{
		if (errorPagekeys != null)
		{
			return errorPagekeys;
		}
		List<SortableMetrics> l = new ArrayList<SortableMetrics>();
		for (String s: this.pageKeyErrors.keySet())
		{
			GenericMetrics gm = new GenericMetrics();
			// The summed double is truncated, so 3.0 errors becomes 3.
			gm.setErrorCount((int)this.pageKeyErrors.get(s).doubleValue());
			SortableMetrics sm = new SortableMetrics(s, gm);
			// sortByError is true
			sm.setSortByError(true);
			l.add(sm);
		}
		Collections.sort(l, Collections.reverseOrder());
		// Same stop-at-first-zero truncation as getAppsByError.
		errorPagekeys = new ArrayList<SortableMetrics>();
		for (SortableMetrics sm: l)
		{
			GenericMetrics mtr = (GenericMetrics)sm.getMetrics();
			if (mtr.getErrorCount() <= 0)
			{
				break;
			}
			errorPagekeys.add(sm);
		}
		return errorPagekeys;
	}
	
	/**
	 * Pools every service's incoming APIs into one list and sorts it largest first; cached after
	 * the first call.
	 */
	public List<SortableMetrics> getSlowestApis()
	{
		if (slowestApis != null)
		{
			return slowestApis;
		}
		List<SortableMetrics> res = new ArrayList<SortableMetrics>();
		for (Application a: this.getAllApplications())
		{
			res.addAll(((LiApplication)a).getAllIncomingApis());
		}
		Collections.sort(res, Collections.reverseOrder());
		slowestApis = res;
		return slowestApis;
	}
	
	/**
	 * Orders the incoming apis by call volume.
	 */
	public List<SortableMetrics> getMostFrequentlyUsedApis()
	{
		if (frequentApis != null)
		{
			return frequentApis;
		}
		List<SortableMetrics> res = new ArrayList<SortableMetrics>();
		for (Application a: this.getAllApplications())
		{
			res.addAll(((LiApplication)a).getAllIncomingApisByVolume());
		}
		Collections.sort(res, Collections.reverseOrder());
		frequentApis = res;
		return frequentApis;
	}
	/**
	 * Returns the incoming apis that have errors, highest error count first.
	 */
	public List<SortableMetrics> getApisByError()
	{
		if (errorApis != null)
		{
			return errorApis;
		}
		// Each service supplies its APIs set up for error sorting, and after the merged sort the
		// loop keeps only entries with a positive error count.
		List<SortableMetrics> res = new ArrayList<SortableMetrics>();
		for (Application a: this.getAllApplications())
		{
			res.addAll(((LiApplication)a).getAllIncomingApisByError());
		}
		Collections.sort(res, Collections.reverseOrder());
		errorApis = new ArrayList<SortableMetrics>();
		for (SortableMetrics sm: res)
		{
			GenericMetrics mtr = (GenericMetrics)sm.getMetrics();
			if (mtr.getErrorCount() <= 0)
			{
				break;
			}
			errorApis.add(sm);
		}
		return errorApis;
	}
	
	/**
	 * Return all the services for a pagekey in DESCENDING order by latency
	 */
	public List<SortableMetrics> getSlowestAppsForPagekey(String pageKey)
	{
		// Not cached; an unknown page key yields an empty list.
		List<Application> l = this.pageKeyApps.get(pageKey);
		List<SortableMetrics> res = new ArrayList<SortableMetrics>();
		if (l != null)
		{
			for (Application a: l)
			{
				// Only services that receive the page key are ranked; services that only send it
				// are skipped.
				if (((LiApplication)a).hasIncomingPageKey(pageKey))
				{
					SortableMetrics sm =  new SortableMetrics(a.getName(), ((LiApplication)a).getIncomingPageKeyMetrics(pageKey));
					res.add(sm);
				}
			}
		}
		Collections.sort(res, Collections.reverseOrder());
		return res;
	}
	/**
	 * Builds incoming and outgoing API tables for a page key; an unknown page key yields tables
	 * with only the header row.
	 */
	public Details getPagekeyDetails(String pageKey)
	{
		List<Application> l = this.pageKeyApps.get(pageKey);
		Map<String, Metrics> inMap = new TreeMap<String, Metrics>();
		Map<String, Metrics> outMap = new TreeMap<String, Metrics>();
		LiPagekeyDetails details = new LiPagekeyDetails();
		
		if (l != null && l.size() > 0)
		{
			for (Application a: l)
			{
				if (((LiApplication)a).hasIncomingPageKey(pageKey))
				{
					if (((LiApplication)a).hasInfoOnIncomingApisForPageKey(pageKey))
					{
						Map<String, Metrics> mp = ((LiApplication)a).getIncomingApisForPageKey(pageKey);
						for (String k: mp.keySet())
						{
							// Key is service then API joined by "==", so the TreeMap orders rows
							// by service and then API, and the split below recovers both columns.
							inMap.put(a.getName()+"=="+k, mp.get(k));
						}
					}
				}
				// Checked separately from the incoming side, so one service can add rows to both
				// tables.
				if (((LiApplication)a).hasOutGoingPageKey(pageKey))
				{
					if (((LiApplication)a).hasInfoOnOutGoingApisForPageKey(pageKey))
					{
						Map<String, Metrics> mp = ((LiApplication)a).getOutGoingApisForPageKey(pageKey);
						for (String k: mp.keySet())
						{
							outMap.put(a.getName()+"=="+k, mp.get(k));
						}
					}
				}
			}
		}
		List<List<String>> inList = new ArrayList<List<String>>();
		inList.add(CallGraphConstants.PAGEKEY_SERVICE_API_HEADER);
		List<List<String>> outList = new ArrayList<List<String>>();
		outList.add(CallGraphConstants.PAGEKEY_SERVICE_API_HEADER);
		for (String key: inMap.keySet())
		{
			List<String> ll = new ArrayList<String>();
			String[] s = key.split("==");
			ll.add(s[0]);
			ll.add(s[1]);
			ll.addAll(inMap.get(key).asList());
			inList.add(ll);
		}
		for (String key: outMap.keySet())
		{
			List<String> ll = new ArrayList<String>();
			String[] s = key.split("==");
			ll.add(s[0]);
			ll.add(s[1]);
			ll.addAll(outMap.get(key).asList());
			outList.add(ll);
		}
		details.setIncomingDetails(inList);
		details.setOutgoingDetails(outList);
		return details;
	}
	/**
	 * Return all the apis for a pagekey in DESCENDING order by latency
	 */
	public List<SortableMetrics> getSlowestApisForPagekey(String pageKey)
	{
		List<Application> l = this.pageKeyApps.get(pageKey);
		List<SortableMetrics> res = new ArrayList<SortableMetrics>();
		if (l != null && l.size() > 0)
		{
			for (Application a: l)
			{
				if (((LiApplication)a).hasIncomingPageKey(pageKey))
				{
					if (((LiApplication)a).hasInfoOnIncomingApisForPageKey(pageKey))
					{
						Map<String, Metrics> mp = ((LiApplication)a).getIncomingApisForPageKey(pageKey);
						for (String k: mp.keySet())
						{
							// Key puts the API before the service, the reverse of
							// getPagekeyDetails, which decides column order for callers that split
							// it.
							SortableMetrics sm =  new SortableMetrics(k+"=="+a.getName(), mp.get(k));
							res.add(sm);
						}
					}
				}
			}
		}
		Collections.sort(res, Collections.reverseOrder());
		return res;
		
	}
	/**
	 * Mirror of getSlowestApisForPagekey for the APIs a service calls while serving the page key;
	 * not cached.
	 */
	public List<SortableMetrics> getSlowestOutgoingApisForPagekey(String pageKey)
	{
		List<Application> l = this.pageKeyApps.get(pageKey);
		List<SortableMetrics> res = new ArrayList<SortableMetrics>();
		if (l != null && l.size() > 0)
		{
			for (Application a: l)
			{
				if (((LiApplication)a).hasOutGoingPageKey(pageKey))
				{
					if (((LiApplication)a).hasInfoOnOutGoingApisForPageKey(pageKey))
					{
						Map<String, Metrics> mp = ((LiApplication)a).getOutGoingApisForPageKey(pageKey);
						for (String k: mp.keySet())
						{
							SortableMetrics sm =  new SortableMetrics(k+"=="+a.getName(), mp.get(k));
							res.add(sm);
						}
					}
				}
			}
		}
		Collections.sort(res, Collections.reverseOrder());
		return res;
		
	}

	/**
	 * Returns the index's own list, or null for an unknown page key.
	 */
	public List<Application> getAppsForPageKey(String pageKey)
	{
		return this.pageKeyApps.get(pageKey);
	}
	
	public Set<String> getAllPageKeys()
	{
		// Returns the key view of the index map, so it reflects later changes to the map.
		return this.pageKeyApps.keySet();
	}
	 @Override
	public void load() throws Exception
	{
		// Fast path without the lock once a load has completed.
		if (this.loadFinished && this.inited == true)
		{
			return;
		}
		synchronized (this._synObj)
		{
			// inited is set before parsing, so if parsing throws, loadingProblem is set, the
			// exception is rethrown and later calls skip the build instead of retrying.
			if (this.inited == false)
			{
				this.inited = true;
				
				// Read once and applied to every call's metrics below.
				int timeWin = this.getTimeWindowInSeconds();
				CallInfos cis = null;
				try
				{
					cis = CallGraphJsonParser.getCallInfos(this.source);
				}
				catch (Exception e1)
				{
					this.loadingProblem = true;
					throw e1;
				}
				
				for (CallInfo ci: cis)
				{
					String fromApp = ci.getFromService();
					String toApp = ci.getToService();
					
					Application fApp = null;
					Application tApp = null;
					boolean isError = false;
					// Records missing either service name are skipped entirely; no vertex or edge
					// is added for them.
					if (!StringParseUtility.isEmptyOrNull(fromApp))
					{
						fApp =  new LiApplication(fromApp);
						((LiApplication)fApp).setOwner(this.getServiceOwner(fromApp));
					}
					else
					{
						isError = true;
					}
					if (!StringParseUtility.isEmptyOrNull(toApp))
					{
						tApp =  new LiApplication(toApp);
						((LiApplication)tApp).setOwner(this.getServiceOwner(toApp));
					}
					else
					{
						isError = true;
					}
					if (isError)
					{
						continue;
					}
					// Vertices are added only if absent, so repeated records for a service do not
					// add it twice.
					if (!this.hasApplication(fApp))
					{
						this.addApplication(fApp);
					}
					if (!this.hasApplication(tApp))
					{
						this.addApplication(tApp);
					}
					
					LiCalls lc = new LiCalls();
					lc.setFromService(ci.getFromService());
					lc.setToService(ci.getToService());
					lc.setFromHost(ci.getFromMachine());
					lc.setToHost(ci.getToMachine());
					lc.setName(ci.getRequestOperation());
					lc.setPagekey(ci.getPageKey());
					
					List<CallMetrics> li = ci.getMetrics();
					// Metric name to value; a repeated name keeps its last value.
					Map<String, String> mp = new HashMap<String, String>();
					for (CallMetrics cm: li)
					{
						mp.put(cm.getName(), cm.getValue());
					}
					GenericMetrics gm = new GenericMetrics();
					
					int count = 0;
					if (mp.containsKey("REQUEST_COUNT"))
					{
						try
						{
							// Parsed as a double and truncated, so "12.7" gives 12; a bad value
							// prints a stack trace and leaves the count at 0.
							count = (int)Double.parseDouble(mp.get("REQUEST_COUNT").trim());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					gm.setCount(count);
					int ecount = 0;
					if (mp.containsKey("ERROR_COUNT"))
					{
						try
						{
							ecount = (int)Double.parseDouble(mp.get("ERROR_COUNT").trim());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					gm.setErrorCount(ecount);
					// A non-positive window leaves the metrics' own default in place.
					if (timeWin > 0)
					{
						gm.setTimeWindowInSeconds(timeWin);
					}
					
					// Latency fields default to -1 when absent or unparsable, unlike the counts,
					// which default to 0.
					double median = -1;
					if (mp.containsKey("PERCENTILE_50_LATENCY"))
					{
						try
						{
							median = Double.parseDouble(mp.get("PERCENTILE_50_LATENCY").trim());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					
					gm.setMedian(median);

					double mean = -1;
					if (mp.containsKey("AVERAGE_LATENCY"))
					{
						try
						{
							mean = Double.parseDouble(mp.get("AVERAGE_LATENCY").trim());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					gm.setMean(mean);

					double nintyPercentile = -1;
					if (mp.containsKey("PERCENTILE_90_LATENCY"))
					{
						try
						{
							nintyPercentile = Double.parseDouble(mp.get("PERCENTILE_90_LATENCY").trim());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					gm.setNintyPercentile(nintyPercentile);

					double nintyFivePercentile = -1;
					if (mp.containsKey("PERCENTILE_95_LATENCY"))
					{
						try
						{
							nintyFivePercentile = Double.parseDouble(mp.get("PERCENTILE_95_LATENCY").trim());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					gm.setNintyFivePercentile(nintyFivePercentile);

					double nintyNinePercentile = -1;
					if (mp.containsKey("PERCENTILE_99_LATENCY"))
					{
						try
						{
							nintyNinePercentile = Double.parseDouble(mp.get("PERCENTILE_99_LATENCY").trim());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					gm.setNintyNinePercentile(nintyNinePercentile);

					double min = -1;
					if (mp.containsKey("MIN_LATENCY"))
					{
						try
						{
							min = Double.parseDouble(mp.get("MIN_LATENCY").trim());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					gm.setMin(min);

					double max = -1;
					if (mp.containsKey("MAX_LATENCY"))
					{
						try
						{
							max = Double.parseDouble(mp.get("MAX_LATENCY").trim());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					gm.setMax(max);

					lc.setMetrics(gm);
					
					// The edge joins the two services, and one edge is added per record, so
					// services with several operations or page keys get parallel edges.
					this.addCalls(lc, fApp, tApp);
				}
				
				// Load the time series data
				try
				{
					// Time-series failures are only printed, so the graph still loads without
					// them.
					if (this.getServiceIncomingStatssource() != null)
					{
						// Called while already holding the lock, which Java monitors allow because
						// they are reentrant.
						loadIncomingServiceResponseData(this.getServiceIncomingStatssource());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				try
				{
					if (this.getServiceOutgoingStatssource() != null)
					{
						loadOutgoingServiceResponseData(this.getServiceOutgoingStatssource());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Add the incomingTimeData
				if (this.incomingTimeData != null)
				{
					// Series are matched to services by name; services without data keep none.
					for (Application ap: this.getAllApplications())
					{
						if (this.incomingTimeData.containsKey(ap.getName()))
						{
							ServiceResponseTimeData srd = this.incomingTimeData.get(ap.getName());
							((LiApplication)ap).setOverallIncomingTimeData(srd.getOverallTimeSeriesData());
						}
					}
				}
				// Add the outgoingTimeData
				if (this.outgoingTimeData != null)
				{
					for (Application ap: this.getAllApplications())
					{
						if (this.outgoingTimeData.containsKey(ap.getName()))
						{
							ServiceResponseTimeData srd = this.outgoingTimeData.get(ap.getName());
							((LiApplication)ap).setOverallOutgoingTimeData(srd.getOverallTimeSeriesData());
						}
					}
				}
				
				// Each service is processed first, then its page keys are merged into the index,
				// with the contains check keeping each service once per page key.
				for (Application ap: this.getAllApplications())
				{
					((LiApplication)ap).process(this);
					for (String pk: ((LiApplication)ap).getAllPageKeys())
					{
						if (this.pageKeyApps.containsKey(pk))
						{
							List<Application> l = this.pageKeyApps.get(pk);
							if (!l.contains(ap))
							{
								l.add(ap);
							}
						}
						else
						{
							List<Application> l = new ArrayList<Application>();
							l.add(ap);
							this.pageKeyApps.put(pk, l);
						}
					}
				}
				
				// Analysis runs after all applications have been processed.
				for (Application ap: this.getAllApplications())
				{
					LiApplication lap = (LiApplication) ap;
					// Running in a separate pass means every service the analyzer reaches through
					// the graph has already been processed.
					List<String> analysis = LiServiceAnalyzer.analyze(lap, this);
					lap.setIssues(analysis);
				}
				// Sums only services that receive the page key; for example averages of 120 and 30
				// give a page-key latency of 150.
				for (String key: this.pageKeyApps.keySet())
				{
					List<Application> l = this.pageKeyApps.get(key);
					double tm = 0.0d;
					double err = 0.0d;
					for (Application ap: l)
					{
						LiApplication lap = (LiApplication) ap;
						if (lap.hasIncomingPageKey(key))
						{
							tm += lap.getAverageLatencyForPageKey(key);
							err += lap.getTotalErrorsForPageKey(key);
						}
					}
					this.pageKeyLatency.put(key, tm);
					this.pageKeyErrors.put(key, err);
				}
				this.loadFinished = true;
			}		
		}
	}
	
	/**
	 * Groups timed records by receiving service, then by host and minute bucket. The flag is set
	 * before parsing, so a failed parse is not retried and the map stays null.
	 */
	public void loadIncomingServiceResponseData(String statsSource) throws Exception
	{
		if (this.incomingTimeDataLoaded)
		{
			return;
		}
		synchronized (this._synObj)
		{
			if (this.incomingTimeDataLoaded == false)
			{
				this.incomingTimeDataLoaded = true;
				Map<String, ServiceResponseTimeData> result = new HashMap<String, ServiceResponseTimeData>();
				CallInfosWithTime cit = CallGraphJsonParser.getCallInfosWithTime(statsSource);
				for (CallInfoWithTime cw: cit)
				{
					String app = cw.getToService();
					String host = cw.getToMachine();
					long minBuck = cw.getMinuteBucket();
					Metrics m = cw.processedMetrics();
					// ADD the timewindow
					m.setTimeWindowInSeconds(this.getTimeWindowInSeconds());
					if (result.containsKey(app))
					{
						ServiceResponseTimeData srd = result.get(app);
						srd.addData(host, minBuck, m);
					}
					else
					{
						ServiceResponseTimeData srd = new ServiceResponseTimeData();
						srd.addData(host, minBuck, m);
						result.put(app, srd);
					}
				}
				this.incomingTimeData = result;
			}
		}
	}
	/**
	 * Same as the incoming loader, but grouped by the calling service and host.
	 */
	public void loadOutgoingServiceResponseData(String statsSource) throws Exception
	{
		if (this.outgoingTimeDataLoaded)
		{
			return;
		}
		synchronized (this._synObj)
		{
			if (this.outgoingTimeDataLoaded == false)
			{
				this.outgoingTimeDataLoaded = true;

				Map<String, ServiceResponseTimeData> result = new HashMap<String, ServiceResponseTimeData>();
				CallInfosWithTime cit = CallGraphJsonParser.getCallInfosWithTime(statsSource);
				for (CallInfoWithTime cw: cit)
				{
					String app = cw.getFromService();
					String host = cw.getFromMachine();
					long minBuck = cw.getMinuteBucket();
					Metrics m = cw.processedMetrics();
					// ADD the timewindow
					m.setTimeWindowInSeconds(this.getTimeWindowInSeconds());
					if (result.containsKey(app))
					{
						ServiceResponseTimeData srd = result.get(app);
						srd.addData(host, minBuck, m);
					}
					else
					{
						ServiceResponseTimeData srd = new ServiceResponseTimeData();
						srd.addData(host, minBuck, m);
						result.put(app, srd);
					}
				}
				this.outgoingTimeData = result;
			}
		}
	}

	
	
	/**
	 * Builds a graph from fixed endpoints, loads it, builds the dashboard and prints the elapsed
	 * milliseconds; only the last value assigned to url is used.
	 */
	public static void main(String[] args)
	{
		long time1 = System.currentTimeMillis();
		
		String url = "http://perftest.example:1987/?startDate=2011-11-30:11:45:00&endDate=2011-11-30:11:59:00&env=STG&group-by=fromService,toService,pageKey,requestOperation,fromMachine,toMachine";
		url = "http://metrics-app.example:1987/?startDate=2011-12-14:10:00:00&endDate=2011-12-14:11:00:00&env=PROD&group-by=fromService,toService,pageKey,requestOperation";
		url = "http://metrics-app.example:1987/?env=PROD&group-by=fromService,toService,pageKey,requestOperation&startDate=2012-01-13:10:00:00&endDate=2012-01-13:11:00:00";
		String u1 = "http://metrics-app.example:1987/?env=PROD&group-by=toService,minuteBucket&startDate=2012-01-13:10:00:00&endDate=2012-01-13:11:00:00";
		String u2 = "http://metrics-app.example:1987/?env=PROD&group-by=fromService,minuteBucket&startDate=2012-01-13:10:00:00&endDate=2012-01-13:11:00:00";
		try
		{
			
			LiCallGraph lcg = new LiCallGraph();
			lcg.setSource(url);
			lcg.setServiceIncomingStatssource(u1);
			lcg.setServiceOutgoingStatssource(u2);
			lcg.load();
			
			lcg.getDashboardProfile();
			System.out.println();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		System.out.println("TOTAL TIME: " + (System.currentTimeMillis() - time1));
		

	}

	

}
