/*
 * Gathers baseline and current input sources (local files, directory trees, or HTTP listing
 * pages), filters them, and reads each one in parallel into DiffData records keyed by a derived
 * file name; subclasses then compare the two sides, and the result can be rendered as an HTML
 * summary. process() runs the steps in order: processDataFilesInformation fills baseFiles and
 * currFiles from the configured directory and file lists, filterDataSources turns the surviving
 * names into two DataAccess queues, load runs LoadDataThread workers that drain those queues into
 * _baseDiffData and _currDiffData, and compare() finishes. writeToHtml is called separately and
 * reads diffComparison's current-only, baseline-only and common maps. The result maps are shared
 * between workers and guarded by static lock objects.
 */
package com.linkedin.performance.diff;

import com.linkedin.performance.fetcher.HttpLogFetcher;
import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.DataAccess;
import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses implement compare(), which process() calls only after every loader worker has
 * terminated, so the diff-data maps are complete by then.
 */
public abstract class AbstractDiffProcessor implements DiffProcessor {
  /**
   * Input directories and explicit files per side; each list stays null until a set or add method
   * runs, and getAllFileNames skips a null list.
   */
  protected List<String> _currDirectory = null;
  protected List<String> _currFiles = null;

  protected List<String> _baseDirectory = null;
  protected List<String> _baseFiles = null;

  /**
   * Shared by all instances and restricted to names ending in ".export" by the static block; it is
   * only applied if a caller passes it to setFilterCondition.
   */
  protected static final FilterCondition defaultFilterCondition = new StringFilterCondition();
  protected FilterCondition filterCondition = null;

  protected Map<String, String> allProperties = new HashMap<String, String>();

  /**
   * Worker count for load(): even task indexes read baseline, odd ones read current, so the
   * default of 2 gives one worker per side.
   */
  protected int _numThreads = 2;
  /**
   * Keyed by the name addDiffData derives; a second source yielding the same key replaces the
   * first.
   */
  protected Map<String, DiffData> _currDiffData = new HashMap<String, DiffData>();
  protected Map<String, DiffData> _baseDiffData = new HashMap<String, DiffData>();

  /**
   * addComparisonData treats the sum of these two codes (3) as data common to both versions.
   */
  protected static final int VERSION_CURRENT = 1;
  protected static final int VERSION_BASE = 2;

  protected DataAccess _baseData = null;
  protected DataAccess _currentData = null;

  /**
   * Static, so the locks are shared by every processor instance, not only by the workers of one.
   */
  protected static final Object _synObj = new Object();
  protected static final Object _synObj1 = new Object();

  /**
   * Metadata entry looked up first when deriving a diff-data key; the source path or URL is the
   * fallback.
   */
  protected String META_KEY_NAME = "Log File";

  protected GenericDiffComparison diffComparison = new GenericDiffComparison();
  /**
   * Captures the target of each anchor written exactly as <a href="...">, which getAllFilesFromUrl
   * treats as one entry of a listing page.
   */
  protected static Pattern linkPattern = Pattern.compile("<a href=\"([^\"]*)\">");

  /**
   * Keys are absolute file paths or full URLs and values are always null, so the maps act as
   * de-duplicating sets of sources.
   */
  protected Map<String, String> baseFiles = new HashMap<String, String>();
  protected Map<String, String> currFiles = new HashMap<String, String>();
  protected String csvDelimiter = ",";

  /**
   * fileNameExtractPattern shapes the keys built by getFileName; fileKeyExtractPattern shapes
   * those built by getFileKey.
   */
  protected Pattern fileNameExtractPattern = null;
  protected Pattern fileKeyExtractPattern = null;

  /**
   * Handed to every reader through setDetails after it has read its source.
   */
  protected Map<String, String[]> tableRowKeys = null;

  /**
   * Comparison results per category, filled through addComparisonData under _synObj1.
   */
  protected Map<String, GenericDiffComparisonData> _baseCompData = new HashMap<String, GenericDiffComparisonData>();
  protected Map<String, GenericDiffComparisonData> _currCompData = new HashMap<String, GenericDiffComparisonData>();
  protected Map<String, GenericDiffComparisonData> _commonCompData = new HashMap<String, GenericDiffComparisonData>();

  protected String subFolder = "";
  protected String outputFileName = null;
  protected String outputDir = null;
  protected String absOutputFileName = null;
  protected String absOutputSubfolder = null;

