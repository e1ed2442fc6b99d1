/*
 * Writes a JMeter XML result file for each of two runs and turns each into
 * Defaultjmeter-summary.export through DefaultJmeterLogAnalyzer2 in a child JVM. It then diffs the
 * two exports with JmeterLogDiffer in another child JVM and checks the Home cell and the
 * overall-mean cell in jmeter_diff.html.
 */
package com.linkedin.performance.diff;

import static com.linkedin.performance.diff.DiffDriverTest.read;
import static com.linkedin.performance.diff.DiffDriverTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.loganalysis2.DefaultJmeterLogAnalyzer2;
import com.linkedin.performance.testutil.ChildJvm;

public class JmeterLogDifferTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void diffsTwoJmeterExports() throws Exception {
    // Only Home changes: 100 ms in run 1, 150 ms in run 2.
    File base = export(1, 100);
    File current = export(2, 150);
    File out = new File(tmp.getRoot(), "diff");
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 120, JmeterLogDiffer.class.getName(), "-curl", current.getPath(), "-burl", base.getPath(),
        "-odir", out.getPath(), "-b", "v1", "-c", "v2");
    assertEquals(r.output, 0, r.exitCode);
    // All cells land in this one page, so no page search is needed.
    String p = read(new File(out, "jmeter_diff.html"));
    // Home 100 ms, then 150 ms; Login 300 ms in both: overall mean 200 ms, then 225 ms
    assertTrue(p, p.contains("B: 100.0 <br>  C: 150.0\">50.0 (50.0%)"));
    // Five Home and five Login samples: (5 * 100 + 5 * 300) / 10 = 200, then (5 * 150 + 1500) / 10
    // = 225; 25 / 200 = 12.5%.
    assertTrue(p, p.contains("B: 200.0 <br>  C: 225.0\">25.0 (12.5%)"));
  }

  /** Ten samples 10 s apart, Home (homeMs) and Login (300 ms) in turn, through DefaultJmeterLogAnalyzer2. */
  private File export(int run, int homeMs) throws Exception {
    List<String> l = new ArrayList<String>();
    l.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    l.add("<testResults version=\"1.2\">");
    for (int i = 0; i < 10; i++) {
      // Even i is Home and odd i is Login; t is the elapsed time in ms, and ts steps by 10 000 ms
      // from a fixed epoch start.
      l.add(String.format("<httpSample t=\"%d\" lt=\"1\" ts=\"%d\" s=\"true\" lb=\"%s\" rc=\"200\" rm=\"OK\" tn=\"T 1-1\" dt=\"text\" by=\"2048\"/>",
          i % 2 == 0 ? homeMs : 300, 1354356000000L + i * 10000L, i % 2 == 0 ? "Home" : "Login"));
    }
    l.add("</testResults>");
    File jtl = write(new File(tmp.getRoot(), "run" + run + "/perf-result.jtl"), l);
    File out = new File(tmp.getRoot(), "run" + run + "/out");
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 120, DefaultJmeterLogAnalyzer2.class.getName(), "-in", jtl.getPath(), "-odir", out.getPath(),
        "-test", "T1", "-server", "localhost");
    assertEquals(r.output, 0, r.exitCode);
    // The export file name the analyzer is expected to write into out.
    return new File(out, "Defaultjmeter-summary.export");
  }
}
