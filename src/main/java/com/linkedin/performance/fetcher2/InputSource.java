package com.linkedin.performance.fetcher2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * One manifest source: an http(s) URL is read over HTTP, anything else is read as a local file.
 * Two sources are equal when their URLs are, so a parser reads each URL once.
 */
public class InputSource
{
  private String url = null;

  public InputSource()
  {
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String getUrl()
  {
    return this.url;
  }

  /**
   * Reads the whole source through an HttpContentReader or a FileContentReader.
   */
  public InputStream getDataInputStream() throws Exception
  {
    // The scheme check ignores case and surrounding spaces. A null URL throws NullPointerException
    // here.
    String lowerUrl = this.url.trim().toLowerCase();
    ContentReader reader = null;
    if(lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://"))
    {
      reader = new HttpContentReader();
    }
    else
    {
      reader = new FileContentReader();
    }
    reader.setUrl(this.url.trim());
    String text = reader.read();
    if(text == null)
    {
      // A null read result becomes an exception, so callers never get an empty stream for an
      // unreadable source.
      throw new Exception("Could not read " + this.url);
    }
    return new ByteArrayInputStream(text.getBytes());
  }

  public boolean equals(Object o)
  {
    if(o instanceof InputSource == false)
    {
      return false;
    }
    String other = ((InputSource) o).getUrl();
    // URLs are compared as set, untrimmed, so " x" and "x" count as different sources.
    return this.url == null ? other == null : this.url.equals(other);
  }

  public int hashCode()
  {
    return this.url == null ? 0 : this.url.hashCode();
  }
}
