/*
 * Holds configuration and shared state for manifest parsers: input sources, timeouts, application,
 * host and file filters, and the resulting ServerManifest. Subclasses implement process() over
 * allSources and consult isAppFilterable, isHostFilterable and isFileFilterable to skip entries.
 * The effective file filter combines a built-in exclude list with a caller's filter and is rebuilt
 * lazily after setFileFilter. Failed service URLs are recorded under a static lock shared by all
 * instances, although each instance has its own map.
 */
package com.linkedin.performance.fetcher2;

import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.performance.loganalysis2.LogParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractManifestParser implements ManifestParser
{
  protected LogParser fileUrlPattern = null;
  protected LogParser fileInfoParser = null;
  
  protected long perfFileReadTimeout = -1;
  protected long overallTimeout = -1;
  protected long connectTimeout = -1;
  protected List<InputSource> allSources = new ArrayList<InputSource>();
  /**
   * Used only to reject repeated sources in addSources; allSources holds the same entries in
   * insertion order.
   */
  protected List<InputSource> duplicateChecker = new ArrayList<InputSource>();
  protected Map<String,List<String>> parsedInfo = new HashMap<String,List<String>>();
  protected StringFilterCondition appFilter = null;
  protected StringFilterCondition hostFilter = null;
  protected StringFilterCondition fileFilter = null;
  protected StringFilterCondition modifiedFileFilter = null;
  /**
   * Shared by every parser instance; its exclude patterns are set once in the static block below.
   */
  protected static final StringFilterCondition defaultFileFilter = new StringFilterCondition(); 
  protected ServerManifest manifest = null;
  protected Map<ServiceKey,String> failedUrls = new HashMap<ServiceKey,String>();
  /**
   * When true, the caller's file filter replaces the default instead of being merged with it. No
   * method here sets it.
   */
  protected boolean overRideDefaultFileFilter = false;
  protected static final Object synObj = new Object();
  /**
   * Starts true so the first getFileFilter() call builds modifiedFileFilter; setFileFilter sets it
   * again to force a rebuild.
   */
  protected boolean needRebuild = true;
  
  
  /**
   * The exclude patterns of defaultFileFilter.
   */
  static 
  {
    List<String> defaultExcludeList = new ArrayList<String>();
    defaultExcludeList.add("agent.out");
    // Regex-style patterns: a listed token followed by a .log or .out extension, and in the next
    // pattern also .gz.
    defaultExcludeList.add("(?:relay|_cache|gc|rtd|databusrelay|agent|_reduced_public_access|richtext|test|errors|wget|-tracking|fallback|debug|verbose|_txLog|_webtrack)(\\.log|\\.out)");
    defaultExcludeList.add("(?:_info|-monitor|_vip|_configuration|_timing|_instrumentation|_stats|_indexer|_mds|_query|-databusrelay|_status|_events|_dump|_monitor|_eventhandlers|chooser-data|_databus)(\\.log|\\.out|\\.gz)");
    defaultFileFilter.setExcludePatterns(defaultExcludeList);
  }
  
  /**
   * Null keys are ignored, and a repeated key keeps only the latest URL. The lock is static, so
   * calls from all parser instances are serialized.
   */
  public void addFailedServiceAndUrl(ServiceKey key, String url) 
  {
    synchronized(synObj)
    {
      if(key != null)
      {
        failedUrls.put(key,url);
      }
    }
    
  }

  public ServerManifest getServerManifest() 
  {
    return manifest;
  }

  public void setApplicationFilter(StringFilterCondition filter) 
  {
    this.appFilter = filter;
  }

  public void setHostFilter(StringFilterCondition filter) 
  {
    this.hostFilter = filter;
  }

  /**
   * Only the file filter needs the rebuild flag, because the application and host getters return
   * their fields directly.
   */
  public void setFileFilter(StringFilterCondition filter) 
  {
    this.fileFilter = filter;
    this.needRebuild = true;
  }

  public StringFilterCondition getApplicationFilter() 
  {
    return this.appFilter;
  }

  public StringFilterCondition getHostFilter() 
  {
    return this.hostFilter;
  }

  /**
   * Builds modifiedFileFilter once per setFileFilter, then returns the cached value. With a caller
   * filter the result is either that filter (override) or the default merged with it. Without one
   * it is null (override) or the default merged with null.
   */
  public StringFilterCondition getFileFilter() 
  {
    if(this.needRebuild)
    {
      this.needRebuild = false;
      if(this.fileFilter != null)
      {
        if(this.overRideDefaultFileFilter == true)
        {
          this.modifiedFileFilter = this.fileFilter;
        }
        else
        {
          this.modifiedFileFilter = StringFilterCondition.addFilters(defaultFileFilter, this.fileFilter);
        }
        return this.modifiedFileFilter;
      }
      else
      {
        if(this.overRideDefaultFileFilter  == true)
        {
          this.modifiedFileFilter = null;
        }
        else
        {
          this.modifiedFileFilter =   StringFilterCondition.addFilters(defaultFileFilter, null);
        }
      }
    }
    return this.modifiedFileFilter;
  }

  public LogParser getFileUrlPattern() 
  {
    return fileUrlPattern;
  }

  public void setFileUrlPattern(LogParser fileUrlPattern) 
  {
    this.fileUrlPattern = fileUrlPattern;
  }

  public void setFileInfoExtractParser(LogParser parser) 
  {
    this.fileInfoParser = parser;
  }

  public void setOverallTimeout(long timeout) 
  {
    this.overallTimeout = timeout;
  }

  public void setReadTimeOutPerUrl(long timeout) 
  {
    this.perfFileReadTimeout = timeout;
  }

  public void setConnectTimeOut(long timeout)
  {
    this.connectTimeout = timeout;
  }
  
  public LogParser getFileInfoExtractParser() 
  {
    return fileInfoParser;
  }

  public long getOverallTimeout() 
  {
    return overallTimeout;
  }

  public long getConnectTimeout()
  {
    return this.connectTimeout;
  }
  
  public long getReadTimeOutPerUrl() 
  {
    return perfFileReadTimeout;
  }

  /**
   * Ignores null and any source already added as judged by equals. The check is a linear scan of
   * duplicateChecker.
   */
  public void addSources(InputSource source) 
  {
    if(source != null && duplicateChecker.contains(source) == false)
    {
      duplicateChecker.add(source);
      allSources.add(source);
    }
  }
  
  /**
   * True means the name is filtered out. It returns false when no filter is set or the filter
   * throws, so an error lets the name through.
   */
  public boolean isAppFilterable(String name)
  {
    StringFilterCondition sf = this.getApplicationFilter();
    if(sf != null)
    {
      try
      {
        return sf.isFilterable(name);
      }
      catch (Exception e)
      {
        e.printStackTrace();

      }
    }
    return false;
  }
  
  public boolean isHostFilterable(String host)
  {
    StringFilterCondition sf = this.getHostFilter();
    if(sf != null)
    {
      try
      {
        return sf.isFilterable(host);
      }
      catch (Exception e)
      {
        e.printStackTrace();

      }
    }
    return false;
  }
  
  /**
   * Uses the merged file filter, so the default exclude list still applies when no caller filter
   * is set and override is false.
   */
  public boolean isFileFilterable(String fileName)
  {
    StringFilterCondition sf = this.getFileFilter();
    if(sf != null)
    {
      try
      {
        return sf.isFilterable(fileName);
      }
      catch (Exception e)
      {
        e.printStackTrace();

      }
    }
    return false;
  }
}
