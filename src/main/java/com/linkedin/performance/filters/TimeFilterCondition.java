/*
 * Decides whether a timestamp in epoch milliseconds falls outside a window from beginNum to
 * endNum, where true means the value should be filtered out. Factory methods build the window from
 * two dates or from one date plus a duration in seconds. Every overload converts its input to a
 * double and delegates to isFilterable(Double). A negative bound disables that side of the check.
 */
package com.linkedin.performance.filters;

import java.util.Date;

public class TimeFilterCondition implements FilterCondition{
  private double beginNum = -1;
  private double endNum = -1;
  private boolean alwaysNonFilterable = false;

  private TimeFilterCondition(double begin, double end)
  {
    beginNum = begin;
    endNum = end; 
    // With both bounds unset, every check returns false before any comparison; (-1,-1) gives such
    // a filter.
    alwaysNonFilterable = (beginNum < 0 && endNum <= 0);
  }
  
  /**
   * This filter will not filter anything
   */
  public static TimeFilterCondition getAlwaysPermittingFilter()
  {
    return new TimeFilterCondition(-1,-1);
  }

  public static TimeFilterCondition getTimeFilter(Date beginDate, Date endDate)
  {
    return new TimeFilterCondition(beginDate.getTime(),endDate.getTime());
  }
  
  public static TimeFilterCondition getTimeFilter(Date beginDate, long durationInSec)
  {
    // Seconds become milliseconds: a 60 s duration gives end = begin + 60000.
    return new TimeFilterCondition(beginDate.getTime(),beginDate.getTime()+durationInSec*1000);
  }
  
  public static TimeFilterCondition getTimeFilter(long durationInSec, Date endDate)
  {
    return new TimeFilterCondition(endDate.getTime()-durationInSec*1000,endDate.getTime());
  }
  
  @Override
  public boolean isFilterable(String data) throws Exception 
  {
    // Non-numeric text makes Double.parseDouble throw NumberFormatException.
    return isFilterable(Double.parseDouble(data));
  }
  
  public boolean isFilterableByBeginTime(Double data) throws Exception {
    if (alwaysNonFilterable)
      return false;
    if (beginNum >= 0)
    {
      if (data < beginNum)
        return true;
     }
    return false;
  }
  
  public boolean isFilterableByEndTime(Double data) throws Exception {
    if (alwaysNonFilterable)
      return false;
    if (endNum >= 0)
    {
      if (data > endNum)
        return true;
    }
    return false;
  }
  
  public boolean isFilterableByBeginTime(Date data) throws Exception {
    return isFilterableByBeginTime(Double.valueOf(data.getTime()));
  }
  
  public boolean isFilterableByEndTime(Date data) throws Exception {
    return isFilterableByEndTime(Double.valueOf(data.getTime()));
  }
  
  @Override
  public boolean isFilterable(Double data) throws Exception 
  {
    // Both bounds are inclusive: with begin 1000 and end 2000, 999 and 2001 return true, while
    // 1000 and 2000 return false.
    if (alwaysNonFilterable)
      return false;
    if (beginNum >= 0)
    {
      if (data < beginNum)
        return true;
     }
    if (endNum >= 0)
    {
      if (data > endNum)
        return true;
    }
    return false;
  }

  //FilterCondition methods
  @Override
  public boolean isFilterable(Date data) throws Exception {
    return isFilterable(Double.valueOf(data.getTime()));
  }

  @Override
  public boolean isFilterable(Integer data) throws Exception {
    return isFilterable(Double.valueOf(data.intValue()));
  }
  
  @Override
  public double getDuration() {
    if (alwaysNonFilterable)
      return -1;
    // Divides by 1000 to report seconds, e.g. 1000 to 61000 gives 60.0.
    return (endNum - beginNum)/1000.0;
  }

  @Override
  public double getBeginNumber() {
    return beginNum;
  }

  @Override
  public double getEndNumber() {
    return endNum;
  }
}
