/*
 * Holder of one processor's name and its include and exclude pattern lists; the getters and
 * setters pass values through unchanged.
 */
package com.linkedin.performance.loganalysis2.processor;

import java.util.ArrayList;
import java.util.List;

/**
 * The include and exclude file patterns of one processor, one entry of the JSON array that
 * FilePatternsConfigReader reads.
 */
public class ProcessorFilePatterns
{
  private String processorName = null;
  /**
   * Both lists start empty, but the getters return the live lists and the setters store any list,
   * null included, so a caller may see null or share changes.
   */
  private List<String> includePatterns = new ArrayList<String>();
  private List<String> excludePatterns = new ArrayList<String>();

  public String getProcessorName()
  {
    return processorName;
  }

  public void setProcessorName(String processorName)
  {
    this.processorName = processorName;
  }

  public List<String> getIncludePatterns()
  {
    return includePatterns;
  }

  public void setIncludePatterns(List<String> includePatterns)
  {
    this.includePatterns = includePatterns;
  }

  public List<String> getExcludePatterns()
  {
    return excludePatterns;
  }

  public void setExcludePatterns(List<String> excludePatterns)
  {
    this.excludePatterns = excludePatterns;
  }
}
