package com.linkedin.performance.callgraph;

import com.linkedin.performance.datastore.PerformanceData;
import com.linkedin.performance.diff.DiffResultTable;
import com.linkedin.performance.diff.DiffRow;
import com.linkedin.performance.diff.DiffTable;
import com.linkedin.performance.fetcher2.HttpContentReader;
import com.linkedin.util.StringParseUtility;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class TableUtility {
	
	/**
	 * Returns null when createTable cannot build a table; otherwise passes the rule to
	 * getRowsMatchingRule with a null second argument.
	 */
	public static Map<Integer,List<String>> getDataMatchingRule(List<List<String>> list, String name, List<String> keyColumns, String rule) throws Exception{
		PerformanceData pd = createTable(list, name, keyColumns);
		if (pd == null) {
			return null;
		} else {
			return pd.getRowsMatchingRule(rule, null);
		}
	}
	
	
	/**
	 * Unlike the list overload, this one never returns null. When no table is built it returns a
	 * fresh RuleMatchData with no columns or data set, and setEmpty(false) is called only when at
	 * least one row matched.
	 */
	public static RuleMatchData getDataMatchingRule(String source, String name, List<String> keyColumns, String rule) throws Exception{
		PerformanceData pd = createTable(source, name, keyColumns);
		RuleMatchData rmd = new RuleMatchData();
		if (pd == null) {
			return rmd;
		} else {
			Map<Integer,List<String>> dat = pd.getRowsMatchingRule(rule, null);
			rmd.setColumns(pd.getColumnNames());
			rmd.setData(dat);
			if (dat != null && dat.size()>0) {
				rmd.setEmpty(false);
			}
			return rmd;
		}
	}
	
		
	public static PerformanceData createTable(String source, String name ,List<String> keyColumns) {
		try {
			String tStr = null;
			// The scheme test ignores case and surrounding whitespace, but the untrimmed source is
			// what goes to the reader.
			if (source.trim().toLowerCase().startsWith("http://") || source.trim().toLowerCase().startsWith("https://")) {
				HttpContentReader hcr = new HttpContentReader();
				hcr.setUrl(source);
				tStr = hcr.read();
			} else {
				if (source.trim().startsWith("[") || source.trim().startsWith("{")) {
					tStr = source;
				} else {
					tStr = StringParseUtility.readFileAsString(source);
				}
			}
			 ObjectMapper om = new ObjectMapper();
			 // Unknown properties are allowed, so extra fields in the payload do not make parsing
			 // fail.
			 om.configure(org.codehaus.jackson.map.DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			 if (tStr == null) {
				 throw new Exception("Content is null");
			 }
			// The top level must be a JSON object; a top-level array makes this call throw, and
			// the method then returns null.
			Map<String, Object> ci = (Map<String, Object>)om.readValue(new StringReader(tStr), Map.class);
			// A dash-separated name is a path: "a-b-c" descends into ci["a"], then into ["b"], and
			// reads "c" as the table. A segment that is missing is skipped and the walk stays at
			// the current map. A segment mapped to JSON null sets ci to null, which the check
			// below reports.
			String names[] = name.split("-");
			for (int i = 0; i < names.length-1; i++) {
				if (ci.containsKey(names[i])) {
					Object o = ci.get(names[i]);
					ci = (Map<String, Object>)o;
				}
			}
			if (ci == null || !ci.containsKey(names[names.length-1])) {
				throw new Exception("Data not found for: "+name);
			}
			Object o = ci.get(names[names.length-1]);
			List<List<String>> l= (List<List<String>>)o;
			// An empty table returns null, and a table with only a header row gives a
			// PerformanceData with column names but no data rows.
			if (l != null && l.size() > 0) {
				 PerformanceData pd = new PerformanceData();
				 pd.setName(name);
				// When keyColumns is null, PerformanceData's own key setting is left in place.
				if (keyColumns != null ){
					pd.setColumnKeys(keyColumns);
				} 
				 pd.setColumnNames(l.get(0));
				 if (l.size() > 1) {
					 for (int i = 1; i < l.size(); i++) {
						 pd.addData(l.get(i));
					 }
				 }
				 return pd;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Builds the same table as the string overload, but from rows the caller already has; a null
	 * or empty list prints a stack trace and returns null.
	 */
	public static PerformanceData createTable(List<List<String>> list, String name ,List<String> keyColumns) {
		try {
			List<List<String>> l = list;
			if (l != null && l.size() > 0) {
				 PerformanceData pd = new PerformanceData();
				 pd.setName(name);
				if (keyColumns != null ){
					pd.setColumnKeys(keyColumns);
				} 
				 pd.setColumnNames(l.get(0));
				 if (l.size() > 1) {
					 for (int i = 1; i < l.size(); i++) {
						 pd.addData(l.get(i));
					 }
				 }
				 return pd;
			} else {
				throw new Exception("Data not found for: "+name);
			}
		} catch(Exception e) {
			e.printStackTrace();
		 }
		return null;
	}
	
	
	
	
	/**
	 * Resolves the source like createTable, but the name is a single top-level key and is not
	 * split on dashes.
	 */
	public static DiffTable createDiffTable(String source, String name,List<String> keyColumns) {
		try {
			String tStr = null;
			if (source.trim().toLowerCase().startsWith("http://") || source.trim().toLowerCase().startsWith("https://")) {
				HttpContentReader hcr = new HttpContentReader();
				hcr.setUrl(source);
				tStr = hcr.read();
			} else {
				if (source.trim().startsWith("[") || source.trim().startsWith("{")) {
					tStr = source;
				} else {
					tStr = StringParseUtility.readFileAsString(source);
				}
			}
			 ObjectMapper om = new ObjectMapper();
			 om.configure(org.codehaus.jackson.map.DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			 if (tStr == null) {
				 throw new Exception("Content is null");
			 }
			Map<String, Object> ci = (Map<String, Object>)om.readValue(new StringReader(tStr), Map.class);
			if (!ci.containsKey(name)) {
				throw new Exception("Data not found for: "+name);
			}
			Object o = ci.get(name);
			List<List<String>> l= (List<List<String>>)o;
			return createDiffTable(l, name, keyColumns);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The list must not be null, since its size is read outside any try; an empty list returns a
	 * null table.
	 */
	public static DiffTable createDiffTable( List<List<String>> list,String name,List<String> keyColumns) {
		DiffTable table = null;
		if (list.size() > 0 ) {
			table = new DiffTable();
			List<String> columns = list.get(0);
			table.setName(name);
			table.setAllColumnNames(columns);
			List<Integer> indexes= null;
			// With no keyColumns, key columns are detected from the data. Otherwise each name is
			// mapped to its column index, names not in the header are dropped, and repeated names
			// are kept once.
			if (keyColumns == null) {
				indexes = detectKeyColumn(list, columns.size());
			} else {
				indexes = new ArrayList<Integer>();
				for (String k : keyColumns) {
					if (columns.contains(k)) {
						int ind = columns.indexOf(k);
						if (!indexes.contains(ind)) {
							indexes.add(ind);
						}
					}
				}
			}
			// Sorting makes the key follow header order rather than the keyColumns order. For
			// header [A,B,C] and keyColumns ["B","A"], the indexes become [0,1].
			Collections.sort(indexes);
			
			if (indexes.size() > 0) {
				List<String> kCols = new ArrayList<String>();
				for(Integer num: indexes) {
					kCols.add(columns.get(num));
				}
				table.setKeyColumns(kCols);
			}
			
			// With no key column, each row gets a positional key, so the rows become NOT_FOUND1,
			// NOT_FOUND2 and so on.
			if (indexes.size() == 0) {
				//default key - if no key columns
				if (list.size() > 1) {
					for (int i = 1; i < list.size(); i++) {
						List<String> dat = list.get(i);
						String rKey = "NOT_FOUND"+i;
						DiffRow dr = new DiffRow();
						dr.setKey(rKey.trim());
						// Each data row needs at least as many cells as the header, or get(k)
						// throws and the exception leaves this method.
						for (int k = 0; k < columns.size(); k++) {
							dr.addData(columns.get(k), dat.get(k));
						}
						table.addRow(rKey.trim(), dr);
					}
						
					
				}	
			} else {
				
				if (list.size() > 1) {
				for (int i = 1; i < list.size(); i++) {
					List<String> dat = list.get(i);
					// The key joins the key-column values with spaces and then trims them. Row
					// ["svcA","Incoming","12"] with indexes [0,1] gives the key "svcA Incoming".
					String rKey = "";
					for (Integer in: indexes) {
						rKey = rKey + dat.get(in) +" ";
					}
					DiffRow dr = new DiffRow();
					dr.setKey(rKey.trim());
					for (int k = 0; k < columns.size(); k++) {
						dr.addData(columns.get(k), dat.get(k));
					}
					table.addRow(rKey.trim(), dr);
				}
				} 	
			}
				
		}
		return table;
	}
	
	/**
	 * Marks a column as a key when any data row holds a value there that does not parse as a
	 * double. A null cell also counts, because the resulting exception is caught the same way. The
	 * header row is skipped, and with no data rows the list stays empty.
	 */
	private static List<Integer> detectKeyColumn(List<List<String>> list, int columnCount) {
		List<Integer> indexes = new ArrayList<Integer>();
		if(list.size() > 1) {
			for (int i = 1; i < list.size(); i++) {
				List<String> l = list.get(i);
				for (int k = 0; k < l.size(); k++) {
					try {
						String str = l.get(k);
						Double.parseDouble(str.trim());
					} catch(Exception e) {
						// non-numeric values mark a key column
						if (!indexes.contains(k)) {
							indexes.add(k);
						}
					}
				}
			}
		} 
		Collections.sort(indexes);
		return indexes;
	}
	
	
	
	/**
	 * Fetches a service summary for two time windows, diffs the first against the second, and
	 * prints the common rows that match a rule on count percentage difference and direction.
	 */
	public static void main(String args[]){
		try {
			String url = "http://perf-host.example:8080/perfapi/metrics?env=PROD&chost=app-host.example&cport=1987&type=service&startdate=2012-01-25:10:00:00&enddate=2012-01-25:11:00:00&service=profile-svcs";
			
			HttpContentReader hcr = new HttpContentReader();
			hcr.setUrl(url);
			String json = hcr.read();
			
		
			 ObjectMapper om = new ObjectMapper();
			 om.configure(org.codehaus.jackson.map.DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			 Map<String, Object> ci = (Map<String, Object>)om.readValue(new StringReader(json), Map.class);
			 Object o = ci.get("serviceSummary");
			 List<List<String>> l= (List<List<String>>)o;
			 List<String> keys  = new ArrayList<String>();
			 keys.add("Direction");
			 DiffTable dt = TableUtility.createDiffTable(url, "serviceSummary", null);
			 
			 
			 
			 String url1 = "http://perf-host.example:8080/perfapi/metrics?env=PROD&chost=app-host.example&cport=1987&type=service&startdate=2012-01-24:10:00:00&enddate=2012-01-24:11:00:00&service=profile-svcs";
			 
				
			  hcr = new HttpContentReader();
			 hcr.setUrl(url1);
			 String json1 = hcr.read();
				
			
				 ObjectMapper om1 = new ObjectMapper();
				 om1.configure(org.codehaus.jackson.map.DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				 Map<String, Object> ci1 = (Map<String, Object>)om1.readValue(new StringReader(json1), Map.class);
				 Object o1 = ci1.get("serviceSummary");
				 List<List<String>> l1= (List<List<String>>)o1;
			 
			 DiffTable dt1 = TableUtility.createDiffTable(url1, "serviceSummary", null);
			 System.out.println(dt1);
			 
			 DiffResultTable dtr = dt.diff(dt1);
			 System.out.println(dtr);
			 PerformanceData pd = dtr.getCommonPerformanceData();
			 
			 String rule ="'Count-PERCENTAGEDIFF' > 100.0 && [['Direction' LIKE Incoming]]" ;
			 
			 Map<Integer,List<String>> res = pd.getRowsMatchingRule(rule, null);
			 System.out.println(res);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
