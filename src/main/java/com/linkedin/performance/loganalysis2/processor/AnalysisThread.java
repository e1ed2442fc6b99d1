/*
 * Worker loop that takes analysis inputs from the processor's data manager until it hands back
 * null or the thread is interrupted. For each input it picks an HTTP or file reader, builds the
 * configured analyzer class through its reflected constructor that takes that reader, and applies
 * the processor's settings. It then runs the analysis with an optional timeout, followed by the
 * post-analysis steps. Local inputs may then be queued for deletion, and the total size and
 * elapsed time are logged. A failure on one input is logged, and the loop moves on to the next.
 */
package com.linkedin.performance.loganalysis2.processor;

import com.linkedin.performance.loganalysis.FileCleanerThread;
import com.linkedin.performance.loganalysis2.FileDataReader;
import com.linkedin.performance.loganalysis2.HttpDataReader;
import com.linkedin.performance.loganalysis2.LogAnalyzer;
import com.linkedin.performance.loganalysis2.LogDataReader;
import com.linkedin.util.FileInformation;
import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Thread for analyzing files
 */
public class AnalysisThread implements Runnable
{
	private static final Log LOG = LogFactory.getLog(AnalysisThread.class);
	private LogProcessor processor = null;
	private String analysisClassName = null;
	public static final String DATAREADER_CLASS = "com.linkedin.performance.loganalysis2.LogDataReader";
	/**
	 * Resolved once at class load; analyzer classes must declare a public constructor taking
	 * exactly this type for the lookup in run() to succeed.
	 */
	private static Class readerClass = null;
	
	static
	{
		try
		{
			readerClass = Class.forName(DATAREADER_CLASS);
		} catch (ClassNotFoundException e)
		{
			LOG.error(e.getMessage());
		}
	}
	
	public AnalysisThread(LogProcessor processor)
	{
		this.processor = processor;
		analysisClassName = processor.getAnalysisClass();
	}
    
	/**
	 * Runs the analyzer, optionally bounded by a timeout
	 * @param analyzer
	 * @param timeoutInMs specifies the timeout. If timeout <= 0, it uses the default behavior
	 * @throws Exception
	 */
    public void analyzeFile(final LogAnalyzer analyzer, long timeoutInMs)throws Exception
    {
    	FutureTask<String> future = new FutureTask<String>(new Callable<String>()
	    {
	      @Override
	      public String call() throws Exception
	      {
	  		  analyzer.process();
	  		  return "Success";
	      }
	    });
	    
	    // With a timeout, the work runs on a fresh single-thread executor and the caller waits at
	    // most timeoutInMs; a timeout raises TimeoutException, while a failure inside process()
	    // arrives wrapped in ExecutionException.
	    if(timeoutInMs > 0)
	    {
	    	ExecutorService executor = Executors.newSingleThreadExecutor();
	    	executor.submit(future);
	    	try
	    	{
	    		future.get(timeoutInMs, TimeUnit.MILLISECONDS);
	    	} catch(Exception e)
	    	{
	    		// cancel(true) interrupts the worker, and shutting the executor down lets its
	    		// thread end; the exception is then rethrown to run().
	    		future.cancel(true);
	    		executor.shutdown();
	    		throw e;
	    	}
	    	executor.shutdown();
	    } else
	    {
	      // Without a timeout, process() runs on this thread and its exceptions pass through
	      // unwrapped.
	      analyzer.process();
	    }
    }
	
