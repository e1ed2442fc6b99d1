/*
 * Discovers log files from local directories, HTTP directory listings and JSON server manifests,
 * groups them into units of analysis, and runs those analyses on a worker pool, optionally under
 * an overall time limit. process() calls init() once, which loads configuration and parser
 * definitions, gathers and filters every file path or URL, groups files by parent directory and a
 * regex-extracted file key, and wraps each non-empty group as an AnalysisInputData inside a
 * DataAccess. AnalysisThread workers share this processor: applySettings is used to configure each
 * LogAnalyzer, and applyPostAnalysisSteps records output, summary rows and no-result cases under
 * the static lock _synObj3. After the workers finish or the time limit fires,
 * applyPostProcessSteps runs a subclass hook and then a summary writer loaded by class name. The
 * parsed configuration map and the file logger are static, so they are shared by every instance in
 * the JVM.
 */
package com.linkedin.performance.loganalysis2.processor;

import com.linkedin.performance.fetcher.HttpLogFetcher;
import com.linkedin.performance.fetcher2.InputSource;
import com.linkedin.performance.fetcher2.JsonManifestParser;
import com.linkedin.performance.fetcher2.ServerManifest;
import com.linkedin.performance.fetcher2.Service;
import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.performance.filters.TimeFilterCondition;
import com.linkedin.performance.loganalysis2.LogAnalyzer;
import com.linkedin.performance.loganalysis2.LogOutputWriter;
import com.linkedin.performance.loganalysis2.LogParser;
import com.linkedin.performance.loganalysis2.TableDetails;
import com.linkedin.util.DataAccess;
import com.linkedin.util.FileInformation;
import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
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

import org.apache.commons.cli.CommandLine;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base implementation of LogProcessor: instance fields are configuration set through setters
 * before process(), and subclasses plug in through applySpecificSettings, applySpecificParsers and
 * applySpecificPostProcessSteps, which are empty here.
 */
public abstract class AbstractLogProcessor implements LogProcessor
{
	/**
	 * Commons-logging log used for internal errors; it is separate from the optional
	 * java.util.logging file logger that logMessage and the related methods write to.
	 */
	private static final Log					LOG						= LogFactory.getLog(AbstractLogProcessor.class);

	/**
	 * Zero or negative means processWithTimeout runs the workers with no overall limit.
	 */
	protected long								overallForceTimeOut		= -1;
	/**
	 * Fallback per-analysis timeout that getTimeout returns when no entry in specificTimeOut
	 * matches.
	 */
	protected long								forceTimeOutPerAnalysis	= -1;
	protected boolean							deleteFileAfterProcessing	= false;
	protected boolean							multiThreaded			= false;
	/**
	 * Ignored unless multiThreaded is true; process() also lowers it to the number of analyses.
	 */
	protected int								numberOfThreads			= 1;
	/**
	 * Kept as a ResourceBundle base name, because setConfigFile strips a trailing ".properties".
	 */
	protected String							configFile				= null;
	/**
	 * Stored as an absolute path; getOutputDir fills it in with the working directory on first use
	 * when it is still null.
	 */
	protected String							outputDir				= null;
	protected String							imagesFolderForOutput	= "images";
	protected String							outputFileName			= null;
	protected String							summaryOutputFileName	= "summary.html";
	protected SimpleDateFormat					dateTransformer			= null;
	/**
	 * Pattern text behind dateTransformer; applySettings passes this string, not the
	 * SimpleDateFormat object, to each analyzer.
	 */
	protected String							dataTransformerString	= null;
	protected SimpleDateFormat					dateFormatter			= null;
	/**
	 * Pattern text actually used by dateFormatter, already reduced to minutes when minute-only
	 * plotting was on at the time it was set.
	 */
	protected String							dateFormatterString		= null;
	protected int								minimumNumberOfDataToPlot	= 50;
	protected boolean							plotMinuteOnlyGraph		= false;
	protected boolean							isExportEnabled			= true;
	protected boolean							addHostName				= false;
	/**
	 * Must be set before init() or addSpecificTimeOut, since getFileKey calls matcher on it
	 * directly.
	 */
	protected Pattern							fileKeyExtractPattern	= null;
	protected boolean							fileKeyExtractPatternOnFullPath	= false;
	/**
	 * Matches a ".log" or ".out" extension, optionally followed by a rotated ".gz" suffix, and
	 * captures everything after the last underscore; for "access.log_hostA", group 1 is "hostA".
	 */
	protected Pattern							fileHostNameExtractPattern	= Pattern
																			.compile("\\.(?:log|out)(?:\\.\\d{4}\\-\\d{2}\\-\\d{2}-\\d+\\.gz){0,1}.*_(.*)$");
	/**
	 * Captures the first host label after "://", stopping at the first dot, colon or slash, so a
	 * host "web01.domain" yields "web01".
	 */
	protected Pattern							httpFileHostNameExtractPattern	= Pattern.compile("://([^\\.:/]*)");
	protected boolean							fileHostNameExtractPatternOnFullPath	= false;
	/**
	 * Group numbers whose matches getFileKey concatenates; null or empty means group 1 only.
	 */
	protected int[]								fileKeyExtractGroups	= null;
	/**
	 * Null means getTimeExtractPattern supplies its default, and applySettings then leaves the
	 * analyzer's own pattern unchanged.
	 */
	protected String							timeExtractPattern		= null;
	/**
	 * Set on entry to init() so that repeated calls return at once, even after a failed first
	 * attempt.
	 */
	protected boolean							inited					= false;
	protected FilterCondition					analysisTimeFilter		= null;
	protected boolean							analysisExportEnabled	= true;
	protected FilterCondition					fileNameFilter			= null;
	protected String							originalFormatString	= null;
	protected String							formatString			= null;
	protected String							defaultFormatString		= "yyyy/MM/dd HH:mm:ss";
	protected String							defaultMinuteOnlyFormatString	= "yyyy/MM/dd HH:mm";
	/**
	 * Regex that removes the seconds field, turning "HH:mm:ss" into "HH:mm".
	 */
	protected static final String				minuteOnlyPattern		= "\\:ss";
	/**
	 * Parses the begin and end strings passed to setAnalysisTimeFilter, so those strings must
	 * follow this layout.
	 */
	protected final SimpleDateFormat			timeFilterTimeFormat	= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Stored and returned only; no code in this class reads it.
	 */
	protected int								dataGroupingBasedOn		= 1;
	protected boolean							processed				= false;
	/**
	 * Entries are trimmed and stored without duplicates by addSource.
	 */
	protected List<String>						source					= new ArrayList<String>(); // Source
																								// can
																								// have
																								// directories
																								// or
																								// urls
	protected Map<String, String>				allFilesToBeProcessed	= new HashMap<String, String>();
	/**
	 * find() can match these extensions anywhere in a string; it decides whether a URL names a
	 * file and whether a fetched page lists log files.
	 */
	protected Pattern							HTTP_FILE_PATTERN		= Pattern.compile("\\.(log|gz|out)");
	/**
	 * Captures single-quoted hrefs, which are treated as links to further listing pages.
	 */
	protected Pattern							URL_EXTRACT_PATTERN		= Pattern.compile("<a href='([^')]*)'",
																				Pattern.CASE_INSENSITIVE);
	/**
	 * Static and configured once in the static block, so every processor shares the same link
	 * filter.
	 */
	protected static StringFilterCondition		URL_EXTRACT_FILTER		= new StringFilterCondition();
	/**
	 * Captures double-quoted hrefs, which are treated as links to individual log files.
	 */
	protected Pattern							LOG_FILE_URL_EXTRACT_PATTERN	= Pattern.compile("<a href=\"([^\"]*)\"",
																				Pattern.CASE_INSENSITIVE);
	protected static StringFilterCondition		LOG_FILE_URL_EXTRACT_FILTER	= new StringFilterCondition();
	/**
	 * Parent directory (or URL prefix) mapped to file key mapped to the files sharing that key;
	 * loadDirectoryInformation fills it and populateDataManager turns each inner entry into one
	 * analysis.
	 */
	protected Map<String, Map<String, List<FileInformation>>> allDirectoriesToBeProcessed	= new HashMap<String, Map<String, List<FileInformation>>>();
	protected FilterCondition					fileFilter				= null;
	/**
	 * Built by populateDataManager from all analysis inputs and exposed through getDataManager.
	 */
	protected DataAccess						dataAccess				= null;
	protected boolean							generateSummaryFile		= false;
	protected String							analysisClass			= null;
	/**
	 * Static lock shared by all instances; it guards the summary map, the timed-out and no-result
	 * maps, the file counter and the one-time logger setup.
	 */
	protected static final Object				_synObj3				= new Object();
	protected int								numberOfFilesProcessed	= 0;
	/**
	 * File key mapped to the analyses recorded as timed out.
	 */
	protected Map<String, List<ProcessingDetails>>	timeOutDetails			= new HashMap<String, List<ProcessingDetails>>();
	/**
	 * File key mapped to the analyses that produced no data, filled by applyPostAnalysisSteps.
	 */
	protected Map<String, List<ProcessingDetails>>	noResultDetails			= new HashMap<String, List<ProcessingDetails>>();
	protected int								totalNumberOfAnalysis	= 0;
	protected String							outputWriterClass		= null;
	/**
	 * The first analyzer handed to applyPostAnalysisSteps, kept for later use by callers.
	 */
	protected LogAnalyzer						postProcessAnalyzer		= null;
	protected boolean							loggingEnabled			= false;
	/**
	 * JVM-wide file logger created once by initLogger; while it is null the log methods do
	 * nothing.
	 */
	protected static Logger						logger					= null;
	protected static boolean					loggerInited			= false;
	/**
	 * logClass and logFileName may each be changed once only, and only before initLogger runs; the
	 * two flags below record that first call.
	 */
	protected static String						logClass				= "com.linkedin.performance.loganalysis2.processor.LogProcessor";
	protected static String						logFileName				= "logprocessor.log";
	private static boolean						logClassSet				= false;
	private static boolean						logFileNameSet			= false;
	/**
	 * Keys are file keys, trimmed and lower-cased, so lookups ignore case.
	 */
	protected Map<String, Long>					specificTimeOut			= new HashMap<String, Long>();
	/**
	 * File key mapped to the summary rows collected from analyzers.
	 */
	protected Map<String, List<SummaryDetails>>	summaryMap				= new HashMap<String, List<SummaryDetails>>();
	protected String							summarySortColumn		= null;
	protected String							summaryTableName		= "SUMMARY";
	protected boolean							isAddGroupId			= true;
	/**
	 * File key mapped to a parser set from code; entries from the config file in
	 * additionalSpecificParsers take precedence in applySettings.
	 */
	protected Map<String, LogParser>			specificParsers			= new HashMap<String, LogParser>();
	protected boolean							isCsvEnabled			= true;
	protected String							csvData					= null;
	protected boolean							addCounter				= true;
	protected boolean							addTimeStamp			= true;
	protected String							exportOutputDir			= null;
	/**
	 * Loaded by name and created through its no-argument constructor in applyPostProcessSteps.
	 */
	protected String							summaryOutputWriterClass	= "com.linkedin.performance.loganalysis2.GenericSummaryOutputWriter";
	protected boolean							addHostCount			= true;
	protected boolean							smartFileParsingEnabled	= false;

