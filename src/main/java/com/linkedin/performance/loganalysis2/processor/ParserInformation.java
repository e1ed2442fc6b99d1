package com.linkedin.performance.loganalysis2.processor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class maintains the information about a particular parser. The POJO class has 3 attributes
 *   a. pattern: The REGEX pattern used to recognize the log lines
 *   b. positions: Location in each line from where we can retrieve the information
 *   e.g. "pattern"="SubscriptionId=\\[(.|,)+\\].*MessageId=\\[(.|,)+\\].*NotificationDate=\\[(.|,)+\\]"
 *   "positions" = "[1,1,0]:[1,1,0]:[1,1,1]"
 */
public class ParserInformation {

  /**
   * This logger is registered under AbstractLogProcessor's name, not this class.
   */
  private static final Log LOG = LogFactory.getLog(AbstractLogProcessor.class);
  /**
   * REGEX pattern to identify a given log line into a particular type e.g. GC, GC2
   */
  private String pattern = null;
  /**
   * Array of Integer for each pattern to extract out the Time, UOW, Page Key, URL
   */
  private List<int[]> positions = null;

  /**
   * Holds one entry per positions group, in the same order as positions, and null where a group
   * has no "##" part. This list is appended to by each call to setPositions and is never cleared.
   */
  private List<String> additionalString = new ArrayList<String>();

  /**
   * String to split out the data from the positions information.
   */
  private final static String ADD_STRING_DELIMITER = "##";

  /**
   * Returns the regex text. The caller does the compiling.
   */
  public String getPattern() {
    return pattern;
  }

  public List<String> getAdditionalString() {
    return additionalString;
  }

  public void setPattern(String pattern) {
    this.pattern = pattern;
  }

  public List<int[]> getPositions() {
    return positions;
  }

  /**
   * Input is a colon-separated list of groups, each an optional bracketed list of integers with an
   * optional "##" suffix. For example, "[1,1,0]:[2,0,1##x]" gives positions {1,1,0} and {2,0,1},
   * with additional strings null and "x". A bad number is logged, and the groups parsed before it
   * are kept.
   */
  public void setPositions( String positionsText) {
    try {
      this.positions = new ArrayList<int[]>();
      String[] s = positionsText.split(":");
      for (String st : s) {
        // All brackets are removed first, so "[1,2]" and "1,2" parse the same way. Any brackets
        // inside the "##" suffix are removed as well.
        st = st.replaceAll("(\\[|\\])", "");
        String add = null;
        if (st.indexOf(ADD_STRING_DELIMITER) != -1) {
          // Only the first "##" splits a group. Any later "##" stays inside the additional string.
          add = st.substring(st.indexOf(ADD_STRING_DELIMITER) + ADD_STRING_DELIMITER.length());
          st = st.substring(0, st.indexOf(ADD_STRING_DELIMITER));
        }
        String[] vals = st.split(",");
        int[] iVals = new int[vals.length];
        for (int i = 0; i < iVals.length; i++) {
          iVals[i] = Integer.parseInt(vals[i].trim());
        }
        // The positions and additionalString lists are appended together, so their indexes line up
        // for every group parsed without an error.
        positions.add(iVals);
        additionalString.add(add);
      }
    } catch (Exception e) {
      LOG.error(e.getMessage());
    }
  }
}
