/*
 * Command-line tool that estimates how many calls to each service one page view triggers, and
 * writes a service-by-pagekey CSV. main loads a properties file that maps pagekeys to titles, a
 * call-graph CSV giving service call counts per pagekey, and a load-test CSV giving hit counts per
 * label. It adds up page hits per pagekey and divides each service count by that pagekey's hits.
 * The normalized values go into a matrix with a totals row and a totals column, which printReport
 * writes transposed to the output file. The static file and set fields carry state from main into
 * printReport.
 */
package com.linkedin.performance.callgraph;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class PageToSvcCallReportGenerator {

  /**
   * This default and the output default are replaced in main from -m and -o before printReport
   * reads outputFile.
   */
  private static File mappingFile = new File("mapping.properties");

  private static File outputFile = new File("normalized-mapping.csv");

  /**
   * Two decimal places with at least one integer digit: 0.5 prints as "0.50".
   */
  private static NumberFormat formatter = new DecimalFormat("#0.00");

  /**
   * Set in main from the call-graph parser; svcSet's size and iteration order fix the matrix
   * columns, and printReport prints pkSet when it finishes.
   */
  private static Set<String> pkSet = null;
  private static Set<String> svcSet = null;

  public static void main(String[] args) {

    Options options = new Options();
    options.addOption("pk", true, "File location of callgraph csv to be processed");
    options.addOption("jm", true, "File location of JMeter csv to be processed");
    options.addOption("m", true, "File location of mapping props file to be processed");
    options.addOption("o", true, "Output CSV file");

    String usageInfo = "Options";

    CommandLine cmd = null;
    CommandLineParser parser = new PosixParser();

    try {
      cmd = parser.parse(options, args);
    } catch (ParseException e) {
      System.err.println("Error parsing arguments");
      e.printStackTrace();
      System.exit(1);
    }

    // All four options are required; if any is missing, usage is printed and the process exits
    // with status 1.
    if (!cmd.hasOption("pk") || !cmd.hasOption("jm") || !cmd.hasOption("m") || !cmd.hasOption("o")) {
      System.out.println("All of the options are required");
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(usageInfo, options);
      System.exit(1);
    }

    String pkFileStr = null;
    if (cmd.hasOption("pk")) {
      pkFileStr = cmd.getOptionValue("pk").trim();
    }
    File pkFile = new File(pkFileStr);

    String mFileStr = null;
    if (cmd.hasOption("m")) {
      mFileStr = cmd.getOptionValue("m").trim();
    }
    mappingFile = new File(mFileStr);

    String oFileStr = null;
    if (cmd.hasOption("o")) {
      oFileStr = cmd.getOptionValue("o").trim();
    }
    outputFile = new File(oFileStr);

    String jmFileStr = null;
    if (cmd.hasOption("jm")) {
      jmFileStr = cmd.getOptionValue("jm").trim();
    }
    File jmFile = new File(jmFileStr);

    try {

      // Each property key is a pagekey, and its value is the page title used to match labels in
      // the load-test data.
      Properties mapping = new Properties();
      mapping.load(new FileInputStream(mappingFile));

      CallgraphCSVParser csvParser = new CallgraphCSVParser(pkFile);
      HashMap<String, HashMap<String, Float>> pkServiceMap = csvParser.getPKServiceMap();
      System.out.println("--------------");
      pkSet = csvParser.getPagekeySet();
      System.out.println(pkSet);
      System.out.println("Pagekeyset Size:" + pkSet.size());
      System.out.println("--------------");
      svcSet = csvParser.getServiceSet();
      System.out.println(svcSet);
      System.out.println("Serviceset Size:" + svcSet.size());

      System.out.println("Parsing JMeter CSV");
      JMeterCSVParser jmparser = new JMeterCSVParser(jmFile);
      HashMap<String, Integer> urlCountMap = jmparser.parseJMeterCSV();

      System.out.println("----------------------------------------" + urlCountMap);

      HashMap<String, Float> pkCountMap = new HashMap<String, Float>();

      Enumeration e = mapping.keys();
      int totalAvailable = 0;

      // Hits for a pagekey are summed from three sources: the label equal to its title, the label
      // equal to the pagekey, and every label starting with the pagekey followed by " -". Example:
      // title hits 10, pagekey hits 2 and "home - a" hits 3 give "home" a total of 15.
      // totalAvailable adds up the same amounts across all pagekeys.
      while (e.hasMoreElements()) {
        String pagekey = (String) e.nextElement();
        String title = mapping.getProperty(pagekey);
        ArrayList<String> allThatMatches = new ArrayList<String>();

        float count = 0;
        if (urlCountMap.containsKey(title)) {
          allThatMatches.add(title);
          count += urlCountMap.get(title).intValue();
          totalAvailable += urlCountMap.get(title).intValue();
        }

        if (urlCountMap.containsKey(pagekey)) {
          allThatMatches.add(pagekey);
          count += urlCountMap.get(pagekey).intValue();
          totalAvailable += urlCountMap.get(pagekey).intValue();
        }

        Set<String> nameSet = urlCountMap.keySet();

        String ps = pagekey + " -";
        for (String name : nameSet) {
          if (name.startsWith(ps)) {
            allThatMatches.add(name);
            count += urlCountMap.get(name).intValue();
            totalAvailable += urlCountMap.get(name).intValue();
          }
        }

        pkCountMap.put(pagekey, count);

      }

      System.out
          .println("Adding the params for NONE - TotalPageHits=" + jmparser.getTotalPageHits() + " totalAvailable="
              + totalAvailable);
      // Hits not claimed by any mapped pagekey go to "<NONE>". Example: 100 total page hits with
      // 85 matched gives 15.
      pkCountMap.put("<NONE>", (float) (jmparser.getTotalPageHits() - totalAvailable));

      HashMap<String, HashMap<String, Float>> finalMap = new HashMap<String, HashMap<String, Float>>();

      // Only pagekeys that appear both in the call-graph map and in the mapping are normalized;
      // any other pagekey is left out of finalMap.
      for (String pk : pkSet) {
        if (pkServiceMap.containsKey(pk)) {
          HashMap services = pkServiceMap.get(pk);

          Set<String> serviceNames = services.keySet();

          for (String svc : serviceNames) {

            boolean pkCountZero = false;
            // Each service count becomes calls per page view. Example: 30 calls on a pagekey with
            // 15 hits gives 2.0. A pagekey with zero hits gets 0 instead of a division by zero.
            float svcHitCount = (Float) services.get(svc);
            if (pkCountMap.containsKey(pk)) {
              float pkHitCount = pkCountMap.get(pk).floatValue();

              if (pkHitCount == 0) {
                pkCountZero = true;
              }
              if (finalMap.containsKey(pk)) {

                HashMap<String, Float> th = finalMap.get(pk);

                if (!pkCountZero) {
                  th.put(svc, svcHitCount / pkHitCount);
                } else {
                  th.put(svc, 0f);
                }

              } else {
                HashMap<String, Float> tmp = new HashMap<String, Float>();
                if (!pkCountZero) {
                  tmp.put(svc, svcHitCount / pkHitCount);
                } else {
                  tmp.put(svc, 0f);
                }
                finalMap.put(pk, tmp);
              }

              // Removing the entry does not disturb this loop, since services still refers to the
              // inner map. Whatever remains in pkServiceMap, printed below, is the set of pagekeys
              // that were not normalized.
              pkServiceMap.remove(pk);
            }
          }
        }
      }

      System.out.println("==============" + pkServiceMap.size());
      System.out.println(pkServiceMap);
      System.out.println("==============" + finalMap.size());
      System.out.println(finalMap);

      // The matrix has one row per normalized pagekey plus a final column-totals row. It has one
      // column per service in svcSet order, plus a last column holding each pagekey's total.
      int keySetSize = finalMap.keySet().size() + 1;
      System.out
          .println("******************keySetSize=" + keySetSize + " svcSet.size() + 1=" + (svcSet.size() + 1));

      float[][] array = new float[keySetSize][svcSet.size() + 1];

      int c = 0;

      ArrayList<ServiceUsage> al = new ArrayList<ServiceUsage>();

      // Each ServiceUsage stores its column number, so the service's matrix column can still be
      // found after the list is sorted.
      for (String service : svcSet) {
        ServiceUsage sv = new ServiceUsage(service, c++);
        al.add(sv);
      }

      int x = 0, y = 0;

      // Both branches advance y, so column y always matches the service's position in svcSet.
      // After the inner loop, y equals svcSet.size(), the row-total column, and the bottom row
      // gathers the column sums.
      for (String pk : finalMap.keySet()) {
        float totalOfSvcCallsPerPK = 0f;
        HashMap<String, Float> serviceMapFromFinalMap = finalMap.get(pk);
        for (String s : svcSet) {
          if (serviceMapFromFinalMap.containsKey(s)) {
            float currentCount = serviceMapFromFinalMap.get(s).floatValue();
            array[x][y] = currentCount;
            totalOfSvcCallsPerPK += currentCount;
            array[keySetSize - 1][y] += currentCount;
            al.get(y).incrServiceUseTotal(currentCount);
            y++;
          } else {
            array[x][y++] = 0;
          }
        }

        array[x][y] = totalOfSvcCallsPerPK;
        array[keySetSize - 1][y] += totalOfSvcCallsPerPK;
        y = 0;
        x++;
      }

      printArray(array, finalMap.keySet().size() + 1, svcSet.size() + 1);

      System.out.println();
      System.out.println(al);
      System.out.println();
      Collections.sort(al);
      System.out.println();
      System.out.println(al);
      System.out.println();
      printReport(finalMap, al, array);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Prints the first x rows and y columns to the console, comma-separated and formatted to two
   * decimals.
   */
  private static void printArray(float[][] array, int x, int y) {
    for (int i = 0; i < x; i++) {
      for (int j = 0; j < y; j++) {
        System.out.print(formatter.format(array[i][j]) + " ,");
      }
      System.out.println();
    }
  }

  /**
   * Writes the matrix transposed. The header lists pagekeys in finalMap key order, which matches
   * the row order used to fill the matrix, followed by TOTAL. Each service line reads its column
   * from every pagekey row and then from the totals row.
   */
  private static void printReport(HashMap<String, HashMap<String, Float>> finalMap, ArrayList<ServiceUsage> al,
      float[][] array) throws IOException {

    BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
    try {

      String header = "SERVICE / PAGEKEY";

      Set<String> pkKeySet = finalMap.keySet();

      for (String p : pkKeySet) {
        header = header + "," + p;
      }
      header += ",TOTAL" + "\n";

      System.out.println(header);

      writer.write(header);

      String line = "";
      int size = finalMap.keySet().size();

      int pkIndex = 0;
      for (ServiceUsage svc : al) {
        String s = svc.getServiceName();
        line = s + ",";
        System.out.print(s);
        // x runs through size inclusive, so the last cell comes from the bottom totals row and
        // fills the TOTAL column.
        for (int x = 0; x <= size; x++) {
          try {
            System.out.print("[" + x + "," + svc.getIndex() + "],");
            line = line + formatter.format(array[x][svc.getIndex()]) + ",";
          } catch (Exception ee) {
            System.out.println("ERROR AT ----- array[" + x + "][" + pkIndex + "]");
            break;
          }
        }
        System.out.println();
        System.out.println(line);
        line += "\n";
        writer.write(line);
        pkIndex++;
      }
      System.out.println("===============TOTALS=======");
      line = "PK TOTAL" + ",";
      // al holds one entry per service, so arraySize is the row-total column; this last line lists
      // each pagekey's total and then the grand total.
      int arraySize = al.size();
      for (int x = 0; x <= size; x++) {
        line = line + formatter.format(array[x][arraySize]) + ",";
      }
      System.out.println(line);
      line += "\n";
      writer.write(line);

    } catch (IOException ioe) {
      ioe.printStackTrace();
    } finally {
      // Flushing and closing in finally also runs when a write fails.
      writer.flush();
      writer.close();
      System.out.println("PK Set :" + pkSet);
    }
  }

}
