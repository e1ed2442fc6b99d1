/*
 * Shared configuration for log analysis: regex group positions for parsed log lines, graph-type
 * codes, table titles, graph pixel sizes, column header text, and ordered lists that pair each
 * table with its columns, grouping keys and graph kinds. Public access, Jetty timeline and error
 * logs each get their own block. Every list and the pattern map is filled by a static initializer
 * when the class loads, so they are complete before any caller reads them. The static initializers
 * run in source order, so each block follows the declaration it fills. `final` only pins the
 * reference; the lists themselves stay modifiable, and any change is seen by every user of the
 * class.
 */
package com.linkedin.performance.loganalysis2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds only static members and is used through its fields, never through an instance.
 */
public class LogAnalysisConstants {
	
	//Regular Expression Indices For Public Access Files
	public static final int PUBLIC_ACCESS_TIMESTAMP_INDEX = 0;
	/**
	 * These indices give the position of each captured field in a parsed public access line:
	 * timestamp 0, entry point 1, API 2, time 3, page key 4. The grouping lists and the
	 * extraction-pattern map below refer to fields by these numbers, so renumbering one here
	 * changes which field every one of them picks.
	 */
	public static final int PUBLIC_ACCESS_ENTRY_INDEX = 1;
	public static final int PUBLIC_ACCESS_API_INDEX = 2;
	public static final int PUBLIC_ACCESS_TIME_INDEX = 3;
	public static final int PUBLIC_ACCESS_PAGEKEY_INDEX = 4;
	
	//Type of Public Access Graph
	public static final int PLOT_SIMPLE_GRAPH = 1;
	/**
	 * Graph kinds are plain int codes 1 to 3 that are stored in the *_GRAPH lists. In this class,
	 * only simple and logarithmic are placed in a list; the scatter code appears in none of them.
	 */
	public static final int PLOT_LOGRATHMIC_GRAPH = 2;
	public static final int PLOT_SCATTER_GRAPH = 3;
	
	//Table names for Public Access Log Files
	public static final String PUBLIC_ACCESS_TABLE_SUMMARY = "SUMMARY";
	/**
	 * The summary title "SUMMARY" is the same text as JETTY_TABLE_SUMMARY and
	 * ERROR_LOG_TABLE_SUMMARY, so a title alone cannot tell the three log types apart.
	 */
	public static final String PUBLIC_ACCESS_TABLE_ENTRY_AND_API = "DETAILS BASED ON ENTRY POINT AND API";
	public static final String PUBLIC_ACCESS_TABLE_ENTRY_ONLY = "DETAILS BASED ON ENTRY POINT ONLY";
	public static final String PUBLIC_ACCESS_TABLE_API_ONLY = "DETAILS BASED ON API ONLY";
	public static final String PUBLIC_ACCESS_TABLE_PAGEKEY_ONLY = "DETAILS BASED ON PAGEKEY ONLY";

	//Public Access Summary Graph size
	public static final int PUBLIC_ACCESS_SUMMARY_WIDTH = 1700;
	/**
	 * Summary graphs are 1700 by 500 pixels; the detail graphs below are exactly half that width
	 * (850) and 300 high.
	 */
	public static final int PUBLIC_ACCESS_SUMMARY_HEIGHT = 500;

	//Public Access Details Graph Size
	public static final int PUBLIC_ACCESS_DETAILS_WIDTH = 850;
	public static final int PUBLIC_ACCESS_DETAILS_HEIGHT = 300;
	
