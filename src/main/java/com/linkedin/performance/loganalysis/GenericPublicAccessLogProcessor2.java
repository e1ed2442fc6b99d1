/*
 * Turns access-log files into per-log HTML reports and a summary page. process() collects
 * candidate paths, drops names rejected by the file-name filter or the exclude list (must-process
 * names bypass the filter), and groups the rest by parent directory and log base name. Worker
 * threads then take one group at a time from a shared DataAccess, configure a DefaultLogAnalyzer
 * for it from the property bundle, and merge its results under the _synObj2 lock into lData and
 * noMatchData. writeToHtml runs only after the workers end or the overall timeout forces them
 * down. Call order is: construct (loads the bundle), set options, then process() once.
 */
package com.linkedin.performance.loganalysis;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.performance.filters.TimeFilterCondition;
import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.loganalysis2.FileDataReader;
import com.linkedin.performance.ui.PerfSummaryPage;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.DataAccess;
import com.linkedin.util.FileInformation;
import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * The class is used to process public access log files.
 */
public class GenericPublicAccessLogProcessor2 extends AbstractLogProcessor2 {
	/**
	 * Summary page name, written into the "pa." output folder; the CSV and ".list" outputs reuse
	 * it with ".html" swapped for ".csv" or ".list". setOutputFileName replaces it.
	 */
	protected String summaryFile = "public_access_summary.html";
	/**
	 * Default file-name pattern. Group 1 captures everything up to and including "_public_access",
	 * and the per-character lookahead rejects names containing "engine" before that point.
	 * Example: "foo_public_access.log.1" gives group 1 "foo_public_access", which becomes the
	 * grouping and settings key.
	 */
	protected String _defaultPattern = "^(((?!engine).)*_public_access)(?:.*).log.*$";
	/**
	 * Matches names with "_reduced_public_access" followed later by ".log".
	 */
	protected Pattern _reducedPattern = Pattern.compile(".*_reduced_public_access(?:.*)\\.log.*");
	/**
	 * Matches names with "_full_public_access" followed later by ".log".
	 */
	protected Pattern _fullPattern = Pattern.compile(".*_full_public_access(?:.*)\\.log.*");
	
	/**
	 * Log base name mapped to the default primary line regex. applySpecificSettings consults it
	 * only when the bundle has no per-file primaryincludepattern key.
	 */
	private static Map<String, String> defaultPublicAccessPatterns = new HashMap<String, String>();
	/**
	 * Log base name mapped to a ";"-separated list of group positions. Used only when the bundle
	 * has no per-file primarygroupposition key.
	 */
	private static Map<String, String> defaultPublicAccessPatternsPos = new HashMap<String, String>();
	/**
	 * Secondary-pattern counterpart of defaultPublicAccessPatterns, with the same
	 * per-file-key-first lookup.
	 */
	private static Map<String, String> defaultSecPublicAccessPatterns = new HashMap<String, String>();
	/**
	 * Secondary-pattern counterpart of defaultPublicAccessPatternsPos.
	 */
	private static Map<String, String> defaultSecPublicAccessPatternsPos = new HashMap<String, String>();
	/**
	 * Line regex. Group 1 is a "yyyy/mm/dd h:m:s.mmm" timestamp. Group 2 is the token after a
	 * required "(word," prefix inside the first bracket, plus an optional ",/in/" or ",/pub/" part
	 * and one more comma item. Groups 3 and 4 are the next two bracketed fields, group 5 is the
	 * first word after them, and group 6 is the digits in the trailing "in Nms".
	 */
	private static final String PROFILE_SVCS_PATTERN="^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[\\(\\w+[^,]*,(\\w+[^,]*(?:,/(?:in|pub)/){0,1}(?:,(?:[a-zA-Z]|/[a-zA-Z])\\w*[^,:;%]*){0,1})[^\\]]*\\](?:\\[[^\\]]*\\])*\\] \\[([^\\]]*)\\] \\[([^\\]]*)\\] (\\w+).* in (\\d+)ms\\s{0,1}$";
	/**
	 * Same group layout as PROFILE_SVCS_PATTERN. Here the "(word," prefix is optional, the entry
	 * group may match nothing, and the bracket closing the first field is optional.
	 */
	private static final String MEDIA_BACKEND_PATT="^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[(?:\\(\\w+[^,]*,){0,1}((?:\\w+[^,]*(?:,[/a-zA-Z]\\w*[^,:;%]*){0,1}){0,1})[^\\]]*\\]?(?:\\[[^\\]]*\\])*\\] \\[([^\\]]*)\\] \\[([^\\]]*)\\] (\\w+).* in (\\d+)ms\\s{0,1}$";
	
	/**
	 * Column index to sort type for the summary table, matching getTableHeadings. Column 0 is the
	 * blank expand column and has no entry, column 2 (Log File) sorts as text, and columns 1 and 3
	 * to 11 sort as numbers.
	 */
	protected static Map<Integer, String> tableSortMap = new HashMap<Integer, String>();
	/**
	 * Static, so it is shared by every instance in the JVM. It tells PerfSummaryPage whether an
	 * earlier writeToHtml already handled the resource files. It is read and set only under
	 * _synObj11.
	 */
	private static boolean resFileCopied = false;
	private static final Object _synObj11 = new Object();
	protected Map<String, String> rejectedMap = new HashMap<String, String>();
	/**
	 * Input file name mapped to its match and no-match counts. Worker threads write it under
	 * _synObj2, and writeToHtml reads it after the workers stop.
	 */
	private Map<String, NoMatchData> noMatchData = new HashMap<String, NoMatchData>();
	/**
	 * Static set, keys only (values are null). A name that isListed finds here is processed even
	 * if the file filter rejects it, unless the exclude list also lists it.
	 */
	private static Map<String, String> mustProcessMap = new HashMap<String, String>();
	/**
	 * Static set, keys only. A listed name is always rejected, and this check runs after the
	 * must-process override, so exclusion wins.
	 */
	private static Map<String, String> excludeMap = new HashMap<String, String>();
	/**
	 * Passed to every DefaultLogAnalyzer in applySpecificSettings; main clears it for -noservice.
	 */
	private boolean addServiceInfo=true;
	/**
	 * Group 1 is the text after the last "_" that follows ".log" and an optional
	 * ".yyyy-mm-dd-N.gz" suffix. Example: "x.log.gz_hostA" gives "hostA", because ".gz" lacks the
	 * date part and is absorbed by ".*".
	 */
	protected static Pattern hostNameExtractPattern = Pattern.compile("\\.log(?:\\.\\d{4}\\-\\d{2}\\-\\d{2}-\\d+\\.gz){0,1}.*_(.*)$");

	static {
		// Column sort types for columns 1 to 11; see tableSortMap.
		tableSortMap.put(1, "digit");
		tableSortMap.put(2, "text");
		tableSortMap.put(3, "digit");
		tableSortMap.put(4, "digit");
		tableSortMap.put(5, "digit");
		tableSortMap.put(6, "digit");
		tableSortMap.put(7, "digit");
		tableSortMap.put(8, "digit");
		tableSortMap.put(9, "digit");
		tableSortMap.put(10, "digit");
		tableSortMap.put(11, "digit");
		// Both variants of a log share one regex. These apply only when the bundle has no per-file
		// primaryincludepattern.
		defaultPublicAccessPatterns.put("profile-svcs_full_public_access", PROFILE_SVCS_PATTERN);
		defaultPublicAccessPatterns.put("profile-svcs_reduced_public_access", PROFILE_SVCS_PATTERN);
		defaultPublicAccessPatterns.put("media_backend_reduced_public_access", MEDIA_BACKEND_PATT);
		defaultPublicAccessPatterns.put("media-backend_full_public_access", MEDIA_BACKEND_PATT);
		// This name is on the must-process list for every run before any addMustProcessFiles call.
		mustProcessMap.put("lmt_full_public_access", null);
	}
	
