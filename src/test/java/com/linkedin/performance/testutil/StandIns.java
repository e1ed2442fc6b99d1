package com.linkedin.performance.testutil;

import java.io.File;
import java.io.InputStream;
import stubs.http.HttpStandIn;

/**
 * Starts the stand-ins of the outside hosts for the tests: the local OpenSSH server
 * (stubs/sshd) and the HTTP stand-in (stubs.http.HttpStandIn), on 127.0.0.1 only.
 */
public class StandIns {
  public static final String SSH_HOST = "127.0.0.1";
  public static final String SSH_USER = "tester";
  public static final String SSH_PASSWORD = "PASSWORD_PLACEHOLDER";
  public static final String SSH_HOME = "/export/home/tester";
  public static final String SSH_KEY = SSH_HOME + "/.ssh/id_rsa";

  /**
   * Set only after start.sh exits 0, so a failed start is tried again on the next call. Being
   * synchronized keeps two callers from starting the script twice.
   */
  private static boolean _sshdUp = false;

  /** Starts the local OpenSSH stand-in once (stubs/sshd/start.sh); later calls return at once. */
  public static synchronized void ensureSshd() throws Exception {
    if (_sshdUp) {
      return;
    }
    File script = new File(System.getProperty("user.dir"), "stubs/sshd/start.sh");
    Process p = new ProcessBuilder("bash", script.getAbsolutePath()).redirectErrorStream(true).start();
    // Closing stdin gives the script end of input instead of leaving it waiting for input.
    p.getOutputStream().close();
    InputStream in = p.getInputStream();
    StringBuilder out = new StringBuilder();
    byte[] buf = new byte[4096];
    int n;
    // The output, with stderr merged in, is read to the end before waitFor. This keeps a full pipe
    // from stalling the script and puts that output in the failure message.
    while ((n = in.read(buf)) > 0) {
      out.append(new String(buf, 0, n, "UTF-8"));
    }
    if (p.waitFor() != 0) {
      throw new IllegalStateException("stubs/sshd/start.sh failed: " + out);
    }
    _sshdUp = true;
  }

  /** Starts the HTTP stand-in serving root on a free port; returns its base URL "http://127.0.0.1:PORT/". */
  public static String startHttp(File root) throws Exception {
    // Port 0 lets the OS pick a free port, and the bound port is read back from the server's
    // address.
    return "http://127.0.0.1:" + HttpStandIn.start(root, 0).getAddress().getPort() + "/";
  }
}
