package com.linkedin.performance.loadgenerator;

/**
 * Used for testing the framework. This provides the class and method signature for the customer class to use.
 */
public class LoadFrameTest 
{

	//Constructor not defined

	// Optional setup method for subTransaction1
	public void setupMethod1() throws Exception
	{
		// Paired by number with subTransaction1 and run just before it.
		System.out.println("Executing setupMethod1");
	}
	
	/**
	 * Garbage transaction, returns always true.
	 */
	public boolean subTransaction1() throws Exception
	{
		// The boolean result decides whether the call is counted as success or failure.
		System.out.println("Executing subTransaction1");
		return true;
	}
	
	/**
	 * Garbase Verification, returns always true.
	 */
	public boolean subTransaction2() throws Exception
	{
		// No setupMethod2 is defined, so subTransaction2 runs without setup.
		System.out.println("Executing subTransaction2");
		return true;	
	}
	
	public void setupMethod3() throws Exception
	{
		System.out.println("Executing setupMethod3");
	}
	
	public boolean subTransaction3() throws Exception
	{
		System.out.println("Executing subTransaction3");
		return true;
	}
	
	public void setupMethod4() throws Exception
	{
		System.out.println("Executing setupMethod4");
	}
	
	public boolean subTransaction4() throws Exception
	{
		System.out.println("Executing subTransaction4");
		return true;
	}
	
	public void setupMethod5() throws Exception
	{
		System.out.println("Executing setupMethod5");
	}
	
	public boolean subTransaction5() throws Exception
	{
		System.out.println("Executing subTransaction5");
		return true;
	}
}
