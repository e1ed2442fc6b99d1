/*
 * Holds the result of comparing call graphs: the services found in both graphs, a table of summary
 * rows for them, and a per-service diff profile keyed by service name. Callers fill it through the
 * setters. Afterwards, getServiceDiffProfile serves one service's profile and getDashboardProfile
 * serves an overview profile built from the common-service fields.
 */
package com.linkedin.performance.callgraph;

import java.util.List;
import java.util.Map;

public class CallGraphDiff {
  private List<String> commonServices = null;
  private List<List<String>> commonServicesSummary = null;
  private Map<String, LiServiceDiffProfile> serviceDiffProfiles = null;
  private DiffProfile dashboardProfile = null;

  public List<String> getCommonServices() {
    return commonServices;
  }

  public void setCommonServices(List<String> commonServices) {
    this.commonServices = commonServices;
  }

  public List<List<String>> getCommonServicesSummary() {
    return commonServicesSummary;
  }
  
  public void setCommonServicesSummary(List<List<String>> commonServicesSummary) {
    this.commonServicesSummary = commonServicesSummary;
  }

  public Map<String, LiServiceDiffProfile> getServiceDiffProfiles() {
    return serviceDiffProfiles;
  }

  public void setServiceDiffProfiles(Map<String, LiServiceDiffProfile> serviceDiffProfiles) {
    this.serviceDiffProfiles = serviceDiffProfiles;
  }

  /**
   * Returns null both when no map has been set and when the map has no entry for svc, so a null
   * result does not tell the two cases apart.
   */
  public DiffProfile getServiceDiffProfile(String svc) {
    if (serviceDiffProfiles != null) {
      return serviceDiffProfiles.get(svc);
    }
    return null;
  }

  /**
   * Builds the dashboard profile on the first call and caches it. Later calls return the same
   * object, so setting the common services or the summary after the first call does not reach a
   * profile that has already been built.
   */
  public DiffProfile getDashboardProfile() {
    if (dashboardProfile != null) return dashboardProfile;
    DiffDashboardProfile tmp = new DiffDashboardProfile();
    tmp.setCommonServices(commonServices);
    tmp.setCommonServicesSummary(commonServicesSummary);
    dashboardProfile = tmp;
    return dashboardProfile;
  }
}
