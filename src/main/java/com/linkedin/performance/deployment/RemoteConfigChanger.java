/*
 * Reads a config-change XML template and prints, for each server element, its name, its file
 * nodes' names and the find/replace pairs under them. A RemoteCmdExec is opened for each named
 * server, but no command is sent, and the returned result stays false.
 */
package com.linkedin.performance.deployment;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RemoteConfigChanger {

	
	
	public static void main(String[] args) {
	}
	
	public boolean changeConfig(String config_file, String user, String pwd)
	{
		
		boolean result = false;
		RemoteCmdExec rcmd=null;
		String server= null;
		String file=null;
		String find=null;
		String replace = null;
		
		
		ConfigChangeTemplateReader reader = new ConfigChangeTemplateReader();
		Document doc = reader.getConfigDoc(config_file);
		
		System.out.println("Root element " + doc.getDocumentElement().getNodeName());
		// Matches server elements at any depth, in document order.
		NodeList nodeLst = doc.getElementsByTagName("server");
		for (int s = 0; s < nodeLst.getLength(); s++) {

			Node serverNode = nodeLst.item(s);
			
			// Find attribute - name
			if(reader.getAttribute(serverNode, "name")!=null)
			{
				System.out.println(" Server : Node Type = "
						+ serverNode.getNodeName() + " name " + reader.getAttribute(serverNode, "name"));
				// server is updated only when the node carries a name attribute.
				server = reader.getAttribute(serverNode, "name");
				try
				{
					// A failed connection is printed and the loop goes on to the next node.
					rcmd = new RemoteCmdExec(user, pwd, server);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
						
			//File Node
			NodeList files = serverNode.getChildNodes();
			// Every child is visited, including whitespace text nodes, so the attribute checks
			// decide which ones print.
			for (int i = 0; i < files.getLength(); i++)
			{
				Node fileNode = files.item(i);
				if(reader.getAttribute(fileNode, "name")!=null)
				{
					System.out.println(" File Name : " + reader.getAttribute(fileNode, "name"));
				}
				
				NodeList changes = fileNode.getChildNodes();
				for (int j = 0; j< changes.getLength(); j++)
				{
					Node changeNode = changes.item(j);
					// A change is printed only when it has both find and replace.
					if(reader.getAttribute(changeNode, "find")!=null && reader.getAttribute(changeNode, "replace")!=null)
					{
						System.out.println(" Find : " + reader.getAttribute(changeNode, "find") + " Replace : " +reader.getAttribute(changeNode, "replace"));
					}				
				}
			}
		}
		
		return result;
	}
}
