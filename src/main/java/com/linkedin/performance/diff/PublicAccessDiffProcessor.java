/*
 * Compares two sets of public-access export files. The constructor sets which exports are
 * included, the summary header maps, default sort columns and file patterns; compare then pairs
 * the loaded current and baseline data by key. Each pair, or each side alone, runs through its own
 * PublicAccessLogDiffer, and the result goes into the inherited diffComparison as common,
 * current-only or baseline-only. main reads both locations, versions and output settings from the
 * command line, then runs process and writeToHtml.
 */
package com.linkedin.performance.diff;

import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class PublicAccessDiffProcessor extends AbstractDiffProcessor {

	/**
	 * Group 1 is the last path segment up to _public_access, e.g. logs/host1_public_access.log
	 * gives host1_public_access.
	 */
	private static final Pattern fKeyPattern = Pattern.compile("([^/]*_public_access)\\.log");
	/**
	 * Group 1 keeps the name through .log, any non-underscore text after it is dropped, and
	 * optional group 2 keeps the rest from the next underscore: host1_public_access.log.gz_run2
	 * gives host1_public_access.log and _run2.
	 */
	private static final Pattern fNamePattern = Pattern.compile("([^/]*_public_access\\.log)[^_]*(_.*){0,1}$");

	public PublicAccessDiffProcessor(){
		
		setTableRowKeys(DiffConstants.PA_TABLE_ROW_KEYS);
		
		// The include pattern also matches engine_pa_ names, so the exclude pattern removes them:
		// auth_pa_154_x.export passes, engine_pa_3.export does not.
		StringFilterCondition fc = new StringFilterCondition();
		List<String> ip = new ArrayList<String>();
		ip.add("^.*_pa_.*\\.export$");
		fc.addIncludePatterns(ip);
		
		List<String> ep = new ArrayList<String>();
		ep.add("^.*engine_pa_.*\\.export$");
		fc.setExcludePatterns(ep);
		
		setFilterCondition(fc);
		setComparableHeaderMap(DiffConstants.PA_COMP_SUMMARY_HEADER_MAP);
		setNonComparableHeaderMap(DiffConstants.PA_NON_COMP_SUMMARY_HEADER_MAP);
		setComparableDefaultSortColum(6);
		setNonComparableDefaultSortColum(-1);
		setSummaryTitle("PUBLIC ACCESS DATA COMPARISON");
		setTableRowKeys(DiffConstants.PA_TABLE_ROW_KEYS);
		setFileNameExtractPattern(fNamePattern);
		setFileKeyExtractPattern(fKeyPattern);
	}

	/**
	 * Walks current keys first, then only baseline keys absent from current, so each key in either
	 * map gets one attempt. The heading flag is shared by all three branches, so the summary
	 * string comes from the first differ returning a non-null heading. An exception before the add
	 * leaves that key out of diffComparison; it is printed and the loop goes on.
	 */
	protected void compare(){
		boolean summaryHeadingSet = false;
		for(String key: _currDiffData.keySet()){
			DiffData c = _currDiffData.get(key);
			
			if(_baseDiffData.containsKey(key)){
				
				DiffData b = _baseDiffData.get(key);
				try{
					PublicAccessLogDiffer pal = new PublicAccessLogDiffer(c, b);
					loadSpecificSettings(pal);
					pal.read();
					pal.compare();
					
					pal.writeTo();
					GenericDiffComparisonData gcd = pal.getDiffComparisonData();
					diffComparison.addCommon(key, gcd);
					if(!summaryHeadingSet){
						String sStr = pal.getSummaryHeading();
						if(sStr != null){
							diffComparison.setSummaryString(sStr);
							summaryHeadingSet = true;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				try{
					// A null baseline makes this a current-only diff; the differ's constructor
					// rejects only the case where both sides are null.
					PublicAccessLogDiffer pal = new PublicAccessLogDiffer(c, null);
					loadSpecificSettings(pal);
					pal.read();
					pal.compare();
					pal.writeTo();
					GenericDiffComparisonData gcd = pal.getDiffComparisonData();
					diffComparison.addCurrentOnly(key, gcd);
					if(!summaryHeadingSet){
						String sStr = pal.getSummaryHeading();
						if(sStr != null){
							diffComparison.setSummaryString(sStr);
							summaryHeadingSet = true;
						} 
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		for(String key: _baseDiffData.keySet()){
			DiffData b = _baseDiffData.get(key);
			if(!_currDiffData.containsKey(key)){
				try{
					PublicAccessLogDiffer pal = new PublicAccessLogDiffer(null, b);
					loadSpecificSettings(pal);
					pal.read();
					pal.compare();
					pal.writeTo();
					GenericDiffComparisonData gcd = pal.getDiffComparisonData();
					diffComparison.addBaselineOnly(key, gcd);
					if(!summaryHeadingSet){
						String sStr = pal.getSummaryHeading();
						if(sStr != null){
							diffComparison.setSummaryString(sStr);
							summaryHeadingSet = true;
						} 
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}	
		} 
	}
	
	/**
	 * Exits with status 1 on an argument error or when curl or burl is missing; otherwise 0, even
	 * when processing threw, since that exception is only printed.
	 */
	public static void main(String[] args) {
		
		String usageInfo = "Options";
		Options options = new Options();
		options.addOption("curl", true, "File/URL locations of the current log file to be processed");
		options.addOption("burl", true, "File/URL locations of the baseline log file to be processed");
		options.addOption("odir", true, "Output directory");
		
		options.addOption("b", true, "Baseline Version");
		options.addOption("c", true, "Current Version");
		options.addOption("ofile", true, "Output File");
		options.addOption("to", true, "Timeout per file");
		
		CommandLine cmd = null;
		CommandLineParser parser = new PosixParser();
		
		try {
			cmd = parser.parse(options, args);
		} catch (ParseException e) {
			System.err.println("Error parsing arguments");
			e.printStackTrace();
			System.exit(1);
		}
		
		// parse either succeeded or exited, so cmd is non-null here.
		if (!cmd.hasOption("curl") || !cmd.hasOption("burl")) {
			System.out.println("Both options curl and burl is required");
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		}
		String cFile = cmd.getOptionValue("curl").trim();
		String bFile = cmd.getOptionValue("burl").trim();
		
		String oDir = null;
		if (cmd.hasOption("odir")) {
			oDir = cmd.getOptionValue("odir").trim();
		} 
		
		String ofile = null;
		if (cmd.hasOption("ofile")) {
			ofile = cmd.getOptionValue("ofile").trim();
		} 
		if(ofile == null) ofile = "public_access_diff_summary.html";
		
		String cVersion = null;
		if (cmd.hasOption("c")) {
			cVersion = cmd.getOptionValue("c").trim();
		} 
		String bVersion = null;
		if (cmd.hasOption("b")) {
			bVersion = cmd.getOptionValue("b").trim();
		} 
		
		// -1 means no forced timeout: a non-numeric -to value is ignored and leaves -1, and only a
		// positive value is passed on, e.g. -to 30000 sets 30000 ms.
		long ftout = -1;
		if (cmd.hasOption("to")) {
			try {
				ftout = Long.parseLong(cmd.getOptionValue("to").trim());
			} catch (Exception e) {
			}
		}
		
		long time = System.currentTimeMillis();
		
		try{
			PublicAccessDiffProcessor pad = new PublicAccessDiffProcessor();
			if(ftout > 0){
				pad.setForceTimeOutInMs(ftout);
			}
			pad.addBaselineInputDirectory(bFile);
			pad.addCurrentInputDirectory(cFile);
			
			// Each version setter is called only when its option has a non-empty value.
			if(!StringParseUtility.isEmptyOrNull(cVersion)){
				 pad.setCurrentVersion(cVersion);
			 }
			 if(!StringParseUtility.isEmptyOrNull(bVersion)){
				 pad.setBaselineVersion(bVersion);
			 }
			 
			pad.setOutputDir(oDir);
			pad.setOutputFileName(ofile);
			pad.setNumberOfThreads(10);
			pad.process();
			pad.writeToHtml();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		System.out.println("Total Time Taken For Public Access Data Diff: " + (System.currentTimeMillis() - time));
		System.exit(0);
	}


}
