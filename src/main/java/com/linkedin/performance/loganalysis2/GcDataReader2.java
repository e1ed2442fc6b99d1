/*
 * read must run before any getter: it pipes the stream through a line counter into the gcviewer
 * reader the factory picks, counts the parser's warnings as unread lines, then walks the parsed
 * events once, shifting, dating and filtering each and keeping counts and timestamp lists for the
 * kept ones only. The per-hour rates divide by the span between the first and last kept event. A
 * second read adds to the counts and lists of the first, since none is reset.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.filters.FilterCondition;
import com.linkedin.performance.filters.GcLogDataFilterCondition;
import com.tagtraum.perf.gcviewer.DataReader;
import com.tagtraum.perf.gcviewer.GCModel;
import com.tagtraum.perf.gcviewer.imp.DataReaderFactory;
import com.tagtraum.perf.gcviewer.imp.DataReaderSun1_4_0;
import com.tagtraum.perf.gcviewer.model.AbstractGCEvent;
import com.tagtraum.perf.gcviewer.model.GcResourceFile;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Reads a HotSpot GC log (-verbose:gc -XX:+PrintGCDetails [-XX:+PrintGCDateStamps]). gcviewer
 * 1.36 parses the lines; this reader makes the timestamps monotonic across JVM restarts when asked,
 * drops the events outside the analysis time filter, builds the model of the events kept, and
 * counts full GCs, CMS cycles, failures and the lines the parser could not read.
 */
public class GcDataReader2 implements DataReader {
	private static final Logger LOG = Logger.getLogger(GcDataReader2.class.getName());

	private final InputStream in;
	private Date simulatedBeginDate = null;
	private boolean normalizeTimeStamp = false;
	private FilterCondition analysisTimeFilter = null;

	private int numberOfEvents = 0;
	private int fullGcCount = 0;
	private int systemFullGcCount = 0;
	private int errorCount = 0;
	private int totalLineCount = 0;
	private double runningHours = 0;
	private Map<Double, Date> dateInfo = new HashMap<Double, Date>();
	private List<Double> cmsTimeStamps = new ArrayList<Double>();
	private List<Double> failureTimeStamps = new ArrayList<Double>();

	public GcDataReader2(InputStream in) {
		this.in = in;
	}

	public static void setLoggingLevel(Level level) {
		LOG.setLevel(level);
	}

	public void setSimulatedBeginDate(Date simulatedBeginDate) {
		this.simulatedBeginDate = simulatedBeginDate;
	}

	public void setNormalizeTimeStamp(boolean normalizeTimeStamp) {
		this.normalizeTimeStamp = normalizeTimeStamp;
	}

	public void setAnalysisTimeFilter(FilterCondition analysisTimeFilter) {
		this.analysisTimeFilter = analysisTimeFilter;
	}

	@Override
	public GCModel read() throws IOException {
		// Closed in finally even when parsing throws; closing the wrapper also closes the given
		// stream.
		LineCountingStream counting = new LineCountingStream(in);
		GcResourceFile resource = new GcResourceFile("gc");
		resource.setLogger(parserLogger());
		com.tagtraum.perf.gcviewer.model.GCModel parsed;
		try {
			parsed = new DataReaderFactory().getDataReader(resource, counting).read();
		} finally {
			counting.close();
		}
		totalLineCount = counting.getLineCount();

		com.tagtraum.perf.gcviewer.model.GCModel kept = new com.tagtraum.perf.gcviewer.model.GCModel();
		kept.setFormat(parsed.getFormat());
		double offset = 0;
		// -1 marks nothing seen yet: for lastRaw so the first event never looks like a restart,
		// for first and last so the span stays 0 when no event is kept.
		double lastRaw = -1;
		double first = -1;
		double last = -1;
		Iterator<AbstractGCEvent<?>> it = parsed.getEvents();
		while (it.hasNext()) {
			AbstractGCEvent<?> event = it.next();
			double ts = event.getTimestamp();
			if (normalizeTimeStamp) {
				// a timestamp lower than the one before means the JVM restarted: continue from there
				if (ts < lastRaw) {
					offset += lastRaw;
				}
				lastRaw = ts;
				// Example: raw 10, 20, 5, 8 become 10, 20, 25, 28, since at 5 the offset grows by
				// the previous raw 20; the event's own timestamp is rewritten too.
				ts += offset;
				event.setTimestamp(ts);
			}
			Date date = null;
			if (event.getDatestamp() != null) {
				date = Date.from(event.getDatestamp().toInstant());
			} else if (simulatedBeginDate != null) {
				// Without a datestamp the date is begin plus ts seconds, e.g. ts 90.5 gives begin
				// + 90500 ms; with neither, the event has no date.
				date = new Date(simulatedBeginDate.getTime() + Math.round(ts * 1000));
			}
			// Filtering comes before counting, so every count, list and the first/last span cover
			// kept events only.
			if (isFiltered(ts, date)) {
				continue;
			}
			kept.add(event);
			if (date != null) {
				dateInfo.put(ts, date);
			}
			if (first < 0) {
				first = ts;
			}
			last = ts;
			// A system full GC is counted in both, so systemFullGcCount never exceeds fullGcCount.
			if (event.isStopTheWorld() && event.isFull()) {
				fullGcCount++;
				if (event.isSystem()) {
					systemFullGcCount++;
				}
			}
			String type = event.getTypeAsString();
			// Both spellings of the initial mark are matched; each matching event adds one
			// timestamp.
			if (type.contains("CMS-initial-mark") || type.contains("CMS Initial Mark")) {
				cmsTimeStamps.add(ts);
			}
			if (type.contains("concurrent mode failure") || type.contains("promotion failed")) {
				failureTimeStamps.add(ts);
			}
		}
		numberOfEvents = kept.size();
		// Example: first at 600 s and last at 7800 s give 2.0 hours; one kept event or none gives
		// 0.
		runningHours = (last - first) / 3600.0;
		LOG.info("Read " + numberOfEvents + " events from " + totalLineCount + " lines, " + errorCount
			+ " lines not parsed");
		return new GCModel(kept);
	}

