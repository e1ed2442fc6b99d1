/*
 * Combines any number of conditions into one, checking them in the order they were added.
 */
package com.linkedin.performance.monitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Monitors multiple monitors for start and end. 
 * 
 *  Start requires all monitors to start (&&), end requires any monitor to end (||).
 *
 */


public class MultiMonitor implements MonitorCondition {

    private List<MonitorCondition> monitors = new ArrayList<MonitorCondition>();
    /* (non-Javadoc)
     * @see com.linkedin.performance.monitor.MonitorCondition#endMonitor()
     */
    @Override
    public boolean endMonitor() {
        // With no monitors added this stays false, so the combined run never ends; the loop stops
        // asking monitors after the first one that reports an end.
        boolean result = false;
        for ( MonitorCondition mc : this.monitors )
        {
            result = result || mc.endMonitor();
            if ( result == true) break;
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.linkedin.performance.monitor.MonitorCondition#startMonitor()
     */
    @Override
    public boolean startMonitor() {
        // With no monitors the start is true at once; the loop stops calling monitors after the
        // first false.
        boolean result = true;
        for ( MonitorCondition mc : this.monitors )
        {
            result = result && mc.startMonitor();
            if ( result == false) break;
            
        }
        return result;
    }
    
    public void addMonitorCondition(MonitorCondition mc)
    {
        // Null conditions are skipped, so they never count toward getNumberOfMonitors.
        if (mc != null )
        {
            this.monitors.add(mc);
        }
    }
    
    public int getNumberOfMonitors()
    {
        return this.monitors.size();
    }

}
