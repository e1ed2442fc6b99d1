/*
 * Loads configuration lazily and only once into a static map shared by all getters, each of which
 * calls load() first. A perfapi.* system property overwrites a bundle entry that has the same key.
 * setPropertyFileName must run before the first load to take effect. getRootDataUrl builds a
 * per-build data URL, either from a configured root path or from the first artifact path that
 * contains /csv/.
 */
package com.linkedin.performance.api;

import com.linkedin.util.StringParseUtility;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Only .properties files are supported: the default property file
 * "perfapi.properties" is searched in CLASSPATH by java ResourceBundle.
 * System properties starting with "perfapi." are added on top.
 * 
 */
public class PerfAPIProperties {

	/**
	 * Changing this after the first load() has no effect.
	 */
	private static String propertyFileName = "perfapi.properties";

	/**
	 * Written only inside load() while holding syncObject; once isLoaded is true, readers use it
	 * without locking.
	 */
	private static Map<String, String> properties = new HashMap<String, String>();

	private static volatile boolean isLoaded = false;

	private static final Object syncObject = new Object();

	/**
	 * The greedy match keeps everything up to the last /csv/, so a/b/csv/c/csv/x.csv gives
	 * a/b/csv/c/csv/; a path starting with csv/ does not match, because the pattern needs a slash
	 * before csv.
	 */
	private static final Pattern csvPattern = Pattern.compile("(.*/csv/)");

	/**
	 * Load contents in the property file with ResourceBundle
	 */
	public static void load() {
		if (isLoaded) {
			return;
		}
		synchronized (syncObject) {
			// The flag is set after loading, so a reader skipping the lock sees the full map.
			if (isLoaded) {
				return;
			}
			String tmpFile = "";
			// A name without the .properties suffix skips the bundle, which leaves only the system
			// properties.
			if (propertyFileName.endsWith(".properties")) {
				// The suffix is removed because ResourceBundle.getBundle takes a base name, so
				// perfapi.properties becomes perfapi.
				tmpFile = propertyFileName.substring(0, propertyFileName.lastIndexOf("."));
				try {
					ResourceBundle resource = ResourceBundle.getBundle(tmpFile);
					Enumeration<String> keys = resource.getKeys();
					while (keys.hasMoreElements()) {
						String key = keys.nextElement();
						String value = resource.getString(key);
						properties.put(key, value);
					}
				} catch (Exception e) {
					// If the bundle is missing, the error is printed and loading goes on with the
					// system properties.
					e.printStackTrace();
				}
			}
			try {
				Properties sysProps = System.getProperties();
				Set<Object> keySet = sysProps.keySet();
				for (Object keyObject : keySet) {
					try {
						// A key that is not a String fails the cast, and that key alone is
						// skipped.
						String sysKey = (String) keyObject;
						if (sysKey.startsWith("perfapi.")) {
							String sysValue = sysProps.getProperty(sysKey);
							properties.put(sysKey, sysValue);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			isLoaded = true;
		}
	}

	public static String getRootDataUrl(String instance, String job, String build) {
		load();
		// Dots in the instance become underscores, so instance ci.host with job J looks up
		// perfapi.hudson.rootpath.ci_host.J; the key uses the untrimmed instance and job, while
		// the URL uses the trimmed ones.
		String key = "perfapi.hudson.rootpath." + instance.replaceAll("\\.", "_") + "." + job;
		if (properties.containsKey(key)) {
			String tmp = properties.get(key);
			if (tmp.startsWith("/")) {
				tmp = tmp.substring(1);
			}
			if (tmp.endsWith("/")) {
				tmp = tmp.substring(0, tmp.length() - 1);
			}
			return "http://" + instance.trim() + "/job/" + job.trim() + "/" + build + "/" + tmp + "/";
		} else {
			// Without a configured root, the path comes from the build's artifact list; if nothing
			// matches, the URL ends with the text null.
			String relativePath = extractFilePath(instance, job, build);
			return "http://" + instance.trim() + "/job/" + job.trim() + "/" + build + "/artifact/" + relativePath;
		}
	}

	public static String extractFilePath(String instance, String job, String build) {
		// Returns the prefix from the first artifact, in list order, that contains /csv/, or null
		// if none does.
		List<String> artifactList = PerfHudsonAPI.getAllArtifacts(instance, job, build);
		for (String artifact : artifactList) {
			Matcher matcher = csvPattern.matcher(artifact);
			if (matcher.find()) {
				return matcher.group(1);
			}
		}
		return null;
	}

	public static String getPropertyFileName() {
		return propertyFileName;
	}

	public static void setPropertyFileName(String name) {
		// A null or empty name is ignored and the current name is kept.
		if (!StringParseUtility.isEmptyOrNull(name)) {
			propertyFileName = name;
		}
	}

	public static Set<String> getAllKeys() {
		load();
		// This is the key view backed by the shared map, so it reflects that map directly.
		return properties.keySet();
	}

	public static String getPropertyValue(String key) {
		load();
		if (StringParseUtility.isEmptyOrNull(key)) {
			// A null or empty key returns null, but only after loading has run.
			return null;
		}
		return properties.get(key);
	}

	public static boolean hasKey(String key) {
		load();
		if (StringParseUtility.isEmptyOrNull(key)) {
			return false;
		}
		return properties.containsKey(key);
	}

	public static void main(String[] args) {
		String instance = "ci-host.example";
		String job = "Perf_BusinessPages_Products_Beta";
		String build = "11";
		// Prints the /csv/ artifact prefix for a sample build.
		System.out.println(extractFilePath(instance, job, build));
	}
}
