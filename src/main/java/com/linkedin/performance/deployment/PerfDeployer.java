/*
 * Command-line tool that prepares performance-test hosts over SSH. It parses options into
 * credentials, a repository URL and a map from server name to DeployData, then runs a fixed
 * sequence of optional steps. init deletes old branch folders, kills Java and runs a full clean,
 * checks out code in parallel threads, applies config changes, reinitializes the database, starts
 * the CCS server and finally runs each server's own commands. Every step after the folder deletion
 * ends the process with status 1 on failure, whether from a false return or a caught step
 * exception. Remote work happens under the remote home folder joined with the branch name.
 */
package com.linkedin.performance.deployment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class PerfDeployer {
	
	private String _username;
	private String _password;
	private String _ccsServer; 
	private String _config_file;
	private String _svnurl;
	private String _branch;
	private String _remotehomedir;
	/**
	 * _overwrite and _cleanup are static, so they are shared by every PerfDeployer instance,
	 * unlike the other switches.
	 */
	private static boolean _overwrite = false;
	private boolean _datareload = false;
	private boolean _dbreinit = false;
	private boolean _checkout = false;
	/**
	 * Keyed by trimmed server name, built once from the -servers option and read by every
	 * per-server step. Iteration follows the HashMap's order, not the order given on the command
	 * line.
	 */
	private Map<String, DeployData> _serverMap = null; 
	private static boolean  _cleanup = false;
	
	/**
	 * The order matters: options must be parsed before testDataSet reads the map. testDataSet
	 * consumes one command, which startServices later rewinds.
	 */
	public static void main(String [] args) {
		
		PerfDeployer deployer = new PerfDeployer();
		deployer.processInputParams(args);
		deployer.testDataSet();
		deployer.init();
		
	}
	
	public void init() {
		
		boolean isInitDB = false;
		boolean result = false;
		try {		
			
			
			// A failed deletion is only a warning and the run carries on, unlike every later step.
			if (_overwrite) {
				result = blowUp();
				if (result) {
					System.out.println(" [INFO] Successfully deleted all the branch folders under the folder " + _remotehomedir);
					result = false;
				} else {
					System.out.println(" [WARNING] Failed to delete branch folders under " +  _remotehomedir + " will proceed with next steps");
				}
			}
			
			if (_cleanup) {
				result = cleanUp();
				if (result) {
					System.out.println(" [INFO] Successful Cleanup ");
					result = false;
				} else {
					System.out.println(" [ERROR] Failed to cleanup under " + _remotehomedir +File.separator +_branch +"  quitting..., please check.");
					System.exit(1);
				}
			}
			
			if (_checkout) {
				result = checkOutUpdateCode();
				if (result) {
					System.out.println(" [INFO] Code Checkout/Update Successful");
					result = false;
				} else {
					System.out.println(" [ERROR] code Checkout/Update Failed. quitting.");
					System.exit(1);
				}
				
			}
				
			// processing config files
			if ( _config_file != null) {
				RemoteConfigManager rconfig = new RemoteConfigManager(this._config_file);
				result = rconfig.changeConfig(this._username, this._password, this._remotehomedir, this._branch);
				if (result) {
					System.out.println(" [INFO] changed config successfully ");
					result = false;
				} else {
					System.out.println(" [ERROR] Error while changing config on remote machines. please check. quitting");
					System.exit(1);
				}
				
			}
			
			// database re-initialization
			
			if (_dbreinit || _datareload) {
				result = initializeDB();
				if (result) {
					result = false;
				} else {
					System.out.println(" [ERROR] DB Initi/test data load Failed. quitting.");
					System.exit(1);
				}
			}
			
			if (_ccsServer != null) {
				result = startCssServer();
				if (result) {
					System.out.println(" [INFO] CCS Server started");
					result = false;
				} else {
					System.out.println(" [ERROR] Failed to start CCS Server. quitting");
					// This failure exits with status 1, like the other steps.
					System.exit(1);
				}
				
			}
			
			// Runs unconditionally, as the last step.
			result = startServices();
			if (result) {
				System.out.println(" [INFO] All services started successfully ");
				result = false;
			} else {
				System.out.println(" [ERROR] Error while starting services. quitting.");
				System.exit(1);
			}
			
		} catch (CleanUpException cleanup) {
			cleanup.printStackTrace();
			System.exit(1);
		} catch (BlowUpException blowup) {
			blowup.printStackTrace();
			System.exit(1);
		} catch (CheckoutUpdateException checkout) {
			checkout.printStackTrace();
			System.exit(1);
		} catch (StartServiceException service) {
			service.printStackTrace();
			System.exit(1);
		} catch (DBInitException dbex) {
			dbex.printStackTrace();
			System.exit(1);
		}
		System.out.println(" THE END ----------------------");
		
		
	}
	
	
	/**
	 * Runs rm -rf on the BR_REL_* pattern under the remote home on each server. It returns false
	 * at the first exception without visiting the remaining servers, and also returns false for an
	 * empty map, because result only turns true after a server succeeds.
	 */
	public boolean blowUp() throws BlowUpException {
		
		boolean result = false;
		
		Set servers = _serverMap.keySet();
		Iterator itr = servers.iterator();
		String server_service = null;
		
		
		while(itr.hasNext()) {
			try {
				
				server_service = (String)itr.next();
				
				RemoteCmdExec rexe = new RemoteCmdExec(_username, _password, server_service);
				rexe.exec("cd " + _remotehomedir);
				
				System.out.println(" [INFO] deleting all Branch code checkedout under " + _remotehomedir);
				rexe.exec("rm -rf " + _remotehomedir + File.separator + "BR_REL_*");
				result = true;
				
			} catch(Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
		
		
		return result;
	}
 	
	
	
	/**
	 * On each server, kills all Java processes with SIGKILL, waits half a second, then runs ant
	 * fullclean in the branch folder. Any failure throws CleanUpException, which init turns into
	 * exit status 1.
	 */
	public boolean cleanUp() throws CleanUpException {
		
		boolean result = false;
		
		Set servers = _serverMap.keySet();
		Iterator itr = servers.iterator();
		String server_service = null;
		
		
		while(itr.hasNext()) {
			try {
				
				server_service = (String)itr.next();
				
				RemoteCmdExec rexe = new RemoteCmdExec(_username, _password, server_service);
				rexe.exec("cd " + _remotehomedir + File.separator + _branch);
				
				System.out.println(" [INFO] clearing existing java processes in server " + server_service);
				rexe.exec("pkill -9 java");
				
				Thread.sleep(500);
				
				System.out.println(" [INFO] Running Full clean under " + _remotehomedir+File.separator +_branch +" in " + server_service);
				rexe.exec("ant fullclean");
			
				result = true;
					
				
				
			} catch(Exception ex) {
				result = false;
				ex.printStackTrace();
				throw new CleanUpException();
			}
		}
		
		
		return result;
	}
	
	/**
	 * Starts the core container and then deploys configuration on the CCS host, in that order.
	 * Errors are printed and reported as false rather than thrown.
	 */
	public boolean startCssServer() throws StartServiceException {
		
		boolean result = false;
		String cmd = null;
		
		if (_ccsServer != null) {
			try {
				RemoteCmdExec  rexe = new RemoteCmdExec(_username, _password, _ccsServer);
				
				rexe.exec("cd " + this._remotehomedir + File.separator + this._branch);
				cmd = "ant -f tools.xml core-container.start";
				rexe.exec(cmd);
				
				cmd = "ant -f tools.xml configuration.deploy";
				rexe.exec(cmd);
				
				result = true;
			} catch (Exception e) {
				result = false;
				System.out.println("[ERROR] Error starting CCS Server for the environment.");
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * For each server, rewinds its command list and runs every command from the branch folder,
	 * checking the output for BUILD SUCCESSFUL. The match result neither stops nor fails the run;
	 * only an exception aborts it. getNextCmd throws for a server with no cmd entries, so each
	 * listed server needs at least one.
	 */
	public boolean startServices()  throws StartServiceException{
		
		boolean result = false;
		Set servers = _serverMap.keySet();
		Iterator itr = servers.iterator();
		String server_service = null;
		String cmd = null;
		
		
		while(itr.hasNext()) {
			try {
				
				server_service = (String)itr.next();
				DeployData data = _serverMap.get(server_service.trim());
				cmd = null;
				
				System.out.println(" [INFO] executing the commands on the server " + server_service);

				// Needed because testDataSet may already have taken a server's first command.
				data.resetCmdList();
				RemoteCmdExec rexe = new RemoteCmdExec(_username, _password, server_service);
				while ((cmd = data.getNextCmd()) != null) {
					System.out.println(" command : " + cmd);
					String[] regex  = {"BUILD SUCCESSFUL"};
					rexe.exec("cd " + this._remotehomedir + File.separator + this._branch);
					rexe.execVerify("pwd", null);
					result = rexe.execVerify(cmd.trim(), regex);
				}
				
				result = true;
				
			} catch(Exception ex) {
				result = false;
				ex.printStackTrace();
				throw new StartServiceException();
			}
		}
		
		
		return result;
	}
	
	/**
	 * Uses only the first key from the map's iterator, so reinit and reload run on one host, and
	 * which host it is does not follow the command-line order. Test data reload runs only after a
	 * reinit succeeded in the same call, so -datareload alone returns false and init exits.
	 */
	public boolean initializeDB() throws DBInitException { 
		
		Set servers = _serverMap.keySet();
		Iterator itr = servers.iterator();
		String server_dbreinit = null;
		boolean isDbInitialized = false;
		if (itr.hasNext()) {
			server_dbreinit = (String)itr.next();
		} 
		RemoteCmdExec rcmd = null;
		
		try {
			if (_dbreinit) {
				rcmd = new RemoteCmdExec(_username, _password, server_dbreinit);
				rcmd.exec("cd " + this._remotehomedir + File.separator +this._branch+File.separator +"database" );
				String[] regexps = {"DB REINIT HAS BEEN VERIFIED, NO ERRORS FOUND"};
				isDbInitialized  = rcmd.execVerify("ant db.reinit",regexps);
			} 
			
			if (isDbInitialized ) {
				System.out.println(" [INFO] DB Initialized Successfully");
			}
			
			
			if (isDbInitialized && _datareload) {
				isDbInitialized = false;
				String[] regexps_reload = {"SUCCESSFUL"};
				Thread.sleep(1000);
				isDbInitialized  = rcmd.execVerify("ant all.db.testdata.reload",regexps_reload);
			}
			
			if (isDbInitialized) {
				System.out.println(" [INFO] Test Data reloaded Successfully");
			}
			
		} catch (Exception ex ){
			isDbInitialized = false;
			ex.printStackTrace();
		}
		
		return isDbInitialized;
	}
	
	/**
	 * Checks out code on all servers in parallel, plus the CCS server if it is not already among
	 * them. It reports success once every thread has joined and only if each checkout
	 * succeeded.
	 */
	public boolean checkOutUpdateCode() throws CheckoutUpdateException {
		
		boolean result = false;
		ArrayList<Thread> checkoutThreads = new ArrayList();
		ArrayList<RemoteCodeExtractor> extractors = new ArrayList();
		
		System.out.println(" The servers List ---- checking out code in the servers");
		System.out.println(" Branch Info : " + _branch);
		// executing Checkout/Update of code from branch in various servers.
		Set servers = _serverMap.keySet();


		// thread for ccs server if specified.
		 if (_ccsServer != null && ! servers.contains(_ccsServer)) {
			 RemoteCodeExtractor ccsExtractor = new RemoteCodeExtractor(this._username, this._password, this._ccsServer, this._svnurl, this._remotehomedir);
			 extractors.add(ccsExtractor);
			 Thread ccsThread = new Thread(ccsExtractor);
			 ccsThread.start();
			 checkoutThreads.add(ccsThread);
		 }
		 
		 
		Iterator itr = servers.iterator();
		String server_str = null;
		// Checking out code in remote servers

		while(itr.hasNext()) { 
			
			server_str = (String) itr.next();
			System.out.println(" " + _username +" " +"****"+" " + _svnurl+" " + _remotehomedir+" " + server_str);
			RemoteCodeExtractor extractor = new RemoteCodeExtractor(this._username, this._password, server_str, this._svnurl, this._remotehomedir);
			extractors.add(extractor);
			Thread t = new Thread(extractor);
			t.start();
			checkoutThreads.add(t);
		
		}
		
		
		System.out.println(" [INFO] Started all the threads ");
		Iterator threadItr = checkoutThreads.iterator();
		
		// Waits for every thread before reading results; join also makes each extractor's final
		// state visible to this thread.
		while (threadItr.hasNext()) {
			Thread ct = (Thread) threadItr.next();
			try {
				ct.join();
			} catch (InterruptedException e) {
				result = false;
				e.printStackTrace();
				throw new CheckoutUpdateException();
			}
		}
		
		// Success needs every extractor, including the CCS one, to report a checkout; a single
		// false makes the whole result false.
		result =true;
		Iterator extractorItr = extractors.iterator();
		while (extractorItr.hasNext()) {
			if (!((RemoteCodeExtractor) extractorItr.next()).isCheckedOut()) {
				result = false;
			}
		}
		System.out.println(" [INFO] Checkout and Update on all servers Done ");
		
		return result;
	}
	
	
	
	/**
	 * Every option is declared to take an argument, so switches such as -w or -checkout must be
	 * followed by some value; later code only checks whether they are present. A parse error exits
	 * with status 1.
	 */
	private void processInputParams(String [] args) {
		
		CommandLine cmd = null;
		String usageInfo = "Options";
		
		Options options = new Options();

		options.addOption("user", true, "_user");
		options.addOption("pwd", true, "_pwd");
		options.addOption("servers", true, "_servers");
		options.addOption("ccs", true, "_ccs");
		options.addOption("svnurl", true, "_svnurl");
		options.addOption("remotedir", true, "_remotedir");
		options.addOption("w", true, "_overwrite");
		options.addOption("cleanup", true, "_cleanup");
		options.addOption("checkout", true, "_checkout");
		options.addOption("config_file", true, "_config_file"); 
		options.addOption("datareload", true, "_datareload");
		options.addOption("dbreinit", true, "_dbreinit");		
		options.addOption("help", true, "_help");		
		
		// process command line options
		CommandLineParser parser = new PosixParser();
		try {
			cmd = parser.parse(options, args);
		} catch (ParseException e) {
			System.err.println("Error parsing arguments");
			e.printStackTrace();
			System.exit(1);
		}
		
		// parse required options
		setRequiredParams(usageInfo, options, cmd);

		}
	
	/**
	 * Prints the parsed settings with the password masked, then reads the first command of one
	 * fixed host. A missing host or an empty command list only prints a stack trace, since the
	 * catch covers any Exception.
	 */
	private void testDataSet() {
		
		System.out.println(" User " + this._username);
		System.out.println(" User " + "****");
		System.out.println(" remotedir " + this._remotehomedir);
		System.out.println(" SVNURL " + this._svnurl);
		System.out.println(" CCS Server " + this._ccsServer);
	
		
		DeployData data = this._serverMap.get("perftest8.qa.example");
		
		try {
			System.out.println(" CMD = " + data.getNextCmd());
			System.out.println(" Servername = " + data.get_servername());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * -user, -pwd, -remotedir, -svnurl and -servers are required, and each missing one exits with
	 * status 1. -ccs and -config_file are optional and only warn. All values are trimmed.
	 */
	private void setRequiredParams(String usageInfo, Options options, CommandLine cmd)
	{
		
		if (!cmd.hasOption("user")){
			System.out.println(" [ WARNING ] no username specified. quitting ");
			System.exit(1);
		}else{
			this._username = cmd.getOptionValue("user").trim();
		}
		
		
		if (!cmd.hasOption("pwd")){
			System.out.println(" [ WARNING ] no password specified. quitting ");
			System.exit(1);
		}else{
			this._password = cmd.getOptionValue("pwd").trim();
		}
	
		if (!cmd.hasOption("ccs")) {
			System.out.println(" [ WARNING ] no CCS Server specified.");
		} else {
			this._ccsServer = cmd.getOptionValue("ccs").trim();
		}
		
		if (!cmd.hasOption("remotedir")){
			System.out.println(" [ WARNING ] no repote home folder for checking out code was specified. quitting");
			System.exit(1);
		}else{
			this._remotehomedir = cmd.getOptionValue("remotedir").trim();
		}
		
		if (cmd.hasOption("w")) {
			_overwrite = true;
		}
		
		if (cmd.hasOption("cleanup")) {
			System.out.println(" [ INFO ] you choose to clean the running services and run fullclean");
			_cleanup = true;
		}
		
		if (cmd.hasOption("checkout")) {
			System.out.println(" [ INFO ] you choose to clean the running services and run fullclean");
			_checkout = true;
		}
		
		if (cmd.hasOption("dbreinit")) {
			System.out.println(" [ INFO ] you choose not to re-initialize the database.");
			_dbreinit = true;
		}
		
		
		if (cmd.hasOption("datareload")) {
			System.out.println(" [ INFO ] you choose not to re-initialize the database.");
			_datareload = true;
		}

		if (!cmd.hasOption("svnurl")) {
			System.out.println(" [ WARNING ] no svnurl. quitting");
			System.exit(1);
		} else {
			this._svnurl = cmd.getOptionValue("svnurl").trim();
			String [] tmpary = this._svnurl.split("/");
			this._branch = tmpary[tmpary.length-1].trim();
		}

		if (!cmd.hasOption("servers")){
			System.out.println(" [ WARNING ] no servers specified. quitting");
			System.exit(1);
		}else{
			this._serverMap = getServerMap(cmd.getOptionValue("servers").trim());
		}
	
		if (!cmd.hasOption("config_file")) {
			System.out.println(" [ WARNING ] no config file specified. There will be no config changes made");
		} else {
			this._config_file = cmd.getOptionValue("config_file").trim();
		}
	
	}
	
	/**
	 * Splits the option on commas, one entry per server, so commands cannot contain commas. Each
	 * DeployData is keyed by its parsed name, and a later entry with the same name replaces an
	 * earlier one.
	 */
	private Map<String, DeployData> getServerMap(String servers) {
		
		HashMap<String, DeployData> _map = null;
		
		String servAry[] = servers.split(",");
		for (int i = 0; i<servAry.length; i++) {
			String [] servDataAry = servAry[i].split("::");
			DeployData data = constructServerData(servDataAry);
			String server = data.get_servername();
			if (data != null) {
				if (_map == null){
					_map = new HashMap();
				}
				_map.put(server, data);
			}
		}
			
		return _map;
	}
	
	/**
	 * Each entry is split on '::' into key:value parts, with keys matched case-insensitively.
	 * '[server' sets the name, each 'cmd' appends a command in order, and 'service' sets the
	 * service minus its last character, the closing bracket. For example, [server:hostA::cmd:ant
	 * start::service:svc] yields name hostA, one command 'ant start' and service svc. Only the
	 * text up to the next single colon is kept as a value.
	 */
	private DeployData constructServerData(String [] servData) {
		
		DeployData data = new DeployData();
		
		for(int i = 0; i<servData.length; i++) {
			String[] dataAry=servData[i].split(":");
			
			if(dataAry[0].equalsIgnoreCase("[server")) {
				data.set_servername(dataAry[1].trim());
			}
			
			if (dataAry[0].equalsIgnoreCase("cmd"))  {
				data.addCmd(dataAry[1].trim());
			}
			
			if (dataAry[0].equalsIgnoreCase("service"))  {
				data.set_service((String) dataAry[1].trim().subSequence(0, dataAry[1].trim().length()-1));
			}
			
		}
		
		return data;
	}
}
