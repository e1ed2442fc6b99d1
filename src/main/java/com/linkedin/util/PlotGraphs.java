package com.linkedin.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Draws the chart images of the load test and the log reports with JFreeChart. Every method
 * returns an image (a chart saying "No data" when nothing is given); null or empty series are
 * left out. Time series take dates as x values; log report times are in milliseconds.
 */
public class PlotGraphs
{
    /**
     * These sizes are used by the load-test forms that take no width and height.
     */
    private static final int DEFAULT_WIDTH = 800;
    private static final int DEFAULT_HEIGHT = 500;
    /**
     * Bucket lengths in ms for per-second and per-minute stats.
     */
    private static final long SECOND = 1000L;
    private static final long MINUTE = 60000L;
    /** Series colours in turn, all dark enough to read on white. */
    private static final Paint[] PALETTE = { Color.red, Color.blue, new Color(0, 150, 0), Color.orange.darker(),
            Color.magenta, new Color(0, 150, 150), Color.black, Color.gray };

    private PlotGraphs()
    {
    }

    // ---------------------------------------------------------------- load test (FilePlotData)

    /**
     * One line per y column of fp against column xCol (columns are 1-based).
     */
    public static BufferedImage createXYLineImage(FilePlotData fp, int xCol, int[] yCols, String title,
            String xLabel, String yLabel, String[] seriesNames)
    {
        return createXYLineImage(fp, xCol, yCols, title, xLabel, yLabel, seriesNames, DEFAULT_WIDTH,
                DEFAULT_HEIGHT, false);
    }

    /**
     * As above, sized width x height. With separateAxes each series gets its own range axis,
     * labelled by the matching entry of the comma-separated yLabel.
     */
    public static BufferedImage createXYLineImage(FilePlotData fp, int xCol, int[] yCols, String title,
            String xLabel, String yLabel, String[] seriesNames, int width, int height, boolean separateAxes)
    {
        // All series of this image share one number x axis.
        XYPlot plot = newPlot(new NumberAxis(xLabel));
        // x is read once and paired with each y column. A column that can't be read is null, and
        // its series is left out.
        double[] x = column(fp, xCol);
        // Example: yLabel "ms,count" with three columns labels the axes ms, count, count, because
        // the last label is reused.
        String[] yLabels = (yLabel == null ? "" : yLabel).split(",");
        for (int i = 0; yCols != null && i < yCols.length; i++)
        {
            // The fallback name uses the 1-based column number.
            XYSeries s = series(name(seriesNames, i, "Column " + yCols[i]), x, column(fp, yCols[i]));
            // Without separateAxes, every series joins dataset 0 on one axis labelled with the
            // whole yLabel, commas included.
            if (separateAxes)
                addGroup(plot, (i < yLabels.length ? yLabels[i] : yLabels[yLabels.length - 1]).trim(), false, null, s);
            else
                addToGroup(plot, yLabel, s);
        }
        return image(title, plot, width, height);
    }

