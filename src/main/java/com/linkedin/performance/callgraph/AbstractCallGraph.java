/*
 * Shared base for call graphs that store applications as vertices and Calls as edges of a JUNG
 * Graph. Every graph query delegates straight to the graph field, so a subclass must assign it
 * before any of them is used, and must also implement load. addCalls is where calls are merged: it
 * adds any missing endpoint applications, then either inserts the call as a new edge or folds its
 * metrics into an equal call already present. The time window, start and end times and the two
 * stats sources are plain properties kept for subclasses.
 */
package com.linkedin.performance.callgraph;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.util.EdgeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractCallGraph implements CallGraph {
    /**
     * Null until a subclass assigns it; each method below throws NullPointerException before then.
     */
    protected Graph<Application, Calls> graph = null;
    protected String source = null;
    protected boolean inited = false;
    protected final Object _synObj = new Object();
    /**
     * Chooses the edge type only for edges that addCalls inserts from now on; existing edges keep
     * theirs.
     */
    protected boolean directed = false;
    /**
     * -1 until set, as are startTime and endTime.
     */
    private int timeWindowInSeconds = -1;
    protected String serviceIncomingStatssource = null;
    protected String serviceOutgoingStatssource = null;
    protected long startTime = -1;
    protected long endTime = -1;

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String getServiceIncomingStatssource() {
        return serviceIncomingStatssource;
    }

    @Override
    public void setServiceIncomingStatssource(String serviceIncomingStatssource) {
        this.serviceIncomingStatssource = serviceIncomingStatssource;
    }

    @Override
    public String getServiceOutgoingStatssource() {
        return serviceOutgoingStatssource;
    }

    @Override
    public void setServiceOutgoingStatssource(String serviceOutgoingStatssource) {
        this.serviceOutgoingStatssource = serviceOutgoingStatssource;
    }

    @Override
    public int getTimeWindowInSeconds() {
        return timeWindowInSeconds;
    }

    @Override
    public void setTimeWindowInSeconds(int timeWindowInSeconds) {
        this.timeWindowInSeconds = timeWindowInSeconds;
    }

    @Override
    public boolean isDirected() {
        return directed;
    }

    @Override
    public void setDirected(boolean directed) {
        this.directed = directed;
    }

    @Override
    public void addApplication(Application app) {
        // A null application is ignored.
        if (app != null) {
            graph.addVertex(app);
        }
    }

    @Override
    public boolean hasApplication(Application app) {
        return graph.containsVertex(app);
    }

    @Override
    public void removeApplication(Application app) {
        graph.removeVertex(app);
    }

    @Override
    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public abstract void load() throws Exception;

    @Override
    public String toString() {
        return graph.toString();
    }

    @Override
    public boolean hasCall(Calls call) {
        return graph.containsEdge(call);
    }

    @Override
    public void addCalls(Calls call, Application fromApp, Application toApp) {
        if (!hasApplication(fromApp)) {
            addApplication(fromApp);
        }
        if (!hasApplication(toApp)) {
            addApplication(toApp);
        }
        // The metrics are merged only if the equal call already joins these same two applications;
        // if it joins other ones, the new call is neither added nor merged.
        if (graph.containsEdge(call)) {
            // update call
            Collection<Calls> co = graph.findEdgeSet(fromApp, toApp);
            if (co.contains(call)) {
                System.out.println("Found call: " + call);
                for (Calls c : co) {
                    if (call.equals(c)) {
                        // The incoming call's metrics are added to the stored edge, and the
                        // incoming call object itself is not kept.
                        c.addMetrics(call.getMetrics());
                        break;
                    }
                }
            }
        } else {
            if (isDirected()) {
                graph.addEdge(call, fromApp, toApp, EdgeType.DIRECTED);
            } else {
                // The three-argument addEdge gives the edge the graph's default edge type.
                graph.addEdge(call, fromApp, toApp);
            }
        }
    }

    @Override
    public int getApplicationCount() {
        return graph.getVertexCount();
    }

    @Override
    public Collection<Application> getAllApplications() {
        return graph.getVertices();
    }

    /**
     * Names come in the graph's vertex order.
     */
    public List<String> getAllApplicationNames() {
        Collection<Application> c = getAllApplications();
        List<String> result = new ArrayList<String>();
        if (c != null) {
            for (Application a : c) {
                result.add(a.getName());
            }
        }
        return result;
    }

    @Override
    public Collection<Calls> getCallsBetweenApplications(Application fromApp, Application toApp) {
        return graph.findEdgeSet(fromApp, toApp);
    }

    @Override
    public Collection<Calls> getIncomingCalls(Application app) {
        return graph.getInEdges(app);
    }

    @Override
    public Collection<Calls> getOutgoingCalls(Application app) {
        return graph.getOutEdges(app);
    }

    @Override
    public Collection<Application> getNeighbourApplications(Application app) {
        return graph.getNeighbors(app);
    }

    @Override
    public Collection<Application> getIncomingApplications(Application app) {
        return graph.getPredecessors(app);
    }

    @Override
    public Collection<Application> getOutgoingApplications(Application app) {
        return graph.getSuccessors(app);
    }

    @Override
    public int getIncomingApplicationsCount(Application app) {
        return graph.getPredecessorCount(app);
    }

    @Override
    public int getOutgoingApplicationsCount(Application app) {
        return graph.getSuccessorCount(app);
    }

    /**
     * Applications with no predecessors, e.g. for edges A→B and B→C this gives [A], and
     * getLowestLevelApplications gives [C].
     */
    @Override
    public Collection<Application> getTopLevelApplications() {
        List<Application> l = new ArrayList<Application>();
        Collection<Application> c = getAllApplications();
        for (Application app : c) {
            if (getIncomingApplicationsCount(app) == 0)
                l.add(app);
        }
        return l;
    }

    @Override
    public Collection<Application> getLowestLevelApplications() {
        List<Application> l = new ArrayList<Application>();
        Collection<Application> c = getAllApplications();
        for (Application app : c) {
            if (getOutgoingApplicationsCount(app) == 0)
                l.add(app);
        }
        return l;
    }

    @Override
    public int getAllCallsCount() {
        return graph.getEdgeCount();
    }

    public Collection<Calls> getAllCalls() {
        return graph.getEdges();
    }
}
