/*
 * Contract for a manifest list that maps keys to lists of FileInformation. Callers set the file
 * filter, server manifest and thread count, then call getAllManifestList(). In
 * AbstractManifestList that call runs process() on first use.
 */
package com.linkedin.performance.fetcher2;

import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.util.FileInformation;

import java.util.List;
import java.util.Map;

public interface ManifestList
{
  int getType();
  Map<String, List<FileInformation>> getAllManifestList() throws Exception;
  void process() throws Exception;
  StringFilterCondition getFileFilter();
  void setFileFilter(StringFilterCondition fileFilter);
  ServerManifest getServerManifest();
  public void setServerManifest(ServerManifest serverManifest);
  public int getNumberOfThreads();
  public void setNumberOfThreads(int numberOfThreads); 
}
