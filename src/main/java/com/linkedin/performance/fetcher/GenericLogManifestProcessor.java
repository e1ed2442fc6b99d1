/*
 * Builds a manifest of log files and their sizes from SSH hosts and HTTP URLs. process merges
 * resource-bundle entries with caller-supplied properties, turns each
 * "performance.manifest.ssh.host*" value into a per-host SshLogManifestData and every
 * "performance.manifest.http.url*" value into one shared StagingHttpLogManifestData. writeTo then
 * asks each source for its files and writes one "::"-separated line per file. main translates
 * command-line options into those same property keys and filter settings before calling process
 * and writeTo. Filter flags and patterns must be set before process, because they are copied onto
 * sources only when a source is created; writeTo only reads what process built, so process must
 * run first.
 */
package com.linkedin.performance.fetcher;

import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Class that parses the properties file & the cmd line params relating to the
 * tests & then generates a manifest for the test
 * 
 * 
 */
public class GenericLogManifestProcessor {
	private static final Log LOG = LogFactory.getLog(GenericLogManifestProcessor.class);
	/**
	 * Stays null until set, then is resolved lazily by getOutputFileName, which may overwrite it
	 * with a property value or the default path.
	 */
	private String outputFileName = null;
	/**
	 * Null when no bundle name was given or loading failed; process then relies on the additional
	 * properties alone.
	 */
	private ResourceBundle _resource = null;
	/**
	 * Merged view filled by process: bundle entries first, then additional properties, so an
	 * additional property replaces a bundle entry with the same key.
	 */
	private Map<String, String> propertiesMap = new HashMap<String, String>();
	/**
	 * Lower-cased host name to the trimmed directories already registered for it, used to skip
	 * duplicates when a host appears in several entries.
	 */
	private Map<String, List<String>> sshIncludedMap = new HashMap<String, List<String>>();
	/**
	 * Used only as a set of URLs already given to httpClient; every value stored is null.
	 */
	private Map<String, String> httpIncludeMap = new HashMap<String, String>();
	/**
	 * One SSH source per lower-cased host name; writeTo iterates these.
	 */
	private Map<String, SshLogManifestData> sshClientMap = new HashMap<String, SshLogManifestData>();
	/**
	 * Single HTTP source shared by all URL entries, created on the first URL key process meets.
	 */
	private StagingHttpLogManifestData httpClient = null;
	/**
	 * Separates key=value fields inside a host entry and in every manifest line.
	 */
	private static final String _valDelimiter = "::";
	private Map<String, String> additionalProperties = null;
	/**
	 * Null or empty pattern lists leave each source with its own patterns; process forwards only
	 * non-empty lists.
	 */
	private String[] sshPatterns = null;
	private List<String> includeFilterPatterns = null;
	private List<String> excludeFilterPatterns = null;
	private List<String> mustIncludeFilterPatterns = null;
	/**
	 * True means keep the sources' defaults; process forwards a flag only when it has been set to
	 * false.
	 */
	private boolean useDefaultIncludeFilters = true;
	private boolean useDefaultExcludeFilters = true;
	private boolean useDefaultMustIncludeFilters = true;
	

	public boolean isUseDefaultIncludeFilters() {
		return useDefaultIncludeFilters;
	}

	public void setUseDefaultIncludeFilters(boolean useDefaultIncludeFilters) {
		this.useDefaultIncludeFilters = useDefaultIncludeFilters;
	}

	public boolean isUseDefaultExcludeFilters() {
		return useDefaultExcludeFilters;
	}

	public void setUseDefaultExcludeFilters(boolean useDefaultExcludeFilters) {
		this.useDefaultExcludeFilters = useDefaultExcludeFilters;
	}

	public boolean isUseDefaultMustIncludeFilters() {
		return useDefaultMustIncludeFilters;
	}

	public void setUseDefaultMustIncludeFilters(boolean useDefaultMustIncludeFilters) {
		this.useDefaultMustIncludeFilters = useDefaultMustIncludeFilters;
	}

	public void setIncludePatterns(List<String> patterns) {
		this.includeFilterPatterns = patterns;
	}

