/*
 * Builds the HTTP client connection-pool summary page from parsed log data. The constructor
 * registers one table layout in a new output configuration. process groups every parsed element by
 * the configured key columns into GenericLogDataHolder objects keyed by LogDataKey2, and turns
 * each group into one row of counts, maxima, means and medians. The finished table can be exported
 * as CSV, its details are released from the configuration, and the page is written to the
 * analyzer's absolute output file. process casts the analyzer to HttpClientConPoolAnalyzer, so it
 * must be given one.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.GenericStatisticsUtil;
import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parent holds the analyzer, the parsed data and the output configuration that the constructor
 * sets and process reads back.
 */
public class HttpClientConPoolOutputWriter extends AbstractLogOutputWriter {

	/**
	 * Two-letter keys under which each element's values are stored in a GenericLogDataHolder;
	 * every key must stay distinct or two metrics would share one series.
	 */
	public static final String TIMESTAMP  = "TS";
	public static final String SERVICE    = "SR";
	public static final String NAME       = "NM";
	public static final String DEQUEUE_COUNT_TOTAL    = "DQ";
	public static final String ENQUEUE_COUNT_TOTAL    = "EQ";
	public static final String AVG_WAIT_TIME    = "AT";
	public static final String CONNECTIONS_IN_POOL_MAX    = "CP";
	public static final String CONNECTIONS_IN_USE_MAX    = "CU";
	public static final String ERROR_COUNT    = "EC";
	public static final String HOST_URL    = "HU";
	public static final String MAX_CONNECTIONS    = "MX";
	public static final String MAX_CONNECTIONS_PER_HOST    = "MH";
	public static final String NUM_CONNECTIONS    = "NC";
	public static final String QUEUE_SIZE    = "QS";
	public static final String WAIT_TIME_90    = "WZ";
	public static final String WAIT_TIME_95    = "WF";
	public static final String WAIT_TIME_99    = "WN";
	public static final String WAIT_TIME_MAX    = "WX";

	
	/**
	 * The analyzer and parsed data are stored before the configuration, so process can read all
	 * three through the parent's getters.
	 */
	public HttpClientConPoolOutputWriter(LogAnalyzer analyzer, LogParsedData pData) {
		super();
		setLogAnalyzer(analyzer);
		setLogParsedData(pData);
		// Each construction builds its own configuration, so every writer holds its own summary
		// table.
		LogOutputConfiguration conf = new LogOutputConfigurationImpl();
		/*
		 * Adding Summary Table Details
		 */
		TableDetails summary = new TableDetails();
		summary.setName("HTTP CLIENT CONNECTION POOL ANALYSIS SUMMARY");
		summary.setGrouping(true);
		summary.setAddGroupId(true);
		// These column positions form each row key in process, and their values also lead each
		// output row.
		summary.setGroupingDetails(HealthcheckLogAnalysisConstants.HTTP_GROUPING_DETAILS);
		summary.setCheckMinimumNumberOfDataToPlot(false);
		summary.setCollapsible(true);
		summary.setSortable(true);
		// The names must match, in order, the cells process appends: the key columns, then the
		// sample count, then the statistics.
		summary.setColumnNames(HealthcheckLogAnalysisConstants.HTTP_COLUMNS_SUMMARY);
		summary.setGraphTypes(HealthcheckLogAnalysisConstants.HTTP_SUMMARY_GRAPH);
		summary.setPlotGraphs(false);
		summary.setPlotGraphsPerRow(true);
		summary.setNumberOfGraphsPerRow(2);
		summary.setImageCollapsed(false);
		summary.setProcessSummary(true);
		summary.setHeight(400);
		summary.setWidth(850);
		// The index refers to the columns named above, so adding or removing a cell in process can
		// change which statistic the table sorts on.
		summary.setDefaultSortColumn(16);
		// This name must equal the one process compares against, or the table is never filled and
		// the page is written without it.
		conf.addTableDetails("HTTP CLIENT CONNECTION POOL ANALYSIS SUMMARY", summary);
		setLogOutputConfiguration(conf);
	}

