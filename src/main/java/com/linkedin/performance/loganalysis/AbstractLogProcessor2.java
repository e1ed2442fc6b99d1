/*
 * Shared base for log processors: it collects input files from directories and single paths, and
 * keeps run settings such as thread count, timeouts, time filters, and output and export folders.
 * It also turns per-key processed data into HTML tables and CSV text. Subclasses supply the row,
 * heading and CSV pieces through abstract hooks, which finalizeProcessing calls once per key in
 * sorted key order. The rejected-file map, the timeout list and the lazily built output folder are
 * updated under static lock objects, so those updates are serialized across all instances.
 * Property text is parsed with the validate helpers, which fall back to a default instead of
 * failing.
 */
package com.linkedin.performance.loganalysis;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.filters.TimeFilterCondition;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.DataAccess;
import com.linkedin.util.FileInformation;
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

public abstract class AbstractLogProcessor2 implements GenericLogProcessor {

    protected String outputDir = null;
    protected String outputFileName = null;
    protected List<String> _directory = null;
    protected List<String> _files = null;
    /**
     * Used as a set: addToRejectedMap stores null values, so only the keys carry data, and writes
     * go through it under _synObj1.
     */
    protected Map<String, String> _rejectedForProcessingFiles = new HashMap<String, String>();
    protected String propertyFileName = null;
    /**
     * Processed results keyed by a subclass-chosen key; finalizeProcessing replaces this map with
     * a sorted TreeMap copy before rendering.
     */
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
     * Parses begin and end strings in setDefaultFilterCondition: four-digit year, month and day
     * separated by slashes, then 24-hour time.
     */
    protected final SimpleDateFormat _sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    protected Map<String, Integer> filesP = new HashMap<String, Integer>();
    protected List<String> fileList = new ArrayList<String>();
    protected List<List<FileInformation>> fileInformationList = new ArrayList<List<FileInformation>>();
    protected Map<String, Map<String, List<FileInformation>>> filesMap = new HashMap<String, Map<String, List<FileInformation>>>();

    protected Map<String, String> allProperties = new HashMap<String, String>();
    protected static final String PROP_BEGIN = "performance.loganalysis.";
    protected static final String PROP_PUBLIC_ACCESS = "pa.";
    protected static final String PROP_ASSEMBLY_TIMING = "at.";
    protected static final String PROP_ERROR_LOG = "ela.";
    protected static final String PROP_GC_LOG = "gc.";

    protected Map<String, FilterCondition> filterConditions = new HashMap<String, FilterCondition>();
    protected static List<String> logTypes = new ArrayList<String>();
    
    protected TimeFilterCondition defaultFilterCondition = null;
    
    protected boolean plotMinuteOnlyGraph = false;
    
    protected boolean autoAdjustThreads = true;
    
    protected long timeout = -1;
    
    protected StringBuffer csvBuffer = new StringBuffer();
    protected boolean exportDataToCsv = false;
    protected boolean exportDetailedData = false;
    
    /**
     * Maps column index to sort kind for the processing-details table. Column 0 is the blank first
     * cell, column 1 the numeric Group Id, and column 2 the file name.
     */
    private static Map<Integer, String> processingSortMap = new HashMap<Integer, String>();
    
    static {
        processingSortMap.put(1, "digit");
        processingSortMap.put(2, "text");
    }
    
    protected boolean displayLogFilesProcessed = false;
    
    protected boolean deleteAfterProcessing = false;
    protected FilterCondition fileFilter = null;
    
    protected long forceTimeout = -1;
    protected List<String> timeoutList = new ArrayList<String>();
    /**
     * Guards timeoutList in addToTimeoutList; being static, it serializes adds across all
     * instances.
     */
    protected static final Object _synOb1 = new Object();
    
    protected String exportOutputDir = null;    
    
    protected void addToTimeoutList(String entry) {
        synchronized(_synOb1) {
            // Null entries are dropped, so every listed entry is non-null.
            if(entry != null) {
                timeoutList.add(entry);
            }
        }
    }
    
    public void setFileFilter(FilterCondition filter) {
        fileFilter = filter;
    }
    
    public long getForceTimeOut() {
        return forceTimeout;
    }

    public void setForceTimeOut(long forceTimeOut) {
        this.forceTimeout = forceTimeOut;
    }
    
    public void setExportDetailedData(boolean export) {
        exportDetailedData = export;
    }
    
    public boolean isExportDetailedData() {
        return exportDetailedData;
    }
    
    protected boolean isDisplayLogFilesProcessed() {
        return displayLogFilesProcessed;
    }

