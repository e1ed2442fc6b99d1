/*
 * Runs error-log analysis by setting up and driving the inherited log-processor pipeline. The
 * constructor presets a shared file filter, a file-key pattern, threading and the analyzer and
 * output-writer class names. main turns command-line options into setter calls, adds the sources,
 * calls initLogger, registers per-key timeouts, and finally calls process. The display caps and
 * warning/error switches kept in this class are copied onto each ErrorLogAnalyzer2 by
 * applySpecificSettings. applySpecificPostProcessSteps writes an exception summary from the
 * post-process analyzer, choosing the writer to match the summary writer class.
 */
package com.linkedin.performance.loganalysis2.processor;

import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.performance.loganalysis2.AbstractLogOutputWriter;
import com.linkedin.performance.loganalysis2.ErrorLogAnalyzer2;
import com.linkedin.performance.loganalysis2.ExceptionSummaryOutputWriter;
import com.linkedin.performance.loganalysis2.LogAnalyzer;
import com.linkedin.performance.loganalysis2.SerializingExceptionSummaryOutputWriter;
import com.linkedin.performance.loganalysis2.SerializingSummaryOutputWriter;
import com.linkedin.util.StringParseUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ErrorLogProcessor extends AbstractLogProcessor
{
	
	private static final Log LOG  = LogFactory.getLog(AbstractLogProcessor.class);
	
	/**
	 * The filter is static and filled once by the static block below, so every ErrorLogProcessor
	 * receives the same instance through setFileFilter; adding patterns to it changes file
	 * selection for all instances.
	 */
	protected static final StringFilterCondition fFilter = new StringFilterCondition();
	
	private int maxExceptionDisplayCount = 5;
	private int maxErrorDisplayCount = 5;
	private int maxWarnDisplayCount = 5;
	private int maxExceptionFullStackDisplayCount = 2;
	
	private boolean processWarnings = true;
	private boolean processErrorsWithoutExceptions = true;
	
	static {
		// One include pattern accepts names containing .log, .out or .gz. The exclude patterns
		// reject agent and catalina output, public access logs, and a long list of auxiliary *.log
		// suffixes.
		List<String> defaultIncludeList = new ArrayList<String>();
		defaultIncludeList.add("\\.(?:log|out|gz)");
		List<String> defaultExcludeList = new ArrayList<String>();
		defaultExcludeList.add("agent.out");
		defaultExcludeList.add("catalina\\.");
		defaultExcludeList.add("public_access");
		defaultExcludeList.add("(?:relay|_cache|gc|rtd|databusrelay|_access|agent|richtext|test|errors|wget|-tracking|fallback|debug|verbose|_txLog|_webtrack|_info|-monitor|_vip|public_access|_configuration|_timing|_instrumentation|_stats)\\.log");
		fFilter.addIncludePatterns(defaultIncludeList);
		fFilter.addExcludePatterns(defaultExcludeList);

	}
	
	public ErrorLogProcessor() {
		setLoggerClass("com.linkedin.performance.loganalysis2.processor.ErrorLogProcessor");
		setDataGroupingBasedOn(1);
		// Group 1 is the text before the first dot, followed by an optional dotted yyyy-MM-dd
		// segment and a log/out/gz extension. For example, "web.log" and "web.out" both give the
		// key "web". A name with another dotted part before the extension, such as "a.b.log", does
		// not match at the start.
		setFileKeyExtractPattern(Pattern.compile("^([^\\.]*)\\.(?:\\d{4}-\\d{2}-\\d{2}\\.){0,1}(?:log|out|gz)"));
		
		setFileFilter(fFilter);
		setMultiThreaded(true);
		setAnalysisClass("com.linkedin.performance.loganalysis2.ErrorLogAnalyzer2");
		setLoggingEnabled(true);
		setOutputWriterClass("com.linkedin.performance.loganalysis2.ErrorLogOutputWriter");
		setGenerateSummaryFile(true);
		setSummaryOutputFileName("error_log_summary.html");
		setSummarySortColumn("Exception Count");
		setSummaryTableName("ERROR LOG ANALYSIS SUMMARY");
		setPlotMinuteOnlyGraph(true);
		setType(TYPE_ERROR);
	}
	
	@Override
	protected void applySpecificSettings(LogAnalyzer analyzer, AnalysisInputData input)
	{
		// The cast only holds while the analysis class is ErrorLogAnalyzer2, as set in the
		// constructor; another analyzer class would make this throw ClassCastException.
		ErrorLogAnalyzer2 el = (ErrorLogAnalyzer2) analyzer;
		el.setMaxErrorDisplayCount(getMaxErrorDisplayCount());
		el.setMaxWarnDisplayCount(getMaxWarnDisplayCount());
		el.setMaxExceptionDisplayCount(getMaxExceptionDisplayCount());
		el.setProcessWarnings(isProcessWarnings());
		// processErrorsWithoutExceptions is passed to the analyzer's setProcessNonExceptionError
		// under a different name.
		el.setProcessNonExceptionError(isProcessErrorsWithoutExceptions());
		el.setMaxExceptionFullStackDisplayCount(getMaxExceptionFullStackDisplayCount());
	}
	
	public boolean isProcessWarnings()
	{
		return processWarnings;
	}
	public void setProcessWarnings(boolean processWarnings)
	{
		this.processWarnings = processWarnings;
	}

	public boolean isProcessErrorsWithoutExceptions()
	{
		return processErrorsWithoutExceptions;
	}

	public void setProcessErrorsWithoutExceptions(boolean processErrorsWithoutExceptions)
	{
		this.processErrorsWithoutExceptions = processErrorsWithoutExceptions;
	}

	public int getMaxExceptionDisplayCount()
	{
		return maxExceptionDisplayCount;
	}

	public void setMaxExceptionDisplayCount(int maxExceptionDisplayCount)
	{
		this.maxExceptionDisplayCount = maxExceptionDisplayCount;
	}

	public int getMaxErrorDisplayCount()
	{
		return maxErrorDisplayCount;
	}

	public void setMaxErrorDisplayCount(int maxErrorDisplayCount)
	{
		this.maxErrorDisplayCount = maxErrorDisplayCount;
	}

	public int getMaxWarnDisplayCount()
	{
		return maxWarnDisplayCount;
	}

	public void setMaxWarnDisplayCount(int maxWarnDisplayCount)
	{
		this.maxWarnDisplayCount = maxWarnDisplayCount;
	}

	public int getMaxExceptionFullStackDisplayCount()
	{
		return maxExceptionFullStackDisplayCount;
	}

	public void setMaxExceptionFullStackDisplayCount(int maxExceptionFullStackDisplayCount)
	{
		this.maxExceptionFullStackDisplayCount = maxExceptionFullStackDisplayCount;
	}
	
	/**
	 * The serializing exception writer is used only when the summary writer class is
	 * SerializingSummaryOutputWriter, which main selects when no -sumfile is given. Any exception,
	 * including a NullPointerException from a null class name in equals, is logged by message only
	 * and not rethrown, so processing still ends normally.
	 */
	@Override
	protected void applySpecificPostProcessSteps()
	{
		try {
			LogAnalyzer analyzer = getPostProcessAnalyzer();
			if(analyzer != null) {
				AbstractLogOutputWriter eso = null;
				if(getSummaryOutputWriterClass().equals(SerializingSummaryOutputWriter.class.getName()))
					eso = new SerializingExceptionSummaryOutputWriter();
				else {
					eso = new ExceptionSummaryOutputWriter(analyzer, null);
				}
				eso.setLogProcessor(this);				
				eso.processAll();
			}
		}catch(Exception e){
			LOG.error(e.getMessage());
		}
	}
	
	/**
	 * Builds the commons-cli options; every option takes a value. Across most options the literal
	 * "None" (any case) means "not set".
	 */
	public static void main(String args[])
	{
		final String usageInfo = "Options";
		
		Options options = new Options();
		
		options.addOption("t", true, "Number of threads to process logs");
		options.addOption("in", true, "REQUIRED: Comma separated list of Input sources");
		options.addOption("odir", true, "Output directory");
		options.addOption("exportdir", true, "Output directory for export data");
		options.addOption("begin", true, "Begin Filter Time");
		options.addOption("duration", true, "Filter duration");
		options.addOption("tof", true, "Time out for per analysis in milliseconds");
		options.addOption("to", true, "Overall Timeout in milliseconds");
		options.addOption("specificto", true, "Specific Timeout in milliseconds");
		options.addOption("end", true, "End Filter Time");
		options.addOption("numfullstack", true, "Number of exceptions whose full stack trace have to be displayed");
		options.addOption("numdisplay", true, "Number of items to be displayed for a error or warning type");
		options.addOption("sumfile", true,"Summary File name");
		options.addOption("enablelog", true, "If Enable Logging");
		options.addOption("logfile", true, "Log File to log data");
		options.addOption("processwarning", true,"If process warnings");
		options.addOption("processerror", true,"If process errors without exceptions");
		options.addOption("fkp", true, "File Key Extract Pattern");
		options.addOption("fkpgroups", true,"File Key Extract Pattern Groups");
		options.addOption("fhp", true,"File Host Name Extract Pattern");
		options.addOption("httpfhp", true,"File Host Name Extract Pattern");
		options.addOption("addhostname", true,"If add host name to output file");
		options.addOption("addcounter", true,"If add host name to output file");
		options.addOption("addtimestamp", true,"If add host name to output file");
		options.addOption("export", true, "To get the detailed data in export format");
		options.addOption("csv", true, "To get the detailed data in csv format");
		options.addOption("delafterprocess", true, "If delete input file after processing");
		options.addOption("wars", true, "Comma separated list of wars to be processed");
		options.addOption("graphs", true, "Whether or not to generate graphs");
		
		CommandLine cmd = null;
		CommandLineParser parser = new PosixParser();

		try {
			cmd = parser.parse(options, args);
		}
		catch (ParseException e) {
			LOG.error("Error parsing arguments");
			LOG.error(e.getMessage());
			System.exit(1);
		}

		// -in is the only required option; without it the help text is printed and the JVM exits
		// with status 1. The parse-failure path above also exits, so cmd is non-null from here on.
		if (!cmd.hasOption("in"))
		{
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		}
		
		
		String lFile = null;
		
		if(cmd.hasOption("in"))
		{
			lFile = cmd.getOptionValue("in").trim();
		}
		String[] lFiles = null;
		// A blank -in value leaves lFiles null; the source loop further down then throws inside
		// the try, which logs the error and exits with status 1.
		if(!StringParseUtility.isEmptyOrNull(lFile))
		{
			lFiles = lFile.split(",");
		}
		
		String sFilt = null;
		if(cmd.hasOption("wars")) {
			sFilt = cmd.getOptionValue("wars").trim();
			if("None".equalsIgnoreCase(sFilt.trim())) {
				sFilt = null;
			}
		}
		String[] sFilts = null;
		if(!StringParseUtility.isEmptyOrNull(sFilt))
		{
			sFilts = sFilt.split(",");
		}
		List<String> serviceFilters = null;
		
		// Trimmed war names are de-duplicated in first-seen order, e.g. "a, b,a" gives [a, b]. A
		// null list means no war filter is set.
		if(sFilts  != null && sFilts.length > 0) {
			
			serviceFilters  = new ArrayList<String>();
			
			for(String s : sFilts) {
				if(!serviceFilters.contains(s.trim())) {
					serviceFilters.add(s.trim());
				}
			}
			
		}
		
		// The default is 5 threads, but an unparsable -t value falls back to 1, not to 5.
		int numThreads = 5;
		if(cmd.hasOption("t"))
		{
			try {
				numThreads = Integer.parseInt(cmd.getOptionValue("t").trim());
			}catch(NumberFormatException e){
				LOG.error(e.getMessage());
				numThreads = 1;
			}
			
		}
		
		// "Now" is expanded to the current time in yyyy/MM/dd HH:mm:ss. Both begin and end use the
		// same Date dt, so "Now" for both gives identical strings.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date dt = new Date();
		
		String beginStr = null;
		
		if(cmd.hasOption("begin"))
		{
			beginStr = cmd.getOptionValue("begin").trim();
			
			if("None".equalsIgnoreCase(beginStr.trim())) {
				beginStr = null;
			}else if ("Now".equalsIgnoreCase(beginStr.trim())) {
				beginStr = sdf.format(dt);
			}
		}
		
		String endStr = null;
		
		if(cmd.hasOption("end"))
		{
			endStr = cmd.getOptionValue("end").trim();
			if("None".equalsIgnoreCase(endStr.trim())) {
				endStr = null;
			}else if ("Now".equalsIgnoreCase(endStr.trim())) {
				endStr = sdf.format(dt);
			}
		}
		
		// -1 marks "not given". A value that fails to parse is logged and leaves -1, and begin,
		// end and duration are passed on together by setAnalysisTimeFilter.
		long duration = -1L;
		if(cmd.hasOption("duration"))
		{
			String durVal = cmd.getOptionValue("duration").trim();
			if(!"None".equalsIgnoreCase(durVal.trim())) {
				try {
					duration = Long.parseLong(durVal);
				}catch(Exception e) {
					LOG.error(e.getMessage());
				}
			}
		}
		
		// Like duration, -1 means unset, and only values above 0 reach the setters later in main,
		// so 0 or a negative number also leaves the timeout unset.
		long toutPerFl = -1L;
		
		if(cmd.hasOption("tof"))
		{
			String totTo = cmd.getOptionValue("tof").trim();
			
			if(!"None".equalsIgnoreCase(totTo)) {
				try {
					toutPerFl =  Long.parseLong(totTo);
				}catch(Exception e) {
					LOG.error(e.getMessage());
				}	
			}
		}
		
		long totalTout = -1L;
		
		if(cmd.hasOption("to"))
		{
			String totTo = cmd.getOptionValue("to").trim();
			
			if(!"None".equalsIgnoreCase(totTo)) {
				try {
					totalTout =  Long.parseLong(totTo);
				}catch(Exception e) {
					LOG.error(e.getMessage());
				}	
			}
		}
		
		// A parse failure resets to 2, and only a positive value is applied later, so 0 or a
		// negative value keeps the field's own default of 2.
		int numFullStack = 2;
		if(cmd.hasOption("numfullstack"))
		{
			try {
				
				numFullStack = Integer.parseInt(cmd.getOptionValue("numfullstack").trim());
			
			}catch(NumberFormatException e){
				LOG.error(e.getMessage());
				numFullStack = 2;
			}
			
		}
		
		// One -numdisplay value is later applied to all three caps: error, exception and warning.
		int numDisplay = 5;
		if(cmd.hasOption("numdisplay"))
		{
			try {
				
				numDisplay = Integer.parseInt(cmd.getOptionValue("numdisplay").trim());
			
			}catch(NumberFormatException e){
				LOG.error(e.getMessage());
				numDisplay = 5;
			}
			
		}
		
		
		String outDir = null;
		if(cmd.hasOption("odir"))
		{
			outDir = cmd.getOptionValue("odir").trim();
		}
		
		String exportD = null;
		if(cmd.hasOption("exportdir"))
		{
			exportD = cmd.getOptionValue("exportdir").trim();
		}
		
		String sumFile = null;
		
		if(cmd.hasOption("sumfile"))
		{
			sumFile = cmd.getOptionValue("sumfile").trim();
		}
		
		String sTo = null;
		
		if(cmd.hasOption("specificto"))
		{
			sTo = cmd.getOptionValue("specificto").trim();
		}
		
		String[] sTos = null;
		
		// -specificto takes comma-separated key=milliseconds entries; a blank value or "None"
		// registers none.
		if(!StringParseUtility.isEmptyOrNull(sTo) && !"None".equalsIgnoreCase(sTo.trim())) {
			sTos = sTo.split(",");
		}
		
		String fkp = null;
		if(cmd.hasOption("fkp"))
		{
			fkp = cmd.getOptionValue("fkp").trim();
			if("None".equalsIgnoreCase(fkp.trim()))
				fkp = null;
		}
		String fhp = null;
		if(cmd.hasOption("fhp"))
		{
			fhp = cmd.getOptionValue("fhp").trim();
			if("None".equalsIgnoreCase(fhp.trim()))
				fhp = null;
		}
		String httpfhp = null;
		if(cmd.hasOption("httpfhp"))
		{
			httpfhp = cmd.getOptionValue("httpfhp").trim();
			if("None".equalsIgnoreCase(httpfhp.trim()))
				httpfhp = null;
		}
		// Each comma-separated entry must be an integer. This parse is outside any try, so a bad
		// entry throws NumberFormatException straight out of main.
		int[] fkpgroups = null;
		if(cmd.hasOption("fkpgroups"))
		{
			String fkpg = cmd.getOptionValue("fkpgroups").trim();
			if(!"None".equalsIgnoreCase(fkpg.trim()))
			{
				String[] strs = fkpg.split(",");
				fkpgroups = new int[strs.length];
				for(int i=0; i < fkpgroups.length;i++)
				{
					fkpgroups[i] = Integer.parseInt(strs[i].trim());
				}
			}
		}
		
		// export, csv and delafterprocess pass false as the third argument; the other flags pass
		// true.
		boolean enableLog = parseBooleanOption(cmd,"enablelog", true);
		boolean procWarn = parseBooleanOption(cmd,"processwarning", true);
		boolean procError = parseBooleanOption(cmd,"processerror", true);
		boolean addhost = parseBooleanOption(cmd,"addhostname", true);
		boolean exp = parseBooleanOption(cmd,"export", false);
		boolean csv = parseBooleanOption(cmd,"csv", false);
		boolean addctr = parseBooleanOption(cmd,"addcounter", true);
		boolean addTimeSt = parseBooleanOption(cmd,"addtimestamp", true);
		boolean del = parseBooleanOption(cmd,"delafterprocess", false);
		String logFile = null;
		if(cmd.hasOption("logfile"))
		{
			logFile = cmd.getOptionValue("logfile").trim();
		}
		
		boolean shouldGenerateGraphs = parseBooleanOption(cmd, "graphs", true);
		
		// time1 is taken before the processor is built, so the reported duration covers setup,
		// processing and post-processing.
		long time1 = System.currentTimeMillis();
		try {
			ErrorLogProcessor elp = new ErrorLogProcessor(); 
			
			elp.setCsvEnabled(csv);
			elp.setExportEnabled(exp);
			// The single -export flag drives both the export and the analysis-export settings.
			elp.setAnalysisExportEnabled(exp);
			elp.setDeleteFileAfterProcessing(del);
			elp.setShouldGraph(shouldGenerateGraphs);
			
			if(!StringParseUtility.isEmptyOrNull(exportD)) 
				elp.setExportOutputDir(exportD);
			
			if(serviceFilters != null && serviceFilters.size() > 0) {
				elp.setJsonWarFilter(serviceFilters);
			}
			elp.setAddCounter(addctr);
			elp.setAddHostName(addhost);
			elp.setAddTimeStamp(addTimeSt);
			
			if(!StringParseUtility.isEmptyOrNull(fkp))
				elp.setFileKeyExtractPattern(Pattern.compile(fkp));
			if(fkpgroups != null)
				elp.setFileKeyExtractGroups(fkpgroups);
			if(!StringParseUtility.isEmptyOrNull(fhp))
				elp.setFileHostNameExtractPattern(Pattern.compile(fhp));
			if(!StringParseUtility.isEmptyOrNull(httpfhp))
				elp.setHttpFileHostNameExtractPattern(Pattern.compile(httpfhp));
			
			if(outDir != null)
				elp.setOutputDir(outDir);
			elp.setLoggingEnabled(enableLog);
			if(logFile != null)
				elp.setLogFileName(logFile);
			
			elp.setNumberOfThreads(numThreads);
			elp.setAnalysisTimeFilter(beginStr, endStr, duration);
			if(numFullStack > 0)
				elp.setMaxExceptionFullStackDisplayCount(numFullStack);
			if(numDisplay > 0)
			{
				elp.setMaxErrorDisplayCount(numDisplay);
				elp.setMaxExceptionDisplayCount(numDisplay);
				elp.setMaxWarnDisplayCount(numDisplay);
			}
			if(toutPerFl > 0)
				elp.setForceTimeOutPerAnalysis(toutPerFl);
			if(totalTout > 0)
				elp.setOverallForceTimeOut(totalTout);
			
			// A custom summary file name keeps the inherited writer class. Otherwise the
			// serializing writer is selected, and applySpecificPostProcessSteps then also picks
			// the serializing exception writer.
			if(sumFile != null)
				elp.setSummaryOutputFileName(sumFile);
			else
				elp.setSummaryOutputWriterClass(SerializingSummaryOutputWriter.class.getName());
			
			for(String source : lFiles) {
				elp.addSource(source);
			}
			
			elp.initLogger();
			
			if(sTos != null) {
				
				// each entry has the form key=timeout; malformed entries are skipped
				for(String spec : sTos) {
					try {
						
						String[] strs = spec.split("=");
						elp.addSpecificTimeOut(strs[0], Long.parseLong(strs[1]));
					}catch(Exception e) {
						
					}
				}	
			}
			
			// These are set just before process(), which runs the analysis, so they are in place
			// when applySpecificSettings copies them onto the analyzers.
			elp.setProcessErrorsWithoutExceptions(procError);
			elp.setProcessWarnings(procWarn);
			elp.process();
			
		}catch(Exception e) {
			LOG.error("Error processing logs", e);
			System.exit(1);
		}
		System.out.println("ErrorLogProcessor took " + (System.currentTimeMillis() - time1) + " ms");
		LOG.info("ErrorLogProcessor took " + (System.currentTimeMillis() - time1) + " ms");
		// Both success and the handled failure path end the JVM explicitly, so main never returns
		// normally after processing.
		System.exit(0);
	}
	
}
