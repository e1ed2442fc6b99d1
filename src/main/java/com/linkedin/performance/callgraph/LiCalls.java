package com.linkedin.performance.callgraph;

/**
 * One call edge of the call graph: from and to service and host, the request operation (name)
 * and the page key, with the merged metrics of all calls that share these six values.
 */
public class LiCalls implements Calls
{
	private String fromService = null;
	private String toService = null;
	private String fromHost = null;
	private String toHost = null;
	private String name = null;
	private String pagekey = null;
	private Metrics metrics = null;

	public String getFromService() {
		return fromService;
	}

	public void setFromService(String fromService) {
		this.fromService = fromService;
	}

	public String getToService() {
		return toService;
	}

	public void setToService(String toService) {
		this.toService = toService;
	}

	public String getFromHost() {
		return fromHost;
	}

	public void setFromHost(String fromHost) {
		this.fromHost = fromHost;
	}

	public String getToHost() {
		return toHost;
	}

	public void setToHost(String toHost) {
		this.toHost = toHost;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPagekey() {
		return pagekey;
	}

	public void setPagekey(String pagekey) {
		this.pagekey = pagekey;
	}

	public Metrics getMetrics() {
		return metrics;
	}

	public void setMetrics(Metrics metrics) {
		this.metrics = metrics;
	}

	/**
	 * Merges the given metrics into the held ones; the first metrics added are held as they are.
	 */
	public void addMetrics(Metrics m) {
		// The first metrics are held as that same object. Every later one goes through add, and
		// the result of add is held.
		metrics = (metrics == null) ? m : metrics.add(m);
	}

	/**
	 * The metrics are merged as they are added, so there is nothing left to compute.
	 */
	public void processMetrics() {
	}

	/**
	 * Null-safe equality: two nulls are the same, but null and a value are not.
	 */
	private static boolean same(String a, String b) {
		return (a == null) ? b == null : a.equals(b);
	}

	private static int hash(String s) {
		return (s == null) ? 0 : s.hashCode();
	}

	/**
	 * Equality uses the six identifying fields and never the metrics. Two edges with different
	 * metrics but the same ends, name and page key are therefore equal, which is what lets them be
	 * merged.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LiCalls)) {
			return false;
		}
		LiCalls c = (LiCalls) o;
		return same(fromService, c.fromService) && same(toService, c.toService)
				&& same(fromHost, c.fromHost) && same(toHost, c.toHost)
				&& same(name, c.name) && same(pagekey, c.pagekey);
	}

	/**
	 * Hashes the same six fields as equals, with null as 0, so equal edges share a hash in
	 * hash-based collections.
	 */
	@Override
	public int hashCode() {
		int h = hash(fromService);
		h = 31 * h + hash(toService);
		h = 31 * h + hash(fromHost);
		h = 31 * h + hash(toHost);
		h = 31 * h + hash(name);
		h = 31 * h + hash(pagekey);
		return h;
	}

	@Override
	public String toString() {
		// Null fields print as "null".
		return fromService + "(" + fromHost + ") -> " + toService + "(" + toHost + ") " + name + " [" + pagekey + "]";
	}
}