	/**
	 * Parsed config per analysis class name, cached for the life of the JVM; the first processor
	 * to load a class name fixes its settings.
	 */
	protected static Map<String, Map<String, String>>	loadedConfig			= new HashMap<String, Map<String, String>>();
	protected static final Object						_syObject1				= new Object();
	/**
	 * Prefix for every config key; system properties carrying this prefix are also merged into the
	 * config.
	 */
	protected static final String						ANALYSIS_CONFIG_BEGIN	= "analysis.config.";

	/**
	 * Both flags are cleared only by an explicit "false" in config and are passed to the analyzer
	 * with the default parsers.
	 */
	protected boolean									appendAdditionalLogParsers	= true;
	protected boolean									appendAdditionalLogParsersAtBegin = true;
	/**
	 * Each map is one default parser definition, keyed by pattern position.
	 */
	protected List<Map<Integer, ParserInformation>>		additionalDefaultParsers	= new ArrayList<Map<Integer, ParserInformation>>();
	/**
	 * File key, including its "_full" and "_reduced" variants, mapped to a parser definition;
	 * several keys can share one map instance.
	 */
	protected Map<String, Map<Integer, ParserInformation>>	additionalSpecificParsers	= new HashMap<String, Map<Integer, ParserInformation>>();

	protected boolean			shouldGraph				= true;
	/**
	 * Names of wars used to narrow a JSON manifest; getAllHttpFileNames falls back to every war
	 * when none of these are present.
	 */
	protected List<String>		jsonWarFilter			= new ArrayList<String>();
	protected String			type					= null;

	/**
	 * Runs once when the class loads, because both filters are static and shared by every
	 * instance.
	 */
	static
	{
		// Only follow links that point to log directories
		List<String> includePatterns = new ArrayList<String>();
		includePatterns.add(".*\\/logs$");
		URL_EXTRACT_FILTER.addIncludePatterns(includePatterns);

		// Only follow links that point to log files
		List<String> includePatterns1 = new ArrayList<String>();
		includePatterns1.add("\\.(log|out|gz)");
		LOG_FILE_URL_EXTRACT_FILTER.addIncludePatterns(includePatterns1);
	}
	
	@Override
	public String getType()
	{
		return this.type;
	}
	
	@Override
	public void setType(String type)
	{
		this.type=type;
	}
	
	@Override
	public List<String> getJsonWarFilter()
	{
		return this.jsonWarFilter;
	}
	
	/**
	 * A null argument is ignored and the current list is kept; a non-null list is stored as given,
	 * not copied.
	 */
	@Override
	public void setJsonWarFilter(List<String> jsonWarFilter)
	{
		if (jsonWarFilter!=null)
		{		
			this.jsonWarFilter=jsonWarFilter;
		}
	}

	/**
	 * Builds the key/value map for className once: entries from the ResourceBundle named by
	 * configFile come first, then system properties starting with ANALYSIS_CONFIG_BEGIN, which
	 * overwrite equal keys. A bundle that fails to load is logged and the system properties are
	 * still merged. Nothing happens when configFile is empty. The lock on _syObject1 keeps two
	 * processors that share a class name from loading it twice.
	 */
	protected void loadConfig(String className)
	{
		if (!StringParseUtility.isEmptyOrNull(configFile))
		{
			synchronized (_syObject1)
			{
				if (!loadedConfig.containsKey(className))
				{
					Map<String, String> mp = new HashMap<String, String>();
					try
					{
						ResourceBundle rb = ResourceBundle.getBundle(this.configFile);
						Enumeration<String> en = rb.getKeys();
						String k = null;

						// Assigns the next key or null, so the loop ends once the enumeration is
						// exhausted.
						while ((k = (en.hasMoreElements() ? en.nextElement() : null)) != null)
						{
							String v = rb.getString(k);
							mp.put(k, v);
						}
					}
					catch (Exception e)
					{
						AbstractLogProcessor.LOG.error(e.getMessage());
					}

					try
					{
						Properties p = System.getProperties();
						Set<Object> s = p.keySet();
						for (Object o : s)
						{
							try
							{
								String k = (String) o;
								if (k.startsWith(AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN))
								{
									String v = p.getProperty(k);
									mp.put(k, v);
								}
							}
							catch (Exception e)
							{
								AbstractLogProcessor.LOG.error(e.getMessage());
							}
						}

					}
					catch (Exception e)
					{
						AbstractLogProcessor.LOG.error(e.getMessage());
					}

					// Cached even when empty, so a failed load is not retried for this class name.
					AbstractLogProcessor.loadedConfig.put(className, mp);
				}

			}
		}
	}

	@Override
	public boolean isSmartFileParsingEnabled()
	{
		return this.smartFileParsingEnabled;
	}

	@Override
	public void setSmartFileParsingEnabled(boolean smartFileParsingEnabled)
	{
		this.smartFileParsingEnabled = smartFileParsingEnabled;
	}

	@Override
	public boolean isAddHostCount()
	{
		return this.addHostCount;
	}

	@Override
	public void setAddHostCount(boolean addHostCount)
	{
		this.addHostCount = addHostCount;
	}

	@Override
	public String getSummaryOutputWriterClass()
	{
		return this.summaryOutputWriterClass;
	}

	@Override
	public void setSummaryOutputWriterClass(String summaryOutputWriterClass)
	{
		this.summaryOutputWriterClass = summaryOutputWriterClass;
	}

	/**
	 * Falls back to getOutputDir, which may set the output directory to the working directory as a
	 * side effect.
	 */
	@Override
	public String getExportOutputDir()
	{
		if (this.exportOutputDir == null)
			return getOutputDir();
		return this.exportOutputDir;
	}

	/**
	 * Null is ignored; a relative path is resolved against the working directory at the time of
	 * the call.
	 */
	@Override
	public void setExportOutputDir(String exportOutputDir)
	{
		try
		{
			if (exportOutputDir != null)
			{
				this.exportOutputDir = new File(exportOutputDir).getAbsolutePath();
			}
		}
		catch (Exception e)
		{
			AbstractLogProcessor.LOG.error(e.getMessage());
		}
	}

	@Override
	public Map<String, List<SummaryDetails>> getSummaryDataMap()
	{
		return this.summaryMap;
	}

	@Override
	public boolean isAddTimeStamp()
	{
		return this.addTimeStamp;
	}

	@Override
	public void setAddTimeStamp(boolean addTimeStamp)
	{
		this.addTimeStamp = addTimeStamp;
	}

	@Override
	public boolean isAddCounter()
	{
		return this.addCounter;
	}

	@Override
	public void setAddCounter(boolean addCounter)
	{
		this.addCounter = addCounter;
	}

	@Override
	public Map<String, LogParser> getSpecificParsers()
	{
		return this.specificParsers;
	}

	@Override
	public void setSpecificParsers(Map<String, LogParser> specificParsers)
	{
		this.specificParsers = specificParsers;
	}

