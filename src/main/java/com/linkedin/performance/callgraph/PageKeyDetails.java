/*
 * Per-pagekey record of its service list and of incoming and outgoing metrics, nested as service
 * to API to Metrics, plus tabular call details. calculateCallRatios derives, for each service
 * present in both directions, the ratio of incoming to outgoing call counts. It stores the results
 * in callRatios, which only that method writes.
 */
package com.linkedin.performance.callgraph;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageKeyDetails extends AbstractDetails {

  private String name = null;
  private List<String> services = null;
  private Map<String, Map<String, Metrics>> incomingDetails = null;
  private Map<String, Map<String, Metrics>> outgoingDetails = null;
  /**
   * Keyed by service name; starts empty and only gains entries, so a repeated calculation
   * overwrites existing keys and never removes any.
   */
  private Map<String, Double> callRatios = new HashMap<String, Double>();
  private List<List<String>> callDetails = null;

  public List<List<String>> getCallDetails() {
    return callDetails;
  }

  public void setCallDetails(List<List<String>> callDetails) {
    this.callDetails = callDetails;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<String> getServices() {
    return services;
  }

  public void setServices(List<String> services) {
    this.services = services;
  }

  public Map<String, Map<String, Metrics>> getIncomingDetails() {
    return incomingDetails;
  }

  public void setIncomingDetails(Map<String, Map<String, Metrics>> incomingDetails) {
    this.incomingDetails = incomingDetails;
  }

  public Map<String, Map<String, Metrics>> getOutgoingDetails() {
    return outgoingDetails;
  }

  public void setOutgoingDetails(Map<String, Map<String, Metrics>> outgoingDetails) {
    this.outgoingDetails = outgoingDetails;
  }

  /**
   * Both detail maps must be set before this runs. Services found only in the incoming map are
   * skipped.
   */
  public void calculateCallRatios() {
    for (String s : incomingDetails.keySet()) {
      if (outgoingDetails.containsKey(s)) {
        Map<String, Metrics> inInfo = incomingDetails.get(s);
        Map<String, Metrics> outInfo = outgoingDetails.get(s);

        int inCnt = 0;
        int outCnt = 0;
        // Counts are summed across every API of the service. Example: incoming 3 and 5 against
        // outgoing 4 gives 8 / 4 = 2.0.
        for (String api : inInfo.keySet()) {
          inCnt = inCnt + inInfo.get(api).getCount();
        }

        for (String api : outInfo.keySet()) {
          outCnt = outCnt + outInfo.get(api).getCount();
        }

        // A zero outgoing total stores nothing for that service, which avoids a division by zero.
        if (outCnt > 0) {
          callRatios.put(s, (double) inCnt / (double) outCnt);
        }
      }
    }
  }

  public void diff(PageKeyDetails baseline) {

  }
}
