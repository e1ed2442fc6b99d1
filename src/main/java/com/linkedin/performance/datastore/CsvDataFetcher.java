/*
 * Reads text from an http(s) URL or a file path, splits it into sections bracketed by
 * ##BEGIN…/##END… marker lines, and fills one PageData from them. getPageData drives the scan and
 * getMappedTableKey renames each section's key through tableNameMap. handleData then turns each
 * section into host and page key (metadata), replacement data (additional), or a PerformanceData
 * table parsed by GenericCsvParser. Delimiter, key columns, table-name map, file-key pattern and
 * the inherited remove-first-hash flag are read on every getPageData call. The source text is read
 * only on the first call and cached.
 */
package com.linkedin.performance.datastore;

import com.linkedin.performance.fetcher2.ContentReader;
import com.linkedin.performance.fetcher2.FileContentReader;
import com.linkedin.performance.fetcher2.HttpContentReader;
import com.linkedin.performance.loganalysis2.CsvRow;
import com.linkedin.performance.loganalysis2.GenericCsvParser;
import com.linkedin.performance.loganalysis2.LogParser;
import com.linkedin.performance.loganalysis2.ParsePosition;
import com.linkedin.util.StringParseUtility;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CsvDataFetcher extends AbstractDataFetcher{
	private String url = null;
	private String strData = null;
	/**
	 * Column separator passed to GenericCsvParser for table sections; it stays a comma unless a
	 * constructor or setDelimiter changes it.
	 */
	private String DELIMITER = ",";
	private static final String TABLE_KEY_METADATA = "metadata";
	private static final String TABLE_KEY_ADDITIONAL_DATA = "additionaldata";
	private LogParser parser = null;
	/**
	 * Shared by all instances and filled once in the static block; parsed value 1 comes from
	 * capture group 1, which getPageData reads back as the table name.
	 */
	private static final ParsePosition tableNamePosition = new ParsePosition();
	private static final ParsePosition wholeMatchPosition = new ParsePosition();
	/**
	 * Keyed by the begin pattern's number, so the scanner looks for the end marker of the section
	 * kind it is in: 0 table, 1 metadata, 2 additional.
	 */
	private Map<Integer, Pattern> endPattern = new HashMap<Integer, Pattern>();
	/**
	 * Maps a table name to the column keys given to that table's PerformanceData; a null list is
	 * stored but skipped in handleData.
	 */
	private Map<String, List<String>> keyColumnMap = new HashMap<String, List<String>>();
	private String fileKeyExtractPattern = null;
	/**
	 * Optional renaming of section keys; when null, keys are used as found.
	 */
	private Map<String, String> tableNameMap = null;

	static {
		tableNamePosition.addPosition(1, new int[] { 1 });
		wholeMatchPosition.addPosition(1, new int[] { 0 });
	}

	public CsvDataFetcher() {
		parser = new LogParser();
		// The switch in getPageData and the endPattern keys assume these three begin patterns are
		// numbered 0, 1 and 2 in this order.
		parser.addPatternAndParsePosition(Pattern.compile("^##BEGINTABLE:(.*)$"), tableNamePosition);
		parser.addPatternAndParsePosition(Pattern.compile("^##BEGINMETADATA:"), wholeMatchPosition);
		parser.addPatternAndParsePosition(Pattern.compile("^##BEGINADDITIONAL:"), wholeMatchPosition);
		parser.init();
		
		endPattern.put(0, Pattern.compile("^##ENDTABLE:"));
		endPattern.put(1, Pattern.compile("^##ENDMETADATA:"));
		endPattern.put(2, Pattern.compile("^##ENDADDITIONAL:"));
	}
	
	public CsvDataFetcher(String delimiter) {
		DELIMITER = delimiter;
		parser = new LogParser();
		parser.addPatternAndParsePosition(Pattern.compile("^##BEGINTABLE:(.*)$"), tableNamePosition);
		parser.addPatternAndParsePosition(Pattern.compile("^##BEGINMETADATA:"), wholeMatchPosition);
		parser.addPatternAndParsePosition(Pattern.compile("^##BEGINADDITIONAL:"), wholeMatchPosition);
		parser.init();
		
		endPattern.put(0, Pattern.compile("^##ENDTABLE:"));
		endPattern.put(1, Pattern.compile("^##ENDMETADATA:"));
		endPattern.put(2, Pattern.compile("^##ENDADDITIONAL:"));
	}
	
	public Map<String, String> getTableNameMap(){
		return tableNameMap;
	}
        
	public void setTableNameMap(Map<String, String> tableNameMap) {
		this.tableNameMap = tableNameMap;
	}

        public String getFileKeyExtractPattern() {
                return fileKeyExtractPattern;
        }
 
        public void setFileKeyExtractPattern(String fileKeyExtractPattern) {
                this.fileKeyExtractPattern = fileKeyExtractPattern;
        }

	/**
	 * A null table is ignored; a repeated table replaces its earlier key list.
	 */
	public void addTableKeys(String table, List<String> keys){
		if(table != null){
			keyColumnMap.put(table, keys);
		}
	}

	
	public void setTableKeys(Map<String, List<String>> keys){
		keyColumnMap = keys;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * A null delimiter leaves the current one in place.
	 */
	public void setDelimiter(String delimiter) {
		if(delimiter != null){
			DELIMITER = delimiter;
		}
	}

	/**
	 * The PageData is empty when the source is empty or cannot be read. Errors are printed, not
	 * thrown, so a failure partway keeps the sections already added.
	 */
	public PageData getPageData() {
		PageData result = new PageData();
		try {
			// The source is fetched only on the first call; later calls, even after setUrl,
			// reparse the cached text. A null url here raises an exception that the outer catch
			// handles.
			if (strData == null) {
				ContentReader cr = null;
				if(url.startsWith("http://") || url.startsWith("https://")) {
					cr = new HttpContentReader();
				} else {
					cr = new FileContentReader();
				}
				cr.setUrl(url);
				strData = cr.read();
			}
			if (!StringParseUtility.isEmptyOrNull(strData)) {
				BufferedReader br = new BufferedReader(new StringReader(strData));
				String line = null;
				boolean beginFound = false;
				boolean endFound = false;
				String tableKey = "";
				StringBuffer sb = new StringBuffer();
				int pNumber = -1;
				// beginFound and endFound track the current section, pNumber holds its kind and sb
				// holds its body lines; lines the utility reports as empty are skipped.
				while((line = br.readLine()) != null){
					if (!StringParseUtility.isEmptyOrNull(line)) {
						if(parser.matches(line.trim())){
							// A new begin marker closes the previous section, which is handed on
							// only if its end marker was seen; otherwise its lines are dropped
							// when sb is reset below. Lines before the first marker are dropped
							// the same way.
							if(beginFound && endFound){
								// Handle the data...
								String ts = sb.toString();
								if (!StringParseUtility.isEmptyOrNull(ts)) {
									try{
										// Mapping happens before handleData dispatches on the key,
										// so mapping metadata or additionaldata to another name
										// sends that section down the CSV table path.
										tableKey = getMappedTableKey(tableKey);
										PerformanceData pd = handleData(tableKey, ts, result);
										if(pd != null){
											result.addData(tableKey, pd);
										}
									} catch(Exception e){
										e.printStackTrace();
									}
								}
							} 
							beginFound = true;
							endFound = false;
							pNumber = parser.getPatternNumber();
							
							switch(pNumber){
							case 0:
								// For a line like ##BEGINTABLE:Summary the key becomes Summary.
								tableKey = parser.getParsedValue(1);
								break;
							case 1:
								tableKey = TABLE_KEY_METADATA;
								break;
							case 2:
								tableKey = TABLE_KEY_ADDITIONAL_DATA;
								break;
							default:
								tableKey = "";
								break;
							}
							sb = new StringBuffer();
							continue;
						} else if (beginFound){
							// Lines after the end marker but before the next begin marker are
							// still appended to the section body; endFound only decides whether
							// the section is flushed.
							Pattern pattern = endPattern.get(pNumber);
							if(pattern != null){
								Matcher m = pattern.matcher(line.trim());
								if(m.find()){
									// Found the end marker...
									endFound = true;
									continue;
								} else {
									sb.append(line).append("\n");
									continue;
								}
							} 
							sb.append(line).append("\n");
						} else {
							sb.append(line).append("\n");
						}
					}
				}// while line != null
				// The last section is flushed here.
				if(beginFound && endFound){
					String ts = sb.toString();
					if (!StringParseUtility.isEmptyOrNull(ts)) {
						try{
							tableKey = getMappedTableKey(tableKey);
							PerformanceData pd = handleData(tableKey, ts, result);
							if(pd != null){
								result.addData(tableKey, pd);
							}
						} catch(Exception e){
							e.printStackTrace();
						}
					}
				} else if(!beginFound && ! endFound){
					// No table markers are found in the CSV.
					// consider the whole data as the default data...
					String ts = sb.toString();
					if (!StringParseUtility.isEmptyOrNull(ts)) {
						try{
							String tKey = getMappedTableKey("TABLE");
							PerformanceData pd = handleData(tKey, ts, result);
							if(pd != null){
								result.addData(tKey, pd);
							}
						} catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			} // strData empty or null 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns the mapped name when tableNameMap has the key and the name unchanged otherwise, e.g.
	 * {TABLE→Summary} turns TABLE into Summary.
	 */
	private String getMappedTableKey(String tName){
		if(this.tableNameMap == null) return tName;
		if(this.tableNameMap.containsKey(tName)){
			return this.tableNameMap.get(tName);
		}
		return tName;
	}
	
	/**
	 * Returns a PerformanceData only for table sections; metadata and additional sections write
	 * straight into pData and return null, so the caller adds nothing for them.
	 */
	private PerformanceData handleData(String tableKey, String rowStr, PageData pData) throws Exception{
		PerformanceData pd = null;
		if(TABLE_KEY_METADATA.equalsIgnoreCase(tableKey)){
			BufferedReader br = new BufferedReader(new StringReader(rowStr));
			String line = null;
			Map<String, String> mData = new HashMap<String, String>();
			try {
				while ((line = br.readLine()) != null) {
					// Splits on the first '::'. A leading '#' is stripped from the key, empty keys
					// are dropped and a repeated key keeps its last value, e.g. '#Host Name::
					// web01 ' gives host 'web01'.
					if(line.indexOf("::") != -1){
						String key = line.substring(0, line.indexOf("::"));
						if(key.startsWith("#")){
							key = key.substring(1);
						}
						String value = line.substring(line.indexOf("::") + 2);
						if(!StringParseUtility.isEmptyOrNull(key)){
							mData.put(key, value);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(mData.containsKey("Host Name")){
				pData.setHost(mData.get("Host Name").trim());
			}
			// Page Key takes precedence; Log File is used only when Page Key is absent.
			if(mData.containsKey("Page Key")){
				pData.setPageKey(mData.get("Page Key").trim());
			} else if(mData.containsKey("Log File")){
				String lFile = mData.get("Log File").trim();
				// Only a path containing '/' is cut to its last segment and run through the
				// extract pattern; a bare name is used as is.
				if(lFile.indexOf("/") != -1){
					lFile = lFile.substring(lFile.lastIndexOf("/")+1);
					if(!StringParseUtility.isEmptyOrNull(this.fileKeyExtractPattern)){
						Pattern pattern = Pattern.compile(this.fileKeyExtractPattern);
						Matcher m = pattern.matcher(lFile);
						String tStr = "";
						boolean change = false;
						// On a match all capture groups are joined, e.g. '/logs/home_page.csv'
						// with pattern '(.*)\.csv' gives 'home_page'. A matching pattern with no
						// groups yields an empty key, and no match keeps the file name.
						if(m.find()){
							change = true;
							for(int i=0; i < m.groupCount(); i++){
								tStr = tStr + m.group(i + 1);
							}
						}
						if(change) {
							lFile = tStr;
						}
					}
				}
				pData.setPageKey(lFile.trim());
			}
		} else if(TABLE_KEY_ADDITIONAL_DATA.equalsIgnoreCase(tableKey)){
			try{
				Map<String, String> addData = new HashMap<String, String>();
				boolean foundKey = false;
				boolean foundValue = false;
				StringBuffer sb = new StringBuffer();
				String key = null;
				BufferedReader br = new BufferedReader(new StringReader(rowStr));
				String line = null;
				// A KEY: line stores the previous entry and starts a new one, and lines after a
				// VALUE: line form the value; text after VALUE: on the same line is ignored.
				// foundValue is never reset, so after the first VALUE:, body lines under later
				// keys are collected too. E.g. KEY:title, VALUE:, Home, KEY:user, VALUE:, bob
				// gives {title=Home, user=bob}.
				while ((line = br.readLine()) != null){
					if(line.startsWith("KEY:")){
						if(foundKey && key != null){
							addData.put(key, sb.toString().trim());
						}
						foundKey = true;
						key = line.substring(4);
						sb = new StringBuffer();
					}
					else if(line.startsWith("VALUE:")){
						foundValue = true;
					}
					else{
						if(foundValue){
							sb.append(line).append("\n");
						}
					}
				}// while line != null
				// The last key is stored only if some VALUE: line was seen; values are trimmed.
				if(foundKey && foundValue && key != null){
					addData.put(key, sb.toString().trim());
				}
				// Add all the Additional data...
				pData.setDynamicReplacementData(addData);
			} catch(Exception e){
				e.printStackTrace();
			}
		} else {
			pd = new PerformanceData();
			pd.setName(tableKey);
			// Set the columns keys
			if(keyColumnMap.containsKey(tableKey)){
				List<String> l = keyColumnMap.get(tableKey);
				if(l != null){
					pd.setColumnKeys(l);
				}
			}
			//Parse for columns and add all of them as headers...
			GenericCsvParser gcp = new GenericCsvParser();
			gcp.setSourceData(rowStr);
			gcp.setDelimiter(DELIMITER);
			gcp.setRemoveFirstHash(isRemoveFirstHash());
			gcp.process();
			List<String> hdrs = gcp.getAllHeaders();
			pd.setColumnNames(hdrs);
			List<CsvRow> rows = gcp.getAllRows();
			for(CsvRow r : rows){
				pd.addData(r.getRowData());
			}
		}
		return pd;
	}

}
