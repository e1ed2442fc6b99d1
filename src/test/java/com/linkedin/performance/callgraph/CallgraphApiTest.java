package com.linkedin.performance.callgraph;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.api.ServiceOwnerApi;
import com.linkedin.performance.testutil.StandIns;

/**
 * CallgraphApi over the call-graph metrics stand-in, which computes its answers from the raw
 * call records the test writes, and an owner list given to ServiceOwnerApi.setSource.
 */
public class CallgraphApiTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static int port;

  /**
   * Column order that every record below follows. It is prepended to each calls.csv.
   */
  private static final String HEADER = "time,env,fromService,fromMachine,toService,toMachine,pageKey,requestOperation,latency,error\n";

  private static int serve(String name, String calls) throws Exception {
    File root = tmp.newFolder(name);
    Files.write(new File(root, "calls.csv").toPath(), (HEADER + calls).getBytes(StandardCharsets.UTF_8));
    String url = StandIns.startHttp(root);
    return Integer.parseInt(url.replaceAll(".*:(\\d+)/", "$1"));
  }

  @BeforeClass
  public static void startService() throws Exception {
    File owners = tmp.newFile("owners.json");
    Files.write(owners.toPath(), ("[{\"service\":\"profile\",\"owner\":\"alice\",\"department\":\"Members\",\"manager\":\"carol\"},"
        + "{\"service\":\"web\",\"owner\":\"alice\",\"department\":\"Members\",\"manager\":\"carol\"},"
        + "{\"service\":\"db\",\"owner\":\"bob\",\"department\":\"Storage\"}]").getBytes(StandardCharsets.UTF_8));
    ServiceOwnerApi.setSource(owners.getPath());
    port = serve("metrics",
        // current window 10:00-10:30
        "2026-01-01:10:01:00,STG,web,w1,profile,p1,home,getProfile,10,false\n"
        + "2026-01-01:10:02:00,STG,web,w1,profile,p1,home,getProfile,20,true\n"
        + "2026-01-01:10:03:00,STG,web,w1,profile,p1,home,getProfile,30,false\n"
        + "2026-01-01:10:04:00,STG,web,w1,profile,p1,search,getProfile,40,false\n"
        + "2026-01-01:10:05:00,STG,profile,p1,db,d1,,query,5,false\n"
        + "2026-01-01:10:06:00,STG,profile,p1,db,d1,,query,7,false\n"
        // outside the window or of another env
        + "2026-01-01:10:30:00,STG,web,w1,profile,p1,home,getProfile,1000,false\n"
        + "2026-01-01:10:07:00,PROD,web,w1,profile,p1,home,getProfile,1000,false\n"
        // baseline window 09:00-09:30
        + "2026-01-01:09:01:00,STG,web,w1,profile,p1,home,getProfile,50,false\n"
        + "2026-01-01:09:02:00,STG,web,w1,profile,p1,home,getProfile,70,false\n"
        + "2026-01-01:09:05:00,STG,profile,p1,db,d1,,query,9,false\n");
  }

  /**
   * Each request built here uses the current window 10:00-10:30 in STG. Callers set the service or
   * owner that the type needs.
   */
  private static CallGraphInput input(int port, String type) {
    CallGraphInput ci = new CallGraphInput();
    ci.setHost("127.0.0.1");
    ci.setPort(port);
    ci.setEnv("STG");
    ci.setStartTime("2026-01-01:10:00");
    ci.setEndTime("2026-01-01:10:30");
    ci.setType(type);
    return ci;
  }

  private static Map<String, Object> json(String s) throws Exception {
    return new ObjectMapper().readValue(s, Map.class);
  }

  /** The row of a table (a list of rows, header first) whose first cell is key, as column name to cell. */
  private static Map<String, String> row(Object table, String key) {
    // Header cells become the map's keys. When no row's first cell matches, it returns null, so a
    // missing row fails in the caller with a NullPointerException.
    List<List<String>> rows = (List<List<String>>) table;
    for (List<String> r : rows) {
      if (r.get(0).equals(key)) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < r.size(); i++) {
          m.put(rows.get(0).get(i), r.get(i));
        }
        return m;
      }
    }
    return null;
  }

  @Test
  public void serviceProfileAndDashboardCarryTheRecordsFigures() throws Exception {
    CallGraphInput ci = input(port, "service");
    ci.setService("profile");
    Map<String, Object> p = json(CallgraphApi.getData(ci));
    assertEquals("serviceprofile", p.get("type"));
    assertEquals("alice", p.get("owner"));
    // web called profile 4 times in the window (10, 20, 30, 40 ms, one error); profile called db twice (5, 7 ms).
    Map<String, String> in = row(p.get("serviceSummary"), "Incoming");
    assertEquals("4.0", in.get("Count"));
    assertEquals("1.0", in.get("Error"));
    // (10+20+30+40)/4 = 25. Counting the 10:30 record or the PROD record, each at 1000 ms, would
    // raise both the mean and the max.
    assertEquals("25.0", in.get("Mean"));
    assertEquals("10.0", in.get("Min"));
    assertEquals("40.0", in.get("Max"));
    Map<String, String> out = row(p.get("serviceSummary"), "Outgoing");
    assertEquals("2.0", out.get("Count"));
    // Mean of the two db calls: (5+7)/2 = 6.
    assertEquals("6.0", out.get("Mean"));

    Map<String, Object> d = json(CallgraphApi.getData(input(port, "dashboard")));
    // All three services in the window appear, in alphabetical order.
    assertEquals(Arrays.asList("db", "profile", "web"), d.get("services"));
    assertEquals("25.0", row(d.get("slowestApps"), "profile").get("Mean"));
    // The search page key has only the 40 ms call. Home averages its 10, 20 and 30 ms calls to 20.
    assertEquals("40.0", row(d.get("slowestPageKeys"), "search").get("Average Latency (ms)"));
    assertEquals("20.0", row(d.get("slowestPageKeys"), "home").get("Average Latency (ms)"));

    ci = input(port, "owner");
    ci.setOwner("alice");
    // Alice owns profile and web, while db belongs to bob and is left out.
    assertEquals(Arrays.asList("profile", "web"), json(CallgraphApi.getData(ci)).get("services"));

    // A second metrics host with the same env and window has its own graph.
    int other = serve("metrics2", "2026-01-01:10:01:00,STG,api,a1,search,s1,home,find,3,false\n");
    assertEquals(Arrays.asList("api", "search"), json(CallgraphApi.getData(input(other, "dashboard"))).get("services"));
  }

  @Test
  public void diffOfTwoWindowsSignsTheDifference() throws Exception {
    CallgraphDiffInput di = new CallgraphDiffInput();
    di.setHost("127.0.0.1");
    di.setPort(port);
    di.setEnv("STG");
    di.setStartTime("2026-01-01:10:00");
    di.setEndTime("2026-01-01:10:30");
    di.setBaselineStartTime("2026-01-01:09:00");
    di.setBaselineEndTime("2026-01-01:09:30");
    // db has no page keys, which must not stop the diff.
    Map<String, Object> d = json(CallgraphApi.getDiffData(di));
    assertEquals("dashboarddiff", d.get("type"));
    // Baseline profile calls are 50 and 70 ms, so their mean is 60. The current mean of 25 gives
    // 25-60 = -35, and -35/60*100 = -58.333 to three decimals. The count difference is 4-2 = 2.
    Map<String, String> prof = row(d.get("commonServicesSummary"), "profile");
    // profile: 4 calls at mean 25 ms now, 2 calls at mean 60 ms in the baseline.
    assertEquals("25.0", prof.get("Mean-CURRENT"));
    assertEquals("60.0", prof.get("Mean-BASELINE"));
    assertEquals("-35.0", prof.get("Mean-DIFFERENCE"));
    assertEquals("-58.333", prof.get("Mean-PERCENTAGEDIFF"));
    assertEquals("2.0", prof.get("Count-DIFFERENCE"));
    // For db, the current mean of 6 less the baseline's single 9 ms call gives -3.
    assertEquals("-3.0", row(d.get("commonServicesSummary"), "db").get("Mean-DIFFERENCE"));
  }
}
