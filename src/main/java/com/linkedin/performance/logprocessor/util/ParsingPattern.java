/*
 * Pairs a compiled regex with an optional format or replacement string, which may be null.
 */
package com.linkedin.performance.logprocessor.util;

import java.util.regex.Pattern;

class ParsingPattern
{
	public Pattern pattern;
    public String format;
    
    public ParsingPattern (Pattern patt, String strFormat)
    {
    	pattern = patt;
    	format = strFormat;
    }
}
