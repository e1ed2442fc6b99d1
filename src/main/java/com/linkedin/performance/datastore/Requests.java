/*
 * Maps a top-level JSON key to its list of DataQuery entries.
 */
package com.linkedin.performance.datastore;

import java.util.HashMap;
import java.util.List;

public class Requests extends HashMap<String,List<DataQuery>> {
	
	
	
	
}
