/*
 * Parses a text dump of named tables into a DiffData. A caller loads the text with readFromFile,
 * readFromUrl or readFromString, may set per-table row key columns with setDetails, then calls
 * setData. setData splits the text into blocks between BEGIN:name and END:name lines and hands
 * each block to handleData. handleData turns each ROW line into a DiffRow keyed by the configured
 * columns and adds the finished DiffTable to the data, except for a table named Result Info, whose
 * cells become metadata instead. The loaded text, the key map and the source path stay in fields
 * between these calls.
 */
package com.linkedin.performance.diff;

import com.linkedin.performance.fetcher.HttpLogFetcher;
import com.linkedin.util.StringParseUtility;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StagingDataReader implements InputDataReader
{
    /**
     * Raw text from the last readFrom call; setData parses nothing while it is null or empty, and
     * a failed file or URL read leaves the earlier value in place.
     */
    private String strData = null;
    
    // BEGIN:threads
    private static final String BEGIN = "^BEGIN:(.*)$";
    /**
     * Matched against trimmed lines, so spaces before BEGIN are allowed; group 1, trimmed, becomes
     * the table name.
     */
    private static final Pattern beginPatt = Pattern.compile(BEGIN);
  
    // END:threads
    private static final String END = "^END:(.*)$";
    /**
     * Checked only while a block is open; the name after END: is not compared with the open
     * block's name.
     */
    private static final Pattern endPatt = Pattern.compile(END);
    
    // ROW::#:TEXT_VALUE::::THREAD_NAME::#:UNCPU::::12789680::#:NICE::0::#:SYS::::16000::#:USAGE::-9.323509863797882E-7::#:USER::::71000::#:WAIT::::0
    private static final String ROW = "ROW::#:";
    private static int ROW_LENGTH = ROW.length();
    /**
     * String.split treats these as regular expressions, but neither holds a special character, so
     * they match literally: "A::1:#:B::2" splits into "A::1" and "B::2", and then into the pairs
     * A=1 and B=2.
     */
    private static final String DELIMITER = ":#:";
    private static final String KEY_VALUE_SEPARATER = "::";
    
    /**
     * Maps a table name to the ordered columns whose values form each row's key; tables absent
     * from the map get keys from the row number instead. setDetails replaces the whole map, and a
     * null map stops rows being added.
     */
    private Map<String, String[]> tableKeys = new HashMap<String, String[]>();
    /**
     * Path or URL of the last file or URL read, passed to the data by setData; readFromString
     * leaves it unchanged.
     */
    private String fileOrUrl = null;
    
    /**
     * Names of the tables handed to the data, in parse order; Result Info is not listed.
     */
    private List<String> allTables = new ArrayList<String>();
    
    @Override
    public void setDelimiter(String delimiter) 
    {
        // The delimiters are fixed constants, so the argument is ignored.
        return;
    }

    @Override
    public void setData(DiffData data)
    {
        try 
        {
            if(data != null) 
            {
                // Parsing runs only for GenericDiffData and non-empty text, but the source path
                // below is still set for any non-null data.
                if(!(StringParseUtility.isEmptyOrNull(this.strData)) && (data instanceof GenericDiffData)) 
                {
                    BufferedReader br = new BufferedReader(new StringReader(this.strData));
                    String line = null;
                    
                    String tStr = "";
                    boolean beginFound = false;
                    // Starts true so that the first BEGIN, with nothing collected yet, is not
                    // reported as improper.
                    boolean endFound = true;
                    String tableKey = "";
                    while((line = br.readLine()) != null) 
                    {
                        Matcher bMat = beginPatt.matcher(line.trim());
                        if(bMat.find()) 
                        {
                            // A new BEGIN flushes the previous block only if its END was seen; a
                            // block that is still open is printed and dropped.
                            if(endFound) 
                            {
                                if(!("".equals(tStr.trim()))) 
                                {
                                    this.handleData(tableKey, tStr, data);
                                }
                            }
                            else 
                            {        
                                System.out.println("Improper table data being ignored: " + tStr);
                            }
                            
                            tableKey = bMat.group(1).trim();
                            beginFound = true;
                            endFound = false;
                            tStr = "";
                        }
                        else if(beginFound) 
                        {
                            // Reached only inside an open block; lines before the first BEGIN or
                            // between an END and the next BEGIN are skipped.
                            Matcher eMat = endPatt.matcher(line.trim());
                            
                            if(eMat.find()) 
                            {
                                // A closed block is not parsed yet; its text waits in tStr until
                                // the next BEGIN or the end of input.
                                beginFound = false;
                                endFound = true;                                
                            }
                            else 
                            {
                                tStr += line + "\n";
                            }                            
                        }
                    }
                    
                    // The last block is parsed whether or not its END line was seen.
                    if(!("".equals(tStr.trim()))) 
                    {
                        this.handleData(tableKey, tStr, data);
                    }
                }
                
                data.setFileOrUrl(this.fileOrUrl);
            }
        }
        catch(Exception e) 
        {
            // Any failure stops parsing; tables already handed over stay in the data.
            e.printStackTrace();
        }
    }

    /**
     * this parses the list of rows and populates the data struct
     * @param tableKey
     * @param rowStr
     * @param data
     */
    private void handleData(String tableKey, String rowStr, DiffData data)
    {
        BufferedReader br = new BufferedReader(new StringReader(rowStr));
        String line = null;
        
        // A fresh table is built on each call, so two blocks with the same name produce two
        // DiffTable objects passed to addTable under one name.
        DiffTable table = new DiffTable();
        table.setName(tableKey);
        // Column names in the order they first appear in the rows.
        List<String> colNames = new ArrayList<String>();
        table.setAllColumnNames(colNames);
                
        // Counts every ROW line, including ones that yield no pairs, so a fallback key's number is
        // the row's position among the block's ROW lines.
        int rCnt = 0;
        try 
        {
            while((line = br.readLine()) != null) 
            {
            	line = line.trim();
                if(line.startsWith(ROW))
                {
                    rCnt++;
                    line = line.substring(ROW_LENGTH);
                    
                    Map<String, String> pmap = new HashMap<String, String>();
                    String[] pairs = line.split(DELIMITER);
                    
                    for(int i=0; i<pairs.length; i++) 
                    {
                        // Only pairs that split into exactly two parts are kept: "X::5" gives X=5,
                        // while "X::::5" splits into three parts and "X::" into one, and both are
                        // dropped.
                        String[] kv = pairs[i].split(KEY_VALUE_SEPARATER);
                        
                        if(kv.length == 2) 
                        {
                            pmap.put(kv[0].trim(), kv[1].trim());
                            if(!colNames.contains(kv[0].trim()))
                            {
                                colNames.add(kv[0].trim());
                            }
                        }
                    }
                    
                    boolean add = false;
                    String rKey = "";
                    
                    // A ROW line with no usable pair adds nothing, although it still advanced
                    // rCnt.
                    if(pmap.size() > 0) 
                    {
                        add = true;
                            
                        if(this.tableKeys != null) 
                        {
                            if(this.tableKeys.containsKey(tableKey)) 
                            {
                                String[] cols = this.tableKeys.get(tableKey);
                                boolean found = false;
                                for(int k=0; k<cols.length; k++) 
                                {
                                    if(pmap.containsKey(cols[k])) 
                                    {
                                        // The row key is the configured column values joined by
                                        // spaces, for example columns {THREAD_NAME} give "main". A
                                        // missing column appends "NOT_FOUND" with no space after
                                        // it, and a row with no key column at all also gets its
                                        // row number. The key is trimmed before use.
                                        rKey += pmap.get(cols[k]) + " ";
                                        found = true;
                                    }
                                    else 
                                    {
                                        rKey += "NOT_FOUND";
                                    }
                                }
                                if(!found)
                                {
                                    rKey += rCnt;
                                }
                            }
                            else 
                            {
                                // if no key is defined try getting from columns? - this is most likely erroneous
                                String[] cols = {"NOT_FOUND"};
                                for(int k=0; k<cols.length; k++) 
                                {
                                    if(pmap.containsKey(cols[k])) 
                                    {
                                        rKey += pmap.get(cols[k]) + " ";
                                    }
                                    else 
                                    {
                                        // Without a configured key, each row's key is NOT_FOUND
                                        // plus its row number, for example NOT_FOUND3 for the
                                        // third ROW line, unless the row has a column literally
                                        // named NOT_FOUND.
                                        rKey += "NOT_FOUND" + rCnt;
                                    }
                                }
                            }
                        }
                        else // table keys are not defined - so let's not add
                        {
                            // Only when setDetails was given null: no rows are added, but the
                            // empty table is still registered below.
                            add = false;
                        }
                            
                        if(add) 
                        {
                            rKey = rKey.trim();
                            DiffRow dr = new DiffRow();
                            dr.setKey(rKey);
                            for(String kk : pmap.keySet()) 
                            {
                                dr.addData(kk, pmap.get(kk));
                            }
                            // The row holds every parsed pair, key columns included.
                            table.addRow(rKey, dr);
                        }                           
                    }
                }
                else 
                {
                    // Blank lines inside a block also land here, since they do not start with the
                    // ROW prefix.
                    System.out.println("UNEXPECTED: " + line);
                }
            }
        }
        catch(Exception e) 
        {
            // A failure stops reading further rows, yet the table is still registered below with
            // the rows read so far.
            e.printStackTrace();
        }
        
        // Compared case-insensitively, this table is never added as a table; each cell of each row
        // becomes metadata under its column name, so rows that share a column name reuse the same
        // metadata key.
        if("Result Info".equalsIgnoreCase(tableKey)) // handle result info data 
        {
            Map<String, DiffRow> rMap = table.getAllRows();
            
            if (rMap != null)
            {
                for (String str : rMap.keySet())
                {
                    DiffRow dRow = rMap.get(str);
                    
                    if (dRow != null)
                    {
                        Map<String, DiffRowData> drData = dRow.getAllDiffRowData();
                        
                        if (drData != null)
                        {
                            for (String dKey : drData.keySet())
                            {
                                DiffRowData dRd = drData.get(dKey);
                                
                                if (dRd != null)
                                {
                                    data.addMetadata(dKey, dRd.getData());
                                }
                            }
                        }
                    }
                }
            }
        }
        else 
        {
            allTables.add(tableKey);
            data.addTable(tableKey, table);            
        }
    }

    @Override
    public void readFromFile(String filePath) 
    {
        // The path is recorded before reading, so it is passed to the data even if the read fails.
        this.fileOrUrl = filePath;
        try
        {
            this.strData = StringParseUtility.readFileAsString(filePath);
        }
        catch(Exception e) 
        {
            e.printStackTrace();
        }
    }

    @Override
    public void readFromString(String content) 
    {
        // Leaves fileOrUrl as it was, so setData reports the path or URL read last, or null.
        this.strData = content;
    }

    @Override
    public void readFromUrl(String url)
    {
        // The URL is recorded before fetching, so it is passed to the data even if the fetch
        // fails.
        this.fileOrUrl = url;
        try 
        {
            HttpLogFetcher hlf = new HttpLogFetcher();
            
            this.strData = hlf.fetch(url);
        }
        catch(Exception e) 
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setDetails(Map<String, String[]> tableRowKeyMap)
    {
        // Must run before setData to affect row keys; the map reference is stored as given, and
        // null disables adding rows.
        this.tableKeys = tableRowKeyMap;
    }

    public List<String> getAllTableNames() 
    {
        return null;
    }
}
