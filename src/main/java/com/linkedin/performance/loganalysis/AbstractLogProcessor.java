/*
 * Holds the shared settings and helpers for log processors: input sources, output and export
 * locations, thread and timeout settings, a default time filter, and checks for property values.
 * getAllFileNames expands the directory and file lists into a map of absolute file paths plus any
 * http or https URLs. Subclasses fill lData and supply the HTML and CSV hooks; finalizeProcessing
 * then sorts lData by key and builds the result table while writing CSV rows. Static lock objects
 * serialize additions to the rejected-file map and the timeout list, and the lazy computation of
 * the output folder.
 */
package com.linkedin.performance.loganalysis;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.filters.PublicAccessDataFilterCondition;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.DataAccess;
import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * This is the abstract implementation of the GenericLogProcessor.
 * It stores all the default properties and also contain some utility methods that can be used by other classes
 *
 */
public abstract class AbstractLogProcessor implements GenericLogProcessor {
    protected String outputDir = null;
    protected String outputFileName = null; // set by the specific implementation as name of html file
    protected List<String> _directory = null; // Input directives might be a file or a Directory or a url
    protected List<String> _files = null; // Input directives might be a file or a Directory or a url
    protected Map<String, String> _rejectedForProcessingFiles = new HashMap<String, String>();
    protected String propertyFileName = null;
    protected String url = null;
    protected Map<String, GenericLogProcessedData> lData = new HashMap<String, GenericLogProcessedData>();
    protected boolean isProcessed = false;
    protected DataAccess _data = null;
    protected static final Object _synObj1 = new Object();
    protected static final Object _synObj2 = new Object();
    protected String _defaultPattern = null;
    protected Pattern _pattern = null;
    public static final int LOG_TYPE_PUBLIC_ACCESS = 1;
    public static final int LOG_TYPE_ERROR_LOG = 2;
    public static final int LOG_TYPE_GC_LOG = 3;
    protected static final int MIN_NUM_DATA_TO_PLOT = 10;
    protected static final String DEFAULT_IMAGES_FOLDER = "images";
    protected String outputFolder = null;
    protected String summaryFile = null;
    protected int _numThreads = 1;
    protected int numberOfFilesProcessed = 0;
    protected static final Object _synObj3 = new Object();
    protected static final Object _synObj4 = new Object();
    /**
     * Parses the begin and end strings given to setDefaultFilterCondition: four-digit year, month
     * and day separated by slashes, a space, then 24-hour hours, minutes and seconds separated by
     * colons.
     */
    protected final SimpleDateFormat _sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    protected Map<String, Integer> filesP = new HashMap<String, Integer>();
    protected List<String> fileList = new ArrayList<String>();
    protected Map<String, String> allProperties = new HashMap<String, String>();
    protected final static String PROP_BEGIN = "performance.loganalysis.";
    protected final static String PROP_PUBLIC_ACCESS = "pa.";
    protected final static String PROP_ERROR_LOG = "ela.";
    protected final static String PROP_GC_LOG = "gc.";
    protected Map<String, FilterCondition> filterConditions = new HashMap<String, FilterCondition>();
    protected static List<String> logTypes = new ArrayList<String>();
    protected FilterCondition defaultFilterCondition = null;
    protected boolean plotMinuteOnlyGraph = false;
    protected boolean autoAdjustThreads = true;
    protected long timeout = -1;
    protected StringBuffer csvBuffer = new StringBuffer();
    protected boolean exportDataToCsv = false;
    protected boolean exportDetailedData = false;
    /**
     * Keyed by column position in the processing-details table: 1 is the Group Id column and 2 the
     * File Processed column, while column 0 is the blank collapse cell and has no entry.
     */
    private static Map<Integer, String> processingSortMap = new HashMap<Integer, String>();
    protected boolean displayLogFilesProcessed = false;
    protected boolean deleteAfterProcessing = false;
    
    static {
    	processingSortMap.put(1, "digit");
    	processingSortMap.put(2, "text");
    }
    
    protected void addToTimeoutList(String item) {
    	// The lock is static, so additions are serialized across every processor instance; null
    	// items are dropped rather than stored.
    	synchronized (_synOb1) {
			if (item != null) {
				timeoutList.add(item);
			}
		}
    }
    
    protected List<String> getTimeoutList() {
    	return timeoutList;
    }

	@Override
	public long getForceTimeOut() {
		return forceTimeOut;
	}
	
	
	
