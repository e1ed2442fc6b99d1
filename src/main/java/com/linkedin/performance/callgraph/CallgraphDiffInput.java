/*
 * Holds a call-graph diff request. It carries the connection (host, port defaulting to 80, env),
 * the compared window, an optional baseline window, a service or page key selector, and an
 * optional rule, table name and key columns for filtering. It splits into two CallGraphInput
 * requests that share env, host and port. It also builds a cache key from env and the four
 * normalised times. Unless both baseline bounds are set, each baseline bound is the compared bound
 * minus seven days, returned as epoch-millisecond text.
 */
package com.linkedin.performance.callgraph;

import com.linkedin.util.StringParseUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CallgraphDiffInput 
{
	private String env = null;
	private String service = null;
	private String pagekey = null;
	private String host = null;
	
	private int port = 80;
	
	private String startTime = null;
	private String endTime = null;
	
	private String baselineStartTime = null;
	private String baselineEndTime = null;
	
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH:mm");
	
	private String rule = null;
	private String tableName = null;
	private List<String> keyColumns = null;
	
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public List<String> getKeyColumns() {
		return keyColumns;
	}

	public void setKeyColumns(List<String> keyColumns) {
		this.keyColumns = keyColumns;
	}
	
	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}
	
	/**
	 * Only the compared window is checked; the baseline is derived when absent.
	 */
	public boolean hasValidTimeStamp()
	{
		if(!StringParseUtility.isEmptyOrNull(getStartTime()) 
				&& !StringParseUtility.isEmptyOrNull(getEndTime()))
		{
			return true;
		}
		
		return false;
	}
	
	public String getEnv() {
		return env;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}
	
	public String getPagekey() {
		return pagekey;
	}

	public void setPagekey(String pagekey) {
		this.pagekey = pagekey;
	}
	
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}
	
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
	
	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * The key is env_start_end_baseStart_baseEnd, each time as yyyy-MM-dd:HH:mm:00, so epoch and
	 * formatted forms of the same minute give the same key. An unparseable time throws.
	 */
	public String getCacheKey() throws Exception
	{
		StringBuilder result = new StringBuilder();
		
		result.append(getEnv()).append("_");
		
		if(CallgraphApi.isNumber(startTime))
		{
			result.append(format.format(new Date(Long.parseLong(startTime.trim()))) + ":00");
		}
		else
		{
			result.append(format.format(format.parse(startTime)) + ":00");
		}
		
		result.append("_");
		
		if(CallgraphApi.isNumber(endTime))
		{
			result.append(format.format(new Date(Long.parseLong(endTime.trim()))) + ":00");
		}
		else
		{
			result.append(format.format(format.parse(endTime))+ ":00");
		}
		
		String baseBegin = getBaselineStartTime();
		String baseEnd = getBaselineEndTime();
		
		result.append("_");
		
		if(CallgraphApi.isNumber(baseBegin))
		{
			result.append(format.format(new Date(Long.parseLong(baseBegin.trim()))) + ":00");
		}
		else
		{
			result.append(format.format(format.parse(baseBegin))+ ":00");
		}
		
		result.append("_");
		
		if(CallgraphApi.isNumber(baseEnd))
		{
			result.append(format.format(new Date(Long.parseLong(baseEnd.trim()))) + ":00");
		}
		else
		{
			result.append(format.format(format.parse(baseEnd))+ ":00");
		}
		
		return result.toString();
	}
	
	/**
	 * Times pass through unnormalised; getCallGraph normalises or replaces them.
	 */
	public CallGraphInput getComparedInput() throws Exception
	{
		CallGraphInput result = new CallGraphInput();
		
		result.setEnv(env);
		result.setHost(host);
		result.setPort(port);
		
		result.setStartTime(getStartTime());
		result.setEndTime(getEndTime());
		
		return result;
	}
	
	public CallGraphInput getBaselineInput() throws Exception
	{
		CallGraphInput result = new CallGraphInput();
		
		result.setEnv(env);
		result.setHost(host);
		result.setPort(port);
		
		result.setStartTime(getBaselineStartTime());
		result.setEndTime(getBaselineEndTime());
		
		return result;
	}
	
	/**
	 * The baseline bounds are used only when both are set, so a lone bound is ignored. Otherwise
	 * the start is moved back 7*24*60*60*1000 = 604800000 ms, e.g. 1327999800000 gives
	 * 1327395000000.
	 */
	public String getBaselineStartTime() throws Exception 
	{
		if(!StringParseUtility.isEmptyOrNull(baselineStartTime)
				&& !StringParseUtility.isEmptyOrNull(baselineEndTime))
		{
			return baselineStartTime;
		}
		
		//default baseline is one week earlier
		if(CallgraphApi.isNumber(startTime))
		{
			return (Long.parseLong(startTime) - 7*24*60*60*1000) + "";
		}
		else
		{
			return (format.parse(startTime).getTime() - 7*24*60*60*1000) +"";
		}
	}
	
	public void setBaselineStartTime(String baselineStartTime) {
		this.baselineStartTime = baselineStartTime;
	}
	
	/**
	 * Mirrors getBaselineStartTime for the end bound, using the same both-set rule and seven-day
	 * default.
	 */
	public String getBaselineEndTime() throws Exception {
		if(!StringParseUtility.isEmptyOrNull(baselineStartTime)
				&& !StringParseUtility.isEmptyOrNull(baselineEndTime))
		{
			return baselineEndTime;
		}
		
		//default baseline is one week earlier
		if(CallgraphApi.isNumber(endTime))
		{
			return (Long.parseLong(endTime) - 7*24*60*60*1000) + "";
		}
		else
		{
			return (format.parse(endTime).getTime() - 7*24*60*60*1000) + "";
		}
	}
	
	public void setBaselineEndTime(String baselineEndTime) {
		this.baselineEndTime = baselineEndTime;
	}
}
