/*
 * Holds two service-name lists, new and missing, both initially null.
 */
package com.linkedin.performance.callgraph;

import java.util.List;

public class PagekeyDiffDetails {
  private List<String> newServices = null;
  private List<String> missingServices = null;
}
