/*
 * Runs DataRandomizer twice in a child JVM on a four-line file: once as "sort" with an -o output,
 * and once as "reverse" with no -o.
 */
package com.linkedin.performance.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.ChildJvm;

public class DataRandomizerTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private List<String> lines(File f) throws Exception {
    return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
  }

  @Test
  public void sortsAndReversesIntoTheNamedOrDerivedFile() throws Exception {
    File dir = tmp.getRoot();
    File in = new File(dir, "members.txt");
    Files.write(in.toPath(), Arrays.asList("delta", "alpha", "charlie", "bravo"), StandardCharsets.UTF_8);

    File sorted = new File(dir, "sorted.txt");
    ChildJvm r = ChildJvm.run(dir, 60, DataRandomizer.class.getName(), "-i", in.getPath(), "-type", "sort", "-o", sorted.getPath());
    assertEquals(r.output, 0, r.exitCode);
    assertEquals(Arrays.asList("alpha", "bravo", "charlie", "delta"), lines(sorted));

    r = ChildJvm.run(dir, 60, DataRandomizer.class.getName(), "-i", in.getPath(), "-type", "reverse");
    assertEquals(r.output, 0, r.exitCode);
    // Without -o the result goes beside the input, named with "_processed" added. delta, alpha,
    // charlie, bravo reversed gives this order.
    assertEquals(Arrays.asList("bravo", "charlie", "alpha", "delta"), lines(new File(dir, "members_processed.txt")));
  }
}
