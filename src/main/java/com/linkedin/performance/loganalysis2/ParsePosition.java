/*
 * Holds, for each integer key, the regex group numbers to read, an extra string that defaults to
 * empty, and an optional description that can also be used to look the key up.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.util.StringParseUtility;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ParsePosition {

	private Map<Integer, String> descriptions=new HashMap<Integer,String>();
	private Map<String, Integer> reversedescriptions=new HashMap<String,Integer>();
	/**
	 * A TreeMap, so getAllKeys returns keys in ascending order.
	 */
	private Map<Integer,int[]> positions=new TreeMap<Integer,int[]>();
	private Map<Integer,String> additions=new HashMap<Integer, String>();
	
	public void addPosition(Integer key,int[] value){
		positions.put(key, value);
		additions.put(key, "");
	}
	
	public void addPosition(Integer key,int[] value,String addition,String description){
		positions.put(key, value);
		if(addition!=null){
			additions.put(key, addition);
		}
		else{
			additions.put(key, "");
		}
		if(!StringParseUtility.isEmptyOrNull(description)){
			// Descriptions are stored trimmed and upper-cased, so getPosition(String) finds a key
			// only when given that form, such as "DATE" for " date ".
			descriptions.put(key, description.trim().toUpperCase());
			reversedescriptions.put(description.trim().toUpperCase(), key);
		}
	}
	
	public void addPosition(Integer key,int[] value,String addition){
		positions.put(key, value);
		if(addition!=null){
			additions.put(key, addition);
		}
		else{
			additions.put(key, "");
		}
	}
	
	/**
	 * Keeps the given map itself as positions and gives each of its keys an empty addition;
	 * additions and descriptions of earlier keys stay in place.
	 */
	public void setPosition(Map<Integer,int[]> positions){
		this.positions=positions;
		for(Integer key:positions.keySet()){
			additions.put(key, "");
		}
	}
	
	public int[] getPosition(Integer key){
		return positions.get(key);
	}
	
	public String getAdditionalString(Integer key){
		return additions.get(key);
	}
	
	public Set<Integer> getAllKeys(){
		return positions.keySet();
	}
	
	public Set<String> getAllDescriptions(){
		return reversedescriptions.keySet();
	}
	
	public String getDescription(Integer key){
		return descriptions.get(key);
	}
	
	public int[] getPosition(String key){
		Integer k=reversedescriptions.get(key);
		if(k!=null){
			return positions.get(k);
		}
		else {
			return null;
		}
	}
}
