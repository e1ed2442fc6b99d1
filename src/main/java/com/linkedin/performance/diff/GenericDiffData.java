/*
 * Holds one side of a comparison: named DiffTables, string metadata, optional replacement data, a
 * version, a source location and summary details. An InputDataReader fills it through importData,
 * which passes this object to the reader's setData. diff pairs tables by name against another
 * GenericDiffData. Tables present in both are compared with DiffTable.diff, and the others are
 * recorded as first-only or second-only. Both sides' metadata and replacement data are copied into
 * the GenericDiffResult. Equality and hashing use only name and type, ignoring case.
 */
package com.linkedin.performance.diff;

import com.linkedin.performance.loganalysis2.processor.SummaryDetails;
import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenericDiffData implements DiffData {
    
    /**
     * Tables keyed by trimmed name. diff matches tables between two instances by these keys.
     */
    private Map<String, DiffTable> tables = new HashMap<String, DiffTable>();
    private String name = null;
    private String type = null;
    private String className = null;
    private Map<String, String> metaData = new HashMap<String, String>();
    private String fileOrUrl = null;
    private int version = 0;
    /**
     * Names in the order they were added, filled only by addTable. addTables leaves this list
     * unchanged. A name passed to addTable twice appears here twice.
     */
    private List<String> tableNames = new ArrayList<String>();
    private Map<String, String> dynamicReplacementData = null;
    private String host = null;
    
    private SummaryDetails sd = null;
    /* (non-Javadoc)
     * @see com.linkedin.performance.diff.DiffData#setSummaryDetails(com.linkedin.performance.loganalysis2.processor.SummaryDetails)
     */
    public void setSummaryDetails(SummaryDetails sd) {
        this.sd = sd;
        
    }
    
    /* (non-Javadoc)
     * @see com.linkedin.performance.diff.DiffData#getSummaryDetails()
     */
    public SummaryDetails getSummaryDetails(){
        return this.sd;
    }
    
    public String getHostName() {
        // Falls back to the "Host Name" metadata entry and caches it in host, so once a value is
        // found, later metadata changes are not seen. When neither is set, it returns "Unknown"
        // without caching it, so a later addMetadata can still supply the host.
        if(host == null )
            host = getMetadata("Host Name");
        
        if(host == null) {
            return "Unknown";
        }
        return host;
    }
    
    public void setHostName(String host) {
        this.host = host;
    }
    
    public void setDynamicReplacementData(Map<String, String> data) {
        dynamicReplacementData = data;
    }
    
    public  Map<String, String> getDynamicReplacementData() {
        return dynamicReplacementData;
    }
    
    /**
     * Builds a new map from each table name to that table's column names. It walks the tables map,
     * so tables added through addTables are included too.
     */
    public Map<String, List<String>> getAllTableColumnNames() {
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        for(String s : tables.keySet()) {
            DiffTable dt = tables.get(s);
            result.put(s, dt.getAllColumnNames());
        }
        return result;
    }
    
    public void setVersion(int version) {
        this.version = version;
    }
    
    public int getVersion() {
        return this.version;
    }
    
    public String getFileOrUrl() {
        return fileOrUrl;
    }
    
    public void setFileOrUrl(String fileOrUrl) {
        this.fileOrUrl = fileOrUrl;
    }
    
    /**
     * A repeated key overwrites the earlier value.
     */
    public void addMetadata(String key, String value) {
        metaData.put(key, value);
    }
        
    /**
     * Merges into the existing metadata, with incoming values winning on shared keys. A null map
     * is ignored.
     */
    public void addMetadata(Map<String, String> data) {
        if(data != null)
            metaData.putAll(data);
    }

    public String getMetadata(String key) {
        return metaData.get(key);
    }
    
    public Map<String, String> getMetadata() {

       return metaData;
    }
    
    public void addTable(String name, DiffTable table){
        // Null or empty names are skipped. The name is trimmed, so " Summary " and "Summary" share
        // one slot.
        if( !StringParseUtility.isEmptyOrNull(name)) {
            tables.put(name.trim(), table);
            tableNames.add(name.trim());
        }
    }
    
    /**
     * Each non-empty name is trimmed as in addTable, but tableNames is not updated.
     */
    public void addTables(Map<String, DiffTable> tables) {
        for(String name : tables.keySet()) {
            if( !StringParseUtility.isEmptyOrNull(name)) {
                this.tables.put(name.trim(), tables.get(name));
            }
        }
    }
    
    /**
     * Returns null when the argument is not a GenericDiffData, because gdr stays null and the
     * metadata block is skipped. Example: this object has tables A and B, and data has B and C. B
     * becomes common via this.B.diff(data.B), A is first-only and C is second-only.
     */
    public DiffResult diff(DiffData data) {
        GenericDiffResult gdr = null;
        
        if(data instanceof GenericDiffData) {

            GenericDiffData d1 = (GenericDiffData) data;
            gdr = new GenericDiffResult();
            
            for(String key : tables.keySet()) {
                // Reads the other instance's private map directly. Keys on both sides were trimmed
                // when stored, so an exact match is enough.
                if(d1.tables.containsKey(key)) {
                    DiffTable dt1 = tables.get(key);
                    DiffTable dt2 = d1.tables.get(key);
                    
                    // This object's table is the receiver, so it takes the first role in the table
                    // diff.
                    DiffResultTable drt = dt1.diff(dt2);
                    gdr.addCommonTable(key, drt);
                }else {
                    gdr.addFirstOnlyTable(key, tables.get(key));
                }
            }
            
            // This second pass adds only the keys missing here; shared keys were handled by the
            // first loop.
            for(String key : d1.tables.keySet()) {
                if(!tables.containsKey(key)) {
                    gdr.addSecondOnlyTable(key, d1.tables.get(key));
                }
            }
        }
        
        // "First" is always this object and "second" the argument, for metadata and replacement
        // data alike.
        if(gdr != null) {
            gdr.addFirstMetadata(getMetadata());
            gdr.addSecondMetadata(data.getMetadata());
            
            gdr.setFirstOnlyReplacementData(getDynamicReplacementData());
            gdr.setSecondOnlyReplacementData(data.getDynamicReplacementData());
        }
        return gdr;
    }
    
    public Map<String, DiffTable> getAllTables(){
        return tables;
    }
    
    public DiffTable getTable(String name) {
        if( !StringParseUtility.isEmptyOrNull(name)) {
            // Trims the lookup name to match how addTable stored it.
            return tables.get(name.trim());
        }
        
        return null;
    }
    
    public boolean hasTable(String name) {
        if( !StringParseUtility.isEmptyOrNull(name)) {
            return tables.containsKey(name.trim());
        }
        
        return false;
    }
    
    public String getName(){
        return name;
    }
    
    public String getType(){
        return type;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Lower-cases name and type so the hash agrees with the case-insensitive equals. A null
        // part adds 0.
        result = prime * result + ((name == null) ? 0 : name.toLowerCase().hashCode());
        result = prime * result + ((type == null) ? 0 : type.toLowerCase().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so an instance of a subclass never equals a
        // GenericDiffData.
        if (getClass() != obj.getClass())
            return false;
        GenericDiffData other = (GenericDiffData) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        }else if (!name.equalsIgnoreCase(other.name))
            return false;
        if (type == null) {
            if (other.type != null)
                return false;
        }else if (!type.equalsIgnoreCase(other.type))
            return false;
        return true;
    }

    public String getGeneratorClass(){
        return className;
    }
    
    public void setGeneratorClass(String className) {
        this.className = className;
    }
    
    /**
     * Loading is done by the reader; what gets filled depends on its setData.
     */
    public void importData(InputDataReader reader) {
        reader.setData(this);
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Prints each table's name heading followed by the table's own toString, in HashMap
        // iteration order.
        for(String str : tables.keySet()) {
            sb.append("TABLE:: ").append(str).append("\n");
            sb.append(tables.get(str));
        }
        return sb.toString();
    }
    
    public List<String> getAllTableNames() {
        // Returns the live list, not a copy.
        return tableNames;
    }
}
