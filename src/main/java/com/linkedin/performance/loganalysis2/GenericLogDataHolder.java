package com.linkedin.performance.loganalysis2;

import com.linkedin.util.GenericStatisticsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Generic Data Holder for storing log data. <br>
 * The different types of data stored are not known to this class. All data that may need to be stored is stored in the maps here, keyed by data type.
 * 
 * 
 */
public class GenericLogDataHolder {
    private Map<String, List<Double>> multiValueData = new HashMap<String, List<Double>>();
    private Map<String, List<Date>> multiValueDateData = new HashMap<String, List<Date>>();
    private Map<String, Double> singleValueData = new HashMap<String, Double>();
    private Map<String, Integer> singleValueCounter = new HashMap<String, Integer>();
    private Map<String, Integer> counterData = new HashMap<String, Integer>();
    private Map<String, List<String>> multiValueStringData = new HashMap<String, List<String>>();
    private Map<String, List<Float>> multiValueFloatData = new HashMap<String, List<Float>>();


    /**
     * this method returns all keys of the multi value string map.
     * 
     * @return keys of the multi value string map.
     */
    public List<String> getAllMultiValueStringDataKeys() {
        // A new list is built each time, so callers may change it without touching the map.
        List<String> result = new ArrayList<String>();
        for (String key : multiValueStringData.keySet()) {
            result.add(key);
        }
        return result;
    }

    /**
     * All keys of multi value date data is returned.
     * 
     * @return All keys of multi value date data is returned.
     */
    public List<String> getAllMultiValueDateDataKeys() {
        List<String> result = new ArrayList<String>();
        for (String key : multiValueDateData.keySet()) {
            result.add(key);
        }
        return result;
    }

    /**
     * All keys of multi value data is returned.
     * 
     * @return All keys of multi value data is returned.
     */
    public List<String> getAllMultiValueDataKeys() {
        List<String> result = new ArrayList<String>();
        for (String key : multiValueData.keySet()) {
            result.add(key);
        }
        return result;
    }

    /**
     * All keys of single value data is returned.
     * 
     * @return All keys of single value data is returned.
     */
    public List<String> getAllSingleValueDataKeys() {
        List<String> result = new ArrayList<String>();
        for (String key : singleValueData.keySet()) {
            result.add(key);
        }
        return result;
    }

    /**
     * All keys of counter data is returned.
     * 
     * @return All keys of counter data is returned.
     */
    public List<String> getAllSingleValueCounterDataKeys() {
        // This returns the keys of counterData, the same set as getAllCounterDataKeys. It does not
        // return the keys of singleValueCounter.
        List<String> result = new ArrayList<String>();
        for (String key : counterData.keySet()) {
            result.add(key);
        }
        return result;
    }

    /**
     * All keys of all counter data type is returned.
     * 
     * @return All keys of all counter data type is returned.
     */
    public List<String> getAllCounterDataKeys() {
        List<String> result = new ArrayList<String>();
        for (String key : counterData.keySet()) {
            result.add(key);
        }
        return result;
    }

    /**
     * Add a multi value String data for a data type.
     * 
     * @param dataType
     * @param value
     */
    public void addMultiValueStringData(String dataType, String value) {
        // Lists are created on the first add, so a key present in any multi-value map always has
        // at least one element.
        if (multiValueStringData.containsKey(dataType)) {
            multiValueStringData.get(dataType).add(value);
        } else {
            List<String> l = new ArrayList<String>();
            l.add(value);
            multiValueStringData.put(dataType, l);
        }
    }

    /**
     * checks if a multi value string data has information for the dataType
     * 
     * @param dataType
     * @return
     */
    public boolean hasMultiValueStringData(String dataType) {
        return multiValueStringData.containsKey(dataType);
    }

    /**
     * Gets all multi value string data.
     * 
     * @param dataType
     * @return
     */
    public List<String> getMultiValueStringData(String dataType) {
        // The live list is returned. Changes made by the caller alter the stored data, and an
        // unknown key gives null.
        return multiValueStringData.get(dataType);
    }

