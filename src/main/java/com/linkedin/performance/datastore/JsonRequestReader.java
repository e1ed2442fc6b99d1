/*
 * Creates a file content reader for the given URL and a Jackson ObjectMapper, returning nothing;
 * main has an empty body.
 */
package com.linkedin.performance.datastore;

import com.linkedin.performance.fetcher2.ContentReader;
import com.linkedin.performance.fetcher2.FileContentReader;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonRequestReader {
	
	public void createDataInput(String url){
		ContentReader cr = new FileContentReader();
		cr.setUrl(url);
		ObjectMapper om = new ObjectMapper();
	}
	
	public static void main(String[] args){
	}

}
