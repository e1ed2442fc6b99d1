/*
 * Builds a ServerManifest from JSON manifest sources. For each InputSource, Jackson binds the
 * stream to Services and walks the list stored under "services". Services that pass the
 * application filter are indexed by WAR and container. Each of their instances that passes the
 * host filter indexes the service by log URL, host and three composite keys. A source that fails
 * to read or parse is printed and skipped, so later sources still load.
 */
package com.linkedin.performance.fetcher2;

import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonManifestParser extends AbstractManifestParser
{ 
  public void process() throws Exception
  {
    // An existing manifest is reused rather than replaced, so calling process() again adds the
    // same sources into it again.
    if(this.manifest == null)
    {
      this.manifest = new ServerManifest();
    }
    for(InputSource is : this.allSources)
    {
      try
      {
        ObjectMapper om = new ObjectMapper();
        Services svcs = (Services) om.readValue(is.getDataInputStream(), Services.class);
        // If the JSON has no "services" key this is null and the loop throws, which the per-source
        // catch absorbs.
        ArrayList<Service> svc = svcs.get("services");

       for(Service sv: svc)
       {
          if (sv != null)
          {
            ArrayList<Instance> ins = sv.getInstances();
            String container = sv.getContainer();
            String serviceName = sv.getService();
            String port = sv.getPort();
            String warName = sv.getWarname();        
           
            // Filterable means excluded, so a filtered service adds nothing, not even its WAR or
            // container entries.
            if(this.isAppFilterable(serviceName) == false)
            {
              if(StringParseUtility.isEmptyOrNull(warName) == false)
              {
                this.manifest.addWarAndService(warName.trim(), sv);
              }
              if(StringParseUtility.isEmptyOrNull(container) == false)
              {
                this.manifest.addContainerAndService(container.trim(), sv);
              }
              // A service with a null instance list throws here, ending processing of the rest of
              // that source.
              for (Instance inst : ins)
              {
                String url = inst.getLog_url();
                String host = inst.getHostname();
                if(this.isHostFilterable(host) == false)
                {
                  if(StringParseUtility.isEmptyOrNull(url) == false)
                  {
                    this.manifest.addUrlAndService(url, sv);
                  }
                  // Called once per accepted instance, so a service on several hosts is added once
                  // per host; ServerManifest decides how repeats are kept.
                  this.manifest.addService(sv);

                  if(StringParseUtility.isEmptyOrNull(host) == false)
                  {
                    this.manifest.addHostAndService(host, sv);
                  }
                  // Keyed by container, host, port and service name, and added only when isNull()
                  // reports false.
                  ServiceKey sk = new ServiceKey();
                  sk.setContainerName(container);
                  sk.setHostName(host);
                  sk.setPort(port);
                  sk.setServiceName(serviceName);
                  if(sk.isNull() == false)
                  {
                    this.manifest.addKeyAndService(sk, sv);
                  }
                  // The same fields without the host, so one key spans all hosts running that
                  // service on that port and container.
                  ServiceNameKey snk = new ServiceNameKey();
                  snk.setContainerName(container);
                  snk.setPort(port);
                  snk.setServiceName(serviceName);
                  if((snk.isNull() == false))
                  {
                    this.manifest.addNameAndService(snk, sv);
                  }
                  // Host and port key, matching the one PerfManifestApi.getService builds. It is
                  // added for every accepted instance, whatever its host and port values.
                  ServicePortKey spk = new ServicePortKey();
                  spk.setHost(host);
                  spk.setPort(port);
                  if(spk != null)
                  {
                    this.manifest.addNamePortAndService(spk, sv);
                  }
                }
              }
            }
          }
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Manual check: loads one manifest and prints its hosts and the services for one WAR.
   */
  public static void main(String[] args)
  {
    try
    {
      JsonManifestParser j = new JsonManifestParser();
      InputSource in =  new InputSource();
      in.setUrl("http://manifest.example/apps/ops/manifest/fabric/STG-BETA.json");
      j.addSources(in);
      j.process();
      ServerManifest sm = j.getServerManifest();
      Set<String> hsts = sm.getAllHosts();
      System.out.println(hsts);

      List<Service> ls = sm.getServicesForWar("anet-cloud-war");
      System.out.println(ls);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

  }
}
