/*
 * Runs each health-check log analyzer's main in a child JVM over a small generated log and checks
 * the report it writes. run writes the lines to a temporary log and launches the main with -f and
 * -o, adding -csv when asked. It then requires exit code 0 and a CSV report exactly when -csv was
 * given, and returns the HTML report with all whitespace removed. run also stores the output
 * folder in out, which csv and images read, so those helpers only work after run in the same test.
 * nums builds the numbered log fields, and cells builds the expected table cells compared against
 * the squeezed HTML.
 */
package com.linkedin.performance.loganalysis2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.ChildJvm;

/**
 * Each health-check analyzer's main on three lines: two of one group (10:00 and 10:01) and one of
 * another. Fields are numbered from a base (0, 100, 1000) so each figure names its source field.
 */
public class HealthcheckLogAnalyzersTest {
  /**
   * Each test gets a fresh root holding the log and the out folder. The same root is handed to
   * ChildJvm.run as its first argument.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Output folder of the latest run call; csv and images resolve report files against it, so it is
   * null until run has executed.
   */
  private File out;

  /**
   * Joins base+i for every i from from through to inclusive, with sep between; e.g. nums(100, 1,
   * 3, ",") gives "101,102,103". In a log line, the field numbered i thus carries base+i, so an
   * expected figure such as 101 points back to field 1 of the base-100 line. When from > to the
   * result is empty.
   */
  private static String nums(int base, int from, int to, String sep) {
    StringBuilder sb = new StringBuilder();
    // The separator is skipped before the first number, so the result has no leading sep.
    for (int i = from; i <= to; i++)
      sb.append(i == from ? "" : sep).append(base + i);
    return sb.toString();
  }

