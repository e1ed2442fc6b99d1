/*
 * Contract for readers that load URL, file or string input into the DiffData passed to setData.
 */
package com.linkedin.performance.diff;

import java.util.Map;

public interface InputDataReader {
    
    void readFromUrl(String url);
    
    void readFromFile(String file);
    
    void readFromString(String str);
    
    void setData(DiffData data);
    
    void setDetails(Map<String, String[]> details);

    void setDelimiter(String delimiter);
}
