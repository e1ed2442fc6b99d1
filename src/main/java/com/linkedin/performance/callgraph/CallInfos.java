package com.linkedin.performance.callgraph;

import java.util.ArrayList;

/**
 * A named list type gives Jackson a concrete class for a top-level JSON array of calls.
 */
public class CallInfos extends ArrayList<CallInfo> {
  public CallInfos() {
    super();
  }
}
