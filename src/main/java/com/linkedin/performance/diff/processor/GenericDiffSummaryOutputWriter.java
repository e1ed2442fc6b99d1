/*
 * Builds a two-table diff report page from the diff processor's summary data and writes it to the
 * configured output file. process() sorts each summary entry into one of three maps: current-only,
 * baseline-only, or comparable (data in both versions). The two one-sided maps feed a
 * "NON-COMPARABLE" table and the comparable map feeds a "COMPARABLE" table; each key becomes one
 * parent row, often with embedded child rows per host and an average row. While the comparable
 * table is built, a delimited CSV text is also built in step, with one header and one line per
 * key, and it is attached to that table for export. The fields nonComparableColumns and delimiter
 * shape only that CSV text.
 */
package com.linkedin.performance.diff.processor;

import com.linkedin.performance.diff.DiffResultRow;
import com.linkedin.performance.diff.DiffResultRowData;
import com.linkedin.performance.diff.DiffSummaryDetails;
import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.loganalysis2.AbstractLogOutputWriter;
import com.linkedin.performance.loganalysis2.RowDetails;
import com.linkedin.performance.loganalysis2.TableDetails;
import com.linkedin.performance.loganalysis2.processor.SummaryDetails;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Everything happens in process(), which reads all settings and data from the DiffProcessor
 * returned by getDiffProcessor().
 */
public class GenericDiffSummaryOutputWriter extends AbstractLogOutputWriter
{
  /**
   * Labels for the Version column. "Both" marks a key whose data is common to both versions,
   * "Multiple" a key that also has one-sided hosts, and "Current"/"Baseline" mark one-sided rows.
   */
  private static final String VERSION_COMMON = "Both";
  private static final String VERSION_MULTIPLE = "Multiple";
  private static final String VERSION_CURRENT = "Current";
  private static final String VERSION_BASELINE = "Baseline";
  /**
   * Header and placeholder value for the optional Host column. A parent row that sums several
   * hosts shows VALUE_MULTIPLE_HOSTS there instead of a host name.
   */
  private static final String COLUMN_HOST = "Host";
  private static final String VALUE_MULTIPLE_HOSTS = "Multiple Hosts";
  /**
   * Columns listed here get a single CSV cell (the current value) instead of the four
   * CURRENT/BASELINE/DIFFERENCE/PERCENTAGEDIFF cells. While this is null, every column gets four
   * cells.
   */
  private List<String> nonComparableColumns = null;
  /**
   * Separator used only in the CSV text built for the comparable table. The HTML tables are built
   * cell by cell through RowDetails.
   */
  private String delimiter = ",";

