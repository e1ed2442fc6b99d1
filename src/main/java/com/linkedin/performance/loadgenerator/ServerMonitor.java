/*
 * Reads a list of servers, given either as a resource-bundle property or as the -s command-line
 * option, and starts one daemon thread per server. Each thread logs in over SSH, runs a monitoring
 * command ("vmstat 5" unless the entry sets one) and streams the command's output into a file. The
 * output directory, overwrite flag, tag and start timestamp are static fields shared by every
 * monitor and every health thread, and they are read when each thread names its file. The call
 * order is: construct, then startMonitoring (which sets the running flag and starts this thread),
 * then stopMonitoring. main sleeps for the configured monitoring time between those two calls.
 */
package com.linkedin.performance.loadgenerator;

import com.linkedin.util.SSHClient;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class ServerMonitor extends Thread

{
   /**
    * Nothing in this class assigns this logger, and every logging site tests it for null. When it
    * is null, the site prints the stack trace and the message to standard output instead.
    */
   private static Logger perfLogger  = null;

   /**
    * Set by startMonitoring and cleared by stopMonitoring from the calling thread. It is polled by
    * the wait loop at the end of run on this thread.
    */
   private boolean _isRunning  = false;
   /**
    * Keys are ServerInfo objects and values start at 0. ServerInfo keeps Object's identity
    * equals/hashCode, so two identical entries become two keys and get two monitoring threads.
    */
   private Map _serverHealthMap = new HashMap();
   /**
    * Makes a second call to run return at once, so no server gets a second set of health threads.
    */
   private boolean _startedHealthCheck = false;

   /**
    * These three are static, so each constructor overwrites the values for every instance. The
    * monitor built most recently decides the output location for all health threads.
    */
   private static String _svnTag = null;
   private static String _outputDir = null;
   private static boolean _overRideFiles = false;

   /**
    * Computed once at class load with the pattern yyyyMMdd_HHmmss. Every file renamed to avoid a
    * clash in this JVM gets the same stamp.
    */
   private static String _dateString = null;
   static
   {
     SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
     Date date = new java.sql.Date(System.currentTimeMillis());
     _dateString = simpleDateFormat.format(date);
     try
     {
       // An empty property counts as unset. The -v option in main runs after this block, so it
       // replaces whatever the property gave.
       String resSvnTag = System.getProperty("servermonitor.svntag");
       if (resSvnTag != null && !"".equalsIgnoreCase(resSvnTag))
       {
         _svnTag = resSvnTag;
       }
     }
     catch (Exception e)
     {
      _svnTag = null;
     }
   }

   private long _monitorTime = 0;

   /**
    * The argument is passed to ResourceBundle.getBundle, so it is a bundle base name looked up on
    * the classpath, not a file path. The server list key is required. The output directory,
    * overwrite flag and monitor time keys are optional.
    */
   public ServerMonitor(String propertyFileName) throws Exception
   {
     String baseName = propertyFileName;
     ResourceBundle resource = ResourceBundle.getBundle(baseName);
     String serverInfo = null;
     try
     {
        // A missing key throws here, is printed by the outer catch and is rethrown, so
        // construction fails.
        serverInfo = resource.getString("com.linkedin.performance.servermonitor.serverstobemonitored");
        // Example value: "[host=h1:user=u:password=p:cmd=vmstat
        // 5],[host=h2:user=u:password=p:port=2222]". Commas separate servers and colons separate
        // pairs, so no value can contain either character.
        String[] sInfos = serverInfo.split(",");
        for (int i = 0; i < sInfos.length; i++)
        {
        sInfos[i] = sInfos[i].trim();
        // The brackets are optional. At most one leading '[' and one trailing ']' are removed
        // after trimming.
        if (sInfos[i].startsWith("["))
          {
          sInfos[i] = sInfos[i].substring(1);
          }
          if (sInfos[i].endsWith("]"))
          {
            sInfos[i] = sInfos[i].substring(0, sInfos[i].length() - 1);
          }
        }
        for (int i = 0; i < sInfos.length; i++)
        {
          try
          {
            Map infoMap = new HashMap();
             String[] infos = sInfos[i].split(":");
            for (int j = 0; j < infos.length; j++)
            {
              // Only the first '=' splits a pair, so a value may itself contain '='. Keys are
              // uppercased, so "Host" and "HOST" match. A piece with no '=' makes substring throw,
              // which rejects the whole entry.
              String key = infos[j].substring(0, infos[j].indexOf("=")).trim().toUpperCase();
              String val = infos[j].substring(infos[j].indexOf("=") + 1).trim();
              // The check runs after uppercasing, so "host=a:HOST=b" is rejected as a duplicate.
              if (infoMap.containsKey(key)) throw new Exception("Duplicate key found: " + key);
              infoMap.put(key, val);
            }

           String host = null;
            String usr = null;
            String pswd = null;
            int port = -1;
            String cmd = null;

            // HOST, USER and PASSWORD are required. If any one is missing, only this entry is
            // rejected and the others are still parsed.
            String k1 = "HOST";
            if (!infoMap.containsKey(k1))
            {
              throw new Exception("Missing value for " + k1.toLowerCase() + " in: " + sInfos[i]);
            }
            host = (String)infoMap.get(k1);

             k1 = "USER";
            if (!infoMap.containsKey(k1))
            {
              throw new Exception("Missing value for " + k1.toLowerCase() + " in: " + sInfos[i]);
              }
           usr = (String)infoMap.get(k1);

            k1 = "PASSWORD";
              if (!infoMap.containsKey(k1))
            {
               throw new Exception("Missing value for " + k1.toLowerCase() + " in: " + sInfos[i]);
            }
            pswd = (String)infoMap.get(k1);

            // A null command makes the health thread fall back to its default "vmstat 5".
            k1 = "CMD";
            if (infoMap.containsKey(k1))
            {
              cmd = (String)infoMap.get(k1);
            }
            else cmd = null;

           // A missing PORT stays -1, which selects the SSHClient constructor without a port. A
           // non-numeric value throws and rejects the entry.
           k1 = "PORT";
           if (infoMap.containsKey(k1))
            {
              port = Integer.parseInt((String)infoMap.get(k1));
             }
         else port = -1;

           ServerInfo servInfo = new ServerInfo(host, usr, pswd, cmd, port);
            _serverHealthMap.put(servInfo, new Integer(0));
          }
          catch (Exception ex1)
          {
            // Per-entry failure: the bad entry is reported and skipped. Construction still
            // succeeds even if no entry survives, which leaves the map empty.
            if (perfLogger != null) {
              perfLogger.throwing("LoadBase", "Pasring server health check information", ex1);
              perfLogger.warning("Failure in getting server health check information in string:  " + sInfos[i]);
           }
           else {
              ex1.printStackTrace();
            System.out.println("Failure in getting server health check information in string:  " + sInfos[i]);
            }
         }
       }
     }
     catch (Exception e)
     {
       e.printStackTrace();
       throw e;
     }

     try
     {
       _outputDir = resource.getString("com.linkedin.performance.servermonitor.outputdir");
     }
     catch (Exception e)
     {
        // new File("").getAbsolutePath() resolves to the process's current working directory.
        _outputDir = new File("").getAbsolutePath();
     }

     try
     {
       String override = resource.getString("com.linkedin.performance.servermonitor.overridefiles");
          // Only "true" in any case turns overwriting on. If the key is present with another
          // value, the static field keeps whatever it already held. Only a missing key, caught
          // below, forces it to false.
          if ("true".equalsIgnoreCase(override.trim()))
       {
           _overRideFiles = true;
       }
     }
    catch (Exception e)
     {
     _overRideFiles = false;
}

    try
    {
      // The value is in minutes and may be fractional, for example "1.5" gives 90000 ms. If the
      // key is missing or cannot be parsed, the time is 0.
      float montime = Float.parseFloat(resource.getString("com.linkedin.performance.servermonitor.monitortime"));
      this.setMonitoringTime(montime);
    }
    catch (Exception e)
    {
      _monitorTime = 0;
    }
}

   /**
    * Takes entries that are already split on commas and parses them exactly as the property
    * constructor does. The array is trimmed and unbracketed in place, so the caller's array
    * changes.
    */
   public ServerMonitor(String[] serverInfos, String outputFile, boolean override, float monitorTime)
          throws Exception
   {
        String[] sInfos = serverInfos;

        try
        {
            for (int i = 0; i < sInfos.length; i++)
            {
                sInfos[i] = sInfos[i].trim();

                if (sInfos[i].startsWith("["))
                {
                    sInfos[i] = sInfos[i].substring(1);
                }

                if (sInfos[i].endsWith("]"))
                {
                    sInfos[i] = sInfos[i].substring(0, sInfos[i].length() - 1);
                }
            }

            for (int i = 0; i < sInfos.length; i++)
            {
                try
                {
                    Map infoMap = new HashMap();
                    String[] infos = sInfos[i].split(":");

                    for (int j = 0; j < infos.length; j++)
                    {
                        String key = infos[j].substring(0, infos[j].indexOf("=")).trim()
                                             .toUpperCase();
                        String val = infos[j].substring(infos[j].indexOf("=") + 1).trim();

                        if (infoMap.containsKey(key))
                        {
                            throw new Exception("Duplicate key found: " + key);
                        }

                        infoMap.put(key, val);
                    }

                    String host = null;
                    String usr = null;
                    String pswd = null;
                    int port = -1;
                    String cmd = null;

                    String k1 = "HOST";

                    if (!infoMap.containsKey(k1))
                    {
                        throw new Exception("Missing value for " + k1.toLowerCase() + " in: " +
                                            sInfos[i]);
                    }

                    host = (String) infoMap.get(k1);

                    k1 = "USER";

                    if (!infoMap.containsKey(k1))
                    {
                        throw new Exception("Missing value for " + k1.toLowerCase() + " in: " +
                                            sInfos[i]);
                    }

                    usr = (String) infoMap.get(k1);

                    k1 = "PASSWORD";

                    if (!infoMap.containsKey(k1))
                    {
                        throw new Exception("Missing value for " + k1.toLowerCase() + " in: " +
                                            sInfos[i]);
                    }

                    pswd = (String) infoMap.get(k1);

                    k1 = "CMD";

                    if (infoMap.containsKey(k1))
                    {
                        cmd = (String) infoMap.get(k1);
                    }
                    else
                    {
                        cmd = null;
                    }

                    k1 = "PORT";

                    if (infoMap.containsKey(k1))
                    {
                        port = Integer.parseInt((String) infoMap.get(k1));
                    }
                    else
                    {
                        port = -1;
                    }

                    ServerInfo servInfo = new ServerInfo(host, usr, pswd, cmd, port);
                    _serverHealthMap.put(servInfo, new Integer(0));
                }
                catch (Exception ex1)
                {
                    if (perfLogger != null)
                    {
                        perfLogger.throwing("LoadBase", "Pasring server health check information", ex1);
                        perfLogger.warning(
                            "Failure in getting server health check information in string:  " +
                            sInfos[i]);
                    }
                    else
                    {
                        ex1.printStackTrace();
                        System.out.println("Failure in getting server health check information in string:  " +
                                           sInfos[i]);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }


        // outputFile is used as the output directory. If it is null or blank, the current working
        // directory is used.
        if ((outputFile == null) || ("".equals(outputFile.trim())))
        {
        _outputDir = new File("").getAbsolutePath();
        }
        else
        {
        _outputDir = outputFile;
        }

        // Unlike the property constructor, this one always applies both values, including a time
        // of 0.
        _overRideFiles = override;
        setMonitoringTime(monitorTime);
    }

   public boolean isRunning()
   {
        return this._isRunning;
   }


   /**
    * Starts one health thread per parsed server, then keeps this thread alive until stopMonitoring
    * clears the flag. The health threads do not wait for this loop.
    */
   public void run()
   {

      if (_startedHealthCheck)
      {
        return;
      }
      else
      {
        _startedHealthCheck = true;
      }

      try
      {
        // HashMap iteration order is unspecified, so threads start in no particular relation to
        // the order of the configured entries.
        Iterator itr = _serverHealthMap.keySet().iterator();
        while (itr.hasNext())
        {
          ServerInfo info = null;
        try
          {
            info = (ServerInfo)itr.next();
            if (info != null)
            {
                // The constructor calls start() itself, so the thread runs even though the
                // reference is dropped. If the constructor throws, the error is reported and the
                // loop moves on to the next server.
                ServerHealthThread servHealThr = new ServerHealthThread(info);
            }
          }
          catch (Exception e)
          {
            if (perfLogger != null)
            {
               perfLogger.throwing("LoadBase", "startServerHealthMonitorThread", e);
               perfLogger.severe("Exception in starting health check for server: " + info);
            }
            else
            {
              e.printStackTrace();
              System.out.println("Exception in starting health check for server: " + info);
            }
          }
        }
      }
      catch (Exception e)
      {
        if (perfLogger != null)
        {
            e.printStackTrace();
        }
        else
        {
            e.printStackTrace();
        }
      }

      // Polls once per second, so stopMonitoring takes effect within about a second. An interrupt
      // is only printed and the loop goes on, so interrupting does not end it.
      while (_isRunning)
      {
         // sleep the thread
        try
        {
            Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
         }
      }

   }

   /**
    * The flag must be set before start(). Otherwise run could reach the wait loop while the flag
    * is still false and return at once. A second call throws IllegalThreadStateException from
    * Thread.start.
    */
   public void startMonitoring()
   {
      this._isRunning = true;
        start();
   }

   /**
    * Only ends the wait loop in run. Health threads and their SSH sessions are left running. They
    * are daemon threads, so they do not by themselves keep the JVM alive.
    */
   public  void stopMonitoring()
   {
        this._isRunning = false;
   }

   /**
    * Static, so it applies to every monitor. It is read when each health thread builds its file
    * name after login, so it should be called before startMonitoring.
    */
   public static void setSvnTag(String svntag)
   {
       _svnTag = svntag;
   }

   public static void setOutputDir(String outdir)
   {
        _outputDir = outdir;
   }

   public static void setOverrideFiles(boolean override)
   {
        _overRideFiles = override;
   }

   /**
    * Converts minutes to milliseconds and truncates any fractional millisecond. For example, 2
    * gives 120000 and 0.25 gives 15000.
    */
   public void setMonitoringTime(float timeInMin)
   {
        _monitorTime = (long) (timeInMin*60*1000);
   }

   public long getMonitoringTime()
   {
        return _monitorTime;
   }


   /**
    * Holds one parsed server entry. toString leaves out the password, so the object can be printed
    * in the log messages in run.
    */
   private static class ServerInfo
   {
     private String _serHost = null;
     private String _serUser = null;
     private String _serCmd = null;
     private String _serPasswd = null;
     private int _serPort = -1;

     public ServerInfo(String host, String user, String passwd, String cmd, int port)
     {
        _serHost = host;
        _serUser = user;
        _serPasswd = passwd;
        _serCmd = cmd;
        _serPort = port;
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

     public String toString()
     {
        return ("Host: " + _serHost + ", User: " + _serUser + ", Port: " + _serPort +
               ", Password: (not displayed), Command: " + _serCmd);
     }
   }

   /**
    * Creates any missing parent directories. For a bare file name getParentFile returns null, and
    * the resulting exception is swallowed. The mkdirs result is not checked, so an uncreatable
    * directory only shows up when the file is opened.
    */
   private static void createParentDirs(String filePath)
   {
       try
       {
          if (filePath != null)
          {
             File file = new File(filePath);
             File parFile = file.getParentFile();
             parFile.mkdirs();
         }
       }
      catch (Exception e)
       {
        // ignored
      }
   }

   /**
    * Does not create the file on disk. It only prepares the parent directories and returns the
    * path. The FileWriter in generateWriter creates or truncates the file.
    */
   private static File createFile(String fileName)
          throws Exception

   {
       if (fileName == null)
        {
          throw new Exception("Cant create file with null name");
    }

       createParentDirs(fileName);
       File result = new File(fileName);
        return result;
    }


   /**
    * One per server. Each constructor configures the SSH client, marks the thread as a daemon and
    * starts it, so creating an instance is enough to begin monitoring.
    */
   private static class ServerHealthThread extends Thread
   {
         private SSHClient _sshClient = null;
         /**
          * Used when the entry gives no command or an empty one.
          */
         private String _monitorCmd = "vmstat 5";

         private Writer _monWriter = null;
         private String _identifier = null;
         private String _hostName = null;

      public ServerHealthThread(String hostName, int port, String userName, String password,
                              String monitorCommand)
            throws Exception
      {
         String cmdBegin = "";
         try
         {
        _hostName = hostName;
               // A port of zero or less selects the SSHClient constructor without a port, which is
               // how the -1 default reaches here.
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
          // The failure is only reported. The constructor still computes the identifier and starts
          // the thread.
          if (perfLogger != null)
          {
             perfLogger.throwing("ServerHealthMonitorThread", "Constructor", e);
             perfLogger.severe("Exception in Monitoring server health for: " +
                                  hostName + " : " + userName + " : " + port + " : " +
                                  "password(not displayed)");
          }
          else
          {
            e.printStackTrace();
            System.out.println("Exception in Monitoring server health for: " +
                                  hostName + " : " + userName + " : " + port + " : " +
                                  "password(not displayed)");
          }
       }

            // The file-name part is the command's first word, or empty if the command has no
            // space. For example, "vmstat 5" on host h1 with port -1 gives "h1_-1_vmstat.dat",
            // while "uptime" gives "h1_-1_.dat".
            if (_monitorCmd.indexOf(" ") != -1)
            {
            cmdBegin = _monitorCmd.substring(0, _monitorCmd.indexOf(" "));

            }

          _identifier = hostName + "_" + port + "_" + cmdBegin + ".dat";
          // setDaemon has to come before start(), because Thread rejects it on a live thread.
          setDaemon(true);
           start();
       }

         public ServerHealthThread(ServerInfo sinfo)
           throws Exception
      {
         // Unpacks a parsed entry. Its port may be -1, which selects the portless SSH client.
         this(sinfo.getHost(), sinfo.getPort(), sinfo.getUser(), sinfo.getPassword(), sinfo.getCommand());
      }

      public ServerHealthThread(String hostName, String userName, String password,
                                String monitorCommand)
            throws Exception
      {
         // Passes -1 as the port so the delegated constructor picks the SSHClient form without a
         // port.
         this(hostName, -1, userName, password, monitorCommand);
      }

      /**
       * Builds outputDir/identifier and inserts the tag before the last dot. For example, tag T
       * turns h1_-1_vmstat.dat into h1_-1_vmstat_T.dat. If that file exists and overwriting is
       * off, the class-load timestamp is inserted before the extension as well. The stamped name
       * is then opened as-is, so an existing file with that name is truncated.
       */
      private Writer generateWriter() throws Exception{

        String tmpOutName = _outputDir + File.separator + _identifier;
        if (_svnTag != null)
        {
          // The identifier always ends in ".dat", so this finds that dot and the tag goes before
          // the extension.
          if (tmpOutName.indexOf(".") != -1)
          {
            tmpOutName = tmpOutName.substring(0, tmpOutName.lastIndexOf(".")) + "_" + _svnTag +
            tmpOutName.substring(tmpOutName.lastIndexOf("."));

          }

          else
          {
            tmpOutName += "_" + _svnTag;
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
          tmpOutName = dir + File.separator + fname;
        }

        File file = createFile(tmpOutName);
        // append=false, so any existing content at the chosen path is replaced.
        Writer writer = new FileWriter(file, false);

            if (perfLogger != null)
            {
                perfLogger.info("ServerHealthMonitorThread: Output data for monitor for host: " +
                               _hostName + ", Command: " + _monitorCmd + " :- " +
                               file.getAbsolutePath());
            }
            else
            {
                System.out.println("ServerHealthMonitorThread: Output data for monitor for host: " +
                               _hostName + ", Command: " + _monitorCmd + " :- " +
                               file.getAbsolutePath());
            }

        return writer;
      }

      /**
       * Logs in, opens the output file, then runs the command with its output written to that
       * file. blockForBlockingCommand waits until the remote command ends. Logout is attempted
       * only when one of these steps throws.
       */
      public void run()
      {
        try
        {
          _sshClient.login();

          _monWriter = generateWriter();
          _monWriter.flush();

          _sshClient.executeBlockingCommand(_monitorCmd, _monWriter, false);
          _sshClient.blockForBlockingCommand();
        }
        catch (Exception e)
        {
          if (perfLogger != null)
          {
              perfLogger.throwing("ServerHealthMonitorThread", "run", e);
              perfLogger.severe("Exception in running Monitor for server health of: " +
                             _hostName + " : " + _monitorCmd);
          }
          else
          {
            e.printStackTrace();
            System.out.println("Exception in running Monitor for server health of: " +
                             _hostName + " : " + _monitorCmd);
          }

          try
            {
              _sshClient.logout();
          }
          catch (Exception ex1)
          {
          //ignore
          }
        }
      }
   }//end Thread

   /**
    * -p takes precedence over -s. With -p, the -o and -r options are ignored and -t, if given,
    * replaces the property file's time. With -s, -t is required. -v is applied before either
    * constructor runs, so the tag reaches every file name.
    */
   public static void main(String[] args)
   {
     String usageInfo = "Options";

     Options options = new Options();

     options.addOption("o", true, "Output directory");
     options.addOption("v", true, "Version information");
     options.addOption("s", true, "Servers to be monitored");
     options.addOption("p", true, "Property file name");
     options.addOption("t", true, "Monitor time in minutes");
     options.addOption("r", false, "If existing outputfiles should be replaced");
     options.addOption("help", false, "Help information on usage");

     CommandLine cmd = null;

     CommandLineParser parser = new PosixParser();

     try
     {
       // A parse failure exits with status 1, so cmd is never null below.
       cmd = parser.parse(options, args);
     }
     catch (ParseException e)
     {
       System.err.println("Error parsing arguments");
       e.printStackTrace();
       System.exit(1);
     }

     if (cmd.hasOption("help"))
     {
       HelpFormatter formatter = new HelpFormatter();
       formatter.printHelp(usageInfo, options);
       System.exit(0);
     }

     if (cmd.hasOption("v"))
     {
       String svntag = cmd.getOptionValue("v");
       ServerMonitor.setSvnTag(svntag);
     }

     ServerMonitor monitor = null;
     String propFileName= null;

     try
     {
       if (cmd.hasOption("p"))
       {
         propFileName = cmd.getOptionValue("p");
          monitor = new ServerMonitor(propFileName);

          if (cmd.hasOption("t"))
            {
            monitor.setMonitoringTime(Float.parseFloat(cmd.getOptionValue("t").trim()));
          }

       }

       else
       {
   if (cmd.hasOption("s"))
   {
          // server info
         String sinfo = cmd.getOptionValue("s");
         // The -s value uses the same comma-separated, colon-keyed format as the server list
         // property.
         String[] servers = sinfo.split(",");

          // monitor time is required
          if (!cmd.hasOption("t"))
          {
            System.out.println("Monitor time is required to monitor servers");
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(usageInfo, options);
            System.exit(1);
          }

          float montime = Float.parseFloat(cmd.getOptionValue("t").trim());

          boolean overridefiles = false;
          if (cmd.hasOption("r"))
          {
            overridefiles = true;
          }

          String outputFile = null;
            if (cmd.hasOption("o"))
     {
      outputFile = cmd.getOptionValue("o");
      }

          monitor = new ServerMonitor(servers, outputFile, overridefiles, montime);
    }
    else
    {
           System.out.println("At least one server is required to monitor");
           HelpFormatter formatter = new HelpFormatter();
           formatter.printHelp(usageInfo, options);
           System.exit(1);

       }
    }

         // Read before starting. The main thread sleeps for the whole monitoring period and then
         // clears the running flag. A time of 0 only prints a warning and stops almost at once.
         long sleeptime = monitor.getMonitoringTime();
         monitor.startMonitoring();

         // Just for a safety...
         if (sleeptime < 100)
         {
             System.out.println("Sleep time is too less....Maybe we forgot to set monitor time??");
         }

         Thread.sleep(sleeptime);
         monitor.stopMonitoring();
   }
      catch (Exception e)
      {
   e.printStackTrace();
   System.exit(1);
   }
   }

}
