/*
 * Command-line entry point and parser setup for prstat-style process logs. main reads the options
 * and wraps the input file in a FileDataReader. It runs the analyzer over that reader, then hands
 * the parsed data to a PrstatOutputWriter, so analysis must finish before output.
 * initDefaultParsers registers eight regular expressions, each paired with a position map that
 * picks its capture groups into output fields. The static block fills those maps once, when the
 * class loads.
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

/**
 * The main class for prstat log analysis.
 */
public class PrstatAnalyzer extends AbstractLogAnalyzer2
{
	/**
	 * Shared across instances and incremented under _synObject so each analyzer gets a distinct
	 * id, starting at 1.
	 */
	private static int counter = 0;
	/**
	 * Each DEFAULT_PATTERN_N is paired with DEFAULT_POSITION_N in initDefaultParsers; changing a
	 * pattern's capture groups needs a matching change to its position map.
	 */
	protected static final String DEFAULT_PATTERN_0 =
			"[ ]*(\\d+) *[A-Za-z]* *(\\d+[A-Za-z]+) *(\\d+[A-Za-z]+) *[^ ]* [^ ]* *\\d+[^:]*:\\d+[^:]*:\\d+ *([^%]*)% *([^/]*)/";
	protected static final String DEFAULT_PATTERN_6 = "([0-9]+) +[A-Za-z0-9]* +[0-9A-Za-z]+ +-?[0-9]* +([0-9\\.]*[A-Za-z]?) +([0-9\\.]*[A-Za-z]?) +[0-9]*[A-Za-z]? +[A-Za-z]+ +([0-9]+\\.[0-9]+) +[0-9]+\\.[0-9]+ +[0-9]+:[0-9.]* +([^$]*)$";
	protected static final String DEFAULT_PATTERN_1 = "([A-Za-z]+,[ ]+[A-Za-z]+[ ]+[\\d]+,[ ]+[\\d]+[ ]+[\\d]+:[\\d]+:[\\d]+[  ]+[A-Z]+[ ]+[A-Z]+)";
	protected static final String DEFAULT_PATTERN_2 = " *PID *USERNAME *SIZE *RSS *STATE *PRI *NICE *TIME *CPU *PROCESS/NLWP";
	protected static final String DEFAULT_PATTERN_7 = " +PID +USER +PR +NI +VIRT +RES +SHR +S +.CPU +.MEM +TIME. +COMMAND";
	protected static final String DEFAULT_PATTERN_3 = "^/.*/([^/]*)/i[0-9]+[^:]*:P?I?D?=?([0-9]*)";
	protected static final String DEFAULT_PATTERN_4 = "^numberOfCores=([0-9]*)$";
	protected static final String DEFAULT_PATTERN_5 = "clock *([0-9]*) *MHz";
	/**
	 * Captures the part of a file name before .log, so server1.log yields server1.
	 */
	protected Pattern fileKeyPattern = Pattern.compile("(.*)\\.log");

	/**
	 * Positions 2 and 7 get no entries in the static block, matching patterns 2 and 7, which have
	 * no capture groups.
	 */
	protected static final ParsePosition DEFAULT_POSITION_0 = new ParsePosition();
	protected static final ParsePosition DEFAULT_POSITION_1 = new ParsePosition();
	protected static final ParsePosition DEFAULT_POSITION_2 = new ParsePosition();
	protected static final ParsePosition DEFAULT_POSITION_3 = new ParsePosition();
	protected static final ParsePosition DEFAULT_POSITION_4 = new ParsePosition();
	protected static final ParsePosition DEFAULT_POSITION_5 = new ParsePosition();
	protected static final ParsePosition DEFAULT_POSITION_6 = new ParsePosition();
	protected static final ParsePosition DEFAULT_POSITION_7 = new ParsePosition();


