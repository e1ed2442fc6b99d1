/*
 * Writes dryrun.properties into the temporary folder, naming LoadFrameTest as the implementing
 * class and only sub-transactions 2 and 5. It then runs LoadClassTest in a child JVM with
 * perf.env=dryrun and the folder passed through ChildJvm's "-cp+" option. The output must show
 * those sub-transactions, in order, with setup 5 before sub-transaction 5, and the configured
 * descriptions in the success lines.
 */
package com.linkedin.performance.loadgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.ChildJvm;

public class LoadClassTestTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void dryRunExecutesExactlyTheListedSubTransactions() throws Exception {
    // The file name matches the perf.env value passed below.
    Files.write(new File(tmp.getRoot(), "dryrun.properties").toPath(), Arrays.asList(
        "com.linkedin.performance.implementingclassname=" + LoadFrameTest.class.getName(),
        "com.linkedin.performance.subtranstobeexecuted=2,5",
        "com.linkedin.performance.functionalitydesc2=Verify",
        "com.linkedin.performance.functionalitydesc5=Fifth",
        "com.linkedin.performance.commonthinktimeinsec=0",
        "com.linkedin.performance.loghandlerconfig=3",
        "com.linkedin.performance.outputfilepath=dry.dat",
        "com.linkedin.performance.plotfilepath=dry.pdf",
        "com.linkedin.performance.monitorserverhealth=false"), StandardCharsets.UTF_8);

    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60,
        new String[] {"-Dperf.env=dryrun", "-cp+" + tmp.getRoot().getPath()},
        LoadClassTest.class.getName());
    assertEquals(r.output, 0, r.exitCode);
    String o = r.output;
    // Sub-transaction 1 is not listed, so it must not run.
    assertFalse(o, o.contains("Executing subTransaction1"));
    int sub2 = o.indexOf("Executing subTransaction2");
    int setup5 = o.indexOf("Executing setupMethod5");
    int sub5 = o.indexOf("Executing subTransaction5");
    // indexOf is -1 when a line is absent; requiring sub2 >= 0 and a strict order therefore also
    // requires all three lines to be present.
    assertTrue(o, sub2 >= 0 && sub2 < setup5 && setup5 < sub5);
    // The descriptions functionalitydesc2 and functionalitydesc5 must appear in the success lines.
    assertTrue(o, o.contains("SUCCESSFUL EXECUTION FOR: Verify") && o.contains("SUCCESSFUL EXECUTION FOR: Fifth"));
  }
}