    /**
     * Column yCol of each file against its column xCol, one series per file, to compare runs.
     */
    public static BufferedImage createXYLineImage(FilePlotData[] fps, int xCol, int yCol, String title,
            String xLabel, String yLabel, String[] seriesNames)
    {
        XYPlot plot = newPlot(new NumberAxis(xLabel));
        // A null file is skipped but still uses its name slot and its Run number, so names stay
        // aligned with fps.
        for (int i = 0; fps != null && i < fps.length; i++)
        {
            if (fps[i] != null)
                addToGroup(plot, yLabel, series(name(seriesNames, i, "Run " + (i + 1)), column(fps[i], xCol),
                        column(fps[i], yCol)));
        }
        return image(title, plot, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    // ---------------------------------------------------------------- log reports

    /**
     * Average response time and throughput per second (per minute when minuteOnly). Key 1 holds
     * the linear chart when linear is set, key 2 the chart with logarithmic range axes when log
     * is set.
     */
    public static Map<Integer, BufferedImage> createXYTimeImageForLogAnalysis(List<Date> dates, List<Double> times,
            String title, int width, int height, boolean linear, boolean log, boolean minuteOnly)
    {
        // Only the requested keys are present; with neither flag set the map is empty.
        Map<Integer, BufferedImage> images = new HashMap<Integer, BufferedImage>();
        if (linear)
            images.put(1, logAnalysisImage(dates, times, title, width, height, false, minuteOnly));
        if (log)
            images.put(2, logAnalysisImage(dates, times, title, width, height, true, minuteOnly));
        return images;
    }

    /** The linear chart of the Map form. */
    public static BufferedImage createXYTimeImageForLogAnalysis(List<Date> dates, List<Double> times, String title,
            int width, int height, boolean minuteOnly)
    {
        return logAnalysisImage(dates, times, title, width, height, false, minuteOnly);
    }

    /** Every request as a point: its time stamp against its response time. */
    public static BufferedImage createXYTimeScatteredImageForLogAnalysis(List<Date> dates, List<Double> times,
            String title, int width, int height, boolean minuteOnly)
    {
        XYPlot plot = newPlot(dateAxis(false));
        // -1 means there was no data; then no dataset exists and no renderer is set.
        int i = addGroup(plot, "Response time (ms)", false, null, series("Requests", dates, times));
        if (i >= 0)
        {
            // Points only, with no lines: a 3 px dot centred on each value.
            XYLineAndShapeRenderer r = new XYLineAndShapeRenderer(false, true);
            r.setSeriesShape(0, new Ellipse2D.Double(-1.5, -1.5, 3, 3));
            plot.setRenderer(i, r);
        }
        return image(title, plot, width, height);
    }

    /**
     * data.get(0) is the List of Dates, data.get(i) the List of Doubles named yLabels[i-1] and
     * drawn in colors[i-1]; each series has its own range axis.
     */
    public static BufferedImage createXYTimeImage(List<List> data, String title, String[] yLabels, Color[] colors,
            int width, int height)
    {
        XYPlot plot = newPlot(dateAxis(false));
        // Without data, dates is null, so every series is null and left out.
        List<Date> dates = (data == null || data.isEmpty()) ? null : (List<Date>) data.get(0);
        for (int i = 1; data != null && i < data.size(); i++)
        {
            String label = name(yLabels, i - 1, "Series " + i);
            // A missing colour leaves that series on the palette.
            Color color = (colors != null && i - 1 < colors.length) ? colors[i - 1] : null;
            // Each series gets its own range axis, alternating left and right.
            addGroup(plot, label, false, color, series(label, dates, (List<Double>) data.get(i)));
        }
        return image(title, plot, width, height);
    }

    /** Wait time on one axis, queue size and active threads on a count axis. */
    public static BufferedImage createXYTimeImageForPrpcLog(List<Date> dates, List<Double> waitTime,
            List<Double> queueSize, List<Double> activeThreads, String title, int width, int height)
    {
        XYPlot plot = newPlot(dateAxis(false));
        addGroup(plot, "Wait time (ms)", false, null, series("Wait time", dates, waitTime));
        // Queue size and active threads share one count axis.
        addGroup(plot, "Count", false, null, series("Queue size", dates, queueSize),
                series("Active threads", dates, activeThreads));
        return image(title, plot, width, height);
    }

    /** Hits, misses, items and evictions on a count axis, the hit ratio and the bytes on their own. */
    public static BufferedImage createXYTimeImageForMemcachedLog(List<Date> dates, List<Double> hits,
            List<Double> misses, List<Double> hitRatio, List<Double> currItems, List<Double> currBytes,
            List<Double> evictions, List<Double> maxBytes, String title, int width, int height)
    {
        XYPlot plot = newPlot(dateAxis(false));
        addGroup(plot, "Count", false, null, series("Hits", dates, hits), series("Misses", dates, misses),
                series("Current items", dates, currItems), series("Evictions", dates, evictions));
        addGroup(plot, "Hit ratio", false, null, series("Hit ratio", dates, hitRatio));
        addGroup(plot, "Bytes", false, null, series("Current bytes", dates, currBytes),
                series("Max bytes", dates, maxBytes));
        return image(title, plot, width, height);
    }

    /**
     * Average response time of the successful and failed samples and their counts per second
     * (per minute when minuteOnly), and the KB received per second or minute.
     */
    public static BufferedImage createXYTimeImageForJmeterLog(List<Date> okDates, List<Double> okTimes,
            List<Double> okKB, List<Date> errDates, List<Double> errTimes, String title, int width, int height,
            boolean minuteOnly)
    {
        long unit = minuteOnly ? MINUTE : SECOND;
        String per = minuteOnly ? "minute" : "sec";
        // Successes and errors are bucketed apart. A bucket holding only errors has no success
        // point, and the success line joins across it.
        TreeMap<Long, double[]> ok = buckets(okDates, okTimes, unit);
        TreeMap<Long, double[]> err = buckets(errDates, errTimes, unit);
        XYPlot plot = newPlot(dateAxis(false));
        addGroup(plot, "Response time (ms)", false, null, bucketSeries("Avg success time", ok, AVG),
                bucketSeries("Avg error time", err, AVG));
        addGroup(plot, "Throughput (per " + per + ")", false, null, bucketSeries("Successes", ok, COUNT),
                bucketSeries("Errors", err, COUNT));
        // okKB is bucketed by okDates, so the two lists must be in step.
        if (okKB != null)
            addGroup(plot, "KB (per " + per + ")", false, null,
                    bucketSeries("KB", buckets(okDates, okKB, unit), SUM));
        return image(title, plot, width, height);
    }

    /**
     * Average time on one axis, threads, idle threads and queue size on a count axis, with a
     * line at maxThreads unless it is -1. Keys 1 (linear) and 2 (logarithmic) as in
     * createXYTimeImageForLogAnalysis.
     */
    public static Map<Integer, BufferedImage> createXYTimeImageForJettyLog(List<Date> dates, List<Double> avgTime,
            List<Double> threads, List<Double> idleThreads, List<Double> queueSize, int maxThreads, String title,
            int width, int height, boolean linear, boolean log)
    {
        Map<Integer, BufferedImage> images = new HashMap<Integer, BufferedImage>();
        // Key 1 is linear and key 2 logarithmic; a key whose flag is off is skipped.
        for (int key = 1; key <= 2; key++)
        {
            boolean logScale = key == 2;
            if (logScale ? !log : !linear)
                continue;
            XYPlot plot = newPlot(dateAxis(false));
            addGroup(plot, "Average time (ms)", logScale, null, series("Average time", dates, avgTime));
            XYSeries limit = null;
            // The limit line spans from the first to the last Threads time stamp.
            XYSeries t = series("Threads", dates, threads);
            // Without threads there is nothing to span, so no limit line is drawn.
            if (maxThreads != -1 && t != null)
            {
                limit = new XYSeries("Max threads");
                limit.add(t.getMinX(), maxThreads);
                limit.add(t.getMaxX(), maxThreads);
            }
            // On the log chart, a maxThreads of 0 or less is dropped along with the other
            // non-positive points.
            addGroup(plot, "Count", logScale, null, t, series("Idle threads", dates, idleThreads),
                    series("Queue size", dates, queueSize), limit);
            images.put(key, image(title, plot, width, height));
        }
        return images;
    }

    /** Errors, exceptions and warnings counted per second (per minute when minuteOnly). */
    public static BufferedImage createLogErrorImage(Map<Date, Integer> errors, Map<Date, Integer> exceptions,
            Map<Date, Integer> warnings, String title, int width, int height, boolean minuteOnly)
    {
        long unit = minuteOnly ? MINUTE : SECOND;
        XYPlot plot = newPlot(dateAxis(false));
        // countBuckets adds up each map's counts per bucket, so SUM gives the count per second or
        // minute. COUNT would give only the number of map entries.
        int i = addGroup(plot, "Count (per " + (minuteOnly ? "minute" : "sec") + ")", false, null,
                bucketSeries("Errors", countBuckets(errors, unit), SUM),
                bucketSeries("Exceptions", countBuckets(exceptions, unit), SUM),
                bucketSeries("Warnings", countBuckets(warnings, unit), SUM));
        // Shapes are drawn as well as lines, so a bucket standing alone still shows as a point.
        if (i >= 0)
            plot.setRenderer(i, new XYLineAndShapeRenderer(true, true));
        return image(title, plot, width, height);
    }

    /** One slice per label. */
    public static BufferedImage createPieImage(List<String> labels, List<Double> values, String title, int width,
            int height)
    {
        DefaultPieDataset ds = new DefaultPieDataset();
        // Pairs are taken as far as both lists reach. A null label or value skips that slice, and
        // a repeated label replaces the earlier value.
        for (int i = 0; labels != null && values != null && i < labels.size() && i < values.size(); i++)
        {
            if (labels.get(i) != null && values.get(i) != null)
                ds.setValue(labels.get(i), values.get(i));
        }
        // Legend on; tooltips and URLs off.
        JFreeChart chart = ChartFactory.createPieChart(title, ds, true, false, false);
        PiePlot plot = (PiePlot) chart.getPlot();
        // {0} is the section key and {2} its percentage of the total.
        plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0} ({2})"));
        plot.setBackgroundPaint(Color.white);
        plot.setNoDataMessage("No data");
        return chart.createBufferedImage(width, height);
    }

    /**
     * GC pauses (seconds) and heap used before and after each GC and the heap total (KB) over
     * time, with vertical markers at full GCs, CMS starts and CMS failures. utc shows the times
     * in UTC instead of the local time zone.
     */
    public static BufferedImage createGcImage(Date[] gcDates, double[] pause, double[] memBefore,
            double[] memAfter, Date[] fullGc, Date[] cmsStart, Date[] cmsFail, double[] heapTotal, String title,
            int width, int height, boolean utc)
    {
        // Dates are turned into ms so both forms share gcImage. A null date becomes NaN and is
        // skipped.
        return gcImage(dateAxis(utc), millis(gcDates), pause, memBefore, memAfter, millis(fullGc),
                millis(cmsStart), millis(cmsFail), heapTotal, title, width, height);
    }

    /** As above with times in minutes from the start of the log. */
    public static BufferedImage createGcImage(double[] gcMinutes, double[] pause, double[] memBefore,
            double[] memAfter, double[] fullGc, double[] cmsStart, double[] cmsFail, double[] heapTotal,
            String title, int width, int height)
    {
        return gcImage(new NumberAxis("Time (minutes)"), gcMinutes, pause, memBefore, memAfter, fullGc, cmsStart,
                cmsFail, heapTotal, title, width, height);
    }

    // ---------------------------------------------------------------- helpers

    private static final int COUNT = 0;
    private static final int SUM = 1;
    private static final int AVG = 2;

    private static BufferedImage logAnalysisImage(List<Date> dates, List<Double> times, String title, int width,
            int height, boolean logScale, boolean minuteOnly)
    {
        // One set of buckets feeds both lines, so the average and the throughput share bucket
        // starts.
        TreeMap<Long, double[]> b = buckets(dates, times, minuteOnly ? MINUTE : SECOND);
        XYPlot plot = newPlot(dateAxis(false));
        addGroup(plot, "Response time (ms)", logScale, null, bucketSeries("Average response time", b, AVG));
        // This is the number of requests per bucket, which is per second only when the bucket is a
        // second.
        addGroup(plot, "Throughput (per " + (minuteOnly ? "minute" : "sec") + ")", logScale, null,
                bucketSeries("Throughput", b, COUNT));
        return image(title, plot, width, height);
    }

    private static BufferedImage gcImage(ValueAxis domain, double[] x, double[] pause, double[] memBefore,
            double[] memAfter, double[] fullGc, double[] cmsStart, double[] cmsFail, double[] heapTotal,
            String title, int width, int height)
    {
        XYPlot plot = newPlot(domain);
        addGroup(plot, "Pause (s)", false, null, series("GC pause", x, pause));
        addGroup(plot, "Heap (KB)", false, null, series("Used before GC", x, memBefore),
                series("Used after GC", x, memAfter), series("Heap total", x, heapTotal));
        // The series legend is taken before the markers, extended with them, then fixed, because
        // markers have no legend entries of their own.
        LegendItemCollection legend = plot.getLegendItems();
        addMarkers(plot, legend, "Full GC", fullGc, Color.black);
        addMarkers(plot, legend, "CMS start", cmsStart, new Color(0, 150, 150));
        addMarkers(plot, legend, "CMS failure", cmsFail, Color.magenta);
        plot.setFixedLegendItems(legend);
        return image(title, plot, width, height);
    }

    /**
     * Dashed, 4 on and 3 off, so markers read apart from the solid series lines.
     */
    private static final BasicStroke MARKER_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER, 10.0f, new float[] { 4.0f, 3.0f }, 0.0f);

