/*
 * Base for output writers that turn parsed log data into summary details, export text and CSV
 * text, and then hand them on. A subclass implements process() to fill sumDetails, exportData and
 * csvData. processAll() then runs the additionalProcessing hook, copies the results into the
 * analyzer and writes the export and CSV files. Files are written either through the analyzer's
 * own data and file names or, when there is no analyzer, through the log processor's output
 * directory and summary file name.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.diff.processor.DiffProcessor;
import com.linkedin.performance.loganalysis2.processor.LogProcessor;
import com.linkedin.performance.loganalysis2.processor.SummaryDetails;
import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * AbstractLogOutputWriter contains implementations of LogOutputWriter interface methods 
 * and a new process method (including other LogAnalyzer like methods)
 *
 */
public abstract class AbstractLogOutputWriter implements LogOutputWriter
{
	private static final Log LOG = LogFactory.getLog(AbstractLogOutputWriter.class);
	
	protected LogParsedData data = null;			
	protected LogAnalyzer analyzer = null;
	protected LogOutputConfiguration config = null;
	protected SummaryDetails sumDetails = null;
	protected List<SummaryDetails> sumDetailsList = null;
	protected String exportData = null;
	protected String csvData = null;
	protected String exportFilePath = null;
	protected String csvFilePath = null;
	protected Map<String,String> additionalExportData = new HashMap<String, String>();
	protected LogProcessor logProcessor = null;
	protected DiffProcessor diffProcessor = null;
	
	
	public DiffProcessor getDiffProcessor() {
		return diffProcessor;
	}
	public void setDiffProcessor(DiffProcessor diffProcessor) {
		this.diffProcessor = diffProcessor;
	}
	public LogProcessor getLogProcessor() {
		return logProcessor;
	}
	public void setLogProcessor(LogProcessor logProcessor) {
		this.logProcessor = logProcessor;
	}
	/**
	 * Builds a trailer block of the form "\n##BEGINADDITIONAL:\n", then "KEY:k", "VALUE:" and the
	 * value on separate lines for each entry, then "##ENDADDITIONAL:\n". For {host=a} it yields
	 * "\n##BEGINADDITIONAL:\nKEY:host\nVALUE:\na\n##ENDADDITIONAL:\n". A null value is written as
	 * an empty line. A null or empty map gives "". Entries follow the map's iteration order.
	 */
	protected static String generateAdditionalExportData(Map<String,String> additionalExportData)
	{
		if (additionalExportData != null && additionalExportData.size() > 0)
		{
    		StringBuffer sb = new StringBuffer("");
    		sb.append("\n").append("##BEGINADDITIONAL:").append("\n");
    	
    		for (String key:additionalExportData.keySet())
    		{
    			String val = additionalExportData.get(key);
    			sb.append("KEY:").append(key).append("\n");
    			sb.append("VALUE:").append("\n");
    			sb.append((val == null ? "" : val)).append("\n");
    		}
    	
    		sb.append("##ENDADDITIONAL:").append("\n");
    	
    		return sb.toString();
		}
		return "";
		
	}
	public Map<String, String> getAdditionalExportData() {
		return additionalExportData;
	}
	public void setAdditionalExportData(Map<String, String> additionalExportData) {
		this.additionalExportData = additionalExportData;
	}
	
	/**
	 * The first value stored for a key wins, and later calls with the same key are ignored. A null
	 * key is dropped, while a null value is stored.
	 */
	public void addAdditionalExportData(String key,String value) {
		if (key  != null && !additionalExportData.containsKey(key))
			additionalExportData.put(key, value);
	}
	public String getExportFilePath() {
		return exportFilePath;
	}
	public void setExportFilePath(String exportFilePath) {
		this.exportFilePath = exportFilePath;
	}
	public String getCsvFilePath() {
		return csvFilePath;
	}
	public void setCsvFilePath(String csvFilePath) {
		this.csvFilePath = csvFilePath;
	}
	/**
	 * Joins chunks with a newline. Adding "a" and then "b" gives "a\nb", and null chunks are
	 * skipped. addCsvData below works the same way on csvData.
	 */
	public void addExportData(String data)
	{
		if (data != null)
		{
			if (exportData == null)
				exportData = data;
			else
				exportData = exportData + "\n" +  data;
		}
	}
	
	public void addCsvData(String data)
	{
		if (data != null)
		{
			if (csvData == null)
				csvData = data;
			else
				csvData = csvData + "\n" +  data;
		}
	}
	public String getExportData() {
		return exportData;
	}
	public void setExportData(String exportData) {
		this.exportData = exportData;
	}
	public String getCsvData() {
		return csvData;
	}
	public void setCsvData(String csvData) {
		this.csvData = csvData;
	}
	public SummaryDetails getSumDetails() {
		return sumDetails;
	}
	public void setSumDetails(SummaryDetails sumDetails) {
		this.sumDetails = sumDetails;
	}
	public List<SummaryDetails> getSumDetailsList() {
		return sumDetailsList;
	}
	public void setSumDetailsList(List<SummaryDetails> sumDetailsList) {
		this.sumDetailsList = sumDetailsList;
	}
	
	public void setLogParsedData(LogParsedData data) {
		this.data = data;
	}
	public LogParsedData getLogParsedData()
	{
		return this.data;
	}
	
	public void setLogAnalyzer(LogAnalyzer analyzer) {
		this.analyzer = analyzer;
	}
	public LogAnalyzer getLogAnalyzer()
	{
		return this.analyzer;
	}
	
