/*
 * Turns parsed prstat log data into an HTML report page with one table row per process, plus
 * optional per-process time-series graphs and summary entries. The constructor sets up a single
 * table layout. process() then walks the parsed elements in key order and uses each element's
 * parser position to tell a sample from a start time, a time step, a service-name mapping or a
 * machine fact. Samples are grouped per PID into parallel series, reduced to mean, median, min,
 * max and 90th percentile, and written as rows. getFileLink saves each graph as a PNG and returns
 * its relative path for the page.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.loganalysis2.processor.SummaryDetails;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.performance.utils.UnitConverter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jfree.chart.ChartUtilities;

/**
 * Both process() and getFileLink cast getLogAnalyzer() to PrstatAnalyzer, so this writer only
 * works with that analyzer.
 */
public class PrstatOutputWriter extends AbstractLogOutputWriter {

	// data
	public static final String TIMESTAMP = "TS";
	/**
	 * These keys, with TIMESTAMP above, name the per-PID series held in each GenericLogDataHolder;
	 * TIMESTAMP holds dates, EXEC holds strings and the rest hold numbers.
	 */
	public static final String SIZE = "SZ";
	public static final String RSS = "RS";
	public static final String CPU = "CP";
	public static final String EXEC = "EX";

	/**
	 * A process gets a graph only when its truncated peak CPU is strictly above this value, so a
	 * peak shown as 1.0 gets none.
	 */
	public static final double CPU_MAX_GRAPH_THRESHOLD = 1.0;

	/**
	 * Maps PID to service name, filled from parser position 3 lines; when a PID is present here,
	 * this name replaces the executable name in rows.
	 */
	public Map<Integer, String> service = new HashMap();

	/**
	 * Added to the running date at each parser position 2 or 7 line, so each step moves later
	 * timestamps by 5000 ms.
	 */
	public int sampleDeltaSec = 5; // seconds between snapshots
	
	/**
	 * These stay -1 when no position 4 or 5 line appears, and the -1 is then written into every
	 * row and summary entry.
	 */
	private int numberOfCores = -1;
	private double clockSpeedMhz = -1;
	

    /**
     * Builds the one table layout that process() later fetches by index 0; per-row graphs are on,
     * table-wide graphs are off, and 850 by 300 sets the size of each graph image.
     */
    public PrstatOutputWriter(LogAnalyzer analyzer, LogParsedData pData) {
	    setLogAnalyzer(analyzer);
	    setLogParsedData(pData);
	    
	    LogOutputConfiguration conf = new LogOutputConfigurationImpl();	    
	    TableDetails summary = new TableDetails();
	    
	    summary.setName("PRSTAT ANALYSIS SUMMARY");
	    summary.setGrouping(false);
	    summary.setAddGroupId(false);
	    summary.setGroupingDetails(StatsAnalysisConstants.PRSTAT_GROUPING_DETAILS);
	    summary.setCheckMinimumNumberOfDataToPlot(false);
	    summary.setCollapsible(true);
	    summary.setSortable(true);
	    summary.setColumnNames(StatsAnalysisConstants.PRSTAT_COLUMNS_SUMMARY);
	    summary.setGraphTypes(StatsAnalysisConstants.PRSTAT_SUMMARY_GRAPH);
	    summary.setPlotGraphs(false);
	    summary.setPlotGraphsPerRow(true);
	    summary.setNumberOfGraphsPerRow(1);
	    summary.setImageCollapsed(false);
	    summary.setProcessSummary(true);
	    summary.setHeight(300);
	    summary.setWidth(850);
	    summary.setDefaultSortColumn(7);
	    
	    conf.addTableDetails("PRSTAT ANALYSIS SUMMARY", summary);
	    setLogOutputConfiguration(conf);
    }



