package com.linkedin.performance.loganalysis2.processor;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.loganalysis2.LogAnalyzer;
import com.linkedin.performance.loganalysis2.LogParser;
import com.linkedin.util.DataAccess;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * This class is a heart of the Log Analysis process. It governs how the log needs to be processed, how is the data
 * extracted, what is the ordering and grouping of data and what kind of filters are applied. It gives the base templates
 * for how the log analysis tools work.
 */
public interface LogProcessor {

  /**
   * This constant indicates that the data is only processed when multiple files are present in a particular directory.
   * e.g. a directory contains file.1, file.2, file.3, then all those files are treated as one set of data i.e. a file
   * group and analyzed by passing all those  file streams to the Analyzer class.
   *
   */
  public static final int DATA_GROUP_DIRECTORY_BASED = 1;
  /**
   * This constant indicates that the data is to be processed in each file (i.e. the results of the analysis will be
   * 1 for 1 file)
   */
  public static final int DATA_GROUP_FILE_BASED = 2;

  /**
   * Constant indicating public access error types
   */
  public static final String TYPE_PUBLIC_ACCESS = "PUBLICACCESS";

  /**
   * Constant indicating error type
   */
  public static final String TYPE_ERROR = "ERROR";

  /**
   * Get the Output Directory
   *
   * @return Output Directory
   */
  String getOutputDir();

  /**
   * Set the Output Directory
   *
   * @param outputDir
   *          Output Directory on the local machine
   */
  void setOutputDir(String outputDir);

  /**
   * Get the Output Images directory name for the images and graphs. This directory is relative to the Output Directory
   *
   * @return Images Folder
   */
  String getImagesFolderForOutput();

  /**
   * Set the Images folder for the graphs. This directory is relative to the output directory name
   *
   * @param imagesFolderForOutput
   *          Name of the folder in the output directory
   */
  void setImagesFolderForOutput(String imagesFolderForOutput);

  /**
   * Get the output summary file name
   *
   * @return Output File Name
   */
  String getOutputFileName();

  /**
   * Set the output summary file name
   *
   * @param outputFileName
   */
  void setOutputFileName(String outputFileName);

  /**
   * Get the absolute path of the output summary path.
   *
   * @return Absolute path for output summary file
   */
  String getAbsOutputFileName();

  /**
   * Get the minimum number of data points to continue generating the graph
   *
   * @return Minimum number of data points to continue generating a graph
   */
  int getMinimumNumberOfDataToPlot();

  /**
   * Set the minimum number of data points to continue generating the graph
   *
   * @param minimumNumberOfDataToPlot
   */
  void setMinimumNumberOfDataToPlot(int minimumNumberOfDataToPlot);

  /**
   * Check to set whether to generate the minute based graph or the graph based on date.
   *
   * @return If generating minute based graph
   */
  boolean isPlotMinuteOnlyGraph();

  /**
   * Set that the minute based graph needs to be generated or the date based graph
   *
   * @param plotMinuteOnlyGraph
   *
   */
  void setPlotMinuteOnlyGraph(boolean plotMinuteOnlyGraph);

  /**
   * Array of Integers to address the groups while extracting the key based on the file name (regex group indexes).
   *
   * @return Integer Array of Regex Group indexes
   */
  int[] getFileKeyExtractGroups();

  /**
   * Set the integer array indicating the regex group indexes for the different regexe groups
   *
   * @param fileKeyExtractGroups
   */
  void setFileKeyExtractGroups(int[] fileKeyExtractGroups);

  /**
   * Get the pattern used for extracting the key from the file name
   *
   * @return REGEX pattern for extracting the key
   */
  Pattern getFileKeyExtractPattern();

  /**
   * Set the REGEX pattern for extracting the key from the file name
   *
   * @param fileKeyExtractPattern
   *          REGEX pattern for extracting the key from the file name
   */
  void setFileKeyExtractPattern(Pattern fileKeyExtractPattern);

  /**
   * Get the REGEX pattern for extracting the hostname from the file name
   *
   * @return REGEX pattern for extracting the host name
   */
  Pattern getFileHostNameExtractPattern();

  /**
   * Set the REGEX pattern for extracting the host name from the file name
   *
   * @param fileHostNameExtractPattern
   */
  void setFileHostNameExtractPattern(Pattern fileHostNameExtractPattern);

  /**
   * Get the Time extract pattern
   */
  String getTimeExtractPattern();

  /**
   * Set the pattern that extracts the time stamp from each line so that we can determine if the line needs to be processed
   * or not
   *
   * @param timeExtractPattern
   */
  void setTimeExtractPattern(String timeExtractPattern);

