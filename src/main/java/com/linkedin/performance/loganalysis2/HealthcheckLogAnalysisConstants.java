/*
 * Holds the fixed layout data that the healthcheck log analyses share for seven kinds of record:
 * memcached, database connection pool, threadpool, PRPC, HTTP client pool, PRPC threadpool
 * executor and Voldemort. For each kind there are zero-based field positions within a parsed
 * record, a summary table title, an ordered list of summary column titles, a list of field
 * positions to group records by, a list of graph type codes, a summary width and height, and a
 * default sort column. The lists start empty and are filled once by the static block at the end of
 * the class. Because they are public mutable ArrayLists, every caller in the JVM shares the same
 * instances.
 */
package com.linkedin.performance.loganalysis2;

import java.util.ArrayList;
import java.util.List;

/**
 * Column indexes, column titles, summary layouts and grouping details used by the healthcheck log analyses.
 */
public class HealthcheckLogAnalysisConstants {

    /**
     * Numeric placeholder of -1.0, stored as a boxed Double. Compare it with equals or by
     * unboxing, not with ==, because two boxed Doubles with the same value need not be the same
     * object.
     */
    public static final Double EMPTY_NUM_VAL = -1.0;

    /**
     * Memcached record positions run from 0 to 10 with no gaps, so a record needs at least 11
     * fields for every index to be valid. Positions 5 (instance) and 6 (port) are reused as the
     * grouping key in the static block.
     */
    public static final int MEMCACHED_TIMESTAMP_INDEX = 0;
    public static final int MEMCACHED_SERVICE_INDEX = 1;
    public static final int MEMCACHED_CACHE_HIT_RATIO_INDEX = 2;
    public static final int MEMCACHED_CUR_ITEMS_INDEX = 3;
    public static final int MEMCACHED_CUR_NUM_BYTES_USED_INDEX = 4;
    public static final int MEMCACHED_INSTANCE_INDEX = 5;
    public static final int MEMCACHED_PORT_INDEX = 6;
    public static final int MEMCACHED_MAX_BYTES_LIMIT_INDEX = 7;
    public static final int MEMCACHED_NUM_EVICTIONS_INDEX = 8;
    public static final int MEMCACHED_NUM_HITS_INDEX = 9;
    public static final int MEMCACHED_NUM_MISSES_INDEX = 10;
    /**
     * Graph type codes 1, 2 and 3 are the values stored in the *_SUMMARY_GRAPH lists. Memcached
     * lists all three; every other analysis lists only the simple graph code.
     */
    public static final int PLOT_SIMPLE_GRAPH = 1;
    public static final int PLOT_LOGRATHMIC_GRAPH = 2;
    public static final int PLOT_SCATTER_GRAPH = 3;

    /**
     * Short tag for memcached input; each analysis below has its own *_FILETYPE_SUFFIX string.
     */
    public static final String MEMCACHED_FILETYPE_SUFFIX = "mc";
    public static final String MEMCACHED_TABLE_SUMMARY = "MEMCACHED ANALYSIS SUMMARY";
    /**
     * Ordered titles of the memcached summary table. The order is fixed by the add calls in the
     * static block, so inserting or moving a title shifts the position of every title after it.
     */
    public static final List<String> MEMCACHED_COLUMNS_SUMMARY = new ArrayList<String>();
    /**
     * Filled with graph codes 1, 2 and 3 by the static block, making memcached the only analysis
     * with more than one graph code.
     */
    public static final List<Integer> MEMCACHED_SUMMARY_GRAPH = new ArrayList<Integer>();
    /**
     * Width and height for the memcached summary, 850 by 300. The database pool uses the same
     * pair, while the others use 650 by 400, 850 by 400 or 750 by 350.
     */
    public static final int MEMCACHED_SUMMARY_WIDTH = 850;
    public static final int MEMCACHED_SUMMARY_HEIGHT = 300;
    public static final String MEMCACHED_INSTANCE = "Instance";
    public static final String MEMCACHED_COUNT = "Count";
    public static final String MEMCACHED_MAX_CURRENT_ITEMS = "Max Items";
    public static final String MEMCACHED_AVG_CURRENT_ITEMS = "Avg Items";
    public static final String MEMCACHED_NUM_HITS_DIFF = "Hits";
    public static final String MEMCACHED_NUM_MISSES_DIFF = "Misses";
    public static final String MEMCACHED_AVG_CACHE_HIT_RATIO = "Avg Cache Hit Ratio";
    public static final String MEMCACHED_AVG_NUM_BYTES = "Avg Num Bytes";
    public static final String MEMCACHED_MAX_NUM_BYTES = "Max Num Bytes";
    public static final String MEMCACHED_MAX_BYTE_LIMIT = "Max Byte Limit";
    public static final String MEMCACHED_EVICTIONS_DIFF = "Evictions";

    /**
     * Field positions that together form the memcached group key. The static block adds instance
     * index 5 and then port index 6, so records with the same instance and port fall into one
     * group.
     */
    public static final List<Integer> MEMCACHED_GROUPING_DETAILS = new ArrayList<Integer>();
    /**
     * Read as a position in MEMCACHED_COLUMNS_SUMMARY, 8 lands on "Avg Num Bytes": Instance 0,
     * Count 1, Service 2, Hits 3, Misses 4, Avg Items 5, Max Items 6, Avg Cache Hit Ratio 7, Avg
     * Num Bytes 8.
     */
    public static final int MEMCACHED_DEFAULT_SORT_COLUMN = 8;

    /**
     * Database pool record positions run from 0 to 11 with no gaps, which means 12 fields per
     * record. Service (2), hostname (1) and pool name (3) make up the grouping key.
     */
    public static final int DBCONPOOL_TIMESTAMP_INDEX = 0;
    public static final int DBCONPOOL_HOSTNAME_INDEX = 1;
    public static final int DBCONPOOL_SERVICE_INDEX = 2;
    public static final int DBCONPOOL_POOL_NAME_INDEX = 3;
    public static final int DBCONPOOL_AVG_WAIT_TIME_INDEX = 4;
    public static final int DBCONPOOL_ERROR_INDEX = 5;
    public static final int DBCONPOOL_MAX_CONCURRENCY_INDEX = 6;
    public static final int DBCONPOOL_MAX_NUM_CONNECTIONS_INDEX = 7;
    public static final int DBCONPOOL_NUM_CALLS_INDEX = 8;
    public static final int DBCONPOOL_NUM_CHECKED_OUT_CONNECTIONS_INDEX = 9;
    public static final int DBCONPOOL_NUM_CONNECTIONS_IN_POOL_INDEX = 10;
    public static final int DBCONPOOL_QUEUE_SIZE_INDEX = 11;

