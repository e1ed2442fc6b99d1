package com.linkedin.performance.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;


/**
 * This class is used to generate the grant access entries for the test members used in testing.
 * 
 * Steps to run this.
 * 1. Filename to get the member id details needs to be provided.
 * 2. Number of members for which the access is needed to be given is provided.
 * 
 */

public class ProcessConnectCSVFile {
	
    /**
     * The main method.
     *
     * @param args the arguments
     */
    public static void main(String[] args) {

    	//Process the key file.
    	ProcessConnectCSVFile.getIds("/Users/someuser/2FORCHECKIN/trunk/tests/Login.csv",100,0);
    	ProcessConnectCSVFile.getIds("/Users/someuser/work/oracle_sql/key.csv",63,0);
    	// Here the third column is taken from at most 60 lines.
    	List connectList = ProcessConnectCSVFile.getIds("/Users/someuser/work/oracle_sql/consumer.csv",60,2);
    	generateKeyFile(connectList, "/Users/someuser/work/oracle_sql/connect_keys_test.csv");
    }


    /**
     * Generate key file.
     *
     * @param keyList the key list
     * @param filename the filename
     */
    public static void generateKeyFile(List keyList, String filename)
    {
    	File outFile = new File (filename);
    	BufferedWriter writer = null;
    	Iterator keyItr = keyList.iterator();
    	try
    	{
    	writer = new BufferedWriter(new FileWriter(outFile));
    	while(keyItr.hasNext())
    	{
    		writer.write((String)keyItr.next());
    		writer.write("\n");
    	}
    	writer.flush();
    	// Close is skipped on a write error, which can leave the file handle open and the output
    	// truncated.
    	writer.close();
    	}
    	catch(IOException e)
    	{
    		e.printStackTrace();
    	}
    	
    	
    }
    
    /**
     * Generate grant access.
     *
     * @param filename the filename
     * @param users the users
     * @param keys the keys
     */
    public static void generateGrantAccess(String filename, List users, List keys)	
	{
    	File outFile = new File (filename);
    	Object[] usrAry = users.toArray();
    	Object[] keyAry = keys.toArray();
    	BufferedWriter writer = null;
    	try
    	{
    	writer = new BufferedWriter(new FileWriter(outFile));
    	String userID = null;
    	String keyID = null;
    	for(int i = 0; i < usrAry.length; i++)
    	{
    		userID = (String)usrAry[i];
    		for(int j=0; j < keyAry.length; j++)
    		{
    			keyID = (String)keyAry[j];
    			// One line per user and key pair, so 3 users and 2 keys give 6 lines; the appended
    			// indices i and j keep token values distinct even when ids repeat.
    			System.out.println( keyID+","+userID+", token_"+keyID+userID+i+j+", tokensecret_"+keyID+userID+i+j+", 0, 1, callbackURL" );
    			writer.write(keyID+","+userID+", token_"+keyID+userID+i+j+", tokensecret_"+keyID+userID+i+j+", 0, 1, callbackURL");
    			writer.write("\n");
    		}
    	}
    	writer.flush();
    	writer.close();
    	
    	}
    	catch (IOException e)
    	{
    		e.printStackTrace();
    	}
    	
	}
	
    
    
    /**
     * Gets the member ids. Need to get a list of ids.
     *
     * @param filename the filename
     * @param count the count
     * @param index the column index to take from each line
     * @return the member ids
     */
    public static List getIds(String filename, int count, int index)
    {
    	ArrayList<String> usrList = new  ArrayList<String> ();
    	// The counter starts at 1, so count 100 stops after the 100th line; a count of 0 or less
    	// reads the whole file.
    	int cnt = 1;
    	try
    	{
    	FileInputStream fstream = new FileInputStream(filename);
    	  // Get the object of DataInputStream
    	  DataInputStream in = new DataInputStream(fstream);
    	  BufferedReader br = new BufferedReader(new InputStreamReader(in));
    	  String strLine;
    	  //Read File Line By Line
    	  while ((strLine = br.readLine()) != null)   {
    	  // Print the content on the console
    		  String [] ary = strLine.split(",");
    		  // A line with fewer fields than index+1 throws here; the catch then returns the ids
    		  // gathered so far rather than failing.
    		  System.out.println(ary[index]);
    		  // The field is stored unquoted but untrimmed, so spaces after commas stay part of
    		  // the id.
    		  usrList.add(ary[index]);
    		  if(count > 0 && cnt >= count)
    		  {
    			  break;
    		  }
    		  cnt++;
    	  }
    	  in.close();
    	  return usrList;
    	}
    	catch(Exception e)
    	{
    		System.err.println("Error: " + e.getMessage());
    	}
    	return usrList;
    	
    }
    
    
}
