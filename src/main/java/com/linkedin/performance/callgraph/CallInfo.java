/*
 * A single recorded call between two services, filled by Jackson through its setters from JSON
 * objects whose keys match the property names, such as fromService or pageKey. Besides the caller
 * and callee services and machines, it carries the page key, a trace token, the request operation,
 * and a list of named metric values. Every field starts as null and stays null when the JSON
 * leaves it out. toString renders all the fields for console output.
 */
package com.linkedin.performance.callgraph;

import java.util.List;

public class CallInfo {
  private String fromService = null;
  private String toService = null;
  private String pageKey = null;
  private String traceToken = null;
  private String requestOperation = null;
  private String fromMachine = null;
  private String toMachine = null;
  private List<CallMetrics> metrics = null;

  public List<CallMetrics> getMetrics() {
    return metrics;
  }

  public void setMetrics(List<CallMetrics> metrics) {
    this.metrics = metrics;
  }

  public String getFromService() {
    return fromService;
  }

  public void setFromService(String fromService) {
    this.fromService = fromService;
  }

  public String getToService() {
    return toService;
  }

  public void setToService(String toService) {
    this.toService = toService;
  }

  public String getPageKey() {
    return pageKey;
  }

  public void setPageKey(String pageKey) {
    this.pageKey = pageKey;
  }

  public String getTraceToken() {
    return traceToken;
  }

  public void setTraceToken(String traceToken) {
    this.traceToken = traceToken;
  }

  public String getRequestOperation() {
    return requestOperation;
  }

  public void setRequestOperation(String requestOperation) {
    this.requestOperation = requestOperation;
  }

  public String getFromMachine() {
    return fromMachine;
  }

  public void setFromMachine(String fromMachine) {
    this.fromMachine = fromMachine;
  }

  public String getToMachine() {
    return toMachine;
  }

  public void setToMachine(String toMachine) {
    this.toMachine = toMachine;
  }

  /**
   * Writes one tab-indented line per field under a CALL: heading. Null fields print as the text
   * null, and metrics prints through the list's own toString.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("CALL:\n");
    sb.append("\t").append("fromService: ").append(fromService).append("\n");
    sb.append("\t").append("toService: ").append(toService).append("\n");
    sb.append("\t").append("pageKey: ").append(pageKey).append("\n");
    sb.append("\t").append("traceToken: ").append(traceToken).append("\n");
    sb.append("\t").append("requestOperation: ").append(requestOperation).append("\n");
    sb.append("\t").append("fromMachine: ").append(fromMachine).append("\n");
    sb.append("\t").append("toMachine: ").append(toMachine).append("\n");
    sb.append("\t").append("metrics: ").append(metrics).append("\n");
    return sb.toString();
  }
}
