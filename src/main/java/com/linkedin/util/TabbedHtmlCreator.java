/*
 * Copies three named report resources, a tab script and two stylesheets, from one directory into
 * another after printing a shell-style copy line; each file is streamed through copy with a 1 KB
 * buffer.
 */
package com.linkedin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TabbedHtmlCreator {
  
  public static void copyReportResources(String reportDir, String destDir) throws IOException {
    System.out.println("cp " + reportDir + "/* " + destDir + "/");
    // The destination directory must already exist, because FileOutputStream does not create
    // missing parent directories.
    copy(new File(reportDir + "/" + "tabber.js"), new File(destDir + "/" + "tabber.js"));
    copy(new File(reportDir + "/" + "example.css"), new File(destDir + "/" + "example.css"));
    copy(new File(reportDir + "/" + "example-print.css"), new File(destDir + "/" + "example-print.css"));
  }

  public static void copy(File src, File dst) throws IOException {
    InputStream in = new FileInputStream(src);
    OutputStream out = new FileOutputStream(dst);

    // Transfer bytes from in to out
    byte[] buf = new byte[1024];
    int len;
    // read returns -1 at end of stream, which ends the loop; an existing destination is
    // overwritten.
    while ((len = in.read(buf)) > 0) {
      out.write(buf, 0, len);
    }
    in.close();
    out.close();
  }
  
  public static void createTabJSFile(String outpotFolder) {
  
  }
}
