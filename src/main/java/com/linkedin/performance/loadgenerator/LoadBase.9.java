package com.linkedin.performance.loadgenerator;
import java.io.File;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.logging.Logger;

/**
 * Base of the load threads. It also has utility methods that can be used to get different
 * statistics about the running threads.
 */
public class LoadBase extends Thread
{
  private static ThreadGroup _threadGroup;
  protected static Logger perfLogger;
  /**
   * Run start, used only for the total runtime in the summary.
   */
  private static final long   _startTime;
  /**
   * Shared by all snapshots. Rows are written by the summary thread only.
   */
  private static Writer _writer;
  private static double _overallTransPerMin;
  private static File _outputFile;
  /**
   * The class is instantiated fresh for each post processing call. The method is invoked on that
   * new instance.
   */
  protected static Class postProcessorClass;
  protected static Method postProcessorMethod;

  private static boolean      _forceQuit;
  private static int          _timeToWaitInSecBeforeKill;
  private static boolean      _doPostProcessing;
  /**
   * Guards the post processing so the forced and normal shutdown paths cannot both run it.
   */
  private static boolean      _postProcessedAlready;

  /**
   * Plain-text copy of the summary lines, one per line, built during shutdown.
   */
  private static String _summaryInfo;
  
  /**
   * A separate thread that computes and reports different summary stats including the number
   * of successful and failure executions per functionality and their avg time
   * @see PerformanceManager
   */

  private static class LoadSummaryThread extends Thread
  {
    /**
     * Cumulative totals as of the last snapshot, indexed by functionality. They are subtracted
     * from the current totals to get per-interval figures.
     */
    private static double[] _successHistoryTimers;
    private static long[] _successHistoryCounters;
    private static long[] _failureHistoryCounters;
    private static double[] _failureHistoryTimers;
    /**
     * Scratch copies of the live totals, taken once per snapshot so every figure in a row comes
     * from the same reading.
     */
    private static double[] currSuccessTimers;
    private static double[] currFailureTimers;
    private static long[] currSuccessCounters;
    private static long[] currFailureCounters;
    private static long _prevTotExecCount;
    private static long _prevTotFailCount;
    private static int _numFunctionalities;
    private static long _prevNumberOfTransactions;
    private static long _avgTimeIntervalInMin;
    private static long _avgTimeIntervalInMillis;
    private static PerformanceManager _summaryPerfManager;
    private static long _currentSummaryTimeInMin;
    private static double _transHistoryTime;
    /**
     * Set as soon as run starts, before any snapshot is taken.
     */
    private static boolean _hasRun;
    private static boolean _canProgKeepRunning;

