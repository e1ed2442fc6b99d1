/*
 * Lists files on a remote host over SSH and records, for each listed directory, a
 * FetchDirectoryInformation holding the file entries together with the host, user, password, port
 * and key details needed to fetch them later. Both listing paths open a client through
 * checkSshClient and list recursively. When filtering is on, they drop entries the filter
 * condition marks as filterable, and they register a directory only when something remains. The
 * client lives for one call only: it is logged out and cleared in a finally block, so each call
 * starts a new session.
 */
package com.linkedin.performance.fetcher;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.util.FileInformation;
import com.linkedin.util.SSHClient;
import com.linkedin.util.StringParseUtility;

import java.util.Map;

public class SshLogManifest extends AbstractLogManifest
{
	
	private String host		=	null;
	private String user		=	null;
	private	String password	=	null;
	private	int	port		=	-1;
	/**
	 * Null between calls; non-null only while a listing call is running.
	 */
	private	SSHClient	_ssh
							=	null;
	
	//	ssh key authentication
	private	String		sshKeyFile
							=	null;
	private String		sshKeyPassword
							=	null;
	
	public SshLogManifest(String host, String user, String password, int port)
	{
		this.host		=	host;
		this.password	=	password;
		this.port		=	port;
		this.user		=	user;
		recreateDefaultFilter();
	}
	
	public SshLogManifest(String host, String user, String password, int port,String sshKeyFile, String	sshKeyPassword)
	{
		this.host		=	host;
		this.password	=	password;
		this.port		=	port;
		this.user		=	user;
		this.sshKeyPassword	=	sshKeyPassword;
		this.sshKeyFile		=	sshKeyFile;
		recreateDefaultFilter();
	}
	
	@Override
	public int getType() 
	{
		return TYPE_SSH;
	}
	
	public	String	getSshKeyFile()
	{
		return	this.sshKeyFile;
	}
	
	public	void	setSshKeyFile(String sshKeyFile)
	{
		this.sshKeyFile	=	sshKeyFile;
	}
	
	public	String	getSshKeyPassword()
	{
		return	this.sshKeyPassword;
	}
	
	public	void	setSshKeyPassword(String sshKeyPassword)
	{
		this.sshKeyPassword	=	sshKeyPassword;
	}
	
	/**
	 * A non-null password takes precedence; otherwise a non-empty key file is used with its
	 * passphrase. The new client is logged in before this returns.
	 */
	private void checkSshClient()throws	Exception
	{
		if(_ssh	==	null)
		{
			if(password	!=	null)
			{
				_ssh	=	new SSHClient(host,port,user,password);
			}
			else
			{
				if(!StringParseUtility.isEmptyOrNull(sshKeyFile))
				{
					_ssh		=	new SSHClient(host,port,user,sshKeyPassword,sshKeyFile);
				}
			}
			_ssh.login();
		}
	}
	
	@Override
	public FetchDirectoryInformation processSingleUrl(String url) throws Exception
	{
		
		FetchDirectoryInformation	fdi	=	null;
		try
		{
			// Listing happens only while no client exists; the client is logged out and cleared
			// at the end of each call.
			if(_ssh	==	null)
			{
				checkSshClient();
				
				String	fDir	=	url;
				fdi	=	new	FetchDirectoryInformation();
				fdi.setBaseUrl(fDir);
				fdi.setHostName(_ssh.getHost());
				fdi.setUser(_ssh.getUser());
				fdi.setPassword(_ssh.getPassword());
				fdi.setPort(_ssh.getPort());
				fdi.setKeyFile(_ssh.getSshKeyFile());
				fdi.setKeyPassword(_ssh.getSshKeyPassword());
				fdi.setType(SSH);
				try
				{
					// A listing failure is printed and leaves fdi empty, so nothing is registered,
					// but the empty object is still returned.
					Map<String,FileInformation>	tmpData	=	_ssh.listAllFilesWithSizeRecursively(fDir,findCmdPatterns,"file");
					if(tmpData	!=	null)
					{
						for(String key : tmpData.keySet())
						{
							// Paths for which the filter condition reports isFilterable are
							// skipped; with filtering on but no condition, every path is kept.
							if(_doFiltering)
							{
								FilterCondition f	=	getFilterCondition();
								if(f	!=	null)
								{
									if(!f.isFilterable(key))
									{
										fdi.addFiles(key,	tmpData.get(key));
									}
								}
								else
									fdi.addFiles(key,	tmpData.get(key));
							}
							else
								fdi.addFiles(key,	tmpData.get(key));
						}
					}
				}
				catch(Exception e){e.printStackTrace();}
				if(fdi.hasData())	addFetchDirectoryInformation(fDir, fdi);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				_ssh.logout();
			}
			catch(Exception e){}
			_ssh	=	null;
		}
		// Null if a client already existed or setting up the client failed before fdi was created.
		return	fdi;
	}

	@Override
	public void process() {
		// Marked processed before the check, so an empty directory list still counts as processed.
		processed	=	true;
		if(dirs == null || dirs.size() == 0)
		{
			System.out.println("OKKKKKKKK");
			return;
		}
		try
		{
			// The client is logged out and cleared at the end, so a later call lists again.
			if(_ssh	==	null)
			{
				checkSshClient();
				
				for(String fDir	:	dirs)
				{
					// Each directory gets its own record; if listing one fails, the error is
					// printed and the loop moves on to the next.
					FetchDirectoryInformation	fdi	=	new	FetchDirectoryInformation();
					fdi.setBaseUrl(fDir);
					fdi.setHostName(_ssh.getHost());
					fdi.setUser(_ssh.getUser());
					fdi.setPassword(_ssh.getPassword());
					fdi.setPort(_ssh.getPort());
					fdi.setType(SSH);
					fdi.setKeyFile(_ssh.getSshKeyFile());
					fdi.setKeyPassword(_ssh.getSshKeyPassword());
					try
					{
						Map<String,FileInformation>	tmpData	=	_ssh.listAllFilesWithSizeRecursively(fDir,findCmdPatterns,"file");
						if(tmpData	!=	null)
						{
							for(String key : tmpData.keySet())
							{
								if(_doFiltering)
								{
									FilterCondition f	=	getFilterCondition();
									if(f	!=	null)
									{
										if(!f.isFilterable(key))
										{
											fdi.addFiles(key,	tmpData.get(key));
										}
									}
									else
										fdi.addFiles(key,	tmpData.get(key));
								}
								else
									fdi.addFiles(key,	tmpData.get(key));
							}
						}
					}
					catch(Exception e){e.printStackTrace();}
					if(fdi.hasData())	addFetchDirectoryInformation(fDir, fdi);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				_ssh.logout();
			}
			catch(Exception e){}
			_ssh	=	null;
		}
	}
}
