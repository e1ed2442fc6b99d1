/*
 * Runs PageToSvcCallReportGenerator in a child JVM over three temp inputs and reads back the
 * report CSV it writes. The inputs are a call-graph CSV of call counts per page key and RPC frame,
 * a JMeter summary of hits per label, and a properties file mapping page keys to page names. Each
 * cell of the report is a service's call count divided by the page's hits, printed to two
 * decimals. Service rows come most calls per hit first, followed by a PK TOTAL row of column sums,
 * with a TOTAL column after the page columns.
 */
package com.linkedin.performance.callgraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.ChildJvm;

public class PageToSvcCallReportGeneratorTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File write(String name, String text) throws Exception {
    File f = new File(tmp.getRoot(), name);
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  @Test
  public void writesServiceCallsPerPageHit() throws Exception {
    File pk = write("callgraph.csv", "Count,Frame0,Frame1\n300,pk:home,rpc:profile.getProfile\n100,pk:home,rpc:db.query\n"
        + "50,pk:search,rpc:search.find\n");
    // JMeter summary: seven header lines, then label, samples, hits.
    File jm = write("jmeter.csv", "1\n2\n3\n4\n5\n6\nLabel,Samples,Hits\nhome,100,100\nSearch Page,25,25\nother,5,5\n");
    // JMeter has no "Search Page" key in the call graph; its 25 hits reach the search column
    // through this mapping. The "other" row matches no page key.
    File m = write("mapping.properties", "home=Home Page\nsearch=Search Page\n");
    File out = new File(tmp.getRoot(), "report.csv");

    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60, PageToSvcCallReportGenerator.class.getName(),
        "-pk", pk.getPath(), "-jm", jm.getPath(), "-m", m.getPath(), "-o", out.getPath());
    assertEquals(r.output, 0, r.exitCode);

    List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
    List<String> header = Arrays.asList(lines.get(0).split(","));
    // Page columns are looked up by name because their order is not asserted.
    int home = header.indexOf("home");
    int search = header.indexOf("search");
    assertEquals("TOTAL", header.get(3));
    // Rows by calls per page hit, most first: 300 profile calls over 100 home hits, 50 search
    // calls over the 25 hits of the page mapped to "search".
    String[] profile = lines.get(1).split(",");
    String[] searchRow = lines.get(2).split(",");
    String[] db = lines.get(3).split(",");
    String[] total = lines.get(4).split(",");
    // The 300 profile calls over 100 home hits give 3.00.
    assertEquals(Arrays.asList("profile", "3.00"), Arrays.asList(profile[0], profile[home]));
    // The 50 search.find calls over 25 mapped hits give 2.00.
    assertEquals(Arrays.asList("search", "2.00"), Arrays.asList(searchRow[0], searchRow[search]));
    // The 100 db calls over 100 home hits give 1.00.
    assertEquals(Arrays.asList("db", "1.00"), Arrays.asList(db[0], db[home]));
    // The home column sums 3.00 and 1.00 to 4.00. The overall TOTAL adds search's 2.00 to make
    // 6.00.
    assertEquals(Arrays.asList("PK TOTAL", "4.00", "6.00"), Arrays.asList(total[0], total[home], total[3]));
  }

  @Test
  public void countsServiceInFrame2Column() throws Exception {
    // One home row, count 40, calling profile (Frame1) then db (Frame2), over 20 home hits: db gets 2.00 too.
    File pk = write("callgraph.csv", "Count,Frame0,Frame1,Frame2\n40,pk:home,rpc:profile.getProfile,rpc:db.query\n");
    File jm = write("jmeter.csv", "1\n2\n3\n4\n5\n6\nLabel,Samples,Hits\nhome,20,20\n");
    File m = write("mapping.properties", "home=Home Page\n");
    File out = new File(tmp.getRoot(), "report.csv");

    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60, PageToSvcCallReportGenerator.class.getName(),
        "-pk", pk.getPath(), "-jm", jm.getPath(), "-m", m.getPath(), "-o", out.getPath());
    assertEquals(r.output, 0, r.exitCode);

    List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
    // A service found only in Frame2 still gets 40/20 = 2.00, in both its home cell and its total.
    // Each line ends with a comma, hence the empty last cell.
    assertTrue(lines.toString(), lines.contains("db,2.00,2.00,"));
    // Profile's 2.00 plus db's 2.00 make the 4.00 in the last line.
    assertEquals("PK TOTAL,4.00,4.00,", lines.get(lines.size() - 1));
  }
}
