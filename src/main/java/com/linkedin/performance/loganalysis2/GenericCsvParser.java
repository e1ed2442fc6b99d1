package com.linkedin.performance.loganalysis2;

import com.linkedin.util.FileInformation;
import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class uses {@link CsvParser} and reads specified data from the comma separated file. The first non-empty, non-comment row is treated as the
 * header row if none of its cells is numeric; otherwise generic column names ("COLUMN 1", "COLUMN 2", ...) are used and that row is kept as data.
 * Lines beginning with a hash symbol (#) are skipped unless {@link GenericCsvParser#setRemoveFirstHash(boolean)} is enabled.
 * You can obtain header information using {@link GenericCsvParser#getAllHeaders()}. You can check if a specific header exists
 * {@link GenericCsvParser#hasColumn(String)}. You can obtain values for a specific header using {@link GenericCsvParser#getColumnData(String)}. Similarly
 * you can obtain values for a specific column number using {@link GenericCsvParser#getColumnData(int)}. You get data for a column at a line number using
 * {@link GenericCsvParser#getDataForColumn(String, CsvRow)} or {@link GenericCsvParser#getDataForColumn(String, int)}. Similarly using index instead of
 * column header can be used using {@link GenericCsvParser#getDataForColumn(int, int)} {@link GenericCsvParser#getDataForColumn(int, CsvRow)}
 * Similar methods exist for other arguments. Overall if expected csv file containing headers is available then the values of header can be accessed just like
 * an array of multi dimensional array. This class currently assumes that data is present on a single line without any line breaks.
 * 
 * @see CsvParser CsvRow
 * 
 */
public class GenericCsvParser {

    private String source = null;
    private String delimiter = ",";
    private int numberOfColumns = -1;
    private Map<String, Integer> positionMap = new HashMap<String, Integer>();
    private CsvParser parser = null;
    private List<CsvRow> rowList = new ArrayList<CsvRow>();
    private boolean allowEmptyCells = true;
    private boolean isProcessed = false;
    private String sourceStr = null;
    private List<String> headers = new ArrayList<String>();

    // by default this is false, if it is true then any line starting with # character will have
    // the # character removed, and then processed
    private boolean removeFirstHash = false;

    public GenericCsvParser(String fileOrUrl, String delimiter) {
        // An empty or null delimiter keeps the default comma.
        if (!StringParseUtility.isEmptyOrNull(delimiter)) {
            this.delimiter = delimiter;
        }
        // A null fileOrUrl throws here. Use the no-argument constructor together with
        // setSourceData for string input.
        this.source = fileOrUrl.trim();
    }

    public GenericCsvParser(String fileOrUrl) {
        this.source = fileOrUrl.trim();
    }

    public GenericCsvParser() {

    }

    public boolean isRemoveFirstHash() {
        return removeFirstHash;
    }

    /**
     * 
     * If removeFirstHash is true then a line like #aaa,bbb,ccc will be parsed as "aaa","bbb","ccc". If removeFirstHash is false then any
     * line starting with # will be ignored.
     * 
     * @param removeFirstHash
     */
    public void setRemoveFirstHash(boolean removeFirstHash) {
        this.removeFirstHash = removeFirstHash;
    }

    public void setDelimiter(String delim) {
        if (!StringParseUtility.isEmptyOrNull(delim)) {
            this.delimiter = delim;
        }
    }

    public void setSourceData(String data) {
        sourceStr = data;
    }

    public boolean isAllowEmptyCells() {
        return allowEmptyCells;
    }

    public void setAllowEmptyCells(boolean allowEmptyCells) {
        this.allowEmptyCells = allowEmptyCells;
    }

    private void addRow(CsvRow cr) {
        if (cr != null) {
            rowList.add(cr);
        }
    }

    /**
     * This method returns <B>true</B> if a column header with specific name exits, <b>false</b> otherwise. Column name is not case sensitive.
     * 
     * @param columnName
     * @return
     */
    public boolean hasColumn(String columnName) {
        columnName = columnName.trim().toUpperCase();
        return positionMap.containsKey(columnName);
    }

    public List<String> getColumnData(String columnName) {
        columnName = columnName.trim().toUpperCase();
        if (positionMap.containsKey(columnName)) {
            int col = positionMap.get(columnName);
            List<String> result = new ArrayList<String>();
            for (CsvRow cr : rowList) {
                String s = cr.getData(col);
                result.add(s);
            }
            return result;
        }
        return null;
    }

    public List<String> getColumnData(int columnNumber) {
        // The column bound comes from the number of distinct header keys, not from
        // numberOfColumns. With duplicate header names the bound shrinks, so valid trailing
        // columns return null.
        if ((columnNumber > ((positionMap.size() - 1))) || columnNumber < 0) {
            return null;
        }
        List<String> result = new ArrayList<String>();
        for (CsvRow cr : rowList) {
            String s = cr.getData(columnNumber);
            result.add(s);
        }
        return result;
    }

    public String getDataForColumn(String columnName, int rowNumber) {
        CsvRow row = getRow(rowNumber);
        columnName = columnName.trim().toUpperCase();
        if (positionMap.containsKey(columnName) && row != null) {
            int col = positionMap.get(columnName);
            return row.getData(col);
        }
        return null;
    }

    public List<String> getAllHeaders() {
        return headers;
    }

    public Map<String, Integer> getHeaderInformation() {
        return positionMap;
    }

    public String getDataForColumn(int columnNumber, int rowNumber) {
        CsvRow row = getRow(rowNumber);
        if (columnNumber <= ((positionMap.size() - 1)) && columnNumber >= 0 && row != null) {
            return row.getData(columnNumber);
        }
        return null;
    }

    public String getDataForColumn(String columnName, CsvRow row) {
        columnName = columnName.trim().toUpperCase();
        if (positionMap.containsKey(columnName) && row != null) {
            int col = positionMap.get(columnName);
            return row.getData(col);
        }
        return null;
    }

    public String getDataForColumn(int columnNumber, CsvRow row) {
        if (columnNumber <= ((positionMap.size() - 1)) && columnNumber >= 0 && row != null) {
            return row.getData(columnNumber);
        }
        return null;
    }

    public int getNumberOfColumns() {
        return numberOfColumns;
    }

    public int getNumberOfRows() {
        return rowList.size();
    }

    public List<CsvRow> getAllRows() {
        return rowList;
    }

    /**
     * Only the upper bound is checked, so a negative rowNumber reaches List.get and throws.
     */
    public CsvRow getRow(int rowNumber) {
        if (rowNumber > ((rowList.size() - 1))) {
            return null;
        }
        return rowList.get(rowNumber);
    }

    private String removeFirstHashFromString(String str) {
        if (!removeFirstHash) {
            return str;
        }
        if (str.startsWith("#")) {
            return str.substring(1);
        }
        return str;
    }

    /**
     * This reads the source once. Later calls return at once, even after setSourceData or
     * setDelimiter, so any configuration must be set before the first call.
     */
    public void process() throws Exception {
        if (isProcessed) {
            return;
        }
        isProcessed = true;
        parser = new CsvParser(delimiter);
        parser.setAllowedEmptyCells(allowEmptyCells);
        ParsePosition pp = new ParsePosition();
        LogDataReader reader = null;
        FileInformation fi = new FileInformation(source, -1L, -1L);
        List<FileInformation> l = new ArrayList<FileInformation>();
        l.add(fi);
        boolean isHeaderSet = false;
        // Inline data set with setSourceData takes priority over the file or URL given to the
        // constructor. When neither is given, source is null and this throws.
        if (sourceStr != null) {
            reader = new StringDataReader(sourceStr);
        } else if (source.startsWith("http:") || source.startsWith("https:")) {
            reader = new HttpDataReader(l);
        } else {
            reader = new FileDataReader(l);
        }
        String line = null;
        int cnt = 0;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (StringParseUtility.isEmptyOrNull(line)) {
                continue;
            }
            // The leading hash is stripped before the comment check, so with removeFirstHash
            // enabled "#a,b" becomes "a,b" and is kept. Only a line starting with "##" is still
            // skipped, because one hash remains after stripping.
            line = removeFirstHashFromString(line);
            if (line.startsWith("#")) {
                continue;
            }

            if (!isHeaderSet) {
                isHeaderSet = true;
                // The header row is split with String.split, which treats the delimiter as a
                // regular expression, while later rows go through CsvParser. A delimiter such as
                // "|" or "." therefore splits the header differently from the data rows.
                String[] strs = line.split(delimiter);
                numberOfColumns = strs.length;
                // A header row is consumed here and never stored as data. A row with any numeric
                // cell is kept, so with a numeric first row data row 1 is that same line.
                if (possibleHeaders(strs)) {
                    for (int i = 0; i < strs.length; i++) {
                        headers.add(strs[i].trim());
                        // Header keys are upper-cased so that every lookup by name, which also
                        // trims and upper-cases, is case-insensitive. If two headers differ only
                        // in case, the later one wins the map entry, while headers keeps both.
                        positionMap.put(strs[i].trim().toUpperCase(), i);
                        pp.addPosition(i, new int[] { i });
                    }
                    parser.addPatternAndParsePosition(null, pp);
                    parser.init();
                    continue;
                } else {
                    for (int i = 0; i < strs.length; i++) {
                        headers.add("COLUMN " + (i + 1));
                        positionMap.put("COLUMN " + (i + 1), i);
                        pp.addPosition(i, new int[] { i });
                    }
                    parser.addPatternAndParsePosition(null, pp);
                    parser.init();
                    if (parser.matches(line)) {
                        cnt++;
                        List<String> dat = parser.getAllParsedValues();
                        CsvRow cr = new CsvRow();
                        // Row indexes count accepted data rows from 1. Lines that CsvParser
                        // rejects do not advance cnt.
                        cr.setRowIndex(cnt);
                        cr.setRowData(dat);
                        this.addRow(cr);
                    }
                    continue;
                }
            }
            if (parser.matches(line)) {
                cnt++;
                List<String> dat = parser.getAllParsedValues();
                CsvRow cr = new CsvRow();
                cr.setRowIndex(cnt);
                cr.setRowData(dat);
                this.addRow(cr);
            }
        }
    }

    /**
     * A row counts as a header only when no cell parses as a double. For example, "name,time" is a
     * header, while "name,12" is data because "12" parses.
     */
    private boolean possibleHeaders(String[] strs) {
        for (String s : strs) {
            try {
                Double.parseDouble(s.trim());
                return false;
            } catch (Exception e) {
                ;
            }
        }
        return true;
    }

    public static void main(String[] args) {
        try {
            GenericCsvParser gcp = new GenericCsvParser("/Users/sampleuser/dd/callgraph_results.csv");
            gcp.process();
            List<CsvRow> l = gcp.getAllRows();
            for (CsvRow cr : l) {
                System.out.println(cr);
            }
            List<String> col = gcp.getColumnData("Frame0");
            System.out.println(col);
            System.out.println(gcp.getDataForColumn(1, 5));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
