/*
 * Builds a log manifest by collecting SSH host and HTTP URL sources from a resource bundle, extra
 * properties and command-line options, then fetching directory information from each source and
 * writing it to one text file. main turns options, and optionally a Glu host listing, into
 * property entries. process() merges bundle and extra properties into propertiesMap and creates
 * one SshLogManifest per host and one HttpLogManifest for all URLs. writeTo() then runs each
 * manifest and writes the entries that have data. Filter settings and patterns are copied into the
 * manifests only when process() creates them, so the setters must be called before process(), and
 * writeTo() must follow process().
 */
package com.linkedin.performance.fetcher;

import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogManifestProcessor
{
  private static final Log                   LOG                         =
                                                                             LogFactory.getLog(LogManifestProcessor.class);

  /**
   * Explicit output path; when null, getOutputFileName() falls back to the property and then to a
   * default file, and caches whatever it picks here.
   */
  private String                             outputFileName              = null;

  /**
   * Bundle loaded by base name in the constructor; null when no name was given or loading failed,
   * in which case process() reads only the additional properties.
   */
  private ResourceBundle                     _resource                   = null;

  /**
   * Merged configuration built by process(): bundle entries first, then additional properties, so
   * an additional value replaces a bundle value with the same key.
   */
  private Map<String, String>                propertiesMap               = new HashMap<String, String>();

  /**
   * Per lower-cased host, the trimmed directories already handed to that host's manifest, used to
   * skip duplicates when several entries name the same host.
   */
  private Map<String, List<String>>          sshIncludedMap              =
                                                                             new HashMap<String, List<String>>();

  /**
   * One SSH manifest per lower-cased host name, filled by process() and run by writeTo().
   */
  private Map<String, SshLogManifest>        sshClientMap                =
                                                                             new HashMap<String, SshLogManifest>();

  /**
   * Single HTTP manifest for every URL property; the first URL key process() meets creates it, and
   * later keys append their URLs.
   */
  private HttpLogManifest                    httpClient                  = null;

  /**
   * Separator between FIELD=value pairs inside one bracketed host entry, e.g. HOST=a::DIRS=/x.
   */
  private static final String                _valDelimiter               = "::";

  /**
   * Properties layered over the bundle in process(); main fills it with generated ssh.hostadd and
   * http.urladd keys.
   */
  private Map<String, String>                additionalProperties        = null;

  /**
   * Passed to each SSH manifest when non-null; the HTTP manifest never receives these patterns.
   */
  private String[]                           sshPatterns                 = null;

  /**
   * Filter lists are copied to the manifests only when non-null and non-empty, so an empty list
   * keeps the manifests' own defaults.
   */
  private List<String>                       includeFilterPatterns       = null;

  private List<String>                       excludeFilterPatterns       = null;

  private List<String>                       mustIncludeFilterPatterns   = null;

  /**
   * When true the manifests are left untouched; only a false value is pushed to them, so default
   * filtering is whatever the manifest classes define.
   */
  private boolean                            useDefaultIncludeFilters    = true;
  private boolean                            useDefaultExcludeFilters    = true;
  private boolean                            useDefaultMustIncludeFilters =
                                                                             true;

  /**
   * Set in the constructor and written as the header of the output file, so it marks construction
   * time rather than the start of writeTo().
   */
  private long                               startTime                  = -1;

  /**
   * Records the start time and loads the bundle via ResourceBundle.getBundle, which takes a base
   * name looked up on the class path rather than a file path; a missing bundle is logged as a
   * warning and leaves _resource null instead of failing construction.
   */
  public LogManifestProcessor(String propertyFileName)
  {
    startTime = System.currentTimeMillis();
    if (!StringParseUtility.isEmptyOrNull(propertyFileName))
    {
      try
      {
        _resource = ResourceBundle.getBundle(propertyFileName);
      }
      catch (Exception e)
      {
        if (LOG.isWarnEnabled())
        {
          LOG.warn(e, e);
        }
      }
    }

  }

  /**
   * @return the useDefaultIncludeFilters
   */
  public boolean isUseDefaultIncludeFilters()
  {
    return useDefaultIncludeFilters;
  }

  /**
   * @param useDefaultIncludeFilters
   *          the useDefaultIncludeFilters to set
   */
  public void setUseDefaultIncludeFilters(boolean useDefaultIncludeFilters)
  {
    this.useDefaultIncludeFilters = useDefaultIncludeFilters;
  }

  /**
   * @return the useDefaultExcludeFilters
   */
  public boolean isUseDefaultExcludeFilters()
  {
    return useDefaultExcludeFilters;
  }

  /**
   * @param useDefaultExcludeFilters
   *          the useDefaultExcludeFilters to set
   */
  public void setUseDefaultExcludeFilters(boolean useDefaultExcludeFilters)
  {
    this.useDefaultExcludeFilters = useDefaultExcludeFilters;
  }

  /**
   * @return the useDefaultMustIncludeFilters
   */
  public boolean isUseDefaultMustIncludeFilters()
  {
    return useDefaultMustIncludeFilters;
  }

  /**
   * @param useDefaultMustIncludeFilters
   *          the useDefaultMustIncludeFilters to set
   */
  public void setUseDefaultMustIncludeFilters(
      boolean useDefaultMustIncludeFilters)
  {
    this.useDefaultMustIncludeFilters = useDefaultMustIncludeFilters;
  }

  /**
   * Stores the reference as given; process() passes this list to each manifest it creates, but
   * only if it is non-empty at that time.
   */
  public void setIncludePatterns(List<String> patterns)
  {
    this.includeFilterPatterns = patterns;
  }

  public void setMustIncludePatterns(List<String> patterns)
  {
    this.mustIncludeFilterPatterns = patterns;
  }

  public void setExcludePatterns(List<String> patterns)
  {
    this.excludeFilterPatterns = patterns;
  }

  public void setSshPattern(String[] patterns)
  {
    this.sshPatterns = patterns;
  }

  /**
   * @param fileName
   *          the output file name to set
   */
  public void setOutputFileName(String fileName)
  {
    this.outputFileName = fileName;
  }

  /**
   * Resolves the output path in order: the value set through setOutputFileName, then the
   * performance.manifest.outputfilename property (so process() must already have filled
   * propertiesMap), then logmanifest.txt in the current working directory. The chosen value is
   * cached in outputFileName.
   */
  private String getOutputFileName()
  {
    if (this.outputFileName == null
        && propertiesMap.containsKey("performance.manifest.outputfilename"))
    {
      this.outputFileName = propertiesMap
          .get("performance.manifest.outputfilename");
    }

    if (this.outputFileName == null)
    {
      // new File("").getAbsolutePath() yields the working directory, e.g. /home/app, giving
      // /home/app/logmanifest.txt.
      this.outputFileName = new File("").getAbsolutePath();
      outputFileName = this.outputFileName + File.separator
          + "logmanifest.txt";
    }
    else
    {
      // A configured path is checked by asking StringParseUtility to create the file; a null
      // result is turned into an exception so both cases share the fallback below.
      try
      {
        File f = StringParseUtility.createFile(this.outputFileName);
        if (f == null)
        {
          throw new Exception("Null File");
        }
      }
      catch (Exception e)
      {
        if (LOG.isWarnEnabled())
        {
          LOG.warn(e, e);
        }

        // Any failure replaces the configured name with the default file in the working directory
        // rather than aborting writeTo().
        this.outputFileName = new File("").getAbsolutePath();
        outputFileName = this.outputFileName + File.separator
            + "logmanifest.txt";
      }

    }
    return this.outputFileName;
  }

  /**
   * @param props
   *          the properties to set
   */
  public void setAdditionalProperties(Map<String, String> props)
  {
    // Replaces any earlier map, including one built by addAdditionalProperties; a null argument
    // makes process() skip additional properties.
    this.additionalProperties = props;

  }

  /**
   * @param props
   *          the properties to add
   */
  public void addAdditionalProperties(Map<String, String> props)
  {
    // Merges into the current map, creating it on first use; for a repeated key the later call
    // wins, and a null argument still leaves an empty map in place.
    if (additionalProperties == null)
    {
      additionalProperties = new HashMap<String, String>();
    }
    if (props != null)
    {
      additionalProperties.putAll(props);
    }

  }

  /**
   * Must run before writeTo(): it builds propertiesMap and turns every ssh.host* and http.url* key
   * into manifests. A second call re-reads the same properties; known hosts only gain new
   * directories, while URL keys are passed to addUrls again.
   */
  public void process()
  {
    long time1 = System.currentTimeMillis();
    if (_resource != null)
    {
      // getKeys also enumerates keys inherited from parent bundles, so those are copied too.
      Enumeration<String> en = _resource.getKeys();
      String key = null;
      String value = null;
      while (en.hasMoreElements())
      {
        key = en.nextElement();
        value = _resource.getString(key);
        propertiesMap.put(key, value);
      }
    }
    if (additionalProperties != null)
    {
      for (String key : additionalProperties.keySet())
      {
        String val = additionalProperties.get(key);
        propertiesMap.put(key, val);
      }
    }
    // HashMap iteration order is unspecified, so the order in which host and URL keys are handled,
    // and which URL key creates the HTTP client, is not fixed.
    for (String key : propertiesMap.keySet())
    {
      // Prefix match, so performance.manifest.ssh.host, ssh.host1 and the ssh.hostadd keys
      // generated by main all qualify. The value is a comma-separated list of bracketed entries; a
      // comma inside a field value splits the entry.
      if (key.startsWith("performance.manifest.ssh.host"))
      {
        try
        {
          String value = propertiesMap.get(key);
          String[] vals = value.split(",");
          for (int i = 0; i < vals.length; i++)
          {
            // Each entry has its own try, so one malformed entry, such as one without HOST or with
            // a non-numeric PORT, is logged and the rest still load.
            try
            {
              String tStr = vals[i].trim();
              // Strips one leading [ and one trailing ] if present; entries without brackets are
              // accepted too.
              if (tStr.startsWith("["))
              {
                tStr = tStr.substring(1);
              }
              if (tStr.endsWith("]"))
              {
                tStr = tStr.substring(0, tStr.length() - 1);
              }
              tStr = tStr.trim();
              Map<String, String> pairMap = new HashMap<String, String>();
              // Example: [HOST=Web1::PORT=22::DIRS=/var/log:/tmp] gives the pairs HOST=Web1,
              // PORT=22 and DIRS=/var/log:/tmp.
              String[] infos = tStr.split(_valDelimiter);
              for (int j = 0; j < infos.length; j++)
              {

                String[] pair = infos[j].split("=");
                // Pairs that do not split into exactly two parts are dropped, so a field without =
                // or a value that itself contains = is ignored.
                if (pair.length == 2)
                {
                  String tKey = pair[0].trim();
                  String tVal = pair[1].trim();
                  // Field names are upper-cased so host=, Host= and HOST= are equivalent; values
                  // keep their case.
                  pairMap.put(tKey.toUpperCase(), tVal);
                }
              }
              // Host names are lower-cased so Web1 and web1 share one manifest; the example gives
              // web1.
              String hName = pairMap.get("HOST").toLowerCase().trim();
              // Known host: only directories not yet recorded for it are added, and the first
              // entry's user, password, port and key are kept. A repeated entry with no DIRS
              // throws here and is logged.
              if (sshIncludedMap.containsKey(hName))
              {
                String dir = pairMap.get("DIRS");
                List<String> list = sshIncludedMap.get(hName);
                // DIRS holds directories joined by ':', e.g. /var/log:/tmp gives two paths.
                String[] dirs = dir.split(":");
                SshLogManifest sd = sshClientMap.get(hName);
                for (int k = 0; k < dirs.length; k++)
                {
                  if (!list.contains(dirs[k].trim()))
                  {
                    sd.addSourcePaths(new String[]
                    {
                      dirs[k].trim()
                    });
                    list.add(dirs[k].trim());
                  }
                }
              }
              else
              {
                // -1 marks that no port was given and is handed to SshLogManifest unchanged.
                int port = -1;
                String user = pairMap.get("USER");
                String pwd = pairMap.get("PWD");
                if (pairMap.containsKey("PORT"))
                {
                  port = Integer.parseInt(pairMap.get("PORT").trim());
                }
                String sshKey = pairMap.get("KEYFILE");
                String sshKeyPassword = pairMap.get("KEYPASS");
                // A new host without DIRS creates no manifest and is not recorded, so a later
                // entry for it is treated as new.
                if (pairMap.containsKey("DIRS"))
                {
                  SshLogManifest sd = new SshLogManifest(hName, user, pwd,
                      port, sshKey, sshKeyPassword);
                  // Only a false flag is pushed, leaving the manifest's own default in place
                  // otherwise.
                  if (!this.isUseDefaultIncludeFilters())
                  {
                    sd.setUseDefaultIncludeFilters(useDefaultIncludeFilters);
                  }
                  if (!this.isUseDefaultExcludeFilters())
                  {
                    sd.setUseDefaultExcludeFilters(useDefaultExcludeFilters);
                  }
                  if (!this.isUseDefaultMustIncludeFilters())
                  {
                    sd.setUseDefaultMustIncludeFilters(useDefaultMustIncludeFilters);
                  }

                  if (this.sshPatterns != null)
                  {
                    sd.setSshPatterns(sshPatterns);
                  }
                  if (this.includeFilterPatterns != null
                      && includeFilterPatterns.size() > 0)
                  {
                    sd
                        .setIncludePatterns(this.includeFilterPatterns);
                  }
                  if (this.excludeFilterPatterns != null
                      && this.excludeFilterPatterns.size() > 0)
                  {
                    sd
                        .setExcludePatterns(this.excludeFilterPatterns);
                  }
                  if (this.mustIncludeFilterPatterns != null
                      && this.mustIncludeFilterPatterns.size() > 0)
                  {
                    sd.setMustIncludePatterns(this.mustIncludeFilterPatterns);
                  }

                  String dir = pairMap.get("DIRS");
                  String[] dirs = dir.split(":");
                  sd.setSourcePaths(dirs);
                  // The trimmed copies are recorded so later entries for this host can be checked
                  // for duplicates.
                  List<String> included = new ArrayList<String>();
                  for (int k = 0; k < dirs.length; k++)
                  {
                    included.add(dirs[k].trim());
                  }
                  sshIncludedMap.put(hName, included);
                  sshClientMap.put(hName, sd);
                }
              }
            }
            catch (Exception e)
            {
              if (LOG.isWarnEnabled())
              {
                LOG.warn(e, e);
              }
            }
          }
        }
        catch (Exception e)
        {
          if (LOG.isWarnEnabled())
          {
            LOG.warn(e, e);
          }
        }
      }
      else if (key.startsWith("performance.manifest.http.url"))
      {
        // URL properties hold comma-separated lists of URLs.
        String u = propertiesMap.get(key);
        String[] urls = u.split(",");
        // The first URL key creates the client together with its filter settings; every later key
        // only appends its URLs.
        if (httpClient == null)
        {
          try
          {
            // The client is paired with a StagingHtmlPageParser instance and the class name of a
            // details parser.
            httpClient = new HttpLogManifest(urls,
                new StagingHtmlPageParser(), "com.linkedin.performance.fetcher.StagingDetailsHtmlPageParser");
          }
          catch (Exception e)
          {
            if (LOG.isWarnEnabled())
            {
              LOG.warn(e, e);
            }
          }

          if (!this.isUseDefaultIncludeFilters())
          {
            httpClient.setUseDefaultIncludeFilters(useDefaultIncludeFilters);
          }
          if (!this.isUseDefaultExcludeFilters())
          {
            httpClient.setUseDefaultExcludeFilters(useDefaultExcludeFilters);
          }
          if (!this.isUseDefaultMustIncludeFilters())
          {
            httpClient.setUseDefaultMustIncludeFilters(useDefaultMustIncludeFilters);
          }
          if (this.includeFilterPatterns != null
              && includeFilterPatterns.size() > 0)
          {
            httpClient.setIncludePatterns(this.includeFilterPatterns);
          }
          if (this.excludeFilterPatterns != null
              && this.excludeFilterPatterns.size() > 0)
          {
            httpClient.setExcludePatterns(this.excludeFilterPatterns);
          }
          if (this.mustIncludeFilterPatterns != null
              && this.mustIncludeFilterPatterns.size() > 0)
          {
            httpClient.setMustIncludePatterns(this.mustIncludeFilterPatterns);
          }
        }
        else
        {
          httpClient.addUrls(urls);
        }
      }
    }

    if (LOG.isInfoEnabled())
    {
      LOG.info("Time taken by LogManifestProcessor: " + (System.currentTimeMillis() - time1));
    }
    
  }

  /**
   * Writes the manifest file: a start-time header, then for every SSH manifest and afterwards the
   * HTTP manifest, runs its process() and writes each FetchDirectoryInformation that has data
   * between #BEGIN and #END marker lines. The fetching happens here, not in this class's
   * process().
   */
  public void writeTo() throws Exception
  {
    String fName =  getOutputFileName();
    
    // The file is opened through StringParseUtility with false as the second argument; exceptions
    // from creating or opening it propagate to the caller.
    Writer w = StringParseUtility.getWriterToFile(StringParseUtility.createFile(fName), false);
    w.write("##Start Time :: "+startTime+"\n");
    if (sshClientMap != null)
    {
      long time1 = System.currentTimeMillis();
      
      for (String key : sshClientMap.keySet())
      {

        SshLogManifest sd = sshClientMap.get(key);
        // A failing host is logged and skipped so the remaining hosts are still written.
        try
        {
          sd.process();
          Map<String, FetchDirectoryInformation> data = sd.getFetchDirInfo();
          if (data != null)
          {
            for (String k : data.keySet())
            {
              // Entries are isolated as well; one failing toString() or write leaves the rest in
              // place.
              try
              {
                FetchDirectoryInformation fdi = data.get(k);
                if (fdi.hasData())
                {
                  
                  w.write("#BEGIN**********************\n");
                  w.write(fdi.toString());
                  w.write("#END**********************\n");
                  // Flushing after each entry keeps already written entries in the file if a later
                  // host fails.
                  w.flush();
                }
              }
              catch (Exception e)
              {
                if (LOG.isWarnEnabled())
                {
                  LOG.warn(e, e);
                }
              }

            }
          }
        }
        catch (Exception e)
        {
          if (LOG.isWarnEnabled())
          {
            LOG.warn(e, e);
          }
        }
      }
      
      if (LOG.isDebugEnabled())
      {
        LOG.debug("Time For SSH Check point: " + (System.currentTimeMillis() - time1) + " ms");
      }


    }
    // The HTTP manifest runs after all SSH hosts, so its entries follow theirs in the file.
    if (httpClient != null)
    {
      long time1 = System.currentTimeMillis();
      
      try
      {
        httpClient.process();
        Map<String, FetchDirectoryInformation> data = httpClient
            .getFetchDirInfo();
        
        if (data != null)
        {
          for (String k : data.keySet())
          {
            try
            {
              FetchDirectoryInformation fdi = data.get(k);
              if (fdi.hasData())
              {
                
                w.write("#BEGIN**********************\n");
                w.write(fdi.toString());
                w.write("#END**********************\n");
                w.flush();
              }
            }
            catch (Exception e)
            {
              if (LOG.isWarnEnabled())
              {
                LOG.warn(e, e);
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        if (LOG.isWarnEnabled())
        {
          LOG.warn(e, e);
        }
      }
      
      if (LOG.isDebugEnabled())
      {
        LOG.debug("Time For Http Check point: " + (System.currentTimeMillis() - time1) + " ms");
      }
    }

    // Close failures are only logged.
    try
    {
      w.close();
    }
    catch (Exception e)
    {
      if (LOG.isWarnEnabled())
      {
        LOG.warn(e, e);
      }
    }
    
    
  }

  /**
   * Command-line entry point: converts options into property entries and filter settings, builds
   * one processor, then runs process() and writeTo() and exits with 0. A parse error prints help
   * and exits with 1. For most text options the word none, in any case, means the option is
   * absent.
   */
  public static void main(String[] args)
  {
    String usageInfo = "Options";
    Options options = new Options();
    options.addOption("url", true, "Comma separated list of Manifest URLs");
    options.addOption("hosts", true, "Comma separated list of hosts.");
    options.addOption("u", true, "Username with access to the hosts.");
    options.addOption("p", true, "Password for the username.");
    options.addOption("keyfile", true, "Path to SSH Key file");
    options.addOption("keypass", true, "SSH Key password");
    options.addOption("port", true, "Ssh port");
    options.addOption("dirs", true,
        "Directories from where to download file recursively");
    options.addOption("o", true, "Output File Name");

    options.addOption("propfile", true,
        "Properties file for configuration");
    options.addOption("sp", true,
        "Comma separated Log file pattern for SSH  (find command)");
    options
        .addOption("ifp", true,
            "Comma separated Include Filter patterns for generic fetching");
    options.addOption("efp", true,
        "Comma separated Exclude Filter patterns for generic fetching");
    options.addOption("mip", true,
        "Comma separated Must Include Filter patterns for generic fetching");

    options.addOption("rdip", false, "Remove default include pattern");
    options.addOption("rdep", false, "Remove default exclude pattern");
    options.addOption("rdmp", false, "Remove default must include pattern");

    options.addOption("gluuser", true, "Username with access to the Glu.");
    options.addOption("glupassword", true, "Password for the username.");
    options.addOption("gluurl", true, "Glu Url.");
    options.addOption("glufabric", true, "Glu Fabric.");

    CommandLine cmd = null;
    CommandLineParser parser = new PosixParser();
    try
    {
      cmd = parser.parse(options, args);
    }
    catch (ParseException e)
    {
      System.err.println("Error parsing command line arguments");
      if (LOG.isWarnEnabled())
      {
        LOG.warn(e, e);
      }

      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(usageInfo, options);
      // Exiting here means cmd is never used while still null.
      System.exit(1);
    }

    String propFileName = null;
    if (cmd.hasOption("propfile"))
    {
      // propfile none means run without a bundle, using only the command-line sources.
      if (!cmd.getOptionValue("propfile").trim().equalsIgnoreCase("none"))
      {
        propFileName = cmd.getOptionValue("propfile");
      }
    }
    
    String oFile = null;
    if (cmd.hasOption("o"))
    {
      oFile = cmd.getOptionValue("o").trim();
    }

    String user = null;
    if (cmd.hasOption("u"))
    {
      user = cmd.getOptionValue("u").trim();
      if ("none".equalsIgnoreCase(user))
      {
        user = null;
      }

    }
    String pwd = null;
    if (cmd.hasOption("p"))
    {
      pwd = cmd.getOptionValue("p").trim();
      if ("none".equalsIgnoreCase(pwd))
      {
        pwd = null;
      }

    }
    // -1 means no default port; entries without PORT then leave it out.
    int port = -1;
    if (cmd.hasOption("port"))
    {
      port = Integer.parseInt(cmd.getOptionValue("port").trim());
    }
    String keyFile = null;
    if (cmd.hasOption("keyfile"))
    {
      keyFile = cmd.getOptionValue("keyfile").trim();
      if ("none".equalsIgnoreCase(keyFile))
      {
        keyFile = null;
      }
    }
    String keyPass = null;
    if (cmd.hasOption("keypass"))
    {
      keyPass = cmd.getOptionValue("keypass").trim();
      if ("none".equalsIgnoreCase(keyPass))
      {
        keyPass = null;
      }
    }
    String sshInfo = null;
    if (cmd.hasOption("hosts"))
    {
      if (!cmd.getOptionValue("hosts").trim().equalsIgnoreCase("none"))
      {
        sshInfo = cmd.getOptionValue("hosts").trim();
      }
    }
    String[] dirs = null;
    // Default directories for hosts that list none; split on commas here, each element becoming
    // one directory.
    if (cmd.hasOption("dirs"))
    {
      String td = cmd.getOptionValue("dirs").trim();

      dirs = td.split(",");
    }
    
    String[] urls = null;
    if (cmd.hasOption("url"))
    {
      String td = cmd.getOptionValue("url").trim();
      if (!td.equalsIgnoreCase("none"))
      {
        urls = td.split(",");
      }
      
    }

    String[] sshPatts = null;
    String patt = null;
    if (cmd.hasOption("sp"))
    {
      patt = cmd.getOptionValue("sp".trim());
      try
      {
        sshPatts = patt.split(",");
      }
      catch (Exception e)
      {
        if (LOG.isWarnEnabled())
        {
          LOG.warn(e, e);
        }
      }
    }

    // Filter lists start empty and are passed on only when non-empty, so none or a missing option
    // leaves the processor's lists null.
    List<String> includeFilterPatt = new ArrayList<String>();
    if (cmd.hasOption("ifp"))
    {
      try
      {
        String ifp = cmd.getOptionValue("ifp").trim();
        if (!"none".equalsIgnoreCase(ifp.trim()))
        {
          String[] ifps = ifp.split(",");

          for (int i = 0; i < ifps.length; i++)
          {
            includeFilterPatt.add(ifps[i]);
          }
        }
      }
      catch (Exception e)
      {
        if (LOG.isWarnEnabled())
        {
          LOG.warn(e, e);
        }
      }
    }

    List<String> excludeFilterPatt = new ArrayList<String>();
    if (cmd.hasOption("efp"))
    {
      try
      {
        String efp = cmd.getOptionValue("efp").trim();

        if (!"none".equalsIgnoreCase(efp.trim()))
        {
          String[] efps = efp.split(",");

          for (int i = 0; i < efps.length; i++)
          {
            excludeFilterPatt.add(efps[i]);
          }
        }
      }
      catch (Exception e)
      {
        if (LOG.isWarnEnabled())
        {
          LOG.warn(e, e);
        }
      }
    }

    List<String> mustIncludeFilterPatt = new ArrayList<String>();
    if (cmd.hasOption("mip"))
    {
      try
      {
        String mip = cmd.getOptionValue("mip").trim();

        if (!"none".equalsIgnoreCase(mip.trim()))
        {
          String[] mips = mip.split(",");

          for (int i = 0; i < mips.length; i++)
          {
            mustIncludeFilterPatt.add(mips[i]);
          }
        }
      }
      catch (Exception e)
      {
        if (LOG.isWarnEnabled())
        {
          LOG.warn(e, e);
        }
      }
    }

    String gluSshInfo = null;
    // A Glu URL that is neither empty nor none is asked for a host-to-directories map, which is
    // turned into the same bracketed host syntax that -hosts uses.
    if (cmd.hasOption("gluurl"))
    {
      String gUrl = cmd.getOptionValue("gluurl").trim();
      if (!"".equalsIgnoreCase(gUrl) && !"none".equalsIgnoreCase(gUrl))
      {

        String gUser = null;
        if (cmd.hasOption("gluuser"))
        {
          gUser = cmd.getOptionValue("gluuser").trim();
        }
        String gPwd = null;
        if (cmd.hasOption("glupassword"))
        {
          gPwd = cmd.getOptionValue("glupassword").trim();
        }
        String gFabric = null;
        if (cmd.hasOption("glufabric"))
        {
          gFabric = cmd.getOptionValue("glufabric").trim();
        }

        GluManifestParser gmp = new GluManifestParser(gUrl);
        // None in any case is treated as unset for these Glu fields.
        if (gUser != null && !"None".equalsIgnoreCase(gUser))
        {
          gmp.setUser(gUser);
        }
        if (gPwd != null && !"None".equalsIgnoreCase(gPwd))
        {
          gmp.setPassword(gPwd);
        }
        if (gFabric != null && !"None".equalsIgnoreCase(gFabric))
        {
          gmp.setFabric(gFabric);
        }

        try
        {
          Map<String, List<String>> hostAndD = gmp
              .getHostAndDirectoryInformation();

          StringBuffer buf = new StringBuffer("");

          List<String> l = null;
          String key = null;
          int hCnt = 0;
          // Hosts with an empty directory list are skipped, and hCnt counts written hosts so only
          // entries after the first get a leading comma. Example: {a=[/x,/y], b=[]} gives
          // [HOST=a::DIRS=/x:/y].
          for (String t : hostAndD.keySet())
          {
            key = t;
            l = hostAndD.get(t);
            if (l.size() > 0)
            {
              if (hCnt == 0)
              {
                buf.append("[HOST=").append(key).append(_valDelimiter).append("DIRS=");
              }
              else
              {
                buf.append(",[HOST=").append(key).append(_valDelimiter).append("DIRS=");
              }

              int tCnt = 0;
              for (String dVal : l)
              {
                if (tCnt == 0)
                {
                  buf.append(dVal);
                }
                else
                {
                  buf.append(":").append(dVal);
                }

                tCnt++;
              }
              buf.append("]");
              hCnt++;
            }
          }

          String t1 = buf.toString();

          // An empty result, with no host having directories, leaves gluSshInfo null.
          if (!StringParseUtility.isEmptyOrNull(t1))
          {
            gluSshInfo = t1;
          }

        }
        catch (Exception e)
        {
          // A Glu failure is logged and the run continues with the -hosts entries alone.
          if (LOG.isWarnEnabled())
          {
            LOG.warn(e, e);
          }
        }

      }

    }
    // Glu hosts are appended after the -hosts entries, joined by a comma so the loop below splits
    // them into separate entries.
    if (!StringParseUtility.isEmptyOrNull(gluSshInfo))
    {
      if (StringParseUtility.isEmptyOrNull(sshInfo))
      {
        sshInfo = gluSshInfo;
      }
      else
      {
        sshInfo = sshInfo + "," + gluSshInfo;
      }
    }

    Map<String, String> addProps = new HashMap<String, String>();

    if (sshInfo != null)
    {
      // Each entry is normalised and re-emitted as one additional property, with gaps filled from
      // the global -u, -p, -keyfile, -keypass, -port and -dirs options.
      String[] vals = sshInfo.split(",");

      int cnt = 0;

      for (int i = 0; i < vals.length; i++)
      {
        // cnt is raised before the try, so keys start at hostadd1, a failed entry still consumes
        // its number, and the keys stay distinct.
        cnt++;
        try
        {

          String tStr = vals[i].trim();
          // Removes every [ and ] anywhere in the entry, unlike process(), which strips only the
          // ends.
          tStr = tStr.replaceAll("(\\[|\\])", "").trim();

          Map<String, String> pairMap = new HashMap<String, String>();
          String[] infos = tStr.split(_valDelimiter);
          for (int j = 0; j < infos.length; j++)
          {

            String[] pair = infos[j].split("=");
            if (pair.length == 2)
            {
              String tKey = pair[0].trim();
              String tVal = pair[1].trim();
              pairMap.put(tKey.toUpperCase(), tVal);
            }
          }
          String hName = pairMap.get("HOST");
          String tuser = null;
          if (pairMap.containsKey("USER"))
          {
            tuser = pairMap.get("USER");
          }
          int tport = -1;
          boolean hasPort = false;
          if (pairMap.containsKey("PORT"))
          {
            hasPort = true;
            tport = Integer.parseInt(pairMap.get("PORT").trim());
          }
          String tpwd = null;
          if (pairMap.containsKey("PWD"))
          {
            tpwd = pairMap.get("PWD");
          }
          String tSShKey = null;
          if (pairMap.containsKey("KEYFILE"))
          {
            tSShKey = pairMap.get("KEYFILE");
          }
          String tSShKeyPwd = null;
          if (pairMap.containsKey("KEYPASS"))
          {
            tSShKeyPwd = pairMap.get("KEYPASS");
          }
          String[] tDirs = null;
          if (pairMap.containsKey("DIRS"))
          {
            String tmp = pairMap.get("DIRS");
            // DIRS given through -hosts are separated by ';' here; Glu entries already use ':' and
            // come through as one element that is re-emitted unchanged.
            tDirs = tmp.split(";");
          }

          boolean add = true;

          // Entries without HOST are dropped.
          if (hName == null)
          {
            add = false;
          }

          if (add && tuser == null && user != null)
          {
            tuser = user;
          }
          if (add && tpwd == null && pwd != null)
          {
            tpwd = pwd;
          }
          if (add && tSShKey == null && keyFile != null)
          {
            tSShKey = keyFile;
          }
          if (add && tSShKeyPwd == null && keyPass != null)
          {
            tSShKeyPwd = keyPass;
          }
          // The global port is used only when the entry had no PORT field; an explicit PORT, even
          // a negative one, is kept.
          if (tport < 0 && !hasPort)
          {
            tport = port;
          }
          // With no DIRS in the entry the -dirs list is used; if that is missing too, the entry is
          // dropped.
          if (add && (tDirs == null || tDirs.length == 0))
          {
            if (dirs != null && dirs.length != 0)
            {
              tDirs = dirs;
            }
            else
            {
              add = false;
            }
          }
          // Example: -hosts [HOST=h1],[HOST=h2::USER=bob::DIRS=/x;/y] with -u alice -dirs /logs
          // yields [HOST=h1::USER=alice::DIRS=/logs] and [HOST=h2::USER=bob::DIRS=/x:/y].
          if (add)
          {
            String tmpVal = "";
            // PORT is written only for a positive port, so -1 leaves it out and SshLogManifest
            // later receives -1.
            if (tport > 0)
            {
              tmpVal = "[" + "HOST=" + hName
                  + _valDelimiter
                  + ((tuser == null) ? ""
                  : "USER=" + tuser + _valDelimiter)
                  + ((tpwd == null) ? "" : "PWD=" + tpwd
                  + _valDelimiter)
                  + "PORT=" + tport + _valDelimiter
                  + ((tSShKey == null) ? ""
                  : "KEYFILE=" + tSShKey + _valDelimiter)
                  + ((tSShKeyPwd == null) ? ""
                  : "KEYPASS=" + tSShKeyPwd + _valDelimiter) + "DIRS=";
            }
            else
            {
              tmpVal = "[" + "HOST=" + hName
                  + _valDelimiter
                  + ((tuser == null) ? ""
                  : "USER=" + tuser + _valDelimiter)
                  + ((tpwd == null) ? "" : "PWD=" + tpwd
                  + _valDelimiter)
                  + ((tSShKey == null) ? ""
                  : "KEYFILE=" + tSShKey + _valDelimiter)
                  + ((tSShKeyPwd == null) ? ""
                  : "KEYPASS=" + tSShKeyPwd + _valDelimiter) + "DIRS=";
            }
            // directories are joined with ':' as process() splits DIRS on it
            for (int k = 0; k < tDirs.length; k++)
            {
              if (k == tDirs.length - 1)
              {
                tmpVal = tmpVal + tDirs[k] + "]";
              }
              else
              {
                tmpVal = tmpVal + tDirs[k] + ":";
              }
            }
            if (LOG.isDebugEnabled())
            {
              LOG.debug("SSH INPUT: HOST=" + hName);
            }
            
            // The ssh.hostadd prefix starts with the ssh.host prefix that process() scans for.
            addProps.put("performance.manifest.ssh.hostadd" + cnt, tmpVal);
          }
        }
        catch (Exception e)
        {
          if (LOG.isWarnEnabled())
          {
            LOG.warn(e, e);
          }
        }
      }
    }

    if (urls != null)
    {
      for (int i = 0; i < urls.length; i++)
      {
        // URL keys are numbered from 0, each holds a single URL, and they match the http.url
        // prefix that process() scans for.
        addProps.put("performance.manifest.http.urladd" + i, urls[i]);
      }
    }

    // Each flag stays true unless its option is present; true keeps the manifests' default
    // filters.
    boolean rdip = true;
    if (cmd.hasOption("rdip"))
    {
      rdip = false;
    }
    boolean rdep = true;
    if (cmd.hasOption("rdep"))
    {
      rdep = false;
    }
    boolean rdmp = true;
    if (cmd.hasOption("rdmp"))
    {
      rdmp = false;
    }

    try
    {
      LogManifestProcessor glp = new LogManifestProcessor(propFileName);

      if (rdip == false)
      {
        glp.setUseDefaultIncludeFilters(false);
      }
      if (rdep == false)
      {
        glp.setUseDefaultExcludeFilters(false);
      }
      if (rdmp == false)
      {
        glp.setUseDefaultMustIncludeFilters(false);
      }

      if (addProps.size() > 0)
      {
        glp.setAdditionalProperties(addProps);
      }

      if (sshPatts != null)
      {

        glp.setSshPattern(sshPatts);
      }
      if (includeFilterPatt.size() > 0)
      {
        glp.setIncludePatterns(includeFilterPatt);
      }
      if (excludeFilterPatt.size() > 0)
      {
        glp.setExcludePatterns(excludeFilterPatt);
      }
      if (mustIncludeFilterPatt.size() > 0)
      {
        glp.setMustIncludePatterns(mustIncludeFilterPatt);
      }

      // process() runs before writeTo(), which getOutputFileName() needs in order to see the
      // property-file output name; a null oFile leaves that lookup in effect.
      glp.process();
      
      glp.setOutputFileName(oFile);
      
      glp.writeTo();
      
      // Exit 0 is reached only if writeTo() returns; otherwise the exception is logged and main
      // returns normally.
      System.exit(0);

    }
    catch (Exception e)
    {
      if (LOG.isWarnEnabled())
      {
        LOG.warn(e, e);
      }
    }
  }

}
