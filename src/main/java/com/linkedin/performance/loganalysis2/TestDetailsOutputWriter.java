/*
 * Turns the analyzer's test-details map into a two-column parameter/value table and writes it as
 * an HTML page to the analyzer's output file. The constructor registers the one table's layout in
 * a fresh output configuration, and process later fetches it back by index, fills eight fixed rows
 * in a set order, and renders it. After the page is written, process also writes the export and
 * CSV data, each only when the analyzer has that output turned on.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TestDetailsOutputWriter extends AbstractLogOutputWriter {
	
	/**
	 * Header for both columns; every row built in process supplies exactly two cells in this
	 * order: label, then value.
	 */
	List<String> columnNames = new ArrayList<String>();
	
	/**
	 * Each string equals a key that process looks up as a literal in the analyzer's test-details
	 * map.
	 */
	static String TEST_NAME = "TestName";
	static String TEST_BRANCH = "Branch";
	static String TEST_SERVER = "Server";
	static String TEST_THINK_TIME = "Time";
	static String TEST_BEGIN = "Begin";
	static String TEST_END = "End";
	static String TEST_ISREMOTE = "IsRemote";
	static String TEST_REMOTE_CLIENTS = "RemoteClients";
	static String TEST_THREADS = "numofThreads";	
	
	/**
	 * Must run before process, since it creates the configuration and the single sortable,
	 * collapsible table that process fills.
	 */
	TestDetailsOutputWriter(DefaultJmeterLogAnalyzer2 da) {		
		setLogAnalyzer(da);
		columnNames.add("Parameter");
		columnNames.add("Value");	
		LogOutputConfiguration conf = new LogOutputConfigurationImpl();
		TableDetails td2 = new TableDetails();
		td2.setName("TEST DETAILS");
		td2.setSortable(true);
		td2.setCollapsible(true);
		td2.setColumnNames(columnNames);
		td2.setAddGroupId(true);
		conf.addTableDetails("TEST DETAILS", td2);
		setLogOutputConfiguration(conf);
	}

	@Override
	public void process() throws Exception {
		
		List <PerfUITable> list = new ArrayList<PerfUITable>();		
		
		DefaultJmeterLogAnalyzer2 da = (DefaultJmeterLogAnalyzer2)this.getLogAnalyzer();
		LogOutputConfiguration conf = this.getLogOutputConfiguration();				
		// Index 0 is the table registered in the constructor, the only one the configuration
		// holds.
		TableDetails td = conf.getTableDetails(0);
		
		Map<String,String> mapDet = da.getTestDetails();

		//1 - TEST NAME
		RowDetails row1 = new RowDetails();
		List <String> rData1 = new ArrayList<String>();		
		rData1.add("TEST NAME");		
		// A key missing from the map gives an empty value cell, so the row is kept.
		rData1.add((String)mapDet.getOrDefault("TestName", ""));
		row1.setData(rData1);			
		// Rows go into the table kept by the configuration, so a second call to process appends
		// another eight rows after the first eight.
		td.addRow(row1);	
		
		//2 - APPLICATION-SERVER
		RowDetails row3 = new RowDetails();
		List <String> rData3 = new ArrayList<String>();		
		rData3.add("APPLICATION SERVER");		
		// Unlike the test-name row, get yields null for a missing key, so this cell and the later
		// ones hold null rather than an empty string.
		rData3.add((String)mapDet.get("Server"));
		row3.setData(rData3);			
		td.addRow(row3);
		
		//3 - USER THINK TIME
		RowDetails row5 = new RowDetails();
		List <String> rData5 = new ArrayList<String>();		
		rData5.add("USER THINK TIME");		
		rData5.add((String)mapDet.get("Time"));
		row5.setData(rData5);			
		td.addRow(row5);
		
		//4 - TEST BEGIN TIME
		RowDetails row6 = new RowDetails();
		List <String> rData6 = new ArrayList<String>();		
		rData6.add("TEST BEGIN TIME");		
		rData6.add((String)mapDet.get("Begin"));
		row6.setData(rData6);			
		td.addRow(row6);
		
		//5 - TEST END TIME
		RowDetails row7 = new RowDetails();
		List <String> rData7 = new ArrayList<String>();		
		rData7.add("TEST END TIME");		
		rData7.add((String)mapDet.get("End"));
		row7.setData(rData7);			
		td.addRow(row7);
		
		//6 - ISREMOTE
		RowDetails row8 = new RowDetails();
		List <String> rData8 = new ArrayList<String>();		
		rData8.add("IS REMOTE CLIENT BEING USED");		
		rData8.add((String)mapDet.get("IsRemote"));
		row8.setData(rData8);			
		td.addRow(row8);
		
		//7 - REMOTE CLIENTS
		RowDetails row9 = new RowDetails();
		List <String> rData9 = new ArrayList<String>();		
		rData9.add("REMOTE CLIENT DETAILS");		
		rData9.add((String)mapDet.get("RemoteClients"));
		row9.setData(rData9);			
		td.addRow(row9);
		
		//8 - NUMBER OF THREADS
		RowDetails row4 = new RowDetails();
		List <String> rData4 = new ArrayList<String>();		
		rData4.add("NUMBER OF THREADS");		
		rData4.add((String)mapDet.get("numofThreads"));
		row4.setData(rData4);			
		td.addRow(row4);		
		
		// Get the test details table
		PerfUITable sTab = td.getPerfUITable();
		list.add(sTab);
		
		PerfTablePage ptp = new PerfTablePage();
		// Added before the table, so the processing text appears above it on the page.
		if (da.isAddProcessingDetailsText()) {
			ptp.addHtmlContent(da.getProcessingDetailsText(), false, false);
		}
		ptp.addTable(list);			
		String oFile = da.getAbsOutputFileName();
		ptp.writeTo(oFile);
		
		// Export and CSV files are written only after the HTML page, and each depends on its own
		// analyzer flag.
		if (da.isExportEnabled()) {
			StringParseUtility.writeDataToFile(da.getExportFileName(), da.getExportData(), false);
		}
		
		if (da.isCsvEnabled()) {
			StringParseUtility.writeDataToFile(da.getCsvFileName(), da.getCsvData(), false);	
		}
	}
}
