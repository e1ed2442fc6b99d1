/*
 * Builds two small Lucene indexes, one folder per member id, and runs InboxDataGenerator on them
 * in a child JVM with -termcount 2. It then checks that each member gets one "id::term,term" line
 * with its most frequent words. Finally it loads that file through InboxDataAccess and asks for
 * one member's search query.
 */
package com.linkedin.performance.miscellaneous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.ChildJvm;

public class InboxDataGeneratorTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private void index(File dir, String... docs) throws Exception {
    IndexWriter w = new IndexWriter(FSDirectory.open(dir),
        new IndexWriterConfig(Version.LUCENE_36, new StandardAnalyzer(Version.LUCENE_36)));
    for (String text : docs) {
      Document d = new Document();
      d.add(new Field("body", text, Field.Store.NO, Field.Index.ANALYZED));
      w.addDocument(d);
    }
    w.close();
  }

  @Test
  public void writesTheFrequentTermsOfEachMemberIndexAndReadsThemBack() throws Exception {
    File root = tmp.newFolder("inbox");
    // "meeting" is in three documents and "budget" in two, so the top two for 1001 are fixed. In
    // 1002, "payment" and "overdue" tie at one each behind "invoice".
    index(new File(root, "1001"), "meeting budget review", "meeting budget", "meeting lunch");
    index(new File(root, "1002"), "invoice payment", "invoice overdue", "invoice");
    File out = new File(tmp.getRoot(), "terms.txt");

    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60, InboxDataGenerator.class.getName(),
        "-in", root.getPath(), "-ofile", out.getPath(), "-termcount", "2");
    assertEquals(r.output, 0, r.exitCode);

    List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
    assertEquals(2, lines.size());
    // Removing from this set fails the test if a member is missing or appears twice.
    Set<String> expected = new HashSet<String>(Arrays.asList("1001::", "1002::"));
    for (String line : lines) {
      // The member prefix keeps its "::", so the terms are what follows it.
      String member = line.substring(0, line.indexOf("::") + 2);
      assertTrue(line, expected.remove(member));
      Set<String> terms = new HashSet<String>(Arrays.asList(line.substring(member.length()).split(",")));
      // the two most frequent words of four letters or more
      if (member.startsWith("1001"))
        assertEquals(new HashSet<String>(Arrays.asList("meeting", "budget")), terms);
      else
        assertTrue(line, terms.contains("invoice") && terms.size() == 2);
    }

    InboxDataAccess access = new InboxDataAccess(out.getPath());
    access.load();
    // Because of the tie, 1002's query may be any of its three words.
    InboxData data = access.nextSpecific("1002");
    assertTrue(data.getSearchQuery(), Arrays.asList("invoice", "payment", "overdue").contains(data.getSearchQuery()));
  }
}
