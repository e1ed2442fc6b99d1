/*
 * Holds the process-wide configuration for comparing report tables from four families: Performance
 * Analytics (PA), JMeter, Engine and GC. For each family, maps keyed by table name give the
 * row-key columns, whether a group ID is added, the columns left out of comparison, the columns
 * published, and a sort type per column index ("text", "digit" or "perfdiff") for the common and
 * non-common header layouts. Every collection is filled by static initializer blocks. Those blocks
 * run once, in textual order, when the class is first initialized, so each block sits below the
 * field it fills. Every summary-table name constant resolves to the string SUMMARY, so any of them
 * finds the same entry in any map.
 */
package com.linkedin.performance.diff;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.filters.StringFilterCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static. The only work done at run time is the static blocks below. The lists,
 * maps and arrays stay mutable behind their final references, so an add or put by any caller
 * changes what every other caller sees. The blocks all run during class initialization, which the
 * JVM finishes before any other thread can read these fields.
 */
public class DiffConstants
{
	/**
	 * Holds the same text as DATA_KEY. String.equals and hashCode treat the two as one key, so
	 * changing one without the other makes lookups by the two names stop matching each other.
	 */
	public static final String META_KEY_NAME = "Log File";

	/**
	 * The PA blocks below register their summary entries under this constant. PA_TABLE_SUMMARY,
	 * JMETER_TABLE_SUMMARY, ENGINE_TABLE_SUMMARY and GC_TABLE_SUMMARY also resolve to SUMMARY, and
	 * the Engine and GC names derive from PA_TABLE_SUMMARY rather than from this one. Both
	 * literals must stay equal for a PA lookup by PA_TABLE_SUMMARY to find the entries stored
	 * here.
	 */
	public static final String TABLE_SUMMARY = "SUMMARY";

	public static final String DATA_KEY = "Log File";

	/**
	 * Three distinct int codes, 1, 2 and 3. A switch or equality test depends only on their being
	 * distinct, so a new code must not reuse one of these values.
	 */
	public static final int VERSION_CURRENT = 1;

	public static final int VERSION_BASELINE = 2;

	public static final int VERSION_COMMON = 3;

	/**
	 * A sentinel string, spelled differently from every column name declared in this class. Test
	 * for it with equals before treating a cell as a number.
	 */
	public static final String DIVIDED_BY_ZERO = "DIVIDED_BY_ZERO";

	/**
	 * Only a label. No map in this class uses it as a key.
	 */
	public static final String RESULT_INFO = "Result Info";

	/// Performance Analytics Report -- Table Names ///

	// Details based on Entry Point & API
	public static final String PA_TABLE_DETAILS_API_AND_ENTRY = "DETAILS BASED ON ENTRY POINT AND API";
	// Details based on API only
	public static final String PA_TABLE_DETAILS_API_ONLY = "DETAILS BASED ON API ONLY";
	// Details based on Entry Point only
	public static final String PA_TABLE_DETAILS_ENTRY_ONLY = "DETAILS BASED ON ENTRY POINT ONLY";
	// Details based on Pagekey only
	public static final String PA_TABLE_DETAILS_PAGEKEY_ONLY = "DETAILS BASED ON PAGEKEY ONLY";
	// Table Names Constants
	public static final String PA_TABLE_SUMMARY = "SUMMARY";

	/// Performance Analytics Report -- Column Names ///

	// Marker for a column that is not found
	public static final String COLUMN_NOT_FOUND = "NOT_FOUND";
	// Table Columns Constants:
	public static final String[] PA_COLS_DETAILS_API_AND_ENTRY = {"Entry Point", "Pagekey"};
	/**
	 * Each PA_COLS_ array is stored by reference in PA_TABLE_ROW_KEYS, so editing an element here
	 * also changes what the map returns for that table. The API-and-entry table keys on two
	 * columns, Entry Point then Pagekey. Each of the other details tables keys on one.
	 */
	public static final String[] PA_COLS_DETAILS_API_ONLY = {"API"};
	/**
	 * NON_EXISTENT appears in none of the PA_TABLE_PUBLISH lists. The Engine and GC summary arrays
	 * below use the same literal.
	 */
	public static final String[] PA_COLS_SUMMARY = {"NON_EXISTENT"};
	public static final String[] PA_COLS_DETAILS_ENTRY_ONLY = {"Entry Point"};
	public static final String[] PA_COLS_DETAILS_PAGEKEY_ONLY = {"Pagekey"};
	/**
	 * Declared above the static block that fills it. A static initializer may not read a static
	 * field by simple name before that field's declaration, so moving this line below the block
	 * would not compile.
	 */
	public static final Map<String, String[]> PA_TABLE_ROW_KEYS = new HashMap<String, String[]>();

	// Columns that are not comparable in Performance Analytics tables
	public static final Map<String, List<String>> PA_TABLE_NON_COMPARABLE = new HashMap<String, List<String>>();
	// Columns published for Performance Analytics tables
	public static final Map<String, List<String>> PA_TABLE_PUBLISH = new HashMap<String, List<String>>();

	// Individual Column Titles used for Grouping Performance Analytics Columns
	public static final String PA_COL_GROUP_ID = "Group ID";
	/**
	 * These PA_COL_ texts are the header names used in the non-comparable and publish lists. They
	 * are matched with String.equals, so spacing, case and the unit text in parentheses all count.
	 */
	public static final String PA_COL_API = "API";
	public static final String PA_COL_ENTRY_POINT = "Entry Point";
	public static final String PA_COL_PAGEKEY = "Pagekey";
	public static final String PA_COL_SERVICE = "Pagekey";
	/**
	 * The same text is repeated as COLUMN_THROUGHPUT below and as a bare literal in the JMeter
	 * publish lists. Renaming a header means changing all three places, or the lists will name
	 * different columns.
	 */
	public static final String PA_COL_THROUGHPUT = "Throughput (req/s)";
	public static final String PA_COL_COUNT = "Count";
	public static final String PA_COL_MEAN = "Mean (ms)";
	public static final String PA_COL_MIN = "Min (ms)";
	public static final String PA_COL_MAX = "Max (ms)";
	public static final String PA_COL_MEDIAN = "Median (ms)";
	public static final String PA_COL_NINETY_PERCENTILE = "90 Percentile (ms)";
	public static final String PA_COL_STD_DEVIATION = "Std. Deviation";
	/**
	 * Appears in every PA details publish list, last in each, and in none of the summary publish
	 * lists.
	 */
	public static final String PA_COL_CONTRIBUTION = "% Contribution";
	/**
	 * Published only for the PA summary table, where it is the first entry. The JMeter summary
	 * publish list also reuses this constant.
	 */
	public static final String PA_COL_DURATION = "Duration (s)";

	/**
	 * List of tables that require to be processed!
	 */
	public static final List<String> PA_TABLES_TO_BE_PROCESSED = new ArrayList<String>();

	/**
	 * Iteration over this ArrayList follows insertion order: summary first, then the four details
	 * tables. A new PA table needs its name added here and an entry in each PA_ map keyed by table
	 * name. Otherwise HashMap.get returns null for it.
	 */
	static
	{
		PA_TABLES_TO_BE_PROCESSED.add(TABLE_SUMMARY);
		PA_TABLES_TO_BE_PROCESSED.add(PA_TABLE_DETAILS_API_AND_ENTRY);
		PA_TABLES_TO_BE_PROCESSED.add(PA_TABLE_DETAILS_API_ONLY);
		PA_TABLES_TO_BE_PROCESSED.add(PA_TABLE_DETAILS_ENTRY_ONLY);
		PA_TABLES_TO_BE_PROCESSED.add(PA_TABLE_DETAILS_PAGEKEY_ONLY);
	}

	/**
	 * Tables that need group ID to be generated prefixed to their row keys.
	 * Value is true if the tables need group ID.
	 */
	public static final Map<String, Boolean> PA_ADD_GROUP_ID = new HashMap<String, Boolean>();

	/**
	 * Summary maps to false and each details table to true. A get for a name that is absent
	 * returns null, and unboxing that null into a primitive boolean throws NullPointerException,
	 * so every table in PA_TABLES_TO_BE_PROCESSED needs an entry here.
	 */
	static
	{
		PA_ADD_GROUP_ID.put(TABLE_SUMMARY, false);
		PA_ADD_GROUP_ID.put(PA_TABLE_DETAILS_API_AND_ENTRY, true);
		PA_ADD_GROUP_ID.put(PA_TABLE_DETAILS_API_ONLY, true);
		PA_ADD_GROUP_ID.put(PA_TABLE_DETAILS_ENTRY_ONLY, true);
		PA_ADD_GROUP_ID.put(PA_TABLE_DETAILS_PAGEKEY_ONLY, true);
	}

	/**
	 * Performance Analytics table row key columns for all tables.
	 */
	static
	{
		// Each of the five names in PA_TABLES_TO_BE_PROCESSED gets exactly one row-key array here,
		// so the two collections list the same tables.
		PA_TABLE_ROW_KEYS.put(TABLE_SUMMARY, PA_COLS_SUMMARY);
		PA_TABLE_ROW_KEYS.put(PA_TABLE_DETAILS_API_AND_ENTRY, PA_COLS_DETAILS_API_AND_ENTRY);
		PA_TABLE_ROW_KEYS.put(PA_TABLE_DETAILS_API_ONLY, PA_COLS_DETAILS_API_ONLY);
		PA_TABLE_ROW_KEYS.put(PA_TABLE_DETAILS_ENTRY_ONLY, PA_COLS_DETAILS_ENTRY_ONLY);
		PA_TABLE_ROW_KEYS.put(PA_TABLE_DETAILS_PAGEKEY_ONLY, PA_COLS_DETAILS_PAGEKEY_ONLY);
	}

	/**
	 * Each table's list is built in full and then stored. Each map value is therefore a separate
	 * ArrayList, and adding to one never affects another table. The summary list stays empty, so
	 * no summary column is marked non-comparable.
	 */
	static
	{
		List<String> pa_table_summary = new ArrayList<String>();

		// Names four columns while the table's row key holds only two. API and Group ID are listed
		// here as well, next to the Entry Point and Pagekey key columns.
		List<String> pa_table_details_api_and_entry = new ArrayList<String>();
		pa_table_details_api_and_entry.add(PA_COL_API);
		pa_table_details_api_and_entry.add(PA_COL_ENTRY_POINT);
		pa_table_details_api_and_entry.add(PA_COL_PAGEKEY);
		pa_table_details_api_and_entry.add(PA_COL_GROUP_ID);

		// Holds the same three names, in the same order, as the entry-only list below. The two are
		// still separate objects.
		List<String> pa_table_details_api_only = new ArrayList<String>();
		pa_table_details_api_only.add(PA_COL_API);
		pa_table_details_api_only.add(PA_COL_ENTRY_POINT);
		pa_table_details_api_only.add(PA_COL_GROUP_ID);

		List<String> pa_table_details_entry_only = new ArrayList<String>();
		pa_table_details_entry_only.add(PA_COL_API);
		pa_table_details_entry_only.add(PA_COL_ENTRY_POINT);
		pa_table_details_entry_only.add(PA_COL_GROUP_ID);

		// Differs from the two lists above only in naming Pagekey where they name Entry Point.
		List<String> pa_table_details_pagekey_only = new ArrayList<String>();
		pa_table_details_pagekey_only.add(PA_COL_API);
		pa_table_details_pagekey_only.add(PA_COL_PAGEKEY);
		pa_table_details_pagekey_only.add(PA_COL_GROUP_ID);

		// Every PA table, summary included, gets a list here. A get with a name from
		// PA_TABLES_TO_BE_PROCESSED therefore never returns null.
		PA_TABLE_NON_COMPARABLE.put(TABLE_SUMMARY, pa_table_summary);
		PA_TABLE_NON_COMPARABLE.put(PA_TABLE_DETAILS_API_AND_ENTRY, pa_table_details_api_and_entry);
		PA_TABLE_NON_COMPARABLE.put(PA_TABLE_DETAILS_API_ONLY, pa_table_details_api_only);
		PA_TABLE_NON_COMPARABLE.put(PA_TABLE_DETAILS_ENTRY_ONLY, pa_table_details_entry_only);
		PA_TABLE_NON_COMPARABLE.put(PA_TABLE_DETAILS_PAGEKEY_ONLY, pa_table_details_pagekey_only);
	}

