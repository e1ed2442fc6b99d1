/*
 * Sets up an AbstractHtmlPageParser for a staging log directory page: it extracts double-quoted
 * href targets, keeps those naming .log, .out or .gz files, and builds each into a full address
 * under the page's base url. Both constructors set the same pattern and filter; only the first
 * sets the url.
 */
package com.linkedin.performance.fetcher;

import com.linkedin.performance.filters.StringFilterCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class StagingDetailsHtmlPageParser extends AbstractHtmlPageParser{
	
	public StagingDetailsHtmlPageParser(String url) {
		setUrl(url);
		
		//the patter to parse
		Pattern p = Pattern.compile("<a href=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
		setParsePattren(p);
		
		//add filters to this
		List<String> includePatterns = new ArrayList<String>();
		includePatterns.add("\\.(log|out|gz)");
		StringFilterCondition f = new StringFilterCondition();
		f.addIncludePatterns(includePatterns);
		
		setFilter(f);
		
		setAppendBase(true);
	}
	
	public StagingDetailsHtmlPageParser() {		
		//the patter to parse
		Pattern p = Pattern.compile("<a href=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
		setParsePattren(p);
		
		//add filters to this
		List<String> includePatterns = new ArrayList<String>();
		includePatterns.add("\\.(log|out|gz)");
		StringFilterCondition f = new StringFilterCondition();
		f.addIncludePatterns(includePatterns);
		
		setFilter(f);
		
		setAppendBase(true);
	}
	
	/**
	 * With appending on, only the text after the last "/" is kept and joined to url, so
	 * "x/y/app.log" under base B gives "B/app.log"; otherwise str is returned unchanged.
	 */
	public String getFullUrl(String str)
	{
		if (isAppendBase()) { //appending URL is allowed
			String tUrl = str;
			if (tUrl.indexOf("/") != -1) {
				tUrl = tUrl.substring(tUrl.lastIndexOf("/") + 1);
			}
			return url + "/" + tUrl;
		}
		return str;		
	}

	public static void main(String[] args) {
		try {
			StagingDetailsHtmlPageParser s = new StagingDetailsHtmlPageParser("http://staging-host.example:12900/seo/logs");
			List<String> l = s.getParsedUrls();
			for(String str: l) {
				// Prints the full address of each kept link rather than the raw href.
				System.out.println(s.getFullUrl(str));
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
