package com.linkedin.performance.fetcher.partitioner;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups splits belonging to one service into a single unit
 */
public class ServiceSplit implements Comparable<ServiceSplit>
{
  /**
   * Size is the running sum of its splits' sizes; the list returned by getFiles is live, and
   * adding to it directly bypasses the sum.
   */
  private List<Split> files;
  private long size;

  public ServiceSplit()
  {
    files = new ArrayList<Split>();
  }

  public void add(Split split)
  {
    files.add(split);
    size += split.getSize();
  }

  public List<Split> getFiles()
  {
    return files;
  }

  public long getSize()
  {
    return size;
  }

  // Bigger is first
  @Override
  public int compareTo(ServiceSplit o)
  {
    // Reverses natural order so sorting puts larger sizes first, e.g. sizes 5, 9, 2 sort as 9, 5,
    // 2. Equal sizes compare as 0.
    return  - (this.size < o.size ? -1 : (this.size == o.size ? 0 : 1));
  }
}