  /**
   * Get the overall force time out for the process
   *
   */
  long getOverallForceTimeOut();

  /**
   * Set the overall force time out for the process
   *
   * @param overallForceTimeOut
   */
  void setOverallForceTimeOut(long overallForceTimeOut);

  /**
   * Set the force time out limit for each type of analysis that you are doing.
   *
   * @param forceTimeOutPerAnalysis
   */
  public void setForceTimeOutPerAnalysis(long forceTimeOutPerAnalysis);

  /**
   * Get the force time out limit for each type of analysis that you are doing.
   *
   * @return forceTimeOutPerAnalysis
   */
  public long getForceTimeOutPerAnalysis();

  /**
   * Delete the file after processing it (Save the disk space)
   *
   * @param flag
   */
  void setDeleteFileAfterProcessing(boolean flag);

  /**
   * Delete the file after processing it (Save the disk space)
   *
   * @return Value of the flag
   */
  boolean isDeleteFileAfterProcessing();

  /**
   * Set the process to be multi threaded or not
   *
   * @param flag
   */
  void setMultiThreaded(boolean flag);

  /**
   * Check to see if the process is multi threaded or not
   *
   * @return If the process is multi threaded
   */
  boolean isMultiThreaded();

  /**
   * Number of threads that can be used for the Log Processor
   *
   * @param value
   */
  void setNumberOfThreads(int value);

  /**
   * Get the Number of threads used for the Log Processor
   *
   * @return Number of Threads for the Log Processor
   */
  int getNumberOfThreads();

  /**
   * Set the configuration file used for the process
   *
   * @param configFile
   *          Configuration file
   */
  void setConfigFile(String configFile);

  /**
   * Get the Configuration File
   *
   * @return Configuration File
   */
  String getConfigFile();

  /**
   * Check to see if the process has been already processed
   */
  boolean isProcessed();

  /**
   * Process the log: This method has the core logic of extracting the data, processing it and writing the output.
   *
   * @throws Exception
   */
  void process() throws Exception;

  /**
   * Get the Analysis(or Extract) Time based filter
   *
   * @return Time filter for analysis
   */
  FilterCondition getAnalysisTimeFilter();

  /**
   * Set the Analysis Time Filter configurations
   *
   * @param beginDate
   *          Begin Date for the Filter
   * @param endDate
   *          End Date for the Filter
   * @param durationInSeconds
   *          If not beginDate or endDate are not mentioned, than try to go back durationInSeconds from current
   *          TimeStamp.
   */
  void setAnalysisTimeFilter(String beginDate, String endDate, long durationInSeconds);

  /**
   * Get the Date Transformer used to be able to extract transform different time formats to the Java Date
   *
   * @return Date Format used for the Java Time format
   */
  SimpleDateFormat getDateTransformer();

  /**
   * Set the Date Transformer used to be able to extract transform different time formats to the Java Date
   *
   * @param dateTransformer
   *          Date Format used for the Java Time format.
   */
  void setDateTransformer(String dateTransformer);

  /**
   * Get the date format used for the data to be displayed
   *
   * @return Date Format used for the Java Time format of the data
   */
  SimpleDateFormat getDateFormatter();

  /**
   * Set the date Format used to display the data
   *
   * @param dateFormatter
   *          Date Format used for the Java Time format of the data
   */
  void setDateFormatter(String dateFormatter);

  /**
   * Check to see if the analysis can be exported to an external Database for further processing, graphing, etc.
   *
   * @return If the export is enabled
   */
  boolean isAnalysisExportEnabled();

  /**
   * Set if the analysis can be exported to an external Database for further processing, graphing, etc.
   */
  void setAnalysisExportEnabled(boolean flag);

  /**
   * Check to see if the host name needs to be added to the data
   *
   * @return If the hostname needs to be added to the data
   */
  boolean isAddHostName();

  /**
   * Set to add the host name to the data
   *
   * @param flag
   */
  void setAddHostName(boolean flag);

  /**
   * Initialise the log processor: The logic to start or initialize the processor
   *
   * @throws Exception
   */
  void init() throws Exception;

  /**
   * Get the File Name Filter
   *
   * @return File Name Filter
   */
  FilterCondition getFileNameFilter();

  /**
   * Set the File Name Filter
   *
   * @param fileNameFilter
   *          File Name Filter
   */
  void setFileNameFilter(FilterCondition fileNameFilter);

