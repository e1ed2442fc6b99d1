package stubs.http;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Part of the HTTP stand-in (see HttpStandIn): stands in for the JSON API of a Hudson server,
 * [view/V/][job/J/][N/]api/json?tree=views[name] | jobs[displayName] | builds[number,result,keepLog]
 * | artifacts[relativePath], answered with only the keys asked. The answers are computed from the
 * same folder the artifacts are served from, laid out as Hudson's URLs are:
 * job/&lt;job&gt;/&lt;n&gt;/artifact/... holds the artifacts of build n, job/&lt;job&gt;/&lt;n&gt;/build.properties its
 * result (result=SUCCESS; none while it runs) and keepLog (keepLog=true), and view/&lt;V&gt;/jobs.txt
 * the jobs of view V, one a line. The view "All" holds every job.
 */
public class HudsonApi {
  private static final Pattern API = Pattern.compile("^/(view/([^/]+)/)?(job/([^/]+)/)?((\\d+)/)?api/json$");
  private static final Pattern TREE = Pattern.compile("^(\\w+)\\[([^\\]]*)\\]$");

  /** The JSON answer for path?query computed from the files under root, or null when this part does not answer it. */
  public static String answer(File root, String path, String query) throws Exception {
    Matcher m = API.matcher(path);
    if (!m.matches()) {
      return null;
    }
    String view = m.group(2);
    String job = m.group(4);
    String build = m.group(6);
    String tree = null;
    if (query != null) {
      for (String p : query.split("&")) {
        if (p.startsWith("tree=")) {
          tree = URLDecoder.decode(p.substring(5), "UTF-8");
        }
      }
    }
    // Without a tree parameter, or with nested or several top-level fields, this stub answers
    // null. Hudson instead returns the whole object when no tree is given and accepts nested trees
    // such as jobs[displayName,builds[number]].
    Matcher t = TREE.matcher(tree == null ? "" : tree.trim());
    if (!t.matches()) {
      return null;
    }
    String what = t.group(1);
    List<String> keys = Arrays.asList(t.group(2).split(","));
    if (view != null && !"All".equals(view) && !new File(root, "view/" + view).isDirectory()) {
      return null;
    }
    File jobDir = job == null ? null : new File(root, "job/" + job);
    if (jobDir != null && (!jobDir.isDirectory() || (view != null && !jobsOfView(root, view).contains(job)))) {
      return null;
    }
    List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    if ("views".equals(what) && job == null) {
      List<String> views = new ArrayList<String>(list(new File(root, "view")));
      views.remove("All");
      views.add(0, "All");
      for (String v : views) {
        items.add(item(keys, "name", v));
      }
    } else if ("jobs".equals(what) && job == null) {
      for (String j : jobsOfView(root, view)) {
        items.add(item(keys, "displayName", j));
      }
    } else if ("builds".equals(what) && jobDir != null && build == null) {
      List<Integer> numbers = new ArrayList<Integer>();
      for (String n : list(jobDir)) {
        if (n.matches("\\d+")) {
          numbers.add(Integer.valueOf(n));
        }
      }
      // Newest first, as Hudson lists them.
      Collections.sort(numbers, Collections.reverseOrder());
      for (Integer n : numbers) {
        Properties p = new Properties();
        File f = new File(jobDir, n + "/build.properties");
        if (f.isFile()) {
          FileInputStream in = new FileInputStream(f);
          try {
            p.load(in);
          } finally {
            in.close();
          }
        }
        Map<String, Object> b = item(keys, "number", n);
        if (keys.contains("result")) {
          b.put("result", p.getProperty("result"));
        }
        if (keys.contains("keepLog")) {
          b.put("keepLog", Boolean.valueOf(p.getProperty("keepLog", "false").trim()));
        }
        items.add(b);
      }
    } else if ("artifacts".equals(what) && jobDir != null && build != null) {
      File base = new File(jobDir, build + "/artifact");
      if (!base.isDirectory()) {
        return null;
      }
      List<String> paths = new ArrayList<String>();
      for (Object o : Files.walk(base.toPath()).toArray()) {
        java.nio.file.Path p = (java.nio.file.Path) o;
        if (Files.isRegularFile(p)) {
          paths.add(base.toPath().relativize(p).toString().replace(File.separatorChar, '/'));
        }
      }
      Collections.sort(paths);
      for (String p : paths) {
        items.add(item(keys, "relativePath", p));
      }
    } else {
      return null;
    }
    Map<String, Object> result = new LinkedHashMap<String, Object>();
    result.put(what, items);
    return new ObjectMapper().writeValueAsString(result);
  }

  /** A new item holding key=value when the key was asked for. */
  private static Map<String, Object> item(List<String> keys, String key, Object value) {
    Map<String, Object> m = new LinkedHashMap<String, Object>();
    if (keys.contains(key)) {
      m.put(key, value);
    }
    return m;
  }

  /** Every job for a null view or "All", else the lines of view/V/jobs.txt. */
  private static List<String> jobsOfView(File root, String view) throws Exception {
    if (view == null || "All".equals(view)) {
      return list(new File(root, "job"));
    }
    File f = new File(root, "view/" + view + "/jobs.txt");
    List<String> result = new ArrayList<String>();
    if (f.isFile()) {
      for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
        if (line.trim().length() > 0) {
          result.add(line.trim());
        }
      }
    }
    return result;
  }

  /** The sorted names of the sub-folders of dir; empty when it is missing. */
  private static List<String> list(File dir) {
    List<String> result = new ArrayList<String>();
    File[] files = dir.listFiles();
    if (files != null) {
      for (File f : files) {
        if (f.isDirectory()) {
          result.add(f.getName());
        }
      }
    }
    Collections.sort(result);
    return result;
  }
}
