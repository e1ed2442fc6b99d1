package com.linkedin.performance.loadgenerator;

import com.linkedin.util.FilePlotData;
import com.linkedin.util.PdfDoc;
import com.linkedin.util.PlotGraphs;
import com.lowagie.text.Chapter;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.logging.Logger;

public class LoadBase extends Thread {

  /**
   * Every method here logs through this logger, including inside the catch blocks, so it must be
   * set before any of them runs.
   */
  protected static Logger perfLogger;

  /**
   * A negative value means no execution limit; see LoadExecutionController.
   */
  private static long _maximumExecutions;

  // Stops all threads once the total number of executions reaches the configured maximum.
  private static class LoadExecutionController extends Thread {
    /**
     * This flag is static, so once one controller has stopped the threads, any controller created
     * later exits at its first check without counting executions.
     */
    private static boolean _keepCheckingTrans = true;

    private static final long _transCheckIntervalInSec = 1;

    LoadExecutionController() {
      // The thread starts itself, so constructing a controller is enough to begin enforcing the
      // limit.
      start();
    }

    public void run() {
      while (_keepCheckingTrans && canRun()) {
        // A negative maximum means no limit: the controller exits at once and never stops the
        // threads. A maximum of 0 stops them at the first check.
        if (_maximumExecutions >= 0) {
          if (getTotalExecution() >= _maximumExecutions) {
            _keepCheckingTrans = false;
            stopAllThreads();
            // This goes back to the loop test, which now fails because the flag was cleared, so
            // stopAllThreads runs only once.
            continue;
          }
          try {
            Thread.sleep(_transCheckIntervalInSec * 1000);
          } catch (Exception e) {
            perfLogger.throwing(LoadExecutionController.class.getSimpleName(), "run", e);
          }
        } else {
          _keepCheckingTrans = false;
          break;
        }
      }
    }
  }

  protected static String[] functionalityDescs;

  protected static int numberOfFunctionalities;

  private static String _resourceName;

  private static String _dateString;

