/*
 * Turns parsed browser CSV records into an HTML report page with statistics tables and PNG charts.
 * The constructor registers two table setups: a single-row summary over all records, and a table
 * with one row per group key built from the page-key grouping columns. process() walks those
 * tables in order, collects the record values into GenericLogDataHolder series, turns each series
 * into statistics and optional charts, and passes the finished tables to PerfTablePage for
 * writing. The static jsFilePath is shared by every instance and must be set before process()
 * runs, because process() passes it straight to new File(...), which throws NullPointerException
 * on null.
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
 * This is used to generate HTML from parsed LogParsedData.
 */
public class BrowserCSVOutputWriter extends AbstractLogOutputWriter  {
    

    /**
     * Series key for the record dates, taken from column 1 of each record; every chart plots these
     * dates on its time axis.
     */
    private static String TS = "TS";
    /**
     * Series key for the values in column 2; these drive the main statistics, the throughput
     * count, the minimum-records check and every chart.
     */
    private static String TS2 = "TS2";
    /**
     * Series key for column 7, reported as the TTFB mean, min, max and median.
     */
    private static String TS3 = "TS3";
    /**
     * Series key for column 5, reported only as its median, without truncation.
     */
    private static String TS4 = "TS4";
    /**
     * Series key for column 3, reported only as its median, without truncation.
     */
    private static String TS5 = "TS5";
    /**
     * Series key for column 8, reported as its median truncated to three digits.
     */
    private static String TS6 = "TS6";
    /**
     * Static, so one value is shared by all writers. process() both copies resource files from
     * this folder and passes the path to PerfTablePage.writeTo.
     */
    private static String jsFilePath = null;

    /**
     * Constructor - creates the default configuration
     * 
     * @param analyzer
     * @param pData
     */
    public BrowserCSVOutputWriter(LogAnalyzer analyzer, LogParsedData pData) {
        // The analyzer is stored as given, but process() casts it to BrowserCSVAnalyzer, so any
        // other LogAnalyzer type fails there with ClassCastException rather than here.
        setLogAnalyzer(analyzer);
        setLogParsedData(pData);

        
        // Create the default configuration
        LogOutputConfiguration conf = new LogOutputConfigurationImpl();

        // Create the default summary table
        TableDetails summary = new TableDetails();
        // The name must match "SUMMARY" (compared ignoring case) in process(); otherwise this
        // table falls into the grouped branch. It plots one set of charts under the whole table
        // instead of charts per row.
        summary.setName("SUMMARY");
        summary.setGrouping(false);
        summary.setAddGroupId(false);
        summary.setCheckMinimumNumberOfDataToPlot(false);
        summary.setCollapsible(true);
        summary.setSortable(false);
        summary.setColumnNames(BrowserAnalysisConstants.BROWSER_CSV_COLUMNS_SUMMARY);
        summary.setGraphTypes(LogAnalysisConstants.PUBLIC_ACCESS_SUMMARY_GRAPH);
        summary.setPlotGraphs(true);
        summary.setPlotGraphsPerRow(false);
        summary.setNumberOfGraphsPerRow(1);
        summary.setImageCollapsed(false);
        summary.setProcessSummary(true);
        summary.setHeight(500);
        summary.setWidth(1700);
        conf.addTableDetails("SUMMARY", summary);

        // Create the default page key table
        TableDetails pagekey = new TableDetails();
        // The grouped table: one row per distinct value combination at the grouping positions,
        // each row carrying its own charts when it has enough records.
        pagekey.setName(BrowserAnalysisConstants.BROWSER_CSV_TABLE_PAGEKEY);
        pagekey.setGrouping(true);
        pagekey.setGroupingDetails(BrowserAnalysisConstants.BROWSER_CSV_GROUPING_PAGEKEY_ONLY);
        pagekey.setAddGroupId(true);
        // A group must hold at least 5 values in the column-2 series before it gets charts. For
        // example, a page key seen 4 times still gets a statistics row but no images.
        pagekey.setMinimumNumberOfDataToPlot(5);
        pagekey.setCollapsible(true);
        pagekey.setSortable(true);
        pagekey.setColumnNames(BrowserAnalysisConstants.BROWSER_CSV_COLUMNS_PAGEKEY);
        pagekey.setGraphTypes(BrowserAnalysisConstants.BROWSER_CSV_PAGEKEY_GRAPH);
        pagekey.setPlotGraphs(false);
        pagekey.setPlotGraphsPerRow(true);
        pagekey.setNumberOfGraphsPerRow(2);
        pagekey.setImageCollapsed(false);
        pagekey.setProcessSummary(true);
        pagekey.setHeight(300);
        pagekey.setWidth(850);
        conf.addTableDetails(BrowserAnalysisConstants.BROWSER_CSV_TABLE_PAGEKEY, pagekey);

        // Set the configuration
        setLogOutputConfiguration(conf);
    }