	@Override
	public void setForceTimeOut(long forceTimeOut) {
		this.forceTimeOut = forceTimeOut;
	}

	protected long forceTimeOut = -1;
	protected List<String> timeoutList = new ArrayList<String>();
	protected static final Object _synOb1 = new Object();
	protected String exportOutputDir = null;
    
    @Override
	public void setExportDetailedData(boolean export) {
    	this.exportDetailedData = export;
    }
    
    @Override
	public boolean isExportDetailedData() {
    	return this.exportDetailedData;
    }
    
    protected boolean isDisplayLogFilesProcessed() {
    	return displayLogFilesProcessed;
    }
    
    protected void setDisplayLogFilesProcessed(boolean displayLogFilesProcessed) {
    	this.displayLogFilesProcessed = displayLogFilesProcessed;
    }
	
    @Override
	public boolean isExportDataToCsv() {
		return exportDataToCsv;
	}

    @Override
	public void setExportDataToCsv(boolean exportDataToCsv) {
		this.exportDataToCsv = exportDataToCsv;
	}

    public String getOutputDir() {
        // Resolves lazily to the absolute path of the current working directory and caches it, so
        // later changes to the working directory no longer affect the result.
        if (this.outputDir == null) {
            this.outputDir = new File("").getAbsolutePath();
        }
        return this.outputDir;
    }

