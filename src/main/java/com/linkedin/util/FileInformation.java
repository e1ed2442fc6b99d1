package com.linkedin.util;

/**
 * The name, size and last-updated time of one file, local or remote.
 * A size or lastUpdated of -1 (or any value <= 0 for lastUpdated) means unknown.
 */
public class FileInformation {
  private String name;
  private long size;
  private long lastUpdated;

  /**
   * No checks are made: -1 or other out-of-range values are stored as given.
   */
  public FileInformation(String name, long size, long lastUpdated) {
    this.name = name;
    this.size = size;
    this.lastUpdated = lastUpdated;
  }

  /**
   * Leaves the name null for callers that have only a size and a time.
   */
  public FileInformation(long size, long lastUpdated) {
    this(null, size, lastUpdated);
  }

  public String getName() {
    return name;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public long getLastUpdated() {
    return lastUpdated;
  }

  public void setLastUpdated(long lastUpdated) {
    this.lastUpdated = lastUpdated;
  }
}
