/*
 * Holds one member id paired with a search query string, the unit handed out by InboxDataAccess;
 * toString joins the two as "id == query", e.g. "42 == java lucene".
 */
package com.linkedin.performance.miscellaneous;

public class InboxData
{
  private String memberId = null;
  private String searchQuery = null;
  public InboxData(String mId, String query)
  {
    memberId = mId;
    searchQuery = query;
  }
  public String getMemberId()
  {
    return memberId;
  }
  public void setMemberId(String memberId)
  {
    this.memberId = memberId;
  }
  public String getSearchQuery()
  {
    return searchQuery;
  }
  public void setSearchQuery(String searchQuery)
  {
    this.searchQuery = searchQuery;
  }
  @Override
  public String toString()
  {
    return memberId + " == " + searchQuery;
  }
}
