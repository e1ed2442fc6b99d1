/*
 * Compares two manifest snapshots of fetch directories, one from before and one from after, and
 * collects the per-directory differences that have downloadable data. process loads the pre file,
 * from which it also takes the start time, and then the post file, keying each block by its key.
 * Keys found in both files, or only in the post file, are diffed directly. Keys found only in the
 * pre file are re-fetched through the given LogFetcher2 and diffed against the fresh result. The
 * results replace the list returned by getDownloadInformation, while the two maps keep their
 * entries across calls.
 */
package com.linkedin.performance.fetcher;

import com.linkedin.util.FileInformation;
import com.linkedin.util.StringParseUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogFetchInformation {

  private static final Log LOG = LogFactory.getLog(LogFetchInformation.class);

  private String preSnapshotFile = null;
  private String postSnapshotFile = null;

  private static final Pattern beginPattern = Pattern.compile("^#BEGIN");
  private static final Pattern timePattern = Pattern.compile("^##Start Time");
  private static final Pattern endPattern = Pattern.compile("^#END");
  /**
   * A line counts as a field only when a word token followed by ":: " starts it;
   * loadFetchDirectoryInformation ignores every other line.
   */
  private static final Pattern linePattern = Pattern.compile("^(\\w+):: ");

  /**
   * Keyed by each block's getKey(). These maps are never cleared, so a second process call keeps
   * earlier entries and only adds keys not already present.
   */
  private Map<String, FetchDirectoryInformation> preData = new HashMap<>();
  private Map<String, FetchDirectoryInformation> postData = new HashMap<>();

  private List<FetchDirectoryDiffInformation> diffList = new ArrayList<>();

  /**
   * Stays -1 until it is set or read from the pre file's start-time line; every diff receives it
   * together with filterByLastUpdated.
   */
  private long lastUpdateTime = -1;

  private boolean filterByLastUpdated = true;

  public LogFetchInformation(String preSnapshotFile, String postSnapshotFile) {
    this.preSnapshotFile = preSnapshotFile;
    this.postSnapshotFile = postSnapshotFile;
  }

  public long getLastUpdateTime() {
    return lastUpdateTime;
  }

  public void setLastUpdateTime(long lastUpdateTime) {
    this.lastUpdateTime = lastUpdateTime;
  }

  public boolean isFilterByLastUpdated() {
    return filterByLastUpdated;
  }

  public void setFilterByLastUpdated(boolean filterByLastUpdated) {
    this.filterByLastUpdated = filterByLastUpdated;
  }

  public Map<String, FetchDirectoryInformation> getPreData() {
    return preData;
  }

  public Map<String, FetchDirectoryInformation> getPostData() {
    return postData;
  }

  public List<FetchDirectoryDiffInformation> getDownloadInformation() {
    return diffList;
  }

  public void process(LogFetcher2 lf) throws Exception {
    // Only the diff list is rebuilt per call; the pre and post maps accumulate.
    diffList = new ArrayList<>();
    // A missing or unreadable pre file is only logged, leaving preData possibly empty, so every
    // post key is then diffed against null.
    try {
      loadData(preSnapshotFile, preData, true);
    } catch (Exception e1) {
      if (LOG.isWarnEnabled()) {
        LOG.warn(e1, e1);
      }
    }
    // Unlike the pre file, a failure here propagates to the caller.
    loadData(postSnapshotFile, postData, false);
    for (String key : postData.keySet()) {
      FetchDirectoryInformation postFdi = postData.get(key);
      if (preData.containsKey(key)) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("key: " + key);
        }
        FetchDirectoryInformation preFdi = preData.get(key);
        FetchDirectoryDiffInformation fDiff = FetchDirectoryInformation.diff(preFdi, postFdi, isFilterByLastUpdated(),
            lastUpdateTime);
        if (fDiff.hasDownloadableData()) {
          diffList.add(fDiff);
          if (LOG.isDebugEnabled()) {
            LOG.debug(fDiff);
          }
        }
      } else {
        if (LOG.isDebugEnabled()) {
          LOG.debug("Only Found in Post Data: " + postFdi.toString());
        }
        // A null pre side stands for a directory that was absent before.
        FetchDirectoryDiffInformation fDiff = FetchDirectoryInformation.diff(null, postFdi, isFilterByLastUpdated(),
            lastUpdateTime);
        if (fDiff.hasDownloadableData()) {
          diffList.add(fDiff);
          if (LOG.isDebugEnabled()) {
            LOG.debug("Redone Post Only: " + fDiff);
          }
        }
      }
    }
    for (String key : preData.keySet()) {
      if (!postData.containsKey(key)) {
        // Each pre-only key gets its own try, so one failing re-fetch is logged without stopping
        // the rest.
        try {
          FetchDirectoryInformation preFdi = preData.get(key);
          if (LOG.isDebugEnabled()) {
            LOG.debug("Only Found in Pre Data: " + preFdi.toString());
          }
          FetchDirectoryInformation postFdi = preFdi.reFetchDirectoryInformation(lf);
          // A re-fetch that returns null or no data yields no diff.
          if (postFdi != null && postFdi.hasData()) {
            FetchDirectoryDiffInformation fDiff = FetchDirectoryInformation.diff(preFdi, postFdi,
                isFilterByLastUpdated(), lastUpdateTime);
            if (fDiff.hasDownloadableData()) {
              diffList.add(fDiff);
              if (LOG.isDebugEnabled()) {
                LOG.debug("Redone: " + fDiff);
              }
            }
          }
        } catch (Exception e) {
          if (LOG.isWarnEnabled()) {
            LOG.warn(e, e);
          }
        }
      }
    }
  }

  /**
   * Scans line by line, collecting the text between a "#BEGIN" line and the next "#END" line as
   * one block; both marker lines are excluded from the block. Lines after a final "#BEGIN" that
   * has no "#END" are dropped.
   */
  private void loadData(String fileName, Map<String, FetchDirectoryInformation> map, boolean loadStartTime)
      throws Exception {
    BufferedReader br = new BufferedReader(
        new FileReader(new File(StringParseUtility.getFullPathToFile(fileName))));
    String line = null;
    boolean keepAppending = false;
    StringBuffer sb = new StringBuffer("");
    boolean foundStartTime = false;
    // Only the pre file is searched for a start time; for the post file the search is marked as
    // already done.
    if (!loadStartTime) {
      foundStartTime = true;
    }
    while ((line = br.readLine()) != null) {
      if (!foundStartTime) {
        Matcher tm = timePattern.matcher(line);
        if (tm.find()) {
          foundStartTime = true;
          try {
            // Strips the fixed 16-character prefix, so "##Start Time :: 12345" gives 12345. On a
            // parse failure the error is logged and lastUpdateTime keeps its old value. Only the
            // first matching line is considered.
            lastUpdateTime = Long.parseLong(line.substring("##Start Time :: ".length()).trim());
          } catch (Exception e) {
            if (LOG.isWarnEnabled()) {
              LOG.warn(e, e);
            }
          }
        }
      }
      // Lines between #BEGIN and #END form one directory block
      if (keepAppending) {
        Matcher em = endPattern.matcher(line);
        if (em.find()) {
          FetchDirectoryInformation fdi = loadFetchDirectoryInformation(sb.toString());
          String k = fdi.getKey();
          // A duplicate key is logged and the first block wins.
          if (!map.containsKey(k)) {
            map.put(k, fdi);
          } else {
            if (LOG.isWarnEnabled()) {
              LOG.warn("Duplicate Key found that should not have happened: " + k);
            }
          }
          keepAppending = false;
          sb = new StringBuffer("");
        } else {
          sb.append(line + "\n");
        }
      } else {
        // While inside a block, a nested "#BEGIN" is just appended as content.
        Matcher bm = beginPattern.matcher(line);
        if (bm.find()) {
          keepAppending = true;
        }
      }
    }
  }

  /**
   * Builds one directory record from a block's text, setting a field for each recognised prefix.
   * Unknown prefixes are skipped.
   */
  private FetchDirectoryInformation loadFetchDirectoryInformation(String str) throws IOException {
    FetchDirectoryInformation result = new FetchDirectoryInformation();
    BufferedReader br = new BufferedReader(new StringReader(str));
    String line = null;
    while ((line = br.readLine()) != null) {
      Matcher m = linePattern.matcher(line);
      if (m.find()) {
        if (line.startsWith("FILE:: ")) {
          String fStr = line.substring("FILE:: ".length()).trim();
          // "FILE:: a.log :: 200 :: 5" splits into three parts, giving name "a.log", size 200 and
          // last update 5. Any other part count, such as a name containing "::", drops the line. A
          // non-numeric size or time throws out of process.
          String[] pair = fStr.split("::");
          if (pair.length == 3) {
            String fl = pair[0].trim();
            long sz = Long.parseLong(pair[1].trim());
            long lu = Long.parseLong(pair[2].trim());
            FileInformation fi = new FileInformation(sz, lu);
            result.addFiles(fl, fi);
          }
        } else if (line.startsWith("BASEURL:: ")) {
          result.setBaseUrl(line.substring("BASEURL:: ".length()).trim());
        } else if (line.startsWith("TYPE:: ")) {
          result.setType(line.substring("TYPE:: ".length()).trim());
        } else if (line.startsWith("USER:: ")) {
          result.setUser(line.substring("USER:: ".length()).trim());
        } else if (line.startsWith("HOST::")) {
          result.setHostName(line.substring("HOST:: ".length()).trim());
        } else if (line.startsWith("PORT::")) {
          // A non-integer port throws NumberFormatException up through loadData.
          result.setPort(Integer.parseInt(line.substring("PORT:: ".length()).trim()));
        } else if (line.startsWith("PASSWORD:: ")) {
          result.setPassword(line.substring("PASSWORD:: ".length()).trim());
        } else if (line.startsWith("KEYFILE:: ")) {
          result.setKeyFile(line.substring("KEYFILE:: ".length()).trim());
        } else if (line.startsWith("KEYPASS:: ")) {
          result.setKeyPassword(line.substring("KEYPASS:: ".length()).trim());
        }
      }
    }
    return result;

  }

  /**
   * Runs process on two fixed manifest paths with no fetcher and logs any failure.
   */
  public static void main(String[] args) {
    try {
      LogFetchInformation lfi = new LogFetchInformation("/Users/sampleuser/log_manifest_2.txt",
          "/Users/sampleuser/log_manifest_3.txt");
      lfi.process(null);
    } catch (Exception e) {
      if (LOG.isWarnEnabled()) {
        LOG.warn(e, e);
      }
    }
  }

}
