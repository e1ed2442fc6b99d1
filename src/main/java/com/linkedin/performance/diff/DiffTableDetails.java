/*
 * Holds display settings and numbered detail rows for one table and renders them as HTML wrapped
 * in a PerfUITable. addRow numbers rows 1, 2, 3 in insertion order. getPerfUITable and
 * getColumSortMap both read rows back by walking keys 1..getNumberOfRows. getPerfUITable first
 * turns defaultSortColumnName into a 1-based column index. It then writes the heading, one main
 * row per detail row, and optional expand-child rows for image links or embedded rows, and finally
 * copies the sort settings onto the result. When addGroupId is set, an extra "Group Id" column
 * comes before the data columns, so column indexes in the sort map and the default sort column
 * move up by one.
 */
package com.linkedin.performance.diff;

import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DiffTableDetails {
   /**
    * Properties:
    * 1. Collapsible
    * 2. Sortable
    * 3. Grouping 
    * 4. Plot Graphs
    * 5. Plot graphs per row
    * 6. columns, <col, col-span>
    * 7. Plot type
    * 8. Rows 
    * 9. Collapsed/ Expanded
    * 10. Sub-rows
    */
   private String name = null;
   private boolean collapsible = false;
   private boolean sortable = false;
   private boolean grouping = false;
   
   private boolean plotGraphs = false;
   private boolean plotGraphsPerRow = false;
   /**
    * During rendering, a value of zero or less is treated as 1.
    */
   private int numberOfGraphsPerRow = 1;
   private List<Integer> graphTypes = null;
   private int height = -1;
   private int width = -1;
   private boolean addGroupId = false;
   private boolean imageCollapsed = true;
   private int minimumNumberOfDataToPlot = -1;
   private boolean checkMinimumNumberOfDataToPlot = false;
   /**
    * Keys come from counter, which only grows and has no removal path. Keys therefore stay
    * contiguous from 1, and getRow(i+1) for i below the size reaches every row.
    */
   private Map<Integer, DiffRowDetails> rows = new HashMap<Integer, DiffRowDetails>();
   private int counter = 0;
   
   private List<String> columnNames = new ArrayList<String>();
   /**
    * Maps a 1-based data column to "digit" or "text". With auto header processing on, null means
    * the map has not been inferred yet; once inferred, the result is cached here.
    */
   private Map<Integer, String> columSortMap = null;
   /**
    * A 1-based column index; -1 means unset, and checkDefaultSortColumn may then fill it in from
    * defaultSortColumnName.
    */
   private int defaultSortColumn = -1;
   private String defaultSortColumnName = null;
   private boolean sortAscending = false;
   
   private boolean processSummary = false;
   private List<Integer> groupingDetails = null;
   private Map<Integer, Pattern> groupingExtractionPatterns = null;
   private boolean autoProcessHeaderType = true;
   
   public String getDefaultSortColumnName() {
      return defaultSortColumnName;
   }

   public void setDefaultSortColumnName(String defaultSortColumnName) {
      this.defaultSortColumnName = defaultSortColumnName;
   }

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

   public void setGroupingExtractionPatterns(
         Map<Integer, Pattern> groupingExtractionPatterns) {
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
    * With auto processing off, returns the map that was set, or null. With it on, infers column
    * types once from the row data and keeps the result, so rows added after the first call do not
    * change it. Example: rows ["1.5", "abc"] and ["2", "x"] give {1: digit, 2: text}; with a group
    * id this becomes {1: digit, 2: digit, 3: text}.
    */
   public Map<Integer, String> getColumSortMap() {
      if (!isAutoProcessHeaderType()) {
         if (columSortMap == null) return null;
         // The group-id column takes position 1, so every stored key moves up one in a fresh map;
         // the stored map itself stays unchanged.
         if (isAddGroupId()) {
            Map<Integer, String> tmpMap = new HashMap<Integer, String>();
            tmpMap.put(1, "digit");
            for (Integer key : columSortMap.keySet()) {
               tmpMap.put(key + 1, columSortMap.get(key));
            }
            return tmpMap;
         }
         else {
            return columSortMap;
         }
      }
      
      // Inference happens only while the cache is null, so later calls skip this loop.
      if (columSortMap == null) {
         int sz = getNumberOfRows();
         for (int i = 0; i < sz; i++) {
            DiffRowDetails rd = getRow(new Integer(i+1));
            List<String> rData = rd.getData();
            // The first row sets the initial columns, later rows may add more, and every column starts as "digit".
            if (columSortMap == null) {
               columSortMap = new HashMap<Integer, String>();
               for (int j = 0; j < rData.size(); j++) {
                  columSortMap.put(j+1, "digit");
               }
            }
            int tCnt = 0;
            for (String str : rData) {
               tCnt++;
               // A later row that is wider than the first adds its extra columns, starting as
               // "digit".
               if (!columSortMap.containsKey(tCnt)) {
                  columSortMap.put(tCnt, "digit");
               }
               // Once a column is "text" it stays text. A cell that fails Double.parseDouble after
               // trimming, including a null cell whose trim throws, demotes its column.
               if (columSortMap.get(tCnt).equalsIgnoreCase("digit")) {
                  try {
                     Double.parseDouble(str.trim());
                  }
                  catch (Exception e) {
                     columSortMap.put(tCnt, "text");
                  }
               }
            }
         }
      }
      // Applies the same shift as the manual branch, on a copy, so the cached map keeps unshifted
      // keys.
      if (isAddGroupId()) {
         Map<Integer, String> tmpMap = new HashMap<Integer, String>();
         tmpMap.put(1, "digit");
         for (Integer key : columSortMap.keySet()) {
            tmpMap.put(key + 1, columSortMap.get(key));
         }
         return tmpMap;
      }
      
      return columSortMap;      
   }

   public void setColumSortMap(Map<Integer, String> columSortMap) {
      this.columSortMap = columSortMap;
   }

   public List<String> getColumnNames() {
      return columnNames;
   }

   /**
    * Null is ignored, so columnNames is never null; hasColumnInformation and getTableHeading
    * depend on that.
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

   public void setCheckMinimumNumberOfDataToPlot(
         boolean checkMinimumNumberOfDataToPlot) {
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
    * When nothing has been set, a new list holding only 1 is returned on each call; it is not
    * stored, so adding to it has no lasting effect.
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
    * A null row is skipped without using up a number, which keeps the keys gap-free.
    */
   public void addRow(DiffRowDetails row) {
      if (row != null) {
         counter++;
         rows.put(new Integer(counter), row);
      }
   }
   
   public int getNumberOfRows() {
      return rows.size();
   }
   
   public DiffRowDetails getRow(Integer key) {
      return rows.get(key);
   }
   
   /**
    * The first, empty header cell matches the marker cell that every body row starts with. The
    * Group Id header appears only when addGroupId is set, matching the body rows.
    */
   public String getTableHeading() {
      StringBuffer result = new StringBuffer("<thead>\n");
      result.append("<tr>\n");
      result.append("<th style=\"padding: 0; margin: 0;\"></th>\n");
      if (isAddGroupId()) {
         result.append("<th>Group Id</th>\n");
      }
      
      for (String str : getColumnNames()) {
         result.append("<th>" + str + "</th>\n");
      }
      result.append("</tr>\n");
      result.append("</thead>\n");
      return result.toString();
   }
   
   /**
    * Resolves the column name only when no index was set. Names are compared without regard to
    * case, and the first match wins. Example: names [Host, Time] with the name "time" give 2. If
    * nothing matches, the index stays -1 and no default sort is applied.
    */
   private void checkDefaultSortColumn() {
      try {
         if (defaultSortColumn < 0) {
            if (!StringParseUtility.isEmptyOrNull(defaultSortColumnName)) {
               for (int i = 0; i < columnNames.size(); i++) {
                  if (defaultSortColumnName.equalsIgnoreCase(columnNames.get(i))) {
                     defaultSortColumn = i+1;
                     return;
                  }
               }
            }
         }
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Must run before the rows are read, because the sort-column lookup depends on columnNames and
    * the rendering below depends on rows.
    */
   public PerfUITable getPerfUITable() {
      checkDefaultSortColumn();
      
      PerfUITable table = new PerfUITable();
      
      StringBuffer result = new StringBuffer();
      result.append("<table>\n");
      result.append(getTableHeading());
      result.append("<tbody>\n");
      int sz = getNumberOfRows();
      // An empty table is always marked neither collapsible nor sortable and gets no header map,
      // whatever the settings say.
      if (sz == 0) {
         result.append("</tbody> \n </table>\n");
         table.setCollapsible(false);
         table.setSortable(false);
         table.setTitle(getName());
         table.setTable(result.toString());
         
         return table;
      }
      
      for (int i = 0; i < sz; i++) {
         // Rows are read back by key i+1, matching the numbering addRow gives them.
         DiffRowDetails rd = getRow(new Integer(i+1));
         
         /**
          * Case with column names given
          */
         if (rd.hasAnyColumnInformation()) {
            /**
             * No children and no images
             */
            if (!rd.hasSubChild() && !rd.hasImageLinks()) {
               // A plain row with no children: its empty marker cell, then the group id, which is
               // the row's 1-based position, then its cells.
               result.append("<tr class=\"even\"> \n <td> </td>\n");
               if (isAddGroupId()) {
                  result.append("<td>" + (i+1) + "</td>\n");
               }
               List<String> rData = rd.getData();
               int colCnt = 0;
               for (String s : rData) {
                  colCnt++;
                  // colCnt is 1-based. Cells that carry column information get the colspan that
                  // getColumnSpan reports for that column.
                  if (rd.hasColumnInformation(colCnt)) {
                     result.append("<td colspan=\"" + rd.getColumnSpan(colCnt) + "\">" + s + "</td>\n");
                  }
                  else {
                     result.append("<td>" + s + "</td>\n");
                  }
               }   
               result.append("</tr>\n");
            }
            else {
               // The "collapsible" marker tells the page that the expand-child rows written next
               // belong to this row.
               result.append("<tr class=\"even\"> \n <td class=\"collapsible\"> </td>\n");
               if (isAddGroupId()) {
                  result.append("<td>" + (i+1) + "</td>\n");
               }
               List<String> rData = rd.getData();
               int colCnt = 0;
               for (String s : rData) {
                  colCnt++;
                  if (rd.hasColumnInformation(colCnt)) {
                     result.append("<td colspan=\"" + rd.getColumnSpan(colCnt) + "\">" + s + "</td>\n");
                  }
                  else {
                     result.append("<td>" + s + "</td>\n");
                  }
               }   
               result.append("</tr>\n");
               
               // Image links take priority: a row with both images and embedded rows emits only
               // the images.
               if (rd.hasImageLinks()) {
                  /**
                   * Widen the image cells to cover the spanned columns
                   */
                  int colSize = rData.size();
                  // Works out the full grid width the data row occupies, so each image cell can
                  // span it; every spanned cell adds its span minus one, so a cell spanning 3 adds
                  // 2.
                  for (int m = 0; m < colSize; m++) {
                     if (rd.hasColumnInformation(m+1)) {
                        colSize = colSize + rd.getColumnSpan(m+1) - 1;
                     }
                  }
                  List<String> lnks = rd.getImageLinks();
                  int tmCnt = 0;
                  int gPerLine = getNumberOfGraphsPerRow();
                  // Guards the modulo arithmetic below against zero or negative settings.
                  if (gPerLine <= 0) gPerLine = 1;
                  for (String link : lnks) {                     
                     // Every gPerLine links a new expand-child row starts and the previous one is
                     // closed; the last open row is closed after the loop.
                     if (tmCnt % gPerLine == 0) {
                        if (tmCnt != 0) {
                           result.append("</tr>\n");
                        }
                        result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
                        if (isAddGroupId()) {
                           result.append("<td> </td>\n");
                        }
                     } 
                     
                     // In this branch every image cell gets the full computed width as its
                     // colspan.
                     result.append("<td colspan=\"" + colSize + "\">" + link + "</td>\n");                     
                     tmCnt++;
                  }
                  result.append("</tr>\n");
               }
               else if (rd.hasSubChild()) {
                  // Embedded rows are written cell by cell without any colspan.
                  List<DiffRowDetails> embeds = rd.getEmbeddedRows();
                  for (DiffRowDetails embd : embeds) {
                     result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
                     if (isAddGroupId()) {
                        result.append("<td> </td>\n");
                     }
                     List<String> eData = embd.getData();
                     for (String s : eData) {
                        result.append("<td>" + s + "</td>\n");
                     }
                     result.append("</tr>\n");
                  }
               }
            }
         }
         else {            
            /**
             * No column name
             */
            if (!rd.hasSubChild() && !rd.hasImageLinks()) {
               // Same layout as the plain row above, but spans are ignored because the row has no
               // column information.
               result.append("<tr class=\"even\"> \n <td> </td>\n");
               if (isAddGroupId()) {
                  result.append("<td>" + (i+1) + "</td>\n");
               }
               List<String> rData = rd.getData();
               for (String s : rData) {
                  result.append("<td>" + s + "</td>\n");
               }   
               result.append("</tr>\n");
            }
            else {
               result.append("<tr class=\"even\"> \n <td class=\"collapsible\"> </td>\n");
               if (isAddGroupId()) {
                  result.append("<td>" + (i+1) + "</td>\n");
               }
               List<String> rData = rd.getData();
               for (String s : rData) {
                  result.append("<td>" + s + "</td>\n");
               }   
               result.append("</tr>\n");
               
               if (rd.hasImageLinks()) {
                  int gPerLine = getNumberOfGraphsPerRow();
                  if (gPerLine <= 0) gPerLine = 1;
                  
                  // Splits the data width among the images on one line, and the last slot takes
                  // the remainder. Example: 7 cells with 3 per line give colSize 2 and colSize1 =
                  // 2 + 7 - 6 = 3, so 2 + 2 + 3 fills all 7 columns.
                  int totSize = rData.size();
                  int colSize = rData.size();
                  colSize = colSize / gPerLine;
                  
                  List<String> lnks = rd.getImageLinks();
                  
                  int colSize1 = colSize;
                  if (totSize % gPerLine != 0) {
                     colSize1 = colSize + totSize - (colSize * gPerLine);
                  }
                  int tmCnt = 0;
                  
                  for (String link : lnks) {                     
                     if (tmCnt % gPerLine == 0) {
                        if (tmCnt != 0) {
                           result.append("</tr>\n");
                        }
                        result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
                        if (isAddGroupId()) {
                           result.append("<td> </td>\n");
                        }
                     }
                     
                     // Only the last position on a full line gets the remainder width; a shorter
                     // final line uses colSize for all of its cells.
                     if (tmCnt % gPerLine == gPerLine-1) {
                        result.append("<td colspan=\"" + colSize1 + "\">" + link + "</td>\n");
                     }
                     else {
                        result.append("<td colspan=\"" + colSize + "\">" + link + "</td>\n");
                     }
                     tmCnt++;
                  }
                  result.append("</tr>\n");
               }
               else if (rd.hasSubChild()) {
                  List<DiffRowDetails> embeds = rd.getEmbeddedRows();
                  for (DiffRowDetails embd : embeds) {
                     result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
                     if (isAddGroupId()) {
                        result.append("<td> </td>\n");
                     }
                     List<String> eData = embd.getData();
                     for (String s : eData) {
                        result.append("<td>" + s + "</td>\n");
                     }
                     result.append("</tr>\n");
                  }
               }
            }
         }
      }
      // Both rendering paths end here, and this closes the body and the table for every non-empty
      // input.
      result.append("</tbody> \n </table>\n");
      table.setCollapsible(isCollapsible());
      table.setSortable(isSortable());
      table.setTitle(getName());
      table.setTable(result.toString());
      
      // Sort data is attached only for sortable tables. In auto mode the header map is computed on
      // the first call and reused by the second.
      if (isSortable()) {
         if (getColumSortMap() != null) {
            table.setHeaderMap(getColumSortMap());
         }
         // The index comes from the setter or from checkDefaultSortColumn. When the group-id
         // column is present it moves up by one, so a name that resolved to 2 sorts on column 3.
         if (defaultSortColumn >= 0) {
            int tSort = defaultSortColumn;
            if (isAddGroupId()) {
               tSort = tSort + 1;
            }
            table.setDefaultSortedColumn(tSort, isSortAscending());
         }
      }
      
      return table;
   }
}
