/*
 * Describes a tab's tables: whether it has children, the names of its summary tables and child
 * tables, and childlinks, which maps a string to a set of strings. The sets and the map start
 * empty rather than null.
 */
package com.linkedin.performance.datastore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TabMetadata {
	
	private boolean haschildren=false;
	private Set<String> summarytables= new HashSet<String>();
	private Set<String> childtables = new HashSet<String>();
	private Map<String,Set<String>> childlinks= new HashMap<String,Set<String>>();

	
	public Map<String, Set<String>> getChildlinks() {
		return childlinks;
	}
	public void setChildlinks(Map<String, Set<String>> childlinks) {
		this.childlinks = childlinks;
	}
	public boolean isHaschildren() {
		return haschildren;
	}
	public void setHaschildren(boolean haschildren) {
		this.haschildren = haschildren;
	}
	public Set<String> getSummarytables() {
		return summarytables;
	}
	public void setSummarytables(Set<String> summarytables) {
		this.summarytables = summarytables;
	}
	public Set<String> getChildtables() {
		return childtables;
	}
	public void setChildtables(Set<String> childtables) {
		this.childtables = childtables;
	}
	
	
	
	
	
	
	
}
