/*
 * Reads a call-graph CSV and totals a number per service for each page key. The header row locates
 * the "Frame0" column, and each data row's page key is the text after "pk:" in that column. Every
 * non-blank column after it names a service, taken as the text between "rpc:" and the first dot.
 * The row's first column is parsed as a float and added to each such service's total.
 * getPKServiceMap must run before the set getters, which return null until it fills them.
 */
package com.linkedin.performance.callgraph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class CallgraphCSVParser {
	private File callGraphCSV = null;
	
	SortedSet<String> pagekeySet = null;
	SortedSet<String> serviceSet = null;
	
	
	private static final String	PK_COL_HEADER = "Frame0";
	/**
	 * Regex for a single comma, so every comma starts a new field.
	 */
	private static final String COMMA_DELIM = "[\\,]";
	private static final String PK_STR = "pk:";
	private static final String RPC_STR = "rpc:";
	private static final String DOT = ".";
	
	/**
	 * Fails fast when the file does not exist at construction time.
	 */
	public CallgraphCSVParser(File callGraphCSVFile) throws FileNotFoundException{
		if(callGraphCSVFile.exists()){
			callGraphCSV = callGraphCSVFile;
		} else {
			throw new FileNotFoundException("CallGraph CSV not found in the path specified");
		}
		
	}
	
	public HashMap getPKServiceMap(){
		HashMap<String, HashMap<String, Float>> callgraphMap = new HashMap<String, HashMap<String,Float>>();
		try{
			if(callGraphCSV.exists()){
				System.out.println("File exists");
				BufferedReader in = new BufferedReader(new FileReader(callGraphCSV));
				String firstLine = null;
				firstLine = in.readLine();
				int pKColIndex = getPKColIndex(firstLine);
				getTotalColumns(firstLine);
				
				String nextLine = null;
				while((nextLine=in.readLine())!=null){
					String[] columns = nextLine.split(COMMA_DELIM);
					String currentPageKey = columns[pKColIndex].substring(columns[pKColIndex].indexOf(PK_STR)+PK_STR.length());
					if(!callgraphMap.containsKey(currentPageKey)){
						callgraphMap.put(currentPageKey, new HashMap<String,Float>());
					}
					HashMap map = callgraphMap.get(currentPageKey);
					// Service columns start right after the page-key column.
					ArrayList<String> serviceNames = getAllServiceNames(columns, pKColIndex+1);
					// A service named twice in one row is added twice.
					for(String svc : serviceNames){
						if(map.containsKey(svc)){
							float preCount = (Float) map.get(svc);
							// Counts accumulate across rows, e.g. counts 3 and 4 for page key home
							// and service x give 7.0.
							map.put(svc, preCount+new Float(columns[0]));
						} else
							map.put(svc, new Float(columns[0]));
					}
				}
				in.close();
				System.out.println("========================================================"+callgraphMap);
			}else {
				System.err.println("CallGraph CSV does not exist. Stopping execution");
				System.exit(1);
			}
		} catch(IOException ioe){
			ioe.printStackTrace();
		}
		// The sets are filled even after an IOException, from whatever rows were read before it.
		populateSets(callgraphMap);
		return callgraphMap;
	}
	
	private void populateSets(HashMap<String, HashMap<String,Float>> callgraphMap){
		serviceSet = new TreeSet<String>();
		// Both sets use natural string order; the service set is the union of services over all
		// page keys.
		pagekeySet = new TreeSet<String>(callgraphMap.keySet());
		for(String s : pagekeySet){
			Set set = callgraphMap.get(s).keySet();
			serviceSet.addAll(set);
		}
	}
	
	public SortedSet<String> getPagekeySet(){
		return pagekeySet;
	}
	
	public SortedSet<String> getServiceSet(){
		return serviceSet;
	}
	
	/**
	 * Returns the zero-based index of the first header equal to Frame0. If none matches, the loop
	 * leaves the index at the last column.
	 */
	private  int getPKColIndex(String firstRecord){
		int colIndex = -1;
		System.out.println("Line :"+firstRecord);
			String[] split = firstRecord.split(COMMA_DELIM);
			System.out.println("Length"+split.length);
			
			for(String s : split){
				colIndex++;
				if(s.equals(PK_COL_HEADER)){
					
					return colIndex;
				}
					
			}
			System.out.println();
		return colIndex;
	}
	
	private  int getTotalColumns(String firstRecord){
		int colIndex = -1;
			String[] split = firstRecord.split(COMMA_DELIM);
		return split.length;
	}
	
	
	/**
	 * Null or blank cells are skipped; a cell "rpc:profile.get" yields "profile".
	 */
	private   ArrayList<String> getAllServiceNames(String[] columns, int firstSvcColumnPosition){
		ArrayList<String> serviceNames = new ArrayList<String>();
		for(int colPos = firstSvcColumnPosition; colPos < columns.length; colPos++){
		String currCol = columns[colPos];
		if(null!=currCol && !(currCol.trim()).equals("")){
		String serviceName = currCol.substring(currCol.indexOf(RPC_STR)+RPC_STR.length(),
													currCol.indexOf(DOT));
		serviceNames.add(serviceName);
		}
		}
		return serviceNames;
	}
	
	/**
	 * Reads callgraph_results.csv from the working directory and prints both sets and their sizes.
	 */
	public static void main (String[] args){
		System.out.println("Parsing the CSV");
		try{
			CallgraphCSVParser csvParser = new CallgraphCSVParser(new File("callgraph_results.csv"));
			csvParser.getPKServiceMap();
			System.out.println("--------------");
			System.out.println(csvParser.getPagekeySet());
			System.out.println("Pagekeyset Size:"+csvParser.getPagekeySet().size());
			System.out.println("--------------");
			System.out.println(csvParser.getServiceSet());
			System.out.println("Serviceset Size:"+csvParser.getServiceSet().size());
		} catch (Exception e){
			e.printStackTrace();
		}
		
	}
}
