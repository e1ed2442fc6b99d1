/*
 * Compares two versions of a set of data files, a baseline and a current, and produces diff
 * reports through pluggable differ, writer and summary-writer classes. Sources are collected as
 * local paths, where directories are walked recursively, or as HTTP directory listings, where
 * links to .csv or .export files are kept; file names are filtered and each remaining path is
 * wrapped in a DataAccess per version. load runs LoadDiffDataThread workers for both versions, and
 * addDiffData stores loaded entries under a DiffKey made of file key and host;
 * loadComparisonObjects then pairs entries with equal keys into DiffInputData items, which
 * DiffThread workers process, optionally under an overall timeout. Summary data, timeout details
 * and counters are shared between worker threads and guarded by static lock objects, so the locks
 * also span every instance in the JVM. processAll fixes the required order: init, load,
 * loadComparisonObjects, then process, which ends by running the summary writer.
 */
package com.linkedin.performance.diff.processor;

import com.linkedin.performance.diff.DiffData;
import com.linkedin.performance.diff.DiffInputData;
import com.linkedin.performance.diff.DiffKey;
import com.linkedin.performance.diff.DiffSummaryDetails;
import com.linkedin.performance.diff.LogData;
import com.linkedin.performance.diff.OutputWriter;
import com.linkedin.performance.fetcher.HttpLogFetcher;
import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.performance.loganalysis2.LogOutputWriter;
import com.linkedin.performance.loganalysis2.processor.ProcessingDetails;
import com.linkedin.util.DataAccess;
import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Declares no abstract method of its own; subclasses add behaviour by overriding protected hooks
 * such as applySpecificPostProcessSteps, and take VERSION_CURRENT, VERSION_BASE and the metadata
 * key constants from the DiffProcessor interface.
 */
public abstract class AbstractDiffProcessor implements DiffProcessor
{
	protected String currentVersion = null;
	protected String baselineVersion = null;
	
	/**
	 * Passed on to each differ in applySettings, but only when it is neither null nor empty.
	 */
	protected String csvDelimiter = ",";
	protected  Map<String, String[]> tableRowKeys = null;
	
	protected boolean csvEnabled = false;
	
	protected boolean addGroupId = true;
	
	protected Map<Integer, String> nonComparableHeaderMap = null;
	
	protected Map<Integer, String> comparableHeaderMap = null;
	
	protected boolean addHostCount = true;
	/**
	 * Loaded by name in applyPostProcessSteps and cast to LogOutputWriter, so it needs a public
	 * no-argument constructor.
	 */
	protected String summaryOutputWriterClass = "com.linkedin.performance.diff.processor.GenericDiffSummaryOutputWriter";
	/**
	 * Null means the export directory follows getOutputDir.
	 */
	protected String exportOutputDir = null;
	protected boolean addTimeStamp = true;
	
	protected boolean addCounter = true;
	protected String summaryTableName = "SUMMARY";
	protected String summarySortColumn = null;
	protected String summaryOutputFileName = "summary.html";
	
	protected boolean loggingEnabled = false;
	protected String logFileName = null;
	
	/**
	 * Instantiated once per applySettings call, so each differ receives its own OutputWriter
	 * instance.
	 */
	protected String outputWriterClass = "com.linkedin.performance.diff.GenericHtmlOutputWriter";
	protected Pattern httpFileHostNameExtractPattern = null;
	protected String diffClass ="com.linkedin.performance.diff.GenericPageDiffer";
	/**
	 * loadComparisonObjects can only turn this off, when no input carries summary details; while
	 * it is off, applySettings gives each differ its own page title and a numbered file name.
	 */
	protected boolean generateSummaryFile =true;
	
	/**
	 * Applied to the bare file name, the last path or URL segment, during the filtering step; a
	 * name for which isFilterable returns true is dropped.
	 */
	protected FilterCondition fileFilter = null;
	protected FilterCondition fileNameFilter = null;
	
	protected boolean addHostName = false;
	protected long forceTimeOutPerDiff = -1;
	/**
	 * Milliseconds for the whole diff phase in processWithTimeout; zero or a negative value means
	 * no limit.
	 */
	protected long overallForceTimeOut = -1;
	
	protected Pattern fileHostNameExtractPattern = null;
	
	/**
	 * When set, getFileKey builds keys from the capture groups listed in fileKeyExtractGroups,
	 * concatenated in list order; a null or empty list means group 1 alone.
	 */
	protected Pattern fileKeyExtractPattern = null;
	protected int[] fileKeyExtractGroups = null;
	protected String outputFileName = null;
	
	/**
	 * The setter ignores values below 1, but process lowers this to the number of diffs when there
	 * are fewer diffs than threads.
	 */
	protected int numberOfThreads = 5;
	
	protected String configFile = null;
	protected String outputDir = null;
	
	protected Map<String, DiffSummaryDetails> summaryMap = new HashMap<String, DiffSummaryDetails>();
	
	/**
	 * Static, so a lock taken on one processor also blocks every other instance; _synObj3 guards
	 * summary data, timeout details, the file counter and logger set-up, and _synObj4 guards
	 * nextCount.
	 */
	protected static final Object _synObj3 = new Object();
	protected static final  Object _synObj4 = new Object();
	
	protected Map<String, List<ProcessingDetails>> timeOutDetails = new HashMap<String, List<ProcessingDetails>>();
	protected int numberOfFilesProcessed = 0;
	protected boolean processed = false;
	
	protected DataAccess dataAccess = null;
	
	protected List<String> currentSource = new ArrayList<String>();
	protected List<String> baselineSource = new ArrayList<String>();
	
	/**
	 * Shared by all instances and created at most once per JVM by initLogger; the log methods do
	 * nothing while it is null.
	 */
	protected static Logger logger = null;
	
