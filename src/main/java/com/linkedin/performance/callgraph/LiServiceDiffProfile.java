/*
 * Diff profile of type "servicediffprofile" that holds a service summary table and a pagekey stats
 * table, and reads the header row and the "Incoming" row out of the summary table.
 */
package com.linkedin.performance.callgraph;

import java.util.List;

public class LiServiceDiffProfile extends AbstractDiffProfile {

  private TableWithKeyData serviceSummary = null;
  private TableWithKeyData pageKeyStats = null;

  public LiServiceDiffProfile() {
    setType("servicediffprofile");
  }

  public TableWithKeyData getServiceSummary() {
    return serviceSummary;
  }

  public void setServiceSummary(TableWithKeyData serviceSummary) {
    this.serviceSummary = serviceSummary;
  }

  public TableWithKeyData getPageKeyStats() {
    return pageKeyStats;
  }

  public void setPageKeyStats(TableWithKeyData pageKeyStats) {
    this.pageKeyStats = pageKeyStats;
  }

  /**
   * Treats row 0 of the summary table as its header; returns null when no summary is set or the
   * table has no rows.
   */
  public List<String> findSummaryHeaders() {
    if (serviceSummary != null) {
      List<List<String>> tmp = serviceSummary.getData();
      if (tmp.size() > 0) {
        return tmp.get(0);
      }
    }

    return null;
  }

  /**
   * Skips the header row and returns the first later row whose first cell equals "Incoming" in any
   * letter case, or null when none matches or only the header exists.
   */
  public List<String> findSummaryData() {
    if (serviceSummary != null) {
      List<List<String>> tmp = serviceSummary.getData();
      if (tmp.size() > 1) {
        for (int i = 1; i < tmp.size(); i++) {
          List<String> l = tmp.get(i);
          if ("Incoming".equalsIgnoreCase(l.get(0))) {
            return l;
          }
        }
      }
    }

    return null;
  }
}