	/**
	 * Keys that are empty or null are skipped; a null parser may be stored, and applySettings
	 * skips it.
	 */
	@Override
	public void addSpecificParsers(String logKey, LogParser logp)
	{
		if (!StringParseUtility.isEmptyOrNull(logKey))
		{
			this.specificParsers.put(logKey, logp);
		}
	}

	@Override
	public String getSummaryTableName()
	{
		return this.summaryTableName;
	}

	@Override
	public void setSummaryTableName(String summaryTableName)
	{
		if (!StringParseUtility.isEmptyOrNull(summaryTableName))
		{
			this.summaryTableName = summaryTableName;
		}
	}

	@Override
	public void setCsvEnabled(boolean isCsvEnabled)
	{
		this.isCsvEnabled = isCsvEnabled;
	}

	@Override
	public boolean getIsCsvEnabled()
	{
		return this.isCsvEnabled;
	}

	public void setCsvData(String csvData)
	{
		this.csvData = csvData;
	}

	/**
	 * Appends to the accumulated CSV text; null input is ignored, and the first non-null call
	 * starts the text.
	 */
	public void addCsvData(String data)
	{
		if (data != null)
		{
			if (this.csvData == null)
			{
				this.csvData = data;
			}
			else
				this.csvData += data;
		}
	}

	/**
	 * Returns the accumulated CSV text exactly as stored, or null if nothing has been set or
	 * added.
	 */
	public String getCsvData()
	{
		String result = null;
		if (result == null)
		{
			result = this.csvData;
		}
		else
			result += (this.csvData == null ? "" : this.csvData);

		return result;
	}

	@Override
	public boolean getAddGroupId()
	{
		return this.isAddGroupId;
	}

	@Override
	public void setAddGroupId(boolean isAddGroupId)
	{
		this.isAddGroupId = isAddGroupId;
	}

	@Override
	public String getSummarySortColumn()
	{
		return this.summarySortColumn;
	}

	@Override
	public void setSummarySortColumn(String summarySortColumn)
	{
		this.summarySortColumn = summarySortColumn;
	}

	@Override
	public String getSummaryOutputFileName()
	{
		return this.summaryOutputFileName;
	}

	@Override
	public void setSummaryOutputFileName(String summaryOutputFileName)
	{
		if (!StringParseUtility.isEmptyOrNull(summaryOutputFileName))
		{
			this.summaryOutputFileName = summaryOutputFileName;
		}
	}

	/**
	 * Files each row under the key the row already carries, through the synchronized single-row
	 * overload.
	 */
	public void addSummaryData(List<SummaryDetails> sumdList)
	{
		for (SummaryDetails sumd : sumdList)
		{
			addSummaryData(sumd.getFileKey(), sumd);
		}
	}

	/**
	 * Called from worker threads, hence the static lock; the row's own file key is overwritten
	 * with fKey before it is appended to that key's list, which is created on first use. A null
	 * row is logged and dropped.
	 */
	@Override
	public void addSummaryData(String fKey, SummaryDetails sumd)
	{
		synchronized (_synObj3)
		{
			if (sumd != null)
			{
				sumd.setFileKey(fKey);
				if (this.summaryMap.containsKey(fKey))
				{
					this.summaryMap.get(fKey).add(sumd);
				}
				else
				{
					List<SummaryDetails> l = new ArrayList<SummaryDetails>();
					l.add(sumd);
					this.summaryMap.put(fKey, l);
				}
			}
			else
				AbstractLogProcessor.LOG.error("ERROR: sumd==null at addSummaryData:AbstractLogProcessor.java");
		}
	}

	/**
	 * The key is normalized through getFileKey and then trimmed and lower-cased, so getTimeout can
	 * later be called with either a file name or a key. fileKeyExtractPattern must already be set;
	 * otherwise getFileKey throws, and the error is logged with nothing stored.
	 */
	@Override
	public void addSpecificTimeOut(String fileOrKey, long timeout)
	{
		try
		{
			String fKey = getFileKey(fileOrKey).trim().toLowerCase();
			if (fKey != null)
				this.specificTimeOut.put(fKey, timeout);
		}
		catch (Exception e)
		{
			AbstractLogProcessor.LOG.error(e.getMessage());
		}
	}

	/**
	 * Normalizes the argument the same way addSpecificTimeOut does. For example, if
	 * getFileKey("Web_1.log") returns "Web" and specificTimeOut holds "web"→30000, the result is
	 * 30000. A miss, or any exception while extracting the key, falls through to the per-analysis
	 * default, which is -1 unless it has been set.
	 */
	@Override
	public long getTimeout(String fileOrKey)
	{
		try
		{
			String fKey = getFileKey(fileOrKey).toLowerCase().trim();
			if (this.specificTimeOut.containsKey(fKey))
			{
				return this.specificTimeOut.get(fKey).longValue();
			}
		}
		catch (Exception e)
		{
			AbstractLogProcessor.LOG.error(e.getMessage());
		}

		return getForceTimeOutPerAnalysis();
	}

	@Override
	public boolean isLoggingEnabled()
	{
		return this.loggingEnabled;
	}

	@Override
	public void setLoggingEnabled(boolean loggingEnabled)
	{
		// Shares the static lock with the other logging setters, although the flag itself belongs
		// to this instance.
		synchronized (_synObj3)
		{
			this.loggingEnabled = loggingEnabled;
		}

	}

	/**
	 * Only the first call in the JVM has any effect; a blank name on that call still uses it up
	 * and keeps the default. It must run before initLogger, which reads the name once.
	 */
	@Override
	public void setLogFileName(String lFileName)
	{
		synchronized (_synObj3)
		{
			if (!logFileNameSet)
			{
				logFileNameSet = true;
				if (!StringParseUtility.isEmptyOrNull(lFileName))
					logFileName = lFileName; // Should set at the beginning
			}
		}
	}

	/**
	 * Same first-call-wins rule as setLogFileName; null keeps the default logger name.
	 */
	protected void setLoggerClass(String lClass)
	{
		synchronized (_synObj3)
		{
			if (!logClassSet)
			{
				logClassSet = true;
				if (lClass != null)
					logClass = lClass; // Should set at the beginning
			}
		}
	}

	/**
	 * Does nothing unless logging is enabled on this instance and initLogger has created the
	 * shared logger; the same two checks apply to the warning, error and exception variants below.
	 */
	@Override
	public void logMessage(String msg)
	{
		if (this.loggingEnabled)
		{
			if (AbstractLogProcessor.logger != null)
				AbstractLogProcessor.logger.info(msg);
		}
	}

	@Override
	public void logWarning(String msg)
	{
		if (this.loggingEnabled)
		{
			if (AbstractLogProcessor.logger != null)
				AbstractLogProcessor.logger.warning(msg);
		}
	}

	@Override
	public void logError(String msg)
	{
		if (this.loggingEnabled)
		{
			if (AbstractLogProcessor.logger != null)
				AbstractLogProcessor.logger.severe(msg);
		}
	}

	@Override
	public void logException(String sourceClass, String sourceMethod, Throwable e)
	{
		if (this.loggingEnabled)
		{
			if (AbstractLogProcessor.logger != null)
				AbstractLogProcessor.logger.throwing(sourceClass, sourceMethod, e);
		}
	}

	/**
	 * Creates the shared file logger at most once per JVM; loggerInited is set before the work, so
	 * a failure is logged and never retried.
	 */
	protected void initLogger()
	{
		synchronized (_synObj3)
		{
			if (AbstractLogProcessor.loggerInited)
				return;
			AbstractLogProcessor.loggerInited = true;

			try
			{
				AbstractLogProcessor.logger = Logger.getLogger(AbstractLogProcessor.logClass);
				// Stops records from reaching parent handlers such as the console, so they go only
				// to the log file.
				AbstractLogProcessor.logger.setUseParentHandlers(false);

				File fl = new File(AbstractLogProcessor.logFileName);
				// Creates missing parent directories first, because FileHandler will not create
				// them.
				File parent = fl.getParentFile();
				if (parent != null)
				{
					if (!parent.exists())
						parent.mkdirs();
				}

				// A limit of 0 means no size cap, with a single file opened in append mode, so
				// runs add to one log file.
				Handler fileHandler = new FileHandler(AbstractLogProcessor.logFileName, 0, 1, true);
				fileHandler.setFormatter(new SimpleFormatter());
				fileHandler.setLevel(Level.ALL);
				AbstractLogProcessor.logger.addHandler(fileHandler);

				AbstractLogProcessor.logger.setLevel(Level.ALL);
			}
			catch (Exception e)
			{
				AbstractLogProcessor.LOG.error(e.getMessage());
			}
		}
	}

	@Override
	public String getOutputWriterClass()
	{
		return this.outputWriterClass;
	}

	@Override
	public void setOutputWriterClass(String outputWriterClass)
	{
		this.outputWriterClass = outputWriterClass;
	}

	@Override
	public int getTotalNumberOfAnalysis()
	{
		return this.totalNumberOfAnalysis;
	}

