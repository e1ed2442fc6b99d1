/*
 * Runs iostat data file analysis from the command line and holds the fixed settings for it. The
 * constructor sets every processor default: a static include filter, regexes that take the
 * grouping key and host name from each file's path, analyzer and writer class names, and the
 * summary file and table. `main` parses options into local values, with "None" meaning unset. It
 * then builds one processor, applies only the values that were given, adds sources, starts the
 * logger, registers per-key timeouts and calls `process`. The exit status is 0 on success and 1 on
 * a parse error, a missing `-in` or any exception.
 */
package com.linkedin.performance.loganalysis2.processor;

import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.util.StringParseUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IostatLogProcessor extends AbstractLogProcessor {
    /**
     * The logger is named after `AbstractLogProcessor.class`, not this class, so these messages
     * are logged under the base class's category.
     */
    private static final Log LOG = LogFactory.getLog(AbstractLogProcessor.class);
    /**
     * Static, so every instance shares one filter; the static block below adds the single include
     * pattern "iostat.*dat" to it.
     */
    protected static final StringFilterCondition fFilter = new StringFilterCondition();

    static {
        List<String> defaultIncludeList = new ArrayList<String>();
        defaultIncludeList.add("iostat.*dat");
        fFilter.addIncludePatterns(defaultIncludeList);
    }

    /**
     * Set up the processor.
     */
    public IostatLogProcessor() {
        setLoggerClass("com.linkedin.performance.loganalysis2.processor.IostatLogProcessor");
        setDataGroupingBasedOn(DATA_GROUP_FILE_BASED);
        // The pattern is applied to the full path, and its group is the directory that directly
        // holds the iostat file: "/data/web01/iostat.dat" gives "web01". The leading `.*` is
        // greedy, so if "/x/iostat" occurs twice, the last occurrence is used. The host name
        // pattern is identical, so key and host are the same unless `-fkp` or `-fhp` replaces one
        // of them.
        setFileKeyExtractPattern(Pattern.compile(".*/([^/]*)/iostat.*"));
        setFileKeyExtractPatternOnFullPath(true);
        setFileHostNameExtractPattern(Pattern.compile(".*/([^/]*)/iostat.*"));
        setFileHostNameExtractPatternOnFullPath(true);
        setFileFilter(fFilter);
        setMultiThreaded(true);
        setAnalysisClass("com.linkedin.performance.loganalysis2.IostatAnalyzer");
        setLoggingEnabled(true);
        setOutputWriterClass("com.linkedin.performance.loganalysis2.IostatOutputWriter");
        setGenerateSummaryFile(true);
        // Default summary file name; `main` replaces it only when `-sumfile` is given.
        setSummaryOutputFileName("iostat.html");
        setSummarySortColumn("Max Disk Busy %");
        setSummaryTableName("IOSTAT ANALYSIS SUMMARY");
        setPlotMinuteOnlyGraph(false);
        setAddGroupId(false);
        setAddHostCount(false);
    }

    /**
     * Parses options, builds one processor, runs it, and exits with status 0, or 1 if processing
     * threw.
     */
    public static void main(String[] args) {


        // Command line argument format


        String usageInfo = "Options";
        Options options = new Options();

        // Every option except `csv` takes a value; `-in` is the only one `main` insists on.
        options.addOption("t", true, "Number of threads to process logs");
        options.addOption("in", true, "REQUIRED: Comma separated list of Input sources");
        options.addOption("odir", true, "Output directory");
        options.addOption("begin", true, "Begin Filter Time");
        options.addOption("duration", true, "Filter duration");
        options.addOption("tof", true, "Time out for per analysis in milliseconds");
        options.addOption("to", true, "Overall Timeout in milliseconds");
        options.addOption("specificto", true, "Specific Timeout in milliseconds");
        options.addOption("end", true, "End Filter Time");
        options.addOption("sumfile", true, "Summary File name");
        options.addOption("enablelog", true, "If Enable Logging");
        options.addOption("csv", false, "If Enable CSV Output");
        options.addOption("logfile", true, "Log File to log data");
        options.addOption("fkp", true, "File Key Extract Pattern");
        options.addOption("fkpgroups", true, "File Key Extract Pattern Groups");
        options.addOption("fhp", true, "File Host Name Extract Pattern");
        options.addOption("httpfhp", true, "File Host Name Extract Pattern");

        CommandLine cmd = null;
        CommandLineParser parser = new PosixParser();
        try {
            // On a `ParseException` the message is logged and the JVM exits with status 1, so
            // `cmd` is never null past this point.
            cmd = parser.parse(options, args);

        } catch (ParseException e) {
            LOG.error("Error parsing arguments");
            LOG.error(e.getMessage());
            System.exit(1);
        }

        // With no `-in`, usage text for all options is printed and the program exits with status
        // 1.
        if (!cmd.hasOption("in")) {
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(usageInfo, options);
            System.exit(1);
        }


        String lFile = null;
        if (cmd.hasOption("in"))
            lFile = cmd.getOptionValue("in").trim();
        String[] lFiles = null;
        // The split does not trim each entry, so "a, b" yields the sources "a" and " b".
        if (!StringParseUtility.isEmptyOrNull(lFile))
            lFiles = lFile.split(",");


        // The default is 5 threads, but an unparsable `-t` falls back to 1, not to 5.
        int numThreads = 5;

        if (cmd.hasOption("t")) {
            try {
                numThreads = Integer.parseInt(cmd.getOptionValue("t").trim());
            } catch (NumberFormatException e) {
                LOG.error(e.getMessage());
                numThreads = 1;
            }
        }

        // The formatter and `dt` are made once, so a "Now" given for both `-begin` and `-end`
        // resolves to the same instant.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date dt = new Date();

        String beginStr = null;
        if (cmd.hasOption("begin")) {
            beginStr = cmd.getOptionValue("begin").trim();
            // "None" (any case) means no bound, and "Now" becomes the current time in the pattern
            // above. Any other text is passed unchanged to `setAnalysisTimeFilter`.
            if ("None".equalsIgnoreCase(beginStr.trim())) beginStr = null;
            else if ("Now".equalsIgnoreCase(beginStr.trim())) beginStr = sdf.format(dt);
        }


        String endStr = null;
        if (cmd.hasOption("end")) {
            endStr = cmd.getOptionValue("end").trim();
            if ("None".equalsIgnoreCase(endStr.trim())) endStr = null;
            else if ("Now".equalsIgnoreCase(endStr.trim())) endStr = sdf.format(dt);
        }

        // -1 marks "unset"; "None" or an unparsable value logs an error and keeps -1.
        long duration = -1;
        if (cmd.hasOption("duration")) {
            String durVal = cmd.getOptionValue("duration").trim();
            if (!("None".equalsIgnoreCase(durVal.trim()))) {
                try {
                    duration = Long.parseLong(durVal);
                } catch (Exception e) {
                    LOG.error(e.getMessage());
                }
            }
        }


        // Same -1 convention; the value is only applied later when it is greater than 0, so "0" is
        // treated the same as unset.
        long toutPerFl = -1;
        if (cmd.hasOption("tof")) {
            String totTo = cmd.getOptionValue("tof").trim();
            if (!"None".equalsIgnoreCase(totTo)) {
                try {
                    toutPerFl = Long.parseLong(totTo);
                } catch (Exception e) {
                    LOG.error(e.getMessage());
                }
            }
        }

        long totalTout = -1;
        if (cmd.hasOption("to")) {
            String totTo = cmd.getOptionValue("to").trim();
            if (!"None".equalsIgnoreCase(totTo)) {
                try {
                    totalTout = Long.parseLong(totTo);
                } catch (Exception e) {
                    LOG.error(e.getMessage());
                }
            }
        }

        String outDir = null;
        if (cmd.hasOption("odir"))
            outDir = cmd.getOptionValue("odir").trim();


        String sumFile = null;
        if (cmd.hasOption("sumfile"))
            sumFile = cmd.getOptionValue("sumfile").trim();

        String sTo = null;
        if (cmd.hasOption("specificto"))
            sTo = cmd.getOptionValue("specificto").trim();

        String[] sTos = null;
        // Expected form is comma-separated key=millis pairs, e.g. "host1=60000,host2=120000" gives
        // two entries; they are parsed after the logger starts.
        if (!StringParseUtility.isEmptyOrNull(sTo) && !"None".equalsIgnoreCase(sTo.trim()))
            sTos = sTo.split(",");

        String fkp = null;
        if (cmd.hasOption("fkp")) {
            fkp = cmd.getOptionValue("fkp").trim();
            if ("None".equalsIgnoreCase(fkp.trim())) fkp = null;
        }


        String fhp = null;
        if (cmd.hasOption("fhp")) {
            fhp = cmd.getOptionValue("fhp").trim();
            if ("None".equalsIgnoreCase(fhp.trim())) fhp = null;
        }

        String httpfhp = null;
        if (cmd.hasOption("httpfhp")) {
            httpfhp = cmd.getOptionValue("httpfhp").trim();
            if ("None".equalsIgnoreCase(httpfhp.trim())) httpfhp = null;
        }

        // Comma-separated group numbers, each trimmed: "1, 2" gives {1, 2}.
        int[] fkpgroups = null;
        if (cmd.hasOption("fkpgroups")) {
            String fkpg = cmd.getOptionValue("fkpgroups").trim();
            if (!"None".equalsIgnoreCase(fkpg.trim())) {
                String[] strs = fkpg.split(",");
                fkpgroups = new int[strs.length];
                for (int i = 0; i < fkpgroups.length; i++)
                    fkpgroups[i] = Integer.parseInt(strs[i].trim());
            }
        }

        boolean enableLog = true;
        String eLog = null;
        if (cmd.hasOption("enablelog")) {
            eLog = cmd.getOptionValue("enablelog").trim();
            // If `-enablelog` is absent, logging stays on; any value other than "true" or "on"
            // (any case) turns it off, e.g. "yes" disables it.
            if ("true".equalsIgnoreCase(eLog) || "on".equalsIgnoreCase(eLog)) enableLog = true;
            else enableLog = false;
        }

        boolean isCsvEnabled = false;
        // `csv` takes no value; its presence alone turns CSV output on.
        if (cmd.hasOption("csv")) {
            isCsvEnabled = true;
        }

        String logFile = null;
        if (cmd.hasOption("logfile"))
            logFile = cmd.getOptionValue("logfile").trim();


        long time1 = System.currentTimeMillis();


        try {
            IostatLogProcessor iostatLogProcessor = new IostatLogProcessor();

            // Each override replaces a constructor default only when it was given and not "None".
            // A bad regex throws `PatternSyntaxException`, which the outer catch turns into exit
            // status 1.
            if (!StringParseUtility.isEmptyOrNull(fkp))
                iostatLogProcessor.setFileKeyExtractPattern(Pattern.compile(fkp));

            if (fkpgroups != null)
                iostatLogProcessor.setFileKeyExtractGroups(fkpgroups);

            if (!StringParseUtility.isEmptyOrNull(fhp))
                iostatLogProcessor.setFileHostNameExtractPattern(Pattern.compile(fhp));

            if (!StringParseUtility.isEmptyOrNull(httpfhp))
                iostatLogProcessor.setHttpFileHostNameExtractPattern(Pattern.compile(httpfhp));

            if (outDir != null)
                iostatLogProcessor.setOutputDir(outDir);

            // Always called, so the parsed flag (true by default) replaces the value the
            // constructor set.
            iostatLogProcessor.setLoggingEnabled(enableLog);

            if (logFile != null) iostatLogProcessor.setLogFileName(logFile);


            iostatLogProcessor.setNumberOfThreads(numThreads);

            iostatLogProcessor.setAnalysisTimeFilter(beginStr, endStr, duration);

            iostatLogProcessor.setCsvEnabled(isCsvEnabled);

            if (toutPerFl > 0)
                iostatLogProcessor.setForceTimeOutPerAnalysis(toutPerFl);

            if (totalTout > 0)
                iostatLogProcessor.setOverallForceTimeOut(totalTout);


            if (sumFile != null) iostatLogProcessor.setSummaryOutputFileName(sumFile);


            for (String str : lFiles)
                iostatLogProcessor.addSource(str);

            // Called after the logging flag and log file name are set, so both are in place when
            // the logger starts.
            iostatLogProcessor.initLogger();
            if (sTos != null) {
                for (String str : sTos) {
                    try {
                        String[] strs = str.split("=");
                        // "host1=60000" gives the key "host1" and 60000. An entry with no "=" or a
                        // non-numeric value throws, and the empty catch drops that entry silently.
                        iostatLogProcessor.addSpecificTimeOut(strs[0], Long.parseLong(strs[1]));
                    } catch (Exception e) {

                    }
                }
            }

            // Any exception from setup or processing is logged with its stack and ends the run
            // with status 1.
            iostatLogProcessor.process();
        } catch (Exception e) {
            LOG.error("Error processing logs", e);
            System.exit(1);
        }

        // Elapsed wall-clock milliseconds, measured from just before the processor was built.
        LOG.info("Total time taken : " + (System.currentTimeMillis() - time1));
        System.exit(0);
    }
}
