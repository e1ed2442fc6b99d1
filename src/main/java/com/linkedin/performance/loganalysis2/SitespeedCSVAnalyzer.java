/*
 * Parses each Sitespeed CSV row into 22 fields with one regex, and records in a position table
 * which regex group fills which field slot. The constructor takes an id from a counter shared by
 * all instances, under the inherited lock, then sets the reader and the file suffix.
 * initDefaultParsers registers the file-key pattern and a parser built from the regex and the
 * position table. main runs one file through process() and then hands the parsed data to
 * SitespeedCSVOutputWriter.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.util.FileInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SitespeedCSVAnalyzer extends AbstractLogAnalyzer2 {

	private static int counter = 0;
	
	/**
	 * There are 22 groups, each matching any run of non-comma characters. The pattern is anchored
	 * only at the start, so a row with more than 22 fields still matches and the extra fields are
	 * dropped. A row with fewer than 21 commas does not match at all.
	 */
	protected static final String DEFAULT_PATTERN_0 = "^([^,]*),([^,]*),([^,]*),"
		+ "([^,]*),([^,]*),([^,]*),"
		+ "([^,]*),([^,]*),([^,]*),"
		+ "([^,]*),([^,]*),([^,]*),"
		+ "([^,]*),([^,]*),([^,]*),"	
		+ "([^,]*),([^,]*),([^,]*),"
		+ "([^,]*),([^,]*),([^,]*),"
		+ "([^,]*)";
	
	protected final static ParsePosition DEFAULT_POSITION_0 = new ParsePosition();
	/**
	 * Group 1 is the file name without ".csv", and the greedy match keeps inner dots, so "a.b.csv"
	 * gives "a.b".
	 */
	protected Pattern fileKeyPattern = Pattern
			.compile("(.*)\\.csv");
	static {
		// Each call maps a field slot to a regex group. Groups 1 to 15 fill slots 0 to 14 in
		// order. Groups 16 to 22 fill slots 20, 21, 16, 17, 18, 15 and 19, so the 16th column
		// lands in JS_ACTIVITIES_INDEX.
		DEFAULT_POSITION_0.addPosition(0, new int[] { 1 });
		DEFAULT_POSITION_0.addPosition(1, new int[] { 2 }); 
		DEFAULT_POSITION_0.addPosition(2, new int[] { 3 }); 
		DEFAULT_POSITION_0.addPosition(3, new int[] { 4 }); 
		DEFAULT_POSITION_0.addPosition(4, new int[] { 5 }); 
		DEFAULT_POSITION_0.addPosition(5, new int[] { 6 }); 
		DEFAULT_POSITION_0.addPosition(6, new int[] { 7 }); 
		DEFAULT_POSITION_0.addPosition(7, new int[] { 8 }); 
		DEFAULT_POSITION_0.addPosition(8, new int[] { 9 }); 
		DEFAULT_POSITION_0.addPosition(9, new int[] { 10 });
		DEFAULT_POSITION_0.addPosition(10, new int[] { 11 });
		DEFAULT_POSITION_0.addPosition(11, new int[] { 12 });
		DEFAULT_POSITION_0.addPosition(12, new int[] { 13 });
		DEFAULT_POSITION_0.addPosition(13, new int[] { 14 });
		DEFAULT_POSITION_0.addPosition(14, new int[] { 15 });	
		DEFAULT_POSITION_0.addPosition(20, new int[] { 16 });
		DEFAULT_POSITION_0.addPosition(21, new int[] { 17 });
		DEFAULT_POSITION_0.addPosition(16, new int[] { 18 });
		DEFAULT_POSITION_0.addPosition(17, new int[] { 19 });
		DEFAULT_POSITION_0.addPosition(18, new int[] { 20 });
		DEFAULT_POSITION_0.addPosition(15, new int[] { 21 });
		DEFAULT_POSITION_0.addPosition(19, new int[] { 22 });
	}
	
	public SitespeedCSVAnalyzer(LogDataReader reader) {
		super();
		// Increments the counter under the lock so that instances built at the same time get
		// distinct ids; the first instance gets 1.
		synchronized (_synObject) {
			counter++;
			setId(counter);

		}
		setDataReader(reader);
		setFileTypeSuffix("pa");
	}
	
	protected void initDefaultParsers() {
	    
		setFileKeyExtractPattern(fileKeyPattern);
		
		LogParser logParser = new LogParser();
		// The pattern and its position table are registered before init() is called on the parser.
		logParser.addPatternAndParsePosition(
				Pattern.compile(DEFAULT_PATTERN_0), DEFAULT_POSITION_0);
		addDefaultParser(logParser);
		logParser.init();
		
	}
	
	
	/**
	 * Runs a single fixed input file and a fixed output directory. Any exception is printed, and
	 * "Done" is printed either way.
	 */
	public static void main(String[] args) {
	
		try {
			
			List<FileInformation> list = new ArrayList<FileInformation>();
			String filename = "/Users/example_user/Desktop/tmp.csv";
			if(args.length > 0) {
				filename = args[0];
			}
			
			
			list.add(new FileInformation("/Users/example_user/browser_perf.csv",
					-1, -1));
			FileDataReader fr = new FileDataReader(list);
			SitespeedCSVAnalyzer pal = new SitespeedCSVAnalyzer(fr);
			pal.setOutputDir("/Users/example_user/Desktop/output");
			pal.process();
			
			
			LogParsedData lpd = pal.getParsedData();
			
			SitespeedCSVOutputWriter bcao = new SitespeedCSVOutputWriter(pal, lpd);
			// The JS path is set on the class, not on the instance, so it applies to every writer
			// and has to be set before processAll().
			SitespeedCSVOutputWriter.setJsFilePath("/Users/example_user/depot/perfrepo/trunk/utils/perfUI/scripts");
			bcao.processAll();
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.out.println("Done");
	
	}
	
}
