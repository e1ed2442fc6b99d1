/*
 * Builds a list of log files on remote hosts from an environment manifest and writes that list out
 * as it grows. process reads the manifest into serviceMap, which maps each host to its apps. The
 * manifest is either a local file of "app host host..." lines or an HTML page fetched over HTTP.
 * process then wraps each host in a ServerInfo, queues them in a DataAccess, and runs a fixed pool
 * of ServerInfoThread workers. Each worker takes hosts until none remain, logs in over SSH with
 * the user's key, lists each app's logs under dataRoot and passes filtered entries to addFile.
 * addFile is the shared sink that drops duplicates and appends new records to the writer w.
 */
package com.linkedin.performance.fetcher;

import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.util.DataAccess;
import com.linkedin.util.SSHClient;
import com.linkedin.util.StringParseUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class SshWithKeyLogManifest {

	private String user = null;
	private String keyPath = null;
	private String keyPassword = null;

	private boolean processed = false;

	private String inputFile = null;
	private String outputFile = null;

	/**
	 * A local manifest line is kept only if it starts with a non-uppercase character, has an app
	 * token of two or more word characters with at most one hyphenated part, then whitespace and a
	 * hyphenated host token; "myapp web01-abc web02-abc" passes, a heading starting with an
	 * uppercase letter does not.
	 */
	private static final Pattern validLinePattern = Pattern.compile("^[^A-Z]\\w+(?:-\\w+){0,1}\\s+\\w+-\\w+");

	/**
	 * Host name to the apps on it, each app listed once per host; filled by process and turned
	 * into the ServerInfo work list.
	 */
	private Map<String, List<String>> serviceMap = new HashMap<String, List<String>>();

	private StringFilterCondition appFilter = null;
	private StringFilterCondition fileFilter = null;
	private DataAccess data = null;

	private static String dataRoot = "/export/content/glu/apps";

	/**
	 * Every record accepted by addFile, in arrival order; only touched under synObj while workers
	 * run.
	 */
	private List<String> allFilesList = new ArrayList<String>();

	/**
	 * Static, so the lock is shared by every instance of this class.
	 */
	private static final Object synObj = new Object();

	private int numberOfThreads = 20;

	/**
	 * Checkpoint writer opened by process when outputFile is set; each new record is written and
	 * flushed at once, so the file holds what was found even if the run stops early.
	 */
	public Writer w = null;

	/**
	 * Milliseconds allowed for one host, covering login and the listing of all its apps.
	 */
	private long timeout = 15000;

	/**
	 * Must match the four date fields the awk step emits, month, day, time and year, as produced
	 * by the Linux ls time style in the worker.
	 */
	private static final String lsDateFormatString = "MMM dd HH:mm:ss yyyy";

	// html parsing patters
	private Pattern prodHtmlLinePattern = Pattern.compile("^<");
	/**
	 * In the HTTP manifest a line starting with "<" is markup; a table row whose first cell this
	 * pattern captures names the app, and a plain line matching prodHostNamePattern (word
	 * characters then a hyphen) is a host under that app.
	 */
	private Pattern prodAppNamePattern = Pattern.compile("^<tr> <td>([^<]*)</td>  <td>[^<]*</td>  <td>[^<]*</td> <td>");
	private Pattern prodHostNamePattern = Pattern.compile("^(?:\\w+)-");	

	/**
	 * Shell fragments placed after find's output and before awk, so they filter the raw ls lines
	 * on the remote host.
	 */
	private String grepExcludeString = "";
	private String grepIncludeString = "";

	/**
	 * Cleared once the worker pool has terminated; after that addFile ignores further records.
	 */
	private boolean canAddData = true;

	/**
	 * Starts with an app filter excluding names beginning with "agent" and a file filter accepting
	 * .log, .out and .gz names, minus the listed noisy ones such as gc.log or _access.out.
	 */
	public SshWithKeyLogManifest()
	{
		appFilter = new StringFilterCondition();

		//filter is used to filter application names to debug/process
		List<String> exList = new ArrayList<String>();
		exList.add("^agent");
		appFilter.addExcludePatterns(exList);

		//filter is used to filter file names to debug/process
		fileFilter = new StringFilterCondition();
		List<String> defaultIncludeList = new ArrayList<String>();
		defaultIncludeList.add("\\.(?:log|out|gz)");
		List<String> defaultExcludeList = new ArrayList<String>();
		defaultExcludeList.add("agent.out");
		defaultExcludeList.add("public_access");
		defaultExcludeList.add("(?:relay|_cache|gc|rtd|databusrelay|_access|agent|richtext|test|errors|wget|-tracking|fallback|debug|verbose|_txLog|_webtrack)(\\.log|\\.out)");
		defaultExcludeList.add("(?:_info|-monitor|_vip|public_access|_configuration|_timing|_instrumentation|_stats|_indexer|_mds|_query|-databusrelay|_status|_events|_dump|_monitor|_eventhandlers|chooser-data|_databus)(\\.log|\\.out)");
		fileFilter.addIncludePatterns(defaultIncludeList);
		fileFilter.addExcludePatterns(defaultExcludeList);
	}

	/**
	 * Replaces the file filter with the .log/.out/.gz include alone, dropping the default excludes
	 * and anything given to setFileFilter.
	 */
	public void resetDefaultExcludePattern()
	{
		fileFilter = new StringFilterCondition();
		List<String> defaultIncludeList = new ArrayList<String>();
		defaultIncludeList.add("\\.(?:log|out|gz)");
		fileFilter.addIncludePatterns(defaultIncludeList);		
	}

	/**
	 * Each pattern adds one pipe stage: ["debug","trace"] gives "| grep -v debug | grep -v trace
	 * ". A null or empty list clears the fragment, and patterns enter the remote command as given.
	 */
	public void setFindExcludeGrepPatterns(List<String> excludeGreps)
	{
		grepExcludeString = "";
		if(excludeGreps != null && excludeGreps.size() > 0) {
			for(String str: excludeGreps) {
				grepExcludeString += "| grep -v " + str + " ";
			}
		}

	}

	/**
	 * Keeps matching lines instead of removing them; a second call replaces the earlier fragment
	 * rather than adding to it.
	 */
	public void setFindIncludeGrepPatterns(List<String> includeGreps)
	{
		grepIncludeString = "";
		if(includeGreps != null && includeGreps.size() > 0) {
			for(String str: includeGreps) {
				grepIncludeString += "| grep " + str + " ";
			}
		}
	}

	public void setFileFilter(StringFilterCondition f)
	{
		fileFilter = f;
	}

	//allows user to override application filter values
	public void setApplicationFilter(StringFilterCondition af)
	{
		// Adds the given patterns to the existing app filter instead of replacing it, so the
		// default "^agent" exclusion stays; a null argument changes nothing.
		if (af != null) {
			appFilter.addExcludePatterns(af.getExcludePatterns());
			appFilter.addIncludePatterns(af.getIncludePatterns());
			appFilter.addMustIncludePatterns(af.getMustIncludePatterns());
		}		
	}

	public List<String> getAllFilesList()
	{
		return allFilesList;
	}

	public String getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	public int getNumberOfThreads() {
		return numberOfThreads;
	}

	public void setNumberOfThreads(int numberOfThreads) {
		this.numberOfThreads = numberOfThreads;
	}

	/**
	 * Called by many workers at once; the contains check keeps records unique, and a failed write
	 * is printed while the record stays in the list. Null or empty records, and any arriving after
	 * canAddData is cleared, are dropped.
	 */
	public void addFile(String fl)
	{
		synchronized(synObj)
		{
			if (!StringParseUtility.isEmptyOrNull(fl) && canAddData) {
				if (!allFilesList.contains(fl)){ //add only if this is not a duplicate
					allFilesList.add(fl);
					try { 
						if (w != null) { 
							w.write(fl + "\n"); 
							w.flush(); 
						} 
					} 
					catch(Exception e) { 
						e.printStackTrace(); 
					}
				}
			}
		}
	}

	public String getInputFile() {
		return inputFile;
	}

	public void setInputFile(String inputFile) {
		this.inputFile = inputFile;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
	public String getKeyPath() {
		return keyPath;
	}
	public void setKeyPath(String keyPath) {
		this.keyPath = keyPath;
	}
	public String getKeyPassword() {
		return keyPassword;
	}
	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}
	/**
	 * Runs once per instance; inputFile must be set, and a value starting with "http" is fetched
	 * as a web page, anything else is opened as a local file.
	 */
	public void process() throws Exception
	{
		if (processed) //called twice not allowed
			return;

		processed = true;

		//process the url
		if (inputFile.startsWith("http")) { //this is an internal http link
			HttpLogFetcher hlf = new HttpLogFetcher();
			String webData = hlf.fetch(inputFile);

			//create a reader
			BufferedReader br = new BufferedReader(new StringReader(webData));
			String line = null;
			String appName = null;
			while((line = br.readLine()) != null) {
				line = line.trim();

				// Every markup line resets appName, so host lines attach only to the nearest app
				// row above them; a row whose app is filtered out leaves appName null and its
				// hosts are skipped.
				Matcher hm = prodHtmlLinePattern.matcher(line);
				if (hm.find()) {
					appName = null;
					Matcher am = prodAppNamePattern.matcher(line);
					if (am.find()) {
						appName = am.group(1).trim();
						if(appFilter.isFilterable(appName)) //is filterable
							appName = null;
					}					
				}
				else { //this is a hostname
					//hostname pattern
					Matcher m = prodHostNamePattern.matcher(line);			        
					if (m.find()) {
						if (!StringParseUtility.isEmptyOrNull(appName)) { //process only if appname was found earlier
							// The whole trimmed line is used as the host name, not only the part
							// the pattern matched.
							String hostNm = line;
							if(serviceMap.containsKey(hostNm)) {
								List<String> l = serviceMap.get(hostNm);
								if(!l.contains(appName))
									l.add(appName);
							}
							else {
								List<String> l = new ArrayList<String>();
								l.add(appName);
								serviceMap.put(hostNm, l);
							}
						}						
					}
				}
			}			
		}
		else {
			BufferedReader br = new BufferedReader(new FileReader(new File(StringParseUtility.getFullPathToFile(inputFile))));
			String line = null;
			while ((line = br.readLine()) != null) {
				Matcher m = validLinePattern.matcher(line);			        
				if (m.find()) {
					// Whitespace runs collapse to one space so split yields the app and then its
					// hosts: "myapp  web01-a\tweb02-a" becomes ["myapp","web01-a","web02-a"],
					// mapping both hosts to myapp.
					line = line.replaceAll("\\s+", " ");
					String strs[] = line.split(" ");
					if(strs.length > 1) {
						String app = strs[0].trim();
						if (!appFilter.isFilterable(app)) { //does not match filter
							//the remaining entries are the hosts of this app
							for(int i=1; i<strs.length; i++) {
								if(serviceMap.containsKey(strs[i].trim())) {
									List<String> l = serviceMap.get(strs[i].trim());
									if(!l.contains(app))
										l.add(app);
								}
								else {
									List<String> l = new ArrayList<String>();
									l.add(app);
									serviceMap.put(strs[i].trim(), l);
								}
							}
						}
					}
				}
			}			
		}

		//user serviceMap to create server map and the data model to access
		ServerInfo servers[] = new ServerInfo[serviceMap.size()];
		// One ServerInfo per distinct host; its apps list is the same list object held in
		// serviceMap.
		int cnt = 0;
		for (String key: serviceMap.keySet()) {
			servers[cnt] = new ServerInfo();
			servers[cnt].setName(key);
			servers[cnt].setApps(serviceMap.get(key));
			cnt++;
		} 

		// Workers draw these ServerInfo entries through nextOnceOnly in run; a null from it ends a
		// worker.
		data = new DataAccess(servers, 1);  

		//checkpointing file
		if (outputFile != null) {
			// The output file is opened without append before the workers start, so records from
			// an earlier run are not kept.
			w = StringParseUtility.getWriterToFile(StringParseUtility.createFile(outputFile), false); //create outputs at location
		}
		//start a set of threads that generates file lists
		ExecutorService threadExecutor  = Executors.newFixedThreadPool(numberOfThreads);
		// Each pool thread gets one long-lived worker that loops over hosts, so at most
		// numberOfThreads hosts are in progress at once; with fewer hosts than threads the extra
		// workers get null and finish.
		for(int i=0; i<numberOfThreads; i++) {
			try {
				threadExecutor.execute(new ServerInfoThread(this));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		// shutdown lets the submitted workers finish, and polling isTerminated every 500 ms holds
		// process until all have returned.
		threadExecutor.shutdown();
		//sleep 
		while(!threadExecutor.isTerminated()) 
		{
			try { Thread.sleep(500); } catch(InterruptedException ie) { ie.printStackTrace(); }
		}

		// Closing addFile after the pool ends stops writes from timed-out tasks still running in
		// their own executors; the final pause comes before process returns.
		canAddData = false;
		try { Thread.sleep(500); } catch(InterruptedException ie) { ie.printStackTrace(); }
	}

	/**
	 * Worker that pulls hosts from the shared DataAccess until none remain, keeping the SSHClient
	 * for the current host in its client field.
	 */
	public static class ServerInfoThread implements Runnable
	{
		private SshWithKeyLogManifest ssk = null;
		private SSHClient client = null;
		public ServerInfoThread(SshWithKeyLogManifest ssk)
		{
			this.ssk = ssk;
		}

		/**
		 * Wraps s in single quotes and turns each embedded quote into '\'' so the app name reaches
		 * find as one literal word; ab'c becomes 'ab'\''c'.
		 */
		private static String shellQuote(String s)
		{
			return "'" + s.replace("'", "'\\''") + "'";
		}

		/**
		 * Runs login and listing on a separate single-thread executor and waits at most
		 * timeoutInMs; on timeout or any failure the task is cancelled with interruption and the
		 * exception is rethrown to run.
		 */
		private void processWithTimeOut(final SSHClient ssh, final ServerInfo si, long timeoutInMs) throws Exception
		{
			//run the operation with timeout
			FutureTask<String> future = new FutureTask<String>(new Callable<String>() {
				public String call() throws Exception { 
					client.login();	
					List<String> allApps = si.getApps();

					String hst = si.getName().trim();

					// GNU ls on Linux prints month, day, time and year through the time style,
					// other systems use ls -le; the awk step then expects size in column 5, the
					// date in 6 to 9 and the path in 10. The SimpleDateFormat above is built per
					// task because it holds parse state and must not be shared across threads.
					String ls_cmd = "linux".equalsIgnoreCase(client.getOsName())
							? "ls -l --time-style=+\"%b %e %H:%M:%S %Y\""
									: "ls -le";

					//date format to parse date
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(lsDateFormatString);

					//list the log files of each application
					for(String str: allApps) {
						// Failures for one app, a date that will not parse included, are caught
						// below so the host's remaining apps are still listed.
						try {
							String cmd = "find " + dataRoot + "/" + shellQuote(str.trim()) + "/i*/logs/ -type f -exec " + ls_cmd + " {} "
									+ "\\;" 
									+ ssk.grepIncludeString 
									+ ssk.grepExcludeString 
									+ " | awk '{print $10, $5, $6, $7, $8, $9}'";

							System.out.println("EXECUTING COMMAND: " + cmd + ", on host: " + client.getHost());

							//run the command to get the ist of files that satisfy the filter conditions
							String strs[] = client.executeCommand(cmd);


							if(!client.lastCommandHadError()) {
								// Only the first element of the result, the command's standard
								// output, is read.
								String output = strs[0]; 

								BufferedReader br = new BufferedReader(new StringReader(output));
								String line = null;
								while((line = br.readLine()) != null) {
									//debug
									System.out.println("OUTPUT (" + client.getHost() + "): '" + line + "'");
									
									// awk joins fields with single spaces, so a good line splits
									// into exactly six parts: path, size such as 2048, then month,
									// day, time and year, which rejoin into the "MMM dd HH:mm:ss
									// yyyy" string. Lines with another count are skipped.
									String parts[] = line.trim().split(" ");
									if(parts.length == 6) { //split into name, size, date and time 
										String fName = parts[0];
										String fSize = parts[1];

										String fTime = parts[2].trim() + " " + parts[3].trim() + " "
												+ parts[4].trim() + " " + parts[5].trim();
										Date dt = null;
										try {
											dt = simpleDateFormat.parse(fTime);
										}
										catch (Exception e) { //exception 
											System.out.println("Could not parse date from line: '" + line + "'");
											// Rethrowing abandons the rest of this app's output;
											// the catch at the end of the loop moves on to the
											// next app.
											throw e;
										}

										// The filter sees only the base name; the interrupt check
										// stops adding once a timeout has cancelled the task.
										// Records read "host path size epochMillis", e.g. "web01-a
										// /export/content/glu/apps/foo/i001/logs/a.log 2048 "
										// followed by dt.getTime().
										if (!ssk.fileFilter.isFilterable(new File(fName).getName()) && 
												!Thread.currentThread().isInterrupted()) //not filterable
											ssk.addFile(hst + " " + fName.trim() + " " + fSize + " " + dt.getTime());
									}
								}
							}
							else {
								System.out.println("ERROR IN COMMAND: " + cmd + ", on host: " + client.getHost());
								System.out.println("ERROR COMMAND: " + client.getStdErrOfLastCommand());
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
					// The value is never inspected; only finishing within the timeout matters.
					return "Success"; //return success
				}
			});

			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.submit(future);

			try {
				// The wait covers the whole task, login included.
				future.get(timeoutInMs, TimeUnit.MILLISECONDS);
			}
			catch(Exception e) {
				// cancel(true) interrupts the task thread, which the isInterrupted check in the
				// listing loop observes between lines.
				future.cancel(true);
				executor.shutdown();
				throw e;
			}

			executor.shutdown();
		}

		/**
		 * Loops until the queue yields null or the thread is interrupted; a failure on one host is
		 * logged and the loop moves on to the next.
		 */
		public void run() 
		{
			boolean keepRunning = true;
			while(keepRunning && (!Thread.currentThread().isInterrupted())) {

				ServerInfo si = null;
				try {
					//get the server info
					si = (ServerInfo)ssk.data.nextOnceOnly();
					if (si == null) 
						keepRunning = false;

					if(keepRunning) {
						//create a client and process this server
						client = new SSHClient(si.getName(), ssk.getUser(), ssk.getKeyPassword(), ssk.getKeyPath());

						processWithTimeOut(client, si, ssk.timeout);

						//logout
						client.logout();
					}
				}
				catch(Exception e) {
					if(e instanceof TimeoutException)
						System.out.println("Timeout Error Processing: " + si);
					else {
						System.out.println("Non timeout Error Processing: " + si); 
						e.printStackTrace(); 
						}

					// Logout is attempted after any failure and its own errors are ignored.
					try{ client.logout(); } catch(Exception ex) {}
				}
			}
		}
	}

	/**
	 * Work item pairing a host name with its app list; toString gives "host :: app1, app2, " for
	 * the messages in run.
	 */
	public static class ServerInfo
	{
		private String name = null;
		private List<String> apps = null;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<String> getApps() {
			return apps;
		}

		public void setApps(List<String> apps) {
			this.apps = apps;
		}

		public String toString()
		{
			StringBuffer sb = new StringBuffer("");

			sb.append(name + " :: ");
			if (apps != null) {
				for(String s: apps) {
					sb.append(s).append(", ");
				}
			}

			return sb.toString();
		}
	}



	/**
	 * Run with an input of a manifest file or url
	 */
	public static void main(String[] args) 
	{
		// mf, ofile, user and keyfile are needed; without any of them help is printed and the
		// program exits with 1.
		String usageInfo = "Options";
		Options options = new Options();

		options.addOption("mf", true, "REQUIRED:  File where toget environment manifest information");
		options.addOption("ofile", true, "REQUIRED: Output file where to dump data");
		options.addOption("user", true, "REQUIRED: User that will be used to download log files");	
		options.addOption("keyfile", true, "REQUIRED: Path to private key file");	
		options.addOption("keypassword", true, "Private key password");	
		options.addOption("ct", true, "Number of threads for checkpointing");	
		options.addOption("ifp", true, "Comma separated Include Filter patterns for application name filtering");		
		options.addOption("efp", true, "Comma separated Exclude Filter patterns for application name filtering");		
		options.addOption("mip", true, "Comma separated Must Include Filter patterns for application name filtering");	

		CommandLine cmd = null;

		CommandLineParser parser = new PosixParser();
		try {
			cmd = parser.parse( options, args);

		} catch (ParseException e) {
			System.err.println("Error parsing arguments");
			e.printStackTrace();
			System.exit(1);
		}

		if (!cmd.hasOption("ofile") || 
				!cmd.hasOption("user") || 
				!cmd.hasOption("mf") || 
				!cmd.hasOption("keyfile"))
		{
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		}

		//get the manifest file
		String maniFile = null;		
		if (cmd.hasOption("mf")) {
			maniFile = cmd.getOptionValue("mf").trim();
		}

		//output file
		String outFile = null;		
		if (cmd.hasOption("ofile")) {
			outFile = cmd.getOptionValue("ofile").trim();
		}

		String user = null;
		if (cmd.hasOption("user")) {
			user = cmd.getOptionValue("user").trim();
		}

		String keyfile = null;		
		if (cmd.hasOption("keyfile")) {
			keyfile = cmd.getOptionValue("keyfile").trim();
		}

		String keypassword = null;		
		if (cmd.hasOption("keypassword")) {
			keypassword = cmd.getOptionValue("keypassword").trim();
			// "None", in any case, means the key has no password.
			if ("None".equalsIgnoreCase(keypassword))
				keypassword = null;
		}

		List<String> includeFilterPatt = new ArrayList<String>();
		if (cmd.hasOption("ifp")) {
			try { 
				String ifp = cmd.getOptionValue("ifp").trim();
				if (!"none".equalsIgnoreCase(ifp.trim())) { //if not none add it
					String ifps[] = ifp.split(",");
					for(int i=0; i<ifps.length; i++) {
						// Each comma-separated name is anchored to match whole, so "a,b" becomes
						// "^a$" and "^b$"; "none" leaves the list empty.
						includeFilterPatt.add("^" + ifps[i] + "$");
					}
				}
			} 
			catch(Exception e) { 
				e.printStackTrace(); 
			}
		}

		List<String> excludeFilterPatt = new ArrayList<String>();
		if (cmd.hasOption("efp")) {
			try { 
				String efp = cmd.getOptionValue("efp").trim();
				if (!"none".equalsIgnoreCase(efp.trim())) { //if not none add it
					String efps[] = efp.split(",");
					for(int i=0; i<efps.length; i++) {
						excludeFilterPatt.add("^" + efps[i] + "$");
					}
				}
			} 
			catch(Exception e) { 
				e.printStackTrace(); 
			}
		}

		List<String> mustIncludeFilterPatt = new ArrayList<String>();
		if (cmd.hasOption("mip")) {
			try { 
				String mip = cmd.getOptionValue("mip").trim();
				if (!"none".equalsIgnoreCase(mip.trim())) { //if not none add it
					String mips[] = mip.split(",");
					for(int i=0; i<mips.length; i++) {
						mustIncludeFilterPatt.add("^" + mips[i] + "$");
					}
				}
			} 
			catch(Exception e) { 
				e.printStackTrace(); 
			}
		}

		//create the application filter
		StringFilterCondition sfc = new StringFilterCondition();
		sfc.addIncludePatterns(includeFilterPatt);
		sfc.addExcludePatterns(excludeFilterPatt);
		sfc.addMustIncludePatterns(mustIncludeFilterPatt);

		// Defaults to 20; "None", an unparsable value or a number of zero or less leaves the pool
		// at 20.
		int numCheckPointThreads = 20;
		if (cmd.hasOption("ct")) {
			String numThrds = cmd.getOptionValue("ct").trim();
			if (!"None".equalsIgnoreCase(numThrds))
				try {  numCheckPointThreads = Integer.parseInt(numThrds); } catch(Exception e) { e.printStackTrace(); }
		}


		long time1 = System.currentTimeMillis();
		try {
			//get the object
			SshWithKeyLogManifest sw = new SshWithKeyLogManifest();

			sw.setInputFile(maniFile);
			sw.setUser(user);
			sw.setKeyPath(keyfile);
			sw.setOutputFile(outFile);
			// These patterns are added on top of the default "^agent" app exclusion.
			sw.setApplicationFilter(sfc);
			
			if (numCheckPointThreads > 0) sw.setNumberOfThreads(numCheckPointThreads);
			sw.setKeyPassword(keypassword);
			sw.process();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		System.out.println("Total time taken: " + (System.currentTimeMillis() - time1));
		// Exits with 0 even when process threw, after printing the elapsed milliseconds.
		System.exit(0);
	}

}
