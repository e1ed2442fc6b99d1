package com.linkedin.performance.loganalysis2;

import java.util.ArrayList;
import java.util.List;

public class DefaultJmeterLogConstants
{
  /**
   * Starts null and is not final, so any caller may reassign it.
   */
  public static String DEFAULT_PERFORMANCE_SUMMARY_PAGE_PLACEHOLDER_UNUSED_GUARD = null;
}
