package com.linkedin.performance.utils;

import com.linkedin.util.StringParseUtility;

import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * This class is used to fetch the memberIds used in the DB.
 * 
 * As the table from which theses ids have to fetched is very large, a single query will return a huge dataset. To avoid this,
 * this class splits the dataset into smaller chunks depending on the range of memberids.
 * 
 * It runs one query per range of 1 million ids and writes the ids of that range to the output file,
 * then executes the next query for the next 1 million and so on.
 * 
 * This is just in a single thread.
 * 
 */

public class MemberIdFetcher 
{
	/**
	 * The db user.
	 */
	private String	dbUser		= null;
	
	/**
	 * The db password.
	 */
	private String	dbPasswd	= null;
	
	/**
	 * The db url.
	 */
	private String	dbUrl		= null;
	
	/** The driver. */
	private static final String _driver = "oracle.jdbc.driver.OracleDriver";
	
	/**
	 * The maximum number of member ids taken from each range of one million.
	 */
	private static int memberPerMillion = 100000;
	
	/**
	 * This is one million. This is used as a step to get 1 million id at a time using a single query.
	 */
	private static final int MILLION = 1000000;
	
	/**
	 * The maxMemberId is 24 million.
	 * This value is needed for iterating through the loop.
	 */
	private static int maxMemberId = 24000000 ;
	
	/**
	 * This is the number of iterations for which the loop will run for query execution for all the db.
	 * As we are getting 1 million records with a single query, this loop count is = maxMemberId / 1000000.
	 * 
	 */
	private static int loopCount = maxMemberId / MILLION ;
	
	// static block to load the oracle jdbc driver
	static {
		try 
		{
			Class.forName(_driver);
		} catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Instantiates a new member id fetcher.
	 * Constructor To initialize the userName, passwd and the url to connect to the DB.
	 *
	 * @param user the user
	 * @param pwd the pwd
	 * @param url the url
	 */
	public MemberIdFetcher(String user, String pwd, String url)
	{
		dbUser = user;
		dbPasswd = pwd;
		dbUrl = url;
	}
	
	/**
	 * Fetch member ids and load them in the file provided.
	 * The fetching runs in a loop of 1 million at one shot. In order to avoid high latency in RDMBS or some timeouts, this 
	 * is a cautious approach to execute the query. 
	 *
	 * @param outputFileName the output file name
	 */
	public void fetchMemberIds(String outputFileName) throws Exception 
	{
		Writer writer = StringParseUtility.getWriterToFile(StringParseUtility.createFile(outputFileName), false);
		
		int beginNum = 0;
		int finalNum = 0;
		// With 24000000 and a step of 1000000 this runs 24 queries, covering ids up to 24000000
		// only.
		for (int i = 0; i < loopCount; i++)
		{
			beginNum = finalNum;
			finalNum = beginNum + MILLION;
			// Both bounds are exclusive, so ids that are exact multiples of one million (0,
			// 1000000, 2000000, ...) are never fetched.
			String query = "select member_id from member2.member_account where member_id > "+ beginNum + " and member_id < "+ finalNum;
			// The writer is never closed here; the output relies on the flush inside each query.
			processQuery(query, writer);
		}
	}
	
	/**
	 * Process query. 
	 * 
	 * This method is invoked for every query fetching the records of one range of 1 million ids
	 * and dumps up to memberPerMillion of them to the file provided through writer.
	 *
	 * @param query the query
	 * @param writer the writer
	 */
	private void processQuery(String query, Writer writer) throws Exception
	{
		
		System.out.println("Exceuting Qury: " + query);
		Connection conn = null;
		Statement statement = null;
		ResultSet rset = null;
		try
		{

			// A new connection is opened and closed for every range, trading connection cost for
			// short-lived queries.
			conn = createConnection(dbUrl, dbUser, dbPasswd);
			statement = conn.createStatement();
			rset = statement.executeQuery(query);
			// query executed, now process each record
			StringBuffer buff = new StringBuffer("");
			int cnt = 0;
			while(rset.next())
			{
				buff.append(rset.getString(1) + "\n");
				cnt++;
				// At most 100000 ids are kept per range, and they are simply the first rows
				// returned, with no ordering in the query.
				if(cnt >= memberPerMillion)
				{
					break;
				}
			}
			
			writer.write(buff.toString());
			writer.flush();
		}
		catch(Exception e)
		{
			// A failing range is printed and skipped, so the file can silently miss a whole
			// million-id range while later ranges still run.
			e.printStackTrace();
		}
		finally
		{
			if (rset != null)
			{
				rset.close();
			}
			if (statement != null)
			{
				statement.close();
			}
			if (conn != null)
			{
				conn.close();
			}
		}
		
	}
	
	/**
	 * Creates the connection.
	 *
	 * @param dbUrl the db url
	 * @param user the user
	 * @param password the password
	 * @return the connection
	 * @throws Exception the exception
	 */
	private static Connection createConnection(String dbUrl, String user, String password) throws Exception
	{
		Connection result = null;
		try {
			result = DriverManager.getConnection(dbUrl, user, password);

		} catch (Exception e) {
			throw e;
		}
		return result;
	}
	
	/**
	 * The main method.
	 * It is mainly used here for sanity testing.
	 * 
	 * param args the command line arguments
	 */
	public static void main(String[] args) 
	{
		try
		{
			MemberIdFetcher mem = new MemberIdFetcher("DB_USER", "DB_PASSWORD", "jdbc:oracle:thin:@db.example:1521:STG");
			mem.fetchMemberIds("/Users/someuser/memIdFromDb.txt");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
}
