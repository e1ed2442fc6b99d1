package com.tagtraum.perf.gcviewer.imp;

import java.util.logging.Level;

/**
 * Stand-in for the older gcviewer API's imp.DataReaderSun1_5_0 (no registry serves that version):
 * its logging switch sets the same parser logger as DataReaderSun1_4_0's.
 */
public class DataReaderSun1_5_0 {
	public static void setLoggingLevel(Level level) {
		DataReaderSun1_4_0.setLoggingLevel(level);
	}
}
