package com.linkedin.performance.loadgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.linkedin.performance.testutil.StandIns;

public class MachineInfoTest {
  @Test
  public void tablesEachHostOnceAfterItsSshLogin() throws Exception {
    StandIns.ensureSshd();
    String login = "USER=" + StandIns.SSH_USER + ":PASSWORD=" + StandIns.SSH_PASSWORD + ":PORT=22";
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    String html;
    // The autoflushing stream gathers everything the method prints; the finally block restores the
    // real stdout even if the call throws.
    System.setOut(new PrintStream(printed, true));
    try {
      // The second entry names the same host again; the third has no host and is skipped.
      html = MachineInfo.getTableHtmlForMachines("[HOST=" + StandIns.SSH_HOST + ":" + login + ":SVC=web tier], [host="
          + StandIns.SSH_HOST + ":" + login + "], [" + login + "]");
    } finally {
      System.setOut(out);
    }
    assertFalse(printed.toString(), printed.toString().contains("SSH Exception"));
    // Splitting on "<table" gives one more piece than there are tables, so one table gives 2
    // pieces and 2 − 1 = 1.
    assertEquals(html, 1, html.split("<table").length - 1);
    assertTrue(html, html.startsWith("<table border=\"1\">\n<tr><th>Property</th><th>Value</th></tr>\n"));
    assertTrue(html, html.contains("<td> Host Name </td>\n<td> 127.0.0.1 </td>"));
    assertTrue(html, html.contains("<td> Machine being used for </td>\n<td> web tier </td>"));
  }
}