	/**
	 * Reads table 0 and releases it near the end, so the table must still be configured when this
	 * runs.
	 */
	@Override
    public void process() throws Exception {
	    List<PerfUITable> list = new ArrayList();
	    PrstatAnalyzer prstatAnalyzer = (PrstatAnalyzer) getLogAnalyzer();
	    LogParsedData logParsedData = getLogParsedData();
	    LogOutputConfiguration logOutputConfiguration = getLogOutputConfiguration();

	    try {
	    	// A failure to create the images folder is only printed; processing goes on.
	    	String absImagesFolder = prstatAnalyzer.getAbsImagesFolder();
	    	File imagesFolder = new File(absImagesFolder);
	    	if(!imagesFolder.exists()) {
	    		imagesFolder.mkdirs();
	    	} 
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
	    
	    
	    // prstat plotting
	    Map<Integer, LogParsedDataElement> m = logParsedData.getAllData();
	    // The TreeMap copy walks elements in ascending key order, which the timestamp logic
	    // depends on: the start time and step lines must come before the samples they date.
	    Map<Integer, LogParsedDataElement> tm = new TreeMap(m);
	    Map<Integer, GenericLogDataHolder> holder = new HashMap<Integer, GenericLogDataHolder>();
	    
	    Date date = null;
	    
	    TableDetails tableDetails = logOutputConfiguration.getTableDetails(0);
	    
	    boolean firstTime = true;
	    
	    for(Integer key : tm.keySet()) {	    	
	    	LogParsedDataElement elem = tm.get(key);
	    	
	    	if(elem.getParserPosition()==0 || elem.getParserPosition()==6) {
	    		// process sample line; the very first one is skipped
	    		if(firstTime) {
	    			firstTime = false;
	    			continue;
	    		}
	    		
	    		// A copy is needed because later step lines advance date in place; storing date
	    		// itself would give every sample the last time. A position 1 line must come before
	    		// the second sample line, since date starts null.
	    		Date dt = new Date(date.getTime());
	    		
	    		// Sample fields by position: 0 PID, 1 size, 2 RSS, 3 CPU, 4 executable name.
	    		int pid = Integer.parseInt(elem.getDataAtPosition(0));    	    				
	    		double cpu = Double.parseDouble(elem.getDataAtPosition(3));
	    		// Size and RSS arrive as alphanumeric text, which is turned into bytes and then
	    		// into megabytes.
	    		double size = UnitConverter.bytes2Megabytes(UnitConverter.getBaseBytesFromAlphaNumeric(elem.getDataAtPosition(1)));
	    		double rss = UnitConverter.bytes2Megabytes(UnitConverter.getBaseBytesFromAlphaNumeric(elem.getDataAtPosition(2)));
	    		String exec = elem.getDataAtPosition(4);
	    		
	    		if(!holder.containsKey(pid)) {	
	    			GenericLogDataHolder pidHolder = new GenericLogDataHolder();
	    			holder.put(pid, pidHolder);
	    		}
	    		
	    		// All five series grow together for each sample, so index i in each refers to the
	    		// same snapshot; the graph relies on this alignment.
	    		holder.get(pid).addMultiValueDateData(TIMESTAMP, dt);
	    		holder.get(pid).addMultiValueData(CPU, cpu);
	    		holder.get(pid).addMultiValueData(SIZE, size);
	    		holder.get(pid).addMultiValueData(RSS, rss);
	    		holder.get(pid).addMultiValueStringData(EXEC,exec);
	    		    		
	    	} else if(elem.getParserPosition()==1){
	    		// Resets the clock to the parsed start time; later step lines advance from here.
	    		date = prstatAnalyzer.parseDate(prstatAnalyzer.transFormDate(elem.getDataAtPosition(0)));
	    	} else if(elem.getParserPosition()==2 || elem.getParserPosition()==7){
	    		// Example: start 10:00:00, then two step lines, then a sample, which is stamped
	    		// 10:00:10.
	    		date.setTime(date.getTime()+sampleDeltaSec*1000);
	    		
	    	} else if(elem.getParserPosition()==3) {
	    		// serv data
	    		try {
	    			// The name is at field 0 and the PID at field 1; an unparsable PID is printed
	    			// and that line is skipped.
	    			service.put(Integer.parseInt(elem.getDataAtPosition(1)), elem.getDataAtPosition(0));    			
	    		} catch(Exception e) {
	    			e.printStackTrace();
	    		}
	    	} else if(elem.getParserPosition()==4) {
	    		numberOfCores = Integer.parseInt(elem.getDataAtPosition(0));
	    	}  else if(elem.getParserPosition()==5) {
	    		clockSpeedMhz = Double.parseDouble(elem.getDataAtPosition(0));
	    	}
	    }
	    
	    String oFile = prstatAnalyzer.getAbsOutputFileName();
	    String oDir = prstatAnalyzer.getOutputDir() + File.separator;
	    String link = oFile.substring(oFile.indexOf(oDir)+oDir.length());
	    
	    List<SummaryDetails> sumDetailsList = new ArrayList();
	    
	    // HashMap iteration, so rows come out in no set PID order.
	    for(int pid: holder.keySet()) {	    	
	    	RowDetails row = new RowDetails();
	    	List<String> rowData = new ArrayList();
	    	
	    	// Falls back to the executable name of the PID's first sample; processes named agent
	    	// are left out of the table entirely.
	    	String serviceName = (service.containsKey(pid)) ? service.get(pid) : holder.get(pid).getMultiValueStringData(EXEC).get(0);
	    	
	    	if(serviceName.equals("agent")) continue;
	    	
	    	// Cells in order: host, PID, service, then mean, median, min, max and 90th percentile
	    	// for CPU, size and RSS, then cores and clock speed, 20 in all.
	    	rowData.add(prstatAnalyzer.getFileHostName());
	    	rowData.add(pid+"");
	    	rowData.add(serviceName);
	    	
	    	GenericStatisticsUtil cpu = holder.get(pid).getGenericStatisticsUtil(CPU);
	    	rowData.add("" + PerformanceManager.truncateNumberToOneDigit(cpu.getMean()));
	    	rowData.add("" + PerformanceManager.truncateNumberToOneDigit(cpu.getMedian()));
	    	rowData.add("" + PerformanceManager.truncateNumberToOneDigit(cpu.getMin()));
	    	rowData.add("" + PerformanceManager.truncateNumberToOneDigit(cpu.getMax()));
	    	rowData.add("" + PerformanceManager.truncateNumberToOneDigit(cpu.getNinetyPercentile()));
	    	
	    	GenericStatisticsUtil size = holder.get(pid).getGenericStatisticsUtil(SIZE);
	    	rowData.add("" + PerformanceManager.truncateNumberToOneDigit(size.getMean()));
	    	rowData.add("" + PerformanceManager.truncateNumberToOneDigit(size.getMedian()));
	    	rowData.add("" + PerformanceManager.truncateNumberToOneDigit(size.getMin()));
	    	rowData.add("" + PerformanceManager.truncateNumberToOneDigit(size.getMax()));
	    	rowData.add("" + PerformanceManager.truncateNumberToOneDigit(size.getNinetyPercentile()));
	    	
	    	GenericStatisticsUtil rss = holder.get(pid).getGenericStatisticsUtil(RSS);
	    	rowData.add("" + PerformanceManager.truncateNumberToOneDigit(rss.getMean()));
	    	rowData.add("" + PerformanceManager.truncateNumberToOneDigit(rss.getMedian()));
	    	rowData.add("" + PerformanceManager.truncateNumberToOneDigit(rss.getMin()));
	    	rowData.add("" + PerformanceManager.truncateNumberToOneDigit(rss.getMax()));
	    	rowData.add("" + PerformanceManager.truncateNumberToOneDigit(rss.getNinetyPercentile()));
	    	
	    	rowData.add(""+numberOfCores);
	    	rowData.add(""+clockSpeedMhz);
	    	
	    	// add to summary
	    	if (holder.get(pid).getMultiValueStringData(EXEC).get(0).contains("java")) {
	    		sumDetails = new SummaryDetails();
	    		sumDetails.setFileKey(prstatAnalyzer.getFileHostName()+"_"+Math.random());
	    		sumDetails.addData("Host", prstatAnalyzer.getFileHostName(), 6);
	    		sumDetails.addData("PID",""+pid, 4);
	    		sumDetails.addData("Service", ""+serviceName, 6);
	    		sumDetails.addData("Max Total CPU", ""+PerformanceManager.truncateNumberToOneDigit(cpu.getMax()), 4);
	    		sumDetails.addData("Avg Total CPU", ""+PerformanceManager.truncateNumberToOneDigit(cpu.getMean()), 4);
	    		sumDetails.addData("90th Total CPU", ""+PerformanceManager.truncateNumberToOneDigit(cpu.getNinetyPercentile()), 4);
	    		sumDetails.addData("Max Size (MB)", ""+PerformanceManager.truncateNumberToOneDigit(size.getMax()), 4);
	    		sumDetails.addData("Max RSS (MB)", ""+PerformanceManager.truncateNumberToOneDigit(rss.getMax()), 4);
	    		sumDetails.addData("Number of Cores", ""+numberOfCores, 4);
	    		sumDetails.addData("Clock Speed MHz", ""+clockSpeedMhz, 4);
	    		sumDetails.addLink("Host", link);
	    		sumDetailsList.add(sumDetails);
	    	}
	    	
	    	row.setData(rowData);	    	
	    	// now graphs
	    	if(tableDetails.isPlotGraphsPerRow() && PerformanceManager.truncateNumberToOneDigit(cpu.getMax()) >  CPU_MAX_GRAPH_THRESHOLD ){ 
	    		// The first list is the time axis; the next three pair in order with yLabels and
	    		// colors.
	    		List<List> data = new ArrayList();
	    		data.add(holder.get(pid).getMultiValueDateData(TIMESTAMP));
	    		data.add(holder.get(pid).getMultiValueData(CPU));
	    		data.add(holder.get(pid).getMultiValueData(SIZE));
	    		data.add(holder.get(pid).getMultiValueData(RSS));
			    	
	    		String yLabels[] = new String[] {"Busy CPU (%)", "Memory (MB)", "RSS (MB)"};
	    		Color colors[] = new Color[] {Color.red, new Color(36,155,52), new Color(199,43,255) };
	    		
	    		BufferedImage img = PlotGraphs.createXYTimeImage(data, "Total CPU (%), Size, and RSS", yLabels, colors, tableDetails.getWidth(), tableDetails.getHeight());
	    		
	    		row.addImageLink("<center> <img src=\"" + getFileLink(img) + "\"> </center>");
	    	}	    		    	
	    	
	    	tableDetails.addRow(row);
	    	
	    }
	    
	    // The table is rendered and its export data copied before destroyDetails releases it, so
	    // these steps must stay in this order.
	    PerfUITable sTab = tableDetails.getPerfUITable();
	    setSumDetailsList(sumDetailsList);
	    list.add(sTab);
	    if(prstatAnalyzer.isExportEnabled()) {
	    	prstatAnalyzer.addExportData(tableDetails.getTableExportData()); // append the TableDetails
	    }
	    tableDetails = null;
	    // Release TableDetails
	    logOutputConfiguration.destroyDetails(0);
	    
	    
	    PerfTablePage ptp = new PerfTablePage();
	    ptp.addTable(list);
	    ptp.writeTo(oFile);
	    if(prstatAnalyzer.isExportEnabled()) {
	    	// The export file gets the analyzer's collected export data, which includes this table
	    	// when export is on.
	    	StringParseUtility.writeDataToFile(prstatAnalyzer.getExportFileName(),
	    		    prstatAnalyzer.getExportData(), false);
	    }
    }
	
	/**
	 * Writes img as a PNG under the output directory and returns its path relative to that
	 * directory. Example with images folder imgs and host name and timestamp off: imgs/ + key +
	 * suffix + _ + id + _ + count + .png. The file is overwritten rather than appended and the
	 * stream is closed by try-with-resources; a write failure is printed and the link is still
	 * returned.
	 */
	private String getFileLink(BufferedImage img) {
		PrstatAnalyzer prstatAnalyzer = (PrstatAnalyzer) getLogAnalyzer();
	   	 String absOutDir = prstatAnalyzer.getOutputDir();
	   	 String imgFolder = prstatAnalyzer.getImagesFolderForOutput();
	   	 
	   	 // An empty or null folder puts images directly in the output directory.
	   	 if(!StringParseUtility.isEmptyOrNull(imgFolder)) {
	   		imgFolder = imgFolder + File.separator;
	   	 } else {
	   		 imgFolder = "";
	   	 }
	   	 
	   	 String fileLink = imgFolder + prstatAnalyzer.getFileKey() + prstatAnalyzer.getFileTypeSuffix() + "_" + ((prstatAnalyzer.isAddHostName()) ? AbstractLogAnalyzer2.getHostName() : "") + prstatAnalyzer.getId() + "_" + prstatAnalyzer.getCurrentImageCount() + 
	    		((prstatAnalyzer.isAddTimeStamp()) ? ("_" + AbstractLogAnalyzer2.getTimeStamp()) : "") + ".png";
	   	 
	   	String fileName = absOutDir + File.separator + fileLink;
	   		   		    	
	    File pngFile = new File(fileName);
	    try (OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false))) {
		    ChartUtilities.writeBufferedImageAsPNG(ost, img);
	    } catch (FileNotFoundException e) {
		    e.printStackTrace();
	    } catch (IOException e) {
		    e.printStackTrace();
	    }
	    
	    return fileLink;
	}

}