	/**
	 * Each publish list keeps its insertion order. The summary list adds Min before Max, while all
	 * four details lists add Max before Min, so code that relies on list position sees that
	 * difference.
	 */
	static
	{
		// Nine columns, all numeric measures. The nine "perfdiff" indices, 3 to 11, in
		// PA_COMP_SUMMARY_HEADER_MAP match this count.
		List<String> pa_table_publish_summary = new ArrayList<String>();
		pa_table_publish_summary.add(PA_COL_DURATION);
		pa_table_publish_summary.add(PA_COL_THROUGHPUT);
		pa_table_publish_summary.add(PA_COL_COUNT);
		pa_table_publish_summary.add(PA_COL_MEAN);
		pa_table_publish_summary.add(PA_COL_MIN);
		pa_table_publish_summary.add(PA_COL_MAX);
		pa_table_publish_summary.add(PA_COL_MEDIAN);
		pa_table_publish_summary.add(PA_COL_NINETY_PERCENTILE);
		pa_table_publish_summary.add(PA_COL_STD_DEVIATION);

		// Twelve columns: three name columns (API, Entry Point, Pagekey) and nine measures. In
		// entryPointSortMap the three "text" indices are 2 to 4 and the nine "perfdiff" indices
		// are 5 to 13, so the counts line up.
		List<String> pa_table_publish_details_api_and_entry = new ArrayList<String>();
		pa_table_publish_details_api_and_entry.add(PA_COL_API);
		pa_table_publish_details_api_and_entry.add(PA_COL_ENTRY_POINT);
		pa_table_publish_details_api_and_entry.add(PA_COL_PAGEKEY);
		pa_table_publish_details_api_and_entry.add(PA_COL_THROUGHPUT);
		pa_table_publish_details_api_and_entry.add(PA_COL_COUNT);
		pa_table_publish_details_api_and_entry.add(PA_COL_MEAN);
		pa_table_publish_details_api_and_entry.add(PA_COL_MAX);
		pa_table_publish_details_api_and_entry.add(PA_COL_MIN);
		pa_table_publish_details_api_and_entry.add(PA_COL_MEDIAN);
		pa_table_publish_details_api_and_entry.add(PA_COL_NINETY_PERCENTILE);
		pa_table_publish_details_api_and_entry.add(PA_COL_STD_DEVIATION);
		pa_table_publish_details_api_and_entry.add(PA_COL_CONTRIBUTION);

		// Ten columns: API and nine measures. apiSortMap has one "text" index (2) and nine
		// "perfdiff" indices (3 to 11), so the counts line up.
		List<String> pa_table_publish_details_api_only = new ArrayList<String>();
		pa_table_publish_details_api_only.add(PA_COL_API);
		pa_table_publish_details_api_only.add(PA_COL_THROUGHPUT);
		pa_table_publish_details_api_only.add(PA_COL_COUNT);
		pa_table_publish_details_api_only.add(PA_COL_MEAN);
		pa_table_publish_details_api_only.add(PA_COL_MAX);
		pa_table_publish_details_api_only.add(PA_COL_MIN);
		pa_table_publish_details_api_only.add(PA_COL_MEDIAN);
		pa_table_publish_details_api_only.add(PA_COL_NINETY_PERCENTILE);
		pa_table_publish_details_api_only.add(PA_COL_STD_DEVIATION);
		pa_table_publish_details_api_only.add(PA_COL_CONTRIBUTION);

		// Same measures as the API-only list, led by Entry Point instead of API. That gives ten
		// columns, matching entrySortMap's one "text" index and nine "perfdiff" indices.
		List<String> pa_table_publish_details_entry_only = new ArrayList<String>();
		pa_table_publish_details_entry_only.add(PA_COL_ENTRY_POINT);
		pa_table_publish_details_entry_only.add(PA_COL_THROUGHPUT);
		pa_table_publish_details_entry_only.add(PA_COL_COUNT);
		pa_table_publish_details_entry_only.add(PA_COL_MEAN);
		pa_table_publish_details_entry_only.add(PA_COL_MAX);
		pa_table_publish_details_entry_only.add(PA_COL_MIN);
		pa_table_publish_details_entry_only.add(PA_COL_MEDIAN);
		pa_table_publish_details_entry_only.add(PA_COL_NINETY_PERCENTILE);
		pa_table_publish_details_entry_only.add(PA_COL_STD_DEVIATION);
		pa_table_publish_details_entry_only.add(PA_COL_CONTRIBUTION);

		// Led by Pagekey, then the same nine measures. The ten columns match pagekeySortMap's
		// layout.
		List<String> pa_table_publish_details_pagekey_only = new ArrayList<String>();
		pa_table_publish_details_pagekey_only.add(PA_COL_PAGEKEY);
		pa_table_publish_details_pagekey_only.add(PA_COL_THROUGHPUT);
		pa_table_publish_details_pagekey_only.add(PA_COL_COUNT);
		pa_table_publish_details_pagekey_only.add(PA_COL_MEAN);
		pa_table_publish_details_pagekey_only.add(PA_COL_MAX);
		pa_table_publish_details_pagekey_only.add(PA_COL_MIN);
		pa_table_publish_details_pagekey_only.add(PA_COL_MEDIAN);
		pa_table_publish_details_pagekey_only.add(PA_COL_NINETY_PERCENTILE);
		pa_table_publish_details_pagekey_only.add(PA_COL_STD_DEVIATION);
		pa_table_publish_details_pagekey_only.add(PA_COL_CONTRIBUTION);

		// Each of the five PA tables receives its own publish list. None of them contains Group
		// ID, although PA_TABLE_NON_COMPARABLE lists it for every details table.
		PA_TABLE_PUBLISH.put(TABLE_SUMMARY, pa_table_publish_summary);
		PA_TABLE_PUBLISH.put(PA_TABLE_DETAILS_API_AND_ENTRY, pa_table_publish_details_api_and_entry);
		PA_TABLE_PUBLISH.put(PA_TABLE_DETAILS_API_ONLY, pa_table_publish_details_api_only);
		PA_TABLE_PUBLISH.put(PA_TABLE_DETAILS_ENTRY_ONLY, pa_table_publish_details_entry_only);
		PA_TABLE_PUBLISH.put(PA_TABLE_DETAILS_PAGEKEY_ONLY, pa_table_publish_details_pagekey_only);
	}

	// Table Header -- Sort Types
	/* Sort type per column index: "text", "digit" or "perfdiff".
	 */

	// Details based on Entry Point and API common columns sort
	private static Map<Integer, String> entryPointSortMap = new HashMap<Integer, String>();

	/**
	 * No entry exists for index 0, unlike the non-common map below, which starts at 0.
	 * HashMap.get(0) on this map returns null. Index 1 is the only "digit" index, 2 to 4 are
	 * "text", and 5 to 13 are "perfdiff", so thirteen indices in all.
	 */
	static
	{
		// Performance Analytics Table Header Map for Details based on Entry Point and API columns
		entryPointSortMap.put(1, "digit"); // same columns for common columns
		entryPointSortMap.put(2, "text");
		//2 and 3 columns are identical for common and non-common columns
		entryPointSortMap.put(3, "text");
		entryPointSortMap.put(4, "text");

		entryPointSortMap.put(5, "perfdiff");
		entryPointSortMap.put(6, "perfdiff");
		entryPointSortMap.put(7, "perfdiff");
		entryPointSortMap.put(8, "perfdiff");
		entryPointSortMap.put(9, "perfdiff");
		entryPointSortMap.put(10, "perfdiff");
		entryPointSortMap.put(11, "perfdiff");
		entryPointSortMap.put(12, "perfdiff");
		entryPointSortMap.put(13, "perfdiff");
	}

	// Details based on Entry Point and API non-common table sort
	private static Map<Integer, String> entryPointNonCommonSortMap = new HashMap<Integer, String>();

	/**
	 * Indices 0 to 4 match the non-common layout's leading columns: 0, 2, 3 and 4 are "text" and 1
	 * is "digit". Indices 5 to 13, which are "perfdiff" in the common map, are plain "digit" here.
	 * That gives fourteen entries, one more than the common map because of index 0.
	 */
	static
	{
		// Performance Analytics Table Header Map for Details based on Entry Point and API columns
		entryPointNonCommonSortMap.put(0, "text");
		entryPointNonCommonSortMap.put(1, "digit"); // same columns for common columns
		entryPointNonCommonSortMap.put(2, "text");
		//2 and 3 columns are identical for common and non-common columns
		entryPointNonCommonSortMap.put(3, "text");
		entryPointNonCommonSortMap.put(4, "text");

		entryPointNonCommonSortMap.put(5, "digit");
		entryPointNonCommonSortMap.put(6, "digit");
		entryPointNonCommonSortMap.put(7, "digit");
		entryPointNonCommonSortMap.put(8, "digit");
		entryPointNonCommonSortMap.put(9, "digit");
		entryPointNonCommonSortMap.put(10, "digit");
		entryPointNonCommonSortMap.put(11, "digit");
		entryPointNonCommonSortMap.put(12, "digit");
		entryPointNonCommonSortMap.put(13, "digit");
	}

	// Details based on API common columns sort
	private static Map<Integer, String> apiSortMap = new HashMap<Integer, String>();

	/**
	 * Eleven indices: 1 is "digit", 2 is "text", and 3 to 11 are "perfdiff". entrySortMap and
	 * pagekeySortMap hold identical entries, but each is its own HashMap, so editing one does not
	 * change the others.
	 */
	static
	{
		apiSortMap.put(1, "digit");
		apiSortMap.put(2, "text");
		apiSortMap.put(3, "perfdiff");
		apiSortMap.put(4, "perfdiff");
		apiSortMap.put(5, "perfdiff");
		apiSortMap.put(6, "perfdiff");
		apiSortMap.put(7, "perfdiff");
		apiSortMap.put(8, "perfdiff");
		apiSortMap.put(9, "perfdiff");
		apiSortMap.put(10, "perfdiff");
		apiSortMap.put(11, "perfdiff");
	}

	//  Details based on API non-common table sort
	private static Map<Integer, String> apiNonCommonSortMap = new HashMap<Integer, String>();

	/**
	 * Twelve indices, 0 to 11. Only 0 and 2 are "text", and everything else is "digit", including
	 * 3 to 11, which the common API map marks "perfdiff".
	 */
	static
	{
		apiNonCommonSortMap.put(0, "text");
		apiNonCommonSortMap.put(1, "digit");
		apiNonCommonSortMap.put(2, "text");
		apiNonCommonSortMap.put(3, "digit");
		apiNonCommonSortMap.put(4, "digit");
		apiNonCommonSortMap.put(5, "digit");
		apiNonCommonSortMap.put(6, "digit");
		apiNonCommonSortMap.put(7, "digit");
		apiNonCommonSortMap.put(8, "digit");
		apiNonCommonSortMap.put(9, "digit");
		apiNonCommonSortMap.put(10, "digit");
		apiNonCommonSortMap.put(11, "digit");
	}

