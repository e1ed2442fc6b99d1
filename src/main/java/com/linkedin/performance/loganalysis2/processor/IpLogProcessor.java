/*
 * Runs "ip" data file analysis from the command line and holds the fixed settings for it. The
 * constructor sets the processor defaults: a static include filter, path regexes for the grouping
 * key and host name, analyzer and writer class names, and summary file and table settings. `main`
 * turns options into local values, treating "None" as unset. It then creates one processor,
 * applies only what was supplied, adds the sources, starts the logger, registers per-key timeouts
 * and runs `process`. Errors are printed to standard error and the elapsed time to standard
 * output; the exit status is 1 on failure and 0 otherwise.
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

public class IpLogProcessor extends AbstractLogProcessor {

    /**
     * One filter shared by all instances; the static block gives it the include pattern "ip.*dat".
     */
    protected static final StringFilterCondition fFilter = new StringFilterCondition();

    static {
        List<String> defaultIncludeList = new ArrayList<String>();
        defaultIncludeList.add("ip.*dat");
        fFilter.addIncludePatterns(defaultIncludeList);
    }

    /**
     * Set up the processor.
     */
    public IpLogProcessor() {
        setLoggerClass("com.linkedin.performance.loganalysis2.processor.IpLogProcessor");
        setDataGroupingBasedOn(DATA_GROUP_FILE_BASED);
        // Matched against the full path, the group is the directory directly above the ip file:
        // "/data/app02/ip.dat" gives "app02". The host name uses the same pattern, so the two
        // agree unless `-fkp` or `-fhp` overrides one.
        setFileKeyExtractPattern(Pattern.compile(".*/([^/]*)/ip.*"));
        setFileKeyExtractPatternOnFullPath(true);
        setFileHostNameExtractPattern(Pattern.compile(".*/([^/]*)/ip.*"));
        setFileHostNameExtractPatternOnFullPath(true);
        setFileFilter(fFilter);
        setMultiThreaded(true);
        setAnalysisClass("com.linkedin.performance.loganalysis2.IpAnalyzer");
        setLoggingEnabled(true);
        setOutputWriterClass("com.linkedin.performance.loganalysis2.IpOutputWriter");
        setGenerateSummaryFile(true);
        // Summary written to "ip.html" with the table sorted on "Max Total CPU", unless `-sumfile`
        // names another file.
        setSummaryOutputFileName("ip.html");
        setSummarySortColumn("Max Total CPU");
        setSummaryTableName("IP ANALYSIS SUMMARY");
        setAddGroupId(false);
        setPlotMinuteOnlyGraph(false);
        setAddHostCount(false);
    }

    public static void main(String[] args) {


        // Command line argument format


        String usageInfo = "Options";
        Options options = new Options();

        // Every option except `csv` expects a value; only `-in` is checked as required.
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
            // A parse failure prints a message and stack trace to standard error, then exits with
            // status 1, so `cmd` is set past this block.
            cmd = parser.parse(options, args);

        } catch (ParseException e) {
            System.err.println("Error parsing arguments");
            e.printStackTrace();
            System.exit(1);
        }

        // Without `-in`, the usage text is printed and the program exits with status 1.
        if (!cmd.hasOption("in")) {
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(usageInfo, options);
            System.exit(1);
        }


        String lFile = null;
        if (cmd.hasOption("in"))
            lFile = cmd.getOptionValue("in").trim();
        String[] lFiles = null;
        // The entries are not trimmed after splitting on commas.
        if (!StringParseUtility.isEmptyOrNull(lFile))
            lFiles = lFile.split(",");


        // The default is 5 threads; a non-numeric `-t` prints the exception and uses 1 thread
        // instead.
        int numThreads = 5;

        if (cmd.hasOption("t")) {
            try {
                numThreads = Integer.parseInt(cmd.getOptionValue("t").trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                numThreads = 1;
            }
        }

        // `dt` is taken once, so "Now" gives the same timestamp for both `-begin` and `-end`.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date dt = new Date();

        String beginStr = null;
        if (cmd.hasOption("begin")) {
            beginStr = cmd.getOptionValue("begin").trim();
            // "None" clears the bound, "Now" is formatted as the current time, and any other
            // string goes to `setAnalysisTimeFilter` as typed.
            if ("None".equalsIgnoreCase(beginStr.trim())) beginStr = null;
            else if ("Now".equalsIgnoreCase(beginStr.trim())) beginStr = sdf.format(dt);
        }


        String endStr = null;
        if (cmd.hasOption("end")) {
            endStr = cmd.getOptionValue("end").trim();
            if ("None".equalsIgnoreCase(endStr.trim())) endStr = null;
            else if ("Now".equalsIgnoreCase(endStr.trim())) endStr = sdf.format(dt);
        }

        // -1 stands for "not given"; "None" or a parse failure leaves it at -1.
        long duration = -1;
        if (cmd.hasOption("duration")) {
            String durVal = cmd.getOptionValue("duration").trim();
            if (!("None".equalsIgnoreCase(durVal.trim()))) {
                try {
                    duration = Long.parseLong(durVal);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // Applied later only when positive, so 0, negative or unparsable values all keep the
        // processor's own setting.
        long toutPerFl = -1;
        if (cmd.hasOption("tof")) {
            String totTo = cmd.getOptionValue("tof").trim();
            if (!"None".equalsIgnoreCase(totTo)) {
                try {
                    toutPerFl = Long.parseLong(totTo);
                } catch (Exception e) {
                    e.printStackTrace();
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
                    e.printStackTrace();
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
        // Comma-separated key=millis pairs, e.g. "a=5000,b=9000", are kept as strings until after
        // the logger starts.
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

        // Trimmed integers from a comma list: " 2,3 " gives {2, 3}.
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
            // Logging stays on when the option is absent; only "true" or "on" (any case) keeps it
            // on when the option is given.
            if ("true".equalsIgnoreCase(eLog) || "on".equalsIgnoreCase(eLog)) enableLog = true;
            else enableLog = false;
        }

        boolean isCsvEnabled = false;
        if (cmd.hasOption("csv")) {
            isCsvEnabled = true;
        }

        String logFile = null;
        if (cmd.hasOption("logfile"))
            logFile = cmd.getOptionValue("logfile").trim();


        long time1 = System.currentTimeMillis();


        try {
            IpLogProcessor ipLogProcessor = new IpLogProcessor();

            // A supplied pattern replaces the constructor's default; a bad regex throws inside the
            // try and exits with status 1.
            if (!StringParseUtility.isEmptyOrNull(fkp))
                ipLogProcessor.setFileKeyExtractPattern(Pattern.compile(fkp));

            if (fkpgroups != null)
                ipLogProcessor.setFileKeyExtractGroups(fkpgroups);

            if (!StringParseUtility.isEmptyOrNull(fhp))
                ipLogProcessor.setFileHostNameExtractPattern(Pattern.compile(fhp));

            if (!StringParseUtility.isEmptyOrNull(httpfhp))
                ipLogProcessor.setHttpFileHostNameExtractPattern(Pattern.compile(httpfhp));

            if (outDir != null)
                ipLogProcessor.setOutputDir(outDir);

            // Always applied, overriding the constructor's true with the parsed flag.
            ipLogProcessor.setLoggingEnabled(enableLog);

            if (logFile != null) ipLogProcessor.setLogFileName(logFile);


            ipLogProcessor.setNumberOfThreads(numThreads);


            ipLogProcessor.setAnalysisTimeFilter(beginStr, endStr, duration);

            if (toutPerFl > 0)
                ipLogProcessor.setForceTimeOutPerAnalysis(toutPerFl);

            if (totalTout > 0)
                ipLogProcessor.setOverallForceTimeOut(totalTout);


            if (sumFile != null) ipLogProcessor.setSummaryOutputFileName(sumFile);

            for (String str : lFiles)
                ipLogProcessor.addSource(str);
            ipLogProcessor.setCsvEnabled(isCsvEnabled);
            // Runs after the logging flag and log file name have been set on this processor.
            ipLogProcessor.initLogger();

            if (sTos != null) {
                for (String str : sTos) {
                    try {
                        String[] strs = str.split("=");
                        // Splitting "a=5000" gives the key "a" and 5000. A malformed pair throws,
                        // and the empty catch skips it without a message.
                        ipLogProcessor.addSpecificTimeOut(strs[0], Long.parseLong(strs[1]));
                    } catch (Exception e) {

                    }
                }
            }

            ipLogProcessor.process();
        } catch (Exception e) {
            // Any failure during setup or `process` prints its stack trace and exits with status
            // 1.
            e.printStackTrace();
            System.exit(1);
        }
        // Milliseconds from just before construction, printed to standard output.
        System.out.println("Total time taken : " + (System.currentTimeMillis() - time1));
        System.exit(0);
    }
}
