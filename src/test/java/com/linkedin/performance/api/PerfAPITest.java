package com.linkedin.performance.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.ChildJvm;
import com.linkedin.performance.testutil.StandIns;

public class PerfAPITest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private void write(File f, String text) throws Exception {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Passes the child's whole output as the assertion message, so a nonzero exit shows what PerfAPI
   * printed. Trimming drops the trailing newline before callers compare.
   */
  private String run(String... args) throws Exception {
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60, PerfAPI.class.getName(), args);
    assertEquals(r.output, 0, r.exitCode);
    return r.output.trim();
  }

  @Test
  public void listsViewsJobsAndBuildsOfAnInstance() throws Exception {
    File hudson = tmp.newFolder("hudson");
    write(new File(hudson, "job/Search/7/build.properties"), "result=SUCCESS\n");
    write(new File(hudson, "job/Search/8/build.properties"), "result=FAILURE\n");
    write(new File(hudson, "job/Search/9/build.properties"), "result=SUCCESS\nkeepLog=true\n");
    // Build 10 has only an artifact and no build.properties, so it carries no result and must stay
    // out of the build list.
    write(new File(hudson, "job/Search/10/artifact/perf/running.txt"), "no result yet\n");
    write(new File(hudson, "job/Profile/1/build.properties"), "result=SUCCESS\n");
    write(new File(hudson, "view/Nightly/jobs.txt"), "Profile\n");
    String instance = StandIns.startHttp(hudson).replace("http://", "").replace("/", "");

    // All is listed although no view/All folder exists, and Nightly's jobs.txt lists only Profile.
    assertEquals("[All, Nightly]", run("-views", "-instance", instance));
    assertEquals("[Profile, Search]", run("-jobs", "-instance", instance));
    assertEquals("[Profile]", run("-jobs", "-instance", instance, "-view", "Nightly"));
    // Only successful builds, newest first.
    assertEquals("[9, 7]", run("-builds", "-instance", instance, "-job", "Search"));
    // -numbuilds 1 keeps only the newest successful build. Build 8 failed and 10 has no result,
    // which leaves 9.
    assertEquals("[9]", run("-builds", "-instance", instance, "-job", "Search", "-numbuilds", "1"));
  }

  @Test
  public void configNoneReadsNoBundleButTheSettings() throws Exception {
    // perfapi.properties names an instance; with -config none only -D settings count.
    assertTrue(run("-instances").startsWith("[localhost:8080"));
    // No -D setting is given in this run, so dropping the bundle's instance leaves an empty list.
    assertEquals("[]", run("-config", "none", "-instances"));
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60, new String[] {"-Dperfapi.hudson.instances=127.0.0.1:1, 127.0.0.1:1,127.0.0.1:2"},
        PerfAPI.class.getName(), "-config", "none", "-instances");
    assertEquals("[127.0.0.1:1, 127.0.0.1:2]", r.output.trim());
  }
}