    protected void setDisplayLogFilesProcessed(boolean displayLogFilesProcessed) {
        this.displayLogFilesProcessed = displayLogFilesProcessed;
    }

    public boolean isExportDataToCsv() {
        return exportDataToCsv;
    }

    public void setExportDataToCsv(boolean exportDataToCsv) {
        this.exportDataToCsv = exportDataToCsv;
    }

    public void setTimeOut(long timeInSec) {
        timeout = timeInSec;
    }
    
    public void setDefaultPattern(String pattern) {
        _defaultPattern = pattern;
    }
    
    public void setPattern(String pattern) {
        _pattern = Pattern.compile(pattern);
    }
    
    public void setAutoAdjustNumberOfThreads(boolean adjust) {
        autoAdjustThreads = adjust;
    }
    
    /**
     * This will get all the log file names to process
     */
    protected void getAllFileNames(Map<String, String> allFiles) {
        // Directories and single paths go through the same recursive walk, so a path in _files
        // that is a directory is expanded too. Keys are absolute paths, so a file reached twice is
        // stored once.
        if(_directory != null) {
            for(String key : _directory) {                
                File dir = new File(key);
                getAllFilesFromDir(dir, allFiles);
            }
        }
        if(_files != null) {
            for(String fileName : _files) {
                File tFile = new File(fileName);
                getAllFilesFromDir(tFile, allFiles);
            }
        }
    }
    
    /**
     * This will get all the files from directory
     */
    protected void getAllFilesFromDir(File dir, Map<String, String> allFiles) {
        // Missing paths are skipped silently. listFiles returns null on an I/O error, which the
        // null check below turns into an empty walk.
        if(dir != null && dir.exists()) {
            if(dir.isDirectory()) {
                File[] files = dir.listFiles();
                if(files != null) {
                    for(int i =0; i < files.length; i++) {
                        getAllFilesFromDir(files[i], allFiles);
                    }
                }
            } else if(dir.isFile()) {
                // Only the key matters; the value is left null.
                allFiles.put(dir.getAbsolutePath(), null);
            }
        }        
    }
    
    
    /**
     * Builds an HTML table of the entries from addToTimeoutList, numbering rows from 1 in
     * insertion order and inserting each entry as raw text. An empty list yields the headings and
     * an empty body.
     */
    protected String getTimeoutTable() {
        String result = "<table>\n";
        result +="<thead>\n";
        result +="<tr>\n";
        result += "<th style=\"padding: 0; margin: 0;\"></th>\n";
        result +="<th>Group Id</th>\n";
        result +="<th>Log File</th>\n";
        result +="</tr>\n</thead>\n";
        result +="<tbody>\n";
        int cnt = 0;
        for(String key : timeoutList) {
            cnt++;
            result +="<tr class=\"even\"> \n <td> </td> \n";
            result +="<td> "+ cnt +" </td>\n";
            result +="<td> "+ key +" </td>\n";
            result +="</tr>";
        }
        result +="</tbody> \n </table>\n";
        return result;
    }

    public void addFile(String file) {
        // The list is created even when file is null, so after any call _files is non-null.
        if(_files == null) {
            _files = new ArrayList<String>();
        }
        
        if(file != null) {
            _files.add(file);
        }
    }
    
    public void setDefaultFilterCondition(FilterCondition filter) {
        // Throws ClassCastException for any filter that is not a TimeFilterCondition; null is
        // stored as is.
        defaultFilterCondition = (TimeFilterCondition)filter;
    }
    
    public void setDefaultFilterCondition(String beginStr, String endStr, long duration) {
        System.out.println("beginStr: " + beginStr + ", endStr: " + endStr + ", duration: " + duration);
        try {
            // Sets the window from a begin (or "now") plus a positive duration, from a begin plus
            // an end, or from an end (or "now") plus a positive duration. Blank or "none" marks a
            // side as absent, and any other combination leaves the previous condition untouched.
            // For example, begin "now" with duration 600 starts the window at the current time.
            if(!StringParseUtility.isEmptyOrNull(beginStr) && !"none".equalsIgnoreCase(beginStr.trim())) {
                Date begDate = null;
                // "now" is compared untrimmed, unlike the "none" test above.
                if("now".equalsIgnoreCase(beginStr)) {
                    begDate = new Date();
                } else {
                    begDate = _sdf.parse(beginStr);
                }
                if(duration > 0) {
                    defaultFilterCondition = TimeFilterCondition.getTimeFilter(begDate, duration);
                } else if(!StringParseUtility.isEmptyOrNull(endStr)) {
                    // endStr is parsed directly in this branch, so "now" here fails to parse and
                    // the catch leaves the condition unchanged.
                    Date endDate = _sdf.parse(endStr);
                    defaultFilterCondition = TimeFilterCondition.getTimeFilter(begDate, endDate);
                }
            } else if(!StringParseUtility.isEmptyOrNull(endStr) && !"none".equalsIgnoreCase(endStr.trim())) {
                Date endDate = null;
                if("now".equalsIgnoreCase(endStr)) {
                    endDate = new Date();
                } else {
                    endDate = _sdf.parse(endStr);
                }                
                // Without a positive duration, an end alone sets nothing.
                if(duration > 0) {
                    defaultFilterCondition = TimeFilterCondition.getTimeFilter(duration, endDate);
                }
            }            
        }catch(Exception e) {
            // Parse errors are printed and the earlier defaultFilterCondition is kept.
            e.printStackTrace();
        }
    }
    
