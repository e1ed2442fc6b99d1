/*
 * Parses netstat-style TCP counter output and, from main, feeds the result to NetstatOutputWriter.
 * One LogParser gets four patterns: counter lines of the form name = value, a full date-time line,
 * the "active connections openings" line, and a bare "Tcp:" header that captures nothing. The
 * constructor numbers instances from a class-wide counter and sets a date transformer whose layout
 * matches the date-time pattern. main parses one file with process(), then calls the writer's
 * process() directly.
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

public class NetstatAnalyzer extends AbstractLogAnalyzer2 {

	/* Class Level Variables */
	private static int counter = 0;

	/* Default Patterns for parsing the data */
	protected static final String DEFAULT_PATTERN_0 = "(T?C?P?)\t? *(tcp[A-Za-z0-9]*) *=\t* *(-?[0-9]*)";
	/**
	 * For "  12 active connections openings", group 1 is "12" and group 2 is the fixed phrase.
	 */
	protected static final String DEFAULT_PATTERN_2 = " *([0-9]+) (active connections openings)";
	/**
	 * Anchored at line start and has no capture groups, which is why DEFAULT_POSITION_3 gets no
	 * positions.
	 */
	protected static final String DEFAULT_PATTERN_3 = "^Tcp:";

	/* Position of the parsed data */
	protected static final ParsePosition DEFAULT_POSITION_0 = new ParsePosition();
	protected static final ParsePosition DEFAULT_POSITION_1 = new ParsePosition();
	protected static final ParsePosition DEFAULT_POSITION_2 = new ParsePosition();
	protected static final ParsePosition DEFAULT_POSITION_3 = new ParsePosition();

	// Initialize parse patterns with position information
	static {
		// For DEFAULT_PATTERN_0, "tcpActiveOpens = 5" gives position 0 "", position 1
		// "tcpActiveOpens" and position 2 "5". The value may be negative, or empty, because of
		// "-?[0-9]*".
		DEFAULT_POSITION_0.addPosition(Integer.valueOf(0), new int[] { 1 });
		DEFAULT_POSITION_0.addPosition(Integer.valueOf(1), new int[] { 2 });
		DEFAULT_POSITION_0.addPosition(Integer.valueOf(2), new int[] { 3 });
		DEFAULT_POSITION_2.addPosition(Integer.valueOf(0), new int[] { 1 });
		DEFAULT_POSITION_2.addPosition(Integer.valueOf(1), new int[] { 2 });
		// The date-time pattern has one group, mapped to position 0.
		DEFAULT_POSITION_1.addPosition(Integer.valueOf(0), new int[] { 1 });
	}

	/**
	 * Matches a weekday, month name, day, year, hh:mm:ss time, an AM/PM marker and an uppercase
	 * zone, the same layout as the date transformer set in the constructor. It is a compile-time
	 * constant, so declaring it after the static block has no effect on initialization.
	 */
	protected static final String DEFAULT_PATTERN_1 = "([A-Za-z]+,[ ]+[A-Za-z]+[ ]+[\\d]+,[ ]+[\\d]+[ ]+[\\d]+:[\\d]+:[\\d]+[  ]+[A-Z]+[ ]+[A-Z]+)";

	/**
	 * "host1.log" gives the file key "host1".
	 */
	protected Pattern fileKeyPattern = Pattern.compile("(.*)\\.log");

	/**
	 * @param reader
	 */
	public NetstatAnalyzer(LogDataReader reader)
	{
		// Has its own static counter, so ids here count up from 1 apart from MemcachedLogAnalyzer
		// ids.
		synchronized (_synObject)
		{
			counter++;
			setId(counter);
		}
		// "hh" with "a" reads a 12-hour clock with an AM/PM marker, as the date-time pattern
		// captures.
		setDateTransformer("E, MMM dd, yyyy hh:mm:ss a z");
		setDataReader(reader);
		setFileTypeSuffix("dat");

	}

	public static void main(String[] args) {
		String usageInfo = "Options";

		// Create options object
		Options options = new Options();

		options.addOption("f", true, "File locations of the log file to be processed");
		options.addOption("o", true, "Output directory");
		options.addOption("of", true, "Output File Name");
		// The -export flag maps to setExportEnabled. Unlike the memcached tool, there is no
		// -exportdir option.
		options.addOption("export", false, "If Export detailed data to export format");
		CommandLine cmd = null;
		CommandLineParser parser = new PosixParser();
		try
		{
			cmd = parser.parse(options, args);
		} catch (ParseException e)
		{
			System.err.println("Error parsing arguments");
			e.printStackTrace();
			System.exit(1);
		}

		if (!cmd.hasOption("f")) {
			System.out.println("Option -f is required");
			// automatically generate the help statement
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		}

		String iFile = cmd.getOptionValue("f").trim();
		String oDir = null;
		if (cmd.hasOption("o")) {
			oDir = cmd.getOptionValue("o").trim();
		}

		// netstat.html is the report name when -of is absent.
		String oFile = "netstat.html";
		if (cmd.hasOption("of")) {
			oFile = cmd.getOptionValue("of").trim();
		}
		
		boolean exportToCsv = false;
		if(cmd.hasOption("export"))
			exportToCsv = true;

		try
		{
			List<FileInformation> list = new ArrayList<FileInformation>();
			list.add(new FileInformation(iFile, -1, -1));
			FileDataReader fileDataReader = new FileDataReader(list);

			NetstatAnalyzer netstatAnalyzer = new NetstatAnalyzer(fileDataReader);
			if (oDir != null) {
				netstatAnalyzer.setOutputDir(oDir);
			}
			if (oFile != null) {
				netstatAnalyzer.setOutputFileName(oFile);
			}
			netstatAnalyzer.setExportEnabled(exportToCsv);
			netstatAnalyzer.process();

			LogParsedData logParsedData = netstatAnalyzer.getParsedData();
			NetstatOutputWriter netstatOutputWriter = new NetstatOutputWriter(netstatAnalyzer, logParsedData);
			// Here the writer's process() is called directly, whereas the memcached tool calls
			// processAll() on its writer.
			netstatOutputWriter.process();

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	protected void initDefaultParsers() {
		// All four patterns go to the same parser, and init() is called on it before it is handed
		// to addDefaultParser.
		setFileKeyExtractPattern(fileKeyPattern);
		LogParser parser = new LogParser();
		Pattern pp = Pattern.compile(DEFAULT_PATTERN_0);
		parser.addPatternAndParsePosition(pp, DEFAULT_POSITION_0);
		pp = Pattern.compile(DEFAULT_PATTERN_1);
		parser.addPatternAndParsePosition(pp, DEFAULT_POSITION_1);
		pp = Pattern.compile(DEFAULT_PATTERN_2);
		parser.addPatternAndParsePosition(pp, DEFAULT_POSITION_2);
		pp = Pattern.compile(DEFAULT_PATTERN_3);
		parser.addPatternAndParsePosition(pp, DEFAULT_POSITION_3);

		parser.init();
		addDefaultParser(parser);
	}
}
