/*
 * Prints a one-line summary of disk usage and login shell for each server. main takes the grid
 * config file path as its first argument and reads the server list from it. It logs in to each
 * server with GridData's user and password and calls processDiskSpace. A failure on one server is
 * printed and the next server is tried.
 */
package com.linkedin.performance.logprocessor;

import com.linkedin.util.SSHClient;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class RemoteInfoFetcher {

	private String _server;
	private String _username;
	private String _password;
	/**
	 * Set by the first processDiskSpace call and never reset, so later calls print only their host
	 * line.
	 */
	public static boolean diskSpaceHeading = false;

	public static void main(String[] args) {	

		String[] servers = null;
		try {
			servers = getExecServers(args[0]);
		} catch (Exception e) {			
			e.printStackTrace();
		}	
		for(int i=0;i<servers.length;i++){			
			SSHClient ssh = new SSHClient(servers[i], GridData.getUser(), GridData.getPwd());
        	try {
        		ssh.login();
        		processDiskSpace(ssh);
        		ssh.logout();
        	} catch (Exception ex) {
        		ex.printStackTrace();
        	}
		}
	}
	
	
	
	
	/**
	 * Reads the servers property and splits it on commas, trimming only the whole value: servers=
	 * a, b gives "a" and " b", and main passes each entry to SSHClient as it is.
	 */
	public static String[] getExecServers(String _grid_config) throws Exception {		
		long beginTime = System.currentTimeMillis();
		String[] serverAry = null;
		Properties properties = new Properties();
		try {
			properties.load(new FileInputStream(_grid_config));
		} catch (IOException e) {
			e.printStackTrace();
		}
		String serversStr = properties.getProperty("servers");
		serverAry = serversStr.trim().split(",");
		if(serverAry == null || serverAry.length <1){
			throw new Exception(" No Valid Server for Execution"); 
		}
		System.out.println(" time taken to read from hosts file : "+(System.currentTimeMillis() - beginTime));
		return serverAry;
	}



	/**
	 * Logs in with this instance's server and credentials and prints the output of cmd through
	 * processCmdOutPut.
	 */
	public void accessData(String cmd) throws Exception {
		SSHClient ssh = null;
		ssh = new SSHClient(_server, _username, _password);
		ssh.login();
		processCmdOutPut(ssh.executeCommand(cmd));
	}

	public static void processShell(SSHClient ssh)
			throws Exception {
		String[] memout = ssh.executeCommand("echo $SHELL");
		String[] memAry=null;
		if(memout.length >0 &&  memout[0] != null && memout[0] != ""){
			System.out.println(ssh.get_host()+ "   "+memout[0]);
			
		}
	}


	/**
	 * Cuts the first df output string at the first '%' after the header line. The header line and
	 * the part before that '%' hold the first data row. The header is printed once per JVM, using the static flag.
	 */
	public static void processDiskSpace(SSHClient ssh)
			throws Exception {

		String[] out = ssh.executeCommand("df -kh");
		// Expects the whole df output as one multi-line string in out[0]. For a header ending in
		// Use% Mounted on and a row /dev/sda1 20G 5G 15G 25% /, the row becomes /dev/sda1 20G 5G
		// 15G 25, the printed header is the text before Mounted on, and the host line ends in 25%
		// and then the shell.
		if (out.length >0 && out[0] != null && out[0] != "") {
			String diskspace = out[0];
			int headEnd = diskspace.indexOf('\n');
			String[] dspaceary = diskspace.substring(headEnd + 1).split("%");

			String[] noheadary = (diskspace.substring(0, headEnd + 1) + dspaceary[0]).split("\n");
			if (!diskSpaceHeading) {
				String[] heading = noheadary[0].split("Mounted on");
				System.out.println("            Host             "+heading[0]+"   SHELL");
				diskSpaceHeading = true;
			}
			// A second command reads the login shell; when there is no output, an empty string is
			// printed in its place.
			String[] shell = ssh.executeCommand("echo $SHELL");
			String shell_type ="";
			if(shell.length>0 && shell[0] != null){
				shell_type = shell[0];
			}
			System.out.println(ssh.get_host() + " " + noheadary[1] +"%           "+shell_type);
		}
	}

	/**
	 * For each non-null entry, prints a fixed label line, then the text up to the first '%' with
	 * the '%' put back: disk 40% used prints disk 40%.
	 */
	public static void processCmdOutPut(String[] out) {
		for (int i = 0; i < out.length; i++) {
			if (out[i] != null && out[i] != "") {
				String diskspace = out[i];
				String[] dspaceary = diskspace.split("%");
				System.out.println("perf-host.example");
				System.out.println("" + dspaceary[0] + "%");
			}
		}
	}

}
