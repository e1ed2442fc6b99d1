/*
 * Turns delimited text, taken from a file, an HTTP address or a string, into tables, metadata,
 * replacement data and summary details on a GenericDiffData. A read method fills strData, and
 * setData then splits it into sections. Each section opens with a ##BEGINTABLE:, ##BEGINMETADATA:
 * or ##BEGINADDITIONAL: line and closes with the matching ##END line. Each closed section goes to
 * handleData, which chooses its handling by section key. Text with no begin marker at all is
 * parsed as one table named TABLE. The call order is a read method, optionally setDelimiter and
 * setDetails, then setData.
 */
package com.linkedin.performance.diff;

import com.linkedin.performance.fetcher2.HttpContentReader;
import com.linkedin.performance.loganalysis2.CsvRow;
import com.linkedin.performance.loganalysis2.GenericCsvParser;
import com.linkedin.performance.loganalysis2.LogParser;
import com.linkedin.performance.loganalysis2.ParsePosition;
import com.linkedin.performance.loganalysis2.processor.SummaryDetails;
import com.linkedin.util.StringParseUtility;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CsvDataReader implements InputDataReader {
    /**
     * Raw input held between a read call and setData; it stays null until one of the read methods
     * stores text.
     */
    private String strData = null;
    private String DELIMITER = ",";
    /**
     * Maps a table name to the column names whose values, joined by spaces, form each row's key;
     * setDetails replaces the whole map.
     */
    private Map<String, String[]> tableKeys = new HashMap<String, String[]>();
    /**
     * Source recorded on the DiffData by setData; only readFromFile and readFromUrl set it, so
     * readFromString keeps whatever was there before.
     */
    private String fileOrUrl = null;
    private static final String TABLE_KEY_METADATA = "metadata";
    private static final String TABLE_KEY_ADDITIONAL_DATA = "additionaldata";

    private LogParser parser = null;
    /**
     * Static and shared by every instance; the static block below fills it once and every
     * instance's parser receives it.
     */
    private static final ParsePosition tablePosition = new ParsePosition();
    private static final ParsePosition sectionPosition = new ParsePosition();
    /**
     * End markers keyed by the same numbers the switch in setData gives the begin patterns: 0 for
     * a table, 1 for metadata and 2 for additional data.
     */
    private Map<Integer, Pattern> endPattern = new HashMap<Integer, Pattern>();


    static {
        tablePosition.addPosition(1, new int[] { 1 });
        sectionPosition.addPosition(1, new int[] { 0 });
    }

    public CsvDataReader() {
        parser = new LogParser();

        // Registration order matters: setData treats pattern number 0 as this table marker, 1 as
        // metadata and 2 as additional data, and looks up endPattern with those numbers.
        parser.addPatternAndParsePosition(Pattern.compile("^##BEGINTABLE:(.*)$"),
                tablePosition);
        parser.addPatternAndParsePosition(Pattern.compile("^##BEGINMETADATA:"),
                sectionPosition);
        parser.addPatternAndParsePosition(Pattern.compile("^##BEGINADDITIONAL:"),
                sectionPosition);

        parser.init();
        
        endPattern.put(0, Pattern.compile("^##ENDTABLE:"));
        endPattern.put(1, Pattern.compile("^##ENDMETADATA:"));
        endPattern.put(2, Pattern.compile("^##ENDADDITIONAL:"));
    }

    /**
     * Same setup as the no-argument constructor, except that the delimiter used for table sections
     * is set up front.
     */
    public CsvDataReader(String delimiter) {
        DELIMITER = delimiter;

        parser = new LogParser();

        parser.addPatternAndParsePosition(Pattern.compile("^##BEGINTABLE:(.*)$"),
                tablePosition);
        parser.addPatternAndParsePosition(Pattern.compile("^##BEGINMETADATA:"),
                sectionPosition);
        parser.addPatternAndParsePosition(Pattern.compile("^##BEGINADDITIONAL:"),
                sectionPosition);

        parser.init();
        endPattern.put(0, Pattern.compile("^##ENDTABLE:"));
        endPattern.put(1, Pattern.compile("^##ENDMETADATA:"));
        endPattern.put(2, Pattern.compile("^##ENDADDITIONAL:"));
    }

    /**
     * A null delimiter is ignored and the current one, a comma by default, is kept.
     */
    @Override
    public void setDelimiter(String delimiter) {
        if (null != delimiter) {
            DELIMITER = delimiter;
        }
    }

    /**
     * Does nothing for a null data. The parse runs only when strData has text and data is a
     * GenericDiffData, but the source is recorded in either case. Any exception is printed and
     * stops the parse, while sections already handed on stay in place.
     */
    @Override
    public void setData(DiffData data) {
        try {
            if (null != data) {

                if (StringParseUtility.isEmptyOrNull(strData) == false
                        && GenericDiffData.class.isInstance(data)) {
                    BufferedReader br = new BufferedReader(new StringReader(strData));

                    String line = null;
                    boolean beginFound = false;
                    boolean endFound = false;
                    String tableKey = "";
                    StringBuffer sb = new StringBuffer();
                    int pNumber = -1;
                    
                    while ((line = br.readLine()) != null) {
                        if (StringParseUtility.isEmptyOrNull(line) == false) {
                            // A begin marker first flushes the previous section, but only if that
                            // section's end marker was seen; a section that never closed is
                            // dropped here.
                            if (parser.matches(line.trim())) {
                                if (beginFound && endFound) {
                                    String ts = sb.toString();
                                    if (StringParseUtility.isEmptyOrNull(ts) == false) {
                                        handleData(tableKey, ts, data);
                                    }
                                }

                                beginFound = true;
                                endFound = false;
                                pNumber = parser.getPatternNumber();

                                switch (pNumber) {
                                case 0:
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

                                // Starting a fresh buffer also discards any lines read before the
                                // first begin marker.
                                sb = new StringBuffer();
                            } else {
                                if (beginFound) {
                                    // Once a section has closed, later lines that are not markers
                                    // are still appended to its buffer until the next begin
                                    // marker.
                                    Pattern p = endPattern.get(pNumber);
                                    if (p != null) {
                                        Matcher m = p.matcher(line.trim());
                                        if(m.find()){
                                            endFound = true;
                                        }
                                        else{
                                            sb.append(line).append("\n");
                                        }
                                    } else {
                                        sb.append(line).append("\n");
                                    }
                                } else {
                                    sb.append(line).append("\n");
                                }
                            }
                        }
                    }
                    
                    
                    // After the last line, a closed section is flushed. With no begin marker at
                    // all, the whole text becomes table TABLE. A section still open at the end is
                    // not handled.
                    if(beginFound && endFound){
                        String ts = sb.toString();
                        if (StringParseUtility.isEmptyOrNull(ts) == false) {
                            handleData(tableKey, ts, data);
                        }
                    }
                    else if(!beginFound && !endFound){
                        String ts = sb.toString();
                        if (StringParseUtility.isEmptyOrNull(ts) == false) {
                            handleData("TABLE", ts, data);
                        }
                    }
                }
                
                data.setFileOrUrl(fileOrUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes one section's text by its key to metadata lines, KEY/VALUE blocks, or a delimited
     * table with a header row. Any other key, including SUMMARY and TABLE, is taken as a table
     * name. Each branch prints and swallows its own exceptions.
     */
    private void handleData(String tableKey, String rowStr, DiffData data) {
        BufferedReader br = new BufferedReader(new StringReader(rowStr));
        String line = null;

        if (TABLE_KEY_METADATA.equalsIgnoreCase(tableKey)) {
            try {
                while ((line = br.readLine()) != null) {
                    // Splits at the first "::" and drops one leading #, so "#host::a::b" gives key
                    // host and value a::b. Lines with no "::" or with an empty key are skipped.
                    if (line.indexOf("::") != -1) {
                        String key = line.substring(0, line.indexOf("::"));
                        if (key.startsWith("#")) {
                            key = key.substring(1);
                        }
                        String value = line.substring(line.indexOf("::") + 2);
                        if (StringParseUtility.isEmptyOrNull(key) == false) {
                            data.addMetadata(key, value);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (TABLE_KEY_ADDITIONAL_DATA.equalsIgnoreCase(tableKey)) {
            try {
                Map<String, String> addData = new HashMap<String, String>();
                boolean foundKey = false;
                boolean foundValue = false;
                StringBuffer sb = new StringBuffer();
                String key = null;
                
                while ((line = br.readLine()) != null) {
                    // A KEY: line stores the previous key with the text gathered so far and starts
                    // a new buffer. Only lines after a VALUE: line are gathered, and foundValue is
                    // never reset. For the lines KEY:a, VALUE:, x, KEY:b, VALUE:, y the map is
                    // a=x, b=y.
                    if (line.startsWith("KEY:")) {
                        if(foundKey && key != null){
                            addData.put(key, sb.toString().trim());
                        }
                        foundKey = true;
                        key = line.substring(4);
                        sb = new StringBuffer();
                    } else if (line.startsWith("VALUE:")) {
                        foundValue = true;
                    } else if (foundValue) {
                        sb.append(line).append("\n");
                    }
                }
                
                if(foundKey && foundValue && key != null){
                    addData.put(key, sb.toString().trim());
                }
                
                // The map is passed on even when no key was found.
                data.setDynamicReplacementData(addData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            boolean isSummary = false;
            // Case is ignored, so a table named summary also feeds the summary details from its
            // first data row.
            if ("SUMMARY".equalsIgnoreCase(tableKey)) {
                isSummary = true;
            }

            try {
                DiffTable table = new DiffTable();
                table.setName(tableKey);

                GenericCsvParser gcp = new GenericCsvParser();
                gcp.setSourceData(rowStr);
                gcp.setDelimiter(DELIMITER);

                gcp.process();
                
                List<String> hdrs = gcp.getAllHeaders();
                table.setAllColumnNames(hdrs);
                List<CsvRow> rows = gcp.getAllRows();
                int rCnt = 0;
                SummaryDetails sd = null;
                
                for (CsvRow r : rows) {
                    rCnt++;
                    Map<String, String> pmap = new HashMap<String, String>();
                    List<String> rData = r.getRowData();
                    int i = 0;
                    
                    if(isSummary && rCnt == 1){
                        sd = new SummaryDetails();
                    }
                    
                    // Values are taken by header position, so each row needs at least as many
                    // values as there are headers; a repeated header name keeps its last value in
                    // pmap.
                    for (Iterator<String> hItr = hdrs.iterator(); hItr.hasNext();) {
                        String key = hItr.next();
                        String value = rData.get(i);
                        i++;
                        pmap.put(key, value);
                        
                        if(isSummary && rCnt == 1){
                            sd.addData(key, value, getDataType(key));
                        }
                    }
                    
                    if(isSummary && rCnt == 1){
                        data.setSummaryDetails(sd);
                    }
                    
                    boolean add = false;
                    
                    String rKey = "";
                    //add row
                    if (pmap.size() > 0) {
                        add = true;
                        
                        // When tableKeys is null no row is added, yet the empty table is still
                        // stored below.
                        if(tableKeys != null){
                            
                            // With key columns Host and URL, a row box1,/a gets key "box1 /a", and
                            // a row with only URL=/a gets "NOT_FOUND/a".
                            if (tableKeys.containsKey(tableKey)) {
                                String[] cols = tableKeys.get(tableKey);
                                boolean found = false;
                                for (int k = 0; k < cols.length; k++) {
                                    if (pmap.containsKey(cols[k])) {
                                        rKey += pmap.get(cols[k]) + " ";
                                        found = true;
                                    } else {
                                        // A missing key column adds "NOT_FOUND". If no key column
                                        // is present at all, the row number is added below so
                                        // rows stay distinct, as for a table with no key columns.
                                        rKey += "NOT_FOUND";
                                    }
                                }
                                if (!found) {
                                    rKey += rCnt;
                                }
                            } else {
                                // A table with no configured key columns keys each row by its
                                // 1-based number, such as NOT_FOUND2 for the second row, unless
                                // the row has a column literally named NOT_FOUND.
                                String[] cols = { "NOT_FOUND" };
                                for (int k = 0; k < cols.length; k++) {
                                    if (pmap.containsKey(cols[k])) {
                                        rKey += pmap.get(cols[k]) + " ";
                                    } else {
                                        rKey += "NOT_FOUND" + rCnt;
                                    }
                                }
                            }
                        }
                        else{
                            add = false;
                        }
                        
                        // Trimming drops the trailing space left by the last key column that was
                        // found.
                        if(add){
                            rKey = rKey.trim();

                            DiffRow dr = new DiffRow();
                            dr.setKey(rKey);
                            for (String kk : pmap.keySet()) {
                                dr.addData(kk, pmap.get(kk));
                            }
                            table.addRow(rKey, dr);
                        }
                    }
                }
                
                // The table is stored under its section key even if no row was added.
                data.addTable(tableKey, table);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Gives the type code that SummaryDetails receives for a column; names DataTypeIdentifier does
     * not list get its default code.
     */
    public int getDataType(String columnName){
        return DataTypeIdentifier.getDataType(columnName);
    }

    /**
     * The path is recorded before reading, so a failed read still leaves it as the source while
     * strData keeps its previous content.
     */
    @Override
    public void readFromFile(String filePath) {
        fileOrUrl = filePath;
        try {
            strData = StringParseUtility.readFileAsString(filePath);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void readFromString(String data) {
        strData = data;
    }

    /**
     * As with files, the address is recorded first, and a failed fetch leaves strData unchanged.
     */
    @Override
    public void readFromUrl(String url) {
        fileOrUrl = url;
        try {
            HttpContentReader hcr = new HttpContentReader();
            hcr.setUrl(url);
            strData = hcr.read();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the caller's map itself; a null map means no rows are added to any table.
     */
    @Override
    public void setDetails(Map<String, String[]> tableRowKeyMap) {
        tableKeys = tableRowKeyMap;
    }

    /**
     * Fetches one CSV over HTTP and parses it into a new GenericDiffData with default settings;
     * the result is not kept.
     */
    public static void main(String[] args) {
        try {
            HttpContentReader hcr = new HttpContentReader();
            hcr.setUrl("http://build-server.example/view/Perf%20Beta%20Regression/job/PERFC_TopPages_Staging_Beta/1177/artifact/perf/publish/Top_pages/csv/gc/gc_summary.csv");
            String data = hcr.read();

            CsvDataReader cdr = new CsvDataReader();
            cdr.readFromString(data);
            cdr.setData(new GenericDiffData());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
