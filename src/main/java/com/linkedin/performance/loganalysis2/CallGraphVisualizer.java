/*
 * Reads a delimited call-graph file whose rows carry Frame0 (frontend service), Frame1 (page key),
 * further FrameN trace columns, Calls and RespTime* statistics. It groups rows by service and page
 * key and writes, per group, an HTML page with a one-row summary and a detail table of traces,
 * plus an optional CSV export. Finally it writes an overall summary page whose rows link to each
 * group page. Setters must be called before process(), which runs at most once per instance. The
 * static counter and resource-copy flag are shared by all instances and guarded by synObj.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.filters.TimeFilterCondition;
import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.ui.PerfSummaryPage;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class CallGraphVisualizer {

	/**
	 * Input path or URL, trimmed by the constructor and handed unchanged to GenericCsvParser in
	 * process().
	 */
	private String source = null;
	private String delimiter = ",";

	private GenericCsvParser parser = null;
	private TableDetails details = null;
	/**
	 * Captures everything after "pk:" and an optional "<"; getPageKeyInfo then drops one trailing
	 * ">".
	 */
	private Pattern pageKeyPattern = Pattern.compile("pk:<{0,1}(.*)");

	/**
	 * Shared by every instance and only changed through getCounter(); its value is appended to
	 * each group file name so that groups with the same cleaned page key get distinct files.
	 */
	private static int counter = 0;

	/**
	 * Lock for both counter and resourceFilesCopied.
	 */
	private final static Object synObj = new Object();

	private String outputDir = null;
	private String summaryOutputFileName = "callgraph_summary.html";

	/**
	 * Stays null unless setAnalysisTimeFilter builds one; in this class it is read only when
	 * building each group page's header text.
	 */
	private FilterCondition analysisTimeFilter = null;
	/**
	 * Used both to parse begin/end strings and to print them back in page headers, so both use the
	 * same layout.
	 */
	private final SimpleDateFormat timeFilterTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	private boolean exportEnabled = true;
	/**
	 * Set at the start of process() so a second call returns at once, even if the first call
	 * threw.
	 */
	private boolean isProcessed = false;
	/**
	 * Passed to PerfSummaryPage.processResourceFiles and set to true after the first call made by
	 * any instance.
	 */
	private static boolean resourceFilesCopied = false;
	/**
	 * When false, no HTML or CSV files are written, but csvExportMap is still filled.
	 */
	private boolean writeToFile = true;
	/**
	 * Keyed by the page key derived from each group key; a later group yielding the same page key
	 * replaces the earlier entry.
	 */
	private Map<String, String> csvExportMap = new HashMap<String, String>();

	/**
	 * An empty or null delimiter keeps ","; fileOrUrl must be non-null because it is trimmed. The
	 * table built here collects one linked row per group during process().
	 */
	public CallGraphVisualizer(String fileOrUrl, String delimiter) {
		if (!StringParseUtility.isEmptyOrNull(delimiter)) this.delimiter = delimiter;
		this.source = fileOrUrl.trim();

		this.details = new TableDetails();
		this.details.setName("CALLGRAPH ANALYSIS SUMMARY");
		this.details.setAddGroupId(true);
		this.details.setSortable(true);
		this.details.setCollapsible(true);
		List<String> columnNames = new ArrayList<String>();
		columnNames.add("Frontend Service");
		columnNames.add("Pagekey");
		columnNames.add("Number of Calls");
		columnNames.add("RespTimeMean");
		columnNames.add("RespTimeMax");
		columnNames.add("RespTimeMin");
		columnNames.add("RespTimeDev");
		this.details.setColumnNames(columnNames);

	}

	public Map<String, String> getCsvExportMap() {
		return csvExportMap;
	}

	public boolean isWriteToFile() {
		return writeToFile;
	}

	public void setWriteToFile(boolean writeToFile) {
		this.writeToFile = writeToFile;
	}

	public boolean isExportEnabled() {
		return exportEnabled;
	}

	public void setExportEnabled(boolean exportEnabled) {
		this.exportEnabled = exportEnabled;
	}

	public String getOutputDir() {
		// Lazily defaults to the absolute form of an empty path, which is the process's working
		// directory.
		if (this.outputDir == null) this.outputDir = (new File("")).getAbsolutePath();
		return this.outputDir;
	}

	/**
	 * Null leaves the current value in place; any other value is stored as an absolute path.
	 */
	public void setOutputDir(String outputDir) {
		try {
			if (outputDir != null) this.outputDir = (new File(outputDir)).getAbsolutePath();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public FilterCondition getAnalysisTimeFilter() {
		return analysisTimeFilter;
	}

	/**
	 * Builds the filter from whichever inputs are present: begin plus positive duration, begin
	 * plus end, or end plus positive duration. Begin alone, end alone or nothing builds no filter.
	 * A parse failure is printed and the previous filter is kept.
	 */
	public void setAnalysisTimeFilter(String beginStr, String endStr, long duration) {
		try {
			if (!StringParseUtility.isEmptyOrNull(beginStr)) {
				Date begDate = this.timeFilterTimeFormat.parse(beginStr);
				if (duration > 0L) {
					this.analysisTimeFilter = TimeFilterCondition.getTimeFilter(begDate, duration);
				} else if (!StringParseUtility.isEmptyOrNull(endStr)) {
					Date endDate = this.timeFilterTimeFormat.parse(endStr);
					this.analysisTimeFilter = TimeFilterCondition.getTimeFilter(begDate, endDate);
				}
			} else {
				if (!StringParseUtility.isEmptyOrNull(endStr)) {
					Date endDate = this.timeFilterTimeFormat.parse(endStr);
					if (duration > 0L) {
						this.analysisTimeFilter = TimeFilterCondition.getTimeFilter(duration, endDate);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getSummaryOutputFileName() {
		return this.summaryOutputFileName;
	}

	public void setSummaryOutputFileName(String summaryOutputFileName) {
		if (!StringParseUtility.isEmptyOrNull(summaryOutputFileName)) this.summaryOutputFileName = summaryOutputFileName;
	}

	/**
	 * Increments before returning, so the first value handed out is 1.
	 */
	private static int getCounter() {
		synchronized (synObj) {
			counter++;
			return counter;
		}
	}

	/**
	 * Builds the HTML header for a group page. Filter begin and end are read as epoch
	 * milliseconds, and a side that is zero or negative is omitted, so an end-only filter prints
	 * only END TIME.
	 */
	public String getProcessingDetailsText(String pageKey) {
		StringBuffer sb = new StringBuffer("");
		sb.append("<b>PAGE KEY:</b> ").append(pageKey);
		if (this.analysisTimeFilter != null) {
			sb.append("<br>");
			SimpleDateFormat sdf = this.timeFilterTimeFormat;
			double begin = this.analysisTimeFilter.getBeginNumber();
			double end = this.analysisTimeFilter.getEndNumber();
			boolean append = false;
			if (begin > 0) {
				append = true;
				Date dt1 = new Date((long) begin);
				sb.append("<b>BEGIN TIME:</b> ").append(sdf.format(dt1));
			}
			if (end > 0) {
				Date dt2 = new Date((long) end);
				if (append) {
					sb.append("; ");
				}
				sb.append("<b>END TIME:</b> ").append(sdf.format(dt2));
			}
			sb.append("</p>");
		}
		return sb.toString();
	}

	/**
	 * Examples: "pk:<home>" gives "home", "pk:home" gives "home", and input without "pk:" comes
	 * back unchanged. Because find() is used, text before "pk:" is ignored, so a group key
	 * "svc==pk:<x>" also gives "x".
	 */
	private String getPageKeyInfo(String pk) {
		Matcher m = this.pageKeyPattern.matcher(pk);
		if (m.find()) {
			String res = m.group(1).trim();
			if (res.endsWith(">")) res = res.substring(0, res.length() - 1);
			return res;
		} else {
			return pk;
		}
	}

	/**
	 * Turns both slash kinds and the platform separators into "_", e.g. "a/b" becomes "a_b", so a
	 * page key cannot add directory levels; null gives "".
	 */
	private static String toFileNamePart(String name) {
		if (name == null) return "";
		return name.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_').replace(File.pathSeparatorChar, '_');
	}

	/**
	 * Produces "##BEGINMETADATA:", one "#Column::value" line per entry, then "##ENDMETADATA:" and
	 * a blank line; cnt walks rData in step with columnNames, so both lists must stay the same
	 * length and order.
	 */
	private String getMetadata(String feservice, String pageKey) {
		StringBuffer result = new StringBuffer("");
		result.append("##BEGINMETADATA:").append("\n");
		int cnt = 0;
		List<String> rData = new ArrayList<String>();
		List<String> columnNames = new ArrayList<String>();
		columnNames.add("Class Name");
		rData.add(this.getClass().getName());
		columnNames.add("Frontend Service");
		rData.add(feservice);
		columnNames.add("Page Key");
		rData.add(pageKey);
		for (String col : columnNames) {
			result.append("#").append(col).append("::").append(rData.get(cnt)).append("\n");
			cnt++;
		}
		result.append("##ENDMETADATA:").append("\n\n");
		return result.toString();
	}

	/**
	 * Steps: parse the source, find the trace columns, group rows by service and page key, then
	 * for each group in key order build and emit its page. The overall summary page and resource
	 * files come last.
	 */
	public void process() throws Exception {

		if (this.isProcessed) return;
		this.isProcessed = true;

		this.parser = new GenericCsvParser(this.source, this.delimiter);
		this.parser.process();
		List<String> traceColumns = new ArrayList<String>();
		int cnt = 1;
		// Collects consecutive columns from Frame1 upward and stops at the first missing number.
		// With Frame1 to Frame4 present and Frame5 absent, it takes four columns, and a gap hides
		// any later frames.
		while (true) {
			if (parser.hasColumn("Frame" + cnt)) {
				traceColumns.add("Frame" + cnt);
				cnt++;
			} else {
				break;
			}
		}
		// Group key is Frame0 + "==" + Frame1; process later splits it back at the first "==".
		Map<String, List<CsvRow>> map = new HashMap<String, List<CsvRow>>();
		List<CsvRow> rows = parser.getAllRows();
		for (CsvRow cr : rows) {
			String feservice = parser.getDataForColumn("Frame0", cr);
			String pk = parser.getDataForColumn("Frame1", cr);
			if (map.containsKey(feservice + "==" + pk)) {
				map.get(feservice + "==" + pk).add(cr);
			} else {
				List<CsvRow> l = new ArrayList<CsvRow>();
				l.add(cr);
				map.put(feservice + "==" + pk, l);
			}
		}
		// Copying into a TreeMap sorts groups by key, which fixes the order of summary rows and of
		// counter values in file names.
		map = new TreeMap<String, List<CsvRow>>(map);
		for (String key : map.keySet()) {
			TableDetails td = getTableDetails();
			TableDetails std = getSummaryTableDetails();
			// Keyed by Frame2. The first row with a given Frame2 becomes a top-level row, and
			// later rows with the same Frame2 are nested under it with blank service and page-key
			// cells.
			Map<String, RowDetails> comRow = new HashMap<String, RowDetails>();
			List<CsvRow> l = map.get(key);
			for (CsvRow cr : l) {
				String tr1 = parser.getDataForColumn("Frame2", cr);
				boolean addEmpty = comRow.containsKey(tr1);
				RowDetails rd = new RowDetails();
				List<String> rData = new ArrayList<String>();
				rData.add(addEmpty ? "" : parser.getDataForColumn("Frame0", cr));
				rData.add(addEmpty ? "" : getPageKeyInfo(parser.getDataForColumn("Frame1", cr)));
				StringBuffer tr = new StringBuffer("");
				int tCnt = 0;
				// Frame1 is skipped. The first remaining column (Frame2) is appended even when
				// empty, and later blank frames are dropped. Frames A, B and "" give "A ==> B".
				for (String rw : traceColumns) {
					if (rw.equalsIgnoreCase("Frame1")) continue;
					if (tCnt == 0) {
						tr.append(parser.getDataForColumn(rw, cr));
					} else {

						String val = parser.getDataForColumn(rw, cr).trim();
						if (!StringParseUtility.isEmptyOrNull(val)) {
							tr.append(" ==> ").append(val);
						}
					}
					tCnt++;
				}
				rData.add(tr.toString());
				rData.add(parser.getDataForColumn("Calls", cr));
				// An unparsable statistic is printed and shown as 0.0; only the deviation's
				// failure is silent.
				double rtmean = 0.0;
				try {
					rtmean = Double.parseDouble(parser.getDataForColumn("RespTimeMean", cr).trim());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				rData.add(PerformanceManager.truncateNumberToThreeDigitsStr(rtmean));
				double rtmax = 0.0;
				try {
					rtmax = Double.parseDouble(parser.getDataForColumn("RespTimeMax", cr).trim());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				rData.add(PerformanceManager.truncateNumberToThreeDigitsStr(rtmax));
				double rtmin = 0.0;
				try {
					rtmin = Double.parseDouble(parser.getDataForColumn("RespTimeMin", cr).trim());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				rData.add(PerformanceManager.truncateNumberToThreeDigitsStr(rtmin));
				double rtdev = 0.0;
				try {
					rtdev = Double.parseDouble(parser.getDataForColumn("RespTimeDev", cr).trim());
				} catch (Exception ex) {
					rtdev = 0.0;
				}
				rData.add(PerformanceManager.truncateNumberToThreeDigitsStr(rtdev));
				rd.setData(rData);
				if (comRow.containsKey(tr1)) {
					comRow.get(tr1).addEmbeddedRow(rd);
				} else {
					comRow.put(tr1, rd);
				}
			}
			// Re-sorts the top-level rows by their Frame2 value before adding them to the detail
			// table.
			comRow = new TreeMap<String, RowDetails>(comRow);
			for (String k : comRow.keySet()) {
				td.addRow(comRow.get(k));
			}
			List<PerfUITable> tlist = new ArrayList<PerfUITable>();
			// Name is outputDir/callgraph_<cleaned page key>_<counter>.html; link keeps only the
			// file name, so the summary page must sit in the same directory.
			String oFile = this.getOutputDir() + File.separator + "callgraph_" + toFileNamePart(getPageKeyInfo(key)) + "_" + getCounter() + ".html";
			String link = (new File(oFile)).getName();
			RowDetails sumRow = new RowDetails();
			RowDetails perPageSumRow = new RowDetails();
			List<String> sumRowData = new ArrayList<String>();
			List<String> perPageSumRowData = new ArrayList<String>();
			// Calls are summed; mean and deviation are accumulated as call-weighted sums and
			// divided by total calls below. Rows (10 calls, mean 2) and (30 calls, mean 4) give
			// (20 + 120) / 40 = 3.5. A parse failure ends that row's contributions at the failing
			// field and prints the row.
			long calls = 0;
			double respTimeMean = 0.0;
			double respTimeMax = 0.0;
			// -1.0 marks "no minimum yet" so the first parsed minimum is taken; it stays -1.0 when
			// no row's minimum parsed.
			double respTimeMin = -1.0;
			double respTimeDev = 0.0;
			for (CsvRow cr : l) {
				try {
					long tmpCalls = Long.parseLong(parser.getDataForColumn("Calls", cr));
					calls += tmpCalls;
					respTimeMean += tmpCalls * Double.parseDouble(parser.getDataForColumn("RespTimeMean", cr));
					double tmpRespMax = Double.parseDouble(parser.getDataForColumn("RespTimeMax", cr));
					if (respTimeMax < tmpRespMax) respTimeMax = tmpRespMax;
					double tmpRespMin = Double.parseDouble(parser.getDataForColumn("RespTimeMin", cr));
					if (respTimeMin < 0) {
						respTimeMin = tmpRespMin;
					} else if (respTimeMin > tmpRespMin) {
						respTimeMin = tmpRespMin;
					}
					double stdDev = 0.0;
					try {
						stdDev = Double.parseDouble(parser.getDataForColumn("RespTimeDev", cr));
					} catch (Exception ex) {
						stdDev = 0.0;
					}
					respTimeDev += (tmpCalls * stdDev);
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println(cr);
				}
			}
			// With zero calls, mean and deviation are reported as 0.0 instead of dividing by zero.
			respTimeMean = (calls > 0) ? respTimeMean / calls : 0.0;
			respTimeDev = (calls > 0) ? respTimeDev / calls : 0.0;
			// for summary table
			String feser = key;
			String tkey = key;
			int ind = key.indexOf("==");
			if (ind != -1) {
				feser = key.substring(0, ind);
				tkey = key.substring(ind + 2);
			}

			// Service and page-key cells both link to the group page built below.
			sumRowData.add("<a href=\"" + link + "\">" + feser + "</a>");
			sumRowData.add("<a href=\"" + link + "\">" + getPageKeyInfo(tkey) + "</a>");
			sumRowData.add("" + calls);
			sumRowData.add("" + PerformanceManager.truncateNumberToThreeDigits(respTimeMean));
			sumRowData.add("" + PerformanceManager.truncateNumberToThreeDigits(respTimeMax));
			sumRowData.add("" + PerformanceManager.truncateNumberToThreeDigits(respTimeMin));
			sumRowData.add("" + PerformanceManager.truncateNumberToThreeDigits(respTimeDev));
			sumRow.setData(sumRowData);
			this.details.addRow(sumRow);

			perPageSumRowData.add(feser);
			perPageSumRowData.add(getPageKeyInfo(tkey));
			perPageSumRowData.add("" + calls);
			perPageSumRowData.add("" + PerformanceManager.truncateNumberToThreeDigits(respTimeMean));
			perPageSumRowData.add("" + PerformanceManager.truncateNumberToThreeDigits(respTimeMax));
			perPageSumRowData.add("" + PerformanceManager.truncateNumberToThreeDigits(respTimeMin));
			perPageSumRowData.add("" + PerformanceManager.truncateNumberToThreeDigits(respTimeDev));
			perPageSumRow.setData(perPageSumRowData);
			std.addRow(perPageSumRow);

			// Page layout: processing header, then the per-group summary table, then the detail
			// table.
			PerfTablePage ptp1 = new PerfTablePage();
			ptp1.addHtmlContent(getProcessingDetailsText(getPageKeyInfo(key)));
			PerfUITable tsumTab = std.getPerfUITable();
			tlist.add(tsumTab);
			PerfUITable tsTab = td.getPerfUITable();
			tlist.add(tsTab);
			ptp1.addTable(tlist);
			if (isWriteToFile()) {
				ptp1.writeTo(oFile);
			}
			// Export file path swaps the text after the last "." for "csv". The CSV holds
			// metadata, the summary table and the detail table, and is stored in csvExportMap
			// whatever the export and write settings are.
			if (this.isExportEnabled()) {
				String exportFile = oFile;
				if (exportFile.indexOf(".") != -1) {
					exportFile = exportFile.substring(0, exportFile.lastIndexOf(".")) + ".csv";
				} else {
					exportFile = exportFile + ".csv";
				}
				if (isWriteToFile()) {
					StringParseUtility.writeDataToFile(exportFile, getMetadata(feser, getPageKeyInfo(tkey)) + std.getTableCsvExportData() + "\n" + td.getTableCsvExportData(), false);
					csvExportMap.put(getPageKeyInfo(key), getMetadata(feser, getPageKeyInfo(tkey)) + std.getTableCsvExportData() + "\n" + td.getTableCsvExportData());
				} else {
					csvExportMap.put(getPageKeyInfo(key), getMetadata(feser, getPageKeyInfo(tkey)) + std.getTableCsvExportData() + "\n" + td.getTableCsvExportData());
				}
			} else {
				csvExportMap.put(getPageKeyInfo(key), getMetadata(feser, getPageKeyInfo(tkey)) + std.getTableCsvExportData() + "\n" + td.getTableCsvExportData());
			}

		}
		// Overall summary page, holding one linked row per group, written to outputDir with
		// summaryOutputFileName.
		List<PerfUITable> list = new ArrayList<PerfUITable>();
		PerfUITable sTab = this.details.getPerfUITable();
		list.add(sTab);
		PerfTablePage ptp = new PerfTablePage();
		ptp.addTable(list);
		String sumFile = this.getOutputDir() + File.separator + this.getSummaryOutputFileName();
		if (isWriteToFile()) {
			ptp.writeTo(sumFile);
		}
		if (this.isExportEnabled()) {
			String exportFile = sumFile;
			if (exportFile.indexOf(".") != -1) {
				exportFile = exportFile.substring(0, exportFile.lastIndexOf(".")) + ".csv";
			} else {
				exportFile = exportFile + ".csv";
			}
			if (isWriteToFile()) {
				StringParseUtility.writeDataToFile(exportFile, this.details.getTableCsvExportData(), false);
			}
		}
		// Serialised so that instances share one copy flag. Copying is attempted only when writing
		// files, and any failure is silently ignored.
		try {
			synchronized (synObj) {
				if (isWriteToFile()) {
					PerfSummaryPage.processResourceFiles(this.getOutputDir(), resourceFilesCopied);
					resourceFilesCopied = true;
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * A fresh detail table per group, so rows never carry over between groups.
	 */
	private TableDetails getTableDetails() {
		TableDetails details1 = new TableDetails();
		details1.setName("CALLGRAPH DETAILS");
		details1.setAddGroupId(true);
		details1.setSortable(true);
		details1.setCollapsible(true);
		List<String> columnNames = new ArrayList<String>();
		columnNames.add("Frontend Service");
		columnNames.add("Pagekey");
		columnNames.add("Trace");
		columnNames.add("Number of Calls");
		columnNames.add("RespTimeMean");
		columnNames.add("RespTimeMax");
		columnNames.add("RespTimeMin");
		columnNames.add("RespTimeDev");
		details1.setColumnNames(columnNames);
		return details1;
	}

	/**
	 * Per-group summary table with the same columns as the overall summary, but plain text and
	 * neither sortable nor collapsible.
	 */
	private TableDetails getSummaryTableDetails() {
		TableDetails details1 = new TableDetails();
		details1.setName("SUMMARY");
		details1.setAddGroupId(false);
		details1.setSortable(false);
		details1.setCollapsible(false);
		List<String> columnNames = new ArrayList<String>();
		columnNames.add("Frontend Service");
		columnNames.add("Pagekey");
		columnNames.add("Number of Calls");
		columnNames.add("RespTimeMean");
		columnNames.add("RespTimeMax");
		columnNames.add("RespTimeMin");
		columnNames.add("RespTimeDev");
		details1.setColumnNames(columnNames);
		return details1;
	}

	/**
	 * Command-line entry. "None" clears begin, end, duration, odir and summaryfile, and makes the
	 * delimiter ",". "Now" for begin or end means the current time in the filter format.
	 * exportenabled is off only for "false" or "off".
	 */
	public static void main(String args[]) {

		String usageInfo = "Options";
		Options options = new Options();
		options.addOption("in", true, "REQUIRED: Input sources");
		options.addOption("odir", true, "REQUIRED: Output directory");
		options.addOption("begin", true, "Begin Filter Time");
		options.addOption("duration", true, "Filter duration");
		options.addOption("end", true, "End Filter Time");
		options.addOption("exportenabled", true, "If Enable generation of export files");
		options.addOption("summaryfile", true, "Name of Summary File");
		options.addOption("delimiter", true, "Csv delimiter. Default is ,");
		CommandLine cmd = null;
		CommandLineParser parser = new PosixParser();
		try {
			cmd = parser.parse(options, args);
		} catch (ParseException e) {
			System.err.println("Error parsing arguments");
			e.printStackTrace();
			System.exit(1);
		}
		// Missing -in prints usage and exits with status 1; a parse error has already exited the
		// same way.
		if (!cmd.hasOption("in")) {
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		}

		String lFile = null;
		if (cmd.hasOption("in")) {
			lFile = cmd.getOptionValue("in").trim();
		}

		// for filter time
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date dt = new Date();
		String beginStr = null;
		if (cmd.hasOption("begin")) {
			beginStr = cmd.getOptionValue("begin").trim();
			if ("None".equalsIgnoreCase(beginStr.trim())) {
				beginStr = null;
			} else if ("Now".equalsIgnoreCase(beginStr.trim())) {
				beginStr = sdf.format(dt);
			}
		}
		String endStr = null;
		if (cmd.hasOption("end")) {
			endStr = cmd.getOptionValue("end").trim();
			if ("None".equalsIgnoreCase(endStr.trim())) {
				endStr = null;
			} else if ("Now".equalsIgnoreCase(endStr.trim())) {
				endStr = sdf.format(dt);
			}
		}
		// -1 means no duration, which setAnalysisTimeFilter treats like any non-positive value; an
		// unparsable value is printed and leaves -1.
		long duration = -1L;
		if (cmd.hasOption("duration")) {
			String durVal = cmd.getOptionValue("duration").trim();
			if (!"None".equalsIgnoreCase(durVal.trim())) {
				try {
					duration = Long.parseLong(durVal);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		String outDir = null;
		if (cmd.hasOption("odir")) {
			outDir = cmd.getOptionValue("odir").trim();
			if ("None".equalsIgnoreCase(outDir)) {
				outDir = null;
			}
		}
		String sumFile = null;
		if (cmd.hasOption("summaryfile")) {
			sumFile = cmd.getOptionValue("summaryfile").trim();
			if ("None".equalsIgnoreCase(sumFile)) {
				sumFile = null;
			}
		}
		boolean enableExport = true;
		String eLog = null;
		if (cmd.hasOption("exportenabled")) {
			eLog = cmd.getOptionValue("exportenabled").trim();
			if ("true".equalsIgnoreCase(eLog) || "on".equalsIgnoreCase(eLog)) {
				enableExport = true;
			} else if ("false".equalsIgnoreCase(eLog) || "off".equalsIgnoreCase(eLog)) {
				enableExport = false;
			} else {
				enableExport = true;
			}
		}

		String delim = ",";
		if (cmd.hasOption("delimiter")) {
			delim = cmd.getOptionValue("delimiter").trim();
			if ("None".equalsIgnoreCase(delim)) {
				delim = ",";
			}
		}
		// Errors from building or processing are printed, and the program still reports elapsed
		// milliseconds and exits with status 0.
		long time1 = System.currentTimeMillis();
		try {
			CallGraphVisualizer vis = new CallGraphVisualizer(lFile, delim);
			vis.setOutputDir(outDir);
			vis.setAnalysisTimeFilter(beginStr, endStr, duration);
			vis.setExportEnabled(enableExport);
			if (!StringParseUtility.isEmptyOrNull(sumFile)) {
				vis.setSummaryOutputFileName(sumFile);
			}
			vis.process();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println("CallGraphVisualizer took " + (System.currentTimeMillis() - time1) + " ms");
		System.exit(0);
	}

}
