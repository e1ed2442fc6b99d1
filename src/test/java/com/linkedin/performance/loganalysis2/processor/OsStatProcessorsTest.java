/*
 * Checks the OS-stat processors (vmstat, iostat, prstat, netstat, ip) on a folder stats/host1
 * holding one .dat file of twelve samples five seconds apart, each after a formatted date line.
 * Each test fills the samples through a Sample callback and runs the processor, named by its
 * simple class name, in a child JVM. It asserts the HTML output exists and then inspects the
 * .export file (or the HTML) the processor writes. The last test passes a per-host -specificto
 * value and expects the timeout section in the HTML.
 */
package com.linkedin.performance.loganalysis2.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.ChildJvm;

/**
 * The OS-stat processors on a host folder laid out as ServerStatsMonitor writes it: the command's
 * output with a date line before each sample.
 */
public class OsStatProcessorsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Writes <root>/host1/<name>, twelve samples five seconds apart, each from sample(i). */
  private interface Sample {
    /**
     * Returns the text for sample i, which may span several lines, header included.
     */
    String lines(int i);
  }

  /**
   * An optional header line comes first, then each date line and its sample; the stats folder that
   * is returned, not host1, is what -in receives.
   */
  private File hostFolder(String name, String header, Sample sample) throws Exception {
    File host = new File(tmp.getRoot(), "stats/host1");
    host.mkdirs();
    // US locale and UTC fix the English day and month names and the zone text in each date line.
    SimpleDateFormat f = new SimpleDateFormat("EEE, MMM dd, yyyy hh:mm:ss a z", Locale.US);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    List<String> lines = new ArrayList<String>();
    if (header != null)
      lines.add(header);
    for (int i = 0; i < 12; i++) {
      // Sample i is dated i × 5000 ms after the start, so the twelve samples span 0 to 55 s.
      lines.add(f.format(1767607200000L + i * 5000L));
      lines.add(sample.lines(i));
    }
    Files.write(new File(host, name).toPath(), lines, StandardCharsets.UTF_8);
    return host.getParentFile();
  }

  /**
   * Output goes to out_<processor>. The HTML name is derived from the export name, so for an
   * argument that already ends in .html the replace changes nothing and the HTML itself is
   * returned.
   */
  private String run(String processor, File in, String export, String... more) throws Exception {
    File out = new File(tmp.getRoot(), "out_" + processor);
    List<String> args = new ArrayList<String>();
    args.add("-in");
    args.add(in.getPath());
    args.add("-odir");
    args.add(out.getPath());
    for (String m : more)
      args.add(m);
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 120, "com.linkedin.performance.loganalysis2.processor." + processor,
        args.toArray(new String[0]));
    assertEquals(r.output, 0, r.exitCode);
    assertTrue(new File(out, export.replace(".export", ".html")).exists());
    return new String(Files.readAllBytes(new File(out, export).toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void vmstat() throws Exception {
    File in = hostFolder("vmstat__20260105.dat", null, new Sample() {
      public String lines(int i) {
        // Every sample repeats the header and has us = 20 + i and id = 76 − i, so the busy share
        // 100 − id is 24 + i.
        return " r  b   swpd   free   buff  cache   si   so    bi    bo   in   cs us sy id wa st\n"
            + " 2  0      0 " + (20000000 + i * 1000) + "  59944 1552596    0    0   10   478  440 1099 " + (20 + i) + " 4 " + (76 - i) + "  0  0";
      }
    });
    // the first sample (averages since boot) is left out: user 21..31
    String export = run("VmstatLogProcessor", in, "vmstat.export");
    // Over samples 1 to 11 the busy share runs 25 to 35, giving a mean of 30 and a max of 35, and
    // user runs 21 to 31 with a mean of 26.
    assertTrue(export, export.contains("Host::host1:#:Avg Total CPU::30.0:#:Max Total CPU::35.0:#:Avg User CPU::26.0"));
    // Besides the combined export there is a per-host export whose name starts with vmstat__.
    File[] host = new File(tmp.getRoot(), "out_VmstatLogProcessor").listFiles((d, n) -> n.startsWith("vmstat__") && n.endsWith(".export"));
    // busy 25..35
    assertTrue(new String(Files.readAllBytes(host[0].toPath()), StandardCharsets.UTF_8).contains("90th Total CPU::34.0"));
  }

  @Test
  public void iostat() throws Exception {
    File in = hostFolder("iostat__20260105.dat", null, new Sample() {
      public String lines(int i) {
        // All columns are fixed except the last, which is 11 + i; the two figures asserted below
        // are read from these columns.
        return "Device r/s w/s rkB/s wkB/s rrqm/s wrqm/s %rrqm %wrqm r_await w_await aqu-sz\n"
            + "sda   1.00 2.00 3.00 4.00 5.00 6.00 7.00 8.00 9.00 10.00 " + (11 + i) + ".00";
      }
    });
    String export = run("IostatLogProcessor", in, "iostat.export");
    assertTrue(export, export.contains("Host::host1:#:Device::sda:#:90th percentile rrqm/s::1.0"));
    assertTrue(export, export.contains("90th percentile CPU%::21.0"));
  }

  @Test
  public void prstat() throws Exception {
    // numberOfCores=4 comes before the first date line; the java process uses 10 + i % CPU and 57M
    // RSS, and sshd stays at 1%.
    File in = hostFolder("prstat__20260105.dat", "numberOfCores=4", new Sample() {
      public String lines(int i) {
        return "   PID USERNAME  SIZE   RSS STATE  PRI NICE      TIME  CPU PROCESS/NLWP\n"
            + " 15200 tester    9166M    57M sleep   19    0  00:00:0" + (i % 10) + " " + (10 + i) + ".0% java/22\n"
            + " 14851 tester    200M    12M sleep   19    0  00:00:03 1.0% sshd/1";
      }
    });
    String export = run("PrstatLogProcessor", in, "prstat.export");
    // Without the first sample, java's CPU runs 11 to 21%, giving a max of 21 and a mean of 16.
    assertTrue(export, export.contains("PID::15200:#:Service::java:#:Max Total CPU::21.0:#:Avg Total CPU::16.0"));
    assertTrue(export, export.contains("Max RSS (MB)::57.0:#:Number of Cores::4"));
  }

  @Test
  public void netstat() throws Exception {
    File in = hostFolder("netstat__20260105.dat", null, new Sample() {
      public String lines(int i) {
        // Active openings are 100 + 10i, so all twelve samples run 100 to 210: the mean (100 +
        // 210) / 2 = 155 and the max is 210.
        return "Tcp:\n    " + (100 + 10 * i) + " active connections openings\n    50 passive connection openings";
      }
    });
    String export = run("NetstatLogProcessor", in, "netstat.export");
    assertTrue(export, export.contains("active connections openings Mean::155.0"));
    assertTrue(export, export.contains("active connections openings Max::210.0"));
  }

  @Test
  public void ip() throws Exception {
    File in = hostFolder("ip__20260105.dat", null, new Sample() {
      public String lines(int i) {
        // Each record is one line with backslash-separated parts; RX bytes are 1000 × (i + 1), and
        // only the interface name is checked.
        return "2: eth0: <BROADCAST,MULTICAST,UP,LOWER_UP> mtu 1500 qdisc fq_codel state UP\\    link/ether 00:00:00:00:00:01 brd ff:ff:ff:ff:ff:ff\\"
            + "    RX: bytes packets errors dropped missed mcast \\ " + (1000 * (i + 1)) + " " + (10 * i) + " 0 0 0 0 \\"
            + "    TX: bytes packets errors dropped carrier collsns \\ 500 5 0 0 0 0";
      }
    });
    String html = run("IpLogProcessor", in, "ip.html");
    assertTrue(html, html.contains("eth0"));
  }

  @Test
  public void specificTimeoutAppliesToTheHostFolder() throws Exception {
    File in = hostFolder("vmstat__20260105.dat", null, new Sample() {
      public String lines(int i) {
        return " 2  0      0 20000000  59944 1552596    0    0   10   478  440 1099 20 4 76  0  0";
      }
    });
    // -specificto host1=1 sets a value for the host1 folder alone, and the HTML must then contain
    // the timeout details section.
    String html = run("VmstatLogProcessor", in, "vmstat.html", "-specificto", "host1=1");
    assertTrue(html, html.contains("ANALYSIS TIMEOUT DETAILS"));
  }
}
