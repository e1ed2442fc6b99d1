/*
 * Decides when monitoring starts and stops from the presence of marker files or from the clock.
 * Static factories pick one of two start modes. File-based start waits for a begin file, or starts
 * at once when none is given. Time-based start waits until a fixed instant. In both modes
 * monitoring ends once the end file exists, and each file check resolves its path through
 * StringParseUtility and turns any error into false.
 */
package com.linkedin.performance.monitor;

import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.util.Date;

public class FileMonitor implements MonitorCondition {
    
    protected String beginFile = null;
    protected String endFile = null;
    protected long beginTime = -1;
    /**
     * Set by the constructor and fixed afterwards; when true, beginFile is ignored and beginTime
     * decides the start.
     */
    private boolean isTimeBased = false;
    
    private FileMonitor(String beginFile, String endFile)
    {
        this.beginFile = beginFile;
        this.endFile = endFile;
    }
    
    private FileMonitor(Date beginDate, String endFile)
    {
        isTimeBased = true;
        this.beginTime = beginDate.getTime();
        this.endFile = endFile;
    }
    
    private FileMonitor(long beginTime, String endFile)
    {
        isTimeBased = true;
        this.beginTime = beginTime;
        this.endFile = endFile;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.linkedin.performance.monitor.MonitorCondition#endMonitor()
     */
    @Override
    public boolean endMonitor() {
        boolean result = true;
        try {
            File file = new File(StringParseUtility.getFullPathToFile(this.endFile, false));
            result = file.exists();
        } catch (Exception e) {
            // A path that cannot be resolved counts as not yet ended, so the caller keeps
            // monitoring.
            result = false;
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.linkedin.performance.monitor.MonitorCondition#startMonitor()
     */
    @Override
    public boolean startMonitor() {
        if ( this.isTimeBased )
        {
            return System.currentTimeMillis() >= this.beginTime;
        }
        else
        {
            if ( this.beginFile == null ) return true;
            
            boolean result = true;
            try {
                File file = new File(StringParseUtility.getFullPathToFile(this.beginFile, false));
                result = file.exists();
            } catch (Exception e) {
                result = false;
            }
            return result;
        }
    }
    
    public static FileMonitor createFileMonitor(Date beginDate, String endFile)
    {
        return new FileMonitor(beginDate,endFile);
    }
    
    public static FileMonitor createFileMonitor(String beginFile, String endFile)
    {
        return new FileMonitor(beginFile,endFile);
    }
    
    public static FileMonitor createFileMonitor(String endFile)
    {
        // The cast picks the String constructor, since a bare null would match both the Date and
        // String overloads.
        return new FileMonitor((String)null,endFile);
    }

    public static FileMonitor createFileMonitor(long gapBeforeStartInSec, String endFile)
    {
        // The delay is converted to milliseconds and counted from this call; 30 seconds gives a
        // start 30000 ms after creation.
        return new FileMonitor(System.currentTimeMillis() + gapBeforeStartInSec*1000,endFile);
    }
}
