package com.linkedin.performance.loadgenerator;

import java.io.File;
import java.io.Writer;
import java.lang.reflect.Method;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class LoadBase extends Thread {

  /**
   * Watches the total execution count and stops all load threads once it reaches
   * _maximumExecutions. The stop flag is static and shared, so only one check loop is meant to
   * run.
   */
  private static class LoadExecutionController extends Thread {
    /**
     * Static, so once it is cleared, any controller created later leaves its loop at once.
     */
    private static boolean _keepCheckingTrans = true;
    private static final long _transCheckIntervalInSec = 1; // status check interval
    /**
     * Starting here means that creating the object is enough to launch the check. It begins
     * running before the constructor returns.
     */
    LoadExecutionController() {
      this.start();
    }

    public void run() {
      // The loop also ends when canRun() turns false, so an early shutdown does not leave this
      // thread polling.
      while (_keepCheckingTrans && canRun()) {
        // A negative cap means there is no execution limit. The loop then ends at once without
        // stopping anything.
        if (_maximumExecutions >= 0) {
          // With a cap of 100, threads are stopped on the first check that sees 100 or more
          // executions. This can be up to one interval late, so a few extra executions may run.
          if (getTotalExecution() >= _maximumExecutions) {
            _keepCheckingTrans = false;
            stopAllThreads();
          } else {
            try {
              // The interval in seconds times 1000 gives milliseconds, so 1 s here is 1000 ms.
              Thread.sleep(_transCheckIntervalInSec * 1000);
            } catch (Exception e) {
              // An interrupted or failed sleep is only logged. The loop keeps going and checks
              // again.
              perfLogger.throwing("LoadExecutionController", "run", e);
            }
          }
        } else {
          _keepCheckingTrans = false;
        }
      }
    }

  }
  private long _threadCount = 0;
  private PerformanceManager _perfManager = null;
  private PerformanceManager[] _perfManagers = null;
  private long _runCount = 0;

  private static String _resourceName;
  private static ResourceBundle _resource;

  protected static float commonthinkTimeInSecond;
  protected static float[] thinkTimesInSec;

  private static long _failCount;
  private static long _passCount;

  private static long _totalCount;
  private static ThreadGroup _threadGroup;
  private static boolean _failureControl;
  private static long _failureTolerance;

  private static boolean _continueRunning;
  protected  static Logger perfLogger;
  private static final long _startTime;
  private static long _currentTime;
  private static long _threadNumber;
  private static String _dateString;
  private static File _plotFile;
  private static int _timeIntervalBetweenSnaps;

  private static Writer _writer;

  private static double[] _successTimers;
  private static long[] _failureCounters;
  private static long[] _successCounters;
  private static double[] _failureTimers;

  protected static int numberOfFunctionalities;
  private static long _transactionCounter;
  private static double _transactionTime;
  private static long _maximumExecutions;
  private static double _overallTransPerMin;
  protected  static String[] functionalityDescs;

  private static int _loggerConfig;

  public static final int HANDLER_FILE_AND_CONSOLE = 1;
  public static final int HANDLER_FILE_ONLY = 2;
  public static final int HANDLER_CONSOLE_ONLY = 3;

  private static File _outputFile;
  private static Date date;
  protected static String implementingClassName;
  protected static String serverMonimplementingClassName;
  protected static String serverMonitorMethodName;
  protected static String serverMonitorCleanupMethodName;
  protected static String postProcessorClassName;
  protected static Class postProcessorClass;
  protected static Method postProcessorMethod;
  protected static String postProcessingMethodName;
  protected static int serverMonitorIntervalInSec;
  protected static boolean doMonitorServer;
  protected static boolean doMonitorServerHealth;

  private static LoadThreadController _loadThreadController;
  private static LoadSummaryThread _loadSummaryThread;
  private static LoadExecutionController _transactionThread;
  private static ServerMonitorThread _serverMonitorThread;

  private static boolean _forceQuit;
  private static int _timeToWaitInSecBeforeKill;

  protected static ArrayList _runningThreads;
  protected static ArrayList _suspendedThreads;

  private static Handler consoleHandler;
  private static Handler fileHandler;

  protected static Level loggingLevel;

  private static String logFileConfig;
  private static String propFileConfig;
  private static final Object _synObj1;
  private static final Object _synObj2;
  private static final Object _synObj3;
  private static final Object _synObj4;
  private static final Object _synObj5;
  private static final Object _synObj6;
  private static final Object _synObj7;
  private static final Object _synObj8;
  private static final Object _synObj9;
  private static final Object _synObj10;
  private static final Object _synObj11;
  private static final Object _synObj12;
  private static final Object _synObj13;
  private static final Object _synObj14;
  private static final Object _synObj15;
  private static final Object _synObj16;
  private static final Object _synObj17;
  private static boolean _overRideFiles;
  protected static boolean _fakeMethodArguments;
  private static int _fakeNumberOfMethodArguments;
  protected static Object[] _methodArgs;
  private static String _svnTag;
  private static String _branchInfo;


  private static String _subTransToBeExec;
  protected static int[] subTransNumbers;
  private static String _outputDir;
  private static Map _serverHealthMap;
  private static boolean _startedHealthCheck;

  private static Map<String, String> _propertyMap;
  private static Map<String, String> _unprocessedPropertyMap;
  private static boolean _doPostProcessing;
  private static boolean _postProcessedAlready;
  private static boolean _exportProperties;
  private static boolean _propertiesExported;

  private static String _summaryInfo;

  private static boolean _fetchLogs;
  private static final String _monitorDelimiter = "-----------------------------------------";

  private static String[] _commands; // the commands to be executed..

  private static String _prstatFilterPattern;
  private static Pattern _prStatPattern;
  private static final String _prStatBoundaryStr = "PID USERNAME";
}
