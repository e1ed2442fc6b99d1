package com.linkedin.performance.loadgenerator;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

/**
 * All the timing is roughly accurate and is not supposed to be realtime or probably to the tens of milliseconds.
 * All the getTimeMillis and getTimeSec return the time elapsed since the object creation. To reset the time, 
 * call resetTime on the manager. startTimer does the same thing.
 */
public class PerformanceManager {
   private long _startTimeMillis = -1;
   private static NumberFormat _formatter = null;
   private static NumberFormat _formatter1 = null;
   private static NumberFormat _formatter3 = null;
   
   static {
      _formatter = NumberFormat.getInstance(Locale.ROOT);
      _formatter.setMinimumFractionDigits(2);
      _formatter.setMaximumFractionDigits(2);
      _formatter.setGroupingUsed(false);

      _formatter1 = NumberFormat.getInstance(Locale.ROOT);
      _formatter1.setGroupingUsed(false);
      _formatter1.setMinimumFractionDigits(0);
      _formatter1.setMaximumFractionDigits(2);

      _formatter3 = NumberFormat.getInstance(Locale.ROOT);
      _formatter3.setGroupingUsed(false);
      _formatter3.setMinimumFractionDigits(3);
      _formatter3.setMaximumFractionDigits(3);
   }
   
   /**
    * Public constructor. Starts timer.
    */
   public PerformanceManager(){
      _startTimeMillis = System.currentTimeMillis();
   }
   
   /**
    * Starts timer.
    */
   public void startTimer(){
      _startTimeMillis = System.currentTimeMillis();
   }
   
   /**
    * Resets timer.
    */
   public void resetTime(){
      _startTimeMillis = System.currentTimeMillis();
   }
   
   /**
    * Returns time in seconds from the start of the timer. 
    * @return - Time in seconds
    */
   public double getTruncatedTimeInSec(){
      // Elapsed seconds rounded to two decimals, for example 1234 ms gives 1.234 and then 1.23.
      return truncateNumber((System.currentTimeMillis() - _startTimeMillis)/1000.0);
   }
   
   /**
    * Returns time in seconds from the start of the timer. 
    * @return - Time in seconds
    */
   public double getTimeInSec(){
      return ((System.currentTimeMillis() - _startTimeMillis)/1000.0);
   }
   
   /**
    * Returns time in milliseconds from the start of the timer. 
    * @return - Time in milliseconds
    */
   public long getTimeInMillis(){
      return (System.currentTimeMillis() - _startTimeMillis);
   }
   
   /**
    * Returns time in seconds from the start of the timer. 
    * @return - Time in seconds
    */
   public String getTimeSec(){
      return "TIMER: " +getTimeInSec() + " seconds";
   }
   
   /**
    * Returns time in seconds from the start of the timer. 
    * The status indicates success or failure.
    * To be used for logging.
    * 
    * @param caseStatus - if true then TIMER-SUCCESS else TIMER-FAILURE
    * @return the time in seconds with TIMER-SUCCESS or TIMER-FAILURE as prefix
    */
   public String getTimeSec(boolean caseStatus){
      if(caseStatus)
         return "TIMER-SUCCESS: " + getTimeInSec() + " seconds";
      return "TIMER-FAILURE: " + getTimeInSec() + " seconds";
   }

   /**
    * Returns time in seconds from the start of the timer. 
    * To be used for logging.
    * 
    * @param str - message used as prefix
    * @return getTimeSec() with str as prefix
    */
   public String getTimeSec(String str){
      return str + " - TIMER: "+ getTimeInSec() + " seconds";
   }
   
   /**
    * Returns time in seconds from the start of the timer.
    * The status indicates success or failure.
    * To be used for logging.
    * 
    * @param caseStatus - if true then SUCCESS-TIMER else FAILURE-TIMER
    * @param str - message used as prefix
    * @return str followed by SUCCESS-TIMER or FAILURE-TIMER and the time in seconds
    */
   public String getTimeSec(boolean caseStatus, String str){
      if(caseStatus)
         return str + " - SUCCESS-TIMER: " + getTimeInSec() + " seconds";
      return str + " - FAILURE-TIMER: " + getTimeInSec() + " seconds";
   }
   
   /**
    * Returns time in milliseconds from the start of the timer. 
    * @return - Time in milliseconds
    */
   public String getTimeMillis(){
      return "TIMER: " + getTimeInMillis() + " milliseconds" ;
   }
   
