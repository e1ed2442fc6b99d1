package com.linkedin.performance.diff;

/**
 * One row of the summary page of the older diff tools: the summary cells of one compared file,
 * the link to its report, its key and its input file name.
 */
public class GenericDiffComparisonData {
    /**
     * Every field stays null until its setter is called, so code reading the summary row or the
     * link must allow for null.
     */
    private String summaryRow = null;
    private String key = null;
    private String inputFileName = null;
    private String link = null;

    public String getSummaryRow() {
        return summaryRow;
    }

    public void setSummaryRow(String summaryRow) {
        this.summaryRow = summaryRow;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setInputFileName(String inputFileName) {
        this.inputFileName = inputFileName;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
