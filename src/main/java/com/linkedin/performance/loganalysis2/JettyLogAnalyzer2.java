/*
 * Analyzer for thread-pool statistic lines: each line matching DEFAULT_PATTERN_0 yields six
 * fields. main runs it over one file and renders the result with JettyOutputWriter. Instances get
 * distinct ids from a shared counter.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.util.FileInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class JettyLogAnalyzer2 extends AbstractLogAnalyzer2 {
	
	private static int  counter = 0;
	
	/**
	 * Group 1 is a year/month/day timestamp with hours, minutes, seconds and milliseconds. Group 2
	 * is AvgWaitTime as any text up to the comma, and groups 3 to 6 are QueueSize, LogRate,
	 * ThreadCount and IdleThreads as digits. The line must end right after IdleThreads.
	 */
	protected static final String DEFAULT_PATTERN_0 = 
	"^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) \\w+ \\[[^\\:]*\\: AvgWaitTime=([^,]*), QueueSize=(\\d+), LogRate=(\\d+), ThreadCount=(\\d+), IdleThreads=(\\d+)$";
	
	protected static final ParsePosition DEFAULT_POSITION_0  = new ParsePosition();
	static  {
		// Parser positions 0 to 5 map one-to-one to regex groups 1 to 6.
		DEFAULT_POSITION_0.addPosition( 0, new int[] { 1 } );
		DEFAULT_POSITION_0.addPosition( 1, new int[] { 2 } );
		DEFAULT_POSITION_0.addPosition( 2, new int[] { 3 } );
		
		DEFAULT_POSITION_0.addPosition( 3, new int[] { 4 } );
		DEFAULT_POSITION_0.addPosition( 4, new int[] { 5 } );
		DEFAULT_POSITION_0.addPosition( 5, new int[] { 6 } );
	}
	
	
	protected Pattern fileKeyPattern = Pattern.compile("(.*)\\.log");
	
	public JettyLogAnalyzer2(LogDataReader reader) {
		
		synchronized (_synObject) {
			counter++;
			this.setId(counter);
		}
		
		this.setDataReader(reader);
		

		this.setFileTypeSuffix("pa");		
	}
	
	
	
	@Override
	protected void initDefaultParsers() {
		
		this.setFileKeyExtractPattern(fileKeyPattern);
		LogParser parser = new LogParser();
		parser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_0), DEFAULT_POSITION_0);		
		addDefaultParser(parser);
		parser.init();
		
	}

	public static void main(String[] args) {
		try {
			List<FileInformation> list = new ArrayList<FileInformation> ();
			list.add( new FileInformation( "/Users/sampleuser/anet/jetty_thread_pool_stats.log.2010-08-13", -1, -1 ) ); 
			
			FileDataReader fr = new FileDataReader(list);		    
		    
			JettyLogAnalyzer2 pal = new JettyLogAnalyzer2(fr);
			
			pal.setOutputDir("/Users/sampleuser/demo1");
			
			pal.setPlotMinuteOnlyGraph(true);
			
			
			pal.process();
				
			LogParsedData lpd = pal.getParsedData();
				
			JettyOutputWriter pao = new JettyOutputWriter(pal, lpd);			    				
			pao.process();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.out.println("Done");
	}
}
