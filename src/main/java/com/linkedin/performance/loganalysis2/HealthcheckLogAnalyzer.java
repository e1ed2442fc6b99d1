package com.linkedin.performance.loganalysis2;

import com.linkedin.util.FileInformation;
import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * Shared part of the analyzers of comma-separated health-check lines, "M/d/yy H:m:s, INFO,
 * host/app, field, ...": the date format, the file key from (.*)\.log, one parser whose groups fill
 * positions 0, 1, ... in order, and the command line of the health-check reports.
 */
public abstract class HealthcheckLogAnalyzer extends AbstractLogAnalyzer2
{
	/**
	 * Group 1 is the timestamp, e.g. "3/7/12 9:05:01"; the next text is the host/app field.
	 */
	protected static final String TIMESTAMP_PATTERN = "^(\\d{1,2}\\/\\d{1,2}\\/\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}), INFO, *";
	/**
	 * One more comma field; spaces after the comma are not part of the value.
	 */
	protected static final String FIELD_PATTERN = ", *([^,]*)";

	/**
	 * Group 1 is the file key, e.g. "pool-a" from "pool-a.log". The field is read when
	 * initDefaultParsers runs.
	 */
	protected Pattern fileKeyPattern = Pattern.compile("(.*)\\.log");

	private final Pattern linePattern;

	protected HealthcheckLogAnalyzer(LogDataReader reader, int id, String fileTypeSuffix, String linePattern)
	{
		super();
		setId(id);
		// The format of group 1 of TIMESTAMP_PATTERN.
		setDateFormatter("MM/dd/yy HH:mm:ss");
		setDataReader(reader);
		setFileTypeSuffix(fileTypeSuffix);
		this.linePattern = Pattern.compile(linePattern);
	}

	/**
	 * For example, fields(2) gives two copies of FIELD_PATTERN, adding two groups.
	 */
	protected static String fields(int count)
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < count; i++)
		{
			sb.append(FIELD_PATTERN);
		}
		return sb.toString();
	}

	@Override
	protected void initDefaultParsers()
	{
		this.setFileKeyExtractPattern(fileKeyPattern);

		// Output position n takes group n+1.
		ParsePosition position = new ParsePosition();
		// groupCount on an empty matcher gives the pattern's group count without any match, e.g. 5
		// groups fill positions 0 to 4.
		for(int i = 0; i < linePattern.matcher("").groupCount(); i++)
		{
			position.addPosition(i, new int[]{i + 1});
		}
		LogParser logParser = new LogParser();
		logParser.addPatternAndParsePosition(linePattern, position);
		addDefaultParser(logParser);
		logParser.init();
	}

	/**
	 * The main of a health-check report: -f log file (required), -o output directory, -of output
	 * file name, -csv for the CSV file, -exportdir for export data.
	 */
	protected static void runMain(String[] args, String defaultOutputFile,
			Function<LogDataReader, HealthcheckLogAnalyzer> analyzer,
			BiFunction<LogAnalyzer, LogParsedData, LogOutputWriter> writer)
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

		// A parse failure has already exited, so cmd is set here.
		if (!cmd.hasOption("f"))
		{
			System.out.println("Option -f is required");
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		}

		// Option values are trimmed, and -of falls back to the default name the subclass passes.
		String iFile = cmd.getOptionValue("f").trim();
		String oDir = cmd.hasOption("o") ? cmd.getOptionValue("o").trim() : null;
		String exportD = cmd.hasOption("exportdir") ? cmd.getOptionValue("exportdir").trim() : null;
		String oFile = cmd.hasOption("of") ? cmd.getOptionValue("of").trim() : defaultOutputFile;

		try
		{
			List<FileInformation> list = new ArrayList<FileInformation>();
			list.add(new FileInformation(iFile, -1L, -1L));
			// The factory gets the reader, so each run builds its own analyzer with the next id.
			HealthcheckLogAnalyzer pal = analyzer.apply(new FileDataReader(list));
			if(oDir != null)
			{
				pal.setOutputDir(oDir);
			}
			pal.setOutputFileName(oFile);
			// An empty or missing -exportdir leaves the export directory unset, while -o is
			// applied whenever it is given.
			if(!StringParseUtility.isEmptyOrNull(exportD))
			{
				pal.setExportOutputDir(exportD);
			}
			pal.setCsvEnabled(cmd.hasOption("csv"));

			// process must run first, because the writer reads getParsedData.
			pal.process();

			// A failure here is printed and main returns normally, without an error exit status.
			writer.apply(pal, pal.getParsedData()).processAll();
		}
		catch(Exception e){e.printStackTrace();}
	}
}
