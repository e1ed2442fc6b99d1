/*
 * Builds two HTML table pages from collected exception data. The constructor registers one
 * configured table named "EXCEPTION SUMMARY". The no-argument process pulls paths, timed-out
 * details and the exception map from the log processor and its post-process analyzer, then hands
 * them to the overloaded process. That method fills the summary table with one row per error key,
 * records its export and CSV data and their file paths, and writes a second page listing, in
 * sorted order, the components seen in exception data and those that timed out.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.loganalysis2.processor.LogProcessor;
import com.linkedin.performance.loganalysis2.processor.ProcessingDetails;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes the exception summary, plus a page listing the components that have exceptions
 * and the components that timed out during analysis.
 */
public class ExceptionSummaryOutputWriter extends AbstractLogOutputWriter {
	private static final Log LOG = LogFactory.getLog(ExceptionSummaryOutputWriter.class);
	
	public ExceptionSummaryOutputWriter(LogAnalyzer analyzer, LogParsedData pData) {
		LogOutputConfiguration conf = new LogOutputConfigurationImpl();
		TableDetails summary = new TableDetails();
		summary.setDelimiter(":#:");
		summary.setName("EXCEPTION SUMMARY");
		summary.setAddGroupId(true);
		summary.setCheckMinimumNumberOfDataToPlot(false);
		summary.setCollapsible(true);
		summary.setSortable(true);
		summary.setColumnNames(LogAnalysisConstants.ERROR_LOG_COLUMNS_EXCEPTIONS_SUMMARY);
		summary.setDefaultSortColumnName("Count");
		
		// process finds this table by comparing names from getAllTableNames with this same string,
		// ignoring case. Renaming either one alone leaves the summary page without rows.
		conf.addTableDetails("EXCEPTION SUMMARY", summary);
		setLogOutputConfiguration(conf);
	}
	
	/**
	 * @see com.linkedin.performance.loganalysis2.LogOutputWriter#process()
	 */
	@Override
	public void process() throws Exception {
		LogProcessor lp = getLogProcessor();
		String exportOutputDir = lp.getExportOutputDir();
		String absOutputFilename = lp.getAbsOutputFileName();
		Map<String, List<ProcessingDetails>> timedOutDetails = lp.getTimedOutDetails();
		
		// The post-process analyzer must be an ErrorLogAnalyzer2, or this cast throws
		// ClassCastException.
		ErrorLogAnalyzer2 pa = (ErrorLogAnalyzer2)lp.getPostProcessAnalyzer();
		String absImagesFolder = pa.getAbsImagesFolder();
		
		// The exception map comes from a static accessor on the class, not from the pa instance.
		Map<ErrorKey,ExceptionDataHolder> data = ErrorLogAnalyzer2.getAllExceptionData();
		String laAbsOutputFilename = pa.getAbsOutputFileName();
		String laExportOutputDir = pa.getExportOutputDir();
		
		// Passing true places both pages, under their standard names, in the parent folder of the
		// processor's output file.
		process(exportOutputDir,absOutputFilename,timedOutDetails,absImagesFolder,data,laAbsOutputFilename,laExportOutputDir,true);
	}
	
