/*
 * Holds the fixed settings shared by the Sitespeed CSV analysis: plot-type codes, slot numbers for
 * the fields of one parsed CSV row, column header labels, and four lists that are filled when the
 * class is first loaded. The slot numbers 0 to 21 are the same numbers the analyzer's parse
 * positions fill from its regex groups. The label lists set the order of the columns in each
 * output table.
 */
package com.linkedin.performance.loganalysis2;

import java.util.ArrayList;
import java.util.List;

public final class SitespeedAnalysisConstants {

	/**
	 * Plot-type codes; only the simple graph code is put into the graph list below.
	 */
	public final static int PLOT_SIMPLE_GRAPH = 1;
	public final static int PLOT_LOGRATHMIC_GRAPH = 2;
	public final static int PLOT_SCATTER_GRAPH = 3;

	/**
	 * One slot per parsed field, 0 to 21. A slot is not always the field's column position in the
	 * CSV: the analyzer fills slot 20 from the 16th column and slot 15 from the 21st.
	 */
	public final static int PAGEKEYS_INDEX 			= 0;
	public final static int URL_INDEX 				= 1;
	public final static int BROWSER_INDEX 			= 2;
	public final static int TIMESTAMP_INDEX 		= 3;
	public final static int FIRST_IMPRESSION_TIME_INDEX 		= 4;
	public final static int ONOAD_TIME_INDEX 		= 5;
	public final static int TOTAL_LOAD_TIME_INDEX 	= 6;
	public final static int CLIENT_TIME_INDEX 		= 7;
	public final static int RENDER_TIME_INDEX 		= 8;
	public final static int TOTAL_JS_TIME_INDEX 	= 9;
	public final static int TOTAL_BYTES_INDEX 		= 10;
	public final static int NETWORK_TIME_INDEX 		= 11;
	public final static int SERVER_TIME_INDEX 		= 12;
	public final static int REQUEST_COUNT_INDEX 	= 13;
	public final static int XHR_TIME_INDEX 			= 14;
	public final static int IMAGES_INDEX 			= 15;
	public final static int REDIRECTS_INDEX 		= 16;
	public final static int CSS_RESOURCES_INDEX 	= 17;
	public final static int JS_RESOURCES_INDEX 		= 18;
	public final static int FAILED_REQUESTS_INDEX 	= 19; 
	public final static int JS_ACTIVITIES_INDEX 	= 20;
	public final static int RENDERING_ACTIVITIES_INDEX = 21;
	
	/**
	 * Titles of the two output tables. The page table title is upper-cased once at class load,
	 * giving "DETAILS BASED ON PAGE".
	 */
	public final static String BROWSER_CSV_TABLE_SUMMARY = "BROWSER SUMMARY";
	public final static String BROWSER_CSV_TABLE_PAGEKEY  = "Details based on Page".toUpperCase();
	public final static String COLUMN_TYPE  = "Type";
	public final static String COLUMN_PAGEKEY  = "PAGEKEY";
	public final static String COLUMN_URL = "URL";
	public final static String COLUMN_BROWSER = "Browser";
	public final static String COLUMN_DURATION = "Duration (s)";
	public final static String COLUMN_COUNT = "Count";
	/**
	 * Header labels for the median and average columns, which appear in both tables.
	 */
	public final static String FIRSTIMPRESSION_TIME_COLUMN_MEDIAN =	"First Impression Time Median (ms)";
	public final static String ONLOADTIME_COLUMN_MEDIAN = "OnLoad Time  Median (ms)";
	public final static String TOTALLOAD_TIME_COLUMN_MEDIAN = "Total Time Median (ms)";
	public final static String CLIENT_TIME_COLUMN_MEDIAN = "Client Time  Median (ms)";
	public final static String RENDER_TIME_COLUMN_MEDIAN = "Rendering Time Median (ms)";
	public final static String JS_TIME_COLUMN_MEDIAN = "Total JS Time  Median (ms)";
	public final static String COLUMN_AVERAGE_BYTES = "Average Bytes";
	public final static String NETWORK_TIME_COLUMN_MEDIAN = "Network Time Median (ms)";
	public final static String SERVER_TIME_COLUMN_MEDIAN = "Server Time  Median (ms)";
	public final static String COLUMN_AVERAGE_NUMELEMS = "Page Objects";
	