	/**
	 * Groups timed-out analyses by file key under the static lock; null is ignored.
	 */
	@Override
	public void addTimedOutDetails(ProcessingDetails aid)
	{
		synchronized (_synObj3)
		{
			if (aid != null)
			{
				String key = aid.getFileKey();
				if (this.timeOutDetails.containsKey(key))
				{
					this.timeOutDetails.get(key).add(aid);
				}
				else
				{
					List<ProcessingDetails> l = new ArrayList<ProcessingDetails>();
					l.add(aid);
					this.timeOutDetails.put(key, l);
				}
			}
		}
	}

	/**
	 * Same grouping as addTimedOutDetails, for analyses that returned no data.
	 */
	@Override
	public void addNoResultDetails(ProcessingDetails aid)
	{
		synchronized (_synObj3)
		{
			if (aid != null)
			{
				String key = aid.getFileKey();
				if (this.noResultDetails.containsKey(key))
				{
					this.noResultDetails.get(key).add(aid);
				}
				else
				{
					List<ProcessingDetails> l = new ArrayList<ProcessingDetails>();
					l.add(aid);
					this.noResultDetails.put(key, l);
				}
			}
		}
	}

	@Override
	public Map<String, List<ProcessingDetails>> getNoResultDetails()
	{
		return this.noResultDetails;
	}

	@Override
	public Map<String, List<ProcessingDetails>> getTimedOutDetails()
	{
		return this.timeOutDetails;
	}

	@Override
	public void incrementNumberOfFilesProcessed()
	{
		// The counter belongs to the instance, but the static lock serializes increments from all
		// worker threads.
		synchronized (_synObj3)
		{
			this.numberOfFilesProcessed++;
		}
	}

	/**
	 * Reads parser definitions from the cached config of the analysis class. With P =
	 * "analysis.config.", the key P+"type."+class names a type T, and P+T+".defaultparsers" lists
	 * parser numbers. For number N, each key P+T+".defaultparserN.patternK" paired with
	 * P+T+".defaultparserN.parsepositionK" becomes one ParserInformation at position K. Specific
	 * parsers use P+T+".specificparser.N", whose value lists file keys, with patterns under
	 * "specificparserN.patternK". Keys with no partner, and numbers that do not parse, are logged
	 * or skipped.
	 */
	protected void loadSettingsFromConfig()
	{
		Map<String, String> props = AbstractLogProcessor.loadedConfig.get(getAnalysisClass());
		if ((props != null) && (props.size() > 0))
		{
			if (props.containsKey(AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN + "type." + getAnalysisClass()))
			{
				String type = props.get(AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN + "type." + getAnalysisClass()).trim();
				try
				{
					if (props.containsKey(AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN + type + "." + "defaultparsers"))
					{
						String[] defParsers = props
								.get(AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN + type + "." + "defaultparsers").trim()
								.split(",");
						for (String s : defParsers)
						{
							try
							{
								// A non-numeric entry throws here; the exception is logged and
								// only that entry is skipped.
								Integer num = Integer.parseInt(s.trim());
								Map<Integer, ParserInformation> tmpMap = new HashMap<Integer, ParserInformation>();
								// Scans every key for each parser number; "defaultparser1.pattern"
								// does not prefix "defaultparser10.pattern", so numbers stay
								// separate.
								for (String str : props.keySet())
								{
									if (str.startsWith(AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN + type + "."
											+ "defaultparser" + num + "." + "pattern"))
									{
										try
										{
											// The suffix after "pattern" is the position; for
											// "analysis.config.web.defaultparser1.pattern2" the
											// position is 2.
											int pattPos = Integer
													.parseInt(str
															.substring(
																	(AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN
																			+ type
																			+ "."
																			+ "defaultparser"
																			+ num
																			+ "."
																			+ "pattern")
																			.length()).trim());
											// A pattern with no matching parseposition key is
											// ignored.
											if (props.containsKey(AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN + type + "."
													+ "defaultparser" + num + "." + "parseposition" + pattPos))
											{
												String parsPatt = props
														.get(AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN + type + "."
																+ "defaultparser" + num + "." + "pattern" + pattPos)
														.trim();
												String pPos = props
														.get(AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN + type + "."
																+ "defaultparser" + num + "." + "parseposition" + pattPos);

												ParserInformation pInfo = new ParserInformation();
												pInfo.setPattern(parsPatt);
												pInfo.setPositions(pPos);

												tmpMap.put(pattPos, pInfo);
											}
										}
										catch (Exception ex1)
										{
											AbstractLogProcessor.LOG.error(ex1.getMessage());
										}
									}
								}

								// Only a parser number with at least one complete pattern and
								// position pair adds a definition.
								if (tmpMap.size() > 0)
								{
									this.additionalDefaultParsers.add(tmpMap);
								}
							}
							catch (Exception e)
							{
								AbstractLogProcessor.LOG.error(e.getMessage());
							}
						}
					}
				}
				catch (Exception e)
				{
					AbstractLogProcessor.LOG.error(e.getMessage());
				}

				// The two flags are read only when at least one default parser was loaded, and
				// only the value "false" changes them.
				if (this.additionalDefaultParsers.size() > 0)
				{
					if (props.containsKey(AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN + type + "."
							+ "appenddefaultparsers"))
					{
						String s = props.get(AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN + type + "."
								+ "appenddefaultparsers");
						try
						{
							if ("false".equalsIgnoreCase(s.trim()))
							{
								this.appendAdditionalLogParsers = false;
							}
						}
						catch (Exception ex2)
						{
							AbstractLogProcessor.LOG.error(ex2.getMessage());
						}
					}
					
					if (props.containsKey(AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN + type + "."
							+ "appenddefaultparsersatbegin"))
					{
						String s = props.get(AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN + type + "."
								+ "appenddefaultparsersatbegin");
						try
						{
							if ("false".equalsIgnoreCase(s.trim()))
							{
								this.appendAdditionalLogParsersAtBegin = false;
							}
						}
						catch (Exception ex2)
						{
							AbstractLogProcessor.LOG.error(ex2.getMessage());
						}
					}
				}

				for (String key : props.keySet())
				{
					// The trailing dot keeps this test away from the "specificparserN.pattern"
					// keys, which have no dot after "specificparser".
					if (key.startsWith(AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN + type + "."
							+ "specificparser."))
					{
						try
						{
							int num = Integer.parseInt(key.substring((AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN + type
									+ "." + "specificparser.").length()).trim());

							// Comma-separated file keys that all receive this parser definition;
							// they are trimmed only when stored.
							String[] vals = props.get(key).split(",");
							Map<Integer, ParserInformation> tmpMap = new HashMap<Integer, ParserInformation>();
							for (String str : props.keySet())
							{
								if (str.startsWith(AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN + type + "."
										+ "specificparser" + num + "." + "pattern"))
								{
									try
									{
										int pattPos = Integer.parseInt(str
												.substring((AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN + type
														+ "." + "specificparser" + num + "." + "pattern")
														.length()).trim());
										if (props.containsKey(AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN + type + "."
												+ "specificparser" + num + "." + "parseposition" + pattPos))
										{
											String parsPatt = props
													.get(AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN + type + "."
															+ "specificparser" + num + "." + "pattern" + pattPos)
													.trim();
											String pPos = props
													.get(AbstractLogProcessor.ANALYSIS_CONFIG_BEGIN + type + "."
															+ "specificparser" + num + "." + "parseposition" + pattPos);

											ParserInformation pInfo = new ParserInformation();
											pInfo.setPattern(parsPatt);
											pInfo.setPositions(pPos);

											tmpMap.put(pattPos, pInfo);
										}
									}
									catch (Exception ex1)
									{
										AbstractLogProcessor.LOG.error(ex1.getMessage());
									}

								}
							}

							if (tmpMap.size() > 0)
							{
								for (String fKey : vals)
								{
									AbstractLogProcessor.LOG.info("Adding specific pattern for: " + fKey);
									// Strips every "_full" or "_reduced"; for "api_full" the base
									// is "api", and the map is stored under "api", "api_full" and
									// "api_reduced", plus the original key.
									String tmpfKey = fKey.replaceAll("(_full|_reduced)", "");

									if (fKey.equals(tmpfKey)) // If the key
																// does not contain
																// _full | _reduced
									{
										this.additionalSpecificParsers.put(fKey.trim(), tmpMap);
										this.additionalSpecificParsers.put(fKey.trim() + "_full", tmpMap);
										this.additionalSpecificParsers.put(fKey.trim() + "_reduced", tmpMap);

									}
									else
									{
										this.additionalSpecificParsers.put(tmpfKey.trim(), tmpMap);
										this.additionalSpecificParsers.put(tmpfKey.trim() + "_full", tmpMap);
										this.additionalSpecificParsers.put(tmpfKey.trim() + "_reduced", tmpMap);

									}
									// Also stores the key as written, so a listed key is found
									// even when stripping changed it.
									this.additionalSpecificParsers.put(fKey.trim(), tmpMap);

								}
							}
						}
						catch (Exception e)
						{
							AbstractLogProcessor.LOG.error(e.getMessage());
						}
					}
				}
			}
		}

	}

