package com.linkedin.performance.logprocessor;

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
import com.linkedin.performance.testutil.StandIns;

public class GridLogProcessorTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The child shares this JVM's stdin and stdout, and its exit code must be 0; the command is the
   * assertion message.
   */
  private static void exec(File dir, String... cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).directory(dir).inheritIO().start();
    assertEquals(Arrays.toString(cmd), 0, p.waitFor());
  }

  /**
   * One grid server (this machine over the local sshd): the .tgz of two components' logs is
   * analysed there in the window 10:00:00-10:00:59 and the summary lists both; then the grid
   * check prints the server's disk line.
   */
  @Test
  public void analysesLogsOnTheGridAndSummarises() throws Exception {
    StandIns.ensureSshd();
    File root = new File(System.getProperty("user.dir"));
    // The script runs from the working folder and gets this JVM's class path as its argument.
    exec(root, "bash", "stubs/grid/setup.sh", System.getProperty("java.class.path"));

    File logs = tmp.newFolder("logs");
    PostLaunchReportManagerTest.writeLog(logs, "ela4-app01.prod_i001_search-svcs_reduced_public_access.log", 6);
    PostLaunchReportManagerTest.writeLog(logs, "ela4-app01.prod_i001_inbox-svcs_reduced_public_access.log", 2);
    File tgz = tmp.newFolder("tgz");
    // Packs the contents of logs (".") so the archive holds no folder prefix.
    exec(logs, "tar", "czf", new File(tgz, "logs.tgz").getPath(), ".");
    File grid = tmp.newFile("grid.properties");
    Files.write(grid.toPath(), Arrays.asList("servers=127.0.0.1"), StandardCharsets.UTF_8);
    File comps = tmp.newFile("comps.txt");
    Files.write(comps.toPath(), Arrays.asList("search-svcs", "inbox-svcs"), StandardCharsets.UTF_8);
    // The current time in ms makes the remote folder unique for each run.
    String remote = StandIns.SSH_HOME + "/grid_" + System.currentTimeMillis();
    // Created through su as the SSH user so that user owns the report folder.
    exec(root, "su", StandIns.SSH_USER, "-c", "mkdir -p " + remote + "/report");
    File repo = new File(tmp.getRoot(), "repo");

    // Allows 600 s. -current names the repo subfolder that holds summary_tab.html and
    // summary.html.
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 600, GridLogProcessor.class.getName(),
        "-input", remote + "/logs", "-report", remote + "/report",
        "-gridconfig", grid.getPath(), "-repo", repo.getPath(), "-logsrc", tgz.getPath(), "-logdest", remote + "/logs",
        "-current", "12_10_2026", "-reporturl", "http://reports.example/", "-complist", comps.getPath(),
        "-start", "2026/12/10 10:00:00", "-end", "2026/12/10 10:00:59");
    assertEquals(r.output, 0, r.exitCode);
    File summary = new File(repo, "12_10_2026/summary_tab.html");
    assertTrue(r.output, summary.exists());
    String html = new String(Files.readAllBytes(summary.toPath()), StandardCharsets.UTF_8);
    // only the 59 s window: search-svcs 10, 20, 30 ms (3/59 req/s); inbox-svcs 10, 20 ms
    assertTrue(html, html.contains("<td>search-svcs</td><td>59.0</td><td>0.05</td><td>3.0</td><td>20.0</td><td>10.0</td><td>30.0</td>"));
    assertTrue(html, html.contains("<td>inbox-svcs</td><td>59.0</td><td>0.03</td><td>2.0</td><td>15.0</td><td>10.0</td><td>20.0</td>"));
    assertTrue(new File(repo, "12_10_2026/summary.html").exists());

    r = ChildJvm.run(tmp.getRoot(), 60, RemoteInfoFetcher.class.getName(), grid.getPath());
    assertEquals(r.output, 0, r.exitCode);
    assertTrue(r.output, r.output.matches("(?s).*capacity.*\n127\\.0\\.0\\.1 \\S+ +\\S+ +\\S+ +\\S+ +\\d+% +/bin/bash.*"));
  }
}
