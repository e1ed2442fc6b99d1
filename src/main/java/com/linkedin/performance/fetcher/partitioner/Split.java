/*
 * Holds one resource with its byte size, both fixed at construction; compareTo negates an
 * ascending comparison, so of sizes 5 and 9 the 9 sorts first, and equal sizes tie.
 */
package com.linkedin.performance.fetcher.partitioner;

/**
 * Most basic partitionable object
 */
public class Split implements Comparable<Split>
{
  private final String resource;
  private final long size;

  public Split(String resource, long size)
  {
    this.resource = resource;
    this.size = size;
  }

  public String getResource()
  {
    return resource;
  }

  public long getSize()
  {
    return size;
  }

  // Bigger is first
  @Override
  public int compareTo(Split o)
  {
    return  - (this.size < o.size ? -1 : (this.size == o.size ? 0 : 1));
  }
  
  @Override
  public String toString()
  {
    return resource + " (" + size + ")";
  }
}
