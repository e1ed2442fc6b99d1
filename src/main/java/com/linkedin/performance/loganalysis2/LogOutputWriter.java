/*
 * Describes the output stage of an analysis. A writer is given the parsed data, the LogAnalyzer it
 * reports for and a LogOutputConfiguration, then process() or processAll() produces the output.
 * Export text, CSV text, additional key/value export data and a SummaryDetails are held on the
 * writer together with the export and CSV file paths. setDataToAnalyzer and generateExportReport
 * are exposed as separate steps, and a LogProcessor and a DiffProcessor can also be attached.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.diff.processor.DiffProcessor;
import com.linkedin.performance.loganalysis2.processor.LogProcessor;
import com.linkedin.performance.loganalysis2.processor.SummaryDetails;

import java.util.Map;

public interface LogOutputWriter {

    public void setLogParsedData(LogParsedData data);

    public LogParsedData getLogParsedData();


    public void setLogAnalyzer(LogAnalyzer logAnalyzer);

    public LogAnalyzer getLogAnalyzer();


    public void setLogOutputConfiguration(LogOutputConfiguration logOutputConf);

    public LogOutputConfiguration getLogOutputConfiguration();


    public void process() throws Exception;
    
    public void processAll() throws Exception;

    public SummaryDetails getSumDetails();
    public void setSumDetails(SummaryDetails sumDetails);
    
    public String getExportData();
    public void setExportData(String exportData);    
    public void addExportData(String data);
    
    public String getCsvData();
    public void setCsvData(String csvData);    
    public void addCsvData(String csvData);
    
    public void additionalProcessing();
    
    public void setDataToAnalyzer();
    
    public void generateExportReport();
    
    public String getExportFilePath();
    public void setExportFilePath(String exportFilePath);
    
    public String getCsvFilePath();
    public void setCsvFilePath(String csvFilePath);
    
    public Map<String, String> getAdditionalExportData();    
    public void setAdditionalExportData(Map<String, String> additionalExportData);
    /**
     * Adds a single key/value pair, while setAdditionalExportData supplies a whole map.
     */
    public void addAdditionalExportData(String key, String value);
    
    
    public LogProcessor getLogProcessor();
    public void setLogProcessor(LogProcessor logProcessor);
    
    public DiffProcessor getDiffProcessor();
    public void setDiffProcessor(DiffProcessor diffProcessor);
    
}
