/*
 * Renders the comparison of two versions of performance data as report tables. Most output is
 * PerfUITable objects built through TableDetails and TableDetailsDiff; the summary cells and the
 * methods whose names end in Old produce raw HTML strings. A caller first fills the configuration
 * fields through the setters: tables to process, per-table column order, non-comparable columns,
 * group-id and sort flags, row filters, version labels and replacement data. It then calls
 * getExportDataTables with either a DiffResult, which holds rows found on both sides or on one
 * side, or a DiffData, which holds one version's rows. Each table name in tablesToBeProcessed
 * yields a list of tables, and rows whose key the row filter accepts are left out.
 */
package com.linkedin.performance.diff;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.loganalysis2.RowDetails;
import com.linkedin.performance.loganalysis2.TableDetails;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GenericHtmlOutputWriter implements OutputWriter{
	/**
	 * Table name to ordered column keys. This order fixes both heading cells and data cells. Every
	 * processed table name, and "SUMMARY" for the summary methods, needs an entry, because the
	 * lookups are used without a null check.
	 */
	private Map<String, List<String>> columnPositions = null;
	/**
	 * Table name to the columns that are shown once per row, instead of as a baseline/current pair
	 * with a difference.
	 */
	private Map<String, List<String>> nonComparableColumns = null;
	private List<String> tablesToBeProcessed = null;
	/**
	 * Per-table flag for a group-id column; a table with no entry gets one, since the export
	 * methods default to true.
	 */
	private Map<String, Boolean> addGroupIds = null;
	/**
	 * Per-table flag; when true, the row map is copied into a TreeMap so rows appear in ascending
	 * string order of their keys, e.g. "10" before "9".
	 */
	private Map<String, Boolean> sortByRowKey = null;
	/**
	 * Row-key filter: a key it reports as filterable is dropped from every table; the summary row
	 * search uses summaryFilter instead.
	 */
	private StringFilterCondition filter = null;
	/**
	 * Picks the summary row: getSummaryRow uses the first key this filter does not report as
	 * filterable.
	 */
	private StringFilterCondition summaryFilter = null;
	private Map<String, Map<Integer,String>> commonHeaderMap = null;
	private Map<String, Map<Integer,String>> nonCommonHeaderMap = null;
	private Map<String, Integer> commonSortColumns = null;
	private Map<String, Integer> nonCommonSortColumns = null;
	/**
	 * Version labels; the getters fall back to fixed wording when these are null or empty, so
	 * titles and TableDetailsDiff always receive a label.
	 */
	protected String currentVersion = null;
	protected String baselineVersion = null;
	private List<String> replacementColumnNames = null;
	private Map<String, String> replaceColumnNamesInReport = null;
	/**
	 * Passed to TableDetails as the CSV delimiter; the one-side tables skip it when it is empty,
	 * but the common comparison table always receives it.
	 */
	private String csvDelimiter = ",";
	
	@Override
	public String getCsvDelimiter() {
		return csvDelimiter;
	}

	@Override
	public void setCsvDelimiter(String csvDelimiter) {
		this.csvDelimiter = csvDelimiter;
	}

	@Override
	public List<String> getReplacementColumnNames(){
		return replacementColumnNames;
	}
	
	@Override
	public void setReplacementColumnNames(List<String> replacementColumnNames){
		this.replacementColumnNames = replacementColumnNames;
	}
	
	@Override
	public Map<String, String> getReplaceColumnNamesInReport() {
		return replaceColumnNamesInReport;
	}

	@Override
	public void setReplaceColumnNamesInReport(
			Map<String, String> replaceColumnNamesInReport) {
		this.replaceColumnNamesInReport = replaceColumnNamesInReport;
	}

	@Override
	public String getCurrentVersion() {
		if (!StringParseUtility.isEmptyOrNull(currentVersion)) return currentVersion;
		return "Current Version";
	}
	
	@Override
	public void setCurrentVersion(String currentVersion){
		this.currentVersion = currentVersion;
	}

	@Override
	public String getBaselineVersion() {
		if (!StringParseUtility.isEmptyOrNull(baselineVersion)) return baselineVersion;
		return "Baseline Version";
	}
	
	@Override
	public void setBaselineVersion(String baselineVersion){
		this.baselineVersion = baselineVersion;
	}

	@Override
	public Map<String, Integer> getCommonSortColumns() {
		return commonSortColumns;
	}

	@Override
	public void setCommonSortColumns(Map<String, Integer> commonSortColumns) {
		this.commonSortColumns = commonSortColumns;
	}

	@Override
	public Map<String, Integer> getNonCommonSortColumns() {
		return nonCommonSortColumns;
	}

	@Override
	public void setNonCommonSortColumns(Map<String, Integer> nonCommonSortColumns) {
		this.nonCommonSortColumns = nonCommonSortColumns;
	}

	@Override
	public Map<String, Map<Integer, String>> getCommonHeaderMap(){
		return commonHeaderMap;
	}
	
	@Override
	public void setCommonHeaderMap(Map<String, Map<Integer, String>> commonHeaderMap){
		this.commonHeaderMap = commonHeaderMap;
	}
	
	@Override
	public Map<String, Map<Integer, String>> getNonCommonHeaderMap(){
		return nonCommonHeaderMap;
	}
	
	@Override
	public void setNonCommonHeaderMap(Map<String, Map<Integer, String>> nonCommonHeaderMap){
		this.nonCommonHeaderMap = nonCommonHeaderMap;
	}
	
	@Override
	public FilterCondition getRowKeyFilter(){
		return filter;
	}
	
	/**
	 * The cast means only StringFilterCondition instances are accepted; any other FilterCondition
	 * raises ClassCastException here, not at filter time.
	 */
	@Override
	public void setRowKeyFilter(FilterCondition filter){
		this.filter = (StringFilterCondition)filter;
	}
	
	/**
	 * The same cast rule as setRowKeyFilter applies to the summary filter.
	 */
	@Override
	public void setSummaryRowFilter(FilterCondition filter){
		summaryFilter = (StringFilterCondition)filter;
	}
	
	@Override
	public FilterCondition getSummaryRowFilter(){
		return summaryFilter;
	}

	@Override
	public Map<String, Boolean> getSortByRowKey() {
		return sortByRowKey;
	}
	@Override
	public void setSortByRowKey(Map<String, Boolean> sortByRowKey){
		this.sortByRowKey = sortByRowKey;
	}

	@Override
	public Map<String, List<String>> getColumnPositions(){
		return columnPositions;
	}

	@Override
	public void setColumnPositions(Map<String, List<String>> columnPositions){
		this.columnPositions = columnPositions;
	}
	
	@Override
	public Map<String, List<String>> getNonComparableColumns(){
		return this.nonComparableColumns;
	}
	
	@Override
	public void setNonComparableColumns(Map<String, List<String>> noncomps){
		this.nonComparableColumns = noncomps;
	}

	@Override
	public List<String> getTablesToBeProcessed() {
		return tablesToBeProcessed;
	}

	@Override
	public void setTablesToBeProcessed(List<String> tablesToBeProcessed) {
		this.tablesToBeProcessed = tablesToBeProcessed;
	}


	@Override
	public Map<String, Boolean> getAddGroupId() {
		return addGroupIds;
	}

	@Override
	public void setAddGroupId(Map<String, Boolean> addGroupId) {
		addGroupIds = addGroupId;
	}

	/**
	 * This writer exposes its output as tables only; asking for a single export string prints a
	 * notice and returns null.
	 */
	@Override
	public String getExportData(DiffResult dr){
		System.out.println("Invalid method for this class");
		return null;
	}
	
	/**
	 * Always a new, empty map; this writer produces no summary tables.
	 */
	public Map<String, PerfUITable> getSummaryTables(){
		Map<String, PerfUITable> result = new HashMap<String, PerfUITable>();
		return result;
	}
	
	/**
	 * Builds per-table output from a two-sided comparison. A table found on both sides gives at
	 * most two entries: the one-side rows first, then the common comparison. It gives an empty
	 * list when it has neither kind of row. A table found on one side only, or on neither, gives a
	 * single message table. Input that is not a GenericDiffResult yields an empty map.
	 */
	@Override
	public Map<String, List<PerfUITable>> getExportDataTables(DiffResult dr){
		Map<String, List<PerfUITable>> result = new HashMap<String, List<PerfUITable>>();
		if (dr instanceof GenericDiffResult){
			GenericDiffResult gdr = (GenericDiffResult)dr;
			for (String key : tablesToBeProcessed){
				// Flags default to group id on and key sorting off when the maps are null or lack
				// this table.
				boolean addGroupId = true;
				if (addGroupIds != null && addGroupIds.containsKey(key)){
					addGroupId = addGroupIds.get(key);
				}
				boolean sortByK = false;
				if (sortByRowKey != null && sortByRowKey.containsKey(key)){
					sortByK = sortByRowKey.get(key).booleanValue();
				}
				// Branch order matters: a common table takes precedence, one-side tables are
				// checked next, and the final branch covers names absent from both versions.
				if (gdr.hasCommonTable(key)){
					DiffResultTable drt = gdr.getCommonTable(key);
					List<PerfUITable> tList = new ArrayList<PerfUITable>();
					if (drt.hasAnyFirstOnlyRow() || drt.hasAnySecondOnlyRow()){
						PerfUITable uiTab = processNonCommonResultRow(key, drt, addGroupId, sortByK, 
								gdr.getCommonReplacementData(), getReplacementColumnNames());
						tList.add(uiTab);
					}
					if (drt.hasAnyCommonRow()){
						PerfUITable uiTab = processCommonResultRow(
								key,
								drt,
								addGroupId,
								sortByK,
								gdr.getCommonReplacementData(),
								getReplacementColumnNames(),
								getReplaceColumnNamesInReport());
						tList.add(uiTab);
					}
					result.put(key, tList);
				}else if (gdr.hasFirstOnlyTable(key)){
					List<PerfUITable> fList = new ArrayList<PerfUITable>();
					PerfUITable uiTab = new PerfUITable();
					uiTab.setSortable(false);
					uiTab.setTable(processNonExistingTables(key, 1));
					fList.add(uiTab);
					result.put(key, fList);
				}else if (gdr.hasSecondOnlyTable(key)){
					List<PerfUITable> sList = new ArrayList<PerfUITable>();
					PerfUITable uiTab = new PerfUITable();
					uiTab.setSortable(false);
					uiTab.setTable(processNonExistingTables(key, 2));
					sList.add(uiTab);
					result.put(key, sList);
				}else{
					List<PerfUITable> cList = new ArrayList<PerfUITable>();
					PerfUITable uiTab = new PerfUITable();
					uiTab.setSortable(true);
					uiTab.setTable(processNonExistingTables(key, 3));
					cList.add(uiTab);
					result.put(key, cList);
				}
			}
		}
		return result;
	}
	
	/**
	 * Produces one raw HTML table per table present in a single version's data, wrapped in a
	 * PerfUITable. When nonCommonHeaderMap has a non-null entry for the table, that header map is
	 * applied and the table is made sortable. If configured, nonCommonSortColumns then gives the
	 * default sorted column index. Tables absent from the data or mapped to null are left out of
	 * the result.
	 */
	public Map<String, List<PerfUITable>> getExportDataTablesOld(DiffData dr){
		Map<String, List<PerfUITable>> result = new HashMap<String, List<PerfUITable>>();
		if (dr instanceof GenericDiffData){
			// Version number of this data set; processDiffTableOld marks rows with C for 1, B for
			// 2, and writes no marker cell for other values.
			int firstOrSecond = dr.getVersion();
			GenericDiffData gd = (GenericDiffData)dr;
			for (String key : tablesToBeProcessed){
				boolean addGroupId = true;
				if (addGroupIds != null && addGroupIds.containsKey(key)){
					addGroupId = addGroupIds.get(key);
				}
				boolean sortByK = false;
				if (sortByRowKey != null && sortByRowKey.containsKey(key)){
					sortByK = sortByRowKey.get(key).booleanValue();
				}
				if (gd.hasTable(key)){
					DiffTable dt = gd.getTable(key);
					if (dt != null){
						List<PerfUITable> fList = new ArrayList<PerfUITable>();
						PerfUITable uiTab = new PerfUITable();
						if (nonCommonHeaderMap != null && nonCommonHeaderMap.containsKey(key)){
							Map<Integer, String> mp = nonCommonHeaderMap.get(key);
							if (mp != null){
								uiTab.setSortable(true);
								uiTab.setHeaderMap(mp);
								if (nonCommonSortColumns != null && nonCommonSortColumns.containsKey(key)){
									int num = nonCommonSortColumns.get(key);
									uiTab.setDefaultSortedColumn(num, false);
								}
							}
						}
						uiTab.setTable(processDiffTableOld(key, dt, firstOrSecond, addGroupId, sortByK));
						fList.add(uiTab);
						result.put(key, fList);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Single-version counterpart of the DiffResult overload: each table name present with a
	 * non-null table gets one PerfUITable from processDiffTable, using the data's own dynamic
	 * replacement values; other names are omitted.
	 */
	@Override
	public Map<String, List<PerfUITable>> getExportDataTables(DiffData dr){
		Map<String, List<PerfUITable>> result = new HashMap<String, List<PerfUITable>>();
		if (dr instanceof GenericDiffData){
			int firstOrSecond = dr.getVersion();
			GenericDiffData gd = (GenericDiffData)dr;
			for (String key : tablesToBeProcessed){
				boolean addGroupId = true;
				if (addGroupIds != null && addGroupIds.containsKey(key)){
					addGroupId = addGroupIds.get(key);
				}
				boolean sortByK = false;
				if (sortByRowKey != null && sortByRowKey.containsKey(key)){
					sortByK = sortByRowKey.get(key).booleanValue();
				}
				if (gd.hasTable(key)){
					DiffTable dt = gd.getTable(key);
					if (dt != null){
						List<PerfUITable> fList = new ArrayList<PerfUITable>();
						PerfUITable uiTab = processDiffTable(key, dt, firstOrSecond, addGroupId, dr.getDynamicReplacementData(), sortByK);
						fList.add(uiTab);
						result.put(key, fList);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Writes the table as HTML: the heading from getHeadingString, then one row per unfiltered
	 * key. Each row has an optional version marker, an optional running group number, and one cell
	 * per configured column, with NOT_FOUND where the row lacks that column.
	 */
	private String processDiffTableOld(String tableName, DiffTable table, int firstOrSecond, boolean addGroupId, boolean sortByK){
		StringBuffer result = new StringBuffer("");
		result.append("<table border=\"0\">\n");
		result.append(getHeadingString(tableName, table, addGroupId));
		
		result.append("<tbody>\n");
		Map<String, DiffRow> rows = table.getAllRows();
		List<String> cols = columnPositions.get(tableName);
		// Counts only rows kept by the filter, so group numbers stay consecutive; e.g. keys a, b,
		// c with b filtered get numbers 1 and 2.
		int cnt = 0;
		if (rows != null){
			if (sortByK){
				rows = new TreeMap<String, DiffRow>(rows);
			}
			for (String str : rows.keySet()){
				if (!isFilterable(str)){
					cnt++;
					DiffRow dr = rows.get(str);
					Map<String, DiffRowData> drs = dr.getAllDiffRowData();
					result.append("<tr class=\"even\"> \n ");
					if (firstOrSecond == 1){
						result.append("<td style=\"text-align:left;color:red\">C </td> \n");
					}else if (firstOrSecond == 2){
						result.append("<td style=\"text-align:left;color:red\">B </td> \n");
					}
					if (addGroupId) result.append("<td>" + cnt + " </td> \n");
					for (String lKey : cols){
						if (drs.containsKey(lKey)){
							result.append("<td>" + drs.get(lKey).getData() + " </td> \n");
						}else{
							result.append("<td>" + "NOT_FOUND" + " </td> \n");
						}
					}
					result.append("</tr>\n");
				}
			}
		}
		result.append("</tbody> \n </table> \n");
		return result.toString();
	}
	
	/**
	 * Builds the single-version table through TableDetails. The column list is "Version" followed
	 * by the configured columns, and each row matches it: a marker cell first, then one value per
	 * column. Version 1 is marked C in red, with the current label in its title; any other version
	 * is marked B in green, with the baseline label.
	 */
	private PerfUITable processDiffTable(String tableName, DiffTable table, int firstOrSecond, boolean addGroupId, Map<String, String> additionalData, boolean sortByK){
		Map<String,DiffRow> rows = null;
		rows = table.getAllRows();
		List<String> cols = columnPositions.get(tableName);
		TableDetails td = new TableDetails();
		td.setCollapsible(true);
		td.setSortable(true);
		td.setAdditionalDiffName(tableName);
		td.setName("DATA IN INDIVIDUAL VERSIONS ONLY");
		td.setAddGroupId(addGroupId);
		td.setAutoProcessHeaderType(true);
		td.setReplacementValues(additionalData);
		td.setReplacementColumnNames(replacementColumnNames);
		// Only a non-empty delimiter is passed on, so otherwise TableDetails keeps whatever
		// delimiter it already has.
		if (!StringParseUtility.isEmptyOrNull(getCsvDelimiter())){
			td.setDelimiter(getCsvDelimiter());
		}
		
		List<String> colNames = new ArrayList<String>();
		colNames.add("Version");
		colNames.addAll(cols);
		td.setColumnNames(colNames);
		int cnt = 0;
		if (rows != null){
			if (sortByK){
				rows = new TreeMap<String, DiffRow>(rows);
			}
			for (String str : rows.keySet()){
				if (!isFilterable(str)){
					cnt++;
					DiffRow dr = rows.get(str);
					Map<String, DiffRowData> drs = dr.getAllDiffRowData();
					RowDetails rd = new RowDetails();
					// The second argument to addData carries the cell's HTML attributes, which
					// give the marker its colour and hover text.
					if (firstOrSecond == 1){
						rd.addData("C", 
								"style=\"text-align:center;color:red\" title=\"Data found in "+getCurrentVersion() + " only\"");
					}else{
						rd.addData("B",
								"style=\"text-align:center;color:green\" title=\"Data found in "+getBaselineVersion() + " only\"");
					}
					for (String lKey : cols){
						if (drs.containsKey(lKey)){
							rd.addData(drs.get(lKey).getData());
						}else{
							rd.addData("NOT_FOUND");
						}
					}
					td.addRow(rd);
				}
			}
		}
		return td.getPerfUITable();
	}
	
	/**
	 * Puts both kinds of one-side rows into one TableDetails table. Rows only in the second
	 * (current) side come first, marked C, then rows only in the first (baseline) side, marked B.
	 * Each pass applies the row filter and, when sortByK is set, key order on its own, so sorting
	 * never mixes the two groups. Missing column values become NOT_FOUND, so each row has the
	 * marker plus one cell per column.
	 */
	private PerfUITable processNonCommonResultRow(String tableName, DiffResultTable drt, boolean addGroupId, boolean sortByK,  Map<String, String> additionalData, List<String> replacementColumnNames){
		Map<String, DiffRow> rows = null;
		rows = drt.getAllSecondOnlyRows();
		List<String> cols = columnPositions.get(tableName);
		TableDetails td = new TableDetails();
		td.setCollapsible(true);
		td.setSortable(true);
		td.setAdditionalDiffName(tableName);
		td.setName("DATA IN INDIVIDUAL VERSIONS ONLY");
		td.setAddGroupId(addGroupId);
		td.setAutoProcessHeaderType(true);
		td.setReplacementValues(additionalData);
		td.setReplacementColumnNames(replacementColumnNames);
		if (!StringParseUtility.isEmptyOrNull(getCsvDelimiter())){
			td.setDelimiter(getCsvDelimiter());
		}
		
		List<String> colNames = new ArrayList<String>();
		colNames.add("Version");
		colNames.addAll(cols);
		td.setColumnNames(colNames);
		int cnt = 0;
		if (rows != null){
			if (sortByK){
				rows = new TreeMap<String, DiffRow>(rows);
			}
			for (String str : rows.keySet()){
				if (!isFilterable(str)){
					cnt++;
					DiffRow dr = rows.get(str);
					Map<String, DiffRowData> drs = dr.getAllDiffRowData();
					RowDetails rd = new RowDetails();
					rd.addData("C", 
								"style=\"text-align:center;color:red\" title=\"Data found in "+getCurrentVersion() + " only\"");
					for (String lKey : cols){
						if (drs.containsKey(lKey)){
							rd.addData(drs.get(lKey).getData());
						}else{
							rd.addData("NOT_FOUND");
						}
					}
					td.addRow(rd);
				}
			}
		}
		// Reuses rows for the baseline-only pass; cnt keeps counting across both passes.
		rows = drt.getAllFirstOnlyRows();
		if (rows != null){
			if (sortByK){
				rows = new TreeMap<String, DiffRow>(rows);
			}
			for (String str : rows.keySet()){
				if (!isFilterable(str)){
					cnt++;
					DiffRow dr = rows.get(str);
					Map<String, DiffRowData> drs = dr.getAllDiffRowData();
					RowDetails rd = new RowDetails();
					rd.addData("B", 
								"style=\"text-align:center;color:green\" title=\"Data found in "+getBaselineVersion() + " only\"");
					for (String lKey : cols){
						if (drs.containsKey(lKey)){
							rd.addData(drs.get(lKey).getData());
						}else{
							rd.addData("NOT_FOUND");
						}
					}
					td.addRow(rd);
				}
			}
		}
		return td.getPerfUITable();
	}
	
	/**
	 * HTML form of processNonCommonResultRow with the same C-then-B row order; when enabled, the
	 * group number runs on from the current-only rows into the baseline-only rows.
	 */
	private String processNonCommonResultRowOld(String tableName, DiffResultTable drt, int firstOrSecond, boolean addGroupId, boolean sortByK){
		StringBuffer result = new StringBuffer("");
		result.append("<table border=\"1\">\n");
		result.append(getHeadingString(tableName, drt, addGroupId, true));
		
		result.append("<tbody>\n");
		Map<String, DiffRow> rows = null;
		rows = drt.getAllSecondOnlyRows();
		List<String> cols = columnPositions.get(tableName);
		int cnt = 0;
		if (rows != null){
			if (sortByK){
				rows = new TreeMap<String, DiffRow>(rows);
			}
			for (String str : rows.keySet()){
				if (!isFilterable(str)){
					cnt++;
					DiffRow dr = rows.get(str);
					Map<String, DiffRowData> drs = dr.getAllDiffRowData();
					result.append("<tr class=\"even\"> \n ");
					result.append("<td style=\"text-align:center;color:red\" title=\"Data found in "+getCurrentVersion() + " only\">" + "C" +" </td> \n");
					if (addGroupId) result.append("<td>" + cnt + " </td> \n");
					for (String lKey : cols){
						if (drs.containsKey(lKey)){
							result.append("<td>" + drs.get(lKey).getData() + " </td> \n");
						}else{
							result.append("<td>" + "NOT_FOUND" + " </td> \n");
						}
					}
					result.append("</tr>\n");
				}
			}
		}
		rows = drt.getAllFirstOnlyRows();
		if (rows != null){
			if (sortByK){
				rows = new TreeMap<String, DiffRow>(rows);
			}
			for (String str : rows.keySet()){
				if (!isFilterable(str)){
					cnt++;
					DiffRow dr = rows.get(str);
					Map<String, DiffRowData> drs = dr.getAllDiffRowData();
					result.append("<tr class=\"even\"> \n ");
					result.append("<td style=\"text-align:center;color:green\" title=\"Data found in "+getBaselineVersion() + " only\">" + "B" +" </td> \n");
					if (addGroupId) result.append("<td>" + cnt + " </td> \n");
					for (String lKey : cols){
						if (drs.containsKey(lKey)){
							result.append("<td>" + drs.get(lKey).getData() + " </td> \n");
						}else{
							result.append("<td>" + "NOT_FOUND" + " </td> \n");
						}
					}
					result.append("</tr>\n");
				}
			}
		}
		result.append("</tbody> \n </table> \n");
		return result.toString();
	}
	
	/**
	 * Heading cells for the summary line: a "Log File" heading followed by one heading per SUMMARY
	 * column. getSummaryRow emits cells for the SUMMARY columns only.
	 */
	@Override
	public String getSummaryHeading(){
		List<String> cols = columnPositions.get("SUMMARY");
		String result = "";
		result += "<th style=\"text-align:center;font-weight:bold\">"+ "Log File" + "</th>";
		for (String lKey : cols){
			result += "<th style=\"text-align:center;font-weight:bold\">"+ lKey + " </th> \n";
		}
		return result;
	}
	
	/**
	 * Emits exactly one td per SUMMARY column. The row used is the first key, in the map's
	 * iteration order, that the summary filter does not reject; once found is set, later rows are
	 * ignored. A comparable value shows its difference truncated to three digits plus its
	 * percentage. DIVIDED_BY_ZERO shows as N.A. for the percentage, and a non-comparable value
	 * shows N.A. alone. With no SUMMARY table or no acceptable row, every cell is NOT_FOUND.
	 */
	@Override
	public String getSummaryRow(DiffResult dr){
		boolean found = false;
		List<String> cols = columnPositions.get("SUMMARY");
		String result = "";
		if (dr instanceof GenericDiffResult){
			GenericDiffResult gdr = (GenericDiffResult)dr;
			if (gdr.hasCommonTable("SUMMARY")){
				DiffResultTable drt = gdr.getCommonTable("SUMMARY");
				Map<String, DiffResultRow> rows = drt.getAllCommonRows();
				//find the summary row
				for (String str : rows.keySet()){
					if (!isSummaryRowFilterable(str) && !found){
						DiffResultRow drr = rows.get(str);
						Map<String, DiffResultRowData> drs = drr.getAllRowData();
						for (String lKey : cols){
							if (drs.containsKey(lKey)){
								DiffResultRowData ddata = drs.get(lKey);
								if (ddata.hasComparableData()){
									String perc = ddata.getPercentDifference();
									if ("DIVIDED_BY_ZERO".equalsIgnoreCase(perc)){
										perc = "N.A.";
									}else{
										perc = PerformanceManager.truncateNumber(Double.parseDouble(perc.trim())) + "%";
									}
									result += "<td title=\""+"Difference in value of " + lKey + " between: "+
											getCurrentVersion() + " and " + getBaselineVersion() + "\">" 
									+PerformanceManager.truncateNumberToThreeDigits(Double.parseDouble(ddata.getDifference())) +" ("+perc+")" +" </td> \n";
								}else{
									result += "<td title=\""+"Difference in value of " + lKey + " between: "+
											getCurrentVersion() + " and " + getBaselineVersion() + "\">" 
											+ "N.A." +" </td> \n";
								}
							}else{
								result += "<td>" + "NOT_FOUND" + " </td> \n";
							}
						}
						found = true;
					}
				}
			}
		}
		// The fallback keeps the cell count equal to the SUMMARY columns in the heading, so the
		// summary line stays aligned.
		if (!found){
			for (int i = 0; i< cols.size(); i++){
				result += "<td>" + "NOT_FOUND" + " </td> \n";
			}
		}
		return result;
	}
	
	/**
	 * Single-version form of getSummaryRow: the same row choice and cell count, but each cell
	 * shows the raw value instead of a difference.
	 */
	@Override
	public String getSummaryRow(DiffData dr){
		boolean found = false;
		List<String> cols = columnPositions.get("SUMMARY");
		String result = "";
		if (dr instanceof GenericDiffData){
			GenericDiffData gdr = (GenericDiffData)dr;
			if (gdr.hasTable("SUMMARY")){
				DiffTable drt = gdr.getTable("SUMMARY");
				Map<String, DiffRow> rows = drt.getAllRows();
				//find the summary row
				for (String str : rows.keySet()){
					if (!isSummaryRowFilterable(str) && !found){
						DiffRow drr = rows.get(str);
						Map<String, DiffRowData> drs = drr.getAllDiffRowData();
						for (String lKey : cols){
							if (drs.containsKey(lKey)){
								result += "<td>" + drs.get(lKey).getData()+ " </td> \n";
							}else{
								result += "<td>" + "NOT_FOUND" + " </td> \n";
							}
						}
						found = true;
					}
				}
			}
		}
		if (!found){
			for (int i = 0; i< cols.size(); i++){
				result += "<td>" + "NOT_FOUND" + " </td> \n";
			}
		}
		return result;
	}
	
	/**
	 * Builds the comparison table for rows found on both sides through TableDetailsDiff. It
	 * receives both version labels, the column order, this table's non-comparable columns when
	 * configured, and the replacement data. The SUMMARY table, matched case-insensitively, is left
	 * unsortable; all others are sortable. Each kept row gets one DiffResultRowData per configured
	 * column, in column order.
	 */
	private PerfUITable processCommonResultRow(String tableName, DiffResultTable drt, boolean addGroupId, boolean sortByK, Map<String, String> additionalData, List<String> replacementColumnNames, Map<String, String> replacementColumnsInReport){
		TableDetailsDiff td = new TableDetailsDiff();
		td.setBaselineVersion(getBaselineVersion());
		td.setCurrentVersion(getCurrentVersion());
		td.setAutoProcessHeaderType(true);
		td.setCollapsible(true);
		td.setAdditionalDiffName(tableName);
		td.setName("COMMON DATA COMPARISON");
		td.setColumnNames(columnPositions.get(tableName));
		td.setReplacementValues(additionalData);
		td.setReplacementColumnNames(replacementColumnNames);
		td.setReplaceColumnNamesInReport(replacementColumnsInReport);
		td.setDelimiter(getCsvDelimiter());
		if (nonComparableColumns != null){
			td.setNonComparableColumns(nonComparableColumns.get(tableName));
		}
		td.setAddGroupId(addGroupId);
		if ("summary".equalsIgnoreCase(tableName)){
			td.setSortable(false);
		}else{
			td.setSortable(true);
		}
		Map<String, DiffResultRow> rows = drt.getAllCommonRows();
		List<String> cols = columnPositions.get(tableName);
		
		// Sorting happens before the loop, so when sortByK is set both row order and cnt follow
		// key order.
		if (sortByK){
			rows = new TreeMap<String, DiffResultRow>(rows);
		}
		int cnt = 0;
		for (String str : rows.keySet()){
			if (!isFilterable(str)){
				RowDetailsDiff rd = new RowDetailsDiff();
				if (!isFilterable(str)){
					cnt ++;
					DiffResultRow dr = rows.get(str);
					Map<String, DiffResultRowData> drs = dr.getAllRowData();
					for (String lKey : cols){
						if (drs.containsKey(lKey)){
							DiffResultRowData ddata = drs.get(lKey);
							rd.addData(ddata);
						}else{
							// Placeholder for a column the row lacks. It is marked as having both
							// sides but as not comparable, so no difference is computed from the
							// NOT_FOUND text.
							DiffResultRowData ddata = new DiffResultRowData();
							ddata.setBaseLineData("NOT_FOUND");
							ddata.setComparedData("NOT_FOUND");
							ddata.setHasBothData(true);
							ddata.setHasComparableData(false);
							ddata.setColumnKey(lKey);
							ddata.setRowKey(str);
							rd.addData(ddata);
						}
					}
				}
				td.addRow(rd);
			}
		}
		return td.getPerfUITable();
	}

	/**
	 * HTML comparison table with two tr elements per row. The first has a collapsible lead cell
	 * and holds the group number and each non-comparable column, both spanning two rows, plus a
	 * two-column difference cell for each comparable column. The second is an expand-child row
	 * with an empty lead cell, holding baseline then current values under each comparable heading.
	 * This layout matches getHeadingString with simple false.
	 */
	private String processCommonResultRowOld(String tableName, DiffResultTable drt, boolean addGroupId, boolean sortByK){
		StringBuffer result = new StringBuffer("");
		result.append("<table border=\"1\">\n");
		result.append(getHeadingString(tableName, drt, addGroupId, false));
		
		result.append("<tbody>\n");
		Map<String, DiffResultRow> rows = drt.getAllCommonRows();
		if (sortByK){
			rows = new TreeMap<String, DiffResultRow>(rows);
		}
		List<String> cols = columnPositions.get(tableName);
		// Unlike processCommonResultRow, this needs a nonComparableColumns entry for the table,
		// since noncomps is used without a null check.
		List<String> noncomps = nonComparableColumns.get(tableName);
		int cnt = 0;
		for (String str : rows.keySet()){
			if (!isFilterable(str)){
				cnt ++;
				DiffResultRow dr = rows.get(str);
				Map<String, DiffResultRowData> drs = dr.getAllRowData();
				String sRow = "<tr class=\"expand-child\"> \n <td> </td>\n";
				String fRow = "<tr class=\"even\"> <td class=\"collapsible\"> </td>\n";
				if (addGroupId) fRow += "<td rowspan=\"2\">" + cnt +" </td> \n";
				for (String lKey : cols){
					if (drs.containsKey(lKey)){
						DiffResultRowData ddata = drs.get(lKey);
						if (noncomps.contains(lKey)){
							fRow += "<td rowspan=\"2\">"+ ddata.getBaseLineData() + " </td> \n";
						}else{
							sRow += "<td title=\""+"Value of " + lKey + " in: "+getBaselineVersion() + "\">" + ddata.getBaseLineData() +" </td> \n";
							sRow += "<td title=\""+"Value of " + lKey + " in: "+getCurrentVersion() + "\">" + ddata.getComparedData() +" </td>\n";
							if (ddata.hasComparableData()){
								String perc = ddata.getPercentDifference();
								if ("DIVIDED_BY_ZERO".equalsIgnoreCase(perc)){
									perc = "N.A.";
								}else{
									perc = PerformanceManager.truncateNumber(Double.parseDouble(perc.trim())) + "%";
								}
								fRow += "<td colspan=\"2\" title=\""+"Difference in value of " + lKey + " between: "+
										getCurrentVersion() + " and " + getBaselineVersion() + "\">" 
										+PerformanceManager.truncateNumberToThreeDigits(Double.parseDouble(ddata.getDifference())) +" ("+perc+")" +" </td> \n";
							}else{
								fRow += "<td colspan=\"2\" title=\""+"Difference in value of " + lKey + " between: "+
										getCurrentVersion() + " and " + getBaselineVersion() + "\">" 
										+ "N.A." +" </td> \n";
							}
						}
					}else{
						// A missing comparable column still fills both value slots and the
						// difference slot, so both rows stay aligned with the two-column heading.
						if (noncomps.contains(lKey)){
							fRow += "<td rowspan=\"2\">" + "NOT_FOUND" + " </td> \n";
						}else{
							sRow += "<td>" + "NOT_FOUND" + " </td> \n";
							sRow += "<td>" + "NOT_FOUND" + " </td>\n";
							fRow += "<td colspan=\"2\">" + "N.A." +" ("+ "N.A." +")" +" </td> \n";
						}
						
					}
				}
				sRow += "</tr>\n";
				fRow += "</tr>\n";
				// fRow must come before sRow, because sRow is the child row that the rowspan cells
				// in fRow extend into.
				result.append(fRow+sRow);
			}
		}
		result.append("</tbody> \n </table> \n");
		return result.toString();
	}
	
	/**
	 * Header-only table carrying a message: code 1 means missing from the current version, 2 from
	 * the baseline, 3 from both. Any other code gives an empty heading row. The table name is
	 * upper-cased in the message.
	 */
	private String processNonExistingTables(String str, int firstOrSecond){
		StringBuffer result = new StringBuffer("");
		result.append("<table border=\"0\">\n");
		result.append("<thead>\n");
		result.append("<tr>\n");
		if (firstOrSecond == 2){
			result.append("<th>\n DATA NOT FOUND IN BASELINE VERSION FOR: " + str.toUpperCase() + " </th>\n");
		}else if (firstOrSecond == 1){
			result.append("<th>\n DATA NOT FOUND IN CURRENT VERSION FOR: " + str.toUpperCase() + " </th>\n");
		}else if (firstOrSecond == 3){
			result.append("<th>\n DATA NOT FOUND IN EITHER BASELINE OR CURRENT VERSION FOR: " + str.toUpperCase() + " </th>\n");
		}
		
		result.append("</tr>\n");
		
		result.append("</thead>\n");
		result.append("</table>\n");
		
		return result.toString();
	}
	
	/**
	 * Heading for a single-version HTML table: Version, an optional Group ID, then the configured
	 * columns. Returns null when the table has no configured columns.
	 */
	private String getHeadingString(String tableName, DiffTable table, boolean addGroupId){
		StringBuffer result = new StringBuffer("<thead>\n");
		result.append("<tr>\n");
		List<String> cols = columnPositions.get(tableName);
		if (cols.size() > 0){
			result.append("<th style=\"text-align:left;font-weight:bold\">"+"Version"+"</th>\n");
			if (addGroupId) result.append("<th style=\"text-align:left;font-weight:bold\">"+"Group ID"+"</th>\n");
			for (String str : cols){
				result.append("<th style=\"text-align:left;font-weight:bold\">"+str+"</th>\n");
			}
			result.append("</tr>\n</thead>\n");
			return result.toString();
		}
		return null;
	}
	
	/**
	 * With simple true, the heading is Version, an optional Group ID and one cell per column, for
	 * one-side rows. With simple false, it starts with an empty cell above the collapsible lead
	 * cell, and each comparable column spans two cells for the baseline and current values.
	 * Returns null when no columns are configured.
	 */
	private String getHeadingString(String tableName, DiffResultTable table, boolean addGroupId, boolean simple){
		StringBuffer result = new StringBuffer("<thead>\n");
		result.append("<tr>\n");
		List<String> headings = columnPositions.get(tableName);
		List<String> noncomps = nonComparableColumns.get(tableName);
		if (headings.size() > 0){
			if (!simple){
				result.append("<th style=\"text-align:center;font-weight:bold\"> </th>\n");
			}
			if (simple) result.append("<th style=\"text-align:center;font-weight:bold\">"+"Version"+"</th>\n");
			if (addGroupId) result.append("<th style=\"text-align:center;font-weight:bold\">"+"Group ID"+"</th>\n");
			for (String str : headings){
				if (simple){
					result.append("<th style=\"text-align:center;font-weight:bold\">"+str+"</th>\n");
				}else if (noncomps.contains(str)){
					result.append("<th style=\"text-align:center;font-weight:bold\">"+str+"</th>\n");
				}else{
					result.append("<th style=\"text-align:center;font-weight:bold\" colspan=\"2\">"+str+"</th>\n");
				}
			}
			result.append("</tr>\n</thead>\n");
			return result.toString();
		}
		return null;
	}
	
	/**
	 * True means the row is excluded. No filter, or a filter that throws, keeps the row.
	 */
	private boolean isFilterable(String str){
		boolean result = false;
		if (filter == null) return false;;
		try{
			result = filter.isFilterable(str);
		}catch(Exception e){
			result = false;
		}
		return result;
	}
	
	/**
	 * The same rule for the summary filter: no filter, or a filter that throws, leaves the row
	 * eligible.
	 */
	private boolean isSummaryRowFilterable(String str){
		boolean result = false;
		if (summaryFilter == null) return false;;
		try{
			result = summaryFilter.isFilterable(str);
		}catch(Exception e){
			result = false;
		}
		return result;
	}
	
}
