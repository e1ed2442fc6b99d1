/*
 * Checks ReportDiffer in two ways: as a main run in a child JVM over two folders of stats CSVs,
 * and directly through getDiffCSVResult on two single files. The folder test expects a per-file
 * CSV and a summary CSV. In both, each row is marked * when its key is in both runs, + when only
 * in the new run and - when only in the baseline. Figures appear as new/old with a percentage. The
 * HTML pages must declare matching row counts. The direct test checks that the returned table
 * begins with the header row.
 */
package com.linkedin.performance.logprocessor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.ChildJvm;

public class ReportDifferTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private void write(File dir, String name, String... lines) throws Exception {
    dir.mkdirs();
    Files.write(new File(dir, name).toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
  }

  private String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  /** Baseline and new stats folders: changed, added and missing rows in the per-file and summary diffs. */
  @Test
  public void diffsStatsFilesOfTwoRuns() throws Exception {
    // The base and new folders each hold one file with the same name, app_stats.csv, so the two
    // are paired and the diff is named app_diff_stats.csv.
    File base = new File(tmp.getRoot(), "base");
    File now = new File(tmp.getRoot(), "new");
    File out = new File(tmp.getRoot(), "out");
    write(base, "app_stats.csv", "API,,Count,Mean (ms)", "getA,,100,10", "getB,,50,5", "getD,,10,10");
    write(now, "app_stats.csv", "API,,Count,Mean (ms)", "getA,,120,20", "getC,,7,7", "getD,,10,10");

    // The new folder is passed before the baseline, which is why each figure reads new/old, e.g.
    // 120.00/100.00.
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60, ReportDiffer.class.getName(),
        now.getPath(), base.getPath(), out.getPath(), "1", "2", "10", "2", "2", "_stats.csv", "Run diff", "false", "true");
    assertEquals(r.output, 0, r.exitCode);

    String yellow = "<span style=\"background-color:Yellow\">";
    // getA changes from 100 to 120, (120-100)/100 = +20%, and from 10 to 20, +100%; both are
    // highlighted. getD is unchanged at 0% and is not.
    assertEquals(Arrays.asList(
        "*,API,,Count,Mean (ms)",
        "*,getA,," + yellow + "120.00/100.00 (+20.00%)</span>," + yellow + "20.00/10.00 (+100.00%)</span>",
        "*,getD,,10.00/10.00 (0%),10.00/10.00 (0%)",
        "+,getC,,7,7",
        "-,getB,,50,5"),
        Files.readAllLines(new File(out, "app_diff_stats.csv").toPath(), StandardCharsets.UTF_8));
    // the summary keeps the flagged, added and missing rows only
    assertEquals(Arrays.asList(
        "*,API,Log file,Count,Mean (ms)",
        "*,getA,," + yellow + "120.00/100.00 (+20.00%)</span>," + yellow + "20.00/10.00 (+100.00%)</span>",
        "+,getC,,7,7",
        "-,getB,,50,5"),
        Files.readAllLines(new File(out, "Summary_diff_stats.csv").toPath(), StandardCharsets.UTF_8));

    String html = read(new File(out, "app_diff_stats.html"));
    // Four data rows (getA, getD, getC, getB) are added to the table, the header not counted.
    assertTrue(html, html.contains("data.addRows(4);"));
    assertTrue(html, html.contains("getC"));
    String summary = read(new File(out, "Summary_diff_stats.html"));
    // The summary drops the unchanged getD, leaving three rows, and carries the title passed as
    // "Run diff".
    assertTrue(summary, summary.contains("Run diff") && summary.contains("data.addRows(3);"));
  }

  /** A header row above the first data row heads the rendered diff table. */
  @Test
  public void diffTableKeepsTheHeaderRowOnTop() throws Exception {
    write(tmp.getRoot(), "base.csv", "API,Count", "getA,100", "getB,50");
    write(tmp.getRoot(), "new.csv", "API,Count", "getA,120", "getC,7");
    // Called in process on two single files, with getB only in the baseline and getC only in the
    // new file.
    String html = new ReportDiffer().getDiffCSVResult(new File(tmp.getRoot(), "base.csv").getPath(),
        new File(tmp.getRoot(), "new.csv").getPath(), "1", "2", "2", null, null, false);
    // The header row API,Count is rendered as th cells under a * marker and comes first in the
    // table.
    assertTrue(html, html.startsWith("<table>\n<tr valign=\"top\"><th>*</th><th>API</th><th>Count</th></tr>\n"));
    assertTrue(html, html.contains("<td>-</td><td>getB</td><td>50</td>"));
  }
}
