/*
 * Maps each top-level JSON key to its list of KeepLog beans.
 */
package com.linkedin.performance.api;

import java.util.ArrayList;
import java.util.HashMap;

public class KeepLogs extends HashMap<String, ArrayList<KeepLog>> {

}
