/*
 * Collects system statistics from a set of hosts by running long-lived stat commands, locally,
 * through an ssh process or through an SSH client, and writes each command's output to its own
 * file. The constructor merges a resource bundle with a passed-in map, turns each host entry (from
 * properties, the command line or a manifest URL) into BlockingStatInfo records grouped by host,
 * and wraps each record in a BlockingStatThread that is not yet started. It then creates a
 * StatExecutionController thread that polls a MonitorCondition built from time and file settings.
 * The controller starts every queued thread once the condition allows, and calls stopRun when the
 * condition ends. Each output path is recorded in a shared log manifest, and the effective
 * properties are exported into the output directory. main maps command-line options onto property
 * keys, builds one monitor and waits for its controller to finish.
 */
package com.linkedin.performance.monitor;

import com.linkedin.performance.utils.GenericRuntimeCommandExecutor;
import com.linkedin.performance.utils.StagingLogManifest;
import com.linkedin.util.SSHClient;
import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * The constructor fills instance state in a fixed order. The log manifest writer, default
 * commands, timestamp, ssh key, app path and sudo flag are static, so every instance in the JVM
 * shares them.
 */
public class ServerStatsMonitor
{
  // Maps
  private Map<String, String> propertiesMap = new HashMap<String, String>();
  /**
   * Caller-supplied entries. They are copied into propertiesMap after the bundle's entries, so a
   * key defined in both places takes this map's value.
   */
  private Map<String, String> additionalPropertiesMap = new HashMap<String, String>();
  /**
   * Host entries keyed by property name. Each value is a comma-separated list of bracketed entries
   * such as [HOST=h::USER=u::CMDS=vmstat 5]. Hosts read from the manifest are added under keys
   * ending in a running counter.
   */
  private Map<String, String> hostPropertyMap = new HashMap<String, String>();
  /**
   * Stat records per resolved host name. Once a host is present, later entries that resolve to the
   * same name are skipped, so whichever entry is processed first for that host is kept.
   */
  private Map<String, List<BlockingStatInfo>> hostMap = new HashMap<String, List<BlockingStatInfo>>();
  
  // Used for setting up the properties file.
  private ResourceBundle _resource = null;
  /**
   * Bundle base name, with any .properties suffix removed, because ResourceBundle.getBundle
   * expects a base name.
   */
  private String _propertyFile = null;
  /**
   * Set only from the performance.monitor.manifesturl property. When non-null, processProperties
   * reads extra hosts from it.
   */
  private String _manifestUrl = null;
  
  // Controller that watches the monitor condition.
  private StatExecutionController execController = null;
  
  // For creating of dir names.
  private static String timeStamp = null;
  
  // Keep list of threads
  private List<BlockingStatThread> _runtimeThreads = new ArrayList<BlockingStatThread>();
  
  // Used to grab _runtimeThreads
  private static final Object _synObject = new Object();

  // Various stat methods available
  public static final int STAT_METHOD_SSH = 1;
  /**
   * processProperties picks a method for each host entry. LOCAL_RUNTIME is used when the host
   * resolves to localhost, REMOTE_RUNTIME when there is neither a password nor an ssh key, and SSH
   * otherwise.
   */
  public static final int STAT_METHOD_LOCAL_RUNTIME = 2;
  public static final int STAT_METHOD_REMOTE_RUNTIME = 3;
  
  // Can we accept more monitoring
  private boolean canRun = true;
  /**
   * Guards getAndStartExecutionController, so only one controller thread is created per instance.
   */
  private boolean hasStartedExceutionController = false;
  
  // The current monitor condition
  private MonitorCondition mCond = null;
  
  // Determine if we can start monitoring on new host threads
  private boolean _startedMonitoring = false;
  
  // Process Properties
  private boolean _processedProperty = false;
  
  // Value delimiter
  private static String _valDelimiter = "::";
  
  // Default CMD's
  private static List<String> defaultCmds = new ArrayList<String>();

  /**
   * Taken from the output of the hostname command. It is used to recognise host entries that name
   * this machine, and as the output folder name for localhost records.
   */
  private String hostName = null;
  /**
   * Stays true in the shown code, so non-SSH records get a bash -c argument array from
   * addCommandArray instead of a single command string.
   */
  private boolean addBash = true;
  
  // For Marshaling time monitor
  private static final DateFormat _dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
  
  // The Time Monitor Keys
  private static final String MONITOR_TIME_STARTTIME = "performance.monitor.condition.time.starttime";
  private static final String MONITOR_TIME_STARTDELAY = "performance.monitor.condition.time.startdelay";
  /**
   * Duration in seconds. Besides building the time monitor, it sets the iteration count that
   * reProcessCommands appends to each command.
   */
  private static final String MONITOR_TIME_DURATION = "performance.monitor.condition.time.durationinseconds";
  
  // The File Monitor  Keys
  private static final String MONITOR_FILE_STARTTIME = "performance.monitor.condition.file.starttime";
  private static final String MONITOR_FILE_STARTDELAY = "performance.monitor.condition.file.startdelay";
  private static final String MONITOR_FILE_STARTFILE = "performance.monitor.condition.file.startfile";
  /**
   * Every file monitor built in processProperties needs this stop file key. A start time, start
   * delay or start file without it creates no file monitor.
   */
  private static final String MONITOR_FILE_STOPFILE = "performance.monitor.condition.file.stopfile";
  
  // The data captured
  private static List<String> capturedData = new ArrayList<String>();
  
  // The default output directory.
  private static final String defaultOutputDir = "serverstatlogs";
  
  // To allow for log file start points to be moved around.
  private String outputDir = null;
  
  /**
   * Used as a set: the values are null and only the keys are checked. The check runs against the
   * resolved host name, after localhost mapping.
   */
  private Map<String, String> ignoreHosts = new HashMap<String, String>();
  /**
   * Holds either the ignore pattern or the include pattern. isFilter records which one, and both
   * go to StagingLogManifest.getHostNames.
   */
  private String manifestIgnorePattern = null;
  private boolean isFilter = false;
  
  /**
   * Static and created only when still null, so the first instance's output directory receives the
   * manifest of every output path in the JVM.
   */
  private static Writer _logFileInfoWriter = null;
  /**
   * Guards capturedData and the manifest writer in addCaptureInformation, which many
   * BlockingStatThread constructors call.
   */
  private static final Object _synObj = new Object();
  
  /**
   * Written into outputDir; it lists one output file path per line.
   */
  private String _logFileManifestFileName = "logs.manifest";
  /**
   * Written into outputDir at the end of processProperties, with one key=value line per property.
   */
  private String _propertyExportFileName = "serverstats_export.properties";
  
  /**
   * Serialises generateHtmlFileNames so its one-time setup runs only once, even if several
   * instances are created on different threads.
   */
  private static final Object _synObj1 = new Object();
  
  /**
   * Set by the -sshkey option in main before construction. When non-null, every remote host takes
   * the SSH method and getSSHClient passes this key.
   */
  private static String sshKey = null;
  /**
   * Root searched for *.pid files. The -apppath option rewrites it in the first default command,
   * and addCommandArray reads it when it builds prstat commands.
   */
  private static String appPath = "/export/content/glu/apps";
  
  /**
   * Prints the current date in a fixed time zone, so each output file starts with a wall-clock
   * stamp. Every default command begins with it.
   */
  private static String dateCmd = "/bin/bash -c 'TZ=PST8PDT date +\"%A, %B %e, %Y %r %Z\"'";
  
  /**
   * Builds four default commands, each prefixed with dateCmd: processor info plus pid listing, ps
   * and prstat; then iostat; then vmstat; then netstat. Each tool runs at a 5-second interval, and
   * reProcessCommands may append a count, e.g. "vmstat 5" becomes "vmstat 5 62".
   */
  static
  {
    defaultCmds.add(dateCmd + " && " + "/usr/sbin/psrinfo -pv" + " && " + "/bin/bash -c 'echo numberOfCores=$(/usr/sbin/psrinfo|grep on-line|wc -l|tr -d \" \"); for f in $(find " + appPath + " -name \"*.pid\" ) ; do echo \"${f}:$(cat $f)\" ; done' && " + "/usr/ucb/ps -auxww && prstat 5");
    defaultCmds.add(dateCmd + " && " + "iostat -x 5");
    defaultCmds.add(dateCmd + " && " + "vmstat 5");
    defaultCmds.add(dateCmd + " && " + "netstat -s -P tcp 5");
    
    // Computed once when the class loads. All output file names, and any suffix added to an
    // existing output directory, share this yyyyMMdd_HHmmss value.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
    Date d = new Date(System.currentTimeMillis());
    
    timeStamp = sdf.format(d);
  }
  
