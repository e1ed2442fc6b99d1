package com.linkedin.performance.ui;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Copies a file to a file path, or into a directory (made if absent) when the target is one
 * or is named "res".
 */
public class PerfFileCopy {
  public static void copy(String from, String to) throws IOException {
    File target = new File(to);
    // A target named res counts as a directory even before it exists. copyFileToDirectory creates
    // it and keeps the source file name.
    if (target.isDirectory() || "res".equals(target.getName()))
      FileUtils.copyFileToDirectory(new File(from), target);
    else
      FileUtils.copyFile(new File(from), target);
  }
}
