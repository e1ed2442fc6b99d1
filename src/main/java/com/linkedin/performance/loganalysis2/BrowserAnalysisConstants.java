/*
 * Holds fixed values for browser CSV analysis: graph type codes, field indices within a parsed CSV
 * row, table names and column header strings. It also holds static lists that fix the columns of
 * the summary and per-page tables, the grouping fields and the graph types. The lists are filled
 * once in static blocks at class load, and their add order is the column order.
 */
package com.linkedin.performance.loganalysis2;

import java.util.ArrayList;
import java.util.List;

/**
 * BrowserAnalysisConstants contains all the constants for a Browser run  
 *
 */
public final class BrowserAnalysisConstants 
{
	//Graphing Options
	public static final int PLOT_SIMPLE_GRAPH = 1;
	/**
	 * Graph type codes. The per-page graph list below stores these integers rather than names.
	 */
	public static final int PLOT_LOGRATHMIC_GRAPH = 2;
	public static final int PLOT_SCATTER_GRAPH = 3;
	//CSV
	public static final int PAGEKEY_INDEX = 0;
	/**
	 * Zero-based field positions in a parsed CSV row. PAGEKEY_INDEX is the one used below as the
	 * grouping key.
	 */
	public static final int TIMESTAMP_INDEX = 1; 
	public static final int TOTAL_TIME_INDEX = 2;
	public static final int TOTAL_BYTES_INDEX = 3;
	public static final int COMPRESSION_INDEX = 4;
	public static final int ROUNDTRIP_INDEX = 5;
	public static final int ERRORS_INDEX = 6;	
	public static final int TTFB_INDEX = 7;
	public static final int BASEPAGE_INDEX = 8;
	
	public static final String BROWSER_CSV_TABLE_SUMMARY = "SUMMARY";
	/**
	 * Evaluates to "DETAILS BASED ON PAGE".
	 */
	public static final String BROWSER_CSV_TABLE_PAGEKEY = ("Details based on " + "Page").toUpperCase();
	
	
	public static final String COLUMN_TYPE = "Type";
	public static final String COLUMN_PAGE = "PAGE";
	public static final String COLUMN_DURATION = "Duration (s)";
	public static final String COLUMN_THROUGHPUT = "Throughput (req/s)";
	public static final String COLUMN_COUNT = "Count";
	public static final String TOTALTIME_COLUMN_MEAN = "UT Mean (S)";
	/**
	 * The double space is part of the header text, so any lookup by header must use this constant
	 * rather than retyped text.
	 */
	public static final String TOTALTIME_COLUMN_MIN = "UT  Min (S)";
	public static final String TOTALTIME_COLUMN_MAX = "UT Max (S)";
	public static final String TOTALTIME_COLUMN_MEDIAN = "UT  Median (S)";
	/**
	 * Evaluates to "UT 90% (S)", and the TTFB form below to "TTFB 90% (S)".
	 */
	public static final String TOTALTIME_COLUMN_NINETY_PERCENTILE = "UT "+ "90" + "% (S)";
	public static final String TOTALTIME_COLUMN_STD_DEVIATION = "UT Std. Dev";
	public static final String TTFB_COLUMN_MEAN= "TTFB Mean (S)";
	public static final String TTFB_COLUMN_MIN = "TTFB  Min (S)";
	public static final String TTFB_COLUMN_MAX = "TTFB Max (S)";
	public static final String TTFB_COLUMN_MEDIAN = "TTFB  Median (S)";
	public static final String TTFB_COLUMN_NINETY_PERCENTILE = "TTFB "+ "90" + "% (S)";
	public static final String COLUMN_AVERAGE_BYTES = "Average Bytes"; //See if this can  be avoided by tapping on columns from csv data.
	public static final String COLUMN_AVERAGE_NUMELEMS = "Page Objects"; //See if this can  be avoided by tapping on columns from csv data.
	public static final String BASEPAGE_COLUMN_MEDIAN = "BasePageTime Median (ms)"; //See if this can  be avoided by tapping on columns from csv data.
	
	//---List 1 CSV-SUMMARY 
	
