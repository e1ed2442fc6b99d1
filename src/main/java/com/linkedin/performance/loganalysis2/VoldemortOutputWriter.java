/*
 * Builds one HTML summary table of Voldemort log measurements. The constructor registers a single
 * grouped table configuration. process() walks the parsed rows, groups them by the configured key
 * columns and keeps one time series per metric for each group. For every group with positive peak
 * throughput it adds a row with the sample count and the mean, median and max figures, and can
 * attach a per-row PNG chart written by getFileLink. The finished table, plus a CSV export when
 * enabled, is written to the analyzer's output file, and the analyzer passed in must be a
 * VoldemortAnalyzer because both methods cast to it.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.GenericStatisticsUtil;
import com.linkedin.util.PlotGraphs;
import com.linkedin.util.StringParseUtility;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.chart.ChartUtilities;

public class VoldemortOutputWriter extends AbstractLogOutputWriter
{
  /**
   * Keys under which each group's GenericLogDataHolder stores its parallel series; every timestamp
   * added also adds one value under each of the other keys, so the series stay aligned by index.
   */
  public static final String   TIMESTAMP        = "TS";
  public static final String   SERVICE          = "SR";
  public static final String   HOST             = "HO";
  public static final String   THROUGHPUT       = "TP";
  public static final String   ALL_CMP_MS_AVG   = "AA";
  public static final String   AVG_OP_TIME      = "AO";
  public static final String   EXCEPTIONS       = "EX";

  private static final int MAX_TP_GRAPH_COUNT = 0;

  /**
   * Only the "VOLDEMORT SUMMARY" table is registered, and process() looks for that same name, so
   * the two literals must stay in step.
   */
  public VoldemortOutputWriter(LogAnalyzer curAnalyzer, LogParsedData pData)
  {
    setLogAnalyzer(curAnalyzer);
    setLogParsedData(pData);
    LogOutputConfiguration conf = new LogOutputConfigurationImpl();
    TableDetails summary = new TableDetails();
    /**
     * Voldemort Summary
     */
    summary.setName("VOLDEMORT SUMMARY");
    summary.setGrouping(true);
    summary.setAddGroupId(true);
    summary.setGroupingDetails(HealthcheckLogAnalysisConstants.VOLDEMORT_GROUPING_DETAILS);
    summary.setCheckMinimumNumberOfDataToPlot(false);
    summary.setCollapsible(true);
    summary.setSortable(true);
    summary.setColumnNames(HealthcheckLogAnalysisConstants.VOLDEMORT_COLUMNS_SUMMARY);
    summary.setGraphTypes(
        HealthcheckLogAnalysisConstants.VOLDEMORT_SUMMARY_GRAPH);
    // Table-wide graphs are off while per-row graphs are on, so each summary row carries its own
    // chart, sized from the width and height set below.
    summary.setPlotGraphs(false);
    summary.setPlotGraphsPerRow(true);
    summary.setNumberOfGraphsPerRow(2);
    summary.setImageCollapsed(false);
    summary.setProcessSummary(true);
    summary.setHeight(350);
    summary.setWidth(750);
    summary.setDefaultSortColumn(4);
    conf.addTableDetails("VOLDEMORT SUMMARY", summary);
    setLogOutputConfiguration(conf);
  }

  @Override
  public void process() throws Exception
  {
    long time1 = System.currentTimeMillis();
    List<PerfUITable> list = new ArrayList<PerfUITable>();
    VoldemortAnalyzer voldemortAnalyzer = (VoldemortAnalyzer) getLogAnalyzer();
    LogParsedData parsedData = getLogParsedData();
    LogOutputConfiguration outputConfig = getLogOutputConfiguration();

    // Get Number of data to be processed
    int dataSize = parsedData.getNumberOfData();

    try
    {
      // Create folder for storing images
      String absImagesFolder = voldemortAnalyzer.getAbsImagesFolder();
      File folder = new File(absImagesFolder);
      if(!folder.exists())
      {
        folder.mkdirs();
      }
    } catch (Exception e)
    {
    }

    String imgFolder = voldemortAnalyzer.getImagesFolderForOutput();
    if(!StringParseUtility.isEmptyOrNull(imgFolder))
    {
      imgFolder = imgFolder + File.separator;
    } else
    {
      imgFolder = "";
    }

    String abs_out_file = voldemortAnalyzer.getOutputDir();
    int id = voldemortAnalyzer.getId();
    String[] tabs = outputConfig.getAllTableNames();
    for(int i = 0; i < tabs.length; i++)
    {
      String tName = tabs[i];
      // Details are fetched by the same index as the name, so table names and details must come
      // back in the same order.
      TableDetails details = outputConfig.getTableDetails(i);
      if(details != null)
      {
        // Any other table name is skipped and produces no output.
        if("VOLDEMORT SUMMARY".equalsIgnoreCase(tName))
        {
          Map<LogDataKey2, GenericLogDataHolder> pData = new HashMap<LogDataKey2, GenericLogDataHolder>();
          LogParsedDataElement elem;
          LogDataKey2 lKey;
   
          // The values at these column positions form the group key, so rows with equal values
          // there share one holder; the HashMap lookups rely on LogDataKey2's equals and hashCode.
          List<Integer> colGroups = details.getGroupingDetails();
          for(int j = 0; j < dataSize; j++)
          {
            // Rows are fetched with indices 1 through dataSize, so the parsed data is read
            // one-based.
            elem = parsedData.getData(j + 1);
            List<String> keyList = new ArrayList<String>();
            for(Integer indKey : colGroups)
            {
              keyList.add(elem.getDataAtPosition(indKey));
            }
            lKey = new LogDataKey2(keyList);
            // Fixed column layout: 0 is the timestamp, 1 the host, 2 the service, and 3 to 6 hold
            // throughput, all-completion time, operation time and exceptions.
            Date dt = voldemortAnalyzer.parseDate(voldemortAnalyzer.transFormDate(elem.getDataAtPosition(0)));
            String host = elem.getDataAtPosition(1);
            String service = elem.getDataAtPosition(2);
            // A literal "null" figure is kept as null, so the statistics and graphs leave it out
            // (the exceptions count, read only for its max, takes -1); any other non-numeric
            // text still throws NumberFormatException and ends process().
            Double throughput = elem.getDataAtPosition(3).equals("null")?null:Double.parseDouble(elem.getDataAtPosition(3)); 
            Double allCompletionTime = elem.getDataAtPosition(4).equals("null")?null:Double.parseDouble(elem.getDataAtPosition(4));
            Double opTime = elem.getDataAtPosition(5).equals("null")?null:Double.parseDouble(elem.getDataAtPosition(5));
            double exceptions = elem.getDataAtPosition(6).equals("null")?-1:Double.parseDouble(elem.getDataAtPosition(6));
            // Within a group only the first row seen for a given timestamp is kept; a later row at
            // the same timestamp is dropped whole, so when two rows share an instant the first
            // row's figures win.
            if(pData.containsKey(lKey))
            {
              GenericLogDataHolder holder = pData.get(lKey);
              if(!holder.getMultiValueDateData(TIMESTAMP).contains(dt))
              {
                holder.addMultiValueDateData(TIMESTAMP, dt);
                holder.addMultiValueStringData(HOST, host);
                holder.addMultiValueStringData(SERVICE, service);
                
                holder.addMultiValueData(THROUGHPUT, throughput);
                holder.addMultiValueData(ALL_CMP_MS_AVG, allCompletionTime);
                holder.addMultiValueData(AVG_OP_TIME, opTime);
                
                holder.addMultiValueData(EXCEPTIONS, exceptions);
              }
            } else
            {
              GenericLogDataHolder holder = new GenericLogDataHolder();
              holder.addMultiValueDateData(TIMESTAMP, dt);
              holder.addMultiValueStringData(HOST, host);
              holder.addMultiValueStringData(SERVICE, service);
              
              holder.addMultiValueData(THROUGHPUT, throughput);
              holder.addMultiValueData(ALL_CMP_MS_AVG, allCompletionTime);
              holder.addMultiValueData(AVG_OP_TIME, opTime);
              holder.addMultiValueData(EXCEPTIONS, exceptions);

              pData.put(lKey, holder);
            }
          }
          
          for(LogDataKey2 key : pData.keySet())
          {
            GenericLogDataHolder holder = pData.get(key);
            RowDetails row = new RowDetails();
            List<String> rowData = new ArrayList<String>();
            
            GenericStatisticsUtil tp = holder.getGenericStatisticsUtil(THROUGHPUT);
            double tpMax = tp.getMax();
            // Groups whose throughput is never above zero produce no row; with every value "null"
            // the statistics give -1 and the group is skipped.
            if(tpMax <= 0)
              continue;
            
            List<String> keyElems = key.getDataList();
            for(String keyElem : keyElems)
            {
              rowData.add(keyElem);
            }
            
            // The timestamp count equals the number of kept samples, since each sample adds
            // exactly one date.
            rowData.add("" + (holder.getMultiValueDateData(TIMESTAMP).size()));
            // Column order after the key: sample count, throughput mean/median/max, all-completion
            // mean/median/max, op-time mean/median/max, then the peak exception count cast to int.
            rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(tp.getMean()));
            rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(tp.getMedian()));
            rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(tp.getMax()));
 
            GenericStatisticsUtil aa = holder.getGenericStatisticsUtil(ALL_CMP_MS_AVG);
            rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(aa.getMean()));
            rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(aa.getMedian()));
            rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(aa.getMax()));
            
            GenericStatisticsUtil ao = holder.getGenericStatisticsUtil(AVG_OP_TIME);
            rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(ao.getMean()));
            rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(ao.getMedian()));
            rowData.add("" + PerformanceManager.truncateNumberToThreeDigits(ao.getMax()));
            
            GenericStatisticsUtil ex = holder.getGenericStatisticsUtil(EXCEPTIONS);
            rowData.add("" + ((int)ex.getMax()));
            
            row.setData(rowData);
            
            // The chart plots throughput and all-completion time against the group's timestamps;
            // data holds the date list first, then one series per label in the same order as
            // yLabels and colors.
            if(details.isPlotGraphsPerRow() && tpMax > 0)
            {
              //process and store graph
              List<List> data = new ArrayList<List>();
              data.add(holder.getMultiValueDateData(TIMESTAMP));
              List<Double> gData = holder.getMultiValueData(THROUGHPUT);
              data.add(gData);
              gData = holder.getMultiValueData(ALL_CMP_MS_AVG);
              data.add(gData);
              
              String[] yLabels = new String[] { "Throughput", "Get All Completion Time"};
              Color[] colors = new Color[] {Color.blue, Color.red};
              String graphName = "Throughput and Get All Completion Time";
              BufferedImage img = PlotGraphs.createXYTimeImage(data, graphName, yLabels, colors, details.getWidth(), details.getHeight());
              // getFileLink writes the PNG and returns a path relative to the output directory,
              // which becomes the img src for this row.
              String imgLink = getFileLink(img);
              imgLink = "<center> <img src=\"" + imgLink + "\"> </center>";
              row.addImageLink(imgLink);
            }

            details.addRow(row);
          }
          
          // The table is taken before its details are discarded below; a CSV export failure is
          // only printed, and the table is still added.
          PerfUITable sTab = details.getPerfUITable();
          if(voldemortAnalyzer.isCsvEnabled())
          {
            try
            {
              String csvData = details.getTableCsvExportData();
              addCsvData(csvData);
            } catch(Exception e)
            {
              e.printStackTrace();
            }
          }
          list.add(sTab);
          details = null;
          outputConfig.destroyDetails(i);
        }
      }
    }

    System.out.println("Total Processing time taken : " + (System.currentTimeMillis() - time1));
    /**
     * Write to HTML pages...
     */
    PerfTablePage ptp = new PerfTablePage();
    ptp.addTable(list);
    String oFile = voldemortAnalyzer.getAbsOutputFileName();
    ptp.writeTo(oFile);
  }
  
  /**
   * Writes the image as a PNG under the output directory and returns its relative path. The name
   * joins the image folder, file key, type suffix, "_", the host name when enabled, the id, "_",
   * the current image count, and "_" plus a timestamp when enabled. For example, folder "img", key
   * "vold", an empty suffix, no host, id 3, count 7 and no timestamp give "img/vold_3_7.png" where
   * the separator is "/".
   */
  private String getFileLink(BufferedImage img)
  {
    String fileLink = null;
    VoldemortAnalyzer voldemortAnalyzer = (VoldemortAnalyzer) getLogAnalyzer();
    String absOutDir = voldemortAnalyzer.getOutputDir();
    String imgFolder = voldemortAnalyzer.getImagesFolderForOutput();
    if(!StringParseUtility.isEmptyOrNull(imgFolder))
    {
      imgFolder = imgFolder + File.separator;
    } else
    {
      imgFolder = "";
    }
    fileLink = imgFolder + voldemortAnalyzer.getFileKey() + voldemortAnalyzer.getFileTypeSuffix() + "_" + 
        (voldemortAnalyzer.isAddHostName() ?  AbstractLogAnalyzer2.getHostName() : "") + voldemortAnalyzer.getId() + "_" + 
        voldemortAnalyzer.getCurrentImageCount() + (voldemortAnalyzer.isAddTimeStamp() ? "_" + AbstractLogAnalyzer2.getTimeStamp() : "") + ".png";
    
    String fileName = absOutDir + File.separator + fileLink;
    File pngFile = new File(fileName);
    // The file is opened in overwrite mode, so a repeated name replaces the earlier image; write
    // failures are only printed and the link is still returned.
    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(pngFile, false)))
    {
      ChartUtilities.writeBufferedImageAsPNG(out, img);
    } catch (FileNotFoundException e)
    {
      e.printStackTrace();
    } catch (IOException e)
    {
      e.printStackTrace();
    }

    return fileLink;
  }
}
