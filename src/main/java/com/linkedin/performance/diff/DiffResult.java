/*
 * Outcome of comparing two DiffData: tables present only in the first, tables present only in the
 * second, and common tables as DiffResultTable, each map keyed by table name. It also keeps a
 * separate metadata store for each side. The bulk add methods take whole maps of the same shape.
 */
package com.linkedin.performance.diff;

import java.util.Map;

public interface DiffResult {
    Map<String, DiffTable> getAllFirstOnlyTables();

    Map<String, DiffTable> getAllSecondOnlyTables();

    Map<String, DiffResultTable> getAllCommonTables();

    DiffTable getFirstOnlyTable(String tableName);

    DiffTable getSecondOnlyTable(String tableName);

    DiffResultTable getCommonTable(String tableName);

    boolean hasFirstOnlyTable(String tableName);

    boolean hasSecondOnlyTable(String tableName);

    boolean hasCommonTable(String tableName);

    void addFirstOnlyTable(String tableName, DiffTable table);

    void addSecondOnlyTable(String tableName, DiffTable table);

    void addCommonTable(String tableName, DiffResultTable table);

    void addFirstOnlyTables(Map<String, DiffTable> tables);

    void addSecondOnlyTables(Map<String, DiffTable> tables);

    void addCommonTables(Map<String, DiffResultTable> tables);

    String getName();

    String getType();

    void setGeneratorClass(String className);

    String getGeneratorClass();

    /**
     * First and second metadata mirror the addMetadata and getMetadata of DiffData, once per side.
     */
    void addFirstMetadata(String key, String value);

    void addFirstMetadata(Map<String, String> row);

    Map<String, String> getFirstMetadata();

    String getFirstMetadata(String key);

    void addSecondMetadata(String key, String value);

    void addSecondMetadata(Map<String, String> row);

    Map<String, String> getSecondMetadata();

    String getSecondMetadata(String key);
}