	//Columns present in the tables across various log files
	public static final String COLUMN_VERSION = "Version";
	public static final String COLUMN_TYPE = "Type";
	public static final String COLUMN_URL = "URL";
	/**
	 * Header strings carry their units in the text (s, req/s, ms), so the displayed label and the
	 * unit change together if one is edited.
	 */
	public static final String COLUMN_DURATION = "Duration (s)";
	public static final String COLUMN_THROUGHPUT = "Throughput (req/s)";
	public static final String COLUMN_COUNT = "Count";
	public static final String COLUMN_MEAN = "Mean (ms)";
	public static final String COLUMN_MIN = "Min (ms)";
	public static final String COLUMN_MAX = "Max (ms)";
	public static final String COLUMN_MEDIAN = "Median (ms)";
	public static final String COLUMN_NINETY_PERCENTILE = "90 Percentile (ms)";
	public static final String COLUMN_STD_DEVIATION = "Std. Deviation";
	public static final String COLUMN_CONTRIBUTION = "% Contribution";
	public static final String COLUMN_AVERAGE_BYTES = "Average Bytes";
	public static final String COLUMN_TOTAL_BYTES = "Total Bytes";
	public static final String COLUMN_ERROR_COUNT = "Error Count";
	public static final String COLUMN_HOST_COUNT = "Number of Machines";
	public static final String COLUMN_EXCEPTION_COUNT = "Exception Count";
	public static final String COLUMN_WARNING_COUNT = "Warning Count";
	public static final String COLUMN_PERCENT_ERROR = "% Error";
	public static final String COLUMN_HTTP_200 = "Http 200s";
	public static final String COLUMN_HTTP_300 = "Http 300s";
	public static final String COLUMN_HTTP_400 = "Http 400s";
	public static final String COLUMN_HTTP_500 = "Http 500s";
	public static final String COLUMN_GROUP_ID = "Group ID";
	public static final String COLUMN_API = "API";
	public static final String COLUMN_ENTRY_POINT = "Entry Point";
	public static final String COLUMN_PAGE_KEY = "Pagekey";
	public static final String COLUMN_AVERAGE_WAIT_TIME = "Average Wait Time";
	public static final String COLUMN_AVERAGE_THREAD_COUNT = "Average Thread Count";
	public static final String COLUMN_AVERAGE_IDLE_THREADS = "Average Idle Threads";
	public static final String COLUMN_AVERAGE_QUEUE_SIZE = "Average Queue Size";
	public static final String COLUMN_AVERAGE_LOG_RATE = "Average Log Rate";
	public static final String COLUMN_MAX_THREAD_COUNT = "Max Thread Count";
	public static final String COLUMN_MAX_IDLE_THREADS = "Max Idle Threads";
	public static final String COLUMN_MAX_QUEUE_SIZE = "Max Queue Size";
	public static final String COLUMN_EXCEPTION_THROUGHPUT = "Exception Throughput (req/s)";
	public static final String COLUMN_ERROR_THROUGHPUT = "Error Throughput (req/s)";
	public static final String COLUMN_WARNING_THROUGHPUT = "Warning Throughput (req/s)";
	public static final String COLUMN_HAS_OUTOFMEMORY_ERROR = "Has OutOfMemory Error";
	public static final String COLUMN_HAS_DISK_SPACE_ERROR = "Ran Out Of Disk Space";
	public static final String COLUMN_ERROR_MESSAGE = "Error Message";
	public static final String COLUMN_WARNING_MESSAGE = "Warning Message";
	/**
	 * The header text is just "Exception", shorter than the constant name suggests; tables show
	 * this string, not the name.
	 */
	public static final String COLUMN_EXCEPTION_MESSAGE = "Exception"; 
	public static final String COLUMN_SOURCE = "Source";
	public static final String COLUMN_HOST = "Host";
	public static final String COLUMN_FILES_OR_URLS = "Files/Urls";
	public static final String COLUMN_FILE_SIZE = "File Size (Mb)";
	public static final String COLUMN_TIMEOUT = "Timeout";
	public static final String COLUMN_TIMEOUT_DURATION = "Timeout Duration(ms)";
	public static final String COLUMN_HASHCODE = "Hashcode";

