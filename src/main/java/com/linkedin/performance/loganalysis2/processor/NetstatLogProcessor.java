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

/**
 * This class is used to parse and extract out the Netstat Logs
 */
public class NetstatLogProcessor extends AbstractLogProcessor {

  /**
   * The logger is registered under AbstractLogProcessor, so messages from this class appear under
   * that logger's name and level settings.
   */
  private static final Log LOG = LogFactory.getLog(AbstractLogProcessor.class);
  /**
   * Filter to filter out only the netstat*.dat files.
   */
  protected static final StringFilterCondition fFilter = new StringFilterCondition();

  static {
    // The include pattern is a regular expression. "netstat.*dat" matches "netstat" followed by
    // any characters and then "dat", so names such as netstat_1.dat pass, and so would any name
    // merely ending in "dat" after "netstat".
    List<String> defaultIncludeList = new ArrayList<String>();
    // This filter is static and shared by every instance, so adding patterns to it changes the
    // file selection of all NetstatLogProcessor objects.
    defaultIncludeList.add("netstat.*dat");
    fFilter.addIncludePatterns(defaultIncludeList);
  }

  /**
   * The defaults set here can be overridden after construction. main does exactly that for the
   * patterns, output dir and timeouts it receives.
   */
  public NetstatLogProcessor() {
    super();
    // The logger class name is given as a string literal, so it must be updated by hand if this
    // class is renamed or moved.
    setLoggerClass("com.linkedin.performance.loganalysis2.processor.NetstatLogProcessor");

    // Each netstat file is analyzed on its own.
    setDataGroupingBasedOn(LogProcessor.DATA_GROUP_FILE_BASED);

    // Files are keyed by the name of the directory that holds them.
    setFileKeyExtractPattern(Pattern.compile(".*/([^/]*)/netstat.*"));
    // The key pattern is matched against the full path, not just the file name. Without this, the
    // "/dir/" part of the pattern could never match. For example, /data/host1/netstat_1.dat yields
    // the key host1.
    setFileKeyExtractPatternOnFullPath(true);

    // Pattern to extract out the host name from the full path of each netstat file
    setFileHostNameExtractPattern(Pattern.compile(".*/([^/]*)/netstat.*"));
    // The host name pattern also needs the full path, for the same reason as the key pattern, and
    // it extracts the same parent directory name (host1 in the example above).
    setFileHostNameExtractPatternOnFullPath(true);

    // Only Process the NetStat *.dat files.
    setFileFilter(fFilter);

    // Enable Multi Threaded Processing
    setMultiThreaded(true);

    // Basic Analyzer Class using which we will analyze each individual netstat*.dat logs.
    setAnalysisClass("com.linkedin.performance.loganalysis2.NetstatAnalyzer");

    // Logging setting for the process
    setLoggingEnabled(true);

    // Output Writer that writes data to a output Folder for Netstat data
    setOutputWriterClass("com.linkedin.performance.loganalysis2.NetstatOutputWriter");

    // Generates a file that summarizes the data
    setGenerateSummaryFile(true);
    // This is relative output naming. The -sumfile option from main replaces this name.
    setSummaryOutputFileName("netstat.html");

    // Summary is sorted by the top Total CPU count
    setSummarySortColumn("Max Total CPU");

    // Text for the Center of the summary page
    setSummaryTableName("NETSTAT ANALYSIS SUMMARY");

    // The group id is left out of this processor's output.
    setAddGroupId(false);

    // Do not generate minute only based graphs
    setPlotMinuteOnlyGraph(false);
    // Do not add the host count data to the output
    setAddHostCount(false);

  }

