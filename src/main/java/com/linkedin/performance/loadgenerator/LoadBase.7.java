package com.linkedin.performance.loadgenerator;
import java.io.Writer;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class LoadBase extends Thread {

  /**
   * Start time of the run, read by writeHtmlBeginTags without a null check, so it must be set
   * before the page header is written.
   */
  private static Date date;

  /*****************************************************************************************************************
   * Summary:
   *    This nested thread class writes the live HTML results page of the performance test.
   *****************************************************************************************************************/
  private static class PlotThread extends Thread {
    /*
     * This method writes the HTML Tags in the beginning of the result file.
     */
    private static void writeHtmlBeginTags(Writer sw) throws Exception {

      // A null writer is rejected before any text is built.
      if (sw == null)
        throw new Exception("Can not write will null file writer");

      String beginHtmlTags = null;
      // Formats for the start date: one for display, one that the JavaScript Date constructor can parse.
      SimpleDateFormat dateFormat = null;
      SimpleDateFormat jsDateFormat = null;

      try {

        dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
        jsDateFormat = new SimpleDateFormat("MMMMM d, yyyy HH:mm:ss");
        String startTimeText = dateFormat.format(date);

        // The page reloads every 60 seconds so results appended to the file show up, and each
        // reload restarts the clock script.
        beginHtmlTags = "<html> \n <meta http-equiv=\"refresh\" content=\"60\"> \n <head> \n";
        beginHtmlTags += "<style type=\"text/css\"> \n";
        beginHtmlTags += "body {background-color:#FFFFCC;} \n";
        beginHtmlTags += "H4{ \n text-align:center; \n font-variant:small-caps; \n font-weight:bold; \n color:#000066; \n} \n";
        beginHtmlTags += "H5{ \n text-align:left; \n font-variant:small-caps; \n font-family:arial; \n font-weight:bold; \n color:#000066; \n} \n";
        beginHtmlTags += "font.time{ \n text-align:left; \n font-variant:small-caps; \n font-family:arial; \n font-weight:bold; \n ";
        beginHtmlTags += "color:#000066; \n font-size : 14px; \n} \n";
        beginHtmlTags += "TABLE{ \n background-color:#E6E6FA; \n} \n";
        beginHtmlTags += "TABLE.summary{ \n background-color:#CBCAB6; \n} \n";
        beginHtmlTags += "TABLE.title{ \n background-color:rgb(0,0,102); \n align:center; \n width:85%; \n} \n";
        beginHtmlTags += "th.title{ \n background-color:rgb(0,0,102); \n text-align:center; \n align:center; \n vertical-align:middle; \n} \n";
        beginHtmlTags += "h1 { \n padding:10px 10px 0px 10px; \n margin:0px; \n color:#996633; \n ";
        beginHtmlTags += "font-family:Verdana, Tahoma; \n font-size : 20px; \n font-weight:bold; \n text-align:center; \n ";
        beginHtmlTags += "font-style: oblique; \n } \n";
        beginHtmlTags += "h1.title { \n padding:10px 10px 0px 10px; \n margin:0px; \n color:rgb(255,255,255); \n ";
        beginHtmlTags += "font-family:Verdana, Tahoma; \n font-size : 20px; \n font-weight:bold; \n text-align:center; \n ";
        beginHtmlTags += "font-style: oblique; \n } \n";
        beginHtmlTags += "p{ \n text-align:center; \n font-style: oblique; \n font-weight:bold; \n" + "font-size : 18px; \n color:#990033; \n } \n";
        beginHtmlTags += "caption{ \n text-align:center; \n font-variant:small-caps; \n font-weight:bold; \n color:#000066; \n ";
        beginHtmlTags += "font-style:oblique; \n font-size:14px; \n} \n";

        beginHtmlTags += "</style> \n";
        beginHtmlTags += "<title> Results of performance test started at " + startTimeText + " </title>";
        beginHtmlTags += " </head> \n";

        // Write JavaScript code to have a live clock in the HTML page.
        beginHtmlTags += "<script type=\"text/javascript\">";
        beginHtmlTags += "var timer = null \n";
        beginHtmlTags += "function stop() \n { \n clearTimeout(timer) \n } \n";
        beginHtmlTags += "function start() \n { \n";
        beginHtmlTags += "var weekday=new Array(\"Sun\",\"Mon\",\"Tue\",\"Wed\",\"Thu\",\"Fri\",\"Sat\") \n";
        beginHtmlTags += "var monthname=new Array(\"Jan\",\"Feb\",\"Mar\",\"Apr\",\"May\",\"Jun\",\"Jul\",\"Aug\",\"Sep\",\"Oct\",\"Nov\",\"Dec\") \n";
        beginHtmlTags += "var time = new Date() \n";
        beginHtmlTags += "var hours = time.getHours() \n";
        beginHtmlTags += "var day = weekday[time.getDay()] \n";
        beginHtmlTags += "var date = time.getDate() \n";
        beginHtmlTags += "var month = monthname[time.getMonth()] \n";
        beginHtmlTags += "var minutes = time.getMinutes() \n";
        beginHtmlTags += "var year = time.getFullYear() \n";
        beginHtmlTags += "minutes=((minutes < 10) ? \"0\" : \"\") + minutes \n";
        beginHtmlTags += "var seconds = time.getSeconds() \n";
        beginHtmlTags += "seconds=((seconds < 10) ? \"0\" : \"\") + seconds \n";
        beginHtmlTags += "var clock = day + \", \" + date + \" \" + month + \" \" + year + \" \"+ hours + \":\" + minutes + \":\" + seconds \n";
        // Form indexes follow the order of the three forms written below: 0 Start, 1 Current, 2
        // Elapsed. Adding a form earlier in the page shifts these.
        beginHtmlTags += "document.forms[1].display.value = clock \n";
        beginHtmlTags += "document.forms[0].display.value = \"" + startTimeText + "\"  \n";
        // Reschedules itself every second. stop() clears this timer when the page unloads.
        beginHtmlTags += "timer = setTimeout(\"start()\",1000) \n";
        // Both formats use the JVM's default zone and locale, while the browser parses this string
        // in its own zone, so the elapsed time is right only when the two zones agree and month
        // names are English.
        beginHtmlTags += "var olddate = new Date(\"" + jsDateFormat.format(date) + "\") \n ";
        beginHtmlTags += "var t1 = olddate.getTime() \n";
        beginHtmlTags += "var t2 = time.getTime() \n";
        // The remainder by one day drops whole days. For example, 93,784,000 ms (1 day, 2 h, 3
        // min, 4 s) leaves 7,384,000 ms and shows as "2:03:04".
        beginHtmlTags += "var divisorhours = (t2-t1)%(1000*60*60*24); \n";
        beginHtmlTags += "var ehours = Math.floor(divisorhours / (1000 * 60 * 60)); \n";
        beginHtmlTags += "var divisorminutes = divisorhours % (1000 * 60 * 60); \n";
        beginHtmlTags += "var eminutes = Math.floor(divisorminutes / (1000 * 60)); \n";
        beginHtmlTags += "eminutes=((eminutes < 10) ? \"0\" : \"\") + eminutes \n";
        beginHtmlTags += "var divisorseconds = divisorminutes % (1000 * 60); \n";
        beginHtmlTags += "var eseconds = Math.round(divisorseconds / 1000); \n";
        beginHtmlTags += "eseconds=((eseconds < 10) ? \"0\" : \"\") + eseconds \n";
        beginHtmlTags += "document.forms[2].display.value = ehours + \":\" + eminutes + \":\" + eseconds \n } \n ";
        beginHtmlTags += "</script> \n";
        beginHtmlTags += "<body onload=\"start()\" onunload=\"stop()\"> \n";

        // This is the place where titles and some output plots on the top are put.
        beginHtmlTags += " <a name=\"top\"> <table class=\"title\" cellpadding=\"2\" cellspacing=\"2\" border=\"0\" align=\"center\"> \n <tbody> \n <tr> \n <th class=\"title\"> \n";
        beginHtmlTags += "<br> \n <h1 class=\"title\">CURRENT RESULTS OF THE PERFORMANCE TEST BEING RUN </h1> \n <br> \n";
        beginHtmlTags += "</th> \n </tbody> \n </table> </a> \n";

        // Add tables for showing the start time, current time and elapsed time.
        beginHtmlTags += "<table border=\"0\" align=\"center\" width=\"85%\"> \n ";
        // Each form holds one input named "display", which the script reaches through
        // document.forms[n].display.
        beginHtmlTags += "<tr> \n <td> <center> <form> <font class=\"time\"> Start Time </font> <input name=\"display\"  size=\"21\"> </form> </center>  </td> \n ";
        beginHtmlTags += "<td> <center> <form> <font class=\"time\"> Current Time </font> <input name=\"display\"  size=\"21\"> </form> </center> </td> \n";
        beginHtmlTags += "<td> <center> <form> <font class=\"time\"> Time Elapsed </font> <input name=\"display\"  size=\"10\"> </form> </center> </td> \n ";
        beginHtmlTags += "</tr> \n </table> \n <hr> \n <br> \n";

        // Flushing lets a browser see the header while the test is still writing results.
        sw.write(beginHtmlTags);
        sw.flush();

      } catch (Exception e) {
        throw e;
      }

    }

    /*
     * Write HTML tags to the result at the end of the test.
     */
    private static void writeHtmlEndTags(Writer sw) throws Exception {

      if (sw == null)
        throw new Exception("Can not write will null file writer");

      try {

        // Closes the body and html tags opened by writeHtmlBeginTags. Write this once, after the
        // last result.
        sw.write("</body> \n </html> \n");
        sw.flush();

      } catch (Exception e) {
        throw e;
      }

    }

  }

}
