/*
 * Checkpoints log folders on the local sshd with LogManifestProcessor before and after the logs
 * grow, then has LogFetcher2 copy the growth by comparing the two manifests. Each test gets a
 * fresh log tree under the ssh user's home, and the tree is removed again afterwards. The
 * LogServers helpers run the mains in child JVMs and read back the fetched files. Further tests
 * drive SshLogFetcher directly, point a key login at a closed port, and let stub console pages
 * served over HTTP supply the host and folders.
 */
package com.linkedin.performance.fetcher;

import static com.linkedin.performance.fetcher.LogServers.append;
import static com.linkedin.performance.fetcher.LogServers.fetched;
import static com.linkedin.performance.fetcher.LogServers.read;
import static com.linkedin.performance.fetcher.LogServers.run;
import static com.linkedin.performance.fetcher.LogServers.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.StandIns;

/**
 * LogManifestProcessor checkpoints log folders on an SSH host (the local sshd, logs under the test
 * user's home), and LogFetcher2 copies what each log grew by; the glu console pages name the
 * hosts and folders instead of -hosts.
 */
public class SshLogFetchTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File work;
  private File logs;
  private File svc1;
  private File svc2;

  @BeforeClass
  public static void sshd() throws Exception
  {
    StandIns.ensureSshd();
  }

  @Before
  public void logs() throws Exception
  {
    work = tmp.getRoot();
    // The nanoTime suffix keeps trees from different runs apart; each log starts with one known
    // line.
    logs = new File(StandIns.SSH_HOME, "fetchtest-" + System.nanoTime());
    svc1 = new File(logs, "svc1/i001/logs/svc1.log");
    svc2 = new File(logs, "svc2/i001/logs/svc2.out");
    write(svc1, "one\n");
    write(svc2, "x\n");
  }

  @After
  public void removeLogs()
  {
    LogServers.delete(logs);
  }

  /**
   * Builds one host entry, e.g. [HOST=h::USER=u::PWD=p::DIRS=/a;/b]. login is PWD= or KEYFILE=,
   * optionally followed by ::PORT=, and dirs are joined by semicolons.
   */
  private String host(String login, String dirs)
  {
    return "[HOST=" + StandIns.SSH_HOST + "::USER=" + StandIns.SSH_USER + "::" + login + "::DIRS=" + dirs + "]";
  }

  private String dir(File log)
  {
    return log.getParent();
  }

  private Map<String, String> checkpointGrowFetch(String preHosts, String postHosts) throws Exception
  {
    // pre.manifest records each file with its size before the append and post.manifest records it
    // after; LogFetcher2 copies the difference into out.
    run(work, LogManifestProcessor.class, "-hosts", preHosts, "-o", "pre.manifest");
    // Puts the second checkpoint more than a full second after the first.
    Thread.sleep(1100);
    append(svc1, "two\nthree\n");
    append(svc2, "y\n");
    run(work, LogManifestProcessor.class, "-hosts", postHosts, "-o", "post.manifest");
    run(work, LogFetcher2.class, "-pre", "pre.manifest", "-post", "post.manifest", "-d", "out");
    return fetched(new File(work, "out"));
  }

  private static Map<String, String> grown()
  {
    Map<String, String> expected = new TreeMap<String, String>();
    expected.put("127.0.0.1/svc1.logsvc1_i001", "two\nthree\n");
    expected.put("127.0.0.1/svc2.outsvc2_i001", "y\n");
    return expected;
  }

  @Test
  public void fetchesExactlyTheBytesAddedBetweenCheckpoints() throws Exception
  {
    String hosts = host("PWD=" + StandIns.SSH_PASSWORD, dir(svc1) + ";" + dir(svc2));
    Map<String, String> got = checkpointGrowFetch(hosts, hosts);

    String pre = read(new File(work, "pre.manifest"));
    assertTrue(pre, pre.contains("TYPE:: SSH\nHOST:: 127.0.0.1\nUSER:: tester\n"));
    // 4 is the byte size of "one\n" at the first checkpoint.
    assertTrue(pre, pre.contains("BASEURL:: " + dir(svc1) + "\nFILE:: " + svc1 + " :: 4 :: "));
    assertEquals(grown(), got);
  }

  @Test
  public void aFolderOnlyInThePreCheckpointIsStillFetched() throws Exception
  {
    String key = "KEYFILE=" + StandIns.SSH_KEY;
    // The post checkpoint lists only svc1's folder, yet svc2's growth must still be fetched from
    // its pre entry.
    Map<String, String> got = checkpointGrowFetch(host(key, dir(svc1) + ";" + dir(svc2)), host(key, dir(svc1)));
    assertEquals(grown(), got);
  }

  @Test
  public void aFailedLoginIsTriedAgainOnTheNextFetch() throws Exception
  {
    File key = new File(work, "id_rsa");
    File out = new File(work, "svc1.log");
    // The key file does not exist yet, so the first fetch must throw.
    SshLogFetcher f = new SshLogFetcher(StandIns.SSH_HOST, StandIns.SSH_USER, null, 22, key.getPath(), null);
    try
    {
      f.fetch(svc1.getPath(), out.getPath());
      fail("no key file yet");
    }
    catch (Exception expected)
    {
    }
    // The same fetcher instance is used, so the second fetch succeeds only if the earlier failed
    // login is not kept.
    write(key, read(new File(StandIns.SSH_KEY)));
    f.fetch(svc1.getPath(), out.getPath());
    assertEquals("one\n", read(out));
  }

  @Test
  public void theGivenPortIsUsedForKeyLogins() throws Exception
  {
    // Binding port 0 on loopback and closing it yields a port with no listener, while sshd stays
    // on 22.
    ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
    int closed = s.getLocalPort();
    s.close();
    run(work, LogManifestProcessor.class, "-hosts", host("KEYFILE=" + StandIns.SSH_KEY + "::PORT=" + closed, dir(svc1)),
        "-o", "closed.manifest");
    String manifest = read(new File(work, "closed.manifest"));
    // No #BEGIN section means nothing was read from the host, which holds only if the key login
    // used the closed port rather than the sshd port.
    assertFalse(manifest, manifest.contains("#BEGIN"));
  }

  @Test
  public void gluConsolePagesNameTheHostsAndFolders() throws Exception
  {
    String app = "fetchtest" + System.nanoTime();
    // A fixed apps path that the agent page points at, with a unique app name; "12345\n" is 6
    // bytes.
    File appLog = new File("/export/content/glu/apps/" + app + "/i001/logs/" + app + ".log");
    try
    {
      write(appLog, "12345\n");
      File root = tmp.newFolder("root");
      // Stub pages: a login form posting to the dashboard, a dashboard linking to the agent page
      // whose link text is the host, and an agent page naming /app/i001.
      write(new File(root, "console/login.html"), "<html><body><form action='/console/dashboard.html' method='post'>"
          + "<input type='text' name='username'/><input type='password' name='password'/><input type='submit'/></form></body></html>\n");
      write(new File(root, "console/dashboard.html"), "<html><body><a href='/console/agents/view/agent1.html'>127.0.0.1</a></body></html>\n");
      write(new File(root, "console/agents/view/agent1.html"), "<html><body><a name=\"/" + app + "/i001\">" + app + "</a></body></html>\n");
      String base = StandIns.startHttp(root);

      run(work, LogManifestProcessor.class, "-gluurl", base + "console/login.html", "-gluuser", "glu", "-glupassword", "secret",
          "-glufabric", "test", "-u", StandIns.SSH_USER, "-keyfile", StandIns.SSH_KEY, "-o", "glu.manifest");
      String manifest = read(new File(work, "glu.manifest"));
      assertTrue(manifest, manifest.contains("HOST:: 127.0.0.1\n"));
      assertTrue(manifest, manifest.contains("BASEURL:: " + appLog.getParent() + "\nFILE:: " + appLog + " :: 6 :: "));
    }
    finally
    {
      // Deletes the app's folder, three levels above the log file.
      LogServers.delete(appLog.getParentFile().getParentFile().getParentFile());
    }
  }
}