    /**
     * Add multi value data for a data type.
     * 
     * @param dataType
     * @param value
     */
    public void addMultiValueData(String dataType, Double value) {
        if (multiValueData.containsKey(dataType)) {
            multiValueData.get(dataType).add(value);
        } else {
            List<Double> l = new ArrayList<Double>();
            l.add(value);
            multiValueData.put(dataType, l);
        }
    }

    /**
     * Checks if a multi value data has data for the data type.
     * 
     * @param dataType
     * @return
     */
    public boolean hasMultiValueData(String dataType) {
        return multiValueData.containsKey(dataType);
    }

    /**
     * Get a new GenericStatisticsUtil with the values of the dataType.
     * 
     * @param dataType
     * @return
     */
    public GenericStatisticsUtil getGenericStatisticsUtil(String dataType) {
        GenericStatisticsUtil result = null;
        // Double data takes precedence when a key exists in both the double and float maps. Null
        // is returned when the key is in neither. Missing (null) values are left out; a series
        // with no value at all gives the figures of a single -1.
        if (hasMultiValueData(dataType)) {
            List<Double> val = new ArrayList<Double>(multiValueData.get(dataType));
            val.removeAll(Collections.singleton(null));
            if (val.isEmpty()) val.add(-1.0);
            result = new GenericStatisticsUtil(val.toArray(new Double[0]));
            result.process();
        }

        else if (hasMultiValueFloatData(dataType)) {
            List<Float> val = multiValueFloatData.get(dataType);
            List<Double> val_double = new ArrayList<Double>();
            for (int i = 0; i < val.size(); i++) {
                // Each float is converted through its decimal string rather than by widening.
                // Widening would turn 0.1f into 0.10000000149011612, while this path gives 0.1.
                val_double.add(Double.parseDouble(val.get(i).toString()));
            }
            result = new GenericStatisticsUtil(val_double.toArray(new Double[0]));
            result.process();
        }

        return result;
    }

    /**
     * Gets all multi value data for the given dataType
     * 
     * @param dataType
     * @return
     */
    public List<Double> getMultiValueData(String dataType) {
        return multiValueData.get(dataType);
    }

    /**
     * All values are supposed to be increasing order. It is first value subtracted from the last value. <br>
     * If only one value exists, that value is returned.
     * 
     * @param dataType
     * @return the last value minus the first value
     */
    public double getMultiValueDataBoundaryDifference(String dataType) {
        // A single value is returned as is, not as zero. Callers cannot tell the result for one
        // sample from a real difference. For example, [5.0] gives 5.0, while [2.0, 9.0] gives 7.0.
        if (multiValueData.containsKey(dataType)) {
            List<Double> val = multiValueData.get(dataType);
            int sz = val.size();
            if (sz > 0) {
                if (sz == 1) {
                    return val.get(0);
                }
                double begin = val.get(0);
                double end = val.get(sz - 1);
                return end - begin;
            }
        }
        // -1 also marks an unknown key or an empty list. A genuine difference of -1 cannot be told
        // apart from these cases.
        return -1;

    }

    /**
     * Gets the average of all multi value data.
     * 
     * @param dataType
     * @return
     */
    public double getMultiValueDataAverage(String dataType) {
        if (multiValueData.containsKey(dataType)) {
            List<Double> val = multiValueData.get(dataType);
            double tot = 0;
            int cnt = 0;
            for (Double key : val) {
                if (key == null) continue;
                tot = tot + key;
                cnt++;
            }
            // An empty list averages to 0. Missing (null) values are left out, and a list of
            // only missing values gives -1, as does an unknown key.
            return (val.size() == 0) ? 0 : (cnt == 0) ? -1 : ((tot) / (cnt));
        }
        return -1;
    }

    /**
     * Add a multi value date data for a dataType.
     * 
     * @param dataType
     * @param value
     */

    public void addMultiValueDateData(String dataType, Date value) {
        if (multiValueDateData.containsKey(dataType)) {
            multiValueDateData.get(dataType).add(value);
        } else {
            List<Date> l = new ArrayList<Date>();
            l.add(value);
            multiValueDateData.put(dataType, l);
        }
    }

    /**
     * Checks if multi value date data has information for a dataType.
     * 
     * @param dataType
     * @return
     */