    public static final String DBCONPOOL_FILETYPE_SUFFIX = "dbcp";
    public static final String DBCONPOOL_TABLE_SUMMARY = "DATABASE CONNECTION POOL ANALYSIS SUMMARY";
    /**
     * Titles for the database pool summary. The first three, App, Host and Pool, follow the same
     * order as the grouping positions service, hostname and pool name. Error Rate is added last
     * even though the error field is at position 5 of the record.
     */
    public static final List<String> DBCONPOOL_COLUMNS_SUMMARY = new ArrayList<String>();
    public static final List<Integer> DBCONPOOL_SUMMARY_GRAPH = new ArrayList<Integer>();
    public static final int DBCONPOOL_SUMMARY_WIDTH = 850;
    public static final int DBCONPOOL_SUMMARY_HEIGHT = 300;
    public static final String DBCONPOOL_HOSTNAME = "Host";
    public static final String DBCONPOOL_APP = "App";
    public static final String DBCONPOOL_POOL_NAME = "Pool";
    public static final String DBCONPOOL_INSTANCE = "Instance";
    public static final String DBCONPOOL_COUNT = "Count";
    public static final String DBCONPOOL_AVG_WAIT_TIME = "Avg Wait Time";
    public static final String DBCONPOOL_MAX_WAIT_TIME = "Max Avg Wait Time";
    public static final String DBCONPOOL_95_WAIT_TIME = "95% Avg Wait Time";
    public static final String DBCONPOOL_ERROR = "Error Rate";
    public static final String DBCONPOOL_MEAN_CONCURRENCY = "Avg Max Concurrency";
    public static final String DBCONPOOL_MEDIAN_CONCURRENCY = "Median Max Concurrency";
    public static final String DBCONPOOL_MAX_CONCURRENCY = "Max Max Concurrency";
    public static final String DBCONPOOL_MAX_NUM_CONNECTIONS = "Max Num Connections";
    public static final String DBCONPOOL_MAX_NUM_CONNECTIONS_RATIO = "Concurrency/Max Num Connections Ratio";
    public static final String DBCONPOOL_NUM_CALLS = "Num Calls";
    public static final String DBCONPOOL_NUM_CHECKED_OUT_CONNECTIONS = "Avg Checked Out Connections";
    public static final String DBCONPOOL_MAX_NUM_CHECKED_OUT_CONNECTIONS = "Max Checked Out Connections";
    public static final String DBCONPOOL_NUM_CONNECTIONS_IN_POOL = "Num Connections in Pool";
    public static final String DBCONPOOL_AVG_QUEUE_SIZE = "Avg Queue Size";
    public static final String DBCONPOOL_MAX_QUEUE_SIZE = "Max Queue Size";

    /**
     * Filled with 2, 1 and 3 in that order. The key order therefore differs from the ascending
     * order of the field positions.
     */
    public static final List<Integer> DBCONPOOL_GROUPING_DETAILS = new ArrayList<Integer>();
    /**
     * Read as a position in DBCONPOOL_COLUMNS_SUMMARY, 12 lands on "Num Calls". That is the
     * thirteenth title, after App, Host, Pool, Count, three wait time titles, three concurrency
     * titles, Max Num Connections and the ratio title.
     */
    public static final int DBCONPOOL_DEFAULT_SORT_COLUMN = 12;

    /**
     * Threadpool record positions run from 0 to 12 with no gaps, which means 13 fields per record.
     * App (2) and host (1) are the grouping key, in that order.
     */
    public static final int THREADPOOL_TIMESTAMP_INDEX = 0;
    public static final int THREADPOOL_HOST_INDEX = 1;
    public static final int THREADPOOL_APP_INDEX = 2;
    public static final int THREADPOOL_AVGWAITTIME_INDEX = 3;
    public static final int THREADPOOL_ERRORRATE_INDEX = 4;
    public static final int THREADPOOL_IDLETHREADS_INDEX = 5;
    public static final int THREADPOOL_LOGRATE_INDEX = 6;
    public static final int THREADPOOL_LOWONTHREADS_INDEX = 7;
    public static final int THREADPOOL_MAXTHREADS_INDEX = 8;
    public static final int THREADPOOL_MINTHREADS_INDEX = 9;
    public static final int THREADPOOL_NUMREQUESTS_INDEX = 10;
    public static final int THREADPOOL_QUEUESIZE_INDEX = 11;
    public static final int THREADPOOL_THREADS_INDEX = 12;

