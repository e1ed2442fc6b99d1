/*
 * Sets up the shared log-analysis pipeline for connection-pool log lines. One regex with twelve
 * capture groups pulls out a timestamp, a prefix before the first slash, the service, the pool
 * name and eight numeric counters. DEFAULT_POSITION_0 maps capture group n to parsed column n-1.
 * main reads the command-line options, wraps the single input file in a FileDataReader and runs
 * process on the analyzer. It then passes the parsed data to DbConPoolLogOutputWriter, which
 * builds the HTML report.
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

public class DbConPoolLogAnalyzer extends AbstractLogAnalyzer2
{	
	/**
	 * Shared across instances and incremented under the inherited _synObject, so each analyzer
	 * built in the process gets a distinct id.
	 */
	private static int counter = 0;	
	
	/**
	 * The first group must match the MM/dd/yy HH:mm:ss formatter set in the constructor. Fields
	 * matched by bare [^,]* are skipped. Each numeric group must start with a digit but may carry
	 * trailing characters up to the next comma.
	 */
	protected static final String DEFAULT_PATTERN_0 = "^(\\d{1,2}\\/\\d{1,2}\\/\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}), INFO,([^/]*)/[^,]*,service=([^,]*),name=([^,]*),(\\d+[^,]*),[^,]*,[^,]*,[^,]*,(\\d+[^,]*),[^,]*,[^,]*,[^,]*,[^,]*,(\\d+[^,]*),(\\d+[^,]*),[^,]*,(\\d+[^,]*),[^,]*,(\\d+[^,]*),[^,]*,(\\d+[^,]*),[^,]*,(\\d+[^,]*)";

	protected static final ParsePosition DEFAULT_POSITION_0 = new ParsePosition();
	
	/**
	 * Group 1 becomes column 0, up to group 12 as column 11. The output writer reads column 0 as a
	 * date and columns 4 to 11 as numbers, so this mapping and that code must change together.
	 */
	static
	{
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
	}	
	
	
	/**
	 * The file key is everything before ".log", greedily, so "a.b.log" gives "a.b".
	 */
	protected Pattern fileKeyPattern = Pattern.compile("(.*)\\.log");
	
		
	
	public DbConPoolLogAnalyzer(LogDataReader reader)
	{
		super();
		synchronized(_synObject)
		{
			counter++;
			setId(counter);
		}		
		// This format has to agree with the timestamp captured by group 1, or parseDate in the
		// output writer fails.
		setDateFormatter("MM/dd/yy HH:mm:ss");	
		setDataReader(reader);		
		setFileTypeSuffix("dbcp");
	}
	
	
	
	public static void main(String[] args)
	{
		
		String usageInfo = "Options";
		Options options = new Options();

		options.addOption("f", true, "File locations of the log file to be processed");
		options.addOption("o", true, "Output directory");
		options.addOption("of", true, "Output File Name");
		options.addOption("csv", false, "Generate csv file of html report");
		options.addOption("exportdir", true, "Output directory for export data");
		
		
		CommandLine cmd = null;
		
		CommandLineParser parser = new PosixParser();
		
		try {
			cmd = parser.parse(options, args);
		}
		catch (ParseException e)
		{
			System.err.println("Error parsing arguments");
			e.printStackTrace();
			System.exit(1);
		}
		

		// -f is the only required option; without it the help is printed and the JVM exits with
		// status 1.
		if (!cmd.hasOption("f"))
		{
			System.out.println("Option -f is required");
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		}

		String iFile = cmd.getOptionValue("f").trim();
		
		String oDir = null;
		if(cmd.hasOption("o"))
		{
			oDir = cmd.getOptionValue("o").trim();
		}
		
		String exportD = null;
		if(cmd.hasOption("exportdir"))
		{
			exportD = cmd.getOptionValue("exportdir").trim();
		}
		
		boolean exportToCsv = false;
		if(cmd.hasOption("csv"))
		{
			exportToCsv = true;
		}
		
		
		// A default name is always set, so the check before setOutputFileName always passes.
		String oFile = "dbconnections.html";
		if(cmd.hasOption("of"))
		{
			oFile = cmd.getOptionValue("of").trim();
		}
		
		try 
		{
			List<FileInformation> list = new ArrayList<FileInformation>();
			list.add(new FileInformation( iFile , -1L, -1L));			
			FileDataReader fr = new FileDataReader(list);
				
			DbConPoolLogAnalyzer pal = new DbConPoolLogAnalyzer(fr);
			
			if(oDir!=null)
			{
				pal.setOutputDir(oDir);					
			}
			if(oFile!=null)
			{
				pal.setOutputFileName(oFile);
			}
			if(!StringParseUtility.isEmptyOrNull(exportD))
			{
				pal.setExportOutputDir(exportD);
			}
			
			pal.setCsvEnabled(exportToCsv);
			
			// process must finish before getParsedData, because the writer consumes whatever
			// parsed data exists at that point.
			pal.process();
			
			LogParsedData lpd = pal.getParsedData();
			
			
			DbConPoolLogOutputWriter  pao = new DbConPoolLogOutputWriter(pal, lpd); 
			pao.processAll();
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	
	
	
	
	
	/**
	 * Registers exactly one LogParser and calls init on it only after it has been added as a
	 * default parser.
	 */
	@Override
	protected void initDefaultParsers()
	{
		this.setFileKeyExtractPattern(fileKeyPattern);
		
		LogParser logParser = new LogParser();
		
		Pattern pt = Pattern.compile(DEFAULT_PATTERN_0);
		// DEFAULT_POSITION_0 is a single static object, so every analyzer instance shares the same
		// column mapping.
		logParser.addPatternAndParsePosition(pt, DEFAULT_POSITION_0);						
		
		addDefaultParser(logParser);
		logParser.init();		
	}
	
	
}
