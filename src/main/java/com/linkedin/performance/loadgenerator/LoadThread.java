package com.linkedin.performance.loadgenerator;

import java.lang.reflect.Method;

/**
 * This class defines a signle abstract transaction, containing logically the same calls and sequence as provided by the implementing class
 * to the framework. All calls are signle call and executed sequentially after a definite think time provided by the framework.
 */
public class LoadThread extends LoadBase{

	
	private Object _implementingObject = null;
	private static Class _implementingClass = null; 
	
	//Instead of using method name directly, we have kept a array of methods, taking it from class object and calling them via method.invoke    
	private static Method[] _methods = null;
	
	// Array of setup methods
	private static Method[] _setupMethods = null;
	
    private static Method _logMethod = null;
    
    private static Method _endMethod = null;

	/**
	 * Shared by all threads so doCleanUp runs at most once per JVM.
	 */
	private static boolean _cleanupDone = false;
   
    // Thread waits keep checking for any events when set to true 
    private boolean _isWaiting = true;
    /**
     * How often, in milliseconds, a suspended thread checks again for resume or stop.
     */
    private static long _waitCheck = 500; //time in millis
    
    /**
     * Lock that guards _cleanupDone between threads.
     */
    private static final Object _synObject = new Object();
    
	// parse the class and find the methods
	static
	{
		
		try
		{
            
			_implementingClass = Class.forName(implementingClassName);
			_methods = new Method[numberOfFunctionalities];
			_setupMethods = new Method[numberOfFunctionalities];
			for (int counter = 0 ; counter < numberOfFunctionalities; counter++)
			{
				// Method names come from subTransNumbers, so those entries must match the
				// subTransactionN methods that exist.
				_methods[counter] = _implementingClass.getMethod("subTransaction" + subTransNumbers[counter],_implementingClass.getClasses());	
			}
			
            // Populate the implementing classes setup method, if defined
            for (int counter = 0 ; counter < numberOfFunctionalities; counter++)
            {
                try
                {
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
                // Invoked with a null target, so setLogger must be static.
                _logMethod.invoke(null,perfLogger);
            }
            catch (Exception ex)
            {
                perfLogger.warning("NO setLogger(Logger log) METHOD DEFINED FOR THE IMPLEMENTING CLASS");
            }
			
            //Try to find a void doCleanUp() method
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
			System.exit(0);//Can not do much
		}
	}//End Block
	
	/**
	 * Default constructor
	 */
	public LoadThread()
	{
		try
		{
			_implementingObject = _implementingClass.newInstance();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.exit(0);//Can not do much
		}
	}

	/**
	 * Thread sleeps and wakes up to check for events suspending waits.
	 */
	private void keepWaiting()
	{
	    try
        {
	        // if still the state of Thread is canRun() and no events have triggered suspending wait,
	        // sleep, again look up for events.
	        while (canRun() && _isWaiting)
            {
                // Polls instead of using wait/notify; resuming can lag by up to _waitCheck.
                Thread.sleep(_waitCheck);
            }
        }
        catch(Exception ex)
        {
            //Do nothing.
        }
	    
	}

	/**
	 * Method tells, if thread is waiting or not.
	 * @return  true or false
	 */
	public boolean isWaiting()
    {
        return _isWaiting;
    }

    /**
     * Method to suspend thread
     * @throws Exception
     */
    public void suspendThread() throws Exception
    {
        _isWaiting = true;
        // The flag is set before the state move, so keepWaiting sees the suspend even if the move
        // throws.
        moveFromRunningToSuspended();
    }

    /**
     * Method to resume thread
     * @throws Exception
     */
    public void resumeThread() throws Exception
    {
        // Clears the flag before the state move so the polling loop exits on its next check.
        _isWaiting = false;
        moveFromSuspendedToRunning();
    }

    /**
	 * Executes a subTransaction and logs the timings.
	 */
	private void executeSubTransaction(int functionalityCounter,String actionDescription,Method method, Object[] methodArgs, Method setupMethod)
	{
		String actionName = actionDescription;
		try
		{
			incrementTotalCounter();
			
            // Execute setup method if defined
            if (setupMethod != null)
            {
                setupMethod.invoke(_implementingObject,methodArgs);
            }
            perfLogger.finest("Executing " + toString() + ", Round Number: " + getRunCount());
			
			// Timing starts after the setup method, so setup time is not part of the measured
			// time.
			startClock(functionalityCounter);//Start counting the time
			Boolean isSucess = (Boolean)method.invoke(_implementingObject,methodArgs);
			
			if (isSucess)
			{
				double successTm = handleSuccessTime(functionalityCounter);
				perfLogger.fine("TIMER-SUCCESS: " + successTm + " for " + actionName +  ", " + toString() + ", Round Number: " + getRunCount());
				incrementPassCounter();
			}
            else
            {
                double failureTm = handleFailureTime(functionalityCounter);
                perfLogger.info("TIMER-FAILURE: " + failureTm + " for " + actionName +  ", " + toString() + ", Round Number: " + getRunCount());
                incrementFailCounter();
                perfLogger.severe("FAILURE: Failed to successfully execute " + toString()  + ", Round Number: " + getRunCount());
                // Runs after every failure so the failure threshold check sees the updated count.
                checkForFailureCounts();
            }
		}
		catch (Exception e)
		{
			// An exception is timed and counted the same way as a false return.
			double failureTm = handleFailureTime(functionalityCounter);
			perfLogger.info("TIMER-FAILURE: " + failureTm + " for " + actionName +  ", " + toString() + ", Round Number: " + getRunCount());
			perfLogger.logp(loggingLevel,this.getClass().getName(),"Run", "Failure for " + actionName +  ", " + toString() + ", Round Number: " + getRunCount(), e);
			perfLogger.severe("FAILURE: Failed to successfully execute " + toString()  + ", Round Number: " + getRunCount() + ", REASON: EXCEPTION MESSAGE IS - " + getRootCauseForException(e));
            incrementFailCounter();
            checkForFailureCounts();
		}
	}
	

	/**
	 * Runs the transaction repeatedly while the thread can run, then performs the clean up once for all threads.
	 */
	public void run()
	{
		
        while (canRun())
        {
            keepWaiting();
            //canRun() may have changed, check once again
            if (canRun()) 
            {
                int functionalityCounter = 0;
                incrementTransactionCounter();
                incrementRunCount();
                // Resets the whole-transaction timer at the start of each round.
                getOverAllPerfManager().resetTime();
                float totalThinkTime = 0;
                for (int i = 0; i < numberOfFunctionalities; i++)
                {
                    functionalityCounter++;
                	
                    // execute the operation
                    executeSubTransaction(functionalityCounter,functionalityDescs[i],_methods[(functionalityCounter-1)], _methodArgs, _setupMethods[(functionalityCounter-1)]); 

                    // sleep for the mentioned time
                    sleepThread(thinkTimesInSec[i]); 

                    // Think time is summed so the transaction time can leave it out.
                    totalThinkTime += thinkTimesInSec[i];
                }
                double transTm = handleTotalTransactionTime(totalThinkTime);
                perfLogger.fine("TRANSACTION-TIMER: " + transTm + " for " + toString() + ", Message Number: " + getRunCount());
            }
        }   
       
    	// Only the first thread to finish calls doCleanUp; the others just see the flag set.
    	synchronized (_synObject) {
            if (!_cleanupDone){
            	if (_endMethod != null)
				{
					try
					{
						_endMethod.invoke(null);
					}
					catch(Exception e)
					{
						perfLogger.throwing(this.getClass().getName(),"Run",e);
						perfLogger.severe("Failed to successfully execute the clean up method , REASON: EXCEPTION MESSAGE IS - " + getRootCauseForException(e));
					}
				}
            	// Set even when doCleanUp fails, so no other thread tries it again.
            	_cleanupDone = true;
        	}
		}
		
    }
}
