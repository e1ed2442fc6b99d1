/*
 * Holds three keyed buckets of GenericDiffComparisonData and an optional summary string: entries
 * found only in the baseline, only in the current data, and in both. Callers fill a bucket one
 * entry at a time with its add method, or replace it whole with its setter. The getters return the
 * live maps, so changes made through them show up here. toString lists only each bucket's keys,
 * under a heading per bucket.
 */
package com.linkedin.performance.diff;

import java.util.HashMap;
import java.util.Map;

public class GenericDiffComparison {

    /**
     * Starts as an empty map, not null, so the has, get and add methods work before any setter is
     * called.
     */
    private Map<String, GenericDiffComparisonData> baseCompData = new HashMap<String, GenericDiffComparisonData>();
    private Map<String, GenericDiffComparisonData> currCompData = new HashMap<String, GenericDiffComparisonData>();
    private Map<String, GenericDiffComparisonData> commonCompData = new HashMap<String, GenericDiffComparisonData>();
    
    /**
     * Free-form summary text; it stays null until setSummaryString is called.
     */
    private String summaryString = null;
    
    
    public String getSummaryString() {
        return summaryString;
    }
    public void setSummaryString(String summaryString) {
        this.summaryString = summaryString;
    }
    /**
     * @return the baseCompData
     */
    public Map<String, GenericDiffComparisonData> getBaselineOnly() {
        // Returns the held map itself, not a copy. After setBaselineOnly, this is the map the
        // caller passed in.
        return baseCompData;
    }
    public boolean hasBaselineOnly(String key) {
        return baseCompData.containsKey(key);
    }
    /**
     * Returns null both when the key is absent and when it was stored with null data;
     * hasBaselineOnly tells the two cases apart.
     */
    public GenericDiffComparisonData getBaselinetOnly(String key) {
        return baseCompData.get(key);
    }
    /**
     * @param baseCompData the baseCompData to set
     */
    public void setBaselineOnly(Map<String, GenericDiffComparisonData> baseCompData) {
        // Keeps the given map by reference, so later adds go into the caller's map.
        this.baseCompData = baseCompData;
    }
    public void addBaselineOnly(String key, GenericDiffComparisonData data) {
        // Null keys are dropped silently, but a null value is still stored. A repeated key
        // overwrites the earlier entry.
        if(key != null) {
            baseCompData.put(key, data);
        }
    }
        
    
    /**
     * @return the currCompData
     */
    public Map<String, GenericDiffComparisonData> getCurrentOnly() {
        return currCompData;
    }
    public boolean hasCurrentOnly(String key) {
        return currCompData.containsKey(key);
    }
    public GenericDiffComparisonData getCurrentOnly(String key) {
        return currCompData.get(key);
    }
    /**
     * @param currCompData the currCompData to set
     */
    public void setCurrentOnly(Map<String, GenericDiffComparisonData> currCompData) {
        this.currCompData = currCompData;
    }
    public void addCurrentOnly(String key, GenericDiffComparisonData data) {
        if(key != null) {
            currCompData.put(key, data);
        }
    }
    
    
    
    
    
    /**
     * @return the commonCompData
     */
    public Map<String, GenericDiffComparisonData> getCommon() {
        return commonCompData;
    }
    public boolean hasCommon(String key) {
        return commonCompData.containsKey(key);
    }
    /**
     * @param common the commonCompData to set
     */
    public void setCommon(Map<String, GenericDiffComparisonData> common) {
        commonCompData = common;
    }
    public void addCommon(String key, GenericDiffComparisonData data) {
        if(key != null) {
            commonCompData.put(key, data);
        }
    }
    
    /**
     * Like the other single-key getters, this returns null for an absent key.
     */
    public GenericDiffComparisonData getCommon(String key) {
        return commonCompData.get(key);
    }
    
    public String toString() {
        // Only keys are printed, each tab-indented on its own line, in HashMap iteration order.
        // Example: baseline {a}, current empty and common {b} give "Baseline Only: \n\ta\nCurrent
        // Only: \nCommon: \n\tb\n".
        StringBuffer result = new StringBuffer("");
        result.append("Baseline Only: \n");
        for(String str : baseCompData.keySet()) {
            result.append("\t"+str+"\n");
        }
        
        result.append("Current Only: \n");
        for(String str : currCompData.keySet()) {
            result.append("\t"+str+"\n");
        }
        
        result.append("Common: \n");
        for(String str : commonCompData.keySet()) {
            result.append("\t"+str+"\n");
        }
        return result.toString();
    }
}
