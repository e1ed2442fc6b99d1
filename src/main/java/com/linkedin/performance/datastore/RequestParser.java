/*
 * Static helpers that parse JSON with Jackson's ObjectMapper into the Requests or Responses maps.
 * The source is either a string or, in the FromUrl variants, text read by FileContentReader. The
 * list-returning methods pick one entry of the map, "requests" or "responses". Each call builds
 * its own ObjectMapper, and parse or read failures are thrown to the caller.
 */
package com.linkedin.performance.datastore;

import com.linkedin.performance.fetcher2.ContentReader;
import com.linkedin.performance.fetcher2.FileContentReader;

import java.io.StringReader;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

public class RequestParser {
	
	
	
	
	/**
	 * Reads into Requests rather than Responses and returns the "responses" list, or null when the
	 * JSON has no such key.
	 */
	public static List<DataQuery> parseResponse(String json) throws Exception
	{
		ObjectMapper om=new ObjectMapper();
		
		Requests svcs=(Requests)om.readValue(new StringReader(json), Requests.class);
		
		
		List<DataQuery> queries=svcs.get("responses");
		
		return queries;
		
	}
	
	public static Responses parseResponses(String json) throws Exception
	{
		ObjectMapper om=new ObjectMapper();
		
		Responses svcs=(Responses)om.readValue(new StringReader(json), Responses.class);
		
		return svcs;
		
	}
	
	
	
	/**
	 * Returns the "requests" list, or null when that key is absent.
	 */
	public static List<DataQuery> parse(String json) throws Exception
	{
		ObjectMapper om=new ObjectMapper();
		
		Requests svcs=(Requests)om.readValue(new StringReader(json), Requests.class);
		
		
		List<DataQuery> queries=svcs.get("requests");
		
		return queries;
		
	}
	
	public static Requests parseRequests(String json) throws Exception
	{
		ObjectMapper om=new ObjectMapper();
		
		Requests svcs=(Requests)om.readValue(new StringReader(json), Requests.class);
		
		return svcs;
		
	}
	
	
	
	
	
	
	
	/**
	 * Reads the whole content first, then parses it as parse does.
	 */
	public static List<DataQuery> parseFromUrl(String url) throws Exception
	{
		
		ContentReader cr = new FileContentReader();
		cr.setUrl(url);
		String json=cr.read();
		
		
		ObjectMapper om=new ObjectMapper();
		
		Requests svcs=(Requests)om.readValue(new StringReader(json), Requests.class);
		
		
		List<DataQuery> queries=svcs.get("requests");
		
		return queries;
		
		
	}
	
	
	
	
	public static Requests parseRequestsFromUrl(String url) throws Exception
	{
		
		ContentReader cr = new FileContentReader();
		cr.setUrl(url);
		String json=cr.read();
		
		
		ObjectMapper om=new ObjectMapper();
		
		Requests svcs=(Requests)om.readValue(new StringReader(json), Requests.class);
		
		return svcs;
		
		
	}
	
	
	/**
	 * Read and parse errors are printed rather than thrown.
	 */
	public static void main(String[] args) {
		
		
		try {
			List<DataQuery> dq=RequestParser.parseFromUrl("/Users/jdoe/perfapi.json");
		
			for (DataQuery q:dq){
				System.out.println(q);
			}
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	

}
