/*
 * Downloads log files over HTTP, whole or as a byte range, into strings or local files, and can
 * mirror a set of remote logs into a directory. fetchDirectory drives the directory case: it
 * downloads each listed URL's range through the four-argument file fetch, optionally on a timed
 * worker thread, then re-reads the remote listing, diffs it against the pre-fetch state, filters
 * it by name, and re-downloads, adds or deletes local files to match. Probing methods read
 * Content-Length and Last-Modified to report size and age, and the range fetches use that size as
 * the end of the requested range. Instance fields hold one fetch's parameters for the no-argument
 * fetch, while a static counter tallies completed fetches across all instances.
 */
package com.linkedin.performance.fetcher;

import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.util.FileInformation;
import com.linkedin.util.StringParseUtility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the class that is used to fetch the HTTP based Logs.
 */

public class HttpLogFetcher implements GenericLogFetcher
{
  
  private static final Log LOG = LogFactory.getLog(HttpLogFetcher.class);
  
  /**
   * Target of fetch() and getCurrentContentLength(); the overloads taking an explicit url do not
   * read it.
   */
  private String url = null;
  /**
   * Start offset used by fetch(); a negative value means the whole file is fetched and endBytes is
   * not consulted.
   */
  private long beginBytes = -1;
  /**
   * End offset used by fetch(); when negative while beginBytes is not, the current remote length
   * is probed and used as the end.
   */
  private long endBytes = -1;
  private String outputFile = null;
  /**
   * Shared by every instance and only changed under _synObject in incrementFetchCount, so fetches
   * finishing on different threads each add exactly one.
   */
  private static int fetchCount = 0;
  
  /**
   * Stores the parameters read by fetch(), fetch(long) and getCurrentContentLength(); the two
   * offsets choose between a whole, open-ended or bounded fetch as described on the fields.
   */
  public HttpLogFetcher(String url, long beginBytes, long endBytes, String outputFile)
  {
    this.beginBytes = beginBytes;
    this.endBytes = endBytes;
    this.outputFile = outputFile;
    this.url = url;
  }
  
  /**
   * Leaves url and outputFile null and both offsets at -1; it suits callers that only use the
   * methods taking an explicit url, as main does.
   */
  public HttpLogFetcher()
  {
    
  }
  
  /**
   * Compares two download maps by key set only, ignoring the range strings stored as values, so
   * {a:"0,10"} and {a:"0,20"} count as the same. Two nulls match, exactly one null does not, and
   * differing sizes fail before any key is checked.
   */
  private static boolean isSame(Map<String, String> download, Map<String, String> download1)
  {
    if(download == null && download1 == null)
    {
      return true;
    }
    
    if(download == null || download1 == null)
    {
      return false;
    }

    if(download.size() != download1.size())
    {
      return false;
    }
    
    for(String key: download.keySet())
    {
      if(!download1.containsKey(key))
      {
        return false;
      }
    }
    for(String key: download1.keySet())
    {
      if(!download.containsKey(key))
      {
        return false;
      }
    }
    return true;

  }
  