	public void setMustIncludePatterns(List<String> patterns) {
		this.mustIncludeFilterPatterns = patterns;
	}

	public void setExcludePatterns(List<String> patterns) {
		this.excludeFilterPatterns = patterns;
	}
	
	public void setSshPattern(String[] patterns) {
		this.sshPatterns = patterns;
	}

	/**
	 * A null or empty name skips bundle loading; a failed lookup is logged and the processor still
	 * works from additional properties.
	 */
	public GenericLogManifestProcessor(String propertyFileName) {
		if (!StringParseUtility.isEmptyOrNull(propertyFileName)) {
			try {
				_resource = ResourceBundle.getBundle(propertyFileName);
			} catch (Exception e) {
				if(LOG.isWarnEnabled())
				    LOG.warn(e, e);
			}
		}
	}

	public void setOutputFileName(String fileName) {
		this.outputFileName = fileName;
	}

	/**
	 * Resolution order is the setter value, then the "performance.manifest.outputfilename"
	 * property, which exists only after process has filled propertiesMap, then logmanifest.txt in
	 * the current working directory. A name for which createFile throws or returns null also falls
	 * back to that default.
	 */
	private String getOutputFileName() {
		if (outputFileName == null) {
			if(propertiesMap.containsKey("performance.manifest.outputfilename")) {
				outputFileName = propertiesMap.get("performance.manifest.outputfilename");
			}
		}
		if (outputFileName == null) {
			outputFileName = new File("").getAbsolutePath();
			outputFileName = outputFileName + File.separator + "logmanifest.txt";
		} else {
			try {
				File f = StringParseUtility.createFile(outputFileName);
				if (f == null) {
					throw new Exception("Null File");
				}
			} catch (Exception e) {
				if(LOG.isWarnEnabled())
				    LOG.warn(e, e);
				outputFileName = new File("").getAbsolutePath();
				outputFileName = outputFileName + File.separator + "logmanifest.txt";
			}
		}
		return outputFileName;
	}

	/**
	 * Replaces the whole map and keeps the caller's reference, unlike addAdditionalProperties,
	 * which copies entries into the held map.
	 */
	public void setAdditionalProperties(Map<String, String> add) {
		this.additionalProperties = add;
	}

	public void addAdditionalProperties(Map<String, String> add) {
		if (additionalProperties == null) {
			additionalProperties = new HashMap<String, String>();
		}
		if (add != null) {
			additionalProperties.putAll(add);
		}
	}

