/*
 * Sets up a differ over baseline and current inputs for the AbstractLogData pipeline, from
 * file/URL strings or from DiffData already loaded. Each instance takes its id from a class-wide
 * counter.
 */
package com.linkedin.performance.diff;

public class GenericPageDiffer extends AbstractLogData {

    /**
     * Class-wide count of constructed instances, separate from JmeterLogDiffer's. It is
     * incremented under _synObject, so concurrent constructions get distinct ids.
     */
    protected static int counter = 0;
    
    public GenericPageDiffer() {
        synchronized (_synObject) {
            counter++;
            setId(counter);
        }
    }
    
    public GenericPageDiffer(String current, String baseLine) throws Exception {
        // One side may be null, but not both.
        if (current == null && baseLine == null) {
            throw new Exception("Both current and baseline file/url information can not be null");
        }
        
        synchronized (_synObject) {
            counter++;
            setId(counter);
        }
        
        curr = current;
        base = baseLine;
        
        // The reader is chosen per side by suffix: "run1.export" gets StagingDataReader, while
        // "run1.csv" or a null location gets CsvDataReader.
        if (base != null && base.endsWith(".export")) {
            setBaselineVersionInputReader(new StagingDataReader());
        } else {
            setBaselineVersionInputReader(new CsvDataReader());
        }
        
        if (curr != null && curr.endsWith(".export")) {
            setCurrentVersionInputReader(new StagingDataReader());
        } else {
            setCurrentVersionInputReader(new CsvDataReader());
        }
    }
    
    public GenericPageDiffer(DiffData current, DiffData baseLine) throws Exception {
        if (current == null && baseLine == null) {
            throw new Exception("Both current and baseline data can not be null");
        }
        
        synchronized (_synObject) {
            counter++;
            setId(counter);
        }
        
        setPresetData(current, baseLine);
    }
}
