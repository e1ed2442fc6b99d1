/*
 * Configures the generic log analyzer for iostat dumps: each instance takes a sequential id, a
 * date format for the timestamp lines the shell's date command writes, and the "dat" file suffix.
 * initDefaultParsers registers five regex and group-position pairs on a single LogParser, covering
 * device rows, timestamp lines and the "extended device statistics" and "avg-cpu" headers. main
 * turns command-line options into a FileDataReader, runs process(), then passes the parsed data to
 * IostatOutputWriter, in that order.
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
 * Analyze an iostat log dump and store the information.
 * 
 */
public class IostatAnalyzer extends AbstractLogAnalyzer2{
    
    
    /**
     * Shared by all instances and incremented only while holding AbstractLogAnalyzer2._synObject,
     * so ids run 1, 2, 3 in creation order and stay unique even when analyzers are built on
     * several threads.
     */
    private static int counter = 0;
    
    // Pattern for iostat device rows starting with sd
    protected static final String DEFAULT_PATTERN_0 = "(^sd[0-9]+) *([0-9]+[^ ]*) *([^ ]*) *([^ ]*) *([^ ]*) *([^ ]*) *([^ ]*) *([^ ]*) *([^ ]*) *([^ ]*)";
    // Pattern for a device row followed by eleven numeric columns
    protected static final String DEFAULT_PATTERN_4 = "^([a-zA-Z0-9/]+) +([0-9]+.[0-9][0-9]) +([0-9]+.[0-9][0-9]) +([0-9]+.[0-9][0-9]) +([0-9]+.[0-9][0-9]) +([0-9]+.[0-9][0-9]) +([0-9]+.[0-9][0-9]) +([0-9]+.[0-9][0-9]) +([0-9]+.[0-9][0-9]) +([0-9]+.[0-9][0-9]) +([0-9]+.[0-9][0-9]) +([0-9]+.[0-9][0-9])";
    
    /**
     * Each ParsePosition maps an output index to capture-group numbers of its pattern;
     * DEFAULT_POSITION_2 and DEFAULT_POSITION_3 get no entries in the static block.
     */
    protected static final ParsePosition DEFAULT_POSITION_0 = new ParsePosition();
    protected static final ParsePosition DEFAULT_POSITION_1 = new ParsePosition();
    protected static final ParsePosition DEFAULT_POSITION_2 = new ParsePosition();
    protected static final ParsePosition DEFAULT_POSITION_3 = new ParsePosition();
    protected static final ParsePosition DEFAULT_POSITION_4 = new ParsePosition();
    
    // As output by --  date >> dat
    protected static final String DEFAULT_PATTERN_1 = "(^[A-Za-z]+,[ ]+[A-Za-z]+[ ]+[\\d]+,[ ]+[\\d]+[ ]+[\\d]+:[\\d]+:[\\d]+[ ]+[A-Z]+[ ]+[A-Z]+)$";
    // Sunos
    protected static final String DEFAULT_PATTERN_2 = "extended device statistics"; 
    /**
     * Matches only lines that begin with "avg-cpu" and captures no groups.
     */
    protected static final String DEFAULT_PATTERN_3 = "^avg-cpu"; 
    
    static {
        // Sunos bin/iostat
        DEFAULT_POSITION_0.addPosition(Integer.valueOf(0), new int[] {1});
        // Key i maps to group i+1, so the ten groups of DEFAULT_PATTERN_0, the device name and
        // nine columns, land at indexes 0 to 9.
        DEFAULT_POSITION_0.addPosition(Integer.valueOf(1), new int[] {2});
        DEFAULT_POSITION_0.addPosition(Integer.valueOf(2), new int[] {3});
        DEFAULT_POSITION_0.addPosition(Integer.valueOf(3), new int[] {4});
        DEFAULT_POSITION_0.addPosition(Integer.valueOf(4), new int[] {5});
        DEFAULT_POSITION_0.addPosition(Integer.valueOf(5), new int[] {6});
        DEFAULT_POSITION_0.addPosition(Integer.valueOf(6), new int[] {7});
        DEFAULT_POSITION_0.addPosition(Integer.valueOf(7), new int[] {8});
        DEFAULT_POSITION_0.addPosition(Integer.valueOf(8), new int[] {9});
        DEFAULT_POSITION_0.addPosition(Integer.valueOf(9), new int[] {10});
       
        // Twelve entries cover the device name and the eleven numeric columns of
        // DEFAULT_PATTERN_4, again key i to group i+1.
        DEFAULT_POSITION_4.addPosition(Integer.valueOf(0), new int[] {1});
        DEFAULT_POSITION_4.addPosition(Integer.valueOf(1), new int[] {2});
        DEFAULT_POSITION_4.addPosition(Integer.valueOf(2), new int[] {3});
        DEFAULT_POSITION_4.addPosition(Integer.valueOf(3), new int[] {4});
        DEFAULT_POSITION_4.addPosition(Integer.valueOf(4), new int[] {5});
        DEFAULT_POSITION_4.addPosition(Integer.valueOf(5), new int[] {6});
        DEFAULT_POSITION_4.addPosition(Integer.valueOf(6), new int[] {7});
        DEFAULT_POSITION_4.addPosition(Integer.valueOf(7), new int[] {8});
        DEFAULT_POSITION_4.addPosition(Integer.valueOf(8), new int[] {9});
        DEFAULT_POSITION_4.addPosition(Integer.valueOf(9), new int[] {10});
        DEFAULT_POSITION_4.addPosition(Integer.valueOf(10), new int[] {11});
        DEFAULT_POSITION_4.addPosition(Integer.valueOf(11), new int[] {12});
        
        // The whole timestamp line is group 1 of DEFAULT_PATTERN_1 and is stored at index 0.
        DEFAULT_POSITION_1.addPosition(Integer.valueOf(0), new int[] {1});
    }
    
