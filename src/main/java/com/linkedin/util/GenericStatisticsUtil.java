/*
 * Computes and caches summary statistics (count, min, max, mean, median, 90th percentile,
 * population standard deviation, and how many values exceed 200) over a set of numbers. Each
 * public constructor copies or parses its input into `_values` and sorts it ascending, which the
 * min, max, percentile and threshold counts depend on. Each getter computes its figure on first
 * call and stores it in a field that starts at -1. `process()` fills every field through
 * `toString()` and then freezes them. `diff` and `simpleAdd` combine two frozen instances into a
 * new one that holds only the derived figures.
 */
package com.linkedin.util;

import com.linkedin.performance.loadgenerator.PerformanceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class GenericStatisticsUtil {

    /**
     * Kept sorted ascending by every public constructor, so index 0 is the minimum and the last
     * index is the maximum.
     */
    private double[] _values = null; // the array of values to process

    // the stats for the values in the array are stored here after they are
    // computed
    private double mean = -1;
    private double max = -1;
    private double min = -1;
    private double stdDev = -1;
    private double median = -1;
    private double ninetyPer = -1;
    /**
     * Set to the number of values, except in instances built by the private constructor, where it
     * is a combined count and `_values` is empty.
     */
    private int count = -1;
    /**
     * Label order for callers that lay out these statistics as columns.
     */
    private static final String[] expHeaders = { "Count", "Min", "Max", "Average", "Median", "Standard Deviation", "90th Percentile" };

    /**
     * Cached by `getCountMoreThan200()`, and combined field by field in `diff` and `simpleAdd`.
     */
    private int countGreaterThan200 = -1;

    /**
     * Once true, every getter returns its stored field without recomputing from `_values`.
     */
    private boolean isProcessed = false;

    public GenericStatisticsUtil(double[] values) {
        count = values.length;
        this._values = new double[values.length];
        System.arraycopy(values, 0, _values, 0, values.length);
        Arrays.sort(_values);
    }

    /**
     * Selects values by index rather than by value: with values {5,6,7} and list [0,2],
     * included=true keeps {5,7} and included=false keeps {6}. Each int index is autoboxed to
     * Integer for `contains`.
     */
    public GenericStatisticsUtil(double[] values, List<?> list, boolean included) {

        List<Double> newList = new ArrayList<Double>();
        // use the contains() method to check.
        for (int i = 0; i < values.length; i++) {
            if (included) {
                if (list.contains(i)) {
                    newList.add(new Double(values[i]));
                }
            } else {
                if (!list.contains(i)) {
                    newList.add(new Double(values[i]));
                }
            }
        }

        double[] tmpValues = new double[newList.size()];
        Iterator<?> itr = newList.iterator();
        int cnt = 0;
        while (itr.hasNext()) {
            tmpValues[cnt++] = (Double) itr.next();
        }

        count = tmpValues.length;
        this._values = new double[tmpValues.length];
        System.arraycopy(tmpValues, 0, _values, 0, tmpValues.length);
        Arrays.sort(_values);
    }

    /**
     * Each string is trimmed before parsing, and a string that does not parse stops construction
     * with a NumberFormatException.
     */
    public GenericStatisticsUtil(String[] values) {
        count = values.length;
        this._values = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            _values[i] = Double.parseDouble(values[i].trim());
        }
        Arrays.sort(_values);
    }

    /**
     * Builds an already processed instance with no values, so the getters return the given figures
     * directly.
     */
    private GenericStatisticsUtil(int count, double mean, double min, double max, double median, double ninetyPer, double stdDev, int greaterThan) {
        this.count = count;
        this.mean = mean;
        this.min = min;
        this.max = max;
        this.median = median;
        this.ninetyPer = ninetyPer;
        this.stdDev = stdDev;
        this.countGreaterThan200 = greaterThan;
        _values = new double[0];
        isProcessed = true;
    }

    /**
     * Each element is cast to String before parsing, so the list must hold strings.
     */
    public GenericStatisticsUtil(List<?> values) {
        this._values = new double[values.size()];
        this.count = values.size();
        Iterator<?> itr = values.iterator();
        int i = 0;
        while (itr.hasNext()) {
            this._values[i++] = Double.parseDouble((String) itr.next());
        }
        Arrays.sort(this._values);
    }

    public GenericStatisticsUtil(Double[] values) {
        count = values.length;
        this._values = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            _values[i] = values[i].doubleValue();
        }
        Arrays.sort(_values);
    }

    /**
     * The file path is resolved through `StringParseUtility.getFullPathToFile`, and each line must
     * hold one number.
     */
    public GenericStatisticsUtil(String filePath) throws Exception {
        List<Double> list = new ArrayList<Double>();
        BufferedReader br = new BufferedReader(new FileReader(new File(StringParseUtility.getFullPathToFile(filePath))));
        String line = null;
        while ((line = br.readLine()) != null) {
            try {
                Double dbl = new Double(Double.parseDouble(line.trim()));
                list.add(dbl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        double[] values = new double[list.size()];
        Iterator<Double> itr = list.iterator();
        for (int i = 0; i < values.length; i++) {
            values[i] = ((Double) itr.next()).doubleValue();
        }
        count = values.length;
        this._values = new double[values.length];
        System.arraycopy(values, 0, _values, 0, values.length);
        Arrays.sort(_values);
    }

    public static GenericStatisticsUtil createGenericStatisticsUtil(int count, double mean, double min, double max, double median, double ninetyPer,
            double stdDev, int greaterThan) {
        return new GenericStatisticsUtil(count, mean, min, max, median, ninetyPer, stdDev, greaterThan);
    }

    /**
     * Both sides are processed first, so each field is final before it is subtracted. For example,
     * counts of 10 and 4 give a count of 6.
     */
    public GenericStatisticsUtil diff(GenericStatisticsUtil base) {
        process();
        base.process();
        int cnt = this.count - base.count;
        double mmean = this.mean - base.mean;
        double mmin = this.min - base.min;
        double mmax = this.max - base.max;
        double mmedian = this.median - base.median;
        double mnperc = this.ninetyPer - base.ninetyPer;
        double mstd = this.stdDev - base.stdDev;
        int mcntgt = this.countGreaterThan200 - base.countGreaterThan200;
        return new GenericStatisticsUtil(cnt, mmean, mmin, mmax, mmedian, mnperc, mstd, mcntgt);
    }

    /**
     * The mean is weighted by count: mean 10 over 2 values plus mean 20 over 3 gives (20+60)/5 =
     * 16. The median and 90th percentile are the plain averages of the two, and the standard
     * deviations are summed.
     */
    public GenericStatisticsUtil simpleAdd(GenericStatisticsUtil base) {
        process();
        base.process();
        int cnt = this.count + base.count;
        double mmean = ((this.mean * this.count) + (base.mean * base.count)) / cnt;
        double mmin = this.min < base.min ? this.min : base.min;
        double mmax = this.max > base.max ? this.max : base.max;
        double mmedian = (this.median + base.median) / 2.0;
        double mnperc = (this.ninetyPer + base.ninetyPer) / 2.0;
        double mstd = this.stdDev + base.stdDev;
        int mcntgt = this.countGreaterThan200 + base.countGreaterThan200;
        return new GenericStatisticsUtil(cnt, mmean, mmin, mmax, mmedian, mnperc, mstd, mcntgt);
    }

    public static void add(List<GenericStatisticsUtil> stats) {
        int totalCnt = 0;
        double max = -1;
        double min = -1;
        double std = 0;
        double med = 0;
        for (GenericStatisticsUtil util : stats) {
        }
    }

    /**
     * Uses a fixed threshold of 200 and caches the result in `countGreaterThan200`.
     */
    public int getCountMoreThan200() {
        if (isProcessed)
            return this.countGreaterThan200;

        if (this.countGreaterThan200 >= 0)
            return this.countGreaterThan200;

        this.countGreaterThan200 = this.getCountMoreThan(200);
        return this.countGreaterThan200;
    }

    /**
     * Relies on the ascending sort: the loop counts values up to num and stops at the first larger
     * one. For [50,150,250,300] and num 200, it stops at 250 with counter 2 and returns 4-2 = 2.
     */
    public int getCountMoreThan(int num) {
        int counter = 0;
        for (int i = 0; i < this._values.length; i++) {
            if (_values[i] <= num)
                counter++;
            else
                return this._values.length - counter;

        }
        return this._values.length - counter;
    }

    public int getDataLength() {
        return this._values.length;
    }

    /**
     * `toString()` is called for its side effect: each getter it calls computes and stores its
     * field before `isProcessed` freezes them.
     */
    public void process() {
        if (isProcessed)
            return;
        toString();
        isProcessed = true;
    }

    public static String[] getHeaders() {
        return GenericStatisticsUtil.expHeaders;
    }

    /**
     * Every element is preceded by " :: ", so ["a","b"] prints " :: a :: b".
     */
    public void printArray(String[] arr) {
        String res = "";
        for (int i = 0; i < arr.length; i++)
            res = res + " :: " + arr[i];
        System.out.println(res);
    }

    public int getCount() {
        return count;
    }

    /**
     * An empty array returns 0 without caching it.
     */
    public double getMean() {
        if (isProcessed)
            return this.mean;

        if (this.mean >= 0)
            return this.mean;

        if (this._values.length == 0)
            return 0;

        double total = 0;
        for (int i = 0; i < this._values.length; i++)
            total += _values[i];
        this.mean = total / this._values.length;
        return this.mean;
    }

    public double getMax() {
        if (isProcessed)
            return this.max;

        if (this.max >= 0)
            return this.max;
        this.max = _values[this._values.length - 1];
        return this.max;
    }

    public double getMin() {
        if (isProcessed)
            return this.min;

        if (this.min >= 0)
            return this.min;
        this.min = _values[0];
        return this.min;
    }

    public double getMedian() {
        if (isProcessed)
            return this.median;

        if (this.median >= 0)
            return this.median;
        this.median = getNthPercentile(50);

        return this.median;
    }

    /**
     * Takes the element at floor(p*n/100) with no interpolation. For n=10 and p=90 the index is 9,
     * the largest value. For n=4 and p=50 it is index 2.
     */
    public double getNthPercentile(int percentileNumber) {
        double result = 0;
        if (this._values.length == 1)
            return this._values[0];
        double indNum = ((double) percentileNumber * (double) this._values.length) / 100;
        int indexNum = (int) indNum;
        if (indexNum == indNum)
            result = (_values[indexNum]);
        else
            result = (_values[indexNum]);
        return result;
    }

    public double getNinetyPercentile() {
        if (isProcessed)
            return this.ninetyPer;

        if (this.ninetyPer >= 0)
            return this.ninetyPer;
        this.ninetyPer = getNthPercentile(90);
        return this.ninetyPer;
    }

    /**
     * Population form, dividing by n: values 2 and 4 have mean 3, squared deviations summing to 2,
     * and sqrt(2/2) = 1.
     */
    public double getStandardDeviation() {
        if (isProcessed)
            return this.stdDev;

        if (this.stdDev >= 0)
            return this.stdDev;

        if (this._values.length == 0)
            return 0;

        double mean = getMean();
        double total = 0;
        for (int i = 0; i < _values.length; i++) {
            total += ((_values[i] - mean) * (_values[i] - mean));
        }
        this.stdDev = Math.sqrt(total / _values.length);
        return this.stdDev;
    }

    /**
     * `getCountMoreThan200()` runs first only so that `process()` also caches the threshold count.
     * The mean is passed to `PerformanceManager.truncateNumber` with 3.
     */
    @Override
    public String toString() {
        getCountMoreThan200();
        return "MIN: " + getMin() + ", MAX: " + getMax() + ", MEAN: " + PerformanceManager.truncateNumber(getMean(), 3) + ", MEDIAN: " + getMedian()
                + ", 90TH PERCENTILE: " + getNinetyPercentile() + ", STANDARD DEVIATION: " + getStandardDeviation() + ", COUNT: " + getCount();
    }

    public static void main(String[] args) {

    }
}
