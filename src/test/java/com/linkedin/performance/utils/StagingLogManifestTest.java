/*
 * Serves a manifest page and two log pages over HTTP on 127.0.0.1. The manifest's host links use a
 * name that maps to 127.0.0.1. StagingLogManifest then runs in a child JVM, and the sorted URLs it
 * writes are compared.
 */
package com.linkedin.performance.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.ChildJvm;
import com.linkedin.performance.testutil.StandIns;

/**
 * StagingLogManifest follows the host links of a manifest page to each host's logs page and
 * lists the log URLs found there.
 */
public class StagingLogManifestTest
{
  /** A name for 127.0.0.1 (stubs/hosts/add-name.sh): the manifest's links want hosts like a-b.c.d.e. */
  private static final String HOST = "perf-host1.stage.test.local";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static void write(File f, String text) throws Exception
  {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  public void listsTheLogUrlsOfEveryHostOnTheManifestPage() throws Exception
  {
    // The host name must resolve before the tool follows any link, so the script has to succeed
    // first.
    Process p = new ProcessBuilder("bash", "stubs/hosts/add-name.sh", HOST).inheritIO().start();
    assertEquals(0, p.waitFor());
    File root = tmp.newFolder("root");
    String base = StandIns.startHttp(root);
    // Same port, but with the host name in place of the address.
    String hostBase = base.replace("127.0.0.1", HOST);
    write(new File(root, "manifest.html"), "<html><body><table>\n"
        + "<tr><td>svca</td><td><a href=\"" + hostBase + "stg/svca/logs\">logs</a></td></tr>\n"
        + "<tr><td>svcb</td><td><a href=\"" + hostBase + "stg/svcb/logs\" >logs</a></td></tr>\n</table></body></html>\n");
    // Of svca's three root-relative links, svc-a_debug.log must not appear in the result. The
    // others become URLs under hostBase.
    write(new File(root, "stg/svca/logs/index.html"), "<html><body><A HREF=\"/stg/svca/logs/svc-a.log\">svc-a.log</A>\n"
        + "<A HREF=\"/stg/svca/logs/svc-a_debug.log\">svc-a_debug.log</A>\n<A HREF=\"/stg/svca/logs/svc-a.out\">svc-a.out</A>\n</body></html>\n");
    write(new File(root, "stg/svcb/logs/index.html"), "<html><body><A HREF=\"/stg/svcb/logs/server.log\">server.log</A></body></html>\n");

    File out = new File(tmp.getRoot(), "staging.txt");
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60, StagingLogManifest.class.getName(), "-u", base + "manifest.html", "-o", out.getPath());
    assertEquals(r.output, 0, r.exitCode);

    List<String> urls = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
    // Sorting first keeps the check independent of the order in which the tool visits hosts.
    Collections.sort(urls);
    assertEquals(Arrays.asList(hostBase + "stg/svca/logs/svc-a.log", hostBase + "stg/svca/logs/svc-a.out",
        hostBase + "stg/svcb/logs/server.log"), urls);
  }
}
