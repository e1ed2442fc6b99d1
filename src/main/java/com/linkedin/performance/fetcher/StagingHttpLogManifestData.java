/*
 * Builds a map of log file URLs to their byte sizes by crawling HTTP directory listings. The first
 * call to any query or write method runs process(), which fetches each source page and keeps the
 * single-quoted links that end in "/logs". It then has getLogFileNames list each of those
 * directories, keep files ending in .log or .out that pass the merged filter, and asks
 * HttpLogFetcher for each file's size under a time limit. Results are cached in fileInfos once
 * processed is set, so later filter or URL changes do not alter them. The filter merges a static
 * default (exclude patterns plus must-include patterns stamped with the class-load date) with user
 * patterns, and is rebuilt only after a setter marks it stale.
 */
package com.linkedin.performance.fetcher;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.util.FileInformation;
import com.linkedin.util.StringParseUtility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * class for fetching the log file manifest from engine log directories over HTTP
 */
public class StagingHttpLogManifestData implements LogManifestData
{
  private static final Log LOG = LogFactory.getLog(StagingHttpLogManifestData.class);
  /**
   * Finds single-quoted anchors on a source page; group 1 is the href, which cannot contain a
   * quote or a closing parenthesis.
   */
  private static final Pattern _urlPattern = Pattern.compile("<a href='([^')]*)'",Pattern.CASE_INSENSITIVE);
  /**
   * Group numbers that are trimmed and joined into one link; the default uses only the href group.
   */
  private static final int[] _groupInfo = {1};
  /**
   * Keeps a link only if it ends in "/logs", e.g. "host/app/logs" passes but "host/app/logs/" does
   * not.
   */
  private static final Pattern _validLogDirPattern = Pattern.compile(".*\\/logs$"); // matches only log directories
  /**
   * Tested with matches() against the whole joined URL, so "host/logs/app.log" passes and
   * "host/logs/app.log.gz" does not; trailing whitespace is allowed.
   */
  private static final Pattern _validFileTypePattern = Pattern.compile("^.*\\.(log|out)(\\s+)*$");
  /**
   * Directory listings are scanned for double-quoted anchors, unlike the single-quoted ones on
   * source pages.
   */
  private static final Pattern _nextUrlPattern = Pattern.compile("<A HREF=\"([^\"]*)\"",Pattern.CASE_INSENSITIVE);

  /**
   * Default exclude pattern for names that carry one of these suffixes before "log".
   */
  private static final String _defaultIgnorePattern = "(?:stats|relay|rtd|databusrelay|agent|test|errors|wget|-tracking|fallback|debug|verbose|_txLog|_webtrack|_info|-monitor|_reduced_public_access|_configuration).log";
  /**
   * Default exclude pattern for names with three dash-separated digit groups before ".log".
   */
  private static final String _defaultIgnorePattern1 = "(?:\\d+-\\d+-\\d+)\\.log";
  /**
   * Connect timeout in ms for directory listings; forceTimeout defaults to twice this value, 8000
   * ms.
   */
  private static final int timeout = 4000;//ms
  /**
   * Time limit per file for the size lookup in process; setForceTimeOut can change it.
   */
  private long forceTimeout = 2 * timeout;
  /**
   * Stays null until process runs with non-null urls.
   */
  private Map<String,Long> fileInfos = null;
  /**
   * Set only after a run with non-null urls; it stops repeated crawls and blocks later URL
   * changes.
   */
  private boolean processed = false;
  private String[] urls = null;
  /**
   * Shared by all instances; the static block gives it exclude and must-include lists but no
   * include list.
   */
  private static FilterCondition _defaultFilter = new StringFilterCondition();
  private FilterCondition _filter = null;
  /**
   * Cached result of getFilterCondition; null means no filtering.
   */
  private FilterCondition _modifiedFilter = null;
  /**
   * Holds only the default filter parts whose useDefault flag is set.
   */
  private FilterCondition _modifiedDefaultFilter = new StringFilterCondition();
  private boolean _doFiltering = true;
  private boolean useDefaultIncludeFilters = true;
  private boolean useDefaultExcludeFilters = true;
  private boolean useDefaultMustIncludeFilters = true;
  /**
   * Starts true so that the first getFilterCondition call builds _modifiedFilter.
   */
  private boolean recreateFilter = true;
  private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
  /**
   * These three fields stay null here and fall back to the static patterns inside process.
   */
  private int[] groupInfo = null;
  private Pattern urlPattern = null;
  private Pattern validLogDirPattern = null;