	@Override
	public void run()
	{
		boolean keepRunning = true;
		while( keepRunning && !Thread.currentThread().isInterrupted() )
		{
			boolean canDelete = false;
			long time1 = System.currentTimeMillis();
			String iFileName = null;
			AnalysisInputData inputData = null;
			ProcessingDetails processingDetails = null;
			
			try
			{
				inputData = (AnalysisInputData)processor.getDataManager().nextOnceOnly(); 
				List<String> iFiles = null;
				// A null input means there is no more work, which ends the loop after this pass.
				if(inputData == null)
				{
					keepRunning = false;
				}
				
				if(keepRunning)
				{
					iFileName = inputData.getAllInputFileName();					
					
					List<FileInformation> fileInfos = inputData.getFiles();
					iFiles = new ArrayList<String>();
					// Null entries and blank names are dropped and the rest trimmed; this list is
					// used only for deletion.
					for(FileInformation fi : fileInfos)
					{
						if(fi != null)
						{
							String name = fi.getName();
							if(!StringParseUtility.isEmptyOrNull(name))
							{
								iFiles.add(name.trim());
							}
						}
					}
					processor.logMessage("Processing files: " + iFileName);
					Class analysisClass = Class.forName(analysisClassName);
					
					// Get the constructor for the analyzer
					Constructor constructor = analysisClass.getConstructor(new Class[] 
					{ readerClass });
					LogDataReader reader = null;
					if(inputData.isHttpType())
					{
						reader = new HttpDataReader(inputData.getFiles());
					} else
					{
						reader = new FileDataReader(inputData.getFiles());
					}
					LogAnalyzer analyzer = (LogAnalyzer)constructor.newInstance(new Object[]
					{ reader });

					processor.applySettings(analyzer, inputData);
					processor.incrementNumberOfFilesProcessed();
					
					// Process request
					long timeout = analyzer.getTimeout();
					// Processing details are attached before the analysis runs, so a timeout can
					// still report them through addTimedOutDetails.
					processingDetails = analyzer.getProcessingDetails();
					inputData.setFileDetails(processingDetails);
					
					long start = System.currentTimeMillis();					
					analyzeFile(analyzer, timeout);					
					long total = System.currentTimeMillis() - start;
					LOG.debug("AnalysisThread: time to execute analyzeFile: " + total + " ms");
					
					start = System.currentTimeMillis();
					processor.applyPostAnalysisSteps(analyzer, inputData);					
					total = System.currentTimeMillis() - start;
					LOG.debug("AnalysisThread: time to execute processor.applyPostAnalysisSteps: " + total + " ms");
					
					// HTTP inputs are never deleted; local files are deleted only when both the
					// processor and the analyzer allow it.
					if(inputData.isHttpType())
					{
						canDelete = false;
					} else
					{
						canDelete = processor.isDeleteFileAfterProcessing() && analyzer.isCleanable();
					}
					
					if(canDelete)
					{
						if(iFiles != null)
						{
							new FileCleanerThread(iFiles);
						} else
						{
							LOG.info("iFiles is null");
						}
					}
					
					long totalSize = 0;
					
					if(iFileName != null)
					{
						// The size is summed over the comma-joined names after trimming, so
						// "a.log, b.log" gives a.log and b.log; File.length returns 0 for a name
						// that is not an existing file.
						String[] t = iFileName.split(",");
						for(String tx :t)
						{
							tx = tx.trim();
							File ix = new File(tx);
							totalSize += ix.length();
						}
					}
					
					String logMsg = analyzer.getClass().getSimpleName() + " processed " + iFileName + " (" + totalSize + " bytes) in " + (System.currentTimeMillis() - time1) + " ms";
					processor.logMessage(logMsg);
					LOG.info(logMsg);
				}
			} catch(Exception e)
			{
				// iFileName and processingDetails may still be null if the failure came before
				// they were set.
				if(e instanceof TimeoutException)
				{
					processor.logMessage("TIMEOUT in processing file : " + iFileName);
					LOG.warn("TIMEOUT in processing file : " + iFileName);
					processor.addTimedOutDetails(processingDetails);
				} else
				{
					processor.logMessage("EXCEPTION in processing file : " + iFileName);
					processor.logException("", "run", e);
					LOG.error("EXCEPTION in processing file : " + iFileName);
					LOG.error(e.getMessage());
				}
			}
		}
	}
}
