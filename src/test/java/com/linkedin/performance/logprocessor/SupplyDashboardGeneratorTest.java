package com.linkedin.performance.logprocessor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.ChildJvm;
import com.linkedin.performance.testutil.StandIns;

public class SupplyDashboardGeneratorTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File write(String name, String... lines) throws Exception {
    File f = new File(tmp.getRoot(), name);
    Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    return f;
  }

  /** Threadpool CSV over HTTP, public-access and prstat CSVs as files; two PA rows per service are averaged. */
  @Test
  public void capacityRowsFromThreadpoolPublicAccessAndPrstat() throws Exception {
    write("threadpool.csv", "App,Max Threads Limit", "search,100", "search,200", "profile,90");
    File pa = write("pa.csv", "Log Key,Throughput (req/s),Median (ms)",
        "search_public_access,40,50", "search_public_access,60,30", "profile_full_public_access,10,20");
    File pr = write("prstat.csv", "Service,Max Busy CPU,Number of Cores", "search,60,8", "search,40,8", "profile,50,4");
    File out = new File(tmp.getRoot(), "capacity.csv");
    String url = StandIns.startHttp(tmp.getRoot());

    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60, SupplyDashboardGenerator.class.getName(),
        "-t", url + "threadpool.csv", "-pa", pa.getPath(), "-pr", pr.getPath(), "-o", out.getPath());
    assertEquals(r.output, 0, r.exitCode);
    // search: cpu (60+40)/2, 8 cores, 2 boxes, (100+200)/2 threads, throughput (40+60)/2, median (50+30)/2;
    // peak 150*(1000/40)/8 = 468.75, current (50/(0.5*8))*0.75/2 = 4.6875
    assertEquals(Arrays.asList(
        "ServiceName, %CPU, #Cores, #Boxes, Max#Threads, Throughput,  ResponseTime, TheoreticalPeak, CurrentPeak, CurrentUtilization",
        "profile,50,4,1,90,10,20,1125,3.75,0.00333",
        "search,50,8,2,150,50,40,468.75,4.6875,0.01"),
        Files.readAllLines(out.toPath(), StandardCharsets.UTF_8));
  }

  /**
   * A prstat row whose CPU is N/A and a threadpool row whose thread limit is N/A are skipped; the
   * service on the next rows is still reported with its values.
   */
  @Test
  public void rowsWithNaAreSkippedAndLaterServiceKeepsItsValues() throws Exception {
    File tp = write("threadpool.csv", "App,Max Threads Limit", "search,N/A", "profile,90");
    File pa = write("pa.csv", "Log Key,Throughput (req/s),Median (ms)", "profile_public_access,10,20");
    File pr = write("prstat.csv", "Service,Max Busy CPU,Number of Cores", "search,N/A,8", "profile,50,4");
    File out = new File(tmp.getRoot(), "capacity.csv");

    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60, SupplyDashboardGenerator.class.getName(),
        "-t", tp.getPath(), "-pa", pa.getPath(), "-pr", pr.getPath(), "-o", out.getPath());
    assertEquals(r.output, 0, r.exitCode);
    // profile comes after the N/A rows yet keeps cpu 50, 4 cores, 1 box (not a row of zeros)
    assertEquals(Arrays.asList(
        "ServiceName, %CPU, #Cores, #Boxes, Max#Threads, Throughput,  ResponseTime, TheoreticalPeak, CurrentPeak, CurrentUtilization",
        "profile,50,4,1,90,10,20,1125,3.75,0.00333"),
        Files.readAllLines(out.toPath(), StandardCharsets.UTF_8));
  }
}
