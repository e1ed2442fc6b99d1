/*
 * Finds GC log files whose names match a regex, analyzes each with a DefaultGcLogAnalyzer on a
 * fixed pool of worker threads, and writes one sortable HTML summary page plus optional CSV and
 * file-list exports. process drives the run: it filters file names into fileList, hands them to
 * workers through a shared DataAccess queue, waits for the pool to end or the overall timeout to
 * pass, then calls finalizeProcessing and writeToHtml. Workers share the processor instance and
 * report back through lData, errMap and the timeout list, with map writes guarded by _synObj2.
 * Settings such as the time filter, display flags and output paths must be set before process,
 * because each worker copies them onto its analyzer when it starts a file.
 */
package com.linkedin.performance.loganalysis;

import com.linkedin.performance.fetcher2.PerfManifestApi;
import com.linkedin.performance.fetcher2.Service;
import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.filters.TimeFilterCondition;
import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.ui.PerfSummaryPage;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.DataAccess;
import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class GenericGcLogProcessor extends AbstractLogProcessor {
	
	protected String summaryFile = "gc_summary.html";
	/**
	 * Default file name filter, matched against the bare name only. "gc.log" and "app-gc.log_1"
	 * both match: the name must contain "gc", then "log" after at least one more character, and
	 * may end with underscore-separated word suffixes; the dot before "log" is unescaped, so any
	 * single character is accepted there.
	 */
	protected String _defaultPattern = "^(.*gc)(?:.*).log(_\\w+)*(?:_\\w+-\\w+){0,1}$";
	/**
	 * Sort type per summary column, keyed by the cell position getHtmlRow emits: 0 is the blank
	 * lead cell and has no entry, 1 the row number, 2 the log file link, 3 the service, then the
	 * metric cells, with keys 10 and 11 landing on the full-GC and GC performance cells.
	 */
	protected static Map<Integer, String> tableSortMap = new HashMap<Integer, String>();
	static {
		tableSortMap.put(1, "digit");
		tableSortMap.put(2, "text");
		tableSortMap.put(3, "text");
		tableSortMap.put(4, "digit");
		tableSortMap.put(5, "digit");
		tableSortMap.put(6, "digit");
		tableSortMap.put(7, "digit");
		tableSortMap.put(8, "digit");
		tableSortMap.put(9, "digit");
		tableSortMap.put(10, "text");
		tableSortMap.put(11, "text");
		tableSortMap.put(12, "digit");
		tableSortMap.put(13, "digit");
		tableSortMap.put(14, "digit");
		tableSortMap.put(15, "digit");
		tableSortMap.put(16, "digit");
		tableSortMap.put(17, "digit");
		tableSortMap.put(18, "digit");
	}

	/**
	 * Lock for resFileCopied; the flag is static, so after the first writeToHtml any processor in
	 * the JVM passes true for it.
	 */
	private static final Object _synObj11 = new Object();
	private static boolean resFileCopied = false;
	/**
	 * Display-name flags copied onto each analyzer and also passed to
	 * DefaultGcLogAnalyzer.getDisplayFileName when rows, error entries and service names are
	 * built.
	 */
	private boolean usePathRelativeToHomeDirForDisplay = true;
	private boolean useTwoLevelDirForDisplay = false;
	private boolean refactorTimes = false;

	/**
	 * Per-file error summaries keyed by absolute input path, filled by workers and read by
	 * getErrorTable after the pool ends.
	 */
	private Map<String, GCErrData> errMap = new HashMap<String, GenericGcLogProcessor.GCErrData>();
	/**
	 * Layout for the begin and end strings of setDefaultFilterCondition: four-digit year first,
	 * 24-hour clock.
	 */
	private final SimpleDateFormat timeFilterTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private FilterCondition timeFilter = null;
	private Date simulatedBeginDate = null;
	/**
	 * Port that getServiceFromFilename maps straight to "agent", skipping the manifest lookup.
	 */
	public String agentPort = "12001";
	private boolean utc = false;
	
	/**
	 * A non-empty publicAccessPattern replaces the default filter. Properties are read here, once,
	 * so a null propertyFileName means no bundle is loaded.
	 */
	public GenericGcLogProcessor(String propertyFileName, String publicAccessPattern) {
		this.propertyFileName = propertyFileName;
		if (!StringParseUtility.isEmptyOrNull(publicAccessPattern)) {
			_pattern = Pattern.compile(publicAccessPattern);
		} else {
			_pattern = Pattern.compile(_defaultPattern);
		}
		readOptions();
	}
	
	public GenericGcLogProcessor(String propertyFileName) {
		this.propertyFileName = propertyFileName;
		_pattern = Pattern.compile(_defaultPattern);
		readOptions();		
	}

	
	public boolean isUtc() {
		return utc;
	}

	public void setUtc(boolean utc) {
		this.utc = utc;
	}

	public Date getSimulatedBeginDate() {
		return simulatedBeginDate;
	}


	public void setUrl(String url) {
		this.url = url;
	}
	public void setSimulatedBeginDate(Date simulatedBeginDate) {
		this.simulatedBeginDate = simulatedBeginDate;
	}

	
	public void setRefactorTimes(boolean refactorTimes) {
		this.refactorTimes = refactorTimes;
	}

	
	public void setUseTwoLevelDirForDisplay(boolean use) {
		this.useTwoLevelDirForDisplay = use;
	}

	
	/**
	 * Workers call this in parallel, so the increment is done under _synObj3.
	 */
	private void incrementNumberOfFilesProcessed() {
		synchronized (_synObj3) {
			numberOfFilesProcessed++;
		}
	}
	
	public void setLogging(boolean log) {
		DefaultGcLogAnalyzer.setLogging(log);
	}
	
	/**
	 * A positive duration wins over an end time. Begin plus duration gives a window starting at
	 * begin; begin plus end with no positive duration gives begin to end; end plus duration gives
	 * a window ending at end; begin alone or end alone leaves the filter unchanged. A parse error
	 * is printed and also leaves the earlier filter in place, since assignment comes after every
	 * parse.
	 */
	@Override
	public void setDefaultFilterCondition(String beginStr, String endStr, long duration) {
		try {
			if (!StringParseUtility.isEmptyOrNull(beginStr)) {
				Date begDate = timeFilterTimeFormat.parse(beginStr);
				if (duration > 0) {
					timeFilter = TimeFilterCondition.getTimeFilter(begDate, duration);
				} else if (!StringParseUtility.isEmptyOrNull(endStr)) {
					Date endDate = timeFilterTimeFormat.parse(endStr);
					timeFilter = TimeFilterCondition.getTimeFilter(begDate, endDate);
				}
			} else if (!StringParseUtility.isEmptyOrNull(endStr)) {
				Date endDate = timeFilterTimeFormat.parse(endStr);
				if (duration > 0) {
					timeFilter = TimeFilterCondition.getTimeFilter(duration, endDate);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Null keys are dropped; a second entry for the same key replaces the first.
	 */
	protected void addToErrorData(String key, GCErrData ged) {
		synchronized (_synObj2) {
			if (key != null) {
				errMap.put(key, ged);
			}
		}
	}
	
	/**
	 * A duplicate key is only logged, and the first entry is kept.
	 */
	private void addToGcProcessedData(String key, GenericLogProcessedData gpd) {
		synchronized (_synObj2) {
			if (!lData.containsKey(key)) {
				lData.put(key, gpd);
			} else {
				// THIS SHOULD NOT HAPPEN
				System.out.println("THIS SHOULD NOT HAVE HAPPENED. KEY IS ALWAYS UNIQUE FOR GC LOG PROCESSOR.");
			}
		}
	}
	

	/**
	 * Copies per-type properties and processor flags onto an analyzer before it runs. Keys are
	 * "performance.loganalysis." + type + "default." + suffix, so with type "gc." the chart flag
	 * comes from "performance.loganalysis.gc.default.plotsummarychart". The analyzer must be a
	 * DefaultGcLogAnalyzer, since several casts below are unconditional.
	 */
	@Override
	protected void applySpecificSettings(String fileName, LogAnalyzer2 la, String type) throws Exception {
		if (allProperties.containsKey("performance.loganalysis." + type + "default" + ".plotsummarychart")) 
			la.setPlotSummaryGraph(validateBoolean(allProperties.get("performance.loganalysis." + type + "default" + ".plotsummarychart"), true));
		if (allProperties.containsKey("performance.loganalysis." + type + "default" + ".addmemorytable")) 
			((DefaultGcLogAnalyzer) la).setAddMemoryTable(validateBoolean(allProperties.get("performance.loganalysis." + type + "default" + ".addmemorytable"), true));
		if (allProperties.containsKey("performance.loganalysis." + type + "default" +".addpausetable")) 
			((DefaultGcLogAnalyzer) la).setAddPauseTable(validateBoolean(allProperties.get("performance.loganalysis." + type + "default" + ".addpausetable"), true));
		if (allProperties.containsKey("performance.loganalysis." + type + "default" +".summarychartdimension")) {
			// Needs two integers; a null result leaves the chart size as the analyzer had it.
			int[] tres = validateIntegerArray(allProperties.get("performance.loganalysis." + type + "default" + ".summarychartdimension"), 2);
			if (tres != null) {
				la.setSummaryChartDimension(tres[0], tres[1]);
			}
		}
		// Without the property, images go to a folder named "images".
		if (allProperties.containsKey("performance.loganalysis." + type + "default" +".imagesfolder")) {
			la.setImagesFolder(validateString(allProperties.get("performance.loganalysis." + type + "default" + ".imagesfolder"), "images"));
		} else {
			la.setImagesFolder("images");
		}
		((DefaultGcLogAnalyzer) la).setUsePathRelativeToHomeDirForDisplay(usePathRelativeToHomeDirForDisplay);
		((DefaultGcLogAnalyzer) la).setUseTwoLevelDirForDisplay(useTwoLevelDirForDisplay);
		((DefaultGcLogAnalyzer) la).setRefactorTimes(refactorTimes);
		la.setOutputFolder(getOutputFolder(type));
		// Only set when a filter exists, so without begin or end options analyzers keep their own
		// default.
		if (timeFilter != null) {
			((DefaultGcLogAnalyzer) la).setFilterCondition(timeFilter);
		}
		la.setExportEnabled(isExportDetailedData());
		la.setExportOutputDir(getExportOutputDir());
		if (simulatedBeginDate != null) {
			((DefaultGcLogAnalyzer) la).setSimulatedBeginDate(getSimulatedBeginDate());
		}
	}
	
	/**
	 * Cell order must match getTableHeadings and the keys of tableSortMap, since sorting and the
	 * default sort column refer to positions. The file cell shows the display name, carries the
	 * absolute path as a tooltip and links to the analyzer's own page.
	 */
	@Override
	protected String getHtmlRow(GenericLogProcessedData gpd, int cnt, String fileName) throws Exception {
		String result = "";
		GcSummaryData pd = gpd.getGcSummaryData();
		result = result + "<tr class=\"even\"> \n <td> </td> \n";
		result = result + "<td> " + cnt + " </td>\n";
		result = result + "<td title=\"" + gpd.getGcAbsoluteInputFileName() + "\">" + "<a href=\"" + gpd.getGcProcessedFileName() + "\">" + fileName + "</a>" + " </td>\n";
		result = result + "<td>" + getServiceFromFilename(fileName) + "</td>";
		result = result + "<td> " + pd.getFootPrint() + " </td>\n";
		result = result + "<td> " + pd.getFreedMemory() + " </td>\n";
		result = result + "<td> " + pd.getFreedMemPerMin() + " </td>\n";
		result = result + "<td> " + pd.getTotalTime() + " </td>\n";
		result = result + "<td> " + pd.getAccPauses() + " </td>\n";
		result = result + "<td> " + pd.getThroughput() + " </td>\n";
		result = result + "<td> " + pd.getFullGcPerformance() + " </td>\n";
		result = result + "<td> " + pd.getGcPerformance() + " </td>\n";
		result = result + "<td> " + pd.getCmsCount() + " </td>\n";
		result = result + "<td> " + pd.getFullGcCount() + " </td>\n";
		result = result + "<td> " + pd.getSystemFullGcCount() + " </td>\n";
		result = result + "<td> " + pd.getGcFailureCount() + " </td>\n";
		result = result + "<td> " + pd.getCmsCountPerHour() + " </td>\n";
		result = result + "<td> " + pd.getFullGcCountPerHour() + " </td>\n";
		result = result + "<td> " + pd.getGcFailureCountPerHour() + " </td>\n";
		result = result + "</tr>\n";
		return result;
	}
	
	/**
	 * Expects a display name shaped like "dir/host:port/file". With "logs/h1:12001/gc.log" and the
	 * default agentPort the result is "agent". With port 8080 and file "x_search_1.log", splitting
	 * on "_" gives three parts and the middle one, "search", is returned. Otherwise the manifest
	 * at url is queried for host and port and the names are joined with "|". Any exception, such
	 * as a name without ":", a non-agent port with no "/" after it, or an empty service list,
	 * yields "unknown".
	 */
	protected String getServiceFromFilename(String filename) {
		try {
			String[] splits = filename.split(":");
			String host = "";
			if(splits[0].contains("/")) {
				String[] hostSplit = splits[0].split("/");
				host = hostSplit[hostSplit.length-1];
			}
			else {
				host = splits[0];
			}
			String[] filenameSplit = splits[1].split("/");
			String port = filenameSplit[0];

			if(port.equals(agentPort)) {
				return "agent";
			}
			String[] fe = filenameSplit[1].split("_");
			if(fe.length == 3) {
				return fe[1];
			}

			// Reached from workers and from every HTML and CSV row, so the manifest can be queried
			// more than once per file.
			PerfManifestApi perfManifestApi = new PerfManifestApi();
			perfManifestApi.addSource(url);
			List<Service> serviceList = perfManifestApi.getService(host, port);
			String service = "";
			for(Service s : serviceList)
			{
				service += s.getService() + "|";
			}
			return service.substring(0, service.length() -1);
		}
		catch (Exception e) {
			return "unknown";
		}
	}
	/**
	 * Each data row writes the path, the service and fifteen metric values, so summaryExportArray
	 * has to list those sixteen names in the same order for the columns to line up.
	 */
	@Override
	protected void appendHeadersToCsv() throws Exception {
		csvBuffer.append("##BEGINTABLE:GC LOG ANALYSIS SUMMARY" + "\n");
		csvBuffer.append("Log File");
		for (int i=0; i<DefaultGcLogAnalyzer.summaryExportArray.length; i++) {
			csvBuffer.append("," + DefaultGcLogAnalyzer.summaryExportArray[i]);
		}
		csvBuffer.append("\n");
	}
	
	/**
	 * Uses the export variant of the summary data, unlike getHtmlRow; a null gpd writes nothing,
	 * not even an empty line. The three per-hour rates go through
	 * PerformanceManager.truncateNumber with 4.
	 */
	@Override
	protected void appendToCsv(GenericLogProcessedData gpd, int cnt, String fileName) throws Exception {
		if (gpd != null) {
			GcSummaryData pd = gpd.getGcSummaryDataForExport();
			csvBuffer.append(gpd.getGcAbsoluteInputFileName());
			csvBuffer.append("," + getServiceFromFilename(fileName));
			csvBuffer.append("," + pd.getFootPrint());
			csvBuffer.append("," + pd.getFreedMemory());
			csvBuffer.append("," + pd.getFreedMemPerMin());
			csvBuffer.append("," + pd.getTotalTime());
			csvBuffer.append("," + pd.getAccPauses());
			csvBuffer.append("," + pd.getThroughput());
			csvBuffer.append("," + pd.getFullGcPerformance());
			csvBuffer.append("," + pd.getGcPerformance());
			csvBuffer.append("," + pd.getCmsCount());
			csvBuffer.append("," + pd.getFullGcCount());
			csvBuffer.append("," + pd.getSystemFullGcCount());
			csvBuffer.append("," + pd.getGcFailureCount());
			csvBuffer.append("," + PerformanceManager.truncateNumber(pd.getCmsCountPerHour(), 4));
			csvBuffer.append("," + PerformanceManager.truncateNumber(pd.getFullGcCountPerHour(), 4));
			csvBuffer.append("," + PerformanceManager.truncateNumber(pd.getGcFailureCountPerHour(), 4));
			csvBuffer.append("\n");
		}
	}

	/**
	 * After the blank cell, Group ID and Log File, the names from getSummaryArray must follow the
	 * service-then-metrics order getHtmlRow writes.
	 */
	@Override
	protected String getTableHeadings() {
		String[] summaryArray = DefaultGcLogAnalyzer.getSummaryArray();
		String result = "<thead>\n";
		result = result + "<tr>\n";
		result = result + "<th style=\"padding: 0; margin: 0;\"></th>\n";
		result = result + "<th>Group ID</th>\n";
		result = result + "<th>" + "Log File" + "</th>\n";
		for (int i=0; i<summaryArray.length; i++) {
			result = result + "<th>" + summaryArray[i] + "</th>\n";
		}
		result = result + "</tr>\n";
		result = result + "</thead>\n";
		return result;
	}
	
	/**
	 * Copies every bundle key into allProperties. A missing bundle is printed and the run goes on
	 * with the fallbacks in applySpecificSettings; a null name skips loading.
	 */
	@Override
	protected void readOptions() {
		if (propertyFileName != null) {
			try {
				ResourceBundle resource = ResourceBundle.getBundle(propertyFileName);
				Enumeration<String> ens = resource.getKeys();
				while (ens.hasMoreElements()) {
					String key = ens.nextElement();
					String value = resource.getString(key);
					allProperties.put(key, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("GenericGcLogProcessor: Error in finding property file. Trying to use default values for Processing");
			}
		}
	}
	
	/**
	 * Runs once per instance: a second call returns at once, even after the first has finished.
	 */
	@Override
	public void process() throws Exception {
		if (isProcessed) {
			// ignore the call if the process is already running
			return;
		}
		isProcessed = true;
		// Only the key set of allFiles is read below, as the candidate paths.
		Map<String, String> allFiles = new HashMap<String, String>();
		getAllFileNames(allFiles);
		filesP = new HashMap<String, Integer>();
		fileList = new ArrayList<String>();

		for (String key : allFiles.keySet()) {
			boolean rejected = true;
			File tFl = new File(key);
			String fName = tFl.getName();
			// The pattern sees only the file name, so "/var/x/gc.log" is tested as "gc.log".
			Matcher mat = _pattern.matcher(fName);
			if (mat.matches() && (!filesP.containsKey(key))) {
				rejected = false;
				filesP.put(key, 3);
				fileList.add(key);
			}
			if (rejected) {
				System.out.println("Not Processing File: " + key);
				addToRejectedMap(key);
			}
		}
		
		// With no matches the run ends here, and no page or CSV is written.
		if (fileList.size() == 0) {
			System.out.println("Nothing To Process");
			return;
		}
		
		// Shared work queue; each worker pulls paths from it until it returns null.
		_data = new DataAccess(fileList.toArray(), 1);
		int dSize = fileList.size();
		// Only shrinks the pool when autoAdjustThreads is set: 5 threads for 2 files become 2. A
		// count of zero or less makes newFixedThreadPool throw IllegalArgumentException.
		if (_numThreads > dSize && autoAdjustThreads) {
			_numThreads = dSize;
		}
		ExecutorService threadExecutor = Executors.newFixedThreadPool(_numThreads);
		// Each task is a long-lived worker that loops over the queue, not one task per file.
		for (int i = 0; i < _numThreads; i++) {
			try {
				threadExecutor.execute(new GenericGCLogProcessingThread(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// shutdown only stops new submissions; running workers keep draining the queue.
		threadExecutor.shutdown();
		
		// Waiting for all the threads to terminate
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		boolean forceExit = false;
		long currTime = System.currentTimeMillis();
		
		// timeout is in seconds, compared against elapsed milliseconds: a value of 600 stops
		// waiting after 600000 ms, checked every 500 ms.
		if (timeout > 0) {
			while (!threadExecutor.isTerminated()) {
				if (System.currentTimeMillis() - currTime >= timeout * 1000) {
					forceExit = true;
					break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			while (!threadExecutor.isTerminated()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// shutdownNow interrupts the workers, whose loops test the interrupt flag; the summary is
		// still built from whatever results were stored by then.
		if (forceExit) {
			try {
				threadExecutor.shutdownNow();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String pubHtml = finalizeProcessing();
		writeToHtml(pubHtml);
	}
	
	/**
	 * Rows follow HashMap order, so the numbering has no relation to path order.
	 */
	private String getErrorTable() {
		String result = "<table>\n";
		result = result + "<thead>\n";
		result = result + "<tr>\n";
		result = result + "<th style=\"padding: 0; margin: 0;\"></th>\n";
		result = result + "<th>Group Id</th>\n";
		result = result + "<th>Log File</th>\n";
		result = result + "<th>Error Count</th>\n";
		result = result + "<th>Total Lines</th>\n";
		result = result + "</tr>\n";
		result = result + "</thead>\n";
		result = result + "<tbody>\n";
		
		int cnt=0;
		for (String key : errMap.keySet()) {
			cnt++;
			GCErrData ged = errMap.get(key);
			result = result + "<tr class=\"even\"> \n <td> </td> \n";
			result = result + "<td> " + cnt + " </td>\n";
			result = result + "<td> " + ged.getDisplayFileName() + " </td>\n";
			result = result + "<td> " + ged.getErrorCount() + " </td>\n";
			result = result + "<td> " + ged.getTotalLineCount() + " </td>\n";
			result = result + "</tr>";
		}

		result = result + "</tbody> \n </table>\n";
		return result;
	}

	/**
	 * Lists names recorded through addToTimeoutList, numbered in list order.
	 */
	private String getTimeoutTable() {
		String result = "<table>\n";
		result = result + "<thead>\n";
		result = result + "<tr>\n";
		result = result + "<th style=\"padding: 0; margin: 0;\"></th>\n";
		result = result + "<th>Group Id</th>\n";
		result = result + "<th>Log File</th>\n";
		result = result + "</tr>\n";
		result = result + "</thead>\n";
		result = result + "<tbody>\n";
		
		int cnt=0;
		for (String key : timeoutList) {
			cnt++;
			result = result + "<tr class=\"even\"> \n <td> </td> \n";
			result = result + "<td> " + cnt + " </td>\n";
			result = result + "<td> " + key + " </td>\n";
			result = result + "</tr>";
		}

		result = result + "</tbody> \n </table>\n";
		return result;
	}

	
	/**
	 * Writes the summary table, plus a timeout table and an error table when they have entries, to
	 * summaryFile inside the "gc." output folder.
	 */
	@Override
	public void writeToHtml(String result) throws Exception {
		// The static flag is read and set under the static lock so concurrent writers see it
		// change once.
		synchronized (_synObj11) {
			PerfSummaryPage.processResourceFiles(getOutputFolder("gc."), resFileCopied);
			resFileCopied = true;
		}
		List<PerfUITable> list = new ArrayList<PerfUITable>();
		PerfUITable tab = new PerfUITable();
		tab.setTable(result);
		tab.setTitle("GC LOG ANALYSIS SUMMARY");
		tab.setCollapsible(true);
		// Column 15 is the GC failure count cell in getHtmlRow's layout.
		tab.setDefaultSortedColumn(15, false);
		tab.setSortable(true);
		tab.setHeaderMap(tableSortMap);
		list.add(tab);
		
		if (timeoutList.size() > 0) {
			String res1 = getTimeoutTable();
			PerfUITable tab1 = new PerfUITable();
			tab1.setTable(res1);
			tab1.setTitle("LOG ANALYSIS TIMEOUTS");
			tab1.setCollapsible(false);
			tab1.setSortable(true);
			Map<Integer, String> debugHdrMap = new HashMap<Integer, String>();
			debugHdrMap.put(1, "digit");
			debugHdrMap.put(2, "text");
			tab1.setHeaderMap(debugHdrMap);
			list.add(tab1);
		}
		if (errMap.size() > 0) {
			String res1 = getErrorTable();
			PerfUITable tab1 = new PerfUITable();
			tab1.setTable(res1);
			tab1.setTitle("GC LOG ANALYSIS DEBUG");
			tab1.setCollapsible(false);
			tab1.setSortable(true);
			Map<Integer, String> debugHdrMap = new HashMap<Integer, String>();
			debugHdrMap.put(1, "digit");
			debugHdrMap.put(2, "text");
			debugHdrMap.put(3, "digit");
			debugHdrMap.put(4, "digit");
			tab1.setHeaderMap(debugHdrMap);
			list.add(tab1);
		}

		PerfTablePage ptp = new PerfTablePage();
		// Failures building the processed-file tables are swallowed, so the page is still written
		// without them.
		if (isDisplayLogFilesProcessed()) {
			try {
				List<PerfUITable> procList = getAllProcessedFileTable();
				if (procList != null) {
					for (PerfUITable pu : procList) {
						if (pu != null) {
							list.add(pu);
						}
					}
				}
			} catch (Exception e) {}
		}
		ptp.addTable(list);
		
		String absOutFileName = getOutputFolder("gc.") + File.separator + summaryFile;
		System.out.println("GenericGcLogProcessor writing " + absOutFileName);
		ptp.writeTo(absOutFileName);
		
		// With an export directory the CSV keeps the page's name with ".csv" and goes there;
		// otherwise it sits beside the page, so "gc_summary.html" becomes "gc_summary.csv". The
		// ".list" file of paths always goes beside the page. replace swaps every ".html" in the
		// path, not only the suffix.
		if (isExportDataToCsv()) {
			String csvExportFilePath = null;
			if (getExportOutputDir() != null && !getExportOutputDir().isEmpty()) {
				String name = new File(absOutFileName).getName();
				csvExportFilePath = getExportOutputDir() + File.separator + name.replace(".html", ".csv");
			} else {
				csvExportFilePath = absOutFileName.replace(".html", ".csv");
			}

			Writer csvFileWriter = StringParseUtility.getWriterToFile(StringParseUtility.createFile(csvExportFilePath), false);
			csvFileWriter.write(getSummaryCsvData());
			csvFileWriter.flush();
			csvFileWriter.close();
			// ProcessedFileList
			try {
				// fileList holds every name that passed the pattern, including files that timed
				// out or had no data.
				StringBuffer psb = new StringBuffer("");
				for (String str : fileList) {
					psb.append(str + "\n");
				}
				String csvExportFilePath1 = absOutFileName.replace(".html", ".list");

				Writer csvFileWriter1 = StringParseUtility.getWriterToFile(StringParseUtility.createFile(csvExportFilePath1), false);
				csvFileWriter1.write(psb.toString());
				csvFileWriter1.flush();
				csvFileWriter1.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Re-sorts lData into a TreeMap by absolute path so Group ID numbers follow path order, and
	 * the same numbering and display names feed both HTML and CSV rows. The CSV header and end
	 * marker are appended to csvBuffer on each call.
	 */
	@Override
	protected String finalizeProcessing() throws Exception {
		String result = "";				
		result = result + "<table>\n";
		result = result + getTableHeadings();
		result = result + "<tbody>\n";
		lData = new TreeMap<String, GenericLogProcessedData>(lData);
		int cnt = 0;
		appendHeadersToCsv();
		for (String key : lData.keySet()) {
			GenericLogProcessedData gpd = lData.get(key);
			cnt++;
			String tFile = DefaultGcLogAnalyzer.getDisplayFileName(key, useTwoLevelDirForDisplay, usePathRelativeToHomeDirForDisplay);
			result = result + getHtmlRow(gpd, cnt, tFile);
			appendToCsv(gpd, cnt, tFile);
		}
		csvBuffer.append("##ENDTABLE:GC LOG ANALYSIS SUMMARY");
		result = result + "</tbody> \n </table>\n";
		return result;
	}

	/**
	 * Pool worker; all its state lives on the shared processor reached through _glp.
	 */
	private static class GenericGCLogProcessingThread implements Runnable {
		private GenericGcLogProcessor _glp = null;

		public GenericGCLogProcessingThread(GenericGcLogProcessor glp) {
			_glp = glp;
		}
		
		/**
		 * With a positive timeout the analysis runs on its own single-thread executor while this
		 * thread waits up to timeoutInMs; on timeout or failure the task is cancelled with
		 * interruption and the exception rethrown. future.get delivers a failure inside
		 * la2.process wrapped in an ExecutionException, and a timeout as TimeoutException. Zero or
		 * less runs the analysis inline with no limit.
		 */
		public void processFile(final LogAnalyzer2 la2, long timeoutInMs) throws Exception {
			FutureTask<String> future = new FutureTask<String>(new Callable<String>() {
				@Override
				public String call() throws Exception {
					la2.process();
					return "Success";
				}
			});
			if (timeoutInMs > 0) {
				ExecutorService executor = Executors.newSingleThreadExecutor();
				executor.submit(future);
				try {
					future.get(timeoutInMs, TimeUnit.MILLISECONDS);
				} catch (Exception e) {
					future.cancel(true);
					executor.shutdown();
					throw e;
				}
				executor.shutdown();
			} else {
				la2.process();
			}
		}

		/**
		 * Loops until the queue yields null or the thread is interrupted; an exception for one
		 * file is printed and the loop moves on.
		 */
		@Override
		public void run() {
			boolean keepRunning = true;
			// put everything into the try block. if any exception is thrown.. let us know and the loop should continue
			while (keepRunning && !Thread.currentThread().isInterrupted()) {
				long time1 = System.currentTimeMillis();
				String iFileName = null;
				try {
					String obj = (String) _glp._data.nextOnceOnly();
					if (obj == null) {
						keepRunning = false;
					}
					if (keepRunning) {
						// UTC, then the "gc." properties and flags, then the service name are set
						// before processFile runs the analyzer.
						DefaultGcLogAnalyzer la = new DefaultGcLogAnalyzer(obj);
						la.setUtc(_glp.isUtc());
						iFileName = la.getAbsoluteInputFileName();
						System.out.println("GenericGcLogProcessor processing " + iFileName);
						_glp.applySpecificSettings(null, la, "gc.");
						la.setServiceName(_glp.getServiceFromFilename(DefaultGcLogAnalyzer.getDisplayFileName(iFileName, _glp.useTwoLevelDirForDisplay, _glp.usePathRelativeToHomeDirForDisplay)));
						// The count rises before analysis, so files that later fail or time out
						// are included.
						_glp.incrementNumberOfFilesProcessed();
						// Per-file limit in milliseconds, separate from the overall timeout in
						// process.
						long tout = _glp.getForceTimeOut();
						// add timeout
						processFile(la, tout);
						// Only files with data get a page and a summary row; a file without data
						// can still reach the error table below.
						if (la.hasData()) {
							la.writeToHtml();
							GenericLogProcessedData glpd = la.getProcessedData();
							_glp.addToGcProcessedData(iFileName, glpd);
						} else {
							System.out.println("GenericGcLogProcessor found no matching data in " + iFileName);
						}
						if (la.hasError()) {
							GCErrData ged = new GCErrData();
							ged.setFileName(iFileName);
							String tFile = DefaultGcLogAnalyzer.getDisplayFileName(iFileName, _glp.useTwoLevelDirForDisplay, _glp.usePathRelativeToHomeDirForDisplay);
							ged.setDisplayFileName(tFile);
							ged.setErrorCount(la.getErrorCount());
							ged.setTotalLineCount(la.getTotalLineCount());
							_glp.addToErrorData(iFileName, ged);
						}
						System.out.println("GenericGcLogProcessor processed " + iFileName + " in " + (System.currentTimeMillis() - time1) + " ms");
					}
				} catch (Exception e) {
					// Only a TimeoutException from processFile marks the file as timed out; other
					// failures, including wrapped analyzer errors, are just printed.
					if (e instanceof TimeoutException) {
						_glp.addToTimeoutList(iFileName);
					}
					System.out.println("EXCEPTION in processing  file: " + iFileName);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A null or blank name keeps the current one; the result always ends in ".html", so "report"
	 * becomes "report.html" and "report.htm" becomes "report.htm.html".
	 */
	@Override
	public void setOutputFileName(String name) {
		if (!StringParseUtility.isEmptyOrNull(name)) {
			summaryFile = name.trim();
		}		
		if (!summaryFile.endsWith(".html")) {
			summaryFile = summaryFile + ".html";
		}
	}

	/**
	 * Per-file error counts shown in the debug table; displayFileName is what the table shows,
	 * fileName the absolute path.
	 */
	public static class GCErrData {
		private String fileName = null;
		private int errorCount = 0;
		private int totalLineCount = 0;
		private String displayFileName = null;

		public String getDisplayFileName() {
			return displayFileName;
		}

		public void setDisplayFileName(String displayFileName) {
			this.displayFileName = displayFileName;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}


		public int getErrorCount() {
			return errorCount;
		}

		public void setErrorCount(int errorCount) {
			this.errorCount = errorCount;
		}

		public int getTotalLineCount() {
			return totalLineCount;
		}

		public void setTotalLineCount(int totalLineCount) {
			this.totalLineCount = totalLineCount;
		}
	}

	/**
	 * Command-line entry point; -in is required and takes a comma-separated list of files and
	 * directories.
	 */
	public static void main(String[] args) {
		String usageInfo = "Options";
		Options options = new Options();
		options.addOption("in",true, "REQUIRED: Comma separated list of Input sources (files and/or directories)");
		options.addOption("t",true, "Number of threads to process logs");
		options.addOption("o",true, "Output directory");
		options.addOption("of",true, "Output file name");
		options.addOption("duration",true, "Filter duration in seconds");
		options.addOption("timeout",true, "Time out for process");
		options.addOption("pattern",true, "Pattern");
		options.addOption("utc",true, "If timezone to use it UTC");
		options.addOption("usetwodirdisplay",false, "Use two level of directory display");
		options.addOption("fixtimes",false, "Fix time stamps in GC logs");
		options.addOption("begin",true, "Begin Filter Time");
		options.addOption("end",true, "End Filter Time");
		options.addOption("csv",false, "If Export Summary to CSV format");
		options.addOption("export",false, "If Export detailed data to export format");
		options.addOption("dlf",false, "Display Log Files Processed");
		options.addOption("to",true, "Timeout per file");
		options.addOption("startdate",true, "Datestamp when the container started");
		options.addOption("exportdir",true, "Output directory for export data");
		options.addOption("url",true, "manifest url");

		CommandLine cmd = null;
		CommandLineParser parser = new PosixParser();

		try {
			cmd = parser.parse(options, args);
		} catch (ParseException e) {
			System.err.println("Error parsing arguments");
			e.printStackTrace();
			System.exit(1);
		}

		if (!cmd.hasOption("in")) {
			System.out.println("At least option -in is required");
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		}

		String iDir = null;
		if (cmd.hasOption("in")) {
			iDir = cmd.getOptionValue("in").trim();
		}

		String[] iDirs = null;
		if (!StringParseUtility.isEmptyOrNull(iDir)) {
			iDirs = iDir.split(",");
		}

		String outDir = null;
		if (cmd.hasOption("o")) {
			outDir = cmd.getOptionValue("o").trim();
		}

		// Defaults to 5 threads; an unparseable -t falls back to 1.
		int numThreads = 5;
		if (cmd.hasOption("t")) {
			try {
				numThreads = Integer.parseInt(cmd.getOptionValue("t").trim());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				numThreads = 1;
			}
		}

		String beginStr = null;
		if (cmd.hasOption("begin")) {
			beginStr = cmd.getOptionValue("begin").trim();
		}

		String endStr = null;
		if (cmd.hasOption("end")) {
			endStr = cmd.getOptionValue("end").trim();
		}

		String exportD = null;
		if (cmd.hasOption("exportdir")) {
			exportD = cmd.getOptionValue("exportdir").trim();
		}
		
		// -1 means unset here and for the overall and per-file timeouts below; a value that fails
		// to parse stays -1.
		long duration = -1;
		if (cmd.hasOption("duration")) {
			try {
				duration = Long.parseLong(cmd.getOptionValue("duration").trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		long tout = -1;
		if (cmd.hasOption("timeout")) {
			try {
				tout = Long.parseLong(cmd.getOptionValue("timeout").trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String patt = null;
		if (cmd.hasOption("pattern")) {
			patt = cmd.getOptionValue("pattern").trim();
		}

		boolean log = false;

		boolean useTwoDir = false;
		if (cmd.hasOption("usetwodirdisplay")) {
			useTwoDir = true;
		}

		boolean fixTimes = false;
		if (cmd.hasOption("fixtimes")) {
			fixTimes = true;
		}

		// Only "true" or "on", in any case, turn UTC on.
		boolean useUtc = false;
		if (cmd.hasOption("utc")) {
			String tUtc = cmd.getOptionValue("utc").trim();
			if ("true".equalsIgnoreCase(tUtc) || "on".equalsIgnoreCase(tUtc)) {
				useUtc = true;
			}
		}

		String oFile = null;
		if (cmd.hasOption("of")) {
			oFile = cmd.getOptionValue("of").trim();
		}

		boolean exportToCsv = false;
		if (cmd.hasOption("csv")) {
			exportToCsv = true;
		}

		boolean exportDetailedData = false;
		if (cmd.hasOption("export")) {
			exportDetailedData = true;
		}

		boolean dlf = false;
		if (cmd.hasOption("dlf")) {
			dlf = true;
		}

		long ftout = -1;
		if (cmd.hasOption("to")) {
			try {
				ftout = Long.parseLong(cmd.getOptionValue("to").trim());
			} catch (Exception e) {
			}
		}

		String url = "";
		if(cmd.hasOption("url")){
			url = cmd.getOptionValue("url");
		}
		// Uses the same layout as the filter times; "none" or an unparseable value leaves the
		// simulated begin date unset.
		Date sDate = null;
		String starteDate = null;
		try {
			if (cmd.hasOption("startdate")) {
				starteDate = cmd.getOptionValue("startdate").trim();
				if (!"none".equalsIgnoreCase(starteDate.trim())) {
					SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					sDate = sd.parse(starteDate);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		long time1 = System.currentTimeMillis();

		try {
			// With a null property name every lookup in applySpecificSettings misses, so only its
			// fallbacks apply, such as the "images" folder.
			GenericGcLogProcessor glp = new GenericGcLogProcessor(null);
			// Set other options
			glp.setExportDataToCsv(exportToCsv);
			glp.setExportDetailedData(exportDetailedData);
			glp.setExportOutputDir(exportD);
			glp.setUtc(useUtc);
			if (sDate != null) {
				glp.setSimulatedBeginDate(sDate);
			}
			if (ftout > 0) {
				glp.setForceTimeOut(ftout);
			}
			if (dlf) {
				glp.setDisplayLogFilesProcessed(dlf);
			}
			// set all command line options
			glp.setLogging(log);
			glp.setUseTwoLevelDirForDisplay(useTwoDir);
			glp.setRefactorTimes(fixTimes);
			// Replaces the file name pattern the constructor compiled.
			if (patt != null) {
				glp.setPattern(patt);
			}
			if (iDirs != null) {
				for (int i=0; i<iDirs.length; i++) {
					glp.addInputDirectory(iDirs[i].trim());
				}
			}
			if (tout > 0) {
				glp.setTimeOut(tout);
			}
			glp.setDefaultOutputFolder(outDir);
			glp.setOutputFileName(oFile);
			glp.setNumberOfThreads(numThreads);
			glp.setUrl(url);
			// Every setter runs before process, as workers read these settings when each file
			// begins.
			glp.setDefaultFilterCondition(beginStr, endStr, duration);
			glp.process();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Printed even when processing threw, since the exception is caught above.
		System.out.println("GenericGcLogProcessor took " + (System.currentTimeMillis() - time1) + " ms");

	}

}
