/*
 * Looks up a fixed integer type code for a column name in a static table that is filled once at
 * class load.
 */
package com.linkedin.performance.diff;

import java.util.HashMap;
import java.util.Map;

public class DataTypeIdentifier {
    /**
     * Keys are exact column headings, so the lookup is sensitive to case and spacing.
     */
    private static Map<String, Integer> dataTypeMap = new HashMap<String, Integer>();
    
    static{
        //Generic and Summary
        dataTypeMap.put("Source", 6);
        dataTypeMap.put("Throughput (req/s)", 1);
        dataTypeMap.put("Count", 1);
        
        dataTypeMap.put("Mean (ms)", 2);
        dataTypeMap.put("Min (ms)", 3);
        dataTypeMap.put("Max (ms)", 4);
        dataTypeMap.put("Median (ms)", 2);
        dataTypeMap.put("90 Percentile (ms)", 2);
        dataTypeMap.put("Std. Deviation", 2);
        
        
        //Summary
        dataTypeMap.put("Ran Out Of Disk Space", 5);
        dataTypeMap.put("Has OutOfMemory Error", 5);
        dataTypeMap.put("Warning Throughput (req/s)", 1);
        dataTypeMap.put("Error Throughput (req/s)", 1);
        dataTypeMap.put("Exception Throughput (req/s)", 1);
        dataTypeMap.put("Warning Count", 1);
        dataTypeMap.put("Error Count", 1);
        dataTypeMap.put("Exception Count", 1);
        dataTypeMap.put("Duration (s)", 4);
    }
    
    /**
     * Returns the mapped code, or 6 for any other name, the same code Source has. For example,
     * Count gives 1 and an unlisted Foo gives 6.
     */
    public static int getDataType(String columnName){
        if (dataTypeMap.containsKey(columnName)) {
            return dataTypeMap.get(columnName);
        }
        
        return 6;
    }
}
