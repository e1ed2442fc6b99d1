/*
 * Maps each top-level JSON key to its list of Artifact beans.
 */
package com.linkedin.performance.api;

import java.util.ArrayList;
import java.util.HashMap;

public class Artifacts extends HashMap<String, ArrayList<Artifact>> {
}