  protected Map<Integer, String> comparableHeaderMap = null;
  protected Map<Integer, String> nonComparableHeaderMap = null;

  protected int comparableDefaultSortColum = -1;
  protected int nonComparableDefaultSortColum = -1;

  protected String summaryTitle = null;

  protected String currentVersion = null;
  protected String baselineVersion = null;

  public String getCsvDelimiter() {
    return csvDelimiter;
  }

  public void setCsvDelimiter(String csvDelimiter) {
    this.csvDelimiter = csvDelimiter;
  }

  /**
   * A value of zero or below makes each source be read on the worker itself with no time limit.
   */
  protected long forceTimeOutInMs = -1;

  public AbstractDiffProcessor() {
  }

  public long getForceTimeOutInMs() {
    return forceTimeOutInMs;
  }

  /**
   * Force timeout action.
   *
   * @param forceTimeOutInMs
   *          long value
   */
  public void setForceTimeOutInMs(long forceTimeOutInMs) {
    this.forceTimeOutInMs = forceTimeOutInMs;
  }

  static {
    // Registers the ".export" include pattern on the shared default condition once, when the class
    // is loaded.
    List<String> includePatterns = new ArrayList<String>();
    includePatterns.add("^.*\\.export$");
    ((StringFilterCondition) defaultFilterCondition).addIncludePatterns(includePatterns);
  }

  public String getCurrentVersion() {
    return currentVersion;
  }

  public void setCurrentVersion(String currentVersion) {
    this.currentVersion = currentVersion;
  }

  public String getBaselineVersion() {
    return baselineVersion;
  }

  public void setBaselineVersion(String baselineVersion) {
    this.baselineVersion = baselineVersion;
  }

  public String getSummaryTitle() {
    return summaryTitle;
  }

  public void setSummaryTitle(String summaryTitle) {
    this.summaryTitle = summaryTitle;
  }

  public int getComparableDefaultSortColum() {
    return comparableDefaultSortColum;
  }

  public void setComparableDefaultSortColum(int comparableDefaultSortColum) {
    this.comparableDefaultSortColum = comparableDefaultSortColum;
  }

  public int getNonComparableDefaultSortColum() {
    return nonComparableDefaultSortColum;
  }

  public void setNonComparableDefaultSortColum(int nonComparableDefaultSortColum) {
    this.nonComparableDefaultSortColum = nonComparableDefaultSortColum;
  }

  public Pattern getFileNameExtractPattern() {
    return fileNameExtractPattern;
  }

  public void setFileNameExtractPattern(Pattern fileNameExtractPattern) {
    this.fileNameExtractPattern = fileNameExtractPattern;
  }

  public Pattern getFileKeyExtractPattern() {
    return fileKeyExtractPattern;
  }

  public void setFileKeyExtractPattern(Pattern fileKeyExtractPattern) {
    this.fileKeyExtractPattern = fileKeyExtractPattern;
  }

  public Map<Integer, String> getComparableHeaderMap() {
    return comparableHeaderMap;
  }

  public void setComparableHeaderMap(Map<Integer, String> comparableHeaderMap) {
    this.comparableHeaderMap = comparableHeaderMap;
  }

  public Map<Integer, String> getNonComparableHeaderMap() {
    return nonComparableHeaderMap;
  }

  public void setNonComparableHeaderMap(Map<Integer, String> nonComparableHeaderMap) {
    this.nonComparableHeaderMap = nonComparableHeaderMap;
  }

  public String getAbsOutputSubfolder() {
    // Rebuilt on every call: outputDir "/out" with subFolder "run1" gives "/out/run1" on a
    // slash-separated system, and an empty or null subFolder gives just "/out".
    absOutputSubfolder = getOutputDir() + (StringParseUtility.isEmptyOrNull(getSubFolder()) ? "" : File.separator + getSubFolder());
    return absOutputSubfolder;
  }

  public String getSubFolder() {
    return subFolder;
  }

  public void setSubFolder(String subFolder) {
    this.subFolder = subFolder;
  }

  public String getOutputFileName() {
    // Falls back to a fixed report name when none was set.
    if (outputFileName == null) {
      return "log_diff_summary.html";
    }
    return outputFileName;
  }

  public void setOutputFileName(String outputFileName) {
    this.outputFileName = outputFileName;
  }

