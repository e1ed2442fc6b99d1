/*
 * Starts a local PostgreSQL server once for the class and rebuilds two schemas with fixed rows. It
 * then checks MemberIdFetcher's member-id extract and DbDumpUtil's dump of a table's distinct
 * values.
 */
package com.linkedin.performance.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.utils.rules.DbDumpUtil;

/**
 * The database extracts against a local PostgreSQL server (stubs/postgres/start.sh).
 */
public class DatabaseExtractTest {
  /**
   * The setup and both tests connect here as user postgres with an empty password.
   */
  private static final String URL = "jdbc:postgresql://127.0.0.1:54329/postgres";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void startDatabase() throws Exception {
    Process p = new ProcessBuilder("bash", "stubs/postgres/start.sh").inheritIO().start();
    assertEquals(0, p.waitFor());
    Connection c = DriverManager.getConnection(URL, "postgres", "");
    Statement s = c.createStatement();
    // Dropping with CASCADE first lets setup repeat on a server whose schemas are left over from
    // an earlier run.
    s.execute("DROP SCHEMA IF EXISTS member2 CASCADE");
    s.execute("DROP SCHEMA IF EXISTS cap CASCADE");
    s.execute("CREATE SCHEMA member2");
    s.execute("CREATE TABLE member2.member_account (member_id integer)");
    // 1000000 is a range bound, which the fetcher's queries leave out
    s.execute("INSERT INTO member2.member_account VALUES (5), (999999), (1000000), (1000001), (23999999)");
    s.execute("CREATE SCHEMA cap");
    s.execute("CREATE TABLE cap.contracts (contract_id integer)");
    s.execute("INSERT INTO cap.contracts VALUES (7), (7), (8)");
    c.close();
  }

  @Test
  public void fetchesMemberIdsRangeByRange() throws Exception {
    File out = new File(tmp.getRoot(), "members.txt");
    new MemberIdFetcher("postgres", "", URL).fetchMemberIds(out.getPath());
    // 1000000 is the only row missing. The rest come back in ascending order, one per line.
    assertEquals(Arrays.asList("5", "999999", "1000001", "23999999"),
        Files.readAllLines(out.toPath(), StandardCharsets.UTF_8));
  }

  @Test
  public void dumpsTheDistinctValuesOfATable() throws Exception {
    File out = new File(tmp.getRoot(), "contracts.csv");
    // This call takes the user inside the URL, while the fetcher takes user and password as
    // separate arguments.
    DbDumpUtil.createTestDataFile(URL + "?user=postgres", "cap.contracts", new String[] {"CONTRACT_ID"}, out.getPath());
    List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
    // Only the rows after the header are sorted, since their order is not fixed. The duplicate 7
    // must appear just once.
    Collections.sort(lines.subList(1, lines.size()));
    assertEquals(Arrays.asList("CONTRACT_ID", "7", "8"), lines);
  }
}