    private static void addMarkers(XYPlot plot, LegendItemCollection legend, String label, double[] at, Paint paint)
    {
        boolean any = false;
        for (int i = 0; at != null && i < at.length; i++)
        {
            // NaN stands for a missing date and draws no marker.
            if (Double.isNaN(at[i]))
                continue;
            plot.addDomainMarker(new ValueMarker(at[i], paint, MARKER_STROKE));
            any = true;
        }
        // The legend entry is added only when at least one marker was drawn.
        if (any)
            legend.add(new LegendItem(label, null, null, null, new Line2D.Double(-6, 0, 6, 0), MARKER_STROKE,
                    paint));
    }

    private static XYPlot newPlot(ValueAxis domain)
    {
        XYPlot plot = new XYPlot();
        plot.setDomainAxis(domain);
        plot.setNoDataMessage("No data");
        // Only the paint sequence differs from the defaults.
        plot.setDrawingSupplier(new DefaultDrawingSupplier(PALETTE, DefaultDrawingSupplier.DEFAULT_FILL_PAINT_SEQUENCE,
                DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE, DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
                DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE, DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE));
        return plot;
    }

    private static DateAxis dateAxis(boolean utc)
    {
        DateAxis axis = new DateAxis("Time");
        // Otherwise the axis uses the JVM's default time zone.
        if (utc)
            axis.setTimeZone(TimeZone.getTimeZone("UTC"));
        return axis;
    }