    public static final String THREADPOOL_FILETYPE_SUFFIX = "tp";
    public static final String THREADPOOL_TABLE_SUMMARY = "THREADPOOL ANALYSIS SUMMARY";
    /**
     * Grouping positions for threadpool records, filled with app then host. This matches the first
     * two summary titles, App and Host.
     */
    public static final List<Integer> THREADPOOL_GROUPING_DETAILS = new ArrayList<Integer>();
    public static final List<String> THREADPOOL_COLUMNS_SUMMARY = new ArrayList<String>();
    /**
     * Shared column titles from here on are reused across the threadpool, PRPC, HTTP, executor and
     * Voldemort summaries, and COLUMN_SERVICE is also used by memcached. Changing one text changes
     * the heading in every summary list that adds it.
     */
    public static final String COLUMN_COUNT = "Count";
    public static final String COLUMN_HOST = "Host";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_APP = "App";
    public static final String COLUMN_SERVICE = "Service";
    public static final String COLUMN_AVG_WAIT_TIME = "Avg Wait Time";
    public static final String COLUMN_MAX_WAIT_TIME = "Max Avg Wait Time";
    public static final String COLUMN_MEDIAN_WAIT_TIME = "Median Avg Wait Time";
    public static final String COLUMN_95_WAIT_TIME = "95% Avg Wait Time";
    public static final String COLUMN_THREADS_RATIO = "Max threads/Max threads limit ratio";
    public static final String COLUMN_ERROR_RATE = "Error Rate";
    public static final String COLUMN_AVG_IDLE_THREADS = "Avg Idle Threads";
    public static final String COLUMN_MAX_IDLE_THREADS = "Max Idle Threads";
    public static final String COLUMN_LOG_RATE = "Log Rate";
    public static final String COLUMN_LOW_ON_THREADS = "Low On Threads";
    public static final String COLUMN_MAX_THREADS_LIMIT = "Max Threads Limit";
    public static final String COLUMN_MIN_THREADS_LIMIT = "Min Threads Limit";
    public static final String COLUMN_NUM_REQUESTS = "Number of Requests";
    public static final String COLUMN_AVG_QUEUE_SIZE = "Avg Queue Size";
    public static final String COLUMN_AVG_QUEUE_REMAINING_CAPACITY = "Avg Queue Remaining Capacity";
    public static final String COLUMN_MIN_QUEUE_REMAINING_CAPACITY = "Min Queue Remaining Capacity";
    public static final String COLUMN_AVG_QUEUE_REMAINING = "Avg Queue Remaining";
    public static final String COLUMN_MIN_QUEUE_SIZE = "Min Queue Size";
    public static final String COLUMN_MAX_QUEUE_SIZE = "Max Queue Size";
    public static final String COLUMN_AVG_THREADS = "Avg Threads";
    public static final String COLUMN_MAX_THREADS = "Max Threads";
    public static final String COLUMN_MEDIAN_THREADS = "Median Threads";
    public static final String COLUMN_AVG_THREADPOOL_ACTIVE = "Avg Threadpool Active Count";
    public static final String COLUMN_MAX_CUR_THREADPOOL_ACTIVE = "Max Cur Threadpool Active Count";
    public static final String COLUMN_MEDIAN_THREADPOOL_ACTIVE = "Median Threadpool Active Count";
    public static final String COLUMN_MAX_THREADPOOL_ACTIVE = "Max Threadpool Active Count";
    public static final String COLUMN_MAXIMUM_THREADPOOL = "Threadpool Max Limit";
    public static final String COLUMN_AVG_THREADPOOL_SIZE = "Avg Threadpool Size";
    public static final String COLUMN_MEDIAN_THREADPOOL_SIZE = "Median Threadpool Size";
    public static final String COLUMN_MAX_THREADPOOL_SIZE = "Max Threadpool Size";

    /**
     * More shared titles, mostly used by the HTTP, executor and Voldemort summary lists in the
     * static block. Percentile wait time titles come in mean, median and max forms, and the static
     * block adds them in that order for each percentile.
     */
    public static final String COLUMN_MEAN_WAIT_TIME = "Mean Wait Time";
    public static final String COLUMN_MAX_90_WAIT_TIME = "Max 90th Wait Time";
    public static final String COLUMN_MAX_95_WAIT_TIME = "Max 95th Wait Time";
    public static final String COLUMN_MAX_99_WAIT_TIME = "Max 99th Wait Time";
    public static final String COLUMN_CLOSE_CONNECTIONS = "Close Connections";
    public static final String COLUMN_MAX_CONNECTIONS_IN_USE_MAX = "Connections In Use Max";
    public static final String COLUMN_MAX_CONNECTIONS = "Max Connections";
    public static final String COLUMN_MAX_CONNECTIONS_RATIO = "Connections In Use Max/Max Connections Ratio";
    public static final String COLUMN_MAX_CONNECTIONS_PER_HOST = "Max Connections Per Host";
    public static final String COLUMN_MEAN_NUM_CONNECTIONS = "Mean Num Connections";
    public static final String COLUMN_MEDIAN_NUM_CONNECTIONS = "Median Num Connections";
    public static final String COLUMN_MAX_NUM_CONNECTIONS = "Max Num Connections";
    public static final String COLUMN_MAX_ERROR_COUNT = "Max Error Count";
    public static final String COLUMN_MAX_DEQUEUE_COUNT = "Max Dequeue Count";
    public static final String COLUMN_MAX_DEQUEUE_COUNT_TOTAL = "Max Dequeue Count Total";
    public static final String COLUMN_MAX_ENQUEUE_COUNT = "Max Enqueue Count";
    public static final String COLUMN_MAX_ENQUEUE_COUNT_TOTAL = "Max Enqueue Count Total";
    public static final String COLUMN_MAX_QUEUE_SIZE_MAX = "Max Queue Size Max";
    public static final String COLUMN_MAX_THREADPOOL_ACTIVE_COUNT = "Max Threadpool Active Count";
    public static final String COLUMN_MAX_THREADPOOL_ACTIVE_COUNT_MAX = "Max Threadpool Active Count Max";
    public static final String COLUMN_MAX_THREADPOOL_MAX_SIZE = "Max Threadpool Max Size";
    public static final String COLUMN_MIN_THREADPOOL_QUEUE_REMAINING_CAPACITY_MIN = "Min Threadpool Queue Remaining Capacity Min";
    public static final String COLUMN_MAX_THREADPOOL_QUEUE_SIZE_MAX = "Max Threadpool Queue Size Max";
    public static final String COLUMN_MAX_THREADPOOL_SIZE_MAX = "Max Threadpool Size Max";
    public static final String COLUMN_MAX_WAIT_TIME_50PCT = "Max Wait Time 50pct";
    public static final String COLUMN_MAX_WAIT_TIME_90PCT = "Max Wait Time 90pct";
    public static final String COLUMN_MAX_WAIT_TIME_95PCT = "Max Wait Time 95pct";
    public static final String COLUMN_MAX_WAIT_TIME_99PCT = "Max Wait Time 99pct";
    public static final String COLUMN_MAX_WAIT_TIME_AVG = "Max Wait Time Avg";
    public static final String COLUMN_MAX_WAIT_TIME_MAX = "Max Wait Time Max";
    public static final String COLUMN_MAX_WAIT_TIME_MIN = "Max Wait Time Min";
    public static final String COLUMN_MAX_WAIT_TIME_STD_DEV = "Max Wait Time Std Dev";
    public static final String COLUMN_MEAN_WAIT_TIME_50PCT = "Mean Wait Time 50pct";
    public static final String COLUMN_MEDIAN_WAIT_TIME_50PCT = "Median Wait Time 50pct";
    public static final String COLUMN_MEAN_WAIT_TIME_90PCT = "Mean Wait Time 90pct";
    public static final String COLUMN_MEDIAN_WAIT_TIME_90PCT = "Median Wait Time 90pct";
    public static final String COLUMN_MEAN_WAIT_TIME_95PCT = "Mean Wait Time 95pct";
    public static final String COLUMN_MEDIAN_WAIT_TIME_95PCT = "Median Wait Time 95pct";
    public static final String COLUMN_MEAN_WAIT_TIME_99PCT = "Mean Wait Time 99pct";
    public static final String COLUMN_MEDIAN_WAIT_TIME_99PCT = "Median Wait Time 99 pct";
    public static final String COLUMN_MEAN_WAIT_TIME_AVG = "Mean Wait Time Avg";
    public static final String COLUMN_MEDIAN_WAIT_TIME_AVG = "Median Wait Time Avg";
    public static final String COLUMN_THROUGHPUT_MEAN = "Mean Throughput";
    public static final String COLUMN_THROUGHPUT_MEDIAN = "Median Throughput";
    public static final String COLUMN_THROUGHPUT_MAX = "Max Throughput";
    public static final String COLUMN_GET_ALL_CMP_MS_AVG_MEAN = "Mean Get All Completion Ms Avg";
    public static final String COLUMN_GET_ALL_CMP_MS_AVG_MEDIAN = "Median Get All Completion Ms Avg";
    public static final String COLUMN_GET_ALL_CMP_MS_AVG_MAX = "Max Get All Completion Ms Avg";
    public static final String COLUMN_AVG_OP_TIME_MEAN = "Mean Op Time Avg";
    public static final String COLUMN_AVG_OP_TIME_MEDIAN = "Median Op Time Avg";
    public static final String COLUMN_AVG_OP_TIME_MAX = "Max Op Time Avg";
    public static final String COLUMN_EXCEPTIONS = "Exceptions";

