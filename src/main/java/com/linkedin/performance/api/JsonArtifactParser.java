/*
 * Opens the URL with a 20-second connect timeout and a 180-second read timeout, then lets Jackson
 * bind the JSON object into a map of lists. It returns the list under "artifacts", and any failure
 * is printed and yields null.
 */
package com.linkedin.performance.api;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonArtifactParser {
	public ArrayList<Artifact> process(URL jsonUrl) {
		InputStream inputStream = null;
		ArrayList<Artifact> artifactList = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) jsonUrl.openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(180000);
			inputStream = connection.getInputStream();

			ObjectMapper mapper = new ObjectMapper();
			Artifacts artifacts = mapper.readValue(inputStream, Artifacts.class);
			// This is null when the response has no "artifacts" key.
			artifactList = artifacts.get("artifacts");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return artifactList;
	}
}
