package com.linkedin.performance.loganalysis2;

import com.linkedin.util.FileInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * The Vmstat Analyzer Class
 */
public class VmstatAnalyzer extends AbstractLogAnalyzer2{


	/**
	 * Shared by every instance; each constructor bumps it under _synObject so ids stay distinct
	 * across threads.
	 */
	private static int counter = 0;
	
	
	/**
	 * Matches a vmstat sample line (first column layout)
	 */
	protected static final String DEFAULT_PATTERN_0  = " *\\d+ +\\d+ +\\d+ +(\\d+) +(\\d+) +\\d+ +\\d+ +\\d+ +\\d+ +\\d+ +\\d+ +\\d+ +\\d+ +\\d+ +\\d+ +\\d+ +\\d+ +\\d+ +(\\d+) +(\\d+) +(\\d+) +(\\d+)";
	/**
	 * Matches a vmstat sample line (second column layout)
	 */
	protected static final String DEFAULT_PATTERN_2  = " *\\d+ +\\d+ +(\\d+) +(\\d+) +\\d+ +\\d+ +\\d+ +\\d+ +\\d+ +\\d+ +\\d+ +(\\d+) +(\\d+) +(\\d+) +(\\d+) +\\d+ +\\d+";
	/**
	 * The parse position for the first column layout
	 */
	protected static final ParsePosition DEFAULT_POSITION_0 = new ParsePosition();
	/**
	 * The parse position for the second column layout
	 */
	protected static final ParsePosition DEFAULT_POSITION_2 = new ParsePosition();
	
	//Timestamp data
	protected static final ParsePosition DEFAULT_POSITION_1 = new ParsePosition();
	/**
	 * Captures the whole timestamp line as group 1; the writer parses it with the date format set
	 * in the constructor.
	 */
	protected static final String DEFAULT_PATTERN_1 = "([A-Za-z]+,[ ]+[A-Za-z]+[ ]+[\\d]+,[ ]+[\\d]+[ ]+[\\d]+:[\\d]+:[\\d]+[  ]+[A-Z]+[ ]+[A-Z]+)";	
	
	
	static{
/*swp    free    ctx  us  sy  id */
		DEFAULT_POSITION_0.addPosition(Integer.valueOf(0),new int[]{1});
		// Each output slot maps to one capture group in order, so slot 0 is group 1 through slot 5
		// is group 6. The writer reads slots 0 to 5 as swap, free, context switches, user, system
		// and idle, so both layouts must keep this order.
		DEFAULT_POSITION_0.addPosition(Integer.valueOf(1),new int[]{2});
		DEFAULT_POSITION_0.addPosition(Integer.valueOf(2),new int[]{3});
		DEFAULT_POSITION_0.addPosition(Integer.valueOf(3),new int[]{4});
		DEFAULT_POSITION_0.addPosition(Integer.valueOf(4),new int[]{5});
		DEFAULT_POSITION_0.addPosition(Integer.valueOf(5),new int[]{6});

		
		// Same slot order as the first layout, although the captured columns sit at different
		// offsets in the line.
		DEFAULT_POSITION_2.addPosition(Integer.valueOf(0),new int[]{1});
		DEFAULT_POSITION_2.addPosition(Integer.valueOf(1),new int[]{2});
		DEFAULT_POSITION_2.addPosition(Integer.valueOf(2),new int[]{3});
		DEFAULT_POSITION_2.addPosition(Integer.valueOf(3),new int[]{4});
		DEFAULT_POSITION_2.addPosition(Integer.valueOf(4),new int[]{5});
		DEFAULT_POSITION_2.addPosition(Integer.valueOf(5),new int[]{6});
		
		// Slot 0 holds the full timestamp text that starts a run of samples.
		DEFAULT_POSITION_1.addPosition(Integer.valueOf(0),new int[]{1});
		
		
	}
	
	/**
	 * Constructor, Initializes the Parameters for the log analysis
	 */
	public VmstatAnalyzer(LogDataReader reader){
		// The increment and setId happen under one lock, so two analyzers built at once never take
		// the same id.
		synchronized(_synObject){
			counter++;
			setId(counter);
		}
		
		 // Must match what DEFAULT_PATTERN_1 captures, e.g. "Mon, Jan 05, 2015 10:15:30 AM PST"; a
		 // mismatch leaves the writer without a start date.
		 setDateTransformer("E, MMM dd, yyyy hh:mm:ss a z");		
		setDataReader(reader);
		
		setFileTypeSuffix("dat");

	}
	
