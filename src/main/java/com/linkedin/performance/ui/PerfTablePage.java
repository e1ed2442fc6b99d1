/*
 * Builds an HTML report page from table and text fragments and writes it, optionally with a CSV
 * file beside it. Callers append content through addHTags, addHtmlContent, addBlankLines and
 * addTable. Each table gets a tablesorter class and a sequential id, and its header map is filed
 * under that id in one of four maps chosen by its sortable and collapsible flags. writeTo then
 * hands the accumulated _content, the last table id and all maps to PerfHtml.getSortedHtml and
 * writes the returned page. Every add call must therefore come before writeTo.
 */
package com.linkedin.performance.ui;

import com.linkedin.util.StringParseUtility;
import com.linkedin.performance.logprocessor.util.CmdUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PerfTablePage extends PerfHtmlPage{
  private boolean addRefreshPage = false;
  private String _PageTitle = "Performance Report";
  private String _fileName;
  /**
   * Starts at -1 and is incremented before each table is added, so the first table gets id 0 and,
   * after n tables, it holds n-1; writeTo passes this last id to getSortedHtml.
   */
  private int _tableId = - 1;
  private int _defaultSortedCol = -1;

  /**
   * A meta tag that makes a browser reload the page every 60 seconds.
   */
  private static final String REFRESH_STRING = "<meta http-equiv=\"refresh\" content=\"60\">";
  /**
   * Sub elements will be Table or  Parahraphs
   */
  private String _content = "";

  /**
   * To maintain all Sortable tables.
   * This map has the following pairs
   * < TableId ,   <Integer of Header, boolean content>
   */
  private TreeMap<Integer, Map<Integer, String>>  _mapOfSortableTableHeaderMap
                         = new TreeMap<Integer, Map<Integer, String>>();

  /**
   * To maintain all Collapsible tables.
   * This map has the following pairs
   * < TableId ,   <Integer of Header, boolean content>
   */
  private TreeMap<Integer, Map<Integer, String>>  _mapOfCollapsibleTableHeaderMap
                         = new TreeMap<Integer, Map<Integer, String>>();

  /**
   * To maintain all NonSortableNonCollapsible tables
   */
  private TreeMap<Integer, Map<Integer, String>> _mapOfNonSortableNonCollapsibleTableHeaderMap
                         = new TreeMap<Integer, Map<Integer, String>>();

  /**
   * Tables that are both collapsible and sortable, keyed by table id like the other three maps;
   * addTableToMap puts each table in exactly one of the four.
   */
  private TreeMap<Integer, Map<Integer, String>>  _mapOfCollapsibleAndSortableTableHeaderMap
                         = new TreeMap<Integer, Map<Integer, String>>();


  /**
   * Map of Table Id and  Default Sorted Col Id.
   */
  private Map<Integer, DefaultSortedColoumn> _defaultSortedColMap
    = new HashMap<Integer,DefaultSortedColoumn>();


  /**
   * Group 1 captures whatever follows the tag name inside the first table tag, e.g. ' border="1"'
   * from '<table border="1">', so those attributes survive when the tag is rebuilt.
   */
  private static final Pattern TABLE_PATTERN =
    Pattern.compile("<table([^>]*)>");

  /**
   * Builds the final page text in writeTo; plugin settings are stored on it through setPlugins.
   */
  private PerfHtml perfHtml = new PerfHtml();
  private AddPlugins pluginVal = new AddPlugins();


  private boolean exportDataToCsv = false;
  private String csvOutputDirectory = null;
  /**
   * Every PerfUITable passed to addTable(List), null entries included, kept so that writeTo can
   * write their CSV data.
   */
  private List<PerfUITable> tables = new ArrayList<PerfUITable>();
  /**
   * Written as the first line of the CSV file when not null or empty.
   */
  private String metadata = null;
  /**
   * Written after the table data as KEY/VALUE pairs between ##BEGINADDITIONAL: and
   * ##ENDADDITIONAL: markers.
   */
  private Map<String, String> additionalData = null;


  public Map<String, String> getAdditionalData() {
    return additionalData;
  }


  public void setAdditionalData(Map<String, String> additionalData) {
    this.additionalData = additionalData;
  }



  public String getMetadata() {
    return metadata;
  }



  public void setMetadata(String metadata) {
    this.metadata = metadata;
  }



  /**
   * A public constructor that needs a fileName param
   * @param fileName
   */
  public PerfTablePage(String fileName){
    _fileName = fileName;
  }


  /**
   * A public constructor with filename and Page Title param.
   * Makes sense to call this constructor
   * @param fileName
   */
  public PerfTablePage(String fileName, String pageTitle){
    _fileName = fileName;
    _PageTitle = pageTitle;
  }

  /**
   * An empty Constructor
   */
  public PerfTablePage(){
  }


  public boolean isExportDataToCsv() {
    return exportDataToCsv;
  }

  public void setExportDataToCsv(boolean exportDataToCsv) {
    this.exportDataToCsv = exportDataToCsv;
  }

  public String getCsvOutputDirectory() {
    return csvOutputDirectory;
  }

  public void setCsvOutputDirectory(String csvOutputDirectory) {
    this.csvOutputDirectory = csvOutputDirectory;
  }

  /**
   * Returns the current page title
   * @return - the page title
   */
  public String get_PageTitle() {
    return _PageTitle;
  }

  public void setRefreshPage(boolean refresh){
    this.addRefreshPage = refresh;
  }

  public boolean isRefreshPage(){
    return this.addRefreshPage;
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
   * This method lets caller add a table. This method automatically
   * converts the given Table into a Sortable Or Collapsible Table.
   *
   * This method does all the below operations on the given Html table.
   * - Associates the class attribute saying it is a sortable table.
   * - if its collapsible then makes it collapsible.
   * - Marks the header element of each table as sortable/non-sortable
   * @param tableList
   * @throws Exception
   */
  public void addTable(List<PerfUITable> tableList) throws Exception{
    // A null list adds nothing; null entries inside a list are kept in tables but skipped for
    // rendering.
    if(tableList == null){
      return;
    }
    this.tables.addAll(tableList);
    Iterator itr = tableList.iterator();
    PerfUITable uitable = null;
    while(itr.hasNext()){
      uitable = ((PerfUITable)itr.next());
      if(uitable != null){
        // isTableClassNull is passed as useDefaultClass, so a table with no class takes the plain
        // tablesorter branch of the three-argument addTable, while one with a class arrives there
        // with useDefaultClass false.
        addTable(
          uitable.getTitle(),
          uitable.getTable(),
          uitable.isTableClassNull(),
          uitable.getTableClass(),
          uitable.getHeaderMap(),
          uitable.isCollapsible(),
          uitable.isSortable(),
          uitable.getDefaultSortedColumn(),
          uitable.isDefaultSortedColumn_aesc());
      }
    }
  }



  public void addHTags(String content, int hTagNumber){
    // Negative numbers fall back to H2, e.g. -1 gives <H2>; 0 and above are used as given, e.g. 3
    // gives <H3>.
    int tmpNum = 2;
    if(hTagNumber >= 0){
      tmpNum = hTagNumber;
    }
    addContentToHtml (" <H"+tmpNum+"> "+ content + " </H"+tmpNum+">");
  }


  public void addTable(String tableTitle, String table, boolean useDefaultClass, String tableClass,
                       Map<Integer,String>  tableHeaderMap, boolean  isCollapsible, boolean isSortable,
                       int defaultSortedColumn, boolean isDefaultSortedColAesc) throws Exception{
    // A null or blank title adds no heading; otherwise the heading is preceded by a <BR>.
    if(tableTitle != null && !"".equals(tableTitle.trim())){
      addContentToHtml(" <H2> "+tableTitle+" </H2>", true, false);
    }

    addTable(table, useDefaultClass, tableClass, tableHeaderMap, isCollapsible, isSortable, defaultSortedColumn, isDefaultSortedColAesc);
  }


  /**
   * Only calls with useDefaultClass true change the page; with it false nothing is appended and no
   * id is used. The table string must contain a <table ...> tag, because the text after the first
   * such tag is read from tableAry[1]. Text before that tag is dropped, and if a second table tag
   * appears only the text between the two is kept.
   */
  public void addTable(String table, boolean useDefaultClass, String tableClass,
                         Map<Integer,String>  tableHeaderMap, boolean  isCollapsible, boolean isSortable,
                         int defaultSortedColumn, boolean isDefaultSortedColAesc) throws Exception{
    if(useDefaultClass && (tableClass == null)){
      _tableId++;
      //Add this content to content
      String[] tableAry = table.split("<table[^>]*>");
      String add = "";
      Matcher m = TABLE_PATTERN.matcher(table);
      if(m.find()){
        add = m.group(1);
      }

      // E.g. with _tableId 0 and add ' border="1"' this yields <table class="grid tablesorter"
      // cellspacing="1" id="tableid_0"  border="1">; the id ties the markup to the map entries
      // filed under the same number.
      String  tableTag = "<table class=\"grid tablesorter\" cellspacing=\"1\" id=\"tableid_" + _tableId + "\"" + " " + add  + ">";
      addContentToHtml (tableTag + tableAry[1], false,false);
      // Must follow the _tableId increment, since the maps are keyed by its current value.
      addTableToMap(isCollapsible, isSortable, tableHeaderMap, defaultSortedColumn, isDefaultSortedColAesc);

    }
    else if(useDefaultClass && (tableClass != null)){
      _tableId++;
      //Add this content to content
      String[] tableAry = table.split("<table[^>]*>");
      // Here tableClass is appended to the class list, and the attributes of the original tag are
      // not carried over.
      String  tableTag = "<table class=\"grid tablesorter "+tableClass+"\" cellspacing=\"1\" id=\"tableid_"+_tableId+"\">";
      addContentToHtml (tableTag + tableAry[1], false,false);
      addTableToMap(isCollapsible, isSortable, tableHeaderMap, defaultSortedColumn, isDefaultSortedColAesc);
    }
  }




  /**
   * Ads the specified number of Blank lines in the HTML content
   */
  public void addBlankLines(int number_of_blank_lines){
    // Each line adds a <BR> and a newline; a count of zero or less adds nothing.
    for (int i=0;i<number_of_blank_lines; i++){
      this._content += "<BR> \n";
    }
  }


  /**
   * The break always goes before the fragment.
   */
  public void addHtmlContent(String htmlContent){
    _content += "<BR>";
    _content += htmlContent;
  }

  public void addHtmlContent(String htmlContent, boolean addEmtyLineBefore, boolean addEmptyLineAfter){
    if(addEmtyLineBefore)
      _content += "<BR>";

    _content += htmlContent;

    if(addEmptyLineAfter)
      _content += "<BR>";
  }

  /**
   * @param args
   */
  public static void main(String[] args) {
    // Sample run: one table with a null header map and no class, neither sortable nor collapsible,
    // goes through addTable(List) into the no-class branch and the non-sortable non-collapsible
    // map, then the page is written; exceptions are printed.
    System.out.println(" TEST");
    PerfTablePage page  = new PerfTablePage();

    String tablehead =
      "<table> <thead> \n <tr> \n <th style=\"padding: 0; margin: 0;\"></th> \n <th>Group ID</th> \n <th>API</th> \n </thead> \n <tbody>";
    String tablebody = "<tr class=\"even\">  <td class=\"collapsible\"> </td> <td> 1 </td> <td> member2repreader,PrivacySettingsReadDal.getPrivacySettings </td>";

    String table = tablehead + tablebody;
    try {
      page.importScriptFiles("/Users/sampleuser/FORCHECKIN/trunk/utils/performance-perf-test-cmdline/conf");
      PerfUITable table1 = new PerfUITable(table, null, false,
                                           false);
      ArrayList<PerfUITable> list = new ArrayList<PerfUITable>();
      list.add(table1);
      page.addTable(list);
      page.writeTo("/Users/sampleuser/samplelab/demo1/test.html");
    } catch (Exception e) { e.printStackTrace(); }

  }

  /**
   * Writes the content to the File
   * @param filePath - the location of teh file to which the page content is to be writted
   */
  public void writeTo (String filePath) throws Exception{
    // A null path throws before anything is written; the path is kept in _fileName, which
    // generateHtmlFile writes to.
    if(filePath == null){
      throw new Exception(" The file path cannot be null");
    }
    else{
      _fileName = filePath;
    }
    String resFldrPath = getPath(filePath);
    prepareResFldr(resFldrPath);
    File f = new File(filePath);
    String fName = f.getName();
    // The directory is resolved through the absolute file, so a bare name such as report.html
    // still yields the working directory; it becomes the CSV directory when none is set.
    String dName = f.getAbsoluteFile().getParentFile().getAbsolutePath();
    try {
      // Parent directories are created before the page is written; a failure here is printed, not
      // thrown.
      File  tFile = new File(filePath).getParentFile();
      if(!tFile.exists()){
        tFile.mkdirs();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    String TabbedHtmlStr =
      perfHtml.getSortedHtml(_PageTitle ,
                    this._tableId, _content, _mapOfSortableTableHeaderMap,
                    _mapOfCollapsibleTableHeaderMap, _mapOfCollapsibleAndSortableTableHeaderMap,
                    _mapOfNonSortableNonCollapsibleTableHeaderMap,
                    _defaultSortedColMap, isRefreshPage());

    //Initiate Html file Generation
    generateHtmlFile(TabbedHtmlStr);

    // Any failure in the CSV step is printed and does not reach the caller, unlike a failure
    // writing the HTML above.
    try {
      if(isExportDataToCsv()){
      String tfName = fName;
      // The text after the last dot is replaced: report.html becomes report.csv and a.b.html
      // becomes a.b.csv, while a name without a dot, such as report, becomes report.csv.
      if(tfName.indexOf(".") != -1){
        tfName = tfName.substring(0, (tfName.lastIndexOf(".")))+".csv";
      }
      else{
        tfName += ".csv";
      }
      String tdName = this.getCsvOutputDirectory();
      if(tdName == null){
        tdName = dName;
      }
      try {
        File  tFile = new File(tdName);
        if(!tFile.exists()){
          tFile.mkdirs();
        }
        tdName = tFile.getAbsolutePath();
      } catch (Exception e) {
        e.printStackTrace();
      }
      // The file is overwritten, not appended to, and holds in order the metadata line, each
      // table's CSV data, then the additional block.
      Writer fileWriter = new FileWriter(new File(tdName.trim() + File.separator + tfName.trim()));
      if(!StringParseUtility.isEmptyOrNull(this.metadata)){
        fileWriter.write(this.metadata+"\n");
        fileWriter.flush();
      }
      for(PerfUITable pi : this.tables){
        // Tables with null or empty CSV data contribute nothing, not even a blank line.
        if(pi != null && !StringParseUtility.isEmptyOrNull(pi.getCsvExportData())){
          fileWriter.write(pi.getCsvExportData()+"\n");
          fileWriter.flush();
        }
      }

      if(this.additionalData != null && this.additionalData.size() > 0){
        StringBuilder sb = new StringBuilder();
        sb.append("\n##BEGINADDITIONAL:\n");
        // E.g. the entry host=a is written as the three lines KEY:host, VALUE: and a.
        for(String key: this.additionalData.keySet()){
          sb.append("KEY:").append(key).append("\n");
          sb.append("VALUE:\n").append(this.additionalData.get(key)).append("\n");
        }
        sb.append("##ENDADDITIONAL:\n");
        fileWriter.write(sb.toString());
        fileWriter.flush();
      }
      fileWriter.close();
    }
    }
    catch (Exception e) {
      e.printStackTrace();
    }



  }





  /**
   * Unlike writeTo(String), this overload imports script files from srcPathForJS and writes no
   * CSV. When callCopyFilePath is false, the resource folder is the page file's own directory;
   * when true, it is the parent of whatever getPath returns.
   */
  public void writeTo (String filePath, boolean callCopyFilePath, String srcPathForJS) throws Exception{
    if(filePath == null){
      throw new Exception(" The file path cannot be null");
    }
    else{
      _fileName = filePath;
    }

    String resFldrPath = filePath;
    if(callCopyFilePath){
      resFldrPath = getPath(filePath);
    }

    String resFldr = new File(resFldrPath).getParent();

    System.out.println("Will put JS in---- :"+resFldr);
    resFldr = resFldr + File.separator;
    // Scripts are imported before prepareResFldr runs on the folder.
    importScriptFiles(srcPathForJS);
    prepareResFldr(resFldr);
    try {
      File  tFile = new File(filePath).getParentFile();
      if(!tFile.exists()){
        tFile.mkdirs();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    String TabbedHtmlStr =
      perfHtml.getSortedHtml(_PageTitle ,
                    this._tableId, _content, _mapOfSortableTableHeaderMap,
                    _mapOfCollapsibleTableHeaderMap, _mapOfCollapsibleAndSortableTableHeaderMap,
                    _mapOfNonSortableNonCollapsibleTableHeaderMap,
                    _defaultSortedColMap, isRefreshPage());

    //Initiate Html file Generation
    generateHtmlFile(TabbedHtmlStr);
  }


  /**
   * Used for table titles, with a break before, and for table markup, with no breaks.
   */
  private void addContentToHtml(String content, boolean addEmtyLineBefore, boolean addEmptyLineAfter){
    if(addEmtyLineBefore)
      _content += "<BR>";

    _content += content;

    if(addEmptyLineAfter)
      _content += "<BR>";
  }

  /**
   * Prefixes a break and a newline; addHTags uses this form.
   */
  private void addContentToHtml(String content){
    _content += "<BR> \n"+content;
  }

  private void addTableToMap(boolean isCollapsible, boolean isSortable,
                               Map<Integer, String> tableHeaderMap, int defaultSortedColumn, boolean
                               isDefaultSortedColAesc) {
    // A missing header map becomes {0: "false"}, the same string as
    // PerfUITable.COL_DATA_TYPE_NON_SORTABLE, so every table id still gets a map entry.
    if(tableHeaderMap == null){
      tableHeaderMap = new TreeMap<Integer, String>();
      tableHeaderMap.put(new Integer(0), "false");
    }

    // The four conditions cover every flag combination, so each table lands in exactly one map.
    if (isCollapsible && isSortable ) {
      _mapOfCollapsibleAndSortableTableHeaderMap.put(new Integer(_tableId), tableHeaderMap);
    }
    else if(isSortable && !isCollapsible){
      _mapOfSortableTableHeaderMap.put(new Integer(_tableId), tableHeaderMap);
    }
    else if(isCollapsible && !isSortable){
      _mapOfCollapsibleTableHeaderMap.put(new Integer(_tableId), tableHeaderMap);
    }
    else if(!isCollapsible && !isSortable){
      _mapOfNonSortableNonCollapsibleTableHeaderMap.put(new Integer(_tableId), tableHeaderMap);
    }
    // Recorded for every table, including the -1 value that PerfUITable uses by default to mean no
    // sorted column.
    this._defaultSortedColMap.put(new Integer(_tableId), new DefaultSortedColoumn(defaultSortedColumn, isDefaultSortedColAesc));
  }

  private void generateHtmlFile (String content) throws IOException {
    Writer fileWriter = null;
    // Overwrites the file at the trimmed _fileName; an IOException here propagates to the caller
    // of writeTo.
    fileWriter = new FileWriter(new File(_fileName.trim()));
    fileWriter.write(content);
    fileWriter.flush();
    fileWriter.close();
  }

  private boolean copyResToDest(){
    boolean result = false;
      // The command string is "cp -rf res " plus the page's directory, so res is taken relative to
      // the working directory; the method returns true once outputCmd returns.
      System.out.println(" [INFO] Copying resources from res to "+ this.getResDestPath());
      CmdUtil.outputCmd("cp -rf res "+ this.getResDestPath());
      result = true;
    return result;
  }

  private String getResDestPath(){
  String path = "";
  // Splits on "/" only and keeps every segment but the last, each with a trailing slash, e.g.
  // out/site/report.html gives out/site/; a name with no slash gives an empty string.
  String[] pathAry = _fileName.split("/");
    for(int i=0; i < pathAry.length - 1; i++){
      path += (pathAry[i] + "/");
    }
  return path;
  }

  public void setPlugins(AddPlugins pluginVal) {
    // Plugins live on perfHtml, which renders the page in writeTo.
    this.perfHtml.setPlugins(pluginVal);
  }


  public AddPlugins getPlugins() {
    return this.perfHtml.getPlugins();
  }
}
