/*
 * Time-window filter for public access data: bounds are epoch milliseconds taken from
 * Date.getTime(), and isFilterable returns true for a value, Date, Integer or numeric string
 * outside the window. The three factories build the window from two dates, from a start plus a
 * length in seconds, or from a length in seconds counted back from an end.
 */
package com.linkedin.performance.filters;

import java.util.Date;

public class PublicAccessDataFilterCondition implements FilterCondition {
	// ms for public access data
	private double beginNum = -1;
	// ms for public access data
	private double endNum = -1;
	private boolean alwaysNonFilterable = false;
	
	private PublicAccessDataFilterCondition(double begin, double end) {
		this.beginNum = begin;
		this.endNum = end;
		// Filtering is disabled only when begin is negative and end is at or below zero, which
		// dates after 1970 never produce.
		alwaysNonFilterable = this.beginNum < 0 && this.endNum <=0;
	}
	
	public static PublicAccessDataFilterCondition getAlwaysPermittingFilter() {
		return new PublicAccessDataFilterCondition(-1, -1);
	}
	
	public static PublicAccessDataFilterCondition getPublicAccessDateFilter(Date beginDate, Date endDate) {
		return new PublicAccessDataFilterCondition(beginDate.getTime(), endDate.getTime());
	}
	
	public static PublicAccessDataFilterCondition getPublicAccessDateFilter(Date beginDate, long durationInSec) {
		// Seconds become milliseconds: a 60-second window starting at T spans T to T + 60000.
		return new PublicAccessDataFilterCondition(beginDate.getTime(), beginDate.getTime() + durationInSec * 1000);
	}
	
	public static PublicAccessDataFilterCondition getPublicAccessDateFilter(long durationInSec, Date endDate) {
		return new PublicAccessDataFilterCondition(endDate.getTime() - durationInSec * 1000, endDate.getTime());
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
			// Bounds are inclusive: a time exactly at beginNum or endNum is kept.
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
		return isFilterable(data.getTime() * 1.0);
	}

	@Override
	public boolean isFilterable(Integer data) throws Exception {
		// checked as Double data
		return isFilterable(data * 1.0);
	}

	@Override
	public double getDuration() {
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
