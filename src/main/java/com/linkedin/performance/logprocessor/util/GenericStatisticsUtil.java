package com.linkedin.performance.logprocessor.util;

import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.util.StringParseUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Statistics utility computing count, min, max, mean, median, percentiles and
 * standard deviation over a sorted copy of the given values.
 */
public class GenericStatisticsUtil
{
	
	private  double [] _values 	= null;
    private double mean 	= -1 ;
    private double max 		= -1 ;
    private double min 		= -1 ;
    private double stdDev 	= -1 ;
    private double median 	= -1 ;
    private int count 		= -1 ;

    private static final String [] expHeaders	= 
    { "Count" , "Min" , "Max" , "Average", "Median",  "Standard Deviation"  ,"90th Percentile" };

    public GenericStatisticsUtil(double [] values)
    {

       count = values.length;
       this._values =   new double [values.length]; 
       System.arraycopy( values, 0, this._values, 0, values.length );
       Arrays.sort( this._values);
       System.out.println(" Values in the Ary _values after sorting : ");
      
    }

    
    //   construct a statistics utility excluded or included from a list of index of the values
    public GenericStatisticsUtil(double [] values, List list, boolean included)
    {

//     create new list     
       List newList = new ArrayList();
       for (int i=0; i<values.length; i++)
       {
    	   if (included)
    	   {
    			if (list.contains(new Integer (i)))
    			{
    			  newList.add(new Double (values[i]));
    		   }
    	   }
    	   else
    	   {
    		   if (!list.contains(new Integer (i)))
    		   {
       			  newList.add(new Double (values[i]));
    		   }
    	   }
       }

       double []  tmpValues = new double [newList.size()];

       Iterator itr = newList.iterator();
       int cnt=0;
       while (itr.hasNext())
       {
    	   tmpValues[cnt] = ((Double)itr.next()).doubleValue();
    	   cnt++;
       }

       count = tmpValues.length;
       this._values =   new double [tmpValues.length]; 
       System.arraycopy( tmpValues, 0, this._values, 0, tmpValues.length );
       Arrays.sort( this._values);

       
    }

    
    public GenericStatisticsUtil(String [] values)
    {

       count = values.length;
       this._values =   new double [values.length]; 
       for (int i=0; i<values.length; i++)
       {
    	   this._values[i] = Double.parseDouble( values[i].trim());
       }
       
       Arrays.sort( this._values);
       
    }
    
    
    public GenericStatisticsUtil(List values)
    {
        this._values = new double [values.size()];
        count = values.size();
        
        Iterator itr = values.iterator();
        int i = 0;
        while (itr.hasNext())
        {
        	this._values[i] = Double.parseDouble(((String) itr.next()) );
   	        System.out.println(" [local ver] VAL = " + _values[i] );
   	        i++;
        }
    	Arrays.sort( this._values);
    	
    }

    

    /**
     * Reads one number per line; lines that do not parse are logged and skipped.
     */
    public GenericStatisticsUtil(String filePath) throws Exception
    {

    	List list = new ArrayList();
        BufferedReader br = new BufferedReader(new FileReader(new File(StringParseUtility.getFullPathToFile(filePath))));
        String line = null;
	    while ( (line = br.readLine() ) != null )
        {  
        	// skip lines that are not numbers
	    	try
	    	{
	    		Double dbl = new Double (Double.parseDouble(line.trim()));
	    		list.add(dbl);
	    	}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}
    	
	    }
	    
	    double [] values = new double [list.size()];
	    Iterator<Double> itr = list.iterator();
	    for (int i=0; i<values.length; i++)
	    {
	    	values[i] = ((Double)itr.next()).doubleValue();
	    }
	    
