/*
 * Opens the URL with a 20-second connect timeout and a 180-second read timeout, then binds the
 * JSON into KeepLog beans. It reads them from the "builds" key, the same key the build parser
 * uses, and a failure is printed and yields null.
 */
package com.linkedin.performance.api;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonKeepLogParser {
	public ArrayList<KeepLog> process(URL jsonUrl) {
		InputStream inputStream = null;
		ArrayList<KeepLog> keepLogList = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) jsonUrl.openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(180000);
			inputStream = connection.getInputStream();

			ObjectMapper mapper = new ObjectMapper();
			KeepLogs keepLogs = mapper.readValue(inputStream, KeepLogs.class);
			// This is null when the response has no "builds" key.
			keepLogList = keepLogs.get("builds");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keepLogList;
	}
}
