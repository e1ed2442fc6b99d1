package stubs.http;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Part of the HTTP stand-in (see HttpStandIn): stands in for the call-graph metrics service,
 * /?env=E&amp;group-by=f1,f2,...&amp;startDate=yyyy-MM-dd:HH:mm:ss&amp;endDate=... It reads the raw call
 * records of calls.csv in the served folder (a header line, then one call a line with the columns
 * time (yyyy-MM-dd:HH:mm:ss), env, fromService, fromMachine, toService, toMachine, pageKey,
 * requestOperation, latency (ms), error (true/false)), keeps those of env whose time is in
 * [startDate, endDate), groups them on the fields asked (minuteBucket is the time's minute in epoch
 * ms) and answers a JSON array: per group the grouped fields and "metrics", a list of name/value
 * pairs REQUEST_COUNT, ERROR_COUNT, AVERAGE_LATENCY, PERCENTILE_50/90/95/99_LATENCY, MIN_LATENCY,
 * MAX_LATENCY.
 */
public class CallGraphService {

  /** The JSON answer for path?query computed from the files under root, or null when this part does not answer it. */
  public static String answer(File root, String path, String query) throws Exception {
    File records = new File(root, "calls.csv");
    if (!"/".equals(path) || query == null || !records.isFile()) {
      return null;
    }
    Map<String, String> params = new HashMap<String, String>();
    for (String p : query.split("&")) {
      int i = p.indexOf('=');
      if (i > 0) {
        params.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
      }
    }
    if (!params.containsKey("group-by") || !params.containsKey("startDate") || !params.containsKey("endDate")) {
      return null;
    }
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
    long start = format.parse(params.get("startDate")).getTime();
    long end = format.parse(params.get("endDate")).getTime();
    List<String> groupBy = Arrays.asList(params.get("group-by").split(","));

    List<String> lines = Files.readAllLines(records.toPath(), StandardCharsets.UTF_8);
    List<String> header = Arrays.asList(lines.get(0).trim().split(","));
    Map<List<String>, List<Double>> latencies = new LinkedHashMap<List<String>, List<Double>>();
    Map<List<String>, Integer> errors = new HashMap<List<String>, Integer>();
    for (String line : lines.subList(1, lines.size())) {
      if (line.trim().length() == 0) {
        continue;
      }
      String[] cells = line.split(",", -1);
      Map<String, String> call = new HashMap<String, String>();
      for (int i = 0; i < header.size() && i < cells.length; i++) {
        call.put(header.get(i), cells[i].trim());
      }
      long time = format.parse(call.get("time")).getTime();
      if (!call.get("env").equalsIgnoreCase(params.get("env")) || time < start || time >= end) {
        continue;
      }
      call.put("minuteBucket", String.valueOf(time / 60000 * 60000));
      List<String> key = new ArrayList<String>();
      for (String f : groupBy) {
        key.add(call.get(f));
      }
      if (!latencies.containsKey(key)) {
        latencies.put(key, new ArrayList<Double>());
        errors.put(key, 0);
      }
      latencies.get(key).add(Double.parseDouble(call.get("latency")));
      if (Boolean.parseBoolean(call.get("error"))) {
        errors.put(key, errors.get(key) + 1);
      }
    }

    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    for (List<String> key : latencies.keySet()) {
      Map<String, Object> group = new LinkedHashMap<String, Object>();
      for (int i = 0; i < groupBy.size(); i++) {
        group.put(groupBy.get(i), "minuteBucket".equals(groupBy.get(i)) ? (Object) Long.valueOf(key.get(i)) : key.get(i));
      }
      List<Double> l = latencies.get(key);
      Collections.sort(l);
      double sum = 0;
      for (double d : l) {
        sum += d;
      }
      List<Map<String, String>> metrics = new ArrayList<Map<String, String>>();
      metric(metrics, "REQUEST_COUNT", l.size());
      metric(metrics, "ERROR_COUNT", errors.get(key));
      metric(metrics, "AVERAGE_LATENCY", sum / l.size());
      metric(metrics, "PERCENTILE_50_LATENCY", percentile(l, 50));
      metric(metrics, "PERCENTILE_90_LATENCY", percentile(l, 90));
      metric(metrics, "PERCENTILE_95_LATENCY", percentile(l, 95));
      metric(metrics, "PERCENTILE_99_LATENCY", percentile(l, 99));
      metric(metrics, "MIN_LATENCY", l.get(0));
      metric(metrics, "MAX_LATENCY", l.get(l.size() - 1));
      group.put("metrics", metrics);
      result.add(group);
    }
    return new ObjectMapper().writeValueAsString(result);
  }

  private static void metric(List<Map<String, String>> metrics, String name, Number value) {
    Map<String, String> m = new LinkedHashMap<String, String>();
    m.put("name", name);
    m.put("value", String.valueOf(value));
    metrics.add(m);
  }

  /** Nearest-rank percentile of the sorted values. */
  private static double percentile(List<Double> sorted, int p) {
    int rank = (int) Math.ceil(p / 100.0 * sorted.size());
    return sorted.get(Math.max(rank, 1) - 1);
  }
}
