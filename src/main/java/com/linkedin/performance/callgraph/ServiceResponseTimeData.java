/*
 * Groups response-time Metrics by host and then by minute bucket, keeping every sample for a
 * bucket in a list. A caller can get a time series for one host or merge all hosts into one. The
 * nested SRTDat holds each host's bucket map and performs the merge.
 */
package com.linkedin.performance.callgraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceResponseTimeData {

  private Map<String, SRTDat> hostLatency = new HashMap<String, SRTDat>();

  /**
   * Creates the host's SRTDat the first time that host is seen; later samples are appended to it.
   */
  public void addData(String host, long minuteBucket, Metrics metrics) {
    if (hostLatency.containsKey(host)) {
      SRTDat s = hostLatency.get(host);
      s.addData(minuteBucket, metrics);
    } else {
      SRTDat s = new SRTDat();
      s.addData(minuteBucket, metrics);
      hostLatency.put(host, s);
    }
  }

  public Set<String> getAllHosts() {
    return hostLatency.keySet();
  }

  /**
   * Merges every host's buckets. Example: host A with bucket 5 holding [m1] and host B with bucket
   * 5 holding [m2] give bucket 5 holding [m1, m2]. With no hosts the series is built from an empty
   * SRTDat.
   */
  public TimeSeriesData getOverallTimeSeriesData() {
    TimeSeriesData result = null;
    List<SRTDat> l = new ArrayList<SRTDat>();

    for (String key : hostLatency.keySet()) {
      l.add(hostLatency.get(key));
    }

    SRTDat s = SRTDat.add(l);
    result = new TimeSeriesData(s);

    return result;
  }

  /**
   * Returns null for a host that has never received data.
   */
  public TimeSeriesData getOverallTimeSeriesData(String host) {
    if (hostLatency.containsKey(host)) {
      return new TimeSeriesData(hostLatency.get(host));
    }

    return null;
  }

  public static class SRTDat {

    private Map<Long, List<Metrics>> data = new HashMap<Long, List<Metrics>>();

    public Map<Long, List<Metrics>> getData() {
      return data;
    }

    public void setData(Map<Long, List<Metrics>> data) {
      this.data = data;
    }

    /**
     * Samples added to the same bucket keep their arrival order, and duplicates are kept.
     */
    public void addData(long minuteBucket, Metrics m) {
      if (data.containsKey(minuteBucket)) {
        data.get(minuteBucket).add(m);
      } else {
        List<Metrics> l = new ArrayList<Metrics>();
        l.add(m);

        data.put(minuteBucket, l);
      }
    }

    /**
     * Returns null for a null list. Each bucket list is copied into a new list, so adding to the
     * merged result does not change the inputs, though the Metrics objects themselves are shared.
     */
    public static SRTDat add(List<SRTDat> l) {
      if (l == null) {
        return null;
      }

      SRTDat result = new SRTDat();

      for (SRTDat s : l) {
        for (Long key : s.data.keySet()) {
          List<Metrics> lm = s.data.get(key);
          if (result.data.containsKey(key)) {
            result.data.get(key).addAll(lm);
          } else {
            List<Metrics> lma = new ArrayList<Metrics>();
            lma.addAll(lm);
            result.data.put(key, lma);
          }
        }
      }

      return result;
    }
  }
}
