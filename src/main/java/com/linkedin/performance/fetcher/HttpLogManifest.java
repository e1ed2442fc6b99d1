/*
 * Collects file listings and sizes for HTTP log sources and stores them per directory URL. Sources
 * are read in process(): URLs ending in ".json" are expanded through a JSON manifest, others
 * through the given page parser, and the results become source paths. A DataAccess over those
 * paths feeds a fixed pool of worker threads; each worker builds a fresh instance of the details
 * parser class by reflection, lists the files under one directory, asks for each file's content
 * length, and records directories that have data. process() then waits for the pool, forcing
 * shutdown after a fixed time limit. processSingleUrl does the same listing for one URL on the
 * calling thread.
 */
package com.linkedin.performance.fetcher;

import com.linkedin.performance.fetcher2.InputSource;
import com.linkedin.performance.fetcher2.JsonManifestParser;
import com.linkedin.performance.fetcher2.ServerManifest;
import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.util.DataAccess;
import com.linkedin.util.FileInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpLogManifest extends AbstractLogManifest
{
  /**
   * Manifest sources, kept without duplicates by the constructors and addUrls.
   */
  private List<String> urls = new ArrayList<String>();
  private HtmlPageParser parser = null;
  private String detailsClassName = null;
  /**
   * Queue of source paths shared by all workers; stays null if its creation in process() fails.
   */
  private DataAccess data = null;
  /**
   * Per-file limit, in milliseconds, passed to each content-length request.
   */
  private long timeoutInMs = 8000L;
  
  /**
   * @param url
   * @param parser gives the files and directories that are to be used for processing.
   * @param fileDetailsParserClass is the class name of the class that will give details for the
   *                         files/directories listed by the parser like size of files etc.
   * @throws Exception
   */
  public HttpLogManifest(String url, HtmlPageParser parser, String fileDetailsParserClass) 
    throws Exception
  {
    // Class.forName throws ClassNotFoundException here if the details class is absent, so a bad
    // name fails at construction rather than inside the workers.
    this.urls.add(url);
    this.parser = parser;
    //ensure the class is cached by Java and we have it in memory
    Class.forName(fileDetailsParserClass);
    this.detailsClassName = fileDetailsParserClass;
    
    // Called in every constructor so each instance starts with the inherited default filter.
    recreateDefaultFilter();
  }
  
  public HttpLogManifest(String[] urls, HtmlPageParser parser, 
          String fileDetailsParserClass) throws Exception
  {
    for(int i=0; i < urls.length; i++)
    {
      if(!this.urls.contains(urls[i]))
      {
        this.urls.add(urls[i]);
      }
    }

    this.parser = parser;
    //ensure the class is cached by Java and we have it in memory
    Class.forName(fileDetailsParserClass);
    this.detailsClassName = fileDetailsParserClass;
    
    recreateDefaultFilter();
  }
  
  /**
   * Use this constructor if user plans to add URLs directly to the HttpLogManifest class
   * using the addUrls methods.
   * 
   * @param fileDetailsParserClass
   * @throws Exception
   */
  public HttpLogManifest(String fileDetailsParserClass) 
    throws Exception
  {
    //ensure the class is cached by Java and we have it in memory
    Class.forName(fileDetailsParserClass);
    this.detailsClassName = fileDetailsParserClass;
    
    recreateDefaultFilter();
  }

  /**
   * @param url the url for which we want the directory information
   * @return the files present in the directory
   * @throws Exception
   */
  @Override
  public FetchDirectoryInformation processSingleUrl(String url) throws Exception
  {
      // The details class needs a public no-argument constructor and must implement
      // HtmlPageParser, or newInstance or the cast fails.
      String tUrl = url;

      //a new parser instance is created for every call
      Class c = Class.forName(detailsClassName);
      HtmlPageParser fileDetailsParser = (HtmlPageParser)c.newInstance();
      fileDetailsParser.setUrl(tUrl);
      fileDetailsParser.readContent();
      List<String> fNames = fileDetailsParser.getParsedUrls();
      FetchDirectoryInformation fdi = new FetchDirectoryInformation();
      fdi.setBaseUrl(tUrl);
      fdi.setType(HTTP);

      for(String fUrl: fNames)
      {
        // Files for which the filter's isFilterable returns true are skipped; with filtering off
        // or no filter condition, every listed file is checked. A file whose size lookup fails or
        // returns null is logged and left out, so the result holds only files with a known size.
        if(_doFiltering)
        {
          try
          {
            FilterCondition f = getFilterCondition();
            
            if(f != null)
            {
              if(!this.getFilterCondition().isFilterable(fUrl))
              {
                  String sUrl = fileDetailsParser.getFullUrl(fUrl);
                  FileInformation sz = null;
                  try
                  {
                    sz = findHttpContentLength(sUrl, timeoutInMs);
                  }
                  catch(Exception e)
                  {
                    if(LOG.isWarnEnabled())
                    {
                      LOG.warn(e, e);
                    }
                  }

                if(sz != null)
                {
                  fdi.addFiles(sUrl, sz);
                }
              }
            }
            else
            {
              String sUrl = fileDetailsParser.getFullUrl(fUrl);
              FileInformation sz = null;
              try
              {
                sz = findHttpContentLength(sUrl, timeoutInMs);
              }
              catch(Exception e)
              {
                if(LOG.isWarnEnabled())
                {
                  LOG.warn(e, e);
                }
              }

              if(sz != null)
              {
                fdi.addFiles(sUrl, sz);
              }
            }
          }
          catch(Exception e)
          {
            if(LOG.isWarnEnabled())
            {
              LOG.warn(e, e);
            }
          }
        }
        else
        {
          String sUrl = fileDetailsParser.getFullUrl(fUrl);
          FileInformation sz = null;
          try
          {
            sz = findHttpContentLength(sUrl, timeoutInMs);
          }
          catch(Exception e)
          {
            if(LOG.isWarnEnabled())
            {
              LOG.warn(e, e);
            }
          }

          if(sz != null)
          {
            fdi.addFiles(sUrl, sz);
          }
        }
      }
      
      return(fdi);
  }
  
  /**
   * Keeps insertion order and drops any URL already present.
   */
  public void addUrls(String[] urls)
  {
    for(int i=0; i < urls.length; i++)
    {
      if(!this.urls.contains(urls[i]))
      {
        this.urls.add(urls[i]);
      }
    }
  }
  
  @Override
  public int getType()
  {
    return TYPE_HTTP;
  }
  
  @Override
  public void process()
  {
    // Each source failure is logged and the loop goes on, so one bad manifest does not stop the
    // rest.
    for(String str: urls)
    {
      if(LOG.isInfoEnabled())
      {
        LOG.info("USING MANIFEST SOURCE: " + str);
      }
      
      boolean isJson = false;
      if(str.toLowerCase().trim().endsWith(".json"))
      {
        isJson = true;
      }
      
      if(isJson)
      {
        try
        {
          JsonManifestParser j = new JsonManifestParser();
          InputSource in = new InputSource();
          in.setUrl(str);
          j.addSources(in);
          j.process();

          ServerManifest sm = j.getServerManifest();
          Set<String> s = sm.getAllUrls();
          List<String> l = new ArrayList<String>();
          for(String st: s)
          {
            st = st.trim().replaceAll("\\&length=\\d+$", "");
            while(st.endsWith("/"))
            {
              st = st.substring(0, st.length()-1);
            }
            l.add(st);
          }
          
          addSourcePaths(l);
        }
        catch(Exception e)
        {
          if(LOG.isWarnEnabled())
          {
            LOG.warn(e,e);
          }
        }
      }
      else
      {
        // Without a parser, non-JSON sources add nothing.
        if(parser != null)
        {
          parser.setUrl(str);
          List<String> l = parser.getParsedUrls();
          addSourcePaths(l);
        }
      }
    }
    
    List<String> d = this.getSourcePaths();
    
    try
    {
      // If this throws, data stays null; each worker then fails on its first fetch while obj is
      // still null and stops.
      data = new DataAccess(d.toArray(new String[0]), 1);
    }
    catch(Exception e1)
    {
      if(LOG.isWarnEnabled())
      {
        LOG.warn(e1,e1);
      }
    }
    
    // A configured thread count of zero or less falls back to one worker.
    int nThreads = this.getNumberOfThreads() > 0? this.getNumberOfThreads():1;
    
    ExecutorService threadExecutor = Executors.newFixedThreadPool(nThreads);
    for(int i=0; i < nThreads; i++)
    {
      try
      {
        threadExecutor.execute(new HttpFileListThread(this, this.detailsClassName));
      }
      catch(Exception e)
      {
        if(LOG.isWarnEnabled())
        {
          LOG.warn(e, e);
        }
      }
    }

    // shutdown() accepts no new tasks but lets the queued workers finish; isTerminated below turns
    // true once all have returned.
    threadExecutor.shutdown();

    //let the threads start processing the files
    try
    {
      Thread.sleep(1000L);
    }
    catch(InterruptedException e)
    {
      if(LOG.isWarnEnabled())
      {
        LOG.warn(e, e);
      }
    }
    
    boolean forceExit = false;
    long currTime = System.currentTimeMillis();
    while (!threadExecutor.isTerminated())
    {
      long length = System.currentTimeMillis() - currTime;
      // The limit is 4,000,000 ms, about 66.7 minutes from the start of this loop, checked every
      // 500 ms; for example after 60 seconds, the debug line reports 3940 seconds remaining.
      long remaining = 4000000L - length;
      
      if(LOG.isDebugEnabled())
      {
        LOG.debug("process has been running for " + length/1000 + " seconds, "
                + remaining/1000 + " seconds remaining before timeout");
      }
      
      if(remaining >= 0)
      {
        try
        {
          Thread.sleep(500L);
        }
        catch(InterruptedException e)
        {
          if(LOG.isWarnEnabled())
          {
            LOG.warn(e, e);
          }
        }
      }
      else
      {
        forceExit = true;
        break;
      }
    }
    
    if(forceExit)
    {
      try
      {
        // shutdownNow interrupts the workers; they check the interrupt flag and do not store a
        // directory finished after it.
        threadExecutor.shutdownNow();
      }
      catch(Exception e)
      {
        if(LOG.isWarnEnabled())
        {
          LOG.warn(e, e);
        }
      }
    }
  }

  /**
   * Used as a Runnable by the executor; every instance on one manifest draws from the same
   * DataAccess, and nextOnceOnly returning null marks the queue as empty.
   */
  public static class HttpFileListThread extends Thread
  {
    private HttpLogManifest hlm = null;
    private String detailsClass = null;

    public HttpFileListThread(HttpLogManifest hlm, String detailsClass)
    {
      this.hlm = hlm;
      this.detailsClass = detailsClass;
    }

    @Override
    public void run()
    {
      boolean keepRunning = true;
      // Kept across iterations, so after a failure on a fetched item the loop goes on to the next
      // item; only a failure before any value was taken, or after a null, ends it.
      String obj = null;

      while (keepRunning && !Thread.currentThread().isInterrupted())
      {
        try
        {
          obj = (String) hlm.data.nextOnceOnly();

          if (obj == null)
          {
            keepRunning = false;
          }

          if (keepRunning)
          {
            String tUrl = obj;

            //each thread uses its own parser instance
            Class c = Class.forName(detailsClass);
            HtmlPageParser fileDetailsParser = (HtmlPageParser)c.newInstance();
            fileDetailsParser.setUrl(tUrl);
            fileDetailsParser.readContent();
            List<String> fNames = fileDetailsParser.getParsedUrls();
            FetchDirectoryInformation fdi = new FetchDirectoryInformation();
            fdi.setBaseUrl(tUrl);
            fdi.setType(HTTP);

            for(String fUrl: fNames)
            {
              if(hlm._doFiltering)
              {
                try
                {
                  FilterCondition f = hlm.getFilterCondition();
                  if(f != null)
                  {
                    if(!hlm.getFilterCondition().isFilterable(fUrl))
                    {
                        String sUrl = fileDetailsParser.getFullUrl(fUrl);
                        FileInformation sz = null;
                        try
                        {
                          sz = hlm.findHttpContentLength(sUrl, hlm.timeoutInMs);
                        }
                        catch(Exception e)
                        {
                          if(LOG.isWarnEnabled())
                          {
                            LOG.warn(e, e);
                          }
                        }

                      if(sz != null)
                      {
                        fdi.addFiles(sUrl, sz);
                      }
                    }
                  }
                  else
                  {
                    String sUrl = fileDetailsParser.getFullUrl(fUrl);
                    FileInformation sz = null;
                    try
                    {
                      sz = hlm.findHttpContentLength(sUrl, hlm.timeoutInMs);
                    }
                    catch(Exception e)
                    {
                      if(LOG.isWarnEnabled())
                      {
                        LOG.warn(e, e);
                      }
                    }

                    if(sz != null)
                    {
                      fdi.addFiles(sUrl, sz);
                    }
                  }
                }
                catch(Exception e)
                {
                  if(LOG.isWarnEnabled())
                  {
                    LOG.warn(e, e);
                  }
                }
              }
              else
              {
                String sUrl = fileDetailsParser.getFullUrl(fUrl);
                FileInformation sz = null;
                try
                {
                  sz = hlm.findHttpContentLength(sUrl, hlm.timeoutInMs);
                }
                catch(Exception e)
                {
                  if(LOG.isWarnEnabled())
                  {
                    LOG.warn(e, e);
                  }
                }

                if(sz != null)
                {
                  fdi.addFiles(sUrl, sz);
                }
              }
            }

            // Directories with no sized files are not recorded, nor are any finished after an
            // interrupt.
            if (fdi.hasData() && !Thread.currentThread().isInterrupted())
            {
              hlm.addFetchDirectoryInformation(tUrl, fdi);
            }
          }
        }
        catch (Exception e)
        {
          if (obj == null)
          {
            keepRunning = false;
          }

          if (LOG.isWarnEnabled())
          {
            LOG.warn(e, e);
          }
        }
      }
    }
  }

  public static void main(String[] args)
  {
    try
    {
      long time1 = System.currentTimeMillis();
      // The urls list is empty here, so process() uses only the source paths added on the next
      // line.
      HttpLogManifest hm = new HttpLogManifest("com.linkedin.performance.fetcher.StagingDetailsHtmlPageParser");
      hm.addSourcePaths(new String[]{"http://staging-fe.example:12900/seo/logs"});
      hm.process();
      Map<String, FetchDirectoryInformation> fd = hm.getFetchDirInfo();
      for(String str: fd.keySet())
      {
        System.out.println("*****************");
        System.out.println(fd.get(str));
        // Printed before processFileTypes runs, so the output shows each directory as fetched.
        fd.get(str).processFileTypes();
        System.out.println("*****************");
      }
      
      System.out.println("Time taken: " + (System.currentTimeMillis() - time1));
    } catch (Exception e)
    {
      if (LOG.isWarnEnabled())
      {
        LOG.warn(e, e);
      }
    }
  }
}
