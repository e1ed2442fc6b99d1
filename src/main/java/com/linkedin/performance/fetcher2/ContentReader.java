/*
 * Contract for fetching a URL's content as a String, with connect and read timeouts set before
 * read() is called.
 */
package com.linkedin.performance.fetcher2;

public interface ContentReader 
{
  String read() throws Exception;
  void setUrl(String url);
  String getUrl();
  void setConnectTimeout(long timeout);
  long getConnectTimeout(); 
  void setReadTimeout(long timeout); 
  long getReadTimeout();
}
