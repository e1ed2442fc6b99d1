/*
 * Maps each top-level JSON key to its list of Job beans.
 */
package com.linkedin.performance.api;

import java.util.ArrayList;
import java.util.HashMap;

public class Jobs extends HashMap<String, ArrayList<Job>> {

}
