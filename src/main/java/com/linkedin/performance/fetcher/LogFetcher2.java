/*
 * Fetches log files described by a pair of manifest files (pre and post), either through HTTP or
 * SSH, into a local output directory. process() builds a LogFetchInformation from the two file
 * names and passes this instance to it, so filters, SSH patterns and the timeout must be set
 * before process() is called. The resulting FetchDirectoryDiffInformation list is wrapped in a
 * shared DataAccess queue (_data). A fixed pool of LogFetcherThread workers drains that queue,
 * each taking items until nextOnceOnly returns null. After the pool ends, the output tree is
 * walked to log the total size and file count; main maps command-line options onto the setters and
 * runs one fetch.
 */
package com.linkedin.performance.fetcher;

import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.performance.loganalysis2.processor.FilePatternsConfigReader;
import com.linkedin.performance.loganalysis2.processor.ProcessorFilePatterns;
import com.linkedin.util.DataAccess;
import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogFetcher2
{
    private static final Log LOG = LogFactory.getLog(LogFetcher2.class);

    /**
     * Option names shared by addOption and getOptionValue in main, so the two calls cannot drift
     * apart.
     */
    private static final String PATTERNS = "patterns";
    private static final String PROCESSOR_NAME = "procname";

    /**
     * Work queue built in process() from the diff list; workers read it directly through their
     * outer instance, so it must be assigned before any worker starts.
     */
    private DataAccess _data = null;
    /**
     * Pool size and worker count; the constructor and setter ignore values of zero or below, so it
     * never drops under 1.
     */
    private int numberOfThreads = 1;
    private String _preFileName = null;
    private String _postFileName = null;
    /**
     * Set on the first process() call so workers start at most once; a later call still rebuilds
     * fetchInfo and _data before returning at the guard.
     */
    private boolean isProcessed = false;
    /**
     * The empty default resolves to the current working directory in getOutputDir and
     * determineFileTotals.
     */
    private String baseDir = "";
    private LogFetchInformation fetchInfo = null;
    private String[] sshPattern = null;

    private List<String> mustIncludePatterns = null;
    private List<String> includePatterns = null;
    private List<String> excludePatterns = null;

    private boolean useDefaultIncludeFilters = true;
    private boolean useDefaultExcludeFilters = true;
    private boolean useDefaultMustIncludeFilters = true;
    private boolean filterByLastUpdated = true;

    /**
     * Stays -1 until process() copies the value from fetchInfo.
     */
    private long lastUpdateTime = -1;
    /**
     * -1 means no per-file timeout override; main only sets a positive value, and each worker
     * passes it to fetchDirectory.
     */
    private long forceTimeOut = -1;

    private List<StringFilterCondition> patternFileFilters;
    private String processorName;

    /**
     * A thread count of zero or below keeps the default of 1, and a null baseResultDir keeps the
     * empty directory, matching the setters' rules.
     */
    public LogFetcher2(String preFileName, String postFileName, int numberOfThreads, String baseResultDir,
                       boolean filterByLastUpdated) throws
            Exception {
        if (numberOfThreads > 0)
            this.numberOfThreads = numberOfThreads;

        this.filterByLastUpdated = filterByLastUpdated ;

        _preFileName = preFileName;
        _postFileName = postFileName;
        if (baseResultDir != null)
            baseDir = baseResultDir;
    }

    public long getForceTimeOut() {
        return forceTimeOut;
    }

    public void setForceTimeOut(long forceTimeOut) {
        this.forceTimeOut = forceTimeOut;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public boolean isFilterByLastUpdated() {
        return filterByLastUpdated;
    }

    public boolean isUseDefaultIncludeFilters() {
        return useDefaultIncludeFilters;
    }

    public void setUseDefaultIncludeFilters(boolean useDefaultIncludeFilters) {
        this.useDefaultIncludeFilters = useDefaultIncludeFilters;
    }

    public boolean isUseDefaultExcludeFilters() {
        return useDefaultExcludeFilters;
    }

    public void setUseDefaultExcludeFilters(boolean useDefaultExcludeFilters) {
        this.useDefaultExcludeFilters = useDefaultExcludeFilters;
    }

    public boolean isUseDefaultMustIncludeFilters() {
        return useDefaultMustIncludeFilters;
    }

    public void setUseDefaultMustIncludeFilters(boolean useDefaultMustIncludeFilters) {
        this.useDefaultMustIncludeFilters = useDefaultMustIncludeFilters;
    }


    /**
     * SSH pattern
     */
    public String[] getSshPattern() {
        return sshPattern;
    }

    /**
     * SSH pattern
     */
    public void setSshPattern(String[] sshPattern) {
        this.sshPattern = sshPattern;
    }

    public List<String> getMustIncludePatterns() {
        return mustIncludePatterns;
    }

    public void setMustIncludePatterns(List<String> mustIncludePattern) {
        this.mustIncludePatterns = mustIncludePattern;
    }

    public List<String> getIncludePatterns() {
        return includePatterns;
    }

    public void setIncludePatterns(List<String> includePattern) {
        this.includePatterns = includePattern;
    }

    public List<String> getExcludePatterns() {
        return excludePatterns;
    }

    public void setExcludePatterns(List<String> excludePattern) {
        this.excludePatterns = excludePattern;
    }

    public void setNumberOfThreads(int numberOfThreads) {
        if (numberOfThreads > 0)
            this.numberOfThreads = numberOfThreads;
    }

    public int getNumberOfThreads() {
        return numberOfThreads;
    }

    public void setOutputDir(String baseResultDir) {
        if (baseResultDir != null)
            baseDir = baseResultDir;
    }

    /**
     * The constructor and setOutputDir never store null, so the result is the absolute form of
     * baseDir, e.g. "" gives the working directory and "out" gives <working dir>/out.
     */
    public String getOutputDir() {
        if (baseDir == null)
            return new File("").getAbsolutePath();
        return new File(baseDir).getAbsolutePath();
    }

    public List<StringFilterCondition> getPatternFileFilters() {
        return patternFileFilters;
    }

    public void setPatternFileFilters(List<StringFilterCondition> patternFileFilters) {
        this.patternFileFilters = patternFileFilters;
    }

    public String getProcessorName() {
        return processorName;
    }

    public void setProcessorName(String processorName) {
        this.processorName = processorName;
    }

    private static String getHostNameFromUrl(String url) {
        String tmpUrl = url.toLowerCase().trim();
        if (tmpUrl.startsWith("http://")) {
            tmpUrl = tmpUrl.substring(("http://").length());
        } else if (tmpUrl.startsWith("https://")) {
            tmpUrl = tmpUrl.substring(("https://").length());
        }
        if (tmpUrl.indexOf("/") != -1) {
            return tmpUrl.substring(0, tmpUrl.indexOf("/"));
        }

        return tmpUrl;
    }

    /**
     * Runs the whole fetch: compute diffs, optionally log the estimated volume, queue the diffs,
     * run the workers to completion, then log disk totals.
     */
    public void process() throws Exception {
        long time1 = System.currentTimeMillis();
        fetchInfo = new LogFetchInformation(_preFileName, _postFileName);
        fetchInfo.setFilterByLastUpdated(filterByLastUpdated);
        fetchInfo.process(this);
        // The estimate is computed only when info logging is on; any parse failure aborts just the
        // estimate and is logged, the fetch itself continues.
        if (LOG.isInfoEnabled()) {
            try {
                LOG.info("Calculating raw data");
                long totalFiles = 0;
                long totalSize = 0;

                for (FetchDirectoryDiffInformation fddi : fetchInfo.getDownloadInformation()) {
                    for (Map.Entry<String,String> entry: fddi.getFilesToBeDownloaded().entrySet()) {
                        // Each value is a "start,end" byte range and counts end minus start, so
                        // "100,5100" adds 5000 bytes; a value without a comma throws
                        // ArrayIndexOutOfBoundsException and ends the estimate.
                        String[] sizeRangeString = entry.getValue().split(",");
                        long[] sizeRange = new long[]{Long.parseLong(sizeRangeString[0]), Long.parseLong(sizeRangeString[1])};
                        totalSize += (sizeRange[1] - sizeRange[0]);
                        ++totalFiles;
                    }
                }
                // Integer division truncates to whole megabytes, so anything under 1 MB prints as
                // 0.
                LOG.info("Raw data has " + totalSize /1024/1024 + " MB over " + totalFiles + " files");
            } catch (Exception e) {
                if (LOG.isWarnEnabled())
                    LOG.warn(e, e);
            }
        }

        lastUpdateTime = fetchInfo.getLastUpdateTime();
        List<FetchDirectoryDiffInformation> dList = fetchInfo.getDownloadInformation();
        // The queue is rebuilt on every call, before the isProcessed guard.
        _data = new DataAccess(dList.toArray(new FetchDirectoryDiffInformation[0]), 1);
        if (isProcessed)
            return;
        isProcessed = true;
        // Exactly numberOfThreads workers share one queue and each loops until it is empty, so the
        // thread count bounds parallelism, not how many directories are fetched.
        ExecutorService threadExecutor = Executors.newFixedThreadPool(numberOfThreads);
        for(int i=0;i<numberOfThreads;i++) {
            try {
                threadExecutor.execute(new LogFetcherThread(this));
            } catch(Exception e) {
                if (LOG.isWarnEnabled())
                    LOG.warn(e, e);
            }
        }
        // shutdown() accepts no new tasks; the loop then polls every 500 ms, and an interrupt is
        // only logged, so process() returns only after every worker has finished.
        threadExecutor.shutdown();
        // Wait until all threads are done.
        while (!threadExecutor.isTerminated()) {
            try {
                Thread.sleep(500);
            } catch(InterruptedException e) {
                if (LOG.isWarnEnabled())
                    LOG.warn(e,e);
            }
        }
        long diff = System.currentTimeMillis() - time1;

        AtomicLong totalSize = new AtomicLong();
        AtomicInteger fileCount = new AtomicInteger();

        // Totals are measured from files on disk under baseDir, so files already present there
        // before this run are counted too.
        determineFileTotals(totalSize, fileCount, new File(baseDir));
        if (LOG.isInfoEnabled())
            LOG.info("Totals for LogFetcher -- time " + diff + " ms., size: " + totalSize.get()/1024/1024 + " MB, files: " + fileCount);
    }

    /**
     * Depth-first walk that adds each regular file's length and count into the shared
     * accumulators; a null from listFiles (unreadable directory or I/O error) is skipped.
     */
    private void determineFileTotals(AtomicLong totalSize, AtomicInteger fileCount, File file) throws Exception {
        if (file == null)
            return;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null)
                for (File f : files)
                    determineFileTotals(totalSize, fileCount, f);
        } else if (file.isFile()) {
            if (LOG.isInfoEnabled())
                LOG.info("Fetcher downloaded file " + file.getAbsolutePath() + ", size: " + file.length()/1024/1024 + " MB");
            totalSize.addAndGet(file.length());
            fileCount.incrementAndGet();
        }
    }

    /**
     * Parses options with the commons-cli PosixParser, builds one LogFetcher2, runs process(), and
     * always exits with status 0 unless parsing or the required options fail.
     */
    public static void main(String[] args) {
        String usageInfo = "Options";
        Options options = new Options();
        options.addOption("pre",true,"File location of the pre checkpoint manifest file");
        options.addOption("post",true,"File location of the post checkpoint manifest file");
        options.addOption("d",true,"Base directory where to store downloaded logs");
        options.addOption("t",true,"Number of threads to download logs");
        options.addOption("sp",true,"Comma separated Log file pattern for SSH  (find command)");
        options.addOption("ifp",true,"Comma separated Include Filter patterns for generic fetching");
        options.addOption("efp",true,"Comma separated Exclude Filter patterns for generic fetching");
        options.addOption("mip",true,"Comma separated Must Include Filter patterns for generic fetching");
        options.addOption("rdip",false, "Remove default include pattern");
        options.addOption("rdep",false, "Remove default exclude pattern");
        options.addOption("rdmp",false, "Remove default must include pattern");
        options.addOption("nft", false, "Dont filter by time stamp");
        options.addOption("to", true, "Timeout per file");
        options.addOption(PATTERNS, true, "Patterns file");
        options.addOption(PROCESSOR_NAME, true, "Processor name");
        CommandLine cmd = null;

        CommandLineParser parser= new PosixParser();
        try {
            cmd = parser.parse(options,args);
        } catch(ParseException e) {
            System.err.println("Error parsing arguments");
            if (LOG.isWarnEnabled())
                LOG.warn(e,e);
            System.exit(1);
        }

        // pre and post are required; without them usage is printed and the JVM exits with status
        // 1, which also keeps a null cmd from reaching the lines below.
        if (!cmd.hasOption("pre") || !cmd.hasOption("post") ) {
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(usageInfo,options);
            System.exit(1);
        }
        String preFile = cmd.getOptionValue("pre").trim();
        String postFile = cmd.getOptionValue("post").trim();
        String outDir = "";
        if (cmd.hasOption("d"))
            outDir = cmd.getOptionValue("d").trim();
        int numThreads = 1;
        // A non-numeric value falls back to 1; zero or negative values pass here but the
        // constructor then keeps its default of 1.
        if (cmd.hasOption("t")) {
            try {
                numThreads = Integer.parseInt((cmd.getOptionValue("t").trim()));
            }catch (NumberFormatException e) {
                if (LOG.isWarnEnabled())
                    LOG.warn(e,e);
                numThreads = 1;
            }
        }

        String[] sshPatts = null;
        String patt = null;
        if (cmd.hasOption("sp")) {
            patt = cmd.getOptionValue("sp".trim());
            try {
                sshPatts = patt.split(",");
            } catch (Exception e) {
                if (LOG.isWarnEnabled())
                    LOG.warn(e,e);
            }
        }

        // The literal value "none" in any case leaves the list empty, so it has the same effect as
        // omitting the option; pieces are not trimmed, so "a, b" keeps " b" with its space.
        List<String> includeFilterPatt = new ArrayList<String>();
        if (cmd.hasOption("ifp")) {
            try {
                String ifp = cmd.getOptionValue("ifp").trim();
                if (!"none".equalsIgnoreCase(ifp.trim())) {
                    String[] ifps = ifp.split(",");
                    for(int i=0;i<ifps.length;i++) {
                        includeFilterPatt.add(ifps[i]);
                    }
                }
            } catch (Exception e) {
                if (LOG.isWarnEnabled())
                    LOG.warn(e,e);
            }
        }

        List<String> excludeFilterPatt = new ArrayList<String>();
        if (cmd.hasOption("efp")) {
            try {
                String efp = cmd.getOptionValue("efp").trim();
                if (!"none".equalsIgnoreCase(efp.trim())) {
                    String[] efps = efp.split(",");
                    for(int i=0;i<efps.length;i++) {
                        excludeFilterPatt.add(efps[i]);
                    }
                }
            } catch (Exception e) {
                if (LOG.isWarnEnabled())
                    LOG.warn(e,e);
            }
        }

        List<String> mustIncludeFilterPatt = new ArrayList<String>();
        if (cmd.hasOption("mip")) {
            try {
                String mip = cmd.getOptionValue("mip").trim();
                if (!"none".equalsIgnoreCase(mip.trim())) {
                    String[] mips = mip.split(",");
                    for(int i=0;i<mips.length;i++) {
                        mustIncludeFilterPatt.add(mips[i]);
                    }
                }
            } catch (Exception e) {
                if (LOG.isWarnEnabled())
                    LOG.warn(e,e);
            }
        }

        // These flags are true when the defaults stay on; giving the matching option turns them
        // false, and only then is the setter called.
        boolean rdip = true;
        if (cmd.hasOption("rdip"))
            rdip = false;

        boolean rdep = true;
        if (cmd.hasOption("rdep"))
            rdep = false;

        boolean rdmp = true;
        if (cmd.hasOption("rdmp"))
            rdmp = false;

        boolean filterByTime = true;
        if (cmd.hasOption("nft"))
            filterByTime = false;

        // A value that fails to parse is logged and leaves -1, and only a positive value reaches
        // setForceTimeOut.
        long tout = -1;
        if (cmd.hasOption("to")) {
            try {
                tout = Long.parseLong(cmd.getOptionValue("to").trim());
            } catch (Exception e) {
                if (LOG.isWarnEnabled())
                    LOG.warn(e,e);
            }
        }

        // patternsFile and procName default to empty strings rather than null, so the null checks
        // further down always pass and both setters run even when the options are absent.
        String patternsFile = "";
        if (cmd.hasOption(PATTERNS)) {
            patternsFile = cmd.getOptionValue(PATTERNS).trim();
        }

        String procName = "";
        if (cmd.hasOption(PROCESSOR_NAME)) {
            procName = cmd.getOptionValue(PROCESSOR_NAME).trim();
        }

        // Any exception from construction or process() is logged only, and the exit status below
        // stays 0.
        try {
            LogFetcher2 sl = new LogFetcher2(preFile, postFile, numThreads, outDir, filterByTime);
            if (tout > 0)
                sl.setForceTimeOut(tout);
            if (!rdip)
                sl.setUseDefaultIncludeFilters(false);
            if (!rdep)
                sl.setUseDefaultExcludeFilters(false);
            if (!rdmp)
                sl.setUseDefaultMustIncludeFilters(false);
            if (sshPatts != null)
                sl.setSshPattern(sshPatts);

            if (patternsFile != null)
                sl.setPatternFileFilters(getProcessorFilters(patternsFile));

            if (procName != null)
                sl.setProcessorName(procName);

            // Empty lists are not passed on, leaving those fields null.
            if (includeFilterPatt.size() > 0)
                sl.setIncludePatterns(includeFilterPatt);
            if (excludeFilterPatt.size() > 0)
                sl.setExcludePatterns(excludeFilterPatt);
            if (mustIncludeFilterPatt.size() > 0)
                sl.setMustIncludePatterns(mustIncludeFilterPatt);

            sl.process();
        } catch(Exception e) {
            if (LOG.isWarnEnabled())
                LOG.warn(e,e);
        }
        System.exit(0);
    }

    /**
     * Maps each ProcessorFilePatterns from the config file to one StringFilterCondition named by
     * its processor name, copying its include and exclude patterns; a null result from the reader
     * is returned as null.
     */
    private static List<StringFilterCondition> getProcessorFilters(String configFilename) {
        FilePatternsConfigReader reader = new FilePatternsConfigReader();
        Collection<ProcessorFilePatterns> patterns = reader.getPatterns(configFilename);
        if (patterns == null)
            return null;

        List<StringFilterCondition> filters = new ArrayList<StringFilterCondition>();

        for (ProcessorFilePatterns p : patterns) {
            StringFilterCondition filter = new StringFilterCondition();
            filter.setExcludePatterns(p.getExcludePatterns());
            filter.setIncludePatterns(p.getIncludePatterns());
            filter.setName(p.getProcessorName());
            filters.add(filter);
        }

        return filters;

    }

    /**
     * Worker that pulls diff items from the outer instance's shared queue and fetches each with an
     * HTTP or SSH fetcher.
     */
    private static class LogFetcherThread implements Runnable {

        private LogFetcher2 slf1 = null;

        public LogFetcherThread(LogFetcher2 slf) {
            slf1 = slf;
        }

        /**
         * Loops until the queue yields null or the thread is interrupted; one failed item is
         * logged and the loop moves on to the next.
         */
        public void run() {
            Object obj = null;
            boolean keepRunning = true;
            while(keepRunning && !Thread.currentThread().isInterrupted()) {
                try {
                    obj = slf1._data.nextOnceOnly();
                    if (obj == null) {
                        keepRunning = false;
                        continue;
                    }
                    FetchDirectoryDiffInformation sfd = (FetchDirectoryDiffInformation)obj;
                    // type can be one among - HTTP, SSH
                    String type = sfd.getPostFetchInformation().getType();
                    String outDir = slf1.getOutputDir();
                    if (LogManifest.HTTP.equalsIgnoreCase(type)) {

                        HttpLogFetcher hlf = new HttpLogFetcher();
                        // If host extraction fails or yields an empty string, the failure is
                        // logged and files go straight into the base directory.
                        try {
                            String tmp = getHostNameFromUrl(sfd.getPostFetchInformation().getBaseUrl());
                            if (!StringParseUtility.isEmptyOrNull(tmp))
                                outDir += "" + File.separator + tmp;
                        }catch (Exception e) {
                            if (LOG.isWarnEnabled())
                                LOG.warn(e,e);
                        }
                        long tout = -1;
                        tout = slf1.getForceTimeOut();
                        hlf.fetchDirectory(sfd, outDir, slf1, tout);
                    } else if (LogManifest.SSH.equalsIgnoreCase(type)) {
                        String user = sfd.getPostFetchInformation().getUser();
                        String host = sfd.getPostFetchInformation().getHostName();
                        String pwd = sfd.getPostFetchInformation().getPassword();
                        int port = sfd.getPostFetchInformation().getPort();
                        String keyFile = sfd.getPostFetchInformation().getKeyFile();
                        String keyP = sfd.getPostFetchInformation().getKeyPassword();
                        // The connection is built from the user, password, port and key details in
                        // the item's post fetch information; an empty host name leaves outDir at
                        // the base directory.
                        SshLogFetcher slf = new SshLogFetcher(host, user, pwd, port, keyFile, keyP);
                        String tmp = host;
                        if (!StringParseUtility.isEmptyOrNull(tmp))
                            outDir += "" + File.separator + tmp;
                        long tout = -1;
                        tout = slf1.getForceTimeOut();
                        slf.fetchDirectory(sfd, outDir, slf1, tout);
                    } else {
                        if (LOG.isWarnEnabled())
                            LOG.warn("Unknown fetch type: " + type);
                    }

                } catch (Exception e) {
                    // obj keeps its value across iterations, so it is still null here only when
                    // nextOnceOnly failed before this worker took any item; only that case stops
                    // the worker.
                    if (obj == null)
                        keepRunning = false;
                    if (LOG.isWarnEnabled())
                        LOG.warn(e,e);
                }
            }
        }
    }
}
