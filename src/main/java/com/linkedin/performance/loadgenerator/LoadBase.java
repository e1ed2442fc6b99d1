/*
 * Runs a multithreaded load test and reports on it. A static initializer loads a resource bundle
 * named by the perf.env system property and merges in selected system properties. From these it
 * derives logging, per-functionality think times, output, plot and export file names, server
 * monitoring and post-processing settings, and writes each resolved value back into a property
 * map. Subclass instances are the worker threads: they time each functionality through their own
 * per-functionality timers and feed shared static counters and timer arrays, each guarded by its
 * own lock object. Nested helper threads read that shared state to enforce a time limit, stop file
 * or execution cap, write a tab-separated snapshot row to the data file at each interval, redraw
 * charts and an HTML page, and print the final summary. The plotting methods read that data file
 * back by fixed column numbers, so the row layout written by the summary thread and the column
 * indexes used by the plotters must change together.
 */
package com.linkedin.performance.loadgenerator;

import com.linkedin.util.FilePlotData;
import com.linkedin.util.PdfDoc;
import com.linkedin.util.PlotGraphs;
import com.linkedin.util.SSHClient;
import com.lowagie.text.Chapter;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Method;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Pattern;

import org.jfree.chart.ChartUtilities;

/**
 * This Thread subclass holds the static configuration, counters and timers shared by all load
 * threads. All settings are resolved once, in the static initializer, when the class loads.
 *
 * Base class for load generator threads. Holds the shared counters, timers and
 * properties, and hands out the controller, monitor, summary and plot threads.
 *
 * Renders performance data into chart images and PDF pages, and returns the list of
 * generated image references.
 *
 * This is the base class that all modules must extend to become part of the overload/loadtest framework
 *
 * Base of the load threads. It also has utility methods that can be used to get different
 * statistics about the running threads.
 */
public class LoadBase extends Thread {
    /**
     * Per-instance number copied from the static _threadNumber when the constructor runs. toString
     * builds the thread's name from it, so it also forms the key this worker has in the running
     * and suspended name lists.
     */
    private long                    _threadCount = 0;
    /**
     * Timer for a whole transaction across functionalities. handleTotalTransactionTime reads it,
     * and callers reset it through getOverAllPerfManager before the transaction starts.
     */
    private PerformanceManager      _perfManager = null;    //used by overall controller.
    /**
     * One timer per functionality, sized from numberOfFunctionalities in the constructor, so that
     * count must be settled before the first instance is built. getPerfManager maps 1-based
     * positions onto this array.
     */
    private PerformanceManager[]    _perfManagers = null;
    /**
     * Counts loop passes of this one worker. Only incrementRunCount changes it and no lock guards
     * it, so it stays consistent only if the owning thread alone calls that method.
     */
    private long                    _runCount = 0;
    /**
     * Base name for the resource bundle. It is replaced by the perf.env system property with any
     * .properties suffix cut off, and it also prefixes the fallback log, data, plot and merged-PDF
     * names. Example: perf.env=load.properties gives the bundle name load.
     */
    private static String _resourceName = "performance".toLowerCase();
    /**
     * Bundle loaded once in the static initializer. Its keys seed both property maps, and if it
     * cannot be found the JVM exits before anything else is configured.
     */
    private static ResourceBundle _resource = null;
    /**
     * A negative value means there is no common value, and the static initializer then reads one
     * thinktimeinsec key per functionality instead. The value is written back to the property map
     * as read, negative or not.
     */
    protected static float commonthinkTimeInSecond = -1;
    /**
     * Think time in seconds for each functionality, at the same positions as subTransNumbers and
     * functionalityDescs. increaseAllThinkTime shifts every entry at once, and the HTML page
     * prints these values.
     */
    protected static float[] thinkTimesInSec = null;
    /**
     * Total of failed executions, guarded by _synObj3. checkForFailureCounts compares it with
     * _failureTolerance, and the summary thread turns its growth per interval into the EPM column.
     */
    private static long _failCount = 0;
    /**
     * Total of passed executions, guarded by _synObj2. It is reported only in the final summary.
     */
    private static long _passCount = 0;
    /**
     * Total of executions, guarded by _synObj10. The execution controller compares it with
     * _maximumExecutions, and the summary thread reports its growth per minute as the HPM column.
     */
    private static long _totalCount = 0;
    /**
     * The constructor creates each worker thread in this group. The summary thread waits until the
     * group's activeCount reaches zero before it prints the final summary.
     */
    private static ThreadGroup _threadGroup = null;
    /**
     * Becomes true only after setMaxFailureCount receives a value of zero or more.
     * checkForFailureCounts does nothing while it is false.
     */
    private static boolean _failureControl = false;
    /**
     * Number of failures allowed before the run stops. The check uses a strict greater-than, so a
     * tolerance of 3 stops the run once the fourth failure has been counted.
     */
    private static long _failureTolerance = -1;
    /**
     * Global run flag. stopAllThreads clears it and canRun exposes it. Nothing in this class sets
     * it back to true, so a stopped run cannot be resumed in the same JVM.
     */
    private static boolean _continueRunning = true;
    //logger
    /** A logger for logging test data */
    protected static Logger perfLogger = null; //Logger object used to capture statements needed to be written to
    //the performance summary log file
    /**
     * Run start, used only for the total runtime in the summary.
     *
     * This is captured at class load, so elapsed times count from the start of configuration.
     */
    private final static long _startTime = System.currentTimeMillis();
    /**
     * Last wall-clock reading taken by getCurrentRunTimeMillis, which is the only method that
     * writes it.
     */
    private static long _currentTime = 0;
    /**
     * Only the constructor changes this, adding one before naming each new worker, so the first
     * worker is number 1.
     */
    private static long _threadNumber = 0;
    /**
     * Class-load time formatted as yyyyMMdd_HHmmss. It is appended to names of files that already
     * exist, used in fallback file names, and stored as the timestamp property.
     */
    private static String _dateString = null;
    /**
     * PDF target of plotData(FilePlotData). The static initializer sets it once, from plotfilepath
     * or from a resourceName_timestamp.pdf fallback.
     */
    private static File _plotFile = null;
    /**
     * Minutes between data rows. The summary thread converts it to 5-second ticks, so an interval
     * of 2 minutes gives one row every 24 ticks.
     */
    private static int _timeIntervalBetweenSnaps = 2;
    /**
     * Writer for the data file. LoadSummaryThread's static initializer opens it, truncating the
     * output file, and writes the glossary and header before any row.
     */
    private static Writer _writer = null;
    /**
     * Sum of successful execution times in ms for each functionality, indexed by position in
     * subTransNumbers and guarded by _synObj13. The summary thread copies it at each snapshot and
     * subtracts the previous copy.
     */
    private static double[] _successTimers = null;
    /**
     * Count of failed executions for each functionality, guarded by _synObj16.
     */
    private static long[] _failureCounters = null;
    /**
     * Count of successful executions for each functionality, guarded by _synObj15.
     */
    private static long[] _successCounters = null;
    /**
     * Sum of failed execution times in ms for each functionality, guarded by _synObj14.
     */
    private static double[] _failureTimers = null;
    /**
     * These three statics must be set before any plotting method runs. Entry i of
     * functionalityDescs and subTransNumbers describes the same functionality, and the count must
     * not exceed either array length.
     *
     * Bounds every per-functionality loop in the plotting code.
     */
    protected static int numberOfFunctionalities = 0;
    /**
     * Count of completed transactions, guarded by _synObj1. Together with _transactionTime it
     * gives the ATT column.
     */
    private static long _transactionCounter = 0;
    /**
     * Sum in ms of transaction times with think time removed, guarded by _synObj9. The summary
     * divides its growth by the growth of _transactionCounter, so both must be fed once per
     * transaction.
     */
    private static double _transactionTime = 0;
    /**
     * A negative value means no execution limit; see LoadExecutionController.
     *
     * -1 means no limit on total executions.
     */
    private static long _maximumExecutions = -1;
    /**
     * Transactions per minute from the most recent snapshot. The summary thread writes it, and
     * getCurrentTransactionRatePerMin reads it back rounded.
     */
    private static double _overallTransPerMin = 0;
    /**
     * Display name for each functionality, taken from the functionalitydesc<number> keys or
     * defaulting to "Functionality <number>". It is used in logs, chart titles, the HTML page and
     * the data-file glossary.
     */
    protected static String[] functionalityDescs = null;
    /**
     * Selects which log handlers the static initializer attaches. Any value other than the three
     * constants below falls back to file plus console.
     */
    private static int _loggerConfig = LoadBase.HANDLER_FILE_AND_CONSOLE;
    
    /**
     * Values of the loghandlerconfig key: 1 attaches a file handler and a console handler, 2 only
     * the file handler, and 3 only a console handler.
     */
    public static final int HANDLER_FILE_AND_CONSOLE = 1;
    public static final int HANDLER_FILE_ONLY = 2;
    public static final int HANDLER_CONSOLE_ONLY = 3;
    /**
     * Tab-separated data file that the summary thread writes and the plotting methods read back.
     */
    private static File _outputFile = null;
    /**
     * Instant of class load. It is formatted into _dateString, and the HTML page shows it as the
     * start time and uses it in its script to compute elapsed time.
     */
    private static Date date = null;
    /**
     * Name of the class under test, from implementingclassname. The static initializer loads it,
     * and the HTML page prints it lower-cased.
     */
    protected static String implementingClassName = null;
    /**
     * Class that ServerMonitorThread instantiates by reflection. It is read only when
     * monitorservers is true.
     */
    protected static String serverMonimplementingClassName = null;
    /**
     * No-argument instance method called on each monitoring round. The servermonitormethodname key
     * can replace this default.
     */
    protected static String serverMonitorMethodName = "monitorServer";
    /**
     * Static no-argument method invoked once after the monitor loop ends.
     */
    protected static String serverMonitorCleanupMethodName = "cleanMonitorResources";
    /**
     * Read from postprocessorclass, and only when dopostprocessing is true.
     */
    protected static String postProcessorClassName = null;
    /**
     * Loaded post-processor class. Its no-argument constructor builds the object on which the
     * post-processing method runs.
     */
    protected static Class postProcessorClass = null;
    /**
     * Resolved in the static initializer. If the lookup fails, post-processing is turned off.
     */
    protected static Method postProcessorMethod = null;
    /**
     * Default method name, replaced by postprocessingmethod when that key is present.
     */
    protected static String postProcessingMethodName = "doPostProcessing";
    /**
     * Seconds slept between monitor-method calls. It is 30 when the key is missing or cannot be
     * parsed.
     */
    protected static int serverMonitorIntervalInSec = 30;
    /**
     * Set from monitorservers. getServerMonitorThread returns null while it is false.
     */
    protected static boolean doMonitorServer = false;
    /**
     * Set from monitorserverhealth, defaulting to true. It gates parsing of the host list and
     * startServerHealthMonitorThread.
     */
    protected static boolean doMonitorServerHealth = true;
    /**
     * Singleton built by getControllerThread. Later calls return it whatever arguments they pass.
     */
    private static LoadThreadController _loadThreadController = null;
    /**
     * Singleton built by getSummaryThread.
     */
    private static LoadSummaryThread _loadSummaryThread = null;
    /**
     * Singleton built by getExecutionControllerThread.
     */
    private static LoadExecutionController _transactionThread = null;
    /**
     * Singleton built by getServerMonitorThread, only when monitoring is on.
     */
    private static ServerMonitorThread _serverMonitorThread = null;
    /**
     * When true, the summary thread stops waiting for workers after _timeToWaitInSecBeforeKill
     * seconds and exits the JVM.
     */
    private static boolean _forceQuit = false;
    /**
     * Seconds the summary thread waits for workers under force-quit. setTimeToWaitInSecBeforeKill
     * accepts only values above the 60 s default.
     */
    private static int _timeToWaitInSecBeforeKill = 60 * 1;
    /**
     * Names of the workers currently counted as running. Its size is written as the THRD column.
     * It is guarded by _synObj4 together with the suspended list.
     */
    protected static ArrayList _runningThreads = null;
    /**
     * Names of the workers not counted as running. The constructor puts every new worker here
     * first.
     */
    protected static ArrayList _suspendedThreads = null;
    /**
     * Console handler used in the console-only configuration and on the path where the bundle
     * fails to load.
     */
    private static Handler consoleHandler = null;
    /**
     * File handler opened from logFileConfig. resetHandlers can create a new one.
     */
    private static Handler fileHandler = null;
    /**
     * Level applied to perfLogger and to all its handlers, resolved from loglevel.
     */
    protected static Level loggingLevel = null;
    /**
     * FileHandler pattern for the log file, after the tag and timestamp adjustments.
     */
    private static String logFileConfig = null;
    /**
     * Target file of exportProperties(boolean).
     */
    private static String propFileConfig = null;
    //this part is to synchronize members for synchronizing counts.
    private static final Object _synObj1 = new Object();
    /**
     * Guards _passCount.
     */
    private static final Object _synObj2 = new Object();
    /**
     * Guards _failCount.
     */
    private static final Object _synObj3 = new Object();
    //part for running thread arrays. need to synchronize this to.
    private static final Object _synObj4 = new Object(); //running and suspend
    // this is to synchronize stopping all threads.
    private static final Object _synObj8 = new Object();
    //for adding to the total transaction time.
    private static final Object _synObj9 = new Object();
    //value for incrementing total counter
    private static final Object _synObj10 = new Object();
    //this is to add collect data into data arrays.
    private static final Object _synObj11 = new Object();
    //this one is to increment array values.
    private static final Object _synObj12 = new Object();
    //locks for the success/failure timers and counters.
    private static final Object _synObj13 = new Object();
    /**
     * Guards _failureTimers.
     */
    private static final Object _synObj14 = new Object();
    /**
     * Guards _successCounters.
     */
    private static final Object _synObj15 = new Object();
    /**
     * Guards _failureCounters.
     */
    private static final Object _synObj16 = new Object();
    /**
     * Makes the start-once check and the flag update in the LoadSummaryThread constructor a single
     * step.
     */
    private static final Object _synObj17 = new Object();
    /**
     * From overridedataandlogs. While false, the static initializer and the health monitors add
     * _dateString to the name of any file that already exists instead of overwriting it.
     */
    private static boolean _overRideFiles = false;
    /**
     * From usefakemethodarguments. When true, the static initializer may allocate _methodArgs.
     */
    protected static boolean _fakeMethodArguments = false;
    /**
     * From numoffakemethodargs. It stays -1 when the key is absent or cannot be parsed.
     */
    private static int _fakeNumberOfMethodArguments = -1;
    /**
     * Array of nulls with numoffakemethodargs entries. It is allocated only when fake arguments
     * are on and that count is positive; otherwise it stays null.
     */
    protected static Object[] _methodArgs = null;
    /**
     * From perf.svntag. When set, it is inserted before the last dot of the log, data, plot,
     * export and health-monitor file names.
     */
    private static String _svnTag = null;
    /**
     * From perf.branch. It is only stored in the property map.
     */
    private static String _branchInfo = null;
    /**
     * Raw comma-separated value of subtranstobeexecuted.
     */
    private static String _subTransToBeExec = null;
    /**
     * Functionality numbers in run order. The number at position i selects the keys for the think
     * time and the description stored at position i.
     */
    protected static int[] subTransNumbers = null;
    /**
     * Parent directory of the output data file. It is null when the data file name has no
     * directory part.
     */
    private static String _outputDir = null;
    /**
     * Used as a set: the keys are ServerInfo objects and the values are null. ServerInfo does not
     * override equals, so each object is a separate entry.
     */
    private static Map _serverHealthMap = new HashMap();
    /**
     * Set once the health monitors have been launched, so a second call does not start them again.
     */
    private static boolean _startedHealthCheck = false;
    /**
     * Final settings as resolved, including defaults and derived values. exportProperties writes
     * this map out, and getProperty consults it first.
     */
    private static Map<String, String> _propertyMap = null;
    /**
     * Bundle values exactly as loaded. getProperty consults this map when the processed map has no
     * non-null value.
     */
    private static Map<String, String> _unprocessedPropertyMap = null;
    /**
     * From dopostprocessing. It is switched off when the post-processor class or method cannot be
     * resolved.
     */
    private static boolean _doPostProcessing = false;
    /**
     * Set before the post-processor runs, so the summary thread invokes it at most once.
     */
    private static boolean _postProcessedAlready = false;
    /**
     * From exportproperties. exportProperties writes only when this flag or its force argument is
     * true.
     */
    private static boolean _exportProperties = false;
    /**
     * Latches after the first export, so any later call of either overload writes nothing.
     */
    private static boolean _propertiesExported = false;
    /**
     * Final summary lines built by the summary thread. It is null until the run ends.
     */
    private static String _summaryInfo = null;
    /**
     * Flag held for callers. Within this class only getFetchLogs reads it.
     */
    private static boolean _fetchLogs = false;
    /**
     * Separator text. The health monitor prefixes its commands with an echo of the same dashes.
     */
    private static final String _monitorDelimiter = "-----------------------------------------";
    private static String[] _commands = null; // the commands to be executed..
    /**
     * Default regex for filtering prstat output lines. The prstatfilterpattern key replaces it,
     * and the result is compiled into _prStatPattern.
     */
    private static String _prstatFilterPattern = "^(\\d+)\\s+(\\w+)\\s+(\\d+\\w)\\s+(\\d+\\w).*(\\d+:\\d{1,2}:\\d{1,2})\\s+(.*)%\\s+java/\\d+$";
    /**
     * Compiled filter passed to the SSH client for prstat monitors. It stays null if compiling
     * fails.
     */
    private static Pattern _prStatPattern = null;
    /**
     * Marker text for the start of a prstat block. The health monitor passes the same literal to
     * the SSH client.
     */
    private static final String _prStatBoundaryStr = "PID USERNAME";

