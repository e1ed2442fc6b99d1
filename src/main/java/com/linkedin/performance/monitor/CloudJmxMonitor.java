/*
 * Posts a request to a configured JMX URL on a background thread and reports the response. A
 * static initializer runs once when the class loads. It picks the properties bundle named by the
 * cloud.perf.env system property, or the default bundle, then reads the URL and an output mode.
 * These values, the single request object and the optional logger are held in static fields that
 * every thread reads. Each monitorServer call starts a new thread that sends the request, passes
 * the response to processJmxOut, and logs the elapsed time as success or failure.
 */
package com.linkedin.performance.monitor;

import com.meterware.httpunit.PostMethodWebRequest;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;

import java.util.ResourceBundle;
import java.util.logging.Logger;

public class CloudJmxMonitor{
	/**
	 * Built once from _url in the static initializer and reused by every monitoring thread.
	 */
	private static WebRequest _request = null;

	private static String _url = null;

	private static final String _defaultPropertyFileName = "cloudperfregressiontest";
	
	private static Logger _logger = null;

	private static final String _className = "CloudJmxMonitor";
	
	/**
	 * Falls back to 0 when the configured value is missing or not an integer; a value of " 2 " is
	 * trimmed and parsed as 2.
	 */
	private static int _howToProcessJmxOutput = 0;
	
	static
	{
	    ResourceBundle _resource = null;
	    
	    /** The name of the properties file to look up config values **/
	    String baseName = null;
	    
	    try
    	{
	        String resName = System.getProperty("cloud.perf.env");
	   	    // An empty property counts as unset. A value such as perf.properties is cut at its
	   	    // last dot to perf, since ResourceBundle.getBundle expects a base name without
	   	    // extension.
	   	    if ( resName != null && !"".equals(resName) ) {
	   	        /**
	   	         *  If property name ends with ".properties" then remove it
	   	         */
	   	       if (resName.endsWith(".properties")) resName = resName.substring(0, resName.lastIndexOf("."));
	   	       baseName = resName;
	        }
	   	    else
	   	    {
	   	        baseName = _defaultPropertyFileName;
	   	        System.out.println("Could not find System property named cloud.perf.env. Using default property file named cloudperfregressiontest.properties");
	   	    }
    	}
	    catch (Exception e)
	    {
	        baseName = _defaultPropertyFileName;
	        System.out.println("Could not find System property named cloud.perf.env. Using default property file named cloudperfregressiontest.properties");
	    }
	    
		// A missing bundle, or a missing URL key below, throws out of the static initializer, so
		// the class fails to load.
		_resource = ResourceBundle.getBundle(baseName);

		_url = _resource.getString("test.perf.cloud.cloudregressionperftest.jmxurl");
		_request = new PostMethodWebRequest(_url);
		
		try
			{
				_howToProcessJmxOutput = Integer.parseInt(_resource.getString("test.perf.cloud.cloudregressionperftest.processjmxoutputto").trim());
			}
			catch(Exception e)
			{
				e.printStackTrace();
				_howToProcessJmxOutput = 0;
			}

	}

	private static void processJmxOut(WebResponse resp) throws Exception
	{
		//1 = console
		//2 = log
		//0 = do nothing
		if(resp != null)
		{
			if(_howToProcessJmxOutput == 1)
				System.out.println(resp.getText());
			else if(_howToProcessJmxOutput == 2)
				logInfo(resp.getText());
		}
		else
		{
			if(_howToProcessJmxOutput == 1)
				System.out.println("Response is null");
			else if(_howToProcessJmxOutput == 2)
				logInfo("Response is null");
		
		}
	}
	
	/**
	 * Sends a webrequest to monitor Cloud JMX output
	 */
	public void monitorServer()
	{
		// Returns at once; the request runs on its own thread, so calls may overlap, and each call
		// uses a fresh WebConversation.
		Thread thr = new CloudJmxMonitorThread();
		thr.start();
	}

	public static void setLogger(Logger logger)
	{
		_logger = logger;
	}
	
	private static void logInfo(String info)
	{
		// Log output is dropped until setLogger supplies a logger; because the field is static,
		// setting it affects every thread.
		if (_logger != null)
			_logger.info(info);		
	}

	private static class CloudJmxMonitorThread extends Thread
	{
		@Override
		public void run()
		{
			WebResponse response = null;
			long beginTime = -1;
			
			try {
				WebConversation conversation = new WebConversation();
				
				// Timing starts just before the request, so the logged time covers the round trip
				// plus printing and processing the response.
				beginTime = System.currentTimeMillis();
				
				response = conversation.sendRequest(CloudJmxMonitor._request);
				System.out.println("response.getText(): " + response.getText());
				processJmxOut(response);

				// A non-200 status is logged as a failure with its elapsed time rather than
				// thrown.
				if(response.getResponseCode()!=200)
				{
					if (CloudJmxMonitor._logger != null)
					{
						CloudJmxMonitor._logger.warning("CloudJmxMonitor.monitorServer() returned non 200 HTTP code: " + response.getResponseCode());
					}
					logInfo("TIME TAKEN FAILURE MONITOR: CloudJmxMonitor.monitorServer() :" + (System.currentTimeMillis() - beginTime));
				}
				else
				{
					logInfo("TIME TAKEN SUCCESS MONITOR: CloudJmxMonitor.monitorServer() :" + (System.currentTimeMillis() - beginTime));
				}
			}
			catch (Exception e) {
				// Any exception from sending or reading the response lands here; it is logged, not
				// rethrown, so the thread simply ends.
				logInfo("TIME TAKEN FAILURE MONITOR: CloudJmxMonitor.monitorServer() :" + (System.currentTimeMillis() - beginTime));

				if (CloudJmxMonitor._logger != null)
				{
					CloudJmxMonitor._logger.throwing(CloudJmxMonitor._className, "monitorServer", e);
					CloudJmxMonitor._logger.info("Problem in monitoring: " + e.getMessage());
				}
			}
		}
	}
}
