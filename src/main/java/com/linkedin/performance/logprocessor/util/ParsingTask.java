/*
 * Holds a named list of compiled regex patterns, each with an optional format, kept in the order
 * they were added. Callers add patterns first, then read them back through getPatternArray. The
 * name and mode are stored but only returned.
 */
package com.linkedin.performance.logprocessor.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

class ParsingTask
{
   private String _taskName;
   private String _taskMode;  // e.g., ALL 
   /**
    * Counts added patterns and rises in step with the list size.
    */
   private int _numPattern;
   private List<ParsingPattern> _taskPatternList;

   public ParsingTask(String strTaskName, String strTaskMode)
   {
      _taskName = strTaskName;
      _taskMode = strTaskMode;
      _numPattern = 0;
      _taskPatternList = new ArrayList<ParsingPattern>();
   }
   
   public void addPattern (String strPattern) throws Exception
   {
	 // Compiling first means an invalid regex throws PatternSyntaxException before the list or the
	 // count changes.
	 Pattern patt = Pattern.compile(strPattern);  
	 String strFormat = null;
	 ParsingPattern parsingPatt = new ParsingPattern (patt, strFormat);
	 _taskPatternList.add (parsingPatt);
	 _numPattern++;
   }

   public void addPattern (String strPattern, String strFormat) throws Exception
   {
	 Pattern patt = Pattern.compile(strPattern);  
	 String format = strFormat;
	 ParsingPattern parsingPatt = new ParsingPattern (patt, format);
	 _taskPatternList.add (parsingPatt);
	 _numPattern++;
   }

   
   public String getTaskName()
   {
	   return _taskName;
   }
   
   public String getTaskMode()
   {
	   return _taskMode;
   }
   
   public ParsingPattern [] getPatternArray()
   {
	 // Returns a new array on each call, in insertion order, and the pattern objects are shared
	 // with the list.
	 ParsingPattern [] patternArray = new ParsingPattern[_taskPatternList.size()];
	 
	 Iterator<ParsingPattern> itr = _taskPatternList.iterator();
	 for (int i=0; i<patternArray.length; i++)
	 {
		 patternArray[i] = itr.next();
	 }
	 return patternArray;
   }
   
}
