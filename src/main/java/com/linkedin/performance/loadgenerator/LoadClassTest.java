package com.linkedin.performance.loadgenerator;

import java.lang.reflect.Method;

/**
 * This class defines a signle abstract transaction, containing logically the same calls and sequence as provided by the implementing class
 * to the framework. All calls are signle call and executed sequentially after a definite think time provided by the framework.
 */
public class LoadClassTest extends LoadBase{

	
	private Object _implementingObject = null;
	/**
	 * Static because the class and its methods are resolved once per JVM, not per instance.
	 */
	private static Class _implementingClass = null; 
	
	//Instead of using method name directly, we have kept a array of methods, taking it from class object and calling them via method.invoke    
	private static Method[] _methods = null;
	
	// Array of setup methods
	private static Method[] _setupMethods = null;
	
    private static Method _logMethod = null;
    
    private static Method _endMethod = null;

	// parse the class and find the methods
	static
	{
		try
		{
			// Runs at class load, so implementingClassName and numberOfFunctionalities must
			// already be set by LoadBase's static setup.
			_implementingClass = Class.forName(implementingClassName);
			_methods = new Method[numberOfFunctionalities];
			_setupMethods = new Method[numberOfFunctionalities];
			for (int counter = 0 ; counter < numberOfFunctionalities; counter++)
			{
				_methods[counter] = _implementingClass.getMethod("subTransaction" + subTransNumbers[counter],_implementingClass.getClasses());	
			}
			
			// Populate the implementing classes setup method, if defined
			for (int counter = 0 ; counter < numberOfFunctionalities; counter++)
			{
				try
				{
					// A missing setup method is allowed and leaves a null slot, which the run
					// skips.
					_setupMethods[counter] = _implementingClass.getMethod("setupMethod" + subTransNumbers[counter],_implementingClass.getClasses());
					perfLogger.info("setupMethod " + subTransNumbers[counter] + " defined for " + "subTransaction" + subTransNumbers[counter]);
				}
				catch (Exception ex)
				{
					perfLogger.info("NO setupMethod " + subTransNumbers[counter] + " defined for " + "subTransaction" + subTransNumbers[counter]);
					_setupMethods[counter] = null;
				}
			}
			
			//Try to find a 'void setLoger (Logger log)' method
			try 
			{
		    	// we need to allow implementingClass to log the results themselves as well, so lets pass on the logger to it.
		    	_logMethod = _implementingClass.getMethod("setLogger",new Class[] { Class.forName("java.util.logging.Logger") });
		    	// Invoked with a null target, so setLogger must be static or the call fails and
		    	// only the warning is logged.
		    	_logMethod.invoke(null,perfLogger);
			}
			catch (Exception ex)
			{
				perfLogger.warning("NO setLogger(Logger log) METHOD DEFINED FOR THE IMPLEMENTING CLASS");
			}
			
			//Try to find a "void doCleanUp()" method
			try
			{
				_endMethod = _implementingClass.getMethod("doCleanUp",_implementingClass.getClasses());
			}
			catch (Exception ex)
			{
				perfLogger.warning("NO doCleanUp() METHOD DEFINED FOR THE IMPLEMENTING CLASS");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any missing subTransaction method ends the JVM, with exit status 0.
			System.exit(0);//Can not do much
		}
	}
	
	/**
	 * Default constructor
	 */
	public LoadClassTest()
	{
		try
		{
			// The implementing class needs an accessible no-argument constructor.
			_implementingObject = _implementingClass.newInstance();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.exit(0);//Can not do much
		}
	}

	/**
	 * Executes a subTransaction and logs whether it succeeded.
	 */
	private void executeSubTransaction(int functionalityCounter,String actionDescription,Method method, Object[] methodArgs, Method setupMethod)
	{
		String actionName = actionDescription;
		try
		{
			perfLogger.finest("Executing " + toString());
			
			// Execute setup method if defined
			if (setupMethod != null)
			{
				// The setup method receives the same arguments as the subTransaction, so their
				// parameter lists must match.
				setupMethod.invoke(_implementingObject,methodArgs);
			}
						
			// The subTransaction must return a boolean; a null result throws on unboxing and is
			// logged as a failure.
			Boolean isSucess = (Boolean)method.invoke(_implementingObject,methodArgs);
			if (isSucess)
			{
				perfLogger.info("SUCCESSFUL EXECUTION FOR: " + actionDescription );
			}
            else
            {
            	perfLogger.info("FAILED EXECUTION FOR: " + actionDescription );  
            }
		}
		catch (Exception e)
		{
            // Exceptions are logged and swallowed so the remaining subTransactions still run.
            perfLogger.throwing("Exception occured while executing subTransaction" +functionalityCounter, "executeSubTransaction", e);
            perfLogger.info("FAILED EXECUTION FOR: " + actionDescription ); 
		}
	}
	
	
	/**
	 * Runs all subTransactions once, then calls the clean up method if defined.
	 */
	public void run()
	{
		int functionalityCounter = 0;
		// Runs each subTransaction once in order, sleeping its think time after each one.
		for (int i = 0; i < numberOfFunctionalities; i++)
		{
			functionalityCounter++;
			
			// execute the operation
			executeSubTransaction(functionalityCounter,functionalityDescs[i],_methods[(functionalityCounter-1)], _methodArgs, _setupMethods[(functionalityCounter-1)]); 

			// sleep for the mentioned time
			sleepThread(thinkTimesInSec[i]);
		}
		
		if (_endMethod != null)
		{
			try
			{
				// A null target, so doCleanUp must be static.
				_endMethod.invoke(null);
			}
			catch(Exception e)
			{
				perfLogger.throwing(this.getClass().getName(),"Run",e);
				perfLogger.severe("Failed to successfully execute the clean up method , REASON: EXCEPTION MESSAGE IS - " + getRootCauseForException(e));
			}
		}
	}
	
	public static void main(String[] args)
	{
		// A single pass with no timing, useful to check an implementing class before a load run.
		LoadClassTest loadclasstest = new LoadClassTest();
		loadclasstest.run();
	}
	
}
