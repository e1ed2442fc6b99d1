/*
 * Builds a line-based text export in exportDataBuff: each table opens with a BEGIN: line and
 * closes with an END: line carrying the same title, each row starts with ROW:, and each column
 * follows as :#:key::value. getExportData returns everything written so far; exportResultHeader
 * writes one such table naming the analyzer class, log file, host and output path.
 */
package com.linkedin.performance.loganalysis;

import java.io.File;

public abstract class AbstractLogAnalyzer2 implements LogAnalyzer2 {
	protected StringBuffer exportDataBuff = new StringBuffer("");
	
	
	protected void exportResultHeader(String absInputFileName, String hostName, String outputDir, String outputFileName) {
		exportTableBegin("Result Info");
		exportTableRow();
		exportRowColumn("Class Name", this.getClass().getName());
		exportRowColumn("Log File", absInputFileName);
		exportRowColumn("Host Name", hostName);
		exportRowColumn("Output File", outputDir + File.separator + outputFileName);
		// Rows have no terminator of their own, so this newline must end the row before
		// exportTableEnd, or the END: marker would share the row's line.
		exportNewLineSeparator();
		exportTableEnd("Result Info");
	}
	
	
	
	protected void exportTableBegin(String tableTitle) {
		exportDataBuff.append("BEGIN:"); 
		exportDataBuff.append(tableTitle); 
		exportDataBuff.append("\n");
	}
	
	protected void exportTableEnd(String tableTitle) {
		exportDataBuff.append("END:"); 
		exportDataBuff.append(tableTitle); 
		exportDataBuff.append("\n");
	}
	
	protected void exportTableRow() {
		exportDataBuff.append("ROW:"); 
	}
	
	protected void exportRowColumn(String columnKey, String columnValue) {
		exportDataBuff.append(":#:" + columnKey + "::" + columnValue); 
	}
	

	protected void exportNewLineSeparator() {
		exportDataBuff.append("\n");
	}
	
	
	
	protected String getExportData() {
		return exportDataBuff.toString();
	}
	
	
	public static String getFileName(String filePath) {
		return new File(filePath).getName();
	}
}
