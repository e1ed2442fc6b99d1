/*
 * A service-to-service call record bucketed by minute, deserialized by Jackson, whose metrics
 * arrive as name/value string pairs. processedMetrics turns those strings into a typed metrics
 * object. It reads count, mean, median, min, max and the 90th, 95th and 99th percentiles by their
 * names in CallGraphConstants, and fills in a default for any value that is missing or does not
 * parse.
 */
package com.linkedin.performance.callgraph;

import static com.linkedin.performance.callgraph.CallGraphConstants.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallInfoWithTime {
  private String fromService = null;
  private String toService = null;
  private String toMachine = null;
  private String fromMachine = null;
  private List<CallMetrics> metrics = null;
  /**
   * Stays -1 when the JSON has no minuteBucket field, so -1 means that no bucket was given.
   */
  private long minuteBucket = -1;

  public String getFromMachine() {
    return fromMachine;
  }

  public void setFromMachine(String fromMachine) {
    this.fromMachine = fromMachine;
  }

  public String getFromService() {
    return fromService;
  }

  public void setFromService(String fromService) {
    this.fromService = fromService;
  }

  public String getToService() {
    return toService;
  }

  public void setToService(String toService) {
    this.toService = toService;
  }

  public String getToMachine() {
    return toMachine;
  }

  public void setToMachine(String toMachine) {
    this.toMachine = toMachine;
  }

  public List<CallMetrics> getMetrics() {
    return metrics;
  }

  public void setMetrics(List<CallMetrics> metrics) {
    this.metrics = metrics;
  }

  public long getMinuteBucket() {
    return minuteBucket;
  }

  public void setMinuteBucket(long minuteBucket) {
    this.minuteBucket = minuteBucket;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("CALL:\n");
    sb.append("\t").append("fromService: ").append(fromService).append("\n");
    sb.append("\t").append("toService: ").append(toService).append("\n");
    sb.append("\t").append("toMachine: ").append(toMachine).append("\n");
    sb.append("\t").append("fromMachine: ").append(fromMachine).append("\n");
    sb.append("\t").append("minuteBucket: ").append(minuteBucket).append("\n");
    sb.append("\t").append("metrics: ").append(metrics).append("\n");
    return sb.toString();
  }

  /**
   * Throws NullPointerException if metrics was never set, because the for-each loop starts at
   * once. When two entries share a name, the later one overwrites the earlier one in the map.
   * ERROR_COUNT is not read here.
   */
  public Metrics processedMetrics() {
    Map<String, String> mp = new HashMap<String, String>();
    for(CallMetrics cm : metrics) {
      mp.put(cm.getName(), cm.getValue());
    }

    GenericMetrics gm = new GenericMetrics();

    // Count is parsed as a double and then truncated to int, so "250.9" gives 250, and a value
    // above the int range becomes Integer.MAX_VALUE. A missing or unparseable count leaves 0.
    int count = 0;
    if(mp.containsKey(REQUEST_COUNT)) {
      try {
        count = (int)Double.parseDouble(mp.get(REQUEST_COUNT).trim());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    gm.setCount(count);

    // Each latency field defaults to -1. That value is kept when the name is absent, when the text
    // is not a number, or when the stored value is null: the trim then throws, and the catch
    // handles it like bad text. The stack trace is printed and processing goes on with the next
    // field.
    double median = -1;
    if(mp.containsKey(PERCENTILE_50_LATENCY)) {
      try {
        median = Double.parseDouble(mp.get(PERCENTILE_50_LATENCY).trim());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    gm.setMedian(median);

    double mean = -1;
    if(mp.containsKey(AVERAGE_LATENCY)) {
      try {
        mean = Double.parseDouble(mp.get(AVERAGE_LATENCY).trim());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    gm.setMean(mean);

    double nintyPercentile = -1;
    if(mp.containsKey(PERCENTILE_90_LATENCY)) {
      try {
        nintyPercentile = Double.parseDouble(mp.get(PERCENTILE_90_LATENCY).trim());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    gm.setNintyPercentile(nintyPercentile);

    double nintyFivePercentile = -1;
    if(mp.containsKey(PERCENTILE_95_LATENCY)) {
      try {
        nintyFivePercentile = Double.parseDouble(mp.get(PERCENTILE_95_LATENCY).trim());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    gm.setNintyFivePercentile(nintyFivePercentile);

    double nintyNinePercentile = -1;
    if(mp.containsKey(PERCENTILE_99_LATENCY)) {
      try {
        nintyNinePercentile = Double.parseDouble(mp.get(PERCENTILE_99_LATENCY).trim());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    gm.setNintyNinePercentile(nintyNinePercentile);

    double min = -1;
    if(mp.containsKey(MIN_LATENCY)) {
      try {
        min = Double.parseDouble(mp.get(MIN_LATENCY).trim());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    gm.setMin(min);

    double max = -1;
    if(mp.containsKey(MAX_LATENCY)) {
      try {
        max = Double.parseDouble(mp.get(MAX_LATENCY).trim());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    gm.setMax(max);

    // For example, the pairs REQUEST_COUNT "12" and AVERAGE_LATENCY " 8.5 " give count 12, mean
    // 8.5, and -1 for each of the other latency fields.
    return gm;
  }
}
