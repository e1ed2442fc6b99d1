/*
 * A worker that repeatedly takes an input from the processor's data manager and diffs it. For each
 * input with at least one side present, it builds a LogData of the configured class reflectively
 * from the current and baseline DiffData and applies the processor's settings. It then reads and
 * compares under the optional per-diff timeout, writes the report, and records summaries and the
 * report link under the input's file key. The loop ends when the manager returns null or the
 * thread is interrupted. A failure on one input is logged, and the next input is taken.
 */
package com.linkedin.performance.diff.processor;

import com.linkedin.performance.diff.DiffData;
import com.linkedin.performance.diff.DiffInputData;
import com.linkedin.performance.diff.DiffSummaryDetails;
import com.linkedin.performance.diff.LogData;
import com.linkedin.performance.loganalysis2.processor.SummaryDetails;

import java.lang.reflect.Constructor;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DiffThread implements Runnable {
  private DiffProcessor processor = null;
  private String diffClassName = null;

  public DiffThread(DiffProcessor processor) {
    this.processor = processor;
    // The class name is read only once, here, so later setDiffClass calls do not affect an
    // existing thread.
    this.diffClassName = this.processor.getDiffClass();
  }


  /**
   * With timeoutInMs above zero, the work runs on a fresh single-thread executor and the caller
   * waits at most that long. On timeout or failure, the task is cancelled with interruption, the
   * executor is shut down and the exception is rethrown, either a TimeoutException or an
   * ExecutionException wrapping the cause. Otherwise read and compare run on the calling thread.
   */
  public void diffFile(final LogData logData, long timeoutInMs) throws Exception {
    FutureTask<String> future = new FutureTask<String>(new Callable<String>() {
      @Override
      public String call() throws Exception {

        logData.setExportToCsv(processor.isCsvEnabled());
        logData.read();
        logData.compare();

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
      logData.read();
      logData.compare();
    }
  }

  @Override
  public void run() {
    boolean keepRunning = true;

    while (keepRunning) {
      DiffInputData inputData = null;
      if (Thread.currentThread().isInterrupted()) {
        break;
      }

      try {
        inputData = (DiffInputData) processor.getDataManager().nextOnceOnly();

        if (inputData == null) {
          keepRunning = false;
        }

        if (keepRunning) {
          Class logDataClass = Class.forName(diffClassName);
          Class diffDataClass = Class.forName(processor.getDiffDataClass());

          // The constructor is looked up again for each input, and its arguments are passed
          // current first and baseline second.
          Constructor constructor = logDataClass.getConstructor(new Class[]{
              diffDataClass, diffDataClass
          });

          DiffData currentData = inputData.getCurrentData();
          DiffData baselineData = inputData.getBaselineData();
          long timeOut = processor.getForceTimeOutPerDiff();

          // An input with neither side present is skipped, with no report and no summary.
          if (currentData != null || baselineData != null) {
            SummaryDetails currentSummary = null;
            SummaryDetails baselineSummary = null;

            LogData logData = (LogData) constructor.newInstance(new Object[]{
                currentData, baselineData
            });

            logData.setExportToCsv(processor.isCsvEnabled());

            processor.applySettings(logData, inputData);

            diffFile(logData, timeOut);

            // A metadata failure is only printed, and the report is still written.
            try {
              logData.setMetadata(inputData.getMetadata());
            } catch (Exception ex) {
              ex.printStackTrace();
            }

            logData.writeTo();

            String link = logData.getReportLink();
            String host = inputData.getHost();

            DiffSummaryDetails summaryDetails = new DiffSummaryDetails();

            // Each side's summary is stamped with the file key and tagged with its version, so one
            // DiffSummaryDetails carries both sides for the host.
            if (currentData != null) {
              currentSummary = currentData.getSummaryDetails();

              if (currentSummary != null) {
                currentSummary.setFileKey(inputData.getFileKey());
                summaryDetails.addData(host, currentSummary, DiffProcessor.VERSION_CURRENT);
              }
            }

            if (baselineData != null) {
              baselineSummary = baselineData.getSummaryDetails();

              if (baselineSummary != null) {
                baselineSummary.setFileKey(inputData.getFileKey());
                summaryDetails.addData(host, baselineSummary, DiffProcessor.VERSION_BASE);
              }
            }

            if (link != null) {
              summaryDetails.addReportLink(host, link);
            }

            processor.addSummaryData(inputData.getFileKey(), summaryDetails);

            processor.applyPostAnalysisSteps(logData, inputData);
          }
        }

      } catch (Exception e) {
        // A failure stops only this input; the loop continues with the next one unless interrupted.
        if (e instanceof InterruptedException) {
          // Restoring the interrupt flag lets the isInterrupted check at the top of the loop stop
          // the thread on its next pass.
          Thread.currentThread().interrupt();
        }
        processor.logException("", "run", e);
        e.printStackTrace();
      }
    }
  }
}