    public void run()
    {
      _hasRun = true;
      long timeCounter = 0;
      boolean justTookSnapShot = false;
      // Rounds of 5 s per snapshot, e.g. a 60000 ms interval gives 12. The interval must be at
      // least 5000 ms: a smaller one makes this 0, and the modulo below then throws
      // ArithmeticException.
      long numberOfTimeBeforeSnap = _avgTimeIntervalInMillis / 5000;
      long snapShotCounter = 0;
	  while (true)
      {
			String results = null;
			long sleepTime = 5000; // To be calculated in the case that we have taken a snap shot
			// timeCounter starts at 0, so the first pass always takes a snapshot. That first row
			// is the baseline stamped at minute 0.
			if (timeCounter % numberOfTimeBeforeSnap == 0)
			{
				// Reset the counter for the new Diff
				_summaryPerfManager.resetTime();
	
		        // Only the first _numFunctionalities entries are copied. The source arrays must be
		        // at least that long.
		        System.arraycopy(LoadBase.getSuccessTimers(), 0, currSuccessTimers, 0,
		                         _numFunctionalities);
		        System.arraycopy(LoadBase.getSuccessCounters(), 0, currSuccessCounters, 0,
		                         _numFunctionalities);
		        System.arraycopy(LoadBase.getFailureTimers(), 0, currFailureTimers, 0,
		                         _numFunctionalities);
		        System.arraycopy(LoadBase.getFailureCounters(), 0, currFailureCounters, 0,
		                         _numFunctionalities);

		        // Counts are read one after another without a lock, so a row may mix values from
		        // slightly different moments.
		        long currNumOfThreads = LoadBase.getCurrentNumberOfRunningThreads();
		        long currErrorCnts = LoadBase.getFailCasesCount();
		        long currNumOfTransactions = LoadBase.getNumberOfTotalTransactions();
		        long currTotalExecs = LoadBase.getTotalExecution();
		        double currentTransTime = LoadBase.getTransactionTime();
		        // Cumulative transaction time minus the total at the last snapshot. Dividing by
		        // the transaction delta gives milliseconds per transaction.
		        double transTime = (currentTransTime - _transHistoryTime);
		        long transDifference = (currNumOfTransactions - _prevNumberOfTransactions);
		        double transPerMin = -1, avgTransTime = -1;
		        // With no new transactions the rate and average are reported as 0 instead of
		        // dividing by zero.
		        if (transDifference == 0)
		        {
		          transPerMin = 0;
		          avgTransTime = 0;
		        }
		        else
		        {
		          // Rates divide by the configured interval, not the measured elapsed time. A slow
		          // round therefore shows the full interval's worth of minutes.
		          transPerMin = (currNumOfTransactions - _prevNumberOfTransactions) / (double)_avgTimeIntervalInMin;
	  
		          // Dont convert to minutes as this cancels out.
		          avgTransTime = transTime / transDifference;
		        }
  
		        _overallTransPerMin = transPerMin;
		        
		        double totalExecPerMin = (currTotalExecs - _prevTotExecCount) / (double)_avgTimeIntervalInMin;
	  
		        double totalErrPerMin = (currErrorCnts - _prevTotFailCount) / (double)_avgTimeIntervalInMin;
	  
		        double[] diffSuccessTimers = diffArrays(_successHistoryTimers, currSuccessTimers);
		        double[] diffFailureTimers = diffArrays(_failureHistoryTimers, currFailureTimers);
		        long[] diffSuccessCounters = diffArrays(_successHistoryCounters, currSuccessCounters);
		        long[] diffFailureCounters = diffArrays(_failureHistoryCounters, currFailureCounters);
	  
		        // Row stamp in minutes. With a 1 minute interval, rows read 0, 1, 2, ... because
		        // the counter is bumped only after the row is built.
		        _currentSummaryTimeInMin = snapShotCounter * _avgTimeIntervalInMin;
		         results = PerformanceManager.truncateNumber(_currentSummaryTimeInMin) + "\t" // (min)
		                        + currNumOfThreads + "\t" // (number)
		                        + PerformanceManager.truncateNumber(transPerMin) + "\t" // (per min)
		                        + PerformanceManager.truncateNumber(totalExecPerMin) + "\t" // (per min)
		                        + PerformanceManager.truncateNumber(avgTransTime) + "\t" // (in ms.)
		                        + PerformanceManager.truncateNumber(totalErrPerMin) + "\t"; // (per min)
		        for (int i = 0; i < diffSuccessTimers.length; i++)
		        {
		          // A functionality with no completions in this interval prints 0.0 rather than
		          // dividing by a zero count.
		          if ((diffSuccessCounters[i] == 0) || (diffSuccessTimers[i] == 0.0))
		          {
		            results += "0.0" + "\t";
		          }
		          else
		          {
		            double avgSuccTime = diffSuccessTimers[i] / diffSuccessCounters[i]; // (in ms.)
		            results += PerformanceManager.truncateNumber(avgSuccTime) + "\t";
		          }
		          double succPerMin = diffSuccessCounters[i] / (double)_avgTimeIntervalInMin;
		          results += PerformanceManager.truncateNumber(succPerMin) + "\t";

		          if ((diffFailureCounters[i] == 0) || (diffFailureTimers[i] == 0.0))
		          {
		            results += "0.0" + "\t";
		          }
		          else
		          {
		            double avgFailTime = diffFailureTimers[i] / diffFailureCounters[i];
		            results += PerformanceManager.truncateNumber(avgFailTime) + "\t";
		          }
		          double failPerMin = diffFailureCounters[i] / (double)_avgTimeIntervalInMin;
		          results += PerformanceManager.truncateNumber(failPerMin) + "\t";
		        }
		        results += "\n";
		        try
		        {
		        	_writer.write(results);
		        	// Each row is flushed at once, so the file stays complete even when the run
		        	// later ends through System.exit.
		        	_writer.flush();
		        }
		        catch (Exception e)
		        {
		        	// A failed write is only logged. The history below still advances, so that
		        	// interval's row is lost rather than merged into the next.
		        	perfLogger.throwing("LoadSummaryThread", "Run-Thread Write", e);
		        	perfLogger.severe("Exception in writing to file");
		        }
	
		        // The history must be updated only after the row is built, since every difference
		        // above is taken against these previous totals.
		        _prevNumberOfTransactions = currNumOfTransactions;
		        _prevTotFailCount = currErrorCnts;
		        _prevTotExecCount = currTotalExecs;
		        _transHistoryTime = currentTransTime;
	
		        System.arraycopy(currSuccessTimers, 0, _successHistoryTimers, 0,
		                         _numFunctionalities);
		        System.arraycopy(currFailureTimers, 0, _failureHistoryTimers, 0,
		                         _numFunctionalities);
		        System.arraycopy(currSuccessCounters, 0, _successHistoryCounters, 0,
		                         _numFunctionalities);
		        System.arraycopy(currFailureCounters, 0, _failureHistoryCounters, 0,
		                         _numFunctionalities);
		        
		        snapShotCounter++;
		        
				// resetTime at the top of the snapshot marks the start, so the work of building
				// the row is subtracted from the 5 s step. A snapshot that ran past 5 s gives a
				// negative sleepTime, and the sleep is skipped.
				long extraTime = _summaryPerfManager.getTimeInMillis();
				sleepTime = (5000 -( extraTime));
				justTookSnapShot = true;
				// Snapshot rounds advance the counter here, so the sleep path must not count them
				// again.
				timeCounter++;
			}
			else
			{
				justTookSnapShot = false;
			}
		      //
			// Do this only when not running anymore
			//

			if (canRun() || LoadThreadController.isControllerThreadRunning())
			{
				// We are still running so we need to take the step asleep
				try
				{
					if (sleepTime > 0) Thread.sleep(sleepTime);
					// A round that took a snap shot has already advanced the count
					if (!justTookSnapShot)
					{
						timeCounter++;
					}
				}
				catch (Exception e)
				{
					perfLogger.throwing("LoadSummaryThread", "Run-Thread Sleep", e);
					perfLogger.severe("This should have never happened. Exception in Sleeping thread");
					// An interrupted sleep still counts as a round, so snapshot spacing is kept by
					// count, not by wall time.
					timeCounter++;
				}
			}
			else
			{
				//
				// No long running so we need to check some things.
				//
				// This is to avoid missing the last snap shots (if possible)
				long numberOfRounds = timeCounter % numberOfTimeBeforeSnap;
				// Minutes since the last snapshot. For example, 3 rounds gives 5000 * 3 / 60000.0
				// = 0.25 min. The 60000.0 keeps the division in floating point.
				double unreportedTimeInMin = 5000 * numberOfRounds / 60000.0;

				// When the stop lands exactly on a snapshot boundary there is no partial interval
				// to compute.
				if (numberOfRounds > 0)
				{
			        System.arraycopy(LoadBase.getSuccessTimers(), 0, currSuccessTimers, 0,
			                         _numFunctionalities);
			        System.arraycopy(LoadBase.getSuccessCounters(), 0, currSuccessCounters, 0,
			                         _numFunctionalities);
			        System.arraycopy(LoadBase.getFailureTimers(), 0, currFailureTimers, 0,
			                         _numFunctionalities);
			        System.arraycopy(LoadBase.getFailureCounters(), 0, currFailureCounters, 0,
			                         _numFunctionalities);

			        long currNumOfThreads = LoadBase.getCurrentNumberOfRunningThreads();
			        long currErrorCnts = LoadBase.getFailCasesCount();
			        long currNumOfTransactions = LoadBase.getNumberOfTotalTransactions();
			        long currTotalExecs = LoadBase.getTotalExecution();
			        double currentTransTime = LoadBase.getTransactionTime();
			        double transTime = (currentTransTime - _transHistoryTime);
			        long transDifference = (currNumOfTransactions - _prevNumberOfTransactions);
			        double transPerMin = -1, avgTransTime = -1;
			        if (transDifference == 0)
			        {
			          transPerMin = 0;
			          avgTransTime = 0;
			        }
			        else
			        {
			          transPerMin = (currNumOfTransactions - _prevNumberOfTransactions) / unreportedTimeInMin;
		  
			          // Dont convert to minutes as this cancels out.
			          avgTransTime = transTime / transDifference;
			        }
	  
			        double totalExecPerMin = (currTotalExecs - _prevTotExecCount) / unreportedTimeInMin;
	  
			        double totalErrPerMin = (currErrorCnts - _prevTotFailCount) / unreportedTimeInMin;
	  
			        double[] diffSuccessTimers = diffArrays(_successHistoryTimers, currSuccessTimers);
			        double[] diffFailureTimers = diffArrays(_failureHistoryTimers, currFailureTimers);
			        long[] diffSuccessCounters = diffArrays(_successHistoryCounters, currSuccessCounters);
			        long[] diffFailureCounters = diffArrays(_failureHistoryCounters, currFailureCounters);
	  
			        // We add to the total the last report read.
			        _currentSummaryTimeInMin = (long) ((snapShotCounter - 1) * _avgTimeIntervalInMin + unreportedTimeInMin);
			        
			        results = PerformanceManager.truncateNumber(_currentSummaryTimeInMin) + "\t" // (min)
			                        + currNumOfThreads + "\t" // (number)
			                        + PerformanceManager.truncateNumber(transPerMin) + "\t" // (per min)
			                        + PerformanceManager.truncateNumber(totalExecPerMin) + "\t" // (per min)
			                        + PerformanceManager.truncateNumber(avgTransTime) + "\t" // (in ms.)
			                        + PerformanceManager.truncateNumber(totalErrPerMin) + "\t"; // (per min)
			        for (int i = 0; i < diffSuccessTimers.length; i++)
			        {
			          if ((diffSuccessCounters[i] == 0) || (diffSuccessTimers[i] == 0.0))
			          {
			            results += "0.0" + "\t";
			          }
			          else
			          {
			            double avgSuccTime = diffSuccessTimers[i] / diffSuccessCounters[i]; // (in ms.)
			            results += PerformanceManager.truncateNumber(avgSuccTime) + "\t";
			          }
			          double succPerMin = diffSuccessCounters[i] / unreportedTimeInMin;
			          results += PerformanceManager.truncateNumber(succPerMin) + "\t";

			          if ((diffFailureCounters[i] == 0) || (diffFailureTimers[i] == 0.0))
			          {
			            results += "0.0" + "\t";
			          }
			          else
			          {
			            double avgFailTime = diffFailureTimers[i] / diffFailureCounters[i];
			            results += PerformanceManager.truncateNumber(avgFailTime) + "\t";
			          }
			          double failPerMin = diffFailureCounters[i] / unreportedTimeInMin;
			          results += PerformanceManager.truncateNumber(failPerMin) + "\t";
			        }
			        results += "\n";
				}

				// Wait till all threads are done before we write the summary.

				long numberOfRunningThreads = _threadGroup.activeCount();
				// waitTime is only read when _forceQuit is set. Without it, the loop below waits
				// as long as any thread in the group is alive.
				long waitTime = -1;
				if (_forceQuit) waitTime = _timeToWaitInSecBeforeKill * 1000;
	            long currTime = System.currentTimeMillis();

	            while (numberOfRunningThreads > 0)
				{
					try
					{
						Thread.sleep(1000);
						
						// Once the grace period has passed, the summary is written and the JVM
						// exits while load threads may still be running.
						if (_forceQuit && ((System.currentTimeMillis() - currTime) >= waitTime))
						{
							long finalTimeInMillis = System.currentTimeMillis();

							perfLogger.info("***********************************************************");
							perfLogger.info("SUMMARY:");
							perfLogger.info("***********************************************************");
							// This path appends to _summaryInfo, which may not have been set yet.
							// The normal path below starts it afresh.
							if ( _summaryInfo == null ) _summaryInfo = "";
							perfLogger.info("TOTAL TRANSACTIONS: " + getNumberOfTotalTransactions());
							_summaryInfo += "TOTAL TRANSACTIONS: " + getNumberOfTotalTransactions() + "\n";
							perfLogger.info("TOTAL EXECUTIONS: " + getTotalExecution());
							_summaryInfo += "TOTAL EXECUTIONS: " + getTotalExecution() + "\n";
							perfLogger.info("TOTAL SUCCESSFUL EXECUTIONS: " + getPassCasesCount());
							_summaryInfo += "TOTAL SUCCESSFUL EXECUTIONS: " + getPassCasesCount() + "\n";
							perfLogger.info("TOTAL FAILED EXECUTIONS: " + getFailCasesCount());
							_summaryInfo += "TOTAL FAILED EXECUTIONS: " + getFailCasesCount() + "\n";

							System.out.println("***********************************************************");
							System.out.println("SUMMARY:");
							System.out.println("***********************************************************");
							System.out.println("TOTAL TRANSACTIONS: " + getNumberOfTotalTransactions());
							System.out.println("TOTAL EXECUTIONS: " + getTotalExecution());
							System.out.println("TOTAL SUCCESSFUL EXECUTIONS: " + getPassCasesCount());
							System.out.println("TOTAL FAILED EXECUTIONS: " + getFailCasesCount());
					
							double finalExecTime = (finalTimeInMillis - _startTime) / 60000.0;
							perfLogger.info("TOTAL RUNTIME IN MINS: " + PerformanceManager.truncateNumber(finalExecTime));
							_summaryInfo += "TOTAL RUNTIME IN MINS: " + PerformanceManager.truncateNumber(finalExecTime) + "\n";

							perfLogger.info("INTERVAL FOR AVERAGE TIME CAPTURE IN MINS: " + getIntervalBetweenSnapShots());
							perfLogger.info("***********************************************************");
							
							System.out.println("TOTAL RUNTIME IN MINS: " + PerformanceManager.truncateNumber(finalExecTime));
							System.out.println("INTERVAL FOR AVERAGE TIME CAPTURE IN MINS: " + getIntervalBetweenSnapShots());
							System.out.println("***********************************************************");

							plotData(_outputFile);
						
			    	        perfLogger.info("Checking if _postProcessedAlready 1...: " + _postProcessedAlready);
			    	        if ( _doPostProcessing && !_postProcessedAlready )
			    	        {
			    	        	ServerHealthMonitorThread.stopMonitors();

			    	        	perfLogger.info("Post processing 1...");

			    	        	// The flag is set before invoking, so post processing runs at most
			    	        	// once even if the call throws.
			    	        	_postProcessedAlready = true;
			    	        	
			    	        	try
			    	        	{
			    	        		// Needs an accessible no-arg constructor. The method is
			    	        		// invoked with null args, which Method.invoke accepts for a
			    	        		// method with no parameters.
			    	        		Object implementingObject = postProcessorClass.newInstance();

			    	        		perfLogger.info("implementingObject: " + implementingObject);
			    	        		perfLogger.info("postProcessorMethod: " + postProcessorMethod);
			    	        		// void invoked methods return null
			    	        		postProcessorMethod.invoke(implementingObject, (Object[]) null);

			    	        		perfLogger.info("Done Post processing 1...");
			    	        		
			    	        	}
			    	        	catch (Exception ex)
			    	        	{
			    	        		ex.printStackTrace();
			    	        		perfLogger.throwing("LoadSummaryThread", "Run", ex);
			    	        	}
			    	        }
			    	        	
			    	        perfLogger.info("Exiting 1....");
			    	        
			    	        // Ends the whole JVM, so nothing after this point in the run loop
			    	        // executes on the forced path.
			    	        System.exit(0);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						perfLogger.throwing("LoadSummaryThread", "Run-Thread Sleep", e);
						perfLogger.severe("This should have never happened. Exception in Sleeping thread");
					}

					numberOfRunningThreads = _threadGroup.activeCount();
				}

				long finalTimeInMillis = System.currentTimeMillis();

				perfLogger.info("***********************************************************");
				perfLogger.info("SUMMARY:");
				perfLogger.info("***********************************************************");
				_summaryInfo = "";
				perfLogger.info("TOTAL TRANSACTIONS: " + getNumberOfTotalTransactions());
				_summaryInfo += "TOTAL TRANSACTIONS: " + getNumberOfTotalTransactions() + "\n";
				perfLogger.info("TOTAL EXECUTIONS: " + getTotalExecution());
				_summaryInfo += "TOTAL EXECUTIONS: " + getTotalExecution() + "\n";
				perfLogger.info("TOTAL SUCCESSFUL EXECUTIONS: " + getPassCasesCount());
				_summaryInfo += "TOTAL SUCCESSFUL EXECUTIONS: " + getPassCasesCount() + "\n";
				perfLogger.info("TOTAL FAILED EXECUTIONS: " + getFailCasesCount());

				System.out.println("***********************************************************");
				System.out.println("SUMMARY:");
				System.out.println("***********************************************************");
				System.out.println("TOTAL TRANSACTIONS: " + getNumberOfTotalTransactions());
				System.out.println("TOTAL EXECUTIONS: " + getTotalExecution());
				System.out.println("TOTAL SUCCESSFUL EXECUTIONS: " + getPassCasesCount());
				System.out.println("TOTAL FAILED EXECUTIONS: " + getFailCasesCount());

				_summaryInfo += "TOTAL FAILED EXECUTIONS: " + getFailCasesCount() + "\n";
				
				double finalExecTime = (finalTimeInMillis - _startTime) / 60000.0;
				perfLogger.info("TOTAL RUNTIME IN MINS: " + PerformanceManager.truncateNumber(finalExecTime));
				_summaryInfo += "TOTAL RUNTIME IN MINS: " + PerformanceManager.truncateNumber(finalExecTime) + "\n";
				perfLogger.info("INTERVAL FOR AVERAGE TIME CAPTURE IN MINS: " + getIntervalBetweenSnapShots());
				perfLogger.info("***********************************************************");
				
				System.out.println("TOTAL RUNTIME IN MINS: " + PerformanceManager.truncateNumber(finalExecTime));
				System.out.println("INTERVAL FOR AVERAGE TIME CAPTURE IN MINS: " + getIntervalBetweenSnapShots());
				System.out.println("***********************************************************");

				plotData(_outputFile);

				perfLogger.info("Checking if _postProcessedAlready 2...: " + _postProcessedAlready);
				if ( _doPostProcessing && !_postProcessedAlready )
				{
					ServerHealthMonitorThread.stopMonitors();
					
					perfLogger.info("Post Processing 2...");

					_postProcessedAlready = true;
					
					try
					{
						Object implementingObject = postProcessorClass.newInstance();
			    		// void invoked methods return null
						postProcessorMethod.invoke( implementingObject, (Object[])null);
					}
					catch (Exception ex)
					{
						perfLogger.throwing("LoadSummaryThread", "Run", ex);
					}
				}

	            // Marks the program as done only after the summary and post processing are
	            // finished.
	            _canProgKeepRunning = false;
				
				perfLogger.info("Checking if _postProcessedAlready 3...: " + _postProcessedAlready);
				if ( _doPostProcessing && !_postProcessedAlready )
				{
					ServerHealthMonitorThread.stopMonitors();
					
					perfLogger.info("Post Processing 3...");

					_postProcessedAlready = true;
					
					try
					{
						Object implementingObject = postProcessorClass.newInstance();
			    		// void invoked methods return null
						postProcessorMethod.invoke( implementingObject, (Object[])null);
					}
					catch (Exception ex)
					{
						perfLogger.throwing("LoadSummaryThread", "Run", ex);
					}
				}
	        
				// Without forced quit the thread simply returns and leaves JVM shutdown to the
				// remaining threads.
				if ( _forceQuit )
				{
					perfLogger.info("Exiting 3....");
					System.exit(0);
				}

				return;
			}
        }
      }
    
    /**
     * Returns current minus previous per index. The length is taken from the first array, so the
     * second must be at least as long.
     */
    private static long[] diffArrays(long[] firstArray, long[] secondArray)
    {
    	long[] result = new long[firstArray.length];
    	for (int i = 0; i < firstArray.length; i++)
    	{
    		result[i] = secondArray[i] - firstArray[i];
    	}

    	return result;
    }
    private static double[] diffArrays(double[] firstArray, double[] secondArray)
	{
		double[] result = new double[firstArray.length];
	
		for (int i = 0; i < firstArray.length; i++)
		{
			result[i] = secondArray[i] - firstArray[i];
		}
	
		return result;
	}
    
  }

