/*
 * Builds a list of remote log files and their sizes by logging into one host over SSH, recursively
 * listing each configured directory and keeping the names that pass a filter. The filter merges
 * the built-in default patterns, as selected by three flags, with patterns the caller supplies.
 * Listing runs lazily, once, on the first call to getFiles, getFilesWithSize or any write method;
 * after that the results are cached and directory changes are refused. Pattern and flag setters
 * only mark the merged filter stale, and getFilterCondition rebuilds it when it is next asked for.
 * When fetchGcTimeStamps is set, each kept file whose whole name matches the gc pattern also gets
 * the last numeric timestamp read from the tail of the file.
 */
package com.linkedin.performance.fetcher;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.util.FileInformation;
import com.linkedin.util.SSHClient;
import com.linkedin.util.StringParseUtility;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * implements the logic for creating a manifest file containing info for a log file (host and directory)
  *
 */
public class SshLogManifestData implements LogManifestData
{

	private String host = null;
	private String user = null;
	private String password = null;
	private int port = -1;
	private SSHClient _ssh = null;
	private String[] dirs = null;

	/**
	 * Path to size in bytes for every kept file; it stays null until a directory listing call
	 * returns.
	 */
	private Map<String, Long> fileInfos = null;
	/**
	 * Set at the start of process, so listing is attempted at most once per instance, even if it
	 * fails.
	 */
	private boolean processed = false;
	private String[] findCmdPatterns = null;

	private static final String _defaultIgnorePattern = "(?:stats|relay|rtd|agent|test|errors|wget|-tracking|fallback|debug|verbose|_txLog|_webtrack|_info|-monitor|_reduced_public_access|_configuration).log";
	/**
	 * Excludes date-stamped names: three digit groups joined by dashes, then ".log".
	 */
	private static final String _defaultIgnorePattern1 = "(?:\\d+-\\d+-\\d+)\\.log";
	/**
	 * Shared by all instances and filled once in the static block; instances copy parts of it into
	 * _modifiedDefaultFilter.
	 */
	private static FilterCondition _defaultFilter = new StringFilterCondition();
	private FilterCondition _filter = null;
	private FilterCondition _modifiedFilter = null;
	private FilterCondition _modifiedDefaultFilter = new StringFilterCondition();

	private boolean _doFiltering = true;

	private Map<String, String> gcTimeStamps = new HashMap<String, String>();

	private  static Pattern _gcLogPattern = Pattern.compile("^(\\d+(?:\\.\\d+){0,1}):(?:.*)$");
	private  static Pattern _gcNamePattern = Pattern.compile("gc.log");

	private boolean fetchGcTimeStamps = false;
	
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * The date is formatted once, when the class loads, so the must-include names use the day the
	 * class was loaded in yyyy-MM-dd form, not the day of each listing.
	 */
	static
	{
		List<String> defaultExcludeList = new ArrayList<String>();
		defaultExcludeList.add(_defaultIgnorePattern);
		defaultExcludeList.add(_defaultIgnorePattern1);
		((StringFilterCondition)_defaultFilter).setExcludePatterns(defaultExcludeList);
		List<String> defaultMustIncludeList = new ArrayList<String>();
		String tmp = sdf.format(new Date());
		defaultMustIncludeList.add("engine_public_access\\."+tmp.trim()+"\\.log");
		defaultMustIncludeList.add("catalina\\."+tmp.trim()+"\\.log");
		((StringFilterCondition)_defaultFilter).setMustIncludePatterns(defaultMustIncludeList);
	}
	/**
	 * 
	 * @param host server ip
	 * @param user user name to login with ssh
	 * @param password password
	 * @param port ssh port
	 */
	public SshLogManifestData(String host, String user, String password, int port)
	{
		this.host = host;
		this.password = password;
		this.port = port;
		this.user = user;
		recreateDefaultFilter();
	}

