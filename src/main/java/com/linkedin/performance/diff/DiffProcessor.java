/*
 * Declares the settings and entry points of a comparison run. Current and baseline inputs are
 * added as files or directories. Settings cover sort columns, header maps, file-name and file-key
 * patterns, table row keys, a filter, versions, a thread count and a CSV delimiter. process runs
 * the comparison, and writeToHtml, which may throw, writes the output.
 */
package com.linkedin.performance.diff;

import com.linkedin.performance.filters.FilterCondition;

import java.util.Map;
import java.util.regex.Pattern;

public interface DiffProcessor {
    /**
     * Sort columns and header maps come in comparable and non-comparable pairs, and the header
     * maps are keyed by Integer.
     */
    int getComparableDefaultSortColum();

    void setComparableDefaultSortColum(int comparableDefaultSortColum);

    int getNonComparableDefaultSortColum();

    void setNonComparableDefaultSortColum(int nonComparableDefaultSortColum);

    Pattern getFileNameExtractPattern();

    void setFileNameExtractPattern(Pattern fileNameExtractPattern);

    Pattern getFileKeyExtractPattern();

    void setFileKeyExtractPattern(Pattern fileKeyExtractPattern);

    Map<Integer, String> getComparableHeaderMap();

    void setComparableHeaderMap(Map<Integer, String> comparableHeaderMap);

    Map<Integer, String> getNonComparableHeaderMap();

    void setNonComparableHeaderMap(Map<Integer, String> nonComparableHeaderMap);

    String getAbsOutputSubfolder();

    String getSubFolder();

    void setSubFolder(String subFolder);

    String getOutputFileName();

    void setOutputFileName(String outputFileName);

    String getOutputDir();

    void setOutputDir(String outputDir);

    String getAbsOutputFileName();

    /**
     * Same shape that CsvDataReader.setDetails takes: a table name mapped to the key columns whose
     * values make up each row's key.
     */
    void setTableRowKeys(Map<String, String[]> tableRowKeys);

    Map<String, String[]> getTableRowKeys();

    /**
     * A String overload alongside the Pattern setter above.
     */
    void setFileNameExtractPattern(String pattern);

    void process();

    void setNumberOfThreads(int nThreads);

    void setCurrentInputDirectory(String inputDir);

    void addCurrentInputDirectory(String inputDir);

    void setBaselineInputDirectory(String inputDir);

    void addBaselineInputDirectory(String inputDir);

    void addCurrentFile(String filePath);

    void addBaselineFile(String filePath);

    void writeToHtml() throws Exception;
    
    void setFilterCondition(FilterCondition fc);
    
    void setBaselineVersion(String baselineVersion);
    String getBaselineVersion();
    
    String getCurrentVersion();
    void setCurrentVersion(String currentVersion);
    String getCsvDelimiter();
    void setCsvDelimiter(String csvDelimiter);
}
