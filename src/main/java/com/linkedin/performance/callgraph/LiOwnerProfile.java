/*
 * Result bean for one owner's report, built with its type fixed to TYPE_OWNER_PROFILE. Its setters
 * keep the given owner, list and map by reference. Every field stays null until set.
 */
package com.linkedin.performance.callgraph;

import com.linkedin.performance.api.ServiceOwner;

import java.util.List;
import java.util.Map;

/**
 * Profile of one service owner: the owner, the services owned and the issues of each service.
 */
public class LiOwnerProfile extends AbstractProfile {
  private ServiceOwner owner = null;
  private List<String> services = null;
  private Map<String, List<String>> issues = null;

  public LiOwnerProfile() {
    setType(TYPE_OWNER_PROFILE);
  }

  public ServiceOwner getOwner() {
    return owner;
  }

  public void setOwner(ServiceOwner owner) {
    this.owner = owner;
  }

  public List<String> getServices() {
    return services;
  }

  public void setServices(List<String> services) {
    this.services = services;
  }

  public Map<String, List<String>> getIssues() {
    return issues;
  }

  public void setIssues(Map<String, List<String>> issues) {
    this.issues = issues;
  }
}