	/**
	 * Counts for one analysed group whose analyzer reported unmatched lines. The debug table shows
	 * them and adds them together for Total Lines.
	 */
	public static class NoMatchData {
		String noMatchFileName = null;
		int matchCount = 0;
		int noMatchCount = 0;
		
		
		public String getNoMatchFileName() {
			return noMatchFileName;
		}
		public void setNoMatchFileName(String noMatchFileName) {
			this.noMatchFileName = noMatchFileName;
		}
		public int getMatchCount() {
			return matchCount;
		}
		/**
		 * Values of 0 or less are ignored, so a fresh object keeps 0. Example: setMatchCount(-3)
		 * leaves 0, and setMatchCount(7) stores 7.
		 */
		public void setMatchCount(int matchCount) {
			if(matchCount > 0) {
				this.matchCount = matchCount;
			}
		}
		public int getNoMatchCount() {
			return noMatchCount;
		}
		/**
		 * Same rule as setMatchCount: non-positive input leaves the previous value in place.
		 */
		public void setNoMatchCount(int noMatchCount) {
			if(noMatchCount > 0) {
				this.noMatchCount = noMatchCount;
			}
		}
	}
	
	/**
	 * A non-empty publicAccessPattern replaces the default file-name pattern.
	 * getPublicAccessFileName reads group 1 of it, so the pattern needs at least one capturing
	 * group. The bundle is read last, so allProperties is ready before process().
	 */
	public GenericPublicAccessLogProcessor2(String propertyFileName, String publicAccessPattern) {
		this.propertyFileName = propertyFileName;
		if(!StringParseUtility.isEmptyOrNull(publicAccessPattern)) {
			_pattern = Pattern.compile(publicAccessPattern);
		} else {
			_pattern = Pattern.compile(_defaultPattern);
		}
		
		readOptions();
	}
	
	/**
	 * Uses the default file-name pattern and loads the named bundle. A null name loads nothing.
	 */
	public GenericPublicAccessLogProcessor2(String propertyFileName) {
		this.propertyFileName = propertyFileName;
		_pattern = Pattern.compile(_defaultPattern);		
		readOptions();
	}
	
	/**
	 * Static, so the entry applies to all instances and must be added before process() reads the
	 * list. Null or empty names are ignored.
	 */
	public static void addMustProcessFiles(String fileName) {
		if(!StringParseUtility.isEmptyOrNull(fileName)) {
			mustProcessMap.put(fileName, null);
		}
	}
	
	/**
	 * Only the last path element is examined. Returns "" when the pattern does not match, and
	 * getHtmlRow then adds no host suffix.
	 */
	protected String extractHostName(String fName) {
		File f = new File(fName);
		String tmp = f.getName();
		Matcher m = hostNameExtractPattern.matcher(tmp);
		
		if(m.find()) {
			return m.group(1).trim();
		}
		
		return "";
	}
	
	public void setAddServiceInfo(boolean add) {
		addServiceInfo=add;
	}
	
	public boolean getAddServiceInfo() {
		return addServiceInfo;
	}
	
	/**
	 * Static, like the must-process list; null or empty names are ignored and entries must exist
	 * before process().
	 */
	public static void addExcludeFiles(String fileName) {
		if(!StringParseUtility.isEmptyOrNull(fileName)) {
			excludeMap.put(fileName, null);
		}
	}
	
	/**
	 * Worker threads call this concurrently, so the shared counter is updated under the base-class
	 * lock _synObj3.
	 */
	protected void incrementNumberOfFilesProcessed() {
		synchronized(_synObj3) {
			numberOfFilesProcessed++;
		}
	}
	
	
	
