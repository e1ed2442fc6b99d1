/*
 * Loads and caches the report data of one build, given an instance, job and build, as a set of tab
 * names, each with a TabData built from configuration properties. load() asks the API class for
 * the tabs that have data and the summary file names. For each tab it reads table keys, name maps,
 * dynamic tables and columns, file filters and delimiters from properties; an instance-specific
 * key wins over a default key. Each configured TabData then loads its own summary file. The public
 * getters call load() first, and it does its work once; tab names are then matched without regard
 * to case or whitespace through a normalized lookup map.
 */
package com.linkedin.performance.datastore;

import com.linkedin.performance.api.PerfAPIProperties;
import com.linkedin.performance.api.PerfHudsonAPI;
import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.util.StringParseUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PerfReportData implements Serializable
{
  /**
   * The object is Serializable, so the loaded tab data can be stored or sent with it; only the
   * ready flag is left out.
   */
  private static final long serialVersionUID = 4385074268885344452L;

  /**
   * Instance, job and build must be set before the first load() call; load() trims instance and
   * job and replaces dots in the instance, so a null in either throws there.
   */
  private String instance = null;

  private String job = null;

  private String build = null;

  /**
   * Stays null until load() has run, and getAvailableTabs() returns this same set.
   */
  private Set<String> availableTabs = null;

  /**
   * Holds only tabs whose TabData reported data after loading, keyed by the tab name exactly as
   * the API returned it.
   */
  private Map<String, TabData> tabData = new HashMap<String, TabData>();

  /**
   * Static, so it is shared by every PerfReportData object in the JVM, not just this one.
   */
  private static final Object synObj = new Object();

  /**
   * Set at the start of loading, before any remote call, so a load that fails part way is not
   * tried again on this object.
   */
  private boolean loaded = false;

  /**
   * Transient, so a deserialized object starts with it false; its first load() call sees loaded
   * already true and only rebuilds the lookup map before setting it. Volatile lets the
   * unsynchronized check in load() see the write made under the lock.
   */
  private transient volatile boolean ready = false;

  /**
   * Filled in load() with each tab name mapped to its property form, such as "Gc Analysis" to
   * "gc_analysis"; the reverse map holds the same pairs the other way round.
   */
  private Map<String, String> tabNameMap = new HashMap<String, String>();

  private Map<String, String> tabNameReverseMap = new HashMap<String, String>();

  /**
   * Every property key read in load() starts with this prefix.
   */
  private static final String PROP_BEGIN = "perfapi.hudson.";

  /**
   * Maps a normalized tab name to the key used in tabData; it is filled by generateTabDataMap()
   * and read by getOriginalTabName().
   */
  private Map<String, String> tabDataMap = new HashMap<String, String>();

  public PerfReportData()
  {

  }

  /**
   * Returns true when the API listed at least one tab, even if none of them ended up in tabData.
   */
  public boolean hasAnyData() throws Exception
  {
    load();
    if (availableTabs == null || availableTabs.size() == 0)
    {
      return false;
    }
    return true;
  }

  /**
   * Called at the end of load(), so it covers every tab that made it into tabData.
   */
  private void generateTabDataMap()
  {
    for (String s : tabData.keySet())
    {
      tabDataMap.put(generateCaseInsensitiveKey(s), s);
    }
  }

  /**
   * Lowercases and removes all whitespace, so "Gc Analysis " and "gcanalysis" both become
   * "gcanalysis"; null passes through as null.
   */
  private String generateCaseInsensitiveKey(String s)
  {
    if (s == null)
    {
      return s;
    }
    return s.toLowerCase().replaceAll("\\s+", "").trim();
  }

  /**
   * Falls back to the given name when no loaded tab matches, so the caller's map lookup simply
   * misses.
   */
  private String getOriginalTabName(String name)
  {
    String tKey = generateCaseInsensitiveKey(name);
    if (tabDataMap.containsKey(tKey))
    {
      return tabDataMap.get(tKey);
    }
    return name;
  }

  public Set<String> getAvailableTabs() throws Exception
  {
    load();
    return availableTabs;
  }

  /**
   * The name must not be null, since it is trimmed before lookup.
   */
  public boolean hasTabData(String tabName) throws Exception
  {
    load();
    return tabData.containsKey(getOriginalTabName(tabName.trim()));
  }

  /**
   * Returns null when the tab was not listed, failed to load or had no data.
   */
  public TabData getTabData(String tabName) throws Exception
  {
    load();
    return tabData.get(getOriginalTabName(tabName.trim()));
  }

  public String getInstance()
  {
    return instance;
  }

  public void setInstance(String instance)
  {
    this.instance = instance;
  }

  public String getJob()
  {
    return job;
  }

  public void setJob(String job)
  {
    this.job = job;
  }

  public String getBuild()
  {
    return build;
  }

  public void setBuild(String build)
  {
    this.build = build;
  }

  /**
   * Works once per object: the volatile ready check is the fast path, and the loaded check under
   * the lock stops a second load. Errors in one tab are logged and skipped, so the method throws
   * only when the calls made before the tab loop fail.
   */
  public void load() throws Exception
  {
    if (ready)
    {
      return; // Already loaded
    }

    // The lock object is static, so loads for every instance of this class run one at a time. The
    // loaded flag is checked inside the lock because another thread may have finished loading while
    // this one waited.
    synchronized (synObj)
    {
      if (!loaded)
      {
        loaded = true;
        // Which tabs are listed comes from the API, not from configuration; a tab with no
        // properties at all is still tried with an empty TabData.
        availableTabs = PerfHudsonAPI.getTabsWithData(instance, job, build);
        // Keyed by trimmed tab name; it is read when each tab's summary file URL is built.
        Map<String, String> sumFileNameMaps = PerfHudsonAPI.getAllSummaryFileNames(instance, job);

        // FIND ROOT DATA URL
        String rootDataUrl = PerfAPIProperties.getRootDataUrl(instance, job, build);
        // For instance "a.b" and job "J" this gives "a_b.J.", so a key reads
        // "perfapi.hudson.a_b.J.tab.summaryfiletables.gc_analysis".
        String tmpInstance = instance.replaceAll("\\.", "_").trim() + "." + job.trim() + ".";

        // Each tab has its own try block, so a bad property or failed file read for one tab does
        // not stop the rest.
        for (String tab : availableTabs)
        {
          try
          {
            boolean isDiff = false; //Default;
            TabData td = new TabData();
            // For "Gc Analysis" this gives "gc_analysis", the name used in every property key for
            // the tab.
            String pName = convertToPropertyName(tab);
            tabNameReverseMap.put(pName, tab);
            tabNameMap.put(tab, pName);

            // A tab whose property name ends in "_diff" is a diff report unless the isdiff
            // property below says otherwise.
            if (pName.endsWith("_diff"))
            {
              isDiff = true;
            }

            // Looks for an instance-and-job specific key first, then falls back to the default
            // key; every later setting follows the same order.
            String key = PROP_BEGIN + tmpInstance + "tab.summaryfiletables." + pName;
            if (!PerfAPIProperties.hasKey(key))
            {
              key = PROP_BEGIN + "default.tab.summaryfiletables." + pName;
            }
            try
            {
              // An error while reading this property is printed and ignored, so isDiff keeps the
              // value set from the name suffix.
              String diffKey = PROP_BEGIN + tmpInstance + "tab" + ".summaryfiletables." + "isdiff";
              if (PerfAPIProperties.hasKey(diffKey))
              {
                String tmp = PerfAPIProperties.getPropertyValue(diffKey);
                if ("true".equalsIgnoreCase(tmp.trim()))
                {
                  isDiff = true;
                }
                else if ("false".equalsIgnoreCase(tmp.trim()))
                {
                  isDiff = false;
                }
              }
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }

            td.setDiffReport(isDiff);

            if (PerfAPIProperties.hasKey(key))
            {
              Map<String, List<String>> tableKeys = new HashMap<String, List<String>>();
              String val = PerfAPIProperties.getPropertyValue(key);
              // The value is a comma-separated list of entries such as "[name=Summary::keys=A#B]";
              // brackets are removed and each entry is split on "::" into name=value pairs.
              String[] vals = val.split(",");

              for (String s : vals)
              {
                Map<String, String> tMap = new HashMap<String, String>();

                String ts = s.replaceAll("(\\[|\\])", "").trim();
                String[] props = ts.split("::");
                for (String prop : props)
                {
                  String[] kvs = prop.split("=");
                  // A pair with no "=" or more than one is dropped; property names are uppercased,
                  // so "Name" and "NAME" are the same.
                  if (kvs.length == 2)
                  {
                    tMap.put(kvs[0].trim().toUpperCase(), kvs[1].trim());
                  }
                }

                // An entry is kept only if it has both NAME and KEYS; KEYS becomes a list split on
                // "#".
                if (tMap.containsKey("NAME") && tMap.containsKey("KEYS"))
                {
                  tableKeys.put(tMap.get("NAME"),
                      StringParseUtility.convertStringToList(tMap.get("KEYS"), "#"));
                }
              }

              if (tableKeys.size() > 0)
              {
                // For a diff report each table is also registered under two suffixed names with
                // the same key list. The new names go into a separate map first, because adding to
                // tableKeys while iterating its key set would throw.
                if (isDiff)
                {
                  Map<String, List<String>> tmpTableKeys = new HashMap<String, List<String>>();
                  for (String s : tableKeys.keySet())
                  {
                    tmpTableKeys.put(s + "- DATA IN INDIVIDUAL VERSIONS ONLY", tableKeys.get(s));
                    tmpTableKeys.put(s + " - COMMON DATA COMPARISON", tableKeys.get(s));
                  }
                  tableKeys.putAll(tmpTableKeys);
                }
                // Left unset when no entry was valid, so TabData keeps whatever it has by default.
                td.setSummaryTableKeys(tableKeys);
              }
            }

            // Child tables use the same entry format, but KEYS is split on ":"; a single colon
            // survives the earlier split on "::".
            key = PROP_BEGIN + tmpInstance + "tab.childfiletables." + pName;
            if (!PerfAPIProperties.hasKey(key))
            {
              key = PROP_BEGIN + "default.tab.childfiletables." + pName;
            }
            if (PerfAPIProperties.hasKey(key))
            {
              Map<String, List<String>> tableKeys = new HashMap<String, List<String>>();
              String val = PerfAPIProperties.getPropertyValue(key);
              String[] vals = val.split(",");

              for (String s : vals)
              {
                Map<String, String> tMap = new HashMap<String, String>();

                String ts = s.replaceAll("(\\[|\\])", "").trim();
                String[] props = ts.split("::");
                for (String prop : props)
                {
                  String[] kvs = prop.split("=");
                  if (kvs.length == 2)
                  {
                    tMap.put(kvs[0].trim().toUpperCase(), kvs[1].trim());
                  }
                }

                if (tMap.containsKey("NAME") && tMap.containsKey("KEYS"))
                {
                  tableKeys.put(tMap.get("NAME"),
                      StringParseUtility.convertStringToList(tMap.get("KEYS"), ":"));
                }
              }

              if (tableKeys.size() > 0)
              {
                if (isDiff)
                {
                  Map<String, List<String>> tmpTableKeys = new HashMap<String, List<String>>();
                  for (String s : tableKeys.keySet())
                  {
                    tmpTableKeys.put(s + "- DATA IN INDIVIDUAL VERSIONS ONLY", tableKeys.get(s));
                    tmpTableKeys.put(s + " - COMMON DATA COMPARISON", tableKeys.get(s));
                  }
                  tableKeys.putAll(tmpTableKeys);
                }
                td.setChildTableKeys(tableKeys);
              }
            }

            // The lists start empty, so a filter is created only when at least one pattern
            // property exists.
            List<String> includePatterns = new ArrayList<String>();
            List<String> excludePatterns = new ArrayList<String>();
            List<String> mustIncludePatterns = new ArrayList<String>();

            // Each of the three pattern properties is a comma-separated list with the same
            // instance-then-default lookup.
            key = PROP_BEGIN + tmpInstance + "tab." + pName + ".childfilenameincludepatterns";
            if (!PerfAPIProperties.hasKey(key))
            {
              key = PROP_BEGIN + "default.tab." + pName + ".childfilenameincludepatterns";
            }
            if (PerfAPIProperties.hasKey(key))
            {
              includePatterns = StringParseUtility.convertStringToList(
                  PerfAPIProperties.getPropertyValue(key), ",");
            }

            key = PROP_BEGIN + tmpInstance + "tab." + pName + ".childfilenameexcludepatterns";
            if (!PerfAPIProperties.hasKey(key))
            {
              key = PROP_BEGIN + "default.tab." + pName + ".childfilenameexcludepatterns";
            }
            if (PerfAPIProperties.hasKey(key))
            {
              excludePatterns = StringParseUtility.convertStringToList(
                  PerfAPIProperties.getPropertyValue(key), ",");
            }

            key = PROP_BEGIN + tmpInstance + "tab." + pName + ".childfilenamemustincludepatterns";
            if (!PerfAPIProperties.hasKey(key))
            {
              key = PROP_BEGIN + "default.tab." + pName + ".childfilenamemustincludepatterns";
            }
            if (PerfAPIProperties.hasKey(key))
            {
              mustIncludePatterns = StringParseUtility.convertStringToList(
                  PerfAPIProperties.getPropertyValue(key), ",");
            }

            if (includePatterns.size() > 0 || excludePatterns.size() > 0
                || mustIncludePatterns.size() > 0)
            {
              StringFilterCondition sf = new StringFilterCondition();
              if (includePatterns.size() > 0)
              {
                sf.addIncludePatterns(includePatterns);
              }
              if (excludePatterns.size() > 0)
              {
                sf.addExcludePatterns(excludePatterns);
              }
              if (mustIncludePatterns.size() > 0)
              {
                sf.addMustIncludePatterns(mustIncludePatterns);
              }
              td.setChildFileFilter(sf);
            }
            
            // The value is stored trimmed; with no such key, TabData keeps its own default.
            key = PROP_BEGIN + tmpInstance + "tab." + pName + ".filekeyextractpattern";
            if (!PerfAPIProperties.hasKey(key))
            {
              key = PROP_BEGIN + "default.tab." + pName + ".filekeyextractpattern";
            }
            if (PerfAPIProperties.hasKey(key))
            {
              td.setFileKeyExtractPattern(PerfAPIProperties.getPropertyValue(key).trim());
            }
            
            // Only the default key is read for this setting; any value other than "true", ignoring
            // case, leaves the flag unset.
            key = PROP_BEGIN + "default.tab.summaryfiletables." + pName + ".removefirsthash";
            if (PerfAPIProperties.hasKey(key))
            {
              String val = PerfAPIProperties.getPropertyValue(key).trim();
              if("true".equalsIgnoreCase(val))
              {
                td.setRemoveFirstHash(true);
              }
            }

            // The value looks like "[a=b, c=d]": brackets are removed, it is split on commas, and
            // each old=new pair is trimmed, giving {a=b, c=d}.
            key = PROP_BEGIN + tmpInstance + "tab.summaryfiletables." + pName + ".tablenamemap";
            if (!PerfAPIProperties.hasKey(key))
            {
              key = PROP_BEGIN + "default.tab.summaryfiletables." + pName + ".tablenamemap";
            }
            if (PerfAPIProperties.hasKey(key))
            {
              String val = PerfAPIProperties.getPropertyValue(key).trim();
              if (!StringParseUtility.isEmptyOrNull(val))
              {
                val = val.replaceAll("(\\[|\\])", "").trim();
                String[] vals = val.split(",");
                Map<String, String> tmpMap = new HashMap<String, String>();
                for (int i = 0; i < vals.length; i++)
                {
                  String[] pairs = vals[i].split("=");
                  // A piece that does not split into exactly two parts, such as "a" or "a=b=c", is
                  // skipped.
                  if (pairs.length != 2)
                  {
                    continue;
                  }
                  tmpMap.put(pairs[0].trim(), pairs[1].trim());
                }
                // The map is set only when at least one pair was valid.
                if (tmpMap.size() > 0)
                {
                  td.setSummaryTableNameMap(tmpMap);
                }
              }
            }

            // Same format and rules as the summary table name map above, applied to child tables.
            key = PROP_BEGIN + tmpInstance + "tab.childfiletables." + pName + ".tablenamemap";
            if (!PerfAPIProperties.hasKey(key))
            {
              key = PROP_BEGIN + "default.tab.childfiletables." + pName + ".tablenamemap";
            }
            if (PerfAPIProperties.hasKey(key))
            {
              String val = PerfAPIProperties.getPropertyValue(key).trim();
              if (!StringParseUtility.isEmptyOrNull(val))
              {
                val = val.replaceAll("(\\[|\\])", "").trim();
                String[] vals = val.split(",");
                Map<String, String> tmpMap = new HashMap<String, String>();
                for (int i = 0; i < vals.length; i++)
                {
                  String[] pairs = vals[i].split("=");
                  if (pairs.length != 2)
                  {
                    continue;
                  }
                  tmpMap.put(pairs[0].trim(), pairs[1].trim());
                }
                if (tmpMap.size() > 0)
                {
                  td.setChildTableNameMap(tmpMap);
                }
              }
            }

            // Parsed the same way as the table name maps: a bracketed, comma-separated list of
            // old=new pairs.
            key = PROP_BEGIN + tmpInstance + "tab.summaryfiletables." + pName
                + ".dynamiccolumnnamemap";
            if (!PerfAPIProperties.hasKey(key))
            {
              key = PROP_BEGIN + "default.tab.summaryfiletables." + pName
                  + ".dynamiccolumnnamemap";
            }
            if (PerfAPIProperties.hasKey(key))
            {
              String val = PerfAPIProperties.getPropertyValue(key).trim();
              if (!StringParseUtility.isEmptyOrNull(val))
              {
                val = val.replaceAll("(\\[|\\])", "").trim();
                String[] vals = val.split(",");
                Map<String, String> tmpMap = new HashMap<String, String>();
                for (int i = 0; i < vals.length; i++)
                {
                  String[] pairs = vals[i].split("=");
                  if (pairs.length != 2)
                  {
                    continue;
                  }
                  tmpMap.put(pairs[0].trim(), pairs[1].trim());
                }
                if (tmpMap.size() > 0)
                {
                  td.setSummaryDynamicColumnNameMap(tmpMap);
                }
              }
            }

            // Same pair format, applied to child file tables.
            key = PROP_BEGIN + tmpInstance + "tab.childfiletables." + pName
                + ".dynamiccolumnnamemap";
            if (!PerfAPIProperties.hasKey(key))
            {
              key = PROP_BEGIN + "default.tab.childfiletables." + pName + ".dynamiccolumnnamemap";
            }
            if (PerfAPIProperties.hasKey(key))
            {
              String val = PerfAPIProperties.getPropertyValue(key).trim();
              if (!StringParseUtility.isEmptyOrNull(val))
              {
                val = val.replaceAll("(\\[|\\])", "").trim();
                String[] vals = val.split(",");
                Map<String, String> tmpMap = new HashMap<String, String>();
                for (int i = 0; i < vals.length; i++)
                {
                  String[] pairs = vals[i].split("=");
                  if (pairs.length != 2)
                  {
                    continue;
                  }
                  tmpMap.put(pairs[0].trim(), pairs[1].trim());
                }
                if (tmpMap.size() > 0)
                {
                  td.setChildDynamicColumnNameMap(tmpMap);
                }
              }
            }

            // A comma-separated list of table names, turned into a set; an empty set is not
            // stored.
            key = PROP_BEGIN + tmpInstance + "tab." + "summaryfiletables." + pName + ".dynamictables";
            if (!PerfAPIProperties.hasKey(key))
            {
              key = PROP_BEGIN + "default.tab." + "summaryfiletables." + pName + ".dynamictables";
            }
            if (PerfAPIProperties.hasKey(key))
            {
              Set<String> st = StringParseUtility.convertListToSet(StringParseUtility
                  .convertStringToList(
                      PerfAPIProperties.getPropertyValue(key), ","));
              if (st != null && st.size() > 0)
              {
                td.setSummaryDynamicReplacementTables(st);
              }
            }

            key = PROP_BEGIN + tmpInstance + "tab." + "childfiletables." + pName + ".dynamictables";
            if (!PerfAPIProperties.hasKey(key))
            {
              key = PROP_BEGIN + "default.tab." + "childfiletables." + pName + ".dynamictables";
            }
            if (PerfAPIProperties.hasKey(key))
            {
              Set<String> st = StringParseUtility.convertListToSet(StringParseUtility
                  .convertStringToList(
                      PerfAPIProperties.getPropertyValue(key), ","));
              if (st != null && st.size() > 0)
              {
                td.setChildDynamicReplacementTables(st);
              }
            }

            // A comma-separated list of column names, stored as a set only when it has at least
            // one entry.
            key = PROP_BEGIN + tmpInstance + "tab.summaryfiletables." + pName + ".dynamiccolumns";
            if (!PerfAPIProperties.hasKey(key))
            {
              key = PROP_BEGIN + "default.tab.summaryfiletables." + pName + ".dynamiccolumns";
            }
            if (PerfAPIProperties.hasKey(key))
            {
              Set<String> st = StringParseUtility.convertListToSet(StringParseUtility
                  .convertStringToList(
                      PerfAPIProperties.getPropertyValue(key), ","));
              if (st != null && st.size() > 0)
              {
                td.setSummaryDynamicReplacementColumns(st);
              }
            }

            key = PROP_BEGIN + tmpInstance + "tab.childfiletables." + pName + ".dynamiccolumns";
            if (!PerfAPIProperties.hasKey(key))
            {
              key = PROP_BEGIN + "default.tab.childfiletables." + pName + ".dynamiccolumns";
            }
            if (PerfAPIProperties.hasKey(key))
            {
              Set<String> st = StringParseUtility.convertListToSet(StringParseUtility
                  .convertStringToList(
                      PerfAPIProperties.getPropertyValue(key), ","));
              if (st != null && st.size() > 0)
              {
                td.setChildDynamicReplacementColumns(st);
              }
            }

            // The delimiter is stored trimmed; with no key, TabData uses its own default.
            key = PROP_BEGIN + tmpInstance + "tab.summaryfiletables." + pName + ".delimiter";
            if (!PerfAPIProperties.hasKey(key))
            {
              key = PROP_BEGIN + "default.tab.summaryfiletables." + pName + ".delimiter";
            }
            if (PerfAPIProperties.hasKey(key))
            {
              td.setSummaryDelimiter(PerfAPIProperties.getPropertyValue(key).trim());
            }

            key = PROP_BEGIN + tmpInstance + "tab.childfiletables." + pName + ".delimiter";
            if (!PerfAPIProperties.hasKey(key))
            {
              key = PROP_BEGIN + "default.tab.childfiletables." + pName + ".delimiter";
            }
            if (PerfAPIProperties.hasKey(key))
            {
              td.setChildDelimiter(PerfAPIProperties.getPropertyValue(key).trim());
            }

            // The summary file URL combines the root data URL (which ends in "/") with the file
            // name found for the trimmed tab name.
            td.setSummaryFileName(rootDataUrl + sumFileNameMaps.get(tab.trim()));
            // The TabData reads its files here; a tab that yields no data is logged and left out
            // of tabData, so getTabData() returns null for it.
            td.load();
            if (td.hasAnyData())
            {
              tabData.put(tab, td);
              System.out.println("Successfully loaded tab: " + tab);
            }
            else
            {
              System.out.println("No data loaded for tab: " + tab);
            }
          }
          catch (Exception e)
          {
            // Logs which tab and build failed, then the loop moves to the next tab.
            System.out.println("EXCEPTION Loading data for tab : " + tab + ", instance: "
                + instance + ", job: " + job + ", build: " + build);
            e.printStackTrace();
          }
        }
      }
      // The lookup map is filled before ready is set, so a caller on the fast path sees it
      // complete. Putting the same keys again leaves the mapping the same.
      generateTabDataMap();
      ready = true;
    }
  }

  /**
   * Lowercases, trims and turns each run of whitespace into one underscore, so "Gc  Analysis"
   * becomes "gc_analysis".
   */
  private static String convertToPropertyName(String tab)
  {
    String result = tab.toLowerCase().trim();
    result = result.replaceAll("\\s+", "_").trim();

    return result;
  }

  /**
   * Command-line driver that loads one build, prints the tabs that have data and prints one
   * TabData.
   */
  public static void main(String[] args)
  {
    try
    {
      PerfReportData prd = new PerfReportData();
      prd.setInstance("perfhudson.qa.example");
      prd.setJob("PERFC_TopPages_Staging_Beta");
      prd.setBuild("1177");
      prd.load();
      System.out.println(prd.getAvailableTabs());
      // The name is matched through the case- and whitespace-insensitive lookup, so it need not
      // match the stored name exactly.
      TabData td = prd.getTabData("Gc Analysis");
      System.out.println(td);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
