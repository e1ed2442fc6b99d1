/*
 * Collects the rows and display settings of one table and renders them as an HTML table wrapped in
 * a PerfUITable, along with several line-based and CSV text exports. Rows come in through addRow
 * and are stored under consecutive keys starting at 1, and every method that reads rows walks keys
 * 1 up to the row count with getRow. getPerfUITable is the main path: it resolves the default sort
 * column from its name, turns replacement column names into zero-based positions, writes the
 * heading and body (including collapsible child rows), and then attaches sort types and CSV export
 * data. The replacement lookups only take effect once getPerfUITable has built
 * replacementColumnNumbers. In auto mode, getColumSortMap caches the column types it infers on its
 * first call.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.StringParseUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TableDetails {

  private static final Log                           LOG                          = LogFactory.getLog(TableDetails.class);

  private String                                     name                         = null;
  private boolean                                    collapsible                  = false;
  private boolean                                    sortable                     = false;
  private boolean                                    grouping                     = false;
  private boolean                                    plotGraphs                   = false;
  private boolean                                    plotGraphsPerRow             = false;
  /**
   * Rendering treats a value of zero or less as 1 when image links are split across child rows.
   */
  private int                                        numberOfGraphsPerRow         = 1;
  private List<Integer>                              graphTypes                   = null;
  private int                                        height                       = -1;
  private int                                        width                        = -1;

  private boolean                                    addGroupId                   = false;
  private boolean                                    imageCollapsed               = true;
  private int                                        minimumNumberOfDataToPlot    = -1;
  private boolean                                    checkMinimumNumberOfDataToPlot = false;

  /**
   * Keys are assigned by addRow as 1, 2, 3, …, so looping i from 0 to size-1 and fetching key i+1
   * visits every row in insertion order.
   */
  private Map<Integer, RowDetails>                   rows                         = new HashMap<Integer, RowDetails>();
  private int                                        counter                      = 0;
  private List<String>                               columnNames                  = new ArrayList<String>();
  /**
   * Maps a 1-based column number to a sort type: "digit", "text" or "perfdiff". In auto mode it is
   * filled lazily by getColumSortMap and then reused.
   */
  private Map<Integer, String>                       columSortMap                 = null;
  /**
   * -1 means unset. checkDefaultSortColumn fills it from defaultSortColumnName, counting the
   * hidden first column, so the first real column is 1.
   */
  private int                                        defaultSortColumn            = -1;
  private String                                     defaultSortColumnName        = null;
  private boolean                                    sortAscending                = false;

  private boolean                                    processSummary               = false;
  private List<Integer>                              groupingDetails              = null;
  private Map<Integer, Pattern>                      groupingExtractionPatterns   = null;
  
  private boolean autoProcessHeaderType = true;
  
  /**
   * Detects cell values holding an image tag, which fixImageUrlForDeferral then rewrites.
   */
  private Pattern imagePattern = Pattern.compile("<img src=");
  /**
   * Matches a single allowed character; getTableFooterTdName concatenates every match to build a
   * footer input name.
   */
  private Pattern letterPattern = Pattern.compile("([a-zA-Z0-9_-])");
  
  /**
   * Separator used only by getTableCsvExportData; getTableCsvData always uses a comma.
   */
  private String delimiter = ",";
  
  /**
   * Header names for the per-row additional metadata values, appended after the regular columns in
   * both export formats.
   */
  private List<String> metaDataColumnNames = new ArrayList<String>();
  /**
   * Columns listed here keep their line breaks in exports; every other column is flattened onto
   * one line by mergeDataToSingleLine.
   */
  private List<String> mergeDataColumnNames = new ArrayList<String>();
  
  private String tableAttributes = null;
  
  /**
   * Lookup from a raw cell value to its display text, applied only in the columns named by
   * replacementColumnNames.
   */
  private Map<String, String> replacementValues = null;
  private List<String> replacementColumnNames = null;
  /**
   * Zero-based positions in columnNames, rebuilt from replacementColumnNames by each
   * getPerfUITable call; while it is null, getReplacedValue returns values unchanged.
   */
  private List<Integer> replacementColumnNumbers = null;
  
  /**
   * Maximum number of characters shown for a replaced value before "..." is added; a negative
   * value turns truncation off.
   */
  private int replaceDisplayLength = 80;
  /**
   * Recognises non-numeric values that getColumSortMap classifies as "perfdiff" rather than
   * "text"; it is configured in the constructor.
   */
  private LogParser parser = new LogParser();
  
  /**
   * When set, it prefixes the table name in the ##BEGINTABLE line of the CSV export, as "diffName-
   * name".
   */
  private String additionalDiffName = null;
  
  public String getAdditionalDiffName() {
    return additionalDiffName;
  }

  public void setAdditionalDiffName(String additionalDiffName) {
    this.additionalDiffName = additionalDiffName;
  }

  /**
   * Registers two patterns with the parser before init: parenthesised text that ends with a
   * percent sign and has no other percent sign, such as "(12%)", and the literal "(N.A.)". Both
   * share one ParsePosition instance.
   */
  public TableDetails() {
  ParsePosition pp = new ParsePosition();
    
    parser.addPatternAndParsePosition(Pattern.compile("\\([^%]*%\\)"), pp);
    parser.addPatternAndParsePosition(Pattern.compile("\\(N\\.A\\.\\)"), pp);
    parser.init();
 }
  
  public int getReplaceDisplayLength() {
    return replaceDisplayLength;
  }

  public void setReplaceDisplayLength(int replaceDisplayLength) {
    this.replaceDisplayLength = replaceDisplayLength;
  }

  public List<String> getReplacementColumnNames() {
    return replacementColumnNames;
  }

  public void setReplacementColumnNames(List<String> replacementColumnNames) {
    this.replacementColumnNames = replacementColumnNames;
  }

  public Map<String, String> getReplacementValues() {
    return replacementValues;
  }

  public void setReplacementValues(Map<String, String> replacementValues) {
    this.replacementValues = replacementValues;
  }

  public String getTableAttributes() {
    return tableAttributes;
  }

  public void setTableAttributes(String tableAttributes) {
    this.tableAttributes = tableAttributes;
  }

  public List<String> getMergeDataColumnNames() {
    return mergeDataColumnNames;
  }

  public void setMergeDataColumnNames(List<String> mergeDataColumnNames) {
    this.mergeDataColumnNames = mergeDataColumnNames;
  }

  public List<String> getMetaDataColumnNames() {
    return metaDataColumnNames;
  }

  public void setMetaDataColumnNames(List<String> metaDataColumnNames) {
    this.metaDataColumnNames = metaDataColumnNames;
  }

  public String getDelimiter() {
    return delimiter;
  }

  public void setDelimiter(String delimiter) {
    this.delimiter = delimiter;
  }

  public String getDefaultSortColumnName() {
    return defaultSortColumnName;
  }

  public void setDefaultSortColumnName(String defaultSortColumnName) {
    this.defaultSortColumnName = defaultSortColumnName;
  }

  /**
   * True once any column name has been set or added. Whether rows carry column information is
   * tracked separately, on RowDetails.
   */
  public boolean hasColumnInformation() {
    return columnNames.size() > 0;
  }

  public boolean isAutoProcessHeaderType() {
    return autoProcessHeaderType;
  }

  public void setAutoProcessHeaderType(boolean autoProcessHeaderType) {
    this.autoProcessHeaderType = autoProcessHeaderType;
  }

  public Map<Integer, Pattern> getGroupingExtractionPatterns() {
    return groupingExtractionPatterns;
  }

  /**
   * Builds a line-based export: "BEGIN:name", one "ROW:" line per row, then "END:name". With
   * columns [a, b] and data [x, y], a row is written as "ROW::#:a::x:#:b::y", followed by
   * ":#:name::value" pairs for each metadata column.
   */
  public String getTableExportData() {
    StringBuffer result = new StringBuffer("");
    
    result.append("BEGIN:").append(getName()).append("\n");
    
    for (int i = 0; i < rows.size(); i++) {
      try {
        RowDetails rd = getRow(new Integer(i + 1));
        
        int cnt = 0;
        List<String> rData = rd.getData();
        
        // Only rows for which hasAnyColumnInformation() is false are exported; rows with
        // column-span information are skipped here and in both CSV exports.
        if (!rd.hasAnyColumnInformation()) {
          
          result.append("ROW:");

          for (String col: columnNames) {
          
            // Anchor tags are stripped from every value. Columns outside mergeDataColumnNames are
            // also joined onto one line, so a blank cell becomes " " from removeLinks and then ""
            // after the join trims it.
            result.append(":#:").append(col).append("::").append(mergeDataColumnNames.contains(col)?removeLinks(rData.get(cnt)):mergeDataToSingleLine(removeLinks(rData.get(cnt))));
          
            cnt++;
          }
          
          List<String> metDat = rd.getAdditionalMetaData();
          
          cnt = 0;
          for (String col: metaDataColumnNames) {
            result.append(":#:").append(col).append("::").append(metDat.get(cnt));
            
            cnt++;
          }
          
          result.append("\n");
        }
      } catch(Exception e) {
        LOG.error(e, e);
      }
    }
    
    result.append("END:").append(getName()).append("\n");
    
    return result.toString();
  }
  
  /**
   * Reads the text line by line and joins the lines with single spaces, trimming the result; for
   * example, "a\nb\n" becomes "a b". Null is passed through.
   */
  private static String mergeDataToSingleLine(String str) {
    
    if (str == null) {
      return null;
    }
    
    BufferedReader br = new BufferedReader(new StringReader(str));
    
    StringBuffer sb = new StringBuffer("");
    
    String line = null;
    try {
      
      while ((line = br.readLine()) != null) {
        sb.append(line).append(" ");
      }
    } catch(IOException e) {
      LOG.error(e,e);
    }
    
    return sb.toString().trim();
  }
  
  /**
   * Builds a delimited export framed by ##BEGINTABLE and ##ENDTABLE lines. The header row lists
   * the column names and then the metadata column names; each exported row lists its cleaned
   * values and then every additional metadata value it holds.
   */
  public String getTableCsvExportData() {
    
    StringBuffer result = new StringBuffer("");
    
    result.append("##BEGINTABLE:").append(StringParseUtility.isEmptyOrNull(getAdditionalDiffName())?name:(getAdditionalDiffName() + "- " + name)).append("\n");
    
    int cn = 0;
    for (String col: columnNames) {
      
      // The delimiter goes before every name except the first, so no trailing separator is left on
      // the header.
      if (cn == 0) {
        result.append(col);
      } else {
        result.append(getDelimiter()).append(col);
      }
      
      cn++;
    }
    
    for (String col: metaDataColumnNames) {
      result.append(getDelimiter()).append(col);
    }
    
    result.append("\n");
    
    for (int i = 0; i < rows.size(); i++) {
      RowDetails rd = getRow(new Integer(i + 1));
      
      int cnt = 0;
      List<String> rData = rd.getData();
      
      if (!rd.hasAnyColumnInformation()) {
        try {
          for (String col: columnNames) {
          
            if (cnt == 0) {
              result.append(mergeDataColumnNames.contains(col)?removeLinks(rData.get(cnt)):mergeDataToSingleLine(removeLinks(rData.get(cnt))));
            } else {
              result.append(getDelimiter()).append(mergeDataColumnNames.contains(col)?removeLinks(rData.get(cnt)):mergeDataToSingleLine(removeLinks(rData.get(cnt))));
            }
        
            cnt++;
          }
          
          List<String> md = rd.getAdditionalMetaData();
          
          // This loops over the row's own metadata list, not over metaDataColumnNames, so the
          // number of trailing fields follows each row's data. Null entries are written as a
          // single space.
          for (String col: md) {
            result.append(getDelimiter()).append(col==null?" ":col);
          }
          
          result.append("\n");
        } catch(Exception e) {
          LOG.error(e, e);
        }
      }
    }
    
    result.append("##ENDTABLE:").append(getName()).append("\n");
    
    return result.toString();
  }
  
  /**
   * Removes opening anchor tags (with any attributes) and closing anchor tags while keeping the
   * link text, so "<a href='x'>foo</a>" becomes "foo". Input that is blank before or after
   * stripping comes back as a single space; null comes back as null.
   */
  private String removeLinks(String str) {
    
    if (str == null) {
      return str;
    }
    
    if ("".equals(str.trim())) {
      return " ";
    }
    
    String result = str;
    
    result = result.replaceAll("<a href[^>]*>", "");
    
    result = result.replaceAll("</a>", "");
    
    if ("".equals(result.trim())) {
      return " ";
    }
    
    return result;
  }
  
  /**
   * Plain comma-separated dump of the column names and raw row values, with no link removal or
   * line merging. Each line's trailing comma is removed with deleteCharAt.
   */
  public String getTableCsvData() {
    StringBuffer result = new StringBuffer("");
    
    for (String col: columnNames) {
      result.append(col).append(",");
    }
    
    result.deleteCharAt(result.length() - 1);
    
    result.append("\n");
    
    for (int i = 0; i < rows.size(); i++) {
      RowDetails rd = getRow(new Integer(i + 1));
      
      int cnt = 0;
      List<String> rData = rd.getData();
      
      if (!rd.hasAnyColumnInformation()) {
        for (String col: columnNames) {
          result.append(rData.get(cnt)).append(",");
          
          cnt++;
        }
        
        result.deleteCharAt(result.length() - 1);
        result.append("\n");
      }
    }
    
    return result.toString();
  }

  public void setGroupingExtractionPatterns(Map<Integer, Pattern> groupingExtractionPatterns) {
    this.groupingExtractionPatterns = groupingExtractionPatterns;
  }

  public List<Integer> getGroupingDetails() {
    return groupingDetails;
  }

  public void setGroupingDetails(List<Integer> groupingDetails) {
    this.groupingDetails = groupingDetails;
  }

  public boolean isProcessSummary() {
    return processSummary;
  }

  public void setProcessSummary(boolean processSummary) {
    this.processSummary = processSummary;
  }

  public boolean isSortAscending() {
    return sortAscending;
  }

  public void setSortAscending(boolean sortAscending) {
    this.sortAscending = sortAscending;
  }

  public int getDefaultSortColumn() {
    return defaultSortColumn;
  }

  public void setDefaultSortColumn(int defaultSortColumn) {
    this.defaultSortColumn = defaultSortColumn;
  }

  /**
   * Returns the column sort types. When auto processing is off, it returns the configured map, or
   * null if none was set. When it is on, it infers a type for each column from all row data on the
   * first call and stores the result. With addGroupId set, a copy is returned with "digit" at 1
   * and every other key moved up by one, for example {1:text} becomes {1:digit, 2:text}.
   */
  public Map<Integer, String> getColumSortMap() {
    try {
      if (!isAutoProcessHeaderType()) {
        if (columSortMap == null) {
          return null;
        } else {
          if (isAddGroupId()) {
            Map<Integer, String> tmpMap = new HashMap<Integer, String>();
            tmpMap.put(1, "digit");
            for (Integer key: columSortMap.keySet()) {
              tmpMap.put(key + 1, columSortMap.get(key));
            }
            
            return tmpMap;
          }
          
          return columSortMap;
        }
      } else {
        if (columSortMap == null) {
          
          int sz = getNumberOfRows();
          
          for (int i = 0; i < sz; i++) {
            RowDetails rd = getRow(new Integer(i + 1));
            
            List<String> rData = rd.getData();
            
            if (columSortMap == null) {
              columSortMap = new HashMap<Integer, String>();
              
              for (int j = 0; j < rData.size(); j++) {
                columSortMap.put(j + 1, "digit");
              }
            }
            
            int tCnt = 0;
            for (String str: rData) {
          
              tCnt++;
              if (!columSortMap.containsKey(tCnt)) {
                columSortMap.put(tCnt, "digit");
              }
              // Only columns still marked "digit" are tested, so a column is demoted at most once.
              // For values "3", "4.5", "abc", the column stays digit for the first two and becomes
              // text on "abc". Later values never move it back.
              if (columSortMap.get(tCnt).equalsIgnoreCase("digit")) {
                try {
                  Double.parseDouble(str.trim());
                } catch(Exception e) {
                  
                  // A value that is not a number but is accepted by the parser, such as "(12%)",
                  // marks the column "perfdiff" instead of "text".
                  if (parser.matches(str.trim())) {
                    columSortMap.put(tCnt, "perfdiff");
                  } else {
          
                    columSortMap.put(tCnt, "text");
                  }
                }
              }
            }
          }
        }
        
        if (isAddGroupId()) {
          Map<Integer, String> tmpMap = new HashMap<Integer, String>();
          tmpMap.put(1, "digit");
          for (Integer key: columSortMap.keySet()) {
            tmpMap.put(key + 1, columSortMap.get(key));
          }
          
          return tmpMap;
        }
        
        return columSortMap;
      }
    } catch(Exception e) {
      LOG.error(e, e);
      
      return null;
    }
  }

  public void setColumSortMap(Map<Integer, String> columSortMap) {
    this.columSortMap = columSortMap;
  }

  public List<String> getColumnNames() {
    return columnNames;
  }

  /**
   * A null argument is ignored, so columnNames is never null.
   */
  public void setColumnNames(List<String> columnNames) {
    if (columnNames != null) {
      this.columnNames = columnNames;
    }
  }
  
  public void addColumnNames(String cName) {
    
    columnNames.add(cName);
  }

  public boolean isCheckMinimumNumberOfDataToPlot() {
    return checkMinimumNumberOfDataToPlot;
  }

  public void setCheckMinimumNumberOfDataToPlot(boolean checkMinimumNumberOfDataToPlot) {
    this.checkMinimumNumberOfDataToPlot = checkMinimumNumberOfDataToPlot;
  }

  public int getMinimumNumberOfDataToPlot() {
    return minimumNumberOfDataToPlot;
  }

  public void setMinimumNumberOfDataToPlot(int minimumNumberOfDataToPlot) {
    this.minimumNumberOfDataToPlot = minimumNumberOfDataToPlot;
  }

  public boolean isImageCollapsed() {
    return imageCollapsed;
  }

  public void setImageCollapsed(boolean imageCollapsed) {
    this.imageCollapsed = imageCollapsed;
  }

  public boolean isAddGroupId() {
    return addGroupId;
  }

  public void setAddGroupId(boolean addGroupId) {
    this.addGroupId = addGroupId;
  }

  
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean isCollapsible() {
    return collapsible;
  }

  public void setCollapsible(boolean collapsible) {
    this.collapsible = collapsible;
  }

  public boolean isSortable() {
    return sortable;
  }

  public void setSortable(boolean sortable) {
    this.sortable = sortable;
  }

  public boolean isGrouping() {
    return grouping;
  }

  public void setGrouping(boolean grouping) {
    this.grouping = grouping;
  }

  public int getNumberOfGraphsPerRow() {
    return numberOfGraphsPerRow;
  }

  public void setNumberOfGraphsPerRow(int numberOfGraphsPerRow) {
    this.numberOfGraphsPerRow = numberOfGraphsPerRow;
  }

  /**
   * When no types have been set, a new list holding just 1 is returned on each call; changes to
   * that list are not kept. Call addGraphType to store types.
   */
  public List<Integer> getGraphTypes() {
    if (graphTypes == null) {
      List<Integer> result = new ArrayList<Integer>();
      
      result.add(Integer.valueOf(1));
      
      return result;
    }
    
    return graphTypes;
  }

  public void setGraphTypes(List<Integer> graphTypes) {
    this.graphTypes = graphTypes;
  }
  
  public void addGraphType(Integer type) {
    
    // Creates the list on the first add, after which the default [1] from getGraphTypes no longer
    // applies.
    if (graphTypes == null) {
      graphTypes = new ArrayList<Integer>();
    }
    
    graphTypes.add(type);
  }

  public boolean isPlotGraphs() {
    return plotGraphs;
  }

  public void setPlotGraphs(boolean plotGraphs) {
    this.plotGraphs = plotGraphs;
  }

  public boolean isPlotGraphsPerRow() {
    return plotGraphsPerRow;
  }

  public void setPlotGraphsPerRow(boolean plotGraphsPerRow) {
    this.plotGraphsPerRow = plotGraphsPerRow;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  /**
   * Null rows are ignored without using up a key, which keeps the keys consecutive for the loops
   * that read rows.
   */
  public void addRow(RowDetails row) {
    
    if (row != null) {
      counter++;
      
      rows.put(new Integer(counter), row);
    }
  }
  
  public int getNumberOfRows() {
    return rows.size();
  }
  
  public RowDetails getRow(Integer key) {
    return rows.get(key);
  }
  
  /**
   * Writes one header row. Its first cell is empty and matches the hidden first column of every
   * body row. When addGroupId is set, a "Group Id" cell follows. Column names are HTML-escaped.
   */
  public String getTableHeading() {
    
    StringBuffer result = new StringBuffer("<thead>\n");
    
    result.append("<tr>\n");
    
    result.append("<th style=\"padding: 0; margin: 0;\"></th>\n");
    
    if (isAddGroupId()) {
      result.append("<th>Group Id</th>\n");
    }
    
    for (String str: getColumnNames()) {
      result.append("<th>" + escapeHtml(str) + "</th>\n");
    }
    
    result.append("</tr>\n");
    
    result.append("</thead>\n");
    
    return result.toString();
  }
  
  /**
   * Replaces the five HTML-special characters with entities, so a name like a<b&"c" cannot break
   * the markup. Null is passed through.
   */
  private static String escapeHtml(String str) {
    
    if (str == null) {
      return null;
    }
    
    StringBuilder sb = new StringBuilder(str.length());
    
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    
    return sb.toString();
  }
  
  /**
   * Turns a column name into an input name. "Avg Time (ms)" becomes "AvgTimems", and null or empty
   * input is returned as is.
   */
  private String getTableFooterTdName(String str) {
    
    if (StringParseUtility.isEmptyOrNull(str)) {
      return str;
    }
    // remove whitespace;
    String result = str.replaceAll("\\s+", "");
    
    // only allow a-z, A-Z, 0-9, '-' and '_' 
    Matcher m = letterPattern.matcher(result);
    StringBuffer s = new StringBuffer("");
    
    while(m.find()) {
    
      s.append(m.group(1));
    }
    
    return s.toString();
  }
  
  /**
   * Mirrors the heading structure so each filter input sits under its column. The leading cell and
   * the optional group-id cell get hidden inputs, and each real column gets a text input whose
   * initial value is "Filter " plus the escaped name.
   */
  public String getTableFooter() {
    
    StringBuffer result = new StringBuffer("<tfoot>\n");
    
    result.append("<tr>\n");
    
    result.append("<th style=\"padding: 0; margin: 0;\"><input type=\"hidden\" name=\"\" value=\"\" class=\"search_init\"/></th>\n");
    
    if (isAddGroupId()) {
      result.append("<th> <input type=\"hidden\" name=\"\" value=\"\" class=\"search_init\"/></th>\n");
    }
    
    for (String str: getColumnNames()) {
      result.append("<th><input type=\"text\" name=\"" + getTableFooterTdName(str) + "\" value=\"Filter " + escapeHtml(str) + "\" class=\"search_init\" /></th>\n");
    }
    
    result.append("</tr>\n");
    
    result.append("</tfoot>\n");
    
    return result.toString();
  }
  
  /**
   * Runs only while no numeric sort column is set and a name is given, and it takes the first
   * case-insensitive match. With columns [Name, Time] and the name "time", the result is 2. If
   * nothing matches, the value stays -1 and no default sort is applied.
   */
  private void checkDefaultSortColumn() {
    
    try {
      if (defaultSortColumn < 0 && !StringParseUtility.isEmptyOrNull(defaultSortColumnName)) {
        // go through the column names and find the name in it.
        for (int i = 0; i < columnNames.size(); i++) {
          if (defaultSortColumnName.equalsIgnoreCase(columnNames.get(i))) {
            defaultSortColumn = i + 1; // +1 for hidden column 0
            return;
          }
        }
      }
    } catch(Exception e) {
      LOG.error(e, e);
    }
  }
  
  /**
   * Random 10-character id for a parent row; its child rows reuse it both in their child-of- class
   * and as the prefix of their ids.
   */
  private static String generateTrId() {
    
    return StringParseUtility.getRandomString(10);
  }
  
  /**
   * When the value contains "<img src=", every " src=" in it is renamed " lisrc="; all other
   * values are returned unchanged.
   */
  private String fixImageUrlForDeferral(String str) {
    
    if (StringParseUtility.isEmptyOrNull(str)) {
      return str;
    }
    
    Matcher m = imagePattern.matcher(str);
    
    if (m.find()) {
      return str.replace(" src=", " lisrc=");
    }
    
    return str;
  }
  
  /**
   * Returns the attribute string at a zero-based position, or null when the list is null or too
   * short, so cells simply render without extra attributes.
   */
  private String getAttributes(List<String> l, int pos) {
    
    try {
      return l.get(pos);
    } catch(Exception e) {
      return null;
    }
  }
  
  /**
   * With the default length of 80, a 100-character value becomes its first 80 characters plus
   * "...", 83 characters in all.
   */
  private String truncateValue(String str) {
    
    if (str == null || getReplaceDisplayLength() < 0) {
      return str;
    }
    
    if (str.length() > replaceDisplayLength) {
      return str.substring(0, replaceDisplayLength) + "...";
    }
    
    return str;
  }
  
  /**
   * Replaces a value only when its zero-based column is a replacement column and the value is a
   * key in replacementValues; the replacement is then truncated for display.
   */
  public String getReplacedValue(String str, int columnNumber) {
    
    if (str == null || replacementValues == null || replacementColumnNumbers == null) {
      return str;
    }
    
    if (replacementColumnNumbers.contains(columnNumber) && replacementValues.containsKey(str)) {
      
      String result = replacementValues.get(str);
      
      result = truncateValue(result);
      
      return result;
    }
    
    return str;
  }
  
  /**
   * Same lookup as getReplacedValue but without truncation. It supplies the full text for the
   * title tooltip, while the cell body shows the truncated form.
   */
  public String getNonTruncatedReplacedValue(String str, int columnNumber) {
    
    if (str == null || replacementValues == null || replacementColumnNumbers == null) {
      return str;
    }
    
    if (replacementColumnNumbers.contains(columnNumber) && replacementValues.containsKey(str)) {
      
      String result = replacementValues.get(str);
      
      return result;
    }
    
    return str;
  }
  
  public PerfUITable getPerfUITable() {
    
    // Resolved first, so the default sort applied at the end of this method can use a column found
    // by name.
    checkDefaultSortColumn();

    // Names missing from columnNames are skipped, so only existing columns receive replacements.
    // Positions are zero-based, for example [Host, Url] with Url listed gives [1].
    if (replacementValues != null && columnNames != null && replacementColumnNames != null) {
      replacementColumnNumbers = new ArrayList<Integer>();

      for (String str : replacementColumnNames) {
        if (columnNames.contains(str)) {
          int pos = columnNames.indexOf(str);
          replacementColumnNumbers.add(pos);
        }
      }
    }

    PerfUITable table = new PerfUITable();

    StringBuffer result = new StringBuffer();
    result.append("<table" + (getTableAttributes() == null?"":(" " + getTableAttributes()) ) + ">\n");
    result.append(getTableHeading());

    result.append("<tbody>\n");
    int sz = getNumberOfRows();

    // An empty table still gets valid markup and is forced to be neither collapsible nor sortable,
    // so no sort map or CSV data is attached.
    if (sz == 0) {

      result.append("</tbody> \n </table>\n");

      table.setCollapsible(false);
      table.setSortable(false);
      table.setTitle(getName());
      table.setTable(result.toString());

      return table;
    }

    for (int i = 0; i < sz; i++) {
      String rowId = generateTrId();

      RowDetails rd = getRow(new Integer(i + 1));

      int totRowCount = 0;
      // Four row kinds are rendered: with or without column-span information, each either as a
      // plain row or as a collapsible parent followed by child rows.
      if (rd.hasAnyColumnInformation()) {

        if (!rd.hasSubChild() && !rd.hasImageLinks()) {

          result.append("<tr class=\"even\"> \n <td> </td>\n");

          if (isAddGroupId()) {
            result.append("<td>" + (i + 1) + "</td>\n");
          }

          List<String> rData = rd.getData();
          List<String> attrs = rd.getAttributes();

          int colCnt = 0;

          for (String s : rData) {
            colCnt++;
            boolean addTitle = false;

            // colCnt is 1-based for span lookups, while replacement positions are zero-based,
            // hence colCnt - 1.
            addTitle = replacementColumnNumbers != null && replacementColumnNumbers.contains(colCnt - 1);

            if (rd.hasColumnInformation(colCnt)) {
              String attr = getAttributes(attrs, colCnt - 1);

              if (!addTitle) {
                // Cells that have column information take their colspan from the row; for
                // replacement columns, the full replaced text is put in a pre-wrapped title and
                // the cell shows the truncated text.
                result.append("<td colspan=\"" + rd.getColumnSpan(Integer.valueOf(colCnt)) + "\"" 
                    + ((attr == null)?"":(" " + attr)) + ">" + getReplacedValue(s, colCnt - 1)
                    + "</td>\n");
              } else {
                String txt = getNonTruncatedReplacedValue(s, colCnt - 1);
                result.append(
                    "<td colspan=\"" + rd.getColumnSpan(Integer.valueOf(colCnt)) + 
                    "\"" + ((attr == null)?"":(" " + attr)) + " title=\"<pre>" + txt + "</pre>\"" + ">"
                        + truncateValue(txt) + "</td>\n");
              }
            } else {
              if (!addTitle) {
                result.append("<td>" + getReplacedValue(s, colCnt - 1) + "</td>\n");
              } else {
                String txt = getNonTruncatedReplacedValue(s, colCnt - 1);
                result.append("<td title=\"<pre>" + txt + "</pre>\"" + ">" + truncateValue(txt) + "</td>\n");
              }
            }
          }

          result.append("</tr>\n");
        } else {
          // data has subchild

          result.append("<tr class=\"even\" id=\"" + rowId + "\"> \n <td class=\"collapsible\"> </td>\n");

          // The parent row opened above carries rowId and a collapsible first cell. The children
          // appended below are tied to it through the class child-of-rowId and ids rowId-1,
          // rowId-2, … counted by totRowCount.
          if (isAddGroupId()) {
            result.append("<td>" + (i + 1) + "</td>\n");
          }

          List<String> rData = rd.getData();
          List<String> attrs = rd.getAttributes();

          int colCnt = 0;

          for (String s : rData) {
            colCnt++;
            boolean addTitle = false;

            addTitle = replacementColumnNumbers != null && replacementColumnNumbers.contains(colCnt - 1);

            if (rd.hasColumnInformation(colCnt)) {
              String attr = getAttributes(attrs, colCnt - 1);

              if (!addTitle) {
                result.append("<td colspan=\"" + rd.getColumnSpan(Integer.valueOf(colCnt)) + "\"" 
                    + ((attr == null)?"":(" " + attr)) + ">" + getReplacedValue(s, colCnt - 1) 
                    + "</td>\n");
              } else {
                String txt = getNonTruncatedReplacedValue(s, colCnt - 1);
                result.append("<td colspan=\"" + rd.getColumnSpan(Integer.valueOf(colCnt)) + 
                    "\"" + ((attr == null)?"":(" " + attr)) + " title=\"<pre>" + txt + "</pre>\"" + ">"
                    + truncateValue(txt) + "</td>\n");
              }
            } else {
              if (!addTitle) {
                result.append("<td>" + getReplacedValue(s, colCnt - 1) + "</td>\n");
              } else {
                String txt = getNonTruncatedReplacedValue(s, colCnt - 1);
                result.append("<td title=\"<pre>" + txt + "</pre>\"" + ">" + truncateValue(txt) + "</td>\n");
              }
            }
          }

          result.append("</tr>\n");

          // When a row has both image links and embedded rows, only the image links are rendered.
          if (rd.hasImageLinks()) {
            // we need some colspan values here.

            int colSize = rData.size();
            // Each image cell spans the row's full width. With 3 values where column 2 spans 3,
            // colSize = 3 + 3 - 1 = 5.
            for (int m = 0; m < colSize; m++) {
              if (rd.hasColumnInformation(m + 1)) {
                colSize = colSize + rd.getColumnSpan(m + 1) - 1;
              }
            }
            List<String> lnks = rd.getImageLinks();

            int tmCnt = 0;

            // Links are grouped gPerLine to a child row: with 5 links and 2 per row, the child
            // rows hold 2, 2 and 1 cells. A closing tag is written before each new row and once
            // after the loop.
            int gPerLine = getNumberOfGraphsPerRow();
            if (gPerLine <= 0) {
              gPerLine = 1;
            }

            for (String link : lnks) {

              if (tmCnt % gPerLine == 0) {
                if (tmCnt != 0) {
                  result.append("</tr>\n");
                }
                result.append("<tr class=\"expand-child child-of-" + rowId + "\" id=\"" + rowId + "-" + (++totRowCount) + "\"> \n <td> </td>\n");

                if (isAddGroupId()) {
                  result.append("<td> </td>\n");
                }
              }

              result.append("<td colspan=\"" + colSize + "\">" + fixImageUrlForDeferral(link) + "</td>\n");

              tmCnt++;
            }

            result.append("</tr>\n");
          }  else if (rd.hasSubChild()) {

            List<RowDetails> embeds = rd.getEmbeddedRows();

            // Each embedded row becomes its own child row. Its values go through
            // fixImageUrlForDeferral without replacement or truncation, and its attributes are
            // taken by position.
            for (RowDetails embd : embeds) {
              result.append("<tr class=\"expand-child child-of-" + rowId + "\" id=\"" + rowId + "-" + (++totRowCount) + "\"> \n <td> </td>\n");

              if (isAddGroupId()) {
                result.append("<td> </td>\n");
              }

              List<String> eData = embd.getData();
              List<String> attrs1 = embd.getAttributes();

              int tCnt = 0;

              for (String s : eData) {
                tCnt++;
                String attr = getAttributes(attrs1, tCnt - 1);

                result.append("<td " + ((attr == null)?"":(" " + attr)) + ">" + fixImageUrlForDeferral(s) + "</td>\n");
              }

              result.append("</tr>\n");
            }
          }
        }
      } else {
        // does not have any column information.

        if (!rd.hasSubChild() && !rd.hasImageLinks()) {
          result.append("<tr class=\"even\"> \n <td> </td>\n");

          if (isAddGroupId()) {
            result.append("<td>" + (i + 1) + "</td>\n");
          }

          List<String> rData = rd.getData();
          List<String> attrs = rd.getAttributes();

          int tcnt = 0;
          // In this plain branch, replaced values are truncated but no title with the full text is
          // added.
          for (String s : rData) {
            String attr = getAttributes(attrs, tcnt);
            result.append("<td" + ((attr == null)?"":(" " + attr)) + ">" + getReplacedValue(s, tcnt) + "</td>\n");
            tcnt++;
          }

          result.append("</tr>\n");
        } else {
          result.append("<tr class=\"even\" id=\"" + rowId + "\"> \n <td class=\"collapsible\"> </td>\n");

          if (isAddGroupId()) {
            result.append("<td>" + (i + 1) + "</td>\n");
          }

          List<String> rData = rd.getData();
          List<String> attrs = rd.getAttributes();

          int tcnt = 0;
          for (String s : rData) {

            boolean addTitle = false;

            // Here the index is already zero-based, so it is used directly for replacement and
            // attribute lookups.
            addTitle = replacementColumnNumbers != null && replacementColumnNumbers.contains(tcnt);

            String attr = getAttributes(attrs, tcnt);

            if (!addTitle) {
              result.append("<td" + ((attr == null) ? "" : (" " + attr)) + ">" + getReplacedValue(s, tcnt) + "</td>\n");
            } else {
              String txt = getNonTruncatedReplacedValue(s, tcnt);
              result.append("<td" + ((attr == null) ? "" : (" " + attr)) + " title=\"<pre>" + txt + "</pre>\"" + ">" + truncateValue(txt)
                  + "</td>\n");
            }
            
            tcnt++;
          }

          result.append("</tr>\n");

          if (rd.hasImageLinks()) {
            // we want to divide the links by images per row.
            // add colspans for the values.
            int gPerLine = getNumberOfGraphsPerRow();

            if (gPerLine <= 0) {
              gPerLine = 1;
            }

            // The row width is shared among the images on each line, and the last cell of a full
            // line takes the remainder. With 7 values and 3 per line, colSize = 2 and colSize1 = 2
            // + 7 - 6 = 3, so the spans are 2, 2, 3.
            int totSize = rData.size();
            int colSize = rData.size();
            colSize = colSize / gPerLine;

            List<String> lnks = rd.getImageLinks();

            int colSize1 = colSize;
            if (totSize % gPerLine != 0) {
              // so we need to increase the last one
              colSize1 = colSize + totSize - (colSize * gPerLine);
            }

            int tmCnt = 0;
            for (String link : lnks) {

              if (tmCnt % gPerLine == 0) {
                if (tmCnt != 0) {
                  result.append("</tr>\n");
                }

                result.append("<tr class=\"expand-child child-of-" + rowId + "\" id=\"" + rowId + "-" + (++totRowCount) + "\"> \n <td> </td>\n");

                if (isAddGroupId()) {
                  result.append("<td> </td>\n");
                }
              }

              // Only the cell in the last position of a line gets colSize1, so a final line that
              // is not full uses colSize for all of its cells.
              if (tmCnt % gPerLine == gPerLine - 1) {
                // add colsize1
                result.append("<td colspan=\"" + colSize1 + "\">" + fixImageUrlForDeferral(link) + "</td>\n");
              } else {
                result.append("<td colspan=\"" + colSize + "\">" + fixImageUrlForDeferral(link) + "</td>\n");
              }

              tmCnt++;
            }

            result.append("</tr>\n");

          } else if (rd.hasSubChild()) {

            // each if these goes in a different row.
            List<RowDetails> embeds = rd.getEmbeddedRows();

            for (RowDetails embd : embeds) {
              result.append("<tr class=\"expand-child child-of-" + rowId + "\" id=\"" + rowId + "-" + (++totRowCount) + "\"> \n <td> </td>\n");

              if (isAddGroupId()) {
                result.append("<td> </td>\n");
              }

              List<String> eData = embd.getData();
              List<String> attrs1 = embd.getAttributes();

              int tCnt = 0;

              for (String s : eData) {
                tCnt++;
                String attr = getAttributes(attrs1, tCnt - 1);

                result.append("<td" + ((attr == null) ? "" : (" " + attr)) + ">" + fixImageUrlForDeferral(s) + "</td>\n");
              }

              result.append("</tr>\n");

            }
          }
        }
      }
    }

    result.append("</tbody> \n </table>\n");

    table.setCollapsible(isCollapsible());
    table.setSortable(isSortable());
    table.setTitle(getName());
    table.setTable(result.toString());

    // The sort map and default column are set only for sortable tables. The first getColumSortMap
    // call may infer and cache the types that the second call returns.
    if (isSortable()) {
      if (getColumSortMap() != null) {
        table.setHeaderMap(getColumSortMap());
      }

      if (defaultSortColumn >= 0) {
        int tSort = defaultSortColumn;

        // The group-id column comes before the data columns, so the sort index moves right by one.
        if (isAddGroupId()) {
          tSort++;
        }
        table.setDefaultSortedColumn(tSort, isSortAscending());
      }
    }
    
    // A failure while building the CSV export is logged and the table is still returned without
    // it.
    try {
      //add csv data.
      table.addCsvExportData(getTableCsvExportData());
    } catch(Exception e) {
      LOG.error(e, e);
    }
    return table;
  }
}
