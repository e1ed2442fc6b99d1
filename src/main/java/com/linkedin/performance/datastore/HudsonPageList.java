/*
 * Fetches an HTML page over HTTP and collects the href targets of its anchor tags that pass a
 * filter set up in the static block. The pattern finds candidates and the shared filter drops
 * some. The rest are trimmed and deduplicated, keeping first-seen order.
 */
package com.linkedin.performance.datastore;

import com.linkedin.performance.fetcher2.ContentReader;
import com.linkedin.performance.fetcher2.HttpContentReader;
import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HudsonPageList {
	/**
	 * Captures only hrefs written exactly as <a href="..."> with double quotes and nothing between
	 * the href value and the closing bracket.
	 */
	protected static Pattern URL_EXTRACT_PATTERN = Pattern.compile("<a href=\"([^\"]*)\">");
	/**
	 * Static and shared by every call; it is configured once in the static block.
	 */
	protected static StringFilterCondition LOG_FILE_URL_EXTRACT_FILTER = new StringFilterCondition();
	
	static{
		List<String> includePatterns = new ArrayList<String>();
		includePatterns.add("\\.csv");
		List<String> excludePatterns = new ArrayList<String>();
		excludePatterns.add("\\*fingerprint\\*");
		excludePatterns.add("\\*view\\*");
		LOG_FILE_URL_EXTRACT_FILTER.addIncludePatterns(includePatterns);
		LOG_FILE_URL_EXTRACT_FILTER.addExcludePatterns(excludePatterns);
	}
	
	/**
	 * Returns an empty list for an empty or null URL. If reading fails, it returns whatever was
	 * collected so far, because errors are only printed.
	 */
	public static List<String> getFileList(String url){
		List<String> l = new ArrayList<String>();
		if(!StringParseUtility.isEmptyOrNull(url)){
			try{
				ContentReader cr = new HttpContentReader();
				cr.setUrl(url);
				String content = cr.read();
				if(content != null){
					Matcher m = URL_EXTRACT_PATTERN.matcher(content);
					while(m.find()){
						if(LOG_FILE_URL_EXTRACT_FILTER != null){
							// A link is kept when isFilterable returns false; the filter tests the
							// untrimmed href, while the duplicate check uses the trimmed one.
							if(!LOG_FILE_URL_EXTRACT_FILTER.isFilterable(m.group(1))){
								String tmp = m.group(1).trim();
								if(!l.contains(tmp)){
									l.add(tmp);
								}
							}
						} else {
							String tmp = m.group(1).trim();
							if(!l.contains(tmp)){
								l.add(tmp);
							}
						}
					}// while find()...
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return l;
	}


}
