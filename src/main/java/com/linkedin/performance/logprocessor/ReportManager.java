package com.linkedin.performance.logprocessor;

import com.linkedin.performance.ui.PerfSummaryPage;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * ReportManager class has responsibilities to create a HTML report 
 * for each metric.csv file.   
 *
 */

public class ReportManager {
	
	// Key (comp name) - Value (List of stats for each monitored host)
	private Map<String, java.util.List<PerfStatsBean>> _StatsMap = null;
	
	// column indices of the metrics in each CSV row
	private int _iThroughput = 1;
	private int _iCount = 2;
	private int _iMean = 3;
	private int _iMax = 4;
	private int _iMedian = 5;
	private int _i90p = 6;
	private int _iStd = 7;
	private int _iCountG100 = 8;
	
	/**
	 * Reads a CSV file and generates a HTML report with a summary table and a aggregate 
	 * table.  Summary table will report the overall performance for each components.  
	 * Aggregate table will represent metric information separately for each host.  
	 * 
	 * @param inputCSVfile
	 * @param outputHtmlFile
	 */

	public void generateHtmlReport(String inputCSVfile, String outputHtmlFile) throws Exception{
		
		if ( _StatsMap == null ){
			_StatsMap = new HashMap<String, java.util.List<PerfStatsBean>>();
		}
		
		// read the input CSV file
		if ( inputCSVfile != null){
			// The reader is never closed in this method.
			BufferedReader csvreader = new BufferedReader( new FileReader(inputCSVfile) );
			String line = null;
			String[] perfstatsAry = null;
			// Every line, including a header, goes through populateStatsMap; rows with fewer than
			// ten fields or no component name are skipped there.
			while( (line = csvreader.readLine()) != null){
				System.out.println(" line : " + line);
				perfstatsAry = line.split(",");
				this.populateStatsMap(perfstatsAry);
			}
		}
		
		// render the table using the stats available in the map
		if ( _StatsMap != null){
			// The aggregate file is rendered first, but both tabs only receive the returned paths;
			// each call rewalks the whole map.
			String aggReportHtml = this.renderReport(outputHtmlFile, true, "AggReport.html");
			String sumReportHtml = this.renderReport(outputHtmlFile, false, "SummaryReport.html");
			
			// create the summary page with two tabs
			PerfSummaryPage summaryPage = new PerfSummaryPage(" Post Launch Performance Summary");
			summaryPage.addTab("Summary", sumReportHtml);
			summaryPage.addTab("Agg Results", aggReportHtml);
			
			// write the summary page
			summaryPage.writeTo(outputHtmlFile);
			
		}
		
	}
	/**
	 *  Given the outputHtml (Name of the outputfile),
	 *  a boolean flag to indicate if the table is 
	 *  Aggregate Case or not and the name of the report file, 
	 *  this function creates the HTML for the table with the 
	 *  information available in the map |_StatsMap| object 
	 *  and writes it next to the output file. 
	 * 
	 * @param outputHtml
	 * @param agg
	 * @param filename
	 * @return path of the written report file
	 */
	public String renderReport( String outputHtml,  boolean agg, String filename){
		String aggReportHtml = this.getPath(outputHtml) + filename;
		PerfTablePage aggPage = new PerfTablePage("Performance Report");
		
		// create a individual table 
		PerfUITable uitable = new PerfUITable();
		// Only the aggregate table collapses, because only it has per-host child rows beneath each
		// summary row.
		uitable.setCollapsible(agg);
		uitable.setSortable(true);
		
		List<PerfUITable>  tableList = new ArrayList<PerfUITable>();
		String maintable = "<table> <thead> \n <tr>  <th style=\"padding: 0; margin: 0;\"></th> <th>  Component </th><th>Duration (s)</th><th>Throughput (req/s)</th><th>Count</th><th>Mean (ms)</th><th>Min (ms)</th><th>Max (ms)</th><th>Median (ms)</th><th width=200 >90 Percentile (ms)</th><th>Std. Deviation</th><th>% > 100ms</th><th> Parsing Completion (%) </th></tr> </thead> \n <tbody> ";
		Set comps = this._StatsMap.keySet();
		Iterator compsItr = comps.iterator();
		
		List<PerfStatsBean> list = null;
		boolean even = true;
		String looptable= "";
		String summaryRow = ""; 
		String evenRow = ""; 
		
		while( compsItr.hasNext() ){
			String comp = (String)compsItr.next();
			list = this._StatsMap.get(comp);
			Iterator listItr = list.iterator();
			
			System.out.println(" Component : " + comp);
			// populate the table with data 
			if ( even ){
				evenRow = "<tr class=\"even\"> <td class=\"collapsible\"> </td> \n" ;
				even = false;
			}
			else{
				evenRow = "<tr> <td class=\"collapsible\"> </td> \n" ;
				even = true ;
			}
			
			summaryRow = this.generateCompSummaryRow(comp, list) + "\n";
			String subRows = "";
			
			if ( agg ){
				while( listItr.hasNext()){
					PerfStatsBean bean = (PerfStatsBean)listItr.next();
					System.out.println(" Host = " + bean.HostName + " Mean = " + bean.Mean + " Median = " + bean.Median + " Max = " + bean.Max + " 90th = " + bean.p90);
					subRows  += 
						"<tr class=\"expand-child\"> "
						+ "<td> </td>"
						+ "<td>" + bean.HostName  + "</td>"
						+ "<td>" + "1 hr" + "</td>"
						+ "<td>" + bean.Throughput + "</td>"
						+ "<td>" + bean.Count + "</td>"
						+ "<td>" + bean.Mean + "</td>"
						+ "<td>" + "N.A" + "</td>" 
						+ "<td>" + bean.Max + "</td>" 
						+ "<td>" + bean.Median + "</td>"
						+ "<td>" + bean.p90 + "</td>"
						+ "<td>" + bean.std + "</td>"
						+ "<td>" + bean.pCountG100 + "</td>"
						+ "<td>" + "N.A" + "</td>"
						+ "</tr> \n"
						;
						}
			}
			
			looptable += evenRow + summaryRow + subRows;
		}//end of while
		
		maintable += looptable + "\n </tbody> </table>";
		uitable.setTable(maintable);
		tableList.add(uitable);
		
		// Failures in adding or writing the table are printed and swallowed; the path is returned
		// even when nothing was written.
		try{
			aggPage.addTable(tableList);
		}catch(Exception e){
			System.out.println(" [ERROR] error while adding PerfTable List to the PerfTablePage");
			e.printStackTrace();
		}
		
		// write the report in HTML format
		try{
			System.out.println(" [INFO] writing to file " + aggReportHtml);
			aggPage.writeTo(aggReportHtml);
		}catch(Exception e){
			System.out.println(" [ERROR] Failed to write the file " + aggReportHtml);
			e.printStackTrace();
		}
		
		return aggReportHtml;
	}
	/**
	 * generates html code that has the summary row for each component.  
	 * Median and std. deviation are averaged over the individual hosts, 
	 * mean is weighted by the count of each host, max and 90th percentile 
	 * take the highest host value, throughput and counts are summed up.
	 * 
	 * @param compName
	 * @param compstats
	 * @return
	 */
	public String generateCompSummaryRow(String compName, List compstats){
		String row = "" ;
		
		double duration =0.0;
		double throughput = 0.0; 
		double count = 0.0; 
		double mean = 0.0; 
		double median = 0.0;
		double max = 0.0;
		double min = 0.0;
		double p90 = 0.0;
		double p95 = 0.0;
		double p99 = 0.0;
		double std = 0.0;
		double pcount100 = 0.0;
		
		double std_cnt_sum = 0.0;
		double std_tot_cnt = 0.0;
		double meancountprod = 0.0;
		
		// sum up the values for each host
		Iterator itr = compstats.iterator();
		while(itr.hasNext()){
			PerfStatsBean bean = (PerfStatsBean)itr.next();
			meancountprod += (bean.Mean * bean.Count);
			
			// Max and p90 start at 0.0, so a component whose host values are all negative or NaN
			// reports 0.0.
			if ( bean.Max > max )
				max = bean.Max;
			
			if ( bean.p90 > p90)
				p90 = bean.p90;
			
			throughput += bean.Throughput;
			count += bean.Count;
			// Weighted by the count of each host and divided by the total count below, like the
			// mean.
			pcount100 += (bean.pCountG100 * bean.Count);
			median += bean.Median;
			std_cnt_sum += (bean.std * bean.Count);
			std_tot_cnt += bean.Count;
			std += bean.std;
		}
		
		// average the values and 
		// get average mean, median, throughput etc of the list of stats
		median = median/compstats.size();
		
		// Count-weighted mean: two hosts with Mean 10 over Count 100 and Mean 20 over Count 300
		// give (1000+6000)/400 = 17.5, not the plain average 15. A component whose counts total
		// zero yields NaN here.
		mean = meancountprod / count ;
		pcount100 = pcount100 / count ;
		// Unweighted average of host deviations; std_cnt_sum and std_tot_cnt are accumulated above
		// but do not feed into this value.
		std = std/compstats.size();
		
		System.out.println(" mean = " + mean + " median = " + median + " count = " + count + " throughput = " + throughput + " STD Dev = " + std);
		
		// The opening row tag comes from renderReport, which is why this row ends with a closing
		// tag only; cell order must match the header columns built there.
		row += "<td>" + compName  + "</td>" +
			"<td>" + "1 hr" + "</td>" + //dummy value for now
			"<td>" + throughput + "</td>" +
			"<td>" + count + "</td>" +
			"<td>" + mean + "</td>" +
			"<td>" + "N.A" + "</td>" + //dummy value for now
			"<td>" + max + "</td>" +
		    "<td>" + median  + "</td>" +
			"<td>" + p90 + "</td>" +
			"<td>" + std + "</td>" +
			"<td>" + pcount100  + "</td>" +
			"<td>" + "N.A" + "</td>" 
			+ "</tr>";

		return row ;
	}

