/*
 * One compared row, holding DiffResultRowData per column name. Names are trimmed on store and on
 * lookup, and getData turns the row into a flat list of display cells in a column order the caller
 * gives.
 */
package com.linkedin.performance.diff;

import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DiffResultRow {
    /**
     * Keys are trimmed, non-empty column names; an empty or null name is ignored by both add
     * methods and gives false or null on lookup.
     */
    private Map<String, DiffResultRowData> data = new HashMap<String, DiffResultRowData>();

    /**
     * Emits one cell for a key column and four for any other: compared, baseline, difference and
     * percent difference, with the last two blank when the data is not comparable. With cols [URL,
     * Mean] and keyCols [URL], the list has five cells. Names in cols are looked up untrimmed, and
     * a comparable entry needs numeric difference strings or parseDouble throws.
     */
    public List<String> getData(List<String> cols, List<String> keyCols) {
        List<String> result = new ArrayList<String>();

        String k = null;

        for (Iterator<String> itr = cols.iterator(); itr.hasNext();) {
            k = itr.next();
            if (data.containsKey(k)) {
                DiffResultRowData drd = data.get(k);
                if (keyCols != null && keyCols.contains(k)) {
                    // add once
                    result.add(drd.getBaseLineData());
                } else {
                    result.add(drd.getComparedData());
                    result.add(drd.getBaseLineData());
                    result.add((drd.hasComparableData() ? PerformanceManager.truncateNumberToThreeDigitsStr(Double.parseDouble(drd.getDifference()))
                            : ""));
                    // A percent difference of DIVIDED_BY_ZERO is shown as 0.
                    result.add((drd.hasComparableData() ? ("DIVIDED_BY_ZERO".equals(drd.getPercentDifference()) ? "0"
                            : PerformanceManager.truncateNumberToThreeDigitsStr(Double.parseDouble(drd.getPercentDifference()))
                    )
                            : ""));
                }
            } else {
                // not found
                if (keyCols != null && keyCols.contains(k)) {
                    result.add("NOT_FOUND");
                } else {
                    // A missing column fills the same number of cells as a present one, so every
                    // row yields lists of equal length for the same cols.
                    result.add("NOT_FOUND");
                    result.add("NOT_FOUND");
                    result.add("");
                    result.add("");
                }
            }
        }

        return result;
    }

    public void addRowData(String key, DiffResultRowData rData) {
        if (StringParseUtility.isEmptyOrNull(key) == false) {
            data.put(key.trim(), rData);
        }
    }

    public void addRowData(Map<String, DiffResultRowData> cols) {
        if (cols == null) {
            return;
        }

        for (Iterator<String> itr = cols.keySet().iterator(); itr.hasNext();) {
            String key = itr.next();
            if (StringParseUtility.isEmptyOrNull(key) == false) {
                data.put(key.trim(), cols.get(key));
            }
        }
    }

    public boolean hasRowData(String key) {
        boolean result = false;

        if (StringParseUtility.isEmptyOrNull(key) == false) {
            result = data.containsKey(key.trim());
        }

        return result;
    }

    public Map<String, DiffResultRowData> getAllRowData() {
        return data;
    }

    public DiffResultRowData getRowData(String key) {
        if (StringParseUtility.isEmptyOrNull(key) == false) {
            return data.get(key.trim());
        }

        return null;
    }

    /**
     * True as soon as one entry has both data. hasBothData defaults to true, so any non-null entry
     * counts unless it was marked otherwise.
     */
    public boolean hasAnyCommonData() {
        for (String key : data.keySet()) {
            DiffResultRowData dr = data.get(key);
            if (dr != null && dr.hasBothData()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        String result = "";

        for (String key : data.keySet()) {
            result += "COULMN: " + key + "\n" + data.get(key) + "\n";
        }

        return result;
    }
}