	// Details based on Entry Point common columns sort
	private static Map<Integer, String> entrySortMap = new HashMap<Integer, String>();

	/**
	 * Same entries as apiSortMap. It is kept as a separate object so that a change to the
	 * entry-only layout does not alter the API-only one.
	 */
	static
	{
		entrySortMap.put(1, "digit");
		entrySortMap.put(2, "text");
		entrySortMap.put(3, "perfdiff");
		entrySortMap.put(4, "perfdiff");
		entrySortMap.put(5, "perfdiff");
		entrySortMap.put(6, "perfdiff");
		entrySortMap.put(7, "perfdiff");
		entrySortMap.put(8, "perfdiff");
		entrySortMap.put(9, "perfdiff");
		entrySortMap.put(10, "perfdiff");
		entrySortMap.put(11, "perfdiff");
	}

	//  Details based on Entry Point non-common table sort
	private static Map<Integer, String> entryNonCommonSortMap = new HashMap<Integer, String>();

	/**
	 * Same entries as apiNonCommonSortMap, in a separate HashMap.
	 */
	static
	{
		entryNonCommonSortMap.put(0, "text");
		entryNonCommonSortMap.put(1, "digit");
		entryNonCommonSortMap.put(2, "text");
		entryNonCommonSortMap.put(3, "digit");
		entryNonCommonSortMap.put(4, "digit");
		entryNonCommonSortMap.put(5, "digit");
		entryNonCommonSortMap.put(6, "digit");
		entryNonCommonSortMap.put(7, "digit");
		entryNonCommonSortMap.put(8, "digit");
		entryNonCommonSortMap.put(9, "digit");
		entryNonCommonSortMap.put(10, "digit");
		entryNonCommonSortMap.put(11, "digit");
	}

	// Details based on Pagekey common columns sort
	private static Map<Integer, String> pagekeySortMap = new HashMap<Integer, String>();

	/**
	 * Same eleven entries as apiSortMap and entrySortMap: one "digit", one "text", nine
	 * "perfdiff".
	 */
	static
	{
		pagekeySortMap.put(1, "digit");
		pagekeySortMap.put(2, "text");
		pagekeySortMap.put(3, "perfdiff");
		pagekeySortMap.put(4, "perfdiff");
		pagekeySortMap.put(5, "perfdiff");
		pagekeySortMap.put(6, "perfdiff");
		pagekeySortMap.put(7, "perfdiff");
		pagekeySortMap.put(8, "perfdiff");
		pagekeySortMap.put(9, "perfdiff");
		pagekeySortMap.put(10, "perfdiff");
		pagekeySortMap.put(11, "perfdiff");
	}

	//  Details based on Pagekey non-common table sort
	private static Map<Integer, String> pagekeyNonCommonSortMap = new HashMap<Integer, String>();

	/**
	 * Same twelve entries as the other single-key non-common maps: "text" at 0 and 2, "digit"
	 * everywhere else.
	 */
	static
	{
		pagekeyNonCommonSortMap.put(0, "text");
		pagekeyNonCommonSortMap.put(1, "digit");
		pagekeyNonCommonSortMap.put(2, "text");
		pagekeyNonCommonSortMap.put(3, "digit");
		pagekeyNonCommonSortMap.put(4, "digit");
		pagekeyNonCommonSortMap.put(5, "digit");
		pagekeyNonCommonSortMap.put(6, "digit");
		pagekeyNonCommonSortMap.put(7, "digit");
		pagekeyNonCommonSortMap.put(8, "digit");
		pagekeyNonCommonSortMap.put(9, "digit");
		pagekeyNonCommonSortMap.put(10, "digit");
		pagekeyNonCommonSortMap.put(11, "digit");
	}

	/**
	 * Sort types of the common and non-common headers per table.
	 */
	public static final Map<String, Map<Integer, String>> PA_COMMON_HEADER_MAP = new HashMap<String, Map<Integer, String>>();

	/**
	 * Neither header map has an entry for the summary table, so HashMap.get returns null for
	 * SUMMARY. Summary sort types live in PA_COMP_SUMMARY_HEADER_MAP and
	 * PA_NON_COMP_SUMMARY_HEADER_MAP, which are keyed by column index alone.
	 */
	public static final Map<String, Map<Integer, String>> PA_NON_COMMON_HEADER_MAP = new HashMap<String, Map<Integer, String>>();

	/**
	 * Stores references to the eight private maps, not copies. A later put on, for example,
	 * entryPointSortMap shows up through PA_COMMON_HEADER_MAP, and a put through the public map
	 * reaches the private field.
	 */
	static
	{
		PA_COMMON_HEADER_MAP.put(PA_TABLE_DETAILS_API_AND_ENTRY, entryPointSortMap);
		PA_COMMON_HEADER_MAP.put(PA_TABLE_DETAILS_API_ONLY, apiSortMap);
		PA_COMMON_HEADER_MAP.put(PA_TABLE_DETAILS_ENTRY_ONLY, entrySortMap);
		PA_COMMON_HEADER_MAP.put(PA_TABLE_DETAILS_PAGEKEY_ONLY, pagekeySortMap);

		PA_NON_COMMON_HEADER_MAP.put(PA_TABLE_DETAILS_API_AND_ENTRY, entryPointNonCommonSortMap);
		PA_NON_COMMON_HEADER_MAP.put(PA_TABLE_DETAILS_API_ONLY, apiNonCommonSortMap);
		PA_NON_COMMON_HEADER_MAP.put(PA_TABLE_DETAILS_ENTRY_ONLY, entryNonCommonSortMap);
		PA_NON_COMMON_HEADER_MAP.put(PA_TABLE_DETAILS_PAGEKEY_ONLY, pagekeyNonCommonSortMap);
	}

	/**
	 * Sort Columns for Common Headers per table
	 */
	public static final Map<String, Integer> PA_COMMON_SORT_COLUMNS = new HashMap<String, Integer>();

	/**
	 * Each value is a column index into that table's common sort map. In both cases it is the
	 * third "perfdiff" index: 7 within 5 to 13, and 5 within 3 to 11. The third measure in each of
	 * those tables' publish lists is Mean (ms).
	 */
	static
	{
		PA_COMMON_SORT_COLUMNS.put(PA_TABLE_DETAILS_API_AND_ENTRY, 7);
		PA_COMMON_SORT_COLUMNS.put(PA_TABLE_DETAILS_API_ONLY, 5);
		PA_COMMON_SORT_COLUMNS.put(PA_TABLE_DETAILS_ENTRY_ONLY, 5);
		PA_COMMON_SORT_COLUMNS.put(PA_TABLE_DETAILS_PAGEKEY_ONLY, 5);
	}

	/**
	 * This class adds no entries, so a get for any table returns null until something puts one.
	 * Callers reading it have to handle that null.
	 */
	public static final Map<String, Integer> PA_NON_COMMON_SORT_COLUMNS = new HashMap<String, Integer>();

	/**
	 * Entry for Summary Comparison Table Header
	 */
	public static final Map<Integer, String> PA_COMP_SUMMARY_HEADER_MAP = new HashMap<Integer, String>();

	/**
	 * Same index layout as apiSortMap: 1 is "digit", 2 is "text", and 3 to 11 are "perfdiff". The
	 * nine "perfdiff" indices match the nine columns in the PA summary publish list.
	 */
	static
	{
		PA_COMP_SUMMARY_HEADER_MAP.put(1, "digit"); // same columns for common columns
		PA_COMP_SUMMARY_HEADER_MAP.put(2, "text");

		// Common Columns Header Sort for others
		// CURRENT, BASELINE, ... columns
		PA_COMP_SUMMARY_HEADER_MAP.put(3, "perfdiff");
		PA_COMP_SUMMARY_HEADER_MAP.put(4, "perfdiff");
		PA_COMP_SUMMARY_HEADER_MAP.put(5, "perfdiff");
		PA_COMP_SUMMARY_HEADER_MAP.put(6, "perfdiff");
		PA_COMP_SUMMARY_HEADER_MAP.put(7, "perfdiff");
		PA_COMP_SUMMARY_HEADER_MAP.put(8, "perfdiff");
		PA_COMP_SUMMARY_HEADER_MAP.put(9, "perfdiff");
		PA_COMP_SUMMARY_HEADER_MAP.put(10, "perfdiff");
		PA_COMP_SUMMARY_HEADER_MAP.put(11, "perfdiff");
	}

	public static final Map<Integer, String> PA_NON_COMP_SUMMARY_HEADER_MAP = new HashMap<Integer, String>();

	/**
	 * Indices 0 to 11, with "text" at 0 and 2 and "digit" elsewhere. It is the non-comparison
	 * counterpart of the map above and has one extra leading index, 0.
	 */
	static
	{
		PA_NON_COMP_SUMMARY_HEADER_MAP.put(0, "text");
		PA_NON_COMP_SUMMARY_HEADER_MAP.put(1, "digit"); // same columns for common columns
		PA_NON_COMP_SUMMARY_HEADER_MAP.put(2, "text");

		PA_NON_COMP_SUMMARY_HEADER_MAP.put(3, "digit");
		PA_NON_COMP_SUMMARY_HEADER_MAP.put(4, "digit");
		PA_NON_COMP_SUMMARY_HEADER_MAP.put(5, "digit");
		PA_NON_COMP_SUMMARY_HEADER_MAP.put(6, "digit");
		PA_NON_COMP_SUMMARY_HEADER_MAP.put(7, "digit");
		PA_NON_COMP_SUMMARY_HEADER_MAP.put(8, "digit");
		PA_NON_COMP_SUMMARY_HEADER_MAP.put(9, "digit");
		PA_NON_COMP_SUMMARY_HEADER_MAP.put(10, "digit");
		PA_NON_COMP_SUMMARY_HEADER_MAP.put(11, "digit");
	}

	/**
	 * Sort column indices for the summary tables.
	 */
	public static final int PA_COMP_SUMMARY_HEADER_SORT_COLUMN = 6;

	/**
	 * -1 is below every key in PA_NON_COMP_SUMMARY_HEADER_MAP, whose lowest index is 0, so it
	 * never names a configured column. The comparison value 6, above, is the fourth "perfdiff"
	 * index (3, 4, 5, 6), and Mean (ms) is the fourth entry in the PA summary publish list.
	 */
	public static final int PA_NON_COMP_SUMMARY_HEADER_SORT_COLUMN = -1;

	/// JMeter Report -- Table Names ///
	public static final String JMETER_TABLE_SUMMARY = TABLE_SUMMARY;
	/**
	 * JMETER_TABLE_SUMMARY just above reuses TABLE_SUMMARY, so JMeter and PA summary entries share
	 * the key SUMMARY.
	 */
	public static final String JMETER_TABLE_SUCCESS_DETAILS = "TEST SUCCESS DETAILS";

	public static final List<String> JMETER_TABLES_TO_BE_PROCESSED = new ArrayList<String>();
	/**
	 * Two JMeter tables, summary first. Each JMETER_ map below needs an entry for both names,
	 * except the header and sort-column maps, which register only the success details table.
	 */
	static
	{
		JMETER_TABLES_TO_BE_PROCESSED.add(JMETER_TABLE_SUMMARY);
		JMETER_TABLES_TO_BE_PROCESSED.add(JMETER_TABLE_SUCCESS_DETAILS);
	}

