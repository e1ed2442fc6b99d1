/*
 * Analyzes JMeter's default XML sample output by matching each line against regular expressions
 * for complete `<httpSample>` tags, failure messages and other sample openings, each tied to a
 * ParsePosition that maps result slots to capture groups. The constructor gives the base analyzer
 * a data reader, a pattern that pulls the `ts` attribute and a date format that reads that value
 * as epoch milliseconds, so time filtering works on raw sample timestamps. `main` turns
 * command-line options into analyzer settings and a LogParser, then calls `process()`. It then
 * passes the parsed data to DefaultJmeterLogOutputWriter, and finally writes a test-details page
 * under a second output file name. Test details are gathered in a static map shared by every
 * instance.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.filters.TimeFilterCondition;
import com.linkedin.util.FileInformation;
import com.linkedin.util.StringParseUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.PosixParser;

/**
 * 
 * Log analyzer that processes default jmeter output
 *
 */
public class DefaultJmeterLogAnalyzer2 extends AbstractLogAnalyzer2 {
  /**
   * Groups 1 to 6 capture t, ts, s, lb, rc and by, and the tag must sit whole on one line. For
   * example, `<httpSample t="120" lt="80" ts="1300000000000" s="true" lb="home" rc="200" rm="OK"
   * by="5321"/>` yields 120, 1300000000000, true, home, 200 and 5321, since `(?:.*)` skips the
   * attributes in between.
   */
  private static final String DEFAULT_PATTERN =  "^<httpSample t=\"(\\d+)\"(?:.*)ts=\"(\\d+)\" s=\"(true|false)\" lb=\"([^\"]*)\" rc=\"([^\"]*)\"(?:.*)by=\"([^\"]*)\"(?:\\/)?>$";
  /**
   * Matches any line that opens a sample tag, including ones DEFAULT_PATTERN rejects because
   * attributes are missing or out of order. Group 1 holds everything after the tag name.
   */
  private static final String RESTART_PATTERN =  "^<httpSample (.*)$";
  /**
   * Group 1 is greedy, so the whole text between the first opening and the last closing
   * failureMessage tag on the line is captured.
   */
  private static final String FAILURE_MSG_PATTERN =  "<failureMessage>(.*)</failureMessage>";
  private static Pattern failMsgPattern =  Pattern.compile(FAILURE_MSG_PATTERN);
  private static Pattern defaultPattern =  Pattern.compile(DEFAULT_PATTERN);
  private static Pattern restartPattern =  Pattern.compile(RESTART_PATTERN);
  /**
   * A sample's start time, in epoch milliseconds; the reader takes it from here and reads it with
   * EpochMillisFormat to apply the time filter to each sample.
   */
  private static final String TIME_EXTRACT_PATTERN = "ts=\"(\\d+)\"";

  /**
   * Only `parse(String)` is overridden: the format pattern is ignored and the text is read as
   * decimal epoch milliseconds, so "1300000000000" becomes the Date for that instant. Non-numeric
   * text throws NumberFormatException rather than ParseException.
   */
  private static class EpochMillisFormat extends SimpleDateFormat
  {
    EpochMillisFormat(String pattern)
    {
      super(pattern);
    }

    @Override
    public Date parse(String source) throws ParseException
    {
      return new Date(Long.parseLong(source));
    }
  }
  
  
 

  /**
   * These are slot keys inside a ParsePosition, not regex group numbers. ERROR_MSG_INDEX and
   * EMPTY_HTTP_SAMPLE can both be 0 because they live in separate positions.
   */
  private static int TIME_INDEX = 0;
  private static int DATE_INDEX = 1;
  private static int ERROR_INDEX = 2;
  private static int LABEL_INDEX = 3;
  private static int HTTPCODE_INDEX = 4;
  private static int BYTES_INDEX = 5;
  private static int ERROR_MSG_INDEX = 0;
  
  
  Date beginDate = null;
  Date endDate = null;
  
  private static int EMPTY_HTTP_SAMPLE = 0;

