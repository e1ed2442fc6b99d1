/*
 * AbstractManifestList whose process() adds nothing and leaves processed false.
 */
package com.linkedin.performance.fetcher2;

public class HttpManifestList extends AbstractManifestList 
{
  public void process() throws Exception 
  {
  
  }
}
