/*
 * Holds per-pagekey API and call counts, latencies and two derived ratios, and renders them as one
 * eight-cell table row. Each ratio getter computes its value from the counts on first use and
 * caches it in its field. A value written through a ratio setter replaces that computation. The
 * row builder reads every value through the getters, so it triggers these cached ratios.
 */
package com.linkedin.performance.callgraph;

import com.linkedin.performance.loadgenerator.PerformanceManager;

import java.util.ArrayList;
import java.util.List;

public class PageKeyStats {

  private int uniqueIncomingApis = 0;
  private int uniqueOutgoingApis = 0;
  private int incomingCallCount = 0;
  private int outgoingCallCount = 0;

  private double incomingLatency = 0;
  private double outgoingLatency = 0;

  /**
   * Zero means "not computed yet". A positive value, whether cached or set directly, is returned
   * as is, even if the counts change later.
   */
  private double outgoingToIncomingCallRatio = 0.0;
  private double outgoingToIncomingApiRatio = 0.0;

  /**
   * Returns 0.0 without caching when either unique API count is zero. Example: 6 outgoing over 3
   * incoming APIs caches and returns 2.0.
   */
  public double getOutgoingToIncomingApiRatio() {
    if (this.outgoingToIncomingApiRatio > 0) {
      return this.outgoingToIncomingApiRatio;
    }

    if (this.uniqueIncomingApis == 0 || this.uniqueOutgoingApis == 0) {
      return 0.0;
    }

    this.outgoingToIncomingApiRatio = (double) this.uniqueOutgoingApis / (double) this.uniqueIncomingApis;

    return this.outgoingToIncomingApiRatio;
  }

  public void setOutgoingToIncomingApiRatio(double outgoingToIncomingApiRatio) {
    this.outgoingToIncomingApiRatio = outgoingToIncomingApiRatio;
  }

  /**
   * Same caching rule as the API ratio, using call counts: 50 outgoing calls over 10 incoming
   * calls caches 5.0; a zero count on either side returns 0.0 and leaves the field unset.
   */
  public double getOutgoingToIncomingCallRatio() {
    if (this.outgoingToIncomingCallRatio > 0) {
      return this.outgoingToIncomingCallRatio;
    }

    if (this.incomingCallCount == 0 || this.outgoingCallCount == 0) {
      return 0.0;
    }

    this.outgoingToIncomingCallRatio = (double) this.outgoingCallCount / (double) this.incomingCallCount;

    return this.outgoingToIncomingCallRatio;
  }

  public void setOutgoingToIncomingCallRatio(double outgoingToIncomingCallRatio) {
    this.outgoingToIncomingCallRatio = outgoingToIncomingCallRatio;
  }

  public double getIncomingLatency() {
    return incomingLatency;
  }

  public void setIncomingLatency(double incomingLatency) {
    this.incomingLatency = incomingLatency;
  }

  public double getOutgoingLatency() {
    return outgoingLatency;
  }

  public void setOutgoingLatency(double outgoingLatency) {
    this.outgoingLatency = outgoingLatency;
  }

  public int getUniqueIncomingApis() {
    return uniqueIncomingApis;
  }

  public void setUniqueIncomingApis(int uniqueIncomingApis) {
    this.uniqueIncomingApis = uniqueIncomingApis;
  }

  public int getUniqueOutgoingApis() {
    return uniqueOutgoingApis;
  }

  public void setUniqueOutgoingApis(int uniqueOutgoingApis) {
    this.uniqueOutgoingApis = uniqueOutgoingApis;
  }

  public int getIncomingCallCount() {
    return incomingCallCount;
  }

  public void setIncomingCallCount(int incomingCallCount) {
    this.incomingCallCount = incomingCallCount;
  }

  public int getOutgoingCallCount() {
    return outgoingCallCount;
  }

  public void setOutgoingCallCount(int outgoingCallCount) {
    this.outgoingCallCount = outgoingCallCount;
  }

  /**
   * Cell order: unique incoming APIs, unique outgoing APIs, incoming calls, outgoing calls,
   * incoming latency, outgoing latency, API ratio, call ratio.
   */
  public List<String> asList() {
    List<String> result = new ArrayList<String>();
    result.add("" + getUniqueIncomingApis());
    result.add("" + getUniqueOutgoingApis());
    result.add("" + getIncomingCallCount());
    result.add("" + getOutgoingCallCount());
    // Boxing the zero as Double gives both ternary branches an Object type, so a zero latency
    // prints as "0.0"; any other value goes through the three-digit truncation helper.
    result.add(
        "" + (getIncomingLatency() == 0.0 ? (Double) getIncomingLatency() : PerformanceManager
            .truncateNumberToThreeDigitsStr(getIncomingLatency())));
    result.add(
        "" + (getOutgoingLatency() == 0.0 ? (Double) getOutgoingLatency() : PerformanceManager
            .truncateNumberToThreeDigitsStr(getOutgoingLatency())));

    // A zero ratio is boxed as Integer, so it prints as "0" rather than "0.0".
    double atmp = getOutgoingToIncomingApiRatio();
    result.add(
        "" + (atmp == 0.0 ? (Integer) 0 : PerformanceManager.truncateNumberToThreeDigitsStr
            (atmp)));
    double tmp = getOutgoingToIncomingCallRatio();
    result.add(
        "" + (tmp == 0.0 ? (Integer) 0 : PerformanceManager.truncateNumberToThreeDigitsStr
            (tmp)));
    return result;
  }
}