	/**
	 * get the file path of the html file
	 * to which the Aggregated report html 
	 * will be written 
	 * 
	 * @param filename
	 * @return
	 */
	public String getPath (String filename){
		String path = null;
		// Splits on forward and back slashes and keeps the directory part as given, so a relative
		// output name stays relative, e.g. out/test.html gives out/ followed by the separator.
		String[] pathAry = filename.split("[/\\\\]");
		path = "";
		
		for (int i =0; i < pathAry.length - 1; i++){
			path += pathAry[i] + File.separator ;
		}
		return path;
	}
	/**
	 * Adds the stats of one CSV row (one log file) to the map 
	 * that has the component name -> List of PerfStatsBean
	 * 
	 * @param statsAry
	 * @return true if the row was added
	 */
	
	public boolean populateStatsMap(String[] statsAry){
		boolean result = false;
		
		// ignore if the string array doesn't have all metrics
		if ( statsAry.length < 10)
			return false;
		
		// get the component name
		String compName = getCompName(statsAry[0]);
		
		// return immediately if there is no valid component name
		if ( compName == null)
			return false;
		
		// get hostname from the logfile name
		String hostName = getHostName(statsAry[0], compName);
		
		// create a PerfStatsBean for this host
		PerfStatsBean bean = new PerfStatsBean();
		List<PerfStatsBean> statsList = null;
		
		// A null host name leaves the bean with default fields, yet it is still added to the list
		// below and counts toward the per-component averages.
		if ( hostName != null){
			bean.HostName = hostName;
			// parseDouble throws NumberFormatException on a non-numeric cell, which propagates out
			// of generateHtmlReport and stops the whole report.
			bean.Throughput = Double.parseDouble(statsAry[_iThroughput].trim());
			bean.Count = Double.parseDouble(statsAry[_iCount].trim());
			bean.Mean = Double.parseDouble(statsAry[_iMean].trim());
			bean.Median = Double.parseDouble(statsAry[_iMedian].trim());
			bean.Max = Double.parseDouble(statsAry[_iMax].trim());
			bean.std = Double.parseDouble(statsAry[_iStd].trim());
			bean.pCountG100 = Double.parseDouble(statsAry[_iCountG100].trim());
			bean.p90 = Double.parseDouble(statsAry[_i90p].trim());
		}
		
		if ( _StatsMap.get( compName ) == null ){
			statsList = new ArrayList<PerfStatsBean>();
			statsList.add(bean);
		}else{
			statsList = _StatsMap.get( compName );
			statsList.add(bean);
		}

		_StatsMap.put(compName, statsList);
		
		result = true;
		
		return result;
	}
	
