/*
 * Reads assembly timing log lines through a LogDataReader and matches each against two regexes:
 * assembly lines (timestamp, elapsed time, success flag) and dependency lines (timestamp,
 * dependency name, elapsed time). process() runs once, filling an overall holder, success and
 * error holders, and one holder per dependency name in apiMap, then derives the run duration and
 * has every holder compute its statistics. getTableHtml() turns those holders into a summary table
 * and a per-dependency details table, writes PNG charts beside them, and mirrors each cell to the
 * export stream. writeToHtml() puts the file list, filter window and tables into one HTML page
 * plus a ".export" file; process() must run before it, because getTableHtml() does not call
 * process() itself.
 */
package com.linkedin.performance.loganalysis;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.filters.TimeFilterCondition;
import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.loganalysis2.FileDataReader;
import com.linkedin.performance.loganalysis2.LogDataReader;
import com.linkedin.performance.loganalysis2.LogParser;
import com.linkedin.performance.loganalysis2.ParsePosition;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.performance.utils.GenericRuntimeCommandExecutor;
import com.linkedin.util.FileInformation;
import com.linkedin.util.GenericStatisticsUtil;
import com.linkedin.util.HtmlCreator;
import com.linkedin.util.PlotGraphs;
import com.linkedin.util.StringParseUtility;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jfree.chart.ChartUtilities;

public class DefaultAssemblyTimingLogAnalyzer extends AbstractLogAnalyzer2{
	
