/*
 * Holds the string names used on both sides of the call-graph data: metric names to look up in a
 * call's metric list, and the column labels for the report tables and charts. The metric names at
 * the top are the keys that CallInfoWithTime.processedMetrics searches for among CallMetrics
 * names. The header lists are filled once, in the static block, when the class loads. The COLUMN_
 * strings at the bottom give single names for the same labels, so code can find a column by name
 * instead of by position.
 */
package com.linkedin.performance.callgraph;

import java.util.ArrayList;
import java.util.List;

public class CallGraphConstants {
  /**
   * Each constant must equal, character for character, the name carried by a CallMetrics entry,
   * because processedMetrics looks names up with an exact HashMap key match. A value spelled in
   * another case or with extra spaces is treated as absent.
   */
  public static final String REQUEST_COUNT = "REQUEST_COUNT";
  public static final String AVERAGE_LATENCY = "AVERAGE_LATENCY";
  public static final String ERROR_COUNT = "ERROR_COUNT";
  public static final String PERCENTILE_50_LATENCY = "PERCENTILE_50_LATENCY";
  public static final String PERCENTILE_90_LATENCY = "PERCENTILE_90_LATENCY";
  public static final String PERCENTILE_95_LATENCY = "PERCENTILE_95_LATENCY";
  public static final String PERCENTILE_99_LATENCY = "PERCENTILE_99_LATENCY";
  public static final String MIN_LATENCY = "MIN_LATENCY";
  public static final String MAX_LATENCY = "MAX_LATENCY";


  /**
   * Each list is the ordered header row of one table, and the row built for it should have its
   * cells in the same order. Final only fixes the list reference, so a caller that adds to or
   * removes from one of these lists changes it for every user in the JVM.
   */
  public static final List<String> SERVICE_SUMMARY_HEADER = new ArrayList<String>();
  public static final List<String> PAGEKEY_HEADER = new ArrayList<String>();
  public static final List<String> SERVICE_HEADER = new ArrayList<String>();
  public static final List<String> PAGEKEY_DASHBOARD_HEADER = new ArrayList<String>();
  public static final List<String> PAGEKEY_DASHBOARD_ERROR_HEADER = new ArrayList<String>();
  public static final List<String> API_HEADER = new ArrayList<String>();
  public static final List<String> ERROR_HEADER = new ArrayList<String>();
  public static final List<String> PAGEKEY_SERVICE_HEADER = new ArrayList<String>();
  public static final List<String> PAGEKEY_API_HEADER = new ArrayList<String>();
  public static final List<String> PAGEKEY_SERVICE_API_HEADER = new ArrayList<String>();
  /**
   * GRAPH_PAGEKEY_HISTO_YAXIS holds two series, Mean and Median, plotted against the single x-axis
   * label held by GRAPH_PAGEKEY_HISTO_XAXIS.
   */
  public static final List<String> GRAPH_PAGEKEY_HISTO_YAXIS = new ArrayList<String>();
  public static final String GRAPH_PAGEKEY_HISTO_XAXIS = "Service";
  public static final List<String> SERVICE_PAGEKEY_STATS_HEADER = new ArrayList<String>();
  public static final List<String> PAGEKEY_PAGEKEY_STATS_HEADER = new ArrayList<String>();

