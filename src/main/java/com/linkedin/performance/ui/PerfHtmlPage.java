/*
 * Base for generated report pages: subclasses build HTML in _content and implement writeTo, using
 * getPath to find the output directory and prepareResFldr to copy the jQuery scripts into a res
 * folder beside the page, matching the ./res/ links PerfHtml emits. importScriptFiles must be
 * called first, otherwise nothing is copied.
 */
package com.linkedin.performance.ui;

import java.io.File;
import java.io.IOException;

public abstract class PerfHtmlPage
{

  protected String _content = "";
  protected String _header = null;

  protected String _scriptFileLoc = null;

  /**
   * Appends one <BR> per requested line; a count of zero or less adds nothing.
   */
  public void addBlankLines(int number_of_blank_lines)
  {
    for (int i=0; i<number_of_blank_lines; i++)
    {
      _content += "<BR>";
    }
  }

  public abstract void writeTo(String filePath) throws Exception;

  // importing the location of the script files
  public void importScriptFiles(String path){
    _scriptFileLoc = path.trim();
  }

  // extract path
  protected String getPath(String filePath)
  {
    String path = "";
    
    String separator = File.separator;

    // String.split takes a regex, so a backslash separator is escaped, and this escaped form is
    // also what gets appended to the result.
    if (separator.equals("\\")) 
    {
      separator = "\\\\";
    }
    
    String filepathAry[] = filePath.split(separator);
    
    // Only a path made up of separators alone, such as "/", splits into zero parts and returns
    // null.
    if (filepathAry.length <1 )
    {
      return null;
    }
    else 
    {
      // Every segment except the last is rejoined with a separator after it, so
      // "/tmp/out/page.html" gives "/tmp/out/".
      for (int i=0;i<filepathAry.length-1;i++)
      {
        path += filepathAry[i].trim()+separator;
      }
    }

    return path;
  }

  protected boolean prepareResFldr(String filePath)
  {
    boolean result = false;

    // filePath is expected to end with a separator, as getPath's result does.
    File res = new File(filePath + "res");

    if (_scriptFileLoc == null || _scriptFileLoc.isEmpty())
    {
      return false;
    }
    else
    {
      res.mkdir();
      try{
        PerfFileCopy.copy(_scriptFileLoc + File.separator + "jquery-1.6.3.js", res.toString()+ File.separator + "jquery-1.6.3.js");
        PerfFileCopy.copy(_scriptFileLoc + File.separator + "jquery.tablesorter.mod.js", res.toString()+ File.separator + "jquery.tablesorter.mod.js");
        PerfFileCopy.copy(_scriptFileLoc + File.separator + "jquery.tablesorter.pager.js", res.toString()+ File.separator + "jquery.tablesorter.pager.js");

        PerfFileCopy.copy(_scriptFileLoc + File.separator + "jquery.tablesorter.collapsible.js", res.toString()+ File.separator + "jquery.tablesorter.collapsible.js");

        PerfFileCopy.copy(_scriptFileLoc + File.separator + "jquery.dataTables.js", res.toString()+ File.separator + "jquery.dataTables.js");

        PerfFileCopy.copy(_scriptFileLoc + File.separator + "jquery.tools.min.js", res.toString()+ File.separator + "jquery.tools.min.js");

      }
      catch (IOException e)
      {
        // A failed copy is only printed, and the method still returns true.
        e.printStackTrace(); 
      }
      result = true;

      return result;
    }
  } 
}
