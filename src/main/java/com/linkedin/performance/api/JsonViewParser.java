/*
 * Opens the URL with a 20-second connect timeout and a 180-second read timeout, then lets Jackson
 * bind the JSON into View lists keyed by name. It returns the "views" list, and a failure is
 * printed and yields null.
 */
package com.linkedin.performance.api;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonViewParser {
	public ArrayList<View> process(URL jsonUrl) {
		InputStream inputStream = null;
		ArrayList<View> viewList = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) jsonUrl.openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(180000);
			inputStream = connection.getInputStream();

			ObjectMapper mapper = new ObjectMapper();
			Views views = mapper.readValue(inputStream, Views.class);
			// This is null when the response has no "views" key.
			viewList = views.get("views");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return viewList;
	}
}
