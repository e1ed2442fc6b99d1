package com.linkedin.performance.loadgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.ChildJvm;
import com.linkedin.performance.testutil.StandIns;

public class ServerMonitorTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void writesOneFileOfCommandOutputPerHostAndCommand() throws Exception {
    StandIns.ensureSshd();
    String login = "host=" + StandIns.SSH_HOST + ":user=" + StandIns.SSH_USER + ":password=" + StandIns.SSH_PASSWORD;
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60, ServerMonitor.class.getName(),
        "-s", "[" + login + ":cmd=vmstat 1:port=22],[" + login + ":cmd=uptime -p:port=22]",
        "-o", "out", "-t", "0.05");
    assertEquals(r.output, 0, r.exitCode);

    List<String> vmstat = Files.readAllLines(new File(tmp.getRoot(), "out/127.0.0.1_22_vmstat.dat").toPath(),
        StandardCharsets.UTF_8);
    int samples = 0;
    for (String line : vmstat) {
      if (line.trim().matches("(\\d+\\s+){10,}\\d+")) {
        samples++;
      }
    }
    assertTrue(vmstat.toString(), vmstat.toString().contains("swpd") && samples >= 2);
    String uptime = new String(Files.readAllBytes(new File(tmp.getRoot(), "out/127.0.0.1_22_uptime.dat").toPath()),
        StandardCharsets.UTF_8);
    assertTrue(uptime, uptime.startsWith("up "));
  }
}