  /**
   * Mirrors the files listed in fdd into baseDir, or into the working directory when baseDir is
   * empty or null. Each map value is "begin,end"; a begin beyond end restarts at 0 and an end of 0
   * or less skips the entry. After the first pass it always re-reads the remote listing through lf
   * and reconciles, so files that appeared, changed or vanished during the download are handled in
   * the same call. A positive timeoutInMs bounds each single file download.
   */
  @Override
  public void fetchDirectory(FetchDirectoryDiffInformation fdd, String baseDir, LogFetcher2 lf, long timeoutInMs) throws Exception
  {
    String bDir = baseDir;
    if(StringParseUtility.isEmptyOrNull(bDir))
    {
      bDir = new File("").getAbsolutePath();
    }
    else
    {
      bDir = new File(baseDir).getAbsolutePath();
    }
    // The trailing separator lets each generated file name be appended directly to bDir.
    bDir = bDir + File.separator;
    
    /*
     *  key: URL, value stores the size in bytes
     */
    Map<String, String> alreadyProcessed = new HashMap<String, String>();
    
    /*
     * key: URL, value : File Location
     */
    Map<String, String> alreadyProcessedPath = new HashMap<String, String>();
    
    // With nothing listed there is neither a first pass nor a post-check, so no local file is
    // touched.
    if(fdd == null || fdd.hasDownloadableData() == false)
    {
      return;
    }
    
    Map<String, String> download = fdd.getFilesToBeDownloaded();
    
    boolean hasError = false;
    String errorFilePath = null;
    
    try
    {
      for(String key: download.keySet())
      {
        if(alreadyProcessed.containsKey(key))
        {
          continue;
        }
        
        String sz = download.get(key);
        // The value must hold two comma-separated longs; a missing second part or non-numeric text
        // throws, which ends the first pass through the catch below.
        String[] szs = sz.split(",");
        
        long bSize = Long.parseLong(szs[0]);
        long eSize = Long.parseLong(szs[1]);
        // For a value such as 500,200 the begin is reset, so bytes 0 through 200 are requested
        // instead.
        if(bSize > eSize)
        {
          bSize = 0;
        }
        if(eSize > 0)
        {
            // The local name joins the URL's last path segment, its path prefix before logs/, and
            // the first label of the host. For host web1.prod and path svc/a/logs/app.log this
            // gives app.log, _svc_a and _web1, that is app.log_svc_a_web1 under bDir.
            String hName = getHostNameFromUrl(key);
            String hNameTruncated = "";
            // A host without any dot adds no suffix, so two such hosts serving the same path write
            // to the same local file.
            if(hName.indexOf(".") != -1)
            {
              hNameTruncated = hName.substring(0, hName.indexOf("."));
            }
            if(!"".equals(hNameTruncated.trim()))
            {
              hNameTruncated = "_" + hNameTruncated;
            }
            
            String oFile = bDir + getFileNameFromUrl(key) + getAdditionalNameFromUrl(key) + hNameTruncated;
            // Held until the fetch succeeds so the catch can delete the partly written file; it is
            // cleared right after success.
            errorFilePath = oFile;
            
            if(timeoutInMs > 0)
            {
              fetch(key, bSize, eSize, oFile, timeoutInMs);
            }
            else
            {
              fetch(key, bSize, eSize, oFile);
            }
            
            // Only completed downloads are recorded, with their range string and local path, for
            // the reconcile step to compare against and delete.
            alreadyProcessed.put(key, sz);
            alreadyProcessedPath.put(key, oFile);
            errorFilePath = null;
        }
      }
    }
    catch(Exception e)
    {
      // A failure stops the first pass at the current entry; the remaining entries were never
      // recorded, so the reconcile step treats them as new and downloads them.
      if(LOG.isWarnEnabled()) LOG.warn(e);
      hasError = true;
      StringParseUtility.deleteFile(errorFilePath);
    }
    
    
    // if abnormal, there is an error, or an abnormal case
    boolean postCheck = true;
    
    // Collects every key of the filtered post-fetch listing; files recorded in the first pass but
    // absent here are deleted at the end.
    Map<String, String> newAlreadyProcessed = new HashMap<String, String>();
    // postCheck is always true, so the reconcile step runs on every call, not only after an error.
    if(hasError || postCheck)
    {
      // re-fetch the fetchDirectoryInformation
      FetchDirectoryInformation newPostFdi = fdd.getPostFetchInformation().reFetchDirectoryInformation(lf);
      // post check the directory
      
      FetchDirectoryDiffInformation fdd1 = FetchDirectoryInformation.diff(fdd.getPreFetchInformation(), newPostFdi, lf.isFilterByLastUpdated(), lf.getLastUpdateTime()); 
      
      String errorFilePath1 = null;
      // A fresh diff with nothing to download returns without deleting anything, even when the
      // first pass failed.
      if(fdd1 == null || fdd1.hasDownloadableData() == false)
      {
        return;
      }
      
      Map<String, String> download1 = fdd1.getFilesToBeDownloaded();
      
      // TODO: Refactor this, get the filters once and reuse thro out
      List<StringFilterCondition> filters = lf.getPatternFileFilters();
      String processorName = lf.getProcessorName();

      Map<String, String> filteredFiles = new HashMap<String, String>();
      
      // remove the files which do not match the correct filters.
      for(Map.Entry<String, String> entry: download1.entrySet())
      {
        String filename = entry.getKey();
        // The first pass downloaded the unfiltered list; only this reconcile list is narrowed by
        // name, so a file filtered out here but downloaded earlier counts as vanished and is
        // deleted when canDelete is set.
        if(filterByName(filename, filters, processorName))
        {
          filteredFiles.put(filename, entry.getValue());
        }
      }
      download1 = filteredFiles;
      
      
      // check if additional files need to be downloaded
      boolean proceed = false;
      boolean canDelete = false;
      if(hasError)
      {
        canDelete = true;
        proceed = true;
      }
      
      // Only key sets are compared, so a listing with the same files at new sizes does not trigger
      // this step unless the first pass failed.
      if(!isSame(download, download1))
      {
        proceed = true;
        canDelete = true;
      }

      
      if(proceed)
      {
        // we need to download additional files that are uncovered
        for(String nKey: download1.keySet())
        {
          // Marks the key as still listed, so the final deletion loop leaves its path alone; only
          // a failed refetch below removes it.
          newAlreadyProcessed.put(nKey, null);
          if(alreadyProcessed.containsKey(nKey))
          {
            String sz = download1.get(nKey);
            String szOrig = alreadyProcessed.get(nKey);
            
            // get the file size
            if(sz.equals(szOrig))
            {
              continue;
            }
            
            // remove the original file
            String ftd = alreadyProcessedPath.get(nKey);
            // TODO: Identify if errorFilePath and ftd are same, in that case, abort
            StringParseUtility.deleteFile(ftd);
            
            
            
            // The file is refetched from the new range into the same path; for 0,100 first and
            // 0,250 now, the old copy is deleted and bytes 0 through 250 are requested.
            String[] szs = sz.split(",");
            
            long bSize = Long.parseLong(szs[0]);
            long eSize = Long.parseLong(szs[1]);
            if(bSize > eSize)
            {
              bSize = 0;
            }
            if(eSize > 0)
            {
                String hName = getHostNameFromUrl(nKey);
                String hNameTruncated = "";
                if(hName.indexOf(".") != -1)
                {
                  hNameTruncated = hName.substring(0, hName.indexOf("."));
                }
                if(!"".equals(hNameTruncated.trim()))
                {
                  hNameTruncated = "_" + hNameTruncated;
                }
                String oFile = bDir + getFileNameFromUrl(nKey) + getAdditionalNameFromUrl(nKey) + hNameTruncated;
                errorFilePath1 = oFile;
                
                try
                {
                  if(LOG.isInfoEnabled()) LOG.info("Refetching file " + nKey + ", sizes: " + bSize + "-" + eSize);
                  
                  if(timeoutInMs > 0)
                  {
                    fetch(nKey, bSize, eSize, oFile, timeoutInMs);
                  }
                  else
                  {
                    fetch(nKey, bSize, eSize, oFile);
                  }
                }
                catch(Exception e)
                {
                  // A timeout from the timed path is only logged and leaves whatever the worker
                  // wrote; any other error, including a fetch failure the timed path delivers
                  // wrapped in ExecutionException, deletes the partial file.
                  if(e instanceof TimeoutException)
                  {
                    if(LOG.isWarnEnabled()) LOG.warn("Timed out reading file " + nKey);
                  }
                  else
                  {
                    if(LOG.isWarnEnabled()) LOG.warn("Deleting Error File: " + errorFilePath1, e);
                    StringParseUtility.deleteFile(errorFilePath1);
                  }
                }
            }
          }
          else
          {
            // Keys absent from the first pass, either new on the server or skipped when that pass
            // stopped on an error, are downloaded fresh.
            String sz = download1.get(nKey);
            // get the file size
            
            String[] szs = sz.split(",");
            
            long bSize = Long.parseLong(szs[0]);
            long eSize = Long.parseLong(szs[1]);
            if(bSize > eSize)
            {
              bSize = 0;
            }
            if(eSize > 0)
            {
                String hName = getHostNameFromUrl(nKey);
                String hNameTruncated = "";
                if(hName.indexOf(".") != -1)
                {
                  hNameTruncated = hName.substring(0, hName.indexOf("."));
                }
                if(!"".equals(hNameTruncated.trim()))
                {
                  hNameTruncated = "_" + hNameTruncated;
                }
                
                String oFile = bDir + getFileNameFromUrl(nKey) + getAdditionalNameFromUrl(nKey) + hNameTruncated;
                errorFilePath1 = oFile;
                try
                {
                  if(LOG.isInfoEnabled()) LOG.info("Downloading additional file " + nKey + ", sizes: " + bSize + "-" + eSize);
                  if(timeoutInMs > 0)
                  {
                    fetch(nKey, bSize, eSize, oFile, timeoutInMs);
                  }
                  else
                  {
                    fetch(nKey, bSize, eSize, oFile);
                  }
                }
                catch(Exception e)
                {
                  if(e instanceof TimeoutException)
                  {
                    if(LOG.isWarnEnabled()) LOG.warn("Timed out reading file " + nKey );
                  }
                  else
                  {
                    if(LOG.isWarnEnabled()) LOG.warn("Deleting Error File: " + errorFilePath1, e);
                    StringParseUtility.deleteFile(errorFilePath1);
                  }
                }
            }
          }
        }
        
        // delete, as we have already downloaded all files
        
        if(canDelete)
        {
          // Removes local copies of files downloaded in the first pass that are no longer listed
          // after filtering.
          for(String dKey: alreadyProcessed.keySet())
          {
            if(!newAlreadyProcessed.containsKey(dKey))
            {
              // we need to delete this file
              String ftd = alreadyProcessedPath.get(dKey);
              if(LOG.isDebugEnabled()) LOG.debug("Deleting:: " + ftd);
              StringParseUtility.deleteFile(ftd);
            }
          }
        }
      }
    }
  }
  