	/**
	 * get the host name from the logfile name.
	 * For example, <host>_i001_topvisitor_reduced_access_09102010.log
	 * would return <host> as the hostname
	 * 
	 * @param logfilename
	 * @param compName
	 * @return
	 */
	public String getHostName(String logfilename, String compName){
		String first[] = null;
		String hostName =  null;
		// Plain substring test: a component name that also appears inside the host part makes the
		// split cut at its first occurrence.
		if ( logfilename.contains(compName) ) {
			// The argument is a regular expression, so regex metacharacters in the component name
			// change the split.
			first = logfilename.split("_" + compName);
			hostName = first[0];
		}
		return hostName;
	}
	/**
	 * Given the logfilename, say logfilename =  test_i001_cloud_session_public_access.log
	 * gets the component name from the file name.  return value for this test case will be 
	 * cloud_session 
	 * 
	 * @param logfilename
	 * @return
	 */
	public String getCompName(String logfilename ) {
		String comp = null;
		String[] first = null;
		String[] second = null;
		
		if ( logfilename == null || logfilename.equalsIgnoreCase(""))
			return null;
		
		// tokenize by substring "_reduced"
		if ( logfilename.contains("_reduced") ){
			// Only the text before the first _reduced marker is kept; _reduced is checked before
			// _public when both appear.
			first = logfilename.split("_reduced");
		}else if ( logfilename.contains("_public")){
			first = logfilename.split("_public");
		}else
			return null;
		
		// Files without the _i001_ marker give no component, and populateStatsMap then drops the
		// row.
		if ( first[0].contains("_i001_") ){
			second = first[0].split("_i001_");
			if ( second.length >= 2)
				comp = second[1];
		}
		return  comp;
	}
		
