/*
 * Contract for data fetchers: one fetch step plus a remove-first-hash flag.
 */
package com.linkedin.performance.datastore;

public interface DataFetcher {
	public void fetch() throws Exception;
	public boolean isRemoveFirstHash();
	public void setRemoveFirstHash(boolean removeFirstHash);

}
