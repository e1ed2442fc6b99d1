/*
 * Collects log samples and their summary counts for one analysis. Every add overload and addTimes
 * append to the time list. Only the Date-based overloads and addDates append to the date list,
 * only the String overload appends to the string date list, and only the three-argument add and
 * addBytes append to the byte list, so these lists can differ in length. Error messages are
 * tallied per distinct text, and the HTTP class counters only grow. Call process() after all
 * samples are in, because getStats() returns null until then.
 */
package com.linkedin.performance.loganalysis;

import com.linkedin.util.GenericStatisticsUtil;
import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogDataHolder 
{
	/**
	 * The entries line up index-for-index with timeList only while every sample arrives through
	 * the Date overloads of add.
	 */
	private List<Date> dateList = new ArrayList<Date>();
	/**
	 * getSize() counts these entries, and process() passes them to the statistics helper.
	 */
	private List<Double> timeList = new ArrayList<Double>();
	private List<Double> byteList = new ArrayList<Double>();
	private List<String> stringDateList = new ArrayList<String>();
	/**
	 * Stays null until process() runs with at least one time; each later call rebuilds it from the
	 * whole time list.
	 */
	private GenericStatisticsUtil gsUtil = null;
	
	private int httpFourHundredCodes = 0;
	private int httpFiveHundredCodes = 0;
	private int httpThreeHundredCodes = 0;
	private int httpTwoHundredCodes = 0;
	
	//private row=<message><error count>
	private Map<String, Integer> errors = new HashMap<String, Integer>();
	
	private Map<String, Integer> httpCodes = new HashMap<String, Integer>();
	
	/**
	 * Adds value only to a type that is already a key in httpCodes; an unseen type is ignored
	 * rather than inserted.
	 */
	public void addHttpCodeCount(String type, int value)
	{
		if(httpCodes.containsKey(type))
		{
			int nVal = httpCodes.get(type) + value;
			httpCodes.put(type, nVal);
		}
	}
	
	public int getHttpFourHundredCodes() {
		return httpFourHundredCodes;
	}
	public void addHttpFourHundredCodes(int httpFourHundredCodes) {
		this.httpFourHundredCodes += httpFourHundredCodes;
	}
	public int getHttpFiveHundredCodes() {
		return httpFiveHundredCodes;
	}
	public void addHttpFiveHundredCodes(int httpFiveHundredCodes) {
		this.httpFiveHundredCodes += httpFiveHundredCodes;
	}
	public int getHttpThreeHundredCodes() {
		return httpThreeHundredCodes;
	}
	public void addHttpThreeHundredCodes(int httpThreeHundredCodes) {
		this.httpThreeHundredCodes += httpThreeHundredCodes;
	}
	public int getHttpTwoHundredCodes() {
		return httpTwoHundredCodes;
	}
	public void addHttpTwoHundredCodes(int httpTwoHundredCodes) {
		this.httpTwoHundredCodes += httpTwoHundredCodes;
	}
	
	public Map<String, Integer> getErrorMessages()
	{
		return this.errors;
	}
	
	/**
	 * Sums occurrences across distinct messages; for example {a=2, b=1} gives 3, while the map
	 * size gives 2.
	 */
	public int getErrorMessageCount()
	{
		int result = 0;
		
		for(Integer val : this.errors.values())
		{
			result += val;
		}
		
		return result;
	}
	
	public boolean hasErrorMessages()
	{
		return this.errors.size() > 0;
	}
	
	/**
	 * Text flagged by StringParseUtility.isEmptyOrNull is dropped; the first occurrence stores 1
	 * and each repeat adds one, so adding "timeout" twice leaves timeout=2.
	 */
	public void addErrorMessage(String msg)
	{
		if(!StringParseUtility.isEmptyOrNull(msg))
		{
			if(!errors.containsKey(msg))
			{
				errors.put(msg, 1);
			}
			else
			{
				int tcnt = errors.get(msg);
				errors.put(msg, tcnt+1);
			}
		}
	}
	
	public void process()
	{
		// With no times, gsUtil is left as it was, so getStats() can still return null.
		if(this.timeList.size() > 0)
		{
			gsUtil = new GenericStatisticsUtil( this.timeList.toArray(new Double[0]) );
			gsUtil.process();
		}	
	}
	
	public void add(Date date, double value)
	{
		this.dateList.add(date);
		this.timeList.add(value);
	}
	
	public void add(Date date, double value, double bytes)
	{
		this.dateList.add(date);
		this.timeList.add(value);
		this.byteList.add(bytes);
	}
	
	public void add(String date, double value)
	{
		this.stringDateList.add(date);
		this.timeList.add(value);
	}
	
	public boolean hasDateInStringFormat()
	{
		return this.stringDateList.size() > 0;
	}
	
	public GenericStatisticsUtil getStats()
	{
		return this.gsUtil;
	}
	
	public int getSize()
	{
		return this.timeList.size();
	}
	
	/**
	 * Returns the internal list itself, so a caller's changes alter this holder's data.
	 */
	public List<Date> getDates()
	{
		return this.dateList;
	}
	
	public List<Double> getTimes()
	{
		return this.timeList;
	}
	
	public List<Double> getBytes()
	{
		return this.byteList;
	}

	public void addDates(List<Date> dates) {
		if(dates != null)
		{
			this.dateList.addAll(dates);
		}
	}

	public void addTimes(List<Double> times) {
		if(times != null)
		{
			this.timeList.addAll(times);
		}
	}

	public void addBytes(List<Double> bytes) {
		if(bytes != null)
		{
			this.byteList.addAll(bytes);
		}
	}
	
	/**
	 * Means over byteList only; for example, bytes 100 and 300 give 400 / 2 = 200. An empty list
	 * returns 0 instead of dividing by zero.
	 */
	public double getAverageByteSize()
	{
		double result = 0.0d;
		int cnt = 0;
		for(Double key: this.byteList)
		{
			result += key.doubleValue();
			cnt++;
		}
		
		if(cnt == 0)
		{
			return 0.0d;
		}
		
		return result / cnt;
	}
	
	public double getTotalByteSize()
	{
		double result = 0.0d;
		
		for(Double key: this.byteList)
		{
			result += key.doubleValue();
		}
		return result;
	}


		
}
