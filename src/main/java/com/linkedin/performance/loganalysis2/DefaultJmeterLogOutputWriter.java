/*
 * Turns parsed JMeter sample records into an HTML report with three tables: an overall summary,
 * per-label success statistics and per-label error messages. The constructor registers the three
 * table layouts on a LogOutputConfiguration. process() then walks the parsed rows in key order and
 * routes each sample into an all-samples holder and into success or failure holders, both as
 * totals and per label; error-message rows are attached to the label of the latest failing sample.
 * It then fills each configured table, writes PNG charts under the output directory, optionally
 * collects export and CSV data, and writes the page. Run start, end and duration sit in static
 * fields that each process() call resets, so every instance sees the values of the latest run.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jfree.chart.ChartUtilities;

/**

 * This is the formatter for default Jmeter log output.

 * This is for writing the analysis in chart format such as html.

 */

public class DefaultJmeterLogOutputWriter extends AbstractLogOutputWriter 

{



	

	/**
	 * Positions of the fields within a sample row (parser position 0), read in this order: elapsed
	 * time, epoch-millisecond timestamp, success flag, label, response code and byte count.
	 */
	private static int TIME_INDEX = 0;



	private static int DATE_INDEX = 1;



	private static int ERROR_INDEX = 2;

	

	private static int LABEL_INDEX = 3;

	

	private static int HTTPCODE_INDEX = 4;

	

	private static int BYTES_INDEX = 5;

	

	/**
	 * Position of the message text within an error-message row (parser position 1).
	 */
	private static int ERROR_MSG_INDEX = 0;

	

	/**
	 * Keys into the GenericLogDataHolder instances. Per-label holders keep DATE and TIME
	 * unprefixed but prefix counters and bytes with the label, so label "login" stores bytes under
	 * "loginKB" and its error count under "loginERRCNT".
	 */
	private static String TIME = "TS";

	

	private static String DATE = "DT";

	

	/**
	 * Counters for response codes 400 to 499 and 500 to 599. The all-samples holder uses them as
	 * they are, while the success and failure totals prefix them with "succ" and "fail".
	 */
	private static String HTTPCODE_400 = "RC400";

	

	private static String HTTPCODE_500 = "RC500";

	

	private static String KB = "KB";

	

	private static String ERROR_MSG = "ERRMSG";

	

	private static String ERROR_CNT = "ERRCNT";

	

	private static String COUNT = "COUNT";

	

    /**
     * Minute-truncated time of the first sample of the latest run; endTime holds the last sample's
     * time, and timeTaken the seconds between the two.
     */
    private static Date startTime = null;



    private static Date endTime = null;



    private static double timeTaken = 0;

    

    /**
     * Same minute pattern as the local formatter in process(), used for the second minute round
     * trip that yields dt.
     */
    private SimpleDateFormat _sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        

	/**
	 * Stores the analyzer and parsed data, then registers three table layouts under their constant
	 * names: a summary with one combined chart, a success table with a chart per label row, and an
	 * error table with no chart options set. process() matches on these names to decide how each
	 * table is filled.
	 */
	public DefaultJmeterLogOutputWriter(LogAnalyzer analyzer, LogParsedData pData)

	{

		this.setLogAnalyzer(analyzer);

		this.setLogParsedData(pData);

		//-- SET LOG OUTPUT CONFIGURATIONS.

		//-- ADD PERFORMANCE SUMMARY TABLE.

		LogOutputConfiguration conf = new LogOutputConfigurationImpl();

		// With per-row plotting off, process() adds a single chart row below the summary rows
		// instead of one image per row.
		TableDetails summary = new TableDetails();

		summary.setName(DefaultJmeterLogConstants.DEFAULT_PERFORMANCE_PAGE_SUMMARY);

		summary.setSortable(true);

		summary.setCollapsible(true);

		summary.setColumnNames(DefaultJmeterLogConstants.DEFAULT_PERFORMANCE_SUMMARY_COLUMNS);

	    summary.setWidth(DefaultJmeterLogConstants.DEFAULT_PERF_SUMMARY_WIDTH);

	    summary.setHeight(DefaultJmeterLogConstants.DEFAULT_PERF_SUMMARY_HEIGHT);

	    summary.setPlotGraphs(true);

	    summary.setPlotGraphsPerRow(false);

	    summary.setImageCollapsed(false);

	    summary.setNumberOfGraphsPerRow(1);

	    summary.setGrouping(true);

		conf.addTableDetails(DefaultJmeterLogConstants.DEFAULT_PERFORMANCE_PAGE_SUMMARY, summary);

		

		//-- ADD SUCCESS PAGE TABLE

	    TableDetails success_td = new TableDetails();

	    // Per-row plotting makes process() attach one chart image link to each label row of this
	    // table.
	    success_td.setName(DefaultJmeterLogConstants.DEFAULT_PERF_PAGE_SUCCESS);

	    success_td.setSortable(true);

	    success_td.setCollapsible(true);

	    success_td.setGrouping(true);

	    success_td.setPlotGraphs(true);

	    success_td.setNumberOfGraphsPerRow(1);

	    success_td.setAddGroupId(true);

	    success_td.setPlotGraphsPerRow(true);

	    success_td.setImageCollapsed(false);

	    success_td.setProcessSummary(true);

	    success_td.setCheckMinimumNumberOfDataToPlot(false);

	    success_td.setColumnNames(DefaultJmeterLogConstants.DEFAULT_PERF_PAGE_SUCCESS_COLUMNS);

	    success_td.setWidth(DefaultJmeterLogConstants.DEFAULT_SUCCESS_PAGE_WIDTH);

	    success_td.setHeight(DefaultJmeterLogConstants.DEFAULT_SUCCESS_PAGE_HEIGHT);

	    success_td.setGraphTypes(DefaultJmeterLogConstants.DEFAULT_PERF_PAGE_SUCCESS_GRAPH);

	    success_td.setGroupingDetails(DefaultJmeterLogConstants.DEFAULT_PERF_PAGE_SUCCESS_GROUPING);       	    

		conf.addTableDetails(DefaultJmeterLogConstants.DEFAULT_PERF_PAGE_SUCCESS, success_td);

		

		//-- ADD ERROR PAGE TABLE

	    TableDetails fail_td = new TableDetails();

	    fail_td.setName(DefaultJmeterLogConstants.DEFAULT_PERF_PAGE_ERR);

	    fail_td.setCollapsible(true);

	    fail_td.setSortable(true);

	    fail_td.setColumnNames(DefaultJmeterLogConstants.DEFAULT_PERF_PAGE_ERR_COLUMNS);

	    fail_td.setWidth(DefaultJmeterLogConstants.DEFAULT_ERR_PAGE_WIDTH);

	    fail_td.setHeight(DefaultJmeterLogConstants.DEFAULT_ERR_PAGE_HEIGHT);

	    conf.addTableDetails(DefaultJmeterLogConstants.DEFAULT_PERF_PAGE_ERR, fail_td);        

	    

	    // The configuration has to be set before process(), which reads the table names and
	    // details back from it.
	    this.setLogOutputConfiguration(conf);

	

	}

	

