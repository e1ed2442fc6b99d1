/*
 * Downloads log files, or only the parts written within a window, from many remote hosts into a
 * local directory over ssh and scp. process reads a begin checkpoint of "host path size time"
 * lines from a file and takes an end checkpoint from a fresh SshWithKeyLogManifest listing. It
 * merges the two per host and per path into DownloadFileInfo records, one DownloadDetails per
 * host, and puts them in a shared DataAccess. A pool of FileFetchThread workers drains that queue,
 * picking a byte offset for each file and running dd, scp or touch. The size caps are static and
 * shared by every instance; main parses options, optionally writes the begin checkpoint and waits,
 * then configures and runs one fetcher.
 */
package com.linkedin.performance.fetcher;

import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.performance.filters.TimeFilterCondition;
import com.linkedin.performance.utils.GenericRuntimeCommandExecutor;
import com.linkedin.util.DataAccess;
import com.linkedin.util.StringParseUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * Setters must be called before process, because process runs only once per instance.
 */
public class ProductionLogFetcher {
	
	/**
	 * Raw checkpoint lines: the begin list comes from preCheckPointFile and the end list from the
	 * live host listing. preloadData fills both.
	 */
	private List<String> beginCheckPoint = null;
	private List<String> endCheckPoint = null;
	/**
	 * Queue of per-host DownloadDetails shared by all workers; process creates it before any
	 * worker starts.
	 */
	private DataAccess data = null;
	private String outputDir = null;
	private String inputFile = null;
	private String preCheckPointFile = null;
	
	/**
	 * process sets this on its first call, so a second call returns at once instead of downloading
	 * again.
	 */
	private boolean processed = false;
	private String user = null;
	private String keyPath = null;
	private String keyPassword = null;
	/**
	 * Size of the worker pool; main passes its own default of 40 instead of this one.
	 */
	private int numThreads = 50;
	
	// Size limits are in bytes
	private static long MAX_DOWNLOAD_GUESS_LIMIT = 31457280;
    /**
     * Guess limit: an unknown-begin file larger than this has only a percentage of its tail
     * fetched. Every use checks for a value above zero, so zero or less disables the rule. These
     * static limits are shared by all instances.
     */
    private static long MAX_DOWNLOAD_SIZE = 10485760;
    /**
     * Cap on bytes fetched past the begin offset, and on the tail of an unknown-begin file at or
     * below the guess limit. Zero or less disables it.
     */
    private static long MAX_KNOWN_DOWNLOAD_SIZE = 10485760;
    /**
     * Share of the end size fetched from the tail of a file over the guess limit. Example:
     * 40,000,000 bytes at 25 gives 10,000,000, which is under the 10,485,760 cap and is kept.
     */
    private static int MAX_DOWNLOAD_PERCENT = 25;
	
	/**
	 * Null means no time filtering; only setTimeFilter sets it, and only when its inputs form a
	 * valid combination.
	 */
	private TimeFilterCondition timeFilter = null;
	/**
	 * Format for begin and end strings: four-digit year, month and day separated by slashes, then
	 * 24-hour time.
	 */
	private final SimpleDateFormat timeFilterTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");     
	
	/**
	 * Never null. It starts with an exclude pattern for application names beginning with agent,
	 * and setApplicationFilter only adds to it.
	 */
	private StringFilterCondition appFilter = null;
	private StringFilterCondition fileFilter = null;
	/**
	 * Records whether a caller supplied application patterns. Only then is appFilter passed to the
	 * manifest listing, while process applies appFilter in every case.
	 */
	private boolean appFilterSet = false;
	/**
	 * Captures the directory name right after the apps root, which getAppName returns as a remote
	 * path's application name.
	 */
	private final Pattern appPattern = Pattern.compile("/export/content/glu/apps/([^/]*)");
	
	
	/**
	 * Grep patterns passed as given to SshWithKeyLogManifest to narrow the remote file listing.
	 */
	private List<String> excludeGreps = null;
	private List<String> includeGreps = null;
	/**
	 * When true, the manifest's default exclude pattern is reset before listing; main sets it for
	 * every type except error.
	 */
	private boolean resetDefaultExcludeFilter = false;
	
	 public ProductionLogFetcher(){
	    	appFilter = new StringFilterCondition();
	    	final List<String> exList = new ArrayList<String>();
	    	exList.add("^agent");
	    	appFilter.addExcludePatterns(exList);
	 }
	 
	 
	 public void setResetDefaultExcludeFilter(boolean resetDefaultExcludeFilter){
		 this.resetDefaultExcludeFilter = resetDefaultExcludeFilter;
	 }
	 public void setFindExcludeGrepPatterns(List<String> excludeGreps){
			this.excludeGreps = excludeGreps;
	}

	public void setFindIncludeGrepPatterns(List<String> includeGreps){
			this.includeGreps = includeGreps;
	}
	
	public void setFileFilter(StringFilterCondition fileFilter){
		 this.fileFilter = fileFilter;
	 }
	 
