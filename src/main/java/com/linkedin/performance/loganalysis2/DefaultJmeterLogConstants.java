/*
 * Defines the fixed layout of the JMeter log report: the three table names, their sizes, each
 * table's column titles, and the graph and grouping settings for the success table. The lists
 * start empty, and the static initializer fills them. Java runs that initializer once, when the
 * class is first used, so any reader sees the lists already filled. Sizes and titles come from
 * LogAnalysisConstants, so changing a value there also changes this report.
 */
package com.linkedin.performance.loganalysis2;

import java.util.ArrayList;
import java.util.List;

public class DefaultJmeterLogConstants
{
  public static String DEFAULT_PERFORMANCE_SUMMARY_PAGE_PLACEHOLDER_UNUSED_GUARD = null;

  /**
   * Table names of the report; they must differ, as a repeated name drops the later table, and
   * the JMeter diff reads the first two under these names (DiffConstants.JMETER_TABLE_*).
   */
  public static final String DEFAULT_PERFORMANCE_PAGE_SUMMARY = "SUMMARY";
  public static final String DEFAULT_PERF_PAGE_SUCCESS = "TEST SUCCESS DETAILS";
  public static final String DEFAULT_PERF_PAGE_ERR = "FAILED REQUESTS";

  /**
   * The summary table takes the public access summary size, while the two detail tables below
   * share the public access details size.
   */
  public static final int DEFAULT_PERF_SUMMARY_WIDTH = LogAnalysisConstants.PUBLIC_ACCESS_SUMMARY_WIDTH;
  public static final int DEFAULT_PERF_SUMMARY_HEIGHT = LogAnalysisConstants.PUBLIC_ACCESS_SUMMARY_HEIGHT;
  public static final int DEFAULT_SUCCESS_PAGE_WIDTH = LogAnalysisConstants.PUBLIC_ACCESS_DETAILS_WIDTH;
  public static final int DEFAULT_SUCCESS_PAGE_HEIGHT = LogAnalysisConstants.PUBLIC_ACCESS_DETAILS_HEIGHT;
  /**
   * The error table uses the same width and height as the success table, so changing the details
   * constants resizes both at once.
   */
  public static final int DEFAULT_ERR_PAGE_WIDTH = LogAnalysisConstants.PUBLIC_ACCESS_DETAILS_WIDTH;
  public static final int DEFAULT_ERR_PAGE_HEIGHT = LogAnalysisConstants.PUBLIC_ACCESS_DETAILS_HEIGHT;

  /**
   * Column titles in the order DefaultJmeterLogOutputWriter fills the rows of each table.
   */
  public static final List<String> DEFAULT_PERFORMANCE_SUMMARY_COLUMNS = new ArrayList<String>();
  public static final List<String> DEFAULT_PERF_PAGE_SUCCESS_COLUMNS = new ArrayList<String>();
  public static final List<String> DEFAULT_PERF_PAGE_ERR_COLUMNS = new ArrayList<String>();

  /**
   * The success table is grouped by its first column, the sample label, with one simple graph.
   */
  public static final List<Integer> DEFAULT_PERF_PAGE_SUCCESS_GRAPH = new ArrayList<Integer>();
  public static final List<Integer> DEFAULT_PERF_PAGE_SUCCESS_GROUPING = new ArrayList<Integer>();

