/*
 * Exercises the deployment tools. GenericDeploymentModifierCmd applies mod-file lines to XML
 * attributes and properties files. GenericDeploymentHelper turns host-keyed lines into one XML mod
 * file per host, and GenericDeploymentModifier applies such a file in process. Values written as
 * $PORT or ${PORT} take the value the child JVM receives with -DPORT when PORT is named in -env.
 * The helper methods write files under the temporary root, read them back as lines, and parse XML
 * with the JDK DOM parser to fetch the first element with a given tag.
 */
package com.linkedin.performance.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.linkedin.performance.testutil.ChildJvm;

public class GenericDeploymentTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Writes the lines as UTF-8, replacing any file of that name, and returns the file so its path
   * can go into a mod line.
   */
  private File write(String name, String... lines) throws Exception {
    File f = new File(tmp.getRoot(), name);
    Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    return f;
  }

  private List<String> lines(File f) throws Exception {
    return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
  }

  /**
   * The file is parsed anew on each call, so it sees edits made since the last read; item(0) is
   * the first match in document order.
   */
  private Element first(File xml, String tag) throws Exception {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
    return (Element) doc.getElementsByTagName(tag).item(0);
  }

  @Test
  public void cmdEditsAnXmlAttributeAndAPropertyWithValuesFromTheEnvironment() throws Exception {
    File xml = write("server.xml", "<config>", "  <connector port=\"8080\" host=\"a\"/>", "  <other port=\"1\"/>", "</config>");
    File props = write("app.properties", "name=web", "port=8080", "timeout=5");
    File mod = write("mods.txt",
        "type=xml,file=" + xml.getPath() + ",nodename=connector,key=port,value=${PORT}",
        "type=property,file=" + props.getPath() + ",nodename=none,key=port,value=$PORT",
        "type=property,file=" + props.getPath() + ",nodename=none,key=mode,value=fast");

    // With -n set to the properties file, only the mod lines for that file apply, so the XML
    // connector keeps port 8080.
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60, new String[] {"-DPORT=9090"}, GenericDeploymentModifierCmd.class.getName(),
        "-mod", mod.getPath(), "-env", "PORT", "-n", props.getPath());
    assertEquals(r.output, 0, r.exitCode);
    // -n names the one file whose modifications apply.
    assertEquals("8080", first(xml, "connector").getAttribute("port"));
    // The existing port line is replaced in place; mode, absent before, is appended at the end.
    assertEquals(Arrays.asList("name=web", "port=9090", "timeout=5", "mode=fast"), lines(props));

    // Without -n, every line applies: the XML port changes while its host attribute and the other
    // element's port stay, and the properties file gets port=7070 with no second mode line.
    r = ChildJvm.run(tmp.getRoot(), 60, new String[] {"-DPORT=7070"}, GenericDeploymentModifierCmd.class.getName(),
        "-mod", mod.getPath(), "-env", "PORT");
    assertEquals(r.output, 0, r.exitCode);
    assertEquals("7070", first(xml, "connector").getAttribute("port"));
    assertEquals("a", first(xml, "connector").getAttribute("host"));
    assertEquals("1", first(xml, "other").getAttribute("port"));
    assertEquals(Arrays.asList("name=web", "port=7070", "timeout=5", "mode=fast"), lines(props));
  }

  @Test
  public void cmdAppliesAValueHoldingAnAmpersand() throws Exception {
    // A plain query string with '&' as -mod value must reach both an xml attribute and a property.
    File xml = write("server.xml", "<config><connector url=\"x\"/></config>");
    File props = write("app.properties", "name=web");
    File mod = write("mods.txt",
        "type=xml,file=" + xml.getPath() + ",nodename=connector,key=url,value=/q?a&b",
        "type=property,file=" + props.getPath() + ",nodename=none,key=query,value=a&b");

    // No -env is passed, so these values are applied as written.
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60, GenericDeploymentModifierCmd.class.getName(), "-mod", mod.getPath());
    assertEquals(r.output, 0, r.exitCode);
    assertEquals("/q?a&b", first(xml, "connector").getAttribute("url"));
    assertEquals(Arrays.asList("name=web", "query=a&b"), lines(props));
  }

  @Test
  public void helperWritesWellFormedPerHostFilesThatTheModifierApplies() throws Exception {
    File xml = write("server.xml", "<config><connector port=\"8080\"/></config>");
    File props = write("app.properties", "port=8080", "debug=false");
    File other = write("other.properties", "port=1");
    File mod = write("mods.txt",
        "host=web1,type=xml,file=" + xml.getPath() + ",nodename=connector,key=port,value=$PORT",
        "host=web1,type=property,file=" + props.getPath() + ",port=${PORT},debug=true",
        "host=web2,type=property,file=" + other.getPath() + ",port=2,opts=a=b");
    // An empty folder, so the per-host files can be listed exactly.
    File out = tmp.newFolder("out");

    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60, new String[] {"-DPORT=9090"}, GenericDeploymentHelper.class.getName(),
        "-f", mod.getPath(), "-d", out.getPath(), "-env", "PORT");
    assertEquals(r.output, 0, r.exitCode);
    // One file per host named tmp_<host>_mod.xml; the names are sorted before comparing.
    assertEquals(Arrays.asList("tmp_web1_mod.xml", "tmp_web2_mod.xml"), Arrays.asList(sortedNames(out)));

    // Applies web1's file only; other.properties belongs to web2 and must keep port=1.
    new GenericDeploymentModifier(new File(out, "tmp_web1_mod.xml").getPath(), null, null, false).process();
    assertEquals("9090", first(xml, "connector").getAttribute("port"));
    // The host line listed two pairs after file=, port and debug, and both reach the properties
    // file.
    assertEquals(Arrays.asList("port=9090", "debug=true"), lines(props));
    assertEquals(Arrays.asList("port=1"), lines(other));
    // The contents of web2's file must show the pair as the text port="2".
    assertTrue(new String(Files.readAllBytes(new File(out, "tmp_web2_mod.xml").toPath()), StandardCharsets.UTF_8).contains("port=\"2\""));
    // A value holding '=' (opts=a=b) is kept whole, not cut to "a".
    assertTrue(new String(Files.readAllBytes(new File(out, "tmp_web2_mod.xml").toPath()), StandardCharsets.UTF_8).contains("opts=\"a=b\""));
  }

  @Test
  public void aValueHoldingACommaStaysWhole() throws Exception {
    File props = write("app.properties", "name=web");
    // The comma after value=a belongs to the value, so the whole a,b is expected in the property.
    File mod = write("mods.txt", "type=property,file=" + props.getPath() + ",nodename=none,key=hosts,value=a,b");

    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60, GenericDeploymentModifierCmd.class.getName(), "-mod", mod.getPath());
    assertEquals(r.output, 0, r.exitCode);
    assertEquals(Arrays.asList("name=web", "hosts=a,b"), lines(props));

    // In the host form the pairs follow file=; hosts=c,d must keep its comma while debug=true
    // stays a separate pair.
    File hostMod = write("hostmods.txt", "host=web1,type=property,file=" + props.getPath() + ",hosts=c,d,debug=true");
    File out = tmp.newFolder("out");
    r = ChildJvm.run(tmp.getRoot(), 60, GenericDeploymentHelper.class.getName(), "-f", hostMod.getPath(), "-d", out.getPath());
    assertEquals(r.output, 0, r.exitCode);
    new GenericDeploymentModifier(new File(out, "tmp_web1_mod.xml").getPath(), null, null, false).process();
    // hosts is appended with its full value and debug after it, keeping the order of the host
    // line.
    assertEquals(Arrays.asList("name=web", "hosts=c,d", "debug=true"), lines(props));
  }

  @Test
  public void helperWritesNoHostFileWhenAListedVariableIsUnset() throws Exception {
    // PORT is set, DEBUG is not: the run fails instead of writing a file that still holds ${DEBUG}.
    File mod = write("mods.txt", "host=web1,type=property,file=app.properties,port=${PORT},debug=${DEBUG}");
    // The test later asserts this folder is still empty after the failed run.
    File out = tmp.newFolder("out");

    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60, new String[] {"-DPORT=9090"}, GenericDeploymentHelper.class.getName(),
        "-f", mod.getPath(), "-d", out.getPath(), "-env", "PORT,DEBUG");
    // Because DEBUG is not set, the run must exit nonzero.
    assertTrue(r.output, r.exitCode != 0);
    assertEquals(0, out.list().length);
  }

  @Test
  public void helperFailsWithoutItsModFileOrDestinationFolder() throws Exception {
    File mod = write("mods.txt", "host=web1,type=property,file=app.properties,port=1");

    // A mod file that does not exist must make the helper fail.
    ChildJvm r = ChildJvm.run(tmp.getRoot(), 60, GenericDeploymentHelper.class.getName(), "-f", "missing.txt", "-d", tmp.getRoot().getPath());
    assertTrue(r.output, r.exitCode != 0);
    // A destination folder that does not exist must also make the helper fail, even with a valid
    // mod file.
    r = ChildJvm.run(tmp.getRoot(), 60, GenericDeploymentHelper.class.getName(), "-f", mod.getPath(), "-d", "missing");
    assertTrue(r.output, r.exitCode != 0);
  }

  /**
   * File.list gives no guaranteed order, so sorting makes the comparison with the expected names
   * stable.
   */
  private static String[] sortedNames(File dir) {
    String[] names = dir.list();
    Arrays.sort(names);
    return names;
  }
}