    /**
     * Holds only the simple graph code after the static block runs.
     */
    public static final List<Integer> THREADPOOL_SUMMARY_GRAPH = new ArrayList<Integer>();
    /**
     * Threadpool summary size is 650 by 400, the only analysis with a width of 650.
     */
    public static final int THREADPOOL_SUMMARY_WIDTH = 650;
    public static final int THREADPOOL_SUMMARY_HEIGHT = 400;
    /**
     * Read as a position in THREADPOOL_COLUMNS_SUMMARY, 12 lands on "Min Threads Limit". The
     * preceding titles are App, Host, Count, four wait time titles, three thread titles, Max
     * Threads Limit and the threads ratio.
     */
    public static final int THREADPOOL_DEFAULT_SORT_COLUMN = 12;


    /**
     * PRPC record positions run from 0 to 11 with no gaps, which means 12 fields per record.
     * Position 11 holds the current active count and position 7 the active count.
     */
    public static final int PRPC_TIMESTAMP_INDEX = 0;
    public static final int PRPC_HOST_INDEX = 1;
    public static final int PRPC_APP_INDEX = 2;
    public static final int PRPC_AVG_WAIT_TIME_INDEX = 3;
    public static final int PRPC_ERROR_INDEX = 4;
    public static final int PRPC_QUEUE_REMAINING_CAP_INDEX = 5;
    public static final int PRPC_QUEUE_SIZE_INDEX = 6;
    public static final int PRPC_THREADPOOL_ACTIVE_INDEX = 7;
    public static final int PRPC_THREADPOOL_MAX_SIZE_INDEX = 8;
    public static final int PRPC_THREADPOOL_SIZE_INDEX = 9;
    public static final int PRPC_TOTAL_REQUESTS_INDEX = 10;
    public static final int PRPC_CUR_THREADPOOL_ACTIVE_INDEX = 11;

    public static final String PRPC_FILETYPE_SUFFIX = "tp";
    public static final String PRPC_TABLE_SUMMARY = "PRPC ANALYSIS SUMMARY";
    /**
     * Filled with app then host, the same pattern as the threadpool grouping. The first two PRPC
     * summary titles match that order.
     */
    public static final List<Integer> PRPC_GROUPING_DETAILS = new ArrayList<Integer>();
    public static final List<String> PRPC_COLUMNS_SUMMARY = new ArrayList<String>();
    /**
     * Title used only in the PRPC list, where it is the second-to-last column before Error Rate.
     */
    public static final String COLUMN_REQ_COUNT = "Num Requests";
    public static final List<Integer> PRPC_SUMMARY_GRAPH = new ArrayList<Integer>();
    public static final int PRPC_SUMMARY_WIDTH = 850;
    public static final int PRPC_SUMMARY_HEIGHT = 400;
    /**
     * Read as a position in PRPC_COLUMNS_SUMMARY, 5 lands on "Max Avg Wait Time". The PRPC list
     * puts Median before Max, so this position differs from the threadpool list, where index 4 is
     * Max.
     */
    public static final int PRPC_DEFAULT_SORT_COLUMN = 5;