	/**
	 * Copies this processor's settings onto an analyzer for one input, then calls the subclass
	 * hook, then analyzer.init(). Settings that are null or not positive leave the analyzer's own
	 * values unchanged. The timeout and parser are applied after init(); the parser is chosen by
	 * analyzer.getFileKey(), with config-defined specific parsers taking precedence over
	 * specificParsers, and a null entry in the latter is skipped.
	 */
	@Override
	public void applySettings(LogAnalyzer analyzer, AnalysisInputData input)
	{
		analyzer.setAddCounter(isAddCounter());
		analyzer.setSmartFileParsingEnabled(isSmartFileParsingEnabled());
		analyzer.setAddTimeStamp(isAddTimeStamp());
		analyzer.setOutputDir(getOutputDir());
		if (getAnalysisTimeFilter() != null)
			analyzer.setFilter(getAnalysisTimeFilter());
		if (this.timeExtractPattern != null)
			analyzer.setTimeExtractPattern(getTimeExtractPattern());
		analyzer.setPlotMinuteOnlyGraph(isPlotMinuteOnlyGraph());
		if (getOutputFileName() != null)
			analyzer.setOutputFileName(getOutputFileName());
		analyzer.setImagesFolderForOutput(getImagesFolderForOutput());
		if (getMinimumNumberOfDataToPlot() > 0)
			analyzer.setMinimumNumberOfDataToPlot(getMinimumNumberOfDataToPlot());
		if (getFileKeyExtractPattern() != null)
			analyzer.setFileKeyExtractPattern(getFileKeyExtractPattern());
		if (getFileKeyExtractGroups() != null)
			analyzer.setFileKeyExtractGroups(getFileKeyExtractGroups());
		if (getHttpFileHostNameExtractPattern() != null)
			analyzer.setHttpFileHostNameExtractPattern(getHttpFileHostNameExtractPattern());
		if (getFileHostNameExtractPattern() != null)
			analyzer.setFileHostNameExtractPattern(getFileHostNameExtractPattern());
		if (this.dataTransformerString != null)
			analyzer.setDateTransformer(this.dataTransformerString);
		if (this.dateFormatterString != null)
			analyzer.setDateFormatter(this.dateFormatterString);
		analyzer.setAddHostName(isAddHostName());
		analyzer.setExportEnabled(isAnalysisExportEnabled());
		analyzer.setCsvEnabled(getIsCsvEnabled());
		// The subclass hook runs after the common settings, so it can override them, but before
		// init().
		applySpecificSettings(analyzer, input);
		analyzer.setFileHostNameExtractPatternOnFullPath(this.fileHostNameExtractPatternOnFullPath);
		analyzer.setExportOutputDir(getExportOutputDir());

		// Passes the config-defined default parsers together with the flags that control whether
		// they are appended and whether they go first.
		if( (this.additionalDefaultParsers!=null) && (this.additionalDefaultParsers.size()>0) ) //Apply default mandatory parsers (if any)
		{
			analyzer.addAdditionalDefaultParsers(this.additionalDefaultParsers,this.appendAdditionalLogParsers, this.appendAdditionalLogParsersAtBegin);
		}
		
		analyzer.init();

		String fKey = analyzer.getFileKey();

		// -specificto names the processor key of the input (e.g. its host folder), not the file
		long tOut = getTimeout(input.getFileKey());
		logMessage("ADDING TOUT: " + input.getFileKey() + " :: " + tOut);

		analyzer.setTimeout(tOut);

		if (this.additionalSpecificParsers.containsKey(fKey))
		{
			analyzer.setParser(this.additionalSpecificParsers.get(fKey));
		}
		else if ((this.specificParsers != null) && this.specificParsers.containsKey(fKey))
		{
			LogParser lp = specificParsers.get(fKey);
			if (lp != null)
				analyzer.setParser(lp);
		}
	}

	/**
	 * Empty hook called by applySettings before the analyzer is initialized.
	 */
	protected void applySpecificSettings(LogAnalyzer analyzer, AnalysisInputData input)
	{
		// Inheriting classes will implement
	}

	@Override
	public String getAnalysisClass()
	{
		return this.analysisClass;
	}

	@Override
	public void setAnalysisClass(String analysisClass)
	{
		this.analysisClass = analysisClass;
	}

	@Override
	public boolean isGenerateSummaryFile()
	{
		return this.generateSummaryFile;
	}

	@Override
	public void setGenerateSummaryFile(boolean generateSummaryFile)
	{
		this.generateSummaryFile = generateSummaryFile;
	}

	@Override
	public FilterCondition getFileFilter()
	{
		return this.fileFilter;
	}

	@Override
	public void setFileFilter(FilterCondition fileFilter)
	{
		this.fileFilter = fileFilter;
	}

	/**
	 * Blank entries are ignored; entries are trimmed, and duplicates are detected after trimming.
	 */
	@Override
	public void addSource(String src)
	{
		if (!StringParseUtility.isEmptyOrNull(src))
		{
			if (!source.contains(src.trim()))
			{
				source.add(src.trim());
			}
		}
	}

	@Override
	public int getDataGroupingBasedOn()
	{
		return this.dataGroupingBasedOn;
	}

	@Override
	public void setDataGroupingBasedOn(int dataGroupingBasedOn)
	{
		this.dataGroupingBasedOn = dataGroupingBasedOn;
	}

	@Override
	public long getOverallForceTimeOut()
	{
		return this.overallForceTimeOut;
	}

	@Override
	public void setOverallForceTimeOut(long overallForceTimeOut)
	{
		this.overallForceTimeOut = overallForceTimeOut;
	}

	@Override
	public long getForceTimeOutPerAnalysis()
	{
		return this.forceTimeOutPerAnalysis;
	}

	@Override
	public void setForceTimeOutPerAnalysis(long forceTimeOutPerAnalysis)
	{
		this.forceTimeOutPerAnalysis = forceTimeOutPerAnalysis;
	}

	@Override
	public boolean isDeleteFileAfterProcessing()
	{
		return this.deleteFileAfterProcessing;
	}

	@Override
	public void setDeleteFileAfterProcessing(boolean deleteFileAfterProcessing)
	{
		this.deleteFileAfterProcessing = deleteFileAfterProcessing;
	}

	@Override
	public boolean isMultiThreaded()
	{
		return this.multiThreaded;
	}

	@Override
	public void setMultiThreaded(boolean multiThreaded)
	{
		this.multiThreaded = multiThreaded;
	}

	@Override
	public int getNumberOfThreads()
	{
		return this.numberOfThreads;
	}

	/**
	 * Zero or negative counts are ignored, so the previous value stays.
	 */
	@Override
	public void setNumberOfThreads(int numberOfThreads)
	{
		if (numberOfThreads > 0)
			this.numberOfThreads = numberOfThreads;
	}

	@Override
	public String getConfigFile()
	{
		return this.configFile;
	}

	/**
	 * Removes the ".properties" extension so the value can serve as a ResourceBundle base name;
	 * "conf/app.properties" becomes "conf/app". Blank input is ignored.
	 */
	@Override
	public void setConfigFile(String configFile)
	{
		if (!StringParseUtility.isEmptyOrNull(configFile))
		{
			if (configFile.trim().endsWith(".properties"))
			{
				this.configFile = configFile.substring(0, configFile.indexOf(".properties")).trim();
			}
			else
			{
				this.configFile = configFile.trim();
			}
		}
	}

	/**
	 * Resolves and caches the working directory on the first call when no directory was set.
	 */
	@Override
	public String getOutputDir()
	{
		if (this.outputDir == null)
		{
			this.outputDir = new File("").getAbsolutePath();
		}
		return this.outputDir;
	}

