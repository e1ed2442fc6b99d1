/*
 * Accumulates parsed samples for statistics. Each add call appends a date (or a date string), a
 * time value and optionally a byte size to parallel lists. Separate counters tally HTTP status
 * classes, and a map counts repeated error messages. process() hands a snapshot of the times to
 * GenericStatisticsUtil, whose result getStats() returns. getStats() is null until process() runs
 * with at least one time, and later adds are not reflected until process() is called again.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.util.GenericStatisticsUtil;
import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogDataHolder2 {
    /**
     * The date, time and byte lists line up by index only when callers keep to one add overload:
     * add(Date,double) skips bytes, and add(String,double) writes to stringDateList instead of
     * dateList.
     */
    private List<Date> dateList = new ArrayList<Date>();
    private List<Double> timeList = new ArrayList<Double>();
    private List<Double> byteList = new ArrayList<Double>();    
    private List<String> stringDateList = new ArrayList<String>();
    private GenericStatisticsUtil gsUtil = null;
	private int httpFourHundredCodes = 0;
	private int httpFiveHundredCodes = 0;
	private int httpThreeHundredCodes = 0;
	private int httpTwoHundredCodes = 0;    
	
	private Map<String, Integer> errors = new HashMap<String, Integer>();	
	private Map<String, Integer> httpCodes = new HashMap<String, Integer>();
	
	/**
	 * Builds a new holder with only the dates and times at the given indexes, in the given order;
	 * bytes, counters and errors are not copied. Each index must be valid in both dateList and
	 * timeList, or get throws IndexOutOfBoundsException.
	 */
	public LogDataHolder2 getDateAndTimeSubset(List<Integer> postionArrray) {
		LogDataHolder2 result = new LogDataHolder2();
		
		for(Integer key : postionArrray) {
			result.dateList.add(this.dateList.get(key.intValue()));
			result.timeList.add(this.timeList.get(key.intValue()));
		}
		
		return result;
	}
	
	public void addHttpCodeCount(String code, int count) {
		if(httpCodes.containsKey(code)) {
			int nVal = httpCodes.get(code).intValue()+count;
			httpCodes.put(code, nVal);
		}
	}
	
	public int getHttpFourHundredCodes() {
		return httpFourHundredCodes;
	}
	/**
	 * These counters accumulate rather than replace: adding 5 and then 3 leaves 8.
	 */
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
	public Map<String, Integer> getErrorMessages() {
		return errors;
	}
	
	/**
	 * Sums the occurrence counts, so {"timeout"=2, "oom"=1} gives 3, whereas hasErrorMessages only
	 * checks for at least one distinct message.
	 */
	public int getErrorMessageCount() {
		int result = 0;
		for(Integer val : errors.values()) {
			result = result + val.intValue();
		}	
		
		return result;
	}
	
	public boolean hasErrorMessages() {
		return errors.size()>0;
	}

	/**
	 * Messages that StringParseUtility.isEmptyOrNull rejects are ignored. A repeated message
	 * increments its count, so adding "timeout" twice stores 2.
	 */
	public void addErrorMessage(String errorMessage) {
		if(!StringParseUtility.isEmptyOrNull(errorMessage)) {
			if(!errors.containsKey(errorMessage)) {
				errors.put(errorMessage, 1);
			} else {
				int tcnt = errors.get(errorMessage).intValue();
				errors.put(errorMessage, tcnt+1);	
			}
		}
	}

	public void process() {
	    if(timeList.size() > 0) {
	        //convert to array
	        gsUtil = new GenericStatisticsUtil(timeList.toArray(new Double[0]));
	        gsUtil.process();
	    }
	}

	public void add(Date dateVal, double time) {
		dateList.add(dateVal);
		timeList.add(new Double(time));
	}	
	
	public void add(Date dateVal, double time, double bytes) {
		dateList.add(dateVal);
		timeList.add(new Double(time));
		byteList.add(new Double(bytes));		
	}	
	
	public void add(String dateVal, double time) {
		stringDateList.add(dateVal);
		timeList.add(new Double(time));
	}	
	
	public boolean hasDateInStringFormat() {
		return stringDateList.size()>0;
	}	
	
	public GenericStatisticsUtil getStats() {
	    return gsUtil;
	}

	public int getSize() {
		return timeList.size();
	}

	/**
	 * These getters return the internal lists themselves, so a caller's changes affect this
	 * holder.
	 */
	public List<Date> getDates() {
		return dateList;
	}

	public List<Double> getTimes() {
		return timeList;
	}	
	
	public List<Double> getBytes() {
		return byteList;
	}	
	
	/**
	 * Appends independently of the other lists, so the caller must keep dates, times and bytes
	 * aligned; a null argument is ignored.
	 */
	public void addDates(List<Date> dates) {
		if(dates != null) dateList.addAll(dates);
	}
	
	public void addTimes(List<Double> times) {
		if(times != null) timeList.addAll(times);
	}	
	
	public void addBytes(List<Double> bytes) {
		if(bytes != null) byteList.addAll(bytes);
	}	
	
	/**
	 * Mean of all byte values, so 100 and 300 give 200; with no bytes recorded it returns 0 rather
	 * than dividing by zero.
	 */
	public double getAverageByteSize() {
	    double result = 0;
	    int cnt = 0;
	    for (Double key: byteList) {
	    	result += key.doubleValue();
	    	cnt++;
	    }
	    
	    if(cnt == 0) {
	    	return cnt;
	    } else {
	    	result = result/cnt;
	    }
	    
	    return result;
	    
	}

	public double getTotalByteSize() {
	    double result = 0;
	    for (Double key: byteList) {
	    	result += key.doubleValue();
	    }
	    
	    return result;	    
	}	
}
