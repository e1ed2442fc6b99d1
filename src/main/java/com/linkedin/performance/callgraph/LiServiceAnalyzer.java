/*
 * Turns one application's incoming and outgoing call summaries, downstream error map and caller
 * counts into a list of short HTML-tagged sentences for display. analyze reads the LiApplication
 * only; the graph argument is not used in its body. Sentences come out in a fixed order: latency
 * and throughput, own errors, downstream errors, caller and callee counts, then the
 * downstream-attribution note.
 */
package com.linkedin.performance.callgraph;

import com.linkedin.performance.loadgenerator.PerformanceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiServiceAnalyzer extends AbstractAnalyzer {

  public static List<String> analyze(LiApplication app, LiCallGraph graph) {
    List<String> analysis = new ArrayList<String>();

    // Both summaries are cast to GenericMetrics, so any other non-null Metrics implementation here
    // throws ClassCastException.
    GenericMetrics inMet = (GenericMetrics) app.getIncomingSummary();
    GenericMetrics outMet = (GenericMetrics) app.getOutgoingSummary();

    if (inMet != null) {
      String s =
          "Service took around <b>"
              + PerformanceManager.truncateNumberToThreeDigits(inMet.getMean()) + " ms</b> at average throughput of <b>"
              + PerformanceManager.truncateNumberToThreeDigits(inMet.getThroughput()) + " requests/sec</b>";
      analysis.add(s);

      int errCnt = inMet.getErrorCount();

      if (errCnt > 0) {
        String err = "Service has <b><color =\"red\">" + errCnt + "</color></b> errors";
        analysis.add(err);
      }
    }

    Map<String, Integer> downErrors = app.getDownStreamErrors();
    if (downErrors != null && downErrors.size() > 0) {
      StringBuilder sb = new StringBuilder();
      sb.append("Errors were found in downstream services: ");
      int cnt = 0;
      // The separator is skipped only for the first entry, so {a=2, b=5} becomes "a (2), b (5)",
      // each wrapped in red bold tags; entry order follows the map's iteration order.
      for (String key : downErrors.keySet()) {
        sb.append(cnt == 0 ? "" : ", ").append("<b><color =\"red\">").append(key).append(" (")
            .append(downErrors.get(key)).append(")").append("</color></b>");
        cnt++;
      }

      analysis.add(sb.toString());
    }

    int inServCnt = app.getIncomingServiceCount();
    int outServCnt = app.getOutgoingServiceCount();
    int inPkCnt = app.getIncomingPageKeyCount();

    if (inServCnt > 0) {
      analysis.add("<b>" + inServCnt + "</b> unique services called this service");
    }

    if (outServCnt > 0) {
      analysis.add("Service made downstream calls to <b>" + outServCnt + "</b> unique services");
    }

    if (inPkCnt > 0) {
      analysis.add("<b>" + inPkCnt + "</b> unique pagekeys called this service");
    }

    // The attribution note needs both summaries, because it compares outgoing mean latency against
    // incoming mean latency.
    if (outMet != null && inMet != null) {
      double oMean = outMet.getMean();
      double iMean = inMet.getMean();

      if (oMean > 0) {
        // Worked example: outgoing mean 70 ms over incoming mean 100 ms gives 70%, above 60 with
        // an incoming mean above 10, so the note is added; with an incoming mean of 8 ms it is
        // not.
        double perc = (oMean / iMean) * 100;

        if (perc > 60 && iMean > 10) {
          analysis.add("Most of the time taken by the service can be attributed to downstream services");
        }
      }
    }

    return analysis;
  }
}
