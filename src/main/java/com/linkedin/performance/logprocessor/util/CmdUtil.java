package com.linkedin.performance.logprocessor.util;

import com.linkedin.performance.logprocessor.GridLogProcessor;

/**
 * Runs a local command and echoes its output.
 */
public class CmdUtil {
  /**
   * Passes the command unchanged to GridLogProcessor.outputCmd.
   */
  public static void outputCmd(String cmd) {
    GridLogProcessor.outputCmd(cmd);
  }
}
