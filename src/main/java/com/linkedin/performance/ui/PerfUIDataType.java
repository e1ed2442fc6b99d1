/*
 * Column kinds a report table can hold, where NOTSORTABLE marks a column that is not sorted.
 */
package com.linkedin.performance.ui;

public enum PerfUIDataType {
  DIGIT,
  TEXT,
  DATE,
  PERCENTAGE,
  NOTSORTABLE
}