	public void setLogOutputConfiguration(LogOutputConfiguration config)
	{
		this.config = config;
	}
	public LogOutputConfiguration getLogOutputConfiguration()
	{
		return this.config;
	}
	
	public abstract void process() throws Exception;
	
	/**
	 * The order matters. process() fills the fields, and setDataToAnalyzer() must run before
	 * generateExportReport(), because with an analyzer present the report reads its data back from
	 * the analyzer, not from these fields.
	 */
	public void processAll() throws Exception
	{
		process();
		additionalProcessing();
		setDataToAnalyzer();		
		generateExportReport();
		
	}
	
	public void additionalProcessing()
	{
		
	}
	
	/**
	 * A summary list takes precedence over a single sumDetails. Each handoff sits in its own try
	 * block, so a failure in one does not stop the others. The additional export data is passed on
	 * only when csvData is non-null.
	 */
	public void setDataToAnalyzer()
	{
		try
		{
			if (sumDetailsList != null && analyzer != null)
				analyzer.setSummaryDetailsList(sumDetailsList);
			else
				if (sumDetails != null && analyzer != null)
					analyzer.setSummaryDetails(sumDetails);
		}
		catch (Exception e) {
			//ignore
		}
		try
		{
			if (exportData != null && analyzer != null)
				analyzer.setExportData(exportData);
		}
		catch (Exception e) {
			//ignore
		}
		try
		{
			if (csvData != null && analyzer != null)
			{
				analyzer.setCsvData(csvData);
				analyzer.setAdditionalExportData(additionalExportData);
			}
		}
		catch (Exception e) {
			//ignore
		}
	}
	
	
	/**
	 * Makes two independent passes, export first and CSV second, each with its exceptions
	 * swallowed. The enable flag comes from the analyzer if there is one, otherwise from the log
	 * processor. With neither present nothing is written. An explicit file path overrides the
	 * default name, and only the CSV output gets the additional-data trailer appended.
	 */
	public void generateExportReport()
	{
		try
		{
			boolean export = false;
			if (analyzer != null)
				export = analyzer.isExportEnabled();
			else
				if (logProcessor != null)
					export  = logProcessor.isExportEnabled();
			if (export)
			{
				if (analyzer != null)
				{
					if (analyzer.getExportData() != null)
						StringParseUtility.writeDataToFile((StringParseUtility.isEmptyOrNull(exportFilePath)?analyzer.getExportFileName():exportFilePath ), analyzer.getExportData(), false); 
				}
				else
				{
					//analyzer will be null, I am at log processor level
					if (!StringParseUtility.isEmptyOrNull(exportData))
						outputExportData((logProcessor.getExportOutputDir()),(logProcessor.getSummaryOutputFileName()),(exportFilePath),".export",exportData);
				}
			}
		}
		catch (Exception e) {
					//ignore
		}
		try
		{
			boolean exportCsv = false;
			if (analyzer != null)
				exportCsv = analyzer.isCsvEnabled();
			else
				if (logProcessor != null)
					exportCsv  = logProcessor.getIsCsvEnabled();
			if (exportCsv)
			{
				if (analyzer != null)
				{
					if (analyzer.getCsvData() != null)
						StringParseUtility.writeDataToFile((StringParseUtility.isEmptyOrNull(csvFilePath)? analyzer.getCsvFileName():csvFilePath ), analyzer.getCsvData() + generateAdditionalExportData(getAdditionalExportData()), false);
				}
				else
				{
					//analyzer will be null, I am at log processor level
					if (!StringParseUtility.isEmptyOrNull(csvData))
						outputExportData((logProcessor.getExportOutputDir()),(logProcessor.getSummaryOutputFileName()),(csvFilePath),".csv",csvData + generateAdditionalExportData(getAdditionalExportData()));
				}
			}	
		}
		catch (Exception e1)
		{
			//ignore
		}
	}
	
	/**
	 * Derives the target path. Each ".html" in the summary name is replaced by the extension, so
	 * "summary.html" with ".csv" becomes "summary.csv", then prefixed with "out" and the platform
	 * separator when the directory is "out". A non-empty filePath is used as given, and the
	 * derived name is ignored.
	 */
	protected static void outputExportData(String exportOutputDir,String summaryOutputFileName,String filePath, String extension,String data)
	{
		if (summaryOutputFileName != null)
			summaryOutputFileName = summaryOutputFileName.replaceAll("\\.html", extension);
		if (StringParseUtility.isEmptyOrNull(filePath))
			filePath = "" + (StringParseUtility.isEmptyOrNull(exportOutputDir)?"":exportOutputDir + File.separator) + summaryOutputFileName;
		StringParseUtility.writeDataToFile(filePath, data, false);
		LOG.info ("Writing export data " + filePath);
	}
	
	/**
	 * Concatenates the element's fields at the given positions in array order. With a non-null
	 * addition it acts as a separator between fields, never before the first. For example, pos
	 * {2,0} with "-" gives "field2-field0". An empty pos array returns "".
	 */
	public static String getDataFromLogParsedDataElement(LogParsedDataElement elem , int[] pos, String addition)
	{
		String result = "";
		if (addition == null)
		{
			for (int i=0;i < pos.length;++i)
			{
				result += elem.getDataAtPosition(pos[i]);
			}
			
		}
		else 
		{
			for (int i=0;i < pos.length;++i)
			{
				if (i == 0)
					result =  elem.getDataAtPosition(pos[i]) ;
				else
					result +=   addition + elem.getDataAtPosition(pos[i]);
				
			}	
		}
		
		return result;
	}
}
