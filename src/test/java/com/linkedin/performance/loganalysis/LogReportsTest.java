/*
 * Runs each report main of this package in a child JVM on logs generated here, and checks its CSV
 * summary, HTML pages and export files; two analyzers are also called in-process. publicAccessLog,
 * assemblyTimingLog and gcLog build logs with known counts and timings from one fixed start time,
 * so the expected means and rates can be worked out by hand. fmt rounds those expectations the way
 * the reports print them. text flattens a page to words for matching, and page finds the detail
 * page for one input file.
 */
package com.linkedin.performance.loganalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.filters.GcLogDataFilterCondition;
import com.linkedin.performance.testutil.ChildJvm;
import com.linkedin.performance.testutil.StandIns;

/** The four log reports of this package, each run as its main on small logs made here. */
public class LogReportsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void publicAccessReportTotalsTwoHosts() throws Exception {
    File in = tmp.newFolder("in");
    // 200 requests, 30 over 100ms, and 100 requests, 10 over 100ms: 40 of 300 slow
    double mean1 = publicAccessLog(new File(in, "h1/profile_public_access.log_host1"), 200, 30, 1500);
    publicAccessLog(new File(in, "h2/profile_public_access.log_host2"), 100, 10, 1500);
    File out = new File(tmp.getRoot(), "out");
    // -export writes a .export file next to each page. The CSV must end with the slow share, 40 ×
    // 100 / 300 = 13.333.
    ChildJvm r = run(GenericPublicAccessLogProcessor2.class, "-d", in.getPath(), "-o", out.getPath(), "-csv", "-export", "-dlf");

    String csv = read(new File(out, "public_access_summary.csv"));
    // Two input files under one name prefix give a file count of 2.
    assertTrue(csv, csv.contains("profile_public_access,2,"));
    assertTrue(csv, csv.contains(",300.0,"));
    assertTrue(csv, csv.trim().endsWith(",13.333"));
    String summary = text(new File(out, "public_access_summary.html"));
    assertTrue(summary, summary.contains("Average Per Machine"));
    // Exactly eight words between the label and 13.333 in the flattened text pin the value to the
    // ninth column after "Average Per Machine".
    assertTrue(summary, summary.matches(".*Average Per Machine( \\S+){8} 13\\.333.*"));
    String list = read(new File(out, "public_access_summary.list"));
    assertTrue(list, list.contains("profile_public_access.log_host1") && list.contains("profile_public_access.log_host2"));
    assertTrue(summary, summary.contains("PROCESSING DETAILS"));