	public static final Map<String, String[]> JMETER_TABLE_ROW_KEYS = new HashMap<String, String[]>();
	public static final String[] JMETER_COLS_SUMMARY = {"Type"};
	/**
	 * Both JMeter tables key on a single column: Type for the summary and URL for success details.
	 * The same texts appear as COLUMN_TYPE and COLUMN_URL further down.
	 */
	public static final String[] JMETER_COLS_SUCCESS_DETAILS = {"URL"};

	/**
	 * The arrays are stored by reference, as in PA_TABLE_ROW_KEYS, so changing an element of
	 * JMETER_COLS_SUMMARY changes the map's entry as well.
	 */
	static
	{
		JMETER_TABLE_ROW_KEYS.put(JMETER_TABLE_SUMMARY, JMETER_COLS_SUMMARY);
		JMETER_TABLE_ROW_KEYS.put(JMETER_TABLE_SUCCESS_DETAILS, JMETER_COLS_SUCCESS_DETAILS);
	}

	public static final Map<String, Boolean> JMETER_ADD_GROUP_ID = new HashMap<String, Boolean>();

	/**
	 * Summary maps to false and success details to true. A missing name would return null, and
	 * unboxing it to boolean throws NullPointerException.
	 */
	static
	{
		JMETER_ADD_GROUP_ID.put(JMETER_TABLE_SUMMARY, false);
		JMETER_ADD_GROUP_ID.put(JMETER_TABLE_SUCCESS_DETAILS, true);
	}

	public static final Map<String, Boolean> JMETER_SORT_BY_ROW_KEY = new HashMap<String, Boolean>();

	/**
	 * Only the JMeter family has a sort-by-row-key map in this class. Summary maps to false and
	 * success details to true, so only the details table is marked for ordering by its URL key.
	 */
	static
	{
		JMETER_SORT_BY_ROW_KEY.put(JMETER_TABLE_SUMMARY, false);
		JMETER_SORT_BY_ROW_KEY.put(JMETER_TABLE_SUCCESS_DETAILS, true);
	}

	/// JMeter Report -- Table Content ///
	// Columns that are not comparable in JMeter tables
	public static final Map<String, List<String>> JMETER_TABLE_NON_COMPARABLE = new HashMap<String, List<String>>();
	// Columns published for JMeter tables
	public static final Map<String, List<String>> JMETER_TABLE_PUBLISH = new HashMap<String, List<String>>();

	//Filter conditions
	public static final FilterCondition JMETER_ROWS_TO_BE_IGNORED_FILTER = new StringFilterCondition();

	/**
	 * Declared as a FilterCondition but created as a StringFilterCondition. That lets the static
	 * block further down cast it to reach addExcludePatterns, and the cast cannot fail because the
	 * field is final. The JMeter filter declared just above receives no patterns in this class.
	 */
	public static final FilterCondition SUMMARY_ROWS_TO_BE_IGNORED_FILTER = new StringFilterCondition();

	static
	{
		// Each table's only non-comparable column is its own row key, Type or URL. These are
		// written as literals equal to the row-key arrays above, so renaming a key column means
		// changing both places.
		List<String> jmeter_table_noncomp_summary = new ArrayList<String>();
		jmeter_table_noncomp_summary.add("Type");

		List<String> jmeter_table_noncomp_success_details = new ArrayList<String>();
		jmeter_table_noncomp_success_details.add("URL");

		JMETER_TABLE_NON_COMPARABLE.put(JMETER_TABLE_SUMMARY, jmeter_table_noncomp_summary);
		JMETER_TABLE_NON_COMPARABLE.put(JMETER_TABLE_SUCCESS_DETAILS, jmeter_table_noncomp_success_details);
	}

	static
	{
		// Sixteen columns, led by the row key Type. PA_COL_DURATION is the only constant used
		// here; the other entries are literals with the same text as the COLUMN_ constants, and
		// String.equals matches them all the same.
		List<String> jmeter_table_publish_summary = new ArrayList<String>();
		jmeter_table_publish_summary.add("Type");
		jmeter_table_publish_summary.add(PA_COL_DURATION);
		jmeter_table_publish_summary.add("Throughput (req/s)");
		jmeter_table_publish_summary.add("Count");
		jmeter_table_publish_summary.add("Mean (ms)");
		jmeter_table_publish_summary.add("Min (ms)");
		jmeter_table_publish_summary.add("Max (ms)");
		jmeter_table_publish_summary.add("Median (ms)");
		jmeter_table_publish_summary.add("90 Percentile (ms)");
		jmeter_table_publish_summary.add("Std. Deviation");
		jmeter_table_publish_summary.add("Average Bytes");
		jmeter_table_publish_summary.add("Total Bytes");
		jmeter_table_publish_summary.add("Error Count");
		jmeter_table_publish_summary.add("% Error");
		jmeter_table_publish_summary.add("Http 400s");
		jmeter_table_publish_summary.add("Http 500s");

		// Sixteen columns: URL, fifteen measures, and % Contribution as the last entry. Unlike the
		// summary list it has no Duration (s).
		List<String> jmeter_table_publish_success_details = new ArrayList<String>();
		jmeter_table_publish_success_details.add("URL");
		jmeter_table_publish_success_details.add("Throughput (req/s)");
		jmeter_table_publish_success_details.add("Count");
		jmeter_table_publish_success_details.add("Mean (ms)");
		jmeter_table_publish_success_details.add("Min (ms)");
		jmeter_table_publish_success_details.add("Max (ms)");
		jmeter_table_publish_success_details.add("Median (ms)");
		jmeter_table_publish_success_details.add("90 Percentile (ms)");
		jmeter_table_publish_success_details.add("Std. Deviation");
		jmeter_table_publish_success_details.add("Average Bytes");
		jmeter_table_publish_success_details.add("Total Bytes");
		jmeter_table_publish_success_details.add("Error Count");
		jmeter_table_publish_success_details.add("% Error");
		jmeter_table_publish_success_details.add("Http 400s");
		jmeter_table_publish_success_details.add("Http 500s");
		jmeter_table_publish_success_details.add("% Contribution");

		JMETER_TABLE_PUBLISH.put(JMETER_TABLE_SUMMARY, jmeter_table_publish_summary);
		JMETER_TABLE_PUBLISH.put(JMETER_TABLE_SUCCESS_DETAILS, jmeter_table_publish_success_details);
	}

	private static Map<Integer, String> jmeterDetailsSortMap = new HashMap<Integer, String>();

	/**
	 * Sixteen indices: 1 is "digit", 2 is "text", and 3 to 16 are "perfdiff", which gives fourteen
	 * "perfdiff" positions.
	 */
	static
	{
		jmeterDetailsSortMap.put(1, "digit");
		jmeterDetailsSortMap.put(2, "text");
		jmeterDetailsSortMap.put(3, "perfdiff");
		jmeterDetailsSortMap.put(4, "perfdiff");
		jmeterDetailsSortMap.put(5, "perfdiff");
		jmeterDetailsSortMap.put(6, "perfdiff");
		jmeterDetailsSortMap.put(7, "perfdiff");
		jmeterDetailsSortMap.put(8, "perfdiff");
		jmeterDetailsSortMap.put(9, "perfdiff");
		jmeterDetailsSortMap.put(10, "perfdiff");
		jmeterDetailsSortMap.put(11, "perfdiff");
		jmeterDetailsSortMap.put(12, "perfdiff");
		jmeterDetailsSortMap.put(13, "perfdiff");
		jmeterDetailsSortMap.put(14, "perfdiff");
		jmeterDetailsSortMap.put(15, "perfdiff");
		jmeterDetailsSortMap.put(16, "perfdiff");
	}

	private static Map<Integer, String> jmeterDetailsNonComSortMap = new HashMap<Integer, String>();

	/**
	 * Indices 0 to 16, with "text" at 0 and 2 and "digit" elsewhere. That is one more index than
	 * the common map, at 0.
	 */
	static
	{
		jmeterDetailsNonComSortMap.put(0, "text");
		jmeterDetailsNonComSortMap.put(1, "digit");
		jmeterDetailsNonComSortMap.put(2, "text");
		jmeterDetailsNonComSortMap.put(3, "digit");
		jmeterDetailsNonComSortMap.put(4, "digit");
		jmeterDetailsNonComSortMap.put(5, "digit");
		jmeterDetailsNonComSortMap.put(6, "digit");
		jmeterDetailsNonComSortMap.put(7, "digit");
		jmeterDetailsNonComSortMap.put(8, "digit");
		jmeterDetailsNonComSortMap.put(9, "digit");
		jmeterDetailsNonComSortMap.put(10, "digit");
		jmeterDetailsNonComSortMap.put(11, "digit");
		jmeterDetailsNonComSortMap.put(12, "digit");
		jmeterDetailsNonComSortMap.put(13, "digit");
		jmeterDetailsNonComSortMap.put(14, "digit");
		jmeterDetailsNonComSortMap.put(15, "digit");
		jmeterDetailsNonComSortMap.put(16, "digit");
	}

	/**
	 * Entry for Common Headers per table
	 */
	public static final Map<String, Map<Integer, String>> JMETER_COMMON_HEADER_MAP = new HashMap<String, Map<Integer, String>>();

	/**
	 * Only the success details table is registered, so a get for the JMeter summary returns null
	 * from both header maps.
	 */
	static
	{
		JMETER_COMMON_HEADER_MAP.put(JMETER_TABLE_SUCCESS_DETAILS, jmeterDetailsSortMap);
	}

	public static final Map<String, Map<Integer, String>> JMETER_NON_COMMON_HEADER_MAP = new HashMap<String, Map<Integer, String>>();

	static
	{
		JMETER_NON_COMMON_HEADER_MAP.put(JMETER_TABLE_SUCCESS_DETAILS, jmeterDetailsNonComSortMap);
	}

	public static final Map<String, Integer> JMETER_COMMON_SORT_COLUMNS = new HashMap<String, Integer>();

	static
	{
		// 5 is the third "perfdiff" index in jmeterDetailsSortMap (3, 4, 5). Mean (ms) is the
		// third measure in the success details publish list.
		JMETER_COMMON_SORT_COLUMNS.put(JMETER_TABLE_SUCCESS_DETAILS, 5);
	}

	/**
	 * This class adds no entries, so every get returns null.
	 */
	public static final Map<String, Integer> JMETER_NON_COMMON_SORT_COLUMNS = new HashMap<String, Integer>();

	static
	{
		// The patterns are anchored regular expressions that match only the whole values Error and
		// Success. The list is handed to the summary filter through a cast, which is needed
		// because the field's declared type is FilterCondition.
		List<String> summary_exclude_patterns = new ArrayList<String>();
		summary_exclude_patterns.add("^Error$");
		summary_exclude_patterns.add("^Success$");

		((StringFilterCondition) SUMMARY_ROWS_TO_BE_IGNORED_FILTER).addExcludePatterns(summary_exclude_patterns);
	}

