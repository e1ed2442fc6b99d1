/*
 * Reads groups of assembly-timing log files, analyses each group on a pool of worker threads, and
 * writes one HTML summary page, with an optional CSV copy. process() sorts the accepted files by
 * parent directory and by a group key taken from the file name, then queues each per-directory
 * group in a shared DataAccess. Each worker takes the next group, builds a
 * DefaultAssemblyTimingLogAnalyzer, applies property-driven settings for that group key, runs it
 * and merges its results into shared maps under _synObj2. When the pool ends or the overall
 * timeout passes, finalizeProcessing and writeToHtml build the page. The static must-process and
 * exclude sets must be filled before process() runs, as main does.
 */
package com.linkedin.performance.loganalysis;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.performance.filters.TimeFilterCondition;
import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.loganalysis2.FileDataReader;
import com.linkedin.performance.ui.PerfSummaryPage;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.DataAccess;
import com.linkedin.util.FileInformation;
import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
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

/*
 * Collect performance data from log files for processing. 
 */

public class GenericAssemblyTimingLogProcessor2 extends AbstractLogProcessor2
{	
	/**
	 * Base name of the summary page inside the "at." output folder; the CSV and ".list" file names
	 * are made from it by replacing ".html".
	 */
	protected String summaryFile = "assembly_timing_summary.html";	
	
	/**
	 * Group 1 is the group key: everything up to the last "_assembly_timing" that is still
	 * followed by ".log". For example, "search_assembly_timing.log.1" gives
	 * "search_assembly_timing".
	 */
	protected String _defaultPattern = "^((?:.*)_assembly_timing)(?:.*)\\.log.*$";
	
	
	/**
	 * Fallback include pattern for each group key, used by applySpecificSettings only when no
	 * per-group primaryincludepattern property exists.
	 */
	private static Map<String, String> defaultPublicAccessPatterns = new HashMap<String, String>();
	
	
	
	/**
	 * Sort type for each column of the summary table by position. Position 0 is the empty expand
	 * cell, and position 2 (Log File) is the only text column.
	 */
	protected static Map<Integer, String>  tableSortMap = new HashMap<Integer, String>();
	static{
		tableSortMap.put(1, "digit");
		tableSortMap.put(2, "text");
		tableSortMap.put(3, "digit");
		tableSortMap.put(4, "digit");
		tableSortMap.put(5, "digit");
		tableSortMap.put(6, "digit");
		tableSortMap.put(7, "digit");
		tableSortMap.put(8, "digit");
		tableSortMap.put(9, "digit");
		tableSortMap.put(10, "digit");
		tableSortMap.put(11, "digit");
	}
	
	/**
	 * Shared by all instances and passed to processResourceFiles, so only the first writeToHtml in
	 * the JVM passes false. It is read and set only while holding _synObj11.
	 */
	private static boolean resFileCopied = false;
	
	private final static Object _synObj11 = new Object();

	protected Map<String, String> rejectedMap = new HashMap<String, String>();
	/**
	 * Keyed by input file name and filled by workers under _synObj2. A second entry with the same
	 * name replaces the first, and writeToHtml reads the map once the pool has finished.
	 */
	private Map<String, NoMatchData> noMatchData = new HashMap<String, NoMatchData>();
	/**
	 * Static sets of bare file names (the values are always null), shared by every instance. A
	 * must-process name escapes the pattern filter, while an excluded name is rejected even if it
	 * is also must-process.
	 */
	private static Map<String, String> mustProcessMap = new HashMap<String, String>();
	private static Map<String, String> excludeMap = new HashMap<String, String>();
	
	
	/**
	 * Group 1 is the text after the last underscore that follows the first ".log". For example,
	 * "x_assembly_timing.log.1_hostA" gives "hostA". A name with no underscore after ".log" does
	 * not match.
	 */
	protected static Pattern hostNameExtractPattern = Pattern.compile("\\.log(?:\\.\\d{4}\\-\\d{2}\\-\\d{2}-\\d+\\.gz){0,1}.*_(.*)$");
	
	



	/*
	 * Constructors
	 */
	public GenericAssemblyTimingLogProcessor2(String propertyFileName, String publicAccessPattern)
	{
		// A non-empty custom pattern must define capture group 1, because getPublicAccessFileName
		// reads group(1) as the group key.
		super();
		this.propertyFileName=propertyFileName;
		if(!StringParseUtility.isEmptyOrNull(publicAccessPattern)){
			this._pattern = Pattern.compile(publicAccessPattern);
		}else{
			this._pattern = Pattern.compile(this._defaultPattern);
		}
		// Properties are loaded last, so readOptions can see the fields that were just set.
		this.readOptions();
	}
	
	
	
	/**
	 * Always starts with the default pattern; main may replace it later through setPattern.
	 */
	public GenericAssemblyTimingLogProcessor2(String propertyFileName)
	{
		super();
		this.propertyFileName=propertyFileName;
		this._pattern = Pattern.compile(this._defaultPattern);
		this.readOptions();
	}
	
	
	/**
	 * Null or empty names are ignored, and a repeated name is stored once.
	 */
	public static void addMustProcessFiles(String fileName){
		if(!StringParseUtility.isEmptyOrNull(fileName)){
			mustProcessMap.put(fileName, null);
		}
	}


	/**
	 * Works on the base name only and returns "" on no match. The result is appended as a suffix
	 * to the labels of per-host rows.
	 */
	protected String extractHostName(String fName){
		File f = new File(fName);
		String tmp = f.getName();
		Matcher m = hostNameExtractPattern.matcher(tmp);
		if(m.find()){
			return m.group(1).trim();
		}else{
			return "";
		}
	}
	
	
	public static void addExcludeFiles(String fileName){
		if(!StringParseUtility.isEmptyOrNull(fileName)){
			excludeMap.put(fileName, null);
		}
	}

