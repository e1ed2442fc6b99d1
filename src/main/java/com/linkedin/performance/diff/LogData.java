/*
 * Declares the contract for one log comparison job: it holds baseline and current inputs, each
 * with its own InputDataReader, produces a comparison, and hands output to an OutputWriter, with
 * most settings passed in as String-keyed maps. The callers shown here run read, compare and
 * writeTo in that order on one instance, then take getDiffComparisonData and getSummaryHeading.
 * Many getter and setter pairs match members of the same name and type on OutputWriter.
 */
package com.linkedin.performance.diff;

import com.linkedin.performance.filters.FilterCondition;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public interface LogData {
	/**
	 * Short codes for setDataType; PublicAccessLogDiffer passes DATA_TYPE_PUBLIC_ACCESS.
	 */
	public static final String DATA_TYPE_PUBLIC_ACCESS = "pa";
	public static final String DATA_TYPE_JMETER = "jm";
	public static final String DATA_TYPE_ENGINE_ACCESS = "en";
	public static final String DATA_TYPE_ERROR_ANALYSIS = "ela";
	public static final String DATA_TYPE_GC = "gc";
	/**
	 * Computed once, when the interface is initialized, from the clock in the default time zone,
	 * so every implementation in one JVM run sees the same string: eight date digits, an
	 * underscore, then six time digits.
	 */
	public static final String TIME_STAMP = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	
	/**
	 * Each of read, compare and writeTo may throw; the callers shown wrap all three in one try
	 * block, so a failure in read skips compare and writeTo for that instance.
	 */
	public void read() throws Exception;
	public void compare() throws Exception;
	public void setOutputFileName(String fileName);
	public String getOutputFileName();
	public void setOutputFolder(String folder);
	public String getOutputFolder();
	public String getAbsoluteOutputFileName();
	public Map<String, List<String>> getColumnPositions();
	public void setColumnPositions(Map<String, List<String>> columnPositions);
	public Map<String, List<String>> getNonComparableColumns();
	public void setNonComparableColumns(Map<String, List<String>> nonComparableColumns);
	public List<String> getTablesToBeProcessed();
	public void setTablesToBeProcessed(List<String> tablesToBeProcessed);
	public Map<String, Boolean> getAddGroupId();
	public void setAddGroupId(Map<String, Boolean> addGroupId);
	public Map<String, String[]> getTableRowKeys();
	public void setTableRowKeys(Map<String, String[]> tableRowKeys);
	/**
	 * One reader per version; PublicAccessLogDiffer installs a separate new StagingDataReader on
	 * each side.
	 */
	public void setBaselineVersionInputReader(InputDataReader in);
	public void setCurrentVersionInputReader(InputDataReader in);
	public void writeTo() throws Exception;
	/**
	 * PublicAccessLogDiffer sets a new GenericHtmlOutputWriter here in both of its constructors.
	 */
	public void setOutputWriter(OutputWriter writer);
	public Map<String, Boolean> getSortByRowKey();
	public void setSortByRowKey(Map<String, Boolean> sortByRowKey);
	public FilterCondition getRowKeyFilter();
	public void setRowKeyFilter(FilterCondition rowKeyFilter);
	public Map<String, Map<Integer, String>> getCommonHeaderMap() ;
	public void setCommonHeaderMap(Map<String, Map<Integer, String>> commonHeaderMap);
	public Map<String, Map<Integer, String>> getNonCommonHeaderMap();
	public void setNonCommonHeaderMap(Map<String, Map<Integer, String>> nonCommonHeaderMap);
	public Map<String, Integer> getCommonSortColumns();
	public void setCommonSortColumns(Map<String, Integer> commonSortColumns);
	public Map<String, Integer> getNonCommonSortColumns();
	public void setNonCommonSortColumns(Map<String, Integer> nonCommonSortColumns);
	public String getFileKey();
	public String getFileName();
	public String getSummaryHeading();
	public void setSummaryRowFilter(FilterCondition summaryRowFilter);
	public FilterCondition getSummaryRowFilter();
	/**
	 * Read after writeTo by PublicAccessDiffProcessor and filed as common, current-only or
	 * baseline-only under the key being compared.
	 */
	public GenericDiffComparisonData getDiffComparisonData();
	public String getDataType();
	public void setDataType(String dataType);
	public Pattern getFileNameExtractPattern();
	public void setFileNameExtractPattern(Pattern fileNameExtractPattern);
	/**
	 * With PublicAccessLogDiffer's key pattern, group 1 is the name before .log, so a path ending
	 * in host1_public_access.log gives host1_public_access.
	 */
	public Pattern getFileKeyExtractPattern();
	public void setFileKeyExtractPattern(Pattern fileKeyExtractPattern);
	public void setAddTimeStamp(boolean addts);
	public boolean isAddTimeStamp();
	public String getSubFolder();
	public void setSubFolder(String subFolder);
	public String getRemoveStringFromFileName();
	public void setRemoveStringFromFileName(String removeStringFromFileName);
	public void setBaselineVersion(String b);
	public String getBaselineVersion();
	public String getCurrentVersion();
	public void setCurrentVersion(String c);
	public String getCsvDelimiter();
	public void setCsvDelimiter(String csvDelimiter);
	public void init();
	public List<String> getReplacementColumnNames();
	public void setReplacementColumnNames(List<String> replacementColumnNames);
	public Map<String, String> getReplaceColumnNamesInReport() ;
	public void setReplaceColumnNamesInReport(Map<String, String> replaceColumnNamesInReport);
	public void setFileKeyAndName(String fileKey, String fileName);
	public String getReportLink();
	public String getPageTitle();
	public void setPageTitle(String pageTitle);
	public boolean isExportToCsv();
	public void setExportToCsv(boolean exportToCsv) ;
	public Map<String, String> getMetadata();
	public void setMetadata(Map<String, String> metadata) ;
	public String getCsvExportDir();
	public void setCsvExportDir(String csvExportDir);
	
}
