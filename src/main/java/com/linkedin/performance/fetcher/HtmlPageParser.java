package com.linkedin.performance.fetcher;

import java.util.List;

public interface HtmlPageParser
{
  List<String> getParsedUrls();
  void setUrl(String url);
  String getUrl();
  boolean isAppendBase();
  void setAppendBase(boolean appendBase);
  String getFullUrl(String relativeUrl);
  /**
   * Must be called before getParsedUrls() for the results to reflect the content at the current
   * URL.
   */
  void readContent() throws Exception; //read the content from the URL and adjust the parsed
                                      // URLs/files appropriately
}