	/**
	 * Several workers call this at once, so the count and the log line are kept under _synObj3.
	 */
	protected void incrementNumberOfFilesProcessed(){
		synchronized (_synObj3) {
			this.numberOfFilesProcessed++;
			System.out.println("GenericAssemblyTimingLogProcessor2 processed " + this.numberOfFilesProcessed + " files");
		}
	}
	
	


	/**
	 * Returns -1 for any file that has no entry in filesP.
	 */
	protected int getLogFileType(String file){
		if(filesP.containsKey(file)){
			return filesP.get(file).intValue();
		}
		return -1;
	}
	
	/**
	 * Does nothing when no property file name is set. If the bundle cannot be found, the outer
	 * catch prints a message and the inherited defaults stay in place.
	 */
	protected void readOptions()
	{
		if (propertyFileName != null)
		{
			try {
				// Every key of the bundle is copied into allProperties, which
				// applySpecificSettings and the default filter code read from.
				ResourceBundle resource = ResourceBundle.getBundle(propertyFileName);
				Enumeration<String> ens = resource.getKeys();
				while(ens.hasMoreElements()){
					String key = ens.nextElement();
					String value = resource.getString(key);
					allProperties.put(key, value);
				}
				
				try {
					// The default time filter is chosen in this order: begin plus duration, then
					// begin plus end (used only when there is no duration), then end plus
					// duration. Begin alone or end alone sets no filter.
					if(allProperties.containsKey("performance.loganalysis.at.default.begintime")){
						String beginStr = allProperties.get("performance.loganalysis.at.default.begintime");
						Date begDate = _sdf.parse(beginStr);
						if(allProperties.containsKey("performance.loganalysis.at.default.duration")){
							long dur = Long.parseLong(allProperties.get("performance.loganalysis.at.default.duration").trim());
							defaultFilterCondition = TimeFilterCondition.getTimeFilter(begDate, dur);
						}else{
							if(allProperties.containsKey("performance.loganalysis.at.default.endtime")){
								String endStr = allProperties.get("performance.loganalysis.at.default.endtime");
								Date endDate = _sdf.parse(endStr);
								defaultFilterCondition = TimeFilterCondition.getTimeFilter(begDate, endDate);
							}
						}
					}else{
						if(allProperties.containsKey("performance.loganalysis.at.default.endtime")){
							String endStr = allProperties.get("performance.loganalysis.at.default.endtime");
							Date endDate = _sdf.parse(endStr);
								if(allProperties.containsKey("performance.loganalysis.at.default.duration")){
									long dur = Long.parseLong(allProperties.get("performance.loganalysis.at.default.duration").trim());
									defaultFilterCondition = TimeFilterCondition.getTimeFilter(dur, endDate);
								}
							}
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if(allProperties.containsKey("performance.loganalysis.at.default.useminutescale")){
						// Falls back to false when the value is not a valid boolean.
						plotMinuteOnlyGraph =  validateBoolean(allProperties.get("performance.loganalysis.at.default.useminutescale"), false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Error in finding property file. Trying to use default values for Processing");
			}
			
		}
	}
	

	/**
	 * The first result for a group key is stored as is. Later results for the same key, for
	 * example from other directories, are added into that stored object through addData.
	 */
	protected void addToPublicAccessProcessedData(String key, GenericLogProcessedData gpd){
		synchronized (_synObj2) {			
			if(!lData.containsKey(key)){
				lData.put(key, gpd);
			}else{
				GenericLogProcessedData tmp = lData.get(key);
				tmp.addData(gpd);
			}
			
		}
	}
	
	/**
	 * Null keys are dropped; the lock is the same one that guards lData.
	 */
	protected void addToNoMatchData(String key, NoMatchData nmd){
		synchronized (_synObj2) {
			if(key != null){
				noMatchData.put(key, nmd);
			}
		}
	}
	
	
	

	
	/**
	 * Returns the group key: group 1 of _pattern applied to the base name, or the whole base name
	 * when there is no match. For example, "other.txt" returns "other.txt".
	 */
	protected String getPublicAccessFileName(String filePath){
		File fl = new File(filePath);
		String tFName = fl.getName();
		Matcher mat = _pattern.matcher(tFName);
		if(mat.find()){
			return mat.group(1);
		}
		return tFName;
	}

	/**
	 * Property keys are built as "performance.loganalysis." + type + key + ".setting". For type
	 * "at." and key "search_assembly_timing", this reads
	 * "performance.loganalysis.at.search_assembly_timing.minimumdatatoplot" first, then
	 * "performance.loganalysis.at.default.minimumdatatoplot". The casts assume la is a
	 * DefaultAssemblyTimingLogAnalyzer, which is the only type the workers create.
	 */
	protected void applySpecificSettings(String fileName, LogAnalyzer2 la, String type) throws Exception{

		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".primaryincludepattern")){
			String patt = allProperties.get("performance.loganalysis." + type + fileName + ".primaryincludepattern");
			if(patt != null){
				la.setIncludePattern(patt);
			}
		}else{
			// With no per-group property and no map entry, the analyzer keeps its own include
			// pattern.
			if(defaultPublicAccessPatterns.containsKey(fileName)){
				String patt = defaultPublicAccessPatterns.get(fileName);
				la.setIncludePattern(patt);
			}
		}
		
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".adddetailstable")){
			((DefaultAssemblyTimingLogAnalyzer) la).setAddDetailsTable(validateBoolean(allProperties.get("performance.loganalysis." + type + fileName + ".adddetailstable"), true));
		}else{
			if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".adddetailstable")){
				((DefaultAssemblyTimingLogAnalyzer) la).setAddDetailsTable(validateBoolean(allProperties.get("performance.loganalysis." + type + "default" + ".adddetailstable"), true));
			}
		}
		
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".minimumdatatoplot")){
			// A value that cannot be parsed is passed through validateInteger with 10 as the
			// fallback.
			la.setMinimumNumberOfDataToPlot(validateInteger(allProperties.get("performance.loganalysis." + type + fileName + ".minimumdatatoplot"), 10));
		}else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".minimumdatatoplot")){
			la.setMinimumNumberOfDataToPlot(validateInteger(allProperties.get("performance.loganalysis." + type + "default" + ".minimumdatatoplot"), 10));
		}
			
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".plotsummarygraphs")){
			la.setPlotSummaryGraph(validateBoolean(allProperties.get("performance.loganalysis." + type + fileName + ".plotsummarygraphs"), true));
		}else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".plotsummarygraphs")){
			la.setPlotSummaryGraph(validateBoolean(allProperties.get("performance.loganalysis." + type + "default" + ".plotsummarygraphs"), true));
		}
		
		
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".plotdetailschart")){
			((DefaultAssemblyTimingLogAnalyzer) la).setPlotDetailsChart(validateBoolean(allProperties.get("performance.loganalysis." + type + fileName + ".plotdetailschart"), true));
		}else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".plotdetailschart")){
			((DefaultAssemblyTimingLogAnalyzer) la).setPlotDetailsChart(validateBoolean(allProperties.get("performance.loganalysis." + type + "default" + ".plotdetailschart"), true));
		}
		
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".summarychartdimension")){
			// Two integers are expected; a null result leaves the chart dimensions unchanged.
			int[] tres = validateIntegerArray(allProperties.get("performance.loganalysis." + type + fileName + ".summarychartdimension"), 2);
			if(tres != null){
				la.setSummaryChartDimension(tres[0], tres[1]);
			}
		}else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".summarychartdimension")){
			int[] tres = validateIntegerArray(allProperties.get("performance.loganalysis." + type + "default" + ".summarychartdimension"), 2);
			if(tres != null){
				la.setSummaryChartDimension(tres[0], tres[1]);
			}
		}
		
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".detailschartdimension")){
			int[] tres = validateIntegerArray(allProperties.get("performance.loganalysis." + type + fileName + ".detailschartdimension"), 2);
			if(tres != null){
				la.setApiEntryChartDimension(tres[0], tres[1]);
			}
		}else if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".detailschartdimension")){
			int[] tres = validateIntegerArray(allProperties.get("performance.loganalysis." + type + "default" + ".detailschartdimension"), 2);
			if(tres != null){
				la.setApiEntryChartDimension(tres[0], tres[1]);
			}
		}
		
		// Only the default key is read here, so the images folder cannot differ per group;
		// "images" is used otherwise.
		if(allProperties.containsKey("performance.loganalysis." + type + "default" + ".imagesfolder")){
			la.setImagesFolder(validateString(allProperties.get("performance.loganalysis." + type + "default" + ".imagesfolder"), "images"));
		}else{
			la.setImagesFolder("images");
		}
		
		// The global minute-scale flag is applied only when it is true, so a false global setting
		// leaves the analyzer's own value.
		if(allProperties.containsKey("performance.loganalysis." + type + fileName + ".useminutescale")){
			la.setPlotMinuteGraphs(validateBoolean(allProperties.get("performance.loganalysis." + type + fileName + ".useminutescale"), false));
		}else if(getMinuteOnlyPlot()){
			la.setPlotMinuteGraphs(getMinuteOnlyPlot());
		}
		
		la.setOutputFolder(getOutputFolder(type));
		
		// A null filter leaves the analyzer's own filter in place.
		FilterCondition fcond = getFilterCondition(type);
		if(fcond != null){
			la.setFilterCondition(fcond);
		}
		la.setExportEnabled(isExportDetailedData());
		la.setExportOutputDir(getExportOutputDir());
	}
	
	
	

	
	
	
	
	
	/*
	 * Starts processing
	 */
	
	public void process() throws Exception
	{ 			
		
		// The flag is set before any work starts, so each instance processes at most once, even if
		// the first run throws or finds no files.
		if(isProcessed){
			return;
		}
		
		isProcessed = true;
		
		Map<String, String> allFiles = new HashMap<String, String>();
		this.getAllFileNames(allFiles);
		
		// The grouping pattern doubles as the only include pattern of the file filter used below.
		StringFilterCondition fc = new StringFilterCondition();

		List<String> li = new ArrayList<String>();
		li.add(_pattern.toString());
		fc.setIncludePatterns(li);

		this.setFileFilter(fc);
		

		filesP = new HashMap<String, Integer>();
		
		for(String key : allFiles.keySet()){

			boolean rejected = false;
			File kFile = new File(key);
			
			// Files are grouped by their absolute parent directory first, then by group key.
			String keyDir = kFile.getParentFile().getAbsolutePath();
			String keyFile = kFile.getName();

			
			if(this.fileFilter != null)
			{
				// A name that isFilterable flags is rejected unless it is in the must-process set.
				// The exclude check runs afterwards, so exclusion wins.
				rejected = this.fileFilter.isFilterable(keyFile) && !isListed(mustProcessMap, keyFile);
				
			}
			if(isListed(excludeMap, keyFile)){
				rejected = true;
			}


			if(!rejected){
				this.fileList.add(key);
				String fKey = getPublicAccessFileName(keyFile);
				// For example, /logs/a/search_assembly_timing.log.1 and .log.2 share one list and
				// one worker. /logs/b/search_assembly_timing.log gets its own list, and its result
				// is merged later under the same key.
				if(this.filesMap.containsKey(keyDir)){
					Map<String, List<FileInformation>> tmpMap = this.filesMap.get(keyDir);
					if(tmpMap.containsKey(fKey)){
						tmpMap.get(fKey).add(new FileInformation(key, -1, -1));
					}else{
						List<FileInformation> list = new ArrayList<FileInformation>();
						list.add(new FileInformation(key, -1, -1));
						tmpMap.put(fKey, list);
					}
				}else{
					Map<String, List<FileInformation>> tmpMap = new HashMap<String, List<FileInformation>>();
					List<FileInformation> list = new ArrayList<FileInformation>();
					list.add(new FileInformation(key, -1, -1));
					tmpMap.put(fKey, list);
					this.filesMap.put(keyDir, tmpMap);
				}	
			}
			
			if(rejected){
				// Rejected paths are recorded through the inherited addToRejectedMap.
				this.addToRejectedMap(key);
			}
		}
		
		
		// Returning here skips writeToHtml, so no summary page is written when nothing is
		// accepted.
		if(this.filesMap.size() == 0)
		{
			System.out.println("Nothing To Process");
			return;
		}
		
		for(String key : this.filesMap.keySet()){
			Map<String, List<FileInformation>> mp = this.filesMap.get(key);
			for(String kKey : mp.keySet()){
				List<FileInformation> ll = mp.get(kKey);
				if(ll.size() > 0){
					// Each list is one unit of work: a worker hands the whole list to a single
					// FileDataReader.
					this.fileInformationList.add(ll);
				}
			}
		}
		
		_data = new DataAccess(this.fileInformationList.toArray(), 1);

		int dSize = fileInformationList.size();

		// For example, 5 threads and 3 groups run only 3 threads when auto-adjust is on. With
		// auto-adjust off, the extra threads find the queue empty and exit.
		if(_numThreads > dSize && this.autoAdjustThreads )
		{
			_numThreads = dSize;
			System.out.println("Automatically adjusting number of threads to: " + _numThreads);
		}

		System.out.println(_numThreads);

		ExecutorService threadExecutor = Executors.newFixedThreadPool(_numThreads);			

		for(int i = 0; i < _numThreads ; i++)
		{				
			try {
				// Each task loops over the shared queue until it is empty, so the number of tasks
				// equals the thread count rather than the group count.
				threadExecutor.execute(new GenericAssemblyTimingLogProcessingThread2(this));
			} catch (Exception e) {				
				e.printStackTrace();
			}
		}
		// The pool stops accepting new tasks, but tasks already submitted run to completion.
		threadExecutor.shutdown();
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		boolean forceExit = false;
		long currTime = System.currentTimeMillis();
		// timeout is in seconds, because it is multiplied by 1000 and compared with milliseconds;
		// polling happens every 500 ms. For example, 600 allows 600000 ms, counted from after the
		// one-second sleep. A timeout of 0 or less waits without limit.
		if(timeout > 0){
			while(!threadExecutor.isTerminated()){
				if(System.currentTimeMillis() - currTime >= (timeout*1000)){
					forceExit = true;
					break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}else{
			while(!threadExecutor.isTerminated()){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(forceExit){
			try {
				// This interrupts the worker threads, and process() then continues without waiting
				// for them to stop.
				threadExecutor.shutdownNow();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The summary table HTML from finalizeProcessing becomes the body of the first table on
		// the page.
		String pubHtml = finalizeProcessing();
		this.writeToHtml(pubHtml);	
	}

	@Override
	public void writeToHtml(String result) throws Exception {

		// The lock and the static flag keep concurrent instances from copying the resource files
		// at the same time.
		synchronized (GenericAssemblyTimingLogProcessor2._synObj11) {
			PerfSummaryPage.processResourceFiles(this.getOutputFolder("at."), resFileCopied);
			resFileCopied = true;
		}
		
		List<PerfUITable> list = new ArrayList<PerfUITable>();
		PerfUITable tab = new PerfUITable();

		tab.setTable(result);
		tab.setTitle("LOG ANALYSIS SUMMARY");
		tab.setCollapsible(true);
		tab.setSortable(true);
		tab.setHeaderMap(tableSortMap);
		list.add(tab);
		// The timeouts table appears only when some file went past its per-file limit; the
		// no-match table appears only when some analyzer reported unmatched lines.
		if(this.timeoutList.size() > 0){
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
		
		if(this.noMatchData.size() > 0){
			String res1 = getNoMatchTable();
			PerfUITable tab1 = new PerfUITable();
			tab1.setTable(res1);
			tab1.setTitle("LOG ANALYSIS DEBUG");
			tab1.setCollapsible(false);
			tab1.setSortable(true);
			Map<Integer, String> debugHdrMap = new HashMap<Integer, String>();
			debugHdrMap.put(1, "digit");
			debugHdrMap.put(2, "text");
			debugHdrMap.put(3, "digit");
			debugHdrMap.put(4, "digit");
			debugHdrMap.put(5, "digit");
			tab1.setHeaderMap(debugHdrMap);
			list.add(tab1);

		}
		
		PerfTablePage ptp = new PerfTablePage();		
		// Failures while building the processed-file tables are ignored, so the page is still
		// written.
		if(this.isDisplayLogFilesProcessed()){
			try {
				List<PerfUITable> procList = this.getAllProcessedFileTable();
				if(procList != null){
					for(PerfUITable pu : procList){
						if(pu != null){
							list.add(pu);
						}
					}
				}
			} catch (Exception e) {
				//silently suppress
			}
		}
		
		ptp.addTable(list);			
		String absOutFileName = this.getOutputFolder("at.") + File.separator + this.summaryFile;
		
		System.out.println("Writing " + absOutFileName);

		ptp.writeTo(absOutFileName);
		if(this.isExportDataToCsv()){
			String csvExportFilePath = null;
			// The CSV goes into the export folder when one is set, otherwise next to the page. For
			// example, "/out/assembly_timing_summary.html" with export folder "/exp" gives
			// "/exp/assembly_timing_summary.csv".
			if(getExportOutputDir() != null && !getExportOutputDir().isEmpty()){
				String name = new File(absOutFileName).getName();
				csvExportFilePath = getExportOutputDir() + File.separator + name.replace(".html", ".csv");
			}else{
				csvExportFilePath = absOutFileName.replace(".html", ".csv");
			}

			Writer csvFileWriter = StringParseUtility.getWriterToFile(StringParseUtility.createFile(csvExportFilePath), false);
			csvFileWriter.write(getSummaryCsvData());
			csvFileWriter.flush();
			csvFileWriter.close();
			
			try {
				
				StringBuffer psb = new StringBuffer("");
				for (String fileName : this.fileList) {
					psb.append(fileName + "\n");
				}
				// The ".list" file is always written next to the page, with one accepted path per
				// line in the order the files were accepted.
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
	 * Rows follow HashMap order, so the numbers in the Group Id column can change between runs.
	 * Total Lines is the match count plus the no-match count; for example, 90 and 10 give 100.
	 */
	private String getNoMatchTable(){
		String result = "<table>\n";
		result += "<thead>\n";
		result += "<tr>\n";
		result += "<th style=\"padding: 0; margin: 0;\"></th>\n";
		result += "<th>Group Id</th>\n";
		result += "<th>Log File</th>\n";
		result += "<th>Match Count</th>\n";
		result += "<th>No Match Count</th>\n";
		result += "<th>Total Lines</th>\n";
		result += "</tr>\n";
		result += "</thead>\n";
		result += "<tbody>\n";
		
		int cnt = 0;
		
		for(String key : this.noMatchData.keySet()){
			cnt++;
			NoMatchData nm = this.noMatchData.get(key);
			result += "<tr class=\"even\"> \n <td> </td> \n";
			result += "<td> " + cnt + " </td>\n";
			result += "<td> " + getFileName(nm.getNoMatchFileName(), false) + " </td>\n";
			result += "<td> " + nm.getMatchCount() + " </td>\n";
			result += "<td> " + nm.getNoMatchCount() + " </td>\n";
			result += "<td> " + (nm.getMatchCount() + nm.getNoMatchCount()) + " </td>\n";
			result += "</tr>";
		}
		
		result += "</tbody> \n </table>\n";

		return result;
		
	}
	
	

	
	
	/**
	 * Thirteen columns, the first holding the expand control. The cell order in getHtmlRow and the
	 * positions in tableSortMap must stay in step with these headings.
	 */
	protected String getTableHeadings()
	{
		String result = "<thead>\n";
		result += "<tr>\n";
		result += "<th style=\"padding: 0; margin: 0;\"></th>\n";
		result += "<th>Group ID</th>\n";
		result += "<th>Log File</th>\n";
		result += "<th>Throughput (req/s)</th>\n";
		result += "<th>Count</th>\n";
		result += "<th>Mean (ms)</th>\n";
		result += "<th>Min (ms)</th>\n";
		result += "<th>Max (ms)</th>\n";
		result += "<th>Median (ms)</th>\n";
		result += "<th>90 Percentile (ms)</th>\n";
		result += "<th>Std. Deviation</th>\n";
		result += "<th>Error Count</th>\n";
		result += "<th>% Error</th>\n";
		result += "</tr>\n";
		result += "</thead>\n";

		return result;
	}


	/**
	 * Returns only the last path component.
	 */
	protected String getFileName(String filePath, boolean hasDuplicates){
		
		return new File(filePath).getName();

	}
	
	

	
	/**
	 * Entry indexes on gpd start at 1. A single entry gives one linked row. Several entries give a
	 * total row with a collapsible cell, then one "expand-child" row per entry, then an "Average
	 * Per Machine" row. Min and Max are printed raw; the other measures are cut to three digits.
	 */
	protected String getHtmlRow(GenericLogProcessedData gpd, int cnt, String fileName) throws Exception{
		String result = "";
		
		if(gpd.getSize() == 1){
			PerformanceData pd = gpd.getPerformanceData(1);
			result += "<tr class=\"even\"> \n <td> </td> \n";
			result += "<td> " + cnt + " </td>\n";
			result += "<td title=\"" + gpd.getAbsoluteFileName(1) +  "\">" + "<a href=\"" + gpd.getProcessedFileName(1) + "\">" + fileName + "</a>" + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getThroughput()) + " </td>\n";
			result += "<td> " + pd.getCount() + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getMean()) + " </td>\n";
			result += "<td> " + pd.getMin() + " </td>\n";
			result += "<td> " + pd.getMax() + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getMedian()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getNintyPercentile()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getStandardDeviation()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getErrorCount()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getPercentError()) + " </td>\n";	
			result += "</tr>\n";
		}else{
			
			PerformanceData pd = gpd.getTotalPerformanceData();
			result += "<tr class=\"even\"> \n <td class=\"collapsible\"> </td> \n";
			result += "<td> " + cnt + " </td>\n";
			result += "<td title=\"" + "Multiple Entries" +  "\">" + fileName + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getThroughput()) + " </td>\n";
			result += "<td> " + pd.getCount() + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getMean()) + " </td>\n";
			result += "<td> " + pd.getMin() + " </td>\n";
			result += "<td> " + pd.getMax() + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getMedian()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getNintyPercentile()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getStandardDeviation()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getErrorCount()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getPercentError()) + " </td>\n";	
			result += "</tr>\n";
			int size = gpd.getSize();
			for(int i = 0; i < size; i++){
				PerformanceData pd1 = gpd.getPerformanceData(i+1);
				
				result += "<tr class=\"expand-child\"> \n <td> </td>\n";
				result += "<td>  </td>\n";

				// For example, with group "search_assembly_timing" and files ending "_hostA" and
				// "_hostB", the child rows are labelled "search_assembly_timing_hostA" and
				// "search_assembly_timing_hostB".
				String hName = extractHostName(gpd.getFirstAbsoluteFileName(i+1));
				if(!hName.equals("")){
					hName = "_" + hName;
				}
				result += "<td title=\"" + gpd.getAbsoluteFileName(i+1) +  "\">" + "<a href=\"" + gpd.getProcessedFileName(i+1) + "\">" + fileName + hName + "</a>" + " </td>\n";

				result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd1.getThroughput()) + " </td>\n";
				result += "<td> " + pd1.getCount() + " </td>\n";
				result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd1.getMean()) + " </td>\n";
				result += "<td> " + pd1.getMin() + " </td>\n";
				result += "<td> " + pd1.getMax() + " </td>\n";
				result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd1.getMedian()) + " </td>\n";
				result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd1.getNintyPercentile()) + " </td>\n";
				result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd1.getStandardDeviation()) + " </td>\n";
				result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd1.getErrorCount()) + " </td>\n";
				result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd1.getPercentError()) + " </td>\n";	
				result += "</tr>\n";
			}
			
			PerformanceData pd2 = gpd.getPerMachinePerformanceData();
			result += "<tr class=\"expand-child\"> \n <td> </td>\n";
			result += "<td>  </td>\n";

			result += "<td> " + "Average Per Machine" + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd2.getThroughput()) + " </td>\n";
			result += "<td> " + pd2.getCount() + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd2.getMean()) + " </td>\n";
			result += "<td> " + pd2.getMin() + " </td>\n";
			result += "<td> " + pd2.getMax() + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd2.getMedian()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd2.getNintyPercentile()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd2.getStandardDeviation()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd2.getErrorCount()) + " </td>\n";
			result += "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd2.getPercentError()) + " </td>\n";	
			result += "</tr>\n";
			
		}
		return result;
	}
	
	/**
	 * Eleven columns, with no Group ID or expand column; appendToCsv writes the values in the same
	 * order.
	 */
	protected void appendHeadersToCsv() throws Exception{
		csvBuffer.append("##SUMMARY\n");
		csvBuffer.append("#Log File,Throughput (req/s),Count,Mean (ms),Min (ms),Max (ms),Median (ms),90 Percentile (ms),Std. Deviation,Error Count,% Error\n");
	}
	
	/**
	 * Writes one line per entry, with no total or per-machine line. A host suffix is added only
	 * when the group has more than one entry, and a null gpd writes nothing.
	 */
	protected void appendToCsv(GenericLogProcessedData gpd, int cnt, String fileName) throws Exception{
		if(gpd != null){
			for(int i = 0; i < gpd.getSize(); i++){
				PerformanceData pd1 = gpd.getPerformanceData(i+1);
				
				String hName = gpd.getSize() == 1 ? "" : extractHostName(gpd.getFirstAbsoluteFileName(i+1));
				if(!hName.equals("")){
					hName = "_" + hName;
				}
				csvBuffer.append(fileName + hName);
				csvBuffer.append("," + PerformanceManager.truncateNumberToThreeDigits(pd1.getThroughput()));
				csvBuffer.append("," + pd1.getCount());
				csvBuffer.append("," + PerformanceManager.truncateNumberToThreeDigits(pd1.getMean()));
				csvBuffer.append("," + pd1.getMin());
				csvBuffer.append("," + pd1.getMax());
				csvBuffer.append("," + PerformanceManager.truncateNumberToThreeDigits(pd1.getMedian()));
				csvBuffer.append("," + PerformanceManager.truncateNumberToThreeDigits(pd1.getNintyPercentile()));
				csvBuffer.append("," + PerformanceManager.truncateNumberToThreeDigits(pd1.getStandardDeviation()));
				csvBuffer.append("," + PerformanceManager.truncateNumberToThreeDigits(pd1.getErrorCount()));
				csvBuffer.append("," + PerformanceManager.truncateNumberToThreeDigits(pd1.getPercentError()));
				csvBuffer.append("\n");
			}
		}
	}
	
	

	
	/**
	 * Runs on a pool thread. It repeatedly takes a file group from the processor's shared queue,
	 * analyses it, and reports the results back through the processor's locked add methods.
	 */
	private static class GenericAssemblyTimingLogProcessingThread2 implements Runnable {

		private GenericAssemblyTimingLogProcessor2 _glp = null;

		public GenericAssemblyTimingLogProcessingThread2(GenericAssemblyTimingLogProcessor2 glp)
		{
			_glp = glp;
		}
		
		
		
		/**
		 * With a positive limit, the analyzer runs on a new single-thread executor and is waited
		 * on for timeoutInMs. Any failure, including a timeout or a wrapped analyzer exception,
		 * cancels the task with an interrupt and is rethrown. Whether the analyzer actually stops
		 * then depends on whether it reacts to interruption. With a limit of 0 or less, the
		 * analyzer runs on the calling thread.
		 */
		public void processFile(final LogAnalyzer2 la2, long timeoutInMs) throws Exception{
			
				FutureTask<String> future = new FutureTask<String>(new Callable<String>() {
					public String call() throws Exception {
						la2.process();
						return "Success";
					}}) ;

				if(timeoutInMs > 0){
					ExecutorService executor = Executors.newSingleThreadExecutor();
					executor.submit(future);
					
					try {
						future.get(timeoutInMs, TimeUnit.MILLISECONDS);
					} catch(Exception te) {
						future.cancel(true);
						executor.shutdown();
						throw te;
					}
					
					executor.shutdown();
					
				}else{
					la2.process();
				}
		}
		

		public void run() 
		{
			boolean keepRunning = true;
			
			// Ends when the queue is exhausted or the thread is interrupted, which shutdownNow
			// does.
			while(keepRunning && !Thread.currentThread().isInterrupted())
			{
				boolean canDelete = _glp.isDeleteFileAfterProcessing();
				long time1 = System.currentTimeMillis();
				String iFileName = null;

				try {
					List<FileInformation> fileInfos = (List<FileInformation>)_glp._data.nextOnceOnly();
					
					if(fileInfos == null){
						keepRunning = false;
					}
					
					if(keepRunning){
						FileDataReader fr = new FileDataReader(fileInfos);
						LogAnalyzer2 la = new DefaultAssemblyTimingLogAnalyzer(fr);
	
	
						// Set before any processing so that the catch block can name the failing
						// file; it stays null if the failure happens earlier.
						iFileName = la.getAbsoluteInputFileName();
						// The same group key is used for property lookups and for merging into the
						// shared results.
						String tmpFileName = _glp.getPublicAccessFileName(la.getInputFileName());					
	
						System.out.println("Processing Input File: " + iFileName );
						_glp.applySpecificSettings(tmpFileName, la, "at.");
	                    // The count is raised before the analysis, so files that later time out or
	                    // fail are counted too.
	                    _glp.incrementNumberOfFilesProcessed();
	
	                    // The per-file limit in milliseconds, as set from the -to option.
	                    long tout = _glp.getForceTimeOut();
	                    
	                    processFile(la, tout);
	
	                    // Unmatched lines are recorded whether or not any data matched.
	                    if(((DefaultAssemblyTimingLogAnalyzer)la).hasNoMatchData()){
	                    	canDelete = false;
	                    	NoMatchData nmd = new NoMatchData();
	                    	nmd.setNoMatchFileName(la.getInputFileName());
	                    	nmd.setMatchCount(la.getMatchCount());
	                    	nmd.setNoMatchCount(((DefaultAssemblyTimingLogAnalyzer)la).getNoMatchCount());
	                    	_glp.addToNoMatchData(la.getInputFileName(), nmd);
	                    }
	
	                    // Only an analyzer with data writes its own page and contributes to the
	                    // summary.
	                    if(la.hasData()){
	                    	la.writeToHtml();
							GenericLogProcessedData glpd = la.getProcessedData();
							_glp.addToPublicAccessProcessedData(tmpFileName, glpd);
	                    }else{
	                    	System.out.println("No matching data in " + iFileName);
	                    }
					
						System.out.println("Processed " + iFileName + " in " + (System.currentTimeMillis() - time1) + " ms");
					}
					
				} catch (Exception e) {
					// Only a TimeoutException is added to the timeouts table; other errors are
					// printed, and the loop moves on to the next group.
					if(e instanceof TimeoutException){
						_glp.addToTimeoutList(iFileName);
					}
					System.out.println("EXCEPTION in processing " + iFileName);
					e.printStackTrace();
				}	
			}
		}
	}
	
	
	/**
	 * Counters for one input file. Setters ignore values of 0 or less, so for example
	 * setMatchCount(-1) leaves the count at 0.
	 */
	public static class NoMatchData{
		String noMatchFileName = null;
		int matchCount = 0;
		int noMatchCount = 0;
		
		public String getNoMatchFileName() {
			return noMatchFileName;
		}
		public void setNoMatchFileName(String noMatchFileName) {
			this.noMatchFileName = noMatchFileName;
		}
		public int getMatchCount() {
			return matchCount;
		}
		public void setMatchCount(int matchCount) {
			if(matchCount > 0){
				this.matchCount = matchCount;
			}
		}
		public int getNoMatchCount() {
			return noMatchCount;
		}
		public void setNoMatchCount(int noMatchCount) {
			if(noMatchCount > 0){
				this.noMatchCount = noMatchCount;
			}
		}
		
		
	}
	
	/**
	 * At least one of -f or -d is required. A bad -t value falls back to 1 thread instead of the
	 * default 5. Bad -duration, -timeout or -to values leave -1, which means unset. "none" for -mp
	 * or -ex disables that list.
	 */
	public static void main(String[] args) 
	{
		String usageInfo = "Options";
		Options options = new Options();
		options.addOption("f", true, "Comma separated File locations of the log file to be processed");
		options.addOption("d", true, "Comma separated list of directories from where to process the log files");
		options.addOption("t", true, "Number of threads to process logs");	
		options.addOption("p", true, "Name of the property file");
		options.addOption("mop", false, "If plot upto minute data Only");
		options.addOption("o", true, "Output directory");
		options.addOption("begin", true, "Begin Filter Time");
		options.addOption("duration", true, "Filter duration");
		options.addOption("timeout", true, "Time out for process");
		options.addOption("end", true, "End Filter Time");
		options.addOption("pattern", true, "Pattern");
		options.addOption("csv", false, "If Export Summary to CSV format");
		options.addOption("export", false, "If Export detailed data to export format");
		options.addOption("exportdir", true, "Output directory for export data");
		options.addOption("dlf", false, "Display Log Files Processed");
		options.addOption("del", false, "Delete Files after processing");
		options.addOption("mp", true, "Must Process Files");
		options.addOption("ex", true, "Exclude Files");
		options.addOption("to", true, "Timeout per file");
		

		
		
		CommandLine cmd = null;
		CommandLineParser parser = new PosixParser();

		try
		{
			cmd = parser.parse(options, args);
		}
		catch(ParseException e)
		{
			System.err.println("Error parsing arguments");
			e.printStackTrace();
			System.exit(1);
		}

		if(!cmd.hasOption("f") && !cmd.hasOption("d"))
		{
			System.out.println("At least one of the options -d or -f is required");
			HelpFormatter formatter = new HelpFormatter();			
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		}

		String lFile = null;
		if(cmd.hasOption("f")){
			lFile = cmd.getOptionValue("f").trim();
		}
		String[] lFiles = null;
		if(!StringParseUtility.isEmptyOrNull(lFile)){
			lFiles = lFile.split(",");
		}
		
		String iDir = null;
		if(cmd.hasOption("d")){
			iDir = cmd.getOptionValue("d").trim();
		}
		String[] iDirs = null;
		if(!StringParseUtility.isEmptyOrNull(iDir)){
			iDirs = iDir.split(",");
		}

		String pFileName = null;
		if(cmd.hasOption("p")){
			pFileName = cmd.getOptionValue("p").trim();
		}
		
		String outDir = null;
		if(cmd.hasOption("o")){
			outDir = cmd.getOptionValue("o").trim();
		}
		
		int numThreads = 5;
		if(cmd.hasOption("t"))
		{
			try
			{
				numThreads = Integer.parseInt(cmd.getOptionValue("t").trim());
			}
			catch (NumberFormatException e) {
				e.printStackTrace();
				numThreads = 1;
			}
		}
		
		String beginStr = null;
		if(cmd.hasOption("begin")){
			beginStr = cmd.getOptionValue("begin").trim();
		}
		
		String endStr = null;
		if(cmd.hasOption("end")){
			endStr = cmd.getOptionValue("end").trim();
		}
		
		long duration = -1;
		if(cmd.hasOption("duration")){
			try {
				duration = Long.parseLong(cmd.getOptionValue("duration").trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		long tout = -1;
		if(cmd.hasOption("timeout")){
			try {
				tout = Long.parseLong(cmd.getOptionValue("timeout").trim());
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
		String patt = null;
		if(cmd.hasOption("pattern")){
			patt = cmd.getOptionValue("pattern").trim();
		}
		
		boolean plotMinuteOnly = false;
		if(cmd.hasOption("mop")){
			plotMinuteOnly = true;
		}
		
		boolean exportToCsv = false;
		if(cmd.hasOption("csv")){
			exportToCsv = true;
		}
		
		String exportD = null;
		if(cmd.hasOption("exportdir")){
			exportD = cmd.getOptionValue("exportdir").trim();
		}
		
		boolean exportDetailedData = false;
		if(cmd.hasOption("export")){
			exportDetailedData = true;
		}
		
		boolean dlf = false;
		if(cmd.hasOption("dlf")){
			dlf = true;
		}
		
		boolean del = false;
		if(cmd.hasOption("del")){
			del = true;
		}
		
		
		
		String mpFile = null;
		if(cmd.hasOption("mp")){
			mpFile = cmd.getOptionValue("mp").trim();
		}
		String[] mpFiles = null;
		// The value is split on commas, and each name is trimmed when it is added.
		if((!StringParseUtility.isEmptyOrNull(mpFile)) && (!"none".equalsIgnoreCase(mpFile.trim()))){
			mpFiles = mpFile.split(",");
		}
		
		
		String exFile = null;
		if(cmd.hasOption("ex")){
			exFile = cmd.getOptionValue("ex").trim();
		}
		String[] exFiles = null;
		if((!StringParseUtility.isEmptyOrNull(exFile)) && (!"none".equalsIgnoreCase(exFile.trim()))){
			exFiles = exFile.split(",");
		}
		
		
		long ftout = -1;
		if(cmd.hasOption("to")){
			try {
				ftout = Long.parseLong(cmd.getOptionValue("to").trim());
			} catch (Exception e) {
				//silently suppress
			}
		}
		
		
		
		long time1 = System.currentTimeMillis();
		try
		{
			// The property file is read inside the constructor, so every command-line setter below
			// is applied after it.
			GenericAssemblyTimingLogProcessor2 glp = new GenericAssemblyTimingLogProcessor2(pFileName);
			
			if(ftout > 0){
				glp.setForceTimeOut(ftout);
			}

			glp.setExportDataToCsv(exportToCsv);
			glp.setExportDetailedData(exportDetailedData);
			glp.setExportOutputDir(exportD);
			
			if(mpFiles != null){
				for(String mStr : mpFiles){
					// These are static, so the names apply to every instance in the JVM.
					GenericAssemblyTimingLogProcessor2.addMustProcessFiles(mStr.trim());
				}
			}
			if(exFiles != null){
				for(String eStr : exFiles){
					GenericAssemblyTimingLogProcessor2.addExcludeFiles(eStr.trim());
				}
			}
			
			glp.setDeleteFileAfterProcessing(del);
			if(dlf){
				glp.setDisplayLogFilesProcessed(dlf);
			}
			
			if(patt != null){
				glp.setPattern(patt);
			}

			if(iDirs != null){
				for(int i = 0 ; i < iDirs.length; i++){
					System.out.println("Adding dir: " + iDirs[i]);
					glp.addInputDirectory(iDirs[i].trim());
				}
			}

			if(lFiles != null){
				for(int i = 0; i < lFiles.length; i++){
					glp.addFile(lFiles[i].trim());
				}
			}
			
			if(plotMinuteOnly){
				glp.setMinuteOnlyPlot(plotMinuteOnly);
			}
			// The overall limit is applied only when positive; -to goes to setForceTimeOut as the
			// per-file limit.
			if(tout > 0){
				glp.setTimeOut(tout);
			}
			glp.setDefaultOutputFolder(outDir);			
			glp.setNumberOfThreads(numThreads);
			glp.setDefaultFilterCondition(beginStr, endStr, duration);

			

			glp.process();

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		System.out.println("TOTAL PROCESSING TIME: " + (System.currentTimeMillis() - time1) + " ms");
		// Exits with status 0 even after an exception, which also ends any workers still running
		// after a forced timeout.
		System.exit(0);
	}
	
	/**
	 * A null or blank name keeps the current name. ".html" is appended when missing, and the check
	 * is case-sensitive: "report" becomes "report.html", but "report.HTML" becomes
	 * "report.HTML.html".
	 */
	public void setOutputFileName(String name)
	{
		if(!StringParseUtility.isEmptyOrNull(name))
		{
			this.summaryFile= name.trim();
		}
		
		if(!this.summaryFile.endsWith(".html"))
		{
			this.summaryFile+=".html";
		}
	}
}
