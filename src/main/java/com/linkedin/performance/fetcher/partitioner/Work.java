/*
 * Accumulates resource names and a running size total for one node; each add appends the split's
 * resource and its size, so adding a split twice counts it twice.
 */
package com.linkedin.performance.fetcher.partitioner;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection of work items for a single node
 */
public class Work
{
  private List<String> resources;
  private long size;

  public Work()
  {
    resources = new ArrayList<String>();
  }

  public void add(Split split)
  {
    resources.add(split.getResource());
    size += split.getSize();
  }

  public List<String> getResources()
  {
    return resources;
  }

  public long getSize()
  {
    return size;
  }
}
