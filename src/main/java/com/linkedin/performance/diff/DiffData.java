/*
 * Contract for one side of a comparison: named DiffTables plus metadata, replacement data, summary
 * details, a version and a source, with diff producing a DiffResult against another DiffData.
 * CsvDataReader fills instances through addTable, addMetadata, setDynamicReplacementData,
 * setSummaryDetails and setFileOrUrl.
 */
package com.linkedin.performance.diff;

import com.linkedin.performance.loganalysis2.processor.SummaryDetails;

import java.util.List;
import java.util.Map;

public interface DiffData {
    DiffTable getTable(String tableName);
    Map<String, DiffTable>  getAllTables();
    void addTable(String tableName, DiffTable table);
    void addTables(Map<String, DiffTable> tables);
    DiffResult diff(DiffData sourceData);
    boolean hasTable(String tableName);
    String getName();
    String getType();
    void setGeneratorClass(String className);
    String getGeneratorClass();
    void importData(InputDataReader reader);
    void addMetadata(String key, String value);
    void addMetadata(Map<String, String> row);
    Map<String, String> getMetadata();
    String getMetadata(String key);
    String getFileOrUrl();
    void setFileOrUrl(String fileOrUrl);
    void setVersion(int version);
    int getVersion();
    List<String> getAllTableNames();
    Map<String, List<String>> getAllTableColumnNames();
    /**
     * CsvDataReader passes the KEY:/VALUE: pairs of an additionaldata section here.
     */
    void setDynamicReplacementData(Map<String, String> dynamicData);
    Map<String, String> getDynamicReplacementData();
    String getHostName();
    void setHostName(String hostName);
    void setSummaryDetails(SummaryDetails sd);
    SummaryDetails getSummaryDetails();
}