  /**
   * position1, position2 and position3 pair with defaultPattern, failMsgPattern and restartPattern
   * in the order `main` registers them with the parser.
   */
  static ParsePosition position1 = new ParsePosition();
  static ParsePosition position2 = new ParsePosition();
  static ParsePosition position3 = new ParsePosition();
  static 
  {
    position1.addPosition(TIME_INDEX, new int[]{1});
    position1.addPosition(DATE_INDEX, new int[]{2});
    position1.addPosition(ERROR_INDEX, new int[]{3});
    position1.addPosition(LABEL_INDEX, new int[]{4});
    position1.addPosition(HTTPCODE_INDEX, new int[]{5});
    position1.addPosition(BYTES_INDEX, new int[]{6});
    position2.addPosition(ERROR_MSG_INDEX, new int[]{1});
    position3.addPosition(EMPTY_HTTP_SAMPLE, new int[]{1});
  }
  
  /**
   * Incremented under `_synObject` in the constructor, so instances receive ids 1, 2, 3 and so on,
   * in construction order.
   */
  private static int counter = 0;
  /**
   * Group 1 is the file name before "_perf-result", so "run1_perf-result.xml" gives the key
   * "run1".
   */
  private final Pattern fileKeyPattern = Pattern.compile("(.*)_perf-result.*"); 
  /**
   * Reads the `-begin` and `-end` option values, which have minute precision; seconds in the input
   * are not part of this pattern.
   */
  protected final SimpleDateFormat timeFilterTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
  private boolean allowFailure = false;
  private boolean addRefreshTag = false;


  
  
  public DefaultJmeterLogAnalyzer2(LogDataReader reader)
  {
    super();
    synchronized(_synObject)
    {
      counter ++;
     
      setId(counter);
    }
    setDataReader(reader);
    setTimeExtractPattern(TIME_EXTRACT_PATTERN);
    // Replaces the base formatter, so timestamps taken with TIME_EXTRACT_PATTERN are read as epoch
    // milliseconds; defaultFormatString is passed only to satisfy the constructor.
    dateFormatter = new EpochMillisFormat(defaultFormatString);
    
    setFileTypeSuffix("da");
  }
  
  /**
   * Sets only the file key pattern; the line parser is supplied separately through `setParser`, as
   * `main` does before `process()`.
   */
  @Override
  protected void initDefaultParsers() 
  {
    setFileKeyExtractPattern(fileKeyPattern);
  }
  
  /**
   * Falls back to 1.0 whenever the base duration is zero or negative, for example when every
   * sample shares one timestamp, so callers never receive zero.
   */
  @Override
  public double getAnalysisDurationInSec()
  {
    double dt = super.getAnalysisDurationInSec();
    if (dt > 0) 
    {
      return dt;
    }
    return 1.0;
  }
  
  /**
   * Four cases apply. With a begin time and a positive duration, the window is begin plus
   * duration. With a begin time, no positive duration and an end time, the window is begin to end.
   * With only an end time and a positive duration, the window ends at end. In any other case
   * `filter` is left unchanged. A parse error is printed and also leaves the previous filter in
   * place.
   */
  public void setAnalysisTimeFilter(String beginStr, String endStr, long duration)
  {
    try 
    {
      if (!StringParseUtility.isEmptyOrNull(beginStr)) 
      {
        Date begDate = timeFilterTimeFormat.parse(beginStr);
        if (duration > 0)
        {
          filter = TimeFilterCondition.getTimeFilter(begDate, duration);
        }
        else if (!StringParseUtility.isEmptyOrNull(endStr))
        {
          Date endDate = timeFilterTimeFormat.parse(endStr);
          filter = TimeFilterCondition.getTimeFilter(begDate, endDate);
        }
      }
      else if (!StringParseUtility.isEmptyOrNull(endStr))
      {
        Date endDate = timeFilterTimeFormat.parse(endStr);
        if (duration > 0) 
        {
          filter = TimeFilterCondition.getTimeFilter(duration, endDate);
        }
      }
    }
    
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Lines without a timestamp, such as failure messages, are passed on within the window.
    if (filter != null)
    {
      dataReader.setSemiAdvancedRead(true);
    }
  }

  public boolean isAllowFailure() {
    return allowFailure;
  }

  public void setAllowFailure(boolean bAllowFailure) {
    this.allowFailure = bAllowFailure;
  }
  
  public boolean isAddRefreshTag() {
    return addRefreshTag;
  }

  public void setAddRefreshTag(boolean addRefreshTag) {
    this.addRefreshTag = addRefreshTag;
  }