  /**
   * Merges all data files into one data set and writes a PDF with one chapter per graph: five
   * overall graphs, then four per functionality. Errors are logged, not thrown.
   */
  public static void mergeAndPlotData(File[] dataFile, String outputPdfFile) {
    File graphOutputFile = null;
    String outputPdfFileName = null;

    try {
      // The property is set before any chart is drawn so images can be rendered without a display.
      // AWT reads it when it first initializes, so setting it after that has no effect.
      System.setProperty("java.awt.headless", "true");
      try {
        // The suffix test is case sensitive, so "report.PDF" becomes "report.PDF.pdf". A null name
        // throws here and falls through to the default name.
        if (!outputPdfFile.trim().endsWith(".pdf")) {
          outputPdfFileName = outputPdfFile.trim() + ".pdf";
        } else {
          outputPdfFileName = outputPdfFile;
        }
        File file = createFile(outputPdfFileName);
        graphOutputFile = file;
        perfLogger.info("Plotting superimposed data to file: " + graphOutputFile.getAbsolutePath());
      } catch (Exception e) {
        perfLogger.throwing(LoadBase.class.getSimpleName(), "Setup-Static", e);
        // The default name is built from static settings: resource name R and date string D give
        // "R_imp_D.pdf". If this createFile also fails, the outer catch logs it and no PDF is
        // written.
        outputPdfFileName = _resourceName + "_imp_" + _dateString + ".pdf";
        File file = createFile(outputPdfFileName);
        graphOutputFile = file;
        perfLogger.warning("Could not create output pdf file. Using default plot file: "
            + graphOutputFile.getAbsolutePath());
      }

      perfLogger.info("Graph output file name for superimposed graphs is: " + graphOutputFile.getAbsolutePath());

      FilePlotData multipleData = null;
      // Each file's data is folded into the running result, starting from null, so all files
      // become one data set drawn as a single series. An empty array leaves multipleData null.
      for (int i = 0; i < dataFile.length; i++) {
        FilePlotData tmpData = new FilePlotData(dataFile[i]);
        multipleData = tmpData.addForLoadPlatform(multipleData);
      }

      PdfDoc doc = new PdfDoc(graphOutputFile);
      Font font = FontFactory.getFont("Courier", 16, Font.ITALIC, Color.BLUE);
      String yTitle = null;
      String xTitle = "Execution time (Minutes)";
      String graphTitle = null;
      BufferedImage bufferedImage = null;
      // cnt is both the data column plotted and, minus one, the chapter number, so the first graph
      // reads column 2 into chapter 1. The five overall graphs take columns 2 to 6, and
      // functionality i takes columns 7+4i to 10+4i. With two functionalities, the last column
      // read is 14. Inserting or reordering a graph shifts every later column.
      int cnt = 2;

      yTitle = "Number of active threads";
      graphTitle = yTitle + " Vs. Execution time";
      Phrase phrase = new Phrase(graphTitle.toUpperCase(), font);
      Chapter chapter = new Chapter(new Paragraph(phrase), cnt - 1);
      bufferedImage = PlotGraphs.createXYLineImage(multipleData, 1, new int[] { cnt }, graphTitle, xTitle, yTitle,
          new String[] { yTitle });
      doc.addSingleElement(chapter);
      doc.addMultipleNewLine(4);
      doc.addSingleElement(bufferedImage);
      doc.addNewPage();
      cnt++;

      yTitle = "Overall transactions per minute";
      graphTitle = yTitle + " Vs. Execution time";
      phrase = new Phrase(graphTitle.toUpperCase(), font);
      chapter = new Chapter(new Paragraph(phrase), cnt - 1);
      bufferedImage = PlotGraphs.createXYLineImage(multipleData, 1, new int[] { cnt }, graphTitle, xTitle, yTitle,
          new String[] { yTitle });
      doc.addSingleElement(chapter);
      doc.addMultipleNewLine(4);
      doc.addSingleElement(bufferedImage);
      doc.addNewPage();
      cnt++;

      yTitle = "Hits/Executions Per minute";
      graphTitle = yTitle + " Vs. Execution time";
      phrase = new Phrase(graphTitle.toUpperCase(), font);
      chapter = new Chapter(new Paragraph(phrase), cnt - 1);
      bufferedImage = PlotGraphs.createXYLineImage(multipleData, 1, new int[] { cnt }, graphTitle, xTitle, yTitle,
          new String[] { yTitle });
      doc.addSingleElement(chapter);
      doc.addMultipleNewLine(4);
      doc.addSingleElement(bufferedImage);
      doc.addNewPage();
      cnt++;

      yTitle = "Average transaction time";
      graphTitle = yTitle + " Vs. Execution time";
      phrase = new Phrase(graphTitle.toUpperCase(), font);
      chapter = new Chapter(new Paragraph(phrase), cnt - 1);
      bufferedImage = PlotGraphs.createXYLineImage(multipleData, 1, new int[] { cnt }, graphTitle, xTitle,
          yTitle + " (Millseconds)", new String[] { yTitle });
      doc.addSingleElement(chapter);
      doc.addMultipleNewLine(4);
      doc.addSingleElement(bufferedImage);
      doc.addNewPage();
      cnt++;

      yTitle = "Overall Errors per minute";
      graphTitle = yTitle + " Vs. Execution time";
      phrase = new Phrase(graphTitle.toUpperCase(), font);
      chapter = new Chapter(new Paragraph(phrase), cnt - 1);
      bufferedImage = PlotGraphs.createXYLineImage(multipleData, 1, new int[] { cnt }, graphTitle, xTitle, yTitle,
          new String[] { yTitle });
      doc.addSingleElement(chapter);
      doc.addMultipleNewLine(4);
      doc.addSingleElement(bufferedImage);
      doc.addNewPage();
      cnt++;

      // functionalityDescs must hold at least numberOfFunctionalities entries. A shorter array
      // throws here, the outer catch logs it, and closeDocument is never reached.
      for (int i = 0; i < numberOfFunctionalities; i++) {
        yTitle = "Average time for Successful executions";
        graphTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
        phrase = new Phrase(graphTitle.toUpperCase(), font);
        chapter = new Chapter(new Paragraph(phrase), cnt - 1);
        bufferedImage = PlotGraphs.createXYLineImage(multipleData, 1, new int[] { cnt }, graphTitle, xTitle,
            "Average Success time (Millseconds)", new String[] { yTitle });
        doc.addSingleElement(chapter);
        doc.addMultipleNewLine(4);
        doc.addSingleElement(bufferedImage);
        doc.addNewPage();
        cnt++;

        yTitle = "Number of Successful executions per minute";
        graphTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
        phrase = new Phrase(graphTitle.toUpperCase(), font);
        chapter = new Chapter(new Paragraph(phrase), cnt - 1);
        bufferedImage = PlotGraphs.createXYLineImage(multipleData, 1, new int[] { cnt }, graphTitle, xTitle,
            "Successful executions per minute", new String[] { yTitle });
        doc.addSingleElement(chapter);
        doc.addMultipleNewLine(4);
        doc.addSingleElement(bufferedImage);
        doc.addNewPage();
        cnt++;

        yTitle = "Average time for Failed executions";
        graphTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
        phrase = new Phrase(graphTitle.toUpperCase(), font);
        chapter = new Chapter(new Paragraph(phrase), cnt - 1);
        bufferedImage = PlotGraphs.createXYLineImage(multipleData, 1, new int[] { cnt }, graphTitle, xTitle,
            "Average Failure time (Millseconds)", new String[] { yTitle });
        doc.addSingleElement(chapter);
        doc.addMultipleNewLine(4);
        doc.addSingleElement(bufferedImage);
        doc.addNewPage();
        cnt++;

        yTitle = "Number of Failed executions per minute";
        graphTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
        phrase = new Phrase(graphTitle.toUpperCase(), font);
        chapter = new Chapter(new Paragraph(phrase), cnt - 1);
        bufferedImage = PlotGraphs.createXYLineImage(multipleData, 1, new int[] { cnt }, graphTitle, xTitle,
            "Failed executions per minute", new String[] { yTitle });
        doc.addSingleElement(chapter);
        doc.addMultipleNewLine(4);
        doc.addSingleElement(bufferedImage);
        doc.addNewPage();
        cnt++;
      }
      // This is reached only if every graph above succeeded; any exception skips it.
      doc.closeDocument();

    } catch (Exception e) {
      perfLogger.throwing("LoadSummaryThread", "plotGraph", e);
      perfLogger.severe("Exception in creating a plot of the performance data captured");
    }
  }