  /**
   * Captures ServerInfo parameters
   */

  private static class ServerInfo
  {
    private String _serHost  = null;
    private String _serUser  = null;
    private String _serCmd   = null;
    private String _serPasswd = null;
    /**
     * -1 is the value until the constructor assigns the given port.
     */
    private int _serPort = -1;
    
    /**
     * The argument order is host, user, passwd, cmd, port, which differs from the order toString
     * prints.
     */
    public ServerInfo(String host, String user, String passwd, String cmd, int port)
    {
      _serHost = host;
      _serUser = user;
      _serPasswd = passwd;
      _serCmd = cmd;
      _serPort = port;
      // Printing here echoes the settings once at construction. toString masks the password.
      System.out.println(toString());
    }
    public String getHost()
    {
      return _serHost;
    }

    public String getUser()
    {
      return _serUser;
    }

    public String getPassword()
    {
      return _serPasswd;
    }
    
    public String getCommand()
    {
      return _serCmd;
    }
    
    public int getPort()
    {
      return _serPort;
    }

    public String toString()
    {
      // The password is masked so it never reaches the console or logs
      return "Host: " + _serHost + ", User: " + _serUser + ", Port: " + _serPort + ", Password: " + (_serPasswd == null ? "null" : "****") + ", Command: " + _serCmd;
    }
  }
}
