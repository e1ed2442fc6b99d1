/*
 * Compares two comma-separated stats reports, a baseline and a new run, cell by cell. Rows before
 * a configured first data row are headers and are paired by position. Later rows are paired by a
 * key built from chosen columns: changed rows are tagged "*", rows only in the new file "+" and
 * rows only in the baseline "-". diffCSVReport writes this to a CSV, run renders that CSV as HTML,
 * and main runs one ReportDiffer thread for each same-named file pair. Threshold-crossing rows and
 * all added or missing rows collect in a static buffer, which main writes as a summary after
 * joining every thread.
 */
package com.linkedin.performance.logprocessor.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class for diffing two generic report.
 */
public class ReportDiffer implements Runnable{
  /**
   * Path of the baseline CSV. Like the other string fields below, it is set only by the
   * ten-argument constructor and read only by run.
   */
  private String _strInBaselineResultFilePath;
  private String _strInNewResultFilePath;
  private String _strOutputCsvFilePath;
  private String _strOutputHtmlFilePath;
  /**
   * Comma-separated 1-based column numbers that form the row key, for example "2,4"; split and
   * parsed inside diffCSVReport.
   */
  private String _strKeyColumnIDs;
  /**
   * 1-based line number of the first keyed data row; every line above it is diffed by position as
   * a header.
   */
  private String _strDetailedStatsFirstRowID;
  /**
   * Percentage threshold kept as text and parsed with Integer.parseInt, so it must be a whole
   * number such as "10".
   */
  private String _strDiffDisplayThresholdPct;
  /**
   * Digits after the decimal point used when numeric cells are formatted.
   */
  private String _strNumberPrecision;
  /**
   * Absolute difference threshold, also integer text; a cell is major only when it crosses both
   * this and the percentage threshold.
   */
  private String _strDiffDisplayThresholdValue;
  /**
   * Parsed in run with Boolean.parseBoolean and handed to the HTML report generator.
   */
  private String _strHasSummaryRow;

  /**
   * Leaves every field null, so on such an instance the useful methods are those that take all
   * their inputs as arguments, such as getDiffCSVResult.
   */
  public ReportDiffer() {
  }

  /**
   * Only stores the arguments. Nothing is parsed or checked until run calls diffCSVReport, and
   * that is where a malformed value surfaces as a caught exception.
   */
  public ReportDiffer(String strInBaselineResultFilePath, String strInNewResultFilePath, String strOutputCsvFilePath, String strOutputHtmlFilePath, String strKeyColumnIDs, String strDetailedStatsFirstRowID,
      String strDiffDisplayThresholdPct, String strDiffDisplayThresholdValue, String strNumberPrecision, String strHasSummaryRow)
  {
    super();
    _strInBaselineResultFilePath = strInBaselineResultFilePath;
    _strInNewResultFilePath = strInNewResultFilePath;
    _strOutputCsvFilePath = strOutputCsvFilePath;
    _strOutputHtmlFilePath = strOutputHtmlFilePath;
    _strKeyColumnIDs =  strKeyColumnIDs;
    _strDetailedStatsFirstRowID = strDetailedStatsFirstRowID;
    _strDiffDisplayThresholdPct = strDiffDisplayThresholdPct;
    _strDiffDisplayThresholdValue = strDiffDisplayThresholdValue;
    _strNumberPrecision = strNumberPrecision;
    _strHasSummaryRow = strHasSummaryRow;
  }
	
	
  /**
   * Return 1 if the new number is greater than the baseline number, -1 if it's
   * less, when the difference meets both the percentage and the value threshold;
   * 0 otherwise.
   */
  public int isMajorDiff(double newNumber, double baselineNumber, int diffDisplayThresholdPct, int diffDisplayThresholdValue) {
	// Relative change as a percentage of the baseline; for example new 120 and baseline 100 give
	// (20 / 100) * 100 = 20.
	double percent = ((newNumber - baselineNumber) * 1.0 / baselineNumber) * 100;
	double diff_value = ((newNumber - baselineNumber) * 1.0);
	// Thresholds pass through Math.abs, so a negative threshold acts like its positive value, and
	// a drop is judged the same way as a rise. With thresholds 10 and 5, new 120 against baseline
	// 100 passes both tests (20 >= 10, 20 >= 5) and gives 1. With a value threshold of 50, the
	// same pair gives 0 because 20 < 50.
	if (Math.abs(percent) >= Math.abs(diffDisplayThresholdPct * 1.0)) {
	  if (Math.abs(diff_value) >= Math.abs(diffDisplayThresholdValue*1.0))
	  {
	    // The sign of the raw difference picks the direction. The inner 0 is reached only when
	    // both thresholds are 0 and the two numbers are equal and nonzero.
	    if (diff_value > 0) {
		    return 1;
	    } else if (diff_value < 0) {
	      return -1;
	    }
	    else { return 0;}
	  }
	  else {
	    return 0;
	  }
	} else {
	  return 0;
	}
	}
	
