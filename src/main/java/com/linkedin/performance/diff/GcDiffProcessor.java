/*
 * Compares GC log exports from a current run against a baseline run and collects the per-file
 * results into one HTML summary. The constructor sets up the inherited processor with the GC
 * export filter, the key and name patterns, and the summary headers. compare() pairs entries from
 * the inherited current and baseline maps by key and runs a GcLogDiffer for each one. Each result
 * is recorded as common, current-only or baseline-only. main reads the command-line options,
 * configures and runs a processor, and writes the summary.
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

public class GcDiffProcessor extends AbstractDiffProcessor {
	
	/**
	 * Key and name use the same pattern: the parent directory plus the "/gc.log" segment and
	 * everything after it, so "run/host1/gc.log.0" gives "host1/gc.log.0". Keeping the directory
	 * stops gc.log files from different directories sharing one key.
	 */
	private static final Pattern fKeyPattern = Pattern.compile("([^/]*/gc\\.log.*)$");
	private static final Pattern fNamePattern = Pattern.compile("([^/]*/gc\\.log.*)$");
	
	public GcDiffProcessor() {

		setTableRowKeys(DiffConstants.GC_TABLE_ROW_KEYS);
		StringFilterCondition fc = new StringFilterCondition();
		List<String> ip = new ArrayList<String>();
		// Only inputs whose path contains "gc_" and ends in ".export" are included.
		ip.add("^.*gc_.*\\.export$");
		fc.addIncludePatterns(ip);
		setFilterCondition(fc);
		setComparableHeaderMap(DiffConstants.GC_COMP_SUMMARY_HEADER_MAP);
		setNonComparableHeaderMap(DiffConstants.GC_NON_COMP_SUMMARY_HEADER_MAP);
		setComparableDefaultSortColum(8);
		setNonComparableDefaultSortColum(-1);
		setSummaryTitle("GC LOG DATA COMPARISON");
		setTableRowKeys(DiffConstants.GC_TABLE_ROW_KEYS);
		setFileNameExtractPattern(fNamePattern);
		setFileKeyExtractPattern(fKeyPattern);
	
	}
		
	@Override
	protected void compare(){
		
		boolean summaryHeadingSet = false;
		
		// Each key runs in its own try, so one failing differ is printed and skipped without
		// stopping the others. A key missing from the baseline gets a differ with a null baseline
		// and is recorded as current-only.
		for(String key : _currDiffData.keySet()){
			
			DiffData c = _currDiffData.get(key);
			
			if(_baseDiffData.containsKey(key)){
				DiffData b = _baseDiffData.get(key);
				
				try {
					GcLogDiffer pal = new GcLogDiffer(c,b);
					loadSpecificSettings(pal);
					// The data is read before it is compared, and compared before writeTo emits
					// the result that getDiffComparisonData then returns.
					pal.read();
					pal.compare();
					pal.writeTo();
					GenericDiffComparisonData gcd = pal.getDiffComparisonData();
					diffComparison.addCommon(key, gcd);
					// Only the first non-null heading, in map iteration order, becomes the summary
					// string.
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
					GcLogDiffer pal = new GcLogDiffer(c,null);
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
				} catch (Exception e){
					e.printStackTrace();
				}
			}	
		}	

		// This pass picks up only baseline keys absent from the current map, so no key is
		// processed twice.
		for(String key : _baseDiffData.keySet()){
			
			DiffData b = _baseDiffData.get(key);
			
			if(!_currDiffData.containsKey(key)){
				
				try {
					GcLogDiffer pal = new GcLogDiffer(null,b);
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
				} catch (Exception e){
					e.printStackTrace();
				}
			
			}
		}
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
		
		// Used when -ofile is not given.
		if(ofile == null){
			ofile = "gc_diff_summary.html";
		}
		
		String cVersion = null;
		if(cmd.hasOption("c")){
			cVersion = cmd.getOptionValue("c").trim();
		}
		
		String bVersion = null;
		
		if(cmd.hasOption("b")){
			bVersion = cmd.getOptionValue("b").trim();
		}
		
		// Stays -1 when -to is missing or not a number. Only positive values reach
		// setForceTimeOutInMs.
		long ftout = -1;
		if(cmd.hasOption("to")){
			try{
				ftout = Long.parseLong(cmd.getOptionValue("to").trim());
			} catch (Exception ex){
		
			}
		}
		
		long time = System.currentTimeMillis();
		try {
			GcDiffProcessor pad = new GcDiffProcessor();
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
			// Fixes the worker count at 10 threads.
			pad.setNumberOfThreads(10);
			pad.process();
			pad.writeToHtml();
		} catch (Exception e){
			e.printStackTrace();
		}
		
		// Prints the elapsed milliseconds. The exit status is 0 even if processing threw, because
		// that exception is only printed.
		System.out.println("Total Time Taken For Gc Log Data Diff: " + (System.currentTimeMillis()-time));
		System.exit(0);
	}
	
}