	@Override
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
			AbstractLogProcessor.LOG.error(e.getMessage());
		}
	}

	@Override
	public String getImagesFolderForOutput()
	{
		return this.imagesFolderForOutput;
	}

	@Override
	public void setImagesFolderForOutput(String imagesFolderForOutput)
	{
		if (!StringParseUtility.isEmptyOrNull(imagesFolderForOutput))
		{
			this.imagesFolderForOutput = imagesFolderForOutput;
		}
	}

	@Override
	public String getOutputFileName()
	{
		return this.outputFileName;
	}

	@Override
	public void setOutputFileName(String outputFileName)
	{
		this.outputFileName = outputFileName;
	}

	@Override
	public SimpleDateFormat getDateTransformer()
	{
		return this.dateTransformer;
	}

	/**
	 * An invalid or null pattern is logged, and both the formatter and its string keep their
	 * earlier values.
	 */
	@Override
	public void setDateTransformer(String dateTransformer)
	{
		try
		{
			this.dateTransformer = new SimpleDateFormat(dateTransformer);
			this.dataTransformerString = dateTransformer;
		}
		catch (Exception e)
		{
			AbstractLogProcessor.LOG.error(e.getMessage());
		}
	}

	/**
	 * When no formatter was set, a new default instance is returned on every call, at minute
	 * resolution if minute-only plotting is on at that moment; it is never cached.
	 */
	@Override
	public SimpleDateFormat getDateFormatter()
	{
		if (this.dateFormatter == null)
		{
			if (isPlotMinuteOnlyGraph())
			{
				return new SimpleDateFormat(this.defaultMinuteOnlyFormatString);
			}

			return new SimpleDateFormat(this.defaultFormatString);
		}

		return this.dateFormatter;
	}

	/**
	 * Minute-only plotting is read at call time, so setPlotMinuteOnlyGraph must come first;
	 * changing it later does not rebuild this formatter.
	 */
	@Override
	public void setDateFormatter(String dateFormat)
	{
		this.originalFormatString = dateFormat;

		if (this.plotMinuteOnlyGraph)
		{
			// Removes every ":ss" from the pattern, not only the first one.
			String tmpStr = this.originalFormatString.replaceAll(AbstractLogProcessor.minuteOnlyPattern, ""); // Remove
																												// seconds: HH:mm:ss->HH:mm
			this.dateFormatter = new SimpleDateFormat(tmpStr); // Create
																// using
																// only
																// minute
			this.dateFormatterString = tmpStr;
		}
		else
		{
			this.dateFormatter = new SimpleDateFormat(this.originalFormatString);
			this.dateFormatterString = this.originalFormatString;
		}
	}

	@Override
	public int getMinimumNumberOfDataToPlot()
	{
		return this.minimumNumberOfDataToPlot;
	}

	@Override
	public void setMinimumNumberOfDataToPlot(int minimumNumberOfDataToPlot)
	{
		this.minimumNumberOfDataToPlot = minimumNumberOfDataToPlot;
	}

	@Override
	public boolean isPlotMinuteOnlyGraph()
	{
		return this.plotMinuteOnlyGraph;
	}

	@Override
	public void setPlotMinuteOnlyGraph(boolean plotMinuteOnlyGraph)
	{
		this.plotMinuteOnlyGraph = plotMinuteOnlyGraph;
	}

	@Override
	public boolean isExportEnabled()
	{
		return this.isExportEnabled;
	}

	@Override
	public void setExportEnabled(boolean isExportEnabled)
	{
		this.isExportEnabled = isExportEnabled;
	}

	@Override
	public boolean isAddHostName()
	{
		return this.addHostName;
	}

	@Override
	public void setAddHostName(boolean addHostName)
	{
		this.addHostName = addHostName;
	}

	@Override
	public Pattern getFileKeyExtractPattern()
	{
		return this.fileKeyExtractPattern;
	}

	@Override
	public void setFileKeyExtractPattern(Pattern fileKeyExtractPattern)
	{
		this.fileKeyExtractPattern = fileKeyExtractPattern;
	}

	public void setFileKeyExtractPatternOnFullPath(boolean fileKeyExtractPatternOnFullPath)
	{
		this.fileKeyExtractPatternOnFullPath = fileKeyExtractPatternOnFullPath;
	}
	
	@Override
	public Pattern getFileHostNameExtractPattern()
	{
		return this.fileHostNameExtractPattern;
	}

	@Override
	public void setFileHostNameExtractPattern(Pattern fileHostNameExtractPattern)
	{
		this.fileHostNameExtractPattern = fileHostNameExtractPattern;
	}

	@Override
	public Pattern getHttpFileHostNameExtractPattern()
	{
		return this.httpFileHostNameExtractPattern;
	}

	@Override
	public void setHttpFileHostNameExtractPattern(Pattern httpFileHostNameExtractPattern)
	{
		this.httpFileHostNameExtractPattern = httpFileHostNameExtractPattern;
	}

	public boolean getFileHostNameExtractPatternOnFullPath()
	{
		return this.fileHostNameExtractPatternOnFullPath;
	}

	public void setFileHostNameExtractPatternOnFullPath(boolean fileHostNameExtractPatternOnFullPath)
	{
		this.fileHostNameExtractPatternOnFullPath = fileHostNameExtractPatternOnFullPath;
	}

	@Override
	public int[] getFileKeyExtractGroups()
	{
		return this.fileKeyExtractGroups;
	}

	@Override
	public void setFileKeyExtractGroups(int[] fileKeyExtractGroups)
	{
		this.fileKeyExtractGroups = fileKeyExtractGroups;
	}

	@Override
	public String getTimeExtractPattern()
	{
		// The default captures a leading "yyyy/MM/dd" date followed by a time whose fields have
		// one or two digits, matching defaultFormatString.
		return (this.timeExtractPattern == null) ? "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2})"
																				: this.timeExtractPattern;
	}

	@Override
	public void setTimeExtractPattern(String timeExtractPattern)
	{
		this.timeExtractPattern = timeExtractPattern;
	}

	@Override
	public FilterCondition getAnalysisTimeFilter()
	{
		return this.analysisTimeFilter;
	}

	/**
	 * Builds the time filter from whichever inputs are present. A begin time with a positive
	 * duration uses the duration; a begin time with a duration of zero or less uses the end time;
	 * with no begin time, an end time and a positive duration are used. Any other combination
	 * leaves the filter unchanged, and parse errors are logged without changing it.
	 */
	@Override
	public void setAnalysisTimeFilter(String beginStr, String endStr, long duration)
	{
		try
		{
			if (!StringParseUtility.isEmptyOrNull(beginStr))
			{
				Date begDate = this.timeFilterTimeFormat.parse(beginStr);
				if (duration > 0)
				{
					this.analysisTimeFilter = TimeFilterCondition.getTimeFilter(begDate, duration);
				}
				else if (!StringParseUtility.isEmptyOrNull(endStr))
				{
					Date endDate = this.timeFilterTimeFormat.parse(endStr);
					this.analysisTimeFilter = TimeFilterCondition.getTimeFilter(begDate, endDate);
				}
			}
			else if (!StringParseUtility.isEmptyOrNull(endStr))
			{
				Date endDate = this.timeFilterTimeFormat.parse(endStr);
				if (duration > 0)
				{
					this.analysisTimeFilter = TimeFilterCondition.getTimeFilter(duration, endDate);
				}
			}

		}
		catch (Exception e)
		{
			AbstractLogProcessor.LOG.error(e.getMessage());
		}
	}

	@Override
	public boolean isAnalysisExportEnabled()
	{
		return this.analysisExportEnabled;
	}

	@Override
	public void setAnalysisExportEnabled(boolean analysisExportEnabled)
	{
		this.analysisExportEnabled = analysisExportEnabled;
	}

	@Override
	public FilterCondition getFileNameFilter()
	{
		return this.fileNameFilter;
	}

	@Override
	public void setFileNameFilter(FilterCondition fileNameFilter)
	{
		this.fileNameFilter = fileNameFilter;
	}

	@Override
	public String getAbsOutputFileName()
	{
		String absOutputFileName = getOutputDir() + File.separator + getOutputFileName();

		return absOutputFileName;
	}

	/**
	 * Uses find(), not a full match, and joins the chosen groups. With pattern "^([a-z]+)-(\\d+)"
	 * and groups {1,2}, "web-12.log" gives "web" + "12" = "web12". With the default group 1 it
	 * gives "web". When nothing matches, the whole input is returned as the key.
	 */
	protected String getFileKey(String fileName)
	{
		Matcher m = this.fileKeyExtractPattern.matcher(fileName);
		String fileKey = "";

		int[] tExtGrp = this.fileKeyExtractGroups;
		if ((tExtGrp == null) || (tExtGrp.length == 0))
		{
			tExtGrp = new int[] { 1 };
		}

		if (m.find())
		{
			for (int i = 0; i < tExtGrp.length; i++)
			{
				if (i == 0)
					fileKey = m.group(tExtGrp[i]);
				else
					fileKey += m.group(tExtGrp[i]);
			}
		}
		else
			fileKey = fileName;

		return fileKey;
	}

	/**
	 * Runs the setup in a fixed order: load the config, read the parser settings, discover files,
	 * group them by directory and key, build the DataAccess, then call the subclass parser hook.
	 * Errors from the config steps and from grouping are logged and swallowed; errors from
	 * discovery, from building the DataAccess and from the hook propagate to the caller.
	 */
	@Override
	public void init() throws Exception
	{
		if (this.inited)
			return;
		this.inited = true;

		try
		{
			loadConfig(getAnalysisClass());
		}
		catch (Exception e1)
		{
			LOG.error(e1.getMessage());
		}
		
		try
		{
			loadSettingsFromConfig();
		}
		catch (Exception e1)
		{
			LOG.error(e1.getMessage());
		}
		
		loadFileInformation();

		try
		{
			loadDirectoryInformation();
		}
		catch (Exception e)
		{
			LOG.error(e.getMessage());
		}

		populateDataManager();
		applySpecificParsers();
	}

	/**
	 * Empty hook that runs last in init(), after all inputs exist.
	 */
	protected void applySpecificParsers()
	{
		// Inheriting classed will implement
	}

	/**
	 * Turns each (directory, file key) group with at least one file into one AnalysisInputData.
	 * For /logs/a/web-1.log, /logs/a/web-2.log and /logs/b/web-1.log, all with key "web", this
	 * yields two analyses: /logs/a with two files and /logs/b with one. The count becomes
	 * totalNumberOfAnalysis, which process() relies on.
	 */
	protected void populateDataManager() throws Exception
	{
		List<AnalysisInputData> l = new ArrayList<AnalysisInputData>();
		for (String key : allDirectoriesToBeProcessed.keySet())
		{
			Map<String, List<FileInformation>> val = allDirectoriesToBeProcessed.get(key);
			for (String fKey : val.keySet())
			{
				List<FileInformation> fl = val.get(fKey);
				if ((fl != null) && (fl.size() > 0))
				{
					AnalysisInputData aid = new AnalysisInputData();
					aid.setFileSource(key);
					aid.setFileKey(fKey);
					aid.setFiles(fl);
					l.add(aid);
				}
			}
		}

		this.totalNumberOfAnalysis = l.size();
		this.dataAccess = new DataAccess(l.toArray(new AnalysisInputData[0]), 1);
	}

	/**
	 * Applies fileFilter to the name part only, as given by File.getName for local paths and the
	 * text after the last '/' for URLs; entries for which isFilterable returns true are dropped,
	 * and the map is replaced with the kept entries.
	 */
	protected void filterAllFilesToBeProcessed() throws Exception
	{
		Map<String, String> tmpAllFilesToBeProcessed=new HashMap<String, String>();
		for (String key : this.allFilesToBeProcessed.keySet())
		{
			boolean rejected = false;

			String keyFile = null;
			if (!key.startsWith("http:") && !key.startsWith("https:")) // Local
																		// File
			{
				File kFile = new File(key);
				keyFile = kFile.getName();
			}
			else
				// HTTP Location
			{
				keyFile = key.substring(key.lastIndexOf("/") + 1);
			}

			if (this.fileFilter != null)
			{
				rejected = this.fileFilter.isFilterable(keyFile);
			}

			if (!rejected)
			{
				tmpAllFilesToBeProcessed.put(key, null);
			}
		}
		
		this.allFilesToBeProcessed=tmpAllFilesToBeProcessed;
	}
	
	/**
	 * Groups every collected path by parent directory (for URLs, the text before the last '/') and
	 * then by file key. The key is taken from the full path when fileKeyExtractPatternOnFullPath
	 * is set, otherwise from the file name. Inner maps and lists are created on first use.
	 */
	protected void loadDirectoryInformation() throws Exception
	{		
		for (String key : this.allFilesToBeProcessed.keySet())
		{
			boolean rejected = false;

			String keyDir = null;
			String keyFile = null;
			if (!key.startsWith("http:") && !key.startsWith("https:")) // Local
																		// File
			{
				File kFile = new File(key);
				// Local entries come from getAllFilesFromDir as absolute paths, which have a
				// parent.
				keyDir = kFile.getParentFile().getAbsolutePath();
				keyFile = kFile.getName();
			}
			else
				// HTTP Location
			{
				keyDir = key.substring(0, key.lastIndexOf("/"));
				keyFile = key.substring(key.lastIndexOf("/") + 1);
			}

			// Repeats the same name test used in filterAllFilesToBeProcessed.
			if (this.fileFilter != null)
			{
				rejected = this.fileFilter.isFilterable(keyFile);
			}

			if (!rejected)
			{
				String fKey = getFileKey((this.fileKeyExtractPatternOnFullPath) ? key : keyFile);
				if (this.allDirectoriesToBeProcessed.containsKey(keyDir))
				{
					Map<String, List<FileInformation>> tmpMap = this.allDirectoriesToBeProcessed.get(keyDir);
					if (tmpMap.containsKey(fKey))
					{
						tmpMap.get(fKey).add(new FileInformation(key, -1, -1));
					}
					else
					{
						List<FileInformation> list = new ArrayList<FileInformation>();
						list.add(new FileInformation(key, -1, -1));
						tmpMap.put(fKey, list);
					}
				}
				else
				{
					Map<String, List<FileInformation>> tmpMap = new HashMap<String, List<FileInformation>>();
					List<FileInformation> list = new ArrayList<FileInformation>();
					list.add(new FileInformation(key, -1, -1));
					tmpMap.put(fKey, list);

					this.allDirectoriesToBeProcessed.put(keyDir, tmpMap);
				}
			}
		}
	}

	/**
	 * Local sources are scanned recursively; http(s) sources go to getAllHttpFileNames, which may
	 * add files directly and fill webUrls with listing pages (value null) or manifest log URLs
	 * (value Service). Each webUrl is then fetched, and its double-quoted links become files
	 * relative to that URL. Failures are logged per source or URL and skipped, and the collected
	 * set is filtered at the end.
	 */
	protected void loadFileInformation() throws Exception
	{
		Map<String, Object> webUrls = new HashMap<String, Object>();
		for (String str : this.source)
		{
			if (!str.startsWith("http:") && !str.startsWith("https:"))
			{
				try
				{
					getAllFileNames(str, this.allFilesToBeProcessed);
				}
				catch (Exception e)
				{
					AbstractLogProcessor.LOG.error(e.getMessage());
				}
			}
			else
			{
				try
				{
					getAllHttpFileNames(str, this.allFilesToBeProcessed, webUrls);
				}
				catch (Exception e)
				{
					AbstractLogProcessor.LOG.error(e.getMessage());
				}
			}
		}

		for (String key : webUrls.keySet()) // Processing webUrls for any
											// additional files for
											// processing
		{
			Object o = webUrls.get(key);

			try
			{
				HttpLogFetcher hlf = new HttpLogFetcher();
				String data = hlf.fetch(key.trim());
				if (data != null)
				{
					Pattern p=null;
					// A type-specific file pattern applies only to manifest URLs, and only when a
					// type is set; listing pages rely on the static filter alone.
					if(o!=null && this.type!=null)
					{
						Service svc=(Service)o;
						p= svc.getFilePattern(this.type);
					}
					
					Matcher lum = this.LOG_FILE_URL_EXTRACT_PATTERN.matcher(data);
					while (lum.find())
					{
						String tmp=lum.group(1);
						boolean filtered=false;
						if(p!=null)
						{
							Matcher exMat=p.matcher(tmp);
							if(!exMat.find())
							{
								filtered=true;
							}
						}
						
						// A link is kept only if it matches the service pattern (when there is
						// one) and passes the static log-file filter.
						if( (!filtered) && (!LOG_FILE_URL_EXTRACT_FILTER.isFilterable(tmp)) )
						{
							String tUrl = tmp;
							// Keeps only the last path segment, so a link "dir/x.log" becomes the
							// listing URL followed by "/x.log".
							if (tUrl.indexOf("/") != -1)
							{
								tUrl = tUrl.substring(tUrl.lastIndexOf("/") + 1);
							}
							
							this.allFilesToBeProcessed.put(key + "/" + tUrl.trim(), null);
						}
					}
				}
			}
			catch (Exception e)
			{
				AbstractLogProcessor.LOG.error(e.getMessage());
			}
		}

		filterAllFilesToBeProcessed();
	}

	/**
	 * Detects a JSON manifest by its ".json" suffix only.
	 */
	private static boolean isJson(String str)
	{
		if (str.trim().endsWith(".json"))
			return true;
		return false;

	}

	/**
	 * Handles three cases. A URL containing .log, .gz or .out anywhere is taken as a file. A URL
	 * ending in ".json" is read as a manifest whose services' log URLs go into webUrls. Any other
	 * URL is fetched: if the page mentions those extensions, its double-quoted links are taken as
	 * files; otherwise its single-quoted links that pass URL_EXTRACT_FILTER go into webUrls, which
	 * loadFileInformation then fetches one level deep.
	 */
	protected void getAllHttpFileNames(String str, Map<String, String> allFiles, Map<String, Object> webUrls)
			throws Exception
	{
		Matcher m = this.HTTP_FILE_PATTERN.matcher(str);
		if (m.find()) // FILE
		{
			allFiles.put(str.trim(), null);
		}
		else
		{
			if (isJson(str))
			{
				JsonManifestParser jmp = new JsonManifestParser();
				InputSource in = new InputSource();
				in.setUrl(str);
				jmp.addSources(in);
				jmp.process();
				ServerManifest sm = jmp.getServerManifest();
				Set<String> wars = sm.getAllWars();
				List<String> tmpWars = new ArrayList<String>();
				// Keeps only the listed wars that exist in the manifest; if none of them exist,
				// every war is used instead of none.
				if ((this.jsonWarFilter != null) && (this.jsonWarFilter.size() > 0))
				{
					for (String s : this.jsonWarFilter)
					{
						if (wars.contains(s))
						{
							tmpWars.add(s);
						}
					}
					if (tmpWars.size() == 0)
					{
						tmpWars.addAll(wars);
					}
				}
				else
				{
					tmpWars.addAll(wars);
				}

				for (String s : tmpWars)
				{
					List<Service> ls = sm.getServicesForWar(s);
					if ((ls != null) && (ls.size() > 0))
					{
						for (Service svc : ls)
						{
							List<String> uls = svc.allLogUrls();
							for (String u : uls)
							{
								// Keeps the owning Service so loadFileInformation can apply that
								// service's file pattern; a URL shared by two services keeps the
								// last one.
								webUrls.put(u, svc);
							}
						}
					}
				}
			}
			else
			{
				HttpLogFetcher hlf = new HttpLogFetcher();
				String data = hlf.fetch(str.trim());
				
				
				if (data != null)
				{
					Matcher dm = this.HTTP_FILE_PATTERN.matcher(data);
					if (dm.find()) // Seems to contain some log file links
									// (ignoring any url links present)
					{
						Matcher lum = this.LOG_FILE_URL_EXTRACT_PATTERN.matcher(data);
						while (lum.find())
						{
							if (!LOG_FILE_URL_EXTRACT_FILTER.isFilterable(lum.group(1)))
							{
								String tUrl = lum.group(1);
	
								if (tUrl.indexOf("/") != -1)
								{
									tUrl = tUrl.substring(tUrl.lastIndexOf("/") + 1);
								}
	
								allFiles.put(str.trim() + "/" + tUrl.trim(), null);
							}
						}
					}
					else
					{
						Matcher um = this.URL_EXTRACT_PATTERN.matcher(data);
						while (um.find())
						{
							if (!URL_EXTRACT_FILTER.isFilterable(um.group(1)))
							{
								webUrls.put(um.group(1), null);
							}
						}
	
					}
				}
			}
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

	/**
	 * Walks the tree depth-first and records every regular file by absolute path; missing paths
	 * are ignored, and the map keys remove duplicates.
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
					if (files != null) // null when the directory cannot be read
					{
						for (int i = 0; i < files.length; i++)
						{
							getAllFilesFromDir(files[i], allFiles);
						}
					}
				}
				else if (dir.isFile())
				{
					allFiles.put(dir.getAbsolutePath(), null);
				}
			}
		}
	}

	@Override
	public DataAccess getDataManager()
	{
		return this.dataAccess;
	}

	@Override
	public boolean isProcessed()
	{
		return this.processed;
	}

	/**
	 * Runs at most once; processed is set before init(), so a failed run is not repeated. The
	 * thread count is 1 unless multithreading is on, and never exceeds the number of analyses, so
	 * 8 threads with 3 analyses become 3. A timeout or other failure is logged, not rethrown, and
	 * post-processing still runs.
	 */
	@Override
	public void process() throws Exception
	{
		if (isProcessed())
			return;
		this.processed = true;

		init();

		if (getTotalNumberOfAnalysis() == 0)
		{
			LOG.info("NOTHING TO PROCESS");
			return;
		}

		if (!isMultiThreaded())
			this.numberOfThreads = 1;
		if (this.numberOfThreads > getTotalNumberOfAnalysis())
		{
			this.numberOfThreads = getTotalNumberOfAnalysis();
			LOG.info("Automatically adjusting number of threads to: " + this.numberOfThreads);
		}

		try
		{
			processWithTimeout(this, getOverallForceTimeOut());
		}
		catch (Exception e)
		{
			if (e instanceof TimeoutException)
			{
				LOG.info("FORCED TIMEOUT ACTIVATED FOR LOG PROCESSOR. CONSIDER INCREASING TIMEOUT???");
			}
			else
				LOG.error(e.getMessage());
		}

		applyPostProcessSteps();
	}

	/**
	 * Starts numberOfThreads AnalysisThread workers that share this processor, then polls every
	 * 500 ms until the pool terminates. An interrupt is logged and polling continues.
	 */
	protected void processWithoutTimeout()
	{
		ExecutorService threadExecutor = Executors.newFixedThreadPool(this.numberOfThreads);

		for (int i = 0; i < this.numberOfThreads; i++)
		{
			try
			{
				threadExecutor.execute(new AnalysisThread(this));
			}
			catch (Exception e)
			{
				LOG.error(e.getMessage());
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
				LOG.error(e.getMessage());
			}
		}
	}

	/**
	 * When timeoutInMs is positive, the run happens on a separate thread and the caller waits at
	 * most that long, so 60000 allows 60 s. On timeout or failure the task is cancelled with an
	 * interrupt and the exception is rethrown, which lets process() tell a TimeoutException apart.
	 * Otherwise the work runs on the calling thread with no limit.
	 */
	protected void processWithTimeout(final AbstractLogProcessor processor, long timeoutInMs) throws Exception
	{
		FutureTask<String> future = new FutureTask<String>(new Callable<String>()
		{
			@Override
			public String call() throws Exception
			{
				processor.processWithoutTimeout();
				return "Success";
			}
		});

		if (timeoutInMs > 0)
		{
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.submit(future);

			try
			{
				future.get(timeoutInMs, TimeUnit.MILLISECONDS);
			}
			catch (Exception e) // InterruptedException, ExecutionException,
								// TimeoutException
			{
				future.cancel(true);
				executor.shutdown();
				throw e;
			}

			executor.shutdown();
		}
		else
			processor.processWithoutTimeout();

	}

	@Override
	public LogAnalyzer getPostProcessAnalyzer()
	{
		return this.postProcessAnalyzer;
	}

	/**
	 * Called once per analysis. The first analyzer seen is kept. An analyzer with data gets a new
	 * output writer built by reflection through its (LogAnalyzer, LogParsedData) constructor, and
	 * contributes summary rows when summary generation is on. An analyzer without data records the
	 * input as a no-result case. Writer failures are logged and do not stop the summary step.
	 */
	@Override
	public void applyPostAnalysisSteps(LogAnalyzer analyzer, AnalysisInputData input)
	{
		synchronized (_synObj3)
		{
			if (this.postProcessAnalyzer == null)
				this.postProcessAnalyzer = analyzer;
		}

		if (analyzer != null)
		{
			if (analyzer.isHasAnyData()) // Has Analyzer processed any
											// data
			{
				LogOutputWriter outWriter = null;
				if (getOutputWriterClass() != null) // Specific
													// Output
													// writer
													// provided
				{
					try
					{
						Class c = Class.forName(getOutputWriterClass().trim());
						Constructor con = c.getConstructor(Class.forName("com.linkedin.performance.loganalysis2.LogAnalyzer"),Class.forName("com.linkedin.performance.loganalysis2.LogParsedData"));
						outWriter = (LogOutputWriter) con.newInstance(analyzer, analyzer.getParsedData());
					}
					catch (Exception e)
					{
						AbstractLogProcessor.LOG.error(e.getMessage());
					}
				}

				if (outWriter != null)
				{
					try
					{
						outWriter.setLogProcessor(this);
						outWriter.processAll();
					}
					catch (Exception e)
					{
						AbstractLogProcessor.LOG.error(e.getMessage());
					}
				}

				if (isGenerateSummaryFile()) // Generate Summary Data
				{
					addSummaryData(analyzer.getSummaryDetails());
				}
			}
			else
				// No result returned from analysis
			{
				addNoResultDetails(input.getFileDetails());
			}

		}
	}

	/**
	 * Runs the subclass hook first and then tries the summary writer, created through a
	 * no-argument constructor; any failure is logged to both the commons log and the file logger.
	 */
	@Override
	public void applyPostProcessSteps()
	{
		applySpecificPostProcessSteps();

		try // Generate Summary Report
		{
			Class loc = Class.forName(getSummaryOutputWriterClass());
			LogOutputWriter lo = (LogOutputWriter) loc.newInstance();
			lo.setLogProcessor(this);
			lo.processAll();
		}
		catch (Exception e)
		{
			AbstractLogProcessor.LOG.error(e.getMessage());
			logException("LogProcessor", "applyPostProcessSteps", e);
		}
	}

	/**
	 * Empty hook that runs before the summary report is written.
	 */
	protected void applySpecificPostProcessSteps()
	{
		// Inheriting classes will implement
	}

	/**
	 * Derives the CSV path from the summary file name; "summary.html" in the output directory
	 * becomes "summary.csv" there. Every ".html" in the path is replaced.
	 */
	public String getCsvFileName()
	{
		String outf = getOutputDir() + File.separator + getSummaryOutputFileName();
		if (outf != null)
		{
			return outf.replaceAll("\\.html", ".csv");
		}
		return null;
	}

	public void generateSummaryCsv(TableDetails summary)
	{
		LOG.info("Writing summary csv to " + getCsvFileName());
		StringParseUtility.writeDataToFile(getCsvFileName(), summary.getTableCsvData(), false);
	}

	@Override
	public boolean getShouldGraph()
	{
		return this.shouldGraph;
	}

	public void setShouldGraph(boolean shouldGraph)
	{
		this.shouldGraph = shouldGraph;
	}

	/**
	 * When the option is present, the result is true only for "true" or "on" in any case; any
	 * other value, or none, gives false. When the option is absent, the default is returned, so
	 * "-x off" gives false and a missing "-x" gives defaultValue.
	 */
	protected static boolean parseBooleanOption(CommandLine cmd, String option, boolean defaultValue)
	{
		if (cmd.hasOption(option))
		{
			try
			{
				String value = cmd.getOptionValue(option.trim());
				return "true".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value);
			}
			catch (Exception e)
			{
				LOG.error(e.getMessage());
			}
			return false;
		}
		return defaultValue;
	}

}
