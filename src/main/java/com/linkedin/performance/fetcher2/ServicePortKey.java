package com.linkedin.performance.fetcher2;

/**
 * Identifies what listens on one port of one host.
 */
public class ServicePortKey
{
  private String host = null;
  private String port = null;

  public void setHost(String host)
  {
    this.host = host;
  }

  public void setPort(String port)
  {
    this.port = port;
  }

  /**
   * Only a key with neither host nor port is not stored.
   */
  public boolean isNull()
  {
    // A key with a host but no port, or a port but no host, is still stored.
    return this.host == null && this.port == null;
  }

  public boolean equals(Object o)
  {
    if(o instanceof ServicePortKey == false)
    {
      return false;
    }
    ServicePortKey k = (ServicePortKey) o;
    // Equal when host and port match, and a null matches only a null.
    return ServiceKey.same(host, k.host) && ServiceKey.same(port, k.port);
  }

  public int hashCode()
  {
    return java.util.Arrays.hashCode(new Object[]{host, port});
  }
}
