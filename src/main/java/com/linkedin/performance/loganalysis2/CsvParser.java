/*
 * Splits one delimited text line into cells and builds output columns from them, following the
 * single ParsePosition registered through addPatternAndParsePosition. Each call to matches
 * replaces parsedList, and getParsedValue and getAllParsedValues read the result of the latest
 * call. A position must therefore be registered before matches is used; without one,
 * positions.get(0) is null, the exception handler catches the failure and matches returns false.
 * With allowedEmptyCells set, cell indexes past the end of the split give empty strings instead of
 * failing the line.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class CsvParser implements Parser
{	
	/**
	 * Static lock shared by every instance, so registration is serialized across all parsers, not
	 * just within one.
	 */
	protected static final Object _synObj1 = new Object();	
	protected static final Object _synObj2 = new Object();
	/**
	 * Number of positions stored so far; it also serves as the map key for the next one, so the
	 * first position lands at key 0, where matches looks for it.
	 */
	protected int counter = 0;
	protected Map<Integer, ParsePosition> positions = new HashMap<Integer, ParsePosition>();
	protected List<String> parsedList = new ArrayList<String>();	
		
	protected String delimiter = ",";
	protected boolean allowedEmptyCells = false;
	
	public CsvParser()
	{
		
	}
	
	public CsvParser(String delimiter)
	{
		this.delimiter = delimiter;
	}
	
	public boolean isAllowedEmptyCells() {
		return allowedEmptyCells;
	}

	public void setAllowedEmptyCells(boolean allowedEmptyCells) {
		this.allowedEmptyCells = allowedEmptyCells;
	}

	public void addPatternAndParsePosition(Pattern pattern, ParsePosition pos)
	{
		// only the first parse position is kept; the pattern is not used
		if(counter==1)
		{
			return;
		}
		synchronized(_synObj1)
		{
			// A null position is ignored and does not advance counter, so a later non-null
			// position still goes to key 0.
			if(pos!=null)
			{
				positions.put(counter, pos);
				counter++;
			}
		}	
	}	
		
	public List<String> getAllParsedValues()
	{
		return parsedList;
	}
	
	public Parser getLogParserClone()
	{
		return null;
	}	
	
	public ParsePosition getParsePosition(int ind)
	{
		return positions.get(ind);
	}
	
	public String getParsedValue(int column)
	{
		// A column past the end of the last parse gives null rather than an exception.
		if(parsedList.size()>column)
		{
			return parsedList.get(column);
		}
		return null;
	}
	
	public int getPatternNumber()
	{
		return 0;
	}
	
	public void init()
	{
		
	}
	
	public boolean matches(String str)
	{
		// A new list on every call keeps values from an earlier line out of the result, even when
		// this line is empty or fails.
		parsedList = new ArrayList<String>();
		if(StringParseUtility.isEmptyOrNull(str))
		{
			return false;
		}
		
		if(allowedEmptyCells)
		{
			try 
			{ 
				// String.split treats the delimiter as a regular expression and drops trailing
				// empty cells, so "a,b,," yields only two cells; allowedEmptyCells covers such
				// short rows.
				String[] strs = str.split(delimiter);
				ParsePosition pp = positions.get(0);
				Set<Integer> set = pp.getAllKeys();
				// Last valid cell index. For "a,,c" the cells are ["a","","c"], so len is 2 and a
				// position of 5 contributes "".
				int len  = strs.length-1;
				for(Integer i : set)
				{
					int[] pos = pp.getPosition(i);
					StringBuffer sb = new StringBuffer("");
					String add = pp.getAdditionalString(i);
					// Several cell indexes for one output column are joined with the additional
					// string. Positions {1,3} with "-" over cells [x,y,z,w] give "y-w".
					for(int j=0;j<pos.length;j++)
					{
						if(j==0)	sb.append(   (pos[j] > len) ? ""  : strs[pos[j]].trim());
						else		sb.append(add).append( (pos[j] > len) ? ""  :strs[pos[j]].trim());
					}
					while(parsedList.size()<=i) parsedList.add(null);
					// The list is padded with nulls so output index i can be set directly; output
					// indexes that no key names stay null.
					parsedList.set(i, sb.toString());
				}
				
			}catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		else		
		{
			try 
			{ 
				// In this branch an index past the split end raises
				// ArrayIndexOutOfBoundsException, which is caught, so the whole line returns
				// false.
				String[] strs = str.split(delimiter);
				ParsePosition pp = positions.get(0);
				Set<Integer> set = pp.getAllKeys();
				for(Integer i : set)
				{
					int[] pos = pp.getPosition(i);
					StringBuffer sb = new StringBuffer("");
					String add = pp.getAdditionalString(i);
					for(int j=0;j<pos.length;j++)
					{
						if(j==0)	sb.append(strs[pos[j]].trim());
						else		sb.append(add).append(strs[pos[j]].trim());
					}
					while(parsedList.size()<=i) parsedList.add(null);
					parsedList.set(i, sb.toString());
				}
				
			}catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	public static void main(String[] args) 
	{
		try
		{
			CsvParser csv = new CsvParser();
			ParsePosition pp = new ParsePosition();
			// Output column 0 takes cell 1 and column 2 takes cell 14. Column 1 is never assigned
			// and reads back as null.
			pp.addPosition(0,new int[]{1});			 
			pp.addPosition(2,new int[]{14});
			csv.addPatternAndParsePosition(null, pp);			
			
			String[] strs = StringParseUtility.readStringsFromFile("/Users/jdoe/dd/callgraph_results.csv");
			for(int i=0;i<strs.length;i++)
				csv.matches(strs[i]);
		}
		catch(Exception e){e.printStackTrace();}
	}	

}
