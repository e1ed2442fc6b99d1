/*
 * Writes a small call-graph CSV, one row per call chain with counts and timing figures, and runs
 * CallGraphVisualizer on it in a child JVM. It checks the summary CSV that has one row per page
 * key (pk:<home> becomes home), a per-key detail CSV and the HTML outputs.
 */
package com.linkedin.performance.loganalysis2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.ChildJvm;

public class CallGraphVisualizerTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void summarisesCallsPerPageKey() throws Exception {
    File in = new File(tmp.getRoot(), "cg.csv");
    // Frame1 carries the page key as pk:<name>, and an empty Frame3 marks a chain of only one
    // service hop.
    Files.write(in.toPath(), Arrays.asList(
        "Frame0,Frame1,Frame2,Frame3,Calls,RespTimeMean,RespTimeMax,RespTimeMin,RespTimeDev",
        "fe,pk:<home>,svcA,svcB,10,5,9,1,1.5",
        "fe,pk:<home>,svcA,svcC,30,9,20,2,2.5",
        "fe,pk:<home>,svcD,,5,3,4,2,0.5",
        "fe,pk:<login>,svcE,,4,7,8,6,0.2"), StandardCharsets.UTF_8);
    File out = new File(tmp.getRoot(), "out");
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 120, CallGraphVisualizer.class.getName(), "-in", in.getPath(), "-odir", out.getPath());
    assertEquals(r.output, 0, r.exitCode);

    assertTrue(new File(out, "callgraph_summary.html").exists());
    // In the home row the max 20 is the largest RespTimeMax and the min 1 the smallest
    // RespTimeMin. The deviation is (10×1.5 + 30×2.5 + 5×0.5) / 45 = 92.5 / 45 = 2.056.
    String sum = new String(Files.readAllBytes(new File(out, "callgraph_summary.csv").toPath()), StandardCharsets.UTF_8);
    // 45 calls; mean weighted by calls (10*5 + 30*9 + 5*3) / 45; deviation likewise
    assertTrue(sum, sum.contains("fe,home,45,7.444,20.0,1.0,2.056"));
    // login has a single row, so its figures pass through unchanged apart from the formatting as
    // doubles.
    assertTrue(sum, sum.contains("fe,login,4,7.0,8.0,6.0,0.2"));
    String home = new String(Files.readAllBytes(new File(out, "callgraph_home_1.csv").toPath()), StandardCharsets.UTF_8);
    // Frames 2 and 3 are joined with " ==> ", and each chain keeps its own row in the per-key
    // file.
    assertTrue(home, home.contains("fe,home,svcA ==> svcB,10,5.0,9.0,1.0,1.5"));
    // Each page key gets numbered output files, 1 for home and 2 for login here.
    assertTrue(new File(out, "callgraph_login_2.html").exists());
  }
}
