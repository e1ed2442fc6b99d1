/*
 * Accepts file names ending in ".js" or ".JS"; mixed cases such as ".Js" are rejected.
 */
package com.linkedin.performance.loganalysis2;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

class JSFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String name) {
		return Pattern.matches(".*\\.(js|JS)", name);
	}
}
