package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.filters.TimeFilterCondition;
import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.loganalysis2.processor.ParserInformation;
import com.linkedin.performance.loganalysis2.processor.ProcessingDetails;
import com.linkedin.performance.loganalysis2.processor.SummaryDetails;
import com.linkedin.performance.ui.PerfSummaryPage;
import com.linkedin.performance.utils.GenericRuntimeCommandExecutor;
import com.linkedin.util.FileInformation;
import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class implements most of the patterns and features required for a
 * LogAnalyzer. All LogAnalyzers get the output directory, output file name,
 * graph file name, file key, file name(s), http file name(s), log data reader
 * for file/http(s) inputs, log parsers, flags whether patterns are overwritten
 * or not etc. here (optionally, if the LogAnalyzer needs additional
 * functionality then it can overwrite this). A LogAnalyzer implementation need
 * to implement the processing of log lines (to get the data from the log lines)
 * and generate the data to plot. The resulting HTML page may contain one or
 * more graphs depending on the additional data needed to be plotted for the log
 * file.
 *
 */
public abstract class AbstractLogAnalyzer2 implements LogAnalyzer {
  /**
   * Shared by every analyzer; the static block below logs host-name lookup failures through it.
   */
  private static final Log LOG = LogFactory.getLog(AbstractLogAnalyzer2.class);

  protected String outputDir = null;
  protected String subFolderForOutput = "images";
  protected String outputFileName = null;
  protected boolean hasAnyData = true;

  protected SimpleDateFormat dateTransformer = null;
  protected SimpleDateFormat dateFormatter = null;

  protected boolean hasNoMatch = false;

  protected int minimumNumberOfDataToPlot = 100;
  protected boolean plotMinuteOnlyGraph = false;

  protected int noMatchCount = 0;
  protected int matchCount = 0;

  protected FilterCondition filter = null;

  // Object for synchronization
  protected final static Object _synObject = new Object();
  protected final static Object _synObject1 = new Object();

  protected boolean isExportEnabled = false;
  protected boolean isCsvEnabled = true;

  protected boolean addHostName = false;
  protected static String hostName = "";

  protected int id = -1;

  protected LogDataReader dataReader = null;
  protected String fileKey = null;

  protected boolean processed = false;
  protected LogParser parser = null;
  protected List<LogParser> defaultParsers = null;

  protected boolean patternOverwritten = false;

  protected List<String> inputFileNames = new ArrayList<String>();

  protected Pattern fileKeyExtractPattern = null;
  /**
   * Captures the text after the last "_" that follows ".log", optionally after a rotated
   * ".log.YYYY-MM-DD-N.gz" part; for example "app.log_web01" gives "web01".
   */
  protected Pattern fileHostNameExtractPattern = Pattern.compile("\\.log(?:\\.\\d{4}\\-\\d{2}\\-\\d{2}-\\d+\\.gz){0,1}.*_(.*)$");
  protected boolean fileHostNameExtractPatternOnFullPath = false;

  protected int[] fileKeyExtractGroups = null;

  protected String fileTypeSuffix = null;

  protected static final String timeStamp = StringParseUtility.getTimeStamp();

  protected String timeExtractPattern = null;

  protected boolean inited = false;

  protected LogParsedData parsedData = null;

  protected String originalFormatString = null;

  protected String formatString = null;

  protected String defaultFormatString = "yyyy/MM/dd HH:mm:ss";
  protected String defaultMinuteOnlyFormatString = "yyyy/MM/dd HH:mm";
  protected static final String minuteOnlyPattern = "\\:ss";

  protected int imageCount = 0;
  protected boolean addTimeStamp = true;
  protected boolean addCounter = true;

  protected String exportData = null;
  protected String csvData = null;
  protected Map<String, String> additionalExportData = null;
  protected String fileHostName = null;

  protected static boolean resourceFilesCopied = false;
  protected boolean clean = false;

  /**
   * Captures the URL host up to the first ".", ":" or "/" after "://", so a qualified host with a
   * port yields only its first label.
   */
  protected Pattern httpFileHostNameExtractPattern = Pattern.compile("://([^\\.:/]*)");
  protected boolean typeHttp = false;
  protected long timeout = -1;

  protected ArrayList<SummaryDetails> summaryDetails = new ArrayList<SummaryDetails>();

  protected boolean addProcessingDetails = true;

  protected Map<String, Long> fileSizes = new HashMap<String, Long>();

  protected String exportOutputDir = null;

  protected boolean fixLineBreaks = false;
  /**
   * Used only when fixLineBreaks is on: a line matching this starts a new record, and any other
   * line is treated as a continuation of the previous one.
   */
  protected Pattern lineStartPattern = Pattern.compile("^\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}");

  protected boolean smartFileParsingEnabled = false;

  protected List<LogParser> additionalDefaultLogParsers = new ArrayList<LogParser>();

  protected boolean appendAdditionalLogParsers = true;
  protected boolean appendAdditionalLogParsersAtBegin = true;
  protected List<Integer> parsingIndexes = null;

  static {
    try {
      hostName = GenericRuntimeCommandExecutor.getHostName();
      if (!StringParseUtility.isEmptyOrNull(hostName)) {
        if (hostName.indexOf(".") != -1) {
          hostName = hostName.substring(0, hostName.indexOf("."));
        }
      } else {
        hostName = "localhost";
      }
      hostName = hostName + "_";
    } catch (Exception e) {
      // INFO: may not get hostName
      if (LOG.isWarnEnabled()) {
        LOG.warn(e, e);
      }
    }
  }