  /**
   * Constructor that takes in properties file.
   * @param propFileName
   */
  public ServerStatsMonitor(String propFileName, Map<String, String> propertiesMap)
  {
    // A null name skips the bundle entirely, so only the passed-in map supplies properties.
    _propertyFile = propFileName;
    
    if(_propertyFile != null)
    {
      if(_propertyFile.endsWith(".properties"))
      {
        // Example: "monitor.properties" becomes "monitor", which getBundle then looks up on the
        // classpath.
        _propertyFile = _propertyFile.substring(0, _propertyFile.lastIndexOf("."));
      }
      _resource = ResourceBundle.getBundle(_propertyFile);
    }
    
    // Only the reference is stored. processProperties reads it once and copies its entries into
    // propertiesMap.
    additionalPropertiesMap = propertiesMap;
    
    // The order matters. processProperties fills hostMap, outputDir and mCond; addAllMonitors
    // needs hostMap and outputDir to create threads and their files; and the controller needs
    // mCond, because it starts polling as soon as it is built.
    processProperties();
    addAllMonitors();
    getAndStartExecutionController();
    
    try
    {
      // Pauses one second before the constructor returns. An interrupt ends the pause early and is
      // ignored.
      Thread.sleep(1000);
    }
    catch(InterruptedException ie){}
  }
  
  /**
   * Appends the iteration count to every command.  Returns the commands unchanged when duration
   * is not positive, so they run until the monitor stops them.
   * @param cmds
   * @param duration
   * @return
   */
  private static List<String> reProcessCommands(List<String> cmds, int duration)
  {
    // When duration is not positive, the same list object comes back, which may be the shared
    // static defaultCmds list.
    List<String> result = cmds;
    
    // Example: a duration of 300 seconds gives 300/5+2 = 62 iterations, so "iostat -x 5" becomes
    // "iostat -x 5 62". For the first default command the count lands after its final "prstat 5".
    if(duration > 0)
    {
      result = new ArrayList<String>();
      
      for(String str: cmds)
      {
        String tmpStr = str + " " + duration;
        result.add(tmpStr);
      }
    }
    
    return result;
  }
  
  /**
   * Read only inside processProperties, which the constructor calls. When null, the static
   * _extractPattern is used.
   */
  private String extractPattern = null;
  
  /**
   * Default host-name extraction regex handed to StagingLogManifest.getHostNames. main replaces it
   * when the -ep option is given.
   */
  private static String _extractPattern = "^([^\\(]*)\\( <a";
  
  /**
   * Defines the pattern that extracts the host names from the manifest.
   * @param patt
   */
  public void setHostNameExtractPattern(String patt)
  {
    // Stores the pattern in the instance field; processProperties is the only method here that
    // reads it.
    extractPattern = patt;
  }
  
  public static String getTimeStamp()
  {
    return timeStamp;
  }
  
  /**
   * A null path is skipped. Otherwise the path is appended to capturedData and, if the manifest
   * writer exists, written and flushed at once, so the manifest stays current while threads are
   * still running. Write errors are printed, not thrown.
   */
  public static void addCaptureInformation(String filePath)
  {
    synchronized(_synObj)
    {
      if(filePath != null)
      {
        capturedData.add(filePath);
        
        if(_logFileInfoWriter != null)
        {
          try
          {
            // Write a new line
            _logFileInfoWriter.write(filePath + "\n");
            // Flush it out.
            _logFileInfoWriter.flush();
          }
          catch(IOException ie)
          {
            ie.printStackTrace();
          }
        }
      }
    }
  }
  
  /**
   * Not synchronized with addCaptureInformation. Any exception from close is swallowed.
   */
  public static void closeLogManifestWriter()
  {
    try
    {
      if(_logFileInfoWriter != null)
      {
        _logFileInfoWriter.close();
      }
    }
    catch(Exception e)
    {
      
    }
  }
  
  /**
   * This method will be called when the properties are known.  It will make sure to only set this up
   * once be first grabbing the property to see if it has been done.
   * @param propMap
   */
  private static void generateHtmlFileNames(Map<String, String> propMap, String defaultDir)
  {
    // One-time, JVM-wide setup. It sorts every key beginning with stats.prstat, stats.iostat,
    // stats.vmstat or stats.netstat into its own Properties group, then settles on a result
    // directory.
    synchronized(_synObj1)
    {
      // The flag is checked again under the lock, because processProperties tests it without
      // holding the lock.
      if(fileNamesGenerated == false)
      {
        fileNamesGenerated = true;
        prstatProperties = new Properties();
        iostatProperties = new Properties();
        vmstatProperties = new Properties();
        netstatProperties = new Properties();
        
        for(String str : propMap.keySet())
        {
          // Each key goes into at most one group, chosen by the first prefix that matches. Keys
          // matching none of the four prefixes are not kept.
          if(str.startsWith("stats.prstat"))
          {
            prstatProperties.put(str, propMap.get(str));
          }
          else if(str.startsWith("stats.iostat"))
          {
            iostatProperties.put(str, propMap.get(str));
          }
          else if(str.startsWith("stats.vmstat"))
          {
            vmstatProperties.put(str, propMap.get(str));
          }
          else if(str.startsWith("stats.netstat"))
          {
            netstatProperties.put(str, propMap.get(str));
          }
        }
        
        String oDir = null;
        // When performance.monitor.result.dir is set, that directory is created if needed and made
        // absolute. If doing so throws, the method falls back to defaultDir, and then to the
        // working directory.
        if(propMap.containsKey("performance.monitor.result.dir"))
        {
          oDir = propMap.get("performance.monitor.result.dir");
          boolean hasException = false;
          
          try
          {
            File f = new File(oDir);
            
            if(f.exists() == false)
            {
              // mkdirs returning false does not count as a failure here. Only a thrown exception
              // leads to the fallback below.
              f.mkdirs();
            }
            
            oDir = f.getAbsolutePath();
          }
          catch(Exception ie)
          {
            hasException = true;
          }
          
          if(hasException)
          {
            try
            {
              File f = new File(defaultDir);
              
              if(f.exists() ==  false)
              {
                f.mkdirs();
              }
              
              oDir = f.getAbsolutePath();
            }
            catch(Exception e2)
            {
              // An empty File resolves against the working directory, so this is the last fallback
              // when even defaultDir throws.
              oDir = new File("").getAbsolutePath();
            }
          }
        }
        else
        {
          // With no result directory property, defaultDir (the caller's outputDir) is used, with
          // the same fallback to the working directory.
          try
          {
            File f = new File(defaultDir);
            
            if(f.exists() ==  false)
            {
              f.mkdirs();
            }
            
            oDir = f.getAbsolutePath();
          }
          catch(Exception e2)
          {
            oDir = new File("").getAbsolutePath();
          }
        }
      }
    }
  }
  
  private static Properties vmstatProperties = null;
  private static Properties iostatProperties = null;
  private static Properties prstatProperties = null;
  private static Properties netstatProperties = null;
  
