/*
 * Same shape as Requests; parseResponses fills it from JSON.
 */
package com.linkedin.performance.datastore;

import java.util.HashMap;
import java.util.List;

public class Responses extends HashMap<String,List<DataQuery>> {
	
	
	
	
}
