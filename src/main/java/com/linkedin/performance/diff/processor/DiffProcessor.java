/*
 * Defines a diff processor that gathers baseline and current data, pairs them and writes diff
 * reports plus a summary. It combines output and summary settings, file filters, thread count and
 * timeouts with maps of DiffData keyed by DiffKey for each side. LoadDiffDataThread drains
 * getBaseInputData or getCurrentInputData and passes each parsed DiffData to addDiffData.
 * DiffThread drains getDataManager and builds a LogData of getDiffClass. It calls applySettings
 * before the comparison, then addSummaryData and applyPostAnalysisSteps after the report is
 * written.
 */
package com.linkedin.performance.diff.processor;

import com.linkedin.performance.diff.DiffData;
import com.linkedin.performance.diff.DiffInputData;
import com.linkedin.performance.diff.DiffKey;
import com.linkedin.performance.diff.DiffSummaryDetails;
import com.linkedin.performance.diff.LogData;
import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.loganalysis2.processor.ProcessingDetails;
import com.linkedin.util.DataAccess;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public interface DiffProcessor {

  /**
   * These are version tags. addDiffData, DiffData.setVersion and DiffSummaryDetails.addData each
   * take one of these two values to mark which side a piece of data belongs to.
   */
  public static final int VERSION_CURRENT = 1;
  public static final int VERSION_BASE = 2;
  public static final String META_KEY_NAME = "Log File";
  public static final String META_HOST_NAME = "Host Name";
  public static final String META_PAGE_KEY = "Page Key";


  public Map<DiffKey, DiffData> getBaselineDiffData();

  public Map<DiffKey, DiffData> getCurrentDiffData();

  /**
   * version is VERSION_CURRENT or VERSION_BASE in every shown caller. The loaders call this once
   * for each source they read successfully.
   */
  public void addDiffData(DiffData data, int version);

  public String getOutputDir();

  public void setOutputDir(String _outputDir);

  public String getOutputFileName();

  public void setOutputFileName(String _outputFileName);

  public String getAbsOutputFileName();

  public int[] getFileKeyExtractGroups();

  public void setFileKeyExtractGroups(int[] _fileKeyExtractGroups);

  public Pattern getFileKeyExtractPattern();

  public void setFileKeyExtractPattern(Pattern _fileKeyExtractPattern);

  public Pattern getFileHostNameExtractPattern();

  public void setFileHostNameExtractPattern(Pattern _fileHostNameExtractPattern);

  public long getOverallForceTimeOut();

  public void setOverallForceTimeOut(long _overallForceTimeOut);

  /**
   * The value is in milliseconds. DiffThread and LoadDiffDataThread run each comparison or read
   * under this limit when it is above zero, and directly on the calling thread otherwise.
   */
  public void setForceTimeOutPerDiff(long _forceTimeOutPerDiff);

  public long getForceTimeOutPerDiff();

  public void setNumberOfThreads(int _numberOfThreads);

  public int getNumberOfThreads();

  public void setConfigFile(String _configFile);

  public String getConfigFile();

  public boolean isProcessed();
  
  public void process() throws Exception;
  
  public boolean isAddHostName();
  
  public void setAddHostName(boolean _addHostName);
  
  /**
   * In CallGraphDiffProcessor this must run before load, because it fills the input managers that
   * load reads from.
   */
  public void init() throws Exception;

  public FilterCondition getFileNameFilter();

  public void setFileNameFilter(FilterCondition _fileNameFilter);

  public void addBaselineSource(String source);

  public void addCurrentSource(String source);

  public FilterCondition getFileFilter();

  public void setFileFilter(FilterCondition _fileFilter);

  public boolean isGenerateSummaryFile();

  public void setGenerateSummaryFile(boolean _generateSummaryFile);

  /**
   * DiffThread calls nextOnceOnly on this manager repeatedly and stops when it returns null, so
   * the manager is the diff workers' source of work.
   */
  public DataAccess getDataManager();

  /**
   * This is a fully qualified class name loaded with Class.forName. The class needs a public
   * constructor taking two arguments of the getDiffDataClass type, passed as current data first
   * and baseline data second.
   */
  public String getDiffClass();

  public void setDiffClass(String _diffClass);

  /**
   * DiffThread calls this after the LogData is built and before read and compare, so anything set
   * here shapes the comparison.
   */
  public void applySettings(LogData logData, DiffInputData inputData) throws Exception;

  public void incrementNumberOfFilesProcessed();

  /**
   * DiffThread calls this last for an input, after the report is written and the summary recorded.
   */
  public void applyPostAnalysisSteps(LogData ldata, DiffInputData inputData);

  public void addTimedOutDetails(ProcessingDetails details);

  public Map<String, List<ProcessingDetails>> getTimedOutDetails();

  public int getTotalNumberOfDiff();

  public void applyPostProcessSteps();

  public Pattern getHttpFileHostNameExtractPattern();

  public void setHttpFileHostNameExtractPattern(Pattern _httpFileHostNameExtractPattern);

  public String getOutputWriterClass();

  public void setOutputWriterClass(String _outputWriterClass);

  public void setLogFileName(String logFileName);

  public void logMessage(String message);

  public void logWarning(String message);

  public void logError(String message);

  /**
   * DiffThread passes an empty message and the failing method's name.
   */
  public void logException(String message, String methodName, Throwable exception);

  public boolean isLoggingEnabled();

  public void setLoggingEnabled(boolean _loggingEnabled);

  /**
   * The key is the input's file key. DiffThread passes a DiffSummaryDetails holding the host, both
   * sides' summaries and the report link when there is one.
   */
  public void addSummaryData(String key, DiffSummaryDetails sd);

  public String getSummaryOutputFileName();

  public void setSummaryOutputFileName(String _summaryOutputFileName);

  public String getSummarySortColumn();

  public void setSummarySortColumn(String _summarySortColumn);
  
  public String getSummaryTableName();

  public void setSummaryTableName(String _summaryTableName);
  
  public boolean isAddCounter();

  public void setAddCounter(boolean _addCounter);

  public boolean isAddTimeStamp();

  public void setAddTimeStamp(boolean _addTimeStamp);

  public boolean isAddGroupId();

  public void setAddGroupId(boolean _addGroupId);

  public Map<String, DiffSummaryDetails> getSummaryDataMap();

  /**
   * This flag is copied into each LogData through setExportToCsv before reading.
   */
  public void setCsvEnabled(boolean _csvEnabled);

  public boolean isCsvEnabled();

  public String getExportOutputDir();

  public void setExportOutputDir(String _exportOutputDir);
  
  public String getSummaryOutputWriterClass();

  public void setSummaryOutputWriterClass(String _summaryOutputWriterClass);

  public boolean isAddHostCount();

  public void setAddHostCount(boolean _addHostCount);

  public Map<Integer, String> getComparableHeaderMap();

  public void setComparableHeaderMap(Map<Integer, String> _comparableHeaderMap);

  public Map<Integer, String> getNonComparableHeaderMap();

  public void setNonComparableHeaderMap(Map<Integer, String> _nonComparableHeaderMap);

  /**
   * This row-key map is handed to each InputDataReader through setDetails, but only when it is not
   * null.
   */
  public void setTableRowKeys(Map<String, String[]> _keys);

  public Map<String, String[]> getTableRowKeys();

  public void setBaselineVersion(String _baselineVersion);

  public String getBaselineVersion();
  
  public String getCurrentVersion();

  public void setCurrentVersion(String _currentVersion);
    
  /**
   * Every CsvDataReader the shown loaders create is given this delimiter.
   */
  public String getCsvDelimiter();

  public void setCsvDelimiter(String _csvDelimiter);

  public String getLogFileName();

  /**
   * The baseline LoadDiffDataThread drains this manager, and a null value makes that thread do
   * nothing.
   */
  public DataAccess getBaseInputData();

  public DataAccess getCurrentInputData();

  /**
   * This is the class name of the DiffData type used to look up the LogData constructor.
   */
  public String getDiffDataClass();

  public String getDataType();
  
  public void setDataType(String _dataType);

  public String getSummaryReportTitle();
  
  public void setSummaryReportTitle(String _summaryReportTitle);

  public boolean isAddHostToSummaryReport();

  public void setAddHostToSummaryReport(boolean _addHostToSummaryReport);

  public boolean isAddHostCountToSummaryReport();

  public void setAddHostCountToSummaryReport(boolean _addHostCountToSummaryReport);

  public Map<String, String> getReplaceColumnNamesInReport();

  public void setReplaceColumnNamesInReport(Map<String, String> _replaceColumnNamesInReport);

  public List<String> getReplacementColumnNames();

  public void setReplacementColumnNames(List<String> _replacementColumnNames);
  
  public void processAll() throws Exception;
  
  public Map<String, List<String>> getNonComparableColumns();
  
  public void setNonComparableColumns(Map<String, List<String>> _nonComparableColumns);
}
