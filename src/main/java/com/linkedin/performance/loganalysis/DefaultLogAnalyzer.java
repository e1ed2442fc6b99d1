/*
 * Parses performance log lines into per-request timings and turns them into HTML report tables,
 * PNG charts and an export file. A caller builds an analyzer from a file name or a LogDataReader,
 * sets options, then calls process() (directly or through hasData or getPerformanceData).
 * process() matches each line against a regex and files each timing under an API, entry point and
 * service key. furtherProcessing then computes statistics and builds per-API and per-entry
 * rollups. getTableHtml renders up to four tables with their images, and writeToHtml wraps them in
 * a page on disk. Parsing and table generation each run once per instance, guarded by flags, so
 * options must be set before the first call that triggers them.
 */
package com.linkedin.performance.loganalysis;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.filters.TimeFilterCondition;
import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.loganalysis2.FileDataReader;
import com.linkedin.performance.loganalysis2.LogDataReader;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.performance.utils.GenericRuntimeCommandExecutor;
import com.linkedin.util.FileInformation;
import com.linkedin.util.GenericStatisticsUtil;
import com.linkedin.util.HtmlCreator;
import com.linkedin.util.PlotGraphs;
import com.linkedin.util.StringParseUtility;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jfree.chart.ChartUtilities;

/**
 * A log Analyzer based on AbstractLogAnalyzer2 to parse log files and generate
 * summary
 * reports.
 */
public class DefaultLogAnalyzer extends AbstractLogAnalyzer2
{
    /**
     * Path as given by the caller; processOld reopens it through
     * StringParseUtility.getFullPathToFile, and the reader-based constructor sets it to the first
     * file's name.
     */
    protected String         fileName                       = null;

    /**
     * Set at the very start of process and processOld, so any later call returns at once; hasData
     * and getPerformanceData test it to parse lazily on first use.
     */
    protected boolean        isProcessed                    = false;

