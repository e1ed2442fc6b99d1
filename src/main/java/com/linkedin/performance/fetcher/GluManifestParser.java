/*
 * Logs into a glu console page through HttpUnit and builds a map from each agent host to a list of
 * application log directories. process() sets a fabric cookie, fetches the page, fills and submits
 * its first form with the user and password, then follows each agent-view link once. Each agent
 * page is scanned for anchor names, and each name becomes a directory path wrapped in dirPrefix
 * and dirSuffix. The processed flag makes the work run at most once per instance, and
 * getHostAndDirectoryInformation triggers it lazily.
 */
package com.linkedin.performance.fetcher;

import com.meterware.httpunit.ClientProperties;
import com.meterware.httpunit.GetMethodWebRequest;
import com.meterware.httpunit.HttpUnitOptions;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GluManifestParser
{
  /**
   * One conversation is shared by every request, so cookies and the login session from the form
   * submit carry over to the agent link clicks.
   */
  private WebConversation wc = new WebConversation();
  private WebRequest req = null;
  private WebResponse resp = null;
  private String url = null;
  /**
   * Set at the start of process(), before any request, so if process throws, later calls return
   * without retrying and the map keeps whatever was gathered.
   */
  private boolean processed = false;
  private String user = "glu";
  private String password = "password";
  private String fabric = "dIb2drm0xZ1u-8Z";
  private Pattern machinePattern = Pattern.compile("/console/agents/view");
  /**
   * Captures the value of an anchor's name attribute up to the closing double quote.
   */
  private Pattern appExtractPattern = Pattern.compile("<a name=\"([^\"]*)");
  /**
   * Keyed by trimmed link text; filled by process() and returned as is, without a copy.
   */
  private Map<String, List<String>> hostAndDirInfo = new HashMap<String, List<String>>();

  private String dirPrefix = "/export/content/glu/apps";
  private String dirSuffix = "/logs";

  /**
   * Stops HttpUnit from throwing when the console's scripts fail, so page loads continue.
   */
  static
  {
    HttpUnitOptions.setExceptionsThrownOnScriptError(false);
  }

  public GluManifestParser(String url)
  {
    this.url = url;
    ClientProperties cp = wc.getClientProperties();
    cp.setAcceptGzip(true);
    cp.setAcceptCookies(true);
    cp.setUserAgent(
            "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.5; en-US; rv:1.9.2.8) Gecko/20100722 Firefox/3.6.8");
    cp.setAutoRefresh(true);
    cp.setIframeSupported(true);

    wc.setHeaderField(
            "Accept",
            "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");

  }

  public String getUrl()
  {
    return (url);
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String getUser()
  {
    return (user);
  }

  public void setUser(String user)
  {
    this.user = user;
  }

  public String getPassword()
  {
    return (password);
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public String getFabric()
  {
    return (fabric);
  }

  public void setFabric(String fabric)
  {
    this.fabric = fabric;
  }

  public String getDirPrefix()
  {
    return dirPrefix;
  }

  public void setDirPrefix(String dirPrefix)
  {
    this.dirPrefix = dirPrefix;
  }

  public String getDirSuffix()
  {
    return (dirSuffix);
  }

  public void setDirSuffix(String dirSuffix)
  {
    this.dirSuffix = dirSuffix;
  }

  /**
   * Keeps only links whose URL contains the agent-view path; when several links share the same
   * trimmed text, the first one in page order wins.
   */
  private Map<String, WebLink> getMachineLinks(WebLink[] links)
  {
    Map<String, WebLink> result = new HashMap<String, WebLink>();
    for (WebLink l : links)
    {
      String u = l.getURLString();
      Matcher m = machinePattern.matcher(u);
      if (m.find())
      {
        String mName = l.getText().trim();
        if (!result.containsKey(mName))
        {
          result.put(mName, l);
        }
      }
    }

    return (result);
  }

  /**
   * Calls process() on first use, so it can throw whatever the login or page fetches throw.
   */
  public Map<String, List<String>> getHostAndDirectoryInformation()
          throws Exception
  {
    if (!processed)
    {
      process();
    }

    return (hostAndDirInfo);
  }

  public void process() throws Exception
  {
    if (processed)
    {
      return;
    }
    processed = true;

    // The cookie must be set before the first request so the console serves that fabric.
    wc.addCookie("fabric", fabric);

    req = new GetMethodWebRequest(url);

    resp = wc.sendRequest(req);

    // first take a look at the forms on the page
    WebForm[] forms = resp.getForms();

    // the login form is the first one
    WebForm loginForm = forms[0];

    // set the credentials as parameters.
    loginForm.setParameter("username", user);
    loginForm.setParameter("password", password);

    // submit the form, and obtain the next page.
    resp = loginForm.submit();
    String txt = resp.getText();

    WebLink[] links = resp.getLinks();
    // Each host's agent page is loaded in turn on the shared conversation; a later entry with the
    // same key is impossible because getMachineLinks already removed duplicate texts.
    Map<String, WebLink> mMap = getMachineLinks(links);
    for (String key : mMap.keySet())
    {
      WebLink link = mMap.get(key);
      resp = link.click();
      txt = resp.getText();
      List<String> appList = getAppUrls(txt);
      hostAndDirInfo.put(key, appList);
    }

    System.out.println(hostAndDirInfo);

  }

  /**
   * Reads the prefix and suffix at call time, so setters must run before process(); for example
   * with the defaults, an anchor named "web" yields "/export/content/glu/apps/web/logs"; a
   * repeated value is added only once and page order is kept.
   */
  public List<String> getAppUrls(String txt)
  {
    List<String> result = new ArrayList<String>();

    Matcher m = appExtractPattern.matcher(txt);
    while (m.find())
    {
      String val = getDirPrefix() + m.group(1).trim() + getDirSuffix();
      if (!result.contains(val))
      {
        result.add(val);
      }
    }

    return (result);
  }

  public static void main(String[] args)
  {
    try
    {
      GluManifestParser mp = new GluManifestParser(
              "http://glu-console.example:8080/console/dashboard");
      mp.process();
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
