/*
 * Copies remote files over SSH into local files, either one file per call or a whole directory
 * diff at once. All fetch variants share one SSHClient, which is logged in on first use and reset
 * by logout. Each copy lands in a side folder and is then moved onto the target path.
 * fetchDirectory downloads each listed byte range, then lists the remote side again and refetches
 * or deletes local copies whose entries changed or vanished. The timed variants run the plain copy
 * on a one-thread executor and cancel it when the wait runs out.
 */
package com.linkedin.performance.fetcher;

import com.linkedin.util.FileInformation;
import com.linkedin.util.SSHClient;
import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SshLogFetcher implements GenericLogFetcher 
{
	private String _host		=	null;
	private String _user		=	null;
	private	String _pwd			=	null;
	/**
	 * Start offset for the no-argument fetch(); stays -1 when a constructor does not set it.
	 */
	private	long beginBytes		=	-1;
	private	String _url			=	null;
	private	SSHClient	ssh		=	null;
	private	int _port			=	-1;
	private	String	_destDir	=	null;
	/**
	 * Set after a successful login and cleared by logout, so one SSHClient session is opened once
	 * and reused across fetch calls.
	 */
	private	boolean loggedIn	=	false;
	
	//	private key authentication
	private String	keyFile		=	null;
	private String	keyPassword	=	null;
	
	/**
	 * Binds one remote file (url) to a local path (destDir) and a start offset for the no-argument
	 * fetch() and its timed form; logs in with a password.
	 */
	public SshLogFetcher(String url,String host,String user,String pwd, int port, String destDir, long beginBytes)
	{
		_host	=	host;		_user	=	user;		_pwd	=	pwd;
		this.beginBytes =	beginBytes;
		_url	=	url;
		_destDir	=	destDir;
		_port		=	port;
		this.beginBytes	=	beginBytes;
		ssh	=	new SSHClient(_host,_port,_user,_pwd);
	}
	
	/**
	 * Leaves the url, destination and offset unset, so only the fetch variants that take their own
	 * url and output path apply.
	 */
	public SshLogFetcher(String host,String user,String pwd, int port)
	{
		_host	=	host;		_user	=	user;		_pwd	=	pwd;	
		_port	=	port;
		ssh	=	new SSHClient(_host,_port,_user,_pwd);
	}
	
	
	/*	constructor for pem file; the key file is used when no password is given
	 * 
	 * */
	
	
	public SshLogFetcher(String host,String user,String pwd, int port, String keyFile, String keyPassword)
	{
		_host	=	host;		_user	=	user;		_pwd	=	pwd;	
		_port	=	port;
		this.keyFile	=	keyFile;
		this.keyPassword	=	keyPassword;
		
		if(_pwd == null)
		{
			
			ssh	=	new SSHClient(_host, _port, _user, keyPassword, keyFile);
		}
		else
		{
			ssh	=	new SSHClient(_host, _port, _user, _pwd);
		}
	}
	
	
	public String getKeyFile() {
		return keyFile;
	}

	public void setKeyFile(String keyFile) {
		this.keyFile = keyFile;
	}

	public String getKeyPassword() {
		return keyPassword;
	}

	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}


	public String getHostName()
	{
		return _host;
	}
	
	/**
	 * If login throws, the flag stays false and the next call tries again.
	 */
	private	void checkLoggedIn()throws Exception
	{
		if(loggedIn == false)
		{
			ssh.login();
			loggedIn	=	true;
		}
	}
	
	
	/**
	 * Compares only the key sets, not the values: two maps with the same paths but different size
	 * strings count as the same, two nulls are equal, and one null against a map is not.
	 */
	private static boolean isSame(Map<String,String> download,Map<String,String> download1)
	{
		if(download == null && download1 == null)
			return true;
		if(download != null && download1 != null)
		{
			if(download.size() != download1.size())	return false;
			
			for(String key : download.keySet())
			{
				if(!download1.containsKey(key))
					return false;
			}
			for(String key : download1.keySet())
			{
				if(!download.containsKey(key))
					return false;
			}
			return true;
		}
		return false;
	}
	
	
	@Override
	public void fetchDirectory(FetchDirectoryDiffInformation fdd, String baseDir, LogFetcher2 lf, long timeoutInMs)throws Exception {
		
		// An empty or null baseDir resolves to the current working directory; either way the path
		// is made absolute and ends with a separator so file names can be appended directly.
		String bDir = baseDir;
		if(StringParseUtility.isEmptyOrNull(bDir))
			bDir	=	new File("").getAbsolutePath();
		else
			bDir	=	new File(baseDir).getAbsolutePath();
		bDir	=	bDir + File.separator;
		
		// alreadyProcessed keeps the size string each file was fetched with, and
		// alreadyProcessedPath keeps its local path; the second pass uses both to decide what to
		// refetch or delete.
		Map<String,String> alreadyProcessed		=	new HashMap<String,String>();
		Map<String,String> alreadyProcessedPath	=	new HashMap<String,String>();
				
		//get files to be downloaded
		if(fdd != null && fdd.hasDownloadableData())
		{
			Map<String,String> download	=	fdd.getFilesToBeDownloaded();
			boolean	hasError	=	false;
			String	errorFilePath	=	null;
			try
			{
				for(String key : download.keySet())
				{
					if(!alreadyProcessed.containsKey(key))
					{
						String	sz	=	download.get(key);
						// Each value holds begin and end byte offsets as "begin,end"; a begin past
						// the end (e.g. "500,200") restarts from 0, and an end of 0 means there is
						// nothing to copy.
						String	szs[]	=	sz.split(",");
						long	bSize	=	Long.parseLong(szs[0]);
						long 	eSize	=	Long.parseLong(szs[1]);
						if(bSize > eSize)	bSize = 0;
						if(eSize > 0)
						{
							// The local name is the lower-cased last path segment followed by the
							// tag from getAdditionalNameFromUrl, e.g. app.log plus foo_i001 gives
							// app.logfoo_i001.
							String	oFile	=	bDir	+	getFileNameFromUrl(key) + getAdditionalNameFromUrl(key);
							// Set only while this file is being copied, so the catch below deletes
							// just the partly written file.
							errorFilePath	=	oFile;
							
							if(timeoutInMs	>	0)
								fetch(key, bSize, eSize, oFile, timeoutInMs);
							else
								fetch(key, bSize, eSize, oFile);
							alreadyProcessed.put(key, sz);
							alreadyProcessedPath.put(key, oFile);
							errorFilePath	=	null;
						}
					}
				}
			}
			catch(Exception e)
			{
				// The first failure ends the whole first pass; the files not yet copied are left
				// to the re-check below.
				hasError	=	true;
				//	Error. Delete existing file
				StringParseUtility.deleteFile(errorFilePath);
			}
			
			// postCheck is always true, so the remote side is always listed again after the first
			// pass.
			boolean	postCheck	=	true;
			Map<String,String> newAlreadyProcessed	=	new HashMap<String,String>();
			//	check if there is a diff between pre and post fetch info contents.
			if(hasError || postCheck)
			{
				// Lists the remote directory again and diffs it against the pre-fetch snapshot,
				// using the fetcher's last-updated filter, to see what changed while files were
				// being copied.
				FetchDirectoryInformation	newPostFdi	=	fdd.getPostFetchInformation().reFetchDirectoryInformation(lf);
				FetchDirectoryDiffInformation	fdd1	=	FetchDirectoryInformation.diff(fdd.getPreFetchInformation(), newPostFdi, lf.isFilterByLastUpdated(), lf.getLastUpdateTime());
				
				String	errorFilePath1	=	null;
				if(	fdd1 != null && fdd1.hasDownloadableData() )
				{
					Map<String,String> download1	=	fdd1.getFilesToBeDownloaded();
					
					// The second pass runs only after an error or when the set of paths changed;
					// if the paths are unchanged and only their sizes differ, it does not run.
					boolean	proceed	=	false;
					boolean	canDelete	=	false;
					if(hasError)	{	canDelete	=	true;
										proceed	=	true;}
					if(!isSame(download, download1))
					{	proceed	=	true;
						canDelete	=	true;}
					if(proceed)
					{
						//	interesting. Let's fetch all the new information which is not processed 
						//	and contents changed
						for(String nKey : download1.keySet())
						{
							// Records every path still present, so the cleanup step can tell which
							// earlier downloads disappeared.
							newAlreadyProcessed.put(nKey, null);
							if(alreadyProcessed.containsKey(nKey))
							{
								String	sz		=	download1.get(nKey);
								String	szOrig	=	alreadyProcessed.get(nKey);
								// Same path with a different "begin,end" string: the old copy is
								// deleted before fetching again.
								if(!sz.equals(szOrig))
								{
									//	has been changed
									String	ftd	=	alreadyProcessedPath.get(nKey);
									//	first delete old file
									StringParseUtility.deleteFile(ftd);
									
									String	szs[]	=	sz.split(",");
									long	bSize	=	Long.parseLong(szs[0]);
									long 	eSize	=	Long.parseLong(szs[1]);
									if(bSize > eSize)	bSize = 0;
									if(eSize > 0)
									{
										//	now refetch
										String	oFile	=	bDir	+	getFileNameFromUrl(nKey) + getAdditionalNameFromUrl(nKey);
										errorFilePath1	=	oFile;
										
										try
										{
											System.out.println("Refetching file :: "+ nKey);
											if(timeoutInMs > 0)
												fetch(nKey, bSize, eSize, oFile, timeoutInMs);
											else
												fetch(nKey, bSize, eSize, oFile);
										}
										catch(Exception e)
										{
											boolean	bDelete	=	true;
											// A timeout keeps whatever was written; with a timeout
											// set, TimeoutException comes only from the wait
											// running out, while a failure inside the copy arrives
											// wrapped in ExecutionException, so the file is
											// deleted.
											if(e instanceof TimeoutException)
												bDelete	=	false;
											if(bDelete)
												StringParseUtility.deleteFile(errorFilePath1);
										}
									}
								}
							}
							else
							{
								//	wait, this is a completely new file.
								String	sz		=	download1.get(nKey);
								String	szs[]	=	sz.split(",");
								long	bSize	=	Long.parseLong(szs[0]);
								long 	eSize	=	Long.parseLong(szs[1]);
								if(bSize > eSize)	bSize = 0;
								if(eSize > 0)
								{
									String	oFile	=	bDir	+	getFileNameFromUrl(nKey) + getAdditionalNameFromUrl(nKey);
									errorFilePath1	=	oFile;
									
									try
									{
										if(timeoutInMs > 0)
											fetch(nKey, bSize, eSize, oFile, timeoutInMs);
										else
											fetch(nKey, bSize, eSize, oFile);
									}
									catch(Exception e)
									{
										//	Error. Delete existing file
										boolean	bDelete	=	true;
										if(e instanceof TimeoutException)
											bDelete	=	false;
										if(bDelete)
										{
											System.out.println("Deleting Error File: "	+errorFilePath1);
											StringParseUtility.deleteFile(errorFilePath1);
										}
									}
								}
							}
						}
						// Removes local copies of files fetched in the first pass that no longer
						// appear in the fresh diff.
						if(canDelete)
						{
							for(String dKey	:	alreadyProcessed.keySet())
							{
								if(!newAlreadyProcessed.containsKey(dKey))
								{
									String	ftd	=	alreadyProcessedPath.get(dKey);
									System.out.println("Deleting:: "	+	ftd);
									StringParseUtility.deleteFile(ftd);
								}
							}
						}
					}
				}
			}
		}
	}
	
	@Override
    public	String  getFileNameFromUrl(String url)
    {
    	// Lower-cases, trims and drops one trailing slash, then takes the text after the last
    	// slash, e.g. " /var/Logs/App.LOG/ " gives app.log; a url with no slash is returned whole,
    	// lower-cased.
    	String	tmpUrl	=	url.toLowerCase().trim();
        if(tmpUrl.endsWith("/"))
            tmpUrl =    tmpUrl.substring(0,tmpUrl.length()-1);
        if(url.indexOf("/") != -1)
        {
        	tmpUrl = tmpUrl.substring(tmpUrl.lastIndexOf("/") + 1);
        }
    	return	tmpUrl;
    }
	
	@Override
	public String  getAdditionalNameFromUrl(String url)
	{
		// Builds a tag from the folders around dist or logs, using the local File.separator:
		// "/export/foo/i001/logs/a.log" gives foo_i001 (the two folders before logs),
		// "/x/dist/svc/logs/a.log" gives svc (what lies between dist and logs), and a path with
		// neither gives an empty string.
		String	tmpUrl	=	url.toLowerCase().trim();
		String	dist	=	File.separator + "dist" + File.separator;
		String	logs	=	File.separator + "logs" + File.separator;
		if(tmpUrl.indexOf(dist) != -1)
		{
			tmpUrl	=	tmpUrl.substring(tmpUrl.indexOf(dist) + dist.length());
			if(tmpUrl.indexOf(logs) != -1)
				tmpUrl	=	tmpUrl.substring(0, tmpUrl.indexOf(logs));
		}
		else if(tmpUrl.indexOf(logs) != -1)
		{
			tmpUrl	=	tmpUrl.substring(0, tmpUrl.indexOf(logs));
			String	tDir	=	"";
			if(tmpUrl.indexOf(File.separator) != -1)
			{
				tDir	+=	tmpUrl.substring(tmpUrl.lastIndexOf(File.separator) + 1);
				tmpUrl	= tmpUrl.substring(0, tmpUrl.lastIndexOf(File.separator));
			}
			if(tmpUrl.indexOf(File.separator) != -1)
			{
				tDir	=	tmpUrl.substring(tmpUrl.lastIndexOf(File.separator) + 1)	+	"_"	+	tDir;
				tmpUrl	= tmpUrl.substring(0, tmpUrl.lastIndexOf(File.separator));
			}
			tmpUrl	=	tDir;
		}
		else
			tmpUrl	=	"";
		
		if(!StringParseUtility.isEmptyOrNull(tmpUrl))
		{
			// Strips the trailing underscore left when the nearer folder name is empty, e.g.
			// "/a//logs/x" yields "a_" before this step and "a" after.
			if(tmpUrl.endsWith("_"))
			{
				tmpUrl	=	tmpUrl.substring(0, tmpUrl.length()-1);
			}
		}
		else
			tmpUrl	=	"";
		return tmpUrl;
	}
	
    /**
     * Runs fetch() on a new one-thread executor and waits up to timeoutInMs; on a timeout or any
     * other failure the task is cancelled with interrupt, the executor is shut down and the
     * exception is rethrown, so a TimeoutException reaches the caller unchanged.
     */
    public void fetch(final long timeoutInMs) throws Exception
    {
        FutureTask<String> future = new FutureTask<String>(
        	    new Callable<String>() {
        	      public String call() throws Exception {
        	        fetch();
        	        return "Success";
        	      }
        	    });
        	ExecutorService executor = Executors.newSingleThreadExecutor();
        	executor.submit(future);
            try {
            future.get(timeoutInMs, TimeUnit.MILLISECONDS);
            } 
            catch(Exception e) 
            {
                    future.cancel(true);
                    executor.shutdown();
                    throw e;
            }
   		executor.shutdown();
    }
	
	@Override
	public void fetch() throws Exception 
	{
		checkLoggedIn();
		System.out.println(" [ROBIN DEBUG] in SShLogFetcher copying from "	+	_url +	" copying to " + _destDir + " with size " + beginBytes );
		copyToFile(_url, _destDir, beginBytes);
	}

	@Override
	public String fetch(String url) throws Exception 
	{
		System.out.println(" Method not supported yet");
		return	null;
	}

	@Override
	public void fetch(String url, String outputFile) throws Exception 
	{
		checkLoggedIn();
		// Copies the whole file, starting at offset 0.
		copyToFile(url, outputFile, 0L);
	}

	@Override
	public String fetch(String url, long beginBytes) throws Exception 
	{
		System.out.println(" Method not supported yet");
		return null;
	}

	@Override
	public void fetch(String url, long beginBytes, String outputFile)
			throws Exception 
	{
		checkLoggedIn();
		copyToFile(url, outputFile, beginBytes);
	}

	@Override
	public String fetch(String url, long beginBytes, long endBytes)
			throws Exception 
	{
		checkLoggedIn();
		return null;
	}

	/**
	 * Timed form of the four-argument fetch, with the same cancel and rethrow handling as
	 * fetch(long); fetchDirectory uses it when timeoutInMs is above zero.
	 */
	public void fetch(final String url, final long beginBytes, final long endBytes,final String outputFile, final long timeoutInMs) throws Exception 
	{
		FutureTask<String> future = new FutureTask<String>(
        	    new Callable<String>() {
        	      public String call() throws Exception {
        	        fetch(url,beginBytes,endBytes,outputFile);
        	        return "Success";
        	      }
        	    });
        	ExecutorService executor = Executors.newSingleThreadExecutor();
        	executor.submit(future);
            try {
    				future.get(timeoutInMs, TimeUnit.MILLISECONDS);
            } 
            catch(Exception e) 
            {
                    future.cancel(true);
                    executor.shutdown();
                    throw e;
            }
    		executor.shutdown();
    }
	
	@Override
	public void fetch(String url, long beginBytes, long endBytes,
			String outputFile) throws Exception 
	{
		checkLoggedIn();
		copyToFile(url, outputFile, beginBytes);
	}

	/**
	 * SSHClient.copyFrom writes into a folder under the remote file's name, so the copy goes to a
	 * folder of its own next to outputFile and is then moved to outputFile.
	 */
	private void copyToFile(String url, String outputFile, long beginBytes) throws Exception
	{
		File out	=	new File(outputFile);
		// Example: url /var/log/app.log and outputFile /tmp/app.log copy into
		// /tmp/app.log.part/app.log, which is then renamed to /tmp/app.log.
		File tmpDir	=	new File(outputFile + ".part");
		ssh.copyFrom(url, tmpDir.getPath(), beginBytes);
		File copied	=	new File(tmpDir, new File(url).getName());
		// An existing target is removed first because File.renameTo can fail on some platforms
		// when the destination exists.
		out.delete();
		if(!copied.renameTo(out))
			throw new Exception("Could not move " + copied + " to " + out);
		// Removes the side folder, which is empty once the copy has been moved out.
		tmpDir.delete();
	}

	@Override
	public FileInformation getCurrentContentLength(String url) 
	{
		System.out.println(" Method not supported yet");
		return	null;
	}

	@Override
	public FileInformation getCurrentContentLength() 
	{
		System.out.println(" Method not supported yet");
		return	null;
	}
	
	/**
	 * Logout errors are ignored; the flag is cleared either way, so the next fetch logs in again.
	 */
	public void logout()
	{
		try
		{
			ssh.logout();
		}
		catch(Exception e)
		{}
		loggedIn	=	false;
	}
	
	public static	void main(String args[])
	{
	}
}
