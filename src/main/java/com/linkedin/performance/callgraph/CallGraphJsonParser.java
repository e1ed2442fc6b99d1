/*
 * Turns a call-graph source string into typed call lists, deserialized with Jackson. The string
 * can be an http or https URL that is fetched, inline JSON, or a path to a file that is read
 * whole. The two get methods share this dispatch and differ only in the target list type. Each
 * prints its fetch time and its parse time to standard output, and passes every failure up to the
 * caller.
 */
package com.linkedin.performance.callgraph;

import com.linkedin.performance.fetcher2.HttpContentReader;
import com.linkedin.util.StringParseUtility;

import java.io.StringReader;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class CallGraphJsonParser {
  public static CallInfos getCallInfos(String str) throws Exception {
    long time1 = System.currentTimeMillis();
    String tStr = null;
    if (str.trim().toLowerCase().startsWith("http://") || str.trim().toLowerCase().startsWith("https://")) {
      HttpContentReader hcr = new HttpContentReader();
      hcr.setUrl(str);
      tStr = hcr.read();
    } else if (str.trim().startsWith("[") || str.trim().startsWith("{")) {
      tStr = str;
    } else {
      tStr = StringParseUtility.readFileAsString(str);
    }
    long time2 = System.currentTimeMillis();
    System.out.println("Time taken to get result from callgraph service: " + (time2 - time1) + " ms");
    ObjectMapper om = new ObjectMapper();
    // Turning off unknown-property failures lets JSON fields that CallInfo has no setter for be
    // skipped instead of stopping the whole parse.
    om.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    CallInfos ci = om.readValue(new StringReader(tStr), CallInfos.class);
    System.out.println("Time taken for parsing callgraph json: " + ((System.currentTimeMillis() - time2)) + " ms");
    return ci;
  }

  /**
   * Same flow as getCallInfos, but the JSON is mapped to CallInfoWithTime records, which carry a
   * minute bucket and no page key, trace token or operation.
   */
  public static CallInfosWithTime getCallInfosWithTime(String str) throws Exception {
    long time1 = System.currentTimeMillis();
    String tStr = null;
    if (str.trim().toLowerCase().startsWith("http://") || str.trim().toLowerCase().startsWith("https://")) {
      HttpContentReader hcr = new HttpContentReader();
      hcr.setUrl(str);
      tStr = hcr.read();
    } else if (str.trim().startsWith("[") || str.trim().startsWith("{")) {
      tStr = str;
    } else {
      tStr = StringParseUtility.readFileAsString(str);
    }
    long time2 = System.currentTimeMillis();
    System.out.println("Time taken to get result from callgraph service: " + (time2 - time1) + " ms");
    ObjectMapper om = new ObjectMapper();
    om.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    CallInfosWithTime ci = om.readValue(new StringReader(tStr), CallInfosWithTime.class);
    System.out.println("Time taken for parsing callgraph json: " + ((System.currentTimeMillis() - time2)) + " ms");
    return ci;
  }

  /**
   * Fetches call infos from a sample URL and prints them.
   * @param args unused
   */
  public static void main(String[] args) {
    String url = "http://callgraph.example:1987/?env=PROD&group-by=toService,minuteBucket&startDate=2011-12-28:10:00:00&endDate=2011-12-28:11:00:00";
    // Any exception from fetching or parsing is printed, and the program exits normally.
    try {
      CallInfosWithTime ci = getCallInfosWithTime(url);
      System.out.println(ci);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