  /**
   * Decides whether a reconcile entry is kept. A null filter list keeps everything. With an empty
   * processor name a file is kept only when every filter reports it filterable; one filter
   * reporting otherwise excludes it. With a named processor only filters of that name are
   * consulted, and the file is kept as soon as one reports it not filterable; no matching filter
   * drops it. A filter that throws drops the file, and processorName must not be null.
   */
  private static boolean filterByName(String filename, List<StringFilterCondition> filters, String processorName)
  {
    if(filters == null)
    {
      return true;
    }
    
    if(processorName.equals(""))
    {
      boolean includedByAnotherProcessor = false;
      
      for(StringFilterCondition filter: filters)
      {
        try
        {
          includedByAnotherProcessor = !filter.isFilterable(filename);
          if(includedByAnotherProcessor)
          {
            break;
          }
        }
        catch(Exception e)
        {
          if(LOG.isWarnEnabled()) LOG.warn(e, e);
          return false;
        }
      }
      
      return !includedByAnotherProcessor;
    }
    else
    {
      for(StringFilterCondition filter: filters)
      {
        if(filter.getName().equals(processorName))
        {
          try
          {
            boolean include = !filter.isFilterable(filename);
            if(include)
            {
              return true;
            }
          }
          catch(Exception e)
          {
            if(LOG.isWarnEnabled()) LOG.warn(e, e);
            return false;
          }
        }
      }
            
      return false;
    }
  }
  
  
  private static String getHostNameFromUrl(String url)
  {
    String tmpUrl = url.toLowerCase().trim();
    if(url.startsWith("http://"))
    {
      tmpUrl = tmpUrl.substring("http://".length());
    }
    else if(url.startsWith("https://"))
    {
      tmpUrl = tmpUrl.substring("https://".length());
    }
    
    if(tmpUrl.indexOf("/") != -1)
    {
      return tmpUrl.substring(0, tmpUrl.indexOf("/"));
    }
    else
    {
      return tmpUrl;
    }
  }

