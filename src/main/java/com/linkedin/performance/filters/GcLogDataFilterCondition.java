/*
 * Numeric range filter for GC log values in milliseconds: isFilterable returns true for values
 * below beginNum or above endNum, and a negative bound turns that side off. Instances come only
 * from the static factories, since the constructor is private.
 */
package com.linkedin.performance.filters;

import java.util.Date;

public class GcLogDataFilterCondition implements FilterCondition {
	// ms for Gc Log data
	private double beginNum = -1;
	// ms for Gc Log data
	private double endNum = -1;
	private boolean alwaysNonFilterable = false;
	
	private GcLogDataFilterCondition(double begin, double end) {
		this.beginNum = begin;
		this.endNum = end;
		// A negative begin with an end at or below zero lets every value pass; for example, begin
		// 1000 and end 5000 filters 500 and 6000 but keeps 3000.
		alwaysNonFilterable = this.beginNum < 0 && this.endNum <=0;
	}
	
	public static GcLogDataFilterCondition getAlwaysPermittingFilter() {
		return new GcLogDataFilterCondition(-1, -1);
	}
	
	public static GcLogDataFilterCondition getGcLogFilter(double beginNum, double endNum) {
		return new GcLogDataFilterCondition(beginNum, endNum);
	}
	
	@Override
	public boolean isFilterable(String data) throws Exception {
		// only Double data is checked
		return isFilterable(Double.parseDouble(data));
	}

	@Override
	public boolean isFilterable(Double data) throws Exception {
		if (alwaysNonFilterable) {
			return false;
		} else {
			// Bounds are inclusive: a value equal to beginNum or endNum is kept.
			if (beginNum >= 0 && data < beginNum) {
				return true;
			}
			
			if (endNum >= 0 && data > endNum) {
				return true;
			}
			
			return false;
		}
		
	}

	@Override
	public boolean isFilterable(Date data) throws Exception {
		throw new Exception("Not supported method for GcLogDataFilterCondition");
	}

	@Override
	public boolean isFilterable(Integer data) throws Exception {
		// only Int data is checked
		return isFilterable(data * 1.0);
	}

	@Override
	public double getDuration() {
		// For the range above, (5000 - 1000) / 1000 gives 4 seconds.
		if (alwaysNonFilterable) {
			return -1;
		} else {
			// in second(s)
			return (endNum - beginNum)/1000.;
		}
	}

	@Override
	public double getBeginNumber() {
		return beginNum;
	}

	@Override
	public double getEndNumber() {
		return endNum;
	}

}