    /**
     * HTTP client record positions run from 0 to 18 with no gaps, which means 19 fields per
     * record. Service (1), name (2) and host URL (10) form the grouping key.
     */
    public static final int HTTP_TIMESTAMP_INDEX = 0;
    public static final int HTTP_SERVICE_INDEX = 1;
    public static final int HTTP_NAME_INDEX = 2;
    public static final int HTTP_ID_INDEX = 3;
    public static final int HTTP_AVG_WAIT_TIME_INDEX = 4;
    public static final int HTTP_CONNECTIONS_IN_POOL_MAX_INDEX = 5;
    public static final int HTTP_CONNECTIONS_IN_USE_MAX_INDEX = 6;
    public static final int HTTP_DEQUEUE_COUNT_TOTAL_INDEX = 7;
    public static final int HTTP_ENQUEUE_COUNT_TOTAL_INDEX = 8;
    public static final int HTTP_ERROR_COUNT_INDEX = 9;
    public static final int HTTP_HOST_URL_INDEX = 10;
    public static final int HTTP_MAX_CONNECTIONS_INDEX = 11;
    public static final int HTTP_MAX_CONNECTIONS_PER_HOST_INDEX = 12;
    public static final int HTTP_NUM_CONNECTIONS_INDEX = 13;
    public static final int HTTP_QUEUE_SIZE_INDEX = 14;
    public static final int HTTP_WAIT_TIME_90_INDEX = 15;
    public static final int HTTP_WAIT_TIME_95_INDEX = 16;
    public static final int HTTP_WAIT_TIME_99_INDEX = 17;
    public static final int HTTP_WAIT_TIME_MAX_INDEX = 18;

    public static final String HTTP_FILETYPE_SUFFIX = "hc";
    public static final String HTTP_TABLE_SUMMARY = "HTTP CLIENT CONNECTION POOL ANALYSIS SUMMARY";
    /**
     * Filled with 1, 2 and 10. The first three summary titles, Service, Name and Host, follow the
     * same order.
     */
    public static final List<Integer> HTTP_GROUPING_DETAILS = new ArrayList<Integer>();
    public static final List<String> HTTP_COLUMNS_SUMMARY = new ArrayList<String>();
    public static final List<Integer> HTTP_SUMMARY_GRAPH = new ArrayList<Integer>();
    /**
     * HTTP summary size is 850 by 400, the same as PRPC.
     */
    public static final int HTTP_SUMMARY_WIDTH = 850;
    public static final int HTTP_SUMMARY_HEIGHT = 400;
    /**
     * Read as a position in HTTP_COLUMNS_SUMMARY, 16 lands on "Max Connections Per Host". The list
     * runs Service, Name, Host, Count, two queue totals, seven wait time titles and three
     * connection titles before it.
     */
    public static final int HTTP_DEFAULT_SORT_COLUMN = 16;

    /**
     * Executor record positions run from 0 to 26 with no gaps, which means 27 fields per record,
     * the widest layout here. Host (1) and service (2) are the grouping key.
     */
    public static final int TPEXEC_TIMESTAMP_INDEX = 0;
    public static final int TPEXEC_HOST_INDEX = 1;
    public static final int TPEXEC_SERVICE_INDEX = 2;
    public static final int TPEXEC_WAIT_TIME_INDEX = 3;
    public static final int TPEXEC_DEQUEUE_COUNT_INDEX = 4;
    public static final int TPEXEC_DEQUEUE_COUNT_TOTAL_INDEX = 5;
    public static final int TPEXEC_ENQUEUE_COUNT_INDEX = 6;
    public static final int TPEXEC_ENQUEUE_COUNT_TOTAL_INDEX = 7;
    public static final int TPEXEC_ERROR_COUNT_INDEX = 8;
    public static final int TPEXEC_QUEUE_REMAINING_CAPACITY_INDEX = 9;
    public static final int TPEXEC_QUEUE_SIZE_INDEX = 10;
    public static final int TPEXEC_QUEUE_SIZE_MAX_INDEX = 11;
    public static final int TPEXEC_THREADPOOL_ACTIVE_COUNT_INDEX = 12;
    public static final int TPEXEC_THREADPOOL_ACTIVE_COUNT_MAX_INDEX = 13;
    public static final int TPEXEC_THREADPOOL_MAX_SIZE_INDEX = 14;
    public static final int TPEXEC_THREADPOOL_QUEUE_REMAINING_CAPACITY_MIN_INDEX = 15;
    public static final int TPEXEC_THREADPOOL_QUEUE_SIZE_MAX_INDEX = 16;
    public static final int TPEXEC_THREADPOOL_SIZE_INDEX = 17;
    public static final int TPEXEC_THREADPOOL_SIZE_MAX_INDEX = 18;
    public static final int TPEXEC_WAIT_TIME_50PCT_INDEX = 19;
    public static final int TPEXEC_WAIT_TIME_90PCT_INDEX = 20;
    public static final int TPEXEC_WAIT_TIME_95PCT_INDEX = 21;
    public static final int TPEXEC_WAIT_TIME_99PCT_INDEX = 22;
    public static final int TPEXEC_WAIT_TIME_AVG_INDEX = 23;
    public static final int TPEXEC_WAIT_TIME_MAX_INDEX = 24;
    public static final int TPEXEC_WAIT_TIME_MIN_INDEX = 25;
    public static final int TPEXEC_WAIT_TIME_STD_DEV_INDEX = 26;

    public static final String TPEXEC_FILETYPE_SUFFIX = "hc";
    public static final String TPEXEC_TABLE_SUMMARY = "PRPC THREADPOOL EXECUTOR ANALYSIS SUMMARY";
    /**
     * Filled with host then service. The first two executor summary titles, Host and Service,
     * match that order.
     */
    public static final List<Integer> TPEXEC_GROUPING_DETAILS = new ArrayList<Integer>();
    public static final List<String> TPEXEC_COLUMNS_SUMMARY = new ArrayList<String>();
    public static final List<Integer> TPEXEC_SUMMARY_GRAPH = new ArrayList<Integer>();
    /**
     * Executor summary size is 750 by 350, the same as Voldemort.
     */
    public static final int TPEXEC_SUMMARY_WIDTH = 750;
    public static final int TPEXEC_SUMMARY_HEIGHT = 350;
    /**
     * Read as a position in TPEXEC_COLUMNS_SUMMARY, 12 lands on "Max Threadpool Max Size". It
     * follows Host, Service, Count, four queue count titles, two queue size titles, a capacity
     * title and two active count titles.
     */
    public static final int TPEXEC_DEFAULT_SORT_COLUMN = 12;