  /**
   * Lock used only for the fetch counter, so counting does not contend with any lock on an
   * instance.
   */
  private static final Object _synObject = new Object();
  private static void incrementFetchCount()
  {
    synchronized ( _synObject )
    {
      fetchCount++;
      if(LOG.isInfoEnabled()) LOG.info("Log File Fetch Count: " + fetchCount);
    }
  }

  /**
   * Runs fetch() on a new single-thread executor and waits up to timeoutInMs. A timeout,
   * interruption or failure inside fetch() cancels the task with interruption, shuts the executor
   * down and rethrows; worker failures arrive wrapped in ExecutionException. Blocking network
   * reads need not respond to the interrupt, so the worker may still be writing after this method
   * throws.
   */
  public void fetch(long timeoutInMs) throws Exception
  {
    FutureTask<String> future = new FutureTask<String>(new Callable<String>() {
      @Override
      public String call() throws Exception {
        fetch();
        return "Success";
      }});
    
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.submit(future);
    
    try
    {
      future.get(timeoutInMs, TimeUnit.MILLISECONDS);
    }
    catch(Exception e)
    {
      future.cancel(true);
      executor.shutdown();
      throw e;
    }
    
    executor.shutdown();
  }

  /**
   * Chooses the overload from the stored offsets: a negative begin fetches the whole file, a
   * non-negative begin with a negative end probes the remote length, and both set fetch the exact
   * range. The counter grows only when the chosen fetch returns without throwing.
   */
  @Override
  public void fetch() throws Exception
  {
    
    if(LOG.isDebugEnabled()) LOG.debug("Fetching: " + url + " to: " + outputFile);
    
    if(beginBytes < 0)
    {
      fetch(url, outputFile);
    }
    else
    {
      if(endBytes < 0)
      {
        fetch(url, beginBytes, outputFile);
      }
      else
      {
        fetch(url, beginBytes, endBytes, outputFile);
      }
    }
    incrementFetchCount();
  }
  
