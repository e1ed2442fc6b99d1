/*
 * Builds a JSON API URL for the build server by string concatenation. The host comes first, then
 * view/<view>/, job/<job>/ and a bare build segment, each added only when non-empty, and finally
 * api/json? plus the query. main prints sample URLs for each level.
 */
package com.linkedin.performance.api;

import com.linkedin.util.StringParseUtility;

import java.net.URL;

public class HudsonURLGenerator {

	public static URL generateURL(String instance, String view, String job, String build, String query) {
		String urlStr = "http://";
		URL resultURL = null;
		// A null or empty instance returns null before any URL is built.
		if (StringParseUtility.isEmptyOrNull(instance))
			return null;
		urlStr += instance + "/";
		if (!StringParseUtility.isEmptyOrNull(view)) {
			urlStr += "view/" + view + "/";
		}
		if (!StringParseUtility.isEmptyOrNull(job)) {
			urlStr += "job/" + job + "/";
		}
		if (!StringParseUtility.isEmptyOrNull(build))
			urlStr += build + "/";
		urlStr += "api/json?" + query;
		// Only spaces are percent-encoded, so a view named My View becomes My%20View, while the
		// brackets in the query stay as they are.
		urlStr = urlStr.replaceAll(" ", "%20");
		try {
			resultURL = new URL(urlStr);
		} catch (Exception e) {
			// If the string is not a valid URL, the error is printed and null is returned.
			e.printStackTrace();
		}
		return resultURL;
	}

	public static void main(String[] args) {

		URL t1 = generateURL(null, null, null, null, null);
		URL t2 = generateURL("ci-host.example", null, null, null, "tree=views[name]");
		URL t3 = generateURL("ci-host.example", "Perf Hudson", null, null, "tree=jobs[displayName]");
		URL t4 = generateURL("ci-host.example", "All", "AccessAnalysis_Prod_LA_1", null,
				"tree=builds[number]");
		URL t5 = generateURL("ci-host.example", "All", "AccessAnalysis_Prod_LA_1", "38",
				"tree=artifacts[fileName]");
		System.out.println(t1);
		System.out.println(t2.toString());
		System.out.println(t3.toString());
		System.out.println(t4.toString());
		System.out.println(t5.toString());
	}
}
