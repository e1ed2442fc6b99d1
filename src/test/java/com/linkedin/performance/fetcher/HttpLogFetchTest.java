/*
 * Uses LogServers to start two HTTP log servers, take pre and post checkpoints around a round of
 * growth, and check the pre manifest. LogFetcher2 then fetches between the two checkpoints, and
 * only the appended bytes must be present in the output.
 */
package com.linkedin.performance.fetcher;

import static com.linkedin.performance.fetcher.LogServers.fetched;
import static com.linkedin.performance.fetcher.LogServers.hostDir;
import static com.linkedin.performance.fetcher.LogServers.read;
import static com.linkedin.performance.fetcher.LogServers.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * LogManifestProcessor checkpoints HTTP log servers (an index page and a JSON manifest), and
 * LogFetcher2 downloads what each log grew by between two checkpoints.
 */
public class HttpLogFetchTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void fetchesExactlyTheBytesAddedBetweenCheckpoints() throws Exception
  {
    File work = tmp.getRoot();
    File root = tmp.newFolder("root");
    String base = LogServers.httpServers(root);
    LogServers.httpCheckpointsAroundGrowth(work, root, base);

    String pre = read(new File(work, "pre.manifest"));
    // app1 comes from the index page link, which becomes its BASEURL.
    assertTrue(pre, pre.contains("TYPE:: HTTP\nBASEURL:: " + base + "app1/logs\n"));
    // Size 3 is the length of "a1\n"; the field after it is not checked.
    assertTrue(pre, pre.contains("FILE:: " + base + "app1/logs/app1.log :: 3 :: "));
    // app2 comes from manifest.json under the localhost name.
    assertTrue(pre, pre.contains("FILE:: " + base.replace("127.0.0.1", "localhost") + "app2/logs/app2.out :: 3 :: "));

    run(work, LogFetcher2.class, "-pre", "pre.manifest", "-post", "post.manifest", "-d", "out");

    Map<String, String> expected = new TreeMap<String, String>();
    // Folders are host:port; each file holds only what was appended after the pre checkpoint.
    expected.put(hostDir(base, "127.0.0.1") + "/app1.log_app1_127", "a2\na3\n");
    expected.put(hostDir(base, "127.0.0.1") + "/gc.log_app1_127", "g2\n");
    expected.put(hostDir(base, "localhost") + "/app2.out_app2", "b2\n");
    assertEquals(expected, fetched(new File(work, "out")));
  }
}
