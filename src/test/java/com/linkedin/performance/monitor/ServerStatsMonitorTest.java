package com.linkedin.performance.monitor;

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

public class ServerStatsMonitorTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void monitorsTheManifestHostsUntilTheStopFileAppears() throws Exception {
    StandIns.ensureSshd();
    File root = tmp.getRoot();
    File www = tmp.newFolder("www");
    // A manifest in another layout than the default pattern reads: only -ep finds the host.
    Files.write(new File(www, "manifest.txt").toPath(), Arrays.asList("hosts of the test env", "host: 127.0.0.1 web"),
        StandardCharsets.UTF_8);
    String url = StandIns.startHttp(www) + "manifest.txt";
    Files.write(new File(root, "statrun.properties").toPath(),
        Arrays.asList("performance.monitor.manifest.statcommands=vmstat 1"), StandardCharsets.UTF_8);
    final File stop = new File(root, "stop");
    Thread stopper = new Thread() {
      public void run() {
        try {
          Thread.sleep(5000);
          stop.createNewFile();
        } catch (Exception e) {
        }
      }
    };
    stopper.start();

    ChildJvm r = ChildJvm.run(root, 60, new String[] {"-cp+" + root.getPath()}, ServerStatsMonitor.class.getName(),
        "-url", url, "-ep", "^host: (\\S+)", "-u", StandIns.SSH_USER, "-p", StandIns.SSH_PASSWORD,
        "-stopfile", stop.getPath(), "-outdir", "out", "-propfile", "statrun");
    stopper.join();
    assertEquals(r.output, 0, r.exitCode);

    File out = new File(root, "out");
    List<String> manifest = Files.readAllLines(new File(out, "logs.manifest").toPath(), StandardCharsets.UTF_8);
    assertEquals(1, manifest.size());
    File data = new File(manifest.get(0));
    assertEquals(new File(out, "127.0.0.1").getCanonicalPath(), data.getParentFile().getCanonicalPath());
    assertTrue(data.getName(), data.getName().startsWith("vmstat__"));
    int samples = 0;
    for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
      if (line.trim().matches("(\\d+\\s+){10,}\\d+")) {
        samples++;
      }
    }
    assertTrue("vmstat samples: " + samples, samples >= 2);
    assertTrue(new File(out, "serverstats_export.properties").isFile());
  }
}
