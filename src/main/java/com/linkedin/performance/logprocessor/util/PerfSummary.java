/*
 * Column positions of a performance summary table, from the component name at 0 to the 99th
 * percentile at 10; getValue returns each position.
 */
package com.linkedin.performance.logprocessor.util;

public enum PerfSummary 
{
   col_Component(0), 
   col_Duration(1), 
   col_Throughput(2),
  
   col_Count(3),
   col_Mean(4),
   col_Min(5),
   col_Max(6),
   col_Median(7),
   col_90Percentile(8),
   col_95Percentile(9),
   ol_99Percentile(10);

   private int value;    

   private PerfSummary(int value)
   {
     this.value = value;
   }

   public int getValue()
   {
       return value;
   }
   

}
