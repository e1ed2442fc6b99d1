/*
 * A named call-graph node that can process a graph and has a Profile.
 */
package com.linkedin.performance.callgraph;

public interface Application {
    String getName();
    void setName(String name);

    void process(CallGraph graph);

    Profile getProfile();
}
