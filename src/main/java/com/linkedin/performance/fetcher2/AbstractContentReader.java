/*
 * Reads text from a URL through a subclass's readSpecific(), optionally bounded by a wall-clock
 * limit. read() takes the larger of the connect and read timeouts. If that value is positive,
 * readSpecific() runs on a new single-thread executor and the caller waits at most that many
 * milliseconds. Otherwise it runs directly on the calling thread. The timeouts and URL are plain
 * fields that must be set before read().
 */
package com.linkedin.performance.fetcher2;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public abstract class AbstractContentReader implements ContentReader
{
  /**
   * -1 means unset; a connect or read timeout that is zero or negative adds no bound of its own in
   * read().
   */
  protected long connectTimeOut = -1;
  protected long readTimeOut = -1;
  protected String url = null;
  protected abstract String readSpecific() throws Exception;
  
  public void setConnectTimeout(long timeout)
  {
    this.connectTimeOut = timeout;
  }

  public long getConnectTimeout()
  {
    return this.connectTimeOut;
  }

  public void setReadTimeout(long timeout)
  {
    this.readTimeOut = timeout;
  }

  public long getReadTimeout()
  {
    return this.readTimeOut;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }
  
  public String getUrl()
  {
    return this.url;
  }
  
  public String read() throws Exception
  {
    // the larger of both timeouts bounds the whole read
    long timeout = this.readTimeOut;
    if(timeout < this.connectTimeOut)
    {
      timeout = this.connectTimeOut;
    }
    // Example: connect 1000000 and read 5000 bound the call at 1000000 ms. If both are -1,
    // readSpecific() runs with no limit.
    if(timeout > 0)
    {
      FutureTask<String> task = new FutureTask<String>(new Callable<String>(){
        public String call() throws Exception
        {
          String text= readSpecific();
          return text;
        }
      });
      String text = null;
      // A new executor is created per call and shut down on both exit paths so its thread can end.
      ExecutorService eservice = Executors.newSingleThreadExecutor();
      eservice.submit(task);
      try
      {
        text = task.get(timeout, TimeUnit.MILLISECONDS);
      }
      catch(Exception e)
      {
        // On timeout, interruption or a failure inside readSpecific(), the worker is interrupted
        // and the exception from get() is rethrown. That is a TimeoutException,
        // InterruptedException or an ExecutionException wrapping the cause.
        task.cancel(true);
        eservice.shutdown();
        throw e;
      }
      eservice.shutdown();
      return text;
    }
    else
    {
      return this.readSpecific();
    }
  }
}
