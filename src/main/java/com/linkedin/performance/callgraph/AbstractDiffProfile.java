package com.linkedin.performance.callgraph;

/**
 * Base of the diff profiles: the diff type.
 */
public abstract class AbstractDiffProfile implements DiffProfile {
  /**
   * Stays null until a subclass or caller sets it; nothing here gives it a default.
   */
  private String type = null;

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
}
