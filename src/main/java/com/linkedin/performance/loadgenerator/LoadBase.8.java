package com.linkedin.performance.loadgenerator;

import com.linkedin.util.FilePlotData;
import com.linkedin.util.PlotGraphs;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.Writer;
import java.util.logging.Logger;

import org.jfree.chart.ChartUtilities;

/**
 * This is the base class that all modules must extend to become part of the overload/loadtest framework
 */
public class LoadBase extends Thread
{
    /**
     * Indexed per functionality, in the same order as functionalityDescs.
     */
    protected static float[] thinkTimesInSec;

    private static Writer _writer;

    protected static Logger perfLogger; //Logger object used to capture statements needed to be written to
    //the performance summary log file
    private static File _outputFile;

    /**
     * Bounds every per-functionality loop in the plotting code.
     */
    protected static int numberOfFunctionalities;

    protected static String implementingClassName;

    protected static String[] functionalityDescs;

    /**
     * Lock guarding the one-time start of LoadSummaryThread.
     */
    private static final Object _synObj17;

    private static class LoadSummaryThread extends Thread
    {
        /**
         * Running totals per functionality. Each array holds one slot per functionality, sized in
         * the static block below.
         */
        private static double _successHistoryTimers[] = null;
        private static long _successHistoryCounters[]= null;
        private static long _failureHistoryCounters[] = null;
        private static double _failureHistoryTimers[] = null;

        /**
         * Per-functionality values for the current interval, kept separate from the running totals
         * above.
         */
        private static double currSuccessTimers[] = null;
        private static double currFailureTimers[] = null;
        private static long currSuccessCounters[] = null;
        private static long currFailureCounters[] = null;
        private static long _prevTotExecCount = 0;
        private static long _prevTotFailCount = 0;
        private static int _numFunctionalities = 0;
        private static long _prevNumberOfTransactions = 0;
        private static long _avgTimeIntervalInMin = 0;
        private static long _avgTimeIntervalInMillis = 0;

        private static PerformanceManager _summaryPerfManager = null;
        /**
         * Fixed polling interval in milliseconds.
         */
        private static final long _checkIntervalMillis = 5000;
        private static long _currentSummaryTimeInMin = 0;

        private static double _transHistoryTime = 0;

        private static String _glossary = null;
        private static String _description = null;

        /**
         * Set once, under the lock, when the summary thread is started.
         */
        private static boolean _hasRun = false;
        private static boolean _canProgKeepRunning = true;

        //Initialization of static variables
        static
        {
            _numFunctionalities = LoadBase.getNumberOfFunctionalities();
            _successHistoryTimers = new double[_numFunctionalities];
            _failureHistoryTimers = new double[_numFunctionalities];
            _failureHistoryCounters = new long[_numFunctionalities];
            _successHistoryCounters = new long[_numFunctionalities];

            currSuccessTimers = new double[_numFunctionalities];
            currFailureTimers = new double[_numFunctionalities];
            currSuccessCounters = new long[_numFunctionalities];
            currFailureCounters = new long[_numFunctionalities];

            //Initialize the arrays to zero
            for(int i = 0; i<_numFunctionalities; i++)
            {
                _successHistoryTimers[i] = 0;
                _failureHistoryTimers[i] = 0;
                _failureHistoryCounters[i] = 0;
                _successHistoryCounters[i] = 0;

                currSuccessTimers[i] = 0;
                currFailureTimers[i] = 0;
                currSuccessCounters[i] = 0;
                currFailureCounters[i] = 0;
            }

            _avgTimeIntervalInMin= LoadBase.getIntervalBetweenSnapShots();
            // Derived from a value in minutes, for example 5 minutes gives 5 * 60 * 1000 = 300000
            // ms. The arithmetic is done in long, so large intervals do not wrap.
            _avgTimeIntervalInMillis = _avgTimeIntervalInMin * 60 * 1000;

            _summaryPerfManager = new PerformanceManager();

            _glossary = "##################GLOSSARY################## \n" +
                    "##TIME: Execution time in minute\n" +
                    "##THRD: Numbers of Running threads \n" +
                    "##TPM: Overall transactions per minute \n" +
                    "##HPM: Hits/Executions Per minute \n" +
                    "##ATT: Average transaction time \n" +
                    "##EPM: Overall Errors per minute \n";

            // The column order fixed here is the order the plotting code walks with its cnt
            // counter: six overall columns, then SAT, SPM, FAT and FPM for each functionality in
            // turn.
            _description = "#TIME\tTHRD\tTPM\tHPM\tATT\tEPM\t";
            for(int i = 0; i < _numFunctionalities; i++)
            {
                _glossary += "##SAT" + (i+1) + ": Average time for Successful executions for " + functionalityDescs[i] + " \n"
                        + "##SPM" + (i+1) + ": Number of Successful executions per minute for " + functionalityDescs[i] + " \n"
                        + "##FAT" + (i+1) + ": Average time for Failed executions for " + functionalityDescs[i] + " \n"
                        + "##FPM" + (i+1) + ": Number of Failed executions per minute for " + functionalityDescs[i] + " \n";

                _description += "SAT" + (i+1) + "\t" + "SPM" + (i+1) + "\t" + "FAT" + (i+1) + "\t" + "FPM" + (i+1) + "\t";
            }
            _glossary += "############################################ \n";
            _glossary += "############################################ \n";
            _description += "\n";

            try
            {
                // FileWriter truncates any existing file, so every run starts the data file with a
                // fresh glossary and header. If this throws, the error is only logged and _writer
                // keeps whatever value it had before.
                _writer = new FileWriter(_outputFile);
                // The glossary goes in before the header line, so every line ahead of the data
                // starts with '#'.
                _writer.write(_glossary);
                _writer.write(_description);
                _writer.flush();
            }
            catch(Exception e)
            {
                perfLogger.throwing("NamsThreadSummaryThread", "Run-Thread Static", e);
                perfLogger.severe("Exception in adding Glossary and Description");
            }
        }

