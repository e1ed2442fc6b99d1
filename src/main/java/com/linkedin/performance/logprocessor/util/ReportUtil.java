package com.linkedin.performance.logprocessor.util;

import com.linkedin.performance.ui.PerfSummaryPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Renders the report tables built from stats CSV lines (header first) and prepares the folder of
 * page scripts the report pages link to.
 */
public class ReportUtil
{
  /** Each rendered Google table draws into its own div, so several can share one page. */
  private static int _tableCount = 0;

  /**
   * Makes the res folder and copies the page scripts into it.
   */
  public static void prepareResFldr(String resDirPath)
  {
    // Made absolute so that getParent() is not null for a bare name such as "res".
    File res = new File(resDirPath).getAbsoluteFile();
    res.mkdirs();
    // The parent folder is passed, not res itself.
    PerfSummaryPage.processResourceFiles(res.getParent(), false);
  }

  /**
   * Google Table of the lines; with displayLink the group-by cells (the columns before the first
   * blank header) link to the graph block "page_details_N" of their group.
   */
  public static String renderLogAnalyzerTableUsingGoogleTable(ArrayList<String> lines, String ignoredColumnNames, ISortFunction sort, boolean displayLink)
  {
    // Limit -1 keeps trailing empty headers, so a blank separator in the last column is still
    // found.
    String[] header = lines.get(0).split(",", -1);
    List<Integer> columns = getShownColumns(header, ignoredColumnNames);
    // Columns before the first blank header are group-by columns. With no blank header, every
    // column is one.
    int groupbyCount = Arrays.asList(header).indexOf("");
    if (groupbyCount < 0)
    {
      groupbyCount = header.length;
    }
    GenericLogParserHtmlReport gr = new GenericLogParserHtmlReport();
    // A fresh id on each call keeps two tables on one page from drawing into the same div.
    String divId = "table_div_" + nextTableId();

    StringBuilder sb = new StringBuilder();
    // Column 0 is the numeric group id and is always present, even when no other column is shown.
    sb.append("<script type='text/javascript' src='http://www.google.com/jsapi'></script>\n" +
              "  <script type='text/javascript'>\n" +
              "  google.load('visualization', '1', {packages:['table']});\n" +
              "  google.setOnLoadCallback(function() {\n" +
              "   var data = new google.visualization.DataTable();\n" +
              "   data.addColumn('number', 'Group ID');\n");

    // A column is numeric only when every row's cell sorts as a number.
    boolean[] isNumber = new boolean[header.length];
    for (int c : columns)
    {
      // A table with only a header has every column typed as string.
      isNumber[c] = lines.size() > 1;
      for (int r = 1; r < lines.size() && isNumber[c]; r++)
      {
        String cell = getCell(lines.get(r), c);
        // A column is numeric only if both the sort function and ReportDiffer accept each of its
        // cells. The first cell that fails ends the scan.
        isNumber[c] = "number".equals(sort.getSortType(cell)) && new ReportDiffer().isNumber(sort.getSortValue(cell));
      }
      // The header is escaped for HTML first and then for the JS string literal that holds it.
      sb.append("   data.addColumn('" + (isNumber[c] ? "number" : "string") + "', '" + GenericLogParserHtmlReport.escapeJs(GenericLogParserHtmlReport.escapeHtml(header[c])) + "');\n");
    }
    // The row count leaves out the header line.
    sb.append("   data.addRows(" + (lines.size() - 1) + ");\n");

    for (int r = 1; r < lines.size(); r++)
    {
      // Row ids are 0-based and group ids 1-based. Line r is group r, so the first data row links
      // to page_details_1.
      int rowId = r - 1;
      int groupId = r;
      sb.append("   data.setCell(" + rowId + ", 0, " + groupId + ");\n");
      int columnId = 1;
      for (int c : columns)
      {
        String cell = getCell(lines.get(r), c);
        String text;
        if (c < groupbyCount)
        {
          // Group-by text is escaped and wrapped at 100 characters before the optional link is put
          // around it.
          text = gr.genEscapedWrappedText(cell, 100);
          if (displayLink)
          {
            text = "<a href=\"javascript:change('page_details_" + groupId + "')\">" + text + "</a>";
          }
        }
        else
        {
          // Stats cells keep their markup (the diff highlight spans).
          text = cell;
        }
        // Numeric cells go in as bare JS numbers and the rest as quoted, escaped strings. The sort
        // value is the cell value, and the text is its formatted form.
        String value = isNumber[c] ? sort.getSortValue(cell) : "'" + GenericLogParserHtmlReport.escapeJs(sort.getSortValue(cell)) + "'";
        sb.append("   data.setCell(" + rowId + ", " + columnId + ", " + value + ", '" + GenericLogParserHtmlReport.escapeJs(text) + "');\n");
        columnId++;
      }
    }

    sb.append("   var cssClassNamesClass = { headerCell: 'tableHeaderCell', tableCell: 'tableRowCell', oddTableRow: 'oddTableRowStyle'};\n");
    sb.append("   var table = new google.visualization.Table(document.getElementById('" + divId + "'));\n");
    // allowHtml lets the formatted text show the links and highlight spans as HTML.
    sb.append("   table.draw(data, {allowHtml: true, alternatingRowStyle: true, cssClassNames: cssClassNamesClass});\n");
    sb.append("  });\n");
    sb.append("</script>\n");
    sb.append("<div id='" + divId + "'></div>\n");
    return sb.toString();
  }

