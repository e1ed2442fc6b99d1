/*
 * Reads a local file named by the URL field into a String; AbstractContentReader.read() calls
 * this, applying its optional timeout.
 */
package com.linkedin.performance.fetcher2;

import com.linkedin.util.StringParseUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class FileContentReader extends AbstractContentReader
{
  
  public String readSpecific() throws Exception
  {
    ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
    String tmpUrl = this.getUrl();
    FileInputStream fileInputStream=null;
    try
    {
      // getFullPathToFile resolves the stored URL to a path; a missing file throws and the
      // exception propagates to read().
      fileInputStream = new FileInputStream( new File(StringParseUtility.getFullPathToFile(tmpUrl)));
      byte[] buf = new byte[1024];
      int numbytes;
      while((numbytes = fileInputStream.read(buf)) > 0)
      {
        byteArrayOutput.write(buf,0,numbytes);
       }
      // Bytes are decoded with the platform default charset.
      return byteArrayOutput.toString();
    }
    catch(Exception e)
    {
      throw e;
    }
    finally
    {
      try
      {
        // If opening failed, fileInputStream is still null and the resulting NullPointerException
        // is swallowed by the empty catch.
        fileInputStream.close();
      }
      catch(Exception s)
      {}
    }
  }
}
