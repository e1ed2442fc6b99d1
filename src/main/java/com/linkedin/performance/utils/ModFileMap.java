package com.linkedin.performance.utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * An ADT HashMap <String, ArrayList>. In above HashMap,
 * String = host name.
 * ArrayList = Data related to that host, e.g. input files, output files, Api used, etc.
 * Host: 
 * 			Input files:
 * 			Outfile files:
 * 			Api used;
 * 
 * 
 */
class ModFileMap {

	private HashMap _modMap = new HashMap ();
	
	public ModFileMap() {
		
	}
	
	public void put (String host, String data) {
		// Values for one host are appended in arrival order, and duplicates are kept.
		if (_modMap.get(host)==null) {
			ArrayList tmp = new ArrayList ();
			tmp.add(data);
			_modMap.put(host, tmp);
		} else {
			ArrayList tmp = (ArrayList) _modMap.get (host);
			tmp.add(data);
			// The list is updated in place, so this put stores the same reference again and
			// changes nothing.
			_modMap.put(host, tmp);
		}
	}
	
	/**
	 * Returns the live list, or null for an unknown host; changes made by callers show up in the
	 * map.
	 */
	public ArrayList get (String host) {
		return (ArrayList) _modMap.get(host);
	}
	
	public HashMap getModFileMap () {
		return _modMap;
	}


}