  /**
   * Prints the size and last-modified information of one fixed URL, probed once through
   * getCurrentContentLength(String).
   */
  public static void main(String[] args)
  {
    try
    {
      HttpLogFetcher hp = new HttpLogFetcher();
      
      for(int i = 0; i < 1; i++)
      {
        System.out.println(hp.getCurrentContentLength("http://log-server.example:10321/logs/service.pid "));
      }
    }
    catch(Exception e)
    {
      if(LOG.isWarnEnabled()) LOG.warn(e, e);
    }
  }
  
  
  // fetch the contents of the passed url and return the string.
  
  @Override
  public String fetch(String url) throws Exception
  {
    String tmpUrl = url;
    String result = null;
    
    if(tmpUrl.toLowerCase().startsWith("http://") == false)
    {
      tmpUrl = "http://" + tmpUrl;
    }
    URL ur = new URL(tmpUrl);
    
    BufferedInputStream is = new BufferedInputStream(ur.openStream());
    ByteArrayOutputStream fos = new ByteArrayOutputStream();

    byte[] buf = new byte[1024];
    int numbytes = 0;
    while((numbytes = is.read(buf))>0)
    {
       fos.write(buf, 0, numbytes);
       fos.flush();
    }
    
    result = fos.toString();
    fos.close();
    is.close();
    
    return result;
  }
  
  // fetch contents of URL into an output file specified
  @Override
  public void fetch(String url, String outputFile) throws Exception
  {
    // Prefixes the url as fetch(String) does, then streams the body into outputFile, created
    // through StringParseUtility.createFile and overwritten rather than appended.
    String tmpUrl = url;
    
    if(tmpUrl.toLowerCase().startsWith("http://") == false)
    {
      tmpUrl = "http://" + tmpUrl;
    }
    URL ur = new URL(tmpUrl);
    
    BufferedInputStream is = new BufferedInputStream(ur.openStream());
    FileOutputStream fos = new FileOutputStream(StringParseUtility.createFile(outputFile), false);

    byte[] buf = new byte[1024];
    int numbytes = 0;
    while((numbytes = is.read(buf))>0)
    {
       fos.write(buf, 0, numbytes);
       fos.flush(); //Write byte array data to file
    }
    
    fos.close();
    is.close();
  }
  
  // fetch the contents of the URL from beginBytes till the end of the file.
  @Override
  public String fetch(String url, long beginBytes) throws Exception
  {
    // Returns the bytes from beginBytes to the current end. A first connection reads the length,
    // from getContentLength or else the raw Content-Length header, and a second sends the range.
    // With a length of 500, begin 500 returns an empty string, begin 600 falls back to the whole
    // body, and begin 100 requests bytes=100-500. If no length is found endBytes stays -1, so any
    // non-negative begin takes the whole body.
    String tmpUrl = url;
    String result = null;
    
    if(tmpUrl.toLowerCase().startsWith("http://") == false)
    {
      tmpUrl = "http://" + tmpUrl;
    }
    
    if(beginBytes < 0)
    {
      return fetch(url);
    }
    else
    {
      URL ur = new URL(tmpUrl);
            
      // get the endbytes for connection
      HttpURLConnection uc = (HttpURLConnection)ur.openConnection();
      
      long endBytes = uc.getContentLength();
      if(endBytes < 0)
      {
        Map<String, List<String>> hdrs = uc.getHeaderFields();
        if(hdrs.containsKey("Content-Length"))
        {
          List<String> list = hdrs.get("Content-Length");
          if(list.size() > 0)
          {
            endBytes = Long.parseLong(list.get(0));
          }
        }
      }
      
      if(beginBytes == endBytes)
      {
        return "";
      }
      if(beginBytes > endBytes)
      {
        return fetch(url);
      }
      
      try
      {
        // The probe connection has already connected, and a request property cannot be set on a
        // connected HttpURLConnection, so a new connection is opened for the range request.
        uc.disconnect();
      }
      catch(Exception e)
      {
        if(LOG.isWarnEnabled()) LOG.warn(e, e);
      }
      
      uc = (HttpURLConnection)ur.openConnection();
      uc.setRequestProperty("Range", "bytes=" + beginBytes + "-" + endBytes);
      BufferedInputStream is = new BufferedInputStream(uc.getInputStream());
      ByteArrayOutputStream fos = new ByteArrayOutputStream();
      
      byte[] buf = new byte[1024];
      int numbytes = 0;
      while((numbytes = is.read(buf))>0)
      {
         fos.write(buf, 0, numbytes);
         fos.flush();
      }
      
      result = fos.toString();
      fos.close();
      is.close();
      return result;
    }
  }
  
