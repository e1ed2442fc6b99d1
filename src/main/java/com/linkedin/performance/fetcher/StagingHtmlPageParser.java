/*
 * Sets up an AbstractHtmlPageParser for a manifest page whose links use single-quoted hrefs,
 * keeping only targets ending in "/logs". main fetches one page and prints the kept links, logging
 * any failure as a warning.
 */
package com.linkedin.performance.fetcher;

import com.linkedin.performance.filters.StringFilterCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StagingHtmlPageParser extends AbstractHtmlPageParser{
	private static final Log LOG = LogFactory.getLog(StagingHtmlPageParser.class);
	public StagingHtmlPageParser(String url) {
		setUrl(url);
		
		//the patter to parse
		Pattern p = Pattern.compile("<a href='([^')]*)'", Pattern.CASE_INSENSITIVE);
		// The capture stops at a single quote or a closing parenthesis, so href='a/b/logs' yields
		// a/b/logs.
		setParsePattren(p);
		
		//add filters to this
		List<String> includePatterns = new ArrayList<String>();
		// Anchored at the end, so "a/logs" is kept and "a/logs/x" is not.
		includePatterns.add(".*\\/logs$");
		StringFilterCondition f = new StringFilterCondition();
		f.addIncludePatterns(includePatterns);
		
		setFilter(f);
	}
	
	/**
	 * Same pattern and filter as the other constructor, but no url is set here.
	 */
	public StagingHtmlPageParser() { 
		//the patter to parse
		Pattern p = Pattern.compile("<a href='([^')]*)'", Pattern.CASE_INSENSITIVE);
		setParsePattren(p);
		
		//add filters to this
		List<String> includePatterns = new ArrayList<String>();
		includePatterns.add(".*\\/logs$");
		StringFilterCondition f = new StringFilterCondition();
		f.addIncludePatterns(includePatterns);
		
		setFilter(f);
	}
	
	public static void main(String[] args) {
		try {
			StagingHtmlPageParser s = new StagingHtmlPageParser("http://manifest-host.example/cgi-bin/showManifest.pl?env=beta");
			List<String> l = s.getParsedUrls();
			for(String str: l) {
				System.out.println(str);
			}
		}
		catch(Exception e) {
			if (LOG.isWarnEnabled())
				LOG.warn(e, e);
		}
	}
}