	/**
	 * Merges the bundle and additional properties, then builds the ssh and
	 * http sources from the host and url entries.
	 */
	public void process() {
		long time1 = System.currentTimeMillis();
		// Bundle keys are copied first so the additional properties loaded next win on a shared
		// key.
		if (_resource != null) {
			Enumeration<String> en = _resource.getKeys();
			while (en.hasMoreElements()) {
				String key = en.nextElement();
				String value = _resource.getString(key);
				propertiesMap.put(key, value);
			}
		}
		if (additionalProperties != null) {
			for (String key : additionalProperties.keySet()) {
				String val = additionalProperties.get(key);
				propertiesMap.put(key, val);
			}
		}
		// HashMap iteration order is unspecified, so when several keys name the same host, which
		// one creates its source (and so supplies USER, PWD and PORT) is not fixed.
		for (String key : propertiesMap.keySet()) {
			if (key.startsWith("performance.manifest.ssh.host")) {
				try {
					String value = propertiesMap.get(key);
					// One value may hold several comma-separated entries, each optionally in
					// brackets, such as "[HOST=a::USER=u::PWD=p::DIRS=/x:/y],[HOST=b::...]".
					String[] vals = value.split(",");
					for (int i = 0; i < vals.length; i++) {
						try {
							String tStr = vals[i].trim();
							if (tStr.startsWith("[")) {
								tStr = tStr.substring(1);
							}
							if (tStr.endsWith("]")) {
								tStr = tStr.substring(0, tStr.length() - 1);
							}
							tStr = tStr.trim();
							Map<String, String> pairMap = new HashMap<String, String>();
							String[] infos = tStr.split(_valDelimiter);
							for (int j = 0; j < infos.length; j++) {
								// A field whose value itself contains "=" splits into more than
								// two parts and is silently dropped.
								String[] pair = infos[j].split("=");
								if (pair.length == 2) {
									String tKey = pair[0].trim();
									String tVal = pair[1].trim();
									// Keys are upper-cased so "host=" and "HOST=" both match;
									// values keep their case.
									pairMap.put(tKey.toUpperCase(), tVal);
								}
							}
								// An entry without HOST throws a NullPointerException here, caught
								// below so only that entry is skipped; lower-casing merges names
								// that differ only in case.
								String hName = pairMap.get("HOST").toLowerCase().trim();
								// For a host already seen, only unseen directories are appended;
								// the later entry's USER, PWD and PORT are ignored, and a missing
								// DIRS throws and skips the entry.
								if (this.sshIncludedMap.containsKey(hName)) {
									String dir = pairMap.get("DIRS");
									List<String> list = this.sshIncludedMap.get(hName);
									String[] dirs = dir.split(":");
									SshLogManifestData sd = this.sshClientMap.get(hName);
									for (int k = 0; k < dirs.length; k++) {
										if (!list.contains(dirs[k].trim())) {
											sd.addSourcePaths(new String[] { dirs[k].trim() });
											list.add(dirs[k].trim());
										}
									}
								} else {
									// -1 marks "no port"; a non-numeric PORT throws
									// NumberFormatException and the entry is skipped by the catch
									// below.
									int port = -1;
									String user = pairMap.get("USER");
									String pwd = pairMap.get("PWD");
									if(pairMap.containsKey("PORT")) {
										port = Integer.parseInt(pairMap.get("PORT").trim());
									}
									// An entry without DIRS creates no source and no include list,
									// so a later entry for the same host is handled as new.
									if (pairMap.containsKey("DIRS")) {
										SshLogManifestData sd = new SshLogManifestData(hName, user, pwd, port);
										if(!this.isUseDefaultIncludeFilters())
											sd.setUseDefaultIncludeFilters(useDefaultIncludeFilters);
										if(!this.isUseDefaultExcludeFilters())
											sd.setUseDefaultExcludeFilters(useDefaultExcludeFilters);
										if(!this.isUseDefaultMustIncludeFilters())
											sd.setUseDefaultMustIncludeFilters(useDefaultMustIncludeFilters);
										if(this.sshPatterns != null) {
											sd.setSshPatterns(this.sshPatterns);
										}
										if(this.includeFilterPatterns != null && this.includeFilterPatterns.size() > 0)
											sd.setIncludePatterns(this.includeFilterPatterns);
										if(this.excludeFilterPatterns != null && this.excludeFilterPatterns.size() > 0)
											sd.setExcludePatterns(this.excludeFilterPatterns);
										if(this.mustIncludeFilterPatterns != null && this.mustIncludeFilterPatterns.size() > 0)
											sd.setMustIncludePatterns(this.mustIncludeFilterPatterns);
										String dir = pairMap.get("DIRS");
										String[] dirs = dir.split(":");
										// The include list built next holds trimmed names, and
										// later duplicate checks for this host compare against
										// those.
										sd.setSourcePaths(dirs);
										sshClientMap.put(hName, sd);
										List<String> inc = new ArrayList<String>();
										for (int k = 0; k < dirs.length; k++) {
											inc.add(dirs[k].trim());
										}
										sshIncludedMap.put(hName, inc);
									}
								}
						} catch (Exception e) {
							if(LOG.isWarnEnabled())
							    LOG.warn(e, e);
						}
					}
				} catch (Exception e) {
					if(LOG.isWarnEnabled())
					    LOG.warn(e, e);
				}
			} else if (key.startsWith("performance.manifest.http.url")) {
				String u = propertiesMap.get(key);
				// URLs are split on commas without trimming, so duplicate detection compares the
				// exact strings.
				String[] urls = u.split(",");
				// The first URL key creates the client and applies flags and patterns; later keys
				// only add URLs not yet in httpIncludeMap.
				if (httpClient == null) {
					httpClient = new StagingHttpLogManifestData();
					if(!this.isUseDefaultIncludeFilters())
						httpClient.setUseDefaultIncludeFilters(useDefaultIncludeFilters);
					if(!this.isUseDefaultExcludeFilters())
						httpClient.setUseDefaultExcludeFilters(useDefaultExcludeFilters);
					if(!this.isUseDefaultMustIncludeFilters())
						httpClient.setUseDefaultMustIncludeFilters(useDefaultMustIncludeFilters);
					if(this.includeFilterPatterns != null && this.includeFilterPatterns.size() > 0) {
						this.httpClient.setIncludePatterns(this.includeFilterPatterns);
					}
					if(this.excludeFilterPatterns != null && this.excludeFilterPatterns.size() > 0) {
						this.httpClient.setExcludePatterns(this.excludeFilterPatterns);
					}
					if(this.mustIncludeFilterPatterns != null && this.mustIncludeFilterPatterns.size() > 0) {
						this.httpClient.setMustIncludePatterns(this.mustIncludeFilterPatterns);
					}
					httpClient.setSourcePaths(urls);
					for (int i = 0; i < urls.length; i++) {
						httpIncludeMap.put(urls[i], null);
					}
				} else {
					for (int i = 0; i < urls.length; i++) {
						if (!httpIncludeMap.containsKey(urls[i])) {
							httpClient.addSourcePaths(new String[] { urls[i] });
							httpIncludeMap.put(urls[i], null);
						}
					}
				}
			}
		}
		if(LOG.isInfoEnabled()) 
			LOG.info("Time taken by GenericLogManifestProcessor: " + (System.currentTimeMillis() - time1));
	}