  public String getOutputDir() {
    if (outputDir == null) {
      // The absolute path of an empty-named File is the current working directory.
      return new File("").getAbsolutePath();
    }
    return outputDir;
  }

  public void setOutputDir(String outputDir) {
    this.outputDir = outputDir;
  }

  public String getAbsOutputFileName() {
    // Rebuilt on every call, e.g. "/out" plus the default name gives "/out/log_diff_summary.html".
    absOutputFileName = getOutputDir() + File.separator + getOutputFileName();
    return absOutputFileName;
  }

  public void setTableRowKeys(Map<String, String[]> tableRowKeys) {
    this.tableRowKeys = tableRowKeys;
  }

  public Map<String, String[]> getTableRowKeys() {
    return tableRowKeys;
  }

  public static FilterCondition getDefaultFilterCondition() {
    return defaultFilterCondition;
  }

  /**
   * Compiles the text at once, so an invalid expression throws PatternSyntaxException here rather
   * than during loading.
   */
  public void setFileNameExtractPattern(String pattern) {
    fileNameExtractPattern = Pattern.compile(pattern);
  }

  public void setFilterCondition(FilterCondition condition) {
    filterCondition = condition;
  }

  protected boolean isFilterable(String value) throws Exception {
    // A true result means the name is dropped in filterDataSources; with no condition set, nothing
    // is dropped.
    if (filterCondition == null) {
      return false;
    }
    return filterCondition.isFilterable(value);
  }

  /**
   * Type 3 (current plus base) stores into the common map; null key or data, and any other type,
   * are ignored without error.
   */
  protected void addComparisonData(String key, GenericDiffComparisonData data, int type) {
    synchronized (_synObj1) {
      if ((data != null) && (key != null)) {
        if (type == VERSION_BASE) {
          _baseCompData.put(key, data);
        } else if (type == VERSION_CURRENT) {
          _currCompData.put(key, data);
        } else if (type == VERSION_CURRENT + VERSION_BASE) {
          _commonCompData.put(key, data);
        }
      }
    }
  }

  protected void addDiffData(DiffData diffData, int versionType) {
    // Key comes from the "Log File" metadata if present, else from the source, and is then reduced
    // by getFileName, e.g. "/logs/a/run.csv" becomes "run.csv" when no extract pattern is set.
    String key = diffData.getMetadata(META_KEY_NAME);
    if (key == null) {
      key = diffData.getFileOrUrl();
    }
    key = getFileName(key);
    // A null key, possible only when both the metadata and the source are null, means the data is
    // not recorded.
    if (key != null) {
      synchronized (_synObj) {
        if (versionType == VERSION_CURRENT) {
          _currDiffData.put(key, diffData);
        } else if (versionType == VERSION_BASE) {
          _baseDiffData.put(key, diffData);
        }
      }
    }
  }

  /**
   * Without a pattern, returns the text after the last slash, or the value unchanged if there is
   * none. With a pattern, returns the concatenation of all capture groups of the first match, e.g.
   * "(\w+)-(\d+)" on "x/app-12.csv" gives "app12"; a pattern with no groups gives an empty string,
   * and no match returns the value unchanged.
   */
  protected String getFileName(String value) {
    if (value == null) {
      return null;
    }

    if (fileNameExtractPattern == null) {
      if (value.indexOf("/") != -1) {
        return value.substring(value.lastIndexOf("/") + 1);
      }
    } else {
      Matcher matcher = fileNameExtractPattern.matcher(value);
      if (matcher.find()) {
        String result = "";
        for (int i = 0; i < matcher.groupCount(); i++) {
          result += matcher.group(i + 1);
        }
        return result;
      }
    }
    return value;
  }

  /**
   * Unlike getFileName, always strips the directory part first and only then applies
   * fileKeyExtractPattern to the remaining name, concatenating its groups the same way.
   */
  protected String getFileKey(String value) {
    String result = value;
    if (result == null) {
      return null;
    }
    if (result.indexOf("/") != -1) {
      result = result.substring(result.lastIndexOf("/") + 1);
    }

    if (fileKeyExtractPattern != null) {
      Matcher matcher = fileKeyExtractPattern.matcher(result);
      if (matcher.find()) {
        String result1 = "";
        for (int i = 0; i < matcher.groupCount(); i++) {
          result1 += matcher.group(i + 1);
        }
        return result1;
      }
    }

    return result;
  }

