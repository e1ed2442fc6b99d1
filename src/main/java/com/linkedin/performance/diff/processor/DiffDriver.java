/*
 * Reads a layered set of string properties and runs one configured diff processor for each diff
 * type listed. Properties come first from a resource bundle, then from JVM system properties whose
 * names start with "diff.", then from explicit addProperties calls, and each later source
 * overwrites earlier keys. process() splits diff.types, and for each type processIndividualDiff
 * resolves every setting as diff.<type>.<key>, falling back to diff.default.<key>. It expands
 * ${NAME} system-property references, builds the processor by reflection, configures it and calls
 * processAll. The property file name must be chosen before the first load, because loading happens
 * only once per instance.
 */
package com.linkedin.performance.diff.processor;

import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * Holds the merged property map for one run. The map is filled by the first loadProperties call
 * and never cleared, so changing the file name afterwards does not change its contents.
 */
public class DiffDriver
{
  // Name of property file to load
  private String propertyFileName = "diff";

  // Flag indicating whether properties are loaded
  private boolean loaded = false;

  // Map to hold the properties
  private Map<String, String> properties = new HashMap<String, String>();

  // Property key for diff types
  private final static String DIFF_TYPES = "diff.types";
  // default class used to process diffs
  private final static String DEFAULT_DIFFER_CLASS = "com.linkedin.performance.diff.processor.GenericDiffProcessor";
  // base property
  private final static String PROPERTY_BASE = "diff.";
  // default type
  private final static String DEFAULT_PROPERTY = "default";
  // property key for baseline version indicator
  private final static String PROPERTY_VERSION_BASELINE = "versionbaseline";
  // property key for current version indicator
  private final static String PROPERTY_VERSION_CURRENT = "versioncurrent";
  // property key for output dir
  private final static String PROPERTY_OUTPUTDIR = "outputdir";
  // property key for if export to csv
  private final static String PROPERTY_EXPORTTOCSV = "exporttocsv";
  // property key for if create summary diff report file 
  private final static String PROPERTY_GENERATE_SUMMARY = "createsummary";
  // property key for summary report page title 
  private final static String PROPERTY_SUMMARY_PAGETITLE = "summarypagetitle";
  // property key for summary report file name 
  private final static String PROPERTY_SUMMARY_PAGEFILENAME = "summaryfilename";
  // property key for keys used in the table. table2=col3,col4;table3=col2
  private final static String PROPERTY_TABLE_KEYS = "tablekeys";
  /**
   * Keys for the baseline and current input roots of a type. Their values go to addBaselineSource
   * and addCurrentSource, and main fills the diff.default variants from -inbase and -incurrent.
   */
  private final static String PROPERTY_URL_BASELINE = "urlbaseline";
  private final static String PROPERTY_URL_CURRENT = "urlcurrent";
  // property key to specify different class to process the diff
  private final static String PROPERTY_DIFFPROCESSOR_CLASS = "diffprocessorclass";
  // property key to specify the class that conducts the diff
  private final static String PROPERTY_DIFFER_CLASS = "differclass";
  // property key of regex pattern to extract keys from file name
  private final static String PROPERTY_FILEKEY_EXTRACTPATTERN = "filekeyextractpattern";
  // property key of groups to extract keys from file name
  private final static String PROPERTY_FILEKEY_EXTRACTGROUPS = "filekeyextractgroups";
  // property key of included regex pattern to filter the files to be processed
  private final static String PROPERTY_FILEINCLUDE_PATTERN = "filefilterincludepattern";
  // property key of must include regex pattern of the filename
  private final static String PROPERTY_FILEMUSTINCLUDE_PATTERN = "filefiltermustincludepattern";
  // Property name of the pattern to exclude.
  private final static String PROPERTY_FILEEXCLUDE_PATTERN = "filefilterexcludepattern";
  // Property name of csv delimiter
  private final static String PROPERTY_CSV_DELIMITER = "csvdelimiter";
  // Property name of columns whose data is replaced
  private final static String PROPERTY_REPLACEMENT_COLUMNS = "replacedatacolumns";
  // Property name of column names mapping in the output report
  private final static String PROPERTY_REPLACEMENT_COLUMN_TITLES = "replacecolumntitlemap";

  /**
   * Finds each placeholder from a dollar sign up to the first closing brace, e.g.
   * "${CURRENTBASEURL}" inside "${CURRENTBASEURL}/logs". Group 1 is the whole placeholder, which
   * is the text that gets replaced.
   */
  private final Pattern substitutionPattern = Pattern.compile("(\\$[^}]*\\})");
  /**
   * Applied to one matched placeholder to pull out the name between the braces, e.g.
   * "${CURRENTBASEURL}" yields "CURRENTBASEURL", which is then looked up as a system property.
   */
  private final Pattern parameterPattern = Pattern.compile("\\$[^{]*\\{([^}]*)\\}");

