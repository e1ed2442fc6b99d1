/*
 * Compares two snapshots of a fetch directory, the earlier one optional, and works out which files
 * need downloading and which byte range of each. Callers set postFetchInformation, which process
 * requires, and may set preFetchInformation and a time cutoff before calling process. Each run of
 * process rebuilds both result maps from scratch, so getFilesToBeDownloaded and
 * hasDownloadableData reflect only the latest run. Ranges are stored as "start,end" strings, where
 * start is 0 for a full download or the earlier size when only appended bytes are needed.
 */
package com.linkedin.performance.fetcher;

import com.linkedin.util.FileInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FetchDirectoryDiffInformation {

	private FetchDirectoryInformation preFetchInformation = null;
	private FetchDirectoryInformation postFetchInformation = null;
	/**
	 * Per file-type key, the names chosen for download; a key is stored only when it has at least
	 * one name.
	 */
	private Map<String, List<String>> filesToBeDownloaded = new HashMap<String, List<String>>();
	/**
	 * Maps a file name to its "start,end" range string; getFilesToBeDownloaded returns this map,
	 * not filesToBeDownloaded.
	 */
	private Map<String, String> filesAndSize = new HashMap<String, String>();
	private boolean filterByTime = true;
	/**
	 * A negative value turns time filtering off even when filterByTime is true.
	 */
	private long filterTime = -1;
	
	public boolean isFilterByTime() {
		return filterByTime;
	}
	public void setFilterByTime(boolean filterByTime) {
		this.filterByTime = filterByTime;
	}
	public long getFilterTime() {
		return filterTime;
	}
	public void setFilterTime(long filterTime) {
		this.filterTime = filterTime;
	}
	public FetchDirectoryInformation getPreFetchInformation() {
		return preFetchInformation;
	}
	public void setPreFetchInformation(
			FetchDirectoryInformation preFetchInformation) {
		this.preFetchInformation = preFetchInformation;
	}
	public FetchDirectoryInformation getPostFetchInformation() {
		return postFetchInformation;
	}
	public void setPostFetchInformation(
			FetchDirectoryInformation postFetchInformation) {
		this.postFetchInformation = postFetchInformation;
	}
	public Map<String, String> getFilesToBeDownloaded() {
		return filesAndSize;
	}
	public boolean hasDownloadableData(){
		return (this.filesAndSize.size() > 0);
	}
	/**
	 * True means the file is skipped. That needs time filtering on, both times non-negative, and
	 * the file no newer than the cutoff: with filterTime 1000, lastUpdated 1000 is skipped and
	 * 1001 is kept.
	 */
	private boolean isFilterable(long lastUpdated){
		if(!filterByTime || filterTime < 0 || lastUpdated < 0) return false;
		if(lastUpdated <= filterTime) return true;
		return false;
	}
	/**
	 * Equal only if the sizes match and every list2 entry appears in list1. So [a,b] against [a,a]
	 * counts as equal, [a,a] against [a,b] does not, and a null list always gives false.
	 */
	private static boolean compareLists(List<String> list1, List<String> list2){
		if(list1 == null || list2 == null) return false;
		if(list1.size() != list2.size()) return false;
		Map<String, String> tmpMap = new HashMap<String, String>();
		for(String str: list1){
			tmpMap.put(str, null);
		}
		for(String str: list2){
			if(!tmpMap.containsKey(str)) return false;
		}
		return true;
	}
	public void process(){
		// Reset first so that repeated process calls never carry over earlier results.
		this.filesToBeDownloaded = new HashMap<String, List<String>>();
		this.filesAndSize = new HashMap<String, String>();
		Map<String, List<String>> pre = null;
		if(this.preFetchInformation != null){
			pre = this.preFetchInformation.getAllFileTypes();
		}
		Map<String, List<String>> post = this.postFetchInformation.getAllFileTypes();
		for(String key: post.keySet()){
			List<String> list = new ArrayList<String>();
			// With no previous snapshot, every non-empty file that passes the time filter is
			// fetched in full.
			if(pre == null){ //no pre-fetch information at all
				List<String> postL = post.get(key);
				for(String lKey: postL){
					FileInformation postSize = this.postFetchInformation.getFileSize(lKey);
					if(!isFilterable(postSize.getLastUpdated()) && postSize.getSize() > 0){
						list.add(lKey);
						this.filesAndSize.put(lKey, "0," + postSize.getSize());
					}
				}
			}
			else if(pre.containsKey(key)){
				List<String> preL = pre.get(key);
				List<String> postL = post.get(key);
				// Same file set: only files whose size changed are fetched. A grown plain file
				// fetches just the new bytes, so 100 then 250 gives "100,250". A file that shrank,
				// such as 300 then 120, or any .gz file is fetched in full, giving "0,120".
				if(compareLists(preL, postL)){ //lists exactly same
					for(String lKey: postL){ 
						FileInformation postSize = this.postFetchInformation.getFileSize(lKey);
						
						if(!isFilterable(postSize.getLastUpdated())){
							if(preL.contains(lKey)){ //both present 
								FileInformation preSize = this.preFetchInformation.getFileSize(lKey);
								if(postSize.getSize() != preSize.getSize() && postSize.getSize() > 0){
									if(lKey.endsWith(".gz") || preSize.getSize() > postSize.getSize()){ //only dump the file
										list.add(lKey);
										this.filesAndSize.put(lKey, "0," + postSize.getSize());
									}
									else{
										list.add(lKey);
										this.filesAndSize.put(lKey, preSize.getSize() + "," + postSize.getSize());
									}
								}
							}
							else{
								if(postSize.getSize() > 0){
									list.add(lKey);
									this.filesAndSize.put(lKey, "0," + postSize.getSize());
								}
							}
						}
					}
				}
				else{ // find the common ones that are equal then from post tag the ones which aren't found in pre
					// When the file sets differ, changed files are always fetched in full, even if
					// they only grew.
					for(String lKey: postL){
						FileInformation postSize = this.postFetchInformation.getFileSize(lKey);
						if(!isFilterable(postSize.getLastUpdated())){
							if(preL.contains(lKey)){
								FileInformation preSize = this.preFetchInformation.getFileSize(lKey);
								if(postSize.getSize() != preSize.getSize() && postSize.getSize() > 0){
									list.add(lKey);
									this.filesAndSize.put(lKey, "0," + postSize.getSize());
								}
							}
							else{
								if(postSize.getSize() > 0){
									list.add(lKey);
									this.filesAndSize.put(lKey, "0," + postSize.getSize());
								}
							}
						}
					}
				}	
			}
			else{ //no data from pre
				// A file type absent from the previous snapshot is handled like the no-snapshot
				// case.
				List<String> postL = post.get(key);
				for(String lKey : postL){
					FileInformation postSize = this.postFetchInformation.getFileSize(lKey);
					if(!isFilterable(postSize.getLastUpdated()) && postSize.getSize() > 0){
						list.add(lKey);
						this.filesAndSize.put(lKey, "0," + postSize.getSize());
					}
				}
			}
			if(list.size() > 0) this.filesToBeDownloaded.put(key, list);
		}
	}
	/**
	 * Lists only filesAndSize, one name and range per line.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer("");
		sb.append("Files to be downloaded: \n");
		for(String key : this.filesAndSize.keySet()){
			sb.append(key + " :: " + this.filesAndSize.get(key) + "\n");
		}
		return sb.toString();
	}
}
