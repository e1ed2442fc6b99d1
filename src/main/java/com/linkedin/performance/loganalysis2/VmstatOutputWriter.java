/*
 * Turns the records parsed from a vmstat log into a one-row HTML summary table with an optional
 * time-series chart. The constructor sets up a single table. process() walks the parsed elements
 * in key order: a timestamp element sets a base date, and each sample element moves that date
 * forward and appends swap, free, context-switch, user, system, idle and busy values to a
 * GenericLogDataHolder. It then turns each series' statistics into table cells and SummaryDetails
 * entries, renders the chart to a PNG through getFileLink, and writes the page and any export
 * data. A timestamp element must come before the second sample element, because the date is only
 * set by timestamp elements.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.loganalysis2.processor.SummaryDetails;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.GenericStatisticsUtil;
import com.linkedin.util.PlotGraphs;
import com.linkedin.util.StringParseUtility;

import java.awt.Color;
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

public class VmstatOutputWriter extends AbstractLogOutputWriter{
	

	
	/**
	 * Keys under which each series is stored in and read back from the GenericLogDataHolder.
	 */
	public static final String TIMESTAMP = "TS";
	public static final String SWAP = "SW";
	public static final String FREE = "FR";
	public static final String CTX = "CT";
	public static final String USER = "US"; 	
	public static final String SYSTEM = "SY";
	public static final String IDLE = "ID";
	public static final String BUSY = "BS";
	
	/**
	 * Seconds added to the running date for each counted sample. Change it before process() runs,
	 * or it has no effect.
	 */
	public int sampleDeltaSec = 5;
	
	public VmstatOutputWriter(LogAnalyzer analyzer, LogParsedData pData){
		setLogAnalyzer(analyzer);
		setLogParsedData(pData);
		LogOutputConfiguration conf = new LogOutputConfigurationImpl();
		
		TableDetails summary = new TableDetails();
		summary.setName("VMSTAT ANALYSIS SUMMARY");
		summary.setGrouping(false);
		summary.setAddGroupId(false);
		summary.setGroupingDetails(StatsAnalysisConstants.VMSTAT_GROUPING_DETAILS);
		summary.setCheckMinimumNumberOfDataToPlot(false);
		summary.setCollapsible(true);
		summary.setSortable(false);
		summary.setColumnNames(StatsAnalysisConstants.VMSTAT_COLUMNS_SUMMARY);
		summary.setGraphTypes(StatsAnalysisConstants.VMSTAT_SUMMARY_GRAPH);
		summary.setPlotGraphs(false);
		summary.setPlotGraphsPerRow(true);
		summary.setNumberOfGraphsPerRow(1);
		summary.setImageCollapsed(false);
		summary.setProcessSummary(true);
		summary.setHeight(300);
		summary.setWidth(850);
		summary.setDefaultSortColumn(1);
		conf.addTableDetails("VMSTAT ANALYSIS SUMMARY", summary);
		
		setLogOutputConfiguration(conf);
	}

	
	/**
	 * Divides by 1024 twice, so 2097152 becomes 2.0. The swap and free columns use it to get the
	 * gigabyte values shown in the summary.
	 */
	private double kilobytes2Gigabytes(double bytes) {
		return (((bytes / 1024) / 1024));
	}
	
	@Override
	public void process() throws Exception{
		List<PerfUITable> list = new ArrayList<PerfUITable>();
		
		VmstatAnalyzer vmstatAnalyzer = (VmstatAnalyzer)getLogAnalyzer();
		LogParsedData logParsedData = getLogParsedData();
		LogOutputConfiguration logOutputConfiguration = getLogOutputConfiguration();
		
		try{
			// Creates the images folder before any chart PNG is written into it; a failure here is
			// only printed.
			String absImagesFolder = vmstatAnalyzer.getAbsImagesFolder();
			File imagesFolder = new File(absImagesFolder);
			if(!imagesFolder.exists()){
				imagesFolder.mkdirs();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		Map<Integer, LogParsedDataElement> allData = logParsedData.getAllData();
		// Copying into a TreeMap makes the loop go by ascending integer key instead of the source
		// map's own order.
		Map<Integer, LogParsedDataElement> lpdes = new TreeMap<Integer,LogParsedDataElement>(allData);
		
		Date date = null;
		
		GenericLogDataHolder log = new GenericLogDataHolder(); 
		
		// Index 0 is the only table that the constructor adds to the configuration.
		TableDetails tableDetails = logOutputConfiguration.getTableDetails(0);
		
		boolean firstTime = true;
		for(Integer key : lpdes.keySet()){
			LogParsedDataElement elem =  lpdes.get(key);

			// Positions 0 and 2 are the two sample column layouts and 1 is the timestamp line, in
			// the order the analyzer registers its patterns.
			if(elem.getParserPosition() ==0 || elem.getParserPosition() ==2) {
				// firstTime is never reset, so only the very first sample element in the whole log
				// is dropped; later timestamp lines do not cause another skip.
				if(firstTime) {
					firstTime=false;
					continue;
				}

				//advance the date object by the sample interval
				date.setTime(date.getTime() + sampleDeltaSec*1000);
								
				// date is changed in place, so each sample gets its own copy. With a timestamp of
				// 10:00:00 and the default interval, the next counted samples get 10:00:05, then
				// 10:00:10.
				Date dt = new Date(date.getTime());
				// Data positions 0 to 5 hold swap, free, ctx, us, sy and id, matching the
				// analyzer's parse positions.
				double swap = kilobytes2Gigabytes(Double.parseDouble(elem.getDataAtPosition(0)));
				double free = kilobytes2Gigabytes(Double.parseDouble(elem.getDataAtPosition(1)));						
				double ctx = Double.parseDouble(elem.getDataAtPosition(2));
				double user = Double.parseDouble(elem.getDataAtPosition(3));
				double system =  Double.parseDouble(elem.getDataAtPosition(4));
				double idle = Double.parseDouble(elem.getDataAtPosition(5));
				
				log.addMultiValueDateData(TIMESTAMP,dt);
				log.addMultiValueData(SWAP, swap);
				log.addMultiValueData(FREE, free);
				log.addMultiValueData(CTX, ctx);
				log.addMultiValueData(USER, user);
				log.addMultiValueData(SYSTEM, system);
				log.addMultiValueData(IDLE, idle);
				// Busy is stored as its own series so its 90th percentile can be read directly:
				// idle 87 gives busy 13.
				log.addMultiValueData(BUSY, (100 - idle));
				
				
			} else if (elem.getParserPosition() ==1) {
				// Replaces the running date, so samples after a new timestamp line count forward
				// from it.
				date = vmstatAnalyzer.parseDate(vmstatAnalyzer.transFormDate(elem.getDataAtPosition(0)));
			}
			
		}	
		
		
		//Now create the Row and add LogDataElement
		RowDetails row = new RowDetails();
		List<String> rowData = new ArrayList<String>();
		// Assigns the inherited sumDetails field, which is filled here and given a link later in
		// this method.
		sumDetails = new SummaryDetails();
		
		sumDetails.setFileKey(vmstatAnalyzer.getFileHostName());
		
		sumDetails.addData("Host", vmstatAnalyzer.getFileHostName(), 0);
		rowData.add(vmstatAnalyzer.getFileHostName());

		GenericStatisticsUtil idleStat = log.getGenericStatisticsUtil(IDLE);
				
		// Busy figures are computed from idle statistics, so the max of busy comes from the min of
		// idle and the min of busy from the max of idle; the p90 is taken from the busy series. For
		// the busy columns only, the order is mean, median, max, min, p90.
		rowData.add("" + PerformanceManager.truncateNumberToOneDigit(100 -idleStat.getMean()));
		rowData.add("" + PerformanceManager.truncateNumberToOneDigit(100 - idleStat.getMedian()));
		rowData.add("" + PerformanceManager.truncateNumberToOneDigit(100 - idleStat.getMax()));
		rowData.add("" + PerformanceManager.truncateNumberToOneDigit(100 - idleStat.getMin()));
		rowData.add("" + PerformanceManager.truncateNumberToOneDigit(log.getGenericStatisticsUtil(BUSY).getNinetyPercentile()));
		
		// For user, system, idle, free, swap and ctx, each series adds five cells in the order
		// mean, median, min, max, p90. Reordering them shifts every later column.
		GenericStatisticsUtil userStat = log.getGenericStatisticsUtil(USER);
		rowData.add( "" + PerformanceManager.truncateNumberToOneDigit(userStat.getMean()));
		rowData.add( "" + PerformanceManager.truncateNumberToOneDigit(userStat.getMedian()));
		rowData.add( "" + PerformanceManager.truncateNumberToOneDigit(userStat.getMin()));
		rowData.add( "" + PerformanceManager.truncateNumberToOneDigit(userStat.getMax()));
		rowData.add( "" + PerformanceManager.truncateNumberToOneDigit(userStat.getNinetyPercentile()));
			
		
		GenericStatisticsUtil systemStat = log.getGenericStatisticsUtil(SYSTEM);
		rowData.add( "" + PerformanceManager.truncateNumberToOneDigit(systemStat.getMean()));
		rowData.add( "" + PerformanceManager.truncateNumberToOneDigit(systemStat.getMedian()));
		rowData.add( "" + PerformanceManager.truncateNumberToOneDigit(systemStat.getMin()));
		rowData.add( "" + PerformanceManager.truncateNumberToOneDigit(systemStat.getMax()));
		rowData.add( "" + PerformanceManager.truncateNumberToOneDigit(systemStat.getNinetyPercentile()));
		
		rowData.add( "" + PerformanceManager.truncateNumberToOneDigit(idleStat.getMean()));
		rowData.add( "" + PerformanceManager.truncateNumberToOneDigit(idleStat.getMedian()));
		rowData.add( "" + PerformanceManager.truncateNumberToOneDigit(idleStat.getMin()));
		rowData.add( "" + PerformanceManager.truncateNumberToOneDigit(idleStat.getMax()));
		rowData.add( "" + PerformanceManager.truncateNumberToOneDigit(idleStat.getNinetyPercentile()));
		
		GenericStatisticsUtil freeStat = log.getGenericStatisticsUtil(FREE);
		rowData.add("" + PerformanceManager.truncateNumberToOneDigit(freeStat.getMean()));
		rowData.add("" + PerformanceManager.truncateNumberToOneDigit(freeStat.getMedian()));
		rowData.add("" + PerformanceManager.truncateNumberToOneDigit(freeStat.getMin()));
		rowData.add("" + PerformanceManager.truncateNumberToOneDigit(freeStat.getMax()));
		rowData.add("" + PerformanceManager.truncateNumberToOneDigit(freeStat.getNinetyPercentile()));
		
		GenericStatisticsUtil swapStat = log.getGenericStatisticsUtil(SWAP);
		rowData.add("" + PerformanceManager.truncateNumberToOneDigit(swapStat.getMean()));
		rowData.add("" + PerformanceManager.truncateNumberToOneDigit(swapStat.getMedian()));
		rowData.add("" + PerformanceManager.truncateNumberToOneDigit(swapStat.getMin()));
		rowData.add("" + PerformanceManager.truncateNumberToOneDigit(swapStat.getMax()));
		rowData.add("" + PerformanceManager.truncateNumberToOneDigit(swapStat.getNinetyPercentile()));
		
		GenericStatisticsUtil ctxStat = log.getGenericStatisticsUtil(CTX);
		rowData.add("" + PerformanceManager.truncateNumberToOneDigit(ctxStat.getMean()));
		rowData.add("" + PerformanceManager.truncateNumberToOneDigit(ctxStat.getMedian()));
		rowData.add("" + PerformanceManager.truncateNumberToOneDigit(ctxStat.getMin()));
		rowData.add("" + PerformanceManager.truncateNumberToOneDigit(ctxStat.getMax()));
		rowData.add("" + PerformanceManager.truncateNumberToOneDigit(ctxStat.getNinetyPercentile()));
		
		// Max total CPU comes from the lowest idle value: an idle minimum of 20 gives 80.
		sumDetails.addData("Avg Total CPU", "" + PerformanceManager.truncateNumberToOneDigit(100 -idleStat.getMean()), 2);
		sumDetails.addData("Max Total CPU", "" + PerformanceManager.truncateNumberToOneDigit(100 -idleStat.getMin()), 4);
		sumDetails.addData("Avg User CPU", "" + PerformanceManager.truncateNumberToOneDigit(userStat.getMean()), 2);
		sumDetails.addData("Avg System CPU", "" + PerformanceManager.truncateNumberToOneDigit(systemStat.getMean()), 2);
		sumDetails.addData("Min Free Mem (GB)",  "" + PerformanceManager.truncateNumberToOneDigit(freeStat.getMin()), 3);
		sumDetails.addData("Avg Free Mem (GB)",  "" + PerformanceManager.truncateNumberToOneDigit(freeStat.getMean()), 2);
		sumDetails.addData("Min Swap Mem (GB)",  "" + PerformanceManager.truncateNumberToOneDigit(swapStat.getMin()), 3);
		sumDetails.addData("Avg Swap Mem (GB)",  "" + PerformanceManager.truncateNumberToOneDigit(swapStat.getMean()), 2);
		

 		row.setData(rowData);
 		
 		
 		// The constructor turns per-row plotting on, so this branch builds the chart.
 		if(tableDetails.isPlotGraphsPerRow()){
 			
 			// The timestamp list goes first as the x-axis. The six series after it pair by
 			// position with the six yLabels and six colors.
 			List<List> data = new ArrayList<List>();  
 			data.add(log.getMultiValueDateData(TIMESTAMP));		
 			data.add(log.getMultiValueData(BUSY));
 			data.add(log.getMultiValueData(SYSTEM));
 			data.add(log.getMultiValueData(USER));
 			data.add(log.getMultiValueData(SWAP));
 			data.add(log.getMultiValueData(FREE));
 			data.add(log.getMultiValueData(CTX));
 			
 			String yLabels[] = new String[] { "Total CPU (%)", "System CPU (%)","User CPU (%)", "Free Swap (GB)", "Free Mem (GB)", "Context Switch Count (per sec)" };
 			Color colors[] = new Color[] {Color.red, new Color(0x2B00FF),new Color(0x00b3ff), new Color(0x249B34), new Color(0xC72BFF), new Color(0xFA800E)};		
 			BufferedImage img = PlotGraphs.createXYTimeImage(data, "Total CPU (%), User CPU (%), System CPU (%), Free Memory (GB), Free Swap (GB), and Context Switch Count (per sec) ", yLabels, colors ,tableDetails.getWidth(),tableDetails.getHeight());
 			// getFileLink writes the PNG and returns a path relative to the output directory,
 			// which is embedded in the img tag.
 			row.addImageLink("<center> <img src=\"" + getFileLink(img) + "\"> </center>");
 		
 		}
 		
 		tableDetails.addRow(row);
 		PerfUITable perfTable =  tableDetails.getPerfUITable();
 		
		// Export data is gathered from the table before its details are destroyed below.
		if(vmstatAnalyzer.isExportEnabled()){
			vmstatAnalyzer.addExportData(tableDetails.getTableExportData());
		}		
 		list.add(perfTable);
 		tableDetails = null;
 		
 		// Frees the table details after its PerfUITable has been taken out; tableDetails is no
 		// longer used.
 		logOutputConfiguration.destroyDetails(0);
 		
 		
 		PerfTablePage tablePage = new PerfTablePage();
 		tablePage.addTable(list);
 		
 		String oFile = vmstatAnalyzer.getAbsOutputFileName();
 		String oDir  = vmstatAnalyzer.getOutputDir() + File.separator;
 		// Makes the link relative by keeping the text after the output directory:
 		// "/out/run/vmstat.html" with "/out/run/" gives "vmstat.html".
 		String link = oFile.substring(oFile.indexOf(oDir) + oDir.length());
 		
 		if(sumDetails != null) {
			sumDetails.addLink("Host", link);
		}
 		
 		tablePage.writeTo(oFile);
 		
		// The export file is written after the HTML page, from data added during this call and any
		// added earlier through addExportData.
		if(vmstatAnalyzer.isExportEnabled()){
			StringParseUtility.writeDataToFile(vmstatAnalyzer.getExportFileName(), vmstatAnalyzer.getExportData(), false);
		}			
	
	}
	
	/**
	 * Builds the name from the images folder, file key, file suffix, optional host name, analyzer
	 * id, current image count and optional timestamp, then writes the PNG under the output
	 * directory. With folder "images", key "h1", suffix "dat", id 1, count 0 and both options off,
	 * it gives "images/h1dat_1_0.png".
	 */
	private String getFileLink(BufferedImage img){
		String fileLink;
		VmstatAnalyzer vmstatAnalyzer = (VmstatAnalyzer)getLogAnalyzer();
		
		String absOutDir = vmstatAnalyzer.getOutputDir();
		String imgFolder = vmstatAnalyzer.getImagesFolderForOutput();
		// A null or empty images folder leaves no prefix, so the PNG goes straight into the output
		// directory.
		if(!StringParseUtility.isEmptyOrNull(imgFolder)){
			imgFolder = imgFolder + File.separator;
		}else{
			imgFolder = "";
		}
		
		fileLink = imgFolder + vmstatAnalyzer.getFileKey() + vmstatAnalyzer.getFileTypeSuffix() + "_" + 
						(vmstatAnalyzer.isAddHostName() ? AbstractLogAnalyzer2.getHostName() : "") + vmstatAnalyzer.getId() +  "_" 
							+ vmstatAnalyzer.getCurrentImageCount() + 
								(vmstatAnalyzer.isAddTimeStamp() ? "_" + AbstractLogAnalyzer2.getTimeStamp() : "")				
					+ ".png";
		
		String fileName = absOutDir + File.separator + fileLink;
		File pngFile = new File(fileName);
		
		// Opening with append false overwrites any existing file of the same name. Write errors
		// are only printed, and the link is still returned.
		try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(pngFile, false))) {
			ChartUtilities.writeBufferedImageAsPNG(outputStream, img); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}				
		return fileLink;		
	}	
}