    public void setNumberOfThreads(int number) {
        // Zero or negative values are ignored, keeping the default of 1 or an earlier setting.
        if(number > 0)
            _numThreads = number;
    }
    
    public void setInputDirectory(String dir) {
        // Replaces any earlier directories; a null dir leaves an empty list.
        _directory = new ArrayList<String>();
        
        if(dir != null) {
            _directory.add(dir);
        }
    }
    
    public void addInputDirectory(String dir) {
        if(_directory == null) {
            _directory = new ArrayList<String>();
        }
        
        if(dir != null) {
            _directory.add(dir);
        }
    }
    
    protected String getOutputFolder(String type) {
        // A configured folder wins: for type "pa." the key is
        // performance.loganalysis.pa.default.outputfolder. A key mapped to null falls through to
        // the default.
        if(allProperties.containsKey(PROP_BEGIN + type + "default" + ".outputfolder")) {
            String configuredFolder = allProperties.get(PROP_BEGIN + type + "default" + ".outputfolder");
            if(configuredFolder != null) {
                return configuredFolder;
            }
        }
        // The default is built once under a static lock and cached, so the first type to arrive
        // names it. "pa." gives the working directory plus pa_html, and a later "gc." call still
        // returns that folder. A non-null value from setDefaultOutputFolder skips this step.
        synchronized(_synObj4) {
            if(outputFolder == null) {
                outputFolder = new File("").getAbsolutePath();                
                if(type != null) {
                    // replaceAll takes a regular expression, hence the escaped dot that strips
                    // every literal dot.
                    outputFolder = outputFolder + File.separator + type.replaceAll("\\.", "") + "_html"; 
                } else {
                    outputFolder = outputFolder + File.separator + "loganalysis" + "_html";
                }                
            }
        }
        return outputFolder;
    }
    
    public void setDefaultOutputFolder(String folder) {
        outputFolder = folder;
    }
    
    protected FilterCondition getFilterCondition(String type) {
        // The type argument is not used here; every type gets defaultFilterCondition, which may be
        // null.
        return defaultFilterCondition;
    }
    
    /**
     * Blank or null gives the default; otherwise the value is trimmed, so "  x " becomes "x".
     */
    protected String validateString(String value, String defaultVal) {
        if(StringParseUtility.isEmptyOrNull(value))
            return defaultVal;
        
        return value.trim();
    }
    
    protected boolean validateBoolean(String value, boolean defaultVal) {
        if(StringParseUtility.isEmptyOrNull(value))
            return defaultVal;
        
        // The match ignores case after trimming, so " TRUE " gives true and "yes" falls through to
        // the default.
        if("true".equalsIgnoreCase(value.trim()))
            return true;
        
        if("false".equalsIgnoreCase(value.trim()))
            return false;
        
        return defaultVal;
    }
    
    protected int validateInteger(String value, int defaultVal) {
        if(StringParseUtility.isEmptyOrNull(value))
            return defaultVal;
        
        // A non-number such as "12a" prints the parse message and returns the default.
        try {
            int res = Integer.parseInt(value.trim());
            return res;
        }catch(Exception e) {
            System.out.println("Error in processing number: " + e.getMessage());
        }
        
        return defaultVal;
    }
    
    protected String[] validateStringArray(String value, String delimiter, int length) {
        if(StringParseUtility.isEmptyOrNull(value))
            return null;
        
        try {
            // String.split treats delimiter as a regular expression and drops trailing empty
            // pieces, so "a,b," with "," yields two pieces. Fewer than length pieces gives null
            // with a message; more are accepted. Blank input gives null.
            String[] strs = value.split(delimiter);
            if(strs.length < length) {
              throw new Exception("Expecting Array Length: " + length + ", Found: " + strs.length);
            }
            
            return strs;
        }catch(Exception e) {
            System.out.println("Error in processing integer array: " + e.getMessage());
        }
        
        return null;
    }
    