        /**
         * Start the thread and invoke the parent class constructor
         * This guarantees that only one thread of this type is running at any instance
         */
        LoadSummaryThread()
        {
            // All constructions lock on the same object. Only the first one starts the thread and
            // sets _hasRun, so later constructions create objects that never run.
            synchronized(_synObj17)
            {
                if(_hasRun == false)
                {
                    start();
                    _hasRun = true;
                }
            }
        }

        /**
         * This method tells if the performance summary thread has started or not. This is set as soon as a LoadSummaryThread object
         * is created. This method should be called only after a object of LoadSummary Thread is created else this wont be expected to return
         * correct value
         * @return true if the thread has started running and false otherwise
         */
        private static boolean hasLoadSummaryThreadRun()
        {
            // This read takes no lock. It only shows whether a LoadSummaryThread object has been
            // constructed, and says nothing about whether any data has been gathered yet.
            return _hasRun;
        }

        /**
         * This method returns a boolean suggesting if the LoadSummary Thread is allowed to run or not
         * @return a boolean suggesting if the LoadSummary Thread is allowed to run or not
         */
        private static boolean canSummaryThreadRun()
        {
            return _canProgKeepRunning;
        }
    }

    /**
     * This class represents the thread that will plot the current graphs with data gathered so far
     * This thread will run concurrently with the execution control thread
     */
    private static class PlotThread extends Thread
    {
        /**
         * When false, run() exits without writing any HTML or images.
         */
        private static boolean _doPlot = false; //Flag indicating if this thread has to run or not
        private static String _baseResDir; //The directory in which the result graphs are placed
        private static boolean _htmlWritten = false;
        /**
         * Pause between chart refreshes in seconds. It is multiplied by 1000 before sleeping.
         */
        private static long _timeBetweenRefreshInSec = 0;
        private static String _absHtmlFile;

        /**
         * Opened in run() and closed at the end of the first full plotting pass.
         */
        private static Writer _currentResultWriter;

        private static long startThreadNumber = 0;
        private static int threadIncrementCount = 0;
        private static long maxNumberOfThreads = 0;
        private static int timeBetweenIncrementsInSecond = 0;
        /**
         * A negative value is reported as an unlimited duration in the load profile table.
         */
        private static double runTimeInMins = 0;
        /**
         * A negative value is reported as unlimited failures in the load profile table.
         */
        private static long failureTolerance;

