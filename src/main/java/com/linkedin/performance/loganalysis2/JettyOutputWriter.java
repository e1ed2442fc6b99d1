/*
 * Turns parsed Jetty log records into an HTML report page of statistics tables and PNG time-series
 * charts. The constructor registers five table layouts: a SUMMARY table and four detail tables for
 * average wait time, thread count, queue size and idle threads. process() then reads every parsed
 * record into one shared data holder of aligned series, derives per-series statistics, and builds
 * each table's rows and chart images. Finally it writes the page, and optionally export data, to
 * files named by the analyzer. The analyzer must be a JettyLogAnalyzer2, because process() casts
 * it to that type.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.GenericStatisticsUtil;
import com.linkedin.util.PlotGraphs;
import com.linkedin.util.StringParseUtility;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.chart.ChartUtilities;

/**
 * Output writer whose table layout is fixed at construction and whose whole output is produced by
 * one call to process().
 */
public class JettyOutputWriter extends AbstractLogOutputWriter {

	/**
	 * Holder key for the series of parsed record timestamps.
	 */
	public static final String COL_TIMESTAMP="TS";

	/**
	 * Holder keys for the numeric series, one per parsed field from position 1 to 5.
	 */
	public static final String COL_AVG_TIME="AT";
	public static final String COL_QUEUESZIE="QS";
	public static final String COL_LOG_RATE = "LR";
	public static final String COL_THREAD_CNT = "TC";
	public static final String COL_IDLE_THREADs = "IT";