  /**
   * Every list below is filled here and nowhere else in this class, so a column's position is
   * simply its place in these add calls.
   */
  static
  {
    // There are sixteen summary columns. Only this table starts with the type and the test
    // duration, ahead of the shared latency, byte and error statistics.
    DEFAULT_PERFORMANCE_SUMMARY_COLUMNS.add(LogAnalysisConstants.COLUMN_TYPE);
    DEFAULT_PERFORMANCE_SUMMARY_COLUMNS.add(LogAnalysisConstants.COLUMN_DURATION);
    DEFAULT_PERFORMANCE_SUMMARY_COLUMNS.add(LogAnalysisConstants.COLUMN_THROUGHPUT);
    DEFAULT_PERFORMANCE_SUMMARY_COLUMNS.add(LogAnalysisConstants.COLUMN_COUNT);
    DEFAULT_PERFORMANCE_SUMMARY_COLUMNS.add(LogAnalysisConstants.COLUMN_MEAN);
    DEFAULT_PERFORMANCE_SUMMARY_COLUMNS.add(LogAnalysisConstants.COLUMN_MIN);
    DEFAULT_PERFORMANCE_SUMMARY_COLUMNS.add(LogAnalysisConstants.COLUMN_MAX);
    DEFAULT_PERFORMANCE_SUMMARY_COLUMNS.add(LogAnalysisConstants.COLUMN_MEDIAN);
    DEFAULT_PERFORMANCE_SUMMARY_COLUMNS.add(LogAnalysisConstants.COLUMN_NINETY_PERCENTILE);
    DEFAULT_PERFORMANCE_SUMMARY_COLUMNS.add(LogAnalysisConstants.COLUMN_STD_DEVIATION);
    DEFAULT_PERFORMANCE_SUMMARY_COLUMNS.add(LogAnalysisConstants.COLUMN_AVERAGE_BYTES);
    DEFAULT_PERFORMANCE_SUMMARY_COLUMNS.add(LogAnalysisConstants.COLUMN_TOTAL_BYTES);
    DEFAULT_PERFORMANCE_SUMMARY_COLUMNS.add(LogAnalysisConstants.COLUMN_ERROR_COUNT);
    DEFAULT_PERFORMANCE_SUMMARY_COLUMNS.add(LogAnalysisConstants.COLUMN_PERCENT_ERROR);
    DEFAULT_PERFORMANCE_SUMMARY_COLUMNS.add(LogAnalysisConstants.COLUMN_HTTP_400);
    DEFAULT_PERFORMANCE_SUMMARY_COLUMNS.add(LogAnalysisConstants.COLUMN_HTTP_500);

    // The success table drops type and duration and opens with the URL, so index 0 here is
    // COLUMN_URL. A contribution column is appended last, making sixteen columns in all.
    DEFAULT_PERF_PAGE_SUCCESS_COLUMNS.add(LogAnalysisConstants.COLUMN_URL);
    DEFAULT_PERF_PAGE_SUCCESS_COLUMNS.add(LogAnalysisConstants.COLUMN_THROUGHPUT);
    DEFAULT_PERF_PAGE_SUCCESS_COLUMNS.add(LogAnalysisConstants.COLUMN_COUNT);
    DEFAULT_PERF_PAGE_SUCCESS_COLUMNS.add(LogAnalysisConstants.COLUMN_MEAN);
    DEFAULT_PERF_PAGE_SUCCESS_COLUMNS.add(LogAnalysisConstants.COLUMN_MIN);
    DEFAULT_PERF_PAGE_SUCCESS_COLUMNS.add(LogAnalysisConstants.COLUMN_MAX);
    DEFAULT_PERF_PAGE_SUCCESS_COLUMNS.add(LogAnalysisConstants.COLUMN_MEDIAN);
    DEFAULT_PERF_PAGE_SUCCESS_COLUMNS.add(LogAnalysisConstants.COLUMN_NINETY_PERCENTILE);
    DEFAULT_PERF_PAGE_SUCCESS_COLUMNS.add(LogAnalysisConstants.COLUMN_STD_DEVIATION);
    DEFAULT_PERF_PAGE_SUCCESS_COLUMNS.add(LogAnalysisConstants.COLUMN_AVERAGE_BYTES);
    DEFAULT_PERF_PAGE_SUCCESS_COLUMNS.add(LogAnalysisConstants.COLUMN_TOTAL_BYTES);
    DEFAULT_PERF_PAGE_SUCCESS_COLUMNS.add(LogAnalysisConstants.COLUMN_ERROR_COUNT);
    DEFAULT_PERF_PAGE_SUCCESS_COLUMNS.add(LogAnalysisConstants.COLUMN_PERCENT_ERROR);
    DEFAULT_PERF_PAGE_SUCCESS_COLUMNS.add(LogAnalysisConstants.COLUMN_HTTP_400);
    DEFAULT_PERF_PAGE_SUCCESS_COLUMNS.add(LogAnalysisConstants.COLUMN_HTTP_500);
    DEFAULT_PERF_PAGE_SUCCESS_COLUMNS.add(LogAnalysisConstants.COLUMN_CONTRIBUTION);

    // The error table has five columns, one row per URL and error message, with the error count
    // split into HTTP 400 and 500 counts.
    DEFAULT_PERF_PAGE_ERR_COLUMNS.add(LogAnalysisConstants.COLUMN_URL);
    DEFAULT_PERF_PAGE_ERR_COLUMNS.add(LogAnalysisConstants.COLUMN_ERROR_MESSAGE);
    DEFAULT_PERF_PAGE_ERR_COLUMNS.add(LogAnalysisConstants.COLUMN_ERROR_COUNT);
    DEFAULT_PERF_PAGE_ERR_COLUMNS.add(LogAnalysisConstants.COLUMN_HTTP_400);
    DEFAULT_PERF_PAGE_ERR_COLUMNS.add(LogAnalysisConstants.COLUMN_HTTP_500);

    // The list holds one plot type, so the success table gets exactly one graph.
    DEFAULT_PERF_PAGE_SUCCESS_GRAPH.add(LogAnalysisConstants.PLOT_SIMPLE_GRAPH);
    // The 0 indexes DEFAULT_PERF_PAGE_SUCCESS_COLUMNS, which selects COLUMN_URL. If a column is
    // inserted before the URL, grouping moves to that new column unless this index is changed too.
    DEFAULT_PERF_PAGE_SUCCESS_GROUPING.add(0);
  }
}
