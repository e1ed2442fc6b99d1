package com.linkedin.performance.loadgenerator;

import java.io.File;
import java.io.Writer;
import java.lang.reflect.Method;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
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

/**
 * This Thread subclass holds the static configuration, counters and timers shared by all load
 * threads. All settings are resolved once, in the static initializer, when the class loads.
 */
public class LoadBase extends Thread {
    private static String _resourceName = "performance".toLowerCase();
    private static ResourceBundle _resource = null;
    /**
     * -1 means there is no common think time, and per-functionality think times are used.
     */
    protected static float commonthinkTimeInSecond = -1;
    protected static float[] thinkTimesInSec = null;
    private static long _failCount = 0;
    private static long _passCount = 0;
    private static long _totalCount = 0;
    private static ThreadGroup _threadGroup = null;
    private static boolean _failureControl = false;
    private static long _failureTolerance = -1;
    private static boolean _continueRunning = true;
    protected static Logger perfLogger = null;
    /**
     * This is captured at class load, so elapsed times count from the start of configuration.
     */
    private final static long _startTime = System.currentTimeMillis();
    private static long _currentTime = 0;
    private static long _threadNumber = 0;
    private static String _dateString = null;
    private static File _plotFile = null;
    /**
     * The interval is in minutes; it is replaced by timebetweensnapshots when that property
     * parses.
     */
    private static int _timeIntervalBetweenSnaps = 2;
    private static Writer _writer = null;
    private static double[] _successTimers = null;
    private static long[] _failureCounters = null;
    private static long[] _successCounters = null;
    private static double[] _failureTimers = null;
    protected static int numberOfFunctionalities = 0;
    private static long _transactionCounter = 0;
    private static double _transactionTime = 0;
    /**
     * -1 means no limit on total executions.
     */
    private static long _maximumExecutions = -1;
    private static double _overallTransPerMin = 0;
    protected static String[] functionalityDescs = null;
    private static int _loggerConfig = 1;
    private static File _outputFile = null;
    private static Date date = null;
    protected static String implementingClassName = null;
    protected static String serverMonimplementingClassName = null;
    protected static String serverMonitorMethodName = "monitorServer";
    protected static String serverMonitorCleanupMethodName = "cleanMonitorResources";
    protected static String postProcessorClassName = null;
    protected static Class postProcessorClass = null;
    protected static Method postProcessorMethod = null;
    /**
     * This default is kept when postprocessingmethod is absent.
     */
    protected static String postProcessingMethodName = "doPostProcessing";
    /**
     * This default is kept when servermonitorintervalinsec cannot be parsed.
     */
    protected static int serverMonitorIntervalInSec = 30;
    protected static boolean doMonitorServer = false;
    protected static boolean doMonitorServerHealth = true;
    private static LoadThreadController _loadThreadController = null;
    private static LoadSummaryThread _loadSummaryThread = null;
    private static LoadExecutionController _transactionThread = null;
    private static ServerMonitorThread _serverMonitorThread = null;
    private static boolean _forceQuit = false;
    private static int _timeToWaitInSecBeforeKill = 60 * 1;
    protected static ArrayList _runningThreads = null;
    protected static ArrayList _suspendedThreads = null;
    private static Handler consoleHandler = null;
    private static Handler fileHandler = null;
    protected static Level loggingLevel = null;
    private static String logFileConfig = null;
    private static String propFileConfig = null;
    private static final Object _synObj1 = new Object();
    private static final Object _synObj2 = new Object();
    private static final Object _synObj3 = new Object();
    private static final Object _synObj4 = new Object();
    private static final Object _synObj5 = new Object();
    private static final Object _synObj6 = new Object();
    private static final Object _synObj7 = new Object();
    private static final Object _synObj8 = new Object();
    private static final Object _synObj9 = new Object();
    private static final Object _synObj10 = new Object();
    private static final Object _synObj11 = new Object();
    private static final Object _synObj12 = new Object();
    private static final Object _synObj13 = new Object();
    private static final Object _synObj14 = new Object();
    private static final Object _synObj15 = new Object();
    private static final Object _synObj16 = new Object();
    private static final Object _synObj17 = new Object();
    private static boolean _overRideFiles = false;
    protected static boolean _fakeMethodArguments = false;
    /**
     * This stays -1 unless fake method arguments are enabled and the count parses.
     */
    private static int _fakeNumberOfMethodArguments = -1;
    protected static Object[] _methodArgs = null;
    private static String _svnTag = null;
    private static String _branchInfo = null;
    private static String _subTransToBeExec = null;
    protected static int[] subTransNumbers = null;
    private static String _outputDir = null;
    private static Map _serverHealthMap = new HashMap();
    private static boolean _startedHealthCheck = false;
    private static Map<String, String> _propertyMap = null;
    private static Map<String, String> _unprocessedPropertyMap = null;
    private static boolean _doPostProcessing = false;
    private static boolean _postProcessedAlready = false;
    private static boolean _exportProperties = false;
    private static boolean _propertiesExported = false;
    private static String _summaryInfo = null;
    private static boolean _fetchLogs = false;
    private static String[] _commands = null;
    /**
     * This default is used unless prstatfilterpattern is set. It is compiled into _prStatPattern
     * only when health monitoring is on.
     */
    private static String _prstatFilterPattern = "^(\\d+)\\s+(\\w+)\\s+(\\d+\\w)\\s+(\\d+\\w).*(\\d+:\\d{1,2}:\\d{1,2})\\s+(.*)%\\s+java/\\d+$";
    private static Pattern _prStatPattern = null;

