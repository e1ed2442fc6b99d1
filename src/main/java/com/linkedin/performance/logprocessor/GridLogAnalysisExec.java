/*
 * Starts one analysis thread per configured server, each running a GridLogAnalysisRunner. There
 * are two entry paths. main parses command-line options into GridData, loads the server list from
 * the grid config, then starts untracked threads with fixed credentials. processLogs expects the
 * server list to be cached already, takes credentials from GridData and records its threads in
 * analysisRunners. Neither path waits for the threads to finish.
 */
package com.linkedin.performance.logprocessor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class GridLogAnalysisExec {

  /**
   * Threads started by processLogs, kept so a caller can wait on them; main adds nothing here.
   */
  static List<Thread> analysisRunners = new ArrayList<Thread>();


  public static void processLogs() {
    String[] exec_servers = null;
    new GridLogAnalysisExec();
    try {
      // Uses the cached list without loading it. If nothing was cached, the length check throws
      // NullPointerException, which lands in the catch below and ends the JVM with status 0.
      exec_servers = GridData.get_perfmachines();
      if (exec_servers.length < 1) throw new Exception(" No Servers ");
    } catch (Exception e) {
      System.out
          .println(" [ ERROR ] No Valid server specified in the grid config please verify.");
      System.exit(0);
    }
    // Every server gets its own thread at once; the threads setting is not read here.
    for (int i = 0; i < exec_servers.length; i++) {

      GridLogAnalysisRunner runner =
          new GridLogAnalysisRunner(exec_servers[i], GridData.getUser(), GridData.getPwd());
      Thread t = new Thread(runner);
      t.start();
      analysisRunners.add(t);
    }
  }

  public static List<Thread> getanalysisRunners() {
    return analysisRunners;
  }

  /**
   * Command-line entry point: it parses the options, loads the servers and starts the runners.
   */
  public static void main(String[] args) {

    GridLogAnalysisExec gridexe = new GridLogAnalysisExec();
    // This call must come first, because -g sets the grid config path that getPerfMachines reads.
    gridexe.processInputParams(args);
    String[] exec_servers = null;
    try {
      exec_servers = GridData.getPerfMachines();
      if (exec_servers.length < 1) throw new Exception();
    } catch (Exception e) {
      System.out
          .println(" [ ERROR ] No Valid server specified in the grid config please verify.");
      System.exit(0);
    }
    for (int i = 0; i < exec_servers.length; i++) {

      // Uses fixed credentials rather than those held in GridData.
      GridLogAnalysisRunner runner =
          new GridLogAnalysisRunner(exec_servers[i], "tester", "PASSWORD_PLACEHOLDER");
      Thread t = new Thread(runner);
      t.start();
    }

  }

  private void processInputParams(String[] args) {

    String usageInfo = "Options";
    // create Options object
    Options options = new Options();
    // add options
    options.addOption("b", true, "title");
    options.addOption("c", true, "config");
    options.addOption("i", true, "input_folder");
    options.addOption("o", true, "output_folder");
    options.addOption("m", true, "threads");
    options.addOption("g", true, "grid_config");
    options.addOption("d", true, "report_dump");
    options.addOption("w", true, "overwrite");
    CommandLine cmd = null;
    // Parse errors print a message and exit with status 1, unlike the status 0 used for server
    // errors.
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
   * Copies the given options into GridData; options not given keep GridData's defaults.
   */
  private void setRequiredParams(String usageInfo, Options options, CommandLine cmd) {
    if (cmd.hasOption("b")) GridData.set_title(cmd.getOptionValue("b").trim());
    if (cmd.hasOption("c")) GridData.set_config(cmd.getOptionValue("c").trim());
    if (cmd.hasOption("i")) GridData.set_input_folder(cmd.getOptionValue("i").trim());
    if (cmd.hasOption("o")) GridData.set_output_folder(cmd.getOptionValue("o").trim());
    if (cmd.hasOption("m")) GridData.set_threads(cmd.getOptionValue("m").trim());
    if (cmd.hasOption("g")) GridData.set_grid_config(cmd.getOptionValue("g").trim());
    if (cmd.hasOption("d")) GridData.set_report_dump(cmd.getOptionValue("d").trim());
    // -w is declared with an argument, so the parser requires a value, but only the option's
    // presence is checked: any value, even "false", turns overwrite on.
    if (cmd.hasOption("w")) GridData.set_overwrite(true);
  }


}
