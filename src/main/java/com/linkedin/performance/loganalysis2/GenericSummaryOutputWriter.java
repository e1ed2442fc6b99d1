/*
 * Builds a page of tables from a log processor's per-key summary details and writes it to a file
 * in the output directory. The no-argument process() gathers every input from the LogProcessor and
 * does nothing unless summary-file generation is enabled. The overload builds one collapsible,
 * sortable summary table with a row per key, in sorted key order. It adds timeout and no-result
 * tables only when those maps have entries. The summary table's export and CSV data are passed to
 * the base class before the page is written.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.loganalysis2.processor.LogProcessor;
import com.linkedin.performance.loganalysis2.processor.ProcessingDetails;
import com.linkedin.performance.loganalysis2.processor.SummaryDetails;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GenericSummaryOutputWriter extends AbstractLogOutputWriter {

    @Override
    public void process() throws Exception {
        LogProcessor lp = this.getLogProcessor();
        if (lp.isGenerateSummaryFile()) {
            // Delegates with every setting taken from the same LogProcessor, so the overload can
            // also be called directly with explicit inputs.
            process(lp.getSummaryDataMap(), lp.getSummaryTableName(), lp.getSummarySortColumn(), lp.getAddGroupId(), lp.isAddHostCount(),
                    lp.getTimedOutDetails(), lp.getNoResultDetails(), lp.getOutputDir(), lp.getSummaryOutputFileName());
        }
    }

    public void process(Map<String, List<SummaryDetails>> summaryDataMap, String summaryTableName, String summarySortColumn, boolean addGroupId,
            boolean isAddHostCount, Map<String, List<ProcessingDetails>> timedOutDetails, Map<String, List<ProcessingDetails>> noResultDetails,
            String outputDir, String summaryOutputFileName) throws Exception {
        try {
            System.out.println("Generating Summary....");
            TableDetails summary = new TableDetails();
            List<String> cNames = new ArrayList<String>();
            summary.setName(summaryTableName);
            summary.setCollapsible(true);
            summary.setSortable(true);
            summary.setAddGroupId(addGroupId);
            if (summarySortColumn != null) {
                summary.setDefaultSortColumnName(summarySortColumn);
            }
            // Copying into a TreeMap orders the rows by key in natural string order; the caller's
            // map is left unchanged.
            Map<String, List<SummaryDetails>> tmpMap = new TreeMap<String, List<SummaryDetails>>(summaryDataMap);
            for (String key : tmpMap.keySet()) {
                List<SummaryDetails> l = tmpMap.get(key);
                // A null or empty list for a key produces no row at all.
                if (l != null && l.size() > 0) {
                    RowDetails rd = new RowDetails();
                    // One entry gives a plain row from the file-keyed values, and its host count
                    // is always "1".
                    if (l.size() == 1) {
                        // Column names are set only once, by the first list that reaches this
                        // point, whether it has one entry or many. The "Number of Machines" header
                        // is appended last to match the count cell appended to each row.
                        if (!summary.hasColumnInformation()) {
                            cNames.addAll(l.get(0).getAllColumnNames());
                            if (isAddHostCount) {
                                cNames.add("Number of Machines");
                            }
                            summary.setColumnNames(cNames);
                        }

                        rd.setData(l.get(0).getFormattedAllDataValuesWithFileKey());
                        if (isAddHostCount) {
                            rd.addData("1");
                        }
                    } else {
                        // Several entries give a top row of their combined values, with the host
                        // count equal to the list size, so three entries show "3". Each entry
                        // becomes an embedded row beneath it, followed by one embedded row of
                        // averages.
                        SummaryDetails sm = SummaryDetails.addSummaryDetails(l);
                        rd.setData(sm.getFormattedAllDataValues());
                        if (isAddHostCount) {
                            rd.addData("" + l.size());
                        }
                        for (SummaryDetails s : l) {
                            if (!summary.hasColumnInformation()) {
                                cNames.addAll(s.getAllColumnNames());
                                if (isAddHostCount) {
                                    cNames.add("Number of Machines");
                                }
                                summary.setColumnNames(cNames);
                            }
                            RowDetails er = new RowDetails();
                            er.setData(s.getFormattedAllDataValues());
                            if (isAddHostCount) {
                                // Embedded rows get a blank count cell so their cell count still
                                // matches the column names.
                                er.addData(" ");
                            }
                            rd.addEmbeddedRow(er);
                        }
                        SummaryDetails av = SummaryDetails.averageSummaryDetails(l);
                        RowDetails ad = new RowDetails();
                        ad.setData(av.getFormattedAllDataValues());
                        if (isAddHostCount) {
                            ad.addData(" ");
                        }
                        rd.addEmbeddedRow(ad);
                    }
                    summary.addRow(rd);
                }
            }
            // Export and CSV data are taken here, so they cover only the summary table and not the
            // timeout or no-result tables added below.
            addExportData(summary.getTableExportData());
            addCsvData(summary.getTableCsvExportData());

            List<PerfUITable> plist = new ArrayList<PerfUITable>();
            PerfUITable sTab = summary.getPerfUITable();
            plist.add(sTab);
            // Timeout rows are listed by key in sorted order, and within each key in list order,
            // using the shared ProcessingDetails column names.
            if (timedOutDetails.size() > 0) {
                TableDetails tout = new TableDetails();
                tout.setName("ANALYSIS TIMEOUT DETAILS");
                tout.setCollapsible(true);
                tout.setSortable(true);
                tout.setAddGroupId(true);
                tout.setColumnNames(ProcessingDetails.getCloumnNames());
                Map<String, List<ProcessingDetails>> tMap1 = new TreeMap<String, List<ProcessingDetails>>(timedOutDetails);
                for (String key : tMap1.keySet()) {
                    List<ProcessingDetails> tl = tMap1.get(key);
                    for (ProcessingDetails td : tl) {
                        RowDetails rd = new RowDetails();
                        rd.setData(td.getData());
                        tout.addRow(rd);
                    }
                }
                PerfUITable tTab = tout.getPerfUITable();
                plist.add(tTab);
            }

            // Built the same way as the timeout table, but from sources that produced no results.
            if (noResultDetails.size() > 0) {
                TableDetails noRes = new TableDetails();
                noRes.setName("SOURCE WITH NO RESULTS");
                noRes.setCollapsible(true);
                noRes.setSortable(true);
                noRes.setAddGroupId(true);
                noRes.setColumnNames(ProcessingDetails.getCloumnNames());
                Map<String, List<ProcessingDetails>> tMap1 = new TreeMap<String, List<ProcessingDetails>>(noResultDetails);
                for (String key : tMap1.keySet()) {
                    List<ProcessingDetails> tl = tMap1.get(key);
                    for (ProcessingDetails td : tl) {
                        RowDetails rd = new RowDetails();
                        rd.setData(td.getData());
                        noRes.addRow(rd);
                    }
                }
                PerfUITable tTab = noRes.getPerfUITable();
                plist.add(tTab);
            }

            PerfTablePage ptp = new PerfTablePage();
            ptp.addTable(plist);
            // The output path is the directory, then the platform separator, then the file name;
            // for example "out" and "summary.html" become "out/summary.html" on a Unix-like
            // system.
            String oFile = outputDir + File.separator + summaryOutputFileName;
            ptp.writeTo(oFile);
            System.out.println("Done Generating Summary.");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }


}
