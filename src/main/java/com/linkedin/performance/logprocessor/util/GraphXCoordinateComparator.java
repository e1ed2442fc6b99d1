/*
 * Orders GraphCoordinate objects by ascending x only, so equal x values compare as 0 whatever y
 * is; arguments of another type throw ClassCastException.
 */
package com.linkedin.performance.logprocessor.util;

import java.util.Comparator;

class GraphXCoordinateComparator implements Comparator<Object>
{

   @Override
   public int compare(Object point1, Object point2)
   {
      double x1Val = ((GraphCoordinate) point1).x;
      double x2Val = ((GraphCoordinate) point2).x;
      
      if (x1Val > x2Val)
       return 1;
      if (x1Val < x2Val)
       return -1;
       
      return 0;
   }
   
   

}