        /**
         * Method that will plot the current instant images and update the HTML file
         * @param dataFile Data File from which the data has to be fetched for plotting
         */
        private static void plotInstantImages(File dataFile)
        {
            try
            {
                System.setProperty("java.awt.headless", "true"); //To ensure that this program runs without specifying -Djava.awt.headless=true option from command line
                perfLogger.info("UPDATING ALL THE RESULT GRAPHS");

                // The HTML page is written only on the first call. Later calls only regenerate the
                // images under the same file names, so the page that already exists shows the
                // refreshed charts.
                if(_htmlWritten == false)
                {
                    writeHtmlBeginTags(_currentResultWriter);

                    //Write the description of load testing profile
                    _currentResultWriter.write("<H4> <a name=\"profile\"> LOAD PROFILE </a> </H4> \n");
                    _currentResultWriter.write("<table border=\"1\" width=\"85%\" align=\"center\"> \n ");
                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Starting number of threads </H5> </td> \n");
                    _currentResultWriter.write("<td width=\"40%\" > <H5> <center> "+startThreadNumber+" </center> </H5> </td> \n </tr> \n");

                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Maximum number of threads </H5> </td> \n");
                    _currentResultWriter.write("<td width=\"40%\" > <H5> <center> "+maxNumberOfThreads+" </center> </H5> </td> \n </tr> \n");

                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Increment in number of threads </H5> </td> \n");
                    _currentResultWriter.write("<td width=\"40%\" > <H5> <center> "+threadIncrementCount+" </center> </H5> </td> \n </tr> \n");

                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Time between increment in number of thread </H5> </td> \n");
                    // A negative value is shown as "Not required" instead of a number. Runtime and
                    // failure tolerance below follow the same pattern but print "Unlimited".
                    if(timeBetweenIncrementsInSecond < 0)
                    {
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> Not required </center> </H5> </td> \n </tr> \n");    
                    }
                    else
                    {
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> "+timeBetweenIncrementsInSecond+" seconds </center> </H5> </td> \n </tr> \n");    
                    }

                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Total duration for test run </H5> </td> \n");
                    if(runTimeInMins < 0)
                    {
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> Unlimited </center> </H5> </td> \n </tr> \n");
                    }
                    else
                    {
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> "+runTimeInMins+" minutes </center> </H5> </td> \n </tr> \n");    
                    }

                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Maximum number of failures allowed </H5> </td> \n");
                    if(failureTolerance < 0)
                    {
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> Unlimited </center> </H5> </td> \n </tr> \n");
                    }
                    else
                    {
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> "+failureTolerance+" </center> </H5> </td> \n </tr> \n");
                    }

                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Summary of test </H5> </td> \n");
                    _currentResultWriter.write("<td width=\"40%\" > <H5> <center> <a href=\"#summary\">Overall summary</a> </center> </H5> </td> \n </tr> \n");


                    // thinkTimesInSec and functionalityDescs are indexed with the same i, so both
                    // need at least numberOfFunctionalities entries.
                    for(int i = 0; i < numberOfFunctionalities; i++)
                    {
                        //Write the description of each functionality
                        _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Functionality being tested </H5> </td> \n");
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> <a href=\"#functionality"+(i+1)+"\">"+functionalityDescs[i]+" </a> </center> </H5> </td> \n </tr> \n");

                        //Write the think time for each functionality
                        _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Think time for functionality "+functionalityDescs[i].toLowerCase()+" </H5> </td> \n");
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> "+thinkTimesInSec[i]+" seconds </center> </H5> </td> \n </tr> \n");
                    }

                    //Write the description of the concrete class that is being load tested
                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Test class </H5> </td> \n");
                    // implementingClassName must be set before the first plot, because toLowerCase
                    // is called on it.
                    _currentResultWriter.write("<td width=\"40%\" > <H5> <center> "+implementingClassName.toLowerCase()+" </center> </H5> </td> \n </tr> \n");

                    _currentResultWriter.write("</table> \n");

                    //Write the section to include the summary graphs
                    _currentResultWriter.write(" <hr> <br> <H4> <a name=\"summary\"> OVERALL SUMMARY </a> </H4>");
                    _currentResultWriter.write("<H5> <center> <a href=\"#top\">Back to top</a> </center> </H5>  <br> \n");
                    _currentResultWriter.write("<table border=\"1\" align=\"center\"> \n <tr> \n");
                    _currentResultWriter.flush();
                }

                //Create a Plot for the data points
                FilePlotData fp = new FilePlotData(dataFile);

                String yTitle = "Number of active threads";
                String chartTitle = yTitle + " Vs. Execution time";
                String baseFileName = "threads.jpg";
                String fileName = _baseResDir + baseFileName;
                // Column 1 is passed as the x axis (execution time), and cnt starts at 2, the
                // column right after it. cnt then advances by one per chart in the same order as
                // the header built in _description. With five overall charts, the first
                // functionality's charts read columns 7 to 10 and the second's read 11 to 14.
                // Adding, removing or reordering a summary column therefore needs the same change
                // here.
                int cnt = 2;
                BufferedImage image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle,
                        "Execution time (Minutes)", yTitle, new String[]{yTitle});
                    
                //Serialize the image into the files
                OutputStream ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                ChartUtilities.writeBufferedImageAsPNG(ost, image);
                ost.close();