  /**
   * Writes the same graphs as mergeAndPlotData but superimposes the files, one series per file, so
   * runs can be compared side by side. versions may be null.
   */
  public static void plotData(File[] dataFiles, String[] versions, String outputPdfFile) {
    String[] vsns = new String[dataFiles.length];
    for (int i = 0; i < vsns.length; i++) {
      vsns[i] = "Version " + (i + 1);
    }

    // Custom labels are used only when their count equals the number of files; otherwise every
    // file keeps "Version n". A null entry keeps its default, so {"A", null, "C"} for three files
    // gives "A", "Version 2", "C".
    if (versions != null && versions.length == vsns.length) {
      for (int i = 0; i < vsns.length; i++) {
        if (versions[i] != null) {
          vsns[i] = versions[i];
        }
      }
    }

    File graphOutputFile = null;
    String partialFileName = null;

    try {
      System.setProperty("java.awt.headless", "true");
      for (int i = 0; i < dataFiles.length; i++) {
        perfLogger.info("Graph data file name for " + vsns[i] + " is: " + dataFiles[i].getAbsolutePath());
      }

      try {
        if (!outputPdfFile.trim().endsWith(".pdf")) {
          partialFileName = outputPdfFile.trim() + ".pdf";
        } else {
          partialFileName = outputPdfFile;
        }
        File file = createFile(partialFileName);
        graphOutputFile = file;
        perfLogger.info("Plotting superimposed data to file: " + graphOutputFile.getAbsolutePath());
      } catch (Exception e) {
        perfLogger.throwing(LoadBase.class.getSimpleName(), "Setup-Static", e);
        partialFileName = _resourceName + "_imp_" + _dateString + ".pdf";
        File file = createFile(partialFileName);
        graphOutputFile = file;
        perfLogger.warning("Could not create output pdf file. Using default plot file: "
            + graphOutputFile.getAbsolutePath());
      }

      perfLogger.info("Graph output file name for superimposed graphs is: " + graphOutputFile.getAbsolutePath());

      // Unlike mergeAndPlotData, each file stays separate and is drawn as its own series, labeled
      // by vsns in the same order.
      FilePlotData[] fps = new FilePlotData[dataFiles.length];
      for (int i = 0; i < fps.length; i++) {
        fps[i] = new FilePlotData(dataFiles[i]);
      }

      PdfDoc doc = new PdfDoc(graphOutputFile);
      Font font = FontFactory.getFont("Courier", 16, Font.ITALIC, Color.BLUE);
      String yTitle = null;
      String[] seriesDescs = null;
      String xTitle = "Execution time (Minutes)";
      String graphTitle = null;
      BufferedImage bufferedImage = null;
      // This uses the same column layout as mergeAndPlotData, read from every version's file:
      // column 2 goes into chapter 1, the overall graphs run through column 6, then come four
      // columns per functionality.
      int cnt = 2;

      yTitle = "Number of active threads";
      graphTitle = yTitle + " Vs. Execution time";
      // One array is reused and relabeled before each graph, so every series name carries the
      // current y title and its version.
      seriesDescs = new String[fps.length];
      for (int i = 0; i < seriesDescs.length; i++) {
        seriesDescs[i] = yTitle + " - " + vsns[i];
      }

      Phrase phrase = new Phrase(graphTitle.toUpperCase(), font);
      Chapter chapter = new Chapter(new Paragraph(phrase), cnt - 1);
      bufferedImage = PlotGraphs.createXYLineImage(fps, 1, cnt, graphTitle, xTitle, yTitle, seriesDescs);
      doc.addSingleElement(chapter);
      doc.addMultipleNewLine(4);
      doc.addSingleElement(bufferedImage);
      doc.addNewPage();
      cnt++;

      yTitle = "Overall transactions per minute";
      graphTitle = yTitle + " Vs. Execution time";
      for (int i = 0; i < seriesDescs.length; i++) {
        seriesDescs[i] = yTitle + " - " + vsns[i];
      }

      phrase = new Phrase(graphTitle.toUpperCase(), font);
      chapter = new Chapter(new Paragraph(phrase), cnt - 1);
      bufferedImage = PlotGraphs.createXYLineImage(fps, 1, cnt, graphTitle, xTitle, yTitle, seriesDescs);
      doc.addSingleElement(chapter);
      doc.addMultipleNewLine(4);
      doc.addSingleElement(bufferedImage);
      doc.addNewPage();
      cnt++;

      yTitle = "Hits/Executions Per minute";
      graphTitle = yTitle + " Vs. Execution time";
      for (int i = 0; i < seriesDescs.length; i++) {
        seriesDescs[i] = yTitle + " - " + vsns[i];
      }

      phrase = new Phrase(graphTitle.toUpperCase(), font);
      chapter = new Chapter(new Paragraph(phrase), cnt - 1);
      bufferedImage = PlotGraphs.createXYLineImage(fps, 1, cnt, graphTitle, xTitle, yTitle, seriesDescs);
      doc.addSingleElement(chapter);
      doc.addMultipleNewLine(4);
      doc.addSingleElement(bufferedImage);
      doc.addNewPage();
      cnt++;

      yTitle = "Average transaction time";
      graphTitle = yTitle + " Vs. Execution time";
      for (int i = 0; i < seriesDescs.length; i++) {
        seriesDescs[i] = yTitle + " - " + vsns[i];
      }

      phrase = new Phrase(graphTitle.toUpperCase(), font);
      chapter = new Chapter(new Paragraph(phrase), cnt - 1);
      bufferedImage = PlotGraphs.createXYLineImage(fps, 1, cnt, graphTitle, xTitle, yTitle + " (Milliseconds)",
          seriesDescs);
      doc.addSingleElement(chapter);
      doc.addMultipleNewLine(4);
      doc.addSingleElement(bufferedImage);
      doc.addNewPage();
      cnt++;

      yTitle = "Overall Errors per minute";
      graphTitle = yTitle + " Vs. Execution time";
      for (int i = 0; i < seriesDescs.length; i++) {
        seriesDescs[i] = yTitle + " - " + vsns[i];
      }

      phrase = new Phrase(graphTitle.toUpperCase(), font);
      chapter = new Chapter(new Paragraph(phrase), cnt - 1);
      bufferedImage = PlotGraphs.createXYLineImage(fps, 1, cnt, graphTitle, xTitle, yTitle, seriesDescs);
      doc.addSingleElement(chapter);
      doc.addMultipleNewLine(4);
      doc.addSingleElement(bufferedImage);
      doc.addNewPage();
      cnt++;

      for (int i = 0; i < numberOfFunctionalities; i++) {
        yTitle = "Average time for Successful executions";
        graphTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
        for (int j = 0; j < seriesDescs.length; j++) {
          seriesDescs[j] = yTitle + " - " + vsns[j];
        }

        phrase = new Phrase(graphTitle.toUpperCase(), font);
        chapter = new Chapter(new Paragraph(phrase), cnt - 1);
        bufferedImage = PlotGraphs.createXYLineImage(fps, 1, cnt, graphTitle, xTitle, "Average Success time (ms)",
            seriesDescs);
        doc.addSingleElement(chapter);
        doc.addMultipleNewLine(4);
        doc.addSingleElement(bufferedImage);
        doc.addNewPage();
        cnt++;

        yTitle = "Number of Successful executions per minute";
        graphTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
        for (int j = 0; j < seriesDescs.length; j++) {
          seriesDescs[j] = yTitle + " - " + vsns[j];
        }

        phrase = new Phrase(graphTitle.toUpperCase(), font);
        chapter = new Chapter(new Paragraph(phrase), cnt - 1);
        bufferedImage = PlotGraphs.createXYLineImage(fps, 1, cnt, graphTitle, xTitle, "Successful executions per minute",
            seriesDescs);
        doc.addSingleElement(chapter);
        doc.addMultipleNewLine(4);
        doc.addSingleElement(bufferedImage);
        doc.addNewPage();
        cnt++;

        yTitle = "Average time for Failed executions";
        graphTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
        for (int j = 0; j < seriesDescs.length; j++) {
          seriesDescs[j] = yTitle + " - " + vsns[j];
        }

        phrase = new Phrase(graphTitle.toUpperCase(), font);
        chapter = new Chapter(new Paragraph(phrase), cnt - 1);
        bufferedImage = PlotGraphs.createXYLineImage(fps, 1, cnt, graphTitle, xTitle, "Average Failure time (ms)",
            seriesDescs);
        doc.addSingleElement(chapter);
        doc.addMultipleNewLine(4);
        doc.addSingleElement(bufferedImage);
        doc.addNewPage();
        cnt++;

        yTitle = "Number of Failed executions per minute";
        graphTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
        for (int j = 0; j < seriesDescs.length; j++) {
          seriesDescs[j] = yTitle + " - " + vsns[j];
        }

        phrase = new Phrase(graphTitle.toUpperCase(), font);
        chapter = new Chapter(new Paragraph(phrase), cnt - 1);
        bufferedImage = PlotGraphs.createXYLineImage(fps, 1, cnt, graphTitle, xTitle, "Failed executions per minute",
            seriesDescs);
        doc.addSingleElement(chapter);
        doc.addMultipleNewLine(4);
        doc.addSingleElement(bufferedImage);
        doc.addNewPage();
        cnt++;
      }
      doc.closeDocument();

    } catch (Exception e) {
      perfLogger.throwing("LoadSummaryThread", "plotGraph", e);
      perfLogger.severe("Exception in creating a plot of the performance data captured");
    }
  }

  public static void main(String[] args) {
    // At least one argument is required; with none, args[0] throws ArrayIndexOutOfBoundsException.
    plotData(args[0]);
  }

}
