/*
 * Turns parsed PRPC log records into one HTML summary table, with an optional time-series chart
 * per row. The constructor registers a single table configuration. process walks the configured
 * tables and handles only the one with that name. It groups records by the configured grouping
 * columns into holders of time-stamped series, reduces each series to statistics for one row, and
 * writes a PNG per row when enabled. It optionally adds CSV export data, then writes every built
 * table to the analyzer's output file. The analyzer passed in must be a PrpcLogAnalyzer, since
 * process casts it.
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

public class PrpcLogOutputWriter extends AbstractLogOutputWriter
{
	/**
	 * Keys under which each group holder stores one series per log column; the same key must be
	 * used to add values and to read statistics back.
	 */
	public static final String TIMESTAMP = "TS";
	public static final String AVG_WAIT_TIME = "AW";
	public static final String ERROR = "ER";
	public static final String QUEUE_REMAINING = "QR";
	public static final String QUEUE_SIZE = "QS";
	public static final String THREADPOOL_ACTIVE = "TA";
	public static final String THREADPOOL_MAX_SIZE = "TM";
	public static final String THREADPOOL_SIZE = "TZ";
	public static final String TOTAL_REQ = "TR";
	public static final String CUR_THREADPOOL_ACTIVE = "CA";

	/**
	 * Only this table is configured, and process skips any table not named this way (ignoring
	 * case), so the two name literals must stay equal. The width and height set here are later
	 * used as the pixel size of each row chart.
	 */
	public PrpcLogOutputWriter(LogAnalyzer analyzer, LogParsedData pData)
	{
		setLogAnalyzer(analyzer);
		setLogParsedData(pData);
		LogOutputConfiguration conf = new LogOutputConfigurationImpl();

		TableDetails summary = new TableDetails();
		summary.setName("PRPC ANALYSIS SUMMARY");
		summary.setGrouping(true);
		summary.setAddGroupId(true);
		summary.setGroupingDetails(HealthcheckLogAnalysisConstants.PRPC_GROUPING_DETAILS);
		summary.setCheckMinimumNumberOfDataToPlot(false);
		summary.setCollapsible(true);
		summary.setSortable(true);
		summary.setColumnNames(HealthcheckLogAnalysisConstants.PRPC_COLUMNS_SUMMARY);
		summary.setGraphTypes(HealthcheckLogAnalysisConstants.PRPC_SUMMARY_GRAPH);
		summary.setPlotGraphs(false);
		summary.setPlotGraphsPerRow(true);
		summary.setNumberOfGraphsPerRow(2);
		summary.setImageCollapsed(false);
		summary.setProcessSummary(true);
		summary.setHeight(400);
		summary.setWidth(850);
		summary.setDefaultSortColumn(5);
		conf.addTableDetails("PRPC ANALYSIS SUMMARY", summary);
		setLogOutputConfiguration(conf);
	}

	@Override
	public void process() throws Exception
	{
		long time1 = System.currentTimeMillis();
		List<PerfUITable> list = new ArrayList<PerfUITable>();
		PrpcLogAnalyzer pa = (PrpcLogAnalyzer)getLogAnalyzer();
		LogParsedData dat = getLogParsedData();
		LogOutputConfiguration conf = getLogOutputConfiguration();
		int dataSize = dat.getNumberOfData();
		try
		{
			// Creates the image folder up front so the PNG writes below have a target; any failure
			// here is swallowed and processing continues.
			String absIm = pa.getAbsImagesFolder();
			File af = new File(absIm);
			if(!af.exists())
			{
				af.mkdirs();
			}
		}
		catch(Exception ignore)
		{
		}
		String imgFolder = pa.getImagesFolderForOutput();
		// A non-empty image folder gets a trailing separator so it can prefix file names directly;
		// otherwise links are bare file names relative to the output directory.
		if(!StringParseUtility.isEmptyOrNull(imgFolder))
		{
			imgFolder = imgFolder + File.separator;
		}
		else
		{
			imgFolder = "";
		}

		String absOutDir = pa.getOutputDir();
		int pid = pa.getId();
		String[] tabs = conf.getAllTableNames();

		for(int i = 0; i < tabs.length; i++)
		{
			String tName = tabs[i];

			// get the name of table to know the table details
			TableDetails det = conf.getTableDetails(i);

			// Table details are looked up by index, so the i-th name and the i-th details must
			// describe the same table.
			if(det != null && "PRPC ANALYSIS SUMMARY".equalsIgnoreCase(tName))
			{
				// log data key 2 is good enough to hold the data
				Map<LogDataKey2, GenericLogDataHolder> pData =
				    new HashMap<LogDataKey2, GenericLogDataHolder>();

				List<Integer> colGroups = det.getGroupingDetails();

				for(int j = 0; j < dataSize; j++)
				{
					// Parsed records are fetched with 1-based indexes, hence j + 1.
					LogParsedDataElement elem = dat.getData(j + 1);
					List<String> keyList = new ArrayList<String>();

					// The values at the grouping positions, in configured order, form the key;
					// records with equal values at every grouping position fall into the same
					// holder.
					for(Integer indKey : colGroups)
					{
						keyList.add(elem.getDataAtPosition(indKey));
					}

					LogDataKey2 lKey = new LogDataKey2(keyList);

					// Position 0 holds the timestamp and positions 3 to 11 the numeric columns;
					// any value that Double.parseDouble rejects throws and aborts process.
					Date dt = pa.parseDate(pa.transFormDate(elem.getDataAtPosition(0)));
					double avgWait = Double.parseDouble(elem.getDataAtPosition(3));
					double error = Double.parseDouble(elem.getDataAtPosition(4));
					double queueRemaining = Double.parseDouble(elem.getDataAtPosition(5));
					double queueSize = Double.parseDouble(elem.getDataAtPosition(6));
					double threadpoolActive = Double.parseDouble(elem.getDataAtPosition(7));
					double threadpoolMax = Double.parseDouble(elem.getDataAtPosition(8));
					double threadpoolSize = Double.parseDouble(elem.getDataAtPosition(9));
					double totalReq = Double.parseDouble(elem.getDataAtPosition(10));
					// The literal text null in position 11 is stored as -1 so this series stays
					// the same length as the others; if every value in a group is null, the
					// maximum reported for it is -1.
					double curThreadpoolActive =
					    ((elem.getDataAtPosition(11).equals("null")) ? -1 :
					     Double.parseDouble(elem.getDataAtPosition(11)));

					if(pData.containsKey(lKey))
					{
						GenericLogDataHolder holder = pData.get(lKey);
						// A timestamp already seen for this group drops the whole record, keeping
						// one point per time and every series in the group the same length. For
						// example, two records for the same group at the same time keep only the
						// first.
						if(!holder.getMultiValueDateData(TIMESTAMP).contains(dt))
						{
							holder.addMultiValueDateData(TIMESTAMP, dt);
							holder.addMultiValueData(AVG_WAIT_TIME, avgWait);
							holder.addMultiValueData(ERROR, error);
							holder.addMultiValueData(QUEUE_REMAINING, queueRemaining);
							holder.addMultiValueData(QUEUE_SIZE, queueSize);
							holder.addMultiValueData(THREADPOOL_ACTIVE, threadpoolActive);
							holder.addMultiValueData(THREADPOOL_MAX_SIZE, threadpoolMax);
							holder.addMultiValueData(THREADPOOL_SIZE, threadpoolSize);
							holder.addMultiValueData(TOTAL_REQ, totalReq);
							holder.addMultiValueData(CUR_THREADPOOL_ACTIVE, curThreadpoolActive);
						}
					}
					else
					{
						GenericLogDataHolder holder = new GenericLogDataHolder();

						holder.addMultiValueDateData(TIMESTAMP, dt);
						holder.addMultiValueData(AVG_WAIT_TIME, avgWait);
						holder.addMultiValueData(ERROR, error);
						holder.addMultiValueData(QUEUE_REMAINING, queueRemaining);
						holder.addMultiValueData(QUEUE_SIZE, queueSize);
						holder.addMultiValueData(THREADPOOL_ACTIVE, threadpoolActive);
						holder.addMultiValueData(THREADPOOL_MAX_SIZE, threadpoolMax);
						holder.addMultiValueData(THREADPOOL_SIZE, threadpoolSize);
						holder.addMultiValueData(TOTAL_REQ, totalReq);
						holder.addMultiValueData(CUR_THREADPOOL_ACTIVE, curThreadpoolActive);

						pData.put(lKey, holder);
					}
				}

				// Rows come out in HashMap iteration order; ordering is left to the table, which
				// is marked sortable.
				for(LogDataKey2 key : pData.keySet())
				{
					GenericLogDataHolder holder = pData.get(key);
					RowDetails row = new RowDetails();
					List<String> rowData = new ArrayList<String>();

					List<String> keyElems = key.getDataList();

					// Cells are appended by position, so this order (group key values, sample
					// count, then the statistics) is what lines them up with the configured column
					// names.
					for(String str : keyElems)
					{
						rowData.add(str);
					}

					// The sample count per group equals the number of distinct timestamps kept.
					rowData.add((holder.getMultiValueDateData(TIMESTAMP).size() + ""));
					GenericStatisticsUtil avtime = holder.getGenericStatisticsUtil(AVG_WAIT_TIME);
					rowData.add(("" +
					             PerformanceManager.truncateNumberToThreeDigits(avtime.getMean())));
					rowData.add(("" +
					             PerformanceManager.truncateNumberToThreeDigits(avtime.getMedian())));
					rowData.add(("" +
					             PerformanceManager.truncateNumberToThreeDigits(avtime.getMax())));
					rowData.add((""+
					             PerformanceManager.truncateNumberToThreeDigits(avtime.getNthPercentile(95))));

					GenericStatisticsUtil queueremaining = holder.getGenericStatisticsUtil(QUEUE_REMAINING);
					rowData.add(("" +
					             PerformanceManager.truncateNumberToThreeDigits(queueremaining.getMean())));
					rowData.add(("" +
					             PerformanceManager.truncateNumberToThreeDigits(queueremaining.getMin())));

					GenericStatisticsUtil queuesize = holder.getGenericStatisticsUtil(QUEUE_SIZE);
					rowData.add(("" +
					             PerformanceManager.truncateNumberToThreeDigits(queuesize.getMean())));

					GenericStatisticsUtil curthreadpoolactive = holder.getGenericStatisticsUtil(CUR_THREADPOOL_ACTIVE);
					rowData.add(("" +
					             PerformanceManager.truncateNumberToThreeDigits(curthreadpoolactive.getMax())));

					GenericStatisticsUtil threadpoolactive = holder.getGenericStatisticsUtil(THREADPOOL_ACTIVE);
					rowData.add(("" +
					             PerformanceManager.truncateNumberToThreeDigits(threadpoolactive.getMean())));
					rowData.add(("" +
					             PerformanceManager.truncateNumberToThreeDigits(threadpoolactive.getMedian())));
					rowData.add(("" +
					             PerformanceManager.truncateNumberToThreeDigits(threadpoolactive.getMax())));

					GenericStatisticsUtil threadpoolmaxsize = holder.getGenericStatisticsUtil(THREADPOOL_MAX_SIZE);
					rowData.add(("" +
					             PerformanceManager.truncateNumberToThreeDigits(threadpoolmaxsize.getMax())));

					GenericStatisticsUtil threadpoolsize = holder.getGenericStatisticsUtil(THREADPOOL_SIZE);
					rowData.add(("" +
					             PerformanceManager.truncateNumberToThreeDigits(threadpoolsize.getMean())));
					rowData.add(("" +
					             PerformanceManager.truncateNumberToThreeDigits(threadpoolsize.getMedian())));
					rowData.add(("" +
					             PerformanceManager.truncateNumberToThreeDigits(threadpoolsize.getMax())));

					// Total requests are reported as the holder's boundary difference, added
					// without the three-digit truncation used for the other cells.
					rowData.add((holder.getMultiValueDataBoundaryDifference(TOTAL_REQ) + ""));

					GenericStatisticsUtil error = holder.getGenericStatisticsUtil(ERROR);
					rowData.add(("" +
					             PerformanceManager.truncateNumberToThreeDigits(error.getMax())));

					row.setData(rowData);

					// add images if the details says so
					if(det.isPlotGraphsPerRow())
					{
						// make the graph image
						BufferedImage img =
						    PlotGraphs.createXYTimeImageForPrpcLog(holder.getMultiValueDateData(TIMESTAMP),
						                                           holder.getMultiValueData(AVG_WAIT_TIME),
						                                           holder.getMultiValueData(QUEUE_SIZE),
						                                           holder.getMultiValueData(THREADPOOL_ACTIVE),
						                                           "WaitTime/QueueSize/Threadpool Data",
						                                           det.getWidth(),
						                                           det.getHeight());
						// Example: image folder images/, file key app, suffix dat, no host name,
						// id 3, image count 7 and no timestamp give images/appdat_3_7.png. With
						// host name h1, the host and id run together as appdat_h13_7.png.
						String fileLink = imgFolder +
						    pa.getFileKey() +
						    pa.getFileTypeSuffix() +
						    "_" +
						    ((pa.isAddHostName() ? AbstractLogAnalyzer2.getHostName() : "")) +
						    (pid) +
						    "_" +
						    pa.getCurrentImageCount() +
						    ((pa.isAddTimeStamp() ? ("_" + AbstractLogAnalyzer2.getTimeStamp()) :
						      "")) + ".png";

						// The PNG is written under the output directory, while the row keeps the
						// relative link.
						String fileName = absOutDir + File.separator + fileLink;
						File pngFile = new File(fileName);
						// Opening with append false overwrites an existing file of the same name;
						// the finally block closes the stream even if encoding throws.
						OutputStream ost =
						    new BufferedOutputStream(new FileOutputStream(pngFile, false));
						try
						{
							ChartUtilities.writeBufferedImageAsPNG(ost, img);
						}
						finally
						{
							ost.close();
						}
						row.addImageLink("<center> <img src=\"" + fileLink + "\"> </center>");
					}

					det.addRow(row);
				}
				// The UI table must be taken from the details before destroyDetails releases them.
				PerfUITable sTab = det.getPerfUITable();

				// CSV export failures are printed and ignored so the HTML page is still written.
				if(pa.isCsvEnabled())
				{
					// process the csv export data
					try
					{
						addCsvData(det.getTableCsvExportData());
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}

				list.add(sTab);
				det = null; // free up memory
				conf.destroyDetails(i); // free the memory
			}
		}

		System.out.println("Total Processing time taken : " +
		                   (System.currentTimeMillis() - time1));
		// All collected tables go onto one page written to the analyzer's absolute output file
		// name; if no table matched, the page gets an empty list.
		PerfTablePage ptp = new PerfTablePage();
		ptp.addTable(list);
		String oFile = pa.getAbsOutputFileName();
		ptp.writeTo(oFile);
	}
}