	protected static boolean loggerInited = false;
	
	protected int totalNumberOfDiff = 0;
	
	protected static String logClass = "com.linkedin.performance.diff.processor.LogProcessor";
	
	/**
	 * Makes the first setLoggerClass call final for the JVM, even when that call passes null and
	 * the default name stays.
	 */
	private static boolean logClassSet = false;
	
	protected boolean inited = false;
	
	/**
	 * Used as sets of absolute paths or URLs; the values are always null.
	 */
	protected Map<String, String> allBaselineFilesToBeProcessed = new HashMap<String, String>();
	
	protected Map<String, String> allCurrentFilesToBeProcessed = new HashMap<String, String>();
	
	/**
	 * Captures the href of a plain anchor tag, as found in a web server directory listing.
	 */
	protected Pattern URL_EXTRACT_PATTERN = Pattern.compile("<a href=\"([^\"]*)\">");
	protected static StringFilterCondition LOG_FILE_URL_EXTRACT_FILTER = new StringFilterCondition();
	
	static
	{
		// With this include list, getAllHttpFileNames keeps a link only when isFilterable returns
		// false for it.
		List<String> includePatterns = new ArrayList<String>();
		includePatterns.add("\\.(csv|export)");
		LOG_FILE_URL_EXTRACT_FILTER.addIncludePatterns(includePatterns);
	}
	
	
	/**
	 * Keyed by file key plus host, written by concurrent loader threads and therefore only changed
	 * under the static _synObj lock.
	 */
	protected Map<DiffKey, DiffData> currentDiffData = new HashMap<DiffKey, DiffData>();
	protected Map<DiffKey, DiffData> baselineDiffData = new HashMap<DiffKey, DiffData>();
	
	protected static final Object _synObj = new Object();
	
	protected DataAccess baseInputData = null;
	protected DataAccess currentInputData = null;
	
	protected static final String DIFF_DATA_CLASS = "com.linkedin.performance.diff.DiffData";
	
	protected String dataType = null;
	
	/**
	 * Stays -1 until loadComparisonObjects counts the comparison items.
	 */
	protected int numberOfDiffs = -1;
	
	protected String summaryReportTitle = "DIFF REPORT";
	
	protected boolean addHostToSummaryReport = true;
	
	protected boolean addHostCountToSummaryReport = true;
	
	protected Map<String, String> replaceColumnNamesInReport = null;
	
	protected List<String> replacementColumnNames = null;
	
	/**
	 * When true every file key is the empty string, so all files of one version on the same host
	 * share one key; init can switch it on by itself.
	 */
	protected boolean addEmptyFileKey = false;
	
	/**
	 * Starts at -1 so that the first getNextCount returns 0, which leaves the first output file
	 * name without a number.
	 */
	private int nextCount = -1;
	
	private Map<String, List<String>> nonComparableColumns = null;

	/**
	 * @return the nonComparableColumns
	 */
	public Map<String, List<String>> getNonComparableColumns() {
		return nonComparableColumns;
	}

	/**
	 * @param nonComparableColumns the nonComparableColumns to set
	 */
	public void setNonComparableColumns(
			Map<String, List<String>> nonComparableColumns) {
		this.nonComparableColumns = nonComparableColumns;
	}

	/**
	 * @return the replacementColumnNames
	 */
	public List<String> getReplacementColumnNames() {
		return replacementColumnNames;
	}

	/**
	 * @param replacementColumnNames the replacementColumnNames to set
	 */
	public void setReplacementColumnNames(List<String> replacementColumnNames) {
		this.replacementColumnNames = replacementColumnNames;
	}

	/**
	 * @return the replaceColumnNamesInReport
	 */
	public Map<String, String> getReplaceColumnNamesInReport() {
		return replaceColumnNamesInReport;
	}

	/**
	 * @param replaceColumnNamesInReport the replaceColumnNamesInReport to set
	 */
	public void setReplaceColumnNamesInReport(
			Map<String, String> replaceColumnNamesInReport) {
		this.replaceColumnNamesInReport = replaceColumnNamesInReport;
	}

	/**
	 * @return the addHostToSummaryReport
	 */
	public boolean isAddHostToSummaryReport()
	{
		return addHostToSummaryReport;
	}

	/**
	 * @param addHostToSummaryReport
	 *            the addHostToSummaryReport to set
	 */
	public void setAddHostToSummaryReport(boolean addHostToSummaryReport)
	{
		this.addHostToSummaryReport = addHostToSummaryReport;
	}

	/**
	 * @return the addHostCountToSummaryReport
	 */
	public boolean isAddHostCountToSummaryReport()
	{
		return addHostCountToSummaryReport;
	}

	/**
	 * @param addHostCountToSummaryReport
	 *            the addHostCountToSummaryReport to set
	 */
	public void setAddHostCountToSummaryReport(boolean addHostCountToSummaryReport)
	{
		this.addHostCountToSummaryReport = addHostCountToSummaryReport;
	}

	/**
	 * @return the summaryReportTitle
	 */
	public String getSummaryReportTitle()
	{
		return summaryReportTitle;
	}

	/**
	 * @param summaryReportTitle
	 *            the summaryReportTitle to set
	 */
	public void setSummaryReportTitle(String summaryReportTitle)
	{
		this.summaryReportTitle = summaryReportTitle;
	}

