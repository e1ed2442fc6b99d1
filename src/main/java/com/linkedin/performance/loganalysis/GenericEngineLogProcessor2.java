/*
 * Analyzes engine public-access logs by collecting candidate files, keeping those whose names
 * match the active pattern, and grouping them by directory and by a log-group name built from the
 * pattern's first capture plus a component suffix. The groups go into a shared DataAccess, and a
 * fixed pool of worker runnables each pulls whole groups until none are left. Each group is run
 * through a DefaultEngineLogAnalyzer, and the worker feeds the results, no-match counts and
 * timeouts back into this processor's collections. After the workers finish or the overall timeout
 * expires, the summary HTML is built, with one row per group and expandable per-file rows for
 * multi-file groups. main maps command-line options onto the setters and must call them all before
 * process(), which only runs once per instance.
 */
package com.linkedin.performance.loganalysis;

import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.loganalysis2.FileDataReader;
import com.linkedin.util.DataAccess;
import com.linkedin.util.FileInformation;
import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public final class GenericEngineLogProcessor2 extends GenericPublicAccessLogProcessor2 {

  /**
   * Reads the component from the text after the last ".log_" or ".gz_" up to the next underscore,
   * and only when "engine_public_access" starts the input. For example,
   * "engine_public_access.log_app01_x" captures "app01".
   */
  private static Pattern componentPattern = Pattern.compile(
      "^engine_public_access(?:.*)\\.(?:log|gz)_([^_]*)_.*$");
  /**
   * Handed to every DefaultEngineLogAnalyzer the workers create, so it must be set before
   * process() starts the threads.
   */
  private boolean useMultiLevelUrls = false;

  /**
   * Uses the engine file-name pattern as both the default and the active pattern, and names the
   * summary page.
   */
  public GenericEngineLogProcessor2(String propertyFileName) {
    super(propertyFileName);
    String patt = "^(engine_public_access)(?:.*)\\.(?:log|gz).*$";
    _defaultPattern = patt;
    setDefaultPattern(patt);
    setPattern(patt);
    summaryFile = "engine_access_summary.html";
  }

  /**
   * Keeps the engine pattern as the default but makes the caller's pattern the active one, which
   * then decides both which files are accepted and how group names are formed.
   */
  public GenericEngineLogProcessor2(String propertyFileName, String publicAccessPattern) {
    super(propertyFileName, publicAccessPattern);
    String patt = "^(engine_public_access)(?:.*)\\.(?:log|gz).*$";
    _defaultPattern = patt;
    setDefaultPattern(patt);
    setPattern(publicAccessPattern);
    summaryFile = "engine_access_summary.html";
  }

  public boolean isUseMultiLevelUrls() {
    return useMultiLevelUrls;
  }

  public void setUseMultiLevelUrls(boolean useMultiLevelUrls) {
    this.useMultiLevelUrls = useMultiLevelUrls;
  }


  @Override
  protected String getPublicAccessFileName(String filePath) {
    File file = new File(filePath);
    String fileName = file.getName();
    Matcher matcher = _pattern.matcher(fileName);
    if (matcher.find()) {
      return matcher.group(1) + getComponentName(filePath);
    }
    return fileName;
  }

  /**
   * Returns "_" plus the captured component, or an empty string when nothing matches, so names
   * without a component simply get no suffix. Any exception during matching also yields the empty
   * string.
   */
  private static String getComponentName(String filePath) {
    String result = "";
    try {
      Matcher matcher = componentPattern.matcher(filePath);
      if (matcher.find()) {
        result = "_" + matcher.group(1);
      }
      return result;
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Runs the full pipeline once: discover, filter, group, process in parallel, then write the
   * summary HTML.
   */
  public void process() throws Exception {
    if (isProcessed) {
      return;
    }

    // The flag is set before any work, so a second call returns at once even if this call fails
    // partway through.
    isProcessed = true;
    Map<String, String> allFiles = new HashMap<String, String>();
    // Only the keys of this map, which are file paths, are used below.
    getAllFileNames(allFiles);
    StringFilterCondition filterCondition = new StringFilterCondition();
    List<String> patternList = new ArrayList<String>();

    System.out.println(_pattern.toString());
    // Turns the active pattern into the single include pattern, so a file is kept only when its
    // name matches it.
    patternList.add(_pattern.toString());
    filterCondition.setIncludePatterns(patternList);

    setFileFilter(filterCondition);
    filesP = new HashMap<>();
    for (String key : allFiles.keySet()) {
      System.out.println(key);
      boolean rejected = false;
      File kFile = new File(key);
      String keyDir = kFile.getParentFile().getAbsolutePath();
      String keyFile = kFile.getName();
      System.out.println(keyFile);
      if (fileFilter != null) {
        // Only the file name is tested, so the directory part of the path never affects
        // acceptance.
        rejected = fileFilter.isFilterable(keyFile);
      }

      // group accepted files by directory and log name
      if (!rejected) {
        // Files that map to the same group key in the same directory are appended to one list, and
        // that list is later processed by a single worker as one unit. For example, two rotated
        // files for "engine_public_access_app01" in one directory share a list. The same key in
        // another directory forms a separate group.
        fileList.add(key);
        String fKey = getPublicAccessFileName(keyFile);
        if (filesMap.containsKey(keyDir)) {
          Map<String, List<FileInformation>> tmpMap = filesMap.get(keyDir);
          if (tmpMap.containsKey(fKey)) {
            tmpMap.get(fKey).add(new FileInformation(key, -1, -1));
          } else {
            List<FileInformation> list = new ArrayList<FileInformation>();
            list.add(new FileInformation(key, -1, -1));
            tmpMap.put(fKey, list);
          }
        } else {
          // new one
          Map<String, List<FileInformation>> tmpMap = new HashMap<String, List<FileInformation>>();
          List<FileInformation> list = new ArrayList<FileInformation>();
          list.add(new FileInformation(key, -1, -1));
          tmpMap.put(fKey, list);
          filesMap.put(keyDir, tmpMap);
        }
      }

      // record rejected files
      if (rejected) {
        System.out.println("Not Processing File: " + key);
        // Rejected files are still recorded, so they can be reported separately from the processed
        // ones.
        addToRejectedMap(key);
      }
    }

    // With no accepted files the method returns before starting threads, so no summary HTML is
    // written.
    if (filesMap.size() == 0) {
      System.out.println("Nothing To Process");
      return;
    }

    // now fetch the list
    for (String key : filesMap.keySet()) {
      Map<String, List<FileInformation>> fileMap = filesMap.get(key);
      for (String subKey : fileMap.keySet()) {
        List<FileInformation> infoList = fileMap.get(subKey);
        if (infoList.size() > 0) {
          fileInformationList.add(infoList);
        }
      }
    }

    // Workers take items from this shared DataAccess through nextOnceOnly, which returns null once
    // every item has been handed out.
    _data = new DataAccess(fileInformationList.toArray(), 1);
    int dSize = fileInformationList.size();
    // When autoAdjustThreads is set, the pool is capped at the number of groups so no thread
    // starts without work. For example, 5 threads and 3 groups become 3.
    if (_numThreads > dSize && autoAdjustThreads) {
      _numThreads = dSize;
      System.out.println("GenericEngineLogProcessor2 threads = " + _numThreads);
    }
    ExecutorService threadExecutor = Executors.newFixedThreadPool(_numThreads);

    // One runnable is submitted per pool thread, and each one loops over groups by itself instead
    // of being submitted once per group.
    for (int i = 0; i < _numThreads; ++i) {
      try {
        threadExecutor.execute(new GenericEngineLogFileProcessorThread(this));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // shutdown lets the submitted runnables finish but accepts no new ones, which isTerminated
    // below relies on.
    threadExecutor.shutdown();
    try {
      Thread.sleep(1000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    boolean forceExit = false;
    long currTime = System.currentTimeMillis();
    // The overall timeout is in seconds, because it is multiplied by 1000 to compare with elapsed
    // milliseconds, and the clock starts after the initial one-second sleep. With a timeout of 60,
    // the loop gives up once 60000 ms have passed, polling every 500 ms.
    if (timeout > 0) {
      while (!threadExecutor.isTerminated()) {
        if ((System.currentTimeMillis() - currTime) >= (timeout * 1000)) {
          forceExit = true;
          break;
        } else {
          try {
            Thread.sleep(500);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    } else {
      // Without a timeout, the wait lasts until every worker has drained the queue.
      while (!threadExecutor.isTerminated()) {
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }

    // shutdownNow interrupts the workers, whose loop checks the interrupt flag, but it does not
    // wait for them to stop before the summary is built.
    if (forceExit) {
      try {
        threadExecutor.shutdownNow();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // The summary is built from whatever the workers have added to the shared collections up to
    // this point.
    String pubHtml = finalizeProcessing();
    writeToHtml(pubHtml);
  }

  /**
   * Worker that repeatedly takes one file group from the owning processor's DataAccess, analyzes
   * it, and reports the results back to that processor.
   */
  private static class GenericEngineLogFileProcessorThread implements Runnable {
    private GenericEngineLogProcessor2 _glp = null;

    public GenericEngineLogFileProcessorThread(GenericEngineLogProcessor2 glp) {
      _glp = glp;
    }

    /**
     * With a positive limit, the analyzer runs on its own single-thread executor while this thread
     * waits up to timeoutInMs milliseconds. A timeout, interruption or analyzer failure cancels
     * the task with interrupt, shuts down that executor and rethrows. A failure inside the
     * analyzer arrives wrapped in an ExecutionException. With no limit, the analyzer runs directly
     * on the worker thread.
     */
    public void processFile(final LogAnalyzer2 analyzer, long timeoutInMs)
        throws Exception {
      FutureTask<String> future = new FutureTask<String>(new Callable<String>() {
          public String call() throws Exception {
            analyzer.process();
            return "Success";
          }
        });

      if (timeoutInMs > 0) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(future);

        try {
          future.get(timeoutInMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
          future.cancel(true);
          executor.shutdown();
          throw e;
        }
        // Shutting down the per-call executor on success lets its thread end, so one idle thread
        // is not left behind for every group.
        executor.shutdown();
      } else {
        analyzer.process();
      }
    }

    /**
     * Each pass handles one group. Exceptions are caught inside the loop, so one failing group
     * does not stop this worker from taking the next.
     */
    public void run() {
      boolean keepRunning = true;
      while (keepRunning && !Thread.currentThread().isInterrupted()) {
        long time1 = System.currentTimeMillis();
        String iFileName = null;
        try {
          // fetch the next group of files
          List<FileInformation> fileInfos = (List<FileInformation>) _glp._data
              .nextOnceOnly();
          // Deletion starts from the processor-wide setting and can be turned off below for this
          // group only.
          boolean canDelete = _glp.isDeleteFileAfterProcessing();

          // Null means every group has already been handed out, so the worker ends after this
          // pass.
          if (fileInfos == null) {
            keepRunning = false;
          }

          // if nothing is left ; stop
          if (keepRunning) {
            FileDataReader fileReader = new FileDataReader(fileInfos);
            // One analyzer reads every file in the group through a single reader, so the group
            // yields one combined result.
            LogAnalyzer2 analyzer = new DefaultEngineLogAnalyzer(fileReader, _glp.useMultiLevelUrls);
            iFileName = analyzer.getAbsoluteInputFileName();
            List<String> iFiles =
                    ((DefaultEngineLogAnalyzer) analyzer).getAllInputFileNames();
            // Recomputes the group name from the analyzer's input file name, so results and
            // settings are keyed the same way as the grouping in process().
            String tmpFileName =
                _glp.getPublicAccessFileName(analyzer.getInputFileName());

            System.out.println("GenericEngineLogProcessor2 processing "
                               + iFileName);
            // Settings are applied before processing, using the group name and the "pa." prefix,
            // so they affect this run.
            _glp.applySpecificSettings(tmpFileName, analyzer, "pa.");
            // The counter goes up before processing, so groups that later fail or time out are
            // still counted.
            _glp.incrementNumberOfFilesProcessed();

            // process
            long tout = _glp.getForceTimeOut();
            // The forced timeout is passed through unchanged and used as milliseconds by
            // processFile.
            processFile(analyzer, tout);

            // if nomatchData
            if (((DefaultEngineLogAnalyzer) analyzer).hasNoMatchData()) {
              canDelete = false;
              NoMatchData nmd = new NoMatchData();
              nmd.setNoMatchFileName(analyzer.getInputFileName());
              nmd.setMatchCount(analyzer.getMatchCount());
              nmd.setNoMatchCount(((DefaultLogAnalyzer)analyzer).getNoMatchCount());
              _glp.addToNoMatchData(analyzer.getInputFileName(), nmd);
            }

            // Only groups with matched data get an HTML page and an entry in the processed data
            // under their group name.
            if (analyzer.hasData()) {
              // write to HTML
              analyzer.writeToHtml();
              GenericLogProcessedData glpd = analyzer.getProcessedData();
              _glp.addToPublicAccessProcessedData(tmpFileName, glpd);
            } else {
              System.out.println("No matching data in file: " + iFileName);
            }

            if (canDelete) {
              // Deletion covers every file in the group, not only the first one. It is reached
              // only when processing returned normally and there was no no-match data.
              new FileCleanerThread(iFiles);
            }
            System.out.println("Processing " + iFileName + " in: "
                               + (System.currentTimeMillis() - time1) + " ms");
          }
        } catch (Exception e) {
          // A TimeoutException from processFile is recorded under the input name, which is still
          // null if the failure came before the name was read.
          if (e instanceof TimeoutException) {
            _glp.addToTimeoutList(iFileName);
          }
          System.out.println("EXCEPTION in processing  file: " + iFileName);
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Gives the 18 column headings. getHtmlRow emits exactly 18 cells per row in the same order, so
   * the two must change together.
   */
  protected String getTableHeadings() {
    String result = "<thead>\n";
    result = result + "<tr>\n";
    result = result + "<th style=\"padding: 0; margin: 0;\"></th>\n";
    result = result + "<th>Group ID" + "</th>\n";
    result = result + "<th>Log File" + "</th>\n";
    result = result + "<th>Throughput (req/s)" + "</th>\n";
    result = result + "<th>Count" + "</th>\n";
    result = result + "<th>Mean (ms)" + "</th>\n";
    result = result + "<th>Min (ms)" + "</th>\n";
    result = result + "<th>Max (ms)" + "</th>\n";
    result = result + "<th>Median (ms)" + "</th>\n";
    result = result + "<th>90 Percentile (ms)" + "</th>\n";
    result = result + "<th>Std. Deviation" + "</th>\n";
    result = result + "<th>Avg KBytes" + "</th>\n";
    result = result + "<th>Total KBytes" + "</th>\n";
    result = result + "<th>Http 200s" + "</th>\n";
    result = result + "<th>Http 300s" + "</th>\n";
    result = result + "<th>Http 400s" + "</th>\n";
    result = result + "<th>Http 500s" + "</th>\n";
    result = result + "<th>% Count (value > 100ms)" + "</th>\n";
    result = result + "</tr>\n";
    result = result + "</thead>\n";
    return result;
  }

  /**
   * Renders one group. A single-entry group gives one linked row. A group of any other size,
   * including zero, gives a total row, one child row per entry and an "Average Per Machine" row.
   * Entries are addressed with 1-based indexes.
   */
  protected String getHtmlRow(GenericLogProcessedData gpd, int cnt,
                              String fileName) throws Exception {
    String result = "";
    // The last column is the share of requests over 100 ms, expressed as a percentage. For
    // example, 25 of 200 gives 12.5. Since 100.0 makes the arithmetic double, a count of zero
    // yields NaN or Infinity instead of throwing.
    if (gpd.getSize() == 1) {
      PerformanceData pd = gpd.getPerformanceData(1);
      result = result + "<tr class=\"even\"> \n <td> </td> \n";
      result = result + "<td> " + cnt + " </td>\n";
      result =
          result + "<td title=\"" + gpd.getAbsoluteFileName(1) + "\">" 
          + "<a href=\"" + gpd.getProcessedFileName(1) + "\">" + fileName + "</a>"
          + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager.truncateNumberToThreeDigits(pd.getThroughput())
              + " </td>\n";
      result = result + "<td> " + pd.getCount() + " </td>\n";
      result =
          result + "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getMean())
              + " </td>\n";
      result = result + "<td> " + pd.getMin() + " </td>\n";
      result = result + "<td> " + pd.getMax() + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager.truncateNumberToThreeDigits(pd.getMedian())
              + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager.truncateNumberToThreeDigits(pd.getNintyPercentile())
              + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager
                  .truncateNumberToThreeDigits(pd.getStandardDeviation()) + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager.truncateNumberToThreeDigits(pd.getAverageBytes())
              + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager.truncateNumberToThreeDigits(pd.getTotalBytes())
              + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager
                  .truncateNumberToThreeDigits(pd.getHttpTwoHundreds()) + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager
                  .truncateNumberToThreeDigits(pd.getHttpThreeHundreds())
              + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager
                  .truncateNumberToThreeDigits(pd.getHttpFourHundreds())
              + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager
                  .truncateNumberToThreeDigits(pd.getHttpFiveHundreds())
              + " </td>\n";

      result =
          result + "<td> "
              + PerformanceManager.truncateNumberToThreeDigits(pd
                  .getPercentCountGreaterThan100() * 100.0 / pd.getCount())
              + " </td>\n";
      result = result + "</tr>\n";
    } else {
      PerformanceData pd = gpd.getTotalPerformanceData();
      // The total row links nowhere. Its per-entry breakdown follows as rows with the
      // "expand-child" class.
      result = result + "<tr class=\"even\"> \n <td class=\"collapsible\"> </td> \n";
      result = result + "<td> " + cnt + " </td>\n";
      result =
          result + "<td title=\"" + "Multiple Entries" + "\">" + fileName
              + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager.truncateNumberToThreeDigits(pd.getThroughput())
              + " </td>\n";
      result = result + "<td> " + pd.getCount() + " </td>\n";
      result =
          result + "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd.getMean())
              + " </td>\n";
      result = result + "<td> " + pd.getMin() + " </td>\n";
      result = result + "<td> " + pd.getMax() + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager.truncateNumberToThreeDigits(pd.getMedian())
              + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager.truncateNumberToThreeDigits(pd.getNintyPercentile())
              + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager
                  .truncateNumberToThreeDigits(pd.getStandardDeviation()) + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager.truncateNumberToThreeDigits(pd.getAverageBytes())
              + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager.truncateNumberToThreeDigits(pd.getTotalBytes())
              + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager
                  .truncateNumberToThreeDigits(pd.getHttpTwoHundreds()) + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager
                  .truncateNumberToThreeDigits(pd.getHttpThreeHundreds())
              + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager
                  .truncateNumberToThreeDigits(pd.getHttpFourHundreds())
              + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager
                  .truncateNumberToThreeDigits(pd.getHttpFiveHundreds())
              + " </td>\n";

      result =
          result + "<td> "
              + PerformanceManager.truncateNumberToThreeDigits(pd
                  .getPercentCountGreaterThan100() * 100.0 / pd.getCount())
              + " </td>\n";
      result = result + "</tr>\n";

      int size = gpd.getSize();
      for (int i = 0; i < size; ++i) {
        PerformanceData pd1 = gpd.getPerformanceData(i + 1);
        result =
            result + "<tr class=\"expand-child\"> \n <td> </td>\n";
        // Each child row adds the host name taken from the entry's first absolute file name. For
        // example, "engine_public_access_app01" with host "h1" becomes
        // "engine_public_access_app01_h1", and no suffix is added when no host is found.
        String hName = extractHostName(gpd.getFirstAbsoluteFileName(i + 1));
        if (!hName.equals("")) {
          hName = "_" + hName;
        }

        result = result + "<td>  </td>\n";
        result =
            result + "<td title=\"" + gpd.getAbsoluteFileName(i + 1) + "\">" 
            + "<a href=\"" + gpd.getProcessedFileName(i + 1) + "\">" + fileName 
            + hName + "</a>"
            + " </td>\n";
        result =
            result
                + "<td> "
                + PerformanceManager
                    .truncateNumberToThreeDigits(pd1.getThroughput())
                + " </td>\n";
        result = result + "<td> " + pd1.getCount() + " </td>\n";
        result =
            result
                + "<td> "
                + PerformanceManager.truncateNumberToThreeDigits(pd1.getMean())
                + " </td>\n";
        result = result + "<td> " + pd1.getMin() + " </td>\n";
        result = result + "<td> " + pd1.getMax() + " </td>\n";
        result =
            result
                + "<td> "
                + PerformanceManager.truncateNumberToThreeDigits(pd1.getMedian())
                + " </td>\n";
        result =
            result
                + "<td> "
                + PerformanceManager
                    .truncateNumberToThreeDigits(pd1.getNintyPercentile())
                + " </td>\n";
        result =
            result
                + "<td> "
                + PerformanceManager
                    .truncateNumberToThreeDigits(pd1.getStandardDeviation())
                + " </td>\n";
        result =
            result
                + "<td> "
                + PerformanceManager
                    .truncateNumberToThreeDigits(pd1.getAverageBytes())
                + " </td>\n";
        result =
            result
                + "<td> "
                + PerformanceManager
                    .truncateNumberToThreeDigits(pd1.getTotalBytes()) + " </td>\n";
        result =
            result
                + "<td> "
                + PerformanceManager
                    .truncateNumberToThreeDigits(pd1.getHttpTwoHundreds())
                + " </td>\n";
        result =
            result
                + "<td> "
                + PerformanceManager
                    .truncateNumberToThreeDigits(pd1.getHttpThreeHundreds())
                + " </td>\n";
        result =
            result
                + "<td> "
                + PerformanceManager
                    .truncateNumberToThreeDigits(pd1.getHttpFourHundreds())
                + " </td>\n";
        result =
            result
                + "<td> "
                + PerformanceManager
                    .truncateNumberToThreeDigits(pd1.getHttpFiveHundreds())
                + " </td>\n";
        result =
            result
                + "<td> "
                + PerformanceManager.truncateNumberToThreeDigits(pd1
                    .getPercentCountGreaterThan100() * 100.0 / pd1.getCount())
                + " </td>\n";
        result = result + "</tr>\n";
      }
      // The final child row shows the per-machine figures that the group data provides, labeled
      // instead of linked.
      PerformanceData pd2 = gpd.getPerMachinePerformanceData();
      result = result + "<tr class=\"expand-child\"> \n <td> </td>\n";
      result = result + "<td>  </td>\n";
      result =
          result + "<td> " + "Average Per Machine" + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager.truncateNumberToThreeDigits(pd2.getThroughput())
              + " </td>\n";
      result = result + "<td> " + pd2.getCount() + " </td>\n";
      result =
          result + "<td> " + PerformanceManager.truncateNumberToThreeDigits(pd2.getMean())
              + " </td>\n";
      result = result + "<td> " + pd2.getMin() + " </td>\n";
      result = result + "<td> " + pd2.getMax() + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager.truncateNumberToThreeDigits(pd2.getMedian())
              + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager.truncateNumberToThreeDigits(pd2.getNintyPercentile())
              + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager
                  .truncateNumberToThreeDigits(pd2.getStandardDeviation()) + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager.truncateNumberToThreeDigits(pd2.getAverageBytes())
              + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager.truncateNumberToThreeDigits(pd2.getTotalBytes())
              + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager
                  .truncateNumberToThreeDigits(pd2.getHttpTwoHundreds()) + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager
                  .truncateNumberToThreeDigits(pd2.getHttpThreeHundreds())
              + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager
                  .truncateNumberToThreeDigits(pd2.getHttpFourHundreds())
              + " </td>\n";
      result =
          result + "<td> "
              + PerformanceManager
                  .truncateNumberToThreeDigits(pd2.getHttpFiveHundreds())
              + " </td>\n";

      result =
          result + "<td> "
              + PerformanceManager.truncateNumberToThreeDigits(pd2
                  .getPercentCountGreaterThan100() * 100.0 / pd2.getCount())
              + " </td>\n";
      result = result + "</tr>\n";
    }
    return result;
  }

  /**
   * Parses the command line, configures a processor through its setters, runs process() and prints
   * the elapsed time.
   */
  public static void main(String[] args) {
    // Create a Parser
    String usageInfo = "Options";
    Options options = new Options();
    options
        .addOption("f", true,
                   "Comma separated File locations of the log file to be processed");
    options
        .addOption("d", true,
                   "Comma separated list of directories from where to process the log files");
    options.addOption("t", true, "Number of threads to process logs");
    options.addOption("p", true, "Name of the property file");
    options.addOption("mop", false, "If plot upto minute data Only");
    options.addOption("o", true, "Output directory");
    options.addOption("begin", true, "Begin Filter Time");
    options.addOption("duration", true, "Filter duration");
    options.addOption("timeout", true, "Time out for process");
    options.addOption("end", true, "End Filter Time");
    options.addOption("pattern", true, "Pattern");
    options.addOption("csv", false, "If Export Summary to CSV format");
    options
        .addOption("export", false,
                   "If Export detailed data to export format");
    options.addOption("exportdir", true,
                      "Output directory for export data");
    options.addOption("dlf", false, "Display Log Files Processed");
    options.addOption("del", false, "Delete Files after processing");
    options.addOption("to", true, "Timeout per file");
    options.addOption("usemultilevel", true, "If parse the urls to multilevel");
    CommandLine cmd = null;

    CommandLineParser parser = new PosixParser();
    // Parse the program arguments
    try {
      // An unparseable command line ends the program with status 1.
      cmd = parser.parse(options, args);
    } catch (ParseException e) {
      System.err.println("Error parsing arguments");
      e.printStackTrace();
      System.exit(1);
    }
    // Set the appropriate variables based on supplied
    // options
    if (!(cmd.hasOption("f") || cmd.hasOption("d"))) {
      System.out
          .println("At least one of the options -d or -f is required");
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(usageInfo, options);
      System.exit(1);
    }

    String lFile = null;
    if (cmd.hasOption("f")) {
      lFile = cmd.getOptionValue("f").trim();
    }

    String[] lFiles = null;
    // Lists are split on commas, and each entry is trimmed only when it is added.
    if (!StringParseUtility.isEmptyOrNull(lFile)) {
      lFiles = lFile.split(",");
    }

    String iDir = null;
    if (cmd.hasOption("d")) {
      iDir = cmd.getOptionValue("d").trim();
    }

    String[] iDirs = null;
    if (!StringParseUtility.isEmptyOrNull(iDir)) {
      iDirs = iDir.split(",");
    }

    String pFileName = null;
    if (cmd.hasOption("p")) {
      pFileName = cmd.getOptionValue("p").trim();
    }

    boolean multiLevel = false;
    // The option takes a value, and only "true" in any letter case turns multi-level URLs on.
    if (cmd.hasOption("usemultilevel")) {
      String multiLevelValue = cmd.getOptionValue("usemultilevel").trim();
      if (multiLevelValue != null &&
          "true".equalsIgnoreCase(multiLevelValue.trim())) {
        multiLevel = true;
      }
    }

    String outDir = null;
    if (cmd.hasOption("o")) {
      outDir = cmd.getOptionValue("o").trim();
    }

    // Defaults to 5 threads, and a value that cannot be parsed falls back to 1 thread.
    int numThreads = 5;
    if (cmd.hasOption("t")) {
      try {
        numThreads = Integer.parseInt(cmd.getOptionValue("t").trim());
      } catch (NumberFormatException e) {
        e.printStackTrace();
        numThreads = 1;
      }
    }

    String beginStr = null;
    if (cmd.hasOption("begin")) {
      beginStr = cmd.getOptionValue("begin").trim();
    }

    String endStr = null;
    if (cmd.hasOption("end")) {
      endStr = cmd.getOptionValue("end").trim();
    }

    // The duration stays at -1 when it is absent or unparseable, and that value is passed on
    // unchanged to setDefaultFilterCondition.
    long duration = -1;
    if (cmd.hasOption("duration")) {
      try {
        duration = Long.parseLong(cmd.getOptionValue("duration").trim());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // This overall timeout is applied only when positive, and process() treats it as seconds.
    long tout = -1;
    if (cmd.hasOption("timeout")) {
      try {
        tout = Long.parseLong(cmd.getOptionValue("timeout").trim());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    String patt = null;
    if (cmd.hasOption("pattern")) {
      patt = cmd.getOptionValue("pattern").trim();
    }

    boolean plotMinuteOnly = false;
    if (cmd.hasOption("mop")) {
      plotMinuteOnly = true;
    }

    boolean exportToCsv = false;
    if (cmd.hasOption("csv")) {
      exportToCsv = true;
    }

    String exportD = null;
    if (cmd.hasOption("exportdir")) {
      exportD = cmd.getOptionValue("exportdir").trim();
    }

    boolean exportDetailedData = false;
    if (cmd.hasOption("export")) {
      exportDetailedData = true;
    }

    boolean dlf = false;
    if (cmd.hasOption("dlf")) {
      dlf = true;
    }

    boolean del = false;
    if (cmd.hasOption("del")) {
      del = true;
    }

    long ftout = -1;
    // An unparseable per-file timeout is silently ignored, which leaves the limit off.
    if (cmd.hasOption("to")) {
      try {
        ftout = Long.parseLong(cmd.getOptionValue("to").trim());
      } catch (Exception e) {

      }
    }

    long time1 = System.currentTimeMillis();
    try {
      // The property file name may be null when -p is missing, and it is passed on unchanged.
      GenericEngineLogProcessor2 glp = new GenericEngineLogProcessor2(pFileName);
      glp.setExportDataToCsv(exportToCsv);
      glp.setExportDetailedData(exportDetailedData);
      glp.setExportOutputDir(exportD);
      glp.setDeleteFileAfterProcessing(del);
      glp.setUseMultiLevelUrls(multiLevel);

      if (ftout > 0) {
        glp.setForceTimeOut(ftout);
      }

      if (dlf) {
        glp.setDisplayLogFilesProcessed(dlf);
      }

      // Replaces the engine file-name pattern the constructor set.
      if (patt != null) {
        // Replaces the engine file name pattern the constructor set.
        glp.setPattern(patt);
      }

      if (iDirs != null) {
        for (int i = 0; i < iDirs.length; ++i) {
          System.out.println("Adding dir: " + iDirs[i]);
          glp.addInputDirectory(iDirs[i].trim());
        }
      }

      if (lFiles != null) {
        for (int i = 0; i < lFiles.length; ++i) {
          glp.addFile(lFiles[i].trim());
        }
      }

      if (plotMinuteOnly) {
        glp.setMinuteOnlyPlot(plotMinuteOnly);
      }

      if (tout > 0) {
        glp.setTimeOut(tout);
      }
      // The output folder, time filter and thread count are all set before process(), which reads
      // them when it runs.
      glp.setDefaultOutputFolder(outDir);
      glp.setNumberOfThreads(numThreads);
      glp.setDefaultFilterCondition(beginStr, endStr, duration);
      glp.process();
    } catch (Exception e) {
      e.printStackTrace();
    }

    System.out.println("GenericEngineLogProcessor2 took "
                       + (System.currentTimeMillis() - time1) + " ms");
    // Exits with status 0 even after an exception. System.exit also ends any worker threads still
    // running after a forced timeout.
    System.exit(0);
  }
}
