/*
 * Turns the analyzer's parsed lines into an HTML page with one summary row per network device,
 * plus a per-row RX/TX byte chart and optional export data. Each record's text is split on spaces;
 * the device is the second token, and six counters are read at fixed offsets after the "mcast" and
 * "collsns" header tokens. Values go into one GenericLogDataHolder per device, keyed by counter
 * name, alongside made-up timestamps spaced sampleDeltaSec apart. The holders' statistics fill
 * each table row and a SummaryDetails entry, and getFileLink writes each chart as a PNG under the
 * output directory.
 */
package com.linkedin.performance.loganalysis2;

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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jfree.chart.ChartUtilities;

public class IpOutputWriter extends AbstractLogOutputWriter {
	 
	/**
	 * Key under which each device's sample times are stored, kept apart from the counter series.
	 */
	public static final String TIMESTAMP = "TS";
	
	/**
	 * Seconds between consecutive sample times; the code counts records to make the times and
	 * reads none from the lines.
	 */
	public int sampleDeltaSec = 5;
	
	TableDetails summary = null;
	
	LogOutputConfiguration conf = null;
		
	public IpOutputWriter(LogAnalyzer analyzer, LogParsedData pData) {
		this.setLogAnalyzer(analyzer);
		this.setLogParsedData(pData);
				
		conf  = new LogOutputConfigurationImpl();
		
		// Layout: one row per device, not grouped or sortable, with one 850x300 chart per row
		// because plotGraphsPerRow is true and table-wide plotting is off.
		summary  = new TableDetails();
		summary.setName("IP ANALYSIS SUMMARY");
		summary.setGrouping(false);
		summary.setAddGroupId(false);
		summary.setGroupingDetails(StatsAnalysisConstants.IP_GROUPING_DETAILS);
		summary.setCheckMinimumNumberOfDataToPlot(false);
		summary.setCollapsible(true);
		summary.setSortable(false);
		summary.setColumnNames( StatsAnalysisConstants.IP_COLUMNS_SUMMARY);
		summary.setGraphTypes(StatsAnalysisConstants.IP_SUMMARY_GRAPH);
		summary.setPlotGraphs(false);
		summary.setPlotGraphsPerRow(true);
		summary.setNumberOfGraphsPerRow(1);
		summary.setImageCollapsed(false);
		summary.setProcessSummary(true);
		summary.setHeight(300);
		summary.setWidth(850);
		summary.setDefaultSortColumn(1);		
		// This is the first table registered, and process() fetches it by index 0 rather than by
		// this key.
		conf.addTableDetails("IOSTAT ANALYSIS SUMMARY", summary);
		
		this.setLogOutputConfiguration(conf);
	}
			
