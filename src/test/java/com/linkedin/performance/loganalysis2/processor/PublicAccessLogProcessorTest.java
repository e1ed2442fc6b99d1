/*
 * Writes 120 public access log lines for a source called search and runs PublicAccessLogProcessor
 * in a child JVM with graphs turned off. It checks the summary row, the entry-point detail CSV,
 * where nhome,/view and nhome,/edit fall together under nhome, and that the detail HTML has no
 * image rows.
 */
package com.linkedin.performance.loganalysis2.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.ChildJvm;

public class PublicAccessLogProcessorTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void summarizesTheLogAndGroupsEntryPointsByTheirFirstPart() throws Exception {
    File in = tmp.newFolder("in");
    List<String> lines = new ArrayList<String>();
    // 120 calls over two minutes, every fourth one slow; the entry point is "nhome,/view" or
    // "nhome,/edit", which the entry table groups as "nhome"
    for (int i = 0; i < 120; i++)
      lines.add(String.format("2026/01/05 10:%02d:%02d.000 [nhome,%s,%d][be1.example,lmt,Svc.read]] [home] [ProfileService] getProfile()=[x] in %dms",
          i / 60, i % 60, i % 2 == 0 ? "/edit" : "/view", i, i % 4 == 0 ? 150 : 50));
    Files.write(new File(in, "search_public_access.log").toPath(), lines, StandardCharsets.UTF_8);
    File out = new File(tmp.getRoot(), "out");

    ChildJvm r = ChildJvm.run(tmp.getRoot(), 120, PublicAccessLogProcessor.class.getName(), "-in", in.getPath(),
        "-odir", out.getPath(), "-sumfile", "public_access_summary.html", "-csv", "true", "-graphs", "false");
    assertEquals(r.output, 0, r.exitCode);

    String summary = new String(Files.readAllBytes(new File(out, "public_access_summary.csv").toPath()), StandardCharsets.UTF_8);
    // Source, Throughput, Count, Mean, Min, Max
    assertTrue(summary, summary.contains("\nsearch,1.008,120,75.0,50.0,150.0,"));
    // The detail files start with the source name taken from the log file name and then _pa_.
    File[] pages = out.listFiles((d, n) -> n.startsWith("search_pa_") && n.endsWith(".csv"));
    String details = new String(Files.readAllBytes(pages[0].toPath()), StandardCharsets.UTF_8);
    assertTrue(details, details.contains("% Contribution\nnhome,1.008,120,75.0,"));

    File[] html = out.listFiles((d, n) -> n.startsWith("search_pa_") && n.endsWith(".html"));
    String page = new String(Files.readAllBytes(html[0].toPath()), StandardCharsets.UTF_8);
    assertFalse("no image rows without graphs", page.contains("src=\"null\""));
  }
}