  /**
   * The same Google Table without links.
   */
  public static String renderHtmlTableUsingGoogleTable(ArrayList<String> lines, String ignoredColumnNames, ISortFunction sort)
  {
    return renderLogAnalyzerTableUsingGoogleTable(lines, ignoredColumnNames, sort, false);
  }

  /**
   * Plain HTML table of the lines: the header row as th cells, the other rows as td cells.
   */
  public static String renderHtmlTable(List<String> lines, String ignoredColumnNames, String tableAttrs)
  {
    String[] header = lines.get(0).split(",", -1);
    List<Integer> columns = getShownColumns(header, ignoredColumnNames);
    // Here, without a blank header every cell is escaped; only cells after a separator keep their
    // markup.
    int groupbyCount = Arrays.asList(header).indexOf("");
    // tableAttrs is inserted as given; null adds nothing.
    StringBuilder sb = new StringBuilder("<table" + (tableAttrs == null ? "" : " " + tableAttrs) + ">\n<tr valign=\"top\">");
    for (int c : columns)
    {
      sb.append("<th>" + GenericLogParserHtmlReport.escapeHtml(header[c]) + "</th>");
    }
    sb.append("</tr>\n");
    for (int r = 1; r < lines.size(); r++)
    {
      sb.append("<tr valign=\"top\">");
      for (int c : columns)
      {
        String cell = getCell(lines.get(r), c);
        // Stats cells after the separator are written raw so their markup stays.
        sb.append("<td>" + (groupbyCount < 0 || c < groupbyCount ? GenericLogParserHtmlReport.escapeHtml(cell) : cell) + "</td>");
      }
      sb.append("</tr>\n");
    }
    sb.append("</table>\n");
    return sb.toString();
  }

  /**
   * Columns with a header that is neither blank (the group-by/stats separator) nor ignored; like
   * the log analyzer's detail table, "Duration (s)" after the separator is left out.
   */
  private static List<Integer> getShownColumns(String[] header, String ignoredColumnNames)
  {
    List<String> ignored = new ArrayList<String>();
    // Null or "" means nothing is ignored. Names must match headers exactly, with no trimming.
    if (ignoredColumnNames != null && !"".equals(ignoredColumnNames))
    {
      ignored = Arrays.asList(ignoredColumnNames.split(","));
    }
    List<Integer> columns = new ArrayList<Integer>();
    boolean afterSeparator = false;
    for (int i = 0; i < header.length; i++)
    {
      // Every blank header is dropped, not only the first. Once past the first blank, "Duration
      // (s)" is dropped too.
      if ("".equals(header[i]))
      {
        afterSeparator = true;
      }
      else if (!ignored.contains(header[i]) && !(afterSeparator && "Duration (s)".equals(header[i])))
      {
        columns.add(i);
      }
    }
    return columns;
  }

  private static String getCell(String line, int column)
  {
    // This is a plain comma split, so a comma inside a cell shifts the later cells. A short row
    // gives "" for the missing columns.
    String[] cells = line.split(",", -1);
    return column < cells.length ? cells[column] : "";
  }

  /**
   * synchronized so concurrent renders never share an id. The counter is never reset.
   */
  private static synchronized int nextTableId()
  {
    return ++_tableCount;
  }
}
