/*
 * A concrete configuration that takes all its behaviour from AbstractLogOutputConfiguration.
 */
package com.linkedin.performance.loganalysis2;

public class LogOutputConfigurationImpl extends AbstractLogOutputConfiguration {

	public static void main(String args[]) {
		
		
		
	}
	
}
