package com.linkedin.performance.callgraph;

import java.util.List;

/**
 * Incoming and outgoing API metrics of the services of one page key; row 0 of each table is the header.
 */
public class LiPagekeyDetails extends AbstractDetails {
  /**
   * Both tables stay null until set. Once set, a reader skips row 0, the header, to reach the
   * data.
   */
  private List<List<String>> incomingDetails = null;
  private List<List<String>> outgoingDetails = null;

  public List<List<String>> getIncomingDetails() {
    return incomingDetails;
  }

  public void setIncomingDetails(List<List<String>> incomingDetails) {
    this.incomingDetails = incomingDetails;
  }

  public List<List<String>> getOutgoingDetails() {
    return outgoingDetails;
  }

  public void setOutgoingDetails(List<List<String>> outgoingDetails) {
    this.outgoingDetails = outgoingDetails;
  }
}
