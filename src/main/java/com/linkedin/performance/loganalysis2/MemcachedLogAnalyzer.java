/*
 * Parses memcached statistics log lines with a single regular expression and, when run from the
 * command line, hands the parsed rows to MemcachedLogOutputWriter to build an HTML report. main
 * wraps the one file named by -f in a FileDataReader and builds an analyzer on it. It sets the
 * output locations and CSV flag, calls process() to parse, then passes getParsedData() to the
 * writer. initDefaultParsers registers the pattern and its positions with the inherited parsing
 * code, and the constructor numbers each instance from a class-wide counter.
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

public class MemcachedLogAnalyzer extends AbstractLogAnalyzer2
{
    /* Class Level Variables */
    private static int counter = 0;

    /* Default Patterns for parsing the data */
    protected static final String  DEFAULT_PATTERN_0 = "^(\\d{1,2}\\/\\d{1,2}\\/\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}), INFO, *[^/]*/([^/]*)[^,]*,clientName=[^,]*,[^,]*,([^,]*),([^,]*),([^,]*),[^,]*,[^,]*,\\[tcp:([^:]*):([^\\]]*)\\],([^,]*),[^,]*,[^,]*,[^,]*,[^,]*,[^,]*,([^,]*),([^,]*),[^,]*,([^,]*),";
        
    /* Position of the parsed data */
    protected static final ParsePosition DEFAULT_POSITION_0 = new ParsePosition();
    
    // Initialize parse patterns with position information
    static{
            // Position k is paired with capture group k+1 of DEFAULT_PATTERN_0. Position 0 is the
            // leading date-time, position 1 is the text between the first two slashes, and
            // positions 5 and 6 are the two colon-separated parts inside "[tcp:...]". The writer
            // reads fields by these same position numbers, so renumbering here shifts every column
            // it builds.
            DEFAULT_POSITION_0.addPosition(Integer.valueOf(0), new int[]{1});
            DEFAULT_POSITION_0.addPosition(Integer.valueOf(1), new int[]{2});
            DEFAULT_POSITION_0.addPosition(Integer.valueOf(2), new int[]{3});
            DEFAULT_POSITION_0.addPosition(Integer.valueOf(3), new int[]{4});
            DEFAULT_POSITION_0.addPosition(Integer.valueOf(4), new int[]{5});
            DEFAULT_POSITION_0.addPosition(Integer.valueOf(5), new int[]{6});
            DEFAULT_POSITION_0.addPosition(Integer.valueOf(6), new int[]{7});
            DEFAULT_POSITION_0.addPosition(Integer.valueOf(7), new int[]{8});
            DEFAULT_POSITION_0.addPosition(Integer.valueOf(8), new int[]{9});
            DEFAULT_POSITION_0.addPosition(Integer.valueOf(9), new int[]{10});
            DEFAULT_POSITION_0.addPosition(Integer.valueOf(10), new int[]{11});
    }
    
    /**
     * Extracts the file key from the log file name, for example "cache1.log" gives "cache1". The
     * writer puts that key at the front of every image file name.
     */
    protected Pattern fileKeyPattern = Pattern.compile("(.*)\\.log");

    /**
     * @param reader
     */
    public MemcachedLogAnalyzer(LogDataReader reader)
    {
        // counter is static, so instances of this class get ids 1, 2, 3 in construction order.
        // Doing the increment and setId together under _synObject keeps two constructors that lock
        // the same object from reading the same count.
        synchronized (_synObject)
        {
            counter++;
            setId(counter);
        }
        // Matches the first capture group's layout, a two-digit year such as "3/7/12 9:05:01",
        // which the writer later passes to parseDate.
        setDateFormatter("MM/dd/yy HH:mm:ss");
        setDataReader(reader);
        // The writer inserts "mc" into each PNG name, right after the file key.
        setFileTypeSuffix("mc");
    }

    
    /**
     * Command-line entry point: -f is required, -o, -of and -exportdir take values, and -csv is a
     * flag that turns the CSV file on.
     */
    public static void main(String[] args)
    {
        String usageInfo = "Options";

        // Create options object
        Options options = new Options();

        // -f, -o, -of and -exportdir take a value, and -csv is a plain flag.
        options.addOption("f", true, "File locations of the log file to be processed");
        options.addOption("o", true, "Output directory");
        options.addOption("of", true, "Output File Name");
        options.addOption("csv", false, "If Export detailed data to csv format");
        options.addOption("exportdir", true,"Output directory for export data");
        
        CommandLine cmd = null;
        CommandLineParser parser = new PosixParser();
        try
        {
            cmd = parser.parse(options, args);
        }
        catch (ParseException e)
        {
            System.err.println("Error parsing arguments");
            e.printStackTrace();
            // A malformed command line ends the JVM with status 1 before any file is read.
            System.exit(1);
        }

        // Without -f there is nothing to read, so usage is printed and the program exits with
        // status 1.
        if (!cmd.hasOption("f"))
        {
            System.out.println("Option -f is required");
            // automatically generate the help statement
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(usageInfo, options);
            System.exit(1);
        }
        
        
        String iFile = cmd.getOptionValue("f").trim();
        String oDir = null;
        if (cmd.hasOption("o"))
            oDir = cmd.getOptionValue("o").trim();
        String exportD = null;
        if (cmd.hasOption("exportdir"))
            exportD = cmd.getOptionValue("exportdir").trim();
        
        // If -of is not given the report is named memcached.html, so oFile is never null below.
        String oFile = "memcached.html";
        if (cmd.hasOption("of"))
            oFile = cmd.getOptionValue("of").trim();

        boolean exportToCsv = false;
        if (cmd.hasOption("csv"))
            exportToCsv = true;
        
        try
        {
            List<FileInformation> list = new ArrayList<FileInformation>();
            list.add(new FileInformation(iFile, -1, -1));
            FileDataReader fileDataReader = new FileDataReader(list);

            MemcachedLogAnalyzer memcachedLogAnalyzer = new MemcachedLogAnalyzer(fileDataReader);
            
            if (oDir != null)
                memcachedLogAnalyzer.setOutputDir(oDir);
            if (oFile != null)
                memcachedLogAnalyzer.setOutputFileName(oFile);
            // A missing or blank -exportdir leaves the analyzer's own export directory in place.
            if (!StringParseUtility.isEmptyOrNull(exportD))
            	memcachedLogAnalyzer.setExportOutputDir(exportD);
            // Enable the CSV file
            memcachedLogAnalyzer.setCsvEnabled(exportToCsv);
            
            // Parsing has to finish before getParsedData, because the writer only reads the parsed
            // elements and never triggers parsing itself.
            memcachedLogAnalyzer.process();

            LogParsedData logParsedData = memcachedLogAnalyzer.getParsedData();
            MemcachedLogOutputWriter memcachedLogOutputWriter = new MemcachedLogOutputWriter(memcachedLogAnalyzer, logParsedData);
            memcachedLogOutputWriter.processAll();
        
        }
        catch (Exception e)
        {
            // Any failure while parsing or writing is only printed, and main then returns
            // normally.
            e.printStackTrace();
        }

    }

    @Override
    protected void initDefaultParsers()
    {
        // Only one pattern is registered, so only lines that match DEFAULT_PATTERN_0 yield data
        // elements.
        setFileKeyExtractPattern(fileKeyPattern);
        LogParser parser = new LogParser();
        Pattern pp = Pattern.compile(DEFAULT_PATTERN_0);
        parser.addPatternAndParsePosition(pp, DEFAULT_POSITION_0);
        addDefaultParser(parser);
        parser.init();
    }

}