  // fetch contents of URL starting from beginBytes and store the result into outputFile
  @Override
  public void fetch(String url, long beginBytes, String outputFile) throws Exception
  {
    // Writes bytes from beginBytes to the current remote length into outputFile. The length comes
    // from getContentLength or, failing that, the Content-Length header parsed below. A begin past
    // the length writes the whole file; otherwise the bounded file fetch runs, which also writes
    // an empty file when begin equals the length.
    String tmpUrl = url;
    
    if(tmpUrl.toLowerCase().startsWith("http://") == false)
    {
      tmpUrl = "http://" + tmpUrl;
    }
    
    
    if(beginBytes < 0)
    {
      fetch(url, outputFile);
      return;
    }
    else
    {
      URL ur = new URL(tmpUrl);
      // get the endbytes for connection
      HttpURLConnection uc = (HttpURLConnection)ur.openConnection();
      
      long endBytes = uc.getContentLength();
      if(endBytes < 0)
      {
        Map<String, List<String>> hdrs = uc.getHeaderFields();
        if(hdrs.containsKey("Content-Length"))
        {
          List<String> list = hdrs.get("Content-Length");
          if(list.size() > 0)
          {
            String str = list.get(0).trim();
            String tmpStr = "";
            // Each character before the first digit is replaced by its Character.getNumericValue
            // written as text, and everything from the first digit on is copied. A plain value
            // like 2048 is copied whole on the first step; an empty header or text after the
            // digits makes parseLong throw.
            for(int i = 0; i < str.length(); i++)
            {
              if(Character.isDigit(str.charAt(i)))
              {
                tmpStr += str.substring(i);
                break;
              }
              else
              {
                tmpStr += Character.getNumericValue(str.charAt(i));
              }
            }
            
            endBytes = Long.parseLong(tmpStr);
            
          }
        }
      }
      
      
      
      
      if(beginBytes > endBytes)
      {
        fetch(url, outputFile);
        return;
      }
      
      try
      {
        uc.disconnect();
      }
      catch(Exception e)
      {
        if(LOG.isWarnEnabled()) LOG.warn(e, e);
      }
      
      
      fetch(url, beginBytes, endBytes, outputFile);

    }
    
  }
  
  // get the contents of the url from beginBytes till endBytes.
  @Override
  public String fetch(String url, long beginBytes, long endBytes) throws Exception
  {
    // Returns the requested range as a string without probing the length, leaving an end beyond
    // the file to the server; negative offsets get no special handling here.
    String tmpUrl = url;
    String result = null;
    
    if(tmpUrl.toLowerCase().startsWith("http://") == false)
    {
      tmpUrl = "http://" + tmpUrl;
    }
    URL ur = new URL(tmpUrl);
    
    HttpURLConnection uc = (HttpURLConnection)ur.openConnection();
    uc.setRequestProperty("Range", "bytes=" + beginBytes + "-" + endBytes);

    BufferedInputStream is = new BufferedInputStream(uc.getInputStream());
    ByteArrayOutputStream fos = new ByteArrayOutputStream();

    byte[] buf = new byte[1024];
    int numbytes = 0;
    while((numbytes = is.read(buf))>0)
    {
       fos.write(buf, 0, numbytes);
       fos.flush();
    }
    
    result = fos.toString();
    fos.close();
    is.close();
        
    return result;
  }
  
  /**
   * Timed form of the bounded file fetch, with the same cancel, shutdown and rethrow behaviour as
   * fetch(long); fetchDirectory uses it when its timeout is positive.
   */
  public void fetch(final String url, final long beginBytes, final long endBytes, final String outputFile, final long timeoutInMs) throws Exception
  {
   
    FutureTask<String> future = new FutureTask<String>(new Callable<String>() {
      @Override
      public String call() throws Exception {
        fetch(url, beginBytes, endBytes, outputFile);
        return "Success";
      }});
    
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.submit(future);
    
    try
    {
      future.get(timeoutInMs, TimeUnit.MILLISECONDS);
    }
    catch(Exception e)
    {
      future.cancel(true);
      executor.shutdown();
      throw e;
    }
    
    executor.shutdown();
    
  }
  
