/*
 * Loads each input source as a JSON file through Jackson, reads the list stored under "services",
 * and registers every service that passes appFilter into the shared ServerManifest by log URL,
 * host, full ServiceKey and ServiceNameKey. manifest, allSources and appFilter are inherited from
 * AbstractManifestParser, and process creates the manifest only when none exists, so repeated
 * calls add to the same index.
 */
package com.linkedin.performance.fetcher2;

import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;

public class SshManifestParser extends AbstractManifestParser {
	
	
	public SshManifestParser() {
		
	}

	public  void process()  throws Exception
	{
		if (manifest == null) {
			manifest = new ServerManifest();
		}
		
		for (InputSource is : allSources) {

			// Any failure in a source, including a file without a "services" key (a null list),
			// prints the trace and moves on to the next source; entries added before the failure
			// stay in the manifest.
			try {
				String s = is.getUrl();

				ObjectMapper om = new ObjectMapper();
				Services svcs =
						om.readValue(new File(StringParseUtility.getFullPathToFile(s.trim())),
							Services.class);

				ArrayList<Service> svc = svcs.get("services");

				for (Service sv: svc) {
					if (sv != null) {
						ArrayList<Instance> ins = sv.getInstances();
						String container = sv.getContainer();
						String serviceName = sv.getService();
						String port = sv.getPort();

						boolean appFiltered = false;
						
						if (appFilter != null) {
							appFiltered = appFilter.isFilterable(serviceName);
						}
						if (!appFiltered) {
							for (Instance inst: ins) {
								String url = inst.getLog_url();
								String host = inst.getHostname();
								// Instances without a log URL contribute nothing, not even their
								// host.
								if (!StringParseUtility.isEmptyOrNull(url)) {
									manifest.addUrlAndService(url, sv);
									if (!StringParseUtility.isEmptyOrNull(host)) {
										manifest.addHostAndService(host, sv);
									}
									
									ServiceKey sk = new ServiceKey();
									sk.setContainerName(container);
									sk.setHostName(host);
									sk.setPort(port);
									sk.setServiceName(serviceName);
									
									if (!sk.isNull()) {
										manifest.addKeyAndService(sk, sv);
									}
									
									ServiceNameKey snk = new ServiceNameKey();
									snk.setContainerName(container);
									snk.setPort(port);
									snk.setServiceName(serviceName);
									
									if (!snk.isNull()) {
										manifest.addNameAndService(snk, sv);
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


		}

	}
	
	public static void main(String[] args) {
		
    }
		
	
}
