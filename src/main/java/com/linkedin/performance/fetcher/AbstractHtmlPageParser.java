/*
 * Fetches the page at a URL once and pulls strings out of it with a regular expression.
 * getParsedUrls asks getUrlContent for the page, which runs readContent on the first call after
 * setUrl; readContent runs the HTTP read on a worker thread and waits at most 15 seconds for it.
 * Each match of parsePattren is built from the capture groups listed in groupPositions, trimmed,
 * stripped of trailing slashes, checked against the optional filter and kept once. The pattern
 * must be set before getParsedUrls is called.
 */
package com.linkedin.performance.fetcher;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.util.StringParseUtility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractHtmlPageParser implements HtmlPageParser {

	private static final Log LOG = LogFactory.getLog(AbstractHtmlPageParser.class);
	
	protected String url = null;
	protected String urlContent = null;
	/**
	 * Only the connect timeout, in milliseconds; the whole read is bounded separately by the 15
	 * second wait in readContent.
	 */
	protected int timeout = 5000;  // 5 seconds as default timeout
	/**
	 * Set to true as soon as a fetch starts, so a failed fetch is not retried until setUrl resets
	 * it.
	 */
	protected boolean alreadyProcessed = false;
	protected Pattern parsePattren = null;
	protected FilterCondition filter = null;
	protected int[] groupPositions = new int[]{1};
	protected String contentBetweenGroups = "";
	protected boolean appendBase = false;

	@Override
	public String getFullUrl(String str)
	{
		if(isAppendBase())
		{
			// Plain concatenation with no separator: url "base" and str "/page" give "base/page".
			return this.url + str;
		}
		else
		{
			return str;
		}
	}

	@Override
	public boolean isAppendBase() {
		return appendBase;
	}


	@Override
	public void setAppendBase(boolean append) {
		this.appendBase = append;
	}
	
	@Override
	public String getUrl() {
		return url;
	}


	@Override
	public void setUrl(String url) {
		this.url = url;
		// Clearing both the flag and the cached content makes the next getUrlContent fetch the new
		// URL.
		this.alreadyProcessed = false;
		this.urlContent = null;
	}


	protected String getUrlContent() throws Exception {
		if(!alreadyProcessed)
		{
			readContent();
		}
		return urlContent;
	}

	
	protected void setUrlContent(String urlContent) {
		this.urlContent = urlContent;
	}

	/**
	 * A fresh single-thread executor is made for each call and shut down on both the success and
	 * the failure path; on timeout the task is cancelled with interruption and the exception is
	 * rethrown to the caller.
	 */
	private void readContent(long timeoutInMs) throws Exception
	{
		FutureTask<String> future =
			  new FutureTask<String>(new Callable<String>() {
			    @Override
			    public String call() throws Exception {
			      readContentGeneric();
			      return "Success";
			    }});
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.submit(future);

			try {
			future.get(timeoutInMs, TimeUnit.MILLISECONDS); 
			} catch (Exception e) {
			// read task didn't finish within the timeout
			// handle the problem
				future.cancel(true);
				executor.shutdown();
				throw e;
			}
			executor.shutdown();
	}
	
	@Override
	public void readContent() throws Exception
	{
		readContent(15*1000);
	}


	private void readContentGeneric() {
		alreadyProcessed = true;
		String result = null;
		try{
			String tmpUrl = url;
			String lowerUrl = tmpUrl.toLowerCase();
			// A URL given without a scheme is fetched over plain http.
			if(!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://"))
			{
				tmpUrl = "http://" + tmpUrl;
			}
			if(LOG.isDebugEnabled())
			{
				LOG.debug("Getting Info From URL: "+tmpUrl);
			}
			URL ur = new URL(tmpUrl);  
			HttpURLConnection uc = (HttpURLConnection)ur.openConnection();
			uc.setConnectTimeout(timeout);
			BufferedInputStream is = new BufferedInputStream(uc.getInputStream());
			ByteArrayOutputStream fos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int numbytes = 0;

			// The loop stops when read returns -1 at end of stream.
			while ((numbytes = is.read(buf)) > 0) {
				fos.write(buf, 0, numbytes);
				fos.flush();
			}
			// The bytes are decoded with the platform default charset.
			result = fos.toString();
			try { 
				fos.close();
				is.close();
			}
			catch(Exception ex){
				if(LOG.isWarnEnabled())
				{
					LOG.warn(ex,ex);
				}
			}
			// Content is stored only on success; after any caught exception urlContent stays null,
			// and getParsedUrls then returns an empty list.
			this.setUrlContent(result);
		} catch (ConnectException e) {
			if(LOG.isWarnEnabled())
			{
				LOG.warn("Error connecting to " + url + ": " + e.getMessage());
			}
		} catch (UnknownHostException e) {
			if(LOG.isWarnEnabled())
			{
				LOG.warn("Error resolving host for " + url + ": unknown host - " + e.getMessage());
			}
		} catch (Exception e) {
			if(LOG.isWarnEnabled())
			{
				LOG.warn(e,e);
			}
		}
	}


	protected int getTimeout() {
		return timeout;
	}


	protected void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	protected Pattern getParsePattren() {
		return parsePattren;
	}


	protected void setParsePattren(Pattern parsePattren) {
		this.parsePattren = parsePattren;
	}


	protected FilterCondition getFilter() {
		return filter;
	}


	protected void setFilter(FilterCondition filter) {
		this.filter = filter;
	}


	protected int[] getGroupPositions() {
		return groupPositions;
	}


	protected void setGroupPositions(int[] groupPositions) {
		this.groupPositions = groupPositions;
	}


	protected String getContentBetweenGroups() {
		return contentBetweenGroups;
	}


	protected void setContentBetweenGroups(String contentBetweenGroups) {
		this.contentBetweenGroups = contentBetweenGroups;
	}


	@Override
	public List<String> getParsedUrls() {
		List<String> result = new ArrayList<String>();
		String cont = null;
		try {
			cont = this.getUrlContent();
		} catch (Exception e1) {
			if(LOG.isWarnEnabled()) { LOG.warn(e1,e1); }
		}
		if(!StringParseUtility.isEmptyOrNull(cont))
		{
			Matcher m = this.parsePattren.matcher(cont);
			while(m.find())
			{
				String tmp = "";
				for(int i=0; i<this.groupPositions.length; i++)
				{
					// Each selected group is followed by contentBetweenGroups; with groups {1,2},
					// values "a" and "b" and separator "/", tmp becomes "a/b/", which the slash
					// stripping below turns into "a/b".
					tmp += (m.group(groupPositions[i]).trim() + contentBetweenGroups);
				}
				tmp = tmp.trim();
				while(tmp.endsWith("/"))
				{
					tmp = tmp.substring(0,tmp.length()-1);
				}
				if(!StringParseUtility.isEmptyOrNull(tmp))
				{
					if(this.filter != null)
					{
						try {
							// A match is kept only when the filter does not mark it filterable; if
							// the filter throws, only that match is dropped.
							if(!this.filter.isFilterable(tmp)){
								// The list lookup keeps the first occurrence of each string, in
								// page order.
								if(!result.contains(tmp))
								{
									// ensure no duplicates
									result.add(tmp);
								}
							}
						} catch (Exception e) {
							if(LOG.isWarnEnabled()) { LOG.warn(e,e); }
						}
					}
					else
					{
						if(!result.contains(tmp))
						{
							// ensure no duplicates
							result.add(tmp);
						}
					}
				}
			}
		}
		return result;
	}
}