	/**
	 * Stores the analyzer and parsed data, then builds the configuration that process() walks
	 * table by table.
	 */
	public JettyOutputWriter(LogAnalyzer analyzer,LogParsedData pData){
		setLogAnalyzer(analyzer);
		setLogParsedData(pData);
		LogOutputConfiguration conf = new LogOutputConfigurationImpl();
		TableDetails td = new TableDetails();
		td.setName("SUMMARY");
		td.setGrouping(false);
		td.setAddGroupId(false);
		// With the minimum-data check off, the summary chart is drawn however few records were
		// parsed.
		td.setCheckMinimumNumberOfDataToPlot(false);
		td.setCollapsible(true);
		td.setSortable(false);
		td.setColumnNames(LogAnalysisConstants.JETTY_COLUMNS_SUMMARY);
		td.setGraphTypes(LogAnalysisConstants.JETTY_SUMMARY_GRAPH);
		td.setPlotGraphs(true);
		// The summary plots its charts once for the table, in a separate image row, not per data
		// row.
		td.setPlotGraphsPerRow(false);
		td.setNumberOfGraphsPerRow(1);
		td.setImageCollapsed(false);
		td.setProcessSummary(true);
		td.setHeight(500);
		td.setWidth(1700);
		// Each table is registered under the same name that process() later compares,
		// case-insensitively, to choose how to fill it.
		conf.addTableDetails("SUMMARY", td);

		TableDetails td2 = new TableDetails();
		td2.setName("AVERAGE WAIT TIME");
		td2.setGrouping(false);
		td2.setAddGroupId(false);
		// Detail tables draw charts only when their series has at least 100 values.
		td2.setMinimumNumberOfDataToPlot(100);
		td2.setCollapsible(true);
		td2.setSortable(true);
		td2.setColumnNames(LogAnalysisConstants.JETTY_COLUMNS_DETAILS);
		td2.setGraphTypes(LogAnalysisConstants.JETTY_DETAILS_GRAPH);
		td2.setPlotGraphs(true);
		td2.setPlotGraphsPerRow(true);
		td2.setNumberOfGraphsPerRow(1);
		td2.setImageCollapsed(false);
		td2.setHeight(500);
		td2.setWidth(1700);
		conf.addTableDetails("AVERAGE WAIT TIME", td2);
		
		TableDetails td3 = new TableDetails();
		td3.setName("THREAD COUNT");
		td3.setGrouping(false);
		td3.setAddGroupId(false);
		td3.setMinimumNumberOfDataToPlot(100);
		td3.setCollapsible(true);
		td3.setSortable(true);
		td3.setColumnNames(LogAnalysisConstants.JETTY_COLUMNS_DETAILS);
		td3.setGraphTypes(LogAnalysisConstants.JETTY_DETAILS_GRAPH);
		td3.setPlotGraphs(true);
		td3.setPlotGraphsPerRow(true);
		td3.setNumberOfGraphsPerRow(1);
		td3.setImageCollapsed(false);
		td3.setHeight(500);
		td3.setWidth(1700);
		conf.addTableDetails("THREAD COUNT", td3);
		
		TableDetails td4 = new TableDetails();
		td4.setName("QUEUE SIZE");
		td4.setGrouping(false);
		td4.setAddGroupId(false);
		td4.setMinimumNumberOfDataToPlot(100);
		td4.setCollapsible(true);
		td4.setSortable(true);
		td4.setColumnNames(LogAnalysisConstants.JETTY_COLUMNS_DETAILS);
		td4.setGraphTypes(LogAnalysisConstants.JETTY_DETAILS_GRAPH);
		td4.setPlotGraphs(true);
		td4.setPlotGraphsPerRow(true);
		td4.setNumberOfGraphsPerRow(1);
		td4.setImageCollapsed(false);
		td4.setHeight(500);
		td4.setWidth(1700);
		conf.addTableDetails("QUEUE SIZE", td4);
		
		TableDetails td5 = new TableDetails();
		td5.setName("IDLE THREADS");
		td5.setGrouping(false);
		td5.setAddGroupId(false);
		td5.setMinimumNumberOfDataToPlot(100);
		td5.setCollapsible(true);
		td5.setSortable(true);
		td5.setColumnNames(LogAnalysisConstants.JETTY_COLUMNS_DETAILS);
		td5.setGraphTypes(LogAnalysisConstants.JETTY_DETAILS_GRAPH);
		td5.setPlotGraphs(true);
		td5.setPlotGraphsPerRow(true);
		td5.setNumberOfGraphsPerRow(1);
		td5.setImageCollapsed(false);
		td5.setHeight(500);
		td5.setWidth(1700);
		conf.addTableDetails("IDLE THREADS", td5);		
		
		// Installs the configuration so process() can fetch it through
		// getLogOutputConfiguration().
		setLogOutputConfiguration(conf);

	}
	@Override
	public void process() throws Exception{

		// Start time for the elapsed-milliseconds line printed after all tables are built.
		long time1 = System.currentTimeMillis();
        List<PerfUITable> list=new java.util.ArrayList<PerfUITable>();
		
        JettyLogAnalyzer2 pa=(JettyLogAnalyzer2)getLogAnalyzer();

        LogParsedData dat = getLogParsedData();

        LogOutputConfiguration conf = getLogOutputConfiguration();

        // Records are fetched by a 1-based index, so this count is the last valid index.
        int dataSize = dat.getNumberOfData();  

        try{
        	// Make sure that the images folder exists in the abs directory
            String absIm = pa.getAbsImagesFolder();
            File af = new File(absIm);
            if(!af.exists())
            	af.mkdirs();        	
        }
        catch(Exception ex){

        }
        
		// Relative folder prefix used in image links; it gets a trailing separator, or becomes
		// empty so links are bare file names.
		String imgFolder = pa.getImagesFolderForOutput();
		
		if (!StringParseUtility.isEmptyOrNull(imgFolder))
			imgFolder = imgFolder + File.separator;
		else
			imgFolder = "";       

        String absOutDir = pa.getOutputDir();

        // The analyzer id is embedded in every image file name.
        int pid=pa.getId();

        String[] tabs = conf.getAllTableNames();

        GenericLogDataHolder holder = new GenericLogDataHolder();

        // These stay null unless at least one table is configured; the table loop below also runs
        // only in that case.
        GenericStatisticsUtil avgTime = null, queueSz = null, threadCnt = null, idleThrds = null;

        if(tabs.length > 0){

			for(int j=0;j<dataSize;j++){
				// Fields by position: 0 timestamp, 1 average time, 2 queue size, 3 log rate, 4
				// thread count, 5 idle threads.
				LogParsedDataElement elem = dat.getData(j+1);

				// parse date
				Date dt = pa.parseDate(pa.transFormDate(elem.getDataAtPosition(0)));

				// Parse Avg Time
				double tm = Double.parseDouble(elem.getDataAtPosition(1));
				
				// Parse Queue Size
				double qsize = Double.parseDouble(elem.getDataAtPosition(2));
				
				// Parse Log Rate
				double lograte = Double.parseDouble(elem.getDataAtPosition(3));
				
				// Parse Thread Count
				double thCount = Double.parseDouble(elem.getDataAtPosition(4));
				
				// Parse Idle Threads
				double idlethreads = Double.parseDouble(elem.getDataAtPosition(5));
				
				// Each record appends one value to every series, so index k refers to the same
				// record in all of them. A field that is not a number throws NumberFormatException
				// and ends the whole process.
				holder.addMultiValueDateData(COL_TIMESTAMP, dt);
				holder.addMultiValueData(COL_AVG_TIME, tm);
				holder.addMultiValueData(COL_QUEUESZIE, qsize);
				holder.addMultiValueData(COL_LOG_RATE, lograte);
				holder.addMultiValueData(COL_THREAD_CNT, thCount);
				holder.addMultiValueData(COL_IDLE_THREADs, idlethreads);

			}
			
			// Statistics are taken once here and shared by the summary row and the matching detail
			// table.
			avgTime = holder.getGenericStatisticsUtil(COL_AVG_TIME);
			queueSz =  holder.getGenericStatisticsUtil(COL_QUEUESZIE);
			threadCnt =  holder.getGenericStatisticsUtil(COL_THREAD_CNT);
			idleThrds =  holder.getGenericStatisticsUtil(COL_IDLE_THREADs);
			
        }
                
		for(int i=0;i<tabs.length;i++){
			String tName = tabs[i];
			// Details are fetched by position i while the name comes from tabs[i], so the position
			// order of both must match.
			TableDetails det = conf.getTableDetails(i);
			if(det != null){
				
				if("SUMMARY".equalsIgnoreCase(tName)){
					// Summary row cells in order: record count, mean wait time, mean and max
					// thread count, mean and max idle threads, mean and max queue size, and mean
					// log rate.
					RowDetails row = new RowDetails();
					List<String> rowData = new ArrayList<String>();
					rowData.add(avgTime.getCount() + "");
					rowData.add(PerformanceManager.truncateNumberToThreeDigits(avgTime.getMean()) + "");
					rowData.add(PerformanceManager.truncateNumberToThreeDigits(threadCnt.getMean()) + "");
					rowData.add("" + threadCnt.getMax());
					rowData.add(PerformanceManager.truncateNumberToThreeDigits(idleThrds.getMean()) + "");
					rowData.add("" + idleThrds.getMax());
					rowData.add(PerformanceManager.truncateNumberToThreeDigits(queueSz.getMean()) + "");
					rowData.add("" + queueSz.getMax());
					// Log rate has no statistics object, so its mean comes straight from the
					// holder.
					rowData.add(PerformanceManager.truncateNumberToThreeDigits(holder.getMultiValueDataAverage(COL_LOG_RATE)) + "");
					row.setData(rowData);
					det.addRow(row);
					
					if(det.isPlotGraphs()){
						List<Integer> gTypes = det.getGraphTypes();
						if(gTypes != null && gTypes.size() > 0){
							Map<Integer, String> imageLnks = new HashMap<Integer, String>();
							// Maps each chart's position in the configured list to its graph type,
							// so image links are emitted in configured order.
							Map<Integer,Integer> gPos = new HashMap<Integer,Integer>();
							int iCnt = 0;
							for(Integer key :gTypes){
								gPos.put(iCnt, key);
								iCnt++;
							}
							// Type 1 is written from images.get(1) and type 2 from images.get(2);
							// other type values produce no file.
							boolean hasSimpleImage = gTypes.contains(1);
							boolean hasLogImage = gTypes.contains(2);
							
							if(hasSimpleImage || hasLogImage){
								// The summary chart passes the average time, thread count and
								// queue size series against the timestamps.
								Map<Integer,BufferedImage> images = PlotGraphs.createXYTimeImageForJettyLog(holder.getMultiValueDateData(COL_TIMESTAMP),
										holder.getMultiValueData(COL_AVG_TIME),holder.getMultiValueData(COL_THREAD_CNT),
										null, holder.getMultiValueData(COL_QUEUESZIE),-1,"Data/ Execution Time",det.getWidth(),
										det.getHeight(), hasSimpleImage, hasLogImage);
								if(hasSimpleImage){							
									// Example with folder "images/", key "jetty", suffix "_log",
									// no host name, id 7, image count 3 and no timestamp:
									// "images/jetty_log_7_3.png".
									String fileLink = imgFolder + pa.getFileKey() + pa.getFileTypeSuffix() + "_"
											+ (pa.isAddHostName()? AbstractLogAnalyzer2.getHostName() : "")+ pid + "_"+ pa.getCurrentImageCount() 
											+ (pa.isAddTimeStamp()? "_" + AbstractLogAnalyzer2.getTimeStamp(): "") + ".png";
									// The absolute path is used for writing, while the relative
									// fileLink goes into the HTML so it resolves from the output
									// directory.
									String fileName =  absOutDir + File.separator + fileLink;
									File pngFile = new File(fileName);
									// Opened with append false, so an existing file of the same
									// name is overwritten.
									OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile,false));
									try{
										ChartUtilities.writeBufferedImageAsPNG(ost,images.get(1));
									}
									finally{
										// Closing in finally releases the file even if PNG
										// encoding throws.
										ost.close();
									}
									imageLnks.put(1,fileLink);
								}
								
								if(hasLogImage){
									// Built by the same rule as the type 1 name above.
									String fileLink = imgFolder + pa.getFileKey() + pa.getFileTypeSuffix() + "_"
											+ (pa.isAddHostName()? AbstractLogAnalyzer2.getHostName() : "")+ pid + "_"+ pa.getCurrentImageCount() + (pa.isAddTimeStamp()? "_" + AbstractLogAnalyzer2.getTimeStamp(): "") + ".png";
									String fileName =  absOutDir + File.separator + fileLink;
									File pngFile = new File(fileName);
									OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile,false));
									try{
										ChartUtilities.writeBufferedImageAsPNG(ost,images.get(2));
									}
									finally{
										ost.close();
									}
									imageLnks.put(2,fileLink);
								}								
							}
							
							// Add the generated images to the rows wrt the configuration
							int imCnt = gPos.size();
							// A single row holds every summary chart.
							RowDetails imgRow = null;
							for(int k=0;k<imCnt;k++){
								Integer key = gPos.get(k);
								
								// The first chart creates the row and makes its one cell span all
								// summary columns; later charts are appended to that row as extra
								// image links.
								if(imgRow == null){
									imgRow = new RowDetails();
								
									List<String> iData = new ArrayList<String>();
									iData.add("<center> <img src=\"" +imageLnks.get(key) + "\"> </center>");
									imgRow.addColumnSpanDetail(1,det.getColumnNames().size());									
									imgRow.setData(iData);
								}
								else
									imgRow.addImageLink("<center> <img src=\"" +imageLnks.get(key) + "\"> </center>");
							}
							
							det.addRow(imgRow);															
						}
					}
					
