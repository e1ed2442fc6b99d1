/*
 * Runs the browser and sitespeed CSV report mains in a child JVM and checks the HTML summaries,
 * images, CSV summaries and copied resources they produce. Before each test, scripts sets the
 * input folder path and creates a js folder holding one stylesheet and one script. Each test then
 * writes CSVs under in and calls run, which passes -f, -o and -j and requires exit code 0. read
 * strips all whitespace so that expected table cells can be matched as one string.
 */
package com.linkedin.performance.loganalysis2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.ChildJvm;

/** The browser and sitespeed CSV report mains, each on a folder of CSVs and a folder of page scripts. */
public class PerfCSVProcessorsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Only a path until write creates the folder, through mkdirs on the parent of the first CSV.
   */
  private File in;
  private File out;
  private File js;

  /**
   * Parent folders are created first, so writing into in or js needs no separate setup.
   */
  private void write(File f, String... lines) throws Exception {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
  }

  /**
   * Whitespace is removed, so expected HTML fragments are written without spaces or line breaks.
   */
  private String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replaceAll("\\s+", "");
  }

  private void run(Class<?> main) throws Exception {
    out = new File(tmp.getRoot(), "out");
    // The output folder is always out under the temporary root; -j names the js folder whose
    // page.css the tests later find under res.
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 120, main.getName(), "-f", in.getPath(), "-o", out.getPath(), "-j", js.getPath());
    assertEquals(r.output, 0, r.exitCode);
  }

  @Before
  public void scripts() throws Exception {
    in = new File(tmp.getRoot(), "in");
    js = new File(tmp.getRoot(), "js");
    // These two files give the processors resources to copy; the browser and sitespeed tests
    // expect res/page.css in the output.
    write(new File(js, "page.css"), "body {}");
    write(new File(js, "page.js"), "var a;");
  }

  @Test
  public void browserReportSummarisesEachPage() throws Exception {
    // page, time, total time (s), bytes, compression, objects, errors, TTFB, base page time
    write(new File(in, "IE_run.csv"),
        "home,2012/12/01 10:00:00,1.5,20000,0,12,0,0.2,150",
        "home,2012/12/01 10:01:00,2.5,22000,0,14,0,0.4,250",
        "login,2012/12/01 10:02:00,3.0,30000,0,20,0,0.3,300");
    run(BrowserPerfCSVProcessor.class);
    // The report for IE_run.csv is expected under out/IE, in a file named
    // IE_run_perf_summary.html.
    File ie = new File(out, "IE");
    String html = read(new File(ie, "IE_run_perf_summary.html"));
    // 120 s, 3 loads, mean 2.333 s, min 1.5, max 3.0
    assertTrue(html, html.contains("<td>120.0</td><td>0.025</td><td>3</td><td>2.333</td><td>1.5</td><td>3.0</td>"));
    // For home, 2 loads over the same 120 s give 0.017; its times 1.5 and 2.5 give mean 2.0, min
    // 1.5 and max 2.5.
    assertTrue(html, html.contains("<td>home</td><td>0.017</td><td>2</td><td>2.0</td><td>1.5</td><td>2.5</td>"));
    assertTrue(new File(ie, "images").list().length > 0);
    assertTrue(new File(ie, "res/page.css").exists());
  }

  /** Each CSV gets its own page, also one without records (header only). */
  @Test
  public void browserReportPerInputFileAlsoWithoutRecords() throws Exception {
    write(new File(in, "IE_a.csv"), "home,2012/12/01 10:00:00,1.5,20000,0,12,0,0.2,150");
    write(new File(in, "IE_b.csv"), "login,2012/12/01 10:02:00,3.0,30000,0,20,0,0.3,300");
    // This file holds only a header line, so it has no records but must still get a page.
    write(new File(in, "IE_empty.csv"), "page,time,total,bytes,compression,objects,errors,ttfb,base");
    run(BrowserPerfCSVProcessor.class);
    File ie = new File(out, "IE");
    assertTrue(read(new File(ie, "IE_a_perf_summary.html")).contains("<td>home</td>"));
    assertTrue(read(new File(ie, "IE_b_perf_summary.html")).contains("<td>login</td>"));
    String html = read(new File(ie, "IE_empty_perf_summary.html"));
    // Without records the summary page is still written with its SUMMARY heading.
    assertTrue(html, html.contains("<H2>SUMMARY</H2>"));
  }

  private static String sitespeedRow(String page, String time, int firstImpression) {
    // page, url, browser, time, then 18 figures
    return page + ",http://h/" + page + ",firefox," + time + "," + firstImpression + ",200,300,10,20,30,1000,5,6,7,8,9,10,11,12,0,13,14";
  }

  @Test
  public void sitespeedReportPerInputFile() throws Exception {
    write(new File(in, "home.csv"), sitespeedRow("home", "2012/12/01 10:00:00", 100), sitespeedRow("home", "2012/12/01 10:01:00", 300));
    write(new File(in, "login.csv"), sitespeedRow("login", "2012/12/01 10:00:00", 50));
    run(SitespeedPerfCSVProcessor.class);
    // duration, count, first impression median
    String home = read(new File(out, "home_sitespeed_perf_summary.html"));
    // home spans 10:00 to 10:01, giving 60.0 s and 2 rows; the median of 100 and 300 is reported
    // as 300.0.
    assertTrue(home, home.contains("<td>60.0</td><td>2</td><td>300.0</td>"));
    String login = read(new File(out, "login_sitespeed_perf_summary.html"));
    // login has one row, so its first-impression median is that row's 50.
    assertTrue(login, login.contains("<td>login</td><td>http://h/login</td><td>firefox</td><td>1</td><td>50.0</td>"));
    // The sitespeed CSV summaries are written next to the inputs in in, not in out.
    assertTrue(new File(in, "home_sitespeed_perf_summary.csv").exists());
    assertTrue(new File(in, "login_sitespeed_perf_summary.csv").exists());
    assertTrue(new File(out, "images").list().length > 0);
    assertTrue(new File(out, "res/page.css").exists());
  }

  @Test
  public void sitespeedReportForFileWithoutRecords() throws Exception {
    // Header only: the HTML summary and the CSV next to the input must both still be produced.
    write(new File(in, "home.csv"), "key,url,browser,time");
    run(SitespeedPerfCSVProcessor.class);
    String html = read(new File(out, "home_sitespeed_perf_summary.html"));
    assertTrue(html, html.contains("<H2>SUMMARY</H2>"));
    assertTrue(new File(in, "home_sitespeed_perf_summary.csv").exists());
  }
}
