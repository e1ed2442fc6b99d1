/*
 * Result bean for one department's report. The constructor stamps the profile type, and the
 * setters store the given lists and map by reference, without copies. Every data field starts
 * null, so a reader must cope with a profile whose setters were never called.
 */
package com.linkedin.performance.callgraph;

import java.util.List;
import java.util.Map;

/**
 * Profile of one department: its owners and services, a summary row per owner and the issues of each service.
 */
public class LiDepartmentProfile extends AbstractProfile {
  private String name = null;
  private List<String> owners = null;
  private List<String> services = null;
  private List<List<String>> departmentSummary = null;
  private Map<String, List<String>> issues = null;

  public LiDepartmentProfile() {
    // The type is fixed at construction, so no setType call is needed; the inherited start and end
    // times stay at -1 until set.
    setType(TYPE_DEPARTMENT_PROFILE);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<String> getOwners() {
    return owners;
  }

  public void setOwners(List<String> owners) {
    this.owners = owners;
  }

  public List<String> getServices() {
    return services;
  }

  public void setServices(List<String> services) {
    this.services = services;
  }

  public List<List<String>> getDepartmentSummary() {
    return departmentSummary;
  }

  public void setDepartmentSummary(List<List<String>> departmentSummary) {
    this.departmentSummary = departmentSummary;
  }

  public Map<String, List<String>> getIssues() {
    return issues;
  }

  public void setIssues(Map<String, List<String>> issues) {
    this.issues = issues;
  }
}
