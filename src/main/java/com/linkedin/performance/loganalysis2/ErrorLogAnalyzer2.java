/*
 * Scans application log lines for timestamped ERROR and WARN entries, collects the exception lines
 * and stack frames that follow each ERROR, and groups the results for reporting. process() reads
 * the whole input once: each timestamped line closes the open ERROR entry, hashes a condensed
 * signature of its trace, and routes it to the exception or plain-error list, while WARN lines
 * become entries at once. After the read, the three lists are folded into maps of grouped entries.
 * The exception groups are then merged into a static map that every instance shares, keyed by
 * message plus trace hash. Out-of-memory or disk-full text in any non-empty line only sets flags.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.performance.filters.TimeFilterCondition;
import com.linkedin.util.FileInformation;
import com.linkedin.util.MD5Utility;
import com.linkedin.util.StringParseUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ErrorLogAnalyzer2 extends AbstractLogAnalyzer2
{
  private static final Log LOG = LogFactory.getLog(ErrorLogAnalyzer2.class);

  /**
   * Shared across instances and bumped under the inherited lock in the constructor, so each
   * analyzer gets the next id, starting at 1.
   */
  private static int counter = 0;
  /**
   * ERROR line: group 1 is the yyyy/MM/dd time stamp with milliseconds, any run of bracketed tags
   * such as "[main] " after the level is skipped, and group 2 is the remaining text.
   */
  private static final String DEFAULT_PATTERN_0 = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) ERROR (?:\\[[^\\]]*\\] )*(.*)$";
  private static final ParsePosition DEFAULT_POSITION_0 = new ParsePosition();
  /**
   * Same layout as the ERROR pattern but with level WARN; it is registered second, so a match
   * reports pattern number 1.
   */
  private static final String DEFAULT_WARN_PATTERN = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) WARN (?:\\[[^\\]]*\\] )*(.*)$";
  private static final ParsePosition DEFAULT_POSITION_1 = new ParsePosition();

  /**
   * Entries are buffered in these lists during the read and grouped only after it; process() sets
   * them to null at the end.
   */
  private List<ErrorData2> errorList = new ArrayList<ErrorData2>();
  private List<ErrorData2> exceptionList = new ArrayList<ErrorData2>();
  private List<ErrorData2> warnList = new ArrayList<ErrorData2>();
  /**
   * Grouped results: plain errors and warnings are keyed by the message of the first entry in each
   * group, exceptions by an ErrorKey of message plus trace hash.
   */
  private Map<String,ExceptionDataList> compressedErrorMap = new HashMap<String,ExceptionDataList>();
  private Map<ErrorKey,ExceptionDataList> compressedExceptionMap = new HashMap<ErrorKey,ExceptionDataList>();
  private Map<String,ExceptionDataList> compressedWarnMap = new HashMap<String,ExceptionDataList>();
  /**
   * Per-timestamp counts for plotting, keyed by the Date that parseDate returns for each ERROR or
   * WARN line.
   */
  private Map<Date,Integer> errorData = new HashMap<Date,Integer>();
  private Map<Date,Integer> warnData = new HashMap<Date,Integer>();
  /**
   * Any line starting with a time stamp, whatever its level, ends the entry being collected.
   */
  private Pattern _restartPattern =  Pattern.compile("^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3})");
  /**
   * How often each trace hash has been seen in this input; used to attach the full stack only to
   * the first maxExceptionStackTrace occurrences.
   */
  private Map<String,Integer> exceptionTraceCount = new HashMap<String,Integer>();
  public static final int INDEX_TIMESTAMP = 0;
  public static final int INDEX_MESSAGE = 1;
  public static final int WARN_INDEX_TIMESTAMP = 0;
  public static final int WARN_INDEX_MESSAGE = 1;
  /**
   * Parses the lines that follow an ERROR line; its pattern numbers 0 to 3 drive the switch in
   * process().
   */
  private LogParser exParser = null;    
  /**
   * Checked against every non-empty line, timestamped or not, only to set the out-of-memory and
   * disk-space flags.
   */
  private LogParser extendedParser = null; 

  
  /**
   * Number of occurrences of one trace hash that keep their full stack text; later occurrences
   * keep only the hash.
   */
  private int maxExceptionStackTrace = 2;
  protected Pattern fileKeyPattern = Pattern.compile("(.*)\\.log");
  private boolean processNonExceptionError = true;
  private boolean processWarnings = true;
  /**
   * Shared by all instances and written only under _synObj20 in addExceptionData; it accumulates
   * exception groups from every processed input.
   */
  private static final Map<ErrorKey,ExceptionDataHolder> overallMap = new HashMap<ErrorKey,ExceptionDataHolder>();
  private final static Object _synObj20 = new Object();
  /**
   * Capacities passed to each new ExceptionDataList for exception, error and warning groups.
   */
  private int maxExceptionDisplayCount = 5;
  private int maxErrorDisplayCount = 5;
  private int maxWarnDisplayCount = 5;
  private static StringFilterCondition messageFilter = new StringFilterCondition();
  /**
   * isFilterable returns false whenever this is false, so messageFilter is consulted only when it
   * is true.
   */
  private boolean filterResult = false;
  /**
   * The exception count covers all exception entries before grouping, the error count only errors
   * that pass isFilterable, and the warn count all warning entries.
   */
  private int exceptionCount = 0;
  private int errorCount = 0;
  private int warnCount = 0;
  private boolean hasOutOfMemoryError = false;
  private boolean ranOutOfDiskSpace = false;
  
  
  /**
   * The first non-empty name passed to setExceptionSummaryPageName replaces this default and fixes
   * it for the rest of the run.
   */
  private static String exceptionSummaryPageName = "exception_summary.html";
  private static boolean isExceptionSummaryPageSet = false;
  
  /**
   * Frames matching its exclude patterns stay in the saved stack text but are left out of the
   * hashed signature.
   */
  private static StringFilterCondition stackTraceFilter = new StringFilterCondition();
  
  static
  {
    // Parsed value 0 comes from regex group 1 (the timestamp) and value 1 from group 2 (the
    // message); INDEX_TIMESTAMP and INDEX_MESSAGE read these values.
    DEFAULT_POSITION_0.addPosition(Integer.valueOf(0), new int[] {1});
    DEFAULT_POSITION_0.addPosition(Integer.valueOf(1),new int[] {2});
    DEFAULT_POSITION_1.addPosition(Integer.valueOf(0), new int[] { 1 });
    DEFAULT_POSITION_1.addPosition(Integer.valueOf(1), new int[] { 2 });
    
    // stack frames from generated accessors/proxies are left out of the exception hash
    List<String> exPatterns = new ArrayList<String>();    
    // Matches frames such as GeneratedMethodAccessor12., $Proxy7. or an anonymous class like
    // Outer$1., so traces that differ only in these numbered frames still get the same hash.
    exPatterns.add("(?:GeneratedMethodAccessor|Proxy|\\$)\\d+\\.");    
    stackTraceFilter.addExcludePatterns(exPatterns);
  }
  
  public ErrorLogAnalyzer2(LogDataReader reader)
  {
    // The id counter is static, so it is bumped under the shared lock.
    synchronized(_synObject)
    {
      ++counter;
      setId(counter);
    }
    setDataReader(reader);
    setFileTypeSuffix("ela");
    
    // Main line parser: pattern 0 is ERROR and pattern 1 is WARN, and process() branches on that
    // number.
    LogParser logParser = new LogParser();    
    logParser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_0), DEFAULT_POSITION_0);
    logParser.addPatternAndParsePosition(Pattern.compile(DEFAULT_WARN_PATTERN), DEFAULT_POSITION_1);
    logParser.init();    
    setParser(logParser);
    
    // Each continuation pattern exposes its whole match as parsed value 0, and that value is
    // appended to the trace signature.
    exParser = new LogParser(); 
    ParsePosition exceptionPosition = new ParsePosition();
    exceptionPosition.addPosition(Integer.valueOf(0), new int[] {1});
    ParsePosition causedByPosition = new ParsePosition();
    causedByPosition.addPosition(Integer.valueOf(0), new int[] {1});
    ParsePosition atPosition = new ParsePosition();
    atPosition.addPosition(Integer.valueOf(0), new int[] {1});
    ParsePosition morePosition = new ParsePosition();
    morePosition.addPosition(Integer.valueOf(0), new int[] {1});
    // Pattern 0 is a leading, possibly qualified, name ending in Exception; for example
    // "java.io.IOException: closed" yields "java.io.IOException".
    exParser.addPatternAndParsePosition(Pattern.compile("^((?:\\w+\\.)*(?:\\w+Exception))"), exceptionPosition);
    // Pattern 1 keeps "Caused by: " plus the class up to the first space, colon or pipe; for
    // example "Caused by: java.sql.SQLException: x" yields "Caused by: java.sql.SQLException".
    exParser.addPatternAndParsePosition(Pattern.compile("^(Caused by: [^ |:]*)"), causedByPosition);
    // Pattern 2 keeps a frame up to its opening parenthesis, so "at com.a.B.run(B.java:10)" yields
    // "at com.a.B.run" and line numbers do not affect the hash.
    exParser.addPatternAndParsePosition(Pattern.compile("^(at \\$?\\w+\\.[^\\(]*)"), atPosition);
    // Pattern 3 matches the elided-frames line, such as "... 12 more".
    exParser.addPatternAndParsePosition(Pattern.compile("^(\\.{3,3} \\d+ more)"), morePosition);
    exParser.init();
    
    extendedParser = new LogParser();
    // These positions are empty because only the pattern number of a match is used.
    ParsePosition outOfMemoryPosition = new ParsePosition(); 
    ParsePosition diskSpacePosition = new ParsePosition();
    extendedParser.addPatternAndParsePosition(Pattern.compile("java\\.lang\\.OutOfMemoryError"),outOfMemoryPosition);
    extendedParser.addPatternAndParsePosition(Pattern.compile("No space left on device"),diskSpacePosition);
    extendedParser.init();
    
    // The pattern captures the part of a file name before ".log"; getSource and addExceptionData
    // use the resulting file key.
    setFileKeyExtractPattern(fileKeyPattern);

  }
  
  public int getMaxExceptionFullStackDisplayCount() {    
    return maxExceptionStackTrace;
  }

  /**
   * Despite the parameter name, this sets maxExceptionStackTrace, the number of occurrences of one
   * hash that keep their full stack.
   */
  public void setMaxExceptionFullStackDisplayCount(int maxExceptionDisplayCount) {
    this.maxExceptionStackTrace = maxExceptionDisplayCount;
  }

  public int getMaxExceptionDisplayCount() {
    return maxExceptionDisplayCount;
  }

  public void setMaxExceptionDisplayCount(int maxExceptionDisplayCount) {
    this.maxExceptionDisplayCount = maxExceptionDisplayCount;
  }

  public int getMaxErrorDisplayCount() {
    return maxErrorDisplayCount;
  }

  public void setMaxErrorDisplayCount(int maxErrorDisplayCount) {
    this.maxErrorDisplayCount = maxErrorDisplayCount;
  }

  public int getMaxWarnDisplayCount() {
    return maxWarnDisplayCount;
  }

  public void setMaxWarnDisplayCount(int maxWarnDisplayCount) {
    this.maxWarnDisplayCount = maxWarnDisplayCount;
  }

  /**
   * Only the first call with a non-empty name takes effect and later calls are ignored; the check
   * and the write share the inherited lock.
   */
  public static void setExceptionSummaryPageName(String name)
  {
    synchronized(_synObject)
    {
      if(!isExceptionSummaryPageSet && !StringParseUtility.isEmptyOrNull(name))
      {
        isExceptionSummaryPageSet = true;
        exceptionSummaryPageName = name;  
      }
    }
  }
  
  public static String getExceptionSummaryPageName()
  {
    return exceptionSummaryPageName;
  }
  
  /**
   * Returns the shared static map itself, not a copy, so it holds entries from every analyzer
   * processed so far.
   */
  public static Map<ErrorKey,ExceptionDataHolder> getAllExceptionData()
  {
    return overallMap;
  }  
  
  /**
   * Filled by process() and empty until it runs, like the error and warning maps below.
   */
  public Map<ErrorKey,ExceptionDataList> getExceptionData()
  {
    return compressedExceptionMap;
  }
  
  public Map<String,ExceptionDataList> getErrorData()
  {
    return compressedErrorMap;
  }
  
  public Map<String,ExceptionDataList> getWarningData()
  {
    return compressedWarnMap;
  }

  public int getExceptionCount() {
    return exceptionCount;
  }

  public void setExceptionCount(int exceptionCount) {
    this.exceptionCount = exceptionCount;
  }

  public int getErrorCount() {
    return errorCount;
  }

  public void setErrorCount(int errorCount) {
    this.errorCount = errorCount;
  }

  public int getWarnCount() {
    return warnCount;
  }

  public void setWarnCount(int warnCount) {
    this.warnCount = warnCount;
  }

  public boolean isProcessWarnings() {
    return processWarnings;
  }

  public void setProcessWarnings(boolean processWarnings) {
    this.processWarnings = processWarnings;
  }

  public boolean isProcessNonExceptionError() {
    return processNonExceptionError;
  }

  public void setProcessNonExceptionError(boolean processNonExceptionError) {
    this.processNonExceptionError = processNonExceptionError;
  }
  
  public boolean isHasOutOfMemoryError() {
    return hasOutOfMemoryError;
  }

  public void setHasOutOfMemoryError(boolean hasOutOfMemoryError) {
    this.hasOutOfMemoryError = hasOutOfMemoryError;
  }

  public boolean isRanOutOfDiskSpace() {
    return ranOutOfDiskSpace;
  }

  public void setRanOutOfDiskSpace(boolean ranOutOfDiskSpace) {
    this.ranOutOfDiskSpace = ranOutOfDiskSpace;
  }

  /**
   * Returns true only when filterResult is set and the message is non-empty and matched by
   * messageFilter; filtered errors are dropped from grouping and from errorCount.
   */
  private boolean isFilterable(String msg)
  throws Exception
  {
    if(!filterResult)
    {
      return false;
    }
    if(!StringParseUtility.isEmptyOrNull(msg))
    {
      return messageFilter.isFilterable(msg);  
    }
    return false;
  }
  
  public Map<Date,Integer> getErrorPlotData()
  {
    return errorData;
  }
  
  public Map<Date,Integer> getWarnPlotData()
  {
    return warnData;
  }
  
  /**
   * Any exception from the filter is printed and the frame is treated as not filterable, so it
   * stays in the signature.
   */
  protected boolean isStackTraceFilterable(String str)
  {
    try
    {
      return stackTraceFilter.isFilterable(str);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return false;
    }
  }
  
  /**
   * Runs once per instance: the processed flag is set before reading, so a later call returns at
   * once even if this one failed midway. The loop stops at end of input or on thread interrupt,
   * and whatever was read is still grouped.
   */
  @Override
  public void process()
    throws Exception
  {
    if(isProcessed())
    {
      return;
    }
    if(!isInited())
    {
      init();
    }
    // With a filter present, the reader is put into semi-advanced read mode before its read type
    // is checked.
    if(filter != null)
    {
      dataReader.setSemiAdvancedRead(true);
    }
    dataReader.checkTypeOfRead();
    setProcessed(true);
    long time1 = System.currentTimeMillis();
    // Both flags turn true on an ERROR line. couldFindException stays true until the first
    // exception-name line; couldFindErrorMessage stays true until a non-matching line appears
    // after that, which stops collection for the entry.
    boolean couldFindErrorMessage = false;
    boolean couldFindException = false;
            
    ErrorData2 eData = null;
    ErrorData2 wData = null;
    // sb holds the condensed signature that gets hashed; stack holds the raw lines kept for
    // display.
    StringBuffer sb = new StringBuffer("");
    StringBuffer stack = new StringBuffer("");
    int wCnt = 0;
    String line = null;
    while( (line = dataReader.readLine()) != null && !Thread.currentThread().isInterrupted())
    {
      if(StringParseUtility.isEmptyOrNull(line))
      {
        continue;
      }
      
      // a timestamped line closes the previous entry
      Matcher restartM = _restartPattern.matcher(line);
      // Flush the open ERROR entry before starting anything new, including when the new line is
      // WARN or another level.
      if(restartM.find())
      {
        if(eData !=  null)
        {
          String tsb = sb.toString(); 
          // An entry without continuation lines has an empty signature and gets no hash; an entry
          // with an exception set always has one, since the exception line adds its name to sb.
          if(!StringParseUtility.isEmptyOrNull(tsb))
          {
            // The signature is trimmed and lower-cased, so differences in case or edge whitespace
            // do not split one trace into two hashes.
            String hCode = MD5Utility.generateHashCodeForException(tsb.trim().toLowerCase());
            eData.setExceptionHashCode(hCode);
            if(exceptionTraceCount.containsKey(hCode))
            {
              int newVal = exceptionTraceCount.get(hCode).intValue() + 1;
              exceptionTraceCount.put(hCode,newVal);                               
            }          
            else
            {
              exceptionTraceCount.put(hCode,1);
            }
            int eCnt = exceptionTraceCount.get(hCode).intValue();
            // With the default of 2, the first two occurrences of a hash keep their stack text,
            // and the third and later keep only the hash.
            if(eCnt <= maxExceptionStackTrace)
            {
              String tst = stack.toString();
              if(!StringParseUtility.isEmptyOrNull(tst))
              {
                eData.addExceptionStackTrace(tst);  
              }              
            }                          
          }
          sb = new StringBuffer(""); 
          stack = new StringBuffer("");
          // Entries with an exception line go to exceptionList; the rest go to errorList only if
          // plain errors are processed, and otherwise they are dropped.
          if(eData.getException() != null)
          {
            exceptionList.add(eData);  
          }
          else
          {
            if(this.processNonExceptionError)
            {
              errorList.add(eData);  
            }            
          } 
        }
        // Reset state even when no entry was open, so a timestamped line of another level ends
        // collection.
        sb = new StringBuffer("");
        stack = new StringBuffer("");
        eData = null;
        couldFindErrorMessage = false;
        couldFindException = false;
        if(parser.matches(line))
        {
          int parsenum = parser.getPatternNumber();
          if(parsenum == 0)
          {
            Date dt1 = this.parseDate(parser.getParsedValue(INDEX_TIMESTAMP));
            if(errorData.containsKey(dt1))
            {
              int tc = errorData.get(dt1).intValue() + 1;
              errorData.put(dt1, Integer.valueOf(tc));
            }
            else
            {
              errorData.put(dt1, 1); 
            }            
            eData = new ErrorData2();
            eData.setDate(dt1);
            eData.setMessage(parser.getParsedValue(INDEX_MESSAGE));
            eData.setOriginalText(line);
            couldFindErrorMessage = true;
            couldFindException = true;            
          }
          else if(parsenum == 1)
          {
            couldFindErrorMessage = false;
            couldFindException = false;
            // Warnings open no entry and take no continuation lines; with processing off they are
            // not counted at all.
            if(processWarnings)
            {
              Date dt1 = this.parseDate(parser.getParsedValue(WARN_INDEX_TIMESTAMP));
              if(warnData.containsKey(dt1))
              {
                int tc = warnData.get(dt1).intValue() + 1;
                warnData.put(dt1,Integer.valueOf(tc));
              }
              else
              {
                warnData.put(dt1, 1);              
              }
              wData = new ErrorData2();
              wData.setDate(dt1);
              wData.setMessage(parser.getParsedValue(WARN_INDEX_MESSAGE));
              wData.setOriginalText(line);              
              warnList.add(wData);                     
              ++wCnt;
            }
          }                    
        }
      }
      else if(couldFindException || couldFindErrorMessage)
      {                      
        // The trimmed line is matched so that indented frame lines still fit the ^-anchored
        // patterns; stack keeps the untrimmed line.
        if(exParser.matches(line.trim()))
        {
          int pn = exParser.getPatternNumber();
          switch(pn)
          {
            case 0:
            {
              // Only the first exception-name line becomes the entry's exception; later ones are
              // still added to stack and to the signature.
              if(eData != null && couldFindException)
              {
                eData.setException(line);
                couldFindException = false;
                
              }
              stack.append(line+ "\n");
              sb.append(exParser.getParsedValue(0));
              break;
            }
            case 1:
            {
              // Caused-by lines are collected whether or not the exception line has been seen yet.
              if(eData != null)
              {
                eData.addErrorCause(line);
              }              
              stack.append(line + "\n"); 
              sb.append(exParser.getParsedValue(0));
              break;
            }
            case 2:
            {
              stack.append(line + "\n"); 
              // Excluded frames are kept in stack but left out of the signature.
              if(!isStackTraceFilterable(line))
              {
                sb.append(exParser.getParsedValue(0));
              }              
              break;
            }
            // Pattern 3, the "... N more" line, is added to both buffers, so N is part of the
            // signature.
            default:
            {
              stack.append(line + "\n"); 
              sb.append(exParser.getParsedValue(0)); 
              break;
            }
          }                 
        }
        else if(!couldFindException)
        {
          // Reached only after the exception line: a non-matching line then ends collection until
          // the next timestamped line. Before the exception line, such lines are skipped and
          // collection goes on.
          couldFindErrorMessage = false;
        }        
      }
      // Runs on every non-empty line, so text in messages, frames or other levels can set these
      // flags.
      if(extendedParser.matches(line))
      {
        int pn = extendedParser.getPatternNumber();
        switch(pn)
        {
          case 0:
          {
            this.hasOutOfMemoryError = true;
            break;
          }
          case 1:
          {
            this.ranOutOfDiskSpace = true;
            break;
          }
          default:
          {
            break;
          }
        }                 
      }
    }
    // Flush the last entry the same way as inside the loop, since no timestamped line follows it.
    if(eData !=  null)
    {
      String tsb = sb.toString();       
      if(!StringParseUtility.isEmptyOrNull(tsb))
      {
        String hCode = MD5Utility.generateHashCodeForException(tsb.trim().toLowerCase());           
        eData.setExceptionHashCode(hCode);
        if(exceptionTraceCount.containsKey(hCode))
        {
          int newVal = exceptionTraceCount.get(hCode).intValue() + 1;
          exceptionTraceCount.put(hCode,newVal);                               
        }          
        else
        {
          exceptionTraceCount.put(hCode,1);
        } 
        int eCnt = exceptionTraceCount.get(hCode).intValue();
        if(eCnt <= maxExceptionStackTrace)
        {
          String tst = stack.toString();   
          if(!StringParseUtility.isEmptyOrNull(tst))
          {
            eData.addExceptionStackTrace(tst);  
          }                        
        } 
        stack = null;               
      }
      sb = null;
      if(eData.getException() != null)
      {
        exceptionList.add(eData);  
      }
      else
      {
        if(this.processNonExceptionError)
        {
          errorList.add(eData);
        } 
      }              
    }
    // Counted before grouping and without message filtering.
    exceptionCount = exceptionList.size();
    if(exceptionList.size() > 0)
    {
      ErrorData2 ed = null;
      for(int ec = 0; ec< exceptionList.size();ec++)
      {
        ed = exceptionList.get(ec);
        // Groups are keyed by an ErrorKey built from the ERROR line's message and the trace hash.
        ErrorKey ek = new ErrorKey();
        ek.setMessage(ed.getMessage());
        ek.setErrorHashCode(ed.getExceptionHashCode());        
        if(compressedExceptionMap.containsKey(ek))
        {
          compressedExceptionMap.get(ek).addErrorData(ed);
        }
        else
        {                    
          ExceptionDataList l = new ExceptionDataList(maxExceptionDisplayCount);          
          l.addErrorData(ed);
          compressedExceptionMap.put(ek,l);
        }
      }
    }
    if(processNonExceptionError && errorList.size() > 0)
    {
      ErrorData2 ed = null;      
      ErrorData2 ed1 = null;      
      String msg = null;
      for(int ec = 0; ec < errorList.size();ec++)
      {
        ed = errorList.get(ec);
        if(!this.isFilterable(ed.getMessage()))
        {
          ++errorCount;
          msg = ed.getMessage();
          // An exact message match joins that group. Otherwise the first existing group whose
          // first entry isSimilar to this one is used, and only then is a new group keyed by this
          // message created. The scan follows HashMap order, so when several groups are similar,
          // which one is chosen is not fixed.
          if(compressedErrorMap.containsKey(msg))
          {
            compressedErrorMap.get(msg).addErrorData(ed);
          }
          else
          {                                
            String k1 = null;
            boolean found = false;
            String fKey = null;
            for(Iterator<String> i1 = compressedErrorMap.keySet().iterator();i1.hasNext();)
            {
              k1 = i1.next();              
              ed1 = compressedErrorMap.get(k1).getFirstErrorData();
              if(ed.isSimilar(ed1))
              {
                fKey = k1;
                found = true;
                break;  
              }                                      
            }
            if(found)
            {
              compressedErrorMap.get(fKey).addErrorData(ed);  
            }
            else
            {   
              ExceptionDataList l = new ExceptionDataList(maxErrorDisplayCount);             
              l.addErrorData(ed);
              compressedErrorMap.put(msg,l);
            }             
          }     
        }                
      }
    }
    if(processWarnings && warnList.size() > 0)
    {
      // Every warning is counted; unlike errors, warnings are not passed through isFilterable.
      warnCount = warnList.size();
      ErrorData2 ed = null;
      ErrorData2 ed1 = null;
      String msg = null;
      for(int ec = 0; ec< warnList.size();ec++)
      {
        ed = warnList.get(ec);
        msg = ed.getMessage();
        // Warnings use the same exact-then-similar grouping as errors.
        if(compressedWarnMap.containsKey(msg))
        {
          compressedWarnMap.get(msg).addErrorData(ed);
        }
        else
        {                                
          String k1 = null;
          boolean found = false;
          String fKey = null;
          for(Iterator<String> i1 = compressedWarnMap.keySet().iterator();i1.hasNext();)
          {
            k1 = i1.next();              
            ed1 = compressedWarnMap.get(k1).getFirstErrorData();
            if(ed.isSimilar(ed1))
            {
              fKey = k1;
              found = true;
              break;  
            }                   
          }
          if(found)
          {
            compressedWarnMap.get(fKey).addErrorData(ed);  
          }
          else
          {
            ExceptionDataList l = new ExceptionDataList(maxWarnDisplayCount);                         
            l.addErrorData(ed);
            compressedWarnMap.put(msg,l);
          }             
        }                
      }
    }
    // The buffers and per-hash counts are released once grouped; the getters read only the maps.
    exceptionList = null;
    exceptionTraceCount = null;
    errorList = null;
    warnList = null;
    // With nothing counted, the analyzer reports no data, which also skips the merge into the
    // shared map below.
    if(exceptionCount == 0 && errorCount == 0 && warnCount == 0)
    {
      LOG.info("ErrorLogAnalyzer2 found no errors or warnings in " + this.getAllFileNames(this.getInputFileNames()));
      this.setHasAnyData(false);
    }
    else
    {
      this.setHasAnyData(true);  
    }
    // Sizes are reported in whole megabytes; for example, 5,500,000 bytes becomes 5 MB after the
    // two integer divisions.
    LOG.info("Parsed " + this.getAllFileNames(this.getInputFileNames())  + " ( " + (this.getAllFileSizes(this.getInputFileNames()) / 1024L / 1024L) + " MB) in " + (System.currentTimeMillis() - time1) + " ms; had " + exceptionCount + " exceptions, " + errorCount + " errors, and " + warnCount + " warnings"); 
    
    if(isHasAnyData())
    {
      addExceptionData(compressedExceptionMap,getSource(), getFileKey());
    }
  }  

  /**
   * Parsers are built in the constructor, so nothing is added here.
   */
  @Override
  protected void initDefaultParsers()
  {
    
  }
  
  /**
   * Builds the source label as the file key followed by "_" and the host name, so "app" and
   * "host1" give "app_host1". A null key or an empty host name is left out, so when both are
   * missing the result is an empty string.
   */
  private String getSource()
  {
    String result = "";
    String fKey = getFileKey();
    result = result + (fKey == null ? "" : fKey);
    String hName = getFileHostName();
    result = result + (StringParseUtility.isEmptyOrNull(hName) ? "" : "_"+ hName);
    return result;
  }
  
  /**
   * Merges one input's exception groups into the shared map under _synObj20. A known key gets this
   * source with the group's count and this file key; a new key gets a holder seeded with the
   * group's first entry, then the same source and key.
   */
  private static void addExceptionData(Map<ErrorKey,ExceptionDataList> mp,String source,String key)
  {
    synchronized(_synObj20)
    {      
      if(mp != null)
      {
        for(Iterator<ErrorKey> i1 = mp.keySet().iterator(); i1.hasNext();)
        {
          ErrorKey ek = i1.next();
          if(overallMap.containsKey(ek))
          {
            ExceptionDataList edl = mp.get(ek);
            ExceptionDataHolder ed = overallMap.get(ek);
            ed.addSource(source, edl.getCount());
            ed.addKey(key);
            overallMap.put(ek, ed);
          }
          else
          {
            ExceptionDataList edl = mp.get(ek);
            ExceptionDataHolder ed = new ExceptionDataHolder();
            ed.setErrorData(edl.getFirstErrorData());            
            ed.addSource(source, edl.getCount());
            ed.addKey(key);
            overallMap.put(ek, ed);
          }
        }
      }
    }
  }
  
  /**
   * Sample run over one log file: processes it, prints whether anything was found, then writes the
   * per-file report and the exception summary.
   */
  public static void main(String args[])
  {
    try
    {
      List<FileInformation> list = new ArrayList<FileInformation>();
      list.add(new FileInformation("/Users/sampleuser/ea/app-host.example:10350/sharing-firehose-processor.log_app-host",-1L,-1L)); 
      FileDataReader fr = new FileDataReader(list);
      
      SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
      TimeFilterCondition.getTimeFilter(df.parse("2010/12/21 00:00:00.000"), df.parse("2010/12/21 20:02:16.940"));
      ErrorLogAnalyzer2 ela = new ErrorLogAnalyzer2(fr);
      ela.setOutputDir("/Users/sampleuser/demo10");
      ela.setAddTimeStamp(false);
      ela.setAddCounter(false);
      ela.process();
      System.out.println(ela.isHasAnyData());
      ErrorLogOutputWriter pao = new ErrorLogOutputWriter(ela,null);
      pao.processAll();
      ExceptionSummaryOutputWriter eso = new ExceptionSummaryOutputWriter(ela,null);
      eso.processAll();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
}
