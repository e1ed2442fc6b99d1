package stubs.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the outside HTTP hosts the tools read (log servers, Hudson, build manifests,
 * staging pages, the call-graph metrics service). Serves a root folder on 127.0.0.1:
 * files with Content-Length, Last-Modified and byte ranges (GET, HEAD; POST answers like GET),
 * folders as an HTML listing with one link per entry unless they hold index.html, and the JSON
 * answers HudsonApi and CallGraphService compute from the files under the root.
 * Start: java -cp &lt;jar&gt; stubs.http.HttpStandIn &lt;root folder&gt; &lt;port&gt;
 */
public class HttpStandIn implements HttpHandler {
  /**
   * Only one range with a start matches, such as bytes=100- or bytes=100-199. A suffix range
   * (bytes=-500) or a list of ranges gets the whole file with 200, which HTTP allows, where a
   * server that supports them answers 206.
   */
  private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
  private final File _root;

  public HttpStandIn(File root) {
    _root = root;
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 2) {
      System.err.println("Usage: java stubs.http.HttpStandIn <root folder> <port>");
      System.exit(1);
    }
    HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
    System.out.println("Serving " + args[0] + " on http://127.0.0.1:" + server.getAddress().getPort() + "/");
  }

  /** Starts serving root on 127.0.0.1:port (0 picks a free port); the server's address tells the port. */
  public static HttpServer start(File root, int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
    server.createContext("/", new HttpStandIn(root));
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
    return server;
  }

  public void handle(HttpExchange ex) throws IOException {
    try {
      InputStream in = ex.getRequestBody();
      while (in.read(new byte[4096]) > 0) {
      }
      serve(ex);
    } catch (Exception e) {
      send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
    } finally {
      ex.close();
    }
  }

  private void serve(HttpExchange ex) throws Exception {
    String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
    String query = ex.getRequestURI().getRawQuery();
    String json = HudsonApi.answer(_root, path, query);
    if (json == null) {
      json = CallGraphService.answer(_root, path, query);
    }
    if (json != null) {
      send(ex, 200, "application/json", json.getBytes("UTF-8"));
      return;
    }
    File f = new File(_root, path);
    if (path.contains("..") || !f.exists()) {
      send(ex, 404, "text/plain", ("Not found: " + path).getBytes("UTF-8"));
      return;
    }
    if (f.isDirectory()) {
      File index = new File(f, "index.html");
      // A folder asked for without a trailing slash is listed as it stands, with no redirect to
      // the slash form, so its relative links resolve against the parent folder.
      if (!index.isFile()) {
        send(ex, 200, "text/html", listing(f, path).getBytes("UTF-8"));
        return;
      }
      f = index;
    }
    sendFile(ex, f);
  }

  private static String listing(File dir, String path) {
    StringBuilder sb = new StringBuilder("<html><head><title>Index of " + path + "</title></head><body>\n");
    String[] names = dir.list();
    Arrays.sort(names);
    for (String name : names) {
      sb.append("<a href=\"").append(name).append("\">").append(name).append("</a><br>\n");
    }
    return sb.append("</body></html>\n").toString();
  }

  private static void sendFile(HttpExchange ex, File f) throws IOException {
    long length = f.length();
    long from = 0;
    long to = length - 1;
    int status = 200;
    String range = ex.getRequestHeaders().getFirst("Range");
    Matcher m = range == null ? null : RANGE.matcher(range.trim());
    if (m != null && m.matches()) {
      from = Long.parseLong(m.group(1));
      if (m.group(2).length() > 0) {
        to = Math.min(to, Long.parseLong(m.group(2)));
      }
      if (from >= length || from > to) {
        ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
        send(ex, 416, "text/plain", new byte[0]);
        return;
      }
      status = 206;
      ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
    }
    SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
    // If-Modified-Since is not read, so a GET never gets 304, as it can from a server that honours
    // that header.
    ex.getResponseHeaders().set("Last-Modified", httpDate.format(new Date(f.lastModified())));
    ex.getResponseHeaders().set("Accept-Ranges", "bytes");
    String name = f.getName();
    String type = name.endsWith(".html") || name.endsWith(".htm") ? "text/html"
        : name.endsWith(".json") ? "application/json" : name.endsWith(".xml") ? "text/xml"
        : name.endsWith(".txt") || name.endsWith(".log") ? "text/plain" : "application/octet-stream";
    ex.getResponseHeaders().set("Content-Type", type);
    long count = to - from + 1;
    boolean head = "HEAD".equals(ex.getRequestMethod());
    // For HEAD the length is given as a header and no body follows (-1).
    ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
    ex.sendResponseHeaders(status, head || count == 0 ? -1 : count);
    if (head || count == 0) {
      return;
    }
    RandomAccessFile raf = new RandomAccessFile(f, "r");
    try {
      OutputStream out = ex.getResponseBody();
      raf.seek(from);
      byte[] buf = new byte[65536];
      while (count > 0) {
        int n = raf.read(buf, 0, (int) Math.min(buf.length, count));
        if (n < 0) {
          break;
        }
        out.write(buf, 0, n);
        count -= n;
      }
      out.flush();
    } finally {
      raf.close();
    }
  }

  private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    if ("HEAD".equals(ex.getRequestMethod())) {
      ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
      ex.sendResponseHeaders(status, -1);
      return;
    }
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    ex.getResponseBody().write(body);
  }
}
