/*
 * Indexes Service records from a manifest in several independent lookup maps: by log URL, by full
 * ServiceKey, by ServiceNameKey, by ServicePortKey, by host, by war and by container, plus a plain
 * list. Each add method writes to exactly one of these maps, so a loader such as SshManifestParser
 * must call every add it wants filled for a service, and nothing keeps the maps in step. The
 * getHostsForService and getServiceDetailsForService overloads answer name, port and container
 * queries by scanning every key of keyToServiceMap. Getters hand back the stored lists and HashMap
 * key-set views, so changes made through them alter the index itself.
 */
package com.linkedin.performance.fetcher2;

import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerManifest {
	
	/**
	 * Keyed by log URL; a second service added under the same URL replaces the first.
	 */
	public Map<String, Service> urlToServiceMap = new HashMap<String, Service>();
	/**
	 * One Service per ServiceKey; the parser builds these keys from container, host, port and
	 * service name, and every host and detail query below scans this map.
	 */
	public Map<ServiceKey, Service> keyToServiceMap = 
			new HashMap<ServiceKey, Service>();
	
	/**
	 * Lists here may repeat a Service, because addNameAndService appends without checking and the
	 * parser adds the same service once for each of its instances that has a log URL.
	 */
	public Map<ServiceNameKey, List<Service>> nameToServiceMap = 
			new HashMap<ServiceNameKey, List<Service>>();
	public Map<ServicePortKey, List<Service>> nameAndPortToServiceMap = 
			new HashMap<ServicePortKey, List<Service>>();
	
	/**
	 * Per-host lists also allow repeats, since addHostAndService appends on every call.
	 */
	public Map<String, List<Service>> hostToServiceMap = new HashMap<String, List<Service>>();
	
	private List<Service> allServices = new ArrayList<Service>();
	
	/**
	 * Unlike the name, port and host maps, the war and container lists skip a service that is
	 * already present (compared with equals).
	 */
	private Map<String, List<Service>> warToServiceMap = new HashMap<String, List<Service>>();
	private Map<String, List<Service>> containerToServiceMap = new HashMap<String, List<Service>>();
	
	/**
	 * Matches on service name alone, ignoring case, and leaves out keys with a null host. Keys
	 * come from a map key set, so each is visited once and maps to a one-element list holding its
	 * own host name; a name with no match gives an empty map, never null.
	 */
	public Map<ServiceKey, List<String>> getHostsForService(String serviceName) {
		Map<ServiceKey, List<String>> result = new HashMap<ServiceKey, List<String>>();
		
		for (ServiceKey key: keyToServiceMap.keySet()) {
			if (key.getServiceName().equalsIgnoreCase(serviceName)) {
				if (result.containsKey(key)) {
					if (key.getHostName() != null) {
						result.get(key).add(key.getHostName());
					}
				} else {
					if (key.getHostName() != null) {
						List<String> l = new ArrayList<String>();
						l.add(key.getHostName());
						result.put(key, l);
					}
				}
			}
		}
		
		return result;
	}
	
	// list of services getting accessed per single war
	public List<Service> getServicesForWar(String warName) {
		// A null name and an unknown name both give null, so callers must check before iterating.
		if (warName == null) return null;
		return warToServiceMap.get(warName);
	}
	
	// list of services getting accessed per single container
	public List<Service> getServicesForContainer(String containerName) {
		if (containerName == null) return null;
		return containerToServiceMap.get(containerName);
	}
	
	// get all wars
	public Set<String> getAllWars() {
		// Returns the HashMap's live key-set view: removing a name from it drops that war's entry
		// from the index.
		return warToServiceMap.keySet();
	}
	
	// get all containers
	public Set<String> getAllContainers() {
		return containerToServiceMap.keySet();
	}
        
	/**
	 * Compares both service name and port ignoring case, whereas the three-argument form below
	 * compares port and container exactly, so the same port can match here but not there.
	 */
	public Map<ServiceKey, List<String>> getHostsForService(String serviceName, String port) {
		Map<ServiceKey, List<String>> result = new HashMap<ServiceKey, List<String>>();
		
		for (ServiceKey key: keyToServiceMap.keySet()) {
			if (key.getServiceName().equalsIgnoreCase(serviceName) &&
                           key.getPort().equalsIgnoreCase(port)) {
				if (result.containsKey(key)) {
					if (key.getHostName() != null) {
						result.get(key).add(key.getHostName());
					}
				} else {
					if (key.getHostName() != null) {
						List<String> l = new ArrayList<String>();
						l.add(key.getHostName());
						result.put(key, l);
					}
				}
			}
		}
		
		return result;
	}
	
        
	/**
	 * Narrowest lookup: service name ignoring case, port and container with equals, so 'Foo'
	 * matches 'foo' but port '8080 ' does not match '8080'.
	 */
	public Map<ServiceKey, List<String>> getHostsForService(String serviceName, String containerName, String port) {
		Map<ServiceKey, List<String>> result = new HashMap<ServiceKey, List<String>>();
		
		for (ServiceKey key: keyToServiceMap.keySet()) {
			if (key.getServiceName().equalsIgnoreCase(serviceName) &&
                           key.getPort().equals(port) && key.getContainerName().equals(containerName)) {
				if (result.containsKey(key)) {
					if (key.getHostName() != null) {
						result.get(key).add(key.getHostName());
					}
				} else {
					if (key.getHostName() != null) {
						List<String> l = new ArrayList<String>();
						l.add(key.getHostName());
						result.put(key, l);
					}
				}
			}
		}
		
		return result;
	}
	
        
        
	/**
	 * Same scan as getHostsForService but collects the Service stored under each key; keys without
	 * a host name are skipped even though their Service is present.
	 */
	public Map<ServiceKey, List<Service>> getServiceDetailsForService(String serviceName) {
		Map<ServiceKey, List<Service>> result = new HashMap<ServiceKey, List<Service>>();
		
		for (ServiceKey key: keyToServiceMap.keySet()) {
			if (key.getServiceName().equalsIgnoreCase(serviceName)) {
				if (result.containsKey(key)) {
					if (key.getHostName() != null) {
						result.get(key).add(keyToServiceMap.get(key));
					}
				} else {
					if (key.getHostName() != null) {
						List<Service> l = new ArrayList<Service>();
						l.add(keyToServiceMap.get(key));
						result.put(key, l);
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Port is compared with equals here, unlike getHostsForService(name, port), which ignores
	 * case.
	 */
	public Map<ServiceKey, List<Service>> getServiceDetailsForService(String serviceName, String port) {
		Map<ServiceKey, List<Service>> result = new HashMap<ServiceKey, List<Service>>();
		
		for (ServiceKey key: keyToServiceMap.keySet()) {
			if (key.getServiceName().equalsIgnoreCase(serviceName) &&
                            key.getPort().equals(port)) {
				if (result.containsKey(key)) {
					if (key.getHostName() != null) {
						result.get(key).add(keyToServiceMap.get(key));
					}
				} else {
					if (key.getHostName() != null) {
						List<Service> l = new ArrayList<Service>();
						l.add(keyToServiceMap.get(key));
						result.put(key, l);
					}
				}
			}
		}
		
		return result;
	}
	
        
	/**
	 * Same filter as getHostsForService(name, container, port), returning the stored Service
	 * instead of the host name.
	 */
	public Map<ServiceKey, List<Service>> getServiceDetailsForService(String serviceName, String containerName, String port) {
		Map<ServiceKey, List<Service>> result = new HashMap<ServiceKey, List<Service>>();
		
		for (ServiceKey key: keyToServiceMap.keySet()) {
			if (key.getServiceName().equalsIgnoreCase(serviceName) &&
                            key.getPort().equals(port) && key.getContainerName().equals(containerName)) {
				if (result.containsKey(key)) {
					if (key.getHostName() != null) {
						result.get(key).add(keyToServiceMap.get(key));
					}
				} else {
					if (key.getHostName() != null) {
						List<Service> l = new ArrayList<Service>();
						l.add(keyToServiceMap.get(key));
						result.put(key, l);
					}
				}
			}
		}
		
		return result;
	}
	
	
	/**
	 * Null is ignored; allServices is fed only through this method, and none of the lookup maps
	 * read it.
	 */
	public void addService(Service sv) {
		if (sv != null) {
			allServices.add(sv);
		}
	}
	
	public List<Service> getAllServices() {
		return allServices;
	}
	/**
	 * urls and service details from manifest
	 * @param url
	 * @param service
	 */
	
	public void addUrlAndService(String url, Service service) {
		// URLs rejected by StringParseUtility.isEmptyOrNull are dropped, but a null service is
		// still stored, so containsUrl can be true while getService returns null.
		if (!StringParseUtility.isEmptyOrNull(url)) {
			urlToServiceMap.put(url, service);
		}
	}
	
	public void addKeyAndService(ServiceKey key, Service service) {
		// Keys that report isNull() are skipped; an equal key added later replaces the earlier
		// service.
		if (key != null && !key.isNull()) {
			keyToServiceMap.put(key, service);
		}
	}
	
	/**
	 * Groups services by name and port; repeats are kept, so a list can hold the same service more
	 * than once.
	 */
	public void addNamePortAndService(ServicePortKey key, Service service) {
		if (key != null && !key.isNull()) {
			if (nameAndPortToServiceMap.containsKey(key)) {
				nameAndPortToServiceMap.get(key).add(service);
			} else {
				List<Service> l = new ArrayList<Service>();
				l.add(service);
				nameAndPortToServiceMap.put(key, l);
			}
		}
	}
	
	public void addWarAndService(String key, Service service) {
		if (!StringParseUtility.isEmptyOrNull(key)) {
			if (warToServiceMap.containsKey(key)) {
				// List.contains uses equals, so each add scans the whole list for this war.
				if (!warToServiceMap.get(key).contains(service)) {
					warToServiceMap.get(key).add(service);
				} 
			} else {
				List<Service> l = new ArrayList<Service>();
				l.add(service);
				warToServiceMap.put(key, l);
			}
		}
	}
	
	public void addContainerAndService(String key, Service service) {
		if (!StringParseUtility.isEmptyOrNull(key)) {
			if (containerToServiceMap.containsKey(key)) {
				if (!containerToServiceMap.get(key).contains(service)) {
					containerToServiceMap.get(key).add(service);
				} 
			} else {
				List<Service> l = new ArrayList<Service>();
				l.add(service);
				containerToServiceMap.put(key, l);
			}
		}
	}
	
	public void addNameAndService(ServiceNameKey key, Service service) {
		if (key != null && !key.isNull()) {
			if (nameToServiceMap.containsKey(key)) {
				nameToServiceMap.get(key).add(service);
			} else {
				List<Service> l = new ArrayList<Service>();
				l.add(service);
				nameToServiceMap.put(key, l);
			}
		}
	}
	
	public void addHostAndService(String key, Service service) {
		if (!StringParseUtility.isEmptyOrNull(key)) {
			if (hostToServiceMap.containsKey(key)) {
				hostToServiceMap.get(key).add(service);
			} else {
				List<Service> l = new ArrayList<Service>();
				l.add(service);
				hostToServiceMap.put(key, l);
			}
		}
	}
	
	public boolean containsHost(String key) {
		return hostToServiceMap.containsKey(key);
	}
	
	public boolean containsUrl(String key) {
		return urlToServiceMap.containsKey(key);
	}
	
	public boolean containsService(ServiceKey key) {
		return keyToServiceMap.containsKey(key);
	}
	public boolean containsService(ServiceNameKey key) {
		return nameToServiceMap.containsKey(key);
	}
	
	public boolean containsService(ServicePortKey key) {
		return nameAndPortToServiceMap.containsKey(key);
	}
	
	/**
	 * The String overload looks up by log URL, not by host; use getServicesForHost for hosts.
	 */
	public Service getService(String key) {
		return urlToServiceMap.get(key);
	}
	
	public Service getService(ServiceKey key) {
		return keyToServiceMap.get(key);
	}
	
	public List<Service> getService(ServiceNameKey key) {
		return nameToServiceMap.get(key);
	}
	
	public List<Service> getService(ServicePortKey key) {
		return nameAndPortToServiceMap.get(key);
	}
	
	
	/**
	 * Null when the host was never added.
	 */
	public List<Service> getServicesForHost(String key) {
		return hostToServiceMap.get(key);
	}
	
	
	public Set<String> getAllUrls() {
		return urlToServiceMap.keySet();
	}
	
	public Set<ServiceKey> getAllKeys() {
		return keyToServiceMap.keySet();
	}
	
	public Set<ServiceNameKey> getAllNames() {
		return nameToServiceMap.keySet();
	}
	
	public Set<String> getAllHosts() {
		return hostToServiceMap.keySet();
	}
	
	public Set<ServicePortKey> getAllServiceAndPortKeys() {
		return nameAndPortToServiceMap.keySet();
	}
}
