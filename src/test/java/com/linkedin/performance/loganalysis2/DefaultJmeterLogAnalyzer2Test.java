/*
 * Builds JMeter XML result files (.jtl) in the temporary folder and runs DefaultJmeterLogAnalyzer2
 * on them in a child JVM with the timezone set to UTC. It then reads Defaultjmeter-summary.csv.
 * The run helper adds the same base options to every call and optional -begin/-end window
 * arguments. The last test builds its own file so that it can leave out by= on one sample.
 */
package com.linkedin.performance.loganalysis2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.ChildJvm;

public class DefaultJmeterLogAnalyzer2Test {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** 2012/12/01 10:00:00 UTC */
  private static final long BASE = 1354356000000L;

  /**
   * Six samples over 200 s: Home 100, 200 and 400 ms; Login 300 ms, then two failures (500 at
   * +90 s, 404 at +200 s), each with a failure message.
   */
  private File writeResults() throws Exception {
    List<String> l = new ArrayList<String>();
    l.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    l.add("<testResults version=\"1.2\">");
    // Each row holds the offset in seconds, the label, the elapsed ms, the success flag and the
    // response code.
    Object[][] samples = {{0, "Home", 100, "true", "200"}, {30, "Home", 200, "true", "200"},
        {60, "Login", 300, "true", "200"}, {90, "Login", 500, "false", "500"},
        {130, "Home", 400, "true", "200"}, {200, "Login", 700, "false", "404"}};
    for (Object[] s : samples) {
      // The timestamp is BASE plus the offset in ms, so offset 90 gives BASE + 90000.
      String attrs = String.format("<httpSample t=\"%d\" lt=\"1\" ts=\"%d\" s=\"%s\" lb=\"%s\" rc=\"%s\" rm=\"m\" tn=\"T 1-1\" dt=\"text\" by=\"2048\"",
          s[2], BASE + (Integer) s[0] * 1000L, s[3], s[1], s[4]);
      // A successful sample is a self-closing element; a failed one nests an assertionResult whose
      // message is "bad response" plus the code, such as "bad response 404".
      if ("true".equals(s[3])) {
        l.add(attrs + "/>");
      } else {
        l.add(attrs + ">");
        l.add("  <assertionResult>");
        l.add("    <failureMessage>bad response " + s[4] + "</failureMessage>");
        l.add("  </assertionResult>");
        l.add("</httpSample>");
      }
    }
    l.add("</testResults>");
    File in = new File(tmp.getRoot(), "run1_perf-result.jtl");
    Files.write(in.toPath(), l, StandardCharsets.UTF_8);
    return in;
  }

  /**
   * Appends the window arguments after the fixed ones, checks the exit code and that -addDetails
   * produced TestDetails.html and at least one image, then returns the summary CSV.
   */
  private String run(String... window) throws Exception {
    File in = writeResults();
    File out = new File(tmp.getRoot(), "out");
    List<String> args = new ArrayList<String>();
    String[] base = {"-in", in.getPath(), "-odir", out.getPath(), "-test", "T1", "-server", "localhost", "-numthreads", "2", "-addDetails"};
    for (String a : base) args.add(a);
    for (String a : window) args.add(a);
    // Setting UTC in the child JVM makes the -begin/-end strings and BASE refer to the same clock
    // times.
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 120, new String[] {"-Duser.timezone=UTC"},
        DefaultJmeterLogAnalyzer2.class.getName(), args.toArray(new String[0]));
    assertEquals(r.output, 0, r.exitCode);
    assertTrue(new File(out, "TestDetails.html").exists());
    assertTrue(new File(out, "images").list().length > 0);
    return new String(Files.readAllBytes(new File(out, "Defaultjmeter-summary.csv").toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void summarisesSuccessesAndFailuresPerLabel() throws Exception {
    String csv = run();
    // 6 samples from 10:00 to 10:03 (180 s), mean 366.667 ms, 2 errors of 6
    assertTrue(csv, csv.contains("Overall,180.0,0.033,6.0,366.667,100.0,700.0,"));
    // Errors are 2 of 6 = 33.333%: the 404 counts as one 4xx and the 500 as one 5xx.
    assertTrue(csv, csv.contains(",2,33.333,1,1\n"));
    // Home has 3 samples over 180 s = 0.017/s and a mean of (100 + 200 + 400) / 3 = 233.333.
    assertTrue(csv, csv.contains("Home,0.017,3.0,233.333,100.0,400.0,"));
    // Login's two failures carry different messages, so the message column says "Multiple
    // Messages", followed by 2 errors, one 4xx and one 5xx.
    assertTrue(csv, csv.contains("Login,Multiple Messages,2,1,1"));
  }

  @Test
  public void timeWindowLeavesOutSamplesOutsideIt() throws Exception {
    String csv = run("-begin", "2012/12/01 10:01", "-end", "2012/12/01 10:02");
    // only the Login samples at 10:01:00 (300 ms) and 10:01:30 (500 ms, failed) are inside
    assertTrue(csv, csv.contains("Overall,0.0,0.0,2.0,400.0,300.0,500.0,"));
    // The only failure in the window is the 500, so the row shows its message, 1 error, 0 4xx and
    // 1 5xx.
    assertTrue(csv, csv.contains("Login,bad response 500,1,0,1"));
    // The Home samples at 10:00:00, 10:00:30 and 10:02:10 all fall outside the window.
    assertTrue(csv, !csv.contains("Home"));
  }

  @Test
  public void countsA500AfterA404As5xxAndSkipsASampleWithoutBytes() throws Exception {
    // a 404 then a 500 count as one 4xx and one 5xx; a sample line lacking by= is skipped, not fatal
    String a = "<httpSample t=\"%d\" lt=\"1\" ts=\"%d\" s=\"%s\" lb=\"Home\" rc=\"%s\" rm=\"m\" tn=\"T 1-1\" dt=\"text\"";
    List<String> l = new ArrayList<String>();
    l.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    l.add("<testResults version=\"1.2\">");
    l.add(String.format(a, 100, BASE, "true", "200") + " by=\"2048\"/>");
    l.add(String.format(a, 200, BASE + 30000, "false", "404") + " by=\"2048\"/>");
    l.add(String.format(a, 300, BASE + 60000, "false", "500") + " by=\"2048\"/>");
    l.add(String.format(a, 400, BASE + 90000, "true", "200") + "/>");
    l.add("</testResults>");
    File in = new File(tmp.getRoot(), "run2_perf-result.jtl");
    Files.write(in.toPath(), l, StandardCharsets.UTF_8);
    File out = new File(tmp.getRoot(), "out2");
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 120, new String[] {"-Duser.timezone=UTC"}, DefaultJmeterLogAnalyzer2.class.getName(),
        "-in", in.getPath(), "-odir", out.getPath(), "-test", "T1", "-server", "localhost", "-numthreads", "2");
    File summary = new File(out, "Defaultjmeter-summary.csv");
    // The exit code is not asserted here; the summary file existing is what shows the run got past
    // the line without by=.
    assertTrue(r.output, summary.exists());
    String csv = new String(Files.readAllBytes(summary.toPath()), StandardCharsets.UTF_8);
    // Overall row ends with errors, error %, 4xx count, 5xx count
    assertTrue(csv, csv.contains(",2,66.667,1,1\n"));
  }
}
