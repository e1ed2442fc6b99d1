/*
 * Parses public access log lines into five data fields by matching each line against a set of
 * regex layouts, each tied to a ParsePosition that says which capture groups fill which data
 * index. The static block fills the shared index list and positions once, when the class loads.
 * The constructor hands the index list, the reader and the "pa" suffix to the base analyzer, and
 * initDefaultParsers builds one LogParser per pattern. All patterns share one six-group layout, so
 * every position maps groups the same way and the patterns differ only in the line shapes they
 * accept.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.filters.TimeFilterCondition;
import com.linkedin.util.FileInformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PublicAccessLogAnalyzer2 extends AbstractLogAnalyzer2 {

  /**
   * Shared by all instances and incremented under the inherited lock, so each new analyzer gets
   * the next id: 1 for the first, 2 for the second, and so on.
   */
  private static int counter = 0; 
  
  /**
   * Group 1 is the timestamp; the dot before the milliseconds is unescaped, so any character
   * matches there. Group 2 is the second comma-separated field of the first bracket, groups 3 and
   * 4 are the next two bracketed values, and group 5 is the first word after them. Group 6 is the
   * digits before a trailing "ms", which may be followed by one whitespace character.
   */
  protected final static String  DEFAULT_PATTERN_0          = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[\\(\\w+[^,]*,([^,]*),[^\\]]*\\](?:\\[[^\\]]*\\])*\\] \\[([^\\]]*)\\] \\[([^\\]]*)\\] (\\w+).* in (\\d+)ms\\s{0,1}$";
  /**
   * Same as pattern 0, except that only one bracketed value follows; the empty group 3 keeps the
   * group numbers aligned, so data index 4 comes out as an empty string.
   */
  protected final static String  DEFAULT_PATTERN_1          = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[\\(\\w+[^,]*,([^,]*),[^\\]]*\\](?:\\[[^\\]]*\\])*\\] ()\\[([^\\]]*)\\] (\\w+).* in (\\d+)ms\\s{0,1}$";
  /**
   * Expects a literal "INFO " before the bracketed value and skips one more bracket before the
   * word; group 3 is again empty.
   */
  protected final static String  DEFAULT_PATTERN_2          = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[\\(\\w+[^,]*,([^,]*),[^\\]]*\\](?:\\[[^\\]]*\\])*\\] ()INFO \\[([^\\]]*)\\] \\[[^\\]]*\\] (\\w+).* in (\\d+)ms\\s{0,1}$";  
  /**
   * Like pattern 2, but with no extra bracket between group 4 and the word.
   */
  protected final static String  DEFAULT_PATTERN_3          = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[\\(\\w+[^,]*,([^,]*),[^\\]]*\\](?:\\[[^\\]]*\\])*\\] ()INFO \\[([^\\]]*)\\] (\\w+).* in (\\d+)ms\\s{0,1}$";  
  /**
   * The "(word," prefix in the first bracket is optional here, as is the closing bracket after it.
   * Group 2 may also take one more comma-separated piece that starts with a letter, or a slash and
   * a letter, and stops before ',', ':', ';' or '%'.
   */
  protected final static String DEFAULT_PATTERN_4           = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[(?:\\(\\w+[^,]*,){0,1}((?:\\w+[^,]*(?:,(?:[a-zA-Z]|/[a-zA-Z])\\w*[^,:;%]*){0,1}){0,1})[^\\]]*\\]?(?:\\[[^\\]]*\\])*\\] \\[([^\\]]*)\\] \\[([^\\]]*)\\] (\\w+).* in (\\d+)ms\\s{0,1}$";

  
  /**
   * One position per pattern; they are filled in the static block and shared by every instance,
   * including the parser built in main.
   */
  protected final static ParsePosition  DEFAULT_POSITION_0 = new ParsePosition();
  protected final static ParsePosition  DEFAULT_POSITION_1 = new ParsePosition();
  protected final static ParsePosition  DEFAULT_POSITION_2 = new ParsePosition();
  protected final static ParsePosition  DEFAULT_POSITION_3 = new ParsePosition();
  protected final static ParsePosition  DEFAULT_POSITION_4 = new ParsePosition();
  /**
   * Group 1 captures everything before "_public_access" in a file name, so "foo_public_access.log"
   * gives "foo".
   */
  protected Pattern fileKeyPattern = Pattern.compile("(.*)_public_access.*");

  /**
   * Data indexes the parsers fill, in the order 0, 1, 2, 4, 3, which is the same order the
   * positions are registered in below.
   */
  protected final static List<Integer>  indList            = new ArrayList<Integer>();

  static {
    indList.add(Integer.valueOf(0));
    indList.add(Integer.valueOf(1));
    indList.add(Integer.valueOf(2));
    indList.add(Integer.valueOf(4));   
    indList.add(Integer.valueOf(3));
    
    // data index -> regex group(s); multiple groups are joined with "."
    DEFAULT_POSITION_0.addPosition(Integer.valueOf(0),   new int[]{1});
    DEFAULT_POSITION_0.addPosition(Integer.valueOf(1),   new int[]{2});
    // Data index 2 joins its two groups, so group 4 "Foo" and group 5 "GET" give "Foo.GET".
    DEFAULT_POSITION_0.addPosition(Integer.valueOf(2),   new int[]{4, 5},".");
    // Index 4 takes group 3 and index 3 takes the millisecond count in group 6, matching the
    // 4-before-3 order of indList.
    DEFAULT_POSITION_0.addPosition(Integer.valueOf(4),   new int[]{3});
    DEFAULT_POSITION_0.addPosition(Integer.valueOf(3),   new int[]{6}); 
    
    DEFAULT_POSITION_1.addPosition(Integer.valueOf(0),   new int[]{1});
    DEFAULT_POSITION_1.addPosition(Integer.valueOf(1),   new int[]{2});
    DEFAULT_POSITION_1.addPosition(Integer.valueOf(2),   new int[]{4, 5},".");
    DEFAULT_POSITION_1.addPosition(Integer.valueOf(4),   new int[]{3});
    DEFAULT_POSITION_1.addPosition(Integer.valueOf(3),   new int[]{6});
    
    DEFAULT_POSITION_2.addPosition(Integer.valueOf(0),   new int[]{1});
    DEFAULT_POSITION_2.addPosition(Integer.valueOf(1),   new int[]{2});
    DEFAULT_POSITION_2.addPosition(Integer.valueOf(2),   new int[]{4, 5},".");
    DEFAULT_POSITION_2.addPosition(Integer.valueOf(4),   new int[]{3});
    DEFAULT_POSITION_2.addPosition(Integer.valueOf(3),   new int[]{6});
    
    DEFAULT_POSITION_3.addPosition(Integer.valueOf(0),   new int[]{1});
    DEFAULT_POSITION_3.addPosition(Integer.valueOf(1),   new int[]{2});
    DEFAULT_POSITION_3.addPosition(Integer.valueOf(2),   new int[]{4, 5},".");
    DEFAULT_POSITION_3.addPosition(Integer.valueOf(4),   new int[]{3});
    DEFAULT_POSITION_3.addPosition(Integer.valueOf(3),   new int[]{6});
    
    DEFAULT_POSITION_4.addPosition(Integer.valueOf(0),   new int[]{1});
    DEFAULT_POSITION_4.addPosition(Integer.valueOf(1),   new int[]{2});
    DEFAULT_POSITION_4.addPosition(Integer.valueOf(2),   new int[]{4, 5},".");
    DEFAULT_POSITION_4.addPosition(Integer.valueOf(4),   new int[]{3});
    DEFAULT_POSITION_4.addPosition(Integer.valueOf(3),   new int[]{6});    
  }
  
  /**
   * The counter is read and updated inside the synchronized block, so two analyzers built at the
   * same time never get the same id.
   */
  public PublicAccessLogAnalyzer2(LogDataReader dataReader) {
    synchronized(_synObject) {
      counter++;
      setId(counter);
    }
    setParsingIndexes(indList);
    setDataReader(dataReader);
    setFileTypeSuffix("pa");
  }


  @Override
  protected void initDefaultParsers() {
    setFileKeyExtractPattern(fileKeyPattern);
    LogParser defaultParser0 = new LogParser();
    defaultParser0.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_0), DEFAULT_POSITION_0);
    addDefaultParser(defaultParser0);
    defaultParser0.init();
    
    LogParser defaultParser1 = new LogParser();
    defaultParser1.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_1), DEFAULT_POSITION_1);
    addDefaultParser(defaultParser1);
    defaultParser1.init();
    
    LogParser defaultParser2 = new LogParser();
    defaultParser2.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_2), DEFAULT_POSITION_2);
    addDefaultParser(defaultParser2);
    defaultParser2.init();
    
    LogParser defaultParser3 = new LogParser();
    defaultParser3.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_3), DEFAULT_POSITION_3);
    addDefaultParser(defaultParser3);
    defaultParser3.init();
    

    LogParser defaultParser4 = new LogParser();
    defaultParser4.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_4), DEFAULT_POSITION_4);
    addDefaultParser(defaultParser4);
    defaultParser4.init();    
  }
  

  /**
   * Runs the analyzer on one compressed log file, keeps only lines in a one-minute window,
   * processes them into the output directory and, when anything matched, writes the public access
   * report.
   */
  public static void main(String[] args) {
    try {
      long time1 = System.currentTimeMillis();

      String DEFAULT_PATTERN = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[\\(\\w+[^,]*,(\\w+[^,]*(?:,/(?:in|pub)/){0,1}(?:,(?:[a-zA-Z]|/[a-zA-Z])\\w*[^,:;%]*){0,1})[^\\]]*\\](?:\\[[^\\]]*\\])*\\] \\[([^\\]]*)\\] \\[([^\\]]*)\\] (\\w+).* in (\\d+)ms\\s{0,1}$";      
      List<FileInformation> fileInfos = new ArrayList<FileInformation>();
      LogParser lp = new LogParser();  
      lp.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN), DEFAULT_POSITION_0);
      lp.init();
      
      fileInfos.add(new FileInformation("/Users/sampleuser/miniprofilerepreader_full_public_access.log.2011-04-15-00.gz",-1L,-1L));
      
      FileDataReader dataReader = new FileDataReader(fileInfos);

      PublicAccessLogAnalyzer2 msgExchLogAnalyzer = new PublicAccessLogAnalyzer2(dataReader);
      
      SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
      TimeFilterCondition tfc = TimeFilterCondition.getTimeFilter(formatter1.parse("2011/04/15 10:59:00"),formatter1.parse("2011/04/15 10:59:59"));

      msgExchLogAnalyzer.setOutputDir("/Users/sampleuser/demo11");
      msgExchLogAnalyzer.setFilter(tfc);
      msgExchLogAnalyzer.process();   

      // The report is written only when processing left parsed data; otherwise just the timing and
      // "Done" are printed.
      if(msgExchLogAnalyzer.isHasAnyData()) {
        LogParsedData parsedData = msgExchLogAnalyzer.getParsedData();      
        PublicAccessOutputWriter pow = new PublicAccessOutputWriter(msgExchLogAnalyzer, parsedData);
        pow.processAll();
      }

      System.out.println("Time taken: "+ (System.currentTimeMillis() - time1));

    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
    
    System.out.println("Done");

  }
 

}
