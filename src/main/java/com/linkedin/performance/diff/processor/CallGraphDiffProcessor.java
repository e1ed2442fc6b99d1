/*
 * Turns one baseline call-graph file and one current call-graph file into diff data. init loads
 * file information for both sides, fills their input managers and rejects more than one file on
 * either side. load then runs each side's single input through CallGraphVisualizer. It parses
 * every CSV text in the resulting export map into its own GenericDiffData, tags it with the side's
 * version and passes it to addDiffData.
 */
package com.linkedin.performance.diff.processor;

import com.linkedin.performance.diff.CsvDataReader;
import com.linkedin.performance.diff.DiffData;
import com.linkedin.performance.diff.DiffInputData;
import com.linkedin.performance.diff.GenericDiffData;
import com.linkedin.performance.diff.InputDataReader;
import com.linkedin.performance.loganalysis2.CallGraphVisualizer;

import java.util.HashMap;
import java.util.Map;

public class CallGraphDiffProcessor extends AbstractDiffProcessor {

  @Override
  public void init() throws Exception {

    // The inited flag turns repeat calls into no-ops, so file information is loaded and the
    // managers are filled only once.
    if (inited) {
      return;
    }

    inited = true;
    loadBaselineFileInformation();
    loadCurrentFileInformation();

    populateBaselineInputDataManager();
    populateCurrentInputDataManager();

    int bsz = 0;
    int csz = 0;

    if (baseInputData != null) {
      bsz = baseInputData.getDataSize();
    }

    if (currentInputData != null) {
      csz = currentInputData.getDataSize();
    }

    // A null manager counts as zero files. For example, one baseline file and no current file
    // pass, while two baseline files throw.
    if (bsz > 1 || csz > 1) {
      throw new Exception("Only one file can be processed using callgraph processor");
    }
  }

  @Override
  public void load() throws Exception {
    // Because both maps start empty, a side with no manager or no input adds no diff data.
    Map<String, String> baseData = new HashMap<String, String>();
    Map<String, String> curData = new HashMap<String, String>();

    if (baseInputData != null) {
      if (baseInputData.getDataSize() > 0) {
        // Only one input is taken per side, which matches the single-file limit that init
        // enforces.
        DiffInputData gpage = (DiffInputData) baseInputData.nextOnceOnly();
        String baseUrl = gpage.getUrl();
        CallGraphVisualizer visualizer = new CallGraphVisualizer(baseUrl, ",");
        visualizer.process();
        baseData = visualizer.getCsvExportMap();
      }
    }

    if (currentInputData != null) {
      if (currentInputData.getDataSize() > 0) {
        DiffInputData gpage = (DiffInputData) currentInputData.nextOnceOnly();
        String currentUrl = gpage.getUrl();
        CallGraphVisualizer visualizer = new CallGraphVisualizer(currentUrl, ",");
        visualizer.process();
        curData = visualizer.getCsvExportMap();
      }
    }

    if (baseData != null && baseData.size() > 0) {
      int vType = DiffProcessor.VERSION_BASE;

      // Each map entry becomes a separate data set. The key only drives iteration, and the value
      // is CSV text parsed with the processor's delimiter.
      for (String key : baseData.keySet()) {
        String value = baseData.get(key);
        DiffData cData = new GenericDiffData();
        InputDataReader cRead = new CsvDataReader(getCsvDelimiter());
        cRead.readFromString(value);

        if (getTableRowKeys() != null) {
          // When row keys are configured, they reach the reader before it fills the data object
          // through setData.
          cRead.setDetails(getTableRowKeys());
        }

        cData.setVersion(vType);
        cRead.setData(cData);
        addDiffData(cData, vType);
      }
    }

    if (curData != null && curData.size() > 0) {
      int vType = DiffProcessor.VERSION_CURRENT;

      for (String key : curData.keySet()) {
        String value = curData.get(key);
        DiffData cData = new GenericDiffData();
        InputDataReader cRead = new CsvDataReader(getCsvDelimiter());
        cRead.readFromString(value);

        if (getTableRowKeys() != null) {
          cRead.setDetails(getTableRowKeys());
        }

        cData.setVersion(vType);
        cRead.setData(cData);
        addDiffData(cData, vType);
      }
    }
  }

}
