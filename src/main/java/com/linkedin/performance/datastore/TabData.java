/*
 * Loads one report tab's CSV data and answers queries on it. load() reads the summary file with
 * the summary settings, then lists that file's folder through HudsonPageList and reads each
 * remaining file with the child settings into childPages. The query methods then read summaryPage,
 * or walk childPages through getChildPages, which applies link, host and table filters and nests
 * the results by link, then host. The setters only store configuration, so any setting must be in
 * place before load() runs.
 */
package com.linkedin.performance.datastore;

import com.linkedin.performance.filters.StringFilterCondition;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One tab of a published report: its summary CSV and the child CSV files beside it, each loaded
 * into a PageData. Child pages are indexed by their page key (link) and host.
 */
public class TabData implements Serializable
{
  private static final long serialVersionUID = -3170985622716386519L;

  private boolean diffReport = false;
  private String summaryFileName = null;
  private Map<String, List<String>> summaryTableKeys = null;
  private Map<String, List<String>> childTableKeys = null;
  /**
   * A child file whose bare name the filter reports as filterable is skipped; null keeps every
   * file.
   */
  private StringFilterCondition childFileFilter = null;
  /**
   * This pattern and removeFirstHash go unchanged to every fetcher, summary and child alike.
   */
  private String fileKeyExtractPattern = null;
  private boolean removeFirstHash = false;
  private Map<String, String> summaryTableNameMap = null;
  private Map<String, String> childTableNameMap = null;
  private Map<String, String> summaryDynamicColumnNameMap = null;
  private Map<String, String> childDynamicColumnNameMap = null;
  private Set<String> summaryDynamicReplacementTables = null;
  private Set<String> childDynamicReplacementTables = null;
  private Set<String> summaryDynamicReplacementColumns = null;
  private Set<String> childDynamicReplacementColumns = null;
  private String summaryDelimiter = null;
  private String childDelimiter = null;

  /**
   * Null until load(). Of the summary readers, only hasTableInSummaryPage checks for null; the
   * others need load() to have run.
   */
  private PageData summaryPage = null;
  /**
   * Link (page key) to host to page.
   */
  private Map<String, Map<String, PageData>> childPages = new HashMap<String, Map<String, PageData>>();

  public void setDiffReport(boolean diffReport)
  {
    this.diffReport = diffReport;
  }

  public void setSummaryFileName(String summaryFileName)
  {
    this.summaryFileName = summaryFileName;
  }

  public void setSummaryTableKeys(Map<String, List<String>> summaryTableKeys)
  {
    this.summaryTableKeys = summaryTableKeys;
  }

  public void setChildTableKeys(Map<String, List<String>> childTableKeys)
  {
    this.childTableKeys = childTableKeys;
  }

  public void setChildFileFilter(StringFilterCondition childFileFilter)
  {
    this.childFileFilter = childFileFilter;
  }

  public void setFileKeyExtractPattern(String fileKeyExtractPattern)
  {
    this.fileKeyExtractPattern = fileKeyExtractPattern;
  }

  public void setRemoveFirstHash(boolean removeFirstHash)
  {
    this.removeFirstHash = removeFirstHash;
  }

  public void setSummaryTableNameMap(Map<String, String> summaryTableNameMap)
  {
    this.summaryTableNameMap = summaryTableNameMap;
  }

  public void setChildTableNameMap(Map<String, String> childTableNameMap)
  {
    this.childTableNameMap = childTableNameMap;
  }

  public void setSummaryDynamicColumnNameMap(Map<String, String> summaryDynamicColumnNameMap)
  {
    this.summaryDynamicColumnNameMap = summaryDynamicColumnNameMap;
  }

  public void setChildDynamicColumnNameMap(Map<String, String> childDynamicColumnNameMap)
  {
    this.childDynamicColumnNameMap = childDynamicColumnNameMap;
  }