	/**
	 * Returns -1 when filesP holds no entry for the path. process() resets filesP to an empty map.
	 */
	protected int getLogFileType(String file) {
		if(filesP.containsKey(file)) {
			return filesP.get(file);
		} else {
			return -1; //UNKNOWN type;
		}
	}
	
	
	@Override
	protected void readOptions() {
		// A null property name leaves every default untouched. Otherwise each bundle key is copied
		// into allProperties, which applySpecificSettings later queries. A missing bundle lands in
		// the outer catch and only prints a message.
		if(propertyFileName == null) {
			//Nothing to do
		} else {
			try {
				ResourceBundle resource = ResourceBundle.getBundle(propertyFileName);
			
				//Enumerate all the properties
				Enumeration<String> ens = resource.getKeys();
				while(ens.hasMoreElements()) {
					String key = ens.nextElement();
					String value = resource.getString(key);
				
					allProperties.put(key, value);
				}
		
				//Set <code>defaultFilterCondition</code>
				try {
					// Default time filter precedence. With begintime present, duration is used
					// before endtime. Without begintime, a filter is built only when both endtime
					// and duration exist. Begintime alone, or endtime alone, sets no filter. A
					// parse failure prints a trace and leaves defaultFilterCondition unchanged.
					if(allProperties.containsKey("performance.loganalysis.pa.default.begintime")) {
						String beginStr = allProperties.get("performance.loganalysis.pa.default.begintime");
						Date begDate = _sdf.parse(beginStr);
						if(allProperties.containsKey("performance.loganalysis.pa.default.duration")) {
							// Example: begintime plus duration "3600" calls getTimeFilter(begDate,
							// 3600L); any endtime key is then ignored.
							long dur = Long.parseLong(allProperties.get("performance.loganalysis.pa.default.duration").trim());
							defaultFilterCondition = TimeFilterCondition.getTimeFilter(begDate, dur);
						} else if(allProperties.containsKey("performance.loganalysis.pa.default.endtime")) {
							String endStr = allProperties.get("performance.loganalysis.pa.default.endtime");
							Date endDate = _sdf.parse(endStr);
							defaultFilterCondition = TimeFilterCondition.getTimeFilter(begDate, endDate);
						}
					} else if(allProperties.containsKey("performance.loganalysis.pa.default.endtime")) {
						String endStr = allProperties.get("performance.loganalysis.pa.default.endtime");
						Date endDate = _sdf.parse(endStr);
						if(allProperties.containsKey("performance.loganalysis.pa.default.duration")) {
							long dur = Long.parseLong(allProperties.get("performance.loganalysis.pa.default.duration").trim());
							defaultFilterCondition = TimeFilterCondition.getTimeFilter(dur, endDate);
						}
					}	
				} catch(Exception e) {
					e.printStackTrace();
				}	
				
				//Set <code>plotMinuteOnlyGraph</code> variable.
				try {
					//Use minute scale
					if(allProperties.containsKey("performance.loganalysis.pa.default.useminutescale")) {
						// Sets the global minute-scale flag. applySpecificSettings later copies it
						// to each analyzer without a per-file override.
						plotMinuteOnlyGraph = validateBoolean(allProperties.get("performance.loganalysis.pa.default.useminutescale"),false);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			} catch(Exception e) {
				e.printStackTrace();
				System.out.println("Error in finding property file. Trying to use default values for Processing");
			}
		}
	}
	
	/**
	 * The first result for a key is stored as given. Later results with the same key are merged
	 * into it with addData, all under _synObj2. The key is the log base name, so groups from
	 * different directories with the same base name end up in one summary row.
	 */
	protected void addToPublicAccessProcessedData(String key, GenericLogProcessedData gpd) {
		synchronized(_synObj2) {
			if(!lData.containsKey(key)) {
				lData.put(key, gpd);
			} else {
				GenericLogProcessedData tmp = lData.get(key);
				tmp.addData(gpd);
			}
		}
	}
	
	/**
	 * A null key is skipped; a repeated key replaces the earlier counts.
	 */
	protected void addToNoMatchData(String key, NoMatchData nmd) {
		synchronized(_synObj2) {
			if(key != null) {
				noMatchData.put(key,  nmd);
			}
		}
	}
	
	/**
	 * Returns group 1 of _pattern applied to the last path element, or the whole file name when it
	 * does not match. Example: "/logs/a/foo_public_access.log.2" gives "foo_public_access". This
	 * value is the grouping key in process, the settings key, the lData key and the CSV log key.
	 */
	protected String getPublicAccessFileName(String path) {
		File fl = new File(path);
		String tFName = fl.getName();
		Matcher mat = _pattern.matcher(tFName);
		if(mat.find()) {
			return mat.group(1);
		} 
		return tFName;
	}
	
	@Override
	protected void applySpecificSettings(String fileName, LogAnalyzer2 la, String type) throws Exception {
					
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".primaryincludepattern")) {
			String patt = allProperties.get("performance.loganalysis." + type + fileName + ".primaryincludepattern");
			if(patt != null) {
				la.setIncludePattern(patt);
			}
		} else if (defaultPublicAccessPatterns.containsKey(fileName)) {
			String patt = defaultPublicAccessPatterns.get(fileName);
			la.setIncludePattern(patt);
		}
		
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".primarygroupposition")) {
			// Positions are read by index as Date, Entry, Api, Time, Service. Each item is parsed
			// on its own; a missing or non-numeric item only prints a trace and drops that name
			// from the map. Example: ["1","2","3","6"] gives Date=[1], Entry=[2], Api=[3],
			// Time=[6], and no Service, because index 4 throws and is caught.
			String[] pos = validateStringArray(allProperties.get("performance.loganalysis." + type + fileName + ".primarygroupposition"), ";", 4);
			if(pos != null) {
				Map<String,List<Integer>> tMap = new HashMap<String,List<Integer>>();
				
				try {
					List<Integer> l0 = new ArrayList<Integer>();
					int n0 = Integer.parseInt(pos[0].trim());
					l0.add(n0);
					tMap.put("Date", l0);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				try {
					List<Integer> l0 = new ArrayList<Integer>();
					int n0 = Integer.parseInt(pos[1].trim());
					l0.add(n0);
					tMap.put("Entry", l0);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				try {
					List<Integer> l0 = new ArrayList<Integer>();
					int n0 = Integer.parseInt(pos[2].trim());
					l0.add(n0);
					tMap.put("Api", l0);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				try {
					List<Integer> l0 = new ArrayList<Integer>();
					int n0 = Integer.parseInt(pos[3].trim());
					l0.add(n0);
					tMap.put("Time", l0);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				try {
					List<Integer> l0 = new ArrayList<Integer>();
					int n0 = Integer.parseInt(pos[4].trim());
					l0.add(n0);
					tMap.put("Service", l0);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				la.setGroupInformation(tMap);
			}
		} else if (defaultPublicAccessPatternsPos.containsKey(fileName)) {
			String s = defaultPublicAccessPatternsPos.get(fileName);
			String[] pos = validateStringArray(s, ";", 4);
			
			if(pos != null) {
				Map<String,List<Integer>> tMap = new HashMap<String,List<Integer>>();
				
				try {
					List<Integer> l0 = new ArrayList<Integer>();
					int n0 = Integer.parseInt(pos[0].trim());
					l0.add(n0);
					tMap.put("Date", l0);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				try {
					List<Integer> l0 = new ArrayList<Integer>();
					int n0 = Integer.parseInt(pos[1].trim());
					l0.add(n0);
					tMap.put("Entry", l0);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				try {
					List<Integer> l0 = new ArrayList<Integer>();
					int n0 = Integer.parseInt(pos[2].trim());
					l0.add(n0);
					tMap.put("Api", l0);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				try {
					List<Integer> l0 = new ArrayList<Integer>();
					int n0 = Integer.parseInt(pos[3].trim());
					l0.add(n0);
					tMap.put("Time", l0);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				try {
					List<Integer> l0 = new ArrayList<Integer>();
					int n0 = Integer.parseInt(pos[4].trim());
					l0.add(n0);
					tMap.put("Service", l0);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				la.setGroupInformation(tMap);
			}
		}
		
		// Secondary line regex, with the same per-file-first, static-default-second lookup as the
		// primary one.
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".secondaryincludepattern")) {
			String patt = allProperties.get("performance.loganalysis." + type + fileName + ".secondaryincludepattern");
			if(patt != null) {
				la.setSecondaryIncludePattern(patt);
			}
		} else if (defaultSecPublicAccessPatterns.containsKey(fileName)) {
			String patt = defaultSecPublicAccessPatterns.get(fileName);
			la.setSecondaryIncludePattern(patt);
		}
		
		// Secondary positions use the same five names and the same per-item error handling as the
		// primary positions.
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".secondarygroupposition")) {
			String[] pos = validateStringArray(allProperties.get("performance.loganalysis." + type + fileName + ".secondarygroupposition"), ";", 4);
			if(pos != null) {
				Map<String,List<Integer>> tMap = new HashMap<String,List<Integer>>();
				
				try {
					List<Integer> l0 = new ArrayList<Integer>();
					int n0 = Integer.parseInt(pos[0].trim());
					l0.add(n0);
					tMap.put("Date", l0);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				try {
					List<Integer> l0 = new ArrayList<Integer>();
					int n0 = Integer.parseInt(pos[1].trim());
					l0.add(n0);
					tMap.put("Entry", l0);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				try {
					List<Integer> l0 = new ArrayList<Integer>();
					int n0 = Integer.parseInt(pos[2].trim());
					l0.add(n0);
					tMap.put("Api", l0);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				try {
					List<Integer> l0 = new ArrayList<Integer>();
					int n0 = Integer.parseInt(pos[3].trim());
					l0.add(n0);
					tMap.put("Time", l0);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				try {
					List<Integer> l0 = new ArrayList<Integer>();
					int n0 = Integer.parseInt(pos[4].trim());
					l0.add(n0);
					tMap.put("Service", l0);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				la.setSecondaryGroupInformation(tMap);
			}
		} else if (defaultSecPublicAccessPatternsPos.containsKey(fileName)) {
			String s = defaultSecPublicAccessPatternsPos.get(fileName);
			String[] pos = validateStringArray(s, ";", 4);
			
			if(pos != null) {
				Map<String,List<Integer>> tMap = new HashMap<String,List<Integer>>();
				
				try {
					List<Integer> l0 = new ArrayList<Integer>();
					int n0 = Integer.parseInt(pos[0].trim());
					l0.add(n0);
					tMap.put("Date", l0);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				try {
					List<Integer> l0 = new ArrayList<Integer>();
					int n0 = Integer.parseInt(pos[1].trim());
					l0.add(n0);
					tMap.put("Entry", l0);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				try {
					List<Integer> l0 = new ArrayList<Integer>();
					int n0 = Integer.parseInt(pos[2].trim());
					l0.add(n0);
					tMap.put("Api", l0);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				try {
					List<Integer> l0 = new ArrayList<Integer>();
					int n0 = Integer.parseInt(pos[3].trim());
					l0.add(n0);
					tMap.put("Time", l0);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				try {
					List<Integer> l0 = new ArrayList<Integer>();
					int n0 = Integer.parseInt(pos[4].trim());
					l0.add(n0);
					tMap.put("Service", l0);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				la.setSecondaryGroupInformation(tMap);
			}
		}
				
		//AddApiAndEntryTable 
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".addapiandentrytable")) {
			la.setAddApiAndEntryTable(validateBoolean(allProperties.get("performance.loganalysis." + type + fileName + ".addapiandentrytable"),true));
		} else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".addapiandentrytable")) {
			la.setAddApiAndEntryTable(validateBoolean(allProperties.get("performance.loganalysis." + type + "default" + ".addapiandentrytable"),true));
		}
		
		//addapionlytable
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".addapionlytable")) {
			la.setAddApiOnlyTable(validateBoolean(allProperties.get("performance.loganalysis." + type + fileName + ".addapionlytable"),true));
		} else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".addapionlytable")) {
			la.setAddApiOnlyTable(validateBoolean(allProperties.get("performance.loganalysis." + type + "default" + ".addapionlytable"),true));
		}
		
		//addentryonlytable
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".addentryonlytable")) {
			la.setAddEntryOnlyTable(validateBoolean(allProperties.get("performance.loganalysis." + type + fileName + ".addentryonlytable"),true));
		} else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".addentryonlytable")) {
			la.setAddEntryOnlyTable(validateBoolean(allProperties.get("performance.loganalysis." + type + "default" + ".addentryonlytable"),true));
		}
		
		
		//Plot Common graphs for API and Entry
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".plotbasicgraphsforapiandentry")) {
			la.setPlotCommonGraphForApiAndEntry(validateBoolean(allProperties.get("performance.loganalysis." + type + fileName + ".plotbasicgraphsforapiandentry"),true));
		} else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".plotbasicgraphsforapiandentry")) {
			la.setPlotCommonGraphForApiAndEntry(validateBoolean(allProperties.get("performance.loganalysis." + type + "default" + ".plotbasicgraphsforapiandentry"),true));
		}
		
		//Plot Logrithmic graphs for API and Entry
		if(allProperties.containsKey("performance.loganalysis." + type+ fileName + ".plotlogrithmicgraphsforapiandentry")) {
			// The per-file key is built as type+fileName without spaces; it forms the same string
			// as the other keys.
			la.setPlotLogrithmicGraphForApiAndEntry(validateBoolean(allProperties.get("performance.loganalysis." + type +fileName + ".plotlogrithmicgraphsforapiandentry"),false));
		} else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".plotlogrithmicgraphsforapiandentry")) {
			la.setPlotLogrithmicGraphForApiAndEntry(validateBoolean(allProperties.get("performance.loganalysis." + type + "default" + ".plotlogrithmicgraphsforapiandentry"),false));
		}
		
		//Plot Common graphs for API Only
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".plotbasicgraphsforapionly")) {
			la.setPlotCommonGraphForApiOnly(validateBoolean(allProperties.get("performance.loganalysis." + type + fileName + ".plotbasicgraphsforapionly"),false));
		} else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".plotbasicgraphsforapionly")) {
			la.setPlotCommonGraphForApiOnly(validateBoolean(allProperties.get("performance.loganalysis." + type + "default" + ".plotbasicgraphsforapionly"),false));
		}
		
		//Plot Logrithmic graphs for API Only
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".plotlogrithmicgraphsforapionly")) {
			la.setPlotLogrithmicGraphForApiOnly(validateBoolean(allProperties.get("performance.loganalysis." + type + fileName + ".plotlogrithmicgraphsforapionly"),false));
		} else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".plotlogrithmicgraphsforapionly")) {
			la.setPlotLogrithmicGraphForApiOnly(validateBoolean(allProperties.get("performance.loganalysis." + type + "default" + ".plotlogrithmicgraphsforapionly"),false));
		}
		
		//Plot Common graphs for Entry Only
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".plotbasicgraphsforentryonly")) {
			la.setPlotCommonGraphForEntryOnly(validateBoolean(allProperties.get("performance.loganalysis." + type + fileName + ".plotbasicgraphsforentryonly"),false));
		} else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".plotbasicgraphsforentryonly")) {
			la.setPlotCommonGraphForEntryOnly(validateBoolean(allProperties.get("performance.loganalysis." + type + "default" + ".plotbasicgraphsforentryonly"),false));
		}
		
		//Plot Logrithmic graphs for Entry only
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".plotlogrithmicgraphsforentryonly")) {
			la.setPlotLogrithmicGraphForEntryOnly(validateBoolean(allProperties.get("performance.loganalysis." + type + fileName + ".plotlogrithmicgraphsforentryonly"),false));
		} else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".plotlogrithmicgraphsforentryonly")) {
			la.setPlotLogrithmicGraphForEntryOnly(validateBoolean(allProperties.get("performance.loganalysis." + type + "default" + ".plotlogrithmicgraphsforentryonly"),false));
		}
		
		//Minimum Data To plot
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".minimumdatatoplot")) {
			// Minimum number of data points the analyzer needs before it plots; the validated
			// value is passed straight through.
			la.setMinimumNumberOfDataToPlot(validateInteger(allProperties.get("performance.loganalysis." + type + fileName + ".minimumdatatoplot"),10));
		} else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".minimumdatatoplot")) {
			la.setMinimumNumberOfDataToPlot(validateInteger(allProperties.get("performance.loganalysis." + type + "default" + ".minimumdatatoplot"),10));
		}
		
		//Plot summary graphs
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".plotsummarygraphs")) {
			la.setPlotSummaryGraph(validateBoolean(allProperties.get("performance.loganalysis." + type + fileName + ".plotsummarygraphs"),true));
		} else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".plotsummarygraphs")) {
			la.setPlotSummaryGraph(validateBoolean(allProperties.get("performance.loganalysis." + type + "default" + ".plotsummarygraphs"),true));
		}

		//Plot Pie Chart for Api Counts
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".plotapipiechart")) {
			la.setPlotApiOnlyPieChart(validateBoolean(allProperties.get("performance.loganalysis." + type + fileName + ".plotapipiechart"),true));
		} else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".plotapipiechart")) {
			la.setPlotApiOnlyPieChart(validateBoolean(allProperties.get("performance.loganalysis." + type + "default" + ".plotapipiechart"),true));
		}

		//Plot Pie Chart for entry Counts
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".plotentrypiechart")) {
			la.setPlotEntryOnlyPieChart(validateBoolean(allProperties.get("performance.loganalysis." + type + fileName + ".plotentrypiechart"),true));
		} else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".plotentrypiechart")) {
			la.setPlotEntryOnlyPieChart(validateBoolean(allProperties.get("performance.loganalysis." + type + "default" + ".plotentrypiechart"),true));
		}
		

		// The dimension value must validate to two integers, passed in order; a null result leaves
		// the analyzer's dimension unchanged.
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".piechartdimension")) {
			int[] tres = validateIntegerArray(allProperties.get("performance.loganalysis." + type + fileName + ".piechartdimension"),2);
			if(tres != null) {
				la.setPieChartDimension(tres[0], tres[1]);
			}
		} else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".piechartdimension")) {
			int[] tres = validateIntegerArray(allProperties.get("performance.loganalysis." + type + "default" + ".piechartdimension"),2);
			if(tres != null) {
				la.setPieChartDimension(tres[0], tres[1]);
			}			
		}
				
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".summarychartdimension")) {
			int[] tres = validateIntegerArray(allProperties.get("performance.loganalysis." + type + fileName + ".summarychartdimension"),2);
			if(tres != null) {
				la.setSummaryChartDimension(tres[0], tres[1]);
			}
		} else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".summarychartdimension")) {
			int[] tres = validateIntegerArray(allProperties.get("performance.loganalysis." + type + "default" + ".summarychartdimension"),2);
			if(tres != null) {
				la.setSummaryChartDimension(tres[0], tres[1]);
			}			
		}
		
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".apientrychartdimension")) {
			int[] tres = validateIntegerArray(allProperties.get("performance.loganalysis." + type + fileName + ".apientrychartdimension"),2);
			if(tres != null) {
				la.setApiEntryChartDimension(tres[0], tres[1]);
			}
		} else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".apientrychartdimension")) {
			int[] tres = validateIntegerArray(allProperties.get("performance.loganalysis." + type + "default" + ".apientrychartdimension"),2);
			if(tres != null) {
				la.setApiEntryChartDimension(tres[0], tres[1]);
			}			
		}
		
		//Need to set the images folder
		if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".imagesfolder")) {
			la.setImagesFolder(validateString(allProperties.get("performance.loganalysis." + type + "default" + ".imagesfolder"),"images"));
		} else {
			la.setImagesFolder("images");
		}
				
		//Minute only plot
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".useminutescale")) {
			la.setPlotMinuteGraphs(validateBoolean(allProperties.get("performance.loganalysis." + type + fileName + ".useminutescale"),false));
		} else if (getMinuteOnlyPlot()) {
			la.setPlotMinuteGraphs(getMinuteOnlyPlot());
		}
		
		// Output folder, filter and export settings come from the processor so that every group of
		// this type shares them. A null filter condition keeps the analyzer's own.
		la.setOutputFolder(getOutputFolder(type));
		
		//Some other generic settings required
		FilterCondition fcond = getFilterCondition(type);
		if(fcond != null) {
			la.setFilterCondition(fcond);
		}
		
		la.setExportEnabled(isExportDetailedData());
		la.setExportOutputDir(getExportOutputDir());
		
		((DefaultLogAnalyzer)la).setAddServiceInfo(addServiceInfo);
	}
	
	@Override
	public void process() throws Exception {
		
		if(isProcessed) {
			return;
		}
		
		isProcessed = true;
		
		Map<String, String> allFiles = new HashMap<String, String>();
		
		//Get all the files to be processed
		getAllFileNames(allFiles);
		
		//Create a filefilter
		StringFilterCondition fc = new StringFilterCondition();
		
		List<String> li = new ArrayList<String>();
		li.add(_pattern.toString());
		fc.setIncludePatterns(li);
		
		setFileFilter(fc);
		
		//Files Map
		filesP = new HashMap<String, Integer>();
					
		//Group the accepted files by directory and log name
		for(String key : allFiles.keySet()) {
			boolean rejected = false;
			File kFile = new File(key);
			// Every collected path needs a parent directory, because getParentFile returns null
			// for a bare file name.
			String keyDir = kFile.getParentFile().getAbsolutePath();
			String keyFile = kFile.getName();
			if(fileFilter != null) {
				// A name is rejected when isFilterable says so and it is not on the must-process
				// list.
				rejected = fileFilter.isFilterable(keyFile) && !isListed(mustProcessMap, keyFile);
			}
			if(isListed(excludeMap, keyFile)) {
				rejected = true;
			}
			if(!rejected) {
				fileList.add(key);
				// filesMap is keyed by directory, then by log base name, and holds every accepted
				// file of that log. Example: /d/foo_public_access.log.1 and
				// /d/foo_public_access.log.2 both go under filesMap["/d"]["foo_public_access"], so
				// one worker analyses them together. The -1 arguments are passed unchanged to
				// every FileInformation.
				String fKey = getPublicAccessFileName(keyFile);
				if(filesMap.containsKey(keyDir)) {
					Map<String, List<FileInformation>> tmpMap = filesMap.get(keyDir);
					if(tmpMap.containsKey(fKey)) {
						tmpMap.get(fKey).add(new FileInformation(key,-1,-1));
					} else {
						List<FileInformation> list = new ArrayList<FileInformation>();
						list.add(new FileInformation(key,-1,-1));
						tmpMap.put(fKey, list); 
					}
				} else {
					Map<String, List<FileInformation>> tmpMap = new HashMap<String, List<FileInformation>>();
					List<FileInformation> list = new ArrayList<FileInformation>();
					list.add(new FileInformation(key,-1,-1));
					tmpMap.put(fKey, list);
					filesMap.put(keyDir, tmpMap); 
				}
			} 
			
			if(rejected) {
				System.out.println("Not Processing File: " + key);
				addToRejectedMap(key);
			}
		}
		
		// No accepted groups means no workers and no summary page.
		if(filesMap.size() == 0) {
			System.out.println("Nothing To Process");
			return;
		}
		
		// Each non-empty list becomes one unit of work for a worker thread.
		for(String key:filesMap.keySet()) {
			Map<String, List<FileInformation>> mp = filesMap.get(key);
			for(String kKey:mp.keySet()) {
				List<FileInformation> ll = mp.get(kKey);
				if(ll.size() > 0) {
					fileInformationList.add(ll);
				}
			}
		}
		
		// Workers take entries with nextOnceOnly, so each group is analysed by at most one thread.
		_data = new DataAccess(fileInformationList.toArray(),1);
		
		int dSize = fileInformationList.size();
		// The thread count is cut to the number of groups only when autoAdjustThreads is set.
		// Example: 5 threads and 3 groups gives 3.
		if(_numThreads > dSize) {
			if(autoAdjustThreads) {
				_numThreads = dSize;
			}
		}
		
		//Create processing threads
		ExecutorService threadExecutor = Executors.newFixedThreadPool(_numThreads);
		for(int i=0;i<_numThreads;i++) {
			try {
				// Each task is a loop that keeps taking groups until none remain, not a single
				// group.
				threadExecutor.execute(new GenericLogProcessingThread2(this));
			} catch(Exception e) {
				e.printStackTrace();
			}			
		}
		
		// shutdown stops new submissions but lets the queued workers run to completion.
		threadExecutor.shutdown();
		
		//Wait for all the threads to finish
		try {
			// Waits one second before the first check, then polls every 500 ms.
			Thread.sleep(1000);
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
		boolean forceExit = false;
		long currTime = System.currentTimeMillis();
		
		// timeout is in seconds, since it is multiplied by 1000 and compared with elapsed
		// milliseconds. Example: 600 forces exit after 600000 ms. A timeout of 0 or less waits
		// with no limit.
		if(timeout > 0) {
			while(true) {
				if(threadExecutor.isTerminated()) {
					break;
				}
				
				if(System.currentTimeMillis() - currTime >= (timeout*1000)) {
					forceExit = true;
					break;
				}
				
				try {
					Thread.sleep(500);
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			while(true) {
				if(threadExecutor.isTerminated()) {
					break;
				}
				
				try {
					Thread.sleep(500);
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// shutdownNow interrupts the workers; their loop checks the interrupt flag before taking
		// the next group.
		if(forceExit) {
			try {
				threadExecutor.shutdownNow();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// Runs after a forced exit too, so the summary can cover only the groups finished in time.
		String pubHtml = finalizeProcessing();
		
		writeToHtml(pubHtml);
	}
	
	@Override
	public void writeToHtml(String result) throws Exception {
		synchronized(_synObj11) {
			// Checking and setting the static flag under one lock stops two instances both
			// treating the resources as not yet copied.
			PerfSummaryPage.processResourceFiles(getOutputFolder("pa."), resFileCopied);
			resFileCopied = true;
		}
		
		List<PerfUITable> list = new ArrayList<PerfUITable>();
		PerfUITable tab = new PerfUITable();
		tab.setTable(result);
		tab.setTitle("LOG ANALYSIS SUMMARY");
		tab.setCollapsible(true);
		tab.setSortable(true);
		tab.setHeaderMap(tableSortMap);
			
		list.add(tab);
		
		if(timeoutList.size() > 0) {
			String res1 = getTimeoutTable();
			PerfUITable tab1 = new PerfUITable();
			tab1.setTable(res1);
			tab1.setTitle("LOG ANALYSIS TIMEOUTS");
			tab1.setCollapsible(false);
			tab1.setSortable(true);
			Map<Integer, String> debugHdrMap = new HashMap<Integer, String>();
			debugHdrMap.put(1, "digit");
			debugHdrMap.put(2, "text");
			tab1.setHeaderMap(debugHdrMap);
			list.add(tab1);
		}
			
		if(noMatchData.size() > 0) {
			String res1 = getNoMatchTable();
			PerfUITable tab1 = new PerfUITable();
			tab1.setTable(res1);
			tab1.setTitle("LOG ANALYSIS DEBUG");
			tab1.setCollapsible(false);
			tab1.setSortable(true);
			Map<Integer, String> debugHdrMap = new HashMap<Integer, String>();
			debugHdrMap.put(1, "digit");
			debugHdrMap.put(2, "text");
			debugHdrMap.put(3, "digit");
			debugHdrMap.put(4, "digit");
			debugHdrMap.put(5, "digit");
			tab1.setHeaderMap(debugHdrMap);
			list.add(tab1);
		}
		
			
		PerfTablePage ptp = new PerfTablePage();
				
		if(isDisplayLogFilesProcessed()) {
			try {
				// Errors while building the processed-file tables are swallowed, so the summary
				// page is still written.
				List<PerfUITable> procList = getAllProcessedFileTable();
				if(procList != null) {
					for(PerfUITable pu:procList) {
						if(pu != null)
							list.add(pu);
					}
				}
			} catch(Exception e) {
			}
		}
			
		//Add all tables to page
		ptp.addTable(list);
	
		String absOutFileName = getOutputFolder("pa.") + File.separator + summaryFile;

    System.out.println("GenericPublicAccessLogProcessor2 writing " + absOutFileName);

		ptp.writeTo(absOutFileName);
    
    
    if(isExportDataToCsv()) {
			String csvExportFilePath = null;
			
			// With an export directory, the CSV goes there under the page's base name. Example:
			// "public_access_summary.html" becomes "<exportDir>/public_access_summary.csv".
			// Otherwise it sits next to the page.
			if(getExportOutputDir() != null && !getExportOutputDir().isEmpty()) {
				String name = new File(absOutFileName).getName();
				csvExportFilePath = getExportOutputDir() + File.separator + name.replace(".html", ".csv");
			} else {
				csvExportFilePath = absOutFileName.replace(".html", ".csv");
			}

			// Errors writing the CSV propagate to the caller. Errors writing the ".list" file
			// below are caught and printed.
			Writer csvFileWriter = StringParseUtility.getWriterToFile(StringParseUtility.createFile(csvExportFilePath), false);
			csvFileWriter.write(getSummaryCsvData());
			csvFileWriter.flush();
			csvFileWriter.close();
			
			try {
				StringBuffer psb = new StringBuffer("");
				for(String fileName:fileList) {
					psb.append(fileName + "\n");
				}
				
				// The ".list" file always goes next to the HTML page, with one accepted input path
				// per line.
				String csvExportFilePath1 = absOutFileName.replace(".html", ".list");
				Writer csvFileWriter1 = StringParseUtility.getWriterToFile(StringParseUtility.createFile(csvExportFilePath1), false);
				csvFileWriter1.write(psb.toString());
				csvFileWriter1.flush();
				csvFileWriter1.close();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * One row per noMatchData entry, numbered from 1 in the map's iteration order, which HashMap
	 * leaves unspecified. The five header columns after the blank one match the sort map set in
	 * writeToHtml.
	 */
	private String getNoMatchTable() {
		String result = "<table>\n";
		result += "<thead>\n";
		result += "<tr>\n";
		result += "<th " + "style=\"padding: 0; margin: 0;\"" + "></th>\n";
		result += "<th>Group Id</th>\n"; 
		result += "<th>Log File</th>\n"; 
		result += "<th>Match Count</th>\n";
		result += "<th>No Match Count</th>\n";
		result += "<th>Total Lines</th>\n";
		
		result += "</tr>\n";
		result += "</thead>\n";
		
		result += "<tbody>\n";
		
		int cnt = 0;
		
		for(String key:noMatchData.keySet()) {

			cnt++;
			NoMatchData nm = noMatchData.get(key);
			
			result += "<tr class=\"even\"> \n <td> </td> \n" ;
						
			result += "<td> " + cnt + " </td>\n";
				
			result += "<td> " + getFileName(nm.getNoMatchFileName(),false) + " </td>\n";
			
			
			result += "<td> " + nm.getMatchCount() + " </td>\n";
			result += "<td> " + nm.getNoMatchCount() + " </td>\n";
			// Total is match plus no-match; example 90 and 10 give 100.
			result += "<td> " + (nm.getMatchCount() + nm.getNoMatchCount()) + " </td>\n";
				
			result += "</tr>";
		}
		
		result += "</tbody> \n </table>\n";
		return result;
	}
	
	@Override
	protected String getTableHeadings() {
		String result = "<thead>\n";
		result += "<tr>\n";
		result += "<th " + "style=\"padding: 0; margin: 0;\"" + "></th>\n";
		result += "<th>Group ID</th>\n"; 
		result += "<th>Log File</th>\n"; 
		result += "<th>Throughput (req/s)</th>\n";
		result += "<th>Count</th>\n";
		result += "<th>Mean (ms)</th>\n";
		result += "<th>Min (ms)</th>\n";
		result += "<th>Max (ms)</th>\n";
		result += "<th>Median (ms)</th>\n";
		result += "<th>90 Percentile (ms)</th>\n";
		result += "<th>Std. Deviation</th>\n";
		result += "<th>% Count (value > 100ms)</th>\n";
		result += "</tr>\n";
		result += "</thead>\n";
		return result;
	}
	
	/**
	 * hasDuplicates does not affect the result; only the last path element is returned.
	 */
	protected String getFileName(String path, boolean hasDuplicates) {
		return new File(path).getName();
	}
	
	@Override
	protected String getHtmlRow(GenericLogProcessedData gpd, int cnt, String fileName) throws Exception {
		String result = "";
		
		if(gpd.getSize() == 1) {
			PerformanceData pd = gpd.getPerformanceData(1);
			
			result += "<tr class=\"even\"> \n <td> </td> \n" ;
						
			result += "<td> " + cnt + " </td>\n";
			// The tooltip shows the full input path; the link points to the page the analyzer
			// wrote for this group.
			result += "<td title=\"" + gpd.getAbsoluteFileName(1) + "\">" + "<a href=\"" + gpd.getProcessedFileName(1) + "\">" + fileName + "</a>" + " </td>\n";
			
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getThroughput()) + " </td>\n";
			result += "<td> " + (pd.getCount()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getMean()) + " </td>\n";
			result += "<td> " + pd.getMin() + " </td>\n";
			result += "<td> " + pd.getMax() + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getMedian()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getNintyPercentile()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getStandardDeviation()) + " </td>\n";
			// Percentage of requests over 100 ms, computed in floating point. Example: 25 of 200
			// gives 12.5. A count of 0 yields NaN or Infinity instead of throwing.
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getPercentCountGreaterThan100() * 100.0 / pd.getCount()) + " </td>\n";
			result += "</tr>\n";
		} else {	
			PerformanceData pd = gpd.getTotalPerformanceData();
						
			// The "collapsible" cell marks this row as the expandable parent of the expand-child
			// rows below it.
			result += "<tr class=\"even\"> \n <td class=\"collapsible\"> </td> \n" ;
						
			result += "<td> " + cnt + " </td>\n";
			result += "<td title=\"" + "Multiple Entries" + "\">" + fileName + " </td>\n";
			
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getThroughput()) + " </td>\n";
			result += "<td> " + (pd.getCount()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getMean()) + " </td>\n";
			result += "<td> " + pd.getMin() + " </td>\n";
			result += "<td> " + pd.getMax() + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getMedian()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getNintyPercentile()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getStandardDeviation()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getPercentCountGreaterThan100() * 100.0 / pd.getCount()) + " </td>\n";
			
			result += "</tr>\n";
			
			int size = gpd.getSize();
			for(int i=0;i<size;i++) {
				PerformanceData pd1 = gpd.getPerformanceData(i+1);
				
				result += "<tr class=\"expand-child\"> \n <td> </td>\n";
						
				result += "<td>  </td>\n";
				
				// The host is taken from the entry's first input file name. Example: fileName
				// "foo_public_access" and host "hostA" label the child row
				// "foo_public_access_hostA"; with no host the label is fileName alone.
				String hName = extractHostName(gpd.getFirstAbsoluteFileName(i+1));
				if(!hName.equals("")) {
					hName = "_" + hName;
				}
				result += "<td title=\"" + gpd.getAbsoluteFileName(i+1)  + "\">" + "<a href=\"" + gpd.getProcessedFileName(i+1) + "\">" + fileName + hName + "</a>" + " </td>\n";
				
				result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd1.getThroughput()) + " </td>\n";
				result += "<td> " + (pd1.getCount()) + " </td>\n";
				result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd1.getMean()) + " </td>\n";
				result += "<td> " + pd1.getMin() + " </td>\n";
				result += "<td> " + pd1.getMax() + " </td>\n";
				result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd1.getMedian()) + " </td>\n";
				result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd1.getNintyPercentile()) + " </td>\n";
				result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd1.getStandardDeviation()) + " </td>\n";
				result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd1.getPercentCountGreaterThan100() * 100.0 / pd1.getCount()) + " </td>\n";
				result += "</tr>\n";				
			}
			
			// Closing child row with the per-machine figures from the processed data.
			PerformanceData pd2 = gpd.getPerMachinePerformanceData();
			
			result += "<tr class=\"expand-child\"> \n <td> </td>\n";
						
			result += "<td>  </td>\n";
			result += "<td> " + "Average Per Machine" + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd2.getThroughput()) + " </td>\n";
			result += "<td> " + (pd2.getCount()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd2.getMean()) + " </td>\n";
			result += "<td> " + pd2.getMin() + " </td>\n";
			result += "<td> " + pd2.getMax() + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd2.getMedian()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd2.getNintyPercentile()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd2.getStandardDeviation()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd2.getPercentCountGreaterThan100() * 100.0 / pd2.getCount()) + " </td>\n";
			result += "</tr>\n";
		}
		
		return result;
	}

	@Override
	protected void appendHeadersToCsv() throws Exception {
		// Eleven columns, in the same order appendToCsv writes values; Host Count is the number of
		// entries in the group.
		csvBuffer.append("Log Key" + "," + "Host Count" + "," + "Throughput (req/s)" + "," + "Count" + "," + "Mean (ms)" + "," + "Min (ms)" + ","
				+ "Max (ms)" + "," + "Median (ms)" + "," + "90 Percentile (ms)" + "," + "Std. Deviation" + "," + "% Count (value > 100ms)" + "\n");
	}

	@Override
	protected void appendToCsv(GenericLogProcessedData gpd, int cnt, String fileName) throws Exception {
		if(gpd != null) {
			String fName = gpd.getAbsoluteFileName(1);
			if(fName.indexOf(",") != -1) {
				fName = fName.substring(0, fName.indexOf(",")).trim();
			}
			fName = getPublicAccessFileName(fName).trim();
			
			if(gpd.getSize() == 1) {
				PerformanceData pd1 = gpd.getPerformanceData(1);
				
				csvBuffer.append(fName);
				csvBuffer.append("," + 1);
				csvBuffer.append("," + PerformanceManager.truncateNumberToThreeDigits(pd1.getThroughput()));
				csvBuffer.append("," + pd1.getCount());
				csvBuffer.append("," + PerformanceManager.truncateNumberToThreeDigits(pd1.getMean()));
				csvBuffer.append("," + pd1.getMin());
				csvBuffer.append("," + pd1.getMax());
				csvBuffer.append("," + PerformanceManager.truncateNumberToThreeDigits(pd1.getMedian()));
				csvBuffer.append("," + PerformanceManager.truncateNumberToThreeDigits(pd1.getNintyPercentile()));
				csvBuffer.append("," + PerformanceManager.truncateNumberToThreeDigits(pd1.getStandardDeviation()));
				csvBuffer.append("," + PerformanceManager.truncateNumberToThreeDigits(pd1.getPercentCountGreaterThan100() * 100.0 / pd1.getCount()));
				csvBuffer.append("\n");
			} else {
				PerformanceData pd1 = gpd.getTotalPerformanceData();
				
				csvBuffer.append(fName);
				// A multi-entry group reports its entry count as Host Count and its total figures.
				csvBuffer.append("," + gpd.getSize());
				csvBuffer.append("," + PerformanceManager.truncateNumberToThreeDigits(pd1.getThroughput()));
				csvBuffer.append("," + pd1.getCount());
				csvBuffer.append("," + PerformanceManager.truncateNumberToThreeDigits(pd1.getMean()));
				csvBuffer.append("," + pd1.getMin());
				csvBuffer.append("," + pd1.getMax());
				csvBuffer.append("," + PerformanceManager.truncateNumberToThreeDigits(pd1.getMedian()));
				csvBuffer.append("," + PerformanceManager.truncateNumberToThreeDigits(pd1.getNintyPercentile()));
				csvBuffer.append("," + PerformanceManager.truncateNumberToThreeDigits(pd1.getStandardDeviation()));
				csvBuffer.append("," + PerformanceManager.truncateNumberToThreeDigits(pd1.getPercentCountGreaterThan100() * 100.0 / pd1.getCount()));
				csvBuffer.append("\n");
			}
		}
	}
	
	/**
	 * Worker body run by each pool thread. It shares the processor instance and pulls groups from
	 * its DataAccess.
	 */
	private static class GenericLogProcessingThread2 implements Runnable {
		private GenericPublicAccessLogProcessor2 _glp = null;
		
		public GenericLogProcessingThread2(GenericPublicAccessLogProcessor2 glp) {
			_glp = glp;
		}
		
		/**
		 * With a positive timeout in milliseconds, the analysis runs on a fresh single-thread
		 * executor and the caller waits at most that long. On any failure or timeout the task is
		 * cancelled with interrupt and the exception rethrown, so run() can log a TimeoutException
		 * as a timeout. With 0 or less, the analysis runs directly on the worker thread.
		 */
		public void processFile (
                final LogAnalyzer2 la2,
                final long timeoutInMs) throws Exception {
			
            FutureTask<String> future = new FutureTask<String>(
                            new Callable<String>() {
                                @Override
                                public String call() throws Exception {
                                	la2.process();
                                	return "Success";    
                                }});
            if(timeoutInMs > 0) {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(future);
                try {
                    future.get(timeoutInMs, TimeUnit.MILLISECONDS);
                } catch(Exception e) {
                    future.cancel(true);
                    // Shutting down here too keeps the per-file executor from outliving a failed
                    // or timed-out task.
                    executor.shutdown();
                    throw e;
                }
                executor.shutdown();
            } else {
            	la2.process();
            }
        }
		
		@Override
		public void run() {
			boolean keepRunning = true;
			while(keepRunning && (!Thread.currentThread().isInterrupted())) {
				 // Read again for every group, because a group with unmatched lines clears it for
				 // that group only.
				 boolean canDelete = _glp.isDeleteFileAfterProcessing();
				 long time1 = System.currentTimeMillis();
				 String iFileName = null;
				 try {
					 @SuppressWarnings("unchecked")
					List<FileInformation> fileInfoList = (List<FileInformation>)_glp._data.nextOnceOnly();
					 if(fileInfoList == null) {
						 keepRunning = false;
					 }
					 if(keepRunning) {
						 FileDataReader fr = new FileDataReader(fileInfoList);
						 
						 LogAnalyzer2 la = new DefaultLogAnalyzer(fr);
						 
						 iFileName = la.getAbsoluteInputFileName();
						 List<String> iFiles = ((DefaultLogAnalyzer)la).getAllInputFileNames();
						 // The base name of the analyser's input file keys both the settings
						 // lookup and the merged results, so it must match the key process()
						 // grouped by.
						 String tmpFileName = _glp.getPublicAccessFileName(la.getInputFileName());
						 
						 System.out.println("GenericPublicAccessLogProcessor2 prcoessing " + iFileName);
						 
						 //Apply all the specific settings
						 _glp.applySpecificSettings(tmpFileName, la, "pa.");
						 
						 //Increment total number of files processed.
						 _glp.incrementNumberOfFilesProcessed();
						 
				 	 	 long tout = _glp.getForceTimeOut();
				 		 processFile(la, tout);
				 		 
				 		 //Process nomatch data if any.
				 		 if(((DefaultLogAnalyzer)la).hasNoMatchData()) {
				 			 // Files with unmatched lines are never handed to the cleaner, so they
				 			 // stay on disk.
				 			 canDelete = false;
				 			 NoMatchData nmd = new NoMatchData();
				 			 nmd.setNoMatchFileName(la.getInputFileName());
				 			 nmd.setMatchCount(la.getMatchCount());
				 			 nmd.setNoMatchCount(((DefaultLogAnalyzer)la).getNoMatchCount());
				 			 
				 			 _glp.addToNoMatchData(la.getInputFileName(), nmd);
				 		 }
							
				 		 // Only analysers that found data write a page and add to the summary; the
				 		 // rest are just logged.
				 		 if(la.hasData()) {
				 			 //If we are here, we have processed the data properly
				 			 la.writeToHtml();
				 			 GenericLogProcessedData glpd = la.getProcessedData();
				 			 _glp.addToPublicAccessProcessedData(tmpFileName, glpd);
				 					
				 		 } else {
							 System.out.println("No matching data in " + iFileName);
				 		 }
				 		 
				 		if(canDelete) {
				 			// Deletion of every input file of the group is handed to
				 			// FileCleanerThread.
				 			new FileCleanerThread(iFiles);
				 		}
				 		
				 		System.out.println("GenericPublicAccessLogProcessor2 processed " + iFileName + " in " + (System.currentTimeMillis() - time1) + " ms");
					 }
				 } catch(Exception e) {
					 // iFileName is still null if the failure came before it was set, and that
					 // null is what gets recorded.
					 if(e instanceof TimeoutException) {
						 _glp.addToTimeoutList(iFileName);
					 }
					System.out.println("EXCEPTION in processing  file: " + iFileName); 
					e.printStackTrace();
				 }
			}
		}
	}

	/**
	 * Command-line entry point. It parses options, requires -f or -d, configures one processor,
	 * runs it, prints the elapsed time and exits with status 0 even after an exception. Only a
	 * parse error or missing input exits with 1.
	 */
	public static void main(String[] args) {
		String usageInfo = "Options";
		
		Options options = new Options();
		options.addOption("f",true,"Comma separated File locations of the log file to be processed"); 
		options.addOption("d",true,"Comma separated list of directories from where to process the log files");
		options.addOption("t",true,"Number of threads to process logs");
		options.addOption("p",true, "Name of the property file");
		options.addOption("mop",false, "If plot upto minute data Only");
		options.addOption("o",true,"Output directory");
		options.addOption("begin",true,"Begin Filter Time");
		options.addOption("duration",true,"Filter duration");
		options.addOption("timeout",true,"Time out for process");
		options.addOption("end",true,"End Filter Time");
		options.addOption("pattern",true,"Pattern");
		options.addOption("csv",false,"If Export Summary to CSV format");
		options.addOption("export",false,"If Export detailed data to export format");
		options.addOption("dlf",false,"Display Log Files Processed");
		options.addOption("del", false, "Delete Files after processing");
		options.addOption("mp",true,"Must Process Files");
		options.addOption("ex",true,"Exclude Files");
		options.addOption("noservice",false,"Dont process service column");
		options.addOption("to",true,"Timeout per file");
		
		
		//Step 1: First parse the command line options
		CommandLine cmd = null;
		CommandLineParser parser = new PosixParser();
		try {
			cmd = parser.parse(options, args);
		} catch(ParseException e) {
			System.err.println("Error parsing arguments");
			e.printStackTrace();
			System.exit(1);
		}
		
		if(!(cmd.hasOption("f") || cmd.hasOption("d"))) {
			System.out.println("At least one of the options -d or -f is required");
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		}
		
		String lFile = null;
		if(cmd.hasOption("f")) {
			lFile = cmd.getOptionValue("f").trim();
		}
		
		String[] lFiles = null;
		if(!StringParseUtility.isEmptyOrNull(lFile)) {
			lFiles = lFile.split(",");
		}
		
		String iDir = null;
		if(cmd.hasOption("d")) {
			iDir = cmd.getOptionValue("d").trim();
		}
		
		String[] iDirs = null;
		if(!StringParseUtility.isEmptyOrNull(iDir)) {
			iDirs = iDir.split(",");
		}
		
		String pFileName = null;
		if(cmd.hasOption("p")) {
			pFileName = cmd.getOptionValue("p").trim();
		}
		
		String outDir = null;
		if(cmd.hasOption("o")) {
			outDir = cmd.getOptionValue("o").trim();
		}
		
		// Five worker threads unless -t is given; a non-numeric -t falls back to 1.
		int numThreads = 5; //Default 5 threads.
		if(cmd.hasOption("t")) {
			try {
				numThreads = Integer.parseInt(cmd.getOptionValue("t").trim());
			} catch(NumberFormatException e) {
				e.printStackTrace();
				numThreads = 1;
			}
		}
		
		String beginStr = null;
		if(cmd.hasOption("begin")) {
			beginStr = cmd.getOptionValue("begin").trim();
		}
		
		String endStr = null; 
		if(cmd.hasOption("end")) {
			endStr = cmd.getOptionValue("end").trim();
		}
		
		// An unparsable -duration or -timeout keeps -1, and the later setters treat that as unset.
		long duration = -1;
		if(cmd.hasOption("duration")) {
			try {
				duration = Long.parseLong(cmd.getOptionValue("duration").trim());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		long tout = -1;
		if(cmd.hasOption("timeout")) {
			try {
				tout = Long.parseLong(cmd.getOptionValue("timeout").trim());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		String patt = null;
		if(cmd.hasOption("pattern")) {
			patt = cmd.getOptionValue("pattern").trim();
		}
		
		boolean plotMinuteOnly = false;
		if(cmd.hasOption("mop")) {
			plotMinuteOnly = true;
		} 
		
		boolean exportToCsv = false;
		if(cmd.hasOption("csv")) {
			exportToCsv = true;
		}
		
		boolean exportDetailedData = false;
		if(cmd.hasOption("export")) {
			exportDetailedData = true;
		}
		
		boolean dlf = false;
		if(cmd.hasOption("dlf")) {
			dlf = true;
		}
		
		boolean del = false;
		if(cmd.hasOption("del")) {
			del = true;
		}
		
		String mpFile  = null;
		if(cmd.hasOption("mp")) {
			mpFile = cmd.getOptionValue("mp").trim();
		}
		
		String[] mpFiles = null;
		// The value "none" (any case) means no must-process entries; the same rule applies to -ex
		// below.
		if((!StringParseUtility.isEmptyOrNull(mpFile)) && (!"none".equalsIgnoreCase(mpFile.trim()))) {
			mpFiles = mpFile.split(",");
		}
		
		String exFile = null;
		if(cmd.hasOption("ex")) {
			exFile = cmd.getOptionValue("ex").trim();
		}
		
		String[] exFiles = null;
		if((!StringParseUtility.isEmptyOrNull(exFile)) && (!"none".equalsIgnoreCase(exFile.trim()))) {
			exFiles = exFile.split(",");
		}
		
		boolean pserv = true;
		if(cmd.hasOption("noservice")) {
			pserv = false;
		}
		
		// -to is the per-file limit in milliseconds, passed to processFile. An unparsable value is
		// ignored silently and leaves no limit.
		long ftout = -1;
		if(cmd.hasOption("to")) {
			try {
				ftout = Long.parseLong(cmd.getOptionValue("to").trim());
			} catch(Exception e) {
			}
		}
		
		long time1 = System.currentTimeMillis();
		
		try {
			GenericPublicAccessLogProcessor2 glp = new GenericPublicAccessLogProcessor2(pFileName);
			
			if(ftout > 0) {
				glp.setForceTimeOut(ftout);
			}
			
			glp.setExportDataToCsv(exportToCsv);
			glp.setExportDetailedData(exportDetailedData);
			glp.setAddServiceInfo(pserv);
			
			if(mpFiles != null) {
				for(String mStr:mpFiles) {
					// Must-process and exclude entries go into static lists, so they must be added
					// before process() filters files.
					addMustProcessFiles(mStr.trim());
				}
			}
			
			if(exFiles != null) {
				for(String eStr:exFiles) {
					addExcludeFiles(eStr.trim());
				}
			}
			
			glp.setDeleteFileAfterProcessing(del);
			
			if(dlf) {
				glp.setDisplayLogFilesProcessed(dlf);
			}
			
			if(patt != null) {
				glp.setPattern(patt);
			}
			
			if(iDirs != null) {
				for(int i=0;i<iDirs.length;i++) {
					System.out.println("Adding dir: " + iDirs[i]);
					glp.addInputDirectory(iDirs[i].trim());
				}
			} 
		
			if(lFiles != null) {
				for(int i=0;i<lFiles.length;i++) {
					glp.addFile(lFiles[i].trim());
				}
			}
			
			if(plotMinuteOnly) {
				glp.setMinuteOnlyPlot(plotMinuteOnly);
			}
			
			// -timeout is the overall wait in seconds, applied only when positive.
			if(tout > 0) {
				glp.setTimeOut(tout);
			}
			
			glp.setDefaultOutputFolder(outDir);
			glp.setNumberOfThreads(numThreads);
			glp.setDefaultFilterCondition(beginStr, endStr, duration);

			glp.process();
		} catch(Exception e) {
			e.printStackTrace();
		}		
		System.out.println("GenericPublicAccessLogProcessor2 took " + (System.currentTimeMillis() - time1) + " ms");
		
		System.exit(0);
	}
	
	@Override
	public void setOutputFileName(String name) {
		if(!StringParseUtility.isEmptyOrNull(name)) {
			summaryFile = name.trim();
		}
		if(!summaryFile.endsWith(".html")) {
			summaryFile = summaryFile + ".html";
		}
	}
}
