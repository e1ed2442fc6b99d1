/*
 * Configures the generic log processor for vmstat data files and provides a command-line entry
 * point that runs it. The constructor sets defaults: files are grouped per file and selected by
 * the shared include pattern. The file key and host name are both taken from the directory holding
 * the vmstat file, and analysis and output go to classes named by string. main parses options with
 * Commons CLI and overrides those defaults where an option is given. It then adds the input
 * sources, initialises logging, registers per-source timeouts and calls process, exiting 1 on
 * parse or processing errors and 0 otherwise.
 */
package com.linkedin.performance.loganalysis2.processor;

import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.util.StringParseUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VmstatLogProcessor extends AbstractLogProcessor
{
  private static final Log LOG = LogFactory.getLog(AbstractLogProcessor.class);


  /**
   * Static, so every instance shares one filter; the static block adds the include pattern
   * "vmstat.*dat" once at class load.
   */
  protected static final StringFilterCondition fFilter = new StringFilterCondition();
  static{
    List<String> defaultIncludeList = new ArrayList<String>();
    defaultIncludeList.add("vmstat.*dat");
    fFilter.addIncludePatterns(defaultIncludeList);
  }

  public VmstatLogProcessor()
  {
    // update logger class
    setLoggerClass("com.linkedin.performance.loganalysis2.processor.VmstatLogProcessor");

    // set base attributes
    setDataGroupingBasedOn(DATA_GROUP_FILE_BASED);
    // Matched against the full path; for "/logs/host1/vmstat.dat" group 1 is "host1". The host
    // name pattern below is identical, so by default the key and host name coincide.
    setFileKeyExtractPattern(Pattern.compile(".*/([^/]*)/vmstat.*"));
    setFileKeyExtractPatternOnFullPath(true);

    setFileHostNameExtractPattern(Pattern.compile(".*/([^/]*)/vmstat.*"));
    setFileHostNameExtractPatternOnFullPath(true);
    setFileFilter(fFilter);
    setMultiThreaded(true);

    // Analysis and output classes are given as class-name strings, so a renamed class is not
    // caught by the compiler here.
    setAnalysisClass("com.linkedin.performance.loganalysis2.VmstatAnalyzer");
    setLoggingEnabled(true);

    setOutputWriterClass("com.linkedin.performance.loganalysis2.VmstatOutputWriter");

    setGenerateSummaryFile(true);
    setSummaryOutputFileName("vmstat.html");
    // The summary goes to vmstat.html unless -sumfile overrides it, and is sorted on the column
    // named "Avg Total CPU".
    setSummarySortColumn("Avg Total CPU");
    setSummaryTableName("VMSTAT ANALYSIS SUMMARY");

    setAddGroupId(false);
    setPlotMinuteOnlyGraph(false);
    setAddHostCount(false);
  }

  public static void main( String[] args)
  {
    // Every option except csv takes a value; most value options treat "None" in any letter case as
    // absent.
    String usageInfo = "Options";
    Options options = new Options();
    options.addOption("t", true, "Number of threads to process logs");
    options.addOption("in",true, "REQUIRED: Comma separated list of Input sources");
    options.addOption("odir", true, "Output directory");
    options.addOption("begin", true, "Begin Filter Time");
    options.addOption("duration", true, "Filter duration");
    options.addOption("tof", true, "Time out for per analysis in milliseconds");
    options.addOption("to", true, "Overall Timeout in milliseconds");
    options.addOption("specificto", true, "Specific Timeout in milliseconds");
    options.addOption("end", true, "End Filter Time");
    options.addOption("sumfile", true, "Summary File name");
    options.addOption("enablelog", true, "If Enable Logging");
    options.addOption("csv", false, "If Enable CSV Output");
    options.addOption("logfile", true, "Log File to log data");
    options.addOption("fkp", true, "File Key Extract Pattern");
    options.addOption("fkpgroups", true, "File Key Extract Pattern Groups");
    options.addOption("fhp", true, "File Host Name Extract Pattern");
    options.addOption("httpfhp", true, "File Host Name Extract Pattern");

    //parse options
    CommandLine cmd = null;
    CommandLineParser parser = new PosixParser();
    try 
    {
      cmd = parser.parse( options, args);      
    }
    catch(ParseException e)
    {
      LOG.error("Error parsing arguments");
      LOG.error(e.getMessage());
      System.exit(1);
    }

    // -in is the only required option; without it the usage is printed and the JVM exits with
    // status 1. A parse failure has already exited, so cmd is non-null here.
    if(!cmd.hasOption("in"))
    {
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp( usageInfo, options);
      System.exit(1);
    }

    String lFile = null;       
    if( cmd.hasOption("in"))
    {
      lFile = cmd.getOptionValue( "in" ).trim();
    }
    String[] lFiles = null;
    // An empty -in value leaves lFiles null, and the loop over it further down then throws inside
    // the try and ends with exit 1.
    if(!StringParseUtility.isEmptyOrNull(lFile))
    {
      lFiles = lFile.split(",");
    }

    // Defaults to 5 threads; a non-integer -t falls back to 1 rather than to the default.
    int numThreads = 5;
    if(cmd.hasOption("t"))
    {
      try
      {
        numThreads = Integer.parseInt(cmd.getOptionValue( "t" ).trim());
      }
      catch(NumberFormatException e)
      {
        LOG.error(e.getMessage());
        numThreads = 1;
      }
    }

    // dt is taken once, so "Now" for both begin and end yields the same "yyyy/MM/dd HH:mm:ss"
    // string; any other text is passed unchanged to setAnalysisTimeFilter.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    Date dt = new Date();
    String beginStr = null;
    if(cmd.hasOption("begin"))
    {
      beginStr = cmd.getOptionValue( "begin" ).trim();
      if("None".equalsIgnoreCase(beginStr.trim()))
      {
        beginStr = null;
      }
      else if("Now".equalsIgnoreCase(beginStr.trim()))
      {
        beginStr = sdf.format(dt);
      }
    }
    String endStr = null; 
    if(cmd.hasOption("end"))
    {
      endStr = cmd.getOptionValue( "end" ).trim();
      if("None".equalsIgnoreCase(endStr.trim()))
      {
        endStr = null;
      }
      else if("Now".equalsIgnoreCase(endStr.trim()))
      {
        endStr = sdf.format(dt);
      }
    }
    // -1 marks no duration; an unparsable value is logged and leaves -1.
    long duration = -1;
    if(cmd.hasOption("duration"))
    {
      String durVal = cmd.getOptionValue( "duration" ).trim();
      if("None".equalsIgnoreCase(durVal.trim()))
      {
        //do nothing
      }
      else
      {
        try
        {
          duration = Long.parseLong(durVal);
        }
        catch(Exception e)
        {
          LOG.error(e.getMessage());
        }
      }
    }    

    // Timeouts stay -1 for "None" or unparsable input and are only applied below when positive, so
    // 0 also means no timeout.
    long toutPerFl = -1;    
    if(cmd.hasOption("tof"))
    {
      String totTo = cmd.getOptionValue( "tof" ).trim();
      if("None".equalsIgnoreCase(totTo))
      {
        //do nothing
      }
      else
      {
        try
        {
          toutPerFl = Long.parseLong(totTo);
        }
        catch(Exception e)
        {
          LOG.error(e.getMessage());
        }

      }
    }

    long totalTout = -1;    
    if(cmd.hasOption("to"))
    {
      String totTo = cmd.getOptionValue( "to" ).trim();
      if("None".equalsIgnoreCase(totTo))
      {
        //do nothing
      }
      else
      {
        try
        {
          totalTout = Long.parseLong(totTo);
        }
        catch(Exception e)
        {
          LOG.error(e.getMessage());
        }

      }
    }
    

    String outDir = null;
    if(cmd.hasOption("odir"))
    {
      outDir = cmd.getOptionValue("odir").trim();
    }        

    String sumFile = null;
    if(cmd.hasOption("sumfile"))
    {
      sumFile = cmd.getOptionValue("sumfile").trim();
    }

    //handle specific time out
    String sTo = null;    
    if(cmd.hasOption("specificto"))
    {   
      sTo = cmd.getOptionValue( "specificto" ).trim();
    }   
    String[] sTos = null;
    // Specific timeouts arrive as comma-separated name=millis pairs, such as "a=500,b=1000".
    if(!StringParseUtility.isEmptyOrNull(sTo) && !"None".equalsIgnoreCase(sTo.trim()))
    {
      sTos = sTo.split(",");
    }

    String fkp = null;
    if( cmd.hasOption("fkp")) 
    {
      fkp = cmd.getOptionValue( "fkp" ).trim();
      if("None".equalsIgnoreCase(fkp.trim()))
      {
        fkp = null;
      }
    }

    String fhp = null;
    if( cmd.hasOption("fhp")) 
    {
      fhp = cmd.getOptionValue( "fhp" ).trim(); 
      if("None".equalsIgnoreCase(fhp.trim()))
      {
        fhp = null;
      }
    }

    String httpfhp = null;
    if( cmd.hasOption("httpfhp")) 
    {
      httpfhp = cmd.getOptionValue( "httpfhp" ).trim();
      if("None".equalsIgnoreCase(httpfhp.trim()))
      {
        httpfhp = null;
      }
    }

    int[] fkpgroups = null;
    if( cmd.hasOption("fkpgroups")) 
    {
      String fkpg = cmd.getOptionValue( "fkpgroups" ).trim();
      if("None".equalsIgnoreCase(fkpg.trim()))
      {      
      }
      else
      {
        // Each comma-separated group index is parsed as an int, so "1,2" yields {1, 2}, later
        // passed to setFileKeyExtractGroups.
        String[] strs = fkpg.split(",");
        fkpgroups = new int[strs.length];
        for(int i=0;i<fkpgroups.length; i++)
        {
          fkpgroups[i] = Integer.parseInt(strs[i].trim());
        }
      }
    }

    // Logging is on when -enablelog is absent; when given, only "true" or "on" in any case keep it
    // on, and every other value turns it off.
    boolean enableLog = true;
    String eLog = null;
    if(cmd.hasOption("enablelog"))
    {
      eLog = cmd.getOptionValue("enablelog").trim();
      if("true".equalsIgnoreCase(eLog) || "on".equalsIgnoreCase(eLog))
      {
        enableLog = true; 
      }
      else
      {
        enableLog = false;
      }
    }

    boolean isCsvEnabled = false;
    if(cmd.hasOption("csv"))
    {
      isCsvEnabled = true;
    }

    String logFile = null;
    if(cmd.hasOption("logfile"))
    {
      logFile = cmd.getOptionValue("logfile").trim();
    }

    long time1 = System.currentTimeMillis();
    try
    {
      VmstatLogProcessor vmstatLogProcessor = new VmstatLogProcessor();

      // Command-line patterns replace the constructor defaults only when non-empty.
      if(!StringParseUtility.isEmptyOrNull(fkp))
      {
        vmstatLogProcessor.setFileKeyExtractPattern(Pattern.compile(fkp));
      }

      if(fkpgroups != null)
      {
        vmstatLogProcessor.setFileKeyExtractGroups(fkpgroups);
      }

      if(!StringParseUtility.isEmptyOrNull(fhp))
      {
        vmstatLogProcessor.setFileHostNameExtractPattern(Pattern.compile(fhp));
      }

      if(!StringParseUtility.isEmptyOrNull(httpfhp))
      {
        vmstatLogProcessor.setHttpFileHostNameExtractPattern(Pattern.compile(httpfhp));
      }

      if(outDir != null)
      {
        vmstatLogProcessor.setOutputDir(outDir);
      }      

      // Logging settings are applied before initLogger is called further down.
      vmstatLogProcessor.setLoggingEnabled(enableLog);
      if(logFile != null)
      {
        vmstatLogProcessor.setLogFileName(logFile);
      }      

      vmstatLogProcessor.setNumberOfThreads(numThreads);
      vmstatLogProcessor.setAnalysisTimeFilter(beginStr, endStr, duration);

      if(toutPerFl > 0 ) vmstatLogProcessor.setForceTimeOutPerAnalysis(toutPerFl);
      if(totalTout > 0 ) vmstatLogProcessor.setOverallForceTimeOut(totalTout);

      if(sumFile != null)
      {
        vmstatLogProcessor.setSummaryOutputFileName(sumFile);
      }

      for(String str: lFiles)
      {
        vmstatLogProcessor.addSource(str);
      }

      vmstatLogProcessor.setCsvEnabled(isCsvEnabled);
      vmstatLogProcessor.initLogger();

      // process specific timeouts      
      if(sTos != null)
      {
        for(String str: sTos)
        {
          try
          {
            // A pair like "vmstat.dat=5000" registers a 5000 ms timeout for "vmstat.dat"; entries
            // without "=" or with a non-numeric value are skipped by the empty catch.
            String[] strs = str.split("=");
            vmstatLogProcessor.addSpecificTimeOut(strs[0], Long.parseLong(strs[1]));
          }
          catch(Exception e)
          {
          }
        }
      }

      // Runs the whole analysis; any exception from setup or processing is logged and ends the JVM
      // with status 1.
      vmstatLogProcessor.process();
    }
    catch(Exception e)
    {
      LOG.error("Error processing logs", e);
      System.exit(1);
    }
    // Logs the elapsed wall time in milliseconds, then System.exit(0) ends the JVM, including any
    // threads still running.
    LOG.info("Total time taken : " + (System.currentTimeMillis() - time1));
    System.exit(0);
  }

}