    protected int[] validateIntegerArray(String value, int length) {
        if(StringParseUtility.isEmptyOrNull(value))
            return null;
        
        try {
            // Needs exactly length comma-separated integers, each trimmed. "1, 2,3" with length 3
            // gives {1,2,3}. "1,2" or "1,x,3" prints a message and returns null.
            String[] strs = value.split(",");
            if(strs.length != length) {
              throw new Exception("Expecting Array Length: " + length + ", Found: " + strs.length);  
            }
            
            int[] result = new int[strs.length];
            
            for(int i = 0; i < result.length; i++) {
                result[i] = Integer.parseInt(strs[i].trim());
            }
            return result;
        }catch(Exception e) {
            System.out.println("Error in processing integer array: " + e.getMessage());
        }
        
        return null;
    }
    
    protected void addToRejectedMap(String fileName){
        // Static lock, so concurrent processors serialize here; a repeated name just overwrites
        // its own entry.
        synchronized(_synObj1) {
           _rejectedForProcessingFiles.put(fileName, null);
        }         
    }
    
    /**
     * Called by finalizeProcessing once per key, with a 1-based index in sorted key order.
     */
    protected abstract String getHtmlRow(GenericLogProcessedData processedData, int index, String key) throws Exception;
    
    protected abstract void appendToCsv(GenericLogProcessedData processedData, int index, String key) throws Exception;
    
    /**
     * Called once by finalizeProcessing after the headings and before any row.
     */
    protected abstract void appendHeadersToCsv() throws Exception;
    
    /**
     * Must return the table head; finalizeProcessing itself writes the surrounding table and tbody
     * tags.
     */
    protected abstract String getTableHeadings();
    
    protected String getSummaryCsvData() {
        // Holds whatever the CSV hooks appended to csvBuffer.
        return csvBuffer.toString();
    }
    
    protected String finalizeProcessing() throws Exception {
        String result = "";
        result +="<table>\n";
        
        // Exceptions from any hook propagate and abandon the partly built table.
        result += (getTableHeadings());        
        
        result +="<tbody>\n";
        // Copying into a TreeMap sorts rows by key, so keys b, a, c render as a, b, c with indexes
        // 1 to 3. The field is replaced, so later readers see the sorted map.
        lData = new TreeMap<String, GenericLogProcessedData>(lData);
        int cnt = 0;
        appendHeadersToCsv();
        
        for(String key : lData.keySet()) {
            
            GenericLogProcessedData gpd = (GenericLogProcessedData) lData.get(key);            
            cnt++;            
            result += getHtmlRow(gpd, cnt, key);
            appendToCsv(gpd, cnt, key);
        }
        
        result +="</tbody> \n </table>\n";
        
        return result;
    }
    
    protected abstract void applySpecificSettings(String name, LogAnalyzer2 analyzer, String value) throws Exception;
    
    protected abstract void readOptions();
    
    public void setMinuteOnlyPlot(boolean minuteOnly) {
        plotMinuteOnlyGraph = minuteOnly;
    }
    
    public boolean getMinuteOnlyPlot() {
        return plotMinuteOnlyGraph;
    }
    
    /**
     * True when the file name starts with one of the names given with -mp or -ex (a log name such
     * as "lmt_full_public_access" or a whole file name).
     */
    protected static boolean isListed(Map<String, String> names, String fileName) {
        // Plain prefix test in map iteration order. An empty map gives false, and a name such as
        // app_access matches app_access.log.3 but not old_app_access.log.
        for (String name : names.keySet()) {
            if (fileName.startsWith(name)) {
                return true;
            }
        }
        return false;
    }

