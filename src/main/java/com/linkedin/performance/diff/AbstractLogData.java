/*
 * Reads a current and a baseline data set through two InputDataReaders, diffs them, and renders
 * the result as an HTML table page plus a summary row. process() runs read() and then compare():
 * read() loads each side into a GenericDiffData marked version 1 (current) or 2 (baseline), and
 * compare() produces a DiffResult only when both sides exist. An OutputWriter, which must be
 * supplied through setOutputWriter first, is configured once from the many settings fields and is
 * then used by getDiffComparisonData, getSummaryHeading and writeTo. The flags alreadyRead,
 * isAlreadyProcessed, isWriterSet and processFileKeyAndName make each stage run once, while a
 * static list shared by all instances records which output folders have already had their
 * resources set up.
 */
package com.linkedin.performance.diff;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.performance.ui.PerfSummaryPage;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractLogData implements LogData {

	/**
	 * Readers for the current (c) and baseline (b) side; read() dereferences the reader of each
	 * side whose source is non-null, so it must be set before reading.
	 */
	protected InputDataReader cRead = null;
	protected InputDataReader bRead = null;

	protected String curr = null; // version currentversion
	protected String base = null; // version baseline

	protected DiffData cData = null; // currentversion
	protected DiffData bData = null; // baseline

	/**
	 * Guards read(); setPresetData also sets it so that read() will not replace preset data. It is
	 * set before loading starts, so a failed read stays marked as read unless setFileKeyAndName
	 * resets it.
	 */
	protected boolean alreadyRead = false;

	/**
	 * Stays null unless compare() ran with both cData and bData present.
	 */
	protected DiffResult diff = null;

	protected static final Object _synObject = new Object();

	protected String outputFileName = null;
	protected String outputDir = null;
	protected String subFolder = null;

	/**
	 * Recomputed on every getAbsoluteOutputFileName call rather than cached.
	 */
	protected String absOutputFileName = null;

	/**
	 * When null, getColumnPositions derives the union of both sides' columns on each call instead.
	 */
	protected Map<String, List<String>> columnPositions = null;
	protected Map<String, List<String>> nonComparableColumns = null;

	/**
	 * When null, getTablesToBeProcessed derives the union of both sides' table names on each call
	 * instead.
	 */
	protected List<String> tablesToBeProcessed = null;

	/**
	 * When null, getAddGroupId derives a per-table map on each call instead.
	 */
	protected Map<String, Boolean> addGroupIds = null;

	/**
	 * Passed to each reader through setDetails after loading; read as an empty map when unset.
	 */
	protected Map<String, String[]> tableRowKeys = null;

	protected OutputWriter writer = null;

	protected Map<String, Boolean> sortByRowKey = null;

	protected StringFilterCondition filter = null;
	protected StringFilterCondition summaryFilter = null;

	protected Map<String, Map<Integer, String>> commonHeaderMap = null;

	protected Map<String, Map<Integer, String>> nonCommonHeaderMap = null;

	protected Map<String, Integer> commonSortColumns = null;

	protected Map<String, Integer> nonCommonSortColumns = null;

	/**
	 * Set on the first setUpWriter call; settings changed afterwards do not reach the writer.
	 */
	protected boolean isWriterSet = false;

	protected String fileKey = null;
	protected String fileName = null;

	/**
	 * Part of the default output file name, so it stays -1 there unless setId is called.
	 */
	protected int _id = -1;
	
	protected static final Object _synObj11 = new Object();
	/**
	 * Static, so shared by every instance; accessed only while holding _synObj11 so that the
	 * contains check and the add happen as one step.
	 */
	protected static List<String> outputFolders=new ArrayList<String>();

	// defaults
	protected Pattern fileNameExtractPattern = null;
	protected Pattern fileKeyExtractPattern = null;
	/**
	 * Makes process() run at most once per instance.
	 */
	protected boolean isAlreadyProcessed = false;
	protected String dataType = "unknown";
	protected boolean addTimeStamp = true;
	/**
	 * While true, getFileKey and getFileName re-derive the key and name; the explicit
	 * setFileKeyAndName clears it, and setting either extract pattern sets it again.
	 */
	protected boolean processFileKeyAndName = true;
	
	/**
	 * Applied with replaceAll, so it is treated as a regular expression and every match is removed
	 * from the derived file key.
	 */
	protected String removeStringFromFileName = null;

	protected String currentVersion = null;
	protected String baselineVersion = null;
	
	/**
	 * Handed to CsvDataReader readers in read() and to the writer in setUpWriter when non-empty.
	 */
	protected String csvDelimiter=",";
	
	protected String inputFileName=null;

	private List<String> replacementColumnNames= null;
	private Map<String,String> replaceColumnNamesInReport = null;
	
	/**
	 * Null until writeTo completes; afterwards holds the subfolder-relative path of the written
	 * page.
	 */
	protected String link = null;
	
	protected String pageTitle=null;
	protected boolean exportToCsv=false;
	protected Map<String,String> metadata=null;
	protected String csvExportDir=null;
	

	@Override
	public String getCsvExportDir() {
		return csvExportDir;
	}


	@Override
	public void setCsvExportDir(String csvExportDir) {
		this.csvExportDir = csvExportDir;
	}


	@Override
	public Map<String,String> getMetadata() {
		return metadata;
	}


	@Override
	public void setMetadata(Map<String,String> metadata) {
		this.metadata = metadata;
	}


	@Override
	public boolean isExportToCsv() {
		return exportToCsv;
	}


	@Override
	public void setExportToCsv(boolean exportToCsv) {
		this.exportToCsv = exportToCsv;
	}


	@Override
	public String getPageTitle() {
		return pageTitle;
	}


	@Override
	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}


	@Override
	public String getReportLink(){
		return link;
	}
	
	/**
	 * For the first instance that writes into a folder, processResourceFiles gets doNotCopy=false;
	 * every later instance for the same folder gets true. Exceptions are printed rather than
	 * thrown, so writeTo still goes on to write the page.
	 */
	protected void copyResources(){
			synchronized (_synObj11) {
				try{
					String outFol=getOutputFolder();
					boolean doNotCopy=outputFolders.contains(outFol);
					if(!doNotCopy){
						outputFolders.add(outFol);
					}
					PerfSummaryPage.processResourceFiles(getOutputFolder(), doNotCopy);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
	}


	@Override
	public List<String> getReplacementColumnNames() {
		return replacementColumnNames;
	}


	@Override
	public void setReplacementColumnNames(List<String> replacementColumnNames) {
		this.replacementColumnNames = replacementColumnNames;
	}


	@Override
	public Map<String,String> getReplaceColumnNamesInReport() {
		return replaceColumnNamesInReport;
	}


	@Override
	public void setReplaceColumnNamesInReport(
			Map<String,String> replaceColumnNamesInReport) {
		this.replaceColumnNamesInReport = replaceColumnNamesInReport;
	}

	public String getInputFileName() {
		return inputFileName;
	}

	public void setInputFileName(String inputFileName) {
		this.inputFileName = inputFileName;
	}
	
	@Override
	public void init() {}
	
	@Override
	public String getCsvDelimiter() {
		return csvDelimiter;
	}


	@Override
	public void setCsvDelimiter(String csvDelimiter) {
		this.csvDelimiter = csvDelimiter;
	}


	@Override
	public String getCurrentVersion() {
		return currentVersion;
	}


	@Override
	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}


	@Override
	public String getBaselineVersion() {
		return baselineVersion;
	}


	@Override
	public void setBaselineVersion(String baselineVersion) {
		this.baselineVersion = baselineVersion;
	}


	@Override
	public String getRemoveStringFromFileName() {
		//note: this string should be regex
		return removeStringFromFileName;
	}


	@Override
	public void setRemoveStringFromFileName(String removeStringFromFileName) {
		//note: this string should be regex
		this.removeStringFromFileName = removeStringFromFileName;
	}


	@Override
	public boolean isAddTimeStamp() {
		return addTimeStamp;
	}


	@Override
	public void setAddTimeStamp(boolean addTimeStamp) {
		this.addTimeStamp = addTimeStamp;
	}


	@Override
	public String getDataType() {
		return dataType;
	}


	@Override
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}


	@Override
	public Pattern getFileNameExtractPattern() {
		return fileNameExtractPattern;
	}


	@Override
	public void setFileNameExtractPattern(Pattern fileNameExtractPattern) {
		this.fileNameExtractPattern = fileNameExtractPattern;
		// A new pattern means earlier derived key and name values may no longer apply, so
		// derivation is enabled again.
		processFileKeyAndName = true;
	}

	@Override
	public Pattern getFileKeyExtractPattern() {
		return fileKeyExtractPattern;
	}


	@Override
	public void setFileKeyExtractPattern(Pattern fileKeyExtractPattern) {
		this.fileKeyExtractPattern = fileKeyExtractPattern;
		processFileKeyAndName = true;
	}

	/**
	 * Computes the same relative path that writeTo stores in link, without writing anything; for
	 * example subFolder "x" and output name "a.html" give "x/a.html" on a system whose separator
	 * is "/".
	 */
	public String getLink(){
		return (StringParseUtility.isEmptyOrNull(getSubFolder())?"":getSubFolder()+File.separator) + getOutputFileName();
	}

	/**
	 * The flag is set before read(), so if read or compare throws, later calls return without
	 * retrying.
	 */
	public void process() throws Exception{
		if(isAlreadyProcessed){
			return;
		}
		isAlreadyProcessed = true;
		read();
		compare();
	}

	@Override
	public String getSubFolder() {
		return subFolder;
	}

	@Override
	public void setSubFolder(String subFolder) {
		this.subFolder = subFolder;
	}

	protected int getId() {
		return _id;
	}

	protected void setId(int id) {
		this._id = id;
	}

	@Override
	public String getFileKey() {
		setFileKeyAndName();
		return fileKey;
	}

	
	@Override
	public void setFileKeyAndName(String fileKey, String fileName) {
		this.fileKey=fileKey;
		this.fileName=fileName;
		processFileKeyAndName=false;
	}

	/**
	 * Finds a source string in this order: "Log File" metadata of current, then of baseline, then
	 * the last path segment of current's file or URL, then of baseline's. Group 1 of each extract
	 * pattern supplies the name and key; failing that, the key is the text before the first dot.
	 * For example "logs/app.server.log" without a key pattern gives fileKey "app". It runs again
	 * on every getter call while the flag is true, and fileKey only changes when something matches
	 * or it is still null.
	 */
	protected void setFileKeyAndName() {
		if(!processFileKeyAndName){
			return;
		}

		try {
			// Data must be loaded before its metadata can be read; on failure alreadyRead is reset
			// so a later read() can try again.
			read();
		} catch (Exception e1) {
			e1.printStackTrace();
			alreadyRead = false;
		}

		String str = null;
		if (cData != null) {
			str = cData.getMetadata("Log File");
		}

		if (str == null && bData != null) {
			str = bData.getMetadata("Log File");
		}

		if (str == null && cData != null) {
			String tmp = cData.getFileOrUrl();
			// Only a source containing "/" is used here, so a bare file name with no slash falls
			// through to the next candidate.
			if (tmp != null && tmp.indexOf("/") != -1) {
				str = tmp.substring(tmp.lastIndexOf("/") + 1);
			}
		}
		if (str == null && bData != null) {
			String tmp = bData.getFileOrUrl();
			if (tmp != null && tmp.indexOf("/") != -1) {
				str = tmp.substring(tmp.lastIndexOf("/") + 1);
			}
		}

		if (str == null) {
			return;
		}

		// Metadata values may still carry a directory path, so only the last segment is kept for
		// matching.
		if (str.indexOf("/") != -1) {
			str = str.substring(str.lastIndexOf("/") + 1);
		}

		if (fileNameExtractPattern != null) {
			try {
				Matcher m = fileNameExtractPattern.matcher(str);
				// find() matches anywhere in the string; a pattern without a capturing group makes
				// group(1) throw, which is caught and printed, leaving the name unchanged.
				if (m.find()) {
					this.fileName = m.group(1).trim();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (fileKeyExtractPattern != null) {
			try {
				Matcher m = fileKeyExtractPattern.matcher(str);
				if (m.find()) {
					fileKey = m.group(1).trim();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Fallback key; if the string has no dot, fileKey stays null and getOutputFileName uses
		// "report".
		if (fileKey == null) {
			if (str.indexOf("/") != -1) {
				str = str.substring(str.lastIndexOf("/") + 1);
			}
			if (str.indexOf(".") != -1) {
				fileKey = str.substring(0, str.indexOf("."));
			}
		}
	}

	@Override
	public String getFileName() {
		setFileKeyAndName();
		return fileName;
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
	public void setNonCommonSortColumns(
			Map<String, Integer> nonCommonSortColumns) {
		this.nonCommonSortColumns = nonCommonSortColumns;
	}

	/**
	 * Supplies both sides directly instead of reading them, and marks reading as done so read()
	 * will not replace them; versions 1 and 2 match what read() assigns.
	 */
	public void setPresetData(DiffData cData, DiffData bData) {
		this.cData = cData;
		this.bData = bData;
		if (cData != null) {
			curr = cData.getFileOrUrl();
			cData.setVersion(1); // currentversion
		}

		if (bData != null) {
			base = bData.getFileOrUrl();
			bData.setVersion(2); // baseline
		}

		alreadyRead = true;
	}

	@Override
	public Map<String, Map<Integer, String>> getCommonHeaderMap() {
		return commonHeaderMap;
	}

	@Override
	public void setCommonHeaderMap(
			Map<String, Map<Integer, String>> commonHeaderMap) {
		this.commonHeaderMap = commonHeaderMap;
	}

	@Override
	public Map<String, Map<Integer, String>> getNonCommonHeaderMap() {
		return nonCommonHeaderMap;
	}

	@Override
	public void setNonCommonHeaderMap(
			Map<String, Map<Integer, String>> nonCommonHeaderMap) {
		this.nonCommonHeaderMap = nonCommonHeaderMap;
	}

	@Override
	public FilterCondition getRowKeyFilter() {
		return filter;
	}

	@Override
	public void setRowKeyFilter(FilterCondition filter) {
		this.filter = (StringFilterCondition) filter;
	}

	@Override
	public FilterCondition getSummaryRowFilter() {
		return summaryFilter;
	}

	@Override
	public void setSummaryRowFilter(FilterCondition summaryFilter) {
		this.summaryFilter = (StringFilterCondition) summaryFilter;
	}

	@Override
	public Map<String, Boolean> getSortByRowKey() {
		return sortByRowKey;
	}

	@Override
	public void setSortByRowKey(Map<String, Boolean> sortByRowKey) {
		this.sortByRowKey = sortByRowKey;
	}

	@Override
	public void setOutputWriter(OutputWriter writer) {
		this.writer = writer;
	}

	/**
	 * Each side is loaded only when its source is set; the readers transfer their loaded content
	 * into fresh GenericDiffData objects through setData once both loads are done.
	 */
	@Override
	public void read() throws Exception{
		if(alreadyRead){
			return;
		}
		alreadyRead = true;
	
		//set delimiter specified by user for csv readers
		if(cRead instanceof CsvDataReader){
			cRead.setDelimiter(getCsvDelimiter());
		}
		if(bRead instanceof CsvDataReader){
			bRead.setDelimiter(getCsvDelimiter());
		}
		
		if (curr != null) {
			cData = new GenericDiffData();
			if(curr.startsWith("http://") || curr.startsWith("https://")){
				cRead.readFromUrl(curr);
			}
			else{
				cRead.readFromFile(curr);
			}
			// getTableRowKeys returns an empty map when none are configured, so setDetails always
			// receives a map.
			cRead.setDetails(getTableRowKeys());
		}

		if (base != null) {
			bData = new GenericDiffData();
			if(base.startsWith("http://") || base.startsWith("https://")){
				bRead.readFromUrl(base);
			}
			else{
				bRead.readFromFile(base);
			}
			bRead.setDetails(getTableRowKeys());
		}
		
		//set readable data to diff objects
		if(cData != null){
			cRead.setData(cData);
			cData.setVersion(1); //current version
		}
		if(bData != null){
			bRead.setData(bData);
			bData.setVersion(2); //baseline
		}
	}

	@Override
	public void compare() throws Exception {
		if(!alreadyRead){
			read();
		}
		if (cData != null && bData != null) {
			diff = bData.diff(cData);
		}
	}

	@Override
	public void setBaselineVersionInputReader(InputDataReader reader) {
		this.bRead = reader;
	}

	@Override
	public void setCurrentVersionInputReader(InputDataReader reader) {
		cRead = reader;
	}

	/**
	 * Builds a fresh union on each call: current's columns in their order, then baseline columns
	 * not yet listed. For example current T:[a,b] and baseline T:[b,c] give T:[a,b,c]. Lists are
	 * copied, so the data objects' own lists are not extended.
	 */
	@Override
	public Map<String, List<String>> getColumnPositions() {
		if (columnPositions != null) {
			return columnPositions;
		}

		Map<String, List<String>> result = new HashMap<String, List<String>>();

		if (cData != null) {
			Map<String, List<String>> c = cData.getAllTableColumnNames();
			for (String s : c.keySet()) {
				result.put(s, new ArrayList<String>(c.get(s)));
			}
		}

		if (bData != null) {
			Map<String, List<String>> b = bData.getAllTableColumnNames();
			for (String s : b.keySet()) {
				if (result.containsKey(s)) {
					List<String> l = result.get(s);
					List<String> bl = b.get(s);
					for (String str : bl) {
						if (!l.contains(str)) {
							l.add(str);
						}
					}
				} else {
					result.put(s, new ArrayList<String>(b.get(s)));
				}
			}
		}

		return result;
	}

	@Override
	public void setColumnPositions(Map<String, List<String>> columnPositions) {
		this.columnPositions = columnPositions;
	}

	@Override
	public Map<String, List<String>> getNonComparableColumns() {
		return nonComparableColumns;
	}

	@Override
	public void setNonComparableColumns(
			Map<String, List<String>> nonComparableColumns) {
		this.nonComparableColumns = nonComparableColumns;
	}

	@Override
	public Map<String, String[]> getTableRowKeys() {
		// A new empty map is returned on each call when unset; it is not stored back into the
		// field.
		if (tableRowKeys != null) {
			return tableRowKeys;
		}
		return new HashMap<String, String[]>();
	}

	@Override
	public void setTableRowKeys(Map<String, String[]> tableRowKeys) {
		this.tableRowKeys = tableRowKeys;
	}

	/**
	 * Union of table names with current's order first and duplicates dropped; it also sets the
	 * order of sections on the written page.
	 */
	@Override
	public List<String> getTablesToBeProcessed() {
		if (tablesToBeProcessed != null) {
			return tablesToBeProcessed;
		}
		List<String> result = new ArrayList<String>();

		if (cData != null) {
			for (String s : cData.getAllTableNames()) {
				result.add(s);
			}
		}

		if (bData != null) {
			for (String s : bData.getAllTableNames()) {
				if (!result.contains(s)) {
					result.add(s);
				}
			}
		}

		return result;
	}

	@Override
	public void setTablesToBeProcessed(List<String> tablesToBeProcessed) {
		this.tablesToBeProcessed = tablesToBeProcessed;
	}

	/**
	 * Every table gets true except one named "summary" in any letter case; baseline entries
	 * rewrite shared names with the same value.
	 */
	@Override
	public Map<String, Boolean> getAddGroupId() {
		if (addGroupIds != null) {
			return addGroupIds;
		}
		Map<String, Boolean> result = new HashMap<String, Boolean>();

		if (cData != null) {
			for (String s : cData.getAllTableNames()) {
				if ("summary".equalsIgnoreCase(s)) {
					result.put(s, false);
				} else {
					result.put(s, true);
				}
			}
		}

		if (bData != null) {
			for (String s : bData.getAllTableNames()) {
				if ("summary".equalsIgnoreCase(s)) {
					result.put(s, false);
				} else {
					result.put(s, true);
				}
			}
		}

		return result;
	}

	@Override
	public void setAddGroupId(Map<String, Boolean> addGroupId) {
		addGroupIds = addGroupId;
	}

	/**
	 * Null or empty names are ignored and the previous value kept, so the default derived name
	 * stays in use.
	 */
	@Override
	public void setOutputFileName(String outputFileName) {
		if (!StringParseUtility.isEmptyOrNull(outputFileName)) {
			this.outputFileName = outputFileName;
		}
	}

	/**
	 * Default name pattern, e.g. key "app", dataType "unknown", id -1 and timestamp on, gives
	 * "app_diff_unknown_-1_" + TIME_STAMP + ".html". Getting the key may trigger
	 * setFileKeyAndName() and therefore a read.
	 */
	@Override
	public String getOutputFileName() {

		if (outputFileName == null) {
			String tKey = getFileKey();
			if (tKey == null) {
				tKey = "report";
			}
			if(removeStringFromFileName != null && tKey!=null){
				tKey = tKey.replaceAll(removeStringFromFileName,"");
			}
			return tKey + "_diff_" + getDataType() + "_" + getId()
					+ (isAddTimeStamp() ? "_" + LogData.TIME_STAMP : "")
					+ ".html";
		}

		return outputFileName;
	}

	@Override
	public void setOutputFolder(String outputFolder) {
		this.outputDir = outputFolder;
	}

	@Override
	public String getOutputFolder() {
		if (outputDir == null) {
			// An empty-path File resolves to the absolute current working directory.
			return new File("").getAbsolutePath();
		}
		return outputDir;
	}

	/**
	 * Joins folder, optional subfolder and file name with the platform separator, e.g. "/out" +
	 * "x" + "a.html" gives "/out/x/a.html".
	 */
	@Override
	public String getAbsoluteOutputFileName() {
		absOutputFileName = getOutputFolder()
				+ (StringParseUtility.isEmptyOrNull(getSubFolder()) ? ""
						: (File.separator + getSubFolder())) + File.separator
				+ getOutputFileName();
		return absOutputFileName;
	}

	/**
	 * Prefers the diff; with only one side loaded, it summarises that side alone. Returns null
	 * when there is no diff and neither or both sides are loaded.
	 */
	@Override
	public GenericDiffComparisonData getDiffComparisonData() {

		setUpWriter();
		GenericDiffComparisonData result = null;
		if (diff != null) {
			result = new GenericDiffComparisonData();
			String tab = writer.getSummaryRow(diff);
			result.setSummaryRow(tab);
			result.setKey(getFileKey());
			result.setInputFileName(getFileName());
			result.setLink(getLink());
			return result;
		}

		if (cData != null && bData == null) {
			result = new GenericDiffComparisonData();
			String tab = writer.getSummaryRow(cData);
			result.setSummaryRow(tab);
			result.setKey(getFileKey());
			result.setInputFileName(getFileName());
			result.setLink(getLink());
			return result;
		} else {
			if (cData == null && bData != null) {
				result = new GenericDiffComparisonData();
				String tab = writer.getSummaryRow(bData);
				result.setSummaryRow(tab);
				result.setKey(getFileKey());
				result.setInputFileName(getFileName());
				result.setLink(getLink());
				return result;
			}
		}

		return result;

	}

	@Override
	public String getSummaryHeading() {

		setUpWriter();
		return writer.getSummaryHeading();
	}

	/**
	 * Pushes all settings to the writer once. Optional ones are passed only when non-null, leaving
	 * the writer's own values in place, while filters, sort flags and replacement names are passed
	 * even when null.
	 */
	private void setUpWriter() {

		if (isWriterSet) {
			return;
		}
		isWriterSet = true;

		if (getAddGroupId() != null) {
			writer.setAddGroupId(getAddGroupId());
		}

		writer.setColumnPositions(getColumnPositions());

		if (getNonComparableColumns() != null) {
			writer.setNonComparableColumns(getNonComparableColumns());
		}

		writer.setTablesToBeProcessed(getTablesToBeProcessed());

		writer.setSortByRowKey(getSortByRowKey());

		writer.setRowKeyFilter(getRowKeyFilter());

		if(!StringParseUtility.isEmptyOrNull(getCsvDelimiter())){
			writer.setCsvDelimiter(getCsvDelimiter());
		}
		
		if(getCommonHeaderMap()!= null){
			writer.setCommonHeaderMap(getCommonHeaderMap());
		}
		if(getNonCommonHeaderMap() != null){
			writer.setNonCommonHeaderMap(getNonCommonHeaderMap());
		}
		
		if(getNonCommonSortColumns() != null){
			writer.setNonCommonSortColumns(getNonCommonSortColumns());
		}
		if(getCommonSortColumns() != null){
			writer.setCommonSortColumns(getCommonSortColumns());
		}
		
		writer.setSummaryRowFilter(getSummaryRowFilter());
		
		if(getCurrentVersion() != null){
			writer.setCurrentVersion(getCurrentVersion());
		}
		if(getBaselineVersion() != null){
			writer.setBaselineVersion(getBaselineVersion());
		}
		
		writer.setReplacementColumnNames(getReplacementColumnNames());
		writer.setReplaceColumnNamesInReport(getReplaceColumnNamesInReport());

	}

	@Override
	public void writeTo() throws Exception{
	
		// Resources are handled before the page is written, so the shared folder list is updated
		// even if writing later fails.
		copyResources();
		
		setUpWriter();

		Map<String, List<PerfUITable>> tables = null;

		// Same priority as getDiffComparisonData: the diff first, otherwise whichever single side
		// is loaded.
		if (diff != null) {
			tables = writer.getExportDataTables(diff);
		} else {
			if (cData != null && bData == null) {
				tables = writer.getExportDataTables(cData);
			} else {
				if (cData == null && bData != null) {
					tables = writer.getExportDataTables(bData);
				}
			}
		}

		//now write to file
		//first write main details
		String pDetails="<p>\n";
		//file name, current version, baseline version
		if(!StringParseUtility.isEmptyOrNull(getFileName())){
			pDetails += "<b>FILE NAME:</b> "+ getFileName() + "<br>";
		}

		if(getCurrentVersion() == null){
			pDetails += "<b style=\"text-align:left;color:red\">C:</b> "+ "Current Version" + "<br>";
		}
		else{
			pDetails += "<b style=\"text-align:left;color:red\">C:</b> "+ "Current Version" + " [" + getCurrentVersion() +"]" + "<br>";
		}

		if(getBaselineVersion()==null){
			pDetails += "<b style=\"text-align:left;color:green\">B:</b> "+ "Baseline Version";
		}
		else{
			pDetails += "<b style=\"text-align:left;color:green\">B:</b> "+ "Baseline Version" + " [" + getBaselineVersion() +"]" ;
		}
		
		pDetails += "</p>\n";

		Map<String,String> addData=new HashMap<String,String>();
		// Current data is merged last, so its value wins when both sides define the same key.
		if(bData != null && bData.getDynamicReplacementData() != null){
			addData.putAll(bData.getDynamicReplacementData());
		}
		if(cData != null && cData.getDynamicReplacementData() != null){
			addData.putAll(cData.getDynamicReplacementData());
		}
		
		PerfTablePage ptp = new PerfTablePage();
		ptp.setExportDataToCsv(isExportToCsv());
	
		if(!StringParseUtility.isEmptyOrNull(getCsvExportDir())){
			ptp.setCsvOutputDirectory(getCsvExportDir());
		}
		String mData=null;
		// Metadata is taken from current data when it exists, otherwise from the baseline; null
		// when both lack it.
		if(cData != null){
			mData = generateMetadata(cData.getMetadata());
		}
		else{
			if(bData != null){
				mData = generateMetadata(bData.getMetadata());
			}
		}
		ptp.setMetadata(mData);
		
		if(addData.size()>0){
			ptp.setAdditionalData(addData);
		}
		if(!StringParseUtility.isEmptyOrNull(getPageTitle())){
			ptp.set_PageTitle(getPageTitle());
		}
		ptp.addHtmlContent(pDetails, false, false);
		// Sections follow getTablesToBeProcessed order; names without exported tables are skipped,
		// so no empty headings appear.
		for (String str : getTablesToBeProcessed()) {
			if (tables.containsKey(str)) {
				List<PerfUITable> list = tables.get(str);
				ptp.addHtmlContent("<h1> "+str+" </h1>");
				ptp.addTable(list);
				ptp.addHtmlContent("<br> <br> <hr> <hr>");
			}
		}

		ptp.writeTo(getAbsoluteOutputFileName());
		
		// Only reached after the page was written, so getReportLink stays null when writing
		// throws.
		link=(StringParseUtility.isEmptyOrNull(getSubFolder())?"":getSubFolder()+File.separator) + getOutputFileName();
		
	}

	
	/**
	 * Serialises a map into a marker block, e.g. {k=v} becomes
	 * "##BEGINMETADATA:\n#k::v\n##ENDMETADATA:\n"; entry order follows the map's iteration order,
	 * and a null map gives null.
	 */
	protected String generateMetadata(Map<String,String> mp){
	
		if(mp == null){
			return null;
		}
		StringBuffer sb = new StringBuffer("");//StringBuffer is synchronized
		sb.append("##BEGINMETADATA:").append("\n");
		
		for(String s : mp.keySet()){
			sb.append("#").append(s).append("::").append(mp.get(s)).append("\n");
		}
		sb.append("##ENDMETADATA:").append("\n");
		 
		return sb.toString();
		
	}
}
