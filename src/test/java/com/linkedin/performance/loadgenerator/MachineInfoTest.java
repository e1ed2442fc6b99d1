package com.linkedin.performance.loadgenerator;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.linkedin.performance.testutil.StandIns;

public class MachineInfoTest {
  @Test
  public void tableHoldsOneRowSetPerDistinctMachine() throws Exception {
    StandIns.ensureSshd();
    String m = "[host=" + StandIns.SSH_HOST + ":user=" + StandIns.SSH_USER + ":password=" + StandIns.SSH_PASSWORD
        + ":port=22:svc=search]";
    String html = MachineInfo.getTableHtmlForMachines(m + "," + m.replace("search", "again"));
    assertTrue(html, html.contains("<td> 127.0.0.1 </td>") && html.contains("<td> search </td>"));
    assertTrue(html, !html.contains("again") && html.indexOf("Host Name") == html.lastIndexOf("Host Name"));

    MachineInfo mi = new MachineInfo(m);
    mi.process();
    assertTrue(mi.getOperatingSystem(), mi.getOperatingSystem().startsWith("Linux"));
  }
}
