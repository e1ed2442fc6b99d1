/*
 * Calls the path-taking public methods of the one-off tools directly on files in the temporary
 * folder. Only CreateEmailLink, which takes its input as arguments, runs as a main in a child JVM.
 */
package com.linkedin.performance.utils;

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
import com.linkedin.util.LogReplay;

/**
 * The one-off data tools: their mains read fixed paths of another machine, so the public calls
 * that take paths are the jobs.
 */
public class OneOffToolsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File write(String name, String... lines) throws Exception {
    File f = new File(tmp.getRoot(), name);
    Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    return f;
  }

  private List<String> read(File f) throws Exception {
    return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
  }

  @Test
  public void productionQueryParserExtractsQueriesBelowTheSourceId() throws Exception {
    // The first two lines carry JSON people queries with src_id 12 and 900. The third is a
    // timestamped people search with kw=java, and the last has no query.
    File log = write("search.log",
        "x search(peopleQuery=[{\"q\":\"java\",\"src_id\":12,\"n\":1}])=peopleSearchResult=[numSearchResults=3] in 5ms",
        "x search(peopleQuery=[{\"q\":\"perl\",\"src_id\":900,\"n\":1}])=peopleSearchResult=[numSearchResults=3] in 5ms",
        "2011/07/13 14:03:19.814 [(fe-1,web,x)] search(peopleQuery=[kw=java])=peopleSearchResult=[numSearchResults=42,facets] in 17ms",
        "no query here");
    File out = new File(tmp.getRoot(), "queries.txt");
    ProductionQueryParser.parse(log.getPath(), out.getPath(), 100);
    // With limit 100 only the src_id 12 query is kept, written as its JSON alone.
    assertEquals(Arrays.asList("{\"q\":\"java\",\"src_id\":12,\"n\":1}"), read(out));

    File people = new File(tmp.getRoot(), "people.txt");
    ProductionQueryParser.parsePeopleSearchQueries(log.getPath(), people.getPath());
    // The people line yields, tab-separated, its timestamp, the second field in its brackets, the
    // query, the result count 42, the time 17 and true.
    assertEquals(Arrays.asList("2011/07/13 14:03:19.814\tweb\tkw=java\t42\t17\ttrue"), read(people));
  }

  @Test
  public void processConnectCsvFileTakesAColumnAndWritesTheKeys() throws Exception {
    File csv = write("consumer.csv", "a,k1,x", "b,k2,y", "c,k3,z");
    // With 2 and 1 the result is the second column of the first two rows, k1 and k2, and not k3.
    List ids = ProcessConnectCSVFile.getIds(csv.getPath(), 2, 1);
    assertEquals(Arrays.asList("k1", "k2"), ids);
    File keys = new File(tmp.getRoot(), "keys.csv");
    ProcessConnectCSVFile.generateKeyFile(ids, keys.getPath());
    assertEquals(Arrays.asList("k1", "k2"), read(keys));
  }

  @Test
  public void logReplayReadsCallsAndMembers() throws Exception {
    File log = write("svc_public_access.log",
        "2011/07/13 14:03:19.814 [(fe1.example,nhome,/,75487430,2011/07/13 14:03:19.565)[be1.example,lmt,Svc.read]] [member-home] [MemberApplicationService] getAll()=[a,b] in 5ms",
        "garbage line",
        "2011/07/13 14:03:20.100 [(fe1.example,nhome,/,75487431,2011/07/13 14:03:20.000)] [member-home] [ProfileService] read(id=3)=x in 7ms");
    // Of the three lines, the garbage one yields no call, leaving two.
    assertEquals(2, new LogReplay().replay(log.getPath()).size());
    File members = write("members.csv", "101,a", " 102 ,b");
    // The first column is read as integers, and " 102 " is trimmed to 102.
    assertEquals(Arrays.asList(101, 102), new LogReplay().prepareMembers(members.getPath()));
  }

  @Test
  public void createEmailLinkPrintsAnEncodedLinkPerAddress() throws Exception {
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60, CreateEmailLink.class.getName(), "a@example.com", "b@example.com");
    assertEquals(r.output, 0, r.exitCode);
    // One line is printed per address argument.
    String[] lines = r.output.trim().split("\n");
    assertEquals(2, lines.length);
    assertTrue(lines[0], lines[0].matches("email=a@example\\.com,encoded=[A-Za-z0-9_-]+"));
    // Different addresses must give different encoded values.
    assertTrue(!lines[0].substring(lines[0].indexOf("encoded=")).equals(lines[1].substring(lines[1].indexOf("encoded="))));
  }
}