	@Override
	public void process() throws Exception {
		
		List<PerfUITable> list = new ArrayList<PerfUITable> ();
		
		IpAnalyzer ipAnalyzer = (IpAnalyzer) this.getLogAnalyzer();
		LogParsedData logParsedData = this.getLogParsedData();
		
        try {
        	String absImagesFolder = ipAnalyzer.getAbsImagesFolder();
    	    File imagesFolder = new File(absImagesFolder);
		    if (!imagesFolder.exists())
		    	imagesFolder.mkdirs();	       
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
			
	    // Process the map
		
	    Map<Integer, LogParsedDataElement> m = logParsedData.getAllData();
	    // Copying into a TreeMap visits records in ascending key order, so the made-up times
	    // follow that order.
	    Map<Integer, LogParsedDataElement> tm = new TreeMap<Integer, LogParsedDataElement>( m );

		
	    // The time axis starts at the current wall-clock time.
	    Date date = new Date();

	    Map<String, GenericLogDataHolder> holder = new HashMap<String, GenericLogDataHolder> ();
	    

	    int count = 0;
	    
	    for (Integer key : tm.keySet()) {
	    	
	    	LogParsedDataElement elem = tm.get(key);
    		
	    	if (elem.getParserPosition() == 0) {
	    		
	    		// The clock advances even for the skipped first record. With sampleDeltaSec 5,
	    		// record one maps to now+5s and is dropped, record two is stored at now+10s, and
	    		// record three at now+15s.
	    		date.setTime(date.getTime() + (sampleDeltaSec*1000));
	    			    		
	    		// ignore first
	    		if (++count < 2) continue;
	    		    		
	    		// A new copy is needed because date keeps being changed, and stored values must
	    		// not move with it.
	    		Date dt = new Date(date.getTime());
	    		
	    		String str = elem.getDataAtPosition(0);
	    			    		
	    		String[] strs = str.split("[ ]+");
	    			
	    		// Token 0 is the numbered prefix the parser pattern matched (for example "2:"),
	    		// and token 1 is the device name.
	    		String device = strs[1];
	    		
	    		int RXBeginningIndex = -1, TXBeginningIndex = -1;
	    		// Scans for the two header tokens and stops once both are found. Each line must
	    		// hold both; otherwise an index stays -1 and the array reads below throw.
	    		for (int t=0; t<strs.length; t++) {
	    			if (strs[t].trim().equalsIgnoreCase("mcast")) {
	    				// RX byte is two columns after the "mcast" header
	    				RXBeginningIndex = t+2;
	    			} else if (strs[t].trim().equalsIgnoreCase("collsns")) {
	    				TXBeginningIndex = t+2;
	    			}
	    			
	    			if (RXBeginningIndex != -1 && TXBeginningIndex != -1) {
	    				break;
	    			}
	    		}
	    		
	    		// One holder per device name, so repeated lines for a device append to the same
	    		// series.
	    		if (!holder.containsKey(device))
	    				holder.put( device , new GenericLogDataHolder());	    		
	    		holder.get(device).addMultiValueDateData(TIMESTAMP, dt);   	    				    		
	    		// The three RX values are consecutive: bytes, packets, errors. Each must parse as
	    		// a double, or the exception leaves process() and main's catch prints it.
	    		holder.get(device).addMultiValueData("RX byte", Double.parseDouble(strs[RXBeginningIndex]));
	    		holder.get(device).addMultiValueData("RX packet", Double.parseDouble(strs[RXBeginningIndex+1]));
	    		holder.get(device).addMultiValueData("RX error", Double.parseDouble(strs[RXBeginningIndex+2]));
	    		
	    		holder.get(device).addMultiValueData("TX byte", Double.parseDouble(strs[TXBeginningIndex]));
	    		holder.get(device).addMultiValueData("TX packet", Double.parseDouble(strs[TXBeginningIndex+1]));
	    		holder.get(device).addMultiValueData("TX error", Double.parseDouble(strs[TXBeginningIndex+2]));
	    	}
	    	else {
	    		// error parsing, this is unexpected
	    		System.out.println("unexpected things");
	    	}
	    }
 
       // log configuration to produce output
        LogOutputConfiguration logOutputConfiguration = this.getLogOutputConfiguration();
        // Index 0 is the summary table added in the constructor.
        TableDetails tableDetails = logOutputConfiguration.getTableDetails(0);
        
		String oFile = ipAnalyzer.getAbsOutputFileName();
		String oDir = ipAnalyzer.getOutputDir() + File.separator;
		// The page path relative to the output directory. For output file /out/ip.html and
		// directory /out, oDir is "/out/" and link becomes "ip.html".
		String link = oFile.substring (oFile.indexOf(oDir) + oDir.length());		
			
		List<SummaryDetails> sumDetailsList = new ArrayList<SummaryDetails> ();
		
		// Keeps at most one fractional digit: a maximum of 1234567 bytes divided by 1000 shows as
		// "1234.6".
		DecimalFormat df = new DecimalFormat("#.#");
		for (String dev : holder.keySet()) {        		
        		
        		RowDetails row = new RowDetails ();
        		
        		List<String> rowData = new ArrayList<String> ();
        		rowData.add(ipAnalyzer.getFileHostName());
        		rowData.add(dev);
        		
        		GenericStatisticsUtil rxByte = holder.get(dev).getGenericStatisticsUtil("RX byte");
        		GenericStatisticsUtil rxPacket = holder.get(dev).getGenericStatisticsUtil("RX packet");
        		GenericStatisticsUtil rxError = holder.get(dev).getGenericStatisticsUtil("RX error");
        		GenericStatisticsUtil txByte = holder.get(dev).getGenericStatisticsUtil("TX byte");
        		GenericStatisticsUtil txPacket = holder.get(dev).getGenericStatisticsUtil("TX packet");
        		GenericStatisticsUtil txError = holder.get(dev).getGenericStatisticsUtil("TX error");
        		
        		// Bytes and packets are divided by 1000 (KB and thousands of packets), while error
        		// counts stay raw. Cells are positional against the configured column names: all
        		// six maxima first, then mean, median, min and 90th percentile for each counter.
        		rowData.add( ""+df.format(rxByte.getMax()/1000) );        		        	
        		rowData.add( ""+df.format(rxPacket.getMax()/1000) );        		  
        		rowData.add( ""+df.format(rxError.getMax()) );        		        	
        		rowData.add( ""+df.format(txByte.getMax()/1000) );        		        	
        		rowData.add( ""+df.format(txPacket.getMax()/1000) );        		  
        		rowData.add( ""+df.format(txError.getMax()) );        		  

        		rowData.add( ""+df.format(rxByte.getMean()/1000) );        		        	
        		rowData.add( ""+df.format(rxByte.getMedian()/1000) );        		        	
        		rowData.add( ""+df.format(rxByte.getMin()/1000) );        		        	
        		rowData.add( ""+df.format(rxByte.getNinetyPercentile()/1000) );        		        	

        		rowData.add( ""+df.format(rxPacket.getMean()/1000) );        		        	
        		rowData.add( ""+df.format(rxPacket.getMedian()/1000) );        		        	
        		rowData.add( ""+df.format(rxPacket.getMin()/1000) );        		        	
        		rowData.add( ""+df.format(rxPacket.getNinetyPercentile()/1000) );
        		
        		rowData.add( ""+df.format(rxError.getMean()) );        		        	
        		rowData.add( ""+df.format(rxError.getMedian()) );        		        	
        		rowData.add( ""+df.format(rxError.getMin()) );        		        	
        		rowData.add( ""+df.format(rxError.getNinetyPercentile()) );
        		
        		rowData.add( ""+df.format(txByte.getMean()/1000) );        		        	
        		rowData.add( ""+df.format(txByte.getMedian()/1000) );        		        	
        		rowData.add( ""+df.format(txByte.getMin()/1000) );        		        	
        		rowData.add( ""+df.format(txByte.getNinetyPercentile()/1000) );        		        	

        		rowData.add( ""+df.format(txPacket.getMean()/1000) );        		        	
        		rowData.add( ""+df.format(txPacket.getMedian()/1000) );        		        	
        		rowData.add( ""+df.format(txPacket.getMin()/1000) );        		        	
        		rowData.add( ""+df.format(txPacket.getNinetyPercentile()/1000) );
        		
        		rowData.add( ""+df.format(txError.getMean()) );        		        	
        		rowData.add( ""+df.format(txError.getMedian()) );        		        	
         		rowData.add( ""+df.format(txError.getMin()) );        		        	
        		rowData.add( ""+df.format(txError.getNinetyPercentile()) );
            		
        		SummaryDetails sumDetails = new SummaryDetails ();
        		// The random suffix keeps keys distinct when several devices share one host name.
        		sumDetails.setFileKey(ipAnalyzer.getFileHostName() + "_"   + Math.random());
        		sumDetails.addData("Host", ipAnalyzer.getFileHostName(), 6);
        		sumDetails.addData("Device", "" +dev, 6);
        		sumDetails.addData("Max RX KB", "" +df.format(rxByte.getMax()/1000), 4);
        		sumDetails.addData("Max RX packet (in 1000s)", "" +df.format(rxPacket.getMax()/1000), 4);
        		sumDetails.addData("Max RX error", "" +df.format(rxError.getMax()), 4);
        		sumDetails.addData("Max TX KB", "" +df.format(txByte.getMax()/1000), 4);
        		sumDetails.addData("Max TX packet (in 1000s)", "" +df.format(txPacket.getMax()/1000), 4);
        		sumDetails.addData("Max TX error", "" +df.format(txError.getMax()), 4);    
        		sumDetails.addLink("Host", link);
        		
        		sumDetailsList.add(sumDetails);        		
        		
        		row.setData(rowData);
        		
        		
        		if (tableDetails.isPlotGraphsPerRow()) {
        				// Timestamps come first, then the two series, in the same order as the
        				// names and colors passed to the plot.
        				List<List> data = new ArrayList<List> ();
        				data.add( holder.get(dev).getMultiValueDateData(TIMESTAMP) );
        				data.add( holder.get(dev).getMultiValueData("RX byte") );
        				data.add( holder.get(dev).getMultiValueData("TX byte") );
        				        				
        				BufferedImage img = null;
        				
        				img = PlotGraphs.createXYTimeImage( data, "RX byte, TX byte", new String[] {"RX byte", "TX byte"}, new Color[]{Color.red, Color.blue}, tableDetails.getWidth(), tableDetails.getHeight());
        				
        				// getFileLink writes the PNG and returns its path relative to the output
        				// directory, which is where the page is written.
        				row.addImageLink( "<center> <img src=\"" + getFileLink(img) + "\"> </center>" );
        		}
        		
        		tableDetails.addRow(row);      						       
       }
		
		PerfUITable sTab = tableDetails.getPerfUITable();

		this.setSumDetailsList(sumDetailsList);
		
		list.add(sTab);
		
		// Export rows are taken before the table details are released below.
		if (ipAnalyzer.isExportEnabled()) ipAnalyzer.addExportData(tableDetails.getTableExportData()); 
		
		tableDetails = null;
		// Frees the table once its HTML table and export data have been taken; tableDetails must
		// not be used past this point.
		logOutputConfiguration.destroyDetails(0);
						
		PerfTablePage ptp = new PerfTablePage ();
		ptp.addTable( list);
		          
		// Writes the page to the absolute output file name; the export file, when enabled, is
		// written after it.
		ptp.writeTo(oFile);
		
		if (ipAnalyzer.isExportEnabled()) {
			StringParseUtility.writeDataToFile( ipAnalyzer.getExportFileName(), ipAnalyzer.getExportData(), false);        	
		}    
	}
	
	
	/**
	 * Builds a relative image path from the images folder, file key, type suffix, optional host
	 * name, analyzer id, current image count and optional timestamp. It writes img there as a PNG
	 * under the output directory and returns the relative path. Write failures are printed, and
	 * the path is still returned.
	 */
	private String getFileLink (BufferedImage img) {
		IpAnalyzer ipAnalyzer = (IpAnalyzer) this.getLogAnalyzer();
		String absOutDir  = ipAnalyzer.getOutputDir();
		String imgFolder = ipAnalyzer.getImagesFolderForOutput();
		
		// An empty or null folder puts images directly in the output directory.
		if (!StringParseUtility.isEmptyOrNull(imgFolder)) 
			imgFolder = imgFolder + File.separator;
		else
			imgFolder = "";
				
		String fileLink =  imgFolder + ipAnalyzer.getFileKey() + ipAnalyzer.getFileTypeSuffix()  + "_" 
						+ (ipAnalyzer.isAddHostName() ? AbstractLogAnalyzer2.getHostName() : "") 					+ ipAnalyzer.getId() + "_" + ipAnalyzer.getCurrentImageCount() + (ipAnalyzer.isAddTimeStamp()? "_" + AbstractLogAnalyzer2.getTimeStamp() : "") + ".png";
		
		String fileName = absOutDir + File.separator + fileLink;		
		
		File pngFile = new File (fileName);	
		
		// Opened with append false, so a file of the same name is overwritten; try-with-resources
		// closes the stream.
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