  public void setSummaryDynamicReplacementTables(Set<String> summaryDynamicReplacementTables)
  {
    this.summaryDynamicReplacementTables = summaryDynamicReplacementTables;
  }

  public void setChildDynamicReplacementTables(Set<String> childDynamicReplacementTables)
  {
    this.childDynamicReplacementTables = childDynamicReplacementTables;
  }

  public void setSummaryDynamicReplacementColumns(Set<String> summaryDynamicReplacementColumns)
  {
    this.summaryDynamicReplacementColumns = summaryDynamicReplacementColumns;
  }

  public void setChildDynamicReplacementColumns(Set<String> childDynamicReplacementColumns)
  {
    this.childDynamicReplacementColumns = childDynamicReplacementColumns;
  }

  public void setSummaryDelimiter(String summaryDelimiter)
  {
    this.summaryDelimiter = summaryDelimiter;
  }

  public void setChildDelimiter(String childDelimiter)
  {
    this.childDelimiter = childDelimiter;
  }

  /**
   * Reads one CSV file into a PageData with the given table settings.
   */
  private PageData loadPage(String url, Map<String, List<String>> tableKeys, String delimiter,
      Map<String, String> tableNameMap, Map<String, String> dynamicColumnNameMap,
      Set<String> dynamicTables, Set<String> dynamicColumns)
  {
    // A fresh fetcher is built per file. Shared settings come from the fields and per-page
    // settings from the arguments, which lets one method serve both summary and child files.
    CsvDataFetcher cdf = new CsvDataFetcher();
    cdf.setUrl(url);
    cdf.setDelimiter(delimiter);
    cdf.setRemoveFirstHash(removeFirstHash);
    cdf.setFileKeyExtractPattern(fileKeyExtractPattern);
    cdf.setTableNameMap(tableNameMap);
    // With null keys setTableKeys is never called, leaving the fetcher as it was built.
    if (tableKeys != null)
    {
      cdf.setTableKeys(tableKeys);
    }
    PageData pd = cdf.getPageData();
    // The dynamic column settings go onto the loaded page, not the fetcher, so they apply after
    // the CSV has been read.
    pd.setDynamicColumnNameReplacementMap(dynamicColumnNameMap);
    pd.setDynamicReplacementTables(dynamicTables);
    pd.setDynamicReplacementColumns(dynamicColumns);
    return pd;
  }

  /**
   * Loads the summary file, then every other CSV file of its folder that the child file filter
   * passes.
   */
  public void load() throws Exception
  {
    summaryPage = loadPage(summaryFileName, summaryTableKeys, summaryDelimiter, summaryTableNameMap,
        summaryDynamicColumnNameMap, summaryDynamicReplacementTables, summaryDynamicReplacementColumns);

    // For "reports/tab/summary.csv", folder is "reports/tab/" and summaryName is "summary.csv".
    // With no "/", lastIndexOf gives -1, so folder is "" and summaryName is the whole name.
    String folder = summaryFileName.substring(0, summaryFileName.lastIndexOf("/") + 1);
    String summaryName = summaryFileName.substring(summaryFileName.lastIndexOf("/") + 1);
    for (String f : HudsonPageList.getFileList(folder))
    {
      String name = f.substring(f.lastIndexOf("/") + 1);
      // The summary is already loaded as summaryPage, so it is matched by bare name and not loaded
      // again as a child.
      if (name.equals(summaryName))
      {
        continue;
      }
      if (childFileFilter != null && childFileFilter.isFilterable(name))
      {
        continue;
      }
      String url = (f.startsWith("http://") || f.startsWith("https://")) ? f : folder + f;
      PageData pd = loadPage(url, childTableKeys, childDelimiter, childTableNameMap,
          childDynamicColumnNameMap, childDynamicReplacementTables, childDynamicReplacementColumns);
      // Only pages with data are kept, so a non-empty childPages always means some child data,
      // which hasAnyData relies on.
      if (!pd.hasAnyData())
      {
        continue;
      }
      // A page without metadata is known by its file name and "nohost".
      String link = pd.getPageKey() == null ? name : pd.getPageKey();
      String host = pd.getHost() == null ? "nohost" : pd.getHost();
      if (!childPages.containsKey(link))
      {
        childPages.put(link, new HashMap<String, PageData>());
      }
      // A later file with the same link and host replaces the earlier one.
      childPages.get(link).put(host, pd);
    }
  }

