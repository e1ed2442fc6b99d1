/*
 * Keeps the settings shared by log manifests: a list of source paths or URLs, a map of
 * per-directory fetch information, and a file-name filter. The filter merges a static default
 * pattern set with patterns the caller supplies. Pattern setters and default-usage setters only
 * mark the merged filter stale, and getFilterCondition rebuilds it on its next call, so subclasses
 * should read the filter through that method and not through the fields. Source paths can change
 * only while processed is false. findHttpContentLength asks HttpLogFetcher for a remote file's
 * size, makes at most one extra attempt, and can be bounded by a timeout that interrupts the
 * lookup.
 */
package com.linkedin.performance.fetcher;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.util.FileInformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractLogManifest implements LogManifest{

	protected final static Log LOG = LogFactory.getLog(AbstractLogManifest.class);
   
	protected final static String _defaultIgnorePattern="(?:relay|rtd|databusrelay|agent|test|errors|wget|-tracking|fallback|debug|verbose|_txLog|_webtrack|_info|-monitor|_reduced_public_access|_configuration)\\.log";
	protected final static String _defaultIgnorePattern1="(?:\\d+-\\d+-\\d+)\\.log";
	protected final static String _defaultIgnorePattern2="\\.pid";
	protected final static int timeout = 4000;
	/**
	 * Fetch directory information under caller-chosen keys; writes take _synObj1, but
	 * getFetchDirInfo returns this live map without any lock.
	 */
	protected Map<String, FetchDirectoryInformation> dirInfo = new HashMap<String, FetchDirectoryInformation>();
	/**
	 * Shared by every instance and filled once by the static block; instances only read it,
	 * copying selected pattern groups into _modifiedDefaultFilter.
	 */
	protected static FilterCondition _defaultFilter = new StringFilterCondition();
	/**
	 * _filter holds the caller's own patterns and stays null until the first add or set pattern
	 * call; _modifiedFilter caches the merged result handed out by getFilterCondition.
	 */
	protected FilterCondition _filter = null, _modifiedFilter=null;
	/**
	 * Starts empty and receives default patterns only when recreateDefaultFilter runs, which the
	 * setUseDefault setters trigger.
	 */
	protected FilterCondition _modifiedDefaultFilter = new StringFilterCondition();
	protected boolean _doFiltering = true;
	protected boolean useDefaultIncludeFilters = true, useDefaultExcludeFilters = true, useDefaultMustIncludeFilters = true;
	protected static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Dirty flag: every pattern setter and default-usage setter sets it, and getFilterCondition
	 * clears it when it rebuilds _modifiedFilter.
	 */
	protected boolean recreateFilter = true;
	protected List<String> dirs = new ArrayList<String>();
	/**
	 * Once true, setSourcePaths and addSourcePaths refuse changes and only log a warning.
	 */
	protected boolean processed = false;
	/**
	 * Static, so additions to dirInfo from all instances serialize on this one lock.
	 */
	protected final static Object _synObj1 = new Object();
	protected int numberOfThreads = 5;
	protected String[] findCmdPatterns = null;

	/**
	 * Builds the default filter once per class load: three exclude patterns plus two must-include
	 * patterns for dated engine_public_access and catalina log names.
	 */
	static
	{
		List<String> defaultExcludeList = new ArrayList<String>();
		defaultExcludeList.add(_defaultIgnorePattern);
		defaultExcludeList.add(_defaultIgnorePattern1);
		defaultExcludeList.add(_defaultIgnorePattern2);
		((StringFilterCondition)_defaultFilter).setExcludePatterns(defaultExcludeList);
		
		List<String> defaultMustIncludeList = new ArrayList<String>();
		defaultMustIncludeList.add("engine_public_access\\.\\d+-\\d+-\\d+\\.log");
		defaultMustIncludeList.add("catalina\\.\\d+-\\d+-\\d+\\.log");
		((StringFilterCondition)_defaultFilter).setMustIncludePatterns(defaultMustIncludeList);
		
	}

	@Override
	public void addFetchDirectoryInformation(String key, FetchDirectoryInformation value){
		synchronized (_synObj1) {
			dirInfo.put(key, value);
		}
	}
	
	@Override
	public Map<String, FetchDirectoryInformation> getFetchDirInfo(){
		return dirInfo;
	}
	
	/**
	 * @return the numberOfThreads
	 */
	public int getNumberOfThreads() {
		return numberOfThreads;
	}
	/**
	 * @param numberOfThreads the numberOfThreads to set
	 */
	public void setNumberOfThreads(int numberOfThreads) {
		this.numberOfThreads = numberOfThreads;
	}
	
	/**
	 * Rebuilds the defaults from scratch, copying only the pattern groups whose use flag is on.
	 * For example, with useDefaultExcludeFilters false the result keeps the must-include patterns
	 * but none of the three excludes.
	 */
	protected void recreateDefaultFilter(){
		this._modifiedDefaultFilter = new StringFilterCondition();
		if(useDefaultIncludeFilters) ((StringFilterCondition)this._modifiedDefaultFilter).setIncludePatterns(((StringFilterCondition)_defaultFilter).getIncludePatterns());
		if(useDefaultExcludeFilters) ((StringFilterCondition)this._modifiedDefaultFilter).setExcludePatterns(((StringFilterCondition)_defaultFilter).getExcludePatterns());
		if(this.useDefaultMustIncludeFilters) ((StringFilterCondition)this._modifiedDefaultFilter).setMustIncludePatterns(((StringFilterCondition)_defaultFilter).getMustIncludePatterns());
	}
	
	@Override
	public boolean isUseDefaultIncludeFilters() {
		return useDefaultIncludeFilters;
	}

	@Override
	public void setUseDefaultIncludeFilters(boolean useDefaultIncludeFilters) {
		this.useDefaultIncludeFilters = useDefaultIncludeFilters;
		recreateDefaultFilter();
		// Rebuilding the defaults is not enough on its own; the flag must also be set so the next
		// getFilterCondition merges the new defaults with _filter.
		this.recreateFilter = true;
	}

	@Override
	public boolean isUseDefaultExcludeFilters() {
		return useDefaultExcludeFilters;
	}

	@Override
	public void setUseDefaultExcludeFilters(boolean useDefaultExcludeFilters) {
		this.useDefaultExcludeFilters = useDefaultExcludeFilters;
		this._modifiedDefaultFilter = new StringFilterCondition();
		recreateDefaultFilter();
		this.recreateFilter = true;
	}

	@Override
	public boolean isUseDefaultMustIncludeFilters() {
		return useDefaultMustIncludeFilters;
	}

	@Override
	public void setUseDefaultMustIncludeFilters(boolean useDefaultMustIncludeFilters) {
		this.useDefaultMustIncludeFilters = useDefaultMustIncludeFilters;
		this._modifiedDefaultFilter = new StringFilterCondition();
		recreateDefaultFilter();
		this.recreateFilter = true;
	}

	@Override
	public void addExcludePatterns(List<String> patterns){
		// The caller's filter is created on first use, so any of the six pattern methods can be
		// called first, and each one marks the merged filter stale.
		if(_filter==null) _filter = new StringFilterCondition();
		((StringFilterCondition)_filter).addExcludePatterns(patterns);
		this.recreateFilter = true;
	}
	
	@Override
	public void addIncludePatterns(List<String> patterns){
		if(_filter==null) _filter = new StringFilterCondition();
		((StringFilterCondition)_filter).addIncludePatterns(patterns);
		this.recreateFilter = true;
	}

	@Override
	public void addMustIncludePatterns(List<String> patterns){
		if(_filter==null) _filter = new StringFilterCondition();
		((StringFilterCondition)_filter).addMustIncludePatterns(patterns);
		this.recreateFilter = true;
	}
	
	@Override
	public void setExcludePatterns(List<String> patterns){
		if(_filter==null) _filter = new StringFilterCondition();
		((StringFilterCondition)_filter).setExcludePatterns(patterns);
		this.recreateFilter = true;
	}
	
	@Override
	public void setIncludePatterns(List<String> patterns){
		if(_filter==null) _filter = new StringFilterCondition();
		((StringFilterCondition)_filter).setIncludePatterns(patterns);
		this.recreateFilter = true;
	}
	
	@Override
	public void setMustIncludePatterns(List<String> patterns){
		if(_filter==null) _filter = new StringFilterCondition();
		((StringFilterCondition)_filter).setMustIncludePatterns(patterns);
		this.recreateFilter = true;
	}
	
	@Override
	public void setFiltering(boolean doFilter){
		this._doFiltering = doFilter;
	}
	
	/**
	 * Rebuilds the merged filter only when recreateFilter is set and otherwise returns the cached
	 * one. With no caller patterns and every default flag off, it returns null. With caller
	 * patterns and all defaults off, it merges with a null default side. Otherwise it merges
	 * _modifiedDefaultFilter with whatever _filter holds.
	 */
	protected FilterCondition getFilterCondition(){
		
		if(recreateFilter){
			// Cleared before building, so a null result is also cached until a setter marks the
			// filter stale again.
			recreateFilter = false;
			_modifiedFilter = null;
			if(_filter == null){
				if(this.useDefaultIncludeFilters || this.useDefaultExcludeFilters || this.useDefaultMustIncludeFilters) //still use default filters
					this._modifiedFilter = StringFilterCondition.addFilters((StringFilterCondition)_modifiedDefaultFilter, (StringFilterCondition)null);
				else
					return _modifiedFilter;
			}
			else{
				if(this.useDefaultIncludeFilters || this.useDefaultExcludeFilters || this.useDefaultMustIncludeFilters)
					this._modifiedFilter = StringFilterCondition.addFilters((StringFilterCondition)_modifiedDefaultFilter, (StringFilterCondition)_filter);
				else
					this._modifiedFilter = StringFilterCondition.addFilters((StringFilterCondition)null, (StringFilterCondition)_filter);
			}
		}
		return _modifiedFilter;
	}
	
	@Override
	public void setSourcePaths(List<String> dirOrUrls){
		// The list overload stores the caller's list itself, not a copy, so later addSourcePaths
		// calls append to that same list.
		if(this.processed){
			if(LOG.isWarnEnabled()) LOG.warn("Not allowed to set directories after processing");
		}
		else dirs = dirOrUrls;
	}

	@Override
	public void setSourcePaths(String[] dirOrUrls){
		if(this.processed){
			if(LOG.isWarnEnabled()) LOG.warn("Not allowed to set directories after processing");
		}
		else{
			// A null array leaves the current paths unchanged, while an empty array replaces them
			// with an empty list.
			if(dirOrUrls != null){
				List<String> l = new ArrayList<String>();
				for(int i=0; i<dirOrUrls.length; i++){
					l.add(dirOrUrls[i]);
				}
				setSourcePaths(l);
			}
		}
	}

	@Override
	public void addSourcePaths(String[] dirOrUrls){
		if(dirOrUrls== null || dirOrUrls.length==0) return;
		if(this.processed){
			if(LOG.isWarnEnabled()) LOG.warn("Not allowed to add directories after processing");
		}
		else{
			for(int i=0; i<dirOrUrls.length; i++){
				// Entries are trimmed before the duplicate check and before storing, so " /logs"
				// and "/logs" are added once; paths stored untrimmed through setSourcePaths are
				// compared as they were stored.
				if(!dirs.contains(dirOrUrls[i].trim()))
					dirs.add(dirOrUrls[i].trim());
			}
		}
	}
	
	@Override
	public void addSourcePaths(List<String> dirOrUrls){
		if(dirOrUrls== null || dirOrUrls.size()==0) return;
		if(this.processed){
			if(LOG.isWarnEnabled()) LOG.warn("Not allowed to add directories after processing");
		}
		else{
			for(String str : dirOrUrls){
				if(!dirs.contains(str.trim()))
					dirs.add(str.trim());
			}
		}
	}
	
	public List<String> getSourcePaths(){
		return dirs;
	}

	/**
	 * Runs the untimed lookup on a new single-thread executor per call and waits at most
	 * timeoutInMs. On timeout or failure the task is cancelled with interruption, which makes the
	 * untimed lookup skip its retries and return null, and the exception from get is rethrown.
	 */
	protected FileInformation findHttpContentLength(final String str, long timeoutInMs) throws Exception{
		FutureTask<FileInformation> future = new FutureTask<FileInformation>(new Callable<FileInformation>(){

			@Override
			public FileInformation call() throws Exception {
				return findHttpContentLength(str);
			}
    	});

    	ExecutorService executor = Executors.newSingleThreadExecutor();
    	executor.submit(future);

    	FileInformation result = null;
    	try {
    		result = future.get(timeoutInMs, TimeUnit.MILLISECONDS);
    	} catch (Exception e) {
    		future.cancel(true);
    		// The executor is shut down on both paths so that its worker thread can end.
    		executor.shutdown();
    		throw e;
    	}
    	executor.shutdown();
    	return result;
	}
	
    /**
     * Makes at most two HttpLogFetcher lookups. A second one is tried after the first throws, or
     * after the first succeeds with a size of zero or less, and never once the thread is
     * interrupted. A final negative size is set to 0 on the result, so -1 twice ends as size 0.
     */
    protected FileInformation findHttpContentLength(final String str) throws Exception{
    	
    	FileInformation result = null;
    	long byteCnt=0;
    	// Cleared on either retry path, so at most one of the two retry blocks below can run.
    	boolean canReProcess = true;
    	try{
    		HttpLogFetcher hlf = new HttpLogFetcher();
    		result = hlf.getCurrentContentLength(str);
    		byteCnt = result.getSize();
    	}catch(Exception e){
    		if(LOG.isWarnEnabled()) LOG.warn(e, e);
    		canReProcess = false;
    		if(!Thread.currentThread().isInterrupted())
    			try{
    			HttpLogFetcher hlf = new HttpLogFetcher();
	    		result = hlf.getCurrentContentLength(str);
	    		byteCnt = result.getSize();
	    	}catch(Exception e1){
	    		if(LOG.isWarnEnabled()) LOG.warn(e1, e1);
	    	}
    	}
    	if(canReProcess && (byteCnt<=0)){
    		canReProcess = false;
    		if(!Thread.currentThread().isInterrupted())
    			try{
    			HttpLogFetcher hlf = new HttpLogFetcher();
	    		result = hlf.getCurrentContentLength(str);
	    		byteCnt = result.getSize();
    		}catch(Exception e){
    			if(LOG.isWarnEnabled()) LOG.warn(e, e);
    		}
    	}
    	if(byteCnt<0){
    		byteCnt = 0;
    		result.setSize(byteCnt);
    	}
    	// An interrupt, such as the cancel from the timed overload, discards any result.
    	if(!Thread.currentThread().isInterrupted()) return result;
		return null;
	}
    
	public void setSshPatterns(String[] patterns){
		this.findCmdPatterns = patterns;
    }
	
}