	static
	{
		// addPosition(k, {g}) sends capture group g to output field k. Patterns 0 and 6 both map
		// groups 1 to 5 onto fields 0 to 4, so the two line layouts produce fields in the same
		// order.
		DEFAULT_POSITION_0.addPosition(0, new int[]{1});
		DEFAULT_POSITION_0.addPosition(1, new int[]{2});
		DEFAULT_POSITION_0.addPosition(2, new int[]{3});
		DEFAULT_POSITION_0.addPosition(3, new int[]{4});
		DEFAULT_POSITION_0.addPosition(4, new int[]{5});

		DEFAULT_POSITION_6.addPosition(0, new int[]{1});
		DEFAULT_POSITION_6.addPosition(1, new int[]{2});
		DEFAULT_POSITION_6.addPosition(2, new int[]{3});
		DEFAULT_POSITION_6.addPosition(3, new int[]{4});
		DEFAULT_POSITION_6.addPosition(4, new int[]{5});

		DEFAULT_POSITION_1.addPosition(0, new int[]{1});

		DEFAULT_POSITION_3.addPosition(0, new int[]{1});
		DEFAULT_POSITION_3.addPosition(1, new int[]{2});

		DEFAULT_POSITION_4.addPosition(0, new int[]{1});
		DEFAULT_POSITION_5.addPosition(0, new int[]{1});
	}

	/**
	 * Constructor to init a prstatanalyzer with a LogDataReader
	 */
	public PrstatAnalyzer(LogDataReader reader)
	{
		synchronized(_synObject)
		{
			counter++;
			this.setId(counter);
		}
		// The date format uses SimpleDateFormat letters; its shape mirrors the date line that
		// pattern 1 captures.
		this.setDateTransformer("E, MMM dd, yyyy hh:mm:ss a z");
		this.setDataReader(reader);
		this.setFileTypeSuffix("dat");

	}

	public static void main(String[] args)
	{
		// set up the options that we would support

		String usageInfo = "Options";
		Options options = new Options();
		options.addOption("f", true, "File locations of the log file to be processed");
		options.addOption("o", true, "Output directory");
		options.addOption("of", true, "Output File Name");
		options.addOption("export", false, "If Export detailed data to export format");

		CommandLine cmd = null;
		CommandLineParser parser = new PosixParser();
		try
		{
			cmd = parser.parse(options, args);
		}
		catch(ParseException e)
		{
			System.err.println("Error parsing arguments");
			e.printStackTrace();
			System.exit(1);
		}

		// System.exit on a parse error means cmd is non-null here; a missing -f prints usage and
		// exits with status 1.
		if(!cmd.hasOption("f"))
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

		// Default output file name, so the output name is always set, whether or not -of is given.
		String oFile = "prstat.html";
		if(cmd.hasOption("of"))
		{
			oFile = cmd.getOptionValue("of").trim();
		}

		boolean exportToCsv = false;

		if(cmd.hasOption("export"))
		{
			exportToCsv = true;
		}

		try
		{
			List<FileInformation> list = new ArrayList<FileInformation>();
			list.add(new FileInformation(iFile, -1L, -1L));
			FileDataReader fileDataReader = new FileDataReader(list);

			PrstatAnalyzer prstatAnalyzer = new PrstatAnalyzer(fileDataReader);
			if(oDir != null){
				prstatAnalyzer.setOutputDir(oDir);
			}

			if(oFile != null){
				prstatAnalyzer.setOutputFileName(oFile);
			}
			
			prstatAnalyzer.setExportEnabled(exportToCsv);
			// Parsing must complete before getParsedData is read for the writer.
			prstatAnalyzer.process();
			LogParsedData logParsedData = prstatAnalyzer.getParsedData();
			PrstatOutputWriter prstatOutputWriter = new PrstatOutputWriter(prstatAnalyzer, logParsedData);
			prstatOutputWriter.process();
		}
		catch(Exception e)
		{
			// Any failure is printed and main returns normally, so the exit status does not
			// reflect it.
			e.printStackTrace();
		}
	}

	@Override
	protected void initDefaultParsers()
	{
		this.setFileKeyExtractPattern(fileKeyPattern);
		LogParser parser = new LogParser();
		parser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_0), DEFAULT_POSITION_0);
		parser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_1), DEFAULT_POSITION_1);
		parser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_2), DEFAULT_POSITION_2);
		parser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_3), DEFAULT_POSITION_3);
		parser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_4), DEFAULT_POSITION_4);
		parser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_5), DEFAULT_POSITION_5);
		parser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_6), DEFAULT_POSITION_6);
		parser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_7), DEFAULT_POSITION_7);
		// init is called only after all eight patterns are registered, and the configured parser
		// is then added as a default parser.
		parser.init();
		this.addDefaultParser(parser);
	}
}
