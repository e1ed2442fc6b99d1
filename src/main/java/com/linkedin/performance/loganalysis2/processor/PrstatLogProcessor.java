/*
 * Sets up a log processor for prstat data files on top of AbstractLogProcessor and runs it from
 * the command line. The constructor fixes the defaults: which files to include, how to take a key
 * and host name from each file's path, one group per file, the analyzer and writer class names,
 * and the summary page settings. main parses options with Commons CLI and maps the words "None"
 * and "Now" to null or the current time. It then builds one processor and lets non-empty option
 * values override the constructor defaults. Last it adds the sources, calls initLogger, registers
 * specific timeouts, runs process and exits with status 0, or 1 on any failure.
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

public class PrstatLogProcessor extends AbstractLogProcessor {

    private static final Log LOG = LogFactory.getLog(PrstatLogProcessor.class);
    /**
     * The filter is static, so every instance shares it. The static block below adds "prstat.*dat"
     * as its one include pattern, and the constructor passes it to setFileFilter.
     */
    protected static final StringFilterCondition fFilter = new StringFilterCondition();

    static {
        List<String> defaultIncludeList = new ArrayList<String>();
        defaultIncludeList.add("prstat.*dat");
        fFilter.addIncludePatterns(defaultIncludeList);
    }

    public PrstatLogProcessor() {
        super();
        this.setLoggerClass("com.linkedin.performance.loganalysis2.processor.PrstatLogProcessor");
        this.setDataGroupingBasedOn(DATA_GROUP_FILE_BASED);
        this.setFileKeyExtractPattern(Pattern.compile(".*/([^/]*)/prstat.*"));
        this.setFileKeyExtractPatternOnFullPath(true);
        this.setFileHostNameExtractPattern(Pattern.compile(".*/([^/]*)/prstat.*"));
        this.setFileHostNameExtractPatternOnFullPath(true);
        this.setFileFilter(fFilter);
        this.setMultiThreaded(true);
        this.setAnalysisClass("com.linkedin.performance.loganalysis2.PrstatAnalyzer");
        this.setLoggingEnabled(true);
        
        this.setOutputWriterClass("com.linkedin.performance.loganalysis2.PrstatOutputWriter");
        
        this.setGenerateSummaryFile(true);
        this.setSummaryOutputFileName("prstat.html");
        
        this.setSummarySortColumn("Max Total CPU");
        this.setSummaryTableName("PRSTAT ANALYSIS SUMMARY");
        
        this.setPlotMinuteOnlyGraph(false);
        this.setAddGroupId(false);
        this.setAddHostCount(false);
    }

    public static void main(String[] args) {
        // Used only as the header text when HelpFormatter prints usage for a missing -in.
        String usageInfo = "Options";
        Options options = new Options();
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

        // cmd stays null only if parsing fails, and that branch exits before cmd is read.
        CommandLine cmd = null;
        CommandLineParser parser = new PosixParser();

        try {
            cmd = parser.parse(options, args);
        }
        catch (ParseException e) {
            LOG.error("Error parsing arguments");
            LOG.error(e.getMessage());
            System.exit(1);
        }
        if (!cmd.hasOption("in")) {
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(usageInfo, options);
            System.exit(1);
        }

        String lFile = null;
        if (cmd.hasOption("in")) {
            lFile = cmd.getOptionValue("in").trim();
        }
        String[] lFiles = null;

        // "-in a,b" gives the sources {"a", "b"}. Each one is passed to addSource as written,
        // without trimming.
        if (!StringParseUtility.isEmptyOrNull(lFile)) {
            lFiles = lFile.split(",");
        }

        // With no -t the default is 5 threads. A value that is not a number falls back to 1, not
        // to 5.
        int numThreads = 5;
        if (cmd.hasOption("t")) {
            try {
                numThreads = Integer.parseInt(cmd.getOptionValue("t").trim());
            }
            catch (NumberFormatException e) {
                LOG.error(e.getMessage());
                numThreads = 1;
            }
        }

        // One Date is taken here, so "Now" for both -begin and -end gives the same string, e.g.
        // "2020/01/31 13:05:00" in this format. "None" gives null, and any other text is passed on
        // unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date dt = new Date();
        String beginStr = null;

        if (cmd.hasOption("begin")) {
            beginStr = cmd.getOptionValue("begin").trim();
            if ("None".equalsIgnoreCase(beginStr.trim())) {
                beginStr = null;
            }
            else if ("Now".equalsIgnoreCase(beginStr.trim())) {
                beginStr = sdf.format(dt);
            }
        }

        String endStr = null;
        if (cmd.hasOption("end")) {
            endStr = cmd.getOptionValue("end").trim();
            if ("None".equalsIgnoreCase(endStr.trim())) {
                endStr = null;
            }
            else if ("Now".equalsIgnoreCase(endStr.trim())) {
                endStr = sdf.format(dt);
            }
        }
        // -1 stands for "not given". It stays -1 when the option is missing, is "None", or cannot
        // be parsed; a parse error is only logged.
        long duration = -1;
        if (cmd.hasOption("duration")) {
            String durVal = cmd.getOptionValue("duration").trim();
            if (!"None".equalsIgnoreCase(durVal.trim())) {

                try {
                    duration = Long.parseLong(durVal);
                }
                catch (Exception e) {
                    LOG.error(e.getMessage());
                }
            }
        }
        long toutPerFl = -1;
        // get timeoutPerFile - in milliseconds
        if (cmd.hasOption("tof")) {
            String totTo = cmd.getOptionValue("tof").trim();
            if (!"None".equalsIgnoreCase(totTo)) {
                try {
                    toutPerFl = Long.parseLong(totTo);
                }
                catch (Exception e) {
                    LOG.error(e.getMessage());
                }
            }
        }
        long totalTout = -1;
        // get overall time out for all files
        if (cmd.hasOption("to")) {
            String totTo = cmd.getOptionValue("to").trim();
            if (!"None".equalsIgnoreCase(totTo)) {
                try {
                    totalTout = Long.parseLong(totTo);
                }
                catch (Exception e) {
                    LOG.error(e.getMessage());
                }
            }
        }

        String outDir = null;
        if (cmd.hasOption("odir")) {
            outDir = cmd.getOptionValue("odir").trim();
        }

        String sumFile = null;
        if (cmd.hasOption("sumfile")) {
            sumFile = cmd.getOptionValue("sumfile").trim();
        }

        String sTo = null;
        if (cmd.hasOption("specificto")) {
            sTo = cmd.getOptionValue("specificto").trim();
        }

        String[] sTos = null;
        // -specificto takes a comma-separated list of name=milliseconds entries.
        // "abc=5000,xyz=9000" leads to addSpecificTimeOut("abc", 5000) and
        // addSpecificTimeOut("xyz", 9000).
        if (!StringParseUtility.isEmptyOrNull(sTo) && !("None".equalsIgnoreCase(sTo.trim()))) {
            sTos = sTo.split(",");
        }

        String fkp = null;
        if (cmd.hasOption("fkp")) {
            fkp = cmd.getOptionValue("fkp").trim();
            if ("None".equalsIgnoreCase(fkp.trim()))
                fkp = null;
        }

        String fhp = null;
        if (cmd.hasOption("fhp")) {
            fhp = cmd.getOptionValue("fhp").trim();
            if ("None".equalsIgnoreCase(fhp.trim()))
                fhp = null;
        }

        String httpfhp = null;
        if (cmd.hasOption("httpfhp")) {
            httpfhp = cmd.getOptionValue("httpfhp").trim();
            if ("None".equalsIgnoreCase(httpfhp.trim()))
                httpfhp = null;
        }

        // "1,2" becomes {1, 2}, and each part is trimmed before Integer.parseInt.
        int fkpgroups[] = null;
        if (cmd.hasOption("fkpgroups")) {
            String fkpg = cmd.getOptionValue("fkpgroups").trim();

            if (!"None".equalsIgnoreCase(fkpg.trim())) {
                String[] strs = fkpg.split(",");

                fkpgroups = new int[strs.length];
                for (int i = 0; i < fkpgroups.length; i++) {
                    fkpgroups[i] = Integer.parseInt(strs[i].trim());
                }
            }
        }

        // Logging is on unless -enablelog is given with a value other than "true" or "on" (either
        // case). So "off", "yes" or "1" all turn it off.
        boolean enableLog = true;
        String eLog = null;
        if (cmd.hasOption("enablelog")) {
            eLog = cmd.getOptionValue("enablelog").trim();

            if ("true".equalsIgnoreCase(eLog) || "on".equalsIgnoreCase(eLog)) {
                enableLog = true;
            }
            else {
                enableLog = false;
            }
        }
        boolean isCsvEnabled = false;
        // -csv takes no value; its presence alone turns CSV output on.
        if (cmd.hasOption("csv")) {
            isCsvEnabled = true;
        }

        String logFile = null;
        if (cmd.hasOption("logfile")) {
            logFile = cmd.getOptionValue("logfile").trim();
        }

        // Start time for the total run time logged at the end.
        long time1 = System.currentTimeMillis();
        try {
            PrstatLogProcessor prstatLogProcessor = new PrstatLogProcessor();

            if (!StringParseUtility.isEmptyOrNull(fkp)) {
                prstatLogProcessor.setFileKeyExtractPattern(Pattern.compile(fkp));
            }

            if (fkpgroups != null) {
                prstatLogProcessor.setFileKeyExtractGroups(fkpgroups);
            }

            if (!StringParseUtility.isEmptyOrNull(fhp)) {
                prstatLogProcessor.setFileHostNameExtractPattern(Pattern.compile(fhp));
            }

            if (!StringParseUtility.isEmptyOrNull(httpfhp)) {
                prstatLogProcessor.setHttpFileHostNameExtractPattern(Pattern.compile(httpfhp));
            }

            if (outDir != null) {
                prstatLogProcessor.setOutputDir(outDir);
            }
            // Called in every case, so it always replaces the true set in the constructor with the
            // -enablelog result.
            prstatLogProcessor.setLoggingEnabled(enableLog);
            if (logFile != null) {
                prstatLogProcessor.setLogFileName(logFile);
            }
            prstatLogProcessor.setNumberOfThreads(numThreads);
            // begin and end may be null and duration may be -1, each meaning that the option was
            // not given or was "None".
            prstatLogProcessor.setAnalysisTimeFilter(beginStr, endStr, duration);
            prstatLogProcessor.setCsvEnabled(isCsvEnabled);
            if (toutPerFl > 0) {
                prstatLogProcessor.setForceTimeOutPerAnalysis(toutPerFl);
            }
            if (totalTout > 0) {
                prstatLogProcessor.setOverallForceTimeOut(totalTout);
            }
            if (sumFile != null) {
                prstatLogProcessor.setSummaryOutputFileName(sumFile);
            }
            for (String str : lFiles) {
                prstatLogProcessor.addSource(str);
            }

            // Called only after the logging flag, log file name and sources are set on the
            // processor.
            prstatLogProcessor.initLogger();

            if (sTos != null) {
                for (String str : sTos) {
                    // Split on "=". An entry with no "=" or a non-numeric value throws here and is
                    // skipped by the empty catch, and later entries are still added.
                    try {
                        String[] strs = str.split("=");
                        prstatLogProcessor.addSpecificTimeOut(strs[0], Long.parseLong(strs[1]));
                    }
                    catch (Exception e) {}
                }
            }

            // Runs the configured analysis over every added source, using the thread count, time
            // filter and timeouts set above.
            prstatLogProcessor.process();
        }

        catch (Exception e) {
            LOG.error("Error processing logs", e);
            System.exit(1);
        }

        // Reached only on success. It logs the run time in milliseconds and exits with status 0.
        LOG.info("PrstatLogProcessor took " + (System.currentTimeMillis() - time1) + " ms");
        System.exit(0);
    }

}