    /*
     * Regex pattern that extracts key information about which file is being processed.
     * 
     */
    protected Pattern fileKeyPattern = Pattern.compile("(.*)\\.log");
    
    /**
     * Constructor
     * 
     * @param reader
     */
    public IostatAnalyzer(LogDataReader reader) {
        synchronized(AbstractLogAnalyzer2._synObject) {
            ++counter;
            setId(counter);
        }
        // The format lines up with DEFAULT_PATTERN_1: weekday, comma, month name, day, comma,
        // year, 12-hour time, AM/PM marker and zone.
        setDateTransformer("E, MMM dd, yyyy hh:mm:ss a z");
        setDataReader(reader);
        setFileTypeSuffix("dat");
    }
    
    
    /**
     * @param args
     */
    public static void main(String[] args) {
        
        String usageInfo ="Options";
        
        Options options = new Options();
        options.addOption("f", true, "File locations of the log file to be processed");
        options.addOption("o", true, "Output directory");
        options.addOption("of", true, "Output File Name");
        options.addOption("export", false, "If Export detailed data to export format");
        
        CommandLine cmd = null;
        
        CommandLineParser parser = new PosixParser();
        
        try {
            // A parse error prints the trace and exits with status 1; -f is the only required
            // option, and without it usage is printed and the program exits with status 1.
            cmd = parser.parse(options, args);
        } catch (ParseException e) {
            System.err.println("Error parsing arguments");
            e.printStackTrace();
            System.exit(1);
        }
        
        if (!cmd.hasOption("f")) {
            System.out.println("Option -f is required");
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(usageInfo, options);
            System.exit(1);
        }
        
        String iFile = cmd.getOptionValue("f").trim();
        
        
        String oDir = null;
        if (cmd.hasOption("o")) {
            oDir = cmd.getOptionValue("o").trim();
        }
        
        // The output name defaults to "iostat.html", so oFile is never null and the check below
        // always applies it.
        String oFile = "iostat.html";
        if (cmd.hasOption("of")) {
            oFile = cmd.getOptionValue("of").trim();
        }
        
        boolean exportToCsv = false;
        if (cmd.hasOption("export")) {
            exportToCsv = true;
        }
        
        try {
             List<FileInformation> list = new ArrayList<FileInformation>();
             // The single -f path becomes the reader's only file.
             list.add(new FileInformation(iFile, -1 , -1));
             FileDataReader fileDataReader = new FileDataReader(list);
             IostatAnalyzer iostatAnalyzer = new IostatAnalyzer(fileDataReader);
             
             if (oDir != null) {
                 iostatAnalyzer.setOutputDir(oDir);
             }
             
             if (oFile != null) {
                 iostatAnalyzer.setOutputFileName(oFile);
             }
             
             iostatAnalyzer.setExportEnabled(exportToCsv);
             // process() runs before getParsedData(), so the writer receives the parsed results.
             iostatAnalyzer.process();
             
             LogParsedData logParsedData = iostatAnalyzer.getParsedData();
             IostatOutputWriter iostatOutputWriter = new IostatOutputWriter(iostatAnalyzer, logParsedData);
             iostatOutputWriter.process();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /* (non-Javadoc)
     * @see com.linkedin.performance.loganalysis2.AbstractLogAnalyzer2#initDefaultParsers()
     */
    protected void initDefaultParsers() {
        // The key pattern's group 1 is greedy, so for "a.log.log" it captures "a.log".
        setFileKeyExtractPattern(fileKeyPattern);
        
        LogParser logParser = new LogParser();
        logParser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_0), DEFAULT_POSITION_0);
        logParser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_1), DEFAULT_POSITION_1);
        logParser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_2), DEFAULT_POSITION_2);
        logParser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_3), DEFAULT_POSITION_3);
        logParser.addPatternAndParsePosition(Pattern.compile(DEFAULT_PATTERN_4), DEFAULT_POSITION_4);
        // init() runs only after all five patterns are added, and the parser is registered with
        // addDefaultParser after that.
        logParser.init();
        
        addDefaultParser(logParser);
    }
}
