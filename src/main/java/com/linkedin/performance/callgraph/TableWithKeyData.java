package com.linkedin.performance.callgraph;

import java.util.List;

/**
 * A table with its key columns: row 0 of data is the header, the rows follow.
 */
public class TableWithKeyData {

  /**
   * The key columns are held apart from the header row in data; both fields stay null until set.
   */
  private List<String> keyColumns = null;
  private List<List<String>> data = null;

  public List<String> getKeyColumns() {
    return keyColumns;
  }

  public void setKeyColumns(List<String> keyColumns) {
    this.keyColumns = keyColumns;
  }

  public List<List<String>> getData() {
    return data;
  }

  public void setData(List<List<String>> data) {
    this.data = data;
  }
}