	//Columns pertaining to the summary of Public Access Logs
	public static final List<String> PUBLIC_ACCESS_COLUMNS_SUMMARY = new ArrayList<String>();
	static{
		// Adds run in column order, so the header order here is the column order of the public
		// access summary table. Unlike the detail lists, it has no grouping-key column and begins
		// with Duration.
		PUBLIC_ACCESS_COLUMNS_SUMMARY.add(COLUMN_DURATION);
		PUBLIC_ACCESS_COLUMNS_SUMMARY.add(COLUMN_THROUGHPUT);
		PUBLIC_ACCESS_COLUMNS_SUMMARY.add(COLUMN_COUNT);
		PUBLIC_ACCESS_COLUMNS_SUMMARY.add(COLUMN_MEAN);
		PUBLIC_ACCESS_COLUMNS_SUMMARY.add(COLUMN_MIN);
		PUBLIC_ACCESS_COLUMNS_SUMMARY.add(COLUMN_MAX);
		PUBLIC_ACCESS_COLUMNS_SUMMARY.add(COLUMN_MEDIAN);
		PUBLIC_ACCESS_COLUMNS_SUMMARY.add(COLUMN_NINETY_PERCENTILE);
		PUBLIC_ACCESS_COLUMNS_SUMMARY.add(COLUMN_STD_DEVIATION);
	}

	//Columns based on API and Entry Point
	public static final List<String> PUBLIC_ACCESS_COLUMNS_ENTRY_AND_API = new ArrayList<String>();
	static{
		// The first three headers (API, Entry Point, Pagekey) name the key columns, in the same
		// order as the indices 2, 1, 4 in PUBLIC_ACCESS_GROUPING_ENTRY_AND_API. The statistics
		// follow, ending with % Contribution, which the summary list does not have.
		PUBLIC_ACCESS_COLUMNS_ENTRY_AND_API.add(COLUMN_API);
		PUBLIC_ACCESS_COLUMNS_ENTRY_AND_API.add(COLUMN_ENTRY_POINT);
		PUBLIC_ACCESS_COLUMNS_ENTRY_AND_API.add(COLUMN_PAGE_KEY);
		PUBLIC_ACCESS_COLUMNS_ENTRY_AND_API.add(COLUMN_THROUGHPUT);
		PUBLIC_ACCESS_COLUMNS_ENTRY_AND_API.add(COLUMN_COUNT);
		PUBLIC_ACCESS_COLUMNS_ENTRY_AND_API.add(COLUMN_MEAN);
		PUBLIC_ACCESS_COLUMNS_ENTRY_AND_API.add(COLUMN_MIN);
		PUBLIC_ACCESS_COLUMNS_ENTRY_AND_API.add(COLUMN_MAX);
		PUBLIC_ACCESS_COLUMNS_ENTRY_AND_API.add(COLUMN_MEDIAN);
		PUBLIC_ACCESS_COLUMNS_ENTRY_AND_API.add(COLUMN_NINETY_PERCENTILE);
		PUBLIC_ACCESS_COLUMNS_ENTRY_AND_API.add(COLUMN_STD_DEVIATION);
		PUBLIC_ACCESS_COLUMNS_ENTRY_AND_API.add(COLUMN_CONTRIBUTION);
	}

	//Columns based on API
	public static final List<String> PUBLIC_ACCESS_COLUMNS_API_ONLY = new ArrayList<String>();
	static{
		// One key column (API) followed by the same nine statistics columns as the other
		// single-key detail tables.
		PUBLIC_ACCESS_COLUMNS_API_ONLY.add(COLUMN_API);
		PUBLIC_ACCESS_COLUMNS_API_ONLY.add(COLUMN_THROUGHPUT);
		PUBLIC_ACCESS_COLUMNS_API_ONLY.add(COLUMN_COUNT);
		PUBLIC_ACCESS_COLUMNS_API_ONLY.add(COLUMN_MEAN);
		PUBLIC_ACCESS_COLUMNS_API_ONLY.add(COLUMN_MIN);
		PUBLIC_ACCESS_COLUMNS_API_ONLY.add(COLUMN_MAX);
		PUBLIC_ACCESS_COLUMNS_API_ONLY.add(COLUMN_MEDIAN);
		PUBLIC_ACCESS_COLUMNS_API_ONLY.add(COLUMN_NINETY_PERCENTILE);
		PUBLIC_ACCESS_COLUMNS_API_ONLY.add(COLUMN_STD_DEVIATION);
		PUBLIC_ACCESS_COLUMNS_API_ONLY.add(COLUMN_CONTRIBUTION);
	}

