/*
 * Reads a JVM garbage-collection log from a local path or an http/https URL and parses it with
 * GcDataReader2 into a GCModel. It turns the model's statistics into two parallel string maps, one
 * formatted for HTML display and one holding plain numbers for export. process() does the parsing
 * once per instance; getMatchCount, getProcessedData, getSummaryRow and getTableHtml call it
 * lazily when it has not yet run. getTableHtml builds summary, memory and pause tables, can plot a
 * PNG chart of pauses and heap use, and feeds the same values to the export buffer inherited from
 * the base class; writeToHtml then writes the page and the export file. An instance counter, the
 * host name, the home directory and a label-to-export-heading map are static, shared by all
 * instances and set up in the static initializer.
 */
package com.linkedin.performance.loganalysis;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.loganalysis2.GcDataReader2;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.performance.utils.GenericRuntimeCommandExecutor;
import com.linkedin.util.HtmlCreator;
import com.linkedin.util.PlotGraphs;
import com.linkedin.util.StringParseUtility;
import com.tagtraum.perf.gcviewer.DataReader;
import com.tagtraum.perf.gcviewer.GCEvent;
import com.tagtraum.perf.gcviewer.GCModel;
import com.tagtraum.perf.gcviewer.imp.DataReaderSun1_4_0;
import com.tagtraum.perf.gcviewer.imp.DataReaderSun1_5_0;
import com.tagtraum.perf.gcviewer.util.MemoryFormat;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.jfree.chart.ChartUtilities;

public class DefaultGcLogAnalyzer extends AbstractLogAnalyzer2 {

	/**
	 * The path or URL exactly as given; process() opens it again, while the constructor derives
	 * the short and absolute names from it.
	 */
	private String fileName = null;
	private String inputFileName = null;
	private String absInputFileName = null;
	/**
	 * Per-instance number taken from the shared counter under the _synObject lock, so instances in
	 * one JVM get distinct values for their HTML and PNG names.
	 */
	private int _id = 0;
	private static int counter = 0;
	private final static Object _synObject = new Object();
	private final static String fileNameSuffix = "gc";

	/**
	 * The formatters stay null until process() creates them, so sigmaMemoryFormat and the display
	 * strings can only be built inside or after process().
	 */
	private NumberFormat pauseFormatter;
	private NumberFormat throughputFormatter;
	private NumberFormat footprintFormatter;
	private NumberFormat footprintSlopeFormatter;
	private NumberFormat sigmaFormatter;

	private NumberFormat percentFormatter;
	private NumberFormat gcTimeFormatter;
	private MemoryFormat sigmaMemoryFormatter;

	/**
	 * Each label is both a key of the two analysis maps and the column heading shown in the HTML
	 * tables, so changing its text changes both.
	 */
	private final static String acc_pauses = "Acc pauses (s)";
	private final static String acc_fullgcpauses = "Acc full GC";
	private final static String acc_gcpauses = "Acc GC";

	private final static String avg_pause = "Avg Pause";
	private final static String avg_fullgcpause = "Avg full GC";
	private final static String avg_gcpause = "Avg GC";
	private final static String min_pause = "Min Pause";
	private final static String max_pause = "Max Pause";
	private final static String total_time = "Total Time (Min)";
	private final static String service = "Service";
	private final static String footprint = "Footprint (M)";
	private final static String footprintafterfullgc = "Avg after full GC";
	private final static String slopeafterfullgc = "Slope full GC";
	private final static String slopeaftergc = "Slope GC";
	private final static String footprintaftergc = "Avg after GC";
	private final static String throughput = "Throughput(%)";
	private final static String freedmemory = "Freed Memory (M)";
	private final static String freedmemorypermin = "Freed Mem(K)/Min";
	private final static String freedmemorybyfullgc = "Freed by full GC";
	private final static String avgfreedmemorybyfullgc = "Avg freed full GC";
	private final static String freedmemorybygc = "Freed by GC";
	private final static String avgfreedmemorybygc = "Avg freed GC";
	private final static String avgrelativepostgcincrease = "Avg rel inc after GC";
	private final static String avgrelativepostfullgcincrease = "Avg rel inc after FGC";

	private final static String performance_fullgc = "Full GC Performance";
	private final static String performance_gc = "GC Performance";
	private final static String cms_counts = "CMS Count";
	private final static String gc_failures = "GC Failure Count";
	private final static String full_gc_counts = "Full Gc Count";
	private final static String system_full_gc_counts = "System Full Gc Count";

	private final static String cms_count_per_hour = "CMS/Hour";
	private final static String full_gc_count_per_hour = "Full Gc/Hour";
	private final static String gc_failure_count_per_hour = "Gc Failure/Hour";

	/**
	 * analysisMap holds display strings that may carry units and HTML entities such as &sigma;,
	 * while csvAnalysisMap holds bare numbers under the same keys; process() first fills both with
	 * "N.A." so every key always has a value.
	 */
	private Map<String, String> analysisMap = new HashMap<String, String>();
	private Map<String, String> csvAnalysisMap = new HashMap<String, String>();

	/**
	 * Maps each display label to its export heading; the static initializer fills it by pairing
	 * the display and export arrays index by index.
	 */
	private static Map<String, String> analysisToCsvMapping = new HashMap<String, String>();
	private int fullGcCount = 0;
	private int systemFullGcCount = 0;
	private int errorCount = 0;
	private int totalCount = 0;

	/**
	 * Per-hour rates copied from the reader; display strings pass them through truncateNumber with
	 * 4, and the export object in getProcessedData takes them unchanged.
	 */
	private double cmsCountPerHour = 0.0d;
	private double fullGcCountPerHour = 0.0d;
	private double gcFailureCountPerHour = 0.0d;

	/**
	 * When non-null, this is handed to the reader before read() in process(); setting it after
	 * process() has run has no effect.
	 */
	private Date simulatedBeginDate = null;
	/**
	 * Stays null until process() has read the stream, and getTableHtml iterates its events for the
	 * chart.
	 */
	private GCModel model = null;

	private boolean plotSummaryGraph = true;

	/**
	 * Fixes the column order of the summary table, the summary row and the export row; it must
	 * stay index-aligned with summaryExportArray (both hold 16 entries), because the static
	 * initializer pairs the two arrays by position.
	 */
	private static final String[] summaryArray = new String[] {
	                                                           service,
	                                                           footprint,
	                                                           freedmemory,
	                                                           freedmemorypermin,
	                                                           total_time,
	                                                           acc_pauses,
	                                                           throughput,
	                                                           performance_fullgc,
	                                                           performance_gc,
	                                                           cms_counts,
	                                                           full_gc_counts,
	                                                           system_full_gc_counts,
	                                                           gc_failures,
	                                                           cms_count_per_hour,
	                                                           full_gc_count_per_hour,
	                                                           gc_failure_count_per_hour };

	/**
	 * Same order as summaryArray, with units appended to the two performance headings for export.
	 */
	public static final String[] summaryExportArray = new String[] {
			service,
			footprint,
			freedmemory,
			freedmemorypermin,
			total_time,
			acc_pauses,
			throughput,
			performance_fullgc + " (K/Sec)",
			performance_gc + " (K/Sec)",
			cms_counts,
			full_gc_counts,
			system_full_gc_counts,
			gc_failures,
			cms_count_per_hour,
			full_gc_count_per_hour,
			gc_failure_count_per_hour };

	/**
	 * Column order of the memory table, index-aligned with memoryExportArray (12 entries each).
	 */
	private static final String[] memoryArray = new String[] {
			footprint,
			footprintafterfullgc,
			footprintaftergc,
			freedmemory,
			freedmemorybyfullgc,
			freedmemorybygc,
			avgfreedmemorybyfullgc,
			avgfreedmemorybygc,
			avgrelativepostfullgcincrease,
			avgrelativepostgcincrease,
			slopeafterfullgc,
			slopeaftergc };

