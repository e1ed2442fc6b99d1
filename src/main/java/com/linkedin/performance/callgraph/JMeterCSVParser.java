/*
 * Reads a comma-separated results file, skips a fixed header of seven lines, and maps each row's
 * first column to its third column as an integer count. It keeps a running sum of those counts as
 * it goes. The constructor only checks that the file exists; parseJMeterCSV does the reading, and
 * getTotalPageHits afterwards returns the sum it built.
 */
package com.linkedin.performance.callgraph;

import com.linkedin.util.StringParseUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * JMeter CSV file parser
 *
 */
public class JMeterCSVParser {
    /**
     * The file given to this instance's constructor; it is the one this instance parses.
     */
    private File jMeterCSV = null;
    private static int numRowsToSkip = 7; // Skip the first 7 lines in the file
    private static final String COMMA_DELIM = "[\\,]";
    
    /**
     * This is never reset, so a second parseJMeterCSV call on the same instance adds the file's
     * counts again.
     */
    private int totalPageHits = 0;
    
    public int getTotalPageHits() {
		return totalPageHits;
	}

	public JMeterCSVParser(File jMeterCSVfile) throws FileNotFoundException
    {
        if(jMeterCSVfile.exists()){
                jMeterCSV = jMeterCSVfile;
        }else {
            throw new FileNotFoundException("jMeter CSV not found in the path specified:"+jMeterCSVfile.getAbsolutePath());
        }
    }

    /**
     * Parse JMeter CSV
     */
    public HashMap parseJMeterCSV() throws IOException {
    	
            String nextLine;
            HashMap<String,Integer> pageCountMap = new HashMap<String,Integer>();
            
            BufferedReader in = null;
            try {
                    in =
                            new BufferedReader(new FileReader(jMeterCSV));
                    
                    //Skip file header lines 
                    for(int i=0; i<numRowsToSkip; i++){
                    	// A file shorter than the header fails here, and the outer IOException
                    	// handler replaces this message with the generic read error.
                    	String discard = in.readLine();
                    	if (null == discard) {
                			throw new IOException("Not enough lines in file");
                		}
                    }
                    
                    while ((nextLine = in.readLine()) != null) {
                        //Lines beginning with the comment character "#" are ignored.
                        if (!StringParseUtility.isEmptyOrNull(nextLine) && !nextLine.trim().startsWith("#")){
                        	// Splits on every comma, so a quoted field that contains a comma
                        	// shifts the third column.
                        	String[] columns = nextLine.split(COMMA_DELIM);
                        	try {
                				// Parses through Float and truncates, so "12.7" counts as 12; a
                				// bad value is only printed here, and the same parse on the next
                				// line then throws, which ends the whole parse.
                				totalPageHits += new Float(columns[2])
                						.intValue();
                			} catch (Exception e) {
                				System.err.println(e);
                			}
                        	// A page name seen twice keeps only its last count in the map, though
                        	// the total includes both rows.
                        	pageCountMap.put(columns[0],new Float(columns[2]).intValue());
                        }
                    }
            } catch (IOException ioe) {
                System.err.println("Error trying to read CSV");
                throw new IOException("Error trying to read CSV");
            } catch (NumberFormatException nfe) {
                System.err.println("No Number exists in count column");
                throw new IOException("No Number exists in count column");
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            System.out.println("PageCountMap :" + pageCountMap);
            System.out.println("Total page hits :" + getTotalPageHits());
            return  pageCountMap;
    }

    public static void main(String[] args){
        System.out.println("Parsing JMeter CSV");
        try {
            JMeterCSVParser parser = new JMeterCSVParser(new File("perf_test.csv"));
            HashMap urlCountMap = parser.parseJMeterCSV();
            System.out.println(urlCountMap);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
