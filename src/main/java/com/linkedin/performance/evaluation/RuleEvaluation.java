package com.linkedin.performance.evaluation;

import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;

/**
 * Same token scheme as the evaluation methods: names are split out by removing operators, and data
 * values bind to names in order.
 */
public class RuleEvaluation {

	private final static Pattern mathPattern = Pattern.compile("(\\(|\\)|\\+|-|\\*|\\/|<|>|=|\\!|\\&|\\|)");
	
	
	/**
	 * Returns names in order of appearance, duplicates included, matching how the evaluate methods
	 * consume data; an empty or null expression gives an empty list.
	 */
	public static List<String> getParameterNames(String exp)
	{
		List<String> l = new ArrayList<String>();
		if(StringParseUtility.isEmptyOrNull(exp))
		{
			return l;
		}
	    Matcher m = mathPattern.matcher(exp);
	    // Every operator character becomes a separator, so names containing one of them split into
	    // several tokens.
	    String tmpExp = m.replaceAll(" ");
	    tmpExp = tmpExp.replaceAll("\\s+", " ").trim();
	    String[] keys = tmpExp.split(" ");
	    for(String s : keys)
	    {
	    	try
	    	{
	    		Double.parseDouble(s);
	    		// If it is a number don't put it in the List
	    	}
	    	catch(Exception e1)
	    	{
	    		l.add(s.trim());
	    	}
	    }
		return l;
	}
	
	/**
	 * Evaluate the boolean expression against the input data elements
	 * @param expression boolean expression
	 * @param data Data in order in a List
	 * @return
	 */
	public boolean evaluateExpression(String expression, List<String> data)
	{
	    // Create or retrieve a JexlEngine
	    JexlEngine jexl = new JexlEngine();

	    // Create an expression object
	    Expression exp = jexl.createExpression(expression);

	    // Create a context and add data
	    Matcher m = mathPattern.matcher(expression);
	    String tmpExp = m.replaceAll(" ");
	    tmpExp = tmpExp.replaceAll("\\s+", " ").trim();
	    String[] keys = tmpExp.split(" ");

	    MapContext context = new MapContext();

	    int count = 0;
	    for(String s : keys)
	    {
	    	try
	    	{
	    		// Boolean literals are kept out of the context so they neither become variables
	    		// nor use up a data value.
	    		if("true".equalsIgnoreCase(s.trim()) || "false".equalsIgnoreCase(s.trim()))
	    		{
	    			// skip it
	    		}
	    		else
	    		{
	    			Double.parseDouble(s);
	    			// If it is a number then don't put it in the map context
	    		}
	    	}
	    	catch(Exception e1)
	    	{
	    		// It is a parameter name so add it to the map; a value that parses as a number is
	    		// bound as a number, so comparisons between numbers are numeric.
	    		Object value = data.get(count);
	    		try
	    		{
	    			value = Double.valueOf(data.get(count).trim());
	    		}
	    		catch(Exception e2)
	    		{
	    		}
	    		((JexlContext) context).set(s.trim(), value);
	    		// Only names advance the data index, so data must list one value per name
	    		// occurrence; fewer values makes get throw.
	    		count++;
	    	}
	    }
	    // Now evaluate the expression, getting the result
	    Boolean result = (Boolean)exp.evaluate((JexlContext) context);
	    return result;

	}
	
	/**
	 * Evaluate the math expression against the input data elements
	 * @param expression math expression
	 * @param data Data in order in a List
	 * @return
	 */
	public double evaluateMathematicalExpression(String expression, List<String> data)
	{
	    // Create or retrieve a JexlEngine
	    JexlEngine jexl = new JexlEngine();

	    // Create an expression object
	    Expression exp = jexl.createExpression(expression);

	    // Create a context and add data
	    Matcher m = mathPattern.matcher(expression);
	    String tmpExp = m.replaceAll(" ");
	    tmpExp = tmpExp.replaceAll("\\s+", " ").trim();
	    String[] keys = tmpExp.split(" ");

	    MapContext context = new MapContext();

	    int count = 0;
	    for(String s : keys)
	    {
	    	try
	    	{
	    		Double.parseDouble(s);
	    		// If it is a number then don't put it in the map context
	    	}
	    	catch(Exception e1)
	    	{
	    		// It is a parameter name so add it to the map
	    		((JexlContext) context).set(s.trim(), data.get(count));
	    		count++;
	    	}
	    }
	    // Now evaluate the expression, getting the result
	    Object obj = exp.evaluate((JexlContext) context);
	    // Numeric results convert; any other type gives NaN.
	    if(obj instanceof Double)
	    {
	    	return (((Double)obj).doubleValue());
	    }
	    else if(obj instanceof Float)
	    {
	    	return new Double(((Float)obj).floatValue());
	    }
	    else if(obj instanceof Number)
	    {
	    	return ((Number)obj).doubleValue();
	    }
		return Double.NaN;
	}
}