    // Reads the performance settings and prepares logging, output and plot files,
    // server monitoring, fake method arguments and post-processing.
    static {
        // Both maps are created first because every later step writes its resolved value back into
        // _propertyMap, which exportProperties emits.
        LoadBase._propertyMap = new HashMap<String, String>();
        LoadBase._unprocessedPropertyMap = new HashMap<String, String>();
        try {
            // The timestamp taken here is reused for every file-name suffix and for the timestamp
            // property during the whole run.
            final String pattern = "yyyyMMdd_HHmmss";
            final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            LoadBase.date = new Date(System.currentTimeMillis());
            LoadBase._dateString = sdf.format(LoadBase.date);
            LoadBase._propertyMap.put("com.linkedin.performance.timestamp", "" + LoadBase._dateString);
            try {
                // perf.env selects the bundle. A trailing .properties is stripped because
                // ResourceBundle.getBundle expects a base name, so perf.env=stage.properties loads
                // the bundle stage.
                final String resName = System.getProperty("perf.env");
                if (resName != null && !"".equals(resName)) {
                    if (resName.endsWith(".properties")) {
                        final String tmpName = resName.substring(0, resName.lastIndexOf("."));
                        LoadBase._resourceName = tmpName;
                    }
                    else {
                        LoadBase._resourceName = resName;
                    }
                }
                else {
                    System.out.println("Could not find System property named perf.env. Using default property file named performance.properties");
                }
            }
            catch (Exception ex) {
                System.out.println("Could not find System property named env. Using default property file named performance.properties");
            }
            String unreportedMsgs = null;
            try {
                // If this fails, the normal logger does not exist yet, so the catch builds a
                // console-only logger at level ALL just to report the missing bundle, and then
                // exits.
                LoadBase._resource = ResourceBundle.getBundle(LoadBase._resourceName);
            }
            catch (Exception ex) {
                LoadBase.perfLogger = Logger.getLogger("com.linkedin.performance.LoadBase");
                LoadBase.perfLogger.setUseParentHandlers(false);
                LoadBase.consoleHandler = new ConsoleHandler();
                LoadBase.perfLogger.addHandler(LoadBase.consoleHandler);
                LoadBase.perfLogger.setLevel(Level.ALL);
                final Handler[] handlers = LoadBase.perfLogger.getHandlers();
                for (int i = 0; i < handlers.length; ++i) {
                    handlers[i].setLevel(Level.ALL);
                }
                ex.printStackTrace();
                LoadBase.perfLogger.throwing("LoadBase", "Setup-Static", ex);
                LoadBase.perfLogger.severe("Could not find Property file named: " + LoadBase._resourceName + ".properties. Exiting.");
                System.exit(0);
            }
            try {
                // Every bundle key is copied into both maps. The unprocessed map keeps these raw
                // values even after later steps replace them in the processed map.
                final Enumeration<String> enumeration = LoadBase._resource.getKeys();
                while (enumeration.hasMoreElements()) {
                    final String key = enumeration.nextElement();
                    final String value = LoadBase._resource.getString(key);
                    LoadBase._unprocessedPropertyMap.put(key, value);
                    LoadBase._propertyMap.put(key, value);
                }
            }
            catch (Exception ex) {}
            try {
                // System properties whose names start with perf., com. or test. are written after
                // the bundle, so a -D option overrides the bundle value of the same key.
                final Properties p = System.getProperties();
                final Set<Object> s = p.keySet();
                for (final Object o1 : s) {
                    try {
                        final String k = (String)o1;
                        if (k.startsWith("perf.") || k.startsWith("com.") || k.startsWith("test.")) {
                            final String v = p.getProperty(k);
                            LoadBase._propertyMap.put(k, v);
                            System.out.println("Adding System Property: " + k + " = " + v);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // "".endsWith(x) is true only when x is empty, so this condition accepts any
                // non-empty tag.
                final String resSvnTag = System.getProperty("perf.svntag");
                if (resSvnTag != null && !"".endsWith(resSvnTag)) {
                    LoadBase._svnTag = resSvnTag;
                }
            }
            catch (Exception e) {
                LoadBase._svnTag = null;
            }
            if (LoadBase._svnTag != null) {
                LoadBase._propertyMap.put("com.linkedin.performance.svntag", "" + LoadBase._svnTag);
            }
            try {
                // Uses the same non-empty test as the tag.
                final String resBranchInfo = System.getProperty("perf.branch");
                if (resBranchInfo != null && !"".endsWith(resBranchInfo)) {
                    LoadBase._branchInfo = resBranchInfo;
                }
            }
            catch (Exception e) {
                LoadBase._branchInfo = null;
            }
            if (LoadBase._branchInfo != null) {
                LoadBase._propertyMap.put("com.linkedin.performance.branchinfo", "" + LoadBase._branchInfo);
            }
            try {
                // A missing key makes trim throw a NullPointerException, which the catch below
                // handles, so both absent and unknown values default to false. The message is held
                // in unreportedMsgs until a logger exists.
                final String overRideFiles = LoadBase._propertyMap.get("com.linkedin.performance.overridedataandlogs");
                if ("true".equalsIgnoreCase(overRideFiles.trim())) {
                    LoadBase._overRideFiles = true;
                    LoadBase._propertyMap.put("com.linkedin.performance.overridedataandlogs", "true");
                }
                else {
                    if (!"false".equalsIgnoreCase(overRideFiles.trim())) {
                        throw new Exception("Unknown value for com.linkedin.performance.overridedataandlogs: " + overRideFiles);
                    }
                    LoadBase._overRideFiles = false;
                    LoadBase._propertyMap.put("com.linkedin.performance.overridedataandlogs", "false");
                }
            }
            catch (Exception ex) {
                LoadBase._propertyMap.put("com.linkedin.performance.overridedataandlogs", "false");
                LoadBase._overRideFiles = false;
                unreportedMsgs = "EXCEPTION: " + ex.getMessage() + "\n Failure in getting property of com.linkedin.performance.overridedataandlogs. Using default value of false \n";
            }
            try {
                // parseInt(null) throws NumberFormatException, so a missing key also ends up at
                // the default of 1.
                LoadBase._loggerConfig = Integer.parseInt(LoadBase._propertyMap.get("com.linkedin.performance.loghandlerconfig"));
                if (LoadBase._loggerConfig != HANDLER_FILE_AND_CONSOLE && LoadBase._loggerConfig != HANDLER_FILE_ONLY && LoadBase._loggerConfig != HANDLER_CONSOLE_ONLY) {
                    throw new Exception("Invalid handler value " + LoadBase._loggerConfig + " found. Using default value 1 for both console and file handler");
                }
            }
            catch (Exception e) {
                LoadBase._loggerConfig = HANDLER_FILE_AND_CONSOLE;
                if (unreportedMsgs == null) {
                    unreportedMsgs = "EXCEPTION: " + e.getMessage() + "\n USING default value 1 for both console and file handler \n";
                }
                else {
                    unreportedMsgs = unreportedMsgs + "EXCEPTION: " + e.getMessage() + "\n USING default value 1 for both console and file handler \n";
                }
            }
            // The value arriving here is 1, 2 or 3, because invalid values were reset above.
            LoadBase._propertyMap.put("com.linkedin.performance.loghandlerconfig", "" + LoadBase._loggerConfig);
            // Only value 3 takes this console-only branch. Values 1 and 2 both open a file handler
            // below.
            if (LoadBase._loggerConfig != HANDLER_FILE_AND_CONSOLE && LoadBase._loggerConfig != HANDLER_FILE_ONLY) {
                LoadBase.perfLogger = Logger.getLogger("com.linkedin.performance.LoadBase");
                LoadBase.perfLogger.setUseParentHandlers(false);
                LoadBase.consoleHandler = new ConsoleHandler();
                LoadBase.perfLogger.addHandler(LoadBase.consoleHandler);
                if (unreportedMsgs != null) {
                    LoadBase.perfLogger.warning(unreportedMsgs);
                    LoadBase.perfLogger.warning("Problem in logging. Using default logging to console instead");
                }
            }
            else {
                try {
                    // Example with tag r5: logs/run.log becomes logs/run_r5.log, and a name with
                    // no dot gets _r5 appended instead.
                    LoadBase.logFileConfig = LoadBase._propertyMap.get("com.linkedin.performance.logfilepattern");
                    if (LoadBase.logFileConfig == null) {
                        throw new Exception("Null log file config");
                    }
                    if (LoadBase._svnTag != null) {
                        if (LoadBase.logFileConfig.indexOf(".") != -1) {
                            LoadBase.logFileConfig = LoadBase.logFileConfig.substring(0, LoadBase.logFileConfig.lastIndexOf(".")) + "_" + LoadBase._svnTag + LoadBase.logFileConfig.substring(LoadBase.logFileConfig.lastIndexOf("."));
                        }
                        else {
                            LoadBase.logFileConfig = LoadBase.logFileConfig + "_" + LoadBase._svnTag;
                        }
                    }
                }
                catch (Exception e) {
                    // A missing logfilepattern falls back to resourceName[_tag]_timestamp.log in
                    // the working directory and forces the file-and-console configuration.
                    if (LoadBase._svnTag != null) {
                        LoadBase.logFileConfig = LoadBase._resourceName + "_" + LoadBase._svnTag + "_" + LoadBase._dateString + ".log";
                    }
                    else {
                        LoadBase.logFileConfig = LoadBase._resourceName + "_" + LoadBase._dateString + ".log";
                    }
                    unreportedMsgs = unreportedMsgs + "EXCEPTION: " + e.getMessage() + "\n  USING default logfile as " + LoadBase.logFileConfig + " in the running directory";
                    LoadBase._loggerConfig = HANDLER_FILE_AND_CONSOLE;
                    LoadBase._propertyMap.put("com.linkedin.performance.loghandlerconfig", "" + LoadBase._loggerConfig);
                }
                LoadBase.perfLogger = Logger.getLogger("com.linkedin.performance.LoadBase");
                LoadBase.perfLogger.setUseParentHandlers(false);
                try {
                    final File existFile = new File(LoadBase.logFileConfig);
                    // Without override, an existing log file gets _timestamp inserted before its
                    // last dot, so logs/run.log becomes logs/run_<timestamp>.log. A name without a
                    // dot is reused unchanged.
                    if (existFile.exists() && !LoadBase._overRideFiles && LoadBase.logFileConfig.indexOf(".") != -1) {
                        LoadBase.logFileConfig = LoadBase.logFileConfig.substring(0, LoadBase.logFileConfig.lastIndexOf(".")) + "_" + LoadBase._dateString + LoadBase.logFileConfig.substring(LoadBase.logFileConfig.lastIndexOf("."));
                    }
                }
                catch (Exception ex) {
                    LoadBase.logFileConfig = LoadBase._resourceName + "_" + LoadBase._dateString + ".log";
                }
                LoadBase._propertyMap.put("com.linkedin.performance.loghandlerconfig", "" + LoadBase._loggerConfig);
                LoadBase._propertyMap.put("com.linkedin.performance.logfilepattern", "" + LoadBase.logFileConfig);
                // FileHandler does not create directories, so the parent directories are made
                // first.
                createParentDirs(LoadBase.logFileConfig);
                // A limit of 0 means no size limit, a count of 1 means a single file, and true
                // means append. The name is treated as a FileHandler pattern, so characters such
                // as % in it are interpreted.
                LoadBase.fileHandler = new FileHandler(LoadBase.logFileConfig, 0, 1, true);
                LoadBase.fileHandler.setFormatter(new SimpleFormatter());
                LoadBase.perfLogger.addHandler(LoadBase.fileHandler);
                if (LoadBase._loggerConfig == HANDLER_FILE_AND_CONSOLE) {
                    final Handler consoleHandler = new ConsoleHandler();
                    LoadBase.perfLogger.addHandler(consoleHandler);
                }
                if (unreportedMsgs != null) {
                    LoadBase.perfLogger.warning(unreportedMsgs);
                }
            }
            try {
                // Accepted names, in any case, are SEVERE, WARNING, ALL, FINE, FINER, FINEST,
                // INFO, CONFIG and OFF. An unknown name gives ALL with a warning, and a missing
                // key reaches the catch below with the same result.
                final String logLevel = LoadBase._propertyMap.get("com.linkedin.performance.loglevel");
                if (logLevel == null) {
                    throw new Exception("Null level");
                }
                LoadBase._propertyMap.put("com.linkedin.performance.loglevel", logLevel);
                if (logLevel.toUpperCase().equals("SEVERE")) {
                    LoadBase.loggingLevel = Level.SEVERE;
                }
                else if (logLevel.toUpperCase().equals("WARNING")) {
                    LoadBase.loggingLevel = Level.WARNING;
                }
                else if (logLevel.toUpperCase().equals("ALL")) {
                    LoadBase.loggingLevel = Level.ALL;
                }
                else if (logLevel.toUpperCase().equals("FINE")) {
                    LoadBase.loggingLevel = Level.FINE;
                }
                else if (logLevel.toUpperCase().equals("FINER")) {
                    LoadBase.loggingLevel = Level.FINER;
                }
                else if (logLevel.toUpperCase().equals("FINEST")) {
                    LoadBase.loggingLevel = Level.FINEST;
                }
                else if (logLevel.toUpperCase().equals("INFO")) {
                    LoadBase.loggingLevel = Level.INFO;
                }
                else if (logLevel.toUpperCase().equals("CONFIG")) {
                    LoadBase.loggingLevel = Level.CONFIG;
                }
                else if (logLevel.toUpperCase().equals("OFF")) {
                    LoadBase.loggingLevel = Level.OFF;
                }
                else {
                    LoadBase._propertyMap.put("com.linkedin.performance.loglevel", "ALL");
                    LoadBase.loggingLevel = Level.ALL;
                    LoadBase.perfLogger.warning("Unknown Log level found: " + logLevel.toUpperCase() + ". Using default log level ALL instead.");
                }
                // The level is applied to every handler as well as to the logger because each
                // handler filters on its own level. A ConsoleHandler starts at INFO and would
                // otherwise drop FINE records.
                LoadBase.perfLogger.setLevel(LoadBase.loggingLevel);
                final Handler[] handlers = LoadBase.perfLogger.getHandlers();
                for (int i = 0; i < handlers.length; ++i) {
                    handlers[i].setLevel(LoadBase.loggingLevel);
                }
            }
            catch (Exception e) {
                LoadBase._propertyMap.put("com.linkedin.performance.loglevel", "ALL");
                LoadBase.perfLogger.setLevel(Level.ALL);
                final Handler[] handlers = LoadBase.perfLogger.getHandlers();
                for (int i = 0; i < handlers.length; ++i) {
                    handlers[i].setLevel(Level.ALL);
                }
                LoadBase.perfLogger.throwing("LoadBase", "Setup-Static", e);
                LoadBase.perfLogger.warning("Could not find Log level in properties file. Using default log level ALL instead.");
            }
            LoadBase.perfLogger.info("Overriding data and log files?: " + LoadBase._overRideFiles);
            // The worker thread group gets a random ten-character name from getRandomString.
            LoadBase._threadGroup = new ThreadGroup(getRandomString(10));
            boolean checkNumFunc = true;
            try {
                // Example: "2, 5" gives subTransNumbers {2, 5} and two functionalities, which read
                // the keys thinktimeinsec2 and thinktimeinsec5. A value below 1 logs a warning and
                // stops parsing, leaving any later entries at 0. A missing key makes split throw,
                // and the count then comes from numberoffunctionalities.
                LoadBase._subTransToBeExec = LoadBase._propertyMap.get("com.linkedin.performance.subtranstobeexecuted");
                final String[] tmpSubTrans = LoadBase._subTransToBeExec.split(",");
                LoadBase.subTransNumbers = new int[tmpSubTrans.length];
                for (int i = 0; i < LoadBase.subTransNumbers.length; ++i) {
                    LoadBase.subTransNumbers[i] = Integer.parseInt(tmpSubTrans[i].trim());
                    if (LoadBase.subTransNumbers[i] < 1) {
                        checkNumFunc = true;
                        LoadBase.perfLogger.warning("subTransaction number can not be negative. Negative value found in com.linkedin.performance.subtranstobeexecuted: " + LoadBase.subTransNumbers[i]);
                        break;
                    }
                }
                if (LoadBase.subTransNumbers.length < 1) {
                    checkNumFunc = true;
                    LoadBase.perfLogger.warning("There must be at least one subTransaction. None found using com.linkedin.performance.subtranstobeexecuted. Going to find using value of com.linkedin.performance.numberoffunctionalities");
                }
                else {
                    LoadBase.numberOfFunctionalities = LoadBase.subTransNumbers.length;
                    checkNumFunc = false;
                }
                LoadBase._propertyMap.put("com.linkedin.performance.subtranstobeexecuted", LoadBase._subTransToBeExec);
            }
            catch (Exception ex) {
                LoadBase.perfLogger.throwing("LoadBase", "Setup-Static", ex);
                LoadBase.perfLogger.warning("Could not determine number of subTransactions while trying to find value of com.linkedin.performance.subtranstobeexecuted. Going to find using value of com.linkedin.performance.numberoffunctionalities");
            }
            // This fallback numbers the functionalities 1 to n, so numberoffunctionalities=3 gives
            // the array {1, 2, 3}. If this key is missing too, parseInt throws and the outer catch
            // ends the JVM.
            if (checkNumFunc) {
                LoadBase.perfLogger.info("Going to find value of number of functionalities using com.linkedin.performance.numberoffunctionalities");
                LoadBase.numberOfFunctionalities = Integer.parseInt(LoadBase._propertyMap.get("com.linkedin.performance.numberoffunctionalities"));
                LoadBase._propertyMap.put("com.linkedin.performance.numberoffunctionalities", "" + LoadBase.numberOfFunctionalities);
                LoadBase.subTransNumbers = new int[LoadBase.numberOfFunctionalities];
                for (int i = 0; i < LoadBase.subTransNumbers.length; ++i) {
                    LoadBase.subTransNumbers[i] = i + 1;
                }
            }
            LoadBase.perfLogger.info("Number of functionalities found: " + LoadBase.numberOfFunctionalities);
            // Builds a comma-separated copy of the numbers for the property map, for example "2,
            // 5".
            String tmpTransInfo = "";
            for (int i = 0; i < LoadBase.subTransNumbers.length; ++i) {
                if (i == 0) {
                    tmpTransInfo += LoadBase.subTransNumbers[i];
                }
                else {
                    tmpTransInfo = tmpTransInfo + ", " + LoadBase.subTransNumbers[i];
                }
            }
            LoadBase._propertyMap.put("com.linkedin.performance.transactioninfo", tmpTransInfo);
            LoadBase.implementingClassName = LoadBase._propertyMap.get("com.linkedin.performance.implementingclassname");
            LoadBase._propertyMap.put("com.linkedin.performance.implementingclassname", LoadBase.implementingClassName);
            // Think times and descriptions are sized here, once the functionality count is
            // settled, and are filled below by position.
            LoadBase.thinkTimesInSec = new float[LoadBase.numberOfFunctionalities];
            LoadBase.functionalityDescs = new String[LoadBase.numberOfFunctionalities];
            try {
                // A common value of zero or more is copied to every functionality. A negative
                // value, or a missing or unparsable key (set to -1 in the catch), leaves the
                // per-functionality lookup below to run.
                LoadBase.commonthinkTimeInSecond = Float.parseFloat(LoadBase._propertyMap.get("com.linkedin.performance.commonthinktimeinsec"));
                if (!(LoadBase.commonthinkTimeInSecond < 0.0f)) {
                    LoadBase.perfLogger.info("Using common think time for all the functionalities. Common think time is: " + LoadBase.commonthinkTimeInSecond);
                    for (int i = 0; i < LoadBase.thinkTimesInSec.length; ++i) {
                        LoadBase.thinkTimesInSec[i] = LoadBase.commonthinkTimeInSecond;
                    }
                }
                LoadBase._propertyMap.put("com.linkedin.performance.commonthinktimeinsec", "" + LoadBase.commonthinkTimeInSecond);
            }
            catch (Exception e) {
                LoadBase.commonthinkTimeInSecond = -1.0f;
                LoadBase.perfLogger.info("Did not find common think time in properties file. Will check for individual think times");
            }
            if (LoadBase.commonthinkTimeInSecond < 0.0f) {
                for (int i = 0; i < LoadBase.thinkTimesInSec.length; ++i) {
                    try {
                        // The key uses the functionality number, not the position: with
                        // subTransNumbers {2, 5}, position 1 reads thinktimeinsec5. A missing
                        // value becomes 0 seconds.
                        LoadBase.thinkTimesInSec[i] = Float.parseFloat(LoadBase._propertyMap.get("com.linkedin.performance.thinktimeinsec" + LoadBase.subTransNumbers[i]));
                        LoadBase.perfLogger.info("Using think time " + LoadBase.thinkTimesInSec[i] + " second for Functionality " + LoadBase.subTransNumbers[i]);
                    }
                    catch (Exception e) {
                        LoadBase.thinkTimesInSec[i] = 0.0f;
                        LoadBase.perfLogger.throwing("LoadBase", "Setup-Static", e);
                        LoadBase.perfLogger.warning("Could not find think time for functionality " + LoadBase.subTransNumbers[i] + ". Using default value of 0 second instead.");
                    }
                    LoadBase._propertyMap.put("com.linkedin.performance.thinktimeinsec" + LoadBase.subTransNumbers[i], "" + LoadBase.thinkTimesInSec[i]);
                }
            }
            String thinkTimeInfo = "";
            for (int i = 0; i < LoadBase.thinkTimesInSec.length; ++i) {
                if (i == 0) {
                    thinkTimeInfo += LoadBase.thinkTimesInSec[i];
                }
                else {
                    thinkTimeInfo = thinkTimeInfo + ", " + LoadBase.thinkTimesInSec[i];
                }
            }
            LoadBase._propertyMap.put("com.linkedin.performance.thinktimeinfo", thinkTimeInfo);
            // The live timers and counters get one slot per functionality. The worker helpers
            // index them with the 1-based position.
            LoadBase._successTimers = new double[LoadBase.numberOfFunctionalities];
            LoadBase._failureTimers = new double[LoadBase.numberOfFunctionalities];
            LoadBase._successCounters = new long[LoadBase.numberOfFunctionalities];
            LoadBase._failureCounters = new long[LoadBase.numberOfFunctionalities];
            for (int i = 0; i < LoadBase.numberOfFunctionalities; ++i) {
                LoadBase._successTimers[i] = 0.0;
                LoadBase._failureTimers[i] = 0.0;
                LoadBase._successCounters[i] = 0L;
                LoadBase._failureCounters[i] = 0L;
            }
            for (int i = 0; i < LoadBase.functionalityDescs.length; ++i) {
                try {
                    // A missing description becomes "Functionality <number>", for example
                    // "Functionality 5".
                    LoadBase.functionalityDescs[i] = LoadBase._propertyMap.get("com.linkedin.performance.functionalitydesc" + LoadBase.subTransNumbers[i]);
                    if (LoadBase.functionalityDescs[i] == null) {
                        throw new Exception("Null description");
                    }
                    LoadBase.perfLogger.info("Using functionality description " + LoadBase.functionalityDescs[i] + " for Functionality " + LoadBase.subTransNumbers[i]);
                }
                catch (Exception e) {
                    LoadBase.functionalityDescs[i] = "Functionality " + LoadBase.subTransNumbers[i];
                    LoadBase.perfLogger.throwing("LoadBase", "Setup-Static", e);
                    LoadBase.perfLogger.warning("Could not description for functionality " + LoadBase.subTransNumbers[i] + ". Using default value of " + LoadBase.functionalityDescs[i] + " as description instead.");
                }
                LoadBase._propertyMap.put("com.linkedin.performance.functionalitydesc" + LoadBase.subTransNumbers[i], "" + LoadBase.functionalityDescs[i]);
            }
            String funcInfo = "";
            for (int i = 0; i < LoadBase.functionalityDescs.length; ++i) {
                if (i == 0) {
                    funcInfo += LoadBase.functionalityDescs[i];
                }
                else {
                    funcInfo = funcInfo + ", " + LoadBase.functionalityDescs[i];
                }
            }
            LoadBase._propertyMap.put("com.linkedin.performance.functionalityinfo", funcInfo);
            try {
                // Minutes between data rows. It is 2 if the key is missing or cannot be parsed.
                LoadBase._timeIntervalBetweenSnaps = Integer.parseInt(LoadBase._propertyMap.get("com.linkedin.performance.timebetweensnapshots"));
            }
            catch (Exception e) {
                LoadBase._timeIntervalBetweenSnaps = 2;
                LoadBase.perfLogger.throwing("LoadBase", "Setup-Static", e);
                LoadBase.perfLogger.warning("Could not find snapshot interval value in properties file. Using default value of 2 mins instead.");
            }
            LoadBase._propertyMap.put("com.linkedin.performance.timebetweensnapshots", "" + LoadBase._timeIntervalBetweenSnaps);
            String outputFileName = null;
            try {
                // Example with tag r5 and no override: out/res.dat becomes out/res_r5.dat, and if
                // that file exists, out/res_r5_<timestamp>.dat. A missing key throws here and
                // falls back to resourceName[_tag]_timestamp.dat in the working directory.
                outputFileName = LoadBase._propertyMap.get("com.linkedin.performance.outputfilepath");
                if (LoadBase._svnTag != null) {
                    if (outputFileName.indexOf(".") != -1) {
                        outputFileName = outputFileName.substring(0, outputFileName.lastIndexOf(".")) + "_" + LoadBase._svnTag + outputFileName.substring(outputFileName.lastIndexOf("."));
                    }
                    else {
                        outputFileName = outputFileName + "_" + LoadBase._svnTag;
                    }
                }
                final File existFile = new File(outputFileName);
                if (existFile.exists() && !LoadBase._overRideFiles) {
                    final String dir = existFile.getParent();
                    String fname = existFile.getName();
                    if (fname.indexOf(".") != -1) {
                        fname = fname.substring(0, fname.lastIndexOf(".")) + "_" + LoadBase._dateString + fname.substring(fname.lastIndexOf("."));
                    }
                    outputFileName = dir + File.separator + fname;
                }
                // createFile only makes the parent directories and returns a File. The file itself
                // is created later, when the summary thread opens its writer.
                final File file = createFile(outputFileName);
                LoadBase._outputFile = file;
                LoadBase.perfLogger.info("Writing output to file: " + LoadBase._outputFile.getAbsolutePath());
            }
            catch (Exception e) {
                LoadBase.perfLogger.throwing("LoadBase", "Setup-Static", e);
                if (LoadBase._svnTag != null) {
                    outputFileName = LoadBase._resourceName + "_" + LoadBase._svnTag + "_" + LoadBase._dateString + ".dat";
                }
                else {
                    outputFileName = LoadBase._resourceName + "_" + LoadBase._dateString + ".dat";
                }
                final File file = createFile(outputFileName);
                LoadBase._outputFile = file;
                LoadBase.perfLogger.warning("Could not find output File information in the properties file. Writing output to default file: " + LoadBase._outputFile.getAbsolutePath());
            }
            LoadBase._propertyMap.put("com.linkedin.performance.outputfilepath", LoadBase._outputFile.getAbsolutePath());
            // getParent returns null for a bare file name.
            LoadBase._outputDir = LoadBase._outputFile.getParent();
            String plotFileName = null;
            try {
                // Uses the same naming steps as the data file, with a
                // resourceName[_tag]_timestamp.pdf fallback.
                plotFileName = LoadBase._propertyMap.get("com.linkedin.performance.plotfilepath");
                if (LoadBase._svnTag != null) {
                    if (plotFileName.indexOf(".") != -1) {
                        plotFileName = plotFileName.substring(0, plotFileName.lastIndexOf(".")) + "_" + LoadBase._svnTag + plotFileName.substring(plotFileName.lastIndexOf("."));
                    }
                    else {
                        plotFileName = plotFileName + "_" + LoadBase._svnTag;
                    }
                }
                final File existFile = new File(plotFileName);
                if (existFile.exists() && !LoadBase._overRideFiles) {
                    final String dir = existFile.getParent();
                    String fname = existFile.getName();
                    if (fname.indexOf(".") != -1) {
                        fname = fname.substring(0, fname.lastIndexOf(".")) + "_" + LoadBase._dateString + fname.substring(fname.lastIndexOf("."));
                    }
                    plotFileName = dir + File.separator + fname;
                }
                final File file = createFile(plotFileName);
                LoadBase._plotFile = file;
                LoadBase.perfLogger.info("Plotting data to file: " + LoadBase._plotFile.getAbsolutePath());
            }
            catch (Exception e) {
                LoadBase.perfLogger.throwing("LoadBase", "Setup-Static", e);
                if (LoadBase._svnTag != null) {
                    plotFileName = LoadBase._resourceName + "_" + LoadBase._svnTag + "_" + LoadBase._dateString + ".pdf";
                }
                else {
                    plotFileName = LoadBase._resourceName + "_" + LoadBase._dateString + ".pdf";
                }
                final File file = createFile(plotFileName);
                LoadBase._plotFile = file;
                LoadBase.perfLogger.warning("Could not find plot File information in the properties file. Using default plot file: " + LoadBase._plotFile.getAbsolutePath());
            }
            LoadBase._propertyMap.put("com.linkedin.performance.plotfilepath", LoadBase._plotFile.getAbsolutePath());
            try {
                // A missing or unparsable value gives -1, which the execution controller treats as
                // no limit.
                LoadBase._maximumExecutions = Long.parseLong(LoadBase._propertyMap.get("com.linkedin.performance.maxnumexecutions"));
            }
            catch (Exception e) {
                LoadBase._maximumExecutions = -1L;
                LoadBase.perfLogger.warning("Could not find if there is any limitation on maximum number of overall transactions in the properties file. Using default value of no limitation ");
            }
            LoadBase._propertyMap.put("com.linkedin.performance.maxnumexecutions", "" + LoadBase._maximumExecutions);
            try {
                // Accepts true or false in any case. Anything else, including a missing key, turns
                // monitoring off with a warning.
                final String doMonitor = LoadBase._propertyMap.get("com.linkedin.performance.monitorservers");
                if ("true".equalsIgnoreCase(doMonitor.trim())) {
                    LoadBase.doMonitorServer = true;
                    LoadBase.perfLogger.info("Monitoring Servers?: " + LoadBase.doMonitorServer);
                }
                else {
                    if (!"false".equalsIgnoreCase(doMonitor.trim())) {
                        throw new Exception("Unknown value for com.linkedin.performance.monitorservers: " + doMonitor);
                    }
                    LoadBase.doMonitorServer = false;
                    LoadBase.perfLogger.info("Monitoring Servers?: " + LoadBase.doMonitorServer);
                }
            }
            catch (Exception e) {
                LoadBase.doMonitorServer = false;
                LoadBase.perfLogger.throwing("LoadBase", "Getting property value", e);
                LoadBase.perfLogger.warning("Failure in getting property of com.linkedin.performance.monitorservers. Using default value of false");
            }
            LoadBase._propertyMap.put("com.linkedin.performance.monitorservers", "" + LoadBase.doMonitorServer);
            if (LoadBase.doMonitorServer) {
                try {
                    // The name may be null when the key is missing. The problem then surfaces only
                    // when the monitor thread tries to load the class.
                    LoadBase.serverMonimplementingClassName = LoadBase._propertyMap.get("com.linkedin.performance.servermonitorclassname");
                }
                catch (Exception ex) {
                    LoadBase.perfLogger.throwing("LoadBase", "Getting property value", ex);
                    LoadBase.perfLogger.warning("Failure in getting property of com.linkedin.performance.servermonitorclassname. Can not monitor servers ");
                }
                LoadBase._propertyMap.put("com.linkedin.performance.servermonitorclassname", LoadBase.serverMonimplementingClassName);
                try {
                    // A missing key keeps the default monitorServer.
                    final String monitorMethodName = LoadBase._propertyMap.get("com.linkedin.performance.servermonitormethodname");
                    if (monitorMethodName != null) {
                        LoadBase.serverMonitorMethodName = monitorMethodName;
                    }
                }
                catch (Exception ex) {
                    LoadBase.perfLogger.throwing("LoadBase", "Getting property value", ex);
                    LoadBase.perfLogger.warning("Failure in getting property of com.linkedin.performance.servermonitormethodname. Using default value of: " + LoadBase.serverMonitorMethodName);
                }
                LoadBase._propertyMap.put("com.linkedin.performance.servermonitormethodname", LoadBase.serverMonitorMethodName);
                try {
                    LoadBase.serverMonitorIntervalInSec = Integer.parseInt(LoadBase._propertyMap.get("com.linkedin.performance.servermonitorintervalinsec"));
                }
                catch (Exception ex) {
                    LoadBase.serverMonitorIntervalInSec = 30;
                    LoadBase.perfLogger.throwing("LoadBase", "Getting property value", ex);
                    LoadBase.perfLogger.warning("Failure in getting property of com.linkedin.performance.servermonitorintervalinsec. Using default value of: " + LoadBase.serverMonitorIntervalInSec);
                }
                LoadBase._propertyMap.put("com.linkedin.performance.servermonitorintervalinsec", "" + LoadBase.serverMonitorIntervalInSec);
            }
            try {
                // Copied back unchanged. A missing key stores null, which exportProperties prints
                // as null.
                final String serversUsed = LoadBase._propertyMap.get("com.linkedin.performance.serversused");
                LoadBase._propertyMap.put("com.linkedin.performance.serversused", serversUsed);
            }
            catch (Exception ex) {
                LoadBase._propertyMap.put("com.linkedin.performance.serversused", null);
            }
            try {
                // Unlike monitorservers, a missing or invalid value here defaults to true.
                final String doMonitorHealth = LoadBase._propertyMap.get("com.linkedin.performance.monitorserverhealth");
                if ("true".equalsIgnoreCase(doMonitorHealth.trim())) {
                    LoadBase.doMonitorServerHealth = true;
                    LoadBase.perfLogger.info("Monitoring Server Health?: " + LoadBase.doMonitorServerHealth);
                }
                else {
                    if (!"false".equalsIgnoreCase(doMonitorHealth.trim())) {
                        throw new Exception("Unknown value for com.linkedin.performance.monitorserverhealth: " + doMonitorHealth);
                    }
                    LoadBase.doMonitorServerHealth = false;
                    LoadBase.perfLogger.info("Monitoring Server Health?: " + LoadBase.doMonitorServerHealth);
                }
            }
            catch (Exception e) {
                LoadBase.doMonitorServerHealth = true;
                LoadBase.perfLogger.throwing("LoadBase", "Getting property value", e);
                LoadBase.perfLogger.warning("Failure in getting property of com.linkedin.performance.monitorserverhealth. Using default value of true");
            }
            LoadBase._propertyMap.put("com.linkedin.performance.monitorserverhealth", "" + LoadBase.doMonitorServerHealth);
            if (LoadBase.doMonitorServerHealth) {
                try {
                    // Comma-separated shell commands, each run as its own monitor on each host.
                    // The default is vmstat 5, iostat -x 5 and prstat 5.
                    final String commandInfo = LoadBase._propertyMap.get("com.linkedin.performance.serverhealthcommnds");
                    if (commandInfo != null) {
                        LoadBase._commands = commandInfo.split(",");
                        LoadBase._propertyMap.put("com.linkedin.performance.serverhealthcommnds", "" + commandInfo);
                    }
                    else {
                        LoadBase._commands = new String[] { "vmstat 5", "iostat -x 5", "prstat 5" };
                        LoadBase._propertyMap.put("com.linkedin.performance.serverhealthcommnds", "vmstat 5,iostat -x 5,prstat 5");
                    }
                }
                catch (Exception e) {
                    LoadBase.perfLogger.throwing("LoadBase", "Getting property value", e);
                    LoadBase.perfLogger.warning("Failure in getting property of com.linkedin.performance.serverhealthcommnds. Using default value of \"vmstat 5,iostat -x 5,prstat 5\"");
                    LoadBase._commands = new String[] { "vmstat 5", "iostat -x 5", "prstat 5" };
                    LoadBase._propertyMap.put("com.linkedin.performance.serverhealthcommnds", "vmstat 5,iostat -x 5,prstat 5");
                }
                try {
                    // If compiling fails below, _prStatPattern stays null and only a warning is
                    // logged.
                    final String pattStr = LoadBase._propertyMap.get("com.linkedin.performance.prstatfilterpattern");
                    if (pattStr != null) {
                        LoadBase._prstatFilterPattern = pattStr;
                    }
                    LoadBase.perfLogger.info("Using Prstat match Pattern: " + LoadBase._prstatFilterPattern);
                }
                catch (Exception e) {
                    LoadBase.perfLogger.warning("Failure in getting property of com.linkedin.performance.prstatfilterpattern. Using default value of: " + LoadBase._prstatFilterPattern);
                }
                LoadBase._propertyMap.put("com.linkedin.performance.prstatfilterpattern", "" + LoadBase._prstatFilterPattern);
                try {
                    LoadBase._prStatPattern = Pattern.compile(LoadBase._prstatFilterPattern);
                }
                catch (Exception e) {
                    LoadBase.perfLogger.throwing("LoadBase", "Creating prstat filter pattern", e);
                    LoadBase.perfLogger.warning("Failure in getting prstat filter patter. Not using any filter.");
                }
                String serverInfo = null;
                try {
                    // Entries are comma-separated, may be wrapped in [ ], and hold colon-separated
                    // key=value fields, for example [host=h1:user=u1:password=...:port=22]. Keys
                    // are matched case-insensitively; host, user and password are required, and
                    // port is optional (-1 when absent). A missing key makes split throw and
                    // disables health monitoring with a warning.
                    serverInfo = LoadBase._propertyMap.get("com.linkedin.performance.serverstobemonitoredforhealth");
                    LoadBase._propertyMap.put("com.linkedin.performance.serverstobemonitoredforhealth", "" + serverInfo);
                    final String[] sInfos = serverInfo.split(",");
                    final Map hostMap = new HashMap();
                    for (int i = 0; i < sInfos.length; ++i) {
                        sInfos[i] = sInfos[i].trim();
                        if (sInfos[i].startsWith("[")) {
                            sInfos[i] = sInfos[i].substring(1);
                        }
                        if (sInfos[i].endsWith("]")) {
                            sInfos[i] = sInfos[i].substring(0, sInfos[i].length() - 1);
                        }
                    }
                    for (int i = 0; i < sInfos.length; ++i) {
                        try {
                            final Map infoMap = new HashMap();
                            final String[] infos = sInfos[i].split(":");
                            for (int j = 0; j < infos.length; ++j) {
                                // The key is the text before the first "=", trimmed and
                                // upper-cased, and the value is everything after it. A field
                                // without "=" makes substring throw, and that entry is skipped
                                // with a warning.
                                final String key = infos[j].substring(0, infos[j].indexOf("=")).trim().toUpperCase();
                                final String val = infos[j].substring(infos[j].indexOf("=") + 1).trim();
                                if (infoMap.containsKey(key)) {
                                    throw new Exception("Duplicate key found: " + key);
                                }
                                infoMap.put(key, val);
                            }
                            String host = null;
                            String usr = null;
                            String pswd = null;
                            int port = -1;
                            String k1 = "HOST";
                            if (!infoMap.containsKey(k1)) {
                                throw new Exception("Missing value for " + k1.toLowerCase() + " in: " + sInfos[i]);
                            }
                            host = (String)infoMap.get(k1);
                            // Hosts are compared upper-cased and the first entry for a host wins.
                            // Later entries for the same host are skipped without a warning, even
                            // if they give different users or ports.
                            if (!hostMap.containsKey(host.toUpperCase())) {
                                hostMap.put(host.toUpperCase(), null);
                                k1 = "USER";
                                if (!infoMap.containsKey(k1)) {
                                    throw new Exception("Missing value for " + k1.toLowerCase() + " in: " + sInfos[i]);
                                }
                                usr = (String)infoMap.get(k1);
                                k1 = "PASSWORD";
                                if (!infoMap.containsKey(k1)) {
                                    throw new Exception("Missing value for " + k1.toLowerCase() + " in: " + sInfos[i]);
                                }
                                pswd = (String)infoMap.get(k1);
                                k1 = "PORT";
                                if (infoMap.containsKey(k1)) {
                                    port = Integer.parseInt((String)infoMap.get(k1));
                                }
                                else {
                                    port = -1;
                                }
                                // One ServerInfo is created per command, so with the three default
                                // commands a host gets three monitor threads and three output
                                // files.
                                for (int m = 0; m < LoadBase._commands.length; ++m) {
                                    final ServerInfo servInfo = new ServerInfo(host, usr, pswd, LoadBase._commands[m].trim(), port);
                                    LoadBase._serverHealthMap.put(servInfo, null);
                                }
                            }
                        }
                        catch (Exception ex) {
                            LoadBase.perfLogger.throwing("LoadBase", "Pasring server health check information", ex);
                            LoadBase.perfLogger.warning("Failure in getting server health check information in string:  " + sInfos[i]);
                        }
                    }
                }
                catch (Exception ex) {
                    LoadBase.perfLogger.throwing("LoadBase", "Getting property value", ex);
                    LoadBase.perfLogger.warning("Failure in getting property of com.linkedin.performance.serverstobemonitoredforhealth. Can not monitor servers ");
                }
            }
            try {
                // Uses the same true/false parsing as the other flags. A missing key defaults to
                // false.
                final String useFakeMethodArgs = LoadBase._propertyMap.get("com.linkedin.performance.usefakemethodarguments");
                if ("true".equalsIgnoreCase(useFakeMethodArgs.trim())) {
                    LoadBase._fakeMethodArguments = true;
                    LoadBase.perfLogger.info("Using Fake Method Arguments?: " + LoadBase._fakeMethodArguments);
                }
                else {
                    if (!"false".equalsIgnoreCase(useFakeMethodArgs.trim())) {
                        throw new Exception("Unknown value for com.linkedin.performance.usefakemethodarguments: " + useFakeMethodArgs);
                    }
                    LoadBase._fakeMethodArguments = false;
                    LoadBase.perfLogger.info("Default Constructor?: " + LoadBase._fakeMethodArguments);
                }
            }
            catch (Exception ex) {
                LoadBase._fakeMethodArguments = false;
                LoadBase.perfLogger.throwing("LoadBase", "Getting property value", ex);
                LoadBase.perfLogger.warning("Failure in getting property of com.linkedin.performance.usefakemethodarguments. Using default value of false");
            }
            LoadBase._propertyMap.put("com.linkedin.performance.usefakemethodarguments", "" + LoadBase._fakeMethodArguments);
            if (LoadBase._fakeMethodArguments) {
                try {
                    // Only a positive count allocates the array. Zero or a negative count leaves
                    // _methodArgs null, and a parse failure also leaves the stored count at -1.
                    LoadBase._fakeNumberOfMethodArguments = Integer.parseInt(LoadBase._propertyMap.get("com.linkedin.performance.numoffakemethodargs"));
                    if (LoadBase._fakeNumberOfMethodArguments > 0) {
                        LoadBase._methodArgs = new Object[LoadBase._fakeNumberOfMethodArguments];
                        for (int i = 0; i < LoadBase._methodArgs.length; ++i) {
                            LoadBase._methodArgs[i] = null;
                        }
                    }
                }
                catch (Exception ex) {
                    LoadBase.perfLogger.throwing("LoadBase", "Getting property value", ex);
                    LoadBase.perfLogger.warning("Failure in getting property of com.linkedin.performance.numoffakemethodargs. Using default value of no arguments");
                }
                LoadBase._propertyMap.put("com.linkedin.performance.numoffakemethodargs", "" + LoadBase._fakeNumberOfMethodArguments);
            }
            try {
                // Any value other than true or false, including a missing key, leaves
                // post-processing off.
                final String doPostProcessing = LoadBase._propertyMap.get("com.linkedin.performance.dopostprocessing");
                if ("true".equalsIgnoreCase(doPostProcessing.trim())) {
                    LoadBase._doPostProcessing = true;
                }
                else {
                    if (!"false".equalsIgnoreCase(doPostProcessing.trim())) {
                        throw new Exception("Unknown value for com.linkedin.performance.overridedataandlogs: " + doPostProcessing);
                    }
                    LoadBase._doPostProcessing = false;
                }
            }
            catch (Exception ex) {
                LoadBase._doPostProcessing = false;
                LoadBase.perfLogger.warning("Failure in getting property of com.linkedin.performance.dopostprocessing. Using default value of false");
            }
            LoadBase.perfLogger.info("Do Post Processing?: " + LoadBase._doPostProcessing);
            if (LoadBase._doPostProcessing) {
                try {
                    LoadBase.postProcessorClassName = LoadBase._propertyMap.get("com.linkedin.performance.postprocessorclass");
                    // forName throws rather than returning null for an unknown or null name, so
                    // the catch is what turns post-processing off.
                    LoadBase.postProcessorClass = Class.forName(LoadBase.postProcessorClassName);
                    if (LoadBase.postProcessorClass == null) {
                        LoadBase._doPostProcessing = false;
                    }
                    LoadBase.perfLogger.info("Post Processor Class Name: " + LoadBase.postProcessorClassName);
                }
                catch (Exception ex) {
                    LoadBase._doPostProcessing = false;
                }
                if (LoadBase._doPostProcessing) {
                    try {
                        final String postProcMethod = LoadBase._propertyMap.get("com.linkedin.performance.postprocessingmethod");
                        if (postProcMethod != null) {
                            LoadBase.postProcessingMethodName = postProcMethod;
                        }
                    }
                    catch (Exception e) {
                        LoadBase.perfLogger.warning("Failure in getting property of com.linkedin.performance.postprocessingmethod. Using default method name: " + LoadBase.postProcessingMethodName);
                    }
                    try {
                        // getClasses returns the public member classes of the class, inherited
                        // ones included, so for a class that has none this looks up a public
                        // method with no parameters.
                        LoadBase.postProcessorMethod = LoadBase.postProcessorClass.getMethod(LoadBase.postProcessingMethodName, LoadBase.postProcessorClass.getClasses());
                        if (LoadBase.postProcessorMethod == null) {
                            throw new Exception("Null Post Processing method");
                        }
                    }
                    catch (Exception e) {
                        LoadBase.perfLogger.warning("Failure in finding method name: " + LoadBase.postProcessingMethodName + " in class: " + LoadBase.postProcessorClassName + ". Turning off post processing");
                        LoadBase._doPostProcessing = false;
                    }
                }
            }
            LoadBase._propertyMap.put("com.linkedin.performance.dopostprocessing", "" + LoadBase._doPostProcessing);
            try {
                // Uses the same true/false parsing as the other flags, defaulting to false.
                final String doPropExport = LoadBase._propertyMap.get("com.linkedin.performance.exportproperties");
                if ("true".equalsIgnoreCase(doPropExport.trim())) {
                    LoadBase._exportProperties = true;
                    LoadBase.perfLogger.info("Exporting Properties?: " + LoadBase._exportProperties);
                }
                else {
                    if (!"false".equalsIgnoreCase(doPropExport.trim())) {
                        throw new Exception("Unknown value for com.linkedin.performance.exportproperties: " + doPropExport);
                    }
                    LoadBase._exportProperties = false;
                    LoadBase.perfLogger.info("Monitoring Servers?: " + LoadBase._exportProperties);
                }
            }
            catch (Exception e) {
                LoadBase._exportProperties = false;
                LoadBase.perfLogger.throwing("LoadBase", "Getting property value", e);
                LoadBase.perfLogger.warning("Failure in getting property of com.linkedin.performance.exportproperties. Using default value of false");
            }
            LoadBase._propertyMap.put("com.linkedin.performance.exportproperties", "" + LoadBase._exportProperties);
            try {
                // The tag is inserted as for the other files. When the key is missing and no tag
                // is set, the value is null, and new File(null) throws in the next try, which
                // applies the same exportload.properties default.
                LoadBase.propFileConfig = LoadBase._propertyMap.get("com.linkedin.performance.exportpropertyfilepattern");
                if (LoadBase._svnTag != null) {
                    if (LoadBase.propFileConfig.indexOf(".") != -1) {
                        LoadBase.propFileConfig = LoadBase.propFileConfig.substring(0, LoadBase.propFileConfig.lastIndexOf(".")) + "_" + LoadBase._svnTag + LoadBase.propFileConfig.substring(LoadBase.propFileConfig.lastIndexOf("."));
                    }
                    else {
                        LoadBase.propFileConfig = LoadBase.propFileConfig + "_" + LoadBase._svnTag;
                    }
                }
            }
            catch (Exception e) {
                if (LoadBase._outputDir != null && !"".equals(LoadBase._outputDir.trim())) {
                    LoadBase.propFileConfig = LoadBase._outputDir + File.separator + "exportload.properties";
                }
                else {
                    LoadBase.propFileConfig = "exportload.properties";
                }
            }
            try {
                final File existFile = new File(LoadBase.propFileConfig);
                // Without override, an existing export file gets _timestamp inserted before its
                // last dot.
                if (existFile.exists() && !LoadBase._overRideFiles && LoadBase.propFileConfig.indexOf(".") != -1) {
                    LoadBase.propFileConfig = LoadBase.propFileConfig.substring(0, LoadBase.propFileConfig.lastIndexOf(".")) + "_" + LoadBase._dateString + LoadBase.propFileConfig.substring(LoadBase.propFileConfig.lastIndexOf("."));
                }
            }
            catch (Exception ex) {
                if (LoadBase._outputDir != null && !"".equals(LoadBase._outputDir.trim())) {
                    LoadBase.propFileConfig = LoadBase._outputDir + File.separator + "exportload.properties";
                }
                else {
                    LoadBase.propFileConfig = "exportload.properties";
                }
            }
            LoadBase._propertyMap.put("com.linkedin.performance.exportpropertyfilepattern", "" + LoadBase.propFileConfig);
            try {
                // Loads and initializes the class under test now, so its static setup runs during
                // configuration. A missing or null name is ignored.
                Class.forName(LoadBase.implementingClassName);
            }
            catch (Exception ex) {}
            // Created last, but the constructor adds each new worker to _suspendedThreads, so
            // these lists must exist before any instance is built.
            LoadBase._runningThreads = new ArrayList();
            LoadBase._suspendedThreads = new ArrayList();
        }
        catch (Exception e) {
            // Any configuration error not handled above ends the JVM with status 0.
            e.printStackTrace();
            LoadBase.perfLogger.throwing("LoadBase", "Setup-Static", e);
            System.exit(0);
        }
    }

  /**
   * Enforces the execution cap. It starts itself on construction, checks once a second, and stops
   * the whole run when the execution total reaches _maximumExecutions. With no cap (a negative
   * value) it ends after its first check.
   */
  private static class LoadExecutionController extends Thread {
    /**
     * Static, so once this controller clears it, it stays cleared for the rest of the JVM.
     */
    private static boolean _keepCheckingTrans = true;
    private static final long _transCheckIntervalInSec = 1; // status check interval
    LoadExecutionController() {
      this.start();
    }

    public void run() {
      while (_keepCheckingTrans && canRun()) {
        // A cap of 0 stops the run at the first check, since the total is never below 0.
        if (_maximumExecutions >= 0) {
          if (getTotalExecution() >= _maximumExecutions) {
            _keepCheckingTrans = false;
            // stopAllThreads also clears canRun, which ends this loop as well.
            stopAllThreads();
          } else {
            try {
              Thread.sleep(_transCheckIntervalInSec * 1000);
            } catch (Exception e) {
              perfLogger.throwing("LoadExecutionController", "run", e);
            }
          }
        } else {
          _keepCheckingTrans = false;
        }
      }
    }

  }

    /**
     * Connection details plus one command for a health monitor. equals and hashCode are not
     * overridden, so two objects with identical details are still distinct map keys.
     */
    private static class ServerInfo
    {
        private String _serHost;
        private String _serUser;
        private String _serCmd;
        private String _serPasswd;
        private int _serPort;

        /**
         * The fields are first cleared and then set. The constructor prints the details through
         * toString.
         */
        public ServerInfo(final String host, final String user, final String passwd, final String cmd, final int port) {
            this._serHost = null;
            this._serUser = null;
            this._serCmd = null;
            this._serPasswd = null;
            this._serPort = -1;
            this._serHost = host;
            this._serUser = user;
            this._serPasswd = passwd;
            this._serCmd = cmd;
            this._serPort = port;
            System.out.println(this.toString());
        }

        public String getHost() {
            return this._serHost;
        }

        public String getUser() {
            return this._serUser;
        }

        public String getPassword() {
            return this._serPasswd;
        }

        public String getCommand() {
            return this._serCmd;
        }

        public int getPort() {
            return this._serPort;
        }

        /**
         * toString replaces the password with asterisks, so this is the form used when the details
         * are printed or logged.
         */
        @Override
        public String toString() {
            return "Host: " + this._serHost + ", User: " + this._serUser + ", Port: " + this._serPort + ", Password: ****" + ", Command: " + this._serCmd;
        }
    }

    /**
     * Constructor for creating LoadBase object
     *
     */
    public LoadBase()
    {
        // The name is built while the arguments to super are evaluated, after _threadNumber has
        // been incremented, so the first worker is "Thread Number: 1". The thread joins
        // _threadGroup, which the summary thread counts before it writes the final summary.
        super(_threadGroup, "Thread Number: " + (_threadNumber += 1));
        _threadCount = _threadNumber;
        _perfManager = new PerformanceManager();
        //one PerformanceManager per functionality; getPerfManager takes a 1-based index.
        _perfManagers = new PerformanceManager[numberOfFunctionalities];
        for(int n=0; n<numberOfFunctionalities; n++)
            _perfManagers[n] = new PerformanceManager();
        // getThreadName is called from the constructor, so an override runs before the subclass's
        // own fields are set and must not rely on them. A new worker starts in the suspended list
        // and counts as running only after moveFromSuspendedToRunning.
        addToSuspendedThreads(getThreadName());
    }

    /**
     * Returns the same bundle as getResource.
     */
    public static ResourceBundle get_resource()
    {
        return _resource;
    }

    /**
     * Null when perf.svntag was unset or empty.
     */
    public static String getSvnTag()
    {
        return _svnTag;
    }

    /**
     * Null until the summary thread writes the final summary.
     */
    public static String getSummaryString()
    {
        return _summaryInfo;
    }

    /**
     * Sets flag to indicate whether to fetch logs.
     * @param fetch
     */
    public static void setFetchLogs(boolean fetch)
    {
        _fetchLogs = fetch;
    }

    public static boolean getFetchLogs()
    {
        return _fetchLogs;
    }

    /**
     * Replaces each ${key} with the system property of that name, or else with getProperty(key,
     * true), and repeats until no "$" remains. Example: with system property perf.root=/data,
     * "${perf.root}/logs" becomes "/data/logs". A key found nowhere throws. A "$" with no later
     * "}" makes the substring calls throw.
     */
    public static String substituteProperties(String str) throws Exception
    {
        if(str == null)
            return null;

        String tmpStr = str;

        // A substituted value that itself contains ${...} is expanded on a later pass.
        while(tmpStr.indexOf("$") != -1)
        {
            boolean found = false;
            int beginIndex = tmpStr.indexOf("$");
            int endIndex = tmpStr.indexOf("}", beginIndex);

            String beginPart = tmpStr.substring(0, beginIndex);
            String endPart = tmpStr.substring(endIndex + 1);
            String midPart = tmpStr.substring(beginIndex, endIndex + 1);

            // The key is the text between the first "{" and the closing "}" within the matched
            // span.
            String prop = midPart.substring(midPart.indexOf("{") + 1, midPart.indexOf("}"));
            try
            {
                String tmpMid = System.getProperty(prop);
                if(tmpMid != null)
                {
                    tmpStr = beginPart + tmpMid + endPart;
                    found = true;
                }
            }
            catch(Exception e) { }

            if(!found)
            {
                try
                {
                    String tmpMid = getProperty(prop, true);
                    if(tmpMid != null)
                    {
                        tmpStr = beginPart + tmpMid + endPart;
                        found = true;
                    }
                }
                catch(Exception e) { }
            }

            if(!found)
                throw new Exception("Value could not be substituted for key: " + prop);
        }
        return tmpStr;
    }

    /**
     * Writes every _propertyMap entry as a key=value line to propFileConfig, at most once per JVM,
     * because the _propertiesExported latch is shared with the other overload. force makes it
     * write even when exportproperties is false. Lines follow HashMap order, null values print as
     * null, and errors are printed and swallowed.
     */
    public static void exportProperties(boolean force)
    {
        try
        {
            String result = "";
            boolean tryExport = _exportProperties;
            if(!tryExport && force)
                tryExport = true;

            if(tryExport)
            {
                // Both overloads lock the same interned string literal, so they exclude each other
                // and the latch check and set happen as one step.
                synchronized("test")
                {
                    if(!_propertiesExported)
                    {
                        // The latch is set before writing, so a failed write is not retried.
                        _propertiesExported = true;
                        java.util.Iterator itr = _propertyMap.keySet().iterator();
                        while(itr.hasNext())
                        {
                            String key = (String)itr.next();
                            result += key + "=" + _propertyMap.get(key) + "\n";
                        }
                        File tmpExpFile = com.linkedin.performance.loadgenerator.LoadBase.createFile(propFileConfig);
                        Writer writer = new FileWriter(tmpExpFile);
                        writer.write(result);
                        writer.flush();
                        writer.close();
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Works like exportProperties(boolean) but writes to fileName. It shares the latch, so
     * whichever overload runs first decides which file is written.
     */
    public static void exportProperties(boolean force, String fileName)
    {
        try
        {
            String result = "";
            boolean tryExport = _exportProperties;
            if(!tryExport && force)
                tryExport = true;

            if(tryExport)
            {
                synchronized("test")
                {
                    if(!_propertiesExported)
                    {
                        _propertiesExported = true;
                        java.util.Iterator itr = _propertyMap.keySet().iterator();
                        while(itr.hasNext())
                        {
                            String key = (String)itr.next();
                            result += key + "=" + _propertyMap.get(key) + "\n";
                        }
                        File tmpExpFile = com.linkedin.performance.loadgenerator.LoadBase.createFile(fileName);
                        Writer writer = new FileWriter(tmpExpFile);
                        writer.write(result);
                        writer.flush();
                        writer.close();
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the resolved value first. It falls back to the raw bundle value only when that value
     * is missing or null and checkForUnprocessed is true.
     */
    public static String getProperty(String key, boolean checkForUnprocessed)
    {
        String result = null;
        if(_propertyMap.containsKey(key))
            result = _propertyMap.get(key);
        if(result == null && checkForUnprocessed)
            result = (String)_unprocessedPropertyMap.get(key);
        return result;
    }

    /**
     * Returns the live map, so a caller's changes show up in later lookups and exports.
     */
    public static Map getPropertyMap()
    {
        return _propertyMap;
    }

    /**
     * A bare file name has no parent, so getParentFile returns null and the resulting exception is
     * swallowed; there is nothing to create in that case.
     */
    private static void createParentDirs(String filePath)
    {
        try
        {
            if(filePath != null)
            {
                File file = new File(filePath);
                File parFile = file.getParentFile();
                parFile.mkdirs();
            }
        }
        catch(Exception e)
        {
        
        }
    }

    /**
     * Set this to true if you want to forcefully quit a runaway run during a run
     * @param forceQuit
     */
    public static void setForceQuit(boolean forceQuit)
    {
        // The summary thread reads this once workers can no longer run.
        _forceQuit = forceQuit;
    }

    /**
     * Used internally
     * @return
     */
    public static boolean isOverridingFiles()
    {
        return _overRideFiles;
    }

    /**
     * Set the time to wait before forcefully shutting down. Only values above 60 are taken.
     * @param time
     */
    public static void setTimeToWaitInSecBeforeKill(int time)
    {
        // A value of 60 or less is ignored, and the previous value (60 by default) is kept.
        if(time > 60)
            _timeToWaitInSecBeforeKill = time;
    }

    /**
     * Adds the default log handlers to perfLogger if it has none, then applies the logging level.
     */
    public static void resetHandlers()
    {
        // Rebuilds handlers from _loggerConfig and logFileConfig as the static initializer does,
        // appending to the log file it chose. Only the logger's level is set here, so the new
        // handlers keep their own default levels.
        try
        {
            Handler[] hds = perfLogger.getHandlers();
            if(hds.length == 0)
            {
                if((_loggerConfig == HANDLER_FILE_AND_CONSOLE) || (_loggerConfig == HANDLER_FILE_ONLY))
                {
                    fileHandler = new FileHandler(logFileConfig, 0, 1, true);
                    fileHandler.setFormatter(new SimpleFormatter());
                    perfLogger.addHandler(fileHandler);
                    if(_loggerConfig == HANDLER_FILE_AND_CONSOLE)
                        perfLogger.addHandler(new ConsoleHandler());
                }
                else
                    perfLogger.addHandler(new ConsoleHandler());
                perfLogger.setLevel(loggingLevel);                        
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This method is used by Logging methods to identify the current thread.
     * If it is overriden, then send a String that will allow the corresponding thread to be identifiable by external boundary.
     * @return
     */
    public String getThreadName()
    {
    	// The result is the key in the running and suspended lists, so an override must return a
    	// value that differs between workers and does not change during the thread's life.
    	return this.toString();
    }

    /**
     * This method is used during the creation of log files to distinguish between different runs.
     * @return
     */
    public static String getTimeStamp()
    {
        // Formatted as yyyyMMdd_HHmmss when the class loaded.
        return _dateString;
    }

    /**
     * Gives the number of times the load loop was run.
     * @return
     */
    protected long getRunCount()
    {
        return _runCount;
    }

    /**
     * This method gives the max transactions allowed. A negative value implies no max.
     * @return
     */
    public static long getMaximumNumberOfTransactions()
    {
        // -1 by default, meaning no limit.
        return _maximumExecutions;
    }

    /**
     * Call this method to get access to the PerformanceManager class.
     * @param num use the number of functionality you want to access the timers for. Make sure this is between 1 and numberOfFunctionalities.
     * @return
     */
    protected PerformanceManager getPerfManager(int num)
    {
        // num=1 maps to index 0, and 0 or a number above numberOfFunctionalities throws
        // ArrayIndexOutOfBoundsException. num is the position in subTransNumbers plus one, not the
        // functionality number itself.
        return _perfManagers[num-1];
    }

    /**
     * The lists hold names, not threads, so lookups compare names with equals.
     */
    private static void addToSuspendedThreads(String threadname)
    {
        synchronized(_synObj4)
        {
            _suspendedThreads.add(threadname);
        }
    }

    /**
     * Holds _synObj4, like the other list helpers.
     */
    private static void addToRunningThreads(String threadname)
    {
        synchronized(_synObj4)
        {
            _runningThreads.add(threadname);
        }
    }

    /**
     * Moves this worker's name between the lists while holding _synObj4. It throws if the name is
     * not in the running list, for example when it is called twice in a row.
     */
    protected void moveFromRunningToSuspended() throws Exception
    {
    	String threadname = this.getThreadName();
        synchronized(_synObj4)
        {
            if(_runningThreads.contains(threadname))
            {
                _suspendedThreads.add(threadname);
                _runningThreads.remove(threadname);
            }
            else
            {
                throw new Exception("No Such running thread with name: " + threadname + " found");
            }
        }
    }

    /**
     * Reverse move. Because a new worker sits in the suspended list, this call is what makes it
     * count toward the THRD column.
     */
    protected void moveFromSuspendedToRunning() throws Exception
    {
    	String threadname = this.getThreadName();
		synchronized(_synObj4)
		{
			if(_suspendedThreads.contains(threadname))
			{
				_runningThreads.add(threadname);
				_suspendedThreads.remove(threadname);
			}
			else
			{
				throw new Exception("No Such suspended thread with name: " + threadname + " found");
			}
		}
    }

    /**
     * Increase think times of all threads in the current run.
     * @param increase time in seconds to increase it by.
     */
    public static void increaseAllThinkTime(float increase)
    {
        // Applies to every functionality without a lock. A negative increase lowers the think
        // times, so -0.5 turns 2.0 seconds into 1.5.
        for(int i=0; i < thinkTimesInSec.length; i++)
            thinkTimesInSec[i] = thinkTimesInSec[i] + increase;
    }

    /**
     * returns PerformanceManager set at the thread level. use this if you want to use many processes within a thread.
     * @return
     */
    protected PerformanceManager getOverAllPerfManager()
    {
        // Unlike getPerfManager, this single manager is not tied to one functionality.
        return _perfManager;
    }

    /**
     * Not synchronized; see _runCount.
     */
    protected void incrementRunCount()
    {
        _runCount++;
    }

    /**
     * Starts timing one functionality. handleSuccessTime or handleFailureTime reads the elapsed
     * time afterwards, so each start must be paired with one of them for the same number.
     */
    protected void startClock(int functionalityCounter)
    {
        getPerfManager(functionalityCounter).resetTime();
    }

    /**
     * Adds the elapsed ms to the success timer and one to the success counter of that
     * functionality, each under its own lock, and returns the elapsed time. It does not touch the
     * pass total; incrementPassCounter is a separate call.
     */
    protected double handleSuccessTime(int functionalityCounter)
    {
        double result= getPerfManager(functionalityCounter).getTimeInMillis();
        addToDoubleArraySuccess(result, functionalityCounter);
        incrementArrayElementSuccess(functionalityCounter);
        return result;
    }

    /**
     * Failure counterpart of handleSuccessTime. incrementFailCounter and checkForFailureCounts are
     * separate calls.
     */
    protected double handleFailureTime(int functionalityCounter)
    {
        double result = getPerfManager(functionalityCounter).getTimeInMillis();
        addToDoubleArrayFailure(result, functionalityCounter);
        incrementArrayElementFailure(functionalityCounter);
        return result;
    }

    /**
     * Subtracts the think time, given in seconds, from the overall manager's elapsed ms: 5300 ms
     * with 2.5 s of think time gives 2800. The result goes into _transactionTime, and
     * incrementTransactionCounter must also be called, because the summary divides time growth by
     * transaction-count growth.
     */
    protected double handleTotalTransactionTime(double totalThinkTime)
    {
        double result = PerformanceManager.truncateNumber(getOverAllPerfManager().getTimeInMillis() - (totalThinkTime * 1000));
        addToTransactionTime(result);
        return result;
    }

    /**
     * Overrides Thread.toString. getThreadName uses it, so changing this format changes the list
     * keys.
     */
    public String toString()
    {
    	return "Thread Number: " + _threadCount;
    }

    /**
     * Adds the result of one transaction with all the re-tries thrown in. Needs the sum total of the time for the transaction (minus the think timers of course).
     * @param time
     */
    protected void addToTransactionTime(double time)
    {
        // Per-transaction times are summed here. The summary uses differences between snapshots,
        // not this raw total.
        synchronized(_synObj9)
        {
            _transactionTime += time;
        }
    }

    /**
     * Helper method to set the maximum number of failures allowed during test. 0 means fail fast.
     * Use a negative value for disabling this.
     * @param errorTolerance
     */
    public static void setMaxFailureCount(long errorTolerance)
    {
        // The tolerance is stored in both branches, but only a value of zero or more enables the
        // check.
        if(errorTolerance < 0)
        {
            _failureControl = false;
            _failureTolerance = errorTolerance;
        }
        else
        {
            _failureControl = true;
            _failureTolerance = errorTolerance;
        }
    }

    /**
     * This method returns the bundle used in the applications.
     * @return
     */
    public static ResourceBundle getResource()
    {
        return _resource;
    }

    /**
     * Gives out the current load threads that are running.
     * @return
     */
    public static int getCurrentNumberOfRunningThreads()
    {
        // Size of the running list, read without the list lock. The summary writes it as THRD.
        return _runningThreads.size();
    }

    /**
     * The interval is in minutes, not milliseconds, despite the long return type.
     */
    private static long getIntervalBetweenSnapShots()
    {
        return _timeIntervalBetweenSnaps;
    }

    private static int getNumberOfFunctionalities()
    {
        return numberOfFunctionalities;
    }

    /**
     * Returns the live array, not a copy. The summary thread copies it with System.arraycopy
     * without taking the element locks.
     */
    private static double[] getSuccessTimers()
    {
        return _successTimers;
    }

    private static double[] getFailureTimers()
    {
        return _failureTimers;
    }

    /**
     * Sum in ms, read without _synObj9.
     */
    private static double getTransactionTime()
    {
        return _transactionTime;
    }

    private static long[] getFailureCounters()
    {
        return _failureCounters;
    }

    private static long[] getSuccessCounters()
    {
        return _successCounters;
    }

    /**
     * Returns the total number of transactions that have been executed.
     * @return
     */
    public static long getNumberOfTotalTransactions()
    {
        return _transactionCounter;
    }

    /**
     * gives the transaction per minute for the current snapshot.
     * @return
     */
    public static double getCurrentTransactionRatePerMin()
    {
        // _overallTransPerMin changes only at each snapshot, so this value moves once per
        // interval.
        return PerformanceManager.truncateNumber(_overallTransPerMin);
    }

    /**
     * This method returns the logger object used by the testing application.
     * @return
     */
    public static Logger getLogger()
    {
        return perfLogger;
    }

    /**
     * Follows getCause until it is null and returns the toString of the deepest throwable. For an
     * exception with no cause it returns the exception's own toString.
     */
    public static String getRootCauseForException(Throwable e)
    {
        String result = null;
        result = e.toString();
        for(Throwable temp = e.getCause(); temp != null; temp = temp.getCause())
        {
            result = temp.toString();
        }
        return result;
    }

    private static long getPassCasesCount()
    {
        return _passCount;
    }

    private static long getFailCasesCount()
    {
        return _failCount;
    }

    /**
     * Read without _synObj10. The execution controller and the summary thread poll it.
     */
    private static long getTotalExecution()
    {
        return _totalCount;
    }

    /**
     * Returns a random string of digits and upper case letters
     * @param length
     * @return
     */
    public static String getRandomString(int length)
    {
        // Chooses one of three kinds for each character from (int)(Math.random()*10)%3: 0, 3, 6
        // and 9 give a digit, 1, 4 and 7 an upper-case letter, and 2, 5 and 8 a lower-case one, so
        // digits come up four times in ten. Upper-casing at the end leaves only digits and
        // upper-case letters.
        String result = null;
        String str = new String();
        int rand = 0;
        for(int i=0; i<length; i++)
        {
            rand = (int)(Math.random()*10)%3;
            if(rand == 0)
                str += (int)(Math.random()*10);
            else if (rand == 1)
                str += (char)(((int)(Math.random()*26)) + 65);
            else
                str += (char)(((int)(Math.random()*26)) + 97);
        }
        result = str.toUpperCase();
        return result;
    }

    /**
     * Gets the thread that controls how long the load generator threads run.
     * @param timeToRun
     * @param stopFilePath
     * @return
     * @throws java.lang.Exception
     */
    public static Thread getControllerThread(double timeToRun, String stopFilePath) throws Exception
    {
        // The first call creates and starts the controller, and later calls return it and ignore
        // their arguments. A negative timeToRun with a null stopFilePath throws and leaves no
        // controller stored.
        if(_loadThreadController != null)
            return _loadThreadController;
        try
        {
            _loadThreadController = new LoadThreadController(timeToRun, stopFilePath);
        }
        catch(Exception e)
        {
            throw e;
        }

        return _loadThreadController;
    }

    /**
     * Gets the Thread of ServerMonitor.
     * @return
     */
    public static Thread getServerMonitorThread() throws Exception
    {
        // Returns null when monitorservers is false. When monitoring is on, creating the thread
        // also starts it.
        if(_serverMonitorThread != null)
            return _serverMonitorThread;
        if(doMonitorServer)
        {
            try
            {
                _serverMonitorThread = new ServerMonitorThread();
            }
            catch(Exception e)
            {
                throw e;
            }
        }
        return _serverMonitorThread;
    }

    /**
     * Gets the thread that generates Summary and graphs to show the status of the load runs.
     * @return
     */
    public static Thread getSummaryThread()
    {
        // Creating the thread starts it. Later calls return the same object.
        if(_loadSummaryThread != null)
            return _loadSummaryThread;

        _loadSummaryThread = new LoadSummaryThread();
        return _loadSummaryThread;
    }

    /**
     * This method can be used to start server health monitor threads.
     */
    public static void startServerHealthMonitorThread()
    {
        // Starts one thread per ServerInfo key. A constructor that throws is logged and the
        // remaining monitors still start. The flag is set after the loop, so later calls do
        // nothing.
        if((doMonitorServerHealth == true) && (_startedHealthCheck == false))
        {
            java.util.Iterator itr = _serverHealthMap.keySet().iterator();
            while(itr.hasNext())
            {
                ServerInfo info = null;
                try
                {
                    info = (ServerInfo)itr.next();
                    if(info != null)
                    {
                        new ServerHealthMonitorThread(info);
                    }
                }
                catch(Exception e)
                {
                    perfLogger.throwing("LoadBase", "startServerHealthMonitorThread", e);
                    perfLogger.severe("Exception in starting health check for server: " + info);
                }
            }
            _startedHealthCheck = true;
        }
    }

    /**
     * Gets the Thread used to check whether the maximum number of executions has been reached.
     * @return
     */
    public static Thread getExecutionControllerThread()
    {
        // The controller starts in its constructor. With no cap it finishes almost at once, and
        // later calls still return the finished thread.
        if(_transactionThread != null)
            return _transactionThread;

        _transactionThread = new LoadExecutionController();
        return _transactionThread;
    }

    /**
     * Use this to get the thread that will generate the plots.
     * @return
     */
    public static Thread getPlotThread()
    {
        // Unlike the other getters, this creates and starts a new PlotThread on every call.
        Thread result = null;
        result = new PlotThread();
        return result;
    }

    /**
     * Counts from class load, not from when the workers started, so configuration time is included
     * in the time limit.
     */
    private static long getCurrentRunTimeMillis()
    {
        long result = -1;
        _currentTime = System.currentTimeMillis();
        result = _currentTime - _startTime;
        return result;
    }

    /**
     * Get reference to the Thread group that holds the LoadThreads.
     * @return
     */
    public static ThreadGroup getLoadThreadGroup()
    {
        return _threadGroup;
    }

    /**
     * Each counter has its own lock, so increments of different counters do not contend.
     */
    protected static void incrementTotalCounter()
    {
        synchronized(_synObj10)
        {
            _totalCount++;
        }
    }
    
    /**
     * Paired with handleTotalTransactionTime, one call of each per transaction.
     */
    protected static void incrementTransactionCounter()
    {
        synchronized(_synObj1)
        {
            _transactionCounter++;
        }
    }

    protected static void incrementPassCounter()
    {
        synchronized(_synObj2)
        {
            _passCount++;
        }
    }

    protected static void incrementFailCounter()
    {
        synchronized(_synObj3)
        {
            _failCount++;
        }
    }

    /**
     * Helper function which Internally sleeps time to meet think times
     * @param timeToSleepInSec
     */
    public static void sleepThread(float timeToSleepInSec)
    {
        // Converts to ms by truncation: 2.5 gives 2500 and 0.0005 gives 0. A negative time makes
        // Thread.sleep throw, and that is logged.
        long sleepTime = (long)(timeToSleepInSec * 1000);
        try
        {
            Thread.sleep(sleepTime);
        }
        catch(Exception e)
        {
            perfLogger.throwing("LoadBase", "Sleep", e);
            perfLogger.severe("This should have never happened. Exception in Sleeping thread");
        }
    }

    /**
     * Compares the failure total with the tolerance after the failure has been counted, so callers
     * invoke it after incrementFailCounter. With a tolerance of 0, the first failure stops the
     * run.
     */
    protected static void checkForFailureCounts()
    {
        if(_failureControl)
        {
            if(getFailCasesCount() > _failureTolerance)
            {
                perfLogger.info("Numbers Of Failures exceeded the number of failures allowed. STOPPING all threads");
                stopAllThreads();
            }
        }
    }

    /**
     * Creates the parent directories of the given path if needed and returns a File for it.
     * @param fileName
     * @return
     * @throws java.lang.Exception
     */
    public static File createFile(String fileName) throws Exception
    {
        // The file itself is not created, and a null name throws before any directory work.
        if(fileName == null)
            throw new Exception("Cant create file with null name");

    	createParentDirs(fileName);
        File result = new File(fileName);
        return result;
    }

    /**
     * indexPlusOne is the 1-based functionality position. Every array passed here shares
     * _synObj12.
     */
    private static void incrementArrayElement(long[] arrayToBeModified, int indexPlusOne)
    {
        synchronized(_synObj12)
        {
            arrayToBeModified[indexPlusOne - 1] += 1;
        }
    }

    /**
     * Separate locks per array let a success update and a failure update for the same
     * functionality proceed at the same time.
     */
    private static void incrementArrayElementSuccess(int indexPlusOne)
    {
        synchronized(_synObj15)
        {
            _successCounters[indexPlusOne - 1] += 1;
        }
    }

    private static void incrementArrayElementFailure(int indexPlusOne)
    {
        synchronized(_synObj16)
        {
            _failureCounters[indexPlusOne - 1] += 1;
        }
    }

    /**
     * Every array passed here shares _synObj11.
     */
    private static void addToDoubleArray(double[] arrayToBeModified, double tobeAdded, int indexPlusOne)
    {
        synchronized(_synObj11)
        {
            arrayToBeModified[indexPlusOne - 1] += tobeAdded;
        }
    }

    private static void addToDoubleArraySuccess(double tobeAdded, int indexPlusOne)
    {
        synchronized(_synObj13)
        {
            _successTimers[indexPlusOne - 1] += tobeAdded;
        }
    }

    private static void addToDoubleArrayFailure(double tobeAdded, int indexPlusOne)
    {
        synchronized(_synObj14)
        {
            _failureTimers[indexPlusOne - 1] += tobeAdded;
        }
    }

    /**
     * Stop all running threads now. Call this only if you want to stop executions while perc is running.
     * Call it from the class that extends LoadBase. use the method like stopAllThreads();
     */
    public static void stopAllThreads()
    {
        // Clears the run flag, sets the flag every health monitor polls, and ends the loop of the
        // time or stop-file controller. Worker loops in subclasses must poll canRun to stop,
        // because nothing here interrupts threads.
        synchronized(_synObj8)
        {
            perfLogger.info("Turning Flag to Run to False");
            _continueRunning = false;
            ServerHealthMonitorThread.stopMonitors();
            LoadThreadController.stopControllerThread();
        }
    }

    /**
     * To be used by internal methods
     * @return
     */
    public static boolean canRun()
    {
        // Polled by the execution controller, the server monitor, the plot loop and the summary
        // loop.
        return _continueRunning;
    }

    /**
     * Used to check if the SummaryGenerating thread is executing currently.
     * @return true if it is running, false if it is not. May give wrong results if stopped and restarted very quickly.
     */
    public static boolean isSummaryThreadRunning()
    {
        // Turns false only after the summary thread has finished its final summary, plot and
        // post-processing.
        return LoadSummaryThread.canSummaryThreadRun();
    }

    /**
     * First looks the name up as a classpath resource through the context class loader. If the
     * resource is missing (getResource returns null) or is not a plain file, that throws, and the
     * name is tried as a file path. If that file does not exist either, the original exception is
     * rethrown.
     */
    private static String findFullFilePath(String fileName) throws Exception
    {
        String fullFileName = null;
        try
        {
            fullFileName = new File(Thread.currentThread().getContextClassLoader().getResource(fileName).toURI()).getPath();
        }
        catch(Exception e)
        {
            File file = new File(fileName);
            if(!file.exists())
            {
                perfLogger.info("Could not find file or directory named \"" + fileName + "\" in the classpath");
                throw e;
            }
            fullFileName = fileName;
        }
        return fullFileName;
    }

    /**
     * A static helper method you can call if you want to plot the plot.
     * @param dataFilePath
     */
    public static void plotData(String dataFilePath)
    {
        // Resolves the name as findFullFilePath does and plots to _plotFile. Any failure here is
        // swallowed without logging.
        try
        {
            String fullFileName = findFullFilePath(dataFilePath);
            File dataFile = new File(fullFileName);
            plotData(dataFile);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * A static helper method you can call if you want to plot the plot.
     * @param dataFile
     */
    public static void plotData(File dataFile)
    {
        // Sets headless mode so the charts render without a display, reads the data file and
        // writes the PDF to _plotFile. Failures are logged.
        try
        {
            System.setProperty("java.awt.headless", "true");
            perfLogger.info("Graph data file name is: " + dataFile.getAbsolutePath());
            FilePlotData fp = new FilePlotData(dataFile);
            plotData(fp);
        }
        catch(Exception e)
        {
            perfLogger.throwing("LoadSummaryThread", "plotGraph", e);
            perfLogger.severe("Exception in creating a plot of the performance data captured");
        }
    }

    /**
     * Plots the data file found on the classpath or file system and returns the html table of the plots.
     * The data file is passed on as null if it cannot be found.
     */
    public static List<String> plotAndGetPlotHtmlTable(String dataFilePath, String outputDir, String subFolderForOutput,
            int imgWidth, int imgHeight, boolean useTimeStamp, boolean useAbsFilePath)
    {
        File dataFile = null;
        try
        {
            String fullFileName = findFullFilePath(dataFilePath);
            dataFile = new File(fullFileName);
        }
        catch(Exception e)
        {
        }
        return plotAndGetPlotHtmlTable(dataFile, outputDir, subFolderForOutput, imgWidth, imgHeight, useTimeStamp,
                useAbsFilePath);
    }

    /**
     * Plots the data file found on the classpath or file system and returns the html of the summary graph.
     * The data file is passed on as null if it cannot be found.
     */
    public static List<String> plotAndGetPlotSummaryGraph(String dataFilePath, String outputDir,
            String subFolderForOutput, int imgWidth, int imgHeight, boolean useTimeStamp, boolean useAbsFilePath)
    {
        File dataFile = null;
        try
        {
            String fullFileName = findFullFilePath(dataFilePath);
            System.out.println(" ###### DATA FILE - The .DAT FILE IS ----- : " + fullFileName);
            dataFile = new File(fullFileName);
        }
        catch(Exception e)
        {
        }
        return plotAndGetSummaryGraphHtml(dataFile, outputDir, subFolderForOutput, imgWidth, imgHeight, useTimeStamp,
                useAbsFilePath);
    }

	/**
	 * This method creates an XY Line type plot for the performance data collected
	 * and returns back a List of String of URLs which points to locations of graph images
	 * on the file system.
	 * @param dataFile
	 * @param outputDir
	 * @param subFolderForOutput
	 * @param imgWidth
	 * @param imgHeight
	 * @param useTimeStamp
	 * @param useAbsFilePath
	 * @return
	 */
	public static List<String> plotAndGetSummaryGraphHtml(File dataFile, String outputDir, String subFolderForOutput, int imgWidth, int imgHeight, boolean useTimeStamp, boolean useAbsFilePath) {
		// If reading the file fails, data stays null and is passed on anyway.
		FilePlotData data = null;
		try {
			data = new FilePlotData(dataFile);
		} catch (Exception e) {
			//do nothing
		}
		return plotAndGetSummaryGraphHtml(data, outputDir, subFolderForOutput, imgWidth, imgHeight, useTimeStamp, useAbsFilePath);
	}
	
	/**
	 * This method creates an XY Line type plot for the performance data collected
	 * and returns back a List of String of URLs which points to locations of graph images
	 * on the file system.
	 * @param data
	 * @param outputDir
	 * @param subFolderForOutput
	 * @param imgWidth
	 * @param imgHeight
	 * @param useTimeStamp
	 * @param useAbsFilePath
	 * @return
	 */
	public static List<String> plotAndGetSummaryGraphHtml(FilePlotData data, String outputDir, String subFolderForOutput, int imgWidth, int imgHeight, boolean useTimeStamp, boolean useAbsFilePath) {
		// Writes one PNG per functionality showing successful executions per minute together with
		// that functionality's failed-per-minute column. It returns absolute paths or
		// subfolder-relative names, and any exception ends the loop and returns the images made so
		// far.
		System.setProperty("java.awt.headless", "true");

		// A non-blank subfolder is added both to the written path and to the returned names.
		String subFolder = ""; 
		if(subFolderForOutput != null && !"".equals(subFolderForOutput.trim())) {
			subFolder = subFolderForOutput + File.separator;
		}
		int imageWidth = imgWidth;
		int imageHeight = imgHeight;
		
		// If either size is zero or below, both are replaced by the 1600 and 400 defaults.
		if(imageWidth <=0 || imageHeight <= 0) {
			imageHeight = 1600;
			imageWidth = 400;
		}

		String tmpAdd = "";
		// The timestamp is placed just before the _summary.png suffix.
		if(useTimeStamp) {
			tmpAdd = _dateString;
		}
		
		List<String> list = new ArrayList<String>();
		
		try {
			FilePlotData fp = data;
			
			String yTitle = null;
			String chartTitle = null;
			
			String baseFileName = "threads";
			String fileName = null;

			
			int cnt = 2;
			
			File pngFile = null;

			BufferedImage image = null;
			OutputStream ost = null;
			
			int EPM = 10;
			int SPM = 8;
			
			
			// Example: functionality number 2, no timestamp, outputDir out and subfolder img give
			// out/img/succexecpermin2.jpg_summary.png. Existing files are overwritten.
			for(int i = 0; i < numberOfFunctionalities; i++) {
				yTitle = "Throughput";
				chartTitle = yTitle + " [ " + functionalityDescs[i] + " ]  Vs. Execution time ";
				baseFileName = "succexecpermin" + subTransNumbers[i] + ".jpg";
				fileName = outputDir + File.separator  + subFolder + baseFileName + tmpAdd + "_summary.png";
				
				// Column 1 is the x axis, and SPM and EPM select the two y columns of this
				// functionality.
				image = PlotGraphs.createXYLineImage(fp, 
				 		1,
				 		new int[]{SPM, EPM}, 
				 		chartTitle,
				 		"Execution time (Minutes)", 
				 		"Successful executions per minute,Errors per min",
				 		new String[]{"Successful executions per minute","Errors per min"},
				 		imageHeight,
				 		imageWidth,
				 		true);
			 	
				// Both column indices step by 4 to stay aligned with the four-column block per
				// functionality. Functionality 0 plots columns 8 and 10, and functionality 1 plots
				// 12 and 14. The starting values and this stride must change together if the
				// column layout changes.
				EPM += 4;
				SPM += 4;
				
				pngFile = new File(fileName);
	 			// false truncates any earlier image with the same name.
	 			ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
	
	 			ChartUtilities.writeBufferedImageAsPNG(ost, image);
	 			ost.close();  		
	 			
	 			// Absolute paths suit direct file access. Relative names suit an HTML page placed
	 			// beside the subfolder.
	 			if(useAbsFilePath) {
		 			list.add(pngFile.getAbsolutePath());
	 			}
	 			else {
		 			list.add(subFolder + pngFile.getName());
	 			}
			}	 			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * This method creates an XY Line type plot for the performance data collected
	 * and returns back a List of String of URLs which points to locations of graph images
	 * on the file system.
	 * @param dataFile
	 * @param outputDir
	 * @param subFolderForOutput
	 * @param imgWidth
	 * @param imgHeight
	 * @param useTimeStamp
	 * @param useAbsFilePath
	 * @return
	 */
	public static List<String> plotAndGetPlotHtmlTable(File dataFile, String outputDir, String subFolderForOutput, int imgWidth, int imgHeight, boolean useTimeStamp, boolean useAbsFilePath) {
		FilePlotData data = null;
		try {
			// If reading the file fails, data stays null and is passed on.
			data = new FilePlotData(dataFile);
		} catch (Exception e) {
			//do nothing
		}
		return plotAndGetPlotHtmlTable(data, outputDir, subFolderForOutput, imgWidth, imgHeight, useTimeStamp, useAbsFilePath);
	}
	
	/**
	 * This method creates an XY Line type plot for the performance data collected
	 * and returns back a List of String of URLs which points to locations of graph images
	 * on the file system.
	 * @param data
	 * @param outputDir
	 * @param subFolderForOutput
	 * @param imgWidth
	 * @param imgHeight
	 * @param useTimeStamp
	 * @param useAbsFilePath
	 * @return
	 */
	public static List<String> plotAndGetPlotHtmlTable(FilePlotData data, String outputDir, String subFolderForOutput, int imgWidth, int imgHeight, boolean useTimeStamp, boolean useAbsFilePath) {
		// Writes five overall charts plus four per functionality as PNG files and returns their
		// paths in that order. cnt walks the data columns: 2 threads, 3 TPM, 4 HPM, 5 ATT, 6 EPM,
		// then 7 to 10 for the first functionality (SAT, SPM, FAT, FPM), 11 to 14 for the second,
		// matching the summary thread's row layout.
		System.setProperty("java.awt.headless", "true");

		String subFolder = ""; 
		if(subFolderForOutput != null && !"".equals(subFolderForOutput.trim())) {
			subFolder = subFolderForOutput + File.separator;
		}
		int imageWidth = imgWidth;
		int imageHeight = imgHeight;
		
		// If either size is zero or below, the defaults are 500 wide by 300 high.
		if(imageWidth <=0 || imageHeight <= 0) {
			imageHeight = 300;
			imageWidth = 500;
		}
		
		String tmpAdd = "";
		if(useTimeStamp) {
			tmpAdd = _dateString;
		}
		
		List<String> list = new ArrayList<String>();
		
		try {
			FilePlotData fp = data;
			
			String yTitle = "Number of active threads";
			String chartTitle = yTitle + " Vs. Execution time";
			
			String baseFileName = "threads";
			// Example: outputDir out with no subfolder and no timestamp gives out/threads.png.
			// With the timestamp it is out/threads<timestamp>.png.
			String fileName = outputDir + File.separator  + subFolder + baseFileName + tmpAdd + ".png";

			
			int cnt = 2;
			BufferedImage image = PlotGraphs.createXYLineImage(fp, 
			 		1,
			 		new int[]{cnt}, 
			 		chartTitle,
			 		"Execution time (Minutes)", 
			 		yTitle,
			 		new String[]{yTitle});
		 	
			File pngFile = new File(fileName);
 			OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));

 			ChartUtilities.writeBufferedImageAsPNG(ost, image);
 			ost.close();
 			if(useAbsFilePath) {
	 			list.add(pngFile.getAbsolutePath());
 			}
 			else {
	 			list.add(subFolder + pngFile.getName());
 			}
			
			// cnt must advance exactly once per chart, or every later chart reads the wrong
			// column.
			cnt++;
			
			yTitle = "Overall transactions per minute";
			chartTitle = yTitle + " Vs. Execution time";
			baseFileName = "transvsexec";
			fileName = outputDir + File.separator  + subFolder + baseFileName + tmpAdd + ".png";
			image = PlotGraphs.createXYLineImage(fp, 
			 		1,
			 		new int[]{cnt}, 
			 		chartTitle,
			 		"Execution time (Minutes)", 
			 		yTitle,
			 		new String[]{yTitle});
			pngFile = new File(fileName);
 			ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
 			ChartUtilities.writeBufferedImageAsPNG(ost, image);
 			ost.close();  
 			if(useAbsFilePath) {
	 			list.add(pngFile.getAbsolutePath());
 			}
 			else {
	 			list.add(subFolder + pngFile.getName());
 			}
			
			cnt++;
			
			yTitle = "Hits/Executions Per minute";
			chartTitle = yTitle + " Vs. Execution time";
			baseFileName = "hitsvsexec";
			fileName = outputDir + File.separator  + subFolder + baseFileName + tmpAdd + ".png";
					 	
			image = PlotGraphs.createXYLineImage(fp, 
			 		1,
			 		new int[]{cnt}, 
			 		chartTitle,
			 		"Execution time (Minutes)", 
			 		yTitle,
			 		new String[]{yTitle});
		 	
 			pngFile = new File(fileName);
 			ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
 			ChartUtilities.writeBufferedImageAsPNG(ost, image);
 			ost.close();  
 			if(useAbsFilePath) {
	 			list.add(pngFile.getAbsolutePath());
 			}
 			else {
	 			list.add(subFolder + pngFile.getName());
 			}
		 	
			cnt++;

			yTitle = "Average transaction time";
			chartTitle = yTitle + " Vs. Execution time";
			baseFileName = "transtimevsexec";
			fileName = outputDir + File.separator  + subFolder + baseFileName + tmpAdd + ".png";
			
			image = PlotGraphs.createXYLineImage(fp, 
			 		1,
			 		new int[]{cnt}, 
			 		chartTitle,
			 		"Execution time (Minutes)", 
			 		yTitle + " (Milliseconds)",
			 		new String[]{yTitle});
		 	
 			pngFile = new File(fileName);
 			ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
 			ChartUtilities.writeBufferedImageAsPNG(ost, image);
 			ost.close();  
 			if(useAbsFilePath) {
	 			list.add(pngFile.getAbsolutePath());
 			}
 			else {
	 			list.add(subFolder + pngFile.getName());
 			}
		 	
			cnt++;
			
			yTitle = "Overall Errors per minute";
			chartTitle = yTitle + " Vs. Execution time";
			// The base name ends in .jpg, so the file is errorvsexec.jpg<timestamp>.png. The
			// per-functionality names follow the same pattern.
			baseFileName = "errorvsexec.jpg";
			fileName = outputDir + File.separator  + subFolder + baseFileName + tmpAdd + ".png";
			image = PlotGraphs.createXYLineImage(fp, 
			 		1,
			 		new int[]{cnt}, 
			 		chartTitle,
			 		"Execution time (Minutes)", 
			 		yTitle,
			 		new String[]{yTitle});
		 	
			pngFile = new File(fileName);
 			ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));

 			ChartUtilities.writeBufferedImageAsPNG(ost, image);
 			ost.close();  
 			if(useAbsFilePath) {
	 			list.add(pngFile.getAbsolutePath());
 			}
 			else {
	 			list.add(subFolder + pngFile.getName());
 			}
			
			cnt++;
		
			// Per-functionality file names use the number from subTransNumbers, while the column
			// follows the position i.
			for(int i = 0; i < numberOfFunctionalities; i++) {
				yTitle = "Average time for Successful executions";
				chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
				baseFileName = "succtranstime" + subTransNumbers[i] + ".jpg";
				fileName = outputDir + File.separator  + subFolder + baseFileName + tmpAdd + ".png";
				image = PlotGraphs.createXYLineImage(fp, 
				 		1,
				 		new int[]{cnt}, 
				 		chartTitle,
				 		"Execution time (Minutes)", 
				 		"Average Success time (ms)",
				 		new String[]{yTitle});
			 	
				pngFile = new File(fileName);
	 			ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
	
	 			ChartUtilities.writeBufferedImageAsPNG(ost, image);
	 			ost.close();  
	 			if(useAbsFilePath) {
		 			list.add(pngFile.getAbsolutePath());
	 			}
	 			else {
		 			list.add(subFolder + pngFile.getName());
	 			}
			 	
				cnt++;
				
				yTitle = "Number of Successful executions per minute";
				chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
				baseFileName = "succexecpermin" + subTransNumbers[i] + ".jpg";
				fileName = outputDir + File.separator  + subFolder + baseFileName + tmpAdd + ".png";
			
				image = PlotGraphs.createXYLineImage(fp, 
				 		1,
				 		new int[]{cnt}, 
				 		chartTitle,
				 		"Execution time (Minutes)", 
				 		"Successful executions per minute",
				 		new String[]{yTitle});
			 	
				pngFile = new File(fileName);
	 			ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
	
	 			ChartUtilities.writeBufferedImageAsPNG(ost, image);
	 			ost.close();  
	 			if(useAbsFilePath) {
		 			list.add(pngFile.getAbsolutePath());
	 			}
	 			else {
		 			list.add(subFolder + pngFile.getName());
	 			}
			 	
				cnt++;
				
				yTitle = "Average time for Failed executions";
				chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
				baseFileName = "failtranstime" + subTransNumbers[i] + ".jpg";
				fileName = outputDir + File.separator  + subFolder + baseFileName + tmpAdd + ".png";
				image = PlotGraphs.createXYLineImage(fp, 
				 		1,
				 		new int[]{cnt}, 
				 		chartTitle,
				 		"Execution time (Minutes)", 
				 		"Average Failure time (ms)",
				 		new String[]{yTitle});
			 	
				pngFile = new File(fileName);
	 			ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
	
	 			ChartUtilities.writeBufferedImageAsPNG(ost, image);
	 			ost.close();  
	 			if(useAbsFilePath) {
		 			list.add(pngFile.getAbsolutePath());
	 			}
	 			else {
		 			list.add(subFolder + pngFile.getName());
	 			}
			 	
				cnt++;
				
				yTitle = "Number of Failed executions per minute";
				chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
				baseFileName = "failtransvsexec" + subTransNumbers[i] + ".jpg";
				fileName = outputDir + File.separator  + subFolder + baseFileName + tmpAdd + ".png";
				image = PlotGraphs.createXYLineImage(fp, 
				 		1,
				 		new int[]{cnt}, 
				 		chartTitle,
				 		"Execution time (Minutes)", 
				 		"Failed executions per minute",
				 		new String[]{yTitle});
			 	
				pngFile = new File(fileName);
	 			ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
	
	 			ChartUtilities.writeBufferedImageAsPNG(ost, image);
	 			ost.close();  
	 			if(useAbsFilePath) {
		 			list.add(pngFile.getAbsolutePath());
	 			}
	 			else {
		 			list.add(subFolder + pngFile.getName());
	 			}
			 	
				cnt++;
				
			}	 			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Creates an XY Line type plot for the performance data collected
	 * during the load test in a detailed PDF report.
	 * @param data
	 */
	public static void plotData(FilePlotData data) {
		// Writes the same sequence as plotAndGetPlotHtmlTable, five overall charts plus four per
		// functionality, into one PDF at _plotFile. Each chart sits on its own page under a
		// chapter numbered cnt - 1, so the threads chart is chapter 1.
		System.setProperty("java.awt.headless", "true");

		perfLogger.info("Graph output file name is: " + _plotFile.getAbsolutePath());
		try {
			FilePlotData fp = data;
			PdfDoc doc = new PdfDoc(_plotFile);
			// One blue italic Courier font is used for every chapter title.
			Font font = FontFactory.getFont(FontFactory.COURIER, 16, Font.ITALIC, Color.BLUE);
			String yTitle = "Number of active threads";
			String chartTitle = yTitle + " Vs. Execution time";
			int cnt = 2;
			Phrase phrase = new Phrase(chartTitle.toUpperCase(), font);
			// Chapter numbers run 1, 2, 3 and so on, staying one below the data column.
			Chapter chapter = new Chapter(new Paragraph(phrase),
					                      cnt - 1);
			BufferedImage image = PlotGraphs.createXYLineImage(fp, 
															   1,
															   new int[]{cnt}, 
															   chartTitle,
															   "Execution time (Minutes)", 
															   yTitle,
															   new String[]{yTitle});
			doc.addSingleElement(chapter);
			// Four blank lines separate the title from the chart.
			doc.addMultipleNewLine(4);
			doc.addSingleElement(image);
			
			//page break
			doc.addNewPage();
			cnt++;
			
			yTitle = "Overall transactions per minute";
			chartTitle = yTitle + " Vs. Execution time";
			phrase = new Phrase(chartTitle.toUpperCase(), font);
			chapter = new Chapter(new Paragraph(phrase),
					              cnt - 1);
			image = PlotGraphs.createXYLineImage(fp, 
												 1,
												 new int[]{cnt}, 
												 chartTitle,
												 "Execution time (Minutes)", 
												 yTitle,
												 new String[]{yTitle});
				
			doc.addSingleElement(chapter);
			doc.addMultipleNewLine(4);
 			doc.addSingleElement(image);
 			
 			doc.addNewPage();
			cnt++;

			yTitle = "Hits/Executions Per minute";
			chartTitle = yTitle + " Vs. Execution time";
			
			phrase = new Phrase(chartTitle.toUpperCase(), font);
			chapter = new Chapter(new Paragraph(phrase),
					              cnt - 1);
			image = PlotGraphs.createXYLineImage(fp, 
												 1,
												 new int[]{cnt}, 
												 chartTitle,
												 "Execution time (Minutes)", 
												 yTitle,
												 new String[]{yTitle});
				
			doc.addSingleElement(chapter);
			doc.addMultipleNewLine(4);
 			doc.addSingleElement(image);
 			
 			//page break
			doc.addNewPage();
			cnt++;
			
			yTitle = "Average transaction time";
			chartTitle = yTitle + " Vs. Execution time";
			
			phrase = new Phrase(chartTitle.toUpperCase(), font);
			chapter = new Chapter(new Paragraph(phrase),
					              cnt - 1);
			
			image = PlotGraphs.createXYLineImage(fp, 
												 1,
												 new int[]{cnt}, 
												 chartTitle,
												 "Execution time (Minutes)", 
												 yTitle + " (Milliseconds)",
												 new String[]{yTitle});
				
			doc.addSingleElement(chapter);
			doc.addMultipleNewLine(4);
 			doc.addSingleElement(image);
 			
			//page break
			doc.addNewPage();
			cnt++;
			
			yTitle = "Overall Errors per minute";
			chartTitle = yTitle + " Vs. Execution time";
			
			phrase = new Phrase(chartTitle.toUpperCase(), font);
			chapter = new Chapter(new Paragraph(phrase),
					              cnt - 1);
			image = PlotGraphs.createXYLineImage(fp, 
					 							 1,
					 							 new int[]{cnt}, 
					 							 chartTitle,
					 							 "Execution time (Minutes)", 
					 							 yTitle,
					 							 new String[]{yTitle});
					
			doc.addSingleElement(chapter);
			doc.addMultipleNewLine(4);
	 		doc.addSingleElement(image);
	 			
	 		//page break
			doc.addNewPage();
			cnt++;
			
			// Adds four chapters per functionality, in column order SAT, SPM, FAT, FPM.
			for(int i = 0; i < numberOfFunctionalities; i++) {
				yTitle = "Average time for Successful executions";
				chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
				
				phrase = new Phrase(chartTitle.toUpperCase(), font);
				chapter = new Chapter(new Paragraph(phrase),
						              cnt - 1);
				image = PlotGraphs.createXYLineImage(fp, 
						 							 1,
						 							 new int[]{cnt}, 
						 							 chartTitle,
						 							 "Execution time (Minutes)", 
						 							 "Average Success time (ms)",
						 							 new String[]{yTitle});
						
				doc.addSingleElement(chapter);
				doc.addMultipleNewLine(4);
		 		doc.addSingleElement(image);
		 			
		 		//page break
				doc.addNewPage();
				cnt++;
				
				yTitle = "Number of Successful executions per minute";
				chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
				
				phrase = new Phrase(chartTitle.toUpperCase(), font);
				chapter = new Chapter(new Paragraph(phrase),
						              cnt - 1);
				image = PlotGraphs.createXYLineImage(fp, 
						 							 1,
						 							 new int[]{cnt}, 
						 							 chartTitle,
						 							 "Execution time (Minutes)", 
						 							 "Successful executions per minute",
						 							 new String[]{yTitle});
						
				doc.addSingleElement(chapter);
				doc.addMultipleNewLine(4);
		 		doc.addSingleElement(image);
		 			
		 		//page break
				doc.addNewPage();
				cnt++;
				
				yTitle = "Average time for Failed executions";
				chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
				
				phrase = new Phrase(chartTitle.toUpperCase(), font);
				chapter = new Chapter(new Paragraph(phrase),
						              cnt - 1);
				image = PlotGraphs.createXYLineImage(fp, 
						 							 1,
						 							 new int[]{cnt}, 
						 							 chartTitle,
						 							 "Execution time (Minutes)", 
						 							 "Average Failure time (ms)",
						 							 new String[]{yTitle});
						
				doc.addSingleElement(chapter);
				doc.addMultipleNewLine(4);
		 		doc.addSingleElement(image);
		 			
		 		//page break
				doc.addNewPage();
				cnt++;
				
				yTitle = "Number of Failed executions per minute";
				chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
				
				phrase = new Phrase(chartTitle.toUpperCase(), font);
				chapter = new Chapter(new Paragraph(phrase),
						              cnt - 1);
				image = PlotGraphs.createXYLineImage(fp, 
						 							 1,
						 							 new int[]{cnt}, 
						 							 chartTitle,
						 							 "Execution time (Minutes)", 
						 							 "Failed executions per minute",
						 							 new String[]{yTitle});
						
				doc.addSingleElement(chapter);
				doc.addMultipleNewLine(4);
		 		doc.addSingleElement(image);
		 			
		 		//page break
				doc.addNewPage();
				cnt++;
				
			}
			//close document and write to disk
			doc.closeDocument();
		}
		catch(Exception e) {
			perfLogger.throwing("LoadSummaryThread", "plotGraph", e);
			perfLogger.severe("Exception in creating a plot of the performance data captured");
		}
	}


  /**
   * Combines several data files into one FilePlotData and writes the same chart sequence as
   * plotData to a single PDF. A name without .pdf gets it appended. A null name or a createFile
   * failure falls back to resourceName_imp_<timestamp>.pdf.
   */
  public static void mergeAndPlotData(File[] dataFile, String outputPdfFile) {
    File graphOutputFile = null;
    String outputPdfFileName = null;

    try {
      System.setProperty("java.awt.headless", "true");
      try {
        if (!outputPdfFile.trim().endsWith(".pdf")) {
          outputPdfFileName = outputPdfFile.trim() + ".pdf";
        } else {
          outputPdfFileName = outputPdfFile;
        }
        File file = createFile(outputPdfFileName);
        graphOutputFile = file;
        perfLogger.info("Plotting superimposed data to file: " + graphOutputFile.getAbsolutePath());
      } catch (Exception e) {
        perfLogger.throwing(LoadBase.class.getSimpleName(), "Setup-Static", e);
        outputPdfFileName = _resourceName + "_imp_" + _dateString + ".pdf";
        File file = createFile(outputPdfFileName);
        graphOutputFile = file;
        perfLogger.warning("Could not create output pdf file. Using default plot file: "
            + graphOutputFile.getAbsolutePath());
      }

      perfLogger.info("Graph output file name for superimposed graphs is: " + graphOutputFile.getAbsolutePath());

      FilePlotData multipleData = null;
      // The first file's addForLoadPlatform receives null, and each later file receives the result
      // built so far.
      for (int i = 0; i < dataFile.length; i++) {
        FilePlotData tmpData = new FilePlotData(dataFile[i]);
        multipleData = tmpData.addForLoadPlatform(multipleData);
      }

      PdfDoc doc = new PdfDoc(graphOutputFile);
      Font font = FontFactory.getFont("Courier", 16, Font.ITALIC, Color.BLUE);
      String yTitle = null;
      String xTitle = "Execution time (Minutes)";
      String graphTitle = null;
      BufferedImage bufferedImage = null;
      int cnt = 2;

      yTitle = "Number of active threads";
      graphTitle = yTitle + " Vs. Execution time";
      Phrase phrase = new Phrase(graphTitle.toUpperCase(), font);
      Chapter chapter = new Chapter(new Paragraph(phrase), cnt - 1);
      bufferedImage = PlotGraphs.createXYLineImage(multipleData, 1, new int[] { cnt }, graphTitle, xTitle, yTitle,
          new String[] { yTitle });
      doc.addSingleElement(chapter);
      doc.addMultipleNewLine(4);
      doc.addSingleElement(bufferedImage);
      doc.addNewPage();
      cnt++;

      yTitle = "Overall transactions per minute";
      graphTitle = yTitle + " Vs. Execution time";
      phrase = new Phrase(graphTitle.toUpperCase(), font);
      chapter = new Chapter(new Paragraph(phrase), cnt - 1);
      bufferedImage = PlotGraphs.createXYLineImage(multipleData, 1, new int[] { cnt }, graphTitle, xTitle, yTitle,
          new String[] { yTitle });
      doc.addSingleElement(chapter);
      doc.addMultipleNewLine(4);
      doc.addSingleElement(bufferedImage);
      doc.addNewPage();
      cnt++;

      yTitle = "Hits/Executions Per minute";
      graphTitle = yTitle + " Vs. Execution time";
      phrase = new Phrase(graphTitle.toUpperCase(), font);
      chapter = new Chapter(new Paragraph(phrase), cnt - 1);
      bufferedImage = PlotGraphs.createXYLineImage(multipleData, 1, new int[] { cnt }, graphTitle, xTitle, yTitle,
          new String[] { yTitle });
      doc.addSingleElement(chapter);
      doc.addMultipleNewLine(4);
      doc.addSingleElement(bufferedImage);
      doc.addNewPage();
      cnt++;

      yTitle = "Average transaction time";
      graphTitle = yTitle + " Vs. Execution time";
      phrase = new Phrase(graphTitle.toUpperCase(), font);
      chapter = new Chapter(new Paragraph(phrase), cnt - 1);
      bufferedImage = PlotGraphs.createXYLineImage(multipleData, 1, new int[] { cnt }, graphTitle, xTitle,
          yTitle + " (Millseconds)", new String[] { yTitle });
      doc.addSingleElement(chapter);
      doc.addMultipleNewLine(4);
      doc.addSingleElement(bufferedImage);
      doc.addNewPage();
      cnt++;

      yTitle = "Overall Errors per minute";
      graphTitle = yTitle + " Vs. Execution time";
      phrase = new Phrase(graphTitle.toUpperCase(), font);
      chapter = new Chapter(new Paragraph(phrase), cnt - 1);
      bufferedImage = PlotGraphs.createXYLineImage(multipleData, 1, new int[] { cnt }, graphTitle, xTitle, yTitle,
          new String[] { yTitle });
      doc.addSingleElement(chapter);
      doc.addMultipleNewLine(4);
      doc.addSingleElement(bufferedImage);
      doc.addNewPage();
      cnt++;

      for (int i = 0; i < numberOfFunctionalities; i++) {
        yTitle = "Average time for Successful executions";
        graphTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
        phrase = new Phrase(graphTitle.toUpperCase(), font);
        chapter = new Chapter(new Paragraph(phrase), cnt - 1);
        bufferedImage = PlotGraphs.createXYLineImage(multipleData, 1, new int[] { cnt }, graphTitle, xTitle,
            "Average Success time (Millseconds)", new String[] { yTitle });
        doc.addSingleElement(chapter);
        doc.addMultipleNewLine(4);
        doc.addSingleElement(bufferedImage);
        doc.addNewPage();
        cnt++;

        yTitle = "Number of Successful executions per minute";
        graphTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
        phrase = new Phrase(graphTitle.toUpperCase(), font);
        chapter = new Chapter(new Paragraph(phrase), cnt - 1);
        bufferedImage = PlotGraphs.createXYLineImage(multipleData, 1, new int[] { cnt }, graphTitle, xTitle,
            "Successful executions per minute", new String[] { yTitle });
        doc.addSingleElement(chapter);
        doc.addMultipleNewLine(4);
        doc.addSingleElement(bufferedImage);
        doc.addNewPage();
        cnt++;

        yTitle = "Average time for Failed executions";
        graphTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
        phrase = new Phrase(graphTitle.toUpperCase(), font);
        chapter = new Chapter(new Paragraph(phrase), cnt - 1);
        bufferedImage = PlotGraphs.createXYLineImage(multipleData, 1, new int[] { cnt }, graphTitle, xTitle,
            "Average Failure time (Millseconds)", new String[] { yTitle });
        doc.addSingleElement(chapter);
        doc.addMultipleNewLine(4);
        doc.addSingleElement(bufferedImage);
        doc.addNewPage();
        cnt++;

        yTitle = "Number of Failed executions per minute";
        graphTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
        phrase = new Phrase(graphTitle.toUpperCase(), font);
        chapter = new Chapter(new Paragraph(phrase), cnt - 1);
        bufferedImage = PlotGraphs.createXYLineImage(multipleData, 1, new int[] { cnt }, graphTitle, xTitle,
            "Failed executions per minute", new String[] { yTitle });
        doc.addSingleElement(chapter);
        doc.addMultipleNewLine(4);
        doc.addSingleElement(bufferedImage);
        doc.addNewPage();
        cnt++;
      }
      doc.closeDocument();

    } catch (Exception e) {
      perfLogger.throwing("LoadSummaryThread", "plotGraph", e);
      perfLogger.severe("Exception in creating a plot of the performance data captured");
    }
  }

  /**
   * Superimposes the same column from every data file on one chart per page, labelling each series
   * "<y title> - <version>". versions is used only when it has exactly one entry per file, and
   * null entries keep the default, so files {a, b} with versions {"A", null} are labelled "A" and
   * "Version 2".
   */
  public static void plotData(File[] dataFiles, String[] versions, String outputPdfFile) {
    String[] vsns = new String[dataFiles.length];
    for (int i = 0; i < vsns.length; i++) {
      vsns[i] = "Version " + (i + 1);
    }

    if (versions != null && versions.length == vsns.length) {
      for (int i = 0; i < vsns.length; i++) {
        if (versions[i] != null) {
          vsns[i] = versions[i];
        }
      }
    }

    File graphOutputFile = null;
    String partialFileName = null;

    try {
      System.setProperty("java.awt.headless", "true");
      // Logs every input before any output is created.
      for (int i = 0; i < dataFiles.length; i++) {
        perfLogger.info("Graph data file name for " + vsns[i] + " is: " + dataFiles[i].getAbsolutePath());
      }

      try {
        if (!outputPdfFile.trim().endsWith(".pdf")) {
          partialFileName = outputPdfFile.trim() + ".pdf";
        } else {
          partialFileName = outputPdfFile;
        }
        File file = createFile(partialFileName);
        graphOutputFile = file;
        perfLogger.info("Plotting superimposed data to file: " + graphOutputFile.getAbsolutePath());
      } catch (Exception e) {
        perfLogger.throwing(LoadBase.class.getSimpleName(), "Setup-Static", e);
        partialFileName = _resourceName + "_imp_" + _dateString + ".pdf";
        File file = createFile(partialFileName);
        graphOutputFile = file;
        perfLogger.warning("Could not create output pdf file. Using default plot file: "
            + graphOutputFile.getAbsolutePath());
      }

      perfLogger.info("Graph output file name for superimposed graphs is: " + graphOutputFile.getAbsolutePath());

      // All files are read up front. A file that fails to load aborts the whole PDF through the
      // outer catch.
      FilePlotData[] fps = new FilePlotData[dataFiles.length];
      for (int i = 0; i < fps.length; i++) {
        fps[i] = new FilePlotData(dataFiles[i]);
      }

      PdfDoc doc = new PdfDoc(graphOutputFile);
      Font font = FontFactory.getFont("Courier", 16, Font.ITALIC, Color.BLUE);
      String yTitle = null;
      String[] seriesDescs = null;
      String xTitle = "Execution time (Minutes)";
      String graphTitle = null;
      BufferedImage bufferedImage = null;
      int cnt = 2;

      yTitle = "Number of active threads";
      graphTitle = yTitle + " Vs. Execution time";
      seriesDescs = new String[fps.length];
      for (int i = 0; i < seriesDescs.length; i++) {
        seriesDescs[i] = yTitle + " - " + vsns[i];
      }

      Phrase phrase = new Phrase(graphTitle.toUpperCase(), font);
      Chapter chapter = new Chapter(new Paragraph(phrase), cnt - 1);
      // This overload takes the array of datasets and a single column index.
      bufferedImage = PlotGraphs.createXYLineImage(fps, 1, cnt, graphTitle, xTitle, yTitle, seriesDescs);
      doc.addSingleElement(chapter);
      doc.addMultipleNewLine(4);
      doc.addSingleElement(bufferedImage);
      doc.addNewPage();
      cnt++;

      yTitle = "Overall transactions per minute";
      graphTitle = yTitle + " Vs. Execution time";
      // The label array is reused and refilled for each chart.
      for (int i = 0; i < seriesDescs.length; i++) {
        seriesDescs[i] = yTitle + " - " + vsns[i];
      }

      phrase = new Phrase(graphTitle.toUpperCase(), font);
      chapter = new Chapter(new Paragraph(phrase), cnt - 1);
      bufferedImage = PlotGraphs.createXYLineImage(fps, 1, cnt, graphTitle, xTitle, yTitle, seriesDescs);
      doc.addSingleElement(chapter);
      doc.addMultipleNewLine(4);
      doc.addSingleElement(bufferedImage);
      doc.addNewPage();
      cnt++;

      yTitle = "Hits/Executions Per minute";
      graphTitle = yTitle + " Vs. Execution time";
      for (int i = 0; i < seriesDescs.length; i++) {
        seriesDescs[i] = yTitle + " - " + vsns[i];
      }

      phrase = new Phrase(graphTitle.toUpperCase(), font);
      chapter = new Chapter(new Paragraph(phrase), cnt - 1);
      bufferedImage = PlotGraphs.createXYLineImage(fps, 1, cnt, graphTitle, xTitle, yTitle, seriesDescs);
      doc.addSingleElement(chapter);
      doc.addMultipleNewLine(4);
      doc.addSingleElement(bufferedImage);
      doc.addNewPage();
      cnt++;

      yTitle = "Average transaction time";
      graphTitle = yTitle + " Vs. Execution time";
      for (int i = 0; i < seriesDescs.length; i++) {
        seriesDescs[i] = yTitle + " - " + vsns[i];
      }

      phrase = new Phrase(graphTitle.toUpperCase(), font);
      chapter = new Chapter(new Paragraph(phrase), cnt - 1);
      bufferedImage = PlotGraphs.createXYLineImage(fps, 1, cnt, graphTitle, xTitle, yTitle + " (Milliseconds)",
          seriesDescs);
      doc.addSingleElement(chapter);
      doc.addMultipleNewLine(4);
      doc.addSingleElement(bufferedImage);
      doc.addNewPage();
      cnt++;

      yTitle = "Overall Errors per minute";
      graphTitle = yTitle + " Vs. Execution time";
      for (int i = 0; i < seriesDescs.length; i++) {
        seriesDescs[i] = yTitle + " - " + vsns[i];
      }

      phrase = new Phrase(graphTitle.toUpperCase(), font);
      chapter = new Chapter(new Paragraph(phrase), cnt - 1);
      bufferedImage = PlotGraphs.createXYLineImage(fps, 1, cnt, graphTitle, xTitle, yTitle, seriesDescs);
      doc.addSingleElement(chapter);
      doc.addMultipleNewLine(4);
      doc.addSingleElement(bufferedImage);
      doc.addNewPage();
      cnt++;

      for (int i = 0; i < numberOfFunctionalities; i++) {
        yTitle = "Average time for Successful executions";
        graphTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
        for (int j = 0; j < seriesDescs.length; j++) {
          seriesDescs[j] = yTitle + " - " + vsns[j];
        }

        phrase = new Phrase(graphTitle.toUpperCase(), font);
        chapter = new Chapter(new Paragraph(phrase), cnt - 1);
        bufferedImage = PlotGraphs.createXYLineImage(fps, 1, cnt, graphTitle, xTitle, "Average Success time (ms)",
            seriesDescs);
        doc.addSingleElement(chapter);
        doc.addMultipleNewLine(4);
        doc.addSingleElement(bufferedImage);
        doc.addNewPage();
        cnt++;

        yTitle = "Number of Successful executions per minute";
        graphTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
        for (int j = 0; j < seriesDescs.length; j++) {
          seriesDescs[j] = yTitle + " - " + vsns[j];
        }

        phrase = new Phrase(graphTitle.toUpperCase(), font);
        chapter = new Chapter(new Paragraph(phrase), cnt - 1);
        bufferedImage = PlotGraphs.createXYLineImage(fps, 1, cnt, graphTitle, xTitle, "Successful executions per minute",
            seriesDescs);
        doc.addSingleElement(chapter);
        doc.addMultipleNewLine(4);
        doc.addSingleElement(bufferedImage);
        doc.addNewPage();
        cnt++;

        yTitle = "Average time for Failed executions";
        graphTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
        for (int j = 0; j < seriesDescs.length; j++) {
          seriesDescs[j] = yTitle + " - " + vsns[j];
        }

        phrase = new Phrase(graphTitle.toUpperCase(), font);
        chapter = new Chapter(new Paragraph(phrase), cnt - 1);
        bufferedImage = PlotGraphs.createXYLineImage(fps, 1, cnt, graphTitle, xTitle, "Average Failure time (ms)",
            seriesDescs);
        doc.addSingleElement(chapter);
        doc.addMultipleNewLine(4);
        doc.addSingleElement(bufferedImage);
        doc.addNewPage();
        cnt++;

        yTitle = "Number of Failed executions per minute";
        graphTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
        for (int j = 0; j < seriesDescs.length; j++) {
          seriesDescs[j] = yTitle + " - " + vsns[j];
        }

        phrase = new Phrase(graphTitle.toUpperCase(), font);
        chapter = new Chapter(new Paragraph(phrase), cnt - 1);
        bufferedImage = PlotGraphs.createXYLineImage(fps, 1, cnt, graphTitle, xTitle, "Failed executions per minute",
            seriesDescs);
        doc.addSingleElement(chapter);
        doc.addMultipleNewLine(4);
        doc.addSingleElement(bufferedImage);
        doc.addNewPage();
        cnt++;
      }
      doc.closeDocument();

    } catch (Exception e) {
      perfLogger.throwing("LoadSummaryThread", "plotGraph", e);
      perfLogger.severe("Exception in creating a plot of the performance data captured");
    }
  }

  /**
   * Plots the data file named by the first argument to the configured PDF. Calling it with no
   * argument throws ArrayIndexOutOfBoundsException. Running it also runs the static initializer,
   * so a bundle must be found.
   */
  public static void main(String[] args) {
    plotData(args[0]);
  }


  /**
   * Runs one command on one host over SSH and streams its output into a .dat file in the output
   * directory until stopMonitors is called. It is a daemon thread, so it does not keep the JVM
   * alive.
   */
  private static class ServerHealthMonitorThread extends Thread
  {
    /**
     * Null if the client constructor threw. run then fails and logs the error.
     */
    private SSHClient _sshClient = null;
    private String _monitorCmd = "vmstat 5";
    private Writer _monWriter = null;
    private String _identifier = null;
    private String _hostName = null;
    /**
     * Static, so stopMonitors ends the loop of every running monitor, and nothing resets it.
     */
    private static boolean _stopMonitoring = false;
    
    private boolean _isPrStat = false;
    
    /**
     * A port of 0 or below uses the client constructor without a port. Connection-setup errors are
     * only logged, and the thread still starts.
     */
    public ServerHealthMonitorThread(String hostName, 
                                     int port,
                                     String userName, 
                                     String password, 
                                     String monitorCommand) throws Exception
    {
      String cmdBegin="";
      try
      {
        _hostName = hostName;
        if (port <= 0)
        {
          _sshClient = new SSHClient(hostName, userName, password);
        }
        else
        {
          _sshClient = new SSHClient(hostName, port, userName, password);
        }
        if ((monitorCommand != null) && (!"".equals(monitorCommand)))
        {
          _monitorCmd = monitorCommand;
        }
      }
      catch (Exception e)
      {
        perfLogger.throwing("ServerHealthMonitorThread", "Constructor", e);
        perfLogger.severe("Exception in Monitoring server health for: " + hostName + " : " + userName + " : " + port + " : " + "password(not displayed)");
      }
      
      // The word before the first space names the command, so "iostat -x 5" gives iostat. A
      // command without a space leaves the name empty, which makes the file host_.dat and stops
      // prstat from being recognized.
      if (_monitorCmd.indexOf(" ") != -1)
      {
        cmdBegin = _monitorCmd.substring(0, _monitorCmd.indexOf(" "));
      }
      // For prstat, the output is preceded by a ps listing filtered to java processes. Every
      // command is prefixed by date and the dashed separator, so its output file starts with the
      // time and a separator line.
      if ("prstat".equals(cmdBegin.trim()))
      {
        _isPrStat = true;
        _monitorCmd = "date && /usr/ucb/ps -auxww | grep java && echo ----------------------------------------- && " + _monitorCmd;
      }
      else
      {
        _monitorCmd = "date && echo ----------------------------------------- && " + _monitorCmd;
      }
      // Example: host h1, port 22 and command vmstat 5 give h1_22_vmstat.dat; without a port the
      // name is h1_vmstat.dat.
      if (port > 0)
      {
        _identifier = hostName + "_" + port + "_" + cmdBegin + ".dat";
      }
      else
      {
        _identifier = hostName + "_" + cmdBegin + ".dat";
      }
      // The daemon flag is set before start, as Thread requires.
      this.setDaemon(true);
      this.start();
    }
    
    /**
     * Delegates to the main constructor, which starts the thread.
     */
    public ServerHealthMonitorThread(ServerInfo sinfo) throws Exception
    {
      this(sinfo.getHost(), sinfo.getPort(),
           sinfo.getUser(), sinfo.getPassword(),
           sinfo.getCommand());
    }
    
    /**
     * Passes -1 as the port, which selects the client constructor without a port.
     */
    public ServerHealthMonitorThread(String hostName, 
                                     String userName, 
                                     String password, 
                                     String monitorCommand) throws Exception
    {
      this(hostName, -1, userName, password, monitorCommand);
    }
    
    /**
     * Sets the shared flag. Each run loop sees it within its 4.5-second poll.
     */
    private static void stopMonitors()
    {
      _stopMonitoring = true;
    }
    
    /**
     * Builds the output path from _outputDir and the identifier, inserting the tag and, without
     * override, a timestamp before the last dot, as for the other files. It records the path in
     * _propertyMap under monitorserverhealth.<identifier without .dat>, for example
     * monitorserverhealth.h1_22_vmstat, so only an export made after this point lists it.
     */
    private Writer generateWriter() throws Exception
    {
      String tmpOutName = _outputDir + File.separator + _identifier;
      if (_svnTag != null)
      {
        if (tmpOutName.indexOf(".") != -1)
        {
          tmpOutName = tmpOutName.substring(0, tmpOutName.lastIndexOf(".")) + "_" + _svnTag + tmpOutName.substring(tmpOutName.lastIndexOf("."));
        }
        else
        {
          tmpOutName = tmpOutName + "_" + _svnTag;
        }
      }
      File existFile = new File(tmpOutName);
      if (existFile.exists() && !_overRideFiles)
      {
        String dir = existFile.getParent();
        String fname = existFile.getName();
        if (fname.indexOf(".") != -1)
        {
          fname = fname.substring(0, fname.lastIndexOf(".")) + "_" + _dateString + fname.substring(fname.lastIndexOf("."));
        }
        tmpOutName = dir +  File.separator + fname;
      }
      File file = createFile(tmpOutName);
      // false truncates an existing file. With override on, the same name is reused and its old
      // content replaced.
      Writer writer = new FileWriter(file, false);
      perfLogger.info("ServerHealthMonitorThread: Output data for monitor for host: " + _hostName + ", Command: " + _monitorCmd + " :- " + file.getAbsolutePath());
      String tmpIdentifier = _identifier;
      if (tmpIdentifier.endsWith(".dat"))
      {
        tmpIdentifier = tmpIdentifier.substring(0, tmpIdentifier.length() - 4);
      }
      _propertyMap.put("com.linkedin.performance.monitorserverhealth." + tmpIdentifier, file.getAbsolutePath());
      return writer;
    }
    
    /**
     * Logs in, opens the output file, hands both to the SSH client, then only polls the stop flag
     * every 4.5 seconds before telling the client to stop. The prstat call also passes the
     * compiled filter and the "PID USERNAME" block marker. Any exception is logged, followed by an
     * attempt to log out.
     */
    @Override
    public void run()
    {
      try
      {
        _sshClient.login();
        _monWriter = generateWriter();
        _monWriter.flush();
        if (_isPrStat)
        {
          _sshClient.executeBlockingCommand(_monitorCmd, _monWriter, false, _prStatPattern, "PID USERNAME");
        }
        else
        {
          _sshClient.executeBlockingCommand(_monitorCmd, _monWriter, false);
        }
        while (!_stopMonitoring)
        {
          Thread.sleep(4500);
        }
        _sshClient.stopBlockingCommand();
      }
      catch (Exception e)
      {
        perfLogger.throwing("ServerHealthMonitorThread", "run", e);
        perfLogger.severe("Exception in running Monitor for server health of: " + _hostName + " : " + _monitorCmd);
        try
        {
          _sshClient.logout();
        }
        catch (Exception ex)
        {
          // Ignore
        }
      }
    }
  }
  
  /**
   * Runs a monitor class named in the settings by reflection while canRun is true. It calls a
   * static setLogger(Logger) if present, then a no-argument instance method once per interval, and
   * finally a static cleanup method.
   */
  private static class ServerMonitorThread extends Thread
  {
    private Object object = null;
    private Method method = null;
    
    /**
     * Starts itself on construction.
     */
    ServerMonitorThread()
    {
      start();
    }
    
    @Override
    public void run()
    {
      try
      {
        Class cl = Class.forName(serverMonimplementingClassName);
        try
        {
          // invoke with a null target requires setLogger to be static. If it is missing or fails,
          // the stack trace is printed and monitoring continues.
          Method monLogMethod = cl.getMethod("setLogger", Class.forName("java.util.logging.Logger"));
          if (monLogMethod != null)
          {
            monLogMethod.invoke(null, perfLogger);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // The monitor class needs a public no-argument constructor.
        object = cl.newInstance();
        method = cl.getMethod(serverMonitorMethodName, null);
        while (canRun())
        {
          try
          {
            method.invoke(object, null);
            // serverMonitorIntervalInSec is an int and is passed as seconds to sleepThread.
            sleepThread(serverMonitorIntervalInSec);
          }
          catch (Exception ex)
          {
            perfLogger.throwing("ServerMonitorThread", "run-invoke", ex);
          }
        }
        try
        {
          perfLogger.info("Cleaning up Monitoring resources");
          // The target is null again, so the cleanup method must be static.
          Method cleanupMethod = cl.getMethod(serverMonitorCleanupMethodName, null);
          cleanupMethod.invoke(null, null);
        }
        catch (Exception ex)
        {
          perfLogger.throwing("ServerMonitorThread", "run", ex);
        }
      }
      catch (Exception e)
      {
        perfLogger.throwing("ServerMonitorThread", "run", e);
        perfLogger.severe("Exception in ServerMonitorThread thread. Stopping the ServerMonitorThread thread");
      }
    }
  }
  
  /**
   * Stops the run after a fixed time or when a stop file appears, checking every 5 seconds. It
   * ends once stopControllerThread clears the shared flag.
   */
  private static class LoadThreadController extends Thread
  {
    private double _timeToRun = -1.0;
    private boolean _timeControlled = false;
    private long _checkDurationMillis = 5 * 1000; // Check after every 5 seconds
    private String _stopFilePath = null;
    
    /**
     * Static. The plot and summary threads keep going while this is true, even after canRun turns
     * false.
     */
    private static boolean _keepChecking = true;
    
    /**
     * A negative time selects stop-file mode, which needs a path. A time of zero or more uses the
     * clock and ignores the path.
     */
    LoadThreadController(double timeToRun, String stopFilePath) throws Exception
    {
      _timeToRun = timeToRun;
      _stopFilePath = stopFilePath;
      if (_timeToRun < 0.0)
      {
        _timeControlled = false;
        if (stopFilePath == null)
        {
          throw new Exception("Could not find stop file name");
        }
      }
      else
      {
        _timeControlled = true;
      }
      this.start();
    }
    
    @Override
    public void run()
    {
      while (_keepChecking)
      {
        if (canRun())
        {
          if (_timeControlled)
          {
            long currRunTime = getCurrentRunTimeMillis();
            // Minutes are converted to ms, so 30 minutes gives 1,800,000 ms, compared with the
            // time elapsed since class load.
            double totRunTimeInMillis = _timeToRun * 60 * 1000;
            if (currRunTime > totRunTimeInMillis)
            {
              perfLogger.info("Stopping all threads as Time to run " + _timeToRun + " minutes has passed");
              stopAllThreads();
              stopControllerThread();
              perfLogger.info("Stopped all threads as Time to run " + _timeToRun + " minutes has passed");
            }
          }
          else
          {
            // Only the existence of the file matters, not its content.
            File stopFile = new File(_stopFilePath);
            if (stopFile.exists())
            {
              perfLogger.info("Stopping all threads as file to stop " + _stopFilePath + " minutes has been found");
              stopAllThreads();
              stopControllerThread();
              perfLogger.info("Stopped all threads as file to stop " + _stopFilePath + " minutes has been found");
            }
          }
          try
          {
            Thread.sleep(_checkDurationMillis);
          }
          catch (Exception e)
          {
            perfLogger.severe("This should have never happened. Exception in Sleeping thread");
            perfLogger.throwing("LoadThreadController", "Run-Thread Sleep", e);
          }
        }
        else
        {
          // Once the run has been stopped elsewhere, this loop exits on its next pass without
          // sleeping.
          stopControllerThread();
        }
      }
    }

    private static boolean isControllerThreadRunning()
    {
      // Read by the plot and summary loops to decide whether to keep running.
      return _keepChecking;
    }

    private static void stopControllerThread()
    {
      _keepChecking = false;
    }
  }
  
    /**
     * This class represents the thread that will plot the current graphs with data gathered so far
     * This thread will run concurrently with the execution control thread
     */
  /*****************************************************************************************************************
   * Summary:
   *    This nested thread class writes the live HTML results page of the performance test.
   *****************************************************************************************************************/
  private static class PlotThread extends Thread
  {
    /**
     * Any plotcurrentdata value other than false, including a missing key, keeps this true.
     */
    private static boolean _doPlot = true; //Flag indicating if this thread has to run or not
    private static String _baseResDir = null; //The directory in which the result graphs are placed
    /**
     * Set after each pass that completes. The HTML page is written during the first pass only;
     * later passes just overwrite the images it links.
     */
    private static boolean _htmlWritten = false;
    private static String _currentHtmlFile = null;
    /**
     * Seconds between image refreshes, 120 by default. The page itself reloads every 60 seconds
     * regardless of this value.
     */
    private static long _timeBetweenRefreshInSec = -1;
    private static String _absHtmlFile = null;
    
    /**
     * Closed after the first pass writes the end tags.
     */
    private static Writer _currentResultWriter=null;
    
    /**
     * Load-profile values read in the static block only for display on the page. Each is -1 when
     * missing.
     */
    private static long startThreadNumber=-1;
    private static int threadIncrementCount=-1;
    private static long maxNumberOfThreads=-1;
    private static int timeBetweenIncrementsInSecond=-1;
    private static double runTimeInMins = -1.0;
    private static long failureTolerance=-1;
    
    private static float _imageQuality = 1.0f;
    
    /**
     * Runs when PlotThread is first used, after LoadBase's own initializer, so _propertyMap is
     * already filled.
     */
    static
    {
      try
      {
        startThreadNumber = Long.parseLong((String)_propertyMap.get("com.linkedin.performance.initialthreadcount"));
      }
      catch (Exception e)
      {
        startThreadNumber = -1;
      }
      try
      {
        threadIncrementCount = Integer.parseInt((String)_propertyMap.get("com.linkedin.performance.threadincrementcount"));
      }
      catch (Exception e)
      {
        threadIncrementCount = -1;
      }
      _propertyMap.put("com.linkedin.performance.threadincrementcount", "" + threadIncrementCount);
      
      try
      {
        // With no positive increment, the maximum equals the start count. A start count above the
        // maximum is lowered to it, and a negative increment time throws, which also sets the
        // maximum to the start count.
        if (threadIncrementCount > 0)
        {
          maxNumberOfThreads = Long.parseLong((String)_propertyMap.get("com.linkedin.performance.maxthreadcount"));
          timeBetweenIncrementsInSecond = Integer.parseInt((String)_propertyMap.get("com.linkedin.performance.threadincrementtimeinsec"));
          if (startThreadNumber > maxNumberOfThreads)
          {
            perfLogger.info("Maximum number of threads (" + maxNumberOfThreads + ") is less than the start number of threads. Setting starting number of threads to: " + maxNumberOfThreads);
            startThreadNumber = maxNumberOfThreads;
          }
          if (timeBetweenIncrementsInSecond < 0)
          {
            throw new Exception("Thread increment time can not be negative. You provided increment time as: " + timeBetweenIncrementsInSecond);
          }
        }
        else
        {
          maxNumberOfThreads = startThreadNumber;
        }
        _propertyMap.put("com.linkedin.performance.maxthreadcount", "" + maxNumberOfThreads);
        _propertyMap.put("com.linkedin.performance.threadincrementtimeinsec", "" + timeBetweenIncrementsInSecond);
      }
      catch (Exception e)
      {
        maxNumberOfThreads = startThreadNumber;
      }
      _propertyMap.put("com.linkedin.performance.initialthreadcount", "" + startThreadNumber);
      
      try
      {
        runTimeInMins = Double.parseDouble((String)_propertyMap.get("com.linkedin.performance.runtimeinminute"));
      }
      catch (Exception e)
      {
        runTimeInMins = -1.0;
      }
      _propertyMap.put("com.linkedin.performance.runtimeinminute", "" + runTimeInMins);
      try
      {
        failureTolerance = Long.parseLong((String)_propertyMap.get("com.linkedin.performance.failuresallowed"));
      }
      catch (Exception e)
      {
        failureTolerance = -1;
      }
      _propertyMap.put("com.linkedin.performance.failuresallowed", "" + failureTolerance);
      
      try
      {
        String plotGraph = (String)_propertyMap.get("com.linkedin.performance.plotcurrentdata");
        if ("true".equalsIgnoreCase(plotGraph))
        {
          _doPlot = true;
        }
        else if ("false".equalsIgnoreCase(plotGraph))
        {
          _doPlot = false;
        }
        else
        {
          _doPlot = true;
        }
      }
      catch (Exception e)
      {
        _doPlot = true;
      }
      _propertyMap.put("com.linkedin.performance.plotcurrentdata", "" + _doPlot);
      if (_doPlot)
      {
        try
        {
          _baseResDir = (String)_propertyMap.get("com.linkedin.performance.currentresultbasedir");
          // Creates only the parents of the result directory. run creates the directory itself
          // when it makes the parents of the HTML file.
          createParentDirs(_baseResDir);
        }
        catch (Exception e)
        {
          _baseResDir = "";
        }
        
        try
        {
          File pathFile = new File(_baseResDir);
          // Made absolute and given a trailing separator so image names can be appended directly.
          _baseResDir = pathFile.getAbsolutePath() + File.separator;
        }
        catch (Exception e)
        {
          if (!_baseResDir.endsWith(File.separator))
          {
            _baseResDir += File.separator;
          }
        }
        _propertyMap.put("com.linkedin.performance.currentresultbasedir", "" + _baseResDir);
        
        try
        {
          _currentHtmlFile = (String)_propertyMap.get("com.linkedin.performance.currentresultfilename");
          // Only names ending in .html or .htm are kept. Anything else, or a missing key, becomes
          // index.html.
          if (!_currentHtmlFile.endsWith(".html") && !_currentHtmlFile.endsWith(".htm"))
          {
            _currentHtmlFile = "index.html";
          }
        }
        catch (Exception e)
        {
          _currentHtmlFile = "index.html";
        }
        _absHtmlFile = _baseResDir + File.separator + _currentHtmlFile;
        _propertyMap.put("com.linkedin.performance.currentresultfilename", "" + _absHtmlFile);
      }
      
      try
      {
        _timeBetweenRefreshInSec = Long.parseLong((String)_propertyMap.get("com.linkedin.performance.refreshtimeinsec"));
      }
      catch (Exception e)
      {
        _timeBetweenRefreshInSec = 2 * 60;
      }
      _propertyMap.put("com.linkedin.performance.refreshtimeinsec", "" + _timeBetweenRefreshInSec);
    }
    
    /**
     * Starts itself on construction.
     */
    PlotThread()
    {
      this.start();
    }

    /*
     * This method writes the HTML Tags in the beginning of the result file.
     */
    private static void writeHtmlBeginTags(Writer sw) throws Exception {

      // Writes the header: inline CSS, a 60-second meta refresh, a script that fills three form
      // fields, and the title table.
      if (sw == null)
        throw new Exception("Can not write will null file writer");

      String beginHtmlTags = null;
      // Formats for the start date: one for display, one that the JavaScript Date constructor can parse.
      SimpleDateFormat dateFormat = null;
      SimpleDateFormat jsDateFormat = null;

      try {

        // The display format fills the start-time field. The long-month format is one the
        // browser's Date constructor can parse back to compute elapsed time.
        dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
        jsDateFormat = new SimpleDateFormat("MMMMM d, yyyy HH:mm:ss");
        String startTimeText = dateFormat.format(date);

        beginHtmlTags = "<html> \n <meta http-equiv=\"refresh\" content=\"60\"> \n <head> \n";
        beginHtmlTags += "<style type=\"text/css\"> \n";
        beginHtmlTags += "body {background-color:#FFFFCC;} \n";
        beginHtmlTags += "H4{ \n text-align:center; \n font-variant:small-caps; \n font-weight:bold; \n color:#000066; \n} \n";
        beginHtmlTags += "H5{ \n text-align:left; \n font-variant:small-caps; \n font-family:arial; \n font-weight:bold; \n color:#000066; \n} \n";
        beginHtmlTags += "font.time{ \n text-align:left; \n font-variant:small-caps; \n font-family:arial; \n font-weight:bold; \n ";
        beginHtmlTags += "color:#000066; \n font-size : 14px; \n} \n";
        beginHtmlTags += "TABLE{ \n background-color:#E6E6FA; \n} \n";
        beginHtmlTags += "TABLE.summary{ \n background-color:#CBCAB6; \n} \n";
        beginHtmlTags += "TABLE.title{ \n background-color:rgb(0,0,102); \n align:center; \n width:85%; \n} \n";
        beginHtmlTags += "th.title{ \n background-color:rgb(0,0,102); \n text-align:center; \n align:center; \n vertical-align:middle; \n} \n";
        beginHtmlTags += "h1 { \n padding:10px 10px 0px 10px; \n margin:0px; \n color:#996633; \n ";
        beginHtmlTags += "font-family:Verdana, Tahoma; \n font-size : 20px; \n font-weight:bold; \n text-align:center; \n ";
        beginHtmlTags += "font-style: oblique; \n } \n";
        beginHtmlTags += "h1.title { \n padding:10px 10px 0px 10px; \n margin:0px; \n color:rgb(255,255,255); \n ";
        beginHtmlTags += "font-family:Verdana, Tahoma; \n font-size : 20px; \n font-weight:bold; \n text-align:center; \n ";
        beginHtmlTags += "font-style: oblique; \n } \n";
        beginHtmlTags += "p{ \n text-align:center; \n font-style: oblique; \n font-weight:bold; \n" + "font-size : 18px; \n color:#990033; \n } \n";
        beginHtmlTags += "caption{ \n text-align:center; \n font-variant:small-caps; \n font-weight:bold; \n color:#000066; \n ";
        beginHtmlTags += "font-style:oblique; \n font-size:14px; \n} \n";

        beginHtmlTags += "</style> \n";
        beginHtmlTags += "<title> Results of performance test started at " + startTimeText + " </title>";
        beginHtmlTags += " </head> \n";

        // Write JavaScript code to have a live clock in the HTML page.
        beginHtmlTags += "<script type=\"text/javascript\">";
        beginHtmlTags += "var timer = null \n";
        beginHtmlTags += "function stop() \n { \n clearTimeout(timer) \n } \n";
        beginHtmlTags += "function start() \n { \n";
        beginHtmlTags += "var weekday=new Array(\"Sun\",\"Mon\",\"Tue\",\"Wed\",\"Thu\",\"Fri\",\"Sat\") \n";
        beginHtmlTags += "var monthname=new Array(\"Jan\",\"Feb\",\"Mar\",\"Apr\",\"May\",\"Jun\",\"Jul\",\"Aug\",\"Sep\",\"Oct\",\"Nov\",\"Dec\") \n";
        beginHtmlTags += "var time = new Date() \n";
        beginHtmlTags += "var hours = time.getHours() \n";
        beginHtmlTags += "var day = weekday[time.getDay()] \n";
        beginHtmlTags += "var date = time.getDate() \n";
        beginHtmlTags += "var month = monthname[time.getMonth()] \n";
        beginHtmlTags += "var minutes = time.getMinutes() \n";
        beginHtmlTags += "var year = time.getFullYear() \n";
        beginHtmlTags += "minutes=((minutes < 10) ? \"0\" : \"\") + minutes \n";
        beginHtmlTags += "var seconds = time.getSeconds() \n";
        beginHtmlTags += "seconds=((seconds < 10) ? \"0\" : \"\") + seconds \n";
        beginHtmlTags += "var clock = day + \", \" + date + \" \" + month + \" \" + year + \" \"+ hours + \":\" + minutes + \":\" + seconds \n";
        // forms[1] holds the current time, forms[0] the start time and forms[2] the elapsed time,
        // matching the order of the three forms in the table below.
        beginHtmlTags += "document.forms[1].display.value = clock \n";
        beginHtmlTags += "document.forms[0].display.value = \"" + startTimeText + "\"  \n";
        beginHtmlTags += "timer = setTimeout(\"start()\",1000) \n";
        beginHtmlTags += "var olddate = new Date(\"" + jsDateFormat.format(date) + "\") \n ";
        beginHtmlTags += "var t1 = olddate.getTime() \n";
        beginHtmlTags += "var t2 = time.getTime() \n";
        // Elapsed time is taken modulo one day, so after 25 h 1 min 1 s the page shows 1:01:01.
        beginHtmlTags += "var divisorhours = (t2-t1)%(1000*60*60*24); \n";
        beginHtmlTags += "var ehours = Math.floor(divisorhours / (1000 * 60 * 60)); \n";
        beginHtmlTags += "var divisorminutes = divisorhours % (1000 * 60 * 60); \n";
        beginHtmlTags += "var eminutes = Math.floor(divisorminutes / (1000 * 60)); \n";
        beginHtmlTags += "eminutes=((eminutes < 10) ? \"0\" : \"\") + eminutes \n";
        beginHtmlTags += "var divisorseconds = divisorminutes % (1000 * 60); \n";
        beginHtmlTags += "var eseconds = Math.round(divisorseconds / 1000); \n";
        beginHtmlTags += "eseconds=((eseconds < 10) ? \"0\" : \"\") + eseconds \n";
        beginHtmlTags += "document.forms[2].display.value = ehours + \":\" + eminutes + \":\" + eseconds \n } \n ";
        beginHtmlTags += "</script> \n";
        beginHtmlTags += "<body onload=\"start()\" onunload=\"stop()\"> \n";

        // This is the place where titles and some output plots on the top are put.
        beginHtmlTags += " <a name=\"top\"> <table class=\"title\" cellpadding=\"2\" cellspacing=\"2\" border=\"0\" align=\"center\"> \n <tbody> \n <tr> \n <th class=\"title\"> \n";
        beginHtmlTags += "<br> \n <h1 class=\"title\">CURRENT RESULTS OF THE PERFORMANCE TEST BEING RUN </h1> \n <br> \n";
        beginHtmlTags += "</th> \n </tbody> \n </table> </a> \n";

        // Add tables for showing the start time, current time and elapsed time.
        beginHtmlTags += "<table border=\"0\" align=\"center\" width=\"85%\"> \n ";
        beginHtmlTags += "<tr> \n <td> <center> <form> <font class=\"time\"> Start Time </font> <input name=\"display\"  size=\"21\"> </form> </center>  </td> \n ";
        beginHtmlTags += "<td> <center> <form> <font class=\"time\"> Current Time </font> <input name=\"display\"  size=\"21\"> </form> </center> </td> \n";
        beginHtmlTags += "<td> <center> <form> <font class=\"time\"> Time Elapsed </font> <input name=\"display\"  size=\"10\"> </form> </center> </td> \n ";
        beginHtmlTags += "</tr> \n </table> \n <hr> \n <br> \n";

        sw.write(beginHtmlTags);
        sw.flush();

      } catch (Exception e) {
        throw e;
      }

    }

    /*
     * Write HTML tags to the result at the end of the test.
     */
    private static void writeHtmlEndTags(Writer sw) throws Exception {

      // End tags close the body and html elements opened by writeHtmlBeginTags.
      if (sw == null)
        throw new Exception("Can not write will null file writer");

      try {

        sw.write("</body> \n </html> \n");
        sw.flush();

      } catch (Exception e) {
        throw e;
      }

    }

        /**
         * Method that will plot the current instant images and update the HTML file
         * @param dataFile Data File from which the data has to be fetched for plotting
         */
        private static void plotInstantImages(File dataFile)
        {
            // On the first call, writes the whole page around the images and closes the writer.
            // Every call regenerates the PNG files under fixed names, so the reloading page shows
            // new data.
            try
            {
                System.setProperty("java.awt.headless", "true"); //To ensure that this program runs without specifying -Djava.awt.headless=true option from command line
                perfLogger.info("UPDATING ALL THE RESULT GRAPHS");

                // The profile table lists thread counts, increments, run time and failure limit,
                // then the description and think time of each functionality, then the test class.
                if(_htmlWritten == false)
                {
                    writeHtmlBeginTags(_currentResultWriter);

                    //Write the description of load testing profile
                    _currentResultWriter.write("<H4> <a name=\"profile\"> LOAD PROFILE </a> </H4> \n");
                    _currentResultWriter.write("<table border=\"1\" width=\"85%\" align=\"center\"> \n ");
                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Starting number of threads </H5> </td> \n");
                    _currentResultWriter.write("<td width=\"40%\" > <H5> <center> "+startThreadNumber+" </center> </H5> </td> \n </tr> \n");

                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Maximum number of threads </H5> </td> \n");
                    _currentResultWriter.write("<td width=\"40%\" > <H5> <center> "+maxNumberOfThreads+" </center> </H5> </td> \n </tr> \n");

                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Increment in number of threads </H5> </td> \n");
                    _currentResultWriter.write("<td width=\"40%\" > <H5> <center> "+threadIncrementCount+" </center> </H5> </td> \n </tr> \n");

                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Time between increment in number of thread </H5> </td> \n");
                    if(timeBetweenIncrementsInSecond < 0)
                    {
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> Not required </center> </H5> </td> \n </tr> \n");    
                    }
                    else
                    {
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> "+timeBetweenIncrementsInSecond+" seconds </center> </H5> </td> \n </tr> \n");    
                    }

                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Total duration for test run </H5> </td> \n");
                    if(runTimeInMins < 0)
                    {
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> Unlimited </center> </H5> </td> \n </tr> \n");
                    }
                    else
                    {
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> "+runTimeInMins+" minutes </center> </H5> </td> \n </tr> \n");    
                    }

                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Maximum number of failures allowed </H5> </td> \n");
                    if(failureTolerance < 0)
                    {
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> Unlimited </center> </H5> </td> \n </tr> \n");
                    }
                    else
                    {
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> "+failureTolerance+" </center> </H5> </td> \n </tr> \n");
                    }

                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Summary of test </H5> </td> \n");
                    _currentResultWriter.write("<td width=\"40%\" > <H5> <center> <a href=\"#summary\">Overall summary</a> </center> </H5> </td> \n </tr> \n");


                    for(int i = 0; i < numberOfFunctionalities; i++)
                    {
                        //Write the description of each functionality
                        _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Functionality being tested </H5> </td> \n");
                        // Anchors are numbered by position i+1, and the per-functionality sections
                        // below use the same anchors.
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> <a href=\"#functionality"+(i+1)+"\">"+functionalityDescs[i]+" </a> </center> </H5> </td> \n </tr> \n");

                        //Write the think time for each functionality
                        _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Think time for functionality "+functionalityDescs[i].toLowerCase()+" </H5> </td> \n");
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> "+thinkTimesInSec[i]+" seconds </center> </H5> </td> \n </tr> \n");
                    }

                    //Write the description of the concrete class that is being load tested
                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Test class </H5> </td> \n");
                    _currentResultWriter.write("<td width=\"40%\" > <H5> <center> "+implementingClassName.toLowerCase()+" </center> </H5> </td> \n </tr> \n");

                    _currentResultWriter.write("</table> \n");

                    //Write the section to include the summary graphs
                    _currentResultWriter.write(" <hr> <br> <H4> <a name=\"summary\"> OVERALL SUMMARY </a> </H4>");
                    _currentResultWriter.write("<H5> <center> <a href=\"#top\">Back to top</a> </center> </H5>  <br> \n");
                    _currentResultWriter.write("<table border=\"1\" align=\"center\"> \n <tr> \n");
                    _currentResultWriter.flush();
                }

                //Create a Plot for the data points
                FilePlotData fp = new FilePlotData(dataFile);

                String yTitle = "Number of active threads";
                String chartTitle = yTitle + " Vs. Execution time";
                String baseFileName = "threads.jpg";
                String fileName = _baseResDir + baseFileName;
                // Uses the same column order as plotAndGetPlotHtmlTable: 2 to 6 for the overall
                // charts, then four columns per functionality.
                int cnt = 2;
                BufferedImage image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle,
                        "Execution time (Minutes)", yTitle, new String[]{yTitle});
                    
                //Serialize the image into the files
                OutputStream ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                ChartUtilities.writeBufferedImageAsPNG(ost, image);
                ost.close();

                if(_htmlWritten == false)
                {
                    _currentResultWriter.write("<td> <img src=\"" +baseFileName+"\"  width=\"450\" height=\"300\"> </td> \n");
                    _currentResultWriter.flush();
                }

                cnt++;

                yTitle = "Overall transactions per minute";
                chartTitle = yTitle + " Vs. Execution time";
                baseFileName = "transvsexec.jpg";
                fileName = _baseResDir + baseFileName;
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle,
                        "Execution time (Minutes)", yTitle, new String[]{yTitle});
                    
                //Serialize the image into the files
                ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                ChartUtilities.writeBufferedImageAsPNG(ost, image);
                ost.close();

                if(_htmlWritten == false)
                {
                    _currentResultWriter.write("<td> <img src=\""+baseFileName+"\"  width=\"450\" height=\"300\"> </td> \n");
                    _currentResultWriter.write("</tr> \n <tr> \n");
                    _currentResultWriter.flush();
                }

                cnt++;

                yTitle = "Hits/Executions Per minute";
                chartTitle = yTitle + " Vs. Execution time";
                baseFileName = "hitsvsexec.jpg";
                fileName = _baseResDir + baseFileName;
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle,
                        "Execution time (Minutes)", yTitle, new String[]{yTitle});
                    
                //Serialize the image into the files
                ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                ChartUtilities.writeBufferedImageAsPNG(ost, image);
                ost.close();
                    
                if(_htmlWritten == false)
                {
                    
                }

                cnt++;

                yTitle = "Average transaction time";
                chartTitle = yTitle + " Vs. Execution time";
                baseFileName = "transtimevsexec.jpg";
                fileName = _baseResDir + baseFileName;
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle,
                        "Execution time (Minutes)", yTitle + " (Milliseconds)", new String[]{yTitle});
                    
                //Serialize the image into the files
                ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                ChartUtilities.writeBufferedImageAsPNG(ost, image);
                ost.close();

                if(_htmlWritten == false)
                {
                    _currentResultWriter.write("<td> <img src=\""+baseFileName+"\"  width=\"450\" height=\"300\"> </td> \n");
                    _currentResultWriter.flush();
                }

                cnt++;

                yTitle = "Overall Errors per minute";
                chartTitle = yTitle + " Vs. Execution time";
                baseFileName = "errorvsexec.jpg";
                fileName = _baseResDir + baseFileName;
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle,
                        "Execution time (Minutes)", yTitle, new String[]{yTitle});
                    
                //Serialize the image into the files
                ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                ChartUtilities.writeBufferedImageAsPNG(ost, image);
                ost.close();

                if(_htmlWritten == false)
                {
                    _currentResultWriter.write("<td> <img src=\""+baseFileName+"\"  width=\"450\" height=\"300\"> </td> \n");
                    // Closes the overall table after its images, laid out two per row.
                    _currentResultWriter.write("</tr> \n </table> \n <br> <br> <hr> <br>");
                    _currentResultWriter.flush();
                }

                cnt++;

                for(int i = 0; i < numberOfFunctionalities; i++)
                {
                    //Write the html text needed for the stuff
                    if(_htmlWritten == false)
                    {
                        _currentResultWriter.write("<H4> <a name=\"functionality"+(i+1)+"\"> SUMMARY FOR FUNCTIONALITY: "+
                                "<font color=\"blue\">"+functionalityDescs[i]+"</font>"+" </a> </H4> <br> \n");
                        _currentResultWriter.write("<H5> <center> <a href=\"#top\">Back to top</a>  &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;<a href=\"#summary\">Overall summary</a> </center> </H5>");
                        _currentResultWriter.write("<table border=\"1\" align=\"center\"> \n <tr> \n");
                        _currentResultWriter.flush();
                    }

                    yTitle = "Average time for Successful executions";
                    chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                    // These names use the position i+1, not the subTransNumbers value that the
                    // other plotters use.
                    baseFileName = "succtranstime" + (i+1) + ".jpg";
                    fileName = _baseResDir + baseFileName;
                    image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle,
                            "Execution time (Minutes)", "Average Success time (ms)", new String[]{yTitle});
                    
                    //Serialize the image into the files
                    ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                    ChartUtilities.writeBufferedImageAsPNG(ost, image);
                    ost.close();

                    if(_htmlWritten == false)
                    {
                        _currentResultWriter.write("<td> <img src=\""+baseFileName+"\"  width=\"450\" height=\"300\"> </td> \n");
                        _currentResultWriter.flush();
                    }

                    cnt++;

                    yTitle = "Number of Successful executions per minute";
                    chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                    baseFileName = "succexecpermin" + (i+1) + ".jpg";
                    fileName = _baseResDir + baseFileName;
                    image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle,
                            "Execution time (Minutes)", "Successful executions per minute", new String[]{yTitle});
                    
                    //Serialize the image into the files
                    ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                    ChartUtilities.writeBufferedImageAsPNG(ost, image);
                    ost.close();

                    if(_htmlWritten == false)
                    {
                        _currentResultWriter.write("<td> <img src=\""+baseFileName+"\"  width=\"450\" height=\"300\"> </td> \n");
                        _currentResultWriter.write("</tr> \n <tr> \n");
                        _currentResultWriter.flush();
                    }

                    cnt++;

                    yTitle = "Average time for Failed executions";
                    chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                    baseFileName = "failtranstime" + (i+1) + ".jpg";
                    fileName = _baseResDir + baseFileName;
                    image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle,
                            "Execution time (Minutes)", "Average Failure time (ms)", new String[]{yTitle});
                    
                    //Serialize the image into the files
                    ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                    ChartUtilities.writeBufferedImageAsPNG(ost, image);
                    ost.close();

                    if(_htmlWritten == false)
                    {
                        _currentResultWriter.write("<td> <img src=\""+baseFileName+"\"  width=\"450\" height=\"300\"> </td> \n");
                        _currentResultWriter.flush();
                    }

                    cnt++;

                    yTitle = "Number of Failed executions per minute";
                    chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                    baseFileName = "failtransvsexec" + (i+1) + ".jpg";
                    fileName = _baseResDir + baseFileName;
                    image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle,
                            "Execution time (Minutes)", "Failed executions per minute", new String[]{yTitle});    
                    
                    //Serialize the image into the files
                    ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                    ChartUtilities.writeBufferedImageAsPNG(ost, image);
                    ost.close();

                    if(_htmlWritten == false)
                    {
                        _currentResultWriter.write("<td> <img src=\""+baseFileName+"\"  width=\"450\" height=\"300\"> </td> \n");
                        _currentResultWriter.write("</tr> \n </table> \n <br> <br> <hr> <br>");
                        _currentResultWriter.flush();
                    }

                    cnt++;  
                }

                // After the end tags the writer is closed, and _htmlWritten then prevents any
                // further writes to it.
                if(_htmlWritten == false)
                {
                    writeHtmlEndTags(_currentResultWriter);
                    _currentResultWriter.close();
                }

                // Set only at the end of a pass that did not throw.
                _htmlWritten = true;
            }
            catch(Exception e)
            {
                perfLogger.throwing("LoadSummaryThread", "plotInstantGraph", e);
                perfLogger.severe("Exception in creating a plot of the performance data captured");
            }
        }

        /**
         * Creates the HTML file, then loops while the run or the controller is alive. It plots
         * only once the summary thread has started and sleeps _timeBetweenRefreshInSec between
         * passes.
         */
        public void run()
        {
            try
            {
                perfLogger.info("Plot current data?: " + _doPlot);
                if(_doPlot)
                {
                    perfLogger.info("Result Html File: " + _absHtmlFile);
                    // createFile also creates the result directory, as the parent of this file.
                    File tmpFile = LoadBase.createFile(_absHtmlFile);
                    _currentResultWriter = new FileWriter(tmpFile);

                    //keep monitoring the status to know when the execution must terminate
                    while(true)
                    {
                        try
                        {   
                            if(canRun() || LoadThreadController.isControllerThreadRunning())
                            {
                                //No point in plotting the graphs if the summary thread has not started gathering data points
                                if(LoadSummaryThread.hasLoadSummaryThreadRun())
                                {
                                    // Reads _outputFile, the data file that the summary thread
                                    // appends to.
                                    plotInstantImages(_outputFile);
                                }

                                // The sleep happens whether or not a plot was made.
                                Thread.sleep(_timeBetweenRefreshInSec*1000);
                            }
                            else
                            {
                                break; //Exit the thread as the test terminated
                            }
                        }
                        catch(Exception e)
                        {
                            perfLogger.throwing("LoadBase", "UnExpected", e);
                        }
                    }
                }
            }
            catch(Exception e)
            {
                perfLogger.throwing("LoadBase", "UnExpected1", e);
            }
        }
  }

  /**
   * A separate thread that computes and reports different summary stats including the number
   * of successful and failure executions per functionality and their avg time
   * @see PerformanceManager
   */
    private static class LoadSummaryThread extends Thread
    {
        /**
         * Cumulative totals as of the last snapshot, indexed by functionality. They are subtracted
         * from the current totals to get per-interval figures.
         *
         * Running totals per functionality. Each array holds one slot per functionality, sized in
         * the static block below.
         */
        private static double _successHistoryTimers[] = null;
        /**
         * Success count per functionality as of the last snapshot.
         */
        private static long _successHistoryCounters[]= null;
        private static long _failureHistoryCounters[] = null;
        private static double _failureHistoryTimers[] = null;

        /**
         * Scratch copies of the live totals, taken once per snapshot so every figure in a row comes
         * from the same reading.
         *
         * Per-functionality values for the current interval, kept separate from the running totals
         * above.
         */
        private static double currSuccessTimers[] = null;
        private static double currFailureTimers[] = null;
        private static long currSuccessCounters[] = null;
        private static long currFailureCounters[] = null;
        /**
         * Execution total as of the last snapshot.
         */
        private static long _prevTotExecCount = 0;
        /**
         * Failure total as of the last snapshot.
         */
        private static long _prevTotFailCount = 0;
        /**
         * Copied from numberOfFunctionalities when this class initializes.
         */
        private static int _numFunctionalities = 0;
        /**
         * Transaction total as of the last snapshot.
         */
        private static long _prevNumberOfTransactions = 0;
        /**
         * Snapshot interval in minutes, the divisor for every per-minute figure in a full row.
         */
        private static long _avgTimeIntervalInMin = 0;
        /**
         * The same interval in ms, for example 120000 for 2 minutes.
         */
        private static long _avgTimeIntervalInMillis = 0;

        /**
         * Measures how long a snapshot takes so the following sleep can be shortened by that
         * amount.
         */
        private static PerformanceManager _summaryPerfManager = null;
        private static final long _checkIntervalMillis = 5000;
        /**
         * Minutes written in the TIME column of the current row.
         */
        private static long _currentSummaryTimeInMin = 0;

        /**
         * Transaction time sum as of the last snapshot.
         */
        private static double _transHistoryTime = 0;

        private static String _glossary = null;
        private static String _description = null;

        /**
         * Set as soon as run starts, before any snapshot is taken.
         *
         * Set once, under the lock, when the summary thread is started.
         */
        private static boolean _hasRun = false;
        /**
         * Cleared after the final summary. isSummaryThreadRunning returns it.
         */
        private static boolean _canProgKeepRunning = true;

        //Initialization of static variables
        static
        {
            // Runs on first use of LoadSummaryThread and reads numberOfFunctionalities and
            // functionalityDescs, so LoadBase's initializer must already have set them.
            _numFunctionalities = LoadBase.getNumberOfFunctionalities();
            _successHistoryTimers = new double[_numFunctionalities];
            _failureHistoryTimers = new double[_numFunctionalities];
            _failureHistoryCounters = new long[_numFunctionalities];
            _successHistoryCounters = new long[_numFunctionalities];

            currSuccessTimers = new double[_numFunctionalities];
            currFailureTimers = new double[_numFunctionalities];
            currSuccessCounters = new long[_numFunctionalities];
            currFailureCounters = new long[_numFunctionalities];

            //Initialize the arrays to zero
            for(int i = 0; i<_numFunctionalities; i++)
            {
                _successHistoryTimers[i] = 0;
                _failureHistoryTimers[i] = 0;
                _failureHistoryCounters[i] = 0;
                _successHistoryCounters[i] = 0;

                currSuccessTimers[i] = 0;
                currFailureTimers[i] = 0;
                currSuccessCounters[i] = 0;
                currFailureCounters[i] = 0;
            }

            // The interval is read as whole minutes.
            _avgTimeIntervalInMin= LoadBase.getIntervalBetweenSnapShots();
            _avgTimeIntervalInMillis = _avgTimeIntervalInMin * 60 * 1000;

            _summaryPerfManager = new PerformanceManager();

            // Lines starting with # describe the columns, and the header line then names them in
            // write order.
            _glossary = "##################GLOSSARY################## \n" +
                    "##TIME: Execution time in minute\n" +
                    "##THRD: Numbers of Running threads \n" +
                    "##TPM: Overall transactions per minute \n" +
                    "##HPM: Hits/Executions Per minute \n" +
                    "##ATT: Average transaction time \n" +
                    "##EPM: Overall Errors per minute \n";

            // For two functionalities the tab-separated header is TIME THRD TPM HPM ATT EPM SAT1
            // SPM1 FAT1 FPM1 SAT2 SPM2 FAT2 FPM2. The numbering here is by position i+1.
            _description = "#TIME\tTHRD\tTPM\tHPM\tATT\tEPM\t";
            for(int i = 0; i < _numFunctionalities; i++)
            {
                _glossary += "##SAT" + (i+1) + ": Average time for Successful executions for " + functionalityDescs[i] + " \n"
                        + "##SPM" + (i+1) + ": Number of Successful executions per minute for " + functionalityDescs[i] + " \n"
                        + "##FAT" + (i+1) + ": Average time for Failed executions for " + functionalityDescs[i] + " \n"
                        + "##FPM" + (i+1) + ": Number of Failed executions per minute for " + functionalityDescs[i] + " \n";

                _description += "SAT" + (i+1) + "\t" + "SPM" + (i+1) + "\t" + "FAT" + (i+1) + "\t" + "FPM" + (i+1) + "\t";
            }
            _glossary += "############################################ \n";
            _glossary += "############################################ \n";
            _description += "\n";

            try
            {
                // Opens the data file without append, replacing any earlier content before the
                // first row is written.
                _writer = new FileWriter(_outputFile);
                _writer.write(_glossary);
                _writer.write(_description);
                _writer.flush();
            }
            catch(Exception e)
            {
                perfLogger.throwing("NamsThreadSummaryThread", "Run-Thread Static", e);
                perfLogger.severe("Exception in adding Glossary and Description");
            }
        }

        /**
         * Start the thread and invoke the parent class constructor
         * This guarantees that only one thread of this type is running at any instance
         */
        LoadSummaryThread()
        {
            // Only the first construction starts a thread. The lock makes the check and the flag
            // update a single step.
            synchronized(_synObj17)
            {
                if(_hasRun == false)
                {
                    start();
                    _hasRun = true;
                }
            }
        }

        /**
         * This method tells if the performance summary thread has started or not. This is set as soon as a LoadSummaryThread object
         * is created. This method should be called only after a object of LoadSummary Thread is created else this wont be expected to return
         * correct value
         * @return true if the thread has started running and false otherwise
         */
        private static boolean hasLoadSummaryThreadRun()
        {
            // True from the moment the first instance is constructed.
            return _hasRun;
        }

        /**
         * This method returns a boolean suggesting if the LoadSummary Thread is allowed to run or not
         * @return a boolean suggesting if the LoadSummary Thread is allowed to run or not
         */
        private static boolean canSummaryThreadRun()
        {
            return _canProgKeepRunning;
        }

    /**
     * Ticks about every 5 seconds and writes a row every numberOfTimeBeforeSnap ticks, using
     * per-interval differences of the shared totals. When both the run and the controller have
     * stopped, it writes a partial row for any leftover ticks, waits for the worker group to
     * empty, prints and stores the final summary, plots the PDF and runs post-processing once.
     */
    public void run()
    {
      _hasRun = true;
      long timeCounter = 0;
      boolean justTookSnapShot = false;
      // A 2-minute interval is 120000 ms, which gives 24 ticks per row.
      long numberOfTimeBeforeSnap = _avgTimeIntervalInMillis / 5000;
      long snapShotCounter = 0;
	  while (true)
      {
			String results = null;
			long sleepTime = 5000; // To be calculated in the case that we have taken a snap shot
			// Tick 0 takes a snapshot at once, so the first row has TIME 0.
			if (timeCounter % numberOfTimeBeforeSnap == 0)
			{
				// Reset the counter for the new Diff
				_summaryPerfManager.resetTime();
	
		        // The live arrays are copied first so that all figures in the row come from one
		        // reading. The history arrays are replaced with these copies after the row is
		        // written.
		        System.arraycopy(LoadBase.getSuccessTimers(), 0, currSuccessTimers, 0,
		                         _numFunctionalities);
		        System.arraycopy(LoadBase.getSuccessCounters(), 0, currSuccessCounters, 0,
		                         _numFunctionalities);
		        System.arraycopy(LoadBase.getFailureTimers(), 0, currFailureTimers, 0,
		                         _numFunctionalities);
		        System.arraycopy(LoadBase.getFailureCounters(), 0, currFailureCounters, 0,
		                         _numFunctionalities);

		        long currNumOfThreads = LoadBase.getCurrentNumberOfRunningThreads();
		        long currErrorCnts = LoadBase.getFailCasesCount();
		        long currNumOfTransactions = LoadBase.getNumberOfTotalTransactions();
		        long currTotalExecs = LoadBase.getTotalExecution();
		        double currentTransTime = LoadBase.getTransactionTime();
		        // Example: the total going from 1000 to 1600 transactions over a 2-minute interval
		        // gives TPM 600 / 2 = 300, and 1,200,000 ms of added transaction time over those
		        // 600 transactions gives ATT 2000 ms.
		        double transTime = (currentTransTime - _transHistoryTime);
		        long transDifference = (currNumOfTransactions - _prevNumberOfTransactions);
		        double transPerMin = -1, avgTransTime = -1;
		        if (transDifference == 0)
		        {
		          transPerMin = 0;
		          avgTransTime = 0;
		        }
		        else
		        {
		          transPerMin = (currNumOfTransactions - _prevNumberOfTransactions) / (double)_avgTimeIntervalInMin;
	  
		          // Dont convert to minutes as this cancels out.
		          avgTransTime = transTime / transDifference;
		        }
  
		        _overallTransPerMin = transPerMin;
		        
		        // HPM counts executions and EPM counts failures, both per minute over the
		        // interval.
		        double totalExecPerMin = (currTotalExecs - _prevTotExecCount) / (double)_avgTimeIntervalInMin;
	  
		        double totalErrPerMin = (currErrorCnts - _prevTotFailCount) / (double)_avgTimeIntervalInMin;
	  
		        double[] diffSuccessTimers = diffArrays(_successHistoryTimers, currSuccessTimers);
		        double[] diffFailureTimers = diffArrays(_failureHistoryTimers, currFailureTimers);
		        long[] diffSuccessCounters = diffArrays(_successHistoryCounters, currSuccessCounters);
		        long[] diffFailureCounters = diffArrays(_failureHistoryCounters, currFailureCounters);
	  
		        // TIME is the snapshot index multiplied by the interval: 0, 2, 4 and so on for a
		        // 2-minute interval.
		        _currentSummaryTimeInMin = snapShotCounter * _avgTimeIntervalInMin;
		         results = PerformanceManager.truncateNumber(_currentSummaryTimeInMin) + "\t" // (min)
		                        + currNumOfThreads + "\t" // (number)
		                        + PerformanceManager.truncateNumber(transPerMin) + "\t" // (per min)
		                        + PerformanceManager.truncateNumber(totalExecPerMin) + "\t" // (per min)
		                        + PerformanceManager.truncateNumber(avgTransTime) + "\t" // (in ms.)
		                        + PerformanceManager.truncateNumber(totalErrPerMin) + "\t"; // (per min)
		        for (int i = 0; i < diffSuccessTimers.length; i++)
		        {
		          // A zero count or a zero time prints 0.0 instead of dividing. Example: 30000 ms
		          // over 60 successes gives SAT 500 ms, and SPM is 60 / 2 = 30 for a 2-minute
		          // interval.
		          if ((diffSuccessCounters[i] == 0) || (diffSuccessTimers[i] == 0.0))
		          {
		            results += "0.0" + "\t";
		          }
		          else
		          {
		            double avgSuccTime = diffSuccessTimers[i] / diffSuccessCounters[i]; // (in ms.)
		            results += PerformanceManager.truncateNumber(avgSuccTime) + "\t";
		          }
		          double succPerMin = diffSuccessCounters[i] / (double)_avgTimeIntervalInMin;
		          results += PerformanceManager.truncateNumber(succPerMin) + "\t";

		          if ((diffFailureCounters[i] == 0) || (diffFailureTimers[i] == 0.0))
		          {
		            results += "0.0" + "\t";
		          }
		          else
		          {
		            double avgFailTime = diffFailureTimers[i] / diffFailureCounters[i];
		            results += PerformanceManager.truncateNumber(avgFailTime) + "\t";
		          }
		          double failPerMin = diffFailureCounters[i] / (double)_avgTimeIntervalInMin;
		          results += PerformanceManager.truncateNumber(failPerMin) + "\t";
		        }
		        results += "\n";
		        try
		        {
		        	_writer.write(results);
		        	_writer.flush();
		        }
		        catch (Exception e)
		        {
		        	perfLogger.throwing("LoadSummaryThread", "Run-Thread Write", e);
		        	perfLogger.severe("Exception in writing to file");
		        }
	
		        // The history moves forward only after the row is written, so the next row
		        // measures from this snapshot.
		        _prevNumberOfTransactions = currNumOfTransactions;
		        _prevTotFailCount = currErrorCnts;
		        _prevTotExecCount = currTotalExecs;
		        _transHistoryTime = currentTransTime;
	
		        System.arraycopy(currSuccessTimers, 0, _successHistoryTimers, 0,
		                         _numFunctionalities);
		        System.arraycopy(currFailureTimers, 0, _failureHistoryTimers, 0,
		                         _numFunctionalities);
		        System.arraycopy(currSuccessCounters, 0, _successHistoryCounters, 0,
		                         _numFunctionalities);
		        System.arraycopy(currFailureCounters, 0, _failureHistoryCounters, 0,
		                         _numFunctionalities);
		        
		        snapShotCounter++;
		        
				// Subtracts the time this snapshot took from the 5-second tick. A snapshot slower
				// than 5 s gives a sleep time of zero or less, and the sleep is skipped.
				long extraTime = _summaryPerfManager.getTimeInMillis();
				sleepTime = (5000 -( extraTime));
				justTookSnapShot = true;
				// A snapshot round advances the tick count here, so the sleep branch below must
				// not count it again.
				timeCounter++;
			}
			else
			{
				justTookSnapShot = false;
			}
		      //
			// Do this only when not running anymore
			//

			if (canRun() || LoadThreadController.isControllerThreadRunning())
			{
				// We are still running so we need to take the step asleep
				try
				{
					// A non-positive sleep time, left by a slow snapshot, skips the sleep.
					if (sleepTime > 0) Thread.sleep(sleepTime);
					// A round that took a snap shot has already advanced the count
					if (!justTookSnapShot)
					{
						timeCounter++;
					}
				}
				catch (Exception e)
				{
					perfLogger.throwing("LoadSummaryThread", "Run-Thread Sleep", e);
					perfLogger.severe("This should have never happened. Exception in Sleeping thread");
					// An interrupted sleep still counts as a tick.
					timeCounter++;
				}
			}
			else
			{
				//
				// No long running so we need to check some things.
				//
				// This is to avoid missing the last snap shots (if possible)
				long numberOfRounds = timeCounter % numberOfTimeBeforeSnap;
				// Example: 6 leftover ticks make 30000 ms, or 0.5 minutes, which is the divisor
				// for the rates in this last row.
				double unreportedTimeInMin = 5000 * numberOfRounds / 60000.0;

				// With no leftover ticks, the last full row already covers everything.
				if (numberOfRounds > 0)
				{
			        System.arraycopy(LoadBase.getSuccessTimers(), 0, currSuccessTimers, 0,
			                         _numFunctionalities);
			        System.arraycopy(LoadBase.getSuccessCounters(), 0, currSuccessCounters, 0,
			                         _numFunctionalities);
			        System.arraycopy(LoadBase.getFailureTimers(), 0, currFailureTimers, 0,
			                         _numFunctionalities);
			        System.arraycopy(LoadBase.getFailureCounters(), 0, currFailureCounters, 0,
			                         _numFunctionalities);

			        long currNumOfThreads = LoadBase.getCurrentNumberOfRunningThreads();
			        long currErrorCnts = LoadBase.getFailCasesCount();
			        long currNumOfTransactions = LoadBase.getNumberOfTotalTransactions();
			        long currTotalExecs = LoadBase.getTotalExecution();
			        double currentTransTime = LoadBase.getTransactionTime();
			        double transTime = (currentTransTime - _transHistoryTime);
			        long transDifference = (currNumOfTransactions - _prevNumberOfTransactions);
			        double transPerMin = -1, avgTransTime = -1;
			        if (transDifference == 0)
			        {
			          transPerMin = 0;
			          avgTransTime = 0;
			        }
			        else
			        {
			          transPerMin = (currNumOfTransactions - _prevNumberOfTransactions) / unreportedTimeInMin;
		  
			          // Dont convert to minutes as this cancels out.
			          avgTransTime = transTime / transDifference;
			        }
	  
			        double totalExecPerMin = (currTotalExecs - _prevTotExecCount) / unreportedTimeInMin;
	  
			        double totalErrPerMin = (currErrorCnts - _prevTotFailCount) / unreportedTimeInMin;
	  
			        double[] diffSuccessTimers = diffArrays(_successHistoryTimers, currSuccessTimers);
			        double[] diffFailureTimers = diffArrays(_failureHistoryTimers, currFailureTimers);
			        long[] diffSuccessCounters = diffArrays(_successHistoryCounters, currSuccessCounters);
			        long[] diffFailureCounters = diffArrays(_failureHistoryCounters, currFailureCounters);
	  
			        // We add to the total the last report read.
			        _currentSummaryTimeInMin = (long) ((snapShotCounter - 1) * _avgTimeIntervalInMin + unreportedTimeInMin);
			        
			        // TIME here is (snapshots - 1) multiplied by the interval, plus the leftover
			        // minutes, truncated to a whole minute: 3 snapshots, a 2-minute interval and
			        // 0.5 leftover minutes give 4.5, stored as 4.
			        results = PerformanceManager.truncateNumber(_currentSummaryTimeInMin) + "\t" // (min)
			                        + currNumOfThreads + "\t" // (number)
			                        + PerformanceManager.truncateNumber(transPerMin) + "\t" // (per min)
			                        + PerformanceManager.truncateNumber(totalExecPerMin) + "\t" // (per min)
			                        + PerformanceManager.truncateNumber(avgTransTime) + "\t" // (in ms.)
			                        + PerformanceManager.truncateNumber(totalErrPerMin) + "\t"; // (per min)
			        for (int i = 0; i < diffSuccessTimers.length; i++)
			        {
			          if ((diffSuccessCounters[i] == 0) || (diffSuccessTimers[i] == 0.0))
			          {
			            results += "0.0" + "\t";
			          }
			          else
			          {
			            double avgSuccTime = diffSuccessTimers[i] / diffSuccessCounters[i]; // (in ms.)
			            results += PerformanceManager.truncateNumber(avgSuccTime) + "\t";
			          }
			          double succPerMin = diffSuccessCounters[i] / unreportedTimeInMin;
			          results += PerformanceManager.truncateNumber(succPerMin) + "\t";

			          if ((diffFailureCounters[i] == 0) || (diffFailureTimers[i] == 0.0))
			          {
			            results += "0.0" + "\t";
			          }
			          else
			          {
			            double avgFailTime = diffFailureTimers[i] / diffFailureCounters[i];
			            results += PerformanceManager.truncateNumber(avgFailTime) + "\t";
			          }
			          double failPerMin = diffFailureCounters[i] / unreportedTimeInMin;
			          results += PerformanceManager.truncateNumber(failPerMin) + "\t";
			        }
			        results += "\n";
			        try
			        {
			        	_writer.write(results);
			        	_writer.flush();
			        }
			        catch (Exception e)
			        {
			        	perfLogger.throwing("LoadSummaryThread", "Run-Thread Write", e);
			        	perfLogger.severe("Exception in writing to file");
			        }
				}

				// Wait till all threads are done before we write the summary.

				long numberOfRunningThreads = _threadGroup.activeCount();
				// Stays -1 unless force-quit was already set at this point.
				long waitTime = -1;
				// Force-quit wait in ms, so 60 seconds gives 60000.
				if (_forceQuit) waitTime = _timeToWaitInSecBeforeKill * 1000;
	            long currTime = System.currentTimeMillis();

	            // Polls the worker group once a second. activeCount is an estimate and also counts
	            // threads in subgroups.
	            while (numberOfRunningThreads > 0)
				{
					try
					{
						Thread.sleep(1000);
						
						// Under force-quit, once the wait is used up with workers still alive, the
						// summary and the plot are produced here and the JVM exits without waiting
						// further.
						if (_forceQuit && ((System.currentTimeMillis() - currTime) >= waitTime))
						{
							long finalTimeInMillis = System.currentTimeMillis();

							perfLogger.info("***********************************************************");
							perfLogger.info("SUMMARY:");
							perfLogger.info("***********************************************************");
							// _summaryInfo may still be null on this path, so it is initialized
							// before anything is appended.
							if ( _summaryInfo == null ) _summaryInfo = "";
							perfLogger.info("TOTAL TRANSACTIONS: " + getNumberOfTotalTransactions());
							_summaryInfo += "TOTAL TRANSACTIONS: " + getNumberOfTotalTransactions() + "\n";
							perfLogger.info("TOTAL EXECUTIONS: " + getTotalExecution());
							_summaryInfo += "TOTAL EXECUTIONS: " + getTotalExecution() + "\n";
							perfLogger.info("TOTAL SUCCESSFUL EXECUTIONS: " + getPassCasesCount());
							_summaryInfo += "TOTAL SUCCESSFUL EXECUTIONS: " + getPassCasesCount() + "\n";
							perfLogger.info("TOTAL FAILED EXECUTIONS: " + getFailCasesCount());
							_summaryInfo += "TOTAL FAILED EXECUTIONS: " + getFailCasesCount() + "\n";

							System.out.println("***********************************************************");
							System.out.println("SUMMARY:");
							System.out.println("***********************************************************");
							System.out.println("TOTAL TRANSACTIONS: " + getNumberOfTotalTransactions());
							System.out.println("TOTAL EXECUTIONS: " + getTotalExecution());
							System.out.println("TOTAL SUCCESSFUL EXECUTIONS: " + getPassCasesCount());
							System.out.println("TOTAL FAILED EXECUTIONS: " + getFailCasesCount());
					
							// Runtime counts from class load, so configuration time is included.
							double finalExecTime = (finalTimeInMillis - _startTime) / 60000.0;
							perfLogger.info("TOTAL RUNTIME IN MINS: " + PerformanceManager.truncateNumber(finalExecTime));
							_summaryInfo += "TOTAL RUNTIME IN MINS: " + PerformanceManager.truncateNumber(finalExecTime) + "\n";

							perfLogger.info("INTERVAL FOR AVERAGE TIME CAPTURE IN MINS: " + getIntervalBetweenSnapShots());
							perfLogger.info("***********************************************************");
							
							System.out.println("TOTAL RUNTIME IN MINS: " + PerformanceManager.truncateNumber(finalExecTime));
							System.out.println("INTERVAL FOR AVERAGE TIME CAPTURE IN MINS: " + getIntervalBetweenSnapShots());
							System.out.println("***********************************************************");

							plotData(_outputFile);
						
			    	        perfLogger.info("Checking if _postProcessedAlready 1...: " + _postProcessedAlready);
			    	        // The health monitors are stopped before the post-processor runs. The
			    	        // flag is set first, so no later block runs the post-processor again.
			    	        if ( _doPostProcessing && !_postProcessedAlready )
			    	        {
			    	        	ServerHealthMonitorThread.stopMonitors();

			    	        	perfLogger.info("Post processing 1...");

			    	        	_postProcessedAlready = true;
			    	        	
			    	        	try
			    	        	{
			    	        		// The post-processor class needs a public no-argument
			    	        		// constructor.
			    	        		Object implementingObject = postProcessorClass.newInstance();

			    	        		perfLogger.info("implementingObject: " + implementingObject);
			    	        		perfLogger.info("postProcessorMethod: " + postProcessorMethod);
			    	        		// void invoked methods return null
			    	        		postProcessorMethod.invoke(implementingObject, (Object[]) null);

			    	        		perfLogger.info("Done Post processing 1...");
			    	        		
			    	        	}
			    	        	catch (Exception ex)
			    	        	{
			    	        		ex.printStackTrace();
			    	        		perfLogger.throwing("LoadSummaryThread", "Run", ex);
			    	        	}
			    	        }
			    	        	
			    	        perfLogger.info("Exiting 1....");
			    	        
			    	        // Exits with status 0 even though workers are still alive.
			    	        System.exit(0);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						perfLogger.throwing("LoadSummaryThread", "Run-Thread Sleep", e);
						perfLogger.severe("This should have never happened. Exception in Sleeping thread");
					}

					numberOfRunningThreads = _threadGroup.activeCount();
				}

				// Reached once the worker group is empty.
				long finalTimeInMillis = System.currentTimeMillis();

				perfLogger.info("***********************************************************");
				perfLogger.info("SUMMARY:");
				perfLogger.info("***********************************************************");
				// Reset so the summary holds only this run's lines.
				_summaryInfo = "";
				perfLogger.info("TOTAL TRANSACTIONS: " + getNumberOfTotalTransactions());
				_summaryInfo += "TOTAL TRANSACTIONS: " + getNumberOfTotalTransactions() + "\n";
				perfLogger.info("TOTAL EXECUTIONS: " + getTotalExecution());
				_summaryInfo += "TOTAL EXECUTIONS: " + getTotalExecution() + "\n";
				perfLogger.info("TOTAL SUCCESSFUL EXECUTIONS: " + getPassCasesCount());
				_summaryInfo += "TOTAL SUCCESSFUL EXECUTIONS: " + getPassCasesCount() + "\n";
				perfLogger.info("TOTAL FAILED EXECUTIONS: " + getFailCasesCount());

				System.out.println("***********************************************************");
				System.out.println("SUMMARY:");
				System.out.println("***********************************************************");
				System.out.println("TOTAL TRANSACTIONS: " + getNumberOfTotalTransactions());
				System.out.println("TOTAL EXECUTIONS: " + getTotalExecution());
				System.out.println("TOTAL SUCCESSFUL EXECUTIONS: " + getPassCasesCount());
				System.out.println("TOTAL FAILED EXECUTIONS: " + getFailCasesCount());

				_summaryInfo += "TOTAL FAILED EXECUTIONS: " + getFailCasesCount() + "\n";
				
				double finalExecTime = (finalTimeInMillis - _startTime) / 60000.0;
				perfLogger.info("TOTAL RUNTIME IN MINS: " + PerformanceManager.truncateNumber(finalExecTime));
				_summaryInfo += "TOTAL RUNTIME IN MINS: " + PerformanceManager.truncateNumber(finalExecTime) + "\n";
				perfLogger.info("INTERVAL FOR AVERAGE TIME CAPTURE IN MINS: " + getIntervalBetweenSnapShots());
				perfLogger.info("***********************************************************");
				
				System.out.println("TOTAL RUNTIME IN MINS: " + PerformanceManager.truncateNumber(finalExecTime));
				System.out.println("INTERVAL FOR AVERAGE TIME CAPTURE IN MINS: " + getIntervalBetweenSnapShots());
				System.out.println("***********************************************************");

				// Writes the PDF from the complete data file to _plotFile.
				plotData(_outputFile);

				perfLogger.info("Checking if _postProcessedAlready 2...: " + _postProcessedAlready);
				// Runs the post-processor only if no earlier block has run it.
				if ( _doPostProcessing && !_postProcessedAlready )
				{
					ServerHealthMonitorThread.stopMonitors();
					
					perfLogger.info("Post Processing 2...");

					_postProcessedAlready = true;
					
					try
					{
						Object implementingObject = postProcessorClass.newInstance();
			    		// void invoked methods return null
						postProcessorMethod.invoke( implementingObject, (Object[])null);
					}
					catch (Exception ex)
					{
						perfLogger.throwing("LoadSummaryThread", "Run", ex);
					}
				}

	            // Cleared after plotting and post-processing, so isSummaryThreadRunning turns
	            // false only once both are done.
	            _canProgKeepRunning = false;
				
				perfLogger.info("Checking if _postProcessedAlready 3...: " + _postProcessedAlready);
				if ( _doPostProcessing && !_postProcessedAlready )
				{
					ServerHealthMonitorThread.stopMonitors();
					
					perfLogger.info("Post Processing 3...");

					_postProcessedAlready = true;
					
					try
					{
						Object implementingObject = postProcessorClass.newInstance();
			    		// void invoked methods return null
						postProcessorMethod.invoke( implementingObject, (Object[])null);
					}
					catch (Exception ex)
					{
						perfLogger.throwing("LoadSummaryThread", "Run", ex);
					}
				}
	        
				// Without force-quit the thread just returns, and the JVM ends when its other
				// non-daemon threads do.
				if ( _forceQuit )
				{
					perfLogger.info("Exiting 3....");
					System.exit(0);
				}

				return;
			}
        }
      }
    
    /**
     * Subtracts element by element, second minus first, sized by the first array: {10, 4} and {25,
     * 4} give {15, 0}.
     */
    private static long[] diffArrays(long[] firstArray, long[] secondArray)
    {
    	long[] result = new long[firstArray.length];
    	for (int i = 0; i < firstArray.length; i++)
    	{
    		result[i] = secondArray[i] - firstArray[i];
    	}

    	return result;
    }
    /**
     * Same subtraction for doubles. Both arrays hold one slot per functionality.
     */
    private static double[] diffArrays(double[] firstArray, double[] secondArray)
	{
		double[] result = new double[firstArray.length];
	
		for (int i = 0; i < firstArray.length; i++)
		{
			result[i] = secondArray[i] - firstArray[i];
		}
	
		return result;
	}
    
  }
}