  /**
   * Static, so `setTestDetails` called on any instance replaces the map for all of them; `main`
   * fills this map before any analyzer exists.
   */
  static Map<String, String> testDetailsMap = new HashMap<String, String>();
  public void setTestDetails(Map<String, String> testDetails)
  {
    this.testDetailsMap = testDetails;
  }
  public Map<String, String> getTestDetails()
  {
    return this.testDetailsMap;
  }
  
  
  public void setMinuteOnlyPlot(boolean bMinuteOnly)
  {
    this.plotMinuteOnlyGraph = bMinuteOnly;
  }
  public boolean  getMinuteOnlyPlot()
  {
    return this.plotMinuteOnlyGraph;
  }
  
  
  public static void main(String[] args) 
  {
    
    String usageInfo = "Options";
    Options options = new Options();
    options.addOption("in", true, "File locations of the log file to be processed");
    options.addOption("odir", true, "Output directory");
    options.addOption("of", true, "Output Jmeter File Name");
    options.addOption("export", false, "To get the detailed data in export format");
    options.addOption("csv", false, "To get the detailed data in csv format");
    options.addOption("exportdir", true, "Output directory for export data");
    options.addOption("duration", true, "Duration of processing in seconds");
    options.addOption("begin", true, "Begin Time");
    options.addOption("end", true, "End Time");
    options.addOption("nomop", false, "If not to plot upto minute data Only");
    options.addOption("af", false, "If to allow failure and create wait page");
    options.addOption("art", false, "If add refresh tag on page");

    options.addOption("to", true, "Timeout per file");
    options.addOption("tdf", true, "Output testDetails File Name");
    options.addOption("test", true,"Test Name");
    options.addOption("server", true,"Target Server");
    options.addOption("branch", true,"Deployment branch");
    options.addOption("numthreads", true, "Number of threads");
    options.addOption("isremote", true, "If tests are running on remote servers");
    options.addOption("remoteclients", true, "Remote servers where tests are running");
    options.addOption("thinktime", true,"User Think Time");
    options.addOption("addDetails",false,"If add test details");

    CommandLine cmd = null;
    CommandLineParser parser = new PosixParser();
    try {
      cmd = parser.parse( options, args);
    }
    catch (Exception e) 
    {
      System.err.println("Error parsing arguments"); 
      e.printStackTrace();
      System.exit(1);
    }
    // `cmd` is non-null here, because a parse failure exits the process above.
    if (!cmd.hasOption("in")) 
    {
      System.out.println("Option -in is required");
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp( usageInfo, options );
      System.exit(1);
    }
      
    String iFile = null;
    if (cmd.hasOption("in"))
      iFile = cmd.getOptionValue("in").trim();
    
    String oDir = null;
    if (cmd.hasOption("odir"))
      oDir = cmd.getOptionValue("odir").trim();
    
    String exportD = null;
    if (cmd.hasOption("exportdir"))
      exportD = cmd.getOptionValue("exportdir").trim();
    
    String oFile = "Defaultjmeter-summary.html";
    if (cmd.hasOption("of"))
      oFile = cmd.getOptionValue("of").trim();
    
    boolean exportToCsv = false;
    if (cmd.hasOption("csv"))
      exportToCsv = true;
    
    // Stays -1 when the option is absent, equals "None" in any case, or is not a number.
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
          e.printStackTrace();
        }
      }
    }
    
    boolean allowfail = false;
    if (cmd.hasOption("af"))
      allowfail = true;
    
    boolean addtag =  false;
    if(cmd.hasOption("art"))
    	addtag = true;

    long timeOut = -1;
    if (cmd.hasOption("to"))
    {
      try 
      {
        timeOut = Long.parseLong(cmd.getOptionValue("to").trim());
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
        
    // Minute-only plotting is on by default, and `-nomop` switches it off.
    boolean plotMinuteOnly = true;
    if (cmd.hasOption("nomop"))
      plotMinuteOnly = false;
    
    String oFile2 = "TestDetails.html";
    if (cmd.hasOption("tdf"))
      oFile2 = cmd.getOptionValue("tdf").trim();
    
    if (cmd.hasOption("test"))
      testDetailsMap.put(TestDetailsOutputWriter.TEST_NAME, cmd.getOptionValue("test").trim());
    if (cmd.hasOption("server"))
      testDetailsMap.put(TestDetailsOutputWriter.TEST_SERVER, cmd.getOptionValue("server").trim());
    
    if(cmd.hasOption("thinktime"))
      testDetailsMap.put(TestDetailsOutputWriter.TEST_THINK_TIME, cmd.getOptionValue("thinktime").trim());
    
    if (cmd.hasOption("numthreads"))
    {
      testDetailsMap.put(TestDetailsOutputWriter.TEST_THREADS, cmd.getOptionValue("numthreads").trim());
      System.out.println("Num of threads :"+cmd.getOptionValue("numthreads"));
    }
    String beginVal = null;
    if(cmd.hasOption("begin"))
    {
      beginVal = cmd.getOptionValue("begin").trim();
      testDetailsMap.put(TestDetailsOutputWriter.TEST_BEGIN, beginVal);
    }
    String endVal = null;
    if(cmd.hasOption("end"))
    {
      endVal = cmd.getOptionValue("end").trim();
      testDetailsMap.put(TestDetailsOutputWriter.TEST_END, endVal);
    }
    boolean isRem=false;
    if(cmd.hasOption("isremote"))
    {
     String rem = cmd.getOptionValue("isremote").trim();
      testDetailsMap.put(TestDetailsOutputWriter.TEST_ISREMOTE,rem);
      if("true".equalsIgnoreCase(rem))
        isRem=true;
    }
    // Remote clients are recorded only when `-isremote` is "true", with commas padded, so
    // "hostA,hostB" becomes "hostA , hostB". Otherwise "N.A." is stored; a remote run without
    // `-remoteclients` stores nothing.
    if(isRem)
    {
      if(cmd.hasOption("remoteclients"))
      {
        String tst  = cmd.getOptionValue("remoteclients").trim();
        if(tst!= null)
          tst = tst.replaceAll(",", " , ");
      testDetailsMap.put(TestDetailsOutputWriter.TEST_REMOTE_CLIENTS,tst);
      }
    }
    else
      testDetailsMap.put(TestDetailsOutputWriter.TEST_REMOTE_CLIENTS,"N.A.");    
    boolean addDet =false;
     if(cmd.hasOption("addDetails"))
       addDet=true;
    
    
    try 
    {
      List<FileInformation>  list = new ArrayList<FileInformation>();
      LogParser p0 = new LogParser();
      p0.addPatternAndParsePosition(defaultPattern, position1);
      p0.addPatternAndParsePosition(failMsgPattern, position2);
      p0.addPatternAndParsePosition(restartPattern, position3);
      p0.init();
      
      // The -1 values are passed as they are for the file's two extra settings.
      list.add(new FileInformation(iFile, -1, -1));
      FileDataReader fr = new FileDataReader(list);
      DefaultJmeterLogAnalyzer2 da = new DefaultJmeterLogAnalyzer2(fr); 
      
      if (oDir != null)
        da.setOutputDir(oDir);
      if (!StringParseUtility.isEmptyOrNull(exportD))
        da.setExportOutputDir(exportD);
      if (oFile != null)
        da.setOutputFileName(oFile);
      // The time filter is applied only when `-begin` or `-end` is given; `-duration` on its own
      // has no effect.
      if (cmd.getOptionValue("begin") != null || cmd.getOptionValue("end") != null) 
      {
        da.setAnalysisTimeFilter(beginVal, endVal, duration);
      }
      da.setAllowFailure(allowfail);
      da.setCsvEnabled(true);
      da.setExportEnabled(true);
      da.setAddRefreshTag(addtag);
      da.setTimeout(timeOut);
      da.setMinuteOnlyPlot(plotMinuteOnly);
      // Without `-addDetails` the analyzer still reads the same static map, because
      // `setTestDetails` would only reassign it.
      if(addDet)
      {
        da.setTestDetails(testDetailsMap);
      }
      // The parser must be set before `process()`, which produces the data returned by
      // `getParsedData()`.
      da.setParser(p0);
      da.process();
      
      LogParsedData lpd = da.getParsedData();
      DefaultJmeterLogOutputWriter da_writer = new DefaultJmeterLogOutputWriter(da, lpd);
      da_writer.processAll();
      
      // The output file name is switched only after the summary writer has finished, so
      // TestDetailsOutputWriter, which reads it from the analyzer, writes to the test-details file
      // instead of overwriting the summary.
      if(oFile2 != null)
        da.setOutputFileName(oFile2);
      TestDetailsOutputWriter testdet_writer = new TestDetailsOutputWriter(da);
      testdet_writer.process();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
  }
 
}