  /**
   * Set if the data needs to be grouped by directory name (DATA_GROUP_DIRECTORY_BASED) or by file (DATA_GROUP_FILE_BASED).
   * If the data is grouped by directory, it will look for all the similar names in the directory and consider the entire
   * directory one source as opposed to the each file one source. e.g. if there are 3 files with names ends like .1, .2, .3,
   * then the below setting will pick an analyze all the 3 files as 1 stream.
   *
   * @param dataGroupingBasedOn
   *          If the data needs to be grouped by directory name (DATA_GROUP_DIRECTORY_BASED) or by file (DATA_GROUP_FILE_BASED)
   */
  void setDataGroupingBasedOn(int dataGroupingBasedOn);

  /**
   * Get if the data needs to be grouped by directory name (DATA_GROUP_DIRECTORY_BASED) or by file (DATA_GROUP_FILE_BASED).
   * If the data is grouped by directory, it will look for all the similar names in the directory and consider the entire
   * directory one source as opposed to the each file one source. e.g. if there are 3 files with names ends like .1, .2, .3,
   * then the below setting will pick an analyze all the 3 files as 1 stream.
   *
   * @return DATA_GROUP_DIRECTORY_BASED or the DATA_GROUP_FILE_BASED
   */
  int getDataGroupingBasedOn();

  /**
   * Add a source (file, directory or url) to this Log Processor. One can call this method multiple times to add Multiple
   * sources to one Log Processor
   *
   * @param url
   *          File, Directory or URL
   */
  void addSource(String url);

  /**
   * Get the FileName Filter used to apply to the filename. Only if this match, the file gets picked for processing. This
   * is different from File Name Filter. While this is applied before the Analysis is run, the File Name Filter is applied
   * while running the Analysis.
   *
   * @return FileName Filter
   */
  FilterCondition getFileFilter();

  /**
   * Set the FileName Filter used to apply to the filename. Only if this match, the file gets picked for processing. This is
   * different from File Name Filter. While this is applied before the Analysis is run, the File Name Filter is applied while
   * running the Analysis.
   *
   * @param fileFilter
   */
  void setFileFilter(FilterCondition fileFilter);

  /**
   * Check to see if this Log Processor generates a summary file
   *
   * @return If it generates a Summary file
   */
  boolean isGenerateSummaryFile();

  /**
   * Set if this Log Processor should generate a summary file. If this is set to true, then the Analyzer classes should be
   * able to have access to the overall summary data and should override the the getOverallSummary method to generate the
   * data
   *
   * @param flag
   *          Flag to indicate if this Log Processor generates a summary file
   */
  void setGenerateSummaryFile(boolean flag);

  /**
   * Get the File System Data Manager to access the new data Manager interface needed for accessing data
   *
   * @return DataAccess Data Manager
   */
  DataAccess getDataManager();

  /**
   * Get the Analyzer class that needs to applied for this Log Processor
   *
   * @return Analyzer Class
   */
  String getAnalysisClass();

  /**
   * Set the Analyzer calss that needs to be applied for this Log Processor
   *
   * @param analysisClass
   *          Analyzer class
   */
  void setAnalysisClass(String analysisClass);

  /**
   * Apply the given Setting to the Log Analyzer
   *
   * @param logAnalyzer
   *          Log Analyzer to apply the settings to
   * @param inputData
   *          Input Data that gives information about the data that is being read by the Log Analyzer
   */
  void applySettings(LogAnalyzer logAnalyzer, AnalysisInputData inputData);

  /**
   * Increment the number of files processed counter
   */
  void incrementNumberOfFilesProcessed();

  /**
   * Apply any further post processing to the analyzer before writing it through the output writer. This step should be
   * applied followed by applySettings step and then the process step which writes the output writer
   *
   * @param analyzer
   *          Analyzer that generated the data
   * @param inputData
   *          Input data that stores the information about what data was processed so that it is easy for any out steps to
   *          use it for determining which part of data was processed.
   */
  void applyPostAnalysisSteps(LogAnalyzer analyzer, AnalysisInputData inputData);

  /**
   * Add the details of the files or even a directory after it has it has time out
   *
   * @param details
   */
  void addTimedOutDetails(ProcessingDetails details);

  /**
   * Get the list of files and directories that have exceeded the time out limit
   *
   * @return List of timed out entries
   */
  Map<String, List<ProcessingDetails>> getTimedOutDetails();

  /**
   * Return the total number of files analyzed.
   *
   * @return Total Number of analysis done
   */
  int getTotalNumberOfAnalysis();

