/*
 * Contract for a graph of applications linked by calls. It covers building the graph (adding and
 * removing applications, adding calls, and loading from a source set by setSource), queries for
 * neighbours, incoming and outgoing calls and applications, and the top and lowest levels. It also
 * holds a time window, start and end times and two stats sources. The constants are fixed display
 * counts that every implementation shares.
 */
package com.linkedin.performance.callgraph;

import java.util.Collection;

public interface CallGraph {
    /**
     * Interface fields are implicitly public static final; these counts are three, except five for
     * page-key APIs.
     */
    public final static int SLOW_SERVICE_DISPLAY_COUNT = 3;
    public final static int SLOW_API_DISPLAY_COUNT = 3;
    public final static int SLOW_PAGEKEY_DISPLAY_COUNT = 3;
    public final static int SLOW_PAGEKEY_SERVICE_DISPLAY_COUNT = 3;
    public final static int SLOW_PAGEKEY_API_DISPLAY_COUNT = 5;

    /**
     * Dashboard counts are ten for services and page keys and 25 for APIs.
     */
    public final static int DASHBOARD_SLOW_SERVICE_DISPLAY_COUNT = 10;
    public final static int DASHBOARD_FREQUENT_SERVICE_DISPLAY_COUNT = 10;
    public final static int DASHBOARD_SLOW_PAGEKEY_DISPLAY_COUNT = 10;
    public final static int DASHBOARD_SLOW_API_DISPLAY_COUNT = 25;
    public final static int DASHBOARD_FREQUENT_API_DISPLAY_COUNT = 25;

    public final static int DASHBOARD_ERROR_SERVICE_DISPLAY_COUNT = 10;
    public final static int DASHBOARD_ERROR_PAGEKEY_DISPLAY_COUNT = 10;
    public final static int DASHBOARD_ERROR_API_DISPLAY_COUNT = 25;

    void addApplication(Application app);
    boolean hasApplication(Application app);
    void removeApplication(Application app);

    void setSource(String source);

    void load() throws Exception;

    boolean hasCall(Calls call);
    /**
     * AbstractCallGraph adds any missing endpoints and merges the metrics of an equal existing
     * call instead of adding a second edge.
     */
    void addCalls(Calls call, Application fromApp, Application toApp);

    public void setDirected(boolean directed);
    public boolean isDirected();

    int getApplicationCount();
    Collection<Application> getAllApplications();
    Collection<Calls> getCallsBetweenApplications(Application fromApp, Application toApp);
    Collection<Calls> getIncomingCalls(Application app);
    Collection<Calls> getOutgoingCalls(Application app);
    Collection<Application> getNeighbourApplications(Application app);
    Collection<Application> getIncomingApplications(Application app);
    Collection<Application> getOutgoingApplications(Application app);
    Collection<Application> getTopLevelApplications();
    Collection<Application> getLowestLevelApplications();
    int getIncomingApplicationsCount(Application app);
    int getOutgoingApplicationsCount(Application app);
    int getAllCallsCount();

    public int getTimeWindowInSeconds();
    public void setTimeWindowInSeconds(int timeWindowInSeconds);

    public String getServiceIncomingStatssource();
    public void setServiceIncomingStatssource(String serviceIncomingStatsSource);
    public String getServiceOutgoingStatssource();
    public void setServiceOutgoingStatssource(String serviceOutgoingStatsSource);

    public long getStartTime();
    public void setStartTime(long startTime);

    public long getEndTime();
    public void setEndTime(long endTime);


}
