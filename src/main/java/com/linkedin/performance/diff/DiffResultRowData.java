/*
 * Holds one cell of a comparison: the baseline and compared values, their difference and percent
 * difference as strings, a color with its reason, and flags for comparability and for both sides
 * being present.
 */
package com.linkedin.performance.diff;

public class DiffResultRowData {
    private String rowKey = null;
    private String columnKey = null;
    /**
     * Both values start as NOT_FOUND, the same marker DiffResultRow prints for absent columns, so
     * a side that is never set shows that text.
     */
    private String baseLineData = "NOT_FOUND";
    private String comparedData = "NOT_FOUND";
    /**
     * Difference fields stay null until set, and DiffResultRow parses them as numbers whenever
     * hasComparableData is true.
     */
    private String difference = null;
    private String percentDifference = null;
    private String color = null;
    private boolean hasComparableData = false;
    private String colorReason = null;
    /**
     * Starts true; only setHasBothData clears it, and DiffResultRow.hasAnyCommonData reads it.
     */
    private boolean bothData = true;
    
    public boolean hasBothData() {
        return bothData;
    }

    public void setHasBothData(boolean bothData) {
        this.bothData = bothData;
    }
    
    

    public String getColorReason() {
        return colorReason;
    }

    public void setColorReason(String colorReason) {
        this.colorReason = colorReason;
    }

    public boolean hasComparableData() {
        return hasComparableData;
    }

    public void setHasComparableData(boolean hasComparableData) {
        this.hasComparableData = hasComparableData;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getRowKey() {
        return rowKey;
    }

    public void setRowKey(String rowKey) {
        this.rowKey = rowKey;
    }

    public String getColumnKey() {
        return columnKey;
    }

    public void setColumnKey(String columnKey) {
        this.columnKey = columnKey;
    }

    public String getBaseLineData() {
        return baseLineData;
    }

    public void setBaseLineData(String baseLineData) {
        this.baseLineData = baseLineData;
    }

    public String getComparedData() {
        return comparedData;
    }

    public void setComparedData(String comparedData) {
        this.comparedData = comparedData;
    }

    public String getDifference() {
        return difference;
    }

    public void setDifference(String difference) {
        this.difference = difference;
    }

    public String getPercentDifference() {
        return percentDifference;
    }

    public void setPercentDifference(String percentDifference) {
        this.percentDifference = percentDifference;
    }

    /**
     * Skips the null parts, but always prints hasComparableData.
     */
    @Override
    public String toString() {
        String result = "";

        if (baseLineData != null) {
            result += "BASELINE: " + baseLineData + " ";
        }

        if (comparedData != null) {
            result += "COMPARED: " + comparedData + " ";
        }

        if (difference != null) {
            result += "DIFFERENCE: " + difference;
        }

        if (percentDifference != null) {
            result += "PERCENT: " + percentDifference + "% ";
        }
        
        result += "IS COMPARABLE: " + hasComparableData;

        return result;
    }
    
    /**
     * Values that are equal, ignoring case, print once; otherwise both appear as
     * baseline//compared, for example 8//16 for baseline 8 and compared 16. A null baseline throws
     * here, so it must stay non-null.
     */
    public String getNonComparableDisplayString(){
        if(baseLineData.equalsIgnoreCase(comparedData)){
            return baseLineData;
        }
        else{
            return baseLineData + "//" + comparedData;
        }
    }
}
