/*
 * Sets up and runs log processing for public access logs from the command line. The static block
 * fills a file filter that all instances share, and two ParsePosition maps. The constructor sets
 * the base processor's settings. applySpecificParsers builds one LogParser from the two regexes
 * and registers it under three names for each frontier app. main reads Apache Commons CLI options,
 * turns None into null and Now into the current time, copies the values onto a new processor, adds
 * sources and specific timeouts, and calls process; any exception there is logged and exits with
 * status 1.
 */
package com.linkedin.performance.loganalysis2.processor;

import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.performance.loganalysis2.LogParser;
import com.linkedin.performance.loganalysis2.ParsePosition;
import com.linkedin.performance.loganalysis2.SerializingSummaryOutputWriter;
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

public class PublicAccessLogProcessor extends AbstractLogProcessor
{

  private static final Log LOG = LogFactory.getLog(AbstractLogProcessor.class);
  /**
   * Static, so every instance shares it; the static block below gives it one include pattern and
   * one exclude pattern.
   */
  protected final static StringFilterCondition fFilter = new StringFilterCondition();
  /**
   * Capture groups: 1 is the timestamp, 2 is the second comma-separated field of the first
   * bracket, 3 and 4 are the next two bracketed values, 5 is the word before the parenthesis, 6 is
   * the type= value and 7 is the elapsed milliseconds.
   */
  protected static final String       FRONTIER_PATTERN     = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[\\(\\w+[^,]*,([^,]*),[^\\]]*\\](?:\\[[^\\]]*\\])*\\] \\[([^\\]]*)\\] \\[([^\\]]*)\\] (\\w+)\\([^\\[]*\\[type=([^\\]]*)\\].* in (\\d+)ms\\s{0,1}$";
  /**
   * Same layout as FRONTIER_PATTERN but with no type= group, so the elapsed milliseconds move to
   * group 6.
   */
  protected static final String       FRONTIER_PATTERN1     = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[\\(\\w+[^,]*,([^,]*),[^\\]]*\\](?:\\[[^\\]]*\\])*\\] \\[([^\\]]*)\\] \\[([^\\]]*)\\] (\\w+).* in (\\d+)ms\\s{0,1}$";
  protected static final ParsePosition FRONTIER_POSITION      = new ParsePosition();
  protected static final ParsePosition FRONTIER_POSITION1      = new ParsePosition();
  /**
   * Per-instance list; duplicates are kept, because addFrontierApps only skips null or empty
   * names.
   */
  protected List<String> frontierApps = new ArrayList<String>();
  
  static
  {
    java.util.List<String> defaultIncludeList = new java.util.ArrayList<String>();
    defaultIncludeList.add("_public_access");
    java.util.List<String> defaultExcludeList = new java.util.ArrayList<String>();
    defaultExcludeList.add("engine_public_access");
    
    fFilter.addIncludePatterns(defaultIncludeList);
    fFilter.addExcludePatterns(defaultExcludeList);
    // Slot 0 takes group 1 (timestamp) and slot 1 takes group 2. Slot 2 takes groups 4, 5 and 6,
    // with "." also given. Slot 4 takes group 3 and slot 3 takes group 7, the millisecond count.
    FRONTIER_POSITION.addPosition(0, new int[]
    { 1 });
    FRONTIER_POSITION.addPosition(1, new int[]
    { 2 });
    FRONTIER_POSITION.addPosition(2, new int[]
    { 4, 5, 6 }, ".");
    FRONTIER_POSITION.addPosition(4, new int[]
    { 3 });
    FRONTIER_POSITION.addPosition(3, new int[]
    { 7 });
    
    // Same slots as above, except that slot 2 takes only groups 4 and 5 and slot 3 takes group 6,
    // since FRONTIER_PATTERN1 lacks the type= group.
    FRONTIER_POSITION1.addPosition(0, new int[]
    { 1 });
    FRONTIER_POSITION1.addPosition(1, new int[]
    { 2 });
    FRONTIER_POSITION1.addPosition(2, new int[]
    { 4, 5 }, ".");
    FRONTIER_POSITION1.addPosition(4, new int[]
    { 3 });
    FRONTIER_POSITION1.addPosition(3, new int[]
    { 6 });
  }
  
  public PublicAccessLogProcessor()
  {
    super();
    this.setLoggerClass("com.linkedin.performance.loganalysis2.processor.PublicAccessLogProcessor");
    this.setDataGroupingBasedOn(1);
    // Group 1 is the text before _public_access; for a file named web_public_access.log it yields
    // web. main replaces this pattern when -fkp is given.
    this.setFileKeyExtractPattern(Pattern.compile("(.*)_public_access"));
    this.setFileFilter(fFilter);
    this.setMultiThreaded(true);
    this.setAnalysisClass("com.linkedin.performance.loganalysis2.PublicAccessLogAnalyzer2");
    this.setLoggingEnabled(true);
    this.setOutputWriterClass("com.linkedin.performance.loganalysis2.PublicAccessOutputWriter");
    this.setGenerateSummaryFile(true);
    this.setSummaryOutputFileName("public_access_summary.html");
    this.setSummarySortColumn("Source");
    this.setSummaryTableName("PUBLIC ACCESS LOG ANALYSIS SUMMARY");
    this.setSmartFileParsingEnabled(true);
    this.setPlotMinuteOnlyGraph(false);
    // Seeds two default frontier apps, so applySpecificParsers has names to register unless the
    // list is changed.
    this.addFrontierApps("profile-svcs");
    this.addFrontierApps("lmt");
  }
  
  /**
   * applySpecificParsers reads the list as it stands when it is called, so apps added after that
   * point get no parser.
   */
  public void addFrontierApps(String appName)
  {
    if (!StringParseUtility.isEmptyOrNull(appName))
    {
      this.frontierApps.add(appName);
    }
  }
  
  protected void applySpecificParsers()
  {
    // With no frontier apps, no LogParser is built and nothing is registered.
    if (frontierApps == null || frontierApps.size() == 0)
    {
      return;
    }
    
    // All names registered below share this one parser instance. FRONTIER_PATTERN, which needs a
    // [type=...] block, is added before the looser FRONTIER_PATTERN1, and init runs once after
    // both are added.
    LogParser logParser = new LogParser();
    logParser.addPatternAndParsePosition(Pattern.compile(FRONTIER_PATTERN), FRONTIER_POSITION);
    logParser.addPatternAndParsePosition(Pattern.compile(FRONTIER_PATTERN1), FRONTIER_POSITION1);
    logParser.init();
    
    // Each app is registered under three names: for an app called a, these are a, a_reduced and
    // a_full.
    for (String frontierApp : frontierApps)
    {
      addSpecificParsers(frontierApp, logParser);
      addSpecificParsers(frontierApp + "_reduced", logParser);
      addSpecificParsers(frontierApp + "_full", logParser);
    }
  }

  public static void main(String[] args)
  {
    String usageInfo = "Options";
    Options options = new Options();
    options.addOption("t", true, "Number of threads to process logs");
    options.addOption("in", true, "REQUIRED: Comma separated list of Input sources");
    options.addOption("odir", true, "Output directory");
    options.addOption("exportdir", true, "Output directory for export data");
    options.addOption("begin", true, "Begin Filter Time");
    options.addOption("duration", true, "Filter duration");
    options.addOption("tof", true, "Time out for per analysis in milliseconds");
    options.addOption("to", true, "Overall Timeout in milliseconds");
    options.addOption("specificto", true, "Specific Timeout in milliseconds");
    options.addOption("end", true, "End Filter Time");
    options.addOption("sumfile", true, "Summary File name");
    options.addOption("enablelog", true, "If Enable Logging");
    options.addOption("logfile", true, "Log File to log data");
    options.addOption("fkp", true, "File Key Extract Pattern");
    options.addOption("fkpgroups", true, "File Key Extract Pattern Groups");
    options.addOption("fhp", true, "File Host Name Extract Pattern");
    options.addOption("httpfhp", true, "File Host Name Extract Pattern");
    options.addOption("export", true, "To get the detailed data in export format");
    options.addOption("csv", true, "To get the detailed data in csv format");
    options.addOption("delafterprocess", true, "If delete input file after processing");
    options.addOption("config", true, "Config file name");
    options.addOption("graphs", true, "Whether or not to generate graphs");

    // cmd is read only after a successful parse, because a ParseException exits the JVM first.
    CommandLine cmd = null;
    CommandLineParser parser = new PosixParser();
    try
    {
      cmd = parser.parse(options, args);
    }
    catch (ParseException e)
    {
      LOG.error("Error parsing arguments");
      LOG.error(e.getMessage());
      System.exit(1);
    }
    // -in is the only required option; without it the usage text is printed and the JVM exits with
    // status 1.
    if (!cmd.hasOption("in"))
    {
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(usageInfo, options);
      System.exit(1);
    }

    String lFile = null;
    if (cmd.hasOption("in"))
    {
      lFile = cmd.getOptionValue("in").trim();
    }
    String[] lFiles = null;
    if (!StringParseUtility.isEmptyOrNull(lFile))
    {
      // Splits on commas without trimming, so "a, b" gives the sources "a" and " b".
      lFiles = lFile.split(",");
    }

    String config = null;
    if (cmd.hasOption("config"))
    {
      config = cmd.getOptionValue("config").trim();
      // None, in any letter case, means no config file; config stays null and setConfigFile is
      // skipped.
      if ("None".equalsIgnoreCase(config.trim()))
      {
        config = null;
      }
    }

    // Defaults to 5 threads. A non-numeric -t logs the error and drops to 1 thread rather than
    // keeping 5.
    int numThreads = 5;
    if (cmd.hasOption("t"))
    {
      try
      {
        numThreads = Integer.parseInt(cmd.getOptionValue("t").trim());
      }
      catch (NumberFormatException e)
      {
        LOG.error(e.getMessage());
        numThreads = 1;
      }
    }

    // dt is taken once, so Now for both -begin and -end becomes the same yyyy/MM/dd HH:mm:ss
    // string.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    Date dt = new Date();

    String beginStr = null;
    if (cmd.hasOption("begin"))
    {
      beginStr = cmd.getOptionValue("begin").trim();
      if ("None".equalsIgnoreCase(beginStr.trim()))
      {
        beginStr = null;
      }
      else if ("Now".equalsIgnoreCase(beginStr.trim()))
      {
        beginStr = sdf.format(dt);
      }
    }

    String endStr = null;

    if (cmd.hasOption("end"))
    {
      endStr = cmd.getOptionValue("end").trim();
      if ("None".equalsIgnoreCase(endStr.trim()))
      {
        endStr = null;
      }
      else if ("Now".equalsIgnoreCase(endStr.trim()))
      {
        endStr = sdf.format(dt);
      }
    }

    // -1 marks no duration; a non-numeric value logs the error and keeps -1.
    long duration = -1;
    if (cmd.hasOption("duration"))
    {
      String durVal = cmd.getOptionValue("duration").trim();
      if (!"None".equalsIgnoreCase(durVal.trim()))
      {
        try
        {
          duration = Long.parseLong(durVal);
        }
        catch (Exception e)
        {
          LOG.error(e.getMessage());
        }
      }
    }

    // -1 means unset. It is applied only when positive, so 0 or a negative value also leaves the
    // processor's default; -to below works the same way.
    long toutPerFl = -1;
    if (cmd.hasOption("tof"))
    {
      String totTo = cmd.getOptionValue("tof").trim();
      if (!"None".equalsIgnoreCase(totTo))
      {
        try
        {
          toutPerFl = Long.parseLong(totTo);
        }
        catch (Exception e)
        {
          LOG.error(e.getMessage());
        }
      }
    }

    long totalTout = -1;
    if (cmd.hasOption("to"))
    {
      String totTo = cmd.getOptionValue("to").trim();
      if (!"None".equalsIgnoreCase(totTo))
      {
        try
        {
          totalTout = Long.parseLong(totTo);
        }
        catch (Exception e)
        {
          LOG.error(e.getMessage());
        }
      }
    }

    String outDir = null;
    if (cmd.hasOption("odir"))
    {
      outDir = cmd.getOptionValue("odir").trim();
    }
    String exportD = null;
    if (cmd.hasOption("exportdir"))
    {
      exportD = cmd.getOptionValue("exportdir").trim();
    }

    String sumFile = null;
    if (cmd.hasOption("sumfile"))
    {
      sumFile = cmd.getOptionValue("sumfile").trim();
    }

    String sTo = null;
    if (cmd.hasOption("specificto"))
    {
      sTo = cmd.getOptionValue("specificto").trim();
    }
    String[] sTos = null;
    // Expects comma-separated name=millis pairs; they are split here and applied after initLogger.
    if (!StringParseUtility.isEmptyOrNull(sTo) && !"None".equalsIgnoreCase(sTo.trim()))
    {
      sTos = sTo.split(",");
    }

    String fkp = null;
    if (cmd.hasOption("fkp"))
    {
      fkp = cmd.getOptionValue("fkp").trim();
      if ("None".equalsIgnoreCase(fkp.trim()))
      {
        fkp = null;
      }
    }

    String fhp = null;
    if (cmd.hasOption("fhp"))
    {
      fhp = cmd.getOptionValue("fhp").trim();
      if ("None".equalsIgnoreCase(fhp.trim()))
      {
        fhp = null;
      }
    }

    String httpfhp = null;
    if (cmd.hasOption("httpfhp"))
    {
      httpfhp = cmd.getOptionValue("httpfhp").trim();
      if ("None".equalsIgnoreCase(httpfhp.trim()))
      {
        httpfhp = null;
      }
    }

    // Comma-separated group numbers, each trimmed; for example " 1, 2" becomes {1, 2}.
    int[] fkpgroups = null;
    if (cmd.hasOption("fkpgroups"))
    {
      String fkpg = cmd.getOptionValue("fkpgroups").trim();
      if (!"None".equalsIgnoreCase(fkpg.trim()))
      {
        String[] strs = fkpg.split(",");
        fkpgroups = new int[strs.length];
        for (int i = 0; i < fkpgroups.length; i++)
        {
          fkpgroups[i] = Integer.parseInt(strs[i].trim());
        }
      }
    }

    // enablelog and graphs pass true as the third argument, while export, csv and delafterprocess
    // pass false.
    boolean enableLog = parseBooleanOption(cmd, "enablelog", true);
    boolean exp = parseBooleanOption(cmd, "export", false);
    boolean csv = parseBooleanOption(cmd, "csv", false);
    boolean del = parseBooleanOption(cmd, "delafterprocess", false);

    String logFile = null;
    if (cmd.hasOption("logfile"))
    {
      logFile = cmd.getOptionValue("logfile").trim();
    }

    boolean shouldGenerateGraphs = parseBooleanOption(cmd, "graphs", true);
    // Start of the elapsed time logged before exit; it covers construction, setup and process.
    long time1 = System.currentTimeMillis();

    try
    {
      PublicAccessLogProcessor elp = new PublicAccessLogProcessor();
      if (!StringParseUtility.isEmptyOrNull(config))
      {
        elp.setConfigFile(config);
      }
      elp.setCsvEnabled(csv);
      elp.setExportEnabled(exp);
      // -export switches on both export settings together.
      elp.setAnalysisExportEnabled(exp);
      elp.setDeleteFileAfterProcessing(del);
      elp.setShouldGraph(shouldGenerateGraphs);
      if (!StringParseUtility.isEmptyOrNull(exportD))
      {
        elp.setExportOutputDir(exportD);
      }
      // Command-line patterns replace the constructor defaults only when they are present and not
      // None.
      if (!StringParseUtility.isEmptyOrNull(fkp))
      {
        elp.setFileKeyExtractPattern(Pattern.compile(fkp));
      }

      if (fkpgroups != null)
      {
        elp.setFileKeyExtractGroups(fkpgroups);
      }
      if (!StringParseUtility.isEmptyOrNull(fhp))
      {
        elp.setFileHostNameExtractPattern(Pattern.compile(fhp));
      }
      if (!StringParseUtility.isEmptyOrNull(httpfhp))
      {
        elp.setHttpFileHostNameExtractPattern(Pattern.compile(httpfhp));
      }

      if (outDir != null)
      {
        elp.setOutputDir(outDir);
      }

      // Overrides the constructor's setLoggingEnabled(true) with the -enablelog value.
      elp.setLoggingEnabled(enableLog);
      if (logFile != null)
      {
        elp.setLogFileName(logFile);
      }

      elp.setNumberOfThreads(numThreads);
      // Receives nulls and -1 unchanged when the options are absent or None.
      elp.setAnalysisTimeFilter(beginStr, endStr, duration);
      if (toutPerFl > 0)
      {
        elp.setForceTimeOutPerAnalysis(toutPerFl);
      }
      if (totalTout > 0)
      {
        elp.setOverallForceTimeOut(totalTout);
      }
      // Without -sumfile, the constructor's summary file name stays and the summary writer becomes
      // SerializingSummaryOutputWriter. With -sumfile, only the file name changes.
      if (sumFile != null)
      {
        elp.setSummaryOutputFileName(sumFile);
      }
      else
      {
        elp.setSummaryOutputWriterClass(SerializingSummaryOutputWriter.class.getName());
      }

      // lFiles is null when "in" is blank after trimming. The loop then throws, and the outer catch
      // logs the error and exits with status 1.
      for (String source : lFiles)
      {
        elp.addSource(source);
      }

      // Runs after all settings and sources are in place and before the specific timeouts are
      // added.
      elp.initLogger();
      if (sTos != null)
      {
        for (String timeOutSpec : sTos)
        {
          try
          {
            // An entry without = or with a non-numeric value throws inside this try and is
            // skipped, so "a=500,b" adds only a with 500.
            String[] strs = timeOutSpec.split("=");
            elp.addSpecificTimeOut(strs[0], Long.parseLong(strs[1]));
          }
          catch (Exception e)
          {
            // if there is exception it is fine
          }
        }
      }

      elp.process();
    }
    catch (Exception e)
    {
      LOG.error("Error processing logs", e);
      System.exit(1);
    }

    // Milliseconds elapsed since time1, covering setup and processing.
    LOG.info("Total time taken : " + (System.currentTimeMillis() - time1));

    // The exit status is 0 from here, since a failure in processing has already exited with status 1.
    System.exit(0);
  }

}