	/**
	 * Path of the first input file as the reader reports it; the output file name is derived from
	 * it.
	 */
	protected  String fileName = null;
	/**
	 * Guards process() so the log is read once; hasData, getSummaryRow and getPerformanceData call
	 * process() only while this is false.
	 */
	protected  boolean isProcessed = false;
	/**
	 * Group 1 is the timestamp with milliseconds, group 2 the digits after the last space before a
	 * ';' that follows "Assembly", group 3 the success flag; the flag can only be true or false.
	 */
	protected static final String DEFAULT_PATTERN_1 = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}).*Assembly.* (\\d+)[^;]*;.*success: (true|false)";
	/**
	 * Group 1 is the timestamp, group 2 the dependency name up to the next space, group 3 the
	 * milliseconds; for "... Dep profile took 42 ms;" the key is "profile" and the time 42.
	 */
	protected static final String DEFAULT_PATTERN_2 = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) .* Dep ([^ ]*) took (\\d+) ms;";
	/**
	 * Filled in a static block below; each maps a parsed value index to a capture group of the
	 * matching pattern.
	 */
	protected static final ParsePosition DEFAULT_POSITION_1 = new ParsePosition();
	protected static final ParsePosition DEFAULT_POSITION_2 = new ParsePosition();

	
	
	/**
	 * Takes the part of the input file name before "_assembly_timing", e.g.
	 * "nhome_assembly_timing.log" gives "nhome".
	 */
	protected static final Pattern _publicAccessLogFileNamePattern = Pattern.compile("(.*)_assembly_timing.*");

	/**
	 * One holder per dependency name; furtherProcessing replaces it with a TreeMap so details rows
	 * come out sorted by name.
	 */
	protected Map<String, LogDataHolder> apiMap = new HashMap<String, LogDataHolder>();
	
	/**
	 * Every assembly line goes into logData and also into exactly one of successLogData or
	 * errorLogData, so their sizes add up to logData's size.
	 */
	protected LogDataHolder logData = new LogDataHolder();
	protected LogDataHolder errorLogData = new LogDataHolder();
	protected LogDataHolder successLogData = new LogDataHolder();
	
	
	
	/**
	 * Parses log timestamps and is handed to the reader; DateFormat.parse ignores trailing text,
	 * so "2010/03/24 00:01:06.478" loses its ".478" and is truncated to the second.
	 */
	protected SimpleDateFormat _sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * When set, timestamps are first parsed with this format and then reformatted with _sdf before
	 * being parsed again.
	 */
	protected SimpleDateFormat _transformer = null;
	
	protected int minimumNumberOfDataToPlot = 100;
	/**
	 * Static, so every analyzer in one JVM run shares the same stamp in its output and image file
	 * names.
	 */
	protected static final String _timeStamp = HtmlCreator.getTimeStamp();	
	/**
	 * Assigned from the shared counter under _synObject, so each instance built in this JVM gets a
	 * distinct id starting at 1.
	 */
	protected int _id = -1;
	protected static int counter = 0;
	protected static final Object _synObject = new Object();
	protected String fileNameSuffix = "unknown";
	/**
	 * Short host name followed by "_", computed once in the static block.
	 */
	protected static String hostName = "";
    /**
     * Column index to sort type ("digit" or "text") for sortable tables; apiSortMap is the one
     * given to the details table.
     */
    protected static Map<Integer, String> entryPointSortMap = new HashMap<Integer,String>();
    protected static Map<Integer, String> apiSortMap = new HashMap<Integer, String>();
    protected static Map<Integer, String> entrySortMap = new HashMap<Integer, String>();
    protected Map<Integer, String> entryPointSortMapSpec =null;
    protected Map<Integer, String> apiSortMapSpec = null;
    protected Map<Integer, String> entrySortMapSpec = null;
	
	
	/**
	 * Guards getTableHtml so tables, images and export rows are produced once; it is separate from
	 * isProcessed, which guards parsing.
	 */
	protected boolean _isProcessed = false;
	protected List<PerfUITable> allTables = null;
	/**
	 * Receives only the "Overall" row, built inside getTableHtml, and is what getSummaryRow
	 * returns.
	 */
	protected StringBuffer _summaryRow = new StringBuffer("");
	protected boolean addSummaryTable = true;
	protected boolean plotSummaryGraph = true;
	protected boolean plotApiOnlyPieChart = false;
	protected boolean plotEntryOnlyPieChart = true;
	protected boolean addApiAndEntryTable = true;
	protected boolean addApiOnlyTable = true;
	protected int API_ONLY_CONST = 1;
	protected boolean addEntryOnlyTable = true;
	protected int ENTRY_ONLY_CONST = 2;
	protected int summaryWidth = 1700;
	protected int summaryHeight = 500;
	protected int pieWidth = 850;
	protected int pieHeight = 600;
	protected int imageWidth = 850;
	protected int imageHeight = 300;	
	protected int noMatchCount = 0;
	protected int matchCount = 0;	
	/**
	 * Run duration in seconds, -1 until process() sets it; it is the divisor for every throughput
	 * value.
	 */
	protected double timeTaken = -1;
	protected boolean useTimeStamp = true;

	
	protected int[] matchingGroups = new int[]{1,2,3,6,3};
	protected int[] secondaryMatchingGroups = new int[]{1,2,3,5,4};
	
	protected int DATE_INDEX = 0;
	protected int ENTRY_INDEX = 1;
	protected int SERVICE_INDEX = 4;
	protected int API_INDEX = 2;
	protected int TIME_INDEX = 3;
	
	
	protected int[] entryGroups = new int[]{2};
	protected int[] apiGroups = new int[]{4,5};
	protected int[] secondaryEntryGroups = new int[]{2};
	protected int[] secondaryApiGroups = new int[]{3};
	
	protected Date beginDate = null;
	protected Date endDate = null;
	protected FilterCondition _filter = null;
	protected String outputDir = null;
	protected String subFolderForOutput = "images";

	protected String outputFileName = null;
	protected String absOutputFileName = null;
	/**
	 * Set false by process() when no line matched; hasData returns it.
	 */
	protected boolean hasAnyData = true;
		
	protected String inputFileName = null;
	protected String absInputFileName = null;	
	protected Pattern _secondaryIncludePattern = null;	
	
	protected static boolean addHostName = false;
	/**
	 * Stays empty unless addHostName was true when the constructor ran.
	 */
	protected String modifiedHostName = "";	
	protected boolean isFull = false;
	protected boolean isReduced = false;
	protected boolean isExportEnabled = true;
	/**
	 * When non-empty, the ".export" file goes here instead of the output folder.
	 */
	protected String exportD = null;
		
	protected boolean isPatternOverwritten = false;
	protected boolean hasNoMatch = false;
	protected boolean plotMinuteOnlyGraph = false;
	protected boolean addServiceInfo = true;
	protected String addBetween = " ";
	protected String addBetweenApi = ".";
	
	static{
		// Keeps only the part before the first dot: "host1.example.com" becomes "host1_", and an
		// empty or null name becomes "localhost_".
		try{
			hostName = GenericRuntimeCommandExecutor.getHostName();
			// keep only the short host name, without the domain part
			if(!StringParseUtility.isEmptyOrNull(hostName)){
				if(hostName.indexOf(".") != -1){
					hostName = hostName.substring(0, hostName.indexOf("."));
				}
			} else {
				hostName = "localhost";
			}	
			
			// The trailing underscore lets the name be concatenated straight into file names, e.g.
			// modifiedHostName + id gives "host1_3".
			hostName = hostName + "_";
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	static{   
		// Index 0 is the timestamp (group 1) in both patterns; for the first pattern indexes 1 and
		// 2 are time and success, for the second dependency name and time, which is the layout
		// process() reads.
		DEFAULT_POSITION_1.addPosition(0, new int[]{1});
		DEFAULT_POSITION_1.addPosition(1, new int[]{2});
		DEFAULT_POSITION_1.addPosition(2, new int[]{3});
		
		

		DEFAULT_POSITION_2.addPosition(0, new int[]{1});
		DEFAULT_POSITION_2.addPosition(1, new int[]{2});
		DEFAULT_POSITION_2.addPosition(2, new int[]{3});

		
	
	}
	
	
	 static{   
	        entryPointSortMap.put(1,"digit");   
	        entryPointSortMap.put(2,"text"); 
	        entryPointSortMap.put(3,"text"); 
	        entryPointSortMap.put(4,"digit");
	        entryPointSortMap.put(5,"digit");
	        entryPointSortMap.put(6,"digit");
	        entryPointSortMap.put(7,"digit");
	        entryPointSortMap.put(8,"digit");
	        entryPointSortMap.put(9,"digit");
	        entryPointSortMap.put(10,"digit");
	        entryPointSortMap.put(11,"digit");
	        entryPointSortMap.put(12,"digit");

	        
	        
	        apiSortMap.put(1,"digit");   
	        apiSortMap.put(2,"text"); 
	        apiSortMap.put(3,"digit"); 
	        apiSortMap.put(4,"digit");
	        apiSortMap.put(5,"digit");
	        apiSortMap.put(6,"digit");
	        apiSortMap.put(7,"digit");
	        apiSortMap.put(8,"digit");
	        apiSortMap.put(9,"digit");
	        apiSortMap.put(10,"digit");
	        
	        
	        
	        entrySortMap.put(1,"digit");   
	        entrySortMap.put(2,"text"); 
	        entrySortMap.put(3,"digit"); 
	        entrySortMap.put(4,"digit");
	        entrySortMap.put(5,"digit");
	        entrySortMap.put(6,"digit");
	        entrySortMap.put(7,"digit");
	        entrySortMap.put(8,"digit");
	        entrySortMap.put(9,"digit");
	        entrySortMap.put(10,"digit");
	        entrySortMap.put(11,"digit");	        
	    }  
	
	
	/**
	 * findDefaultPattern searches this shared static list.
	 */
	protected static List<Pattern> defaultPatternList = new ArrayList<Pattern>();
	
	
	protected List<String> inputFileNames = new ArrayList<String>();
	protected LogDataReader reader = null;
	protected boolean isPatternSet = false;
	protected LogParser parser = null;
	
	protected boolean plotDetailsChart = true;
	protected boolean addDetailsTable = true;
	/**
	 * Percentage of matching lines below which hasNoMatch is set and a message is printed.
	 */
	protected double matchPercentThreshold = 94;
	
	public boolean isAddDetailsTable() {
		return addDetailsTable;
	}


	public void setAddDetailsTable(boolean addDetailsTable) {
		this.addDetailsTable = addDetailsTable;
	}


	public boolean isPlotDetailsChart() {
		return plotDetailsChart;
	}


	public void setPlotDetailsChart(boolean plotDetailsChart) {
		this.plotDetailsChart = plotDetailsChart;
	}


	/**
	 * A null separator is ignored and the current one kept.
	 */
	public void setAddTextBetweenGroups(String separator){
		if(separator != null){
			this.addBetween = separator;
		}
	}
	
	
	/**
	 * An invalid pattern is printed and leaves the previous transformer in place.
	 */
	public void setDateTransformer(String pattern){
		try{
			_transformer = new SimpleDateFormat(pattern);
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public boolean hasNoMatchData(){
		return hasNoMatch;
	}
	
	/**
	 * Pattern order matters: process() treats pattern number 0 as the assembly layout and 1 as the
	 * dependency layout, matching the order they are added here.
	 */
	public DefaultAssemblyTimingLogAnalyzer(LogDataReader reader){
		parser = new LogParser();
		parser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_1), DEFAULT_POSITION_1);
		parser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_2), DEFAULT_POSITION_2);
		
		parser.init();
		
	
		// The reader must report at least one file; the first one names the output.
		List<FileInformation> files = reader.getFiles();
		FileInformation fi = files.get(0);
		this.fileName = fi.getName();
		
		// The lock keeps the increment and the read together, so analyzers built concurrently
		// cannot get the same id.
		synchronized(_synObject){
			counter++;
			_id = counter;
		}
		
		// Every input file's absolute path is kept for the FILE NAME line of the page and for
		// getProcessedData.
		for(FileInformation info : files){
			String fn = info.getName();
			File tf = new File(fn);
			inputFileNames.add(tf.getAbsolutePath());
		}
		
		try{
			File fl = new File(this.fileName);
			inputFileName = fl.getName();
			absInputFileName = fl.getAbsolutePath();
			Matcher mat = _publicAccessLogFileNamePattern.matcher(inputFileName);
			if(mat.find()){
				fileNameSuffix = mat.group(1);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		// Without a match the suffix stays "unknown" and becomes "unknown_at".
		if(!StringParseUtility.isEmptyOrNull(fileNameSuffix)){
			fileNameSuffix = fileNameSuffix + "_at";
		}
		
		outputFileName = fileNameSuffix;
		if(DefaultAssemblyTimingLogAnalyzer.addHostName){
			modifiedHostName = "" + DefaultAssemblyTimingLogAnalyzer.hostName;
		}
		
		if(!StringParseUtility.isEmptyOrNull(modifiedHostName)){
			outputFileName = outputFileName + "_" + modifiedHostName;
		}	
		
		// For "nhome_assembly_timing.log", id 1 and no host name this gives
		// "nhome_at_1_<timestamp>.html"; with a host it gives
		// "nhome_at_host1__1_<timestamp>.html", because hostName already ends in "_".
		outputFileName = outputFileName + "_" + _id + "_" + _timeStamp + ".html";
		this.reader = reader;
	}
	
	/**
	 * Static, and read only in the constructor, so it affects analyzers built after the call.
	 */
	public static void setAddHostToFileName(boolean add){
		DefaultAssemblyTimingLogAnalyzer.addHostName = add;
	}

	
	@Override
	public void setPlotMinuteGraphs(boolean minuteOnly){
		this.plotMinuteOnlyGraph  = minuteOnly; 
		if(this.plotMinuteOnlyGraph){
			_sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		} else {
			_sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		}
	}
	
	
	@Override
	public void setSecondaryIncludePattern(String patt){
		// An invalid expression throws PatternSyntaxException from Pattern.compile.
		_secondaryIncludePattern = Pattern.compile(patt);			
	}
	
	
	@Override
	public String getInputFileName(){
		return inputFileName;
	}
	
	@Override
	public String getAbsoluteInputFileName(){
		return absInputFileName;
	}
	
	
	@Override
	public void setOutputFileName(String outputFileName) {
		if(!StringParseUtility.isEmptyOrNull(outputFileName)){
			this.outputFileName = outputFileName;
		}		
	}
	
	@Override
	public String getOutputFileName(){
		return outputFileName;
	}
	
	@Override
	public void setOutputFolder(String outputFolder) {
		this.outputDir = outputFolder;	
	}
	
	@Override
	public String getOutputFolder(){
		return outputDir;
	}
	
	@Override
	public String getAbsoluteOutputFileName(){
		return absOutputFileName;
	}
	
	
	/**
	 * With a transformer of "dd/MMM/yyyy:HH:mm:ss", "07/Apr/2010:15:01:48" becomes "2010/04/07
	 * 15:01:48" under the default _sdf; parse errors reach the caller.
	 */
	public String transFormDate(String value) throws Exception{
		if(_transformer == null){
			return value;
		} else {
			return _sdf.format(_transformer.parse(value));
		}
	}
		
	@Override
	public void setImagesFolder(String imagesOutputFolder) {
		if(!StringParseUtility.isEmptyOrNull(imagesOutputFolder)){
			this.subFolderForOutput = imagesOutputFolder;
		}		
		
	}
	

	@Override
	public int getMinimumNumberOfDataToPlot() {
		return minimumNumberOfDataToPlot;
	}


	@Override
	public void setMinimumNumberOfDataToPlot(int minimumNumberOfDataToPlot) {
		this.minimumNumberOfDataToPlot = minimumNumberOfDataToPlot;
	}

	public void setUseTimeStamp(boolean useTimeStamp){
		this.useTimeStamp = useTimeStamp;
	}

	@Override
	public void setPlotSummaryGraph(boolean plotSummaryGraph) {
		this.plotSummaryGraph = plotSummaryGraph;
	}

	@Override
	public void setPlotApiOnlyPieChart(boolean plotApiOnlyPieChart) {
		this.plotApiOnlyPieChart = plotApiOnlyPieChart;
	}

	

	@Override
	public void setPlotEntryOnlyPieChart(boolean plotEntryOnlyPieChart) {
		this.plotEntryOnlyPieChart = plotEntryOnlyPieChart;
	}


	/**
	 * Values of zero or less leave the current size unchanged.
	 */
	@Override
	public void setPieChartDimension(int pieWidth, int pieHeight) {
		if(pieWidth > 0 && pieHeight > 0){
			this.pieWidth = pieWidth;
			this.pieHeight = pieHeight;
		}
	}

	@Override
	public void resetPieChartDimension() {
		this.setPieChartDimension(850, 600);
		
	}


	@Override
	public void setSummaryChartDimension(int summaryWidth, int summaryHeight) {
		if(summaryWidth > 0 && summaryHeight > 0){
			this.summaryWidth = summaryWidth;
			this.summaryHeight = summaryHeight;
		}
	}

	@Override
	public void resetSummaryChartDimension() {
		this.setSummaryChartDimension(1700, 500);
		
	}


	@Override
	public void setApiEntryChartDimension(int imageWidth, int imageHeight) {
		if(imageWidth > 0 && imageHeight > 0){
			this.imageWidth = imageWidth;
			this.imageHeight = imageHeight;
		}
	}


	@Override
	public void resetApiEntryChartDimension() {
		this.setApiEntryChartDimension(850, 300);
		
	}


	@Override
	public void resetGroupInformation() {
		this.matchingGroups = new int[]{1,2,3,5,4};	
	}


	
	@Override
	public void setGroupInformation(Map<String, List<Integer>> groupInfo) {		
	}



	@Override
	public void setSecondaryGroupInformation(Map<String, List<Integer>> groupInfo) {	
	}

	@Override
	public int getNoMatchCount(){
		return noMatchCount;
	}
	
	@Override
	public int getMatchCount(){
		return matchCount;
	}

	

	@Override
	public void setFilterCondition(FilterCondition fc) {
		_filter = fc;
	}
	
	


	/**
	 * Parses lazily on first use, so the answer reflects the whole input.
	 */
	@Override
	public boolean hasData() throws Exception {
		if(!isProcessed){
			process();
		}

		return hasAnyData;
	}





	/**
	 * The flag is set before reading starts, so if reading throws, later calls do not retry and
	 * keep whatever was gathered.
	 */
	@Override
	public void process() throws Exception {
		if (isProcessed) {
			return;
		}
		
		isProcessed = true;

		long time1 = System.currentTimeMillis();

		String line = null;

		// The cast throws ClassCastException for a filter that is not a TimeFilterCondition; a
		// null filter passes through.
		reader.setFilter((TimeFilterCondition) _filter);
		// The reader extracts timestamps without milliseconds and parses them with the same _sdf
		// used below, so both agree on granularity.
		reader.setTimeExtractPattern(Pattern.compile("^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2})"));
		reader.setDateFormatter(_sdf);
		reader.checkTypeOfRead();
		
		while ((line = reader.readLine()) != null) {
			// Lines matching neither pattern are only counted and add no data.
			if (parser.matches(line)) {
				matchCount++;
				int pos = parser.getPatternNumber();
				switch(pos){			
				case 0: 
					// overall assembly line: date, time, success flag
					List<String> vals = parser.getAllParsedValues();
					// Dates come only from assembly lines, and endDate is the last one read rather
					// than the latest, so the duration assumes lines arrive in time order.
					Date date = _sdf.parse(transFormDate(vals.get(0).trim()));
					if (beginDate == null) {
						beginDate = date;
					}
					endDate = date;
					double time = Double.parseDouble(vals.get(1).trim());
					// Any flag other than "true", ignoring case, counts as an error.
					boolean succ = "true".equalsIgnoreCase(vals.get(2).trim());
					logData.add(date, time);					
					if (succ) {
						successLogData.add(date, time);
					} else {
						errorLogData.add(date, time);
					}
					break;
				case 1:
					// dependency line: date, dependency name, time
					List<String> vals0 = parser.getAllParsedValues();
					Date date0 = _sdf.parse(transFormDate(vals0.get(0).trim()));
					String key = vals0.get(1).trim();
					
					double time0 = Double.parseDouble(vals0.get(2).trim());
					// The first line for a name creates its holder, so every holder in apiMap has
					// at least one value.
					if (apiMap.containsKey(key)) {
						LogDataHolder ldh = apiMap.get(key);
						ldh.add(date0, time0);
					} else {
						LogDataHolder ldh = new LogDataHolder();
						ldh.add(date0, time0);
						apiMap.put(key, ldh);
					}
					
					break;
				}
			} else {
				noMatchCount++;
			}
		}
		// With 940 matches and 60 misses the result is 94.0, which is not below the threshold; 930
		// and 70 give 93.0 and are flagged. An empty input gives 0/0, which is NaN, and NaN < 94
		// is false, so nothing is flagged.
		Double matchPercent = (matchCount / ((double) noMatchCount + matchCount)) * 100;
		if (matchPercent < matchPercentThreshold) {
			System.out.println ("assembly processing matched " + PerformanceManager.truncateNumberToOneDigit(matchPercent) + "% of"+ absInputFileName);
			hasNoMatch = true;
		}
		

		// With no matches the statistics step is skipped and hasAnyData reports false.
		if (matchCount <= 0){
			hasAnyData = false;
			return;
		}
		
		
		

		
		// beginDate and endDate are the first and last assembly lines' dates.
		if(this.beginDate != null && this.endDate != null){
			// A first line at 10:00:00 and a last at 10:05:30 give 330.0 seconds.
			timeTaken = (this.endDate.getTime() - this.beginDate.getTime()) /1000d;
		} 
		
		// A positive filter duration replaces the span measured from the log.
		if(_filter != null){
			double t1 = _filter.getDuration();
			if(t1 > 0){
				timeTaken = t1;
			} 
		}
		
		// Errors on close are ignored so that processing goes on.
		try{
			reader.close();
		} catch(Exception ex){			
		}
		
		System.out.println("Parsed " + absInputFileName + " in " + (System.currentTimeMillis() - time1) + " ms");
	
		time1 = System.currentTimeMillis();
		if(this.hasAnyData){
			furtherProcessing();
		}
		

	}
	
	/**
	 * Returns the first pattern in the list that finds a match anywhere in the string, or null if
	 * none does.
	 */
	protected static Pattern findDefaultPattern(String str){
		for(Pattern p : defaultPatternList){
			Matcher m = p.matcher(str);
			if(m.find()){
				return p;
			}
		}
		
		return null;
	}
	
	

		
	
	/**
	 * Returns false when no filter is set or when the filter throws.
	 */
	protected boolean isFilterable(Date date){
		if(_filter == null){
			return false;
		}
		
		try{
			boolean result = _filter.isFilterable(date);
			return result;
		} catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		

	}
	
	
	
	

	/**
	 * Each holder computes its statistics here, before getStats is read; the TreeMap copy puts the
	 * dependency names in sorted order.
	 */
	protected void furtherProcessing(){
		logData.process();
	
		successLogData.process();
		errorLogData.process();
		for(String key : apiMap.keySet()){
			LogDataHolder ldh = apiMap.get(key);
			ldh.process();			
		}
		apiMap = new TreeMap<String,LogDataHolder>(apiMap);
		
	}
	
	public int getId(){
		return _id;
	}
	
	
	
	/**
	 * Builds one summary table row and sends each cell to the export under its heading; a null
	 * statistics object gives zeros. Rows with isExpandable true use the "expand-child" class, so
	 * Success and Error sit under Overall.
	 */
	private String populateSummaryRow (String type, boolean isExpandable, GenericStatisticsUtil gu, double avgBytes, double totalBytes,
			double errCnt, double percentError, LogDataHolder ldh){
		boolean isOverAll = "Overall".equalsIgnoreCase(type);
		String sumTab = "";
		if(!isExpandable){
			sumTab = sumTab + "<tr class=\"even\"> \n <td class=\"collapsible\"> </td>\n";
		} else {
			sumTab = sumTab + "<tr class=\"expand-child\"> \n <td> </td>\n";
		}

		sumTab = sumTab + "<td>" + type + "</td>\n";
		exportRowColumn("Type", "" + type);
		sumTab = sumTab + "<td>" + timeTaken + "</td>\n";
		exportRowColumn("Duration (s)" , "" + timeTaken);
		double thru = 0;
		if(gu != null){
			// 660 assembly lines over 330 seconds give 2.0 req/s; a duration of zero or less gives
			// 0.
			thru = timeTaken > 0  ? (double)gu.getCount()/timeTaken : 0;
		} 
		sumTab = sumTab + "<td> "  
		+  PerformanceManager.truncateNumberToThreeDigits(thru) + " </td>\n";
		exportRowColumn("Throughput (req/s)" , "" + PerformanceManager.truncateNumberToThreeDigits(thru));
		
		int cn = 0;
		if(gu != null){
			cn = gu.getCount();
		} 
		sumTab = sumTab + "<td> "  
		+  cn + " </td>\n";
		exportRowColumn("Count" , "" + cn);
		
		double mn = 0;
		if(gu != null){
			mn = gu.getMean();
		} 		
		sumTab = sumTab + "<td> " 
		+  PerformanceManager.truncateNumberToThreeDigits(mn)  + " </td>\n";
		exportRowColumn("Mean (ms)" , "" + PerformanceManager.truncateNumberToThreeDigits(mn));
		sumTab = sumTab + "<td> " 
		+  (gu == null ? 0 : gu.getMin())  + " </td>\n";
		exportRowColumn("Min (ms)" , "" + (gu == null ? 0 : gu.getMin()));
		sumTab = sumTab + "<td> "  
		+  (gu == null ? 0 : gu.getMax())  + " </td>\n";
		exportRowColumn("Max (ms)" , "" + (gu == null ? 0 : gu.getMax()));
		sumTab = sumTab + "<td> "
		+  PerformanceManager.truncateNumberToThreeDigits(gu == null ? 0 : gu.getMedian())  + " </td>\n";
		exportRowColumn("Median (ms)" , "" + PerformanceManager.truncateNumberToThreeDigits(gu == null ? 0 : gu.getMedian()));		
		sumTab = sumTab + "<td> "  
		+  PerformanceManager.truncateNumberToThreeDigits(gu == null ? 0 : gu.getNinetyPercentile())  + " </td>\n";
		exportRowColumn("90 Percentile (ms)" , "" + PerformanceManager.truncateNumberToThreeDigits(gu == null ? 0 : gu.getNinetyPercentile()));
		sumTab = sumTab + "<td> " 
		+  PerformanceManager.truncateNumberToThreeDigits(gu == null ? 0 : gu.getStandardDeviation())  + " </td>\n";
		exportRowColumn("Std. Deviation" , "" + PerformanceManager.truncateNumberToThreeDigits(gu == null ? 0 : gu.getStandardDeviation()));
		sumTab = sumTab + "<td> "  
		+  PerformanceManager.truncateNumberToThreeDigits(errCnt)  + " </td>\n";
		exportRowColumn("Error Count" , "" + PerformanceManager.truncateNumberToThreeDigits(errCnt));
		sumTab = sumTab + "<td> " 
		+  PerformanceManager.truncateNumberToThreeDigits(percentError)  + " </td>\n";
		exportRowColumn("% Error" , "" + PerformanceManager.truncateNumberToThreeDigits(percentError));
		sumTab = sumTab + "</tr>\n";
		
		/////////// populate summary row
		if(isOverAll){			
			
			_summaryRow.append("<tr class=\"even\"> \n <td> </td> \n");
			_summaryRow.append("<td> ").append(timeTaken).append(" </td>\n");
			_summaryRow.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(thru)).append(" </td>\n");
			_summaryRow.append("<td> ").append(cn).append(" </td>\n");
			_summaryRow.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(mn)).append(" </td>\n");
			_summaryRow.append("<td> " ).append(gu == null ? 0 : gu.getMin()).append(" </td>\n");
			_summaryRow.append("<td> " ).append(gu == null ? 0 : gu.getMax()).append(" </td>\n");
			_summaryRow.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu == null ? 0 : gu.getMedian())).append(" </td>\n");
			_summaryRow.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu == null ? 0 : gu.getNinetyPercentile())).append(" </td>\n");
			_summaryRow.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(gu == null ? 0 : gu.getStandardDeviation())).append(" </td>\n");
			_summaryRow.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(errCnt)).append(" </td>\n");
			_summaryRow.append("<td> ").append(PerformanceManager.truncateNumberToThreeDigits(percentError)).append(" </td>\n");
			_summaryRow.append("</tr>\n");
			
		}
		
		return sumTab;
	}
	
	

	/**
	 * Builds one details row for a dependency; stats are read without a null check, relying on
	 * every apiMap holder having been given a value in process().
	 */
	private String populateTestDetailsRow(String test, int count, LogDataHolder suc,
			boolean isCollapsible){
		String sumTab = "";
		if(isCollapsible){
			sumTab = sumTab + "<tr class=\"even\"> \n <td class=\"collapsible\"> </td>\n";
		} else{
			sumTab = sumTab + "<tr class=\"even\"> \n <td> </td>\n";
		}
		
		double thru = 0;
		double cnt = 0;
		double mean = 0;
		double min  = 0;
		double max = 0;
		double median = 0;
		double ninety = 0;
		double std = 0;
		
		GenericStatisticsUtil gu = suc.getStats();
		thru = timeTaken > 0  ? (double) gu.getCount()/timeTaken : 0;
		cnt = gu.getCount();
		mean = gu.getMean();
		min = gu.getMin();
		max = gu.getMax();
		median = gu.getMedian();
		ninety = gu.getNinetyPercentile();
		std = gu.getStandardDeviation();


		
		// count is the 1-based position in the sorted key order and fills the Group ID column.
		sumTab = sumTab + "<td>" + count + "</td>\n";
		sumTab = sumTab + "<td>" + test + "</td>\n";       
		exportRowColumn("API", "" + test);
		sumTab = sumTab + "<td> "  
		+  PerformanceManager.truncateNumberToThreeDigits(thru) + " </td>\n";
		exportRowColumn("Throughput (req/s)" , "" + PerformanceManager.truncateNumberToThreeDigits(thru));
		
		sumTab = sumTab + "<td> "  
		+  cnt + " </td>\n";
		exportRowColumn("Count" , "" + cnt);
		
		sumTab = sumTab + "<td> " 
		+  PerformanceManager.truncateNumberToThreeDigits(mean)  + " </td>\n";
		exportRowColumn("Mean (ms)" , "" + PerformanceManager.truncateNumberToThreeDigits(mean));
		
		sumTab = sumTab + "<td> " 
		+  min  + " </td>\n";
		exportRowColumn("Min (ms)" , "" + min);
		
		sumTab = sumTab + "<td> "  
		+  max  + " </td>\n";
		exportRowColumn("Max (ms)" , "" + max);
		
		sumTab = sumTab + "<td> "
		+  PerformanceManager.truncateNumberToThreeDigits(median)  + " </td>\n";
		exportRowColumn("Median (ms)" , "" + PerformanceManager.truncateNumberToThreeDigits(median));	
		
		sumTab = sumTab + "<td> "  
		+  PerformanceManager.truncateNumberToThreeDigits(ninety) + " </td>\n";
		exportRowColumn("90 Percentile (ms)" , "" + PerformanceManager.truncateNumberToThreeDigits(ninety));
		
		sumTab = sumTab + "<td> " 
		+  PerformanceManager.truncateNumberToThreeDigits(std)   + " </td>\n";
		exportRowColumn("Std. Deviation" , "" + PerformanceManager.truncateNumberToThreeDigits(std));
		
		sumTab = sumTab + "</tr>\n";
		return sumTab;
	}

	
	
	
	/**
	 * Cached after the first call, so images and export rows are written once; it reads holders
	 * without calling process(), so process() has to run first.
	 */
	@Override
	public List<PerfUITable> getTableHtml() throws Exception {
		
		
		if(_isProcessed){
			return this.allTables;
		}
		
		
		
		_isProcessed = true;
		allTables = new ArrayList<PerfUITable>();

  		
		String tmpAdd = "";
		if(useTimeStamp){
			tmpAdd = "_" + _timeStamp;
		}
		
		// Without an output folder, the current working directory is used.
		if(outputDir == null){
			outputDir = new File("").getAbsolutePath();
		}
		String subFolder = "";
		if(subFolderForOutput != null && !("".equals(subFolderForOutput.trim()))){
			subFolder = subFolderForOutput + File.separator;				
		}

		// make sure the images folder exists
		try{				
			// Only the parent folder is created; the tmp.txt file itself is never written, and
			// failures are ignored.
			File tFile = new File(outputDir + File.separator + subFolder + "tmp.txt");
			tFile.getParentFile().mkdirs();
		} catch(Exception ex){
		}
		
		exportTableBegin("SUMMARY");
		String sumTab = "";

			sumTab = sumTab + "<table>\n";
			sumTab = sumTab + getSummaryTableHeadings();
			sumTab  = sumTab + "<tbody>\n";
			GenericStatisticsUtil gu = logData.getStats();
			int totCnt = logData.getSize();
			// 25 errors among 1000 assembly lines give 2.5%; no lines give 0.
			double perErr = (totCnt > 0 ? (double)errorLogData.getSize()/ (double)totCnt * 100 : 0 );
			int plotCnt = 0;
			exportTableRow();
			sumTab = sumTab + populateSummaryRow("Overall", false, gu, logData.getAverageByteSize(), logData.getTotalByteSize(), 
					errorLogData.getSize(), perErr, logData);
			exportNewLineSeparator();
			exportTableRow();
				sumTab = sumTab + populateSummaryRow("Success", true, successLogData.getStats(), successLogData.getAverageByteSize(), 
						successLogData.getTotalByteSize(), 0, 0, successLogData);
			exportNewLineSeparator();
			exportTableRow();
			// The Error row shows 100% whenever it has statistics, since every entry in it is an
			// error.
			sumTab = sumTab + populateSummaryRow("Error", true, errorLogData.getStats(), errorLogData.getAverageByteSize(), 
					errorLogData.getTotalByteSize(), errorLogData.getSize(), 
					(errorLogData.getStats() == null ? 0 : 100), errorLogData);
			exportNewLineSeparator();
			
			
			exportTableEnd("SUMMARY");
			// plotCnt numbers images in this table and the details table, so their file names do
			// not collide.
			if(plotSummaryGraph){
				plotCnt++;

				BufferedImage image = PlotGraphs.createXYTimeImageForJmeterLog(successLogData.getDates(), successLogData.getTimes(), null,
						errorLogData.getDates(), errorLogData.getTimes(), "Throughput/Execution Time", summaryWidth, summaryHeight, this.plotMinuteOnlyGraph);
				
				// With suffix "nhome_at", no host and id 1 the first image is
				// "nhome_at_1_1_<timestamp>.png".
				String fileName = outputDir + File.separator + subFolder + fileNameSuffix + "_" + modifiedHostName + this.getId() + "_" + plotCnt + tmpAdd + ".png";
				File pngFile = new File(fileName);
				OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
				try{
					ChartUtilities.writeBufferedImageAsPNG(ost, image);
				} finally {
					ost.close();
				}
					
				// Two empty cells plus colspan 11 span the 13 summary headings.
				sumTab = sumTab + "<tr class=\"even\"> <td> </td> <td> </td> \n <td colspan=\"11\"> <center> <img src=\"" + subFolder 
							+ pngFile.getName() +  "\"> </center> </td>\n </tr>\n";			
			}
			
			

			sumTab = sumTab + "</tbody> \n </table>\n";
			PerfUITable tab1 = new PerfUITable();
			tab1.setTable(sumTab);
			tab1.setTitle("SUMMARY");
			tab1.setCollapsible(true);
			tab1.setSortable(false);
			
			allTables.add(tab1);
		if (this.addDetailsTable) {
			
			int tcnt = 0;
			String testTab = "";
			testTab = testTab + "<table>\n";
			testTab = testTab + getDetailsTableHeadings();			
			testTab = testTab + "<tbody>\n";
			exportTableBegin("DETAILS");
			for(String key : this.apiMap.keySet()){
				
				exportTableRow();
				tcnt++;
				testTab = testTab + populateTestDetailsRow( key, tcnt, apiMap.get(key), 
						(plotDetailsChart) );
				exportNewLineSeparator();
				LogDataHolder ldh = apiMap.get(key);
				// A chart is drawn only above the minimum; with the default of 100, exactly 100
				// points gets none.
				if(plotDetailsChart && ldh.getSize() > minimumNumberOfDataToPlot){
					plotCnt++;
					// Only the image stored under key 1 is written.
					Map<Integer,BufferedImage> imageMap = PlotGraphs.createXYTimeImageForLogAnalysis(ldh.getDates(), ldh.getTimes(), "Throughput/Execution Time", 
							imageWidth, imageHeight, true, false, this.plotMinuteOnlyGraph);				
					
					// The "_log" part and the running plotCnt keep details image names apart from
					// the summary image.
					String fileName = outputDir + File.separator + subFolder + fileNameSuffix + "_log" 
					   + "_" + modifiedHostName + _id + "_" +  plotCnt + tmpAdd + ".png";
					File pngFile = new File(fileName);
					OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
					try{
						ChartUtilities.writeBufferedImageAsPNG(ost, imageMap.get(1));
					} finally {
						ost.close();
					}
					// Two empty cells plus colspan 9 span the 11 details headings.
					testTab = testTab + "<tr class=\"expand-child\"><td> </td> <td> </td>\n <td colspan=\"9\"> <center> <img src=\"" + subFolder 
					+ pngFile.getName() +  "\"> </center> </td>\n </tr>\n";
				} 
	        }
			testTab = testTab + "</tbody> \n </table>\n";
			if(apiMap.size() == 0){
				this.exportNewLineSeparator();
			}
			exportTableEnd("DETAILS");
			PerfUITable tab2 = new PerfUITable();
			tab2.setTable(testTab);
			tab2.setTitle("DETAILS");
			tab2.setCollapsible(true);
			tab2.setSortable(true);
			// A per-instance header map takes priority over the shared static one.
			if(apiSortMapSpec != null){
				tab2.setHeaderMap(apiSortMapSpec);
			} else {
				tab2.setHeaderMap(apiSortMap);
			}
			
			allTables.add(tab2);
		}
		
		return allTables;
	}
	
	/**
	 * The 13 headings must stay in step with the cells written by populateSummaryRow.
	 */
	protected String getSummaryTableHeadings(){
		StringBuffer result = new StringBuffer("<thead>\n");
		result.append("<tr>\n");
		result.append("<th style=\"padding: 0; margin: 0;\"></th>\n");
		result.append("<th>Type</th>\n");
		result.append("<th>Duration (s)</th>\n");
		result.append("<th>Throughput (req/s)</th>\n");
		result.append("<th>Count</th>\n");
		result.append("<th>Mean (ms)</th>\n");
		result.append("<th>Min (ms)</th>\n");
		result.append("<th>Max (ms)</th>\n");
		result.append("<th>Median (ms)</th>\n");
		result.append("<th>90 Percentile (ms)</th>\n");
		result.append("<th>Std. Deviation</th>\n");
		result.append("<th>Error Count</th>\n");	
		result.append("<th>% Error</th>\n");

		result.append("</tr>\n");
		result.append("</thead>\n");
		
		return result.toString();
	}
	
	
	/**
	 * The 11 headings must stay in step with the cells written by populateTestDetailsRow.
	 */
	protected String getDetailsTableHeadings(){
		StringBuffer result = new StringBuffer("<thead>\n");
		result.append("<tr>\n");
		result.append("<th style=\"padding: 0; margin: 0;\"></th>\n");
		result.append("<th>Group ID</th>\n");
		result.append("<th>API</th>\n");
		result.append("<th>Throughput (req/s)</th>\n");
		
		result.append("<th>Count</th>\n");
		result.append("<th>Mean (ms)</th>\n");
		result.append("<th>Min (ms)</th>\n");
		result.append("<th>Max (ms)</th>\n");

		result.append("<th>Median (ms)</th>\n");
		result.append("<th>90 Percentile (ms)</th>\n");
		
		result.append("<th>Std. Deviation</th>\n");
		
		result.append("</tr>\n");
		result.append("</thead>\n");
		
		return result.toString();
	}
	
	

	
	
	/**
	 * Returns null if parsing throws, and contains only what getTableHtml has appended, so it is
	 * empty before tables are built.
	 */
	@Override
	public String getSummaryRow() {
		if(!isProcessed){
			try {
				process();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}		
		return _summaryRow.toString();
	}


	@Override
	public void setIncludePattern(String pattern) throws Exception {
	}
	

	/**
	 * Inserts "<br>" before every third file name; for a, b, c, d the line reads "a, b,  <br>c, d"
	 * once the trailing comma is removed.
	 */
	@Override
	public void writeToHtml() throws Exception {
		String pDetails = "<p>\n<b>FILE NAME:</b> ";
		int tcnt = 0;
		for(String inputFile : this.inputFileNames){
			tcnt++;
			if(tcnt % 3 == 0){
				pDetails = pDetails + " <br>" + getFileName(inputFile) + ", ";
			} else {
				pDetails = pDetails + getFileName(inputFile) + ", ";
			}
			
		}
		pDetails = pDetails.trim();
		if(pDetails.endsWith(",")){
			pDetails = pDetails.substring(0, pDetails.length()-1);
		}
		
		if(_filter != null){
			// Begin and end are read as epoch milliseconds; a value of zero or less is left off
			// the page.
			double begin = _filter.getBeginNumber();
			double end = _filter.getEndNumber();
			if(begin > 0){
				Date dt1 = new Date((long)begin);
				pDetails = pDetails + "<br> <b>BEGIN TIME:</b> " + _sdf.format(dt1);				
			}
			if(end > 0){
				Date dt2 = new Date((long)end);
				pDetails = pDetails + "; <b>END TIME:</b> " + _sdf.format(dt2);	
			}
		}
		
		pDetails = pDetails + "</p>\n";		

		// The export header is written before getTableHtml, which adds the export tables and rows
		// after it.
		if(isExportEnabled){
			exportResultHeader(
	    			this.absInputFileName, hostName, outputDir, 
	    		this.outputFileName);
		}

		List<PerfUITable> list = getTableHtml();
		PerfTablePage ptp = new PerfTablePage();						
		ptp.addHtmlContent(pDetails, false, false);
		ptp.addTable(list);        			
		// The absolute output path is only known after this call; before it the getter returns
		// null.
		absOutputFileName = this.outputDir + File.separator + this.outputFileName;
		ptp.writeTo(absOutputFileName);   
		
		if(isExportEnabled){
			String exportFilePath = null;
			// The export name swaps ".html" for ".export", e.g. "nhome_at_1_<timestamp>.export".
			if(exportD != null && !"".equals(exportD)) {
				String name = new File(outputFileName).getName();				
				exportFilePath = exportD + File.separator + name.replace(".html", ".export");
			} else {
				exportFilePath = this.outputDir + File.separator + 
					this.outputFileName.replace(".html", ".export");
			}
			Writer fileWriter = StringParseUtility.getWriterToFile(StringParseUtility.createFile(exportFilePath), false);
			fileWriter.write(this.getExportData());
			fileWriter.flush();
			fileWriter.close();
		}
	}


	@Override
	public void setAddApiAndEntryTable(boolean add) {
		
	}


	@Override
	public void setAddApiOnlyTable(boolean add) {
		
	}


	@Override
	public void setAddEntryOnlyTable(boolean add) {
		
	}


	@Override
	public void setPlotCommonGraphForApiAndEntry(boolean plot) {
		
	}


	@Override
	public void setPlotCommonGraphForApiOnly(boolean plot) {
		
	}


	@Override
	public void setPlotCommonGraphForEntryOnly(boolean plot) {
		
	}


	@Override
	public void setPlotLogrithmicGraphForApiAndEntry(boolean plot) {
		
	}


	@Override
	public void setPlotLogrithmicGraphForApiOnly(boolean plot) {
		
	}


	@Override
	public void setPlotLogrithmicGraphForEntryOnly(boolean plot) {
		
	}
	
	/**
	 * Sample run: builds a file reader, limits it to a half-hour window, hides the details table,
	 * then calls process() before writeToHtml(), the order the class needs.
	 */
	public static void main(String[] args){
		try{
		   long time1 = System.currentTimeMillis();
		
			String longPattern = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\[\\(\\w+(?:-\\w+)*"
			+ "(?:\\w+)*(?:\\.\\w+)*,(\\w+(?:-\\w+)*,(?:/{0,1}(?:[a-zA-Z]\\w+\\s{0,1}(?:\\.\\w+){0,1})*(?:\\s)*(?:-\\w+)*))"
			+ ".*,(?:\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3})\\)(?:.*)\\[(?:.*)"
			+ ",(\\w+(?:-\\w+)*,\\w+\\.\\w+)\\]\\] INFO.*in (\\d+)ms\\s{0,1}$";
			String patt = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3})" +
			" \\[\\(\\w+(?:-\\w+)*,(?:/{0,1}(?:[a-zA-Z]\\w+\\s{0,1}(?:\\.\\w+){0,1})*(?:\\s)*(?:-\\w+)*))" +
				".*,(?:\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3})\\[";
			String sample = "2010/03/24 00:01:06.478 [(host-a.example,ams,No Context Set,2010/03/23 14:54:58.672)[host-b.example,abook,AddressBookService.purgeForClosedAccount]] [AddressBookService] purgeForClosedAccount in 7ms";
			patt = "^\\d+\\.\\d+\\.\\d+\\.\\d+\\s+[^\\[]*\\[(\\d{2}/\\w+/\\d{4}:\\d{2}:\\d{2}:\\d{2})[^\\]]*\\]\\s{1,2}\"(\\w+) ([^(?| )]*).*\" (\\d+)ms\\s{0,1}$";
		    patt = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3})" +
				" \\[\\(\\w+[^,]*,(\\w+[^,]*," +
				"(?:/{0,1}(?:[a-zA-Z]\\w+\\s{0,1}(?:\\.\\w+){0,1})*(?:\\s)*(?:-\\w+)*))" +
				"[^,]*,[^\\)]*\\)(?:\\[[^\\]]*\\])*\\[[^,]*,[^,]*,\\w+([^\\]]*)\\]\\] \\[([^\\]]*)\\].*in (\\d+)ms\\s{0,1}$";			
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			TimeFilterCondition filter = TimeFilterCondition.getTimeFilter(df.parse("2010/08/03 11:00:00"),
					df.parse("2010/08/03 11:30:00"));
		    List<FileInformation> list = new ArrayList<FileInformation>();	
		    list.add(new FileInformation("/Users/analyst/nhome_assembly_timing.log", -1L, -1L));	
		    FileDataReader fr  = new FileDataReader(list);
		    DefaultAssemblyTimingLogAnalyzer dl = new DefaultAssemblyTimingLogAnalyzer(fr);
		    dl.setAddDetailsTable(false);
		    dl.setFilterCondition(filter);
			dl.setAddTextBetweenGroups("");

			String form = "dd/MMM/yyyy:HH:mm:ss";
			SimpleDateFormat sd1 = new SimpleDateFormat(form);
			sd1.parse("07/Apr/2010:15:01:48");
			dl.setOutputFolder("/Users/analyst/demo1");
			dl.process();
		    dl.writeToHtml();
		    
		    System.out.println("Time taken: " + (System.currentTimeMillis() - time1));
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Error percentage is errors over errors plus successes: 25 of 1000 gives 2.5, and no lines
	 * give 0.
	 */
	@Override
	public PerformanceData getPerformanceData() throws Exception{
		if(!isProcessed){
			process();
		}
		
	    int errCnt = errorLogData.getSize();
	    int succCnt = successLogData.getSize();
	    int tot = errCnt + succCnt;
	    double perError = (tot == 0 ? 0 : (100.0 * errCnt/(tot*1.0)));
	    return PerformanceData.getPerformanceData(timeTaken, this.logData.getStats(),
	    		errCnt, perError);	    
	}
	
	/**
	 * Both getSummaryRow and getPerformanceData trigger parsing if it has not happened yet.
	 */
	@Override
	public GenericLogProcessedData getProcessedData() throws Exception{		
		return new GenericLogProcessedData(getOutputFileName(), getSummaryRow(), 
				getPerformanceData(), inputFileNames);
	}


	@Override
	public boolean isTypeFull() {
		return isFull;
	}


	@Override
	public boolean isTypeReduced() {
		return isReduced;
	}


	@Override
	public void setExportEnabled(boolean flag) {
		this.isExportEnabled = flag;
	}


	@Override
	public void setExportOutputDir(String dir) {
		this.exportD = dir;
	}




}
