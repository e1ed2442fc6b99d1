/*
 * Contract for dividing splits among named nodes, one split at a time or by service group,
 * returning each node's assigned Work.
 */
package com.linkedin.performance.fetcher.partitioner;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface Partitioner
{
  public Map<String, Work> partition(Collection<Split> splits, List<String> nodes) throws Exception;
  public Map<String, Work> partitionByService(List<ServiceSplit> splits, List<String> nodes) throws Exception;
}
