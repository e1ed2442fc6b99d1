/*
 * Base for manifest lists that map a key string to lists of FileInformation, filled by a
 * subclass's process(). getAllManifestList() runs process() lazily while processed is false, so a
 * subclass must fill allManifests and set processed itself. The filter, server manifest and thread
 * count are configuration held for that subclass.
 */
package com.linkedin.performance.fetcher2;

import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.util.FileInformation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractManifestList implements ManifestList
{
  /**
   * Stays -1 until a subclass assigns a type.
   */
  protected int type = -1;
  protected boolean processed = false;
  protected Map<String, List<FileInformation>> allManifests
  = new HashMap<String, List<FileInformation>>();
  protected StringFilterCondition fileFilter =  null;
  protected ServerManifest serverManifest = null; 
  protected int numberOfThreads = 5;
  
  public int getNumberOfThreads() 
  {
    return numberOfThreads;
  }

  public void setNumberOfThreads(int numberOfThreads) 
  {
    // Zero or negative counts are ignored, keeping the previous value (5 by default).
    if(numberOfThreads > 0)
    {
      this.numberOfThreads = numberOfThreads;
    }
  }
  
  public ServerManifest getServerManifest() 
  {
    return serverManifest;
  }
  
  public void setServerManifest(ServerManifest serverManifest) 
  {
    this.serverManifest = serverManifest;
  }
  
  public StringFilterCondition getFileFilter() 
  {
    return fileFilter;
  }
  
  public void setFileFilter(StringFilterCondition fileFilter) 
  {
    this.fileFilter = fileFilter;
  }
  
  public Map<String, List<FileInformation>> getAllManifestList() throws Exception 
  {
    // If process() never sets processed, every call runs it again.
    if(!processed)
    {
      this.process();
    }
    return this.allManifests;
  }
  
  public int getType() 
  {
    return type;
  }
}
