/*
 * Result bean for the dashboard over all services, typed TYPE_SERVICE_DASHBOARD at construction.
 * The setters keep the given metrics rows and name list by reference, and both stay null until
 * set.
 */
package com.linkedin.performance.callgraph;

import java.util.List;

/**
 * Dashboard of all services: a metrics row per service and the service names.
 */
public class LiServiceDashboardProfile extends AbstractProfile {
  private List<List<String>> serviceMetrics = null;
  private List<String> services = null;

  public LiServiceDashboardProfile() {
    setType(TYPE_SERVICE_DASHBOARD);
  }

  public List<List<String>> getServiceMetrics() {
    return serviceMetrics;
  }

  public void setServiceMetrics(List<List<String>> serviceMetrics) {
    this.serviceMetrics = serviceMetrics;
  }

  public List<String> getServices() {
    return services;
  }

  public void setServices(List<String> services) {
    this.services = services;
  }
}
