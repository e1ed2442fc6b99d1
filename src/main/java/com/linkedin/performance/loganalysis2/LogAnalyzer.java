/*
 * Declares the contract for one log analysis job. An implementation is configured with a data
 * reader, one or more LogParser instances, an optional filter, date patterns and output locations.
 * process() then runs the analysis, and isProcessed() reports whether it has finished. Afterwards
 * the job exposes match and no-match counts, parsed data, summary and processing details, and
 * accumulated export and CSV text with their file names. The string constants at the top are
 * shared markers for the export text layout, visible to every implementor and caller.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.loganalysis2.processor.ParserInformation;
import com.linkedin.performance.loganalysis2.processor.ProcessingDetails;
import com.linkedin.performance.loganalysis2.processor.SummaryDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public interface LogAnalyzer {
	/**
	 * The BEGIN and END markers come in pairs (plain, table, metadata and additional), so each
	 * kind of export section has its own opening and closing string.
	 */
	public static final String EXPORT_BEGIN = "BEGIN:";
	public static final String EXPORT_END = "END:";
	public static final String EXPORT_BEGIN_TABLE = "##BEGINTABLE:";
	public static final String EXPORT_END_TABLE = "##ENDTABLE:";
	public static final String EXPORT_BEGIN_METADATA = "##BEGINMETADATA:";
	public static final String EXPORT_END_METADATA = "##ENDMETADATA:";	
	/**
	 * ROW, the two column separators and the KEY and VALUE prefixes form the export text's
	 * delimiter set, kept apart from the plain comma used for CSV text.
	 */
	public static final String EXPORT_ROW = "ROW:";
	public static final String EXPORT_COL_VALUE_SEPARATOR = "::";	
	public static final String EXPORT_COL_SEPARATOR = ":#:";
	public static final String CSV_COL_SEPARATOR = ",";
	public static final String EXPORT_KEY = "KEY:";
	public static final String EXPORT_VALUE = "VALUE:";	
	public static final String EXPORT_ADDITIONAL_BEGIN = "##BEGINADDITIONAL:";	
	public static final String EXPORT_ADDITIONAL_END = "##ENDADDITIONAL:";	

	/**
	 * process declares Exception, so callers must handle any failure during the run as a checked
	 * exception.
	 */
	public void process() throws Exception;
	
	public LogParser getParser();	
	public void setParser(LogParser parser);
	
	public boolean isProcessed();
	
	public LogDataReader getDataReader();
	public void setDataReader(LogDataReader dataReader);			
	
	public String getFileKey();	
	
	public String getOutputDir();	
	public void setOutputDir(String outputDirectory);
	public String getImagesFolderForOutput();
	public void setImagesFolderForOutput(String imagesFolder);	
	
	public String getOutputFileName();	
	public void setOutputFileName(String outputFileName);
	
	public String getAbsOutputFileName();
	
	public boolean isHasAnyData();
	
	/**
	 * The transformer and formatter setters take a pattern string while the getters return
	 * SimpleDateFormat objects. SimpleDateFormat is not thread-safe, so one returned instance
	 * should not be used by several threads at once without synchronization.
	 */
	public SimpleDateFormat getDateTransformer();
	public void setDateTransformer(String dateTransformPattern);
	public SimpleDateFormat getDateFormatter();
	public void setDateFormatter(String dateTransformPattern);	
	
	public boolean isHasNoMatch();		
	public int getMinimumNumberOfDataToPlot();
	public void setMinimumNumberOfDataToPlot(int minimumNumberOfDataToPlot);	

	public boolean isPlotMinuteOnlyGraph();
	public void setPlotMinuteOnlyGraph(boolean plotMinuteOnlyGraph);	
	
	public int getNoMatchCount();
	public int getMatchCount();
	
	public FilterCondition getFilter();
	
	public void setFilter(FilterCondition filter);
	
	public boolean isExportEnabled();
	public boolean isCsvEnabled();	
	public void setExportEnabled(boolean exportEnabled);
	
	public boolean isAddHostName();	
	public void setAddHostName(boolean addHostName);
	
	public int getId();
	
	public List<LogParser> getDefaultParsers();
	public void setDefaultParsers(List<LogParser> parsers);
	public void addDefaultParser(LogParser parser);
	
	public List<String> getInputFileNames();
	
	public int[] getFileKeyExtractGroups();	
	public void setFileKeyExtractGroups(int[] fileKeyExtractGroups);
	
	public Pattern getFileKeyExtractPattern();
	
	public void setFileKeyExtractPattern(Pattern fileKeyExtractPattern);
	
	public void setFileHostNameExtractPatternOnFullPath(boolean setFileHostNameExtractPatternOnFullPath);

	public String getFileTypeSuffix();

	public void setFileTypeSuffix(String fileTypeSuffix);	
	
	public String getTimeExtractPattern();
	
	public void setTimeExtractPattern(String timeExtractPattern);			
	
	public void init();
	
	/**
	 * getParsedData and transFormDate also declare Exception as a checked exception.
	 */
	public LogParsedData getParsedData() throws Exception;
	
	public String transFormDate(String dateToTransform) throws Exception;
	
	public double getAnalysisDurationInSec();
	
	public int getCurrentImageCount();		
	
	public void addExportData(String data);
	public void setExportData(String data);
	public String getExportData();
	public String getExportFileName();
	public void addCsvData(String csvData);
	public void setCsvData(String csvData);
	public String getCsvData();
	public String getCsvFileName();
	
	public void setAdditionalExportData(Map<String, String> additionalExportData);
	public Map<String, String> getAdditionalExportData();
	
	public Pattern getFileHostNameExtractPattern();
	
	public void setFileHostNameExtractPattern(Pattern fileHostNameExtractPattern);
	public String getFileHostName();
	
	public void setFileHostName(String fileHostName);
	
	public String getAbsImagesFolder();
	
	/**
	 * Declares java.text.ParseException, so an unparseable date string is reported to the caller
	 * through that exception.
	 */
	public Date parseDate(String dateString) throws ParseException;	
	
	public boolean isAddTimeStamp();	
	
	public boolean isCleanable();
	public void setCleanable(boolean isCleanable);	
	
	public Pattern getHttpFileHostNameExtractPattern();	
	public void setHttpFileHostNameExtractPattern(Pattern httpFileHostNameExtractPattern);	
	
	public boolean isTypeHttp();	
	
	public void setTypeHttp(boolean isTypeHttp);
	
	public long getTimeout();
	public void setTimeout(long timeoutInSec);	
	
	/**
	 * The list is read as a whole, but it can be populated either one entry at a time with
	 * setSummaryDetails or all at once with setSummaryDetailsList.
	 */
	public List<SummaryDetails> getSummaryDetails();	
	public void setSummaryDetails(SummaryDetails summaryDetails);	
	public void setSummaryDetailsList(List<SummaryDetails> summaryDetailsList);	
	public String getDisplayString();	
	public String getProcessingDetailsText();
	
	public boolean isAddProcessingDetailsText();
	public void setAddProcessingDetailsText(boolean addProcessingDetailsText);
	
	public ProcessingDetails getProcessingDetails();
	
	public long getTotalFileSize();	
	
	public String getFileNamesInHtml();

	public String getExportOutputDir();
	public void setExportOutputDir(String exportOutputDir);
	
	public boolean isAddCounter();
	
	public void setCsvEnabled(boolean isCsvEnabled);
	
	public void setAddCounter(boolean addCounter);
	
	public void setAddTimeStamp(boolean addTimeStamp);	
	
	public boolean isFixLineBreaks();	
	public void setFixLineBreaks(boolean fixLineBreaks);	
	
	public Pattern getLineStartPattern();
	public void setLineStartPattern(Pattern lineStartPattern);	
	
	public boolean isSmartFileParsingEnabled();
	public void setSmartFileParsingEnabled(boolean isSmartFileParsingEnabled);
	
	public List<Integer> getParsingIndexes();	
	public void setParsingIndexes(List<Integer> parsingIndexes);	
	
	/**
	 * Takes a list of maps from Integer to ParserInformation plus two flags, replaceExisting and
	 * findAppropriate, whose effect is left to the implementation.
	 */
	public void addAdditionalDefaultParsers(List<Map<Integer, ParserInformation>> additionalDefaultParsers, boolean replaceExisting, boolean findAppropriate);
	
	/**
	 * Overload of setParser that accepts parser information keyed by Integer instead of a ready
	 * LogParser instance.
	 */
	public void setParser(Map<Integer, ParserInformation> parserInfo);
}
