/*
 * Drives a grid log analysis run from the command line, end to end. Parsed options go into
 * GridData's static settings, which LogDistributor, the polling code and the report step all read,
 * so parsing has to come first. main then spreads the .tgz logs over the servers and starts a
 * remote agent thread per server. It blocks until every server's logfileprocess file reads done,
 * then runs GridLogAnalysisExec and waits for its threads. Last, it builds the aggregated report
 * under <repo>/<current>. All waiting is done with fixed sleeps and polling, not with signals from
 * the remote side.
 */
package com.linkedin.performance.logprocessor;

import com.linkedin.performance.logprocessor.util.ReportFormat;
import com.linkedin.util.SSHClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * The Controller for the Grid Based Log Analzer
 *
 */
public class GridLogProcessor {


	/**
	 * A missing required option ends the process with status 1 inside processInputParams, before
	 * anything is copied or deleted on the servers.
	 */
	public static void main(String[] args) {
		GridLogProcessor gridproc = new GridLogProcessor();
		gridproc.processInputParams(args);	
		//distribute the file to be processed 
		LogDistributor dib = new LogDistributor();
		// The LogDistributor constructor builds one SSH client per configured server from
		// GridData, so it must come after option parsing; dustribute then empties each server's
		// <logdest>/<host> folder and copies the archives into it.
		dib.dustribute();
		
		//invoke post-Launch activities on each of the servers 
		long beginTime = System.currentTimeMillis();
		// beginTime is taken before this one-second pause, so the printed post-processing time
		// includes it.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// This only starts one agent thread per server and returns without joining them; the
		// 9-second sleep and the polling below are what wait for the agents.
		dib.postScpProcessing();
		System.out.println(" Time taken for Post Porocessing : "+ (System.currentTimeMillis()-beginTime));
		try {
			Thread.sleep(9000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// now poll the remote machines for completion of distribtuion
		// We check by waiting for a file present as the last step of ssh
		// If files are found, then we start the log analysis
		try {
			
			// Blocks, re-checking every 30 seconds, until every server reports done; it only ever
			// returns true, so the report path runs once all servers have finished.
			if(gridproc.isRemoteLogFilesReady()){
				System.out.println(" Log Distribution complete Starting Log Processing...");
				GridLogAnalysisExec.processLogs();
				List<Thread> runners = GridLogAnalysisExec.getanalysisRunners();
				
				boolean threadsDone = false;
				// Each pass sleeps 3 seconds per runner it checks and starts over from the first
				// runner as soon as one is still alive; the loop ends only after a pass finds
				// every runner dead. With runners A, B and C where B is alive, a pass checks A and
				// B, sleeps 6 seconds in all, and starts again.
				while(!threadsDone){
					Iterator runtr = runners.iterator();
					while (runtr.hasNext()) {
						Thread.sleep(3000);
						Thread t = (Thread) runtr.next();
						if (t.isAlive()) {
							threadsDone = false;
							break;
						} else {
							threadsDone = true;
						}
					}						
				} 
				if(threadsDone){
					//the threads are complete - we need to start the report generation process!
					System.out.println(" [INFO] Log Processing Done - Generating Reports");
					System.out.println(" get_report_dump = "+GridData.get_report_dump().trim()+" \n getReport_dump_agg() = "+GridData.getReport_dump_agg().trim());
					PostLaunchReportManager mgr = new PostLaunchReportManager();
					// Paths come from repo and current: with repo /r, current c and report URL u,
					// the report gets /r as home, /r/c as the dump folder, u followed by c and a
					// separator as the link base, and /r/c/summary.html as the summary file.
					mgr.createReport(GridData.get_compList().trim(),
							GridData.get_report_home().trim(),
							GridData.get_report_home().trim()+File.separator+GridData.getReport_dump_agg().trim(), 
							GridData.get_reportUrl().trim()+GridData.getReport_dump_agg().trim()+File.separator,
							GridData.get_report_home().trim()+File.separator+GridData.getReport_dump_agg().trim()+File.separator+"summary.html", 
							true, 
							true,
							null,
							null,
							ReportFormat.TABLEONLY,
							true);

					System.out.println(" [END] your log analysis report is ready! ...");
				}
			}
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}catch(Exception e){
			System.out.println(" Exception in Post Launch Manager");
			e.printStackTrace();
		}

	}
		
	/**
	 * Every option is registered as taking one value, including -w and -help, so PosixParser
	 * expects an argument after each; a parse error exits with status 1.
	 */
	private void processInputParams(String []args){
		String usageInfo = "Options";
		Options options = new Options();
		
		options.addOption("input", true, "input_folder");
		options.addOption("report", true, "output_folder");
		options.addOption("threads", true, "threads");
		options.addOption("gridconfig", true, "grid_config");
		options.addOption("repo", true, "report_dump");
		options.addOption("logsrc", true, "src_log_folder");
		options.addOption("logdest", true, "dest_log_folder_home");
		options.addOption("w", true, "overwrite");
		
		options.addOption("start", true, "start");
		options.addOption("end", true, "end");
		options.addOption("duration", true, "duration");
		options.addOption("current", true, "current");
		options.addOption("baseline", true, "baseline");
		options.addOption("reporturl", true, "reporturl");
		options.addOption("complist", true, "complist");

		options.addOption("help", true, "overwrite");

		CommandLine cmd = null;
		CommandLineParser parser = new PosixParser();
		try {
			cmd = parser.parse(options, args);
		} catch (ParseException e) {
			System.err.println("Error parsing arguments");
			e.printStackTrace();
			System.exit(1);
		}
		setRequiredParams(usageInfo, options, cmd);
	}
	
	/**
	 * Copies option values into GridData. -input, -report and -threads fall back to GridData's
	 * defaults with a warning. -gridconfig, -repo, -logsrc, -logdest, -current, -complist and
	 * -reporturl are required: a missing one prints the help and exits with status 1. -baseline is
	 * optional even though its message says ERROR.
	 */
	private void setRequiredParams(String usageInfo, Options options, CommandLine cmd) {
		if (!cmd.hasOption("input")) {
			System.out
					.println(" [ WARNING ] No Input Folder specified. Using default Input Folder  "
							+ GridData.get_input_folder());
			System.out
					.println("  NOTE : Input Folder contains the log files for analysis. ");
		} else {
			GridData.set_input_folder(cmd.getOptionValue("input").trim());
		}
		if (!cmd.hasOption("report")) {
			System.out
					.println(" [ WARNING ] No Output Folder specified. Using default Output Folder  "
							+ GridData.get_output_folder());
			System.out
					.println("  NOTE : Output folder is used to store the report files generated by Log Analyzer. ");
		} else {
			GridData.set_output_folder(cmd.getOptionValue("report").trim());
		}
		if (!cmd.hasOption("threads")) {
			System.out
					.println(" [ WARNING ] Number of Threads was not specified. Using default "
							+ GridData.get_threads());
		} else {
			GridData.set_threads(cmd.getOptionValue("threads").trim());
		}
		if (!cmd.hasOption("gridconfig")) {
			System.out.println(" [ERROR] Missing Grid Config Location. Please try again");
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		} else {
			GridData.set_grid_config(cmd.getOptionValue("gridconfig").trim());
		}

		if (!cmd.hasOption("repo")) {
			System.out.println(" [ERROR] Missing Central Location for report dump (Repo). Please try again");
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		} else {
			System.out.println(" Setting Report Dump = "+cmd.getOptionValue("repo").trim());
			GridData.set_report_dump(cmd.getOptionValue("repo").trim());
			// Repo sets both the dump folder and the report home. The dump folder becomes
			// <repo>/<current> further down.
			GridData.set_report_home(cmd.getOptionValue("repo").trim());
		}

		if (!cmd.hasOption("logsrc")) {
			System.out.println(" [ERROR] Missing local src location for log files to be processed. Please try again");
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		} else {
			GridData.set_src_log_folder(cmd.getOptionValue("logsrc").trim());
		}

		if (!cmd.hasOption("logdest")) {
			System.out
					.println(" [ERROR] Missing remote destination location for report files. Please try again");
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		} else {
			GridData.set_dest_log_folder_home(cmd.getOptionValue("logdest").trim());
		}

		// Only the presence of -w matters; its value is ignored.
		if (cmd.hasOption("w")) {
			GridData.set_overwrite(true);		
		}
		
		//set the perf test details
		
		if (!cmd.hasOption("current")) {
			System.out
					.println(" [ERROR] Missing current folder. This is required for report aggrigation. Please try again");
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		} else {
			GridData.setReport_dump_agg((cmd.getOptionValue("current").trim()));
		}
		
		if (!cmd.hasOption("complist")) {
			System.out
					.println(" [ERROR] Missing component list file. This is required for report generation. Please try again");
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		} else {
			GridData.set_compList(cmd.getOptionValue("complist").trim());
		}				
		if (!cmd.hasOption("reporturl")) {
			System.out.println(" [ERROR] Missing reoirt url. this will result in broken links in the report. Please try again");
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		} else {
			GridData.set_reportUrl(cmd.getOptionValue("reporturl").trim());
		}				

		// -start, -end and -duration: the analysis window, handed to the runners.
		GridData.set_start(cmd.getOptionValue("start"));
		// Unlike the values above, these are not trimmed, and getOptionValue gives null for an
		// absent option, so an unset bound is stored as null.
		GridData.set_end(cmd.getOptionValue("end"));
		GridData.set_duration(cmd.getOptionValue("duration"));

		if (!cmd.hasOption("baseline")) {
			System.out
					.println(" [ERROR] Missing baseline folder. There will be no Diff report");
		} else {
			GridData.set_baselineDir(cmd.getOptionValue("baseline").trim());
		}
		// Server names are printed back to back with no separator; any exception from this summary
		// or the server lookup is printed and parsing goes on.
		try {
			System.out.println("  \n Input Folder = "+GridData.get_input_folder()+"\n  Output Folder = "+GridData.get_output_folder()+" \n threads = "+GridData.get_threads()+" \n Grid Config = "+GridData.get_grid_config()+" \n Log Src = "+GridData.getSrc_log_folder()+"  \n Remote Report Destr = "+GridData.getDest_log_folder_home()+" \n Repo "+GridData.get_report_dump());
			System.out.print(" \n Servers = ");
			String[] servers = GridData.getPerfMachines();
			for(int i=0; i<servers.length;i++){
				System.out.print(servers[i]);
			}
		} catch (Exception e1) {		
			e1.printStackTrace();
		}
		
		// Must run after "current" is set, because the dump path is built from it: the reports are
		// gathered into the date specific folder /r/c (repo /r, current c) that createReport reads.
		GridData.set_report_dump(GridData.get_report_dump()+File.separator+GridData.getReport_dump_agg() );
		// With -w, /r/c is deleted and recreated along with /r/c/images.
		if (GridData.is_overwrite()){
			//recreate the dump folder and its images subfolder
			try {
				// Each command is waited for before the next runs, because the images mkdir needs
				// the dump folder to exist; plain mkdir also needs <repo> itself to exist. Exit
				// codes are not read, and only an IOException or interruption prints the error
				// line.
				String[] command = {"rm", "-rf", GridData.get_report_dump()};
				Process child = Runtime.getRuntime().exec(command);		
				child.waitFor();
				command = new String[]{"mkdir", GridData.get_report_dump()};
				child = Runtime.getRuntime().exec(command);	
				child.waitFor();
				command = new String[]{"mkdir", GridData.get_report_dump()+File.separator+"images"};
				child = Runtime.getRuntime().exec(command);	
				child.waitFor();
			} catch (IOException | InterruptedException e) {
				System.out.println("[ERROR] Error crearing dump folder for the report aggrigation" );
				
			}
		}			
	}
	
	/**
	 * Runs a local command and echoes its standard output (stderr goes straight to this process's
	 * stderr, despite the variable name).
	 * It then waits for the process to exit. Any Throwable is printed and swallowed.
	 */
	public static void outputCmd(String cmd) {
		try {
			Runtime rt = Runtime.getRuntime();
			// The command is split on whitespace with no quote handling: ls -l "a b" becomes the
			// four arguments ls, -l, "a and b".
			Process proc = new ProcessBuilder(cmd.trim().split("\\s+")).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			InputStream stderr = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(stderr);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			// Standard output is drained until the process closes it and only then is waitFor
			// called, so a command that writes a lot does not block on a full pipe.
			while ((line = br.readLine()) != null) {			
				System.out.println(line);
			}
			proc.waitFor();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Opens its own SSH client per server from GridData, separate from LogDistributor's. Each pass
	 * logs in to the servers in order and reads <logdest>/<host>/logfileprocess; the first server
	 * that is not done, or any exception, ends the pass. Every pass is followed by a 30-second
	 * sleep, even the one where all servers are done, and then the method retries or returns true.
	 */
	public boolean isRemoteLogFilesReady() throws InterruptedException{
		
		boolean filesProcessed = false;
		boolean allPostProcessorsDone = false;
		List<SSHClient> sshList = new ArrayList<SSHClient>();
		if (sshList == null) {
			sshList = new ArrayList<SSHClient>();
		}
		
		String[] perfmachines = GridData.get_perfmachines();
		for (int i = 0; i < perfmachines.length; i++) {
			SSHClient ssh = new SSHClient(perfmachines[i].trim(),
					GridData.getUser(), GridData.getPwd());
			sshList.add(ssh);
		}
		//check the contetents of file
		//check in the directory of all the remote machines 
		while(!filesProcessed){
			Iterator itr = sshList.iterator();
			while (itr.hasNext()) {
				SSHClient ssh = (SSHClient) itr.next();
				try {
					ssh.login();
					System.out
							.println(" On Server - " + ssh.get_host()
									+ " --------------------------------------- ");
					filesProcessed = isAgentDone(ssh
							.executeCommand("cat "	+ GridData.getDest_log_folder_home() + File.separator
									+ ssh.get_host() + File.separator
									+ "logfileprocess"));
					if (filesProcessed) {
						System.out.println(" FileProcessed is TRUE ");
					}else{
						System.out.println(" File Processed is FALSE");
					}

					if (!filesProcessed) {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					filesProcessed = false;
					break;
				} finally {
					// Logging out in finally means each check opens and closes its own session,
					// whether it passed, failed or threw.
					ssh.logout();
				}
			}
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	
	
	/**
	 * True when any output entry, once trimmed, equals done in any letter case: {"working", " DONE
	 * "} gives true, and an empty array gives false.
	 */
	private boolean isAgentDone(String[] out) {
		boolean result = false;
		for (int i = 0; i < out.length; i++) {
			if (out[i] != null && out[i] != ""
					&& out[i].trim().equalsIgnoreCase("done")) {
				result = true;

			}
		}
		return result;
	}

}