    /**
     * Voldemort record positions run from 0 to 6, which means 7 fields per record. Unlike the
     * other groups, the constants for positions 3 to 6 have no _INDEX suffix, but they are used
     * the same way.
     */
    public static final int VOLDEMORT_TIMESTAMP_INDEX = 0;
    public static final int VOLDEMORT_HOST_INDEX = 1;
    public static final int VOLDEMORT_SERVICE_INDEX = 2;
    public static final int VOLDEMORT_ALL_OP_THROUGHPUT = 3;
    public static final int VOLDEMORT_GET_ALL_MS_AVG = 4;
    public static final int VOLDEMORT_AVG_OP_TIME = 5;
    public static final int VOLDEMORT_EXCEPTIONS = 6;

    public static final String VOLDEMORT_FILETYPE_SUFFIX = "voldemort";
    public static final String VOLDEMORT_TABLE_SUMMARY = "VOLDEMORT SUMMARY";
    /**
     * Filled with host then service, matching the leading Host and Service summary titles.
     */
    public static final List<Integer> VOLDEMORT_GROUPING_DETAILS = new ArrayList<Integer>();
    public static final List<String> VOLDEMORT_COLUMNS_SUMMARY = new ArrayList<String>();
    public static final List<Integer> VOLDEMORT_SUMMARY_GRAPH = new ArrayList<Integer>();
    public static final int VOLDEMORT_SUMMARY_WIDTH = 750;
    public static final int VOLDEMORT_SUMMARY_HEIGHT = 350;
    /**
     * Read as a position in VOLDEMORT_COLUMNS_SUMMARY, 4 lands on "Median Throughput": Host 0,
     * Service 1, Count 2, Mean Throughput 3, Median Throughput 4.
     */
    public static final int VOLDEMORT_DEFAULT_SORT_COLUMN = 4;

