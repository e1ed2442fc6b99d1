package com.linkedin.performance.callgraph;

import java.util.List;

/**
 * Dashboard of all page keys: a metrics row per page key and the page key names.
 */
public class LiPagekeyDashboardProfile extends AbstractProfile {
  /**
   * One row of text cells per page key; nothing here ties the rows to the order of pageKeys.
   */
  private List<List<String>> pageKeyMetrics = null;
  private List<String> pageKeys = null;

  /**
   * The type is set from the constant; both lists stay null until set.
   */
  public LiPagekeyDashboardProfile() {
    setType(TYPE_PAGEKEY_DASHBOARD);
  }

  public List<List<String>> getPageKeyMetrics() {
    return pageKeyMetrics;
  }

  public void setPageKeyMetrics(List<List<String>> pageKeyMetrics) {
    this.pageKeyMetrics = pageKeyMetrics;
  }

  public List<String> getPageKeys() {
    return pageKeys;
  }

  public void setPageKeys(List<String> pageKeys) {
    this.pageKeys = pageKeys;
  }
}
