/*
 * Regex-based string filter with three pattern groups: isFilterable returns false (keep) when any
 * must-include pattern is found in the value, true when any exclude pattern is found, and
 * otherwise, if include patterns exist, true unless one of them is found. Each group keeps its raw
 * strings in a list and their compiled Patterns as keys of a map with null values; set methods
 * replace a group, add methods extend it, and addFilters merges two conditions. The numeric, date
 * and duration methods only print a message and return false or -1.
 */
package com.linkedin.performance.filters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringFilterCondition implements FilterCondition, Serializable {
	private static final long serialVersionUID = 5242724329766253860L;
	/**
	 * Used as a set: only the keys are read, and every value is null.
	 */
	private Map<Pattern, String> includePatterns = new HashMap<Pattern, String>();
	private Map<Pattern, String> excludePatterns = new HashMap<Pattern, String>();
	private Map<Pattern, String> mustIncludePatterns = new HashMap<Pattern, String>();
    /**
     * Raw pattern text, used for duplicate checks, the getters, toString and addFilters.
     */
    private List<String> includeList = new ArrayList<String>();
    private List<String> excludeList = new ArrayList<String>();
    private List<String> mustIncludeList = new ArrayList<String>();
    private String name = null;

	@Override
	public boolean isFilterable(Double data) throws Exception {
		System.out.println("Method not supported for this class");
		return false;
	}

	@Override
	public boolean isFilterable(Date data) throws Exception {
		System.out.println("Method not supported for this class");
		return false;
	}

	@Override
	public boolean isFilterable(Integer data) throws Exception {
		System.out.println("Method not supported for this class");
		return false;
	}

	/**
	 * Matching uses Matcher.find, so a pattern can hit anywhere in the value. With include ^api,
	 * exclude test and must-include api-test-v2, the value api-test-v2 is kept by must-include,
	 * api-test is filtered by exclude, web is filtered for matching no include pattern, and
	 * api-prod is kept.
	 */
	@Override
	// on exclude list - should not visualize the value
	// on include list - should visualize the value
	public boolean isFilterable(String data) throws Exception {
		for (Pattern p: mustIncludePatterns.keySet()) {
			Matcher m = p.matcher(data);
			if (m.find()) {
				return false;
			}
		}
		
		for (Pattern p: excludePatterns.keySet()) {
			Matcher m = p.matcher(data);
			if (m.find()) {
				return true;
			}
		}
		// With no include patterns, anything not excluded is kept; each loop only asks whether any
		// pattern matches, so the HashMap's order does not affect the result.
		if (includePatterns.size() > 0) {
			for (Pattern p: includePatterns.keySet()) {
				Matcher m = p.matcher(data);
				if (m.find()) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Resets the string list and the compiled patterns from earlier calls.
	 */
	public void setIncludePatterns(List<String> patterns) {
		includeList = new ArrayList<String>();
		includePatterns.clear();
		
		// A null argument throws NullPointerException after the old patterns have already been
		// cleared.
		for (String str: patterns) {
			if (!includeList.contains(str)) {
				// The text is recorded before compiling, so an invalid regex stays in includeList
				// and toString without a Pattern; duplicates are judged by exact text.
				includeList.add(str);
				try {
					Pattern p = Pattern.compile(str);
					if (p != null) {
						includePatterns.put(p, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public List<String> getIncludePatterns() {
		return includeList;
	}
	
	public void setExcludePatterns(List<String> patterns) {
		excludeList = new ArrayList<String>();
		excludePatterns.clear();
		
		for (String str: patterns) {
			if (!excludeList.contains(str)) {
				excludeList.add(str);
				try {
					Pattern p = Pattern.compile(str);
					if (p != null) {
						excludePatterns.put(p, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public List<String> getExcludePatterns() {
		return excludeList;
	}
	
	public void setMustIncludePatterns(List<String> patterns) {
		mustIncludeList = new ArrayList<String>();
		mustIncludePatterns.clear();
		
		for (String str: patterns) {
			if (!mustIncludeList.contains(str)) {
				mustIncludeList.add(str);
				try {
					Pattern p = Pattern.compile(str);
					if (p != null) {
						mustIncludePatterns.put(p, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public List<String> getMustIncludePatterns() {
		return mustIncludeList;
	}
	
	/**
	 * Unlike the set methods, the add methods keep earlier patterns and append only text not seen
	 * before.
	 */
	public void addMustIncludePatterns(List<String> patterns) {
		for (String str: patterns) {
			if (!mustIncludeList.contains(str)) {
				mustIncludeList.add(str);
				try {
					Pattern p = Pattern.compile(str);
					if (p != null) {
						mustIncludePatterns.put(p, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	public void addIncludePatterns(List<String> patterns) {
		for (String str: patterns) {
			if (!includeList.contains(str)) {
				includeList.add(str);
				try {
					Pattern p = Pattern.compile(str);
					if (p != null) {
						includePatterns.put(p, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	public void addExcludePatterns(List<String> patterns) {
		for (String str: patterns) {
			if (!excludeList.contains(str)) {
				excludeList.add(str);
				try {
					Pattern p = Pattern.compile(str);
					if (p != null) {
						excludePatterns.put(p, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Union of both filters' lists, with f1 first; either argument may be null, and null is
	 * returned only when both are. The name is not copied, and invalid patterns are compiled again
	 * and dropped again.
	 */
	public static StringFilterCondition addFilters(StringFilterCondition f1, StringFilterCondition f2) {
		if (f1 == null && f2 == null) {
			return null;
		}
		
		StringFilterCondition result = new StringFilterCondition();
		if (f1 != null) {
			result.addIncludePatterns(f1.includeList);
			result.addExcludePatterns(f1.excludeList);
			result.addMustIncludePatterns(f1.mustIncludeList);
		}
		
		if (f2 != null) {
			result.addIncludePatterns(f2.includeList);
			result.addExcludePatterns(f2.excludeList);
			result.addMustIncludePatterns(f2.mustIncludeList);
		}
		
		return result;
	}
	
	@Override
	public String toString() {
		// Produces three labeled lines, with NONE for an empty group, for example INCLUDE:: ^api
		// followed by EXCLUDE:: NONE.
		StringBuffer result = new StringBuffer("INCLUDE:: ");
		if (includeList.size() > 0) {
			for (String str: includeList) {
				result.append(str + " ");
			}
		} else {
			result.append("NONE ");
		}
		
		result.append("\nEXCLUDE:: ");
		if (excludeList.size() > 0) {
			for (String str: excludeList) {
				result.append(str + " ");
			}
		} else {
			result.append("NONE ");
		}
		
		result.append("\nMUST INCLUDE:: ");
		if (mustIncludeList.size() > 0) {
			for (String str: mustIncludeList) {
				result.append(str + " ");
			}
		} else {
			result.append("NONE ");
		}
		
		return result.toString();
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public double getDuration() {
		System.out.println("Method not supported for this class");
		return -1;
	}

	@Override
	public double getBeginNumber() {
		System.out.println("Method not supported for this class");
		return -1;
	}

	@Override
	public double getEndNumber() {
		System.out.println("Method not supported for this class");
		return -1;
	}
}
