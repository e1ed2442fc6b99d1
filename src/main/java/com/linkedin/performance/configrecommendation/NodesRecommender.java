/*
 * Estimates how many nodes each service needs to carry a target CPU load. recommend reads three
 * CSV inputs into _info keyed by service name, then the desired CPU percentage and the call-graph
 * duration, then writes one CSV row per service. The public-access summary creates the entries,
 * and the prstats and call-graph passes only enrich services already present, so that file must be
 * read first. NodesInfo is an inner class so recommendNodes can read the outer _desiredCPU and
 * _callgraphDuration, which must be set before writeOutput runs. Each input pass prints and
 * swallows its own errors, so a bad file leaves fewer or emptier rows.
 */
package com.linkedin.performance.configrecommendation;

import com.linkedin.performance.loganalysis2.GenericCsvParser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class NodesRecommender implements ConfigRecommender
{

  /**
   * Milliseconds, from callgraph_start_time to callgraph_end_time.
   */
  private long _callgraphDuration;
  /**
   * Target CPU percentage from callgraph_cpu; read by getHeader and by each
   * NodesInfo.recommendNodes.
   */
  private int _desiredCPU;
  /**
   * Per-service data keyed by the extracted service name; filled by the three retrieve passes,
   * then copied and sorted for output.
   */
  private final ConcurrentMap<String, NodesInfo> _info = new ConcurrentHashMap<String, NodesInfo>();

  /**
   * <ol>
   * <li>Retrieves data from three input files: public_access_summary, prstats and the call graph</li>
   * <li>Computes the number of nodes required for the desired cpu</li>
   * <li>Generates the recommendations in the output file</li>
   * </ol>
   */
  @Override
  public void recommend(Map<String, String> inputData, Map<String, String> output) throws Exception
  {
    retrieveFromPublicAccessLog(inputData);
    retrieveFromPrstat(inputData);
    retrieveFromCallGraph(inputData);
    // Parsed after the inputs are read; a missing or non-integer value throws
    // NumberFormatException out of recommend, so no output file is written.
    _desiredCPU = Integer.parseInt(inputData.get("callgraph_cpu"));
    // A time that does not match the pattern throws ParseException here, also before anything is
    // written.
    _callgraphDuration = calculateCallgraphDuration(inputData);
    writeOutput(output);
  }

  private void retrieveFromPublicAccessLog(Map<String, String> inputData)
  {
    String publicAccessFile = inputData.get("public_access_in");
    try
    {
      GenericCsvParser gcp = new GenericCsvParser(publicAccessFile);
      gcp.process();
      int rows = gcp.getNumberOfRows();
      for (int i = 0; i < rows; i++)
      {
        String serviceName = extractServiceNameFromPublicAccessSummary(gcp.getDataForColumn("Source", i));
        if (serviceName != null)
        {
          try
          {
            float throughput = Float.parseFloat(gcp.getDataForColumn("Throughput (req/s)", i));
            float count = Float.parseFloat(gcp.getDataForColumn("Count", i));
            // Throughput is turned into a per-host figure: 600 req/s over 3 machines gives 200. A
            // zero host count gives an infinite or NaN float rather than an exception.
            int hostCount = Integer.parseInt(gcp.getDataForColumn("Number of Machines", i));
            // Divide by #of hosts
            throughput = throughput / hostCount;
            NodesInfo nInfo = new NodesInfo();
            nInfo.setSvcName(serviceName);
            nInfo.setThroughput(throughput);
            // Rows with the same service name replace each other in _info, so the last one wins.
            _info.put(serviceName, nInfo);
          }
          catch (NumberFormatException nfe)
          {
            nfe.printStackTrace();
            System.out.println("serviceName:" + serviceName + ":" + nfe);
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any other failure, such as an unreadable file, ends the whole pass after printing; rows
      // already stored stay in _info.
      e.printStackTrace();
      System.out.println(e);
    }
  }

  private void retrieveFromPrstat(Map<String, String> inputData)
  {
    String prstatsFile = inputData.get("prstats_in");
    try
    {
      GenericCsvParser gcp = new GenericCsvParser(prstatsFile);
      gcp.process();
      int rows = gcp.getNumberOfRows();
      for (int i = 0; i < rows; i++)
      {
        String serviceName = gcp.getDataForColumn("Service", i);
        // Rows for services absent from the public-access summary are ignored.
        if (_info.containsKey(serviceName))
        {
          String cpu = gcp.getDataForColumn("Avg Busy CPU", i);
          try
          {
            NodesInfo nInfo = _info.get(serviceName);
            // Keeps the highest Avg Busy CPU seen across rows for the service; since the field
            // starts at 0, only positive readings are ever stored.
            float existingCpu = nInfo.getCpuUtilization();
            float floatCpu = Float.parseFloat(cpu);
            // If exists with lesser CPU, update the CPU
            if (floatCpu > existingCpu)
            {
              nInfo.setCpuUtilization(floatCpu);
            }
          }
          catch (NumberFormatException nfe)
          {
            System.out.println("serviceName:" + serviceName + ":" + nfe);
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Adds up the Calls of every call-graph row whose last frame names a service already in _info.
   */
  private void retrieveFromCallGraph(Map<String, String> inputData)
  {
    String callGraphFile = inputData.get("callgraph_in");
    try
    {
      GenericCsvParser gcp = new GenericCsvParser(callGraphFile);
      gcp.process();
      List<String> frameColumns = new ArrayList<String>();
      int cnt = 1;
      // Frame columns are found as Frame1, Frame2 and so on, stopping at the first number with no
      // column, so a gap hides later frames.
      while (gcp.hasColumn("Frame" + cnt))
      {
        frameColumns.add("Frame" + cnt);
        cnt++;
      }
      int rows = gcp.getNumberOfRows();
      for (int i = 0; i < rows; i++)
      {
        String serviceName = extractServiceNameFromCallGraph(frameColumns, gcp, i);

        // The summed Calls become the call-graph throughput that recommendNodes divides the load
        // by.
        if (_info.containsKey(serviceName))
        {
          String calls = gcp.getDataForColumn("Calls", i);
          try
          {
            NodesInfo nInfo = _info.get(serviceName);
            // Calls must parse as an int; a value such as 12.0 fails and only that row is skipped.
            nInfo.setCallGraphThroughput(Integer.parseInt(calls) + nInfo.getCallGraphThroughput());
          }
          catch (NumberFormatException nfe)
          {
            System.out.println("serviceName:" + serviceName + ":" + nfe);
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

  }

  private void writeOutput(Map<String, String> output)
  {
    String outputFile = output.get("nodes_out");
    // The sorted copy puts output rows in service-name order.
    SortedMap<String, NodesInfo> outRecco = new TreeMap<String, NodesInfo>(_info);
    Writer writer = null;
    try
    {
      File file = new File(outputFile);
      if (!file.exists())
      {
        File parent = file.getParentFile();
        if (parent != null)
        {
          parent.mkdirs();
        }
        file.createNewFile();
      }
      // FileWriter replaces any previous contents of the output file.
      writer = new FileWriter(file);
      writer.write(getHeader() + "\n");
      for (Map.Entry<String, NodesInfo> entry : outRecco.entrySet())
      {
        NodesInfo nodeInfo = entry.getValue();
        // recommendNodes runs only here, so it sees the final _desiredCPU and _callgraphDuration
        // set by recommend.
        nodeInfo.recommendNodes();
        writer.write(nodeInfo.toString() + "\n");
      }
      writer.flush();
    }
    catch (IOException e)
    {
      // Write errors are printed, not rethrown, so recommend still returns normally.
      e.printStackTrace();
    }
    finally
    {
      if (writer != null)
      {
        try
        {
          writer.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * The call graph's duration in milliseconds.
   */
  private long calculateCallgraphDuration(Map<String, String> inputData) throws ParseException
  {
    String startTime = inputData.get("callgraph_start_time");
    String endTime = inputData.get("callgraph_end_time");
    DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    Date start = format.parse(startTime);
    Date end = format.parse(endTime);
    // With the yyyy/MM/dd HH:mm:ss pattern, 10:00:00 to 10:01:30 on the same day gives 90000; an
    // end before the start gives a negative duration.
    return end.getTime() - start.getTime();
  }

  /**
   * Strips the first suffix found, trying _full_public_access before _public_access because the
   * latter is contained in it: orders_full_public_access, orders_public_access and orders_full all
   * give orders.
   */
  private String extractServiceNameFromPublicAccessSummary(String fullServiceName)
  {
    // format: svcname_full_public_access
    // format: svcname_public_access
    // format: svcname_full

    int idx = fullServiceName.indexOf("_full_public_access");
    if (idx == -1)
    {
      idx = fullServiceName.indexOf("_public_access");
    }
    if (idx == -1)
    {
      idx = fullServiceName.indexOf("_full");
    }
    // A suffix found at index 0, or none at all, leaves the name unchanged.
    if (idx > 0)
    {
      return fullServiceName.substring(0, idx);
    }
    return fullServiceName;
  }

  /**
   * Uses the last non-blank frame before the first blank one; if the first colon comes before the
   * first dot it returns the text between them, so a:orders.get gives orders, otherwise the frame
   * is returned whole. A row with no frames gives the empty string.
   */
  private String extractServiceNameFromCallGraph(List<String> frameColums, GenericCsvParser gcp, int row)
  {
    String fullServiceName = "";
    for (String column : frameColums)
    {
      String tmpSvcName = gcp.getDataForColumn(column, row);
      if (tmpSvcName == null || tmpSvcName.trim().length() == 0)
      {
        break;
      }
      fullServiceName = tmpSvcName;
    }

    int colon = fullServiceName.indexOf(":");
    int dot = fullServiceName.indexOf(".");
    if (colon >= 0 && dot > colon)
    {
      return fullServiceName.substring(colon + 1, dot);
    }
    return fullServiceName;
  }

  private String getHeader()
  {
    // The header text embeds _desiredCPU, so it must be set before this is called.
    return "Service Name,Load at " + _desiredCPU
        + "% CPU for the duration of callgraph,Total #of calls from Call Graph,#of nodes required";
  }

  /**
   * Per-service figures; inner so recommendNodes can use the outer recommender's desired CPU and
   * call-graph duration.
   */
  class NodesInfo
  {
    private String _svcName;
    private float _callGraphThroughput;
    private float _throughput;
    private float _cpuUtilization;

    // Calculated later
    private float _load;
    /**
     * _load and _nodes stay 0 until recommendNodes runs; -1 in _nodes means no estimate.
     */
    private float _nodes;

    public String getSvcName()
    {
      return _svcName;
    }

    public void setSvcName(String svcName)
    {
      _svcName = svcName;
    }

    public float getCallGraphThroughput()
    {
      return _callGraphThroughput;
    }

    public void setCallGraphThroughput(float callGraphThroughput)
    {
      _callGraphThroughput = callGraphThroughput;
    }

    public float getThroughput()
    {
      return _throughput;
    }

    public void setThroughput(float throughput)
    {
      _throughput = throughput;
    }

    public float getCpuUtilization()
    {
      return _cpuUtilization;
    }

    public void setCpuUtilization(float cpuUtilization)
    {
      _cpuUtilization = cpuUtilization;
    }

    public void recommendNodes()
    {
      if (_cpuUtilization > 0)
      {
        // Scales per-host throughput linearly to the desired CPU, then multiplies by whole seconds
        // of the call graph: desired 80, CPU 40 and throughput 200 give 400 req/s, and 60000 ms
        // gives 60 s and a load of 24000. The long division truncates, so 90500 ms counts as 90 s.
        float _desiredThroughput = _desiredCPU / _cpuUtilization * _throughput;
        _load = _desiredThroughput * (_callgraphDuration / 1000);
      }
      // With no positive CPU reading the load stays 0 and the row reports -1.
      if (_load == 0)
      {
        _nodes = -1;
        return;
      }
      // Load over total call-graph calls: 24000 / 12000 gives 2 nodes. With zero calls and a
      // nonzero load the float division gives Infinity, not an exception.
      _nodes = _load / _callGraphThroughput;
      _nodes = (_nodes == 0) ? -1 : _nodes;
    }

    @Override
    public String toString()
    {
      // Field order matches the four columns of getHeader.
      return _svcName + "," + _load + "," + _callGraphThroughput + "," + _nodes;
    }
  }
}
