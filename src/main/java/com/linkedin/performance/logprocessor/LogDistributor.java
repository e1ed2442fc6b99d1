/*
 * Spreads the local .tgz log archives over the grid servers by SSH, then starts one
 * PostScpProcessor thread per server. The constructor copies GridData's server list and
 * credentials into one SSHClient per server, so GridData must be filled in before a LogDistributor
 * is created. dustribute and postScpProcessing both reuse those clients. The class can also run
 * alone through its own main, which takes -s, -d and -g.
 */
package com.linkedin.performance.logprocessor;

import com.linkedin.util.SSHClient;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 *          This class is responsible for taking input files and dustributing
 *         into the target machines
 *
 */
public class LogDistributor {
	/**
	 * One client per server, in the order GridData.get_perfmachines() returns them; the
	 * round-robin index in dustribute walks this order.
	 */
	List<SSHClient> sshList = null;
	/**
	 * Holds the threads started by postScpProcessing; this class never joins them.
	 */
	ArrayList<Thread> postProcessors = new ArrayList<Thread>();
	
	/**
	 * -s and -d set GridData's local source and remote destination log folders, -g the grid config
	 * whose servers the logs are spread over.
	 */
	private static void processInputParams(String []args){
		String usageInfo = "Options";
		Options options = new Options();
		options.addOption("s", true, "src_dir");
		options.addOption("d", true, "dest_dir");
		options.addOption("g", true, "grid_config");
		CommandLine cmd = null;
		CommandLineParser parser = new PosixParser();
		try {
			cmd = parser.parse(options, args);
			if (cmd.hasOption("s")) GridData.set_src_log_folder(cmd.getOptionValue("s").trim());
			if (cmd.hasOption("d")) GridData.set_dest_log_folder_home(cmd.getOptionValue("d").trim());
			if (cmd.hasOption("g")) GridData.set_grid_config(cmd.getOptionValue("g").trim());
			// The result is discarded; any exception it throws ends the run with status 1, just
			// like a parse error.
			GridData.getPerfMachines();
		} catch (Exception e) {
			System.err.println("Error parsing arguments");
			e.printStackTrace();
			System.exit(1);
		}				
	}
	
	public static void main(String[] args) {				
		processInputParams(args);
		new LogDistributor().dustribute();
	}
	
	
	private static void printCmdOutPut(String[] out) {

		for (int i = 0; i < out.length; i++) {
			if (out[i] != null && out[i] != "") {
				System.out.println(out[i]);
			}
		}
	}

	public LogDistributor() {
		if (sshList == null) {
			sshList = new ArrayList<SSHClient>();
		}
		String[] perfmachines = GridData.get_perfmachines();
		for (int i = 0; i < perfmachines.length; i++) {
			SSHClient ssh = new SSHClient(perfmachines[i].trim(),
					GridData.getUser(), GridData.getPwd());
			sshList.add(ssh);
		}
	}

	public void dustribute() {
		long beginTime = System.currentTimeMillis();
		File dir = new File(GridData.getSrc_log_folder());
		String[] children = null;
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Any name containing .tgz passes the filter, so x.tgz.old is copied too.
				return name.contains(".tgz");
			}
		};
		children = dir.list(filter);
		int j = 0;
		Iterator itr = sshList.iterator();
		// create and delete the folder on the remote machine
		System.out.println(" \n [ACTIVITY] Deleting and creation folders");
		// Every server's <dest>/<host> folder is removed and recreated before any copy, so files
		// from an earlier run are gone; a failure on one server is printed and the loop moves on
		// to the next.
		while (itr.hasNext()) {
			SSHClient ssh = (SSHClient) itr.next();
			try {
				ssh.login();
				ssh.executeCommand("rm -rf "
						+ GridData.getDest_log_folder_home() + "/"
						+ ssh.get_host());
				ssh.executeCommand("mkdir "
						+ GridData.getDest_log_folder_home() + "/"
						+ ssh.get_host());
			} catch (Exception e) {
				System.out
						.println(" [ERROR] while deleting log folders on "
								+ ssh.get_host());
				e.printStackTrace();
			} finally {
				ssh.logout();
			}
		}
		//now copy the folder to the remote machines
		System.out.println("[ACTIVITY] scping to folders...");
		// Files are handed out round-robin: with five archives and two servers, archives 0, 2 and
		// 4 go to the first server and 1 and 3 to the second. Each copy opens and closes its own
		// session, and a failed copy is printed and not retried.
		for (int i = 0; i < children.length; i++) {
			SSHClient ssh = sshList.get(j);
			try {
				System.out.println(" Copying " + children[i]);
				ssh.login();
				ssh.copyTo(GridData.getSrc_log_folder() + File.separator
						+ children[i], GridData.getDest_log_folder_home()
						+ File.separator + ssh.get_host());
			} catch (Exception e) {
				System.out
						.println(" [ERROR] while copying file to the remote machine "
								+ ssh.get_host());
				e.printStackTrace();
			} finally {
				ssh.logout();
			}
			//round-robin over the servers
			if(j<sshList.size()-1){
				j++;
			}else{
				j=0;
			}					
			
		}
		System.out.println(" Total Time for scping " + children.length
				+ " files : " + (System.currentTimeMillis() - beginTime));
	}

	/**
	 * Each client is logged out first, since the worker thread logs in on its own; then one thread
	 * per server is started and the method returns without waiting.
	 */
	public void postScpProcessing() {
		Iterator itr = sshList.iterator();
		while (itr.hasNext()) {
			SSHClient ssh = (SSHClient) itr.next();
			ssh.logout();
			Thread exec = new Thread(new PostScpProcessor(ssh));
			postProcessors.add(exec);
			exec.start();		
		}
		
	}

}