  // Property name of output file name
  private final static String PROPERTY_OUTPUTFILENAME = "outputfilename";
  /**
   * Writer class keys for per-diff and summary output. The value "none" is mapped to null, and
   * then the matching setter is not called.
   */
  private final static String PROPERTY_SUMMARY_OUTPUT_WRITER_CLASS = "summaryoutputwriterclass";
  private final static String PROPERTY_OUTPUT_WRITER_CLASS = "outputwriterclass";
  /**
   * Only the value "false" (any case, trimmed) changes behaviour; any other value leaves the host
   * flag at its default of true.
   */
  private final static String PROPERTY_ADD_HOST_TO_SUMMARY = "addhosttosummary";

  // Property name of non-comparable columns
  private final static String PROPERTY_NON_COMPARABLE_COLUMNS = "noncomparablecolumns";

  /**
   * The key contains a dot itself, so the full per-type key reads diff.<type>.csv.outputdir.
   */
  private final static String PROPERTY_CSV_EXPORTDIR = "csv.outputdir";

  /**
   * Constructor
   */
  public DiffDriver()
  {
    // A missing or blank diff.env leaves the default base name "diff". A SecurityException from
    // reading the system property is swallowed and has the same result.
    try
    {
      String dFile = System.getProperty("diff.env");
      if (!StringParseUtility.isEmptyOrNull(dFile))
      {
        this.propertyFileName = dFile.trim();
      }
    }
    catch (Exception e) {
    }
  }

  /**
   * Constructor
   */
  public DiffDriver(String propFile)
  {
    // A non-blank argument wins over diff.env. Only a null or blank argument falls back to the
    // system property.
    if (!StringParseUtility.isEmptyOrNull(propFile))
    {
      this.propertyFileName = propFile.trim();
    }
    else
    {
      try
      {
        String dFile = System.getProperty("diff.env");
        if (!StringParseUtility.isEmptyOrNull(dFile))
        {
          this.propertyFileName = dFile.trim();
        }
      }
      catch (Exception e) {
        // A null name makes loadProperties skip the bundle, so only system properties and added
        // entries feed the map.
        propertyFileName = null;
      }
    }
  }

  /**
   * Returns the property file name.
   * @return the property file name
   */
  public String getPropertyFileName() {
    return propertyFileName;
  }

  /**
   * Sets the property file name.
   * @param propertyFileName the property file name
   */
  public void setPropertyFileName(String propertyFileName) {
    // This only takes effect if called before the first loadProperties, i.e. before addProperties
    // or process; main relies on that order. A null name disables the bundle.
    this.propertyFileName = propertyFileName;
  }