  /**
   * The must-include dates come from the day the class loads, so a process that runs past midnight
   * still asks for the earlier day's engine_public_access and catalina logs.
   */
  static
  {
    List<String> defaultExcludeList = new ArrayList<String>();
    defaultExcludeList.add(_defaultIgnorePattern);
    defaultExcludeList.add(_defaultIgnorePattern1);
    ((StringFilterCondition)(_defaultFilter)).setExcludePatterns(defaultExcludeList);
    List<String> defaultMustIncludeList = new ArrayList<String>();
    String tmp = sdf.format(new Date());
    defaultMustIncludeList.add("engine_public_access\\."+tmp.trim()+"\\.log");
    defaultMustIncludeList.add("catalina\\."+tmp.trim()+"\\.log");
    ((StringFilterCondition)(_defaultFilter)).setMustIncludePatterns(defaultMustIncludeList);
  }

  public StagingHttpLogManifestData()
  {
    // All three flags start true, so the instance begins with every default filter part.
    recreateDefaultFilter();
  }

  public void setForceTimeOut(long time) 
  {
    forceTimeout = time;
  }

  public boolean isUseDefaultIncludeFilters()
  {
    return useDefaultIncludeFilters;
  }

  /**
   * A fresh object is built each time so that turning a flag off drops that part; only enabled
   * parts are copied over from the static default.
   */
  private void recreateDefaultFilter()
  {
    _modifiedDefaultFilter = new StringFilterCondition();
    if(useDefaultIncludeFilters) ((StringFilterCondition)(_modifiedDefaultFilter)).setIncludePatterns(((StringFilterCondition)(_defaultFilter)).getIncludePatterns());
    if(useDefaultExcludeFilters) ((StringFilterCondition)(_modifiedDefaultFilter)).setExcludePatterns(((StringFilterCondition)(_defaultFilter)).getExcludePatterns());
    if(useDefaultMustIncludeFilters) ((StringFilterCondition)(_modifiedDefaultFilter)).setMustIncludePatterns(((StringFilterCondition)(_defaultFilter)).getMustIncludePatterns());
  }

  /**
   * Rebuilds the default parts and marks the merged filter stale; this has no effect once results
   * are cached.
   */
  public void setUseDefaultIncludeFilters(boolean useDefaultIncludeFilters)
  {
    this.useDefaultIncludeFilters = useDefaultIncludeFilters;
    recreateDefaultFilter();
    recreateFilter = true;
  }

  public boolean isUseDefaultExcludeFilters()
  {
    return useDefaultExcludeFilters;
  }

  public void setUseDefaultExcludeFilters(boolean useDefaultExcludeFilters)
  {
    this.useDefaultExcludeFilters = useDefaultExcludeFilters;
    recreateDefaultFilter();
    recreateFilter = true;
  }

  public boolean isUseDefaultMustIncludeFilters()
  {
    return useDefaultMustIncludeFilters;
  }

  public void setUseDefaultMustIncludeFilters(boolean useDefaultMustIncludeFilters)
  {
    this.useDefaultMustIncludeFilters = useDefaultMustIncludeFilters;
    recreateDefaultFilter();
    recreateFilter = true;
  }

  /**
   * Returns a new list of the cached URLs in HashMap order, or null when no URLs were ever set.
   */
  public List<String> getFiles()
  {
    if(!processed) process();
    if(fileInfos == null) return null;

    List<String> result = new ArrayList<String>();
    for(String key : fileInfos.keySet())
    {
      result.add(key);
    }
    return result;
  }

  /**
   * Hands back the cached map itself, so a caller who changes it also changes later results.
   */
  public Map<String,Long> getFilesWithSize()
  {
    if(!processed) process();
    if(fileInfos == null) return null;
    return fileInfos;
  }

