/*
 * Declares a batch log-processing contract: setters for the default and current pattern, input
 * files and directories, the default filter, thread count, timeouts, output folder and file name,
 * and the export and delete-after-processing flags, plus process and writeToHtml, both of which
 * declare Exception.
 */
package com.linkedin.performance.loganalysis;

import com.linkedin.performance.filters.FilterCondition;

/**
 * processes a set of log files and writes the results
 */
public interface GenericLogProcessor {
	public void setDefaultPattern(String defPattern);
	public void setPattern(String pattern);
	public void addFile(String fileName);
	public void setDefaultFilterCondition(FilterCondition filterCond);
	/**
	 * This overload builds the default filter from include and exclude strings plus a long maxReq,
	 * instead of taking a ready FilterCondition.
	 */
	public void setDefaultFilterCondition(String include, String exclude, long maxReq);
	public void setNumberOfThreads(int numberOfThreads);
	public void setInputDirectory(String inputDirName);
	public void addInputDirectory(String inputDirName);
	public void setDefaultOutputFolder(String dir);
	public void process() throws Exception;
	public void writeToHtml(String fileName) throws Exception;
	public void setMinuteOnlyPlot(boolean minuteOnlyPlot);
	public boolean getMinuteOnlyPlot();
	public void setAutoAdjustNumberOfThreads(boolean autoAdjustNumberOfThreads);
	/**
	 * setTimeOut and setForceTimeOut each take a long, but only the forced timeout has a getter.
	 */
	public void setTimeOut(long timeOut);
	public void setOutputFileName(String outputFileName);
	public void setExportDataToCsv(boolean exportDataToCsv);
	public boolean isExportDataToCsv();
	public void setExportDetailedData(boolean exportDetailedData);
	public boolean isExportDetailedData();
	public void setDeleteFileAfterProcessing(boolean deleteFileAfterProcessing);
	public boolean isDeleteFileAfterProcessing();
	public void setForceTimeOut(long forceTimeOut);
	public long getForceTimeOut();
}