	// Table Columns Definition Constants
	public static final String COLUMN_TYPE = "Type";
	/**
	 * Generic COLUMN_ header texts used by the Engine blocks below. They repeat the PA_COL_ texts
	 * character for character. COLUMN_SERVICE is the exception: it holds Service, not Pagekey.
	 */
	public static final String COLUMN_URL = "URL";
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
	public static final String COLUMN_PERCENT_ERROR = "% Error";
	/**
	 * Http 200s and Http 300s appear only in the Engine publish lists. The JMeter lists publish
	 * 400s and 500s only.
	 */
	public static final String COLUMN_HTTP_200 = "Http 200s";
	public static final String COLUMN_HTTP_300 = "Http 300s";
	public static final String COLUMN_HTTP_400 = "Http 400s";
	public static final String COLUMN_HTTP_500 = "Http 500s";
	public static final String COLUMN_GROUP_ID = "Group ID";
	public static final String COLUMN_API = "API";
	public static final String COLUMN_ENTRY_POINT = "Entry Point";
	/**
	 * Listed as non-comparable for the Engine API-and-entry table and deliberately left out of its
	 * publish list, as the note in that block says.
	 */
	public static final String COLUMN_SERVICE = "Service";

	/**
	 * Engine lists use these KBytes headers in place of COLUMN_AVERAGE_BYTES and
	 * COLUMN_TOTAL_BYTES. Engine and JMeter byte columns therefore have different names and never
	 * match each other.
	 */
	public static final String ENGINE_COLUMN_AVERAGE_BYTES = "Avg KBytes";
	public static final String ENGINE_COLUMN_TOTAL_BYTES = "Total KBytes";

	/**
	 * GC header texts keep their own spelling and case: Full Gc Count next to GC Failure Count,
	 * and KBytes/sec next to KBytes/Sec. String.equals is case-sensitive, so normalizing them
	 * would change which headers they match.
	 */
	public static final String GC_COLUMN_FILE_INFORMATION = "File Information";
	public static final String GC_COLUMN_FOOTPRINT = "Footprint (M)";
	public static final String GC_COLUMN_FREED_MEMORY = "Freed Memory (M)";
	public static final String GC_COLUMN_FREED_MEM_PER_MIN = "Freed Mem(K)/Min";
	public static final String GC_COLUMN_TOTAL_TIME = "Total Time (Min)";
	public static final String GC_COLUMN_ACC_PAUSES = "Acc pauses (s)";
	public static final String GC_COLUMN_THROUGHPUT = "Throughput(%)";
	public static final String GC_COLUMN_FULL_GC_PERFORMANCE = "Full GC Performance (K/Sec)";
	public static final String GC_COLUMN_GC_PERFORMANCE = "GC Performance (K/Sec)";
	public static final String GC_COLUMN_CMS_COUNT = "CMS Count";
	public static final String GC_COLUMN_FULL_GC_COUNT = "Full Gc Count";
	public static final String GC_COLUMN_SYSTEM_FULL_GC_COUNT = "System Full Gc Count";
	public static final String GC_COLUMN_GC_FAILURE_COUNT = "GC Failure Count";
	public static final String GC_COLUMN_AVG_AFTER_FULL_GC = "Avg after full GC (M)";
	public static final String GC_COLUMN_AVG_AFTER_GC = "Avg after GC (M)";
	public static final String GC_COLUMN_FREED_BY_FULL_GC = "Freed by full GC (M)";
	public static final String GC_COLUMN_FREED_BY_GC = "Freed by GC (M)";
	public static final String GC_COLUMN_AVG_FREED_FULL_GC = "Avg freed full GC (M/coll)";
	public static final String GC_COLUMN_AVG_FREED_GC = "Avg freed GC (M/coll)";
	public static final String GC_COLUMN_AVG_REL_INC_AFTER_FGC = "Avg rel inc after FGC (K/coll)";
	public static final String GC_COLUMN_AVG_REL_INC_AFTER_GC = "Avg rel inc after GC (K/coll)";
	public static final String GC_COLUMN_SLOPE_FULL_GC = "Slope full GC (KBytes/sec)";
	public static final String GC_COLUMN_SLOPE_GC = "Slope GC (KBytes/Sec)";
	public static final String GC_COLUMN_ACC_FULL_GC = "Acc full GC (s)";
	public static final String GC_COLUMN_ACC_GC = "Acc GC (s)";
	public static final String GC_COLUMN_MIN_PAUSE = "Min Pause (s)";
	public static final String GC_COLUMN_MAX_PAUSE = "Max Pause (s)";
	public static final String GC_COLUMN_AVG_PAUSE = "Avg Pause (s)";
	public static final String GC_COLUMN_AVG_FULL_GC = "Avg full GC (s)";
	public static final String GC_COLUMN_AVG_GC = "Avg GC (s)";

	// Engine report Table Names
	public static final List<String> ENGINE_TABLES_TO_BE_PROCESSED = new ArrayList<String>();

	/**
	 * Engine table names are the PA strings themselves, so Engine and PA maps use identical keys.
	 * No Engine pagekey-only table is declared.
	 */
	public static final String ENGINE_TABLE_DETAILS_API_AND_ENTRY = PA_TABLE_DETAILS_API_AND_ENTRY;
	public static final String ENGINE_TABLE_DETAILS_API_ONLY = PA_TABLE_DETAILS_API_ONLY;
	public static final String ENGINE_TABLE_DETAILS_ENTRY_ONLY = PA_TABLE_DETAILS_ENTRY_ONLY;
	public static final String ENGINE_TABLE_SUMMARY = PA_TABLE_SUMMARY;

	/**
	 * Four Engine tables, summary first. Each ENGINE_ map keyed by table name needs entries for
	 * these names.
	 */
	static
	{
		ENGINE_TABLES_TO_BE_PROCESSED.add(ENGINE_TABLE_SUMMARY);
		ENGINE_TABLES_TO_BE_PROCESSED.add(ENGINE_TABLE_DETAILS_API_AND_ENTRY);
		ENGINE_TABLES_TO_BE_PROCESSED.add(ENGINE_TABLE_DETAILS_API_ONLY);
		ENGINE_TABLES_TO_BE_PROCESSED.add(ENGINE_TABLE_DETAILS_ENTRY_ONLY);
	}

	// Engine Report_Table Columns definition
	public static final Map<String, String[]> ENGINE_TABLE_ROW_KEYS = new HashMap<String, String[]>();
	/**
	 * The Engine API-and-entry table keys on Entry Point alone, where the PA table of the same
	 * name keys on Entry Point and Pagekey. Because the two families share table names, pick the
	 * map by family, not by name.
	 */
	public static final String[] ENGINE_COLS_DETAILS_API_AND_ENTRY = {"Entry Point"};
	public static final String[] ENGINE_COLS_DETAILS_API_ONLY = {"API"};
	/**
	 * Same NON_EXISTENT literal as the PA and GC summary row keys. None of the Engine publish
	 * lists contains it.
	 */
	public static final String[] ENGINE_COLS_SUMMARY = {"NON_EXISTENT"};
	public static final String[] ENGINE_COLS_DETAILS_ENTRY_ONLY = {"Entry Point"};

	/**
	 * One row-key array per name in ENGINE_TABLES_TO_BE_PROCESSED, stored by reference.
	 */
	static
	{
		ENGINE_TABLE_ROW_KEYS.put(ENGINE_TABLE_SUMMARY, ENGINE_COLS_SUMMARY);
		ENGINE_TABLE_ROW_KEYS.put(ENGINE_TABLE_DETAILS_API_AND_ENTRY, ENGINE_COLS_DETAILS_API_AND_ENTRY);
		ENGINE_TABLE_ROW_KEYS.put(ENGINE_TABLE_DETAILS_API_ONLY, ENGINE_COLS_DETAILS_API_ONLY);
		ENGINE_TABLE_ROW_KEYS.put(ENGINE_TABLE_DETAILS_ENTRY_ONLY, ENGINE_COLS_DETAILS_ENTRY_ONLY);
	}

	public static final Map<String, Boolean> ENGINE_ADD_GROUP_ID = new HashMap<String, Boolean>();

	/**
	 * Same pattern as PA_ADD_GROUP_ID: false for summary and true for the three details tables. A
	 * get for an unregistered name returns null.
	 */
	static
	{
		ENGINE_ADD_GROUP_ID.put(ENGINE_TABLE_SUMMARY, false);
		ENGINE_ADD_GROUP_ID.put(ENGINE_TABLE_DETAILS_API_AND_ENTRY, true);
		ENGINE_ADD_GROUP_ID.put(ENGINE_TABLE_DETAILS_API_ONLY, true);
		ENGINE_ADD_GROUP_ID.put(ENGINE_TABLE_DETAILS_ENTRY_ONLY, true);
	}

	// Columns that are not comparable in Engine Report Tables
	public static final Map<String, List<String>> ENGINE_TABLE_NON_COMPARABLE = new HashMap<String, List<String>>();

	/**
	 * The summary list is empty. The API-and-entry list adds COLUMN_SERVICE where the PA version
	 * adds Pagekey, and both single-key lists name API, Entry Point and Group ID.
	 */
	static
	{
		List<String> engine_table_summary = new ArrayList<String>();

		List<String> engine_table_details_api_and_entry = new ArrayList<String>();
		engine_table_details_api_and_entry.add(COLUMN_API);
		engine_table_details_api_and_entry.add(COLUMN_ENTRY_POINT);
		engine_table_details_api_and_entry.add(COLUMN_SERVICE);
		engine_table_details_api_and_entry.add(COLUMN_GROUP_ID);

		List<String> engine_table_details_api_only = new ArrayList<String>();
		engine_table_details_api_only.add(COLUMN_API);
		engine_table_details_api_only.add(COLUMN_ENTRY_POINT);
		engine_table_details_api_only.add(COLUMN_GROUP_ID);

		List<String> engine_table_details_entry_only = new ArrayList<String>();
		engine_table_details_entry_only.add(COLUMN_API);
		engine_table_details_entry_only.add(COLUMN_ENTRY_POINT);
		engine_table_details_entry_only.add(COLUMN_GROUP_ID);

		ENGINE_TABLE_NON_COMPARABLE.put(ENGINE_TABLE_SUMMARY, engine_table_summary);
		ENGINE_TABLE_NON_COMPARABLE.put(ENGINE_TABLE_DETAILS_API_AND_ENTRY, engine_table_details_api_and_entry);
		ENGINE_TABLE_NON_COMPARABLE.put(ENGINE_TABLE_DETAILS_API_ONLY, engine_table_details_api_only);
		ENGINE_TABLE_NON_COMPARABLE.put(ENGINE_TABLE_DETAILS_ENTRY_ONLY, engine_table_details_entry_only);
	}

	public static final Map<String, List<String>> ENGINE_TABLE_PUBLISH = new HashMap<String, List<String>>();

