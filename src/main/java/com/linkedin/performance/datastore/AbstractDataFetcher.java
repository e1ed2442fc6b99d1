/*
 * Holds the remove-first-hash flag that data fetchers share, false by default, and gives fetch an
 * empty body.
 */
package com.linkedin.performance.datastore;

public abstract class AbstractDataFetcher implements DataFetcher{
	protected boolean removeFirstHash = false;
	
	public boolean isRemoveFirstHash() {
		return removeFirstHash;
	}

	public void setRemoveFirstHash(boolean removeFirstHash) {
		this.removeFirstHash = removeFirstHash;
	}

	public void fetch() throws Exception {
		
	}

}