    public void setOutputDir(String outputDir) {
        try {
            // A null argument leaves any earlier value in place; a relative path is resolved
            // against the working directory at the time of this call.
            if (outputDir != null) {
                this.outputDir = new File(outputDir).getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * The export file sits in the export directory, or the output directory when none is set, and takes the output file name with ".html"
	 * changed to ".export"; if no output file name is set, the result ends in "null".
	 */
	public String getExportFileName() {
    	String outf = getExportOutputDir();
    	if (outf == null) {
    		outf = getOutputDir();
    	}
    	String tf = getOutputFileName();
    	if (tf != null) {
    		// The argument is a regular expression, so every ".html" anywhere in the name is
    		// replaced: "report.html" becomes "report.export", and "a.html.html" becomes
    		// "a.export.export".
    		tf = tf.replaceAll("\\.html", ".export");
    	}
    	return outf + File.separator + tf;
    }

	public String getOutputFileName() {
        return this.outputFileName;
    }
    
	/**
	 * The -exportdir folder; null when none is set, and the exports then go beside the HTML.
	 */
	public String getExportOutputDir() {
    	return this.exportOutputDir;
    }

	public void setExportOutputDir(String exportOutputDir) {
        try {
            // A null argument leaves any earlier value in place, and a relative path is fixed to
            // an absolute one now.
            if (exportOutputDir != null) {
                this.exportOutputDir = new File(exportOutputDir).getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    @Override
	public void setTimeOut(long timeInSec) {
		this.timeout = timeInSec;
	}
    
    @Override
    public void setDefaultPattern(String patt) {
    	_defaultPattern = patt;
    }
    
    @Override
	public void setPattern(String pattern) {
    	// Compiles immediately, so a malformed expression throws to the caller here instead of at
    	// match time.
    	_pattern = Pattern.compile(pattern);
    }
    
    
    @Override
	public void setAutoAdjustNumberOfThreads(boolean adjust) {
    	this.autoAdjustThreads = adjust;
    }

    /**
     * This method is a utility method that can be used to get all the files from the directive
     * @param allFiles
     */
    protected void getAllFileNames(Map<String,String> allFiles) {
    	if (_directory != null) {
	    	for(String key : _directory) {
	    		if (key.startsWith("http://") || key.startsWith("https://")) {
	    			allFiles.put(key, null);
	    		} else {
	    			File dir = new File(key);
	    			
	    			getAllFilesFromDir(dir, allFiles);
	    		}
	    	}
    	}
    	
    	if (_files != null) {
    		for(String file : _files) {
    			if (file.startsWith("http://") || file.startsWith("https://")) {
	    			allFiles.put(file, null);
	    		} else {
	    			File tFile = new File(file);
	    			getAllFilesFromDir(tFile, allFiles);
	    		}
    		}
    	}
    }
    
    protected void getAllFilesFromDir(File dir, Map<String,String> allFiles) {
        // Recurses through subdirectories; a path that does not exist, or is neither a file nor a
        // directory, adds nothing and raises no error.
        if (dir != null && dir.exists()) {
                if (dir.isDirectory()) {
                        File[] files = dir.listFiles();
                        // listFiles returns null when the directory cannot be read
                        if (files != null) {
                                for(int i = 0; i < files.length; i++) {
                                	getAllFilesFromDir(files[i], allFiles);
                                }
                        }
                } else if (dir.isFile()) {
                        allFiles.put(dir.getAbsolutePath(), null);
                }
        }
    }

    @Override
	public void addFile(String file) {
    	// The list is created on first use, so _files stays null until a file is added; a null
    	// file still creates it but adds nothing.
    	if (_files == null) {
    		_files = new ArrayList<String>();
    	}
    	if (file != null) {
    		_files.add(file);
    	}
    }
    
    @Override
	public void setDefaultFilterCondition(FilterCondition fc) {
    	this.defaultFilterCondition = fc;
    }
    
    @Override
	public void setDefaultFilterCondition(String beginStr, String endStr, long duration) {
    	System.out.println("beginStr: " + beginStr + ", endStr: " + endStr + ", duration: " + duration);
		// Cases: a begin time with a positive duration gives a window from begin, and any end time
		// is ignored; a begin and an end give that range; an end with a positive duration gives a
		// window ending at end. Any other combination leaves the previous condition unchanged, as
		// does a parse failure, which only prints its stack trace.
		try {
			if (!StringParseUtility.isEmptyOrNull(beginStr)) {
				Date begDate = _sdf.parse(beginStr);
				if (duration > 0) {
					this.defaultFilterCondition = PublicAccessDataFilterCondition.getPublicAccessDateFilter(begDate, duration);
				} else if (!StringParseUtility.isEmptyOrNull(endStr)) {
					Date endDate = _sdf.parse(endStr);
					this.defaultFilterCondition = PublicAccessDataFilterCondition.getPublicAccessDateFilter(begDate, endDate);
				}
			} else if (!StringParseUtility.isEmptyOrNull(endStr)) {
				Date endDate = _sdf.parse(endStr);
				if (duration > 0) {
					this.defaultFilterCondition = PublicAccessDataFilterCondition.getPublicAccessDateFilter(duration, endDate);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
    }
    
    
    @Override
	public void setNumberOfThreads(int number) {
    	// Zero or negative counts are ignored, keeping the previous value, which starts at 1.
    	if (number > 0) {
    		this._numThreads = number;
    	}
    }
    
    @Override
	public void setInputDirectory(String dir) {
    	// Replaces every directory added before; a null argument leaves an empty list rather than
    	// null.
    	_directory = new ArrayList<String>();
    	if (dir != null) {
    		_directory.add(dir);
    	}
    }
    
    @Override
	public void addInputDirectory(String dir) {
    	if (_directory == null) {
    		_directory = new ArrayList<String>();
    	}
    	if (dir != null) {
    		_directory.add(dir);
    	}
    }
    
    protected String getOutputFolder(String type) {
    	// A type "pa." looks up "performance.loganalysis.pa.default.outputfolder"; a present,
    	// non-null value wins over both the cached folder and setDefaultOutputFolder.
    	if (allProperties.containsKey(PROP_BEGIN + type + "default.outputfolder")) {
    		String folder = allProperties.get(PROP_BEGIN + type + "default.outputfolder");
    		if (folder != null) {
    			return folder;
    		}
    	}
    	
		synchronized(_synObj4) {
			// Computed only once per instance: type "gc." gives "gc_html" under the working
			// directory, and a later call with a different type still returns that first folder.
			if (outputFolder == null) {
				outputFolder = new File("").getAbsolutePath();
				if (type != null) {
					outputFolder = outputFolder + File.separator + type.replaceAll("\\.", "") + "_html";
				} else {
					outputFolder = outputFolder + File.separator + "loganalysis" +"_html";
				}
			}
	
		}
		
		return outputFolder;
	}
    
    @Override
	public void setDefaultOutputFolder(String folder) {
    	outputFolder = folder;
    }
    
    protected FilterCondition getFilterCondition(String type) {
    	// The type argument is not consulted; the result is the default condition, which is null
    	// until one of the setters succeeds.
    	return defaultFilterCondition;
    }
    
    protected String validateString(String value, String defaultVal) {
    	// Non-empty values come back trimmed, so "  out  " becomes "out".
    	if (StringParseUtility.isEmptyOrNull(value)) {
    		return defaultVal;
    	}
    	
    	return value.trim();
    }
    
    protected boolean validateBoolean(String value, boolean defaultVal) {
    	if (StringParseUtility.isEmptyOrNull(value)) {
    		return defaultVal;
    	}
    	
    	// Matching is trimmed and case-insensitive: " TRUE " gives true, while "yes" or "1" fall
    	// through to the default.
    	if ("true".equalsIgnoreCase(value.trim())) {
    		return true;
    	} else if ("false".equalsIgnoreCase(value.trim())) {
    		return false;
    	}
    	
    	return defaultVal;
    }
    
    protected int validateInteger(String value, int defaultVal) {
    	if (StringParseUtility.isEmptyOrNull(value)) {
    		return defaultVal;
    	}
    	
    	try {
    		// " 42 " parses to 42; "4.5" or "12abc" print an error and return the default.
    		int res = Integer.parseInt(value.trim());
    		return res;
    	} catch(Exception e) {
    		System.out.println("Error in processing number: " + e.getMessage());
    	}
    	
    	return defaultVal;
    }
    
    protected String[] validateStringArray(String value, String delimiter, int length) {
    	if (StringParseUtility.isEmptyOrNull(value)) {
    		return null;
    	}
    	
    	try {
        	// The delimiter is a regular expression, and String.split drops trailing empty parts:
        	// "a,b,c" with length 2 returns three parts, since more than length is accepted, but
        	// "a,b," with length 3 yields two parts and returns null.
        	String[] strs = value.split(delimiter);
        	if (strs.length < length) {
        		throw new Exception("Expecting Array Length: " + length + ", Found: " + strs.length);
        	}
        	
        	return strs;
    	} catch(Exception e) {
    		System.out.println("Error in processing integer array: " + e.getMessage());
    	}
    	
    	return null;
    }
    
    protected int[] validateIntegerArray(String value, int length) {
    	if (StringParseUtility.isEmptyOrNull(value)) {
    		return null;
    	}
    	
    	try {
        	String[] strs = value.split(",");
        	// Unlike validateStringArray, the count must match exactly and the delimiter is fixed:
        	// "1, 2,3" with length 3 gives {1, 2, 3}, with length 2 it gives null, and any
        	// non-integer part also gives null.
        	if (strs.length != length) {
        		throw new Exception("Expecting Array Length: " + length + ", Found: " + strs.length);
        	}
        	
        	int[] result = new int[strs.length];
        	for(int i = 0; i < result.length; i++) {
        		result[i] = Integer.parseInt(strs[i].trim());
        	}
        	
        	return result;
    	} catch(Exception e) {
    		System.out.println("Error in processing integer array: " + e.getMessage());
    	}
    	
    	return null;
    }
    
    protected void addToRejectedMap(String file) {
    	// The map is used as a set of file names; the static lock serializes additions across all
    	// instances.
    	synchronized (_synObj1) {
			_rejectedForProcessingFiles.put(file, null);
		}
    }

	protected abstract String getHtmlRow(GenericLogProcessedData processedData, int count, String key) throws Exception;
	
	protected abstract void appendToCsv(GenericLogProcessedData processedData, int count, String key) throws Exception;
	
	protected abstract void appendHeadersToCsv() throws Exception;

	protected abstract String getTableHeadings();
	
	protected String getSummaryCsvData() {
		return csvBuffer.toString();
	}
	
    protected String finalizeProcessing() throws Exception {
    	String result = "";
    	
		result = result + "<table>\n";
		result = result + getTableHeadings();
		result = result + "<tbody>\n";
		// Copying into a TreeMap sorts the rows by key in natural String order, so row numbers
		// follow that order; the field is replaced, so later readers of lData also see the sorted
		// map.
		lData = new TreeMap<String, GenericLogProcessedData>(lData);
		int cnt = 0;
		
		// CSV headers go into the buffer before any row so that they come first in
		// getSummaryCsvData.
		appendHeadersToCsv();
		
		for(String key : lData.keySet()) {
			GenericLogProcessedData gpd = lData.get(key);
			// Row numbering starts at 1, and each row's number is passed to both its HTML and its
			// CSV output.
			++cnt;
			result = result + getHtmlRow(gpd, cnt, key);
			appendToCsv(gpd, cnt, key);
		}
		result = result + "</tbody> \n </table>\n";
		
		return result;
    	
    }
    
    protected abstract void applySpecificSettings(String logType, LogAnalyzer2 la, String file) throws Exception ;

	protected abstract void readOptions();

	@Override
	public void setMinuteOnlyPlot(boolean minuteOnly) {
		plotMinuteOnlyGraph = minuteOnly;
	}
	
	@Override
	public boolean getMinuteOnlyPlot() {
		return plotMinuteOnlyGraph;
	}
	
	/**
	 * Implements logic so that if there are duplicate file names in the list
	 * it will give the parents directory instead of just the file name
	 * 
	 * @return
	 */
	protected List<String> getAllProcessedFile() {
    	Map<String, String> tmpMap = new HashMap<String, String>();
    	boolean duplicate = false;
    	for (String file : fileList) {
    		String fName = new File(file).getName();
    		// The scan stops at the first repeated bare name, since one clash is enough to switch
    		// to parent-qualified names.
    		if (tmpMap.containsKey(fName)) {
    			System.out.println("Duplicate File Name Found: "+ fName);
    			duplicate = true;
    			break;
    		}
    		tmpMap.put(fName, null);
    	}
    	
    	if (duplicate) {
    		try {
	    		tmpMap = new HashMap<String, String>();
	    		for (String file : fileList) {
	    			// For example, /x/a/log.txt and /y/b/log.txt become a/log.txt and b/log.txt;
	    			// if two files share both the parent name and the file name, the unsorted full
	    			// paths are returned instead.
	    			String fName = getTwoLevelName(file);
	        		if (tmpMap.containsKey(fName)) {
	        			System.out.println("Duplicate File Name Found: "+ fName);
	        			return fileList;
	        		}
	        		tmpMap.put(fName, null);
	        	}
    		} catch (Exception e) {
    			System.out.println(e.getMessage());
    			return fileList;
    		}
    	}
    	
    	// The result is the unique names in sorted order; an empty fileList gives an empty list.
    	tmpMap = new TreeMap<String, String>(tmpMap);
    	List<String> result = new ArrayList<String>();
    	for(String key : tmpMap.keySet()) {
    		result.add(key);
    	}
    	
    	return result;
    }
	
	private String getTwoLevelName(String filePath) {
		String result = "";
		File file = new File(filePath);
		result = file.getName();
		File parent = file.getParentFile();
		// A bare name such as "log.txt" has no parent, so it is returned unchanged.
		if (parent != null) {
			result = parent.getName() + File.separator + result;
		}
		
		return result;
	}
    
    protected List<PerfUITable> getAllProcessedFileTable() {
    	List<PerfUITable> result = new ArrayList<PerfUITable>();
    	String hd = "<table>\n<thead>\n";
		hd = hd + "<tr>\n";
		hd = hd + "<th style=\"padding: 0; margin: 0;\"></th>\n";
		hd = hd + "<th>" + "Group Id" + "</th>\n";
		hd = hd + "<th>" + "File Processed" + "</th>\n";
		hd = hd + "</tr>\n";
		hd = hd + "</thead>\n";
		hd = hd + "<tbody>\n";
		List<String> list = getAllProcessedFile();
		int cnt = 0;
		for (String file : list) {
			// Only the first row can carry the collapsible cell, and only when more rows follow;
			// every later row is marked expand-child.
			if (++cnt == 1) {
				if (list.size() == 1) {
					hd = hd + "<tr class=\"even\"> \n <td> </td>\n<td>" + cnt + "</td>\n<td>" + file + "</td>\n</tr>\n";
				} else { 
					hd = hd + "<tr class=\"even\"> \n <td class=\"collapsible\"> </td>\n<td>" + cnt + "</td>\n<td>" + file + "</td>\n</tr>\n";
				}
			} else {
				hd = hd + "<tr class=\"expand-child\"> \n <td> </td>\n<td>" + cnt + "</td>\n<td>" + file + "</td>\n</tr>\n";
			}
		}
		
		hd = hd + "</tbody>\n </table>\n";
		
		// The table is always returned as the only element of the list.
		PerfUITable tab = new PerfUITable();
		tab.setTable(hd);
		tab.setTitle("PROCESSING DETAILS");
		tab.setCollapsible(true);
		tab.setSortable(true);
		tab.setHeaderMap(processingSortMap);
		result.add(tab);
		
    	return result;
    }
    
    @Override
	public void setDeleteFileAfterProcessing(boolean delete) {
    	// Only stores the flag; this class does not read it apart from the getter.
    	deleteAfterProcessing = delete;
    }
    
    @Override
	public boolean isDeleteFileAfterProcessing() {
    	return deleteAfterProcessing;
    }


}
