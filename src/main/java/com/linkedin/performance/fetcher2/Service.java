package com.linkedin.performance.fetcher2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One service entry of the JSON manifest's "services" list, bound by Jackson. A numeric port in
 * the JSON is taken as text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Service
{
  private String service = null;
  private String container = null;
  private String port = null;
  private String warname = null;
  /**
   * Starts empty, but Jackson or setInstances may set it to null; allLogUrls allows for that.
   */
  private ArrayList<Instance> instances = new ArrayList<Instance>();

  public String getService()
  {
    return service;
  }

  public void setService(String service)
  {
    this.service = service;
  }

  public String getContainer()
  {
    return container;
  }

  public void setContainer(String container)
  {
    this.container = container;
  }

  public String getPort()
  {
    return port;
  }

  public void setPort(String port)
  {
    this.port = port;
  }

  public String getWarname()
  {
    return warname;
  }

  public void setWarname(String warname)
  {
    this.warname = warname;
  }

  /**
   * Returns the live list, so changes made by the caller change this service.
   */
  public ArrayList<Instance> getInstances()
  {
    return instances;
  }

  public void setInstances(ArrayList<Instance> instances)
  {
    this.instances = instances;
  }

  /**
   * The log_url of every instance that has one.
   */
  public List<String> allLogUrls()
  {
    List<String> result = new ArrayList<String>();
    if(this.instances != null)
    {
      for(Instance inst : this.instances)
      {
        // Null entries and instances without a log_url are skipped, so the result can be empty but
        // is never null.
        if(inst != null && inst.getLog_url() != null)
        {
          // Duplicate URLs are kept, in instance order.
          result.add(inst.getLog_url());
        }
      }
    }
    return result;
  }

  /**
   * The manifest carries no per-type file patterns, so there is none for any type; null means
   * no extra filter on this service's log files.
   */
  public Pattern getFilePattern(String type)
  {
    return null;
  }
}
