/*
 * Runs a load test whose settings come from LoadThread.getPropertyMap(). It then starts the time,
 * execution and server-monitor control threads and creates maxthreadcount worker LoadThreads, each
 * placed first in the suspended list and then started. How many workers are resumed depends on the
 * profile. A fixed profile resumes an initial count and, if an increment is set, adds a batch each
 * interval until the maximum. A dynamic profile instead changes the count by one of three methods:
 * per-minute transaction limits, limits reset by a monitor method loaded by reflection, or a count
 * read from a file. Any missing or invalid required setting ends the process through
 * System.exit(0) before any worker is created.
 */
package com.linkedin.performance.loadgenerator;

import com.linkedin.util.StringParseUtility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class LoadRunner 
{

	/**
	 * Shared by main and getNumberOfDynamicThreads; it is null until main takes it from
	 * LoadThread.getLogger(), so neither helper may be called before that assignment.
	 */
	private static Logger logger = null;

	public LoadRunner() 
	{

	}
	
	public static void main(String[] args) 
	{
		// The -1 values mark settings not yet read. Which of them are replaced depends on the
		// profile branch taken below; for example startThreadNumber and threadIncrementCount stay
		// -1 in every dynamic profile.
		int startThreadNumber = -1;
		int maxNumberOfThreads = -1;
		int threadIncrementCount = -1;
		int timeBetweenIncrementsInSecond = -1;
		double runTimeInMins = -1;
		String stopfilePath = null;
		long failureTolerance = -1;
		
		boolean isDynamicLoadProfile = false;
		boolean isSteadyTransactionRate = false;
		double transRateLowLimit = 0;
		double transRateHighLimit = 0.0;
		
		String dynamicFileName = null;
		long dynamicInfoCheckInterval = 0;
		
		// Both check intervals are in minutes and are never read from properties. With the value
		// 1, each control loop sleeps 1 * 1000 * 60 = 60000 ms, so the transaction count
		// difference it measures is a per-minute rate.
		int steadystatecheckinterval = 1;
		int extmonstatecheckinterval = 1;
		
		boolean changeThinkTimeForSteady = true;
		float increaseInThinkTime = 0.1f;
		int maxNumberOfIncreaseInThink = 10;
		
		//For external class
		boolean externalMonitorForTrans = false;
		String externalClassName = null;
		Class externalMonitorClass = null;
		Object externalMonitorObject = null;
		String externalMethodName = null;
		Method externalMethod = null;
		
		boolean changeThinkTimeForExtMon = true;
		float increaseInThinkTimeExtMon = 0.1f;
		int maxNumberOfIncreaseInThinkExtMon = 10;
		
		//For managing thread suspension and resumption
		List runningList = null;
		// runningList and suspendedList hold the same LoadThread objects as the thread array. The
		// dynamic loops resume from the head of suspendedList and suspend from the head of
		// runningList, so the thread resumed earliest is the first one suspended.
		List suspendedList = null;
		
		// Used only when the kill-at-end property is true. It holds 60 seconds unless that
		// property also supplies a whole number.
		int timeToWaitInSecBeforeKill = 60;
		boolean _forceStopThreadsAtEnd = false;
		
		//Part - I Setting all required variable from properties file
		try
		{
			LoadRunner.logger = LoadThread.getLogger();
			Map<String, String> propMap = LoadThread.getPropertyMap();

			String isDynamic = null;
			try
			{
				// A missing property gives null, and null.trim() throws NullPointerException. That
				// lands in the catch below, so absent and unrecognised values both fall back to a
				// static profile.
				isDynamic = propMap.get("com.linkedin.performance.isdynamicworkload");
				if("true".equalsIgnoreCase(isDynamic.trim()))
				{
					isDynamicLoadProfile = true;
					logger.info("Using Dynamic Load Profile");
				}
				else if("false".equalsIgnoreCase(isDynamic.trim()))
				{
					isDynamicLoadProfile = false;
					logger.info("Not using Dynamic Load Profile");
				}
				else
				{
					throw new Exception("Unknown value for com.linkedin.performance.isdynamicworkload: " + isDynamic);
				}
			}
			catch(Exception e)
			{
				logger.throwing("LoadRunner", "Getting property value", e);
				logger.warning("Failure in getting property of com.linkedin.performance.isdynamicworkload. Using default value of false");
				isDynamicLoadProfile = false;
			}
			
			try
			{
				// Values other than "true", and a missing property, all give false. The result is
				// passed to LoadBase before any thread exists.
				String killStr = propMap.get("com.linkedin.performance.killallthreadsatend");
				if("true".equalsIgnoreCase(killStr.trim()))
				{
					_forceStopThreadsAtEnd = true;
				}
				else if("false".equalsIgnoreCase(killStr.trim()))
				{
					_forceStopThreadsAtEnd = false;
				}
				else
				{
					_forceStopThreadsAtEnd = false;
				}
			}
			catch(Exception e)
			{
				_forceStopThreadsAtEnd = false;
				logger.throwing("LoadRunner", "Getting property value", e);
			}
			LoadBase.setForceQuit(_forceStopThreadsAtEnd);
			LoadBase.setFetchLogs(true);
			
			if(_forceStopThreadsAtEnd)
			{
				//Need time to wait before killing now get the value from properties
				try
				{
					// Integer.parseInt throws on a null or non-numeric value. The empty catch then
					// skips the LoadBase setter entirely, so LoadBase keeps whatever wait it
					// already holds.
					int tmpWait = Integer.parseInt(propMap.get("com.linkedin.performance.timebeforekillthreadatend"));
					timeToWaitInSecBeforeKill = tmpWait;
					
					LoadBase.setTimeToWaitInSecBeforeKill(timeToWaitInSecBeforeKill);
				}
				catch(Exception e)
				{
					//Keep the default of 60 seconds
				}
			}
			
			if(isDynamicLoadProfile)
			{
				try
				{
					// The next two flags select the dynamic method. Steady rate wins when only it
					// is true, the external monitor when only it is true, and the thread-count
					// file when both are false.
					String isSteady = propMap.get("com.linkedin.performance.isconstanttransactionrate");
					if("true".equalsIgnoreCase(isSteady.trim()))
					{
						isSteadyTransactionRate = true;
						logger.info("Using constant transaction rate");
					}
					else if("false".equalsIgnoreCase(isSteady.trim()))
					{
						isSteadyTransactionRate = false;
						logger.info("Not using constant transaction rate");
					}
					else
					{
						throw new Exception("Unknown value for com.linkedin.performance.isconstanttransactionrate: " + isSteady);
					}
				}
				catch(Exception e)
				{
					logger.throwing("LoadRunner", "Getting property value", e);
					logger.warning("Failure in getting property of com.linkedin.performance.isconstanttransactionrate. Using default value of false");
					isSteadyTransactionRate = false;
				}
				
				try//For finding if external mechanism should be used or not
				{
					String isExternal = propMap.get("com.linkedin.performance.hasexternalmonitorfortransaction");
					if("true".equalsIgnoreCase(isExternal.trim()))
					{
						externalMonitorForTrans = true;
						logger.info("Using constant transaction rate");
					}
					else if("false".equalsIgnoreCase(isExternal.trim()))
					{
						externalMonitorForTrans = false;
						logger.info("Not using constant transaction rate");
					}
					else
					{
						throw new Exception("Unknown value for com.linkedin.performance.hasexternalmonitorfortransaction: " + isExternal);
					}
				}
				catch(Exception e)
				{
					logger.throwing("LoadRunner", "Getting property value", e);
					logger.warning("Failure in getting property of com.linkedin.performance.hasexternalmonitorfortransaction. Using default value of false");
					externalMonitorForTrans = false;
				}
				
				// Both flags true is rejected by the outer catch, which logs and exits with status
				// 0.
				if(isSteadyTransactionRate && externalMonitorForTrans)
				{
					//Ambiguous situation - throw error
					throw new Exception("Profile can not have both steady state transaction as well as external monitor for maintaining transaction rate");
				}

				if(isSteadyTransactionRate)//Info for getting steady state 
				{
					// These limits are compared with transactions per check interval, which is one
					// minute here. Double.parseDouble(null) throws, so both limits are required,
					// as is the run time read below.
					String lowLimit = propMap.get("com.linkedin.performance.transrateperminlowlimit");
					transRateLowLimit = Double.parseDouble(lowLimit);
	
					String highLimit = propMap.get("com.linkedin.performance.transrateperminhighlimit");
					transRateHighLimit = Double.parseDouble(highLimit);
	
					if(transRateHighLimit < transRateLowLimit)
					{
						throw new Exception("Transaction rate high limit can not be less that transaction rate low limit. " + 
									"Values in property file:- High limit: " + transRateHighLimit + ", Low limit: " + transRateLowLimit);
					}
	
					runTimeInMins = Double.parseDouble(propMap.get("com.linkedin.performance.runtimeinminute"));
					
					// A negative run time means the controller thread stops on the stop file
					// instead of after a duration. Otherwise stopfilePath stays null.
					if(runTimeInMins < 0)//User has specified negative value
					{
						stopfilePath = propMap.get("com.linkedin.performance.stopfilepath");
					}
	
					try
					{
						String changeThinkTime = propMap.get("com.linkedin.performance.changethinktimeforsteadystate");
						if("true".equalsIgnoreCase(changeThinkTime.trim()))
						{
							changeThinkTimeForSteady = true;
							logger.info("Changing think time to attain steady state: " + " " + changeThinkTimeForSteady);
						}
						else if("false".equalsIgnoreCase(changeThinkTime.trim()))
						{
							changeThinkTimeForSteady = false;
							logger.info("Changing think time to attain steady state: " + " " + changeThinkTimeForSteady);
						}
						else
						{
							throw new Exception("Unknown value for com.linkedin.performance.changethinktimeforsteadystate: " + changeThinkTime);
						}
					}
					catch(Exception ex)
					{
						logger.throwing("LoadRunner", "Getting property value", ex);
						logger.warning("Failure in getting property of com.linkedin.performance.changethinktimeforsteadystate" + 
										". Using default value of true");
						changeThinkTimeForSteady = true;
					}
	
					if(changeThinkTimeForSteady)//If think time needs to be increased for attaining steady state
					{
						try
						{
							// The increase is passed to LoadBase.increaseAllThinkTime, whose log
							// text calls it seconds. A failed parse falls back to 0.15, not the
							// 0.1 set at declaration.
							increaseInThinkTime = Float.parseFloat(propMap.get("com.linkedin.performance.thinktimeincreaseforsteadystate"));
						}
						catch(Exception ex)
						{
							//Set default value
							increaseInThinkTime = 0.15f;
							logger.throwing("LoadRunner", "Getting property value", ex);
							logger.warning("Failure in getting property of " + 
									"com.linkedin.performance.thinktimeincreaseforsteadystate. Using default value of: " + increaseInThinkTime);
						}
	
						try
						{
							// Counts how many think-time raises the steady loop allows; the loop
							// tests with <=, so 6 permits seven raises.
							maxNumberOfIncreaseInThink = Integer.parseInt(propMap.get("com.linkedin.performance.maxnumberthinktimeincrease"));
						}
						catch(Exception ex)
						{
							maxNumberOfIncreaseInThink = 6;//Set 6 as default value
							logger.throwing("LoadRunner", "Getting property value", ex);
							logger.warning("Failure in getting property of " + 
									"com.linkedin.performance.maxnumberthinktimeincrease. Using default value of: " + maxNumberOfIncreaseInThink);
						}
					}
				}
				else if(externalMonitorForTrans)
				{
					//Setting Run time of the test
					runTimeInMins = Double.parseDouble(propMap.get("com.linkedin.performance.runtimeinminute"));
					if(runTimeInMins < 0)//User has specified negative value
					{
						stopfilePath = propMap.get("com.linkedin.performance.stopfilepath");
					}
	
					//Increase thinktime if external class so asks
					
					try
					{
						String changeThinkTime = propMap.get("com.linkedin.performance.changethinktimeexternalmon");
						if("true".equalsIgnoreCase(changeThinkTime.trim()))
						{
							changeThinkTimeForExtMon = true;
							logger.info("Changing think time to attain state using external monitor: " + " " + changeThinkTimeForExtMon);
						}
						else if("false".equalsIgnoreCase(changeThinkTime.trim()))
						{
							changeThinkTimeForExtMon = false;
							logger.info("Changing think time to attain state using external monitor: " + " " + changeThinkTimeForExtMon);
						}
						else
						{
							throw new Exception("Unknown value for com.linkedin.performance.changethinktimeforsteadystate: " + changeThinkTime);
						}
					}
					catch(Exception ex)
					{
						logger.throwing("LoadRunner", "Getting property value", ex);
						logger.warning("Failure in getting property of com.linkedin.performance.changethinktimeexternalmon" + 
										". Using default value of true");
						changeThinkTimeForExtMon = true;
					}
	
					if(changeThinkTimeForExtMon)//If think time needs to be increased for attaining state as requested by the monitor
					{
						try
						{
							increaseInThinkTimeExtMon = Float.parseFloat(propMap.get("com.linkedin.performance.thinktimeincreaseforextmon"));
						}
						catch(Exception ex)
						{
							//Set default value
							increaseInThinkTimeExtMon = 0.1f;
							logger.throwing("LoadRunner", "Getting property value", ex);
							logger.warning("Failure in getting property of " + 
									"com.linkedin.performance.thinktimeincreaseforextmon. Using default value of: " + increaseInThinkTimeExtMon);
						}
	
						try
						{
							maxNumberOfIncreaseInThinkExtMon = Integer.parseInt(propMap.get("com.linkedin.performance.maxnumberthinktimeincreaseextmon"));
						}
						catch(Exception ex)
						{
							maxNumberOfIncreaseInThinkExtMon = 10;//set 10 as the default vale
							logger.throwing("LoadRunner", "Getting property value", ex);
							logger.warning("Failure in getting property of " + 
									"com.linkedin.performance.maxnumberthinktimeincrease. Using default value of: " + maxNumberOfIncreaseInThinkExtMon);
						}
					}
					
					//Need to load the class 
					externalClassName = propMap.get("com.linkedin.performance.exttransratemonitorclass");
					logger.info("Using external class for controlling transaction rate: " + externalClassName);

					try
					{
						// A missing property makes .trim() throw, which selects the default method
						// name. The class name has no such fallback: a missing one fails at
						// Class.forName and exits through the outer catch.
						externalMethodName = propMap.get("com.linkedin.performance.exttransratemonitormethodname").trim();
					}
					catch(Exception ex)
					{
						externalMethodName = "isTransactionRateCorrect";
						logger.throwing("LoadRunner", "Getting property value", ex);
						logger.warning("Failure in getting property of " + 
								"com.linkedin.performance.thinktimeincreaseforextmon. Using default value of: " + externalMethodName);
					}

					//Make an object of the class
					externalMonitorClass = Class.forName(externalClassName.trim());
					// newInstance needs an accessible no-argument constructor. The single instance
					// is then reused on every call made by the monitoring loop.
					externalMonitorObject = externalMonitorClass.newInstance();

					//Get the method for invoking and finding if the transaction rate is correct??
					externalMethod = externalMonitorClass.getMethod(externalMethodName, externalMonitorClass.getClasses());
					
				}
				else//Thread profile is dynamic check thread info file and change thread count
				{
					// The file profile never reads the run time. It forces -1, so the controller
					// thread always relies on the stop file, and the thread count comes from
					// re-reading this file every interval.
					dynamicFileName = propMap.get("com.linkedin.performance.dynamicthreadinfofile");
					StringParseUtility.getFullPathToFile(dynamicFileName);
					
					try
					{
						dynamicInfoCheckInterval = Long.parseLong(propMap.get("com.linkedin.performance.dynamicthreadinfocheckinterval"));
					}
					catch(Exception ex)
					{
						logger.throwing("LoadRunner", "Getting property value", ex);
						logger.warning("Failure in getting property of com.linkedin.performance.dynamicthreadinfocheckinterval. Using default value of 2000 ms");
						// A missing or non-numeric interval falls back to 2000. The value is
						// passed unchanged to sleepForTime, so it is in milliseconds, unlike the
						// minute-based intervals of the rate loops.
						dynamicInfoCheckInterval =  2000L;
					}
					
					runTimeInMins = -1;//Will depend on stop file
					stopfilePath = propMap.get("com.linkedin.performance.stopfilepath");
				}

				// Every dynamic method sizes the thread array from this value alone. It is also
				// the cap on the count each loop may resume.
				maxNumberOfThreads = Integer.parseInt(propMap.get("com.linkedin.performance.maxthreadcount"));
				logger.info("Maximum number of threads: " + maxNumberOfThreads);
			}
			else
			{
				startThreadNumber = Integer.parseInt(propMap.get("com.linkedin.performance.initialthreadcount"));
				logger.info("Start Number of threads: " + startThreadNumber);

				// A negative start count would resume nothing, so it exits here instead.
				if(startThreadNumber < 0)
				{
					throw new Exception("Start number of threads can not be negative. You provided number as: " + startThreadNumber);
				}
				
				threadIncrementCount = Integer.parseInt(propMap.get("com.linkedin.performance.threadincrementcount"));
				logger.info("Threads to be incremented: " + threadIncrementCount);

				// With a positive increment the profile ramps up. The start count is clamped to
				// the maximum so the initial resume loop stays inside the thread array.
				if(threadIncrementCount > 0)
				{
					maxNumberOfThreads = Integer.parseInt(propMap.get("com.linkedin.performance.maxthreadcount"));
					logger.info("Maximum number of threads: " + maxNumberOfThreads);
					timeBetweenIncrementsInSecond = Integer.parseInt(propMap.get("com.linkedin.performance.threadincrementtimeinsec"));
					
					if(startThreadNumber > maxNumberOfThreads)
					{
						logger.info("Maximum number of threads (" + maxNumberOfThreads + ") is less than the start number of threads. "
										+ "Setting starting number of threads to: " + maxNumberOfThreads);
						startThreadNumber = maxNumberOfThreads;
					}
					
					if(timeBetweenIncrementsInSecond < 0)
					{
						throw new Exception("Thread increment time can not be negative. You provided increment time as: " + timeBetweenIncrementsInSecond);
					}
				}
				else
				{
					// Sizing the array to the start count lets a zero or negative increment run a
					// fixed number of threads. The ramp loop is then skipped because
					// threadIncrementCount > 0 is false.
					maxNumberOfThreads = startThreadNumber;
					//Keeping it like this will allow posibility to run fixed number of 
					//threads for the profile without increasing or decreasing it 
				}
				
				runTimeInMins = Double.parseDouble(propMap.get("com.linkedin.performance.runtimeinminute"));
				if(runTimeInMins < 0)//User has specified negative value
				{
					stopfilePath = propMap.get("com.linkedin.performance.stopfilepath");
				}
			}
			
			try
			{
				// -1 is passed to LoadThread.setMaxFailureCount when the property is missing or
				// invalid. Per the default comment below, that means failures are not limited.
				failureTolerance = Long.parseLong(propMap.get("com.linkedin.performance.failuresallowed"));
			}
			catch(Exception e)
			{
				//Default of -1 allows any number of failures
				failureTolerance = -1;
				logger.throwing("LoadRunner", "Setup-Main", e);
				logger.warning("Could not find maximum number of failures allowed from property file." +
						" Using default value of uncontrolled number of failures allowed");
			}
		}
		catch(Exception e)
		{
			logger.throwing("LoadRunner", "Setup-Main", e);
			logger.severe("One or more information needed for setting up performance test could not be found or values were wrong");
			// Every configuration error ends here with status 0, before any worker thread is
			// created.
			System.exit(0);
		}
				
		//Part - II Starting the required control threads
		Thread timeControlThread = null;
		try
		{
			// The controller receives either a positive run time with a null stop file, or a
			// negative run time with the stop file path read above.
			timeControlThread = LoadThread.getControllerThread(runTimeInMins, stopfilePath);
			logger.info("Started the time management thread");
		}
		catch(Exception e)
		{
			logger.throwing("LoadRunner", "Setup-Main", e);
			logger.severe("Could not start the time management thread");
			System.exit(0);
		}

		Thread executionControlThread = null;
		try
		{
			executionControlThread = LoadThread.getExecutionControllerThread();
			logger.info("Started the execution controller thread");
		}
		catch(Exception e)
		{
			logger.throwing("LoadRunner", "Setup-Main", e);
			logger.severe("Could not start the execution controller thread");
			System.exit(0);
		}

		Thread monitorServerThread = null;
		try
		{
			// A null return is an accepted result that means no servers are monitored. An
			// exception only logs a warning, because this thread is optional, unlike the two
			// controllers above.
			monitorServerThread = LoadThread.getServerMonitorThread();
			if(monitorServerThread == null)
			{
				logger.info("No server monitoring will be done");
			}
			else
			{
				logger.info("Monitoring Servers");
			}
		}
		catch(Exception ex)
		{
			logger.throwing("LoadRunner", "Setup-Main", ex);
			logger.warning("Could not start the monitor server thread");
		}
		
		LoadThread.setMaxFailureCount(failureTolerance);
		LoadBase.startServerHealthMonitorThread();

		//Part - III Creating and starting worker threads
		runningList = new ArrayList();
		suspendedList = new ArrayList();
		// Every worker is created up front and starts out in suspendedList. The strategies only
		// resume or suspend these existing objects and never create more.
		final Thread[] thread = new LoadThread[maxNumberOfThreads];
		
		logger.fine("Creating " + maxNumberOfThreads + " number of maximum threads");
		for(int i = 0; i < thread.length ; i++)
		{
			thread[i] = new LoadThread();
			suspendedList.add(thread[i]);
			logger.finest("Created new thread - " + " " + thread[i].toString());
		}

		int failureCount = 0;
		// All workers are started here, but only the resume calls below put them to work. A start
		// failure is counted and the loop goes on.
		for(int i = 0; i < thread.length ; i++)
		{
			try
			{
				thread[i].start();
				// resetHandlers runs only after the first worker has started.
				if(i == 0)
				{
					LoadBase.resetHandlers();
				}
				logger.finest("Started thread - " + " " + thread[i].toString());
			}
			catch(Exception e)
			{
				logger.throwing("LoadRunner", "Setup-Main", e);
				logger.severe("Thread - " + thread[i].toString() + " could NOT be started");
				failureCount = failureCount + 1;
			}
		}

		//Part - IV Running Load
		if(! isDynamicLoadProfile)//Load profile is not dynamic
		{
			//Start the required number of threads
			try
			{
				// The fixed profile indexes the array directly and leaves both lists unchanged.
				// Threads 0 to startThreadNumber-1 are resumed; for example a start count of 3
				// resumes thread[0], thread[1] and thread[2].
				for(int i = 0; i < startThreadNumber; i++)
				{
					((LoadThread)thread[i]).resumeThread();
					logger.finest("Resuming thread - " + " " + thread[i].toString());
				}
			}
			catch(Exception e)
			{
				logger.throwing("LoadRunner", "Resuming of intial Threads -Main", e);
				logger.severe("Failure in resuming of new threads. Could not continue");
				System.exit(1);
			}

			if(thread.length > 2)
			{
				// This applies only to arrays of more than 2 threads, and it stops the test when
				// at most one thread started. With 10 threads, 9 or 10 failures trigger
				// stopAllThreads; 8 failures do not.
				if(failureCount > (thread.length - 2))//Most of the threads did not start
				{
					logger.severe("Threads could NOT be started properly and hence tests could not be run");
					LoadThread.stopAllThreads();
				}
			}
			
			//Starting the summary thread
			Thread summaryThread = null;
			try
			{
				summaryThread = LoadThread.getSummaryThread();
				logger.info("Started the summary thread");
			}
			catch(Exception e)
			{
				logger.throwing("LoadRunner", "Setup-Main", e);
				logger.severe("Could not start the summary thread");
			}

			// Each profile branch starts the summary thread before exportProperties and the plot
			// thread after it.
			LoadBase.exportProperties(false);
			
			Thread plotThread = null;
			try
			{
				plotThread = LoadThread.getPlotThread();
				logger.info("Started the plot thread");
			}
			catch(Exception e)
			{
				logger.throwing("LoadRunner", "Setup-Main", e);
				logger.severe("Could not start the plot thread");
			}

			//Part - V Managing increase in thrad count
			try
			{
				if(threadIncrementCount > 0)
				{
					//Increment number of threads
					int beginNumber = LoadBase.getCurrentNumberOfRunningThreads();
					long difference = 0L;
					// Example with start 2, increment 3, max 10 and 30 seconds: each pass sleeps
					// 30000 ms and resumes the next three threads, starting at index beginNumber.
					// When the running count reaches 8, the difference of 2 is below 3, so only
					// thread[8] and thread[9] are resumed. The loop trusts LoadBase's running
					// count to advance; it also ends when LoadThread.canRun() turns false.
					while((beginNumber < maxNumberOfThreads) && LoadThread.canRun())
					{
						// The int multiplication happens before widening to long, so the number of
						// seconds must stay small enough that seconds * 1000 fits in an int.
						long waitTime = (timeBetweenIncrementsInSecond * 1000);//Convert to milisecond
						logger.finest("Waiting for time " + waitTime + " to increment threads");
						Thread.sleep(waitTime);

						difference = maxNumberOfThreads - beginNumber;
						if(difference < threadIncrementCount)
						{
							// Shrinking the increment on the last step keeps beginNumber + i
							// inside the thread array.
							threadIncrementCount = (int)difference;
							logger.info("Only " + difference + " number of threads needed to be increased to reach the maximum number " +
										"of threads " + maxNumberOfThreads + ". Hence increasing number of threads by " + difference);
						}

						for(int i = 0; i < threadIncrementCount; i++)
						{
							((LoadThread)thread[beginNumber + i]).resumeThread();
						}

						beginNumber = LoadBase.getCurrentNumberOfRunningThreads();
					}
					logger.info("Number of threads have reached the maximum number of threads. No more increment in number of threads needed");
				}
				else
				{
					logger.fine("No increment in number of threads needed");
				}
			}
			catch(Exception e)
			{
				logger.throwing("LoadRunner", "Addition of Threads -Main", e);
				logger.severe("Failure in addition of new threads");
			}
		}
		else if(isSteadyTransactionRate)//Monitor and change number of threads to get steady state
		{
			try
			{
				// The thread count starts at 0 and changes by at most one per pass. After a cold
				// start it therefore takes one minute per thread to approach the rate limits.
				int currentNumOfThreads = 0;
				int previousNumberofThreads = 0;
				int currentTransactionRate = 0;
				
				long prevTansCount = 0;
				long currTransCount = 0;
				
				boolean doIncrease = false;
				boolean doDecrease = false;
				boolean prevIncrease = false;
				boolean prevDecrease = false;
				int patternCounter = 0;
				int numberOfTimeIncreased = 0;
				
				Thread summaryThread = null;
				try
				{
					summaryThread = LoadThread.getSummaryThread();
					logger.info("Started the summary thread");
				}
				catch(Exception e)
				{
					logger.throwing("LoadRunner", "Setup-Main", e);
					logger.severe("Could not start the summary thread");
				}

				LoadBase.exportProperties(false);
				
				Thread plotThread = null;
				try
				{
					plotThread = LoadThread.getPlotThread();
					logger.info("Started the plot thread");
				}
				catch(Exception e)
				{
					logger.throwing("LoadRunner", "Setup-Main", e);
					logger.severe("Could not start the plot thread");
				}

				while(LoadBase.canRun())
				{
					currTransCount = LoadBase.getNumberOfTotalTransactions();
					// This is the change in LoadBase's total transaction count since the previous
					// pass, which is one minute at the interval of 1. The first pass measures from
					// zero, so it counts everything done since the start.
					currentTransactionRate = (int ) (currTransCount - prevTansCount);
					prevTansCount = currTransCount;
					
					//Now consider adding or deleting of threads
					prevIncrease = doIncrease;
					prevDecrease = doDecrease;
					
					// Example with limits 100 and 120: a rate of 90 asks for an increase and sets
					// patternCounter to 1. A rate of 130 then asks for a decrease and, since the
					// last move was an increase, the counter becomes 2. A rate of 95 makes it 3,
					// which passes the > 2 test below and raises think time.
					if(currentTransactionRate < transRateLowLimit)
					{
						//Transaction rate is lower than the give limit
						//Currently allowed number of thread needs to be increased
						doIncrease = true;
						doDecrease = false;
						
						if(prevDecrease)
						{
							patternCounter = patternCounter + 1;
						}
						else
						{
							patternCounter = 1;
						}
						logger.info("Current transaction rate: " + currentTransactionRate + " is lower than low limit on transaction rate: " + transRateLowLimit + 
									". Increase in number of threads needed");
					}
					else if((currentTransactionRate >= transRateLowLimit) && (currentTransactionRate <= transRateHighLimit))
					{
						//Transaction rate is within the give limit
						//Currently allowed number of thread needs not be increased
						doIncrease = false;
						doDecrease = false;
						
						// A rate inside the band breaks any alternation, so the next move outside
						// it restarts the counter at 1.
						patternCounter = 0;
						logger.info("Current transaction rate: " + currentTransactionRate + " is between low limit: " + transRateLowLimit + " and " +
									"high limit: " + transRateHighLimit + ". No change in number of threads needed");
					}
					else
					{
						//Transaction rate is higher than the give limit
						//Currently allowed number of thread needs to be decreased
						doIncrease = false;
						doDecrease = true;
						
						if(prevIncrease)
						{
							patternCounter = patternCounter + 1;
						}
						else
						{
							patternCounter = 1;
						}
						logger.info("Current transaction rate: " + currentTransactionRate + " is higher than high limit on transaction rate: " 
										+ transRateHighLimit +	". Decrease in number of threads needed");
					}
					
					//In case of increase/decrease patter try to increase the think time
					if(patternCounter > 2)//Some restriction on number of increase/decrease is needed 
					{//So that on minor fluctuation changes don't occur
						//Increase think time if allowed and then reset the pattern counter
						if(changeThinkTimeForSteady)
						{
							if(numberOfTimeIncreased <= maxNumberOfIncreaseInThink)
							{//If value of maxNumberOfIncreaseInThink is 10 then it can increase 11 times.
								logger.info("Increase decrease pattern found. Increasing think time by: " + changeThinkTimeForSteady + " sec"); 
								LoadBase.increaseAllThinkTime(increaseInThinkTime);
								numberOfTimeIncreased = numberOfTimeIncreased + 1;
							}
							else
							{
								logger.info("Increase decrease pattern found. Can not increase think time as already increased think time maximum number of allowed time: " 
										+ maxNumberOfIncreaseInThink);
							}
						}
						// The counter is reset whether or not think time actually changed, so each
						// new raise needs three more alternating moves.
						patternCounter = 0;
					}
					
					//Now make adjustments as required
					if(doIncrease)
					{
						// Capping at maxNumberOfThreads keeps the resume step below from asking
						// for more threads than suspendedList holds.
						if(currentNumOfThreads < maxNumberOfThreads)
						{
							currentNumOfThreads = currentNumOfThreads + 1;
						}
						else
						{
							logger.info("Current number of threads is already at maximum number of threads: " + maxNumberOfThreads + 
											". Can not increase number of threads anymore");
						}
					}

					if(doDecrease)
					{
						// Each decrease leaves at least 1 thread, so a rate above the high limit
						// never stops the test's load entirely.
						if(currentNumOfThreads > 1)
						{
							currentNumOfThreads = currentNumOfThreads - 1;
						}
						else
						{
							logger.info("Current number of threads is already at 1. Can not reduce number of threads below 1");
						}
					}

					// Because the count moves by at most one per pass, one thread at a time moves
					// between the heads of the two lists.
					if(currentNumOfThreads < previousNumberofThreads)
					{
						logger.info("Decreasing number of threads from: " + previousNumberofThreads + " to: " + currentNumOfThreads);
						//Need to suspend some threads
						LoadThread lt = (LoadThread) runningList.get(0);
						lt.suspendThread();
						suspendedList.add(lt);
						runningList.remove(0);
					}
					else if(currentNumOfThreads > previousNumberofThreads)
					{
						logger.info("Increasing number of threads from: " + previousNumberofThreads + " to: " + currentNumOfThreads);
						//Need to resume some threads
						LoadThread lt = (LoadThread) suspendedList.get(0);
						lt.resumeThread();
						runningList.add(lt);
						suspendedList.remove(0);
					}
					
					previousNumberofThreads = currentNumOfThreads;
					//Sleep for a minute then continue the loop
					sleepForTime(steadystatecheckinterval * 1000 * 60);//convert to milisecond
				}
			}
			catch(Exception e)
			{
				logger.throwing("LoadRunner", "Steady state transaction rate thread management", e);
				logger.severe("Exception in Steady state transaction rate thread management. Can not continue. Exiting...");
				System.exit(1);
			}
		}
		else if(externalMonitorForTrans)//Monitor and change using external class
		{
			try
			{
				int currentNumOfThreads = 0;
				int previousNumberofThreads = 0;
				int currentTransactionRate = 0;
				
				long prevTansCount = 0;
				long currTransCount = 0;
				
				boolean doIncrease = false;
				boolean doDecrease = false;
				boolean prevIncrease = false;
				boolean prevDecrease = false;
				int patternCounter = 0;
				int numberOfTimeIncreased = 0;
				
				Thread summaryThread = null;
				try
				{
					summaryThread = LoadThread.getSummaryThread();
					logger.info("Started the summary thread");
				}
				catch(Exception e)
				{
					logger.throwing("LoadRunner", "Setup-Main", e);
					logger.severe("Could not start the summary thread");
				}

				LoadBase.exportProperties(false);
				
				Thread plotThread = null;
				try
				{
					plotThread = LoadThread.getPlotThread();
					logger.info("Started the plot thread");
				}
				catch(Exception e)
				{
					logger.throwing("LoadRunner", "Setup-Main", e);
					logger.severe("Could not start the plot thread");
				}

				while(LoadBase.canRun())
				{
					currTransCount = LoadBase.getNumberOfTotalTransactions();
					currentTransactionRate = (int ) (currTransCount - prevTansCount);
					prevTansCount = currTransCount;
					
					// The monitor method is called with no arguments. A null result would fail the
					// unboxing in the if below and reach the catch that exits with status 1.
					Boolean isRateAboveHighLimit = (Boolean) externalMethod.invoke(externalMonitorObject, null);
					//Need to reset transaction rate limits?
					if(isRateAboveHighLimit)
					{
						// When the monitor reports the rate as too high, the limits are reset to a
						// band just below the current rate. Example: a rate of 50 gives high 49
						// and low 43, so 50 falls above the band and one thread is suspended. The
						// new limits persist in later passes.
						transRateHighLimit = currentTransactionRate - 1;
						transRateLowLimit = currentTransactionRate - 7;
						
						// Flooring both limits at 1 keeps the band positive when the rate is below
						// 8. For example, a rate of 5 gives high 4 and low 1 instead of low -2.
						if(transRateHighLimit < 1)
						{
							transRateHighLimit = 1.0;
						}

						if(transRateLowLimit < 1)
						{
							transRateLowLimit = 1.0;
						}
					}

					//Now consider adding or deleting of threads
					prevIncrease = doIncrease;
					prevDecrease = doDecrease;
					
					if(currentTransactionRate < transRateLowLimit)
					{
						//Transaction rate is lower than the give limit
						//Currently allowed number of thread needs to be increased
						doIncrease = true;
						doDecrease = false;
						
						if(prevDecrease)
						{
							patternCounter = patternCounter + 1;
						}
						else
						{
							patternCounter = 1;
						}
						logger.info("Current transaction rate: " + currentTransactionRate + " is lower than low limit on transaction rate: " + transRateLowLimit + 
									". Increase in number of threads needed");
					}
					else if((currentTransactionRate >= transRateLowLimit) && (currentTransactionRate <= transRateHighLimit))
					{
						//Transaction rate is within the give limit
						//Currently allowed number of thread needs not be increased
						doIncrease = false;
						doDecrease = false;
						
						patternCounter = 0;
						logger.info("Current transaction rate: " + currentTransactionRate + " is between low limit: " + transRateLowLimit + " and " +
									"high limit: " + transRateHighLimit + ". No change in number of threads needed");
					}
					else
					{
						//Transaction rate is higher than the give limit
						//Currently allowed number of thread needs to be decreased
						doIncrease = false;
						doDecrease = true;
						
						if(prevIncrease)
						{
							patternCounter = patternCounter + 1;
						}
						else
						{
							patternCounter = 1;
						}
						logger.info("Current transaction rate: " + currentTransactionRate + " is higher than high limit on transaction rate: " 
										+ transRateHighLimit +	". Decrease in number of threads needed");
					}
					
					//In case of increase/decrease patter try to increase the think time
					if(patternCounter > 2)//Some restriction on number of increase/decrease is needed 
					{//So that on minor fluctuation changes don't occur
						//Increase think time if allowed and then reset the pattern counter
						if(changeThinkTimeForExtMon)
						{
							// This uses the external-monitor settings rather than the steady-state
							// ones, but the counting rules are the same as in the steady loop.
							if(numberOfTimeIncreased <= maxNumberOfIncreaseInThinkExtMon)
							{//If value of maxNumberOfIncreaseInThinkExtMon is 10 then it can increase 11 times.
								logger.info("Increase decrease pattern found. Increasing think time by: " + increaseInThinkTimeExtMon + " sec"); 
								LoadBase.increaseAllThinkTime(increaseInThinkTimeExtMon);
								numberOfTimeIncreased = numberOfTimeIncreased + 1;
							}
							else
							{
								logger.info("Increase decrease pattern found. Can not increase think time as already increased think time maximum number of allowed time: " 
										+ maxNumberOfIncreaseInThinkExtMon);
							}
						}
						patternCounter = 0;
					}
					
					//Now make adjustments as required
					if(doIncrease)
					{
						if(currentNumOfThreads < maxNumberOfThreads)
						{
							currentNumOfThreads = currentNumOfThreads + 1;
						}
						else
						{
							logger.info("Current number of threads is already at maximum number of threads: " + maxNumberOfThreads + 
											". Can not increase number of threads anymore");
						}
					}

					if(doDecrease)
					{
						if(currentNumOfThreads > 1)
						{
							currentNumOfThreads = currentNumOfThreads - 1;
						}
						else
						{
							logger.info("Current number of threads is already at 1. Can not reduce number of threads below 1");
						}
					}

					if(currentNumOfThreads < previousNumberofThreads)
					{
						logger.info("Decreasing number of threads from: " + previousNumberofThreads + " to: " + currentNumOfThreads);
						//Need to suspend some threads
						LoadThread lt = (LoadThread) runningList.get(0);
						lt.suspendThread();
						suspendedList.add(lt);
						runningList.remove(0);
					}
					else if(currentNumOfThreads > previousNumberofThreads)
					{
						logger.info("Increasing number of threads from: " + previousNumberofThreads + " to: " + currentNumOfThreads);
						//Need to resume some threads
						LoadThread lt = (LoadThread) suspendedList.get(0);
						lt.resumeThread();
						runningList.add(lt);
						suspendedList.remove(0);
					}
					
					previousNumberofThreads = currentNumOfThreads;
					//Sleep for a minute then continue the loop
					sleepForTime(extmonstatecheckinterval * 1000 * 60);//convert to milisecond
				}
			}
			catch(Exception e)
			{
				logger.throwing("LoadRunner", "Steady state transaction rate thread management", e);
				logger.severe("Exception in Steady state transaction rate thread management. Can not continue. Exiting...");
				System.exit(1);
			}
		}
		else//Is to control number of threads from dynamic data file
		{
			try
			{
				int currentNumOfThreads = 0;
				int previousNumberofThreads = 0;
				int numOfThreads = 0;
				
				// This holds the last raw value read from the file, including -1, so a pass does
				// any work only when the file's value changes. Starting at 0 means a file that
				// reads 0 at first causes no action.
				int prevCntInFile = 0;
				
				Thread summaryThread = null;
				try
				{
					summaryThread = LoadThread.getSummaryThread();
					logger.info("Started the summary thread");
				}
				catch(Exception e)
				{
					logger.throwing("LoadRunner", "Setup-Main", e);
					logger.severe("Could not start the summary thread");
				}

				LoadBase.exportProperties(false);
				
				Thread plotThread = null;
				try
				{
					plotThread = LoadThread.getPlotThread();
					logger.info("Started the plot thread");
				}
				catch(Exception e)
				{
					logger.throwing("LoadRunner", "Setup-Main", e);
					logger.severe("Could not start the plot thread");
				}
				
				while(LoadBase.canRun())
				{
					numOfThreads = getNumberOfDynamicThreads(dynamicFileName);//If return value is negative then keep same value as before

					if(prevCntInFile != numOfThreads)//Indicates a change
					{
						prevCntInFile = numOfThreads;
						// A -1 means the file could not be read or held a bad or negative number.
						// Running threads are left as they are until the file gives a different
						// value.
						if(numOfThreads < 0)
						{
							currentNumOfThreads = previousNumberofThreads;
							logger.info("Dynamic thread info file check provided negative value. Keeping number of threads to same as previous value: " + currentNumOfThreads);
						}
						else
						{
							if(numOfThreads != previousNumberofThreads)
							{//Number of file has changed
								// Example with max 5 and 3 running: a file value of 8 is clamped
								// to 5, so two threads are resumed. prevCntInFile keeps 8, so
								// later passes that still read 8 do nothing.
								if(numOfThreads > maxNumberOfThreads)
								{//User has increased it so much up that it crosses the maximum value
									//Too high a value and hence need to reset with right value
									logger.info("Dynamic thread info file check provided value new thread count value: " + numOfThreads + 
											" Number of threads can not be more than maximum number of allowed threads: " + maxNumberOfThreads + 
											". Changing value of threads from: " + previousNumberofThreads + " to: " + maxNumberOfThreads);
									numOfThreads = maxNumberOfThreads;
									currentNumOfThreads = numOfThreads;
								}
								else
								{
									currentNumOfThreads = numOfThreads;
									logger.info("Dynamic thread info file check provided value new thread count value: " + currentNumOfThreads + 
												" Changing number of threads from: " + previousNumberofThreads + " to: " + currentNumOfThreads);
								}
								
								//Update the number of threads to current value
								if(currentNumOfThreads > previousNumberofThreads)
								{//Resume threads
									int difference = currentNumOfThreads - previousNumberofThreads;
									
									// Unlike the rate loops, this path moves the whole difference
									// in one pass. The cap at maxNumberOfThreads keeps the number
									// of resumes within the size of suspendedList.
									for(int cnt = 0; cnt < difference; cnt++)
									{
										LoadThread lt = (LoadThread) suspendedList.get(0);
										lt.resumeThread();
										runningList.add(lt);
										suspendedList.remove(0);
									}
								}
								else
								{//Pause threads
									// Threads are suspended from the head of runningList, so the
									// earliest resumed thread is suspended first.
									int difference = previousNumberofThreads - currentNumOfThreads;
									for(int cnt = 0; cnt < difference; cnt++)
									{
										LoadThread lt = (LoadThread) runningList.get(0);
										lt.suspendThread();
										suspendedList.add(lt);
										runningList.remove(0);
									}
								}
								
								previousNumberofThreads = currentNumOfThreads;
							}
						}
					}
					sleepForTime(dynamicInfoCheckInterval);//sleep for the check interval
				}
			}
			catch(Exception e)
			{
				logger.throwing("LoadRunner", "Dynamic thread management", e);
				logger.severe("Exception in dynamic thread management. Can not continue. Exiting...");
				System.exit(1);
			}
		}
	}

	/**
	 * Reads the whole file, trims whitespace and parses it as an int; for example a file holding "
	 * 4\n" gives 4. A read failure, a parse failure or a negative number all give -1, which the
	 * caller treats as keeping the current thread count.
	 */
	private static int getNumberOfDynamicThreads(String fileName)
	{
		int result = -1;
		logger.info("Checking dynamic thread info file...");
		
		try
		{
			String count = StringParseUtility.readFileAsString(fileName).trim();
			result = Integer.parseInt(count);
			if(result < 0)
			{
				throw new Exception("Number of threads can not be negative. Found value: " + result);
			}
		}
		catch(Exception e)
		{
			logger.throwing("LoadRunner", "Getting number of dynamic thread from file: " + fileName, e);
			result = -1;
		}
		
		return result;
	}
	
	/**
	 * Swallowing an interrupt lets the control loops simply go on and check LoadBase.canRun()
	 * again. An interrupt therefore only shortens the current wait and never ends the loop.
	 */
	private static void sleepForTime(long time)
	{
		try
		{
			Thread.sleep(time);
		}
		catch(Exception ex)
		{
			//Interrupted sleep is ignored
		}
	}
}
