/*
 * Contract for parsers that turn InputSources into a ServerManifest. Callers add sources and set
 * filters, LogParsers and timeouts, then call process() and read getServerManifest(). Failed URLs
 * can be recorded per ServiceKey through addFailedServiceAndUrl.
 */
package com.linkedin.performance.fetcher2;

import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.performance.loganalysis2.LogParser;

public interface ManifestParser
{
  void setFileInfoExtractParser(LogParser parser);
  void process() throws Exception;
  void setReadTimeOutPerUrl(long timeout);
  void setOverallTimeout(long timeout);
  LogParser getFileInfoExtractParser();
  long getReadTimeOutPerUrl();
  long getOverallTimeout();
  void addSources(InputSource source);
  LogParser getFileUrlPattern();
  void setFileUrlPattern(LogParser fileUrlPattern);
  void setApplicationFilter(StringFilterCondition filter);
  void setHostFilter(StringFilterCondition filter);
  StringFilterCondition getApplicationFilter();
  StringFilterCondition getHostFilter();
  StringFilterCondition getFileFilter();
  void setFileFilter(StringFilterCondition filter);
  ServerManifest getServerManifest();
  void addFailedServiceAndUrl(ServiceKey key,String url);
}
