package com.linkedin.performance.testutil;

import java.io.File;

/**
 * Starts the stand-ins of the outside hosts for the tests: the local OpenSSH server
 * (stubs/sshd) and the HTTP stand-in (stubs.http.HttpStandIn), on 127.0.0.1 only.
 */
public class StandIns {
  public static final String SSH_HOST = "127.0.0.1";
  public static final String SSH_USER = "tester";
  public static final String SSH_PASSWORD = "testerpass";
  public static final String SSH_HOME = "/export/home/tester";
  public static final String SSH_KEY = SSH_HOME + "/.ssh/id_rsa";

  /** Starts the local OpenSSH stand-in once (stubs/sshd/start.sh); later calls return at once. */
  public static synchronized void ensureSshd() throws Exception {
    throw new UnsupportedOperationException("not written yet");
  }

  /** Starts the HTTP stand-in serving root on a free port; returns its base URL "http://127.0.0.1:PORT/". */
  public static String startHttp(File root) throws Exception {
    throw new UnsupportedOperationException("not written yet");
  }
}
