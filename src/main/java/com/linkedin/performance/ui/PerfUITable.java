/*
 * Holds one HTML table string with the options that PerfTablePage.addTable(List) reads to render
 * it, plus CSV text that PerfTablePage.writeTo copies into its export file. The header map pairs a
 * column index with one of the COL_DATA_TYPE strings.
 */
package com.linkedin.performance.ui;

import java.util.Map;

public class PerfUITable {
  private String title;
  private String table;
  private String tableClass;
  private Map<Integer, String> headerMap;
  private boolean isSortable;
  private boolean isCollapsible;
  /**
   * -1 means no default sorted column; it pairs with defaultSortedColumn_aesc, which defaults to
   * ascending.
   */
  private int defaultSortedColumn = -1;
  private boolean  defaultSortedColumn_aesc = true;

  public static final String COL_DATA_TYPE_TEXT = "text";
  public static final String COL_DATA_TYPE_DIGIT = "digit";
  public static final String COL_DATA_TYPE_PERF_DIFF_PERCENTAGE = "perfdiff";
  public static final String COL_DATA_TYPE_DATE = "date";
  /**
   * Matches the placeholder that PerfTablePage stores for a table given no header map.
   */
  public static final String COL_DATA_TYPE_NON_SORTABLE = "false";

  /**
   * Null until set; PerfTablePage skips tables whose value is null or empty when writing the CSV
   * file.
   */
  public String csvExportData = null;

  boolean isSearchable = false;
  boolean isFilterable = false;


  /**
   * Leaves title and tableClass null, so PerfTablePage renders such a table with the plain
   * tablesorter class and no heading.
   */
  public PerfUITable(String table, Map<Integer, String> headerMap,
                     boolean isSortable, boolean isCollapsible) {
    this.table = table;
    this.headerMap = headerMap;
    this.isSortable = isSortable;
    this.isCollapsible = isCollapsible;
  }

  public PerfUITable() {
  }

public String getCsvExportData() {
  return csvExportData;
}

/**
 * The first call stores the value as given; later calls append a newline and the value, and a null
 * argument then adds nothing. E.g. "a,b" then "c,d" gives "a,b\nc,d".
 */
public void addCsvExportData(String csvExportData) {
  if(this.csvExportData == null){
    this.csvExportData = csvExportData;
  }
  else{
    this.csvExportData += ((csvExportData == null)?"":"\n"+csvExportData);
  }
}

public void setCsvExportData(String csvExportData) {
  this.csvExportData = csvExportData;
}

public String getTableClass() {
    return tableClass;
  }

  public void setTableClass(String tableClass) {
    this.tableClass = tableClass;
  }

  public String getTable() {
    return table;
  }

  public void setTable(String table) {
    this.table = table;
  }

  public Map<Integer, String> getHeaderMap() {
    return headerMap;
  }

  public boolean isDefaultSortedColumn_aesc() {
    return defaultSortedColumn_aesc;
  }

  public void setHeaderMap(Map<Integer, String> headerMap) {
    this.headerMap = headerMap;
  }

  public boolean isSortable() {
    return isSortable;
  }

  public void setSortable(boolean isSortable) {
    this.isSortable = isSortable;
  }

  public boolean isCollapsible() {
    return isCollapsible;
  }

  public void setCollapsible(boolean isCollapsible) {
    this.isCollapsible = isCollapsible;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   *
   * @return 0 indexed column for the table if any.
   * -1 for no sorted column
   */
  public int getDefaultSortedColumn() {
    return defaultSortedColumn;
  }

  /**
   * This set the column id on which the table is going to get sorted
   * @param defaultSortedColumn - set 0 indexed column.
   * -1 for no sorted column
   */
  public void setDefaultSortedColumn(int defaultSortedColumn, boolean ascending) {
    this.defaultSortedColumn = defaultSortedColumn;
    this.defaultSortedColumn_aesc = ascending;
  }



  /**
   * PerfTablePage passes this as useDefaultClass, so setting a class changes which addTable branch
   * runs.
   */
  public boolean isTableClassNull() {
    boolean result = false;
    if (this.tableClass == null)
      result = true;
    return result;
  }

  public boolean isSearchable() {
    return isSearchable;
  }

  public void setSearchable(boolean isSearchable) {
    this.isSearchable = isSearchable;
  }

  public boolean isFilterable() {
    return isFilterable;
  }

  public void setFilterable(boolean isFilterable) {
    this.isFilterable = isFilterable;
  }





}
