/*
 * Contract for deciding when a monitoring run may begin and must stop.
 */
package com.linkedin.performance.monitor;

public interface MonitorCondition {
    public boolean startMonitor();
    public boolean endMonitor();
}