					// The UI table is taken only after all rows, including the image row, have
					// been added.
					PerfUITable sTab = det.getPerfUITable();
					
					if(pa.isExportEnabled())
						pa.addExportData(det.getTableExportData());
		
					list.add(sTab);
					det  = null;	
					// Details are released once their table and export data have been taken.
					conf.destroyDetails(i);
				}
				else{
					// dataType selects which series pair the chart below plots; gu supplies the
					// statistics for the row.
					int dataType = -1;
					GenericStatisticsUtil gu = null;
					if("AVERAGE WAIT TIME".equalsIgnoreCase(tName)){
						dataType = 1;
						gu = avgTime;
					}
					else if("THREAD COUNT".equalsIgnoreCase(tName)){
						dataType = 2;
						gu = threadCnt;
					}
					else if("QUEUE SIZE".equalsIgnoreCase(tName)){
						dataType = 3;
						gu = queueSz;
					}
					else if("IDLE THREADS".equalsIgnoreCase(tName)){
						dataType = 4;
						gu = idleThrds;
					}					
					RowDetails row = new RowDetails();
					List<String> rowData = new ArrayList<String>();
					// Seven cells: count, mean, min, max, median, 90th percentile and standard
					// deviation.
					rowData.add(gu.getCount() + "");
					rowData.add(PerformanceManager.truncateNumberToThreeDigits(gu.getMean()) + "");
					rowData.add("" + gu.getMin());
					rowData.add("" + gu.getMax());
					rowData.add(PerformanceManager.truncateNumberToThreeDigits(gu.getMedian()) + "");
					rowData.add(PerformanceManager.truncateNumberToThreeDigits(gu.getNinetyPercentile()) + "");
					rowData.add(PerformanceManager.truncateNumberToThreeDigits(gu.getStandardDeviation()) + "");
					row.setData(rowData);
					det.addRow(row);
					
					if(det.isPlotGraphsPerRow()){
						
						boolean plt=true;
						// A minimum of zero or less disables the check. With the constructor's
						// 100, a series of 60 values gives 60 < 100, so the row appears without
						// charts.
						if(det.getMinimumNumberOfDataToPlot()>0){
							if(gu.getCount()<det.getMinimumNumberOfDataToPlot()){
								plt=false;
							}
						}
						List<Integer> gTypes = det.getGraphTypes();
						if(gTypes != null && gTypes.size() > 0 && plt){
							Map<Integer, String> imageLnks = new HashMap<Integer, String>();
							Map<Integer,Integer> gPos = new HashMap<Integer,Integer>();
							int iCnt = 0;
							for(Integer key :gTypes){
								gPos.put(iCnt, key);
								iCnt++;
							}
							boolean hasSimpleImage = gTypes.contains(1);
							boolean hasLogImage = gTypes.contains(2);								
							if(hasSimpleImage || hasLogImage){
								Map<Integer,BufferedImage> images = null;
								
								// Each case passes different series: 1 average time only, 2 thread
								// count and queue size, 3 average time and queue size, 4 thread
								// count and idle threads.
								switch (dataType) {
									case 1: images = PlotGraphs.createXYTimeImageForJettyLog(holder.getMultiValueDateData(COL_TIMESTAMP),
																	holder.getMultiValueData(COL_AVG_TIME), null,
																	null, null,-1,"Average Wait Time/ Execution Time",
																	det.getWidth(), det.getHeight(), hasSimpleImage, hasLogImage);										
											break;
										
									case 2: images = PlotGraphs.createXYTimeImageForJettyLog(holder.getMultiValueDateData(COL_TIMESTAMP),
																	null, holder.getMultiValueData(COL_THREAD_CNT),
																	null, holder.getMultiValueData(COL_QUEUESZIE),-1,"Thread Count/ Execution Time",
																	det.getWidth(), det.getHeight(), hasSimpleImage, hasLogImage);										
											break;
											
									case 3: images = PlotGraphs.createXYTimeImageForJettyLog(holder.getMultiValueDateData(COL_TIMESTAMP),
																	holder.getMultiValueData(COL_AVG_TIME), null,
																	null, holder.getMultiValueData(COL_QUEUESZIE),-1,"Queue Size/ Execution Time",
																	det.getWidth(), det.getHeight(), hasSimpleImage, hasLogImage);										
											break;
											
									case 4: images = PlotGraphs.createXYTimeImageForJettyLog(holder.getMultiValueDateData(COL_TIMESTAMP),
																	null, holder.getMultiValueData(COL_THREAD_CNT),
																	holder.getMultiValueData(COL_IDLE_THREADs),
																	null,-1,"Idle Threads/ Execution Time",
																	det.getWidth(), det.getHeight(), hasSimpleImage, hasLogImage);										
											break;
											
								}
								// Naming and writing follow the same rule as the summary charts.
								if(hasSimpleImage){							
									String fileLink = imgFolder + pa.getFileKey() + pa.getFileTypeSuffix() + "_"
											+ (pa.isAddHostName()? AbstractLogAnalyzer2.getHostName() : "")+ pid + "_"+ pa.getCurrentImageCount() 
											+ (pa.isAddTimeStamp()? "_" + AbstractLogAnalyzer2.getTimeStamp(): "") + ".png";
									String fileName =  absOutDir + File.separator + fileLink;
									File pngFile = new File(fileName);
									OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile,false));
									try{
										ChartUtilities.writeBufferedImageAsPNG(ost,images.get(1));
									}
									finally{
										ost.close();
									}
									imageLnks.put(1,fileLink);
								}
								
								if(hasLogImage){
									String fileLink = imgFolder + pa.getFileKey() + pa.getFileTypeSuffix() + "_"
											+ (pa.isAddHostName()? AbstractLogAnalyzer2.getHostName() : "")+ pid + "_"+ pa.getCurrentImageCount() + (pa.isAddTimeStamp()? "_" + AbstractLogAnalyzer2.getTimeStamp(): "") + ".png";
									String fileName =  absOutDir + File.separator + fileLink;
									File pngFile = new File(fileName);
									OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile,false));
									try{
										ChartUtilities.writeBufferedImageAsPNG(ost,images.get(2));
									}
									finally{
										ost.close();
									}
									imageLnks.put(2,fileLink);
								}								
							}
							
							// Add the generated images to the rows wrt the configuration
							int imCnt = gPos.size();
							// Unlike the summary, detail charts are attached to the statistics row
							// itself instead of a separate image row.
							for(int k=0;k<imCnt;k++){
								Integer key = gPos.get(k);								
								row.addImageLink("<center> <img src=\"" +imageLnks.get(key) + "\"> </center>");
							}							
						}						
					}
					
					PerfUITable sTab = det.getPerfUITable();
					
					if(pa.isExportEnabled())
						pa.addExportData(det.getTableExportData());
		
					list.add(sTab);
					det  = null;
					conf.destroyDetails(i);					
				}
			}

		}

		// Prints elapsed wall-clock milliseconds since process() started.
		System.out.println("Total Processing time taken : " + (System.currentTimeMillis() - time1));
		PerfTablePage ptp = new PerfTablePage();
		ptp.addTable(list);

		// All collected tables go onto one page, written to the analyzer's absolute output file.
		String oFile = pa.getAbsOutputFileName();
		ptp.writeTo(oFile);
		
		// Export data collected from every table is written in a single call after the page, and
		// only if export is enabled.
		if(pa.isExportEnabled())
			StringParseUtility.writeDataToFile(pa.getExportFileName(), pa.getExportData(), false);
	
	}

}
