/*
 * Produces complete HTML pages as strings for performance reports. getSortedHtml wraps
 * caller-supplied table markup in an XHTML page whose head loads jQuery plugins from ./res and
 * emits document-ready initializers for each table. getTabbedHtml builds a tab bar whose links
 * load report pages into a single iframe. The plugin field holds four flags that decide which
 * plugin scripts and initializers appear; setPlugins overwrites them and getSortedHtml reads them,
 * so settings must be applied before a page is generated. Tables are addressed by the element id
 * tableid_N, and the per-table header maps are keyed by the same N, so the ids in the content must
 * match the map keys.
 */
package com.linkedin.performance.ui;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PerfHtml
{
  /**
   * Plugin flags read on every getSortedHtml call; setPlugins copies values into this object
   * instead of replacing it.
   */
  AddPlugins plugin = new AddPlugins();

  public static void main(String[] args)
  {
    TreeMap<Integer,String>  tabMap = new TreeMap<Integer,String>();
    tabMap.put (new Integer(1),"tab1,tab1.html");
    tabMap.put (new Integer(2),"tab2,tab2.html");
    tabMap.put (new Integer(3),"tab3.html");
  }
  
  /**
   * Convenience overload that renders the page without the auto-refresh meta tag.
   */
  public String getSortedHtml(String pageTitle,
                              int tableId,
                              String content,
                              Map<Integer,Map<Integer, String>> mapOfSortableHeaders,
                              Map<Integer,Map<Integer, String>> mapOfCollapsibleHeaders,
                              Map<Integer,Map<Integer, String>> mapOfCollapsibleAndSortableHeaders,
                              Map<Integer,Map<Integer, String>> mapOfNonCollapsibleAndNonSortableHeaders,
                              Map<Integer,DefaultSortedColoumn> _defaultSortedColMap) throws Exception
  {
    return getSortedHtml(pageTitle,
                         tableId,
                         content,
                         mapOfSortableHeaders,
                         mapOfCollapsibleHeaders,
                         mapOfCollapsibleAndSortableHeaders,
                         mapOfNonCollapsibleAndNonSortableHeaders,
                         _defaultSortedColMap,
                         false);//default for addRefresh=false
  }
  
  /**
   * Assembles the page from BEGIN1 (doctype, title, plugin script includes and an opened script
   * element), then tableScript (per-table initializers followed by the closing script tag), then
   * BEGIN2 (CSS, end of head, start of body), then content and END. tableId is the highest table
   * index, not a count: every loop runs i from 0 through tableId inclusive, so tableId 2 covers
   * tableid_0, tableid_1 and tableid_2. A header map may omit indexes, and an absent index gets no
   * initializer from that map.
   */
  public String getSortedHtml(String pageTitle,
                              int tableId,
                              String content,
                              Map<Integer,Map<Integer, String>> mapOfSortableHeaders,
                              Map<Integer,Map<Integer, String>> mapOfCollapsibleHeaders,
                              Map<Integer,Map<Integer, String>> mapOfCollapsibleAndSortableHeaders,
                              Map<Integer,Map<Integer, String>> mapOfNonCollapsibleAndNonSortableHeaders,
                              Map<Integer,DefaultSortedColoumn> _defaultSortedColMap,
                              boolean addRefresh) throws Exception
  {
    AddPlugins pluginSetting = getPlugins();
    
    // Fallback so that a null from getPlugins still yields a page, using the defaults of a fresh
    // AddPlugins.
    if (pluginSetting == null)
    {
      pluginSetting = new AddPlugins();
    }
    
    String refreshStr = "";
    // When requested, REFRESH_STRING is placed directly after the opening html tag so the browser
    // reloads the page every 60 seconds.
    if (addRefresh)
    {
      refreshStr = REFRESH_STRING + "\n";
    }
    // pageTitle is concatenated verbatim into the title element.
    String BEGIN1 = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\"\n" +
    "  \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
    "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en-us\">\n" +
    refreshStr +
    "<head>\n" +
    "   <title> "+ pageTitle +"</title>\n" +
    "\n" +  // Link to resource files
                   "<script type=\"text/javascript\" src=\"./res/jquery-1.6.3.js\"></script> \n";
                   
                   // All script paths are relative ./res/ files, so the page expects a res folder
                   // holding these files next to it, which PerfHtmlPage.prepareResFldr creates.
                   BEGIN1 += "<script type=\"text/javascript\" src=\"./res/jquery.tablesorter.mod.js\"></script> \n";
                   BEGIN1 += "<script type=\"text/javascript\" src=\"./res/jquery.tablesorter.pager.js\"></script> \n";
                   BEGIN1 += "<script type=\"text/javascript\" src=\"./res/jquery.dataTables.js\"></script> \n";
                   BEGIN1 += "<script type=\"text/javascript\" src=\"./res/jquery.tools.min.js\"></script> \n";
                   
                   // The collapsible and treeTable scripts are included only when their flags are
                   // set, matching the initializer blocks below that call those plugins.
                   if (pluginSetting.getCollapsible())
                     BEGIN1 += "<script type=\"text/javascript\" src=\"./res/jquery.tablesorter.collapsible.js\"></script> \n";
                   if (pluginSetting.getTreeTable())
                     BEGIN1 += "<script type=\"text/javascript\" src=\"./res/jquery.treeTable.js\"></script> \n";
                  // This script element is left open and is closed at the end of tableScript, so
                  // the strings must be concatenated in the order used in the return statement.
                  BEGIN1 +=  "<script type=\"text/javascript\" id=\"js\">" + 
    "  \n" +
                  " \n" +
                  " \t" + "// call the tablesorter plugin" + " \n" +
                   " \n";
                   
    String tableScript = "";  
  
    // Sortable block: one tablesorter initializer for each table index that has an entry in
    // mapOfSortableHeaders.
    if (pluginSetting.getTableSorter()) 
    {
      for (int i = 0; i <= tableId; i++) 
      {
        TreeMap<Integer,String> tableMap = null;
        
        // Copying into a TreeMap below orders the headers by ascending column index, whatever map
        // type the caller passed.
        if ( mapOfSortableHeaders.get(new Integer(i)) != null ) {
          // get non-collapsible and sortable headers
          tableMap = new TreeMap<Integer,String>(mapOfSortableHeaders.get(new Integer(i)));

          Set keys = tableMap.keySet();
          Iterator itr = keys.iterator(); 

          // Every table index with sortable headers needs an entry in _defaultSortedColMap,
          // because its column id and order are read unconditionally.
          DefaultSortedColoumn Dsort = _defaultSortedColMap.get(new Integer(i));
          Integer sortedCol = new Integer(Dsort.getColId());
          int orderCol = Dsort.getOrder();
          tableScript += " $(document).ready(function() {\n  $(\"table#tableid_" + (i) + "\").tablesorter({\n" ;

          // set default sort column
          if (sortedCol >0) {
            // Column 0 is treated as no default sort; for example colId 3 with order 1 emits
            // sortList: [[3,1]].
            tableScript += "           sortList: [[" + sortedCol.intValue() + "," + orderCol + "]], \n";
          }

          // The first entry opens the headers object and each later one is preceded by a comma;
          // for {0:'digit', 2:'text'} this yields headers: { 0: { sorter:'digit' } , 2: {
          // sorter:'text' } followed by the closing brace added below.
          boolean firstHeader = true;
          
          while(itr.hasNext()) 
          {
            Integer key = (Integer)itr.next(); 
            String val = tableMap.get(key);
            
            if (firstHeader) 
            {
              tableScript += "           headers: { " + key +": { sorter:'" + val + "' }";
              firstHeader = false;        
            }
            else 
            {
              tableScript += " , \n";
              tableScript += "                      "+key+": { sorter:'" + val + "' }";  
            }
          }
          
          // The headers object is closed only if it was opened, so an empty header map emits no
          // headers option at all.
          if (!keys.isEmpty()) 
          {
            tableScript += "                    },\n";
          }
         
          // The zebra widget marks alternate rows with classes, and the tr.even rule in BEGIN2
          // colours the even ones.
          tableScript +="           widgets: ['zebra']\n , widthFixed: true\n";
          tableScript +=  "       });\n" + 
          
              "\n" ;
          
          tableScript += "}); \n \n";
        }
        
      }
    }

    // Tables whose columns are both collapsible and sortable get collapsible applied first, with
    // tablesorter chained onto the same jQuery selection; both flags must be set, otherwise
    // entries in mapOfCollapsibleAndSortableHeaders are ignored.
    if (pluginSetting.getTableSorter() && pluginSetting.getCollapsible())
    {
      // apply collapsed function on tables with collapsible and sortable columns
      for (int i = 0; i <= tableId; i++) 
      {

        TreeMap<Integer, String> colMap = null;
        
        if ( mapOfCollapsibleAndSortableHeaders.get(new Integer(i)) != null ) {
          // get collapsible and sortable headers
          colMap = new TreeMap<Integer, String>(mapOfCollapsibleAndSortableHeaders.get(new Integer(i)));
    
          Set keys = colMap.keySet();
          Iterator itr = keys.iterator(); 
          
          tableScript += "       $(document).ready(function (){ \n";
          // The selector requires the table to carry class tablesorter as well as id tableid_N,
          // and only td cells with class collapsible become expand/collapse toggles.
          tableScript += "             $(\".tablesorter#tableid_" + i +  "\") \n";
          tableScript += "             .collapsible(\"td.collapsible\", { \n";
          tableScript += "                 collapse: true \n";
          tableScript += "             }) \n";
          tableScript += "             .tablesorter({ \n";
          // Lines like this one are emitted into the generated JavaScript as script comments, not
          // as Java comments.
          tableScript += "             // set default sort column \n";
    
          // Same rule as the sortable block: this index needs an entry in _defaultSortedColMap,
          // and colId 0 means no default sort.
          DefaultSortedColoumn Dsort = _defaultSortedColMap.get(new Integer(i));
          Integer sortedCol = new Integer(Dsort.getColId());
          
          if (sortedCol >0) {
            tableScript += "             sortList: [[" + sortedCol + "," + Dsort.getOrder() + "]], \n";
          }
    
          tableScript += "             // don't sort by first column \n";
    
          boolean firstHeader = true;
          
          // Same header-object construction as the sortable block, except that each non-first
          // entry ends with a trailing space.
          while(itr.hasNext()) 
          {
            Integer key = (Integer)itr.next(); 
            String val = colMap.get(key);
            
            if (firstHeader) 
            {
              tableScript += "           headers: { " + key +": { sorter:'" + val + "' }";
              firstHeader = false;        
            }
            else 
            {
              tableScript += " , \n";
              tableScript += "                      "+key+": { sorter:'" + val + "' } ";  
            }
            
          }
          tableScript += " \n";
          if (!keys.isEmpty()) 
          {
            tableScript += "                    },\n";
          }
          tableScript +="           widgets: ['zebra']\n , widthFixed: true\n";
          
          // wrap all header contents in spans for CSS styling purposes
          tableScript += "           , onRenderHeader: function (){ \n";
          // Header text is wrapped in a span so that the table.grid th span rules in BEGIN2 can
          // draw the sort-direction background on it.
          tableScript += "                this.wrapInner(\"<span></span>\"); \n";
          tableScript += "           } \n";
          tableScript += "           , debug: false \n";
          tableScript += "           }) \n";
          
          // Closes the chained call, then the ready callback, then the ready invocation itself.
          tableScript += "          ; \n";
          tableScript += "        } \n";
          tableScript += "    ); \n";
        }
      }
    }
    
    // Collapsible-only tables get just the collapsible call; only the presence of an index in the
    // map matters, and its column values are not written into the script.
    if (pluginSetting.getCollapsible())
    {
      // apply collapsed function on tables with only collapsible columns
      for (int i = 0; i <= tableId; i++) 
      {
        
        TreeMap<Integer, String> colMap = null;
        
        if ( mapOfCollapsibleHeaders.get(new Integer(i)) != null ) {
          // get collapsible headers
          colMap = new TreeMap<Integer,String>(mapOfCollapsibleHeaders.get(new Integer(i)));
    
          Set keys = colMap.keySet();
          keys.iterator();
          
          tableScript += "       $(document).ready(function (){ \n";
          // Same selector as the collapsible-and-sortable block, so the table still needs class
          // tablesorter even though tablesorter itself is not applied here.
          tableScript += "             $(\".tablesorter#tableid_" + i +  "\") \n";
          tableScript += "             .collapsible(\"td.collapsible\", { \n";
          tableScript += "                 collapse: true \n";
          tableScript += "             }) \n";
          tableScript += "        } \n";
          tableScript += "    ); \n";         
        }        
      }
    }
    
    // Unlike the other blocks, this one consults no header map: every index from 0 to tableId
    // receives a dataTable initializer with paging, sorting, automatic widths and the info line
    // turned off.
    if (pluginSetting.getDataTable())
    {
      // apply data-table function on table - this is for non-sortable (but collapsible or non-collapsible) tables
      for (int i = 0; i <= tableId; i++) 
      {
          tableScript += "       $(document).ready(function (){ \n";
          // Selected by id alone, so no tablesorter class is needed for this initializer.
          tableScript += "             $(\"#tableid_" + i +  "\") \n";
          tableScript += "             .dataTable({ \n";
          
          // disable pagination
          tableScript += "                \"bPaginate\": false, \n";
          
          // disable all sort ability
          tableScript += "                \"bSort\": false, \n";
          
          // disable automatic column width calculation
          tableScript += "                \"bAutoWidth\": false, \n";
          
          // disable the information table at bottom - i.e. "Showing x to y of z records..."
          tableScript += "                \"bInfo\": false, \n";
          tableScript += "             }); \n";
          
          tableScript += "        }); \n";              
      }
    }
    
    //Apply tree-table for all tables
    if (pluginSetting.getTreeTable())
    {
      // The treeTable selector matches every table on the page rather than a specific tableid_N.
      tableScript += "       $(document).ready(function (){ \n";
      tableScript += "             $(\"table\") \n";
      tableScript += "             .treeTable({expandable:true} \n";
      tableScript += "             ); \n";
      tableScript += "        }); \n";
    }
    
    // enable tooltips on all elements with a title attribute
    tableScript += "       $(document).ready(function (){ \n";
    // Added unconditionally: elements with a title attribute get jQuery Tools tooltips, styled by
    // the .tooltip rule in BEGIN2, which starts hidden.
    tableScript += "             $(\"[title]\") \n";
    tableScript += "             .tooltip(); \n";
    tableScript += "        }); \n";
        
    tableScript += " \n";
    
    // Closes the script element opened at the end of BEGIN1.
    tableScript += " </script>\n" +
    "\n" +
    "\n";
    
    // The skin targets class grid, so content tables need class grid to be styled; sort arrows and
    // expand icons come from images in ./res.
    String BEGIN2 = "   <style type=\"text/css\">\n" +
        "       body {\n" +
        "           font-family: Arial, Helvetica, sans-serif;\n" +
        "           font-size: smaller;\n" +
        "       }\n" +
        "\n" +
        "       .bold {\n" +
        "           font-weight: bold !important;\n" +
        "       }\n" +
        "\n" +        
        "       .pager {\n" +
        "           padding: 0 20px 5px 20px;\n" +
        "       }\n" +
        "\n" +        
        "       .tooltip {\n" +
        "            background-color:#FFFFCC;\n" +
        "            border:1px solid #fff;\n" +
        "            padding:10px 15px;\n" +  
        "            display:none;\n" +
        "            color:#000000;\n" +
        "            text-align:left;\n" +
        "            font-size:11px;\n" +
        " /* outline radius for mozilla/firefox only */ \n" +
        "           -moz-box-shadow:0 0 10px #000;\n" +
        "           -webkit-box-shadow:0 0 10px #000;\n" +
        "       } \n" +
        "       /* define table skin */\n" +
        "       table.grid {\n" +
        "           margin: 0;\n" +
        "           padding: 0;\n" +
        "           border-collapse: separate;\n" +
        "           border-spacing: 0;\n" +
        "           width: 100%;\n" +
        "       }\n" +
        "\n" +
        "       table.grid * {\n" +
        "           font: 11px Arial, Helvetica, sans-serif;\n" +
        "           vertical-align: top;\n" +
        "           text-align: left;\n" +
        "       }\n" +
        "\n" +
        "       table.grid thead, table.grid .collapsible {\n" +
        "           background-color:#a6caf0;\n" +
        "       }\n" +
        "\n" +
        "       /* use the below style below to hide the collapsed rows via CSS, you must also set the showCollapsed setting to true */     \n" +
        "/*\n" +
        "       table.grid tr.expand-child td {\n" +
        "           display: none;\n" +
        "       }\n" +
        "*/\n" +
        "\n" +        
        "       table.grid th {\n" +
        "           color: #565770;\n" +
        "          background:#a6caf0;\n" +
        "           padding: 4px 16px 4px 0;\n" +        
        "           cursor: pointer;\n" +
        "       } \n" +
        "\n" +
        "       table.grid td {\n" +
        "           color: #565770;\n" +
        "           padding: 4px 6px;\n" +
        "       }\n" +
        "\n" +
        "       table.grid th.headerSortUp {\n" +
        "           background: #a6caf0 url(./res/tablesorter_bkgrd.png) no-repeat 100% -80px;\n" +
        "       }\n" +
        "\n" +
        "       table.grid th.headerSortUp span {\n" +
        "           background: #a6caf0 url(./res/tablesorter_bkgrd.png) no-repeat 0 -80px;\n" +
        "       }\n" +
        "\n" +
        "       table.grid th.headerSortDown {\n" +
        "           background: #a6caf0 url(./res/tablesorter_bkgrd.png) no-repeat 100% 2px;\n" +
        "       }\n" +
        "\n" +
        "       table.grid th.headerSortDown span {\n" +
        "           background: #a6caf0 url(./res/tablesorter_bkgrd.png) no-repeat 0 2px;\n" +
        "       }\n" +
        "\n" +
        "       table.grid th span {\n" +
        "           padding: 4px 0 4px 6px;\n" +
        "           font-weight: bold;\n" +
        "       }\n" +
        "\n" +
        "       table.grid a:link,\n" +
        "       table.grid a:visited,\n" +
        "       table.grid a:focus,\n" +
        "       table.grid a:hover {\n" +
        "           color: #565770;\n" +
        "           font-weight: bold;\n" +
        "           text-decoration: underline;\n" +
        "       }\n" +
        "\n" +        
        "       table.grid a:hover {\n" +
        "           color: #d07c57;\n" +
        "       }\n" +
        "\n" +
        "       table.grid tr.even {\n" +
        "           background-color: #f0f0f0;\n" +
        "       }\n" +
        "\n" +        
        "       /* expand/collapse */\n" +
        "       table.grid .collapsible {\n" +
        "           padding: 0 0 3px 0;\n" +
        "       }\n"+
        "\n" +
        "       .collapsible a.collapsed {\n" +
        "           margin: 2px;\n" +
        "           display: block;\n" +
        "           width: 15px;\n" +
        "           height: 15px;\n" +
        "           background: url(./res/tablesorter_expand.png) no-repeat 3px 3px;\n" +
        "           outline: 0;\n" +
        "       }\n" +
        "\n" +
        "       .collapsible a.expanded {\n" +
        "           margin: 2px;\n" +
        "           display: block;\n" +
        "           width: 15px;\n" +
        "           height: 15px;\n" +
        "           background: url(./res/tablesorter_expand.png) no-repeat -24px 3px;\n" +
        "           outline: 0;\n" +
        "       }\n" +
        "   </style>\n" + 
        "   \n" +
        "</head>\n" +
        "<body>\n";
    
    String END = "</body> \n" +
        "</html> \n";    
        
    // content goes verbatim between the body tags and should contain the tables whose ids match
    // the indexes used in the scripts.
    return (BEGIN1 + tableScript  + BEGIN2 + content  + END);
  }
  
  /**
   * Standard meta refresh with a 60-second interval.
   */
  private static final String REFRESH_STRING = "<meta http-equiv=\"refresh\" content=\"60\">";

  /**
   * Builds a page with a row of tabs whose links load reports into one iframe. Each map value must
   * have the form "tabName,htmlFile", tabs appear in ascending key order, and tabName serves as
   * both the link text and the element id used by changeClass.
   */
  public static String getTabbedHtml( Map<Integer,String> tabMap ) throws Exception
  {
    Map sortedMap = new TreeMap (tabMap);
    Set keys = sortedMap.keySet();
    Iterator itr = keys.iterator();
    
            
    // In the embedded script, changeSrc points the iframe at the current page's directory plus the
    // given name, and 500 ms later refreshIFrame reads the iframe's contentDocument.location; if
    // that throws, the iframe is replaced by one showing Report Not Found. changeClass clears
    // class here from every element and sets it on the clicked tab.
    String BEGIN = "<html><head>\n" +
    "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n" +
    "<meta http-equiv=\"Expires\" content=\"0\">\n" +
    "<meta http-equiv=\"Pragma\" content=\"no-cache\">\n" +
    "\n" +
    "  <style type=\"text/css\">\n" +
    "/*globalnav*/\n" +
    "\n" +
    "#globalnav {\n" +
    "   position:relative;\n" +
    "   float:left;\n" +
    "   width:100%;\n" +
    "   padding:0 0 1.75em 1em;\n" +
    "   margin:0;\n" +
    "   list-style:none;\n" +
    "   line-height:1em;\n" +
    "}\n" +
    "\n" +
    "#globalnav LI {\n" +
    "   float:left;\n" +
    "   margin:0;\n" +
    "   padding:0;\n" +
    "}\n" +
    "\n" +
    "#globalnav A {\n" +
    "   display:block;\n" +
    "   color:#444;\n" +
    "   text-decoration:none;\n" +
    "   font-weight:bold;\n" +
    "   background:#efefe1;\n" +
    "   margin:0;\n" +
    "   padding:0.25em 1em;\n" +
    "   border-left:1px solid #fff;\n" +
    "   border-top:1px solid #aaa;\n" +
    "   border-bottom:1px solid #aaa;\n" +
    "   border-right:1px solid #aaa;\n" +
    "}\n" +
    "\n" +
    "#globalnav A:hover,\n" +
    "#globalnav A:active,\n" +
    "#globalnav A.here:link,\n" +
    "#globalnav A.here:visited {\n" +
    "   background:#bbb;\n" +
    "}\n" +
    "\n" +
    "#globalnav A.here:link,\n" +
    "#globalnav A.here:visited {\n" +
    "   position:relative;\n" +
    "   z-index:102;\n" +
    "}\n" +
    "\n" +
    "/*subnav*/\n" +
    "\n" +
    "#globalnav UL {\n" +
    "   position:absolute;\n" +
    "   left:0;\n" +
    "   top:1.5em;\n" +
    "   float:left;\n" +
    "   background:#bbb;\n" +
    "   width:100%;\n" +
    "   margin:0;\n" +
    "   padding:0.25em 0.25em 0.25em 1em;\n" +
    "   list-style:none;\n" +
    "   border-top:1px solid #fff;\n" +
    "}\n" +
    "\n" +
    "#globalnav UL LI {\n" +
    "   float:left;\n" +
    "   display:block;\n" +
    "   margin-top:1px;\n" +
    "}\n" +
    "\n" +
    "#globalnav UL A {\n" +
    "   background:#bbb;\n" +
    "   color:#fff;\n" +
    "   display:inline;\n" +
    "   margin:0;\n" +
    "   padding:0 1em;\n" +
    "   border:0\n" +
    "}\n" +
    "\n" +
    "#globalnav UL A:hover,\n" +
    "#globalnav UL A:active,\n" +
    "#globalnav UL A.here:link,\n" +
    "#globalnav UL A.here:visited {\n" +
    "   color:#444;\n" +
    "}\n" +
    "  </style>\n" + 
    "<script language=\"JavaScript\">\n" +
    "    function changeClass(report_id)\n" +
    "    {\n" +
    "          removeClass('here');\n" +
    "          document.getElementById(report_id).className = \"here\";\n" +          
    "    }\n" +
    "    function removeClass(name)\n" +
    "    {\n" +
    "         var elem = document.getElementsByClassName(name);\n" +
    "         for (var i = 0; i < elem.length; i++) \n" +
    "         {\n" +
    "            elem[i].className = \"\";\n" +
    "         }\n" +
    "    }\n" +
    
    "    function refreshIFrame(iframe)\n" +
    "    {    \n" +
    "         try{ \n" +
    "            // check if content file is found, if not catch exception\n" +
    "            var error = iframe.contentDocument.location;\n" +
    "         }catch(err)\n" +
    "         {\n" +
    "               var iframe1 = document.createElement(\"IFRAME\");\n" +
    "               iframe1.src = \"javascript:'<html><head>\";\n" +
    "               iframe1.src += \"<title>Not found</title>\";\n" +
    "               iframe1.src += '</head><body><font style=\"margin-bottom: 0.5em; font: normal 115% verdana,arial,helvetica\">Report Not Found.</font><br/>';\n" +      
    "               iframe1.src += \"</body></html>'\";\n" +
    "               iframe1.frameBorder=0;\n" +
    "               iframe1.height=15360;\n" +
    "               iframe1.scrolling=\"auto\";\n" +
    "               iframe1.width=2048;\n" +
    "               report = document.getElementById('report_section');\n" +
    "               report.removeChild(report.firstElementChild);\n" +
    "               iframe1.id=\"report_content\";\n" +
    "               report.appendChild(iframe1);\n" +
    "          }\n" +
    
    "    }\n" +
    "    function changeSrc(new_source)\n" +
    "    {\n" +
    "          var iframe = document.getElementById('report_content');\n" +
    "          var currentUrl = window.location.href;\n" +
    "          var pos = currentUrl.lastIndexOf(\"/\");\n" +    
    "          var baseUrl = currentUrl.substring(0,pos);\n" +    
    "          iframe.src = baseUrl + new_source;\n" +
    "        //  iframe.contentDocument.location.reload(true);\n" +
    "          setTimeout(function(){refreshIFrame(iframe);}, 500);\n" +
    "    }\n" + 
    "      \n" +
    "</script>\n" + 
    "</head><body>\n" +
    "<ul id=\"globalnav\">\n";
    
    String tabLine = "";
    boolean firstTab = true;
    String END = "";
    while(itr.hasNext()) 
    {
      Integer key = (Integer)itr.next();                                                
      String val = (String)tabMap.get(key);
      
      // Because the split is on every comma, the tab name is the text before the first comma and
      // the file is the text between the first and second commas.
      String valAry[] = val.split(",");
      String tabName = valAry[0];
      String htmlFile = valAry[1];
      
      // The link loads only the base name of htmlFile, relative to the tab page's directory; for
      // example "perf,reports/run1/summary.html" gives id perf and changeSrc('/summary.html').
      // Every tab starts with class here until one of them is clicked.
      tabLine += "  <li><a id=\""+ tabName + "\" href=\"javascript:changeSrc(\'/"+getHtmlFileName(htmlFile)+"\')\" class=\"here\" onClick=\"javascript:changeClass(\'" + tabName + "\')\">" + tabName + "</a></li>\n";
      // The first tab in key order sets the iframe's initial src, using the full htmlFile path
      // rather than the base name. With an empty map END stays empty, so the result ends right
      // after the opening ul tag.
      if (firstTab)
      {
        END = "</ul>\n" +
        "<div id=\"report_section\">\n" +
        "  <iframe id=\"report_content\" src=\""+htmlFile+"\" frameborder=\"0\" height=\"15360\" scrolling=\"no\" width=\"100%\">\n" + 
        "     <p>Your browser does not support iframes.</p>\n" + 
        "  </iframe>\n" + 
        "</div>\n" + 
        "</body></html>\n" ; 
        firstTab = false;
      }
      
    }
    String result = BEGIN + tabLine + END;
    return result;
  }
  
  /**
   * Returns the last slash-separated segment, trimmed; "a/b/c.html " gives "c.html", and a name
   * without slashes is returned trimmed.
   */
  private static String getHtmlFileName(String fileName)
  {
    String result = null;
    
    String[] fileAry = fileName.split("/");
    
    result = fileAry[fileAry.length-1];
    
    return result.trim();
  }

  /**
   * Copies the four flags one by one, so later changes to pluginVal do not affect this instance.
   */
  public void setPlugins(AddPlugins pluginVal)
  {
    plugin.setCollapsible(pluginVal.getCollapsible());
    plugin.setDataTable(pluginVal.getDataTable());
    plugin.setTableSorter(pluginVal.getTableSorter());
    plugin.setTreeTable(pluginVal.getTreeTable());
  }

  /**
   * Returns the live settings object, so changing it alters what later getSortedHtml calls emit.
   */
  public AddPlugins getPlugins()
  {
    return plugin;
  }
  
}
