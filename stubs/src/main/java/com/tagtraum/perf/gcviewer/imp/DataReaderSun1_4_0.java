package com.tagtraum.perf.gcviewer.imp;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the older gcviewer API's imp.DataReaderSun1_4_0 (no registry serves that version),
 * kept for its logging switch: the level of the logger that gcviewer 1.36's parser reports to when
 * loganalysis2.GcDataReader2 runs it.
 */
public class DataReaderSun1_4_0 {
	public static final Logger PARSER_LOG = Logger.getLogger("com.tagtraum.perf.gcviewer");

	public static void setLoggingLevel(Level level) {
		PARSER_LOG.setLevel(level);
	}
}
