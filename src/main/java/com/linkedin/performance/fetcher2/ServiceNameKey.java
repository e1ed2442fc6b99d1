package com.linkedin.performance.fetcher2;

/**
 * Identifies a service on all its hosts: service, container and port.
 */
public class ServiceNameKey
{
  private String serviceName = null;
  private String containerName = null;
  private String port = null;

  public void setServiceName(String serviceName)
  {
    this.serviceName = serviceName;
  }

  public void setContainerName(String containerName)
  {
    this.containerName = containerName;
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
    // Only the service name counts, so a key with a container and port but no name is still null.
    return this.serviceName == null;
  }

  public boolean equals(Object o)
  {
    if(o instanceof ServiceNameKey == false)
    {
      return false;
    }
    ServiceNameKey k = (ServiceNameKey) o;
    // The host is left out, so one key covers every host of the service.
    return ServiceKey.same(serviceName, k.serviceName) && ServiceKey.same(containerName, k.containerName)
        && ServiceKey.same(port, k.port);
  }

  public int hashCode()
  {
    return java.util.Arrays.hashCode(new Object[]{serviceName, containerName, port});
  }
}
