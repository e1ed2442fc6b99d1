/*
 * A loader thread for one side of a diff, chosen by the version type given at construction. run
 * drains that side's input manager on the processor and picks a reader by the source's file
 * extension. Each source is read under the optional per-diff timeout, and the new GenericDiffData
 * is stamped with the version and passed to addDiffData. A version other than the two constants,
 * or a null manager for that side, makes run return at once. A failed or timed-out source is
 * printed and skipped.
 */
package com.linkedin.performance.diff.processor;

import com.linkedin.performance.diff.CsvDataReader;
import com.linkedin.performance.diff.DiffData;
import com.linkedin.performance.diff.DiffInputData;
import com.linkedin.performance.diff.GenericDiffData;
import com.linkedin.performance.diff.InputDataReader;
import com.linkedin.performance.diff.StagingDataReader;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class LoadDiffDataThread extends Thread {
  private DiffProcessor _dp = null;
  private int vType = -1;

  public LoadDiffDataThread(DiffProcessor dp, int versionType) {
    this._dp = dp;
    vType = versionType;
  }

  /**
   * This uses the same timeout scheme as DiffThread.diffFile. Above zero, the read runs on its own
   * single-thread executor, and a timeout or failure cancels it with interruption and rethrows the
   * exception. Otherwise the read runs on this thread.
   */
  private void readData(final InputDataReader cRead, final String source, final DiffData cData, long timeoutInMs)
      throws Exception {
    FutureTask<String> future = new FutureTask<String>(new Callable<String>() {
      @Override
      public String call() throws Exception {

        readData(cRead, source, cData);

        return "Success";
      }
    });

    if (timeoutInMs > 0) {
      ExecutorService executor = Executors.newSingleThreadExecutor();
      executor.submit(future);

      try {
        future.get(timeoutInMs, TimeUnit.MILLISECONDS);
      } catch (Exception e) {
        future.cancel(true);
        executor.shutdown();
        throw e;
      }

      executor.shutdown();
    } else {
      readData(cRead, source, cData);
    }
  }

  private void readData(InputDataReader cRead, String source, DiffData cData) {
    if (source.startsWith("http://") || source.startsWith("https://")) {
      cRead.readFromUrl(source);
    } else {
      cRead.readFromFile(source);
    }

    if (_dp.getTableRowKeys() != null) {
      cRead.setDetails(_dp.getTableRowKeys());
    }

    // The version is set before the data is handed over, so the data carries its side when it
    // reaches addDiffData.
    cData.setVersion(vType);
    cRead.setData(cData);

    // When a timeout is set, this call runs on the executor thread rather than on this loader
    // thread.
    _dp.addDiffData(cData, vType);
  }

  @Override
  public void run() {
    boolean keepRunning = true;

    if (vType == DiffProcessor.VERSION_BASE && _dp.getBaseInputData() != null) {
      while (keepRunning) {
        if (Thread.currentThread().isInterrupted()) {
          break;
        }

        DiffInputData inputData = (DiffInputData) _dp.getBaseInputData().nextOnceOnly();

        if (inputData == null) {
          keepRunning = false;
        }

        if (keepRunning) {
          String url;
          DiffData cData;
          InputDataReader cRead;

          try {
            boolean load = true;

            url = inputData.getUrl();
            cData = new GenericDiffData();
            cRead = null;

            // The extension match is exact and case-sensitive. "a.export" gets a StagingDataReader
            // and "a.csv" gets a CsvDataReader, while "a.CSV" or "a.txt" is skipped without any
            // message.
            if (url.endsWith(".export")) {
              cRead = new StagingDataReader();
            } else if (url.endsWith(".csv")) {
              cRead = new CsvDataReader(_dp.getCsvDelimiter());
            } else {
              load = false;
            }

            long timeout = _dp.getForceTimeOutPerDiff();

            if (load) {
              readData(cRead, url, cData, timeout);
            }
          } catch (Exception e) {
            // A failure skips only this source; the loop goes on unless interrupted.
            if (e instanceof InterruptedException) {
              Thread.currentThread().interrupt();
            }
            e.printStackTrace();
          }
        }
      }
    } else if (vType == DiffProcessor.VERSION_CURRENT && _dp.getCurrentInputData() != null) {
      // This loop mirrors the baseline loop but draws from the current inputs instead.
      while (keepRunning) {
        if (Thread.currentThread().isInterrupted()) {
          break;
        }

        DiffInputData inputData = (DiffInputData) _dp.getCurrentInputData().nextOnceOnly();

        if (inputData == null) {
          keepRunning = false;
        }

        if (keepRunning) {
          String url;
          DiffData cData;
          InputDataReader cRead;

          try {
            boolean load = true;

            url = inputData.getUrl();
            cData = new GenericDiffData();
            cRead = null;

            if (url.endsWith(".export")) {
              cRead = new StagingDataReader();
            } else if (url.endsWith(".csv")) {
              cRead = new CsvDataReader(_dp.getCsvDelimiter());
            } else {
              load = false;
            }

            long timeout = _dp.getForceTimeOutPerDiff();

            if (load) {
              readData(cRead, url, cData, timeout);
            }

          } catch (Exception e) {
            // Restoring the interrupt flag lets the loop's isInterrupted check end the thread on
            // its next pass.
            if (e instanceof InterruptedException) {
              Thread.currentThread().interrupt();
            }
            e.printStackTrace();
          }
        }
      }
    }
  }
}
