/*
 * Builds a public-access report for each of two runs by running PublicAccessLogProcessor in a
 * child JVM on generated logs, where calls take 50 ms more or less in the baseline and 75 ms in
 * the current run. Each test then runs DiffDriver in a child JVM over those reports and searches
 * the HTML or CSV output for the changed mean. A JVM -D setting picks which input files the driver
 * reads, or which diff processor it uses. twoRuns fills the shared base and current folders once,
 * before any test runs. The call-graph test writes its own two CSV files and ignores them.
 */
package com.linkedin.performance.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.diff.processor.CallGraphDiffProcessor;
import com.linkedin.performance.diff.processor.DiffDriver;
import com.linkedin.performance.loganalysis2.processor.PublicAccessLogProcessor;
import com.linkedin.performance.testutil.ChildJvm;

/** DiffDriver with the bundled diff.properties on the public-access reports of two runs. */
public class DiffDriverTest {
  /**
   * A class rule, so the folder outlives each test: the reports made once in twoRuns are reused by
   * every test, and a per-test rule would delete them.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Output folder of the baseline report, set in twoRuns.
   */
  private static File base;
  /**
   * Output folder of the current report, set in twoRuns.
   */
  private static File current;

  /** The changed mean: 50.99 ms in the baseline, 75.99 ms now, 25 ms (49.03%) more. */
  private static final String MEAN_CELL = "B: 50.99 <br>  C: 75.99\">25.0 (49.03%)";

  /** Setting that keeps only the input files whose names match the regex that follows. */
  private static final String ONLY = "-Ddiff.default.filefilterincludepattern=";

  @BeforeClass
  public static void twoRuns() throws Exception {
    // i % 3 gives 34 calls at 50 ms and 33 each at 51 and 52, so the mean is 50 + 99/100 = 50.99;
    // the current run gives 75.99.
    base = report("run1", 50);
    current = report("run2", 75);
  }

  @Test
  public void diffsExportsOfTwoRuns() throws Exception {
    // The regex keeps only files ending in .export.
    File out = diff(ONLY + "\\.export$", base.getPath(), current.getPath());
    // .export inputs carry no summary details, so each diff page takes the summary file's name
    String page = read(page(out, "summary_page_diff", "FILE NAME: profile_public_access"));
    // The page is the failure message, so a miss shows what was written.
    assertTrue(page, page.contains(MEAN_CELL));
  }

  @Test
  public void diffsCsvOfTwoRunsWithSummary() throws Exception {
    // public_access_summary.csv has no SUMMARY table, the per-file csv has one
    File out = diff(ONLY + "\\.csv$", base.getPath(), current.getPath(), "-csv", "true");
    // With CSV input, each report file gets its own page, named with the
    // profile_public_access_diff_ prefix.
    String page = read(page(out, "profile_public_access_diff_", "FILE NAME: profile_public_access"));
    assertTrue(page, page.contains(MEAN_CELL));
    String summary = read(new File(out, "summary_page_diff.html"));
    assertTrue(summary, summary.contains("25.0 (49.03%)"));
    String csv = read(new File(out, "summary_page_diff.csv"));
    assertTrue(csv, csv.contains("Mean (ms)-CURRENT,Mean (ms)-BASELINE,Mean (ms)-DIFFERENCE,Mean (ms)-PERCENTAGEDIFF"));
    // The percentage keeps three decimals here: 25 / 50.99 * 100 = 49.0292, so 49.029.
    assertTrue(csv, csv.contains(",75.99,50.99,25.0,49.029,"));
  }

