package com.linkedin.performance.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.ChildJvm;
import com.linkedin.performance.testutil.StandIns;

/**
 * ServerStatsMonitor runs its default stat commands (the Solaris stand-ins of stubs/bin, vmstat)
 * over SSH on the hosts of a manifest page and of -hosts until the stop file appears.
 */
public class ServerStatsMonitorTest
{
  /** A name for 127.0.0.1 (stubs/hosts/add-name.sh), as the manifest's log links name their hosts. */
  private static final String HOST = "perf-host1.stage.test.local";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Reads a whole file as UTF-8.
   */
  private static String read(File f) throws Exception
  {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  /** True once each of the host's 4 files has output and its vmstat file a row of figures. */
  private static boolean started(File hostDir) throws Exception
  {
    // Null until the host's folder exists, which counts as not started.
    File[] files = hostDir.listFiles();
    int ready = 0;
    for (int i = 0; files != null && i < files.length; i++)
      if (files[i].length() > 0 && (!files[i].getName().startsWith("vmstat") || read(files[i]).matches(VMSTAT)))
        ready++;
    // Four commands per host: iostat, netstat, prstat and vmstat.
    return ready == 4;
  }

  /** The date line, vmstat's header and at least one row of figures. */
  private static final String VMSTAT = "(?s).*\nprocs .*\n\\s*(\\d+\\s+){15,}\\d+\\s*(\n.*)?";

  @Test
  public void monitorsManifestAndListedHostsUntilTheStopFileAppears() throws Exception
  {
    StandIns.ensureSshd();
    Process p = new ProcessBuilder("bash", "stubs/hosts/add-name.sh", HOST).inheritIO().start();
    assertEquals(0, p.waitFor());
    File root = tmp.newFolder("www");
    String base = StandIns.startHttp(root);
    // The links keep the HTTP server's port. The -ep pattern stops at the colon before it.
    String hostBase = base.replace("127.0.0.1", HOST);
    Files.write(new File(root, "manifest.html").toPath(), ("<html><body><table>\n"
        + "<tr><td>svca</td><td><a href=\"" + hostBase + "stg/svca/logs\">logs</a></td></tr>\n"
        + "<tr><td>svcb</td><td><a href=\"" + hostBase + "stg/svcb/logs\">logs</a></td></tr>\n"
        + "</table></body></html>\n").getBytes(StandardCharsets.UTF_8));
    final File stop = new File(tmp.getRoot(), "stop.flag");
    final File stats = new File(tmp.getRoot(), "stats");
    // The stop file comes once every command has started on both hosts.
    Thread stopper = new Thread() {
      public void run() {
        try {
          // Waits at most 600 * 100 ms = 60 s, then writes the stop file anyway. This is below the
          // child's 90 s limit, so a stalled host fails the checks instead of hitting the timeout.
          for (int i = 0; i < 600 && !(started(new File(stats, "127.0.0.1")) && started(new File(stats, HOST))); i++)
            Thread.sleep(100);
          stop.createNewFile();
        } catch (Exception e) {
        }
      }
    };
    // The stopper runs alongside the blocking child run.
    stopper.start();
    // No -duration: only the stop file ends the run. The page's hosts need -ep.
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 90, ServerStatsMonitor.class.getName(), "-url", base + "manifest.html",
        "-ep", "href=\"http://([^:/\"]+):", "-hosts", StandIns.SSH_HOST, "-u", StandIns.SSH_USER, "-p",
        StandIns.SSH_PASSWORD, "-stopfile", stop.getPath(), "-outdir", "stats");
    // The stopper has finished by the time the results are read.
    stopper.join();
    assertEquals(r.output, 0, r.exitCode);

    List<String> listed = new ArrayList<String>();
    for (String path : Files.readAllLines(new File(stats, "logs.manifest").toPath(), StandardCharsets.UTF_8))
    {
      File f = new File(path);
      assertTrue(path, f.isFile());
      // Files are named command__yyyyMMdd_HHmmss.dat. Dropping that suffix leaves "host/command".
      listed.add(f.getParentFile().getName() + "/" + f.getName().replaceAll("__\\d{8}_\\d{6}\\.dat$", ""));
      String text = read(f);
      if (f.getName().startsWith("vmstat"))
      {
        assertTrue(text, text.matches(VMSTAT));
      }
      else if (f.getName().startsWith("prstat"))
      {
        assertTrue(text, text.contains("numberOfCores=") && text.contains("PID USERNAME") && text.contains("Total: "));
      }
      else if (f.getName().startsWith("netstat"))
      {
        assertTrue(text, text.contains("\nTCP\ttcpRtoAlgorithm") && text.contains("\ttcpActiveOpens      ="));
      }
    }
    Collections.sort(listed);
    List<String> expected = new ArrayList<String>();
    for (String h : new String[] {"127.0.0.1", HOST})
      for (String s : new String[] {"iostat", "netstat", "prstat", "vmstat"})
        expected.add(h + "/" + s);
    assertEquals(expected, listed);
    // The export file records the manifest URL as given.
    assertTrue(read(new File(stats, "serverstats_export.properties")).contains("performance.monitor.manifesturl=" + base + "manifest.html"));
  }

  /** A user with no password or key: the local ssh runs the commands, quoted for the remote shell. */
  @Test
  public void runsTheCommandsThroughTheLocalSshForTheDuration() throws Exception
  {
    StandIns.ensureSshd();
    // The run ends by -duration after 10 s, within the 60 s limit.
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60, ServerStatsMonitor.class.getName(), "-hosts", StandIns.SSH_HOST,
        "-u", StandIns.SSH_USER, "-duration", "10", "-outdir", "stats");
    assertEquals(r.output, 0, r.exitCode);
    // Fails on null if the host's folder was never made.
    for (File f : new File(tmp.getRoot(), "stats/" + StandIns.SSH_HOST).listFiles())
    {
      if (f.getName().startsWith("vmstat"))
        assertTrue(read(f), read(f).matches(VMSTAT));
      else if (f.getName().startsWith("prstat"))
        assertTrue(read(f), read(f).contains("PID USERNAME"));
    }
  }
}
