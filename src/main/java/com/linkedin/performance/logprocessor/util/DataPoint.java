/*
 * Holds one measured value with an optional time stamp, a success flag that defaults to true and
 * an optional batch number. Each constructor unboxes its number arguments, so a null stats or
 * batch value throws NullPointerException, and it copies a given Date so later changes to the
 * caller's object do not reach this point.
 */
package com.linkedin.performance.logprocessor.util;

import java.util.Date;

class DataPoint
{
  public Double stats = null;
  public Date timeStamp = null;
  public boolean success = true;
  public Long batch = null;
  
  public DataPoint (Double statsVal, Date timeStampVal)
  {
    stats = new Double(statsVal);
    if (timeStampVal != null)
    {
      timeStamp = new Date();
      timeStamp.setTime(timeStampVal.getTime());
    }
  }

  public DataPoint (Double statsVal, Date timeStampVal, boolean successVal)
  {
    stats = new Double(statsVal);
    success = successVal;
    if (timeStampVal != null)
    {
      timeStamp = new Date();
      timeStamp.setTime(timeStampVal.getTime());
    }
  }

  
  public DataPoint (Double statsVal, Date timeStampVal, Long batchVal, boolean successVal)
  {
    stats = new Double(statsVal);
    batch = new Long(batchVal);
    success = successVal;
    if (timeStampVal != null)
    {
      timeStamp = new Date();
      timeStamp.setTime(timeStampVal.getTime());
    }
  }
  
  
}   // end of class DataPoint