	//Columns based on Entry Point
	public static final List<String> PUBLIC_ACCESS_COLUMNS_ENTRY_ONLY = new ArrayList<String>();
	static{
		// Entry Point is the lone key column; it lines up with the single index in
		// PUBLIC_ACCESS_GROUPING_ENTRY_ONLY.
		PUBLIC_ACCESS_COLUMNS_ENTRY_ONLY.add(COLUMN_ENTRY_POINT);
		PUBLIC_ACCESS_COLUMNS_ENTRY_ONLY.add(COLUMN_THROUGHPUT);
		PUBLIC_ACCESS_COLUMNS_ENTRY_ONLY.add(COLUMN_COUNT);
		PUBLIC_ACCESS_COLUMNS_ENTRY_ONLY.add(COLUMN_MEAN);
		PUBLIC_ACCESS_COLUMNS_ENTRY_ONLY.add(COLUMN_MIN);
		PUBLIC_ACCESS_COLUMNS_ENTRY_ONLY.add(COLUMN_MAX);
		PUBLIC_ACCESS_COLUMNS_ENTRY_ONLY.add(COLUMN_MEDIAN);
		PUBLIC_ACCESS_COLUMNS_ENTRY_ONLY.add(COLUMN_NINETY_PERCENTILE);
		PUBLIC_ACCESS_COLUMNS_ENTRY_ONLY.add(COLUMN_STD_DEVIATION);
		PUBLIC_ACCESS_COLUMNS_ENTRY_ONLY.add(COLUMN_CONTRIBUTION);
	}

	//Columns based on Pagekey
	public static final List<String> PUBLIC_ACCESS_COLUMNS_PAGEKEY_ONLY = new ArrayList<String>();
	static{
		// Pagekey is the lone key column; it lines up with the single index in
		// PUBLIC_ACCESS_GROUPING_PAGEKEY_ONLY.
		PUBLIC_ACCESS_COLUMNS_PAGEKEY_ONLY.add(COLUMN_PAGE_KEY);
		PUBLIC_ACCESS_COLUMNS_PAGEKEY_ONLY.add(COLUMN_THROUGHPUT);
		PUBLIC_ACCESS_COLUMNS_PAGEKEY_ONLY.add(COLUMN_COUNT);
		PUBLIC_ACCESS_COLUMNS_PAGEKEY_ONLY.add(COLUMN_MEAN);
		PUBLIC_ACCESS_COLUMNS_PAGEKEY_ONLY.add(COLUMN_MIN);
		PUBLIC_ACCESS_COLUMNS_PAGEKEY_ONLY.add(COLUMN_MAX);
		PUBLIC_ACCESS_COLUMNS_PAGEKEY_ONLY.add(COLUMN_MEDIAN);
		PUBLIC_ACCESS_COLUMNS_PAGEKEY_ONLY.add(COLUMN_NINETY_PERCENTILE);
		PUBLIC_ACCESS_COLUMNS_PAGEKEY_ONLY.add(COLUMN_STD_DEVIATION);
		PUBLIC_ACCESS_COLUMNS_PAGEKEY_ONLY.add(COLUMN_CONTRIBUTION);
	}
	
	//Summary Graph of Public Access Log Files
	public static final List<Integer> PUBLIC_ACCESS_SUMMARY_GRAPH = new ArrayList<Integer>();
	static{
		// The summary gets two graph kinds, simple then logarithmic, in that order.
		PUBLIC_ACCESS_SUMMARY_GRAPH.add(PLOT_SIMPLE_GRAPH);
		PUBLIC_ACCESS_SUMMARY_GRAPH.add(PLOT_LOGRATHMIC_GRAPH);
	}