  public int getType()
  {
    return LOG_MANIFEST_STAGING_URL;
  }

  /**
   * Has no effect here beyond a warning.
   */
  public void setSshPatterns(String[] patterns)
  {
    if(LOG.isWarnEnabled()) LOG.warn("Methos not applicable for this class");
  }

  /**
   * Takes effect only while no URLs are set; otherwise the call is ignored, with a warning only if
   * processing already happened.
   */
  public void setSourcePaths(String[] dirOrUrls)
  {
    if(urls == null) urls = dirOrUrls;
    else if(processed && LOG.isWarnEnabled()) LOG.warn("Not allowed to set URLs after processing");
  }

  /**
   * Processes if needed, then writes one URL per line, flushing after each; failures are logged,
   * not thrown.
   */
  public void writeFiles(String fileName, boolean append)
  {
    if(!processed) process();
    Writer writer = null;
    try
    {
      writer = StringParseUtility.getWriterToFile(StringParseUtility.createFile(fileName),append);
      if(fileInfos != null)
      {
        for(String key : fileInfos.keySet())
        {
          writer.write(key+"\n");
          writer.flush();
        }
      }
    }
    catch(Exception e)
    {
      if(LOG.isWarnEnabled()) LOG.warn(e,e);
    }
    finally
    {
      try
      {
        writer.close();
      }
      catch(Exception e)
      {
        if(LOG.isWarnEnabled()) LOG.warn(e,e);
      }
    }
  }

  /**
   * Writes to a caller-owned writer and leaves it open.
   */
  public void writeFiles(Writer writer)
  {
    if(!processed) process();
    try
    {
      if(fileInfos != null)
      {
        for(String key : fileInfos.keySet())
        {
          writer.write(key+"\n");
          writer.flush();
        }
      }
    }
    catch(Exception e)
    {
      if(LOG.isWarnEnabled()) LOG.warn(e,e);
    }
  }

  /**
   * Each line is the URL, the interface's DELIMITER and the size in bytes.
   */
  public void writeFilesWithSize(String fileName, boolean append)
  {
    if(!processed) process();
    Writer writer = null;
    try
    {
      writer = StringParseUtility.getWriterToFile(StringParseUtility.createFile(fileName),append);
      if(fileInfos != null)
      {
        for(String key : fileInfos.keySet())
        {
          writer.write(key+DELIMITER+fileInfos.get(key)+"\n");
          writer.flush();
        }
      }
    }
    catch(Exception e)
    {
      if(LOG.isWarnEnabled()) LOG.warn(e,e);
    }
    finally
    {
      try
      {
        writer.close();
      }
      catch(Exception e)
      {
        if(LOG.isWarnEnabled()) LOG.warn(e,e);
      }
    }
  }

  /**
   * Same format as the file variant, but the caller's writer is not closed.
   */
  public void writeFilesWithSize(Writer writer)
  {
    if(!processed) process();
    try
    {
      if(fileInfos != null)
      {
        for(String key : fileInfos.keySet())
        {
          writer.write(key+DELIMITER+fileInfos.get(key)+"\n");
          writer.flush();
        }
      }
    }
    catch(Exception e)
    {
      if(LOG.isWarnEnabled()) LOG.warn(e,e);
    }
  }

