package com.linkedin.util;

/**
 * Small HTML helpers shared by the reports.
 */
public class HtmlCreator {

  /**
   * The run stamp used in file names (yyyyMMdd_HHmmss).
   */
  public static String getTimeStamp() {
    // Delegates to StringParseUtility for the stamp format.
    return StringParseUtility.getTimeStamp();
  }

  /**
   * Wraps ready-made rows (<tr><td>... strings) in a table with a header row of the given names.
   */
  public static String getSimpleTableHtmlString(String[] headers, String rowsHtml) {
    // Headers and rows are inserted unescaped. rowsHtml must already close each of its rows with
    // </tr>.
    StringBuilder sb = new StringBuilder("<table border=\"1\">\n<tr>");
    for (String h : headers)
      sb.append("<th>").append(h).append("</th>");
    sb.append("</tr>\n").append(rowsHtml).append("</table>\n");
    return sb.toString();
  }
}
