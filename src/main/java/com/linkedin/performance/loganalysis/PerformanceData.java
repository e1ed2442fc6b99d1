/*
 * Carries one summary row of request statistics: timing figures, throughput, byte sizes, HTTP
 * status class counts and error figures. Every field starts at 0, and the setters store values
 * unchanged. Three static factories build rows from a GenericStatisticsUtil. Each one copies the
 * count, min, max, mean, median, standard deviation, ninety-percentile and the
 * getCountMoreThan(100) result, and derives throughput as count divided by duration. The other two
 * factories also fill either the error fields or the byte and HTTP fields. Each factory calls
 * methods on stats, so a null stats throws NullPointerException.
 */
package com.linkedin.performance.loganalysis;

import com.linkedin.util.GenericStatisticsUtil;

public class PerformanceData
{
    //Request summary
    private double mean = 0;
    /**
     * Copied from the matching GenericStatisticsUtil getters by each factory.
     */
    private double max = 0;
    private double min = 0;
    private double median = 0;
    private double standardDeviation = 0;
    /**
     * Filled from stats.getNinetyPercentile().
     */
    private double nintyPercentile = 0;
    /**
     * Stored exactly as the caller passes it, and used as the divisor for throughput.
     */
    private double duration = 0;
    private double throughput = 0;
    /**
     * Holds stats.getCount() widened to double.
     */
    private double count = 0;
    /**
     * Filled from stats.getCountMoreThan(100); the value is stored as returned.
     */
    private double percentCountGreaterThan100 = 0;
    
    //HTTP Codes
    private double httpTwoHundreds = 0;
    /**
     * Left at 0 unless the third factory receives a non-negative value for the matching class.
     */
    private double httpThreeHundreds = 0;
    private double httpFourHundreds = 0;
    private double httpFiveHundreds = 0;
    
    //Byte sizes
    private double averageBytes = 0;
    /**
     * Set only by the third factory or the setter, and only from non-negative inputs in that
     * factory.
     */
    private double totalBytes = 0;
    
    /**
     * Set only by the second factory or the setters; the first and third factories leave both
     * error fields at 0.
     */
    private double errorCount = 0;
    private double percentError = 0;
    
    public double getErrorCount()
    {
    	return errorCount;
    }
    
    public void setErrorCount(double errorCount)
    {
    	this.errorCount = errorCount;
    }
    
    public double getPercentError()
    {
    	return this.percentError;
    }
    
    public void setPercentError(double percentError)
    {
    	this.percentError = percentError;
    }
    
    public double getAverageBytes()
    {
    	return averageBytes;
    }
    
    public void setAverageBytes(double averageBytes)
    {
    	this.averageBytes = averageBytes;
    }
    
    public double getTotalBytes()
    {
    	return totalBytes;
    }
    
    public void setTotalBytes(double totalBytes)
    {
    	this.totalBytes = totalBytes;
    }
    
    public double getHttpTwoHundreds() {
		return httpTwoHundreds;
	}

	public void setHttpTwoHundreds(double httpTwoHundreds) {
		this.httpTwoHundreds = httpTwoHundreds;
	}

	public double getHttpThreeHundreds() {
		return httpThreeHundreds;
	}

	public void setHttpThreeHundreds(double httpThreeHundreds) {
		this.httpThreeHundreds = httpThreeHundreds;
	}
	
	public double getHttpFourHundreds() {
		return httpFourHundreds;
	}
	
	public void setHttpFourHundreds(double httpFourHundreds) {
		this.httpFourHundreds = httpFourHundreds;
	}
	
	public double getHttpFiveHundreds() {
		return httpFiveHundreds;
	}
	
	public void setHttpFiveHundreds(double httpFiveHundreds) {
		this.httpFiveHundreds = httpFiveHundreds;
	}
	
	public double getMean() 
    {
        return mean;
    }

    public void setMean(double mean) 
    {
        this.mean = mean;
    }

    public double getMax() 
    {
        return max;
    }

    public void setMax(double max) 
    {
        this.max = max;
    }

    public double getMin() 
    {
        return min;
    }

    public void setMin(double min) 
    {
        this.min = min;
    }

    public double getMedian() 
    {
        return median;
    }

    public void setMedian(double median) 
    {
        this.median = median;
    }

    public double getStandardDeviation() 
    {
        return standardDeviation;
    }

    public void setStandardDeviation(double standardDeviation) 
    {
        this.standardDeviation = standardDeviation;
    }

    public double getNintyPercentile() 
    {
        return nintyPercentile;
    }

    public void setNintyPercentile(double nintyPercentile) 
    {
        this.nintyPercentile = nintyPercentile;
    }

    public double getDuration() 
    {
        return duration;
    }

