/*
 * Starts ServerMonitor in a child JVM with two entries for the same SSH login that differ only in
 * cmd. It checks that exactly one .dat file per host and command appears under out, named
 * host_port_command_version. It then checks that each file holds repeated samples.
 */
package com.linkedin.performance.loadgenerator;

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
import com.linkedin.performance.testutil.StandIns;

public class ServerMonitorTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * String.matches needs the whole line to match, so a regex has to cover leading and trailing
   * spaces itself.
   */
  private static int count(List<String> lines, String regex) {
    int n = 0;
    for (String l : lines)
      if (l.matches(regex))
        n++;
    return n;
  }

  @Test
  public void writesOneDatFilePerHostAndCommandOverSsh() throws Exception {
    StandIns.ensureSshd();
    String login = "host=" + StandIns.SSH_HOST + ":user=" + StandIns.SSH_USER + ":password=" + StandIns.SSH_PASSWORD + ":port=22";
    // -v v1 becomes the _v1 suffix of both file names, and -t 0.1 is the short run of about 6 s
    // that the comment below relies on.
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60, ServerMonitor.class.getName(),
        "-s", "[" + login + ":cmd=vmstat 1],[" + login + ":cmd=prstat 1]", "-o", "out", "-t", "0.1", "-v", "v1");
    assertEquals(r.output, 0, r.exitCode);

    File out = new File(tmp.getRoot(), "out");
    String[] names = out.list();
    // File.list gives no set order, so the sort puts prstat at names[0] and vmstat at names[1].
    Arrays.sort(names);
    assertEquals(Arrays.asList("127.0.0.1_22_prstat_v1.dat", "127.0.0.1_22_vmstat_v1.dat"), Arrays.asList(names));
    // 6 s of vmstat 1: its header, then a row of figures a second.
    List<String> vmstat = Files.readAllLines(new File(out, names[1]).toPath(), StandardCharsets.UTF_8);
    assertTrue(vmstat.toString(), vmstat.get(0).startsWith("procs"));
    // The pattern asks for at least 16 integers on a line, so only vmstat data rows match and its
    // two header lines do not.
    assertTrue(vmstat.toString(), count(vmstat, "\\s*(\\d+\\s+){15,}\\d+\\s*") >= 2);
    List<String> prstat = Files.readAllLines(new File(out, names[0]).toPath(), StandardCharsets.UTF_8);
    // prstat repeats its header with every sample, so two header lines mean at least two samples
    // were taken.
    assertTrue(prstat.toString(), count(prstat, "\\s*PID USERNAME.*") >= 2);
  }
}
