/*
 * Checks that logs analysed into per-run folders become per-component reports, and that a later
 * run is compared with an earlier one. writeLog builds public-access logs and analyse runs the log
 * processor on them in a child JVM. PostLaunchReportManager then runs in a child JVM on the
 * component list and the run folder. It writes a CSV into the csv folder and HTML pages into the
 * run folder. The runs must go in this order, because the second run's report names the first
 * run's folder as its baseline.
 */
package com.linkedin.performance.logprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.loganalysis.GenericPublicAccessLogProcessor2;
import com.linkedin.performance.testutil.ChildJvm;

public class PostLaunchReportManagerTest {
  /**
   * Each test gets a fresh folder, which is also the working folder of every child JVM started
   * here.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** A public-access log of n requests, three a second apart per minute, taking 10, 20, ... ms. */
  static void writeLog(File dir, String name, int n) throws Exception {
    List<String> lines = new ArrayList<String>();
    for (int i = 1; i <= n; i++) {
      // Line i is stamped minute (i-1)/3, second (i-1)%3, and takes i*10 ms. For i=5 that is
      // 10:01:01 and 50ms, with request id r5 and entry1, since the entry number alternates
      // between 1 and 0.
      lines.add(String.format("2026/12/10 10:%02d:%02d.000 [(r%d,getProfile)]] [svc] [entry%d] GET in %dms",
          (i - 1) / 3, (i - 1) % 3, i, i % 2, i * 10));
    }
    // writeLog is called several times for the same folder, and mkdirs has no effect once the
    // folder exists.
    dir.mkdirs();
    Files.write(new File(dir, name).toPath(), lines, StandardCharsets.UTF_8);
  }

  private void analyse(File logs, File out) throws Exception {
    // The processor gets a 120 second limit, and its output becomes the failure message if it does
    // not exit 0.
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 120, GenericPublicAccessLogProcessor2.class.getName(),
        "-f", logs.getPath(), "-mop", "-o", out.getPath());
    assertEquals(r.output, 0, r.exitCode);
  }

  private String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  /** Two runs: search on two hosts (summed) and profile; the second run is compared with the first. */
  @Test
  public void summaryOfComponentsAndDiffWithBaseline() throws Exception {
    File reports = new File(tmp.getRoot(), "reports");
    File csv = tmp.newFolder("csv");
    File comps = new File(tmp.getRoot(), "comps.txt");
    Files.write(comps.toPath(), Arrays.asList("search", "profile"), StandardCharsets.UTF_8);

    File logs1 = new File(tmp.getRoot(), "logs1");
    // search is split over two host files, so the summary must combine them. profile comes from
    // one host.
    writeLog(logs1, "app01.prod_i001_search_reduced_public_access.log", 6);
    writeLog(logs1, "app02.prod_i001_search_reduced_public_access.log", 4);
    writeLog(logs1, "app01.prod_i001_profile_reduced_public_access.log", 3);
    analyse(logs1, new File(reports, "12_10_2026"));
    // The baseline here names a folder that was never written, and the manager must still exit 0.
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60, PostLaunchReportManager.class.getName(), "-conf", comps.getPath(),
        "-report", reports.getPath() + "/", "-url", "http://reports.example/", "-date", "12_10_2026",
        "-baseline", "12_09_2026", "-csv", csv.getPath(), "-index", "index.html");
    assertEquals(r.output, 0, r.exitCode);

    // search: hosts of 6 and 4 requests over a minute (0.1 and 0.067 req/s), means 35 and 25,
    // medians 40 and 30, std 17.078 and 11.18: counts and throughput summed, mean count-weighted
    assertEquals(Arrays.asList(
        "Component,Duration,Throughput,Count,Mean,Min,Max,Median,90 Percentile,Std. Deviation,% Count (value > 100ms)",
        "profile,0.0,0.0,3.0,20.0,10.0,30.0,20.0,30.0,8.16,0.0,",
        "search,60.0,0.17,10.0,31.0,10.0,60.0,35.0,60.0,14.13,0.0,"),
        Files.readAllLines(new File(csv, "12_10_2026_report.csv").toPath(), StandardCharsets.UTF_8));
    // 31.0 is the count-weighted mean (6*35+4*25)/10, and 0.17 is 0.1+0.067 rounded.
    File run1 = new File(reports, "12_10_2026");
    assertTrue(read(new File(run1, "summary_tab.html")).contains(
        "<td>search</td><td>60.0</td><td>0.17</td><td>10.0</td><td>31.0</td>"));
    String agg = read(new File(run1, "agg_perf_stats.html"));
    assertTrue(agg, agg.contains("<td>search</td><td>60.0</td><td>0.17</td><td>10.0</td>")
        && agg.contains(">app02.prod_i001_search </a>"));
    assertTrue(read(new File(run1, "index.html")).contains("agg_perf_stats.html"));
    assertTrue(new File(run1, "res").isDirectory());

    File logs2 = new File(tmp.getRoot(), "logs2");
    writeLog(logs2, "app01.prod_i001_search_reduced_public_access.log", 12);
    writeLog(logs2, "app01.prod_i001_profile_reduced_public_access.log", 3);
    analyse(logs2, new File(reports, "12_11_2026"));
    // The second run's baseline is the first run's folder, so both runs' reports now exist.
    r = ChildJvm.run(tmp.getRoot(), 60, PostLaunchReportManager.class.getName(), "-conf", comps.getPath(),
        "-report", reports.getPath() + "/", "-url", "http://reports.example/", "-date", "12_11_2026",
        "-baseline", "12_10_2026", "-csv", csv.getPath(), "-index", "index.html");
    assertEquals(r.output, 0, r.exitCode);
    String diff = read(new File(reports, "12_11_2026/summary_diff.html"));
    // search has 12 requests against 10 in the baseline, which gives +20.00%.
    assertTrue(diff, diff.contains("12/11/2026 Vs 12/10/2026") && diff.contains("12.00/10.00 (+20.00%)"));
  }
}
