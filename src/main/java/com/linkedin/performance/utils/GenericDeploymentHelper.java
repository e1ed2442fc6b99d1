/*
 * Reads a mod file of comma-separated key=value lines and writes one tmp_<host>_mod.xml per host
 * into a destination folder, with each line keyed in a ModFileMap by its leading host= field, or
 * by "localhost" when there is none. main fills the static envMap and modName before
 * createModFiles runs, because applyRegEx and appendXmlStream read them. For each host,
 * createTmpModFile resets the shared configNodeList and then passes each line through applyRegEx
 * to substitute ${name} references from system properties. appendXmlStream then parses the line
 * and adds a modifications element through addModification. Finally createXmlStream joins the list
 * and closes the <xml> wrapper.
 */
package com.linkedin.performance.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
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
 * 
 * Usage :     java com.linkedin.performance.utils.GenericDeploymentHelper -f <mod_file> -d <dest_dir>
 *
 */
public class GenericDeploymentHelper {
	/**
	 * Shared list of XML fragments for the document being built. It stays null until
	 * appendXmlStream first runs, which puts the "<xml>" opener in first, and createTmpModFile
	 * sets it back to null for each host.
	 */
	private static ArrayList configNodeList;
	/**
	 * Only the keys are used: they name system properties that applyRegEx substitutes, and the map
	 * values stay null.
	 */
	private static Map envMap = null;
	/**
	 * When set by -n, appendXmlStream skips every line whose trimmed file= value differs from it.
	 */
	private static String modName = null;

	public static void main(String[] args){
		String usageInfo = "Options";
		Options options = new Options();

		// -f and -d are required and checked below, while -env and -n are optional.
		options.addOption("f", true, "modifications");
		options.addOption("d", true, "destination folder");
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

		if(!cmd.hasOption("f")){
			System.err.println("Missing Modification information");
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit (1);
		}
		if(!cmd.hasOption("d")) {
			System.err.println("Missing Destination information");
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit (1);
		}
		System.out.println(" Modification File : " + cmd.getOptionValue("f"));
		File modFile = new File(cmd.getOptionValue("f"));

		if(cmd.hasOption("env")) {
			envMap = new HashMap();
			String envs = cmd.getOptionValue("env").trim();
			// "-env A, B" gives the keys "A" and "B"; a repeated name collapses into one map key.
			String[] vals = envs.split(",");
			for(int i=0; i<vals.length; i++)
				envMap.put(vals[i].trim(), null);				

		}

		if(cmd.hasOption("n")){
			modName = cmd.getOptionValue("n").trim();
		}

		// envMap and modName must already be set here, because the per-host processing this starts
		// reads both.
		createModFiles(modFile, cmd.getOptionValue("d").trim());

	}

	/**
	 * Reads the whole mod file before writing any output, then writes one file per host key. An
	 * IOException aborts through RuntimeException, while other exceptions are only printed and
	 * processing goes on with the lines read so far.
	 */
	private static void createModFiles(File modFile, String destdir) {

		StringBuilder contents = new StringBuilder();
		String XmlStream=null;
		ModFileMap modFileMap = new ModFileMap();

		//Parse the mod file here, store the stuff as a mapping
		try {
			BufferedReader input = new BufferedReader(new FileReader(modFile));

			try {
				String line = null; //not declared within while loop
				while (( line = input.readLine()) != null){
					System.out.println(" LINE : " + line);
					if(line.trim().length() == 0)
						continue;
					String[] propary = line.split(",");
					// Only the first comma field is tested: "host=web1,file=a.xml,..." goes under
					// "web1", and any other line goes under "localhost". The stored line still
					// contains its host= field.
					String[] hostary = propary[0].split("=");
					String filename =  null;
					if(hostary[0].equalsIgnoreCase("host"))
						modFileMap.put(hostary[1].trim(),  line);
					else
						modFileMap.put("localhost", line);

				}
			}
			finally {
				input.close();
			}
		}


		catch (IOException ex){
			System.out.println(" The mod file was not available for the server. ");
			throw new RuntimeException(ex);
		}

		catch(Exception etx) {
			etx.printStackTrace();
		}

		//get a set iterator. 
		Collection c = modFileMap.getModFileMap().keySet();
		Iterator itr = c.iterator();
		while(itr.hasNext()) {
			String host = (String)itr.next();
			//Create a temp mod file for each host
			createTmpModFile(host, modFileMap.get(host), destdir);
		}


	}


