package com.tagtraum.perf.gcviewer;

import com.tagtraum.perf.gcviewer.math.DoubleData;
import com.tagtraum.perf.gcviewer.math.IntData;
import com.tagtraum.perf.gcviewer.math.RegressionLine;
import com.tagtraum.perf.gcviewer.model.AbstractGCEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the older gcviewer API's com.tagtraum.perf.gcviewer.GCModel (no registry serves
 * that version). It wraps gcviewer 1.36's model.GCModel, which computes the statistics. Its events
 * are 1.36's stop-the-world events, full collections included (1.36's own getGCEvents() leaves
 * those out).
 */
public class GCModel {
	private final com.tagtraum.perf.gcviewer.model.GCModel model;
	/**
	 * Filled once by the constructor, so size() and getGCEvents() leave out events the wrapped
	 * model gets later, while the statistics getters ask that model on each call.
	 */
	private final List<GCEvent> events = new ArrayList<GCEvent>();

	public GCModel(com.tagtraum.perf.gcviewer.model.GCModel model) {
		this.model = model;
		Iterator<AbstractGCEvent<?>> it = model.getStopTheWorldEvents();
		while (it.hasNext()) {
			events.add(new GCEvent(it.next()));
		}
	}

	public DoubleData getPause() {
		return model.getPause();
	}

	public DoubleData getGCPause() {
		return model.getGCPause();
	}

	public DoubleData getFullGCPause() {
		return model.getFullGCPause();
	}

	public long getFootprint() {
		return model.getFootprint();
	}

	public IntData getFootprintAfterFullGC() {
		return model.getFootprintAfterFullGC();
	}

	public IntData getFootprintAfterGC() {
		return model.getFootprintAfterGC();
	}

	public IntData getFreedMemoryByFullGC() {
		return model.getFreedMemoryByFullGC();
	}

	public IntData getFreedMemoryByGC() {
		return model.getFreedMemoryByGC();
	}

	public long getFreedMemory() {
		return model.getFreedMemory();
	}

	public RegressionLine getPostFullGCSlope() {
		return model.getPostFullGCSlope();
	}

	public RegressionLine getRelativePostFullGCIncrease() {
		return model.getRelativePostFullGCIncrease();
	}

	public DoubleData getRelativePostGCIncrease() {
		return model.getRelativePostGCIncrease();
	}

	public double getPostGCSlope() {
		return model.getPostGCSlope();
	}

	public boolean hasCorrectTimestamp() {
		return model.hasCorrectTimestamp();
	}

	public double getThroughput() {
		return model.getThroughput();
	}

	public double getRunningTime() {
		return model.getRunningTime();
	}

	/** Number of stop-the-world collections, which getGCEvents() iterates. */
	public int size() {
		return events.size();
	}

	@SuppressWarnings("rawtypes")
	public Iterator getGCEvents() {
		return events.iterator();
	}
}