  /**
   * Fetches each source page, collects its "/logs" links into nextMap and lists each of them into
   * allUrls, then looks up every file's size.
   */
  private void process()
  {
    long time1 = System.currentTimeMillis();
    if(urls != null)
    {
      Map<String,String> nextMap = new HashMap<String,String>();
      Map<String,String> allUrls = new HashMap<String,String>();
      String tmpUrl = null;
      String result = null;
      BufferedInputStream is = null;
      ByteArrayOutputStream fos = null;
      int numbytes;
      byte[] buf = null;
      for(int i=0; i < urls.length; i++)
      {
        result = null;
        if(LOG.isDebugEnabled()) LOG.debug("Processing URL: "+urls[i]);
        try
        {
          tmpUrl = urls[i];
          if(!tmpUrl.toLowerCase().startsWith("http://")) tmpUrl = "http://"+tmpUrl;
          URL ur = new URL(tmpUrl);
          is = new BufferedInputStream(ur.openStream());
          fos = new ByteArrayOutputStream();
          buf = new byte[1024];
          // Copies the page in 1024-byte chunks until read returns zero or -1.
          while((numbytes=is.read(buf)) > 0)
          {
            fos.write(buf,0,numbytes);
            fos.flush();
          }
          // Decodes the bytes with the platform default charset.
          result = fos.toString();
          try
          {
            fos.close();
            is.close();
          }
          catch(Exception ex)
          {
            if(LOG.isWarnEnabled()) LOG.warn(ex,ex);
          }
        }
        catch(Exception e)
        {
          if(LOG.isWarnEnabled()) LOG.warn(e,e);
        }
        // A failed fetch leaves result null, so that source adds nothing.
        if(result != null)
        {
          if(urlPattern == null) urlPattern = _urlPattern;
          Matcher mat = urlPattern.matcher(result);
          String fUrl = null;
          if(groupInfo == null) groupInfo = _groupInfo;
          if(validLogDirPattern == null) validLogDirPattern = _validLogDirPattern;
          while(mat.find())
          {
            fUrl = "";
            // With the default {1} this is just the trimmed href.
            for(int k=0; k < groupInfo.length; k++)
            {
              fUrl+=mat.group(groupInfo[k]).trim();
            }
            if(validLogDirPattern != null)
            {
              Matcher m2 = validLogDirPattern.matcher(fUrl);
              if(m2.find()) 
              {
                if(LOG.isDebugEnabled()) LOG.debug("fUrl: "+fUrl);
                nextMap.put(fUrl,null);
              }
            }
            else
            {
              if(LOG.isDebugEnabled()) LOG.debug("fUrl: "+fUrl);
              nextMap.put(fUrl,null);
            }
          }
          // nextMap is not cleared between source URLs, so each pass lists every directory
          // gathered so far; allUrls keys hold each file URL only once.
          for(String nUrl : nextMap.keySet())
          {
            getLogFileNames(nUrl,allUrls);
          }
        }
      }
      //now find length of each of these nUrls
      if(fileInfos == null) fileInfos = new HashMap<String,Long>();
      // Files whose size lookup fails or times out are left out of fileInfos.
      for(String key : allUrls.keySet())
      {
        try
        {
          long sz = findLength(key,forceTimeout).getSize();
          fileInfos.put(key,sz);
        }
        catch(Exception e)
        {
          if(LOG.isWarnEnabled()) LOG.warn(e,e);
        }
      }
      // Only reached when urls is non-null, so with no URLs every query calls process again.
      processed = true;
    }
    if(LOG.isInfoEnabled()) LOG.info("Time taken for processing http log manifest: "+(System.currentTimeMillis()-time1));
  }

  /**
   * Runs the untimed lookup on a new single-thread executor and waits up to timeoutInMs; on
   * timeout or failure it cancels with interrupt, shuts down and rethrows the exception from get.
   */
  protected FileInformation findLength(final String fileUrl, long timeoutInMs) throws Exception
  {
    FutureTask<FileInformation> future = new FutureTask<FileInformation>(new Callable<FileInformation>()
        {
          public FileInformation call() throws Exception
          {
            return findLength(fileUrl);
          }
        });
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.submit(future);
    FileInformation result = null;
    try
    {
      result = future.get(timeoutInMs, TimeUnit.MILLISECONDS);
    }
    catch (Exception e)
    {
      future.cancel(true);
      executor.shutdown();
      throw e;
    }
    executor.shutdown();
    return result;
  }

