/*
 * Deletes the given files on a background thread that each constructor starts at once, so
 * construction alone triggers deletion. Missing files are skipped, delete's result is ignored, and
 * an exception on one file is printed without stopping the rest.
 */
package com.linkedin.performance.loganalysis;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileCleanerThread extends Thread {
    private List<String> fileNames = new ArrayList<String>();
    public FileCleanerThread(String fileName) {
        if(fileName != null)
         fileNames.add(fileName);
        
        start();
    }
    
    public FileCleanerThread(List<String> fileNames) {
        if(fileNames != null)
            this.fileNames = fileNames;
        
        start();
    }
    
    public void run() {
        File f = null;
        if(fileNames != null && fileNames.size() > 0) {
          for(String fileName : fileNames) {
              try {
               f = new File(fileName);
               if(f.exists()) {
                   f.delete();
               }
              }catch(Exception e) {
                  e.printStackTrace();
              }
          }
        }
    }

}