	/**
	 * Export headings for the memory columns, adding units per position; for example index 10
	 * pairs slopeafterfullgc with "Slope full GC (KBytes/sec)".
	 */
	private static final String[] memoryExportArray = new String[] {
			footprint,
			footprintafterfullgc + " (M)",
			footprintaftergc + " (M)",
			freedmemory,
			freedmemorybyfullgc + " (M)",
			freedmemorybygc + " (M)",
			avgfreedmemorybyfullgc + " (M/coll)",
			avgfreedmemorybygc + " (M/coll)",
			avgrelativepostfullgcincrease + " (K/coll)",
			avgrelativepostgcincrease + " (K/coll)",
			slopeafterfullgc + " (KBytes/sec)",
			slopeaftergc + " (KBytes/Sec)" };

	/**
	 * Column order of the pause table, index-aligned with pauseExportArray (8 entries each).
	 */
	private static final String[] pauseArray = new String[] {
	                                                         acc_pauses,
	                                                         acc_fullgcpauses,
	                                                         acc_gcpauses,
	                                                         min_pause,
	                                                         max_pause,
	                                                         avg_pause,
	                                                         avg_fullgcpause,
	                                                         avg_gcpause };

	private static final String[] pauseExportArray = new String[] {
			acc_pauses,
			acc_fullgcpauses + " (s)",
			acc_gcpauses + " (s)",
			min_pause + " (s)",
			max_pause + " (s)",
			avg_pause + " (s)",
			avg_fullgcpause + " (s)",
			avg_gcpause + " (s)" };

	/**
	 * process() sets this as its first step, so later calls return at once even if that first run
	 * threw partway through.
	 */
	private boolean isProcessed = false;

	/**
	 * Both lists are replaced by the reader's lists in process(); they use the same time scale as
	 * event timestamps, which getTableHtml divides by 60 for the chart's minute axis.
	 */
	private List<Double> cmsStartStampsList = new ArrayList<Double>();
	private List<Double> cmsFailuresStampsList = new ArrayList<Double>();

	/**
	 * Passed to the reader as setNormalizeTimeStamp before read().
	 */
	private boolean refactorTimes = false;
	private FilterCondition _filter = null;
	private List<PerfUITable> allTables;
	/**
	 * Chart size in pixels; setSummaryChartDimension only changes it when both new values are
	 * positive.
	 */
	private int summaryWidth = 1850;
	private int summaryHeight = 750;
	/**
	 * Built in the constructor as gc[_host]_id_timestamp.html; setOutputFileName may replace it
	 * with any non-empty name.
	 */
	private String outputFileName = null;
	/**
	 * When still null at getTableHtml time, this falls back to the current working directory.
	 */
	private String outputDir = null;
	/**
	 * Set only by writeToHtml, so it stays null until the page has been written.
	 */
	private String absOutputFileName = null;
	/**
	 * Sub-directory under outputDir for the PNG chart; the HTML image tag uses this same relative
	 * path.
	 */
	private String subFolderForOutput = "images";
	private boolean useTimeStamp = true;
	/**
	 * Computed once when the class loads, so every instance in one run shares this stamp in its
	 * file names and only _id tells them apart.
	 */
	private final static String _timeStamp = HtmlCreator.getTimeStamp();
	private boolean addMemoryTable = true;
	private boolean addPauseTable = true;
	/**
	 * Number of events the reader found; hasData requires more than one.
	 */
	private int matchCount = 0;
	private int minimumNumberOfDataToPlot = 5;
	/**
	 * Read by the constructor, so setAddHostToFileName affects only instances created after it is
	 * called.
	 */
	private static boolean addHostName = false;
	private String modifiedHostName = "";
	/**
	 * Set in the static initializer to the short host name with a trailing underscore, or left
	 * empty if the lookup throws.
	 */
	private static String hostName = "";
	/**
	 * Ends with the platform separator once set, so stripping it from a path leaves a relative
	 * path with no leading separator.
	 */
	private static String homeDirectory = null;
	private boolean usePathRelativeToHomeDirForDisplay = true;
	private boolean useTwoLevelDirForDisplay = false;
	private boolean isExportEnabled = true;
	/**
	 * When non-empty, writeToHtml writes the export file here instead of into outputDir.
	 */
	private String exportD = null;

	private boolean hasDateStamp = false;
	/**
	 * Maps an event timestamp to its wall-clock date as reported by the reader; used only when
	 * hasDateStamp is true, to give the chart a date axis.
	 */
	private Map<Double, Date> dateInfo = null;

	/**
	 * Chosen in the constructor by a case-sensitive prefix test; it decides whether process()
	 * opens a URL or a file.
	 */
	private boolean isHttp = false;
	private boolean utc = false;
	/**
	 * Written as the first summary column; setServiceName must be called before process() for the
	 * new value to appear.
	 */
	private String serviceName = "N.A.";