  /**
   * Plain-text cell diff used by getDiffCSVResult. It formats both numbers to the given precision
   * and appends the percentage change, which always uses two decimals.
   */
  public String diffNumber(double newNumber, double baselineNumber, int precision) {
    String result = "";
    // A zero baseline has no percentage, so only the new value is returned, with a leading space
    // and no precision applied; new 5 gives " 5.0".
    if (baselineNumber != 0) {
    	double percent = ((newNumber - baselineNumber) * 1.0 / baselineNumber) * 100;
   	    String strPercent;
   	    // A positive change gets an explicit "+", an exact zero is written as "0" rather than
   	    // "0.00", and a negative change keeps the minus sign produced by String.format.
   	    if (percent > 0) {
   	      strPercent = "+" + String.format("%.2f", percent);
   	    } 
   	    else {
   	      if (percent == 0) {
   	        strPercent = "0";
   	      } 
   	      else {
   	      strPercent = String.format("%.2f", percent);
   	      }
   	    }
   	    // Builds a pattern such as "%.1f" from the precision argument.
   	    String strFormat = "%." + precision + "f";
   	    String strNewNumber = String.format(strFormat, newNumber);
   	    String strOldNumber = String.format(strFormat, 	baselineNumber);

   	    // Example: new 110, baseline 100 and precision 1 give "110.0/100.0 (+10.00%)"; new 90
   	    // gives "90.0/100.0 (-10.00%)".
   	    result = strNewNumber + "/" + strOldNumber + " (" + strPercent + "%)";
   	  } 
   	  else {
   	    result = " " + newNumber;
   	  } 
   	  return result;
    }
	
  /**
   * Produces the same text as the three-argument diffNumber and is used by diffCSVReport. When
   * isMajorDiff flags the cell, the text is wrapped in an HTML span: yellow for an increase, sky
   * blue for a decrease. The CSV written by diffCSVReport therefore carries inline HTML markup in
   * those cells.
   */
  public String diffNumber(double newNumber, double baselineNumber, int diffDisplayThresholdPct, int diffDisplayThresholdValue, int precision) {
		String result = "";
		   if (baselineNumber != 0) {
		      double percent = ((newNumber - baselineNumber) * 1.0 / baselineNumber) * 100;
		      String strPercent;
		      if (percent > 0) {
		        strPercent = "+" + String.format("%.2f", percent);
		      } 
		      else {
		        if (percent == 0) {
		          strPercent = "0";
		        } 
		        else {
		        strPercent = String.format("%.2f", percent);
		        }
		      }
		      String strFormat = "%." + precision + "f";
		      String strNewNumber = String.format(strFormat, newNumber);
		      String strOldNumber = String.format(strFormat, baselineNumber);
		      // Example with thresholds 10 and 5 and precision 2: new 120 against 100 gives 1 and
		      // a yellow span around "120.00/100.00 (+20.00%)"; new 80 against 100 gives -1 and a
		      // sky-blue span.
		      int diffResult = isMajorDiff(newNumber, baselineNumber, diffDisplayThresholdPct, diffDisplayThresholdValue);
		      if (diffResult != 0) {
		        if (diffResult > 0) {
		          result = "<span style=\"background-color:Yellow\">" + strNewNumber + "/" + strOldNumber + " (" + strPercent + "%)</span>";
		        }
		        else {
		          result = "<span style=\"background-color:SkyBlue\">" + strNewNumber + "/" + strOldNumber + " (" + strPercent + "%)</span>";
		        }
		      }
		      else {
		      result = strNewNumber + "/" + strOldNumber + " (" + strPercent + "%)";
		      }
		    } 
		    else {
		      // With a zero baseline no span is added, whatever the thresholds are.
		      result = " " + newNumber;
		    } 
		    return result;
	}
  
  /**
   * Diff for non-numeric cells. Equal strings are shown once, and differing ones as
   * "new/baseline"; for example "GET" and "POST" give "GET/POST". Both arguments must be non-null
   * because compareTo is used.
   */
  public String diffString(String newString, String baselineString) {
		String result = "";
		if ((newString.compareTo(baselineString)) == 0) {
			result = newString;
		}
		else {
		  result = newString + "/" + baselineString;
		}
		return result;
	}
  /**
   * A cell is numeric when Double.parseDouble accepts it, which includes forms such as "1e3",
   * "NaN" and "Infinity" and text with surrounding whitespace. An empty cell is not numeric and
   * goes to diffString.
   */
  public boolean isNumber(String str){
    try{
      Double.parseDouble(str);
      return true;
    }
    catch (Exception e){
      return false;
    }
  }
  /**
   * Appends one line to the static summary buffer shared by every ReportDiffer thread. The lock on
   * synObject keeps each appended line whole, but the order of lines from different threads
   * depends on which thread arrives first.
   */
  public void printSummaryFile(String strMessage) throws Exception {
    synchronized(synObject) {
      if (_buffer != null) {
        _buffer.append(strMessage + "\n");
      }
      else {
        throw new Exception("The buffer cannot be null.");
      }
    }
  }

