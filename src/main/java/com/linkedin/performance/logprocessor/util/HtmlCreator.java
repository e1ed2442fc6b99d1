package com.linkedin.performance.logprocessor.util;

import com.linkedin.performance.ui.PerfHtml;

import java.util.TreeMap;

/**
 * Page parts of the post-launch summary: the tabbed main page, the heads of the jQuery sortable
 * and collapsible summary pages, and the "tabbernav" pages served with the tabber files
 * (tabber.js, example.css, example-print.css) beside them.
 */
public class HtmlCreator
{
  public HtmlCreator()
  {
  }

  /**
   * Tab page over the summary pages written beside it; the diff tab shows "Report Not Found"
   * until a baseline was compared.
   */
  public String getCommonTabbedHtmlMainPage(String title) throws Exception
  {
    // The TreeMap's sorted keys fix the tab order. Each value is the tab title and the page file,
    // joined by a comma.
    TreeMap<Integer, String> tabMap = new TreeMap<Integer, String>();
    tabMap.put(1, "Summary,agg_perf_stats.html");
    tabMap.put(2, "Aggregate,summary_tab.html");
    tabMap.put(3, "Diff,summary_diff.html");
    // The title goes into a regex replacement, so $ and \ in it are read as group references and
    // escapes. The title is added only when the tabbed HTML holds the exact text "<html><head>";
    // otherwise the page comes back unchanged.
    return PerfHtml.getTabbedHtml(tabMap).replaceFirst("<html><head>", "<html><head>\n<title>" + title + "</title>");
  }

  /**
   * Page head for a summary page: the sortable table ("myTable") and the collapsible tables get
   * the res/ jQuery scripts.
   */
  public static String getHtmlBeginForFormat(String title, ReportFormat fmt)
  {
    String script = "";
    // Any other format gets no script, only the head and the style block.
    if (fmt == ReportFormat.JQUERY_SORTABLE_HTML_BEGIN)
    {
      // Column 0 is not sortable. The zebra widget sets the even row class that the style below
      // colours.
      script = "<script type=\"text/javascript\" src=\"./res/jquery-1.6.3.js\"></script>\n" +
               "<script type=\"text/javascript\" src=\"./res/jquery.tablesorter.mod.js\"></script>\n" +
               "<script type=\"text/javascript\">\n" +
               " $(document).ready(function() {\n" +
               "   $(\"table#myTable\").tablesorter({ headers: { 0: { sorter: false } }, widgets: ['zebra'] });\n" +
               " });\n" +
               "</script>\n";
    }
    else if (fmt == ReportFormat.JQUERY_COLLAPSIBLE_HTML_BEGIN)
    {
      // collapsible is bound before tablesorter on the same tables, and column 0 is again
      // unsortable.
      script = "<script type=\"text/javascript\" src=\"./res/jquery-1.6.3.js\"></script>\n" +
               "<script type=\"text/javascript\" src=\"./res/jquery.tablesorter.mod.js\"></script>\n" +
               "<script type=\"text/javascript\" src=\"./res/jquery.tablesorter.collapsible.js\"></script>\n" +
               "<script type=\"text/javascript\">\n" +
               " $(document).ready(function() {\n" +
               "   $(\".tablesorter\").collapsible(\"td.collapsible\", { collapse: true })\n" +
               "     .tablesorter({ headers: { 0: { sorter: false } }, widgets: ['zebra'] });\n" +
               " });\n" +
               "</script>\n";
    }
    // The title is written unescaped. The body and html stay open for the caller, for example with
    // getPlainHtmlEnd.
    return "<html>\n<head>\n<title> " + title + " </title>\n" + script +
           "<style type=\"text/css\">\n" +
           "  body { font-family: Arial, Helvetica, sans-serif; font-size: smaller; }\n" +
           "  table.grid th { color: #565770; background: #a6caf0; padding: 4px 16px 4px 0; cursor: pointer; }\n" +
           "  table.grid td { color: #565770; padding: 4px 6px; }\n" +
           "  table.grid tr.even { background-color: #f0f0f0; }\n" +
           "  .collapsible a.collapsed { display: block; width: 15px; height: 15px; background: url(./res/tablesorter_expand.png) no-repeat 3px 3px; }\n" +
           "  .collapsible a.expanded { display: block; width: 15px; height: 15px; background: url(./res/tablesorter_expand.png) no-repeat -24px 3px; }\n" +
           "  red { color: red; }\n" +
           "</style>\n</head>\n<body>\n";
  }

  public static String getPlainHtmlEnd()
  {
    return " </body> \n </html>\n";
  }

  /**
   * Tab page head that also loads the Google jsapi for the diff tables.
   */
  public String getCommonTabbedHtmlBegin_Goog()
  {
    // Only the first </head> gets the script, and the tab is always named Diff.
    return getCommonTabbedHtmlBegin("Diff").replaceFirst("</head>", "<script type='text/javascript' src='http://www.google.com/jsapi'></script>\n</head>");
  }

  /**
   * Opens a tabber page with one tab of the given name.
   */
  public String getCommonTabbedHtmlBegin(String tabName)
  {
    // The tabber and tabbertab divs are left open; getCommonTabbedHtmlEnd closes both. tabName
    // goes unescaped into the title and the title attribute.
    return "<html>\n<head>\n<title> " + tabName + " </title>\n" +
           "<script type=\"text/javascript\" src=\"tabber.js\"></script>\n" +
           "<link rel=\"stylesheet\" href=\"example.css\" type=\"text/css\" media=\"screen\">\n" +
           "<link rel=\"stylesheet\" href=\"example-print.css\" type=\"text/css\" media=\"print\">\n" +
           "</head>\n<body>\n" +
           "<div class=\"tabber\">\n" +
           "<div class=\"tabbertab\" title=\"" + tabName + "\">\n";
  }

  /**
   * Closes the tab opened by getCommonTabbedHtmlBegin and the page.
   */
  public String getCommonTabbedHtmlEnd(String tabName)
  {
    // tabName only labels the closing comment.
    return "</div> <!-- " + tabName + " -->\n</div>\n</body>\n</html>\n";
  }
}