    public boolean hasMultiValueDateData(String dataType) {
        return multiValueDateData.containsKey(dataType);
    }

    /**
     * Gets a multi value date data for a dataType.
     * 
     * @param dataType
     * @return
     */
    public List<Date> getMultiValueDateData(String dataType) {
        return multiValueDateData.get(dataType);
    }

    /**
     * Adds single value data for a dataType.<br>
     * Single value data are stored as sum.
     * 
     * @param dataType
     * @param value
     */
    public void addSingleValueDataType(String dataType, Double value) {
        // The sum and the count are always updated together, so singleValueCounter holds every key
        // that singleValueData holds. The average divides by that count. For example, adding 3.0
        // and then 5.0 stores sum 8.0 and count 2, which gives an average of 4.0.
        if (singleValueData.containsKey(dataType)) {
            double val = singleValueData.get(dataType);
            singleValueData.put(dataType, val + value);
            // A null value throws on unboxing in either branch. The addition happens before the
            // count update, so the first branch throws before any map changes. The second branch
            // stores the null and only fails later, on read.
            int ctr = singleValueCounter.get(dataType);
            singleValueCounter.put(dataType, ctr + 1);
        } else {
            singleValueData.put(dataType, value);
            singleValueCounter.put(dataType, 1);
        }
    }

    /**
     * Gets the sum of all single value data for a dataType.<br>
     * 
     * @param dataType
     * @return
     */
    public double getSingleValueDataSum(String dataType) {
        if (singleValueData.containsKey(dataType)) {
            Double val = singleValueData.get(dataType);
            if (val != null) {
                return val;
            }
        }
        // -1 means the key is absent, so a real sum of -1 is ambiguous.
        return -1;
    }

    /**
     * Gets all single value data for a dataType as an average of all data.<br>
     * Average is calculated by dividing by count.
     * 
     * @param dataType
     * @return
     */
    public double getSingleValueDataAverage(String dataType) {
        if (singleValueData.containsKey(dataType)) {
            double val = singleValueData.get(dataType);
            int ctr = singleValueCounter.get(dataType);
            // Dividing a double by an int count of at least 1 never divides by zero.
            return (val / ctr);
        }
        return -1;
    }

    public boolean hasSingleValueData(String dataType) {
        return singleValueData.containsKey(dataType);
    }

    /**
     * Various increment in a dataType are stored as count. If it does not exists a count for the data type then it is initialized to a count of 1.
     * 
     * 
     * @param dataType
     */
    public void incrementCounterDataType(String dataType) {
        // The first increment stores 1, so a present key always has a count of at least 1. That
        // keeps -1 from getCounterData free for absent keys.
        if (counterData.containsKey(dataType)) {
            int ctr = counterData.get(dataType);
            counterData.put(dataType, ctr + 1);
        } else {
            counterData.put(dataType, 1);
        }
    }

    public boolean hasCounterData(String dataType) {
        return counterData.containsKey(dataType);
    }

    /**
     * Get the total count of a dataType.
     * 
     * @param dataType
     * @return
     */
    public int getCounterData(String dataType) {
        if (hasCounterData(dataType)) {
            return counterData.get(dataType);
        }
        return -1;
    }

    /**
     * Add a multi value float data for a data type.
     * 
     * @param dataType
     * @param value
     */
    public void addMultiValueFloatData(String dataType, Float value) {
        if (multiValueFloatData.containsKey(dataType)) {
            multiValueFloatData.get(dataType).add(value);
        } else {
            List<Float> l = new ArrayList<Float>();
            l.add(value);
            multiValueFloatData.put(dataType, l);
        }
    }

    /**
     * Checks if a multi value float data has data for the data type.
     * 
     * @param dataType
     * @return
     */
    public boolean hasMultiValueFloatData(String dataType) {
        return multiValueFloatData.containsKey(dataType);
    }

    /**
     * Gets all multi value float data for the given dataType
     * 
     * @param dataType
     * @return
     */
    public List<Float> getMultiValueFloatData(String dataType) {
        return multiValueFloatData.get(dataType);
    }

}