	public String getDataType()
	{
		return dataType;
	}

	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}

	public String getDiffDataClass()
	{
		return DIFF_DATA_CLASS;
	}

	public DataAccess getBaseInputData()
	{
		return baseInputData;
	}

	public DataAccess getCurrentInputData()
	{
		return currentInputData;
	}

	public Map<DiffKey, DiffData> getBaselineDiffData()
	{
		return baselineDiffData;
	}

	public Map<DiffKey, DiffData> getCurrentDiffData()
	{
		return currentDiffData;
	}

	/**
	 * versionType VERSION_CURRENT stores the data as current and VERSION_BASE as baseline; any
	 * other value is ignored. A later entry with the same file key and host replaces the earlier
	 * one.
	 */
	public void addDiffData(DiffData dd, int versionType)
	{
		// The name used for the key comes from the META_KEY_NAME metadata, then META_PAGE_KEY, and
		// finally the file path or URL itself.
		String fName = dd.getMetadata(META_KEY_NAME);
		if (fName == null)
		{
			fName = dd.getMetadata(META_PAGE_KEY);
		}
		if (fName == null)
		{
			fName = dd.getFileOrUrl();
		}
		// Example without a key pattern: "/data/run1/page_home.csv" becomes "page_home.csv" and
		// then the key "page_home".
		String key = getFileKey(getFileName(fName));
		String host = null;

		host = dd.getHostName();

		// A null key drops the entry without notice; a later entry with an equal key and host
		// replaces an earlier one.
		if (key != null)
		{
			// Needed because HashMap is not thread-safe and loader threads for both versions write
			// here at the same time.
			synchronized (_synObj)
			{
				DiffKey dk = new DiffKey();
				dk.setFileKey(key);
				dk.setHost(host);
				if (versionType == VERSION_CURRENT)
				{
					currentDiffData.put(dk, dd);
				}
				else if (versionType == VERSION_BASE)
				{
					baselineDiffData.put(dk, dd);
				}
			}
		}

	}

	protected String getFileName(String str)
	{
		if (str == null)
		{
			return null;
		}
		if ((str.startsWith("http://")) || (str.startsWith("https://")))
		{

			if (str.indexOf("/") != -1)
			{
				return str.substring(str.lastIndexOf("/") + 1);
			}
			else
			{
				return str;
			}
		}
		else
		{
			// Local paths are reduced to their last name element by java.io.File.
			File f = new File(str);
			return f.getName();
		}

	}

	public int getTotalNumberOfDiff()
	{
		return numberOfDiffs;
	}

	public String getCurrentVersion()
	{
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion)
	{
		this.currentVersion = currentVersion;
	}

	public String getBaselineVersion()
	{
		return baselineVersion;
	}

	public void setBaselineVersion(String baselineVersion)
	{
		this.baselineVersion = baselineVersion;
	}

	public String getCsvDelimiter()
	{
		return csvDelimiter;
	}

	public void setCsvDelimiter(String csvDelimiter)
	{
		this.csvDelimiter = csvDelimiter;
	}

	public  Map<String, String[]> getTableRowKeys()
	{
		return tableRowKeys;
	}

	public  void setTableRowKeys(Map<String, String[]> tableRowKeys)
	{
		this.tableRowKeys = tableRowKeys;
	}

	public boolean isCsvEnabled()
	{
		return csvEnabled;
	}

	public void setCsvEnabled(boolean csvEnabled)
	{
		this.csvEnabled = csvEnabled;
	}

	public boolean isAddGroupId()
	{
		return addGroupId;
	}

	public void setAddGroupId(boolean addGroupId)
	{
		this.addGroupId = addGroupId;
	}

	public Map<Integer, String> getNonComparableHeaderMap()
	{
		return nonComparableHeaderMap;
	}

	public void setNonComparableHeaderMap(Map<Integer, String> nonComparableHeaderMap)
	{
		this.nonComparableHeaderMap = nonComparableHeaderMap;
	}

	public Map<Integer, String> getComparableHeaderMap()
	{
		return comparableHeaderMap;
	}

	public void setComparableHeaderMap(Map<Integer, String> comparableHeaderMap)
	{
		this.comparableHeaderMap = comparableHeaderMap;
	}

	public boolean isAddHostCount()
	{
		return addHostCount;
	}

	public void setAddHostCount(boolean addHostCount)
	{
		this.addHostCount = addHostCount;
	}

	public String getSummaryOutputWriterClass()
	{
		return summaryOutputWriterClass;
	}

	public void setSummaryOutputWriterClass(String summaryOutputWriterClass)
	{
		this.summaryOutputWriterClass = summaryOutputWriterClass;
	}

	public String getExportOutputDir()
	{
		// Falls back to the output directory, which getOutputDir sets to the working directory
		// when nothing has been configured.
		if (exportOutputDir == null)
		{
			return getOutputDir();
		}
		return exportOutputDir;
	}

	public void setExportOutputDir(String exportOutputDir)
	{
		try
		{
			// The path is made absolute against the working directory at the time of the call;
			// null keeps the previous value.
			if (exportOutputDir != null)
			{
				this.exportOutputDir = new File(exportOutputDir).getAbsolutePath();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean isAddTimeStamp()
	{
		return addTimeStamp;
	}

	public void setAddTimeStamp(boolean addTimeStamp)
	{
		this.addTimeStamp = addTimeStamp;
	}

	public boolean isAddCounter()
	{
		return addCounter;
	}

	public void setAddCounter(boolean addCounter)
	{
		this.addCounter = addCounter;
	}

	public String getSummaryTableName()
	{
		return summaryTableName;
	}

	public void setSummaryTableName(String summaryTableName)
	{
		// A null or empty name is ignored and the default "SUMMARY" or earlier value stays.
		if (!StringParseUtility.isEmptyOrNull(summaryTableName))
		{
			this.summaryTableName = summaryTableName;
		}
	}

	public String getSummarySortColumn()
	{
		return summarySortColumn;
	}

	public void setSummarySortColumn(String summarySortColumn)
	{
		this.summarySortColumn = summarySortColumn;
	}

	public String getSummaryOutputFileName()
	{
		return summaryOutputFileName;
	}

	public void setSummaryOutputFileName(String summaryOutputFileName)
	{
		// A null or empty name is ignored and the existing file name stays.
		if (!StringParseUtility.isEmptyOrNull(summaryOutputFileName))
		{
			this.summaryOutputFileName = summaryOutputFileName;
		}
	}

	public boolean isLoggingEnabled()
	{
		return loggingEnabled;
	}

	public void setLoggingEnabled(boolean loggingEnabled)
	{
		this.loggingEnabled = loggingEnabled;
	}

	public String getLogFileName()
	{
		return logFileName;
	}

	public void setLogFileName(String logFileName)
	{
		this.logFileName = logFileName;
	}

	public String getOutputWriterClass()
	{
		return outputWriterClass;
	}

	public void setOutputWriterClass(String outputWriterClass)
	{
		this.outputWriterClass = outputWriterClass;
	}

	public Pattern getHttpFileHostNameExtractPattern()
	{
		return httpFileHostNameExtractPattern;
	}

	public void setHttpFileHostNameExtractPattern(Pattern httpFileHostNameExtractPattern)
	{
		this.httpFileHostNameExtractPattern = httpFileHostNameExtractPattern;
	}

	public String getDiffClass()
	{
		return diffClass;
	}

	public void setDiffClass(String diffClass)
	{
		this.diffClass = diffClass;
	}

	public boolean isGenerateSummaryFile()
	{
		return generateSummaryFile;
	}

	public void setGenerateSummaryFile(boolean generateSummaryFile)
	{
		this.generateSummaryFile = generateSummaryFile;
	}

	public FilterCondition getFileFilter()
	{
		return fileFilter;
	}

	public void setFileFilter(FilterCondition fileFilter)
	{
		this.fileFilter = fileFilter;
	}

	public FilterCondition getFileNameFilter()
	{
		return fileNameFilter;
	}

	public void setFileNameFilter(FilterCondition fileNameFilter)
	{
		this.fileNameFilter = fileNameFilter;
	}

	public boolean isAddHostName()
	{
		return addHostName;
	}

	public void setAddHostName(boolean addHostName)
	{
		this.addHostName = addHostName;
	}

	public long getForceTimeOutPerDiff()
	{
		return forceTimeOutPerDiff;
	}

	public void setForceTimeOutPerDiff(long forceTimeOutPerDiff)
	{
		this.forceTimeOutPerDiff = forceTimeOutPerDiff;
	}

	public long getOverallForceTimeOut()
	{
		return overallForceTimeOut;
	}

	public void setOverallForceTimeOut(long overallForceTimeOut)
	{
		this.overallForceTimeOut = overallForceTimeOut;
	}

	public Pattern getFileHostNameExtractPattern()
	{
		return fileHostNameExtractPattern;
	}

	public void setFileHostNameExtractPattern(Pattern fileHostNameExtractPattern)
	{
		this.fileHostNameExtractPattern = fileHostNameExtractPattern;
	}

	public Pattern getFileKeyExtractPattern()
	{
		return fileKeyExtractPattern;
	}

	public void setFileKeyExtractPattern(Pattern fileKeyExtractPattern)
	{
		this.fileKeyExtractPattern = fileKeyExtractPattern;
	}

	public int[] getFileKeyExtractGroups()
	{
		return fileKeyExtractGroups;
	}

	public void setFileKeyExtractGroups(int[] fileKeyExtractGroups)
	{
		this.fileKeyExtractGroups = fileKeyExtractGroups;
	}

	public String getOutputFileName()
	{
		return outputFileName;
	}

	public void setOutputFileName(String outputFileName)
	{
		this.outputFileName = outputFileName;
	}

	public int getNumberOfThreads()
	{
		return numberOfThreads;
	}

	public void setNumberOfThreads(int numberOfThreads)
	{
		if (numberOfThreads > 0)
		{
			this.numberOfThreads = numberOfThreads;
		}
	}

	public String getConfigFile()
	{
		return configFile;
	}

	public void setConfigFile(String configFile)
	{
		this.configFile = configFile;
	}

	public String getOutputDir()
	{
		// Fixed on first use, so a later change of working directory has no effect on it.
		if (outputDir == null)
		{
			outputDir = new File("").getAbsolutePath();
		}
		return outputDir;
	}

	public void setOutputDir(String outputDir)
	{
		try
		{
			if (outputDir != null)
			{
				this.outputDir = new File(outputDir).getAbsolutePath();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public Map<String, DiffSummaryDetails> getSummaryDataMap()
	{
		return summaryMap;
	}

	/**
	 * Several parts of the same file key are merged: the stored entry is replaced by the result of
	 * add on the existing one, and a null entry is reported on standard output and dropped.
	 */
	public void addSummaryData(String fKey, DiffSummaryDetails sumd)
	{
		synchronized (_synObj3)
		{
			if (sumd != null)
			{
				sumd.setFileKey(fKey);
				if (summaryMap.containsKey(fKey))
				{
					DiffSummaryDetails dsd = summaryMap.get(fKey);
					summaryMap.put(fKey, dsd.add(sumd));

				}
				else
				{
					summaryMap.put(fKey, sumd);
				}
			}
			else
			{
				System.out.println("ERROR: sumd==null at addSummaryData:AbstractLogProcessor.java");
			}
		}

	}

	public Map<String, List<ProcessingDetails>> getTimedOutDetails()
	{
		return timeOutDetails;
	}

	/**
	 * Counted under the shared lock because diff threads from any instance may call this at once.
	 */
	public void incrementNumberOfFilesProcessed()
	{
		synchronized (_synObj3)
		{
			numberOfFilesProcessed++;
		}
	}

	public String getAbsOutputFileName()
	{
		String absOutputFileName = getOutputDir() + File.separator + getOutputFileName();
		return absOutputFileName;
	}

	public DataAccess getDataManager()
	{
		return this.dataAccess;
	}

	public boolean isProcessed()
	{
		return this.processed;
	}

	/**
	 * The duplicate check uses the trimmed value, so " a " and "a" count as the same source; null
	 * and empty sources are skipped.
	 */
	public void addCurrentSource(String src)
	{
		if (!StringParseUtility.isEmptyOrNull(src) && !currentSource.contains(src.trim()))
		{
			currentSource.add(src.trim());
		}
	}

	/**
	 * Same rules as addCurrentSource, applied to the baseline list.
	 */
	public void addBaselineSource(String src)
	{
		if (!StringParseUtility.isEmptyOrNull(src) && !baselineSource.contains(src.trim()))
		{
			baselineSource.add(src.trim());
		}
	}

	/**
	 * This and the three log methods below do nothing unless loggingEnabled is true and initLogger
	 * has created the logger.
	 */
	public void logMessage(String msg)
	{
		if (loggingEnabled && logger != null)
		{
			logger.info(msg);
		}
	}

	public void logWarning(String msg)
	{
		if (loggingEnabled && logger != null)
		{
			logger.warning(msg);
		}
	}

	public void logError(String msg)
	{
		if (loggingEnabled && logger != null)
		{
			logger.severe(msg);
		}
	}

	public void logException(String sourceClass, String sourceMethod, Throwable e)
	{
		if (loggingEnabled && logger != null)
		{
			logger.throwing(sourceClass, sourceMethod, e);
		}
	}

	/**
	 * Groups timed-out items by their file key, creating the list on first use; a null item is
	 * ignored.
	 */
	public void addTimedOutDetails(ProcessingDetails aid)
	{
		synchronized (_synObj3)
		{
			if (aid != null)
			{
				String key = aid.getFileKey();

				if (timeOutDetails.containsKey(key))
				{
					timeOutDetails.get(key).add(aid);
				}
				else
				{
					List<ProcessingDetails> l = new ArrayList<ProcessingDetails>();
					l.add(aid);
					timeOutDetails.put(key, l);
				}

			}
		}
	}

	/**
	 * Only the first call across all instances counts; later calls return without changing the
	 * class name.
	 */
	protected void setLoggerClass(String lClass)
	{

		synchronized (_synObj3)
		{
			if (!logClassSet)
			{
				logClassSet = true;
				if (lClass != null)
				{
					logClass = lClass;
				}
			}
		}
	}

	protected void initLogger()
	{

		synchronized (_synObj3)
		{
			// loggerInited is set before the set-up is attempted, so a failed set-up is printed
			// once and never retried.
			if (loggerInited)
			{
				return;
			}
			loggerInited = true;
			try
			{
				logger = Logger.getLogger(logClass);
				// Keeps messages out of the parent handlers so they reach only the log file.
				logger.setUseParentHandlers(false);

				// A null logFileName makes this throw, which ends up in the catch below with a
				// logger that has no handler.
				File fl = new File(logFileName);
				File parent = fl.getParentFile();
				if (parent != null)
				{
					if (!parent.exists())
					{
						parent.mkdirs();
					}
				}

				// No size limit, a single file, and append mode, so runs add to the same log file.
				Handler fileHandler = new FileHandler(logFileName, 0, 1, true);
				fileHandler.setFormatter(new SimpleFormatter());
				fileHandler.setLevel(Level.ALL);
				logger.addHandler(fileHandler);
				logger.setLevel(Level.ALL);

			}
			catch (Exception e)
			{

				e.printStackTrace();
			}

		}
	}

	/**
	 * Example with pattern "(\\w+)_(\\d+)" and groups {1, 2}: "home_42.csv" gives "home" + "42" =
	 * "home42"; without a pattern "a.b.csv" gives "a.b", and a name without a dot stays as it is.
	 */
	protected String getFileKey(String fileName)
	{
		if (addEmptyFileKey)
		{
			return "";
		}
		if (fileKeyExtractPattern == null)
		{
			String fileKey = fileName;
			if (fileKey != null)
			{
				if (fileKey.indexOf(".") != -1)
				{
					fileKey = fileKey.substring(0, fileKey.lastIndexOf("."));
				}
			}
			return fileKey;
		}
		else
		{
			Matcher m = fileKeyExtractPattern.matcher(fileName);
			String fileKey = "";
			int[] tExtGrp = this.fileKeyExtractGroups;
			// A local copy is used so the default group list never replaces the configured field.
			if (tExtGrp == null || tExtGrp.length == 0)
			{
				tExtGrp = new int[] { 1 };
			}
			if (m.find())
			{
				for (int i = 0; i < tExtGrp.length; i++)
				{
					if (i == 0)
					{
						fileKey = m.group(tExtGrp[i]);
					}
					else
					{
						fileKey = fileKey + m.group(tExtGrp[i]);
					}
				}
			}
			else
			{
				fileKey = fileName;
				if (fileKey != null)
				{
					if (fileKey.indexOf(".") != -1)
					{
						fileKey = fileKey.substring(0, fileKey.lastIndexOf("."));
					}
				}
			}
			return fileKey;
		}
	}

	protected void getAllFileNames(String dr, Map<String, String> allFiles)
	{
		if (dr != null)
		{
			File dir = new File(dr);
			getAllFilesFromDir(dir, allFiles);
		}
	}

	protected void getAllHttpFileNames(String url, Map<String, String> allFiles)
	{
		String tUrl = url;
		if (tUrl != null)
		{
			// The trailing slash is removed so each joined link has exactly one slash between base
			// URL and href.
			if (tUrl.endsWith("/"))
			{
				tUrl = tUrl.substring(0, tUrl.length() - 1);
			}

			try
			{
				HttpLogFetcher hlf = new HttpLogFetcher();
				String text = hlf.fetch(tUrl);
				if (text != null)
				{
					Matcher m = URL_EXTRACT_PATTERN.matcher(text);
					while (m.find())
					{
						if (LOG_FILE_URL_EXTRACT_FILTER != null)
						{
							if (!LOG_FILE_URL_EXTRACT_FILTER.isFilterable(m.group(1)))
							{

								String tmp = tUrl + "/" + m.group(1);
								// Only the map keys matter; each href is appended to the base URL
								// as a relative link.
								allFiles.put(tmp.trim(), null);
							}
						}
						else
						{
							String tmp = tUrl + "/" + m.group(1);
							allFiles.put(tmp.trim(), null);
						}
					}
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Walks the tree depth first and records each regular file by absolute path; a missing path or
	 * a null argument adds nothing.
	 */
	protected void getAllFilesFromDir(File dir, Map<String, String> allFiles)
	{
		if (dir != null)
		{
			if (dir.exists())
			{
				if (dir.isDirectory())
				{
					File[] files = dir.listFiles();
					// listFiles returns null for a directory that cannot be read; it is skipped.
					for (int i = 0; (files != null) && (i < files.length); i++)
					{
						getAllFilesFromDir(files[i], allFiles);
					}
				}
				else if (dir.isFile())
				{
					allFiles.put(dir.getAbsolutePath(), null);
				}
			}
		}

	}
	
	protected void loadBaselineFileInformation() throws Exception 
	{
		// Each source fails on its own: an error is printed and the loop moves on, and filtering
		// runs over everything gathered.
		for (String str : baselineSource) {
			if (str.startsWith("http:") || str.startsWith("https:")) 
			{
				try
				{
					getAllHttpFileNames(str,allBaselineFilesToBeProcessed);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			} 
			else 
			{
				try
				{
					getAllFileNames(str,allBaselineFilesToBeProcessed);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		filterAllBaselineFilesToBeProcessed();
	}
	
	protected void loadCurrentFileInformation() throws Exception 
	{
		// Same steps as the baseline loader, feeding the current map.
		for (String str : currentSource) {
			if (str.startsWith("http:") || str.startsWith("https:")) 
			{
				try
				{
					getAllHttpFileNames(str,allCurrentFilesToBeProcessed);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			} 
			else 
			{
				try
				{
					getAllFileNames(str,allCurrentFilesToBeProcessed);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		filterAllCurrentFilesToBeProcessed();
	}
	
	protected void filterAllBaselineFilesToBeProcessed() throws Exception 
	{
		// A new map is built and then swapped in, so the key set being iterated is never changed
		// during the loop.
		Map<String, String> tmpAllFilesToBeProcessed = new HashMap<String, String>();
		
		
		for (String key : allBaselineFilesToBeProcessed.keySet()) {
			boolean rejected = false;
			String keyFile = null;
			if (!key.startsWith("http:") && !key.startsWith("https:")) 
			{
				
				File kFile = new File(key);
				keyFile = kFile.getName();
			}
			else
			{
				// URLs are reduced to the text after the last slash so the filter sees the same
				// kind of bare name as for local files.
				keyFile = key.substring(key.lastIndexOf("/")+1);
			}
			if (fileFilter != null) 
			{
				rejected=fileFilter.isFilterable(keyFile);
			}
			
			if (!rejected) {
				tmpAllFilesToBeProcessed.put(key, null);
			}
		}
	
		allBaselineFilesToBeProcessed = tmpAllFilesToBeProcessed;
		
	}
	
	/**
	 * Same filtering as the baseline version, applied to the current map.
	 */
	protected void filterAllCurrentFilesToBeProcessed() throws Exception 
	{
		Map<String, String> tmpAllFilesToBeProcessed = new HashMap<String, String>();
		
		
		for (String key : allCurrentFilesToBeProcessed.keySet()) {
			boolean rejected = false;
			String keyFile = null;
			if (!key.startsWith("http:") && !key.startsWith("https:")) 
			{
				
				File kFile = new File(key);
				keyFile = kFile.getName();
			}
			else
			{
				keyFile = key.substring(key.lastIndexOf("/")+1);
			}
			if (fileFilter != null) 
			{
				rejected=fileFilter.isFilterable(keyFile);
			}
			
			if (!rejected) {
				tmpAllFilesToBeProcessed.put(key, null);
			}
		}
	
		allCurrentFilesToBeProcessed = tmpAllFilesToBeProcessed;
		
	}
	
	/**
	 * Wraps each remaining path in a DiffInputData carrying only its URL; an empty set still
	 * yields a DataAccess with no items.
	 */
	protected void populateBaselineInputDataManager() throws Exception
	{
		List<DiffInputData> l = new ArrayList<DiffInputData>();
		for (String key : allBaselineFilesToBeProcessed.keySet())
		{
			DiffInputData di = new DiffInputData();
			di.setUrl(key);
			l.add(di);
		}
		baseInputData = new DataAccess(l.toArray(new DiffInputData[0]),1); 
	}
	
	/**
	 * Same wrapping as the baseline version, for the current files.
	 */
	protected void populateCurrentInputDataManager() throws Exception
	{
		List<DiffInputData> l = new ArrayList<DiffInputData>();
		for (String key : allCurrentFilesToBeProcessed.keySet())
		{
			DiffInputData di = new DiffInputData();
			di.setUrl(key);
			l.add(di);
		}
		currentInputData = new DataAccess(l.toArray(new DiffInputData[0]),1); 
	}

	public void applyPostProcessSteps()
	{
		// The subclass hook runs before the summary writer, so anything it adds to the processor
		// is visible to the writer.
		applySpecificPostProcessSteps();
		try
		{
			Class loc = Class.forName(getSummaryOutputWriterClass());
			LogOutputWriter lo = (LogOutputWriter)loc.newInstance();
			lo.setDiffProcessor(this);
			lo.processAll();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logException("DiffProcessor", "applyPostProcessSteps", e);
		}
	}
	
	protected void applySpecificPostProcessSteps()
	{
		
	}
	
	public void init() throws Exception
	{
		// Runs once per instance; process calls it again and the repeat returns here.
		if(inited)
		{
			return;
		}
		inited = true;
		loadBaselineFileInformation();
		loadCurrentFileInformation();
		populateBaselineInputDataManager();
		populateCurrentInputDataManager();
		
		// With no key pattern, keys come from file names, so a single baseline file and a single
		// current file with different names, such as "old.csv" and "new.csv" giving keys "old" and
		// "new", would never pair; switching to the empty key lets them match when their hosts
		// agree.
		if (!addEmptyFileKey && getFileKeyExtractPattern() == null)
		{
			 int bsz=0;
			 int csz=0;
			 if (baseInputData != null)
			 {
				 bsz=baseInputData.getDataSize();
			 }
			 if (currentInputData !=null)
			 {
				 csz = currentInputData.getDataSize();
			 }
			 if(bsz <= 1 && csz <=1)
			 {
				 addEmptyFileKey=true;
				 System.out.println("Automatically setting file key to empty String.");
			 }
		}
		
	}
	
	protected void load() throws Exception
	{
		ExecutorService threadExecutor = Executors.newFixedThreadPool(getNumberOfThreads());
		// Even indexes load the baseline (versionType 2) and odd ones load current (1), so with
		// one thread one loader of each kind runs in turn; with 5 threads there are 3 baseline
		// loaders and 2 current loaders.
		for (int i = 0; i < Math.max(2, getNumberOfThreads()); i++)
		{
			try
			{
				// alternate between baseline and current loaders
				if (i%2==0)
				{
					threadExecutor.execute(new LoadDiffDataThread(this,VERSION_BASE));
				}
				else
				{
					threadExecutor.execute(new LoadDiffDataThread(this,VERSION_CURRENT));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// shutdown lets the queued loaders finish, and the loop polls every 500 ms until all of
		// them have ended.
		threadExecutor.shutdown();
		while (!threadExecutor.isTerminated())
		{
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Example: current keys {A, B} and baseline keys {B, C} give three items, B paired, A current
	 * only and C baseline only, so numberOfDiffs becomes 3.
	 */
	protected void loadComparisonObjects() throws Exception
	{
		List<DiffInputData> l = new ArrayList<DiffInputData>();
		for (DiffKey key : currentDiffData.keySet())
		{
			DiffData c = currentDiffData.get(key);
			if (baselineDiffData.containsKey(key))
			{
			   DiffData b = baselineDiffData.get(key);
			   DiffInputData di = new DiffInputData();
			   di.setFileKey(key.getFileKey());
			   di.setHost(key.getHost());
			   di.setCurrentData(c);
			   di.setBaselineData(b);
			   // Metadata is taken from the current side whenever it exists, and from the baseline
			   // only for baseline-only keys.
			   di.setMetadata(c.getMetadata());
			   l.add(di);
			}
			else
			{
				DiffInputData di = new DiffInputData();
				di.setCurrentData(c);
				di.setFileKey(key.getFileKey());
				di.setMetadata(c.getMetadata());
				di.setHost(key.getHost());
				l.add(di);
			}
		}
		
		for(DiffKey key: baselineDiffData.keySet())
		{
			DiffData b = baselineDiffData.get(key);
			if(!currentDiffData.containsKey(key))
			{
				DiffInputData di = new DiffInputData();
				di.setBaselineData(b);
				di.setMetadata(b.getMetadata());
				di.setFileKey(key.getFileKey());
				di.setHost(key.getHost());
				l.add(di);
			}
		}
		this.numberOfDiffs=l.size();
		if (generateSummaryFile)
		{
			// Summary output stays on only if at least one item reports summary details.
			boolean tmp=false;
			for(int i=0;i<l.size();i++)
			{
				DiffInputData di = l.get(i);
				if (di.hasSummaryDetails())
				{
					tmp=true;
				}
			}
			if(!tmp)
			{
				System.out.println("Turning off overall summary feature as none of the inputs has summary information.");
			}
			
			this.generateSummaryFile=tmp;
		}
		dataAccess = new DataAccess(l.toArray(new DiffInputData[0]),1);
	}

	public int getTotalNumberOfDiffs()
	{
		return this.numberOfDiffs;
	}
	
	/**
	 * Expects loadComparisonObjects to have set numberOfDiffs first, as processAll does; a second
	 * call returns at once.
	 */
	public void process() throws Exception
	{
		if(isProcessed())
		{
			return;
		}
		this.processed=true;
		init();
		// With nothing to compare, the post-process steps still run so the summary writer produces
		// its output.
		if (getTotalNumberOfDiffs() ==0)
		{
			System.out.println("NOTHING TO DIFF");
			try
			{
				applyPostProcessSteps();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return;
		}
		// Example: 5 threads and 3 diffs give 3 threads, so no worker starts with nothing to do.
		if(numberOfThreads > getTotalNumberOfDiffs())
		{
			numberOfThreads = getTotalNumberOfDiffs();
			System.out.println("Automatically adjusting number of threads to: "+numberOfThreads);
		}
		try
		{
			processWithTimeout(this,getOverallForceTimeOut());
		}
		catch(Exception e)
		{
			// A timeout or other failure is reported but does not stop the post-process steps,
			// which then see only the results finished so far.
			if (e instanceof TimeoutException)
			{
				System.out.println("FORCED TIMEOUT ACTIVATED FOR DIFF PROCESSOR. CONSIDER INCREASING TIMEOUT???");
			}
			else
			{
				e.printStackTrace();
			}
		}
		applyPostProcessSteps();
	}
	
	/**
	 * Starts numberOfThreads DiffThread workers that share this processor, then polls every 500 ms
	 * until the pool has terminated.
	 */
	protected void processWithoutTimeout()
	{
		ExecutorService threadExecutor = Executors.newFixedThreadPool(numberOfThreads);
		for (int i = 0; i < numberOfThreads; i++)
		{
			try
			{
				threadExecutor.execute(new DiffThread(this));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		threadExecutor.shutdown();
		while (!threadExecutor.isTerminated())
		{
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	protected void processWithTimeout(final AbstractDiffProcessor processor, long timeoutInMs)throws Exception
	{
		FutureTask<String> future = new FutureTask<String>(new Callable<String>()
		{
			public String call() throws Exception
			{	
				processor.processWithoutTimeout();
				return "Success";
			}
		});
		// A positive timeout runs the work on a separate thread and waits at most timeoutInMs ms;
		// on timeout or failure the task is cancelled with interruption, the executor is shut down
		// and the exception is rethrown to process. Otherwise the work runs directly on the
		// calling thread.
		if (timeoutInMs >0)
		{
			ExecutorService executor = Executors.newSingleThreadExecutor();
 			executor.submit(future);
			try
			{	
			    future.get(timeoutInMs, TimeUnit.MILLISECONDS);
			}
			catch (Exception e) 
			{
			    future.cancel(true);
			    executor.shutdown();
			    throw e;
			}

			executor.shutdown();
		}
		else
		{
			processor.processWithoutTimeout();
		}
	}

	// hook for post analysis steps; does nothing by default
	public void applyPostAnalysisSteps(LogData analyzer, DiffInputData input)
	{
	}
	
	/**
	 * Hands out 0, 1, 2 and so on across all diff threads, used to keep per-diff output file names
	 * distinct.
	 */
	private int getNextCount()
	{
	synchronized(_synObj4)	
	{
		this.nextCount++;
		return nextCount;
	}
	}
	 //apply settings for the differ before sending
     public void applySettings(LogData differ, DiffInputData input) throws Exception
     {
    	 // A null differ is left unconfigured and no count is used for it.
    	 if(differ!= null)
    	 {
    		    Class wcl = Class.forName(outputWriterClass);
				OutputWriter ow = (OutputWriter)wcl.newInstance();
				differ.setOutputWriter(ow);
				// Without an overall summary each differ report stands alone and gets its own
				// title, such as "NIGHTLY DIFF REPORT" for the title "nightly".
				if(!generateSummaryFile)
				{
					if(!StringParseUtility.isEmptyOrNull(getSummaryReportTitle()))
					{
					  differ.setPageTitle(getSummaryReportTitle().trim().toUpperCase()+" DIFF REPORT");
					}
					else
					{
						differ.setPageTitle("DIFF REPORT");
					}
				}
				
				if((nonComparableColumns != null) && (nonComparableColumns.size()>0))
				{
					differ.setNonComparableColumns(nonComparableColumns);
				}
				differ.setOutputFolder(getOutputDir());
				differ.setCsvExportDir(getExportOutputDir());
				differ.setFileKeyExtractPattern(getFileKeyExtractPattern());
				differ.setAddTimeStamp(isAddTimeStamp());
				differ.setBaselineVersion((getBaselineVersion()));
				differ.setCurrentVersion(getCurrentVersion()); 
				if (getTableRowKeys() != null)
				{
					differ.setTableRowKeys(getTableRowKeys());
				}
				// The file key is used as both key and name for the differ.
				differ.setFileKeyAndName(input.getFileKey(), input.getFileKey());
				if (getDataType() != null)
				{
				
					differ.setDataType(getDataType());
				}
				
				if (!StringParseUtility.isEmptyOrNull(getCsvDelimiter()))
				{
					differ.setCsvDelimiter(getCsvDelimiter());
				}
				
				if (getReplaceColumnNamesInReport() !=null)
				{
					differ.setReplaceColumnNamesInReport(getReplaceColumnNamesInReport());
				}

				if (getReplacementColumnNames() !=null)
				{
					differ.setReplacementColumnNames(getReplacementColumnNames());
				}
				// Numbering goes before the last extension: "report.html" gives "report.html",
				// "report_1.html", "report_2.html" for counts 0, 1 and 2, and "report" gives
				// "report", "report_1".
				if (getOutputFileName()!=null)
				{
					String tmp = getOutputFileName();
					int cnt=getNextCount();
					if(tmp.indexOf(".") !=-1)
					{
					  differ.setOutputFileName(tmp.substring(0,tmp.lastIndexOf("."))+(cnt==0? "" : "_"+cnt)+tmp.substring(tmp.lastIndexOf(".")));
					}
					else
					{
						differ.setOutputFileName(tmp+(cnt==0? "" : "_"+cnt));
					}	
					
				}
				else if(!generateSummaryFile) 
				{
					String tmp= getSummaryOutputFileName();
				
					if(tmp !=null)
					{
						int cnt=getNextCount();
						if(tmp.indexOf(".") !=-1)
						{
						  differ.setOutputFileName(tmp.substring(0,tmp.lastIndexOf("."))+(cnt==0? "" : "_"+cnt)+tmp.substring(tmp.lastIndexOf(".")));
						}
						else
						{
							differ.setOutputFileName(tmp+(cnt==0? "" : "_"+cnt));
						}	
					}
				}
    	 }
     }
     /**
      * The order matters: inputs must be gathered before loading, and pairing must happen before
      * process, which reads numberOfDiffs.
      */
     public void processAll() throws Exception
     {
    	 init();
    	 load();
    	 loadComparisonObjects();
    	 process();
     }
     
	
	

}
