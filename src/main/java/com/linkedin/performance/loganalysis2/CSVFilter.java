/*
 * Accepts names ending in .csv or .CSV only; mixed case such as .Csv is rejected.
 */
package com.linkedin.performance.loganalysis2;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

class CSVFilter implements FilenameFilter { 
  @Override
  public boolean accept(File dir, String name) { 
    return Pattern.matches(".*\\.(csv|CSV)", name); 
  } 
}
