/*
 * Turns parsed thread pool records into one HTML summary table, with optional PNG graphs and CSV
 * export. The constructor registers a single table configuration. process() groups records by the
 * configured grouping positions into GenericLogDataHolder series, skips records whose position 2
 * is "agent" and drops any record whose number or date fails to parse. Each group becomes one row
 * of counts and statistics for wait time, threads, queue size, idle threads and error rate. Groups
 * whose peak wait is above MIN_WAIT_TIME_GRAPH also get graph images written under the output
 * directory. All tables are written to the analyzer's output file as one page.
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

public class ThreadpoolOutputWriter extends AbstractLogOutputWriter{
	
	/**
	 * Keys under which each GenericLogDataHolder stores one series per record field; the Date,
	 * numeric and string series are read back by the same keys when rows and graphs are built.
	 */
	public static final String TIMESTAMP = "TS";
	public static final String MACHINE = "HST";
	public static final String AVG_WAIT_TIME = "AWT";
	public static final String ERROR_RATE = "ER";
	public static final String LOG_RATE = "LR";
	public static final String LOW_ON_THREADS = "LOT";
	public static final String MAX_THREADS = "MXT";
	public static final String MIN_THREADS = "MIT";
	public static final String NUM_REQUESTS = "NR";
	public static final String QUEUE_SIZE = "QS";
	public static final String THREADS = "TRD";
	public static final String IDLE_THREADS = "IT";
	
	
	public ThreadpoolOutputWriter(LogAnalyzer analyzer,LogParsedData pData){
		
		this.setLogAnalyzer(analyzer);
		this.setLogParsedData(pData);
		
		
		LogOutputConfiguration conf = new LogOutputConfigurationImpl();
		
		TableDetails summary = new TableDetails();
		// process() matches this name case-insensitively to find the table, so the two strings
		// must stay in step.
		summary.setName("THREADPOOL ANALYSIS SUMMARY");
		summary.setGrouping(true);
		summary.setAddGroupId(true);
		summary.setGroupingDetails(HealthcheckLogAnalysisConstants.THREADPOOL_GROUPING_DETAILS);
		summary.setCheckMinimumNumberOfDataToPlot(false);
		summary.setCollapsible(true);
		summary.setSortable(true);
		summary.setColumnNames(HealthcheckLogAnalysisConstants.THREADPOOL_COLUMNS_SUMMARY);
		summary.setGraphTypes(HealthcheckLogAnalysisConstants.THREADPOOL_SUMMARY_GRAPH);
		summary.setPlotGraphs(true);
		summary.setPlotGraphsPerRow(true);
		summary.setNumberOfGraphsPerRow(1);
		summary.setImageCollapsed(false);
		summary.setProcessSummary(true);
		
		// Width and height are passed to the plotter as the image size for each graph.
		summary.setHeight(400);
		summary.setWidth(650);
		// Index into the row built in process(), where the key columns come first, so the column
		// it points at shifts if the grouping positions change.
		summary.setDefaultSortColumn(12);
		
		
		conf.addTableDetails("THREADPOOL ANALYSIS SUMMARY", summary);
		
		this.setLogOutputConfiguration(conf);
		
		
	}
	

	
	/**
	 * 
	 *  Process the data to generate the HTML-UI file for the summary 
	 * 
	 * 
	 * 
	 */
	
	
	@Override
	@SuppressWarnings("unchecked")
	public void process()throws Exception{
		
		
		// Start time for the elapsed milliseconds printed at the end of process().
		long time1 = System.currentTimeMillis();
		
		
		List<PerfUITable> list = new ArrayList<PerfUITable>();
		
		LogAnalyzer pa =this.getLogAnalyzer();
		LogParsedData dat = this.getLogParsedData();
		LogOutputConfiguration conf = this.getLogOutputConfiguration();
		
		int dataSize = dat.getNumberOfData();
		
		
		// Creates the absolute images folder when it is missing; any exception from this is
		// ignored.
		try{
    		
    		String absIm = pa.getAbsImagesFolder(); 
    		
    		File af = new File(absIm);
    		
    		
    		if(!af.exists()){
    			
    			af.mkdirs();
    			
    		}
    		
    	}
    	catch(Exception e){    		
    		
    		
    	}
		
		String imgFolder = pa.getImagesFolderForOutput();		
		
		// The relative images folder prefixes every image link; without one, a link is a bare file
		// name.
		if(!StringParseUtility.isEmptyOrNull(imgFolder)){
			imgFolder = imgFolder + File.separator;
		}
		else{
			imgFolder = "";
		}
		
		String absOutDir = pa.getOutputDir();
		
		int pid = pa.getId();
		
		String[] tabs = conf.getAllTableNames();
		
		
		for(int i=0;i<tabs.length;i++){
			
			String tName = tabs[i];
			
			// Details are fetched by index, so getAllTableNames must list names in the same order
			// that getTableDetails indexes them.
			TableDetails det = conf.getTableDetails(i);
			
			if(det!=null){
			
				if("THREADPOOL ANALYSIS SUMMARY".equalsIgnoreCase(tName)){
					
					Map<LogDataKey2,GenericLogDataHolder> pData = new HashMap<LogDataKey2, GenericLogDataHolder>();
					
					List<Integer> colGroups = det.getGroupingDetails();
					
					
					// Parsed records are numbered from 1, hence j+1 for j running from 0 to
					// dataSize-1.
					for(int j=0;j<dataSize;j++){
						
						
						LogParsedDataElement elem = dat.getData(j+1);
						
						// The key holds the record's values at the grouping positions, in the
						// grouping list's order; the same values become the first columns of the
						// row.
						List<String> keyList = new ArrayList<String>();
						for(Integer indKey:colGroups){
														
							keyList.add(elem.getDataAtPosition(indKey));
							
						}
						LogDataKey2 lKey = new LogDataKey2(keyList);
						
						try{
							
							String app = elem.getDataAtPosition(2);
							
							// Records whose position 2 is exactly "agent" are left out of every
							// statistic and every row count.
							if(!app.equals("agent")){
								
								Date dt = pa.parseDate(pa.transFormDate(elem.getDataAtPosition(0)));
								
								// Empty numeric fields become null, not 0, so the figures and graphs
								// leave them out (the log rate and request count, which no column
								// reads, take EMPTY_NUM_VAL). Non-numeric text throws, and the whole
								// record is dropped by the catch, so a holder never gets a partial row.
								Double avgwaittime = elem.getDataAtPosition(3).equals("") ? null:Double.parseDouble(elem.getDataAtPosition(3));
								Double thrds = elem.getDataAtPosition(12).equals("") ? null:Double.parseDouble(elem.getDataAtPosition(12));
								Double errorrate = elem.getDataAtPosition(4).equals("") ? null:Double.parseDouble(elem.getDataAtPosition(4));
								Double idlethrds = elem.getDataAtPosition(5).equals("") ? null:Double.parseDouble(elem.getDataAtPosition(5));
								Double maxthrdslimit = elem.getDataAtPosition(8).equals("") ? null:Double.parseDouble(elem.getDataAtPosition(8));
								Double minthrdslimit = elem.getDataAtPosition(9).equals("") ? null:Double.parseDouble(elem.getDataAtPosition(9));
								// Only this field also treats the literal text "null" as empty.
								double lograte = (elem.getDataAtPosition(6).equals("null") | elem.getDataAtPosition(6).equals("")) ? HealthcheckLogAnalysisConstants.EMPTY_NUM_VAL:Double.parseDouble(elem.getDataAtPosition(6));
								Double qsize = elem.getDataAtPosition(11).equals("") ? null:Double.parseDouble(elem.getDataAtPosition(11));
								double numrequests = elem.getDataAtPosition(10).equals("") ? HealthcheckLogAnalysisConstants.EMPTY_NUM_VAL:Double.parseDouble(elem.getDataAtPosition(10));
								String lowOnThrds = elem.getDataAtPosition(7);
								
								// Both branches append the same eleven values in the same order;
								// the only difference is that a new holder is created and stored
								// first, so any new series must be added in both.
								if(pData.containsKey(lKey)){
									
									
									
									GenericLogDataHolder holder = pData.get(lKey);											
									
									holder.addMultiValueDateData(TIMESTAMP, dt);
									holder.addMultiValueData(AVG_WAIT_TIME, avgwaittime);
									holder.addMultiValueData(THREADS, thrds);
									holder.addMultiValueData(ERROR_RATE, errorrate);
									holder.addMultiValueData(IDLE_THREADS, idlethrds);
									holder.addMultiValueData(MAX_THREADS, maxthrdslimit);
									holder.addMultiValueData(MIN_THREADS, minthrdslimit);
									holder.addMultiValueData(LOG_RATE, lograte);
									holder.addMultiValueData(QUEUE_SIZE, qsize);
									holder.addMultiValueData(NUM_REQUESTS, numrequests);
									holder.addMultiValueStringData(LOW_ON_THREADS, lowOnThrds);
									
									
								}
								else{
									
									
									GenericLogDataHolder holder = new GenericLogDataHolder();
									
									holder.addMultiValueDateData(TIMESTAMP, dt);
									holder.addMultiValueData(AVG_WAIT_TIME, avgwaittime);
									holder.addMultiValueData(THREADS, thrds);
									holder.addMultiValueData(ERROR_RATE, errorrate);
									holder.addMultiValueData(IDLE_THREADS, idlethrds);
									holder.addMultiValueData(MAX_THREADS, maxthrdslimit);
									holder.addMultiValueData(MIN_THREADS, minthrdslimit);
									holder.addMultiValueData(LOG_RATE, lograte);
									holder.addMultiValueData(QUEUE_SIZE, qsize);
									holder.addMultiValueData(NUM_REQUESTS, numrequests);
									holder.addMultiValueStringData(LOW_ON_THREADS, lowOnThrds);
									
									pData.put(lKey, holder);
								}	
							}
						}
						catch(Exception e){
							
							e.printStackTrace();
						}
						
						
					}
					
					// Rows come out in HashMap iteration order, which is unspecified.
					for(LogDataKey2 key:pData.keySet()){
					
						GenericLogDataHolder holder = pData.get(key);
						RowDetails row = new RowDetails();						
						List<String> rowData = new ArrayList<String>();	
						List<String> keyElems = key.getDataList();									
						for(String str:keyElems){
							rowData.add(str);
						}
						
						// Count column: the number of stored timestamps, that is the accepted
						// records in this group.
						rowData.add(holder.getMultiValueDateData(TIMESTAMP).size()+"");
						
						GenericStatisticsUtil avtime = holder.getGenericStatisticsUtil(AVG_WAIT_TIME);
						
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(avtime.getMean()));
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(avtime.getMax()));
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(avtime.getMedian()));
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(avtime.getNthPercentile(95)));
						GenericStatisticsUtil threds = holder.getGenericStatisticsUtil(THREADS);
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(threds.getMean()));
						// Maximum thread, queue and idle counts are printed as they are, while the
						// other figures go through truncateNumberToThreeDigits.
						rowData.add(""+threds.getMax());
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(threds.getMedian()));
						double mthrdLim = PerformanceManager.truncateNumberToThreeDigits(holder.getMultiValueDataAverage(MAX_THREADS));
						
						rowData.add(""+mthrdLim);
						// Ratio of peak threads to the average configured maximum, e.g. a peak of
						// 180 with a limit of 200 gives 0.9; a zero limit gives 0.0 instead of
						// dividing by zero.
						double maxthreadratio = (mthrdLim==0) ? 0.0:PerformanceManager.truncateNumberToThreeDigits(threds.getMax()/mthrdLim);
						rowData.add(""+maxthreadratio);
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(holder.getMultiValueDataAverage(MIN_THREADS)));
						// True when any record in the group reports "true" for low on threads,
						// ignoring case and surrounding spaces; the loop stops at the first such
						// value.
						boolean foundLowOnThrds = false;
						List<String> lList = holder.getMultiValueStringData(LOW_ON_THREADS);
						for(String str:lList){
							
							if("true".equalsIgnoreCase(str.trim())){
								
								foundLowOnThrds = true;
								break;
								
							}
								
						}
						rowData.add(""+foundLowOnThrds);
						GenericStatisticsUtil qsz = holder.getGenericStatisticsUtil(QUEUE_SIZE);
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(qsz.getMean()));
						rowData.add(""+qsz.getMax());
						GenericStatisticsUtil itd = holder.getGenericStatisticsUtil(IDLE_THREADS);
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(itd.getMean()));
						rowData.add(""+itd.getMax());
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(holder.getMultiValueDataAverage(ERROR_RATE))); //ER
						
						
						
						row.setData(rowData);
						
						
						// Graphs are drawn only when the peak average wait exceeds MIN_WAIT_TIME_GRAPH, so
						// idle pools produce no images.
						if(det.isPlotGraphsPerRow() && avtime.getMax()>MIN_WAIT_TIME_GRAPH){
							
							
							List<Integer> gTypes = det.getGraphTypes();
							if(gTypes!=null && gTypes.size()>0){
	    						
	    						Map<Integer,String> imageLnks = new HashMap<Integer, String>();
	    						// gPos maps each list index to its graph type, so image links are
	    						// added in the order getGraphTypes gives.
	    						Map<Integer,Integer> gPos = new HashMap<Integer, Integer>();
	    						int iCnt = 0;
	    						for(Integer key1:gTypes){
	    							
	    							gPos.put(iCnt, key1);
	    							iCnt++;
	    						}
	    						
	    						// Type 1 selects images.get(1) and type 2 selects images.get(2);
	    						// both come from one plotter call.
	    						boolean hasSimpleImage = gTypes.contains(1);
	    						boolean hasLogImage = gTypes.contains(2);
	    						
	    						if(hasSimpleImage || hasLogImage){
	    						
	    							// The average thread limit is cast to int for the plotter,
	    							// dropping the fraction, e.g. 199.5 becomes 199.
	    							Map<Integer,BufferedImage> images = PlotGraphs.createXYTimeImageForJettyLog(holder.getMultiValueDateData(TIMESTAMP),
	    																									holder.getMultiValueData(AVG_WAIT_TIME),
	    																									holder.getMultiValueData(THREADS),
	    																									holder.getMultiValueData(IDLE_THREADS),
	    																									holder.getMultiValueData(QUEUE_SIZE),
	    																									(int)mthrdLim,
	    																									"Data/ Execution Time",
	    																									det.getWidth(),det.getHeight(),hasSimpleImage,hasLogImage);
	    							
	    							if(hasSimpleImage){
	    							
			    						    									 							
										// The link is relative and the PNG is written to that same
										// relative path under absOutDir; an existing file of that
										// name is overwritten. An I/O error here is not caught and
										// leaves process().
										String fileLink = imgFolder + pa.getFileKey() + pa.getFileTypeSuffix()+"_"+(pa.isAddHostName()?AbstractLogAnalyzer2.getHostName():"")+pid+"_"+pa.getCurrentImageCount()+(pa.isAddTimeStamp()?"_"+AbstractLogAnalyzer2.getTimeStamp():"")+".png";
										String fileName = absOutDir + File.separator + fileLink;
										File pngFile = new File(fileName);
										OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile,false));
										ChartUtilities.writeBufferedImageAsPNG(ost, images.get(1));
										ost.close();
										imageLnks.put(1, fileLink);
										
			
	    							}
	    							if(hasLogImage){
	    								
	    								String fileLink = imgFolder + pa.getFileKey() + pa.getFileTypeSuffix()+"_"+(pa.isAddHostName()?AbstractLogAnalyzer2.getHostName():"")+pid+"_"+pa.getCurrentImageCount()+(pa.isAddTimeStamp()?"_"+AbstractLogAnalyzer2.getTimeStamp():"")+".png";
	    								
	    								String fileName = absOutDir + File.separator + fileLink;
	    								
	    								File pngFile = new File(fileName);
	    								OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile,false));
	    								
	    								ChartUtilities.writeBufferedImageAsPNG(ost, images.get(2));
	    								ost.close();
	    								imageLnks.put(2, fileLink);
	    								
			
	    							}
			    						 
		    					}	    						
	    					
	    					int imCnt = gPos.size();
	    					RowDetails imgRow=null;
	    					for(int k=0;k<imCnt;k++){
	    						
	    						
	    						Integer key1 = gPos.get(k);
	    						// Adds one image link to the data row for each graph type, in list
	    						// order.
	    						row.addImageLink("<center> <img src=\"" + imageLnks.get(key1) + "\"> </center>");
	    						
	    						
	    					}
	    					
	    						det.addRow(imgRow); 
							}
							
						}
						
						// The data row is added once per group, after any image handling.
						det.addRow(row);
						
					}
										
					PerfUITable sTab = det.getPerfUITable();
					// A failure while adding CSV data is printed and does not stop the page from
					// being written.
					if(pa.isCsvEnabled()){
						try{
						
							addCsvData(det.getTableCsvExportData());
						
						}
						catch(Exception e){
							
							
							e.printStackTrace();
						}
					}
					
					list.add(sTab);
					det = null;
					// Once its table and CSV data have been taken, det is dropped and
					// destroyDetails is called for this index.
					conf.destroyDetails(i);
				}
				
			}
		}
		
		
		System.out.println("Total Processing time taken : " + (System.currentTimeMillis()-time1));
			
		PerfTablePage ptp = new PerfTablePage();
		
		ptp.addTable(list);
		
		// Every collected table is written together to the analyzer's absolute output file name.
		String oFile = pa.getAbsOutputFileName();
		
		ptp.writeTo(oFile);
		
	}
	
	
	/**
	 * Compared with the peak average wait using a strict greater-than, so a peak of exactly 0.05
	 * draws no graph.
	 */
	private static final double MIN_WAIT_TIME_GRAPH = 0.05; 
	
	
	
}