  /**
   * Loads properties from the resource bundle and from the system properties
   * starting with "diff.". System properties overwrite those of the bundle.
   */
  private void loadProperties()
  {
    // The guard makes loading run once, so addProperties can call it repeatedly without re-reading
    // the bundle and undoing overrides added in between.
    if (loaded)
    {
      return;
    }

    // The flag is set before loading, so a failure part-way still counts as loaded and is not
    // retried.
    loaded = true;

    // Load properties from property file
    String tmpFile = propertyFileName;
    if (tmpFile != null)
    {
      // ResourceBundle.getBundle expects a base name, so a trailing ".properties" is cut at the
      // last dot, e.g. "diff.properties" becomes "diff". Any remaining dots are read as package
      // separators.
      if (tmpFile.endsWith(".properties"))
      {
        tmpFile = tmpFile.substring(0, tmpFile.lastIndexOf("."));
      }

      try {
        // Any failure, such as a missing bundle, is printed, and loading continues with system
        // properties alone.
        ResourceBundle resource = ResourceBundle.getBundle(tmpFile);

        Enumeration ens = resource.getKeys();
        while (ens.hasMoreElements())
        {
          String key = (String)ens.nextElement();
          String value = resource.getString(key);
          properties.put(key, value);
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Prints the file name in use, which is null when no bundle was requested.
    System.out.println("propertyFileName: " + propertyFileName);

    try {
      //load the system properties
      Properties p = System.getProperties();
      // System properties starting with "diff." are copied after the bundle, so
      // -Ddiff.default.outputdir=... overrides the file's value. Other system properties stay out
      // of the map and are read only by populateVariablesInString.
      Set<Object> s = p.keySet();
      for(Object o : s) {
        try {
          // A non-string key would fail this cast. The per-key catch keeps the rest of the scan
          // going.
          String k = (String)o;
          if (k.startsWith(PROPERTY_BASE)) {
            String v = p.getProperty(k);
            properties.put(k, v);
          }
        }
        catch(Exception e) {
          e.printStackTrace();
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Loads first, so the added entry lands on top of bundle and system values and cannot be
   * overwritten by a later load. A null key is ignored, but a null value is stored.
   */
  public void addProperties(String key, String value)
  {
    loadProperties();
    if(key != null)
    {
      properties.put(key, value);
    }
  }

  /**
   * Runs the process
   * @throws Exception
   */
  public void process() throws Exception
  {
    loadProperties();
    // get DiffTypes
    List<String> diffTypes = new ArrayList<String>();

    // Dumps every merged key and value to stdout before any diff runs.
    for (String k : properties.keySet())
    {
      System.out.println("PROPERTY:: " + k + " = " + properties.get(k));
    }

    // Without a non-blank diff.types key no processor is created; only a message is printed.
    if (properties.containsKey(DIFF_TYPES))
    {
      String types = properties.get(DIFF_TYPES);
      if(!StringParseUtility.isEmptyOrNull(types))
      {
        // Types are trimmed and de-duplicated in first-seen order, e.g. "cpu, mem,cpu" runs cpu
        // and then mem.
        String[] tmps = types.split(",");
        for (String s : tmps)
        {
          if (!diffTypes.contains(s.trim()))
          {
            diffTypes.add(s.trim());
          }
        }
        for(String type: diffTypes)
        {
          // Each type runs in its own try block, so a failing type is printed and the remaining
          // types still run.
          try
          {
            System.out.println("Processing data type:: " + type);
            long tm = System.currentTimeMillis();
            processIndividualDiff(type);
            System.out.println("Completed processing data type:: " + type + " in " + ( System.currentTimeMillis() - tm) + "ms");
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      else
      {
        System.out.println("NOTHING TO DIFF?");
      }
    }
    else
    {
      System.out.println("NOTHING TO DIFF???");
    }
  }

  /**
   * Resolves every setting for one type, each time trying diff.<type>.<key> before
   * diff.default.<key> and expanding ${NAME} references in the value found. For example, for type
   * "cpu" the output directory comes from diff.cpu.outputdir if present, otherwise from
   * diff.default.outputdir. Because main stores command-line values under the default keys, a
   * type-specific entry in the configuration beats the command line.
   */
  private void processIndividualDiff(String diffType) throws Exception
  {
    if(!StringParseUtility.isEmptyOrNull(diffType))
    {
      String type = diffType.trim();
      String outClass = null;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_OUTPUT_WRITER_CLASS))
      {
        outClass = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_OUTPUT_WRITER_CLASS));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_OUTPUT_WRITER_CLASS))
      {
        outClass = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_OUTPUT_WRITER_CLASS));
      }
      // The literal "none" switches a setting off: the value becomes null and its setter is
      // skipped further down.
      if(outClass != null && "none".equalsIgnoreCase(outClass.trim()))
      {
        outClass = null;
      }

      String sumOutClass = null;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_SUMMARY_OUTPUT_WRITER_CLASS))
      {
        sumOutClass = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_SUMMARY_OUTPUT_WRITER_CLASS));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_SUMMARY_OUTPUT_WRITER_CLASS))
      {
        sumOutClass = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_SUMMARY_OUTPUT_WRITER_CLASS));
      }
      if(sumOutClass != null && "none".equalsIgnoreCase(sumOutClass.trim()))
      {
        sumOutClass = null;
      }

      String differClass = null;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_DIFFER_CLASS))
      {
        differClass = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_DIFFER_CLASS));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_DIFFER_CLASS))
      {
        differClass = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_DIFFER_CLASS));
      }
      
      String diffClass = null;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_DIFFPROCESSOR_CLASS))
      {
        diffClass = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_DIFFPROCESSOR_CLASS));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_DIFFPROCESSOR_CLASS))
      {
        diffClass = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_DIFFPROCESSOR_CLASS));
      }

      // With no processor class configured for the type or the default, GenericDiffProcessor is
      // used.
      if (StringParseUtility.isEmptyOrNull(diffClass)) {
        diffClass = DEFAULT_DIFFER_CLASS;
      }
      
      String csvDelimiter = null;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_CSV_DELIMITER))
      {
        csvDelimiter = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_CSV_DELIMITER));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_CSV_DELIMITER))
      {
        csvDelimiter = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_CSV_DELIMITER));
      }

      String bUrl = null;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_URL_BASELINE))
      {
        bUrl = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_URL_BASELINE));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_URL_BASELINE))
      {
        bUrl = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_URL_BASELINE));
      }
      
      String cUrl = null;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_URL_CURRENT))
      {
        cUrl = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_URL_CURRENT));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_URL_CURRENT))
      {
        cUrl = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_URL_CURRENT));
      }


      // Labels default to "Baseline" and "Current" when neither the type key nor the default key
      // is present.
      String bVersion = "Baseline";
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_VERSION_BASELINE))
      {
        bVersion = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_VERSION_BASELINE));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_VERSION_BASELINE))
      {
        bVersion = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_VERSION_BASELINE));
      }

      String cVersion = "Current";
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_VERSION_CURRENT))
      {
        cVersion = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_VERSION_CURRENT));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_VERSION_CURRENT))
      {
        cVersion = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_VERSION_CURRENT));
      }

      String outDir = null;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_OUTPUTDIR))
      {
        outDir = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_OUTPUTDIR));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_OUTPUTDIR))
      {
        outDir = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_OUTPUTDIR));
      }

      String outFile = null;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_OUTPUTFILENAME))
      {
        outFile = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_OUTPUTFILENAME));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_OUTPUTFILENAME))
      {
        outFile = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_OUTPUTFILENAME));
      }
      if(outFile != null && "none".equalsIgnoreCase(outFile.trim()))
      {
        outFile = null;
      }

      // addHostToSummary and generateSummary start true, and only a trimmed "false" turns them
      // off. exportToCsv starts false, and only "true" turns it on. Other values such as "yes"
      // leave the default.
      boolean addHostToSummary = true;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_ADD_HOST_TO_SUMMARY))
      {
        String gs = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_ADD_HOST_TO_SUMMARY));
        if(gs.trim().equalsIgnoreCase("false"))
        {
          addHostToSummary = false;
        }
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_ADD_HOST_TO_SUMMARY))
      {
        String gs = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_ADD_HOST_TO_SUMMARY));
        if(gs.trim().equalsIgnoreCase("false"))
        {
          addHostToSummary = false;
        }
      }


      boolean exportToCsv = false;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_EXPORTTOCSV))
      {
        String gs = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_EXPORTTOCSV));
        if(gs.trim().equalsIgnoreCase("true"))
        {
          exportToCsv = true;
        }
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_EXPORTTOCSV))
      {
        String gs = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_EXPORTTOCSV));
        if(gs.trim().equalsIgnoreCase("true"))
        {
          exportToCsv = true;
        }
      }

      boolean generateSummary = true;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_GENERATE_SUMMARY))
      {
        String gs = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_GENERATE_SUMMARY));
        if(gs.trim().equalsIgnoreCase("false"))
        {
          generateSummary = false;
        }
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_GENERATE_SUMMARY))
      {
        String gs = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_GENERATE_SUMMARY));
        if(gs.trim().equalsIgnoreCase("false"))
        {
          generateSummary = false;
        }
      }

      // The default summary name embeds the type, e.g. type "cpu" gives summary_cpu_diff.html.
      String summaryFileName = "summary_" + type + "_diff.html";
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_SUMMARY_PAGEFILENAME))
      {
        summaryFileName = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_SUMMARY_PAGEFILENAME));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_SUMMARY_PAGEFILENAME))
      {
        summaryFileName = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_SUMMARY_PAGEFILENAME));
      }

      String summaryPageTitle = null;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_SUMMARY_PAGETITLE))
      {
        summaryPageTitle = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_SUMMARY_PAGETITLE));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_SUMMARY_PAGETITLE))
      {
        summaryPageTitle = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_SUMMARY_PAGETITLE));
      }

      String csvExpDir = null;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_CSV_EXPORTDIR))
      {
        csvExpDir = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_CSV_EXPORTDIR));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_CSV_EXPORTDIR))
      {
        csvExpDir = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_CSV_EXPORTDIR));
      }

      Map<String, String[]> keys = new HashMap<String, String[]>();
      String ks = null;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_TABLE_KEYS))
      {
        ks = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_TABLE_KEYS));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_TABLE_KEYS))
      {
        ks = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_TABLE_KEYS));
      }
      // populate tablekeys
      if(!StringParseUtility.isEmptyOrNull(ks))
      {
        // Parses entries like "table2=col3,col4;table3=col2" into table2 -> [col3, col4] and
        // table3 -> [col2]. Square brackets are removed first, so "[table2=col3]" also works.
        // Entries without exactly one "=" are dropped, and a repeated table name keeps its last
        // entry.
        String[] strs = ks.split(";");
        for (String s : strs)
        {
          String tmp = s.trim();
          tmp = tmp.replaceAll("(\\[|\\])", "");
          String[] kv = tmp.split("=");
          if (kv.length == 2)
          {
            String tName = kv[0].trim();
            String[] tvals = kv[1].trim().split(",");
            for (int i = 0; i < tvals.length; i++)
            {
              tvals[i] = tvals[i].trim();
            }
            keys.put(tName, tvals);
          }
        }
      }

      String keyExtractPattern = null;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_FILEKEY_EXTRACTPATTERN))
      {
        keyExtractPattern = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_FILEKEY_EXTRACTPATTERN));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_FILEKEY_EXTRACTPATTERN))
      {
        keyExtractPattern = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_FILEKEY_EXTRACTPATTERN));
      }
      // A "none" pattern disables file-key extraction, which also leaves the groups parsed below
      // unused.
      if(keyExtractPattern != null && "none".equalsIgnoreCase(keyExtractPattern.trim()))
      {
        keyExtractPattern = null;
      }

      int[] keyExtractGroups = null;
      String keyGroups = null;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_FILEKEY_EXTRACTGROUPS))
      {
        keyGroups = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_FILEKEY_EXTRACTGROUPS));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_FILEKEY_EXTRACTGROUPS))
      {
        keyGroups = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_FILEKEY_EXTRACTGROUPS));
      }
      // Groups are comma-separated integers, e.g. "1,3" gives {1, 3}. If any part is not a number,
      // the error is printed, the whole array is discarded and no groups are passed.
      if(!StringParseUtility.isEmptyOrNull(keyGroups) && !"none".equalsIgnoreCase(keyGroups.trim()))
      {
        String[] tmps = keyGroups.split(",");
        keyExtractGroups = new int[tmps.length];
        try
        {
          for(int i = 0; i < tmps.length; i++)
            keyExtractGroups[i] = Integer.parseInt(tmps[i].trim());
        }
        catch(Exception e) {
          e.printStackTrace();
          keyExtractGroups = null;
        }
      }

      String filterIncludePattern = null;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_FILEINCLUDE_PATTERN))
      {
        filterIncludePattern = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_FILEINCLUDE_PATTERN));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_FILEINCLUDE_PATTERN))
      {
        filterIncludePattern = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_FILEINCLUDE_PATTERN));
      }
      String filterExcludePattern = null;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_FILEEXCLUDE_PATTERN))
      {
        filterExcludePattern = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_FILEEXCLUDE_PATTERN));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_FILEEXCLUDE_PATTERN))
      {
        filterExcludePattern = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_FILEEXCLUDE_PATTERN));
      }
      String filterMustIncludePattern = null;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_FILEMUSTINCLUDE_PATTERN))
      {
        filterMustIncludePattern = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_FILEMUSTINCLUDE_PATTERN));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_FILEMUSTINCLUDE_PATTERN))
      {
        filterMustIncludePattern = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_FILEMUSTINCLUDE_PATTERN));
      }

      boolean addFilter = true;
      StringFilterCondition sf = null;
      // The include, exclude and must-include lists share one StringFilterCondition, created by
      // whichever list is configured first. sf stays null when all three are absent or "none".
      if(!StringParseUtility.isEmptyOrNull(filterIncludePattern) && !"none".equalsIgnoreCase(filterIncludePattern.trim()))
      {
        addFilter = true;
        if(sf == null)
        {
          sf = new StringFilterCondition();
        }
        // Patterns are split on commas and trimmed, so a comma inside a regular expression splits
        // it into two patterns.
        String[] patts = filterIncludePattern.split(",");
        List<String> il = new ArrayList<String>();
        for(String patt : patts)
          il.add(patt.trim());
        if(il.size() > 0)
        {
          sf.addIncludePatterns(il);
        }
      }
      if(!StringParseUtility.isEmptyOrNull(filterExcludePattern) && !"none".equalsIgnoreCase(filterExcludePattern.trim()))
      {
        addFilter = true;
        if(sf == null)
        {
          sf = new StringFilterCondition();
        }
        String[] patts = filterExcludePattern.split(",");
        List<String> il = new ArrayList<String>();
        for(String patt : patts)
          il.add(patt.trim());
        if(il.size() > 0)
        {
          sf.addExcludePatterns(il);
        }
      }

      if(!StringParseUtility.isEmptyOrNull(filterMustIncludePattern) && !"none".equalsIgnoreCase(filterMustIncludePattern.trim()))
      {
        addFilter = true;
        if(sf == null)
        {
          sf = new StringFilterCondition();
        }
        String[] patts = filterMustIncludePattern.split(",");
        List<String> il = new ArrayList<String>();
        for(String patt : patts)
          il.add(patt.trim());
        if(il.size() > 0)
        {
          sf.addMustIncludePatterns(il);
        }
      }

      String replaceColumns = null;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_REPLACEMENT_COLUMNS))
      {
        replaceColumns = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_REPLACEMENT_COLUMNS));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_REPLACEMENT_COLUMNS))
      {
        replaceColumns = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_REPLACEMENT_COLUMNS));
      }

      List<String> replaceList = null;
      // Column names are trimmed and de-duplicated in order, e.g. "a, b,a" gives [a, b].
      if(!StringParseUtility.isEmptyOrNull(replaceColumns) && !"none".equalsIgnoreCase(replaceColumns.trim()))
      {
        if(replaceList == null)
        {
          replaceList = new ArrayList<String>();
        }
        String[] strs = replaceColumns.split(",");
        for(String s : strs)
        {
          if(!replaceList.contains(s.trim()))
            replaceList.add(s.trim());
        }
      }

      String replaceColumnTitles = null;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_REPLACEMENT_COLUMN_TITLES))
      {
        replaceColumnTitles = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_REPLACEMENT_COLUMN_TITLES));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_REPLACEMENT_COLUMN_TITLES))
      {
        replaceColumnTitles = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_REPLACEMENT_COLUMN_TITLES));
      }

      Map<String, String> replaceMap = null;
      if(!StringParseUtility.isEmptyOrNull(replaceColumnTitles) && !"none".equalsIgnoreCase(replaceColumnTitles.trim()))
      {
        // Parses "[old=New,other=Title]" into old -> New and other -> Title after dropping the
        // brackets. A part without "=" is skipped, and "a=b=c" keeps only b. The map is created
        // only when a valid pair exists, so otherwise it stays null.
        replaceColumnTitles = replaceColumnTitles.replaceAll("(\\[|\\])","");
        String[] strs = replaceColumnTitles.split(",");
        for(String s : strs)
        {
          String[] pair = s.split("=");
          if(pair.length > 1)
          {
            if(replaceMap == null)
            {
              replaceMap = new HashMap<String, String>();
            }
            replaceMap.put(pair[0].trim(), pair[1].trim());
          }
        }
      }

      String nonDiffCols = null;
      if(properties.containsKey(PROPERTY_BASE + type + "." + PROPERTY_NON_COMPARABLE_COLUMNS))
      {
        nonDiffCols = populateVariablesInString(properties.get(PROPERTY_BASE + type + "." + PROPERTY_NON_COMPARABLE_COLUMNS));
      }
      else if(properties.containsKey(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_NON_COMPARABLE_COLUMNS))
      {
        nonDiffCols = populateVariablesInString(properties.get(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_NON_COMPARABLE_COLUMNS));
      }

      Map<String, List<String>> nonDiffMap = new HashMap<String, List<String>>();

      if(!StringParseUtility.isEmptyOrNull(nonDiffCols))
      {
        // Uses the same layout as tablekeys, e.g. "t1=c1,c2;t2=c3" gives t1 -> [c1, c2] and t2 ->
        // [c3], but the columns are kept as lists.
        String[] strs = nonDiffCols.split(";");
        for(String s : strs)
        {
          String tmp = s.trim();
          tmp = tmp.replaceAll("(\\[|\\])","");
          String[] kv = tmp.split("=");
          if(kv.length == 2)
          {
            String tName = kv[0].trim();
            String[] tvals = kv[1].trim().split(",");
            List<String> l = new ArrayList<String>();
            for(int i = 0; i < tvals.length; i++)
            {
              l.add(tvals[i].trim());
            }
            nonDiffMap.put(tName, l);
          }
        }
      }


      // The class must have an accessible no-argument constructor and implement DiffProcessor. A
      // failure here propagates to process(), which prints it and moves on to the next type.
      Class cl = Class.forName(diffClass);
      DiffProcessor proc = (DiffProcessor) cl.newInstance();

      //must set the class for the processor before diff
      if (!StringParseUtility.isEmptyOrNull(differClass)) {
        proc.setDiffClass(differClass);
      }

      // Sources and version labels are always passed, even when null. Most setters below are
      // called only when a value was configured, so unset values never reach the processor.
      proc.addCurrentSource(cUrl);
      proc.addBaselineSource(bUrl);
      proc.setCsvEnabled(exportToCsv);
      proc.setCurrentVersion(cVersion);
      proc.setBaselineVersion(bVersion);
      if (addFilter)
      {
        proc.setFileFilter(sf);
      }
      // Groups are passed only together with a pattern; groups configured without a pattern are
      // ignored.
      if(!StringParseUtility.isEmptyOrNull(keyExtractPattern))
      {
        proc.setFileKeyExtractPattern(Pattern.compile(keyExtractPattern));

        if(keyExtractGroups != null)
          proc.setFileKeyExtractGroups(keyExtractGroups);
      }
      // Only the non-default values of these two flags are pushed to the processor.
      if(!generateSummary)
      {
        proc.setGenerateSummaryFile(false);
      }
      if(addHostToSummary != true)
      {
        proc.setAddHostToSummaryReport(addHostToSummary);
      }
      if(!StringParseUtility.isEmptyOrNull(csvDelimiter))
      {
        proc.setCsvDelimiter(csvDelimiter);
      }

      if(!StringParseUtility.isEmptyOrNull(summaryFileName))
      {
        proc.setSummaryOutputFileName(summaryFileName);
      }
      if(!StringParseUtility.isEmptyOrNull(summaryPageTitle))
      {
        proc.setSummaryReportTitle(summaryPageTitle);
      }
      // Only null is checked here, so an empty output directory is still passed, unlike the other
      // string settings.
      if (outDir != null)
      {
        proc.setOutputDir(outDir);
      }
      if(!StringParseUtility.isEmptyOrNull(outFile))
      {
        proc.setOutputFileName(outFile);
      }
      if(!StringParseUtility.isEmptyOrNull(outClass))
      {
        proc.setOutputWriterClass(outClass);
      }
      if(!StringParseUtility.isEmptyOrNull(csvExpDir))
      {
        proc.setExportOutputDir(csvExpDir);
      }
      if(!StringParseUtility.isEmptyOrNull(sumOutClass))
      {
        proc.setSummaryOutputWriterClass(sumOutClass);
      }
      
      // The key, replacement and non-comparable collections are passed only when non-empty.
      if (keys != null && keys.size() > 0)
      {
        proc.setTableRowKeys(keys);
      }

      if(replaceList != null && replaceList.size() > 0)
      {
        proc.setReplacementColumnNames(replaceList);
      }
      if(replaceMap != null && replaceMap.size() > 0)
      {
        proc.setReplaceColumnNamesInReport(replaceMap);
      }
      if(nonDiffMap != null && nonDiffMap.size() > 0)
      {
        proc.setNonComparableColumns(nonDiffMap);
      }

      // Runs the diff after every setter, so all configuration must be applied before this call.
      proc.processAll();
    }
  }

  /**
   * Populate variables based on the system properties in the input string.
   * @param str Input string
   * @return The string with all system property substituted.
   */
  private String populateVariablesInString(String str)
  {
    // Scans the original text for each ${NAME} and replaces every occurrence of that placeholder
    // with System.getProperty(NAME). For example, with CURRENTBASEURL=/data/cur,
    // "${CURRENTBASEURL}/cpu" becomes "/data/cur/cpu". A placeholder whose property is unset stays
    // as written, replacement values are not scanned again, and null or empty input is returned
    // unchanged.
    String tmp = str;
    if(StringParseUtility.isEmptyOrNull(tmp))
    {
      return tmp;
    }

    // Find key words
    Matcher m = substitutionPattern.matcher(tmp);
    // Matching runs over tmp, the untouched input, while replacements go into str, so replaced
    // text never shifts the matcher's positions.
    while(m.find())
    {
      String s = m.group(1);
      Matcher pm = parameterPattern.matcher(s);
      // If the inner pattern does not match, e.g. for "$X}", the whole placeholder text is used as
      // the property name.
      if(pm.find())
        s = pm.group(1).trim();
      try
      {
        String rep = System.getProperty(s);
        if (rep != null)
        {
          str = str.replace(m.group(1), rep);
        }
      }
      catch(Exception e) {
        e.printStackTrace();
      }
    }

    return str;
  }

  /**
   * Parses command-line options, turns them into diff.default.* overrides and system properties,
   * then runs process() on a new driver and prints the total elapsed time. Any path or version
   * option given as "none" is treated as not given.
   */
  public static void main(String[] args)
  {
    String usageInfo = "Options";

    //create the Options
    Options options = new Options();

    // -config "default" keeps the constructor's choice (diff.env or "diff"), "none" loads no
    // bundle, and any other value is used as the bundle name.
    options.addOption( "config", true, "Configuration file name. Use \"none\" for no configuration file or \"default\" for default configuration file." );
    options.addOption( "odir", true, "Output directory" );
    options.addOption( "inbase", true, "Baseline input root Directory" );
    options.addOption( "incurrent", true, "Current input root Directory" );
    options.addOption( "cversion", true, "Current Version" );
    options.addOption( "bversion", true, "Baseline Version" );
    options.addOption( "csv", true, "If Export diff report to csv format" );
    options.addOption( "csvoutdir", true, "Output base directory for csv" );
    CommandLine cmd = null;

    CommandLineParser parser = new PosixParser();

    try {
      // parse the command line arguments
      cmd = parser.parse( options, args );
    }
    catch( ParseException exp )
    {

      // Bad arguments print usage and exit with status 1 before any work is done.
      System.err.println("Error parsing arguments");
      // oops, something went wrong
      exp.printStackTrace();

      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(usageInfo, options);
      System.exit(1);
    }

    long time1 = System.currentTimeMillis();

    String configFile = null;
    boolean configFileSet = false;
    if(cmd.hasOption("config"))
    {
      configFile = cmd.getOptionValue("config");
      // configFileSet stays false for "default", so setPropertyFileName is never called and the
      // constructor's name stands.
      if(!"default".equalsIgnoreCase(configFile.trim()))
      {
        if("none".equalsIgnoreCase(configFile.trim()))
        {
          configFileSet = true;
          configFile = null;
        }
        else
        {
          configFileSet = true;
        }
      }
    }

    String outDir = null;
    if(cmd.hasOption("odir"))
    {
      outDir = cmd.getOptionValue("odir").trim();
    }

    String cRoot = null;
    String bRoot = null;
    if(cmd.hasOption("inbase"))
    {
      bRoot = cmd.getOptionValue("inbase").trim();
      if("none".equalsIgnoreCase(bRoot))
      {
        bRoot = null;
      }
    }
    if(cmd.hasOption("incurrent"))
    {
      cRoot = cmd.getOptionValue("incurrent").trim();
      if("none".equalsIgnoreCase(cRoot))
      {
        cRoot = null;
      }
    }
    String csvRoot = null;
    if(cmd.hasOption("csvoutdir"))
    {
      csvRoot = cmd.getOptionValue("csvoutdir").trim();
      if("none".equalsIgnoreCase(csvRoot))
      {
        csvRoot = null;
      }
    }
    String cVersion = null;
    String bVersion = null;
    if(cmd.hasOption("cversion"))
    {
      cVersion = cmd.getOptionValue("cversion").trim();
      if("none".equalsIgnoreCase(cVersion))
      {
        cVersion = null;
      }
    }
    if(cmd.hasOption("bversion"))
    {
      bVersion = cmd.getOptionValue("bversion").trim();
      if("none".equalsIgnoreCase(bVersion))
      {
        bVersion = null;
      }
    }

    boolean exportCsv = false;
    if(cmd.hasOption("csv"))
    {
      String icsv = cmd.getOptionValue("csv").trim();
      // Only "true" or "on" enable CSV export. Any other value does not disable an exporttocsv
      // setting from the configuration.
      if("true".equalsIgnoreCase(icsv) || "on".equalsIgnoreCase(icsv))
        exportCsv = true;
    }

    try
    {
      DiffDriver dd = new DiffDriver();
      // The file name must be set before the first addProperties call below, because that call
      // performs the one-time load.
      if(configFileSet)
        dd.setPropertyFileName(configFile);

      if(!StringParseUtility.isEmptyOrNull(outDir))
      {
        // Command-line values go under diff.default.* keys, so they replace file and
        // system-property defaults but not diff.<type>.* entries.
        dd.addProperties(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_OUTPUTDIR, outDir);
      }
      if(exportCsv)
      {
        dd.addProperties(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_EXPORTTOCSV, "true");
      }

      if(!StringParseUtility.isEmptyOrNull(csvRoot))
      {
        try
        {
          // DIFFCSVDIR is set only when it is not already defined, so a -D value wins.
          // Configuration values can then refer to it as ${DIFFCSVDIR}, which
          // populateVariablesInString resolves during process().
          String st = System.getProperty("DIFFCSVDIR");
          if(StringParseUtility.isEmptyOrNull(st))
          {
            System.setProperty("DIFFCSVDIR", csvRoot);
          }
        }
        catch(Exception e)
        {
          e.printStackTrace();
          // If reading the property failed, the value is set without the check.
          System.setProperty("DIFFCSVDIR", csvRoot);
        }
      }

      if(!StringParseUtility.isEmptyOrNull(bRoot))
      {
        // The baseline root is stored as the default urlbaseline and, if not already defined,
        // exported as BASELINEBASEURL for ${BASELINEBASEURL} references.
        dd.addProperties(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_URL_BASELINE, bRoot);
        try
        {
          String st = System.getProperty("BASELINEBASEURL");
          if(StringParseUtility.isEmptyOrNull(st))
          {
            System.setProperty("BASELINEBASEURL", bRoot);
          }
        }
        catch(Exception e)
        {
          e.printStackTrace();
          System.setProperty("BASELINEBASEURL", bRoot);
        }
      }
      if(!StringParseUtility.isEmptyOrNull(cRoot))
      {
        // The current root is handled the same way, through urlcurrent and CURRENTBASEURL.
        dd.addProperties(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_URL_CURRENT, cRoot);
        try
        {
          String st = System.getProperty("CURRENTBASEURL");
          if(StringParseUtility.isEmptyOrNull(st))
          {
            System.setProperty("CURRENTBASEURL", cRoot);
          }
        }
        catch(Exception e)
        {
          e.printStackTrace();
          System.setProperty("CURRENTBASEURL", cRoot);
        }
      }
      if(!StringParseUtility.isEmptyOrNull(cVersion))
      {
        dd.addProperties(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_VERSION_CURRENT, cVersion);
      }
      if(!StringParseUtility.isEmptyOrNull(bVersion))
      {
        dd.addProperties(PROPERTY_BASE + DEFAULT_PROPERTY + "." + PROPERTY_VERSION_BASELINE, bVersion);
      }

      // Exceptions from loading or processing are printed below, so the total time is still
      // reported.
      dd.process();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    System.out.println("Total Time Taken by DiffDriver:: " + (System.currentTimeMillis() - time1) + " ms");

  }
}