	/**
	 * Copies into a fresh filter only the default pattern lists whose flag is on. The constructor
	 * can call this even though the flags are declared further down, because instance field
	 * initializers run before the constructor body, so all three are already true.
	 */
	private void recreateDefaultFilter()
	{
		_modifiedDefaultFilter = new StringFilterCondition();
		if(useDefaultIncludeFilters)
		{
			((StringFilterCondition)_modifiedDefaultFilter).setIncludePatterns(((StringFilterCondition)_defaultFilter).getIncludePatterns());
		}
		if(useDefaultExcludeFilters)
		{
			((StringFilterCondition)_modifiedDefaultFilter).setExcludePatterns(((StringFilterCondition)_defaultFilter).getExcludePatterns());
		}
		if(useDefaultMustIncludeFilters)
		{
			((StringFilterCondition)_modifiedDefaultFilter).setMustIncludePatterns(((StringFilterCondition)_defaultFilter).getMustIncludePatterns());
		}
	}
	
	
	private boolean useDefaultIncludeFilters = true;

	/* (non-Javadoc)
	 * @see com.linkedin.performance.fetcher.LogManifestData#isUseDefaultIncludeFilters()
	 */
	@Override
	public boolean isUseDefaultIncludeFilters()
	{
		return useDefaultIncludeFilters;
	}

	/* (non-Javadoc)
	 * @see com.linkedin.performance.fetcher.LogManifestData#setUseDefaultIncludeFilters(boolean)
	 */
	@Override
	public void setUseDefaultIncludeFilters(boolean useDefaultIncludeFilters)
	{
		this.useDefaultIncludeFilters = useDefaultIncludeFilters;
		recreateDefaultFilter();
		// Marks the merged filter stale, so the next getFilterCondition call merges again with the
		// new default set.
		recreateFilter = true;
	}

	private boolean useDefaultExcludeFilters = true;

	/* (non-Javadoc)
	 * @see com.linkedin.performance.fetcher.LogManifestData#isUseDefaultExcludeFilters()
	 */
	@Override
	public boolean isUseDefaultExcludeFilters()
	{
		return useDefaultExcludeFilters;
	}

	/* (non-Javadoc)
	 * @see com.linkedin.performance.fetcher.LogManifestData#setUseDefaultExcludeFilters(boolean)
	 */
	@Override
	public void setUseDefaultExcludeFilters(boolean useDefaultExcludeFilters)
	{
		this.useDefaultExcludeFilters = useDefaultExcludeFilters;
		_modifiedDefaultFilter = new StringFilterCondition();
		recreateDefaultFilter();
		recreateFilter = true;
	}

	private boolean useDefaultMustIncludeFilters = true;

	/* (non-Javadoc)
	 * @see com.linkedin.performance.fetcher.LogManifestData#isUseDefaultMustIncludeFilters()
	 */
	@Override
	public boolean isUseDefaultMustIncludeFilters()
	{
		return useDefaultMustIncludeFilters;
	}

	/* (non-Javadoc)
	 * @see com.linkedin.performance.fetcher.LogManifestData#setUseDefaultMustIncludeFilters(boolean)
	 */
	@Override
	public void setUseDefaultMustIncludeFilters(boolean useDefaultMustIncludeFilters)
	{
		this.useDefaultMustIncludeFilters = useDefaultMustIncludeFilters;
		_modifiedDefaultFilter = new StringFilterCondition();
		recreateDefaultFilter();
		recreateFilter = true;
	}

	

	/* (non-Javadoc)
	 * @see com.linkedin.performance.fetcher.LogManifestData#getFiles()
	 */
	@Override
	public List<String> getFiles()
	{
		// The returned list is a new copy of the keys, in HashMap order. It is null when no
		// directory listing succeeded, for example when no directories were set.
		if (!processed)
			process();
		if (fileInfos == null)
			return null;
		else
		{
			List<String> result = new ArrayList<String>();
			for (String key : fileInfos.keySet())
			{
				result.add(key);
			}
			return result;
		}
	}

