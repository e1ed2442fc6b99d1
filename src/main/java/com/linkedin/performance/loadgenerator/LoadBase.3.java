package com.linkedin.performance.loadgenerator;

import com.linkedin.util.FilePlotData;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Base class for load generator threads. Holds the shared counters, timers and
 * properties, and hands out the controller, monitor, summary and plot threads.
 */
public class LoadBase extends Thread
{
    private long                    _threadCount = 0;
    private PerformanceManager      _perfManager = null;    //used by overall controller.
    private PerformanceManager[]    _perfManagers = null;
    private long                    _runCount = 0;
    private static ResourceBundle   _resource;
    protected static float[]        thinkTimesInSec;
    private static long             _failCount;
    private static long             _passCount;
    private static long             _totalCount;
    private static ThreadGroup      _threadGroup;
    private static boolean          _failureControl;
    private static long             _failureTolerance;
    private static boolean          _continueRunning;
    protected static Logger         perfLogger;
    private static final long       _startTime;
    private static long             _currentTime;
    private static long             _threadNumber;
    private static String           _dateString;
    private static int              _timeIntervalBetweenSnaps;
    private static double[]         _successTimers;
    private static long[]           _failureCounters;
    private static long[]           _successCounters;
    private static double[]         _failureTimers;
    protected static int            numberOfFunctionalities;
    private static long             _transactionCounter;
    private static double           _transactionTime;
    private static long             _maximumExecutions;
    private static double           _overallTransPerMin;
    private static int              _loggerConfig;
    protected static boolean        doMonitorServer;
    protected static boolean        doMonitorServerHealth;
    private static LoadThreadController _loadThreadController;
    private static LoadSummaryThread _loadSummaryThread;
    private static LoadExecutionController _transactionThread;
    private static ServerMonitorThread _serverMonitorThread;
    private static boolean          _forceQuit;
    private static int              _timeToWaitInSecBeforeKill;
    protected static ArrayList      _runningThreads;
    protected static ArrayList      _suspendedThreads;
    private static Handler          fileHandler;
    protected static Level          loggingLevel;
    private static String           logFileConfig;
    private static String           propFileConfig;

    //this part is to synchronize members for synchronizing counts.
    private static final Object              _synObj1;
    private static final Object              _synObj2;
    private static final Object              _synObj3;

    //part for running thread arrays. need to synchronize this to.
    private static final Object              _synObj4;    //suspend
    private static final Object              _synObj5;    //running.
    private static final Object              _synObj6;    //suspend
    private static final Object              _synObj7;    //running.

    // this is to synchronize stopping all threads.
    private static final Object              _synObj8;

    //for adding to the total transaction time.
    private static final Object              _synObj9;

    //value for incrementing total counter
    private static final Object              _synObj10;

    //this is to add collect data into data arrays.
    private static final Object              _synObj11;

    //this one is to increment array values.
    private static final Object              _synObj12;

    //locks for the success/failure timers and counters.
    private static final Object              _synObj13;
    private static final Object              _synObj14;
    private static final Object              _synObj15;
    private static final Object              _synObj16;

    private static boolean          _overRideFiles;
    private static String           _svnTag;
    private static Map              _serverHealthMap;
    private static boolean          _startedHealthCheck;
    private static Map<String, String>  _propertyMap;
    private static Map<String, String>  _unprocessedPropertyMap;
    private static boolean              _exportProperties;
    private static boolean              _propertiesExported;
    private static String           _summaryInfo;
    private static boolean          _fetchLogs;

    private static class LoadExecutionController extends Thread
    {
        private static boolean  _keepCheckingTrans = true;
        private static final long       _transCheckIntervalInSec = 1;
        LoadExecutionController()
        {
            // The thread starts itself on construction. Calling start() again on it throws
            // IllegalThreadStateException.
            start();
        }

        public void run()
        {
            // The limit is polled once per second, so threads can run more executions than
            // _maximumExecutions before they see the stop. A negative maximum means no limit, and
            // the loop ends on its first pass.
            while((_keepCheckingTrans == true) && canRun())
            {
                if(_maximumExecutions >= 0)
                {
                    if(getTotalExecution() >= _maximumExecutions)
                    {
                        // The flag is cleared before stopping so the loop exits even if
                        // _continueRunning is set back to true.
                        _keepCheckingTrans = false;
                        stopAllThreads();
                    }
                    else
                    {
                        try
                        {
                            Thread.sleep(_transCheckIntervalInSec * 1000);
                        }
                        catch(Exception ee)
                        {
                            perfLogger.throwing("LoadExecutionController", "run", ee);
                        }
                    }
                }
                else
                    _keepCheckingTrans = false;
            }
        }
    }

