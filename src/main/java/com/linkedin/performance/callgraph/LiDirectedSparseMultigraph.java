package com.linkedin.performance.callgraph;

import edu.uci.ics.jung.graph.DirectedSparseMultigraph;

/**
 * Directed multigraph that can hand back the stored vertex equal to a given one, so a fresh
 * instance can be used to find the vertex that holds the loaded data.
 */
public class LiDirectedSparseMultigraph<V, E> extends DirectedSparseMultigraph<V, E> {

	/**
	 * Returns the stored vertex equal to v, or null when the graph has none.
	 */
	public V getVertex(V v) {
		// Linear scan with equals, so each lookup takes time proportional to the vertex count.
		for (V stored : getVertices()) {
			// Relies on V's equals; with identity equality only the same instance would be found.
			if (stored.equals(v)) {
				return stored;
			}
		}
		return null;
	}
}
