/*
 * Turns parsed public-access log records into an HTML report of response-time statistics, plus
 * export and CSV data. The constructor registers five table layouts under fixed names, and
 * process() looks them up by those same names. process() makes one pass over the records to feed a
 * summary holder and to bucket record positions by each table's key columns. It then builds one
 * row per bucket from a subset of that holder. Graphs are written as PNG files under the output
 * directory and referenced from the page by relative links, and the analyzer must be a
 * PublicAccessLogAnalyzer2 because process() casts to it.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.loganalysis2.processor.SummaryDetails;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.chart.ChartUtilities;

public class PublicAccessOutputWriter extends AbstractLogOutputWriter
{
	private static final Log LOG = LogFactory.getLog(PublicAccessOutputWriter.class);

	
	/**
	 * Builds the table configuration. The name given to addTableDetails is the key process() uses
	 * to find each table, so renaming a table here without changing process() drops it from the
	 * report. CSV export is switched on in the analyzer before any table is set up.
	 */
	public PublicAccessOutputWriter(LogAnalyzer analyzer, LogParsedData pData)
	{
		//turn on CSV export
		analyzer.setCsvEnabled(true);
		setLogAnalyzer(analyzer);
		setLogParsedData(pData);
		LogOutputConfiguration conf = new LogOutputConfigurationImpl();
		TableDetails summary = new TableDetails();
		summary.setName("SUMMARY");
		summary.setGrouping(false);
		summary.setAddGroupId(false);
		summary.setCheckMinimumNumberOfDataToPlot(false);
		summary.setCollapsible(true);
		summary.setSortable(false);
		summary.setColumnNames(LogAnalysisConstants.PUBLIC_ACCESS_COLUMNS_SUMMARY);
		summary.setGraphTypes(LogAnalysisConstants.PUBLIC_ACCESS_SUMMARY_GRAPH);
		// The summary draws its graphs once for the whole run, as a single 1700x500 image row,
		// rather than one set per grouped row as the detail tables do.
		summary.setPlotGraphs(true);
		summary.setPlotGraphsPerRow(false);
		summary.setNumberOfGraphsPerRow(1);
		summary.setImageCollapsed(false);
		summary.setProcessSummary(true);
		summary.setHeight(500);
		summary.setWidth(1700);
		conf.addTableDetails("SUMMARY", summary);


		TableDetails apiAndEntry = new TableDetails();
		apiAndEntry.setName("DETAILS BASED ON ENTRY POINT AND API");
		apiAndEntry.setGrouping(true);
		apiAndEntry.setGroupingDetails(LogAnalysisConstants.PUBLIC_ACCESS_GROUPING_ENTRY_AND_API);
		apiAndEntry.setAddGroupId(true);
		// Grouped rows with fewer than 100 records still get statistics, but process() skips their
		// graphs because the subset size is below this minimum.
		apiAndEntry.setMinimumNumberOfDataToPlot(100);
		apiAndEntry.setCollapsible(true);
		apiAndEntry.setSortable(true);
		apiAndEntry.setColumnNames(LogAnalysisConstants.PUBLIC_ACCESS_COLUMNS_ENTRY_AND_API);
		apiAndEntry.setGraphTypes(LogAnalysisConstants.PUBLIC_ACCESS_ENTRY_AND_API_GRAPH);
		apiAndEntry.setPlotGraphs(false);
		apiAndEntry.setPlotGraphsPerRow(true);
		apiAndEntry.setNumberOfGraphsPerRow(2);
		apiAndEntry.setImageCollapsed(false);
		apiAndEntry.setProcessSummary(true);
		apiAndEntry.setHeight(300);
		apiAndEntry.setWidth(850);
		conf.addTableDetails("DETAILS BASED ON ENTRY POINT AND API", apiAndEntry);


		TableDetails api = new TableDetails();
		api.setName("DETAILS BASED ON API ONLY");
		api.setGrouping(true);
		api.setGroupingDetails(LogAnalysisConstants.PUBLIC_ACCESS_GROUPING_API_ONLY);
		api.setAddGroupId(true);
		api.setMinimumNumberOfDataToPlot(100);
		api.setCollapsible(true);
		api.setSortable(true);
		api.setColumnNames(LogAnalysisConstants.PUBLIC_ACCESS_COLUMNS_API_ONLY);
		api.setGraphTypes(LogAnalysisConstants.PUBLIC_ACCESS_API_GRAPH);
		api.setPlotGraphs(false);
		api.setPlotGraphsPerRow(true);
		api.setNumberOfGraphsPerRow(2);
		api.setImageCollapsed(false);
		api.setProcessSummary(true);
		api.setHeight(300);
		api.setWidth(850);
		conf.addTableDetails("DETAILS BASED ON API ONLY", api);


		TableDetails entry = new TableDetails();
		entry.setName("DETAILS BASED ON ENTRY POINT ONLY");
		entry.setGrouping(true);
		entry.setGroupingDetails(LogAnalysisConstants.PUBLIC_ACCESS_GROUPING_ENTRY_ONLY);
		entry.setAddGroupId(true);
		entry.setMinimumNumberOfDataToPlot(100);
		entry.setCollapsible(true);
		entry.setSortable(true);
		entry.setColumnNames(LogAnalysisConstants.PUBLIC_ACCESS_COLUMNS_ENTRY_ONLY);
		entry.setGraphTypes(LogAnalysisConstants.PUBLIC_ACCESS_ENTRY_GRAPH);
		entry.setPlotGraphs(false);
		entry.setPlotGraphsPerRow(true);
		entry.setNumberOfGraphsPerRow(2);
		entry.setImageCollapsed(false);
		entry.setProcessSummary(true);
		entry.setHeight(300);
		entry.setWidth(850);
		// Only this table has extraction patterns. process() replaces a key column with the first
		// capture group of its pattern when the pattern matches, so values that differ only
		// outside the captured part fall into one group.
		entry.setGroupingExtractionPatterns(LogAnalysisConstants.PUBLIC_ACCESS_ENTRY_EXTRACTION_PATTERNS);
		conf.addTableDetails("DETAILS BASED ON ENTRY POINT ONLY", entry);


		TableDetails pagekey = new TableDetails();
		pagekey.setName("DETAILS BASED ON PAGEKEY ONLY");
		pagekey.setGrouping(true);
		pagekey.setGroupingDetails(LogAnalysisConstants.PUBLIC_ACCESS_GROUPING_PAGEKEY_ONLY);
		pagekey.setAddGroupId(true);
		pagekey.setMinimumNumberOfDataToPlot(100);
		pagekey.setCollapsible(true);
		pagekey.setSortable(true);
		pagekey.setColumnNames(LogAnalysisConstants.PUBLIC_ACCESS_COLUMNS_PAGEKEY_ONLY);
		pagekey.setGraphTypes(LogAnalysisConstants.PUBLIC_ACCESS_PAGEKEY_GRAPH);
		pagekey.setPlotGraphs(false);
		pagekey.setPlotGraphsPerRow(true);
		pagekey.setNumberOfGraphsPerRow(2);
		pagekey.setImageCollapsed(false);
		pagekey.setProcessSummary(true);
		pagekey.setHeight(300);
		pagekey.setWidth(850);
		conf.addTableDetails("DETAILS BASED ON PAGEKEY ONLY", pagekey);

		setLogOutputConfiguration(conf);
	}

	@Override
	public void process() throws Exception
	{
		// Start time for the elapsed-time message logged at the end.
		long time1 = System.currentTimeMillis();

		List<PerfUITable> list = new ArrayList<PerfUITable>();
		// The cast ties this writer to PublicAccessLogAnalyzer2; another analyzer type fails here
		// with a ClassCastException.
		PublicAccessLogAnalyzer2 pa = (PublicAccessLogAnalyzer2)getLogAnalyzer();
		LogParsedData dat = getLogParsedData();
		LogOutputConfiguration conf = getLogOutputConfiguration();
		int dataSize = dat.getNumberOfData();
		//create the images folder
		try
		{
			// Creating the images folder is best effort: a failure is only logged, and a folder
			// that still does not exist makes the PNG FileOutputStream calls below throw.
			String absIm = pa.getAbsImagesFolder();
			File af = new File(absIm);
			if(!af.exists())
			{
				af.mkdirs();
			}
		}
		catch(Exception e)
		{
			if(LOG.isWarnEnabled())
			{
				LOG.warn(e, e);
			}
		}

		// imgFolder is a relative prefix used both in the PNG path under absOutDir and in the HTML
		// img src, so the page finds images relative to the output directory; an empty value puts
		// images directly in that directory.
		String imgFolder = pa.getImagesFolderForOutput();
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
		LogDataHolder2 sumHolder = new LogDataHolder2();

		TableDetails summary = conf.getTableDetails("SUMMARY");
		TableDetails combined = conf.getTableDetails("DETAILS BASED ON ENTRY POINT AND API");
		TableDetails apiOnly = conf.getTableDetails("DETAILS BASED ON API ONLY");
		TableDetails entryOnly = conf.getTableDetails("DETAILS BASED ON ENTRY POINT ONLY");
		TableDetails pageKeyOnly = conf.getTableDetails("DETAILS BASED ON PAGEKEY ONLY");

		List<TableDetails> tableList = new ArrayList<TableDetails>();
		// A table missing from the configuration is skipped rather than failing the run.
		boolean processCombined = (combined !=null);
		boolean processApiOnly = (apiOnly !=null);
		boolean processEntryOnly = (entryOnly !=null);
		boolean processPageKeyOnly = (pageKeyOnly !=null);

		// Each map goes from a key built from the table's grouping columns to the 0-based
		// positions of the records carrying that key. The positions later index into sumHolder, so
		// they must follow the order in which records are added to it.
		Map<LogDataKey3, List<Integer>> combinedData = new HashMap<LogDataKey3, List<Integer>>();
		Map<LogDataKey3, List<Integer>> apiOnlyData = new HashMap<LogDataKey3, List<Integer>>();
		Map<LogDataKey3, List<Integer>> entryOnlyData = new HashMap<LogDataKey3, List<Integer>>();
		Map<LogDataKey3, List<Integer>> pageKeyOnlyData = new HashMap<LogDataKey3, List<Integer>>();

		if(LOG.isInfoEnabled())
		{
			LOG.info("Number Of Data Points: " + dataSize);
		}

		for(int j = 0;j<dataSize;j++)
		{
			// getData is called with j+1, so records are numbered from 1, while j itself is the
			// 0-based position stored in the group lists.
			LogParsedDataElement elem = dat.getData(j+1);
			// Column 0 holds the request timestamp, normalised by the analyzer before parsing;
			// column 3 holds the elapsed time reported in ms, and a non-numeric value there throws
			// NumberFormatException and stops the run.
			Date dt = pa.parseDate(pa.transFormDate(elem.getDataAtPosition(0)));
			double tm = Double.parseDouble(elem.getDataAtPosition(3));


			// Every record goes into sumHolder once, at position j; getDateAndTimeSubset later
			// relies on this alignment with the stored positions.
			sumHolder.add(dt, tm);
			if(processCombined)
			{
				List<Integer> colGroups = combined.getGroupingDetails();
				// A new key is built per record from the configured column positions; records land
				// in the same list only when their keys are equal as HashMap keys.
				LogDataKey3 lKey = new LogDataKey3();
				for(Integer indKey : colGroups)
				{
					lKey.addData(elem.getDataAtPosition(indKey));
				}

				if(combinedData.containsKey(lKey))
				{
					combinedData.get(lKey).add(j);
				}
				else
				{
					List<Integer> l = new ArrayList<Integer>();
					l.add(j);
					combinedData.put(lKey, l);
				}
			}

			if(processApiOnly)
			{
				List<Integer> colGroups = apiOnly.getGroupingDetails();
				LogDataKey3 lKey = new LogDataKey3();
				for(Integer indKey : colGroups)
				{
					lKey.addData(elem.getDataAtPosition(indKey));
				}
				if(apiOnlyData.containsKey(lKey))
				{
					apiOnlyData.get(lKey).add(j);
				}
				else
				{
					List<Integer> l = new ArrayList<Integer>();
					l.add(j);
					apiOnlyData.put(lKey, l);
				}
			}

			if(processEntryOnly)
			{
				List<Integer> colGroups = entryOnly.getGroupingDetails();
				Map<Integer, Pattern> extraction = entryOnly.getGroupingExtractionPatterns();
				LogDataKey3 lKey = new LogDataKey3();
				for(Integer indKey : colGroups)
				{
					String value = elem.getDataAtPosition(indKey);
					// A matcher is built only when the column has a pattern and the value is not
					// null. Otherwise, or when find() fails, the raw value is used, so an
					// unmatched value forms its own group instead of being dropped.
					Matcher m = (extraction == null || value == null || !extraction.containsKey(indKey)) ? null : extraction.get(indKey).matcher(value);
					lKey.addData((m != null && m.find()) ? m.group(1) : value);
				}
				if(entryOnlyData.containsKey(lKey))
				{
					entryOnlyData.get(lKey).add(j);
				}
				else
				{
					List<Integer> l = new ArrayList<Integer>();
					l.add(j);
					entryOnlyData.put(lKey, l);
				}
			}

			if(processPageKeyOnly)
			{
				List<Integer> colGroups = pageKeyOnly.getGroupingDetails();
				LogDataKey3 lKey = new LogDataKey3();
				for(Integer indKey : colGroups)
				{
					lKey.addData(elem.getDataAtPosition(indKey));
				}
				if(pageKeyOnlyData.containsKey(lKey))
				{
					pageKeyOnlyData.get(lKey).add(j);
				}
				else
				{
					List<Integer> l = new ArrayList<Integer>();
					l.add(j);
					pageKeyOnlyData.put(lKey, l);
				}
			}

			// Released only after all four groupings have read the record; moving this earlier
			// would leave the later key builds reading a destroyed element.
			elem.destroy();
		}

		// tableList and dataList are filled in the same order, so index m pairs each detail table
		// with its grouping map in the loop below.
		List<Map<LogDataKey3, List<Integer>>> dataList = new ArrayList<Map<LogDataKey3,List<Integer>>>();
		if(processCombined)
		{
			tableList.add(combined);
			dataList.add(combinedData);
		}
		if(processApiOnly)
		{
			tableList.add(apiOnly);
			dataList.add(apiOnlyData);
		}
		if(processEntryOnly)
		{
			tableList.add(entryOnly);
			dataList.add(entryOnlyData);
		}
		if(processPageKeyOnly)
		{
			tableList.add(pageKeyOnly);
			dataList.add(pageKeyOnlyData);
		}


		// Statistics for the whole run are computed once here, before any subset is taken.
		sumHolder.process();
		GenericStatisticsUtil sgu = sumHolder.getStats();

		sumDetails = new SummaryDetails();
		sumDetails.setFileKey(pa.getFileKey());
		sumDetails.addData("Source", pa.getDisplayString(),0);

		//process the summary tables first.
		RowDetails sumRow = new RowDetails();
		List<String> sumRowData = new ArrayList<String>();
		double stime = pa.getAnalysisDurationInSec();
		// Row values are positional: duration, throughput, count, mean, min, max, median, 90th
		// percentile, standard deviation.
		sumRowData.add("" + stime);

		// Throughput is count divided by analysis duration, truncated by
		// PerformanceManager.truncateNumberToThreeDigits; for example 1200 requests over 600 s
		// gives 2.0. A zero or negative duration yields 0 instead of dividing.
		double sthru = PerformanceManager.truncateNumberToThreeDigits((stime > 0)?(sgu.getCount()/stime):0);
		sumRowData.add("" + sthru);
		sumDetails.addData("Throughput (req/s)", "" + sthru, 1);

		sumRowData.add(sgu.getCount()+"");
		sumDetails.addData("Count", "" +(sgu.getCount()), 1);

		sumRowData.add("" + PerformanceManager.truncateNumberToThreeDigits(sgu.getMean()));
		sumDetails.addData("Mean (ms)", "" + (PerformanceManager.truncateNumberToThreeDigits(sgu.getMean())), 2);

		sumRowData.add(""+ sgu.getMin());
		sumDetails.addData("Min (ms)", "" + (sgu.getMin()), 3);

		sumRowData.add("" + sgu.getMax());
		sumDetails.addData("Max (ms)", "" + (sgu.getMax()), 4);

		sumRowData.add("" + PerformanceManager.truncateNumberToThreeDigits(sgu.getMedian()));
		sumDetails.addData("Median (ms)", "" + (PerformanceManager.truncateNumberToThreeDigits(sgu.getMedian())), 2);

		sumRowData.add("" + PerformanceManager.truncateNumberToThreeDigits(sgu.getNinetyPercentile()));
		sumDetails.addData("90 Percentile (ms)", "" + (PerformanceManager.truncateNumberToThreeDigits(sgu.getNinetyPercentile())), 2);

		sumRowData.add("" + PerformanceManager.truncateNumberToThreeDigits(sgu.getStandardDeviation()));
		sumDetails.addData("Std. Deviation", "" + (PerformanceManager.truncateNumberToThreeDigits(sgu.getStandardDeviation())), 2);


		sumRow.setData(sumRowData);
		summary.addRow(sumRow);

		// No graph files are written and no image row is added when the processor has graphing
		// turned off.
		if(logProcessor.getShouldGraph())
		{
			List<Integer> gTypes = summary.getGraphTypes();
			if((gTypes != null)&&(gTypes.size() > 0))
			{
				Map<Integer, String> imageLnks = new HashMap<Integer, String>();
				Map<Integer, Integer> gPos = new HashMap<Integer, Integer>();
				int iCnt = 0;
				for(Integer key : gTypes)
				{
					// gPos keeps the configured order of graph types by position; for example
					// types [3, 1] give {0: 3, 1: 1}, so the scatter image is placed before the
					// simple one.
					gPos.put(iCnt, key);
					iCnt++;
				}
				// graph types: 1 = simple, 2 = log throughput, 3 = scatter
				boolean hasSimpleImage = gTypes.contains(1);
				boolean hasLogImage = gTypes.contains(2);
				if(hasSimpleImage ||hasLogImage)
				{
					// One call renders the simple and log images together when either is
					// requested; the returned map is keyed by type 1 and 2.
					Map<Integer, BufferedImage> images = PlotGraphs.createXYTimeImageForLogAnalysis(
							sumHolder.getDates(),
							sumHolder.getTimes(),
							"Throughput/Execution Time", summary.getWidth(),
							summary.getHeight(),
							hasSimpleImage,
							hasLogImage,
							pa.isPlotMinuteOnlyGraph());

					if(hasSimpleImage)
					{
						// The link is the images prefix, file key and type suffix, an underscore,
						// the host name when enabled, the process id, an underscore, the
						// analyzer's current image count, and a timestamp when enabled.
						// FileOutputStream with append false overwrites any file already at that
						// path.
						String fileLink = imgFolder + pa.getFileKey() + pa.getFileTypeSuffix() + "_"
						+ (pa.isAddHostName()?(AbstractLogAnalyzer2.getHostName()):"") + pid + "_" + (pa.getCurrentImageCount())
						+ (pa.isAddTimeStamp()?("_" + (AbstractLogAnalyzer2.getTimeStamp())):"") + ".png";
						String fileName = absOutDir + File.separator + fileLink;
						File pngFile = new File(fileName);
						OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
						ChartUtilities.writeBufferedImageAsPNG(ost, images.get(1));
						ost.close();
						imageLnks.put(1, fileLink);
					}

					if(hasLogImage)
					{
						String fileLink = imgFolder + pa.getFileKey() + pa.getFileTypeSuffix() + "_"
						+ (pa.isAddHostName()?(AbstractLogAnalyzer2.getHostName()):"") + pid + "_" + (pa.getCurrentImageCount())
						+ (pa.isAddTimeStamp()?("_" + (AbstractLogAnalyzer2.getTimeStamp())):"") + ".png";
						String fileName = absOutDir + File.separator + fileLink;
						File pngFile = new File(fileName);
						OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
						ChartUtilities.writeBufferedImageAsPNG(ost, images.get(2));
						ost.close();
						imageLnks.put(2, fileLink);
					}
				}
				boolean hasScatterImage = gTypes.contains(3);
				if(hasScatterImage)
				{
					BufferedImage img = PlotGraphs.createXYTimeScatteredImageForLogAnalysis(
							sumHolder.getDates(),
							sumHolder.getTimes(),
							"Throughput/Execution Time", summary.getWidth(),
							summary.getHeight(),
							pa.isPlotMinuteOnlyGraph());
					String fileLink = imgFolder + pa.getFileKey() + pa.getFileTypeSuffix() + "_"
					+ (pa.isAddHostName()?(AbstractLogAnalyzer2.getHostName()):"") + pid + "_" + (pa.getCurrentImageCount())
					+ (pa.isAddTimeStamp()?("_" + (AbstractLogAnalyzer2.getTimeStamp())):"") + ".png";
					String fileName = absOutDir + File.separator + fileLink;
					File pngFile = new File(fileName);
					OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
					ChartUtilities.writeBufferedImageAsPNG(ost, img);
					ost.close();
					imageLnks.put(3, fileLink);
				}

				// The image row is built in configured order from gPos, looking each link up by
				// graph type in imageLnks.
				int imCnt = gPos.size();
				RowDetails imgRow = null;
				for(int k = 0;k<imCnt;k++)
				{
					Integer key = gPos.get(k);
					if(imgRow == null)
					{
						// The first image opens the row and spans all summary columns; later
						// images are attached to the same row as extra links.
						imgRow = new RowDetails();
						List<String> iData = new ArrayList<String>();
						iData.add("<center> <img src=\"" + imageLnks.get(key) + "\"> </center>");
						imgRow.addColumnSpanDetail(1, summary.getColumnNames().size());
						imgRow.setData(iData);
					}
					else
					{
						imgRow.addImageLink("<center> <img src=\"" + imageLnks.get(key) + "\"> </center>");
					}
				}
				summary.addRow(imgRow);
			}
		}
		// The table view and its export and CSV data are taken before destroyDetails releases the
		// summary configuration.
		PerfUITable sTab = summary.getPerfUITable();
		addExportData(summary.getTableExportData());
		addCsvData(summary.getTableCsvExportData());

		list.add(sTab);
		conf.destroyDetails(summary.getName());
		summary = null;

		for(int m = 0;m<tableList.size();m++)
		{
			TableDetails det = tableList.get(m);
			String tname = det.getName();
			boolean useDefaultList = false;
			// Rows of the pagekey table take their key columns from the default-value form of the
			// key's data list; the other tables use the plain list.
			if("DETAILS BASED ON PAGEKEY ONLY".equalsIgnoreCase(tname))
			{
				useDefaultList = true;
			}
			Map<LogDataKey3, List<Integer>> detData = dataList.get(m);
			for(LogDataKey3 lKey : detData.keySet())
			{
				// The subset is taken from sumHolder by the stored positions, so every row's
				// statistics come from the same parsed dates and times as the summary.
				LogDataHolder2 holder = sumHolder.getDateAndTimeSubset(detData.get(lKey));
				holder.process();
				RowDetails row = new RowDetails();
				GenericStatisticsUtil gu = holder.getStats();
				List<String> rowData = new ArrayList<String>();
				if(useDefaultList)
				{
					rowData.addAll(lKey.getDataListWithDefaultValue());
				}
				else
				{
					rowData.addAll(lKey.getDataList());
				}

				// Every row divides by the same analysis duration as the summary, so row
				// throughputs add up to the summary throughput before truncation.
				double time = pa.getAnalysisDurationInSec();
				double thru = PerformanceManager.truncateNumberToThreeDigits((time > 0)?(gu.getCount()/time):0);
				rowData.add("" + thru);
				rowData.add(gu.getCount()+"");
				rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(gu.getMean()));
				rowData.add(""+ gu.getMin());
				rowData.add("" + gu.getMax());
				rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(gu.getMedian()));
				rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(gu.getNinetyPercentile()));
				rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(gu.getStandardDeviation()));

				// Share of all records in this group as a percentage; for example 250 of 1000
				// records gives 25.0. dataSize is never zero here, because with no records no
				// groups exist and this loop body does not run.
				double perContrib = (holder.getSize()* 100.0)/dataSize;
				rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(perContrib));
				row.setData(rowData);
				if(det.isPlotGraphsPerRow())
				{
					boolean plt = true;
					// A minimum of zero or less turns the size check off; otherwise groups smaller
					// than the minimum are left without graphs.
					if((det.getMinimumNumberOfDataToPlot() > 0) && (holder.getSize() < det.getMinimumNumberOfDataToPlot()))
					{
						plt = false;
					}
					if(plt)
					{
						List<Integer> gTypes = det.getGraphTypes();
						if((gTypes != null)&&(gTypes.size() > 0))
						{
							Map<Integer, String> imageLnks = new HashMap<Integer, String>();
							Map<Integer, Integer> gPos = new HashMap<Integer, Integer>();
							int iCnt = 0;
							for(Integer key : gTypes)
							{
								gPos.put(iCnt, key);
								iCnt++;
							}
							// Types not listed here, or graphing turned off, leave imageLnks
							// without entries for those types.
							if(logProcessor.getShouldGraph())
							{
								boolean hasSimpleImage = gTypes.contains(1);
								boolean hasLogImage = gTypes.contains(2);
								if(hasSimpleImage ||hasLogImage)
								{
									Map<Integer, BufferedImage> images = PlotGraphs.createXYTimeImageForLogAnalysis(
											holder.getDates(),
											holder.getTimes(),
											"Throughput/Execution Time", det.getWidth(),
											det.getHeight(),
											hasSimpleImage, hasLogImage,
											pa.isPlotMinuteOnlyGraph());
									if(hasSimpleImage)
									{
										String fileLink = imgFolder + pa.getFileKey() + pa.getFileTypeSuffix() + "_"
										+ (pa.isAddHostName()?(AbstractLogAnalyzer2.getHostName()):"") + pid + "_" + (pa.getCurrentImageCount())
										+ (pa.isAddTimeStamp()?("_" + (AbstractLogAnalyzer2.getTimeStamp())):"") + ".png";
										String fileName = absOutDir + File.separator + fileLink;
										File pngFile = new File(fileName);
										OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
										ChartUtilities.writeBufferedImageAsPNG(ost, images.get(1));
										ost.close();
										imageLnks.put(1, fileLink);
									}
									if(hasLogImage)
									{
										String fileLink = imgFolder + pa.getFileKey() + pa.getFileTypeSuffix() + "_"
										+ (pa.isAddHostName()?(AbstractLogAnalyzer2.getHostName()):"") + pid + "_" + (pa.getCurrentImageCount())
										+ (pa.isAddTimeStamp()?("_" + (AbstractLogAnalyzer2.getTimeStamp())):"") + ".png";
										String fileName = absOutDir + File.separator + fileLink;
										File pngFile = new File(fileName);
										OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
										ChartUtilities.writeBufferedImageAsPNG(ost, images.get(2));
										ost.close();
										imageLnks.put(2, fileLink);
									}
								}
								boolean hasScatterImage = gTypes.contains(3);
								if(hasScatterImage)
								{
									BufferedImage img = PlotGraphs.createXYTimeScatteredImageForLogAnalysis(
											holder.getDates(),
											holder.getTimes(),
											"Throughput/Execution Time", det.getWidth(),
											det.getHeight(),
											pa.isPlotMinuteOnlyGraph());
									String fileLink = imgFolder + pa.getFileKey() + pa.getFileTypeSuffix() + "_"
									+ (pa.isAddHostName()?(AbstractLogAnalyzer2.getHostName()):"") + pid + "_" + (pa.getCurrentImageCount())
									+ (pa.isAddTimeStamp()?("_" + (AbstractLogAnalyzer2.getTimeStamp())):"") + ".png";
									String fileName = absOutDir + File.separator + fileLink;
									File pngFile = new File(fileName);
									OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
									ChartUtilities.writeBufferedImageAsPNG(ost, img);
									ost.close();
									imageLnks.put(3, fileLink);
								}
							}

							// The row gets one link per configured type, in configured order,
							// when graphs are drawn.
							int imCnt = logProcessor.getShouldGraph() ? gPos.size() : 0;
							for(int k = 0;k<imCnt;k++)
							{
								Integer key = gPos.get(k);
								row.addImageLink("<center> <img src=\"" + imageLnks.get(key) + "\"> </center>");
							}
						}
					}
				}
				// The row is added whether or not it carries images.
				det.addRow(row);
			}
			PerfUITable sTab1 = det.getPerfUITable();
			list.add(sTab1);
			addExportData(det.getTableExportData());
			addCsvData(det.getTableCsvExportData());
			// The table's configuration is released once its view and export data have been
			// collected, so each detail table is held only while its rows are built.
			conf.destroyDetails(det.getName());
			det = null;
		}
		PerfTablePage ptp = new PerfTablePage();
		if(pa.isAddProcessingDetailsText())
		{
			// Optional processing text is placed above the tables on the page.
			ptp.addHtmlContent(pa.getProcessingDetailsText(), false, false);
		}
		ptp.addTable(list);
		String oFile = pa.getAbsOutputFileName();
		String oDir = pa.getOutputDir() + File.separator;
		// The link is the output file's path relative to the output directory, found by cutting
		// everything up to and including the directory and its separator.
		String link = oFile.substring(oFile.indexOf(oDir) + oDir.length());
		if(sumDetails != null)
		{
			// The summary details link their Source entry to the report page written below.
			sumDetails.addLink("Source", link);
		}
		ptp.writeTo(oFile);

		// Elapsed time covers grouping, statistics, image writing and page output.
		long total = System.currentTimeMillis() - time1;
		if(LOG.isInfoEnabled())
		{
			LOG.info("PublicAccessOutputWriter.process: time to execute process: " + total
					+ " ms");
		}
	}
}