	 /**
	  * Merges the given patterns into the existing filter, so the built-in agent exclusion stays.
	  * A null argument is ignored and leaves appFilterSet false.
	  */
	 public void setApplicationFilter(StringFilterCondition af){
	    	if ( af != null ){
	        	appFilterSet = true;
	        	appFilter.addExcludePatterns(af.getExcludePatterns());
	        	appFilter.addIncludePatterns(af.getIncludePatterns());
	        	appFilter.addMustIncludePatterns(af.getMustIncludePatterns());
	        	
	    	}
	    }
	   
	 
	    /**
	     * Builds the filter from the inputs present. A begin with a positive duration wins over an
	     * end. A begin with an end is used when the duration is not positive. An end with a
	     * positive duration counts back from the end. Any other mix, or a parse failure (printed),
	     * leaves the field unchanged, null by default.
	     */
	    public void setTimeFilter(String beginStr, String endStr, long duration){
	        try{
		        if ( !StringParseUtility.isEmptyOrNull(beginStr)){
		            Date begDate = timeFilterTimeFormat.parse(beginStr);
		            if ( duration > 0 ){
		                 timeFilter = TimeFilterCondition.getTimeFilter(begDate, duration);
		            }
		            else {
		                if (!StringParseUtility.isEmptyOrNull(endStr)){
		                    Date endDate = timeFilterTimeFormat.parse(endStr);  
		                    timeFilter = TimeFilterCondition.getTimeFilter(begDate, endDate);
		                }
		            }
		        }
		        else {
		            if (!StringParseUtility.isEmptyOrNull(endStr)){
		                    Date endDate = timeFilterTimeFormat.parse(endStr);  
		                    if ( duration > 0 ){
		                        timeFilter = TimeFilterCondition.getTimeFilter(duration, endDate);
		                    }
		            }
		        }
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	    
	    }
	    
	    /**
	     * Zero or negative counts are ignored, so the pool always has at least one thread.
	     */
	    public void setNumberOfDownloadThreads(int number){
	    	if ( number > 0 ){
	    		numThreads = number;
	    	}
	    }
	    /**
	     * Non-positive values are ignored here, so the current guess limit stays in effect.
	     */
	    public static void setMaxDownloadGuessLimitForUnknownFile(long limit){
	        if ( limit > 0 ){
	            MAX_DOWNLOAD_GUESS_LIMIT = limit;
	        }
	    }
	    
	    /**
	     * Accepts any value. Zero or negative turns the cap off, because the download logic
	     * applies it only when it is positive.
	     */
	    public static void setMaxUnknownDownloadSize(long limit){
	        MAX_DOWNLOAD_SIZE = limit;
	    }
	    
	    /**
	     * Accepts any value, so passing -1 disables the known-size cap.
	     */
	    public static void setMaxknownDownloadSize(long limit){
	        MAX_KNOWN_DOWNLOAD_SIZE = limit;
	    }
	    
	    /**
	     * Only positive percentages are taken. With 100 and no size cap, the tail is the whole
	     * file.
	     */
	    public static void setMaxDownloadPercent(int percent){
	        if ( percent > 0 ){
	            MAX_DOWNLOAD_PERCENT = percent;
	        }
	    }
	    
	    public String getOutputDir() {
	 		return outputDir;
	 	}

	 	public void setOutputDir(String outputDir) {
	 		this.outputDir = outputDir;
	 	}
	 	
	 	public String getInputFile() {
	 		return inputFile;
	 	}

	 	public void setInputFile(String inputFile) {
	 		this.inputFile = inputFile;
	 	}
	 	
	 	public String getPreCheckPointFile() {
	 		return preCheckPointFile;
	 	}

	 	public void setPreCheckPointFile(String preCheckPointFile) {
	 		this.preCheckPointFile = preCheckPointFile;
	 	}
	 	
	 	public String getUser() {
	 		return user;
	 	}

	 	public void setUser(String user) {
	 		this.user = user;
	 	}
	 	
	 	public String getKeyPath() {
	 		return keyPath;
	 	}

	 	public void setKeyPath(String keyPath) {
	 		this.keyPath = keyPath;
	 	}

	 	public String getKeyPassword() {
	 		return keyPassword;
	 	}

	 	public void setKeyPassword(String keyPassword) {
	 		this.keyPassword = keyPassword;
	 	}
	 	
	 	/**
	 	 * Must run before the merge in process: it fills beginCheckPoint from the checkpoint file
	 	 * and endCheckPoint from a fresh remote listing.
	 	 */
	 	private void preloadData() throws Exception{
	 		try {
	 			// The list is created before reading. A missing or unreadable file (error printed)
	 			// leaves it empty or partly filled, and files without a begin line keep a begin
	 			// size of -1.
	 			this.beginCheckPoint = new ArrayList<String>();
	 			BufferedReader br = new BufferedReader ( new FileReader ( new File (StringParseUtility.getFullPathToFile(preCheckPointFile)) ));
	 			String line = null;
	 			while((line = br.readLine()) != null){
	 				// Blank lines are skipped; other lines are trimmed but not validated, so a
	 				// malformed line fails later in process.
	 				if ( ! StringParseUtility.isEmptyOrNull(line) ){
	 					beginCheckPoint.add(line.trim());
	 				}
	 			}
	 		}
	 		catch (Exception e){
	 			e.printStackTrace();
	 		}
	 		
	 		// The end checkpoint is the current listing of files on the hosts
	 		final SshWithKeyLogManifest sw = new SshWithKeyLogManifest();
	 		// The manifest gets the same credentials, grep patterns and filters as this fetcher,
	 		// matching how main builds the begin checkpoint.
	 		if (this.resetDefaultExcludeFilter ){
	 			sw.resetDefaultExcludePattern();
	 		}
	 		sw.setInputFile(this.inputFile);
	 		sw.setUser(this.user);
	 		sw.setFindExcludeGrepPatterns(this.excludeGreps);
	 		sw.setFindIncludeGrepPatterns(this.includeGreps);
	 		sw.setKeyPath(this.keyPath);
	 		sw.setKeyPassword(this.keyPassword);
	 		if ( this.appFilterSet ){
	 			sw.setApplicationFilter(this.appFilter);
	 		}
	 		if ( this.fileFilter != null ){
	 			sw.setFileFilter(this.fileFilter);
	 		}
	 		// Runs the remote listing; any exception it throws leaves process before a download
	 		// starts.
	 		sw.process();
	 		this.endCheckPoint = sw.getAllFilesList();
	 	}
	 	
	 	/**
	 	 * Wraps a string in single quotes for bash and turns each embedded quote into '\'' to
	 	 * close, escape and reopen. Example: a'b becomes 'a'\''b'. The download commands apply it
	 	 * twice: the inner quoting reaches the remote shell, and the outer quoting protects the
	 	 * whole remote command from the local shell.
	 	 */
	 	private static String shellQuote(final String s){
	 		return "'" + s.replace("'", "'\\''") + "'";
	 	}
	 	
	 	/**
	 	 * Returns the trimmed application directory of a remote path, or null when the path is not
	 	 * under the apps root. A null name is never checked against appFilter.
	 	 */
	 	private String getAppName(final String str){
	 		final Matcher m = appPattern.matcher(str);
	 		if ( m.find() ){
	 			return m.group(1).trim();
	 		}
	 		else {
	 			return null;
	 		}
	 	}
	 	
	 	
	 	/**
	 	 * Only the first call does work, and it blocks until every worker ends. Checkpoint lines
	 	 * are parsed without a guard. A line with fewer than four space-separated fields, or a
	 	 * non-numeric size or time, throws out of this method before any download.
	 	 */
	 	public void process() throws Exception{
	 		if ( processed ){
	 			return;
	 		}
	 		processed = true;
	 		preloadData();
	 		// first holds begin-checkpoint entries and second end-checkpoint entries, each keyed
	 		// by host and then by remote file path.
	 		final Map<String, Map<String, DownloadFileInfo>> first = new HashMap<String, Map<String, DownloadFileInfo>>();
	 		final Map<String, Map<String, DownloadFileInfo>> second = new HashMap<String, Map<String, DownloadFileInfo>>();
	 		// Checkpoint lines are "host file size lastUpdateTime"
	 		for ( final String s : endCheckPoint){
	 			// Files whose application name the filter rejects are dropped from both maps and
	 			// are never downloaded.
	 			boolean proc = true;
	 			// The fields are host, path, size in bytes and last update time. The workers later
	 			// pass the time to java.util.Date as milliseconds.
	 			final String[] strs = s.split(" ");
	    		final String hst = strs[0].trim();
	    		final String nm = strs[1].trim();
	    		final long sz = Long.parseLong(strs[2].trim());
	    		final long time = Long.parseLong(strs[3].trim());
	    		final String appNm = getAppName(nm);
            	if ( !StringParseUtility.isEmptyOrNull(appNm) && appFilter.isFilterable(appNm)){
                	proc = false;
            	}
            	
            	if ( proc ){
            		// A later line with the same host and path replaces the earlier one, so the
            		// last line wins.
            		if ( second.containsKey(hst)){
	    				final Map<String, DownloadFileInfo> m = second.get(hst);
	    				final DownloadFileInfo df = new DownloadFileInfo();
	    				// Only the end fields are set here. beginSize stays -1 until merge copies
	    				// it in, and -1 is what marks a file as new.
	    				df.setEndSize(sz);
	    				df.setName(nm);
	    				df.setEndLastupdateTime(time);
	    				df.setApplicationName(appNm);
	    				m.put(nm, df);
	    				second.put(hst, m);
	    			}
					else {
	    				final Map<String, DownloadFileInfo> m = new HashMap<String, DownloadFileInfo>();
		    			final DownloadFileInfo df = new DownloadFileInfo();
		    			df.setEndSize(sz);
	    				df.setName(nm);
	    				df.setEndLastupdateTime(time);
	    				df.setApplicationName(appNm);
		    			m.put(nm, df);
	    				second.put(hst, m);
					}
            	}
            	
	 			
	 		}
	 		
	 		// Same parsing for the begin checkpoint, which fills only the begin fields; endSize
	 		// stays -1.
	 		for ( final String s : beginCheckPoint){
	 			boolean proc = true;
	 			final String[] strs = s.split(" ");
	    		final String hst = strs[0].trim();
	    		final String nm = strs[1].trim();
	    		final long sz = Long.parseLong(strs[2].trim());
	    		final long time = Long.parseLong(strs[3].trim());
	    		final String appNm = getAppName(nm);
	    		if ( !StringParseUtility.isEmptyOrNull(appNm) && appFilter.isFilterable(appNm)){
            		proc = false;
            	}
            	if ( proc ){
		  			if ( first.containsKey(hst)){
	    				final Map<String, DownloadFileInfo> m = first.get(hst);
	    				final DownloadFileInfo df = new DownloadFileInfo();
	    				df.setBeginSize(sz);
	    				df.setName(nm);
	    				df.setBeginLastupdateTime(time);
	    				df.setApplicationName(appNm);
	    				m.put(nm, df);
	    				first.put(hst, m);
	    			}
					else {
	    				final Map<String, DownloadFileInfo> m = new HashMap<String, DownloadFileInfo>();
		    			final DownloadFileInfo df = new DownloadFileInfo();
		    			df.setBeginSize(sz);
	    				df.setName(nm);
	    				df.setBeginLastupdateTime(time);
	    				df.setApplicationName(appNm);
		    			m.put(nm, df);
	    				first.put(hst, m);
					}
            	}
	 			
	 		}
	 		
	 		// Each host falls into one of three cases. Hosts in both checkpoints are merged per
	 		// file. Hosts only in the end listing are taken as they are, with unknown begin sizes.
	 		// Hosts only in the begin checkpoint are taken with unknown end sizes, which makes the
	 		// workers look up each size remotely.
	 		final Map<String, Map<String, DownloadFileInfo>> toBeDownloaded = new HashMap<String, Map<String, DownloadFileInfo>>();
	 		for ( final String str : second.keySet()){
	 			if ( first.containsKey(str)){
	 				final Map<String, DownloadFileInfo> f = first.get(str);
	 				final Map<String, DownloadFileInfo> s = second.get(str);
	 				final Map<String, DownloadFileInfo> mer = merge(f, s);
	 				toBeDownloaded.put(str, mer);
	 			}
	 			else {
	 				toBeDownloaded.put(str, second.get(str));
	 			}
	 		}
	 		
	 		// Adds hosts missing from the end listing, so their files from the begin checkpoint
	 		// are still fetched.
	 		for ( final String str : first.keySet()){
	 			if ( !second.containsKey(str)){
	 				toBeDownloaded.put(str, first.get(str));
	 			}
	 		}
	 		
	 		// One DownloadDetails per host, so a single worker handles all the files of a host in
	 		// order.
	 		final DownloadDetails[] dd = new DownloadDetails[toBeDownloaded.size()];
	 		int cnt=0;
	 		for ( final String s : toBeDownloaded.keySet()){
	 			dd[cnt] = new DownloadDetails();
	 			dd[cnt].setServer(s);
	 			dd[cnt].setDownloads(toBeDownloaded.get(s));
	 			cnt++;
	 		}
	 		
	 		// The array becomes the shared queue that every worker reads through nextOnceOnly.
	 		this.data = new DataAccess(dd, 1);
	 		 ExecutorService threadExecutor = Executors.newFixedThreadPool(this.numThreads);
			 // numThreads tasks go into a pool of numThreads threads, so each thread runs one
			 // worker that loops until the queue returns null.
			 for(int i = 0; i < numThreads; i++) {
				try {threadExecutor.execute(new FileFetchThread(this));}
				catch (Exception e) {e.printStackTrace();}
			 }
			 // shutdown takes no new tasks but lets running ones finish. The loop polls every 500
			 // ms until all workers have returned, then waits 500 ms more.
			 threadExecutor.shutdown();
			 while (!threadExecutor.isTerminated()) { try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); } }
			 try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
 		
	 	}
	 	
	 	// Combines end sizes with the begin sizes recorded for the same files
	 	private Map<String, DownloadFileInfo> merge(final Map<String, DownloadFileInfo> f, final Map<String, DownloadFileInfo> s){
	 		// Entries from s, the end listing, are reused and changed in place: files also in f
	 		// get its begin size and time. Example: begin 1,000 and end 5,000 give skipSize
	 		// 1,000/1024 = 0, so the whole file is streamed.
	 		final Map<String, DownloadFileInfo> result = new HashMap<String, DownloadFileInfo>();
	 		for ( final String str : s.keySet()){
	 			final DownloadFileInfo df = s.get(str);
	 			if ( f.containsKey(str)){
	 				df.setBeginSize(f.get(str).getBeginSize());
	 				df.setBeginLastupdateTime(f.get(str).getBeginLastupdateTime());
	 			}
	 			result.put(str, df);
	 		}
	 		// Files found only at the begin checkpoint keep endSize -1 and are later sized
	 		// remotely.
	 		for ( final String str : f.keySet()){
	 			if ( !s.containsKey(str)){
	 				result.put(str, f.get(str));
	 			}
	 		}
	 		
	 		return result;
	 	}
	
	 	/**
	 	 * Worker that takes per-host batches from the fetcher's shared DataAccess until it returns
	 	 * null, then exits. It reads the fetcher's fields and the static limits without changing
	 	 * them.
	 	 */
	 	public static class FileFetchThread implements Runnable {
	 		private ProductionLogFetcher plf = null;
	 		public FileFetchThread( final ProductionLogFetcher plf){
	 			this.plf = plf; 
	 		}
	 		
	 		public void run() {
	 		    boolean keepRunning = true;
	 		    while (keepRunning && !Thread.currentThread().isInterrupted()) {
	 		      DownloadDetails dd = null;
	 		      try {
	 		    	 // An exception here is printed and the loop asks again, because keepRunning
	 		    	 // turns false only on a null item.
	 		    	 dd = (DownloadDetails) plf.data.nextOnceOnly();
	                 if (dd == null) {
	                	 keepRunning = false;
	                 }
	                 if ( keepRunning ){
	                	final String serv = dd.getServer();
	                	final Map<String, DownloadFileInfo> dload = dd.getDownloads();
	                	for (final String fl : dload.keySet() ){
	                		try {
		                		final DownloadFileInfo finfo = dload.get(fl);
		                		// Both flags come from the merged sizes. "With size" means both
		                		// sizes are known and the file did not shrink. "Empty" means both
		                		// are known and equal, and it is checked first below.
		                		final boolean isDownloadWithSize = finfo.isDownloadableWithSize();
		                		final boolean isEmpty = finfo.isEmptyDownload();
		                		boolean guessPartOfFile = false;
		                		// The local path is outputDir, then the host plus any instance
		                		// directory, then the file name with an optional application
		                		// suffix and a short-host suffix.
		                		final String ofile = plf.getOutputDir() + File.separator + finfo.getCopyFileName(serv);
		                		// Runs before any filtering decision, so it happens even for files
		                		// that are then skipped. The dd downloads append to this path with
		                		// >>.
		                		StringParseUtility.createFile( ofile);
		                		String command = null;
		                		// Number of 1024-byte blocks to skip at the start of the remote file
		                		long skipSize = -1 ;
		                		// totSize is the number of tail bytes wanted, unknownEndSize is
		                		// the size shown in the progress message, and fixed reports
		                		// whether a cap cut the download.
		                		long totSize = -1 ;
		                		long unknownEndSize = -1;
		                		boolean shouldprocess = true;
		                		boolean fixed = false;
		                		// No usable begin size means the file is new, is missing from the
		                		// end listing, or shrank. Offsets then come from the end size
		                		// alone.
		                		if ( !isDownloadWithSize ){
		                			if ( (finfo.getEndSize() > 0 )){
		                				// A large file with a known end size gets a capped
		                				// percentage of its tail. Example: end 40,000,000 with the
		                				// defaults gives totSize 10,000,000 and skipSize
		                				// (40,000,000 − 10,000,000)/1024 = 29,296 blocks, so dd
		                				// starts at byte 29,999,104.
		                				if ( finfo.getEndSize() > MAX_DOWNLOAD_GUESS_LIMIT && MAX_DOWNLOAD_GUESS_LIMIT > 0 ) {
		                					fixed = true;
		                					guessPartOfFile = true;
		                					totSize = (MAX_DOWNLOAD_PERCENT*finfo.getEndSize())/100;
		                					unknownEndSize = finfo.getEndSize();
		                					if ( MAX_DOWNLOAD_SIZE > 0  && totSize > MAX_DOWNLOAD_SIZE ){
		                						totSize = MAX_DOWNLOAD_SIZE;
		                					}
		                					skipSize = (finfo.getEndSize() - totSize)/1024;
		                				}
		                				else {
		                					// At or below the guess limit, the whole file is
		                					// fetched unless it exceeds the known cap; then only
		                					// its last cap bytes are fetched. Example: 15,000,000
		                					// with cap 10,485,760 gives bsize 4,514,240 and
		                					// skipSize 4,408.
		                					final long esize = finfo.getEndSize();
		                					long bsize = 0;
		                					if ( MAX_KNOWN_DOWNLOAD_SIZE > 0 && esize > MAX_KNOWN_DOWNLOAD_SIZE ){
		                						bsize = esize - MAX_KNOWN_DOWNLOAD_SIZE;
		                						fixed=true;
		                						guessPartOfFile = true;
		                						unknownEndSize = esize;
		                					}
		                					skipSize = bsize/1024;
		                				}
		                			}
		                			else {
		                				try {
		                					// Size unknown: read it from a remote "ls" listing
		                					final String tcmd = "ssh -i " + shellQuote(plf.getKeyPath()) + " " + shellQuote(plf.user.trim() + "@" + serv) + " " + shellQuote("ls -le " + shellQuote(fl));
		                					final String rsize = GenericRuntimeCommandExecutor.executeCommand(new String[] { "/bin/bash", "-c", tcmd});
		                					final String rrsize = rsize.replaceAll("\\s+"," ");
		                					final String[] tstrs = rrsize.split(" ");
		                					final long esize = Long.parseLong(tstrs[4].trim());
		                					unknownEndSize = esize;
		                					// The same percentage-and-cap rule applies above and
		                					// below the guess limit. Only a positive size is
		                					// fetched; a size of zero skips the file.
		                					if ( esize > MAX_DOWNLOAD_GUESS_LIMIT && MAX_DOWNLOAD_GUESS_LIMIT > 0 ){
		                						guessPartOfFile = true;
		                    					totSize=(MAX_DOWNLOAD_PERCENT*esize)/100; 
		                    					if ( MAX_DOWNLOAD_SIZE > 0 && totSize > MAX_DOWNLOAD_SIZE ){
		                    						totSize = MAX_DOWNLOAD_SIZE;
		                    						fixed = true;
		                    					}
		                    					skipSize = (esize - totSize)/1024;
		                    					
		                    				}
		                    				else if ( esize > 0 ){
		                    					guessPartOfFile = true;
		                    					totSize=(MAX_DOWNLOAD_PERCENT*esize)/100; 
		                    					if ( MAX_DOWNLOAD_SIZE > 0 && totSize > MAX_DOWNLOAD_SIZE ){
		                    						totSize = MAX_DOWNLOAD_SIZE;
		                    						fixed = true;
		                    					}
		                    					skipSize = (esize - totSize)/1024;
		                    				}
		                    				else {
		                    					shouldprocess = false;
		                    				}
		                				}
		                				catch (Exception ee){
		                					shouldprocess = false;
		                					ee.printStackTrace();
		                				}
		                			}
		                		}
		                		else {
		                			// Both sizes known: fetch from the begin offset, or only the
		                			// last MAX_KNOWN_DOWNLOAD_SIZE bytes when more was written.
		                			// Example: begin 1,000,000 and end 20,000,000 give diff
		                			// 19,000,000, which exceeds 10,485,760. nbsize is then
		                			// 9,514,240 and skipSize 9,291 blocks.
		                			final long esize = finfo.getEndSize();
		                			final long bsize = finfo.getBeginSize();
		                			final long diff = esize - bsize;
		                			long nbsize = bsize;
		                			if ( MAX_KNOWN_DOWNLOAD_SIZE > 0 && diff > MAX_KNOWN_DOWNLOAD_SIZE ){
		                				nbsize = esize - MAX_KNOWN_DOWNLOAD_SIZE;
		                				fixed = true;
		                			}
		                			// Integer division rounds down to a whole 1024-byte block, so
		                			// up to 1023 bytes before the wanted offset are fetched again.
		                			skipSize = nbsize/1024;
		                		}
		                		
		                		// Only files with a positive end update time are tested;
		                		// begin-only entries, which have none, pass. A file is skipped
		                		// when the filter's begin-time test reports it as filterable.
		                		if ( shouldprocess && plf.timeFilter != null ){
		 	                       long dateToBeTested = -1;
		 	                       dateToBeTested = finfo.getEndLastupdateTime();
		 	                       Date dt = null;
		 	                       if ( dateToBeTested > 0 ){
		                    		dt = new Date(dateToBeTested);
		                    		shouldprocess = ! plf.timeFilter.isFilterableByBeginTime(dt);
		                    	   }
		                    	}
		                		
		                		if (shouldprocess) {
		                			// Equal sizes mean nothing new was written, so only an empty
		                			// local file is made with touch.
		                			if ( isEmpty ){
		                				System.out.println("Downloading File: " + fl + ", Host: " + serv + ", Size: 0 bytes, Fixed: false");
		                				command = "touch " + ofile;
		                				GenericRuntimeCommandExecutor.executeCommand(new String[] { "touch", ofile });
		                			}
		                			else if ( isDownloadWithSize ){
		                				System.out.println("Downloading File: " + fl + ", Host: " + serv + ", Size: [" + finfo.getEndSize() + " - " + skipSize*1024 + "] " + (finfo.getEndSize()-(skipSize*1024)) + "bytes, Fixed: " + fixed);
		                				// dd on the remote host skips whole 1024-byte blocks and
		                				// streams the rest over ssh, appended to the local file.
		                				command = "ssh -i " + shellQuote(plf.getKeyPath()) + " " + shellQuote(plf.user.trim() + "@" + serv) + " " + shellQuote("dd bs=1024 skip=" + skipSize + " if=" + shellQuote(fl)) + " >> " + shellQuote(ofile);
		                				GenericRuntimeCommandExecutor.executeCommand(new String[] { "/bin/bash", "-c", command});
		                			}
		                			else {
		                				// guessPartOfFile means only a tail is wanted; otherwise
		                				// the whole file is copied with scp.
		                				if ( guessPartOfFile ){
		                					System.out.println("Downloading File: " + fl + ", Host: " + serv + ", Size: [" + unknownEndSize + " - " + skipSize*1024 + "] " + (unknownEndSize-(skipSize*1024)) + "bytes, Fixed: " + fixed);
		                					command = "ssh -i " + shellQuote(plf.getKeyPath()) + " " + shellQuote(plf.user.trim() + "@" + serv) + " " + shellQuote("dd bs=1024 skip=" + skipSize + " if=" + shellQuote(fl)) + " >> " + shellQuote(ofile);
		                					GenericRuntimeCommandExecutor.executeCommand(new String[] { "/bin/bash", "-c", command});
		                				}
		                				else {
			                				if ( shouldprocess ){
			                					System.out.println("Downloading File: " + fl + ", Host: " + serv + ", Size: All bytes, Fixed: " + fixed);
			                					// scp writes the local file directly instead of
			                					// appending.
			                					command = "scp -i " + shellQuote(plf.getKeyPath()) + " " + shellQuote(plf.user.trim() + "@" + serv + ":" + fl) + " " + shellQuote(ofile);
			                					GenericRuntimeCommandExecutor.executeCommand(new String[] { "/bin/bash", "-c", command});
			                				}
		                				}
		                			}
		                		}
	                		}
		                	catch (Exception e1){
	 		             		// A failure on one file is printed, and the worker moves on to the
	 		             		// host's next file.
	 		             		e1.printStackTrace();
	 		             	}
	                	}
	                 }
	 		      }
	              catch (Exception e) {
	            	  e.printStackTrace();
	              }
	              
	 		    }
	 		  }
	 	  }
	 	
	 	
	 	/**
	 	 * One host name paired with its map from file path to info; this is the unit a worker
	 	 * takes from the queue.
	 	 */
	 	public static class DownloadDetails {
	 		private String server = null;
	 		private Map<String, DownloadFileInfo> downloads = null;
	 		
	 		public String getServer() {
	 			return server;
	 		}

	 		public void setServer(String server) {
	 			this.server = server;
	 		}

	 		public Map<String, DownloadFileInfo> getDownloads() {
	 			return downloads;
	 		}

	 		public void setDownloads(final Map<String, DownloadFileInfo> downloads) {
	 			this.downloads = downloads;
	 		}
	 	}
	 	
	 	/**
	 	 * Per-file record merged from both checkpoints; -1 in a size or time means that checkpoint
	 	 * had no entry for the file.
	 	 */
	 	public static class DownloadFileInfo {
	 		private String name = null;
	 		private long beginSize = -1;
	 		private long endSize = -1;
	 		/**
	 		 * Finds an instance directory followed by /logs in the path; its name is added to the
	 		 * host directory.
	 		 */
	 		private Pattern pattern = Pattern.compile("/(i\\d+)/logs");
	 		private long beginLastupdateTime = -1;
	 		private long endLastupdateTime = -1;
	 		private String applicationName = null;
	 		/**
	 		 * Files whose names contain these texts get the application name in their local copy
	 		 * name, which keeps same-named files from different applications apart.
	 		 */
	 		private static final Pattern enginePattern = Pattern.compile("(engine_public_access|gc\\.log)");
	 		
	 		public String getApplicationName() {
	 			return applicationName;
	 		}

	 		public void setApplicationName(String applicationName) {
	 			this.applicationName = applicationName;
	 		}

	 		public long getBeginLastupdateTime() {
	 			return beginLastupdateTime;
	 		}

	 		public void setBeginLastupdateTime(long beginLastupdateTime) {
	 			this.beginLastupdateTime = beginLastupdateTime;
	 		}

	 		public long getEndLastupdateTime() {
	 			return endLastupdateTime;
	 		}

	 		public void setEndLastupdateTime(long endLastupdateTime) {
	 			this.endLastupdateTime = endLastupdateTime;
	 		}

	 		/**
	 		 * Example: host h1.x and path /export/content/glu/apps/foo/i001/logs/gc.log give
	 		 * h1.x_i001/gc.log_foo_h1. The directory keeps the full host, while the file suffix
	 		 * keeps only the part before the first dot.
	 		 */
	 		public String getCopyFileName(final String hostName){
	 			String result = hostName;
	 			String tmp = new File(name).getName();
	 			String apName = "";
	 			final Matcher am = enginePattern.matcher(tmp);
                if ( am.find() ){
                    apName += "_" + applicationName;
                }
	 			if ( hostName.indexOf(".") != -1 ){
	 				tmp = tmp + apName + "_" + hostName.substring(0, hostName.indexOf("."));
	 			}
	 			else {
	 				tmp = tmp + apName + "_" + hostName;
	 			}
	 			final Matcher m = pattern.matcher(name);
	 			if ( m.find()){
	 				result += "_" + m.group(1);
	 			}
	 			return result + File.separator + tmp;
	 		}
	 		
	 		/**
	 		 * Same directory part as getCopyFileName, without the file name.
	 		 */
	 		public String getCopyFileDir(final String hostName){
	 			String result = hostName;
	 			final Matcher m = pattern.matcher(name);
	 			if ( m.find()){
	 				result += "_" + m.group(1);
	 			}
	 			return result;
	 		}
	 		
	 		/**
	 		 * True only when both sizes were seen and the file did not shrink. A smaller end size
	 		 * sends the worker down the size-guessing path instead.
	 		 */
	 		public boolean isDownloadableWithSize(){
	 			if (( beginSize < 0 || endSize < 0 )){
	 				return false;
	 			}
	 			else if ( beginSize > endSize ){
	 				return false;
	 			}
	 			else {
	 				return true;
	 			}
	 		}
	 		
	 		/**
	 		 * Equal known sizes mean no growth; a file at zero bytes in both checkpoints also
	 		 * counts.
	 		 */
	 		public boolean isEmptyDownload(){
	 			if (( beginSize >= 0 && endSize >= 0 )){
	 				if ( beginSize == endSize ){
	 					return true;
	 				}
	 			}
	 			return false;
	 		}
	 		
	 		public String getName() {
	 			return name;
	 		}

	 		public void setName(String name) {
	 			this.name = name;
	 		}

	 		public long getBeginSize() {
	 			return beginSize;
	 		}

	 		public void setBeginSize(long beginSize) {
	 			this.beginSize = beginSize;
	 		}

	 		public long getEndSize() {
	 			return endSize;
	 		}

	 		public void setEndSize(long endSize) {
	 			this.endSize = endSize;
	 		}
	 	}
	 	
	 	
	 	/**
	 	 * Exits with status 1 on a parse error, or when odir, user, mf or keyfile is missing.
	 	 * Otherwise it prints the elapsed milliseconds and exits with status 0.
	 	 */
	 	public static void main(final String[] args){
	 		
	 		final String usageInfo = "Options";
	        final Options options = new Options();
	        options.addOption( "t", true, "Number of threads to download logs");
	        options.addOption( "in", true, "REQUIRED:  File where to find begin checkpoint information");
	        options.addOption( "mf", true, "REQUIRED:  File where to get environment manifest information");
	        options.addOption( "odir", true, "REQUIRED: Output directory where to copy the log files");
	        options.addOption( "user", true, "REQUIRED: User that will be used to download log files");
	        options.addOption( "keyfile", true, "REQUIRED: Path to private key file");
	        options.addOption( "keypassword", true, "Private key password");
	        options.addOption( "waitduration", true, "Sleep duration between begin checkpoint and end checkpoint");
	        options.addOption( "maxknownsize", true, "Maximum size of a known file that should be downloaded in bytes");	        
	        options.addOption( "maxunknownsize", true, "Maximum size of a unknown file that should be downloaded in bytes");
	        options.addOption( "maxsizeforoptimization", true, "Maximum size at which allow optimization algorithm to pull only last certain amount of data in bytes");
	        options.addOption( "maxunknownpercent", true, "Maximum Percent of a unknown file that should be downloaded");
	        options.addOption( "ct", true, "Number of threads for checkpointing");
	        options.addOption( "begin", true, "Begin Filter Time");
	        options.addOption( "duration", true, "Filter duration");
	        options.addOption( "end", true, "End Filter Time");
	        options.addOption( "ifp", true, "Comma separated Include Filter patterns for application name filtering");
	        options.addOption( "efp", true, "Comma separated Exclude Filter patterns for application name filtering");
	        options.addOption( "mip", true, "Comma separated Must Include Filter patterns for application name filtering");
	        options.addOption( "fifp", true, "Comma separated Include Filter patterns for file name filtering");
	        options.addOption( "fefp", true, "Comma separated Exclude Filter patterns for file name filtering");
	        options.addOption( "fmip", true, "Comma separated Must Include Filter patterns for file name filtering");
	        // type picks grep patterns for the remote listing, and an unrecognized value adds
	        // none. Only error keeps the manifest's default exclude pattern and the size limits.
	        options.addOption( "type", true, "Type of fetching. Valid options are error, publicaccess, enginepublicaccess, gc, none");
	        
	        CommandLine cmd = null;
	        CommandLineParser parser = new PosixParser();
	        try {
	            cmd = parser.parse( options, args);
	        }
	        catch (ParseException e) {
	            System.err.println("Error parsing arguments");
	            e.printStackTrace();
	            System.exit(1);
	        }
	        
	        if (!cmd.hasOption("odir") || !cmd.hasOption("user") || !cmd.hasOption("mf") || !cmd.hasOption("keyfile")) {
	            final HelpFormatter formatter = new HelpFormatter();
	            formatter.printHelp(usageInfo, options);
	            System.exit(1);
	        }
	        
	        boolean isErrorType = false;
	        List<String> includeGreps = new ArrayList<String>();
	        List<String> excludeGreps = new ArrayList<String>();
	        String type = null;
	        if (cmd.hasOption("type") ) {
	        	type = cmd.getOptionValue("type").trim();
	        	// Type names are compared ignoring case. Each recognized type excludes dropped,
	        	// and error also excludes public_access.
	        	if ( "Error".equalsIgnoreCase(type)){
	        		excludeGreps.add("public_access");
	        		excludeGreps.add("dropped");
	        		isErrorType = true;
	        	}
	        	else if ( "Publicaccess".equalsIgnoreCase(type)){
	           		includeGreps.add("public_access");
	        		excludeGreps.add("dropped");
	        		excludeGreps.add("engine");
	        	}
	        	else if ( "Enginepublicaccess".equalsIgnoreCase(type)){
	        		includeGreps.add("engine_public_access");
	        		excludeGreps.add("dropped");
	        	}
	        	else if ( "assembly".equalsIgnoreCase(type)){
	        		includeGreps.add("_assembly_timing");
	        		excludeGreps.add("dropped");
	        	}
	        	else if ( "allaccess".equalsIgnoreCase(type)){
	        		excludeGreps.add("dropped");
	        	}
	        	else if ( "gc".equalsIgnoreCase(type)){
	        		includeGreps.add("gc");
	        		excludeGreps.add("dropped");
	        	}
	        }
	        
	        String lFile = null;
	        // The word None, in any case, stands for an absent value across these options.
	        if (cmd.hasOption("in") ) {
	        	final String lFileStr = cmd.getOptionValue("in").trim();
	        	if ( !"None".equalsIgnoreCase(lFileStr.trim())){
	        		lFile = lFileStr;
	        	}
	        }
	        String maniFile = null;
	        if (cmd.hasOption("mf") ) {
	        	maniFile = cmd.getOptionValue("mf").trim();
	        }
	        String outDir = null;
	        if (cmd.hasOption("odir") ) {
	        	outDir = cmd.getOptionValue("odir").trim();
	        }
	        String user = null;
	        if (cmd.hasOption("user") ) {
	        	user = cmd.getOptionValue("user").trim();
	        }
	        String keyfile = null;
	        if (cmd.hasOption("keyfile") ) {
	        	keyfile = cmd.getOptionValue("keyfile").trim();
	        }
	        String keypassword = null;
	        if (cmd.hasOption("keypassword") ) {
	        	keypassword = cmd.getOptionValue("keypassword").trim();
	        	if ( "None".equalsIgnoreCase(keypassword)){
	        		keypassword = null;
	        	}
	        }
	        // Defaults when an option is missing or fails to parse: 40 download threads, 15
	        // checkpoint threads and 15 percent. For sizes and durations, -1 means unset.
	        int numDownloadThreads = 40;
	        if (cmd.hasOption("t") ) {
	        	final String numThrds = cmd.getOptionValue("t").trim();
	        	if ( !"None".equalsIgnoreCase(numThrds)){
	        		try {
	        			numDownloadThreads = Integer.parseInt(numThrds);
	        		}
	        		catch (Exception e){
	        			e.printStackTrace();
	        		}
	        	}
	        }
	        
	        long waitduration = -1;
	        if (cmd.hasOption("waitduration") ) {
	        	final String wd = cmd.getOptionValue("waitduration").trim();
	        	if ( !"None".equalsIgnoreCase(wd)){
	        		try {
	        			waitduration = Long.parseLong(wd);
	        		}
	        		catch (Exception e){
	        			e.printStackTrace();
	        		}
	        	}
	        }
	        
	        int numCheckPointThreads = 15;
	        if (cmd.hasOption("ct") ) {
	        	final String numThrds = cmd.getOptionValue("ct").trim();
	        	if ( !"None".equalsIgnoreCase(numThrds)){
	        		try {
	        			numCheckPointThreads = Integer.parseInt(numThrds);
	        		}
	        		catch (Exception e){
	        			e.printStackTrace();
	        		}
	        	}
	        }
	        
	        long maxknownsize = -1;
	        if (cmd.hasOption("maxknownsize") ) {
	        	final String wd = cmd.getOptionValue("maxknownsize").trim();
	        	if ( !"None".equalsIgnoreCase(wd)){
	        		try {
	        			maxknownsize = Long.parseLong(wd);
	        		}
	        		catch (Exception e){
	        			e.printStackTrace();
	        		}
	        	}
	        }
	        
	        long maxunknownsize = -1;
	        if (cmd.hasOption("maxunknownsize") ) {
	        	final String wd = cmd.getOptionValue("maxunknownsize").trim();
	        	if ( !"None".equalsIgnoreCase(wd)){
	        		try {
	        			maxunknownsize = Long.parseLong(wd);
	        		}
	        		catch (Exception e){
	        			e.printStackTrace();
	        		}
	        	}
	        }
	        
	        long maxsizeforoptimization = -1;
	        if (cmd.hasOption("maxsizeforoptimization") ) {
	        	final String wd = cmd.getOptionValue("maxsizeforoptimization").trim();
	        	if ( !"None".equalsIgnoreCase(wd)){
	        		try {
	        			maxsizeforoptimization = Long.parseLong(wd);
	        		}
	        		catch (Exception e){
	        			e.printStackTrace();
	        		}
	        	}
	        }
	        
	        
	        int maxunknownpercent = 15;
	        if (cmd.hasOption("maxunknownpercent") ) {
	        	final String wd = cmd.getOptionValue("maxunknownpercent").trim();
	        	if ( !"None".equalsIgnoreCase(wd)){
	        		try {
	        			maxunknownpercent = Integer.parseInt(wd);
	        		}
	        		catch (Exception e){
	        			e.printStackTrace();
	        		}
	        	}
	        }
	        

	        long duration = -1;
	        if (cmd.hasOption("duration") ) {
	        	final String durVal = cmd.getOptionValue("duration").trim();
	        	if ( !"None".equalsIgnoreCase(durVal.trim())){
		            try {
		            	duration = Long.parseLong(durVal);
		            }
		            catch (Exception e){
		            	e.printStackTrace();
		            }
	        	}
	        }
	        
	        // dt is taken once, before any wait, so every Now and every defaulted end below refers
	        // to this moment.
	        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	        final Date dt = new Date();
	        String beginStr = null;
	        if (cmd.hasOption("begin") ) {
	        	beginStr = cmd.getOptionValue("begin").trim();
	        	if ( "None".equalsIgnoreCase(beginStr.trim())){
	        		beginStr = null;
	        	}
	        	else if ( "Now".equalsIgnoreCase(beginStr.trim())){
	        		beginStr = sdf.format(dt);
	        	}	
	        }
	        String endStr = null;
	        if (cmd.hasOption("end") ) {
	        	endStr = cmd.getOptionValue("end").trim();
	        	if ( "None".equalsIgnoreCase(endStr.trim())){
	        		endStr = null;
	        	}
	        	else if ( "Now".equalsIgnoreCase(endStr.trim())){
	        		endStr = sdf.format(dt);
	        	}		
	        }
	        
	        // Application patterns are wrapped in ^ and $ so they match whole names; the file
	        // patterns further down are used as given.
	        final List<String> includeFilterPatt = new ArrayList<String>();
	        if (cmd.hasOption("ifp") ) {
	            try {
	            	final String ifp = cmd.getOptionValue("ifp").trim();
	            	if ( !"none".equalsIgnoreCase(ifp.trim())){
		            	final String[] ifps = ifp.split(",");
		            	for ( int i = 0; i< ifps.length; i++){
		            		includeFilterPatt.add("^" + ifps[i] + "$");
		            	}
	            	}
	            }
	            catch (Exception e){
	            	e.printStackTrace();
	            }
	        }
	        
	        final List<String> excludeFilterPatt = new ArrayList<String>();
	        if (cmd.hasOption("efp")) {
	        	try {
	        		final String efp = cmd.getOptionValue("efp").trim();
	        		if ( !"none".equalsIgnoreCase(efp.trim())){
	        			final String[] efps = efp.split(",");
	        			for ( int i = 0; i< efps.length; i++){
		            		excludeFilterPatt.add("^" + efps[i] + "$");
		            	}
	        		}
	            }
	            catch (Exception e){
	            	e.printStackTrace();
	            }
	        }
	        
	        final List<String> mustIncludeFilterPatt = new ArrayList<String>();
	        if (cmd.hasOption("mip")) {
	        	try {
	        		final String mip = cmd.getOptionValue("mip").trim();
	        		if ( !"none".equalsIgnoreCase(mip.trim())){
	        			final String[] mips = mip.split(",");
	        			for ( int i = 0; i< mips.length; i++){
		            		mustIncludeFilterPatt.add("^" + mips[i] + "$");
		            	}
		            }
	        	}
	            catch (Exception e){
	            	e.printStackTrace();
	            }
	        }
	        
	        final StringFilterCondition sfc = new StringFilterCondition();
	        sfc.addIncludePatterns(includeFilterPatt);
	        sfc.addExcludePatterns(excludeFilterPatt);
	        sfc.addMustIncludePatterns(mustIncludeFilterPatt);
	        
	        
	        final List<String> includeFileFilterPatt = new ArrayList<String>();
	        if (cmd.hasOption("fifp") ) {
	            try {
	            	final String ifp = cmd.getOptionValue("fifp").trim();
	            	if ( !"none".equalsIgnoreCase(ifp.trim())){
		            	final String[] ifps = ifp.split(",");
		            	for ( int i = 0; i< ifps.length; i++){
		            		includeFileFilterPatt.add(ifps[i]);
		            	}
	            	}
	            }
	            catch (Exception e){
	            	e.printStackTrace();
	            }
	        }
	        
	        final List<String> excludeFileFilterPatt = new ArrayList<String>();
	        if (cmd.hasOption("fefp")) {
	        	try {
	        		final String efp = cmd.getOptionValue("fefp").trim();
	        		if ( !"none".equalsIgnoreCase(efp.trim())){
	        			final String[] efps = efp.split(",");
	        			for ( int i = 0; i< efps.length; i++){
		            		excludeFileFilterPatt.add(efps[i]);
		            	}
	        		}
	            }
	            catch (Exception e){
	            	e.printStackTrace();
	            }
	        }
	        
	        final List<String> mustIncludeFileFilterPatt = new ArrayList<String>();
	        if (cmd.hasOption("fmip")) {
	        	try {
	        		final String mip = cmd.getOptionValue("fmip").trim();
	        		if ( !"none".equalsIgnoreCase(mip.trim())){
	        			final String[] mips = mip.split(",");
	        			for ( int i = 0; i< mips.length; i++){
		            		mustIncludeFileFilterPatt.add(mips[i]);
		            	}
		            }
	        	}
	            catch (Exception e){
	            	e.printStackTrace();
	            }
	        }
	        
	        final StringFilterCondition ffc = new StringFilterCondition();
	        ffc.addIncludePatterns(includeFileFilterPatt);
	        ffc.addExcludePatterns(excludeFileFilterPatt);
	        ffc.addMustIncludePatterns(mustIncludeFileFilterPatt);
	        
	        // The file filter is passed on only when at least one file pattern was given.
	        boolean changeFileFilter = includeFileFilterPatt.size() > 0 || excludeFileFilterPatt.size() > 0 || mustIncludeFileFilterPatt.size() > 0;
	        long time1 = System.currentTimeMillis();
	 		try {
	 			final ProductionLogFetcher fetcher = new ProductionLogFetcher();
	 			// Only the error type keeps the manifest's default exclude pattern.
	 			if ( !isErrorType ){
	 				fetcher.setResetDefaultExcludeFilter(true);
	 			}
	 			// With a wait, a named checkpoint file gets the begin listing written to it now.
	 			// Without one, the time window defaults to begin at dt, with a duration equal to
	 			// the wait.
	 			if ( waitduration > 0L) {
	 				// Write the begin checkpoint now, then wait before taking the end checkpoint
	 				if ( !StringParseUtility.isEmptyOrNull(lFile) ){
	 					final SshWithKeyLogManifest sw = new SshWithKeyLogManifest();
	 					if ( !isErrorType ){
	 						sw.resetDefaultExcludePattern();
	 					}
	 					sw.setInputFile(maniFile);
	 					sw.setFindExcludeGrepPatterns(excludeGreps);
	 			 		sw.setFindIncludeGrepPatterns(includeGreps);
	 					sw.setUser(user);
	 					sw.setKeyPath(keyfile);
	 					sw.setKeyPassword(keypassword);
	 					sw.setOutputFile(lFile);
	 					sw.setApplicationFilter(sfc);
	 					if ( changeFileFilter ){
	 						sw.setFileFilter(ffc);
	 					}
	 					if ( numCheckPointThreads > 0 ){
	 						sw.setNumberOfThreads(numCheckPointThreads);
	 					}
	 					sw.process();
	 				}
	 				else {
	 					if (StringParseUtility.isEmptyOrNull(beginStr)){
	 						beginStr = sdf.format(dt);
	 					}
	 					if ( duration < 0 ){
	 						duration = waitduration;
	 					}
	 				}
	 				System.out.println("Sleeping for " + waitduration + " seconds......");
	 				// waitduration is read as seconds.
	 				Thread.sleep(waitduration*1000);
	 			}
	 			fetcher.setInputFile(maniFile);
	 			fetcher.setApplicationFilter(sfc);
	 			fetcher.setFindExcludeGrepPatterns(excludeGreps);
	 			fetcher.setFindIncludeGrepPatterns(includeGreps);
			 	fetcher.setUser(user);
			 	fetcher.setKeyPath(keyfile);
			 	if ( changeFileFilter ){
			 		fetcher.setFileFilter(ffc);
			 	}
			 	// With a checkpoint file, its lines become the begin checkpoint. Without one, a
			 	// positive duration or a begin time makes a missing end default to dt.
			 	if ( !StringParseUtility.isEmptyOrNull(lFile) ){
			 		fetcher.setPreCheckPointFile(lFile);
			 	}
			 	else if ( duration > 0 ){
			 		if ( StringParseUtility.isEmptyOrNull(endStr)){
		 				endStr = sdf.format(dt);
			 		}
			 	}
			 	else if ( !StringParseUtility.isEmptyOrNull(beginStr) && StringParseUtility.isEmptyOrNull(endStr)){
			 		endStr = sdf.format(dt);
			 	}
			 	// Called in every case; inputs that form no valid combination leave the filter
			 	// null, so nothing is filtered by time.
			 	fetcher.setTimeFilter(beginStr, endStr, duration);
			 	fetcher.setOutputDir(outDir);
			 	if ( keypassword != null ){
			 		fetcher.setKeyPassword(keypassword);
			 	}
			 	if ( numDownloadThreads > 0 ){
			 		fetcher.setNumberOfDownloadThreads(numDownloadThreads);
			 	}
			 	// These setters are static and change the limits for every fetcher in the process.
			 	if ( maxknownsize > 0 ){
			 		setMaxknownDownloadSize(maxknownsize);
			 	}
			 	if ( maxunknownsize > 0 ){
			 		setMaxUnknownDownloadSize(maxunknownsize);
			 	}
			 	if ( maxsizeforoptimization > 0 ){
			 		setMaxDownloadGuessLimitForUnknownFile(maxsizeforoptimization);
			 	}
			 	if ( maxunknownpercent > 0 ){
			 		setMaxDownloadPercent(maxunknownpercent);
			 	}
			 	// Non-error types drop the known and unknown caps and set the percentage to 100,
			 	// so tails become whole files. Example: a 40,000,000-byte file over the guess
			 	// limit then gets totSize 40,000,000 and skipSize 0.
			 	if ( !isErrorType ){
			 		setMaxknownDownloadSize(-1L);
				 	setMaxUnknownDownloadSize(-1L);
				 	setMaxDownloadGuessLimitForUnknownFile(-1L);
				 	setMaxDownloadPercent(100);
			 	}
			 	// Blocks until all workers finish; an exception here is printed and the program
			 	// still exits with status 0.
			 	fetcher.process();
	 			
	 	    } 
	 		catch (Exception e) {
	 	    	e.printStackTrace();
	 	    }
	 		
	 		// Elapsed milliseconds since option parsing finished, including any wait.
	 		System.out.println("Total time taken by fetcher: " + (System.currentTimeMillis()-time1));
	 		System.exit(0);
	 	
	 	}
}
