/*
 * Opens the URL with a 20-second connect timeout and a 180-second read timeout, then lets Jackson
 * bind the JSON into Job lists keyed by name. It returns the "jobs" list, and a failure is printed
 * and yields null.
 */
package com.linkedin.performance.api;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonJobParser {
	public ArrayList<Job> process(URL jsonUrl) {
		InputStream inputStream = null;
		ArrayList<Job> jobList = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) jsonUrl.openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(180000);
			inputStream = connection.getInputStream();

			ObjectMapper mapper = new ObjectMapper();
			Jobs jobs = mapper.readValue(inputStream, Jobs.class);
			// This is null when the response has no "jobs" key.
			jobList = jobs.get("jobs");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jobList;
	}
}
