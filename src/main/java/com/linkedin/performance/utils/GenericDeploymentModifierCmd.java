/*
 * Turns each non-blank line of a mod file into an addorreplaceattributes modifications element,
 * after substituting ${name} references from system properties. It then hands the wrapped <xml>
 * document, together with envMap and the -n file name, to a GenericDeploymentModifier and calls
 * process. The static envMap must be set before getContents runs, and createXmlStream in main
 * reads the configNodeList that getContents filled. escapeXml is also used by
 * GenericDeploymentHelper.
 */
package com.linkedin.performance.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * Command line tool that builds a modification XML from a mod file
 * and applies it with a GenericDeploymentModifier.
 *
 */
public class GenericDeploymentModifierCmd {
	/**
	 * Fragments accumulated across all lines; the first entry is "<xml>", added by
	 * appendXmlStream.
	 */
	private static ArrayList configNodeList;
	private static Map envMap = null;

	public static void main(String[] args){
		String usageInfo = "Options";
		Options options = new Options();

		options.addOption("mod", true, "modifications");
		options.addOption("env", true, "Variables to be replaced from system environment variables");
		options.addOption("n", true, "apply only the modifications of this file");
		CommandLine cmd = null;

		CommandLineParser parser = new PosixParser();
		try {
			//Parse command line arguments
			cmd = parser.parse( options, args);
		} catch(ParseException e) {
			System.err.println("Error parsing arguments");
			e.printStackTrace();
			System.exit(1);
		}

		if(!cmd.hasOption("mod")){
			System.err.println("Missing Modification information");
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit (1);
		}

		File modFile = new File(cmd.getOptionValue("mod"));
	
		if(cmd.hasOption("env")) {
			envMap = new HashMap();
			String envs = cmd.getOptionValue("env").trim();
			String[] vals = envs.split(",");
			for(int i=0; i<vals.length; i++)
				envMap.put(vals[i].trim(), null);				

		}


		// Unlike in GenericDeploymentHelper, the name is not trimmed or used while parsing here;
		// it is only passed to the modifier.
		String modName = null;
		if(cmd.hasOption("n")){
			modName = cmd.getOptionValue("n");
		}

		// The returned XML is ignored because the list stays filled and createXmlStream rebuilds
		// the same text below. Any read or parse failure ends main with RuntimeException.
		getContents(modFile);
		
		try {
			// create a modifier and process
			GenericDeploymentModifier gm = new GenericDeploymentModifier(createXmlStream(), envMap, modName, true);
		    gm.process();
			
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}



	/**
	 * Each parsed line produces an element whatever its type, with all five fields escaped. A
	 * field missing from the line reaches escapeXml as null, which string concatenation writes as
	 * the text null.
	 */
	private static void addModification(String type, String modfile, String nodename, String key, String value) throws Exception {

		if(configNodeList == null)
			throw new Exception(" Add Modification was called before creating a root element, TIP: Call addModifications first");
			type = escapeXml(type);
			modfile = escapeXml(modfile);
			nodename = escapeXml(nodename);
			key = escapeXml(key);
			value = escapeXml(value);
			String XmlNode = "<modifications type=" + "\"" + type + "\"" + " file=" + "\"" + modfile + "\">" + 
			"<modification  cmd=" + "\"addorreplaceattributes\">" + 
			"<nodeinfo nodename=" + "\"" + nodename + "\"" + " key=" + "\"" + key + "\"/>" + 
			"<src frominfo=" + "\"string\" value=" + "\"" + value + "\"/>" + 
			"</modification>" + 
			"</modifications>";
			configNodeList.add(XmlNode);
	}


	/**
	 * '&' is replaced first so the entities added by later replacements are not escaped again:
	 * "a<b&c" becomes "a&lt;b&amp;c". A null value passes through unchanged.
	 */
	static String escapeXml(String s) {
		if(s == null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static void addModifications(String type, String modfile) {
		String XmlNode = null;

		if(type.trim().equalsIgnoreCase("xml")) {
			if(!configNodeList.isEmpty()) 
				XmlNode = "</modification>";
			XmlNode = XmlNode + "<modifications type=" + "\"" + type + "\"" + "file=" + "\"" + modfile + "\">";
		}
		configNodeList.add(XmlNode);
	}
	
	/**
	 * Unlike the helper's version, it has no empty, -n or default-type checks, and keys other than
	 * the five fixed ones are ignored.
	 */
	private static void appendXmlStream(String modification) throws Exception {
		if(configNodeList == null)
			configNodeList = new ArrayList();
		
		if(configNodeList.isEmpty())
			configNodeList.add("<xml>");
		
		HashMap propMap = new HashMap();
		String[] tmpPropAry = null;
		System.out.println(" Modification : " + modification);
		// Splits at commas followed by an '=' before the next comma, so "value=x,y" stays one
		// field.
		String[] modAry = modification.split(",(?=[^,]*=)");
		System.out.println(" Modification Array : ") ;
		
		//Prepare the modification Array
		for(int i=0; i<modAry.length; i++) {
			System.out.println(" Mod Array [" + i + "] =  " + modAry[i]);
			tmpPropAry = modAry[i].split("=", 2);
			if(tmpPropAry.length < 2)
				continue;
			propMap.put(tmpPropAry[0], tmpPropAry[1]);
		}			
		
		addModification((String)propMap.get("type"), (String)propMap.get("file"), (String)propMap.get("nodename"), (String)propMap.get("key"), (String)propMap.get("value"));
		
	}
	
	/**
	 * Throws if getContents never created the list; otherwise it joins the fragments and closes
	 * with </xml>.
	 */
	private static String createXmlStream() throws Exception {
		String XmlStream = null;
		
		if(configNodeList == null)
			throw new Exception(" The Config Node list is empty ");
	
		//create a XmlStream here , for the complete list 
		StringBuffer XmlStreamBuffer = new StringBuffer();
		Iterator nodeListItr = configNodeList.iterator();
		while (nodeListItr.hasNext()){
			XmlStreamBuffer.append((String)nodeListItr.next());
		}
		
		XmlStreamBuffer.append("</xml>");
		XmlStream = XmlStreamBuffer.toString(); 

		return XmlStream;
		
	}

	/**
	 * Blank lines are skipped, and each other line is substituted before it is parsed. Every
	 * failure is rethrown as RuntimeException.
	 */
	public static String getContents(File aFile) {
		StringBuilder contents = new StringBuilder();
		String XmlStream = null;
		
		try {
			//use buffering, reading one line at a time
			BufferedReader input =  new BufferedReader(new FileReader(aFile));
			try {
				String line = null; //not declared within while loop
				while (( line = input.readLine()) != null){
					if(line.trim().length() == 0)
						continue;
					//process and store mods for each key
					line = applyRegEx(line);
					appendXmlStream(line);
					System.out.println(" LINE : " + line);
					contents.append(line);
					contents.append(System.getProperty("line.separator"));
				}
				XmlStream = createXmlStream();
			}
			finally {
				input.close();
			}
		}
		
		catch (IOException ex){
			throw new RuntimeException(ex);
		}
		 
		catch(Exception etx) {
			throw new RuntimeException(etx);
		}
	   
		return XmlStream;
	}

	private static String applyRegEx(String modification) {
		try  {

			if(envMap != null) {
				Iterator itr = envMap.keySet().iterator();
				while(itr.hasNext()) {
					String key = ((String)itr.next()).trim();
					String value = System.getProperty(key);
					if(key == null || "".equals(key.trim()))
						continue;
					// An unset or blank property named in -env stops the run.
					if(value == null || "".equalsIgnoreCase(value.trim()))
						throw new Exception("Invalid or unset property for: " + key);
					// Matches forms such as "$NAME", "${NAME}" and "${ NAME }", where the braces
					// and spaces are optional.
					String regexPattern = "\\$(\\s)*(\\{){0,1}(\\s)*".concat(key).concat("(\\s)*(\\}){0,1}");
					System.out.println("Replacing " + key + " with: " + value);
					// quoteReplacement makes any '$' or '\' in the value literal.
					modification = modification.replaceAll(regexPattern, Matcher.quoteReplacement(value));
				}
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		return modification;
	}
}