  /**
   * Builds the same three groups as diffCSVReport but without thresholds and without writing
   * files. It returns an HTML table string from ReportUtil, or null when either input has no lines
   * or any step throws. The argument strings are parsed here, so a non-integer first row,
   * precision or key column id ends in the catch block.
   */
  public String getDiffCSVResult(String strInBaselineResultFilePath, String strInNewResultFilePath, String strKeyColumnIDs,
                                 String strFirstRowID, String strNumberPrecision, String strTableFormat, String ignoredColumnNameList, boolean useGoogleTable)
  {
    // Key-to-row maps, one per file. Each value is the split cells of the first data row seen with
    // that key.
    Map<String, String[]> hashBaselineStats = new HashMap<String, String[]>();
    Map<String, String[]> hashNewStats = new HashMap<String, String[]>();
    String STATS_FIELD_SEPARATOR = ",";
    List<String> baselineKeysList = new ArrayList<String>();
    List<String> newStatsKeysList = new ArrayList<String>();
    List<String> newStatsLineList = new ArrayList<String>();
    ArrayList<String> missingLineList = new ArrayList<String>();
    ArrayList<String> extraLineList = new ArrayList<String>();
    ArrayList<String> diffResultLineList = new ArrayList<String>();
    String result = null;
    // Key column ids are 1-based; "2,4" picks array elements 1 and 3 of each split line.
    String[] strArrayKeyColumnID = strKeyColumnIDs.split(",");
    int lineCount_base = 0;
    int lineCount_new = 0;

    try {
      int intFirstRowID = Integer.parseInt(strFirstRowID);
      BufferedReader br = new BufferedReader(new FileReader(new File(strInBaselineResultFilePath)));
      String line;

      while ((line = br.readLine()) != null) {
        String strHashKey = "";
        // String.split drops trailing empty fields, so a key column that falls among trailing
        // empty cells is out of range, and the resulting exception ends the diff.
        String[] strArrayStatsValue = line.split(",");
        for (int j = 0; j < strArrayKeyColumnID.length; j++) {
          String statsKey = "";
          // An empty key cell becomes a single space, and the parts are joined with commas. With
          // keys "2,4", the line "a,b,,d" gets key "b,d" and "a,,c,d" gets " ,d".
          if ((strArrayStatsValue[(Integer.parseInt(strArrayKeyColumnID[j]) - 1)]).compareTo("") == 0) {
            statsKey = " ";
          } else {
            statsKey = strArrayStatsValue[(Integer.parseInt(strArrayKeyColumnID[j]) - 1)];
          }

          if (j == 0) {
            strHashKey = statsKey;
          } else {
            strHashKey = strHashKey + STATS_FIELD_SEPARATOR + statsKey;
          }
        }

        // Only data rows enter the map. For a duplicate key the first row is kept and later ones
        // only print a warning. Every row's key still goes into baselineKeysList, so the list
        // stays aligned with line numbers.
        if (lineCount_base + 1 >= intFirstRowID) {
          if (hashBaselineStats.containsKey(strHashKey)) {
            System.out.println("Warning: The key \"" + strHashKey + "\" for baseline stats are duplicated. Baseline stats file: " + strInBaselineResultFilePath);
          } else {
            hashBaselineStats.put(strHashKey, strArrayStatsValue);
          }
        }
        baselineKeysList.add(strHashKey);

        lineCount_base++;
      }

      br = new BufferedReader(new FileReader(new File(strInNewResultFilePath)));
      while ((line = br.readLine()) != null) {
        String strHashKey = "";
        String[] strArrayStatsValue = line.split(",");
        for (int j = 0; j < strArrayKeyColumnID.length; j++) {
          String statsKey = "";
          if ((strArrayStatsValue[(Integer.parseInt(strArrayKeyColumnID[j]) - 1)]).compareTo("") == 0) {
            statsKey = " ";
          } else {
            statsKey = strArrayStatsValue[(Integer.parseInt(strArrayKeyColumnID[j]) - 1)];
          }

          if (j == 0) {
            strHashKey = statsKey;
          } else {
            strHashKey = strHashKey + STATS_FIELD_SEPARATOR + statsKey;
          }
        }

        if (lineCount_new + 1 >= intFirstRowID) {
          if (hashNewStats.containsKey(strHashKey)) {
            System.out.println("Warning: The key \"" + strHashKey + "\" for new stats are duplicated. New stats file: " + strInNewResultFilePath);
          } else {
            hashNewStats.put(strHashKey, strArrayStatsValue);
          }
        }

        // Raw new lines are kept by index, so header rows can be paired by position and added rows
        // printed unchanged.
        newStatsLineList.add(line);
        newStatsKeysList.add(strHashKey);

        lineCount_new++;
      }

      // Checked only after both files are read, so an empty input yields a warning and null rather
      // than a parse error.
      if (lineCount_base == 0) {
        System.out.println("Warning: baseline stats input file " + strInBaselineResultFilePath + " is empty.");
        return null;
      }
      if (lineCount_new == 0) {
        System.out.println("Warning: new stats input file " + strInNewResultFilePath + " is empty.");
        return null;
      }

      // The lists are copied to arrays so that the second baseline pass can index them by line
      // number.
      String[] baselineKeys = new String[baselineKeysList.size()];
      String[] newStatsLines = new String[newStatsLineList.size()];
      Iterator<String> itr = baselineKeysList.iterator();
      for (int i = 0; i < baselineKeysList.size(); i++) {
        baselineKeys[i] = itr.next();
      }
      Iterator<String> itr2 = newStatsLineList.iterator();
      for (int i = 0; i < newStatsLineList.size(); i++) {
        newStatsLines[i] = itr2.next();
      }

      String[] strArrayBaselineStats;
      String[] strArrayNewStats;
      // Second pass over the baseline file in file order, so the diffed rows keep the baseline
      // ordering.
      br = new BufferedReader(new FileReader(new File(strInBaselineResultFilePath)));
      int lineCount = 0;

      while ((line = br.readLine()) != null) {
        strArrayBaselineStats = null;
        strArrayNewStats = null;

        boolean diffFlag = false;

        // Header rows are diffed position by position, so they come first in the table.
        if (lineCount + 1 < intFirstRowID) {
          strArrayBaselineStats = line.split(",");
          // Header line i of the baseline is paired with line i of the new file, which requires
          // the new file to have at least as many lines as there are header rows.
          strArrayNewStats = newStatsLines[lineCount].split(",");
          diffFlag = true;
        }
        else if (hashNewStats.containsKey(baselineKeys[lineCount])) {
          // Both sides come from the maps, so a baseline line with a duplicated key repeats the
          // diff of the first row that had that key.
          strArrayNewStats = (String[]) hashNewStats.get(baselineKeys[lineCount]);
          strArrayBaselineStats = (String[]) hashBaselineStats.get(baselineKeys[lineCount]);
          diffFlag = true;
        }

        if (diffFlag) {
          String diffResult = null;
          String lineResult = "";
          int numberPrecision = Integer.parseInt(strNumberPrecision);

          // Cells are walked by the length of the baseline row. Numbers go through diffNumber and
          // everything else through diffString. A new row with fewer cells raises an exception,
          // which the catch block below handles.
          for (int j = 0; j < strArrayBaselineStats.length; j++) {
            if ((isNumber(strArrayBaselineStats[j])) && (isNumber(strArrayNewStats[j]))) {
              double baselineNumber = Double.parseDouble(strArrayBaselineStats[j]);
              double newNumber = Double.parseDouble(strArrayNewStats[j]);
              diffResult = diffNumber(newNumber, baselineNumber, numberPrecision);
            } else {
              String newString = strArrayNewStats[j];
              String baselineString = strArrayBaselineStats[j];
              diffResult = diffString(newString, baselineString);
            }
            if (j == 0) {
              // The row tag sits in a new leading column. Baseline "a,100" and new "a,110" at
              // precision 0 give "*,a,110/100 (+10.00%)".
              lineResult = "*," + diffResult;
            } else {
              lineResult = lineResult + "," + diffResult;
            }

          }

          diffResultLineList.add(lineResult);
        } else {
          // A data row whose key is absent from the new file is kept whole behind a "-" tag.
          String lineResult = "-," + line;
          missingLineList.add(lineResult);
        }
        lineCount++;
      }

      String[] newStatsKeys = new String[newStatsKeysList.size()];
      Iterator<String> itr_new = newStatsKeysList.iterator();
      for (int i = 0; i < newStatsKeysList.size(); i++) {
        newStatsKeys[i] = itr_new.next();
      }
      for (int i = 0; i < newStatsKeys.length; i++) {
        boolean diffFlag = false;

        // Header rows of the new file and rows whose key the baseline also has are skipped. What
        // remains are rows found only in the new file, tagged "+".
        if ((i + 1 < intFirstRowID) ||
            (hashBaselineStats.containsKey(newStatsKeys[i]))) {
          continue;
        }

        String lineResult = "+," + newStatsLines[i];
        extraLineList.add(lineResult);
      }

      // The output order is fixed: all "*" rows first, then the "+" rows, then the "-" rows.
      ArrayList<String> outputLineList = new ArrayList<String>();
      ArrayList<ArrayList<String>> listArray = new ArrayList<ArrayList<String>>();
      listArray.add(diffResultLineList);
      listArray.add(extraLineList);
      listArray.add(missingLineList);

      for (int l = 0; l < listArray.size(); l++) {

        ArrayList<String> list = listArray.get(l);

        if (list == null) continue;

        Iterator<String> itr_Line = list.iterator();
        for (int i = 0; i < list.size(); i++) {
          line = itr_Line.next();
          if (line == null) continue;
          outputLineList.add(line);
        }
      }

      // The flag only picks the renderer; both renderers receive the same tagged lines and the
      // same ignored-column list.
      if (!useGoogleTable){
        result = ReportUtil.renderHtmlTable(outputLineList, ignoredColumnNameList, strTableFormat);
      }
      else {
        ReportDifferSortFunction sortFunction = new ReportDifferSortFunction();
        PrintStream p_csvFile = null;
        result = ReportUtil.renderHtmlTableUsingGoogleTable(outputLineList, ignoredColumnNameList, sortFunction);
      }
      return result;
    }
    catch (Exception e) {
      // Any failure, including one in the new file or in rendering, is reported under the baseline
      // path and turns into a null result.
      System.out.println("Error processing stats file " + strInBaselineResultFilePath);
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Threshold-aware variant called by run. It writes the tagged diff to strOutputCsvFilePath and
   * sends major rows, plus every added and missing row, to the shared summary buffer. It returns
   * true only after all three groups are written; an empty input or any exception gives false.
   */
  public boolean diffCSVReport(String strInBaselineResultFilePath, String strInNewResultFilePath, String strOutputCsvFilePath, String strOutputHtmlFilePath, String strKeyColumnIDs,
      String strDetailedStatsFirstRowID, String strDiffDisplayThresholdPct, String strDiffDisplayThresholdValue, String strNumberPrecision)
  {
    Map<String, String[]> hashBaselineStats = new HashMap<String, String[]>();
    Map<String, String[]> hashNewStats = new HashMap<String, String[]>();
    String STATS_FIELD_SEPARATOR = ",";
    List<String> baselineKeysList = new ArrayList<String>();
    List<String> newStatsKeysList = new ArrayList<String>();
    List<String> newStatsLineList = new ArrayList<String>();
    List<String> missingLineList = new ArrayList<String>();
    PrintStream p_csvDiffFile = null;

    String[] strArrayKeyColumnID = strKeyColumnIDs.split(",");

    int lineCount_base = 0;
    int lineCount_new = 0;

    try
    {
      int intDetailedStatsFirstRowID = Integer.parseInt(strDetailedStatsFirstRowID);
      BufferedReader br = new BufferedReader(new FileReader(new File(strInBaselineResultFilePath)));
      String line;

      while ((line = br.readLine()) != null)
      {
        String strHashKey = "";
        String[] strArrayStatsValue = line.split(",");
        for (int j = 0; j < strArrayKeyColumnID.length; j++) {
          String statsKey = "";
          if ((strArrayStatsValue[(Integer.parseInt(strArrayKeyColumnID[j]) - 1)]).compareTo("") == 0) {
            statsKey = " ";
          } else {
            statsKey = strArrayStatsValue[(Integer.parseInt(strArrayKeyColumnID[j]) - 1)];
          }

          if (j == 0) {
            strHashKey = statsKey;
          } else {
            strHashKey = strHashKey + STATS_FIELD_SEPARATOR + statsKey;
          }
        }

        if (lineCount_base + 1 >= intDetailedStatsFirstRowID) {
          if (hashBaselineStats.containsKey(strHashKey)) {
            System.out.println("Warning: The key \"" + strHashKey + "\" for baseline stats are duplicated. Baseline stats file: " + strInBaselineResultFilePath);
          } else {
            hashBaselineStats.put(strHashKey, strArrayStatsValue);
          }
        }
        baselineKeysList.add(strHashKey);

        lineCount_base++;
      }

      br = new BufferedReader(new FileReader(new File(strInNewResultFilePath)));
      while ((line = br.readLine()) != null) {
        String strHashKey = "";
        String[] strArrayStatsValue = line.split(",");
        for (int j = 0; j < strArrayKeyColumnID.length; j++) {
          String statsKey = "";
          if ((strArrayStatsValue[(Integer.parseInt(strArrayKeyColumnID[j]) - 1)]).compareTo("") == 0) {
            statsKey = " ";
          } else {
            statsKey = strArrayStatsValue[(Integer.parseInt(strArrayKeyColumnID[j]) - 1)];
          }

          if (j == 0) {
            strHashKey = statsKey;
          } else {
            strHashKey = strHashKey + STATS_FIELD_SEPARATOR + statsKey;
          }
        }

        if (lineCount_new + 1 >= intDetailedStatsFirstRowID) {
          if (hashNewStats.containsKey(strHashKey)) {
            System.out.println("Warning: The key \"" + strHashKey + "\" for new stats are duplicated. New stats file: " + strInNewResultFilePath);
          } else {
            hashNewStats.put(strHashKey, strArrayStatsValue);
          }
        }

        newStatsLineList.add(line);
        newStatsKeysList.add(strHashKey);

        lineCount_new++;
      }

      if (lineCount_base == 0) {
        System.out.println("Warning: baseline stats input file " + strInBaselineResultFilePath + " is empty.");
        return false;
      }
      if (lineCount_new == 0) {
        System.out.println("Warning: new stats input file " + strInNewResultFilePath + " is empty.");
        return false;
      }

      // The CSV output is opened only after both inputs have proved non-empty, so an empty input
      // leaves any existing output file untouched.
      FileOutputStream out_csvDiffFile = new FileOutputStream(strOutputCsvFilePath);
      p_csvDiffFile = new PrintStream(out_csvDiffFile);

      String[] baselineKeys = new String[baselineKeysList.size()];
      String[] newStatsLines = new String[newStatsLineList.size()];
      Iterator<String> itr = baselineKeysList.iterator();
      for (int i = 0; i < baselineKeysList.size(); i++) {
        baselineKeys[i] = itr.next();
      }
      Iterator<String> itr2 = newStatsLineList.iterator();
      for (int i = 0; i < newStatsLineList.size(); i++) {
        newStatsLines[i] = itr2.next();
      }

      String[] strArrayBaselineStats;
      String[] strArrayNewStats;
      br = new BufferedReader(new FileReader(new File(strInBaselineResultFilePath)));

      int lineCount = 0;
      while ((line = br.readLine()) != null)
      {
        strArrayBaselineStats = null;
        strArrayNewStats = null;
        boolean diffFlag = false;

        // As in getDiffCSVResult, header rows here are diffed position by position, so headers
        // appear in the CSV with a "*" prefix.
        if (lineCount + 1 < intDetailedStatsFirstRowID) {
          strArrayBaselineStats = line.split(",");
          strArrayNewStats = newStatsLines[lineCount].split(",");
          diffFlag = true;
        }
        else if (hashNewStats.containsKey(baselineKeys[lineCount])) {
          strArrayNewStats = (String[]) hashNewStats.get(baselineKeys[lineCount]);
          strArrayBaselineStats = (String[]) hashBaselineStats.get(baselineKeys[lineCount]);
          diffFlag = true;
        }

        if (diffFlag) {
          int majorDiffResult = 0;
          String diffResult = null;
          String lineResult = "";
          // The three numeric settings are parsed for each diffed row, so a malformed value fails
          // on the first row that reaches this block.
          int numberPrecision = Integer.parseInt(strNumberPrecision);
          int diffDisplayThresholdPct = Integer.parseInt(strDiffDisplayThresholdPct);
          int diffDisplayThresholdValue = Integer.parseInt(strDiffDisplayThresholdValue);

          for (int j = 0; j < strArrayBaselineStats.length; j++) {
            if ((isNumber(strArrayBaselineStats[j])) && (isNumber(strArrayNewStats[j]))) {
              double baselineNumber = Double.parseDouble(strArrayBaselineStats[j]);
              double newNumber = Double.parseDouble(strArrayNewStats[j]);
              // majorDiffResult keeps the sign of the first cell that crosses both thresholds, and
              // later cells no longer change it. A row whose first flagged cell rose therefore
              // counts as an increase even if a later cell fell.
              if (majorDiffResult == 0) majorDiffResult = isMajorDiff(newNumber, baselineNumber, diffDisplayThresholdPct, diffDisplayThresholdValue);

              diffResult = diffNumber(newNumber, baselineNumber, diffDisplayThresholdPct, diffDisplayThresholdValue, numberPrecision);
            } else {
              String newString = strArrayNewStats[j];
              String baselineString = strArrayBaselineStats[j];
              diffResult = diffString(newString, baselineString);
            }
            if (j == 0) {
              lineResult = "*," + diffResult;
            } else {
              lineResult = lineResult + "," + diffResult;
            }

          }

          // Unlike in getDiffCSVResult, "*" rows are printed as soon as they are built. They
          // appear in the CSV in baseline order, ahead of the "+" and "-" rows.
          p_csvDiffFile.println(lineResult);

          // Header rows are always written to the CSV but never sent to the summary, even when one
          // of their numeric cells crosses the thresholds.
          if ((majorDiffResult != 0) && (lineCount + 1 >= intDetailedStatsFirstRowID))
          {
            printSummaryFile(lineResult);
          }
        } else {
          String lineResult = "-," + line;
          missingLineList.add(lineResult);
        }
        lineCount++;
      }

      String[] newStatsKeys = new String[newStatsKeysList.size()];
      Iterator<String> itr_new = newStatsKeysList.iterator();
      for (int i = 0; i < newStatsKeysList.size(); i++) {
        newStatsKeys[i] = itr_new.next();
      }
      for (int i = 0; i < newStatsKeys.length; i++) {
        boolean diffFlag = false;

        if ((i + 1 < intDetailedStatsFirstRowID) || 
            (hashBaselineStats.containsKey(newStatsKeys[i]))) {
          continue;
        }

        String lineResult = "+," + newStatsLines[i];
        p_csvDiffFile.println(lineResult);
        // Every added row goes to the summary, whatever the thresholds.
        printSummaryFile(lineResult);
      }

      // Missing rows were collected during the baseline pass and are written last, after the added
      // rows, to both the CSV and the summary.
      Iterator<String> itr_missingLine = missingLineList.iterator();
      for (int i = 0; i < missingLineList.size(); i++) {
        String lineResult = itr_missingLine.next();
        p_csvDiffFile.println(lineResult);
        printSummaryFile(lineResult);
      }

      String strLogFileName = new File(strOutputCsvFilePath).getName();

      System.out.println("Generated diff report for log file " + strLogFileName + ".");
      return true;
    }
    catch (Exception e)
    {
      System.out.println("Error processing stats file " + strInBaselineResultFilePath);
      e.printStackTrace();
      // On failure the output stream is closed here and false is returned, so run skips the HTML
      // step; any partly written CSV stays on disk.
      if (p_csvDiffFile != null) {
        p_csvDiffFile.close();
      }
    }
    return false;
  }

  @Override
  public void run() {
    // Thread body. It diffs first and then renders HTML from the CSV just written; rendering is
    // attempted only when diffCSVReport returned true.
    boolean success = false;
    try{
      success = diffCSVReport(_strInBaselineResultFilePath, _strInNewResultFilePath, _strOutputCsvFilePath, _strOutputHtmlFilePath, _strKeyColumnIDs, _strDetailedStatsFirstRowID, _strDiffDisplayThresholdPct, _strDiffDisplayThresholdValue, _strNumberPrecision);

      if(success){
        GenericLogParserHtmlReport gr = new GenericLogParserHtmlReport();
        // Boolean.parseBoolean never throws: anything other than a case-insensitive "true" yields
        // false.
        boolean hasSummaryRow = Boolean.parseBoolean(_strHasSummaryRow);
        ReportDifferSortFunction sortFunction = new ReportDifferSortFunction();
        // get html
        gr.genHtmlReportWithGraph(null, _strOutputCsvFilePath, null, null, null, null, null, _strOutputHtmlFilePath, null, null, sortFunction, hasSummaryRow, false);
      }
      
    }catch(Exception e){
      // Only the message is printed, so a failure in this thread does not stop main or the other
      // worker threads.
      System.out.println(e.getMessage());
    }
    
  }
  
  /**
   * Entry point taking exactly twelve positional arguments: new path, baseline path, output
   * folder, key columns, first data row, percent threshold, value threshold, precision, file-name
   * suffix, summary title, summary-row flag and summary-report flag. Each input path may be a
   * single file or a folder. In folder mode, files are paired by identical name. Each pair is
   * diffed on its own thread, and the optional summary is written only after the threads are
   * joined.
   */
  public static void main(String[] args) {
    String strInNewResultFilePath; // input new stats file/folder
    String strInBaselineResultFilePath; // input baseline stats file/folder
    String strOutDirPath; // output folder. Created if it does not exist
    String strKeyColumnIDs; // key columns ID that should be joined. Use comma
                            // to delimit. Ex: "2,4"
    String strDetailedStatsFirstRowID; // first data row # in detailed stats csv.
                                       // header row is excluded
    String strDiffDisplayThresholdPct; // Diff%. Flag significant difference by
                                       // [100 * (newNumber-baseNumber)/baseNumber] when a
                                       // percentage threshold is specified
    String strDiffDisplayThresholdValue; // Diff value threshold. If the diff value (new - old) is less than this threshold, it will not be flagged even if the percentage threshold is met.                                  
    String strNumberPrecision; // Number of digits after decimal point that
                               // want to show on the diff result. Ex:12.33
    String strAcceptFileFormatSuffix; // The file name suffix which need to be
                                      // compared. Help ignore others in the folder.
    String strSummaryReportTitle;
    String strHasSummaryRow;   // Boolean. Indicate if there is a summary row for the each diff aggregated report.
    String strGenSummaryReport; // Boolean. Indicate if the summary report should be generated.
    

    // Any other argument count prints the usage line and exits with status 1 before any file is
    // touched.
    if (args.length != 12) {
      System.out.println("Missing input parameters. Expect 12 but got " + args.length + ".");
      System.out.println("Usage: ReportDiffer 1_strInNewResultFilePath 2_strInBaselineResultFilePath 3_strOutDirPath 4_strKeyColumnIDs 5_strDetailedStatsFirstRowID 6_strDiffDisplayThresholdPct 7_strDiffDisplayThresholdValue 8_strNumberPrecision 9_strAcceptFileFormatSuffix 10_strSummaryReportTitle 11_strHasSummaryRow 12_strGenSummaryReport");
      System.exit(1);
    }
    strInNewResultFilePath = args[0];
    strInBaselineResultFilePath = args[1];
    strOutDirPath = args[2];
    strKeyColumnIDs = args[3];
    strDetailedStatsFirstRowID = args[4];
    strDiffDisplayThresholdPct = args[5];
    strDiffDisplayThresholdValue = args[6];
    strNumberPrecision = args[7];
    strAcceptFileFormatSuffix = args[8];
    strSummaryReportTitle = args[9];
    strHasSummaryRow = args[10];
    strGenSummaryReport = args[11];

    Map<String, File> new_files_Hash = new HashMap<String, File>();
    String strOutputSummaryDiffCsvFilePath = null;
    String strOutputSummaryDiffHtmlFilePath = null;

    File baseline_file = new File(strInBaselineResultFilePath);
    File new_file = new File(strInNewResultFilePath);
    File output_dir = new File(strOutDirPath);
    PrintStream p_csvSummaryDiffFile = null;

    // Input check.
    if (!baseline_file.exists()) {
      System.out.println("Error: Input baseline file/folder " + strInBaselineResultFilePath + " does not exist.");
      System.exit(1);
    }
    
    if (!new_file.exists()) {
      System.out.println("Error: Input new stats file/folder " + strInNewResultFilePath + " does not exist.");
      System.exit(1);
    }
    
    // A missing output folder is created together with its parents; if creation fails, the program
    // exits with status 1.
    if (!output_dir.exists()) {
      System.out.println("Warning: Output folder " + strOutDirPath + " does not exist. Attempt to create the folder.");
      if (!output_dir.mkdirs()) {
        System.exit(1);
      }
    }
    
    // Only the first data row and the percent threshold are checked as integers here. The value
    // threshold and precision are parsed later inside each thread, where a malformed value ends in
    // that thread's catch block.
    try {
      Integer.parseInt(strDetailedStatsFirstRowID);
    } catch (Exception e) {
      System.out.println("Error: Input param " + strDetailedStatsFirstRowID + " is not a number."); 
      System.exit(1);
    }
    
    try {
      Integer.parseInt(strDiffDisplayThresholdPct);
    } catch (Exception e) {
      System.out.println("Error: Input param " + strDiffDisplayThresholdPct + " is not a number.");
      System.exit(1);
    }
    
    try {
      Boolean.parseBoolean(strHasSummaryRow);
    } catch (Exception e) {
      System.out.println("Error: Input param " + strHasSummaryRow + " is not a boolean.");
      System.exit(1);
    }
    
    try {
      Boolean.parseBoolean(strGenSummaryReport);
    } catch (Exception e) {
      System.out.println("Error: Input param " + strGenSummaryReport + " is not a boolean.");
      System.exit(1);
    }
    
    // The suffix filter applies only in folder mode; a single file path is used whatever its name.
    FilenameFilter filter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(strAcceptFileFormatSuffix);
        }
    };

    File[] baseline_files;
    // In folder mode only names ending in the suffix are compared, and zero matches exits with
    // status 1.
    if (baseline_file.isDirectory()) {
      baseline_files = baseline_file.listFiles(filter);
      if (baseline_files.length == 0) {
        System.out.println("Warning. The baseline folder " + baseline_file.getAbsolutePath() + " has no files to compare.");
        System.exit(1);
      }
    }
    else {
      baseline_files = new File[1];
      baseline_files[0] = baseline_file;
    }

    File[] new_files;
    if (new_file.isDirectory()) {
      new_files = new_file.listFiles(filter);
      if (new_files.length == 0) {
        System.out.println("Warning. The new stats folder " + new_file.getAbsolutePath() + " has no files to compare.");
        System.exit(1);
      }
    } else {
      new_files = new File[1];
      new_files[0] = new_file;
    }

    // New files are indexed by bare file name, so a baseline file is diffed only when a new file
    // with exactly the same name exists.
    for (int i = 0; i < new_files.length; i++) {
      String newFileName = new_files[i].getName();
      File file = new File(new_files[i].getAbsolutePath());
      new_files_Hash.put(newFileName, file);
    }

    List<Thread> activeThreadList = new ArrayList<Thread>();

    try {
      Boolean genSummaryReport = Boolean.parseBoolean(strGenSummaryReport);
      if (genSummaryReport) {
          // Compute output diff files. Generate summary files.
          strOutputSummaryDiffCsvFilePath = new File(strOutDirPath).getPath() + File.separator + "Summary_diff_stats.csv";
          strOutputSummaryDiffHtmlFilePath = new File(strOutDirPath).getPath() + File.separator + "Summary_diff_stats.html";

          // Summary outputs from an earlier run are removed first.
          if (new File(strOutputSummaryDiffCsvFilePath).exists()) {
            GenericLogParserHelper.deleteFile(strOutputSummaryDiffCsvFilePath);
          }

          if (new File(strOutputSummaryDiffHtmlFilePath).exists()) {
            GenericLogParserHelper.deleteFile(strOutputSummaryDiffHtmlFilePath);
          }

          FileOutputStream out_csvSummaryDiffFile = new FileOutputStream(strOutputSummaryDiffCsvFilePath);
          // Autoflush is on. The stream stays open while the worker threads fill _buffer and
          // receives the buffer only at the end.
          p_csvSummaryDiffFile = new PrintStream(out_csvSummaryDiffFile, true);

          // Append header for the summary diff file.
          BufferedReader br = new BufferedReader(new FileReader(new File(new_files[0].getCanonicalPath())));

          String lineResult;
          // The summary header is the first line of the first new file. Its first empty cell is
          // renamed "Log file" and the line is tagged "*" like a diffed row, so ",count,avg"
          // becomes "*,Log file,count,avg".
          if ((lineResult = br.readLine()) != null) {
            String[] tempLineArray = lineResult.split(",");
            lineResult = "";
            // Update Header name.
            for (int i = 0; i < tempLineArray.length; i++) {
              if ("".equals(tempLineArray[i])) {
                tempLineArray[i] = "Log file";
                break;
              }
            }
            for (int i = 0; i < tempLineArray.length; i++) {
              if (i == 0)
                lineResult = tempLineArray[i];
              else
              lineResult = lineResult + "," + tempLineArray[i];
            }

            // Written straight to _buffer without the lock, because no worker thread has started
            // yet.
            _buffer.append("*," + lineResult + "\n");
          }
      }

      // Baseline files without a same-named new file are skipped with a message.
      for (int i = 0; i < baseline_files.length; i++) {
        String strStatsFileName = baseline_files[i].getName();
        if (!new_files_Hash.containsKey(strStatsFileName)) {
          System.out.println("Input file: " + strStatsFileName + " from baseline folder has no similar file name to compare with in new stats folder.");
          continue;
        }

        // The output prefix is the name up to its last underscore, so "search_stats.csv" gives
        // "search_diff_stats.csv". A name with no underscore keeps its full name, so "a.csv" gives
        // "a.csv_diff_stats.csv".
        int underScorePos = strStatsFileName.lastIndexOf("_");
        if (underScorePos < 0) {
          underScorePos = strStatsFileName.length();
        }
        String strOutFilePrefix = strStatsFileName.substring(0, underScorePos);
        String strOutputCsvFilePath = new File(strOutDirPath).getPath() + File.separator + strOutFilePrefix + "_diff_stats.csv";
        String strOutputHtmlFilePath = new File(strOutDirPath).getPath() + File.separator + strOutFilePrefix + "_diff_stats.html";
        String newFilePath = new_files_Hash.get(strStatsFileName).getAbsolutePath();

        // Use asynchronous processing for diff report.
        ReportDiffer rp = new ReportDiffer(baseline_files[i].getAbsolutePath(), newFilePath, strOutputCsvFilePath, strOutputHtmlFilePath, strKeyColumnIDs, strDetailedStatsFirstRowID, strDiffDisplayThresholdPct,strDiffDisplayThresholdValue, strNumberPrecision, strHasSummaryRow);
        // Each pair gets its own ReportDiffer, and the instances share only the static summary
        // buffer and its lock.
        Thread t = new Thread(rp);
        t.start();
        activeThreadList.add(t);

        // Join with max thread # baseline_files.length
        if (activeThreadList.size() == MAX_THREADS || activeThreadList.size() == baseline_files.length) {
          Iterator<Thread> itr = activeThreadList.iterator();
          for (int j = 0; j < activeThreadList.size(); j++) {
            Thread running_thread = itr.next();
            // Work runs in batches. Once MAX_THREADS threads have started, or as many as there are
            // baseline files, each one is joined with a 600000 ms limit before more threads start.
            // A thread still running after its limit is not stopped, and main moves on.
            running_thread.join(600000);
          }
          activeThreadList.clear();
        }
      }

      // Wait for the remaining threads before writing the summary
      for (Thread running_thread : activeThreadList) {
        // Picks up the last partial batch; with 25 paired files, the batches are 10, 10 and then
        // these 5.
        running_thread.join(600000);
      }
      activeThreadList.clear();

      if (genSummaryReport) {
        // Output summary diff report
        p_csvSummaryDiffFile.append(_buffer);
        // The whole summary buffer is written in one go, and the summary CSV is then passed with
        // the title to the HTML report generator.
        p_csvSummaryDiffFile.flush();
        if (p_csvSummaryDiffFile != null) {
          p_csvSummaryDiffFile.close();
        }
        GenericLogParserHtmlReport gr = new GenericLogParserHtmlReport();
        ReportDifferSortFunction sortFunction = new ReportDifferSortFunction();
        // get html
        gr.genHtmlReportWithGraph(strSummaryReportTitle, strOutputSummaryDiffCsvFilePath, null, null, null, null, null, strOutputSummaryDiffHtmlFilePath, null, null, sortFunction, false, false);
        System.out.println("Generated Summary diff report at: " + strOutputSummaryDiffHtmlFilePath);
      }
    } catch (Exception e) {
      // Errors print only their message, and the summary stream is closed if it was opened.
      System.out.println(e.getMessage());
      if (p_csvSummaryDiffFile != null) {
        p_csvSummaryDiffFile.close();
      }
    }
  }

  /**
   * Holds summary rows from every thread in the process. It is static, so all ReportDiffer
   * instances append to the same buffer, and nothing clears it between diffs.
   */
  private static StringBuffer _buffer = new StringBuffer(); // Save in memory
  /**
   * Lock object that serialises appends to _buffer in printSummaryFile.
   */
  private static final Object synObject = new Object();
  /**
   * Batch size for the diff threads that main starts before it waits on them.
   */
  private static final int MAX_THREADS = 10;
}