	/**
	 * Builds and writes the whole report in one pass: it aggregates the samples, fills each
	 * configured table in turn, then writes the page to the analyzer's output file. The cast means
	 * any analyzer that is not a DefaultJmeterLogAnalyzer2 fails here with ClassCastException.
	 * Parse errors and IO errors from the PNG writes propagate to the caller.
	 */
	@Override

	public void process() throws Exception 

	{

		List <PerfUITable> list = new ArrayList<PerfUITable>();

		DefaultJmeterLogAnalyzer2 da = (DefaultJmeterLogAnalyzer2)this.getLogAnalyzer();

		LogParsedData lpd = this.getLogParsedData();

		LogOutputConfiguration conf = this.getLogOutputConfiguration();

		long beginTime = System.currentTimeMillis();

		//-- Check if directory exist!

		try

		{

			// A failure to create the image folder is only printed, and processing continues.
			String absIm = da.getAbsImagesFolder();

			File af = new File(absIm);

			if (!af.exists())

			{

				af.mkdirs();

			}

		}

		catch(Exception e)

		{

			System.out.println("Exception thrown Image file DNE:"+e.getMessage());

		}

		// imgFolder is the relative prefix used in the img src links; joined to absOutDir, it also
		// forms the PNG path. An empty or null value puts images directly in the output directory.
		String imgFolder = da.getImagesFolderForOutput();

		if (!StringParseUtility.isEmptyOrNull(imgFolder))

			imgFolder = imgFolder + File.separator;

		else

			imgFolder = "";

		String absOutDir = da.getOutputDir();

		int pid = da.getId();

		// tabs[tab] and getTableDetails(tab) are read with the same index in the table loop below.
		String[] tabs = conf.getAllTableNames();

		Map<Integer,LogParsedDataElement> m = lpd.getAllData();
		
		// The TreeMap copy walks rows in ascending key order. Order matters because an
		// error-message row is credited to the label of the most recent failing sample before it.
		Map<Integer,LogParsedDataElement> tm = new TreeMap<Integer,LogParsedDataElement>(m);

		// holder_Data receives every sample, holder_succ and holder_fail split the samples by
		// outcome, and succMap and errMap hold one holder per label for each outcome.
		GenericLogDataHolder holder_succ = new GenericLogDataHolder();

		GenericLogDataHolder holder_fail = new GenericLogDataHolder();

		GenericLogDataHolder holder_Data = new GenericLogDataHolder();

		Map<String, GenericLogDataHolder> succMap = new HashMap<String, GenericLogDataHolder>();

		Map<String, GenericLogDataHolder> errMap = new HashMap<String, GenericLogDataHolder>();

		boolean hasFailed = false;

		boolean hasHttpCode400 = false;

		boolean hasHttpCode500 = false;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

		// failedLabel changes only on failing samples. A message row therefore goes to the latest
		// failing label even if successful samples came in between, and before any failure it is
		// empty.
		String failedLabel = "";
		
		int errCnt = 0;
		
		double time = 0.0;
		
		Date date = null;
		
		String err = null;
		
		String label = null;
		
		String rc = null;
		
		Double kb = 0.0;
		
		Date dt = null;
		
		int http_rc = 0;

		startTime = null;

		endTime = null;

		for (Integer keyTree: tm.keySet())

		{

			LogParsedDataElement dataElm = tm.get(keyTree);

			// Position 0 is a sample row, and each path through it ends in continue.
			if (dataElm.getParserPosition() == 0)

			{

				 // Double.parseDouble and Long.parseLong throw on malformed fields, which aborts
				 // process().
				 time = Double.parseDouble(dataElm.getDataAtPosition(TIME_INDEX));

				 // Formatting the epoch milliseconds with the minute pattern and parsing the
				 // result back drops seconds and milliseconds, so 10:03:27.500 becomes
				 // 10:03:00.000 in the local time zone. Samples are thereby bucketed per minute.
				 date = sdf.parse(sdf.format(Long.parseLong(dataElm.getDataAtPosition(DATE_INDEX))));			         

				 err = dataElm.getDataAtPosition(ERROR_INDEX);

				 label = dataElm.getDataAtPosition(LABEL_INDEX);

				 rc = dataElm.getDataAtPosition(HTTPCODE_INDEX);

				 // Bytes are turned into kilobytes: 2048 gives 2.0 and 512 gives 0.5.
				 kb = Double.parseDouble(dataElm.getDataAtPosition(BYTES_INDEX))/1024;

				 // dt goes through the same minute round trip, so it equals date.
				 dt = _sdf.parse(_sdf.format(date));

				 // startTime and endTime are static and are cleared at the start of each run.
				 // startTime is set from the first sample, while endTime tracks the last
				 // sample seen.
				 if (startTime == null)

					 startTime = dt;

				 endTime = dt;

				 // A success field of "false", in any case, marks the sample as failed; any other
				 // text counts as success.
				 if (err.equalsIgnoreCase("false"))

				 {

					 hasFailed = true;

					 failedLabel = label;

					 errCnt++;

				 }

				 else

				 {

					 hasFailed = false;      

				 }

				 // Both status flags are cleared first. When the response code contains
				 // "Non HTTP", the code is not parsed and both flags stay cleared. A non-numeric
				 // code parses to 0 and leaves both flags cleared.
				 hasHttpCode400 = false;
				 hasHttpCode500 = false;
				 if (!rc.contains("Non HTTP"))

				 {

					 try

					 {

						 http_rc = Integer.parseInt(rc);

					 }

					 catch(Exception e)

					 {

						 http_rc = 0;

					 }

					 // Only 4xx and 5xx set a flag. For example, 404 sets hasHttpCode400, 503 sets
					 // hasHttpCode500, and 200 sets neither.
					 if (http_rc >= 400 && http_rc < 500)

						 hasHttpCode400 = true;

					 else if (http_rc >= 500 && http_rc < 600)

						 hasHttpCode500  = true;

					 else

					 {

						 hasHttpCode400 = false;

						 hasHttpCode500 = false;

					 }

				 }

				 // The all-samples holder takes every sample regardless of outcome, so its count
				 // is the total behind overall throughput and overall error percentage.
				 holder_Data.addMultiValueDateData(DATE, date);

				 holder_Data.addMultiValueData(TIME, time);

				 if (hasHttpCode400)

					 holder_Data.incrementCounterDataType(HTTPCODE_400);

				 else if (hasHttpCode500)

					 holder_Data.incrementCounterDataType(HTTPCODE_500);

				 holder_Data.addMultiValueData(KB, kb);

				 // A failing sample updates the failure totals and its label's errMap entry and
				 // then continues, so it never reaches the success holders.
				 if (hasFailed)

				 {

					 holder_fail.addMultiValueDateData(DATE, date);

					 holder_fail.addMultiValueData(TIME, time);

					 if (hasHttpCode400)

						 holder_fail.incrementCounterDataType("fail"+HTTPCODE_400);

					 else if (hasHttpCode500)

						 holder_fail.incrementCounterDataType("fail"+HTTPCODE_500);

					 holder_fail.addMultiValueData(KB, kb);

					 holder_fail.incrementCounterDataType("fail"+ERROR_CNT);

					 // The first failure of a label creates its holder and later failures append
					 // to it; both branches record the same values.
					 if (errMap.containsKey(label))

					 {

						 GenericLogDataHolder holder = errMap.get(label);

						 holder.addMultiValueDateData(DATE, date);

						 holder.addMultiValueData(TIME, time);

						 if (hasHttpCode400)

							 holder.incrementCounterDataType(label+HTTPCODE_400);

						 else if (hasHttpCode500)

							 holder.incrementCounterDataType(label+HTTPCODE_500);

						 holder.addMultiValueData(label+KB, kb);

						 holder.incrementCounterDataType(label+ERROR_CNT);

						 holder = null;

						 continue;

					 }

					 else

					 {

						 GenericLogDataHolder holder = new GenericLogDataHolder();

						 holder.addMultiValueDateData(DATE, date);

						 holder.addMultiValueData(TIME, time);

						 if (hasHttpCode400)

							 holder.incrementCounterDataType(label+HTTPCODE_400);

						 else if (hasHttpCode500)

							 holder.incrementCounterDataType(label+HTTPCODE_500);

						 holder.addMultiValueData(label+KB, kb);

						 holder.incrementCounterDataType(label+ERROR_CNT);

						 errMap.put(label, holder);

						 holder = null;

						 continue;

					 }
				 }

				 // Success path: updates the totals, including the "succCOUNT" counter that later
				 // gives each label's share of successful samples.
				 holder_succ.addMultiValueDateData(DATE, date);

				 holder_succ.addMultiValueData(TIME, time);

				 if (hasHttpCode400)


					 holder_succ.incrementCounterDataType("succ"+HTTPCODE_400);

				 else if (hasHttpCode500)

					 holder_succ.incrementCounterDataType("succ"+HTTPCODE_500);

				 holder_succ.addMultiValueData(KB, kb);

				 holder_succ.incrementCounterDataType("succ"+COUNT);

				

				 // The first success of a label creates its succMap holder and later successes
				 // append to it, with a label-prefixed COUNT counter.
				 if (succMap.containsKey(label))

				 {

					 GenericLogDataHolder holder = succMap.get(label);

					 holder.addMultiValueDateData(DATE, date);

					 holder.addMultiValueData(TIME, time);

					 if (hasHttpCode400)

						 holder.incrementCounterDataType(label+HTTPCODE_400);

					 else if (hasHttpCode500)

						 holder.incrementCounterDataType(label+HTTPCODE_500);

					 holder.incrementCounterDataType(label+COUNT);

					 holder.addMultiValueData(label+KB, kb);

					 holder = null;

					 continue;

				 }

				 else

				 {

					 GenericLogDataHolder holder = new GenericLogDataHolder();

					 holder.addMultiValueDateData(DATE, date);

					 holder.addMultiValueData(TIME, time);

					 if (hasHttpCode400)

						 holder.incrementCounterDataType(label+HTTPCODE_400);

					 else if (hasHttpCode500)

						 holder.incrementCounterDataType(label+HTTPCODE_500);

					 holder.incrementCounterDataType(label+COUNT);

					 holder.addMultiValueData(label+KB, kb);

					 succMap.put(label, holder);

					 holder = null;

					 continue;

				 }  
				 
			}

			else if (dataElm.getParserPosition() == 1)

			{

				// A position-1 row carries an error message. It is added to failedLabel's holder
				// along with a per-label message counter. If that label has no errMap entry, for
				// example because no failure has been seen yet, the message is dropped.
				if (errMap.containsKey(failedLabel))

				{

					GenericLogDataHolder holder = errMap.get(failedLabel);

					String errMsg = dataElm.getDataAtPosition(ERROR_MSG_INDEX);

					holder.addMultiValueStringData(failedLabel+ERROR_MSG, errMsg);

					holder.incrementCounterDataType(failedLabel+ERROR_MSG+ERROR_CNT);

					holder = null;

					errMsg = null;

				}

			}

			else if (dataElm.getParserPosition() == 2)

			{

				// A position-2 row is only reported on the console.
				System.out.println("EMPTY HTTP SAMPLE NOTHING TO PROCESS");

			}	

		}

	   

		// timeTaken is in seconds between the first and last minute-truncated timestamps. For
		// example, 10:00 to 10:05 gives 300.0. When no position-0 row was seen, it is 0.
		if (startTime == null)
			startTime = endTime = new Date();
		// Worked numbers: start 10:00 and end 10:05 give (300000 ms) / 1000.0 = 300.0 seconds.
		timeTaken = (endTime.getTime() - startTime.getTime())/1000.0;        

		String tName = null;

		// Each table is filled according to its name, compared ignoring case. A table whose name
		// matches none of the three branches gets no rows and is not added to the page.
		for (int tab = 0; tab < tabs.length; tab++)

		{

			tName = tabs[tab];

			TableDetails td = conf.getTableDetails(tab);

			if (DefaultJmeterLogConstants.DEFAULT_PERFORMANCE_PAGE_SUMMARY.equalsIgnoreCase(tName))

			{

				// row is the overall summary row, and the success and error rows are embedded
				// beneath it.
				RowDetails row =  new RowDetails();

				if (holder_Data != null)

				{
					
					List<String> rData = new ArrayList<String>();

					GenericStatisticsUtil overAllUtil = holder_Data.getGenericStatisticsUtil(TIME);

					// The row is built only when TIME statistics exist for all samples.
					if (overAllUtil != null)

					{

						rData.add("Overall");

						// Values are appended in a fixed order that has to line up with the
						// configured column names: label, duration, throughput, count, mean, min,
						// max, median, 90th percentile, standard deviation, mean KB, total KB,
						// errors, error %, 4xx count, 5xx count.
						rData.add(""+timeTaken);

						double thru = 0;

						// Throughput is samples per second over the minute-truncated span, so 600
						// samples over 300.0 seconds give 2.0. A zero span gives 0 rather than
						// dividing by zero.
						if (timeTaken != 0)

							thru = overAllUtil.getCount()/timeTaken;

						else

							thru = 0;

						rData.add(""+PerformanceManager.truncateNumberToThreeDigits(thru));                            

						rData.add(""+PerformanceManager.truncateNumberToThreeDigits(overAllUtil.getCount()));

						rData.add(""+PerformanceManager.truncateNumberToThreeDigits(overAllUtil.getMean()));                        

						rData.add(""+PerformanceManager.truncateNumberToThreeDigits(overAllUtil.getMin()));

						rData.add(""+PerformanceManager.truncateNumberToThreeDigits(overAllUtil.getMax()));

						rData.add(""+PerformanceManager.truncateNumberToThreeDigits(overAllUtil.getMedian()));

						rData.add(""+PerformanceManager.truncateNumberToThreeDigits(overAllUtil.getNinetyPercentile()));

						rData.add(""+PerformanceManager.truncateNumberToThreeDigits(overAllUtil.getStandardDeviation()));

						GenericStatisticsUtil overAllUtil_bytes = holder_Data.getGenericStatisticsUtil(KB);

						rData.add(""+PerformanceManager.truncateNumberToThreeDigits(overAllUtil_bytes.getMean()));                        

						Double totBytes = 0.0;

						// Total kilobytes are summed from the raw KB list of every sample.
						for (int i =0; i < holder_Data.getMultiValueData(KB).size(); i++)

						{

							totBytes = totBytes + (Double)holder_Data.getMultiValueData(KB).get(i);	

						}
						
						rData.add(""+PerformanceManager.truncateNumberToThreeDigits(totBytes));

						rData.add(""+errCnt);

						// Error percentage over all samples: 5 errors among 200 samples give 2.5.
						Double perErr = (errCnt/ (double)overAllUtil.getCount())*100;

						rData.add(""+PerformanceManager.truncateNumberToThreeDigits(perErr));

						// A negative counter value is shown as 0.
						if (holder_Data.getCounterData(HTTPCODE_400) < 0)

							rData.add("0");

						else
							rData.add(""+(holder_Data.getCounterData(HTTPCODE_400)));

						if (holder_Data.getCounterData(HTTPCODE_500) < 0)

							rData.add("0");

						else

							rData.add(""+(holder_Data.getCounterData(HTTPCODE_500)));

						row.setData(rData);

						td.addRow(row);

						rData = null;

					}

				}

				if(holder_succ != null)

				{

					RowDetails row1 = new RowDetails();

					List<String> rData1 = new ArrayList<String>();

					GenericStatisticsUtil succUtil_time = holder_succ.getGenericStatisticsUtil(TIME);

					if (succUtil_time != null)

					{

						rData1.add("Success");                        

						rData1.add(""+timeTaken);

						double thru = 0;

						if (timeTaken != 0)

							thru = succUtil_time.getCount()/timeTaken;

						else

							thru = 0;

						rData1.add(""+PerformanceManager.truncateNumberToThreeDigits(thru));                            

						rData1.add(""+PerformanceManager.truncateNumberToThreeDigits(succUtil_time.getCount()));

						rData1.add(""+PerformanceManager.truncateNumberToThreeDigits(succUtil_time.getMean()));                        

						rData1.add(""+PerformanceManager.truncateNumberToThreeDigits(succUtil_time.getMin()));

						rData1.add(""+PerformanceManager.truncateNumberToThreeDigits(succUtil_time.getMax()));

						rData1.add(""+PerformanceManager.truncateNumberToThreeDigits(succUtil_time.getMedian()));

						rData1.add(""+PerformanceManager.truncateNumberToThreeDigits(succUtil_time.getNinetyPercentile()));

						rData1.add(""+PerformanceManager.truncateNumberToThreeDigits(succUtil_time.getStandardDeviation()));

						GenericStatisticsUtil succUtil_bytes = holder_succ.getGenericStatisticsUtil(KB);

						rData1.add(""+PerformanceManager.truncateNumberToThreeDigits(succUtil_bytes.getMean()));                        

						Double totBytes = 0.0;

						for (int i =0; i < holder_succ.getMultiValueData(KB).size(); i++)

						{

							totBytes = totBytes + (Double)holder_succ.getMultiValueData(KB).get(i);								

						}

						rData1.add(""+PerformanceManager.truncateNumberToThreeDigits(totBytes));

						// The success row reports zero errors and a 0 error percentage; its 4xx
						// and 5xx counts come from the "succ"-prefixed counters.
						rData1.add("0"); //errCnt                        

						Double perErr = (0/ (double)succUtil_time.getCount())*100;

						rData1.add(""+PerformanceManager.truncateNumberToThreeDigits(perErr));

						if (holder_succ.getCounterData("succ"+HTTPCODE_400) < 0)

							rData1.add("0");

						else
							rData1.add(""+(holder_succ.getCounterData("succ"+HTTPCODE_400)));

						if (holder_succ.getCounterData("succ"+HTTPCODE_500) < 0)

							rData1.add("0");

						else
							rData1.add(""+(holder_succ.getCounterData("succ"+HTTPCODE_500)));

						row1.setData(rData1);

						row.addEmbeddedRow(row1);

						rData1 = null;

						row1 = null;	

					}

				}

				if (holder_fail != null)

				{

					List<String> rData2 = new ArrayList<String>();

					RowDetails row2 = new RowDetails();

					GenericStatisticsUtil failUtil_time = holder_fail.getGenericStatisticsUtil(TIME);

					if (failUtil_time != null)

					{

						// The error row uses the failure totals. Its error count is the
						// "failERRCNT" counter, which grows once per failing sample.
						rData2.add("Error");

						rData2.add(""+timeTaken);

						double thru = 0;

						if (timeTaken != 0)

							thru = failUtil_time.getCount()/timeTaken;

						rData2.add(""+PerformanceManager.truncateNumberToThreeDigits(thru));                            

						rData2.add(""+PerformanceManager.truncateNumberToThreeDigits(failUtil_time.getCount()));

						rData2.add(""+PerformanceManager.truncateNumberToThreeDigits(failUtil_time.getMean()));                        

						rData2.add(""+PerformanceManager.truncateNumberToThreeDigits(failUtil_time.getMin()));

						rData2.add(""+PerformanceManager.truncateNumberToThreeDigits(failUtil_time.getMax()));

						rData2.add(""+PerformanceManager.truncateNumberToThreeDigits(failUtil_time.getMedian()));

						rData2.add(""+PerformanceManager.truncateNumberToThreeDigits(failUtil_time.getNinetyPercentile()));

						rData2.add(""+PerformanceManager.truncateNumberToThreeDigits(failUtil_time.getStandardDeviation()));
						
						GenericStatisticsUtil failUtil_bytes = holder_fail.getGenericStatisticsUtil(KB);

						rData2.add(""+PerformanceManager.truncateNumberToThreeDigits(failUtil_bytes.getMean()));  
						
						Double totBytes = 0.0;

						for (int i =0; i < holder_fail.getMultiValueData(KB).size(); i++)

						{

							totBytes = totBytes + (Double)holder_fail.getMultiValueData(KB).get(i);								

						}										

						rData2.add(""+PerformanceManager.truncateNumberToThreeDigits(totBytes));

						int failcnt = holder_fail.getCounterData("fail"+ERROR_CNT);

						rData2.add(""+failcnt);

						Double perErr = (double)(failcnt*100/failUtil_time.getCount());

						rData2.add(""+PerformanceManager.truncateNumberToThreeDigits(perErr));

						if (holder_fail.getCounterData("fail"+HTTPCODE_400) < 0)

							rData2.add("0");

						else
							rData2.add(""+(holder_fail.getCounterData("fail"+HTTPCODE_400)));

						if (holder_fail.getCounterData("fail"+HTTPCODE_500) < 0)

							rData2.add("0");

						else

							rData2.add(""+(holder_fail.getCounterData("fail"+HTTPCODE_500)));

						row2.setData(rData2);

						row.addEmbeddedRow(row2);

						rData2 = null;

						row2 = null;

					}

				}

				// One chart for the whole summary combines the success time and KB series with the
				// failure time series, sized by the table's width and height.
				if (td.isPlotGraphs())

				{

					Map<Integer,String> imageLnks = new HashMap<Integer, String>();

					BufferedImage image = null;

					if (holder_succ != null && holder_fail != null)

					{						

						image =  PlotGraphs.createXYTimeImageForJmeterLog(holder_succ.getMultiValueDateData(DATE), holder_succ.getMultiValueData(TIME), 

								holder_succ.getMultiValueData(KB),

								 holder_fail.getMultiValueDateData(DATE), holder_fail.getMultiValueData(TIME),

								"Throughput/Execution Time",td.getWidth(), td.getHeight(), true);

					}

					else if (holder_succ != null)

					{

						image =  PlotGraphs.createXYTimeImageForJmeterLog(holder_succ.getMultiValueDateData(DATE), holder_succ.getMultiValueData(TIME), 

								holder_succ.getMultiValueData(KB),

								 null, null,

								"Throughput/Execution Time",td.getWidth(), td.getHeight(), true);

					}  

					else if (holder_fail != null)

					{

						image =  PlotGraphs.createXYTimeImageForJmeterLog(null, null,null, 

								holder_fail.getMultiValueDateData(DATE), holder_fail.getMultiValueData(TIME),

								"Throughput/Execution Time",td.getWidth(), td.getHeight(), true);

					}											

					// The PNG name joins the analyzer's file key, suffix, optional host name, id,
					// current image count and optional timestamp. For example, with imgFolder
					// "img/", key "run", suffix "S", id 7, count 3 and no extras, the link is
					// "img/runS_7_3.png". The link stays relative for the HTML, and fileName adds
					// absOutDir for writing.
					String fileLink = imgFolder + da.getFileKey()+da.getFileTypeSuffix()+"_"										
							+ (da.isAddHostName()?AbstractLogAnalyzer2.getHostName():"")
							+ pid+"_"+da.getCurrentImageCount()									
							+ (da.isAddTimeStamp()?"_"+AbstractLogAnalyzer2.getTimeStamp():"")
							+ ".png";
					
					String fileName = absOutDir + File.separator + fileLink;

					File pngFile = new File (fileName);

					// Opening with append set to false overwrites any existing file of the same
					// name.
					OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));

					ChartUtilities.writeBufferedImageAsPNG(ost, image);
					ost.close();

					imageLnks.put(0, fileLink);

					// imgRow starts null, so the first branch runs: it builds one row whose single
					// cell spans all configured columns and holds the centred image.
					RowDetails imgRow = null;

					if (imgRow == null)

					{

						imgRow = new RowDetails();

						List <String> iData = new ArrayList<String>();
						
						iData.add("<center> <img src=\""+imageLnks.get(0)+"\"> </center>");

						imgRow.addColumnSpanDetail(1, td.getColumnNames().size());

						imgRow.setData(iData);

					}

					else

						imgRow.addImageLink("<center> <img src=\""+imageLnks.get(0)+"\"> </center>");

					td.addRow(imgRow);

					imgRow	= null; 

				}





				// The UI table is taken after all rows, including the image row, have been added.
				// Export and CSV data come from the same details, and CSV failures are only
				// printed.
				PerfUITable sTab = td.getPerfUITable();

				if (da.isExportEnabled())

					this.addExportData(td.getTableExportData());

				if (da.isCsvEnabled())

				{

					try

					{

						this.addCsvData(td.getTableCsvExportData());

					}

					catch(Exception e)

					{

						e.printStackTrace();

					}

				}

				list.add(sTab);

				td = null;

				row = null;

				// The details are released once their table is in the list, so td must not be used
				// after this call.
				conf.destroyDetails(tab);	

			}