    /**
     * Puts the non-empty series on a new range axis of the plot (left and right in turn) and
     * returns the dataset index, or -1 when every series is empty. color paints a single series
     * and its axis label.
     */
    private static int addGroup(XYPlot plot, String axisLabel, boolean logScale, Color color, XYSeries... series)
    {
        XYSeriesCollection ds = new XYSeriesCollection();
        for (XYSeries s : series)
        {
            // The caller's series is changed in place: its non-positive points are removed for
            // good.
            if (s != null && logScale)
            {
                // A logarithmic axis can't show zero or less: those points are left out.
                for (int j = s.getItemCount() - 1; j >= 0; j--)
                {
                    // Walking from the end keeps the indices still to visit from shifting when a
                    // point is removed.
                    if (s.getY(j).doubleValue() <= 0)
                        s.remove(j);
                }
            }
            // Empty series, including those emptied by the log filter, get no colour or legend
            // entry.
            if (s != null && s.getItemCount() > 0)
                ds.addSeries(s);
        }
        // Nothing is added to the plot, so no empty axis appears.
        if (ds.getSeriesCount() == 0)
            return -1;
        // Datasets are only ever added without gaps, so this is one past the last.
        int i = 0;
        while (plot.getDataset(i) != null)
            i++;
        NumberAxis axis;
        if (logScale)
        {
            LogarithmicAxis log = new LogarithmicAxis(axisLabel);
            // The range runs from power of ten to power of ten, so the axis has labelled ticks.
            log.setAutoRangeNextLogFlag(true);
            axis = log;
        }
        else
            axis = new NumberAxis(axisLabel);
        XYLineAndShapeRenderer r = new XYLineAndShapeRenderer(true, false);
        if (color != null)
        {
            // Only series 0 takes the colour; other series in the group keep the palette.
            r.setSeriesPaint(0, color);
            axis.setLabelPaint(color);
        }
        plot.setDataset(i, ds);
        plot.setRangeAxis(i, axis);
        plot.mapDatasetToRangeAxis(i, i);
        plot.setRenderer(i, r);
        // Even indices go left and odd ones right: 0 left, 1 right, 2 left.
        plot.setRangeAxisLocation(i, i % 2 == 0 ? AxisLocation.TOP_OR_LEFT : AxisLocation.BOTTOM_OR_RIGHT);
        return i;
    }

