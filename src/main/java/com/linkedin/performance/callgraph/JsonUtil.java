package com.linkedin.performance.callgraph;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonUtil {

	/**
	 * Converts the given object to json and returns the json.
	 */
	public static String convertToJson(Object obj) throws Exception {
		// Serializes the object with Jackson's default bean mapping; the result comes from the
		// stream's toString, so the platform default charset applies.
		ObjectMapper om = new ObjectMapper();
		OutputStream os = new ByteArrayOutputStream();
		om.writeValue(os, obj);
		return os.toString();

	}

	public static void main(String[] args) {

	}

}