	public DefaultGcLogAnalyzer(String logFile) throws Exception {

		fileName = logFile;

		// Only the lowercase scheme prefixes are recognised, so any other string, including an
		// upper-case scheme, is treated as a file path.
		if (fileName.startsWith("http://") || fileName.startsWith("https://")) {
			isHttp = true;
		}
		// The lock makes the increment and the read one step, so two threads constructing at once
		// cannot receive the same id.
		synchronized (_synObject) {
			counter++;
			_id = counter;
		}

		try {
			if (isHttp) {
				// For a URL the short name is the text after the last slash, so a URL ending in a
				// slash yields an empty name; the absolute name is the full URL.
				if (fileName.indexOf("/") != -1) {
					inputFileName = fileName.substring(fileName
							.lastIndexOf("/") + 1);
				} else {
					inputFileName = fileName;
				}
				absInputFileName = fileName;
			} else {
				File fl = new File(fileName);
				inputFileName = fl.getName();
				absInputFileName = fl.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// For example, with host names off and id 3 the name becomes gc_3_<stamp>.html; with host
		// name "build7_" it becomes gc_build7__3_<stamp>.html, since hostName already ends in an
		// underscore.
		outputFileName = fileNameSuffix;
		if (addHostName) {
			modifiedHostName = "" + hostName;
		}
		if (!StringParseUtility.isEmptyOrNull(modifiedHostName)) {
			outputFileName = outputFileName + "_" + modifiedHostName;
		}
		outputFileName = outputFileName + "_" + _id + "_" + _timeStamp + ".html";
	}

	public boolean isUtc() {
		return utc;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setUtc(boolean utc) {
		this.utc = utc;
	}

	/**
	 * Switches the logging level of all three reader classes at once; because these are static
	 * settings, the change applies to every instance in the JVM.
	 */
	public static void setLogging(boolean log) {
		try {
			if (!log) {
				DataReaderSun1_4_0.setLoggingLevel(Level.OFF);
				DataReaderSun1_5_0.setLoggingLevel(Level.OFF);
				GcDataReader2.setLoggingLevel(Level.OFF);
			} else {
				DataReaderSun1_4_0.setLoggingLevel(Level.INFO);
				DataReaderSun1_5_0.setLoggingLevel(Level.INFO);
				GcDataReader2.setLoggingLevel(Level.INFO);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Date getSimulatedBeginDate() {
		return simulatedBeginDate;
	}

	public void setSimulatedBeginDate(Date simulatedBeginDate) {
		this.simulatedBeginDate = simulatedBeginDate;
	}

	public boolean hasError() {
		return (errorCount > 0);
	}

	public int getErrorCount() {
		return errorCount;
	}

	public int getFullGcCount() {
		return fullGcCount;
	}

	public int getSystemFullGcCount() {
		return systemFullGcCount;
	}

	public int getTotalLineCount() {
		return totalCount;
	}

	public void setUsePathRelativeToHomeDirForDisplay(
			boolean usePathRelativeToHomeDirForDisplay) {
		this.usePathRelativeToHomeDirForDisplay = usePathRelativeToHomeDirForDisplay;
	}

	public void setUseTwoLevelDirForDisplay(boolean useTwoLevelDirForDisplay) {
		this.useTwoLevelDirForDisplay = useTwoLevelDirForDisplay;
	}

	/**
	 * Two-level mode keeps the last two path segments, so /var/log/app/gc.log becomes app/gc.log
	 * with a "/" separator; that mode wins over home stripping. A path with a single segment falls
	 * through to the home test, where /home/u/logs/gc.log with home "/home/u/" gives logs/gc.log.
	 */
	public static String getDisplayFileName(String path, boolean useTwoLevel,
			boolean useRelativeToHome) {
		if (useTwoLevel) {
			// split takes a regex, so the separator is quoted to be matched literally on every
			// platform.
			String[] dirs = path.split(Pattern.quote(File.separator));
			if (dirs.length >= 2) {
				return dirs[dirs.length - 2] + File.separator
						+ dirs[dirs.length - 1];
			}
		}
		if (useRelativeToHome && !StringParseUtility.isEmptyOrNull(homeDirectory)
				&& path.startsWith(homeDirectory)) {
			return path.substring(homeDirectory.length());
		}
		return path;
	}

	/**
	 * Applies the same rules as the static overload to absInputFileName using this instance's
	 * flags; for a URL, splitting on the separator still yields the last two URL segments where
	 * the separator is "/".
	 */
	public String getDisplayFileName() {
		if (useTwoLevelDirForDisplay) {
			String[] dirs = absInputFileName.split(Pattern.quote(File.separator));
			if (dirs.length >= 2) {
				return dirs[dirs.length - 2] + File.separator
						+ dirs[dirs.length - 1];
			}
		}
		if (usePathRelativeToHomeDirForDisplay
				&& !StringParseUtility.isEmptyOrNull(homeDirectory)
				&& absInputFileName.startsWith(homeDirectory)) {
			return absInputFileName.substring(homeDirectory.length());
		}
		return absInputFileName;
	}

	public static String[] getSummaryArray() {
		return summaryArray;
	}

	public void setAddMemoryTable(boolean add) {
		this.addMemoryTable = add;
	}

	public void setAddPauseTable(boolean add) {
		this.addPauseTable = add;
	}

	public static void setAddHostToFileName(boolean add) {
		addHostName = add;
	}

	public int getId() {
		return _id;
	}

	@Override
	public String getAbsoluteInputFileName() {
		return absInputFileName;
	}

	@Override
	public String getAbsoluteOutputFileName() {
		return absOutputFileName;
	}

	@Override
	public String getInputFileName() {
		return inputFileName;
	}

	/**
	 * Parses on first use; if parsing throws, the trace is printed and whatever count was reached,
	 * 0 when reading failed, is returned.
	 */
	@Override
	public int getMatchCount() {
		if (!isProcessed) {
			try {
				process();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return matchCount;
	}

	/**
	 * Returns the sentinel -1 because this analyzer does not count unmatched lines.
	 */
	@Override
	public int getNoMatchCount() {
		System.out.println("WARN: Method not supported for this class");
		return -1;
	}

	@Override
	public String getOutputFileName() {
		return outputFileName;
	}

	@Override
	public String getOutputFolder() {
		return outputDir;
	}

	@Override
	public PerformanceData getPerformanceData() throws Exception {
		System.out.println("WARN: Method not supported for this class");
		return null;
	}

	/**
	 * Builds two GcSummaryData objects over the same fields: one from the display map with
	 * per-hour rates passed through truncateNumber with 4, and one from the export map with the
	 * raw rates.
	 */
	@Override
	public GenericLogProcessedData getProcessedData() throws Exception {
		if (!isProcessed) {
			process();
		}
		GenericLogProcessedData gpd = new GenericLogProcessedData();
		gpd.setGcAbsoluteInputFileName(absInputFileName);
		gpd.setGcProcessedFileName(getOutputFileName());
		gpd.setGcDisplayFileName(getDisplayFileName());

		GcSummaryData gsd = new GcSummaryData();
		gsd.setAccPauses(analysisMap.get(acc_pauses));
		// The counts come from the stamp lists, which stay empty when process() returned early
		// because there were no events; the map then holds "N.A." for them.
		gsd.setCmsCount(cmsStartStampsList.size());
		gsd.setFootPrint(analysisMap.get(footprint));
		gsd.setFreedMemory(analysisMap.get(freedmemory));
		gsd.setFullGcPerformance(analysisMap.get(performance_fullgc));
		gsd.setGcFailureCount(cmsFailuresStampsList.size());
		gsd.setGcPerformance(analysisMap.get(performance_gc));
		gsd.setThroughput(analysisMap.get(throughput));
		gsd.setTotalTime(analysisMap.get(total_time));
		gsd.setFreedMemPerMin(analysisMap.get(freedmemorypermin));
		gsd.setFullGcCount(fullGcCount);
		gsd.setSystemFullGcCount(systemFullGcCount);
		gsd.setCmsCountPerHour(PerformanceManager.truncateNumber(cmsCountPerHour, 4));
		gsd.setFullGcCountPerHour(PerformanceManager.truncateNumber(fullGcCountPerHour, 4));
		gsd.setGcFailureCountPerHour(PerformanceManager.truncateNumber(gcFailureCountPerHour, 4));

		gpd.setGcSummaryData(gsd);

		GcSummaryData gsdExport = new GcSummaryData();
		gsdExport.setAccPauses(csvAnalysisMap.get(acc_pauses));
		gsdExport.setCmsCount(cmsStartStampsList.size());
		gsdExport.setFootPrint(csvAnalysisMap.get(footprint));
		gsdExport.setFreedMemory(csvAnalysisMap.get(freedmemory));
		gsdExport.setFullGcPerformance(csvAnalysisMap.get(performance_fullgc));
		gsdExport.setGcFailureCount(cmsFailuresStampsList.size());
		gsdExport.setGcPerformance(csvAnalysisMap.get(performance_gc));
		gsdExport.setThroughput(csvAnalysisMap.get(throughput));
		gsdExport.setTotalTime(csvAnalysisMap.get(total_time));
		gsdExport.setFreedMemPerMin(csvAnalysisMap.get(freedmemorypermin));
		gsdExport.setFullGcCount(fullGcCount);
		gsdExport.setSystemFullGcCount(systemFullGcCount);
		gsdExport.setCmsCountPerHour(cmsCountPerHour);
		gsdExport.setFullGcCountPerHour(fullGcCountPerHour);
		gsdExport.setGcFailureCountPerHour(gcFailureCountPerHour);

		gpd.setGcSummaryDataForExport(gsdExport);

		return gpd;
	}

	/**
	 * Produces one HTML row of summary values in summaryArray order, after an empty leading cell
	 * and the absolute input path; it returns null when parsing throws.
	 */
	@Override
	public String getSummaryRow() {
		if (!isProcessed) {
			try {
				process();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		String sumTab = "";

		sumTab += "<tr class=\"expand-child\"> \n <td> </td>";
		sumTab += "<td>" + absInputFileName + "</td>\n";
		for (int i = 0; i < summaryArray.length; i++) {
			sumTab += "<td>" + analysisMap.get(summaryArray[i]) + "</td>\n";
		}

		sumTab += "</tr>\n";
		return sumTab;
	}

	/**
	 * A log with exactly one GC event is treated as having no data.
	 */
	@Override
	public boolean hasData() throws Exception {
		return (getMatchCount() > 1);
	}

	@Override
	public void process() throws Exception {

		if (isProcessed) {
			return;
		}
		// Setting the flag before any work makes repeated or re-entrant calls return immediately,
		// and a failed run is not repeated.
		isProcessed = true;

		long time1 = System.currentTimeMillis();

		// NumberFormat.getInstance follows the default locale; with at most five fraction digits a
		// pause of 0.0123456 s is shown as 0.01235.
		pauseFormatter = NumberFormat.getInstance();
		pauseFormatter.setMaximumFractionDigits(5);

		gcTimeFormatter = NumberFormat.getInstance();
		gcTimeFormatter.setMaximumFractionDigits(2);

		throughputFormatter = NumberFormat.getInstance();
		throughputFormatter.setMaximumFractionDigits(2);

		footprintFormatter = new MemoryFormat();

		sigmaFormatter = NumberFormat.getInstance();
		sigmaFormatter.setMaximumFractionDigits(0);

		sigmaMemoryFormatter = new MemoryFormat();

		footprintSlopeFormatter = new MemoryFormat();

		// Always exactly one decimal, so 40 prints as 40.0 and 12.34 as 12.3.
		percentFormatter = NumberFormat.getInstance();
		percentFormatter.setMaximumFractionDigits(1);
		percentFormatter.setMinimumFractionDigits(1);

		// Every key gets "N.A." first so that tables and exports still have a value for each
		// column when the log yields no events or a statistic has no samples.
		analysisMap.put(service, serviceName);
		csvAnalysisMap.put(service, serviceName);
		analysisMap.put(acc_pauses, "N.A.");
		analysisMap.put(acc_fullgcpauses, "N.A.");
		analysisMap.put(acc_gcpauses, "N.A.");

		analysisMap.put(avg_pause, "N.A.");
		analysisMap.put(avg_fullgcpause, "N.A.");
		analysisMap.put(avg_gcpause, "N.A.");
		analysisMap.put(min_pause, "N.A.");
		analysisMap.put(max_pause, "N.A.");
		analysisMap.put(total_time, "N.A.");
		analysisMap.put(footprint, "N.A.");
		analysisMap.put(footprintafterfullgc, "N.A.");
		analysisMap.put(slopeafterfullgc, "N.A.");
		analysisMap.put(slopeaftergc, "N.A.");
		analysisMap.put(footprintaftergc, "N.A.");
		analysisMap.put(throughput, "N.A.");
		analysisMap.put(freedmemory, "N.A.");
		analysisMap.put(freedmemorypermin, "N.A.");
		analysisMap.put(freedmemorybyfullgc, "N.A.");
		analysisMap.put(avgfreedmemorybyfullgc, "N.A.");
		analysisMap.put(freedmemorybygc, "N.A.");
		analysisMap.put(avgfreedmemorybygc, "N.A.");
		analysisMap.put(avgrelativepostgcincrease, "N.A.");
		analysisMap.put(avgrelativepostfullgcincrease, "N.A.");

		analysisMap.put(performance_fullgc, "N.A.");
		analysisMap.put(performance_gc, "N.A.");
		analysisMap.put(full_gc_counts, "N.A.");
		analysisMap.put(system_full_gc_counts, "N.A.");
		analysisMap.put(cms_counts, "N.A.");
		analysisMap.put(gc_failures, "N.A.");
		analysisMap.put(cms_count_per_hour, "N.A.");
		analysisMap.put(full_gc_count_per_hour, "N.A.");
		analysisMap.put(gc_failure_count_per_hour, "N.A.");

		csvAnalysisMap.put(acc_pauses, "N.A.");
		csvAnalysisMap.put(acc_fullgcpauses, "N.A.");
		csvAnalysisMap.put(acc_gcpauses, "N.A.");

		csvAnalysisMap.put(avg_pause, "N.A.");
		csvAnalysisMap.put(avg_fullgcpause, "N.A.");
		csvAnalysisMap.put(avg_gcpause, "N.A.");
		csvAnalysisMap.put(min_pause, "N.A.");
		csvAnalysisMap.put(max_pause, "N.A.");
		csvAnalysisMap.put(total_time, "N.A.");
		csvAnalysisMap.put(footprint, "N.A.");
		csvAnalysisMap.put(footprintafterfullgc, "N.A.");
		csvAnalysisMap.put(slopeafterfullgc, "N.A.");
		csvAnalysisMap.put(slopeaftergc, "N.A.");
		csvAnalysisMap.put(footprintaftergc, "N.A.");
		csvAnalysisMap.put(throughput, "N.A.");
		csvAnalysisMap.put(freedmemory, "N.A.");
		csvAnalysisMap.put(freedmemorypermin, "N.A.");
		csvAnalysisMap.put(freedmemorybyfullgc, "N.A.");
		csvAnalysisMap.put(avgfreedmemorybyfullgc, "N.A.");
		csvAnalysisMap.put(freedmemorybygc, "N.A.");
		csvAnalysisMap.put(avgfreedmemorybygc, "N.A.");
		csvAnalysisMap.put(avgrelativepostgcincrease, "N.A.");
		csvAnalysisMap.put(avgrelativepostfullgcincrease, "N.A.");

		csvAnalysisMap.put(performance_fullgc, "N.A.");
		csvAnalysisMap.put(performance_gc, "N.A.");
		csvAnalysisMap.put(full_gc_counts, "N.A.");
		csvAnalysisMap.put(system_full_gc_counts, "N.A.");
		csvAnalysisMap.put(cms_counts, "N.A.");
		csvAnalysisMap.put(gc_failures, "N.A.");
		csvAnalysisMap.put(cms_count_per_hour, "N.A.");
		csvAnalysisMap.put(full_gc_count_per_hour, "N.A.");
		csvAnalysisMap.put(gc_failure_count_per_hour, "N.A.");

		InputStream is = null;
		if (isHttp) {
			// A URL is read through URL.openStream and anything else through FileInputStream, so a
			// missing file makes process() throw here after the N.A. defaults are already in
			// place.
			URL ur = new URL(fileName);
			is = ur.openStream();
		} else {
			is = new FileInputStream(fileName);
		}

		// The simulated start date, time normalisation and time filter must be set on the reader
		// before read() for them to take effect.
		DataReader dataReader = new GcDataReader2(is);

		if (simulatedBeginDate != null) {
			((GcDataReader2) dataReader).setSimulatedBeginDate(simulatedBeginDate);
		}
		((GcDataReader2) dataReader).setNormalizeTimeStamp(refactorTimes);
		if (_filter != null) {
			((GcDataReader2) dataReader).setAnalysisTimeFilter(_filter);
		}

		// read() yields the model; the event count is then taken from the reader, not the model.
		model = dataReader.read();
		matchCount = ((GcDataReader2) dataReader).getNumberOfEvents();

		// With no events the method stops here, leaving the N.A. values, zero counts and empty
		// stamp lists, so getProcessedData reports zero CMS and failure counts.
		if (matchCount <= 0) {
			return;
		}
		hasDateStamp = ((GcDataReader2) dataReader).hasDateStamp();
		dateInfo = ((GcDataReader2) dataReader).getDateInfo();

		fullGcCount = ((GcDataReader2) dataReader).getFullGcCount();
		systemFullGcCount = ((GcDataReader2) dataReader).getSystemFullGcCount();
		errorCount = ((GcDataReader2) dataReader).getErrorCount();
		totalCount = ((GcDataReader2) dataReader).getTotalLineCount();
		cmsCountPerHour = ((GcDataReader2) dataReader).getCmsPerHour();
		fullGcCountPerHour = ((GcDataReader2) dataReader).getFullGcPerHour();
		gcFailureCountPerHour = ((GcDataReader2) dataReader).getGcFailuresPerHour();

		// These lists replace the empty defaults; their sizes become the CMS and failure counts
		// and their entries become chart markers.
		cmsStartStampsList = ((GcDataReader2) dataReader).getCmsTimeStamps();
		cmsFailuresStampsList = ((GcDataReader2) dataReader).getFailureTimeStamps();

		// The three flags keep averages and deviations from being formatted from empty samples;
		// the overall pause flag gates the minor and full GC lines as well.
		boolean pauseDataAvailable = model.getPause().getN() == 0 ? false : true;
		boolean gcDataAvailable = model.getGCPause().getN() > 0;
		boolean fullGCDataAvailable = model.getFullGCPause().getN() > 0;

		// Counts are stored as strings because both maps hold only strings.
		analysisMap.put(cms_counts, "" + cmsStartStampsList.size());
		analysisMap.put(gc_failures, "" + cmsFailuresStampsList.size());

		csvAnalysisMap.put(cms_counts, "" + cmsStartStampsList.size());
		csvAnalysisMap.put(gc_failures, "" + cmsFailuresStampsList.size());

		analysisMap.put(system_full_gc_counts, "" + systemFullGcCount);
		csvAnalysisMap.put(system_full_gc_counts, "" + systemFullGcCount);

		analysisMap.put(full_gc_counts, "" + fullGcCount);
		csvAnalysisMap.put(full_gc_counts, "" + fullGcCount);

		analysisMap.put(full_gc_counts, "" + fullGcCount);
		csvAnalysisMap.put(full_gc_counts, "" + fullGcCount);

		// Per-hour rates appear in both maps after truncateNumber with 4.
		analysisMap.put(cms_count_per_hour, ""
			+ PerformanceManager.truncateNumber(cmsCountPerHour, 4));
		csvAnalysisMap.put(cms_count_per_hour, ""
			+ PerformanceManager.truncateNumber(cmsCountPerHour, 4));

		analysisMap.put(full_gc_count_per_hour, ""
			+ PerformanceManager.truncateNumber(fullGcCountPerHour, 4));
		csvAnalysisMap.put(full_gc_count_per_hour, ""
			+ PerformanceManager.truncateNumber(fullGcCountPerHour, 4));

		analysisMap.put(gc_failure_count_per_hour, ""
			+ PerformanceManager.truncateNumber(gcFailureCountPerHour, 4));
		csvAnalysisMap.put(gc_failure_count_per_hour, ""
			+ PerformanceManager.truncateNumber(gcFailureCountPerHour, 4));

		// A display value looks like "0.01235s ( &sigma; =0.004)", while the export map keeps only
		// the number passed through truncateNumberToThreeDigitsStr.
		if (pauseDataAvailable) {
			analysisMap.put(avg_pause, pauseFormatter.format(model.getPause()
					.average())
				+ "s ( &sigma; ="
				+ pauseFormatter.format(model.getPause().standardDeviation())
				+ ")");
			csvAnalysisMap.put(avg_pause, ""
				+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getPause().average()));

			analysisMap.put(min_pause, pauseFormatter.format(model.getPause()
					.getMin())
				+ "s");
			csvAnalysisMap.put(min_pause, ""
				+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getPause().getMin()));

			analysisMap.put(max_pause, pauseFormatter.format(model.getPause()
					.getMax())
				+ "s");
			csvAnalysisMap.put(max_pause, ""
				+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getPause().getMax()));

			if (gcDataAvailable) {

				analysisMap.put(avg_gcpause, pauseFormatter.format(model.getGCPause()
						.average())
					+ "s ( &sigma; ="
					+ pauseFormatter.format(model.getGCPause()
							.standardDeviation())
					+ ")");

				csvAnalysisMap.put(avg_gcpause, ""
					+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getGCPause().average()));
			}

			if (fullGCDataAvailable) {

				analysisMap.put(avg_fullgcpause, pauseFormatter.format(model.getFullGCPause()
						.average())
					+ "s ( &sigma; ="
					+ pauseFormatter.format(model.getFullGCPause()
							.standardDeviation())
					+ ")");

				csvAnalysisMap.put(avg_fullgcpause, ""
					+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getFullGCPause().average()));
			}
		}
		// Accumulated pause is written whether or not pause samples exist.
		analysisMap.put(acc_pauses, ""
			+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getPause().getSum()));
		csvAnalysisMap.put(acc_pauses, ""
			+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getPause().getSum()));

		// The share is full-GC pause sum times 100 over total pause sum; for example 3.0 s of 12.0
		// s gives "3s (25.0%)", since gcTimeFormatter drops trailing zeros.
		analysisMap.put(acc_fullgcpauses, gcTimeFormatter.format(model.getFullGCPause()
				.getSum())
			+ "s ("
			+ percentFormatter.format(model.getFullGCPause().getSum() * 100.0
				/ model.getPause().getSum())
			+ "%)");

		analysisMap.put(acc_gcpauses, gcTimeFormatter.format(model.getGCPause()
				.getSum())
			+ "s ("
			+ percentFormatter.format(model.getGCPause().getSum() * 100.0
				/ model.getPause().getSum())
			+ "%)");
		// Only the minor-GC accumulated pause is put into the export map here, so acc_fullgcpauses
		// keeps its N.A. default there.
		csvAnalysisMap.put(acc_gcpauses, ""
			+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getGCPause().getSum()));

		// Dividing by 1024 matches the "(M)" in the heading; a model footprint of 524288 is shown
		// as 512.
		analysisMap.put(footprint, ""
			+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getFootprint() / 1024.0));

		csvAnalysisMap.put(footprint, ""
			+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getFootprint() / 1024.0));

		// Averages need at least one post-full-GC footprint sample, but a slope needs at least two
		// points, hence the separate test for more than one.
		boolean fullGCDataVailable = model.getFootprintAfterFullGC()
				.getN() != 0;
		boolean fullGCSlopeDataVailable = model.getFootprintAfterFullGC()
				.getN() > 1;

		if (fullGCDataVailable) {
			analysisMap.put(footprintafterfullgc, footprintFormatter.format(model.getFootprintAfterFullGC()
					.average())
				+ " ( &sigma; = "
				+ sigmaMemoryFormat(model.getFootprintAfterFullGC()
						.standardDeviation())
				+ ")");

			csvAnalysisMap.put(footprintafterfullgc, ""
				+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getFootprintAfterFullGC()
						.average() / 1024.0));

			// The percentage is memory freed by full GC over all freed memory; for example 300000
			// of 1200000 gives 25.0%.
			analysisMap.put(freedmemorybyfullgc, footprintFormatter.format(model.getFreedMemoryByFullGC()
					.getSum())
				+ " ("
				+ percentFormatter.format(model.getFreedMemoryByFullGC()
						.getSum() * 100.0 / model.getFreedMemory())
				+ "%)");

			csvAnalysisMap.put(freedmemorybyfullgc, ""
				+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getFreedMemoryByFullGC()
						.getSum() / 1024.0));

