/*
 * Runs on its own thread for one server. It logs in, copies the untar and agent scripts into
 * <dest>/<host>/, sets file modes there and runs ./agent.sh, then logs out. The script paths and
 * the destination folder are read from GridData when the object is built, so they must be set
 * before LogDistributor.postScpProcessing creates it.
 */
package com.linkedin.performance.logprocessor;

import com.linkedin.util.SSHClient;

class PostScpProcessor implements Runnable {
	private SSHClient ssh = null;
	private String dest_log_folder_home = GridData
			.getDest_log_folder_home();
	private String untar_script = GridData.getUntar_script();
	private String agent_script = GridData.getAgent_script();
	/**
	 * Static, so it counts every processor built in this JVM; it is used only for the start
	 * message.
	 */
	private static int tcnt = 0;

	public PostScpProcessor(SSHClient sshclient) {
		tcnt++;
		System.out.println(" Starting PostProcessor number "+tcnt);
		this.ssh = sshclient;
	}

	public void postScpProcessing() {
		long beginTime = System.currentTimeMillis();
		try {
			// The first failing step ends the sequence: later steps are skipped, the error is
			// printed, and logout still runs in finally.
			ssh.login();
			System.out
					.println("[ACTIVITY] scping untar & agent scripta to remote server "
							+ ssh.get_host());
			ssh.copyTo(untar_script, dest_log_folder_home + "/"
					+ ssh.get_host() + "/");
			ssh.copyTo(agent_script, dest_log_folder_home + "/"
					+ ssh.get_host() + "/");			
			System.out
					.println("[ACTIVITY] Changing to log_fetching folder "
							+ ssh.toString());
			ssh.executeCommand("cd "
					+ dest_log_folder_home + "/" + ssh.get_host());
			System.out
					.println("[ACTIVITY] CHMOD and Execute agent on the remote machine "
							+ ssh.get_host());
			// Makes every file in the working directory readable, writable and executable by the owner
			// only, so the copied scripts can run.
			ssh.executeCommand("chmod u+rwx,go-wx *");
			// GridLogProcessor decides that this server is finished by reading logfileprocess in
			// this same <dest>/<host> folder.
			ssh.executeCommand("./agent.sh");
			
			System.out.println("[ACTIVITY] Agent Execution Complete on server " +ssh.get_host());
		} catch (Exception e) {
			System.out
					.println(" [ERROR] while copying agents to the remote server "
							+ ssh.get_host());
			e.printStackTrace();
		} finally {
			ssh.logout();
		}
		System.out.println("[TIME TAKEN] - "+(System.currentTimeMillis() - beginTime)+" on server : "
						+ ssh.get_host());
	}
	private static void printCmdOutPut(String[] out) {
		for (int i = 0; i < out.length; i++) {
			if (out[i] != null && out[i] != "") {
			}
		}
	}
	@Override
	public void run() {
		postScpProcessing();		
	}
}