  /**
   * Makes at most two attempts. If the first throws, it retries once with no further retry. If the
   * first succeeds with size 0 or less, it tries once more. A negative final size becomes 0.
   */
  private FileInformation findLength(String fileUrl) throws Exception
  {
    FileInformation result = null;
    long byteCnt = 0;
    boolean canReProcess=true;
    try
    {
      HttpLogFetcher hlf = new HttpLogFetcher();
      result = hlf.getCurrentContentLength(fileUrl);
      byteCnt = result.getSize();
    }
    catch(Exception e)
    {
      if(LOG.isWarnEnabled()) LOG.warn(e,e);
      canReProcess=false;
      try
      {
      HttpLogFetcher hlf = new HttpLogFetcher();
      result = hlf.getCurrentContentLength(fileUrl);
      byteCnt = result.getSize();
      }
      catch(Exception e1)
      {
        if(LOG.isWarnEnabled()) LOG.warn(e1,e1);
      }
    }
    if(canReProcess)
    {
      if(byteCnt <= 0)
      {
        canReProcess=false;
        try
        {
          HttpLogFetcher hlf = new HttpLogFetcher();
          result = hlf.getCurrentContentLength(fileUrl);
          byteCnt = result.getSize();
        }
        catch(Exception e2)
        {
          if(LOG.isWarnEnabled()) LOG.warn(e2,e2);
        }
      }
    }
    // For example, a second lookup that reports -1 is stored as 0.
    if(byteCnt < 0)
    {
      byteCnt = 0;
      result.setSize(byteCnt);
    }
    return result;
  }

  /**
   * Lists one "/logs" directory with a connect timeout and adds each kept file URL to allUrls with
   * a null value.
   */
  private void getLogFileNames(String url, Map<String,String> allUrls)
  {
    String result = null;
    try
    {
      String tmpUrl = url;
      // The prefixed form is used only for the request; stored keys build on the url as passed in.
      if(!tmpUrl.toLowerCase().startsWith("http://")) tmpUrl = "http://"+tmpUrl;
      if(LOG.isDebugEnabled()) LOG.debug("Getting Info From URL: "+tmpUrl);
      URL ur = new URL(tmpUrl);
      HttpURLConnection uc = (HttpURLConnection)ur.openConnection();
      uc.setConnectTimeout(timeout);
      BufferedInputStream is = new BufferedInputStream(uc.getInputStream());
      ByteArrayOutputStream fos = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      int numbytes;
      while((numbytes=is.read(buf)) > 0)
      {
        fos.write(buf,0,numbytes);
        fos.flush();
      }
      result = fos.toString();
      try
      {
        fos.close();
        is.close();
      }
      catch(Exception ex)
      {
        if(LOG.isWarnEnabled()) LOG.warn(ex,ex);
      }
    }
    catch(Exception e)
    {
      if(LOG.isWarnEnabled()) LOG.warn("Error processing: "+url,e);
    }
    if(result != null)
    {
      Matcher mat = _nextUrlPattern.matcher(result);
      String fUrl = null,tUrl=null;
      while(mat.find())
      {
        tUrl = mat.group(1);
        // Keeps only the last path segment, so href "/a/logs/app.log" under url "h/logs" yields
        // "h/logs/app.log".
        if(tUrl.indexOf("/") != -1) tUrl=tUrl.substring(tUrl.lastIndexOf("/")+1);
        fUrl = url+"/"+tUrl;
        Matcher m1 = _validFileTypePattern.matcher(fUrl);
        if(m1.matches())
        {
          if(_doFiltering)
          {
            try
            {
              // A null filter means no user patterns and all default flags off, so every matching
              // file is kept.
              FilterCondition f = getFilterCondition();
              if(f != null)
              {
                // isFilterable true means the file is dropped.
                if(!getFilterCondition().isFilterable(fUrl))
                {
                  if(LOG.isDebugEnabled()) LOG.debug(fUrl);
                  allUrls.put(fUrl,null);
                }
                else
                {
                  // do nothing as it has either been blacklisted or not whitelisted
                }
              }
              else
              {
                if(LOG.isDebugEnabled()) LOG.debug(fUrl);
                allUrls.put(fUrl,null);
              }
            }
            catch(Exception e)
            {
              // A filter exception skips only this link; the loop goes on.
              if(LOG.isWarnEnabled()) LOG.warn(e,e);
            }
          }
          else
          {
            if(LOG.isDebugEnabled()) LOG.debug(fUrl);
            allUrls.put(fUrl,null);
          }
        }
        else
        {
          // do nothing as it has either not the intended file type or invalid file type
        }
      }
    }
    else
    {
      // do nothing as there is no data in the result
    }
  }

