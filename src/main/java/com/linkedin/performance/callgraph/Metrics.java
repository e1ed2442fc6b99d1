/*
 * Contract for combinable call metrics: count, time window in seconds, merging, and a string-list
 * view.
 */
package com.linkedin.performance.callgraph;

import java.util.Collection;
import java.util.List;

public interface Metrics {

  Metrics add(Metrics m);

  Metrics add(Collection<Metrics> l);

  List<String> asList();

  int getCount();

  void setCount(int count);

  int getTimeWindowInSeconds();

  void setTimeWindowInSeconds(int timeWindowInSeconds);
}