  /**
   * Merges the parsers from addAdditionalDefaultParsers into defaultParsers. With appending on,
   * the additional parsers go before or after the defaults; with appending off, they replace the
   * defaults. An empty additional list leaves defaultParsers untouched. Because
   * findDefaultLogParser returns the first match, this order decides which parser wins.
   */
  protected void handleAdditionalDefaultParsers() {
    if (additionalDefaultLogParsers.size() > 0) {
      if (appendAdditionalLogParsers) {
        List<LogParser> l = new ArrayList<LogParser>();
        if (appendAdditionalLogParsersAtBegin) {
          l.addAll(additionalDefaultLogParsers);
          if (defaultParsers != null) {
            l.addAll(defaultParsers);
          }
        } else {
          if (defaultParsers != null) {
            l.addAll(defaultParsers);
          }
          l.addAll(additionalDefaultLogParsers);
        }
        // A new list is built so the list handed to setDefaultParsers is not changed here.
        defaultParsers = l;
      } else {
        defaultParsers = additionalDefaultLogParsers;
      }
    }
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getParsingIndexes()
   */
  @Override
  public List<Integer> getParsingIndexes() {
    return parsingIndexes;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setParsingIndexes(java.util.List)
   */
  @Override
  public void setParsingIndexes(List<Integer> parsingIndexes) {
    this.parsingIndexes = parsingIndexes;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#addAdditionalDefaultParsers(java.util.List, boolean, boolean)
   */
  @Override
  public void addAdditionalDefaultParsers(List<Map<Integer, ParserInformation>> l, boolean appendAdditionalLogParsers,
      boolean appendAdditionalLogParsersAtBegin) {
    // The flags are stored before parsing so handleAdditionalDefaultParsers in init uses them even
    // if every map below fails.
    this.appendAdditionalLogParsers = appendAdditionalLogParsers;
    this.appendAdditionalLogParsersAtBegin = appendAdditionalLogParsersAtBegin;

    try {
      if (l != null && l.size() > 0) {
        // Nothing is built unless parsingIndexes is set, so setParsingIndexes must be called
        // first.
        if (parsingIndexes != null && parsingIndexes.size() > 0) {
          // Each map becomes one LogParser. A map that throws is logged and skipped, and the other
          // maps are still processed.
          for (Map<Integer, ParserInformation> mp : l) {
            try {
              // The TreeMap copy puts the patterns in ascending key order, so key 1 is added
              // before key 2 whatever order the caller's map uses.
              mp = new TreeMap<Integer, ParserInformation>(mp); // INFO: sorted map
              LogParser lp = new LogParser();
              boolean add = false;
              for (Integer num : mp.keySet()) {
                ParserInformation pi = mp.get(num);
                String patt = pi.getPattern();
                List<int[]> li = pi.getPositions();
                List<String> ai = pi.getAdditionalString();
                ParsePosition pp = new ParsePosition();
                // Positions and additional strings are read by the same index as parsingIndexes,
                // so both lists must be at least as long as parsingIndexes or get(i) throws and
                // this map is skipped.
                for (int i = 0; i < parsingIndexes.size(); i++) {
                  // A null additional string selects the two-argument addPosition.
                  if (ai.get(i) != null) {
                    pp.addPosition(parsingIndexes.get(i), li.get(i), ai.get(i));
                  } else {
                    pp.addPosition(parsingIndexes.get(i), li.get(i));
                  }
                }
                lp.addPatternAndParsePosition(Pattern.compile(patt), pp);
                add = true;
              }
              // An empty map adds no parser.
              if (add) {
                lp.init();
                additionalDefaultLogParsers.add(lp);
              }
            } catch (Exception e) {
              if (LOG.isWarnEnabled()) {
                LOG.warn(e, e);
              }
            }
          }
        }
      }
    } catch (Exception e) {
      if (LOG.isWarnEnabled()) {
        LOG.warn(e, e);
      }
    }
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#isSmartFileParsingEnabled()
   */
  @Override
  public boolean isSmartFileParsingEnabled() {
    return smartFileParsingEnabled;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setSmartFileParsingEnabled(boolean)
   */
  @Override
  public void setSmartFileParsingEnabled(boolean smartFileParsingEnabled) {
    this.smartFileParsingEnabled = smartFileParsingEnabled;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#isFixLineBreaks()
   */
  @Override
  public boolean isFixLineBreaks() {
    return fixLineBreaks;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setFixLineBreaks(boolean)
   */
  @Override
  public void setFixLineBreaks(boolean fixLineBreaks) {
    this.fixLineBreaks = fixLineBreaks;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getLineStartPattern()
   */
  @Override
  public Pattern getLineStartPattern() {
    return lineStartPattern;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setLineStartPattern(java.util.regex.Pattern)
   */
  @Override
  public void setLineStartPattern(Pattern lineStartPattern) {
    this.lineStartPattern = lineStartPattern;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#isAddCounter()
   */
  @Override
  public boolean isAddCounter() {
    return addCounter;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setAddCounter(boolean)
   */
  @Override
  public void setAddCounter(boolean addCounter) {
    this.addCounter = addCounter;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getProcessingDetails()
   */
  @Override
  public ProcessingDetails getProcessingDetails() {
    ProcessingDetails result = new ProcessingDetails();

    result.setFileKey(getFileKey());
    result.setFiles(getFileNamesInHtml());
    // Timeout is reported as text; -1 means no timeout was set.
    result.setTimeout("" + getTimeout());

    // Bytes are shown in MB, for example 5242880 bytes gives 5.0 before truncation.
    long totSize = getTotalFileSize();
    String sz = "Unknown";
    if (totSize >= 0) {
      sz = "" + PerformanceManager.truncateNumber(totSize / (1024.0 * 1024.0));
    }
    result.setTotalSize(sz);

    return result;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getFileNamesInHtml()
   */
  @Override
  public String getFileNamesInHtml() {
    // Lists the inputs in <pre>, one per line, with the size in MB in parentheses. Every input
    // name must have a fileSizes entry, which init adds for each file, or the unboxing throws.
    StringBuffer sb = new StringBuffer("<pre>");
    int cnt = 0;

    for (String key : inputFileNames) {
      long val = fileSizes.get(key).longValue();
      double sz = val / (1024.0 * 1024.0);
      if (cnt > 0) {
        // A negative size means the size is unknown. For entries after the first, the full key is
        // printed instead of the last path name.
        if (val < 0) {
          sb.append(",\n").append(key).append(" (").append("Unknown").append(")");
        } else {
          sb.append(",\n").append(getFileLastName(key)).append(" (")
              .append(PerformanceManager.truncateNumber(sz)).append(")");
        }
      } else {
        if (val < 0) {
          sb.append(getFileLastName(key)).append(" (").append("Unknown").append(")");
        } else {
          sb.append(getFileLastName(key)).append(" (").append(PerformanceManager.truncateNumber(sz)).append(")");
        }
      }
      cnt++;
    }
    sb.append("</pre>");
    return sb.toString();
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getTotalFileSize()
   */
  @Override
  public long getTotalFileSize() {
    // Negative (unknown) sizes are skipped, so the total is a lower bound and is 0 when no size is
    // known.
    long result = 0;
    for (String key : fileSizes.keySet()) {
      long val = fileSizes.get(key).longValue();
      if (val >= 0) {
        result += val;
      }
    }

    return result;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#isAddProcessingDetailsText()
   */
  @Override
  public boolean isAddProcessingDetailsText() {
    return addProcessingDetails;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setAddProcessingDetailsText(boolean)
   */
  @Override
  public void setAddProcessingDetailsText(boolean addProcessingDetails) {
    this.addProcessingDetails = addProcessingDetails;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getProcessingDetailsText()
   */
  @Override
  public String getProcessingDetailsText() {
    StringBuffer sb = new StringBuffer("");

    // File Name
    sb.append("<b>FILE NAME:</b> ");
    String dName = null;
    int cnt = 0;
    // The first name is printed alone, and a line break goes before every odd-numbered later name.
    // For example, five files give "a, b,<br>c, d,<br>e".
    for (String inp : inputFileNames) {
      dName = getFileLastName(inp);
      if (cnt == 0) {
        sb.append(dName);
      } else if (cnt % 2 == 0) {
        sb.append(",<br>").append(dName);
      } else {
        sb.append(", ").append(dName);
      }
      cnt++;
    }

    // Filter Condition
    if (filter != null) {
      sb.append("<br>");
      Date dt1 = null;
      Date dt2 = null;
      SimpleDateFormat sdf = new SimpleDateFormat(defaultFormatString);
      // Begin and end are read as epoch milliseconds. A value of zero or less is treated as unset
      // and is not printed.
      double begin = filter.getBeginNumber();
      double end = filter.getEndNumber();

      boolean append = false;

      if (begin > 0) {
        append = true;
        dt1 = new Date((long) begin);
        sb.append("<b>BEGIN TIME:</b> ").append(sdf.format(dt1));
      }
      if (end > 0) {
        dt2 = new Date((long) end);
        if (append) {
          sb.append("; ");
        }
        sb.append("<b>END TIME:</b> ").append(sdf.format(dt2));
      }
      sb.append("</p>");
    }

    return sb.toString();
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getDisplayString()
   */
  @Override
  public String getDisplayString() {
    // Gives the file key alone, or "key_host" when a file host name was found.
    String result = getFileKey();
    String hName = getFileHostName();
    if (!StringParseUtility.isEmptyOrNull(hName)) {
      result += "_" + hName;
    }
    return result;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setSummaryDetailsList(java.util.List)
   */
  @Override
  public void setSummaryDetailsList(List<SummaryDetails> sdList) {
    for (SummaryDetails sd : sdList) {
      summaryDetails.add(sd);
    }
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setSummaryDetails(com.linkedin.performance.loganalysis2.processor.SummaryDetails)
   */
  @Override
  public void setSummaryDetails(SummaryDetails sd) {
    summaryDetails.add(sd);
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getSummaryDetails()
   */
  @Override
  public ArrayList<SummaryDetails> getSummaryDetails() {
    return summaryDetails;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getTimeout()
   */
  @Override
  public long getTimeout() {
    return timeout;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setTimeout(long)
   */
  @Override
  public void setTimeout(long timeout) {
    this.timeout = timeout;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#isTypeHttp()
   */
  @Override
  public boolean isTypeHttp() {
    return typeHttp;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setTypeHttp(boolean)
   */
  @Override
  public void setTypeHttp(boolean typeHttp) {
    this.typeHttp = typeHttp;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getHttpFileHostNameExtractPattern()
   */
  @Override
  public Pattern getHttpFileHostNameExtractPattern() {
    return httpFileHostNameExtractPattern;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setHttpFileHostNameExtractPattern(java.util.regex.Pattern)
   */
  @Override
  public void setHttpFileHostNameExtractPattern(Pattern httpFileHostNameExtractPattern) {
    this.httpFileHostNameExtractPattern = httpFileHostNameExtractPattern;
  }

  /**
   * Returns true if the host name extract pattern is applied on the full path
   *
   * @return true if the host name extract pattern is applied on the full path
   */
  public boolean getFileHostNameExtractPatternOnFullPath() {
    return fileHostNameExtractPatternOnFullPath;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setFileHostNameExtractPatternOnFullPath(boolean)
   */
  @Override
  public void setFileHostNameExtractPatternOnFullPath(boolean fileHostNameExtractPatternOnFullPath) {
    this.fileHostNameExtractPatternOnFullPath = fileHostNameExtractPatternOnFullPath;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#isCleanable()
   */
  @Override
  public boolean isCleanable() {
    return clean;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setCleanable(boolean)
   */
  @Override
  public void setCleanable(boolean clean) {
    this.clean = clean;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getFileHostNameExtractPattern()
   */
  @Override
  public Pattern getFileHostNameExtractPattern() {
    return fileHostNameExtractPattern;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setFileHostNameExtractPattern(java.util.regex.Pattern)
   */
  @Override
  public void setFileHostNameExtractPattern(Pattern fileHostNameExtractPattern) {
    this.fileHostNameExtractPattern = fileHostNameExtractPattern;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getFileHostName()
   */
  @Override
  public String getFileHostName() {
    return (fileHostName == null ? "" : fileHostName);
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setFileHostName(java.lang.String)
   */
  @Override
  public void setFileHostName(String fileHostName) {
    this.fileHostName = fileHostName;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#isAddTimeStamp()
   */
  @Override
  public boolean isAddTimeStamp() {
    return addTimeStamp;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setAddTimeStamp(boolean)
   */
  @Override
  public void setAddTimeStamp(boolean addTimeStamp) {
    this.addTimeStamp = addTimeStamp;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getCurrentImageCount()
   */
  @Override
  public int getCurrentImageCount() {
    // Pre-increments, so the first call returns 1 and every call uses up a number.
    imageCount++;
    return imageCount;
  }

  /**
   * Returns true if the log analyzer is initialized
   *
   * @return true if the log analyzer is initialized
   */
  protected boolean isInited() {
    return inited;
  }

  /**
   * Returns the first default log parser.
   *
   * @return the first default log parser
   */
  protected LogParser getFirstDefaultLogParser() {
    // Throws if defaultParsers is null or empty; process calls it only when no default parser
    // matched a probe line.
    return defaultParsers.get(0);
  }

  /**
   * Returns the log parser that works for the given string out of
   * <i>defaultParsers</i>.
   *
   * @param str
   *          The string for which identify the log parser from
   *          <i>defaultParsers</i>
   * @return The log parser that works for the given string
   */
  protected LogParser findDefaultLogParser(String str) {
    // Returns the first parser in list order that matches, so earlier parsers win when several
    // match.
    if (defaultParsers == null) {
      return null;
    }

    for (LogParser p : defaultParsers) {
      if (p.matches(str)) {
        return p;
      }
    }
    return null;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getTimeExtractPattern()
   */
  @Override
  public String getTimeExtractPattern() {
    // The default captures a "yyyy/MM/dd H:m:s" prefix at line start, which matches
    // defaultFormatString.
    return (timeExtractPattern == null ? "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2})" : timeExtractPattern);
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setTimeExtractPattern(java.lang.String)
   */
  @Override
  public void setTimeExtractPattern(String timeExtractPattern) {
    this.timeExtractPattern = timeExtractPattern;
  }

  /**
   * Returns the timestamp
   *
   * @return the timestamp
   */
  public static String getTimeStamp() {
    return timeStamp;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getExportFileName()
   */
  @Override
  public String getExportFileName() {
    // The export file takes the HTML output name with ".html" changed to ".export", inside the
    // export directory. If init has not named the output yet, the result ends in "null".
    String outf = getExportOutputDir();
    String tf = getOutputFileName();

    if (tf != null) {
      tf = tf.replaceAll("\\.html", ".export");
    }

    return outf + File.separator + tf;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getCsvFileName()
   */
  @Override
  public String getCsvFileName() {
    String outf = getExportOutputDir();
    String tf = getOutputFileName();

    if (tf != null) {
      tf = tf.replaceAll("\\.html", ".csv");
    }

    return outf + File.separator + tf;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getFileTypeSuffix()
   */
  @Override
  public String getFileTypeSuffix() {
    // Gives "_gc" for suffix "gc" and "" when no suffix is set, so it can be appended to a name as
    // is.
    return (fileTypeSuffix == null ? "" : "_" + fileTypeSuffix);
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setFileTypeSuffix(java.lang.String)
   */
  @Override
  public void setFileTypeSuffix(String fileTypeSuffix) {
    this.fileTypeSuffix = fileTypeSuffix;
  }

  /**
   * Returns an concated string of input strings
   *
   * @param list
   *          a list of strings to be concated
   * @return an concated string of input strings
   */
  protected static String getAllFileNames(List<String> list) {
    // Returns null for a null or empty list, and "a, b, c" otherwise.
    String result = null;
    if (list != null) {
      for (String str : list) {
        if (result == null) {
          result = str;
        } else {
          result += ", " + str;
        }
      }
    }
    return result;
  }

  /**
   * Returns the total size in bytes of the given files
   *
   * @param list
   *          a list of file names
   * @return the total size in bytes of the given files
   */
  protected static long getAllFileSizes(List<String> list) {
    long result = 0;
    if (list != null) {
      for (String str : list) {
        // File.length() gives 0 for files that do not exist and for HTTP names, so this is only
        // accurate for local files.
        result += new File(str).length();
      }
    }
    return result;
  }

  /**
   * URLs are returned whole because File.getName would keep only the text after the last slash.
   */
  private String getFileLastName(String str) {
    if (str.startsWith("http:") || str.startsWith("https:")) {
      return str;
    }

    File fl = new File(str);
    return fl.getName();
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#init()
   */
  @Override
  public void init() {
    // init runs at most once. The flag is set before any work, so a call made while init is still
    // running, or a second call after it failed, returns at once.
    if (inited) {
      return;
    }

    inited = true;

    try {
      // default log parsers
      initDefaultParsers();
    } catch (Exception e1) {
      if (LOG.isWarnEnabled()) {
        LOG.warn(e1, e1);
      }
    }

    // log parsers provided by user
    handleAdditionalDefaultParsers();

    // Caches the formatter. Without this, getDateFormatter builds a new instance on every call.
    if (dateFormatter == null) {
      dateFormatter = getDateFormatter();
    }

    // typeHttp decides below whether names are kept as URLs or made absolute paths.
    typeHttp = (dataReader.getDataReaderType() == LogDataReader.DATA_READER_HTTP);

    dataReader.setSmartFileParsingEnabled(isSmartFileParsingEnabled());
    // Must run before getFiles, which returns the list this call loads.
    dataReader.loadFileDetails();

    List<FileInformation> files = dataReader.getFiles();
    String fn = null;

    for (FileInformation info : files) {
      fn = info.getName();

      if (typeHttp) {
        addInputFileName(fn);
        fileSizes.put(fn, info.getSize());
      } else {
        File tf = new File(fn);
        // Local names are stored as absolute paths so the inputFileNames entries and the fileSizes
        // keys are the same string.
        addInputFileName(tf.getAbsolutePath());
        fileSizes.put(tf.getAbsolutePath(), info.getSize());
      }
    }

    // The file key and host name come from the first file only; the other inputs are assumed to
    // share them.
    if (files.size() > 0) {
      try {
        // get FileKey from first file
        FileInformation fi = files.get(0);
        String fName = fi.getName();
        String iFileName = null;

        if (typeHttp) {
          if (fName.indexOf("/") != -1) {
            iFileName = fName.substring(fName.lastIndexOf("/") + 1).trim();
          } else {
            iFileName = fName;
          }
        } else {
          File fl = new File(fName);
          iFileName = fl.getName();
        }

        // Throws if no key pattern is set. The catch below then leaves fileKey null, and the
        // output name falls back to the suffix, counter and timestamp.
        Matcher m = fileKeyExtractPattern.matcher(iFileName);
        int[] tExtGrp = fileKeyExtractGroups;
        // With no groups configured, group 1 is used.
        if (tExtGrp == null || tExtGrp.length == 0) {
          tExtGrp = new int[] { 1 };
        }

        if (m.find()) {
          // The chosen groups are joined with no separator; for example, groups {1,3} on a match
          // give group1 + group3.
          for (int i = 0; i < tExtGrp.length; i++) {
            if (i == 0) {
              fileKey = m.group(tExtGrp[i]);
            } else {
              fileKey += m.group(tExtGrp[i]);
            }
          }
        } else {
          // When the key pattern does not match, the whole file name becomes the key.
          fileKey = iFileName;
        }

        if (typeHttp) {
          if (httpFileHostNameExtractPattern != null) {
            Matcher hm = httpFileHostNameExtractPattern.matcher(fName);
            if (hm.find()) {
              fileHostName = hm.group(1);
            }
          }
        } else {
          if (fileHostNameExtractPattern != null) {
            Matcher hm = fileHostNameExtractPattern.matcher(
                fileHostNameExtractPatternOnFullPath ? fName : iFileName);
            if (hm.find()) {
              fileHostName = hm.group(1);
            }
          }
        }

      } catch (Exception e) {
        if (LOG.isWarnEnabled()) {
          LOG.warn(e, e);
        }
        // ignore - output file name should be explicitly set
      }
    }

    // An explicitly set output name is kept. Otherwise it is built as key, suffix, host, id and
    // timestamp; for example key "access", suffix "gc", host "web01", id 3 and timestamp T give
    // "access_gc_web01_3_T.html".
    if (outputFileName == null) {
      outputFileName = getFileKey() == null ? "" : getFileKey();
      outputFileName += getFileTypeSuffix();

      String modifiedHostName = null;

      if (isAddHostName()) {
        // The value used is the host taken from the input file name, not the local static
        // hostName.
        modifiedHostName = "" + (StringParseUtility.isEmptyOrNull(fileHostName) ? "" : fileHostName);
      }

      if (!StringParseUtility.isEmptyOrNull(modifiedHostName)) {
        outputFileName += "_" + modifiedHostName;
      }

      outputFileName += (isAddCounter() ? ("_" + getId()) : "") +
          (isAddTimeStamp() ? ("_" + getTimeStamp()) : "") + ".html";
    }

    // This cast throws ClassCastException unless the filter is null or a TimeFilterCondition.
    dataReader.setFilter((TimeFilterCondition) getFilter());
    // The reader must receive the filter, time pattern and formatter before checkTypeOfRead.
    dataReader.setTimeExtractPattern(Pattern.compile(getTimeExtractPattern()));
    dataReader.setDateFormatter(getDateFormatter());
    dataReader.checkTypeOfRead();

    try {
      // The lock and static flag are shared by all analyzers. The first call passes false and
      // later calls pass true, so PerfSummaryPage can skip copying resources that are already in
      // place.
      synchronized (_synObject1) {
        PerfSummaryPage.processResourceFiles(getOutputDir(), resourceFilesCopied);
        resourceFilesCopied = true;
      }
    } catch (Exception e) {
      // ignore
      if (LOG.isWarnEnabled()) {
        LOG.warn(e, e);
      }
    }
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getFileKeyExtractGroups()
   */
  @Override
  public int[] getFileKeyExtractGroups() {
    return fileKeyExtractGroups;
  }

  /**
   * Initializes the default log parsers. The implementation is specific to log
   * analyzers. So, this methods need to be implemented by subclasses.
   */
  protected abstract void initDefaultParsers();

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setFileKeyExtractGroups(int[])
   */
  @Override
  public void setFileKeyExtractGroups(int[] fileKeyExtractGroups) {
    this.fileKeyExtractGroups = fileKeyExtractGroups;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getFileKeyExtractPattern()
   */
  @Override
  public Pattern getFileKeyExtractPattern() {
    return fileKeyExtractPattern;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setFileKeyExtractPattern(java.util.regex.Pattern)
   */
  @Override
  public void setFileKeyExtractPattern(Pattern fileKeyExtractPattern) {
    this.fileKeyExtractPattern = fileKeyExtractPattern;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getInputFileNames()
   */
  @Override
  public List<String> getInputFileNames() {
    return inputFileNames;
  }

  /**
   * Returns the first input file name. It basically returns the first element
   * of the input list <i>inputFileNames</i>
   *
   * @return the first input file name
   */
  protected String getFirstInputFileName() {
    if (inputFileNames == null || inputFileNames.size() == 0) {
      return "";
    }
    return inputFileNames.get(0);
  }

  /**
   * Sets input file names to the input list <i>inputFileNames</i>
   *
   * @param inputFileNames
   *          A list containing the input file names
   */
  protected void setInputFileNames(List<String> inputFileNames) {
    this.inputFileNames = inputFileNames;
  }

  /**
   * Adds a file name to the input list <i> inputFileNames</i>
   *
   * @param nm
   *          The file name to be added
   */
  protected void addInputFileName(String nm) {
    if (nm == null) {
      return;
    }
    if (inputFileNames == null) {
      inputFileNames = new ArrayList<String>();
    }
    inputFileNames.add(nm);
  }

  /**
   * Returns true if the default patterns are overwritten
   *
   * @return true if the default patterns are overwritten
   */
  protected boolean isPatternOverwritten() {
    return patternOverwritten;
  }

  /**
   * Sets the flag regarding the pattern is overwritten or not
   *
   * @param patternOverwritten
   *          The boolean value regarding the pattern is overwritten or not
   */
  protected void setPatternOverwritten(boolean patternOverwritten) {
    this.patternOverwritten = patternOverwritten;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getDefaultParsers()
   */
  @Override
  public List<LogParser> getDefaultParsers() {
    return defaultParsers;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setDefaultParsers(java.util.List)
   */
  @Override
  public void setDefaultParsers(List<LogParser> defaultParsers) {
    this.defaultParsers = defaultParsers;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#addDefaultParser(com.linkedin.performance.loganalysis2.LogParser)
   */
  @Override
  public void addDefaultParser(LogParser p) {
    if (p == null) {
      return;
    }
    if (defaultParsers == null) {
      defaultParsers = new ArrayList<LogParser>();
    }
    defaultParsers.add(p);
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getParser()
   */
  @Override
  public LogParser getParser() {
    return parser;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setParser(com.linkedin.performance.loganalysis2.LogParser)
   */
  @Override
  public void setParser(LogParser parser) {
    // The parser is cloned so parsers in defaultParsers keep no state from this analyzer. Setting
    // patternOverwritten stops process from probing for another parser.
    this.parser = parser.getLogParserClone();
    patternOverwritten = true;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setParser(java.util.Map)
   */
  @Override
  public void setParser(Map<Integer, ParserInformation> mp) {
    try {
      // Builds the parser the same way as addAdditionalDefaultParsers but makes it the active
      // parser. A failure is logged and leaves the current parser unchanged.
      Map<Integer, ParserInformation> map = new TreeMap<Integer, ParserInformation>(mp); // INFO: sorted map
      LogParser lp = new LogParser();
      boolean add = false;
      for (Integer num : map.keySet()) {
        ParserInformation pi = map.get(num);
        String patt = pi.getPattern();
        List<int[]> li = pi.getPositions();
        List<String> ai = pi.getAdditionalString();
        ParsePosition pp = new ParsePosition();
        // parsingIndexes must be set first; if it is null this throws, and the catch leaves the
        // parser unchanged.
        for (int i = 0; i < parsingIndexes.size(); i++) {
          if (ai.get(i) != null) {
            pp.addPosition(parsingIndexes.get(i), li.get(i), ai.get(i));
          } else {
            pp.addPosition(parsingIndexes.get(i), li.get(i));
          }
        }
        lp.addPatternAndParsePosition(Pattern.compile(patt), pp);
        add = true;
      }

      if (add) {
        parser = lp;
        parser.init();
        patternOverwritten = true;
      }
    } catch (Exception e) {
      if (LOG.isWarnEnabled()) {
        LOG.warn(e, e);
      }
    }
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#isProcessed()
   */
  @Override
  public boolean isProcessed() {
    return processed;
  }

  /**
   * Sets the processed flag. The flag determines the <i>process()</i> method
   * have been called for the log analyzer
   *
   * @param processed
   *          The boolean value regarding the processed flag
   */
  protected void setProcessed(boolean processed) {
    this.processed = processed;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getDataReader()
   */
  @Override
  public LogDataReader getDataReader() {
    return dataReader;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setDataReader(com.linkedin.performance.loganalysis2.LogDataReader)
   */
  @Override
  public void setDataReader(LogDataReader dataReader) {
    this.dataReader = dataReader;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getFileKey()
   */
  @Override
  public String getFileKey() {
    return fileKey;
  }

  /**
   * Sets the file key of the log analyzer
   *
   * @param fileKey
   *          The file key string of the log analyzer
   */
  protected void setFileKey(String fileKey) {
    this.fileKey = fileKey;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getOutputDir()
   */
  @Override
  public String getOutputDir() {
    if (outputDir == null) {
      // Defaults to the working directory and caches it, so a later change of working directory
      // does not move the output.
      outputDir = (new File("")).getAbsolutePath();
    }

    return outputDir;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setOutputDir(java.lang.String)
   */
  @Override
  public void setOutputDir(String outputDir) {
    try {
      if (outputDir != null) {
        // Stored as an absolute path; null is ignored and the old value is kept.
        this.outputDir = new File(outputDir).getAbsolutePath();
      }
    } catch (Exception e) {
      // ignore
      if (LOG.isWarnEnabled()) {
        LOG.warn(e, e);
      }
    }
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getExportOutputDir()
   */
  @Override
  public String getExportOutputDir() {
    if (exportOutputDir == null) {
      return getOutputDir();
    } else {
      return exportOutputDir;
    }
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setExportOutputDir(java.lang.String)
   */
  @Override
  public void setExportOutputDir(String exportOutputDir) {
    try {
      if (exportOutputDir != null) {
        this.exportOutputDir = new File(exportOutputDir).getAbsolutePath();
      }
    } catch (Exception e) {
      // ignore
      if (LOG.isWarnEnabled()) {
        LOG.warn(e, e);
      }
    }
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getImagesFolderForOutput()
   */
  @Override
  public String getImagesFolderForOutput() {
    return subFolderForOutput;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setImagesFolderForOutput(java.lang.String)
   */
  @Override
  public void setImagesFolderForOutput(String subFolderForOutput) {
    // Null or empty values are ignored so images always have a subfolder name.
    if (!StringParseUtility.isEmptyOrNull(subFolderForOutput)) {
      this.subFolderForOutput = subFolderForOutput;
    }
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getOutputFileName()
   */
  @Override
  public String getOutputFileName() {
    return outputFileName;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setOutputFileName(java.lang.String)
   */
  @Override
  public void setOutputFileName(String outputFileName) {
    this.outputFileName = outputFileName;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getAbsImagesFolder()
   */
  @Override
  public String getAbsImagesFolder() {
    // Joins the output directory and the images subfolder into one absolute path.
    File fl = new File(getOutputDir() +
        (getImagesFolderForOutput() == null ? "" : (File.separator + getImagesFolderForOutput())));
    return fl.getAbsolutePath();
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getAbsOutputFileName()
   */
  @Override
  public String getAbsOutputFileName() {
    String absOutputFileName = getOutputDir() + File.separator + getOutputFileName();
    return absOutputFileName;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#isHasAnyData()
   */
  @Override
  public boolean isHasAnyData() {
    return hasAnyData;
  }

  /**
   * Sets a boolean flag regarding whether parsed data exists or not
   *
   * @param hasAnyData
   *          The flag that will be set regarding whether parsed data exits or
   *          not
   */
  protected void setHasAnyData(boolean hasAnyData) {
    this.hasAnyData = hasAnyData;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getDateTransformer()
   */
  @Override
  public SimpleDateFormat getDateTransformer() {
    return dateTransformer;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setDateTransformer(java.lang.String)
   */
  @Override
  public void setDateTransformer(String dateTransformer) {
    try {
      this.dateTransformer = new SimpleDateFormat(dateTransformer);
    } catch (Exception e) {
      // ignore, should not be here
      if (LOG.isWarnEnabled()) {
        LOG.warn(e, e);
      }
    }
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getDateFormatter()
   */
  @Override
  public SimpleDateFormat getDateFormatter() {
    // When nothing is cached, a new formatter is returned on every call using the minute-only or
    // full default pattern; it is not stored.
    if (dateFormatter == null) {
      if (isPlotMinuteOnlyGraph()) {
        return new SimpleDateFormat(defaultMinuteOnlyFormatString);
      } else {
        return new SimpleDateFormat(defaultFormatString);
      }
    } else {
      return dateFormatter;
    }
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setDateFormatter(java.lang.String)
   */
  @Override
  public void setDateFormatter(String dateFormat) {
    // The unmodified pattern is kept so setPlotMinuteOnlyGraph can later rebuild the formatter in
    // either mode.
    originalFormatString = dateFormat; // save original string
    if (plotMinuteOnlyGraph) {
      // Removes ":ss"; for example "yyyy/MM/dd HH:mm:ss" becomes "yyyy/MM/dd HH:mm", so parsed
      // times are cut to the minute.
      String tmpStr = originalFormatString.replaceAll(minuteOnlyPattern, "");
      dateFormatter = new SimpleDateFormat(tmpStr);
    } else {
      dateFormatter = new SimpleDateFormat(originalFormatString);
    }
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#isHasNoMatch()
   */
  @Override
  public boolean isHasNoMatch() {
    return hasNoMatch;
  }

  /**
   * Sets the no match flag
   *
   * @param hasNoMatch
   *          The no match flag
   */
  protected void setHasNoMatch(boolean hasNoMatch) {
    this.hasNoMatch = hasNoMatch;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getMinimumNumberOfDataToPlot()
   */
  @Override
  public int getMinimumNumberOfDataToPlot() {
    return minimumNumberOfDataToPlot;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setMinimumNumberOfDataToPlot(int)
   */
  @Override
  public void setMinimumNumberOfDataToPlot(int minimumNumberOfDataToPlot) {
    this.minimumNumberOfDataToPlot = minimumNumberOfDataToPlot;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#isPlotMinuteOnlyGraph()
   */
  @Override
  public boolean isPlotMinuteOnlyGraph() {
    return plotMinuteOnlyGraph;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setPlotMinuteOnlyGraph(boolean)
   */
  @Override
  public void setPlotMinuteOnlyGraph(boolean plotMinuteOnlyGraph) {
    this.plotMinuteOnlyGraph = plotMinuteOnlyGraph; // set the flag
    // Rebuilds the formatter only if a pattern was set through setDateFormatter; a default
    // formatter cached by init is kept.
    if (originalFormatString != null) {
      setDateFormatter(originalFormatString);
    }
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getNoMatchCount()
   */
  @Override
  public int getNoMatchCount() {
    return noMatchCount;
  }

  /**
   * Sets the no match count
   *
   * @param noMatchCount
   *          The no match count
   */
  protected void setNoMatchCount(int noMatchCount) {
    this.noMatchCount = noMatchCount;
  }

  /**
   * Increments the no match count by 1
   */
  protected void incrementNoMatchCount() {
    noMatchCount++;
  }

  /**
   * Increments the match count by 1
   */
  protected void incrementMatchCount() {
    matchCount++;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getMatchCount()
   */
  @Override
  public int getMatchCount() {
    return matchCount;
  }

  /**
   * Sets the match count
   *
   * @param matchCount
   *          The match count
   */
  protected void setMatchCount(int matchCount) {
    this.matchCount = matchCount;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getFilter()
   */
  @Override
  public FilterCondition getFilter() {
    return filter;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setFilter(com.linkedin.performance.filters.FilterCondition)
   */
  @Override
  public void setFilter(FilterCondition filter) {
    this.filter = filter;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#isExportEnabled()
   */
  @Override
  public boolean isExportEnabled() {
    return isExportEnabled;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setExportEnabled(boolean)
   */
  @Override
  public void setExportEnabled(boolean isExportEnabled) {
    this.isExportEnabled = isExportEnabled;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#isCsvEnabled()
   */
  @Override
  public boolean isCsvEnabled() {
    return isCsvEnabled;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setCsvEnabled(boolean)
   */
  @Override
  public void setCsvEnabled(boolean isCsvEnabled) {
    this.isCsvEnabled = isCsvEnabled;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#isAddHostName()
   */
  @Override
  public boolean isAddHostName() {
    return addHostName;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setAddHostName(boolean)
   */
  @Override
  public void setAddHostName(boolean addHostName) {
    this.addHostName = addHostName;
  }

  /**
   * Returns the short host name of the local machine followed by "_"
   *
   * @return the short host name of the local machine followed by "_"
   */
  protected static String getHostName() {
    return hostName;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getId()
   */
  @Override
  public int getId() {
    return id;
  }

  /**
   * Sets the id of the current log analyzer
   *
   * @param id
   *          The id of the current log analyzer
   */
  protected void setId(int id) {
    this.id = id;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#parseDate(java.lang.String)
   */
  @Override
  public Date parseDate(String str) throws ParseException {
    // Uses the formatter cached by init, so init must run first or dateFormatter is null.
    return dateFormatter.parse(str);
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#transFormDate(java.lang.String)
   */
  @Override
  public String transFormDate(String str) throws Exception {
    // Converts a date string from the transformer's format into the formatter's format. With no
    // transformer, the input is returned unchanged.
    return (dateTransformer == null ? str : dateFormatter.format(dateTransformer.parse(str)));
  }

  /**
   * Returns some of the values of the given list.
   *
   * @param l
   *          the list of all values
   * @param columns
   *          the positions of all the required values
   * @return some of the values of the given list
   */
  protected static String[] getValues(List<String> l, int[] columns) {
    // Picks the elements at the given indexes in order; for example columns {2,0} on [a,b,c] gives
    // [c,a].
    String[] result = new String[columns.length];

    for (int i = 0; i < result.length; i++) {
      result[i] = l.get(columns[i]);
    }

    return result;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getParsedData()
   */
  @Override
  public LogParsedData getParsedData() throws Exception {
    // Processing happens lazily on the first request; later calls return the same data.
    if (!isProcessed()) {
      process();
    }
    return parsedData;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#process()
   */
  @Override
  public void process() throws Exception {

    // process the log input by parsing the data
    if (isProcessed()) {
      return;
    }

    if (!isInited()) {
      init();
    }

    // The flag is set before reading, so a failure part way through is not retried and parsedData
    // keeps only what was parsed.
    setProcessed(true);

    parsedData = new LogParsedData();

    long time1 = System.currentTimeMillis();
    String line = null;

    boolean checked = false;
    int checkCount = 0;
    LogParser p = null;
    LogParsedDataElement elem = null;

    // Multi-line mode builds records from a start line plus its continuation lines, and a record
    // is parsed only when the next start line arrives.
    if (isFixLineBreaks() && getLineStartPattern() != null) {
      // INFO: loop over multi lined log file
      boolean foundOne = false;
      boolean processLine = false;
      String tLine = "";
      Matcher m = null;

      while ((line = dataReader.readLine()) != null) {
        // An interrupt stops reading, and the data parsed so far is kept.
        if (Thread.currentThread().isInterrupted()) {
          break;
        }

        m = lineStartPattern.matcher(line);
        if (m.find()) {
          // The first start line has no record before it to process; every later one completes the
          // buffered record.
          if (foundOne) {
            processLine = true;
          }

          foundOne = true;

          // process
          if (foundOne && processLine) {
            // process only 5 logs to find the suitable pattern
            // or if pattern is predetermined then continue
            if (!checked) {
              checkCount++;
              if (checkCount >= 5) {
                checked = true;
              }
              if (isPatternOverwritten()) {
                checked = true;
              } else {
                p = findDefaultLogParser(tLine);
                if (p != null) {
                  // setParser also marks the pattern as overwritten, so no later probing replaces
                  // this parser.
                  setParser(p);
                  checked = true;
                } else {
                  parser = getFirstDefaultLogParser();
                }
              }
            }

            // A record the active parser does not match is only counted. It is not passed to
            // another parser.
            if (parser.matches(tLine)) {
              incrementMatchCount();
              elem = new LogParsedDataElement(parser.getPatternNumber(), parser.getAllParsedValues());
              // add into parsedData
              parsedData.addData(elem);
            } else {
              incrementNoMatchCount();
            }
          }

          // set tLine to new read line and processLine as false for the next case
          tLine = line;
          processLine = false;
        } else {
          // INFO: lines before the first line start are dropped
          if (foundOne) {
            // Continuation lines are joined with no separator, because readLine has already
            // removed the line breaks.
            tLine = tLine + line;
          }
        }
      }

      // process last if any
      if (!"".equals(tLine)) {
        // process only 5 logs to find the suitable pattern
        // or if pattern is predetermined then continue
        if (!checked) {
          checkCount++;
          if (checkCount >= 5) {
            checked = true;
          }
          if (isPatternOverwritten()) {
            checked = true;
          } else {
            p = findDefaultLogParser(tLine);
            if (p != null) {
              setParser(p);
              checked = true;
            } else {
              parser = getFirstDefaultLogParser();
            }
          }
        }

        if (parser.matches(tLine)) {
          incrementMatchCount();
          elem = new LogParsedDataElement(parser.getPatternNumber(), parser.getAllParsedValues());
          // add into parsedData
          parsedData.addData(elem);
        } else {
          incrementNoMatchCount();
        }
      }
    } else {
      // INFO: each line is parsed on its own
      while ((line = dataReader.readLine()) != null) {
        if (Thread.currentThread().isInterrupted()) {
          break;
        }

        // process only 5 logs to find the suitable pattern
        // or if pattern is predetermined then continue
        if (!checked) {
          checkCount++;
          if (checkCount >= 5) {
            checked = true;
          }
          if (isPatternOverwritten()) {
            checked = true;
          } else {
            p = findDefaultLogParser(line);
            if (p != null) {
              setParser(p);
              checked = true;
            } else {
              parser = getFirstDefaultLogParser();
            }
          }
        }

        if (parser.matches(line)) {
          incrementMatchCount();
          elem = new LogParsedDataElement(parser.getPatternNumber(), parser.getAllParsedValues());
          // add into parsedData
          parsedData.addData(elem);
        } else {
          incrementNoMatchCount();
        }
      }
    }

    if (LOG.isInfoEnabled()) {
      // Sizes are whole MB from File.length, so small files and HTTP inputs show 0.
      LOG.info("Parsed " + getAllFileNames(getInputFileNames()) +
          " ( " + (getAllFileSizes(getInputFileNames()) / 1024 / 1024) + " MB) in "
          + (System.currentTimeMillis() - time1) + " ms");
    }

    // Data counts as present when at least one record matched, whatever the number of non-matching
    // records.
    hasAnyData = (getMatchCount() > 0);

    // processing of input is completed, dataReader need not to be used.
    setCleanable(true);

  }

  /**
   * Returns the meta data for export.
   *
   * @return the meta data information
   */
  protected String getMetadata() {
    // Builds the "Result Info" block that starts the export; each value is written as
    // ":#:Name::value" on one ROW line.
    StringBuffer result = new StringBuffer("");
    result.append("BEGIN:").append("Result Info").append("\n");

    int cnt = 0;
    List<String> rData = new ArrayList<String>();
    List<String> columnNames = new ArrayList<String>();

    // Additional
    // class name
    columnNames.add("Class Name");
    rData.add(this.getClass().getName());

    // log file
    columnNames.add("Log File");
    rData.add(getFirstInputFileName());

    // hostname
    columnNames.add("Host Name");
    rData.add(getFileHostName());

    // output file
    columnNames.add("Output File");
    rData.add(getAbsOutputFileName());

    result.append("ROW:");
    for (String col : columnNames) {
      result.append(":#:").append(col)
          .append("::").append(rData.get(cnt));
      cnt++;
    }
    result.append("\n");

    result.append("END:").append("Result Info").append("\n");

    return result.toString();
  }

  /**
   * Returns the meta data for csv.
   *
   * @return the meta data information
   */
  protected String getCsvMetadata() {
    // Same values as getMetadata, written as "#Name::value" lines between the metadata markers at
    // the top of the CSV.
    StringBuffer result = new StringBuffer("");
    result.append("##BEGINMETADATA:").append("\n");

    int cnt = 0;
    List<String> rData = new ArrayList<String>();
    List<String> columnNames = new ArrayList<String>();

    // Additional
    // class name
    columnNames.add("Class Name");
    rData.add(this.getClass().getName());

    // log file
    columnNames.add("Log File");
    rData.add(getFirstInputFileName());

    // hostname
    columnNames.add("Host Name");
    rData.add(getFileHostName());

    // output file
    columnNames.add("Output File");
    rData.add(getAbsOutputFileName());

    for (String col : columnNames) {
      result.append("#").append(col)
          .append("::").append(rData.get(cnt))
          .append("\n");
      cnt++;
    }

    result.append("##ENDMETADATA:").append("\n");

    return result.toString();
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setExportData(java.lang.String)
   */
  @Override
  public void setExportData(String exportData) {
    this.exportData = exportData;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#addExportData(java.lang.String)
   */
  @Override
  public void addExportData(String data) {
    if (data == null) {
      return;
    }
    // The first data stored is used as is; later data is appended with no separator.
    if (exportData == null) {
      exportData = data;
      return;
    }

    exportData += data;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getExportData()
   */
  @Override
  public String getExportData() {
    String result = getMetadata();
    if (result == null) {
      result = exportData;
    } else {
      // Metadata always comes first, with a newline before any export data.
      result += (exportData == null ? "" : ("\n" + exportData));
    }

    return result;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setCsvData(java.lang.String)
   */
  @Override
  public void setCsvData(String csvData) {
    this.csvData = csvData;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#addCsvData(java.lang.String)
   */
  @Override
  public void addCsvData(String data) {
    if (data == null) {
      return;
    }
    if (csvData == null) {
      csvData = data;
      return;
    }

    csvData += data;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getCsvData()
   */
  @Override
  public String getCsvData() {
    String result = getCsvMetadata();
    if (result == null) {
      result = csvData;
    } else {
      result += (csvData == null ? "" : ("\n" + csvData));
    }

    return result;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#setAdditionalExportData(java.util.Map)
   */
  @Override
  public void setAdditionalExportData(Map<String, String> additionalExportData) {
    this.additionalExportData = additionalExportData;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getAdditionalExportData()
   */
  @Override
  public Map<String, String> getAdditionalExportData() {
    return additionalExportData;
  }

  /* (non-Javadoc)
   * @see com.linkedin.performance.loganalysis2.LogAnalyzer#getAnalysisDurationInSec()
   */
  @Override
  public double getAnalysisDurationInSec() {
    // A filter's duration takes precedence over the reader's time limit.
    if (filter != null) {
      return filter.getDuration();
    }
    return dataReader.getTimeLimitInSeconds();
  }
}