	/**
	 * Main Function
	 * 
	 * @param args
	 * Arguments to the main function
	 * <br>
	 * These are the options specified for this function<br>
	 * -f [REQUIRED] <File location of the input log> <br>
	 * -o [OPTIONAL] <Directory location output HTML Report to be written> <br>
	 * -of [OPTIONAL] <File name of the output HTML report> <br>
	 * -export [OPTIONAL] <Export detailed data to export format>
	 */
	public static void main(String[] args){
		
		String iFile = null;
		String oDir = null;
		String oFile = null;
		String usageInfo = "Options";
		Options options = new Options();
		options.addOption("f", true, "File locations of the log file to be processed");
		options.addOption("o",true,"Output directory");
		options.addOption("of",true,"Output File Name");
		options.addOption("export",false,"If Export detailed data to export format");
		CommandLine cmd = null;
		CommandLineParser parser = new PosixParser();
		try{
			cmd = parser.parse(options, args);
		}catch(ParseException e){
			System.err.println("Error parsing arguments");
			e.printStackTrace();
			System.exit(1);
		}
		//Validate Options
		if(!cmd.hasOption("f")){
			System.out.println("Option -f is required");			
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo,options);
			System.exit(1);			
		}
		// Reached only when -f is present, since the check above exits otherwise.
		iFile = cmd.getOptionValue("f").trim();
		
		if(cmd.hasOption("o")){
			oDir = cmd.getOptionValue("o").trim();
		}
		
		// Default report name, used when -of is not given.
		oFile = "vmstat.html";
		if(cmd.hasOption("of")){
			oFile = cmd.getOptionValue("of").trim();
		}
		
		boolean exportToCsv = false;
		if(cmd.hasOption("export")){
			exportToCsv = true;
		}
		
		try{
			List<FileInformation> list = new ArrayList<FileInformation>();
			// -1 for both bounds is passed for the whole file.
			list.add(new FileInformation(iFile,-1,-1));
			FileDataReader fileDataReader = new FileDataReader(list);
			VmstatAnalyzer vmstatAnalyzer = new VmstatAnalyzer(fileDataReader);
			if(oDir != null){
				vmstatAnalyzer.setOutputDir(oDir);
			}
			if(oFile!=null){
				vmstatAnalyzer.setOutputFileName(oFile);
			}	
			vmstatAnalyzer.setExportEnabled(exportToCsv);
			vmstatAnalyzer.process();
		
			LogParsedData logParsedData = vmstatAnalyzer.getParsedData();
			// Prints each parsed element in key order 0 to size-1; this assumes keys are
			// contiguous from 0.
			for(int i=0, size = logParsedData.getNumberOfData(); i < size; i++){
				System.out.println(logParsedData.getData(Integer.valueOf(i)));
			}
			
			//now create a writer
			VmstatOutputWriter vmstatOutputWriter = new VmstatOutputWriter(vmstatAnalyzer,logParsedData);
			vmstatOutputWriter.process();
		}catch(Exception e){
			// Any failure while reading, parsing or writing is printed and main returns normally,
			// without a non-zero exit code.
			e.printStackTrace();
		}
	}	
	
	
	
	/**
	 * Specifies the pattern for the extraction of the file key
	 * See Parse Position for the options to be specifed
	 */
	protected Pattern fileKeyPattern = Pattern.compile("(.*)\\.log");
	
	/**
	 * Parsers are registered in the order 0, 1, 2, and the writer branches on that index.
	 * Reordering these calls changes which element is read as a timestamp and which as a sample.
	 */
	@Override
	protected void initDefaultParsers(){
		//Set the file key pattern
		setFileKeyExtractPattern(fileKeyPattern);
		//Initialize the LogParsers
		LogParser logParser = new LogParser();
		
		// Index 0: samples in the first column layout.
		logParser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_0), DEFAULT_POSITION_0);
		// Index 1: timestamp lines.
		logParser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_1), DEFAULT_POSITION_1);
		// Index 2: samples in the second column layout.
		logParser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_2), DEFAULT_POSITION_2);
		logParser.init();
		
		//Add the log parser to the default parsers
		addDefaultParser(logParser);
	}
	
}
