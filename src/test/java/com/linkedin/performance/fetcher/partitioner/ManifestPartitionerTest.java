/*
 * Sets up the two HTTP log servers from LogServers, takes pre and post checkpoints around a round
 * of growth, and writes patterns that assign app1.log and app2.out to "app" and gc.log to "gc".
 * ManifestPartitioner then splits the checkpoints among the named nodes, or into master alone when
 * no node is named. One node's app manifests are fed to LogFetcher2, which must fetch only that
 * node's share.
 */
package com.linkedin.performance.fetcher.partitioner;

import static com.linkedin.performance.fetcher.LogServers.fetched;
import static com.linkedin.performance.fetcher.LogServers.hostDir;
import static com.linkedin.performance.fetcher.LogServers.read;
import static com.linkedin.performance.fetcher.LogServers.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.fetcher.LogFetcher2;
import com.linkedin.performance.fetcher.LogServers;

/**
 * ManifestPartitioner splits the logs that grew between two HTTP checkpoints among nodes by the
 * processors' file patterns, and LogFetcher2 fetches one node's share.
 */
public class ManifestPartitionerTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Set in checkpoints before each test.
   */
  private File work;
  private String base;

  @Before
  public void checkpoints() throws Exception
  {
    work = tmp.getRoot();
    File root = tmp.newFolder("root");
    base = LogServers.httpServers(root);
    LogServers.httpCheckpointsAroundGrowth(work, root, base);
    // The Java escape becomes \\ in JSON and \. in the regex, so each dot matches a literal dot.
    LogServers.write(new File(work, "patterns.json"), "[{\"processorName\":\"app\",\"includePatterns\":[\"app1\\\\.log\",\"app2\\\\.out\"]},"
        + "{\"processorName\":\"gc\",\"includePatterns\":[\"gc\\\\.log\"]}]\n");
  }

  private static String fileNames(File manifest) throws Exception
  {
    // Captures the last path segment of each FILE:: line, up to " :: ".
    Matcher m = Pattern.compile("FILE:: \\S*/(\\S+) :: ").matcher(read(manifest));
    StringBuilder sb = new StringBuilder();
    while (m.find())
    {
      sb.append(m.group(1)).append(' ');
    }
    // Trim drops the final space; a manifest with no FILE lines gives "".
    return sb.toString().trim();
  }

  @Test
  public void splitsTwoServersAmongTwoNodesAndANodeFetchesItsShare() throws Exception
  {
    // The names after the options are the nodes.
    run(work, ManifestPartitioner.class, "-pre", "pre.manifest", "-post", "post.manifest", "-patterns", "patterns.json",
        "-output", "part", "n1", "n2");

    File part = new File(work, "part");
    // each server's app logs go to a node of their own; the gc log to one node; nothing is left
    String n1 = fileNames(new File(part, "n1/app.post.manifest"));
    String n2 = fileNames(new File(part, "n2/app.post.manifest"));
    // The set equality holds only if each node's app manifest names exactly one of the two logs,
    // in either order.
    assertEquals(new HashSet<String>(Arrays.asList("app1.log", "app2.out")), new HashSet<String>(Arrays.asList(n1, n2)));
    // Picks the node that got app2.out.
    String appNode = n1.equals("app2.out") ? "n1" : "n2";
    // That node's pre manifest lists the same log.
    assertEquals("app2.out", fileNames(new File(part, appNode + "/app.pre.manifest")));
    // The concatenation equals gc.log only if one node has the gc log and the other has nothing.
    assertEquals("gc.log", fileNames(new File(part, "n1/gc.post.manifest")) + fileNames(new File(part, "n2/gc.post.manifest")));
    // Every log matched a pattern, so the master non-parallel manifest lists none.
    assertEquals("", fileNames(new File(part, "master/non-parallel.post.manifest")));

    // -procname app limits the fetch to the app pattern.
    run(work, LogFetcher2.class, "-pre", "part/" + appNode + "/app.pre.manifest", "-post", "part/" + appNode + "/app.post.manifest",
        "-patterns", "patterns.json", "-procname", "app", "-d", "out");
    // Only app2's growth, under the localhost host:port folder.
    assertEquals(Collections.singletonMap(hostDir(base, "localhost") + "/app2.out_app2", "b2\n"), fetched(new File(work, "out")));
  }

  @Test
  public void withoutNodesWritesOnlyTheMasterManifests() throws Exception
  {
    run(work, ManifestPartitioner.class, "-pre", "pre.manifest", "-post", "post.manifest", "-patterns", "patterns.json",
        "-output", "part");
    File part = new File(work, "part");
    // Without node names, no node folder is made.
    assertArrayEquals(new String[] {"master"}, part.list());
    // With no nodes, the logs stay in master's non-parallel pre manifest, so it is not empty.
    assertFalse(new File(part, "master/non-parallel.pre.manifest").length() == 0);
  }
}