    static {
        // Runs once, when the class is initialized, after every field initializer above it.
        // Because of that the lists already exist when add is called. The block must stay below
        // the list declarations, since referring to a static field by simple name before it is
        // declared will not compile. The order of the add calls is the order of the summary
        // columns and of the grouping key parts.
        MEMCACHED_COLUMNS_SUMMARY.add(MEMCACHED_INSTANCE);
        MEMCACHED_COLUMNS_SUMMARY.add(MEMCACHED_COUNT);
        MEMCACHED_COLUMNS_SUMMARY.add(COLUMN_SERVICE);
        MEMCACHED_COLUMNS_SUMMARY.add(MEMCACHED_NUM_HITS_DIFF);
        MEMCACHED_COLUMNS_SUMMARY.add(MEMCACHED_NUM_MISSES_DIFF);
        MEMCACHED_COLUMNS_SUMMARY.add(MEMCACHED_AVG_CURRENT_ITEMS);
        MEMCACHED_COLUMNS_SUMMARY.add(MEMCACHED_MAX_CURRENT_ITEMS);
        MEMCACHED_COLUMNS_SUMMARY.add(MEMCACHED_AVG_CACHE_HIT_RATIO);
        MEMCACHED_COLUMNS_SUMMARY.add(MEMCACHED_AVG_NUM_BYTES);
        MEMCACHED_COLUMNS_SUMMARY.add(MEMCACHED_MAX_NUM_BYTES);
        MEMCACHED_COLUMNS_SUMMARY.add(MEMCACHED_MAX_BYTE_LIMIT);
        MEMCACHED_COLUMNS_SUMMARY.add(MEMCACHED_EVICTIONS_DIFF);
        // Adding codes 1, 2 and 3 gives memcached simple, logarithmic and scatter graphs, in that
        // order.
        MEMCACHED_SUMMARY_GRAPH.add(PLOT_SIMPLE_GRAPH);
        MEMCACHED_SUMMARY_GRAPH.add(PLOT_LOGRATHMIC_GRAPH);
        MEMCACHED_SUMMARY_GRAPH.add(PLOT_SCATTER_GRAPH);
        // The memcached grouping key is instance then port, yet the summary starts with Instance,
        // Count and Service and has no port title.
        MEMCACHED_GROUPING_DETAILS.add(MEMCACHED_INSTANCE_INDEX);
        MEMCACHED_GROUPING_DETAILS.add(MEMCACHED_PORT_INDEX);

        // Nineteen database pool titles. The list begins with the three grouping titles, then
        // Count, and ends with Error Rate.
        DBCONPOOL_COLUMNS_SUMMARY.add(DBCONPOOL_APP);
        DBCONPOOL_COLUMNS_SUMMARY.add(DBCONPOOL_HOSTNAME);
        DBCONPOOL_COLUMNS_SUMMARY.add(DBCONPOOL_POOL_NAME);
        DBCONPOOL_COLUMNS_SUMMARY.add(DBCONPOOL_COUNT);
        DBCONPOOL_COLUMNS_SUMMARY.add(DBCONPOOL_AVG_WAIT_TIME);
        DBCONPOOL_COLUMNS_SUMMARY.add(DBCONPOOL_MAX_WAIT_TIME);
        DBCONPOOL_COLUMNS_SUMMARY.add(DBCONPOOL_95_WAIT_TIME);
        DBCONPOOL_COLUMNS_SUMMARY.add(DBCONPOOL_MEAN_CONCURRENCY);
        DBCONPOOL_COLUMNS_SUMMARY.add(DBCONPOOL_MEDIAN_CONCURRENCY);
        DBCONPOOL_COLUMNS_SUMMARY.add(DBCONPOOL_MAX_CONCURRENCY);
        DBCONPOOL_COLUMNS_SUMMARY.add(DBCONPOOL_MAX_NUM_CONNECTIONS);
        DBCONPOOL_COLUMNS_SUMMARY.add(DBCONPOOL_MAX_NUM_CONNECTIONS_RATIO);
        DBCONPOOL_COLUMNS_SUMMARY.add(DBCONPOOL_NUM_CALLS);
        DBCONPOOL_COLUMNS_SUMMARY.add(DBCONPOOL_NUM_CHECKED_OUT_CONNECTIONS);
        DBCONPOOL_COLUMNS_SUMMARY.add(DBCONPOOL_MAX_NUM_CHECKED_OUT_CONNECTIONS);
        DBCONPOOL_COLUMNS_SUMMARY.add(DBCONPOOL_NUM_CONNECTIONS_IN_POOL);
        DBCONPOOL_COLUMNS_SUMMARY.add(DBCONPOOL_AVG_QUEUE_SIZE);
        DBCONPOOL_COLUMNS_SUMMARY.add(DBCONPOOL_MAX_QUEUE_SIZE);
        DBCONPOOL_COLUMNS_SUMMARY.add(DBCONPOOL_ERROR);
        // Service, hostname, pool name: the key order matches the App, Host, Pool title order
        // added just above.
        DBCONPOOL_GROUPING_DETAILS.add(DBCONPOOL_SERVICE_INDEX);
        DBCONPOOL_GROUPING_DETAILS.add(DBCONPOOL_HOSTNAME_INDEX);
        DBCONPOOL_GROUPING_DETAILS.add(DBCONPOOL_POOL_NAME_INDEX);


        // Threadpool and PRPC use the same app-then-host grouping pattern, with their own index
        // constants. The two sets happen to share the values 2 and 1.
        THREADPOOL_GROUPING_DETAILS.add(THREADPOOL_APP_INDEX);
        THREADPOOL_GROUPING_DETAILS.add(THREADPOOL_HOST_INDEX);

        // Nineteen threadpool titles drawn from the shared COLUMN_* set. The wait time titles
        // appear in the order avg, max, median, 95%.
        THREADPOOL_COLUMNS_SUMMARY.add(COLUMN_APP);
        THREADPOOL_COLUMNS_SUMMARY.add(COLUMN_HOST);
        THREADPOOL_COLUMNS_SUMMARY.add(COLUMN_COUNT);
        THREADPOOL_COLUMNS_SUMMARY.add(COLUMN_AVG_WAIT_TIME);
        THREADPOOL_COLUMNS_SUMMARY.add(COLUMN_MAX_WAIT_TIME);
        THREADPOOL_COLUMNS_SUMMARY.add(COLUMN_MEDIAN_WAIT_TIME);
        THREADPOOL_COLUMNS_SUMMARY.add(COLUMN_95_WAIT_TIME);
        THREADPOOL_COLUMNS_SUMMARY.add(COLUMN_AVG_THREADS);
        THREADPOOL_COLUMNS_SUMMARY.add(COLUMN_MAX_THREADS);
        THREADPOOL_COLUMNS_SUMMARY.add(COLUMN_MEDIAN_THREADS);
        THREADPOOL_COLUMNS_SUMMARY.add(COLUMN_MAX_THREADS_LIMIT);
        THREADPOOL_COLUMNS_SUMMARY.add(COLUMN_THREADS_RATIO);
        THREADPOOL_COLUMNS_SUMMARY.add(COLUMN_MIN_THREADS_LIMIT);
        THREADPOOL_COLUMNS_SUMMARY.add(COLUMN_LOW_ON_THREADS);
        THREADPOOL_COLUMNS_SUMMARY.add(COLUMN_AVG_QUEUE_SIZE);
        THREADPOOL_COLUMNS_SUMMARY.add(COLUMN_MAX_QUEUE_SIZE);
        THREADPOOL_COLUMNS_SUMMARY.add(COLUMN_AVG_IDLE_THREADS);
        THREADPOOL_COLUMNS_SUMMARY.add(COLUMN_MAX_IDLE_THREADS);
        THREADPOOL_COLUMNS_SUMMARY.add(COLUMN_ERROR_RATE);

        // Only the simple graph code is added for threadpool.
        THREADPOOL_SUMMARY_GRAPH.add(PLOT_SIMPLE_GRAPH);

        // PRPC groups by app then host, the same positions 2 and 1 as threadpool.
        PRPC_GROUPING_DETAILS.add(PRPC_APP_INDEX);
        PRPC_GROUPING_DETAILS.add(PRPC_HOST_INDEX);

        // Twenty PRPC titles. Median wait time comes before max here, unlike the threadpool list.
        // Request count and error rate close the list.
        PRPC_COLUMNS_SUMMARY.add(COLUMN_APP);
        PRPC_COLUMNS_SUMMARY.add(COLUMN_HOST);
        PRPC_COLUMNS_SUMMARY.add(COLUMN_COUNT);
        PRPC_COLUMNS_SUMMARY.add(COLUMN_AVG_WAIT_TIME);
        PRPC_COLUMNS_SUMMARY.add(COLUMN_MEDIAN_WAIT_TIME);
        PRPC_COLUMNS_SUMMARY.add(COLUMN_MAX_WAIT_TIME);
        PRPC_COLUMNS_SUMMARY.add(COLUMN_95_WAIT_TIME);
        PRPC_COLUMNS_SUMMARY.add(COLUMN_AVG_QUEUE_REMAINING_CAPACITY);
        PRPC_COLUMNS_SUMMARY.add(COLUMN_MIN_QUEUE_REMAINING_CAPACITY);
        PRPC_COLUMNS_SUMMARY.add(COLUMN_AVG_QUEUE_SIZE);
        PRPC_COLUMNS_SUMMARY.add(COLUMN_MAX_CUR_THREADPOOL_ACTIVE);
        PRPC_COLUMNS_SUMMARY.add(COLUMN_AVG_THREADPOOL_ACTIVE);
        PRPC_COLUMNS_SUMMARY.add(COLUMN_MEDIAN_THREADPOOL_ACTIVE);
        PRPC_COLUMNS_SUMMARY.add(COLUMN_MAX_THREADPOOL_ACTIVE);
        PRPC_COLUMNS_SUMMARY.add(COLUMN_MAXIMUM_THREADPOOL);
        PRPC_COLUMNS_SUMMARY.add(COLUMN_AVG_THREADPOOL_SIZE);
        PRPC_COLUMNS_SUMMARY.add(COLUMN_MEDIAN_THREADPOOL_SIZE);
        PRPC_COLUMNS_SUMMARY.add(COLUMN_MAX_THREADPOOL_SIZE);
        PRPC_COLUMNS_SUMMARY.add(COLUMN_REQ_COUNT);
        PRPC_COLUMNS_SUMMARY.add(COLUMN_ERROR_RATE);

        // Only the simple graph code is added for PRPC.
        PRPC_SUMMARY_GRAPH.add(PLOT_SIMPLE_GRAPH);


        // The HTTP key has three parts, with host URL at position 10 taken out of field order.
        HTTP_GROUPING_DETAILS.add(HTTP_SERVICE_INDEX);
        HTTP_GROUPING_DETAILS.add(HTTP_NAME_INDEX);
        HTTP_GROUPING_DETAILS.add(HTTP_HOST_URL_INDEX);

        // Twenty-two HTTP titles. Service, Name and Host lead, then Count, then queue totals, wait
        // times and connection figures, ending with Max Error Count.
        HTTP_COLUMNS_SUMMARY.add(COLUMN_SERVICE);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_NAME);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_HOST);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_COUNT);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_MAX_DEQUEUE_COUNT_TOTAL);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_MAX_ENQUEUE_COUNT_TOTAL);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_MEAN_WAIT_TIME);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_MEDIAN_WAIT_TIME);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_MAX_WAIT_TIME);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_MAX_90_WAIT_TIME);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_MAX_95_WAIT_TIME);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_MAX_99_WAIT_TIME);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_MAX_WAIT_TIME_MAX);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_MAX_CONNECTIONS_IN_USE_MAX);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_MAX_CONNECTIONS);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_MAX_CONNECTIONS_RATIO);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_MAX_CONNECTIONS_PER_HOST);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_MEAN_NUM_CONNECTIONS);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_MEDIAN_NUM_CONNECTIONS);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_MAX_NUM_CONNECTIONS);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_MAX_QUEUE_SIZE);
        HTTP_COLUMNS_SUMMARY.add(COLUMN_MAX_ERROR_COUNT);


        // Only the simple graph code is added for HTTP.
        HTTP_SUMMARY_GRAPH.add(PLOT_SIMPLE_GRAPH);


        // The executor groups by host before service, the reverse of the service-first HTTP key.
        TPEXEC_GROUPING_DETAILS.add(TPEXEC_HOST_INDEX);
        TPEXEC_GROUPING_DETAILS.add(TPEXEC_SERVICE_INDEX);

        // Thirty-nine executor titles, the longest list. The percentile wait time titles are added
        // in mean, median, max triples for 50, 90, 95, 99 percent and average.
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_HOST);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_SERVICE);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_COUNT);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_DEQUEUE_COUNT);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_DEQUEUE_COUNT_TOTAL);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_ENQUEUE_COUNT);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_ENQUEUE_COUNT_TOTAL);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MIN_QUEUE_REMAINING_CAPACITY);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_QUEUE_SIZE);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_QUEUE_SIZE_MAX);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_THREADPOOL_ACTIVE_COUNT);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_THREADPOOL_ACTIVE_COUNT_MAX);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_THREADPOOL_MAX_SIZE);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MIN_THREADPOOL_QUEUE_REMAINING_CAPACITY_MIN);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_THREADPOOL_QUEUE_SIZE_MAX);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_THREADPOOL_SIZE);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_THREADPOOL_SIZE_MAX);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MEAN_WAIT_TIME);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MEDIAN_WAIT_TIME);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_WAIT_TIME);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MEAN_WAIT_TIME_50PCT);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MEDIAN_WAIT_TIME_50PCT);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_WAIT_TIME_50PCT);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MEAN_WAIT_TIME_90PCT);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MEDIAN_WAIT_TIME_90PCT);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_WAIT_TIME_90PCT);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MEAN_WAIT_TIME_95PCT);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MEDIAN_WAIT_TIME_95PCT);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_WAIT_TIME_95PCT);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MEAN_WAIT_TIME_99PCT);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MEDIAN_WAIT_TIME_99PCT);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_WAIT_TIME_99PCT);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MEAN_WAIT_TIME_AVG);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MEDIAN_WAIT_TIME_AVG);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_WAIT_TIME_AVG);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_WAIT_TIME_MAX);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_WAIT_TIME_MIN);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_WAIT_TIME_STD_DEV);
        TPEXEC_COLUMNS_SUMMARY.add(COLUMN_MAX_ERROR_COUNT);

        // Only the simple graph code is added for the executor.
        TPEXEC_SUMMARY_GRAPH.add(PLOT_SIMPLE_GRAPH);

        // Voldemort groups by host then service, the same pattern as the executor.
        VOLDEMORT_GROUPING_DETAILS.add(VOLDEMORT_HOST_INDEX);
        VOLDEMORT_GROUPING_DETAILS.add(VOLDEMORT_SERVICE_INDEX);

        // Thirteen Voldemort titles. Throughput, get-all completion time and op time each appear
        // as mean, median and max, followed by Exceptions.
        VOLDEMORT_COLUMNS_SUMMARY.add(COLUMN_HOST);
        VOLDEMORT_COLUMNS_SUMMARY.add(COLUMN_SERVICE);
        VOLDEMORT_COLUMNS_SUMMARY.add(COLUMN_COUNT);
        VOLDEMORT_COLUMNS_SUMMARY.add(COLUMN_THROUGHPUT_MEAN);
        VOLDEMORT_COLUMNS_SUMMARY.add(COLUMN_THROUGHPUT_MEDIAN);
        VOLDEMORT_COLUMNS_SUMMARY.add(COLUMN_THROUGHPUT_MAX);
        VOLDEMORT_COLUMNS_SUMMARY.add(COLUMN_GET_ALL_CMP_MS_AVG_MEAN);
        VOLDEMORT_COLUMNS_SUMMARY.add(COLUMN_GET_ALL_CMP_MS_AVG_MEDIAN);
        VOLDEMORT_COLUMNS_SUMMARY.add(COLUMN_GET_ALL_CMP_MS_AVG_MAX);
        VOLDEMORT_COLUMNS_SUMMARY.add(COLUMN_AVG_OP_TIME_MEAN);
        VOLDEMORT_COLUMNS_SUMMARY.add(COLUMN_AVG_OP_TIME_MEDIAN);
        VOLDEMORT_COLUMNS_SUMMARY.add(COLUMN_AVG_OP_TIME_MAX);
        VOLDEMORT_COLUMNS_SUMMARY.add(COLUMN_EXCEPTIONS);

        // Last step of initialization. After this line every list has its final contents unless
        // other code changes them.
        VOLDEMORT_SUMMARY_GRAPH.add(PLOT_SIMPLE_GRAPH);
    }

}