   /**
    * Returns time in milliseconds from the start of the timer. 
    * The status indicates success or failure.
    * To be used for logging.
    * 
    * @param caseStatus - if true then TIMER-SUCCESS else TIMER-FAILURE
    * @return the time in milliseconds with TIMER-SUCCESS or TIMER-FAILURE as prefix
    */
   public String getTimeMillis(boolean caseStatus){
      if(caseStatus)
         return "TIMER-SUCCESS: " + getTimeInMillis() + " milliseconds";
      return "TIMER-FAILURE: " + getTimeInMillis() + " milliseconds";
   }

   /**
    * Returns time in milliseconds from the start of the timer. 
    * To be used for logging.
    * 
    * @param str - message used as prefix
    * @return getTimeMillis() with str as prefix
    */
   public String getTimeMillis(String str){
      return str + " - TIMER: " + getTimeInMillis() + " milliseconds" ;
   }
   
   /**
    * Returns time in milliseconds from the start of the timer.
    * The status indicates success or failure.
    * To be used for logging.
    * 
    * @param caseStatus - if true then SUCCESS-TIMER else FAILURE-TIMER
    * @param str - message used as prefix
    * @return str followed by SUCCESS-TIMER or FAILURE-TIMER and the time in milliseconds
    */
   public String getTimeMillis(boolean caseStatus, String str){
      if(caseStatus)
         return str + " - SUCCESS-TIMER: " + getTimeInMillis() + " milliseconds";
      return str + " - FAILURE-TIMER: " + getTimeInMillis() + " milliseconds";
   }
   
   /**
    *  Rounds the number to two digits after '.'
    * @param number
    * @return the rounded number
    */
   public static double truncateNumber(double number){
      // This is rounding, not truncation: NumberFormat uses half-even rounding, so 2.345 becomes
      // 2.34 and 2.355 becomes 2.36.
      synchronized (_formatter) {
      return Double.parseDouble(_formatter.format(number));
      }
   }
   
   /**
    *  Rounds the number to at most 'digitsAfterDot' digits after '.'
    * @param number
    * @param digitsAfterDot - The number of digits after dot
    * @return the rounded number
    */
   public static double truncateNumber(double number, int digitsAfterDot){
       // NaN is returned as is, since the formatted text could not be parsed back as a double.
       if (Double.isNaN(number)) return number;
      
       // This changes a shared static formatter and then restores it to 2, holding its lock so
       // concurrent callers do not see each other's settings. The restore is skipped if parsing throws.
       synchronized (_formatter1) {
       _formatter1.setMaximumFractionDigits(digitsAfterDot);
      double result = Double.parseDouble(_formatter1.format(number));
      _formatter1.setMaximumFractionDigits(2);
      return result;
       }
   }
   
   public static double truncateNumberToThreeDigits(double number){
      synchronized (_formatter3) {
      return Double.parseDouble(_formatter3.format(number));
      }
   }
   
   public static double truncateNumberToOneDigit(double number){
      return truncateNumber(number, 1);
   }

   public static String truncateNumberToThreeDigitsStr(double number){
      String result = null;
      // If the formatted text cannot be parsed, the unrounded number is returned as text instead.
      try{
         synchronized (_formatter3) {
         result = ""+ Double.parseDouble(_formatter3.format(number));
         }
      }catch(Exception e){
         result = "" + number;
      }
         
      return result;
   }
   
   /** 
    * Selects a random element from the array provided
    * 
    * @param objects - Object array
    * @return Object chosen randomly
    */
   public static Object getRandomElementFromArray(Object[] objects) throws Exception{
      Object result = null;
      if(objects == null){
         throw new Exception("Null object array found");
      }

      try{
         int length = objects.length;
         // The seed adds the current time to a 10-digit number built from characters '0' to '9',
         // which always fits in a long.
         Random rand = new Random(System.currentTimeMillis() + Long.parseLong(getRandomNumberAsString(10)));
         // An empty array makes nextInt(0) throw IllegalArgumentException, and that exception is
         // rethrown.
         int randomIndex = rand.nextInt(length);
         result =  objects[randomIndex];
      }catch(Exception e){
         throw e;
      }
      
      return result;
   }

   /**
    * Generates a random string of digits
    * @param length - length of the string
    * @return - the random string
    */
   private static String getRandomNumberAsString(int length){
      String result = null;
      
      String str = new String();
      int rand = 0;
      for(int i = 0; i<length; i++){
         // Each character comes from one of three digit ranges: 49+0..7 gives '1' to '8', 48+0..8
         // gives '0' to '8', and 51+0..6 gives '3' to '9'. A length of zero returns an empty
         // string.
         rand = (int)(Math.random()*10)%3;
         if(rand==0)
            str+=(char)((int)(Math.random()*8) +49);
         else if(rand==1)
            str+=(char)((int)(Math.random()*9) +48);
         else
            str+=(char)((int)(Math.random()*7) +51);
      }
      result = str;
      
      return result;
   }
}
