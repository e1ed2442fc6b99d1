/*
 * Map from a key string to lists of Instance, giving Jackson a concrete type to bind such JSON
 * objects into.
 */
package com.linkedin.performance.fetcher2;

import java.util.ArrayList;
import java.util.HashMap;

public class Instances  extends HashMap<String, ArrayList<Instance>>
{

}