	/**
	 * Runs in one pass: make sure the image folder exists, fill the summary table, then write the
	 * page. Elements that fail to parse are printed and skipped instead of stopping the run.
	 */
	@Override
	public void process() throws Exception {
		long time1 = System.currentTimeMillis();
		List<PerfUITable> list = new ArrayList<PerfUITable>();
		// Throws ClassCastException if the writer was built with a different analyzer type.
		HttpClientConPoolAnalyzer pa = (HttpClientConPoolAnalyzer) getLogAnalyzer();
		LogParsedData dat = getLogParsedData();
		LogOutputConfiguration conf = getLogOutputConfiguration();
		int dataSize = dat.getNumberOfData();
		// A failure to create the folder is ignored, and processing goes on whether or not the
		// folder exists.
		try {
			String absIm = pa.getAbsImagesFolder();
			File af = new File(absIm);
			if (!af.exists()) {
				af.mkdirs();
			}
		}
		catch (Exception ex) {
		}

		String imgFolder = pa.getImagesFolderForOutput();
		if (!StringParseUtility.isEmptyOrNull(imgFolder)) {
			imgFolder += File.separator;
		} else {
			imgFolder = "";
		}
		pa.getOutputDir();
		pa.getId();
		// Names and details are paired by loop index, so getAllTableNames and getTableDetails must
		// list them in the same order.
		String[] tabs = conf.getAllTableNames();
		for (int i = 0; i < tabs.length; i++) {
	 		String tName = tabs[i];
	 		TableDetails det = conf.getTableDetails(i);
	 		if (det == null) {
	 			continue;
	 		}
	 		// Only the summary table is filled; any other configured table is passed over and
	 		// never added to the page.
	 		if ("HTTP CLIENT CONNECTION POOL ANALYSIS SUMMARY".equalsIgnoreCase(tName)) {
	 			
	 			// One holder per distinct key. The HashMap keeps no insertion order, so rows come
	 			// out in its iteration order.
	 			Map<LogDataKey2, GenericLogDataHolder> pData = new HashMap<LogDataKey2,GenericLogDataHolder>();
	 			List<Integer> colGroups = det.getGroupingDetails();
	 			for (int j = 0; j < dataSize; j++)
	 			{
	 				LogParsedDataElement elem = dat.getData(j+1); // j+1 Since the indexing in LogParsedData starts from 1
	 				List<String> keyList = new ArrayList<String>();
	 				// Builds the group key from the element's values at the grouping positions;
	 				// for example, if the positions were 1 and 2, two elements with service svcA
	 				// and pool part poolX share one key whatever their timestamps.
	 				for(Integer indKey : colGroups) {
	 					keyList.add(elem.getDataAtPosition(indKey.intValue()));
	 				}
	 				LogDataKey2 lKey = new LogDataKey2(keyList);
	 				try {
	 					// Every value is parsed before any holder is touched, so an element that
	 					// throws anywhere here is dropped whole and never leaves the series out of
	 					// step.
	 					Date dt     = pa.parseDate(pa.transFormDate(elem.getDataAtPosition(0)));
						String service = elem.getDataAtPosition(1);
						// Joins positions 2 and 3 with a comma, e.g. "pool" and "host1" give
						// "pool,host1".
						String name = elem.getDataAtPosition(2) + ","
								+ elem.getDataAtPosition(3);
						// Positions 7, 8, 4 and 11 treat both "null" and an empty string as
						// missing. The other numeric positions treat only "null" as missing, so an
						// empty value there throws and the element is dropped. A missing value is
						// stored as -1, which only a max below reads, or as null for the wait
						// time and connection count, whose mean and median leave it out.
						double dequeue = (elem.getDataAtPosition(7).equals("null") || elem.getDataAtPosition(7).equals("")) ? -1 : Double
								.parseDouble(elem.getDataAtPosition(7));
						double enqueue = (elem.getDataAtPosition(8).equals("null") || elem.getDataAtPosition(8).equals("")) ? -1 : Double.parseDouble(elem
								.getDataAtPosition(8));
						Double avgWait = (elem.getDataAtPosition(4).equals("null") || elem.getDataAtPosition(4).equals("")) ? null : Double.parseDouble(elem
								.getDataAtPosition(4));
						double conInPool = elem.getDataAtPosition(5)
								.equals("null") ? -1 : Double.parseDouble(elem
								.getDataAtPosition(5));
						double conInUse = elem.getDataAtPosition(6).equals(
								"null") ? -1 : Double.parseDouble(elem
								.getDataAtPosition(6));
						double errorCount = elem.getDataAtPosition(9).equals(
								"null") ? -1 : Double.parseDouble(elem
								.getDataAtPosition(9));
						String hostUrl = elem.getDataAtPosition(10);

						double maxCon = ((elem.getDataAtPosition(11).equals("null")) || elem.getDataAtPosition(11).equals("")) ? -1 : Double.parseDouble(elem
								.getDataAtPosition(11));
						double maxConPerHost = elem.getDataAtPosition(12)
								.equals("null") ? -1 : Double.parseDouble(elem
								.getDataAtPosition(12));
						Double numCon = elem.getDataAtPosition(13).equals(
								"null") ? null : Double.parseDouble(elem
								.getDataAtPosition(13));
						double queueSize = elem.getDataAtPosition(14).equals(
								"null") ? -1 : Double.parseDouble(elem
								.getDataAtPosition(14));
						double waitTime90th = elem.getDataAtPosition(15)
								.equals("null") ? -1 : Double.parseDouble(elem
								.getDataAtPosition(15));
						double waitTime95th = elem.getDataAtPosition(16)
								.equals("null") ? -1 : Double.parseDouble(elem
								.getDataAtPosition(16));
						double waitTime99th = elem.getDataAtPosition(17)
								.equals("null") ? -1 : Double.parseDouble(elem
								.getDataAtPosition(17));
						double waitTimeMax = elem.getDataAtPosition(18)
								.equals("null") ? -1 : Double.parseDouble(elem
								.getDataAtPosition(18));

	 					// All series of a holder are appended together, so index k in every series
	 					// belongs to the same element.
	 					if (pData.containsKey(lKey)) {
	 						GenericLogDataHolder holder = pData.get(lKey);
	 						// A later element with the same key and an equal timestamp is ignored,
	 						// so the count column counts distinct timestamps per key, not
	 						// elements.
	 						if (!holder.getMultiValueDateData(TIMESTAMP).contains(dt)) {
		   						holder.addMultiValueDateData(TIMESTAMP,dt);
		   						holder.addMultiValueStringData(SERVICE,service);
		   						holder.addMultiValueStringData(NAME,name);
		   						holder.addMultiValueData(DEQUEUE_COUNT_TOTAL,dequeue);
		   						holder.addMultiValueData(ENQUEUE_COUNT_TOTAL,enqueue);
		   						holder.addMultiValueData(AVG_WAIT_TIME,avgWait);
		   						holder.addMultiValueData(CONNECTIONS_IN_POOL_MAX,conInPool);
		   						holder.addMultiValueData(CONNECTIONS_IN_USE_MAX,conInUse);
		   						holder.addMultiValueData(ERROR_COUNT,errorCount);
		   						holder.addMultiValueStringData(HOST_URL,hostUrl);
		   						holder.addMultiValueData(MAX_CONNECTIONS,maxCon);
		   						holder.addMultiValueData(MAX_CONNECTIONS_PER_HOST,maxConPerHost);
		   						holder.addMultiValueData(NUM_CONNECTIONS,numCon);
		   						holder.addMultiValueData(QUEUE_SIZE,queueSize);
		   						holder.addMultiValueData(WAIT_TIME_90,waitTime90th);
		   						holder.addMultiValueData(WAIT_TIME_95,waitTime95th);
		   						holder.addMultiValueData(WAIT_TIME_99,waitTime99th);
		   						holder.addMultiValueData(WAIT_TIME_MAX,waitTimeMax);
	 						}
	 					} else {
	 						GenericLogDataHolder holder = new GenericLogDataHolder();
	   						holder.addMultiValueDateData(TIMESTAMP,dt);
	   						holder.addMultiValueStringData(SERVICE,service);
	   						holder.addMultiValueStringData(NAME,name);
	   						holder.addMultiValueData(DEQUEUE_COUNT_TOTAL,dequeue);
	   						holder.addMultiValueData(ENQUEUE_COUNT_TOTAL,enqueue);
	   						holder.addMultiValueData(AVG_WAIT_TIME,avgWait);
	   						holder.addMultiValueData(CONNECTIONS_IN_POOL_MAX,conInPool);
	   						holder.addMultiValueData(CONNECTIONS_IN_USE_MAX,conInUse);
	   						holder.addMultiValueData(ERROR_COUNT,errorCount);
	   						holder.addMultiValueStringData(HOST_URL,hostUrl);
	   						holder.addMultiValueData(MAX_CONNECTIONS,maxCon);
	   						holder.addMultiValueData(MAX_CONNECTIONS_PER_HOST,maxConPerHost);
	   						holder.addMultiValueData(NUM_CONNECTIONS,numCon);
	   						holder.addMultiValueData(QUEUE_SIZE,queueSize);
	   						holder.addMultiValueData(WAIT_TIME_90,waitTime90th);
	   						holder.addMultiValueData(WAIT_TIME_95,waitTime95th);
	   						holder.addMultiValueData(WAIT_TIME_99,waitTime99th);
	   						holder.addMultiValueData(WAIT_TIME_MAX,waitTimeMax);
	   						pData.put(lKey, holder);
	 					}
	 				} catch (Exception ex) {
	 					ex.printStackTrace();
	 				}
	 			}
	   			for (LogDataKey2 key : pData.keySet()) {
	   				GenericLogDataHolder holder = pData.get(key);
	   				RowDetails row = new RowDetails();
	   				List<String> rowData = new ArrayList<String>();
	   				// Row layout: the key values, then the distinct-timestamp count, then the
	   				// statistics in the order appended below, which must match the configured
	   				// column names.
	   				List<String> keyElems = key.getDataList();
	   				for(String str : keyElems) {
	   					rowData.add(str);
	   				}
	   				/*
	   				 * Adding the rest of the columns
	   				 */
	   				rowData.add(holder.getMultiValueDateData(TIMESTAMP).size() + "");
	   				
	   				// Only the max of the dequeue and enqueue totals is reported, so each cell is
	   				// the highest running total seen in the group.
	   				GenericStatisticsUtil dequeue = holder.getGenericStatisticsUtil(DEQUEUE_COUNT_TOTAL);
	   				rowData.add(PerformanceManager.truncateNumberToThreeDigits(dequeue.getMax())+"");

	   				GenericStatisticsUtil enqueue = holder.getGenericStatisticsUtil(ENQUEUE_COUNT_TOTAL);
	   				rowData.add(PerformanceManager.truncateNumberToThreeDigits(enqueue.getMax())+"");

	   				GenericStatisticsUtil avtime = holder.getGenericStatisticsUtil(AVG_WAIT_TIME);
	   				rowData.add(PerformanceManager.truncateNumberToThreeDigits(avtime.getMean())+"");
	   				rowData.add(PerformanceManager.truncateNumberToThreeDigits(avtime.getMedian())+"");
	   				rowData.add(PerformanceManager.truncateNumberToThreeDigits(avtime.getMax())+"");

	   				GenericStatisticsUtil avtime90 = holder.getGenericStatisticsUtil(WAIT_TIME_90);
	   				rowData.add(PerformanceManager.truncateNumberToThreeDigits(avtime90.getMax())+"");
	   				GenericStatisticsUtil avtime95 = holder.getGenericStatisticsUtil(WAIT_TIME_95);
	   				rowData.add(PerformanceManager.truncateNumberToThreeDigits(avtime95.getMax())+"");
	   				GenericStatisticsUtil avtime99 = holder.getGenericStatisticsUtil(WAIT_TIME_99);
	   				rowData.add(PerformanceManager.truncateNumberToThreeDigits(avtime99.getMax())+"");
	   				GenericStatisticsUtil waittimemax = holder.getGenericStatisticsUtil(WAIT_TIME_MAX);
	   				rowData.add(PerformanceManager.truncateNumberToThreeDigits(waittimemax.getMax())+"");

	   				GenericStatisticsUtil maxconinuse = holder.getGenericStatisticsUtil(CONNECTIONS_IN_USE_MAX);
	   				rowData.add(PerformanceManager.truncateNumberToThreeDigits(maxconinuse.getMax())+"");

	   				GenericStatisticsUtil maxcon = holder.getGenericStatisticsUtil(MAX_CONNECTIONS);
	   				rowData.add(PerformanceManager.truncateNumberToThreeDigits(maxcon.getMax())+"");
	   				
	   				// Utilisation is the group's highest in-use count divided by its highest
	   				// configured maximum; e.g. a peak of 30 in use against a maximum of 50 gives
	   				// 0.6. The two peaks may come from different timestamps.
	   				rowData.add(PerformanceManager.truncateNumberToThreeDigits(maxconinuse.getMax()/maxcon.getMax())+"");

	   				GenericStatisticsUtil maxconph = holder.getGenericStatisticsUtil(MAX_CONNECTIONS_PER_HOST);
	   				rowData.add(PerformanceManager.truncateNumberToThreeDigits(maxconph.getMax())+"");
	   				
	   				GenericStatisticsUtil numcon = holder.getGenericStatisticsUtil(NUM_CONNECTIONS);
	   				// The connection count is reported as mean, median and max, while the pool
	   				// counts above report only a max.
	   				rowData.add(PerformanceManager.truncateNumberToThreeDigits(numcon.getMean())+"");
	   				rowData.add(PerformanceManager.truncateNumberToThreeDigits(numcon.getMedian())+"");
	   				rowData.add(PerformanceManager.truncateNumberToThreeDigits(numcon.getMax())+"");
	   				
	   				GenericStatisticsUtil queuesize = holder.getGenericStatisticsUtil(QUEUE_SIZE);
	   				rowData.add(PerformanceManager.truncateNumberToThreeDigits(queuesize.getMax())+"");
	   				
	   				GenericStatisticsUtil error = holder.getGenericStatisticsUtil(ERROR_COUNT);
	   				rowData.add(PerformanceManager.truncateNumberToThreeDigits(error.getMax())+"");

	   	   			// Adding the row to the table details is what puts it into both the UI table
	   	   			// and the CSV export.
	   	   			row.setData(rowData);
	   				det.addRow(row); 
	   				
	   			}
	   		    // The UI table is taken after every row is added, so it holds all groups.
	   		    PerfUITable sTab = det.getPerfUITable();

	   		 // CSV export runs only when enabled, and a failure is printed without stopping the
	   		 // page from being written.
	   		 if (pa.isCsvEnabled()) {
					try {
						addCsvData(det.getTableCsvExportData());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	   			list.add(sTab);
	   			det = null;
	   			// The details are released by index once the UI table exists; det is cleared first
	   			// so this method keeps no reference to them.
	   			conf.destroyDetails(i);
	   		}
	 		
	 	}
		System.out.println("Total Processing time taken : " + (System.currentTimeMillis() - time1));
		/*
		 * Preparing the final output
		 */
		PerfTablePage ptp = new PerfTablePage();
		// All collected tables go on one page; if no summary table was configured the list is
		// empty.
		ptp.addTable(list);
		String oFile = pa.getAbsOutputFileName();
		// The page is written once, after the loop, to the analyzer's absolute output file name.
		ptp.writeTo(oFile);

	}

}
