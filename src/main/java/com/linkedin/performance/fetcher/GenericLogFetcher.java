package com.linkedin.performance.fetcher;

import com.linkedin.util.FileInformation;

/**
 * This describes the interface for fetching log files. Different types of log fetchers implement this
 */
public interface GenericLogFetcher {

	/**
	 * It will bring over full files
	 */
	public void fetch() throws Exception;
	
	/**
	 * It will bring back the full file as a string
	 * 
	 * This is a utility method. 
	 * 
	 * @param fileName
	 */
	public String fetch(String fileName) throws Exception;
	
	/**
	 * It will bring back the full file and store it to the destination
	 * 
	 * @param fileName
	 * @param destination
	 */
	public void fetch(String fileName, String destination) throws Exception;

	/**
	 * It will bring back the full file as a string, starting from the offset
	 * 
	 * @param fileName
	 * @param offset
	 */
	public String fetch(String fileName, long offset) throws Exception;
	
	/**
	 * It will bring back the full file, starting from the offset, and store it at the destination
	 * 
	 * @param fileName
	 * @param offset
	 * @param destination
	 */
	public void fetch(String fileName, long offset, String destination) throws Exception;
	
	/**
	 * It will bring back a section of the file as a string
	 * 
	 * @param fileName
	 * @param start
	 * @param end
	 */
	public String fetch(String fileName, long start, long end) throws Exception;
	
	/**
	 * It will bring back a section of the file and store it to the destination
	 * 
	 * @param fileName
	 * @param start
	 * @param end
	 * @param destination
	 */
	public void fetch(String fileName, long start, long end, String destination) throws Exception;
	
	/**
	 * Returns the length of the current content. By current we mean what is in the file on the file system now 
	 * @param fileName
	 */
	public FileInformation getCurrentContentLength(String fileName);
	
	/**
	 * Returns the information on the current content length
	 */
	public FileInformation getCurrentContentLength();
	
	/**
	 * Get the additional external name of a file. It might be a additional element of the path .. it returns this
	 * 
	 * @param name
	 */
	public abstract String getAdditionalNameFromUrl(String name);
	
	/**
	 * Get the external file (not on the file system) name from url.
	 * @param name
	 */
	public abstract String getFileNameFromUrl(String name);

    /**
     * Fetch a set of files
     */
    public abstract void fetchDirectory(FetchDirectoryDiffInformation fdif, String startingPath, LogFetcher2 logFetcher,long whenFilestoProcess) throws Exception;
}