	//Grouping columns for Entry and API in Public Access
	public static final List<Integer> PUBLIC_ACCESS_GROUPING_ENTRY_AND_API = new ArrayList<Integer>();
	static{
		// The grouping indices 2, 1, 4 (API, entry, page key) follow the order of the key headers
		// in PUBLIC_ACCESS_COLUMNS_ENTRY_AND_API. Reordering one list without the other would put
		// key values under the wrong headers.
		PUBLIC_ACCESS_GROUPING_ENTRY_AND_API.add(PUBLIC_ACCESS_API_INDEX);
		PUBLIC_ACCESS_GROUPING_ENTRY_AND_API.add(PUBLIC_ACCESS_ENTRY_INDEX);
		PUBLIC_ACCESS_GROUPING_ENTRY_AND_API.add(PUBLIC_ACCESS_PAGEKEY_INDEX);
	}

	//Grouping columns for API in Public Access
	public static final List<Integer> PUBLIC_ACCESS_GROUPING_API_ONLY = new ArrayList<Integer>();
	static{
		// A single index (2), so rows are keyed by the API field alone.
		PUBLIC_ACCESS_GROUPING_API_ONLY.add(PUBLIC_ACCESS_API_INDEX);
	}

	//Grouping columns for Entry Point in Public Access
	public static final List<Integer> PUBLIC_ACCESS_GROUPING_ENTRY_ONLY = new ArrayList<Integer>();
	static{
		// A single index (1), the entry point field, which is also the only key with an extraction
		// pattern below.
		PUBLIC_ACCESS_GROUPING_ENTRY_ONLY.add(PUBLIC_ACCESS_ENTRY_INDEX);
	}

	//Grouping columns for Pagekey in Public Access
	public static final List<Integer> PUBLIC_ACCESS_GROUPING_PAGEKEY_ONLY = new ArrayList<Integer>();
	static{
		// A single index (4), the page key field.
		PUBLIC_ACCESS_GROUPING_PAGEKEY_ONLY.add(PUBLIC_ACCESS_PAGEKEY_INDEX);
	}

	//Entry and API Graph for Public Access log files
	public static final List<Integer> PUBLIC_ACCESS_ENTRY_AND_API_GRAPH = new ArrayList<Integer>();
	static{
		// Only the entry-and-API detail list gets a graph kind. The entry, API and page key graph
		// lists declared next are left empty.
		PUBLIC_ACCESS_ENTRY_AND_API_GRAPH.add(PLOT_SIMPLE_GRAPH);
	}

	//Entry Point Graph for Public Access log files
	public static final List<Integer> PUBLIC_ACCESS_ENTRY_GRAPH = new ArrayList<Integer>();

	//API Graph for Public Access log files
	public static final List<Integer> PUBLIC_ACCESS_API_GRAPH = new ArrayList<Integer>();

	//Page Key Graph for the Public Access log files
	public static final List<Integer> PUBLIC_ACCESS_PAGEKEY_GRAPH = new ArrayList<Integer>();
	
	//Regex Entry Point Extraction Patterns, keyed by regex index
	public static final Map<Integer, Pattern> PUBLIC_ACCESS_ENTRY_EXTRACTION_PATTERNS = new HashMap<Integer,Pattern>();
	static{
		// The entry point field (index 1) is the only key in the map. Its pattern captures
		// everything from the start up to the first comma: "home,mobile" gives group 1 = "home". A
		// value with no comma is captured whole, and an empty value gives an empty capture.
		PUBLIC_ACCESS_ENTRY_EXTRACTION_PATTERNS.put(PUBLIC_ACCESS_ENTRY_INDEX, Pattern.compile("^([^,]*)"));
	}

	//File type suffixes
	public static final String FILE_TYPE_SUFFIX_PUBLIC_ACCESS = "pa";
	/**
	 * Only two file type suffixes are defined here: "pa" for public access and "ela" for error
	 * logs.
	 */
	public static final String FILE_TYPE_SUFFIX_ERROR_LOG = "ela";
	
