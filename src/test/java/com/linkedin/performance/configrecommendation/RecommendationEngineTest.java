/*
 * Runs RecommendationEngine in a child JVM over three inputs: a throughput CSV, a per-service CPU
 * CSV and a call-graph CSV. It then checks the thread-pool and node-count CSVs it writes. Unlike
 * the other child runs, this one starts in the project directory, because the engine reads a
 * contexts file relative to its working folder.
 */
package com.linkedin.performance.configrecommendation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.ChildJvm;

public class RecommendationEngineTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File write(String name, String... lines) throws Exception {
    File f = new File(tmp.getRoot(), name);
    Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    return f;
  }

  @Test
  public void recommendsThreadPoolsAndNodesFromTheCallGraph() throws Exception {
    File pa = write("pa.csv", "Source,Throughput (req/s),Mean (ms),Count,Number of Machines",
        "search_public_access,300,20,5000,2");
    File prstat = write("prstat.csv", "Service,Avg Busy CPU", "search,40");
    // Both rows name a search call in Frame2, so their 7000 and 5000 calls add up to the node
    // report's 12000.
    File cg = write("cg.csv", "Frame0,Frame1,Frame2,Calls",
        "root,pk:home,a:search.find,7000", "root,pk:profile,a:search.get,5000");
    File tp = new File(tmp.getRoot(), "tp.csv");
    File nodes = new File(tmp.getRoot(), "nodes.csv");
    // conf/config_reco_contexts.properties is read from the working folder: the project's own.
    ChildJvm r = ChildJvm.run(new File("."), 60, RecommendationEngine.class.getName(),
        "-public_access_in", pa.getPath(), "-prstats_in", prstat.getPath(), "-callgraph_in", cg.getPath(),
        "-callgraph_start_time", "2026/01/01 10:00:00", "-callgraph_end_time", "2026/01/01 10:01:00",
        "-callgraph_cpu", "80", "-test_duration", "3600",
        "-threadpool_out", tp.getPath(), "-nodes_out", nodes.getPath());
    assertEquals(r.output, 0, r.exitCode);

    List<String> tpLines = Files.readAllLines(tp.toPath(), StandardCharsets.UTF_8);
    // A header plus one row, for search only.
    assertEquals(2, tpLines.size());
    // 300 req/s over 2 machines is 150 per host, followed by the 20 ms mean and the 40% busy CPU
    // from the prstat file.
    assertTrue(tpLines.get(1), tpLines.get(1).startsWith("search,150.0,20.0,40.0,"));

    // 150 req/s per host at 40% CPU gives 300 req/s at 80%; over the call graph's 60 s that is
    // 18000 requests against the 12000 calls it recorded: 1.5 nodes.
    List<String> nodeLines = Files.readAllLines(nodes.toPath(), StandardCharsets.UTF_8);
    assertEquals(Arrays.asList("Service Name,Load at 80% CPU for the duration of callgraph,"
        + "Total #of calls from Call Graph,#of nodes required", "search,18000.0,12000.0,1.5"), nodeLines);
  }
}
