package com.linkedin.performance.fetcher;

import java.io.Writer;
import java.util.List;
import java.util.Map;

/**
 * Encapsulating various types of access and their data for link based traversal, ssh traversal etc.
 */
public interface LogManifestData
{
    /**
     * These codes are separate from LogManifest's TYPE_ constants, and each of the three kinds
     * here has its own value.
     */
    public static final int LOG_MANIFEST_URL = 1;
    public static final int LOG_MANIFEST_STAGING_URL = 2;
    public static final int LOG_MANIFEST_SSH = 3;

    /**
     * This separator is used between fields in the written file lists. Field values must not
     * contain it.
     */
    public static final String DELIMITER = "::";

    /**
     * The log manifest type
     * @return the type
     */
    int getType();

    /**
     * Get the list of files along with their sizes
     * @return the map of file and size
     */
    Map<String,Long> getFilesWithSize();

    /**
     * Write the list of files along with their size ranges
     * @param fileName the filename for write or append
     * @param append write to this file or append to this file
     */
    void writeFilesWithSize(String fileName, boolean append);

    /**
     * Write the list of files along with their size ranges to this writer
     * @param writer the file to write to
     */
    void writeFilesWithSize(Writer writer);

    /**
     * Get the list of files
     * @return the list of files
     */
    List<String> getFiles();

    /**
     * Write the list of files
     * @param fileName the file for write or append
     * @param append whether to write to this file or append
     */
    void writeFiles(String fileName, boolean append);

    /**
     * Write the list of files
     * @param writer the file to write to
     */
    void writeFiles(Writer writer);

    /**
     * Set the source paths
     * -- this overwrites existing data and patterns
     * @param sourcePaths the source paths to add
     */
    void setSourcePaths(String[] sourcePaths);

    /**
     * If the data is hierarchical, then additional source paths can be added
     * -- this doesn't overwrite existing data
     * @param sourcePaths the additional source paths
     */
    void addSourcePaths(String[] sourcePaths);

    /**
     * If the source is accessed from multiple paths/info (for example SSH), the patterns can be used
     * -- this overwrites existing data and patterns
     * @param sshPatterns the source patterns to be used later (viz. output of find command in linux, etc)
     */
    void setSshPatterns(String[] sshPatterns);

    /**
     * Set the filter may conditions as include
     * @param includePatterns the include patterns
     */
    void setIncludePatterns(List<String> includePatterns);

    /**
     * Add further include filter  may conditions
     * @param includePatterns the include patterns
     */
    void addIncludePatterns(List<String> includePatterns);

    /**
     * Set the filter may conditions as exclude, overwrites existing patterns
     * @param excludePatterns the exclude patterns
     */
    void setExcludePatterns(List<String> excludePatterns);

    /**
     * Add further exclude filter  may conditions
     * @param excludePatterns the exclude patterns
     */
    void addExcludePatterns(List<String> excludePatterns);

    /**
     * Set the filter must conditions as include, overwrites existing patterns
     * @param mustIncludePatterns the must include patterns
     */
    void setMustIncludePatterns(List<String> mustIncludePatterns);

    /**
     * Add further must include filter  may conditions
     * @param mustIncludePatterns the must include patterns (list of filter strings)
     */
    void addMustIncludePatterns(List<String> mustIncludePatterns);

    /**
     * Enable/disable the filter
     * @param filtering enable/disable the filter
     */
    void setFiltering(boolean filtering);

    /**
     * Whether default include patterns are enabled
     * @return true/false
     */
    boolean isUseDefaultIncludeFilters();

    /**
     * Enable/disable default include patterns
     * @param useDefaultIncludeFilters enable/disable
     */
    void setUseDefaultIncludeFilters(boolean useDefaultIncludeFilters);

    /**
     * Whether default exclude patterns are enabled
     * @return true/false
     */
    boolean isUseDefaultExcludeFilters();

    /**
     * Enable/disable default exclude patterns
     * @param useDefaultExcludeFilters enable/disable
     */
    void setUseDefaultExcludeFilters(boolean useDefaultExcludeFilters);

    /**
     * Whether default must include patterns are enabled
     * @return true/false
     */
    boolean isUseDefaultMustIncludeFilters();

    /**
     * Enable/disable default must include patterns
     * @param useDefaultMustIncludeFilters enable/disable
     */
    void setUseDefaultMustIncludeFilters(boolean useDefaultMustIncludeFilters);
}
