/*
 * Defines the contract for one log-file analyzer. Callers set include patterns, a filter, grouping
 * maps, and table, chart and export options, then call process. They read back match counts, a
 * summary row, HTML tables, PerformanceData and GenericLogProcessedData. Constants supply export
 * markers and separators plus group names for each log format. Most read-back methods declare
 * Exception, so callers must handle failures from processing.
 */
package com.linkedin.performance.loganalysis;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.ui.PerfUITable;

import java.util.List;
import java.util.Map;

/**
 * this is used to analyse log entries in a file 
 */

public interface LogAnalyzer2 {

	/**
	 * Interface fields are implicitly public static final, so every implementation can use these
	 * export markers and separators unqualified. The column separator ":#:" and the value
	 * separator "::" are distinct strings, so splitting on one does not match the other.
	 */
	public static final String EXPORT_BEGIN = "BEGIN:";
	public static final String EXPORT_END = "END:";
	public static final String EXPORT_ROW = "ROW:";
	public static final String EXPORT_COL_VALUE_SEPARATOR = "::";
	public static final String EXPORT_COL_SEPARATOR = ":#:";
	/**
	 * The newline here is a bare line feed, independent of the platform line separator.
	 */
	public static final String NEWLINE_SEPARATOR = "\n";
	
	
	//public access log group names
	public static final String PUBLIC_ACCESS_GROUP_TIME = "Time";
	/**
	 * String keys are case-sensitive, and several formats share the same names: "Date" serves
	 * public access, error and JMeter logs, "Time" serves public access and JMeter, and "Http" and
	 * "Byte" serve engine access and JMeter.
	 */
	public static final String PUBLIC_ACCESS_GROUP_DATE = "Date";
	public static final String PUBLIC_ACCESS_GROUP_ENTRY = "Entry";
	public static final String PUBLIC_ACCESS_GROUP_API = "Api";
	public static final String PUBLIC_ACCESS_GROUP_SERVICE = "Service";
	
	//engine access log group names
	public static final String ENGINE_ACCESS_GROUP_HTTPCODE = "Http";
	public static final String ENGINE_ACCESS_GROUP_BYTES = "Byte";
	
	//error log group names
	public static final String ERROR_LOG_GROUP_DATE = "Date";
	public static final String ERROR_LOG_GROUP_MESSAGE = "Message";
	
	//jmeter log group names
	public static final String JMETER_LOG_GROUP_TIME = "Time";
	public static final String JMETER_LOG_GROUP_DATE = "Date";
	public static final String JMETER_LOG_GROUP_ERROR = "Error";
	/**
	 * Unlike the other group names this one is lowercase, so "name" and "Name" would be different
	 * keys.
	 */
	public static final String JMETER_LOG_GROUP_TESTNAME = "name";
	public static final String JMETER_LOG_GROUP_HTTPCODE = "Http";
	public static final String JMETER_LOG_GROUP_BYTES = "Byte";
	
	public void process() throws Exception;
	/**
	 * Only this pattern setter declares Exception; setSecondaryIncludePattern does not.
	 */
	public void setIncludePattern(String includePattern) throws Exception;
	
	//this returns a list of PerfUITable that represents the result tables
	public List<PerfUITable> getTableHtml() throws Exception;
	
	//setting table and graph plotting info
	public void setAddApiAndEntryTable(boolean addApiAndEntryTable);
	public void setAddApiOnlyTable(boolean addApiOnlyTable);
	public void setAddEntryOnlyTable(boolean addEntryOnlyTable);
	
	public void setPlotCommonGraphForApiAndEntry(boolean plotCommonGraph);
	public void setPlotLogrithmicGraphForApiAndEntry(boolean plotLogrithmicGraph);
	
	public void setPlotCommonGraphForApiOnly(boolean plotCommonGraph);
	public void setPlotLogrithmicGraphForApiOnly(boolean plotLogrithmicGraph);
	
	public void setPlotCommonGraphForEntryOnly(boolean plotCommonGraph);
	public void setPlotLogrithmicGraphForEntryOnly(boolean plotLogrithmicGraph);
	
	public void setMinimumNumberOfDataToPlot(int minimumNumberOfDataToPlot);
	
	public void setPlotSummaryGraph(boolean plotSummaryGraph);
	
	public void setPlotApiOnlyPieChart(boolean plotApiOnlyPieChart);
	public void setPlotEntryOnlyPieChart(boolean plotEntryOnlyPieChart);

	/**
	 * Width and height are passed as a pair, and each of the three chart-dimension setters has a
	 * matching reset method below.
	 */
	public void setPieChartDimension(int width, int height);
	
	public void setSummaryChartDimension(int width, int height);
	public void setApiEntryChartDimension(int width, int height);
	
	public void resetPieChartDimension();
	public void resetSummaryChartDimension();
	
	public void resetApiEntryChartDimension();
	
	public void resetGroupInformation();
	/**
	 * Both grouping maps key a String name to a list of Integer values, while
	 * resetGroupInformation takes no arguments.
	 */
	public void setGroupInformation(Map<String, List<Integer>> groupInformation);
	public void setSecondaryGroupInformation(Map<String, List<Integer>> secondaryGroupInformation);
	
	public int getNoMatchCount();
	public int getMatchCount();
		
	public void setFilterCondition(FilterCondition filterCondition);
	public String getSummaryRow();
	
	public void setOutputFolder(String outputFolder);
	public void setImagesFolder(String imagesFolder);
	
	public void setOutputFileName(String outputFileName);
	public String getOutputFileName();
	
	public String getOutputFolder();
	public String getAbsoluteOutputFileName();
	
	public void writeToHtml() throws Exception;
	
	public PerformanceData getPerformanceData() throws Exception;
	public GenericLogProcessedData getProcessedData() throws Exception;
	
	public boolean hasData() throws Exception;

	public String getInputFileName();
	public String getAbsoluteInputFileName();
	
	public void setSecondaryIncludePattern(String secondaryIncludePattern);
	
	public void setPlotMinuteGraphs(boolean plotMinuteGraphs);
	
	public int getMinimumNumberOfDataToPlot();
	
	//get log type
	public boolean isTypeFull();
	/**
	 * isTypeFull and isTypeReduced are separate booleans, and nothing in these signatures forces
	 * exactly one of them to be true.
	 */
	public boolean isTypeReduced();
	
	
	//enable data exporting
	public void setExportEnabled(boolean exportEnabled);
	
	//set path that output files need to be stored
	public void setExportOutputDir(String outputDir);

}