    /** Adds a series to the first dataset of the plot, made on first use with axis label yLabel. */
    private static void addToGroup(XYPlot plot, String yLabel, XYSeries s)
    {
        // An empty series never creates dataset 0, so a later series still can.
        if (s == null || s.getItemCount() == 0)
            return;
        // Only the first call's yLabel names the axis; later series join dataset 0 and that axis.
        XYSeriesCollection ds = (XYSeriesCollection) plot.getDataset(0);
        if (ds == null)
            addGroup(plot, yLabel, false, null, s);
        else
            ds.addSeries(s);
    }

    private static BufferedImage image(String title, XYPlot plot, int width, int height)
    {
        // A plot with no dataset has no range axis, so a plain one is set before drawing.
        if (plot.getRangeAxis() == null)
            plot.setRangeAxis(new NumberAxis());
        // true shows the legend.
        JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        return chart.createBufferedImage(width, height);
    }

    private static String name(String[] names, int i, String fallback)
    {
        return (names != null && i < names.length && names[i] != null) ? names[i] : fallback;
    }

    private static double[] column(FilePlotData fp, int col)
    {
        // Any read error gives null, which leaves that series out instead of failing the chart.
        try
        {
            return fp == null ? null : fp.getNthColumn(col);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private static double[] millis(Date[] dates)
    {
        if (dates == null)
            return null;
        double[] result = new double[dates.length];
        for (int i = 0; i < dates.length; i++)
            result[i] = dates[i] == null ? Double.NaN : dates[i].getTime();
        return result;
    }

    /** x against y pair by pair, as far as both reach; null when either is missing. */
    private static XYSeries series(String name, double[] x, double[] y)
    {
        if (x == null || y == null)
            return null;
        // autoSort is on and duplicates are allowed, so points may come in any order and share an
        // x.
        XYSeries s = new XYSeries(name, true, true);
        for (int i = 0; i < x.length && i < y.length; i++)
        {
            if (!Double.isNaN(x[i]))
                s.add(x[i], y[i]);
        }
        return s;
    }

    private static XYSeries series(String name, List<Date> dates, List<Double> values)
    {
        if (dates == null || values == null)
            return null;
        XYSeries s = new XYSeries(name, true, true);
        for (int i = 0; i < dates.size() && i < values.size(); i++)
        {
            if (dates.get(i) != null && values.get(i) != null)
                s.add(dates.get(i).getTime(), values.get(i));
        }
        return s;
    }

    /**
     * Groups the stamps into buckets of unit ms: bucket start -> {count, sum of values}. values
     * may be null (counts only).
     */
    private static TreeMap<Long, double[]> buckets(List<Date> dates, List<Double> values, long unit)
    {
        TreeMap<Long, double[]> b = new TreeMap<Long, double[]>();
        for (int i = 0; dates != null && i < dates.size(); i++)
        {
            Date d = dates.get(i);
            if (d == null)
                continue;
            // A missing value counts as 0, but the stamp is still counted, which pulls AVG down.
            double v = (values != null && i < values.size() && values.get(i) != null) ? values.get(i) : 0;
            // floorMod rounds down for stamps before 1970 too. With unit 1000, 65 432 ms goes to
            // bucket 65 000 and -1 ms to -1000, not 0.
            add(b, d.getTime() - Math.floorMod(d.getTime(), unit), 1, v);
        }
        return b;
    }

    private static TreeMap<Long, double[]> countBuckets(Map<Date, Integer> counts, long unit)
    {
        TreeMap<Long, double[]> b = new TreeMap<Long, double[]>();
        if (counts == null)
            return b;
        for (Map.Entry<Date, Integer> e : counts.entrySet())
        {
            // Each entry adds 1 to the count and its value to the sum. Distinct dates can share a
            // bucket.
            if (e.getKey() != null && e.getValue() != null)
                add(b, e.getKey().getTime() - Math.floorMod(e.getKey().getTime(), unit), 1, e.getValue());
        }
        return b;
    }

    private static void add(TreeMap<Long, double[]> b, long key, double count, double value)
    {
        double[] cell = b.get(key);
        // The stored array itself is later updated in place.
        if (cell == null)
            b.put(key, new double[] { count, value });
        else
        {
            cell[0] += count;
            cell[1] += value;
        }
    }

    private static XYSeries bucketSeries(String name, TreeMap<Long, double[]> b, int kind)
    {
        // No duplicates are needed: bucket starts are unique TreeMap keys, already ascending.
        XYSeries s = new XYSeries(name, true, false);
        for (Map.Entry<Long, double[]> e : b.entrySet())
        {
            double[] c = e.getValue();
            // Every bucket has a count of at least 1, so AVG never divides by zero. Example: times
            // 100 and 300 in one bucket give COUNT 2, SUM 400 and AVG 200.
            s.add(e.getKey().doubleValue(), kind == COUNT ? c[0] : kind == SUM ? c[1] : c[1] / c[0]);
        }
        return s;
    }
}
