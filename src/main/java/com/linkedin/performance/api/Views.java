/*
 * Maps each string key to a list of View objects.
 */
package com.linkedin.performance.api;

import java.util.ArrayList;
import java.util.HashMap;

public class Views extends HashMap<String, ArrayList<View>> {

}
