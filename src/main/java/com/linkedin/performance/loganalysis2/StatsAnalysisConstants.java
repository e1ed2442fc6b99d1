/*
 * Holds the shared settings for the vmstat, prstat, iostat, ip and netstat summaries: field
 * positions within parsed records, a file suffix, a table title, header lists, chart size and a
 * default sort position for each type. The static initializer fills the header lists once, when
 * the class is first initialized, so any reader sees complete lists. Label strings marked STAT_
 * are reused across several lists, so editing one changes every table that shows it. The lists are
 * declared final, but only the reference is fixed; their contents stay modifiable through the
 * ArrayList methods.
 */
package com.linkedin.performance.loganalysis2;

import java.util.ArrayList;
import java.util.List;

/**
 * Constants used for the vmstat, prstat, iostat, ip and netstat log types
 */
public class StatsAnalysisConstants
  {
    /**
     * Six distinct positions, 0 to 5, one per vmstat metric. The header list below orders the same
     * metrics differently (total, user, system, idle, free, swap, context switch), so a header's
     * position cannot be derived from these indexes.
     */
    public static final int VMSTAT_SWAP_INDEX = 0;
    public static final int VMSTAT_FREE_INDEX = 1;
    public static final int VMSTAT_CTX_INDEX = 2;
    public static final int VMSTAT_USER_CPU_INDEX = 3;
    public static final int VMSTAT_SYSTEM_CPU_INDEX = 4;
    public static final int VMSTAT_IDLE_CPU_INDEX = 5;
    /**
     * Shares the value 0 with VMSTAT_SWAP_INDEX but is a separate constant, so changing one leaves
     * the other as it is.
     */
    public static final int VMSTAT_BEGIN_TIMESTAMP_INDEX = 0;
    /**
     * Every one of the five log types uses "dat" as its suffix. Each has its own constant, so
     * editing one changes only that type.
     */
    public static final String VMSTAT_FILETYPE_SUFFIX = "dat";
    public static final String VMSTAT_TABLE_SUMMARY = "VMSTAT ANALYSIS SUMMARY";
    /**
     * Filled by the static block with 36 headers: the machine column, then seven metrics with five
     * statistics each.
     */
    public static final List<String> VMSTAT_COLUMNS_SUMMARY = new ArrayList<String>();
    /**
     * Nothing in this class adds to this list, so it starts empty.
     */
    public static final List<Integer> VMSTAT_SUMMARY_GRAPH = new ArrayList<Integer>();
    /**
     * The 850 by 300 size is repeated for every log type, each in its own pair of constants.
     */
    public static final int VMSTAT_SUMMARY_WIDTH = 850;
    public static final int VMSTAT_SUMMARY_HEIGHT = 300;
    /**
     * Placed first in every header list built below. STAT_COUNT is not added to any list in this
     * class.
     */
    public static final String STAT_INSTANCE = "Machine";
    public static final String STAT_COUNT = "Count";
    /**
     * The swap and free labels state gigabytes; this class only names the unit and does no
     * conversion.
     */
    public static final String VMSTAT_AVG_SWAP = "Avg Swap Mem (GB)";
    public static final String VMSTAT_MEDIAN_SWAP = "Median Swap Mem (GB)";
    public static final String VMSTAT_MIN_SWAP = "Min Swap Mem (GB)";
    public static final String VMSTAT_MAX_SWAP = "Max Swap Mem (GB)";
    public static final String VMSTAT_90_SWAP = "90th Swap Mem (GB)";
    public static final String VMSTAT_AVG_FREE = "Avg Free Mem (GB)";
    public static final String VMSTAT_MEDIAN_FREE = "Median Free Mem (GB)";
    public static final String VMSTAT_MIN_FREE = "Min Free Mem (GB)";
    public static final String VMSTAT_MAX_FREE = "Max Free Mem (GB)";
    public static final String VMSTAT_90_FREE = "90th Free Mem (GB)";
    public static final String VMSTAT_AVG_CTX = "Avg Context Switch";
    public static final String VMSTAT_MEDIAN_CTX = "Median Context Switch";
    public static final String VMSTAT_MIN_CTX = "Min Context Switch";
    public static final String VMSTAT_MAX_CTX = "Max Context Switch";
    public static final String VMSTAT_90_CTX = "90th Context Switch";
    public static final String VMSTAT_AVG_USER = "Avg User CPU";
    public static final String VMSTAT_MEDIAN_USER = "Median User CPU";
    public static final String VMSTAT_MIN_USER = "Min User CPU";
    public static final String VMSTAT_MAX_USER = "Max User CPU";
    public static final String VMSTAT_90_USER = "90th User CPU";
    public static final String VMSTAT_AVG_SYSTEM = "Avg System CPU";
    public static final String VMSTAT_MEDIAN_SYSTEM = "Median System CPU";
    public static final String VMSTAT_MIN_SYSTEM = "Min System CPU";
    public static final String VMSTAT_MAX_SYSTEM = "Max System CPU";
    public static final String VMSTAT_90_SYSTEM = "90th System CPU";
    public static final String VMSTAT_AVG_IDLE = "Avg Idle CPU";
    public static final String VMSTAT_MEDIAN_IDLE = "Median Idle CPU";
    public static final String VMSTAT_MIN_IDLE = "Min Idle CPU";
    public static final String VMSTAT_MAX_IDLE = "Max Idle CPU";
    public static final String VMSTAT_90_IDLE = "90th Idle CPU";
    /**
     * These total-CPU labels appear in both the vmstat and prstat header lists, so changing their
     * text renames columns in both tables.
     */
    public static final String STAT_AVG_BUSY = "Avg Total CPU";
    public static final String STAT_MEDIAN_BUSY = "Median Total CPU";
    public static final String STAT_MIN_BUSY = "Min Total CPU";
    public static final String STAT_MAX_BUSY = "Max Total CPU";
    public static final String STAT_90_BUSY = "90th Total CPU";
    /**
     * Both are appended as the last two prstat headers, cores before clock, and neither appears in
     * the vmstat list.
     */
    public static final String STAT_CLOCK = "Clock Speed MHz";
    public static final String STAT_CORES = "Number of Cores";
    /**
     * Starts empty; no entries are added to it here.
     */
    public static final List<Integer> VMSTAT_GROUPING_DETAILS = new ArrayList<Integer>();
    /**
     * Counting from zero in VMSTAT_COLUMNS_SUMMARY, position 1 is "Avg Total CPU" (position 0 is
     * "Machine").
     */
    public static final int VMSTAT_DEFAULT_SORT_COLUMN = 1;
    
    /**
     * Five prstat fields at positions 0 to 4. Their order (pid, size, rss, cpu, exec) differs from
     * the prstat header order below.
     */
    public static final int PRSTAT_PID_INDEX = 0;
    public static final int PRSTAT_SIZE_INDEX = 1;
    public static final int PRSTAT_RSS_INDEX = 2;
    public static final int PRSTAT_CPU_INDEX = 3;
    public static final int PRSTAT_EXEC_INDEX = 4;
    /**
     * Several of the following constants share the value 0, so the number alone does not show
     * which one a caller means. Search by constant name before changing any of them.
     * PRSTAT_SERVICE_PID_INDEX is the only one set to 1.
     */
    public static final int PRSTAT_BEGIN_TIMESTAMP_INDEX = 0;
    public static final int PRSTAT_SERVICE_INDEX = 0;
    public static final int PRSTAT_SERVICE_PID_INDEX = 1;
    public static final int PRSTAT_CORE_INDEX = 0;
    public static final int PRSTAT_CLOCK_INDEX = 0;
    public static final String PRSTAT_FILETYPE_SUFFIX = "dat";
    /**
     * Counting from zero in PRSTAT_COLUMNS_SUMMARY: 0 is Machine, 1 is PID, 2 is Service, 3 to 7
     * are the five total-CPU statistics, so 7 is "90th Total CPU".
     */
    public static final int PRSTAT_DEFAULT_SORT_COLUMN = 7;
    public static final String PRSTAT_TABLE_SUMMARY = "PRSTAT ANALYSIS SUMMARY";
    /**
     * Gets 20 headers in the static block: machine, PID, service, three five-statistic groups,
     * cores and clock.
     */
    public static final List<String> PRSTAT_COLUMNS_SUMMARY = new ArrayList<String>();
    public static final List<Integer> PRSTAT_SUMMARY_GRAPH = new ArrayList<Integer>();
    public static final int PRSTAT_SUMMARY_WIDTH = 850;
    public static final int PRSTAT_SUMMARY_HEIGHT = 300;
    /**
     * Only the MB size and RSS labels are added to the prstat header list here; these GB variants
     * are not placed in any list in this class.
     */
    public static final String STAT_AVG_SIZE_GB = "Avg Size (GB)";
    public static final String STAT_MEDIAN_SIZE_GB = "Median Size (GB)";
    public static final String STAT_MIN_SIZE_GB = "Min Size (GB)";
    public static final String STAT_MAX_SIZE_GB = "Max Size (GB)";
    public static final String STAT_90_SIZE_GB = "90th Size (GB)";
    public static final String STAT_AVG_RSS_GB = "Avg RSS (GB)";
    public static final String STAT_MEDIAN_RSS_GB = "Median RSS (GB)";
    public static final String STAT_MIN_RSS_GB = "Min RSS (GB)";
    public static final String STAT_MAX_RSS_GB = "Max RSS (GB)";
    public static final String STAT_90_RSS_GB = "90th RSS (GB)";
    public static final String STAT_AVG_SIZE_MB = "Avg Size (MB)";
    public static final String STAT_MEDIAN_SIZE_MB = "Median Size (MB)";
    public static final String STAT_MIN_SIZE_MB = "Min Size (MB)";
    public static final String STAT_MAX_SIZE_MB = "Max Size (MB)";
    public static final String STAT_90_SIZE_MB = "90th Size (MB)";
    public static final String STAT_AVG_RSS_MB = "Avg RSS (MB)";
    public static final String STAT_MEDIAN_RSS_MB = "Median RSS (MB)";
    public static final String STAT_MIN_RSS_MB = "Min RSS (MB)";
    public static final String STAT_MAX_RSS_MB = "Max RSS (MB)";
    public static final String STAT_90_RSS_MB = "90th RSS (MB)";
    /**
     * These become the second and third prstat headers, right after the machine column.
     */
    public static final String STAT_PID = "PID";
    public static final String STAT_SERVICE = "Service";
    
    /**
     * Second entry in both the iostat and ip header lists, after the machine column.
     */
    public static final String STAT_DEV = "Device";
    /**
     * Each iostat metric gets five labels. The five "MAX" labels are not added by constant name.
     * Their text is repeated as literals in IOSTAT_COLUMNS_SUMMARY, so a wording change here must
     * be copied there as well.
     */
    public static final String STAT_PCT_B_MEAN = "Mean Disk Busy %";
    public static final String STAT_PCT_B_MEDIAN = "Median Disk Busy %";
    public static final String STAT_PCT_B_MIN = "Min Disk Busy %";
    public static final String STAT_PCT_B_MAX = "Max Disk Busy %";
    public static final String STAT_PCT_B_90 = "90th Disk Busy %";
    public static final String STAT_PCT_W_MEAN = "Mean Wait %";
    public static final String STAT_PCT_W_MEDIAN = "Median Wait %";
    public static final String STAT_PCT_W_MIN = "Min Wait %";
    public static final String STAT_PCT_W_MAX = "Max Wait %";
    public static final String STAT_PCT_W_90 = "90th Wait %";
    public static final String STAT_WAIT_MEAN = "Mean Queue Wait (ms)";
    public static final String STAT_WAIT_MEDIAN = "Median Queue Wait (ms)";
    public static final String STAT_WAIT_MIN = "Min Queue Wait (ms)";
    public static final String STAT_WAIT_MAX = "Max Queue Wait (ms)";
    public static final String STAT_WAIT_90 = "90th Queue Wait (ms)";
    public static final String STAT_SVC_T_MEAN = "Mean Service Time (ms)";
    public static final String STAT_SVC_T_MEDIAN = "Median Service Time (ms)";
    public static final String STAT_SVC_T_MIN = "Min Service Time (ms)";
    public static final String STAT_SVC_T_MAX = "Max Service Time (ms)";
    public static final String STAT_SVC_T_90 = "90th Service Time (ms)";
    public static final String STAT_ACTV_MEAN = "Mean Active Count";
    public static final String STAT_ACTV_MEDIAN = "Median Active Count";
    public static final String STAT_ACTV_MIN = "Min Active Count";
    public static final String STAT_ACTV_MAX = "Max Active Count";
    public static final String STAT_ACTV_90 = "90th Active Count";
    /**
     * The labels state MB per second; no scaling from the raw fields is done in this class.
     */
    public static final String STAT_KWS_MEAN = "Mean MB Written/Second";
    public static final String STAT_KWS_MEDIAN = "Median MB Written/Second";
    public static final String STAT_KWS_MIN = "Min MB Written/Second";
    public static final String STAT_KWS_MAX = "Max MB Written/Second";
    public static final String STAT_KWS_90 = "90th MB Written/Second";
    public static final String STAT_KRS_MEAN = "Mean MB Read/Second";
    public static final String STAT_KRS_MEDIAN = "Median MB Read/Second";
    public static final String STAT_KRS_MIN = "Min MB Read/Second";
    public static final String STAT_KRS_MAX = "Max MB Read/Second";
    public static final String STAT_KRS_90 = "90th MB Read/Second";
    public static final String STAT_R_S_MEAN = "Mean Read/Second";
    public static final String STAT_R_S_MEDIAN = "Median Read/Second";
    public static final String STAT_R_S_MIN = "Min Read/Second";
    public static final String STAT_R_S_MAX = "Max Read/Second";
    public static final String STAT_R_S_90 = "90th Read/Second";
    public static final String STAT_W_S_MEAN = "Mean Write/Second";
    public static final String STAT_W_S_MEDIAN = "Median Write/Second";
    public static final String STAT_W_S_MIN = "Min Write/Second";
    public static final String STAT_W_S_MAX = "Max Write/Second";
    public static final String STAT_W_S_90 = "90th Write/Second";
    /**
     * Starts empty. It sits among the iostat labels in the file but is named for prstat.
     */
    public static final List<Integer> PRSTAT_GROUPING_DETAILS = new ArrayList<Integer>();
    
    /**
     * Ten iostat fields at positions 0 to 9, with the device name first.
     */
    public static final int IOSTAT_DEV_INDEX = 0;
    public static final int IOSTAT_R_S_INDEX = 1;
    public static final int IOSTAT_W_S_INDEX = 2;
    public static final int IOSTAT_KR_S_INDEX = 3;
    public static final int IOSTAT_KW_S_INDEX = 4;
    public static final int IOSTAT_WAIT_INDEX = 5;
    public static final int IOSTAT_ACTV_INDEX = 6;
    public static final int IOSTAT_SVC_T_INDEX = 7;
    public static final int IOSTAT_PCT_W_INDEX = 8;
    public static final int IOSTAT_PCT_B_INDEX = 9;
    
    /**
     * A separate twelve-field layout, 0 to 11, for Linux iostat output, again with the device name
     * at 0.
     */
    public static final int IOSTAT_LINUX_DEV_INDEX = 0;
    public static final int IOSTAT_LINUX_RRQMS_INDEX = 1;
    public static final int IOSTAT_LINUX_WRQMS_INDEX = 2;
    public static final int IOSTAT_LINUX_R_S_INDEX = 3;
    public static final int IOSTAT_LINUX_W_S_INDEX = 4;
    public static final int IOSTAT_LINUX_RSECS_INDEX = 5;
    public static final int IOSTAT_LINUX_WSECS_INDEX = 6;
    public static final int IOSTAT_LINUX_AVERQ_INDEX = 7;
    public static final int IOSTAT_LINUX_AVEQU_INDEX = 8;
    public static final int IOSTAT_LINUX_AWAIT_INDEX = 9;
    public static final int IOSTAT_LINUX_SVCTM_INDEX = 10;
    public static final int IOSTAT_LINUX_UTIL_INDEX = 11;
    
    public static final int IOSTAT_BEGIN_TIMESTAMP_INDEX = 0;
    public static final String IOSTAT_FILETYPE_SUFFIX = "dat";
    /**
     * In IOSTAT_COLUMNS_SUMMARY, position 4 is "Max Disk Busy %". In IOSTAT_LINUX_COLUMNS_SUMMARY,
     * position 4 is "MAX r/s", so the same number names a different header in each list.
     */
    public static final int IOSTAT_DEFAULT_SORT_COLUMN = 4;
    public static final String IOSTAT_TABLE_SUMMARY = "IOSTAT ANALYSIS SUMMARY";
    /**
     * Gets 47 headers: machine, device, nine maxima, then nine metrics with four statistics each.
     */
    public static final List<String> IOSTAT_COLUMNS_SUMMARY = new ArrayList<String>();
    /**
     * Gets 32 headers: machine, device, ten maxima, then ten pairs of 90th and mean values.
     */
    public static final List<String> IOSTAT_LINUX_COLUMNS_SUMMARY = new ArrayList<String>();
    /**
     * Starts empty; no entries are added to it here.
     */
    public static final List<Integer> IOSTAT_SUMMARY_GRAPH = new ArrayList<Integer>();
    public static final int IOSTAT_SUMMARY_WIDTH = 850;
    public static final int IOSTAT_SUMMARY_HEIGHT = 300;
    
    /**
     * Starts empty; no entries are added to it here.
     */
    public static final List<Integer> IOSTAT_GROUPING_DETAILS = new ArrayList<Integer>();
    
    /**
     * These six labels are not added to IP_COLUMNS_SUMMARY, which spells out its own header text.
     */
    public static final String IP_STAT_RXBYTE = "RX byte";
    public static final String IP_STAT_RXPACKET = "RX packet";
    public static final String IP_STAT_RXERROR = "RX error";
    public static final String IP_STAT_TXBYTE = "TX byte";
    public static final String IP_STAT_TXPACKET = "TX packet";
    public static final String IP_STAT_TXERROR = "TX error";
    public static final int IP_BEGIN_TIMESTAMP_INDEX = 0;
    public static final String IP_FILETYPE_SUFFIX = "dat";
    public static final String IP_TABLE_SUMMARY = "IP ANALYSIS SUMMARY";
    /**
     * Gets 32 headers: machine, device, six maxima, then six metrics with four statistics each.
     * The units shown (KB, packets in thousands) are text only.
     */
    public static final List<String> IP_COLUMNS_SUMMARY = new ArrayList<String>();
    public static final List<Integer> IP_SUMMARY_GRAPH = new ArrayList<Integer>();
    public static final int IP_SUMMARY_WIDTH = 850;
    public static final int IP_SUMMARY_HEIGHT = 300;
    public static final List<Integer> IP_GROUPING_DETAILS = new ArrayList<Integer>();
    /**
     * Counting from zero in IP_COLUMNS_SUMMARY, position 1 is the "Device" header.
     */
    public static final int IP_DEFAULT_SORT_COLUMN = 1;
    
    /**
     * Netstat layout with key and value in fields 1 and 2.
     */
    public static final int NETSTAT_START_INDEX = 0;
    public static final int NETSTAT_KEY_INDEX = 1;
    public static final int NETSTAT_VALUE_INDEX = 2;
    /**
     * In the Linux layout the value comes first at 0 and the key follows at 1, the reverse of the
     * other layout.
     */
    public static final int NETSTAT_LINUX_VALUE_INDEX = 0;
    public static final int NETSTAT_LINUX_KEY_INDEX = 1;
    public static final int NETSTAT_BEGIN_TIMESTAMP_INDEX = 0;
    public static final String NETSTAT_FILETYPE_SUFFIX = "dat";
    /**
     * No netstat header list is declared or filled in this class, unlike the other four types.
     */
    public static final String NETSTAT_TABLE_SUMMARY = "NETSTAT ANALYSIS SUMMARY";
    public static final List<Integer> NETSTAT_SUMMARY_GRAPH = new ArrayList<Integer>();
    public static final int NETSTAT_SUMMARY_WIDTH = 850;
    public static final int NETSTAT_SUMMARY_HEIGHT = 300;
    public static final List<Integer> NETSTAT_GROUPING_DETAILS = new ArrayList<Integer>();
    /**
     * No netstat header list exists here to show what position 1 names.
     */
    public static final int NETSTAT_DEFAULT_SORT_COLUMN = 1;
    /**
     * Runs once during class initialization, which the JVM completes before any other code can
     * read these fields. The order of the add calls below is the header order; reordering them
     * moves columns and shifts what each default sort position points to.
     */
    static
    {
      // Seven groups follow the machine column, each in the order average, median, min, max, 90th:
      // 1 + 7 × 5 = 36 headers.
      VMSTAT_COLUMNS_SUMMARY.add(STAT_INSTANCE);
      VMSTAT_COLUMNS_SUMMARY.add(STAT_AVG_BUSY);
      VMSTAT_COLUMNS_SUMMARY.add(STAT_MEDIAN_BUSY);
      VMSTAT_COLUMNS_SUMMARY.add(STAT_MIN_BUSY);
      VMSTAT_COLUMNS_SUMMARY.add(STAT_MAX_BUSY);
      VMSTAT_COLUMNS_SUMMARY.add(STAT_90_BUSY);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_AVG_USER);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_MEDIAN_USER);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_MIN_USER);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_MAX_USER);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_90_USER);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_AVG_SYSTEM);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_MEDIAN_SYSTEM);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_MIN_SYSTEM);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_MAX_SYSTEM);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_90_SYSTEM);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_AVG_IDLE);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_MEDIAN_IDLE);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_MIN_IDLE);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_MAX_IDLE);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_90_IDLE);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_AVG_FREE);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_MEDIAN_FREE);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_MIN_FREE);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_MAX_FREE);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_90_FREE);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_AVG_SWAP);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_MEDIAN_SWAP);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_MIN_SWAP);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_MAX_SWAP);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_90_SWAP);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_AVG_CTX);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_MEDIAN_CTX);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_MIN_CTX);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_MAX_CTX);
      VMSTAT_COLUMNS_SUMMARY.add(VMSTAT_90_CTX);
      
      // The machine, PID and service columns come before three five-statistic groups (CPU, size,
      // RSS) in MB, then cores and clock.
      PRSTAT_COLUMNS_SUMMARY.add(STAT_INSTANCE);
      PRSTAT_COLUMNS_SUMMARY.add(STAT_PID);
      PRSTAT_COLUMNS_SUMMARY.add(STAT_SERVICE);
      PRSTAT_COLUMNS_SUMMARY.add(STAT_AVG_BUSY);
      PRSTAT_COLUMNS_SUMMARY.add(STAT_MEDIAN_BUSY);
      PRSTAT_COLUMNS_SUMMARY.add(STAT_MIN_BUSY);
      PRSTAT_COLUMNS_SUMMARY.add(STAT_MAX_BUSY);
      PRSTAT_COLUMNS_SUMMARY.add(STAT_90_BUSY);
      PRSTAT_COLUMNS_SUMMARY.add(STAT_AVG_SIZE_MB);
      PRSTAT_COLUMNS_SUMMARY.add(STAT_MEDIAN_SIZE_MB);
      PRSTAT_COLUMNS_SUMMARY.add(STAT_MIN_SIZE_MB);
      PRSTAT_COLUMNS_SUMMARY.add(STAT_MAX_SIZE_MB);
      PRSTAT_COLUMNS_SUMMARY.add(STAT_90_SIZE_MB);
      PRSTAT_COLUMNS_SUMMARY.add(STAT_AVG_RSS_MB);
      PRSTAT_COLUMNS_SUMMARY.add(STAT_MEDIAN_RSS_MB);
      PRSTAT_COLUMNS_SUMMARY.add(STAT_MIN_RSS_MB);
      PRSTAT_COLUMNS_SUMMARY.add(STAT_MAX_RSS_MB);
      PRSTAT_COLUMNS_SUMMARY.add(STAT_90_RSS_MB);
      PRSTAT_COLUMNS_SUMMARY.add(STAT_CORES);
      PRSTAT_COLUMNS_SUMMARY.add(STAT_CLOCK);
      
      // Ten MAX headers follow the field order of the IOSTAT_LINUX_*_INDEX constants from index 1
      // onward, passing over SVCTM.
      IOSTAT_LINUX_COLUMNS_SUMMARY.add(STAT_INSTANCE);
      IOSTAT_LINUX_COLUMNS_SUMMARY.add(STAT_DEV);
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("MAX rrqm/s");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("MAX wrqm/s");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("MAX r/s");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("MAX w/s");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("MAX rsec/s");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("MAX wsec/s");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("MAX avgrg-sz");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("MAX avgqu-sz");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("MAX await");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("MAX %util");
      // From here on, each metric has a pair of headers, with the 90th value before the mean.
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("90th rrqm/s");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("Mean rrqm/s");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("90th wrqm/s");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("Mean wrqm/s");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("90th r/s");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("Mean r/s");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("90th w/s");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("Mean w/s");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("90th rsec/s");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("Mean rsec/s");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("90th wsec/s");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("Mean wsec/s");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("90th wait (ms)");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("Mean wait (ms)");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("90th CPU%");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("Mean CPU&");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("90th avgrg-sz");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("Mean avgrg-sz");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("90th avgqu-sz");
      IOSTAT_LINUX_COLUMNS_SUMMARY.add("Mean avgqu-sz");
      
      // Only the maxima come first, right after machine and device; the groups further down omit
      // the max statistic.
      IOSTAT_COLUMNS_SUMMARY.add(STAT_INSTANCE);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_DEV);
      // These literals repeat the text of the STAT_*_MAX constants declared above.
      IOSTAT_COLUMNS_SUMMARY.add("Max Queue Wait (ms)");
      IOSTAT_COLUMNS_SUMMARY.add("Max Service Time (ms)");
      IOSTAT_COLUMNS_SUMMARY.add("Max Disk Busy %");
      IOSTAT_COLUMNS_SUMMARY.add("Max Wait %");
      IOSTAT_COLUMNS_SUMMARY.add("Max Active Count");
      IOSTAT_COLUMNS_SUMMARY.add("Max MB Written/Second");
      IOSTAT_COLUMNS_SUMMARY.add("Max MB Read/Second");
      IOSTAT_COLUMNS_SUMMARY.add("Max Write/Second");
      IOSTAT_COLUMNS_SUMMARY.add("Max Read/Second");
      // From here on, nine groups of four headers each, in the order mean, median, min, 90th.
      IOSTAT_COLUMNS_SUMMARY.add(STAT_WAIT_MEAN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_WAIT_MEDIAN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_WAIT_MIN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_WAIT_90);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_SVC_T_MEAN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_SVC_T_MEDIAN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_SVC_T_MIN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_SVC_T_90);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_PCT_B_MEAN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_PCT_B_MEDIAN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_PCT_B_MIN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_PCT_B_90);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_PCT_W_MEAN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_PCT_W_MEDIAN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_PCT_W_MIN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_PCT_W_90);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_ACTV_MEAN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_ACTV_MEDIAN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_ACTV_MIN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_ACTV_90);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_KWS_MEAN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_KWS_MEDIAN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_KWS_MIN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_KWS_90);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_KRS_MEAN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_KRS_MEDIAN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_KRS_MIN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_KRS_90);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_W_S_MEAN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_W_S_MEDIAN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_W_S_MIN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_W_S_90);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_R_S_MEAN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_R_S_MEDIAN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_R_S_MIN);
      IOSTAT_COLUMNS_SUMMARY.add(STAT_R_S_90);
      
      // Same shape as the iostat list: machine and device, then six maxima covering RX and TX
      // bytes, packets and errors.
      IP_COLUMNS_SUMMARY.add(STAT_INSTANCE);
      IP_COLUMNS_SUMMARY.add(STAT_DEV);
      IP_COLUMNS_SUMMARY.add("Max RX KB");
      IP_COLUMNS_SUMMARY.add("Max RX Packet (in 1000s)");
      IP_COLUMNS_SUMMARY.add("Max RX error");
      IP_COLUMNS_SUMMARY.add("Max TX KB");
      IP_COLUMNS_SUMMARY.add("Max TX Packet (in 1000s)");
      IP_COLUMNS_SUMMARY.add("Max TX error");
      // From here on, six groups of four headers each, in the order mean, median, min, 90th,
      // covering RX then TX.
      IP_COLUMNS_SUMMARY.add("Mean RX KB");
      IP_COLUMNS_SUMMARY.add("Median RX KB");
      IP_COLUMNS_SUMMARY.add("Min RX KB");
      IP_COLUMNS_SUMMARY.add("90th RX KB");
      IP_COLUMNS_SUMMARY.add("Mean RX packet (in 1000s)");
      IP_COLUMNS_SUMMARY.add("Median RX packet (in 1000s)");
      IP_COLUMNS_SUMMARY.add("Min RX packet (in 1000s)");
      IP_COLUMNS_SUMMARY.add("90th RX packet (in 1000s)");
      IP_COLUMNS_SUMMARY.add("Mean RX error");
      IP_COLUMNS_SUMMARY.add("Median RX error");
      IP_COLUMNS_SUMMARY.add("Min RX error");
      IP_COLUMNS_SUMMARY.add("90th RX error");
      IP_COLUMNS_SUMMARY.add("Mean TX KB");
      IP_COLUMNS_SUMMARY.add("Median TX KB");
      IP_COLUMNS_SUMMARY.add("Min TX KB");
      IP_COLUMNS_SUMMARY.add("90th TX KB");
      IP_COLUMNS_SUMMARY.add("Mean TX packet (in 1000s)");
      IP_COLUMNS_SUMMARY.add("Median TX packet (in 1000s)");
      IP_COLUMNS_SUMMARY.add("Min TX packet (in 1000s)");
      IP_COLUMNS_SUMMARY.add("90th TX packet (in 1000s)");
      IP_COLUMNS_SUMMARY.add("Mean TX error");
      IP_COLUMNS_SUMMARY.add("Median TX error");
      IP_COLUMNS_SUMMARY.add("Min TX error");
      IP_COLUMNS_SUMMARY.add("90th TX error");
      
    }
  }
