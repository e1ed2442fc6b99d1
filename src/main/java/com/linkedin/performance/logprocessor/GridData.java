/*
 * A single static store holds the settings for a grid log analysis run: folder paths, the grid
 * config path, login data, the thread count, the analysis window and the cached server list. Every
 * field is static and unsynchronized, so all runner threads read the same values and any later
 * setter call changes them for everyone. setGridData fills a group of folder settings once,
 * guarded by GridSet, while each single setter overwrites its field at any time. getPerfMachines
 * reads the "servers" property from the grid config file on first use and caches the result, which
 * later calls and get_perfmachines return.
 */
package com.linkedin.performance.logprocessor;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class GridData {

  /**
   * Cached server list. It stays null until getPerfMachines loads it or set_perfmachines assigns
   * it; get_perfmachines never loads it.
   */
  private static String[] _perfmachines = null;
  private static String _dest_log_folder_home = "/export/home/tester/log_fetching";
  private static String _src_log_folder = "/Users/perfuser/TEST_SRC_LOGS";
  private static String _untar_script =
      "/Users/perfuser/REPO/POST_LAUNCH_ANALYSIS_INPROGRESS/utils/LogAnalyzer/bin/untar.sh";
  private static String _agent_script =
      "/Users/perfuser/REPO/POST_LAUNCH_ANALYSIS_INPROGRESS/utils/LogAnalyzer/bin/agent.sh";
  private static String _user = "tester";
  private static String _pwd = "PASSWORD_PLACEHOLDER";
  /**
   * These settings have no default and stay null until a setter runs. _grid_config must be set
   * before getPerfMachines is called.
   */
  private static String _title;
  private static String _config;
  private static String _grid_config;
  private static String _report_dump;
  private static String _report_home;
  private static String _input_folder = "/export/home/tester/log_fetching";
  private static String _output_folder = "/export/home/tester/log_tmp_report";
  /**
   * The thread count is kept as text, and nothing in this class parses it.
   */
  private static String _threads = "10";
  /**
   * When true, runners delete and recreate the report folder instead of making a new timestamped
   * one.
   */
  private static boolean _overwrite = false;
  private static String report_dump_agg = "loganalyzer_report_agg";

  /**
   * Only the first setGridData call takes effect while this is true; setGridSet(false) reopens it.
   * The single setters ignore this flag.
   */
  private static boolean GridSet = false;
  /**
   * Analysis window passed to the remote script; each value that is null is left out of the
   * command.
   */
  private static String _start, _end, _duration;
  private static String _baselineDir = null;
  private static String _csvArchiveDir = null;
  private static String _reportUrl = null;
  private static String _compList = null;


  /**
   * Stores trimmed copies of seven settings on the first call only. GridSet is set before
   * trimming, so a null argument throws NullPointerException with the flag already true and only
   * the earlier fields updated.
   */
  public static void setGridData(String dest_log_folder_home, String src_log_folder,
      String grid_config, String report_dump, String input_folder, String output_folder,
      String threads, boolean overwrite) {
    if (!GridSet) {
      GridSet = true;
      _dest_log_folder_home = dest_log_folder_home.trim();
      _src_log_folder = src_log_folder.trim();
      _grid_config = grid_config.trim();
      _report_dump = report_dump.trim();
      _input_folder = input_folder.trim();
      _output_folder = output_folder.trim();
      _threads = threads.trim();
    }
  }

  public static String[] getPerfMachines() throws Exception {
    String[] serverAry = null;

    // Loads only when nothing is cached, so later changes to the grid config path have no effect
    // on the returned array.
    if (_perfmachines == null) {
      Properties properties = new Properties();
      try {
        // A null _grid_config makes FileInputStream throw NullPointerException, which this catch
        // does not handle, so it reaches the caller. A read failure is only printed, and the code
        // goes on with empty properties.
        properties.load(new FileInputStream(_grid_config));
      } catch (IOException e) {
        e.printStackTrace();
      }

      String serversStr = properties.getProperty("servers");
      // Splits the trimmed value on commas without trimming each entry, so "hostA, hostB" gives
      // "hostA" and " hostB".
      serverAry = serversStr.trim().split(",");
      if (serverAry == null || serverAry.length < 1) throw new Exception(
          " No Valid Server for Execution");
      _perfmachines = serverAry;
      return _perfmachines;
    } else
      return _perfmachines;
  }


  public static String[] get_perfmachines() {
    return _perfmachines;
  }


  public static String getDest_log_folder_home() {
    return _dest_log_folder_home;
  }


  public static String getSrc_log_folder() {
    return _src_log_folder;
  }


  public static String getUntar_script() {
    return _untar_script;
  }


  public static String getAgent_script() {
    return _agent_script;
  }


  public static String getUser() {
    return _user;
  }


  public static String getPwd() {
    return _pwd;
  }


  public static String get_title() {
    return _title;
  }


  public static String get_config() {
    return _config;
  }


  public static String get_grid_config() {
    return _grid_config;
  }


  public static String get_report_dump() {
    return _report_dump;
  }


  public static String get_report_home() {
    return _report_home;
  }


  public static String get_input_folder() {
    return _input_folder;
  }


  public static String get_output_folder() {
    return _output_folder;
  }


  public static String get_start() {
    return _start;
  }


  public static String get_end() {
    return _end;
  }


  public static String get_duration() {
    return _duration;
  }


  public static String get_baselineDir() {
    return _baselineDir;
  }


  public static String get_csvArchiveDir() {
    return _csvArchiveDir;
  }


  public static String get_reportUrl() {
    return _reportUrl;
  }


  public static String get_compList() {
    return _compList;
  }


  /**
   * Lets callers supply the server list directly, for example before
   * GridLogAnalysisExec.processLogs, which reads only this cache.
   */
  public static void set_perfmachines(String[] perfmachines) {
    _perfmachines = perfmachines;
  }


  public static void set_dest_log_folder_home(String destLogFolderHome) {
    _dest_log_folder_home = destLogFolderHome;
  }


  public static void set_src_log_folder(String srcLogFolder) {
    _src_log_folder = srcLogFolder;
  }


  public static void set_untar_script(String untarScript) {
    _untar_script = untarScript;
  }


  public static void set_agent_script(String agentScript) {
    _agent_script = agentScript;
  }


  public static void set_user(String user) {
    _user = user;
  }


  public static void set_pwd(String pwd) {
    _pwd = pwd;
  }


  public static void set_title(String title) {
    _title = title;
  }


  public static void set_config(String config) {
    _config = config;
  }


  public static void set_grid_config(String gridConfig) {
    _grid_config = gridConfig;
  }


  public static void set_report_dump(String reportDump) {
    _report_dump = reportDump;
  }


  public static void set_report_home(String reportHome) {
    _report_home = reportHome;
  }


  public static void set_input_folder(String inputFolder) {
    _input_folder = inputFolder;
  }


  public static void set_output_folder(String outputFolder) {
    _output_folder = outputFolder;
  }


  public static void set_threads(String threads) {
    _threads = threads;
  }


  public static void set_overwrite(boolean overwrite) {
    _overwrite = overwrite;
  }


  public static void setGridSet(boolean gridSet) {
    GridSet = gridSet;
  }


  public static String get_threads() {
    return _threads;
  }


  public static boolean is_overwrite() {
    return _overwrite;
  }


  public static String getReport_dump_agg() {
    return report_dump_agg;
  }


  public static void setReport_dump_agg(String dir) {
    report_dump_agg = dir;
  }


  public static void set_start(String start) {
    _start = start;
  }


  public static void set_end(String end) {
    _end = end;
  }


  public static void set_duration(String duration) {
    _duration = duration;
  }


  public static void set_baselineDir(String baselineDir) {
    _baselineDir = baselineDir;
  }


  public static void set_csvArchiveDir(String csvArchiveDir) {
    _csvArchiveDir = csvArchiveDir;
  }


  public static void set_reportUrl(String reportUrl) {
    _reportUrl = reportUrl;
  }


  public static void set_compList(String compList) {
    _compList = compList;
  }


}
