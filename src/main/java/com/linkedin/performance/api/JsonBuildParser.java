/*
 * Opens the URL with a 20-second connect timeout and a 180-second read timeout, then lets Jackson
 * bind the JSON into Build lists keyed by name. It returns the "builds" list, and any failure is
 * printed and yields null.
 */
package com.linkedin.performance.api;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonBuildParser {
	public ArrayList<Build> process(URL jsonUrl) {
		InputStream inputStream = null;
		ArrayList<Build> buildList = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) jsonUrl.openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(180000);
			inputStream = connection.getInputStream();

			ObjectMapper mapper = new ObjectMapper();
			Builds builds = mapper.readValue(inputStream, Builds.class);
			// This is null when the response has no "builds" key.
			buildList = builds.get("builds");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buildList;
	}
}
