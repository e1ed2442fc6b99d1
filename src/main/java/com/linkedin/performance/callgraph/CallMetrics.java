package com.linkedin.performance.callgraph;

/**
 * One named metric value of a call record, as the call-graph service sends it.
 */
public class CallMetrics {
  private String name = null;
  /**
   * The value is held as text, so callers convert it to a number themselves.
   */
  private String value = null;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
