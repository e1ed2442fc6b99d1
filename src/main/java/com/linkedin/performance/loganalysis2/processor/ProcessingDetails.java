package com.linkedin.performance.loganalysis2.processor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is a POJO and holds the processing details when the process of analyzing the files exceeds the prescribed time.
 * As soon as it exceeds, the analysis of the source is stopped and the new one is processed. THe details are stored
 * in the Log Processor Object and are later written out to the Summary file
 *
 */
public class ProcessingDetails implements Serializable {

  /**
   * File Names/Sources that were timed out
   */
  private String files = null;
  /**
   * Key for the file or directory
   */
  private String fileKey = null;
  /**
   * Timeout duration (in milliseconds)
   */
  private String timeout = null;
  /**
   * Total Size of the data
   */
  private String totalSize = null;

  /**
   * Column headers are shared statically. Their order must match the order of values returned by
   * getData.
   */
  private static final List<String> columns = new ArrayList<String>();

  static {
    columns.add("Source");
    columns.add("Files/Urls");
    columns.add("File Size (Mb)");
    columns.add("Timeout Duration(ms)");
  }

  /**
   * Returns the shared list itself, so any change a caller makes to it affects every user.
   */
  public static List<String> getCloumnNames() {
    return (columns);
  }

  public String getFiles() {
    return files;
  }

  public void setFiles(String files) {
    this.files = files;
  }

  public String getFileKey() {
    return fileKey;
  }

  public void setFileKey(String fileKey) {
    this.fileKey = fileKey;
  }

  public String getTimeout() {
    return timeout;
  }

  public void setTimeout(String timeout) {
    this.timeout = timeout;
  }

  public String getTotalSize() {
    return totalSize;
  }

  public void setTotalSize(String totalSize) {
    this.totalSize = totalSize;
  }

  /**
   * The row order is key, files, size, timeout, matching the column names "Source", "Files/Urls",
   * "File Size (Mb)" and "Timeout Duration(ms)". Fields that were never set appear as null.
   */
  public List<String> getData() {
    List<String> result = new ArrayList<String>();
    result.add(fileKey);
    result.add(files);
    result.add(totalSize);
    result.add(timeout);
    return (result);
  }
}
