/*
 * A plain x, y pair of doubles.
 */
package com.linkedin.performance.logprocessor.util;

class GraphCoordinate
{
  public double x;
  public double y;
  
  public GraphCoordinate (double xVal, double yVal)
  {
    x = xVal;
    y = yVal;
  }
}
