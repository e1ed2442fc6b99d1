/*
 * Collects parsed elements under sequential Integer keys starting at 1, because the counter is
 * incremented before each put, so the n-th addData stores key n.
 */
package com.linkedin.performance.loganalysis2;

import java.util.HashMap;
import java.util.Map;

public class LogParsedData {
    
    private Map<Integer, LogParsedDataElement> data = new HashMap<Integer, LogParsedDataElement>();
    
    private int counter = 0;
    
    public LogParsedData() {}
    
    public void addData(LogParsedDataElement value) {
        counter++;
        data.put(new Integer(counter), value);
    }
    
    public int getNumberOfData() {
        return data.size();
    }
    
    public LogParsedDataElement getData(Integer key) {
        return data.get(key);
    }

    /**
     * Returns the live map, so a caller's changes affect this object.
     */
    public Map<Integer, LogParsedDataElement> getAllData() {
        return data;
    }
    
    
    
}