	private boolean isFiltered(double ts, Date date) {
		if (analysisTimeFilter == null) {
			return false;
		}
		try {
			// GcLogDataFilterCondition bounds are ms since the JVM started; the others' epoch ms
			if (analysisTimeFilter instanceof GcLogDataFilterCondition) {
				// Example: ts 12.5 s is checked as 12500 ms.
				return analysisTimeFilter.isFilterable(ts * 1000);
			}
			// These filters need a date, so events without one are kept.
			return date != null && analysisTimeFilter.isFilterable((double) date.getTime());
		} catch (Exception e) {
			LOG.warning("Filter failed: " + e);
			return false;
		}
	}

	/**
	 * The parser's records go to gcviewer's logger (whose level DataReaderSun1_4_0.setLoggingLevel
	 * switches); its warnings are the lines it could not read, and are counted whatever that level.
	 */
	private Logger parserLogger() {
		Logger logger = Logger.getAnonymousLogger();
		// No parent handlers, so the record goes on once, through the handler; level ALL so every
		// warning reaches the counter.
		logger.setUseParentHandlers(false);
		logger.setLevel(Level.ALL);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				// WARNING and SEVERE both count as an unread line.
				if (record.getLevel().intValue() >= Level.WARNING.intValue()) {
					errorCount++;
				}
				DataReaderSun1_4_0.PARSER_LOG.log(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		return logger;
	}

	public int getNumberOfEvents() {
		return numberOfEvents;
	}

	public boolean hasDateStamp() {
		return !dateInfo.isEmpty();
	}

	public Map<Double, Date> getDateInfo() {
		return dateInfo;
	}

	public int getFullGcCount() {
		return fullGcCount;
	}

	public int getSystemFullGcCount() {
		return systemFullGcCount;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public int getTotalLineCount() {
		return totalLineCount;
	}

	public double getCmsPerHour() {
		return perHour(cmsTimeStamps.size());
	}

	public double getFullGcPerHour() {
		return perHour(fullGcCount);
	}

	public double getGcFailuresPerHour() {
		return perHour(failureTimeStamps.size());
	}

	private double perHour(int count) {
		// Example: 6 CMS cycles over 2.0 hours give 3.0; a zero span gives 0 instead of dividing
		// by it.
		return runningHours > 0 ? count / runningHours : 0;
	}

	public List<Double> getCmsTimeStamps() {
		return cmsTimeStamps;
	}

	public List<Double> getFailureTimeStamps() {
		return failureTimeStamps;
	}

	/** Counts the lines of what the parser reads through it. */
	private static class LineCountingStream extends FilterInputStream {
		private int lines = 0;
		/**
		 * Starts as a line break so an empty stream counts 0 lines.
		 */
		private int lastByte = '\n';

		LineCountingStream(InputStream in) {
			super(in);
		}

		@Override
		public int read() throws IOException {
			int b = super.read();
			if (b >= 0) {
				count(b);
			}
			return b;
		}

		@Override
		public int read(byte[] buf, int off, int len) throws IOException {
			int n = super.read(buf, off, len);
			for (int i = 0; i < n; i++) {
				count(buf[off + i]);
			}
			return n;
		}

		private void count(int b) {
			if (b == '\n') {
				lines++;
			}
			lastByte = b;
		}

		int getLineCount() {
			// A last line without a line break still counts: "a\nb" gives 2, and "a\nb\n" also
			// gives 2.
			return lastByte == '\n' ? lines : lines + 1;
		}
	}
}
