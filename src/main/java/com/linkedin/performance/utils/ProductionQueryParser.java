/*
 * Pulls query text out of log files and writes one record per output line. The five-argument parse
 * cuts each line between a begin and an end marker, reads the src_id value from that slice, and
 * can drop records whose src_id is at or above a threshold. Its two shorter overloads supply the
 * people-search markers. parsePeopleSearchQueries instead matches whole lines against a
 * timestamped pattern and writes tab-separated fields, and main runs it on fixed paths.
 */
package com.linkedin.performance.utils;

import com.linkedin.util.StringParseUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductionQueryParser
{

  private static final String _beginString =  "search(peopleQuery=[";
  private static final String _endString =  "])=peopleSearchResult=";
  /**
   * Groups: 1 is the timestamp as yyyy/MM/dd HH:mm:ss.SSS, 2 is the second comma-separated word
   * after "[(word-word,", 3 is the query body between "search(peopleQuery=[" and
   * "])=peopleSearchResult=", 4 is numSearchResults and 5 is the millisecond count that ends the
   * line.
   */
  private static final Pattern _pplSearchPattern = Pattern.compile("^(\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}) " +
  		"\\[\\(\\w+-\\w+,(\\w+),.*search\\(peopleQuery=\\[(.*)\\]\\)=peopleSearchResult=\\[numSearchResults=(\\d+).*" +
  		"in (\\d+)ms$");
  /**
   * Same timestamp and caller groups as above for getOverlap lines; group 3 is the OverlapQuery
   * contents and group 4 the duration in ms.
   */
  private static final Pattern _overlapSearchPattern = Pattern.compile("^(\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}) " +
      "\\[\\(\\w+-\\w+,(\\w+),.*getOverlap\\(OverlapQuery\\((.*)\\)=OverlapResults.*" +
      "in (\\d+)ms$");
  
  
  public static void parse(String inputFileName,String outputFileName, String beginString,
      String endString,long sourceIdIgnore) throws Exception
  {
    File fl = new File(StringParseUtility.getFullPathToFile(inputFileName));
    BufferedReader br = new BufferedReader(new FileReader(fl));
    
    Writer writer =
      StringParseUtility.getWriterToFile(
          StringParseUtility.createFile(outputFileName), false);
    
    
    String line = null;
    
    while((line = br.readLine())!=null)
    {
      try{
        // indexOf returns -1 when the begin marker is missing, which makes beginIndex the marker
        // length minus one; the test below rejects exactly that case, because a found marker
        // always yields an index of at least its length.
        int beginIndex=line.indexOf(beginString) + beginString.length();
        int endIndex=line.indexOf(endString);
        
        if(beginIndex>=beginString.length() && endIndex!=-1)
        {
          String parseStr=line.substring(beginIndex,endIndex);
          
          // The record is kept only if the text after ,"src_id": up to the next comma parses as a
          // long; otherwise the exception is swallowed by the empty catch and the line is skipped.
          long src_id = Long.parseLong(StringParseUtility.parseStringAfter(
              parseStr, 0, ",\"src_id\":", ","));
          
          // A positive threshold keeps only records with src_id below it, so with 1000, src_id 999
          // is written and 1000 is dropped; zero or a negative value writes every record that
          // parsed.
          if(sourceIdIgnore>0)
          {
            if(src_id < sourceIdIgnore)
            {
              writer.write(parseStr+"\n");
              writer.flush();
              continue;
            }
          }else
          {
              writer.write(parseStr+"\n");
              writer.flush();
          }
        }
      }catch(Exception ex){
     }
    }
  }
  
  public static void parsePeopleSearchQueries(String inputFileName,String outputFileName) throws Exception
  {
    File fl = new File(StringParseUtility.getFullPathToFile(inputFileName));
    BufferedReader br = new BufferedReader(new FileReader(fl));
    
    Writer writer =
      StringParseUtility.getWriterToFile(
          StringParseUtility.createFile(outputFileName), false);
    
    
    String line = null;
    
    while((line = br.readLine())!=null)
    {
      Matcher matcher = _pplSearchPattern.matcher(line);
      if(matcher.matches())
      {
        String date = matcher.group(1);
        String from = matcher.group(2);
        String query= matcher.group(3);
        String resCnt=matcher.group(4);
        String time=matcher.group(5);
        // True whenever the line lacks the empty facet list "selectedFacetData=[]]", including
        // lines with no facet field at all.
        boolean isFacetQuery = (line.indexOf("selectedFacetData=[]]")==-1);
        
        // Columns are timestamp, caller, query, result count, duration and facet flag, flushed per
        // record.
        writer.write(date+"\t"+from+"\t"+query+"\t"+resCnt+"\t"+time+"\t"+isFacetQuery+"\n");
        
        writer.flush();
        
      }
      
    }
  }
  
  
  public static void parse(String inputFileName,String outputFileName)throws Exception
  {
    // -1 turns off the src_id threshold.
    parse(inputFileName,outputFileName,_beginString,_endString,-1);
  }
  
  public static void parse(String inputFileName,String outputFileName, long sourceIdIgnore)throws Exception
  {
    parse(inputFileName,outputFileName,_beginString,_endString,sourceIdIgnore);
  }
  
  
  public static void main(String[] args)
  {
    try{
    System.out.println("Processing...");
    ProductionQueryParser.parsePeopleSearchQueries("/Users/jdoe/act_final/people_search_broker_public_access.log",
    "/Users/jdoe/act_final/compout.txt");

    System.out.println("Done Processing...");
    }catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

}
