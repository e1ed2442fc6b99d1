/*
 * Turns parsed sitespeed CSV records into HTML report tables, PNG charts and export data. The
 * constructor builds a two-table output configuration, a single-row summary and a table grouped by
 * page key, and hands it to the base writer together with the analyzer and the parsed data.
 * process() walks the configured tables. For each one it pours every record's date and eighteen
 * numeric columns into GenericLogDataHolder series keyed by the TS constants, reduces them to
 * counts and medians, optionally writes charts under the analyzer's output directory, and collects
 * a PerfUITable. It then copies resource files beside the output file and writes all tables into
 * one page through PerfTablePage, so setJsFilePath must be called before process().
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.ui.PerfFileCopy;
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

import org.jfree.chart.ChartUtilities;

/**
 * Log data output writer for sitespeed CSV analysis.
 */
public class SitespeedCSVOutputWriter extends AbstractLogOutputWriter
{
	/**
	 * Series keys inside each GenericLogDataHolder: TS holds the record dates, and TS2 through
	 * TS19 hold the eighteen numeric columns read from positions 4 through 21, so TSn carries
	 * position n+2 (TS2 is position 4, TS19 is position 21).
	 */
	private static String TS = "TS";
	private static String TS2 = "TS2";
	private static String TS3 = "TS3";
	private static String TS4 = "TS4";
	private static String TS5 = "TS5";
	private static String TS6 = "TS6";
	private static String TS7 = "TS7";
	private static String TS8 = "TS8";
	private static String TS9 = "TS9";
	private static String TS10 = "TS10";
	private static String TS11 = "TS11";
	private static String TS12 = "TS12";
	private static String TS13 = "TS13";
	private static String TS14 = "TS14";
	private static String TS15 = "TS15";
	private static String TS16 = "TS16";
	private static String TS17 = "TS17";
	private static String TS18 = "TS18";
	private static String TS19 = "TS19";
	/**
	 * Static, so one resource directory is shared by every writer in the JVM; process() reads it
	 * both to copy non-script files and to pass it to PerfTablePage.writeTo, and new File(null)
	 * throws NullPointerException if it was never set.
	 */
	private static String jsFilePath = null;

	/**
	 * Enables CSV on the analyzer before storing it, then builds the table layouts that process()
	 * later reads back by index and destroys one by one; the finished configuration is handed to
	 * the base class last.
	 */
	public SitespeedCSVOutputWriter(LogAnalyzer analyzer,
			LogParsedData pData) {
		// Set the analyzer and parsed data
		analyzer.setCsvEnabled(true);
		setLogAnalyzer(analyzer);
		setLogParsedData(pData);
		// Now create all the configuration details
		LogOutputConfiguration conf = new LogOutputConfigurationImpl();
		// FIRST CREATE THE CONFIGURATION OF THE SUMMARY TABLE
		TableDetails summary = new TableDetails();
		// Single-row table whose charts are drawn once for the whole table (plot graphs on,
		// per-row off) and placed in one extra row below the data.
		summary.setName("SUMMARY");
		summary.setGrouping(true);
		summary.setAddGroupId(false);
		// No minimum record count is applied before drawing the summary charts.
		summary.setCheckMinimumNumberOfDataToPlot(false);
		summary.setCollapsible(true);
		summary.setSortable(false);
		summary.setColumnNames(SitespeedAnalysisConstants.BROWSER_CSV_COLUMNS_SUMMARY); 
		// process() draws only graph type codes 1 (plain time chart), 2 (log time chart) and 3
		// (scatter chart).
		summary.setGraphTypes(LogAnalysisConstants.PUBLIC_ACCESS_SUMMARY_GRAPH);
		summary.setPlotGraphs(true);
		summary.setPlotGraphsPerRow(false);
		summary.setNumberOfGraphsPerRow(1);
		summary.setImageCollapsed(false);
		summary.setProcessSummary(true);
		summary.setHeight(500);
		summary.setWidth(1700);
		// Registered under the literal SUMMARY, which process() matches case-insensitively to
		// choose the single-row path.
		conf.addTableDetails("SUMMARY", summary);

		// NOW FILL IN THE CONFIGURATION FOR THE PAGEKEY TABLE
		TableDetails pagekey = new TableDetails();
		pagekey.setName(SitespeedAnalysisConstants.BROWSER_CSV_TABLE_PAGEKEY);
		pagekey.setGrouping(true);
		// Rows are grouped by the values at the positions listed here; process() joins those
		// values into a LogDataKey2, so each distinct key gets one row.
		pagekey.setGroupingDetails(SitespeedAnalysisConstants.BROWSER_CSV_GROUPING_PAGEKEY_ONLY);
		pagekey.setAddGroupId(true);
		// A group with fewer than five records still gets its row but no charts; for example, four
		// records give 4 < 5 and plotting is skipped.
		pagekey.setMinimumNumberOfDataToPlot(5);
		pagekey.setCollapsible(true);
		pagekey.setSortable(true);
		pagekey.setColumnNames(SitespeedAnalysisConstants.BROWSER_CSV_COLUMNS_PAGEKEY);
		pagekey.setGraphTypes(SitespeedAnalysisConstants.BROWSER_CSV_PAGEKEY_GRAPH);
		// Charts for this table are drawn per row instead of once per table, each 850 by 300.
		pagekey.setPlotGraphs(false);
		pagekey.setPlotGraphsPerRow(true);
		pagekey.setNumberOfGraphsPerRow(2);
		pagekey.setImageCollapsed(false);
		pagekey.setProcessSummary(true);
		pagekey.setHeight(300);
		pagekey.setWidth(850);

		// Any table not named SUMMARY goes through the grouped path in process().
		conf.addTableDetails(SitespeedAnalysisConstants.BROWSER_CSV_TABLE_PAGEKEY, pagekey);
		
		// Must come after both addTableDetails calls, since process() takes its table list from
		// this object.
		setLogOutputConfiguration(conf);
	}

