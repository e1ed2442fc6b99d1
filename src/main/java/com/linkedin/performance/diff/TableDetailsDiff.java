/*
 * Holds one comparison table's settings and rows, each row pairing baseline and current values per
 * column, and renders them as an HTML table inside a PerfUITable plus a delimited text export.
 * Rows are stored under consecutive keys starting at 1, in the order addRow receives them, and
 * every renderer walks keys 1 to rows.size(). Each row's cell list is read by position against
 * columnNames, so cell order must match column order. getPerfUITable is the main entry: it
 * resolves the default sort column, computes the replacement column positions, builds heading and
 * body, then attaches the sort map and the text export. getReplacedValue and
 * getNonTruncatedReplacedValue return values unchanged until getPerfUITable has filled
 * replacementColumnNumbers.
 */
package com.linkedin.performance.diff;

import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.StringParseUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TableDetailsDiff {

	private String name = null;
	private boolean collapsible = false;
	private boolean sortable = false;
	private boolean grouping = false;
	private boolean addGroupId = false;

	/**
	 * Keys come from counter, which only ever increases, so they run 1..n with no gaps as long as
	 * rows are only added through addRow.
	 */
	private Map<Integer, RowDetailsDiff> rows = new HashMap<Integer, RowDetailsDiff>();
	private int counter = 0;

	private List<String> columnNames = new ArrayList<String>();
	/**
	 * Maps a 1-based column index to a sort type, "digit", "perfdiff" or "text". When
	 * autoProcessHeaderType is true, getColumSortMap builds it once from the rows and caches it
	 * here.
	 */
	private Map<Integer, String> columSortMap = null;
	/**
	 * 1-based column position, and -1 means unset; checkDefaultSortColumn can fill it from
	 * defaultSortColumnName.
	 */
	private int defaultSortColumn = -1;
	private String defaultSortColumnName = null;
	private boolean sortAscending = false;

	private boolean processSummary = false;
	private List<Integer> groupingDetails = null;
	private Map<Integer, Pattern> groupingExtractionPatterns = null;
	private boolean autoProcessHeaderType = true;
	/**
	 * Matches one letter, digit, underscore or hyphen; getTableFooterTdName keeps only these
	 * characters.
	 */
	private Pattern letterPattern = Pattern.compile("([a-zA-Z0-9_-])");

	private String delimiter = ",";
	private List<String> metaDataColumnNames = new ArrayList<String>();
	private List<String> mergeDataColumnNames = new ArrayList<String>();
	private List<String> nonComparableColumns = new ArrayList<String>();

	private String baselineVersion = null;
	private String currentVersion = null;
	private String tableAttributes = "border=\"1\"";

	private Map<String, String> replacementValues = null;
	private List<String> replacementColumnNames = null;
	/**
	 * 0-based positions into columnNames, rebuilt by getPerfUITable from replacementColumnNames.
	 */
	private List<Integer> replacementColumnNumbers = null;

	private Map<String, String> replaceColumnNamesInReport = null;
	/**
	 * Replaced values longer than this are cut and get "..." appended; a negative value turns
	 * truncation off.
	 */
	private int replaceDisplayLength = 80;

	private String additionalDiffName = null;

	public String getAdditionalDiffName() {
		return additionalDiffName;
	}

	public void setAdditionalDiffName(String additionalDiffName) {
		this.additionalDiffName = additionalDiffName;
	}

	public int getReplaceDisplayLength() {
		return replaceDisplayLength;
	}

	public void setReplaceDisplayLength(int replaceDisplayLength) {
		this.replaceDisplayLength = replaceDisplayLength;
	}

	/**
	 * With length 80 and a 100-character value, the result is the first 80 characters plus "...",
	 * 83 in all; a shorter or null value passes through.
	 */
	private String truncateValue(String value) {
		if(value == null || (getReplaceDisplayLength()) < 0)
			return value;
		if(value.length() > replaceDisplayLength)
			return (value.substring(0, replaceDisplayLength) + "...");
		else
			return value;
	}

	public Map<String, String> getReplaceColumnNamesInReport() {
		return replaceColumnNamesInReport;
	}

	public void setReplaceColumnNamesInReport(
			Map<String, String> replaceColumnNamesInReport) {
		this.replaceColumnNamesInReport = replaceColumnNamesInReport;
	}

	public void addReplaceColumnNamesInReport(String key, String value) {
		if(replaceColumnNamesInReport == null) {
			replaceColumnNamesInReport = new HashMap<String, String>();
		}
		replaceColumnNamesInReport.put(key, value);
	}

	/**
	 * Returns the report display name for a column, falling back to the column name itself when no
	 * rename is registered.
	 */
	public String getReplaceColumnNameInReport(String columnName) {
		if(columnName == null || replaceColumnNamesInReport == null)
			return columnName;
		if(replaceColumnNamesInReport.containsKey(columnName))
			return (replaceColumnNamesInReport.get(columnName));
		else 
			return columnName;
	}

	public List<String> getReplacementColumnNames() {
		return replacementColumnNames;
	}

	public void setReplacementColumnNames(List<String> replacementColumnNames) {
		this.replacementColumnNames = replacementColumnNames;
	}

	public Map<String, String> getReplacementValues() {
		return replacementValues;
	}

	public void setReplacementValues(Map<String, String> replacementValues) {
		this.replacementValues = replacementValues;
	}
	
	/**
	 * Joins the lines with single spaces and trims the ends, so "a\nb\n" becomes "a b". An
	 * IOException is printed and whatever was read so far is returned.
	 */
	private static String mergeDataToSingleLine(String text) {
		if(text == null)
			return null;
		BufferedReader br = new BufferedReader(new StringReader(text));
		StringBuffer sb = new StringBuffer("");
		String line = null;
		try {
			while((line=br.readLine())!=null) {
				sb.append(line).append(" ");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString().trim();
	}

	/**
	 * Output is a begin marker line, one header line, one line per row, then an end marker. The
	 * begin marker carries additionalDiffName + " - " + name when additionalDiffName is set, while
	 * the end marker uses getName() alone.
	 */
	public String getTableCsvExportData() {
		StringBuffer result = new StringBuffer("");
		result.append("##BEGINTABLE:").append(StringParseUtility.isEmptyOrNull(getAdditionalDiffName()) ? 
				name : (getAdditionalDiffName()+" - "+name)).append("\n");
		int cn=0;
		// A comparable column expands to four header fields and a non-comparable one to a single
		// field; columns [Page, Time] with Page non-comparable give
		// "Page,Time-CURRENT,Time-BASELINE,Time-DIFFERENCE,Time-PERCENTAGEDIFF".
		for(String col: columnNames) {

			if(nonComparableColumns!=null && nonComparableColumns.contains(col)) {
				result.append((cn==0?"":getDelimiter())).append(col);
			} else {
				result.append((cn==0?"":getDelimiter())).append(col+"-CURRENT");
				result.append(getDelimiter()).append(col+"-BASELINE");
				result.append(getDelimiter()).append(col+"-DIFFERENCE");
				result.append(getDelimiter()).append(col+"-PERCENTAGEDIFF");
			}
			cn++;
		}

		// Metadata names are appended to the header only; the row loop writes no values for them.
		for(String col: metaDataColumnNames) {
			result.append(getDelimiter()).append(col);
		}
		result.append("\n");

		// Reads rows by key i+1 and takes cell cnt for the cnt-th column name, relying on rows and
		// cells lining up with columnNames.
		for(int i=0; i<rows.size(); i++) {
			RowDetailsDiff rd = getRow(new Integer(i+1));
			int cnt=0;
			List<DiffResultRowData> rData = rd.getData();
			for(String col: columnNames) {
				DiffResultRowData drd = rData.get(cnt);
				if(nonComparableColumns!=null && nonComparableColumns.contains(col)) {
					// Columns listed in mergeDataColumnNames are written as they are, and all
					// other columns are collapsed onto one line. A non-comparable column writes
					// only the current (compared) value.
					result.append((cnt==0?"":getDelimiter())).append(mergeDataColumnNames.contains(col)? drd.getComparedData():mergeDataToSingleLine(drd.getComparedData()));
				} else {
					result.append((cnt==0?"":getDelimiter())).append(mergeDataColumnNames.contains(col)? drd.getComparedData():mergeDataToSingleLine(drd.getComparedData()));
					result.append(getDelimiter()).append(mergeDataColumnNames.contains(col)? drd.getBaseLineData():mergeDataToSingleLine(drd.getBaseLineData()));

					// The difference and percentage are truncated to three digits.
					// "DIVIDED_BY_ZERO" leaves an empty percentage field, and a cell without
					// comparable data writes two empty fields, so each comparable column always
					// fills four fields.
					if(drd.hasComparableData()) {
						result.append(getDelimiter()).append(PerformanceManager.truncateNumberToThreeDigits(Double.parseDouble(drd.getDifference())));

						String perc = drd.getPercentDifference();
						if(!("DIVIDED_BY_ZERO".equalsIgnoreCase(perc))) {
							result.append(getDelimiter()).append(mergeDataColumnNames.contains(col)? (PerformanceManager.truncateNumberToThreeDigits(Double.parseDouble(perc.trim()))): (mergeDataToSingleLine(""+PerformanceManager.truncateNumberToThreeDigits(Double.parseDouble(perc.trim())))));
						} else {
							result.append(getDelimiter());
						}
					} else {
						result.append(getDelimiter()).append(getDelimiter());
					}
				}
				cnt++;
			}
			result.append("\n");
		}
		result.append("##ENDTABLE:").append(getName()).append("\n");
		return result.toString();
	}

	/**
	 * columnNumber is the 0-based column position. The value is swapped for its replacementValues
	 * entry and truncated only when the column is among the replacement columns and the value has
	 * an entry; otherwise it is returned unchanged.
	 */
	public String getReplacedValue(String value, int columnNumber) {
		if(value == null || replacementValues == null || replacementColumnNumbers==null) {
			return value;
		}
		if(replacementColumnNumbers.contains(columnNumber) && replacementValues.containsKey(value)) {
			String result = replacementValues.get(value);
			result = truncateValue(result);
			return result;
		} else {
			return value;
		}
	}

	/**
	 * Same lookup as getReplacedValue but without truncation; the tooltip path in getPerfUITable
	 * uses it to show the full text.
	 */
	public String getNonTruncatedReplacedValue(String value, int columnNumber) {
		if(value == null || replacementValues == null || replacementColumnNumbers==null) {
			return value;
		}
		if(replacementColumnNumbers.contains(columnNumber) && replacementValues.containsKey(value)) {
			String result = replacementValues.get(value);
			return result;
		} else {
			return value;
		}
	}

	public String getTableAttributes() {
		return tableAttributes;
	}

	public void setTableAttributes(String tableAttributes) {
		this.tableAttributes = tableAttributes;
	}

	public List<String> getNonComparableColumns() {
		return nonComparableColumns;
	}

	public void setNonComparableColumns(List<String> nonComparableColumns) {
		this.nonComparableColumns = nonComparableColumns;
	}

	public String getBaselineVersion() {
		return baselineVersion;
	}

	public void setBaselineVersion(String baselineVersion) {
		this.baselineVersion = baselineVersion;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public List<String> getMergeDataColumnNames() {
		return mergeDataColumnNames;
	}

	public void setMergeDataColumnNames(List<String> mergeDataColumnNames) {
		this.mergeDataColumnNames = mergeDataColumnNames;
	}

	public List<String> getMetaDataColumnNames() {
		return metaDataColumnNames;
	}

	public void setMetaDataColumnNames(List<String> metaDataColumnNames) {
		this.metaDataColumnNames = metaDataColumnNames;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public String getDefaultSortColumnName() {
		return defaultSortColumnName;
	}

	public void setDefaultSortColumnName(String defaultSortColumnName) {
		this.defaultSortColumnName = defaultSortColumnName;
	}

	public boolean hasColumnInformation() {
		return (columnNames.size()>0);
	}

	public boolean isAutoProcessHeaderType() {
		return autoProcessHeaderType;
	}

	public void setAutoProcessHeaderType(boolean autoProcessHeaderType) {
		this.autoProcessHeaderType = autoProcessHeaderType;
	}

	public Map<Integer, Pattern> getGroupingExtractionPatterns() {
		return groupingExtractionPatterns;
	}

	public void setGroupingExtractionPatterns(
			Map<Integer, Pattern> groupingExtractionPatterns) {
		this.groupingExtractionPatterns = groupingExtractionPatterns;
	}

	public List<Integer> getGroupingDetails() {
		return groupingDetails;
	}

	public void setGroupingDetails(List<Integer> groupingDetails) {
		this.groupingDetails = groupingDetails;
	}

	public boolean isProcessSummary() {
		return processSummary;
	}

	public void setProcessSummary(boolean processSummary) {
		this.processSummary = processSummary;
	}

	public boolean isSortAscending() {
		return sortAscending;
	}

	public void setSortAscending(boolean sortAscending) {
		this.sortAscending = sortAscending;
	}

	public int getDefaultSortColumn() {
		return defaultSortColumn;
	}

	public void setDefaultSortColumn(int defaultSortColumn) {
		this.defaultSortColumn = defaultSortColumn;
	}

	/**
	 * When autoProcessHeaderType is false, returns the caller-supplied map, or null. Otherwise it
	 * derives the map from the rows on the first call and caches it, so rows added after that are
	 * not considered. With addGroupId a shifted copy is returned, with column 1 set to "digit" for
	 * the group id column: {1:text, 2:perfdiff} becomes {1:digit, 2:text, 3:perfdiff}.
	 */
	public Map<Integer, String> getColumSortMap() {
		if(!isAutoProcessHeaderType()) {
			if(columSortMap == null) {
				return null;
			} else {
				if(isAddGroupId()) {
					Map<Integer, String> tmpMap = new HashMap<Integer, String>();
					tmpMap.put(1, "digit");
					for(Integer key : columSortMap.keySet()) {
						tmpMap.put(key+1, columSortMap.get(key));
					}
					return tmpMap;
				}
				return columSortMap;
			}
		}

		// With zero rows the loop never runs and no map is created here.
		if(columSortMap == null) {
			int sz = getNumberOfRows();
			RowDetailsDiff rd;
			for(int i=0; i<sz; i++) {
				rd = getRow(new Integer(i+1));
				List<DiffResultRowData> rData = rd.getData();
				// Initial types come from the first row's cells: "digit" for non-comparable
				// columns and "perfdiff" for the rest.
				if(columSortMap == null) {
					columSortMap = new HashMap<Integer, String>();
					for(int j=0; j<rData.size(); j++) {
						String cName = rData.get(j).getColumnKey();
						if(nonComparableColumns!=null) {
							if(nonComparableColumns.contains(cName)) 
								columSortMap.put(j+1, "digit");
							else
								columSortMap.put(j+1, "perfdiff");
						}else {
							columSortMap.put(j+1, "perfdiff");
						}
					}
				}
				int tCnt=0;
				String tm = null;
				// Any row whose cell lacks comparable data demotes that column to "text". Because
				// "text" matches neither branch, a demoted column stays text.
				for(DiffResultRowData cell : rData) {
					tCnt++;
					tm = columSortMap.get(tCnt);
					if("perfdiff".equalsIgnoreCase(tm)) {
						if(!cell.hasComparableData())
							columSortMap.put(tCnt, "text");
					}else if("digit".equalsIgnoreCase(tm)) {
						if(!cell.hasComparableData())
							columSortMap.put(tCnt, "text");
					}
				}
			}
		}
		if(isAddGroupId()) {
			Map<Integer, String> tmpMap = new HashMap<Integer, String>();
			tmpMap.put(1, "digit");
			for(Integer key : columSortMap.keySet()) {
				tmpMap.put(key+1, columSortMap.get(key));
			}
			return tmpMap;
		}
		return columSortMap;
	}

	public void setColumSortMap(Map<Integer, String> columSortMap) {
		this.columSortMap = columSortMap;
	}

	public List<String> getColumnNames() {
		return columnNames;
	}

	/**
	 * A null argument is ignored so columnNames stays non-null, since several methods iterate it
	 * without checking.
	 */
	public void setColumnNames(List<String> columnNames) {
		if(columnNames!=null)
			this.columnNames = columnNames;
	}

	public void addColumnNames(String cName) {
		this.columnNames.add(cName);
	}

	public boolean isAddGroupId() {
		return addGroupId;
	}

	public void setAddGroupId(boolean addGroupId) {
		this.addGroupId = addGroupId;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isCollapsible() {
		return collapsible;
	}
	public void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
	}
	public boolean isSortable() {
		return sortable;
	}
	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}
	public boolean isGrouping() {
		return grouping;
	}
	public void setGrouping(boolean grouping) {
		this.grouping = grouping;
	}
	/**
	 * A null row is dropped without using up a key, keeping keys consecutive.
	 */
	public void addRow(RowDetailsDiff row) {
		if(row!=null) {
			counter++;
			rows.put(new Integer(counter), row);
		}
	}
	public int getNumberOfRows() {
		return rows.size();
	}
	public RowDetailsDiff getRow(Integer key) {
		return rows.get(key);
	}

	/**
	 * The leading blank header matches the blank first cell of each body row, and the optional
	 * "Group Id" header matches the group id cell. Column labels use the report renames and are
	 * HTML-escaped.
	 */
	public String getTableHeading() {
		StringBuffer result = new StringBuffer("<thead>\n");
		result.append("<tr>\n");
		result.append("<th style=\"padding: 0; margin: 0;\"></th>\n");
		if(isAddGroupId()) {
			result.append("<th>Group Id</th>\n");
		}
		for(String columnName : getColumnNames()) {
			if(nonComparableColumns!=null) {
				if(nonComparableColumns.contains(columnName))
					result.append("<th>"+escapeHtml(getReplaceColumnNameInReport(columnName))+"</th>\n");
				else
					result.append("<th colspan=\"1\">"+escapeHtml(getReplaceColumnNameInReport(columnName))+"</th>\n");
			} else {
				result.append("<th colspan=\"1\">"+escapeHtml(getReplaceColumnNameInReport(columnName))+"</th>\n");
			}
		}
		result.append("</tr>\n");
		result.append("</thead>\n");
		return result.toString();
	}
	
	/**
	 * Strips whitespace, then keeps only letterPattern characters: "Avg Time (ms)" becomes
	 * "AvgTimems". Null or empty names are returned as given.
	 */
	private String getTableFooterTdName(String columnName){
		if(StringParseUtility.isEmptyOrNull(columnName))
			return columnName;
		String result = columnName.replaceAll("\\s+","");
		Matcher m = letterPattern.matcher(result);
		StringBuffer s = new StringBuffer("");
		while (m.find()) {
			s.append(m.group(1));
		}
		return s.toString();
	}

	/**
	 * Replaces &, <, >, double quote and single quote with entities; null returns null.
	 */
	private static String escapeHtml(String text) {
		if(text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for(int i=0; i<text.length(); i++) {
			char c = text.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Hidden inputs in the blank and group id columns keep the footer aligned with the heading.
	 * The filter placeholder shows the raw column name, not the report rename.
	 */
	public String getTableFooter() {
		StringBuffer result = new StringBuffer("<tfoot>\n");
		result.append("<tr>\n");
		result.append("<th style=\"padding: 0; margin: 0;\"><input type=\"hidden\" name=\"\" value=\"\" class=\"search_init\"/></th>\n");
		if(isAddGroupId()) {
			result.append("<th> <input type=\"hidden\" name=\"\" value=\"\" class=\"search_init\"/></th>\n");
		}
		for(String columnName : getColumnNames()) {
			result.append("<th><input type=\"text\" name=\""+getTableFooterTdName(columnName)+"\" value=\"Filter "+escapeHtml(columnName)+"\" class=\"search_init\" /></th>\n");
		}
		result.append("</tr>\n");
		result.append("</tfoot>\n");
		return result.toString();
	}

	/**
	 * Only runs when no index is set and a name is given. It matches case-insensitively to a
	 * 1-based position: "time" in [Page, Time] gives 2. With no match it stays -1, and once set
	 * the index is kept on later calls.
	 */
	private void checkDefaultSortColumn() {
		try {
			if(defaultSortColumn < 0 && !StringParseUtility.isEmptyOrNull(defaultSortColumnName)) {
				for(int i=0; i<columnNames.size(); i++) {
					if(defaultSortColumnName.equalsIgnoreCase(columnNames.get(i))) {
						defaultSortColumn = (i+1);
						return;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public PerfUITable getPerfUITable() {
		checkDefaultSortColumn();
		// Names not found in columnNames are skipped. If any of the three inputs is null, the list
		// from an earlier call, if any, is left in place.
		if(replacementValues!=null && columnNames!=null && replacementColumnNames!=null) {
			replacementColumnNumbers = new ArrayList<Integer>();
			for(String columnName : replacementColumnNames) {
				if(columnNames.contains(columnName)) {
					int pos = columnNames.indexOf(columnName);
					replacementColumnNumbers.add(pos);
				}
			}
		}

		PerfUITable table = new PerfUITable();

		StringBuffer result = new StringBuffer();
		result.append("<table"+(getTableAttributes()==null?"":(" "+getTableAttributes()))+">\n");

		result.append(getTableHeading());
		result.append("<tbody>\n");


		int sz = getNumberOfRows();
		// An empty table is returned as not collapsible and not sortable, with no sort map and no
		// text export.
		if(sz==0) {
			result.append("</tbody> \n </table>\n");
			table.setCollapsible(false);
			table.setSortable(false);
			table.setTitle(getName());
			table.setTable(result.toString());
			return table;
		}
		RowDetailsDiff rd;

		int totRowCount = 0;

		for(int i=0; i<sz; i++) {
			rd = getRow(new Integer(i+1));
			// Rows with sub-children are counted but not rendered, so group ids still advance past
			// them: if row 1 has sub-children, row 2 is shown with group id 2.
			if(rd.hasSubChild()) {
				totRowCount++;
			}else {
				StringBuffer fRow = new StringBuffer();
				fRow.append("<tr class=\"even\"> <td> </td>\n");
				if(addGroupId)
					fRow.append("<td rowspan=\"1\">"+(totRowCount+1)+" </td> \n");

				List<DiffResultRowData> rData = rd.getData();
				int tmpCnt = 0;
				String cKey;
				boolean addTitle = false;

				// tmpCnt counts cells from 1, so replacement lookups pass tmpCnt-1 to match the
				// 0-based replacementColumnNumbers.
				for(DiffResultRowData cell : rData) {
					tmpCnt++;
					cKey = cell.getColumnKey();
					// Non-comparable columns show only the baseline value.
					if(nonComparableColumns!=null && nonComparableColumns.contains(cKey)) {
						fRow.append("<td rowspan=\"1\">"+escapeHtml(getReplacedValue(cell.getBaseLineData(), (tmpCnt-1)))+" </td> \n");
					}else {
						if(cell.hasComparableData()) {
							String perc = cell.getPercentDifference();
							// The cell shows the three-digit difference followed by the
							// percentage, or "N.A." when the percentage is "DIVIDED_BY_ZERO".
							if("DIVIDED_BY_ZERO".equalsIgnoreCase(perc))
								perc = "N.A.";
							else {
								perc = (PerformanceManager.truncateNumber(Double.parseDouble(perc.trim())) + "%");
							}
							// Escaping twice means the title, once the browser decodes the
							// attribute, still holds escaped text, while the literal <br> between
							// the B (baseline) and C (current) values stays markup.
							String s1 = escapeHtml(escapeHtml(getReplacedValue(cell.getBaseLineData(), (tmpCnt-1))));
							String s2 = escapeHtml(escapeHtml(getReplacedValue(cell.getComparedData(), (tmpCnt-1))));
							fRow.append("<td title=\" B: "+s1+" <br> "+" C: "+s2
									+"\">"+PerformanceManager.truncateNumberToThreeDigits(Double.parseDouble(cell.getDifference()))+" ("+perc+")"+" </td> \n");
						} else {
							// Cells in a replacement column take the tooltip path below; the rest
							// go through getReplacedValue, which leaves values outside those
							// columns as they are.
							addTitle = false;
							if(replacementColumnNumbers!=null && replacementColumnNumbers.contains((tmpCnt-1)))
								addTitle = true;
							if(addTitle) {
								// full replacement text goes into the tooltip, the cell shows it truncated
								String txt = getNonTruncatedReplacedValue(cell.getNonComparableDisplayString(), (tmpCnt-1));
								// When the value has no replacement entry, txt is the original
								// string, and it is still truncated in the cell.
								fRow.append("<td title=\"<pre>"+escapeHtml(escapeHtml(txt))+"</pre>\">"+escapeHtml(truncateValue(txt))+" </td> \n");
							} else {
								fRow.append("<td>"+escapeHtml(getReplacedValue(cell.getNonComparableDisplayString(), (tmpCnt-1)))+" </td> \n");
							}
						}
					}
				}
				fRow.append("</tr>\n");
				result.append(fRow.toString());
				// Incremented after the row is written, so the first rendered row gets group id 1.
				totRowCount++;
			}
		}

		result.append("</tbody> \n </table>\n");

		table.setCollapsible(isCollapsible());
		table.setSortable(isSortable());
		table.setTitle(getName());
		table.setTable(result.toString());
		// The sort map and default sort are only attached for sortable tables. The default column
		// is shifted by one when the group id column is present, so 2 becomes 3.
		if(isSortable()) {
			if(getColumSortMap()!=null)
				table.setHeaderMap(getColumSortMap());
			if(defaultSortColumn>=0) {
				int tSort = defaultSortColumn;
				if(isAddGroupId())
					tSort = tSort + 1;
				table.setDefaultSortedColumn(tSort, isSortAscending());
			}
		}

		// A failure while building the export, such as a difference that Double.parseDouble
		// rejects, is printed and the table is returned without export data.
		try {
			table.addCsvExportData(getTableCsvExportData());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return table;
	}
}
