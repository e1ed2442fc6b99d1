/*
 * Answers a batch of DataQuery requests by filling in each request object in place and returning
 * the same list under "responses". Each DataQuery names an instance, job and build. These form a
 * cache key, and the report is read from a shared static cache or loaded by DataLoader. Each Query
 * then selects a tab, and each TableQueryData a table on the summary page or in the child pages.
 * The code records error status, metadata, plain values and rule-matched rows on that object.
 * getResponse serializes the result to JSON with Jackson.
 */
package com.linkedin.performance.datastore;

import com.linkedin.util.StringParseUtility;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

public class PerfDataApi {
  /**
   * Shared by every call in the process, so a report loaded once serves later requests with the
   * same instance, job and build.
   */
  private static PerfDataCache cache = new StaticPerfCache();
  public static final int TYPE_SUMMARY = 1;
  public static final int TYPE_CHILD = 2;

  public static Responses getResponseObject(Requests input) throws Exception {
    // The Requests object must hold a List of DataQuery under "requests"; the unchecked cast is
    // only checked as elements are used.
    List<DataQuery> queries = (List<DataQuery>) input.get("requests");
    for(DataQuery q:queries) {
      boolean allError = false;
      String instance = q.getInstance();
      String build = q.getBuild();
      String job = q.getJob();
      // Any missing part of instance, job or build marks the whole DataQuery as failed, and no
      // load is attempted.
      allError = (StringParseUtility.isEmptyOrNull(instance) || StringParseUtility.isEmptyOrNull(job) || StringParseUtility.isEmptyOrNull(build)) ? true : false;
      String cacheKey = generateCacheKey(instance,job,build);
      PerfReportData report = null;
      if(!allError) {
        System.out.println("Searching data in cache for: " + cacheKey);
        if(cache.hasData(cacheKey)) {
          System.out.println("Found data from cache for: " + cacheKey);
          report = cache.getPerfReportData(cacheKey);
        } else {
          try {
            report = DataLoader.loadData(instance, job, build);
            // Only a report with data is cached, with overwrite off, so an empty report is loaded
            // again on the next request.
            if(report != null && report.hasAnyData())
              cache.addPerfReportData(cacheKey, report, false);
          }catch(Exception e) {
            report = null;
            e.printStackTrace();
          }
        }
      }
      // Also covers a failed or null load, so every table under this DataQuery gets the "error"
      // status.
      if(report == null) allError = true;
      List<Query> ql = q.getQuery();

      if(ql != null && ql.size() > 0) {
        for(Query qr:ql){
          boolean queryError = false;
          String tabName = qr.getTabname();
          // A blank tab name or a tab missing from the report fails every table in this Query.
          queryError = StringParseUtility.isEmptyOrNull(tabName) ? true : false;
          TabData tData = null;
          if(!queryError && !allError) {
            tData = report.getTabData(tabName);
            if(tData == null) queryError = true;
          }

          if(!queryError && !allError && qr.getMetadata()) {
            qr.setMetaresponse(tData.getMetadata());
          }

          List<TableQueryData> tables = qr.getTables();
          if(tables == null) continue;
          // A query with no table list is skipped here. The error checks come after the page-type choice,
          // so every table still gets a status.
          for (TableQueryData tqd:tables) {
            // Only the child-page calls use these filters; row filters apply to both page types.
            Set<String> hostFilters = tqd.getHostfilters(); //used for child pages
            Set<String> linkFilters = tqd.getLinkfilters(); //used for child pages
            Set<String> rowFilters = tqd.getRowfilters();
            String type = tqd.getType();
            int pagetype = -1;
            // Any type other than "child", in any case, including null, is treated as a summary
            // table.
            if("child".equalsIgnoreCase(type)) pagetype = TYPE_CHILD;
            else pagetype = TYPE_SUMMARY;
            // Query-level and report-level failures set status on the table query itself and
            // attach no response object.
            if(queryError || allError) {
              tqd.setStatus("error");
              continue;
            }
            boolean tableError = false;
            String tName = tqd.getTablename();
            if(StringParseUtility.isEmptyOrNull(tName)) tableError = true;
            // Only summary tables are checked for existence here; a child table name is passed on
            // unchecked.
            if(!tableError && pagetype == TYPE_SUMMARY && !tData.hasTableInSummaryPage(tName)) {
              tableError = true;
            }
            // Table-level failures, unlike query-level ones, attach a ResponseData whose status is
            // "error".
            if(tableError) {
              ResponseData rData = new ResponseData();
              rData.setStatus("error");
              tqd.setResponse(rData);
              continue;
            }
            // Table metadata failures set status "error" but do not stop the value lookups that
            // follow.
            if(tqd.getMetadata()) {
              List<String> cols = null;
              String st = null;
              Map<String, Map<String, Set<String>>> rowKeyMap = new HashMap<String, Map<String, Set<String>>>();
              boolean hasMultiRow = false;
              try {
                if(pagetype == TYPE_SUMMARY) {
                  cols = tData.getAllColumnNamesInSummaryPage(tqd.getTablename());
                  hasMultiRow = tData.supportsKeyInSummaryPage(tqd.getTablename());
                  Set<String> rowKeys = tData.getTableKeyValuesInSummaryPage(tName);
                  // Wraps the summary row keys as "nolink" then "nohost", so the metadata has the
                  // same link, host and keys nesting as child pages.
                  Map<String, Set<String>> tm = new HashMap<String, Set<String>>();
                  tm.put("nohost", rowKeys);
                  rowKeyMap.put("nolink", tm);
                }  else {
                  cols = tData.getAllColumnNamesInChildPage(tqd.getTablename());
                  rowKeyMap = tData.getTableKeyValuesInChildPages(linkFilters, tqd.getTablename());
                  hasMultiRow = tData.supportsKeyInChildPage(tqd.getTablename());
                }
              }catch(Exception e) {
                st = "error";
                e.printStackTrace();
              }
              if(cols != null) {
                TableMetadata tm = new TableMetadata();
                tm.setColumns(cols);
                tm.setRowkeys(rowKeyMap);
                tm.setHasmultiplerows(hasMultiRow);
                tqd.setMetaresponse(tm);
              }
              if(st != null) {
                tqd.setStatus(st);
              }
            }
            String tablename = tqd.getTablename();
            if(StringParseUtility.isEmptyOrNull(tablename)) tablename = "TABLE";
            List<String> columnnames = tqd.getColumnfilters();
            String mRule = tqd.getMatchrule();
            String sRule = tqd.getSortrule();


            if(pagetype == TYPE_SUMMARY) {
              ResponseData rd = null;
              // Values are fetched only when column filters are given. A single "all" becomes
              // null, which the data layer treats as every column.
              if(columnnames != null && columnnames.size() > 0) {
                if(columnnames.size() == 1 && "all".equalsIgnoreCase(columnnames.get(0).trim())) columnnames = null;
                rd = new ResponseData();
                Map<String, Map<String, String>> sumVals = null;
                boolean hasErr = false;
                try {
                  sumVals = tData.getDataFromSummaryPage(tablename, columnnames, rowFilters );
                }catch (Exception e) {
                  e.printStackTrace();
                  hasErr = true;
                }
                if(hasErr) rd.setStatus("error");
                if(sumVals != null){
                  rd.setSummaryvalues(sumVals);
                } else {
                  // A failed or empty fetch still yields an empty map, so the response always
                  // carries a summary value map once filters were given.
                  rd.setSummaryvalues(new HashMap<String, Map<String, String>>());
                }
              }

              // Rule matching can run alongside the column fetch on the same ResponseData. It also
              // attaches the table's full column list so the matched rows can be read by position.
              if(!StringParseUtility.isEmptyOrNull(mRule)) {
                if(rd == null) {
                  rd = new ResponseData();
                }
                boolean hasErr = false;
                Map<Integer, List<String>> mp = null;
                try {
                  mp = tData.getDataMatchingRuleFromSummaryPage(tablename, mRule, sRule);
                }catch(Exception e) {
                  e.printStackTrace();
                  hasErr = true;
                }
                try {
                  rd.setColumnsinresults(tData.getAllColumnNamesInSummaryPage(tablename));
                }catch(Exception e) {
                  e.printStackTrace();
                }
                if(hasErr) rd.setStatus("error");
                // Set even after an error, in which case it is null.
                rd.setSummaryrulevalues(mp);
              }

              // If there are neither column filters nor a match rule, rd is still null here.
              tqd.setResponse(rd);
            } else {
              ResponseData rd = null;
              if(columnnames != null && columnnames.size() > 0) {
                if(columnnames.size() == 1 && "all".equalsIgnoreCase(columnnames.get(0).trim())) columnnames = null;
                rd = new ResponseData();
                Map<String, Map<String, Map<String, Map<String, String>>>> childVals = null;
                boolean hasErr = false;
                try {
                  // Child-page values are filtered by link, host and row before the nested maps
                  // are returned.
                  childVals = tData.getDataFromChildPages(tablename, columnnames, linkFilters, hostFilters, rowFilters );
                }catch (Exception e) {
                  e.printStackTrace();
                  hasErr = true;
                }
                if(hasErr) rd.setStatus("error");
                if(childVals != null){
                  rd.setChildvalues(childVals);
                } else {
                  rd.setChildvalues(new HashMap<String, Map<String, Map<String, Map<String, String>>>>());
                }
              }

              if(!StringParseUtility.isEmptyOrNull(mRule)) {
                if(rd == null) {
                  rd = new ResponseData();
                }
                boolean hasErr = false;
                Map<String, Map<String, Map<Integer, List<String>>>> mp = null;
                try {
                  mp = tData.getDataMatchingRuleFromChildPages(tablename, linkFilters, hostFilters, mRule, sRule);
                }catch(Exception e) {
                  e.printStackTrace();
                  hasErr = true;
                }
                try {
                  rd.setColumnsinresults(tData.getAllColumnNamesInChildPage(tablename));
                }catch(Exception e) {
                  e.printStackTrace();
                }
                if(hasErr) rd.setStatus("error");
                rd.setChildrulevalues(mp);
              }

              tqd.setResponse(rd);
            }
          }
        }
      }
    }
    Responses resp = new Responses();
    // The response reuses the mutated DataQuery list, so request and response share the same
    // objects.
    resp.put("responses", queries);
    return resp;

  }
  public static String getResponse(Requests input) throws Exception {
    Responses resp = getResponseObject(input);
    if(resp == null) return "{\"responses\": [ \"null\" ]}";
    ObjectMapper om = new ObjectMapper();
    OutputStream os = new ByteArrayOutputStream();
    // ByteArrayOutputStream.toString() decodes the bytes with the platform default charset.
    om.writeValue(os, resp);
    return os.toString();
  }
  /**
   * Parses the Requests from the given location, then runs the same pipeline as getResponse.
   */
  public static String getResponseForDataFromUrl(String url) throws Exception {
    Requests input = RequestParser.parseRequestsFromUrl(url);
      return getResponse(input);

  }
  /**
   * Joins the three parts with "<==>", so ("i1","jobA","42") becomes "i1<==>jobA<==>42"; a null
   * part appears as "null".
   */
  public static String generateCacheKey(String instance, String job, String build) {
    return instance + "<==>" + job + "<==>" + build;
  }
  /**
   * Runs one request file and prints the JSON response.
   */
  public static void main(String[] args) {
    try {
      System.out.println(getResponseForDataFromUrl("/Users/perfuser/test6.json"));
    }catch(Exception e) {
      e.printStackTrace();
    }
  }
}
