/*
 * Builds a per-service capacity report by joining three CSV reports (threadpool limits, prstat CPU
 * and core counts per box, and public-access throughput and median latency) and writing one CSV
 * row per service. The threadpool reader must run first, because it alone fills serviceSet, and
 * serviceSet decides which services get rows. The prstat and public-access readers return maps
 * keyed by service name. main averages each service's values and passes them through
 * theoreticalPeak, currentPeak and currentUtilization. The static fields are shared by all methods
 * and are never reset.
 */
package com.linkedin.performance.logprocessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class SupplyDashboardGenerator
{

  /**
   * Filled only by getMaxThreadPerService. Being a TreeSet, duplicate names collapse and output
   * rows come out in sorted name order.
   */
  private static Set<String> serviceSet = new TreeSet<String>();

  //Threadpool
  private static final String STR_APP = "App";
  /**
   * Header names are compared exactly against the raw header cells, with no trimming, so a cell
   * such as " App" does not match.
   */
  private static final String STR_MAX_THRD_LIMIT = "Max Threads Limit";

  //PR STat
  private static final String STR_SERVICE = "Service";
  private static final String STR_MAX_CPU = "Max Busy CPU";
  private static final String STR_NUM_CORES = "Number of Cores";


  //PA
  private static final String STR_LOG_KEY = "Log Key";
  private static final String STR_THROUGHPUT = "Throughput (req/s)";
  private static final String STR_MEDIAN = "Median (ms)";

  /**
   * Scales the result of currentPeak; with 0.75, a raw peak of 37.5 becomes 28.125.
   */
  private static final float fudgeFactor = 0.75F; //TODO may need to externalize this
  /**
   * Only a default; since -o is required, main always replaces it before anything is written.
   */
  private static File outputFile = new File("/Users/exampleuser/Desktop/result.csv");
  /**
   * Prints up to five fraction digits and drops trailing zeros, so 0.018750 prints as 0.01875.
   */
  private static final DecimalFormat df = new DecimalFormat("#.#####");

  /**
   * Services found in the threadpool report but missing from the public-access or prstat report;
   * entries are only ever appended.
   */
  private static ArrayList<String> notExistInPa = new ArrayList<String>();
  private static ArrayList<String> notExistInPR = new ArrayList<String>();


  public static void main(String[] args)
  {
    String usageInfo = "Options";
    Options options = new Options();
    options.addOption("t", true, "REQUIRED: threadpool report CSV location. Can either be file or URL");
    options.addOption("pa", true, "REQUIRED: public access report CSV location. Can either be file or URL");
    options.addOption("pr", true, "REQUIRED: prstat report CSV location. Can either be file or URL");
    options.addOption("o", true, "REQUIRED: Output report location");

    CommandLine cmd = null;
    CommandLineParser parser = new PosixParser();
    try
    {
      cmd = parser.parse(options, args);
    }
    catch (ParseException e)
    {
      System.err.println("Error parsing arguments");
      e.printStackTrace();
      // Exiting here means cmd is never null past this point.
      System.exit(1);
    }

    if (!cmd.hasOption("t") || !cmd.hasOption("pa") || !cmd.hasOption("pr") || !cmd.hasOption("o"))
    {
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(usageInfo, options);
      System.exit(1);
    }

    String threadPoolURL = null;
    String prstatURL = null;
    String paURL = null;

    if (cmd.hasOption("t"))
    {
      threadPoolURL = cmd.getOptionValue("t").trim();
      System.out.println("Threadpool URL ;" + threadPoolURL);
    }
    if (cmd.hasOption("pr"))
    {
      prstatURL = cmd.getOptionValue("pr").trim();
      System.out.println("PR stat URL: " + prstatURL);
    }

    if (cmd.hasOption("pa"))
    {
      paURL = cmd.getOptionValue("pa").trim();
      System.out.println("Public access URL :" + paURL);
    }

    if (cmd.hasOption("o"))
    {
      outputFile = new File(cmd.getOptionValue("o").trim());
      System.out.println("Output :" + outputFile);
    }

    //SumCount = avg maxthread , ArrayList - list of CPU and cores,
    HashMap<String, SumCount> threadMap = getMaxThreadPerService(threadPoolURL);
    // The threadpool report has already been read at this point; the loop below covers only
    // services named there, so prstat or public-access services absent from it are ignored.
    HashMap<String, ArrayList<PRStatData>> prstatDataMap = getPrstatPerService(prstatURL);
    HashMap<String, ArrayList<PAData>> paDataMap = getpaStatsPerService(paURL);

    BufferedWriter bw = null;

    //TODO this need to reside in a common location
    String header = "ServiceName, %CPU, #Cores, #Boxes, Max#Threads, Throughput,  ResponseTime, TheoreticalPeak, CurrentPeak, CurrentUtilization";

    try
    {

      bw = new BufferedWriter(new FileWriter(outputFile));
      bw.write(header + "\n");

      for (String s : serviceSet)
      {

        float cpu = 0;
        int cores = 0;
        int boxes = 0;
        // If prstat has no rows for a service, the public-access values are never summed, and
        // dividing their 0 by 1 still gives 0.
        int n = 1; //try to avoid n==0
        float thruput = 0;
        float rt = 0;

        // When the service is missing here, cpu, cores and boxes stay 0 and the public-access rows
        // are not summed, so throughput and response time are 0 as well.
        if (!prstatDataMap.containsKey(s))
        {
          System.out.println("ERROR : PR stat data does not contain service :" + s);
          notExistInPR.add(s);
        }
        else
        {
          ArrayList<PRStatData> prdata = prstatDataMap.get(s);
          // Each prstat row becomes one PRStatData, so the row count is taken as the number of
          // boxes.
          boxes = prdata.size();
          String debugLine = "debug :" + s + " " + boxes;
          for (PRStatData p : prdata)
          {
            cpu += p.maxCPU;
            cores += p.numCores;
            debugLine += cores + " ";
          }
          System.out.println(debugLine);
          cpu /= boxes;
          // Integer division: cores of 8, 8 and 4 give 20 / 3 = 6. CPU is a float average, so 30,
          // 40 and 50 give 40.
          cores /= boxes;

          ArrayList<PAData> padata = paDataMap.get(s);

          if (padata == null)
          {
            System.out.println(s + " service has PAData null");
          }
          else
          {
            // The rows are summed and later divided by the row count: with 3 rows of throughput
            // 40, 50 and 60 the service gets 50.
            n = padata.size();
            for (PAData p : padata)
            {
              thruput += p.throughput;
              rt += p.responseTime;
            }
          }

        }

        if (paDataMap.containsKey(s))
        {
          thruput /= n;
          rt /= n;
        }
        else
        {
          System.out.println("ERROR : PA data does not contain service :" + s);
          notExistInPa.add(s);
        }

        // Each name in serviceSet was put into threadMap while the same row was read, so sc is
        // never null and count is at least 1.
        SumCount sc = threadMap.get(s);
        // Integer average: limits of 200 and 251 give 451 / 2 = 225.
        int numThreads = sc.sum / sc.count;

        float theoPeak = theoreticalPeak(numThreads, rt, cores);
        float currPeak = currentPeak(thruput, cpu, cores, boxes);
        float currUtl = currentUtilization(theoPeak, currPeak);

        // The column order must match the header string written before the loop.
        String output = s + "," + df.format(cpu) + "," + cores + "," + boxes + "," + numThreads + "," + df.format(
            thruput) + "," + df.format(
            rt) + "," + df.format(theoPeak) + "," + df.format(currPeak) + "," + df.format(currUtl) + "\n";

        System.out.print(output);
        bw.write(output);

        System.out.println();
        System.out.println();
        // These prints run inside the loop, so they repeat after each service, and the two lists
        // show only the services missing so far.
        System.out.println("Final Counts - Threadpool services : " + serviceSet.size() + " PA Services :" + paDataMap.size() + " PR Services :" + prstatDataMap.size());
        System.out.println(serviceSet);
        System.out.println("NOT IN PA: " + notExistInPa);
        System.out.println("NOT IN PR: " + notExistInPR);

      }
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Flushing in finally keeps the rows already written even when a later write throws.
      if (bw != null)
      {
        try
        {
          bw.flush();
          bw.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Threads times requests per thread per second, divided by cores. With 200 threads, 50 ms and 8
   * cores: 1000/50 = 20, 200 * 20 = 4000, and 4000 / 8 = 500. A response time of 0 returns 0
   * instead of dividing.
   */
  private static float theoreticalPeak(int numThreads, float respTime, int numCores)
  {
    if (respTime == 0)
    {
      return 0;
    }

    return (numThreads * (1000f / respTime)) / numCores;
  }

  /**
   * Throughput divided by busy cores, scaled by fudgeFactor and divided by boxes. With 120 req/s,
   * 40% CPU, 8 cores and 3 boxes: 0.4 * 8 = 3.2, 120 / 3.2 = 37.5, 37.5 * 0.75 = 28.125, and
   * 28.125 / 3 = 9.375. A CPU of 0, which also covers services with no prstat rows, returns 0.
   */
  private static float currentPeak(float throughput, float maxCPU, int numCore, int numBoxes)
  {
    if (maxCPU == 0)
    {
      return 0;
    }

    return ((throughput / ((maxCPU / 100) * numCore)) * fudgeFactor) / numBoxes;
  }

  /**
   * Ratio of the two peaks, for example 9.375 / 500 = 0.01875. A theoretical peak of 0 returns 0.
   */
  private static float currentUtilization(float theoreticalPeak, float currentPeak)
  {
    if (theoreticalPeak == 0)
    {
      return 0;
    }
    return currentPeak / theoreticalPeak;
  }

  /**
   * Reads the threadpool CSV and keeps, per app, the sum and row count of its thread limits for
   * averaging in main. It adds each app to serviceSet. On any exception it returns the rows
   * gathered so far.
   */
  private static HashMap<String, SumCount> getMaxThreadPerService(String resource)
  {
    HashMap<String, SumCount> threadPoolMap = new HashMap<String, SumCount>();

    try
    {

      BufferedReader in = getReader(resource);

      String inputLine;
      inputLine = in.readLine();

      System.out.println("Got first line");

      // A column whose header is not found keeps index 0, so values are then read from the first
      // column.
      int appIndex = 0;
      int maxThreadsLimitIndex = 0;

      if (inputLine != null)
      {
        //process the first line and figure out the headers
        String[] headers = inputLine.split(",");
        int i = 0;
        for (String s : headers)
        {
          if (STR_APP.equals(s))
          {
            appIndex = i;
          }
          else if (STR_MAX_THRD_LIMIT.equals(s))
          {
            maxThreadsLimitIndex = i;
          }
          i++;
        }
      }

      // Rows are split on bare commas; quoted fields holding commas are not handled.
      while ((inputLine = in.readLine()) != null)
      {
        String[] line = inputLine.split(",");

        String app;
        int maxCnt;
        // The value is parsed as a Float and truncated, so "12.9" counts as 12. A row whose value
        // cannot be parsed is skipped, and reading goes on with the next row.
        try
        {
          app = line[appIndex];
          maxCnt = new Float(line[maxThreadsLimitIndex]).intValue();
        }
        catch (RuntimeException e)
        {
          System.out.println("Skipping malformed threadpool row: " + inputLine);
          continue;
        }

        serviceSet.add(app);

        // The first row for an app creates its entry; later rows add to the sum and bump the
        // count.
        if (threadPoolMap.containsKey(app))
        {
          SumCount s = threadPoolMap.get(app);
          s.count += 1;
          s.sum += maxCnt;
        }
        else
        {
          threadPoolMap.put(app, new SumCount(1, maxCnt));
        }

      }

      in.close();

      System.out.println(threadPoolMap);

    }
    catch (MalformedURLException me)
    {
      me.printStackTrace();
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return threadPoolMap;
  }

  /**
   * An http or https location is opened as a URL stream and anything else as a local file, both
   * decoded with the platform default charset.
   */
  private static BufferedReader getReader(String resource) throws Exception
  {

    BufferedReader in = null;

    // Other URL schemes fall through to the file check and usually fail it.
    if (resource.startsWith("http://") || resource.startsWith("https://"))
    {
      URL url = new URL(resource);
      in = new BufferedReader(new InputStreamReader(url.openStream()));
    }
    else if(new File(resource).exists())
    {
      in = new BufferedReader(new InputStreamReader(new FileInputStream(resource)));
    }
    else
    {
      System.err.println("Report location not found: " + resource);
      // The JVM exits here, so callers never receive a null reader.
      System.exit(1);
    }

    return in;
  }

  /**
   * Groups prstat rows by service, storing one PRStatData per row, which main counts as one box.
   * On an exception it returns whatever was read before it.
   */
  private static HashMap<String, ArrayList<PRStatData>> getPrstatPerService(String resource)
  {
    HashMap<String, ArrayList<PRStatData>> prstatMap = new HashMap<String, ArrayList<PRStatData>>();

    try
    {
      BufferedReader in = getReader(resource);

      String inputLine;

      int appIndex = 0;
      int numCoresIndex = 0;
      int maxCpuIndex = 0;

      inputLine = in.readLine();
      if (inputLine != null)
      {
        //process the first line and figure out the headers

        String[] headers = inputLine.split(",");

        int i = 0;
        for (String s : headers)
        {
          if (STR_SERVICE.equals(s))
          {
            appIndex = i;
          }
          else if (STR_MAX_CPU.equals(s))
          {
            maxCpuIndex = i;
          }
          else if (STR_NUM_CORES.equals(s))
          {
            numCoresIndex = i;
          }

          i++;
        }
      }

      while ((inputLine = in.readLine()) != null)
      {
        String[] fields = inputLine.split(",");
        String service;
        float cpu;
        int numCores;
        try
        {
          service = fields[appIndex];
          cpu = new Float(fields[maxCpuIndex]);
          // Parsed as an Integer, so a core count such as "8.0" throws and the row is skipped.
          numCores = new Integer(fields[numCoresIndex]);
        }
        catch (RuntimeException e)
        {
          System.out.println("Skipping malformed prstat row: " + inputLine);
          continue;
        }

        ArrayList<PRStatData> list;

        if (prstatMap.containsKey(service))
        {
          list = prstatMap.get(service);
        }
        else
        {
          list = new ArrayList<PRStatData>();
        }

        list.add(new PRStatData(numCores, cpu));
        // For an existing service this put stores the same list again; for a new one it adds the
        // list to the map.
        prstatMap.put(service, list);
      }

    }
    catch (MalformedURLException me)
    {
      me.printStackTrace();
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    System.out.println(prstatMap);
    return prstatMap;
  }

  /**
   * Groups public-access rows by the service name taken from the log key's suffix, storing
   * throughput and median response time. The rows are averaged later in main.
   */
  private static HashMap<String, ArrayList<PAData>> getpaStatsPerService(String resource)
  {
    HashMap<String, ArrayList<PAData>> paData = new HashMap<String, ArrayList<PAData>>();
    try
    {
      BufferedReader in = getReader(resource);

      String inputLine;

      int appIndex = 0;
      int thruputIndex = 0;
      int rtIndex = 0;

      inputLine = in.readLine();
      if (inputLine != null)
      {
        //process the first line and figure out the headers

        String[] headers = inputLine.split(",");

        int i = 0;
        for (String s : headers)
        {
          if (STR_LOG_KEY.equals(s))
          {
            appIndex = i;
          }
          else if (STR_THROUGHPUT.equals(s))
          {
            thruputIndex = i;
          }
          else if (STR_MEDIAN.equals(s))
          {
            rtIndex = i;
          }

          i++;
        }
      }

      while ((inputLine = in.readLine()) != null)
      {
        String[] fields = inputLine.split(",");

        // This index is outside the try below, so a row too short for the key column ends all
        // reading; the exception is caught further down and the rows stored so far are returned.
        String s = fields[appIndex];
        String service = null;
        // The check uses > 0, so a key that starts with the suffix does not match. The
        // _full_public_access test must come first, because _public_access also matches it and
        // would leave "_full" in the name. Keys with neither suffix are stored under a null
        // service.
        if (s.indexOf("_full_public_access") > 0)
        {
          System.out.println(s + "  -" + fields[appIndex].indexOf("_full_public_access"));
          service = fields[appIndex].substring(0, fields[appIndex].indexOf("_full_public_access"));
        }
        else if (s.indexOf("_public_access") > 0)
        {
          System.out.println(s + "  -" + fields[appIndex].indexOf("_public_access"));
          service = fields[appIndex].substring(0, fields[appIndex].indexOf("_public_access"));
        }
        float thruput;
        float rt;
        try
        {
          thruput = new Float(fields[thruputIndex]);
          rt = new Float(fields[rtIndex]);
        }
        catch (RuntimeException e)
        {
          System.out.println("Skipping malformed public access row: " + inputLine);
          continue;
        }

        ArrayList<PAData> list;

        // HashMap allows a null key, so every row without either suffix goes into one shared list.
        if (paData.containsKey(service))
        {
          list = paData.get(service);
        }
        else
        {
          list = new ArrayList<PAData>();
        }

        list.add(new PAData(thruput, rt));
        paData.put(service, list);
      }

    }
    catch (MalformedURLException me)
    {
      me.printStackTrace();
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    System.out.println(paData);
    return paData;
  }

}