  @Override
  public void process() throws Exception
  {
    // The processor is read both inside the try and in the catch, so it is fetched before the try
    // block.
    DiffProcessor lp = getDiffProcessor();
    try
    {
      // When summary generation is off, the method returns without building or writing anything.
      if (lp.isGenerateSummaryFile())
      {
        String reportTitle = lp.getSummaryReportTitle();
        lp.getCurrentVersion();
        lp.getBaselineVersion();
        // These two flags add optional cells. The header list and every row, parent or child, must
        // add the Host cell and the "Number of Machines" cell in the same positions, or cells
        // shift under the wrong columns.
        boolean addHost = lp.isAddHostToSummaryReport();
        boolean addHostCount = lp.isAddHostCountToSummaryReport();
        System.out.println("Generating Summary....");
        lp.logMessage("Generating Summary....");
        TableDetails commonSummary = new TableDetails();
        // Table name example: title " perf " gives "PERF COMPARABLE DIFF " plus the summary table
        // name. A null or empty title gives "COMPARABLE DIFF " plus that name.
        commonSummary.setName(((StringParseUtility.isEmptyOrNull(reportTitle))?"":reportTitle.trim().toUpperCase()+" ")+"COMPARABLE DIFF "+lp.getSummaryTableName());
        commonSummary.setCollapsible(true);
        commonSummary.setSortable(true);
        commonSummary.setAddGroupId(true);
        // Only the comparable table gets a default sort column. The non-comparable table keeps its
        // rows in key order.
        if (lp.getSummarySortColumn()!=null)
          commonSummary.setDefaultSortColumnName(lp.getSummarySortColumn());
        TableDetails nonCommonSummary = new TableDetails();
        nonCommonSummary.setName(((StringParseUtility.isEmptyOrNull(reportTitle))?"":reportTitle.trim().toUpperCase()+" ")+"NON-COMPARABLE DIFF "+lp.getSummaryTableName());
        nonCommonSummary.setCollapsible(true);
        nonCommonSummary.setSortable(true);
        nonCommonSummary.setAddGroupId(true);
        Map<String, DiffSummaryDetails> dData = lp.getSummaryDataMap();
        Map<String, DiffSummaryDetails> currentOnly = new HashMap<String,DiffSummaryDetails>();
        Map<String, DiffSummaryDetails> baselineOnly = new HashMap<String,DiffSummaryDetails>();
        Map<String, DiffSummaryDetails> common = new HashMap<String,DiffSummaryDetails>();
        // Entries are classified once here. The later loops read only the three maps, so an entry
        // that lands in no map is absent from the report.
        for (String key : dData.keySet())
        {
          DiffSummaryDetails dd = dData.get(key);
          // Entries without any data are skipped and appear in neither table.
          if (dd.hasAnyData())
          {
            // Common data and data in both versions both count as comparable. The checks run in
            // order, so an entry with both baseline-only and current-only data (but not in both
            // versions) goes to baselineOnly. An entry matching none of the checks is dropped.
            if (dd.hasCommonData())
            {
              common.put(key,dd);
            }
            else
            {
              if (dd.hasDataInBothVersion())
              {
                common.put(key,dd);
              }
              else if (dd.hasBaselineOnlyData())
              {
                baselineOnly.put(key,dd);
              }
              else if (dd.hasCurrentOnlyData())
              {
                currentOnly.put(key,dd);
              }
            }
          }
        }

        // All Current/Baseline Only Data First
        // Current Only Data 
        currentOnly = new TreeMap<String,DiffSummaryDetails>(currentOnly);
        // The TreeMap copy made just above puts keys in natural String order, so rows appear
        // sorted by key instead of in HashMap order.
        for (String key : currentOnly.keySet())
        {
          DiffSummaryDetails dsd = currentOnly.get(key);
          // The header list is rebuilt for each key, but the guard below stores only the first
          // one. Every later key's row is laid out under the first key's column names.
          List<String> allCols = new ArrayList<String>();
          allCols.add("Source");
          allCols.add("Version");
          if (addHost)
            allCols.add(COLUMN_HOST);
          allCols.addAll(dsd.getAllColumnNames());
          if (addHostCount)
            allCols.add("Number of Machines");
          if ((nonCommonSummary.getColumnNames()==null) || (nonCommonSummary.getColumnNames().size() == 0))
            nonCommonSummary.setColumnNames(allCols);
          RowDetails rd = new RowDetails();     

          SummaryDetails addSumCurr = null;
          SummaryDetails avgSumCurr = null;
          // With multiple sources, the parent row shows the summed values, and one child row per
          // host plus an Average child row are embedded under it. Otherwise the values go straight
          // into the parent row.
          boolean hasMultiData = dsd.hasMultipleSources();
          int currCnt = dsd.getCurrentHostCount();
          if (hasMultiData)
          {
            addSumCurr = dsd.getAddedCurrentSummaryDetails();
            avgSumCurr = dsd.getAverageCurrentSummaryDetails();
            rd.addData(key);
            rd.addData(VERSION_CURRENT);
            // This cell is added only when addHost is set, matching the Host column of the
            // header.
            if (addHost)
              rd.addData(VALUE_MULTIPLE_HOSTS);
            List<String> sumVals = addSumCurr.getAllDataValues();
            for (int i=0;i<sumVals.size();i++)
            {
              // Each value cell carries an HTML title attribute, so hovering shows the raw value
              // with a "C Only" prefix.
              String title = "title=\"C Only: "+sumVals.get(i)+"\"";
              rd.addData(sumVals.get(i),title);
            }
            if (addHostCount)
              rd.addData(""+currCnt);
            List<String> coh = dsd.getCurrentOnlyHosts();
            if ((coh != null) && (coh.size() > 0))
            {
              for (String hst : coh)
              {
                SummaryDetails sd = dsd.getCurrentSummaryDetails(hst);
                List<String> vals = sd.getAllDataValues();
                RowDetails child = new RowDetails();
                // The Source cell is the key with "_host" appended when the host is non-empty. For
                // example, key "svc" and host "h1" give "svc_h1", wrapped in a link when the host
                // has a report link.
                String lnk = dsd.getReportLink(hst);
                if (!StringParseUtility.isEmptyOrNull(lnk))
                  child.addData("<a href=\""+lnk+"\">"+key+((StringParseUtility.isEmptyOrNull(hst))?"":"_"+hst)+"</a>");
                else
                  child.addData(key+((StringParseUtility.isEmptyOrNull(hst))?"":"_"+hst));
                child.addData(VERSION_CURRENT);
                int begCount = 0;
                if (addHost)
                {
                  child.addData(hst);
                }
                // begCount is 0, so every value from the host's summary is copied. The Host cell,
                // when present, was added before the values, matching the header order.
                int endCount = vals.size();
                for (int i=begCount;i<endCount;i++)
                {
                  String title = "title=\"C only: "+vals.get(i)+"\"";
                  child.addData(vals.get(i),title);                
                }
                if (addHostCount)
                  child.addData("1");
                rd.addEmbeddedRow(child);
              }
            }
            // The Average child closes the group. "Average" fills the Host slot so the average
            // values stay aligned with the columns.
            RowDetails child = new RowDetails();
            child.addData(key);
            child.addData(VERSION_CURRENT);
            if (addHost)
              child.addData("Average");
            List<String> avgVals = avgSumCurr.getAllDataValues();
            for (int i=0;i<avgVals.size();i++)
            {
              String title = "title=\"Average C only: "+avgVals.get(i)+"\"";
              child.addData(avgVals.get(i),title);
            }
            if (addHostCount)
              child.addData("1");
            rd.addEmbeddedRow(child);
          }
          else
          {
            // Without multiple sources there are no child rows. Each current-only host's cells are
            // appended to the same parent row, so a single host yields one ordinary row.
            List<String> coh = dsd.getCurrentOnlyHosts();
            if ((coh != null) && (coh.size() > 0))
            {
              for (String hst : coh)
              {
                SummaryDetails sd = dsd.getCurrentSummaryDetails(hst);
                List<String> vals = sd.getAllDataValues();
                String lnk = dsd.getReportLink(hst);
                if (!StringParseUtility.isEmptyOrNull(lnk))
                  rd.addData("<a href=\""+lnk+"\">"+key+((StringParseUtility.isEmptyOrNull(hst))?"":"_"+hst)+"</a>");
                else
                  rd.addData(key+((StringParseUtility.isEmptyOrNull(hst))?"":"_"+hst));
                rd.addData(VERSION_CURRENT);
                int begCount = 0;
                if (addHost)
                {
                  rd.addData(hst);
                }
                int endCount = vals.size();
                for (int i=begCount;i<endCount;i++)
                {
                  String title = "title=\"C only: "+vals.get(i)+"\"";
                  rd.addData(vals.get(i),title);                
                }
                if (addHostCount)
                  rd.addData("1");
              }
            }
          }
          // Exactly one parent row per key is added, whichever branch filled it.
          nonCommonSummary.addRow(rd);
        }
        
        // Baseline Only Data
        baselineOnly = new TreeMap<String,DiffSummaryDetails>(baselineOnly);
        for (String key : baselineOnly.keySet())
        {
          DiffSummaryDetails dsd = baselineOnly.get(key);
          List<String> allCols = new ArrayList<String>();
          allCols.add("Source");
          allCols.add("Version");
          if (addHost)
            allCols.add(COLUMN_HOST);
          allCols.addAll(dsd.getAllColumnNames());
          if (addHostCount)
            allCols.add("Number of Machines");
          if ((nonCommonSummary.getColumnNames()==null) || (nonCommonSummary.getColumnNames().size() == 0))
            nonCommonSummary.setColumnNames(allCols);
          RowDetails rd = new RowDetails();     

          SummaryDetails addSumBase = null;
          SummaryDetails avgSumBase = null;
          boolean hasMultiData = dsd.hasMultipleSources();
          // The baseline block mirrors the current-only block.
          int baseCnt = dsd.getBaselineHostCount();
          if (hasMultiData)
          {
            addSumBase = dsd.getAddedBaselineSummaryDetails();
            avgSumBase = dsd.getAverageBaselineSummaryDetails();
            rd.addData(key);
            rd.addData(VERSION_BASELINE);
            if (addHost)
              rd.addData(VALUE_MULTIPLE_HOSTS);
            List<String> sumVals = addSumBase.getAllDataValues();
            for (int i=0;i<sumVals.size();i++)
            {
              // The "B only" tooltip prefix distinguishes these cells from the current-only rows
              // that share the table.
              String title = "title=\"B only: "+sumVals.get(i)+"\"";
              rd.addData(sumVals.get(i),title);
            }
            if (addHostCount)
              rd.addData(""+baseCnt);
            List<String> boh = dsd.getBaselineOnlyHosts();
            if ((boh != null) && (boh.size() > 0))
            {
              for (String hst : boh)
              {
                SummaryDetails sd = dsd.getBaselineSummaryDetails(hst);
                List<String> vals = sd.getAllDataValues();
                RowDetails child = new RowDetails();
                String lnk = dsd.getReportLink(hst);
                if (!StringParseUtility.isEmptyOrNull(lnk))
                  child.addData("<a href=\""+lnk+"\">"+key+((StringParseUtility.isEmptyOrNull(hst))?"":"_"+hst)+"</a>");
                else
                  child.addData(key+((StringParseUtility.isEmptyOrNull(hst))?"":"_"+hst));
                child.addData(VERSION_BASELINE);
                int begCount = 0;
                if (addHost)
                {
                  child.addData(hst);
                }
                int endCount = vals.size();
                for (int i=begCount;i<endCount;i++)
                {
                  String title = "title=\"B only: "+vals.get(i)+"\"";
                  child.addData(vals.get(i),title);                
                }
                if (addHostCount)
                  child.addData("1");
                rd.addEmbeddedRow(child);
              }
            }
            RowDetails child = new RowDetails();
            child.addData(key);
            child.addData(VERSION_BASELINE);
            if (addHost)
              child.addData("Average");
            List<String> avgVals = avgSumBase.getAllDataValues();
            for (int i=0;i<avgVals.size();i++)
            {
              String title = "title=\"Average B only: "+avgVals.get(i)+"\"";
              child.addData(avgVals.get(i),title);
            }
            if (addHostCount)
              child.addData("1");
            rd.addEmbeddedRow(child);
          }
          else
          {
            List<String> boh = dsd.getBaselineOnlyHosts();
            if ((boh != null) && (boh.size() > 0))
            {
              for (String hst : boh)
              {
                SummaryDetails sd = dsd.getBaselineSummaryDetails(hst);
                List<String> vals = sd.getAllDataValues();
                String lnk = dsd.getReportLink(hst);
                if (!StringParseUtility.isEmptyOrNull(lnk))
                  rd.addData("<a href=\""+lnk+"\">"+key+((StringParseUtility.isEmptyOrNull(hst))?"":"_"+hst)+"</a>");
                else
                  rd.addData(key+((StringParseUtility.isEmptyOrNull(hst))?"":"_"+hst));
                rd.addData(VERSION_BASELINE);
                int begCount = 0;
                if (addHost)
                {
                  rd.addData(hst);
                }
                int endCount = vals.size();
                for (int i=begCount;i<endCount;i++)
                {
                  String title = "title=\"B only: "+vals.get(i)+"\"";
                  rd.addData(vals.get(i),title);                
                }
                if (addHostCount)
                  rd.addData("1");
              }
            }
          }
          // Baseline-only rows are added after all current-only rows, so the table shows every
          // current-only key first, then every baseline-only key.
          nonCommonSummary.addRow(rd);
        }
        //=========================== Common Diffs ===========================================

        common = new TreeMap<String,DiffSummaryDetails>(common);

        // cnt counts processed keys so the CSV header is written only once, before the first data
        // line.
        int cnt = 0;
        // CSV text with the begin marker, a header line and one line per key, but no lines for
        // child rows. It ends with the end marker appended after the loop.
        StringBuilder sb = new StringBuilder("");
        for (String key : common.keySet())
        {
          DiffSummaryDetails dsd = common.get(key);
          List<String> allCols = new ArrayList<String>();
          allCols.add("Source");
          allCols.add("Version");
          if (addHost)
          {
            allCols.add(COLUMN_HOST);
          }
          List<String> allCols1 = dsd.getAllColumnNames();
          allCols.addAll(allCols1);
          if (addHostCount)
            allCols.add("Number of Machines");
          // CSV header example: metric columns [Latency], no Host, no host count give
          // "Source,Version,Latency-CURRENT,Latency-BASELINE,Latency-DIFFERENCE,Latency-PERCENTAGEDIFF".
          // "Number of Machines" is expanded the same way, matching the four host-count values
          // appended at the end of each data line.
          if (cnt == 0)
          {
            sb.append("##BEGINTABLE:").append(commonSummary.getName()).append("\n");
            sb.append("").append("Source");
            sb.append(delimiter).append("Version");
            if (addHost)
              sb.append(delimiter).append(COLUMN_HOST);
            List<String> allCols2 = new ArrayList<String>();
            allCols2.addAll(allCols1);
            if (addHostCount)
              allCols2.add("Number of Machines");
            int cn=0;
            for (String col : allCols2)
            {
              if ((nonComparableColumns != null) && nonComparableColumns.contains(col))
                sb.append(delimiter).append(col);
              else
              {
                sb.append(delimiter).append(col+"-CURRENT");
                sb.append(delimiter).append(col+"-BASELINE");
                sb.append(delimiter).append(col+"-DIFFERENCE");
                sb.append(delimiter).append(col+"-PERCENTAGEDIFF");
              }
              cn++;
            }
            sb.append("\n");
          }
          cnt++;
          if ((commonSummary.getColumnNames()==null) || (commonSummary.getColumnNames().size() == 0))
            commonSummary.setColumnNames(allCols);
          RowDetails rd = new RowDetails();
          // These common hosts drive the single-host branch (first entry) and the per-host
          // children. The single-host branch needs at least one entry.
          List<String> ch = dsd.getCommonHosts();

          SummaryDetails addSumBase = null;
          SummaryDetails avgSumBase = null;
          SummaryDetails addSumCurr = null;
          SummaryDetails avgSumCurr = null;
          
          boolean hasMultiData = (dsd.hasMultipleSources());
          boolean hasDataInBothVersionButNotCommon = dsd.hasDataInBothVersionButNotCommon();
          DiffResultRow addDiff = null;
          DiffResultRow avgDiff = null;
          // Summed and averaged figures are used when the key has several sources or has data in
          // both versions without common data. The parent row then shows the diff of the summed
          // values.
          if (hasMultiData || hasDataInBothVersionButNotCommon)
          {
            int baseCnt = dsd.getBaselineHostCount();
            int currCnt = dsd.getCurrentHostCount();
            String tmpPer = "";
            // Host-count change is measured against the current count. For example, current 4 and
            // baseline 3 gives a change of 1, shown as 25%. A current count of zero gives N.A. so
            // there is no division by zero.
            if (currCnt == 0)
              tmpPer = "N.A."; 
            else
              tmpPer = PerformanceManager.truncateNumber(((double)(currCnt - baseCnt))*100/currCnt)+"%";
            String hstPerc = (currCnt-baseCnt) + " ("+ tmpPer+")";
            addSumBase = dsd.getAddedBaselineSummaryDetails();
            avgSumBase = dsd.getAverageBaselineSummaryDetails();
            addSumCurr = dsd.getAddedCurrentSummaryDetails();
            avgSumCurr = dsd.getAverageCurrentSummaryDetails();
            
            // Diffs are taken as baseline.diff(current). addDiff fills this parent row, and
            // avgDiff fills the Average Value child row built later.
            addDiff = addSumBase.diff(addSumCurr);
            avgDiff = avgSumBase.diff(avgSumCurr);
            rd.addData(key);
            sb.append(key).append(delimiter);
            // "Both" means every host is common. Any current-only or baseline-only host makes the
            // row "Multiple".
            if(!dsd.hasBaselineOnlyData() && !dsd.hasCurrentOnlyData())
            {
              rd.addData(VERSION_COMMON);
              sb.append(VERSION_COMMON);
            }
            else
            {
              rd.addData(VERSION_MULTIPLE);
              sb.append(VERSION_MULTIPLE);
            }
            // begCount 2 skips Source and Version in allCols, and the Host column adds one more.
            // endCount drops the trailing "Number of Machines". Example: [Source, Version, Host,
            // A, B, Number of Machines] with both flags gives i = 3..4, covering A and B only.
            int begCount = 2;
            if (addHost)
            {
              rd.addData(VALUE_MULTIPLE_HOSTS);
              sb.append(delimiter).append(VALUE_MULTIPLE_HOSTS);
              begCount++;
            }
            int endCount = allCols.size();
            if (addHostCount)
              endCount--;
            for (int i=begCount;i<endCount;i++)
            {
              // Row data is looked up by column name, so the DiffResultRow must hold an entry for
              // every metric column of the header.
              DiffResultRowData s = addDiff.getRowData(allCols.get(i));
              if (s.hasComparableData())
              {
                String perc = s.getPercentDifference();
                // The "DIVIDED_BY_ZERO" marker shows as "N.A." in the HTML cell and as an empty
                // percentage cell in the CSV. Any other value must parse as a double.
                if("DIVIDED_BY_ZERO".equalsIgnoreCase(perc))
                {
                  perc = "N.A.";
                }
                else
                  perc = PerformanceManager.truncateNumber(Double.parseDouble(perc.trim()))+"%";
                String title = "title=\""+" C: "+s.getComparedData()+"<br> B"+": "+s.getBaseLineData()+"\"";
                // The HTML cell reads as the difference followed by the percentage in parentheses,
                // and its tooltip holds the current (C) and baseline (B) raw values.
                rd.addData(PerformanceManager.truncateNumberToThreeDigits(Double.parseDouble(s.getDifference()))+ " ("+perc+")",title);
                // The CSV cell count per column must match the header: one cell for columns in
                // nonComparableColumns, four otherwise.
                if ((nonComparableColumns != null) && nonComparableColumns.contains(s.getColumnKey()))
                {
                  sb.append(delimiter).append(s.getComparedData());
                }
                else
                {
                  sb.append(delimiter).append(s.getComparedData());
                  sb.append(delimiter).append(s.getBaseLineData());
                  sb.append(delimiter).append(PerformanceManager.truncateNumberToThreeDigits(Double.parseDouble(s.getDifference())));
                  String perc1 = s.getPercentDifference();
                  if(!"DIVIDED_BY_ZERO".equalsIgnoreCase(perc1))
                  {
                    sb.append(delimiter).append(PerformanceManager.truncateNumberToThreeDigits(Double.parseDouble(perc1.trim())));
                  }
                  else
                    sb.append(delimiter);
                }
              }
              else
              {
                // Null raw values are shown as a space in the tooltip. The visible text comes from
                // the row data's own non-comparable display string.
                String title = "title=\""+" C: "+(s.getComparedData()==null?" ":s.getComparedData())+"<br> B"+": "+(s.getBaseLineData()==null?" ":s.getBaseLineData())+"\"";
                rd.addData(s.getNonComparableDisplayString(),title);                
                if ((nonComparableColumns != null) && nonComparableColumns.contains(s.getColumnKey()))
                {
                  sb.append(delimiter).append(s.getComparedData());
                }
                else
                {
                  // Non-comparable data still fills four CSV cells, leaving difference and
                  // percentage empty, so later columns stay aligned with the header.
                  sb.append(delimiter).append(s.getComparedData());
                  sb.append(delimiter).append(s.getBaseLineData());
                  sb.append(delimiter);
                  sb.append(delimiter);
                }
              }
            }
            if (addHostCount)
            {
              // The HTML cell uses hstPerc, the count change with its percentage. The CSV gets
              // current count, baseline count and change as separate values.
              rd.addData(hstPerc);
              String tmpPer1 = "";
              // The CSV fourth cell is the change divided by the current count, not multiplied by
              // 100. For example, counts 4 and 3 give 0.25 before truncation, and a zero current
              // count leaves the cell empty.
              if (currCnt == 0)
                tmpPer1 = "";
              else
                tmpPer1 = PerformanceManager.truncateNumber(((double)(currCnt - baseCnt))/currCnt)+"";
              sb.append(delimiter).append(currCnt);
              sb.append(delimiter).append(baseCnt);
              sb.append(delimiter).append(currCnt-baseCnt);
              sb.append(delimiter).append(tmpPer1);
            }
            sb.append("\n");
          }
          // With a single source and only common data, the key gets one flat row taken from the
          // first common host's diff and no child rows.
          if (!hasMultiData && !hasDataInBothVersionButNotCommon)
          {
            DiffResultRow dr = dsd.getDiffResultRow(ch.get(0));
            String lnk = dsd.getReportLink(ch.get(0));
            // Only this branch links the key itself. The aggregate parent row above shows the
            // plain key.
            if (!StringParseUtility.isEmptyOrNull(lnk))
              rd.addData("<a href=\""+lnk+"\">"+key+"</a>");
            else
              rd.addData(key);
            sb.append(key).append(delimiter);
            rd.addData(VERSION_COMMON);
            sb.append(VERSION_COMMON);
            int begCount = 2;
            if (addHost)
            {
              rd.addData(ch.get(0));
              sb.append(delimiter).append(ch.get(0));
              begCount++;
            }
            int endCount = allCols.size();
            if (addHostCount)
            {
              endCount--;
            }
            for (int i=begCount;i<endCount;i++)
            {
              DiffResultRowData s = dr.getRowData(allCols.get(i));
              if (s.hasComparableData())
              {
                String perc = s.getPercentDifference();
                if("DIVIDED_BY_ZERO".equalsIgnoreCase(perc))
                {
                  perc = "N.A.";
                }
                else
                  perc = PerformanceManager.truncateNumber(Double.parseDouble(perc.trim()))+"%";
                String title = "title=\""+" C: "+s.getComparedData()+"<br> B"+": "+s.getBaseLineData()+"\"";
                rd.addData(PerformanceManager.truncateNumberToThreeDigits(Double.parseDouble(s.getDifference()))+ " ("+perc+")",title);
                if ((nonComparableColumns != null) && nonComparableColumns.contains(s.getColumnKey()))
                {
                  sb.append(delimiter).append(s.getComparedData());
                }
                else
                {
                  sb.append(delimiter).append(s.getComparedData());
                  sb.append(delimiter).append(s.getBaseLineData());
                  sb.append(delimiter).append(PerformanceManager.truncateNumberToThreeDigits(Double.parseDouble(s.getDifference())));
                  String perc1 = s.getPercentDifference();
                  if(!"DIVIDED_BY_ZERO".equalsIgnoreCase(perc1))
                  {
                    sb.append(delimiter).append(PerformanceManager.truncateNumberToThreeDigits(Double.parseDouble(perc1.trim())));
                  }
                  else
                    sb.append(delimiter);
                }
              }
              else
              {
                String title = "title=\""+" C: "+(s.getComparedData()==null?" ":s.getComparedData())+"<br> B"+": "+(s.getBaseLineData()==null?" ":s.getBaseLineData())+"\"";
                rd.addData(s.getNonComparableDisplayString(),title);
                if ((nonComparableColumns != null) && nonComparableColumns.contains(s.getColumnKey()))
                {
                  sb.append(delimiter).append(s.getComparedData());
                }
                else
                {
                  sb.append(delimiter).append(s.getComparedData());
                  sb.append(delimiter).append(s.getBaseLineData());
                  sb.append(delimiter);
                  sb.append(delimiter);
                }
              }
            }
            if (addHostCount)
            {
              // A single common host means one machine in each version. The HTML shows a zero
              // change, and the CSV writes fixed 1.0, 1.0, 0.0, 0.0 values.
              rd.addData("0 (0.0 %)");
              sb.append(delimiter).append("1.0");
              sb.append(delimiter).append("1.0");
              sb.append(delimiter).append("0.0");
              sb.append(delimiter).append("0.0");
            }
            sb.append("\n");
          }
          else
          {
            // Per-host common children are added only for multi-source keys with common data. Keys
            // reaching here through hasDataInBothVersionButNotCommon skip them and show only
            // one-sided hosts and the average.
            if (hasMultiData && !hasDataInBothVersionButNotCommon)
            {
              for (String h : ch)
              {
                DiffResultRow dr = dsd.getDiffResultRow(h);
                RowDetails child = new RowDetails();
                String lnk = dsd.getReportLink(h);
                if (!StringParseUtility.isEmptyOrNull(lnk))
                  child.addData("<a href=\""+lnk+"\">"+key+((StringParseUtility.isEmptyOrNull(h))?"":"_"+h)+"</a>");
                else
                  child.addData(key+((StringParseUtility.isEmptyOrNull(h))?"":"_"+h));
                child.addData(VERSION_COMMON);
                int begCount = 2;
                if (addHost)
                {
                  child.addData(h);
                  begCount++;
                }
                int endCount = allCols.size();
                if (addHostCount)
                  endCount--;
                // Child rows use the same column range as the parent but write nothing to the CSV
                // text.
                for (int i=begCount;i<endCount;i++)
                {
                  DiffResultRowData s = dr.getRowData(allCols.get(i));
                  if (s.hasComparableData())
                  {
                    String perc = s.getPercentDifference();
                    if("DIVIDED_BY_ZERO".equalsIgnoreCase(perc))
                    {
                      perc = "N.A.";
                    }
                    else
                      perc = PerformanceManager.truncateNumber(Double.parseDouble(perc.trim()))+"%";
                    String title = "title=\""+" C: "+s.getComparedData()+"<br> B"+": "+s.getBaseLineData()+"\"";
                    child.addData(PerformanceManager.truncateNumberToThreeDigits(Double.parseDouble(s.getDifference()))+ " ("+perc+")",title);
                  }
                  else
                  {
                    String title = "title=\""+" C: "+(s.getComparedData()==null?" ":s.getComparedData())+"<br> B"+": "+(s.getBaseLineData()==null?" ":s.getBaseLineData())+"\"";
                    child.addData(s.getNonComparableDisplayString(),title);
                  }
                }
                if (addHostCount)
                  child.addData("0 (0.0 %)");
                rd.addEmbeddedRow(child);
              }
            }
            // One-sided hosts are embedded under the comparable parent row too, current-only hosts
            // first and then baseline-only hosts.
            List<String> coh = dsd.getCurrentOnlyHosts();
            if ((coh != null) && (coh.size() > 0))
            {
              for (String hst : coh)
              {
                SummaryDetails sd = dsd.getCurrentSummaryDetails(hst);
                List<String> vals = sd.getAllDataValues();
                RowDetails child = new RowDetails();
                String lnk = dsd.getReportLink(hst);
                if (!StringParseUtility.isEmptyOrNull(lnk))
                  child.addData("<a href=\""+lnk+"\">"+key+((StringParseUtility.isEmptyOrNull(hst))?"":"_"+hst)+"</a>");
                else
                  child.addData(key+((StringParseUtility.isEmptyOrNull(hst))?"":"_"+hst));
                child.addData(VERSION_CURRENT);
                int begCount = 0;
                if (addHost)
                {
                  child.addData(hst);
                }
                int endCount = vals.size();
                for (int i=begCount;i<endCount;i++)
                {
                  String title = "title=\"C only: "+vals.get(i)+"\"";
                  child.addData(vals.get(i),title);                
                }
                if (addHostCount)
                  child.addData("1");
                rd.addEmbeddedRow(child);
              }
            }
            List<String> boh = dsd.getBaselineOnlyHosts();
            if ((boh != null) && (boh.size() > 0))
            {
              for (String hst : boh)
              {
                SummaryDetails sd = dsd.getBaselineSummaryDetails(hst);
                List<String> vals = sd.getAllDataValues();
                RowDetails child = new RowDetails();
                String lnk = dsd.getReportLink(hst);
                if (!StringParseUtility.isEmptyOrNull(lnk))
                  child.addData("<a href=\""+lnk+"\">"+key+((StringParseUtility.isEmptyOrNull(hst))?"":"_"+hst)+"</a>");
                else
                  child.addData(key+((StringParseUtility.isEmptyOrNull(hst))?"":"_"+hst));
                child.addData(VERSION_BASELINE);
                int begCount = 0;
                if (addHost)
                {
                  child.addData(hst);
                }
                int endCount = vals.size();
                for (int i=begCount;i<endCount;i++)
                {
                  String title = "title=\"B only: "+vals.get(i)+"\"";
                  child.addData(vals.get(i),title);                
                }
                // A baseline-only host shows -1 machines and a current-only host shows 1, so the
                // children's counts read as a change relative to the baseline.
                if (addHostCount)
                  child.addData("-1");
                rd.addEmbeddedRow(child);
              }
            }
            // The closing child row shows averaged diffs from avgDiff. Its machine-count cell is
            // left empty.
            RowDetails child = new RowDetails();
            child.addData("Average Value"); 
            child.addData("Average");
            int begCount = 2;
            if (addHost)
            {
              child.addData("Average");
              begCount++;
            }
            int endCount = allCols.size();
            if (addHostCount)
              endCount--;
            for (int i=begCount;i<endCount;i++)
            {
              DiffResultRowData s = avgDiff.getRowData(allCols.get(i));
              if (s.hasComparableData())
              {
                String perc = s.getPercentDifference();
                if("DIVIDED_BY_ZERO".equalsIgnoreCase(perc))
                {
                  perc = "N.A.";
                }
                else
                  perc = PerformanceManager.truncateNumber(Double.parseDouble(perc.trim()))+"%";
                String title = "title=\""+" C: "+s.getComparedData()+"<br> B"+": "+s.getBaseLineData()+"\"";
                child.addData(PerformanceManager.truncateNumberToThreeDigits(Double.parseDouble(s.getDifference()))+ " ("+perc+")",title);
              }
              else
              {
                String title = "title=\""+" C : "+(s.getComparedData()==null?" ":s.getComparedData())+"<br> B"+" : "+(s.getBaseLineData()==null?" ":s.getBaseLineData())+"\"";
                child.addData(s.getNonComparableDisplayString(),title);
              }
            }
            if (addHostCount)
              child.addData("");
            rd.addEmbeddedRow(child);
          }
          // Each key adds exactly one parent row, and its embedded children appear under it when
          // the table is collapsed or expanded.
          commonSummary.addRow(rd);
        }
        // If no key was comparable, the header branch never ran, and the CSV text is just this end
        // marker line.
        sb.append("##ENDTABLE:").append(commonSummary.getName()).append("\n");
        List<PerfUITable> plist = new ArrayList<PerfUITable>();
        // Table order on the page is fixed: non-comparable first, comparable second. Only the
        // comparable table carries CSV export data.
        PerfUITable sTab0 = nonCommonSummary.getPerfUITable();
        plist.add(sTab0);      
        PerfUITable sTab = commonSummary.getPerfUITable();
        sTab.setCsvExportData(sb.toString());
        plist.add(sTab);
        PerfTablePage ptp = new PerfTablePage();
        // CSV export is switched by the processor. The export directory is set only when
        // configured, so the page's default applies otherwise.
        ptp.setExportDataToCsv(lp.isCsvEnabled());
        if (!StringParseUtility.isEmptyOrNull(lp.getExportOutputDir()))
          ptp.setCsvOutputDirectory(lp.getExportOutputDir());
        if (reportTitle != null)
          ptp.set_PageTitle(reportTitle.toUpperCase()+" DIFF REPORT");
        else
          ptp.set_PageTitle("DIFF REPORT");
        ptp.addTable(plist);
        // The page is written to the processor's output directory, joined with the platform path
        // separator and the summary file name.
        String oFile = lp.getOutputDir()+ File.separator + lp.getSummaryOutputFileName();
        ptp.writeTo(oFile);
        System.out.println("Done Generating Summary.");
        lp.logMessage("Done Generating Summary.");
      }
    }
    catch (Exception e)
    {
      // Failures are printed and logged, then rethrown, so the caller still sees the exception
      // after the log entry is made.
      e.printStackTrace();
      lp.logException("LogProcessor", "applyPostProcessSteps", e);
      throw e;
    }
  }
}