  /**
   * Apply the post process steps and merge all the analyzers and then give the program the logic to apply the logic to the
   * merged analyzer.
   *
   * Few Examples of the postprocessing steps may include:
   *   a. Generating the over all summary for all the files by merging all the different analyzers.
   *   b. Generating the graphs by merging the analyzers
   */
  void applyPostProcessSteps();

  /**
   * Get the REGEX pattern for extracting the host name from the file name
   *
   * @return REGEX pattern for extracting the host name
   */
  Pattern getHttpFileHostNameExtractPattern();

  /**
   * Set the REGEX pattern for extracting the host name from the file name
   *
   * @param fileHostNameExtractPattern
   */
  void setHttpFileHostNameExtractPattern(Pattern fileHostNameExtractPattern);

  /**
   * Get the Output Writer Class
   *
   * @return Output Writer Class
   */
  String getOutputWriterClass();

  /**
   * Set the Output Writer Class
   *
   * @param outputWriterClass
   */
  void setOutputWriterClass(String outputWriterClass);

  /**
   * Get the Analyzer class used for post processing
   *
   * @return Analyzer class
   */
  LogAnalyzer getPostProcessAnalyzer();

  /**
   * Set the log File name where the logs will be written
   *
   * @param logFileName
   */
  void setLogFileName(String logFileName);

  /**
   * Log the message to available to logger which includes a Console and file
   *
   * @param message
   */
  void logMessage(String message);

  /**
   * Log the warning message to available to logger
   *
   * @param message
   */
  void logWarning(String message);

  /**
   * Log the error message to available to logger which includes a Console and file
   *
   * @param message
   */
  void logError(String message);

  /**
   * This method logs the exception in the log file and console
   *
   * @param keyMsg
   *          Message that needs to be attached to the exception
   * @param exceptionMsg
   *          Exception message
   * @param e
   *          Exception
   */
  void logException(String keyMsg, String exceptionMsg, Throwable e);

  /**
   * Check to see if the logging is enabled for the process
   *
   * @return if Logging is enabled for the process
   */
  boolean isLoggingEnabled();

  /**
   * Set to enable or disable logging
   *
   * @param flag
   */
  void setLoggingEnabled(boolean flag);

  /**
   * Add specific time out for any particular source. If this is idea for the sources that need more time than others.
   *
   * @param source
   *          Source to apply the timeout to
   * @param timeoutMS
   *          Time out in milliseconds ofr the source
   */
  void addSpecificTimeOut(String source, long timeoutMS);

  /**
   * Get the Timeout for the given source
   *
   * @param source
   *          Source for extracting out the given source
   * @return Timeout for the source, if the source is not found, return the general time out for the source
   */
  long getTimeout( String source);
  /**
   * Add the summary data as each source is added to the process
   *
   * @param txt
   * @param summaryDetails
   */
  void addSummaryData( String txt, SummaryDetails summaryDetails);

  /**
   * Get the Summary output file name
   *
   * @return summary output file name
   */
  String getSummaryOutputFileName();

  /**
   * Set the summary out put file name
   *
   * @param summaryOutputFileName
   *          Summary Output file name to be set
   */
  void setSummaryOutputFileName(String summaryOutputFileName);

  /**
   * Get the name if the file attribute on which the summary file needs to be sorted by
   *
   * @return Name of the summary sort column
   */
  String getSummarySortColumn();

  /**
   * Set the name if the file attribute on which the summary file needs to be sorted by
   *
   * @param summarySortColumn
   *          Name of the summary sort column
   */
  void setSummarySortColumn(String summarySortColumn);

  /**
   * Get the table name to be used to dispay the Summary data
   *
   * @return Summary table Name
   */
  String getSummaryTableName();

  /**
   * Set the table name to be used to dsiplay the Summary data
   *
   * @param summaryTableName
   *          table Name
   */
  void setSummaryTableName(String summaryTableName);

  /**
   * Add the files and directories name that had no data after running the analysis
   *
   * @param details
   *          Files/Directories with no results
   */
  void addNoResultDetails(ProcessingDetails details);

  /**
   * Get the files and directories which had no data after running the analysis
   *
   * @return no result details
   */
  Map<String, List<ProcessingDetails>> getNoResultDetails();

  /**
   * Get the Map of source specific parsers. Sources here are based on the source type (name). e.g. HTTPACCESS, APPLOG, GC
   *
   * @return Map of Source specific parsers
   */
  Map<String, LogParser> getSpecificParsers();

  /**
   * Set the Map of source specific parsers. Sources here are based on the source type (name). e.g. HTTPACCESS, APPLOG, GC.
   * While this can be also added using the key information through the addSpecificParsers but for the setting this, the
   * name values is needed
   *
   * @param specificParsers
   *          Map of source specific parsers.
   */
  void setSpecificParsers(Map<String, LogParser> specificParsers);

