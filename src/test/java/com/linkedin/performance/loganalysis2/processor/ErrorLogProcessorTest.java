/*
 * Writes small application error logs and runs ErrorLogProcessor on them in a child JVM. It checks
 * the per-log counts in the summary CSV and the exception summary HTML. It also checks that
 * serialized results from two runs into the same output folder can be merged by
 * SerializingExceptionSummaryOutputWriter. The last case covers a log whose first line has no
 * date.
 */
package com.linkedin.performance.loganalysis2.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.loganalysis2.SerializingExceptionSummaryOutputWriter;
import com.linkedin.performance.testutil.ChildJvm;

public class ErrorLogProcessorTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * app_error.log holds two ERROR entries with the same exception and stack line, one WARN, one
   * ERROR without a stack trace and one INFO; web_error.log holds one more copy of the exception
   * entry.
   */
  private File logs() throws Exception {
    File in = tmp.newFolder("in");
    Files.write(new File(in, "app_error.log").toPath(), Arrays.asList(
        "2026/01/05 10:00:01.100 ERROR [main] [Svc] Failed to load profile",
        "java.lang.IllegalStateException: profile missing",
        "\tat com.example.Svc.load(Svc.java:10)",
        "2026/01/05 10:00:05.200 WARN [main] [Svc] slow cache response",
        "2026/01/05 10:01:01.100 ERROR [main] [Svc] Failed to load profile",
        "java.lang.IllegalStateException: profile missing",
        "\tat com.example.Svc.load(Svc.java:10)",
        "2026/01/05 10:02:01.300 ERROR [main] [Db] connection refused",
        "2026/01/05 10:03:01.300 INFO [main] all fine"), StandardCharsets.UTF_8);
    Files.write(new File(in, "web_error.log").toPath(), Arrays.asList(
        "2026/01/05 10:00:01.100 ERROR [main] [Svc] Failed to load profile",
        "java.lang.IllegalStateException: profile missing",
        "\tat com.example.Svc.load(Svc.java:10)"), StandardCharsets.UTF_8);
    return in;
  }

  private String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  /**
   * Puts -in and -odir before any extra options, runs the processor, asserts a zero exit code and
   * returns the child's output.
   */
  private String process(File in, File out, String... more) throws Exception {
    String[] args = new String[4 + more.length];
    System.arraycopy(new String[] {"-in", in.getPath(), "-odir", out.getPath()}, 0, args, 0, 4);
    System.arraycopy(more, 0, args, 4, more.length);
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 120, ErrorLogProcessor.class.getName(), args);
    assertEquals(r.output, 0, r.exitCode);
    return r.output;
  }

  @Test
  public void countsErrorsExceptionsAndWarningsPerLog() throws Exception {
    File out = new File(tmp.getRoot(), "out");
    process(logs(), out, "-sumfile", "error_log_summary.html", "-csv", "true");
    String summary = read(new File(out, "error_log_summary.csv"));
    // Source, then the throughputs; exceptions, errors and warnings counted per log
    assertTrue(summary, summary.matches("(?s).*app_error,[^\\n]*,2,1,1,false,false,1\\n.*"));
    // web_error has only the exception entry, so its counts are 1, 0, 0.
    assertTrue(summary, summary.matches("(?s).*web_error,[^\\n]*,1,0,0,false,false,1\\n.*"));
    String exceptions = read(new File(out, "exception_summary.html"));
    assertTrue(exceptions, exceptions.contains("java.lang.IllegalStateException: profile missing"));
  }

  @Test
  public void mergesTheSerializedResultsOfSeveralRuns() throws Exception {
    File in = logs();
    File out = new File(tmp.getRoot(), "out");
    process(in, out);
    // The second run into the same out folder must add a second .ser file rather than replace the
    // first.
    process(in, out);
    File serial = new File(out, "serial_summary");
    assertEquals(2, serial.list((d, n) -> n.startsWith("exception_summary") && n.endsWith(".ser")).length);
    // The writer takes the serial folder and an output name, and the merged CSV is read from that
    // same folder.
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 120, SerializingExceptionSummaryOutputWriter.class.getName(),
        serial.getPath(), "merged.html");
    assertEquals(r.output, 0, r.exitCode);
    String csv = read(new File(serial, "merged.csv"));
    // three occurrences in each run, from both logs
    assertTrue(csv, csv.matches("(?s).*Failed to load profile:#:java.lang.IllegalStateException: profile missing:#:[^\\n]*:#:6:#:.*"));
  }

  @Test
  public void throughputIsComputedWhenTheLogStartsWithAnUndatedLine() throws Exception {
    File in = tmp.newFolder("in");
    // undated stack-trace first line, then two errors a minute apart: 0.033 errors/s, not 0.0
    Files.write(new File(in, "svc_error.log").toPath(), Arrays.asList(
        "\tat com.example.Svc.load(Svc.java:10)",
        "2026/01/05 10:00:00.000 ERROR [main] [Db] connection refused",
        "2026/01/05 10:01:00.000 ERROR [main] [Db] connection refused"), StandardCharsets.UTF_8);
    File out = new File(tmp.getRoot(), "out");
    process(in, out, "-sumfile", "error_log_summary.html", "-csv", "true");
    String summary = read(new File(out, "error_log_summary.csv"));
    // Two errors over 60 s give 2 / 60 = 0.033 errors per second; the exception and warning rates
    // are 0.0 and their counts 0.
    assertTrue(summary, summary.contains("svc_error,0.0,0.033,0.0,0,2,0,"));
  }
}