  public boolean hasAnyData()
  {
    // Child pages need no data check here, because load() drops empty ones.
    return (summaryPage != null && summaryPage.hasAnyData()) || childPages.size() > 0;
  }

  public TabMetadata getMetadata()
  {
    TabMetadata tm = new TabMetadata();
    // When no summary page was loaded, the summary table set is left unset, not made empty.
    tm.setHaschildren(childPages.size() > 0);
    if (summaryPage != null)
    {
      tm.setSummarytables(new HashSet<String>(summaryPage.getAllTableNames()));
    }
    // The union of the table names over every child page, so a table present in only one page
    // still appears.
    Set<String> tables = new HashSet<String>();
    Map<String, Set<String>> links = new HashMap<String, Set<String>>();
    for (String link : childPages.keySet())
    {
      // Each link maps to a copy of the set of hosts it has pages for.
      links.put(link, new HashSet<String>(childPages.get(link).keySet()));
      for (PageData pd : childPages.get(link).values())
      {
        tables.addAll(pd.getAllTableNames());
      }
    }
    tm.setChildtables(tables);
    tm.setChildlinks(links);
    return tm;
  }

  public boolean hasTableInSummaryPage(String tableName)
  {
    return summaryPage != null && summaryPage.hasTable(tableName);
  }

  public List<String> getAllColumnNamesInSummaryPage(String tableName)
  {
    // This and the next four methods delegate straight to summaryPage.
    return summaryPage.getAllColumnNames(tableName);
  }

  public boolean supportsKeyInSummaryPage(String tableName)
  {
    return summaryPage.supportsKeys(tableName);
  }

  public Set<String> getTableKeyValuesInSummaryPage(String tableName)
  {
    return summaryPage.getTableKeys(tableName);
  }

  public Map<String, Map<String, String>> getDataFromSummaryPage(String tableName,
      List<String> columnNames, Set<String> rowKeys)
  {
    return summaryPage.getData(tableName, columnNames, rowKeys);
  }

  public Map<Integer, List<String>> getDataMatchingRuleFromSummaryPage(String tableName,
      String rule, String sortingRule) throws Exception
  {
    return summaryPage.getRowsMatchingRule(tableName, rule, sortingRule);
  }

  /**
   * True for a null or empty filter set, or the single entry "all".
   */
  private static boolean selectsAll(Set<String> filters)
  {
    // {" All "} selects everything because of the trim and the case-insensitive compare. {"all",
    // "x"} does not: with two entries, the values are taken literally.
    return filters == null || filters.size() == 0
        || (filters.size() == 1 && "all".equalsIgnoreCase(filters.iterator().next().trim()));
  }

  /**
   * The child pages of the chosen links and hosts that hold the table, by link and host.
   */
  private Map<String, Map<String, PageData>> getChildPages(Set<String> linkFilters,
      Set<String> hostFilters, String tableName)
  {
    Map<String, Map<String, PageData>> result = new HashMap<String, Map<String, PageData>>();
    for (String link : childPages.keySet())
    {
      // selectsAll is checked first, so contains is never called on a null filter set.
      if (!selectsAll(linkFilters) && !linkFilters.contains(link))
      {
        continue;
      }
      for (String host : childPages.get(link).keySet())
      {
        PageData pd = childPages.get(link).get(host);
        // A page is kept only if its host passes the filter and it holds the table; missing either
        // one drops it.
        if ((!selectsAll(hostFilters) && !hostFilters.contains(host)) || !pd.hasTable(tableName))
        {
          continue;
        }
        // A link enters the result only once one of its pages passes, so no inner map is ever
        // empty.
        if (!result.containsKey(link))
        {
          result.put(link, new HashMap<String, PageData>());
        }
        result.get(link).put(host, pd);
      }
    }
    return result;
  }