	public static void main (String[] args ){
		ReportManager rm = new ReportManager(); 
		String test = rm.getCompName("node145.example_i001_cloud_session_public_access.log");
		System.out.println(" comp name = " + test);
		try{
			rm.generateHtmlReport("/Users/perfuser/TEST_SRC_LOGS_MINI/public_access_summary.csv", "/Users/perfuser/TEST_SRC_LOGS_MINI/test.html");
		}catch(Exception e){
			e.printStackTrace();
		}
	
		// The code after this exit never runs.
		System.exit(0);
		
		PerfSummaryPage summaryPage = new PerfSummaryPage(" Post Launch Performance Summary");
		PerfTablePage tab = new PerfTablePage("Performacne Table");
		
		ArrayList list = new ArrayList();
		PerfUITable uitab = new PerfUITable();
		uitab.setCollapsible(false);
		
		String table = "<table> \n" +
				"<thead><tr> \n" +
				"<th style=\"padding: 0; margin: 0;\"></th>" +
				" <th>  Component </th>" +
				"<th>Duration (s)</th>" +
				"<th>Throughput (req/s)</th>" +
				"<th>Count</th>" +
				"<th>Mean (ms)</th>" +
				"<th>Min (ms)</th>" +
				"<th>Max (ms)</th>" +
				"<th>Median (ms)</th>" +
				"<th>90 Percentile (ms)</th>" +
				"<th>Std. Deviation</th>" +
				"<th>% > 100ms</th>" +
				"</tr>  </thead> \n" +
				" <tbody> " +
				"<tr> " +
				"<td> </td> <td>anet_cloud</td><td>10740.0</td><td>162.07</td><td>1740630.0</td><td>0.23</td><td>0.0</td><td>2301.0</td><td>0.0</td><td>0.0</td><td>5.6</td><td>0.13</td></tr></tbody> </table> \n" ;
				
		uitab.setTable(table);
		
		list.add(uitab);
		
		try {
			summaryPage.addTab("TAB1", "/Users/perfuser/TEST_SRC_LOGS_MINI/node01.example_i001_auth_pa_2_20100420_123612.html");
			summaryPage.writeTo("/Users/perfuser/TEST_SRC_LOGS_MINI/test.html");
			
			tab.addTable(list);
			tab.writeTo("/Users/perfuser/TEST_SRC_LOGS_MINI/table.html");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
}
