package com.linkedin.performance.utils;

import com.linkedin.util.NonPropertyFileModifier;
import java.io.File;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Applies a modifications document, as GenericDeploymentModifierCmd and GenericDeploymentHelper
 * build it, to local files:
 * <pre>
 * &lt;xml&gt;
 *   &lt;modifications type="xml|property" file="F"&gt;
 *     &lt;modification cmd="addorreplaceattributes|addorreplace"&gt;
 *       &lt;nodeinfo nodename="N" key="K"/&gt;
 *       &lt;src frominfo="string" value="V"/&gt;
 * </pre>
 * For type xml, attribute K of every element named N in F is added or replaced with V. For type
 * property, K=V is added or replaced in F; without a nodeinfo key, every attribute of src but
 * frominfo is such a pair. $NAME and ${NAME} in the values are replaced from the environment map
 * (a name mapped to null takes the system property of that name).
 */
public class GenericDeploymentModifier {
  private Document _doc;
  private Map _envMap;
  private String _modName;

  /**
   * @param xml the modifications document, or the path of a file holding it
   * @param envMap names to substitute in values, or null
   * @param modName when not null, only the modifications whose file attribute equals it are applied
   * @param isXmlText true when xml is the document itself, false when it is a file path
   */
  public GenericDeploymentModifier(String xml, Map envMap, String modName, boolean isXmlText) throws Exception {
    // A default factory is not namespace aware, so getElementsByTagName matches names as written.
    DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    _doc = isXmlText ? db.parse(new InputSource(new StringReader(xml))) : db.parse(new File(xml));
    _envMap = envMap;
    _modName = modName;
  }

  public void process() throws Exception {
    NodeList mods = _doc.getElementsByTagName("modifications");
    for (int i = 0; i < mods.getLength(); i++) {
      Element mod = (Element) mods.item(i);
      // A missing attribute reads as "", and trimming follows. A type that is neither xml nor
      // property only prints the line below.
      String type = mod.getAttribute("type").trim();
      String file = mod.getAttribute("file").trim();
      // A null modName applies every file; otherwise it must equal the trimmed file attribute
      // exactly.
      if (_modName != null && !_modName.equals(file)) {
        continue;
      }
      NodeList changes = mod.getElementsByTagName("modification");
      for (int j = 0; j < changes.getLength(); j++) {
        Element change = (Element) changes.item(j);
        // Only the first nodeinfo and the first src of each modification are read. src must be
        // present; a missing nodeinfo gives an empty nodename and key.
        Element nodeinfo = (Element) change.getElementsByTagName("nodeinfo").item(0);
        Element src = (Element) change.getElementsByTagName("src").item(0);
        String nodename = nodeinfo == null ? "" : nodeinfo.getAttribute("nodename");
        String key = nodeinfo == null ? "" : nodeinfo.getAttribute("key");
        // This is printed for every modification, whether or not its type does anything.
        System.out.println(" Modifying " + file + " (" + type + ", " + change.getAttribute("cmd") + ")");
        if ("xml".equalsIgnoreCase(type)) {
          // The file is read and rewritten once per modification, so later modifications see
          // earlier edits.
          setXmlAttribute(file, nodename, key, substitute(src.getAttribute("value")));
        } else if ("property".equalsIgnoreCase(type)) {
          // The property file is loaded again for each modification and written back after it.
          NonPropertyFileModifier props = new NonPropertyFileModifier(new File(file));
          // With a key, only src's value attribute is used. Without one, each of src's attributes
          // is a key/value pair.
          if (key.length() > 0) {
            setProperty(props, key, substitute(src.getAttribute("value")));
          } else {
            NamedNodeMap attrs = src.getAttributes();
            for (int k = 0; k < attrs.getLength(); k++) {
              Node a = attrs.item(k);
              // host names the server of GenericDeploymentHelper's per-host file, not a property.
              if (!"frominfo".equals(a.getNodeName()) && !"host".equals(a.getNodeName())) {
                setProperty(props, a.getNodeName(), substitute(a.getNodeValue()));
              }
            }
          }
          props.exportToFile();
        }
      }
    }
  }

  private static void setProperty(NonPropertyFileModifier props, String key, String value) {
    // The line is found by the text key= and written as key=value.
    props.addOrReplaceLine(key + "=", key + "=" + value, false);
  }

  private static void setXmlAttribute(String file, String nodename, String key, String value) throws Exception {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
    // This matches every element of that name at any depth in the file.
    NodeList nodes = doc.getElementsByTagName(nodename);
    for (int i = 0; i < nodes.getLength(); i++) {
      ((Element) nodes.item(i)).setAttribute(key, value);
    }
    Transformer t = TransformerFactory.newInstance().newTransformer();
    // The file's declared encoding is kept; a file with no declaration is written as UTF-8.
    t.setOutputProperty(OutputKeys.ENCODING, doc.getXmlEncoding() == null ? "UTF-8" : doc.getXmlEncoding());
    t.transform(new DOMSource(doc), new StreamResult(new File(file)));
  }

  private String substitute(String value) {
    if (_envMap == null || value == null) {
      return value;
    }
    // Names are applied in the map's iteration order, so text put in by one name can be matched by
    // a later one.
    Iterator itr = _envMap.keySet().iterator();
    while (itr.hasNext()) {
      // The trimmed name is used for the lookup. An absent or null entry falls back to the system
      // property of that name, and a name with no value at all is skipped.
      String name = ((String) itr.next()).trim();
      Object v = _envMap.get(name);
      String with = v != null ? v.toString() : System.getProperty(name);
      if (name.length() > 0 && with != null) {
        // Both ${NAME} and $NAME are replaced, and \b keeps $A from matching inside $AB. The name
        // is quoted as a literal and the replacement escaped. Example: A=1 turns "${A}/$A/$AB"
        // into "1/1/$AB".
        value = value.replaceAll("\\$\\{" + Pattern.quote(name) + "\\}|\\$" + Pattern.quote(name) + "\\b", Matcher.quoteReplacement(with));
      }
    }
    return value;
  }
}