	/**
	 * Needs configNodeList created, which appendXmlStream does. Only the types xml and property,
	 * trimmed and case-insensitive, add an element; any other type adds nothing.
	 */
	private static void addModification(String type, String modfile, String nodename, String key, String value) throws Exception {

		if(configNodeList == null)
			throw new Exception(" Add Modification was called before creating a root element, TIP: Call addModifications first");
		modfile = GenericDeploymentModifierCmd.escapeXml(modfile);
		nodename = GenericDeploymentModifierCmd.escapeXml(nodename);
		key = GenericDeploymentModifierCmd.escapeXml(key);
		if(type.trim().equalsIgnoreCase("xml")) {
			value = GenericDeploymentModifierCmd.escapeXml(value);
			String XmlNode = "<modifications type=" + "\"" + type + "\"" + " file=" + "\"" + modfile + "\"> \n" +
			"  <modification  cmd=" + "\"addorreplaceattributes\">" + " \n" + 
			"      <nodeinfo nodename=" + "\"" + nodename + "\"" + " key=" + "\"" + key + "\"/> \n" + 
			"      <src frominfo=" + "\"string\" value=" + "\"" + value + "\"/>" + " \n" + 
			"  </modification> \n" + 
			"</modifications> \n";
			configNodeList.add(XmlNode);
		}

		//We have a property file that needs to be changed as well
		if(type.trim().equalsIgnoreCase("property")) {
			String PropNode =  "<modifications type=" + "\"" + type + "\"" + " file=" + "\"" + modfile + "\"> \n" + 
			" <modification  cmd=" + "\"addorreplace\">" + " \n" + 
			"       <src frominfo=" + "\"string\" " + value + "/>" + " \n" +
			"   </modification> \n" + 
			"</modifications> \n";

			configNodeList.add(PropNode);

		}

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

	private static void appendXmlStream(String modification) throws Exception {

		if(configNodeList == null)
			configNodeList = new ArrayList();

		if(configNodeList.isEmpty())
			configNodeList.add("<xml> \n");

		HashMap propMap = new HashMap();
		String[] tmpPropAry = null;
		System.out.println(" Modification : " + modification);
		// Splits only at a comma that is followed by an '=' before the next comma, so commas
		// inside a value survive: "file=a.xml,value=x,y,key=k" gives "file=a.xml", "value=x,y" and
		// "key=k".
		String[] modAry = modification.split(",(?=[^,]*=)");
		System.out.println(" Modification Array : ") ;

		//Prepare the modification Array
		for(int i=0; i<modAry.length; i++) {
			System.out.println(" Mod Array [" + i + "] =  " + modAry[i]);
			// A limit of 2 keeps later '=' signs in the value, so "value=a=b" maps "value" to
			// "a=b". Fields with no '=' are dropped, and keys are not trimmed.
			tmpPropAry = modAry[i].split("=", 2);
			if(tmpPropAry.length < 2)
				continue;
			propMap.put(tmpPropAry[0], tmpPropAry[1]);
		}

		// A line with no key=value pair adds nothing, although the list and its "<xml>" opener
		// have already been created.
		if(propMap.isEmpty())
			return;

		String modFileName = (String)propMap.get("file");
		// With -n set, a line with no file= field is also skipped.
		if(modName != null && (modFileName == null || !modName.equals(modFileName.trim())))
			return;

		String type = null;
		String nodename = null;
		String key = null;
		String value = "";


		if(propMap.get("type") == null)
			type = "property";
		else type=(String)propMap.get("type");

		// Every key other than type, file, nodename, key and value becomes an attribute, and this
		// includes host when the line has one. For example, "file=a.properties,port=8080" has no
		// type, so it defaults to property and gives value port="8080", and HashMap iteration sets
		// the attribute order.
		if(type.equalsIgnoreCase("property")) {
			//Add everything to the value
			Collection c = propMap.keySet();
			Iterator itr = c.iterator();
			while(itr.hasNext()) {
				String mkey = (String)itr.next();
				if(!(mkey.equalsIgnoreCase("type") ||
						mkey.equalsIgnoreCase("file") ||
						mkey.equalsIgnoreCase("nodename") || 
						mkey.equalsIgnoreCase("key") ||
						mkey.equalsIgnoreCase("value")))
					value = value + mkey + "=\"" + GenericDeploymentModifierCmd.escapeXml((String)propMap.get(mkey)) + "\" ";
			}
		}
		else
			value = (String)propMap.get("value");

		addModification(type, (String)propMap.get("file"), (String)propMap.get("nodename"),
				(String)propMap.get("key"), value);

	}

	/**
	 * Throws if nothing has been appended since the last reset; otherwise it joins the fragments
	 * in insertion order and closes with </xml>.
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
	 * Unlike createTmpModFile, it applies no ${name} substitution and does not clear
	 * configNodeList first, so fragments from earlier calls stay in the result. On any failure it
	 * prints a message and returns null.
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
					//process and store mods for each key
					appendXmlStream(line);

					System.out.println(" LINE : " + line);
				}

				//create an XmlStream now
				XmlStream = createXmlStream(); 
			}
			finally {
				input.close();
			}
		}

		catch (IOException ex){
			System.out.println(" The Config file was not available for the server. ");
		}

		catch(Exception etx) {
			etx.printStackTrace();
		}

		return XmlStream;
	}



	/**
	 * The output file is overwritten, not appended to, and any failure is rethrown as
	 * RuntimeException.
	 */
	public static void createTmpModFile(String host, ArrayList tmpmodfile, String destdir) {

		StringBuilder contents = new StringBuilder();
		String XmlStream=null;
		// start a fresh node list so each host's file holds only its own modifications
		configNodeList = null;
		Iterator itr = tmpmodfile.iterator();
		try {

			while (itr.hasNext()) {
				// Substitution runs before parsing, so a ${name} reference may appear in any
				// field, the file name included.
				String line = applyRegEx((String)itr.next());
				appendXmlStream(line);
				System.out.println(" LINE : " + line);
			}


			//create an XmlStream now
			XmlStream = createXmlStream(); 

			// For example, destdir "/out" and host "web1" give "/out/tmp_web1_mod.xml".
			String filename = destdir + File.separator + "tmp_" + host + "_mod.xml";
			System.out.println(" Writing Tmp Mod file : " + filename);
			FileWriter fw = new FileWriter(filename, false);
			fw.write(XmlStream);
			fw.flush();
			fw.close();


		}


		catch (IOException ioe){
			throw new RuntimeException(ioe);
		}

		catch(Exception ex) {
			throw new RuntimeException(ex);
		}

	}

	private static String applyRegEx(String modification) {

		try {

			if(envMap != null) {
				Iterator itr = envMap.keySet().iterator();
				while(itr.hasNext()) {
					String key = ((String)itr.next()).trim();
					String value = System.getProperty(key);
					// Blank names from the -env list are skipped.
					if(key == null || "".equals(key.trim()))
						continue;
					// A named property that is unset or blank stops the run with RuntimeException
					// rather than leaving the reference in place.
					if(value == null || "".equalsIgnoreCase(value.trim()))
						throw new Exception("Invalid or unset property for: " + key);
					// Matches "$", optional spaces, an optional "{", optional spaces, the name,
					// optional spaces and an optional "}", so "${ HOST }", "$HOST" and "$ {HOST}"
					// all match.
					String regexPattern = "\\$(\\s)*(\\{){0,1}(\\s)*".concat(key).concat("(\\s)*(\\}){0,1}");
					System.out.println("Replacing " + key + " with: " + value);
					// quoteReplacement makes any '$' or '\' in the value literal instead of being
					// read as a group reference.
					modification = modification.replaceAll(regexPattern, Matcher.quoteReplacement(value));
				}
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		return modification;
	}
}