	/**
	 * Summary publishes fifteen measures, matching the fifteen "perfdiff" indices (3 to 17) of
	 * ENGINE_COMP_SUMMARY_HEADER_MAP. The API-and-entry list orders Max before Min, while the
	 * other Engine lists order Min before Max.
	 */
	static
	{
		List<String> engine_table_publish_summary = new ArrayList<String>();
		engine_table_publish_summary.add(COLUMN_DURATION);
		engine_table_publish_summary.add(COLUMN_THROUGHPUT);
		engine_table_publish_summary.add(COLUMN_COUNT);
		engine_table_publish_summary.add(COLUMN_MEAN);
		engine_table_publish_summary.add(COLUMN_MIN);
		engine_table_publish_summary.add(COLUMN_MAX);
		engine_table_publish_summary.add(COLUMN_MEDIAN);
		engine_table_publish_summary.add(COLUMN_NINETY_PERCENTILE);
		engine_table_publish_summary.add(COLUMN_STD_DEVIATION);
		engine_table_publish_summary.add(ENGINE_COLUMN_AVERAGE_BYTES);
		engine_table_publish_summary.add(ENGINE_COLUMN_TOTAL_BYTES);
		engine_table_publish_summary.add(COLUMN_HTTP_200);
		engine_table_publish_summary.add(COLUMN_HTTP_300);
		engine_table_publish_summary.add(COLUMN_HTTP_400);
		engine_table_publish_summary.add(COLUMN_HTTP_500);

		List<String> engine_table_publish_details_api_and_entry = new ArrayList<String>();
		engine_table_publish_details_api_and_entry.add(COLUMN_API);
		engine_table_publish_details_api_and_entry.add(COLUMN_ENTRY_POINT);
		// Ignore the service column from results
		engine_table_publish_details_api_and_entry.add(COLUMN_THROUGHPUT);
		engine_table_publish_details_api_and_entry.add(COLUMN_COUNT);
		engine_table_publish_details_api_and_entry.add(COLUMN_MEAN);
		engine_table_publish_details_api_and_entry.add(COLUMN_MAX);
		engine_table_publish_details_api_and_entry.add(COLUMN_MIN);
		engine_table_publish_details_api_and_entry.add(COLUMN_MEDIAN);
		engine_table_publish_details_api_and_entry.add(COLUMN_NINETY_PERCENTILE);
		engine_table_publish_details_api_and_entry.add(COLUMN_STD_DEVIATION);
		engine_table_publish_details_api_and_entry.add(ENGINE_COLUMN_AVERAGE_BYTES);
		engine_table_publish_details_api_and_entry.add(ENGINE_COLUMN_TOTAL_BYTES);
		engine_table_publish_details_api_and_entry.add(COLUMN_HTTP_200);
		engine_table_publish_details_api_and_entry.add(COLUMN_HTTP_300);
		engine_table_publish_details_api_and_entry.add(COLUMN_HTTP_400);
		engine_table_publish_details_api_and_entry.add(COLUMN_HTTP_500);
		engine_table_publish_details_api_and_entry.add(COLUMN_CONTRIBUTION);

		List<String> engine_table_publish_details_api_only = new ArrayList<String>();
		engine_table_publish_details_api_only.add(COLUMN_API);
		engine_table_publish_details_api_only.add(COLUMN_THROUGHPUT);
		engine_table_publish_details_api_only.add(COLUMN_COUNT);
		engine_table_publish_details_api_only.add(COLUMN_MEAN);
		engine_table_publish_details_api_only.add(COLUMN_MIN);
		engine_table_publish_details_api_only.add(COLUMN_MAX);
		engine_table_publish_details_api_only.add(COLUMN_MEDIAN);
		engine_table_publish_details_api_only.add(COLUMN_NINETY_PERCENTILE);
		engine_table_publish_details_api_only.add(COLUMN_STD_DEVIATION);
		engine_table_publish_details_api_only.add(ENGINE_COLUMN_AVERAGE_BYTES);
		engine_table_publish_details_api_only.add(ENGINE_COLUMN_TOTAL_BYTES);
		engine_table_publish_details_api_only.add(COLUMN_HTTP_200);
		engine_table_publish_details_api_only.add(COLUMN_HTTP_300);
		engine_table_publish_details_api_only.add(COLUMN_HTTP_400);
		engine_table_publish_details_api_only.add(COLUMN_HTTP_500);
		engine_table_publish_details_api_only.add(COLUMN_CONTRIBUTION);

		List<String> engine_table_publish_details_entry_only = new ArrayList<String>();
		engine_table_publish_details_entry_only.add(COLUMN_ENTRY_POINT);
		engine_table_publish_details_entry_only.add(COLUMN_THROUGHPUT);
		engine_table_publish_details_entry_only.add(COLUMN_COUNT);
		engine_table_publish_details_entry_only.add(COLUMN_MEAN);
		engine_table_publish_details_entry_only.add(COLUMN_MIN);
		engine_table_publish_details_entry_only.add(COLUMN_MAX);
		engine_table_publish_details_entry_only.add(COLUMN_MEDIAN);
		engine_table_publish_details_entry_only.add(COLUMN_NINETY_PERCENTILE);
		engine_table_publish_details_entry_only.add(COLUMN_STD_DEVIATION);
		engine_table_publish_details_entry_only.add(ENGINE_COLUMN_AVERAGE_BYTES);
		engine_table_publish_details_entry_only.add(ENGINE_COLUMN_TOTAL_BYTES);
		engine_table_publish_details_entry_only.add(COLUMN_HTTP_200);
		engine_table_publish_details_entry_only.add(COLUMN_HTTP_300);
		engine_table_publish_details_entry_only.add(COLUMN_HTTP_400);
		engine_table_publish_details_entry_only.add(COLUMN_HTTP_500);
		engine_table_publish_details_entry_only.add(COLUMN_CONTRIBUTION);

		ENGINE_TABLE_PUBLISH.put(ENGINE_TABLE_SUMMARY, engine_table_publish_summary);
		ENGINE_TABLE_PUBLISH.put(ENGINE_TABLE_DETAILS_API_AND_ENTRY, engine_table_publish_details_api_and_entry);
		ENGINE_TABLE_PUBLISH.put(ENGINE_TABLE_DETAILS_API_ONLY, engine_table_publish_details_api_only);
		ENGINE_TABLE_PUBLISH.put(ENGINE_TABLE_DETAILS_ENTRY_ONLY, engine_table_publish_details_entry_only);
	}

	// Table Header Sort Types
	/* Sort type per column index: "text", "digit" or "perfdiff".
	 */

	// Details based on Entry Point and API common columns sort
	private static Map<Integer, String> engineEntryPointSortMap = new HashMap<Integer, String>();

	/**
	 * Eighteen indices: 1 is "digit", 2 and 3 are "text", and 4 to 18 are "perfdiff". The two
	 * "text" indices match the two name columns (API, Entry Point) in the publish list, and the
	 * fifteen "perfdiff" indices match its fifteen measures.
	 */
	static
	{
		// Engine Table Header Map for Details based on Entry Point and API columns
		engineEntryPointSortMap.put(1, "digit"); // same columns for common columns
		engineEntryPointSortMap.put(2, "text");
		engineEntryPointSortMap.put(3, "text");
		//2 and 3 columns are identical for common and non-common columns

		// Common Columns Header Sort for others
		// CURRENT, BASELINE, ... columns
		engineEntryPointSortMap.put(4, "perfdiff");
		engineEntryPointSortMap.put(5, "perfdiff");
		engineEntryPointSortMap.put(6, "perfdiff");
		engineEntryPointSortMap.put(7, "perfdiff");
		engineEntryPointSortMap.put(8, "perfdiff");
		engineEntryPointSortMap.put(9, "perfdiff");
		engineEntryPointSortMap.put(10, "perfdiff");
		engineEntryPointSortMap.put(11, "perfdiff");
		engineEntryPointSortMap.put(12, "perfdiff");
		engineEntryPointSortMap.put(13, "perfdiff");
		engineEntryPointSortMap.put(14, "perfdiff");
		engineEntryPointSortMap.put(15, "perfdiff");
		engineEntryPointSortMap.put(16, "perfdiff");
		engineEntryPointSortMap.put(17, "perfdiff");
		engineEntryPointSortMap.put(18, "perfdiff");
	}

	// Details based on Entry Point and API non-common table sort
	private static Map<Integer, String> engineEntryPointNonCommonSortMap = new HashMap<Integer, String>();

	/**
	 * Indices 0 to 18, with "text" at 0, 2 and 3 and "digit" everywhere else. Index 0 is the extra
	 * leading column of the non-common layout.
	 */
	static
	{
		// Engine Table Header Map for Details based on Entry Point and API columns
		engineEntryPointNonCommonSortMap.put(0, "text");
		engineEntryPointNonCommonSortMap.put(1, "digit"); // same columns for common columns
		engineEntryPointNonCommonSortMap.put(2, "text");
		engineEntryPointNonCommonSortMap.put(3, "text");
		//2 and 3 columns are identical for common and non-common columns

		engineEntryPointNonCommonSortMap.put(4, "digit");
		engineEntryPointNonCommonSortMap.put(5, "digit");
		engineEntryPointNonCommonSortMap.put(6, "digit");
		engineEntryPointNonCommonSortMap.put(7, "digit");
		engineEntryPointNonCommonSortMap.put(8, "digit");
		engineEntryPointNonCommonSortMap.put(9, "digit");
		engineEntryPointNonCommonSortMap.put(10, "digit");
		engineEntryPointNonCommonSortMap.put(11, "digit");
		engineEntryPointNonCommonSortMap.put(12, "digit");
		engineEntryPointNonCommonSortMap.put(13, "digit");
		engineEntryPointNonCommonSortMap.put(14, "digit");
		engineEntryPointNonCommonSortMap.put(15, "digit");
		engineEntryPointNonCommonSortMap.put(16, "digit");
		engineEntryPointNonCommonSortMap.put(17, "digit");
		engineEntryPointNonCommonSortMap.put(18, "digit");
	}

	// Details based on API common columns sort
	private static Map<Integer, String> engineApiSortMap = new HashMap<Integer, String>();
	/**
	 * Seventeen indices: 1 is "digit", 2 is "text", and 3 to 17 are "perfdiff". The one "text"
	 * index and fifteen "perfdiff" indices match the API column and fifteen measures in the Engine
	 * API-only publish list.
	 */
	static
	{
		engineApiSortMap.put(1, "digit"); // same columns for common columns
		engineApiSortMap.put(2, "text");

		// Common Columns Header Sort for others
		// CURRENT, BASELINE, ... columns
		engineApiSortMap.put(3, "perfdiff");
		engineApiSortMap.put(4, "perfdiff");
		engineApiSortMap.put(5, "perfdiff");
		engineApiSortMap.put(6, "perfdiff");
		engineApiSortMap.put(7, "perfdiff");
		engineApiSortMap.put(8, "perfdiff");
		engineApiSortMap.put(9, "perfdiff");
		engineApiSortMap.put(10, "perfdiff");
		engineApiSortMap.put(11, "perfdiff");
		engineApiSortMap.put(12, "perfdiff");
		engineApiSortMap.put(13, "perfdiff");
		engineApiSortMap.put(14, "perfdiff");
		engineApiSortMap.put(15, "perfdiff");
		engineApiSortMap.put(16, "perfdiff");
		engineApiSortMap.put(17, "perfdiff");
	}

	// Details based on API non-common table sort
	private static Map<Integer, String> engineApiNonCommonSortMap = new HashMap<Integer, String>();

	/**
	 * Indices 0 to 17, with "text" at 0 and 2 and "digit" elsewhere. Index 3 is "digit" here while
	 * the API-and-entry non-common map gives it "text".
	 */
	static
	{
		engineApiNonCommonSortMap.put(0, "text");
		engineApiNonCommonSortMap.put(1, "digit"); // same columns for common columns
		engineApiNonCommonSortMap.put(2, "text");
		engineApiNonCommonSortMap.put(3, "digit");

		engineApiNonCommonSortMap.put(4, "digit");
		engineApiNonCommonSortMap.put(5, "digit");
		engineApiNonCommonSortMap.put(6, "digit");
		engineApiNonCommonSortMap.put(7, "digit");
		engineApiNonCommonSortMap.put(8, "digit");
		engineApiNonCommonSortMap.put(9, "digit");
		engineApiNonCommonSortMap.put(10, "digit");
		engineApiNonCommonSortMap.put(11, "digit");
		engineApiNonCommonSortMap.put(12, "digit");
		engineApiNonCommonSortMap.put(13, "digit");
		engineApiNonCommonSortMap.put(14, "digit");
		engineApiNonCommonSortMap.put(15, "digit");
		engineApiNonCommonSortMap.put(16, "digit");
		engineApiNonCommonSortMap.put(17, "digit");
	}