	public Map<String, String> getLastGcTimeStamps()
	{
		// Filled only by process, and only when fetchGcTimeStamps is on; before that it is empty.
		return gcTimeStamps;
	}
	/* (non-Javadoc)
	 * @see com.linkedin.performance.fetcher.LogManifestData#getFilesWithSize()
	 */
	@Override
	public Map<String, Long> getFilesWithSize()
	{
		// Returns the internal map itself, so changes the caller makes show up in later writes.
		if (!processed)
			process();
		if (fileInfos == null)
			return null;
		else
			return fileInfos;
	}

	
	public String getHost()
	{
		return host;
	}

	
	public String getPassword()
	{
		return password;
	}

	
	public String getUser()
	{
		return user;
	}

	
	public int getPort()
	{
		return port;
	}

	
	@Override
	public int getType()
	{
		return LOG_MANIFEST_SSH;
	}

	/* (non-Javadoc)
	 * @see com.linkedin.performance.fetcher.LogManifestData#writeFiles(java.lang.String, boolean)
	 */
	@Override
	public void writeFiles(String fileName, boolean append)
	{
		if (!processed)
			process();
		Writer writer = null;
		try
		{
			// Writes one path per line and flushes after each line. Errors are printed, not
			// thrown, and errors on close are ignored.
			writer = StringParseUtility.getWriterToFile(StringParseUtility.createFile(fileName), append);
			if (fileInfos != null)
				for (String key : fileInfos.keySet())
				{
					writer.write(key + "\n");
					writer.flush();
				}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				writer.close();
			}
			catch (Exception ex)
			{
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.linkedin.performance.fetcher.LogManifestData#writeFilesWithSize(java.lang.String, boolean)
	 */
	@Override
	public void writeFilesWithSize(String fileName, boolean append)
	{
		if (!processed)
			process();
		Writer writer = null;
		try
		{
			writer = StringParseUtility.getWriterToFile(StringParseUtility.createFile(fileName), append);
			if (fileInfos != null)
				for (String key : fileInfos.keySet())
				{
					// Each line is the path, the inherited DELIMITER and the size, e.g.
					// "/logs/a.log" + DELIMITER + "1024".
					writer.write(key + DELIMITER + fileInfos.get(key) + "\n");
					writer.flush();
				}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				writer.close();
			}
			catch (Exception ex)
			{
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.linkedin.performance.fetcher.LogManifestData#setSourcePaths(java.lang.String[])
	 */
	@Override
	public void setSourcePaths(String[] dirOrUrls)
	{
		// Only the first non-null array is taken. Later calls are ignored, and a message is
		// printed only if processing already ran.
		if(dirs==null)
		{
			dirs = dirOrUrls;
		}
		else
		{
			if(processed)
				System.out.println("Not allowed to set directories after processing");
		}
		
	}

	
	private void process()
	{
		if (processed)
			return;
		processed = true;
		// With no directories, fileInfos stays null and no SSH session is opened.
		if (dirs == null || dirs.length == 0)
			return;
		Map<String, String> gcMap = new HashMap<String, String>();
		try
		{
			if (_ssh == null)
			{
				// A single login serves every directory, and also the gc tail commands that
				// follow.
				_ssh = new SSHClient(host, port, user, password);
				_ssh.login();
				for (int i = 0; i < dirs.length; i++)
				{
					try
					{
						// A failure on one directory is printed and the loop moves on to the next
						// directory.
						Map<String, FileInformation> tmpData = _ssh.listAllFilesWithSizeRecursively(dirs[i], findCmdPatterns,
						"file");
						if (fileInfos == null)
							fileInfos = new HashMap<String, Long>();
						if (tmpData != null)
							for (String key : tmpData.keySet())
							{
								if (_doFiltering)
								{
									// Called for each key, but it only rebuilds when a setter has
									// marked the filter stale.
									FilterCondition f = getFilterCondition();
									if (f != null)
									{
										// A file is kept when the filter reports it as not
										// filterable. A null filter means no user patterns and all
										// defaults off, so every file is kept.
										if (!f.isFilterable(key))
										{
											fileInfos.put(key, tmpData.get(key).getSize());
											// matches() needs the whole key to match: "gc", any
											// one character, then "log".
											Matcher nm = _gcNamePattern.matcher(key);
											if(nm.matches())
												gcMap.put(key, null);
										}
									}
									else
									{
										fileInfos.put(key, tmpData.get(key).getSize());
										Matcher nm = _gcNamePattern.matcher(key);
										if(nm.matches())
											gcMap.put(key, null);
									}
								}
								else
								{
									fileInfos.put(key, tmpData.get(key).getSize());
									Matcher nm = _gcNamePattern.matcher(key);
									if(nm.matches())
										gcMap.put(key, null);
								}
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
				// This runs before the finally block logs out, because the tail commands need the
				// session still open.
				if(fetchGcTimeStamps)
				{
					for(String key:gcMap.keySet())
					{
						try
						{
							String sz = getLastTimeStamp(key, _ssh);
							gcTimeStamps.put(key, sz);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}

					}
				}
					
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				// Runs even after failures. Exceptions here are swallowed, including when _ssh was
				// never created.
				_ssh.logout();
			}
			catch (Exception ex)
			{
			}
		}
	}

	private  String getLastTimeStamp(String fName, SSHClient ssh)
	{
		String tStamp = null;
		try
		{
			// quote the file name for the remote shell
			String cmd = "tail -15 '" + fName.replace("'", "'\\''") + "'";
			String[] vals = _ssh.executeCommand(cmd);
			// Only the first element of the command result is parsed.
			BufferedReader br = new BufferedReader(new StringReader(vals[0]));
			String line = null;
			while ((line = br.readLine()) != null)
			{
				Matcher m = _gcLogPattern.matcher(line);
				if (m.matches())
				{
					// The loop keeps overwriting the value, so the last matching line wins. A line
					// "12.345: [GC ..." gives "12.345".
					tStamp = m.group(1).trim();
				}
			}
			br.close();
			if (tStamp == null)
				tStamp = "-1";
		}
		catch (Exception ex)
		{
			// Any failure yields "-1", the same value returned when no line matched.
			return "-1";
		}
		if(tStamp==null)
		{
			tStamp = "-1";
		}
		return tStamp;
	}

	/**
	 * write the files into the given writer
	 * @param writer output writer
	 */
	@Override
	public void writeFiles(Writer writer)
	{
		// The caller's writer is flushed after each line but never closed here.
		if (!processed)
			process();
		try
		{
			if (fileInfos != null)
				for (String key : fileInfos.keySet())
				{
					writer.write(key + "\n");
					writer.flush();
				}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * write the filenames along with their sizes to the given writer
	 * @param writer output stream
	 */
	@Override
	public void writeFilesWithSize(Writer writer)
	{
		if (!processed)
			process();
		try
		{
			if (fileInfos != null)
				for (String key : fileInfos.keySet())
				{
					writer.write(key + DELIMITER + fileInfos.get(key) + "\n");
					writer.flush();
				}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.linkedin.performance.fetcher.LogManifestData#setSshPatterns(java.lang.String[])
	 */
	@Override
	public void setSshPatterns(String[] patterns)
	{
		findCmdPatterns = patterns;

	}

	
	/**
	 * add new source(s)/server(s)
	 * @param dirOrUrls server(s) / directory(s) to be added 
	 */
	@Override
	public void addSourcePaths(String[] dirOrUrls)
	{
		// Null or empty input is ignored.
		if(dirOrUrls==null||dirOrUrls.length==0)
			return;
		if(dirs==null)
		{
			// The first array is stored as given, without trimming or removing duplicates.
			dirs = dirOrUrls;
		}
		else
		{
			if(processed)
			{
				System.out.println("Not allowed to add directories after processing");
				return;
			}
			// Merges trimmed entries and drops duplicates, keeping the order in which they were
			// first seen. Example: existing ["/a", " /b"] plus ["/b", "/c"] gives ["/a", "/b",
			// "/c"].
			List<String> tmp = new ArrayList<String>();
			for(int i=0;i<dirs.length;i++)
			{
				if(!tmp.contains(dirs[i].trim()))
				{
					tmp.add(dirs[i].trim());
				}
			}
			for(int i=0;i<dirOrUrls.length;i++)
			{
				if(!tmp.contains(dirOrUrls[i].trim()))
				{
					tmp.add(dirOrUrls[i].trim());
				}
			}
			dirs = tmp.toArray(new String[0]);
			
		}
	}

	/* (non-Javadoc)
	 * @see com.linkedin.performance.fetcher.LogManifestData#addExcludePatterns(java.util.List)
	 */
	@Override
	public void addExcludePatterns(List<String> patterns)
	{
		// The user filter is created lazily. Each pattern setter marks the merged filter stale, so
		// the change takes effect at the next lookup.
		if(_filter==null)
			_filter = new StringFilterCondition();
		((StringFilterCondition)_filter).addExcludePatterns(patterns);
		recreateFilter = true;
	}

	/* (non-Javadoc)
	 * @see com.linkedin.performance.fetcher.LogManifestData#addIncludePatterns(java.util.List)
	 */
	@Override
	public void addIncludePatterns(List<String> patterns)
	{
		if(_filter==null)
			_filter = new StringFilterCondition();
		((StringFilterCondition)_filter).addIncludePatterns(patterns);
		recreateFilter = true;		
	}

	/* (non-Javadoc)
	 * @see com.linkedin.performance.fetcher.LogManifestData#addMustIncludePatterns(java.util.List)
	 */
	@Override
	public void addMustIncludePatterns(List<String> patterns)
	{
		if(_filter==null)
			_filter = new StringFilterCondition();
		((StringFilterCondition)_filter).addMustIncludePatterns(patterns);
		recreateFilter = true;
		
	}

	/* (non-Javadoc)
	 * @see com.linkedin.performance.fetcher.LogManifestData#setExcludePatterns(java.util.List)
	 */
	@Override
	public void setExcludePatterns(List<String> patterns)
	{
		if(_filter==null)
			_filter = new StringFilterCondition();
		((StringFilterCondition)_filter).setExcludePatterns(patterns);
		recreateFilter = true;
		
	}

	/* (non-Javadoc)
	 * @see com.linkedin.performance.fetcher.LogManifestData#setIncludePatterns(java.util.List)
	 */
	@Override
	public void setIncludePatterns(List<String> patterns)
	{
		if(_filter==null)
			_filter = new StringFilterCondition();
		((StringFilterCondition)_filter).setIncludePatterns(patterns);
		recreateFilter = true;
		
	}

	/* (non-Javadoc)
	 * @see com.linkedin.performance.fetcher.LogManifestData#setMustIncludePatterns(java.util.List)
	 */
	@Override
	public void setMustIncludePatterns(List<String> patterns)
	{
		if(_filter==null)
			_filter = new StringFilterCondition();
		((StringFilterCondition)_filter).setMustIncludePatterns(patterns);
		recreateFilter = true;
		
	}

	/* (non-Javadoc)
	 * @see com.linkedin.performance.fetcher.LogManifestData#setFiltering(boolean)
	 */
	@Override
	public void setFiltering(boolean doFilter)
	{
		// When false, process keeps every listed file and never asks for a filter.
		_doFiltering = doFilter;		
	}

	/**
	 * Starts true, so the first lookup builds the merged filter.
	 */
	private boolean recreateFilter = true;

	private FilterCondition getFilterCondition()
	{
		// A rebuild clears the old merged filter first. If there is no user filter and all default
		// flags are off, it stays null.
		if(recreateFilter)
		{
			recreateFilter = false;
			_modifiedFilter = null;
			if(_filter==null)
			{
				if(useDefaultIncludeFilters||useDefaultExcludeFilters||useDefaultMustIncludeFilters)
				{
					// Merges the selected defaults with no user patterns.
					_modifiedFilter = StringFilterCondition.addFilters((StringFilterCondition)_modifiedDefaultFilter, (StringFilterCondition)null);
					return _modifiedFilter;
				}
			}
			else
			{
				if(useDefaultIncludeFilters||useDefaultExcludeFilters||useDefaultMustIncludeFilters)
				{
					_modifiedFilter = StringFilterCondition.addFilters((StringFilterCondition)_modifiedDefaultFilter, (StringFilterCondition)_filter);
					return _modifiedFilter;
				}
				{
					// This block runs whenever all default flags are off, so only the user
					// patterns apply.
					_modifiedFilter = StringFilterCondition.addFilters((StringFilterCondition)null, (StringFilterCondition)_filter);
					return _modifiedFilter;
				}
			}
		}
		return _modifiedFilter;
	}
}
