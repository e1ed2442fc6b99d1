/*
 * Sort helper for report cells: a bracketed signed percentage yields its unsigned number, such as
 * (-3.2%) giving 3.2, a plain number is shifted up by ten million, and getSortType tells numbers
 * from text by their leading digits.
 */
package com.linkedin.performance.logprocessor.util;

import java.util.regex.Pattern;

public class ReportDifferSortFunction implements ISortFunction
{

   // e.g., input:  359789.0 (+10.7%)
   // output: 10.7
   @Override
   public String getSortValue(String strVal)
   {
      String result = null;
      Pattern patt = Pattern.compile("\\([+-]?(\\d+.?\\d*)\\%\\)");
      result = GenericLogParserHelper.extractAndTransformString(strVal, patt, "$1");
      if (result == null)
      {
         try
         {
            Double d = Double.parseDouble(strVal);
            // Example: 5 becomes 10000005.00, and text that is not a number is returned unchanged.
            Double d_result = d + 10000000;
            return String.format("%.2f", d_result);
         }
         catch (NumberFormatException e)
         {
            return strVal;
         }
      }
      else
         return result;
   }

   @Override
   public String getSortType(String strVal)
   {
      String result = null;
      try
      {
         // The dot is unescaped and matches any character, so 12.5 ms gives 12.5 and number, while
         // 12a3 gives 12a3, fails to parse and yields string.
         Pattern patt = Pattern.compile("^(\\d+.?\\d*).*$");
         String temp = null; 
         temp = GenericLogParserHelper.extractAndTransformString(strVal, patt, "$1");
         if (temp == null)
            return "string";
         else
         {
            Double.parseDouble(temp);
            result = "number";
         }
      }
      catch (NumberFormatException e)
      {
         result = "string";
      }
      return result;
   }

}