  // fetch contents of URL starting from beginBytes and ending at endBytes into outputFile
  @Override
  public void fetch(String url, long beginBytes, long endBytes, String outputFile) throws Exception
  {
    // Writes the requested range into outputFile, replacing earlier content. A negative begin
    // fetches the whole file; begin equal to end creates or truncates outputFile to zero bytes
    // with no network request, so the path exists afterwards. For 100 and 500 the request carries
    // Range bytes=100-500, which under HTTP range rules covers both end positions inclusive; a
    // server that ignores Range sends the whole body, which is then written in full.
    String tmpUrl = url;
    
    if(tmpUrl.toLowerCase().startsWith("http://") == false)
    {
      tmpUrl = "http://" + tmpUrl;
    }
    
    if(beginBytes < 0)
    {
      fetch(url, outputFile);
    }
    else
    {
      
      if(beginBytes == endBytes)
      {
        FileOutputStream fos = new FileOutputStream(StringParseUtility.createFile(outputFile), false);
        byte[] buf = "".getBytes();
        fos.write(buf);
        fos.flush();
        fos.close();
        return;
      }
      
      URL ur = new URL(tmpUrl);
      
      HttpURLConnection uc = (HttpURLConnection)ur.openConnection();
      uc.setRequestProperty("Range", "bytes=" + beginBytes + "-" + endBytes);
      BufferedInputStream is = new BufferedInputStream(uc.getInputStream());
      FileOutputStream fos = new FileOutputStream(StringParseUtility.createFile(outputFile), false);
      
      byte[] buf = new byte[1024];
      int numbytes = 0;
      while((numbytes = is.read(buf))>0)
      {
         fos.write(buf, 0, numbytes);
         fos.flush(); //Write byte array data to file
      }

      fos.close();
      is.close();
    }
    
  }
  
  /**
   * Returns Last-Modified in milliseconds since the epoch as URLConnection reports it, 0 when the
   * header is absent, and -1 for a null url or any exception, which is only logged.
   */
  public static long getLastUpdated(String url)
  {
    long result = -1;
    
    if(url == null)
    {
      return result;
    }
    
    String tmpUrl = url;
    if(tmpUrl.toLowerCase().startsWith("http://") == false)
    {
      tmpUrl = "http://" + tmpUrl;
    }
    
    try
    {
      URL ur = new URL(tmpUrl);
      HttpURLConnection uc = (HttpURLConnection)ur.openConnection();
      result = uc.getLastModified();
      uc.disconnect();
    }
    catch(Exception e)
    {
      if(LOG.isWarnEnabled()) LOG.warn("Exception finding last update time for URL: " + url, e);
    }
    
   return result; 
  }
  
  /**
   * Reports the current size and Last-Modified time. Size comes from getContentLength, or from the
   * Content-Length header, parsed as in the ranged file fetch, when that is negative; -1 means no
   * length was found. If anything throws, one plain probe is retried, and null is returned only
   * when both attempts fail.
   */
  @Override
  public FileInformation getCurrentContentLength(String url)
  {

    FileInformation result = null;
        
    String tmpUrl = url;
    if(tmpUrl.toLowerCase().startsWith("http://") == false)
    {
      tmpUrl = "http://" + tmpUrl;
    }
    
    try
    {
      URL ur = new URL(tmpUrl);
      
      HttpURLConnection uc = (HttpURLConnection)ur.openConnection();
      long sz = 0;
      
      sz = uc.getContentLength();
      
      long lastUpdated = uc.getLastModified();
      
      if(sz < 0)
      {
        // look for Content-Length
        Map<String, List<String>> hdrs = uc.getHeaderFields();
        if(hdrs.containsKey("Content-Length"))
        {
          List<String> list = hdrs.get("Content-Length");
          if(list.size() > 0)
          {
            String str = list.get(0).trim();
            String tmpStr = "";
            for(int i = 0; i < str.length(); i++)
            {
              if(Character.isDigit(str.charAt(i)))
              {
                tmpStr += str.substring(i);
                break;
              }
              else
              {
                tmpStr += Character.getNumericValue(str.charAt(i));
              }
            }
            
            sz = Long.parseLong(tmpStr);
            
          }
        }
      }
      
      result = new FileInformation(sz, lastUpdated);
      
      uc.disconnect();
    }
    catch(Exception e)
    {
      
      if(LOG.isWarnEnabled()) LOG.warn("Exception processing URL: " + url, e);
      try
      {
        URL ur = new URL(tmpUrl);
        
        HttpURLConnection uc = (HttpURLConnection)ur.openConnection();
        long sz = 0;
        sz = uc.getContentLength();
        long lastUpdated = uc.getLastModified();
        result = new FileInformation(sz, lastUpdated);
        uc.disconnect();
      }
      catch(Exception e1)
      {
        if(LOG.isWarnEnabled()) LOG.warn(e1, e1);
      }
    }
    
    return result;
  }

  
  // get the current content length of this log file.
  @Override
  public FileInformation getCurrentContentLength()
  {
    // Probes the url given at construction.
    return getCurrentContentLength(url);
  }

