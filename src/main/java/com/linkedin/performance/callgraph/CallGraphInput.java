/*
 * Mutable holder for the parameters of one call-graph profile request. It is filled through
 * setters and read back through getters, with no checks or conversion. Every field starts null
 * except the port, and the time window is kept as text, so whoever reads the input must parse it.
 */
package com.linkedin.performance.callgraph;

/**
 * Request for a call-graph profile: the metrics service host and port, its environment, the time window and the profile type with its service, page key, owner or department.
 */
public class CallGraphInput {
  private String env = null;
  private String host = null;
  /**
   * Defaults to 80 when setPort is never called; any int is accepted, with no range check.
   */
  private int port = 80;
  /**
   * Unlike the long start and end times of AbstractProfile, the window here stays as the caller's
   * text, null until set.
   */
  private String startTime = null;
  private String endTime = null;
  private String type = null;
  private String service = null;
  private String pagekey = null;
  private String owner = null;
  private String department = null;

  public String getEnv() {
    return env;
  }

  public void setEnv(String env) {
    this.env = env;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getStartTime() {
    return startTime;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public String getEndTime() {
    return endTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getService() {
    return service;
  }

  public void setService(String service) {
    this.service = service;
  }

  public String getPagekey() {
    return pagekey;
  }

  public void setPagekey(String pagekey) {
    this.pagekey = pagekey;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public String getDepartment() {
    return department;
  }

  public void setDepartment(String department) {
    this.department = department;
  }
}
