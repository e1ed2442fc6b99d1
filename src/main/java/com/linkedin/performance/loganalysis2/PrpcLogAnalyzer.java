/*
 * Analyzer for comma-separated INFO log lines. It reads one log file through a FileDataReader and
 * parses each line with a single regex whose twelve captured groups become fields 0 to 11. Field 0
 * is the date, read with the MM/dd/yy HH:mm:ss format set in the constructor. The main method runs
 * the analyzer and then hands its parsed data to a PrpcLogOutputWriter, which builds the HTML
 * report.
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

public class PrpcLogAnalyzer extends AbstractLogAnalyzer2 {

	/**
	 * Shared by all instances and incremented under _synObject, so each analyzer gets its own id
	 * even when several are built concurrently.
	 */
	private static int counter=0;
	
	protected static final String DEFAULT_PATTERN_0 ="^(\\d{1,2}\\/\\d{1,2}\\/\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}), INFO, ([^/]*)/([^/]*)[^,]*,[^,]*,([^,]*),[^,]*,[^,]*,([^,]*),[^,]*,[^,]*,[^,]*,([^,]*),([^,]*),([^,]*),([^,]*),([^,]*),[^,]*,([^,]*),[^,]*,[^,]*,[^,]*,[^,]*,[^,]*,([^,]*)";
	/**
	 * Maps field n to capture group n+1 of DEFAULT_PATTERN_0, covering all twelve groups.
	 */
	protected static final ParsePosition DEFAULT_POSITION_0=new ParsePosition();
	static {
		DEFAULT_POSITION_0.addPosition(0, new int[]{1}); //date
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
	}
	
	
	/**
	 * Group 1 takes the file name before .log, so server.log yields server.
	 */
	protected Pattern fileKeyPattern=Pattern.compile("(.*)\\.log");
	
	public PrpcLogAnalyzer(LogDataReader reader){
		synchronized(_synObject){
			counter++;
			setId(counter);
		}
		setDateFormatter("MM/dd/yy HH:mm:ss");
		setDataReader(reader);
		setFileTypeSuffix("tp");
	}
	
	public static void main(String[] args) {
		
		String usageInfo="Options";;
		
		Options options=new Options();
		options.addOption("f",true,"File locations of the log file to be processed");
		options.addOption("o",true,"Output directory");
		options.addOption("of",true,"Output File Name");
		options.addOption("csv",false,"Generate csv file of html report");
		options.addOption("exportdir",true,"Output directory for export data");

	    CommandLine cmd=null;
		CommandLineParser parser=new PosixParser();
		
		try {
			cmd=parser.parse(options, args);
		} catch (ParseException e) {
			System.err.println("Error parsing arguments");
			e.printStackTrace();
			System.exit(1);
		}
		
		// -f is the only required option; without it the usage text is printed and the JVM exits
		// with status 1.
		if(!cmd.hasOption("f")){
			System.out.println("Option -f is required");
			HelpFormatter formatter=new HelpFormatter();
			formatter.printHelp(usageInfo,options);
			System.exit(1);
		}
		
		String iFile=cmd.getOptionValue("f").trim();
		
		String oDir=null;
		if(cmd.hasOption("o")){
			oDir=cmd.getOptionValue("o").trim();
		}
		
		boolean exportToCsv=false;
		if(cmd.hasOption("csv")){
			exportToCsv=true;
		}
		
		String exportD=null;
		if(cmd.hasOption("exportdir")){
			exportD=cmd.getOptionValue("exportdir").trim();
		}
		
		// Report file name used when -of is not given.
		String oFile="prpc.html";
		if(cmd.hasOption("of")){
			oFile=cmd.getOptionValue("of").trim();
		}
		try {
			List<FileInformation> list=new ArrayList<FileInformation>();
			list.add(new FileInformation(iFile,-1L,-1L));
			FileDataReader fr=new FileDataReader(list);
			PrpcLogAnalyzer pal=new PrpcLogAnalyzer(fr);
			if(oDir!= null){
				pal.setOutputDir(oDir);
			}
			if(oFile!=null){
				pal.setOutputFileName(oFile);
			}
			// A missing or empty -exportdir leaves the analyzer's export directory unchanged.
			if(!StringParseUtility.isEmptyOrNull(exportD)) {
				pal.setExportOutputDir(exportD);
			}
			pal.setCsvEnabled(exportToCsv);
			// process() must run before getParsedData, because the writer works from the data it
			// parsed.
			pal.process();
			LogParsedData lpd=pal.getParsedData();
			PrpcLogOutputWriter pao=new PrpcLogOutputWriter(pal,lpd);
			pao.processAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initDefaultParsers() {
		setFileKeyExtractPattern(fileKeyPattern);
		
		LogParser logParser=new LogParser();
		logParser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_0), DEFAULT_POSITION_0);
		addDefaultParser(logParser);
		
		logParser.init();
	}
}
