/*
 * Carries two name sets, summary tables and child tables; both start empty, so the getters return
 * null only after a setter stores null.
 */
package com.linkedin.performance.datastore;

import java.util.HashSet;
import java.util.Set;

public class PageResponse {
  private Set<String> summarytablenames = new HashSet<String>();
  private Set<String> childtablenames = new HashSet<String>();

  public Set<String> getSummarytablenames() {
    return summarytablenames;
  }

  public void setSummarytablenames(Set<String> summarytablenames) {
    this.summarytablenames = summarytablenames;
  }

  public Set<String> getChildtablenames() {
    return childtablenames;
  }

  public void setChildtablenames(Set<String> childtablenames) {
    this.childtablenames = childtablenames;
  }

}
