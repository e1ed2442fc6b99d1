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

/**
 * Analyzer of HTTP client connection pool health-check logs: after the timestamp and the host/app
 * field come service, name, id and the fifteen pool fields in HealthcheckLogAnalysisConstants' HTTP_* order,
 * e.g. "3/7/12 9:05:01, INFO, host1/app, svcA, poolA, 1, 2.5, 10, 4, 100, 100, 0, http://h:80, 20, 10, 5, 0, 3, 4, 6, 9".
 */
public class HttpClientConPoolAnalyzer extends AbstractLogAnalyzer2
{
	private static int counter = 0;

	/**
	 * Group 1 is the timestamp; the host/app field is skipped; groups 2 to 19 are the comma fields
	 * that follow it.
	 */
	protected static final String DEFAULT_PATTERN_0 = "^(\\d{1,2}\\/\\d{1,2}\\/\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}), INFO, *[^,]*, *([^,]*), *([^,]*), *([^,]*), *([^,]*), *([^,]*), *([^,]*), *([^,]*), *([^,]*), *([^,]*), *([^,]*), *([^,]*), *([^,]*), *([^,]*), *([^,]*), *([^,]*), *([^,]*), *([^,]*), *([^,]*)";

	protected static final ParsePosition DEFAULT_POSITION_0 = new ParsePosition();

	/**
	 * Output position n takes group n+1, which is the HealthcheckLogAnalysisConstants.HTTP_*
	 * position the writer reads.
	 */
	static
	{
		for(int i = 0; i < 19; i++)
		{
			DEFAULT_POSITION_0.addPosition(i, new int[]{i + 1});
		}
	}

	protected Pattern fileKeyPattern = Pattern.compile("(.*)\\.log");

	public HttpClientConPoolAnalyzer(LogDataReader reader)
	{
		super();
		synchronized(_synObject)
		{
			counter++;
			setId(counter);
		}
		setDateFormatter("MM/dd/yy HH:mm:ss");
		setDataReader(reader);
		setFileTypeSuffix(HealthcheckLogAnalysisConstants.HTTP_FILETYPE_SUFFIX);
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

		if (!cmd.hasOption("f"))
		{
			System.out.println("Option -f is required");
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		}

		String iFile = cmd.getOptionValue("f").trim();
		String oDir = cmd.hasOption("o") ? cmd.getOptionValue("o").trim() : null;
		String exportD = cmd.hasOption("exportdir") ? cmd.getOptionValue("exportdir").trim() : null;
		String oFile = cmd.hasOption("of") ? cmd.getOptionValue("of").trim() : "httpclientconpool.html";

		try
		{
			List<FileInformation> list = new ArrayList<FileInformation>();
			list.add(new FileInformation(iFile, -1L, -1L));
			FileDataReader fr = new FileDataReader(list);

			HttpClientConPoolAnalyzer pal = new HttpClientConPoolAnalyzer(fr);
			if(oDir != null)
			{
				pal.setOutputDir(oDir);
			}
			pal.setOutputFileName(oFile);
			if(!StringParseUtility.isEmptyOrNull(exportD))
			{
				pal.setExportOutputDir(exportD);
			}
			pal.setCsvEnabled(cmd.hasOption("csv"));

			pal.process();

			LogParsedData lpd = pal.getParsedData();
			HttpClientConPoolOutputWriter pao = new HttpClientConPoolOutputWriter(pal, lpd);
			pao.processAll();
		}
		catch(Exception e){e.printStackTrace();}
	}

	@Override
	protected void initDefaultParsers()
	{
		this.setFileKeyExtractPattern(fileKeyPattern);

		LogParser logParser = new LogParser();
		logParser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_0), DEFAULT_POSITION_0);
		addDefaultParser(logParser);
		logParser.init();
	}
}