  /** Writes the log, runs main with -f/-o (and -csv), returns the report with whitespace removed. */
  private String run(Class<?> main, String logName, String report, boolean csv, String... lines) throws Exception {
    File dir = tmp.getRoot();
    File log = new File(dir, logName);
    // Each line is written as UTF-8 and followed by a line separator; an earlier log of the same
    // name is replaced.
    Files.write(log.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    // Set here so that later csv and images calls read this run's folder rather than an earlier
    // one.
    out = new File(dir, "out");
    // -csv is appended only when csv is true; the check two lines below holds the analyzer to that
    // flag.
    String[] args = csv ? new String[] {"-f", log.getPath(), "-o", out.getPath(), "-csv"}
        : new String[] {"-f", log.getPath(), "-o", out.getPath()};
    // r.output serves as the message of the exit-code assertion, so a nonzero exit reports it.
    ChildJvm r = ChildJvm.run(dir, 120, main.getName(), args);
    assertEquals(r.output, 0, r.exitCode);
    // The CSV report must exist when -csv was passed and must be absent otherwise.
    assertEquals(csv, new File(out, report + ".csv").exists());
    // Stripping \s+ makes the match independent of the HTML's indentation and line breaks, so
    // expected strings are written with no whitespace at all.
    return new String(Files.readAllBytes(new File(out, report + ".html").toPath()), StandardCharsets.UTF_8).replaceAll("\\s+", "");
  }

  /**
   * Unlike run, this keeps whitespace, so expected rows are plain comma-joined text and a row end
   * can be matched with \n.
   */
  private String csv(String report) throws Exception {
    return new String(Files.readAllBytes(new File(out, report + ".csv").toPath()), StandardCharsets.UTF_8);
  }

  /**
   * Fails the test when out/images is missing or empty; callers that ignore the returned names use
   * it only for this check.
   */
  private String[] images() {
    String[] names = new File(out, "images").list();
    assertTrue(names != null && names.length > 0);
    return names;
  }

  /**
   * Cells are concatenated with nothing between them, matching the whitespace-free HTML that run
   * returns.
   */
  private static String cells(String... values) {
    StringBuilder sb = new StringBuilder();
    for (String v : values)
      sb.append("<td>").append(v).append("</td>");
    return sb.toString();
  }

  @Test
  public void dbConPoolWritesNoCsvWithoutTheFlag() throws Exception {
    String pre = ", INFO,%s/app1,service=svc,name=pool1,";
    // No -csv is passed, so run also asserts that dbconnections.csv was not written.
    String html = run(DbConPoolLogAnalyzer.class, "dbcp.log", "dbconnections", false,
        "12/01/12 10:00:00" + String.format(pre, "host1") + nums(0, 1, 19, ","),
        "12/01/12 10:01:00" + String.format(pre, "host1") + nums(100, 1, 19, ","),
        "12/01/12 10:00:00" + String.format(pre, "host2") + nums(1000, 1, 19, ","));
    // count 2, wait time 1 and 101: mean, max
    assertTrue(html, html.contains(cells("svc", "host1", "pool1", "2", "51.0", "101.0")));
    // host2 has a single line, so only its count and the first figure 1001.0 are matched; the
    // contains check ends the expected cells there.
    assertTrue(html, html.contains(cells("svc", "host2", "pool1", "1", "1001.0")));
  }

  @Test
  public void memcachedWritesNoCsvWithoutTheFlag() throws Exception {
    // The %d slots fill the numbered fields in order, so the first two lines differ by exactly 100
    // in every counted figure.
    String line = "%s, INFO, host1/app1,clientName=c1,x,%d,%d,%d,x,x,[tcp:mc1:11211],%d,x,x,x,x,x,%d,%d,x,%d,";
    String html = run(MemcachedLogAnalyzer.class, "mc.log", "memcached", false,
        String.format(line, "12/01/12 10:00:00", 1, 2, 3, 4, 5, 6, 7),
        String.format(line, "12/01/12 10:01:00", 101, 102, 103, 104, 105, 106, 107));
    // hits 6 -> 106 and misses 7 -> 107 are counted as differences; items 2 and 102 averaged
    assertTrue(html, html.contains(cells("mc1:11211", "2", "app1", "100.0", "100.0", "52.0", "102.0")));
    // Exactly two images are expected from this log.
    assertEquals(2, images().length);
  }

  @Test
  public void prpcWritesCsvWithTheFlag() throws Exception {
    String html = run(PrpcLogAnalyzer.class, "prpc.log", "prpc", true,
        "12/01/12 10:00:00, INFO, host1/app1," + nums(0, 1, 21, ","),
        "12/01/12 10:01:00, INFO, host1/app1," + nums(100, 1, 21, ","));
    // average wait is field 2: 2 and 102; queue size field 10: 10 and 110
    assertTrue(html, html.contains(cells("app1", "host1", "2", "52.0", "102.0", "102.0", "102.0", "59.0", "9.0", "60.0")));
    // Called only for its assertion that at least one image was written.
    images();
  }

  @Test
  public void threadpoolUsesItsOwnFileSuffix() throws Exception {
    // host2 gets base 1000 so its row cannot be mistaken for host1's; only the host1 row is
    // checked.
    run(ThreadpoolLogAnalyzer.class, "pool.log", "threadpool", true,
        "12/01/12 10:00:00, INFO, host1/app1," + nums(0, 1, 16, ","),
        "12/01/12 10:01:00, INFO, host1/app1," + nums(100, 1, 16, ","),
        "12/01/12 10:00:00, INFO, host2/app1," + nums(1000, 1, 16, ","));
    // wait time field 1: 1 and 101; threads field 15: 15 and 115
    assertTrue(csv("threadpool"), csv("threadpool").contains("app1,host1,2,51.0,101.0,101.0,101.0,65.0,115.0"));
    // Every image name must start with "pool", the base name of pool.log, then an underscore, the
    // threadpool suffix constant and another underscore.
    for (String name : images())
      assertTrue(name, name.startsWith("pool_" + HealthcheckLogAnalysisConstants.THREADPOOL_FILETYPE_SUFFIX + "_"));
  }

  @Test
  public void httpClientConPoolWritesCsvWithTheFlag() throws Exception {
    String line = "%s, INFO, host1/app1, svc, pool1, 1, %s, http://%s:80, %s";
    run(HttpClientConPoolAnalyzer.class, "hc.log", "httpclientconpool", true,
        String.format(line, "12/01/12 10:00:00", nums(0, 4, 9, ", "), "host1", nums(0, 11, 18, ", ")),
        String.format(line, "12/01/12 10:01:00", nums(100, 4, 9, ", "), "host1", nums(100, 11, 18, ", ")),
        String.format(line, "12/01/12 10:00:00", nums(1000, 4, 9, ", "), "host2", nums(1000, 11, 18, ", ")));
    // dequeue total (7) and enqueue total (8) at their max, wait time (4) mean 54, median 104
    assertTrue(csv("httpclientconpool"), csv("httpclientconpool").contains("svc,pool1,http://host1:80,2,107.0,108.0,54.0,104.0"));
    // A single line for host2 gives count 1, with maxima 1007.0 and 1008.0 and wait-time mean
    // 1004.0; no median is matched.
    assertTrue(csv("httpclientconpool").contains("svc,pool1,http://host2:80,1,1007.0,1008.0,1004.0"));
  }

  @Test
  public void threadPoolExecReportsEachHostAndService() throws Exception {
    run(ThreadPoolExecAnalyzer.class, "tpe.log", "threadpoolexec", true,
        "12/01/12 10:00:00, INFO, host1/app1, " + nums(0, 3, 26, ", "),
        "12/01/12 10:01:00, INFO, host1/app1, " + nums(100, 3, 26, ", "),
        "12/01/12 10:00:00, INFO, host2/app1, " + nums(1000, 3, 26, ", "));
    // dequeue count (4) max 104, queue remaining capacity (9) min 9, error count (8) max 108
    String csv = csv("threadpoolexec");
    // The figures 104.0 to 107.0 and 110.0 are maxima from the 10:01 line, while 9.0 is the
    // minimum from the 10:00 line.
    assertTrue(csv, csv.contains("host1,app1,2,104.0,105.0,106.0,107.0,9.0,110.0"));
    // 108.0 is matched as the last figure of a row: the following \n anchors it to the row end.
    assertTrue(csv, csv.contains(",108.0\n"));
    images();
  }

  @Test
  public void voldemortReportsEachHostAndService() throws Exception {
    run(VoldemortAnalyzer.class, "vd.log", "voldemort", true,
        "12/01/12 10:00:00, INFO, host1/app1, " + nums(0, 3, 6, ", "),
        "12/01/12 10:01:00, INFO, host1/app1, " + nums(100, 3, 6, ", "),
        "12/01/12 10:00:00, INFO, host2/app1, " + nums(1000, 3, 6, ", "));
    // throughput 3 and 103: mean, median, max
    assertTrue(csv("voldemort"), csv("voldemort").contains("host1,app1,2,53.0,103.0,103.0,54.0,104.0,104.0"));
    // host2's single line gives count 1 and throughput mean 1003.0.
    assertTrue(csv("voldemort").contains("host2,app1,1,1003.0"));
    images();
  }

  @Test
  public void voldemortLeavesMissingFiguresOutOfTheStatistics() throws Exception {
    // The count column must read 3: the line with null figures is still counted, and only its
    // nulls are left out of the statistics.
    run(VoldemortAnalyzer.class, "vd.log", "voldemort", true,
        "12/01/12 10:00:00, INFO, host1/app1, " + nums(0, 3, 6, ", "),
        "12/01/12 10:01:00, INFO, host1/app1, null, null, null, 106",
        "12/01/12 10:02:00, INFO, host1/app1, " + nums(200, 3, 6, ", "));
    // the 10:01 figures are missing: throughput 3 and 203 give mean 103, median 203
    assertTrue(csv("voldemort"), csv("voldemort").contains("host1,app1,3,103.0,203.0,203.0,104.0,204.0,204.0,105.0,205.0,205.0,206"));
  }

  @Test
  public void threadpoolLeavesEmptyFiguresOutOfTheStatistics() throws Exception {
    // The 10:01 line has an empty field 1 followed by fields 2–16, so every later figure keeps its
    // column.
    run(ThreadpoolLogAnalyzer.class, "pool.log", "threadpool", true,
        "12/01/12 10:00:00, INFO, host1/app1," + nums(0, 1, 16, ","),
        "12/01/12 10:01:00, INFO, host1/app1,," + nums(100, 2, 16, ","),
        "12/01/12 10:02:00, INFO, host1/app1," + nums(200, 1, 16, ","));
    // wait time 1 and 201 (the 10:01 one is empty): mean 101, max, median and 95th 201
    assertTrue(csv("threadpool"), csv("threadpool").contains("app1,host1,3,101.0,201.0,201.0,201.0,"));
  }

  @Test
  public void httpClientConPoolLeavesMissingFiguresOutOfTheStatistics() throws Exception {
    // At 10:01 the token null takes the place of field 4 and fields 5–9 follow, so the other
    // columns line up with the other lines.
    String line = "%s, INFO, host1/app1, svc, pool1, 1, %s, http://host1:80, %s";
    run(HttpClientConPoolAnalyzer.class, "hc.log", "httpclientconpool", true,
        String.format(line, "12/01/12 10:00:00", nums(0, 4, 9, ", "), nums(0, 11, 18, ", ")),
        String.format(line, "12/01/12 10:01:00", "null, " + nums(100, 5, 9, ", "), nums(100, 11, 18, ", ")),
        String.format(line, "12/01/12 10:02:00", nums(200, 4, 9, ", "), nums(200, 11, 18, ", ")));
    // wait time 4 and 204 (the 10:01 one is missing): mean 104, median 204
    assertTrue(csv("httpclientconpool"), csv("httpclientconpool").contains("svc,pool1,http://host1:80,3,207.0,208.0,104.0,204.0"));
  }

  @Test
  public void threadPoolExecLeavesMissingFiguresOutOfTheStatistics() throws Exception {
    // The 10:01 line has null at field 3, fields 4–8, null at field 9 and then fields 10–26, so
    // every present figure stays in its column.
    run(ThreadPoolExecAnalyzer.class, "tpe.log", "threadpoolexec", true,
        "12/01/12 10:00:00, INFO, host1/app1, " + nums(0, 3, 26, ", "),
        "12/01/12 10:01:00, INFO, host1/app1, null, " + nums(100, 4, 8, ", ") + ", null, " + nums(100, 10, 26, ", "),
        "12/01/12 10:02:00, INFO, host1/app1, " + nums(200, 3, 26, ", "));
    // the 10:01 wait time (3) and queue remaining capacity (9) are missing: min capacity 9,
    // wait time mean 103, median 203
    String csv = csv("threadpoolexec");
    // Maxima 204.0–207.0 and 210.0 come from the 10:02 line; the capacity minimum 9.0 comes from
    // 10:00 because 10:01's value is missing.
    assertTrue(csv, csv.contains("host1,app1,3,204.0,205.0,206.0,207.0,9.0,210.0"));
    // The wait-time figures are matched together with the preceding 218.0 column, which fixes
    // their place in the row.
    assertTrue(csv, csv.contains(",218.0,103.0,203.0,203.0,"));
  }
}
