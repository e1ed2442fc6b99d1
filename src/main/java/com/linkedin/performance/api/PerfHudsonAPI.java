package com.linkedin.performance.api;

import com.linkedin.util.StringParseUtility;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 *	API to execute common operations on Hudson performance tests
 */
public class PerfHudsonAPI {
	private final static String PROP_BEGIN  = "perfapi.";
	
	
	/**
	 * Reads the comma-separated instance list from the "perfapi.hudson.instances" property.
	 * Entries are trimmed and duplicates dropped, so " a, a ,b" gives [a, b]. An unset or empty
	 * property gives an empty list, not null.
	 */
	public static List<String> getAllInstances(){
		List<String> result = new ArrayList<String>();
		String values = PerfAPIProperties.getPropertyValue(PROP_BEGIN + "hudson.instances");
		if (!StringParseUtility.isEmptyOrNull(values)){
			String[] instances = values.split(",");
			for (String inst: instances){
				if (!result.contains(inst.trim()))
					result.add(inst.trim());
			}
		}
		return result;
	}
	
	/**
	 * @param instance
	 * @return list of view names on Hudson page
	 */
	public static List<String> getAllViews(String instance) {
		JsonViewParser viewParser = new JsonViewParser();
		ArrayList<com.linkedin.performance.api.View> viewList = null;
		ArrayList<String> result = null;
		URL viewURL = null;
		try {
			// The default tree query asks for view names only. A non-empty "views.queryurl"
			// property replaces it, and that replacement is trimmed.
			String query = "tree=views[name]";
			String tmpQuery = PerfAPIProperties.getPropertyValue(PROP_BEGIN + "views.queryurl");
			if (!StringParseUtility.isEmptyOrNull(tmpQuery))
				query = tmpQuery.trim();
			viewURL = HudsonURLGenerator.generateURL(instance, null, null, null,
					query);
			viewList = viewParser.process(viewURL);
			result = new ArrayList<String>();
			for (com.linkedin.performance.api.View v : viewList) {
				result.add(v.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * @param instance
	 * @param view
	 * @return whether view name is present in Hudson page
	 */
	public static boolean hasView(String instance, String view){
		// Throws NullPointerException when getAllViews fails and returns null.
		List<String> viewList = getAllViews(instance);
		return viewList.contains(view);
	}

	/**
	 * @param instance
	 * @return list of job names for instance
	 */
	public static List<String> getAllJobs(String instance){
		return getAllJobs(instance, "All");
	}
	
	/**
	 * @param instance
	 * @return list of job names for instance and view
	 */
	public static List<String> getAllJobs(String instance, String view) {
		JsonJobParser jobParser = new JsonJobParser();
		ArrayList<com.linkedin.performance.api.Job> jobList = null;
		ArrayList<String> result = null;
		URL jobURL = null;
		try {
			String query = "tree=jobs[displayName]";
			String tmpQuery = PerfAPIProperties.getPropertyValue(PROP_BEGIN + "jobs.queryurl");
			if (!StringParseUtility.isEmptyOrNull(tmpQuery))
				query = tmpQuery.trim();
			jobURL = HudsonURLGenerator.generateURL(instance, view, null, null, query);
			jobList = jobParser.process(jobURL);
			result = new ArrayList<String>();
			for (com.linkedin.performance.api.Job j : jobList) {
				result.add(j.getDisplayName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @param instance
	 * @param job
	 * @return list of build numbers for instance, view and job
	 */
	public static List<String> getAllBuildsUnfiltered(String instance, String view, String job){
		JsonBuildParser buildParser = new JsonBuildParser();
		ArrayList<com.linkedin.performance.api.Build> buildList = null;
		ArrayList<String> result = null;
		URL buildURL = null;
		try {
			String query = "tree=builds[number,result]";
			String tmpQuery = PerfAPIProperties.getPropertyValue(PROP_BEGIN + "builds.queryurl");
			if (!StringParseUtility.isEmptyOrNull(tmpQuery))
				query = tmpQuery.trim();
			buildURL = HudsonURLGenerator.generateURL(instance, view, job, null,
					query);
			buildList = buildParser.process(buildURL);
			result = new ArrayList<String>();
			for (com.linkedin.performance.api.Build b : buildList) {
				if (b.getResult()!=null)
					result.add(b.getNumber());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * @param instance
	 * @param job
	 * @return list of first 'numBuilds' build numbers for instance, view and job
	 */
	public static List<String> getTopNBuildsUnfiltered(String instance, String view, String job, int numBuilds){
		int count = numBuilds;
		List<String> buildList = null;
		ArrayList<String> result = new ArrayList<String>();
		// A count of zero or less returns null without contacting Hudson.
		if (numBuilds <= 0)
			return null;
		buildList = getAllBuildsUnfiltered(instance, view, job);
		for (String b: buildList){
			if (count <= 0) break;
			result.add(b);
			count--;
		}
		// An empty selection is reported as null rather than an empty list. Callers cannot tell
		// "no builds" from "bad count".
		if (result.size() == 0)
			return null;
		else
			return result;
	}
	
	/**
	 * @param instance
	 * @param job
	 * @return list of first 'count' build numbers for instance, job
	 */
	public static List<String> getTopNBuildsUnfiltered(String instance, String job, int count){
		return getTopNBuildsUnfiltered(instance, "All", job, count);
	}

	/**
	 * @param instance
	 * @param job
	 * @return list of build numbers for instance and job in the 'All' view
	 */
	public static List<String> getAllBuilds(String instance, String job){
		return getAllBuilds(instance, "All", job);
	}
	
	/**
	 * @param instance
	 * @param job
	 * @return list of build numbers for instance, view and job
	 */
	public static List<String> getAllBuilds(String instance, String view, String job){
		JsonBuildParser buildParser = new JsonBuildParser();
		ArrayList<com.linkedin.performance.api.Build> buildList = null;
		ArrayList<String> result = null;
		URL buildURL = null;
		try {
			String query = "tree=builds[number,result]";
			String tmpQuery = PerfAPIProperties.getPropertyValue(PROP_BEGIN + "builds.queryurl");
			if (!StringParseUtility.isEmptyOrNull(tmpQuery))
				query = tmpQuery.trim();
			buildURL = HudsonURLGenerator.generateURL(instance, view, job, null,
					query);
			buildList = buildParser.process(buildURL);
			result = new ArrayList<String>();
			for (com.linkedin.performance.api.Build b : buildList) {
				if (b.getResult()!=null && b.getResult().equals("SUCCESS"))
					result.add(b.getNumber());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * @param instance
	 * @param job
	 * @param numComparison
	 * @return list of build numbers for instance, job that excludes top 'numComparisons' permanent builds
	 */
	public static Map<String, List<String>> getAllBuildsWithComparison(String instance, String job, int numComparison){
		// Removal changes the list returned by getAllBuilds, which is freshly built for each call.
		// getTopNPermanentBuilds returns null when there are no permanent builds or numComparison
		// is zero or less, and the loop below is then skipped.
		List<String> permanentBuilds = getTopNPermanentBuilds(instance, job, numComparison);
		List<String> allBuilds =  getAllBuilds(instance, job);
		if (permanentBuilds != null)
		for (String build: permanentBuilds){
			allBuilds.remove(build);
		}
		Map<String, List<String>> result = new HashMap<String, List<String>>();
		// Callers read the two lists back by these exact keys: "targetBuilds" and
		// "permanentBuilds".
		result.put("targetBuilds", allBuilds);
		result.put("permanentBuilds", permanentBuilds);
		return result;
	}
	
	/**
	 * @param instance
	 * @param job
	 * @return list of permanent build numbers for instance, job
	 */
	public static List<String> getAllPermanentBuilds(String instance, String job) {
		return getAllPermanentBuilds(instance, "All", job);
	}

	/**
	 * @param instance
	 * @param view
	 * @param job
	 * @return list of permanent build numbers for instance, view and job
	 */
	public static List<String> getAllPermanentBuilds(String instance, String view, String job) {
		JsonKeepLogParser keepLogParser = new JsonKeepLogParser();
		ArrayList<com.linkedin.performance.api.KeepLog> keepLogList = null;
		ArrayList<String> result = null;
		URL keepLogURL = null;
		try {
			String query = "tree=builds[number,keepLog]";
			String tmpQuery = PerfAPIProperties.getPropertyValue(PROP_BEGIN + "keeplogs.queryurl");
			if (!StringParseUtility.isEmptyOrNull(tmpQuery))
				query = tmpQuery.trim();
			keepLogURL = HudsonURLGenerator.generateURL(instance, view, job, null,
					query);
			keepLogList = keepLogParser.process(keepLogURL);
			result = new ArrayList<String>();
			for (com.linkedin.performance.api.KeepLog k : keepLogList) {
				if (k.getKeepLog()) {
					result.add(k.getNumber());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    // If the request failed, result is still null and this check throws NullPointerException.
	    // An empty match returns null.
	    if (result.size() == 0)
			return null;
		else
			return result;
	}

	/**
	 * @param instance
	 * @param job
	 * @param numBuilds
	 * @return list of first 'numBuilds' build numbers for instance, job in the 'All' view
	 */
	public static List<String> getTopNBuilds(String instance, String job, int numBuilds){
		return getTopNBuilds(instance, "All", job, numBuilds);
	}

	/**
	 * @param instance
	 * @param view
	 * @param job
	 * @param numBuilds
	 * @return list of first 'numBuilds' build numbers for instance, view and job
	 */
	public static List<String> getTopNBuilds(String instance, String view, String job, int numBuilds){
		// Takes builds in the order the parser returns them. For example, if the successful builds
		// are [12, 11, 9] and numBuilds is 2, the result is [12, 11].
		int count = numBuilds;
		List<String> buildList = null;
		ArrayList<String> result = new ArrayList<String>();
		if (numBuilds <= 0)
			return null;
		buildList = getAllBuilds(instance, view, job);
		for (String b: buildList){
			if (count <= 0) break;
			result.add(b);
			count--;
		}
		if (result.size() == 0)
			return null;
		else
			return result;
	}
	
	/**
	 * @param instance
	 * @param job
	 * @param numBuilds
	 * @return list of first 'numBuilds' build numbers for instance, job that excludes top 'numComparisons' permanent builds
	 */
	public static Map<String, List<String>> getTopNBuildsWithComparison(String instance, String job, int numBuilds, int numComparison){
		// The count applies only to non-permanent builds. For example, with all = [12, 11, 10, 9],
		// permanent = [11] and numBuilds 2, the targets are [12, 10].
		List<String> permanentBuilds = getTopNPermanentBuilds(instance, job, numComparison);
		List<String> allBuilds = getAllBuilds(instance, job);
		List<String> targetBuilds = new ArrayList<String>();
		
		int count = numBuilds;
		for (String build: allBuilds){
			if (count <=0) break;
			if (permanentBuilds == null || !permanentBuilds.contains(build)){
				targetBuilds.add(build);
				count--;
			}
		}
		Map<String, List<String>> result = new HashMap<>();
		result.put("targetBuilds", targetBuilds);
		result.put("permanentBuilds", permanentBuilds);
		return result;
	}
	
	/**
	 * @param instance
	 * @param job
	 * @param numBuilds
	 * @return list of top 'numBuilds' permanent builds for instance, job
	 */
	public static List<String> getTopNPermanentBuilds(
			String instance, String job, int numBuilds) {
		return getTopNPermanentBuilds(instance, "All", job, numBuilds);
	}

	/** 
	 * @param instance
	 * @param view
	 * @param job
	 * @param count
	 * @return list of top 'count' permanent builds for instance, view and job
	 */
	public static List<String> getTopNPermanentBuilds(String instance,
			String view, String job, int count) {
		int counter = count;
		JsonKeepLogParser keepLogParser = new JsonKeepLogParser();
		ArrayList<com.linkedin.performance.api.KeepLog> keepLogList = null;
		ArrayList<String> result = null;
		URL keepLogURL = null;
	    // The count is checked before any request, so zero or less returns null without contacting
	    // Hudson.
	    if(count <= 0)
	        return null;
		try {
			String query = "tree=builds[number,keepLog]";
			String tmpQuery = PerfAPIProperties.getPropertyValue(PROP_BEGIN + "keeplogs.queryurl");
			if (!StringParseUtility.isEmptyOrNull(tmpQuery))
				query = tmpQuery.trim();
			keepLogURL = HudsonURLGenerator.generateURL(instance, view, job, null,
					query);
			keepLogList = keepLogParser.process(keepLogURL);
			result = new ArrayList<String>();
			// Stops as soon as `count` kept builds are collected. Builds not marked keepLog do not
			// use up the count.
			for (com.linkedin.performance.api.KeepLog k : keepLogList) {
				if(counter<=0)
				    break;
				if (k.getKeepLog()) {
					result.add(k.getNumber());
					counter--;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    if (result.size() == 0)
			return null;
		else
			return result;
	}

	/**
	 * @param instance
	 * @param job
	 * @param build
	 * @return list of names of all csv artifacts for instance, job and build in the 'All' view
	 */
	public static List<String> getAllArtifacts(String instance, String job, String build) {
		JsonArtifactParser artifactParser = new JsonArtifactParser();
		ArrayList<com.linkedin.performance.api.Artifact> artifactList = null;
		ArrayList<String> result = null;
		URL artifactURL = null;
		try {
			String query = "tree=artifacts[relativePath]";
			String tmpQuery = PerfAPIProperties.getPropertyValue(PROP_BEGIN + "artifacts.queryurl");
			if (!StringParseUtility.isEmptyOrNull(tmpQuery))
				query = tmpQuery.trim();
			// The view is always "All" here. Only paths ending in "csv" are kept, and the check is
			// case-sensitive.
			artifactURL = HudsonURLGenerator.generateURL(instance, "All", job, build,
					query);
			artifactList = artifactParser.process(artifactURL);
			result = new ArrayList<String>();
			for (com.linkedin.performance.api.Artifact a : artifactList) {
				if (a.getRelativePath().endsWith("csv")) {
					result.add(a.getRelativePath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Tab names come from configuration only; no request is made. The key order follows the
	 * HashMap.
	 */
	public static Set<String> getAllTabs(String instance, String job){
		Map<String, String> tabMap = PerfHudsonAPI.getAllSummaryFileNames(instance, job);
		return tabMap.keySet();
	}
	
	public static Set<String> getTabsWithData(String instance, String job, String build){
		Map<String, String> tabMap = new HashMap<String, String>();
		String str = null;
		// Dots in the instance name become underscores so it can be used as one segment of a
		// property key.
		String tInst = instance.replaceAll("\\.", "_").trim();
		// Lookup order is the instance-specific key, then the job key, then the default tabs. If
		// none of these exists, str stays null and split throws.
		if (PerfAPIProperties.hasKey(PROP_BEGIN + "hudson.tabs." + tInst + "." + job.trim())){
			str = PerfAPIProperties.getPropertyValue(PROP_BEGIN + "hudson.tabs." + tInst + "." + job.trim());
		}else if (PerfAPIProperties.hasKey(PROP_BEGIN + "hudson.tabs." + job.trim())){
			str = PerfAPIProperties.getPropertyValue(PROP_BEGIN + "hudson.tabs." + job.trim());
		}else if (PerfAPIProperties.hasKey(PROP_BEGIN + "hudson.defaulttabs")){
			str = PerfAPIProperties.getPropertyValue(PROP_BEGIN + "hudson.defaulttabs");
		}
		String[] strs = str.split(",");
		for (String s: strs){
			// Each entry has the form "[tab::file]". Brackets are stripped, and entries without
			// "::" are ignored. A tab is kept only when its summary file under the build's data
			// URL has a positive size, which costs one HTTP request per tab.
			s = s.replaceAll("(\\[|\\])", "").trim();
			String[] keyvals = s.split("::");
			if (keyvals.length >= 2 ){
				String url = PerfAPIProperties.getRootDataUrl(instance, job, build) + keyvals[1].trim();
				if (checkIfDataAvailable(url))
					tabMap.put(keyvals[0].trim(), keyvals[1].trim());
			}
		}
		return tabMap.keySet();
	}
	
	
	/**
	 * Parses the same configuration into a map from tab name to summary file name. If a tab is
	 * repeated, the later entry wins.
	 */
	public static Map<String,String> getAllSummaryFileNames(String instance, String job){
		Map<String, String> tabMap = new HashMap<String, String>();
		String str = null;
		String tInst = instance.replaceAll("\\.", "_").trim();
		if (PerfAPIProperties.hasKey(PROP_BEGIN + "hudson.tabs." + tInst + "." + job.trim())){
			str = PerfAPIProperties.getPropertyValue(PROP_BEGIN + "hudson.tabs." + tInst + "." + job.trim());
		}else if (PerfAPIProperties.hasKey(PROP_BEGIN + "hudson.tabs." + job.trim())){
			str = PerfAPIProperties.getPropertyValue(PROP_BEGIN + "hudson.tabs." + job.trim());
		}else if (PerfAPIProperties.hasKey(PROP_BEGIN + "hudson.defaulttabs")){
			str = PerfAPIProperties.getPropertyValue(PROP_BEGIN + "hudson.defaulttabs");
		}
		String[] strs = str.split(",");
		for (String s: strs){
			s = s.replaceAll("(\\[|\\])", "").trim();
			String[] keyvals = s.split("::");
			if (keyvals.length >= 2 ){
				tabMap.put(keyvals[0].trim(), keyvals[1].trim());
			}
		}
		return tabMap;
	}
	
	/**
	 * @param tabName
	 * @param instance
	 * @param job
	 * @return name of the summary file configured for the tab of instance and job
	 */
	public static String getSummaryFileName(String tabName, String instance, String job){
		Map<String, String> tabMap = PerfHudsonAPI.getAllSummaryFileNames(instance, job);
		return tabMap.get(tabName);
	}
	
	/**
	 * @param url
	 * @return whether data exist in the url
	 */
	public static boolean checkIfDataAvailable(String url) {
		// A size of zero, an unknown size (-1) or any failure counts as no data.
		try {
			long sz = getFileSize(url);
			if (sz <= 0)
				return false;
			else
				return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static long getFileSize(String url) {
		long result = -1;
		String tmpUrl = url;
		HttpURLConnection uc = null;
		tmpUrl = tmpUrl.replaceAll("https:", "http:").trim();
		if (!tmpUrl.toLowerCase().startsWith("http://")) {
			tmpUrl = "http://" + tmpUrl;
		}
		tmpUrl = tmpUrl.replaceAll(" ", "%20");
		try {
			URL ur = new URL(tmpUrl);
			uc = (HttpURLConnection) ur.openConnection();
			if (uc.getResponseCode() == HttpURLConnection.HTTP_OK) {
				long sz = uc.getContentLength();
				// A negative value means the Content-Length was not parsed by getContentLength, so
				// the raw header is parsed here instead.
				if (sz < 0) {
					Map<String, List<String>> hdrs = uc.getHeaderFields();
					if (hdrs.containsKey("Content-Length")) {
						List<String> list = hdrs.get("Content-Length");
						if (list.size() > 0) {
							String str = list.get(0).trim();
							String tmpStr = "";

							// Leading non-digit characters are replaced by their numeric value,
							// and the rest of the header is copied from the first digit onward. A
							// parse failure is caught below and the method returns -1.
							for (int i = 0; i < str.length(); i++) {
								if (!Character.isDigit(str.charAt(i))) {
									tmpStr += Character.getNumericValue(str.charAt(i));
								} else {
									tmpStr += str.substring(i);
									break;
								}
							}
							sz = Long.parseLong(tmpStr);
						}
					}	
				}
				result = sz;
			} else {
				return result;
			}
		} catch (Exception e) {
			System.out.println("Exception processing URL: " + url);
			e.printStackTrace();
		} finally {
			// uc is null if the URL could not be opened, so any exception from disconnect is
			// ignored.
			try {
				uc.disconnect();
			} catch (Exception e1) {
			}
		}
		return result;
	}
	
	/**
	 * Returns a series of target builds and permanent builds used in comparison page
	 * @param buildList 		list of target build numbers
	 * @param instance
	 * @param job
	 * @param numComparison 	number of permanent builds to compare against
	 * @return A map containing target builds and permanent builds
	 */
	public static Map<String, List<String>> formatBuildsWithComparisons(
			List<String> buildList, String instance, String job,
			int numComparison) {
		
		Map<String, List<String>> buildMap = new HashMap<String, List<String>>();
		// buildList is stored as given. The permanent list is null when numComparison is zero or
		// less, or when no permanent builds exist.
		List<String> permanentList = getTopNPermanentBuilds(instance, job, numComparison);
		buildMap.put("targetBuilds", buildList);
		buildMap.put("permanentBuilds", permanentList);
		
		return buildMap;
	}
}
