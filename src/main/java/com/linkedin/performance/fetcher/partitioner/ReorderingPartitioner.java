package com.linkedin.performance.fetcher.partitioner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Greedy largest-first balancing. Units are taken in descending size and each goes to the node
 * with the least assigned bytes so far.
 */
public class ReorderingPartitioner implements Partitioner
{
  @Override
  public Map<String, Work> partition(Collection<Split> splits, List<String> nodes) throws Exception
  {
    List<Split> newSplits = new ArrayList<Split>(splits);
    Collections.sort(newSplits);
    splits = newSplits;
    
    // A node is removed and re-added around each add, because a PriorityQueue does not reorder an
    // element whose key changes while queued.
    PriorityQueue<ReordererHolder> list = new PriorityQueue<ReordererHolder>();
    for (String node : nodes)
    {
      list.add(new ReordererHolder(node));
    }
    
    for (Split split : splits)
    {
      // With an empty node list, poll returns null and this throws NullPointerException once any
      // split exists.
      ReordererHolder rh = list.poll();
      rh.delegate.add(split);
      list.add(rh);
    }
    
    Map<String, Work> ret = new HashMap<String, Work>();
    // Duplicate node names give separate holders, but the map keeps only the last, so work
    // assigned to the others is lost.
    for (ReordererHolder rh : list)
    {
      ret.put(rh.node, rh.delegate);
    }
    
    return ret;
  }

  /**
   * Sorts the caller's list in place. A whole service goes to one node, so one large service can
   * leave the nodes unbalanced.
   */
  @Override
  public Map<String, Work> partitionByService(List<ServiceSplit> splits, List<String> nodes) throws Exception
  {
    // Sort splits in descending order
    Collections.sort(splits);
    
    // Create holder for each node
    PriorityQueue<ReordererHolder> list = new PriorityQueue<ReordererHolder>();
    for (String node : nodes)
    {
      list.add(new ReordererHolder(node));
    }

    // Iterate over splits in sorted order
    for (ServiceSplit serviceSplit : splits)
    {
      // Get a node; with an empty node list there is none to take the work
      ReordererHolder rh = list.poll();
      if (rh == null)
      {
        break;
      }

      // Assign all split jobs to it
      List<Split> files = serviceSplit.getFiles();
      for (Split file : files)
      {
        rh.delegate.add(file);
      }
      
      // Add back to the priority queue
      list.add(rh);
    }
    
    Map<String, Work> ret = new HashMap<String, Work>();
    for (ReordererHolder rh : list)
    {
      ret.put(rh.node, rh.delegate);
    }
    
    return ret;
  }

  /**
   * Wraps a node's Work so that the priority queue orders nodes by current load.
   */
  private static class ReordererHolder implements Comparable<ReordererHolder>
  {
    private final String node;
    private Work delegate;


    public ReordererHolder(String node)
    {
      this.node = node;
      delegate = new Work();

    }


    @Override
    public int compareTo(ReordererHolder o)
    {
      // Order by assigned size, so the least loaded node is polled first
      long a = delegate.getSize();
      long b = o.delegate.getSize();
      if (a < b)
      {
        return -1;
      }
      else if (a > b)
      {
        return 1;
      }
      else
      {
        return 0;
      }
    }


    @Override
    public String toString()
    {
      return delegate.toString();
    }
  }
}