			analysisMap.put(avgfreedmemorybyfullgc, footprintFormatter.format(model.getFreedMemoryByFullGC()
					.average())
				+ "/coll ( &sigma; = "
				+ sigmaMemoryFormat(model.getFreedMemoryByFullGC()
						.standardDeviation())
				+ ")");

			csvAnalysisMap.put(avgfreedmemorybyfullgc, ""
				+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getFreedMemoryByFullGC()
						.average() / 1024.0));

			// Slope and relative increase are computed only from two or more post-full-GC samples,
			// so both stay N.A. after a single full GC.
			if (fullGCSlopeDataVailable) {
				analysisMap.put(slopeafterfullgc, footprintSlopeFormatter.format(model.getPostFullGCSlope()
						.slope())
					+ "/s");

				csvAnalysisMap.put(slopeafterfullgc, ""
					+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getPostFullGCSlope()
							.slope()));

				analysisMap.put(avgrelativepostfullgcincrease, footprintSlopeFormatter.format(model.getRelativePostFullGCIncrease()
						.slope())
					+ "/coll");

				csvAnalysisMap.put(avgrelativepostfullgcincrease, ""
					+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getRelativePostFullGCIncrease()
							.slope()));
			}
		}

		// Post-GC slope and relative increase also require full-GC footprint data and at least one
		// relative-increase sample; the freed-by-GC lines need only post-GC footprints.
		boolean memGcDataAvailable = model.getFootprintAfterGC().getN() != 0;
		if (memGcDataAvailable) {
			analysisMap.put(footprintaftergc, footprintFormatter.format(model.getFootprintAfterGC()
					.average())
				+ " ( &sigma; ="
				+ sigmaMemoryFormat(model.getFootprintAfterGC()
						.standardDeviation())
				+ ")");

			csvAnalysisMap.put(footprintaftergc, ""
				+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getFootprintAfterGC()
						.average() / 1024.0));

			if (fullGCDataVailable
					&& model.getRelativePostGCIncrease().getN() != 0) {
				analysisMap.put(slopeaftergc, footprintSlopeFormatter.format(model.getPostGCSlope())
					+ "/s");

				csvAnalysisMap.put(slopeaftergc, ""
					+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getPostGCSlope()));

				analysisMap.put(avgrelativepostgcincrease, footprintSlopeFormatter.format(model.getRelativePostGCIncrease()
						.average())
					+ "/coll");

				csvAnalysisMap.put(avgrelativepostgcincrease, ""
					+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getRelativePostGCIncrease()
							.average()));
			}
			analysisMap.put(freedmemorybygc, footprintFormatter.format(model.getFreedMemoryByGC()
					.getSum())
				+ " ("
				+ percentFormatter.format(model.getFreedMemoryByGC().getSum()
						* 100.0 / model.getFreedMemory())
				+ "%)");

			csvAnalysisMap.put(freedmemorybygc, ""
				+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getFreedMemoryByGC()
						.getSum() / 1024.0));

			analysisMap.put(avgfreedmemorybygc, footprintFormatter.format(model.getFreedMemoryByGC()
					.average())
				+ "/coll ( &sigma; ="
				+ sigmaMemoryFormat(model.getFreedMemoryByGC()
						.standardDeviation())
				+ ")");

			csvAnalysisMap.put(avgfreedmemorybygc, ""
				+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getFreedMemoryByGC()
						.average() / 1024.0));
		}

		// Total freed memory is written whether or not any per-collection data exists, using the
		// same divide-by-1024 as the footprint.
		analysisMap.put(freedmemory, ""
			+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getFreedMemory() / 1024.0));
		csvAnalysisMap.put(freedmemory, ""
			+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getFreedMemory() / 1024.0));

		// Throughput, running time and freed-per-minute need a consistent time axis, so they stay
		// N.A. unless the model reports correct timestamps.
		if (model.hasCorrectTimestamp()) {
			analysisMap.put(throughput, throughputFormatter.format(model.getThroughput()));
			csvAnalysisMap.put(throughput, ""
				+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getThroughput()));
			// Running time over 60 gives minutes; for example 5400 becomes 90.
			analysisMap.put(total_time, ""
				+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getRunningTime() / 60.0));
			csvAnalysisMap.put(total_time, ""
				+ PerformanceManager.truncateNumberToThreeDigitsStr(model.getRunningTime() / 60.0));
			// Freed memory per running time, scaled by 60 to a per-minute rate; for example
			// 1800000 freed over 3600 gives 30000.
			analysisMap.put(freedmemorypermin, ""
				+ PerformanceManager.truncateNumberToThreeDigitsStr((model.getFreedMemory()
						/ model.getRunningTime() * 60.0)));
			csvAnalysisMap.put(freedmemorypermin, ""
				+ PerformanceManager.truncateNumberToThreeDigitsStr((model.getFreedMemory()
						/ model.getRunningTime() * 60.0)));
		}

		// GC performance is memory freed by minor collections over their total pause; for example
		// 2000000 freed over 4 s gives 500000 per second before MemoryFormat renders it.
		boolean sumGcDataAvailable = model.getGCPause().getN() > 0;

		if (sumGcDataAvailable) {
			analysisMap.put(performance_gc, footprintFormatter.format(model.getFreedMemoryByGC()
					.getSum()
				/ (model.getGCPause().getSum()))
				+ "/s");

			csvAnalysisMap.put(performance_gc, ""
				+ PerformanceManager.truncateNumberToThreeDigitsStr((model.getFreedMemoryByGC()
						.getSum())
					/ (model.getGCPause().getSum())));
		}

		// Full-GC performance applies the same ratio to full collections and is written only when
		// there is at least one full-GC pause.
		boolean sumFullGCDataAvailable = model.getFullGCPause().getN() > 0;
		if (sumFullGCDataAvailable) {
			analysisMap.put(performance_fullgc, footprintFormatter.format(model.getFreedMemoryByFullGC()
					.getSum()
				/ (model.getFullGCPause().getSum()))
				+ "/s");

			csvAnalysisMap.put(performance_fullgc, ""
				+ PerformanceManager.truncateNumberToThreeDigitsStr((model.getFreedMemoryByFullGC()
						.getSum())
					/ (model.getFullGCPause().getSum())));
		}

		// Prints the parse time in milliseconds, measured from the start of this run.
		System.out.println("Time taken to parse " + absInputFileName + ": "
			+ (System.currentTimeMillis() - time1));
	}

	/**
	 * A NaN deviation is written as the text NaN instead of being passed to the MemoryFormat.
	 */
	private String sigmaMemoryFormat(double value) {
		if (Double.isNaN(value)) {
			return "NaN";
		}
		return sigmaMemoryFormatter.format(value);
	}

	/**
	 * Table HTML and export calls are interleaved so the inherited export buffer receives each
	 * section's header, row cells and end in table order; parsing runs first if needed.
	 */
	@Override
	public List<PerfUITable> getTableHtml() throws Exception {
		if (!isProcessed) {
			process();
		}
		allTables = new ArrayList<PerfUITable>();
		String tmpAdd = "";
		if (useTimeStamp) {
			tmpAdd = "_" + _timeStamp;
		}
		// new File("").getAbsolutePath() resolves to the current working directory.
		if (outputDir == null) {
			outputDir = (new File("")).getAbsolutePath();
		}
		String subFolder = "";
		if ((subFolderForOutput != null)
				&& !"".equals(subFolderForOutput.trim())) {
			subFolder = subFolderForOutput + File.separator;
		}

		// Creating folder if not already created
		try {
			// Creating the parent of a placeholder path makes outputDir/subFolder exist without
			// creating the file itself; failures are ignored, so a missing folder surfaces later
			// when the PNG or page is written.
			File tFile = new File(outputDir + File.separator + subFolder
				+ "tmp.txt");
			tFile.getParentFile().mkdirs();
		} catch (Exception e) {
		}
		exportTableBegin("SUMMARY");
		exportTableRow();

		String sumTab = "";

		sumTab += "<table>\n";
		sumTab += getSummaryTableHeadings();
		sumTab += "<tbody>\n";

		sumTab += "<tr class=\"even\"> \n <td> </td>";
		sumTab += "<td>" + getDisplayFileName() + "</td>\n";
		// The last summary cell has a newline appended in the export so that the row ends there.
		for (int i = 0; i < summaryArray.length; i++) {

			sumTab += "<td>" + analysisMap.get(summaryArray[i]) + "</td>\n";
			if (i == (summaryArray.length - 1)) {
				exportRowColumn(analysisToCsvMapping.get(summaryArray[i]),
					csvAnalysisMap.get(summaryArray[i]) + "\n");
			} else {
				exportRowColumn(analysisToCsvMapping.get(summaryArray[i]),
					csvAnalysisMap.get(summaryArray[i]));
			}
		}

		sumTab += "</tr>\n";
		exportTableEnd("SUMMARY");

		if (plotSummaryGraph) {

			String chartTitle = null;
			// Each array holds one slot per event in model order: x in minutes (timestamp over
			// 60), pause, total heap, and used memory before and after the collection.
			Iterator itr1 = model.getGCEvents();
			double[] xData = new double[model.size()];
			double[] yData = new double[model.size()];
			double[] hData = new double[model.size()];
			double[] memBefore = new double[model.size()];
			double[] memAfter = new double[model.size()];
			double[] gcStamps = null;
			List<Double> gcStampsList = new ArrayList<Double>();
			List<Date> gcStampsDateList = new ArrayList<Date>();

			int cnt = 0;

			Date[] xGcDates = null;
			Date[] xFullGcDates = null;
			Date[] xCmsStartDates = null;
			Date[] xCmsFailureDates = null;

			// Date arrays exist only when the log carried date stamps; each entry is looked up in
			// dateInfo by the event's raw timestamp, and a timestamp with no entry leaves null.
			if (hasDateStamp) {
				xGcDates = new Date[model.size()];
			}

			while (itr1.hasNext()) {
				GCEvent ge = (GCEvent) itr1.next();
				xData[cnt] = ge.getTimestamp() / 60.0;
				yData[cnt] = (ge.getPause());
				hData[cnt] = ge.getTotal();
				memBefore[cnt] = (ge.getPreUsed());
				memAfter[cnt] = (ge.getPostUsed());

				if (hasDateStamp) {
					xGcDates[cnt] = dateInfo.get(ge.getTimestamp());
				}

				// Full collections are picked out by a case-insensitive match of the event type
				// name "Full GC" and become separate chart markers.
				if ("Full GC".equalsIgnoreCase(ge.getType().getType())) {
					gcStampsList.add((ge.getTimestamp() / 60.0d));

					if (hasDateStamp) {

						gcStampsDateList.add(dateInfo.get(ge.getTimestamp()));
					}
				}
				cnt++;
			}

			if (hasDateStamp) {
				xFullGcDates = new Date[gcStampsDateList.size()];
				Iterator<Date> gItr = gcStampsDateList.iterator();
				for (int i = 0; i < xFullGcDates.length; i++) {
					xFullGcDates[i] = gItr.next();
				}
			}

			gcStamps = new double[gcStampsList.size()];
			Iterator<Double> gItr = gcStampsList.iterator();
			for (int i = 0; i < gcStamps.length; i++) {
				gcStamps[i] = (gItr.next()).doubleValue();
			}
			// CMS start and failure stamps go through the same divide-by-60 as events, so all
			// markers share the chart's minute axis.
			double[] cmsStarts = new double[cmsStartStampsList.size()];
			int cnt1 = 0;
			for (Double key : cmsStartStampsList) {
				cmsStarts[cnt1] = key / 60.0;
				cnt1++;
			}

			if (hasDateStamp) {
				xCmsStartDates = new Date[cmsStartStampsList.size()];

				int cnt11 = 0;
				for (Double key : cmsStartStampsList) {
					xCmsStartDates[cnt11] = dateInfo.get(key);
					cnt11++;
				}
			}

			double[] cmsFailures = new double[cmsFailuresStampsList.size()];
			int cnt2 = 0;
			for (Double key : cmsFailuresStampsList) {
				cmsFailures[cnt2] = key / 60.0;
				cnt2++;
			}

			if (hasDateStamp) {
				xCmsFailureDates = new Date[cmsFailuresStampsList.size()];

				int cnt11 = 0;
				for (Double key : cmsFailuresStampsList) {
					xCmsFailureDates[cnt11] = dateInfo.get(key);
					cnt11++;
				}
			}

			// This local name shadows the input-path field. With host names off and id 3 it gives
			// gc_log_3_<stamp>.png, since modifiedHostName is empty and the id follows directly.
			String fileName = outputDir + File.separator + subFolder
				+ fileNameSuffix + "_log" + "_" + modifiedHostName + _id
				+ tmpAdd + ".png";
			File pngFile = new File(fileName);

			BufferedImage image = null;
			// With date stamps the chart gets a date axis and the UTC flag; otherwise it gets a
			// numeric minute axis.
			if (hasDateStamp) {
				image = PlotGraphs.createGcImage(xGcDates, yData, memBefore,
						memAfter, xFullGcDates, xCmsStartDates, xCmsFailureDates, hData,
						chartTitle, summaryWidth, summaryHeight, isUtc());
			} else {
				image = PlotGraphs.createGcImage(xData, yData, memBefore,
						memAfter, gcStamps, cmsStarts, cmsFailures, hData, chartTitle,
						summaryWidth, summaryHeight);
			}

			// The PNG overwrites any earlier file of that name, and the finally block closes the
			// stream even if encoding fails.
			OutputStream ost = new BufferedOutputStream(new FileOutputStream(
					new File(fileName), false));
			try {
				ChartUtilities.writeBufferedImageAsPNG(ost, image);
			} finally {
				ost.close();
			}

			// The image source is the sub-folder path relative to the page, which resolves because
			// writeToHtml writes the page into outputDir.
			sumTab += "<tr class=\"even\"> \n <td> </td>"
				+ "<td colspan=\"" + summaryArray.length
				+ "\"> <center> <img src=\"" + subFolder + (pngFile.getName())
				+ "\"> </center> </td>\n</tr>\n";
		}

		sumTab += "</tbody> \n </table>\n";

		// Summary, memory and pause tables are all marked neither collapsible nor sortable.
		PerfUITable tab0 = new PerfUITable();
		tab0.setTable(sumTab);
		tab0.setTitle("SUMMARY");
		tab0.setCollapsible(false);
		tab0.setSortable(false);
		allTables.add(tab0);

		if (addMemoryTable) {

			// The memory table's export section runs begin, row, one cell per memoryArray column,
			// newline separator, end, matching the HTML column order.
			exportTableBegin("MEMORY INFORMATION");
			String mTab = "";

			mTab += "<table>\n";
			mTab += getMemoryTableHeadings();
			mTab += "<tbody>\n";

			mTab += "<tr class=\"even\"> \n <td> </td> \n";
			exportTableRow();
			for (int i = 0; i < memoryArray.length; i++) {
				mTab += "<td>" + analysisMap.get(memoryArray[i]) + "</td>\n";
				exportRowColumn(analysisToCsvMapping.get(memoryArray[i]),
					csvAnalysisMap.get(memoryArray[i]));
			}

			mTab += "</tr>\n";

			mTab += "</tbody> \n </table>\n";

			PerfUITable tab1 = new PerfUITable();
			tab1.setTable(mTab);
			tab1.setTitle("MEMORY INFORMATION");
			tab1.setCollapsible(false);
			tab1.setSortable(false);
			allTables.add(tab1);
			exportNewLineSeparator();
			exportTableEnd("MEMORY INFORMATION");
		}

		if (addPauseTable) {
			// Same export sequence as the memory table, over pauseArray columns.
			exportTableBegin("PAUSE INFORMATION");
			exportTableRow();
			String pTab = "";

			pTab += "<table>\n";
			pTab += getPauseTableHeadings();
			pTab += "<tbody>\n";

			pTab += "<tr class=\"even\"> \n <td> </td> \n";
			for (int i = 0; i < pauseArray.length; i++) {
				pTab += "<td>" + analysisMap.get(pauseArray[i]) + "</td>\n";
				exportRowColumn(analysisToCsvMapping.get(pauseArray[i]),
					csvAnalysisMap.get(pauseArray[i]));
			}

			pTab += "</tr>\n";

			pTab += "</tbody> \n </table>\n";

			PerfUITable tab2 = new PerfUITable();
			tab2.setTable(pTab);
			tab2.setTitle("PAUSE INFORMATION");
			tab2.setCollapsible(false);
			tab2.setSortable(false);
			allTables.add(tab2);
			exportNewLineSeparator();
			exportTableEnd("PAUSE INFORMATION");
		}
		return allTables;
	}

	@Override
	public void resetApiEntryChartDimension() {
		System.out.println("WARN: Method not supported for this class");
	}

	/**
	 * The first narrow blank heading matches the empty first cell of each row; only the summary
	 * table adds a File Information column.
	 */
	private String getSummaryTableHeadings() {
		String result = "<thead>\n";
		result += "<tr>\n";
		result += "<th style=\"padding: 0; margin: 0;\"></th>\n";
		result += "<th>" + "File Information" + "</th>\n";
		for (int i = 0; i < summaryArray.length; i++) {
			result += "<th>" + summaryArray[i] + "</th>\n";
		}
		result += "</tr>\n";
		result += "</thead>\n";
		return result;
	}

	private String getMemoryTableHeadings() {
		String result = "<thead>\n";
		result += "<tr>\n";
		result += "<th style=\"padding: 0; margin: 0;\"></th>\n";
		for (int i = 0; i < memoryArray.length; i++) {
			result += "<th>" + memoryArray[i] + "</th>\n";
		}
		result += "</tr>\n";
		result += "</thead>\n";
		return result;
	}

	private String getPauseTableHeadings() {
		String result = "<thead>\n";
		result += "<tr>\n";
		result += "<th style=\"padding: 0; margin: 0;\"></th>\n";
		for (int i = 0; i < pauseArray.length; i++) {
			result += "<th>" + pauseArray[i] + "</th>\n";
		}
		result += "</tr>\n";
		result += "</thead>\n";
		return result;
	}

	@Override
	public void resetGroupInformation() {
		System.out.println("WARN: Method not supported for this class");
	}

	@Override
	public void resetPieChartDimension() {
		System.out.println("WARN: Method not supported for this class");
	}

	@Override
	public void resetSummaryChartDimension() {
		// Goes through setSummaryChartDimension, so the positive-size test applies.
		setSummaryChartDimension(1850, 500);
	}

	@Override
	public void setAddApiAndEntryTable(boolean add) {
		System.out.println("WARN: Method not supported for this class");
	}

	@Override
	public void setAddApiOnlyTable(boolean add) {
		System.out.println("WARN: Method not supported for this class");
	}

	@Override
	public void setAddEntryOnlyTable(boolean add) {
		System.out.println("WARN: Method not supported for this class");
	}

	@Override
	public void setApiEntryChartDimension(int imageWidth, int imageHeight) {
		System.out.println("WARN: Method not supported for this class");
	}

	@Override
	public void setFilterCondition(FilterCondition fc) {
		this._filter = fc;
	}

	@Override
	public void setGroupInformation(Map<String, List<Integer>> groupInfo) {
		System.out.println("WARN: Method not supported for this class");
	}

	@Override
	public void setImagesFolder(String imagesOutputFolder) {
		// Null or empty names are ignored, keeping the previous sub-folder, "images" by default.
		if (!StringParseUtility.isEmptyOrNull(imagesOutputFolder)) {
			subFolderForOutput = imagesOutputFolder;
		}
	}

	@Override
	public void setIncludePattern(String pattern) throws Exception {
		System.out.println("WARN: Method not supported for this class");
	}

	@Override
	public void setMinimumNumberOfDataToPlot(int minimumNumberOfDataToPlot) {
		this.minimumNumberOfDataToPlot = minimumNumberOfDataToPlot;
	}

	@Override
	public int getMinimumNumberOfDataToPlot() {
		return this.minimumNumberOfDataToPlot;
	}

	@Override
	public void setOutputFileName(String outputFileName) {
		// Null or empty names are ignored, keeping the name built in the constructor.
		if (!StringParseUtility.isEmptyOrNull(outputFileName)) {
			this.outputFileName = outputFileName;
		}
	}

	@Override
	public void setOutputFolder(String outputFolder) {
		// Null is accepted here; getTableHtml then falls back to the working directory.
		outputDir = outputFolder;
	}

	@Override
	public void setPieChartDimension(int pieWidth, int pieHeight) {
		System.out.println("WARN: Method not supported for this class");
	}

	@Override
	public void setPlotApiOnlyPieChart(boolean plotApiOnlyPieChart) {
		System.out.println("WARN: Method not supported for this class");
	}

	@Override
	public void setPlotCommonGraphForApiAndEntry(boolean plot) {
		System.out.println("WARN: Method not supported for this class");
	}

	@Override
	public void setPlotCommonGraphForApiOnly(boolean plot) {
		System.out.println("WARN: Method not supported for this class");
	}

	@Override
	public void setPlotCommonGraphForEntryOnly(boolean plot) {
		System.out.println("WARN: Method not supported for this class");
	}

	@Override
	public void setPlotEntryOnlyPieChart(boolean plotEntryOnlyPieChart) {
		System.out.println("WARN: Method not supported for this class");
	}

	@Override
	public void setPlotLogrithmicGraphForApiAndEntry(boolean plot) {
		System.out.println("WARN: Method not supported for this class");
	}

	@Override
	public void setPlotLogrithmicGraphForApiOnly(boolean plot) {
		System.out.println("WARN: Method not supported for this class");
	}

	@Override
	public void setPlotLogrithmicGraphForEntryOnly(boolean plot) {
		System.out.println("WARN: Method not supported for this class");
	}

	@Override
	public void setPlotMinuteGraphs(boolean minuteOnly) {
		System.out.println("WARN: Method not supported for this class");
	}

	@Override
	public void setPlotSummaryGraph(boolean plotSummaryGraph) {
		this.plotSummaryGraph = plotSummaryGraph;
	}

	@Override
	public void setSecondaryGroupInformation(Map<String, List<Integer>> groupInfo) {
		System.out.println("WARN: Method not supported for this class");
	}

	@Override
	public void setSecondaryIncludePattern(String patt) {
		System.out.println("WARN: Method not supported for this class");
	}

	@Override
	public void setSummaryChartDimension(int summaryWidth, int summaryHeight) {
		if ((summaryWidth > 0) && (summaryHeight > 0)) {
			this.summaryWidth = summaryWidth;
			this.summaryHeight = summaryHeight;
		}
	}

	@Override
	public void writeToHtml() throws Exception {
		if (isExportEnabled) {
			exportResultHeader(absInputFileName, hostName, outputDir, outputFileName);
		}
		List<PerfUITable> list = getTableHtml();
		PerfTablePage ptp = new PerfTablePage();
		ptp.addTable(list);
		// The page goes to outputDir plus outputFileName, and that path is kept for
		// getAbsoluteOutputFileName.
		absOutputFileName = outputDir + File.separator + outputFileName;
		ptp.writeTo(absOutputFileName);

		if (isExportEnabled) {
			String exportFilePath = null;
			// The export file reuses the page name with ".html" replaced by ".export", for example
			// gc_3_<stamp>.export; with a separate export directory, getName first drops any
			// directory part of a custom output name.
			if ((exportD != null) && !"".equals(exportD)) {
				String name = (new File(outputFileName)).getName();
				exportFilePath = exportD + File.separator
					+ name.replace(".html", ".export");
			} else {
				exportFilePath = outputDir + File.separator
					+ outputFileName.replace(".html", ".export");
			}
			// The export file is opened without append, so rerunning overwrites it.
			Writer fileWriter = StringParseUtility.getWriterToFile(StringParseUtility.createFile(exportFilePath),
					false);
			fileWriter.write(exportDataBuff.toString());
			fileWriter.flush();
			fileWriter.close();
		}
	}

	/**
	 * Must be set before process(), since it is only passed to the reader there.
	 */
	public void setRefactorTimes(boolean value) {
		this.refactorTimes = value;
	}

	@Override
	public boolean isTypeFull() {
		return false;
	}

	@Override
	public boolean isTypeReduced() {
		return false;
	}

	/**
	 * Demonstrates the call order: construct with a URL, set the output folder and a simulated
	 * start date, parse, then write the HTML and export files.
	 */
	public static void main(String[] args) {
		try {
			String fName = "http://gc-host.example:8991/logs/gc.log";
			DefaultGcLogAnalyzer gc = new DefaultGcLogAnalyzer(
					fName);
			gc.setOutputFolder("/Users/analyst/demo10");
			gc.setSimulatedBeginDate(new Date());
			gc.process();
			gc.writeToHtml();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setExportEnabled(boolean flag) {
		this.isExportEnabled = flag;
	}

	@Override
	public void setExportOutputDir(String dir) {
		this.exportD = dir;
	}

	static {
		// The loops run summary, memory and then pause, so a label present in more than one array
		// keeps the last heading written; footprint, freedmemory and acc_pauses map to the same
		// export text in every array, so the result does not change.
		for (int i = 0; i < summaryArray.length; i++) {
			analysisToCsvMapping.put(summaryArray[i], summaryExportArray[i]);
		}
		for (int i = 0; i < memoryArray.length; i++) {
			analysisToCsvMapping.put(memoryArray[i], memoryExportArray[i]);
		}
		for (int i = 0; i < pauseArray.length; i++) {
			analysisToCsvMapping.put(pauseArray[i], pauseExportArray[i]);
		}

		// Keeps only the first dot-separated label, so "build7.corp.local" becomes "build7_"; an
		// empty result becomes "localhost_". If the lookup throws, hostName stays empty and gets
		// no underscore.
		try {
			hostName = GenericRuntimeCommandExecutor.getHostName();
			if (!StringParseUtility.isEmptyOrNull(hostName)) {
				if (hostName.indexOf(".") != -1) {
					hostName = hostName.substring(0, hostName.indexOf("."));
				}
			} else {
				hostName = "localhost";
			}
			hostName += "_";
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The trailing separator makes the prefix stripping in getDisplayFileName return a
			// path without a leading separator.
			homeDirectory = System.getProperty("user.home");
			if (homeDirectory != null) {
				homeDirectory += File.separator;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
