/*
 * Static helpers for regex-driven log line handling and file work: keeping or dropping a line by
 * pattern, replacing matches, reformatting the first match, testing a regex and collecting
 * matching file paths under a directory tree. The string helpers share one convention: a null
 * input, no match or any exception yields null, and the stack trace is printed. The main method
 * builds a ParsingTask from command-line arguments and runs its first pattern through
 * filterString, extractAndTransformString and replaceString to show each result.
 */
package com.linkedin.performance.logprocessor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GenericLogParserHelper {

   /**
    * Mode names for replaceString, compared ignoring case.
    */
   public final static String MODE_ALL="ALL";
   public final static String MODE_FIRST_MATCH_ONLY="FIRST_MATCH_ONLY";
   
   
   //copy file from source to destination
   public static void copyfile(String srcFile, String dtFile){
 	// Failures are printed rather than thrown, and an existing destination file is truncated and
 	// overwritten.
 	try{
           File f1 = new File(srcFile);
           File f2 = new File(dtFile);
           InputStream in = new FileInputStream(f1);
       
           //For Overwrite the file.
           OutputStream out = new FileOutputStream(f2);

           byte[] buf = new byte[1024];
           int len;
           // read returns -1 at end of stream, which ends the loop, and each chunk of up to 1024
           // bytes is written as it is read.
           while ((len = in.read(buf)) > 0){
             out.write(buf, 0, len);
           }
           in.close();
           out.close();
    }
    catch(FileNotFoundException ex){
        System.out.println(ex.getMessage() + " in the specified directory.");
    }
    catch(IOException e){
        System.out.println(e.getMessage());      
    }
  }

   public static void deleteFile(String strFilePath)
   {
       try
       {
    	   File f1 = new File(strFilePath);
    	   f1.delete();
       }
       catch (Exception ex)
       {
    	   System.out.println("Error. Cannot delete file " + strFilePath);
    	   System.out.println(ex.getMessage());
       }
       
   }
   
   
   //return null if there is no matching
   public static String filterString(String  targetStr, Pattern filterPattern)
   {
	   String resultStr = null;

       if (targetStr == null)
	     return null;
       
	    try
		{
	    	// find looks for the pattern anywhere in the line, so a partial match is enough to
	    	// keep it, and the line is returned unchanged.
	    	Matcher matcher = filterPattern.matcher(targetStr);
	    	
	    	if (matcher.find() == false)
	    	{
	    		return null;
	    	}
		}
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    	return null;
	    }
	    
	    resultStr = targetStr;
	    return resultStr;
   }

   
   // Do not delete the line if it does not match the pattern
   public static String DeleteLineWithPattern(String  targetStr, Pattern matchPattern)
   {
	   String resultStr = null;

       if (targetStr == null)
	     return null;
       
	    try
		{
	    	// This is the inverse of filterString: a match anywhere drops the line as null, and no
	    	// match returns it unchanged.
	    	Matcher matcher = matchPattern.matcher(targetStr);
	    	
	    	if (matcher.find() == true)
	    	{
	    		return null;
	    	}
		}
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    	return null;
	    }
	    
	    resultStr = targetStr;
	    return resultStr;
   }

   
   /*
    * Replace string based on the given pattern and replacement string.
    * Modes: ALL and FIRST_MATCH_ONLY.
    */
   public static String replaceString(String  targetStr, Pattern replacePattern, String replacementStr, String modeStr)
   {
	   String resultStr = null;

       if (targetStr == null)
	     return null;
       
	    try
		{
	    	Matcher matcher = replacePattern.matcher(targetStr);
	    	
	    	// With no match the result is null, not the unchanged string. Example: target a1b2,
	    	// pattern \d and replacement # give a#b# in ALL mode and a#b2 in FIRST_MATCH_ONLY
	    	// mode.
	    	if (matcher.find() == false)
	    	{
	    		return null;
	    	}
	    	
	    	// An unknown mode name throws below and ends in the catch, so it also returns null.
	    	if (modeStr.compareToIgnoreCase(MODE_ALL) == 0 )
	    	{
	    		resultStr = matcher.replaceAll(replacementStr);
	    	}
	    	else if (modeStr.compareToIgnoreCase(MODE_FIRST_MATCH_ONLY) == 0)
	    	{
	    		resultStr = matcher.replaceFirst(replacementStr);
	    	}
	    	else
	    		throw new Exception ("Unknown replace mode " + modeStr + ".");
		}
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    	return null;
	    }
	    
	    return resultStr;
   }

   
   // return null if there is no matching
   public static String extractAndTransformString(String  targetStr, Pattern extractPattern, String formatPatttStr)
   {
	    String resultStr = null;

       if (targetStr == null)
	     return null;
       
	    try
		{
	    	Matcher matcher = extractPattern.matcher(targetStr);
	    	Matcher secondMatcher = null;
	    	if (matcher.find() == false)
	    	{
	            return null;
	    	}
	    	
	    	// Only the text of the first match is kept and matched again, so replaceFirst rewrites
	    	// just that text and the rest of the line is dropped. Example: target took 35 ms,
	    	// pattern (\d+) ms and format $1 give group(0) 35 ms and then 35. A null format makes
	    	// replaceFirst throw, which yields null.
	    	String tempStr = matcher.group(0);
	    	secondMatcher = extractPattern.matcher(tempStr);

	    	resultStr = secondMatcher.replaceFirst(formatPatttStr);
		}
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    	return null;
	    }
	    
	    return resultStr;
   }

   // Check if target string has the strPatt pattern.
   public static boolean isMatch(String target, String strPatt)
   {
       if (target == null)
	   return false;

	try
	{
    	// The regex is compiled on each call, and an invalid one throws PatternSyntaxException,
    	// which is caught and returned as false.
    	Pattern patt = Pattern.compile(strPatt);
    	Matcher matcher = patt.matcher(target);
    	
    	if (matcher.find() == false)
        {
            return false;
        }
	    
	}
	catch (Exception e)
	{
		e.printStackTrace();
		return false;
	}

	return true;
   }
   /*
    *              Helper: Find files matching the regular expression file name pattern from a directory recursively.
    *              
    *              ** Recursive search

    */
   public static void findFilesRecursively(String inDirPath, String pattern, ArrayList<String> filesList)
   {
	   try
	   {
		   // Matching paths are appended to the caller's list, which is not cleared, so repeated
		   // calls accumulate results.
		   File file = new File(inDirPath);

		   if (file.exists())
		   {
			   findFilesMatchRegEx(file, pattern, filesList);
		   }
		   else
		   {
			   System.out.println("Error: Input folder " + inDirPath + " does not exist.");
		   }
	   }
	   catch (Exception e)
	   {
		    e.printStackTrace();
	   }
   }
  
   
   
   
   /*
    * Find files whose filename is matching a given regex pattern.
    * 
    * Pattern assumption: can be null
    */
   private static void findFilesMatchRegEx(File dir, String pattern, ArrayList<String> filesList)
   {
      // listFiles returns null for an unreadable directory, which is skipped.
      File[] files = dir.listFiles();
   
      for (int i = 0; (files != null) && (i < files.length); i++){
         if (files[i].isDirectory()){
        	 // Subdirectories are searched as they are met, with no depth limit.
        	 findFilesMatchRegEx(files[i], pattern, filesList);
         }else if (files[i].isFile()){
        	String fileName = files[i].getName();
        	if (pattern != null)
        	{
        		// The file name, not the path, is tested with find, so a pattern such as log also
        		// matches access.log.
        		if (isMatch(fileName, pattern) == true)
        		{
        		  filesList.add(files[i].getAbsolutePath());
        		}
        	}
        	else
        	{
        		filesList.add(files[i].getAbsolutePath());
        	}
         }
      } // end of for ()
   }
   
   
   
   
   public static void main (String[] args)
   {
	    // Expects args[0] as the target and args[1] as the pattern, with an optional args[2] used
	    // as both format and replacement; fewer than two arguments throw
	    // ArrayIndexOutOfBoundsException.
	    String targetStr = args[0];
	    String patternStr = args[1];
	    
	    String formatStr = null;
	    
	    if (args.length == 3)
	       formatStr = args[2];
	       
	    String result = "";
	    
	    ParsingTask pt = new ParsingTask("Test", "ALL");

	    try
		{
	    	if (formatStr != null)
	    	  pt.addPattern(patternStr, formatStr);
	    	else
	    	  pt.addPattern(patternStr);
		}
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
	       
	    // Each step uses the first and only pattern added above.
	    result = filterString(targetStr, pt.getPatternArray()[0].pattern);

	    System.out.println("Filtering Result: " + result + ", Target string: " + targetStr + ", Pattern string: " + patternStr + ", Format or Replacement string: " + formatStr);

	    result = extractAndTransformString(targetStr, pt.getPatternArray()[0].pattern, pt.getPatternArray()[0].format);

	    System.out.println("Transforming Result: " + result + ", Target string: " + targetStr + ", Pattern string: " + patternStr + ", Format or Replacement string: " + formatStr);

	    result = replaceString(targetStr, pt.getPatternArray()[0].pattern, pt.getPatternArray()[0].format, MODE_ALL);

	    System.out.println("Replacing Result: " + result + ", Target string: " + targetStr + ", Pattern string: " + patternStr + ", Format or Replacement string: " + formatStr);

	    
   }
   
   


}