	public static final List<String> BROWSER_CSV_COLUMNS_SUMMARY = new ArrayList<String>();
	/**
	 * Sixteen summary columns, starting with Duration, then throughput, count, the total-time
	 * statistics, the TTFB statistics, page objects, bytes and base page median.
	 */
	static
	{
		BROWSER_CSV_COLUMNS_SUMMARY.add(COLUMN_DURATION);
		BROWSER_CSV_COLUMNS_SUMMARY.add(COLUMN_THROUGHPUT);	
		BROWSER_CSV_COLUMNS_SUMMARY.add(COLUMN_COUNT);
		BROWSER_CSV_COLUMNS_SUMMARY.add(TOTALTIME_COLUMN_MEAN);
		BROWSER_CSV_COLUMNS_SUMMARY.add(TOTALTIME_COLUMN_MIN);
		BROWSER_CSV_COLUMNS_SUMMARY.add(TOTALTIME_COLUMN_MAX);
		BROWSER_CSV_COLUMNS_SUMMARY.add(TOTALTIME_COLUMN_MEDIAN);
		BROWSER_CSV_COLUMNS_SUMMARY.add(TOTALTIME_COLUMN_NINETY_PERCENTILE);
		BROWSER_CSV_COLUMNS_SUMMARY.add(TOTALTIME_COLUMN_STD_DEVIATION);
		BROWSER_CSV_COLUMNS_SUMMARY.add(TTFB_COLUMN_MEAN);
		BROWSER_CSV_COLUMNS_SUMMARY.add(TTFB_COLUMN_MIN);
		BROWSER_CSV_COLUMNS_SUMMARY.add(TTFB_COLUMN_MAX);
		BROWSER_CSV_COLUMNS_SUMMARY.add(TTFB_COLUMN_MEDIAN);
		BROWSER_CSV_COLUMNS_SUMMARY.add(COLUMN_AVERAGE_NUMELEMS);
		BROWSER_CSV_COLUMNS_SUMMARY.add(COLUMN_AVERAGE_BYTES);
		BROWSER_CSV_COLUMNS_SUMMARY.add(BASEPAGE_COLUMN_MEDIAN);
		
		
		
	}
	
	
	//---List 5 CSV SUMMARY TABLE
	public static final List<Integer> BROWSER_CSV_GROUPING_PAGEKEY_ONLY = new ArrayList<Integer>();
	/**
	 * Holds row field indices, not header names. With only PAGEKEY_INDEX (0), rows are grouped by
	 * page.
	 */
	static
	{		
		//PAGEKEY
		BROWSER_CSV_GROUPING_PAGEKEY_ONLY.add(PAGEKEY_INDEX); //The index in the csv array		
	}
	
	//List 6 Summary Table
	public static final List<String> BROWSER_CSV_COLUMNS_PAGEKEY = new ArrayList<String>();
	//Columns to be displayed in the table.
	static
	{
		
		// Same sixteen-column layout as the summary list, except that the page column replaces
		// Duration as the first column.
		BROWSER_CSV_COLUMNS_PAGEKEY.add(COLUMN_PAGE);
		BROWSER_CSV_COLUMNS_PAGEKEY.add(COLUMN_THROUGHPUT);
		BROWSER_CSV_COLUMNS_PAGEKEY.add(COLUMN_COUNT);
		BROWSER_CSV_COLUMNS_PAGEKEY.add(TOTALTIME_COLUMN_MEAN);
		BROWSER_CSV_COLUMNS_PAGEKEY.add(TOTALTIME_COLUMN_MIN);
		BROWSER_CSV_COLUMNS_PAGEKEY.add(TOTALTIME_COLUMN_MAX);
		BROWSER_CSV_COLUMNS_PAGEKEY.add(TOTALTIME_COLUMN_MEDIAN);
		BROWSER_CSV_COLUMNS_PAGEKEY.add(TOTALTIME_COLUMN_NINETY_PERCENTILE);
		BROWSER_CSV_COLUMNS_PAGEKEY.add(TOTALTIME_COLUMN_STD_DEVIATION);
		BROWSER_CSV_COLUMNS_PAGEKEY.add(TTFB_COLUMN_MEAN);
		BROWSER_CSV_COLUMNS_PAGEKEY.add(TTFB_COLUMN_MIN);
		BROWSER_CSV_COLUMNS_PAGEKEY.add(TTFB_COLUMN_MAX);
		BROWSER_CSV_COLUMNS_PAGEKEY.add(TTFB_COLUMN_MEDIAN);
		BROWSER_CSV_COLUMNS_PAGEKEY.add(COLUMN_AVERAGE_NUMELEMS);
		BROWSER_CSV_COLUMNS_PAGEKEY.add(COLUMN_AVERAGE_BYTES);
		BROWSER_CSV_COLUMNS_PAGEKEY.add(BASEPAGE_COLUMN_MEDIAN);
	}
	
	//list  7 Summary Graphs
	public static final List<Integer> BROWSER_CSV_PAGEKEY_GRAPH = new ArrayList<Integer>();
	static
	{
		// One entry, so per-page data gets only the simple graph type (code 1).
		BROWSER_CSV_PAGEKEY_GRAPH.add(PLOT_SIMPLE_GRAPH);
	}
	
}