	//Jetty Timeline Log file columns and regex indices
	public static final int JETTY_TIMESTAMP_INDEX = 0;
	/**
	 * Jetty timeline lines use their own positions 0 to 5, independent of the public access
	 * indices above.
	 */
	public static final int JETTY_AVERAGE_WAIT_TIME_INDEX = 1;
	public static final int JETTY_QUEUE_SIZE_INDEX = 2;
	public static final int JETTY_LOG_RATE_INDEX = 3;
	public static final int JETTY_THREAD_COUNT_INDEX = 4;
	public static final int JETTY_IDLE_THREADS_INDEX = 5;

	/**
	 * Jetty table titles; the summary title again shares its text with the other log types.
	 */
	public static final String JETTY_TABLE_SUMMARY = "SUMMARY";
	public static final String JETTY_TABLE_WAIT_TIME = "AVERAGE WAIT TIME";
	public static final String JETTY_TABLE_THREADS = "THREAD COUNT";
	public static final String JETTY_TABLE_QUEUESIZE = "QUEUE SIZE";
	public static final String JETTY_TABLE_IDLE_THREADS = "IDLE THREADS";
	
	public static final List<String> JETTY_COLUMNS_SUMMARY = new ArrayList<String>();
	static{
		// The summary column order is Count, then average wait time, then average/max pairs for
		// threads, idle threads and queue size, and finally average log rate.
		JETTY_COLUMNS_SUMMARY.add(COLUMN_COUNT);
		JETTY_COLUMNS_SUMMARY.add(COLUMN_AVERAGE_WAIT_TIME);
		JETTY_COLUMNS_SUMMARY.add(COLUMN_AVERAGE_THREAD_COUNT);
		JETTY_COLUMNS_SUMMARY.add(COLUMN_MAX_THREAD_COUNT);
		JETTY_COLUMNS_SUMMARY.add(COLUMN_AVERAGE_IDLE_THREADS);
		JETTY_COLUMNS_SUMMARY.add(COLUMN_MAX_IDLE_THREADS);
		JETTY_COLUMNS_SUMMARY.add(COLUMN_AVERAGE_QUEUE_SIZE);
		JETTY_COLUMNS_SUMMARY.add(COLUMN_MAX_QUEUE_SIZE);
		JETTY_COLUMNS_SUMMARY.add(COLUMN_AVERAGE_LOG_RATE);
	}
	
	public static final List<Integer> JETTY_SUMMARY_GRAPH = new ArrayList<Integer>();
	static{
		// The Jetty summary gets only the simple graph kind.
		JETTY_SUMMARY_GRAPH.add(PLOT_SIMPLE_GRAPH);
	}
	
	public static final List<String> JETTY_COLUMNS_DETAILS = new ArrayList<String>();
	static{
		// Detail tables share one column list: Count followed by the standard statistics, with no
		// key column and no % Contribution.
		JETTY_COLUMNS_DETAILS.add(COLUMN_COUNT);
		JETTY_COLUMNS_DETAILS.add(COLUMN_MEAN);
		JETTY_COLUMNS_DETAILS.add(COLUMN_MIN);
		JETTY_COLUMNS_DETAILS.add(COLUMN_MAX);
		JETTY_COLUMNS_DETAILS.add(COLUMN_MEDIAN);
		JETTY_COLUMNS_DETAILS.add(COLUMN_NINETY_PERCENTILE);
		JETTY_COLUMNS_DETAILS.add(COLUMN_STD_DEVIATION);		
	}
	
	public static final List<Integer> JETTY_DETAILS_GRAPH = new ArrayList<Integer>();
	static{
		// Jetty detail tables also use only the simple graph kind.
		JETTY_DETAILS_GRAPH.add(PLOT_SIMPLE_GRAPH);
	}
	
