/*
 * Turns parsed netstat data for one host into an HTML summary page. process() walks the parsed
 * elements in ascending key order and rebuilds a timestamp for each sample from a header date plus
 * a fixed step. It feeds each named counter value into a GenericLogDataHolder. It then emits a
 * single table row holding the host name and, for every counter, its mean, median, min, max and
 * 90th percentile. Finally it writes the page to the analyzer's output file and, when export is
 * enabled, the export data; the analyzer must be a NetstatAnalyzer, since both process() and
 * getFileLink cast to it.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.loganalysis2.processor.SummaryDetails;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.GenericStatisticsUtil;
import com.linkedin.util.StringParseUtility;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jfree.chart.ChartUtilities;

public class NetstatOutputWriter extends AbstractLogOutputWriter {

	public static final String TIMESTAMP="TS";
	/**
	 * Seconds added to the running sample timestamp at each sample boundary; with 5, a value read
	 * after three boundaries is stamped 15 seconds after the header date.
	 */
	public int sampleDeltaSec=5;

	/**
	 * Column headers built in process(), kept in step with rowData so each value lands under its
	 * own header: Host first, then five columns per counter.
	 */
	private List<String> columnsSummary=new ArrayList<String>();

	TableDetails summary=null;
	LogOutputConfiguration conf=null;

	/**
	 * Only lays out the summary table, as a collapsible, unsorted table without graphs; no data is
	 * read until process() runs.
	 */
	public NetstatOutputWriter(LogAnalyzer analyzer,
			LogParsedData pData) {
		setLogAnalyzer(analyzer);
		setLogParsedData(pData);

		conf=new LogOutputConfigurationImpl();

		summary=new TableDetails();
		summary.setName("NETSTAT ANALYSIS SUMMARY");
		summary.setGrouping(false);
		summary.setAddGroupId(false);
		summary.setGroupingDetails(StatsAnalysisConstants.NETSTAT_GROUPING_DETAILS);
		summary.setCheckMinimumNumberOfDataToPlot(false);
		summary.setCollapsible(true);
		summary.setSortable(false);
		summary.setGraphTypes(StatsAnalysisConstants.NETSTAT_SUMMARY_GRAPH);
		summary.setPlotGraphs(false);
		summary.setPlotGraphsPerRow(true);
		summary.setNumberOfGraphsPerRow(1);
		summary.setImageCollapsed(false);
		summary.setProcessSummary(true);
		summary.setHeight(300);
		summary.setWidth(850);
		summary.setDefaultSortColumn(1);
	}

	/**
	 * Divides by 1024 twice, so 1048576 KB gives 1.0.
	 */
	private double kilobytes2Gigabytes(double kbytes){
		return kbytes/1024/1024;
	}

	@Override
	public void process() throws Exception {
		long startTime=System.currentTimeMillis();
		List<PerfUITable> list=new ArrayList<PerfUITable>();

		NetstatAnalyzer netstatAnalyzer=(NetstatAnalyzer)getLogAnalyzer();
		LogParsedData logParsedData=getLogParsedData();
		try {
			String absImagesFolder=netstatAnalyzer.getAbsImagesFolder();
			File imagesFolder=new File(absImagesFolder);
			if(!imagesFolder.exists()){
				imagesFolder.mkdirs();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Map<Integer,LogParsedDataElement> m=logParsedData.getAllData();
		// Copying into a TreeMap visits elements in ascending key order, which the timestamp logic
		// relies on: a header date must be read before the values stamped from it.
		Map<Integer,LogParsedDataElement>tm=new TreeMap<Integer,LogParsedDataElement>(m);
		Date date=null;;
		GenericLogDataHolder holder=new GenericLogDataHolder();
		int count=0;
		for(Integer key:tm.keySet()){
			LogParsedDataElement elem=tm.get(key);

			// Position 0 lines carry a counter name at data 1 and its value at data 2.
			if(elem.getParserPosition() == 0){
				// a "TCP" line starts a new sample
				if(elem.getDataAtPosition(0).equals("TCP")){

					date.setTime(date.getTime()+sampleDeltaSec*1000);
					count++;
				}
				// Values seen before the second sample boundary are dropped, so with count 0 or 1
				// nothing is recorded; from count 2 on, each value is stamped with the current
				// date.
				if(count<2){continue;}
				// A copy is stored because date is changed in place at every later boundary.
				Date dt=new Date(date.getTime());
				holder.addMultiValueDateData(TIMESTAMP, dt);
				holder.addMultiValueData(elem.getDataAtPosition(1), Double.parseDouble(elem.getDataAtPosition(2)));
			}
			else if (elem.getParserPosition() == 1) {
				// A position 1 line holds the date header and resets the running timestamp that
				// the other positions read or advance.
				date=netstatAnalyzer.parseDate(netstatAnalyzer.transFormDate(elem.getDataAtPosition(0)));
			}
			else if (elem.getParserPosition() == 2) {
				Date dt=new Date(date.getTime());
				holder.addMultiValueDateData(TIMESTAMP, dt);
				// Here the value is at data 0 and its name at data 1, the reverse of position 0.
				holder.addMultiValueData(elem.getDataAtPosition(1), Double.parseDouble(elem.getDataAtPosition(0)));
			}
			else if (elem.getParserPosition() == 3) {
				// Position 3 marks a sample boundary, taking the same step as a TCP line.
				date.setTime(date.getTime()+sampleDeltaSec*1000);
				count++;
			}
		}
		RowDetails row=new RowDetails();
		List<String> rowData=new ArrayList<String>();

		sumDetails=new SummaryDetails();
		sumDetails.setFileKey(netstatAnalyzer.getFileHostName());
		sumDetails.addData("Host", netstatAnalyzer.getFileHostName(),
				0);
		columnsSummary.add("Host");
		rowData.add(netstatAnalyzer.getFileHostName());
		// Each counter adds five statistics, each appended in the same order to the header list,
		// the row and sumDetails, so the three stay aligned.
		for(String key:holder.getAllMultiValueDataKeys()){
			GenericStatisticsUtil gsu=holder.getGenericStatisticsUtil(key);

			String name=key+" Mean";
			String value=""+PerformanceManager.truncateNumberToOneDigit(gsu.getMean());
			columnsSummary.add(name);
			rowData.add(value);
			sumDetails.addData(name, value, 4);

			name=key+" Median";
			value=""+PerformanceManager.truncateNumberToOneDigit(gsu.getMedian());
			columnsSummary.add(name);
			rowData.add(value);
			sumDetails.addData(name, value, 4);

			name=key+" Min";
			value=""+PerformanceManager.truncateNumberToOneDigit(gsu.getMin());
			columnsSummary.add(name);
			rowData.add(value);
			sumDetails.addData(name, value, 4);

			name=key+" Max";
			value=""+PerformanceManager.truncateNumberToOneDigit(gsu.getMax());
			columnsSummary.add(name);
			rowData.add(value);
			sumDetails.addData(name, value, 4);

			name=key+" 90th";
			value=""+PerformanceManager.truncateNumberToOneDigit(gsu.getNinetyPercentile());
			columnsSummary.add(name);
			rowData.add(value);
			sumDetails.addData(name, value, 4);
		}


		//create the summary table
		summary.setColumnNames(columnsSummary);
		conf.addTableDetails("NETSTAT ANALYSIS SUMMARY", summary);
		setLogOutputConfiguration(conf);
		LogOutputConfiguration logOutputConfiguration=getLogOutputConfiguration();

		// Index 0 is the summary table registered just above, the only table this writer adds to
		// conf.
		TableDetails tableDetails=logOutputConfiguration.getTableDetails(0);
		row.setData(rowData);
		tableDetails.addRow(row);
		PerfUITable sTab=tableDetails.getPerfUITable();
        // add export data table
		if(netstatAnalyzer.isExportEnabled()) {
			netstatAnalyzer.addExportData(tableDetails.getTableExportData());
		}
		list.add(sTab);
		tableDetails=null;

		// The details are released only after the PerfUITable has been built and its export data
		// taken.
		logOutputConfiguration.destroyDetails(0);

		PerfTablePage ptp=new PerfTablePage();;
		ptp.addTable(list);
		String oFile=netstatAnalyzer.getAbsOutputFileName();
		String oDir=netstatAnalyzer.getOutputDir();
		oDir+=File.separator;
		// The link is the output file path relative to the output directory: for oFile
		// /out/run/net.html and oDir /out, the text after /out/ gives run/net.html.
		String link=oFile.substring(oFile.indexOf(oDir)+oDir.length());
		if(sumDetails!=null) sumDetails.addLink("Host", link);
		ptp.writeTo(oFile);
		if(netstatAnalyzer.isExportEnabled()) {
			StringParseUtility.writeDataToFile(netstatAnalyzer.getExportFileName(), netstatAnalyzer.getExportData(), false);
		}
	}

	/**
	 * Writes img as a PNG under the output directory and returns its path relative to that
	 * directory, for use as a link. With images folder img, file key h1, suffix ns, no host name,
	 * id 3, image count 2 and no timestamp, the link is img/h1ns_3_2.png. Write errors are only
	 * printed, and the link is returned anyway.
	 */
	private String getFileLink(BufferedImage img){
		NetstatAnalyzer netstatAnalyzer=(NetstatAnalyzer)getLogAnalyzer();
		String absOutDir=netstatAnalyzer.getOutputDir();
		String imgFolder=netstatAnalyzer.getImagesFolderForOutput();
		if(!StringParseUtility.isEmptyOrNull(imgFolder)){
			imgFolder+=File.separator;
		}
		else{
			imgFolder="";
		}
		String fileLink=imgFolder+netstatAnalyzer.getFileKey()
		+netstatAnalyzer.getFileTypeSuffix()
		+"_"
		+(netstatAnalyzer.isAddHostName()?AbstractLogAnalyzer2.getHostName():"")
		+netstatAnalyzer.getId()
		+"_"
		+netstatAnalyzer.getCurrentImageCount()
		+(netstatAnalyzer.isAddTimeStamp()?"_"+AbstractLogAnalyzer2.getTimeStamp():"")+".png";
		String fileName=absOutDir+File.separator+fileLink;
		File pngFile=new File(fileName);
		try (OutputStream ost=new BufferedOutputStream(new FileOutputStream(pngFile,false))) {
			ChartUtilities.writeBufferedImageAsPNG(ost, img);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileLink;
	}
}
