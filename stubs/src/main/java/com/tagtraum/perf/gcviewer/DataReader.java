package com.tagtraum.perf.gcviewer;

import java.io.IOException;

/**
 * Stand-in for the older gcviewer API's com.tagtraum.perf.gcviewer.DataReader (no registry serves
 * that version); implemented by loganalysis2.GcDataReader2, which hands the parsing on to gcviewer
 * 1.36.
 */
public interface DataReader {
	GCModel read() throws IOException;
}
