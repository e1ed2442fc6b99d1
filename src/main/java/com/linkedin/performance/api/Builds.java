/*
 * Maps each top-level JSON key to its list of Build beans.
 */
package com.linkedin.performance.api;

import java.util.ArrayList;
import java.util.HashMap;

public class Builds extends HashMap<String, ArrayList<Build>> {

}
