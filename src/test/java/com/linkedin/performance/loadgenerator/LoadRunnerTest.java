/*
 * Runs LoadRunner end to end in a child JVM and checks what it leaves behind. The run is set up by
 * two properties files in the temporary root, one picked with -Dperf.env=looprun, against the SSH
 * host from StandIns and a local HTTP server that serves jmx.txt. The test then reads the
 * tab-separated data file under out and checks its header and its rows. It also checks the PDF
 * signature, the vmstat health file and the monitor's echo of the JMX text.
 */
package com.linkedin.performance.loadgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.ChildJvm;
import com.linkedin.performance.testutil.StandIns;

public class LoadRunnerTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Writes the lines as a UTF-8 file in the temporary root, which is the child JVM's working
   * folder and the path given after -cp+.
   */
  private void write(String name, String... lines) throws Exception {
    Files.write(new File(tmp.getRoot(), name).toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
  }

  @Test
  public void runsLoadAndWritesRowsPdfHealthDataAndCallsTheMonitorPlugIn() throws Exception {
    StandIns.ensureSshd();
    File www = tmp.newFolder("www");
    // The monitor's output must echo this exact text, which is checked after the run.
    Files.write(new File(www, "jmx.txt").toPath(), "HeapUsed=4711".getBytes(StandardCharsets.UTF_8));
    String url = StandIns.startHttp(www);
    // functionalitydesc3 and servermonitormethodname are left out: their defaults must hold.
    write("looprun.properties",
        "com.linkedin.performance.implementingclassname=" + LoadFrameTest.class.getName(),
        "com.linkedin.performance.subtranstobeexecuted=1,3",
        "com.linkedin.performance.functionalitydesc1=Transaction",
        "com.linkedin.performance.commonthinktimeinsec=0.5",
        "com.linkedin.performance.initialthreadcount=2",
        "com.linkedin.performance.threadincrementcount=0",
        "com.linkedin.performance.runtimeinminute=0.05",
        "com.linkedin.performance.timebetweensnapshots=1",
        "com.linkedin.performance.refreshtimeinsec=1",
        "com.linkedin.performance.overridedataandlogs=true",
        "com.linkedin.performance.outputfilepath=out/run.dat",
        "com.linkedin.performance.plotfilepath=out/run.pdf",
        "com.linkedin.performance.logfilepattern=out/run.log",
        "com.linkedin.performance.currentresultbasedir=out/current",
        "com.linkedin.performance.monitorserverhealth=true",
        "com.linkedin.performance.serverstobemonitoredforhealth=[host=" + StandIns.SSH_HOST + ":user="
            + StandIns.SSH_USER + ":password=" + StandIns.SSH_PASSWORD + ":port=22]",
        "com.linkedin.performance.serverhealthcommnds=vmstat 1",
        "com.linkedin.performance.monitorservers=true",
        "com.linkedin.performance.servermonitorclassname=com.linkedin.performance.monitor.CloudJmxMonitor",
        "com.linkedin.performance.servermonitorintervalinsec=1");
    // The URL is joined straight to jmx.txt, so the monitor class named in looprun.properties
    // fetches the file written above.
    write("cloudperfregressiontest.properties",
        "test.perf.cloud.cloudregressionperftest.jmxurl=" + url + "jmx.txt");

    // Allows 120 s, although runtimeinminute=0.05 asks for only 3 s of load (0.05 × 60).
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 120,
        new String[] {"-Dperf.env=looprun", "-cp+" + tmp.getRoot().getPath()},
        LoadRunner.class.getName());
    assertEquals(r.output, 0, r.exitCode);
    assertTrue(r.output, r.output.contains("response.getText(): HeapUsed=4711"));

    File out = new File(tmp.getRoot(), "out");
    List<String> dat = Files.readAllLines(new File(out, "run.dat").toPath(), StandardCharsets.UTF_8);
    assertTrue(dat.contains("##SAT2: Average time for Successful executions for Functionality 3 "));
    List<String[]> rows = new ArrayList<String[]>();
    // Lines starting with # are headers such as the SAT2 line above; every other line is a
    // tab-separated row.
    for (String line : dat) {
      if (!line.startsWith("#")) {
        rows.add(line.split("\t"));
      }
    }
    // A run of seconds: the row at start and the last, partial interval.
    assertEquals(2, rows.size());
    String[] last = rows.get(1);
    // Column 1 must read 2, the initialthreadcount, which threadincrementcount=0 leaves unchanged.
    assertEquals("2", last[1]);
    double hpm = Double.parseDouble(last[3]);
    double spm1 = Double.parseDouble(last[7]);
    double spm3 = Double.parseDouble(last[11]);
    // Executions per minute are the successes of subTransaction1 and 3 (columns SPM1, SPM2), up to
    // a call under way while the row is read.
    assertTrue(last[7] + " " + last[11], spm1 > 0 && spm3 > 0);
    // The tolerance is 10% of hpm: for hpm 100, any spm1 + spm3 from 90 to 110 passes.
    assertEquals(hpm, spm1 + spm3, hpm * 0.1);

    byte[] pdf = Files.readAllBytes(new File(out, "run.pdf").toPath());
    // Only the four-byte %PDF signature is checked, not the content of the plot.
    assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));

    // The health file is named host_port_command, with the command's first word.
    List<String> vmstat = Files.readAllLines(new File(out, "127.0.0.1_22_vmstat.dat").toPath(), StandardCharsets.UTF_8);
    int samples = 0;
    for (String line : vmstat) {
      // A trimmed line of at least eleven whitespace-separated integers counts as one vmstat
      // sample; the header lines have letters and never match.
      if (line.trim().matches("(\\d+\\s+){10,}\\d+")) {
        samples++;
      }
    }
    assertTrue(vmstat.toString(), vmstat.toString().contains("swpd") && samples >= 2);
  }
}