	// Details based on Entry Point common columns sort
	private static Map<Integer, String> engineEntrySortMap = new HashMap<Integer, String>();

	/**
	 * Same entries as engineApiSortMap, in a separate HashMap. The entry-only publish list
	 * likewise has one name column and fifteen measures.
	 */
	static
	{
		engineEntrySortMap.put(1, "digit"); // same columns for common columns
		engineEntrySortMap.put(2, "text");

		// Common Columns Header Sort for others
		// CURRENT, BASELINE, ... columns
		engineEntrySortMap.put(3, "perfdiff");
		engineEntrySortMap.put(4, "perfdiff");
		engineEntrySortMap.put(5, "perfdiff");
		engineEntrySortMap.put(6, "perfdiff");
		engineEntrySortMap.put(7, "perfdiff");
		engineEntrySortMap.put(8, "perfdiff");
		engineEntrySortMap.put(9, "perfdiff");
		engineEntrySortMap.put(10, "perfdiff");
		engineEntrySortMap.put(11, "perfdiff");
		engineEntrySortMap.put(12, "perfdiff");
		engineEntrySortMap.put(13, "perfdiff");
		engineEntrySortMap.put(14, "perfdiff");
		engineEntrySortMap.put(15, "perfdiff");
		engineEntrySortMap.put(16, "perfdiff");
		engineEntrySortMap.put(17, "perfdiff");
	}

	// Details based on Entry Point non-common table sort
	private static Map<Integer, String> engineEntryNonCommonSortMap = new HashMap<Integer, String>();

	/**
	 * Same entries as engineApiNonCommonSortMap, kept as its own object.
	 */
	static
	{
		engineEntryNonCommonSortMap.put(0, "text");
		engineEntryNonCommonSortMap.put(1, "digit"); // same columns for common columns
		engineEntryNonCommonSortMap.put(2, "text");
		engineEntryNonCommonSortMap.put(3, "digit");

		engineEntryNonCommonSortMap.put(4, "digit");
		engineEntryNonCommonSortMap.put(5, "digit");
		engineEntryNonCommonSortMap.put(6, "digit");
		engineEntryNonCommonSortMap.put(7, "digit");
		engineEntryNonCommonSortMap.put(8, "digit");
		engineEntryNonCommonSortMap.put(9, "digit");
		engineEntryNonCommonSortMap.put(10, "digit");
		engineEntryNonCommonSortMap.put(11, "digit");
		engineEntryNonCommonSortMap.put(12, "digit");
		engineEntryNonCommonSortMap.put(13, "digit");
		engineEntryNonCommonSortMap.put(14, "digit");
		engineEntryNonCommonSortMap.put(15, "digit");
		engineEntryNonCommonSortMap.put(16, "digit");
		engineEntryNonCommonSortMap.put(17, "digit");
	}

	// Sort types of the common and non-common headers for all Engine tables
	public static final Map<String, Map<Integer, String>> ENGINE_COMMON_HEADER_MAP = new HashMap<String, Map<Integer, String>>();

	public static final Map<String, Map<Integer, String>> ENGINE_NON_COMMON_HEADER_MAP = new HashMap<String, Map<Integer, String>>();

	/**
	 * Only the three Engine details tables are registered, so a get for SUMMARY returns null from
	 * both maps. The stored values are the private map objects themselves, so later edits to them
	 * show through here.
	 */
	static
	{
		ENGINE_COMMON_HEADER_MAP.put(ENGINE_TABLE_DETAILS_API_AND_ENTRY, engineEntryPointSortMap);
		ENGINE_COMMON_HEADER_MAP.put(ENGINE_TABLE_DETAILS_API_ONLY, engineApiSortMap);
		ENGINE_COMMON_HEADER_MAP.put(ENGINE_TABLE_DETAILS_ENTRY_ONLY, engineEntrySortMap);

		ENGINE_NON_COMMON_HEADER_MAP.put(ENGINE_TABLE_DETAILS_API_AND_ENTRY, engineEntryPointNonCommonSortMap);
		ENGINE_NON_COMMON_HEADER_MAP.put(ENGINE_TABLE_DETAILS_API_ONLY, engineApiNonCommonSortMap);
		ENGINE_NON_COMMON_HEADER_MAP.put(ENGINE_TABLE_DETAILS_ENTRY_ONLY, engineEntryNonCommonSortMap);
	}

	public static final Map<String, Integer> ENGINE_COMMON_SORT_COLUMNS = new HashMap<String, Integer>();
	/**
	 * Both values point at the third "perfdiff" index: 6 within 4 to 18, and 5 within 3 to 17. In
	 * both tables' publish lists the third measure is Mean (ms).
	 */
	static
	{
		ENGINE_COMMON_SORT_COLUMNS.put(ENGINE_TABLE_DETAILS_API_AND_ENTRY, 6);
		ENGINE_COMMON_SORT_COLUMNS.put(ENGINE_TABLE_DETAILS_API_ONLY, 5);
		ENGINE_COMMON_SORT_COLUMNS.put(ENGINE_TABLE_DETAILS_ENTRY_ONLY, 5);
	}
	/**
	 * This class adds no entries, so any get returns null.
	 */
	public static final Map<String, Integer> ENGINE_NON_COMMON_SORT_COLUMNS = new HashMap<String, Integer>();

	public static final Map<Integer, String> ENGINE_COMP_SUMMARY_HEADER_MAP = new HashMap<Integer, String>();

	/**
	 * Indices 1 to 17: 1 is "digit", 2 is "text", and 3 to 17 are "perfdiff", fifteen of them, one
	 * per measure in the Engine summary publish list.
	 */
	static
	{
		ENGINE_COMP_SUMMARY_HEADER_MAP.put(1, "digit"); // same columns for common columns
		ENGINE_COMP_SUMMARY_HEADER_MAP.put(2, "text");

		// Common Columns Header Sort for others
		// CURRENT, BASELINE, ... columns
		ENGINE_COMP_SUMMARY_HEADER_MAP.put(3, "perfdiff");
		ENGINE_COMP_SUMMARY_HEADER_MAP.put(4, "perfdiff");
		ENGINE_COMP_SUMMARY_HEADER_MAP.put(5, "perfdiff");
		ENGINE_COMP_SUMMARY_HEADER_MAP.put(6, "perfdiff");
		ENGINE_COMP_SUMMARY_HEADER_MAP.put(7, "perfdiff");
		ENGINE_COMP_SUMMARY_HEADER_MAP.put(8, "perfdiff");
		ENGINE_COMP_SUMMARY_HEADER_MAP.put(9, "perfdiff");
		ENGINE_COMP_SUMMARY_HEADER_MAP.put(10, "perfdiff");
		ENGINE_COMP_SUMMARY_HEADER_MAP.put(11, "perfdiff");
		ENGINE_COMP_SUMMARY_HEADER_MAP.put(12, "perfdiff");
		ENGINE_COMP_SUMMARY_HEADER_MAP.put(13, "perfdiff");
		ENGINE_COMP_SUMMARY_HEADER_MAP.put(14, "perfdiff");
		ENGINE_COMP_SUMMARY_HEADER_MAP.put(15, "perfdiff");
		ENGINE_COMP_SUMMARY_HEADER_MAP.put(16, "perfdiff");
		ENGINE_COMP_SUMMARY_HEADER_MAP.put(17, "perfdiff");
	}

	public static final Map<Integer, String> ENGINE_NON_COMP_SUMMARY_HEADER_MAP = new HashMap<Integer, String>();

	/**
	 * Indices 0 to 17, with "text" at 0 and 2 and "digit" elsewhere.
	 */
	static
	{
		ENGINE_NON_COMP_SUMMARY_HEADER_MAP.put(0, "text");
		ENGINE_NON_COMP_SUMMARY_HEADER_MAP.put(1, "digit"); // same columns for common columns
		ENGINE_NON_COMP_SUMMARY_HEADER_MAP.put(2, "text");

		ENGINE_NON_COMP_SUMMARY_HEADER_MAP.put(3, "digit");
		ENGINE_NON_COMP_SUMMARY_HEADER_MAP.put(4, "digit");
		ENGINE_NON_COMP_SUMMARY_HEADER_MAP.put(5, "digit");
		ENGINE_NON_COMP_SUMMARY_HEADER_MAP.put(6, "digit");
		ENGINE_NON_COMP_SUMMARY_HEADER_MAP.put(7, "digit");
		ENGINE_NON_COMP_SUMMARY_HEADER_MAP.put(8, "digit");
		ENGINE_NON_COMP_SUMMARY_HEADER_MAP.put(9, "digit");
		ENGINE_NON_COMP_SUMMARY_HEADER_MAP.put(10, "digit");
		ENGINE_NON_COMP_SUMMARY_HEADER_MAP.put(11, "digit");
		ENGINE_NON_COMP_SUMMARY_HEADER_MAP.put(12, "digit");
		ENGINE_NON_COMP_SUMMARY_HEADER_MAP.put(13, "digit");
		ENGINE_NON_COMP_SUMMARY_HEADER_MAP.put(14, "digit");
		ENGINE_NON_COMP_SUMMARY_HEADER_MAP.put(15, "digit");
		ENGINE_NON_COMP_SUMMARY_HEADER_MAP.put(16, "digit");
		ENGINE_NON_COMP_SUMMARY_HEADER_MAP.put(17, "digit");
	}

	/**
	 * 6 is the fourth "perfdiff" index (3, 4, 5, 6), the same position PA uses. The fourth Engine
	 * summary publish column is Mean (ms).
	 */
	public static final int ENGINE_COMP_SUMMARY_HEADER_SORT_COLUMN = 6;

	/**
	 * -1 lies below every key of ENGINE_NON_COMP_SUMMARY_HEADER_MAP, whose lowest index is 0.
	 */
	public static final int ENGINE_NON_COMP_SUMMARY_HEADER_SORT_COLUMN = -1;

	//
	// GC Report Tables
	//
	public static final List<String> GC_TABLES_TO_BE_PROCESSED = new ArrayList<String>();

	/**
	 * GC table names are independent literals. Only the GC summary reuses the shared SUMMARY key.
	 */
	public static final String GC_TABLE_MEMORY_INFORMATION = "MEMORY INFORMATION";

	public static final String GC_TABLE_PAUSE_INFORMATION = "PAUSE INFORMATION";

	public static final String GC_TABLE_SUMMARY = PA_TABLE_SUMMARY;

	/**
	 * Three GC tables, summary first. Each GC_ map keyed by table name has entries for all three.
	 */
	static
	{
		GC_TABLES_TO_BE_PROCESSED.add(GC_TABLE_SUMMARY);
		GC_TABLES_TO_BE_PROCESSED.add(GC_TABLE_MEMORY_INFORMATION);
		GC_TABLES_TO_BE_PROCESSED.add(GC_TABLE_PAUSE_INFORMATION);
	}

	//
	// GC_Report_Table Columns definition
	//
	public static final Map<String, String[]> GC_TABLE_ROW_KEYS = new HashMap<String, String[]>();
	/**
	 * All three GC tables use the NON_EXISTENT key, so none of them keys rows on a real published
	 * column. The next map also sets no group ID for any GC table.
	 */
	public static final String[] GC_COLS_MEMORY_INFORMATION = {"NON_EXISTENT"};
	public static final String[] GC_COLS_PAUSE_INFORMATION = {"NON_EXISTENT"};
	public static final String[] GC_COLS_SUMMARY = {"NON_EXISTENT"};