	/**
	 * Jetty summary graphs use the same 1700 by 500 pixel size as the public access summary.
	 */
	public static final int JETTY_SUMMARY_WIDTH = 1700;
	public static final int JETTY_SUMMARY_HEIGHT = 500;
	
	/**
	 * Unlike public access, Jetty detail graphs are full summary size (1700 by 500) rather than
	 * half width.
	 */
	public static final int JETTY_DETAILS_WIDTH = 1700;
	public static final int JETTY_DETAILS_HEIGHT = 500;
	
	/**
	 * Error log table titles; separate titles keep exceptions, errors without exceptions, and
	 * warnings apart.
	 */
	public static final String ERROR_LOG_TABLE_SUMMARY = "SUMMARY";
	public static final String ERROR_LOG_TABLE_EXCEPTION_SUMMARY = "EXCEPTION SUMMARY";
	public static final String ERROR_LOG_TABLE_EXCEPTION = "EXCEPTION DETAILS";
	public static final String ERROR_LOG_TABLE_ERROR = "ERROR WITHOUT EXCEPTION DETAILS";
	public static final String ERROR_LOG_TABLE_WARNING = "WARNING DETAILS";
	
	//Error Log Columns
	public static final List<String> ERROR_LOG_COLUMNS_EXCEPTIONS = new ArrayList<String>();
	/**
	 * These lists are declared empty here and filled together in the single static block below,
	 * which must stay after these declarations.
	 */
	public static final List<String> ERROR_LOG_COLUMNS_EXCEPTIONS_SUMMARY = new ArrayList<String>();
	public static final List<String> ERROR_LOG_COLUMNS_ERRORS = new ArrayList<String>();
	public static final List<String> ERROR_LOG_COLUMNS_WARNINGS = new ArrayList<String>();
	/**
	 * Error log graph kinds; filled below with the simple kind only.
	 */
	public static final List<Integer> ERROR_LOG_SUMMARY_GRAPH = new ArrayList<Integer>();
	
	/**
	 * The error log summary graph uses the same 1700 by 500 pixel size as the other summaries.
	 */
	public static final int ERROR_LOG_SUMMARY_WIDTH = 1700;
	public static final int ERROR_LOG_SUMMARY_HEIGHT = 500;
	
	static{
		
		// Added first in the block, but order across different lists does not matter; only the
		// order within each list does.
		ERROR_LOG_SUMMARY_GRAPH.add(PLOT_SIMPLE_GRAPH);
		
		// Exception details show the error message, the exception, then how many times the pair
		// occurred.
		ERROR_LOG_COLUMNS_EXCEPTIONS.add(COLUMN_ERROR_MESSAGE);
		ERROR_LOG_COLUMNS_EXCEPTIONS.add(COLUMN_EXCEPTION_MESSAGE);
		ERROR_LOG_COLUMNS_EXCEPTIONS.add(COLUMN_COUNT);
		
		// Errors without an exception and warnings (below) each have just a message column and a
		// count.
		ERROR_LOG_COLUMNS_ERRORS.add(COLUMN_ERROR_MESSAGE);
		ERROR_LOG_COLUMNS_ERRORS.add(COLUMN_COUNT);
		
		ERROR_LOG_COLUMNS_WARNINGS.add(COLUMN_WARNING_MESSAGE);
		ERROR_LOG_COLUMNS_WARNINGS.add(COLUMN_COUNT);
		
		// The exception summary repeats the detail columns but adds Source before Count, making it
		// the only error log list with four columns.
		ERROR_LOG_COLUMNS_EXCEPTIONS_SUMMARY.add(COLUMN_ERROR_MESSAGE);
		ERROR_LOG_COLUMNS_EXCEPTIONS_SUMMARY.add(COLUMN_EXCEPTION_MESSAGE);
		ERROR_LOG_COLUMNS_EXCEPTIONS_SUMMARY.add(COLUMN_SOURCE);
		ERROR_LOG_COLUMNS_EXCEPTIONS_SUMMARY.add(COLUMN_COUNT);
	}

}
