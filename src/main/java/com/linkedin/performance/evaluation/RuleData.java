package com.linkedin.performance.evaluation;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RuleData {

	private String rule = null;
	/**
	 * Matches a single-quoted name so column names containing spaces can become one token.
	 */
	private static final Pattern multiWordPattern = Pattern.compile("'([^']*)'");
	
	// Map with generic column name and column name
	private Map<String, String> parameterMap = new HashMap<String, String>();
	private String fixedRule = null;
	private boolean inited = false;
	
	public RuleData(String rule)
	{
		this.rule = rule;
	}
	
	/**
	 * Runs once; later calls reuse the rewritten rule and the same map.
	 */
	private void init()
	{
		if(inited)
		{
			return;
		}
		inited = true;
		if(rule != null)
		{
			fixedRule = rule;
			Matcher m1 = multiWordPattern.matcher(fixedRule);
			int cnt = 0;
			while(m1.find())
			{
				// Find a quoted column name, which may contain spaces
				String colName = m1.group(1);
				this.parameterMap.put("GEN"+cnt, colName.trim());
				// replaceFirst resets the matcher and swaps only the first quoted name, so a fresh
				// matcher is needed on the rewritten text; "'a b' > 'c'" becomes "GEN0 > GEN1".
				fixedRule = m1.replaceFirst("GEN"+cnt);
				cnt++;
				m1 = multiWordPattern.matcher(fixedRule);
			}
		}
	}
	
	/**
	 * Get the fixed up rules
	 * @return
	 */
	public String getFixedRule()
	{
		init();
		return this.fixedRule;
	}
	
	/**
	 * Get the parameter map of GEN* to original names
	 * @return
	 */
	public Map<String, String> getParameterMap()
	{
		init();
		return this.parameterMap;
	}
	
	/**
	 * Convert the generic name to the original name
	 * @param s
	 * @return
	 */
	public String getOriginalParameterName(String s)
	{
		init();
		if(parameterMap.containsKey(s.trim()))
		{
			return parameterMap.get(s.trim());
		}
		// Names that are not GEN placeholders are returned trimmed and unchanged.
		return s.trim();
	}

}
