package com.linkedin.performance.evaluation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;

/**
 * Evaluates JEXL expressions whose variable names are bound, in order of appearance, to the values
 * in a data list.
 */
public class ExpressionEvaluation {
	
	private final static Pattern mathPattern = Pattern.compile("(\\(|\\)|\\+|-|\\*|\\/|<|>|=|\\!|\\&|\\|)");
	
	public void evaluateExpression(String exp, List<String> data)
	{
	    // Create or retrieve a JexlEngine
	    JexlEngine jexl = new JexlEngine();

	    // Create an expression object
	    Expression e = jexl.createExpression(exp);

	    // Create a context and add data
	    Matcher m = mathPattern.matcher(exp);
	    // Operators and parentheses become spaces so only variable names and numeric literals
	    // remain as tokens.
	    String tmpExp = m.replaceAll(" ");
	    tmpExp = tmpExp.replaceAll("\\s+", " ").trim();
	    String[] keys = tmpExp.split(" ");

	    MapContext context = new MapContext();

	    int count = 0;
	    for(String s : keys)
	    {
	    	try
	    	{
	    		System.out.println(s);
	    		// Tokens that parse as numbers are literals; anything else is treated as a
	    		// variable name.
	    		Double.parseDouble(s);
	    		// If it is a number then don't put it in the map context
	    	}
	    	catch(Exception e1)
	    	{
	    		// It is a parameter name so add it to the map
	    		((JexlContext) context).set(s.trim(), data.get(count));
	    		// Each non-numeric token takes the next data value, so a name used twice consumes
	    		// two entries and the list must have at least that many values or get throws.
	    		count++;
	    	}
	    }
	    // Now evaluate the expression, getting the result
	    Boolean result = (Boolean)e.evaluate((JexlContext) context);
	    // For the sample in main, G1..G4 get "1".."4" and the trailing "1 > 2" makes the result
	    // false.
	    System.out.println(result);

	}
	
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
	    // Non-numeric results come back as NaN.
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
	
	public static void main(String[] args){
		try{
			// test Mathematical expression
			List<String> l = new ArrayList<String>();
			l.add("1");
			l.add("2");
			l.add("3");
			l.add("4");
			ExpressionEvaluation tbe = new ExpressionEvaluation();
			// G1..G4 map to the four list entries in order.
			tbe.evaluateExpression("((G1 + G2 + G3) * 1.1) >= G4 && 1 > 2", l);
			tbe.evaluateMathematicalExpression("((G1 + G2 + G3) * 1.1) + G4", l);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