    private static class ServerInfo
    {
        private String      _serHost = null;
        private String      _serUser = null;
        private String      _serCmd = null;
        private String      _serPasswd = null;
        private int         _serPort = -1;

        public ServerInfo(String host, String user, String passwd, String cmd, int port)
        {
            _serHost = host;
            _serUser = user;
            _serPasswd = passwd;
            _serCmd = cmd;
            _serPort = port;
            // toString masks the password, so this console line never shows it.
            System.out.println(toString());
        }

        public String getHost() { return _serHost; }
        public String getUser() { return _serUser; }
        public String getPassword() { return _serPasswd; }
        public String getCommand() { return _serCmd; }
        public int getPort() { return _serPort; }

        public String toString()
        {
            // the password is masked so it never ends up in console output or logs
            return "Host: " + _serHost + ", User: " + _serUser + ", Port: " + _serPort + ", Password: " + (_serPasswd == null ? null : "****") + ", Command: " + _serCmd;
        }
    }

    /**
     * Constructor for creating LoadBase object
     *
     */
    public LoadBase()
    {
        // _threadNumber is incremented before use, so the first thread is number 1. _threadCount
        // keeps this thread's own number, and toString and getThreadName build the name from it.
        super(_threadGroup, "Thread Number: " + (_threadNumber += 1));
        _threadCount = _threadNumber;
        _perfManager = new PerformanceManager();
        //one PerformanceManager per functionality; getPerfManager takes a 1-based index.
        _perfManagers = new PerformanceManager[numberOfFunctionalities];
        for(int n=0; n<numberOfFunctionalities; n++)
            _perfManagers[n] = new PerformanceManager();
        // Every new thread begins in the suspended list under its getThreadName() value.
        // moveFromSuspendedToRunning looks up that same name, so an override of getThreadName must
        // return the same string from the constructor onward.
        addToSuspendedThreads(getThreadName());
    }

    public static ResourceBundle get_resource()
    {
        return _resource;
    }

    public static String getSvnTag()
    {
        return _svnTag;
    }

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

    public static String substituteProperties(String str) throws Exception
    {
        if(str == null)
            return null;

        String tmpStr = str;

        // Each pass replaces the first "$...}" token and searches again from the start, so a
        // substituted value that itself holds "${...}" is expanded as well. For example,
        // "${dir}/out" with dir=/tmp gives "/tmp/out". Lookup order is system property, then the
        // property map, then the unprocessed map.
        while(tmpStr.indexOf("$") != -1)
        {
            boolean found = false;
            int beginIndex = tmpStr.indexOf("$");
            int endIndex = tmpStr.indexOf("}", beginIndex);

            String beginPart = tmpStr.substring(0, beginIndex);
            String endPart = tmpStr.substring(endIndex + 1);
            String midPart = tmpStr.substring(beginIndex, endIndex + 1);

            // The key is the text between the first "{" and the first "}" of the token, so any
            // characters between "$" and "{" are dropped along with the token.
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

            // One unresolved key aborts the whole substitution; no partly substituted string is
            // returned.
            if(!found)
                throw new Exception("Value could not be substituted for key: " + prop);
        }
        return tmpStr;
    }