	/**
	 * Writes one line per file found, with SSH hosts first and then HTTP; a failure for one host
	 * is logged and the loop moves on to the next host. An error while opening the writer is not
	 * caught and propagates to the caller.
	 */
	public void writeTo() throws Exception {
		String fName = this.getOutputFileName();
		Writer w = StringParseUtility.getWriterToFile(StringParseUtility.createFile(fName), false);
		if (sshClientMap != null) {
			long time1 = System.currentTimeMillis();
			for (String key : sshClientMap.keySet()) {
				SshLogManifestData sd = sshClientMap.get(key);
				try {
					// Maps each remote file path to its size; a null result writes nothing for
					// this host.
					Map<String, Long> data = sd.getFilesWithSize();
					if (data != null) {
						String host = sd.getHost();
						String user = sd.getUser();
						String pwd = sd.getPassword();
						int port = sd.getPort();
						for (String k : data.keySet()) {
							// A negative port omits the PORT field, giving for example
							// "TYPE=ssh::HOST=h::USER=u::PASSWORD=p::URL=/x/a.log::SIZE=42"; the
							// input key PWD is written out as PASSWORD.
							if(port < 0) {
								w.write("TYPE=ssh" + _valDelimiter + "HOST=" + host + _valDelimiter + "USER=" + user + _valDelimiter
										+ "PASSWORD=" + pwd + _valDelimiter + "URL=" + k + _valDelimiter + "SIZE=" + data.get(k).longValue()
										+ "\n");
								// Flushing after every line keeps already written lines in the
								// file if a later host or write fails.
								w.flush();
							} else {
								w.write("TYPE=ssh" + _valDelimiter + "HOST=" + host + _valDelimiter + "USER=" + user + _valDelimiter
										+ "PASSWORD=" + pwd + _valDelimiter + "PORT=" + port + _valDelimiter + "URL=" + k + _valDelimiter 
										+ "SIZE=" + data.get(k).longValue()
										+ "\n");
								w.flush();
							}
						}
					}
				} catch (Exception e) {
					if(LOG.isWarnEnabled())
					    LOG.warn(e, e);
				}
			}
			if(LOG.isInfoEnabled()) 
				LOG.info("Time For SSH Check point: " + (System.currentTimeMillis() - time1) + " ms");
		}
		if (httpClient != null) {
			long time1 = System.currentTimeMillis();
			try {
				// A null map throws here and is caught, so the HTTP section is then skipped
				// entirely.
				Map<String, Long> data = httpClient.getFilesWithSize();
				for (String k : data.keySet()) {
					w.write("TYPE=http" + _valDelimiter + "URL=" + k + _valDelimiter + "SIZE=" + data.get(k).longValue() + "\n");
					w.flush();
				}
			} catch (Exception e) {
				if(LOG.isWarnEnabled())
				    LOG.warn(e, e);
			}
			if(LOG.isInfoEnabled()) 
			    LOG.info("Time For Http Check point: " + (System.currentTimeMillis() - time1) + " ms");
		}
		try {
			// Close failures are only logged.
			w.close();
		} catch (Exception e) {
			if(LOG.isWarnEnabled())
			    LOG.warn(e, e);
		}
	}

