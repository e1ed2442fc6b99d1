package com.linkedin.performance.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;

/**
 * Generic Runtime command executor, blocking and non-blocking
 * It provides interface to interact with commands executed using  java runtime command
 */
public class GenericRuntimeCommandExecutor 
{
	/**
	 * The blocking command thread.
	 */
	private GenericRuntimeBlockingCommandThread	_blockingCommand	= null;
	
	/**
	 * The print output.
	 */
	private static boolean	_printOutput = false;
	
	/** 
	 * set debug to true to print output on screen 
	 *
	 * @param debug true to enable debug output
	 */
	public static void setDebug(boolean debug)
	{
		_printOutput = debug;
	}
	
	/**
	 * Gets the host name.
	 *
	 * @return the host name
	 */
	public static String getHostName()
	{
		// An empty string, not null, is what callers get when the command fails or throws, since
		// every exception is swallowed here.
		String result = "";
		try
		{
			// executeCommand ends each output line with a newline; the name is returned without it.
			String tmp = executeCommand("hostname");
			result = tmp.trim();
		}
		catch(Exception e)
		{
			// ignore
		}
		if(result == null)
		{
			result = "";
		}
		return result;
	}
	
	/**
	 * Execute command.
	 *
	 * @param command the command
	 * @return the string
	 * @throws Exception the exception
	 */
	public static String executeCommand(String command) throws Exception
	{
		// The cast picks the Writer overload; a bare null would be ambiguous against the String[]
		// envVariables overload.
		return executeCommand(command,(Writer)null);
	}

	
	/**
	 * Convert array to str.
	 *
	 * @param strs the strs
	 * @return the string
	 */
	private static String convertArrayToStr(String[] strs)
	{
		// A null array yields null, which string concatenation in the debug and error messages
		// prints as "null".
		if(strs == null)
		{
			return null;
		}
		if(strs.length == 0)
		{
			return "";
		}
		StringBuffer result = new StringBuffer("");
		for(String str : strs)
		{
			// Every element gets a trailing space, so {"ls","-l"} becomes "ls -l " with one extra
			// space at the end.
			result.append(str + " ");
		}
		return result.toString();
	}
	