    public static void exportProperties(boolean force)
    {
        try
        {
            String result = "";
            // Export runs when it is enabled or when the caller forces it. A force of false never
            // turns off an enabled export.
            boolean tryExport = _exportProperties;
            if(!tryExport && force)
                tryExport = true;

            if(tryExport)
            {
                synchronized("test")
                {
                    // Only the first successful entry writes a file. Later calls to either
                    // overload, even with a different file name, write nothing for the rest of the
                    // run.
                    if(!_propertiesExported)
                    {
                        _propertiesExported = true;
                        java.util.Iterator itr = _propertyMap.keySet().iterator();
                        while(itr.hasNext())
                        {
                            String key = (String)itr.next();
                            result += key + "=" + _propertyMap.get(key) + "\n";
                        }
                        // createFile also creates any missing parent directories of the export
                        // file.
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

    public static String getProperty(String key, boolean checkForUnprocessed)
    {
        String result = null;
        // A key that is in the map with a null value is treated the same as a missing key.
        if(_propertyMap.containsKey(key))
            result = _propertyMap.get(key);
        // The unprocessed map is consulted only when the caller asks for it and the processed map
        // gave no value.
        if(result == null && checkForUnprocessed)
            result = (String)_unprocessedPropertyMap.get(key);
        return result;
    }

    public static Map getPropertyMap()
    {
        return _propertyMap;
    }

    private static void createParentDirs(String filePath)
    {
        try
        {
            if(filePath != null)
            {
                File file = new File(filePath);
                File parFile = file.getParentFile();
                // A bare file name has no parent, so getParentFile returns null. The resulting
                // exception is caught, which leaves a name in the working directory usable.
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
        // Values of 60 or less are ignored and the previous wait time stays in effect.
        if(time > 60)
            _timeToWaitInSecBeforeKill = time;
    }

    /**
     * Adds the default log handlers to perfLogger if it has none, then applies the logging level.
     */
    public static void resetHandlers()
    {
        try
        {
            Handler[] hds = perfLogger.getHandlers();
            // Handlers are added only when the logger has none, so repeated calls do not print
            // each record twice. In that case the level is not reapplied either.
            if(hds.length == 0)
            {
                // A value of 1 logs to the file and the console, 2 logs only to the file, and any
                // other value logs only to the console.
                if((_loggerConfig == 1) || (_loggerConfig == 2))
                {
                    // A limit of 0 means no size limit, and with a count of 1 and append set to
                    // true, every run adds to the same log file.
                    fileHandler = new FileHandler(logFileConfig, 0, 1, true);
                    fileHandler.setFormatter(new SimpleFormatter());
                    perfLogger.addHandler(fileHandler);
                    if(_loggerConfig == 1)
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
    	return this.toString();
    }

    /**
     * This method is used during the creation of log files to distinguish between different runs.
     * @return
     */
    public static String getTimeStamp()
    {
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
        return _maximumExecutions;
    }

    /**
     * Call this method to get access to the PerformanceManager class.
     * @param num use the number of functionality you want to access the timers for. Make sure this is between 1 and numberOfFunctionalities.
     * @return
     */
    protected PerformanceManager getPerfManager(int num)
    {
        // Indexes are 1-based. 0 or a value above numberOfFunctionalities throws
        // ArrayIndexOutOfBoundsException.
        return _perfManagers[num-1];
    }

    private static void addToSuspendedThreads(String threadname)
    {
        synchronized(_synObj4)
        {
            _suspendedThreads.add(threadname);
        }
    }

    private static void addToRunningThreads(String threadname)
    {
        synchronized(_synObj5)
        {
            _runningThreads.add(threadname);
        }
    }

    /**
     * Throws if this thread's name is not in the running list, for example when it is called twice
     * in a row without moving the thread back.
     */
    protected void moveFromRunningToSuspended() throws Exception
    {
    	String threadname = this.getThreadName();
        synchronized(_synObj6)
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
     * Throws if this thread's name is not in the suspended list, for example when the thread is
     * already running.
     */
    protected void moveFromSuspendedToRunning() throws Exception
    {
    	String threadname = this.getThreadName();
		synchronized(_synObj7)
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
        // The increase may be negative. The array is shared, so the change applies to every load
        // thread.
        for(int i=0; i < thinkTimesInSec.length; i++)
            thinkTimesInSec[i] = thinkTimesInSec[i] + increase;
    }

    /**
     * returns PerformanceManager set at the thread level. use this if you want to use many processes within a thread.
     * @return
     */
    protected PerformanceManager getOverAllPerfManager()
    {
        return _perfManager;
    }

    protected void incrementRunCount()
    {
        _runCount++;
    }

    protected void startClock(int functionalityCounter)
    {
        getPerfManager(functionalityCounter).resetTime();
    }

    protected double handleSuccessTime(int functionalityCounter)
    {
        double result= getPerfManager(functionalityCounter).getTimeInMillis();
        addToDoubleArraySuccess(result, functionalityCounter);
        incrementArrayElementSuccess(functionalityCounter);
        return result;
    }

    protected double handleFailureTime(int functionalityCounter)
    {
        double result = getPerfManager(functionalityCounter).getTimeInMillis();
        addToDoubleArrayFailure(result, functionalityCounter);
        incrementArrayElementFailure(functionalityCounter);
        return result;
    }

    protected double handleTotalTransactionTime(double totalThinkTime)
    {
        // Think time is given in seconds and removed in milliseconds. For example, an overall time
        // of 5300 ms with 2.5 s of think time records 2800 ms.
        double result = PerformanceManager.truncateNumber(getOverAllPerfManager().getTimeInMillis() - (totalThinkTime * 1000));
        addToTransactionTime(result);
        return result;
    }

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
        // A negative value turns the check off. Otherwise checkForFailureCounts stops all threads
        // once failures exceed the tolerance. With 0 the first failure stops the run, and with 3
        // the fourth does.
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
        return _runningThreads.size();
    }

    private static long getIntervalBetweenSnapShots()
    {
        return _timeIntervalBetweenSnaps;
    }

    private static int getNumberOfFunctionalities()
    {
        return numberOfFunctionalities;
    }

    private static double[] getSuccessTimers()
    {
        return _successTimers;
    }

    private static double[] getFailureTimers()
    {
        return _failureTimers;
    }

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
     * Walks the cause chain to the end and returns the deepest cause's text. If there is no cause,
     * it returns e's own text.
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
        String result = null;
        String str = new String();
        int rand = 0;
        for(int i=0; i<length; i++)
        {
            // The loop picks a digit, an upper case letter or a lower case letter.
            // (int)(Math.random()*10) is 0..9, and %3 maps four of those values to 0 and three
            // each to 1 and 2, so a digit is chosen about 40% of the time and each letter kind
            // about 30%.
            rand = (int)(Math.random()*10)%3;
            if(rand == 0)
                str += (int)(Math.random()*10);
            else if (rand == 1)
                str += (char)(((int)(Math.random()*26)) + 65);
            else
                str += (char)(((int)(Math.random()*26)) + 97);
        }
        // Lower case letters are folded to upper case here, so the result holds only digits and
        // upper case letters.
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
        // This is created once. On later calls timeToRun and stopFilePath are ignored and the
        // existing controller is returned.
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
        if(_serverMonitorThread != null)
            return _serverMonitorThread;
        // Returns null when server monitoring is turned off.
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
        if((doMonitorServerHealth == true) && (_startedHealthCheck == false))
        {
            // The keys of _serverHealthMap are expected to be ServerInfo objects. A failure for
            // one server is logged and the loop moves on to the next one.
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
            // The flag is set even when some servers failed to start, so health checks are
            // attempted only once per run.
            _startedHealthCheck = true;
        }
    }

    /**
     * Gets the Thread used to check whether the maximum number of executions has been reached.
     * @return
     */
    public static Thread getExecutionControllerThread()
    {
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
        // Unlike the other getters, this builds a new thread on every call.
        Thread result = null;
        result = new PlotThread();
        return result;
    }

    private static long getCurrentRunTimeMillis()
    {
        long result = -1;
        _currentTime = System.currentTimeMillis();
        // Elapsed time is measured from _startTime. _currentTime is refreshed on every call.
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

    protected static void incrementTotalCounter()
    {
        synchronized(_synObj10)
        {
            _totalCount++;
        }
    }
    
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
        // Fractional seconds are truncated to whole milliseconds, so 0.25 sleeps for 250 ms. A
        // negative value makes Thread.sleep throw, which is caught and logged here.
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

    protected static void checkForFailureCounts()
    {
        if(_failureControl)
        {
            // The comparison is strictly greater, so exactly _failureTolerance failures are still
            // allowed.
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
        if(fileName == null)
            throw new Exception("Cant create file with null name");

    	createParentDirs(fileName);
        File result = new File(fileName);
        return result;
    }

    private static void incrementArrayElement(long[] arrayToBeModified, int indexPlusOne)
    {
        synchronized(_synObj12)
        {
            // indexPlusOne is 1-based, matching the functionality numbers passed to
            // getPerfManager.
            arrayToBeModified[indexPlusOne - 1] += 1;
        }
    }

    private static void incrementArrayElementSuccess(int indexPlusOne)
    {
        synchronized(_synObj15)
        {
            // indexPlusOne is 1-based, so functionality 1 updates element 0.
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
        // Stop requests can come at once from the execution controller and from threads checking
        // failure counts. The lock keeps each shutdown sequence whole.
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
        return _continueRunning;
    }

    /**
     * Used to check if the SummaryGenerating thread is executing currently.
     * @return true if it is running, false if it is not. May give wrong results if stopped and restarted very quickly.
     */
    public static boolean isSummaryThreadRunning()
    {
        return LoadSummaryThread.canSummaryThreadRun();
    }

    private static String findFullFilePath(String fileName) throws Exception
    {
        String fullFileName = null;
        try
        {
            // The classpath is tried first. getResource returns null for a missing resource, and
            // the resulting NullPointerException sends the lookup to the file system.
            fullFileName = Thread.currentThread().getContextClassLoader().getResource(fileName).getPath();
        }
        catch(Exception e)
        {
            File file = new File(fileName);
            if(!file.exists())
            {
                perfLogger.info("Could not find file or directory named \"" + fileName + "\" in the classpath");
                // If the name is found neither on the classpath nor on disk, the original
                // classpath exception is rethrown.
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
        try
        {
            // Headless mode lets the plot images be rendered on machines with no display.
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
        // Stays null when the file cannot be found, and the overload receiving it gets null.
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
        // Stays null when the file cannot be found, and the overload receiving it gets null.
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
}
