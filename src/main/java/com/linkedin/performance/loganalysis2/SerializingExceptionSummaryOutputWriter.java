/*
 * Saves one run's exception summary inputs to a randomly named .ser file and, from main, merges
 * every such file in a directory into one exception summary report. process writes four objects in
 * a fixed order: export dir, timed-out details, images folder, exception data. main reads them
 * back in that same order, so the two sequences must change together. Lists are merged by key and
 * exception data by ErrorKey, while the export dir and images folder come from whichever file is
 * read last.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.loganalysis2.processor.LogProcessor;
import com.linkedin.performance.loganalysis2.processor.ProcessingDetails;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SerializingExceptionSummaryOutputWriter extends AbstractLogOutputWriter {
  private static final Log LOG = LogFactory.getLog(SerializingExceptionSummaryOutputWriter.class);
    
  
  public static void main(String[] args) throws Throwable {
    if(args.length < 2) {
      System.out.println("Usage: " + SerializingExceptionSummaryOutputWriter.class.getName()+" <source directory containing *.ser files> <summary output filename>");
      System.exit(1);
    }
    
    int index = 0;   
    File sourceDir = new File(args[index++]);
    final String summaryOutputFileName = args[index++];

    // Only names starting with "exception_summary" are read, so the summary_*.ser files in the
    // same serial_summary directory are left out.
    File[] serFiles = sourceDir.listFiles(new FilenameFilter() {
      
      @Override
      public boolean accept(File dir, String name) {
        return name.startsWith("exception_summary") && name.endsWith(".ser");
      }
    });
    
    if(serFiles == null || serFiles.length == 0) {
      throw new Exception("No serialized results found in "+sourceDir);
    }
    String exportOutputDir = null;
    Map<String, List<ProcessingDetails>> timedOutDetails = new HashMap<String, List<ProcessingDetails>>();
    String absImagesFolder = null;
    Map<ErrorKey, ExceptionDataHolder> data = new HashMap<ErrorKey, ExceptionDataHolder>();
    for(File file: serFiles) {
      ObjectInputStream ois = null;
      try {
        ois = new ObjectInputStream(new FileInputStream(file));
        exportOutputDir = (String)ois.readObject();
        add((Map<String, List<ProcessingDetails>>)ois.readObject(), timedOutDetails);
        absImagesFolder = (String)ois.readObject();
        Map<ErrorKey, ExceptionDataHolder> srcData = (Map<ErrorKey, ExceptionDataHolder>)ois.readObject();
        copyExceptionData(srcData, data);
      } catch(Exception e) {
        e.printStackTrace();       
      } finally {
        IOUtils.closeQuietly(ois);
      }
    }
    
    ExceptionSummaryOutputWriter esow = new ExceptionSummaryOutputWriter(null, null);
    esow.process(exportOutputDir, exportOutputDir+"/"+summaryOutputFileName, timedOutDetails, absImagesFolder, data, summaryOutputFileName, sourceDir.getCanonicalFile().getParent(), false);
    if(esow.exportData != null && esow.exportData.length()>0) {
      // Each extra file is written only when the writer produced non-empty text; the csv also gets
      // the additional export data appended after a newline.
      outputExportData(sourceDir.getCanonicalPath(), summaryOutputFileName, null, ".export", esow.exportData.trim());
    }

    if(esow.csvData != null && esow.csvData.length() > 0) {
      outputExportData(sourceDir.getCanonicalPath(), summaryOutputFileName, null, ".csv", esow.csvData.trim()+"\n"+generateAdditionalExportData(esow.additionalExportData).trim());
    }

  }

  /**
   * Appends each list in tmp to the master list for the same key, creating a new master list for
   * unseen keys so that tmp's lists are never stored themselves. Duplicates are kept: master
   * {a:[1]} with tmp {a:[2], b:[3]} gives {a:[1,2], b:[3]}.
   */
  private static <T> void add(Map<String, List<T>> tmp, Map<String, List<T>> master) {
    for(Map.Entry<String, List<T>> entry: tmp.entrySet()) {
      String key = entry.getKey();
      List<T> list = null;
      if(master.containsKey(key)) {
        list = master.get(key);
      } else {
        list = new ArrayList<T>();
        master.put(key, list);
      }
      list.addAll(entry.getValue());
    }
  }

  /**
   * A key already present merges the source holder into the existing one; a new key stores an
   * ErrorKey and a holder newly built from the source ones, not the source instances.
   */
  private static void copyExceptionData(Map<ErrorKey, ExceptionDataHolder> src, Map<ErrorKey, ExceptionDataHolder> dst) {
    for(Map.Entry<ErrorKey, ExceptionDataHolder> entry: src.entrySet()) {
      ExceptionDataHolder srcHolder = entry.getValue();
      ErrorKey srcErrorKey = entry.getKey();
      if(dst.containsKey(srcErrorKey)) {
        dst.get(srcErrorKey).add(srcHolder);
        continue;
      }
      ExceptionDataHolder dstHolder = new ExceptionDataHolder(srcHolder);
      ErrorKey dstErrorKey = new ErrorKey(srcErrorKey);
      dst.put(dstErrorKey, dstHolder);
    }
  }

  @Override
  public void process() throws Exception {
    LogProcessor lp = getLogProcessor();
    String exportOutputDir = lp.getExportOutputDir();
    Map<String, List<ProcessingDetails>> timedOutDetails = lp.getTimedOutDetails();
    ErrorLogAnalyzer2 pa = (ErrorLogAnalyzer2)lp.getPostProcessAnalyzer();
    String absImagesFolder = null;
    Map<ErrorKey, ExceptionDataHolder> data = null;
    // Without a post-process analyzer, the images folder and data are written as null, which keeps
    // the four-object layout that main reads.
    if(pa != null) {
      absImagesFolder = pa.getAbsImagesFolder();
      data = ErrorLogAnalyzer2.getAllExceptionData();      
    }
    // The random non-negative suffix lets several runs write into the same serial_summary
    // directory.
    int random = new Random().nextInt(Integer.MAX_VALUE);
    File summaryResultsDir = new File(lp.getOutputDir() + File.separator + "serial_summary");
    summaryResultsDir.mkdirs();
    File summaryResultsFile = new File(summaryResultsDir, "exception_summary_"+random+".ser");
    ObjectOutputStream oos = null;
    try {
      oos = new ObjectOutputStream(new FileOutputStream(summaryResultsFile));
      oos.writeObject(exportOutputDir);
      oos.writeObject(timedOutDetails);
      oos.writeObject(absImagesFolder);
      oos.writeObject(data);
    } finally {
      IOUtils.closeQuietly(oos);
    }
  }
}
