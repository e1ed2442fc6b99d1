package com.linkedin.performance.callgraph;

/**
 * Graph payload tagged by a type string; GRAPH_HISTOGRAM is one such tag.
 */
public interface GraphData {
	public static final String GRAPH_HISTOGRAM = "histo";
	public void setType(String type);

	public String getType();
}
