package com.linkedin.performance.ui;

import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.TreeMap;

/**
 * Builds a tabbed summary page. Each addTab call adds one tab, and writeTo renders all tabs into a
 * single HTML file.
 */
public class PerfSummaryPage extends PerfHtmlPage{

  private String _PageTitle = "Performance Report";
  private String _fileName;
  /**
   * Keys are the 1-based tab order, so the TreeMap iterates tabs in the order they were added.
   * Each value is "name,path".
   */
  private TreeMap<Integer, String> _tabMap = new TreeMap<Integer, String>();
  private int _tabOrder = 1;

  public static final String[] resourceFiles = new String[]{
    "jquery.tablesorter.pager.js",
    "jquery.tablesorter.mod.js",
    "jquery.tablesorter.js",
    "jquery.tablesorter.collapsible.js",
    "jquery-latest.js",
    "jquery-1.6.3.js",
    "tablesorter_expand.png",
    "tablesorter_bkgrd.png",
    "jquery.dataTables.js",
    "jquery.tools.min.js"
  };

  /**
   * Just an  empty constructor
   */
  public PerfSummaryPage(){
  }



  /**
   * This public constructor  facilitates for specifiying the page title first and
   * the specify the fileName.
   * @param pageTitle
   * @param fileName
   */
  public PerfSummaryPage(String pageTitle, String fileName){
    _PageTitle = pageTitle;
    _fileName = fileName;
  }


  /**
   * Takes the page title has an argument
   * @param pageTitle
   */
  public PerfSummaryPage(String pageTitle){
    _PageTitle = pageTitle;
  }



  /**
   * Returns the current page title
   * @return - the page title
   */
  public String get_PageTitle() {
    return _PageTitle;
  }



  /**
   * Set the Page title..
   * @param pageTitle
   */
  public void set_PageTitle(String pageTitle) {
    _PageTitle = pageTitle;
  }


  /**
   * Yet to be implemented
   */
  public void addJavaScript(String JavaScript) {
  }



  /**
   * Yet to be implemented
   */
  public void addCss(String css) {
  }


  /**
   * Ads the specified number of Blank lines in the HTML content
   */
  @Override
  public void addBlankLines(int number_of_blank_lines){
    for (int i=0;i<number_of_blank_lines; i++){
      _content += "<BR>";
    }
  }



  /**
   * Add a Tab to the Page
   * @param tabName
   * @param relativeFilePath - the relative path if  different tab is pointed to different file.
   * For equal tabs the relativeFilePath will  be same
   *
   * @throws Exception - if Tab name or relative path of a Tab is NULL
   */
  public void addTab(String tabName, String relativeFilePath) throws Exception{
    if(tabName == null || relativeFilePath == null){
      throw new Exception("Tab Name or file path cannot be Null");
    }
    else{
      // Name and path are trimmed and joined by a comma, e.g. " Latency " and "a.html " become
      // "Latency,a.html".
      _tabMap.put(new Integer(_tabOrder), tabName.trim() + "," + relativeFilePath.trim());
      _tabOrder++;
    }
  }


  /**
   * Writes the content to the File
   * @param filePath - the location of teh file to which the Summary Page content is to be writted
   */
  public void writeTo (String filePath) throws Exception{
    if(filePath == null){
      throw new Exception(" The file path cannot be null");
    }
    else{
      _fileName = filePath.trim();
    }

    // Only the tabs are rendered here. Text added through addBlankLines is not passed to
    // getTabbedHtml.
    String TabbedHtmlStr = PerfHtml.getTabbedHtml(_tabMap);

    //Initiate Html file Generation
    generateHtmlFile(TabbedHtmlStr);
  }






  /**
   * Generates the content in Html form and writes to the file
   * @param content - to be written to the file
   * @throws IOException
   */
  private void generateHtmlFile (String content) throws IOException {
    Writer fileWriter = null;
    // FileWriter truncates any existing file at this path.
    fileWriter = new FileWriter(new File(_fileName.trim()));
    fileWriter.write(content);
    fileWriter.flush();
    fileWriter.close();
  }

  /**
   * Copies every entry of resourceFiles into "<outDir>/res". A null outDir becomes "", which
   * resolves to the current working directory, e.g. "out" gives "<cwd>/out/res/jquery-latest.js".
   */
  public static void processResourceFiles(String outDir, boolean override){
    String tmp = outDir;

    if(tmp == null){
      tmp = "";
    }
    tmp = (new File(tmp)).getAbsolutePath();


    tmp += File.separator  +"res";

    for(int i=0; i < resourceFiles.length ; i ++){
      try{
        copyFile(resourceFiles[i], StringParseUtility.createFile(tmp + File.separator + resourceFiles[i]), override);
      }
      catch(Exception e){
        // A failure on one resource is printed and the loop moves on to the next file.
        System.out.println(e.getMessage());
      }
    }
  }

  /**
   * Copies the file found by getFullPathToFile into outputFile, replacing its contents. It returns
   * without copying when outputFile exists and override is true. Every exception is swallowed.
   */
  public static void copyFile(String inputFile, File  outputFile, boolean override){

    try{
      if(outputFile.exists() && override){
        return;
      }

      String iFile = StringParseUtility.getFullPathToFile(inputFile);
      InputStream from = null;
      FileOutputStream to = null;
      try {
        // A resource inside the jar has no file path; it is read from the class path then.
        from = new File(iFile).exists() ? new FileInputStream(iFile)
            : Thread.currentThread().getContextClassLoader().getResourceAsStream(inputFile);
        to = new FileOutputStream(outputFile, false);
        byte[] buffer = new byte[1024];
        int bytesRead;

        // read returns -1 at end of stream. The "> 0" test also stops on a zero-length read.
        while ((bytesRead = from.read(buffer)) > 0) {
          to.write(buffer, 0, bytesRead);
          to.flush();
        }
      } catch (Exception ex) {

      } finally {
        // Each stream is closed in its own try, so a failure closing one still lets the other
        // close.
        if (from != null) {
          try {
            from.close();
          } catch (Exception e) {
            ;
          }
        }
        if (to != null) {
          try {
            to.close();
          } catch (Exception e) {
            ;
          }
        }
      }
    }
    catch(Exception e){}

  }
}
