/*
 * Checked exception carrying only a message, thrown when the dump's column list or table is
 * missing.
 */
package com.linkedin.performance.utils.rules;

class DbDumpException extends Exception
{
	
	public DbDumpException(String msg)
	{
		super(msg);
	}
	
}
