/*
 * Turns parsed thread-pool executor log records into one HTML summary table, with an optional CSV
 * export and a PNG chart for some groups. The constructor stores the analyzer and the parsed data
 * and registers a single table configuration. process reads every parsed record and groups records
 * by the configured key columns into holders. Each holder keeps one value per distinct timestamp
 * for each metric. Each holder is then reduced to a row of max, min, mean and median figures, and
 * the finished page is written to the analyzer's output file. process casts the stored analyzer to
 * ThreadPoolExecAnalyzer, so it must be that type.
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

public class ThreadPoolExecOutputWriter extends AbstractLogOutputWriter
{

	  /**
	   * Keys under which each metric's series is kept in a GenericLogDataHolder; the same constant
	   * is used to add values while grouping and to read statistics when a row is built. TIMESTAMP
	   * holds dates, HOST and SERVICE hold strings, and the other keys hold numbers.
	   */
	  public static final String TIMESTAMP  = "TS";
	  public static final String SERVICE = "SR";
	  public static final String HOST = "HO";
	  public static final String WAIT_TIME = "WT";
	  public static final String DEQUEUE_COUNT = "DQ";
	  public static final String DEQUEUE_COUNT_TOTAL = "DQT";
	  public static final String ENQUEUE_COUNT = "EC";
	  public static final String ENQUEUE_COUNT_TOTAL = "ECT";
	  public static final String ERROR_COUNT = "ER";
	  public static final String QUEUE_REMAINING_CAPACITY = "QRC";
	  public static final String QUEUE_SIZE = "QS";
	  public static final String QUEUE_SIZE_MAX = "QSM";
	  public static final String THREADPOOL_ACTIVE_COUNT = "TAC"; //threadpool active count
	  public static final String THREADPOOL_ACTIVE_COUNT_MAX = "TACM";
	  public static final String THREADPOOL_MAX_SIZE = "TMS";
	  public static final String THREADPOOL_QUEUE_REMAINING_CAPACITY_MIN = "TQRCM";
	  public static final String THREADPOOL_QUEUE_SIZE_MAX = "TQSM";
	  public static final String THREADPOOL_SIZE = "TS";
	  public static final String THREADPOOL_SIZE_MAX="TSM";
	  public static final String WAIT_TIME_50PCT="WT50";
	  public static final String WAIT_TIME_90PCT="WT90";
	  public static final String WAIT_TIME_95PCT="WT95";
	  public static final String WAIT_TIME_99PCT="WT99";
	  public static final String WAIT_TIME_AVG="WTA";
	  public static final String WAIT_TIME_MAX="WTM";
	  public static final String WAIT_TIME_MIN="WM";
	  public static final String WAIT_TIME_STD_DEV="ST";
	  
	  /**
	   * Threshold on a group's largest THREADPOOL_ACTIVE_COUNT_MAX value: a chart is drawn only
	   * when that value is above it, so 3 plots and 2 does not.
	   */
	  private static final int MAX_TP_GRAPH_COUNT = 2;

	  /**
	   * process later reads the analyzer, the parsed data and this configuration back through the
	   * inherited getters.
	   */
	  public ThreadPoolExecOutputWriter(LogAnalyzer analyzer, LogParsedData pData)
	  {
	    super();
	    setLogAnalyzer(analyzer);
	    setLogParsedData(pData);
	    LogOutputConfiguration conf  = new LogOutputConfigurationImpl();
	    TableDetails summary = new TableDetails();
	    summary.setName("PRPC THREADPOOL EXECUTOR ANALYSIS SUMMARY");
	    summary.setGrouping(true);
	    summary.setAddGroupId(true);
	    summary.setGroupingDetails(HealthcheckLogAnalysisConstants.TPEXEC_GROUPING_DETAILS);
	    summary.setCheckMinimumNumberOfDataToPlot(false);
	    summary.setCollapsible(true);
	    summary.setSortable(true);
	    summary.setColumnNames(HealthcheckLogAnalysisConstants.TPEXEC_COLUMNS_SUMMARY);
	    summary.setGraphTypes(HealthcheckLogAnalysisConstants.TPEXEC_SUMMARY_GRAPH);
	    // Whole-table graphs are turned off while per-row graphs stay on; process checks only
	    // isPlotGraphsPerRow, together with MAX_TP_GRAPH_COUNT, before drawing a chart for a row.
	    summary.setPlotGraphs(false);
	    summary.setPlotGraphsPerRow(true);
	    summary.setNumberOfGraphsPerRow(2);
	    summary.setImageCollapsed(false);
	    summary.setProcessSummary(true);
	    summary.setHeight(350);
	    summary.setWidth(750);
	    summary.setDefaultSortColumn(12);
	    // Registered under the exact name that process compares, ignoring case, to decide which
	    // table to fill.
	    conf.addTableDetails("PRPC THREADPOOL EXECUTOR ANALYSIS SUMMARY", summary);
	    setLogOutputConfiguration(conf);

	  }
	 
	
	  @Override
	  public void process() throws Exception {
		  
		  // Start time for the total processing time printed after all tables are built.
		  long time1 = System.currentTimeMillis();
		  
		    List<PerfUITable> list   = new ArrayList<PerfUITable>();
		    ThreadPoolExecAnalyzer pa   = (ThreadPoolExecAnalyzer) getLogAnalyzer();
		    LogParsedData dat       = getLogParsedData();
		    LogOutputConfiguration conf  = getLogOutputConfiguration();
		    // Records are fetched by 1-based position, so the grouping loop asks for 1 through
		    // dataSize.
		    int dataSize = dat.getNumberOfData();

		    // create image folder in output directory
		    try
		    {
		      // Any failure while creating the image folder is ignored, and a folder that is still
		      // missing only shows up when an image file is opened for writing.
		      String absIm = pa.getAbsImagesFolder();
		      File af = new File(absIm);
		      if(!af.exists())
		        af.mkdirs();
		    }
		    catch (Exception e)
		    {
		    }

		    // relative path to link the image
		    String imgFolder = pa.getImagesFolderForOutput();
		    // Relative prefix used in the HTML image links, with a trailing separator when set; an
		    // empty or null folder makes images sit directly in the output directory.
		    if(!StringParseUtility.isEmptyOrNull(imgFolder))
		      imgFolder = imgFolder + File.separator;
		    else 
		      imgFolder = "";
		    
		    // The output directory and analyzer id are used below to build each image's absolute
		    // path and file name.
		    String absOutDir = pa.getOutputDir();
		    int id = pa.getId();
		    
		    
		    //********Output Summary Table
	 	        ///Add row to Summary 
	 	        
	 	    String tabs[] = conf.getAllTableNames();
	 	    // The table name at index i is paired with the details at the same index, so both
	 	    // lookups must list tables in the same order.
	 	    for (int i = 0; i < tabs.length; i++)
		    {
		      String tName = tabs[i];
		      TableDetails det = conf.getTableDetails(i);
		      // Details that are null at an index are skipped, along with the name at that index.
		      if(det == null)
		    	  continue;
		      
	 	      // Only the summary table is filled; any other registered name passes through without
	 	      // output.
	 	      if("PRPC THREADPOOL EXECUTOR ANALYSIS SUMMARY".equalsIgnoreCase(tName))
	 	      {
	 	    	// One holder per distinct group key; HashMap lookups rely on LogDataKey2 comparing
	 	    	// keys by their values.
	 	    	Map<LogDataKey2,GenericLogDataHolder> pData = new HashMap<LogDataKey2, GenericLogDataHolder>();
	 			List<Integer> colGroups = det.getGroupingDetails();
	 			for(int j=0;j<dataSize;j++)
				{
			          LogParsedDataElement elem = dat.getData(j + 1);			          			          
			          List<String> keyList = new ArrayList<String>();
			          // The key is the text found at each grouping position, in the configured
			          // order; for example, if the positions were 1 and 2, records with equal host
			          // and service text would share one holder.
			          for(Integer indKey:colGroups)
			          {
			        	  keyList.add(elem.getDataAtPosition(indKey));
			          }
			          
			          LogDataKey2 lKey = new LogDataKey2(keyList);
			          // Column 0 holds the record's time and passes through transFormDate before
			          // parseDate; the resulting Date is what identifies duplicate records within
			          // a group.
			          Date dt = pa.parseDate(pa.transFormDate(elem.getDataAtPosition(0)));
			          String host = elem.getDataAtPosition(1);
			          String service = elem.getDataAtPosition(2);
			          // The literal text "null" in a column is kept rather than skipped, so each
			          // series keeps one value per kept timestamp: as null where a min, mean, median
			          // or graph below reads it, which leaves it out (min over 5, null and 3 gives
			          // 3), and as -1 in the columns read only for their max.
			          Double waitTime = elem.getDataAtPosition(3).equals("null") ? null : Double.parseDouble(elem.getDataAtPosition(3));
			          // Any text other than "null" must parse as a double, or Double.parseDouble
			          // throws NumberFormatException and process stops with no page written.
			          double dequeueCount = elem.getDataAtPosition(4).equals("null") ? (double)-1 : Double.parseDouble(elem.getDataAtPosition(4));
			          double dequeueCountTotal = elem.getDataAtPosition(5).equals("null") ? (double)-1 : Double.parseDouble(elem.getDataAtPosition(5));
			          double enqueueCount = elem.getDataAtPosition(6).equals("null") ? (double)-1 : Double.parseDouble(elem.getDataAtPosition(6));
			          double enqueueCountTotal = elem.getDataAtPosition(7).equals("null") ? (double)-1 : Double.parseDouble(elem.getDataAtPosition(7));
			          double errorCount = elem.getDataAtPosition(8).equals("null") ? (double)-1 : Double.parseDouble(elem.getDataAtPosition(8));
			          Double queueRemainingCapacity = elem.getDataAtPosition(9).equals("null") ? null : Double.parseDouble(elem.getDataAtPosition(9));
			          Double queueSize = elem.getDataAtPosition(10).equals("null") ? null : Double.parseDouble(elem.getDataAtPosition(10));
			          double queueSizeMax = elem.getDataAtPosition(11).equals("null") ? (double)-1 : Double.parseDouble(elem.getDataAtPosition(11));
			          Double threadpoolActiveCount = elem.getDataAtPosition(12).equals("null") ? null : Double.parseDouble(elem.getDataAtPosition(12));
			          double threadpoolActiveCountMax = elem.getDataAtPosition(13).equals("null") ? (double)-1 : Double.parseDouble(elem.getDataAtPosition(13));
			          double threadpoolMaxSize = elem.getDataAtPosition(14).equals("null") ? (double)-1 : Double.parseDouble(elem.getDataAtPosition(14));
			          Double threadpoolQueueRemainingCapacity = elem.getDataAtPosition(15).equals("null") ? null : Double.parseDouble(elem.getDataAtPosition(15));
			          double threadpoolQueueSizeMax = elem.getDataAtPosition(16).equals("null") ? (double)-1 : Double.parseDouble(elem.getDataAtPosition(16));
			          double threadpoolSize = elem.getDataAtPosition(17).equals("null") ? (double)-1 : Double.parseDouble(elem.getDataAtPosition(17));
			          double threadpoolSizeMax = elem.getDataAtPosition(18).equals("null") ? (double)-1 : Double.parseDouble(elem.getDataAtPosition(18));
			          Double waitTime50 = elem.getDataAtPosition(19).equals("null") ? null : Double.parseDouble(elem.getDataAtPosition(19));
			          Double waitTime90 = elem.getDataAtPosition(20).equals("null") ? null : Double.parseDouble(elem.getDataAtPosition(20));
			          Double waitTime95 = elem.getDataAtPosition(21).equals("null") ? null : Double.parseDouble(elem.getDataAtPosition(21));
			          Double waitTime99 = elem.getDataAtPosition(22).equals("null") ? null : Double.parseDouble(elem.getDataAtPosition(22));
			          Double waitTimeAvg = elem.getDataAtPosition(23).equals("null") ? null : Double.parseDouble(elem.getDataAtPosition(23));
			          double waitTimeMax = elem.getDataAtPosition(24).equals("null") ? (double)-1 : Double.parseDouble(elem.getDataAtPosition(24));
			          double waitTimeMin = elem.getDataAtPosition(25).equals("null") ? (double)-1 : Double.parseDouble(elem.getDataAtPosition(25));
			          double waitTimeStdDev = elem.getDataAtPosition(26).equals("null") ? (double)-1 : Double.parseDouble(elem.getDataAtPosition(26));
			          
			          
			          if(pData.containsKey(lKey))
				      {
				        GenericLogDataHolder holder = pData.get(lKey);
				        // Only a time not yet seen in this group adds values. A second record with
				        // the same key and time is dropped whole, so every series keeps the same
				        // length as the timestamp list.
				        if(!holder.getMultiValueDateData(TIMESTAMP).contains(dt))
				        {
				        	holder.addMultiValueDateData(TIMESTAMP,dt);
				        	holder.addMultiValueStringData(HOST,host);
				        	holder.addMultiValueStringData(SERVICE,service);
				        	holder.addMultiValueData(WAIT_TIME,waitTime);
				        	holder.addMultiValueData(DEQUEUE_COUNT,dequeueCount);
				        	holder.addMultiValueData(DEQUEUE_COUNT_TOTAL,dequeueCountTotal);
				        	holder.addMultiValueData(ENQUEUE_COUNT,enqueueCount);
				        	holder.addMultiValueData(ENQUEUE_COUNT_TOTAL,enqueueCountTotal);
				        	holder.addMultiValueData(ERROR_COUNT,errorCount);
				        	holder.addMultiValueData(QUEUE_REMAINING_CAPACITY,queueRemainingCapacity);
				        	holder.addMultiValueData(QUEUE_SIZE,queueSize);
				        	holder.addMultiValueData(QUEUE_SIZE_MAX,queueSizeMax);
				        	holder.addMultiValueData(THREADPOOL_ACTIVE_COUNT,threadpoolActiveCount);
				        	holder.addMultiValueData(THREADPOOL_ACTIVE_COUNT_MAX,threadpoolActiveCountMax);
				        	holder.addMultiValueData(THREADPOOL_MAX_SIZE,threadpoolMaxSize);
				        	holder.addMultiValueData(THREADPOOL_QUEUE_REMAINING_CAPACITY_MIN,threadpoolQueueRemainingCapacity);
				        	holder.addMultiValueData(THREADPOOL_QUEUE_SIZE_MAX,threadpoolQueueSizeMax);
				        	holder.addMultiValueData(THREADPOOL_SIZE,threadpoolSize);
				        	holder.addMultiValueData(THREADPOOL_SIZE_MAX,threadpoolSizeMax);
				        	holder.addMultiValueData(WAIT_TIME_50PCT,waitTime50);
				        	holder.addMultiValueData(WAIT_TIME_90PCT,waitTime90);
				        	holder.addMultiValueData(WAIT_TIME_95PCT,waitTime95);
				        	holder.addMultiValueData(WAIT_TIME_99PCT,waitTime99);
				        	holder.addMultiValueData(WAIT_TIME_AVG,waitTimeAvg);
				        	holder.addMultiValueData(WAIT_TIME_MAX,waitTimeMax);
				        	holder.addMultiValueData(WAIT_TIME_MIN,waitTimeMin);				        	
				        	holder.addMultiValueData(WAIT_TIME_STD_DEV,waitTimeStdDev);
				        }
				        
				      }
			          else
			          {
			        	// The first record of a key starts a fresh holder, so it needs no
			        	// duplicate-time check.
			        	GenericLogDataHolder holder = new GenericLogDataHolder();
			        	holder.addMultiValueDateData(TIMESTAMP,dt);
			        	holder.addMultiValueStringData(HOST,host);
			        	holder.addMultiValueStringData(SERVICE,service);
			        	holder.addMultiValueData(WAIT_TIME,waitTime);
			        	holder.addMultiValueData(DEQUEUE_COUNT,dequeueCount);
			        	holder.addMultiValueData(DEQUEUE_COUNT_TOTAL,dequeueCountTotal);
			        	holder.addMultiValueData(ENQUEUE_COUNT,enqueueCount);
			        	holder.addMultiValueData(ENQUEUE_COUNT_TOTAL,enqueueCountTotal);
			        	holder.addMultiValueData(ERROR_COUNT,errorCount);
			        	holder.addMultiValueData(QUEUE_REMAINING_CAPACITY,queueRemainingCapacity);
			        	holder.addMultiValueData(QUEUE_SIZE,queueSize);
			        	holder.addMultiValueData(QUEUE_SIZE_MAX,queueSizeMax);
			        	holder.addMultiValueData(THREADPOOL_ACTIVE_COUNT,threadpoolActiveCount);
			        	holder.addMultiValueData(THREADPOOL_ACTIVE_COUNT_MAX,threadpoolActiveCountMax);
			        	holder.addMultiValueData(THREADPOOL_MAX_SIZE,threadpoolMaxSize);
			        	holder.addMultiValueData(THREADPOOL_QUEUE_REMAINING_CAPACITY_MIN,threadpoolQueueRemainingCapacity);
			        	holder.addMultiValueData(THREADPOOL_QUEUE_SIZE_MAX,threadpoolQueueSizeMax);
			        	holder.addMultiValueData(THREADPOOL_SIZE,threadpoolSize);
			        	holder.addMultiValueData(THREADPOOL_SIZE_MAX,threadpoolSizeMax);
			        	holder.addMultiValueData(WAIT_TIME_50PCT,waitTime50);
			        	holder.addMultiValueData(WAIT_TIME_90PCT,waitTime90);
			        	holder.addMultiValueData(WAIT_TIME_95PCT,waitTime95);
			        	holder.addMultiValueData(WAIT_TIME_99PCT,waitTime99);
			        	holder.addMultiValueData(WAIT_TIME_AVG,waitTimeAvg);
			        	holder.addMultiValueData(WAIT_TIME_MAX,waitTimeMax);
			        	holder.addMultiValueData(WAIT_TIME_MIN,waitTimeMin);				        	
			        	holder.addMultiValueData(WAIT_TIME_STD_DEV,waitTimeStdDev);
			            pData.put(lKey, holder);
			          }

				   
				}

	 			
	 			// Rows follow the HashMap's iteration order, which is not fixed.
	 			for(LogDataKey2 key:pData.keySet())
				{
	 				GenericLogDataHolder holder = pData.get(key);
	 				RowDetails row = new RowDetails();
					List<String> rowData = new ArrayList<String>();
					// The grouping key values lead the row, followed by the record count. The 37
					// figures added below set the column order, so the column names must list them
					// in this same sequence.
					List<String> keyElems = key.getDataList();
					for (String str : keyElems)
						rowData.add(str);
					
					// Counts distinct timestamps, not records: three records where two share a
					// time give 2.
					rowData.add(holder.getMultiValueDateData(TIMESTAMP).size()+"");
					
					// Max ignores the -1 placeholders as long as one real value exists. For
					// example, 4, -1 and 7 give 7, while a group whose column was always "null"
					// shows -1.
					GenericStatisticsUtil dqcnt = holder.getGenericStatisticsUtil(DEQUEUE_COUNT);
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(dqcnt.getMax()));
					
					GenericStatisticsUtil dqcnttotal = holder.getGenericStatisticsUtil(DEQUEUE_COUNT_TOTAL);
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(dqcnttotal.getMax()));
					
					GenericStatisticsUtil eqcnt = holder.getGenericStatisticsUtil(ENQUEUE_COUNT);
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(eqcnt.getMax()));
					
					GenericStatisticsUtil eqcnttotal = holder.getGenericStatisticsUtil(ENQUEUE_COUNT_TOTAL);
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(eqcnttotal.getMax()));
					
					GenericStatisticsUtil qremcap = holder.getGenericStatisticsUtil(QUEUE_REMAINING_CAPACITY);
					// Remaining capacity is reported as its smallest value, because it is stored
					// with null placeholders that the minimum skips.
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(qremcap.getMin()));
					
					GenericStatisticsUtil qsz = holder.getGenericStatisticsUtil(QUEUE_SIZE);
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(qsz.getMax()));
					
					GenericStatisticsUtil qszm = holder.getGenericStatisticsUtil(QUEUE_SIZE_MAX);
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(qszm.getMax()));
					
					GenericStatisticsUtil tpac = holder.getGenericStatisticsUtil(THREADPOOL_ACTIVE_COUNT);
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(tpac.getMax()));
					
					GenericStatisticsUtil tpacm = holder.getGenericStatisticsUtil(THREADPOOL_ACTIVE_COUNT_MAX);
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(tpacm.getMax()));
					
					GenericStatisticsUtil tpms = holder.getGenericStatisticsUtil(THREADPOOL_MAX_SIZE);
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(tpms.getMax()));
					
					// Like the plain queue's remaining capacity, the thread pool's remaining
					// capacity is reported as its minimum.
					GenericStatisticsUtil tpqrc = holder.getGenericStatisticsUtil(THREADPOOL_QUEUE_REMAINING_CAPACITY_MIN);
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(tpqrc.getMin()));					

					GenericStatisticsUtil tpqsm = holder.getGenericStatisticsUtil(THREADPOOL_QUEUE_SIZE_MAX);
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(tpqsm.getMax()));	
					
					GenericStatisticsUtil tpsz = holder.getGenericStatisticsUtil(THREADPOOL_SIZE);
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(tpsz.getMax()));	
					
					GenericStatisticsUtil tpszm = holder.getGenericStatisticsUtil(THREADPOOL_SIZE_MAX);
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(tpszm.getMax()));	
					
					// Each wait-time series adds three columns in a fixed order: mean, then
					// median, then max.
					GenericStatisticsUtil wt = holder.getGenericStatisticsUtil(WAIT_TIME);
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wt.getMean()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wt.getMedian()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wt.getMax()));
					
					GenericStatisticsUtil wt50 = holder.getGenericStatisticsUtil(WAIT_TIME_50PCT);
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wt50.getMean()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wt50.getMedian()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wt50.getMax()));
					
					
					GenericStatisticsUtil wt90 = holder.getGenericStatisticsUtil(WAIT_TIME_90PCT);
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wt90.getMean()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wt90.getMedian()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wt90.getMax()));
					
					GenericStatisticsUtil wt95 = holder.getGenericStatisticsUtil(WAIT_TIME_95PCT);
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wt95.getMean()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wt95.getMedian()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wt95.getMax()));
					
					GenericStatisticsUtil wt99 = holder.getGenericStatisticsUtil(WAIT_TIME_99PCT);
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wt99.getMean()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wt99.getMedian()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wt99.getMax()));
					
					GenericStatisticsUtil wtavg = holder.getGenericStatisticsUtil(WAIT_TIME_AVG);
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wtavg.getMean()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wtavg.getMedian()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wtavg.getMax()));
					
					GenericStatisticsUtil wtmax = holder.getGenericStatisticsUtil(WAIT_TIME_MAX);
					// The max, min and standard deviation columns each contribute only a max. The
					// value is the largest figure recorded across the group's timestamps.
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wtmax.getMax()));									
					
					GenericStatisticsUtil wtmin = holder.getGenericStatisticsUtil(WAIT_TIME_MIN);
					// The min series is read with getMax, so this column shows the largest
					// per-interval minimum; for example, minimums 2, 5 and 3 give 5.
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wtmin.getMax()));	
					
					GenericStatisticsUtil wtstddev = holder.getGenericStatisticsUtil(WAIT_TIME_STD_DEV);
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(wtstddev.getMax()));	
					
					GenericStatisticsUtil error = holder.getGenericStatisticsUtil(ERROR_COUNT);
					// The error count comes last, after the wait-time figures.
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(error.getMax()));	
																						
					// Data is set before any image link, and the row is added to the table later
					// whether or not a chart is made.
					row.setData(rowData);
					
					// plot a graph only when the max active thread count is above MAX_TP_GRAPH_COUNT
					if(det.isPlotGraphsPerRow() && tpacm.getMax() > MAX_TP_GRAPH_COUNT){
						 // The chart shares one time axis, the group's timestamps, across three
						 // series: wait time, queue size and active thread count. Its size is the
						 // 750 by 350 set for the table.
						 BufferedImage img = PlotGraphs.createXYTimeImageForPrpcLog(holder.getMultiValueDateData(TIMESTAMP),holder.getMultiValueData(WAIT_TIME),
								 holder.getMultiValueData(QUEUE_SIZE),holder.getMultiValueData(THREADPOOL_ACTIVE_COUNT),
								 "WaitTime/QueueSize/Threadpool Data",det.getWidth(),det.getHeight());
						 
						  // Name parts: file key, file-type suffix, "_", the host name when
						  // enabled, the id, "_", the current image count, then a "_" timestamp
						  // when enabled. For example, key "tp", suffix "_x", id 4 and count 7
						  // with both options off give "tp_x_4_7.png" inside the image folder.
						  String fileLink = imgFolder + pa.getFileKey() +
						  pa.getFileTypeSuffix()+ "_" +
						  (pa.isAddHostName()? AbstractLogAnalyzer2.getHostName() : "") + id + "_" +
						  pa.getCurrentImageCount() +
						  (pa.isAddTimeStamp()? "_" + AbstractLogAnalyzer2.getTimeStamp() : "") + ".png";
						  
						  // The file is written at the absolute path, while the page links to the
						  // relative fileLink, so the page resolves images relative to the output
						  // directory.
						  String fileName = absOutDir + File.separator + fileLink;
						  File pngFile = new File(fileName); 
						  
						  // Opening with append set to false replaces any existing file of the
						  // same name.
						  OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile,false)); 
						  try
						  {
							  ChartUtilities.writeBufferedImageAsPNG(ost,img);
						  }
						  finally
						  {
							  // The stream is closed even when writing the PNG throws, and that
							  // exception still leaves process.
							  ost.close();
						  }
						 
						  // The link wraps the relative path in a centered img tag for the row's
						  // image cell.
						  row.addImageLink("<center> <img src=\"" + fileLink + "\"> </center>");
						 
					}
					 
					det.addRow(row);
				}
	 			
	 		 	// The finished table is taken out before the details are destroyed below.
	 		 	PerfUITable sTab = det.getPerfUITable();
	 			//**** CSV
					if (pa.isCsvEnabled())
					{
						try
						{
							// A CSV failure is printed and not rethrown, so the HTML table is
							// still added to the page.
							addCsvData(det.getTableCsvExportData());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					list.add(sTab);

					
					// set table entries  to null to free some space
					det = null;
					// Destroying the details at index i happens only after the table and CSV data
					// have been taken from them.
					conf.destroyDetails(i);
					
	 	      }
		    }
	 	    // Prints elapsed milliseconds for grouping, statistics, charts and CSV; writing the
	 	    // page comes after this.
	 	    System.out.println("Total Processing time taken : " + (System.currentTimeMillis() - time1));
			// The page holds the tables collected in list; with no matching table name it holds
			// none but is still written.
			PerfTablePage ptp = new PerfTablePage();
			ptp.addTable(list);
			// write the out to the file
			String oFile = pa.getAbsOutputFileName();
			// The page is written to the analyzer's absolute output file name; the image links
			// inside it are relative, using the prefix built above.
			ptp.writeTo(oFile);
	  		 
	  	 	}

	  }
