/*
 * Abstract base for Details implementations that adds no members.
 */
package com.linkedin.performance.callgraph;

public abstract class AbstractDetails implements Details {

}