	/**
	 * Converts data to HTML format
	 */
	public void process(String exportOutputDir,String absOutputFilename,Map<String, List<ProcessingDetails>> timedOutDetails,String absImagesFolder,
			Map<ErrorKey,ExceptionDataHolder> data, String outputFilename, String outputDir, boolean useStandardSummaryFile) throws Exception {
		List<PerfUITable> list = new ArrayList<PerfUITable>();
		LogOutputConfiguration conf = getLogOutputConfiguration();
		
		TableDetails comp = new TableDetails();
		comp.setDelimiter(":#:");
		comp.setName("COMPONENT WITH EXCEPTIONS");
		comp.setAddGroupId(true);
		comp.setCheckMinimumNumberOfDataToPlot(false);
		comp.setCollapsible(true);
		comp.setSortable(true);
		List<String> cName = new ArrayList<String>();
		cName.add("Component Name");
		comp.setColumnNames(cName);
		
		TableDetails compTo = new TableDetails();
		compTo.setDelimiter(":#:");
		compTo.setName("COMPONENT THAT TIMED OUT DURING ANALYSIS");
		compTo.setAddGroupId(true);
		compTo.setCheckMinimumNumberOfDataToPlot(false);
		compTo.setCollapsible(true);
		compTo.setSortable(true);
		// Both component tables share the same column-name list object.
		compTo.setColumnNames(cName);
		
		Map<String,String> compSources = new HashMap<String,String>();
		Map<String,String> compToSources = new HashMap<String,String>();
		
		// The images folder is created when absent. Any exception here is swallowed so that the
		// pages are still written.
		try {
			File af = new File(absImagesFolder);
			if(af.exists() == false) {
				af.mkdirs(); // create anyways
			}
		} catch (Exception e) {
			
		}
		
		String[] tabs = conf.getAllTableNames();
		for(int i = 0; i < tabs.length; i++) {
			String tName = tabs[i];
			// Details are fetched by index, so they are assumed to line up with the name at
			// tabs[i].
			TableDetails det = conf.getTableDetails(i);
			if(det == null) {
				continue;
			}
			if("EXCEPTION SUMMARY".equalsIgnoreCase(tName)) {
				List<String> metDat = new ArrayList<String>();
				metDat.add("Hashcode");
				det.setMetaDataColumnNames(metDat);
				
				List<String> mergeDat = new ArrayList<String>();
				mergeDat.add("Exception");
				mergeDat.add("Error Message");
				mergeDat.add("Source");
				det.setMergeDataColumnNames(mergeDat);
				
				// Each error key yields one main row (message, exception, sources, count) with the
				// hash code as metadata. It also gets an embedded row holding the display string,
				// padded with three empty cells to keep four columns. The component keys are
				// gathered into compSources, used only as a set.
				for(ErrorKey ek : data.keySet()) {
					ExceptionDataHolder edh = data.get(ek);
					List<String> l = edh.getAllKeys();
					for(String k : l) {
						compSources.put(k,null);
					}
					RowDetails row = new RowDetails();
					List<String> rowData = new ArrayList<String>();
					rowData.add("" + (edh.getMessage() == null ? "" : edh.getMessage()));
					rowData.add("" + edh.getException());
					rowData.add("" + edh.getSources());
					rowData.add("" + edh.getCount());
					row.setData(rowData);
					row.addAdditionalMetaData("" + ek.getErrorHashCode());
					// The full stack trace is kept for export under the error's hash code.
					addAdditionalExportData(ek.getErrorHashCode(), edh.getExceptionStackTrace()); 
					
					RowDetails erow = new RowDetails();
					List<String> erowData = new ArrayList<String>();
					erowData.add(edh.getDisplayString());
					erowData.add("");
					erowData.add("");
					erowData.add("");
					erow.setData(erowData);
					row.addEmbeddedRow(erow);
					det.addRow(row);
				}
				addExportData(det.getTableExportData());
				addCsvData(det.getTableCsvExportData());
				PerfUITable sTab = det.getPerfUITable();
				list.add(sTab);
			}
		}
		
		// Copying into a TreeMap orders the component names in natural String order, e.g. "auth"
		// before "search".
		compSources = new TreeMap<String,String>(compSources); // sort components
		
		PerfTablePage ptp = new PerfTablePage();
		ptp.addTable(list);
		String oFile  = null;
		if(outputFilename != null) {
			oFile = outputFilename;
		} else {
			oFile = absOutputFilename;
		}
		String outF = null;
		// In standard mode the page goes beside oFile. A bare name such as "out.html" has a null
		// parent, so only the page name is used, relative to the working directory. Otherwise the
		// page is written to outputDir plus outputFilename.
		if(useStandardSummaryFile) {
			File f = new File(oFile).getParentFile();
			outF = (f == null ? "" : f.getAbsolutePath() + File.separator) + ErrorLogAnalyzer2.getExceptionSummaryPageName();
		} else {
			outF = outputDir + File.separator + outputFilename;
		}
		if(LOG.isInfoEnabled()) {
			LOG.info(getClass().getName() + " using " + outF + " for exception summary");
		}
		ptp.writeTo(outF);
		
		// The export and CSV names swap ".html" in the summary page name, e.g. "summary.html"
		// becomes "summary.export". The folder is outputDir when set, otherwise exportOutputDir.
		setExportFilePath((outputDir == null ? exportOutputDir : outputDir) + File.separator + ErrorLogAnalyzer2.getExceptionSummaryPageName().replaceAll("\\.html", ".export"));
		setCsvFilePath((outputDir == null ? exportOutputDir : outputDir) + File.separator + ErrorLogAnalyzer2.getExceptionSummaryPageName().replaceAll("\\.html", ".csv"));
		
		PerfTablePage ptp1 = new PerfTablePage();
		List<PerfUITable> list1 = new ArrayList<PerfUITable>();
		for(String key : compSources.keySet()) {
			RowDetails rd1 = new RowDetails();
			List<String> rd1Data = new ArrayList<String>();
			rd1Data.add(key);
			rd1.setData(rd1Data);
			
			comp.addRow(rd1);
		}
		
		// collect the components that timed out
		Map<String,List<ProcessingDetails>> toMap = null;
		// With null timed-out details, compToSources stays empty and the timed-out table has no
		// rows.
		if(timedOutDetails != null) {
			toMap = timedOutDetails;
		}
		if(toMap != null) {
			for(String key : toMap.keySet()) {
				compToSources.put(key,null);
			}
			compToSources = new TreeMap<String,String>(compToSources); // sort components
		}
		
		for(String key : compToSources.keySet()) {
			RowDetails rd1 = new RowDetails();
			List<String> rd1Data = new ArrayList<String>();
			rd1Data.add(key);
			rd1.setData(rd1Data);
			
			compTo.addRow(rd1);
		}
		
		// Both component tables go onto a second page, separate from the summary page.
		PerfUITable cTab = comp.getPerfUITable();
		list1.add(cTab);
		
		PerfUITable cTab1 = compTo.getPerfUITable();
		list1.add(cTab1);
		
		ptp1.addTable(list1);
		String outF1 = null;
		// use the output directory to write exceptions data
		if(useStandardSummaryFile) {
			String oFile1  = null;
			if(outputFilename != null) {
				oFile1 = outputFilename;
			} else {
				oFile1 = absOutputFilename;
			}
			File f1 = new File(oFile1).getParentFile();
			// The file name is fixed, so each output directory holds one such page, and a later
			// run overwrites it.
			outF1 = (f1 == null ? "" : f1.getAbsolutePath() + File.separator) + "exception_component_summary.html"; // there can be only one in a given output dir
		} else {
			outF1 = outputDir + File.separator + "exception_component_summary.html";
		}
		ptp1.writeTo(outF1);
	}
}
