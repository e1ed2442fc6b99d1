package com.linkedin.performance.callgraph;

import java.util.List;
import java.util.Map;

/**
 * Rows of a table that matched a rule, keyed by row number, with the table's columns.
 */
public class RuleMatchData {
  private List<String> columns = null;
  /**
   * Keys are row numbers in the source table, so they need not run from 0 without gaps.
   */
  private Map<Integer, List<String>> data = null;
  /**
   * Starts true, and setData does not change it, so whoever fills the data must also call
   * setEmpty(false).
   */
  private boolean empty = true;

  public List<String> getColumns() {
    return columns;
  }

  public void setColumns(List<String> columns) {
    this.columns = columns;
  }

  public Map<Integer, List<String>> getData() {
    return data;
  }

  public void setData(Map<Integer, List<String>> data) {
    this.data = data;
  }

  public boolean isEmpty() {
    return empty;
  }

  public void setEmpty(boolean empty) {
    this.empty = empty;
  }
}
