/*
 * Builds aggregate performance summary pages and a per-run CSV from HTML stats reports that
 * already sit in one output folder. main reads seven required command-line options into static
 * fields and calls createReport, which stores its arguments in fields, opens the CSV writer and
 * reads the sorted component list from the config file. createReportContents then parses every
 * file whose name contains a component name plus "_reduced_pa", filling the per-component maps,
 * the bean list and the CSV. Only after that do the page writers read those maps to emit the
 * collapsible and sortable summary tables, or the single non-tabbed page. When the baseline CSV
 * exists, a diff page comparing it with the current CSV is also written, and components whose
 * parsing threw are listed at the end of main.
 */
package com.linkedin.performance.logprocessor;

import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.logprocessor.util.CmdUtil;
import com.linkedin.performance.logprocessor.util.HtmlCreator;
import com.linkedin.performance.logprocessor.util.ReportDiffer;
import com.linkedin.performance.logprocessor.util.ReportFormat;
import com.linkedin.performance.logprocessor.util.ReportUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * Post launch report manager: builds the summary reports from the
 * per-component access log reports
 */
public class PostLaunchReportManager
{
	/**
	 * Component name (trimmed) to the scalability image line found in that component's most
	 * recently parsed file; it holds an empty string when no such line was seen, so every parsed
	 * component has a key.
	 */
	private HashMap<String, String> _scalaGraphMap = null;
	/**
	 * Component name to the batch scalability image line of its last parsed file, or null when
	 * that file had none; createBatch and the non-tabbed page skip the batch section on null.
	 */
	private HashMap<String, String> _batchGraphMap = null;
	/**
	 * Component name to its list of summary table fragments: one expand-child row per parsed file,
	 * with the aggregate row from generateCompSummaryRow inserted at index 0 after all files are
	 * read. The page writers treat a present key as meaning the component has a report.
	 */
	private HashMap<String, List<String>> _summaryHtmlMap = null;
	/**
	 * Component name to one complete aggregate table row with an empty leading cell, read for the
	 * sortable summary_tab.html table.
	 */
	private HashMap<String, String> _summaryAggrigateHtmlMap = null;
	/**
	 * Component name to the batch statistics HTML text captured from its last parsed file.
	 */
	private HashMap<String, String> _summaryBatchMap = null;
	/**
	 * Set first from -report, then replaced in createReport by the input folder (report root plus
	 * date); every parsed input and every written page lives under this folder.
	 */
	private static String _outPutDir = null;
	/**
	 * Prefix joined with file names to build report links; replaced by -url and again in
	 * createReport by the per-date value.
	 */
	private static String _compUrl = "http://perf-reports.example:8080/oct23_report/";
	private static String _configFile;
	/**
	 * Components whose processing threw in createReportContents, in processing order; printed at
	 * the end of main.
	 */
	private static List noReportList = new ArrayList();
	private boolean _scaleGraph;
	private boolean _batchGraph;
	private ReportFormat _reportFormat;
	/**
	 * Path of the main summary page; replaced in createReport when a non-null name is given.
	 */
	private String summary_report_html = "summary_report.html";
	/**
	 * File name from -index; main appends it to the report root and date to get the main summary
	 * page path.
	 */
	private static String _summaryHtml;
	private String _csv; // current CSV path
	private String _prvCsv; // baseline CSV path
	private String _reportHome;
	private static String _csvArhive; // CSV archive directory
	private static String _currentDate; // current Date ( to generate the current CSV file )
	private static String _prvDate; // a baseline date with which we compare the current one
	private boolean _headingCreated;
	/**
	 * Makes sure the CSV heading is written once per instance; both createCsv overloads share this
	 * flag.
	 */
	private boolean _csvHeaderCreated;
	/**
	 * Set the first time a TABLEONLY summary header line is met in any parsed file and never
	 * reset.
	 */
	private boolean _tableOnlyHeaderCreated;
	/**
	 * Opened in createReport when a CSV path is given, truncating any existing file;
	 * generateCompSummaryRow writes one line per component through it.
	 */
	private BufferedWriter _csvWriter = null;
	/**
	 * Milliseconds spent in the detailed diff calls, summed over all components.
	 */
	public long _totalTimeByDiff = 0;
	/**
	 * Component name read by the file-name filter in processPublicAccessHtml; the anonymous filter
	 * reads this field, so it must be set before the folder is listed.
	 */
	private String tmp_comp = null;
	/**
	 * Beans for the current component's files, added by getAnalyzedSummary and cleared at the
	 * start of each component, so generateCompSummaryRow sees only that component's rows.
	 */
	private List<SummaryTableBean> _tmpSummaryList = null;

	/**
	 * Parse the input params to the class
	 * 
	 * @param args
	 *            cmdl params
	 */
	private void processInputParams(String[] args)
	{
		// create the usageInfo
		String usageInfo = "Options";
		
		// create the Options
		Options options = new Options();
		// Each option takes one value; setRequiredParams treats all seven as mandatory.
		options.addOption( "conf", true, "config_file") ;
		options.addOption( "report", true, "report_home") ;
		options.addOption( "url", true, "comp_url") ;
		options.addOption( "date", true, "date" ) ;
		options.addOption( "baseline", true, "baseline_date" );
		options.addOption( "csv", true, "csv_archive" );
		options.addOption( "index", true, "index" );

		CommandLine cmd = null;
		CommandLineParser parser = new PosixParser();
		try
		{
			// A parse failure prints the trace and ends the JVM with status 1, so cmd is non-null
			// past this point.
			cmd = parser.parse(options, args);
		}
		catch (ParseException e)
		{
			System.err.println("Error parsing arguments");
			e.printStackTrace();
			System.exit(1);
		}
		
		setRequiredParams(usageInfo, options, cmd);	
	}

		
	/**
	 * Validates params and sets the right global values
	 * Quits out of the jvm if any of the mandatory params are missing
	 * @param usageInfo
	 * @param options
	 * @param cmd
	 */
	private void setRequiredParams(String usageInfo, Options options, CommandLine cmd)
	{
		// Each missing option prints the usage help and exits with status 1, so once this method
		// returns all seven static fields hold command-line values.
		if(!cmd.hasOption("conf"))	
		{
			HelpFormatter formatter = new HelpFormatter ();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		}
		else
		{
			_configFile = cmd.getOptionValue("conf");			
		}
		
		if(!cmd.hasOption("report"))
		{
			HelpFormatter formatter = new HelpFormatter ();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		}
		else
		{
			_outPutDir = cmd.getOptionValue("report");			
		}

		if(!cmd.hasOption("url"))
		{
			HelpFormatter formatter = new HelpFormatter ();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		}
		else
		{
			_compUrl = cmd.getOptionValue("url");			
		}			

		if(!cmd.hasOption("date"))
		{
			HelpFormatter formatter = new HelpFormatter ();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		}
		else
		{
			_currentDate = cmd.getOptionValue("date");			
		}			
		
		if(!cmd.hasOption("baseline"))
		{
			HelpFormatter formatter = new HelpFormatter ();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		}
		else
		{
			_prvDate = cmd.getOptionValue("baseline");			
		}			

		if(!cmd.hasOption("csv"))
		{
			HelpFormatter formatter = new HelpFormatter ();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		}
		else
		{
			_csvArhive = cmd.getOptionValue("csv");			
		}			
		
		if(!cmd.hasOption("index"))
		{
			HelpFormatter formatter = new HelpFormatter ();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		}
		else
		{
			_summaryHtml = cmd.getOptionValue("index");	
		}					
		
		System.out.println( " Config url = " + _configFile + " \n Report Home = " + _outPutDir + "\n  URL = "
				+ _compUrl + " \n Current Date = " + _currentDate + " \n Base LIne = " + _prvDate + " \n Summary HTML = " + _summaryHtml);

	}