  static {
    GRAPH_PAGEKEY_HISTO_YAXIS.add("Mean");
    GRAPH_PAGEKEY_HISTO_YAXIS.add("Median");

    // Per-pagekey row of incoming against downstream traffic: nine columns, ending with two ratio
    // columns. For example, 4 unique incoming APIs and 10 unique downstream APIs would give an API
    // ratio of 2.5.
    SERVICE_PAGEKEY_STATS_HEADER.add("Pagekey");
    SERVICE_PAGEKEY_STATS_HEADER.add("Unique Incoming Apis");
    SERVICE_PAGEKEY_STATS_HEADER.add("Unique Downstream Apis");
    SERVICE_PAGEKEY_STATS_HEADER.add("Incoming Calls");
    SERVICE_PAGEKEY_STATS_HEADER.add("Downstream Calls");
    SERVICE_PAGEKEY_STATS_HEADER.add("Incoming Latency");
    SERVICE_PAGEKEY_STATS_HEADER.add("Downstream Latency");
    SERVICE_PAGEKEY_STATS_HEADER.add("Downstream/ Incoming Api Ratio");
    SERVICE_PAGEKEY_STATS_HEADER.add("Downstream/ Incoming Call Ratio");

    // Same layout with Service as the key column, but only eight columns: it has no Downstream/
    // Incoming Api Ratio column, so rows built for it hold one less cell than the per-pagekey
    // table.
    PAGEKEY_PAGEKEY_STATS_HEADER.add("Service");
    PAGEKEY_PAGEKEY_STATS_HEADER.add("Unique Incoming Apis");
    PAGEKEY_PAGEKEY_STATS_HEADER.add("Unique Downstream Apis");
    PAGEKEY_PAGEKEY_STATS_HEADER.add("Incoming Calls");
    PAGEKEY_PAGEKEY_STATS_HEADER.add("Downstream Calls");
    PAGEKEY_PAGEKEY_STATS_HEADER.add("Incoming Latency");
    PAGEKEY_PAGEKEY_STATS_HEADER.add("Downstream Latency");
    PAGEKEY_PAGEKEY_STATS_HEADER.add("Downstream/ Incoming Call Ratio");


    // These tables share the same ten metric columns after their first label column, from
    // Throughput to 99th %, so each row is one label cell followed by ten values. The summary
    // table's first column is Direction rather than a name.
    SERVICE_SUMMARY_HEADER.add("Direction");
    SERVICE_SUMMARY_HEADER.add("Throughput (req/s)");
    SERVICE_SUMMARY_HEADER.add("Count");
    SERVICE_SUMMARY_HEADER.add("Error");
    SERVICE_SUMMARY_HEADER.add("Mean");
    SERVICE_SUMMARY_HEADER.add("Median");
    SERVICE_SUMMARY_HEADER.add("Min");
    SERVICE_SUMMARY_HEADER.add("Max");
    SERVICE_SUMMARY_HEADER.add("90th %");
    SERVICE_SUMMARY_HEADER.add("95th %");
    SERVICE_SUMMARY_HEADER.add("99th %");


    // The two dashboard tables have three columns each and differ only in the middle one: average
    // latency in milliseconds here, error count in the next list.
    PAGEKEY_DASHBOARD_HEADER.add("Pagekey");
    PAGEKEY_DASHBOARD_HEADER.add("Average Latency (ms)");
    PAGEKEY_DASHBOARD_HEADER.add("Services");

    PAGEKEY_DASHBOARD_ERROR_HEADER.add("Pagekey");
    PAGEKEY_DASHBOARD_ERROR_HEADER.add("Error Count");
    PAGEKEY_DASHBOARD_ERROR_HEADER.add("Services");

    PAGEKEY_HEADER.add("Pagekey");
    PAGEKEY_HEADER.add("Throughput (req/s)");
    PAGEKEY_HEADER.add("Count");
    PAGEKEY_HEADER.add("Error");
    PAGEKEY_HEADER.add("Mean");
    PAGEKEY_HEADER.add("Median");
    PAGEKEY_HEADER.add("Min");
    PAGEKEY_HEADER.add("Max");
    PAGEKEY_HEADER.add("90th %");
    PAGEKEY_HEADER.add("95th %");
    PAGEKEY_HEADER.add("99th %");

    API_HEADER.add("API");
    API_HEADER.add("Throughput (req/s)");
    API_HEADER.add("Count");
    API_HEADER.add("Error");
    API_HEADER.add("Mean");
    API_HEADER.add("Median");
    API_HEADER.add("Min");
    API_HEADER.add("Max");
    API_HEADER.add("90th %");
    API_HEADER.add("95th %");
    API_HEADER.add("99th %");

    SERVICE_HEADER.add("Service");
    SERVICE_HEADER.add("Throughput (req/s)");
    SERVICE_HEADER.add("Count");
    SERVICE_HEADER.add("Error");
    SERVICE_HEADER.add("Mean");
    SERVICE_HEADER.add("Median");
    SERVICE_HEADER.add("Min");
    SERVICE_HEADER.add("Max");
    SERVICE_HEADER.add("90th %");
    SERVICE_HEADER.add("95th %");
    SERVICE_HEADER.add("99th %");

    PAGEKEY_SERVICE_HEADER.add("Service");
    PAGEKEY_SERVICE_HEADER.add("Throughput (req/s)");
    PAGEKEY_SERVICE_HEADER.add("Count");
    PAGEKEY_SERVICE_HEADER.add("Error");
    PAGEKEY_SERVICE_HEADER.add("Mean");
    PAGEKEY_SERVICE_HEADER.add("Median");
    PAGEKEY_SERVICE_HEADER.add("Min");
    PAGEKEY_SERVICE_HEADER.add("Max");
    PAGEKEY_SERVICE_HEADER.add("90th %");
    PAGEKEY_SERVICE_HEADER.add("95th %");
    PAGEKEY_SERVICE_HEADER.add("99th %");

    // These two lists have two label columns before the shared ten metric columns, twelve columns
    // in all. The order of API and Service is reversed between them, so cells must be placed to
    // match the list being used.
    PAGEKEY_API_HEADER.add("API");
    PAGEKEY_API_HEADER.add("Service");
    PAGEKEY_API_HEADER.add("Throughput (req/s)");
    PAGEKEY_API_HEADER.add("Count");
    PAGEKEY_API_HEADER.add("Error");
    PAGEKEY_API_HEADER.add("Mean");
    PAGEKEY_API_HEADER.add("Median");
    PAGEKEY_API_HEADER.add("Min");
    PAGEKEY_API_HEADER.add("Max");
    PAGEKEY_API_HEADER.add("90th %");
    PAGEKEY_API_HEADER.add("95th %");
    PAGEKEY_API_HEADER.add("99th %");

    PAGEKEY_SERVICE_API_HEADER.add("Service");
    PAGEKEY_SERVICE_API_HEADER.add("API");
    PAGEKEY_SERVICE_API_HEADER.add("Throughput (req/s)");
    PAGEKEY_SERVICE_API_HEADER.add("Count");
    PAGEKEY_SERVICE_API_HEADER.add("Error");
    PAGEKEY_SERVICE_API_HEADER.add("Mean");
    PAGEKEY_SERVICE_API_HEADER.add("Median");
    PAGEKEY_SERVICE_API_HEADER.add("Min");
    PAGEKEY_SERVICE_API_HEADER.add("Max");
    PAGEKEY_SERVICE_API_HEADER.add("90th %");
    PAGEKEY_SERVICE_API_HEADER.add("95th %");
    PAGEKEY_SERVICE_API_HEADER.add("99th %");
  }

