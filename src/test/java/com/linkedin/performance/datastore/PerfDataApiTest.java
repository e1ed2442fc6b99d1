package com.linkedin.performance.datastore;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.StandIns;

/**
 * PerfDataApi over the CSV reports a build published on the Hudson stand-in: the "Summary" tab of
 * perfapi.properties, with its tables named and keyed by -Dperfapi.* settings.
 */
public class PerfDataApiTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static String instance;

  private static void write(File f, String text) throws Exception {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Each child CSV carries its host and page key in a metadata block, then a URLS table. The test
   * expects childlinks built from these, keyed by page and listing hosts.
   */
  private static String child(String page, String host, String rows) {
    return "##BEGINMETADATA:\n#Host Name::" + host + "\n#Page Key::" + page + "\n##ENDMETADATA:\n"
        + "##BEGINTABLE:URLS\nURL,Hits,Mean (ms)\n" + rows + "##ENDTABLE:\n";
  }

  @BeforeClass
  public static void publishBuild() throws Exception {
    File hudson = tmp.newFolder("hudson");
    File csv = new File(hudson, "job/Load/5/artifact/perf/csv");
    write(new File(hudson, "job/Load/5/build.properties"), "result=SUCCESS\n");
    write(new File(csv, "summary.csv"), "##BEGINTABLE:PAGES\nPage,Hits,Mean (ms)\nhome,120,9\nsearch,80,10\nlogin,40,250\n##ENDTABLE:\n"
        + "##BEGINTABLE:ERRORS\nPage,Errors\nhome,2\n##ENDTABLE:\n");
    write(new File(csv, "home_web01.csv"), child("home", "web01", "/home,100,8\n/home/feed,20,14\n"));
    write(new File(csv, "home_web02.csv"), child("home", "web02", "/home,70,7\n/home/feed,30,16\n"));
    write(new File(csv, "search_web01.csv"), child("search", "web01", "/search,80,10\n"));
    instance = StandIns.startHttp(hudson).replace("http://", "").replace("/", "");

    // PAGES is renamed to Page Stats, the name that both the keys setting and the requests use.
    System.setProperty("perfapi.hudson.default.tab.summaryfiletables.summary.tablenamemap", "[PAGES=Page Stats, ERRORS=Page Errors]");
    // Keys Page Stats by its Page column, so rows are addressed by page name in rowfilters and in
    // the answer maps.
    System.setProperty("perfapi.hudson.default.tab.summaryfiletables.summary", "[name=Page Stats::keys=Page]");
    System.setProperty("perfapi.hudson.default.tab.childfiletables.summary", "[name=URLS::keys=URL]");
  }

  /** Sends one request with the given table queries of the Summary tab, returns its first query's answer. */
  private Map<String, Object> ask(boolean metadata, String tables) throws Exception {
    File req = new File(tmp.getRoot(), "request.json");
    // The metadata flag is written as a bare JSON true or false. Tables are spliced in raw, so
    // callers pass comma-separated JSON objects.
    write(req, "{\"requests\":[{\"id\":\"1\",\"instance\":\"" + instance + "\",\"job\":\"Load\",\"build\":\"5\","
        + "\"query\":[{\"tabname\":\"Summary\",\"metadata\":" + metadata + ",\"tables\":[" + tables + "]}]}]}");
    String json = PerfDataApi.getResponseForDataFromUrl(req.getPath());
    // The unchecked cast relies on Jackson building plain maps and lists; the chain picks
    // responses[0].query[0].
    Map<String, List<Map<String, List<Map<String, Object>>>>> resp = new ObjectMapper().readValue(json, Map.class);
    return resp.get("responses").get(0).get("query").get(0);
  }

  private Map<String, Object> response(Map<String, Object> query, int table) {
    // Table answers come back in the order the request listed the tables.
    return (Map<String, Object>) ((List<Map<String, Object>>) query.get("tables")).get(table).get("response");
  }

  @Test
  public void answersSummaryAndChildQueriesFromThePublishedCsvs() throws Exception {
    // The first table keeps only the Hits column of the search and login rows. The second asks for
    // child URLS rows of page home on host web02 alone.
    Map<String, Object> q = ask(true,
        "{\"tablename\":\"Page Stats\",\"columnfilters\":[\"Hits\"],\"rowfilters\":[\"search\",\"login\"]},"
        + "{\"tablename\":\"URLS\",\"type\":\"child\",\"columnfilters\":[\"Hits\"],\"linkfilters\":[\"home\"],\"hostfilters\":[\"web02\"]}");

    Map<String, Object> meta = (Map<String, Object>) q.get("metaresponse");
    assertEquals(true, meta.get("haschildren"));
    Map<String, List<String>> links = (Map<String, List<String>>) meta.get("childlinks");
    // Home was measured on two hosts; sets are compared because their order is not asserted.
    assertEquals(new HashSet<String>(Arrays.asList("web01", "web02")), new HashSet<String>(links.get("home")));
    assertEquals(Arrays.asList("web01"), links.get("search"));

    // The first of two tables is renamed by the table name map too.
    Map<String, Map<String, String>> sum = (Map<String, Map<String, String>>) response(q, 0).get("summaryvalues");
    // Only the two filtered rows come back, so home is absent.
    assertEquals(2, sum.size());
    assertEquals("40", sum.get("login").get("Hits"));
    assertEquals("80", sum.get("search").get("Hits"));

    Map<String, Map<String, Map<String, Map<String, String>>>> child =
        (Map<String, Map<String, Map<String, Map<String, String>>>>) response(q, 1).get("childvalues");
    // The link filter drops search, and the host filter leaves only web02 under home.
    assertEquals(1, child.size());
    assertEquals(1, child.get("home").size());
    Map<String, Map<String, String>> rows = child.get("home").get("web02");
    // These are web02's 70 and 30, not web01's 100 and 20.
    assertEquals("70", rows.get("/home").get("Hits"));
    assertEquals("30", rows.get("/home/feed").get("Hits"));
  }

  @Test
  public void matchRuleComparesNumbersAndSortsByTheSortRule() throws Exception {
    Map<String, Object> q = ask(false,
        "{\"tablename\":\"Page Stats\",\"matchrule\":\"'Mean (ms)' > 9\",\"sortrule\":\"'Mean (ms)' desc\"}");
    // 'Mean (ms)' > 9 is compared as a number. It keeps login (250) and search (10), which a
    // string comparison would rank below "9", and drops home at exactly 9. Sorting descending puts
    // login first, and whole rows are keyed by position.
    assertEquals("{0=[login, 40, 250], 1=[search, 80, 10]}", response(q, 0).get("summaryrulevalues").toString());
  }
}
