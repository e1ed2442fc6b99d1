/*
 * Saves one run's summary tables and related details to a randomly named .ser file and, from main,
 * merges all such files in a directory into one generic summary report. process writes seven
 * objects and main reads them back in the same order, so the two sequences must change together.
 * Map-valued entries are merged by key, while the table name, sort column and both flags come from
 * the last file read.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.loganalysis2.processor.LogProcessor;
import com.linkedin.performance.loganalysis2.processor.ProcessingDetails;
import com.linkedin.performance.loganalysis2.processor.SummaryDetails;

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

public class SerializingSummaryOutputWriter extends AbstractLogOutputWriter {

  public static void main(String[] args) throws Throwable {
    if(args.length < 2) {
      System.out.println("Usage: " + SerializingSummaryOutputWriter.class.getName()+" <source directory containing *.ser files> <summary output filename>");
      System.exit(1);
    }
    
    int index = 0;   
    File sourceDir = new File(args[index++]);
    final String summaryOutputFileName = args[index++];

    File[] serFiles = sourceDir.listFiles(new FilenameFilter() {
      
      @Override
      public boolean accept(File dir, String name) {
        // The "summary" prefix leaves out the exception_summary_*.ser files written to the same
        // directory.
        return name.startsWith("summary") && name.endsWith(".ser");
      }
    });
    
    if(serFiles == null || serFiles.length == 0) {
      throw new Exception("No serialized results found in "+sourceDir);
    }
    Map<String, List<SummaryDetails>> summaryDataMap = new HashMap<String, List<SummaryDetails>>();
    String summaryTableName = null;
    
    boolean addGroupId = false;
    String summarySortColumn = null;
    boolean isAddHostCount = false;
    Map<String, List<ProcessingDetails>> timedOutDetails = new HashMap<String, List<ProcessingDetails>>();
    Map<String, List<ProcessingDetails>> noResultDetails = new HashMap<String, List<ProcessingDetails>>();
    for(File file: serFiles) {
      ObjectInputStream ois = null;
      try {
        ois = new ObjectInputStream(new FileInputStream(file));
        add((Map<String, List<SummaryDetails>>)ois.readObject(), summaryDataMap);
        summaryTableName = (String)ois.readObject();
        summarySortColumn = (String) ois.readObject();
        addGroupId = ((Boolean)ois.readObject()).booleanValue();
        isAddHostCount = ((Boolean)ois.readObject()).booleanValue();
        add((Map<String, List<ProcessingDetails>>)ois.readObject(), timedOutDetails);
        add((Map<String, List<ProcessingDetails>>)ois.readObject(), noResultDetails);
      } finally {
        IOUtils.closeQuietly(ois);
      }
      
    }
    
    GenericSummaryOutputWriter gs = new GenericSummaryOutputWriter();
    gs.process(summaryDataMap, summaryTableName, summarySortColumn, addGroupId, isAddHostCount, timedOutDetails, noResultDetails, sourceDir.getCanonicalFile().getParent(), summaryOutputFileName);
  }

  /**
   * Appends each list for an existing key to the master list; a new key gets a fresh list holding
   * the tmp entries, so tmp's own lists are never stored.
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

  @Override
  public void process() throws Exception {
    LogProcessor lp = getLogProcessor();
    // The random non-negative suffix lets several runs write into the same serial_summary
    // directory.
    int random = new Random().nextInt(Integer.MAX_VALUE);
    File summaryResultsDir = new File(lp.getOutputDir() + File.separator + "serial_summary");
    summaryResultsDir.mkdirs();
    File summaryResultsFile = new File(summaryResultsDir, "summary_"+random+".ser");
    ObjectOutputStream oos = null;
    try {
      oos = new ObjectOutputStream(new FileOutputStream(summaryResultsFile));
      oos.writeObject(lp.getSummaryDataMap());
      oos.writeObject(lp.getSummaryTableName());
      oos.writeObject(lp.getSummarySortColumn());
      // main reads both flags back as Boolean objects, so they must reach the stream as Boolean
      // values.
      oos.writeObject(lp.getAddGroupId());
      oos.writeObject(lp.isAddHostCount());
      oos.writeObject(lp.getTimedOutDetails());
      oos.writeObject(lp.getNoResultDetails());
         
    } finally {
      IOUtils.closeQuietly(oos);
    }
  }
}