  /**
   * The header lists above spell these same labels out as literals instead of using these
   * constants, so renaming a column means changing both the constant and every add call that uses
   * the same text.
   */
  public final static String COLUMN_PAGEKEY = "Pagekey";
  public final static String COLUMN_THROUGHPUT = "Throughput (req/s)";
  public final static String COLUMN_SERVICE = "Service";
  public final static String COLUMN_SERVICES = "Services";
  public final static String COLUMN_API = "API";
  public final static String COLUMN_COUNT = "Count";
  public final static String COLUMN_ERROR = "Error";
  public final static String COLUMN_ERROR_COUNT = "Error Count";
  public final static String COLUMN_MEAN = "Mean";
  public final static String COLUMN_MEDIAN = "Median";
  public final static String COLUMN_MIN = "Min";
  public final static String COLUMN_MAX = "Max";
  public final static String COLUMN_NINTY = "90th %";
  public final static String COLUMN_NINTYFIVE = "95th %";
  public final static String COLUMN_NINTYNINE = "99th %";
  public final static String COLUMN_AVERAGE_LATENCY = "Average Latency (ms)";
  public final static String COLUMN_DIRECTION = "Direction";
  //Stat headers
  public final static String COLUMN_UNIQUE_INCOMING_API = "Unique Incoming Apis";
  public final static String COLUMN_UNIQUE_DOWNSTREAM_API = "Unique Downstream Apis";
  public final static String COLUMN_INCOMING_CALLS = "Incoming Calls";
  public final static String COLUMN_DOWNSTREAM_CALLS = "Downstream Calls";
  public final static String COLUMN_INCOMING_LATENCY = "Incoming Latency";
  public final static String COLUMN_DOWNSTREAM_LATENCY = "Downstream Latency";
  /**
   * The ratio columns are labelled with a slash followed by a space, and code that looks a column
   * up by name has to match that exact text.
   */
  public final static String COLUMN_DOWNSTREAM_INCOMING_API_RATIO = "Downstream/ Incoming Api Ratio";
  public final static String COLUMN_DOWNSTREAM_INCOMING_CALLS_RATIO = "Downstream/ Incoming Call Ratio";

}
