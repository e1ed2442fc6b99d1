/*
 * Maps a cell string to a sort key and to a sort type name.
 */
package com.linkedin.performance.logprocessor.util;

public interface ISortFunction
{
   public abstract   String    getSortValue(String inputVal);
   public abstract   String    getSortType(String inputVal);
   
}