	public static void main(String[] args) throws Exception
	{
		PostLaunchReportManager mgr = new PostLaunchReportManager();
		
		String date = "11_18_2009";

		String csv_prvdate = "11_16_2009";
		String csv_date = "11_18_2009";
		
		mgr.processInputParams(args);
		
		System.out.println(" _configFile " + _configFile + " _outPutDir " + _outPutDir + " _currentDate " + _currentDate +
				" _prvDate " + _prvDate + " _compUrl " + _compUrl );
		try
		{
			// Paths are built by plain concatenation, so -report must end with a separator: with
			// -report /r/, -date D and -index i.html the input folder is /r/D and the main page
			// /r/D/i.html, while the CSVs are csvdir/D_report.csv and csvdir/B_report.csv for
			// baseline B. reportHome gets the report root because arguments are evaluated before
			// createReport overwrites _outPutDir.
			mgr.createReport(_configFile, _outPutDir, (_outPutDir + _currentDate), (_compUrl + _currentDate + "/"), (_outPutDir + _currentDate + "/" + _summaryHtml),
					true, true, (_csvArhive + "/" + _currentDate + "_report.csv"), (_csvArhive + "/" + _prvDate + "_report.csv"), ReportFormat.TABLEONLY, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		
		System.out
				.println(" **** ***** ***** ***** No Report Files for the following components ***** ******* ***** ****** ******* ");
		// Lists the components that threw during parsing.
		Iterator itr = noReportList.iterator();
		while (itr.hasNext())
			System.out.println((String) itr.next());

	}

	public PostLaunchReportManager()
	{
		// The maps live for the whole instance and are filled by processPublicAccessHtml before
		// any page writer reads them.
		_scalaGraphMap = new HashMap<String, String>();
		_summaryHtmlMap = new HashMap<String, List<String>>();
		_summaryBatchMap = new HashMap<String, String>();
		_batchGraphMap = new HashMap<String, String>();
		_summaryAggrigateHtmlMap = new HashMap<String, String>();
	}

	public void postReportActivity()
	{
		System.out
				.println(" [POST REPORT] copying images for navigation to report folder");

		CmdUtil.outputCmd("pwd");

	}

	/**
	 * Stores all arguments in fields that later steps read, then runs either the tabbed or the
	 * non-tabbed pipeline. Only the config, input folder and link prefix are null-checked. The CSV
	 * writer is opened here, before any parsing, because generateCompSummaryRow writes to it while
	 * components are processed.
	 */
	public void createReport(String compListFile, String reportHome,
			String inputFldr, String compUrl, String summaryReportHtmlFileName,
			boolean scaleGraph, boolean batchGraph, String csvFileName,
			String prvCsvFileName, ReportFormat reportFormat, boolean tabbed)
			throws Exception
	{
		if (compListFile == null || inputFldr == null || compUrl == null)
		{
			throw new Exception(" Incorrect data provided for createReport api");
		}
		_configFile = compListFile;
		_reportHome = reportHome.trim();
		_compUrl = compUrl.trim();
		_outPutDir = inputFldr.trim();
		_csv = csvFileName;
		_prvCsv = prvCsvFileName;
		_scaleGraph = scaleGraph;
		_batchGraph = batchGraph;
		_reportFormat = reportFormat;

		if (summaryReportHtmlFileName != null)
		{
			summary_report_html = summaryReportHtmlFileName.trim();
		}
		if (_csv != null)
		{
			_csvWriter = new BufferedWriter(new FileWriter(new File(_csv)));
		}
		if (tabbed)
		{
			createTabbedReport(compListFile);
		}
		else
		{
			createReport(compListFile);
		}
	}

	/**
	 * Non-tabbed pipeline; parsing must come first because the page writer only reads the maps
	 * that parsing fills.
	 */
	public void createReport(String configFile) throws Exception
	{
		List compList = createComponentList(configFile);
		createReportContents(compList);
		createSummaryHtmlReportFile(_outPutDir, compList);
	}

	/**
	 * Same order as createReport(String), but it ends with the tabbed pages and, when a baseline
	 * exists, the diff page.
	 */
	public void createTabbedReport(String configFile) throws Exception
	{
		List compList = createComponentList(configFile);
		createReportContents(compList);
		createSummaryTabHtmlReportFile(_outPutDir, compList);
	}

	private void createSummaryTabHtmlReportFile(String outputDir, List compList)
			throws Exception
	{
		String summaryReportHtmlFile = summary_report_html;

		HtmlCreator creator = new HtmlCreator();
		// The main page comes whole from HtmlCreator; the two tables below go to their own files
		// in the output folder, not into this writer.
		Writer writer = new FileWriter(new File(summaryReportHtmlFile), false);
		writer.write(creator.getCommonTabbedHtmlMainPage("Performance"));
		writer.flush();
		// agg_perf_stats.html gets one collapsible group per component, with the aggregate row
		// first and its per-file rows beneath.
		createQuickSummary(compList, creator, _summaryHtmlMap, "agg_perf_stats.html", ReportFormat.JQUERY_COLLAPSIBLE_HTML_BEGIN);
		// summary_tab.html gets one sortable aggregate row per component, though
		// createQuickSummary still uses _summaryHtmlMap to decide which components appear.
		createQuickSummary(compList, creator, _summaryAggrigateHtmlMap, "summary_tab.html", ReportFormat.JQUERY_SORTABLE_HTML_BEGIN);
		writer.close();

		// Compare with the baseline run's CSV (-baseline) when it was archived.
		if (_csv != null && _prvCsv != null && new File(_prvCsv).exists())
		{
			createDiffSummary(_csv, _prvCsv, creator);
		}
		
		/*
		 * Create res folders for web app html pages
		 */
		GridData.set_report_dump(_outPutDir);
		System.out.println(" RES : " + GridData.get_report_dump().trim() + File.separator + "res"); 
		ReportUtil.prepareResFldr(GridData.get_report_dump().trim() + File.separator + "res");
		
	}
	
	/**
	 * Writes summary_diff.html: an optional heading naming both dates, then the table from
	 * ReportDiffer comparing the baseline CSV (passed first) with the current one.
	 */
	private void createDiffSummary(String current, String prv, HtmlCreator creator) throws Exception
	{
		String result = " ";
		
		String current_str = null;
		String prv_str = null;
		Writer writer = new FileWriter(new File(_outPutDir + "/summary_diff.html"), false);

		// Captures the two-digit, two-digit, four-digit group just before _report.csv; a name
		// ending NN_NN_NNNN_report.csv yields NN/NN/NNNN for the heading.
		String pat = ".*(\\d{2}_\\d{2}_\\d{4})_report.csv";
		Pattern p = Pattern.compile(pat);
		Matcher m1 = p.matcher(current);
		if(m1.matches())
		{
			current_str = m1.group(1).replace("_", "/");
		}
		Matcher m2 = p.matcher(prv);
		if(m2.matches())
		{
			prv_str = m2.group(1).replace("_", "/");
		}		
		
				
		// If either file name lacks the pattern, the heading is left out and only the table is
		// written.
		if((current_str != null) && (prv_str != null))
		{
			result = result + "<cmp class=\"tabbernav\">" + "Diff Report ( Before and After Launch ) : " + current_str + " Vs " + prv_str + " </cmp> <BR><BR> \n";			
		}
		
		
		ReportDiffer r = new ReportDiffer();
		result = result + r.getDiffCSVResult(prv, current, "1","1","2"," class=\"sortable\" id=\"anyid\" border=\"0\" cellpadding=\"5\" cellspacing=\"2\" width=\"95%\"", null, true);
		writer.write(creator.getCommonTabbedHtmlBegin_Goog());
		writer.flush();
		
		writer.write("<BR> <BR> \n");
		writer.flush();
		writer.write(result);
		writer.flush();
		writer.write(creator.getCommonTabbedHtmlEnd("Diff"));
		writer.flush();
		writer.close();
		
	}
	
	/**
	 * Builds a per-component diff of the two runs' detailed stats CSVs, found under the report
	 * home in folders named by each run's date group.
	 */
	private void createDetailedDiffSummary(String current, String prv, HtmlCreator creator) throws Exception
	{
		String result = "<BR><BR> \n";
		String current_dir = null;
		String prv_dir = null;		
		List compList = createComponentList(_configFile);
		Iterator compItr = compList.iterator();
		Writer writer = null;
		
		String diff_pages = "_outPutDir" + File.separator + "diffpages";
		File f = new File(diff_pages);
		
		try
		{
			if(!f.isDirectory() && f.mkdir())
			{
				System.out.println(diff_pages + "Directory Created");
			}
			else
			{
				System.out.println(diff_pages + "Directory is not created");
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}
		
		
		// Same pattern as createDiffSummary, but the raw group is kept because it names a folder
		// under the report home.
		String pat = ".*(\\d{2}_\\d{2}_\\d{4})_report.csv";
		Pattern p = Pattern.compile(pat);
		Matcher m1 = p.matcher(current);
		if(m1.matches())
		{
			current_dir = m1.group(1).trim();
		}
		Matcher m2 = p.matcher(prv);
		if(m2.matches())
		{
			prv_dir = m2.group(1).trim();
		}
		
		if((current_dir != null) && (prv_dir != null) )
		{
			ReportDiffer r = new ReportDiffer();
			
			String current_detail_csv = null;
			String prv_detail_csv = null;
			
			int count = 1;
			while(compItr.hasNext())
			{
				writer = new FileWriter(new File(_outPutDir + "/detail_diff.html"), false);
				String compName = (String) compItr.next();				
				// Both runs' detailed CSVs are expected at
				// reportHome/date/component_public_access.log_stats.csv.
				current_detail_csv = _reportHome + File.separator + current_dir + File.separator + compName + "_public_access.log_stats.csv";   
				prv_detail_csv = _reportHome + File.separator + prv_dir + File.separator + compName + "_public_access.log_stats.csv";
				// A named anchor per component lets links jump to its section.
				result = result + "<a name=\"" + compName + "\">  </a>";
				result = result + "<cmp class=\"tabbernav\">" + compName + " </cmp> <BR><BR> \n";
				// The elapsed time of each diff call is printed and added to _totalTimeByDiff.
				long beginTime = System.currentTimeMillis();
				result = result + r.getDiffCSVResult(prv_detail_csv, current_detail_csv, "1,2","1","2"," class=\"sortable\" id=\"anyid\" cellpadding=\"5\" cellspacing=\"2\" width=\"95%\"", "", true);
				System.out.println( " TIME TAKEN BY getDiffCSVResult = " + (System.currentTimeMillis() - beginTime));
				_totalTimeByDiff += (System.currentTimeMillis() - beginTime);
			}
		}
		
		writer.write(creator.getCommonTabbedHtmlBegin_Goog());
		writer.flush();
		
		writer.write("<BR> <BR> \n");
		writer.flush();
		writer.write(result);
		writer.flush();
		writer.write(creator.getCommonTabbedHtmlEnd("Diff"));
		writer.flush();
		writer.close();		
		
	}
	
	/**
	 * Builds one summary table into fileName. Components that are null or have no entry in
	 * _summaryHtmlMap are skipped whichever summaryMap is passed, and the header is emitted once,
	 * before the first included component.
	 */
	private void createQuickSummary(List compList, HtmlCreator creator, Map summaryMap, String fileName, ReportFormat format)
			throws Exception
	{
		String quickSummary = "";
		boolean tableOnlyHeaderCreated = false;
		// now set the quick summary table
		Writer writer = new FileWriter(new File(_outPutDir + "/" + fileName),
				false);
		Iterator htmlItr = compList.iterator();
		boolean oddeven = true;

			
		while (htmlItr.hasNext())
		{
			String compName = (String) htmlItr.next();
			if (compName == null)
			{

			}
			else
			{
				String compHtmlUrl = _compUrl + compName.trim()
				+ "_public_access.log_stats.html";
				
				if (_summaryHtmlMap.get(compName.trim()) == null)
				{
					// do nothing there is no report for thsi component
					
				}
				else
				{
					if(format == ReportFormat.JQUERY_COLLAPSIBLE_HTML_BEGIN)
					{
						if(!tableOnlyHeaderCreated)
						{
							quickSummary = quickSummary  + "<table class=\"grid tablesorter\" cellspacing=\"0\" style=\"width: auto;\"> \n";							
							quickSummary = quickSummary + "<thead> <tr> \n";
							
							String header = "<th>Duration (s)</th><th>Throughput (req/s)</th><th>Count</th><th>Mean (ms)</th><th>Min (ms)</th><th>Max (ms)</th><th>Median (ms)</th><th width=200 >90 Percentile (ms)</th><th>Std. Deviation</th><th>% > 100ms</th><th> Parsing Completion (%) </th>";
							quickSummary = quickSummary + "<th style=\"padding: 0; margin: 0;\"></th> <th>  Component </th>" + header + "\n";
							quickSummary = quickSummary + "</tr> </thead>  \n";
							quickSummary = quickSummary + " <tbody> \n";	
							
							tableOnlyHeaderCreated = true;
						}
						// Entry 0 is the aggregate row, which starts at its first cell, so a tr
						// with an empty collapsible cell is written before it; later entries are
						// complete expand-child rows.
						List compSummaryList =  (List) summaryMap.get(compName.trim());
						for(int i = 0; i < compSummaryList.size() ; i++)
						{
							if(i == 0)
							{
								// The even class alternates per component: the first gets it, the
								// second does not, the third does again.
								if(oddeven)
								{									
									quickSummary = quickSummary + " <tr class=\"even\"> <td class=\"collapsible\"> </td> \n";
									oddeven = false;
								}
								else
								{
									quickSummary = quickSummary + " <tr> <td class=\"collapsible\"> </td> \n";
									oddeven = true;
								}
								quickSummary = quickSummary + (String) compSummaryList.get(i);
							}
							else
							{
								quickSummary = quickSummary + (String) compSummaryList.get(i);								
							}
						}
						
					}
					else if(format == ReportFormat.JQUERY_SORTABLE_HTML_BEGIN)
					{
						if(!tableOnlyHeaderCreated)
						{
							String header = "<th>Duration (s)</th><th>Throughput (req/s)</th><th>Count</th><th>Mean (ms)</th><th>Min (ms)</th><th>Max (ms)</th><th>Median (ms)</th><th>90 Percentile (ms)</th><th>Std. Deviation</th><th>% > 100ms</th>";
							quickSummary =  quickSummary + " <table class=\"grid tablesorter\" cellspacing=\"1\" id=\"myTable\"> " + 
															" \n <thead> \n <tr> \n " +
						                                    "<th style=\"padding: 0; margin: 0;\"></th> <th>  Component </th>" + header + "\n" +									                          
						                                    " \n    </tr>  </thead> \n <tbody>";
							
							tableOnlyHeaderCreated = true;
						}
						// For the sortable table the map value is already a full row.
						quickSummary = quickSummary + (String) summaryMap.get(compName.trim());
					}
				}				
			}
		}

		// Both formats close the body and table the same way; the sortable one only adds a leading
		// newline.
		if(format == ReportFormat.JQUERY_SORTABLE_HTML_BEGIN)
		{
			quickSummary = quickSummary + "\n" + " </tbody> </table> \n";
		}
		else
		{
			quickSummary = quickSummary +  " </tbody> </table> \n";
		}
		
		
		// The page head for the chosen format and a plain end wrap the table.
		writer.write(HtmlCreator.getHtmlBeginForFormat("Performane Report", format));
		writer.flush();
		writer.write("\n");
		writer.flush();
		writer.write(quickSummary);
		writer.flush();
		writer.write(HtmlCreator.getPlainHtmlEnd());
		writer.flush();
		writer.close();
	}

	/**
	 * Writes scalability.html with a heading, the stored image line and a link to the detailed
	 * stats page for each component in _scalaGraphMap. A parsed component without an image maps to
	 * an empty string rather than null, so it still gets a heading and a link.
	 */
	private void createScalability(List compList, HtmlCreator creator)
			throws Exception
	{
		String scalability = "";

		// now set the scalability graph
		Writer writer = new FileWriter(new File(_outPutDir + "/scalability.html"),	false);
		Iterator htmlItr = compList.iterator();

		while (htmlItr.hasNext())
		{
			String compName = (String) htmlItr.next();
			if (compName == null)
			{

			}
			else
			{
				String compHtmlUrl = _compUrl + compName.trim()	+ "_public_access.log_stats.html";

				if (_scalaGraphMap.get(compName.trim()) == null)
				{
					// do nothing there is no report for thsi component

				}
				else
				{
					scalability += "<cmp class=\"tabbernav\">" + compName.trim().toUpperCase() + "</cmp>" + "\n" + "<BR><BR>";
					scalability += _scalaGraphMap.get(compName.trim());
					scalability += "<BR>\n";
					scalability += "<B> <U> <B> Link to detailed report </B></U> : <a href=\""
									+ compHtmlUrl
									+ "\">"
									+ compHtmlUrl
									+ "</a> </B>";
					scalability += "<BR><BR> \n";
				}
			}
			
		}

		writer.write(creator.getCommonTabbedHtmlBegin("Diff"));
		writer.flush();
		writer.write("<BR> <BR> \n");
		writer.flush();
		writer.write(scalability);
		writer.flush();
		writer.write(creator.getCommonTabbedHtmlEnd("Diff"));
		writer.flush();
		writer.close();

	}

	/**
	 * Writes batch.html; only components whose stored batch image is non-null get a section, made
	 * of the batch statistics text, the image and a link to the detailed stats page.
	 */
	private void createBatch(List compList, HtmlCreator creator)
			throws Exception
	{
		String batch = "";

		// now set the batch graph
		Writer writer = new FileWriter(new File(_outPutDir + "/batch.html"),
				false);
		batch += "<h2>Batch Analysis</h2>";
		Iterator htmlItr = compList.iterator();

		while (htmlItr.hasNext())
		{
			String compName = (String) htmlItr.next();
			if (compName == null)
			{

			}
			else
			{
				String compHtmlUrl = _compUrl + compName.trim()
						+ "_public_access.log_stats.html";

				if (_batchGraphMap.get(compName.trim()) == null)
				{
					// do nothing there is no report for thsi component

				}
				else
				{
					batch += "<cmp class=\"tabbernav\">" + compName.trim().toUpperCase() + "</cmp>"	+ "\n" + "<BR><BR>";
					batch += _summaryBatchMap.get(compName.trim());
					batch += _batchGraphMap.get(compName.trim());
					batch += "<BR> \n";
					batch += "<B> <U> <B> Link to detailed report </B></U> : <a href=\""
							+ compHtmlUrl
							+ "\">"
							+ compHtmlUrl
							+ "</a> </B>";
					batch += "<BR><BR><BR> \n";
				}
			}
		}

		writer.write(creator.getCommonTabbedHtmlBegin("Diff"));
		writer.flush();
		writer.write("<BR> <BR> \n");
		writer.flush();
		writer.write(batch);
		writer.flush();
		writer.write(creator.getCommonTabbedHtmlEnd("Diff"));
		writer.flush();
		writer.close();

	}

	/**
	 * Non-tabbed page. For each component that has summary rows it writes the scalability image
	 * when _scaleGraph is set, the batch text and image when _batchGraph is set and an image
	 * exists, and a detailed-report link only in POSTLAUNCH format.
	 */
	private void createSummaryHtmlReportFile(String outputDir, List compList)
	throws Exception
	{
		
		String summaryReportHtmlFile = summary_report_html;		
		Writer writer = new FileWriter(new File(summaryReportHtmlFile), false);

		writer.write(getNonSortingHtmlBegin("Performance Summary Report"));
		writer.flush();
		
		_summaryHtmlMap.keySet();
		Iterator htmlItr = compList.iterator();

		while (htmlItr.hasNext())
		{
			String compName = (String) htmlItr.next();
			if (compName == null)
			{

			}
			else
			{
				String compHtmlUrl = _compUrl + compName.trim() + "_public_access.log_stats.html";
            
				if (_summaryHtmlMap.get(compName.trim()) == null)
				{
					// do nothing there is no report for thsi component

				}
				else
				{
					// Formats other than TABLEONLY separate components with line breaks.
					if (_reportFormat != ReportFormat.TABLEONLY)
						writer.write("<BR> <BR> \n");
					if (_scaleGraph)
					{
						writer.write(_scalaGraphMap.get(compName.trim()));
						writer.write("<BR><BR> \n");
					}
					if (_batchGraph && _batchGraphMap.get(compName.trim()) != null)
					{
						writer.write(_summaryBatchMap.get(compName.trim()));
						writer.write("<BR>\n");
						writer.write(_batchGraphMap.get(compName.trim()));
						writer.write("<BR><BR> \n");
					}

					if (_reportFormat == ReportFormat.POSTLAUNCH)
					{
						writer.write("<H3> <U> <B> Link to detailed report </B></U> : <a href=\""
										+ compHtmlUrl
										+ "\">"
										+ compHtmlUrl
										+ "</a> </H3>");

						writer.write("<BR><BR><BR> \n");
					}
					writer.flush();
				}
			}
		}
		if (_reportFormat == ReportFormat.TABLEONLY)
		{
			writer.write("\n");
			writer.write("</table>");
		}

		writer.write(getHtmlEnd());
		writer.flush();
		writer.close();
	}

	
	/**
	 * Main method to create the summary and detailed reports for 
	 * each component.
	 * 
	 * @param compList
	 */
    private void createReportContents(List<String> compList) 
    {
    	// Each component is processed on its own: an exception is printed, the name goes to
    	// noReportList and the loop moves on. The rest of that component's files are skipped, but
    	// entries already stored in the maps stay.
    	Iterator<String> compItr = compList.iterator();

    	while(compItr.hasNext())
    	{
    		String comp = null;
    		
    		try
    		{
    			comp = compItr.next();
    			processPublicAccessHtml(comp);// processing starts
    		}
    		catch(Exception ex)
    		{
    			System.out.println("[ERROR] in processPublicAccessHtml");
    			ex.printStackTrace();
    			noReportList.add(comp);
    		}
    	}
    }

	/**
	 * processes the next .access.html file and puts the info in all
	 * the map for summary tabls and graph tables
	 * 
	 * @throws Exception
	 */
	private void processPublicAccessHtml(String compName)
			throws Exception
	{	
		System.currentTimeMillis();
		
		// get all the reduced_public access files for the current component ....
		File dir = new File(_outPutDir);
		String children[] = null;
		String subCompName = null; 
		tmp_comp = compName;
		
		if(_tmpSummaryList == null)
		{
			_tmpSummaryList = new ArrayList<SummaryTableBean>();
		}
		else
			_tmpSummaryList.clear();
			
		
				
		// only the files whose name contains compName + "_reduced_pa"
        FilenameFilter filter = new FilenameFilter() 
        {        
			@Override
			public boolean accept(File dir, String name)
			{
				// This is a substring match, so a component named ab also picks up files such as
				// xab_reduced_pa.html.
				return name.contains(tmp_comp + "_reduced_pa");
			}
		};

        dir.listFiles();	
        // File.list returns null when the folder cannot be listed, and the length check below then
        // throws, sending the component to noReportList. The listing order is not specified, so
        // per-file rows follow the order the file system gives.
        children = dir.list(filter);
		
		for(int i = 0; i < children.length ; i++)
		{
			System.out.println(" PROCESSING - FILE " + children[i]);
				// skip some component
			if(compName.equalsIgnoreCase("cloud"))
			{
				if(
						children[i].contains("nus") ||
						children[i].contains("anet") ||
						children[i].contains("abook") ||
						children[i].contains("company")
				  )
				{
					continue;
				}				
				
			}			
			// The sub-component name is the text before the first _reduced, e.g.
			// mysearch_reduced_pa.html gives mysearch; it labels this file's row.
			String subCompAry[] = children[i].split("_reduced");
			subCompName = subCompAry[0]; 
			
			String compHtmlFileName = _outPutDir + File.separator + children[i];
			// Link to this file, used in its summary row.
			String compHtmlUrl = _compUrl + children[i];
			
			BufferedReader htmlReader = new BufferedReader(new FileReader(new File(
					compHtmlFileName.trim())));

			String line = null;
			
			String compSummary = "";
			String batchSummary = "";
			String scalaImp = "";
			String batchImp = null;

			boolean gotSummary = false;
			boolean endOfSummary = false;
			boolean gotBatchSummary = false;
			boolean endOfBatch = false;
			boolean endOfSummaryStats = false;

			int lineCnt = 0;
			
		    String summaryData  = null;
			
			while ((line = htmlReader.readLine()) != null)
			{
				// STEP A  : If we find summary characteristics then get till End of Summary( </table> )
				// STEP  B: If we find Batch characteristics then get till End of BAtch ( </table> )
				// STEP  C : If we find scalability graph then copy the html text ( single line )
				// STEP D :  If we find end of details then break

				if(line.trim().startsWith("<H2> SUMMARY"))
				{
				}
				
				lineCnt++;
				
				// Reading stops at the DETAILS heading, so nothing after it is captured.
				if(line.contains("<H2> DETAILS"))
				{
					break;
				}
				
				// Inside the summary section, from the SUMMARY heading to its closing table line,
				// this branch wins over all the branches below.
				if (gotSummary && !endOfSummary)
				{
					// In TABLEONLY format the file's own header line is dropped and only a flag is
					// set; other formats copy it.
					if (line.trim().startsWith("<th>Duration"))
					{
						if(_reportFormat == ReportFormat.TABLEONLY)
						{
							if(!_tableOnlyHeaderCreated)
							{
								String header = "<th>Duration (s)</th><th>Throughput (req/s)</th><th>Count</th><th>Mean (ms)</th><th>Min (ms)</th><th>Max (ms)</th><th>Median (ms)</th><th>90 Percentile (ms)</th><th>Std. Deviation</th><th>% > 100ms)</th><th> Parsing Completion (%) </th>";
								_tableOnlyHeaderCreated = true;
							}
						}
						else
						{
							compSummary += line + "\n";
						}
					}
					else if(line.trim().startsWith("<td>") && !endOfSummaryStats)
					{
						// TABLEONLY joins the trimmed data cells into summaryData and leaves out
						// empty-cell lines; lines <td>60</td> and <td>12.5</td> become
						// <td>60</td><td>12.5</td>.
						if(_reportFormat == ReportFormat.TABLEONLY)
						{
							if(summaryData == null)
							{
								summaryData = "";
								
							}
							if(!line.trim().startsWith("<td> </td>"))
							{
								summaryData += line.trim();
							}
						}
						else
						{
							compSummary += line + "\n";
						}
						
					}
					
					else if(line.trim().startsWith("</tr>") && !endOfSummaryStats && summaryData != null)
					{
						endOfSummaryStats = true;
                        compSummary = compSummary + "<tr class=\"expand-child\"> <td> </td> <td> <a href=\"" + compHtmlUrl +  "\">" + subCompName + " </a> </td>" + getAnalyzedSummary(summaryData) + "</tr>" + "\n";
					}
					else
					{
						if(_reportFormat != ReportFormat.TABLEONLY)
						{
							compSummary += line + "\n";
						}
					}
				} 
				else if (line.startsWith("<img src=\"images/" + compName + "_public_access.log_graph_batch_scalability_1_0.png\"/>"))
				{
					batchImp = line.trim();
				}
				else if (gotBatchSummary && !endOfBatch)
				{
					if(!line.trim().contains("<div class=\"page_details_expanded\" id=\"page_details_1\">"))  
						batchSummary += line + "\n";
				}
				else if (line.equalsIgnoreCase("<img src=\"images/" + compName + "_public_access.log_graph_scalability_1_0.png\"/>"))
				{
					if(!line.trim().contains("<div class=\"page_details_expanded\" id=\"page_details_1\">"))
					{
						scalaImp = line.trim();
					}
				}
				else if (line.equalsIgnoreCase("<H2> Batch Statistics </H2><br>"))
				{
					gotBatchSummary = true;
					batchSummary += "<B> Batch Statistics </B> \n";
				}
				else if (gotBatchSummary && line.equalsIgnoreCase("</table>"))
				{
					endOfBatch = true;
				}
				else if (line.contains("<H2> SUMMARY"))
				{
					gotSummary = true;
					
					// Only the POSTLAUNCH format adds a component heading above the copied
					// summary.
					if(_reportFormat == ReportFormat.POSTLAUNCH)
					{
						compSummary = compSummary + "<H2>" + compName + "</H2> \n";
					}
				}
					

				// This check runs for every line, including one just handled above, so in
				// non-TABLEONLY formats the closing table line itself is copied into the summary
				// before the section ends.
				if (gotSummary && line.equalsIgnoreCase("</table>") && !endOfSummary)
				{
					endOfSummary = true;
				}
				
			}// while online
			//add composite table 

			if (_summaryHtmlMap.get(compName.trim()) == null)
			{
				List complistsummary = null;
				complistsummary = new ArrayList();
				complistsummary.add(compSummary);
				
				_summaryHtmlMap.put(compName.trim(), complistsummary);
			}
			else
			{
				List complistsummary = _summaryHtmlMap.get(compName.trim());
				complistsummary.add(compSummary);
				_summaryHtmlMap.put(compName.trim(), complistsummary);

			}
			_summaryBatchMap.put(compName.trim(), batchSummary);
			_scalaGraphMap.put(compName.trim(), scalaImp);
			_batchGraphMap.put(compName.trim(), batchImp);
			
			htmlReader.close();
			
		}//for
		
		// after iterating for componet add summary data
		if(children.length > 0)
		{
			//generate summary for this component etc....
			List complistsummary = _summaryHtmlMap.get(compName.trim());
			// After all files, the aggregate row is put first in the list, which
			// createQuickSummary relies on when it opens the collapsible group.
			complistsummary.add(0, generateCompSummaryRow(_tmpSummaryList, compName));
			_summaryHtmlMap.put(compName.trim(), complistsummary);			
		}
	}

	/**
	 * Summary for each compobent
	 * @return
	 */
	private String generateCompSummaryRow(List<SummaryTableBean> compList, String CompName)
	{
		String result = null;
		double duration = 0;
		double throughput = 0;
		double count = 0;
		double mean = 0;
		double median = 0;
		double max = 0;
		double min = 0;
		double p90 = 0;		
		double p95 = 0;
		double p99 = 0;
		double std = 0;
		double pcount100  = 0;
		double std_cnt_sum = 0;
		double std_tot_cnt = 0;
		
	    Iterator itr = compList.iterator();
        double meancountprod = 0d;		
        boolean minfirst = true;
	    while(itr.hasNext())
	    {
	    	SummaryTableBean bean = (SummaryTableBean)itr.next();
	    	                                                     
            //find the count weighted mean
	    	//multiply each mean by its count
	    	meancountprod += (bean.Mean * bean.Count);
	    	
	    	// The first bean seeds min, since starting from 0 would keep min at 0 for positive
	    	// values.
	    	if(minfirst)
	    	{
	    		min = bean.Min;
	    		minfirst = false;
	    	}
    		else if(bean.Min < min)
	    		min = bean.Min;
	    	
	    	if(bean.Max > max)
	    		max = bean.Max;
	    	
	    	if(bean.p90 > p90)
	    		p90 = bean.p90;
	    	
	    	if(bean.p95 > p95)
	    		p95 = bean.p95;
	    	
	    	if(bean.p99 > p99)
	    		p99 = bean.p99;
	    	
	    	throughput += bean.Throughput;
                        count += bean.Count;
                        // The share is weighted by count: 10 at count 10 and 30 at count 30 give
                        // (100 + 900) / 40 = 25 after the division below.
                        pcount100 += bean.pCountG100 * bean.Count;
                        median += bean.Median;
	    	std_cnt_sum += bean.std * bean.Count;
	    	std_tot_cnt += bean.Count;
	    	std += bean.std;
	    	
	    	//set th emax duration and not summate
	    	if(bean.Duration > duration)
	    		duration = bean.Duration;
	    }		
	    
	    // With no beans these divisions are 0/0 and give NaN in double arithmetic.
	    median /= (double) compList.size();
	    //use count weighted means
	    mean = meancountprod  / count;
	    pcount100 /= count;
	    
	    std /= compList.size();
	    
                        
                        // Row for the collapsible table: it starts at the component cell without
                        // an opening tr, which createQuickSummary supplies, and ends with its own
                        // closing tr.
                        result = "<td>" + CompName + "</td>" +
                        		 "<td>" + PerformanceManager.truncateNumber(duration)  + "</td>" +
                        		 "<td>" +  PerformanceManager.truncateNumber(throughput) + "</td>" +
                        		 "<td>" + PerformanceManager.truncateNumber(count)  + "</td>" +
                        		 "<td>" + PerformanceManager.truncateNumber(mean) + "</td>" +
                        		 "<td>" + PerformanceManager.truncateNumber(min) + "</td>" +
                        		 "<td>" + PerformanceManager.truncateNumber(max)   + "</td>" +
                        		 "<td>" + PerformanceManager.truncateNumber(median)  + "</td>" +
                        		 "<td>" + PerformanceManager.truncateNumber(p90)  + "</td>" +
                        		 "<td>" + PerformanceManager.truncateNumber(std)  + "</td>" +
                        		 "<td>" + PerformanceManager.truncateNumber(pcount100) + "</td>" + "</tr>" + "\n";

	    // Aggregate row for the sortable table: throughput and count are summed over the
	    // sub-components, as in the collapsible row above.
	    String Aggresult =   
	    	 "<tr> <td> </td> <td>" + CompName + "</td>" +
    		 "<td>" + PerformanceManager.truncateNumber(duration)  + "</td>" +
    		 "<td>" +  PerformanceManager.truncateNumber(throughput) + "</td>" +
    		 "<td>" + PerformanceManager.truncateNumber(count)  + "</td>" +
    		 "<td>" + PerformanceManager.truncateNumber(mean) + "</td>" +
    		 "<td>" + PerformanceManager.truncateNumber(min) + "</td>" +
    		 "<td>" + PerformanceManager.truncateNumber(max)   + "</td>" +
    		 "<td>" + PerformanceManager.truncateNumber(median)  + "</td>" +
    		 "<td>" + PerformanceManager.truncateNumber(p90)  + "</td>" +
    		 "<td>" + PerformanceManager.truncateNumber(std)  + "</td>" +
                             "<td>" + PerformanceManager.truncateNumber(pcount100) + "</td>" + "</tr>" + "\n";		
	    
	    // Keyed by the name as passed, which createComponentList already trimmed, so it lines up
	    // with the trimmed keys of _summaryHtmlMap.
	    _summaryAggrigateHtmlMap.put(CompName, Aggresult);

	    // get the values for each row LineforCsv
	    String lineforcsvsummary = CompName + "," + PerformanceManager.truncateNumber(duration) + "," + 
	    PerformanceManager.truncateNumber(throughput) + "," + PerformanceManager.truncateNumber(count) + "," + 
	    PerformanceManager.truncateNumber(mean) + "," + PerformanceManager.truncateNumber(min) + "," + PerformanceManager.truncateNumber(max)  + "," + 
	    PerformanceManager.truncateNumber(median)  + "," + PerformanceManager.truncateNumber(p90)  + "," + PerformanceManager.truncateNumber(std)  + "," +
	    PerformanceManager.truncateNumber(pcount100) + ",";
	    
	    // this should be the end of the current componet in the current date
	    // write it into the CSV FILE HERE
        try
		{
        	// Written only when a CSV path was given; write errors are printed and the row is
        	// still returned.
        	if(_csv != null)
        		createCsv(lineforcsvsummary, _csvWriter);
		}
		catch (Exception e)
		{
			System.out.println("[ERROR] Could not write summary data into CSV file please verify ...");
			e.printStackTrace();
		}
	    return result;
	}
	
	private double getSumofSummaryTable(List<SummaryTableBean> compList, String data)
	{
		double sumval  = -1;
		
		Iterator itr = compList.iterator();
		
		while(itr.hasNext())
		{
			SummaryTableBean bean = (SummaryTableBean)itr.next();
			if(data.equalsIgnoreCase("throughput"))
			{
				if(bean.Throughput > sumval)
					sumval += bean.Throughput;
			}
			else if(data.equalsIgnoreCase("count"))
			{
				if(bean.Count > sumval)
					sumval += bean.Count;
			}
			else if(data.equalsIgnoreCase("count"))
			{
				if(bean.Count > sumval)
					sumval += bean.Count;
			}
						
		}
		return sumval;
	}

	/**
	 * Returns the largest value of the named column (max, p90, p95 or p99, ignoring case) over the
	 * beans, or -1 for an empty list or any other name.
	 */
	private double getMaxofSummaryTable(List<SummaryTableBean> compList, String data)
	{
		double maxval  = -1;
		
		Iterator itr = compList.iterator();
		while(itr.hasNext())
		{
			SummaryTableBean bean = (SummaryTableBean)itr.next();
			if(data.equalsIgnoreCase("max"))
			{
				if(bean.Max > maxval)
					maxval = bean.Max;
			}
			else if(data.equalsIgnoreCase("p90"))
			{
				if(bean.p90 > maxval)
					maxval = bean.p90;
			}
			else if(data.equalsIgnoreCase("p95"))
			{
				if(bean.p95 > maxval)
					maxval = bean.p95;
			}
			else if(data.equalsIgnoreCase("p99"))
			{
				if(bean.p99 > maxval)
					maxval = bean.p99;
			}						
		}
		return maxval;
	}	
	
	
    /**
     * Reads one component name per line, trimmed, so a blank line yields an empty name; on a read
     * error the names read so far are kept. The list is sorted in natural, case-sensitive String
     * order, which fixes the order of every table.
     */
    private List<String> createComponentList(String file)
    {    
    	List<String> compList = new ArrayList();
    	
		try
		{
			BufferedReader compReader = new BufferedReader(new FileReader(new File(file.trim())));
			String line = null;
		    
			while ((line = compReader.readLine()) != null)
		    {
			   compList.add(line.trim());
		    }
		}
		catch (Exception ex)
		{
			System.out.println(" Error in reading file ");
			ex.printStackTrace();
		}
		
		Collections.sort(compList);
		
		return compList;
    }


    /**
     * INPUT  Line : component,data1,data2,data3,...... etc.
     * Output component , data1 , data2 , data3
     * @param str
     * @throws Exception 
     */
    public void createCsv(String str, String splitReg, BufferedWriter bw) throws Exception
    {
    	// Splits on </td><td> and writes all but the last piece as one CSV line, the first piece
    	// stripped of its leading <td>; splitReg is not read. For <td>a</td><td>1</td><td>2</td>
    	// the pieces are <td>a, 1 and 2</td>, so the line is a,1. This 13-column heading and the
    	// other overload's share one flag, so whichever runs first decides the heading.
    	String heading = "Component,Duration,Throughput,Count,Mean,Min,Max,Median,90 Percentile,95 Percentile,99 Percentile,Std. Deviation,% Count (value > 100ms)";
    	
    	String strary[] = str.split("</td><td>");
    	
    	// write the header first
    	if(!_csvHeaderCreated)
    	{
    		_csvHeaderCreated = true;
    		bw.append(heading);
    		bw.append("\n");
    		bw.flush();
    	}
    	// from the input string  <td> component </td>  
    	// se the first column.
    	for(int i=0 ; i < strary.length - 1 ; i++ )
    	{
    		if(i == 0)
    		{
    			String compary[] = strary[0].split("<td>");
    			if(compary.length > 0)
    				bw.append(compary[1]);
    			bw.flush();
    		}
    	    else
    		{
    	    	bw.append(",");
    	    	bw.append(strary[i]);
    	    	bw.flush();
    		}
    	}
    	bw.append("\n");
    	bw.flush();    	
    }

    
    public void createCsv(String line, BufferedWriter bw) throws Exception
    {
    	// Writes the 11-column heading once, then the given line as it is.
    	String heading = "Component,Duration,Throughput,Count,Mean,Min,Max,Median,90 Percentile,Std. Deviation,% Count (value > 100ms)";
    	if(!_csvHeaderCreated)
    	{
    		_csvHeaderCreated = true;
    		bw.append(heading);
    		bw.append("\n");
    		bw.flush();
    	}
        bw.append(line);
        bw.append("\n");
        bw.flush();
    }

   
    /**
     * str is of the form <td>value</td><td>...</td>....
     */
    public String getAnalyzedSummary(String str) throws Exception
    {
    	double _99limit = 2000;
    	double _95limit = 1500;
    	double _90limit  = 1000;
    	double _meanLimit = 250;
    	
    	double _medianLimit = 200;
    	
        // the row that we need to return
    	String row = "";
    	String heading = "Component,Duration,Throughput,Count,Mean,Min,Max,Median,90 Percentile,Std. Deviation,% Count (value > 100ms)";
    	// Splitting leaves <td> on the first piece and </td> on the last, and both are stripped
    	// below. Every column up to index 9 goes through Double.parseDouble, so a non-numeric cell
    	// throws and the component lands in noReportList; values print in Double form, so 60
    	// becomes 60.0. The bean is added to _tmpSummaryList, which must already exist.
    	String strary[] = str.split("</td><td>");
    	SummaryTableBean summarytablebean = null;
        summarytablebean = new SummaryTableBean();
        
    	for( int i= -1; i < strary.length; i++) 
    	{
    		if( i == -1)
    		{
    			String compary[] = strary[0].split("<td>"); 
    		}
    		else
    		{
    			
    			String tmp[] = null;
    			if(i == 0)
    				tmp = strary[0].split("<td>");

    			if(strary[i].trim().contains("</td>"))
    			{
    				tmp = strary[i].trim().split("</td>");
    				strary[i] = tmp[0];
    			}
    			
    		    // apply the rule to the summary and return it as part of the column
    			switch(i)
    			{
    				case 0: row += "<td>" + Double.parseDouble(tmp[1].trim()) + "</td>"; 
    				
    				        summarytablebean.Duration = Double.parseDouble(tmp[1].trim());
    				        break;
    				case 1: row += "<td>" + Double.parseDouble(strary[i].trim()) + "</td>";
                            summarytablebean.Throughput = Double.parseDouble(strary[i].trim());
    						break;
    				case 2: row += "<td>" + Double.parseDouble(strary[i].trim()) + "</td>";
                            summarytablebean.Count = Double.parseDouble(strary[i].trim());
    						break;
    				case 3: row += applyRuleforCol(Double.parseDouble(strary[i].trim()), _meanLimit);
                            summarytablebean.Mean = Double.parseDouble(strary[i].trim());
    						break;
    				case 4: row += "<td>" + Double.parseDouble(strary[i].trim()) + "</td>";
    						summarytablebean.Min = Double.parseDouble(strary[i].trim());
    						break;
    				case 5: row += "<td>" + Double.parseDouble(strary[i].trim()) + "</td>";
    						summarytablebean.Max = Double.parseDouble(strary[i].trim());
    						break;
    				// this column is has only median
    				case 6: row += applyRuleforCol(Double.parseDouble(strary[i].trim()), _medianLimit);
    						summarytablebean.Median = Double.parseDouble(strary[i].trim());
    						break;
    				case 7: row += applyRuleforCol(Double.parseDouble(strary[i].trim()), _90limit);
    						summarytablebean.p90 = Double.parseDouble(strary[i].trim());
    						break;
    				case 8: row += "<td>" + Double.parseDouble(strary[i].trim()) + "</td>";
				            summarytablebean.std = Double.parseDouble(strary[i].trim());
				            break;
    			
    				case 9:	row += "<td>       " + Double.parseDouble(strary[i].trim()) + "       </td>";
    				        summarytablebean.pCountG100 = Double.parseDouble(strary[i].trim());
    				        break;
    						
                    // Columns past index 9 are copied as text without parsing.
                    default: row += "<td>" + strary[i] + "</td>";
                             break;
    			}
    		}
    	}

    	_tmpSummaryList.add(summarytablebean);
    	
    	return row;
    }
    
    /**
     * Only values strictly above the limit are wrapped in the red element: with limit 250, a mean
     * of 250 stays plain and 250.5 is highlighted.
     */
    private String applyRuleforCol(double value, double limit)
    {
    	String col = "";
    	
    	if(value > limit)
    	{
    		col = "<td> <red class=\"tabbernav\">" + value + " </red> </td>"; 
    	}
    	else
    	{
    		col = "<td>" + value + "</td>";
    	}
    	
    	return col;
    }

	/**
	 * Returns a fixed page head with inline styles and a fixed H1 heading; pageTitle only fills
	 * the title element.
	 */
	public static String getNonSortingHtmlBegin(String pageTitle)
	{
		String htmlBeginPart = "<html>\n"
				+ "<head>\n"
				+ "<META http-equiv=\"Content-Type\" content=\"text/html; charset=US-ASCII\">\n"
				+ "<title> " + pageTitle + " </title>\n"
				+ "<style type=\"text/css\">\n"
				+ "body {\n"
				+ "font:normal 68% verdana,arial,helvetica;\n"
				+ "color:#000000;\n" + "}\n" + "table tr td, table tr th {\n"
				+ "font-size: 68%;\n" + "}\n" + "table.details tr th{\n"
				+ "font-weight: bold;\n" + "text-align:left;\n"
				+ "background:#a6caf0;\n" + "white-space: nowrap;\n" + "}\n"
				+ "table.details tr td{\n" + "background:#eeeee0;\n"
				+ "white-space: nowrap;\n" + "}\n" + "h1 {\n"
				+ "margin: 0px 0px 5px; font: 195% verdana,arial,helvetica\n"
				+ "}\n" + "h2 {\n"
				+ "margin-top: 1em; margin-bottom: 0.5em; font: bold 165% verdana,arial,helvetica\n"
				+ "}\n" + "h3 {\n"
				+ "margin-bottom: 0.5em; font: bold 115% verdana,arial,helvetica\n"
				+ "}\n" + "h4 {\n"
				+ "font:normal 115% verdana,arial,helvetica\n" + " }\n"
				+ ".Failure {\n" + "font-weight:bold; color:red;\n" + "}\n"
				+ "img\n" + "{\n" + "border-width: 0px;\n" + "}\n"
				+ ".expand_link\n" + "{\n" + "position=absolute;\n"
				+ "right: 0px;\n" + "width: 27px;\n" + "top: 1px;\n"
				+ "height: 27px;\n" + "}\n" + ".page_details\n" + "{\n"
				+ "display: none;\n" + "}\n" + ".page_details_expanded\n"
				+ "{\n" + "display: block;\n" + "}\n"
				+ "</style>\n </head> \n <body> \n "
				+ "<H1> Performance Summary Report </H1>";
		return htmlBeginPart;
	}
	


	/**
	 * End of HTML page
	 * 
	 * @return
	 */
	public static String getHtmlEnd()
	{
		String htmlEndPart = " </body> \n </html>\n";

		double totalOfAllMax[] = new double[10];

		return htmlEndPart;
	}
}
