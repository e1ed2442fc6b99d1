/*
 * One running instance of a service as read from the JSON manifest: a host name plus JMX, log and
 * graph URLs. Jackson fills it through the setters, whose names match the underscore keys.
 */
package com.linkedin.performance.fetcher2;

public class Instance 
{
  private String jmx_url = null;
  private String log_url = null; 
  private String hostname = null; 
  private String graph_url = null;
  
  public String getJmx_url()
  {
    return jmx_url;
  }
  public void setJmx_url(String jmx_url)
  {
    this.jmx_url = jmx_url;
  }
  public String getLog_url()
  {
    return log_url;
  }
  
  public void setLog_url(String log_url)
  {
    
    this.log_url = log_url;
  }
  
  public String getHostname()
  {
    return hostname;
  }
  public void setHostname(String hostname)
  {
    
    this.hostname = hostname;
  }
  public String getGraph_url()
  {
    return graph_url;
  }
  public void setGraph_url(String graph_url)
  {
    this.graph_url = graph_url;
  } 
  
  /**
   * Only the host name and log URL appear; the JMX and graph URLs are left out.
   */
  public String toString()
  {
    return "hostname: " + this.hostname + ", log_url: " + this.log_url; 
  }
 
}