			else

			{

				if (DefaultJmeterLogConstants.DEFAULT_PERF_PAGE_SUCCESS.equalsIgnoreCase(tName))

				{

					if (succMap.size() > 0)

					{

						// HashMap iteration means label rows come out in no fixed order.
						for (String key: succMap.keySet())

						{

							List<String> rData = new ArrayList<String>();

							RowDetails row = new RowDetails();

							GenericLogDataHolder tempHolder = succMap.get(key);

							GenericStatisticsUtil timeStat = tempHolder.getGenericStatisticsUtil(TIME);

							if (timeStat != null)

							{

								rData.add(key);                         			

								double thru = 0;

								if (timeTaken != 0)

									thru = timeStat.getCount()/timeTaken;

								rData.add(""+PerformanceManager.truncateNumberToThreeDigits(thru));                            

								rData.add(""+PerformanceManager.truncateNumberToThreeDigits(timeStat.getCount()));

								rData.add(""+PerformanceManager.truncateNumberToThreeDigits(timeStat.getMean()));                        

								rData.add(""+PerformanceManager.truncateNumberToThreeDigits(timeStat.getMin()));

								rData.add(""+PerformanceManager.truncateNumberToThreeDigits(timeStat.getMax()));

								rData.add(""+PerformanceManager.truncateNumberToThreeDigits(timeStat.getMedian()));

								rData.add(""+PerformanceManager.truncateNumberToThreeDigits(timeStat.getNinetyPercentile()));

								rData.add(""+PerformanceManager.truncateNumberToThreeDigits(timeStat.getStandardDeviation()));

								// Per-label bytes are stored under label+KB, unlike the totals,
								// which use plain KB.
								GenericStatisticsUtil byteStat = tempHolder.getGenericStatisticsUtil(key+KB);

								rData.add(""+PerformanceManager.truncateNumberToThreeDigits(byteStat.getMean()));

								Double totBytes = 0.0;

								for (int i = 0; i < tempHolder.getMultiValueData(key+KB).size(); i++)

								{

									totBytes = totBytes + (Double)tempHolder.getMultiValueData(key+KB).get(i);							

								}

								rData.add(""+PerformanceManager.truncateNumberToThreeDigits(totBytes));

								// The same label's error holder, if there is one, supplies the
								// error count and percentage. The denominator adds errors to
								// successes, so 90 successes and 10 errors give 10.0.
								GenericLogDataHolder tempHolder2 = errMap.get(key);

								if (tempHolder2 == null)

								{

									rData.add("0.0");

									rData.add("0");

								}

								else

								{

									rData.add(""+(tempHolder2.getCounterData(key+ERROR_CNT)));

									rData.add(""+PerformanceManager.truncateNumberToThreeDigits((tempHolder2.getCounterData(key+ERROR_CNT)*100.0/((double)timeStat.getCount()+tempHolder2.getCounterData(key+ERROR_CNT)))));                                

								}

								// The 4xx and 5xx columns come from the label's error holder when
								// it has one, and from its success holder otherwise. Zero or
								// missing counts are written as "0.0".
								if (tempHolder2 != null)

								{

									if (tempHolder2.getCounterData(key+HTTPCODE_400) > 0)

										rData.add(""+(tempHolder2.getCounterData(key+HTTPCODE_400)));

									else

										rData.add("0.0");

									if (tempHolder2.getCounterData(key+HTTPCODE_500) > 0)

										rData.add(""+(tempHolder2.getCounterData(key+HTTPCODE_500)));

									else

										rData.add("0.0");

								}

								else if (tempHolder != null)

								{

									if (tempHolder.getCounterData(key+HTTPCODE_400) > 0)

										rData.add(""+(tempHolder.getCounterData(key+HTTPCODE_400)));

									else

										rData.add("0.0");

									if (tempHolder.getCounterData(key+HTTPCODE_500) > 0)
									{

										rData.add(""+(tempHolder.getCounterData(key+HTTPCODE_500)));
										System.out.println("400 cnt:"+tempHolder.getCounterData(key+HTTPCODE_500));
									}

									else

										rData.add("0.0");

								}

								else
								{

									rData.add("0.0");

									rData.add("0.0");

								}								


								// Share of all successful samples: a label with 30 of 120 gives
								// 25.0.
								rData.add(""+PerformanceManager.truncateNumberToThreeDigits((tempHolder.getCounterData(key+COUNT)*100.0/holder_succ.getCounterData("succ"+COUNT))));

								row.setData(rData);

								// The label row is added to the table only inside this block, so
								// with plotting off it is built but never reaches the table.
								if (td.isPlotGraphs())

								{

									Map<Integer,String> imageLnks = new HashMap<Integer, String>();

									BufferedImage image;

									// The per-label chart includes that label's failure series
									// when it has any failures.
									if (tempHolder != null && tempHolder2 != null)

									{						

										image =  PlotGraphs.createXYTimeImageForJmeterLog(tempHolder.getMultiValueDateData(DATE), tempHolder.getMultiValueData(TIME), 

												tempHolder.getMultiValueData(key+KB),

												 tempHolder2.getMultiValueDateData(DATE), tempHolder2.getMultiValueData(TIME),

												"Throughput/Execution Time",td.getWidth(), td.getHeight(), true);

									}

									else

									{

										image =  PlotGraphs.createXYTimeImageForJmeterLog(tempHolder.getMultiValueDateData(DATE), tempHolder.getMultiValueData(TIME), 

												tempHolder.getMultiValueData(key+KB),

												null, null,

												"Throughput/Execution Time",td.getWidth(), td.getHeight(), true);

									}

									String fileLink = imgFolder + da.getFileKey()+da.getFileTypeSuffix()+"_"										
											+ (da.isAddHostName()?AbstractLogAnalyzer2.getHostName():"")
											+ pid+"_"+da.getCurrentImageCount()									
											+ (da.isAddTimeStamp()?"_"+AbstractLogAnalyzer2.getTimeStamp():"")
											+ ".png";
									
									String fileName = absOutDir + File.separator + fileLink;										

									File pngFile = new File (fileName);

									OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));

									ChartUtilities.writeBufferedImageAsPNG(ost, image);
									ost.close();

									imageLnks.put(0, fileLink);

									RowDetails imgRow = null;

									if (imgRow == null)

									{

										imgRow = new RowDetails();

										List <String> iData = new ArrayList<String>();
										
										
										iData.add("<center> <img src=\""+imageLnks.get(0)+"\"> </center>");

										imgRow.addColumnSpanDetail(1, td.getColumnNames().size());

										imgRow.setData(iData);

									}

									else

										imgRow.addImageLink("<center> <img src=\""+imageLnks.get(0)+"\"> </center>");

									// The chart reaches the page as an image link on the label row
									// itself.
									row.addImageLink("<center> <img src=\""+imageLnks.get(0)+"\"> </center>");

									td.addRow(row);

									row = null;

								}

								tempHolder = null;

								tempHolder2 = null;

							}


						}

					}