  /**
   * Taken from the first child page that holds the table; null when none does.
   */
  private PageData getFirstChildPage(String tableName)
  {
    // Unfiltered search over HashMaps, so which page counts as first follows hash iteration order,
    // not the order the files were loaded.
    for (Map<String, PageData> hosts : getChildPages(null, null, tableName).values())
    {
      for (PageData pd : hosts.values())
      {
        return pd;
      }
    }
    return null;
  }

  public List<String> getAllColumnNamesInChildPage(String tableName)
  {
    PageData pd = getFirstChildPage(tableName);
    // Column names come from that one page only, without merging other pages; the result is null
    // when no child page has the table.
    return pd == null ? null : pd.getAllColumnNames(tableName);
  }

  public boolean supportsKeyInChildPage(String tableName)
  {
    PageData pd = getFirstChildPage(tableName);
    return pd != null && pd.supportsKeys(tableName);
  }

  public Map<String, Map<String, Set<String>>> getTableKeyValuesInChildPages(Set<String> linkFilters,
      String tableName)
  {
    Map<String, Map<String, Set<String>>> result = new HashMap<String, Map<String, Set<String>>>();
    // Hosts are not filtered here, so every host of each chosen link that has the table
    // contributes its key set.
    Map<String, Map<String, PageData>> pages = getChildPages(linkFilters, null, tableName);
    for (String link : pages.keySet())
    {
      Map<String, Set<String>> m = new HashMap<String, Set<String>>();
      for (String host : pages.get(link).keySet())
      {
        m.put(host, pages.get(link).get(host).getTableKeys(tableName));
      }
      result.put(link, m);
    }
    return result;
  }

  public Map<String, Map<String, Map<String, Map<String, String>>>> getDataFromChildPages(
      String tableName, List<String> columnNames, Set<String> linkFilters, Set<String> hostFilters,
      Set<String> rowKeys)
  {
    Map<String, Map<String, Map<String, Map<String, String>>>> result = new HashMap<String, Map<String, Map<String, Map<String, String>>>>();
    Map<String, Map<String, PageData>> pages = getChildPages(linkFilters, hostFilters, tableName);
    for (String link : pages.keySet())
    {
      Map<String, Map<String, Map<String, String>>> m = new HashMap<String, Map<String, Map<String, String>>>();
      for (String host : pages.get(link).keySet())
      {
        // Each page's getData result is stored under its link and host, with the same column and
        // row-key arguments for every page.
        m.put(host, pages.get(link).get(host).getData(tableName, columnNames, rowKeys));
      }
      result.put(link, m);
    }
    return result;
  }

  public Map<String, Map<String, Map<Integer, List<String>>>> getDataMatchingRuleFromChildPages(
      String tableName, Set<String> linkFilters, Set<String> hostFilters, String rule,
      String sortingRule) throws Exception
  {
    Map<String, Map<String, Map<Integer, List<String>>>> result = new HashMap<String, Map<String, Map<Integer, List<String>>>>();
    Map<String, Map<String, PageData>> pages = getChildPages(linkFilters, hostFilters, tableName);
    for (String link : pages.keySet())
    {
      Map<String, Map<Integer, List<String>>> m = new HashMap<String, Map<Integer, List<String>>>();
      for (String host : pages.get(link).keySet())
      {
        // An exception from any page's rule match propagates and ends the whole call, discarding
        // the results gathered so far.
        m.put(host, pages.get(link).get(host).getRowsMatchingRule(tableName, rule, sortingRule));
      }
      result.put(link, m);
    }
    return result;
  }

  @Override
  public String toString()
  {
    return "TabData: " + summaryFileName + ", child links: " + childPages.keySet();
  }
}