    // Reads the performance settings and prepares logging, output and plot files,
    // server monitoring, fake method arguments and post-processing.
    static {
        // _propertyMap ends up holding the effective value of every setting after defaults and
        // overrides are applied. _unprocessedPropertyMap keeps only the raw bundle values.
        LoadBase._propertyMap = new HashMap<String, String>();
        LoadBase._unprocessedPropertyMap = new HashMap<String, String>();
        try {
            // The run timestamp is recorded as a property and appended to file names so a run does
            // not overwrite an earlier one's files.
            final String pattern = "yyyyMMdd_HHmmss";
            final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            LoadBase.date = new Date(System.currentTimeMillis());
            LoadBase._dateString = sdf.format(LoadBase.date);
            LoadBase._propertyMap.put("com.linkedin.performance.timestamp", "" + LoadBase._dateString);
            try {
                final String resName = System.getProperty("perf.env");
                if (resName != null && !"".equals(resName)) {
                    // ResourceBundle.getBundle takes a base name, so a trailing ".properties" is
                    // stripped; for example "run1.properties" becomes "run1".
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
                // When the bundle cannot be found there is no configuration, so a console-only
                // logger is built just to report the failure, and the process then exits with
                // status 0.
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
                // Bundle values seed both maps; system properties and resolved defaults later
                // overwrite entries in _propertyMap only.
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
                final Properties p = System.getProperties();
                final Set<Object> s = p.keySet();
                for (final Object o1 : s) {
                    try {
                        final String k = (String)o1;
                        // Only system properties with these prefixes are copied. They are read
                        // after the bundle, so a -D value overrides a bundle value with the same
                        // key.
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
                final String resSvnTag = System.getProperty("perf.svntag");
                // A supplied tag is recorded as a property and inserted before the last extension
                // of the log, output, plot and export file names; for example "out/run.dat" with
                // tag t1 becomes "out/run_t1.dat".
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
                // The boolean settings below all accept only "true" or "false" in any case. A
                // missing key fails on trim of null, and any other value is rejected, so both end
                // in the setting's default.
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
                // loghandlerconfig chooses the handlers: 1 is file plus console, 2 is file only, 3
                // is console only. A missing, unparsable or out-of-range value falls back to 1.
                LoadBase._loggerConfig = Integer.parseInt(LoadBase._propertyMap.get("com.linkedin.performance.loghandlerconfig"));
                if (LoadBase._loggerConfig != 1 && LoadBase._loggerConfig != 2 && LoadBase._loggerConfig != 3) {
                    throw new Exception("Invalid handler value " + LoadBase._loggerConfig + " found. Using default value 1 for both console and file handler");
                }
            }
            catch (Exception e) {
                LoadBase._loggerConfig = 1;
                // perfLogger does not exist yet at this point, so problems are gathered in
                // unreportedMsgs and written once the handlers are attached.
                if (unreportedMsgs == null) {
                    unreportedMsgs = "EXCEPTION: " + e.getMessage() + "\n USING default value 1 for both console and file handler \n";
                }
                else {
                    unreportedMsgs = unreportedMsgs + "EXCEPTION: " + e.getMessage() + "\n USING default value 1 for both console and file handler \n";
                }
            }
            LoadBase._propertyMap.put("com.linkedin.performance.loghandlerconfig", "" + LoadBase._loggerConfig);
            // Value 3 gives a console-only logger, and no log file is opened.
            if (LoadBase._loggerConfig != 1 && LoadBase._loggerConfig != 2) {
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
                    // The default log file goes in the working directory. The handler config is
                    // reset to 1, so the default file is paired with console output.
                    if (LoadBase._svnTag != null) {
                        LoadBase.logFileConfig = LoadBase._resourceName + "_" + LoadBase._svnTag + "_" + LoadBase._dateString + ".log";
                    }
                    else {
                        LoadBase.logFileConfig = LoadBase._resourceName + "_" + LoadBase._dateString + ".log";
                    }
                    unreportedMsgs = unreportedMsgs + "EXCEPTION: " + e.getMessage() + "\n  USING default logfile as " + LoadBase.logFileConfig + " in the running directory";
                    LoadBase._loggerConfig = 1;
                    LoadBase._propertyMap.put("com.linkedin.performance.loghandlerconfig", "" + LoadBase._loggerConfig);
                }
                LoadBase.perfLogger = Logger.getLogger("com.linkedin.performance.LoadBase");
                LoadBase.perfLogger.setUseParentHandlers(false);
                try {
                    final File existFile = new File(LoadBase.logFileConfig);
                    // When override is off and the log file exists, the timestamp goes before the
                    // last extension, so "run.log" becomes "run_<timestamp>.log". A name without a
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
                // Parent directories must exist before this point, because FileHandler cannot open
                // a file in a missing directory.
                createParentDirs(LoadBase.logFileConfig);
                // The size limit is 0 (unlimited), the count is 1 file, and append is true, so
                // with override on an existing log is appended to rather than truncated.
                // FileHandler also expands %-sequences such as %t, %h, %g and %u in the name.
                LoadBase.fileHandler = new FileHandler(LoadBase.logFileConfig, 0, 1, true);
                LoadBase.fileHandler.setFormatter(new SimpleFormatter());
                LoadBase.perfLogger.addHandler(LoadBase.fileHandler);
                if (LoadBase._loggerConfig == 1) {
                    final Handler consoleHandler = new ConsoleHandler();
                    LoadBase.perfLogger.addHandler(consoleHandler);
                }
                if (unreportedMsgs != null) {
                    LoadBase.perfLogger.warning(unreportedMsgs);
                }
            }
            try {
                // The level name is matched case-insensitively. A missing name falls back to ALL;
                // an unknown name also becomes ALL and logs a warning.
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
                // The level is set on the logger and on every handler attached so far. Without
                // this, a ConsoleHandler keeps its default INFO level and would hide finer
                // records.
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
            // The thread group name comes from getRandomString(10).
            LoadBase._threadGroup = new ThreadGroup(getRandomString(10));
            boolean checkNumFunc = true;
            try {
                // subtranstobeexecuted is a comma list of 1-based functionality numbers; for
                // example "2, 5" gives subTransNumbers {2, 5} and numberOfFunctionalities 2. A
                // missing or unparsable list falls back to numberoffunctionalities below.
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
            if (checkNumFunc) {
                LoadBase.perfLogger.info("Going to find value of number of functionalities using com.linkedin.performance.numberoffunctionalities");
                // numberoffunctionalities is required whenever the list above is not used. If it
                // is missing or unparsable, the exception reaches the outer catch and the process
                // exits. A value of N gives subTransNumbers {1..N}.
                LoadBase.numberOfFunctionalities = Integer.parseInt(LoadBase._propertyMap.get("com.linkedin.performance.numberoffunctionalities"));
                LoadBase._propertyMap.put("com.linkedin.performance.numberoffunctionalities", "" + LoadBase.numberOfFunctionalities);
                LoadBase.subTransNumbers = new int[LoadBase.numberOfFunctionalities];
                for (int i = 0; i < LoadBase.subTransNumbers.length; ++i) {
                    LoadBase.subTransNumbers[i] = i + 1;
                }
            }
            LoadBase.perfLogger.info("Number of functionalities found: " + LoadBase.numberOfFunctionalities);
            // This builds a readable summary such as "2, 5" that is stored as transactioninfo.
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
            // The per-functionality arrays are indexed by position. subTransNumbers[i] maps that
            // position to the functionality number used in property keys; with {2, 5}, index 1
            // reads thinktimeinsec5 and functionalitydesc5.
            LoadBase.thinkTimesInSec = new float[LoadBase.numberOfFunctionalities];
            LoadBase.functionalityDescs = new String[LoadBase.numberOfFunctionalities];
            try {
                // A common think time of 0 or more applies to every functionality. A negative or
                // missing value makes each functionality read its own thinktimeinsec<n> key, which
                // defaults to 0.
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
                    LoadBase.functionalityDescs[i] = LoadBase._propertyMap.get("com.linkedin.performance.functionalitydesc" + LoadBase.subTransNumbers[i]);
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
                // The snapshot interval is in minutes, per the warning below, and defaults to 2.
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
                // The output file follows the same scheme: tag insertion first, then a timestamp
                // suffix if the file exists and override is off. A missing property ends in the
                // default "<resource>_<timestamp>.dat" in the working directory.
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
            // The absolute path is stored. _outputDir comes from the resolved output file and is
            // the fallback directory for the exported properties file.
            LoadBase._propertyMap.put("com.linkedin.performance.outputfilepath", LoadBase._outputFile.getAbsolutePath());
            LoadBase._outputDir = LoadBase._outputFile.getParent();
            String plotFileName = null;
            try {
                // The plot file follows the same naming rules as the output file, with a ".pdf"
                // default.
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
                // A value of -1 means there is no limit on the total number of executions.
                LoadBase._maximumExecutions = Long.parseLong(LoadBase._propertyMap.get("com.linkedin.performance.maxnumexecutions"));
            }
            catch (Exception e) {
                LoadBase._maximumExecutions = -1L;
                LoadBase.perfLogger.warning("Could not find if there is any limitation on maximum number of overall transactions in the properties file. Using default value of no limitation ");
            }
            LoadBase._propertyMap.put("com.linkedin.performance.maxnumexecutions", "" + LoadBase._maximumExecutions);
            try {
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
            // The monitor class, method name and interval are read only when server monitoring is
            // on.
            if (LoadBase.doMonitorServer) {
                try {
                    LoadBase.serverMonimplementingClassName = LoadBase._propertyMap.get("com.linkedin.performance.servermonitorclassname");
                }
                catch (Exception ex) {
                    LoadBase.perfLogger.throwing("LoadBase", "Getting property value", ex);
                    LoadBase.perfLogger.warning("Failure in getting property of com.linkedin.performance.servermonitorclassname. Can not monitor servers ");
                }
                LoadBase._propertyMap.put("com.linkedin.performance.servermonitorclassname", LoadBase.serverMonimplementingClassName);
                try {
                    final String monitorMethodName = LoadBase._propertyMap.get("com.linkedin.performance.servermonitormethodname");
                    LoadBase.serverMonitorMethodName = monitorMethodName;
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
                final String serversUsed = LoadBase._propertyMap.get("com.linkedin.performance.serversused");
                LoadBase._propertyMap.put("com.linkedin.performance.serversused", serversUsed);
            }
            catch (Exception ex) {
                LoadBase._propertyMap.put("com.linkedin.performance.serversused", null);
            }
            try {
                // Unlike the other boolean settings, health monitoring defaults to true when the
                // value is missing or invalid.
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
                    // The property key is spelled "serverhealthcommnds", and property files must
                    // use the same spelling. Commands are split on commas and trimmed when each
                    // ServerInfo is built. The default is three commands.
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
                    final String pattStr = LoadBase._propertyMap.get("com.linkedin.performance.prstatfilterpattern");
                    LoadBase._prstatFilterPattern = pattStr;
                    LoadBase.perfLogger.info("Using Prstat match Pattern: " + LoadBase._prstatFilterPattern);
                }
                catch (Exception e) {
                    LoadBase.perfLogger.warning("Failure in getting property of com.linkedin.performance.prstatfilterpattern. Using default value of: " + LoadBase._prstatFilterPattern);
                }
                LoadBase._propertyMap.put("com.linkedin.performance.prstatfilterpattern", "" + LoadBase._prstatFilterPattern);
                try {
                    // If the pattern does not compile, _prStatPattern stays null.
                    LoadBase._prStatPattern = Pattern.compile(LoadBase._prstatFilterPattern);
                }
                catch (Exception e) {
                    LoadBase.perfLogger.throwing("LoadBase", "Creating prstat filter pattern", e);
                    LoadBase.perfLogger.warning("Failure in getting prstat filter patter. Not using any filter.");
                }
                String serverInfo = null;
                try {
                    // Health targets are a comma list of entries, each optionally wrapped in
                    // brackets, with colon-separated key=value fields whose keys are matched
                    // case-insensitively, for example "[host=h1:user=u:password=p:port=22],
                    // [host=h2:user=u:password=p]". Because fields are split on ':', a value
                    // cannot contain a colon. A value can contain '=', because only the first '='
                    // in a field separates key from value. If the property is missing, split
                    // throws on null and the whole health list is skipped.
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
                    // Each entry is parsed on its own, so a bad entry is logged and dropped while
                    // the others still register.
                    for (int i = 0; i < sInfos.length; ++i) {
                        try {
                            final Map infoMap = new HashMap();
                            final String[] infos = sInfos[i].split(":");
                            for (int j = 0; j < infos.length; ++j) {
                                // A field with no '=' gives indexOf of -1, so substring throws and
                                // the entry is dropped. A repeated key inside one entry also
                                // rejects that entry.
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
                            // The first entry for a host wins; later entries for the same host,
                            // compared case-insensitively, are silently ignored. host, user and
                            // password are required; port is optional and stays -1 when absent.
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
                                // One ServerInfo is registered per host and command. ServerInfo
                                // does not override equals or hashCode, so every instance is a
                                // distinct map key even when the host and command repeat. The map
                                // values are always null here.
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
                // numoffakemethodargs greater than 0 allocates an argument array of that length
                // filled with nulls. Otherwise _methodArgs stays null.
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
                // Post-processing is turned off by any failure: an unloadable class, or a method
                // that getMethod cannot find among the public methods. The final state is recorded
                // at the end of this block.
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
                        // A missing method name keeps the default stored in
                        // postProcessingMethodName.
                        if (postProcMethod != null) {
                            LoadBase.postProcessingMethodName = postProcMethod;
                        }
                    }
                    catch (Exception e) {
                        LoadBase.perfLogger.warning("Failure in getting property of com.linkedin.performance.postprocessingmethod. Using default method name: " + LoadBase.postProcessingMethodName);
                    }
                    try {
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
                // The export file gets the same tag insertion. If the property is missing, the
                // file is exportload.properties in the output directory, or in the working
                // directory when there is none.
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
                // An existing export file gets a timestamp suffix unless override is on. Names
                // without a dot are reused as is.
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
                // Class.forName loads and initializes the implementing class here, so its static
                // setup runs now. A missing or null class name is ignored.
                Class.forName(LoadBase.implementingClassName);
            }
            catch (Exception ex) {}
            LoadBase._runningThreads = new ArrayList();
            LoadBase._suspendedThreads = new ArrayList();
        }
        catch (Exception e) {
            e.printStackTrace();
            LoadBase.perfLogger.throwing("LoadBase", "Setup-Static", e);
            System.exit(0);
        }
    }

    /**
     * Holds one host and command pair for health checking; a host with several commands gets
     * several instances.
     */
    private static class ServerInfo
    {
        private String _serHost;
        private String _serUser;
        private String _serCmd;
        private String _serPasswd;
        private int _serPort;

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
            // Every instance is printed to stdout on construction.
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

        @Override
        public String toString() {
            // The password is masked, so the console line printed by the constructor shows "****"
            // instead of it.
            return "Host: " + this._serHost + ", User: " + this._serUser + ", Port: " + this._serPort + ", Password: ****" + ", Command: " + this._serCmd;
        }
    }
}