	/**
	 * Parses options, converts the host and URL options into "performance.manifest.ssh.hostadd<n>"
	 * and "performance.manifest.http.urladd<n>" properties, then runs process and writeTo. A value
	 * of "none" is treated as absent for propfile, hosts, url, ifp, efp and mip.
	 */
	public static void main(String[] args) {
		String usageInfo = "Options";
		Options options = new Options();
		options.addOption("url", true, "Comma separated list of Manifest URLs");
		options.addOption("hosts", true, "Comma separated list of hosts.");
		options.addOption("u", true, "Username with access to the hosts.");
		options.addOption("p", true, "Password for the username.");
		options.addOption("port", true, "Ssh port");
		options.addOption("dirs", true, "Directories from where to download file recursively");
		options.addOption("o", true, "Output File Name");
		options.addOption("propfile", true, "Properties file for configuration");
		options.addOption("sp", true, "Comma separated Log file pattern for SSH  (find command)");
		options.addOption("ifp", true, "Comma separated Include Filter patterns for generic fetching");
		options.addOption("efp", true, "Comma separated Exclude Filter patterns for generic fetching");
		options.addOption("mip", true, "Comma separated Must Include Filter patterns for generic fetching");
		options.addOption("rdip",false, "Remove default include pattern");
		options.addOption("rdep",false, "Remove default exclude pattern");
		options.addOption("rdmp",false, "Remove default must include pattern");
		CommandLine cmd = null;
		CommandLineParser parser = new PosixParser();
		try {
			// On a parse error the usage text is printed and the JVM exits with status 1, so cmd
			// is non-null afterwards.
			cmd = parser.parse(options, args);
		} catch (ParseException e) {
			System.err.println("Error parsing command line arguments");
			if(LOG.isWarnEnabled())
			    LOG.warn(e, e);
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		}
		String propFileName = null;
		if (cmd.hasOption("propfile") && !cmd.getOptionValue("propfile").trim().equalsIgnoreCase("none")) {
			propFileName = cmd.getOptionValue("propfile");
		}
		String oFile = null;
		if (cmd.hasOption("o")) {
			oFile = cmd.getOptionValue("o").trim();
		}
		String user = null;
		if (cmd.hasOption("u")) {
			user = cmd.getOptionValue("u").trim();
		}
		String pwd = null;
		if (cmd.hasOption("p")) {
			pwd = cmd.getOptionValue("p").trim();
		}
		// -1 means no global port; a non-numeric -port value throws outside any try and ends main.
		int port = -1;
		if (cmd.hasOption("port")) {
			port = Integer.parseInt(cmd.getOptionValue("port").trim());
		}
		String sshInfo = null;
		if (cmd.hasOption("hosts") && !cmd.getOptionValue("hosts").trim().equalsIgnoreCase("none")) {
			sshInfo = cmd.getOptionValue("hosts").trim();
		}
		String[] dirs = null;
		if (cmd.hasOption("dirs")) {
			String td = cmd.getOptionValue("dirs").trim();
			// The global directory list is comma-separated, unlike DIRS inside a -hosts entry,
			// which uses semicolons.
			dirs = td.split(",");
		}
		String[] urls = null;
		if (cmd.hasOption("url")) {
			String td = cmd.getOptionValue("url").trim();
			if(!td.equalsIgnoreCase("none")) {
			    urls = td.split(",");
			}
		}
		String[] sshPatts = null;
		String patt = null;
		if(cmd.hasOption("sp")) {
		    patt = cmd.getOptionValue("sp".trim());
            try {
		        sshPatts = patt.split(",");
		    } catch(Exception e) {
		    	if(LOG.isWarnEnabled())
		    	    LOG.warn(e, e);
		    }
		}
		List<String> includeFilterPatt = new ArrayList<String>();
		if(cmd.hasOption("ifp")) {
		    try {
		        String ifp = cmd.getOptionValue("ifp").trim();
		        if(! "none".equalsIgnoreCase(ifp.trim())) {
			        String[] ifps = ifp.split(",");
			        for(int i = 0; i < ifps.length; i++) {
			            includeFilterPatt.add(ifps[i]);
			        }
		        }
		    } catch(Exception e) {
		    	if(LOG.isWarnEnabled())
		    	    LOG.warn(e, e);
		    }
		}
		List<String> excludeFilterPatt = new ArrayList<String>();
		if(cmd.hasOption("efp")) {
		    try {
		        String efp = cmd.getOptionValue("efp").trim();
		        if(! "none".equalsIgnoreCase(efp.trim())) {
			        String[] efps = efp.split(",");
			        for(int i = 0; i < efps.length; i++) {
			            excludeFilterPatt.add(efps[i]);
			        }
		        }
		    } catch(Exception e) {
		    	if(LOG.isWarnEnabled())
		    	    LOG.warn(e, e);
		    }
		}
		List<String> mustIncludeFilterPatt = new ArrayList<String>();
		if(cmd.hasOption("mip")) {
		    try {
		        String mip = cmd.getOptionValue("mip").trim();
		        if(! "none".equalsIgnoreCase(mip.trim())) {
			        String[] mips = mip.split(",");
			        for(int i = 0; i < mips.length; i++) {
				        mustIncludeFilterPatt.add(mips[i]);
			        }
		        }
		    } catch(Exception e) {
		    	if(LOG.isWarnEnabled())
		    	    LOG.warn(e, e);
		    }
		}
		// Each comma-separated -hosts entry becomes a hostadd property whose value has the same
		// bracketed field format process parses.
		Map<String, String> addProps = new HashMap<String, String>();
		if (sshInfo != null) {
			String[] vals = sshInfo.split(",");
			int cnt = 0;
			for (int i = 0; i < vals.length; i++) {
				// cnt counts every entry, including dropped ones, and starts at 1, so each entry
				// gets its own key such as hostadd1 or hostadd2.
				cnt++;
				try {
					String tStr = vals[i].trim();
					if (tStr.startsWith("[")) {
						tStr = tStr.substring(1);
					}
					if (tStr.endsWith("]")) {
						tStr = tStr.substring(0, tStr.length() - 1);
					}
					tStr = tStr.trim();
					Map<String, String> pairMap = new HashMap<String, String>();
					String[] infos = tStr.split(_valDelimiter);
					// The checks below run after each field is parsed, so the property for this
					// entry is rewritten as fields accumulate; the value left after the last field
					// is the one kept.
					for (int j = 0; j < infos.length; j++) {
						String[] pair = infos[j].split("=");
						if (pair.length == 2) {
							String tKey = pair[0].trim();
							String tVal = pair[1].trim();
							pairMap.put(tKey.toUpperCase(), tVal);
						}
						String hName = pairMap.get("HOST");
						String tuser = null;
						if(pairMap.containsKey("USER")) {
							tuser = pairMap.get("USER");
						}
						int tport = -1;
						boolean hasPort = false;
						if(pairMap.containsKey("PORT")) {
							hasPort = true;
							tport = Integer.parseInt(pairMap.get("PORT").trim());
						}
						String tpwd = null;
						if (pairMap.containsKey("PWD")) {
							tpwd = pairMap.get("PWD");
						}
						String[] tDirs = null;
						if (pairMap.containsKey("DIRS")) {
							String tmp = pairMap.get("DIRS");
							if(LOG.isDebugEnabled())
							    LOG.debug("HOST : " + hName + " DIRS in cmdline : "+ tmp);
							// Semicolons are used because commas already separate entries; the
							// directories are rejoined with ":" below to match the ":" split in
							// process, so DIRS=/a;/b becomes DIRS=/a:/b.
							tDirs = tmp.split(";");
						}
						// An entry is dropped when it has no HOST, or when USER, PWD or DIRS are
						// missing and no global -u, -p or -dirs value can fill them.
						boolean add = true;
						if (hName == null) {
							add = false;
						}
						if (add) {
							if (tuser == null) {
								if (user != null) {
									tuser = user;
								} else {
									add = false;
								}
							}
						}
						if (add) {
							if (tpwd == null) {
								if (pwd != null) {
									tpwd = pwd;
								} else {
									add = false;
								}
							}
						}
						// The global port applies only when the entry had no PORT field at all.
						if(tport < 0 && !hasPort) {
						    tport = port;
						}
						if (add) {
							if (tDirs == null || tDirs.length == 0) {
								if (dirs != null && dirs.length != 0) {
									tDirs = dirs;
								} else {
									add = false;
								}
							}
						}
						if (add) {
							String tmpVal = "";
							// Only a positive port is written, so a global or entry port of 0 or
							// -1 leaves PORT out and the source gets -1 in process.
							if(tport > 0) {
								tmpVal = "[" + "HOST=" + hName + _valDelimiter + "USER=" + tuser + _valDelimiter + "PWD="
										+ tpwd + _valDelimiter + "PORT=" + tport + _valDelimiter + "DIRS=";
							} else {
								tmpVal = "[" + "HOST=" + hName + _valDelimiter + "USER=" + tuser + _valDelimiter + "PWD="
										+ tpwd + _valDelimiter + "DIRS=";
							}
							for (int k = 0; k < tDirs.length; k++) {
								if (k == (tDirs.length - 1)) {
									tmpVal = tmpVal + tDirs[k];
								} else {
									tmpVal = tmpVal + tDirs[k] + ":";
								}
							}
							addProps.put("performance.manifest.ssh.hostadd" + cnt, tmpVal);
						}
					}
				} catch (Exception e) {
					if(LOG.isWarnEnabled())
					    LOG.warn(e, e);
				}
			}
		}
		if (urls != null) {
			int count = 0;
			for (int i = 0; i < urls.length; i++) {
				// URL keys are numbered from 0, so -url a,b gives urladd0=a and urladd1=b.
				addProps.put("performance.manifest.http.urladd" + count, urls[i]);
				count++;
			}
		}
		// Each variable is true unless its flag is present, and false turns the matching default
		// filter off on the processor.
		boolean rdip = true;
		if(cmd.hasOption("rdip")) {
			rdip = false;
		}
		boolean rdep = true;
		if(cmd.hasOption("rdep")) {
			rdep = false;
		}
		boolean rdmp = true;
		if(cmd.hasOption("rdmp")) {
			rdmp = false;
		}
		try {
			GenericLogManifestProcessor glp = new GenericLogManifestProcessor(propFileName);
			if(!rdip) {
				glp.setUseDefaultIncludeFilters(false);
			}
			if(!rdep) {
				glp.setUseDefaultExcludeFilters(false);
			}
			if(!rdmp) {
				glp.setUseDefaultMustIncludeFilters(false);
			}
			// Only non-empty maps are set, so a properties-file-only run keeps
			// additionalProperties null.
			if(addProps.size()>0) {
			    glp.setAdditionalProperties(addProps);
			}
			if (sshPatts != null) {
				glp.setSshPattern(sshPatts);
			}
			if (includeFilterPatt.size() > 0) {
				glp.setIncludePatterns(includeFilterPatt);
			}
			if (excludeFilterPatt.size() > 0) {
				glp.setExcludePatterns(excludeFilterPatt);
			}
			if (mustIncludeFilterPatt.size() > 0) {
				glp.setMustIncludePatterns(mustIncludeFilterPatt);
			}
			glp.process();
			// Set after process so that a null oFile still lets getOutputFileName fall back to the
			// property that process loaded.
			glp.setOutputFileName(oFile);
			glp.writeTo();
		} catch (Exception e) {
			if(LOG.isWarnEnabled())
			    LOG.warn(e, e);
		}
	}
}