	/**
	 * Labels for the columns that only the per-page table carries.
	 */
	public final static String AJAX_TIME_COLUMN_MEDIAN = "AJAX Time  Median (ms)";
	public final static String IMAGES = "Images";
	public final static String REDIRECTS = "Redirects";
	public final static String CSS_RESOURCES = "CSS Resources";
	public final static String JS_RESOURCES = "JS Resources";
	public final static String FAILED_REQUESTS = "Failed Requests"; 
	public final static String JS_ACTIVITIES = "JS Activities";
	public final static String RENDERING_ACTIVITIES = "Rendering Activities";
	public final static String CACHING_RATIO = "Caching Ratio";
	public final static String NON_CACHABLE_BYTES = "Non Cachable Bytes"; 
	
	/**
	 * These lists are built once in the static block below, and the order of the add calls is the
	 * column order.
	 */
	public static final List<String> BROWSER_CSV_COLUMNS_SUMMARY = new ArrayList<String>();
	public static final List<Integer> BROWSER_CSV_GROUPING_PAGEKEY_ONLY = new ArrayList<Integer>();
	public static final List<String> BROWSER_CSV_COLUMNS_PAGEKEY = new ArrayList<String>();
	public static final List<Integer> BROWSER_CSV_PAGEKEY_GRAPH = new ArrayList<Integer>();
	static{
	    // Summary table: 12 headers, starting with Duration and Count and followed by the shared
	    // median and average columns.
	    BROWSER_CSV_COLUMNS_SUMMARY.add(COLUMN_DURATION);
	    BROWSER_CSV_COLUMNS_SUMMARY.add(COLUMN_COUNT);
	    BROWSER_CSV_COLUMNS_SUMMARY.add(FIRSTIMPRESSION_TIME_COLUMN_MEDIAN);
	    
	    BROWSER_CSV_COLUMNS_SUMMARY.add(ONLOADTIME_COLUMN_MEDIAN);
	    BROWSER_CSV_COLUMNS_SUMMARY.add(TOTALLOAD_TIME_COLUMN_MEDIAN);
	    BROWSER_CSV_COLUMNS_SUMMARY.add(CLIENT_TIME_COLUMN_MEDIAN);
	    BROWSER_CSV_COLUMNS_SUMMARY.add(RENDER_TIME_COLUMN_MEDIAN);
	    BROWSER_CSV_COLUMNS_SUMMARY.add(JS_TIME_COLUMN_MEDIAN);
	    BROWSER_CSV_COLUMNS_SUMMARY.add(COLUMN_AVERAGE_BYTES);
	    BROWSER_CSV_COLUMNS_SUMMARY.add(NETWORK_TIME_COLUMN_MEDIAN);
	    BROWSER_CSV_COLUMNS_SUMMARY.add(SERVER_TIME_COLUMN_MEDIAN);
	    BROWSER_CSV_COLUMNS_SUMMARY.add(COLUMN_AVERAGE_NUMELEMS);
	    
	    // Rows are grouped by the page key, URL and browser slots (0, 1, 2), so one row comes out
	    // per distinct combination of the three.
	    BROWSER_CSV_GROUPING_PAGEKEY_ONLY.add(PAGEKEYS_INDEX);
	    BROWSER_CSV_GROUPING_PAGEKEY_ONLY.add(URL_INDEX);
	    BROWSER_CSV_GROUPING_PAGEKEY_ONLY.add(BROWSER_INDEX);
	    
	    // Per-page table: 22 headers. The first three name the grouping fields in the grouping
	    // order above, followed by Count, the shared medians, and the per-page extras.
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(COLUMN_PAGEKEY);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(COLUMN_URL);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(COLUMN_BROWSER);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(COLUMN_COUNT);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(FIRSTIMPRESSION_TIME_COLUMN_MEDIAN);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(ONLOADTIME_COLUMN_MEDIAN);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(TOTALLOAD_TIME_COLUMN_MEDIAN);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(CLIENT_TIME_COLUMN_MEDIAN);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(RENDER_TIME_COLUMN_MEDIAN);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(JS_TIME_COLUMN_MEDIAN);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(COLUMN_AVERAGE_BYTES);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(NETWORK_TIME_COLUMN_MEDIAN);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(SERVER_TIME_COLUMN_MEDIAN);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(COLUMN_AVERAGE_NUMELEMS);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(AJAX_TIME_COLUMN_MEDIAN);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(IMAGES);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(REDIRECTS);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(CSS_RESOURCES);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(JS_RESOURCES);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(FAILED_REQUESTS);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(JS_ACTIVITIES);
	    BROWSER_CSV_COLUMNS_PAGEKEY.add(RENDERING_ACTIVITIES);
	    
	    // The list holds a single entry, so only a simple graph is requested for the per-page
	    // data.
	    BROWSER_CSV_PAGEKEY_GRAPH.add(PLOT_SIMPLE_GRAPH);
	}
}