                if(_htmlWritten == false)
                {
                    // The overall charts sit two to a row: threads and TPM in the first row, ATT
                    // and EPM in the second. The tags written after the second chart of each pair
                    // close one row and open the next.
                    _currentResultWriter.write("<td> <img src=\"" +baseFileName+"\"  width=\"450\" height=\"300\"> </td> \n");
                    _currentResultWriter.flush();
                }

                cnt++;

                yTitle = "Overall transactions per minute";
                chartTitle = yTitle + " Vs. Execution time";
                baseFileName = "transvsexec.jpg";
                fileName = _baseResDir + baseFileName;
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle,
                        "Execution time (Minutes)", yTitle, new String[]{yTitle});
                    
                //Serialize the image into the files
                ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                ChartUtilities.writeBufferedImageAsPNG(ost, image);
                ost.close();

                if(_htmlWritten == false)
                {
                    _currentResultWriter.write("<td> <img src=\""+baseFileName+"\"  width=\"450\" height=\"300\"> </td> \n");
                    _currentResultWriter.write("</tr> \n <tr> \n");
                    _currentResultWriter.flush();
                }

                cnt++;

                yTitle = "Hits/Executions Per minute";
                chartTitle = yTitle + " Vs. Execution time";
                baseFileName = "hitsvsexec.jpg";
                fileName = _baseResDir + baseFileName;
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle,
                        "Execution time (Minutes)", yTitle, new String[]{yTitle});
                    
                //Serialize the image into the files
                ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                ChartUtilities.writeBufferedImageAsPNG(ost, image);
                ost.close();
                    
                if(_htmlWritten == false)
                {
                    
                }

                cnt++;

                yTitle = "Average transaction time";
                chartTitle = yTitle + " Vs. Execution time";
                baseFileName = "transtimevsexec.jpg";
                fileName = _baseResDir + baseFileName;
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle,
                        "Execution time (Minutes)", yTitle + " (Milliseconds)", new String[]{yTitle});
                    
                //Serialize the image into the files
                ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                ChartUtilities.writeBufferedImageAsPNG(ost, image);
                ost.close();

                if(_htmlWritten == false)
                {
                    _currentResultWriter.write("<td> <img src=\""+baseFileName+"\"  width=\"450\" height=\"300\"> </td> \n");
                    _currentResultWriter.flush();
                }

                cnt++;

                yTitle = "Overall Errors per minute";
                chartTitle = yTitle + " Vs. Execution time";
                baseFileName = "errorvsexec.jpg";
                fileName = _baseResDir + baseFileName;
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle,
                        "Execution time (Minutes)", yTitle, new String[]{yTitle});
                    
                //Serialize the image into the files
                ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                ChartUtilities.writeBufferedImageAsPNG(ost, image);
                ost.close();

                if(_htmlWritten == false)
                {
                    _currentResultWriter.write("<td> <img src=\""+baseFileName+"\"  width=\"450\" height=\"300\"> </td> \n");
                    _currentResultWriter.write("</tr> \n </table> \n <br> <br> <hr> <br>");
                    _currentResultWriter.flush();
                }

                cnt++;

                for(int i = 0; i < numberOfFunctionalities; i++)
                {
                    //Write the html text needed for the stuff
                    if(_htmlWritten == false)
                    {
                        _currentResultWriter.write("<H4> <a name=\"functionality"+(i+1)+"\"> SUMMARY FOR FUNCTIONALITY: "+
                                "<font color=\"blue\">"+functionalityDescs[i]+"</font>"+" </a> </H4> <br> \n");
                        _currentResultWriter.write("<H5> <center> <a href=\"#top\">Back to top</a>  &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;<a href=\"#summary\">Overall summary</a> </center> </H5>");
                        // Each functionality gets its own table with two rows of two charts. The
                        // anchor name matches the link written in the load profile table.
                        _currentResultWriter.write("<table border=\"1\" align=\"center\"> \n <tr> \n");
                        _currentResultWriter.flush();
                    }

                    yTitle = "Average time for Successful executions";
                    chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                    // File names carry the 1-based functionality number, so every functionality
                    // keeps its own set of images.
                    baseFileName = "succtranstime" + (i+1) + ".jpg";
                    fileName = _baseResDir + baseFileName;
                    image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle,
                            "Execution time (Minutes)", "Average Success time (ms)", new String[]{yTitle});
                    
                    //Serialize the image into the files
                    ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                    ChartUtilities.writeBufferedImageAsPNG(ost, image);
                    ost.close();

                    if(_htmlWritten == false)
                    {
                        _currentResultWriter.write("<td> <img src=\""+baseFileName+"\"  width=\"450\" height=\"300\"> </td> \n");
                        _currentResultWriter.flush();
                    }

                    cnt++;

                    yTitle = "Number of Successful executions per minute";
                    chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                    baseFileName = "succexecpermin" + (i+1) + ".jpg";
                    fileName = _baseResDir + baseFileName;
                    image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle,
                            "Execution time (Minutes)", "Successful executions per minute", new String[]{yTitle});
                    
                    //Serialize the image into the files
                    ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                    ChartUtilities.writeBufferedImageAsPNG(ost, image);
                    ost.close();

                    if(_htmlWritten == false)
                    {
                        _currentResultWriter.write("<td> <img src=\""+baseFileName+"\"  width=\"450\" height=\"300\"> </td> \n");
                        _currentResultWriter.write("</tr> \n <tr> \n");
                        _currentResultWriter.flush();
                    }

                    cnt++;

                    yTitle = "Average time for Failed executions";
                    chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                    baseFileName = "failtranstime" + (i+1) + ".jpg";
                    fileName = _baseResDir + baseFileName;
                    image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle,
                            "Execution time (Minutes)", "Average Failure time (ms)", new String[]{yTitle});
                    
                    //Serialize the image into the files
                    ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                    ChartUtilities.writeBufferedImageAsPNG(ost, image);
                    ost.close();

                    if(_htmlWritten == false)
                    {
                        _currentResultWriter.write("<td> <img src=\""+baseFileName+"\"  width=\"450\" height=\"300\"> </td> \n");
                        _currentResultWriter.flush();
                    }

                    cnt++;

                    yTitle = "Number of Failed executions per minute";
                    chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                    baseFileName = "failtransvsexec" + (i+1) + ".jpg";
                    fileName = _baseResDir + baseFileName;
                    image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle,
                            "Execution time (Minutes)", "Failed executions per minute", new String[]{yTitle});    
                    
                    //Serialize the image into the files
                    ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                    ChartUtilities.writeBufferedImageAsPNG(ost, image);
                    ost.close();

                    if(_htmlWritten == false)
                    {
                        _currentResultWriter.write("<td> <img src=\""+baseFileName+"\"  width=\"450\" height=\"300\"> </td> \n");
                        _currentResultWriter.write("</tr> \n </table> \n <br> <br> <hr> <br>");
                        _currentResultWriter.flush();
                    }

                    cnt++;  
                }

                // The writer is closed after the first full pass. This is safe because
                // _htmlWritten stops every later write to it.
                if(_htmlWritten == false)
                {
                    LoadBase.writeHtmlEndTags(_currentResultWriter);
                    _currentResultWriter.close();
                }

                // The flag is set only when the whole first pass completes without an exception.
                _htmlWritten = true;
            }
            catch(Exception e)
            {
                perfLogger.throwing("LoadSummaryThread", "plotInstantGraph", e);
                perfLogger.severe("Exception in creating a plot of the performance data captured");
            }
        }

        public void run()
        {
            try
            {
                perfLogger.info("Plot current data?: " + _doPlot);
                // Without the plot flag the thread returns at once, and no HTML or images are
                // produced.
                if(_doPlot)
                {
                    perfLogger.info("Result Html File: " + _absHtmlFile);
                    // The result HTML file is created before the loop starts, and its writer is
                    // kept in a static field so plotInstantImages can fill it.
                    File tmpFile = LoadBase.createFile(_absHtmlFile);
                    _currentResultWriter = new FileWriter(tmpFile);

                    //keep monitoring the status to know when the execution must terminate
                    while(true)
                    {
                        try
                        {   
                            // The loop keeps plotting while either condition holds. It ends only
                            // when both are false, never because of an exception or an interrupt.
                            if(canRun() || LoadThreadController.isControllerThreadRunning())
                            {
                                //No point in plotting the graphs if the summary thread has not started gathering data points
                                if(LoadSummaryThread.hasLoadSummaryThreadRun())
                                {
                                    // The charts are rebuilt from the same file the summary thread
                                    // writes, so every refresh reads all rows written up to that
                                    // point.
                                    plotInstantImages(_outputFile);
                                }

                                // The interval is given in seconds. A value of 0 makes the loop
                                // re-plot without pausing.
                                Thread.sleep(_timeBetweenRefreshInSec*1000);
                            }
                            else
                            {
                                break; //Exit the thread as the test terminated
                            }
                        }
                        catch(Exception e)
                        {
                            perfLogger.throwing("LoadBase", "UnExpected", e);
                        }
                    }
                }
            }
            catch(Exception e)
            {
                perfLogger.throwing("LoadBase", "UnExpected1", e);
            }
        }
    }
}
