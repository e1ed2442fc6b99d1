/*
 * Keeps a registry of table names and their details in insertion order, with a name-to-position
 * map. Names and details are collected in lists by addTableDetails and frozen into arrays on the
 * first read through init(). After init() the lists are null and only the arrays and the position
 * map remain, so every add must happen before the first read.
 */
package com.linkedin.performance.loganalysis2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractLogOutputConfiguration implements LogOutputConfiguration
{
	
	private List<String> tableNames= new ArrayList<String>();
	private List<TableDetails> details = new ArrayList<TableDetails>();
	private Map<String,Integer> positionMap = new HashMap<String, Integer>();
	private String [] names = null;
	private TableDetails [] tables = null;
	private boolean inited = false;
	private  int counter = 0;
	
	/**
	 * Runs once. Later calls return at once, so the arrays keep whatever existed at the first
	 * read.
	 */
	private void init()
	{
		if  (inited)
			return;
		inited = true;
		names = tableNames.toArray(new String[0]);
		tables = details.toArray(new TableDetails[0]);
		
		tableNames = null;
		details = null;
	}
	
	public String[] getAllTableNames() {
		init();		
		return names;
	}

	public TableDetails getTableDetails(String tableName) {
		
		if (positionMap.containsKey(tableName))
		{
			int position = positionMap.get(tableName);
			return getTableDetails(position);
		}
		return null;
	}
	public TableDetails getTableDetails(int position) {
	
		init();
		
		if (names == null)
			return null;
		if (position >= names.length )
			return null;
		
		return tables[position];
	
	}

	/**
	 * A repeated name is ignored, so the first details added for a name are kept. Positions follow
	 * insertion order, so adding A, B and C gives 0, 1 and 2.
	 */
	public void addTableDetails(String tableName, TableDetails det) {
		
		if (tableName == null || det == null)
			return;
		if (!tableNames.contains(tableName))
		{
			tableNames.add(tableName);
			details.add(det);
			positionMap.put(tableName, counter);
			counter++;
		}
		
	}

	public int getNumberOfTables() {
		init();
		
		return names == null ? 0 : names.length;
	}

	public boolean hasTableDetails(String tab) {
		init();
		return positionMap.containsKey(tab);
	}

	public int getTableDetailsPosition(String tab) {
	
		if (hasTableDetails(tab))
			return positionMap.get(tab);
		return -1;
	}

	@Override
	public void destroyDetails(int index) {
		
		try
		{
			tables[index] = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
			
	}

	@Override
	public void destroyDetails(String tableName) {
	
		if  (positionMap.containsKey(tableName))
		{
			int index = positionMap.get(tableName);
			try
			{
				tables[index] = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}

	public void removeTable (String tableName)
	{
		if  (positionMap.containsKey(tableName))
		{
			// Later positions are shifted down in positionMap, so entries after the removed one
			// keep pointing at their own slot.
			int key = positionMap.get(tableName);
			// key is a primitive int, so this calls List.remove(int) and removes by index, not by
			// value.
			tableNames.remove(key);
			details.remove(key);
			positionMap.remove(tableName);	
			for (Map.Entry<String,Integer> entry : positionMap.entrySet())
			{
				if (entry.getValue() > key)
					entry.setValue(entry.getValue() - 1);
			}
			counter--;
		}
		
	}
}
