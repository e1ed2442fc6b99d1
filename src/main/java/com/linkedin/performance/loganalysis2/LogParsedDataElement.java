/*
 * One parsed record: the values extracted from a line plus the position of the parser that
 * produced them. -1 is both the initial position and the value destroy() restores.
 */
package com.linkedin.performance.loganalysis2;

import java.util.List;

public class LogParsedDataElement {
	
    private int parserPosition = -1;
    
    private List<String> data = null;
    
    public LogParsedDataElement(int parserPos, List<String> values) {
        this.parserPosition = parserPos;
        this.data = values;
    }

    public int getParserPosition() {
        return parserPosition;
    }

    public void setParserPosition(int parserPosition) {
        this.parserPosition = parserPosition;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
    
    /**
     * Produces text such as "2:: a,b," with a comma after every value, or "2:: " when data is
     * null.
     */
    public String toString() {
    	StringBuffer sb = new StringBuffer("");
    	sb.append(parserPosition).append(":: ");
    	if(data != null) {
    		for(String str : data) {
    			sb.append(str).append(",");
    		}
    	}
    	
    	return sb.toString();
    }
    
    /**
     * Needs data to be set and pos to be within the list.
     */
    public String getDataAtPosition(int pos) {
        return data.get(pos);
    }

    public void destroy() {
        parserPosition = -1;
        data = null;
    }
    
    
    
}
