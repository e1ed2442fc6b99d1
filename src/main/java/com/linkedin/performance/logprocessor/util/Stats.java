/*
 * Maps statistic names such as mean, percentile=90 or threshold=500 to report column headers and
 * to values read from a GenericStatisticsUtil. Names are compared case-sensitively. percentile=
 * and threshold= carry an integer after the equals sign; a missing part throws, and a non-integer
 * part throws NumberFormatException.
 */
package com.linkedin.performance.logprocessor.util;

class Stats
{
   private String [] STRING_ARRAY_KNOWN_FUNCTIONS = {"count", "mean", "min", "max", "median", "percentile=", "std_deviation", "error", "threshold="};
	
   public Stats()
   {
	    
   }

   /**
    * Returns true as soon as any entry starts with any known name, so one valid entry among
    * unknown ones passes, and an empty array gives false. Prefix matching also accepts entries
    * such as counter or meanx.
    */
   public boolean isValidString(String [] target_list)
   {
	   for (int j=0; j<target_list.length; j++)
	   {
		   for (int k=0; k<STRING_ARRAY_KNOWN_FUNCTIONS.length; k++)
	       {
	          if (target_list[j].startsWith(STRING_ARRAY_KNOWN_FUNCTIONS[k]))
	            return true;
	       }
	   }
	   
	   return false;
   }
   
   /*
    *   Get report column Header based on Statistics utility name.
    */
   public String getStatsColumnHeader(String strStatsName, String strStatsUnit) throws Exception
   {
	   String result = null;
	   
	   // Unknown names fall through every branch and return null.
	   if (strStatsName.compareTo("count") == 0)
	   {
		  result = "Count";
	   }
	   else if (strStatsName.compareTo("mean") == 0)
	   {
		  result = "Mean (" + strStatsUnit + ")";
	   }
	   else if (strStatsName.compareTo("min") == 0)
	   {
		  result = "Min (" + strStatsUnit + ")";
	   }
	   else if (strStatsName.compareTo("max") == 0)
	   {
		  result = "Max (" + strStatsUnit + ")";
	   }
	   else if (strStatsName.startsWith("percentile="))
	   {
		  String [] parts = strStatsName.split("=");
		  // percentile= alone splits into one part and throws, while percentile=95 with unit ms
		  // gives 95 Percentile (ms).
		  if (parts.length !=2)
			  throw new Exception ("Syntax error. Cannot find percentile parameter.");
		  int param = Integer.parseInt(parts[1]);
		  result = param + " Percentile (" + strStatsUnit + ")";
	   }
	   else if (strStatsName.compareTo("median") == 0)
	   {
		  result = "Median (" + strStatsUnit + ")";
	   }
	   else if (strStatsName.compareTo("std_deviation") == 0)
	   {
		  result = "Std. Deviation";
	   }
	   else if (strStatsName.compareTo("error") == 0)
	   {
		  result = "% Error";
	   }
	   else if (strStatsName.startsWith("threshold="))
	   {
		  String [] parts = strStatsName.split("=");
		  if (parts.length !=2)
			  throw new Exception ("Syntax error. Cannot find threshold parameter.");
		  int param = Integer.parseInt(parts[1]);
		  // Example: threshold=500 with unit ms gives % Count (value > 500ms), with no space
		  // before the unit.
		  result = "% Count (value > " + param + strStatsUnit + ")";
	   }

	   return result;
   }
   
   /*
    * Get statistic value of this GenericStatisticsUtil instance, based on the user defined statistics utility
    */
   public String getStatsValue(String strStatsName, GenericStatisticsUtil gu) throws Exception
   {
	   // Starting from an empty string turns each number into its text form; error and unknown
	   // names match no branch and give an empty string.
	   String result = "";
	   if (strStatsName.compareTo("count") == 0)
	   {
		  result = result + gu.getCount();
	   }
	   else if (strStatsName.compareTo("mean") == 0)
	   {
		  result = result + gu.getMean();
	   }
	   else if (strStatsName.compareTo("min") == 0)
	   {
		  result = result + gu.getMin();
	   }
	   else if (strStatsName.compareTo("max") == 0)
	   {
		  result = result + gu.getMax();
	   }
	   else if (strStatsName.startsWith("percentile="))
	   {
		  String [] parts = strStatsName.split("=");
		  if (parts.length !=2)
			  throw new Exception ("Syntax error. Cannot find percentile parameter.");
		  int param = Integer.parseInt(parts[1]);
		  result = result + gu.getNthPercentile(param);
	   }
	   else if (strStatsName.compareTo("median") == 0)
	   {
		  result = result + gu.getMedian();
	   }
	   else if (strStatsName.compareTo("std_deviation") == 0)
	   {
		  result = result + gu.getStandardDeviation();
	   }
	   else if (strStatsName.startsWith("threshold="))
	   {
		  String [] parts = strStatsName.split("=");
		  if (parts.length !=2)
			  throw new Exception ("Syntax error. Cannot find threshold parameter.");
		  // The integer threshold widens to double for the comparison, which counts values
		  // strictly greater than it.
		  int threshold_param = Integer.parseInt(parts[1]);
	      result = result + gu.getPctCountValueGreaterThanThreshold(threshold_param);
	   }

	   return result;
   }
   
   
}
