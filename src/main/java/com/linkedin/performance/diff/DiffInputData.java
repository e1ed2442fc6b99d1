/*
 * Holds the current and baseline DiffData for one compared input, along with its file key, host,
 * URL and metadata; the URL lookup and the summary check fall back across the two sides.
 */
package com.linkedin.performance.diff;

import java.util.Map;

public class DiffInputData {
    private String url = null;
    private DiffData currentData = null;
    private DiffData baselineData = null;
    private String fileKey = null;
    private String host = null;

    /**
     * Held by reference; setMetadata stores the caller's map without copying it.
     */
    private Map<String, String> metadata = null;
    
    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    @Override
    public String toString(){
        StringBuffer sb = new StringBuffer("");
        // Shows only the file key, host and URL, not the two data sides.
        sb.append("File Key: ").append(fileKey).append(", Host: ").append(host).append(", URL: ").append(url);
        return sb.toString();
    }
    
    /**
     * True when either side carries summary details, with the current side checked first; false
     * when both sides are null.
     */
    public boolean hasSummaryDetails(){
        if(currentData == null && baselineData == null){
            return false;
        }
        
        if(currentData != null && currentData.getSummaryDetails() != null){
            return true;
        }
        
        if(baselineData != null && baselineData.getSummaryDetails() != null){
            return true;
        }
        
        return false;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public DiffData getCurrentData() {
        return currentData;
    }

    public void setCurrentData(DiffData currentData) {
        this.currentData = currentData;
    }

    public DiffData getBaselineData() {
        return baselineData;
    }

    public void setBaselineData(DiffData baselineData) {
        this.baselineData = baselineData;
    }

    /**
     * An explicitly set URL wins; otherwise the current side's source, then the baseline side's,
     * else null. With no URL set and the current side read from a.csv, the result is a.csv.
     */
    public String getUrl() {
        if (url != null) {
            return url;
        } else if (currentData != null && currentData.getFileOrUrl() != null) {
            return currentData.getFileOrUrl();
        } else if (baselineData != null && baselineData.getFileOrUrl() != null) {
            return baselineData.getFileOrUrl();
        }

        return null;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
