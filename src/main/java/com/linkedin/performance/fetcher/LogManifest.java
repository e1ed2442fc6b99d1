package com.linkedin.performance.fetcher;

import java.util.List;
import java.util.Map;

/**
 * Interface for fetching log manifests - two common cases - HTTP and SSH
 */
public interface LogManifest 
{
    /**
     * Values returned by getType() for HTTP and SSH manifests.
     */
    final int TYPE_HTTP = 1;
    final int TYPE_SSH = 2;
    
    /**
     * The fetcher compares these against a manifest's type ignoring case, so "http" and "ssh" also
     * match.
     */
    final String HTTP = "HTTP";
    final String SSH = "SSH";
    
    /**
     * These lines mark where a block of fetch directory data begins and ends in a manifest text
     * stream. A reader must see both markers to know the block is complete.
     */
    final String FETCH_DIR_INFO_DATA_BEGIN_DELIMITER = "#BEGIN**********************"; 
    final String FETCH_DIR_INFO_DATA_END_DELIMITER = "#END**********************";  
    
    /**
     * Set include patterns for filtering
     * @param includePatterns The list of 'includes'
     */
    void setIncludePatterns(List<String> includePatterns);  
     
    /**
    * Add to include patterns for filtering
    * @param includePatterns The list of 'includes'
    */
    void addIncludePatterns(List<String> includePatterns);    
     
    /**
    * Set exclude patterns for filtering
    * @param excludePatterns The list of 'excludes'
    */
    void setExcludePatterns(List<String> excludePatterns);  
     
    /**
    * Add to exclude pattern for filtering
    * @param excludePatterns The list of 'excludes' 
    */
    void addExcludePatterns(List<String> excludePatterns);  
     
    /**
     * Set must include patterns for filtering 
     * @param mustIncludePatterns The list of 'must includes' 
     */
    void setMustIncludePatterns(List<String> mustIncludePatterns);
    
    /**
     * Add to must include patterns for filtering
     * @param mustIncludePatterns The list of 'must includes' 
     */
    void addMustIncludePatterns(List<String> mustIncludePatterns);
    
        
    /**
     * Flag to determine if filtering is turned on
     * @param filtering True if filtering is on.
     */
    void setFiltering(boolean filtering);
    
    /**
     * Whether default include filters are turned on. 
     * @return true if they are turned on.
     */
    boolean isUseDefaultIncludeFilters();
    
    /**
     * Turn on the default include filters.
     * @param useDefaultIncludeFilters The flag to turn it on or off. 
     */
    void setUseDefaultIncludeFilters(boolean useDefaultIncludeFilters);
    
    /**
     * Whether the default exclude filters are turned on.
     * @return True if they are turned on.
     */
    boolean isUseDefaultExcludeFilters();
    
    /**
     * Turn on the default exclude filters.
     * @param useDefaultExcludeFilters The flag to turn it on or off.  
     */
    void setUseDefaultExcludeFilters(boolean useDefaultExcludeFilters);
    
    /**
     * Whether the default must include filters are turned on.
     * @return True, if they are turned on. 
     */
    boolean isUseDefaultMustIncludeFilters();
    
    /**
     * Turn on or off the default must include filters.
     * @param useDefaultMustIncludeFilters True if they are on.
     */
    void setUseDefaultMustIncludeFilters(boolean useDefaultMustIncludeFilters);
        
    /**
     * Set source paths to be used for fetching URL manifest. 
     * @param sourcePaths The list of URLs. 
     */
    void setSourcePaths(List<String> sourcePaths);
    
    /**
     * Set source paths to be used for fetching the URL manifest. 
     * @param sourcePaths The array of URLs
     */
    void setSourcePaths(String[] sourcePaths);
        
    /**
     * Add source paths to be used for processing the URL manifest.
     * @param sourcePaths The list of additional paths. 
     */
    void addSourcePaths(List<String> sourcePaths); 
        
    /**
     * Add source paths to be used for processing the URL manifest. 
     * @param sourcePaths The list of additional paths. 
     */
    void addSourcePaths(String[] sourcePaths);
    
    /**
     * Get the type of manifest.
     * @return TYPE_HTTP for HTTP and TYPE_SSH for SSH. 
     */
    int getType();
    
    /**
     * Process the URL manifest with the specified configurations.
     */
    void process();
        
    /**
     * Add fetch directory or file information 
     * @param url The URL associated with the data
     * @param fdi The data being added.
     */
    void addFetchDirectoryInformation(String url, FetchDirectoryInformation fdi);
    
    /**
     * Get all the fetch directory information
     * @return The map of url and information 
     */
    Map<String, FetchDirectoryInformation> getFetchDirInfo();
    
    /**
     * Process a single URL using the internal configuration
     * @param url The URL to be fetched
     * @return The corresponding FetchDirectoryInformation object.
     */
    FetchDirectoryInformation processSingleUrl(String url) throws Exception;
}