					if (errMap.size() > 0)

					{

						// add anything from the error list that was not added. in case the request failed.

						for (String key: errMap.keySet())				

						{
							// Labels that are also in succMap already have a row, error columns
							// included.
							if (succMap.containsKey(key))

								continue;


							List<String> rData = new ArrayList<String>();

							RowDetails row = new RowDetails();

							GenericLogDataHolder tempHolder = errMap.get(key);

							// Ten zero columns take the place of throughput through total KB so
							// the row lines up with the success columns. The error percentage is
							// 100 and the success share is 0.
							rData.add(key); 

							rData.add("0");                            

							rData.add("0");

							rData.add("0");                        

							rData.add("0");

							rData.add("0");

							rData.add("0");

							rData.add("0");

							rData.add("0");

							rData.add("0");                                                                               

							rData.add("0");

							if (tempHolder == null)

							{

								rData.add("0.0");

								rData.add("0");

							}

							else

							{

								rData.add(""+(tempHolder.getCounterData(key+ERROR_CNT)));

								rData.add("100");

							}

							if (tempHolder != null)

							{

								if (tempHolder.getCounterData(key+HTTPCODE_400) > 0)

									rData.add(""+(tempHolder.getCounterData(key+HTTPCODE_400)));

								else

									rData.add("0.0");

								if (tempHolder.getCounterData(key+HTTPCODE_500) > 0)

									rData.add(""+(tempHolder.getCounterData(key+HTTPCODE_500)));

								else

									rData.add("0.0");

							}

							else
							{

								rData.add("0.0");

								rData.add("0.0");

							}								

							rData.add("0");

							row.setData(rData);

							if (td.isPlotGraphs())

							{

								Map<Integer,String> imageLnks = new HashMap<Integer, String>();

								BufferedImage image = null;


								// Only the failure series is charted for a label that never
								// succeeded.
								if (tempHolder != null)

								{

									image =  PlotGraphs.createXYTimeImageForJmeterLog(null, null,null, 

											tempHolder.getMultiValueDateData(DATE), tempHolder.getMultiValueData(TIME),

											"Throughput/Execution Time",td.getWidth(), td.getHeight(), true);

								}


								String fileLink = imgFolder + da.getFileKey()+da.getFileTypeSuffix()+"_"										
										+ (da.isAddHostName()?AbstractLogAnalyzer2.getHostName():"")
										+ pid+"_"+da.getCurrentImageCount()									
										+ (da.isAddTimeStamp()?"_"+AbstractLogAnalyzer2.getTimeStamp():"")
										+ ".png";
								
								String fileName = absOutDir + File.separator + fileLink;										

								File pngFile = new File (fileName);

								OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));

								ChartUtilities.writeBufferedImageAsPNG(ost, image);
								ost.close();

								imageLnks.put(0, fileLink);

								RowDetails imgRow = null;

								if (imgRow == null)

								{

									imgRow = new RowDetails();

									List <String> iData = new ArrayList<String>();
									
									
									iData.add("<center> <img src=\""+imageLnks.get(0)+"\"> </center>");

									imgRow.addColumnSpanDetail(1, td.getColumnNames().size());

									imgRow.setData(iData);

								}

								else

									imgRow.addImageLink("<center> <img src=\""+imageLnks.get(0)+"\"> </center>");

								row.addImageLink("<center> <img src=\""+imageLnks.get(0)+"\"> </center>");

								td.addRow(row);

								row = null;

								
							}

