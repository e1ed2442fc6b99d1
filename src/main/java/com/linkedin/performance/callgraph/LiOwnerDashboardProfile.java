/*
 * Result bean for the dashboard over all owners. The constructor fixes the type, and the setters
 * keep the given lists as they are. The fields stay null until set, and nothing here ties the
 * lengths of the lists to each other.
 */
package com.linkedin.performance.callgraph;

import java.util.List;

/**
 * Dashboard of all service owners: services, owners, departments and a summary row per owner.
 */
public class LiOwnerDashboardProfile extends AbstractProfile {
  private List<String> services = null;
  private List<String> owners = null;
  private List<String> departments = null;
  private List<List<String>> ownerSummary = null;

  public LiOwnerDashboardProfile() {
    // The type is set here, so callers never call setType; the start and end times keep
    // AbstractProfile's -1 until set.
    setType(TYPE_OWNER_DASHBOARD);
  }

  public List<String> getServices() {
    return services;
  }

  public void setServices(List<String> services) {
    this.services = services;
  }

  public List<String> getOwners() {
    return owners;
  }

  public void setOwners(List<String> owners) {
    this.owners = owners;
  }

  public List<String> getDepartments() {
    return departments;
  }

  public void setDepartments(List<String> departments) {
    this.departments = departments;
  }

  public List<List<String>> getOwnerSummary() {
    return ownerSummary;
  }

  public void setOwnerSummary(List<List<String>> ownerSummary) {
    this.ownerSummary = ownerSummary;
  }
}