    /**
     * Holds the same text as DEFAULT_PATTERN and REDUCED_PATTERN.
     */
    public static final String FULL_PATTERN                     = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[\\(\\w+[^,]*,(\\w+[^,]*(?:,(?:[a-zA-Z]|/[a-zA-Z])\\w*[^,:;%]*){0,1})[^\\]]*\\](?:\\[[^\\]]*\\])*\\] \\[([^\\]]*)\\] \\[([^\\]]*)\\] (\\w+).* in (\\d+)ms\\s{0,1}$";
    public static final String REDUCED_PATTERN                   = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[\\(\\w+[^,]*,(\\w+[^,]*(?:,(?:[a-zA-Z]|/[a-zA-Z])\\w*[^,:;%]*){0,1})[^\\]]*\\](?:\\[[^\\]]*\\])*\\] \\[([^\\]]*)\\] \\[([^\\]]*)\\] (\\w+).* in (\\d+)ms\\s{0,1}$";
    
    /**
     * Each default pattern anchors on a leading date-time with milliseconds and a trailing "in
     * <digits>ms", and has six capture groups in the same roles. Group 1 is the timestamp, group 2
     * feeds the entry point, groups 3 and 4 are bracketed fields, group 5 is the first word after
     * them and group 6 is the milliseconds. The default matchingGroups, entryGroups and apiGroups
     * index these positions, so whichever default is picked the extraction code works unchanged.
     */
    public static final String DEFAULT_PATTERN  = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[\\(\\w+[^,]*,(\\w+[^,]*(?:,(?:[a-zA-Z]|/[a-zA-Z])\\w*[^,:;%]*){0,1})[^\\]]*\\](?:\\[[^\\]]*\\])*\\] \\[([^\\]]*)\\] \\[([^\\]]*)\\] (\\w+).* in (\\d+)ms\\s{0,1}$";
    /**
     * Variants 1 to 3 put an empty group "()" in position 3, so the service value comes out as an
     * empty string while groups 4 to 6 keep their roles; variants 2 and 3 also require the literal
     * word INFO before the bracketed field.
     */
    public static final String DEFAULT_PATTERN_1   = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[\\(\\w+[^,]*,(\\w+[^,]*(?:,(?:[a-zA-Z]|/[a-zA-Z])\\w*[^,:;%]*){0,1})[^\\]]*\\](?:\\[[^\\]]*\\])*\\] ()\\[([^\\]]*)\\] (\\w+).* in (\\d+)ms\\s{0,1}$";
    public static final String DEFAULT_PATTERN_2   = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[\\(\\w+[^,]*,(\\w+[^,]*(?:,(?:[a-zA-Z]|/[a-zA-Z])\\w*[^,:;%]*){0,1})[^\\]]*\\](?:\\[[^\\]]*\\])*\\] ()INFO \\[([^\\]]*)\\] \\[[^\\]]*\\] (\\w+).* in (\\d+)ms\\s{0,1}$";
    public static final String DEFAULT_PATTERN_3   = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[\\(\\w+[^,]*,(\\w+[^,]*(?:,(?:[a-zA-Z]|/[a-zA-Z])\\w*[^,:;%]*){0,1})[^\\]]*\\](?:\\[[^\\]]*\\])*\\] ()INFO \\[([^\\]]*)\\] (\\w+).* in (\\d+)ms\\s{0,1}$";
    /**
     * Variant 4 makes the parenthesised prefix optional and wraps group 2 in an optional group, so
     * it accepts headers the stricter variants reject; group 2 can then capture an empty string,
     * giving an empty entry point.
     */
    public static final String DEFAULT_PATTERN_4   = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[(?:\\(\\w+[^,]*,){0,1}((?:\\w+[^,]*(?:,(?:[a-zA-Z]|/[a-zA-Z])\\w*[^,:;%]*){0,1}){0,1})[^\\]]*\\]?(?:\\[[^\\]]*\\])*\\] \\[([^\\]]*)\\] \\[([^\\]]*)\\] (\\w+).* in (\\d+)ms\\s{0,1}$";

    
    /**
     * The regex actually applied to every line; set by setIncludePattern, or chosen from
     * defaultPatternList while process probes the first lines of input.
     */
    protected Pattern        _pattern                       = null;

    /**
     * Fallback for a probed line that none of the default list matches; probing may still replace
     * it on a later line.
     */
    protected Pattern        _defaultPattern                = Pattern
                                                                    .compile(DEFAULT_PATTERN);

    /**
     * Captures the part of an input file name before "_public_access"; the constructors use group
     * 1 as fileNameSuffix, so "web_public_access.log" yields "web".
     */
    protected final static Pattern _publicAccessLogFileNamePattern = Pattern
                                                                    .compile("(.*)_public_access.*");

    /**
     * Raw regex text as last passed to setIncludePattern, kept alongside its compiled form.
     */
    protected String         _patternStr                    = null;

    /**
     * Timing holders keyed by API, entry point and service; furtherProcessing replaces it with a
     * TreeMap so the detail table lists keys in LogDataKey.compareTo order.
     */
    protected Map<LogDataKey, LogDataHolder> map                            = new HashMap<LogDataKey, LogDataHolder>();

    /**
     * Rollup of map's holders by API name, built in furtherProcessing only when the API table or
     * API pie chart is enabled, then re-created as a TreeMap for name order.
     */
    protected Map<String, LogDataHolder> apiMap                            = new HashMap<String, LogDataHolder>();

    /**
     * Rollup by the entry point text before its first comma, built under the entry table or entry
     * pie chart flags and then sorted by name.
     */
    protected Map<String, LogDataHolder> entryMap                            = new HashMap<String, LogDataHolder>();

    /**
     * Receives every matched timing regardless of key; feeds the summary row, the summary chart
     * and getPerformanceData.
     */
    protected LogDataHolder  logData                        = new LogDataHolder();

    /**
     * Parses the extracted timestamp and formats begin and end times on the page.
     * DateFormat.parse(String) stops at text it can't use, so "10:00:06.478" parses as 10:00:06
     * and milliseconds are dropped; setPlotMinuteGraphs swaps in a minute-level format.
     */
    protected SimpleDateFormat _sdf                           = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm:ss");

    /**
     * Source format for timestamps when set; transFormDate parses through it before _sdf sees the
     * value.
     */
    protected SimpleDateFormat _transformer                   = null;

    /**
     * A group needs strictly more entries than this to get charts and a collapsible row; with 100,
     * a group of 101 is plotted and one of 100 is not.
     */
    protected int            minimumNumberOfDataToPlot      = 100;

    /**
     * Taken once when the class loads, so every analyzer created in the same run shares it in
     * output and image file names.
     */
    protected final static String   _timeStamp                     = HtmlCreator
                                                                    .getTimeStamp();

    /**
     * Per-instance number drawn from counter and embedded in output and image names, so analyzers
     * in one JVM write distinct files.
     */
    protected int            _id                            = -1;

    /**
     * Shared across all instances; each constructor that takes input increments it under
     * _synObject and copies the new value into _id.
     */
    protected static int            counter                        = 0;

    protected final static Object   _synObject                     = new Object();

    /**
     * When the input name lacks "_public_access" this stays "unknown", and the input-taking
     * constructors append "_pa", giving "unknown_pa" as the prefix for the HTML and image names.
     */
    protected String         fileNameSuffix                 = "unknown";

    /**
     * Short host name plus "_", filled by the static block; passed to exportResultHeader, and
     * copied into file names only when addHostName is true at construction.
     */
    protected static String         hostName = "";
    
    /**
     * Sort types by column position for the entry-and-API table without a Service column; keys 1
     * to 12 line up with the twelve columns after the blank first cell (Group ID, API, Entry
     * Point, then nine numbers).
     */
    protected static Map<Integer, String> entryPointSortMap = new HashMap<Integer, String>();

    /**
     * Eleven positions for the API-only table: Group ID, the API text, then nine numeric columns,
     * matching apiHeadingString after its blank cell.
     */
    protected static Map<Integer, String> apiSortMap        = new HashMap<Integer, String>();

    /**
     * Same shape as apiSortMap, for the entry-only table whose second column holds the entry point
     * text.
     */
    protected static Map<Integer, String> entrySortMap      = new HashMap<Integer, String>();

    /**
     * When non-null these override the static defaults in getSortMap and getTableHtml; they are
     * not assigned in this class, so only subclasses provide them.
     */
    protected Map<Integer, String> entryPointSortMapSpec = null;
    
    protected Map<Integer, String> apiSortMapSpec        = null;

    protected Map<Integer, String> entrySortMapSpec      = null;

    /**
     * Guards getTableHtml separately from isProcessed, so tables and images are generated once and
     * the cached allTables list is returned afterwards.
     */
    protected boolean        _isProcessed                   = false;

    /**
     * Cached result of getTableHtml, null until its first call.
     */
    protected List<PerfUITable> allTables                      = null;

    /**
     * Accumulates the summary row each time getSummaryTable runs; getSummaryRow and
     * getProcessedData return its text.
     */
    protected StringBuffer   _summaryRow                    = new StringBuffer("");

    /**
     * Layout switches read by getTableHtml; the pie chart and table flags also decide in
     * furtherProcessing whether apiMap and entryMap are built at all.
     */
    protected boolean        addSummaryTable                = true;

    protected boolean        plotSummaryGraph               = true;

    protected boolean        plotApiOnlyPieChart            = false;

    protected boolean        plotEntryOnlyPieChart          = true;

    protected boolean        addApiAndEntryTable            = true;

    protected boolean        addApiOnlyTable                = true;

    /**
     * Tag passed to getApiOrEntryDetailsTableRowHtml so its export column is labelled "API";
     * ENTRY_ONLY_CONST selects "Entry Point" instead.
     */
    protected int            API_ONLY_CONST                 = 1;

    protected boolean        addEntryOnlyTable              = true;

    protected int            ENTRY_ONLY_CONST               = 2;

    /**
     * Common-graph flags produce a linear chart per qualifying row; the API-only and entry-only
     * variants also make furtherProcessing copy dates into the rollups, which the charts need.
     */
    protected boolean        plotCommonGraphForApiAndEntry  = true;

    protected boolean        plotCommonGraphForApiOnly      = false;

    protected boolean        plotCommonGraphForEntryOnly    = false;

    /**
     * Logarithmic-graph flags ask PlotGraphs for a second image (key 2 of the returned map) per
     * qualifying row, written with a "_log" name part.
     */
    protected boolean        plotLogrithmicGraphForApiAndEntry = false;

    protected boolean        plotLogrithmicGraphForApiOnly     = false;

    protected boolean        plotLogrithmicGraphForEntryOnly   = false;

    /**
     * Chart sizes in pixels; the setters keep the old size when either requested dimension is zero
     * or negative.
     */
    protected int            summaryWidth                   = 1700;

    protected int            summaryHeight                  = 500;

    protected int            pieWidth                       = 850;

    protected int            pieHeight                      = 600;

    protected int            imageWidth                     = 850;

    protected int            imageHeight                    = 300;

    /**
     * Lines the active pattern failed to match; more than 2 sets hasNoMatch and prints a warning
     * naming the file.
     */
    protected int            noMatchCount                   = 0;

    /**
     * Lines that matched and were kept; zero at the end of parsing marks the analyzer as having no
     * data.
     */
    protected int            matchCount                     = 0;

    /**
     * Report duration in seconds, -1 until parsing finds data; every throughput cell divides a
     * count by it and shows 0 when it is zero or negative.
     */
    protected double         timeTaken                      = -1;

    /**
     * When true, "_" plus _timeStamp is added to each image file name so runs don't overwrite
     * earlier images.
     */
    protected boolean        useTimeStamp                   = true;

    /**
     * Group numbers ordered by DATE_INDEX, ENTRY_INDEX, API_INDEX, TIME_INDEX and SERVICE_INDEX;
     * parsing reads the date, time and service slots, so by default the date comes from group 1,
     * the milliseconds from group 6 and the service from group 3.
     */
    protected int            matchingGroups[]               = { 1, 2, 3, 6, 3 };

    /**
     * Filled by setSecondaryGroupInformation in the same slot order; defaults Date=1, Entry=2,
     * Api=3, Time=5, Service=4.
     */
    protected int            secondaryMatchingGroups[]      = { 1, 2, 3, 5, 4 };

    /**
     * Slot positions into matchingGroups and secondaryMatchingGroups, shared by the setters and
     * the parsing loops.
     */
    protected int            DATE_INDEX                     = 0;

    protected int            ENTRY_INDEX                    = 1;

    protected int            SERVICE_INDEX                  = 4;

    protected int            API_INDEX                      = 2;

    protected int            TIME_INDEX                     = 3;

    /**
     * Groups concatenated, each preceded by addBetween, to form the entry point text of a key.
     */
    protected int            entryGroups[]                  = { 2 };

    /**
     * Groups joined by addBetweenApi to form the API text; with the default {4, 5}, group 4 "Svc"
     * and group 5 "getItem" become "Svc.getItem".
     */
    protected int            apiGroups[]                    = { 4, 5 };

    protected int            secondaryEntryGroups[]         = { 2 };

    protected int            secondaryApiGroups[]           = { 3 };

    /**
     * First and last kept timestamps in reading order; their difference is the duration when the
     * filter gives none.
     */
    protected Date           beginDate                      = null;

    protected Date           endDate                        = null;

    /**
     * Time window; the reader-based path casts it to TimeFilterCondition and hands it to the
     * reader, processOld tests each date itself, and a positive duration from it replaces the
     * measured span.
     */
    protected FilterCondition _filter                        = null;

    /**
     * Folder for the HTML page and, below it, the images folder; getTableHtml fills in the
     * absolute working directory when it is null.
     */
    protected String         outputDir                      = null;

    /**
     * Images folder relative to outputDir; image src values in the page use this relative path, so
     * the page and folder must stay together.
     */
    protected String         subFolderForOutput             = "images";

    /**
     * Built by the constructors as prefix, optional host, _id and timestamp with ".html";
     * setOutputFileName ignores null or empty values.
     */
    protected String         outputFileName                 = null;

    /**
     * Assigned only by writeToHtml, so it stays null until a page has been written.
     */
    protected String         absOutputFileName              = null;

    /**
     * Cleared when parsing keeps no lines; hasData reports it after forcing a parse.
     */
    protected boolean        hasAnyData                     = true;

    protected String         inputFileName                  = null;

    protected String         absInputFileName               = null;

    protected Pattern        _secondaryIncludePattern       = null;

    /**
     * Static and read only by the constructors, so it must be set before an analyzer is created to
     * change that analyzer's file names.
     */
    protected static boolean        addHostName                    = false;

    /**
     * Copy of hostName taken at construction when addHostName was true; inserted into output and
     * image names, and left empty otherwise.
     */
    protected String         modifiedHostName               = "";

    /**
     * Set from the input file name alone: "_full_" is checked first, so a name containing both
     * markers counts as full.
     */
    protected boolean        isFull                         = false;

    protected boolean        isReduced                      = false;

    /**
     * When true, writeToHtml records an export header and writes the collected table data to a
     * ".export" file next to the page or in exportD.
     */
    protected boolean        isExportEnabled                = true;

    /**
     * Folder for the export file; null or empty means the export lands in outputDir.
     */
    protected String         exportD                        = null;

    /**
     * Set by setIncludePattern with a non-null pattern; while true, parsing skips probing and
     * keeps the caller's pattern for every line.
     */
    protected boolean        isPatternOverwritten           = false;
    
    /**
     * Set when more than 2 lines failed to match, even if many others matched.
     */
    protected boolean        hasNoMatch                     = false;

    /**
     * Passed to every chart call; setPlotMinuteGraphs also switches _sdf so timestamps group by
     * minute.
     */
    protected boolean        plotMinuteOnlyGraph            = false;

    /**
     * When true, each key carries the service group text and the detail table gains a Service
     * column; when false the service is null, so timings differing only in service share one key.
     */
    protected boolean        addServiceInfo                 = true;
    
    /**
     * Prefix placed before every entry group, including the first; the trailing trim removes the
     * leading one, so the default " " separates groups by spaces.
     */
    protected String         addBetween                     = " ";

    /**
     * Separator between API groups; the first API group gets none.
     */
    protected String         addBetweenApi                     = ".";

    /**
     * Filled by the static block in a fixed order; findDefaultPattern returns the first match, so
     * list order is priority order.
     */
    protected static List<Pattern> defaultPatternList             = new ArrayList<Pattern>();
    
    /**
     * Absolute paths of all input files, listed at the top of the HTML page.
     */
    protected List<String> inputFileNames = new ArrayList<String>();
    
    // summary table headings
    private static final String summaryHeadingString = "<thead>\n<tr>\n<th style=\"padding: 0; margin: 0;\"></th>\n<th>Duration (s)</th>\n<th>Throughput (req/s)</th>\n<th>Count</th>\n<th>Mean (ms)</th>\n<th>Min (ms)</th>\n<th>Max (ms)</th>\n<th>Median (ms)</th>\n<th>90 Percentile (ms)</th>\n<th>Std. Deviation</th>\n<th>% Count (value > 100ms)</th>\n</tr>\n</thead>\n";
    
    /**
     * API-only headings: blank expand cell, Group ID, API, nine statistics; cell order must match
     * getApiOrEntryDetailsTableRowHtml and the apiSortMap positions.
     */
    private static final String apiHeadingString = "<thead>\n<tr>\n<th style=\"padding: 0; margin: 0;\"></th>\n<th>Group ID</th>\n<th>API</th>\n<th>Throughput (req/s)</th>\n<th>Count</th>\n<th>Mean (ms)</th>\n<th>Min (ms)</th>\n<th>Max (ms)</th>\n<th>Median (ms)</th>\n<th>90 Percentile (ms)</th>\n<th>Std. Deviation</th>\n<th>% Contribution</th>\n</tr>\n</thead>\n";
    
    /**
     * Same layout as the API headings with "Entry Point" in place of "API", matching the
     * entry-only rows.
     */
    private static final String entryHeadingString = "<thead>\n<tr>\n<th style=\"padding: 0; margin: 0;\"></th>\n<th>Group ID</th>\n<th>Entry Point</th>\n<th>Throughput (req/s)</th>\n<th>Count</th>\n<th>Mean (ms)</th>\n<th>Min (ms)</th>\n<th>Max (ms)</th>\n<th>Median (ms)</th>\n<th>90 Percentile (ms)</th>\n<th>Std. Deviation</th>\n<th>% Contribution</th>\n</tr>\n</thead>\n";

    /**
     * Source of lines for process; when null, process delegates to processOld, which reads
     * fileName directly.
     */
    protected LogDataReader reader = null;

    protected boolean isPatternSet = false;
    
    /**
     * Fills the shared sort maps, compiles the default patterns and looks up the host name once
     * for all instances.
     */
    static
    {
        entryPointSortMap.put(1, "digit");
        entryPointSortMap.put(2, "text");
        entryPointSortMap.put(3, "text");
        entryPointSortMap.put(4, "digit");
        entryPointSortMap.put(5, "digit");
        entryPointSortMap.put(6, "digit");
        entryPointSortMap.put(7, "digit");
        entryPointSortMap.put(8, "digit");
        entryPointSortMap.put(9, "digit");
        entryPointSortMap.put(10, "digit");
        entryPointSortMap.put(11, "digit");
        entryPointSortMap.put(12, "digit");

        apiSortMap.put(1, "digit");
        apiSortMap.put(2, "text");
        apiSortMap.put(3, "digit");
        apiSortMap.put(4, "digit");
        apiSortMap.put(5, "digit");
        apiSortMap.put(6, "digit");
        apiSortMap.put(7, "digit");
        apiSortMap.put(8, "digit");
        apiSortMap.put(9, "digit");
        apiSortMap.put(10, "digit");
        apiSortMap.put(11, "digit");

        entrySortMap.put(1, "digit");
        entrySortMap.put(2, "text");
        entrySortMap.put(3, "digit");
        entrySortMap.put(4, "digit");
        entrySortMap.put(5, "digit");
        entrySortMap.put(6, "digit");
        entrySortMap.put(7, "digit");
        entrySortMap.put(8, "digit");
        entrySortMap.put(9, "digit");
        entrySortMap.put(10, "digit");
        entrySortMap.put(11, "digit");

        // Compiled in priority order; the broadest variant, 4, comes last so the stricter patterns
        // are tried first.
        Pattern dp  = Pattern
        .compile(DEFAULT_PATTERN);
        defaultPatternList.add(dp);
        Pattern dp1  = Pattern
        .compile(DEFAULT_PATTERN_1);
        defaultPatternList.add(dp1);
        Pattern dp2  = Pattern
        .compile(DEFAULT_PATTERN_2);
        defaultPatternList.add(dp2);
        Pattern dp3  = Pattern
        .compile(DEFAULT_PATTERN_3);
        defaultPatternList.add(dp3);
        Pattern dp4  = Pattern
        .compile(DEFAULT_PATTERN_4);
        defaultPatternList.add(dp4);

        try
        {   
            // Any exception from the lookup lands in the catch below, leaving hostName at whatever
            // it held when the throw happened.
            hostName = GenericRuntimeCommandExecutor.getHostName();
            if(StringParseUtility.isEmptyOrNull(hostName))
            {
                hostName = "localhost";
            }
            else
            {
                // Keeps only the part before the first dot, so "alpha.beta.example" becomes
                // "alpha" and then "alpha_".
                if(hostName.indexOf(".") != -1)
                    hostName = hostName.substring(0,hostName.indexOf("."));
            }
            // The trailing "_" separates the host from the id in names, so a host "alpha_"
            // followed by the "_" the constructors add gives "..._alpha__3_...".
            hostName = hostName + "_";
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The constructor which takes input either as a real file or a unix file name
     * @param fName name of the log file
     */
    public DefaultLogAnalyzer(String fName)
    {
        // Builds names from a single input file; the file itself is not opened here.
        fileName = fName;
        // The lock keeps the increment and copy together, so two threads constructing at once
        // can't get the same _id.
        synchronized(_synObject)
        {
         counter++;
         _id = counter;
        }
        try
        {
         // File is used only to split the path into a bare name and an absolute path.
         File fl = new File(fName);
         inputFileName = fl.getName();
         absInputFileName = fl.getAbsolutePath();
         inputFileNames.add(absInputFileName);
         // find() lets the marker sit anywhere after the captured prefix, e.g.
         // "web_public_access.log.gz" still gives "web".
         Matcher mat = _publicAccessLogFileNamePattern.matcher(inputFileName);
         if(mat.find())
         {
             fileNameSuffix = mat.group(1);
         }
         // Only the first matching marker counts because of the else-if.
         if(inputFileName.indexOf("_full_") != -1)
         {
             isFull = true;
         }
         else if(inputFileName.indexOf("_reduced_") != -1)
         {
             isReduced = true;
         }
        }
        catch(Exception e)
        {
         e.printStackTrace();
        }
        // An input named "web_public_access.log" gives "web_pa"; one without the marker gives
        // "unknown_pa".
        if (!StringParseUtility.isEmptyOrNull(fileNameSuffix))
        {
         fileNameSuffix = fileNameSuffix + "_pa";
        }

        outputFileName = fileNameSuffix;
        if(addHostName)
            modifiedHostName = "" + hostName;
        if (!StringParseUtility.isEmptyOrNull(modifiedHostName))
        {
         outputFileName = outputFileName + "_" + modifiedHostName;
        }

        // With prefix "web_pa", no host and _id 3 the result is "web_pa_3_<timestamp>.html".
        outputFileName = outputFileName + "_" + _id + "_" + _timeStamp + ".html";
    }

    /**
     * this constructor is used by the child classes of this class
     */
    protected DefaultLogAnalyzer()
    {
    }

    /**
     * Set the input files
     * @param reader input files reader
     */
    public DefaultLogAnalyzer(LogDataReader reader)
    {
        // The first file names the report, so the reader must return at least one file; an empty
        // list makes get(0) throw.
        List<FileInformation> files = reader.getFiles();
        FileInformation fi = files.get(0);
        fileName = fi.getName();
        synchronized(_synObject)
        {
            counter++;
            _id = counter;
        }
        
        // Unlike the single-file constructor, every file the reader returns is listed, so the page
        // header names them all.
        for(FileInformation info : files)
        {
            String fn = info.getName();
            File tf = new File(fn);
            inputFileNames.add(tf.getAbsolutePath());
        }
        
        try
        {
         File fl = new File(fileName);
         inputFileName = fl.getName();
         absInputFileName = fl.getAbsolutePath();
         Matcher mat = _publicAccessLogFileNamePattern.matcher(inputFileName);
         if(mat.find())
         {
             fileNameSuffix = mat.group(1);
         }
         if(inputFileName.indexOf("_full_") != -1)
         {
             isFull = true;
         }
         else if(inputFileName.indexOf("_reduced_") != -1)
         {
             isReduced = true;
         }
        }
        catch(Exception e)
        {
         e.printStackTrace();
        }
        if (!StringParseUtility.isEmptyOrNull(fileNameSuffix))
        {
         fileNameSuffix = fileNameSuffix + "_pa";
        }

        outputFileName = fileNameSuffix;
        if(addHostName)
            modifiedHostName = "" + hostName;
        if (!StringParseUtility.isEmptyOrNull(modifiedHostName))
        {
         outputFileName = outputFileName + "_" + modifiedHostName;
        }

        outputFileName = outputFileName + "_" + _id + "_" + _timeStamp + ".html";
        // Stored last; a non-null reader is what routes process away from processOld.
        this.reader = reader;
    }


    public List<String> getAllInputFileNames()
    {
        return inputFileNames;
    }

    /**
     * Encodes text for display inside HTML content
     * @param text text to encode
     * @return encoded text
     */
    private static String escapeHtml(String text)
    {
        // String.valueOf turns null into the text "null"; five characters are replaced, so "a<b &
        // 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
        String s = String.valueOf(text);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Get the sort map
     * @return
     */
    private Map<Integer, String> getSortMap()
    {
        // Chooses the header map for the entry-and-API table; a subclass map wins, otherwise the
        // choice follows addServiceInfo so positions stay aligned with the optional Service
        // column.
        if(entryPointSortMapSpec != null)
        {
            return entryPointSortMapSpec;
        }
        if(!addServiceInfo)
        {
            return entryPointSortMap;
        }
        else
        {
         // A fresh map with 13 positions: position 4 becomes text for the Service column, pushing
         // the numeric columns one place right.
         Map<Integer, String> entryPointSortMapt = new HashMap<Integer, String>();
         entryPointSortMapt.put(1, "digit");
         entryPointSortMapt.put(2, "text");
         entryPointSortMapt.put(3, "text");
         entryPointSortMapt.put(4, "text");
         entryPointSortMapt.put(5, "digit");
         entryPointSortMapt.put(6, "digit");
         entryPointSortMapt.put(7, "digit");
         entryPointSortMapt.put(8, "digit");
         entryPointSortMapt.put(9, "digit");
         entryPointSortMapt.put(10, "digit");
         entryPointSortMapt.put(11, "digit");
         entryPointSortMapt.put(12, "digit");
         entryPointSortMapt.put(13, "digit");
         return entryPointSortMapt;
        }
    }

    /**
     * Sets the text between two adjacent groups
     * @param text
     */
    public void setAddTextBetweenGroups(String text)
    {
        // Null is ignored; an empty string is accepted and joins entry groups with nothing in
        // between.
        if(text != null)
        {
            addBetween = text;
        }
    }

    /**
     * whether to add service info in the entry point, this flag is true by default
     * @param add
     */
    public void setAddServiceInfo(boolean add)
    {
        addServiceInfo = add;
    }
    
    /**
     * gets the information whether service info is required in entry points or not
     * @return
     */
    public boolean getAddServiceInfo()
    {
        return addServiceInfo;
    }
    
    /**
     * transform a given date as per the input format
     * @param format
     */
    public void setDateTransformer(String format)
    {
        try
        {
            // SimpleDateFormat rejects an invalid pattern by throwing, which is caught and
            // printed, leaving the previous transformer in place.
            _transformer = new SimpleDateFormat(format);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * a flag indicates whether processed data could not find any match
     * @return true or false indicating if matched data or not
     */
    public boolean hasNoMatchData()
    {
        return hasNoMatch;
    }

    /**
     * gets the default pattern in String format
     * @return
     */
    public static String getDefaultPattern()
    {
        return DEFAULT_PATTERN;
    }
    
    /**
     * flag to decide to add host name in the output file name, by default it is false
     * @param add
     */
    public static void setAddHostToFileName(boolean add)
    {
        addHostName = add;
    }

    /**
     * flag to specify if plots should be minute level or second level
     * @param minuteOnly minute level plot if true else second level
     */
    @Override
    public void setPlotMinuteGraphs(boolean minuteOnly)
    {
        // Must run before parsing to take effect on grouping: the minute format parses
        // "10:00:06.478" as 10:00, so every timing within a minute shares one time point.
        this.plotMinuteOnlyGraph = minuteOnly;
        if(minuteOnly)
        {
            _sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        }
        else
        {
            _sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        }
    }

    /**
     * sets the secondary inclusive pattern,currently not in use
     * @param patt
     */
    @Override
    public void setSecondaryIncludePattern(String patt)
    {
        // Compiles at once, so an invalid regex throws to the caller.
        _secondaryIncludePattern = Pattern.compile(patt);
    }

    /**
     * gets the name of input file
     */
    @Override
    public String getInputFileName()
    {
        return inputFileName;
    }

    /**
     * gets absolute name of input file
     */
    @Override
    public String getAbsoluteInputFileName()
    {
        return absInputFileName;
    }

    /**
     * sets the output file name
     */
    @Override
    public void setOutputFileName(String outputFileName)
    {
        if (!StringParseUtility.isEmptyOrNull(outputFileName))
        {
         this.outputFileName = outputFileName;
        }
    }
    
    /**
     * gets the output file name
     */
    @Override
    public String getOutputFileName()
    {
        return outputFileName;
    }
    
    /**
     * sets the output folder
     */
    @Override
    public void setOutputFolder(String outputFolder)
    {
        outputDir = outputFolder;
    }

    /**
     * gets the output folder
     */
    @Override
    public String getOutputFolder()
    {
        return outputDir;
    }
    
    /**
     * gets the absolute out put file name
     * @return
     */
    @Override
    public String getAbsoluteOutputFileName()
    {
        return absOutputFileName;
    }

    /**
     * transform a date string as per the input format
     * @param date
     * @return
     * @throws Exception
     */
    public String transFormDate(String date) throws Exception
    {
        // With a transformer the text is parsed in the caller's format and re-rendered in _sdf's
        // format so the following _sdf.parse accepts it; without one the text passes through
        // unchanged.
        return _transformer == null ? date : _sdf.format(_transformer.parse(date));
    }
    
    /**
     * sets the image folder
     */
    @Override
    public void setImagesFolder(String imagesOutputFolder)
    {
        // Null or blank values are ignored and the previous folder name, "images" by default, is
        // kept.
        if(!StringParseUtility.isEmptyOrNull(imagesOutputFolder))
            this.subFolderForOutput = imagesOutputFolder;
    }

    /**
     * gets the minimum number of data required for a group to be plotted
     */
    @Override
    public int getMinimumNumberOfDataToPlot()
    {
        return minimumNumberOfDataToPlot;
    }

    /**
     * sets the minimum number of data required for a group to be plotted
     */
    @Override
    public void setMinimumNumberOfDataToPlot(int minimumNumberOfDataToPlot)
    {
        this.minimumNumberOfDataToPlot = minimumNumberOfDataToPlot;
    }
    
    /**
     * flag whether to add the timestamp to the image file names
     */
    public void setUseTimeStamp(boolean useTimeStamp)
    {
        this.useTimeStamp = useTimeStamp;
    }

    /**
     * flag to specify whether plotting is required for summary information or not
     */
    @Override
    public void setPlotSummaryGraph(boolean plotSummaryGraph)
    {
        this.plotSummaryGraph = plotSummaryGraph;
    }

    /**
     * flag to specify whether plotting is required for API based summary pie chart or not
     */
    @Override
    public void setPlotApiOnlyPieChart(boolean plotApiOnlyPieChart)
    {
        this.plotApiOnlyPieChart = plotApiOnlyPieChart;
    }

    /**
     * flag to specify whether plotting is required for Entry point based summary pie chart or not
     */
    @Override
    public void setPlotEntryOnlyPieChart(boolean plotEntryOnlyPieChart)
    {
        this.plotEntryOnlyPieChart = plotEntryOnlyPieChart;
    }
    
    /**
     * flag to set the pie chart graph dimensions
     */
    @Override
    public void setPieChartDimension(int pieWidth, int pieHeight)
    {
        // Both dimensions must be positive or neither is changed.
        if(pieWidth > 0 && pieHeight > 0)
        {
            this.pieWidth = pieWidth;
            this.pieHeight = pieHeight;
        }
    }
    
    /**
     * set default pie chart graph dimensions as: 850 x 600
     */
    @Override
    public void resetPieChartDimension()
    {
        setPieChartDimension(850, 600);
    }
    
    /**
     * set the summary chart graph dimensions
     */
    @Override
    public void setSummaryChartDimension(int summaryWidth, int summaryHeight)
    {
        if(summaryWidth > 0 && summaryHeight > 0)
        {
            this.summaryWidth = summaryWidth;
            this.summaryHeight = summaryHeight;
        }
    }
    
    /**
     * reset the summary chart graph to default values as 1700 x 500
     *
     */
    @Override
    public void resetSummaryChartDimension()
    {
        setSummaryChartDimension(1700, 500);
    }    

    /**
     * set the API and entry point graph dimensions
     */
    @Override
    public void setApiEntryChartDimension(int imageWidth, int imageHeight)
    {
        if(imageWidth > 0 && imageHeight > 0)
        {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
        }   
    }
    
    /**
     * reset the API and entry point graph dimensions to default values as : 850 x 300
     */
    @Override
    public void resetApiEntryChartDimension()
    {
        setApiEntryChartDimension(850, 300);
    }
    
    /**
     * reset grouping information to Date=1, Entry=2, Api=3, Time=6, Service=3
     */
    @Override
    public void resetGroupInformation()
    {
      // This resets only `matchingGroups`, to the field's initial values, the groups of the
      // default patterns. `entryGroups` and `apiGroups` are left as they are.
      matchingGroups = new int[] { 1, 2, 3, 6, 3 };
    }
    
    /**
     * sets the grouping information for parsing data, in a Map. The keys Date, Entry, Api and Time
     * are required, Service is optional.
     */
    @Override
    public void setGroupInformation(Map<String, List<Integer>> groupInfo)
    {
        // -1 marks a key that is absent or has an empty list; only the first number of each list
        // goes into matchingGroups.
        int dateGroup = -1;
        if(groupInfo.containsKey("Date"))
        {
            List<Integer> l = groupInfo.get("Date");
            if(l.size() > 0)
                dateGroup = (int)l.get(0);
        }

        int entryGroup = -1;
        if(groupInfo.containsKey("Entry"))
        {
            List<Integer> l = groupInfo.get("Entry");
            if(l.size() > 0)
                entryGroup = (int)l.get(0);
            // Entry and Api arrays are replaced whenever their keys are present, even if the final
            // check below leaves matchingGroups unchanged; an empty list gives an empty array and
            // therefore an empty entry point.
            entryGroups = new int[l.size()];
            
            int cnt = 0;
            for(Integer key : l)
            {
                entryGroups[cnt] = (int)key;
                ++cnt;
            } 
        }

        int apiGroup = -1;
        if(groupInfo.containsKey("Api"))
        {
            List<Integer> l = groupInfo.get("Api");
            if(l.size() > 0)
                apiGroup = (int)l.get(0);
            apiGroups = new int[l.size()];
            
            int cnt = 0;
            for(Integer key : l)
            {
                apiGroups[cnt] = (int)key;
                ++cnt;
            } 
        }
        
        int timeGroup = -1;
        if(groupInfo.containsKey("Time"))
        {
            List<Integer> l = groupInfo.get("Time");
            if(l.size() > 0)
                timeGroup = (int)l.get(0);
        }
        
        // Without a Service key the service slot becomes -1; Matcher.group(-1) throws, so such
        // group maps are used with setAddServiceInfo(false).
        int serviceGroup = -1;
        if(groupInfo.containsKey("Service"))
        {
            List<Integer> l = groupInfo.get("Service");
            if(l.size() > 0)
                serviceGroup = (int)l.get(0);
        }
        
        // All four required groups must be positive, e.g.
        // {"Date":[1],"Entry":[2,3],"Api":[4],"Time":[6]} gives {1, 2, 4, 6, -1} together with
        // entryGroups {2, 3} and apiGroups {4}.
        if(dateGroup > 0 && entryGroup > 0 && apiGroup > 0 && timeGroup > 0)
        {
            matchingGroups = new int[] { dateGroup, entryGroup, apiGroup, timeGroup, serviceGroup };
        }
    }

    /**
     * sets the secondary grouping information for parsing data, in a Map. The keys Date, Entry, Api and Time
     * are required, Service is optional. Default values are as follows: Date=1, Entry=2, Api=3, Time=5, Service=4
     * Currently this has no use in case of log parsing
     */
    @Override
    public void setSecondaryGroupInformation(Map<String, List<Integer>> groupInfo)
    {
        // Applies the same key rules as setGroupInformation to the secondary arrays.
        int dateGroup = -1;
        if(groupInfo.containsKey("Date"))
        {
            List<Integer> l = groupInfo.get("Date");
            if(l.size() > 0)
                dateGroup = (int)l.get(0);
        }

        int entryGroup = -1;
        if(groupInfo.containsKey("Entry"))
        {
            List<Integer> l = groupInfo.get("Entry");
            if(l.size() > 0)
                entryGroup = (int)l.get(0);
            secondaryEntryGroups = new int[l.size()];
            
            int cnt = 0;
            for(Integer key : l)
            {
                secondaryEntryGroups[cnt] = (int)key;
                ++cnt;
            } 
        }

        int apiGroup = -1;
        if(groupInfo.containsKey("Api"))
        {
            List<Integer> l = groupInfo.get("Api");
            if(l.size() > 0)
                apiGroup = (int)l.get(0);
            secondaryApiGroups = new int[l.size()];
            
            int cnt = 0;
            for(Integer key : l)
            {
                secondaryApiGroups[cnt] = (int)key;
                ++cnt;
            } 
        }
        
        int timeGroup = -1;
        if(groupInfo.containsKey("Time"))
        {
            List<Integer> l = groupInfo.get("Time");
            if(l.size() > 0)
                timeGroup = (int)l.get(0);
        }
        
        int serviceGroup = -1;
        if(groupInfo.containsKey("Service"))
        {
            List<Integer> l = groupInfo.get("Service");
            if(l.size() > 0)
                serviceGroup = (int)l.get(0);
        }
        
        // Secondary groups change only when all four required keys are positive.
        if(dateGroup > 0 && entryGroup > 0 && apiGroup > 0 && timeGroup > 0)
        {
            secondaryMatchingGroups = new int[] { dateGroup, entryGroup, apiGroup, timeGroup, serviceGroup };
        }
    }

    /**
     * provides the count of un matched lines 
     * @return
     */
    @Override
    public int getNoMatchCount()
    {
        return noMatchCount;
    }

    /**
     * get the count of matched lines parsed
     * @return
     */
    @Override
    public int getMatchCount()
    {
        return matchCount;
    }

    /**
     * Filter condition provides start time and end time information required
     * for filtering logs, see @FilterCondition for details
     * @param fc
     */
    @Override
    public void setFilterCondition(FilterCondition fc)
    {
        _filter = fc;
    }

    /**
     * a flag determining whether processed log data has required data for being featured 
     * in the HTML report or not
     * @return true or false
     * @throws Exception
     */
    @Override
    public boolean hasData() throws Exception
    {
        // Parses on first use, so a caller can ask for data without calling process first.
        if(!isProcessed)
            process();
        return hasAnyData;
    }

    /**
     * process the log files
     */
    @Override
    public void process() throws Exception
    {
        // Without a reader the file-name path is taken; processOld has its own isProcessed guard.
        if(reader == null)
        {
            processOld();
            return;
        }
        if(isProcessed)
            return;
        // Set before any reading, so a parse that throws part way is not retried on the next call.
        isProcessed = true;
        long time1 = System.currentTimeMillis();
        String line = null;
        // The reader filters by time itself, so this path never calls isFilterable; a filter that
        // isn't a TimeFilterCondition fails this cast.
        reader.setFilter((TimeFilterCondition)_filter);
        
        // The reader extracts the timestamp through this prefix-only regex, without milliseconds,
        // and parses it with _sdf.
        reader.setTimeExtractPattern(Pattern.compile("^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2})"));
        reader.setDateFormatter(_sdf);
        reader.checkTypeOfRead();
        boolean checked = false;
        int checkCount = 0;
        while((line = reader.readLine()) != null)
        {
            // Pattern probing: each of the first lines is tried against the default list until one
            // matches or the fifth line has been checked.
            if(!checked)
            {
             checkCount++;
             // From the fifth line on probing stops even without a hit, leaving whichever pattern
             // the last probe set.
             if(checkCount >= 5)
             {
                 checked = true;
             }
             if(isPatternOverwritten)
             {
              checked = true;
             }
             else
             {
              // A line matching no default, such as a banner line, uses _defaultPattern for itself
              // and keeps probing active for the next line.
              _pattern = findDefaultPattern(line);
              if(_pattern != null)
              {
                  checked = true;
                  System.out.println("DefaultLogAnalyzer using default pattern: " + _pattern);
              }
              else
              {
                  _pattern = _defaultPattern;
              }
             }
            }
            Matcher matcher = _pattern.matcher(line);
            if (matcher.find())
            {
                // The date group is trimmed, optionally reformatted, then parsed; a parse failure
                // throws out of process.
                Date date = _sdf.parse(transFormDate(matcher.group(matchingGroups[DATE_INDEX]).trim()));
                matchCount++;
                // beginDate is set once and endDate on every kept line, so they are the first and
                // last in read order, not the minimum and maximum.
                if(beginDate == null)
                {
                    beginDate = date;
                }
                endDate = date;
                
                // With entryGroups {2} and addBetween " ", group 2 "app" gives " app", trimmed to
                // "app"; with {2, 3} and "" the groups are glued together.
                String entryPoint = "";

                for(int m = 0; m < entryGroups.length; ++m)
                {
                    entryPoint = entryPoint +  addBetween + matcher.group(entryGroups[m]);
                }
                entryPoint = entryPoint.trim();
                
                // The first API group is trimmed on its own; later groups are appended with
                // addBetweenApi and only the whole string is trimmed at the end.
                String api = "";
                for(int m = 0; m < apiGroups.length; ++m)
                {
                    if(m == 0)
                    {
                        api = matcher.group(apiGroups[m]).trim();
                    }
                    else
                    {
                        api = api + addBetweenApi + matcher.group(apiGroups[m]);
                    }
                }
                api = api.trim();
                
                // The time group holds whole milliseconds, parsed as a double for the statistics.
                double timeTaken = Double.parseDouble(matcher.group(matchingGroups[TIME_INDEX]).trim());
                String sInfo = null;
                
                if(addServiceInfo)
                {
                    // Under the default patterns this is group 3, which is empty for variants 1 to
                    // 3, so their keys carry an empty service.
                    sInfo = matcher.group(matchingGroups[SERVICE_INDEX]).trim();
                }
                LogDataKey lKey = new LogDataKey(api, entryPoint, sInfo);

                // Equal keys, compared on all three fields, share one holder, which gets every
                // matching timing with its date.
                if (map.containsKey(lKey))
                {
                    map.get(lKey).add(date, timeTaken);
                }
                else
                {
                    LogDataHolder ldh = new LogDataHolder();
                    ldh.add(date, timeTaken);
                    map.put(lKey, ldh);
                }

                logData.add(date, timeTaken);
            }
            else
            {
                noMatchCount++;
            }
        }

        // More than 2 failures sets the flag even when matched lines dominate.
        if(noMatchCount > 2)
        {
            System.out.println("NO MATCH FOUND FOR FILE: " + absInputFileName +
                    ". Perhaps consider changing Pattern? No Match Count: " + noMatchCount);
            hasNoMatch = true;
        }

        // With nothing matched, furtherProcessing is skipped and duration stays -1, so reports
        // built later have no statistics rows.
        if (matchCount <= 0)
        {
            hasAnyData = false;
            return;
        }
        
        if(beginDate != null && endDate != null)
        {
            // Span from first to last kept line in seconds, e.g. 10:00:00 to 10:05:30 gives 330.0.
            timeTaken = (endDate.getTime() - beginDate.getTime()) / 1000.0;
        }

        if(_filter != null)
        {
            // A positive filter duration replaces the measured span, so throughput is computed
            // over the requested window instead.
            double t1 = _filter.getDuration();
            if(t1 > 0)
            {
                timeTaken = t1;
            }
        }

        // Close failures are ignored; the data has already been read.
        try
        {
            reader.close();
        }
        catch(Exception e)
        {
        }
        System.out.println("Parsed " + absInputFileName + " in " + (System.currentTimeMillis() - time1) + " ms");
        time1 = System.currentTimeMillis();
        furtherProcessing();
    }
    
    /**
     * Returns the first default pattern that finds a match in the line, or null when none does.
     */
    protected static Pattern findDefaultPattern(String line)
    {
        for(Pattern p : defaultPatternList)
        {
         Matcher m = p.matcher(line);
         if(m.find())
         {
          return p;
         }
        }
        return null;
    }
    

    /**
     * process the log file directly, used when no reader is set
     */
    public void processOld() throws Exception
    {
        // File-based twin of process, reading fileName line by line and applying the time filter
        // per line.
        if(isProcessed)
            return;
        isProcessed = true;
        long time1 = System.currentTimeMillis();
        BufferedReader br = new BufferedReader(new FileReader(new File(StringParseUtility
                .getFullPathToFile(fileName))));
        String line = null;
        // Becomes true at the first kept line; from then on the first line outside the window ends
        // reading.
        boolean foundStartPoint = false;
        
        boolean checked = false;
        line = null;
        int checkCount = 0;
        while ((line = br.readLine()) != null)
        {
            if(!checked)
            {
             checkCount++;
             if(checkCount >= 5)
             {
                 checked = true;
             }
             if(isPatternOverwritten)
             {
              checked = true;
             }
             else
             {
              _pattern = findDefaultPattern(line);
              if(_pattern != null)
              {
                  System.out.println("Using Default Pattern: " + _pattern);
                  checked = true;
              }
              else
              {
                  _pattern = _defaultPattern;
              }
             }
            }
            Matcher matcher = _pattern.matcher(line);
            if (matcher.find())
            {
                Date date = _sdf.parse(transFormDate(matcher
                        .group(matchingGroups[DATE_INDEX]).trim()));
                // isFilterable returning true means the date lies outside the window, so the line
                // is dropped.
                if (!isFilterable(date))
                {
                    matchCount++;
                    foundStartPoint = true;
                    if(beginDate == null)
                    {
                        beginDate = date;
                    }
                    endDate = date;
                    
                    String entryPoint = "";

                    for(int m = 0; m < entryGroups.length; ++m)
                    {
                        entryPoint = entryPoint +  addBetween + matcher.group(entryGroups[m]);
                    }
                    entryPoint = entryPoint.trim();
                    
                    String api = "";
                    for(int m = 0; m < apiGroups.length; ++m)
                    {
                        if(m == 0)
                        {
                            api = matcher.group(apiGroups[m]).trim();
                        }
                        else
                        {
                            api = api + addBetweenApi + matcher.group(apiGroups[m]);
                        }
                    }
                    api = api.trim();
                    
                    double timeTaken = Double.parseDouble(matcher
                            .group(matchingGroups[TIME_INDEX]).trim());
                    String sInfo = null;
                    
                    if(addServiceInfo)
                    {
                        sInfo = matcher.group(matchingGroups[SERVICE_INDEX]).trim();
                    }
                    LogDataKey lKey = new LogDataKey(api, entryPoint, sInfo);

                    if (map.containsKey(lKey))
                    {
                        map.get(lKey).add(date, timeTaken);
                    }
                    else
                    {
                        LogDataHolder ldh = new LogDataHolder();
                        ldh.add(date, timeTaken);
                        map.put(lKey, ldh);
                    }

                    logData.add(date, timeTaken);
                }
                else
                {
                    // Lines out of range before the window are skipped; the first out-of-range
                    // line after kept ones stops the read, which relies on the file being in time
                    // order.
                    if (foundStartPoint)
                    {
                        break;
                    }
                }
            }
            else
            {
                // Every unmatched line is printed with blank lines after it, besides being
                // counted.
                System.out.println(line + "\n\n");
                noMatchCount++;
            }
        }

        if(noMatchCount > 2)
        {
            System.out.println("NO MATCH FOUND FOR FILE: " + absInputFileName +
                    ". Perhaps consider changing Pattern? No Match Count: " + noMatchCount);
            hasNoMatch = true;
        }
        if (matchCount <= 0)
        {
            hasAnyData = false;
            return;
        }
        if(beginDate != null && endDate != null)
        {
            timeTaken = (endDate.getTime() - beginDate.getTime()) / 1000.0;
        }

        if(_filter != null)
        {
            double t1 = _filter.getDuration();
            if(t1 > 0)
            {
                timeTaken = t1;
            }
        }
        try
        {
            br.close();
        }
        catch(Exception e)
        {
        }
        System.out.println("Parsed " + absInputFileName + " in " + (System.currentTimeMillis() - time1) + " ms");
        time1 = System.currentTimeMillis();
        furtherProcessing();
    }

    /**
     * True means exclude the date; with no filter everything is kept, and an exception from the
     * filter is printed and the date kept.
     */
    protected boolean isFilterable(Date date)
    {
        if(_filter == null)
            return false;
        try
        {
            boolean result = _filter.isFilterable(date);
            return result;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Additional processing of log information
     */
    protected void furtherProcessing()
    {
        // Statistics are computed for the overall holder and every key before the rollups reuse
        // their times.
        logData.process();
        for (LogDataKey key : map.keySet())
        {
            LogDataHolder ldh = map.get(key);
            ldh.process();
        }

        if (addApiOnlyTable || plotApiOnlyPieChart)
        {
            for (LogDataKey key : map.keySet())
            {
                LogDataHolder ldh = map.get(key);
                String api = key.getApiName();
                // Keeps the text after the first comma: "svc,getItem" gives "getItem"; without a
                // comma indexOf returns -1, so the whole name is kept.
                api = api.substring(api.indexOf(",")+1);
                if(api != null)
                {
                    if (apiMap.containsKey(api))
                    {
                        LogDataHolder aldh = apiMap.get(api);
                        // Only times are merged unless an API chart is requested, because only
                        // those charts read the rollup's dates.
                        aldh.addTimes(ldh.getTimes());
                        if(plotCommonGraphForApiOnly || plotLogrithmicGraphForApiOnly)
                        {
                            aldh.addDates(ldh.getDates());
                        }
                    }
                    else
                    {
                        LogDataHolder aldh = new LogDataHolder();
                        aldh.addTimes(ldh.getTimes());
                        if(plotCommonGraphForApiOnly || plotLogrithmicGraphForApiOnly)
                        {
                            aldh.addDates(ldh.getDates());
                        }
                        apiMap.put(api, aldh);
                    }
                }
            }
            
            for(String key : apiMap.keySet())
            {
                LogDataHolder ldh = apiMap.get(key);
                ldh.process();
            }
            // Re-creating as a TreeMap fixes the row order by API name for the tables and the pie
            // chart.
            apiMap = new TreeMap<String, LogDataHolder>(apiMap);
        }

        if (addEntryOnlyTable || plotEntryOnlyPieChart)
        {
            for (LogDataKey key : map.keySet())
            {
                LogDataHolder ldh = map.get(key);
                String entry = key.getEntryPoint();
                // Keeps the text before the first comma, so "app,/home" and "app,/login" both roll
                // up under "app".
                if(entry.indexOf(",") != -1)
                {
                    entry = entry.substring(0, entry.indexOf(","));
                }
                if(entry != null)
                {
                    if (entryMap.containsKey(entry))
                    {
                        LogDataHolder aldh = entryMap.get(entry);
                        aldh.addTimes(ldh.getTimes());
                        if(plotCommonGraphForEntryOnly || plotLogrithmicGraphForEntryOnly)
                        {
                            aldh.addDates(ldh.getDates());
                        }
                    }
                    else
                    {
                        LogDataHolder aldh = new LogDataHolder();
                        aldh.addTimes(ldh.getTimes());
                        if(plotCommonGraphForEntryOnly || plotLogrithmicGraphForEntryOnly)
                        {
                            aldh.addDates(ldh.getDates());
                        }
                        entryMap.put(entry, aldh);
                    }
                }
            }

            for(String key : entryMap.keySet())
            {
                LogDataHolder ldh = entryMap.get(key);
                ldh.process();
            }
            entryMap = new TreeMap<String, LogDataHolder>(entryMap);
        }
        // Done last because the rollup loops above only need iteration, not order.
        map = new TreeMap<LogDataKey, LogDataHolder>(map);
    }

    /**
     * gets the list of performance tables and their related information
     */
    @Override
    public List<PerfUITable> getTableHtml() throws Exception
    {
        // Cached after the first call, so later flag or data changes don't alter the returned
        // tables.
        if(_isProcessed)
            return allTables;
        _isProcessed = true;
        allTables = new ArrayList<PerfUITable>();
        
        // A summary image list is built only when at least one of the three summary charts is on.
        boolean addSummaryGraphs = plotSummaryGraph || plotApiOnlyPieChart || plotEntryOnlyPieChart;
        boolean addGraphs = plotCommonGraphForApiAndEntry || plotLogrithmicGraphForApiAndEntry;

        boolean addApiGraphs = plotCommonGraphForApiOnly || plotLogrithmicGraphForApiOnly;

        boolean addEntryGraphs = plotCommonGraphForEntryOnly || plotLogrithmicGraphForEntryOnly;

        boolean addApiAndEntryLogrithmicGraphs = plotLogrithmicGraphForApiAndEntry;

        boolean addApiOnlyLogrithmicGraphs = plotLogrithmicGraphForApiOnly;

        boolean addEntryOnlyLogrithmicGraphs = plotLogrithmicGraphForEntryOnly;

        
        // One buffer per table: summary, entry-and-API details, API only and entry only; each is
        // opened here and closed only if its table is enabled.
        StringBuffer result0 = new StringBuffer("");
        StringBuffer result = new StringBuffer("");
        StringBuffer result1 = new StringBuffer("");
        StringBuffer result2 = new StringBuffer("");

        result0.append("<table>\n");
        result0.append(getSummaryTableHeadings());
        result0.append("<tbody>\n");
        result.append("<table>\n");
        result.append(getDetailsTableHeadings());
        result.append("<tbody>\n");
        result1.append("<table>\n");
        result1.append(getApiDetailsTableHeadings());
        result1.append("<tbody>\n");
        result2.append("<table>\n");
        result2.append(getEntryDetailsTableHeadings());
        result2.append("<tbody>\n");
        
        String tmpAdd = "";
        if(useTimeStamp)
        {
            tmpAdd = "_" + _timeStamp;
        }
        // A null outputDir becomes the absolute working directory, and it is kept for writeToHtml
        // too.
        if(outputDir == null)
        {
            outputDir = new File("").getAbsolutePath();
        }
        String subFolder = "";
        if(subFolderForOutput != null && !"".equals(subFolderForOutput.trim()))
        {
            subFolder = subFolderForOutput + File.separator;
        }
        
        try
        {
            // The dummy file's parent is the images folder, so mkdirs creates it without creating
            // tmp.txt; failures are ignored and show up later when writing a PNG.
            File tFile = new File(outputDir + File.separator + subFolder + "tmp.txt");
            tFile.getParentFile().mkdirs();
        }
        catch(Exception e) 
        {
        }
        // cnt numbers images across the whole report so file names never repeat; cnt1 restarts at
        // 1 in each table as the Group ID column.
        int cnt = 0;
        int cnt1 = 0;

        if(addSummaryTable)
        {
            exportTableBegin("SUMMARY");
            if(addSummaryGraphs)
            {
                List<String> simFiles = new ArrayList<String>();

                if(plotSummaryGraph)
                {
                 BufferedImage image = PlotGraphs.createXYTimeImageForLogAnalysis(
                        logData.getDates(), logData.getTimes(),
                         "Throughput/Execution Time", summaryWidth, summaryHeight, plotMinuteOnlyGraph);
                 // With prefix "web_pa", no host and _id 3 the summary chart is
                 // "web_pa_3_0_<timestamp>.png"; cnt is not advanced here.
                 String fileName = outputDir + File.separator + subFolder + fileNameSuffix
                        + "_" + modifiedHostName + _id + "_" + cnt + tmpAdd
                        + ".png";
                 File pngFile = new File(fileName);
                 OutputStream ost = new BufferedOutputStream(
                        new FileOutputStream(pngFile, false));
                 ChartUtilities.writeBufferedImageAsPNG(ost, image);
                 ost.close();
                 simFiles.add(subFolder + pngFile.getName());
                }

                if(plotApiOnlyPieChart)
                {
                    List<String> xData = new ArrayList<String>();
                    List<Double> yData = new ArrayList<Double>();
                    for (String key : apiMap.keySet())
                    {
                        xData.add(key);
                        yData.add(1.0 * apiMap.get(key).getStats().getCount());
                    }
                    BufferedImage image = PlotGraphs.createPieImage(xData, yData,
                            "API Distribution", pieWidth, pieHeight);
                    // Pie charts pre-increment cnt, so the API pie gets 1 and the entry pie the
                    // next number after it, distinct from the detail images that follow.
                    String fileName = outputDir + File.separator + subFolder + fileNameSuffix
                            + "_pie" + "_" + modifiedHostName + _id + "_" + (++cnt) + tmpAdd
                            + ".png";
                    File pngFile = new File(fileName);
                    OutputStream ost = new BufferedOutputStream(
                            new FileOutputStream(pngFile, false));
                    ChartUtilities.writeBufferedImageAsPNG(ost, image);
                    ost.close();
                    simFiles.add(subFolder + pngFile.getName());
                }

                if(plotEntryOnlyPieChart)
                {
                    List<String> xData = new ArrayList<String>();
                    List<Double> yData = new ArrayList<Double>();
                    for (String key : entryMap.keySet())
                    {
                        xData.add(key);
                        yData.add(1.0 * entryMap.get(key).getStats().getCount());
                    }
                    BufferedImage image = PlotGraphs.createPieImage(xData, yData,
                            "Entry Point Distribution", pieWidth, pieHeight);
                    String fileName = outputDir + File.separator + subFolder + fileNameSuffix
                            + "_pie" + "_" + modifiedHostName + _id + "_" + (++cnt) + tmpAdd
                            + ".png";
                    File pngFile = new File(fileName);
                    OutputStream ost = new BufferedOutputStream(
                            new FileOutputStream(pngFile, false));
                    ChartUtilities.writeBufferedImageAsPNG(ost, image);
                    ost.close();
                    simFiles.add(subFolder + pngFile.getName());
                }
                // Image order is summary chart, API pie, entry pie; getSummaryTable lays them out
                // by list size and plotSummaryGraph.
                result0.append(getSummaryTable(timeTaken, simFiles));
            }
            else
            {
                result0.append(getSummaryTable(timeTaken, null));
            }
            
            exportNewLineSeparator();
            exportTableEnd("SUMMARY");
        }

        cnt1 = 0;
        if (addApiAndEntryTable)
        {
            exportTableBegin("DETAILS BASED ON ENTRY POINT AND API");
            // Total over all keys, the denominator for each row's percent contribution.
            int totCount = 0;
            for (LogDataKey key : map.keySet())
            {
                LogDataHolder ldh = map.get(key);
                if(ldh != null)
                {
                    totCount += ldh.getSize();
                }
            }
            for (LogDataKey key : map.keySet())
            {
                cnt++;
                cnt1++;
                LogDataHolder ldh = map.get(key);
                List<String> simFiles = new ArrayList<String>();
                // Equivalent to addGraphs && size > minimum; rows at or below the threshold get no
                // images.
                if (!(!addGraphs || ldh.getSize() <= minimumNumberOfDataToPlot))
                {
                 // The returned map holds the linear chart under key 1 and the logarithmic one
                 // under key 2, each present only if requested.
                 Map<Integer, BufferedImage> imageMap = PlotGraphs
                        .createXYTimeImageForLogAnalysis(ldh.getDates(), ldh
                                .getTimes(), "Throughput/Execution Time",
                                imageWidth, imageHeight, plotCommonGraphForApiAndEntry,
                                addApiAndEntryLogrithmicGraphs, plotMinuteOnlyGraph);
                 if(plotCommonGraphForApiAndEntry)
                 {
                  String fileName = outputDir + File.separator + subFolder + fileNameSuffix + "_" + modifiedHostName
                        + _id + "_" + cnt + tmpAdd + ".png";
                  File pngFile = new File(fileName);
                  OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
                  ChartUtilities
                        .writeBufferedImageAsPNG(ost, imageMap.get(1));
                  ost.close();
                  simFiles.add(subFolder + pngFile.getName());
                 }
                 if(addApiAndEntryLogrithmicGraphs)
                 {
                  String fileName = outputDir + File.separator + subFolder + fileNameSuffix + "_log"
                            + "_" + modifiedHostName + _id + "_" + cnt
                            + tmpAdd + ".png";
                  File pngFile = new File(fileName);
                  OutputStream ost = new BufferedOutputStream(new FileOutputStream(
                            pngFile, false));
                  ChartUtilities.writeBufferedImageAsPNG(ost, imageMap.get(2));
                  ost.close();
                  simFiles.add(subFolder + pngFile.getName());
                 }
                 result.append(getDetailsTableRowHtml(key, ldh, cnt1, timeTaken, simFiles, totCount));
                }
                else
                {
                 result.append(getDetailsTableRowHtml(key, ldh, cnt1, timeTaken, null, totCount));
                }
                exportNewLineSeparator();
            }
            exportTableEnd("DETAILS BASED ON ENTRY POINT AND API");
        }

        cnt1 = 0;
        if (addApiOnlyTable)
        {
            // Percent contribution for rollup rows is measured against every matched timing in
            // logData.
            int totCount = logData.getSize();
            exportTableBegin("DETAILS BASED ON API ONLY");
            for (String key : apiMap.keySet())
            {
                cnt++;
                cnt1++;
                LogDataHolder ldh = apiMap.get(key);
                List<String> simFiles = new ArrayList<String>();
                if (!(!addApiGraphs || ldh.getSize() <= minimumNumberOfDataToPlot))
                {
                Map<Integer, BufferedImage> imageMap = PlotGraphs.createXYTimeImageForLogAnalysis(
                        ldh.getDates(), ldh.getTimes(),
                        "Throughput/Execution Time", imageWidth, imageHeight,
                        plotCommonGraphForApiOnly, addApiOnlyLogrithmicGraphs, plotMinuteOnlyGraph);
                if(plotCommonGraphForApiOnly)
                {
                String fileName = outputDir + File.separator + subFolder + fileNameSuffix + "_" + modifiedHostName
                        + _id + "_" + cnt + tmpAdd + ".png";
                File pngFile = new File(fileName);
                OutputStream ost = new BufferedOutputStream(new FileOutputStream(
                        pngFile, false));
                ChartUtilities.writeBufferedImageAsPNG(ost, imageMap.get(1));
                ost.close();
                simFiles.add(subFolder + pngFile.getName());
                }
                if(addApiOnlyLogrithmicGraphs)
                {
                String fileName = outputDir + File.separator + subFolder + fileNameSuffix + "_log" + "_" + modifiedHostName
                        + _id + "_" + cnt + tmpAdd + ".png";
                File pngFile = new File(fileName);
                OutputStream ost = new BufferedOutputStream(new FileOutputStream(
                        pngFile, false));
                ChartUtilities.writeBufferedImageAsPNG(ost, imageMap.get(2));
                ost.close();
                simFiles.add(subFolder + pngFile.getName());
                }
                result1.append(getApiOrEntryDetailsTableRowHtml(key, ldh, cnt1, timeTaken,
                        simFiles, API_ONLY_CONST, totCount));
                }
                else
                {
                 result1.append(getApiOrEntryDetailsTableRowHtml(key, ldh, cnt1, timeTaken,
                        null, API_ONLY_CONST, totCount));
                }
                exportNewLineSeparator();
            }
            exportTableEnd("DETAILS BASED ON API ONLY");
        }

        cnt1 = 0;
        if(addEntryOnlyTable)
        {
            int totCount = logData.getSize();
            exportTableBegin("DETAILS BASED ON ENTRY POINT ONLY");
            for (String key : entryMap.keySet())
            {
                cnt++;
                cnt1++;
                LogDataHolder ldh = entryMap.get(key);
                List<String> simFiles = new ArrayList<String>();
                if (!(!addEntryGraphs || ldh.getSize() <= minimumNumberOfDataToPlot))
                {
                Map<Integer, BufferedImage> imageMap = PlotGraphs
                        .createXYTimeImageForLogAnalysis(ldh.getDates(), ldh
                                .getTimes(), "Throughput/Execution Time",
                                imageWidth, imageHeight, plotCommonGraphForEntryOnly,
                                addEntryOnlyLogrithmicGraphs, plotMinuteOnlyGraph);
                if(plotCommonGraphForEntryOnly)
                {
                String fileName = outputDir + File.separator + subFolder + fileNameSuffix + "_" + modifiedHostName
                        + _id + "_" + cnt + tmpAdd + ".png";
                File pngFile = new File(fileName);
                OutputStream ost = new BufferedOutputStream(new FileOutputStream(
                        pngFile, false));
                ChartUtilities.writeBufferedImageAsPNG(ost, imageMap.get(1));
                ost.close();
                simFiles.add(subFolder + pngFile.getName());
                }
                if(addEntryOnlyLogrithmicGraphs)
                {
                 String fileName = outputDir + File.separator + subFolder
                        + fileNameSuffix + "_log" + "_" + modifiedHostName
                        + _id + "_" + cnt + tmpAdd + ".png";
                 File pngFile = new File(fileName);
                 OutputStream ost = new BufferedOutputStream(new FileOutputStream(
                        pngFile, false));
                 ChartUtilities.writeBufferedImageAsPNG(ost, imageMap.get(2));
                 ost.close();
                 simFiles.add(subFolder + pngFile.getName());
                }
                result2.append(getApiOrEntryDetailsTableRowHtml(key, ldh, cnt1, timeTaken,
                        simFiles, ENTRY_ONLY_CONST, totCount));
                }
                else
                {
                 result2.append(getApiOrEntryDetailsTableRowHtml(key, ldh, cnt1, timeTaken,
                        null, ENTRY_ONLY_CONST, totCount));
                }
                exportNewLineSeparator();
            }
            exportTableEnd("DETAILS BASED ON ENTRY POINT ONLY");
        }

        // Tables are added in a fixed order, summary first, whatever order their flags were set
        // in.
        if(addSummaryTable)
        {
            result0.append("</tbody> \n </table>\n");
            PerfUITable tab0 = new PerfUITable();
            tab0.setTable(result0.toString());
            tab0.setTitle("SUMMARY");
            tab0.setCollapsible(true);
            tab0.setSortable(false);
            allTables.add(tab0);
        }

        if(addApiAndEntryTable)
        {
            result.append("</tbody> \n </table>\n");
            PerfUITable tab2 = new PerfUITable();
            tab2.setTable(result.toString());
            tab2.setTitle("DETAILS BASED ON ENTRY POINT AND API");
            tab2.setCollapsible(true);
            tab2.setSortable(true);
            // Chosen to match the optional Service column of getDetailsTableHeadings.
            tab2.setHeaderMap(this.getSortMap());
            allTables.add(tab2);
        }
        
        if(addApiOnlyTable)
        {
            result1.append("</tbody> \n </table>\n");
            PerfUITable tab3 = new PerfUITable();
            tab3.setTable(result1.toString());
            tab3.setTitle("DETAILS BASED ON API ONLY");
            tab3.setCollapsible(true);
            tab3.setSortable(true);
            if(apiSortMapSpec != null)
            {
             tab3.setHeaderMap(apiSortMapSpec);
            }
            else
            {
             tab3.setHeaderMap(apiSortMap);
            }
            allTables.add(tab3);
        }
        if(addEntryOnlyTable)
        {
            result2.append("</tbody> \n </table>\n");
            PerfUITable tab4 = new PerfUITable();
            tab4.setTable(result2.toString());
            tab4.setTitle("DETAILS BASED ON ENTRY POINT ONLY");
            tab4.setCollapsible(true);
            tab4.setSortable(true);
            if(entrySortMapSpec != null)
            {
             tab4.setHeaderMap(entrySortMapSpec);
            }
            else
            {
             tab4.setHeaderMap(entrySortMap);
            }
            allTables.add(tab4);
        }
        return allTables;
    }
    
    protected String getSummaryTableHeadings()
    {
        return summaryHeadingString;
    }

    /**
     * Built per call because the Service column depends on addServiceInfo, which also changes the
     * cells written by getDetailsTableRowHtml.
     */
    protected String getDetailsTableHeadings()
    {
        StringBuffer result = new StringBuffer("<thead>\n");
        result.append("<tr>\n");
        result.append("<th style=\"padding: 0; margin: 0;\"></th>\n");
        result.append("<th>Group ID</th>\n");
        result.append("<th>API</th>\n");
        result.append("<th>Entry Point</th>\n");
        if(addServiceInfo)
        {
            result.append("<th>Service</th>\n");
        }
        result.append("<th>Throughput (req/s)</th>\n");
        result.append("<th>Count</th>\n");
        result.append("<th>Mean (ms)</th>\n");
        result.append("<th>Min (ms)</th>\n");
        result.append("<th>Max (ms)</th>\n");
        result.append("<th>Median (ms)</th>\n");
        result.append("<th>90 Percentile (ms)</th>\n");
        result.append("<th>Std. Deviation</th>\n");
        result.append("<th>% Contribution</th>\n");
        result.append("</tr>\n");
        result.append("</thead>\n");
        return result.toString();
    }

    protected String getApiDetailsTableHeadings()
    {
        return apiHeadingString;
    }

    protected String getEntryDetailsTableHeadings()
    {
        return entryHeadingString;
    }
    // collapsible structure
    protected String getDetailsTableRowHtml(LogDataKey key, LogDataHolder data,
            int count, double time, List<String> filePath, int totCount)
    {
        // Writes one table row, plus an image row when images exist, and mirrors each cell into
        // the export through exportRowColumn.
        StringBuffer result = new StringBuffer("");

        if (!(key == null || data == null))
        {
         // Rows above the plotting threshold may carry images; smaller groups always get a plain
         // row.
         if(data.getSize() > minimumNumberOfDataToPlot)
         {
            GenericStatisticsUtil gu = data.getStats();

            // A collapsible first cell appears only when images exist, letting the image row below
            // be toggled.
            if(filePath == null || filePath.size() == 0)
            {
             result.append("<tr class=\"even\"> \n <td> </td> \n");
            }
            else
            {
             result.append("<tr class=\"even\"> \n <td class=\"collapsible\"> </td> \n");
            }
            result.append("<td> ").append(count).append(" </td>\n");
            // Starts the export row after the Group ID cell; the export has no Group ID column.
            this.exportTableRow();
            
            result.append("<td> ").append(escapeHtml(key.getApiName())).append(" </td>\n");
            this.exportRowColumn("API", ""+key.getApiName());
            
            result.append("<td> ").append(escapeHtml(key.getEntryPoint()))
                    .append(" </td>\n");
            this.exportRowColumn("Entry Point", ""+key.getEntryPoint());
            
            if(addServiceInfo)
            {
                result.append("<td> ").append(escapeHtml(key.getServiceName()))
                        .append(" </td>\n");
                this.exportRowColumn("Service", ""+key.getServiceName());
            }
            
            // Throughput is count over report duration, e.g. 600 timings over 300 s gives 2.0
            // req/s, and 0 when the duration isn't positive.
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(time > 0 ? gu.getCount() / time : 0)).append(
                    " </td>\n");
            this.exportRowColumn("Throughput (req/s)", "" + PerformanceManager.truncateNumberToThreeDigits(time > 0 ? gu.getCount() / time : 0));
            
            result.append("<td> ").append(gu.getCount()).append(
                    " </td>\n");
            this.exportRowColumn("Count", ""+gu.getCount());
            
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getMean())).append(
                    " </td>\n");
            this.exportRowColumn("Mean (ms)", ""+PerformanceManager.truncateNumberToThreeDigits(gu.getMean()));
            
            result.append("<td> ").append(gu.getMin()).append(
                    " </td>\n");
            this.exportRowColumn("Min (ms)", ""+gu.getMin());
            
            result.append("<td> ").append(gu.getMax()).append(
                    " </td>\n");
            this.exportRowColumn("Max (ms)", ""+gu.getMax());
            
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getMedian())).append(
                    " </td>\n");
            this.exportRowColumn("Median (ms)", ""+PerformanceManager.truncateNumberToThreeDigits(gu.getMedian()));
            
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu
                    .getNinetyPercentile())).append(" </td>\n");
            this.exportRowColumn("90 Percentile (ms)", ""+PerformanceManager.truncateNumberToThreeDigits(gu
                    .getNinetyPercentile()));
            
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getStandardDeviation()))
                    .append(" </td>\n");
            this.exportRowColumn("Std. Deviation", ""+PerformanceManager.truncateNumberToThreeDigits(gu.getStandardDeviation()));

            // Share of all timings in the table, e.g. 25 of 200 gives 12.5; a zero total shows 0.
            double perCont = totCount > 0 ? (double)(gu.getCount()*100)/totCount : 0;
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(perCont))
            .append(" </td>\n");
            this.exportRowColumn("% Contribution", ""+PerformanceManager.truncateNumberToThreeDigits(perCont));
            
            result.append("</tr>\n");
            if(filePath != null)
            {
                // One image spans 12 columns after the two spacer cells; two images sit side by
                // side at 6 columns each.
                if(filePath.size() == 1)
                {
                    result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
                    result.append("<td> </td> \n<td colspan=\"12\"> <center> <img src=\"")
                    .append(filePath.get(0)).append("\"> </center> </td>\n</tr>\n");
                }
                else if(filePath.size() == 2)
                {
                    result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
                    result.append("<td> </td> \n<td colspan=\"6\"> <center> <img src=\"")
                    .append(filePath.get(0)).append("\"> </center> </td>\n");
                    result.append("<td colspan=\"6\"> <center> <img src=\"")
                    .append(filePath.get(1)).append("\"> </center> </td>\n</tr>\n");
                }
            }
         }
         else
         {
            // Same cells as above but never collapsible and with no image row, since the group is
            // too small to plot.
            GenericStatisticsUtil gu = data.getStats();

            result.append("<tr class=\"even\"> \n <td> </td> \n");
            result.append("<td> ").append(count).append(" </td>\n");
            this.exportTableRow();
            
            result.append("<td> ").append(escapeHtml(key.getApiName())).append(" </td>\n");
            this.exportRowColumn("API", key.getApiName());
            
            result.append("<td> ").append(escapeHtml(key.getEntryPoint()))
                    .append(" </td>\n");
            this.exportRowColumn("Entry Point", ""+key.getEntryPoint());
            
            if(addServiceInfo)
            {
                result.append("<td> ").append(escapeHtml(key.getServiceName()))
                        .append(" </td>\n");
                this.exportRowColumn("Service", ""+key.getServiceName());
            }
            
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(time > 0 ? gu.getCount() / time : 0)).append(
                    " </td>\n");
            this.exportRowColumn("Throughput (req/s)", "" + PerformanceManager.truncateNumberToThreeDigits(time > 0 ? gu.getCount() / time : 0));
            
            result.append("<td> ").append(gu.getCount()).append(
                    " </td>\n");
            this.exportRowColumn("Count", ""+gu.getCount());
            
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getMean())).append(
                    " </td>\n");
            this.exportRowColumn("Mean (ms)", ""+PerformanceManager.truncateNumberToThreeDigits(gu.getMean()));
            
            result.append("<td> ").append(gu.getMin()).append(
                    " </td>\n");
            this.exportRowColumn("Min (ms)", ""+gu.getMin());
            
            result.append("<td> ").append(gu.getMax()).append(
                    " </td>\n");
            this.exportRowColumn("Max (ms)", ""+gu.getMax());
            
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getMedian())).append(
                    " </td>\n");
            this.exportRowColumn("Median (ms)", ""+PerformanceManager.truncateNumberToThreeDigits(gu.getMedian()));
            
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu
                    .getNinetyPercentile())).append(" </td>\n");
            this.exportRowColumn("90 Percentile (ms)", ""+PerformanceManager.truncateNumberToThreeDigits(gu
                    .getNinetyPercentile()));
            
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getStandardDeviation()))
                    .append(" </td>\n");
            this.exportRowColumn("Std. Deviation", ""+PerformanceManager.truncateNumberToThreeDigits(gu.getStandardDeviation()));
            
            double perCont = totCount > 0 ? (double)(gu.getCount()*100)/totCount : 0;
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(perCont))
            .append(" </td>\n");
            this.exportRowColumn("% Contribution", ""+PerformanceManager.truncateNumberToThreeDigits(perCont));
            
            result.append("</tr>\n");
         }
        }

        return result.toString();
    }


    /**
     * gets the current summary of log data process
     */
    @Override
    public String getSummaryRow()
    {
        return _summaryRow.toString();
    }
    
    /**
     * Builds the single summary data row plus image rows, and appends the same figures to
     * _summaryRow.
     */
    protected String getSummaryTable(double time, List<String> filePath)
            throws Exception
    {
        // When called from getTableHtml, _isProcessed is already true, so this calls process(),
        // which returns at once if parsing has run and otherwise parses now.
        if(_isProcessed)
            process();
        StringBuffer result = new StringBuffer("");

        if (logData == null || logData.getStats() == null)
        {
            System.out.println("RETURNING EMPTY STRING");
            return result.toString();
        }
        
        GenericStatisticsUtil gu = logData.getStats();

        boolean plotAnySummaryGraphs = plotSummaryGraph || plotApiOnlyPieChart || plotEntryOnlyPieChart;
        
        // _summaryRow grows on every call, so a second call appends a second row.
        _summaryRow.append("<tr class=\"even\"> \n <td> </td> \n");
        if(filePath == null || filePath.size() == 0)
        {
         result.append("<tr class=\"even\"> \n <td> </td> \n");
        }
        else
        {
         // The collapsible cell is used only when pies exist without the summary chart; with the
         // summary chart the toggle goes on the chart's own row below.
         if(plotAnySummaryGraphs & !plotSummaryGraph)
         {
          result.append("<tr class=\"even\"> \n <td class=\"collapsible\"> </td> \n");
         }
         else
         {
          result.append("<tr class=\"even\"> \n <td> </td> \n");
         }
        }
        this.exportTableRow();
        
        result.append("<td> ").append(time).append("</td>\n");
        this.exportRowColumn("Duration (s)", ""+time);
        
        result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(time > 0 ? gu.getCount() / time : 0)).append(
                " </td>\n");
        this.exportRowColumn("Throughput (req/s)", "" + PerformanceManager.truncateNumberToThreeDigits(time > 0 ? gu.getCount() / time : 0));
        
        result.append("<td> ").append(gu.getCount()).append(" </td>\n");
        this.exportRowColumn("Count", ""+gu.getCount());
        
        result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getMean())).append(
                " </td>\n");
        this.exportRowColumn("Mean (ms)", ""+PerformanceManager.truncateNumberToThreeDigits(gu.getMean()));
        
        result.append("<td> ").append(gu.getMin()).append(" </td>\n");
        this.exportRowColumn("Min (ms)", ""+gu.getMin());
        
        result.append("<td> ").append(gu.getMax()).append(" </td>\n");
        this.exportRowColumn("Max (ms)", ""+gu.getMax());
        
        result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getMedian())).append(" </td>\n");
        this.exportRowColumn("Median (ms)", ""+PerformanceManager.truncateNumberToThreeDigits(gu.getMedian()));
        
        result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getNinetyPercentile())).append(
                " </td>\n");
        this.exportRowColumn("90 Percentile (ms)", ""+PerformanceManager.truncateNumberToThreeDigits(gu.getNinetyPercentile()));
        
        result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getStandardDeviation())).append(
                " </td>\n");
        this.exportRowColumn("Std. Deviation", ""+PerformanceManager.truncateNumberToThreeDigits(gu.getStandardDeviation()));
        
        // Share of timings above 100 ms, e.g. 30 of 200 gives 15.0.
        result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getCountMoreThan(100)*100.0 / gu.getCount()))
                .append(" </td>\n");
        this.exportRowColumn("% Count (value > 100ms)", ""+PerformanceManager.truncateNumberToThreeDigits(gu.getCountMoreThan(100)*100.0 / gu.getCount()));
        
        result.append("</tr>\n");
        
        _summaryRow.append("<td> ").append(time).append(" </td>\n");
        _summaryRow.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(time > 0 ? gu.getCount() / time : 0))
                .append(" </td>\n");
        _summaryRow.append("<td> ").append(gu.getCount()).append(" </td>\n");
        _summaryRow.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getMean())).append(
                " </td>\n");
        _summaryRow.append("<td> ").append(gu.getMin()).append(" </td>\n");
        _summaryRow.append("<td> ").append(gu.getMax()).append(" </td>\n");
        _summaryRow.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getMedian()))
                .append(" </td>\n");
        _summaryRow.append("<td> ").append(
                PerformanceManager.truncateNumberToThreeDigits(gu.getNinetyPercentile())).append(" </td>\n");
        _summaryRow
                .append("<td> ")
                .append(PerformanceManager.truncateNumberToThreeDigits(gu.getStandardDeviation()))
                .append(" </td>\n");
        _summaryRow
                .append("<td> ")
                .append(PerformanceManager.truncateNumberToThreeDigits(gu.getCountMoreThan(100)*100.0 / gu.getCount()))
                .append(" </td>\n");
        _summaryRow.append("</tr>\n");
       if(filePath != null)
       {
        int sz = filePath.size();
        // A lone summary chart spans 10 columns in an expandable row.
        if(sz == 1 && plotSummaryGraph)
        {
            String tKey = filePath.get(0);
            result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
            result.append("<td> ").append("</td> \n <td colspan=\"10\"> <center> <img src=\"")
            .append(tKey).append("\"> </center> </td>\n</tr>\n");
        }
        else if(sz == 1 && !plotSummaryGraph)
        {
            // A lone pie chart, with the summary chart off, spans 5 columns.
            String tKey = filePath.get(0);
            result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
            result.append("<td> ").append("</td> \n <td colspan=\"5\"> <center> <img src=\"")
            .append(tKey).append("\"> </center> </td>\n</tr>\n");
        }
        else if(sz > 1 && plotSummaryGraph)
        {
            // With the summary chart plus pies, the chart gets its own collapsible row and the
            // pies go in an expandable row below it, at 5 columns each.
            String tKey = filePath.get(0);
            result.append("<tr class=\"even\"> \n <td class=\"collapsible\"> </td>");
            result.append("<td> ").append("</td> \n <td colspan=\"10\"> <center> <img src=\"")
            .append(tKey).append("\"> </center> </td>\n</tr>\n");
            if(sz == 2)
            {
                result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
                result.append("<td> ").append("</td> \n <td colspan=\"5\"> <center> <img src=\"")
                .append(filePath.get(1)).append("\"> </center> </td>\n</tr>\n");
            }
            else if(sz == 3)
            {
                result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
                result.append("<td> ").append("</td> \n <td colspan=\"5\"> <center> <img src=\"")
                .append(filePath.get(1)).append("\"> </center> </td>\n");
                result.append(" <td colspan=\"5\"> <center> <img src=\"")
                .append(filePath.get(2)).append("\"> </center> </td>\n</tr>\n");
            }
        }
        else if(sz > 1 && !plotSummaryGraph)
        {
            if(sz == 1)
            {
                result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
                result.append("<td> ").append("</td> \n <td colspan=\"5\"> <center> <img src=\"")
                .append(filePath.get(0)).append("\"> </center> </td>\n</tr>\n");
            }
            else if(sz == 2)
            {
                // Two pies without the summary chart sit side by side at 5 columns each.
                result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
                result.append("<td> ").append("</td> \n <td colspan=\"5\"> <center> <img src=\"")
                .append(filePath.get(0)).append("\"> </center> </td>\n");
                result.append(" <td colspan=\"5\"> <center> <img src=\"")
                .append(filePath.get(1)).append("\"> </center> </td>\n</tr>\n");
            }
        }
       }
       return result.toString();
    }

    protected String getApiOrEntryDetailsTableRowHtml(String key,
            LogDataHolder data, int count, double time, List<String> filePath,
            int API_ONLY_OR_ENTRY_ONLY, int totCount)
    {
        // Null key or holder yields an empty string and no export row.
        StringBuffer result = new StringBuffer("");

        if (key == null || data == null)
        {
            return result.toString();
        }
        
        // Starts the export row before the branch, so both branches write into it.
        this.exportTableRow();
        if(data.getSize() > minimumNumberOfDataToPlot)
        {
            GenericStatisticsUtil gu = data.getStats();
            if(filePath == null || filePath.size() == 0)
            {
             result.append("<tr class=\"even\"> \n <td> </td> \n");
            }
            else
            {
             result.append("<tr class=\"even\"> \n <td class=\"collapsible\"> </td> \n");
            }
            result.append("<td> ").append(count).append(" </td>\n");
            result.append("<td> ").append(escapeHtml(key)).append(" </td>\n");
            // The tag only picks the export label; the HTML cell is the same for APIs and entry
            // points.
            if(API_ONLY_OR_ENTRY_ONLY == API_ONLY_CONST)
            {
                this.exportRowColumn("API", key);
            }
            else if(API_ONLY_OR_ENTRY_ONLY == ENTRY_ONLY_CONST)
            {
                this.exportRowColumn("Entry Point", key);
            }
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(time > 0 ? gu.getCount() / time : 0))
                    .append(" </td>\n");
            this.exportRowColumn("Throughput (req/s)", "" + PerformanceManager.truncateNumberToThreeDigits(time > 0 ? gu.getCount() / time : 0));
            
            result.append("<td> ").append(gu.getCount()).append(" </td>\n");
            this.exportRowColumn("Count", ""+gu.getCount());
            
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getMean())).append(" </td>\n");
            this.exportRowColumn("Mean (ms)", ""+PerformanceManager.truncateNumberToThreeDigits(gu.getMean()));
            
            result.append("<td> ").append(gu.getMin()).append(" </td>\n");
            this.exportRowColumn("Min (ms)", ""+gu.getMin());
            
            result.append("<td> ").append(gu.getMax()).append(" </td>\n");
            this.exportRowColumn("Max (ms)", ""+gu.getMax());
            
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getMedian())).append(" </td>\n");
            this.exportRowColumn("Median (ms)", ""+PerformanceManager.truncateNumberToThreeDigits(gu.getMedian()));
            
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getNinetyPercentile())).append(" </td>\n");
            this.exportRowColumn("90 Percentile (ms)", ""+PerformanceManager.truncateNumberToThreeDigits(gu.getNinetyPercentile()));
            
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getStandardDeviation())).append(" </td>\n");
            this.exportRowColumn("Std. Deviation", ""+PerformanceManager.truncateNumberToThreeDigits(gu.getStandardDeviation()));
            
            double perCont = totCount > 0 ? (double)(gu.getCount()*100)/totCount : 0;
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(perCont))
            .append(" </td>\n");
            this.exportRowColumn("% Contribution", ""+PerformanceManager.truncateNumberToThreeDigits(perCont));
            
            result.append("</tr>\n");
            if(filePath != null)
            {
                if(filePath.size() == 1)
                {
                    result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
                    // Unlike detail rows there is one spacer cell before the images, matching the
                    // one fewer column in these tables.
                    result
                        .append("<td colspan=\"12\"> <center> <img src=\"")
                        .append(filePath.get(0)).append("\"> </center> </td>\n</tr>\n");
                }
                else if(filePath.size() == 2)
                {
                    result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
                    result.append("<td colspan=\"6\"> <center> <img src=\"")
                    .append(filePath.get(0)).append("\"> </center> </td>\n");
                    result.append("<td colspan=\"6\"> <center> <img src=\"")
                    .append(filePath.get(1)).append("\"> </center> </td>\n</tr>\n");
                }
            }
        }
        else
        {
            GenericStatisticsUtil gu = data.getStats();
            // Small groups get a plain row with no toggle and no images.
            result.append("<tr class=\"even\"> \n <td> </td> \n");
            result.append("<td> ").append(count).append(" </td>\n");
            result.append("<td> ").append(escapeHtml(key)).append(" </td>\n");
            if(API_ONLY_OR_ENTRY_ONLY == API_ONLY_CONST)
            {
                this.exportRowColumn("API", key);
            }
            else if(API_ONLY_OR_ENTRY_ONLY == ENTRY_ONLY_CONST)
            {
                this.exportRowColumn("Entry Point", key);
            }
            
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(time > 0 ? gu.getCount() / time : 0))
                    .append(" </td>\n");
            this.exportRowColumn("Throughput (req/s)", "" + PerformanceManager.truncateNumberToThreeDigits(time > 0 ? gu.getCount() / time : 0));
            
            result.append("<td> ").append(gu.getCount()).append(" </td>\n");
            this.exportRowColumn("Count", ""+gu.getCount());
            
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getMean())).append(" </td>\n");
            this.exportRowColumn("Mean (ms)", ""+PerformanceManager.truncateNumberToThreeDigits(gu.getMean()));
            
            result.append("<td> ").append(gu.getMin()).append(" </td>\n");
            this.exportRowColumn("Min (ms)", ""+gu.getMin());
            
            result.append("<td> ").append(gu.getMax()).append(" </td>\n");
            this.exportRowColumn("Max (ms)", ""+gu.getMax());
            
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getMedian())).append(" </td>\n");
            this.exportRowColumn("Median (ms)", ""+PerformanceManager.truncateNumberToThreeDigits(gu.getMedian()));
            
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getNinetyPercentile())).append(" </td>\n");
            this.exportRowColumn("90 Percentile (ms)", ""+PerformanceManager.truncateNumberToThreeDigits(gu.getNinetyPercentile()));
            
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu.getStandardDeviation())).append(" </td>\n");
            this.exportRowColumn("Std. Deviation", ""+PerformanceManager.truncateNumberToThreeDigits(gu.getStandardDeviation()));
            
            double perCont = totCount > 0 ? (double)(gu.getCount()*100)/totCount : 0;
            result.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(perCont))
            .append(" </td>\n");
            this.exportRowColumn("% Contribution", ""+PerformanceManager.truncateNumberToThreeDigits(perCont));
            
            result.append("</tr>\n");
        }
        
        return result.toString();
    }

    /**
     * sets the include pattern, the pattern should have same number of groups as
     * that in default patterns
     */
    @Override
    public void setIncludePattern(String pattern) throws Exception
    {
        // A non-null pattern disables probing; null resets to DEFAULT_PATTERN but leaves probing
        // on, so parsing may still pick another default.
        _patternStr = pattern;
        if (_patternStr != null)
        {
            _pattern = Pattern.compile(_patternStr);
            isPatternOverwritten = true;
        }
        else
        {
            _pattern = Pattern.compile(DEFAULT_PATTERN);
        }
    }

    /**
     * writes the data to HTML file
     */
    @Override
    public void writeToHtml() throws Exception
    {
        // File names are listed with every second one prefixed by a line break: a, b, c gives "a,
        // <br>b, c," before the trailing comma is cut.
        String pDetails = "<p>\n<b>FILE NAME:</b> ";
        int tcnt = 0;
        for(String s : inputFileNames)
        {
            tcnt++;
            if(tcnt%2 == 0)
            {
                pDetails =  pDetails + " <br>" + escapeHtml(getFileName(s)) + ", ";
            }
            else
            {
                pDetails =  pDetails + escapeHtml(getFileName(s)) + ", ";
            }
        }
        pDetails = pDetails.trim();
        if(pDetails.endsWith(","))
        {
            pDetails = pDetails.substring(0, pDetails.length()-1);
        }
        // Begin and end numbers are read as epoch milliseconds, and each is shown only when
        // positive.
        if(_filter != null)
        {
         double begin = _filter.getBeginNumber();
         double end = _filter.getEndNumber();
         if(begin > 0)
         {
          Date dt1 = new Date((long)begin);
          pDetails = pDetails + "<br> <b>BEGIN TIME:</b> " + _sdf.format(dt1);
         }
         if(end > 0)
         {
          Date dt2 = new Date((long)end);
          pDetails = pDetails + "; <b>END TIME:</b> " + _sdf.format(dt2);
         }
        }
        pDetails = pDetails + "</p>\n";
        
        // Runs before getTableHtml, so the header is recorded ahead of the export calls that table
        // generation makes.
        if(isExportEnabled)
            exportResultHeader(absInputFileName, hostName, outputDir, outputFileName);
        // process should have run before this: getTableHtml renders map, apiMap, entryMap and
        // logData as they stand.
        List<PerfUITable> list = getTableHtml();
        PerfTablePage ptp = new PerfTablePage();
        ptp.addHtmlContent(pDetails, false, false);
        ptp.addTable(list);
        // Records where the page was written, for getAbsoluteOutputFileName.
        absOutputFileName = outputDir + File.separator + outputFileName;
        ptp.writeTo(absOutputFileName);
        if(isExportEnabled)
        {
        String exportFilePath = null;
            // The export takes the page name with ".html" replaced by ".export", e.g.
            // "web_pa_3_ts.html" becomes "web_pa_3_ts.export", in exportD if given.
            if(exportD != null && !exportD.isEmpty())
            {
                String name = new File(outputFileName).getName();
                exportFilePath = exportD + File.separator + name.replace(".html", ".export");
            }
            else
                exportFilePath = outputDir + File.separator + outputFileName.replace(".html", ".export");
            Writer fileWriter = StringParseUtility.getWriterToFile(
                    StringParseUtility.createFile(exportFilePath), false);
            fileWriter.write(this.getExportData());
            fileWriter.flush();
            fileWriter.close();
        }
    }

    /**
     * main method for testing purposes
     * @param args
     */
    public static void main(String args[])
    {
        try
        {
         // Runs the reader-based path end to end: one input file, an output folder, service info
         // on, then process and writeToHtml, printing the elapsed time.
         long time1 = System.currentTimeMillis();
         String s = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[\\(\\w+(?:-\\w+)*(?:\\w+)*(?:\\.\\w+)*,(\\w+(?:-\\w+)*,(?:/{0,1}(?:[a-zA-Z]\\w+\\s{0,1}(?:\\.\\w+){0,1})*(?:\\s)*(?:-\\w+)*)).*,(?:\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3})\\)(?:.*)\\[(?:.*),(\\w+(?:-\\w+)*,\\w+\\.\\w+)\\]\\] INFO.*in (\\d+)ms\\s{0,1}$";
         String patt = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[\\(\\w+(?:-\\w+)*,(?:/{0,1}(?:[a-zA-Z]\\w+\\s{0,1}(?:\\.\\w+){0,1})*(?:\\s)*(?:-\\w+)*)).*,(?:\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3})\\[";
         String t = "2010/03/24 00:01:06.478 [(host-a.example,ams,No Context Set,2010/03/23 14:54:58.672)[host-b.example,abook,AddressBookService.purgeForClosedAccount]] [AddressBookService] purgeForClosedAccount in 7ms";
         patt = "^\\d+\\.\\d+\\.\\d+\\.\\d+\\s+[^\\[]*\\[(\\d{2}/\\w+/\\d{4}:\\d{2}:\\d{2}:\\d{2})[^\\]]*\\]\\s{1,2}\"(\\w+) ([^(?| )]*).*\" (\\d+)ms\\s{0,1}$";
         patt = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[\\(\\w+[^,]*,(\\w+[^,]*,(?:/{0,1}(?:[a-zA-Z]\\w+\\s{0,1}(?:\\.\\w+){0,1})*(?:\\s)*(?:-\\w+)*))[^,]*,[^\\)]*\\)(?:\\[[^\\]]*\\])*\\[[^,]*,[^,]*,\\w+([^\\]]*)\\]\\] \\[([^\\]]*)\\].*in (\\d+)ms\\s{0,1}$";
         SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
         FilterCondition fc = TimeFilterCondition.getTimeFilter(df.parse("2010/07/08 06:00:00"),
         df.parse("2010/07/08 09:00:00"));
         List<FileInformation> list = new ArrayList<FileInformation>();
         list.add(new FileInformation("/Users/sampleuser/anet-bps_full_public_access.log.2010-08-09-12.gz_host-c.example",-1,-1));
         FileDataReader fr = new FileDataReader(list);
         // The reader-based constructor takes names from the reader's first file, so the HTML name
         // comes from that input name.
         DefaultLogAnalyzer dl = new DefaultLogAnalyzer(fr);
         String pp = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[\\(\\w+[^,]*,(\\w+[^,]*(?:,[/a-zA-Z]\\w*[^,:;%]*){0,1})[^\\]]*\\](?:\\[[^\\]]*\\])*\\] \\[([^\\]]*)\\] \\[(?:[^\\]]*)\\] (\\w+)[^\\[]*\\[type=(\\w+).* in (\\d+)ms\\s{0,1}$";
         // An empty separator glues entry groups together without spaces.
         dl.setAddTextBetweenGroups("");
         String form = "dd/MMM/yyyy:HH:mm:ss";
         SimpleDateFormat sd1 = new SimpleDateFormat(form);
         Date dtFrom = sd1.parse("07/Apr/2010:15:01:48");
         dl.setOutputFolder("/Users/sampleuser/demo1");
         dl.setAddServiceInfo(true);
         // process runs first so writeToHtml renders filled maps.
         dl.process();
         dl.writeToHtml();
         System.out.println("DefaultLogAnalyzer took " + (System.currentTimeMillis() - time1) + " ms");
        }
        catch(Exception e)
        {
         e.printStackTrace();
        }
    }

    /**
     * unique keys to identify log data correctly. The unique key is based on
     * ApiName, EntryPoint, Service Information
     */
    public static class LogDataKey implements Comparable<LogDataKey>
    {

        private String apiName    = null;

        private String entryPoint = null;

        private String serviceName = null;

        
        /**
         * Leaves serviceName null, the same state as keys built while addServiceInfo is false.
         */
        public LogDataKey(String apiName, String entryPoint)
        {
            this.apiName = apiName;
            this.entryPoint = entryPoint;
        }

        public LogDataKey(String apiName, String entryPoint, String serviceName)
        {
            this.apiName = apiName;
            this.entryPoint = entryPoint;
            this.serviceName = serviceName;
        }
        
        /**
         * Combines all three fields, treating null as 0, so equal keys hash alike as HashMap
         * requires.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result
                    + ((apiName == null) ? 0 : apiName.hashCode());
            result = prime * result
                    + ((entryPoint == null) ? 0 : entryPoint.hashCode());
            result = prime * result
                    + ((serviceName == null) ? 0 : serviceName.hashCode());
            return result;
        }

        public String getApiName()
        {
            return apiName;
        }

        public String getEntryPoint()
        {
            return entryPoint;
        }

        public String getServiceName()
        {
            return serviceName;
        }
        
        /**
         * Two keys are equal only when API, entry point and service all match, with null matching
         * only null.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            LogDataKey other = (LogDataKey) obj;
            if (apiName == null)
            {
                if (other.apiName != null)
                    return false;
            }
            else if (!apiName.equals(other.apiName))
                return false;
            if (entryPoint == null)
            {
                if (other.entryPoint != null)
                    return false;
            }
            else if (!entryPoint.equals(other.entryPoint))
                return false;
            if (serviceName == null)
            {
                if (other.serviceName != null)
                    return false;
            }
            else if (!serviceName.equals(other.serviceName))
                return false;
            return true;
        }

        /**
         * Shows entry point then API and omits the service.
         */
        @Override
        public String toString()
        {
            return new StringBuffer("").append(entryPoint).append(" ==> ")
                    .append(apiName).toString();
        }

        /**
         * Entry point, " ==> ", API, then the service with no separator: "app", "Svc.get", "core"
         * gives "app ==> Svc.getcore"; a null service adds nothing.
         */
        public String compareString()
        {
            return new StringBuffer("").append(entryPoint).append(" ==> ")
                    .append(apiName).append(serviceName == null ? "" : serviceName).toString();
        }
        
        /**
         * Orders keys by that string, so the detail table is sorted by entry point first, then
         * API, then service.
         */
        @Override
        public int compareTo(LogDataKey o)
        {
            return compareString().compareTo(o.compareString());
        }
    }

    /**
     * sets a flag whether to display API and Entry point table or not
     */
    @Override
    public void setAddApiAndEntryTable(boolean add)
    {
        addApiAndEntryTable = add;
    }

    /**
     * sets a flag whether to display API only summary table or not
     */
    @Override
    public void setAddApiOnlyTable(boolean add)
    {
        // Also gates building apiMap in furtherProcessing, so it must be set before parsing for
        // the table to have rows.
        addApiOnlyTable = add;
    }

    /**
     * sets a flag whether to display Entry only summary table or not
     */
    @Override
    public void setAddEntryOnlyTable(boolean add)
    {
        // Also gates building entryMap in furtherProcessing, so it must be set before parsing.
        addEntryOnlyTable = add;
    }

    /**
     * sets a flag whether to display API and Entry graph or not
     */
    @Override
    public void setPlotCommonGraphForApiAndEntry(boolean plot)
    {
        plotCommonGraphForApiAndEntry = plot;
    }

    /**
     * sets a flag whether to display API it's graphs or not
     */
    @Override
    public void setPlotCommonGraphForApiOnly(boolean plot)
    {
        // Besides the chart, decides whether furtherProcessing copies dates into apiMap, so it
        // must be set before parsing.
        plotCommonGraphForApiOnly = plot;
    }

    /**
     * sets a flag whether to display Entry graphs or not
     */
    @Override
    public void setPlotCommonGraphForEntryOnly(boolean plot)
    {
        // Besides the chart, decides whether furtherProcessing copies dates into entryMap, so it
        // must be set before parsing.
        plotCommonGraphForEntryOnly = plot;
    }

    /**
     * sets a flag to plot logrithmic graph for API and entry
     */
    @Override
    public void setPlotLogrithmicGraphForApiAndEntry(boolean plot)
    {
        plotLogrithmicGraphForApiAndEntry = plot;
    }

    /**
     * sets a flag to plot logrithmic graph for API
     */
    @Override
    public void setPlotLogrithmicGraphForApiOnly(boolean plot)
    {
        // Also makes furtherProcessing keep dates in apiMap, which the chart needs.
        plotLogrithmicGraphForApiOnly = plot;
    }

    /**
     * sets a flag to plot logrithmic graph for Entry
     */
    @Override
    public void setPlotLogrithmicGraphForEntryOnly(boolean plot)
    {
        // Also makes furtherProcessing keep dates in entryMap, which the chart needs.
        plotLogrithmicGraphForEntryOnly = plot;
    }

    /**
     * gets the performance data in mean, standard deviation and count parameter
     * format
     * @return performance data object @PerformanceData
     */
    @Override
    public PerformanceData getPerformanceData() throws Exception
    {
        // Parses on demand; with no matched lines the duration passed on is still -1.
        if(!isProcessed)
        {
         process();
        }
        return PerformanceData.getPerformanceData(timeTaken, logData.getStats());
    }

    /**
     * This method creates an object containing processed log data and their
     * information in one go
     */
    @Override
    public GenericLogProcessedData getProcessedData() throws Exception
    {
        // Java evaluates the arguments left to right, so the summary row is read before
        // getPerformanceData can trigger parsing, and stays empty unless getTableHtml has already
        // built the summary table.
        return new GenericLogProcessedData(getOutputFileName(), getSummaryRow(),
                getPerformanceData(), inputFileNames);
    }

    /**
     * check if a log file type is full type or not, assumption here is that file name should have
     * _full_ in the same, this check is just based on file name only
     * @return true if file has _full_ in its name or false other wise
     */
    @Override
    public boolean isTypeFull()
    {
        // Reflects only the "_full_" marker in the first input file's name.
        return isFull;
    }

    /**
     * check if a log file type is reduced type or not, assumption here is that file name should have
     * _reduced_ in the same, this check is just based on file name only
     * @return true if file has _reduced_ in its name or false other wise
     */
    @Override
    public boolean isTypeReduced()
    {
        return isReduced;
    }

    /**
     * Set a flag to see if tables should be exported to an external file along with the HTML File
     * @param flag true for exporting or false 
     */
    @Override
    public void setExportEnabled(boolean flag)
    {
        isExportEnabled = flag; 
    }
    
    /**
     * Directory to export the exported table format
     * @param dir directory to keep the export files
     */
    @Override
    public void setExportOutputDir(String dir)
    {
        exportD = dir;
    }

}
