package com.linkedin.performance.fetcher;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import com.linkedin.performance.testutil.ChildJvm;
import com.linkedin.performance.testutil.StandIns;

/**
 * Test data for the fetch tools: log folders served by the HTTP stand-in (an index page with
 * single-quoted links, a JSON manifest) or reached over the local sshd, logs that grow between
 * checkpoints, and the files a fetch left behind.
 */
public class LogServers
{
  /** Runs a tool's main in a child JVM in workDir and fails on a non-zero exit. */
  public static String run(File workDir, Class<?> main, String... args) throws Exception
  {
    ChildJvm r = ChildJvm.run(workDir, 120, main.getName(), args);
    assertEquals(r.output, 0, r.exitCode);
    return r.output;
  }

  /** Appends text to a log; the checkpoints keep whole seconds, so the growth is a second later. */
  public static void append(File log, String text) throws Exception
  {
    log.getParentFile().mkdirs();
    // true opens in append mode, so existing bytes and the sizes checkpointed for them stay in
    // place.
    OutputStream out = new FileOutputStream(log, true);
    out.write(text.getBytes(StandardCharsets.UTF_8));
    out.close();
  }

  public static void write(File f, String text) throws Exception
  {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  public static String read(File f) throws Exception
  {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  /** Every file under dir by its path relative to dir, with its content. */
  public static Map<String, String> fetched(File dir) throws Exception
  {
    // TreeMap keeps paths sorted, so an assertion failure prints both maps in the same order.
    Map<String, String> result = new TreeMap<String, String>();
    collect(dir, "", result);
    return result;
  }

  private static void collect(File dir, String prefix, Map<String, String> result) throws Exception
  {
    File[] files = dir.listFiles();
    // listFiles gives null for a missing folder, so a fetch that wrote nothing yields an empty
    // map.
    if (files == null)
    {
      return;
    }
    for (File f : files)
    {
      if (f.isDirectory())
      {
        collect(f, prefix + f.getName() + "/", result);
      }
      else
      {
        result.put(prefix + f.getName(), read(f));
      }
    }
  }

  /**
   * Lays out two HTTP log servers under root and starts the HTTP stand-in on it: app1 (app1.log,
   * gc.log) linked from index.html as 127.0.0.1, app2 (app2.out) listed in manifest.json as
   * localhost. Returns the stand-in's base URL.
   */
  public static String httpServers(File root) throws Exception
  {
    write(new File(root, "app1/logs/app1.log"), "a1\n");
    write(new File(root, "app1/logs/gc.log"), "g1\n");
    write(new File(root, "app2/logs/app2.out"), "b1\n");
    String base = StandIns.startHttp(root);
    // This is written after the server starts because the link needs its base URL with the port.
    write(new File(root, "index.html"), "<html><body>\n<a href='" + base + "app1/logs'>app1</a>\n</body></html>\n");
    String local = base.replace("127.0.0.1", "localhost");
    // log_url ends in '/' and uses localhost, while the port is the one the server was given.
    write(new File(root, "manifest.json"), "{\"services\":[{\"service\":\"app2\",\"container\":\"c2\",\"port\":"
        + port(base) + ",\"warname\":\"app2-war\",\"instances\":[{\"hostname\":\"localhost\",\"log_url\":\""
        + local + "app2/logs/\"}]}]}\n");
    return base;
  }

  /** The host:port folder LogFetcher2 puts a server's HTTP logs in. */
  public static String hostDir(String base, String host)
  {
    return host + ":" + port(base);
  }

  private static String port(String base)
  {
    return base.replaceAll("^.*:(\\d+)/$", "$1");
  }

  /** Writes an HTTP checkpoint of both servers to workDir/name. */
  public static File httpCheckpoint(File workDir, String base, String name) throws Exception
  {
    File manifest = new File(workDir, name);
    // -url takes both sources as one comma-separated list.
    run(workDir, LogManifestProcessor.class, "-url", base + "index.html," + base + "manifest.json", "-o", manifest.getPath());
    return manifest;
  }

  /** Pre checkpoint, the three logs grow, post checkpoint: pre.manifest and post.manifest in workDir. */
  public static void httpCheckpointsAroundGrowth(File workDir, File root, String base) throws Exception
  {
    httpCheckpoint(workDir, base, "pre.manifest");
    // Waiting over a second puts the post checkpoint on a later whole-second timestamp than the
    // pre one.
    Thread.sleep(1100);
    append(new File(root, "app1/logs/app1.log"), "a2\na3\n");
    append(new File(root, "app1/logs/gc.log"), "g2\n");
    append(new File(root, "app2/logs/app2.out"), "b2\n");
    httpCheckpoint(workDir, base, "post.manifest");
  }

  /** Deletes a folder tree the test made outside its TemporaryFolder. */
  public static void delete(File f)
  {
    File[] files = f.listFiles();
    if (files != null)
    {
      for (File c : files)
      {
        delete(c);
      }
    }
    // Children go first because File.delete leaves a non-empty folder in place. Failed deletes are
    // ignored.
    f.delete();
  }
}
