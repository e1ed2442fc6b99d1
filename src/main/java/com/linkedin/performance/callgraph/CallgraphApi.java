/*
 * Builds call-graph JSON for callers. getData fetches one call graph for a host, environment and
 * time window, then renders the profile chosen by type. getDiffData fetches a compared graph and a
 * baseline graph, diffs the applications they share, and renders a diff profile, optionally
 * filtered by a rule over a named table. Both paths go through getCallGraph, which turns an input
 * into three query URLs with startDate and endDate parameters, then builds and loads an
 * LiCallGraph. Loaded graphs and diffs are kept in two static maps. All time strings go through
 * one shared minute-precision SimpleDateFormat.
 */
package com.linkedin.performance.callgraph;

import com.linkedin.util.StringParseUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallgraphApi {
	
	/**
	 * Loaded graphs keyed by host:port_env_start_end with normalised times; a graph is stored here
	 * only when hasLoadingProblem is false.
	 */
	private static Map<String, LiCallGraph> cache = new HashMap<String, LiCallGraph>();
	/**
	 * Diff results keyed by CallgraphDiffInput.getCacheKey(), which is built from env and the four
	 * window times.
	 */
	private static Map<String, CallGraphDiff> diffCache = new HashMap<String, CallGraphDiff>();
	/**
	 * Formatted times get ":00" appended, e.g. 2012-01-31:10:00 becomes 2012-01-31:10:00:00;
	 * parsing such a string with this pattern reads the leading fields and ignores the trailing
	 * seconds.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH:mm");
	
	/**
	 * A true result marks a time value as epoch milliseconds rather than a formatted date; null
	 * and any parse failure give false, and surrounding spaces are trimmed first.
	 */
	public static boolean isNumber(String txt)
	{
		if(txt == null)
		{
			return false;
		}
		
		try
		{
			Long.parseLong(txt.trim());
			
			return true;
			
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	public static String getDiffData(CallgraphDiffInput ci)
	{
		try
		{
			// Only the compared window is required here, because the input derives a missing
			// baseline window from it.
			if(ci == null || StringParseUtility.isEmptyOrNull(ci.getHost())
					|| !ci.hasValidTimeStamp())
			{
				return "{ \"status\" : \"error\" }";
			}
			
			CallGraphDiff dcg = null;
			
			// Computing the key parses all four times, so an unparseable time throws and the catch
			// below returns null.
			String cacheKey = ci.getCacheKey();
			String rule = ci.getRule();
			String tName = ci.getTableName();
			List<String> keyColumns = ci.getKeyColumns();
			
			if(diffCache.containsKey(cacheKey))
			{
				System.out.println("Found callgraph diff in cache: " + cacheKey);
				dcg = diffCache.get(cacheKey);
			}
			else
			{
				// The baseline is fetched only after the compared graph is obtained, and a diff is
				// cached only when both graphs exist.
				LiCallGraph curr = getCallGraph(ci.getComparedInput());
				if(curr != null)
				{
					LiCallGraph base = getCallGraph(ci.getBaselineInput());
					
					if(base != null)
					{
						dcg = diffCallGraphs(curr, base);
						if(dcg != null)
						{
							//cache it
							diffCache.put(cacheKey, dcg);
						}
					}
				}
			}
			
			// A graph that could not be obtained gives null, not the error JSON.
			if(dcg == null)
			{
				return null;
			}
			
			//process the diff profile
			String svc = ci.getService();
			String pk = ci.getPagekey();
			
			DiffProfile df = null;
			
			// With neither service nor page key the dashboard diff is used, and a non-empty
			// service picks that service's diff. A page key alone, or an empty non-null service
			// with no page key, leaves df null and gives the error JSON.
			if(svc == null && pk == null)
			{
				df= dcg.getDashboardProfile();
			}
			else if(!StringParseUtility.isEmptyOrNull(svc))
			{
				df = dcg.getServiceDiffProfile(svc);
			}
			else if(!StringParseUtility.isEmptyOrNull(pk))
			{
				//Nothing to do with page key
			}
			
			if(df == null)
			{
				return "{ \"status\" : \"error\" }";
			}
			
			String res = JsonUtil.convertToJson(df);
			// Without both a rule and a table name the whole profile JSON is returned. Otherwise
			// that JSON goes to TableUtility with the table name, keyColumns and rule, and the
			// match result is serialized.
			if(StringParseUtility.isEmptyOrNull(rule) || StringParseUtility.isEmptyOrNull(tName))
			{
				return res;
			}
			else
			{
				RuleMatchData tRes = TableUtility.getDataMatchingRule(res, tName, keyColumns, rule);
				return JsonUtil.convertToJson(tRes);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns null for missing input or host. The graph it returns may still carry a loading
	 * problem, because that flag only decides whether it is cached.
	 */
	private static LiCallGraph getCallGraph(CallGraphInput ci) throws Exception
	{
		if(ci == null || StringParseUtility.isEmptyOrNull(ci.getHost()))
		{
			return null;
		}
		
		// Three queries share this base. The main one groups by caller, callee, page key and
		// operation; the other two group incoming and outgoing stats per service and minute.
		// Outside PROD (case-insensitive), each also groups by machine.
		String url = "http://" + ci.getHost().trim() + ":" + ci.getPort() + "/?";
		String incomingStatsUrl = url + "env=" + ci.getEnv() + "&group-by=toService,minuteBucket" + (("PROD".equalsIgnoreCase(ci.getEnv()))?"":",toMachine");
		String outgoingStatsUrl = url + "env=" + ci.getEnv() + "&group-by=fromService,minuteBucket" + (("PROD".equalsIgnoreCase(ci.getEnv()))?"":",fromMachine");
		
		url = url + "env=" + ci.getEnv() + "&group-by=fromService,toService,pageKey,requestOperation" + (("PROD".equalsIgnoreCase(ci.getEnv()))?"":",fromMachine,toMachine");
		
		String startTime = ci.getStartTime();
		String endTime = ci.getEndTime();
		
		boolean useDefaultTimeWindow = false;
		
		//Use default time window
		if(StringParseUtility.isEmptyOrNull(startTime) || StringParseUtility.isEmptyOrNull(endTime))
		{
			useDefaultTimeWindow = true;
		}
		
		//Validate the time stamps
		if(!useDefaultTimeWindow)
		{
			// Each bound is normalised to yyyy-MM-dd:HH:mm:00. Epoch millis are formatted
			// directly, and a string such as 2012-01-31:10:05:37 is parsed and reformatted as
			// 2012-01-31:10:05:00, dropping its seconds.
			if(isNumber(startTime))
			{
				Date dt = new Date(Long.parseLong(startTime.trim()));
				startTime = format.format(dt) + ":00";
			}
			else
			{
				try
				{
					Date dt = format.parse(startTime);
					startTime = format.format(dt) + ":00";
				}
				catch(Exception e)
				{
					// A parse failure on either bound switches both bounds to the default window.
					e.printStackTrace();
					useDefaultTimeWindow = true;
				}
			}
			if(isNumber(endTime))
			{
				Date dt = new Date(Long.parseLong(endTime.trim()));
				endTime = format.format(dt) + ":00";
			}
			else
			{
				try
				{
					Date dt = format.parse(endTime);
					endTime = format.format(dt) + ":00";
				}
				catch(Exception e)
				{
					e.printStackTrace();
					useDefaultTimeWindow = true;
				}
			}
		}
		
		if(useDefaultTimeWindow)
		{
			// getLastNMinuteWindow returns {end, start}, hence index 1 for the start and index 0
			// for the end.
			String[] tmp = getLastNMinuteWindow(30);
			startTime = tmp[1] +":00";
			endTime = tmp[0] + ":00";
		}
		
		url = url + "&startDate=" + startTime + "&endDate=" + endTime;
		incomingStatsUrl = incomingStatsUrl + "&startDate=" + startTime + "&endDate=" + endTime;
		outgoingStatsUrl = outgoingStatsUrl + "&startDate=" + startTime + "&endDate=" + endTime;
		
		// The key uses the normalised times, so epoch and formatted forms of the same minute share
		// one cache entry.
		String cacheKey = ci.getHost().trim() + ":" + ci.getPort() + "_" + ci.getEnv() + "_" + startTime + "_" + endTime;
		
		// seconds is the window length, e.g. 10:00 to 10:30 gives 1800000 ms / 1000 = 1800.
		Date beg = format.parse(startTime);
		Date end = format.parse(endTime);
		int seconds = (int)(end.getTime() - beg.getTime())/1000;
		
		LiCallGraph lcg = null;
		
		if(cache.containsKey(cacheKey))
		{
			System.out.println("Found callgraph in cache: " + cacheKey);
			lcg = cache.get(cacheKey);
		}
		else
		{
			System.out.println("URL: " + url);
			System.out.println("incomingStatsUrl: " + incomingStatsUrl);
			System.out.println("outgoingStatsUrl: " + outgoingStatsUrl);
			
			try
			{
				lcg = new LiCallGraph();
				
				lcg.setTimeWindowInSeconds(seconds);
				lcg.setStartTime(beg.getTime());
				lcg.setEndTime(end.getTime());
				lcg.setSource(url);
				lcg.setServiceIncomingStatssource(incomingStatsUrl);
				lcg.setServiceOutgoingStatssource(outgoingStatsUrl);
				
				lcg.load();
				
				// A graph with a loading problem is returned but not cached, so the next request
				// with the same key loads again.
				if(lcg == null || lcg.hasLoadingProblem())
				{
					//don't cache it
				}
				else
				{
					cache.put(cacheKey, lcg);
				}
			}
			catch(Exception e)
			{
				// An exception from load leaves lcg as the partly built graph, which is returned
				// uncached.
				e.printStackTrace();
			}
		}
		
		return lcg;
	}
	
	/**
	 * Returns error JSON for missing input or host, an unknown type or a null profile. Returns
	 * null when no graph is obtained or an exception is caught.
	 */
	public static String getData(CallGraphInput ci)
	{
		try
		{
			if(ci == null || StringParseUtility.isEmptyOrNull(ci.getHost()))
			{
				return "{ \"status\" : \"error\" }";
			}
			
			LiCallGraph lcg = getCallGraph(ci);
			
			if(lcg == null)
			{
				return null;
			}
			
			// load() runs again here on the graph, whether it came from the cache or was just
			// loaded.
			lcg.load();
			
			//pick the profile for the requested type
			Profile p = null;
			// The type is matched case-insensitively; any other type leaves p null and yields the
			// error JSON.
			if("dashboard".equalsIgnoreCase(ci.getType()))
			{
				p = lcg.getDashboardProfile();
			}
			else if("service".equalsIgnoreCase(ci.getType()))
			{
				String svc = null;
				
				svc = ci.getService();
				
				boolean showDash = false;
				// A missing or unknown service falls back to the service dashboard; the name is
				// trimmed for both the lookup and the profile.
				if(!StringParseUtility.isEmptyOrNull(svc))
				{
					if(!lcg.hasApplication(new LiApplication(svc.trim())))
					{
						//show dashboard
						showDash = true;
					}
				}
				else
				{
					showDash = true;
				}
				
				if(showDash)
				{
					p = lcg.getServiceDashboardProfile();
				}
				else
				{
					p = lcg.getApplicationProfile(new LiApplication(svc.trim()));
				}
			}
			else if("pagekey".equalsIgnoreCase(ci.getType()))
			{
				String pk = null;
				
				pk = ci.getPagekey();
				
				boolean showDash = false;
				// A page key follows the same rule: missing or unknown shows the page-key
				// dashboard, and the trimmed key is used for the profile.
				if(!StringParseUtility.isEmptyOrNull(pk))
				{
					if(!lcg.hasPageKey(pk.trim()))
					{
						//show dashboard
						showDash = true;
					}
				}
				else
				{
					showDash = true;
				}
				
				if(showDash)
				{
					p = lcg.getPageKeyDashboardProfile();
				}
				else
				{
					p = lcg.getPagekeyProfile(pk.trim());
				}
			}
			else if("owner".equalsIgnoreCase(ci.getType()))
			{
				String o = ci.getOwner();
				String d = ci.getDepartment();
				
				boolean showDash = false;
				boolean isDept = false;
				
				// Owner takes precedence, and department is consulted only when owner is empty. An
				// unknown owner or department, or neither one, shows the owner dashboard. Neither
				// value is trimmed.
				if(!StringParseUtility.isEmptyOrNull(o))
				{
					if(!lcg.hasOwner(o))
					{
						//show dashboard
						showDash = true;
					}
				}
				else if(!StringParseUtility.isEmptyOrNull(d))
				{
					if(!lcg.hasDepartment(d))
					{
						//show dashboard
						showDash = true;
					}
					else
					{
						isDept = true;
					}
				}
				else
				{
					showDash = true;
				}
				
				if(showDash)
				{
					p = lcg.getOwnerDashboardProfile();
				}
				else if(isDept)
				{
					p = lcg.getDepartmentProfile(d);
				}
				else
				{
					p = lcg.getOwnerProfile(o);
				}
			}
			
			if(p == null)
			{
				return "{ \"status\" : \"error\" }";
			}
			
			// The profile is stamped with the graph's window in epoch milliseconds before
			// serialization.
			p.setStartTime(lcg.getStartTime());
			p.setEndTime(lcg.getEndTime());
			
			return JsonUtil.convertToJson(p);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * The diff covers applications present in both graphs, as judged by the contains check on the
	 * baseline collection. Each name is kept once, in the current graph's iteration order.
	 */
	private static CallGraphDiff diffCallGraphs(LiCallGraph current, LiCallGraph baseline) throws Exception
	{
		Collection<Application> currApps = current.getAllApplications();
		Collection<Application> baseApps = baseline.getAllApplications();
		
		List<String> commonApps = new ArrayList<String>();
		for(Application a  : currApps)
		{
			if(baseApps.contains(a) && !commonApps.contains(a.getName()))
			{
				commonApps.add(a.getName());
			}
		}
		
		CallGraphDiff result = new CallGraphDiff();
		
		result.setCommonServices(commonApps);
		
		Map<String, LiServiceDiffProfile> tmpMap = new HashMap<String, LiServiceDiffProfile>();
		
		List<String> sumHdrs = null;
		List<List<String>> sumData = new ArrayList<List<String>>();
		
		// Both profiles are cast to LiAppProfile and the current one is diffed against the
		// baseline; a null diff is left out of both the map and the summary.
		for(String str : commonApps)
		{
			LiAppProfile cProfile = (LiAppProfile)current.getApplicationProfile(new LiApplication(str.trim()));
			LiAppProfile bProfile = (LiAppProfile)baseline.getApplicationProfile(new LiApplication(str.trim()));
			LiServiceDiffProfile ldp = cProfile.diff(bProfile);
			if(ldp != null)
			{
				if(sumHdrs == null)
				{
					// Headers are taken from the first non-null diff only.
					sumHdrs = ldp.findSummaryHeaders();
				}
				
				if(ldp.getServiceSummary() == null)
				{
					//zero comm services, no summary
				}
				else
				{
					// A row is the service name followed by its summary data. A diff with no
					// service summary or no summary data adds no row but still enters the map.
					List<String> tData = new ArrayList<String>();
					tData.add(str);
					List<String> tmpSumData = ldp.findSummaryData();
					
					if(tmpSumData != null)
					{
						tData.addAll(tmpSumData);
						sumData.add(tData);
					}
				}
				
				tmpMap.put(str, ldp);
			}
		}
		
		// The table is a header row starting with "Service", then the data rows. It is set only
		// when at least one diff was non-null, so with no common services the summary stays unset.
		if(sumHdrs != null)
		{
			List<List<String>> tSum = new ArrayList<List<String>>();
			
			List<String> hdrs = new ArrayList<String>();
			hdrs.add("Service");
			hdrs.addAll(sumHdrs);
			tSum.add(hdrs);
			tSum.addAll(sumData);
			
			result.setCommonServicesSummary(tSum);
		}
		
		result.setServiceDiffProfiles(tmpMap);
		
		return result;
	}
	
	/**
	 * Returns {end, start} as minute strings. The end is the current time rounded down to a
	 * multiple of five minutes, and the start is window minutes earlier. At 10:37 with window 30,
	 * the end is ...:10:35 and the start is ...:10:05.
	 */
	public static String[] getLastNMinuteWindow(int window) throws Exception
	{
		Date dt = new Date();
		String s = format.format(dt);
		
		int mins = Integer.parseInt(s.substring(s.lastIndexOf(":") + 1));
		
		// Integer division floors, e.g. 37 -> 7 -> 35, and 4 -> 0.
		int allowedMins = 5*(mins/5);
		
		// Minutes below 10 are zero-padded, so 5 becomes "05" and 0 becomes "00", keeping the
		// string parseable by format.
		String ed = s.substring(0, s.lastIndexOf(":")) + ":" + ((allowedMins < 10) ? ("0" + allowedMins) : allowedMins);
		
		Date dt1 = format.parse(ed);
		
		long btime = dt1.getTime() - (window*60*1000);
		
		Date dt2 = new Date(btime);
		
		String ed1 = format.format(dt2);
		
		String[] result = {ed, ed1};
		
		return result;
	}
	
	/**
	 * Sends one diff request with fixed inputs and prints the JSON; no baseline is set, so it
	 * defaults to one week earlier.
	 */
	public static void main(String[] args)
	{
		try
		{
			CallgraphDiffInput ci = new CallgraphDiffInput();
			
			ci.setStartTime("2012-01-31:10:00:00");
			ci.setEndTime("2012-01-31:10:30:00");
			ci.setEnv("EI");
			
			ci.setHost("callgraph-host.example");
			
			ci.setPort(1987);
			
			ci.setRule("('Incoming/Outgoing Call Ratio-PERCENTAGEDIFF' > 100.0)");
			ci.setTableName("pageKeyStats-data");
			
			ci.setService("profile-svcs");
			
			String txt = getDiffData(ci);
			
			System.out.println("txt: " + txt);
			
			System.out.println(System.currentTimeMillis());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
