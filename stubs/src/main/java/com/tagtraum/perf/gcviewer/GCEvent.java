package com.tagtraum.perf.gcviewer;

import com.tagtraum.perf.gcviewer.model.AbstractGCEvent;

/**
 * Stand-in for the older gcviewer API's com.tagtraum.perf.gcviewer.GCEvent (no registry serves that
 * version): one stop-the-world collection of a gcviewer 1.36 model. Times in seconds, memory in KB.
 */
public class GCEvent {
	private final AbstractGCEvent<?> event;

	GCEvent(AbstractGCEvent<?> event) {
		this.event = event;
	}

	public double getTimestamp() {
		return event.getTimestamp();
	}

	public double getPause() {
		return event.getPause();
	}

	public int getTotal() {
		return event.getTotal();
	}

	public int getPreUsed() {
		return event.getPreUsed();
	}

	public int getPostUsed() {
		return event.getPostUsed();
	}

	/** "Full GC" for a full collection, else 1.36's name of the collection type. */
	public Type getType() {
		return new Type(event.isFull() ? "Full GC" : event.getExtendedType().getName());
	}

	public static class Type {
		private final String type;

		Type(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}
}