    protected List<String> getAllProcessedFile() {
        // Returns sorted base names if they are unique. Otherwise it returns sorted parent/name
        // pairs, and failing that the raw fileList paths in their original order.
        Map<String, String> tmpMap = new HashMap<String, String>();
        boolean duplicate = false;
        for(String file : fileList) {           
            String fName = (new File(file)).getName();
            if(tmpMap.containsKey(fName)) {
                System.out.println("Duplicate File Name Found: " + fName);
                duplicate = true;
                // A single clash switches all files to two-level names.
                break;
            } else {
                tmpMap.put(fName, null);   
            }
        }
        if(duplicate) {
            try {
                tmpMap = new HashMap<String, String>();
                for(String file : fileList) {           
                    // For example, /x/a/app.log and /x/b/app.log become a/app.log and b/app.log.
                    String fName = getTwoLevelName(file);
                    if(tmpMap.containsKey(fName)) {
                        System.out.println("Duplicate File Name Found: " + fName);
                        // If two-level names also clash, the full paths come back unsorted.
                        return fileList;
                    } else {
                        tmpMap.put(fName, null);   
                    }
                }
            }catch(Exception e) {
                System.out.println(e.getMessage());
                return fileList;
            }            
        }
        // TreeMap orders names lexically; an empty fileList gives an empty list.
        tmpMap = new TreeMap<String, String>(tmpMap);
        List<String> result = new ArrayList<String>();
        for(String key : tmpMap.keySet()) {
            result.add(key);
        }
        
        return result;
    }
    
    private String getTwoLevelName(String path) {
        String result = "";
        File f = new File(path);
        result = f.getName();
        File p = f.getParentFile();
        // A bare name has no parent, so the name alone is returned; the joiner is the platform
        // File.separator.
        if(p != null) {
            result = p.getName() + File.separator + result;
        }
        return result;
    }
    
    protected List<PerfUITable> getAllProcessedFileTable() {
        // Wraps the names from getAllProcessedFile in one collapsible, sortable table titled
        // PROCESSING DETAILS; the returned list always has exactly one element.
        List<PerfUITable> result = new ArrayList<PerfUITable>();
        String header = "<table>\n<thead>\n";
        header += "<tr>\n";
        header += "<th style=\"padding: 0; margin: 0;\"></th>\n";
        header +="<th>" + "Group Id" + "</th>\n";
        header +="<th>" + "File Processed" + "</th>\n";
        header += "</tr>\n";
        header += "</thead>\n";
        header += "<tbody>\n";
        List<String> list = getAllProcessedFile();
        int cnt = 0;
        for(String file : list) {
            cnt++;
            // Only when more rows follow is the first row's blank cell marked collapsible; rows 2
            // onward get class expand-child. With 3 files, row 1 is collapsible and rows 2 to 3
            // are expand-child; a single file gets a plain row.
            if(cnt == 1) {
                if(list.size() == 1) {
                    header += "<tr class=\"even\"> \n <td> </td>\n" + "<td>" + cnt + "</td>\n" + "<td>" + file + "</td>\n" + "</tr>\n";
                } else {
                header += "<tr class=\"even\"> \n <td class=\"collapsible\"> </td>\n" + "<td>" + cnt + "</td>\n" + "<td>" + file + "</td>\n" + "</tr>\n";
                }
            } else {
                header += "<tr class=\"expand-child\"> \n <td> </td>\n" + "<td>" + cnt + "</td>\n" + "<td>" + file + "</td>\n" + "</tr>\n";
            }
        }
        
        header += "</tbody>\n </table>\n";
        
        PerfUITable tab = new PerfUITable();
        tab.setTable(header);
        tab.setTitle("PROCESSING DETAILS");
        tab.setCollapsible(true);
        tab.setSortable(true);
        // The static processingSortMap instance is handed over, matching the column order written
        // above.
        tab.setHeaderMap(processingSortMap);
        result.add(tab);
        
        return result;
    }

    public void setDeleteFileAfterProcessing(boolean delete) {
        deleteAfterProcessing = delete;
    }
    
    public boolean isDeleteFileAfterProcessing() {
        return deleteAfterProcessing;
    }

    public String getOutputDir() {
        // Resolves to the current working directory on first call and caches it.
        if(outputDir == null) {
            outputDir = (new File("")).getAbsolutePath();
        }
        return outputDir;
    }

    public void setOutputDir(String outputDir) {
        try {
        // Null is ignored and keeps the previous value; a relative path is resolved against the
        // working directory at call time.
        if(outputDir != null) {
            this.outputDir = (new File(outputDir)).getAbsolutePath();
        }
        }catch(Exception e) {
          e.printStackTrace();
        }
    }

    /**
     * The -exportdir folder; null when none is set, and the exports then go beside the HTML.
     */
    public String getExportOutputDir() {
        return exportOutputDir;
    }

    public void setExportOutputDir(String exportOutputDir) {
        try {
        // Null is ignored; a relative path is resolved against the working directory at call time.
        if(exportOutputDir != null) {
            this.exportOutputDir = (new File(exportOutputDir)).getAbsolutePath();
        }
        }catch(Exception e) {
          e.printStackTrace();
        }
    }

}
