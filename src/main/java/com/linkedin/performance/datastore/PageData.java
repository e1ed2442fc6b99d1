/*
 * Holds the tables of one page, each a PerformanceData stored under its trimmed table name, along
 * with the page's name, key and host and optional dynamic replacement settings. Most read methods
 * first call postInit, which rewrites values in chosen columns and renames columns, once, across
 * the listed tables or across every table when none are listed. Settings and tables must therefore
 * be supplied before the first such read. Lookups return null, or false, for a null or unknown
 * table name. A null column list, or a single "all" entry, selects every column.
 */
package com.linkedin.performance.datastore;

import com.linkedin.util.StringParseUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PageData implements Serializable {

  private static final long serialVersionUID = 8662689144707178619L;
  private String name = null;
  /**
   * Keyed by trimmed table name, because addData trims before putting and every lookup trims
   * before reading.
   */
  private Map<String,PerformanceData> data = new HashMap<String,PerformanceData>();
  private String pageKey = null;
  private String host = null;
  /**
   * Value map handed to PerformanceData.replaceDynamicData for each column in
   * dynamicReplacementColumns. Both must be non-empty for that pass to run.
   */
  private Map<String,String> dynamicReplacementData = null;
  /**
   * Limits both postInit passes to these tables when non-empty; null or empty means every table.
   * Entries are not trimmed, so they must match the stored trimmed key exactly, or they are
   * skipped.
   */
  private Set<String> dynamicReplacementTables = null;
  /**
   * Passed whole to PerformanceData.replaceDynamicColumnNames; the rename pass runs only when this
   * map is non-empty.
   */
  private Map<String,String> dynamicColumnNameReplacementMap = null;
  private Set<String> dynamicReplacementColumns = null;
  /**
   * Set only after both passes finish, so a table added later by addData is never rewritten.
   */
  private volatile boolean postInited = false;
  private static final Object _synObj = new Object();

  public Set<String> getDynamicReplacementTables() {
    return dynamicReplacementTables;
  }

  public void setDynamicReplacementTables(Set<String> dynamicReplacementTables) {
    this.dynamicReplacementTables = dynamicReplacementTables;
  }

  public Map<String, String> getDynamicColumnNameReplacementMap() {
    return dynamicColumnNameReplacementMap;
  }

  public void setDynamicColumnNameReplacementMap(Map<String, String> dynamicColumnNameReplacementMap) {
    this.dynamicColumnNameReplacementMap = dynamicColumnNameReplacementMap;
  }

  public Set<String> getDynamicReplacementColumns() {
    return dynamicReplacementColumns;
  }

  public void setDynamicReplacementColumns(Set<String> dynamicReplacementColumns) {
    this.dynamicReplacementColumns = dynamicReplacementColumns;
  }

  public Map<String, String> getDynamicReplacementData() {
    return dynamicReplacementData;
  }

  public void setDynamicReplacementData(Map<String, String> dynamicReplacementData) {
    this.dynamicReplacementData = dynamicReplacementData;
  }

  public boolean hasAnyData() {
    return data.size() > 0;
  }
  public String getPageKey() {
    return pageKey;
  }
  public void setPageKey(String pageKey) {
    this.pageKey = pageKey;
  }
  public String getHost() {
    return host;
  }
  public void setHost(String host) {
    this.host = host;
  }

  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }
  public Map<String, PerformanceData> getData() {
    return data;
  }

  /**
   * Reads the stored object without triggering postInit. tableName must be non-null because it is
   * trimmed before the lookup.
   */
  public PerformanceData getData(String tableName) {
    return data.get(tableName.trim());
  }

  public void setData(Map<String, PerformanceData> data) {
    this.data = data;
  }
  /**
   * A null or empty name, or a null pd, is ignored. Otherwise the name is trimmed, so " Summary "
   * is stored as "Summary", and a second table with the same trimmed name replaces the first.
   */
  public void addData(String tableName, PerformanceData pd) {
    if (StringParseUtility.isEmptyOrNull(tableName) || pd == null)
      return;
    data.put(tableName.trim(), pd);
  }
  /**
   * Returns the map's live key view, so removals through it change the stored tables.
   */
  public Set<String> getAllTableNames() {

    return data.keySet();
  }

  private void postInit() {
    // Double-checked flag. The lock is static, so it serializes postInit across all PageData
    // instances, not just this one. postInited is volatile and set last.
    if(postInited) return;
    synchronized(_synObj){
      if(postInited) return;
      try{
        // Value replacement runs before column renaming, so names in dynamicReplacementColumns are
        // handed over before any renaming is applied. Each pass has its own try block, so a
        // failure in the first still lets the second run, and the flag is set either way.
        if(dynamicReplacementData != null && dynamicReplacementData.size() > 0 && dynamicReplacementColumns != null && dynamicReplacementColumns.size() > 0) {
          if(dynamicReplacementTables != null && dynamicReplacementTables.size() > 0) {

            for (String s:dynamicReplacementTables) {
              if(data.containsKey(s)) {
                PerformanceData pd = data.get(s);
                for (String col:dynamicReplacementColumns) {
                  pd.replaceDynamicData(col, dynamicReplacementData);
                }
              }

            }
          } else {
            for (String s:data.keySet()) {
              PerformanceData pd = data.get(s);
              for (String col:dynamicReplacementColumns) {
                pd.replaceDynamicData(col, dynamicReplacementData);
              }
            }
          }
        }
      }catch(Exception e) {
        e.printStackTrace();
      }

      try{
        if(dynamicColumnNameReplacementMap != null && dynamicColumnNameReplacementMap.size() > 0) {
          if(dynamicReplacementTables != null && dynamicReplacementTables.size() > 0) {

            for (String s:dynamicReplacementTables) {
              if(data.containsKey(s)) {
                PerformanceData pd = data.get(s);
                pd.replaceDynamicColumnNames(dynamicColumnNameReplacementMap);
              }

            }
          } else {
            for (String s:data.keySet()) {
              if(data.containsKey(s)) {
                PerformanceData pd = data.get(s);
                pd.replaceDynamicColumnNames(dynamicColumnNameReplacementMap);
              }
            }
          }
        }
      }catch(Exception e) {
        e.printStackTrace();
      }

      postInited = true;
    }
  }
  /**
   * After postInit, returns whatever column list the table's PerformanceData reports, or null when
   * the table is absent or its entry is null.
   */
  public List<String> getAllColumnNames(String tableName) {
   postInit();
    if(data.containsKey(tableName.trim())) {
      PerformanceData pd = data.get(tableName.trim());
      if(pd != null)
        return pd.getColumnNames();
      else
        return null;
    } else {
      return null;
    }
  }
  public boolean hasTable(String tableName) {
    return data.containsKey(tableName.trim());
  }

  /**
   * Hands the rule and sorting rule to the table's own matcher after postInit. The result maps an
   * integer to a row's values as returned by PerformanceData.
   */
  public Map<Integer,List<String>> getRowsMatchingRule(String tableName, String rule, String sortingRule) throws Exception {
    postInit();
    if(tableName == null) return null;
    if(data.containsKey(tableName.trim())) {
      return data.get(tableName.trim()).getRowsMatchingRule(rule, sortingRule);
    } else {
      return null;
    }
  }

  public Set<String> getTableKeys(String tableName){
    postInit();
    if(tableName == null) return null;
    if(data.containsKey(tableName.trim())) {
      return data.get(tableName.trim()).getAllKeys();
    } else {
      return null;
    }
  }

  /**
   * The requested name is first translated through getOriginalColumnName, so callers may use
   * either form that PerformanceData maps back to a stored column.
   */
  public String getData(String tableName, String columnName) {
      postInit();
      if(tableName == null) return null;
      if(data.containsKey(tableName.trim())) {
        PerformanceData pd =  data.get(tableName.trim());
        return pd.getData(pd.getOriginalColumnName(columnName));
      } else {
        return null;
      }
  }

  /**
   * Returns one value per column. Explicit names are translated through getOriginalColumnName, and
   * the result is keyed by the translated name. The full list from getAllColumnNames is used as
   * is. If the table reports no columns, the result is an empty map, not null.
   */
  public Map<String,String> getData(String tableName, List<String> columnNames) {
      postInit();
      if(tableName == null) return null;
      if(data.containsKey(tableName.trim())) {
          boolean isAllColumns = false;
          List<String> l = columnNames;
          if(l == null) {
              l = getAllColumnNames(tableName);
              isAllColumns = true;
          }
          else if(l.size() == 1 && "all".equalsIgnoreCase(l.get(0).trim())) {
              l = getAllColumnNames(tableName);
            isAllColumns = true;
          }
          Map<String, String> m = new HashMap<String,String>();
          if(l == null) return m;
          PerformanceData pd = data.get(tableName.trim());
          if(!isAllColumns) {
            List<String> l1 = new ArrayList<String>();
            for (String s:l) {
              l1.add(pd.getOriginalColumnName(s));
            }
            l = l1;
          }

          for (String s:l) {
              m.put(s, pd.getData(s));
          }
          return m;
      } else {
          return null;
      }
  }
  /**
   * Same column translation as the single-column read, with the key string passed on to select the
   * row.
   */
  public String getData(String tableName, String columnName, String keys) {
      postInit();
      if(tableName == null) return null;
      if(data.containsKey(tableName.trim())) {
        PerformanceData pd =  data.get(tableName.trim());
        return pd.getData(pd.getOriginalColumnName(columnName), keys);
      } else {
        return null;
      }
  }
  public String getData(String tableName, String columnName, List<String> keys) {
    postInit();
    if(tableName == null) return null;
    if(data.containsKey(tableName.trim())) {
      PerformanceData pd =  data.get(tableName.trim());
      return pd.getData(pd.getOriginalColumnName(columnName), keys);
    } else {
      return null;
    }
}
  /**
   * Per-column read for a single key string. For ["ALL"] and key "k1", every column name maps to
   * its value in row k1.
   */
  public Map<String,String> getData(String tableName, List<String> columnNames, String keys) {
      postInit();
      if(tableName == null) return null;
      if(data.containsKey(tableName.trim())) {
          boolean isAllColumns = false;
          List<String> l = columnNames;
          if(l == null) {
              l = getAllColumnNames(tableName);
              isAllColumns = true;
          }
          else if(l.size() == 1 && "all".equalsIgnoreCase(l.get(0).trim())){
              l = getAllColumnNames(tableName);
            isAllColumns = true;
          }

          Map<String, String> m = new HashMap<String,String>();
          if(l == null) return m;
          PerformanceData pd = data.get(tableName.trim());
          if(!isAllColumns) {
            List<String> l1 = new ArrayList<String>();
            for (String s:l) {
              l1.add(pd.getOriginalColumnName(s));
            }
            l = l1;
          }
          for (String s:l) {
              m.put(s, pd.getData(s,keys));
          }
          return m;
      } else {
          return null;
      }
  }
  /**
   * Reports whether the table has a key column set, which decides in getData(table, columns, keys)
   * between per-key maps and a single "nokey" map.
   */
  public boolean supportsKeys(String tableName) {
      postInit();
      if(tableName == null) return false;
      if(data.containsKey(tableName.trim())) {
          return data.get(tableName.trim()).isKeyCloumnSet();
      } else {
          return false;
      }
  }
  /**
   * Builds key to (column to value). Null or empty keys, or the single key "all", expand to all of
   * the table's keys. With key support, no keys or no columns give an empty map. For keys
   * {"a","b"} and columns ["Mean"], the result is {"a":{Mean:v1},"b":{Mean:v2}} after name
   * translation. Without key support, the keys are ignored and one map is returned under "nokey".
   */
  public Map<String,Map<String,String>> getData(String tableName, List<String> columnNames, Set<String> keys) {
      postInit();
      if(tableName == null) return null;
      if(data.containsKey(tableName.trim())) {
          boolean hasKeySupport = false;
          hasKeySupport = data.get(tableName.trim()).isKeyCloumnSet();

          Map<String,Map<String,String>> m = new HashMap<String,Map<String,String>>();
          Set<String> st = null;
          if(keys != null) st = keys;
          if(st == null || st.size() == 0) {
              st = data.get(tableName.trim()).getAllKeys();
          }
          else if(st.size() == 1 && "all".equalsIgnoreCase(st.iterator().next().trim())) {
              st = data.get(tableName.trim()).getAllKeys();
          }
          List<String> l = columnNames;
          boolean isAllColumns = false;
          if(l == null) {
              l = getAllColumnNames(tableName);
              isAllColumns = true;
          }
          else if(l.size() == 1 && "all".equalsIgnoreCase(l.get(0).trim())){
              l = getAllColumnNames(tableName);
            isAllColumns = true;
          }
          if(hasKeySupport && (st == null || st.size() == 0 || l == null)) return m;
          PerformanceData pd = data.get(tableName.trim());
          if(!isAllColumns) {
            List<String> l1 = new ArrayList<String>();
            for (String s:l) {
              l1.add(pd.getOriginalColumnName(s));
            }
            l = l1;
          }
          if(hasKeySupport) {
          for (String k:st) {
              Map<String, String> m1 = new HashMap<String,String>();
              for (String s:l) {
                  m1.put(s, pd.getData(s,k));
              }
              m.put(k, m1);
          }
          } else {
              Map<String, String> m1 = new HashMap<String,String>();
              for (String s:l) {
                  m1.put(s, pd.getData(s));
              }
              m.put("nokey", m1);
          }
          return m;
      } else {

          return null;
      }
  }

  /**
   * Loads one CSV report with "URL" as the key of one table, then prints its table names and each
   * row whose mean is above 1500 and whose median is above 500.
   */
  public static void main(String[] args) {
    try {
      String url = "https://perf-ci.example/view/All/job/PERFC_TopPages_Staging_Beta/1069/artifact/perf/publish/Top_pages/csv/jmeter/perf_test.csv";
      CsvDataFetcher cdf = new CsvDataFetcher();
      cdf.setUrl(url);
      cdf.addTableKeys("TEST SUCCESS DETAILS", StringParseUtility.convertArrayToList(new String[] {"URL"}));
      PageData pd = cdf.getPageData();
      System.out.println(pd.getAllTableNames());
      Map<Integer,List<String>> mp = pd.getRowsMatchingRule("TEST SUCCESS DETAILS", "'Mean (ms)' > 1500.0 && 'Median (ms)' > 500.0", null);
      for (Integer k:mp.keySet()) {
        List<String> v = mp.get(k);
        System.out.println(v);
      }
    }catch(Exception e) {
      e.printStackTrace();
    }

  }
}
