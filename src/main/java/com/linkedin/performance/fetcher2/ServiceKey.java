/*
 * Value key for one service instance, made of four nullable strings; equals and hashCode use the
 * same four fields, so keys work in hash maps and sets, and the static same helper is shared with
 * ServiceNameKey and ServicePortKey.
 */
package com.linkedin.performance.fetcher2;

/**
 * Identifies one instance of a service: service, container, host and port.
 */
public class ServiceKey
{
  private String serviceName = null;
  private String containerName = null;
  private String hostName = null;
  private String port = null;

  public String getServiceName()
  {
    return serviceName;
  }

  public void setServiceName(String serviceName)
  {
    this.serviceName = serviceName;
  }

  public String getContainerName()
  {
    return containerName;
  }

  public void setContainerName(String containerName)
  {
    this.containerName = containerName;
  }

  public String getHostName()
  {
    return hostName;
  }

  public void setHostName(String hostName)
  {
    this.hostName = hostName;
  }

  public String getPort()
  {
    return port;
  }

  public void setPort(String port)
  {
    this.port = port;
  }

  /**
   * A key without a service name is not stored.
   */
  public boolean isNull()
  {
    return this.serviceName == null;
  }

  public boolean equals(Object o)
  {
    if(o instanceof ServiceKey == false)
    {
      return false;
    }
    ServiceKey k = (ServiceKey) o;
    // Keys are equal only when all four parts match, and a null part matches only null; the
    // setters change this result and the hash, so a key must not be changed while it is stored in
    // a hash collection.
    return same(serviceName, k.serviceName) && same(containerName, k.containerName)
        && same(hostName, k.hostName) && same(port, k.port);
  }

  public int hashCode()
  {
    return java.util.Arrays.hashCode(new Object[]{serviceName, containerName, hostName, port});
  }

  static boolean same(String a, String b)
  {
    return a == null ? b == null : a.equals(b);
  }
}
