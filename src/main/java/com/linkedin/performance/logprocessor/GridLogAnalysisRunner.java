/*
 * Each instance runs the log analysis for one server over SSH. run first validates the server in
 * its own session: it checks the input folder and the log files and prepares a remote report
 * folder. It then logs in again, checks out or updates the analysis tool, and runs
 * runLogAnalysis.sh on the host's input subfolder with the window from GridData. Finally it copies
 * the HTML reports and PNG images into the local report_dump folder. Errors are printed and never
 * rethrown, so a failed server does not stop the other threads.
 */
package com.linkedin.performance.logprocessor;

import com.linkedin.util.SSHClient;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class GridLogAnalysisRunner implements Runnable {
  private String _server;
  private String _username;
  private String _password;
  /**
   * Evaluated when each runner is built, so GridData's output folder must already be set. The
   * folder is made on the remote server, and validation may add a suffix to it.
   */
  private String _local_report_folder =
      GridData.get_output_folder() + File.separator + "loganalyzer_tmp_report_folder";

  public String get_server() {
    return _server;
  }


  public void set_server(String server) {
    this._server = server;
  }


  public GridLogAnalysisRunner(String server, String username, String password) {
    this._server = server;
    this._username = username;
    this._password = password;
  }


  /**
   * Does nothing past validation when validation fails. Otherwise it checks out or updates the
   * tool, runs the analysis, then copies the results back.
   */
  @Override
  public void run() {
    boolean start = false;
    SSHClient ssh = null;
    ssh = new SSHClient(this._server, this._username, this._password);
    // Validation opens and closes its own session, so the login below is a second one.
    start = validateExecServers(ssh);
    if (start) {
      try {
        ssh.login();

        // CHECKOUT LOGANALYZER or UPDATE LOGANALYZER
        if (!ssh.isDir("/export/home/tester/builds/performance-perf-test-cmdline")) {
          System.out.println(" [Activity] checking out LogAnalyzer");
          ssh.executeCommand("cd /export/home/tester/builds");
          ssh.executeCommand("svn co "
              + "svn+ssh://svn-host.example/perfrepo/trunk/utils/performance-perf-test-cmdline");
        } else {
          System.out.println(" [Activity] Updating out LogAnalyzer");
          ssh.executeCommand("cd /export/home/tester/builds/performance-perf-test-cmdline");
          ssh.executeCommand("svn up");
        }

        // ./runLogAnalysis.sh [-begin "yyyy/MM/dd HH:mm:ss"] [-end ...] [-duration <s>] -f <input_folder>/<host> -mop
        // -o <report_folder> -pattern "^\w+-\w+\.\w+_\w+_(.*_public_access)(?:.*).log$" -timeout 7200
        ssh.executeCommand("cd /export/home/tester/builds/performance-perf-test-cmdline/bin");
        // The analysis window is the one given to GridLogProcessor (-start, -end, -duration).
        String window = (GridData.get_start() == null ? "" : " -begin \"" + GridData.get_start() + "\"")
            + (GridData.get_end() == null ? "" : " -end \"" + GridData.get_end() + "\"")
            + (GridData.get_duration() == null ? "" : " -duration " + GridData.get_duration());
        // The input is the subfolder named by ssh.get_host() under the input folder, and the
        // output is the report folder prepared during validation.
        printCmdOutPut(ssh.executeCommand("./runLogAnalysis.sh" + window + " -f "
            + GridData.get_input_folder()
            + "/"
            + ssh.get_host()
            + " -mop -o "
            + _local_report_folder
            + " -pattern \"^\\w+-\\w+\\.\\w+_\\w+_(.*_public_access)(?:.*).log$\" -timeout 7200"));

        // This scp line is only printed; the copies below go through copyFrom.
        String cmd =
            ("scp " + this._username + "@" + this._server + ":" + GridData.get_output_folder()
                + File.separator + "*.html " + GridData.get_report_dump() + File.separator);
        System.out.println(" SCP = " + cmd);
        // HTML reports go into report_dump and PNG images into its images subfolder; both
        // destination paths come from this JVM's GridData.
        ssh.copyFrom(getFileAryOnRemoteServer(ssh, _local_report_folder + File.separator + "*.html "),
            GridData.get_report_dump() + File.separator);
        ssh.copyFrom(getFileAryOnRemoteServer(ssh, _local_report_folder + File.separator
            + "images" + File.separator + "*.png"), GridData.get_report_dump() + File.separator
            + "images" + File.separator);

      } catch (Exception e) {
        // Any failure during checkout, analysis or copying ends here with the same message, and
        // finally logs out either way.
        System.out.println(" [ ERROR ] Unable to checkout/ update LogAnalyzer on " + this._server);
        e.printStackTrace();
      } finally {
        ssh.logout();
      }
    } else {
      System.out.println(" [ ERROR ] aborting ... Validation failed on  " + this._server);
    }

  }

  /**
   * Turns the raw list from listFilesOnly into an array of the same size, casting each element to
   * String.
   */
  private String[] getFileAryOnRemoteServer(SSHClient ssh,String filepattern) throws Exception {
    List files = ssh.listFilesOnly(filepattern);
    Iterator itr = files.iterator();
    String[] filesAry = new String[files.size()];
    int i = 0;
    while (itr.hasNext()) {
      filesAry[i] = (String) itr.next();
      i++;
    }
    return filesAry;
  }

  /**
   * Returns true only when the input folder exists, the host's log listing returns at least one
   * line, the output folder exists and the report folder has been created. Each failure prints a
   * reason, and finally logs out on every path, early returns included.
   */
  private boolean validateExecServers(SSHClient ssh) {
    boolean result = false;
    try {
      ssh.login();
      // CHECK INPUT FOLDER
      if (!ssh.isDir(GridData.get_input_folder())) {
        System.out.println(" [ ERROR ] Invalid input folder in server " + this._server);
        return false;
      }
      String[] contents =
          ssh.executeCommand("ls -1 " + GridData.get_input_folder() + File.separator
              + ssh.get_host() + File.separator + "*.log");
      if (contents.length < 1) {
        System.out.println(" [ ERROR ] No log files available in "
            + GridData.get_input_folder() + " -- " + this._server);
        return false;
      }
      result = true;
      // CHECK OUTPUT FOLDER
      if (ssh.isDir(GridData.get_output_folder())) {

        if (GridData.is_overwrite()) {
          if (ssh.isDir(_local_report_folder)) {

            // With overwrite on, the old report folder is cleared so that its files do not mix
            // with the new results.
            ssh.executeCommand("rm -rf " + _local_report_folder);
          }
          ssh.executeCommand("mkdir " + _local_report_folder);
          result = true;

        } else {
          // Without overwrite, each run gets a new folder named by appending "_" and the current
          // time in milliseconds, and run uses this renamed path afterwards.
          _local_report_folder = _local_report_folder + "_" + System.currentTimeMillis();
          ssh.executeCommand("mkdir " + _local_report_folder);
          result = true;
        }
      } else {
        System.out.println(" [ ERROR ] Invalid output folder + " + GridData.get_output_folder()
            + " in server " + this._server);
        return false;

      }
    } catch (Exception e) {
      result = false;
      System.out.println(" [ ERROR ] Error connecting to the execution server.");
      e.printStackTrace();
    } finally {
      ssh.logout();
    }
    return result;
  }

  /**
   * Prints each line that is neither null nor empty; the array itself must not be null.
   */
  public static void printCmdOutPut(String[] out) {
    for (int i = 0; i < out.length; i++) {
      if (!(out[i] == null || "".equals(out[i]))) {
        System.out.println(out[i]);
      }
    }
  }

  /**
   * Runs one runner on the calling thread against a fixed host. GridData keeps its defaults here,
   * so report_dump is null unless something else sets it.
   */
  public static void main(String[] args) {
    GridLogAnalysisRunner run =
        new GridLogAnalysisRunner("perftest-host.example", "tester", "PASSWORD_PLACEHOLDER");
    run.run();
  }
}
