/*
 * Parses an XML template of config edits into a DOM document, with external entity and DTD loading
 * turned off, and reads attributes from its nodes. The template nests server elements, then
 * per-file children with a name attribute, then change children with find and replace attributes.
 * main shows that walk by printing each level.
 */
package com.linkedin.performance.deployment;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigChangeTemplateReader {
	
	public static void main(String [] args) {
		ConfigChangeTemplateReader reader = new ConfigChangeTemplateReader();
		Document doc = reader.getConfigDoc("/Users/jdoe/config.xml");
		
		System.out.println("Root element " + doc.getDocumentElement().getNodeName());
		
		NodeList nodeLst = doc.getElementsByTagName("server");
		for(int s = 0;s < nodeLst.getLength(); s++) {	
			
			Node serverNode = nodeLst.item(s);
			System.out.println(" Server : Node Type = " + serverNode.getNodeName() + " name " + reader.getAttribute(serverNode, "name"));
			
			NodeList files = serverNode.getChildNodes();
			// getChildNodes also returns the text nodes between elements; getAttribute gives null
			// for those, so the null checks keep only real file and change entries.
			for (int i = 0;i < files.getLength(); i++ ){
				Node fileNode = files.item(i);
				if (reader.getAttribute(fileNode, "name") != null)
					System.out.println(" File Name : " + reader.getAttribute(fileNode, "name"));
				
				NodeList changes = fileNode.getChildNodes();
				for (int j = 0;j < changes.getLength(); j++ ){
					Node changeNode = changes.item(j);
					if (reader.getAttribute(changeNode, "find") != null && reader.getAttribute(changeNode, "replace") != null) {
						System.out.println(" Find : " + reader.getAttribute(changeNode, "find") + " Replace : " + reader.getAttribute(changeNode, "replace"));
					}
				}
				
			}
		}
	}
	
	/**
	 * Returns null when the node has no attribute map, as with text nodes, or when it lacks the
	 * named attribute.
	 */
	public String getAttribute(Node node, String attribname) {
		String attr = null;
		
		NamedNodeMap nMap = node.getAttributes();
		if (nMap != null) {
			Node n = nMap.getNamedItem(attribname); 
			if (n != null) {
				attr = n.getNodeValue();
			}
		}
		
		return attr;
	}
	
	/**
	 * Returns null after printing the stack trace on any failure, such as a missing file, a parse
	 * error or a parser that rejects one of the features, so callers must check for null.
	 */
	public Document getConfigDoc(String config_file) {
		
		Document doc = null;
		
		try {
	    
			File file = new File(config_file);
	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	// do not resolve external entities or DTDs
	    	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    	dbf.setExpandEntityReferences(false);
	    	DocumentBuilder db = dbf.newDocumentBuilder();
	    	doc = db.parse(file);
	    	// Merges adjacent text nodes so later reads see a single text child.
	    	doc.getDocumentElement().normalize();
	    	
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		return doc;
	}
}