    /**
     * Generates the HTML page from the parsed data.
     *
     * @throws Exception
     */
    @Override
    public void process() throws Exception {
        
        // Start time for the total processing time printed once all tables are built.
        long time1 = System.currentTimeMillis();
        
        // Create Pages, Tables, Rows one by one
        List<PerfUITable> list = new ArrayList<PerfUITable>();
        // The cast gives access to BrowserCSVAnalyzer-specific date parsing, the output paths and
        // the export settings used throughout.
        BrowserCSVAnalyzer pa = (BrowserCSVAnalyzer)getLogAnalyzer();
        LogParsedData dat = getLogParsedData();
        LogOutputConfiguration conf = getLogOutputConfiguration();
        
        // Records are read as getData(j+1), so valid indices run from 1 to this count.
        int dataSize = dat.getNumberOfData();

        // A failure to create the images folder is swallowed here. It only surfaces later, when
        // FileOutputStream cannot open a chart file and the exception leaves process().
        try {
            // Create the images folder
            String absIm = pa.getAbsImagesFolder();
            File af = new File(absIm);
            if (!af.exists()) {
                af.mkdirs();
            }
        } catch (Exception e) {}

        // Relative prefix for chart files, used both for the path on disk and for the img src.
        // When the folder is not configured, charts go straight into the output directory.
        String imgFolder = pa.getImagesFolderForOutput();
        if (!StringParseUtility.isEmptyOrNull(imgFolder)) {
            imgFolder = imgFolder+File.separator;
        } else {
            imgFolder = "";
        }

        String absOutDir =  pa.getOutputDir();
        int pid = pa.getId();
        String[] tabs = conf.getAllTableNames();
        System.out.println("All tablenames :"+tabs);
        
        for(int i=0; i< tabs.length; i++) {
            String tName = tabs[i];
            // Details are fetched by position rather than by the name in tName, so the name array
            // and the positional lookup are expected to list tables in the same order. Null
            // details are skipped without producing a table.
            TableDetails det = conf.getTableDetails(i);
            
            if (det == null) {
                continue;
            }
            
             // The summary row needs at least one record for its dates and statistics. With none,
             // the branch below renders the summary as a table without rows.
             if ("SUMMARY".equalsIgnoreCase(tName) && dataSize > 0) {
                // One holder collects every record, so the summary statistics cover the whole data
                // set regardless of grouping.
                GenericLogDataHolder holder = new GenericLogDataHolder();
                System.out.println("Created GenericLogDataHolder : "+dataSize);
                Date first = null;
                Date last = null;
                for(int j=0; j <dataSize; j++) {
                    LogParsedDataElement elem = dat.getData(j+1);
                    // Column 1 is converted by transFormDate before parseDate; both are analyzer
                    // methods, so the accepted date formats are decided there.
                    Date dt = pa.parseDate(pa.transFormDate(elem.getDataAtPosition(1)));
                    if (j == 0) {
                        first = dt;
                    }
                    last = dt;
                    // Any non-numeric cell in columns 2, 3, 5, 7 or 8 throws
                    // NumberFormatException. That aborts the whole process() call, not just this
                    // record.
                    double ttm = Double.parseDouble(elem.getDataAtPosition(2));
                    double ttfb_m = Double.parseDouble(elem.getDataAtPosition(7));
                    double rt_m = Double.parseDouble(elem.getDataAtPosition(5));
                    double tb_m = Double.parseDouble(elem.getDataAtPosition(3));
                    double bpt_m = Double.parseDouble(elem.getDataAtPosition(8));
                    holder.addMultiValueDateData(TS, dt);
                    System.out.print("Added TS - "+dt+"  ");
                    holder.addMultiValueData(TS2, ttm);
                    holder.addMultiValueData(TS3, ttfb_m);
                    holder.addMultiValueData(TS4, rt_m);
                    holder.addMultiValueData(TS5, tb_m);
                    holder.addMultiValueData(TS6, bpt_m);
                    System.out.println("---------------------"+bpt_m);
                }
                
                // Statistics are computed per series after all values are added. The series order
                // in the row below must match BROWSER_CSV_COLUMNS_SUMMARY.
                GenericStatisticsUtil gu = holder.getGenericStatisticsUtil(TS2);
                GenericStatisticsUtil ttfbu = holder.getGenericStatisticsUtil(TS3);
                GenericStatisticsUtil rtu = holder.getGenericStatisticsUtil(TS4);
                GenericStatisticsUtil tbu = holder.getGenericStatisticsUtil(TS5);
                GenericStatisticsUtil bptu = holder.getGenericStatisticsUtil(TS6);
                
                RowDetails row = new RowDetails();

                // Add Data
                List<String> rowData = new ArrayList<String>();
                
                // The summary assumes records are in time order: first is the record at index 1 and
                // last the final record, not the earliest and latest dates.
                System.out.println("date :"+pa.getAnalysisDurationInSec() + " duration ="+(last.getTime() - first.getTime()));
                // The millisecond difference is a long, so dividing by 1000 drops the fraction
                // before conversion to double. For example, 2500 ms becomes 2.0 seconds and 900 ms
                // becomes 0.0.
                double time = ((last.getTime()-first.getTime())/1000);
                rowData.add(""+time);

                // Add Throughput
                double thru = PerformanceManager.truncateNumberToThreeDigits(time > 0 ? gu.getCount()/time : 0.0);
                rowData.add("" + thru);

                // Add Statistics
                if(null == gu) System.err.println("GU IS NULL!!!");
                if(null == rowData) System.err.println("RD IS NULL!!!");
                System.err.println("GU COUNT IS --"+gu.getCount());
                // Row order after duration and throughput: count, mean, min, max, median, 90th
                // percentile and standard deviation of column 2. Then come TTFB mean, min, max and
                // median, followed by the medians of columns 5, 3 and 8.
                rowData.add("" + gu.getCount());
                rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(gu.getMean()));
                rowData.add("" + gu.getMin());
                rowData.add("" + gu.getMax());
                rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(gu.getMedian()));
                rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(gu.getNinetyPercentile()));
                rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(gu.getStandardDeviation()));
                
                // TTFB
                rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(ttfbu.getMean()));
                rowData.add("" + ttfbu.getMin());
                rowData.add("" + ttfbu.getMax());
                rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(ttfbu.getMedian()));
                
                // Add Server Response Time
                rowData.add("" + rtu.getMedian());
                // Add Transfer Time
                rowData.add("" + tbu.getMedian());
                // Add Base Page Time
                rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(bptu.getMedian()));    
                System.out.println("Added numelem, avgbytes and basepage1");
                // Add Data
                row.setData(rowData);
                
                // Add row
                det.addRow(row);
                // Summary charts are drawn once for the whole data set and placed in a separate
                // row beneath the statistics row.
                if (det.isPlotGraphs()) {
                    List<Integer> gTypes = det.getGraphTypes();
                    
                    if (gTypes != null && gTypes.size() > 0) {
                        Map<Integer, String> imageLnks = new HashMap<Integer, String>(); 
                        Map<Integer, Integer> gPos = new HashMap<Integer, Integer>();
                        
                        // gPos records the configured order of graph types by position, so images
                        // appear in the order listed in the configuration, not in creation order.
                        int iCnt = 0;
                        for(Integer key : gTypes) {
                            gPos.put(iCnt, key);
                            iCnt++;
                        }
                        
                        boolean hasSimpleImage = gTypes.contains(1);
                        boolean hasLogImage = gTypes.contains(2);
                        
                        // Types 1 and 2 come from one call that can build both images, returned in
                        // a map under keys 1 and 2; type 3 uses a separate scatter call.
                        if (hasSimpleImage || hasLogImage) {
                            Map<Integer, BufferedImage> images = PlotGraphs.createXYTimeImageForLogAnalysis(
                                    holder.getMultiValueDateData(TS), 
                                    holder.getMultiValueData(TS2), 
                                    "Throughput/Execution Time", det.getWidth(), det.getHeight(), hasSimpleImage, hasLogImage, pa.isPlotMinuteOnlyGraph());
                            
                            if (hasSimpleImage) {
                                // The file name joins the analyzer's file key, suffix, optional
                                // host name, the id, getCurrentImageCount() and an optional
                                // timestamp. Whether two charts get distinct names therefore
                                // depends on getCurrentImageCount() changing between calls.
                                String fileLink = imgFolder + pa.getFileKey() + pa.getFileTypeSuffix() + "_" + 
                                (pa.isAddHostName() ? AbstractLogAnalyzer2.getHostName() :"") + pid  + "_"+ pa.getCurrentImageCount() +
                                    (pa.isAddTimeStamp() ? "_"+AbstractLogAnalyzer2.getTimeStamp() : "")+ ".png";
                                
                                String fileName = absOutDir + File.separator + fileLink;
                                
                                File pngFile = new File(fileName);
                                
                                // The append flag is false, so an existing file with the same name
                                // is overwritten.
                                OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
                                ChartUtilities.writeBufferedImageAsPNG(ost, images.get(1));
                                ost.close();
                                
                                // Replace \ with / in fileLink
                                fileLink = fileLink.replaceAll("[\\\\]", "/");
                                // Links are keyed by graph type so the row-building loop can look
                                // them up through gPos.
                                imageLnks.put(1, fileLink);
                            }
                            
                            if (hasLogImage) {
                                String fileLink = imgFolder + pa.getFileKey() + pa.getFileTypeSuffix() + "_" + 
                                (pa.isAddHostName() ? AbstractLogAnalyzer2.getHostName() :"") + pid  + "_"+ pa.getCurrentImageCount() +
                                    (pa.isAddTimeStamp() ? "_"+AbstractLogAnalyzer2.getTimeStamp() : "")+ ".png";
    
                                String fileName = absOutDir + File.separator + fileLink;
                                
                                File pngFile = new File(fileName);
                                
                                OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
                                ChartUtilities.writeBufferedImageAsPNG(ost, images.get(2));
                                ost.close();
                                
                                // Replace \ with / in fileLink
                                fileLink = fileLink.replaceAll("[\\\\]", "/");
                                imageLnks.put(2, fileLink);
                            }
                        }
                        
                        boolean hasScatterImage = gTypes.contains(3);
                          
                        // The scatter chart plots the same date and column-2 series as the line
                        // charts, only as separate points.
                        if (hasScatterImage) {
                            BufferedImage img = PlotGraphs.createXYTimeScatteredImageForLogAnalysis(
                                    holder.getMultiValueDateData(TS), 
                                    holder.getMultiValueData(TS2), 
                                    "Throughput/Execution Time", det.getWidth(), det.getHeight(), pa.isPlotMinuteOnlyGraph());
                            
                            String fileLink = imgFolder + pa.getFileKey() + pa.getFileTypeSuffix() + "_" + 
                            (pa.isAddHostName() ? AbstractLogAnalyzer2.getHostName() :"") + pid  + "_"+ pa.getCurrentImageCount() +
                                (pa.isAddTimeStamp() ? "_"+AbstractLogAnalyzer2.getTimeStamp() : "")+ ".png";
                            
                            String fileName = absOutDir + File.separator + fileLink;
                            
                            File pngFile = new File(fileName);
                            
                            OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
                            ChartUtilities.writeBufferedImageAsPNG(ost, img);
                            ost.close();
                            
                            // Replace \ with / in fileLink
                            fileLink = fileLink.replaceAll("[\\\\]", "/");
                            imageLnks.put(3, fileLink);
                         }
                        
                        int imCnt = gPos.size();
                        
                        RowDetails imgRow = null;
                        
                        // The first image starts a new row whose single cell spans every column of
                        // the table; each later image is added to that row as an extra image link.
                        // A configured type outside 1 to 3 has no entry in imageLnks, so its tag
                        // holds the text null.
                        for(int k=0;k<imCnt;k++) {
                            Integer key = gPos.get(k);
                            if (imgRow == null) {
                                imgRow = new RowDetails();
                                List<String> iData = new ArrayList<String>();
                                iData.add("<center> <img src=\"" + imageLnks.get(key) + "\"> </center>");
                                imgRow.addColumnSpanDetail(1, det.getColumnNames().size());
                                imgRow.setData(iData);
                            } else {
                                imgRow.addImageLink("<center> <img src=\"" + imageLnks.get(key) + "\"> </center>");
                            }
                        }
                        // imgRow is non-null here, because gTypes had at least one entry and the
                        // first loop pass creates it.
                        det.addRow(imgRow);
                    }
                }
                
                // The UI table is built only after all rows, including the image row, have been
                // added.
                PerfUITable sTab = det.getPerfUITable();
                if (pa.isExportEnabled()) {
                    pa.addExportData(det.getTableExportData());
                }
                list.add(sTab);
                det = null;
                // Releases this table's details once rendered, so the configuration entry is
                // consumed by this call.
                conf.destroyDetails(i);
            } else {
            
                // This branch also handles the summary when there are no records; pData then stays
                // empty and the table has no rows.
                Map<LogDataKey2, GenericLogDataHolder> pData = new HashMap<LogDataKey2, GenericLogDataHolder>();
                List<Integer> colGroups =  det.getGroupingDetails();
                boolean hasExtractionProcessing = false;
                // When extraction patterns are configured, the grouping loop below is skipped
                // entirely, so pData stays empty and the table is emitted without rows.
                if (det.getGroupingExtractionPatterns() != null) {
                    hasExtractionProcessing = true;
                }
                
                if (! hasExtractionProcessing) {
                    for(int j=0; j <dataSize; j++) {
                        LogParsedDataElement elem = dat.getData(j+1);
    
                        // get the key
                        List<String> keyList = new ArrayList<String>();
                        // The key is the list of cell values at the grouping positions, in
                        // configured order. Records whose value lists are equal under LogDataKey2
                        // share a holder; for example, two records with page key "home" form one
                        // group of two values.
                        for(Integer indKey : colGroups) {
                            // Key
                            keyList.add(elem.getDataAtPosition(indKey));
                        }
    
                        LogDataKey2 lKey = new LogDataKey2(keyList);
                        
                        Date dt = pa.parseDate(pa.transFormDate(elem.getDataAtPosition(1)));
                        double ttm = Double.parseDouble(elem.getDataAtPosition(2));
                        double ttfb_m = Double.parseDouble(elem.getDataAtPosition(7));
                        double rt_m = Double.parseDouble(elem.getDataAtPosition(5));
                        double tb_m = Double.parseDouble(elem.getDataAtPosition(3));
                        double bpt_m = Double.parseDouble(elem.getDataAtPosition(8));
                        
                        // An existing key appends to its holder's series; a new key gets a fresh
                        // holder seeded with this record.
                        if(pData.containsKey(lKey)) {
                            pData.get(lKey).addMultiValueDateData(TS, dt);
                            pData.get(lKey).addMultiValueData(TS2, ttm);
                            pData.get(lKey).addMultiValueData(TS3, ttfb_m);
                            pData.get(lKey).addMultiValueData(TS4, rt_m);
                            pData.get(lKey).addMultiValueData(TS5, tb_m);
                            pData.get(lKey).addMultiValueData(TS6, bpt_m);
                        } else {
                            GenericLogDataHolder holder = new GenericLogDataHolder();
                            holder.addMultiValueDateData(TS, dt);
                            holder.addMultiValueData(TS2, ttm);
                            holder.addMultiValueData(TS3, ttfb_m);
                            holder.addMultiValueData(TS4, rt_m);
                            holder.addMultiValueData(TS5, tb_m);
                            holder.addMultiValueData(TS6, bpt_m);
                            pData.put(lKey, holder);
                        }
                        
                    }
                }
                // Check and fill stats
                for(LogDataKey2 lKey : pData.keySet()) {
                    GenericLogDataHolder holder = pData.get(lKey);
                    RowDetails row = new RowDetails();
    
                    
                    GenericStatisticsUtil gu = holder.getGenericStatisticsUtil(TS2);
                    GenericStatisticsUtil ttfbu = holder.getGenericStatisticsUtil(TS3);
                    GenericStatisticsUtil rtu = holder.getGenericStatisticsUtil(TS4);
                    GenericStatisticsUtil tbu = holder.getGenericStatisticsUtil(TS5);
                    GenericStatisticsUtil bptu = holder.getGenericStatisticsUtil(TS6);
                    
                    // Add Data
                    List<String> rowData = new ArrayList<String>();

                    // The row starts with the key values, so the configured column names must list
                    // the grouping columns before the statistics columns.
                    rowData.addAll(lKey.getDataList());
                    
                    // Add Throughput
                    double time = pa.getAnalysisDurationInSec();
                    double thru = PerformanceManager.truncateNumberToThreeDigits(time > 0 ? gu.getCount()/time : 0.0);
                    rowData.add("" + thru);

                    // Add Statistics
                    rowData.add("" + gu.getCount());
                    rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(gu.getMean()));
                    rowData.add("" + gu.getMin());
                    rowData.add("" + gu.getMax());
                    rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(gu.getMedian()));
                    rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(gu.getNinetyPercentile()));
                    rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(gu.getStandardDeviation()));
                    
                    // TTFB
                    rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(ttfbu.getMean()));
                    rowData.add("" + ttfbu.getMin());
                    rowData.add("" + ttfbu.getMax());
                    rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(ttfbu.getMedian()));
                    
                    // Add Server Response Time
                    rowData.add("" + rtu.getMedian());
                    // Add Transfer Time
                    rowData.add("" + tbu.getMedian());
                    // Add Base Page Time
                    rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(bptu.getMedian()));
                   

                    System.out.println("Added numelem, avgbytes and basepage2");
                    // Check Graphs
                        
                    if (det.isPlotGraphsPerRow()) {
                        boolean plt = true;
                        if (det.getMinimumNumberOfDataToPlot() > 0) {
                            // The check counts column-2 values; a minimum of 0 or less disables it
                            // and every group is plotted.
                            if (holder.getMultiValueData(TS2).size() < det.getMinimumNumberOfDataToPlot()) {
                                plt = false;
                            }
                        }  
                        if(plt) {
                            List<Integer> gTypes = det.getGraphTypes();
                            
                            if (gTypes != null && gTypes.size() > 0) {
                                Map<Integer, String> imageLnks = new HashMap<Integer, String>(); 
                                Map<Integer, Integer> gPos = new HashMap<Integer, Integer>();
                                
                                int iCnt = 0;
                                for(Integer key : gTypes) {
                                    gPos.put(iCnt, key);
                                    iCnt++;
                                }
                                
                                boolean hasSimpleImage = gTypes.contains(1);
                                boolean hasLogImage = gTypes.contains(2);
                                
                                if (hasSimpleImage || hasLogImage) {
                                    
                                    Map<Integer, BufferedImage> images = PlotGraphs.createXYTimeImageForLogAnalysis(
                                            holder.getMultiValueDateData(TS), 
                                            holder.getMultiValueData(TS2), 
                                            "Throughput/Execution Time", det.getWidth(), det.getHeight(), hasSimpleImage, hasLogImage, pa.isPlotMinuteOnlyGraph());
                                    
                                    if (hasSimpleImage) {
                                        String fileLink = imgFolder + pa.getFileKey() + pa.getFileTypeSuffix() + "_" + 
                                        (pa.isAddHostName() ? AbstractLogAnalyzer2.getHostName() :"") + pid  + "_"+ pa.getCurrentImageCount() +
                                            (pa.isAddTimeStamp() ? "_"+AbstractLogAnalyzer2.getTimeStamp() : "")+ ".png";
                                        
                                        String fileName = absOutDir + File.separator + fileLink;
                                        
                                        File pngFile = new File(fileName);
                                        
                                        OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
                                        ChartUtilities.writeBufferedImageAsPNG(ost, images.get(1));
                                        ost.close();
                                        
                                        // Replace \ with / in fileLink
                                        fileLink = fileLink.replaceAll("[\\\\]", "/");
                                        imageLnks.put(1, fileLink);
                                    }
                                    
                                    if (hasLogImage) {
                                        String fileLink = imgFolder + pa.getFileKey() + pa.getFileTypeSuffix() + "_" + 
                                        (pa.isAddHostName() ? AbstractLogAnalyzer2.getHostName() :"") + pid  + "_"+ pa.getCurrentImageCount() +
                                            (pa.isAddTimeStamp() ? "_"+AbstractLogAnalyzer2.getTimeStamp() : "")+ ".png";
            
                                        String fileName = absOutDir + File.separator + fileLink;
                                        
                                        File pngFile = new File(fileName);
                                        
                                        OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
                                        ChartUtilities.writeBufferedImageAsPNG(ost, images.get(2));
                                        ost.close();
                                        
                                        // Replace \ with / in fileLink
                                        fileLink = fileLink.replaceAll("[\\\\]", "/");
                                        imageLnks.put(2, fileLink);
                                    }
                                }
                                
                                boolean hasScatterImage = gTypes.contains(3);
                                 
                                if (hasScatterImage) {
                                    BufferedImage img = PlotGraphs.createXYTimeScatteredImageForLogAnalysis(
                                            holder.getMultiValueDateData(TS), 
                                            holder.getMultiValueData(TS2), 
                                            "Throughput/Execution Time", det.getWidth(), det.getHeight(), pa.isPlotMinuteOnlyGraph());
                                    
                                    String fileLink = imgFolder + pa.getFileKey() + pa.getFileTypeSuffix() + "_" + 
                                    (pa.isAddHostName() ? AbstractLogAnalyzer2.getHostName() :"") + pid  + "_"+ pa.getCurrentImageCount() +
                                        (pa.isAddTimeStamp() ? "_"+AbstractLogAnalyzer2.getTimeStamp() : "")+ ".png";
                                    
                                    String fileName = absOutDir + File.separator + fileLink;
                                    
                                    File pngFile = new File(fileName);
                                    
                                    OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
                                    ChartUtilities.writeBufferedImageAsPNG(ost, img);
                                    ost.close();
                                    
                                    // Replace \ with / in fileLink
                                    fileLink = fileLink.replaceAll("[\\\\]", "/");
                                    imageLnks.put(3, fileLink);
                                 }
                                
                                int imCnt = gPos.size();
                                
                                // Unlike the summary, these images are attached to the statistics
                                // row itself instead of a separate spanning row.
                                for(int k=0;k<imCnt;k++) {
                                    Integer key = gPos.get(k);
                                    row.addImageLink("<center> <img src=\"" + imageLnks.get(key) + "\"> </center>");
                                }
                                
                            }
                        }
                    }
                    
                    
                    // Add data
                    row.setData(rowData);
                    
                    // Add row
                    det.addRow(row);
                }
                
                // Complete the table and add it to the List
                PerfUITable sTab = det.getPerfUITable();
                
                // Tables are added in configuration order, which becomes their order on the page.
                list.add(sTab);
                if (pa.isExportEnabled()) {
                    pa.addExportData(det.getTableExportData());
                }
                det = null;
                conf.destroyDetails(i);
            }
        }
        System.out.println("Total Processing time taken : "+(System.currentTimeMillis()-time1 ));
        
        // Every table is collected before the page is written, so the HTML output is produced in
        // one step at the end.
        PerfTablePage ptp = new PerfTablePage();
        ptp.addTable(list);
        String oFile = pa.getAbsOutputFileName();
        // Each file in the resource folder whose name does not end in "js" is copied into a "res"
        // folder beside the output file. A failed copy is printed and the remaining files are
        // still attempted.
        File imagesPath = new File(getJsFilePath());
        if (imagesPath.exists()) {
            File images[] = imagesPath.listFiles();
            for (File f : images) {
                if (!f.getName().endsWith("js")) {
                    try {
                        PerfFileCopy.copy(f.getAbsolutePath(), new File(oFile).getParent() + File.separator +"res");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        // The same resource path is passed to the page writer; the second argument is false.
        ptp.writeTo(oFile, false, getJsFilePath());
        if (pa.isExportEnabled()) {
            // The export file is written after the HTML page and holds the table export data
            // collected as each table finished.
            StringParseUtility.writeDataToFile(pa.getExportFileName(), pa.getExportData(), false);
        }
    }
    
    /**
     * Returns the first capture group of the first match anywhere in str, or str unchanged when
     * nothing matches. The pattern must define at least one group, or group(1) throws
     * IndexOutOfBoundsException.
     */
    private String parseData(String str, Pattern p) {
        Matcher m = p.matcher(str);
        if (m.find()) {
            return m.group(1);
        }
        return str;
    }

    public static void main(String[] args) {
    
        
    }

    /**
     * Static setter; the path applies to every writer instance and must be set before process().
     */
    public static void setJsFilePath(String jsFilePath) {
        BrowserCSVOutputWriter.jsFilePath = jsFilePath;
    }

    /**
     * Returns the shared static path, which is null until the setter is called.
     */
    public static String getJsFilePath() {
        return jsFilePath;
    }

}
