/*
 * Writes two logs in separate folders under StandIns.SSH_HOME, which the local sshd serves, and
 * runs GenericLogManifestProcessor to record each log's current size in a manifest. The logs then
 * grow, and LogFetcher copies each log from its recorded size onward, so only the added bytes come
 * back. A second test gives one host as two -hosts entries. The logs folder lies outside the
 * temporary folder, is unique to each test instance, and is removed after each test.
 */
package com.linkedin.performance.fetcher;

import static com.linkedin.performance.fetcher.LogServers.append;
import static com.linkedin.performance.fetcher.LogServers.fetched;
import static com.linkedin.performance.fetcher.LogServers.read;
import static com.linkedin.performance.fetcher.LogServers.run;
import static com.linkedin.performance.fetcher.LogServers.write;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.StandIns;

/**
 * GenericLogManifestProcessor writes one TYPE=ssh line per log of every DIRS folder, and
 * LogFetcher copies each log from the size the line recorded.
 */
public class GenericLogFetchTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Placed under SSH_HOME rather than the temporary folder, so the ssh login can reach it;
   * nanoTime keeps the names of different instances apart.
   */
  private File logs = new File(StandIns.SSH_HOME, "fetchtest-" + System.nanoTime());

  @After
  public void removeLogs()
  {
    // The TemporaryFolder rule does not cover this folder, so it is deleted here.
    LogServers.delete(logs);
  }

  @Test
  public void checkpointsTwoFoldersAndFetchesWhatTheLogsGrew() throws Exception
  {
    StandIns.ensureSshd();
    File work = tmp.getRoot();
    File svc1 = new File(logs, "svc1/i001/logs/svc1.log");
    File svc2 = new File(logs, "svc2/i001/logs/svc2.out");
    // "one\n" is 4 bytes and "x\n" is 2, the SIZE values the manifest should record.
    write(svc1, "one\n");
    write(svc2, "x\n");

    // One bracketed host entry with ::-separated keys; DIRS lists both folders, separated by ';'.
    run(work, GenericLogManifestProcessor.class, "-hosts", "[HOST=" + StandIns.SSH_HOST + "::USER=" + StandIns.SSH_USER + "::PWD="
        + StandIns.SSH_PASSWORD + "::DIRS=" + svc1.getParent() + ";" + svc2.getParent() + "]", "-o", "generic.manifest");
    // The expected prefix fixes the host and user as the manifest writes them, so this test passes
    // only when StandIns uses these values.
    String prefix = "TYPE=ssh::HOST=127.0.0.1::USER=tester::PASSWORD=" + StandIns.SSH_PASSWORD + "::URL=";
    String[] lines = read(new File(work, "generic.manifest")).split("\n");
    // Sorted, because the test does not rely on the order in which the logs are listed.
    Arrays.sort(lines);
    assertEquals(Arrays.asList(prefix + svc1 + "::SIZE=4", prefix + svc2 + "::SIZE=2"), Arrays.asList(lines));

    // Growth after the checkpoint: this is all LogFetcher should copy.
    append(svc1, "two\n");
    append(svc2, "y\nz\n");
    run(work, LogFetcher.class, "-f", "generic.manifest", "-d", "out");

    Map<String, String> expected = new TreeMap<String, String>();
    // Keys are host/<log name>_<service>_<instance>, taken from the svcN/i001 path.
    expected.put("127.0.0.1/svc1.log_svc1_i001", "two\n");
    expected.put("127.0.0.1/svc2.out_svc2_i001", "y\nz\n");
    assertEquals(expected, fetched(new File(work, "out")));
  }

  @Test
  public void twoHostsEntriesForTheSameHostCheckpointBothFolders() throws Exception
  {
    // Two -hosts entries for 127.0.0.1, one folder each: the second entry adds its folder, both logs are listed.
    StandIns.ensureSshd();
    File work = tmp.getRoot();
    File svc1 = new File(logs, "svc1/i001/logs/svc1.log");
    File svc2 = new File(logs, "svc2/i001/logs/svc2.out");
    write(svc1, "one\n");
    write(svc2, "x\n");

    String entry = "[HOST=" + StandIns.SSH_HOST + "::USER=" + StandIns.SSH_USER + "::PWD=" + StandIns.SSH_PASSWORD + "::DIRS=";
    // Two bracketed entries joined by a comma, each naming the same host with a different folder.
    run(work, GenericLogManifestProcessor.class, "-hosts", entry + svc1.getParent() + "]," + entry + svc2.getParent() + "]",
        "-o", "generic.manifest");
    String prefix = "TYPE=ssh::HOST=127.0.0.1::USER=tester::PASSWORD=" + StandIns.SSH_PASSWORD + "::URL=";
    String[] lines = read(new File(work, "generic.manifest")).split("\n");
    Arrays.sort(lines);
    // Same two lines as with one entry listing both folders.
    assertEquals(Arrays.asList(prefix + svc1 + "::SIZE=4", prefix + svc2 + "::SIZE=2"), Arrays.asList(lines));
  }
}
