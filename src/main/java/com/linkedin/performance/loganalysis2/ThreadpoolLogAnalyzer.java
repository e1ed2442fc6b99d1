/*
 * Configures and runs the analyzer for thread pool log files from the command line. Each instance
 * takes an id from a static counter, a date format, a data reader and a file type suffix. main
 * parses the options, wraps the one input file in a FileDataReader, runs process() and then hands
 * the analyzer and its parsed data to ThreadpoolOutputWriter. The parser registered in
 * initDefaultParsers pairs one regular expression with a position map, filled in the static block,
 * that the writer reads by position.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.util.FileInformation;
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

public class ThreadpoolLogAnalyzer extends AbstractLogAnalyzer2{
	
    /**
     * Starts at 0 and is incremented before setId, so the first analyzer built gets id 1 and each
     * later one the next number.
     */
    private static int counter =0;

	/**
	 * Group 1 is the timestamp before ", INFO, "; groups 2 and 3 are the first two slash-separated
	 * parts of the next field; groups 4 to 13 are selected comma-separated fields, and each bare
	 * [^,]* skips a field that is not kept.
	 */
	protected static final String DEFAULT_PATTERN_0 = "^(\\d{1,2}\\/\\d{1,2}\\/\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}), INFO, ([^/]*)/([^/]*)[^,]*,([^,]*),[^,]*,([^,]*),([^,]*),[^,]*,([^,]*),([^,]*),[^,]*,([^,]*),([^,]*),([^,]*),[^,]*,[^,]*,([^,]*),([^,]*),[^,]*";

	protected static final ParsePosition DEFAULT_POSITION_0 = new ParsePosition();
    
    public ThreadpoolLogAnalyzer(LogDataReader reader){
    	
    	
    	synchronized(_synObject){
    	
    		counter++;
    		setId(counter);
    	}
    	
    	// Field order matches group 1 of DEFAULT_PATTERN_0: month, day, two-digit year, then
    	// 24-hour time.
    	setDateFormatter("MM/dd/yy HH:mm:ss");
    	
    	setDataReader(reader);
    	
    	setFileTypeSuffix(HealthcheckLogAnalysisConstants.THREADPOOL_FILETYPE_SUFFIX);
    	
    	
    }
    
    /**
     * Takes the log file location as input and generate the output Summary Html-UI as output
     */
    public static void main(String[] args) {
        String usageInfo = "Options";
        Options options = new Options();
        options.addOption("f", true, "File locations of the log file to be processed");
        options.addOption("o",true,"Output directory");
        options.addOption("of",true,"Output File Name");
        options.addOption("csv", false, "Generate csv file of html report");
        options.addOption("exportdir", true, "Output directory for export data");
        

        CommandLine cmd = null;

        CommandLineParser parser = new PosixParser();
        try {
            cmd = parser.parse(options, args);
        } catch (ParseException e1) {
            System.err.println("Error parsing arguments");
            e1.printStackTrace();
            System.exit(1);
        }

        // A ParseException has already exited above, so cmd is non-null here; a missing -f prints
        // usage and exits with status 1.
        if (!cmd.hasOption("f")) {
            System.out.println("Option -f is required");
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(usageInfo, options);
            System.exit(1);
        }
        
        String iFile = cmd.getOptionValue("f").trim();
        String oDir = null;
        if(cmd.hasOption("o")) oDir = cmd.getOptionValue("o").trim();
        String exportD = null;
        
        if(cmd.hasOption("exportdir")) exportD = cmd.getOptionValue("exportdir").trim();

        // Default report name when -of is absent; -o and -exportdir stay null when absent, and
        // their setters are then not called.
        String oFile = "threadpool.html";
        if(cmd.hasOption("of")) oFile = cmd.getOptionValue("of").trim();
        
        boolean exportToCsv = false;
        if(cmd.hasOption("csv")) exportToCsv = true;
        
                
        try{
        	
        	List<FileInformation> list = new ArrayList<FileInformation>();
        	
        	list.add(new FileInformation(iFile, -1L, -1L));
        	
        	
        	FileDataReader fr = new FileDataReader(list);
        	
        	ThreadpoolLogAnalyzer pal = new ThreadpoolLogAnalyzer(fr);
        	
        	if(oDir!=null)pal.setOutputDir(oDir);
        	
        	if(oFile!=null)pal.setOutputFileName(oFile);
        	if(!StringParseUtility.isEmptyOrNull(exportD)){
        		
        		pal.setExportOutputDir(exportD);
        		
        	}
        	
        	pal.setCsvEnabled(exportToCsv);
        	
        	
        	// process() must run before getParsedData(); the writer uses both the analyzer, for
        	// paths, ids and flags, and the parsed records.
        	pal.process();
        	
        	LogParsedData lpd = pal.getParsedData();
        	ThreadpoolOutputWriter pao = new ThreadpoolOutputWriter(pal,lpd);
        	pao.processAll();
        }
        	catch(Exception e){
        		
        		e.printStackTrace();
        	}

    }
	
    static{
    	
    	// Data position n reads capture group n+1, so position 0 is the timestamp and position 2
    	// is the second slash-separated part that the writer compares with "agent".
    	DEFAULT_POSITION_0.addPosition(0, new int[]{1});
    	DEFAULT_POSITION_0.addPosition(1, new int[]{2});
    	DEFAULT_POSITION_0.addPosition(2, new int[]{3});
    	DEFAULT_POSITION_0.addPosition(3, new int[]{4});
    	DEFAULT_POSITION_0.addPosition(4, new int[]{5});
    	DEFAULT_POSITION_0.addPosition(5, new int[]{6});
    	DEFAULT_POSITION_0.addPosition(6, new int[]{7});
		DEFAULT_POSITION_0.addPosition(7, new int[]{8});
    	DEFAULT_POSITION_0.addPosition(8, new int[]{9});
    	DEFAULT_POSITION_0.addPosition(9, new int[]{10});
    	DEFAULT_POSITION_0.addPosition(10, new int[]{11});
    	DEFAULT_POSITION_0.addPosition(11, new int[]{12});
    	DEFAULT_POSITION_0.addPosition(12, new int[]{13});
    }

	
	@Override
	protected void initDefaultParsers() {
		
		// Group 1 of this pattern is everything before the last ".log" in the text it matches,
		// e.g. "pool.log" gives "pool".
		setFileKeyExtractPattern(fileKeyPattern);
		
		
		LogParser  defaultParser = new LogParser(); 
		defaultParser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_0), DEFAULT_POSITION_0);
		addDefaultParser(defaultParser);
		defaultParser.init();
		
	}
	

	protected Pattern fileKeyPattern = Pattern.compile("(.*)\\.log");



}