  /**
   * Collects every candidate source for both sides before any filtering.
   */
  protected void processDataFilesInformation() {
    getAllFileNames(baseFiles, _baseDirectory, _baseFiles);
    getAllFileNames(currFiles, _currDirectory, _currFiles);
  }

  /**
   * Keeps each name for which isFilterable is false; a name whose check throws is logged and left
   * out. The resulting order follows HashMap iteration and is not sorted.
   */
  protected void filterDataSources() {
    List<String> b = new ArrayList<String>();
    List<String> c = new ArrayList<String>();
    for (String fileName : baseFiles.keySet()) {
      try {
        if ((!isFilterable(fileName)) && (!b.contains(fileName))) {
          b.add(fileName);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    for (String fileName : currFiles.keySet()) {
      try {
        if ((!isFilterable(fileName)) && (!c.contains(fileName))) {
          c.add(fileName);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // DataAccess takes arrays, so the kept names are copied over.
    String[] bStrs = new String[b.size()];
    int cnt = 0;
    for (String fileName : b) {
      bStrs[cnt] = fileName;
      cnt++;
    }

    String[] cStrs = new String[c.size()];
    cnt = 0;
    for (String fileName : c) {
      cStrs[cnt] = fileName;
      cnt++;
    }

    try {
      // If construction fails the field keeps its earlier value, null on a first run, and the
      // baseline worker then reads nothing.
      _baseData = new DataAccess(bStrs, 1);
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      _currentData = new DataAccess(cStrs, 1);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Always sets the output folder, but sets versions only when configured, so a LogData keeps its
   * own version values otherwise.
   */
  public void loadSpecificSettings(LogData logData) {
    logData.setOutputFolder(getAbsOutputSubfolder());

    if (getCurrentVersion() != null) {
      logData.setCurrentVersion(getCurrentVersion());
    }

    if (getBaselineVersion() != null) {
      logData.setBaselineVersion(getBaselineVersion());
    }
  }

  /**
   * Order matters: the maps must be filled before filtering builds the queues, and load must
   * finish before compare runs.
   */
  public void process() {

    processDataFilesInformation();

    filterDataSources();

    load();
    compare();
  }

  public void setNumberOfThreads(int number) {
    // Values of 2 or less are ignored, so the count never drops below one worker per side.
    if (number > 2) {
      _numThreads = number;
    }
  }

  /**
   * Replaces any earlier directory list; a null argument leaves an empty list.
   */
  public void setCurrentInputDirectory(String dir) {
    _currDirectory = new ArrayList<String>();
    if (dir != null) {
      _currDirectory.add(dir);
    }
  }

  /**
   * Appends to the existing list, creating it on first use.
   */
  public void addCurrentInputDirectory(String dir) {
    if (_currDirectory == null) {
      _currDirectory = new ArrayList<String>();
    }
    if (dir != null) {
      _currDirectory.add(dir);
    }
  }

  public void setBaselineInputDirectory(String dir) {
    _baseDirectory = new ArrayList<String>();
    if (dir != null) {
      _baseDirectory.add(dir);
    }
  }

  public void addBaselineInputDirectory(String dir) {
    if (_baseDirectory == null) {
      _baseDirectory = new ArrayList<String>();
    }
    if (dir != null) {
      _baseDirectory.add(dir);
    }
  }

  public void addCurrentFile(String file) {
    if (_currFiles == null) {
      _currFiles = new ArrayList<String>();
    }
    if (file != null) {
      _currFiles.add(file);
    }
  }

  public void addBaselineFile(String file) {
    if (_baseFiles == null) {
      _baseFiles = new ArrayList<String>();
    }
    if (file != null) {
      _baseFiles.add(file);
    }
  }

  protected void getAllFileNames(Map<String, String> allFiles, List<String> dirs, List<String> files) {
    // get all files from dirs
    File dir = null;
    if (dirs != null) {
      for (String key : dirs) {
        if (key.startsWith("http://") || key.startsWith("https://")) {
          getAllFilesFromUrl(key, allFiles);
        } else {
          dir = new File(key);
          getAllFilesFromDir(dir, allFiles);
        }
      }
    }

    // add all files;
    File file = null;
    if (files != null) {
      for (String fileName : files) {
        if (fileName.startsWith("http://") || fileName.startsWith("https://")) {
          getAllFilesFromUrl(fileName, allFiles);
        } else {
          file = new File(fileName);
          getAllFilesFromDir(file, allFiles);
        }
      }
    }
  }

  protected abstract void compare();

  protected void getAllFilesFromUrl(String url, Map<String, String> allFiles) {
    String tUrl = url;
    if (tUrl != null) {
      if (tUrl.endsWith("/")) {
        tUrl = tUrl.substring(0, tUrl.length() - 1);
      }
      HttpLogFetcher fetcher;
      try {
        fetcher = new HttpLogFetcher();
        String text = fetcher.fetch(tUrl);
        if (text != null) {
          Matcher matcher = linkPattern.matcher(text);
          while (matcher.find()) {
            String tmp = tUrl + "/" + matcher.group(1);
            allFiles.put(tmp.trim(), null);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Recurses through subdirectories and adds regular files by absolute path; a missing path adds
   * nothing.
   */
  protected void getAllFilesFromDir(File dir, Map<String, String> allFiles) {
    if ((dir != null) && (dir.exists())) {
      if (dir.isDirectory()) {
        File[] files = dir.listFiles();
        // listFiles returns null when the directory cannot be read; such a directory is skipped.
        for (int i = 0; (files != null) && (i < files.length); i++) {
          getAllFilesFromDir(files[i], allFiles);
        }
      } else if (dir.isFile()) {
        allFiles.put(dir.getAbsolutePath(), null);
      }
    }
  }

  /**
   * LoadDataThread objects are submitted as Runnables, so run() executes on pool threads. With
   * _numThreads 5, indexes 0, 2 and 4 read baseline and 1 and 3 read current.
   */
  protected void load() {
    ExecutorService threadExecutor = Executors.newFixedThreadPool(_numThreads);
    for (int i = 0; i < _numThreads; i++) {
      try {
        if (i % 2 == 0) {
          threadExecutor.execute(new LoadDataThread(this, VERSION_BASE));
        } else {
          threadExecutor.execute(new LoadDataThread(this, VERSION_CURRENT));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

    // Stops accepting tasks so the pool can terminate once every submitted worker has returned.
    threadExecutor.shutdown();

    // Polls every 500 ms until all workers finish; an interrupt during the sleep is logged and
    // waiting continues.
    while (!threadExecutor.isTerminated()) {
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Builds up to two tables: "INCOMPARABLE DATA" only when current-only or baseline-only entries
   * exist, and "COMPARABLE DATA" only when common entries exist. Both are written into one page at
   * getAbsOutputFileName.
   */
  public void writeToHtml() throws Exception {
    List<PerfUITable> sList = new ArrayList<PerfUITable>();
    if ((diffComparison != null) && ((diffComparison.getCurrentOnly().size() > 0) || (diffComparison.getBaselineOnly().size() > 0))) {
      // One counter numbers current-only rows and then baseline-only rows, so 2 current-only and 1
      // baseline-only entries get numbers 1, 2 and 3.
      int cnt = 0;

      // format incomparable data
      StringBuffer nonComTab = new StringBuffer("");
      nonComTab.append("<table border=\"0\">\n");

      nonComTab.append("<thead>\n" + "<tr>\n");

      nonComTab.append("<th style=\"text-align:center;font-weight:bold\"> Version </th>\n");
      nonComTab.append("<th style=\"text-align:center;font-weight:bold\"> Group Id </th>\n");
      nonComTab.append(diffComparison.getSummaryString());

      nonComTab.append("</tr>\n" + "</thead>\n");
      nonComTab.append("<tbody>\n");

      Map<String, GenericDiffComparisonData> currentOnly = diffComparison.getCurrentOnly();
      // Copying into a TreeMap lists rows in ascending key order.
      currentOnly = new TreeMap<String, GenericDiffComparisonData>(currentOnly);

      for (String key : currentOnly.keySet()) {
        GenericDiffComparisonData comparisonData = currentOnly.get(key);

        nonComTab.append("<tr class=\"even\">\n");

        cnt = cnt + 1;
        // The tooltip shows the configured current version, or the generic label when none is set.
        nonComTab.append("<td style=\"text-align:center;font-weight:bold;color:orange\" title=\"Data found in "
            + (StringParseUtility.isEmptyOrNull(getCurrentVersion()) ? "Current Version" : getCurrentVersion()) + " only\"> C </td>\n");
        nonComTab.append("<td> " + cnt + " </td>\n");
        nonComTab.append("<td> <a href=\"" + comparisonData.getLink() + "\">" + key + "</a> </td>\n");

        nonComTab.append(comparisonData.getSummaryRow());

        nonComTab.append("</tr>\n");
      }

      Map<String, GenericDiffComparisonData> baselineOnly = diffComparison.getBaselineOnly();
      baselineOnly = new TreeMap<String, GenericDiffComparisonData>(baselineOnly);
      for (String key : baselineOnly.keySet()) {
        GenericDiffComparisonData comparisonData = baselineOnly.get(key);

        nonComTab.append("<tr class=\"even\">\n");

        cnt = cnt + 1;
        nonComTab.append("<td style=\"text-align:center;font-weight:bold;color:orange\" title=\"Data found in "
            + (StringParseUtility.isEmptyOrNull(getBaselineVersion()) ? "Baseline Version" : getBaselineVersion()) + " only\"> B</td>\n");
        nonComTab.append("<td> " + cnt + " </td>\n");
        nonComTab.append("<td> <a href=\"" + comparisonData.getLink() + "\">" + key + "</a> </td>\n");

        nonComTab.append(comparisonData.getSummaryRow());

        nonComTab.append("</tr>\n");
      }

      nonComTab.append("</tbody>\n" + " </table>\n");

      // The table becomes sortable only when a header map is configured, and a default sort column
      // is applied only when it is 0 or more.
      PerfUITable uiTab = new PerfUITable();
      uiTab.setSortable(false);
      uiTab.setTitle("INCOMPARABLE DATA");
      if (getNonComparableHeaderMap() != null) {
        uiTab.setSortable(true);
        uiTab.setHeaderMap(getNonComparableHeaderMap());
        if (getNonComparableDefaultSortColum() >= 0) {
          uiTab.setDefaultSortedColumn(getNonComparableDefaultSortColum(), false);
        }
      }
      uiTab.setTable(nonComTab.toString());
      sList.add(uiTab);
    }

    {
      // Common rows leave the version column blank.
      if (diffComparison.getCommon().size() > 0) {
        int cnt = 0;

        // format comparable data
        StringBuffer nonComTab = new StringBuffer("");
        nonComTab.append("<table border=\"0\">\n");

        nonComTab.append("<thead>\n" + "<tr>\n");

        nonComTab.append("<th style=\"text-align:center;font-weight:bold\"> </th>\n");
        nonComTab.append("<th style=\"text-align:center;font-weight:bold\"> Group Id </th>\n");
        nonComTab.append(diffComparison.getSummaryString());

        nonComTab.append("</tr>\n" + "</thead>\n");
        nonComTab.append("<tbody>\n");

        Map<String, GenericDiffComparisonData> common = diffComparison.getCommon();
        common = new TreeMap<String, GenericDiffComparisonData>(common);
        for (String key : common.keySet()) {
          GenericDiffComparisonData comparisonData = common.get(key);
          cnt = cnt + 1;

          nonComTab.append("<tr class=\"even\">\n");

          nonComTab.append("<td>  </td>\n");
          nonComTab.append("<td> " + cnt + " </td>\n");
          nonComTab.append("<td> <a href=\"" + comparisonData.getLink() + "\">" + key + "</a> </td>\n");

          nonComTab.append(comparisonData.getSummaryRow());

          nonComTab.append("</tr>\n");
        }

        nonComTab.append("</tbody>\n" + " </table>\n");

        PerfUITable uiTab = new PerfUITable();
        uiTab.setSortable(false);
        uiTab.setTitle("COMPARABLE DATA");
        uiTab.setTable(nonComTab.toString());

        if (getComparableHeaderMap() != null) {
          uiTab.setSortable(true);
          uiTab.setHeaderMap(getComparableHeaderMap());
          if (getComparableDefaultSortColum() >= 0) {
            uiTab.setDefaultSortedColumn(getComparableDefaultSortColum(), false);
          }
        }
        sList.add(uiTab);
      }
    }

    // The page receives an optional heading, a C/B legend, a separator and then the collected
    // tables, in that order.
    PerfTablePage page = new PerfTablePage();

    if (getSummaryTitle() != null) {
      page.addHtmlContent("<h1> " + getSummaryTitle() + "</h1>\n ", false, false);
    }

    // With current version "r5" and no baseline version, the legend reads "C: Current Version
    // [r5]" and "B: Baseline Version".
    String versionDetails = "<p> " + "<b> C: " + (StringParseUtility.isEmptyOrNull(getCurrentVersion()) ? "Current Version" : "Current Version [" + getCurrentVersion() + "]") + " </b> <br>"
        + "<b> B: " + (StringParseUtility.isEmptyOrNull(getBaselineVersion()) ? "Baseline Version" : "Baseline Version [" + getBaselineVersion() + "]") + "</b> " + "</p>\n ";
    page.addHtmlContent(versionDetails, false, false);

    page.addHtmlContent("<hr> <hr>\n ", false, false);
    page.addTable(sList);
    page.writeTo(getAbsOutputFileName());
  }

  /**
   * Although it extends Thread, load() only runs it as a task inside a pool. Each instance drains
   * the queue for one version.
   */
  public static class LoadDataThread extends Thread {

    private AbstractDiffProcessor _dp = null;
    private int vType = -1;

    public LoadDataThread(AbstractDiffProcessor dp, int versionType) {
      _dp = dp;
      vType = versionType;
    }

    /**
     * Wraps the read in a FutureTask. With a positive timeout it runs on a single-thread executor
     * and waits; on timeout or failure the task is cancelled with an interrupt and the exception
     * is rethrown, so run() logs it and moves on.
     */
    private void readData(final InputDataReader cRead, final String obj, final DiffData cData, long timeoutInMs) throws Exception {
      FutureTask<String> future = new FutureTask<String>(new Callable<String>() {
        public String call() throws Exception {
          LoadDataThread.this.readData(cRead, obj, cData);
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

        executor.shutdown();
      } else {
        // A non-positive timeout reads on the calling worker.
        readData(cRead, obj, cData);
      }
    }

    /**
     * Reads by URL or file path depending on the prefix, then passes the table row keys, stamps
     * the version, has the reader fill cData, and finally registers cData under its derived key.
     */
    private void readData(InputDataReader cRead, String obj, DiffData cData) {
      if (obj.startsWith("http://") || obj.startsWith("https://")) {
        cRead.readFromUrl(obj);
      } else {
        cRead.readFromFile(obj);
      }
      cRead.setDetails(_dp.getTableRowKeys());
      cData.setVersion(vType);
      cRead.setData(cData);

      _dp.addDiffData(cData, vType);
    }

    /**
     * Each worker takes names from its side's queue until nextOnceOnly returns null or the thread
     * is interrupted. Every name gets a fresh DiffData and reader: ".export" names use
     * StagingDataReader and others use CsvDataReader with the configured delimiter.
     */
    @Override
    public void run() {
      boolean keepRunning = true;
      if (vType == VERSION_BASE) {
        if (_dp._baseData != null) {
          while ((keepRunning) && (!Thread.currentThread().isInterrupted())) {
            String obj = (String) _dp._baseData.nextOnceOnly();
            if (obj == null) {
              keepRunning = false;
            }
            if (keepRunning) {

              try {
                DiffData cData = new GenericDiffData();
                InputDataReader cRead = null;
                if (obj.endsWith(".export")) {
                  cRead = new StagingDataReader();
                } else {
                  cRead = new CsvDataReader(_dp.getCsvDelimiter());
                }
                long timeout = _dp.getForceTimeOutInMs();
                readData(cRead, obj, cData, timeout);
              } catch (Exception e) {
                if (e instanceof InterruptedException) {
                  Thread.currentThread().interrupt();
                }
                e.printStackTrace();
              }
            }
          }
        }
      } else if (vType == VERSION_CURRENT) {
        if (_dp._currentData != null) {
          while ((keepRunning) && (!Thread.currentThread().isInterrupted())) {
            String obj = (String) _dp._currentData.nextOnceOnly();
            if (obj == null) {
              keepRunning = false;
            }
            if (keepRunning) {

              try {
                DiffData cData = new GenericDiffData();
                InputDataReader cRead = null;
                if (obj.endsWith(".export")) {
                  cRead = new StagingDataReader();
                } else {
                  cRead = new CsvDataReader(_dp.getCsvDelimiter());
                }
                long timeout = _dp.getForceTimeOutInMs();
                readData(cRead, obj, cData, timeout);
              } catch (Exception e) {
                if (e instanceof InterruptedException) {
                  Thread.currentThread().interrupt();
                }
                e.printStackTrace();
              }
            }
          }
        }
      }
    }
  }
}