	/**
	 * Copies a stream to the sink on a background thread until it ends.
	 *
	 * @param in the stream to read
	 * @param sink where the bytes go, or null to discard them
	 * @return the started thread
	 */
	private static Thread drainStream(final InputStream in, final ByteArrayOutputStream sink)
	{
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1)
					{
						if (sink != null)
						{
							sink.write(buf, 0, n);
						}
					}
				}
				catch(Exception e)
				{
					//ignore
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return t;
	}
	
	/**
	 * Execute command.
	 *
	 * @param command the command
	 * @param writer the writer
	 * @return the string
	 * @throws Exception the exception
	 */
	public static String executeCommand(String command, Writer writer) throws Exception
	{
		String result = "";
		if (_printOutput)
		{
			System.out.println("Executing Command: "+command);
		}
		Process proc = null;
		try
		{
			Runtime runtime = Runtime.getRuntime();   
			// A single string is split on whitespace by Runtime.exec with no shell, so quotes and
			// pipes reach the program literally; use the array overload through a shell for those.
			proc = runtime.exec(command);   
			ByteArrayOutputStream errBuf = new ByteArrayOutputStream();
			Thread errThread = drainStream(proc.getErrorStream(), errBuf);
			InputStream inputStream = proc.getInputStream();   
			InputStreamReader isReader = new InputStreamReader(inputStream);  
			BufferedReader br = new BufferedReader(isReader);  
			// write output msgs if specified  
			String line = null;
			// Stdout is read here while stderr is drained on a separate thread, so neither pipe
			// can fill up and block the process before it exits.
			while ((line = br.readLine())!= null) 
			{  
				if (writer != null)
				{
					// Each line is flushed at once so a caller's writer sees output as it arrives,
					// not only at the end.
					writer.write(line+"\n");
					writer.flush();
				}
				if (_printOutput)
				{
					System.out.println(line);
				}

				// Lines are rejoined with "\n" regardless of the platform line ending, so the
				// result always ends in a newline when there was output.
				result+=line+"\n";
			}  
			// check termination  
			if (proc.waitFor() != 0)  
			{
				// On a non-zero exit the collected stdout is discarded and replaced by an
				// "ERROR::<code>" string; callers tell failure apart only by this prefix, since no
				// exception is thrown.
				result = "ERROR::"+proc.exitValue();
				try
				{
					result+=", DETAILS: ";
					// get the error stream of the process and print it  
					errThread.join();
					InputStream er = new ByteArrayInputStream(errBuf.toByteArray());  
					InputStreamReader erReader = new InputStreamReader(er);  
					BufferedReader br1 = new BufferedReader(erReader);  
					String line1 = null;
				
					// write error description for the exit value  
					while ( (line1 = br1.readLine()) != null)  
					{
						// Stderr lines are joined with "; ", so exit 2 with two error lines gives
						// "ERROR::2, DETAILS: a; b; " followed by the command.
						result+=line1+"; ";
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();		
				}
				result+="\nWhile executing command: "+command;
				System.err.println(result);
			}      
		}   
		catch (Exception e)   
		{   
			e.printStackTrace();
			// The exception is rethrown after printing, so callers see launch and I/O failures as
			// exceptions, unlike a non-zero exit.
			throw e;
		}  
		finally
		{
			try
			{
				// If exec itself threw, proc is still null; the resulting NullPointerException is
				// swallowed by this catch so the original exception propagates.
				proc.destroy();
			}
			catch(Exception e)
			{
				//ignore
			}
		}
		return result;
	}   
	
	/**
	 * Execute command.
	 *
	 * @param commands the commands
	 * @return the string
	 * @throws Exception the exception
	 */
	public static String executeCommand(String[] commands) throws Exception
	{
		return executeCommand(commands,(Writer)null);
	}
	
	/**
	 * Execute command.
	 *
	 * @param commands the commands
	 * @param writer the writer
	 * @return the string
	 * @throws Exception the exception
	 */
	public static String executeCommand(String[] commands, Writer writer) throws Exception
	{
		String result = "";
		if (_printOutput)
		{
			System.out.println("Executing Command: "+convertArrayToStr(commands));
		}
		Process proc = null;
		try
		{
			Runtime runtime = Runtime.getRuntime();   
			// The array form passes each element as one argument unsplit, so {"/bin/bash","-c","a
			// | b"} lets the shell handle pipes and quoting.
			proc = runtime.exec(commands);   
			ByteArrayOutputStream errBuf = new ByteArrayOutputStream();
			Thread errThread = drainStream(proc.getErrorStream(), errBuf);
			InputStream inputStream = proc.getInputStream();   
			InputStreamReader isReader = new InputStreamReader(inputStream);  
			BufferedReader br = new BufferedReader(isReader);  
			// write output msgs if specified  
			String line = null;
			while ((line = br.readLine())!= null) 
			{  
				if (writer != null)
				{
					writer.write(line+"\n");
					writer.flush();
				}
				if (_printOutput)
				{
					System.out.println(line);
				}

				result+=line+"\n";
			}  
			// check termination  
			if (proc.waitFor() != 0)  
			{
				result = "ERROR::"+proc.exitValue();
				try
				{
					result+=", DETAILS: ";
					// get the error stream of the process and print it  
					errThread.join();
					InputStream er = new ByteArrayInputStream(errBuf.toByteArray());  
					InputStreamReader erReader = new InputStreamReader(er);  
					BufferedReader br1 = new BufferedReader(erReader);  
					String line1 = null;
					// write error description for the exit value  
					while ( (line1 = br1.readLine()) != null)  
					{
						result+=line1+"; ";
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();		
				}
				result+="\nWhile executing command: "+convertArrayToStr(commands);
				System.err.println(result);
			}      
		}   
		catch (Exception e)   
		{   
			e.printStackTrace();
			throw e;
		}  
		finally
		{
			try
			{
				proc.destroy();
			}
			catch(Exception e)
			{
				//ignore
			}
		}
		return result;
	}         
	
	/**
	 * Execute command.
	 *
	 * @param command the command
	 * @param envVariables the env variables
	 * @return the string
	 * @throws Exception the exception
	 */
	public static String executeCommand(String command, String[] envVariables) throws Exception
	{
		return executeCommand(command,envVariables,null);
	}
	
	/**
	 * Execute command.
	 *
	 * @param command the command
	 * @param envVariables the env variables
	 * @param writer the writer
	 * @return the string
	 * @throws Exception the exception
	 */
	public static String executeCommand(String command, String[] envVariables, Writer writer) throws Exception
	{
		String result = "";
		if (_printOutput)
		{
			System.out.println("Executing Command: "+command);
		}
		Process proc = null;
		try
		{
			Runtime runtime = Runtime.getRuntime();   
			// A null envVariables makes the child inherit this process's environment; a non-null
			// array replaces it entirely, so PATH must be included if needed.
			proc = runtime.exec(command,envVariables);   
			ByteArrayOutputStream errBuf = new ByteArrayOutputStream();
			Thread errThread = drainStream(proc.getErrorStream(), errBuf);
			InputStream inputStream = proc.getInputStream();   
			InputStreamReader isReader = new InputStreamReader(inputStream);  
			BufferedReader br = new BufferedReader(isReader);  
			// write output msgs if specified  
			String line = null;
			while ((line = br.readLine())!= null) 
			{  
				if (writer != null)
				{
					writer.write(line+"\n");
					writer.flush();
				}
				if (_printOutput)
				{
					System.out.println(line);
				}

				result+=line+"\n";
			}  
			// check termination  
			if (proc.waitFor() != 0)  
			{
				result = "ERROR::"+proc.exitValue();
				try
				{
					result+=", DETAILS: ";
				
					// get the error stream of the process and print it  
					errThread.join();
					InputStream er = new ByteArrayInputStream(errBuf.toByteArray());  
					InputStreamReader erReader = new InputStreamReader(er);  
					BufferedReader br1 = new BufferedReader(erReader);  
					String line1 = null;
				
					// write error description for the exit value  
					while ( (line1 = br1.readLine()) != null)  
					{
						result+=line1+"; ";
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();		
				}
				result+="\nWhile executing command: "+command;
				System.err.println(result);
			}      
		}   
		catch (Exception e)   
		{   
			e.printStackTrace();
			throw e;
		}   
		finally
		{
			try
			{
				proc.destroy();
			}
			catch(Exception e)
			{
				//ignore
			}
		}
		return result;
	}  	
	
	/**
	 * Execute command.
	 *
	 * @param commands the commands
	 * @param envVariables the env variables
	 * @return the string
	 * @throws Exception the exception
	 */
	public static String executeCommand(String[] commands, String[] envVariables) throws Exception
	{
		return executeCommand(commands,envVariables,null);
	}
	
	/**
	 * Execute command.
	 *
	 * @param commands the commands
	 * @param envVariables the env variables
	 * @param writer the writer
	 * @return the string
	 * @throws Exception the exception
	 */
	public static String executeCommand(String[] commands, String[] envVariables, Writer writer) throws Exception
	{
		String result = "";
		if (_printOutput)
		{
			System.out.println("Executing Command: "+convertArrayToStr(commands));
		}
		Process proc = null;
		try
		{
			Runtime runtime = Runtime.getRuntime();   
			proc = runtime.exec(commands,envVariables);   
			ByteArrayOutputStream errBuf = new ByteArrayOutputStream();
			Thread errThread = drainStream(proc.getErrorStream(), errBuf);
			InputStream inputStream = proc.getInputStream();   
			InputStreamReader isReader = new InputStreamReader(inputStream);  
			BufferedReader br = new BufferedReader(isReader);  
			// write output msgs if specified  
			String line = null;
			while ((line = br.readLine())!= null) 
			{  
				if (writer != null)
				{
					writer.write(line+"\n");
					writer.flush();
				}
				if (_printOutput)
				{
					System.out.println(line);
				}

				result+=line+"\n";
			}  
			// check termination  
			if (proc.waitFor() != 0)  
			{
				result = "ERROR::"+proc.exitValue();
				try
				{
					result+=", DETAILS: ";
				
					// get the error stream of the process and print it  
					errThread.join();
					InputStream er = new ByteArrayInputStream(errBuf.toByteArray());  
					InputStreamReader erReader = new InputStreamReader(er);  
					BufferedReader br1 = new BufferedReader(erReader);  
					String line1 = null;
				
					// write error description for the exit value  
					while ( (line1 = br1.readLine()) != null)  
					{
						result+=line1+"; ";
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();		
				}
				result+="\nWhile executing command: "+convertArrayToStr(commands);
				System.err.println(result);
			}      
		}   
		catch (Exception e)   
		{   
			e.printStackTrace();
			throw e;
		}   
		finally
		{
			try
			{
				proc.destroy();
			}
			catch(Exception e)
			{
				//ignore
			}
		}
		return result;
	}
	
	/**
	 * Execute blocking command.
	 *
	 * @param commands the commands
	 * @param envVariables the env variables
	 * @param writer the writer
	 * @throws Exception the exception
	 */
	public void executeBlockingCommand(String[] commands, String[] envVariables, Writer writer) throws Exception
	{
		// Only one background command is tracked per instance; starting another while one runs
		// throws instead of orphaning the first thread.
		checkBlockingCommand();
		// The thread constructor starts the thread, so the command is already launching when this
		// returns.
		_blockingCommand = new GenericRuntimeBlockingCommandThread(commands,envVariables,writer);
	}
	
	/**
	 * Execute blocking command.
	 *
	 * @param command the command
	 * @param envVariables the env variables
	 * @param writer the writer
	 * @throws Exception the exception
	 */
	public void executeBlockingCommand(String command, String[] envVariables, Writer writer) throws Exception
	{
		checkBlockingCommand();
		_blockingCommand = new GenericRuntimeBlockingCommandThread(command,envVariables,writer);
	}
	
	/**
	 * Checks if is blocking command running.
	 *
	 * @return true, if is blocking command running
	 */
	public boolean isBlockingCommandRunning()
	{
		// A command that has finished or was stopped reports false here, which lets a new one be
		// started.
		if(_blockingCommand != null && _blockingCommand.isRunning() == true)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Check blocking command.
	 *
	 * @throws Exception the exception
	 */
	private void checkBlockingCommand() throws Exception
	{
		if(isBlockingCommandRunning() == true)
		{
			throw new Exception("Blocking command is running. You must call stopBlockingCommand() before you can execute another command.");
		}
	}
	
	/**
	 * Stop blocking command.
	 */
	public void stopBlockingCommand()
	{
		if(_blockingCommand != null)
		{
			// This only sets a flag checked between output lines; a command that prints nothing
			// stays blocked in readLine until it writes or exits.
			_blockingCommand.stopRunning();
		}
	}
	
	/**
	 * Block for blocking command.
	 */
	public void blockForBlockingCommand()
	{
		if(_blockingCommand != null)
		{
			try
			{
				Thread.sleep(1000);
			} 
			catch (InterruptedException e1) 
			{
				//ignore
			}
			// Polling every five seconds means this can return up to five seconds after the
			// command ends; interrupts are ignored and do not end the wait.
			while(_blockingCommand.isRunning() == true)
			{
				try
				{
					Thread.sleep(5000);
				} catch (InterruptedException e) 
				{
					//ignore
				}
			}
		}
	}
	
	/**
	 * Thread that runs a blocking command and streams its output.
	 */
	public static class GenericRuntimeBlockingCommandThread extends Thread
	{
		
		/** The is running flag; true from construction, so a second command is refused at once. */
		private boolean		_isRunning = true;
		
		/** The _writer. */
		private Writer	_writer = null;
		
		/** The _monitor out. */
		private static boolean _monitorOut = false;
		
		/** The _cmd. */
		private String _cmd = null;
		
		/** The _cmd s. */
		private String[] _cmds = null;
		
		private String[] _envVariables = null;
		
		/** The can run. */
		private boolean canRun = true;
		
		/** The is single command. */
		private boolean isSingleCommand = false;

		/**
		 * Stop running.
		 */
		public void stopRunning()
		{
			// The flag is not volatile, so the worker thread is not guaranteed to see the change
			// promptly.
			canRun = false;
		}
		
		/**
		 * Instantiates a new blocking command thread and starts it.
		 *
		 * @param cmds the cmds
		 * @param envVariables the env variables
		 * @param writer the writer
		 */
		public GenericRuntimeBlockingCommandThread(String[] cmds, String[] envVariables, Writer writer)
		{
			_cmds = cmds;
			_envVariables = envVariables;
			_writer = writer;
			// Starting in the constructor means run() may begin before the caller has stored the
			// reference to this thread.
			start();
		}
		
		/**
		 * Instantiates a new blocking command thread and starts it.
		 *
		 * @param cmd the cmd
		 * @param envVariables the env variables
		 * @param writer the writer
		 */
		public GenericRuntimeBlockingCommandThread(String cmd, String[] envVariables, Writer writer)
		{
			_cmd = cmd;
			_envVariables = envVariables;
			_writer = writer;
			isSingleCommand = true;
			start();
		}
		/**
		 * Runs.
		 */
		@Override
		public void run()
		{
			try
			{
				Runtime runtime = Runtime.getRuntime();
				Process proc = null;
				if(_envVariables != null)
				{
					if(isSingleCommand == true)
					{
						if (_printOutput)
						{
							System.out.println("Executing Command: "+_cmd);
						}
						proc = runtime.exec(_cmd,_envVariables);
					}
					else
					{
						if (_printOutput)
						{
							System.out.println("Executing Command: "+convertArrayToStr(_cmds));
						}
						proc = runtime.exec(_cmds,_envVariables);
					}
				}
				else
				{
					if(isSingleCommand == true)
					{
						if (_printOutput)
						{
							System.out.println("Executing Command: "+_cmd);
						}
						proc = runtime.exec(_cmd);
					}
					else
					{
						if (_printOutput)
						{
							System.out.println("Executing Command: "+convertArrayToStr(_cmds));
						}
						proc = runtime.exec(_cmds);
					}
				}
				drainStream(proc.getErrorStream(), null);
				InputStream inputStream = proc.getInputStream();   
				InputStreamReader isReader = new InputStreamReader(inputStream);  
				BufferedReader br = new BufferedReader(isReader);  
				String line = null;
				// readLine is evaluated before the flag, so after stopRunning one more line is
				// read (and dropped) before the loop ends.
				while ( ((line = br.readLine())!= null) && (canRun == true)) 
				{ 
					// _monitorOut is never set to true here, so with no writer each line is
					// printed through the else branch below.
					if(_monitorOut == true)
					{
						System.out.println(line);
					}
					if(_writer != null)
					{
						_writer.write(line+"\n");
						_writer.flush();
					}
					else if(_monitorOut == false)
					{
						System.out.println(line);
					}
				} 
				try
				{
					// The process is destroyed when output ends or when stopped, which is what
					// ends a long-running remote command such as a periodic monitor.
					proc.destroy();
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Reached after any exception too, so waiters in blockForBlockingCommand always finish
			// once run() ends.
			_isRunning = false;
		}
		
		/**
		 * Checks if is running.
		 *
		 * @return true, if is running
		 */
		public boolean isRunning()
		{
			return _isRunning;
		}
	}
	
	/**
	 * The main method.
	 *
	 * @param args the arguments
	 */
	public static void main(String[] args) 
	{
		String tmp = "ssh tester@perftest.example \"prstat 2\"";
		String[] cmds = new String[3];
		cmds[0] = "/bin/bash";
		cmds[1] = "-c";
		cmds[2] = tmp;
		String[] cmds1 = new String[3];
		cmds1[0] = "ssh";
		cmds1[1] = "tester@perftest.example";
		cmds1[2] = "vmstat 2";
		try
		{
			GenericRuntimeCommandExecutor.setDebug(true);
			System.out.println(GenericRuntimeCommandExecutor.executeCommand("hostname"));
			GenericRuntimeCommandExecutor gr = new GenericRuntimeCommandExecutor();
			// The bash -c form keeps the quoted remote command as one argument; passing the string
			// alone would split it at spaces.
			gr.executeBlockingCommand(cmds,null,null);
			// The monitor runs about six seconds before it is asked to stop.
			Thread.sleep(6000);
			gr.stopBlockingCommand();
			gr.blockForBlockingCommand();
			System.out.println("Done");
			System.out.println(GenericRuntimeCommandExecutor.executeCommand(cmds1));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
