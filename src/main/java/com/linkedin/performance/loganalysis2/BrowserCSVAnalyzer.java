package com.linkedin.performance.loganalysis2;

import com.linkedin.util.FileInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 *             
 *  The BrowserCSVAnalyzer class is one of the Analyzer classes which has a LogDataReader to read and process our CSV files. 
 *  It also houses the parsing patterns needed for Browser log file analysis.
 *
 */
public class BrowserCSVAnalyzer extends AbstractLogAnalyzer2
{
	private static int counter = 0;
	
	/**
	 * Nine comma-separated fields; the seventh must be all digits, so lines such as a header row
	 * without a number there do not match.
	 */
	protected static final String DEFAULT_PATTERN_0 = "^([^,]*),([^,]*),([^,]*),([^,]*),([^,]*),([^,]*),(\\d+),([^,]*),([^,]*)";
	
	/**
	 * Maps group n+1 of the pattern to row position n, so field indexes 0 to 8 line up with the
	 * constants in BrowserAnalysisConstants.
	 */
	protected static final ParsePosition DEFAULT_POSITION_0 = new ParsePosition();
	
	
	static
	{
			DEFAULT_POSITION_0.addPosition(0 , new int[]{1});
			DEFAULT_POSITION_0.addPosition(1 , new int[]{2});
			DEFAULT_POSITION_0.addPosition(2 , new int[]{3});
			DEFAULT_POSITION_0.addPosition(3 , new int[]{4});
			DEFAULT_POSITION_0.addPosition(4 , new int[]{5});
			DEFAULT_POSITION_0.addPosition(5 , new int[]{6});
			DEFAULT_POSITION_0.addPosition(6 , new int[]{7});
			DEFAULT_POSITION_0.addPosition(7 , new int[]{8});
			DEFAULT_POSITION_0.addPosition(8 , new int[]{9});
	
		
	}
	 
	 /**
	  * The key is the file name minus its .csv suffix.
	  */
	 protected Pattern fileKeyPattern = Pattern.compile("(.*)\\.csv");
	
	 /**
	  * The date in the second field; the reader takes the first and last dates from it for the
	  * analysis duration.
	  */
	 private static final String TIME_EXTRACT_PATTERN = "^[^,]*,(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2})";
	
	public BrowserCSVAnalyzer(LogDataReader reader)
	{
		// The counter is static and shared by all instances, so each analyzer gets a distinct id
		// only while the increment is done under the lock.
		synchronized(_synObject)
		{
			counter++;
			setId(counter);
		}
		
		setDataReader(reader);
		setTimeExtractPattern(TIME_EXTRACT_PATTERN);
		
		setFileTypeSuffix("pa");

	}
	
	protected void initDefaultParsers() {
		setFileKeyExtractPattern(fileKeyPattern);
		LogParser parser = new LogParser();
		parser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_0), DEFAULT_POSITION_0);
		addDefaultParser(parser);
		parser.init();
	}
	
 	public static void main(String [] args)
	{
		try
		{
			//Change This for Testing Locally
			List<FileInformation> list = new ArrayList<FileInformation>();
			String filename = "/Users/testuser/IE_Enabled_Load_Performance_Result_2010-08-12.csv";
			
			if (args.length > 0)
				filename = args[0];
			// The -1 arguments are passed to FileInformation as they stand.
			list.add(new FileInformation(filename,-1,-1));
			FileDataReader fr = new FileDataReader(list);
			BrowserCSVAnalyzer pal = new BrowserCSVAnalyzer(fr);
			pal.setOutputDir("/Users/testuser/output");
			pal.process();
			LogParsedData lpd = pal.getParsedData();
			BrowserCSVOutputWriter bcao = new BrowserCSVOutputWriter(pal,lpd);
			bcao.process();
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		System.out.println("Done");
		
		
	}

}
