/*
 * Converts byte quantities between suffixed strings such as 53341k and plain byte counts, and
 * divides counts down to kilobytes, megabytes or gigabytes, using powers of 1024.
 */
package com.linkedin.performance.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//-- Basic Converter Functions -----

public class UnitConverter
{
   /**
    * 2^30 = 1073741824 bytes; the next two are 2^20 and 2^10.
    */
   private static double gbMult = java.lang.Math.pow(2, 30);
   private static double mbMult = java.lang.Math.pow(2, 20);
   private static double kbMult = java.lang.Math.pow(2, 10);

   
   // Returns # of Bytes
   // Input can be in the form '35564', '53341k', '325564m', '103857g'
   public static double getBaseBytesFromAlphaNumeric(String alphaNumeric)
   {
      // A string that is not digits or dots followed by letters is parsed as a plain number of
      // bytes.
      String patternStr = "[0-9\\.]+[A-Za-z]+";
      Pattern pattern = Pattern.compile(patternStr);
      Matcher matcher = pattern.matcher(alphaNumeric);
      if(!matcher.matches())
         return Double.parseDouble(alphaNumeric);
      
      Double base = Double.parseDouble(alphaNumeric.substring(0, alphaNumeric.length()-1));
      // Only the last character is treated as the unit, in either case. "53341k" gives 53341 ×
      // 1024 = 54621184. An unknown letter leaves the multiplier at 1, so "5b" gives 5.0.
      char multiplierChar = Character.toUpperCase(alphaNumeric.charAt(alphaNumeric.length()-1));
      double multiplier = 1;
      
      switch (multiplierChar)
      {
         case 'G':
            multiplier = gbMult;
            break;
         case 'M':
            multiplier = mbMult;
            break;
         case 'K':
            multiplier = kbMult;
            break;
      }
      
      return base * multiplier;
   }
   
   
   /**
    * Unboxes the argument, so a null throws NullPointerException. 1048576 bytes gives 1.0 from
    * bytes2Megabytes.
    */
   public static double bytes2Gigabytes(Double bytes)   {  return bytes / gbMult;  }
   public static double bytes2Megabytes(Double bytes)   {  return bytes / mbMult;  }
   public static double bytes2Kilobytes(Double bytes)   {  return bytes / kbMult;  }
}