       count = values.length;
       this._values =   new double [values.length]; 
       System.arraycopy( values, 0, this._values, 0, values.length );
       Arrays.sort( this._values);
       
    }
        
    

    /**
     * Computes the statistics only for their caching side effect; the string is thrown away.
     */
    public void process()
    {
    	this.toString();
    }

    
    
    public static  String [] getHeaders()
    {
    	return GenericStatisticsUtil.expHeaders;
    }


    
    public void printArray(String [] arr)
    {
    	String res = "";
    	for (int i=0; i<arr.length; i++)
    	{
    		res += " :: " + arr[i]; 
    	}
    	System.out.println(res);
    }
    

    /**
     *           [2] Compute the number of data points in values.
     * 
     * @return 0 if values is blank.
     */
    
    public int getCount()
    {
    	return count;
    }
    
    
    /**
     *           [2] Compute the mean of the values in values.
     * 
     * @return 0 if values is blank.
     */
    
    public double getMean()
    {
    	// A cached mean is reused only when it is not negative, so a negative mean is recomputed
    	// on each call.
    	if (mean >= 0)
    	{
    		return mean;
    	}
        else
        {
        	
        	if ( this._values.length == 0 ) return 0.0;
        	double total = 0.0;
            for (int i = 0; i < this._values.length; i++)
            {
                total += this._values[i];
            }
            System.out.println(" mean = " + total + "/" + this._values.length);
            mean = (total / (double) this._values.length);
        }

    	return mean;
    }
    
    /**
     *            [3] Determine the	maximum value	of the	values	included.
     */

   public double getMax()
    {
        // Max and min read the ends of the sorted array; an empty set throws
        // ArrayIndexOutOfBoundsException.
        return this._values[ this._values.length -1];
    }
    

   /**
    *           [4] Determine	the	minimum value	of the	values	included.
    */

   public double getMin()
   {
       return	this._values[0];
   }

   
   /**
   *           [5] Determine	the	median value of the	values	included.
    */
   
   public double getMedian()
   {
   	  // As with the mean, a negative median is never cached.
   	  if (median >= 0)
   		  return median;
      
  	
  	  median = this.getNthPercentile (50);
      return median;
   }

   

   /**
    * Calculation of percentile on the sorted values: 
    *
    *        ( indNum = c / 100 * N ) 
    *        => if indNum is an int, the result = ( _values[indNum] + _values[indNum+1] ) / 2
    *        => if indNum is not an int, the result = _values[(int) indNum]
    *
    *             where indices start from 0; past the end the largest value is used.
    */
   public double getNthPercentile(int percentileNumber)
   {
	 double result = 0.0;
	 
	 // A single value is every percentile; an empty set falls through and throws at the index
	 // lookup.
	 if (this._values.length == 1)
		 return this._values[0];
	 
	 // Example: 10 values and 90th percentile give 9.0; index+1 reaches the end, so the largest
	 // value is used. The 50th gives 5.0, an exact index, so it averages values 5 and 6.
	 double indNum = ((double)percentileNumber)*( (double) this._values.length) / 100;
	 int indexNum = (int)indNum;
   	
	 if (indexNum + 1 >= this._values.length)
	 {
		 result = _values[this._values.length - 1];
	 }
	 else if (indexNum == indNum)
	 {   
		 result = (_values[indexNum] + _values[indexNum + 1])/2;  
	 }
	 else
	 {
		 result = _values[indexNum]  ;
	 }
	 
	 return result;
	 
   }

   
   
   /**
    *           [7] Compute the average of the squares of the difference between each value and the mean
    *               (the standard deviation).
    *               The forumula is squareRoot(SUM(  (p .. q - mean)^2 )/N
    */

   public double getStandardDeviation()
   {
   	
   	  if (stdDev >= 0)
   		  return stdDev; 	
   	
   	  if ( this._values.length == 0 ) return 0.0;
         
	  double mean = this.getMean();
   	  double total = 0.0;
   	  for (int i=0; i<this._values.length; i++)
   	  {
   		total += ( _values[i] - mean ) * ( _values[i] - mean );
   	  }
   	  
   	  // Population deviation: dividing by N, not N-1.
   	  stdDev = Math.sqrt( total / (double) this._values.length );
   	  
      return  stdDev ;
  
   }
   
   
   
/**
 * 
 *            [8] min, max, mean, median, 90th Percentile, standard deviation, count
 *                 
 */
    
    @Override
    public String toString()
    {
    	return "MIN: " + this.getMin() + ", MAX: "  + this.getMax() + ", MEAN: " + PerformanceManager.truncateNumber(this.getMean(), 3) + ", MEDIAN: " + this.getMedian() + ", 90TH PERCENTILE: " + 
                                  this.getNthPercentile(90)+ ", STANDARD DEVIATION: " + this.getStandardDeviation() + ", COUNT: " + this.getCount();
    }


   /**
    *  @purpose: Calculate the percentage of count of the Values that greater than the given threshold out of the whole population
    */
   
    public double getPctCountValueGreaterThanThreshold(double threshold)
    {
    	double result = 0;
    	
    	if ( this._values.length == 0 ) return 0.0;
    	
    	int cnt = 0;
    	for (int i=0; i<this._values.length; i++)
    	{
    		if (this._values[i] > threshold)
    			cnt++;
    	}
    	
    	// Strictly greater than: values equal to the threshold are not counted. Example: 3 of 10
    	// above gives 30.0.
    	result = (cnt * 100.00)/( (double) this._values.length * 1.0);
    	return result;
    }
    
    
    
	public static void main(String [] args)
	{
		// Sorted this is 0,0,1,1,1,4,5,18,22,25; mean 7.7.
		double [] test = new double [] { 5, 0, 1, 25, 18, 22, 1, 0, 4, 1  };
		GenericStatisticsUtil u = new GenericStatisticsUtil(test);
    	System.out.println(" Mean = " + u.getMean());
    	System.out.println(" Standard Deviation = " + u.getStandardDeviation());
    	
    	// 90th percentile =>  mean [M]  +  [ 1.28] ( standard deviation [SD]  )
    	double pt = u.getMean() + 1.28 * u.getStandardDeviation();
    	System.out.println(" 90th Percentie ( Mean \ufffd 1.28 X SD ) = " + pt);
    	
	}

	
	
}