  /**
   * Set by processProperties when the manifest URL contains env=beta, env=alpha or env=stg.
   * addCommandArray then puts sudo before ps in commands that start with prstat.
   */
  private static boolean useSudoForPs = false;
  /**
   * Set inside generateHtmlFileNames. processProperties checks it to skip the call once it has
   * run.
   */
  private static boolean fileNamesGenerated = false;
  /**
   * Set false by the -nocsv option in main.
   */
  private static boolean exportToCsv = true;
  /**
   * Private method to process the properties.
   */
  private void processProperties()
  {
    // Don't proceed if we have already done this..
    if(_processedProperty == true) return;
    
    // Now we have done this.
    _processedProperty = true;
    
    // Grab the time to run, if available.
    try
    {
      // A performance.monitor.duration system property, in seconds, later overwrites the duration
      // key in propertiesMap. A value that does not parse resets _timeToRun to -1, so no overwrite
      // happens.
      String st = System.getProperty("performance.monitor.duration");
      
      if(st != null)
      {
        _timeToRun = Long.parseLong(st.trim());
      }
    }
    catch(Exception e)
    {
      _timeToRun = -1;
    }
    
    try
    {
      // If the command fails, hostName stays null. Host entries are then not compared with this
      // machine's name, and localhost records get a null original host.
      hostName = GenericRuntimeCommandExecutor.executeCommand("hostname").trim();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    
    // Process the local properties.
    if(_resource != null)
    {
      // Bundle entries go in first. Keys beginning with performance.monitor.host are also
      // collected as host entries; this prefix also matches the performance.monitor.hostAdd key
      // built by main.
      Enumeration<String> en = _resource.getKeys();
      
      while(en.hasMoreElements())
      {
        String key = en.nextElement();
        String value = _resource.getString(key);
        
        propertiesMap.put(key, value);
        
        if(key.startsWith("performance.monitor.host"))
        {
          hostPropertyMap.put(key, value);
        }
      }
    }
    
    if(additionalPropertiesMap != null)
    {
      for(String key : additionalPropertiesMap.keySet())
      {
        String val = additionalPropertiesMap.get(key);
        
        // Overwrites any bundle value with the same key, so the passed map, which main fills from
        // the command line, takes precedence.
        propertiesMap.put(key, val);
        
        if(key.startsWith("performance.monitor.host"))
        {
          hostPropertyMap.put(key, val);
        }
      }
    }
    
    // Adding to true Map if we found duration in the system property.
    if(_timeToRun > 0) propertiesMap.put(MONITOR_TIME_DURATION, _timeToRun + "");
    
    // Now grab the special manifest property, if any.
    if(propertiesMap.containsKey("performance.monitor.manifesturl"))
    {
      _manifestUrl = propertiesMap.get("performance.monitor.manifesturl");
    }
    
    System.out.println("_manifestUrl: " + _manifestUrl);
    
    // A blank value and a missing key both fall back to serverstatlogs, resolved against the
    // working directory.
    if(propertiesMap.containsKey("performance.monitor.outputdir"))
    {
      outputDir = propertiesMap.get("performance.monitor.outputdir");
      
      if(StringParseUtility.isEmptyOrNull(outputDir))
      {
        outputDir = new File(defaultOutputDir).getAbsolutePath();
      }
      else
      {
        outputDir = new File(outputDir).getAbsolutePath();
      }
    }
    else
    {
      outputDir = new File(defaultOutputDir).getAbsolutePath();
    }
    
    File checkFile = new File(outputDir);
    
    // An existing directory is not reused. For example, an existing /work/serverstatlogs becomes
    // /work/serverstatlogs_<timestamp>, using the yyyyMMdd_HHmmss stamp taken at class load.
    if(checkFile.exists())
    {
      outputDir = outputDir + "_" + timeStamp;
    }
    
    if(fileNamesGenerated == false)
    {
      // outputDir is passed as the fallback directory for the result-directory setup.
      generateHtmlFileNames(propertiesMap, outputDir);
    }
    
    // An ignore pattern wins. The include pattern is read only when no ignore pattern is set, and
    // then isFilter stays false, so getHostNames can tell the two apart.
    if(propertiesMap.containsKey("performance.monitor.manifest.ignorepattern"))
    {
      manifestIgnorePattern = propertiesMap.get("performance.monitor.manifest.ignorepattern");
      isFilter = true;
    }
    
    if(propertiesMap.containsKey("performance.monitor.manifest.includepattern") && isFilter == false)
    {
      manifestIgnorePattern = propertiesMap.get("performance.monitor.manifest.includepattern");
    }
    
    if(_manifestUrl != null)
    {
      // The flag is static, so it stays set for every later instance in the JVM.
      if(_manifestUrl.contains("env=beta") || _manifestUrl.contains("env=alpha") || _manifestUrl.contains("env=stg"))
      {
        useSudoForPs = true;
      }
      
      try
      {
        // Let's process the host names from the manifest if it exists.
        Map<String, String> hMap = StagingLogManifest.getHostNames(_manifestUrl, (extractPattern == null ? _extractPattern : extractPattern), manifestIgnorePattern, isFilter);
          
        if(hMap.size() > 0)
        {
          String usr = null;
          
          // Grab the user name if exists
          if(propertiesMap.containsKey("performance.monitor.manifest.accessuser"))
          {
            usr = propertiesMap.get("performance.monitor.manifest.accessuser").trim();
          }
          
          String pwd = null;
          
          // Grab the password if exists
          if(propertiesMap.containsKey("performance.monitor.manifest.accesspassword"))
          {
            pwd = propertiesMap.get("performance.monitor.manifest.accesspassword").trim();
          }
          
          String cmds = null;
          
          // Grab all the commands if exist
          if(propertiesMap.containsKey("performance.monitor.manifest.statcommands"))
          {
            cmds = propertiesMap.get("performance.monitor.manifest.statcommands").trim();
          }
          
          // Process each host name, so we can run the command individually
          int cnt = 0;
          // Each manifest host becomes an entry in the same bracket format as configured hosts.
          // Example: host app1, user u and commands "vmstat 5" give
          // "[HOST=app1::USER=u::CMDS=vmstat 5]" under key performance.monitor.host.frommanifest1.
          // The whole statcommands value becomes one CMDS value, so a comma inside it splits the
          // entry when host values are parsed below.
          for(String manHosts : hMap.keySet())
          {
            cnt++;
            // Make sure to build the entry so we can turn into command info..
            String tmp = "[" + "HOST" + "=" + manHosts.trim();
            
            if(StringParseUtility.isEmptyOrNull(usr) == false)
            {
              tmp += _valDelimiter + "USER" + "=" + usr;
            }
            
            if(StringParseUtility.isEmptyOrNull(pwd) == false)
            {
              tmp += _valDelimiter + "PASSWORD" + "=" + pwd;
            }
            
            if(StringParseUtility.isEmptyOrNull(cmds) == false)
            {
              tmp += _valDelimiter + "CMDS" + "=" + cmds;
            }
            
            tmp += "]";
            
            hostPropertyMap.put("performance.monitor.host.frommanifest" + cnt, tmp);
          }
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
    
    if(propertiesMap.containsKey("performance.monitor.ignorehosts"))
    {
      // Surrounding brackets are optional. Example: "[db1, db2]" ignores db1 and db2, matched
      // exactly against the resolved host name.
      String iHosts = propertiesMap.get("performance.monitor.ignorehosts").trim();
      
      if(iHosts.startsWith("["))
      {
        iHosts = iHosts.substring(1);
      }

      if(iHosts.endsWith("]"))
      {
        iHosts = iHosts.substring(0, iHosts.length() - 1);
      }
      
      iHosts = iHosts.trim();
      
      String[] toks = iHosts.split(",");
      
      for(String str : toks)
      {
        ignoreHosts.put(str.trim(), null);
      }
    }
    
    // This is the key to do processing..
    for(String key : hostPropertyMap.keySet())
    {
      try
      {
        // The value that contains all the different hosts in one
        String value = hostPropertyMap.get(key);
        
        // Split on the comma delimiter
        String[] vals = value.split(",");
        for(int i = 0; i < vals.length; i++)
        {
          int defaultVal = -1;
          // Grab the ith value from the comma delim
          String tmpVal = vals[i].trim();
          
          if(tmpVal.startsWith("["))
          {
            tmpVal = tmpVal.substring(1);
          }

          if(tmpVal.endsWith("]"))
          {
            tmpVal = tmpVal.substring(0, tmpVal.length() - 1);
          }
          
          tmpVal = tmpVal.trim();
          
          // Create a pair map to get the parameters for how to run the command
          Map<String, String> pairMap = new HashMap<String, String>();
          
          // A collection of all the commands to run
          List<String> cmdList = new ArrayList<String>();
          Map<String, String> tmpMap = new HashMap<String, String>();
          
          // Just an example
          // [HOST=somehost::USER=someuser::CMDS=vmstat 5]
          String[] infos = tmpVal.split(_valDelimiter);
          
          // Collect key/value pairs, and commands
          for(int j = 0; j < infos.length; j++)
          {
            // Only pieces that split into exactly two parts are kept. "CMDS=a=b" (three parts) and
            // "USER=" (one part, since split drops trailing empty strings) are both ignored.
            String[] pair = infos[j].split("=");
            
            if(pair.length == 2)
            {
              String tKey = pair[0].trim();
              String tVal = pair[1].trim();
              
              // Only add once
              if(tKey.equalsIgnoreCase("CMDS"))
              {
                if(tmpMap.containsKey(tVal.toUpperCase()) == false)
                {
                  cmdList.add(tVal);
                  tmpMap.put(tVal.toUpperCase(), null);
                }
              }
              else
              {
                pairMap.put(tKey.toUpperCase(), tVal);
              }
            }
          }
          
          // Grab values from the KEY Value pair map
          String hst = pairMap.get("HOST");
          String pwd = pairMap.get("PASSWORD");
          
          String user = null;
          
          // An entry without HOST runs locally. A host whose first dot-separated label matches
          // this machine's first label, ignoring case, is also treated as localhost. Example:
          // hostName node7.a.b and HOST=NODE7.c.d both give node7.
          if(hst == null)
          {
            hst = "localhost";
          }
          else if(hst.equalsIgnoreCase("localhost"))
          {
            hst = "localhost";
          }
          else
          {
            if(hostName != null)
            {
              // getFirstPartOfHost returns null for names without a dot and for numeric first
              // labels, so bare host names and IPv4 addresses are not matched against this
              // machine.
              String runHost = getFirstPartOfHost(hostName);
              String fromHost = getFirstPartOfHost(hst);
              
              // Could be an issue, if there is no domain name.  Think about is.
              if(runHost != null && fromHost != null)
              {
                if(runHost.equalsIgnoreCase(fromHost))
                {
                  hst = "localhost";
                }
              }
            }
          }
          
          if(hst.equals("localhost"))
          {
            defaultVal = STAT_METHOD_LOCAL_RUNTIME;
          }
          else
          {
            // The ssh key is static and set by main before construction, so with -sshkey every
            // remote host takes the SSH method even when it has no password.
            if(pwd == null && sshKey == null)
            {
              defaultVal = STAT_METHOD_REMOTE_RUNTIME;
            }
            else
            {
              defaultVal = STAT_METHOD_SSH;
            }
          }
          
          if(defaultVal < 0)
          {
            defaultVal = STAT_METHOD_REMOTE_RUNTIME;
          }
          
          // USER is ignored for local runs, and used by the SSH client and the ssh command line
          // otherwise.
          if(defaultVal != STAT_METHOD_LOCAL_RUNTIME)
          {
            user = pairMap.get("USER");
          }
          
          int numberIterations = -1;
          
          if(propertiesMap.containsKey(MONITOR_TIME_DURATION))
          {
            try
            {
              long duration = Long.parseLong(propertiesMap.get(MONITOR_TIME_DURATION).trim());
              
              // Example: 60 seconds gives 60/5+2 = 14 iterations at the 5-second interval. A
              // duration that does not parse prints a trace and keeps -1, so commands get no
              // count.
              numberIterations = (int)(duration / 5) + 2;
            }
            catch(Exception e){e.printStackTrace();}
          }
          
          // Now we have host, pwd, cmdList and so we can add to the hostMap
          if(hostMap.containsKey(hst) == false && ignoreHosts.containsKey(hst) == false)
          {
            // Create List of Blocking Stat Info
            List<BlockingStatInfo> bList = new ArrayList<BlockingStatInfo>();
            
            List<String> addedCmds = new ArrayList<String>();
            
            // If the client wants to add it's own commands.
            if(cmdList != null && cmdList.size() != 0)
            {
              cmdList = reProcessCommands(cmdList, numberIterations);
            }
            else // Otherwise add the default commands.
            {
              // Hosts that name no commands of their own get the four default commands.
              cmdList = reProcessCommands(defaultCmds, numberIterations);
            }
            
            // For each command, create a BlockingStatInfo
            for(String cms : cmdList)
            {
              // Upper-casing makes the duplicate check below ignore case, as the CMDS check above
              // does.
              String str = convertArrayToStr(new String[]{cms});
              
              // Check to see if this command already exists....
              if(addedCmds.contains(str) == false)
              {
                addedCmds.add(str);
                BlockingStatInfo bsi = new BlockingStatInfo(defaultVal);
                
                // SSH records carry one command string via addCommand; BlockingStatThread.run
                // passes that string to the SSH client.
                if(defaultVal == ServerStatsMonitor.STAT_METHOD_SSH)
                {
                  bsi.addCommand(cms);
                  bsi.setHost(hst);
                  
                  if("localhost".equalsIgnoreCase(hst))
                  {
                    bsi.setOriginalHost(hostName);
                  }
                  else
                  {
                    bsi.setOriginalHost(hst);
                  }
                  
                  bsi.setPassword(pwd);
                  bsi.setUser(user);
                }
                else
                {
                  // Host and user must be set before addCommandArray, because it reads both to
                  // build the ssh command line for REMOTE_RUNTIME.
                  bsi.setHost(hst);
                  
                  if("localhost".equalsIgnoreCase(hst))
                  {
                    bsi.setOriginalHost(hostName);
                  }
                  else
                  {
                    bsi.setOriginalHost(hst);
                  }
                  
                  
                  if(defaultVal == ServerStatsMonitor.STAT_METHOD_REMOTE_RUNTIME)
                  {
                    bsi.setUser(user);
                  }
                  
                  
                  if(addBash)
                  {
                    bsi.addCommandArray(cms);
                  }
                  else
                  {
                    bsi.addCommand(cms);
                  }
                }
  
                // getWriter reads this folder when the BlockingStatThread is constructed, so it
                // has to be set before addAllMonitors runs.
                bsi.setOutputFolder(outputDir);
                bList.add(bsi);
              }
            }
            
            hostMap.put(hst, bList);
          }
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
    
    // A MultiMonitor holds up to two conditions. For the time monitor, an absolute start time
    // takes precedence over a start delay, which takes precedence over a duration alone. Without a
    // duration no time monitor is made.
    mCond = new MultiMonitor();
    MonitorCondition timeMonitor = null;
    MonitorCondition fileMonitor = null;
    
    // If we have a Time Monitor.
    if(propertiesMap.containsKey(MONITOR_TIME_STARTTIME))
    {
      String stTime = propertiesMap.get(MONITOR_TIME_STARTTIME);
      
      if(propertiesMap.containsKey(MONITOR_TIME_DURATION))
      {
        // This parse is outside the try, so a non-numeric duration throws out of processProperties
        // and out of the constructor.
        long duration = Long.parseLong(propertiesMap.get(MONITOR_TIME_DURATION).trim());
        
        System.out.println("Creating Time Monitor for Duration: " + duration);
        
        // Time Monitor with duration
        try
        {
          // The start time must match yyyy/MM/dd HH:mm:ss. A parse failure falls back to starting
          // now with the same duration.
          Date dt = _dateFormat.parse(stTime.trim());
          
          if(dt != null)
          {
            timeMonitor = TimeMonitor.createTimeMonitor(dt, duration);
          }
          else
          {
            timeMonitor = TimeMonitor.createTimeMonitor("now", duration);
          }
        }
        catch(Exception e)
        {
          timeMonitor = TimeMonitor.createTimeMonitor("now", duration);
        }
      }
    }
    else if(propertiesMap.containsKey(MONITOR_TIME_STARTDELAY))
    {
      // Grab the Delay in Seconds
      long delay = Long.parseLong(propertiesMap.get(MONITOR_TIME_STARTDELAY).trim());
      
      if(propertiesMap.containsKey(MONITOR_TIME_DURATION))
      {
        long duration = Long.parseLong(propertiesMap.get(MONITOR_TIME_DURATION).trim());
        
        System.out.println("Creating Time Monitor for Duration: " + duration);
        
        // Time Monitor with duration
        timeMonitor = TimeMonitor.createTimeMonitor(delay, duration);
      }
    }
    else if(propertiesMap.containsKey(MONITOR_TIME_DURATION))
    {
      long duration = Long.parseLong(propertiesMap.get(MONITOR_TIME_DURATION).trim());
      
      System.out.println("Creating Time Monitor for Duration: " + duration);
      
      // Time Monitor with duration
      timeMonitor = TimeMonitor.createTimeMonitor(0, duration);
    }
    
    // If we have A File Monitor
    if(propertiesMap.containsKey(MONITOR_FILE_STARTTIME))
    {
      // File monitor precedence is start time, then start delay, then start file, then stop file
      // alone. In the first three cases a missing stop file means no file monitor.
      String stTime = propertiesMap.get(MONITOR_FILE_STARTTIME);
      
      if(propertiesMap.containsKey(MONITOR_FILE_STOPFILE))
      {
        // Grab the Stop File Pattern
        String stopFile = propertiesMap.get(MONITOR_FILE_STOPFILE).trim();
        
        System.out.println("Creating File Monitor For: " + stopFile);
        
        // File Monitor with start time
        try
        {
          Date dt = _dateFormat.parse(stTime.trim());
          
          if(dt != null)
          {
            fileMonitor = FileMonitor.createFileMonitor(dt, stopFile);
          }
          else
          {
            fileMonitor = FileMonitor.createFileMonitor(stopFile);
          }
        }
        catch(Exception e)
        {
          fileMonitor = FileMonitor.createFileMonitor(stopFile);
        }
      }
    }
    else if(propertiesMap.containsKey(MONITOR_FILE_STARTDELAY))
    {
      // Grab the Delay in Seconds
      long delay = Long.parseLong(propertiesMap.get(MONITOR_FILE_STARTDELAY).trim());
      
      if(propertiesMap.containsKey(MONITOR_FILE_STOPFILE))
      {
        // Grab the Stop File Pattern
        String stopFile = propertiesMap.get(MONITOR_FILE_STOPFILE).trim();
        
        System.out.println("Creating File Monitor For: " + stopFile);

        // File Monitor with start delay
        fileMonitor = FileMonitor.createFileMonitor(delay, stopFile);
      }
    }
    else if(propertiesMap.containsKey(MONITOR_FILE_STARTFILE))
    {
      // Grab the Start File
      String startFile = propertiesMap.get(MONITOR_FILE_STARTFILE);
      
      // We have a stop file
      if(propertiesMap.containsKey(MONITOR_FILE_STOPFILE))
      {
        // Grab the Stop File Pattern
        String stopFile = propertiesMap.get(MONITOR_FILE_STOPFILE).trim();

        System.out.println("Creating File Monitor For: " + stopFile);
        
        // File Monitor with start file
        fileMonitor = FileMonitor.createFileMonitor(startFile, stopFile);
      }
    }
    else if(propertiesMap.containsKey(MONITOR_FILE_STOPFILE))
    {
      // Grab the Stop File Pattern
      String stopFile = propertiesMap.get(MONITOR_FILE_STOPFILE).trim();
      
      System.out.println("Creating File Monitor For: " + stopFile);
      
      // File Monitor with stop file only
      fileMonitor = FileMonitor.createFileMonitor(stopFile);
    }
    
    // Either monitor, both, or neither may be added; MultiMonitor decides how they combine.
    if(timeMonitor != null)
    {
      ((MultiMonitor)mCond).addMonitorCondition(timeMonitor);
    }
    
    if(fileMonitor != null)
    {
      ((MultiMonitor)mCond).addMonitorCondition(fileMonitor);
    }  
    
    try
    {
      Map<String, String> tmpMap = new HashMap<String, String>();
      
      // Properties are written first, then host entries whose keys were not already written, such
      // as the generated frommanifest entries. tmpMap keeps each key to a single line.
      Writer _propWriter = StringParseUtility.getWriterToFile(StringParseUtility.createFile(outputDir + File.separator + _propertyExportFileName), false);
      
      for(String prop : propertiesMap.keySet())
      {
        if(tmpMap.containsKey(prop) == false)
        {
          _propWriter.write(prop + "=" + propertiesMap.get(prop) + "\n");
          _propWriter.flush();
          tmpMap.put(prop, null);
        }
      }
      
      for(String prop : hostPropertyMap.keySet())
      {
        if(tmpMap.containsKey(prop) == false)
        {
          _propWriter.write(prop + "=" + hostPropertyMap.get(prop) + "\n");
          _propWriter.flush();
          tmpMap.put(prop, null);
        }
      }
      
      _propWriter.close();
    }
    catch(Exception e){e.printStackTrace();}
    
    // Create a Writer for adding the log files locations if not already defined.
    try
    {
      // Only the first instance in the JVM creates the manifest writer, in its own output
      // directory.
      if(_logFileInfoWriter == null)
      {
        _logFileInfoWriter = StringParseUtility.getWriterToFile(StringParseUtility.createFile(outputDir + File.separator + _logFileManifestFileName), false);   
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
 
  /**
   * Creates a thread and opens an output file for every record of every host. The threads wait
   * until startMonitoring runs.
   */
  private void addAllMonitors()
  {
    // this hostMap has all the information for each host and command we need information for.
    for(String str : hostMap.keySet())
    {
      // Each List of BlockingStatInfo, will be available from the str (host in this case)
      List<BlockingStatInfo> bList = hostMap.get(str);
      
      for(BlockingStatInfo bli : bList)
      {
        // Add to monitoring
        monitor(bli);
      }
    }
  }
  
  private static String getFirstPartOfHost(String str)
  {
    if(str != null)
    {
      // No dot means there is no label to compare, so callers skip the match.
      if(str.indexOf(".") != -1)
      {
        String tmpStr = str.substring(0, str.indexOf("."));
        
        try
        {
          Integer.parseInt(tmpStr);
          
          return null;
        }
        catch(Exception e)
        {
          return tmpStr;
        }
      }
    }
    
    return null;
  }
  
  /**
   * Polls the controller once a second. The controller is created in the constructor, so this can
   * be called on any constructed instance.
   */
  public void waitForExecutionCompletion()
  {
    while(execController.hasStoppedRunning() == false)
    {
      try
      {
        Thread.sleep(1000);
      }
      catch(InterruptedException ie){}
    }
  }
  
  /**
   * Can we continue adding methods to monitor.
   * @return
   */
  public boolean canRun()
  {
    // The controller keeps polling the end condition only while this returns true.
    return canRun;
  }
  
  /**
   * Don't allow adding anymore monitor methods because all the threads need to be stopped.
   */
  public void stopRun()
  {
    // If we have already done this..
    if(canRun == false) return;
    
    // The flag is cleared before the threads are stopped, so a second call returns at once. An
    // exception from any thread ends the loop quietly.
    canRun = false;
    
    try
    {
      for(BlockingStatThread bStat : _runtimeThreads)
      {
        bStat.stopStatThread();
      }
    }
    catch(Exception e){}
  }
  
  /**
   * Get the exection controller and call start()
   */
  public void getAndStartExecutionController()
  {
    // StatExecutionController starts its own thread in its constructor, so mCond must already be
    // built when this runs.
    if(hasStartedExceutionController == false)
    {
      hasStartedExceutionController = true;
      
      // Set up the controller for the monitor.
      execController = new StatExecutionController(this, mCond);
    }
  }
  
  /**
   * Creates the thread, and with it the output file, straight away. It is started now only if
   * monitoring has begun; otherwise startMonitoring starts it later. Sharing _synObject with
   * startMonitoring means each thread is started exactly once.
   */
  public void monitor(BlockingStatInfo bsi)
  {
    synchronized(_synObject)
    {
      try
      {
        // First create the BlockingStatThread
        BlockingStatThread bst = new BlockingStatThread(bsi);
        
        if(bst != null)
        {
          // Check to see if we have started monitoring
          if(_startedMonitoring) bst.start();
          
          // Add to _runtimeThreads.
          _runtimeThreads.add(bst);
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Called from the controller thread once the start condition holds. A repeat call returns
   * without restarting anything.
   */
  private void startMonitoring()
  {
    synchronized(_synObject)
    {
      // Don't proceed if we can already monitor
      if(_startedMonitoring == true) return;
      
      _startedMonitoring = true;
      
      // Just loop through and start each one off...
      for(BlockingStatThread bStat : _runtimeThreads)
      {
        bStat.start();
      }
    }
  }
  
  /**
   * Joins the upper-cased elements with no separator. A null or empty array gives null.
   */
  private static String convertArrayToStr(String[] cms)
  {
    if(cms != null)
    {
      if(cms.length == 0) return null;
      
      StringBuffer sb = new StringBuffer("");
      
      for(int i = 0; i < cms.length; i++)
      {
        sb.append(cms[i].toUpperCase());
      }
      
      return sb.toString();
    }
    
    return null;
  }
  
  /**
   * Describes one command on one host: how to reach it (type, host, user, password), what to run
   * (a string in cmd or an argument array in cmds), and where its output goes.
   */
  private static class BlockingStatInfo
  {
    private String cmd = null;
    private int type = -1;
    private String[] cmds = null;
    private String[] eVars = null;
    /**
     * First element of the argument array built by addCommandArray.
     */
    private String bash = "/bin/bash";
    
    // For Remote Execution
    private String host = null;
    private String password = null;
    private String user = null;
    /**
     * Names the per-host output folder. For localhost records it is the machine's own hostname.
     */
    private String originalHost = null;
    private String outputFolder = null;
    
    // Get the command details that will turn into the output filename.
    private String commandDetails = null;
    /**
     * Set by getWriter to the file actually chosen, including any counter suffix.
     */
    private String fullPathToOutput = null;
    
    public BlockingStatInfo(int type)
    {
      this.type = type;
    }
    
    public String getOutputFolder()
    {
      return this.outputFolder;
    }
    
    /**
     * The file name is chosen by searching the command for a tool name. Anything that is not
     * prstat, vmstat or iostat is named netstat. The path is
     * folder/originalHost/tool__timestamp.dat, with a counter added before ".dat" when that file
     * already exists. It needs commandDetails to have been set by
     * addCommand or addCommandArray.
     */
    private Writer getWriter() throws Exception
    {
      String name = "";
      
      // Checks run in this order, so a command mentioning both prstat and vmstat is named prstat.
      // Example: "iostat -x 5 62" gives details "iostat_-x_5_62", so the name is iostat.
      if(commandDetails.contains("prstat"))
      {
        name = "prstat";
      }
      else if(commandDetails.contains("vmstat"))
      {
        name = "vmstat";
      }
      else if(commandDetails.contains("iostat"))
      {
        name = "iostat";
      }
      else
      {
        name = "netstat";
      }
      
      // Example: folder /w/out, host db1 and tool vmstat give /w/out/db1/vmstat__<timestamp>.dat.
      String basePath = outputFolder + File.separator + this.originalHost + File.separator + name + "__" + ServerStatsMonitor.getTimeStamp();
      fullPathToOutput = basePath + ".dat";
      int fileCount = 2;
      
      // Several commands on one host can map to the same tool name. Example: a second vmstat
      // command gets vmstat__<timestamp>_2.dat, and a third gets _3.dat.
      while(new File(fullPathToOutput).exists())
      {
        fullPathToOutput = basePath + "_" + fileCount++ + ".dat";
      }
      
      Writer writer = StringParseUtility.getWriterToFile(StringParseUtility.createFile(fullPathToOutput), false);
      
      return writer;
    }
    
    public String getFullPathToOutput()
    {
      return this.fullPathToOutput;
    }

    public void setOutputFolder(String outputFolder)
    {
      this.outputFolder = outputFolder;      
    }
    
    public String getOriginalHost()
    {
      return originalHost;
    }

    public void setOriginalHost(String originalHost)
    {
      this.originalHost = originalHost;
      
    }
    
    public String getUser()
    {
      return user;
    }
    
    public String getCommandDetails()
    {
      return commandDetails;
    }
    
    public void setUser(String user)
    {
      this.user = user;
    }
    
    public String getPassword()
    {
      return password;
    }

    public void setPassword(String password)
    {
      this.password = password;
    }
    
    public String getHost()
    {
      return host;
    }
    
    public void setHost(String host)
    {
      this.host = host;
    }
    
    public int getType()
    {
      return type;
    }
    
    public String getBashPath()
    {
      return bash;
    }
    
    public String getCommand()
    {
      return cmd;
    }
    
    public String[] getCommands()
    {
      return cmds;
    }
    
    /**
     * Wraps the single command and asks for the bash -c form.
     */
    public void addCommandArray(String cm)
    {
      addCommandArray(new String[]{cm}, true);
    }
    
    
    private static String getFileNameFromCmdArray(String str)
    {
      // Example: "  vmstat   5 " becomes "vmstat_5".
      return str.trim().replaceAll("\\s+","_");
    }
    
    private static String quoteForShell(String str)
    {
      // Standard POSIX quoting: the text goes inside single quotes, and each embedded quote closes
      // the quoting, adds a double-quoted quote and reopens. Example: it's becomes 'it'"'"'s'.
      return "'" + str.replace("'", "'\"'\"'") + "'";
    }
    
    public void addCommandArray(String[] cms, boolean addBash)
    {
      if(cms.length > 0)
      {
        // The file name is taken from the first element, before any date or ssh wrapping.
        commandDetails = getFileNameFromCmdArray(cms[0]);
        String cmMod = "";
        
        if(cms.length == 1)
        {
          // Lets add the date command here to stamp the time that the actual command was run.
          cmMod = cms[0];
          // Only commands starting with prstat get the pid listing and ps, with sudo when
          // useSudoForPs is set. Default commands start with the bash date command, so they get
          // only the plain date prefix.
          if(cmMod.startsWith("prstat"))
          {
            cmMod = "date && " + "/bin/bash -c 'for f in $(find " + ServerStatsMonitor.appPath + " -name \"*.pid\" ) ; do echo \"${f}:$(cat $f)\" ; done' &&" + (ServerStatsMonitor.useSudoForPs ? "/usr/local/bin/sudo " : "") + "/usr/ucb/ps -auxww && " + cmMod;
          }
          else
          {
            cmMod = "date && " + cmMod;
          }
        }
        
        if(addBash)
        {
          // The array is built as bash, -c, then the command string. For remote runtime the string
          // becomes an ssh call with the target and the command each in single quotes.
          cmds = new String[cms.length + 2];
          cmds[0] = bash;
          cmds[1] = "-c";
          
          if(cms.length == 1)
          {
            if(type == STAT_METHOD_REMOTE_RUNTIME)
            {
              if(user != null)
              {
                cmds[2] = "ssh -- " + quoteForShell(user + "@" + host) + " " + quoteForShell(cmMod);
              }
              else
              {
                cmds[2] = "ssh -- " + quoteForShell(host) + " " + quoteForShell(cmMod);
              }
            }
            else
            {
              // Local runs give bash the command string directly.
              cmds[2] = cmMod;
            }
          }
          else
          {
            // With several elements, none are wrapped: they follow bash and -c as they are.
            for(int i = 0; i < cms.length; i++)
            {
              cmds[i + 2] = cms[i];
            }
          }
        }
        else
        {
          if(cms.length == 1)
          {
            if(type == STAT_METHOD_REMOTE_RUNTIME)
            {
              if(user != null)
              {
                cmds[2] = "ssh -- " + quoteForShell(user + "@" + host) + " " + quoteForShell(cmMod);
              }
              else
              {
                cmds[2] = "ssh -- " + quoteForShell(host) + " " + quoteForShell(cmMod);
              }
            }
            else
            {
              cmds[2] = cmMod;
            }
          }
          else
          {
            cmds = cms;
          }
        }
      }
    }
    
    public void addCommand(String cm)
    {
      if(cm != null)
      {
        // A null command leaves the record unchanged. A set cmd takes priority in
        // BlockingStatThread.run over any argument array.
        this.cmd = cm;
        
        commandDetails = getFileNameFromCmdArray(cmd);
      }
    }
    
    public String[] getEnvironmentVariables()
    {
      return eVars;
    }
    
    public SSHClient getSSHClient()
    {  
      // With an ssh key, an empty password and the key are passed; otherwise the user and password
      // are. Each call returns a new client.
      if(sshKey == null)
      {
        return new SSHClient(host, user, password);
      }
      else
      {
        return new SSHClient(host, user, "", sshKey);      
      }
    }
    
    public GenericRuntimeCommandExecutor getGenericRuntimeCommandExecutor()
    {
      // Each call returns a new executor. BlockingStatThread keeps the one it gets in run so it
      // can poll and stop it.
      return new GenericRuntimeCommandExecutor();
    }
  }
  
  public static void writeTextFile(String filename, String text) throws Exception
  {
    // Opens with append false, so an existing file is overwritten.
    Writer writer = new FileWriter(StringParseUtility.createFile(filename), false);
    writer.write(text);
    writer.flush();
    writer.close();
  }
  
  /**
   * Utiltity Thread class for executing commands.
   */
  private static class BlockingStatThread extends Thread
  {
    private BlockingStatInfo _sInfo = null;
    /**
     * Set true only when run returns, which makes canStatThreadRun report false from then on.
     * stopStatThread sets it back to false.
     */
    private boolean isRun = false;
    private SSHClient _ssh = null;
    private GenericRuntimeCommandExecutor _cExec = null;
    private Writer _writer = null;
    
    /**
     * Opens the output file at construction, so the files exist before monitoring starts. The path
     * goes into the log manifest; if getWriter failed before choosing a path, the null path is
     * skipped there.
     */
    public BlockingStatThread(BlockingStatInfo si)
    {
      _sInfo = si;
      
      try
      {
        _writer = si.getWriter();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      
      ServerStatsMonitor.addCaptureInformation(si.getFullPathToOutput());
      System.out.println("OutputPath: " + si.getFullPathToOutput());
    }
    
    /**
     * Asks the executor or SSH client for this type to stop its command. If run has not created
     * one yet, the resulting exception is caught and only the flag changes.
     */
    public void stopStatThread()
    {
      try
      {
        if(_sInfo.getType() == ServerStatsMonitor.STAT_METHOD_LOCAL_RUNTIME)
        {
          _cExec.stopBlockingCommand();
        }
        else if(_sInfo.getType() == ServerStatsMonitor.STAT_METHOD_REMOTE_RUNTIME)
        {
          _cExec.stopBlockingCommand();
        }
        else if(_sInfo.getType() == ServerStatsMonitor.STAT_METHOD_SSH)
        {
          _ssh.stopBlockingCommand();
        }
      }
      catch(Exception e){}
      
      isRun = false;
    }
    
    /**
     * Returns false once run has finished. Otherwise it reports whether the underlying command is
     * still running.
     */
    public boolean canStatThreadRun()
    {
      if(isRun) return false;
      
      if(_sInfo.getType() == ServerStatsMonitor.STAT_METHOD_LOCAL_RUNTIME)
      {
        return _cExec.isBlockingCommandRunning();
      }
      else if(_sInfo.getType() == ServerStatsMonitor.STAT_METHOD_REMOTE_RUNTIME)
      {
        return _cExec.isBlockingCommandRunning();
      }
      else if(_sInfo.getType() == ServerStatsMonitor.STAT_METHOD_SSH)
      {
        return _ssh.isBlockingCommandRunning();
      }
      
      return isRun;
    }
    
    /**
     * A non-positive argument means a one-second pause. An interrupt ends the pause early.
     */
    private void block(long num)
    {
      long tNum = 1000;
      
      if(num > 0) tNum = num;
      
      try
      {
        Thread.sleep(tNum);
      }
      catch(InterruptedException ie)
      {
        
      }
    }
    
    /**
     * Launches the command according to type, waits two seconds, then checks once a second while
     * the command reports that it is running. The local and remote runtime paths are the same
     * here; for remote runs the ssh call sits inside the array built by addCommandArray. Errors
     * are printed, and isRun is set when the method ends.
     */
    public void run()
    {
      boolean test = true;
      
      if(test)
      {
        try
        {
          if(_sInfo.getType() == ServerStatsMonitor.STAT_METHOD_LOCAL_RUNTIME)
          {
            _cExec = _sInfo.getGenericRuntimeCommandExecutor();
            
            if(_sInfo.getCommand() != null)
            {
              _cExec.executeBlockingCommand(_sInfo.getCommand(), _sInfo.getEnvironmentVariables(), _writer);
            }
            else
            {
              _cExec.executeBlockingCommand(_sInfo.getCommands(), _sInfo.getEnvironmentVariables(), _writer);
            }
          }
          else if(_sInfo.getType() == ServerStatsMonitor.STAT_METHOD_REMOTE_RUNTIME)
          {
            _cExec = _sInfo.getGenericRuntimeCommandExecutor();
            
            if(_sInfo.getCommand() != null)
            {
              _cExec.executeBlockingCommand(_sInfo.getCommand(), _sInfo.getEnvironmentVariables(), _writer);
            }
            else
            {
              _cExec.executeBlockingCommand(_sInfo.getCommands(), _sInfo.getEnvironmentVariables(), _writer);
            }
          }
          else if(_sInfo.getType() == ServerStatsMonitor.STAT_METHOD_SSH)
          {
            _ssh = _sInfo.getSSHClient();
            
            // SSH records log in first, then run the single command string set by addCommand.
            _ssh.login();
            
            _ssh.executeBlockingCommand(_sInfo.getCommand(), _writer, false);
          }
          
          block(2000);
          
          while(canStatThreadRun())
          {
            block(-1);
          }
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
      
      isRun = true;
    }
  }
  
  /**
   * Waits for the monitor condition to start, then stops all stat threads once it ends.
   */
  private static class StatExecutionController extends Thread
  {
    /**
     * Cleared when the end condition fires, which ends the polling loop.
     */
    private boolean _keepCheckingTrans = true;
    
    // Check ever second.
    private static final long _transCheckIntervalInSec = 1L;
    
    private ServerStatsMonitor _ssm = null;
    private MonitorCondition _mon = null;
    
    private boolean hasStoppedRunning = false;
    
    /**
     * Starts the thread at once, so the monitor condition must be fully built before this is
     * called.
     */
    StatExecutionController(ServerStatsMonitor ssm, MonitorCondition mon)
    {
      _ssm = ssm;
      _mon = mon;
      
      // Kick-off the controller thread.
      start();
    }
    
    public boolean hasStoppedRunning()
    {
      return hasStoppedRunning;
    }
    
    /**
     * Waits in 500 ms steps for the start condition, then starts every queued thread. It then
     * checks the end condition once a second until the condition ends or canRun turns false.
     * hasStoppedRunning lets waitForExecutionCompletion return; if the start condition never
     * holds, both keep waiting.
     */
    public void run()
    {
      while(_mon.startMonitor() == false)
      {
        try
        {
          Thread.sleep(500);
        }
        catch(InterruptedException ie)
        {
          
        }
      }
      
      // Start all the threads.
      _ssm.startMonitoring();
      
      while(_keepCheckingTrans && _ssm.canRun())
      {
        if(_mon.endMonitor())
        {
          _ssm.stopRun();
          _keepCheckingTrans = false;
        }
        else
        {
          try { Thread.sleep(_transCheckIntervalInSec * 1000); }
          catch(InterruptedException ie){}
        }
      }
      
      hasStoppedRunning = true;
    }
  }
  
  /**
   * Seconds from the performance.monitor.duration system property. It is -1 when the property is
   * absent or does not parse.
   */
  private long _timeToRun = -1;
  
  /**
   * Turns command-line options into the same property keys the bundle uses, sets the static ssh
   * key, app path, export flag and extraction pattern, then builds one monitor and waits for its
   * controller.
   */
  public static void main(String[] args)
  {
     String usageInfo = "Options";
     
     Options options = new Options();
     
     // Defining Command Line Arguments
     options.addOption("url",   true, "Manifest URL to read a list of hosts.");
     options.addOption("hosts",   true, "Comma separated list of hosts.");
     options.addOption("u",   true, "Username with access to the hosts.");
     options.addOption("p",   true, "Password for the username.");
     options.addOption("delay",   true, "Start Delay.");
     options.addOption("duration",   true, "Duration in Seconds");
     options.addOption("stopfile",   true, "Stop File");
     options.addOption("outdir",   true, "Output Directory");
     options.addOption("resultdir",   true, "Result Directory");
     options.addOption("propfile",   true, "Properties file for configuration");
     options.addOption("ep", true, "Host name extract pattern from URL");
     options.addOption("nocsv", false, "If specified, do not export to csv file.");
     options.addOption("sshkey", true, "ssh key to use for passwordless login");
     options.addOption("apppath", true, "Root path of where to look for *.pid files");
     
     CommandLine cmd = null;
     CommandLineParser      parser            = new PosixParser();// Defining a parser.
     
     try
     {
       cmd = parser.parse(options, args);
     }
     catch(ParseException pe)
     {
       System.err.println("Error parsing command line arguments");
       
       HelpFormatter formatter = new HelpFormatter(); // Default Handler for Command Line Arguments.
       formatter.printHelp(usageInfo, options)  ;    // Used for generating which arguments it accepts and how to use them.
       
       pe.printStackTrace();
       // A parse error prints usage and exits with status 1, so cmd is non-null below.
       System.exit(1);
     }
     
     // Properties file name, so the host configuration can be determined that you want to monitor
     String propFileName = null;
     
     if(cmd != null && cmd.hasOption("propfile") && cmd.getOptionValue("propfile") != null)
     {
       // Get the property files name
       propFileName = cmd.getOptionValue("propfile").trim();
     }
     
     // Check to see if we couldn't find the property name
     if(propFileName == null || propFileName.length() == 0)
     {
       try
       {
         // With no -propfile, the bundle name comes from the performance.monitor.env system
         // property. If that is missing too, only command-line properties are used.
         propFileName = System.getProperty("performance.monitor.env");
         
         if(propFileName == null)
         {
           System.out.println("Couldn't find environment property performance.monitor.env. ");
         }
       }
       catch(Exception e)
       {
         System.out.println("Couldn't find environment property performance.monitor.env. ");
       }
     }
     
     
     if(propFileName != null && propFileName.endsWith(".properties"))
     {
       propFileName = propFileName.substring(0, propFileName.lastIndexOf("."));
     }
     
     Map<String, String> propertiesMap = new HashMap<String, String>();
     
     
     // A blank URL or the value "none" leaves the manifest URL unset, so no manifest hosts are
     // read.
     if(cmd != null && cmd.hasOption("url") && cmd.getOptionValue("url") != null
   		  && StringParseUtility.isEmptyOrNull(cmd.getOptionValue("url")) == false && "none".equalsIgnoreCase(cmd.getOptionValue("url").trim()) == false)
     {
       propertiesMap.put("performance.monitor.manifesturl", cmd.getOptionValue("url").trim());
     }
     
     if(cmd != null && cmd.hasOption("u") && cmd.getOptionValue("u") != null)
     {
       propertiesMap.put("performance.monitor.manifest.accessuser", cmd.getOptionValue("u").trim());
     }

     if(cmd != null && cmd.hasOption("p") && cmd.getOptionValue("p") != null)
     {
       propertiesMap.put("performance.monitor.manifest.accesspassword", cmd.getOptionValue("p").trim());
     }
     
     if(cmd != null && cmd.hasOption("hosts") && cmd.getOptionValue("hosts") != null)
     {
       // The user and password settings must be given before this step. They are added to a host
       // whose text does not give its own USER or PASSWORD.
       String user = propertiesMap.containsKey("performance.monitor.manifest.accessuser") ? _valDelimiter + "USER" + "=" + propertiesMap.get("performance.monitor.manifest.accessuser") : "";
       String password = propertiesMap.containsKey("performance.monitor.manifest.accesspassword") ? _valDelimiter + "PASSWORD" + "=" + propertiesMap.get("performance.monitor.manifest.accesspassword") : "";
       String[] hosts = cmd.getOptionValue("hosts").trim().split(",");
       StringBuffer hostListing = new StringBuffer();
       
       for(String host : hosts)
       {
    	   host = host.trim();
    	   // Brackets in a token are removed. A token already written as HOST=...::USER=... keeps
    	   // its own fields and gets only the missing user or password added.
    	   host = host.replaceAll("(\\[|\\])", "");
    	   if(host.trim().length() > 0)
    	   {
    	       hostListing.append("[");
    	       
    	       if(host.indexOf("HOST") != -1)
    	       {
    	   		   hostListing.append(host);
    	       }
    	       else
    	       {
    	   		   hostListing.append("HOST" + "=" + host);
    	       }
    	       
    	       if(host.indexOf("USER") == -1)
    	       {
    	   		   hostListing.append(user);
    	       }
    	       
    	       if(host.indexOf("PASSWORD") == -1)
    	       {
    	   		   hostListing.append(password);
    	       }
    	       hostListing.append("]");
    	       hostListing.append(",");
    	   }
       }
       hostListing.trimToSize();
       // Drops the trailing comma added after the last entry.
       propertiesMap.put("performance.monitor.hostAdd", hostListing.substring(0, hostListing.length() - 1));
     }
     
     if(cmd != null && cmd.hasOption("delay") && cmd.getOptionValue("delay") != null)
     {
       propertiesMap.put(MONITOR_TIME_STARTDELAY, cmd.getOptionValue("delay").trim());
     }
     
     if(cmd != null && cmd.hasOption("duration") && cmd.getOptionValue("duration") != null)
     {
       propertiesMap.put(MONITOR_TIME_DURATION, cmd.getOptionValue("duration").trim());
     }
     
     if(cmd != null && cmd.hasOption("stopfile") && cmd.getOptionValue("stopfile") != null)
     {
       propertiesMap.put(MONITOR_FILE_STOPFILE, cmd.getOptionValue("stopfile").trim());
     }
     
     if(cmd != null && cmd.hasOption("outdir") && cmd.getOptionValue("outdir") != null)
     {
       propertiesMap.put("performance.monitor.outputdir", cmd.getOptionValue("outdir").trim());
     }
     
     if(cmd != null && cmd.hasOption("resultdir") && cmd.getOptionValue("resultdir") != null)
     {
       propertiesMap.put("performance.monitor.result.dir", cmd.getOptionValue("resultdir").trim());
     }
     
     if(cmd != null && cmd.hasOption("sshkey") && cmd.getOptionValue("sshkey") != null)
     {
       // Must be set before construction, because processProperties reads it when it picks each
       // host's method.
       sshKey = cmd.getOptionValue("sshkey");
     }  
     
     if(cmd != null && cmd.hasOption("apppath") && cmd.getOptionValue("apppath") != null)
     {
       String oldAppPath = appPath;
       appPath = cmd.getOptionValue("apppath");
       // Swaps the find root in the first default command. addCommandArray reads the new appPath
       // when it builds prstat commands.
       defaultCmds.set(0, defaultCmds.get(0).replace("find " + oldAppPath + " -name", "find " + appPath + " -name"));
     }    
     
     String ePattern = null;
     
     if(cmd.hasOption("ep"))
     {
       ePattern = cmd.getOptionValue("ep");
     }

     if(cmd.hasOption("nocsv"))
     {
       exportToCsv = false;
     }

     if(ePattern != null)
     {
       // Replaces the static default pattern, which processProperties uses when no instance
       // pattern is set.
       _extractPattern = ePattern;
     }

     try
     {
       // Construction does all the setup and starts the controller.
       ServerStatsMonitor ss = new ServerStatsMonitor(propFileName, propertiesMap);
       
       ss.waitForExecutionCompletion();
     }
     catch(Exception e)
     {
       e.printStackTrace();
     }
  }
}
