/*
 * Reads a manifest of log sources and downloads each one in parallel into local files under a base
 * directory. The constructor parses the manifest, keeping lines that pass the ignore and include
 * patterns, and turns each kept line into a StagingLogFetcherData entry. The entries go into one
 * shared DataAccess queue. process() then starts a fixed pool of worker Runnables that each pull
 * entries from that queue until it returns null, handing ssh entries to SshLogFetcher and http
 * entries to HttpLogFetcher. main wires command-line options into this sequence.
 */
package com.linkedin.performance.fetcher;

import com.linkedin.util.DataAccess;
import com.linkedin.util.StringParseUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class LogFetcher
{
  /**
   * Shared work queue that every worker thread reads from; it is filled once by
   * populateDataFromFile.
   */
  private DataAccess          _data = null;
  /**
   * Worker count for process(); a non-positive constructor argument leaves it at 1.
   */
  private int                 _numThreads = 1;
  private String              _filePattern = null;
  private String              _fileName = null;
  /**
   * Makes process() run at most once per instance.
   */
  private boolean             isProcessed = false;
  private String              baseDir = "";
  private Pattern             _includePattern = null;
  private Pattern             _ignorePattern = null;
  /**
   * Per-file timeout in milliseconds passed to HTTP fetches; -1 or any value of 0 or less means
   * fetch() is called without a timeout.
   */
  private long                forceTimeOut = -1;

  /**
   * A non-null pattern that fails to compile is printed and left unset, so every entry is then
   * included. The manifest is read before this returns, so the patterns must be in place first.
   */
  public LogFetcher(String fileName, int numberOfThreads, String baseResultDir, String filePattern) throws Exception
  {
    if (numberOfThreads > 0) _numThreads = numberOfThreads;
    _fileName = fileName;
    if (baseResultDir != null) baseDir = baseResultDir;
    if ((filePattern != null) && (filePattern != ""))
    {
      try
      {
        _filePattern = filePattern;
        _includePattern = Pattern.compile(_filePattern);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
    populateDataFromFile();
  }

  /**
   * Same as the four-argument form but with no include pattern, so every manifest entry not
   * ignored is kept.
   */
  public LogFetcher(String fileName, int numberOfThreads, String baseResultDir) throws Exception
  {
    if (numberOfThreads > 0) _numThreads = numberOfThreads;
    _fileName = fileName;
    if (baseResultDir != null) baseDir = baseResultDir;
    populateDataFromFile();
  }

  public void setForceTimeOut(long timeoutInMs)
  {
    forceTimeOut = timeoutInMs;
  }

  public long getForceTimeOut()
  {
    return forceTimeOut;
  }

  /**
   * The constructors have already read the manifest, so a pattern set here does not change the
   * entries loaded there. An invalid regex is printed and the previous pattern stays.
   */
  public void setIncludeFilePattern(String pattern)
  {
    try
    {
      _includePattern = Pattern.compile(pattern);
    }
    catch(Exception e){ e.printStackTrace(); }
  }

  public void setIgnoreFilePattern(String pattern)
  {
    try 
    {
      _ignorePattern = Pattern.compile(pattern);
    }  
    catch(Exception e){ e.printStackTrace(); }
  }

  private static String getAdditionalNameFromUrl(String url)
  {
    String tmpUrl = url.toLowerCase().trim();
    if (url.startsWith("http://"))
    {
      tmpUrl = tmpUrl.substring("http://".length());
    }
    else if (url.startsWith("https://"))
    {
      tmpUrl = tmpUrl.substring("https://".length());
    }

    /* Remove the host part */
    if (tmpUrl.indexOf("/") != -1)
    {
      tmpUrl = tmpUrl.substring(tmpUrl.indexOf("/") + 1);
    }

    /* replace logs directory */
    tmpUrl = tmpUrl.replaceAll("logs/.*", "");
    if (!StringParseUtility.isEmptyOrNull(tmpUrl))
    {
      tmpUrl = tmpUrl.replace("/", "_");
      if (!tmpUrl.startsWith("_"))
      {
        tmpUrl = "_" + tmpUrl;
      }
      if (tmpUrl.endsWith("_"))
      {
        tmpUrl = tmpUrl.substring(0, tmpUrl.length() - 1);
      }
    }
    else 
    {
      tmpUrl = "";
    }

    return tmpUrl;
  }

  /**
   * Builds a suffix from a remote file path. If it contains /dist/, the text between /dist/ and
   * /logs/ is kept as is, so "/opt/dist/app/i001/logs/a.log" gives "_app/i001" with the separator
   * left in. Otherwise the two directories just above /logs/ are joined, so
   * "/export/app/i001/logs/a.log" gives "_app_i001". A path with neither marker returns "".
   */
  private static String getAdditionalNameFromUrlForSsh(String url)
  {
    String tmpUrl = url.toLowerCase().trim();

    String dist = File.separator + "dist" + File.separator;
    String logs = File.separator + "logs" + File.separator;
    if (tmpUrl.indexOf(dist) != -1)
    {
      tmpUrl = tmpUrl.substring(tmpUrl.indexOf(dist) + dist.length());
      if (tmpUrl.indexOf(logs) != -1)
      {
        tmpUrl = tmpUrl.substring(0, tmpUrl.indexOf(logs));
      }
    }
    else if (tmpUrl.indexOf(logs) != -1)
    {
      tmpUrl = tmpUrl.substring(0, tmpUrl.indexOf(logs));
      String tDir = "";
      if (tmpUrl.indexOf(File.separator) != -1)
      {
        tDir += tmpUrl.substring(tmpUrl.lastIndexOf(File.separator) + 1);
        tmpUrl = tmpUrl.substring(0, tmpUrl.lastIndexOf(File.separator));
      }
      if (tmpUrl.indexOf(File.separator) != -1)
      {
        tDir = tmpUrl.substring(tmpUrl.lastIndexOf(File.separator) + 1) + "_" + tDir;
        tmpUrl = tmpUrl.substring(0, tmpUrl.lastIndexOf(File.separator));
      }
      tmpUrl = tDir;
    }
    else 
    {
      return "";
    }

    if (!StringParseUtility.isEmptyOrNull(tmpUrl))
    {
      if (!tmpUrl.startsWith("_"))
      {
        tmpUrl = "_" + tmpUrl;
      }
      if (tmpUrl.endsWith("_"))
      {
        tmpUrl = tmpUrl.substring(0, tmpUrl.length() - 1);
      }
    }
    else 
    {
      tmpUrl = "";
    }

    return tmpUrl;
  }

  /**
   * Returns null when TYPE is absent, unknown, or lacks its required keys, and
   * populateDataFromFile then skips the line. Output directories are created here as a side
   * effect, even before any download.
   */
  private StagingLogFetcherData createStagingLogFetcherData(Map<String, String> pairMap)
  {
    StagingLogFetcherData hlf = null;

    if (pairMap.containsKey("TYPE"))
    {
      String type = pairMap.get("TYPE");
      if ("ssh".equalsIgnoreCase(type))
      {
        if (pairMap.containsKey("URL") &&
            pairMap.containsKey("HOST") &&
            pairMap.containsKey("USER") &&
            pairMap.containsKey("PASSWORD"))
        {
          // A missing or unparseable SIZE keeps -1; the parse error is only printed.
          long beginSize = -1;
          if (pairMap.containsKey("SIZE") && pairMap.get("SIZE") != null)
          {
            try
            {
              beginSize = Long.parseLong(pairMap.get("SIZE"));
            } 
            catch(NumberFormatException e)
            {
              e.printStackTrace();
            }
          }

          int port = -1;
          if (pairMap.containsKey("PORT") && pairMap.get("PORT") != null)
          {
            try
            {
              port = Integer.parseInt(pairMap.get("PORT"));
            }
            catch(NumberFormatException e)
            {
              e.printStackTrace();
            }
          } 

          String hName = pairMap.get("HOST");
          // Local files go under <baseDir>/<host>/, or /<host>/ at the filesystem root when no
          // base directory was given.
          String outPath = baseDir;
          if (!"".equals(outPath.trim()))
          {
            outPath = outPath + File.separator + hName + File.separator;
          }
          else
          {
            outPath = File.separator + hName + File.separator;
          }

          File outDir = new File(outPath);
          outDir.mkdirs();

          String aName = getAdditionalNameFromUrlForSsh(pairMap.get("URL"));
          String fName = getFileNameFromUrl(pairMap.get("URL"));
          fName = outPath + fName + aName;
          // The remote path (URL) fills the output-file slot and the computed local path fills the
          // destination slot. StagingLogFetcherThread reads them back the same way for
          // SshLogFetcher.
          hlf = new StagingLogFetcherData(pairMap.get("HOST"), beginSize, -1, pairMap.get("URL"), pairMap.get("TYPE"), pairMap.get("USER"), pairMap.get("PASSWORD"), fName, port);
        }
      }
      else if ("http".equalsIgnoreCase(type))
      {
        if (pairMap.containsKey("URL"))
        {
          String hName = getHostNameFromUrl(pairMap.get("URL"));

          // Keeps only the first label of the host. For host "web01.dc1" this is "web01", and a
          // dotless host gives "".
          String hNameTruncated = "";
          if (hName.indexOf(".") != -1)
          {
            hNameTruncated = hName.substring(0, hName.indexOf("."));
          }

          String outPath = baseDir;
          if (!"".equals(outPath.trim()))
          {
            outPath = outPath + File.separator + hName + File.separator;
          }
          else
          {
            outPath = File.separator + hName + File.separator;
          }

          File outDir = new File(outPath);
          outDir.mkdirs();

          String aName = getAdditionalNameFromUrl(pairMap.get("URL"));
          String fName = getFileNameFromUrl(pairMap.get("URL"));
          // For example, with base "out" and the URL above, the result is
          // "out/web01.dc1/access.log_app_web_web01". The suffix makes files of the same name from
          // different paths or hosts distinct.
          if ("".equals(hNameTruncated.trim()))
          {
            fName = outPath + fName + aName;
          }
          else
          {
            fName = outPath + fName + aName + "_" + hNameTruncated;
          }
          long beginSize = -1;
          if (pairMap.containsKey("SIZE") && pairMap.get("SIZE") != null)
          {
            try
            {
              beginSize = Long.parseLong(pairMap.get("SIZE"));
            }
            catch(NumberFormatException e)
            {
              e.printStackTrace();
            }
          }
          // The end byte is always -1 here; only the begin byte comes from the manifest.
          hlf = new StagingLogFetcherData(pairMap.get("URL").trim(), beginSize, -1, fName, pairMap.get("TYPE"));
        }
      }
    }
    return hlf;
  }

  private void populateDataFromFile() throws Exception
  {
    Map<String, String> map = new HashMap<String, String>();
    List<StagingLogFetcherData> list = new ArrayList<StagingLogFetcherData>();
    BufferedReader br = new BufferedReader(new FileReader(new File(StringParseUtility.getFullPathToFile(_fileName))));
    String line = null;
    while((line = br.readLine()) != null)
    {
      if (StringParseUtility.isEmptyOrNull(line)) continue;
      String[] strs = line.split("::");
      StagingLogFetcherData hlf = null;
      Map<String, String> pairMap = new HashMap<String, String>();
      for(int i = 0; i < strs.length; i++)
      {
        String[] tmp = strs[i].split("=");
        if (tmp.length == 2)
        {
          pairMap.put(tmp[0], tmp[1]);
        }
      }

      if (pairMap.containsKey("URL"))
      {
        // Case matters here: the include pattern is tested against this trimmed, lower-cased URL,
        // but the ignore pattern below sees the URL as written.
        String url = pairMap.get("URL").trim().toLowerCase();
        String tmpUrl = "" + url;
        String type = pairMap.get("TYPE");
        // The key gets a host prefix only when TYPE is exactly "SSH" in upper case.
        // createStagingLogFetcherData, by contrast, compares the type ignoring case.
        if ("SSH".equals(type)) tmpUrl = pairMap.get("HOST") + ":" + tmpUrl;
        boolean keepProcessing = true;

        /* Find if this url needs to be ignored */
        if (_ignorePattern != null)
        {
          // find() means a match anywhere in the URL is enough; an ignore match wins over any
          // include match.
          Matcher iMatcher = _ignorePattern.matcher(pairMap.get("URL"));
          if (iMatcher.find())
          { 
            keepProcessing = false;
          }
        }

        if (keepProcessing)
        {
          /* Check if we need to include it */
          if (_includePattern != null)
          {
            Matcher match = _includePattern.matcher(url);
            if (match.find())
            {
              hlf = createStagingLogFetcherData(pairMap);
            }
          }
          else {
            hlf = createStagingLogFetcherData(pairMap);
          }
          if (hlf != null)
          {
            list.add(hlf);
            if (!map.containsKey(tmpUrl))
            {
              map.put(tmpUrl, null);
            }
          }
        }
      }
    }
    System.out.println(" Adding List of hlf with size = " + list.size());
    // Entries are handed to DataAccess as an Object array, which the workers later cast back to
    // StagingLogFetcherData.
    _data = new DataAccess(list.toArray(), 1);
  }

  private static String getHostNameFromUrl(String url)
  {
    String tmpUrl = url.toLowerCase().trim();
    if (url.startsWith("http://"))
    {
      tmpUrl = tmpUrl.substring("http://".length());
    }
    else if (url.startsWith("https://"))
    {
      tmpUrl = tmpUrl.substring("https://".length());
    }

    if (tmpUrl.indexOf("/") != -1)
    {
      return tmpUrl.substring(0, tmpUrl.indexOf("/"));
    }
    return tmpUrl;
  }

  private static String getFileNameFromUrl(String url)
  {
    String tmpUrl = url.toLowerCase().trim();
    if (tmpUrl.endsWith("/"))
    {
      tmpUrl = tmpUrl.substring(0, tmpUrl.length() - 1);
    }
    if (url.indexOf("/") != -1)
    {
      tmpUrl = tmpUrl.substring(tmpUrl.lastIndexOf("/") + 1);
    }
    return tmpUrl;
  }

  public void process()
  {
    long time1 = System.currentTimeMillis();
    // A second call returns at once, because each entry can be taken from the queue only by the
    // first run.
    if (isProcessed) return;
    isProcessed = true;
    ExecutorService threadExecutor = Executors.newFixedThreadPool(_numThreads);

    // One task is submitted per pool thread; each task loops over the shared queue, so the work is
    // balanced by pulling, not by splitting up front.
    for(int i = 0; i < _numThreads; i++)
    {
      try
      {
        threadExecutor.execute(new StagingLogFetcherThread(this));
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }

    // shutdown() accepts no new tasks. The loop then polls every 500 ms until every worker has
    // drained the queue and finished, so process() blocks until all downloads end.
    threadExecutor.shutdown();
    while(!threadExecutor.isTerminated())
    {
      try
      {
        Thread.sleep(500);
      }
      catch(InterruptedException e)
      {
        e.printStackTrace();
      }
    }
    System.out.println("Total time taken by LogFetcher: " + (System.currentTimeMillis() - time1));
  }

  public static void main(String[] args)
  {
    String usageInfo = "Options";
    Options options = new Options();
    options.addOption("f",true, "File location of the manifest file to be processed");
    options.addOption("d",true, "Base directory where to store downloaded logs");
    options.addOption("t",true, "Number of threads to download logs");
    options.addOption("p",true, "file pattern to download logs");
    options.addOption("to",true, "Timeout per file");

    CommandLine cmd = null;
    CommandLineParser parser = new PosixParser();

    try
    {
      cmd = parser.parse(options, args);
    }
    catch(ParseException e)
    {
      System.err.println("Error parsing arguments");
      e.printStackTrace();
      System.exit(1);
    }

    // Only -f is required; without it usage is printed and the program exits with status 1.
    if (!cmd.hasOption("f"))
    {
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(usageInfo, options);
      System.exit(1);
    }

    String manFile = cmd.getOptionValue("f").trim();

    String outDir = "";
    if (cmd.hasOption("d"))
    {
      outDir = cmd.getOptionValue("d").trim();
    }

    int numThreads = 1;
    if (cmd.hasOption("t"))
    {
      try
      {
        // An unparseable -t falls back to 1, and a value of 0 or less is reset to 1 by the
        // constructor.
        numThreads = Integer.parseInt(cmd.getOptionValue("t").trim());
      }
      catch(NumberFormatException e)
      {
        e.printStackTrace();
        numThreads = 1;
      }
    }

    String filePattern = null;
    if (cmd.hasOption("p"))
    {
      try
      {
        filePattern = cmd.getOptionValue("p").trim();
      }
      catch(NumberFormatException e)
      {
        e.printStackTrace();
      }
    }

    long tout = -1;
    if (cmd.hasOption("to"))
    {
      try
      {
        // An unparseable -to stays -1, and only a positive value is passed on, so the default
        // fetch without a timeout is kept.
        tout = Long.parseLong(cmd.getOptionValue("to").trim());
      }
      catch(Exception e)
      {
      }
    }

    try
    {
      LogFetcher sl = null;
      sl = new LogFetcher(manFile, numThreads, outDir, filePattern);
      if (tout > 0)
      {
        sl.setForceTimeOut(tout);
      }
      sl.process();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /*
   * Private inner class consisting of thread executor code
   */
  private static class StagingLogFetcherThread implements Runnable
  {
    private LogFetcher logFetcher = null;

    public StagingLogFetcherThread(LogFetcher slf)
    {
      logFetcher = slf;
    }

    @Override
      public void run()
      {
        boolean keepRunning = true;
        while(keepRunning)
        {
          try
          {
            Object obj = logFetcher._data.nextOnceOnly();
            if (obj == null)
            {
              keepRunning = false;
            }
            else
            {
              StagingLogFetcherData sfd = (StagingLogFetcherData)obj;
              // The type is compared ignoring case, matching how createStagingLogFetcherData
              // accepted it.
              if (sfd.getType().equalsIgnoreCase("SSH"))
              {
                String oFile = sfd.getOutputFile();
                long bBytes = sfd.getBeginBytes();
                String dest = sfd.getDestDir();
                String user = sfd.getUname();
                String pwd = sfd.getPwd();
                String host = sfd.getHost();
                int port = sfd.getPort();
                long time1 = System.currentTimeMillis();
                // The force timeout is not applied on this path; only HTTP fetches receive it.
                SshLogFetcher slf = new SshLogFetcher(oFile, host, user, pwd, port, dest, bBytes);
                slf.fetch();
                System.out.println("Time taken to fetch: " + oFile + " : " + (System.currentTimeMillis() - time1));
              }
              else if (sfd.getType().equalsIgnoreCase("HTTP"))
              {
                String url = sfd.getUrl();
                long bBytes = sfd.getBeginBytes();
                long eBytes = sfd.getEndBytes();
                String oFile = sfd.getOutputFile();
                long time1 = System.currentTimeMillis();
                HttpLogFetcher hlf = new HttpLogFetcher(url, bBytes, eBytes, oFile);
                // Read per entry from the shared LogFetcher, so every worker uses the same timeout
                // value.
                long tout = logFetcher.getForceTimeOut();
                if (tout > 0)
                {
                  hlf.fetch(tout);
                }
                else 
                {
                  hlf.fetch();
                }
      	        System.out.println("Time taken to fetch: " + url + " : " + (System.currentTimeMillis() - time1));
              }
              else
              {
                System.out.println(" Invalid Type");
              }
            }
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
        }
      }
  }

  /*
   * Private inner class for source fetcher data
   */
  private static class StagingLogFetcherData
  {
    private String url = null;
    private long bBytes = -1;
    private long eBytes = -1;
    private String oFile = null;
    private String destDir = null;
    private String type = null;
    private String uname = null;
    private String pwd = null;
    private int port = -1;
    private String host = null;

    public StagingLogFetcherData(String url, long beginBytes, long endBytes, String outputFile, String accessType)
    {
      this.url = url;
      bBytes = beginBytes;
      eBytes = endBytes;
      oFile = outputFile;
      type = accessType;
    }

    public StagingLogFetcherData(String host, long bBytes, long eBytes, String oFile, String type, String uname, String pwd, String destDir, int port)
    {
      this.bBytes = bBytes;
      this.eBytes = eBytes;
      this.oFile = oFile;
      this.type = type;
      this.uname = uname;
      this.pwd = pwd;
      this.destDir = destDir;
      this.port = port;
      this.host = host;
    }

    public String getDestDir()
    {
      return this.destDir;
    }

    public String getUrl()
    {
      return this.url;
    }

    public long getBeginBytes()
    {
      return this.bBytes;
    }

    public long getEndBytes()
    {
      return this.eBytes;
    }

    public String getOutputFile()
    {
      return this.oFile;
    }

    public String getType()
    {
      return type;
    }

    public String getUname()
    {
      return uname;
    }

    public String getPwd()
    {
      return pwd;
    }

    public String getHost()
    {
      return host;
    }

    public int getPort()
    {
      return port;
    }
  }
}