  @Test
  public void diffsTwoCallGraphs() throws Exception {
    String head = "Frame0,Frame1,Frame2,Calls,RespTimeMean,RespTimeMax,RespTimeMin,RespTimeDev";
    // The rows hold the frames, then Calls, Mean, Max, Min and Dev; only the home row's mean
    // differs between the files (5, then 8), and the login row is the same in both.
    File b = write(new File(tmp.getRoot(), "cg/base.csv"), Arrays.asList(head, "fe,pk:<home>,svcA,10,5,9,1,1.5", "fe,pk:<login>,svcE,4,7,8,6,0.2"));
    File c = write(new File(tmp.getRoot(), "cg/current.csv"), Arrays.asList(head, "fe,pk:<home>,svcA,10,8,9,1,1.5", "fe,pk:<login>,svcE,4,7,8,6,0.2"));
    // Swaps in the call-graph processor through the same -D mechanism, with no file filter.
    File out = diff("-Ddiff.default.diffprocessorclass=" + CallGraphDiffProcessor.class.getName(), b.getPath(), c.getPath());
    String home = read(page(out, "home_diff_", "FILE NAME: home"));
    // 8 - 5 = 3, and 3 / 5 = 60%.
    assertTrue(home, home.contains("B: 5.0 <br>  C: 8.0\">3.0 (60.0%)"));
  }

  /** Runs DiffDriver -config default, jvmArg (a -D setting) before its main class. */
  private static File diff(String jvmArg, String in1, String in2, String... more) throws Exception {
    // nanoTime gives each call its own output folder, because the class folder is shared by all
    // tests.
    File out = new File(tmp.getRoot(), "diff" + System.nanoTime());
    List<String> args = new ArrayList<String>(Arrays.asList("-config", "default", "-inbase", in1, "-incurrent", in2,
        "-odir", out.getPath(), "-bversion", "v1", "-cversion", "v2"));
    args.addAll(Arrays.asList(more));
    // jvmArg goes in the JVM-option array, ahead of the main class name and the program arguments.
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 120, new String[] {jvmArg}, DiffDriver.class.getName(), args.toArray(new String[0]));
    assertEquals(r.output, 0, r.exitCode);
    // A res subfolder is expected as a sign that the driver wrote its page assets.
    assertTrue(r.output, new File(out, "res").isDirectory());
    return out;
  }

  /** 100 calls one second apart taking ms, ms+1, ms+2 ms in turn (mean ms + 0.99), reported with .export and .csv files. */
  private static File report(String run, int ms) throws Exception {
    List<String> lines = new ArrayList<String>();
    for (int i = 0; i < 100; i++) {
      // Minute i / 60 and second i % 60 (i = 75 gives 10:01:15); each call has its own session
      // s<i>; the action alternates between viewProfile and search.
      lines.add(String.format("2026/12/12 10:%02d:%02d.000 [(s%d,%s,1)]] [profile-svc] [ProfileService] getProfile call in %dms",
          i / 60, i % 60, i, i % 2 == 0 ? "viewProfile" : "search", ms + i % 3));
    }
    // The log's parent folder is the -in folder, so the processor finds every log placed there.
    File logs = write(new File(tmp.getRoot(), run + "/logs/profile_public_access.log_host1"), lines).getParentFile();
    File out = new File(tmp.getRoot(), run + "/out");
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 120, PublicAccessLogProcessor.class.getName(), "-in", logs.getPath(), "-odir", out.getPath(),
        "-sumfile", "public_access_summary.html", "-export", "true", "-csv", "true");
    assertEquals(r.output, 0, r.exitCode);
    return out;
  }

  static File page(File dir, String prefix, String text) throws Exception {
    for (File f : dir.listFiles()) {
      // Tags become spaces and runs of whitespace collapse, so text split across tags or lines,
      // such as "FILE NAME: x", still matches; the first matching file in listing order wins.
      if (f.getName().startsWith(prefix) && f.getName().endsWith(".html")
          && read(f).replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").contains(text)) {
        return f;
      }
    }
    // Lists the folder's contents, so a failure shows what names were produced.
    throw new AssertionError("no page " + prefix + "* with " + text + " in " + Arrays.toString(dir.list()));
  }

  static File write(File f, List<String> lines) throws Exception {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), lines, StandardCharsets.UTF_8);
    return f;
  }

  static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }
}
