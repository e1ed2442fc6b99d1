/*
 * Query facade over a ServerManifest built from JSON manifest URLs. Callers add comma-separated
 * sources. The first query then calls load(), which runs one JsonManifestParser over every
 * collected URL and keeps the resulting manifest; each query delegates to it. The lock guarding
 * the one-time load is static, so first loads of different instances are serialized, while loaded
 * and manifest belong to each instance.
 */
package com.linkedin.performance.fetcher2;

import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PerfManifestApi
{
  /**
   * A plain list, not guarded by the load lock.
   */
  private  List<String> urls = new ArrayList<String>();
  private static final  Object synObj = new Object();
  /**
   * volatile so the unlocked check in load() sees the write made under the lock.
   */
  private volatile boolean loaded = false;
  private ServerManifest manifest = null;

  /**
   * Splits on commas and keeps pieces containing json, trimmed after the check. For example
   * "a.json, b.xml" adds only "a.json". Null or empty input adds nothing.
   */
  public void addSource(String src)
  {
    if(StringParseUtility.isEmptyOrNull(src) == false)
    {
      for(String s : src.split(","))
      {
        if(s.contains("json"))
        {
          urls.add(s.trim());
        }
      }
    }
  }

  /**
   * Loads once using double-checked locking on a static lock shared by all instances. loaded is
   * set even when parsing fails, so a failing process() is never retried and manifest may stay null.
   * Sources added after the first load are ignored.
   */
  public void load() throws Exception
  {
    if(loaded)
    {
      return;
    }

    synchronized(synObj)
    {
      if(loaded == false)
      {
        try
        {
          // A fresh parser with no application or host filter, so every service and host in the
          // sources is indexed.
          JsonManifestParser j = new JsonManifestParser();
          for(String s : urls)
          {
            InputSource in =  new InputSource();
            in.setUrl(s);
            j.addSources(in);
          }
          j.process();
          manifest = j.getServerManifest();
        }
        finally
        {
          this.loaded = true;
        }
      }
    }
  }

  public Set<String> getAllUrls() throws Exception
  {
    this.load();
    // If the first load() threw, later calls return without loading and manifest is still null
    // here.
    return manifest.getAllUrls();
  }

  public Set<String> getAllHosts() throws Exception
  {
    this.load();
    return manifest.getAllHosts();
  }

  public boolean containsHost(String host) throws Exception
  {
    this.load();
    return manifest.containsHost(host);
  }
  
  public boolean containsUrl(String url) throws Exception
  {
    this.load();
    return manifest.containsUrl(url);
  }
  
  /**
   * Builds the same host and port key that JsonManifestParser stores for each instance.
   */
  public List<Service> getService(String host, String port) throws Exception
  {
    this.load();
    ServicePortKey key = new ServicePortKey();
    key.setHost(host);
    key.setPort(port);
    return manifest.getService(key);
  }
  
  public List<Service> getServicesRunningOnHost(String host) throws Exception
  {
    this.load();
    return manifest.getServicesForHost(host);
  } 
  
  public Map<ServiceKey,List<String>> getHostsForService(String serviceName) throws Exception
  {
    this.load();
    return manifest.getHostsForService(serviceName);
  }
  
  public Map<ServiceKey,List<Service>> getServiceDetailsForService(String serviceName) throws Exception
  {
    this.load();
    return manifest.getServiceDetailsForService(serviceName);
  }
  
  /**
   * Narrows the lookup to a service name on one port; the three-argument forms also fix the
   * container.
   */
  public Map<ServiceKey,List<String>> getHostsForService(String serviceName, String port) throws Exception
  {
    this.load();
    return manifest.getHostsForService(serviceName,port);
  }
  
  public Map<ServiceKey,List<Service>> getServiceDetailsForService(String serviceName, String port) throws Exception
  {
    this.load();
    return manifest.getServiceDetailsForService(serviceName,port);
  }
  
  public Map<ServiceKey,List<String>> getHostsForService(String serviceName, String containerName, String port) throws Exception
  {
    this.load();
    return manifest.getHostsForService(serviceName,containerName,port);
  }
  
  public Map<ServiceKey,List<Service>> getServiceDetailsForService(String serviceName, String containerName, String port) throws Exception
  {
    this.load();
    return manifest.getServiceDetailsForService(serviceName,containerName,port);
  }
  
  public Set<ServiceKey> getAllServiceKeys() throws Exception
  {
    this.load();
    return manifest.getAllKeys();
  }
  
  public Set<ServiceNameKey> getAllServiceNameKeys() throws Exception
  {
    this.load();
    return manifest.getAllNames();
  }
  
  public Set<ServicePortKey> getAllServiceAndPortKeys() throws Exception
  {
    this.load();
    return manifest.getAllServiceAndPortKeys();
  }
  

  /**
   * Manual check: prints all hosts for one manifest URL and the services on one host and port.
   */
  public static void main(String[] args)
  {
    try
    {
      PerfManifestApi pi = new PerfManifestApi();
      pi.addSource("http://manifest01.example:8081/manifest/fabric/STG-BETA.json");
      System.out.println(pi.getAllHosts());
      List<Service> l = pi.getService("app11.stg.example", "10070");
      System.out.println(l);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

}