  /**
   * Before processing, it merges trimmed URLs without duplicates in first-seen order, e.g. {"a","
   * b"} plus {"b","c"} gives {"a","b","c"}; with no URLs set, the array is taken as is without
   * trimming.
   */
  public void addSourcePaths(String[] dirOrUrls)
  {
    if(urls == null) urls = dirOrUrls;
    else if(processed)
    {
      if(LOG.isWarnEnabled()) LOG.warn("Not allowed to add URLs after processing");
    }
    else
    {
      List<String> tmp = new ArrayList<String>();
      for(int i=0;i<urls.length; i++)
      {
        if(!tmp.contains(urls[i].trim()))
        {
          tmp.add(urls[i].trim());
        }
      }
      for(int i=0;i<dirOrUrls.length; i++)
      {
        if(!tmp.contains(dirOrUrls[i].trim()))
        {
          tmp.add(dirOrUrls[i].trim());
        }
      }
      urls = tmp.toArray(new String[0]);
    }
  }

  /**
   * Creates the user filter on first use and marks the merged filter stale.
   */
  public void addExcludePatterns(List<String> patterns)
  {
    if(_filter == null) _filter = new StringFilterCondition();
    ((StringFilterCondition)(_filter)).addExcludePatterns(patterns);
    recreateFilter = true;
  }

  public void addIncludePatterns(List<String> patterns)
  {
    if(_filter == null) _filter = new StringFilterCondition();
    ((StringFilterCondition)(_filter)).addIncludePatterns(patterns);
    recreateFilter = true;
  }

  public void addMustIncludePatterns(List<String> patterns)
  {
    if(_filter == null) _filter = new StringFilterCondition();
    ((StringFilterCondition)(_filter)).addMustIncludePatterns(patterns);
    recreateFilter = true;
  }

  /**
   * Replaces the user exclude list instead of appending to it.
   */
  public void setExcludePatterns(List<String> patterns)
  {
    if(_filter == null) _filter = new StringFilterCondition();
    ((StringFilterCondition)(_filter)).setExcludePatterns(patterns);
    recreateFilter = true;
  }

  public void setIncludePatterns(List<String> patterns)
  {
    if(_filter == null) _filter = new StringFilterCondition();
    ((StringFilterCondition)(_filter)).setIncludePatterns(patterns);
    recreateFilter = true;
  }

  public void setMustIncludePatterns(List<String> patterns)
  {
    if(_filter == null) _filter = new StringFilterCondition();
    ((StringFilterCondition)(_filter)).setMustIncludePatterns(patterns);
    recreateFilter = true;
  }

  /**
   * When false, every .log or .out file under a "/logs" directory is kept, whatever the patterns.
   */
  public void setFiltering(boolean doFilter)
  {
    _doFiltering = doFilter;
  }

  /**
   * Rebuilds only when stale. With no user filter, it gives the enabled defaults if any flag is
   * set, else null. With a user filter, it gives the user filter alone when all flags are off,
   * else both merged.
   */
  private FilterCondition getFilterCondition()
  {
    if(recreateFilter)
    {
      recreateFilter = false;
      _modifiedFilter = null;
      if(_filter == null)
      {
        if(useDefaultIncludeFilters || useDefaultExcludeFilters || useDefaultMustIncludeFilters)
        {
          _modifiedFilter = StringFilterCondition.addFilters(((StringFilterCondition)(_modifiedDefaultFilter)),(StringFilterCondition)null);
        }
      }
      else
      {
        if(!useDefaultIncludeFilters && !useDefaultExcludeFilters && !useDefaultMustIncludeFilters)
        {
          _modifiedFilter = StringFilterCondition.addFilters(((StringFilterCondition)(null)),(StringFilterCondition)_filter);
        }
        else
        {
          _modifiedFilter = StringFilterCondition.addFilters(((StringFilterCondition)(_modifiedDefaultFilter)),(StringFilterCondition)_filter);
        }
      }
    }
    return _modifiedFilter;
  }
}
