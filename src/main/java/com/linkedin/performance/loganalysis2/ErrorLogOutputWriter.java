/*
 * Turns the results of an ErrorLogAnalyzer2 run into an HTML report page. The constructor sets up
 * four table layouts, all using the ":#:" delimiter: a summary, exception details, errors without
 * exceptions, and warnings. The summary's optional columns depend on the analyzer's error and
 * warning flags. process() walks those tables in order and fills each one from the analyzer's
 * counts and maps, writing a PNG chart for the summary when graphing is on. It gathers the
 * rendered tables along with their export and CSV data, then writes a single page to the
 * analyzer's absolute output file. Both methods cast the analyzer to ErrorLogAnalyzer2, so any
 * other LogAnalyzer fails with a ClassCastException.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.loganalysis2.processor.SummaryDetails;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.PlotGraphs;
import com.linkedin.util.StringParseUtility;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.chart.ChartUtilities;

public class ErrorLogOutputWriter extends AbstractLogOutputWriter {

	public ErrorLogOutputWriter(LogAnalyzer pa, LogParsedData parsedData) {
		super();
		setLogAnalyzer(pa);
		setLogParsedData(parsedData);

		ErrorLogAnalyzer2 pan = (ErrorLogAnalyzer2)getLogAnalyzer();
		LogOutputConfiguration conf = new LogOutputConfigurationImpl();
		//Summary Table Details
		TableDetails summary = new TableDetails();
		summary.setDelimiter(":#:");
		summary.setName("SUMMARY");
		summary.setGrouping(false);
		summary.setAddGroupId(false);
		summary.setCheckMinimumNumberOfDataToPlot(false);
		summary.setCollapsible(true);
		summary.setSortable(false);
		// The order of these columns must match the order in which process() appends the summary
		// row values, and both use the same two flags. With both flags off there are five columns:
		// Duration, Exception Throughput, Exception Count, Has OutOfMemory Error and Ran Out Of
		// Disk Space. With both flags on there are nine.
		List<String> sumColumns = new ArrayList<String>();
		sumColumns.add("Duration (s)");
		sumColumns.add("Exception Throughput (req/s)");
		if(pan.isProcessNonExceptionError()) {
			sumColumns.add("Error Throughput (req/s)");
		}
		if(pan.isProcessWarnings()) {
			sumColumns.add("Warning Throughput (req/s)");
		}
		sumColumns.add("Exception Count");
		if(pan.isProcessNonExceptionError()) {
			sumColumns.add("Error Count");
		}
		if(pan.isProcessWarnings()) {
			sumColumns.add("Warning Count");
		}
		sumColumns.add("Has OutOfMemory Error");
		sumColumns.add("Ran Out Of Disk Space");
		
		summary.setColumnNames(sumColumns);
		// process() looks for graph type 1 in this list to decide whether to draw the combined
		// error and warning chart.
		summary.setGraphTypes(LogAnalysisConstants.ERROR_LOG_SUMMARY_GRAPH);
		summary.setPlotGraphs(true);
		summary.setPlotGraphsPerRow(false);
		summary.setNumberOfGraphsPerRow(1);
		summary.setImageCollapsed(false);
		summary.setProcessSummary(true);
		// These dimensions become the chart's pixel size (1700 by 500), because process() passes
		// getWidth() and getHeight() to the image builder.
		summary.setHeight(500);
		summary.setWidth(1700);

		conf.addTableDetails("SUMMARY", summary);

		//Exception Details Table
		TableDetails exceptions = new TableDetails();
		exceptions.setDelimiter(":#:");
		exceptions.setName("EXCEPTION DETAILS");
		exceptions.setGrouping(true);
		exceptions.setAddGroupId(true);
		exceptions.setMinimumNumberOfDataToPlot(10);
		exceptions.setCollapsible(true);
		exceptions.setSortable(true);
		exceptions.setColumnNames(LogAnalysisConstants.ERROR_LOG_COLUMNS_EXCEPTIONS);
		exceptions.setPlotGraphs(false);
		exceptions.setPlotGraphsPerRow(false);
		exceptions.setImageCollapsed(false);
		// By default rows sort on the occurrence count, which process() appends as each row's last
		// value.
		exceptions.setDefaultSortColumnName("Count");
		
		conf.addTableDetails("EXCEPTION DETAILS", exceptions);

		//Error Details Table
		TableDetails errors = new TableDetails();
		errors.setDelimiter(":#:");
		errors.setName("ERROR WITHOUT EXCEPTION DETAILS");
		errors.setGrouping(true);
		errors.setAddGroupId(true);
		errors.setMinimumNumberOfDataToPlot(10);
		errors.setCollapsible(true);
		errors.setSortable(true);
		errors.setColumnNames(LogAnalysisConstants.ERROR_LOG_COLUMNS_ERRORS);
		errors.setPlotGraphs(false);
		errors.setPlotGraphsPerRow(false);
		errors.setImageCollapsed(false);
		errors.setDefaultSortColumnName("Count");
		
		conf.addTableDetails("ERROR WITHOUT EXCEPTION DETAILS", errors);

		//Warning Details Table
		TableDetails warnings = new TableDetails();
		warnings.setDelimiter(":#:");
		warnings.setName("WARNING DETAILS");
		warnings.setGrouping(true);
		warnings.setAddGroupId(true);
		warnings.setMinimumNumberOfDataToPlot(10);
		warnings.setCollapsible(true);
		warnings.setSortable(true);
		warnings.setColumnNames(LogAnalysisConstants.ERROR_LOG_COLUMNS_WARNINGS);
		warnings.setPlotGraphs(false);
		warnings.setPlotGraphsPerRow(false);
		warnings.setImageCollapsed(false);
		warnings.setDefaultSortColumnName("Count");
		
		conf.addTableDetails("WARNING DETAILS", warnings);

		// process() reads this configuration back through getLogOutputConfiguration(), so the
		// constructor must run before it.
		setLogOutputConfiguration(conf);
	}

	@Override
	public void process() throws Exception{
		List<PerfUITable> list = new ArrayList<PerfUITable>();

		ErrorLogAnalyzer2 pa = (ErrorLogAnalyzer2)getLogAnalyzer();
		LogOutputConfiguration conf = getLogOutputConfiguration();

		// Creates the absolute images folder before any chart is written. Any exception thrown in
		// this step is ignored.
		try {
			String absIm = pa.getAbsImagesFolder();
			File af = new File(absIm);
			if(!af.exists())
				af.mkdirs();
		} catch (Exception e) {

		}


		// imgFolder is a relative prefix that appears both in the PNG path on disk and in the HTML
		// img link. A null or empty folder becomes "", which puts images directly in the output
		// directory.
		String imgFolder = pa.getImagesFolderForOutput();
		if(!StringParseUtility.isEmptyOrNull(imgFolder)) {
			imgFolder =  imgFolder + File.separator;
		} else {
			imgFolder = "";
		}
		String absOutDir = pa.getOutputDir();
		int pid = pa.getId();
		
		String[] tabs = conf.getAllTableNames();
		
		for(int i=0; i<tabs.length; i++) {
			String tName = tabs[i];
			
			// The details are fetched by position i, in parallel with the table name at tabs[i].
			TableDetails det = conf.getTableDetails(i);
			if(det != null) {
				// This replaces the setPlotGraphs(true) set in the constructor with the
				// processor's per-run graphing choice.
				det.setPlotGraphs(logProcessor.getShouldGraph());
				if("SUMMARY".equalsIgnoreCase(tName)) {
					sumDetails = new SummaryDetails();
					sumDetails.setFileKey(pa.getFileKey());
					// The Source entry's link is added only at the end of process(), once the
					// relative output file name is known.
					sumDetails.addData("Source" ,  pa.getDisplayString(), 0);
					RowDetails row = new RowDetails();
					List<String> rowData = new ArrayList<String>();
					double time = pa.getAnalysisDurationInSec();
					rowData.add("" +time);

					// Throughput is the count divided by the duration, truncated to three digits.
					// A duration of zero or less yields 0 and avoids division by zero. For
					// example, 150 exceptions over 60.0 s gives 2.5.
					double exThru = PerformanceManager.truncateNumberToThreeDigits(time > 0 ? (pa.getExceptionCount()/time) : 0);
					rowData.add("" + exThru);
					sumDetails.addData("Exception Throughput (req/s)",  "" + exThru,1);

					if(pa.isProcessNonExceptionError()) {
						double erThru = PerformanceManager.truncateNumberToThreeDigits(time > 0 ? (pa.getErrorCount()/time) : 0);
						rowData.add("" + erThru);
						sumDetails.addData("Error Throughput (req/s)",  "" + erThru,1);
					}

					if(pa.isProcessWarnings()) {
						double wThru = PerformanceManager.truncateNumberToThreeDigits(time > 0 ? (pa.getWarnCount()/time) : 0);
						rowData.add("" + wThru);
						sumDetails.addData("Warning Throughput (req/s)",  "" + wThru,1);
					}

					rowData.add("" + pa.getExceptionCount());
					sumDetails.addData("Exception Count",  "" + pa.getExceptionCount(),1);

					if(pa.isProcessNonExceptionError()) {
						rowData.add("" + pa.getErrorCount());
						sumDetails.addData("Error Count",  "" + pa.getErrorCount(),1);
					}

					if(pa.isProcessWarnings()) {
						rowData.add("" + pa.getWarnCount());
						sumDetails.addData("Warning Count",  "" + pa.getWarnCount(),1);
					}

					// The two boolean flags appear in the row and the summary data as the strings
					// "true" or "false".
					rowData.add("" + pa.isHasOutOfMemoryError());
					sumDetails.addData("Has OutOfMemory Error",  "" + pa.isHasOutOfMemoryError(), 5);

					rowData.add("" + pa.isRanOutOfDiskSpace());
					sumDetails.addData("Ran Out Of Disk Space",  "" + pa.isRanOutOfDiskSpace(), 5);

					row.setData(rowData);
					det.addRow(row);
					
					if(det.isPlotGraphs()) {
						List<Integer> gTypes = det.getGraphTypes();
						if(gTypes != null && gTypes.size() >0) {

							// gPos maps each position to a graph type in list order, so gTypes [1]
							// gives {0 -> 1}. imageLnks maps a graph type to its relative PNG
							// link.
							Map<Integer, String> imageLnks = new HashMap<Integer, String>();
							Map<Integer, Integer> gPos = new HashMap<Integer, Integer>();
							int iCnt = 0;
							for(Integer key: gTypes){
								gPos.put(iCnt, key);
								iCnt++;
							}
							// Only graph type 1 produces an image here. It charts the analyzer's
							// error and warning plot data at the table's width and height.
							boolean hasSimpleImage = gTypes.contains(1);
							
							if(hasSimpleImage) {
								BufferedImage image  = PlotGraphs.createLogErrorImage(pa.getErrorPlotData(), null, pa.getWarnPlotData(), "Error and Warning Chart", det.getWidth(), det.getHeight(), pa.isPlotMinuteOnlyGraph());
																
								if(hasSimpleImage) {

									// The relative link is built from the file key, the type
									// suffix, "_", the optional host name, the analyzer id, "_",
									// the current image count, an optional "_" plus timestamp, and
									// ".png". For example, "img/" + "app" + "_err" + "_" + 7 + "_"
									// + 2 gives "img/app_err_7_2.png". The absolute path adds the
									// output directory in front.
									String fileLink = imgFolder + pa.getFileKey() + pa.getFileTypeSuffix()+"_" + (pa.isAddHostName()? AbstractLogAnalyzer2.getHostName() : "") + pid + "_" + pa.getCurrentImageCount() + (pa.isAddTimeStamp()? "_" + AbstractLogAnalyzer2.getTimeStamp() :"") + ".png";
									String fileName = absOutDir + File.separator + fileLink;

									File pngFile = new File(fileName);
									// Opening with append set to false overwrites any existing
									// file. The finally block closes the stream even if PNG
									// encoding throws.
									OutputStream ost= new  BufferedOutputStream(new FileOutputStream(pngFile,false));
									try {
										ChartUtilities.writeBufferedImageAsPNG(ost, image);
									} finally {
										ost.close();
									}
									imageLnks.put(1, fileLink);
								}

							}

							int imCnt = gPos.size();
							RowDetails imgRow = null;
							// The first graph creates a row whose single cell spans every column.
							// Each later graph is added to that same row as an extra image link.
							for(int k=0; k< imCnt; k++){
								Integer key = gPos.get(k);

								if(imgRow == null) {
									imgRow = new RowDetails();
									List<String> iData = new ArrayList<String>();
									iData.add("<center> <img src=\""+imageLnks.get(key)+"\"> </center>");
									imgRow.addColumnSpanDetail(1, det.getColumnNames().size());
									imgRow.setData(iData);
								} else
									imgRow.addImageLink("<center> <img src=\""+imageLnks.get(key)+"\"> </center>");

							}
							// gTypes is non-empty here, so the loop has run at least once and
							// imgRow is not null.
							det.addRow(imgRow);
						}
					}
					// After filling, the table is rendered for the page, and its export and CSV
					// data are added to this writer's collections.
					PerfUITable sTab = det.getPerfUITable();
					list.add(sTab);
					addExportData(det.getTableExportData());
					addCsvData(det.getTableCsvExportData());
				} else if("EXCEPTION DETAILS".equalsIgnoreCase(tName)) {

					// The Hashcode metadata column pairs with addAdditionalMetaData on each row,
					// which carries the ErrorKey hash code.
					List<String> metDat = new ArrayList<String>();
					metDat.add("Hashcode");
					det.setMetaDataColumnNames(metDat);

					List<String> mergeDat = new ArrayList<String>();
					mergeDat.add("Exception");
					mergeDat.add("Error Message");
					mergeDat.add("Source");
					det.setMergeDataColumnNames(mergeDat);

					Map<ErrorKey,ExceptionDataList> mp = pa.getExceptionData();
					if(mp.size() >0) {

						// Each distinct ErrorKey gives one row. The first retained sample supplies
						// the message and exception, while the count is the total number of
						// occurrences. A null message is shown as an empty string, and the stack
						// trace is exported keyed by the same hash code.
						for(ErrorKey ek: mp.keySet()) {
							ExceptionDataList edl =  mp.get(ek);
							List<ErrorData2> l = edl.getAllErrorData();
							// This relies on each ExceptionDataList holding at least one sample;
							// an empty list would throw IndexOutOfBoundsException.
							ErrorData2 ed = l.get(0);

							RowDetails row = new RowDetails();
							List<String> rowData = new ArrayList<String>();
							rowData.add("" + (ed.getMessage() == null ? "" : ed.getMessage()));
							rowData.add("" + ed.getException());
							rowData.add("" + edl.getCount());
							row.setData(rowData);
							addAdditionalExportData(ek.getErrorHashCode(), ed.getExceptionStackTrace());

							// The embedded row holds the escaped HTML of the retained samples and
							// is padded with empty cells to the parent row's three values.
							RowDetails erow = new RowDetails();
							List<String> erowData = new ArrayList<String>();
							erowData.add(edl.getDisplayString());
							erowData.add("");erowData.add("");
							erow.setData(erowData);
							row.addEmbeddedRow(erow);
							row.addAdditionalMetaData("" + ek.getErrorHashCode());
							det.addRow(row);
						}
					}

					PerfUITable sTab = det.getPerfUITable();
					list.add(sTab);
					addExportData(det.getTableExportData());
					addCsvData(det.getTableCsvExportData());
				} else if("ERROR WITHOUT EXCEPTION DETAILS".equalsIgnoreCase(tName)) {
					// This table is rendered only when non-exception errors are processed, but its
					// export and CSV data are added in either case.
					if(pa.isProcessNonExceptionError()) {
						Map<String,ExceptionDataList> mp = pa.getErrorData();
						if(mp.size() >0) {
							for(String ek: mp.keySet()) {
								ExceptionDataList edl =  mp.get(ek);
								List<ErrorData2> l = edl.getAllErrorData();
								ErrorData2 ed = l.get(0);

								RowDetails row = new RowDetails();
								List<String> rowData = new ArrayList<String>();
								rowData.add("" + (ed.getMessage() == null ? "" : ed.getMessage()));
								rowData.add("" + edl.getCount());
								row.setData(rowData);

								// The embedded sample block is padded to the parent row's two
								// values.
								RowDetails erow = new RowDetails();
								List<String> erowData = new ArrayList<String>();
								erowData.add(edl.getDisplayString());
								erowData.add("");
								erow.setData(erowData);
								row.addEmbeddedRow(erow);
								det.addRow(row);
							}
						}
						PerfUITable sTab = det.getPerfUITable();
						list.add(sTab);	
					}
					addExportData(det.getTableExportData());
					addCsvData(det.getTableCsvExportData());
				} else if("WARNING DETAILS".equalsIgnoreCase(tName) && pa.isProcessWarnings()) {
					Map<String,ExceptionDataList> mp =  pa.getWarningData();
					if(mp.size() >0) {
						for(String ek: mp.keySet()) {
							ExceptionDataList edl =  mp.get(ek);
							List<ErrorData2> l = edl.getAllErrorData();
							ErrorData2 ed = l.get(0);

							RowDetails row = new RowDetails();
							List<String> rowData = new ArrayList<String>();
							rowData.add("" + (ed.getMessage() == null ? "" : ed.getMessage()));
							rowData.add("" + edl.getCount());
							row.setData(rowData);

							RowDetails erow = new RowDetails();
							List<String> erowData = new ArrayList<String>();
							erowData.add(edl.getDisplayString());
							erowData.add("");
							erow.setData(erowData);
							row.addEmbeddedRow(erow);
							det.addRow(row);
						}
					}
					PerfUITable sTab = det.getPerfUITable();
					list.add(sTab);
					addExportData(det.getTableExportData());
					addCsvData(det.getTableCsvExportData());
				}
			}
		}
		
		// The page shows the optional processing details text first, then the tables in
		// configuration order.
		PerfTablePage ptp = new PerfTablePage();
		if(pa.isAddProcessingDetailsText()) {
			ptp.addHtmlContent(pa.getProcessingDetailsText(), false, false);
		}
		ptp.addTable(list);

		String oFile = pa.getAbsOutputFileName();
		String oDir = pa.getOutputDir()+ File.separator;
		// The link is the output file path relative to the output directory. For example, oFile
		// "/out/report.html" with oDir "/out/" gives "report.html".
		String link = oFile.substring(oFile.indexOf(oDir) + oDir.length());
		// sumDetails is set only when a SUMMARY table was processed.
		if(sumDetails != null)
			sumDetails.addLink("Source" , link);
		ptp.writeTo(oFile);	
	}
}