  /**
   * Add a source specific parser to the map
   *
   * @param type
   *          Type of the source
   * @param parser
   *          LogParser for type
   */
  void addSpecificParsers(String type, LogParser parser);

  /**
   * Check to see if the counter (number of times this log entry was read has to be added to the output)
   *
   * @return If the counter (number of times this log entry was read has to be added to the output)
   */
  boolean isAddCounter();

  /**
   * Set if the counter (number of times this log entry was read has to be added to the output)
   *
   * @param counter
   *          If the counter (number of times this log entry was read has to be added to the output)
   */
  void setAddCounter(boolean counter);

  /**
   * Check to see if the time stamp has to be also added to the output data
   *
   * @return time stamp has to be also added to the output data
   */
  boolean isAddTimeStamp();

  /**
   * Set if the time stamp has to be also added to the output data
   *
   * @param loadTimeStamp
   *          if the time stamp has to be also added to the output data
   */
  void setAddTimeStamp(boolean loadTimeStamp);

  /**
   * Get whether or not to add the group id
   *
   * @return true or false
   */
  boolean getAddGroupId();

  /**
   * Set whether or not to add the group id
   *
   */
  void setAddGroupId(boolean addGroupId);

  /**
   * Get the Summary Data Map
   *
   * @return Summary Data Map
   */
  Map<String, List<SummaryDetails>> getSummaryDataMap();


  /**
   * Reports whether export is switched on. This member sits beside isAnalysisExportEnabled and
   * shares no code with it in this interface, so an implementation may keep the two flags apart.
   */
  public boolean isExportEnabled();

  /**
   * Turns export on or off, independently of setAnalysisExportEnabled as far as this interface
   * goes.
   */
  public void setExportEnabled(boolean exportEnabled);


  /**
   * Chooses whether CSV output is written. The netstat command line sets this only from the
   * presence of the "csv" switch, which takes no value.
   */
  public void setCsvEnabled(boolean isCsvEnabled);

  /**
   * Returns the flag set by setCsvEnabled. The name keeps the "getIs" prefix, so bean tools that
   * expect "isCsvEnabled" will not match it.
   */
  public boolean getIsCsvEnabled();
  
  /**
   * Directory that exported data goes to, paired with setExportOutputDir below.
   */
  public String getExportOutputDir();
  /**
   * Set a directory path for exporting out the data
   *
   * @param exportOutputDir
   *          Directory path For Exporting the data
   */
  public void setExportOutputDir(String exportOutputDir);

  /**
   * Get the Summary Analyzer Output Writer Class name
   *
   * @return Summary Analyzer Output Writer Class name
   */
  public String getSummaryOutputWriterClass();

  /**
   * Set the Summary Analyzer Output Writer Class name
   *
   * @param summaryOutputWriterClass
   *          Summary Analyzer Output Writer Class name
   */
  void setSummaryOutputWriterClass(String summaryOutputWriterClass);

  /**
   * Check to see if if the host count data has to be added to the output file. This is used by other process to read the
   * number of data points extracted by another process
   *
   * @return If if the host count data has to be added
   */
  boolean isAddHostCount();

  /**
   * Set the Host Count data to be added to output file.
   *
   * @param addHostCount
   */
  void setAddHostCount(boolean addHostCount);

  /**
   * Check to see if smart File Parsing needs to be enabled to the Log Processor. In smart processing, file is processed
   * only if one of the analysis (after the filters) are not null.
   */
  boolean isSmartFileParsingEnabled();

  /**
   * Set if smart File Parsing needs to be enabled to the Log Processor.In smart processing, file is processed only if one
   * of the analysis (after the filters) are not null.
   *
   * @param smartFileParsingEnabled
   */
  void setSmartFileParsingEnabled(boolean smartFileParsingEnabled);

  /**
   * List of strings used as a filter by implementations. Callers should go by each implementation
   * for what an empty or null list means.
   */
  List<String> getJsonWarFilter();

  /**
   * Replaces the filter list read back by getJsonWarFilter.
   */
  void setJsonWarFilter(List<String> jsonWarFilter);

  /**
   * Tells whether graphs should be produced for this processor. There is no matching setter in
   * this interface, so each implementation decides the value.
   */
  boolean getShouldGraph();

  /**
   * Source type name of this processor. Implementations may use it to pick among the parsers in
   * getSpecificParsers.
   */
  String getType();
  /**
   * Sets the source type name returned by getType.
   */
  void setType(String type);
}
