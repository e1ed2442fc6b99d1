/*
 * Contract for time-bounded profiles with start and end times as longs and a type string. The
 * constants name the dashboard and profile types that implementations can pass to setType.
 */
package com.linkedin.performance.callgraph;

public interface Profile {

  String TYPE_OVERALL_DASHBOARD = "overalldashboard";
  String TYPE_SERVICE_DASHBOARD = "servicedashboard";
  String TYPE_OWNER_DASHBOARD = "ownerdashboard";
  String TYPE_PAGEKEY_DASHBOARD = "pagekeydashboard";
  String TYPE_SERVICE_PROFILE = "serviceprofile";
  String TYPE_OWNER_PROFILE = "ownerprofile";
  String TYPE_DEPARTMENT_PROFILE = "departmentprofile";
  String TYPE_PAGEKEY_PROFILE = "pagekeyprofile";

  void setStartTime(long startTime);

  long getStartTime();

  void setEndTime(long endTime);

  long getEndTime();

  String getType();

  void setType(String type);
}
