/*
 * Holds the outcome of comparing two data sets: tables only in the first, tables only in the
 * second, and a per-table diff result for each table in both. It also holds each side's metadata
 * and dynamic replacement data. GenericDiffData.diff fills it through the add and set methods, and
 * readers use the getAll, get and has methods. Table names are trimmed when added, but the
 * single-table lookups use the given name as is.
 */
package com.linkedin.performance.diff;

import com.linkedin.util.StringParseUtility;

import java.util.HashMap;
import java.util.Map;

public class GenericDiffResult implements DiffResult {
    
    /**
     * Tables from the first side with no same-named table in the second side; the values are the
     * tables themselves, not diffs.
     */
    private Map<String, DiffTable> firstOnlyTables = new HashMap<String, DiffTable>();
    private Map<String, DiffTable> secondOnlyTables = new HashMap<String, DiffTable>();
    /**
     * One DiffResultTable per table name that both sides share.
     */
    private Map<String, DiffResultTable> commonTables = new HashMap<String, DiffResultTable>();
    
    private String name = null;
    private String type = null;
    private String className = null;
    
    private Map<String, String> firstMetadata = new HashMap<String, String>();
    private Map<String, String> secondMetadata = new HashMap<String, String>();
    
    /**
     * Null means that side supplied no replacement data; getCommonReplacementData relies on this.
     */
    private Map<String, String> firstOnlyReplacementData = null;
    private Map<String, String> secondOnlyReplacementData = null;

    
    /**
     * @return the firstOnlyReplacementData
     */
    public Map<String, String> getFirstOnlyReplacementData() {
        return firstOnlyReplacementData;
    }

    /**
     * @param firstOnlyReplacementData the firstOnlyReplacementData to set
     */
    public void setFirstOnlyReplacementData(Map<String, String> firstOnlyReplacementData) {
        this.firstOnlyReplacementData = firstOnlyReplacementData;
    }

    /**
     * @return the secondOnlyReplacementData
     */
    public Map<String, String> getSecondOnlyReplacementData() {
        return secondOnlyReplacementData;
    }

    /**
     * @param secondOnlyReplacementData the secondOnlyReplacementData to set
     */
    public void setSecondOnlyReplacementData(Map<String, String> secondOnlyReplacementData) {
        this.secondOnlyReplacementData = secondOnlyReplacementData;
    }
    
    /**
     * When only one side is null, the other side's map is returned itself, not a copy; when both
     * are null, it returns null. Otherwise it builds a new merged map. Example: first {x=1, y=2}
     * and second {y=3} give {x=1, y=3}.
     */
    public Map<String, String> getCommonReplacementData() {
        if(firstOnlyReplacementData == null && secondOnlyReplacementData == null)
            return null;
        
        if(firstOnlyReplacementData == null)
            return secondOnlyReplacementData;
        
        if(secondOnlyReplacementData == null)
            return firstOnlyReplacementData;
        
        Map<String, String> result = new HashMap<String, String>();
        result.putAll(firstOnlyReplacementData);
        // The second side is added last, so its values win on shared keys.
        result.putAll(secondOnlyReplacementData);
        return result;
    }

    public void addFirstMetadata(String key, String value) {
        firstMetadata.put(key, value);
    }

    /**
     * Merges into the existing entries, with incoming values winning on shared keys. A null map is
     * ignored.
     */
    public void addFirstMetadata(Map<String, String> metaData) {
        if(metaData != null)
            firstMetadata.putAll(metaData);
        
    }

    public String getFirstMetadata(String key) {
        return firstMetadata.get(key);
    }
    
    public Map<String, String> getFirstMetadata(){
        return firstMetadata;
    }

    public void addSecondMetadata(String key, String value) {
        secondMetadata.put(key, value);
    }

    public void addSecondMetadata(Map<String, String> metaData) {
        if(metaData != null)
            secondMetadata.putAll(metaData);
    }

    public String getSecondMetadata(String key) {
        return secondMetadata.get(key);
    }
    
    public Map<String, String> getSecondMetadata(){
        return secondMetadata;
    }
    
    public String getGeneratorClass(){
        return className;
    }
    
    public String getName(){
        return name;
    }
    
    public String getType(){
        return type;
    }
    
    public void setGeneratorClass(String className) {
        this.className = className;
    }
    public void addCommonTable(String name, DiffResultTable table){
        // Null or empty names are skipped and the rest are trimmed. A repeated name replaces the
        // earlier table.
        if( !StringParseUtility.isEmptyOrNull(name)) {
            commonTables.put(name.trim(), table);
        }
    }
    
    public void addCommonTables(Map<String, DiffResultTable> tables){
        // A null map is ignored. Each entry goes through addCommonTable, so blank keys are skipped
        // and keys are trimmed.
        if(tables != null) {
            for(String key : tables.keySet()) {
                DiffResultTable dr = tables.get(key);
                addCommonTable(key, dr);
            }
        }
    }
    
    public void addFirstOnlyTable(String name, DiffTable table){
        if( !StringParseUtility.isEmptyOrNull(name)) {
            firstOnlyTables.put(name.trim(), table);
        }
    }
    
    public void addFirstOnlyTables(Map<String, DiffTable> tables){
        if(tables != null) {
            for(String key : tables.keySet()) {
                DiffTable dr = tables.get(key);
                addFirstOnlyTable(key, dr);
            }
        }
    }
    
    public void addSecondOnlyTable(String name, DiffTable table){
        if( !StringParseUtility.isEmptyOrNull(name)) {
            secondOnlyTables.put(name.trim(), table);
        }
    }
    
    public void addSecondOnlyTables(Map<String, DiffTable> tables){
        if(tables != null) {
            for(String key : tables.keySet()) {
                DiffTable dr = tables.get(key);
                addSecondOnlyTable(key, dr);
            }
        }
    }
    
    /**
     * Returns the live map, not a copy.
     */
    public Map<String, DiffResultTable> getAllCommonTables(){
        return commonTables;
    }
    
    public Map<String, DiffTable> getAllFirstOnlyTables(){
        return firstOnlyTables;
    }
    
    public Map<String, DiffTable> getAllSecondOnlyTables(){
        return secondOnlyTables;
    }
    
    public DiffResultTable getCommonTable(String name){
        // A null name returns null without a lookup. The name is not trimmed here, unlike in
        // addCommonTable.
        if(name != null) {
            return commonTables.get(name);
        }
        
        return null;
    }    
    
    public DiffTable getFirstOnlyTable(String name){
        if(name != null) {
            return firstOnlyTables.get(name);
        }
        
        return null;
    }    
    
    public DiffTable getSecondOnlyTable(String name){
        if(name != null) {
            return secondOnlyTables.get(name);
        }
        
        return null;
    }
    
    public boolean hasCommonTable(String name){
        // Uses the name as given, so an untrimmed name can miss a table that was stored trimmed.
        if(name != null) {
            return commonTables.containsKey(name);
        }
        
        return false;
    }
    
    public boolean hasFirstOnlyTable(String name){
        if(name != null) {
            return firstOnlyTables.containsKey(name);
        }
        
        return false;
    }
    
    public boolean hasSecondOnlyTable(String name){
        if(name != null) {
            return secondOnlyTables.containsKey(name);
        }
        
        return false;
    }
}
