/*
 * Turns the analyzer's parsed memcached rows into one HTML summary table with trend charts for
 * each group. The constructor registers a single TableDetails named MEMCACHED ANALYSIS SUMMARY,
 * giving its grouping columns, column names, sort column and chart size. process() groups parsed
 * elements by those columns into GenericLogDataHolder series and reduces each group to one table
 * row. It writes two PNG charts per row under the images folder, then writes the collected tables
 * to the analyzer's output file. The writer reads the analyzer's id, folders and naming flags, so
 * the analyzer must be configured and have parsed before process() runs.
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

public class MemcachedLogOutputWriter extends AbstractLogOutputWriter {
	// keys
	public static final String SERVICE = "SV";
	/**
	 * These are the series keys inside each group's GenericLogDataHolder. For every accepted input
	 * line, one value is appended under each key.
	 */
	public static final String TIMESTAMP = "TS";
	public static final String CACHE_HIT_RATIO = "CHR";
	public static final String CURRENT_ITEMS = "CI";
	public static final String CURRENT_NUM_BYTES = "CB";
	public static final String MAX_BYTES_LIMIT = "MB";
	public static final String EVICTIONS = "EV";
	public static final String NUM_HITS = "HT";
	public static final String NUM_MISSES = "MS";

	/**
	 * 
	 * @param analyzer
	 * @param pData
	 */
	public MemcachedLogOutputWriter(LogAnalyzer analyzer, LogParsedData pData) {
		setLogAnalyzer(analyzer);
		setLogParsedData(pData);

		// Create a new output configuration
		LogOutputConfiguration conf = new LogOutputConfigurationImpl();
		// Register a data table details with summary
		TableDetails summary = new TableDetails();
		// process() only builds a table whose name equals this string, ignoring case, so renaming
		// it here alone would produce an empty report.
		summary.setName("MEMCACHED ANALYSIS SUMMARY");
		summary.setGrouping(true);
		summary.setAddGroupId(true);
		// Lists the data positions whose values together form each group key, so all lines that
		// share those values fold into one row.
		summary.setGroupingDetails(HealthcheckLogAnalysisConstants.MEMCACHED_GROUPING_DETAILS);
		summary.setCheckMinimumNumberOfDataToPlot(false);
		summary.setCollapsible(true);
		summary.setSortable(true);
		summary.setColumnNames(HealthcheckLogAnalysisConstants.MEMCACHED_COLUMNS_SUMMARY);
		summary.setGraphTypes(HealthcheckLogAnalysisConstants.MEMCACHED_SUMMARY_GRAPH);
		summary.setPlotGraphs(true);
		summary.setPlotGraphsPerRow(true);
		summary.setNumberOfGraphsPerRow(2);
		summary.setImageCollapsed(false);
		
		summary.setProcessSummary(true);
        // Each chart is drawn at 850 by 300, because process() passes det.getWidth() and
        // det.getHeight() to the plotting call.
        summary.setHeight(300);
        summary.setWidth(850);
		
		summary.setDefaultSortColumn(8);
		summary.setDelimiter(":#:");
		conf.addTableDetails("MEMCACHED ANALYSIS SUMMARY", summary);
		
		setLogOutputConfiguration(conf);
	}

	@Override
	public void process() throws Exception {
		// Start time for the processing time printed at the end, in milliseconds.
		long time1 = System.currentTimeMillis();
		List<PerfUITable> list = new ArrayList<PerfUITable>();

		MemcachedLogAnalyzer memcachedLogAnalyzer = (MemcachedLogAnalyzer) getLogAnalyzer();
		LogParsedData dat = getLogParsedData();
		LogOutputConfiguration conf = getLogOutputConfiguration();

		int dataSize = dat.getNumberOfData();

		// The absolute images folder is created if absent, and any error is ignored. If the folder
		// still does not exist, opening a PNG stream inside it later throws out of process().
		try {
			String absIm = memcachedLogAnalyzer.getAbsImagesFolder();
			File af = new File(absIm);
			if (!af.exists())
				af.mkdirs();
		} catch (Exception e) {
		}

		// imgFolder is the relative prefix used in HTML links. For example "images" becomes
		// "images/", and an empty or null value leaves links pointing at the output directory
		// itself.
		String imgFolder = memcachedLogAnalyzer.getImagesFolderForOutput();
		if (!StringParseUtility.isEmptyOrNull(imgFolder))
			imgFolder = imgFolder + File.separator;
		else
			imgFolder = "";

		String absOutDir = memcachedLogAnalyzer.getOutputDir();
		int pid = memcachedLogAnalyzer.getId();

		String[] tabs = conf.getAllTableNames();

		for (int i = 0; i < tabs.length; i++) {
			String tName = tabs[i];
			// Details are fetched by index i while the name comes from tabs[i], so this relies on
			// getAllTableNames returning names in getTableDetails index order.
			TableDetails det = conf.getTableDetails(i);

			if (det != null) {
				// Process each table and add row data to it

				if ("MEMCACHED ANALYSIS SUMMARY".equalsIgnoreCase(tName)) {
					// Group key mapped to that group's accumulated series.
					Map<LogDataKey2, GenericLogDataHolder> pData = new HashMap<LogDataKey2, GenericLogDataHolder>();
					List<Integer> colGroups = det.getGroupingDetails();

					for (int j = 0; j < dataSize; j++) {
						// Parsed elements are numbered from 1. With dataSize 3, the loop reads
						// getData(1), getData(2) and getData(3).
						LogParsedDataElement elem = dat.getData(j + 1);
						List<String> keyList = new ArrayList<String>();
						for (Integer indKey : colGroups) {
							keyList.add(elem.getDataAtPosition(indKey));
						}

						LogDataKey2 lKey = new LogDataKey2(keyList);
						// The date text is put through the analyzer's transform first and then
						// parsed with the "MM/dd/yy HH:mm:ss" formatter set in the analyzer's
						// constructor.
						Date dt = memcachedLogAnalyzer.parseDate(memcachedLogAnalyzer.transFormDate(elem.getDataAtPosition(0)));
						String service = elem.getDataAtPosition(1);
						// A non-numeric counter field makes Double.parseDouble throw
						// NumberFormatException, which aborts the whole process() call rather than
						// skipping the line.
						double cachehitratio = Double.parseDouble(elem.getDataAtPosition(2));

						double currItems = Double.parseDouble(elem.getDataAtPosition(3));
						double currNumBytes = Double.parseDouble(elem.getDataAtPosition(4));

						// 5 and 6 are ignored
						double maxBytesLimit = Double.parseDouble(elem.getDataAtPosition(7));
						double evictions = Double.parseDouble(elem.getDataAtPosition(8));
						double numHits = Double.parseDouble(elem.getDataAtPosition(9));
						double numMisses = Double.parseDouble(elem.getDataAtPosition(10));

						// Within one group, a line whose timestamp is already recorded is dropped
						// whole. This keeps every series in the holder the same length and in step
						// with TIMESTAMP.
						if (pData.containsKey(lKey)) {
							GenericLogDataHolder holder = pData.get(lKey);
							if (!(holder.getMultiValueDateData(TIMESTAMP).contains(dt))) {
								holder.addMultiValueDateData(TIMESTAMP, dt);
								holder.addMultiValueStringData(SERVICE, service);
								holder.addMultiValueData(CACHE_HIT_RATIO, cachehitratio);
								holder.addMultiValueData(CURRENT_ITEMS, currItems);
								holder.addMultiValueData(CURRENT_NUM_BYTES, currNumBytes);
								holder.addMultiValueData(MAX_BYTES_LIMIT, maxBytesLimit);
								holder.addMultiValueData(EVICTIONS, evictions);
								holder.addMultiValueData(NUM_HITS, numHits);
								holder.addMultiValueData(NUM_MISSES, numMisses);

							}

						} else {
							// The first line seen for a group always starts its holder, so every
							// holder has at least one value per series.
							GenericLogDataHolder holder = new GenericLogDataHolder();
							holder.addMultiValueDateData(TIMESTAMP, dt);
							holder.addMultiValueStringData(SERVICE, service);
							holder.addMultiValueData(CACHE_HIT_RATIO, cachehitratio);
							holder.addMultiValueData(CURRENT_ITEMS, currItems);
							holder.addMultiValueData(CURRENT_NUM_BYTES, currNumBytes);
							holder.addMultiValueData(MAX_BYTES_LIMIT, maxBytesLimit);
							holder.addMultiValueData(EVICTIONS, evictions);
							holder.addMultiValueData(NUM_HITS, numHits);
							holder.addMultiValueData(NUM_MISSES, numMisses);
							pData.put(lKey, holder);
						}

					}

					// Now add row details to the table
					for (LogDataKey2 key : pData.keySet()) {
						// Rows are added in HashMap iteration order, which is unrelated to input
						// order; the table is marked sortable.
						GenericLogDataHolder holder = pData.get(key);
						RowDetails row = new RowDetails();
						List<String> rowData = new ArrayList<String>();
						// Builds twelve columns in this order: the group key joined with ":", the
						// count of distinct timestamps, the first service seen, the hits and
						// misses differences, the mean and max current items, the average hit
						// ratio, the mean and max bytes, the average byte limit, and the evictions
						// difference.
						rowData.add(key.getDataListAsString(":"));
						rowData.add(holder.getMultiValueDateData(TIMESTAMP).size()+"");
						rowData.add(holder.getMultiValueStringData(SERVICE).get(0));
						// Hits, misses and evictions use getMultiValueDataBoundaryDifference on
						// the series. Items, bytes, hit ratio and byte limit are averaged or given
						// a maximum instead.
						rowData.add(holder.getMultiValueDataBoundaryDifference(NUM_HITS) + "");
						rowData.add(holder.getMultiValueDataBoundaryDifference(MemcachedLogOutputWriter.NUM_MISSES) + "");

						GenericStatisticsUtil cItems = holder.getGenericStatisticsUtil(CURRENT_ITEMS);
						rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(cItems.getMean()));
						rowData.add("" + cItems.getMax());

						rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(holder.getMultiValueDataAverage(CACHE_HIT_RATIO)));

						GenericStatisticsUtil cBytes = holder.getGenericStatisticsUtil(CURRENT_NUM_BYTES);
						rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(cBytes.getMean()));
						rowData.add("" + cBytes.getMax());

						rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(holder.getMultiValueDataAverage(MAX_BYTES_LIMIT)));

						// 12. # of items evicted in this time period
						rowData.add(holder.getMultiValueDataBoundaryDifference(EVICTIONS) + "");
						row.setData(rowData);

						// The constructor turned on setPlotGraphsPerRow, so every row gets two
						// charts: hits, misses and hit ratio in the first, and items, bytes,
						// evictions and byte limit in the second.
						if (det.isPlotGraphsPerRow()) {
							BufferedImage img = PlotGraphs.createXYTimeImageForMemcachedLog(holder.getMultiValueDateData(TIMESTAMP), holder
									.getMultiValueData(NUM_HITS), holder.getMultiValueData(NUM_MISSES), holder.getMultiValueData(CACHE_HIT_RATIO), null, null, null,
									null, "Hits/Misses Data", det.getWidth(), det.getHeight());
							// For file key "cache1", suffix "mc", no host name, id 1, image count
							// 5 and no timestamp, the name is "cache1mc_1_5.png" under imgFolder.
							String fileLink = imgFolder + memcachedLogAnalyzer.getFileKey() + memcachedLogAnalyzer.getFileTypeSuffix()
									+ "_" + (memcachedLogAnalyzer.isAddHostName() ? AbstractLogAnalyzer2.getHostName() : "") + pid + "_"
									+ memcachedLogAnalyzer.getCurrentImageCount() + (memcachedLogAnalyzer.isAddTimeStamp() ? "_" + AbstractLogAnalyzer2.getTimeStamp() : "") + ".png";
							String fileName = absOutDir + File.separator + fileLink;
							File pngFile = new File(fileName);
							// The false flag truncates any existing file of that name rather than
							// appending to it.
							OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));

							ChartUtilities.writeBufferedImageAsPNG(ost, img);
							ost.close();
							// The link uses the relative fileLink, so the HTML report and its
							// images must stay in the same positions relative to each other.
							row.addImageLink("<center> <img src=\"" + fileLink + "\"> </center>");
							
							// The same timestamp series serves as the x axis, and the null
							// arguments leave the hit and miss lines out of this second chart.
							img = PlotGraphs.createXYTimeImageForMemcachedLog(holder.getMultiValueDateData(TIMESTAMP), null, null,
							null, holder
									.getMultiValueData(CURRENT_ITEMS), holder.getMultiValueData(CURRENT_NUM_BYTES), holder.getMultiValueData(EVICTIONS), holder.getMultiValueData(MAX_BYTES_LIMIT), "Hits/Misses Data", det.getWidth(), det.getHeight());
							fileLink = imgFolder + memcachedLogAnalyzer.getFileKey() + memcachedLogAnalyzer.getFileTypeSuffix()
							+ "_" + (memcachedLogAnalyzer.isAddHostName() ? AbstractLogAnalyzer2.getHostName() : "") + pid + "_"
							+ memcachedLogAnalyzer.getCurrentImageCount() + (memcachedLogAnalyzer.isAddTimeStamp() ? "_" + AbstractLogAnalyzer2.getTimeStamp() : "") + ".png";
							fileName = absOutDir + File.separator + fileLink;
							pngFile = new File(fileName);
							ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));

                            ChartUtilities.writeBufferedImageAsPNG(ost, img);
                            ost.close();
                            row.addImageLink("<center> <img src=\"" + fileLink + "\"> </center>");
                            
						}
						// Each row is appended to the table details as soon as its data and image
						// links are complete.
						det.addRow(row);
					}

					// Add the table
					PerfUITable sTab = det.getPerfUITable();

					// Dump data into an export table
					if (memcachedLogAnalyzer.isCsvEnabled())
						try
						{
							// A failure while exporting CSV data is printed, and the HTML table is
							// still added.
							addCsvData(det.getTableCsvExportData());
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					
					// After the table is collected, its details are released through
					// conf.destroyDetails(i) so the row data is not kept.
					list.add(sTab);
					det = null;

					// Destroy
					conf.destroyDetails(i);
				}
			}

		}

		// Printed as a plain millisecond count.
		System.out.println("Total Processing time taken : " + (System.currentTimeMillis() - time1));

		// Write the data to table
		PerfTablePage ptp = new PerfTablePage();
		// All collected tables go onto one page, written to the analyzer's absolute output file
		// name.
		ptp.addTable(list);
		String oFile = memcachedLogAnalyzer.getAbsOutputFileName();
		ptp.writeTo(oFile);
	}

}
