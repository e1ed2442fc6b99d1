package com.linkedin.performance.diff;

import static com.linkedin.performance.diff.DiffDriverTest.page;
import static com.linkedin.performance.diff.DiffDriverTest.read;
import static com.linkedin.performance.diff.DiffDriverTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.loganalysis.GenericEngineLogProcessor2;
import com.linkedin.performance.loganalysis.GenericGcLogProcessor;
import com.linkedin.performance.loganalysis.GenericPublicAccessLogProcessor2;
import com.linkedin.performance.testutil.ChildJvm;
import com.linkedin.performance.testutil.StandIns;

/** The public-access, engine and GC diff processors, each on its report of two runs. */
public class DiffProcessorsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void publicAccessDiffOverHttp() throws Exception {
    // Run 1 first and then run 2, each with its own logs and out folders.
    for (int run = 1; run <= 2; run++) {
      List<String> l = new ArrayList<String>();
      for (int i = 0; i < 100; i++) {
        // 50, 51, 52 ms in turn (mean 50.99), 25 ms more in run 2
        l.add(String.format("2026/12/12 10:%02d:%02d.000 [(s%d,viewProfile,1)]] [profile-svc] [ProfileService] getProfile call in %dms",
            i / 60, i % 60, i, 25 * run + 25 + i % 3));
      }
      write(new File(tmp.getRoot(), "run" + run + "/logs/profile_public_access.log_host1"), l);
      // This processor takes its log folder through -d.
      report(GenericPublicAccessLogProcessor2.class, run, "-d");
    }
    // Only the current run goes over HTTP; diff still passes run1 as a path.
    String url = StandIns.startHttp(tmp.getRoot()) + "run2/out/";
    File out = diff(PublicAccessDiffProcessor.class, url);
    String sum = read(new File(out, "public_access_diff_summary.html"));
    assertTrue(sum, sum.contains("COMPARABLE DATA") && sum.contains("profile_public_access.log_host1"));
    // 25 / 50.99 = 49.03%.
    assertTrue(sum, sum.contains("25.0 (49.03%)"));
    String p = read(page(out, "profile_diff_pa_", "profile_public_access.log_host1"));
    assertTrue(p, p.contains("B: 50.99 <br>  C: 75.99\">25.0 (49.03%)"));
  }

  @Test
  public void engineAccessDiff() throws Exception {
    for (int run = 1; run <= 2; run++) {
      List<String> l = new ArrayList<String>();
      for (int i = 0; i < 60; i++) {
        // 40 ... 43 ms (mean 41.5), 20 ms more in run 2
        l.add(String.format(Locale.US, "10.0.0.%d - - [12/Dec/2026:10:%02d:%02d +0000] \"GET /profile/view?id=%d HTTP/1.1\" 200 %d \"-\" \"curl\" %dms",
            i % 5, i * 2 / 60, i * 2 % 60, i, 1000 + i, 20 * run + 20 + i % 4));
      }
      write(new File(tmp.getRoot(), "run" + run + "/logs/engine_public_access.log_web1_1"), l);
      report(GenericEngineLogProcessor2.class, run, "-d");
    }
    File out = diff(EngineAccessDiffProcessor.class, new File(tmp.getRoot(), "run2/out").getPath());
    String sum = read(new File(out, "engine_access_diff_summary.html"));
    // 20 / 41.5 = 48.19%.
    assertTrue(sum, sum.contains("engine_public_access.log_web1_1") && sum.contains("20.0 (48.19%)"));
    String p = read(page(out, "engine_diff_pa_", "engine_public_access.log_web1_1"));
    assertTrue(p, p.contains("B: 41.5 <br>  C: 61.5\">20.0 (48.19%)"));
  }

  @Test
  public void gcDiff() throws Exception {
    for (int run = 1; run <= 2; run++) {
      List<String> l = new ArrayList<String>();
      // 0.02 s in run 1, 0.03 s in run 2.
      double pause = 0.01 * (run + 1);
      for (int i = 0; i < 20; i++) {
        // 20 young collections 4 s apart, each pausing 0.02 s, 0.03 s in run 2
        double t = 5 + 4 * i;
        // Locale.US keeps the decimal point that the log format uses; heap sizes grow by 1000K per
        // line.
        l.add(String.format(Locale.US, "%.3f: [GC (Allocation Failure) %.3f: [ParNew: 139776K->17472K(157248K), %.7f secs] %dK->%dK(506816K), %.7f secs] [Times: user=0.05 sys=0.01, real=0.02 secs] ",
            t, t, pause, 239776 + 1000 * i, 117472 + 1000 * i, pause));
      }
      // The hostA folder becomes part of the name the summary shows, hostA/gc.log.
      write(new File(tmp.getRoot(), "run" + run + "/logs/hostA/gc.log"), l);
      // The GC processor takes its log folder through -in.
      report(GenericGcLogProcessor.class, run, "-in");
    }
    File out = diff(GcDiffProcessor.class, new File(tmp.getRoot(), "run2/out").getPath());
    String sum = read(new File(out, "gc_diff_summary.html"));
    assertTrue(sum, sum.contains("hostA/gc.log") && sum.contains("COMPARABLE DATA"));
    // accumulated pauses 0.4 s, then 0.6 s
    String p = read(page(out, "gc_diff_gc_", "Acc pauses"));
    // 20 * 0.02 = 0.4 and 20 * 0.03 = 0.6, so the difference is 0.2, which is 50% of the baseline.
    assertTrue(p, p.contains("B: 0.4 <br>  C: 0.6\">0.2 (50.0%)"));
  }

  private void report(Class<?> main, int run, String inOption) throws Exception {
    File dir = new File(tmp.getRoot(), "run" + run);
    // inOption names this processor's input option, which is followed by the logs folder.
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 120, main.getName(), inOption, new File(dir, "logs").getPath(), "-o", new File(dir, "out").getPath(), "-export");
    assertEquals(r.output, 0, r.exitCode);
  }

  private File diff(Class<?> main, String current) throws Exception {
    File out = new File(tmp.getRoot(), "diff");
    // -curl is the current run and -burl the baseline; -b and -c are version labels.
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 120, main.getName(), "-curl", current, "-burl", new File(tmp.getRoot(), "run1/out").getPath(),
        "-odir", out.getPath(), "-b", "v1", "-c", "v2");
    assertEquals(r.output, 0, r.exitCode);
    return out;
  }
}
