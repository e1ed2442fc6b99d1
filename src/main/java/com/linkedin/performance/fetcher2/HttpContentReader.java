/*
 * Fetches a URL over HTTP or HTTPS with HttpURLConnection and returns the body as a String; this
 * is the readSpecific() step behind AbstractContentReader.read(). main is a manual check that
 * prints one fetched manifest.
 */
package com.linkedin.performance.fetcher2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpContentReader extends AbstractContentReader
{
  @Override
  protected String readSpecific() throws Exception
  {
    String result = null;
    try
    {
      String tmpUrl = this.getUrl();
      String lowerUrl = tmpUrl.toLowerCase();
      if(lowerUrl.startsWith("http://") == false && lowerUrl.startsWith("https://") == false)
      {
        tmpUrl = "http://" + tmpUrl;
      }

      // Only spaces are escaped; other characters reach URL unchanged.
      tmpUrl = tmpUrl.trim().replaceAll(" ", "%20");
      URL ur = new URL(tmpUrl);
      HttpURLConnection uc = (HttpURLConnection) ur.openConnection();
      // Negative timeouts fall back to 20 s for connect and 120 s for read, while 0 passes through
      // and HttpURLConnection treats it as no limit. Values are cast to int, so millisecond counts
      // above Integer.MAX_VALUE overflow.
      uc.setConnectTimeout(this.getConnectTimeout() >= 0? (int)this.getConnectTimeout() :20000);
      uc.setReadTimeout(this.getReadTimeout() >= 0?(int)this.getReadTimeout() : 120000);
      BufferedInputStream is = new BufferedInputStream(uc.getInputStream());
      ByteArrayOutputStream fos = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      int numbytes;
      while((numbytes = is.read(buf)) > 0)
      {
        fos.write(buf, 0, numbytes);
        fos.flush();
      }
      // Decoded with the platform default charset rather than any charset the response declares.
      result = fos.toString();
      try
      {
        fos.close();
        is.close();
      }
      catch(Exception ex)
      {
      }

    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw e;
    }

    return result;
  }

  public static void main(String[] args)
  {
    try
    {
      String url = "http://manifest-gen.example/cgi-bin/tools/rb/genManifest.cgi?env=beta";
      
        ContentReader c = new HttpContentReader();
        c.setUrl(url);
        // read() uses the larger of the two values, so this run is bounded by 1000000 ms overall.
        c.setConnectTimeout(1000000l);
        c.setReadTimeout(5000l);
        System.out.println(c.read());
     
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

}
