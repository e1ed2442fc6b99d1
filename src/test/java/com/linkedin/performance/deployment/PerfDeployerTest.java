/*
 * Runs PerfDeployer in a child JVM against a branch imported into a fresh local svn repository,
 * then checks what lands in the remote folder over ssh. makeRepository builds the repository
 * before each test, and deploy() adds the server and svn options that every test shares. log()
 * reads the file that each build target appends its own name to, so the order of its lines is the
 * order in which the deployer ran the targets. Tests pass their own options to deploy(), and some
 * first change the repository or the remote folder with run().
 */
package com.linkedin.performance.deployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.ChildJvm;
import com.linkedin.performance.testutil.StandIns;

/**
 * PerfDeployer against the local sshd (user tester) and a small svn repository whose branch holds
 * build files with the targets the deployer runs; each target appends its name to deploy.log.
 */
public class PerfDeployerTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Folder the deployer checks out into; the checkout of branches/BR_REL_1 lands in its BR_REL_1
   * subfolder.
   */
  private File _remote;
  /**
   * file URL of the imported branch; its last path segment names the folder that the checkout
   * creates.
   */
  private String _branchUrl;

  /**
   * Builds a target that appends its own name and a line break to ${log} under the project's
   * basedir; for example, target("start-web") adds the line start-web to deploy.log.
   */
  private static String target(String name) {
    return "  <target name=\"" + name + "\"><echo file=\"${basedir}/" + "${log}\" append=\"true\" message=\"" + name
        + "${line.separator}\"/></target>";
  }

  /**
   * Merges stderr into stdout and reads all output before waiting, so a chatty command cannot
   * stall on a full pipe. A nonzero exit fails the test, with the command line and its output as
   * the message.
   */
  private static void run(String... cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(readAll(p), StandardCharsets.UTF_8);
    assertEquals(String.join(" ", cmd) + ": " + out, 0, p.waitFor());
  }

  private static byte[] readAll(Process p) throws Exception {
    // Closing stdin first means a command that reads input sees end of stream at once.
    p.getOutputStream().close();
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    int n;
    // read returns -1 at end of stream, which ends the loop.
    while ((n = p.getInputStream().read(buf)) > 0)
      out.write(buf, 0, n);
    return out.toByteArray();
  }

  private File write(File f, String... lines) throws Exception {
    // Creates missing parent folders so nested paths such as database/build.xml work; each
    // argument becomes one line.
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    return f;
  }

  @Before
  public void makeRepository() throws Exception {
    StandIns.ensureSshd();
    File src = tmp.newFolder("src");
    // fullclean deletes built.txt, the untracked file the update test plants, and logs its name
    // without the target() helper.
    write(new File(src, "build.xml"), "<project name=\"branch\" basedir=\".\">", "  <property name=\"log\" value=\"deploy.log\"/>",
        "  <target name=\"fullclean\"><delete file=\"built.txt\"/><echo file=\"deploy.log\" append=\"true\" message=\"fullclean${line.separator}\"/></target>",
        target("start-web"), target("start-worker"), "</project>");
    write(new File(src, "tools.xml"), "<project name=\"tools\" basedir=\".\">", "  <property name=\"log\" value=\"deploy.log\"/>",
        target("core-container.start"), target("configuration.deploy"), "</project>");
    // basedir ".." makes the relative deploy.log resolve to the checkout root, so db.reinit logs
    // into the same file as the other build files. It also echoes a fixed verification message to
    // the output.
    write(new File(src, "database/build.xml"), "<project name=\"db\" basedir=\"..\">", "  <property name=\"log\" value=\"deploy.log\"/>",
        "  <target name=\"db.reinit\"><echo message=\"DB REINIT HAS BEEN VERIFIED, NO ERRORS FOUND\"/>"
            + "<echo file=\"deploy.log\" append=\"true\" message=\"db.reinit${line.separator}\"/></target>",
        "</project>");
    write(new File(src, "conf/app.properties"), "name=web", "port=8080");
    File repo = new File(tmp.getRoot(), "repo");
    // svnadmin create followed by svn import publishes src under branches/BR_REL_1 in one commit.
    run("svnadmin", "create", repo.getPath());
    _branchUrl = "file://" + repo.getPath() + "/branches/BR_REL_1";
    run("svn", "import", "-q", "-m", "branch", src.getPath(), _branchUrl);
    _remote = tmp.newFolder("remote");
    // tester (the remote user) reads the repository and writes under the remote folder.
    run("chmod", "-R", "a+rwX", tmp.getRoot().getPath());
  }

  private ChildJvm deploy(String... extra) throws Exception {
    // The server entry names the host, two commands run as ant targets, and one service; the
    // expected logs list start-web before start-worker, matching the order given here.
    List<String> args = new java.util.ArrayList<String>(Arrays.asList("-user", StandIns.SSH_USER, "-pwd", StandIns.SSH_PASSWORD,
        "-servers", "[server:" + StandIns.SSH_HOST + "::cmd:ant start-web::cmd:ant start-worker::service:web]",
        "-svnurl", _branchUrl, "-remotedir", _remote.getPath()));
    args.addAll(Arrays.asList(extra));
    // The extra options follow the shared ones, and the child JVM runs in the temporary root.
    return ChildJvm.run(tmp.getRoot(), 180, PerfDeployer.class.getName(), args.toArray(new String[0]));
  }

  private List<String> log() throws Exception {
    // The file exists only after a deploy has run at least one target; Files.readAllLines throws
    // if it is missing.
    return Files.readAllLines(new File(_remote, "BR_REL_1/deploy.log").toPath(), StandardCharsets.UTF_8);
  }

  @Test
  public void checksOutEditsConfigInitializesDbAndStartsServices() throws Exception {
    // -w deletes every BR_REL_* folder, also on the first deploy of a branch (no BR_REL_1 folder yet).
    File old = write(new File(_remote, "BR_REL_0/stale.txt"), "old");
    // The stale folder is created by the test user, so it is opened up again for the remote user
    // to delete.
    run("chmod", "-R", "a+rwX", _remote.getPath());
    // The config edit for this host replaces port=8080 with port=9090 in the checked-out
    // conf/app.properties.
    File config = write(new File(tmp.getRoot(), "config.xml"), "<config>", "  <server name=\"" + StandIns.SSH_HOST + "\">",
        "    <file name=\"conf/app.properties\"><change find=\"port=8080\" replace=\"port=9090\"/></file>", "  </server>", "</config>");

    ChildJvm r = deploy("-w", "x", "-checkout", "x", "-config_file", config.getPath(), "-dbreinit", "x", "-ccs", StandIns.SSH_HOST);
    assertEquals(r.output, 0, r.exitCode);
    assertTrue(r.output, r.output.contains("All services started successfully"));
    assertTrue(r.output, r.output.contains("Successfully deleted all the branch folders"));
    assertFalse(old.exists());
    assertEquals(Arrays.asList("name=web", "port=9090"),
        Files.readAllLines(new File(_remote, "BR_REL_1/conf/app.properties").toPath(), StandardCharsets.UTF_8));
    // Expected order: the database reinit, then the two tools.xml targets, then the server's two
    // commands in their listed order.
    assertEquals(Arrays.asList("db.reinit", "core-container.start", "configuration.deploy", "start-web", "start-worker"), log());
  }

  @Test
  public void appliesEveryChangeListedForAFile() throws Exception {
    // A <file> with two <change> entries: both edits must land, not only the last one, also one
    // whose text holds slashes.
    File config = write(new File(tmp.getRoot(), "config.xml"), "<config>", "  <server name=\"" + StandIns.SSH_HOST + "\">",
        "    <file name=\"conf/app.properties\"><change find=\"name=web\" replace=\"name=api\"/>"
            + "<change find=\"port=8080\" replace=\"url=http://127.0.0.1:9090/web\"/></file>", "  </server>", "</config>");

    ChildJvm r = deploy("-checkout", "x", "-config_file", config.getPath());
    assertEquals(r.output, 0, r.exitCode);
    assertEquals(Arrays.asList("name=api", "url=http://127.0.0.1:9090/web"),
        Files.readAllLines(new File(_remote, "BR_REL_1/conf/app.properties").toPath(), StandardCharsets.UTF_8));
  }

  @Test
  public void stopsWhenTheCheckoutFails() throws Exception {
    // The branch is gone from the repository, so svn co fails and the services are not started.
    run("svn", "rm", "-q", "-m", "drop", _branchUrl);

    ChildJvm r = deploy("-checkout", "x");
    // The child must exit with 1 and report the checkout failure.
    assertEquals(r.output, 1, r.exitCode);
    assertTrue(r.output, r.output.contains("code Checkout/Update Failed"));
  }

  @Test
  public void updatesAnExistingCheckoutInItsBranchFolderAfterCleanup() throws Exception {
    // Creates a working copy as the remote user over ssh and plants built.txt, an untracked file
    // that only fullclean removes.
    run("ssh", StandIns.SSH_USER + "@" + StandIns.SSH_HOST, "cd " + _remote.getPath() + " && svn co -q " + _branchUrl
        + " && touch BR_REL_1/built.txt");
    File added = write(new File(tmp.getRoot(), "added.txt"), "new");
    // A new commit on the branch, which only an update of the existing working copy brings in.
    run("svn", "import", "-q", "-m", "add", added.getPath(), _branchUrl + "/added.txt");

    ChildJvm r = deploy("-cleanup", "x", "-checkout", "x");
    assertEquals(r.output, 0, r.exitCode);
    // added.txt shows the existing working copy was updated; the missing built.txt and the leading
    // fullclean line show the cleanup ran before the start targets.
    assertTrue(new File(_remote, "BR_REL_1/added.txt").exists());
    assertFalse(new File(_remote, "BR_REL_1/built.txt").exists());
    assertEquals(Arrays.asList("fullclean", "start-web", "start-worker"), log());
  }
}