							tempHolder = null;								
							
						}							

					}					

					PerfUITable sTab = td.getPerfUITable();

					if (da.isExportEnabled())

						this.addExportData(td.getTableExportData());

					if (da.isCsvEnabled())

					{

						try

						{

							this.addCsvData(td.getTableCsvExportData());

						}

						catch(Exception e)

						{

							e.printStackTrace();

						}

					}

					list.add(sTab);

					td = null;

					conf.destroyDetails(tab);					

				}

				else if (DefaultJmeterLogConstants.DEFAULT_PERF_PAGE_ERR.equalsIgnoreCase(tName))

				{

					if (errMap.size() > 0)

					{                    	

						for (String key : errMap.keySet())

						{
							List<String> rData = new ArrayList<String>();

							RowDetails row = new RowDetails();

							GenericLogDataHolder tempHolder = errMap.get(key);

							List<String> msgs = tempHolder.getMultiValueStringData(key+ERROR_MSG);

							// Messages are counted per distinct text, so [A, A, B] gives {A=2,
							// B=1}.
							Map<String, Integer> msgMap = new HashMap<String, Integer>();

							int m1;                             

							int ecnt;

							if (msgs != null)

							{

								for (m1 = 0; m1 < msgs.size(); m1++)

								{

									String tempMsg = msgs.get(m1);

									if (msgMap.containsKey(tempMsg))

									{

										ecnt = msgMap.get(tempMsg);

										msgMap.put(tempMsg, ecnt+1);

									}

									else

									{

										msgMap.put(msgs.get(m1), 1);

									}   

								}

							}
							
							
							// With exactly one distinct message, the row names that message and
							// reports the label's message counter, or "NA" when that counter is
							// not positive. Otherwise, including when the label has no messages at
							// all, the row reads "Multiple Messages" and each distinct message
							// becomes an embedded row with its count.
							if (msgMap.size() ==1)
							{
							for (String errKey : msgMap.keySet())
							{
							rData.add(key);

							rData.add(errKey);

							if (tempHolder.getCounterData(key+ERROR_MSG+ERROR_CNT) > 0)

								rData.add(""+tempHolder.getCounterData(key+ERROR_MSG+ERROR_CNT));

							else

								rData.add("NA");                  

							if (tempHolder.getCounterData(key+HTTPCODE_400) > 0)

								rData.add(""+(tempHolder.getCounterData(key+HTTPCODE_400)));

							else

								rData.add("0");

							if (tempHolder.getCounterData(key+HTTPCODE_500) > 0)

								rData.add(""+(tempHolder.getCounterData(key+HTTPCODE_500)));

							else

								rData.add("0");                            

							row.setData(rData);                            
						}
							
							}
														
							else
							{	
								rData.add(key);
							
								rData.add("Multiple Messages");

								// The count column shows the label's failure count when message
								// rows were seen, and otherwise the message counter itself.
								if (tempHolder.getCounterData(key+ERROR_MSG+ERROR_CNT) > 0)

									rData.add(""+tempHolder.getCounterData(key+ERROR_CNT));

								else

									rData.add(""+tempHolder.getCounterData(key+ERROR_MSG+ERROR_CNT));                  

								if (tempHolder.getCounterData(key+HTTPCODE_400) > 0)

									rData.add(""+(tempHolder.getCounterData(key+HTTPCODE_400)));

								else

									rData.add("0");

								if (tempHolder.getCounterData(key+HTTPCODE_500) > 0)

									rData.add(""+(tempHolder.getCounterData(key+HTTPCODE_500)));

								else

									rData.add("0");                            

								row.setData(rData);                            

								Iterator<String> msgItr = msgMap.keySet().iterator();

								while (msgItr.hasNext())

								{
									String errKeyString = msgItr.next();

									RowDetails extRow = new RowDetails();

									// Embedded rows keep five cells, left blank for the label and
									// the status counts, so they align with the parent row.
									List<String> tempData = new ArrayList<String>();

									tempData.add("");

									tempData.add(errKeyString);

									tempData.add(""+msgMap.get(errKeyString));

									tempData.add("");

									tempData.add("");

									extRow.setData(tempData);

									row.addEmbeddedRow(extRow); 

								}                            

							}

							td.addRow(row);

							tempHolder = null;

							msgs = null;

							msgMap = null;

							row = null;                        

						}                                 

					}

					PerfUITable sTab = td.getPerfUITable();

					if (da.isExportEnabled())

						this.addExportData(td.getTableExportData());

					if (da.isCsvEnabled())
					{

						try

						{

							this.addCsvData(td.getTableCsvExportData());

						}

						catch(Exception e)

						{

							e.printStackTrace();

						}

					}

					list.add(sTab);

					td = null;

					conf.destroyDetails(tab);                                                

				}
								
			}
			

		}

		// The page gets the optional processing text first, then all tables in configuration
		// order. It is written to the analyzer's absolute output file.
		PerfTablePage ptp = new PerfTablePage();  

		if (da.isAddProcessingDetailsText())

		{

			ptp.addHtmlContent(da.getProcessingDetailsText(), false, false);                

		}

		ptp.addTable(list);  

		String oFile = da.getAbsOutputFileName();

		ptp.writeTo(oFile);

		// Elapsed wall-clock time for the whole process() call, measured from beginTime.
		System.out.println("DefaultJmeterLogOutputWriter took "+(System.currentTimeMillis()-beginTime)+" ms for writing html file.");

	
	}

}
