/*
 * Dumps the distinct values of chosen columns from a database table into a comma-separated file
 * that starts with a header row. main passes fixed connection, table, column and output path
 * values to createTestDataFile, which joins the column names, builds the query, loads the Oracle
 * JDBC driver, runs the query and writes one line per row. Checked errors are caught and their
 * stack traces printed, and nothing is returned or rethrown to the caller.
 */
package com.linkedin.performance.utils.rules;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DbDumpUtil
{

	public static void main(String[] args)
	{
		String url = "jdbc:oracle:thin:USER/PASSWORD@dbhost.example:1521:DB";
		String[] cols = {"CONTRACT_ID"}; 
		String table = "cap.contracts";
		String file = "/export/home/tester/cap_ds_test_data/contracts.csv";
		
		createTestDataFile(url,table,cols,file);
	}
	
	public static void createTestDataFile(String url, String table, String[] col_list, String file) 
	{
		Connection connection = null;
		
		try
		{
			String driverName = "oracle.jdbc.driver.OracleDriver";
			String str_col_list = null;
			String sql = null;
			
			// Joins the trimmed names with commas, so {" A ", "B"} gives "A,B". An empty array
			// leaves the list null.
			for (int i=0 ;i<col_list.length; i++)
			{
				if (i < 1) str_col_list = col_list[i].trim();
				else str_col_list += "," + col_list[i].trim();
			}
			
			// An empty column array or a null table ends here. The catch below prints only the
			// stack trace.
			if (str_col_list == null || table == null) throw new DbDumpException(" DbDump ERROR : Invalid Col_list or table name");
		
			// Column and table names are concatenated straight into the SQL, so they must be valid
			// identifiers. With several columns this reads "distinct A,B".
			sql = "SELECT distinct "+str_col_list+" FROM " + table ;			
			Class.forName(driverName);
			connection = DriverManager.getConnection(url);
			System.out.println(" Connected to the DB");			
			Statement stmt = connection.createStatement();
			ResultSet results = stmt.executeQuery(sql);
			if(results !=null) System.out.println(" Got Results");
		
			BufferedWriter bw = new BufferedWriter(new FileWriter(new File(file)));
			bw.append(str_col_list);
			bw.append("\n");
			bw.flush();
			
			while (results.next()) 
			{
				// JDBC columns are 1-based, so j runs from 1 to n, and only the first value lacks
				// a leading comma. A SQL NULL is written as the text "null".
				for (int j=1; j<=col_list.length; j++)
				{
					if (j<2) bw.append(results.getString(j));
					else bw.append("," + results.getString(j));
				}
				bw.append("\n");
				bw.flush();
			}
		
			bw.close();
		} 
		catch(ClassNotFoundException e) 
		{
			System.out.println(" ERROR");
			e.printStackTrace();
	    } 
		catch (SQLException e) 
		{
			System.out.println(" ERROR");
			e.printStackTrace();
		}
		catch (DbDumpException de)
        {
			de.printStackTrace();
         }
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}	

	}
	
}
