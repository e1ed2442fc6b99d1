/*
 * Contract for a line parser that holds patterns with their ParsePositions, tests a line against
 * them, and then reports a pattern number and the parsed values.
 */
package com.linkedin.performance.loganalysis2;

import java.util.List;
import java.util.regex.Pattern;

public interface Parser {
	
	void init();
	
	void addPatternAndParsePosition(Pattern pattern,ParsePosition pos);
	
	boolean matches(String str);
	
	int getPatternNumber();
	
	String getParsedValue(int patternposition);
	
	List<String> getAllParsedValues();
	
	ParsePosition getParsePosition(int patternPosition);

	Parser getLogParserClone();
}
