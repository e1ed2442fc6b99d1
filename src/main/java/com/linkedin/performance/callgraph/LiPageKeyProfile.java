/*
 * Result bean for one page key's report. Construction fixes the type to TYPE_PAGEKEY_PROFILE, and
 * each setter stores its part by reference. The graph and details are held through the GraphData
 * and Details interfaces, so any implementation, such as HistogramData, can be attached.
 */
package com.linkedin.performance.callgraph;

import java.util.List;

/**
 * Profile of one page key: its services, a latency graph per service, the slowest APIs, the per-service stats and the API details.
 */
public class LiPageKeyProfile extends AbstractProfile {
  private String name = null;
  private List<String> services = null;
  private GraphData graphData = null;
  /**
   * Each inner list is one row of strings; nothing here checks the width or order of the rows.
   */
  private List<List<String>> slowestApis = null;
  private List<List<String>> pageKeyStats = null;
  private Details details = null;

  /**
   * The type is stamped at construction, while the start and end times stay at -1 until set.
   */
  public LiPageKeyProfile() {
    setType(TYPE_PAGEKEY_PROFILE);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<String> getServices() {
    return services;
  }

  public void setServices(List<String> services) {
    this.services = services;
  }

  public GraphData getGraphData() {
    return graphData;
  }

  public void setGraphData(GraphData graphData) {
    this.graphData = graphData;
  }

  public List<List<String>> getSlowestApis() {
    return slowestApis;
  }

  public void setSlowestApis(List<List<String>> slowestApis) {
    this.slowestApis = slowestApis;
  }

  public List<List<String>> getPageKeyStats() {
    return pageKeyStats;
  }

  public void setPageKeyStats(List<List<String>> pageKeyStats) {
    this.pageKeyStats = pageKeyStats;
  }

  public Details getDetails() {
    return details;
  }

  public void setDetails(Details details) {
    this.details = details;
  }
}