  /**
   * Returns the last path segment, lowercased and trimmed, after dropping one trailing slash; for
   * a path ending in logs/App.log/ it returns app.log. A url with no slash at all is returned
   * whole in lowercase.
   */
  @Override
  public String getFileNameFromUrl(String url)
  {
    String tmpUrl = url.toLowerCase().trim();
    if(tmpUrl.endsWith("/"))
    {
      tmpUrl = tmpUrl.substring(0, tmpUrl.length() - 1);
    }
    
    if(url.indexOf("/") != -1)
    {
      tmpUrl = tmpUrl.substring(tmpUrl.lastIndexOf("/") + 1);
    }

    return tmpUrl;
  }
  
  /**
   * Turns the path between the host and the first logs/ into an underscore-joined suffix. For
   * svc/a/logs/app.log everything from logs/ on is removed, leaving svc/a/, which becomes _svc_a.
   * A path starting with logs/ yields an empty string, and with no logs/ the whole path is kept,
   * so x/y.log gives _x_y.log.
   */
  @Override
  public String getAdditionalNameFromUrl(String url)
  {
    String tmpUrl = url.toLowerCase().trim();
    if(url.startsWith("http://"))
    {
      tmpUrl = tmpUrl.substring("http://".length());
    }
    else if(url.startsWith("https://"))
    {
      tmpUrl = tmpUrl.substring("https://".length());
    }
    
    if(tmpUrl.indexOf("/") != -1)
    {
      tmpUrl = tmpUrl.substring(tmpUrl.indexOf("/") + 1);
    }
    
    // The pattern matches logs/ anywhere, including at the end of a longer segment such as
    // applogs/.
    tmpUrl = tmpUrl.replaceAll("logs/.*", "");
     
    if(!StringParseUtility.isEmptyOrNull(tmpUrl))
    {
      tmpUrl = tmpUrl.replace("/", "_");
      if(!tmpUrl.startsWith("_"))
      {
        tmpUrl = "_" + tmpUrl;
      }
      
      // Only one trailing underscore is removed, which is the one left by the slash before logs/.
      if(tmpUrl.endsWith("_"))
      {
        tmpUrl = tmpUrl.substring(0, tmpUrl.length() - 1);
      }
    }
    else
    {
      tmpUrl = "";
    }
    
    return tmpUrl;
  }

  // get content length for an HTTP URL
  public static long getHttpContentLength(String url)
  {
    // Returns the current remote length in bytes, parsing the Content-Length header as
    // getCurrentContentLength does when getContentLength is negative. On an exception it logs,
    // retries one plain probe and returns its value, and returns -1 if that also fails.
    String tmpUrl = url;
    if(tmpUrl.toLowerCase().startsWith("http://") == false)
    {
      tmpUrl = "http://" + tmpUrl;
    }
    
    try
    {
      URL ur = new URL(tmpUrl);
      
      HttpURLConnection uc = (HttpURLConnection)ur.openConnection();
      long sz = 0;
      
      sz = uc.getContentLength();
      
      if(sz < 0)
      {
        // look for Content-Length
        Map<String, List<String>> hdrs = uc.getHeaderFields();
        if(hdrs.containsKey("Content-Length"))
        {
          List<String> list = hdrs.get("Content-Length");
          if(list.size() > 0)
          {
            String str = list.get(0).trim();
            String tmpStr = "";
            for(int i = 0; i < str.length(); i++)
            {
              if(Character.isDigit(str.charAt(i)))
              {
                tmpStr += str.substring(i);
                break;
              }
              else
              {
                tmpStr += Character.getNumericValue(str.charAt(i));
              }
            }
            
            sz = Long.parseLong(tmpStr);
            
          }
        }
      }
      
      uc.disconnect();
      
      return sz;
    }
    catch(Exception e)
    {
      
      if(LOG.isWarnEnabled()) LOG.warn("Exception processing URL: " + url, e);
      try
      {
        URL ur = new URL(tmpUrl);
        
        HttpURLConnection uc = (HttpURLConnection)ur.openConnection();
        long sz = 0;
        sz = uc.getContentLength();
        uc.disconnect();
        return sz;
      }
      catch(Exception e1)
      {
        if(LOG.isWarnEnabled()) LOG.warn(e1, e1);
        return -1;
      }
    }
  }

}
