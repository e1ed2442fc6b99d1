package com.linkedin.performance.fetcher;

import static com.linkedin.performance.fetcher.LogServers.append;
import static com.linkedin.performance.fetcher.LogServers.fetched;
import static com.linkedin.performance.fetcher.LogServers.read;
import static com.linkedin.performance.fetcher.LogServers.run;
import static com.linkedin.performance.fetcher.LogServers.write;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.StandIns;

/**
 * SshWithKeyLogManifest lists the logs of the apps a host runs by key login, and
 * ProductionLogFetcher copies what they grew by since that begin checkpoint with ssh and dd, and a
 * log that is new since then whole with scp.
 */
public class ProductionLogFetcherTest
{
  /** A name for 127.0.0.1 (stubs/hosts/add-name.sh): the manifest wants host names like a-b. */
  private static final String HOST = "perf-host1.stage.test.local";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * nanoTime keeps each test's app folder apart; the folder sits outside the temporary folder.
   */
  private String app = "fetchtest" + System.nanoTime();
  private File appDir = new File("/export/content/glu/apps/" + app);

  @After
  public void removeApp()
  {
    LogServers.delete(appDir);
  }

  @Test
  public void pullsWhatALogGrewSinceTheBeginCheckpoint() throws Exception
  {
    StandIns.ensureSshd();
    // The script must succeed, so that HOST resolves before any ssh login.
    Process p = new ProcessBuilder("bash", "stubs/hosts/add-name.sh", HOST).inheritIO().start();
    assertEquals(0, p.waitFor());
    File work = tmp.getRoot();
    File log = new File(appDir, "i001/logs/" + app + ".log");
    StringBuilder kb = new StringBuilder();
    // 128 copies of 16 bytes make 2048; written twice below, the log is 4096 bytes.
    for (int i = 0; i < 128; i++)
    {
      kb.append("line of 16 bytes");
    }
    write(log, kb.toString() + kb);
    write(new File(work, "hosts.mf"), app + " " + HOST + "\n");

    run(work, SshWithKeyLogManifest.class, "-mf", "hosts.mf", "-ofile", "begin.txt", "-user", StandIns.SSH_USER, "-keyfile",
        StandIns.SSH_KEY);
    String begin = read(new File(work, "begin.txt"));
    // Only the part up to the last space is compared (host, path and size 4096), so whatever
    // follows the last space is not checked.
    assertEquals(begin, HOST + " " + log + " 4096 ", begin.substring(0, begin.lastIndexOf(' ') + 1));

    // The appended line is all the fetch should copy from this log; new.log is missing from
    // begin.txt.
    append(log, "ERROR something broke\n");
    write(new File(appDir, "i001/logs/new.log"), "ERROR a log the begin checkpoint lacks\n");
    run(work, ProductionLogFetcher.class, "-mf", "hosts.mf", "-odir", "out", "-user", StandIns.SSH_USER, "-keyfile",
        StandIns.SSH_KEY, "-in", "begin.txt", "-type", "error");
    Map<String, String> expected = new TreeMap<String, String>();
    // Folder HOST_i001; the file name ends with the first label of HOST.
    expected.put(HOST + "_i001/" + app + ".log_perf-host1", "ERROR something broke\n");
    expected.put(HOST + "_i001/new.log_perf-host1", "ERROR a log the begin checkpoint lacks\n");
    assertEquals(expected, fetched(new File(work, "out")));
  }
}
