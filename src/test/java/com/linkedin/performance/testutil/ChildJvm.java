package com.linkedin.performance.testutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a tool's main class in a child JVM (the mains call System.exit), on the test classpath,
 * in a given working folder, and keeps its exit code and its output.
 */
public class ChildJvm {
  public int exitCode;
  public String output;

  public static ChildJvm run(File workDir, long timeoutSeconds, String mainClass, String... args) throws Exception {
    return run(workDir, timeoutSeconds, new String[0], mainClass, args);
  }

  /** jvmArgs go before the main class: -D settings, or -cp additions as "-cp+dir". */
  public static ChildJvm run(File workDir, long timeoutSeconds, String[] jvmArgs, String mainClass, String... args) throws Exception {
    String cp = System.getProperty("java.class.path");
    List<String> cmd = new ArrayList<String>();
    // The child uses the same Java installation as the test.
    cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    // Headless, so chart and image code runs without a display.
    cmd.add("-Djava.awt.headless=true");
    for (String a : jvmArgs) {
      // "-cp+dir" is prepended, so its classes come before same-named ones on the test classpath.
      if (a.startsWith("-cp+"))
        cp = a.substring(4) + File.pathSeparator + cp;
      else
        cmd.add(a);
    }
    cmd.add("-cp");
    cmd.add(cp);
    cmd.add(mainClass);
    cmd.addAll(Arrays.asList(args));
    // Errors are merged into the output so both appear in order.
    ProcessBuilder pb = new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true);
    final Process p = pb.start();
    // The child sees end of input at once instead of waiting on stdin.
    p.getOutputStream().close();
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Draining output while waiting stops the child blocking on a full pipe.
    Thread reader = new Thread() {
      public void run() {
        try {
          InputStream in = p.getInputStream();
          byte[] buf = new byte[8192];
          int n;
          while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        } catch (Exception e) {
        }
      }
    };
    reader.start();
    ChildJvm r = new ChildJvm();
    // On timeout the child is killed and the exit code is -1, which fails tests that expect 0.
    if (!p.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
      p.destroyForcibly();
      p.waitFor();
      r.exitCode = -1;
    } else {
      r.exitCode = p.exitValue();
    }
    // A process the child started can hold the pipe open after it exits, so the wait is capped.
    // Output read so far is kept.
    reader.join(5000);
    r.output = out.toString("UTF-8");
    return r;
  }
}