	static
	{
		GC_TABLE_ROW_KEYS.put(GC_TABLE_SUMMARY, GC_COLS_SUMMARY);
		GC_TABLE_ROW_KEYS.put(GC_TABLE_MEMORY_INFORMATION, GC_COLS_MEMORY_INFORMATION);
		GC_TABLE_ROW_KEYS.put(GC_TABLE_PAUSE_INFORMATION, GC_COLS_PAUSE_INFORMATION);
	}

	//
	// GC Report_Table GroupID exclusion marker
	//
	public static final Map<String, Boolean> GC_ADD_GROUP_ID = new HashMap<String, Boolean>();

	/**
	 * false for every GC table. The entries still have to exist, because a get for a missing name
	 * returns null and unboxing it throws.
	 */
	static
	{
		GC_ADD_GROUP_ID.put(GC_TABLE_SUMMARY, false);
		GC_ADD_GROUP_ID.put(GC_TABLE_MEMORY_INFORMATION, false);
		GC_ADD_GROUP_ID.put(GC_TABLE_PAUSE_INFORMATION, false);
	}

	// GC Columns that are not comparable in GC Report Tables
	public static final Map<String, List<String>> GC_TABLE_NON_COMPARABLE = new HashMap<String, List<String>>();

	/**
	 * Only the summary excludes a column, File Information, which is not in any GC publish list
	 * either. The memory and pause lists are empty but present, so a get for them never returns
	 * null.
	 */
	static
	{
		List<String> gc_table_summary = new ArrayList<String>();
		gc_table_summary.add(GC_COLUMN_FILE_INFORMATION);

		List<String> gc_table_memory_information = new ArrayList<String>();

		List<String> gc_table_pause_information = new ArrayList<String>();

		GC_TABLE_NON_COMPARABLE.put(GC_TABLE_SUMMARY, gc_table_summary);
		GC_TABLE_NON_COMPARABLE.put(GC_TABLE_MEMORY_INFORMATION, gc_table_memory_information);
		GC_TABLE_NON_COMPARABLE.put(GC_TABLE_PAUSE_INFORMATION, gc_table_pause_information);
	}

	public static final Map<String, List<String>> GC_TABLE_PUBLISH = new HashMap<String, List<String>>();

	/**
	 * Twelve summary columns, twelve memory columns and eight pause columns. Footprint (M) and
	 * Freed Memory (M) appear in both the summary and memory lists, and Acc pauses (s) in both the
	 * summary and pause lists.
	 */
	static
	{
		List<String> gc_table_publish_summary = new ArrayList<String>();
		gc_table_publish_summary.add(GC_COLUMN_FOOTPRINT);
		gc_table_publish_summary.add(GC_COLUMN_FREED_MEMORY);
		gc_table_publish_summary.add(GC_COLUMN_FREED_MEM_PER_MIN);
		gc_table_publish_summary.add(GC_COLUMN_TOTAL_TIME);
		gc_table_publish_summary.add(GC_COLUMN_ACC_PAUSES);
		gc_table_publish_summary.add(GC_COLUMN_THROUGHPUT);
		gc_table_publish_summary.add(GC_COLUMN_FULL_GC_PERFORMANCE);
		gc_table_publish_summary.add(GC_COLUMN_GC_PERFORMANCE);
		gc_table_publish_summary.add(GC_COLUMN_CMS_COUNT);
		gc_table_publish_summary.add(GC_COLUMN_FULL_GC_COUNT);
		gc_table_publish_summary.add(GC_COLUMN_SYSTEM_FULL_GC_COUNT);
		gc_table_publish_summary.add(GC_COLUMN_GC_FAILURE_COUNT);

		List<String> gc_table_publish_memory_information = new ArrayList<String>();
		gc_table_publish_memory_information.add(GC_COLUMN_FOOTPRINT);
		gc_table_publish_memory_information.add(GC_COLUMN_AVG_AFTER_FULL_GC);
		gc_table_publish_memory_information.add(GC_COLUMN_AVG_AFTER_GC);
		gc_table_publish_memory_information.add(GC_COLUMN_FREED_MEMORY);
		gc_table_publish_memory_information.add(GC_COLUMN_FREED_BY_FULL_GC);
		gc_table_publish_memory_information.add(GC_COLUMN_FREED_BY_GC);
		gc_table_publish_memory_information.add(GC_COLUMN_AVG_FREED_FULL_GC);
		gc_table_publish_memory_information.add(GC_COLUMN_AVG_FREED_GC);
		gc_table_publish_memory_information.add(GC_COLUMN_AVG_REL_INC_AFTER_FGC);
		gc_table_publish_memory_information.add(GC_COLUMN_AVG_REL_INC_AFTER_GC);
		gc_table_publish_memory_information.add(GC_COLUMN_SLOPE_FULL_GC);
		gc_table_publish_memory_information.add(GC_COLUMN_SLOPE_GC);

		List<String> gc_table_publish_pause_information = new ArrayList<String>();
		gc_table_publish_pause_information.add(GC_COLUMN_ACC_PAUSES);
		gc_table_publish_pause_information.add(GC_COLUMN_ACC_FULL_GC);
		gc_table_publish_pause_information.add(GC_COLUMN_ACC_GC);
		gc_table_publish_pause_information.add(GC_COLUMN_MIN_PAUSE);
		gc_table_publish_pause_information.add(GC_COLUMN_MAX_PAUSE);
		gc_table_publish_pause_information.add(GC_COLUMN_AVG_PAUSE);
		gc_table_publish_pause_information.add(GC_COLUMN_AVG_FULL_GC);
		gc_table_publish_pause_information.add(GC_COLUMN_AVG_GC);

		GC_TABLE_PUBLISH.put(GC_TABLE_SUMMARY, gc_table_publish_summary);
		GC_TABLE_PUBLISH.put(GC_TABLE_MEMORY_INFORMATION, gc_table_publish_memory_information);
		GC_TABLE_PUBLISH.put(GC_TABLE_PAUSE_INFORMATION, gc_table_publish_pause_information);

	}

	// Table Header Sort Types
	/* Sort type per column index: "text", "digit" or "perfdiff".
	 */

	// GC Summary Sort Types
	public static final Map<String, Map<Integer, String>> GC_COMMON_HEADER_MAP = new HashMap<String, Map<Integer, String>>();

	/**
	 * The GC_COMMON_HEADER_MAP declared just above gets no entries in this class. GC sort types
	 * are given only for the summary table, through this map and the non-comparison one below.
	 * This map has indices 1 to 14: 1 is "digit", 2 is "text", and 3 to 14 are "perfdiff", twelve
	 * of them, one per column in the GC summary publish list.
	 */
	public static final Map<Integer, String> GC_COMP_SUMMARY_HEADER_MAP = new HashMap<Integer, String>();

	static
	{
		// GC Header Map for summary comparison tables
		GC_COMP_SUMMARY_HEADER_MAP.put(1, "digit"); // same columns for common columns
		GC_COMP_SUMMARY_HEADER_MAP.put(2, "text");

		// Common Columns Header Sort for others
		// CURRENT, BASELINE, ... columns
		GC_COMP_SUMMARY_HEADER_MAP.put(3, "perfdiff");
		GC_COMP_SUMMARY_HEADER_MAP.put(4, "perfdiff");
		GC_COMP_SUMMARY_HEADER_MAP.put(5, "perfdiff");
		GC_COMP_SUMMARY_HEADER_MAP.put(6, "perfdiff");
		GC_COMP_SUMMARY_HEADER_MAP.put(7, "perfdiff");
		GC_COMP_SUMMARY_HEADER_MAP.put(8, "perfdiff");
		GC_COMP_SUMMARY_HEADER_MAP.put(9, "perfdiff");
		GC_COMP_SUMMARY_HEADER_MAP.put(10, "perfdiff");
		GC_COMP_SUMMARY_HEADER_MAP.put(11, "perfdiff");
		GC_COMP_SUMMARY_HEADER_MAP.put(12, "perfdiff");
		GC_COMP_SUMMARY_HEADER_MAP.put(13, "perfdiff");
		GC_COMP_SUMMARY_HEADER_MAP.put(14, "perfdiff");
	}

	public static final Map<Integer, String> GC_NON_COMP_SUMMARY_HEADER_MAP = new HashMap<Integer, String>();

	/**
	 * Indices 0 to 14, with "text" at 0 and 2 and "digit" elsewhere.
	 */
	static
	{
		// GC Header Map for summary non-comparison tables
		GC_NON_COMP_SUMMARY_HEADER_MAP.put(0, "text");
		GC_NON_COMP_SUMMARY_HEADER_MAP.put(1, "digit"); // same columns for common columns
		GC_NON_COMP_SUMMARY_HEADER_MAP.put(2, "text");

		GC_NON_COMP_SUMMARY_HEADER_MAP.put(3, "digit");
		GC_NON_COMP_SUMMARY_HEADER_MAP.put(4, "digit");
		GC_NON_COMP_SUMMARY_HEADER_MAP.put(5, "digit");
		GC_NON_COMP_SUMMARY_HEADER_MAP.put(6, "digit");
		GC_NON_COMP_SUMMARY_HEADER_MAP.put(7, "digit");
		GC_NON_COMP_SUMMARY_HEADER_MAP.put(8, "digit");
		GC_NON_COMP_SUMMARY_HEADER_MAP.put(9, "digit");
		GC_NON_COMP_SUMMARY_HEADER_MAP.put(10, "digit");
		GC_NON_COMP_SUMMARY_HEADER_MAP.put(11, "digit");
		GC_NON_COMP_SUMMARY_HEADER_MAP.put(12, "digit");
		GC_NON_COMP_SUMMARY_HEADER_MAP.put(13, "digit");
		GC_NON_COMP_SUMMARY_HEADER_MAP.put(14, "digit");
	}

	/**
	 * GC_NON_COMMON_HEADER_MAP and the two GC sort-column maps below get no entries in this class,
	 * so any get on them returns null.
	 */
	public static final Map<String, Map<Integer, String>> GC_NON_COMMON_HEADER_MAP = new HashMap<String, Map<Integer, String>>();

	public static final Map<String, Integer> GC_COMMON_SORT_COLUMNS = new HashMap<String, Integer>();

	public static final Map<String, Integer> GC_NON_COMMON_SORT_COLUMNS = new HashMap<String, Integer>();

	/**
	 * 8 is the sixth "perfdiff" index (3 through 8). The sixth column in the GC summary publish
	 * list is Throughput(%), unlike PA and Engine, whose summary sort position falls on Mean (ms).
	 */
	public static final int GC_COMP_SUMMARY_HEADER_SORT_COLUMN = 8;

	/**
	 * -1 lies below every key of GC_NON_COMP_SUMMARY_HEADER_MAP, whose lowest index is 0.
	 */
	public static final int GC_NON_COMP_SUMMARY_HEADER_SORT_COLUMN = -1;

	// Report Output Table
	public static final String CURRENT = "CURRENT";

	/**
	 * CURRENT and BASELINE share their names with VERSION_CURRENT and VERSION_BASELINE, but
	 * nothing in this class links the labels to those int codes.
	 */
	public static final String BASELINE = "BASELINE";

	public static final String DIFFERENCE = "DIFFERENCE";

	/**
	 * DIFFERENCE and PERCENTDIFF are distinct labels, so these output-table labels can be told
	 * apart by String.equals.
	 */
	public static final String PERCENTDIFF = "PERCENTDIFF";

}
