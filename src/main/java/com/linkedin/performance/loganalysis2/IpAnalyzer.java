/*
 * Reads one log file named on the command line, keeps each line that starts with a digit and a
 * colon as a whole-line record, and passes the parsed records to IpOutputWriter, which builds the
 * HTML summary page. main wires the steps in order: a FileDataReader over the file, an IpAnalyzer
 * over that reader, process() to parse, then the writer over getParsedData().
 */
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

public class IpAnalyzer extends AbstractLogAnalyzer2 {
	
	/**
	 * Shared by all instances and incremented under _synObject, so each analyzer gets its own id;
	 * the writer puts that id into image file names.
	 */
	private static int  counter = 0;
	
	protected static final String DEFAULT_PATTERN_0 =  "^[0-9]:.*";
	
	/**
	 * Maps parser position 0 to regex group 0, so the stored datum is the full matched line;
	 * IpOutputWriter splits it into columns itself.
	 */
	protected static final ParsePosition DEFAULT_POSITION_0  = new ParsePosition();
	static {
		DEFAULT_POSITION_0.addPosition( 0, new int[] {0} );		
	}
	
	protected Pattern fileKeyPattern = Pattern.compile("(.*)\\.log");
	
	public IpAnalyzer(LogDataReader reader) {
		synchronized (_synObject) {
			counter++;
			this.setId(counter);
		}
		
		setDateTransformer("E, MMM dd, yyyy hh:mm:ss a z");
		
		this.setDataReader(reader);
		
		this.setFileTypeSuffix("dat");		
	
	}
	
	public static void main(String[] args) {		
				
		String usageInfo = "Options";
		Options opts = new Options();
		opts.addOption("f", true, "File locations of the log file to be processed");
		opts.addOption("o", true, "Output directory");
		opts.addOption("of", true, "Output File Name");
		opts.addOption("export", false, "If Export detailed data to export format");
		
		CommandLine cmd = null;
		CommandLineParser cmdParser = new PosixParser();
		try {
			cmd = cmdParser.parse(opts, args);
		} catch (ParseException e1) {
			System.err.println("Error parsing arguments");
			e1.printStackTrace();
			System.exit(1);
		}
		
		if (! cmd.hasOption("f")) {
			System.out.println("Option -f is required");
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp( usageInfo, opts );
			System.exit(1);
		}
		
		String iFile = cmd.getOptionValue("f").trim();
		
		
		String oDir = null;
		if (cmd.hasOption("o") ) { 
			oDir = cmd.getOptionValue("o").trim();
		}
		
		// Page name used when -of is absent; leaving -o unset keeps the analyzer's own output
		// directory.
		String oFile = "ip.html";
		if (cmd.hasOption("of") ) { 
			oFile = cmd.getOptionValue("of").trim();
		}
		
		boolean exportToCsv = false;
		if (cmd.hasOption("export") ) {
			exportToCsv = true;
		}
		
				
		try {
			List<FileInformation> list = new ArrayList<FileInformation> ();
			list.add( new FileInformation( iFile, -1, -1 ) );
		    FileDataReader fileDataReader = new FileDataReader(list);
		    

			IpAnalyzer ipAnalyzer = new IpAnalyzer(fileDataReader);
			if (oDir != null)
				ipAnalyzer.setOutputDir(oDir);
			if (oFile != null)
				ipAnalyzer.setOutputFileName(oFile);
			
			ipAnalyzer.setExportEnabled(exportToCsv);
		    // process 
		    ipAnalyzer.process();
		    
		    LogParsedData logParsedData = ipAnalyzer.getParsedData();
		    
		    IpOutputWriter ipOutputWriter = new IpOutputWriter(ipAnalyzer, logParsedData);
		    ipOutputWriter.process();
		    
		} catch (Exception e) {
			e.printStackTrace();
		}     
	    
	}

	
	@Override
	protected void initDefaultParsers() {
		this.setFileKeyExtractPattern(fileKeyPattern);
		// The only parser: matching lines get parser position 0, which IpOutputWriter requires of
		// every record. init runs before the parser is registered.
		LogParser parser = new LogParser();
		parser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_0), DEFAULT_POSITION_0 );		
		parser.init();
		addDefaultParser(parser);
	}	

}
