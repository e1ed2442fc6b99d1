/*
 * Contract for storing PerfReportData under a string key. PerfDataApi calls hasData before reading
 * and adds only non-empty reports, without overwriting.
 */
package com.linkedin.performance.datastore;

public interface PerfDataCache {
  public void addPerfReportData(String cacheKey, PerfReportData report, boolean overWriteIfExist);
  public PerfReportData getPerfReportData(String cacheKey) throws Exception;
  public boolean hasData(String cacheKey);
}