    public void setDuration(double duration) 
    {
        this.duration = duration;
    }

    public double getThroughput() 
    {
        return throughput;
    }

    public void setThroughput(double throughput) 
    {
        this.throughput = throughput;
    }

    public double getCount() 
    {
        return count;
    }

    public void setCount(double count) 
    {
        this.count = count;
    }

    public double getPercentCountGreaterThan100() 
    {
        return percentCountGreaterThan100;
    }

    public void setPercentCountGreaterThan100(double percentCountGreaterThan100) 
    {
        this.percentCountGreaterThan100 = percentCountGreaterThan100;
    }
    
    /**
     * Builds a row with timing and throughput only. For example, a count of 500 over a duration of
     * 250 gives a throughput of 2.0. A duration of exactly 0 leaves throughput at 0 instead of
     * dividing by zero.
     */
    public static PerformanceData getPerformanceData(double duration, GenericStatisticsUtil stats)
    {
    	PerformanceData result = new PerformanceData();
    	result.setDuration(duration);
    	
    	double throughput = 0.0d;
    	if(duration != 0.0d)
    	{
    		throughput = ((double)stats.getCount()) / duration;
    	}
    	
    	result.setThroughput(throughput);
    	result.setCount(stats.getCount());
    	result.setMin(stats.getMin());
    	result.setMax(stats.getMax());
    	result.setMean(stats.getMean());
    	result.setMedian(stats.getMedian());
    	result.setStandardDeviation(stats.getStandardDeviation());
    	result.setNintyPercentile(stats.getNinetyPercentile());
    	result.setPercentCountGreaterThan100(stats.getCountMoreThan(100));
    	return result;
    }
    
    /**
     * Same derivation as the two-argument factory, plus errorCnt and perError stored exactly as
     * passed, with no check on their range.
     */
    public static PerformanceData getPerformanceData(double duration, GenericStatisticsUtil stats, double errorCnt, double perError)
    {
    	PerformanceData result = new PerformanceData();
    	result.setDuration(duration);
    	
    	double throughput = 0.0d;
    	if(duration != 0.0d)
    	{
    		throughput = ((double)stats.getCount()) / duration;
    	}
    	
    	result.setThroughput(throughput);
    	result.setCount(stats.getCount());
    	result.setMin(stats.getMin());
    	result.setMax(stats.getMax());
    	result.setMean(stats.getMean());
    	result.setMedian(stats.getMedian());
    	result.setStandardDeviation(stats.getStandardDeviation());
    	result.setNintyPercentile(stats.getNinetyPercentile());
    	result.setPercentCountGreaterThan100(stats.getCountMoreThan(100));
    	result.setErrorCount(errorCnt);
    	result.setPercentError(perError);
    	return result;
    }
    
    /**
     * Same derivation as the two-argument factory. Any negative byte or HTTP argument acts as "not
     * available": its field keeps the default 0. For example, httpFour = -1 leaves
     * httpFourHundreds at 0, while httpFour = 0 sets it explicitly to 0.
     */
    public static PerformanceData getPerformanceData(double duration, GenericStatisticsUtil stats, double avgByte, double totalByte
    		, double httpTwo, double httpThree, double httpFour, double httpFive)
    {
    	PerformanceData result = new PerformanceData();
    	result.setDuration(duration);
    	
    	double throughput = 0.0d;
    	if(duration != 0.0d)
    	{
    		throughput = ((double)stats.getCount()) / duration;
    	}
    	
    	result.setThroughput(throughput);
    	result.setCount(stats.getCount());
    	result.setMin(stats.getMin());
    	result.setMax(stats.getMax());
    	result.setMean(stats.getMean());
    	result.setMedian(stats.getMedian());
    	result.setStandardDeviation(stats.getStandardDeviation());
    	result.setNintyPercentile(stats.getNinetyPercentile());
    	result.setPercentCountGreaterThan100(stats.getCountMoreThan(100));
    	
    	// The check uses >= rather than >, so a real zero is still stored and only negative values
    	// are skipped.
    	if(avgByte >= 0)
    	{
    		result.setAverageBytes(avgByte);
    	}
    	
    	if(totalByte >= 0)
    	{
    		result.setTotalBytes(totalByte);
    	}
    	
    	if(httpTwo >= 0)
    	{
    		result.setHttpTwoHundreds(httpTwo);
    	}
    	
    	if(httpThree >= 0)
    	{
    		result.setHttpThreeHundreds(httpThree);
    	}
    	
    	if(httpFour >= 0)
    	{
    		result.setHttpFourHundreds(httpFour);
    	}
    	
    	if(httpFive >= 0)
    	{
    		result.setHttpFiveHundreds(httpFive);
    	}
    	
    	return result;
    }	
}
