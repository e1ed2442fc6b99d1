package com.linkedin.performance.deployment;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RemoteConfigManager {
	
	private String _configFile;

	public static void main(String[] args) {
		RemoteConfigManager rmgr = new RemoteConfigManager("/Users/someuser/config.xml");
		boolean test = rmgr.changeConfig("tester", "<password>", "/export/home/tester/builds", "BR_REL_1014");
		if (test){
			System.out.println(" Change Successful");
		}
	}
	
	public RemoteConfigManager(String config_file)
	{
		_configFile = config_file;
	}
	
	/**
	 * Builds one perl in-place substitution per change entry; find, replace and file carry over
	 * from earlier nodes when a later one lacks them.
	 */
	public boolean changeConfig(String user, String pwd, String remotehome, String branch)
	{
		
		boolean result = false;
		RemoteCmdExec rcmd = null;
		String server = null;
		String file = null;
		String find = null;
		String replace = null;

		ConfigChangeTemplateReader reader = new ConfigChangeTemplateReader();
		Document doc = reader.getConfigDoc(_configFile);
		System.out.println("Root element "
				+ doc.getDocumentElement().getNodeName());
		NodeList nodeLst = doc.getElementsByTagName("server");
		for (int s = 0; s < nodeLst.getLength(); s++) {

			Node serverNode = nodeLst.item(s);

			// Find attribute - name
			if (reader.getAttribute(serverNode, "name") != null) {
				System.out.println(" Server : Node Type = "
						+ serverNode.getNodeName() + " name "
						+ reader.getAttribute(serverNode, "name"));
				server = reader.getAttribute(serverNode, "name");
			}

			// File Node
			NodeList files = serverNode.getChildNodes();
			for (int i = 0; i < files.getLength(); i++) {
				Node fileNode = files.item(i);
				if (reader.getAttribute(fileNode, "name") != null) {
					file = reader.getAttribute(fileNode, "name");
					System.out.println(" File Name : "+ file);
				}

				NodeList changes = fileNode.getChildNodes();
				for (int j = 0; j < changes.getLength(); j++) {
					Node changeNode = changes.item(j);
					boolean changed = false;
					if (reader.getAttribute(changeNode, "find") != null
							&& reader.getAttribute(changeNode, "replace") != null) {
						find = reader.getAttribute(changeNode, "find");
						replace = reader.getAttribute(changeNode, "replace");
						changed = true;
						System.out.println(" Find : " + find + " Replace : "
								+ replace);
					}
					if (reader.getAttribute(changeNode, "find") != null
							&& reader.getAttribute(changeNode, "append") != null) {
						find = reader.getAttribute(changeNode, "find");
						// strip the last character from find msg.
						find = find.substring(0, find.length() - 1);
						replace = find + " " + reader.getAttribute(changeNode, "append").trim();
						changed = true;
						System.out.println(" Find : " + find + " Replace : "
								+ replace);
					}

					try {
						// The command is built for each change entry once server, file, find and replace are all set.
						if (changed && server != null && file != null && find != null && replace != null) {
							// The target path is remotehome/branch/file; find and replace reach perl as
							// quoted arguments, so the text of find is matched literally.
							String cmd = "perl -pi -e " + RemoteCodeExtractor.shellQuote("BEGIN { ($find, $replace) = splice(@ARGV, 0, 2) } s/\\Q$find\\E/$replace/g")
									+ " " + RemoteCodeExtractor.shellQuote(find) + " " + RemoteCodeExtractor.shellQuote(replace)
									+ " " + RemoteCodeExtractor.shellQuote(remotehome + File.separator + branch + File.separator + file);
							System.out.println(" user = " + user);
							rcmd = new RemoteCmdExec(user, pwd,	server);
							System.out.println(" executing : " + cmd);
							rcmd.exec(cmd);
							result = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					// Any exception ends the whole run with false.
					return false;
					}
				}
			}
		}

		return result;
	}
}
