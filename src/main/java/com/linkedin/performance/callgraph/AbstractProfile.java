package com.linkedin.performance.callgraph;

/**
 * Base of the report profiles: the profile type and the time window it covers (-1 when not set).
 */
public abstract class AbstractProfile implements Profile {
  private String type = null;
  /**
   * -1 means the bound has not been set, so a real time of -1 cannot be told apart from an unset
   * one.
   */
  private long startTime = -1;
  private long endTime = -1;

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }
}
