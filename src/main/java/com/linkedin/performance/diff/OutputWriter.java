/*
 * Declares how diff results become report output: a string export, PerfUITable lists grouped under
 * String keys, and summary rows, each offered for a DiffResult or for a single DiffData. The
 * remaining getter and setter pairs carry settings with the same names and types as LogData's.
 * PublicAccessLogDiffer plugs in a GenericHtmlOutputWriter as its implementation.
 */
package com.linkedin.performance.diff;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.ui.PerfUITable;

import java.util.List;
import java.util.Map;

public interface OutputWriter {
	
	/**
	 * The overloads here and in getSummaryRow accept either a DiffResult or a DiffData; the
	 * returned map groups PerfUITable lists under String keys.
	 */
	public String getExportData(DiffResult diffResult);
	public Map<String, List<PerfUITable>> getExportDataTables(DiffResult diffResult);
	public Map<String, List<PerfUITable>> getExportDataTables(DiffData diffData);
	public Map<String, List<String>> getColumnPositions();
	public void setColumnPositions(Map<String, List<String>> columnPositions);
	public Map<String, List<String>> getNonComparableColumns();
	public void setNonComparableColumns(Map<String, List<String>> nonComparableColumns);
	public List<String> getTablesToBeProcessed();
	public void setTablesToBeProcessed(List<String> tablesToBeProcessed);
	public Map<String, Boolean> getAddGroupId();
	public void setAddGroupId(Map<String, Boolean> addGroupId);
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
	/**
	 * One summary row per call, paired with the heading from getSummaryHeading; the
	 * FilterCondition from setSummaryRowFilter is kept alongside these rows.
	 */
	public String getSummaryRow(DiffResult diffResult);
	public String getSummaryRow(DiffData diffData);
	public String getSummaryHeading();
	public void setSummaryRowFilter(FilterCondition summaryRowFilter);
	public FilterCondition getSummaryRowFilter();
	public void setBaselineVersion(String b);
	public String getBaselineVersion();
	public String getCurrentVersion();
	public void setCurrentVersion(String c);
	public  List<String> getReplacementColumnNames();
	public void setReplacementColumnNames(List<String> replacementColumnNames) ;
	public  Map<String, String> getReplaceColumnNamesInReport();
	public void setReplaceColumnNamesInReport(Map<String, String> replaceColumnNamesInReport) ;
	/**
	 * The delimiter is a String, not a char, so multi-character separators can be set; LogData
	 * declares the same pair.
	 */
	public String getCsvDelimiter();
	public void setCsvDelimiter(String csvDelimiter);
}