	/**
	 * Builds each configured table in the order returned by getAllTableNames, pairing name i with
	 * the details at index i, then renders them all into one page. An I/O error while writing a
	 * chart image propagates and aborts the whole report; only the image folder creation and each
	 * resource copy swallow their failures.
	 */
	@Override
	public void process() throws Exception {
		long time1 = System.currentTimeMillis();
		List<PerfUITable> list = new ArrayList<PerfUITable>();
		SitespeedCSVAnalyzer pa = (SitespeedCSVAnalyzer)getLogAnalyzer();
		LogParsedData dat = getLogParsedData();
		LogOutputConfiguration conf = getLogOutputConfiguration();
		
		// Records are fetched 1-based below, with indexes 1 to dataSize.
		int dataSize = dat.getNumberOfData();
		try {
			// Creation failures are swallowed here; a missing folder only surfaces later, when
			// FileOutputStream cannot open a chart PNG and throws FileNotFoundException.
			String absIm =  pa.getAbsImagesFolder();
			File af = new File(absIm);
			if(!af.exists()) {
				af.mkdirs();
			}
		}catch(Exception e) {
			
		}
		String imgFolder = pa.getImagesFolderForOutput();
		// The relative prefix ends with a separator so a file name can be appended directly; with
		// no folder configured, images land directly in the output directory.
		if(!StringParseUtility.isEmptyOrNull(imgFolder)) {
			imgFolder = imgFolder + File.separator; 
		}else {
			imgFolder = "";
		}
		// Absolute base directory; each chart file is written to this directory joined with its
		// relative link.
		String absOutDir = pa.getOutputDir();
		int pid = pa.getId();
		String [] tabs = conf.getAllTableNames();
		System.out.println("All tablenames :" + tabs);
		for(int i=0;i<tabs.length;i++) {
			String tName = tabs[i];
			// Details are fetched by position, so the order of getAllTableNames must match the
			// order in which the constructor added the tables.
			TableDetails det = conf.getTableDetails(i);
			if(det != null) {
				// The summary table produces a single row aggregated over every parsed record. With no
				// records there is no row to build, and the branch below renders it as a table without rows.
				if("SUMMARY".equalsIgnoreCase(tName) && dataSize > 0) {
					//GENERATE THE DATA HOLDER
					GenericLogDataHolder holder = new GenericLogDataHolder();
					// first keeps the date of record 1 and last the date of the final record, so
					// the duration below assumes the records arrive in time order.
					Date first = null;
					Date last = null;
					for(int j=0;j<dataSize;j++) {
						LogParsedDataElement elem = dat.getData(j+1); //The data exported
						System.out.println("Date format - "+elem.getDataAtPosition(3));
						/** ORDER OF DATA FROM CSV **/
						//PAGEKEY  DATE   TIME   FIT_M OLT_M TT_M CT_M RENT_M JST_M TB_M NWT_M ST_M RT_M XHRT_M IMG_M RED_M CSS_M JS_M FLD_M JSACT_M RENDACT_M 
						Date dt = pa.parseDate(pa.transFormDate(elem.getDataAtPosition(3)));
						if(j == 0) {
							first = dt;
						}
						last = dt;
						double fit_m = Double.parseDouble(elem.getDataAtPosition(4)); //Median First Intereactive Time
						double olt_m = Double.parseDouble(elem.getDataAtPosition(5)); //Median Onload Time
						double tt_m = Double.parseDouble(elem.getDataAtPosition(6));
						double ct_m = Double.parseDouble(elem.getDataAtPosition(7));
						double rent_m = Double.parseDouble(elem.getDataAtPosition(8));
						double jst_m = Double.parseDouble(elem.getDataAtPosition(9));
						double tb_m = Double.parseDouble(elem.getDataAtPosition(10));
						double nwt_m = Double.parseDouble(elem.getDataAtPosition(11));
						double st_m = Double.parseDouble(elem.getDataAtPosition(12));
						double rt_m = Double.parseDouble(elem.getDataAtPosition(13));
						double xhrt_m = Double.parseDouble(elem.getDataAtPosition(14));
						double img_m = Double.parseDouble(elem.getDataAtPosition(15));
						double red_m = Double.parseDouble(elem.getDataAtPosition(16));
						double css_m = Double.parseDouble(elem.getDataAtPosition(17));
						double js_m = Double.parseDouble(elem.getDataAtPosition(18));
						double fld_m = Double.parseDouble(elem.getDataAtPosition(19));
						double jsact_m = Double.parseDouble(elem.getDataAtPosition(20));
						double rendact_m = Double.parseDouble(elem.getDataAtPosition(21));
						// Every record appends to all nineteen series, so the series stay the same
						// length and index j of each refers to the same record.
						holder.addMultiValueDateData(TS, dt);
						System.out.print("Added TS - " + dt + "  ");
						holder.addMultiValueData(TS2, fit_m);
						holder.addMultiValueData(TS3, olt_m);
						holder.addMultiValueData(TS4, tt_m);
						holder.addMultiValueData(TS5, ct_m);
						holder.addMultiValueData(TS6, rent_m);
						holder.addMultiValueData(TS7, jst_m);
						holder.addMultiValueData(TS8, tb_m);
						holder.addMultiValueData(TS9, nwt_m);
						holder.addMultiValueData(TS10, st_m);
						holder.addMultiValueData(TS11, rt_m);
						holder.addMultiValueData(TS12, xhrt_m);
						holder.addMultiValueData(TS13, img_m);
						holder.addMultiValueData(TS14, red_m);
						holder.addMultiValueData(TS15, css_m);
						holder.addMultiValueData(TS16, js_m);
						holder.addMultiValueData(TS17, fld_m);
						holder.addMultiValueData(TS18, jsact_m);
						holder.addMultiValueData(TS19, rendact_m);
					}
					
					// Statistics are read for the first ten metrics only, matching the ten medians
					// the summary row shows.
					GenericStatisticsUtil fit_u = holder.getGenericStatisticsUtil(TS2);
					GenericStatisticsUtil olt_u = holder.getGenericStatisticsUtil(TS3);
					GenericStatisticsUtil tt_u = holder.getGenericStatisticsUtil(TS4);
					GenericStatisticsUtil ct_u = holder.getGenericStatisticsUtil(TS5);
					GenericStatisticsUtil rent_u = holder.getGenericStatisticsUtil(TS6);
					GenericStatisticsUtil jst_u = holder.getGenericStatisticsUtil(TS7);
					GenericStatisticsUtil tb_u = holder.getGenericStatisticsUtil(TS8);
					GenericStatisticsUtil nwt_u = holder.getGenericStatisticsUtil(TS9);
					GenericStatisticsUtil st_u = holder.getGenericStatisticsUtil(TS10);
					GenericStatisticsUtil rt_u = holder.getGenericStatisticsUtil(TS11);
					holder.getGenericStatisticsUtil(TS12);
					holder.getGenericStatisticsUtil(TS13);
					RowDetails row = new RowDetails();
					List<String> rowData = new ArrayList<String>();
					System.out.println("date :" + pa.getAnalysisDurationInSec() + " duration =" + (last.getTime()-first.getTime()));
					// The long division happens before widening to double, so fractions of a
					// second are dropped: 90,500 ms becomes 90 and is printed as 90.0.
					double time = (last.getTime() - first.getTime())/1000;
					rowData.add(""+time);
					if(null == fit_u)
						System.err.println("FIT field IS NULL!!!");
					if(null == rowData)
						System.err.println("RD IS NULL!!!");
					System.err.println("GU COUNT IS --"+fit_u.getCount());
					// Summary row layout: duration, record count, then ten medians passed through
					// truncateNumberToThreeDigits; this order must line up with the summary column
					// names.
					rowData.add(fit_u.getCount() + "");
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(fit_u.getMedian()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(olt_u.getMedian()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(tt_u.getMedian()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(ct_u.getMedian()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(rent_u.getMedian()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(jst_u.getMedian()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(tb_u.getMedian()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(nwt_u.getMedian()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(st_u.getMedian()));
					rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(rt_u.getMedian()));
					System.out.println("Added numelem, avgbytes and basepage1");
					row.setData(rowData);//Set the transposed rows data
					det.addRow(row);

					//Now check if we want to plot graphs
					if(det.isPlotGraphs()) {
						// With a null or empty graph type list, no image row is added.
						List<Integer> gTypes = det.getGraphTypes();
						if(gTypes != null && gTypes.size() > 0) {
							Map<Integer, String> imageLnks = new HashMap<Integer, String>();
							// gPos maps display position to graph type in list order, so images
							// are laid out in the configured order even though imageLnks is keyed
							// by type.
							Map<Integer, Integer> gPos = new HashMap<Integer, Integer>();
							int iCnt = 0;
							for(Integer key:gTypes) {
								gPos.put(iCnt, key);
								iCnt ++;
							}
							//We first plot the Default Image and Log Image.
							boolean hasSimpleImage = gTypes.contains(1); 
							boolean hasLogImage = gTypes.contains(2);
							if(hasSimpleImage || hasLogImage) {
								// In the summary, the plain and log charts plot the TS3 series
								// against the dates, while the scatter chart below plots TS2.
								Map<Integer, BufferedImage> images = PlotGraphs.createXYTimeImageForLogAnalysis(holder.getMultiValueDateData(TS), 
										holder.getMultiValueData(TS3), "Throughput/Execution Time", 
										det.getWidth(), det.getHeight(), hasSimpleImage, hasLogImage, pa.isPlotMinuteOnlyGraph());
								if(hasSimpleImage) {
									// The link is relative to the output directory: folder prefix,
									// file key and type suffix, optional host name, analyzer id,
									// image count and optional timestamp. The same expression
									// builds every chart name, so names differ only through what
									// getCurrentImageCount and the timestamp return.
									String fileLink = imgFolder+pa.getFileKey()+pa.getFileTypeSuffix()+"_"+(pa.isAddHostName() ? AbstractLogAnalyzer2
												.getHostName() : "") + pid + "_" + pa.getCurrentImageCount() 
										+ (pa.isAddTimeStamp() ? "_" + AbstractLogAnalyzer2.getTimeStamp() : "")
										+ ".png";
									String fileName = absOutDir+File.separator+fileLink;
									File pngFile = new File(fileName); 
									// Opened without append, so an existing file with the same
									// name is overwritten.
									OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
									ChartUtilities.writeBufferedImageAsPNG(ost, images.get(1));
									ost.close();
									// Backslashes become forward slashes so the link works as an
									// HTML img src; the file on disk was already written with the
									// native path.
									fileLink = fileLink.replaceAll("[\\\\]", "/");
									imageLnks.put(1, fileLink);
								}
								if(hasLogImage) {
									String fileLink = imgFolder+pa.getFileKey()+pa.getFileTypeSuffix()+"_"+(pa.isAddHostName() ? AbstractLogAnalyzer2
												.getHostName() : "") + pid + "_" + pa.getCurrentImageCount() 
												+ (pa.isAddTimeStamp() ? "_" + AbstractLogAnalyzer2.getTimeStamp() : "")
												+ ".png";
									String fileName = absOutDir+File.separator+fileLink;
									File pngFile = new File(fileName); 
									OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
									ChartUtilities.writeBufferedImageAsPNG(ost, images.get(2));
									ost.close();
									fileLink = fileLink.replaceAll("[\\\\]","/");
									imageLnks.put(2, fileLink);
								}
							}
							//Now check if we need to generate the scattered plot image
							boolean hasScatterImage = gTypes.contains(3);
							if(hasScatterImage) {
								BufferedImage img = PlotGraphs.createXYTimeScatteredImageForLogAnalysis(holder.getMultiValueDateData(TS), 
										holder.getMultiValueData(TS2), "Throughput/Execution Time", det.getWidth(), det.getHeight(), pa.isPlotMinuteOnlyGraph());
								String fileLink = imgFolder+pa.getFileKey()+pa.getFileTypeSuffix()+"_"+(pa.isAddHostName() ? AbstractLogAnalyzer2
										.getHostName() : "") + pid + "_" + pa.getCurrentImageCount() 
										+ (pa.isAddTimeStamp() ? "_" + AbstractLogAnalyzer2.getTimeStamp() : "")
										+ ".png";
								String fileName = absOutDir+File.separator+fileLink;
								File pngFile = new File(fileName); 
								OutputStream ost = new BufferedOutputStream(
										new FileOutputStream(pngFile, false));
								ChartUtilities.writeBufferedImageAsPNG(ost,	img);
								ost.close();
								fileLink = fileLink.replaceAll("[\\\\]","/");
								imageLnks.put(3, fileLink);
							}
							int imCnt = gPos.size();
							RowDetails imgRow = null;
							for(int k=0;k<imCnt;k++) {
								Integer key = gPos.get(k);
								// The first image starts the row and spans all table columns;
								// later images are attached to that same row as extra image links.
								if(imgRow == null) {
									imgRow = new RowDetails();
									List<String> iData = new ArrayList<String>();
									iData.add("<center> <img src=\"" + imageLnks.get(key)
										+ "\"> </center>");
									imgRow.addColumnSpanDetail(1, det.getColumnNames().size());
									imgRow.setData(iData);
								}else {
									imgRow.addImageLink("<center> <img src=\""
											+ imageLnks.get(key) + "\"> </center>");
								}
							}

							// Appended after the data row so the charts render beneath the summary
							// values.
							det.addRow(imgRow); //Push the images
						}
					}
					// NOW CREATE A PERFUITABLE FROM THE TABLEDETAILS
					PerfUITable sTab = det.getPerfUITable();
					// Export and CSV data are taken only after all rows, including the image row,
					// have been added.
					addExportData(det.getTableExportData());
					addCsvData(det.getTableCsvExportData());
					System.out.println("det.getTableCsvExportData(): " + det.getTableCsvExportData());
					list.add(sTab);
					det = null; //Nullify the details
					// Releases the details at this index once the table is built; the loop does
					// not read the same index again.
					conf.destroyDetails(i); //We are done with the details
				}else {
					// One holder per distinct grouping key; the HashMap gives the rows no fixed
					// order.
					Map<LogDataKey2, GenericLogDataHolder> pData = new HashMap<LogDataKey2, GenericLogDataHolder>();
					//CHECK IF THE TABLE NEEDS GROUPING
					List<Integer> colGroups = det.getGroupingDetails(); //Get the grouping positions
					boolean hasExtractionProcessing = false;
					// When extraction patterns are configured nothing is aggregated below, so
					// pData stays empty and the table gets no rows.
					if(det.getGroupingExtractionPatterns() != null) {
						hasExtractionProcessing = true;
					}
					
					//AGGREGATE THE DATA
					if(!hasExtractionProcessing) {
						for(int j=0;j<dataSize;j++) {
							LogParsedDataElement elem = dat.getData(j+1); //The data exported
							List<String> keyList = new ArrayList<String>();
							// Key values are taken in the order of the grouping positions; two
							// records share a row only when LogDataKey2 treats their value lists
							// as equal.
							for(Integer indKey:colGroups) {
								keyList.add(elem.getDataAtPosition(indKey));	
							}
							LogDataKey2 lKey = new LogDataKey2(keyList);
							Date dt = pa.parseDate(pa.transFormDate(elem.getDataAtPosition(3)));
							double fit_m = Double.parseDouble(elem.getDataAtPosition(4)); //Median First Intereactive Time
							double olt_m = Double.parseDouble(elem.getDataAtPosition(5)); //Median Onload Time
							double tt_m = Double.parseDouble(elem.getDataAtPosition(6));
							double ct_m = Double.parseDouble(elem.getDataAtPosition(7));
							double rent_m = Double.parseDouble(elem.getDataAtPosition(8));
							double jst_m = Double.parseDouble(elem.getDataAtPosition(9));
							double tb_m = Double.parseDouble(elem.getDataAtPosition(10));
							double nwt_m = Double.parseDouble(elem.getDataAtPosition(11));
							double st_m = Double.parseDouble(elem.getDataAtPosition(12));
							double rt_m = Double.parseDouble(elem.getDataAtPosition(13));
							double xhrt_m = Double.parseDouble(elem.getDataAtPosition(14));
							double img_m = Double.parseDouble(elem.getDataAtPosition(15));
							double red_m = Double.parseDouble(elem.getDataAtPosition(16));
							double css_m = Double.parseDouble(elem.getDataAtPosition(17));
							double js_m = Double.parseDouble(elem.getDataAtPosition(18));
							double fld_m = Double.parseDouble(elem.getDataAtPosition(19));
							double jsact_m = Double.parseDouble(elem.getDataAtPosition(20));
							double rendact_m = Double.parseDouble(elem.getDataAtPosition(21));
							
							System.out.println("value of img_m"+img_m);
							System.out.println("value of red_m"+red_m);
							System.out.println("value of css_m"+css_m);
							System.out.println("value of js_m"+js_m);
							System.out.println("value of fld_m"+fld_m);
							System.out.println("value of jsact_m"+jsact_m);
							System.out.println("value of rendact_m"+rendact_m);
							
							// An existing key appends to its series; otherwise a new holder starts
							// with this record, so every holder has at least one value in each
							// series.
							if(pData.containsKey(lKey)) {
								pData.get(lKey).addMultiValueDateData(TS, dt);
								pData.get(lKey).addMultiValueData(TS2, fit_m);
								pData.get(lKey).addMultiValueData(TS3, olt_m);
								pData.get(lKey).addMultiValueData(TS4, tt_m);
								pData.get(lKey).addMultiValueData(TS5, ct_m);
								pData.get(lKey).addMultiValueData(TS6, rent_m);
								pData.get(lKey).addMultiValueData(TS7, jst_m);
								pData.get(lKey).addMultiValueData(TS8, tb_m);
								pData.get(lKey).addMultiValueData(TS9, nwt_m);
								pData.get(lKey).addMultiValueData(TS10, st_m);
								pData.get(lKey).addMultiValueData(TS11, rt_m);
								pData.get(lKey).addMultiValueData(TS12, xhrt_m);
								pData.get(lKey).addMultiValueData(TS13, img_m);
								pData.get(lKey).addMultiValueData(TS14, red_m);
								pData.get(lKey).addMultiValueData(TS15, css_m);
								pData.get(lKey).addMultiValueData(TS16, js_m);
								pData.get(lKey).addMultiValueData(TS17, fld_m);
								pData.get(lKey).addMultiValueData(TS18, jsact_m);
								pData.get(lKey).addMultiValueData(TS19, rendact_m);
								System.out.println("Inside the conditional loop of lkey");
							}else {
								GenericLogDataHolder holder = new GenericLogDataHolder();
								holder.addMultiValueDateData(TS, dt);
								holder.addMultiValueData(TS2, fit_m);
								holder.addMultiValueData(TS3, olt_m);
								holder.addMultiValueData(TS4, tt_m);
								holder.addMultiValueData(TS5, ct_m);
								holder.addMultiValueData(TS6, rent_m);
								holder.addMultiValueData(TS7, jst_m);
								holder.addMultiValueData(TS8, tb_m);
								holder.addMultiValueData(TS9, nwt_m);
								holder.addMultiValueData(TS10, st_m);
								holder.addMultiValueData(TS11, rt_m);
								holder.addMultiValueData(TS12, xhrt_m);
								holder.addMultiValueData(TS13, img_m);
								holder.addMultiValueData(TS14, red_m);
								holder.addMultiValueData(TS15, css_m);
								holder.addMultiValueData(TS16, js_m);
								holder.addMultiValueData(TS17, fld_m);
								holder.addMultiValueData(TS18, jsact_m);
								holder.addMultiValueData(TS19, rendact_m);
								System.out.println("adding holder - 2");
								pData.put(lKey, holder);
							}
						}
					}		
					// Rows are emitted in HashMap iteration order, not input order.
					for(LogDataKey2 lKey:pData.keySet())  {
						
						GenericLogDataHolder holder = pData.get(lKey);
						RowDetails row = new RowDetails();
						GenericStatisticsUtil fit_u = holder.getGenericStatisticsUtil(TS2);
						GenericStatisticsUtil olt_u = holder.getGenericStatisticsUtil(TS3);
						GenericStatisticsUtil tt_u = holder.getGenericStatisticsUtil(TS4);
						GenericStatisticsUtil ct_u = holder.getGenericStatisticsUtil(TS5);
						GenericStatisticsUtil rent_u = holder.getGenericStatisticsUtil(TS6);
						GenericStatisticsUtil jst_u = holder.getGenericStatisticsUtil(TS7);
						GenericStatisticsUtil tb_u = holder.getGenericStatisticsUtil(TS8);
						GenericStatisticsUtil nwt_u = holder.getGenericStatisticsUtil(TS9);
						GenericStatisticsUtil st_u = holder.getGenericStatisticsUtil(TS10);
						GenericStatisticsUtil rt_u = holder.getGenericStatisticsUtil(TS11);
						GenericStatisticsUtil xhrt_u = holder.getGenericStatisticsUtil(TS12);
						GenericStatisticsUtil img_u = holder.getGenericStatisticsUtil(TS13);
						GenericStatisticsUtil red_u = holder.getGenericStatisticsUtil(TS14);
						GenericStatisticsUtil css_u = holder.getGenericStatisticsUtil(TS15);
						GenericStatisticsUtil js_u = holder.getGenericStatisticsUtil(TS16);
						GenericStatisticsUtil fld_u = holder.getGenericStatisticsUtil(TS17);
						GenericStatisticsUtil jsact_u = holder.getGenericStatisticsUtil(TS18);
						GenericStatisticsUtil rendact_u = holder.getGenericStatisticsUtil(TS19);
						
						List<String> rowData = new ArrayList<String>();
						// Row layout: grouping key values, record count, then the eighteen
						// truncated medians of TS2 to TS19.
						rowData.addAll(lKey.getDataList());
						pa.getAnalysisDurationInSec();
						rowData.add(fit_u.getCount() + "");
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(fit_u.getMedian()));
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(olt_u.getMedian()));
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(tt_u.getMedian()));
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(ct_u.getMedian()));
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(rent_u.getMedian()));
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(jst_u.getMedian()));
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(tb_u.getMedian()));
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(nwt_u.getMedian()));
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(st_u.getMedian()));
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(rt_u.getMedian()));
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(xhrt_u.getMedian()));
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(img_u.getMedian()));
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(red_u.getMedian()));
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(css_u.getMedian()));
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(js_u.getMedian()));
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(fld_u.getMedian()));
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(jsact_u.getMedian()));
						rowData.add(""+PerformanceManager.truncateNumberToThreeDigits(rendact_u.getMedian()));
						System.out.println("******PerformanceManager.truncateNumberToThreeDigits img_u***"+PerformanceManager.truncateNumberToThreeDigits(img_u.getMedian()));
						System.out.println("******PerformanceManager.truncateNumberToThreeDigits red_u***"+PerformanceManager.truncateNumberToThreeDigits(red_u.getMedian()));
						System.out.println("******PerformanceManager.truncateNumberToThreeDigits css_u***"+PerformanceManager.truncateNumberToThreeDigits(css_u.getMedian()));
						System.out.println("******PerformanceManager.truncateNumberToThreeDigits js_u***"+PerformanceManager.truncateNumberToThreeDigits(js_u.getMedian()));
						System.out.println("******PerformanceManager.truncateNumberToThreeDigits fld_u***"+PerformanceManager.truncateNumberToThreeDigits(fld_u.getMedian()));
						System.out.println("******PerformanceManager.truncateNumberToThreeDigits jsact_u***"+PerformanceManager.truncateNumberToThreeDigits(jsact_u.getMedian()));
						System.out.println("******PerformanceManager.truncateNumberToThreeDigits rendact_u***"+PerformanceManager.truncateNumberToThreeDigits(rendact_u.getMedian()));
						System.out.println("Added numelem, avgbytes and basepage2..........");
						//Do we need to plot graphs
						if(det.isPlotGraphsPerRow()) {
							boolean plt = true;
							// A minimum of zero or less disables the check; otherwise a group with
							// fewer TS2 values than the minimum gets no charts.
							if(det.getMinimumNumberOfDataToPlot()>0 && holder.getMultiValueData(TS2).size()<det.getMinimumNumberOfDataToPlot()) {
								plt = false; //Data count is less than min count.
							}
							if(plt) {
								List<Integer> gTypes = det.getGraphTypes();
								if(gTypes != null && gTypes.size() > 0) {
									Map<Integer, String> imageLnks = new HashMap<Integer, String>();
									Map<Integer, Integer> gPos = new HashMap<Integer, Integer>();
									int iCnt = 0;
									for(Integer key:gTypes) {
										gPos.put(iCnt, key);
										iCnt ++;
									}
									//We first plot the Default Image and Log Image.
									boolean hasSimpleImage = gTypes.contains(1); 
									boolean hasLogImage = gTypes.contains(2);
									if(hasSimpleImage || hasLogImage) {
										// Per row, the time charts and the scatter chart all plot
										// TS2 against the dates of that group only.
										Map<Integer, BufferedImage> images = PlotGraphs.createXYTimeImageForLogAnalysis(holder.getMultiValueDateData(TS), 
												holder.getMultiValueData(TS2), "Throughput/Execution Time", 
												det.getWidth(), det.getHeight(), hasSimpleImage, hasLogImage, pa.isPlotMinuteOnlyGraph());
										if(hasSimpleImage) {
											String fileLink = imgFolder+pa.getFileKey()+pa.getFileTypeSuffix()+"_"+(pa.isAddHostName() ? AbstractLogAnalyzer2
														.getHostName() : "") + pid + "_" + pa.getCurrentImageCount() 
												+ (pa.isAddTimeStamp() ? "_" + AbstractLogAnalyzer2.getTimeStamp() : "")
												+ ".png";
											String fileName = absOutDir+File.separator+fileLink;
											File pngFile = new File(fileName); 
											OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
											ChartUtilities.writeBufferedImageAsPNG(ost, images.get(1));
											ost.close();
											fileLink = fileLink.replaceAll("[\\\\]", "/");
											imageLnks.put(1, fileLink);
										}
										if(hasLogImage) {
											String fileLink = imgFolder+pa.getFileKey()+pa.getFileTypeSuffix()+"_"+(pa.isAddHostName() ? AbstractLogAnalyzer2
														.getHostName() : "") + pid + "_" + pa.getCurrentImageCount() 
														+ (pa.isAddTimeStamp() ? "_" + AbstractLogAnalyzer2.getTimeStamp() : "")
														+ ".png";
											String fileName = absOutDir+File.separator+fileLink;
											File pngFile = new File(fileName); 
											OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
											ChartUtilities.writeBufferedImageAsPNG(ost, images.get(2));
											ost.close();
											fileLink = fileLink.replaceAll("[\\\\]","/");
											imageLnks.put(2, fileLink);
										}
									}
									//Now check if we need to generate the scattered plot image
									boolean hasScatterImage = gTypes.contains(3);
									if(hasScatterImage) {
										BufferedImage img = PlotGraphs.createXYTimeScatteredImageForLogAnalysis(holder.getMultiValueDateData(TS), 
												holder.getMultiValueData(TS2), "Throughput/Execution Time", det.getWidth(), det.getHeight(), pa.isPlotMinuteOnlyGraph());
										String fileLink = imgFolder+pa.getFileKey()+pa.getFileTypeSuffix()+"_"+(pa.isAddHostName() ? AbstractLogAnalyzer2
												.getHostName() : "") + pid + "_" + pa.getCurrentImageCount() 
												+ (pa.isAddTimeStamp() ? "_" + AbstractLogAnalyzer2.getTimeStamp() : "")
												+ ".png";
										String fileName = absOutDir+File.separator+fileLink;
										File pngFile = new File(fileName); 
										OutputStream ost = new BufferedOutputStream(
												new FileOutputStream(pngFile, false));
										ChartUtilities.writeBufferedImageAsPNG(ost,	img);
										ost.close();
										fileLink = fileLink.replaceAll("[\\\\]","/");
										imageLnks.put(3, fileLink);
									}
									int imCnt = gPos.size();
									// Images are attached to the data row itself, in configured
									// type order.
									for(int k=0;k<imCnt;k++) {
										Integer key = gPos.get(k);
										row.addImageLink("<center> <img src=\""
												+ imageLnks.get(key) + "\"> </center>");
									}
								}
							}
						}
						// Data is set after the images are attached, and the row is added whether
						// or not charts were drawn.
						row.setData(rowData);//Set the transposed rows data
						det.addRow(row); //Add the row
					}
					// NOW CREATE A PERFUITABLE FROM THE TABLEDETAILS
					PerfUITable sTab = det.getPerfUITable();
					list.add(sTab);
					addExportData(det.getTableExportData());
					addCsvData(det.getTableCsvExportData());
					det = null; //Nullify the details
					conf.destroyDetails(i); //We are done with the details
				}
			}
		}
		// Elapsed milliseconds for building all tables, not counting page writing.
		System.out.println("Total Processing time taken : " + (System.currentTimeMillis()-time1));

		PerfTablePage ptp = new PerfTablePage();
		// ADD ALL THE TABLES AND GENERATE THE PAGES
		ptp.addTable(list);
		
		String oFile = pa.getAbsOutputFileName();
		System.out.println("outputFile Path -" + oFile);
		System.setProperty("file.separator", "/\\");
		// If the resource directory does not exist nothing is copied, but the same path is still
		// passed to writeTo; when it exists it is expected to name a directory whose entries can
		// be listed.
		File imagesPath = new File(getJsFilePath());
		if(imagesPath.exists()){
			File[] images = imagesPath.listFiles();
			for(File f:images){
				// Each entry whose name does not end in js is copied into a res folder next to the
				// output file; a failed copy is printed and the remaining entries are still
				// processed.
				if(!f.getName().endsWith("js")){
					try {
						PerfFileCopy.copy(f.getAbsolutePath(), new File(oFile).getParent() +  File.separator + "res");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Writes every collected table into the page at the absolute output file name, with the
		// second argument set to false.
		ptp.writeTo(oFile, false, getJsFilePath());	
	}

	/**
	 * Returns capture group 1 of the first match of p in str, or str unchanged when nothing
	 * matches; p needs at least one group or group(1) throws IndexOutOfBoundsException. For
	 * example, id=(\d+) on id=42;x gives 42, and on the text none gives none.
	 */
	private String parseData(String str, Pattern p) {
		Matcher m = p.matcher(str);
		if(m.find()) {
			return m.group(1);
		}
		return str;
	}
	
	/**
	 * Prints the platform file separator and nothing else.
	 */
	public static void main(String args[]) {
		System.out.println("File separator :" +File.separator);
	}

	/**
	 * Must be called before process(), which builds a File from this value.
	 */
	public static void setJsFilePath(String jsFilePath) {
		SitespeedCSVOutputWriter.jsFilePath = jsFilePath;
	}

	public static String getJsFilePath() {
		return jsFilePath;
	}
}