    File page = page(out, "profile_pa_", "profile_public_access.log_host1");
    String p = text(page);
    // Duration 298 s, 200 requests, their mean, 30 of 200 over 100ms
    assertTrue(p, p.contains("298.0 0.671 200 " + fmt(mean1) + " "));
    // 15.0 is 30 × 100 / 200; the 0.671 above is 200 / 298.
    assertTrue(p, p.contains(" 15.0 "));
    String export = read(new File(page.getPath().replace(".html", ".export")));
    // Export entries are label::value pairs joined by :#:.
    assertTrue(export, export.matches("(?s).*Host Name::[^\n]*:#:Output File::.*"));
    // Nothing may be written to the working folder; all output goes under -o.
    assertFalse(new File(tmp.getRoot(), "public_access_summary.csv").exists());
  }

  @Test
  public void publicAccessPatternOption() throws Exception {
    File in = tmp.newFolder("in");
    publicAccessLog(new File(in, "profile_public_access.log_a"), 20, 0, 1000);
    publicAccessLog(new File(in, "search_public_access.log_b"), 30, 0, 1000);
    File out = new File(tmp.getRoot(), "out");
    // The pattern's group names the report row, so only search_public_access is processed.
    run(GenericPublicAccessLogProcessor2.class, "-d", in.getPath(), "-o", out.getPath(), "-csv", "-pattern", "^(search_public_access).*$");
    String csv = read(new File(out, "public_access_summary.csv"));
    assertTrue(csv, csv.contains("search_public_access,1,"));
    assertFalse(csv, csv.contains("profile_public_access"));
  }

  @Test
  public void publicAccessMustProcessAndExclude() throws Exception {
    File in = tmp.newFolder("in");
    publicAccessLog(new File(in, "profile_public_access.log_a"), 20, 0, 1000);
    publicAccessLog(new File(in, "search_public_access.log_b"), 30, 0, 1000);
    // named unlike the default pattern, and all its lines in one second
    publicAccessLog(new File(in, "lmt_access.log_c"), 5, 0, 10);
    File out = new File(tmp.getRoot(), "out");
    run(GenericPublicAccessLogProcessor2.class, "-d", in.getPath(), "-o", out.getPath(), "-csv", "-export",
        "-mp", "lmt_access", "-ex", "search_public_access");
    String csv = read(new File(out, "public_access_summary.csv"));
    assertTrue(csv, csv.contains("profile_public_access,1,"));
    // A file taken in through -mp appears under its own file name, with a count of 1.
    assertTrue(csv, csv.contains("lmt_access.log_c,1,"));
    assertFalse(csv, csv.contains("search_public_access"));
    File page = page(out, "", "lmt_access.log_c");
    String export = read(new File(page.getPath().replace(".html", ".export")));
    // Entries 0, 2 and 4 of the five are viewProfile, hence Count 3; they span 40 ms, giving a
    // throughput of 0.0.
    assertTrue(export, export.contains("Entry Point::viewProfile:#:Throughput (req/s)::0.0:#:Count::3"));
  }

  @Test
  public void engineReportCountsLinesWithDurations() throws Exception {
    File in = tmp.newFolder("in");
    List<String> lines = new ArrayList<String>();
    int slow = 0;
    double sum = 0;
    for (int i = 0; i < 150; i++) {
      // ms runs from 20 to 169 over the 150 lines, so 69 lines exceed 100 (46.0 %) and the mean is
      // 14175 / 150 = 94.5.
      int ms = 20 + i % 200;
      slow += ms > 100 ? 1 : 0;
      sum += ms;
      // Every third line (50 of 150) is a search request and the rest are profile, so profile
      // contributes 100 / 150 = 66.667 %. Lines are 2 s apart.
      lines.add(String.format(Locale.US, "10.0.0.%d - - [%s +0000] \"GET /%s/view?id=%d HTTP/1.1\" 200 %d \"-\" \"curl\" %dms",
          i % 5, String.format(Locale.US, "%1$td/%1$tb/%1$tY:%1$tH:%1$tM:%1$tS", at(i * 2000L)), i % 3 == 0 ? "search" : "profile", i, 1000 + i, ms));
    }
    write(new File(in, "engine_public_access.log_web1_1"), lines);
    File out = new File(tmp.getRoot(), "out");
    run(GenericEngineLogProcessor2.class, "-d", in.getPath(), "-o", out.getPath(), "-csv", "-export");

    String csv = read(new File(out, "engine_access_summary.csv"));
    assertTrue(csv, csv.contains("engine_public_access_web1,1,0.503,150.0," + fmt(sum / 150) + ","));
    assertTrue(csv, csv.trim().endsWith("," + fmt(slow * 100.0 / 150)));
    File page = page(out, "engine_pa_", "engine_public_access.log_web1_1");
    assertTrue(text(page).contains("298.0 0.503 150 " + fmt(sum / 150) + " "));
    // the sort keys of the 18-column entry point and API table, and of the 17-column entry table
    String html = read(page);
    // Slices the markup between table ids so that each sorter setting is checked for its own
    // table.
    String entryAndApi = html.substring(html.indexOf("tableid_1"), html.indexOf("tableid_2"));
    assertTrue(entryAndApi, entryAndApi.contains("18: { sorter:'digit' }"));
    assertFalse(html.substring(html.indexOf("tableid_3")).contains("18: {"));
    String export = read(new File(page.getPath().replace(".html", ".export")));
    assertTrue(export, export.contains(":#:% Contribution::66.667"));
    // The label must appear only in its plain form, never with a closing parenthesis after it.
    assertFalse(export, export.contains("% Contribution)"));
  }

  @Test
  public void assemblyTimingReportHasDurationAndThroughput() throws Exception {
    File in = tmp.newFolder("in");
    double mean = assemblyTimingLog(new File(in, "home_assembly_timing.log_web1"));
    File out = new File(tmp.getRoot(), "out");
    run(GenericAssemblyTimingLogProcessor2.class, "-d", in.getPath(), "-o", out.getPath(), "-csv");

    String csv = read(new File(out, "assembly_timing_summary.csv"));
    assertTrue(csv, csv.contains("home_assembly_timing,0.337,100.0," + fmt(mean) + ",100.0,189.0,"));
    assertTrue(csv, csv.trim().endsWith(",4.0,4.0"));
    String p = text(page(out, "home_at_", "home_assembly_timing.log_web1"));
    // 100 assembly lines over 297 s, 4 of them failed
    assertTrue(p, p.contains("Overall 297.0 0.337 100 " + fmt(mean) + " "));
    // 4 / 297 = 0.013 errors per second.
    assertTrue(p, p.contains("Error 297.0 0.013 4 "));
    // The dependency took 10 + i % 40 ms, so its mean is (780 + 780 + 190) / 100 + 10 = 27.5.
    assertTrue(p, p.contains("profile-svc 0.337 100.0 27.5 "));
  }

  @Test
  public void assemblyTimingSettingsFromBundle() throws Exception {
    File in = tmp.newFolder("in");
    assemblyTimingLog(new File(in, "home_assembly_timing.log_web1"));
    File props = tmp.newFolder("props");
    // The first key applies to home_assembly_timing only; the other two apply to every log through
    // default.
    write(new File(props, "at.properties"), Arrays.asList("performance.loganalysis.at.home_assembly_timing.adddetailstable=false",
        "performance.loganalysis.at.default.plotdetailschart=false", "performance.loganalysis.at.default.minimumdatatoplot=5"));
    File out = new File(tmp.getRoot(), "out");
    // -cp+ puts props on the child's classpath, so -p at finds at.properties.
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 120, new String[] {"-cp+" + props.getPath()}, GenericAssemblyTimingLogProcessor2.class.getName(),
        "-d", in.getPath(), "-o", out.getPath(), "-p", "at");
    assertEquals(r.output, 0, r.exitCode);
    assertFalse(text(page(out, "home_at_", "home_assembly_timing.log_web1")).contains("DETAILS"));
    // the summary chart only, no chart per dependency
    assertEquals(1, new File(out, "images").list().length);
  }

  @Test
  public void gcReportCountsCollectionsAndNamesServices() throws Exception {
    File in = tmp.newFolder("in");
    // Folder names carry host:port. svcA comes from the gc file name, and svcB for the bare gc.log
    // comes from the manifest entry with port 12100.
    write(new File(in, "hostA:12000/gc_svcA_1.log"), gcLog(true, 60));
    write(new File(in, "hostB:12100/gc.log"), gcLog(true, 20));
    File http = tmp.newFolder("http");
    write(new File(http, "manifest.json"), Arrays.asList("{\"services\":[{\"service\":\"svcB\",\"port\":\"12100\",\"container\":\"c\","
        + "\"warname\":\"w\",\"instances\":[{\"hostname\":\"hostB\",\"log_url\":\"http://hostB:12100/logs\"}]}]}"));
    // startHttp serves the folder, and the URL points at manifest.json.
    String url = StandIns.startHttp(http) + "manifest.json";
    File out = new File(tmp.getRoot(), "out");
    run(GenericGcLogProcessor.class, "-in", in.getPath(), "-o", out.getPath(), "-csv", "-export", "-url", url);

    String csv = read(new File(out, "gc_summary.csv"));
    // 60 young collections, 3 CMS cycles, 3 full GCs (one System.gc(), one after a promotion
    // failure), the last line unparsed
    assertTrue(csv, csv.contains("gc_svcA_1.log,svcA,"));
    assertTrue(csv, csv.contains(",3,3,1,1,"));
    assertTrue(csv, csv.contains("gc.log,svcB,"));
    // gcLog(true, 20) reaches only the cycle after the 11th collection and has no full GC.
    assertTrue(csv, csv.contains(",1,0,0,0,"));
    assertTrue(read(new File(out, "gc_summary.list")).contains("gc_svcA_1.log"));
    File page = page(out, "gc_", "gc_svcA_1.log");
    String p = text(page);
    assertTrue(p, p.contains("gc_svcA_1.log svcA "));
    assertTrue(p, p.contains(" 3 3 1 1 "));
    assertTrue(p, p.contains("MEMORY INFORMATION") && p.contains("PAUSE INFORMATION"));
    assertTrue(new File(page.getPath().replace(".html", ".export")).exists());
    String dbg = text(new File(out, "gc_summary.html"));
    // The debug section must list the file followed by 1 and the total number of generated lines.
    assertTrue(dbg, dbg.matches(".*GC LOG ANALYSIS DEBUG.*gc_svcA_1\\.log 1 " + (gcLog(true, 60).size()) + " .*"));
  }

  @Test
  public void gcRestartFixedAndTimeFiltered() throws Exception {
    File in = tmp.newFolder("in");
    // no datestamps; the JVM restarts after 10 young collections, 4 s apart
    List<String> lines = gcLog(false, 10);
    // The second run's uptime restarts at 5 s; -fixtimes has to place it after the first run.
    lines.addAll(gcLog(false, 10));
    write(new File(in, "gc_svc_1.log"), lines);
    File out = new File(tmp.getRoot(), "out");
    // -startdate gives a date to the undated uptime stamps.
    run(GenericGcLogProcessor.class, "-in", in.getPath(), "-o", out.getPath(), "-csv", "-fixtimes", "-startdate", "2026/12/12 10:00:00");
    String csv = read(new File(out, "gc_summary.csv"));
    // collections at 5 ... 41 s, then (41 s on) 46 ... 82 s; running time 82 - 5 s plus the last
    // pause: 1.284 min (0.6 without -fixtimes)
    assertTrue(csv, csv.contains(",1.284,"));

    File out2 = new File(tmp.getRoot(), "out2");
    run(GenericGcLogProcessor.class, "-in", in.getPath(), "-o", out2.getPath(), "-csv", "-fixtimes", "-startdate", "2026/12/12 10:00:00",
        "-begin", "2026/12/12 10:00:00", "-end", "2026/12/12 10:00:30");
    csv = read(new File(out2, "gc_summary.csv"));
    // kept: the 7 collections at 5 ... 29 s, each freeing 122272K
    assertTrue(csv, csv.contains(",836.062,"));
    assertTrue(csv, csv.contains(",0.4,"));
  }

  @Test
  public void logAnalyzerAfterResetGroupInformation() throws Exception {
    File f = new File(tmp.getRoot(), "profile_public_access.log_a");
    publicAccessLog(f, 20, 0, 1000);
    DefaultLogAnalyzer la = new DefaultLogAnalyzer(f.getPath());
    // Resets the grouping before processing; all 20 lines must still match.
    la.resetGroupInformation();
    la.process();
    assertEquals(20, la.getMatchCount());
  }

  @Test
  public void gcProcessedDataOfLogWithoutEvents() throws Exception {
    File f = new File(tmp.getRoot(), "gc.log");
    write(f, gcLog(false, 10));
    DefaultGcLogAnalyzer la = new DefaultGcLogAnalyzer(f.getPath());
    // the collections are at 5 ... 41 s, the window starts at 100 s
    la.setFilterCondition(GcLogDataFilterCondition.getGcLogFilter(100000, -1));
    // Nothing lies in the window, so both counters stay 0.
    GcSummaryData gsd = la.getProcessedData().getGcSummaryData();
    assertEquals(0, gsd.getCmsCount());
    assertEquals(0, gsd.getGcFailureCount());
  }

  // ---- helpers

  private ChildJvm run(Class<?> main, String... args) throws Exception {
    // A nonzero exit fails the test, with the child's output as the message.
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 120, main.getName(), args);
    assertEquals(r.output, 0, r.exitCode);
    return r;
  }

  private static Calendar at(long ms) {
    // clear() drops every field of the current time, including milliseconds, so each call starts
    // from the same local start time plus ms.
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(2026, Calendar.DECEMBER, 12, 10, 0, 0);
    c.setTimeInMillis(c.getTimeInMillis() + ms);
    return c;
  }

  /** 100 assembly lines 3 s apart, each after a dependency line, every 25th failed; returns their mean. */
  private static double assemblyTimingLog(File f) throws Exception {
    List<String> lines = new ArrayList<String>();
    double sum = 0;
    for (int i = 0; i < 100; i++) {
      // One second-resolution timestamp is shared by the dependency line and the assembly line
      // that follows it.
      String d = String.format(Locale.US, "%1$tY/%1$tm/%1$td %1$tH:%1$tM:%1$tS.000", at(i * 3000L));
      lines.add(d + " INFO [main] Dep profile-svc took " + (10 + i % 40) + " ms;");
      // status is false when i % 25 == 0, that is at i = 0, 25, 50 and 75.
      lines.add(d + " INFO [main] Assembly of page home took " + (100 + i % 90) + " ms; status success: " + (i % 25 != 0));
      sum += 100 + i % 90;
    }
    write(f, lines);
    return sum / 100;
  }

  /** n lines stepMs apart, the first `slow` over 100ms; returns their mean. */
  private static double publicAccessLog(File f, int n, int slow, long stepMs) throws Exception {
    List<String> lines = new ArrayList<String>();
    double sum = 0;
    for (int i = 0; i < n; i++) {
      // Slow lines take 150 to 199 ms and the rest 20 to 79 ms, so only the first `slow` lines
      // exceed 100 ms.
      int ms = i < slow ? 150 + i % 50 : 20 + i % 60;
      sum += ms;
      // Even entries are viewProfile and odd ones search; the session id is the index.
      lines.add(String.format(Locale.US, "%1$tY/%1$tm/%1$td %1$tH:%1$tM:%1$tS.%1$tL [(sess%2$d,%3$s,1)]] [profile-svc] [ProfileService] getProfile call in %4$dms",
          at(i * stepMs), i, i % 2 == 0 ? "viewProfile" : "search", ms));
    }
    write(f, lines);
    return sum / n;
  }

  /**
   * A CMS log (-XX:+PrintGCDetails, with -XX:+PrintGCDateStamps when dated): n young collections
   * 4 s apart, a CMS cycle after the 11th, 31st and 51st, a System.gc() full GC after the 31st, a
   * promotion failure after the 46th, a full GC after the 51st, and a line that does not parse.
   */
  private static List<String> gcLog(boolean dated, int n) {
    List<String> l = new ArrayList<String>();
    // t starts at 1 and gains 4 per collection, so collections sit at 5, 9, 13 … s.
    double t = 1;
    int heap = 100000;
    for (int i = 0; i < n; i++) {
      t += 4;
      // The occupied heap before and after each collection grows by 1000K per collection.
      l.add(gcStamp(dated, t) + "[GC (Allocation Failure) " + gcStamp(dated, t) + "[ParNew: 139776K->17472K(157248K), 0.0234560 secs] "
          + (heap + 139776) + "K->" + (heap + 17472) + "K(506816K), 0.0235670 secs] [Times: user=0.05 sys=0.01, real=0.02 secs] ");
      heap += 1000;
      // i % 20 == 10 holds at i = 10, 30 and 50; each cycle shifts all later stamps by 0.5 s.
      if (i % 20 == 10) {
        t += 0.5;
        l.add(gcStamp(dated, t) + "[GC (CMS Initial Mark) [1 CMS-initial-mark: 200000K(349568K)] 220000K(506816K), 0.0050000 secs] [Times: user=0.01 sys=0.00, real=0.01 secs] ");
        l.add(gcStamp(dated, t + 0.01) + "[CMS-concurrent-mark-start]");
        l.add(gcStamp(dated, t + 0.1) + "[CMS-concurrent-mark: 0.095/0.095 secs] [Times: user=0.20 sys=0.01, real=0.10 secs] ");
        l.add(gcStamp(dated, t + 0.2) + "[GC (CMS Final Remark) [YG occupancy: 30000 K (157248 K)][1 CMS-remark: 200000K(349568K)] 230000K(506816K), 0.0150000 secs] [Times: user=0.03 sys=0.00, real=0.02 secs] ");
        l.add(gcStamp(dated, t + 0.3) + "[CMS-concurrent-sweep-start]");
        l.add(gcStamp(dated, t + 0.4) + "[CMS-concurrent-sweep: 0.060/0.060 secs] [Times: user=0.06 sys=0.00, real=0.06 secs] ");
      }
      if (i == 30) {
        t += 1;
        l.add(gcStamp(dated, t) + "[Full GC (System.gc()) " + gcStamp(dated, t) + "[CMS: 150000K->100000K(349568K), 0.2000000 secs] 180000K->100000K(506816K), [Metaspace: 30000K->30000K(1077248K)], 0.2010000 secs] [Times: user=0.20 sys=0.00, real=0.20 secs] ");
      }
      if (i == 45) {
        t += 1;
        l.add(gcStamp(dated, t) + "[GC (Allocation Failure) " + gcStamp(dated, t) + "[ParNew (promotion failed): 157248K->157248K(157248K), 0.0500000 secs]"
            + gcStamp(dated, t + 0.05) + "[CMS: 300000K->200000K(349568K), 0.5000000 secs] 450000K->200000K(506816K), [Metaspace: 30000K->30000K(1077248K)], 0.5510000 secs] [Times: user=0.60 sys=0.00, real=0.55 secs] ");
      }
      if (i == 50) {
        t += 1;
        l.add(gcStamp(dated, t) + "[Full GC (Allocation Failure) " + gcStamp(dated, t) + "[CMS: 300000K->180000K(349568K), 0.4000000 secs] 400000K->180000K(506816K), [Metaspace: 30000K->30000K(1077248K)], 0.4010000 secs] [Times: user=0.40 sys=0.00, real=0.40 secs] ");
      }
    }
    // Only the dated log ends with the unparsable line, so undated runs parse every line.
    if (dated) {
      l.add("this line is garbage");
    }
    return l;
  }

  private static String gcStamp(boolean dated, double t) {
    // The uptime stamp: t = 5 gives "5.000: ".
    String ts = String.format(Locale.US, "%.3f: ", t);
    if (!dated) {
      return ts;
    }
    // Dated stamps put the start time plus t seconds, with its zone offset, before the uptime.
    return String.format(Locale.US, "%1$tY-%1$tm-%1$tdT%1$tH:%1$tM:%1$tS.%1$tL%1$tz: ", at(Math.round(t * 1000))) + ts;
  }

  private static String fmt(double v) {
    // Rounds half up to three decimals, as the reports print values: 13.3333 gives 13.333, and
    // 94.5 stays 94.5.
    return String.valueOf(Math.floor(v * 1000 + 0.5) / 1000);
  }

  private static File page(File out, String prefix, String inputName) throws Exception {
    // Skips summary pages; a page qualifies when its name has the prefix and its markup mentions
    // the input file.
    for (File f : out.listFiles()) {
      if (f.getName().startsWith(prefix) && f.getName().endsWith(".html") && !f.getName().contains("summary")
          && read(f).contains(inputName)) {
        return f;
      }
    }
    // Always fails, listing the folder, when no page matched; the return after it is never
    // reached.
    assertNotNull("no page for " + inputName + " in " + Arrays.toString(out.list()), null);
    return null;
  }

  private static void write(File f, List<String> lines) throws Exception {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), lines, StandardCharsets.UTF_8);
  }

  private static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  /** The page's text without tags and scripts, white space collapsed. */
  private static String text(File f) throws Exception {
    String s = read(f);
    // (?s) lets script and style blocks span lines, and tags become spaces so neighbouring cells
    // stay separate words.
    s = s.replaceAll("(?s)<script.*?</script>|<style.*?</style>", " ").replaceAll("<[^>]+>", " ");
    return s.replaceAll("\\s+", " ");
  }
}
