/*
 * Recommends a thread pool size per service from its per-host throughput, mean latency and CPU
 * use. recommend first fills _info from the public-access summary, then adds the highest prstats
 * CPU for services already present, then writes a sorted CSV with one row per service. The size is
 * computed while each row is turned into text, so it is never stored. Errors in either input pass
 * are printed and swallowed, leaving fewer rows or a CPU of 0.
 */
package com.linkedin.performance.configrecommendation;

import com.linkedin.performance.loganalysis2.GenericCsvParser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ThreadPoolRecommender implements ConfigRecommender
{
  /**
   * Extra threads added on top of the computed estimate in recommendThreadPool.
   */
  private static final int FUDGE_FACTOR = 3;

  /**
   * Keyed by extracted service name; a later row for the same name replaces the earlier one.
   */
  private final ConcurrentMap<String, ThreadPoolInfo> _info = new ConcurrentHashMap<String, ThreadPoolInfo>();

  /**
   * <ol>
   * <li>Retrieves data from two input files: public_access_summary and prstats</li>
   * <li>Computes the thread pool size for max cpu</li>
   * <li>Generates the recommendations in the output file</li>
   * </ol>
   */
  @Override
  public void recommend(Map<String, String> inputData, Map<String, String> output) throws Exception
  {
    retrieveFromPublicAccessLog(inputData);
    // The public-access pass must come first, since this pass only updates existing entries.
    retrieveFromPrstat(inputData);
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
            float meanLatency = Float.parseFloat(gcp.getDataForColumn("Mean (ms)", i));
            // Throughput becomes per host: 600 req/s on 3 machines gives 200. A zero count yields
            // an infinite or NaN float, not an exception.
            int hostCount = Integer.parseInt(gcp.getDataForColumn("Number of Machines", i));
            //Divide by #of hosts
            throughput = throughput/hostCount;
            ThreadPoolInfo tInfo = new ThreadPoolInfo();
            tInfo.setSvcName(serviceName);
            tInfo.setThroughput(throughput);
            tInfo.setMeanLatency(meanLatency);
            _info.put(serviceName, tInfo);
          }
          catch (NumberFormatException nfe)
          {
            // A row with an unparsable number is skipped; the rest of the file is still read.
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
        // Services not in the public-access summary are ignored.
        if (_info.containsKey(serviceName))
        {
          String cpu = gcp.getDataForColumn("Avg Busy CPU", i);
          try
          {
            ThreadPoolInfo tInfo = _info.get(serviceName);
            // Keeps the highest CPU across rows; starting from 0, only positive readings are
            // stored.
            float existingCpu = tInfo.getCpuUtilization();
            float floatCpu = Float.parseFloat(cpu);
            //If exists with lesser CPU, update the CPU
            if (floatCpu > existingCpu)
            {
              tInfo.setCpuUtilization(floatCpu);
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

  private void writeOutput(Map<String, String> output)
  {
    String outputFile = output.get("threadpool_out");
    // Sorted copy so rows come out in service-name order.
    SortedMap<String, ThreadPoolInfo> outRecco = new TreeMap<String, ThreadPoolInfo>(_info);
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
      // Replaces any earlier contents of the output file.
      writer = new FileWriter(file);
      writer.write(getHeader() + "\n");
      for (Map.Entry<String, ThreadPoolInfo> entry : outRecco.entrySet())
      {
        // toString computes the recommendation as each row is written.
        writer.write(entry.getValue().toString() + "\n");
      }
      writer.flush();
    }
    catch (IOException e)
    {
      // I/O errors are printed, not rethrown.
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
   * Tries _full_public_access before _public_access, which it contains, so
   * orders_full_public_access gives orders rather than orders_full.
   */
  private String extractServiceNameFromPublicAccessSummary(String fullServiceName)
  {
    //format: svcname_full_public_access
    //format: svcname_public_access
    //format: svcname_full

    int idx = fullServiceName.indexOf("_full_public_access");
    if (idx == -1)
    {
      idx = fullServiceName.indexOf("_public_access");
    }
    if (idx == -1)
    {
      idx = fullServiceName.indexOf("_full");
    }
    // A suffix at index 0, or none, leaves the name unchanged.
    if (idx > 0)
    {
      return fullServiceName.substring(0, idx);
    }
    return fullServiceName;
  }

  private String getHeader()
  {
    // Five columns, in the order toString writes them.
    return "Service Name,Throughput (req/s),Mean Response Time (ms),Mean Total Cpu Utilization %,Recommended thread pool size for max Cpu";
  }
  
  
  /**
   * Per-service inputs; the recommendation is derived on demand from them.
   */
  class ThreadPoolInfo
  {
    private String _svcName;
    private float _throughput;
    private float _meanLatency;
    private float _cpuUtilization;

    public String getSvcName()
    {
      return _svcName;
    }

    public void setSvcName(String svcName)
    {
      _svcName = svcName;
    }

    public float getThroughput()
    {
      return _throughput;
    }

    public void setThroughput(float throughput)
    {
      _throughput = throughput;
    }

    public float getMeanLatency()
    {
      return _meanLatency;
    }

    public void setMeanLatency(float meanLatency)
    {
      _meanLatency = meanLatency;
    }

    public float getCpuUtilization()
    {
      return _cpuUtilization;
    }

    public void setCpuUtilization(float cpuUtilization)
    {
      _cpuUtilization = cpuUtilization;
    }
    
    //rps = 1000/latency
    //Throughput(real) = (100/cpu) * throughput
    //thr = rps* num_threads
    //num_threads = thr/rps + 3
    public float recommendThreadPool()
    {
      // Returns -1 for a service lacking a latency or CPU reading, instead of dividing by zero.
      if(_meanLatency == 0 || _cpuUtilization == 0)
      {
        return -1;
      }
      // Per-thread rate is 1000 / latency, and throughput is scaled linearly to 100% CPU: latency
      // 50 ms gives 20 req/s per thread, CPU 40 and throughput 200 give 500 req/s, so 500 / 20 + 3
      // = 28. The result is a float and is not rounded.
      float rps = 1000 / _meanLatency;
      float maxCpuRps = 100/_cpuUtilization*_throughput;
      
      float reco = maxCpuRps/rps + FUDGE_FACTOR;
      return reco;
    }

    @Override
    public String toString()
    {
      // Recomputes recommendThreadPool on every call.
      return _svcName + "," + _throughput + "," + _meanLatency + "," + _cpuUtilization + ","+ recommendThreadPool();
    }
  }
}
