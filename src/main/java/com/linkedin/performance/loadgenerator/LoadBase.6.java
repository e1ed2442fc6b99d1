package com.linkedin.performance.loadgenerator;

import com.linkedin.util.SSHClient;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class LoadBase extends Thread {
  /** A logger for logging test data */
  protected static Logger perfLogger;
  
  private static String _dateString;
  
  protected static String serverMonimplementingClassName;
  protected static String serverMonitorMethodName;
  protected static String serverMonitorCleanupMethodName;
  protected static int serverMonitorIntervalInSec;
  
  private static boolean _overRideFiles;
  
  private static String _svnTag;
  private static String _outputDir;
  
  private static Map<String, String> _propertyMap;
  private static Pattern _prStatPattern;
  
  private static class ServerInfo
  {
    private String _serHost = null;
    private String _serUser = null;
    private String _serCmd = null;
    private String _serPasswd = null;
    /**
     * -1 marks "no port given".
     */
    private int _serPort = -1;
    
    public ServerInfo(String host, String user, String passwd, String cmd, int port)
    {
      _serHost = host;
      _serUser = user;
      _serPasswd = passwd;
      _serCmd = cmd;
      _serPort = port;
      // Prints to stdout on every construction; toString masks the password.
      System.out.println(this.toString());
    }
    
    public String getHost()
    {
      return _serHost;
    }
    
    public String getUser()
    {
      return _serUser;
    }
    
    public String getPassword()
    {
      return _serPasswd;
    }
    
    public String getCommand()
    {
      return _serCmd;
    }
    
    public int getPort()
    {
      return _serPort;
    }
    
    @Override
    public String toString()
    {
      return ("Host: " + _serHost
             + ", User: " + _serUser
             + ", Port: " + _serPort
             + ", Password: " + "(not displayed)"
             + ", Command: " + _serCmd);
    }
  }
  
  private static class ServerHealthMonitorThread extends Thread
  {
    private SSHClient _sshClient = null;
    private String _monitorCmd = "vmstat 5";
    private Writer _monWriter = null;
    private String _identifier = null;
    private String _hostName = null;
    /**
     * Static, so stopMonitors() ends every monitor thread at once. Nothing clears it again.
     */
    private static boolean _stopMonitoring = false;
    
    private boolean _isPrStat = false;
    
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
        // Zero or negative means no port was given, and the client's default port is used.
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
      
      // cmdBegin is the text before the first space, e.g. "vmstat 5" gives "vmstat". A command
      // with no space leaves it empty, so prstat is not detected and the file becomes "host_.dat".
      if (_monitorCmd.indexOf(" ") != -1)
      {
        cmdBegin = _monitorCmd.substring(0, _monitorCmd.indexOf(" "));
      }
      if ("prstat".equals(cmdBegin.trim()))
      {
        _isPrStat = true;
        _monitorCmd = "date && /usr/ucb/ps -auxww | grep java && echo ----------------------------------------- && " + _monitorCmd;
      }
      else
      {
        _monitorCmd = "date && echo ----------------------------------------- && " + _monitorCmd;
      }
      if (port > 0)
      {
        // Examples: "db1_2222_vmstat.dat" with a port, "db1_vmstat.dat" without one. The port
        // keeps monitors on one host apart.
        _identifier = hostName + "_" + port + "_" + cmdBegin + ".dat";
      }
      else
      {
        _identifier = hostName + "_" + cmdBegin + ".dat";
      }
      // Daemon, so an unfinished monitor never keeps the JVM alive. start() comes last because
      // run() reads the fields set above.
      this.setDaemon(true);
      this.start();
    }
    
    public ServerHealthMonitorThread(ServerInfo sinfo) throws Exception
    {
      this(sinfo.getHost(), sinfo.getPort(),
           sinfo.getUser(), sinfo.getPassword(),
           sinfo.getCommand());
    }
    
    public ServerHealthMonitorThread(String hostName, 
                                     String userName, 
                                     String password, 
                                     String monitorCommand) throws Exception
    {
      this(hostName, -1, userName, password, monitorCommand);
    }
    
    private static void stopMonitors()
    {
      _stopMonitoring = true;
    }
    
    private Writer generateWriter() throws Exception
    {
      String tmpOutName = _outputDir + File.separator + _identifier;
      if (_svnTag != null)
      {
        if (tmpOutName.indexOf(".") != -1)
        {
          // The tag goes before the last dot, e.g. out/db1_vmstat.dat with tag r12 becomes
          // out/db1_vmstat_r12.dat.
          tmpOutName = tmpOutName.substring(0, tmpOutName.lastIndexOf(".")) + "_" + _svnTag + tmpOutName.substring(tmpOutName.lastIndexOf("."));
        }
        else
        {
          tmpOutName = tmpOutName + "_" + _svnTag;
        }
      }
      File existFile = new File(tmpOutName);
      // If overwriting is off, an existing file is kept and _dateString is inserted before the
      // extension instead.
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
      Writer writer = new FileWriter(file, false);
      perfLogger.info("ServerHealthMonitorThread: Output data for monitor for host: " + _hostName + ", Command: " + _monitorCmd + " :- " + file.getAbsolutePath());
      String tmpIdentifier = _identifier;
      if (tmpIdentifier.endsWith(".dat"))
      {
        // Drops ".dat" so the property key ends in e.g. "db1_vmstat".
        tmpIdentifier = tmpIdentifier.substring(0, tmpIdentifier.length() - 4);
      }
      _propertyMap.put("com.linkedin.performance.monitorserverhealth." + tmpIdentifier, file.getAbsolutePath());
      return writer;
    }
    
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
        // The remote command keeps streaming into _monWriter while this polls; a stop takes effect
        // up to 4.5 s late.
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
  
  private static class ServerMonitorThread extends Thread
  {
    private Object object = null;
    private Method method = null;
    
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
          // setLogger is optional and invoked with no instance, so it must be static. Any failure
          // is printed and monitoring goes on.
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
        // The class needs a public no-arg constructor and a public no-arg monitor method.
        object = cl.newInstance();
        method = cl.getMethod(serverMonitorMethodName, null);
        // An exception from the monitor method is logged and the loop carries on.
        while (canRun())
        {
          try
          {
            method.invoke(object, null);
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
          Method cleanupMethod = cl.getMethod(serverMonitorCleanupMethodName, null);
          // The cleanup method is invoked with no instance, so it must be static.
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
  
  private static class LoadThreadController extends Thread
  {
    private double _timeToRun = -1.0;
    private boolean _timeControlled = false;
    /**
     * Five seconds between stop checks.
     */
    private long _checkDurationMillis = 5 * 1000; // Check after every 5 seconds
    private String _stopFilePath = null;
    
    /**
     * Static and never reset, so once cleared no controller keeps checking.
     */
    private static boolean _keepChecking = true;
    
    /**
     * A negative timeToRun selects stop-file mode, which requires stopFilePath; zero or more means
     * a timed run.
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
            // Minutes to millis, e.g. 1.5 gives 90000.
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
            // Conditions are checked every 5 s, so a stop can lag by up to that much.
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
          stopControllerThread();
        }
      }
    }

    private static boolean isControllerThreadRunning()
    {
      return _keepChecking;
    }

    private static void stopControllerThread()
    {
      _keepChecking = false;
    }
  }
  
  private static class PlotThread extends Thread
  {
    private static boolean _doPlot = true;
    private static String _baseResDir = null;
    private static boolean _htmlWritten = false;
    private static String _currentHtmlFile = null;
    private static long _timeBetweenRefreshInSec = -1;
    private static String _absHtmlFile = null;
    
    private static Writer _currentResultWriter=null;
    
    private static long startThreadNumber=-1;
    private static int threadIncrementCount=-1;
    private static long maxNumberOfThreads=-1;
    private static int timeBetweenIncrementsInSecond=-1;
    private static double runTimeInMins = -1.0;
    private static long failureTolerance=-1;
    
    private static float _imageQuality = 1.0f;
    
    /**
     * Runs once, on first use of PlotThread, so _propertyMap must already be set: the puts below
     * sit outside any try and would fail on a null map. Each setting is parsed, falls back to a
     * default on any error, and is written back so later readers see the value actually used.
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
        // Only a positive increment needs maxthreadcount and threadincrementtimeinsec; the
        // starting count is clamped down to the maximum. Any parse failure or negative increment
        // time jumps to the catch, skipping the two puts below, so those keys keep their raw text.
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
          // With no ramp-up the run stays at the starting count, e.g. start 50 gives max 50.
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
        // Anything other than "false", including a missing value, turns plotting on.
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
          createParentDirs(_baseResDir);
        }
        catch (Exception e)
        {
          _baseResDir = "";
        }
        
        try
        {
          File pathFile = new File(_baseResDir);
          // An empty base dir resolves to the current working directory. The result always ends
          // with a separator.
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
          // A null name fails here and falls to the catch, so it becomes index.html like any name
          // without an .html or .htm suffix.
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
        // Default refresh is 2 minutes.
        _timeBetweenRefreshInSec = 2 * 60;
      }
      _propertyMap.put("com.linkedin.performance.refreshtimeinsec", "" + _timeBetweenRefreshInSec);
    }
    
    PlotThread()
    {
      this.start();
    }
  }
}
