/*
 * Starts and ends monitoring by the wall clock. Each instance fixes a begin instant and an end
 * instant equal to begin plus the duration in seconds. Both checks only compare
 * System.currentTimeMillis against these instants.
 */
package com.linkedin.performance.monitor;

import java.util.Date;

public class TimeMonitor implements MonitorCondition {
    
    protected long beginTime = -1;
    protected long endTime = -1;
    
    private TimeMonitor(Date beginDate, long durationInSec)
    {
        this.beginTime = beginDate.getTime();
        // Seconds become milliseconds: a begin of 1000 ms and a duration of 60 s give an end of
        // 61000 ms.
        this.endTime = this.beginTime + durationInSec*1000;
    }
    
    private TimeMonitor(long beginTime, long durationInSec)
    {
        this.beginTime = beginTime;
        this.endTime = beginTime + durationInSec*1000;
    }
    
    public static TimeMonitor createTimeMonitor(Date beginDate, long durationInSec)
    {
        return new TimeMonitor(beginDate, durationInSec);
    }
    
    public static TimeMonitor createTimeMonitor(String beginTimeDesc, long durationInSec)
    {
        // Every branch starts now: "now", "immediate", any other text, null and blank all give the
        // same result.
        if ( beginTimeDesc != null && !"".equals(beginTimeDesc.trim()) )
        {
            if ( "now".equalsIgnoreCase(beginTimeDesc.trim()) || "immediate".equalsIgnoreCase(beginTimeDesc.trim()) )
            {
                return new  TimeMonitor(new Date(),durationInSec);
            }
            else
            {
                // default for now is now
                return new TimeMonitor(new Date(),durationInSec);
            }
        }
        else
        {
            // default for now is now
            return new TimeMonitor(new Date(),durationInSec);
        }
    }

    public static TimeMonitor createTimeMonitor(long gapBeforeStartInSec, long durationInSec)
    {
        // For a gap of 10 s and a duration of 60 s, the start is 10000 ms after this call and the
        // end 70000 ms after it.
        return new TimeMonitor(System.currentTimeMillis() + gapBeforeStartInSec*1000,durationInSec);
    }

    /* (non-Javadoc)
     * @see com.linkedin.performance.monitor.MonitorCondition#endMonitor()
     */
    @Override
    public boolean endMonitor() {
        // The check is inclusive, so the run counts as ended at exactly endTime.
        return System.currentTimeMillis() >= this.endTime;
    }

    /* (non-Javadoc)
     * @see com.linkedin.performance.monitor.MonitorCondition#startMonitor()
     */
    @Override
    public boolean startMonitor() {
        return System.currentTimeMillis() >= this.beginTime;
    }
    
    

}