  /**
   * Main tool to do log analysis with. It reads the source file (directory or file or URL) and parsers out the log and
   * generates the output
   *
   * @param args
   */
  public static void main(String[] args) {

    // Every option takes a value except "csv", which is a presence-only switch. For the options
    // that take a value, the word "None" (in any case) means unset.
    String usageInfo = "Options";
    Options options = new Options();
    options.addOption("t", true, "Number of threads to process logs");
    options.addOption("in", true, "REQUIRED: Comma separated list of Input sources");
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

    // The parser is used to recognize command-line arguments
    CommandLine cmd = null;
    // PosixParser is used as the Commons CLI parser. Multi-letter options such as "odir" are given
    // with a single dash, e.g. -odir out.
    CommandLineParser parser = new PosixParser();

    // On a parse error the program exits with status 1 before cmd is used, so cmd cannot be null
    // past this block.
    try {
      cmd = parser.parse(options, args);
    } catch (ParseException e) {
      LOG.error("Error parsing arguments");
      LOG.error(e.getMessage());
      System.exit(1);
    }

    // If input source information is given, then we will proceed with it, otherwise we will quit with a usage message.
    if (!cmd.hasOption("in")) {
      // A missing -in option prints the usage text and exits with status 1. It is the only
      // required option.
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(usageInfo, options);
      System.exit(1);
    }

    // Extracting out the Input sources given by the user
    String lFile = null;
    // After the check above this condition always holds. It guards against the value read here
    // being absent.
    if (cmd.hasOption("in")) {
      lFile = cmd.getOptionValue("in").trim();
    }

    // Extracting out the Input sources given by the user (Splitting on the ',')
    String[] lFiles = null;
    // An -in value that is blank after trimming leaves lFiles null, and the loop that adds sources
    // would then throw. That exception is caught and logged by the outer try.
    if (!StringParseUtility.isEmptyOrNull(lFile)) {
      // Entries are split on commas but not trimmed, so "a, b" adds the source " b" with a leading
      // space.
      lFiles = lFile.split(",");
    }

    // Extract out the number of threads to be used
    int numThreads = 5;
    // Defaults to 5 threads when -t is absent. A non-numeric value falls back to 1 thread. Zero or
    // negative values are passed through unchanged.
    if (cmd.hasOption("t")) {
      try {
        numThreads = Integer.parseInt(cmd.getOptionValue("t").trim());
      } catch (NumberFormatException e) {
        LOG.error(e.getMessage());
        numThreads = 1;
      }
    }

    // Date formatter to be used to convert the date to be used for filtering out the logs to be analyzed (extracted) based
    // on a specified duration.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    // Current Date of this system
    Date dt = new Date();

    // Begin Date can be set explicitly by the user or it can be calculated based on a specific duration before the
    // current time.
    String beginStr = null;
    // "None" clears the begin time and "Now" becomes the current local time in yyyy/MM/dd
    // HH:mm:ss. Any other text is passed on as given.
    if (cmd.hasOption("begin")) {
      beginStr = cmd.getOptionValue("begin").trim();
      if ("None".equalsIgnoreCase(beginStr.trim())) {
        beginStr = null;
      } else if ("Now".equalsIgnoreCase(beginStr.trim())) {
        beginStr = sdf.format(dt);
      }
    }
    // Explicit End Date
    String endStr = null;
    // The end time follows the same None/Now rules as the begin time.
    if (cmd.hasOption("end")) {
      endStr = cmd.getOptionValue("end").trim();
      if ("None".equalsIgnoreCase(endStr.trim())) {
        endStr = null;
      } else if ("Now".equalsIgnoreCase(endStr.trim())) {
        endStr = sdf.format(dt);
      }
    }
    // Alternative to explicitly specifying the begin and end dates, we can specify the duration in seconds to calculate
    // the begin date.
    long duration = -1;
    // A duration of -1 means no duration was given. A non-numeric value is logged and leaves it at
    // -1. How this value combines with begin and end is decided by setAnalysisTimeFilter.
    if (cmd.hasOption("duration")) {
      String durVal = cmd.getOptionValue("duration").trim();
      if (!"None".equalsIgnoreCase(durVal.trim())) {
        try {
          duration = Long.parseLong(durVal);
        } catch (Exception e) {
          LOG.error(e.getMessage());
        }
      }
    }

    // For each file that needs to be processed, we can specify the timeout for it. The process will stop parsing out the
    // given file after that timeout.
    long toutPerFl = -1;
    // The per-analysis timeout is applied only when it is greater than 0. A -1, zero, "None" or an
    // unparseable value all keep the processor default.
    if (cmd.hasOption("tof")) {
      String totTo = cmd.getOptionValue("tof").trim();
      if (!"None".equalsIgnoreCase(totTo)) {
        try {
          toutPerFl = Long.parseLong(totTo);
        } catch (Exception e) {
          LOG.error(e.getMessage());
        }
      }
    }

    // If the total process runs for the given amount of time, the process will stop.. and will generate the outputs
    long totalTout = -1;
    // The overall timeout follows the same rule: it is applied only when positive.
    if (cmd.hasOption("to")) {
      String totTo = cmd.getOptionValue("to").trim();
      if (!"None".equalsIgnoreCase(totTo)) {
        try {
          totalTout = Long.parseLong(totTo);
        } catch (Exception e) {
          LOG.error(e.getMessage());
        }
      }
    }

    // Extracting out the directory where the output has to be written to
    String outDir = null;
    // When -odir is absent, the output directory keeps the processor default.
    if (cmd.hasOption("odir")) {
      outDir = cmd.getOptionValue("odir").trim();
    }

    // If the summary file needs to be written out, where does one write it out to
    String sumFile = null;
    if (cmd.hasOption("sumfile")) {
      sumFile = cmd.getOptionValue("sumfile").trim();
    }

    // For each source, one can specify the time out for it by specifying it through the specificto.
    String sTo = null;
    // The expected format is a comma-separated list of source=millis pairs, e.g.
    // "hostA=60000,hostB=120000". "None" disables it.
    if (cmd.hasOption("specificto")) {
      sTo = cmd.getOptionValue("specificto").trim();
    }
    String sTos[] = null;
    if (!StringParseUtility.isEmptyOrNull(sTo) && !"None".equalsIgnoreCase(sTo.trim())) {
      sTos = sTo.split(",");
    }

    // REGEX pattern we can use to extract the File Key. File Keys are used to group together files under 1 Key for
    // eventually reading them as a stream.
    String fkp = null;
    // When present, this pattern replaces the constructor's directory-based key pattern. The
    // full-path matching flag stays true.
    if (cmd.hasOption("fkp")) {
      fkp = cmd.getOptionValue("fkp").trim();
      if ("None".equalsIgnoreCase(fkp.trim())) {
        fkp = null;
      }
    }

    // REGEX pattern to extract the File Host Name for each source file
    String fhp = null;
    // When present, this pattern replaces the directory-based host name pattern. It is still
    // matched on the full path.
    if (cmd.hasOption("fhp")) {
      fhp = cmd.getOptionValue("fhp").trim();
      if ("None".equalsIgnoreCase(fhp.trim())) {
        fhp = null;
      }
    }

    // REGEX Pattern to extract the File Host name for each of the http access logs.
    String httpfhp = null;
    if (cmd.hasOption("httpfhp")) {
      httpfhp = cmd.getOptionValue("httpfhp").trim();
      if ("None".equalsIgnoreCase(httpfhp.trim())) {
        httpfhp = null;
      }
    }

    // Each REGEX pattern has a group. The integers in different groups can be used to extract out the values
    int[] fkpgroups = null;
    // Group numbers are parsed as integers, e.g. "1,2" gives {1, 2}. A non-numeric entry throws
    // NumberFormatException here, outside any try, and stops main.
    if (cmd.hasOption("fkpgroups")) {
      String fkpg = cmd.getOptionValue("fkpgroups").trim();
      if (!"None".equalsIgnoreCase(fkpg.trim())) {
        String[] strs = fkpg.split(",");
        fkpgroups = new int[strs.length];
        for (int i = 0; i < fkpgroups.length; i++) {
          fkpgroups[i] = Integer.parseInt(strs[i].trim());
        }
      }
    }

    // If Logging needs to be enabled for the process
    boolean enableLog = true;
    // Logging stays on when -enablelog is absent. When it is given, only "true" or "on" (in any
    // case) keep it on, and any other value turns it off.
    String eLog = null;
    if (cmd.hasOption("enablelog")) {
      eLog = cmd.getOptionValue("enablelog").trim();
      if ("true".equalsIgnoreCase(eLog) || "on".equalsIgnoreCase(eLog)) {
        enableLog = true;
      } else {
        enableLog = false;
      }
    }

    // Check to see if CSV (Comma separated values) need to be written out
    boolean isCsvEnabled = false;
    // CSV is enabled only by the presence of -csv, because the option takes no argument.
    if (cmd.hasOption("csv")) {
      isCsvEnabled = true;
    }

    // Where is the log File Name to which the logs have to be written
    String logFile = null;
    if (cmd.hasOption("logfile")) {
      logFile = cmd.getOptionValue("logfile").trim();
    }

    // Time noted to evaluate the time taken for the process
    long time1 = System.currentTimeMillis();
    // Any exception from setup or processing is logged and the program exits with status 1.
    try {

      // Creating the NetstatLog Processor + all the settings done which we extracted out from the arguments.
      NetstatLogProcessor netstatLogProcessor = new NetstatLogProcessor();
      // Pattern.compile throws PatternSyntaxException for an invalid regex. That ends the run
      // through the outer catch.
      if (!StringParseUtility.isEmptyOrNull(fkp)) {
        netstatLogProcessor.setFileKeyExtractPattern(Pattern.compile(fkp));
      }

      if (fkpgroups != null) {
        netstatLogProcessor.setFileKeyExtractGroups(fkpgroups);
      }

      if (!StringParseUtility.isEmptyOrNull(fhp)) {
        netstatLogProcessor.setFileHostNameExtractPattern(Pattern.compile(fhp));
      }
      if (!StringParseUtility.isEmptyOrNull(httpfhp)) {
        netstatLogProcessor.setHttpFileHostNameExtractPattern(Pattern.compile(httpfhp));
      }

      if (outDir != null) {
        netstatLogProcessor.setOutputDir(outDir);
      }

      // The logging flag, log file, sources and CSV flag are all set before initLogger. The logger
      // setup presumably reads these settings, so this order should be kept.
      netstatLogProcessor.setLoggingEnabled(enableLog);

      if (logFile != null) {
        netstatLogProcessor.setLogFileName(logFile);
      }

      netstatLogProcessor.setNumberOfThreads(numThreads);
      // Null begin or end values and a -1 duration are passed straight through. Their meaning is
      // left to the processor.
      netstatLogProcessor.setAnalysisTimeFilter(beginStr, endStr, duration);
      if (toutPerFl > 0) {
        netstatLogProcessor.setForceTimeOutPerAnalysis(toutPerFl);
      }

      if (totalTout > 0) {
        netstatLogProcessor.setOverallForceTimeOut(totalTout);
      }

      if (sumFile != null) {
        netstatLogProcessor.setSummaryOutputFileName(sumFile);
      }

      // Add Sources to the NetstatLogProcessor
      for (String str : lFiles) {
        // Each comma-separated entry becomes its own source: a file, a directory or a URL.
        netstatLogProcessor.addSource(str);
      }

      netstatLogProcessor.setCsvEnabled(isCsvEnabled);

      // Specific timeouts are added only after the logger is initialised and before process, so
      // they apply to the run that follows.
      netstatLogProcessor.initLogger();

      // Processing out the Given Source specific Timeouts.
      if (sTos != null) {
        for (String str : sTos) {
          // A pair with no "=", an empty or missing value, or a non-numeric value is skipped
          // silently. The remaining pairs are still applied.
          try {
            String[] strs = str.split("=");
            netstatLogProcessor.addSpecificTimeOut(strs[0], Long.parseLong(strs[1]));
          } catch (Exception e) {
            // Ignore this exception
          }
        }
      }

      // Start the process
      netstatLogProcessor.process();

    } catch (Exception e) {
      LOG.error("Error processing logs", e);
      System.exit(1);
    }

    // Final time taken calculated and displayed
    LOG.info("Total time taken : " + (System.currentTimeMillis() - time1));

    // Exit
    System.exit(0);
  }
}
