/*
 * Compares engine public-access log exports from a current run against a baseline run and gathers
 * the per-file results into one summary. The constructor sets up the inherited processor: which
 * export files are included, the patterns that turn a path into a matching key and a display name,
 * and the summary headers. compare() walks the inherited current and baseline maps, runs an
 * EngineAccessLogDiffer for each key, and files each result as common, current-only or
 * baseline-only. main parses command-line options, gives both input locations to a processor, runs
 * it and writes the HTML summary.
 */
package com.linkedin.performance.diff;

import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class EngineAccessDiffProcessor extends AbstractDiffProcessor {
	
	/**
	 * Captures the path segment that contains "_public_access", without its ".log" suffix. For
	 * "logs/engine_public_access_7.log.gz" the key is "engine_public_access_7".
	 */
	private static final Pattern fKeyPattern = Pattern.compile("([^/]*_public_access[^/]*)\\.log");
	/**
	 * Captures the same segment through to the end of the string, suffixes included, so the
	 * example above gives "engine_public_access_7.log.gz".
	 */
	private static final Pattern fNamePattern = Pattern.compile("([^/]*_public_access[^/]*\\.log.*)$");
	/**
	 * Group 1 is the text between "_public_access" and ".log". getFileName removes it, so "_7" is
	 * dropped from the example name.
	 */
	private static final Pattern fNameCleanPattern = Pattern.compile("[^/]*_public_access([^/]*)\\.log");
		
	public EngineAccessDiffProcessor() {

		setTableRowKeys(DiffConstants.ENGINE_TABLE_ROW_KEYS);
		StringFilterCondition fc = new StringFilterCondition();
		List<String> ip = new ArrayList<String>();
		// Only inputs whose path contains "engine_pa" and ends in ".export" are included.
		ip.add("^.*engine_pa.*\\.export$");
		fc.addIncludePatterns(ip);
		setFilterCondition(fc);
		setComparableHeaderMap(DiffConstants.ENGINE_COMP_SUMMARY_HEADER_MAP);
		setNonComparableHeaderMap(DiffConstants.ENGINE_NON_COMP_SUMMARY_HEADER_MAP);
		setComparableDefaultSortColum(6);
		setNonComparableDefaultSortColum(-1);
		setSummaryTitle("TOMCAT LOG DATA COMPARISON");
		setTableRowKeys(DiffConstants.ENGINE_TABLE_ROW_KEYS);
		setFileNameExtractPattern(fNamePattern);
		setFileKeyExtractPattern(fKeyPattern);
	
	}	
	
	@Override
	protected void compare(){
		
		boolean summaryHeadingSet = false;
		
		// Each key is handled inside its own try, so an exception from one differ is printed and
		// the loop moves on to the next key. Keys found on both sides are compared, and keys found
		// only in the current data get a differ with a null baseline.
		for(String key : _currDiffData.keySet()){
			
			DiffData c = _currDiffData.get(key);
			
			if(_baseDiffData.containsKey(key)){
				DiffData b = _baseDiffData.get(key);
				
				try {
					EngineAccessLogDiffer pal = new EngineAccessLogDiffer(c,b);
					loadSpecificSettings(pal);
					pal.process();
					pal.writeTo();
					GenericDiffComparisonData gcd = pal.getDiffComparisonData();
					diffComparison.addCommon(key, gcd);
					// The summary heading comes from the first differ that returns a non-null
					// heading, in map iteration order. Later headings are ignored.
					if(!summaryHeadingSet){
						String sStr = pal.getSummaryHeading();
						if(sStr != null){
							diffComparison.setSummaryString(sStr);
							summaryHeadingSet = true;
						}	
					}	

				} catch (Exception e){
					e.printStackTrace();
				}
			
			} else {
				try {
					EngineAccessLogDiffer pal = new EngineAccessLogDiffer(c,null);
					loadSpecificSettings(pal);
					pal.process();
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
				} catch (Exception e){
					e.printStackTrace();
				}
			}	
		}	
		
		// This second pass handles only baseline keys that have no current counterpart, so keys
		// already handled by the first loop are not run twice.
		for(String key : _baseDiffData.keySet()){
			
			DiffData b = _baseDiffData.get(key);
			
			if(!_currDiffData.containsKey(key)){
				
				try {
					EngineAccessLogDiffer pal = new EngineAccessLogDiffer(null,b);
					loadSpecificSettings(pal);
					pal.process();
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
				} catch (Exception e){
					e.printStackTrace();
				}
			
			}
		}
	}

	@Override
	protected String getFileName(String str){
		if(str == null){
			return null;
		}	

		String result = null;

		// With no extract pattern, the name is the text after the last "/". A string with no "/"
		// leaves result null, and the input is returned unchanged.
		if(this.getFileNameExtractPattern() == null){
			if(str.indexOf("/")!= -1){
				result = str.substring(str.lastIndexOf("/")+1);
			}	
		}	else {
			Matcher m = fileNameExtractPattern.matcher(str);
			if(m.find()){
				result = m.group(1);
			}	
		}	

		
		// With the pattern, "logs/engine_public_access_7.log.gz" first yields
		// "engine_public_access_7.log.gz". The clean pattern then captures "_7", and removing it
		// gives "engine_public_access.log.gz". An empty capture leaves the name as it is.
		if(result != null){
			// drop whatever sits between "_public_access" and ".log"
			Matcher m = fNameCleanPattern.matcher(result);
			if(m.find()){
				String tmp = m.group(1);
				result = result.replace(tmp, "");
			}
			
			return result;
		}

		return str;
	}


	public static void main(String args []){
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
		    cmd = parser.parse( options, args);
		} catch (ParseException e) {
			System.err.println("Error parsing arguments");
			e.printStackTrace();
			 System.exit(1);
		}
		
		// Both input locations are required. Every other option falls back to a default below.
		if(!cmd.hasOption("curl") || !cmd.hasOption("burl")){
			System.out.println("Both options curl and burl is required");
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp( usageInfo, options);
			System.exit(1);
		}
		
		String cFile = cmd.getOptionValue("curl").trim();
		String bFile = cmd.getOptionValue("burl").trim();
		String oDir = null;
		if(cmd.hasOption("odir")){
			oDir = cmd.getOptionValue("odir").trim();
		}
		
		String ofile = null;
		
		if(cmd.hasOption("ofile")){
			ofile = cmd.getOptionValue("ofile").trim();
		}
		
		if(ofile == null){
			ofile = "engine_access_diff_summary.html";
		}
		
		String cVersion = null;
		if(cmd.hasOption("c")){
			cVersion = cmd.getOptionValue("c").trim();
		}
		
		String bVersion = null;
		
		if(cmd.hasOption("b")){
			bVersion = cmd.getOptionValue("b").trim();
		}
		
		// -1 means no timeout is set. A value that fails to parse, or one that is zero or
		// negative, leaves the processor's timeout untouched, because only positive values are
		// applied.
		long ftout = -1;
		if(cmd.hasOption("to")){
			try{
				ftout = Long.parseLong(cmd.getOptionValue("to").trim());
			} catch (Exception ex){
		
			}
		}
		
		long time = System.currentTimeMillis();
		try {
			EngineAccessDiffProcessor pad = new EngineAccessDiffProcessor();
			if(ftout > 0){
				pad.setForceTimeOutInMs(ftout);
			}	
			pad.addBaselineInputDirectory(bFile);
			pad.addCurrentInputDirectory(cFile);
			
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
		} catch (Exception e){
			e.printStackTrace();
		}
		
		// Prints the elapsed time in milliseconds. The process exits with 0 even when processing
		// threw, since that exception is only printed.
		System.out.println("Total Time Taken For Engine Access Data Diff: " + (System.currentTimeMillis()-time));
		System.exit(0);
	}

	
}
