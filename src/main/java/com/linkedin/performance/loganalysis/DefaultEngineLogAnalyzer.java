/*
 * Parses web access-log lines into per-request durations, response sizes and HTTP status classes,
 * grouped by a key made of the request method word and the request path, and renders the results
 * as HTML table rows that are also mirrored to the export through exportTableRow and
 * exportRowColumn. A constructor picks the include pattern and the capture-group layout, and
 * process() then reads lines from the reader, or from a file when no reader is set. Each matching
 * line feeds one per-key LogDataHolder in map and the file-wide logData holder.
 * furtherProcessing() then computes statistics, builds the API-only and entry-only aggregates, and
 * sorts every map so the table methods list rows in key order. getSummaryTable, getPerformanceData
 * and the row builders read state that process() must have filled first.
 */
package com.linkedin.performance.loganalysis;

import com.linkedin.performance.filters.TimeFilterCondition;
import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.loganalysis2.FileDataReader;
import com.linkedin.performance.loganalysis2.LogDataReader;
import com.linkedin.util.FileInformation;
import com.linkedin.util.GenericStatisticsUtil;
import com.linkedin.util.StringParseUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The DefaultEngineLogAnalyzer will analyze the log.
 *
 * This class has the default format pattern used in Engine LOG For this propose
 * please look at DEFAULT_ENGINE_PATTERN variable.
 *
 * The API's and the Entry Points are parsed and stored in two different
 * LogDataHolder each LogDataKey mapped by it's name with that respective
 * LogDataHolder.
 *
 * Number of Requests Per Second are calculated for each API and for all the
 * API's together.
 *
 * Get the values of: count, mean, min, max, median, 90Percentile, std. deviation
 * for each API and for all the API's together.
 */
final public class DefaultEngineLogAnalyzer extends DefaultLogAnalyzer {

	/**
	 * Capture groups, in order: 1 the bracketed timestamp, 2 the word after the opening quote (the
	 * request method), 3 the path, which starts with a slash or letter and ends before a query
	 * mark, equals sign, digit, dash or slash, 4 the status code, 5 the byte count or a dash, 6
	 * the milliseconds before "ms". The field is public, static and not final, so reassigning it
	 * changes the pattern used by any analyzer constructed afterwards.
	 */
	public static String DEFAULT_ENGINE_PATTERN =
			"^\\d+\\.\\d+\\.\\d+\\.\\d+\\s+[^\\[]*\\[(\\d{2}/\\w+/\\d{4}:\\d{2}:\\d{2}:\\d{2})[^\\]]*\\]\\s{1,2}\"(\\w+) ([/a-zA-Z]\\w*[^?= 0-9\\-/]*)[^ ]* HTTP/1\\.\\d\" (\\d+) (\\d+|-) (?:\"[^\"]*\" )*(\\d+)ms\\s{0,1}$";

	/**
	 * Same groups as DEFAULT_ENGINE_PATTERN, but the path group must also contain a further
	 * segment, a slash followed by a letter and word characters, so single-segment paths do not
	 * match.
	 */
	public final static String DEFAULT_ENGINE_PATTERN_2 =
				"^\\d+\\.\\d+\\.\\d+\\.\\d+\\s+[^\\[]*\\[(\\d{2}/\\w+/\\d{4}:\\d{2}:\\d{2}:\\d{2})[^\\]]*\\]\\s{1,2}\"(\\w+) ([/a-zA-Z]\\w*[^?= 0-9\\-/]*(?:/[a-zA-Z]\\w*))[^ ]* HTTP/1\\.\\d\" (\\d+) (\\d+|-) (?:\"[^\"]*\" )*(\\d+)ms\\s{0,1}$";

	/**
	 * Variant chosen by the multi-level constructor. It has no start or end anchor, accepts any
	 * run of digit-and-dot pieces as the address prefix, and lets the path group take any number
	 * of further segments that start with a letter. The group numbering is unchanged, so groupPos
	 * still applies.
	 */
	public final static String DEFAULT_ENGINE_PATTERN_1 = 
			"(?:\\d+\\.)+\\s*[^\\[]*\\[(\\d{2}/\\w+/\\d{4}:\\d{2}:\\d{2}:\\d{2})[^\\]]*\\]\\s{1,2}\"(\\w+) ([/a-zA-Z]\\w*[^?= 0-9\\-/]*(?:/[a-zA-Z][^/]*)*)[^ ]* HTTP/1\\.\\d\" (\\d+) (\\d+|-) (?:\"[^\"]*\" )*(\\d+)ms";	
	/**
	 * Found anywhere in the input file name; group 1 is the literal text and becomes
	 * fileNameSuffix.
	 */
	protected Pattern _engineLogFilePattern = Pattern
			.compile("(engine_public_access).*");
	
	/**
	 * SimpleDateFormat layout of the bracketed timestamp captured by group 1 of the include
	 * patterns; it is passed to setDateTransformer.
	 */
	protected String tranformStr = "dd/MMM/yyyy:HH:mm:ss";

	/**
	 * Group numbers for Date, Entry, Api and Time, in that order. Entry is group 3 (the path) and
	 * Api is group 2 (the method word), so the key's API part holds the method and its entry part
	 * holds the path.
	 */
	private final static int[] groupPos = { 1, 3, 2, 6 };

	/**
	 * Group numbers of the status code and the byte count in the include patterns; these seed
	 * httpCodePos and bytePos until setGroupInformation overrides them.
	 */
	private final static int defaultHttpCodePos = 4;

	private final static int defaultBytePos = 5;

	/**
	 * Capture groups read by process() and processOld() for the status code and the byte count;
	 * setGroupInformation replaces them when its map has a non-empty "Http" or "Byte" list.
	 */
	protected int httpCodePos = defaultHttpCodePos;

	protected int bytePos = defaultBytePos;

	/**
	 * Filled only by setSecondaryGroupInformation, with the same defaults as the primary
	 * positions.
	 */
	protected int secondaryHttpCodePos = defaultHttpCodePos;

	protected int secondaryBytePos = defaultBytePos;

	/**
	 * Matches a slash followed by digits; findSimilar uses it to cut numeric path segments, so
	 * paths that differ only by an id share one key.
	 */
	protected Pattern SIMILAR_PATTERN = Pattern.compile("/(\\d+)");

	/**
	 * Column index to sort type ("digit" or "text") for the combined details table; the
	 * constructors hand it to entryPointSortMapSpec. The maps are static and shared by every
	 * instance.
	 */
	protected static Map<Integer, String> entryPointSortMap1 = new HashMap<Integer, String>();

	protected static Map<Integer, String> apiSortMap1 = new HashMap<Integer, String>();

	protected static Map<Integer, String> entrySortMap1 = new HashMap<Integer, String>();

	/**
	 * Summary header with 17 columns, a blank first one followed by 16 data columns;
	 * getSummaryTable must emit its cells in exactly this order.
	 */
	private static final String sumHdrString = "<thead>\n"
			+ "<tr>\n"
			+ "<th style=\"padding: 0; margin: 0;\"></th>\n"
			+ "<th>Duration (s)</th>\n"
			+ "<th>Throughput (req/s)</th>\n"
			+ "<th>Count</th>\n"
			+ "<th>Mean (ms)</th>\n"
			+ "<th>Min (ms)</th>\n"
			+ "<th>Max (ms)</th>\n"
			+ "<th>Median (ms)</th>\n"
			+ "<th>90 Percentile (ms)</th>\n"
			+ "<th>Std. Deviation</th>\n"
			+ "<th>Avg KBytes</th>\n"
			+ "<th>Total KBytes</th>\n"
			+ "<th>Http 200s</th>\n"
			+ "<th>Http 300s</th>\n"
			+ "<th>Http 400s</th>\n"
			+ "<th>Http 500s</th>\n"
			+ "<th>% Count (value > 100ms)</th>\n"
			+ "</tr>\n"
			+ "</thead>\n";

	/**
	 * Details header with 19 columns, indexed 0 to 18 counting the blank first column;
	 * entryPointSortMap1 keys 1 to 18 follow this order.
	 */
	private static final String detailsHdrString = "<thead>\n"
			+ "<tr>\n"
			+ "<th style=\"padding: 0; margin: 0;\"></th>\n"
			+ "<th>Group ID</th>\n"
			+ "<th>API</th>\n"
			+ "<th>Entry Point</th>\n"
			+ "<th>Throughput (req/s)</th>\n"
			+ "<th>Count</th>\n"
			+ "<th>Mean (ms)</th>\n"
			+ "<th>Min (ms)</th>\n"
			+ "<th>Max (ms)</th>\n"
			+ "<th>Median (ms)</th>\n"
			+ "<th>90 Percentile (ms)</th>\n"
			+ "<th>Std. Deviation</th>\n"
			+ "<th>Avg KBytes</th>\n"
			+ "<th>Total KBytes</th>\n"
			+ "<th>Http 200s</th>\n"
			+ "<th>Http 300s</th>\n"
			+ "<th>Http 400s</th>\n"
			+ "<th>Http 500s</th>\n"
			+ "<th>% Contribution</th>\n" + "</tr>\n" + "</thead>\n";

	/**
	 * API-only header with 18 columns, indexed 0 to 17; apiSortMap1 follows this order.
	 */
	private static final String apiDetailsHdrString = "<thead>\n" + "<tr>\n"
			+ "<th style=\"padding: 0; margin: 0;\"></th>\n"
			+ "<th>Group ID</th>\n" + "<th>API</th>\n"
			+ "<th>Throughput (req/s)</th>\n" + "<th>Count</th>\n"
			+ "<th>Mean (ms)</th>\n" + "<th>Min (ms)</th>\n"
			+ "<th>Max (ms)</th>\n" + "<th>Median (ms)</th>\n"
			+ "<th>90 Percentile (ms)</th>\n" + "<th>Std. Deviation</th>\n"
			+ "<th>Avg KBytes</th>\n" + "<th>Total KBytes</th>\n"
			+ "<th>Http 200s</th>\n" + "<th>Http 300s</th>\n"
			+ "<th>Http 400s</th>\n" + "<th>Http 500s</th>\n"
			+ "<th>% Contribution</th>\n" + "</tr>\n" + "</thead>\n";

	/**
	 * Entry-only header with the same layout as the API-only header, but the name column holds the
	 * entry point; entrySortMap1 follows this order.
	 */
	private static final String entryDetailsHdrString = "<thead>\n"
			+ "<tr>\n" + "<th style=\"padding: 0; margin: 0;\"></th>\n"
			+ "<th>Group ID</th>\n" + "<th>Entry Point</th>\n"
			+ "<th>Throughput (req/s)</th>\n" + "<th>Count</th>\n"
			+ "<th>Mean (ms)</th>\n" + "<th>Min (ms)</th>\n"
			+ "<th>Max (ms)</th>\n" + "<th>Median (ms)</th>\n"
			+ "<th>90 Percentile (ms)</th>\n" + "<th>Std. Deviation</th>\n"
			+ "<th>Avg KBytes</th>\n" + "<th>Total KBytes</th>\n"
			+ "<th>Http 200s</th>\n" + "<th>Http 300s</th>\n"
			+ "<th>Http 400s</th>\n" + "<th>Http 500s</th>\n"
			+ "<th>% Contribution</th>\n" + "</tr>\n" + "</thead>\n";

	// column sort types for the details, api-only and entry-only tables
	static {
		// Keys match the header positions of detailsHdrString: 1 Group ID is numeric, 2 API and 3
		// Entry Point sort as text, and 4 (Throughput) through 18 (% Contribution) are numeric.
		entryPointSortMap1.put(1, "digit");
		entryPointSortMap1.put(2, "text");
		entryPointSortMap1.put(3, "text");
		entryPointSortMap1.put(4, "digit");
		entryPointSortMap1.put(5, "digit");
		entryPointSortMap1.put(6, "digit");
		entryPointSortMap1.put(7, "digit");
		entryPointSortMap1.put(8, "digit");
		entryPointSortMap1.put(9, "digit");
		entryPointSortMap1.put(10, "digit");
		entryPointSortMap1.put(11, "digit");
		entryPointSortMap1.put(12, "digit");
		entryPointSortMap1.put(13, "digit");
		entryPointSortMap1.put(14, "digit");
		entryPointSortMap1.put(15, "digit");
		entryPointSortMap1.put(16, "digit");
		entryPointSortMap1.put(17, "digit");
		entryPointSortMap1.put(18, "digit");

		// Keys follow apiDetailsHdrString: only column 2, the API name, sorts as text, and 3 to 17
		// are numeric.
		apiSortMap1.put(1, "digit");
		apiSortMap1.put(2, "text");
		apiSortMap1.put(3, "digit");
		apiSortMap1.put(4, "digit");
		apiSortMap1.put(5, "digit");
		apiSortMap1.put(6, "digit");
		apiSortMap1.put(7, "digit");
		apiSortMap1.put(8, "digit");
		apiSortMap1.put(9, "digit");
		apiSortMap1.put(10, "digit");
		apiSortMap1.put(11, "digit");
		apiSortMap1.put(12, "digit");
		apiSortMap1.put(13, "digit");
		apiSortMap1.put(14, "digit");
		apiSortMap1.put(15, "digit");
		apiSortMap1.put(16, "digit");
		apiSortMap1.put(17, "digit");

		// Keys follow entryDetailsHdrString: column 2, the entry point, sorts as text.
		entrySortMap1.put(1, "digit");
		entrySortMap1.put(2, "text");
		entrySortMap1.put(3, "digit");
		entrySortMap1.put(4, "digit");
		entrySortMap1.put(5, "digit");
		entrySortMap1.put(6, "digit");
		entrySortMap1.put(7, "digit");
		entrySortMap1.put(8, "digit");
		entrySortMap1.put(9, "digit");
		entrySortMap1.put(10, "digit");
		entrySortMap1.put(11, "digit");
		entrySortMap1.put(12, "digit");
		entrySortMap1.put(13, "digit");
		entrySortMap1.put(14, "digit");
		entrySortMap1.put(15, "digit");
		entrySortMap1.put(16, "digit");
		entrySortMap1.put(17, "digit");
	}

	/**
	 * Builds an analyzer for a file path; with no reader set, process() falls back to processOld()
	 * and reads that file directly.
	 */
	public DefaultEngineLogAnalyzer(String filePath) {
		super(filePath);

		// Stays "unknown" unless the input file name contains the engine access-log marker, in
		// which case the marker text becomes the suffix.
		fileNameSuffix = "unknown";

		Matcher mat = _engineLogFilePattern.matcher(inputFileName);

		if (mat.find()) {
			fileNameSuffix = mat.group(1);
		}

		// Any exception during setup is printed and swallowed, so construction still succeeds and
		// the analyzer keeps whatever was configured before the failure.
		try {
			// Reads the static DEFAULT_ENGINE_PATTERN at construction time, so a reassignment of
			// that field affects only analyzers created afterwards.
			this.setIncludePattern(DEFAULT_ENGINE_PATTERN);
			this.setDateTransformer(tranformStr);
			// Maps each field name to a one-element list of group numbers: Date 1, Entry 3, Api 2,
			// Time 6, Http 4, Byte 5. setGroupInformation reads only the first element of each
			// list.
			Map<String, List<Integer>> tMap = new HashMap<String, List<Integer>>();
			List<Integer> l1 = new ArrayList<Integer>();
			l1.add(groupPos[0]);

			tMap.put("Date", l1);

			List<Integer> l2 = new ArrayList<Integer>();
			l2.add(groupPos[1]);

			tMap.put("Entry", l2);

			List<Integer> l3 = new ArrayList<Integer>();
			l3.add(groupPos[2]);

			tMap.put("Api", l3);

			List<Integer> l4 = new ArrayList<Integer>();
			l4.add(groupPos[3]);

			tMap.put("Time", l4);

			List<Integer> l5 = new ArrayList<Integer>();
			l5.add(4);

			tMap.put("Http", l5);

			List<Integer> l6 = new ArrayList<Integer>();
			l6.add(5);

			tMap.put("Byte", l6);

			// Must follow setIncludePattern, because the group numbers refer to the groups of that
			// pattern.
			this.setGroupInformation(tMap);

			// Points the instance at the shared static sort maps, so all instances use the same
			// column sort types.
			this.entryPointSortMapSpec = entryPointSortMap1;
			this.apiSortMapSpec = apiSortMap1;
			this.entrySortMapSpec = entrySortMap1;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same setup as the file-path constructor, but lines come from the reader, so process() takes
	 * the reader path with its time filter.
	 */
	public DefaultEngineLogAnalyzer(LogDataReader reader) {
		super(reader);

		fileNameSuffix = "unknown";

		Matcher mat = _engineLogFilePattern.matcher(inputFileName);

		if (mat.find()) {
			fileNameSuffix = mat.group(1);
		}

		try {
			this.setIncludePattern(DEFAULT_ENGINE_PATTERN);
			this.setDateTransformer(tranformStr);
			Map<String, List<Integer>> tMap = new HashMap<String, List<Integer>>();
			List<Integer> l1 = new ArrayList<Integer>();
			l1.add(groupPos[0]);

			tMap.put("Date", l1);

			List<Integer> l2 = new ArrayList<Integer>();
			l2.add(groupPos[1]);

			tMap.put("Entry", l2);

			List<Integer> l3 = new ArrayList<Integer>();
			l3.add(groupPos[2]);

			tMap.put("Api", l3);

			List<Integer> l4 = new ArrayList<Integer>();
			l4.add(groupPos[3]);

			tMap.put("Time", l4);

			List<Integer> l5 = new ArrayList<Integer>();
			l5.add(4);

			tMap.put("Http", l5);

			List<Integer> l6 = new ArrayList<Integer>();
			l6.add(5);

			tMap.put("Byte", l6);

			this.setGroupInformation(tMap);

			this.entryPointSortMapSpec = entryPointSortMap1;
			this.apiSortMapSpec = apiSortMap1;
			this.entrySortMapSpec = entrySortMap1;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same setup as the reader constructor; useMultiLevel true selects
	 * DEFAULT_ENGINE_PATTERN_1, which keeps multi-segment paths, and false selects
	 * DEFAULT_ENGINE_PATTERN.
	 */
	public DefaultEngineLogAnalyzer(LogDataReader reader, boolean useMultiLevel) {
		super(reader);

		fileNameSuffix = "unknown";

		Matcher mat = _engineLogFilePattern.matcher(inputFileName);

		if (mat.find()) {
			fileNameSuffix = mat.group(1);
		}

		try {
			
			if (useMultiLevel){
				this.setIncludePattern(DEFAULT_ENGINE_PATTERN_1);
			}
			else{
				this.setIncludePattern(DEFAULT_ENGINE_PATTERN);				
			}
			this.setDateTransformer(tranformStr);
			Map<String, List<Integer>> tMap = new HashMap<String, List<Integer>>();
			List<Integer> l1 = new ArrayList<Integer>();
			l1.add(groupPos[0]);

			tMap.put("Date", l1);

			List<Integer> l2 = new ArrayList<Integer>();
			l2.add(groupPos[1]);

			tMap.put("Entry", l2);

			List<Integer> l3 = new ArrayList<Integer>();
			l3.add(groupPos[2]);

			tMap.put("Api", l3);

			List<Integer> l4 = new ArrayList<Integer>();
			l4.add(groupPos[3]);

			tMap.put("Time", l4);

			List<Integer> l5 = new ArrayList<Integer>();
			l5.add(4);

			tMap.put("Http", l5);

			List<Integer> l6 = new ArrayList<Integer>();
			l6.add(5);

			tMap.put("Byte", l6);

			this.setGroupInformation(tMap);

			this.entryPointSortMapSpec = entryPointSortMap1;
			this.apiSortMapSpec = apiSortMap1;
			this.entrySortMapSpec = entrySortMap1;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the byte field into an int, returning 0 for any unparsable text, such as the dash the
	 * patterns allow when no size was logged.
	 */
	private int parseNumber(String str) {
		try {
			return Integer.parseInt(str);
		} catch (Exception e) {

		}

		return 0;
	}

	/**
	 * Cuts the path just before the first run of digits that follows a slash. For
	 * "/people/123/edit" the group is "123", its index is 8 and the result is "/people/". With no
	 * such run, the path is returned unchanged.
	 */
	private String findSimilar(String str) {
		Matcher m = SIMILAR_PATTERN.matcher(str);

		if (m.find()) {
			String tStr = m.group(1);
			// indexOf looks for the digit text itself, not the match position, so the cut falls at
			// the first place those digits occur in the string.
			return str.substring(0, str.indexOf(tStr));
		}

		return str;
	}

	/**
	 * Single-pass parse from the reader. Each matching line updates the holder for its method/path
	 * key and the overall logData holder, then the span of the run and the statistics are
	 * computed.
	 */
	@Override
	public void process() throws Exception {
		
		// With no reader, the file-path constructor was used, so the file-based reader path takes
		// over.
		if (reader == null){
			processOld();
			return;
		}
		
		// Guards against a second pass, which would add every line to the holders again;
		// getPerformanceData and getSummaryTable rely on this.
		if (isProcessed) {
			return;
		}

		isProcessed = true;

		long time1 = System.currentTimeMillis();

		SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss");
		
		// The reader is configured before checkTypeOfRead: the filter, the address-and-timestamp
		// prefix pattern whose group 1 is the date, and the matching date format, so the reader
		// can pick lines by time.
		reader.setFilter((TimeFilterCondition)_filter);
		reader.setTimeExtractPattern(Pattern.compile("^\\d+\\.\\d+\\.\\d+\\.\\d+\\s+[^\\[]*\\[(\\d{2}/\\w+/\\d{4}:\\d{2}:\\d{2}:\\d{2})"));
		reader.setDateFormatter(sdf1);
		reader.checkTypeOfRead();
		
		String line = null;

		while ((line = reader.readLine()) != null) {
			
			// Appends a zero duration to lines without a trailing "NNNms" field, so they still end in
			// the "(\d+)ms" the include pattern requires.
			if (!line.trim().endsWith("ms")) {
				line += " 0ms";
			}

			// find() is used; the default pattern's ^ and $ anchors still force the whole line to
			// match, while DEFAULT_ENGINE_PATTERN_1 has no anchors and can match inside a line.
			Matcher matcher = _pattern.matcher(line);

			if (matcher.find()) {

				// transFormDate prepares the captured timestamp text before _sdf, set through
				// setDateTransformer, parses it; a parse failure throws out of process().
				Date date = _sdf.parse(transFormDate(matcher.group(
						matchingGroups[DATE_INDEX]).trim()));

				matchCount++;

				// Dates are taken in read order, so beginDate is the first matched line and
				// endDate the last; the span equals the real time range only when lines arrive in
				// time order.
				if (beginDate == null) { // store start date
					beginDate = date;
				}

				endDate = date;

				String entryPoint = matcher.group(matchingGroups[ENTRY_INDEX])
						.trim();

				// Numeric ids are removed first, then any query string or file-name segment is
				// dropped below.
				entryPoint = findSimilar(entryPoint);

				String api = matcher.group(matchingGroups[API_INDEX]).trim();

				// A "?" cuts off the query. Otherwise a path containing both a dot and a slash
				// loses its last segment, so "/static/app.js" becomes "/static".
				if (entryPoint.indexOf("?") != -1) {
					entryPoint = entryPoint.substring(0,
							entryPoint.indexOf("?"));
				} else if ((entryPoint.indexOf(".") != -1)
						&& (entryPoint.indexOf("/") != -1)) {
					entryPoint = entryPoint.substring(0,
							entryPoint.lastIndexOf("/"));
				}

				// This local timeTaken is the duration of one request in ms; it shadows the field
				// of the same name, which is set only after the loop as the run length in seconds.
				double timeTaken = Double.parseDouble(matcher.group(
						matchingGroups[TIME_INDEX]).trim());

				// Integer.parseInt cannot fail here, because the status group matches only digits.
				int httpC = Integer.parseInt(matcher.group(httpCodePos).trim());

				// Stored in kilobytes: 2048 bytes becomes 2.0, and a dash counts as 0.
				int bts = parseNumber(matcher.group(bytePos).trim());

				// The key pairs the API group value (the method word under the default groups)
				// with the cleaned path, so the same path under two methods gets two holders.
				LogDataKey lKey = new LogDataKey(api, entryPoint);

				// The existing and new holder branches perform the same updates; the only
				// difference is whether the holder is created and put into map.
				if (map.containsKey(lKey)) {
					LogDataHolder ldh = map.get(lKey);

					ldh.add(date, timeTaken, bts / 1024.0);

					// Status classes are half-open ranges: 200 to 299, 300 to 399, 400 to 499 and
					// 500 to 599. A code outside 200 to 599 is counted in no class but still adds
					// its time and bytes.
					if (httpC >= 200 && httpC < 300) {
						ldh.addHttpTwoHundredCodes(1);
						logData.addHttpTwoHundredCodes(1);
					} else if (httpC >= 300 && httpC < 400) {
						ldh.addHttpThreeHundredCodes(1);
						logData.addHttpThreeHundredCodes(1);
					} else if (httpC >= 400 && httpC < 500) {
						ldh.addHttpFourHundredCodes(1);
						logData.addHttpFourHundredCodes(1);
					} else if (httpC >= 500 && httpC < 600) {
						ldh.addHttpFiveHundredCodes(1);
						logData.addHttpFiveHundredCodes(1);
					}
				} else {
					LogDataHolder ldh = new LogDataHolder();
					ldh.add(date, timeTaken, bts / 1024.0);

					if (httpC >= 200 && httpC < 300) {
						ldh.addHttpTwoHundredCodes(1);
						logData.addHttpTwoHundredCodes(1);
					} else if (httpC >= 300 && httpC < 400) {
						ldh.addHttpThreeHundredCodes(1);
						logData.addHttpThreeHundredCodes(1);
					} else if (httpC >= 400 && httpC < 500) {
						ldh.addHttpFourHundredCodes(1);
						logData.addHttpFourHundredCodes(1);
					} else if (httpC >= 500 && httpC < 600) {
						ldh.addHttpFiveHundredCodes(1);
						logData.addHttpFiveHundredCodes(1);
					}

					map.put(lKey, ldh);

				}

				// Every matched line also goes into logData, which feeds the summary row and
				// getPerformanceData.
				logData.add(date, timeTaken, bts / 1024.0);

			} else {
				noMatchCount++;
			}

		}

		// Close failures are ignored, so they cannot stop the statistics from being computed.
		try {
			reader.close();
		} catch (Exception ex) {

		}

		// Up to two unmatched lines pass silently; a third or later one prints a message and sets
		// hasNoMatch.
		if (noMatchCount > 2) {
			System.out
					.println("DefaultEngineLogAnalyzer failed to match "
							+ noMatchCount + " lines in " + absInputFileName);
			hasNoMatch = true;

		}

		// With no matched line the method returns before furtherProcessing, so no statistics are
		// computed and hasAnyData is false.
		if (matchCount <= 0) {
			hasAnyData = false;
			return;
		}

		// Span in seconds: a first match at 12:00:00 and a last at 12:05:00 give 300000 ms / 1000
		// = 300.0.
		if ((beginDate != null) && (endDate != null)) {
			timeTaken = (endDate.getTime() - beginDate.getTime()) / 1000.0;
		}

		// A filter with a positive duration replaces the measured span, so throughput is taken
		// over the requested window rather than over the first-to-last line gap.
		if (_filter != null) {
			double t1 = _filter.getDuration();
			if (t1 > 0.0) {
				timeTaken = t1;
			}
		}

		System.out.println("Parsed " + absInputFileName + " in "
				+ (System.currentTimeMillis() - time1) + " ms");

		time1 = System.currentTimeMillis();

		// Statistics, aggregates and sorting are done only after all lines are in the holders.
		furtherProcessing();

	}

	/**
	 * File-based parse used when no reader is set. The time filter is applied here line by line
	 * through isFilterable, and entry paths are only passed through findSimilar: no query or
	 * file-name trimming and no " 0ms" padding.
	 */
	@Override
	public void processOld() throws Exception {
		if (isProcessed) {
			return;
		}

		isProcessed = true;

		long time1 = System.currentTimeMillis();
		// The path is resolved through StringParseUtility.getFullPathToFile before opening.
		BufferedReader br = new BufferedReader(new FileReader(new File(
				StringParseUtility.getFullPathToFile(fileName))));

		String line = null;

		boolean foundStartPoint = false;

		// Lines are read only when no secondary include pattern is set; otherwise matchCount stays
		// 0 and the method returns below with hasAnyData false.
		if (_secondaryIncludePattern == null) {

			// read each line
			while ((line = br.readLine()) != null) {

				Matcher matcher = _pattern.matcher(line);

				if (matcher.find()) {
					// parse the following information
					Date date = _sdf.parse(transFormDate(matcher.group(
							matchingGroups[DATE_INDEX]).trim()));

					// Filtered lines are skipped until the first kept line is seen; after that,
					// the first filtered line ends the read. The kept lines are therefore taken as
					// one contiguous block, which matches a time window only if the file is in
					// time order.
					if (isFilterable(date)) {
						if (foundStartPoint) {
							break;
						} else {
							continue;
						}
					} else {
						matchCount++;
						foundStartPoint = true;
					}

					if (beginDate == null) { // store start date
						beginDate = date;
					}

					endDate = date;

					String entryPoint = matcher.group(
							matchingGroups[ENTRY_INDEX]).trim();

					entryPoint = findSimilar(entryPoint);

					String api = matcher.group(matchingGroups[API_INDEX])
							.trim();

					// Local per-request duration in ms, shadowing the field that holds the run
					// length in seconds.
					double timeTaken = Double.parseDouble(matcher.group(
							matchingGroups[TIME_INDEX]).trim());

					int httpC = Integer.parseInt(matcher.group(httpCodePos)
							.trim());

					int bts = parseNumber(matcher.group(bytePos).trim());

					LogDataKey lKey = new LogDataKey(api, entryPoint);

					if (map.containsKey(lKey)) {
						LogDataHolder ldh = map.get(lKey);

						ldh.add(date, timeTaken, bts / 1024.0);

						if (httpC >= 200 && httpC < 300) {
							ldh.addHttpTwoHundredCodes(1);
							logData.addHttpTwoHundredCodes(1);
						} else if (httpC >= 300 && httpC < 400) {
							ldh.addHttpThreeHundredCodes(1);
							logData.addHttpThreeHundredCodes(1);
						} else if (httpC >= 400 && httpC < 500) {
							ldh.addHttpFourHundredCodes(1);
							logData.addHttpFourHundredCodes(1);
						} else if (httpC >= 500 && httpC < 600) {
							ldh.addHttpFiveHundredCodes(1);
							logData.addHttpFiveHundredCodes(1);
						}
					} else {
						LogDataHolder ldh = new LogDataHolder();
						ldh.add(date, timeTaken, bts / 1024.0);

						if (httpC >= 200 && httpC < 300) {
							ldh.addHttpTwoHundredCodes(1);
							logData.addHttpTwoHundredCodes(1);
						} else if (httpC >= 300 && httpC < 400) {
							ldh.addHttpThreeHundredCodes(1);
							logData.addHttpThreeHundredCodes(1);
						} else if (httpC >= 400 && httpC < 500) {
							ldh.addHttpFourHundredCodes(1);
							logData.addHttpFourHundredCodes(1);
						} else if (httpC >= 500 && httpC < 600) {
							ldh.addHttpFiveHundredCodes(1);
							logData.addHttpFiveHundredCodes(1);
						}

						map.put(lKey, ldh);
					}

					logData.add(date, timeTaken, bts / 1024.0);

				} else {
					noMatchCount++;
				}

			}
		}

		// Same rule as in process(): a message and hasNoMatch once three or more lines fail to
		// match.
		if (noMatchCount > 2) {
			System.out
					.println("NO MATCH FOUND FOR FILE: "
							+ absInputFileName
							+ ". Perhaps consider changing Pattern? No Match Count: "
							+ noMatchCount);
			hasNoMatch = true;
		}

		if (matchCount <= 0) {
			hasAnyData = false;
			return;
		}

		// Span in seconds from the first to the last kept line, replaced by a positive filter
		// duration just below.
		if ((beginDate != null) && (endDate != null)) {
			timeTaken = (endDate.getTime() - beginDate.getTime()) / 1000.0;
		}

		if (_filter != null) {
			double t1 = _filter.getDuration();
			if (t1 > 0.0) {
				timeTaken = t1;
			}
		}

		try {
			br.close();
		} catch (Exception ex) {

		}

		System.out.println("Parsed " + absInputFileName + " in "
				+ (System.currentTimeMillis() - time1) + " ms");

		time1 = System.currentTimeMillis();

		// Runs after the reader is closed, so the statistics and aggregates are built from
		// in-memory holders only.
		furtherProcessing();

	}

	/**
	 * Computes statistics for logData and every per-key holder, then, when the matching table or
	 * pie-chart flags are set, merges the holders into per-API and per-entry aggregates, processes
	 * those, and turns each map into a TreeMap so listings come out in key order.
	 */
	@Override
	protected void furtherProcessing() {

		// process() on each holder runs before any table or aggregate reads its statistics.
		logData.process();

		for (LogDataKey key : map.keySet()) {
			LogDataHolder ldh = map.get(key);
			ldh.process();
		}

		// The per-API aggregate is built only when an API-only table or pie chart is requested;
		// otherwise apiMap stays as it was.
		if ((addApiOnlyTable) || (plotApiOnlyPieChart)) {
			// construct apiMap
			for (LogDataKey key : map.keySet()) {
				LogDataHolder ldh = map.get(key);

				String api = key.getApiName();
				// Keeps the text after the first comma; without a comma indexOf gives -1, so the
				// substring starts at 0 and the whole name is kept.
				api = api.substring(api.indexOf(",") + 1);

				if (api != null) {

					if (apiMap.containsKey(api)) {
						LogDataHolder aldh = apiMap.get(api);
						aldh.addTimes(ldh.getTimes());
						aldh.addBytes(ldh.getBytes());

						aldh.addHttpTwoHundredCodes(ldh
								.getHttpTwoHundredCodes());
						aldh.addHttpThreeHundredCodes(ldh
								.getHttpThreeHundredCodes());
						aldh.addHttpFourHundredCodes(ldh
								.getHttpFourHundredCodes());
						aldh.addHttpFiveHundredCodes(ldh
								.getHttpFiveHundredCodes());

						// Dates are copied only for the API-only graphs, so aggregates without
						// those graphs hold times, bytes and status counts but no dates.
						if ((plotCommonGraphForApiOnly)
								|| (plotLogrithmicGraphForApiOnly)) {
							aldh.addDates(ldh.getDates());
						}
					} else {
						LogDataHolder aldh = new LogDataHolder();
						aldh.addTimes(ldh.getTimes());
						aldh.addBytes(ldh.getBytes());

						aldh.addHttpTwoHundredCodes(ldh
								.getHttpTwoHundredCodes());
						aldh.addHttpThreeHundredCodes(ldh
								.getHttpThreeHundredCodes());
						aldh.addHttpFourHundredCodes(ldh
								.getHttpFourHundredCodes());
						aldh.addHttpFiveHundredCodes(ldh
								.getHttpFiveHundredCodes());

						if ((plotCommonGraphForApiOnly)
								|| (plotLogrithmicGraphForApiOnly)) {
							aldh.addDates(ldh.getDates());
						}

						apiMap.put(api, aldh);
					}

				}
			}

			// Each aggregate is processed after all of its keys are merged, so its statistics
			// cover every path sharing that API value.
			for (String key : apiMap.keySet()) {
				LogDataHolder ldh = apiMap.get(key);
				ldh.process();
			}

			// The TreeMap copy sorts API names in natural String order for the listing.
			apiMap = new TreeMap<String, LogDataHolder>(apiMap); // put
																	// into
																	// treemap
																	// for
																	// listing

		}

		// The per-entry aggregate mirrors the API one, but keys on the entry point and copies
		// dates only for the entry-only graphs.
		if ((addEntryOnlyTable) || (plotEntryOnlyPieChart)) {

			for (LogDataKey key : map.keySet()) {

				LogDataHolder ldh = map.get(key);

				String entry = key.getEntryPoint();

				// Keeps the text before the first comma; a string without a comma is used whole.
				if (entry.indexOf(",") != -1) {
					entry = entry.substring(0, entry.indexOf(","));
				}

				if (entry != null) {

					if (entryMap.containsKey(entry)) {
						LogDataHolder aldh = entryMap.get(entry);
						aldh.addTimes(ldh.getTimes());
						aldh.addBytes(ldh.getBytes());

						aldh.addHttpTwoHundredCodes(ldh
								.getHttpTwoHundredCodes());
						aldh.addHttpThreeHundredCodes(ldh
								.getHttpThreeHundredCodes());
						aldh.addHttpFourHundredCodes(ldh
								.getHttpFourHundredCodes());
						aldh.addHttpFiveHundredCodes(ldh
								.getHttpFiveHundredCodes());

						if ((plotCommonGraphForEntryOnly)
								|| (plotLogrithmicGraphForEntryOnly)) {
							aldh.addDates(ldh.getDates());
						}
					} else {
						LogDataHolder aldh = new LogDataHolder();
						aldh.addTimes(ldh.getTimes());
						aldh.addBytes(ldh.getBytes());

						aldh.addHttpTwoHundredCodes(ldh
								.getHttpTwoHundredCodes());
						aldh.addHttpThreeHundredCodes(ldh
								.getHttpThreeHundredCodes());
						aldh.addHttpFourHundredCodes(ldh
								.getHttpFourHundredCodes());
						aldh.addHttpFiveHundredCodes(ldh
								.getHttpFiveHundredCodes());

						if ((plotCommonGraphForEntryOnly)
								|| (plotLogrithmicGraphForEntryOnly)) {
							aldh.addDates(ldh.getDates());
						}

						entryMap.put(entry, aldh);
					}

				}

			}

			for (String key : entryMap.keySet()) {
				LogDataHolder ldh = entryMap.get(key);
				ldh.process();
			}

			// Entry points listed in natural String order.
			entryMap = new TreeMap<String, LogDataHolder>(entryMap); // put
																		// into
																		// treemap
																		// for
																		// listing

		}

		// Sorting the main map needs LogDataKey to be Comparable, because this TreeMap has no
		// comparator.
		map = new TreeMap<LogDataKey, LogDataHolder>(map); // put
															// into
															// treemap
															// for
															// listing

	}

	/**
	 * Reads the first group number of each named list. The four core groups replace matchingGroups
	 * only when all four are positive, in the order date, entry, api, time, which the *_INDEX
	 * constants read back. A missing key or empty list leaves -1 and keeps the previous array.
	 */
	@Override
	public void setGroupInformation(Map<String, List<Integer>> groupInfo) {

		int dateGroup = -1;

		if (groupInfo.containsKey("Date")) {
			List<Integer> l = groupInfo.get("Date");
			if (l.size() > 0) {
				dateGroup = l.get(0);
			}
		}

		int entryGroup = -1;

		if (groupInfo.containsKey("Entry")) {
			List<Integer> l = groupInfo.get("Entry");
			if (l.size() > 0) {
				entryGroup = l.get(0);
			}
		}

		int apiGroup = -1;

		if (groupInfo.containsKey("Api")) {
			List<Integer> l = groupInfo.get("Api");

			if (l.size() > 0) {
				apiGroup = l.get(0);
			}
		}

		int timeGroup = -1;

		if (groupInfo.containsKey("Time")) {
			List<Integer> l = groupInfo.get("Time");
			if (l.size() > 0) {
				timeGroup = l.get(0);
			}
		}

		// With a partial map, such as one lacking "Time", the earlier matchingGroups stays in use
		// instead of being half updated.
		if ((dateGroup > 0) && (entryGroup > 0) && (apiGroup > 0)
				&& (timeGroup > 0)) {
			matchingGroups = new int[] { dateGroup, entryGroup, apiGroup,
					timeGroup };
		}

		// Http and Byte are set independently of the four core groups, and only when their list is
		// non-empty.
		if (groupInfo.containsKey("Http")) {
			List<Integer> l = groupInfo.get("Http");

			if (l.size() > 0) {
				httpCodePos = l.get(0);
			}
		}

		if (groupInfo.containsKey("Byte")) {
			List<Integer> l = groupInfo.get("Byte");

			if (l.size() > 0) {
				bytePos = l.get(0);
			}
		}

	}

	/**
	 * Same rules as setGroupInformation, but it writes the secondary arrays and positions, leaving
	 * the primary ones untouched.
	 */
	@Override
	public void setSecondaryGroupInformation(Map<String, List<Integer>> groupInfo) {

		int dateGroup = -1;

		if (groupInfo.containsKey("Date")) {
			List<Integer> l = groupInfo.get("Date");

			if (l.size() > 0) {
				dateGroup = l.get(0);
			}
		}

		int entryGroup = -1;

		if (groupInfo.containsKey("Entry")) {
			List<Integer> l = groupInfo.get("Entry");
			if (l.size() > 0) {
				entryGroup = l.get(0);
			}
		}

		int apiGroup = -1;

		if (groupInfo.containsKey("Api")) {
			List<Integer> l = groupInfo.get("Api");

			if (l.size() > 0) {
				apiGroup = l.get(0);
			}
		}

		int timeGroup = -1;

		if (groupInfo.containsKey("Time")) {
			List<Integer> l = groupInfo.get("Time");
			if (l.size() > 0) {
				timeGroup = l.get(0);
			}
		}

		if ((dateGroup > 0) && (entryGroup > 0) && (apiGroup > 0)
				&& (timeGroup > 0)) {
			secondaryMatchingGroups = new int[] { dateGroup, entryGroup,
					apiGroup, timeGroup };
		}

		if (groupInfo.containsKey("Http")) {
			List<Integer> l = groupInfo.get("Http");

			if (l.size() > 0) {
				secondaryHttpCodePos = l.get(0);
			}
		}

		if (groupInfo.containsKey("Byte")) {
			List<Integer> l = groupInfo.get("Byte");

			if (l.size() > 0) {
				secondaryBytePos = l.get(0);
			}
		}

	}

	/**
	 * Builds one HTML row of the combined details table and, in the same column order, sends each
	 * value to the export through exportRowColumn. A null key or holder gives an empty string and
	 * no export row.
	 */
	@Override
	protected String getDetailsTableRowHtml(LogDataKey key, LogDataHolder data,
			int count, double time, List<String> filePath, int totCount) {
		StringBuffer result = new StringBuffer("");

		if ((key == null) || (data == null)) {
			return result.toString();
		}

		// Holders above minimumNumberOfDataToPlot may carry chart rows; smaller ones get a plain
		// row with no expandable first cell and no images.
		if (data.getSize() > minimumNumberOfDataToPlot) {
			GenericStatisticsUtil gu = data.getStats();

			// The first cell is marked collapsible only when there are chart files, so the
			// expand-child image row below can be toggled.
			if ((filePath == null) || (filePath.size() == 0)) {
				result.append("<tr class=\"even\"> \n <td> </td> \n");
			} else {
				result.append("<tr class=\"even\"> \n <td class=\"collapsible\"> </td> \n");
			}

			result.append(
					"<td> ").append(count).append(" </td>\n");

			// Opens the export row; every exportRowColumn call below adds to it with the header
			// name as its column label.
			exportTableRow();

			// [1] API
			result.append("<td> ").append(key.getApiName().substring(
					key.getApiName().indexOf(",") + 1)).append(" </td>\n");

			// The API shown is the part of the name after its first comma, the same rule
			// furtherProcessing uses for the API aggregate.
			exportRowColumn("API",
					""
							+ key.getApiName().substring(
									key.getApiName().indexOf(",") + 1));

			// [2] Entry Point
			result.append("<td> ").append(key.toString()).append(" </td>\n");

			// The Entry Point column shows key.toString(), so its text follows LogDataKey's own
			// string form, not getEntryPoint.
			exportRowColumn("Entry Point", "" + key.toString());

			// [3] Throughput (req/s)
			result.append("<td> ").append(
					PerformanceManager
							.truncateNumberToThreeDigits((time > 0) ? ((double) (gu
									.getCount()) / time)
									: 0.0)).append(" </td>\n");

			// Throughput is count divided by the run length in seconds, or 0 when the length is
			// not positive: 600 requests over 300.0 s give 2.0.
			exportRowColumn(
					"Throughput (req/s)",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits((time > 0) ? ((double) (gu
											.getCount()) / time)
											: 0.0));

			// [4] COUNT
			result.append("<td> ").append(gu.getCount()).append(" </td>\n");

			exportRowColumn("Count", "" + gu.getCount());

			// [5] AVG or Mean
			result.append("<td> ").append(
					PerformanceManager.truncateNumberToThreeDigits(gu
							.getMean())).append(" </td>\n");

			exportRowColumn(
					"Mean (ms)",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(gu.getMean()));

			// [6] MIN
			result.append("<td> ").append(gu.getMin()).append(" </td>\n");

			exportRowColumn("Min (ms)", "" + gu.getMin());

			// [7] MAX
			result.append("<td> ").append(gu.getMax()).append(" </td>\n");

			exportRowColumn("Max (ms)", "" + gu.getMax());

			// [8] Median
			result.append("<td> ").append(
					PerformanceManager.truncateNumberToThreeDigits(gu
							.getMedian())).append(" </td>\n");

			exportRowColumn(
					"Median (ms)",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(gu
											.getMedian()));

			// [9] 90Percentile
			result.append(
					"<td> ").append(
					PerformanceManager.truncateNumberToThreeDigits(gu
							.getNinetyPercentile())).append(" </td>\n");

			exportRowColumn(
					"90 Percentile (ms)",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(gu
											.getNinetyPercentile()));

			// [10] STD DEV
			result.append(
					"<td> ").append(
					PerformanceManager
							.truncateNumberToThreeDigits(gu
									.getStandardDeviation())).append(
					" </td>\n");

			exportRowColumn(
					"Std. Deviation",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(gu
											.getStandardDeviation()));

			// [11] Average Byte size
			result.append("<td> ").append(
					PerformanceManager
							.truncateNumberToThreeDigits(data
									.getAverageByteSize())).append(
					" </td>\n");

			exportRowColumn(
					"Avg KBytes",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(data
											.getAverageByteSize()));

			// [12] Total Byte size
			result.append("<td> ").append(
					PerformanceManager
							.truncateNumberToThreeDigits(data
									.getTotalByteSize())).append(" </td>\n");

			exportRowColumn(
					"Total KBytes",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(data
											.getTotalByteSize()));

			// [13] Http 200
			result.append("<td> ").append(
					data.getHttpTwoHundredCodes()).append(" </td>\n");

			exportRowColumn("Http 200s", ""
					+ data.getHttpTwoHundredCodes());

			// [14] Http 300
			result.append("<td> ").append(
					data.getHttpThreeHundredCodes()).append(" </td>\n");

			exportRowColumn("Http 300s", ""
					+ data.getHttpThreeHundredCodes());

			// [15] Http 400
			result.append("<td> ").append(
					data.getHttpFourHundredCodes()).append(" </td>\n");

			exportRowColumn("Http 400s", ""
					+ data.getHttpFourHundredCodes());

			// [16] Http 500
			result.append("<td> ").append(
					data.getHttpFiveHundredCodes()).append(" </td>\n");

			exportRowColumn("Http 500s", ""
					+ data.getHttpFiveHundredCodes());

			// Share of all requests: 50 of a total of 200 give 50 * 100 / 200 = 25.0; a
			// non-positive total gives 0.
			double perCont = totCount > 0 ? ((double) (gu.getCount() * 100) / (double) (totCount)) : 0;

			result.append("<td> ").append(
					PerformanceManager.truncateNumberToThreeDigits(perCont))
					.append(" </td>\n");

			exportRowColumn(
					"% Contribution",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(perCont));

			result.append("</tr>\n");

			// [16] append the chart filename in the appropriate location
			if (filePath != null) {
				// One chart gets a single cell spanning 18 columns; two charts get cells of 9
				// each; any other count adds no image row.
				if (filePath.size() == 1) {
					result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
					result.append(
							"<td> </td> \n<td colspan=\"18\"> <center> <img src=\"")
							.append(filePath.get(0)).append(
									"\"> </center> </td>\n</tr>\n");
				} else if (filePath.size() == 2) {
					result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
					result.append(
							"<td> </td> \n<td colspan=\"9\"> <center> <img src=\"")
							.append(filePath.get(0)).append(
									"\"> </center> </td>\n");
					result.append("<td colspan=\"9\"> <center> <img src=\"")
							.append(filePath.get(1)).append(
									"\"> </center> </td>\n</tr>\n");
				}
			}

		} else {
			// Same cells and export values as the branch above, without the collapsible marker or
			// chart rows.
			GenericStatisticsUtil gu = data.getStats();
			result.append("<tr class=\"even\"> \n <td> </td> \n");
			result.append(
					"<td> ").append(count).append(" </td>\n");

			exportTableRow();

			// [1] API
			result.append("<td> ").append(key.getApiName().substring(
					key.getApiName().indexOf(",") + 1)).append(" </td>\n");

			exportRowColumn("API",
					""
							+ key.getApiName().substring(
									key.getApiName().indexOf(",") + 1));

			// [2] Entry Point
			result.append("<td> ").append(key.toString()).append(" </td>\n");

			exportRowColumn("Entry Point", "" + key.toString());

			// [3] Throughput
			result.append("<td> ").append(
					PerformanceManager
							.truncateNumberToThreeDigits((time > 0) ? (gu
									.getCount()) / time : 0.0)).append(
					" </td>\n");

			exportRowColumn(
					"Throughput (req/s)",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits((time > 0) ? (gu
											.getCount()) / time : 0.0));

			// [4] COUNT
			result.append("<td> ").append(gu.getCount()).append(" </td>\n");

			exportRowColumn("Count", "" + gu.getCount());

			// [5] AVG or Mean
			result.append("<td> ").append(
					PerformanceManager.truncateNumberToThreeDigits(gu
							.getMean())).append(" </td>\n");

			exportRowColumn(
					"Mean (ms)",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(gu.getMean()));

			// [6] MIN
			result.append("<td> ").append(gu.getMin()).append(" </td>\n");

			exportRowColumn("Min (ms)", "" + gu.getMin());

			// [7] MAX
			result.append("<td> ").append(gu.getMax()).append(" </td>\n");

			exportRowColumn("Max (ms)", "" + gu.getMax());

			// [8] Median
			result.append("<td> ").append(
					PerformanceManager.truncateNumberToThreeDigits(gu.getMedian())).append(" </td>\n");

			exportRowColumn(
					"Median (ms)",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(gu
											.getMedian()));

			// [9] 90 Percentile
			result.append(
					"<td> ").append(
					PerformanceManager.truncateNumberToThreeDigits(gu
							.getNinetyPercentile())).append(" </td>\n");

			exportRowColumn(
					"90 Percentile (ms)",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(gu
											.getNinetyPercentile()));

			// [10] STD DEV
			result.append(
					"<td> ").append(
					PerformanceManager
							.truncateNumberToThreeDigits(gu
									.getStandardDeviation())).append(
					" </td>\n");

			exportRowColumn(
					"Std. Deviation",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(gu
											.getStandardDeviation()));

			// [11] Average Byte size
			result.append("<td> ").append(
					PerformanceManager
							.truncateNumberToThreeDigits(data
									.getAverageByteSize())).append(
					" </td>\n");

			exportRowColumn(
					"Avg KBytes",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(data
											.getAverageByteSize()));

			// [12] Total Byte size
			result.append("<td> ").append(
					PerformanceManager
							.truncateNumberToThreeDigits(data
									.getTotalByteSize())).append(" </td>\n");

			exportRowColumn(
					"Total KBytes",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(data
											.getTotalByteSize()));
			
			// [13] Http 200
			result.append("<td> ").append(
					data.getHttpTwoHundredCodes()).append(" </td>\n");

			exportRowColumn("Http 200s", ""
					+ data.getHttpTwoHundredCodes());

			// [14] Http 300
			result.append("<td> ").append(
					data.getHttpThreeHundredCodes()).append(" </td>\n");

			exportRowColumn("Http 300s", ""
					+ data.getHttpThreeHundredCodes());

			// [15] Http 400
			result.append("<td> ").append(
					data.getHttpFourHundredCodes()).append(" </td>\n");

			exportRowColumn("Http 400s", ""
					+ data.getHttpFourHundredCodes());

			// [16] Http 500
			result.append("<td> ").append(
					data.getHttpFiveHundredCodes()).append(" </td>\n");

			exportRowColumn("Http 500s", ""
					+ data.getHttpFiveHundredCodes());

			double perCont = totCount > 0 ? ((double) (gu.getCount() * 100) / (double) (totCount)) : 0;

			result.append("<td> ").append(
					PerformanceManager.truncateNumberToThreeDigits(perCont))
					.append(" </td>\n");

			exportRowColumn(
					"% Contribution",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(perCont));

			result.append("</tr>\n");

		}

		return result.toString();
	}

	/**
	 * The four heading getters return the static header strings, whose column order must match the
	 * cells the row builders emit.
	 */
	@Override
	protected String getSummaryTableHeadings() {
		return sumHdrString;
	}

	@Override
	protected String getDetailsTableHeadings() {
		return detailsHdrString;
	}

	@Override
	protected String getApiDetailsTableHeadings() {
		return apiDetailsHdrString;
	}

	@Override
	protected String getEntryDetailsTableHeadings() {
		return entryDetailsHdrString;
	}

	/**
	 * Builds one row of the API-only or entry-only table. The name column holds the map key, and
	 * API_ONLY_OR_ENTRY_ONLY decides only the export label of that column. The other cells match
	 * the details row, minus its entry column.
	 */
	@Override
	protected String getApiOrEntryDetailsTableRowHtml(String key, LogDataHolder data,
			int count, double time, List<String> filePath, int API_ONLY_OR_ENTRY_ONLY, int totCount) {
		StringBuffer result = new StringBuffer("");

		if ((key == null) || (data == null)) {
			return result.toString();
		}

		// Unlike the details row, the export row is opened before the size check, so both branches
		// share this one call.
		exportTableRow();

		if (data.getSize() > minimumNumberOfDataToPlot) {
			GenericStatisticsUtil gu = data.getStats();

			if ((filePath == null) || (filePath.size() == 0)) {
				result.append("<tr class=\"even\"> \n <td> </td> \n");
			} else {
				result.append("<tr class=\"even\"> \n <td class=\"collapsible\"> </td> \n");
			}

			result.append("<td> ").append(count + " </td>\n");

			// [1] API or Entry Point
			result.append(
					"<td> ").append(key).append(" </td>\n");

			// A value equal to neither constant still writes the name cell to HTML but exports no
			// name column.
			if (API_ONLY_OR_ENTRY_ONLY == API_ONLY_CONST) {
				exportRowColumn("API", key);
			} else if (API_ONLY_OR_ENTRY_ONLY == ENTRY_ONLY_CONST) {
				exportRowColumn("Entry Point", key);
			}


			// [3] Throughput (req/s)

			result.append("<td> ").append(
					PerformanceManager
							.truncateNumberToThreeDigits((time > 0) ? (gu
									.getCount()) / time : 0)).append(
					" </td>\n");
			
			exportRowColumn(
					"Throughput (req/s)",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits((time > 0) ? ((double) (gu
											.getCount()) / time) : 0.0));

			// [4] COUNT
			result.append("<td> ").append(gu.getCount()).append(" </td>\n");

			exportRowColumn("Count", "" + gu.getCount());

			// [5] AVG or Mean
			result.append("<td> ").append(
					PerformanceManager.truncateNumberToThreeDigits(gu.getMean())).append(" </td>\n");

			exportRowColumn(
					"Mean (ms)",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(gu.getMean()));

			// [6] MIN
			result.append("<td> ").append(gu.getMin()).append(" </td>\n");

			exportRowColumn("Min (ms)", "" + gu.getMin());

			// [7] MAX
			result.append("<td> ").append(gu.getMax()).append(" </td>\n");

			exportRowColumn("Max (ms)", "" + gu.getMax());

			// [8] Median
			result.append("<td> ").append(
					PerformanceManager.truncateNumberToThreeDigits(gu
							.getMedian())).append(" </td>\n");

			exportRowColumn(
					"Median (ms)",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(gu
											.getMedian()));

			// [9] 90Percentile
			result.append(
					"<td> ").append(
					PerformanceManager.truncateNumberToThreeDigits(gu
							.getNinetyPercentile())).append(" </td>\n");

			exportRowColumn(
					"90 Percentile (ms)",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(gu
											.getNinetyPercentile()));

			// [10] STD DEV
			result.append(
					"<td> ").append(
					PerformanceManager
							.truncateNumberToThreeDigits(gu
									.getStandardDeviation())).append(
					" </td>\n");

			exportRowColumn(
					"Std. Deviation",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(gu
											.getStandardDeviation()));

			// [11] Average Byte size
			result.append("<td> ").append(
					PerformanceManager
							.truncateNumberToThreeDigits(data
									.getAverageByteSize())).append(
					" </td>\n");

			exportRowColumn(
					"Avg KBytes",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(data
											.getAverageByteSize()));

			// [12] Total Byte size
			result.append("<td> ").append(
					PerformanceManager
							.truncateNumberToThreeDigits(data
									.getTotalByteSize())).append(" </td>\n");

			exportRowColumn(
					"Total KBytes",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(data
											.getTotalByteSize()));

			// [13] Http 200
			result.append("<td> ").append(
					data.getHttpTwoHundredCodes()).append(" </td>\n");

			exportRowColumn("Http 200s", ""
					+ data.getHttpTwoHundredCodes());

			// [14] Http 300
			result.append("<td> ").append(
					data.getHttpThreeHundredCodes()).append(" </td>\n");

			exportRowColumn("Http 300s", ""
					+ data.getHttpThreeHundredCodes());

			// [15] Http 400
			result.append("<td> ").append(
					data.getHttpFourHundredCodes()).append(" </td>\n");

			exportRowColumn("Http 400s", ""
					+ data.getHttpFourHundredCodes());

			// [16] Http 500
			result.append("<td> ").append(
					data.getHttpFiveHundredCodes()).append(" </td>\n");

			exportRowColumn("Http 500s", ""
					+ data.getHttpFiveHundredCodes());

			// Contribution is computed as in the details row: this key's count times 100 over
			// totCount, or 0 when totCount is not positive.
			double perCont = totCount > 0 ? ((double) (gu.getCount() * 100) / (double) (totCount)) : 0;

			result.append("<td> ").append(
					PerformanceManager.truncateNumberToThreeDigits(perCont))
					.append(" </td>\n");

			exportRowColumn(
					"% Contribution",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(perCont));

			result.append("</tr>\n");

			// [16] append the chart filename in the appropriate location
			if (filePath != null) {
				// Image layout as in the details row, but without the extra blank cell after the
				// first one: one chart spans 18 columns, two charts span 9 each.
				if (filePath.size() == 1) {
					result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
					result.append(
							"<td colspan=\"18\"> <center> <img src=\"")
							.append(filePath.get(0)).append(
									"\"> </center> </td>\n</tr>\n");
				} else if (filePath.size() == 2) {
					result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
					result.append(
							"<td colspan=\"9\"> <center> <img src=\"")
							.append(filePath.get(0)).append(
									"\"> </center> </td>\n");
					result.append("<td colspan=\"9\"> <center> <img src=\"")
							.append(filePath.get(1)).append(
									"\"> </center> </td>\n</tr>\n");
				}
			}

		} else {
			// Plain row for holders at or below minimumNumberOfDataToPlot; it exports the same
			// columns but shows no charts.
			GenericStatisticsUtil gu = data.getStats();
			result.append("<tr class=\"even\"> \n <td> </td> \n");
			result.append(
					"<td> ").append(count).append(" </td>\n");

			// [1] API or Entry Point
			result.append(
					"<td> ").append(key).append(" </td>\n");

			// Export label chosen the same way as in the charted branch.
			if (API_ONLY_OR_ENTRY_ONLY == API_ONLY_CONST) {
				exportRowColumn("API", key);
			} else if (API_ONLY_OR_ENTRY_ONLY == ENTRY_ONLY_CONST) {
				exportRowColumn("Entry Point", key);
			}

			// [3] Throughput
			result.append("<td> ").append(
					PerformanceManager
							.truncateNumberToThreeDigits((time > 0) ? (gu
									.getCount()) / time : 0.0)).append(
					" </td>\n");

			exportRowColumn(
					"Throughput (req/s)",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits((time > 0) ? (gu
											.getCount()) / time : 0.0));      

			// [4] COUNT
			result.append("<td> ").append(gu.getCount()).append(" </td>\n");

			exportRowColumn("Count", "" + gu.getCount());

			// [5] AVG or Mean
			result.append("<td> ").append(
					PerformanceManager.truncateNumberToThreeDigits(gu.getMean())).append(" </td>\n");

			exportRowColumn(
					"Mean (ms)",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(gu.getMean()));

			// [6] MIN
			result.append("<td> ").append(gu.getMin()).append(" </td>\n");

			exportRowColumn("Min (ms)", "" + gu.getMin());

			// [7] MAX
			result.append("<td> ").append(gu.getMax()).append(" </td>\n");

			exportRowColumn("Max (ms)", "" + gu.getMax());

			// [8] Median
			result.append("<td> ").append(
					PerformanceManager.truncateNumberToThreeDigits(gu.getMedian())).append(" </td>\n");

			exportRowColumn(
					"Median (ms)",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(gu
											.getMedian()));

			// [9] 90 Percentile
			result.append(
					"<td> ").append(
					PerformanceManager.truncateNumberToThreeDigits(gu
							.getNinetyPercentile())).append(" </td>\n");

			exportRowColumn(
					"90 Percentile (ms)",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(gu
											.getNinetyPercentile()));

			// [10] STD DEV
			result.append(
					"<td> ").append(
					PerformanceManager
							.truncateNumberToThreeDigits(gu
									.getStandardDeviation())).append(
					" </td>\n");

			exportRowColumn(
					"Std. Deviation",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(gu
											.getStandardDeviation()));

			// [11] Average Byte size
			result.append("<td> ").append(
					PerformanceManager
							.truncateNumberToThreeDigits(data
									.getAverageByteSize())).append(
					" </td>\n");

			exportRowColumn(
					"Avg KBytes",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(data
											.getAverageByteSize()));

			// [12] Total Byte size
			result.append("<td> ").append(
					PerformanceManager
							.truncateNumberToThreeDigits(data
									.getTotalByteSize())).append(" </td>\n");

			exportRowColumn(
					"Total KBytes",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(data
											.getTotalByteSize()));

			// [13] Http 200
			result.append("<td> ").append(
					data.getHttpTwoHundredCodes()).append(" </td>\n");

			exportRowColumn("Http 200s", ""
					+ data.getHttpTwoHundredCodes());

			// [14] Http 300
			result.append("<td> ").append(
					data.getHttpThreeHundredCodes()).append(" </td>\n");

			exportRowColumn("Http 300s", ""
					+ data.getHttpThreeHundredCodes());

			// [15] Http 400
			result.append("<td> ").append(
					data.getHttpFourHundredCodes()).append(" </td>\n");

			exportRowColumn("Http 400s", ""
					+ data.getHttpFourHundredCodes());

			// [16] Http 500
			result.append("<td> ").append(
					data.getHttpFiveHundredCodes()).append(" </td>\n");

			exportRowColumn("Http 500s", ""
					+ data.getHttpFiveHundredCodes());

			double perCont = totCount > 0 ? ((double) (gu.getCount() * 100) / (double) (totCount)) : 0;

			result.append("<td> ").append(
					PerformanceManager.truncateNumberToThreeDigits(perCont))
					.append(" </td>\n");

			exportRowColumn(
					"% Contribution",
					""
							+ PerformanceManager
									.truncateNumberToThreeDigits(perCont));

			result.append("</tr>\n");

		}

		return result.toString();
	}

	/**
	 * Builds the one-row summary over all matched lines, mirrors it to the export, and appends a
	 * chart-free copy of the row to _summaryRow. An empty string is returned when logData has no
	 * statistics.
	 */
	@Override
	protected String getSummaryTable(double time, List<String> filePath) throws Exception {

		// Reads _isProcessed, which is separate from the isProcessed flag that process() checks;
		// process() returns at once when isProcessed is already set.
		if (_isProcessed) {
			this.process();
		}

		StringBuffer result = new StringBuffer("");

		// logData.getStats() is null when no statistics were computed, for example when process()
		// returned early because no line matched.
		if ((logData == null) || (logData.getStats() == null)) {
			System.out.println("RETURNING EMPTY STRING");
			return result.toString();
		}

		GenericStatisticsUtil gu = logData.getStats();

		// Pie charts count as summary graphs, so chart files can be present even when the summary
		// graph itself is off.
		boolean plotAnySummaryGraphs = (plotSummaryGraph) || (plotApiOnlyPieChart) || (plotEntryOnlyPieChart);

		// _summaryRow always starts with a plain first cell and grows with each call, since it is
		// appended to and never reset here.
		_summaryRow.append("<tr class=\"even\"> \n <td> </td> \n");

		if ((filePath == null) || (filePath.size() == 0)) {
			result.append("<tr class=\"even\"> \n <td> </td> \n");
		} else {
			// The first cell is collapsible only when chart files exist and only pie charts were
			// requested. When the summary graph is on, its first image gets its own collapsible
			// row further below.
			if ((plotAnySummaryGraphs) & (!plotSummaryGraph)) {
				result.append("<tr class=\"even\"> \n <td class=\"collapsible\"> </td> \n");
			} else {
				result.append("<tr class=\"even\"> \n <td> </td> \n");
			}
		}
		
		// The export columns follow sumHdrString order, starting with the duration in seconds.
		exportTableRow();

		// [1] duration
		result.append(
				"<td> ").append(time).append(" </td>\n");

		exportRowColumn("Duration (s)", "" + time);

		// [2] Throughput (req/s)
		result.append("<td> ").append(
				PerformanceManager
						.truncateNumberToThreeDigits((time > 0) ? (double) (gu
								.getCount()) / time : 0.0)).append(" </td>\n");

		exportRowColumn(
				"Throughput (req/s)",
				""
						+ PerformanceManager
								.truncateNumberToThreeDigits((time > 0) ? (double) (gu
										.getCount()) / time : 0.0));

		// [3] COUNT
		result.append("<td> ").append(gu.getCount()).append(" </td>\n");

		exportRowColumn("Count", "" + gu.getCount());

		// [4] AVG or Mean
		result.append("<td> ").append(
				PerformanceManager.truncateNumberToThreeDigits(gu.getMean())).append(" </td>\n");

		exportRowColumn(
				"Mean (ms)",
				""
						+ PerformanceManager
								.truncateNumberToThreeDigits(gu.getMean()));

		// [5] MIN
		result.append("<td> ").append(gu.getMin()).append(" </td>\n");

		exportRowColumn("Min (ms)", "" + gu.getMin());

		// [6] MAX
		result.append("<td> ").append(gu.getMax()).append(" </td>\n");

		exportRowColumn("Max (ms)", "" + gu.getMax());

		// [7] Median
		result.append("<td> ").append(
				PerformanceManager.truncateNumberToThreeDigits(gu.getMedian())).append(
				" </td>\n");

		exportRowColumn("Median (ms)", ""
				+ PerformanceManager.truncateNumberToThreeDigits(gu.getMedian()));

		// [8] 90 Percentile
		result.append("<td> ").append(
				PerformanceManager.truncateNumberToThreeDigits(gu
						.getNinetyPercentile())).append(" </td>\n");

		exportRowColumn("90 Percentile (ms)", "" + PerformanceManager
				.truncateNumberToThreeDigits(gu.getNinetyPercentile()));

		// [9] STD DEV
		result.append("<td> ").append(
				PerformanceManager.truncateNumberToThreeDigits(gu
						.getStandardDeviation())).append(" </td>\n");

		exportRowColumn("Std. Deviation", ""
				+ PerformanceManager.truncateNumberToThreeDigits(gu
						.getStandardDeviation()));

		// [10] Average size in KBytes
		result.append("<td> ").append(
				PerformanceManager.truncateNumberToThreeDigits(logData
						.getAverageByteSize())).append(" </td>\n");

		exportRowColumn(
				"Avg KBytes",
				""
						+ PerformanceManager.truncateNumberToThreeDigits(logData
								.getAverageByteSize()));

		// [11] total size in KBytes
		result.append("<td> ").append(
				PerformanceManager.truncateNumberToThreeDigits(logData
						.getTotalByteSize())).append(" </td>\n");

		exportRowColumn(
				"Total KBytes",
				""
						+ PerformanceManager.truncateNumberToThreeDigits(logData
								.getTotalByteSize()));

		// [10] Http 200
		result.append("<td> ").append(logData.getHttpTwoHundredCodes())
				.append(" </td>\n");

		exportRowColumn("Http 200s", "" + logData.getHttpTwoHundredCodes());

		// [10] Http 300
		result.append("<td> ").append(logData.getHttpThreeHundredCodes())
				.append(" </td>\n");

		exportRowColumn("Http 300s", "" + logData.getHttpThreeHundredCodes());

		// [10] Http 400
		result.append("<td> ").append(logData.getHttpFourHundredCodes())
				.append(" </td>\n");

		exportRowColumn("Http 400s", "" + logData.getHttpFourHundredCodes());

		// [10] Http 500
		result.append("<td> ").append(logData.getHttpFiveHundredCodes())
				.append(" </td>\n");

		exportRowColumn("Http 500s", "" + logData.getHttpFiveHundredCodes());

		// [10] %count which are more than 100ms to complete
		result.append("<td> ")
				.append(PerformanceManager
						.truncateNumberToThreeDigits(gu.getCountMoreThan(100)
								* 100.0 / gu.getCount())).append(" </td>\n");

		// Share of requests over 100 ms: 30 of 120 give 30 * 100.0 / 120 = 25.0. The division is
		// in floating point with no zero guard, so a zero count yields NaN or infinity instead of
		// 0.
		exportRowColumn(
				"% Count (value > 100ms)",
				""
						+ PerformanceManager
								.truncateNumberToThreeDigits(gu.getCountMoreThan(100) * 100.0 / gu.getCount()));

		result.append("</tr>\n");

		// Copy all values into the summary row
		_summaryRow.append("<td> ").append(time).append(" </td>\n");

		// The copy repeats every summary value in the same order and formatting, so the row can be
		// reused without chart cells.
		_summaryRow.append("<td> ").append(
				PerformanceManager
						.truncateNumberToThreeDigits((time > 0) ? (double) (gu
								.getCount()) / time : 0.0)).append(" </td>\n");

		_summaryRow.append("<td> ").append(gu.getCount()).append(" </td>\n");

		_summaryRow.append("<td> ").append(
				PerformanceManager.truncateNumberToThreeDigits(gu.getMean()))
				.append(" </td>\n");

		_summaryRow.append("<td> ").append(gu.getMin()).append(" </td>\n");

		_summaryRow.append("<td> ").append(gu.getMax()).append(" </td>\n");

		_summaryRow.append("<td> ").append(
				PerformanceManager.truncateNumberToThreeDigits(gu.getMedian()))
				.append(" </td>\n");

		_summaryRow.append("<td> ").append(
				PerformanceManager.truncateNumberToThreeDigits(gu
						.getNinetyPercentile())).append(" </td>\n");

		_summaryRow.append("<td> ")
				.append(PerformanceManager
						.truncateNumberToThreeDigits(gu.getStandardDeviation()))
				.append(" </td>\n");

		_summaryRow.append("<td> ").append(
				PerformanceManager.truncateNumberToThreeDigits(logData
						.getAverageByteSize())).append(" </td>\n");

		_summaryRow.append("<td> ").append(
				PerformanceManager.truncateNumberToThreeDigits(logData
						.getTotalByteSize())).append(" </td>\n");

		_summaryRow.append("<td> ").append(logData.getHttpTwoHundredCodes())
				.append(" </td>\n");

		_summaryRow.append("<td> ").append(logData.getHttpThreeHundredCodes())
				.append(" </td>\n");

		_summaryRow.append("<td> ").append(logData.getHttpFourHundredCodes())
				.append(" </td>\n");

		_summaryRow.append("<td> ").append(logData.getHttpFiveHundredCodes())
				.append(" </td>\n");

		_summaryRow
				.append("<td> ")
				.append(PerformanceManager
						.truncateNumberToThreeDigits(gu.getCountMoreThan(100)
								* 100.0 / gu.getCount())).append(" </td>\n");

		// Only the HTML result gets chart rows below; _summaryRow stays a single row.
		_summaryRow.append("</tr>\n");

		// [11] append the chart filename in the appropriate location
		if (filePath != null) {
			// The layout depends on the file count and on plotSummaryGraph. A single file is the
			// summary graph across 16 columns when that flag is set, and otherwise a pie chart
			// across 8.
			int sz = filePath.size();

			if ((sz == 1) && (plotSummaryGraph)) {

					String tKey = filePath.get(0);

					result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
					result.append(
							"<td> </td> \n <td colspan=\"16\"> <center> <img src=\"")
							.append(tKey).append("\"> </center> </td>\n</tr>\n");
			} else if ((sz == 1) && (!plotSummaryGraph)) {

				String tKey = filePath.get(0);

				result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
				result.append(
						"<td> </td> \n <td colspan=\"8\"> <center> <img src=\"")
						.append(tKey).append("\"> </center> </td>\n</tr>\n");
			} else if ((sz > 1) && (plotSummaryGraph)) {

				// With the summary graph and more files, the first file is the summary graph in
				// its own collapsible row. The next one or two files follow as 8-column cells, and
				// files beyond the third are not shown.
				String tKey = filePath.get(0);

				result.append("<tr class=\"even\"> \n <td class=\"collapsible\"> </td>");

				result.append(
						"<td> </td> \n <td colspan=\"16\"> <center> <img src=\"")
						.append(tKey).append("\"> </center> </td>\n</tr>\n");

				// Two files give one pie chart next to the summary graph row; three files give two
				// pie charts side by side.
				if (sz == 2) {
					result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
					result.append(
							"<td> </td> \n <td colspan=\"8\"> <center> <img src=\"")
							.append(filePath.get(1)).append(
									"\"> </center> </td>\n</tr>\n");
				} else if (sz == 3) {
					result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
					result.append(
							"<td> </td> \n <td colspan=\"8\"> <center> <img src=\"")
							.append(filePath.get(1)).append(
									"\"> </center> </td>\n");

					result.append(
							" <td colspan=\"8\"> <center> <img src=\"")
							.append(filePath.get(2)).append(
									"\"> </center> </td>\n</tr>\n");
				}
			} else if ((sz > 1) && (!plotSummaryGraph)) {

				if (sz == 1) {

					String tKey = filePath.get(0);

					result.append("<tr class=\"expand-child\"> \n <td> </td>\n");

					result = result.append(
							"<td> </td> \n <td colspan=\"8\"> <center> <img src=\"")
							.append(tKey).append("\"> </center> </td>\n</tr>\n");
				} else if (sz == 2) {
					// Without the summary graph, exactly two files are two pie charts side by
					// side; more than two add no image row.
					result.append("<tr class=\"expand-child\"> \n <td> </td>\n");
					result.append(
							"<td> </td> \n <td colspan=\"8\"> <center> <img src=\"")
							.append(filePath.get(0)).append(
									"\"> </center> </td>\n");

					result.append(
							" <td colspan=\"8\"> <center> <img src=\"")
							.append(filePath.get(1)).append(
									"\"> </center> </td>\n</tr>\n");
				}
			}

		}

		return result.toString();
	}

	/**
	 * Runs process() on first use and then builds the performance record from the run length in
	 * seconds, the overall statistics, the byte averages and totals, and the four status-class
	 * counts of logData.
	 */
	@Override
	public PerformanceData getPerformanceData() throws Exception {
		if (!isProcessed) {
			process();
		}

		// Reads the field timeTaken, that is the measured span or the positive filter duration,
		// not any per-request value.
		return PerformanceData.getPerformanceData(timeTaken, logData.getStats(),
				logData.getAverageByteSize(), logData.getTotalByteSize(),
				logData.getHttpTwoHundredCodes(), logData
						.getHttpThreeHundredCodes(), logData
						.getHttpFourHundredCodes(), logData
						.getHttpFiveHundredCodes());
	}
	
	/**
	 * Command-line run: parses one log file under a fixed time window with the multi-level pattern
	 * and writes the HTML report to an output folder, then prints the total elapsed time.
	 */
	public static void main(String[] args){
		long time1 = System.currentTimeMillis();
		
		try {
			// The two -1L values are passed to FileInformation unchanged for this single file.
			List<FileInformation> list = new ArrayList<FileInformation>();
			list
					.add(new FileInformation(
									"/home/user/test/logs/fe01.example/engine_public_access.log_glu",
							-1L, -1L));

			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			
			// TimeFilterCondition.getTimeFilter is called with the window start and end parsed in
			// "yyyy/MM/dd HH:mm:ss" form.
			TimeFilterCondition.getTimeFilter(df
					.parse("2010/07/29 12:45:50"), df
					.parse("2010/07/29 15:30:52"));

			// The FileDataReader serves the lines of the listed files to the analyzer as its
			// reader.
			FileDataReader fr = new FileDataReader(list);

			// Each assignment replaces the shared static pattern, so only the last one is seen by
			// analyzers built afterwards.
			DEFAULT_ENGINE_PATTERN = "^\\d+\\.\\d+\\.\\d+\\.\\d+\\s+[^\\[]*\\[(\\d{2}/\\w+/\\d{4}:\\d{2}:\\d{2}:\\d{2})[^\\]]*\\]\\s{1,2}\"(\\w+) ([/a-zA-Z]\\w*[^?= 0-9\\-])*[^ ]* HTTP/1\\.\\d\" (\\d+) (\\d+|-) (?:\"[^\"]*\" )*(\\d+)ms\\s{0,1}$";
			
			DEFAULT_ENGINE_PATTERN = "^(?:\\d+\\.)+\\s*[^\\[]*\\[(\\d{2}/\\w+/\\d{4}:\\d{2}:\\d{2}:\\d{2})[^\\]]*\\]\\s{1,2}\"(\\w+) ([/a-zA-Z]\\w*[^?= 0-9\\-/]*(?:/[a-zA-Z][^/]*)*)[^ ]* HTTP/1\\.\\d\" (\\d+) (\\d+|-) (?:\"[^\"]*\" )*(\\d+)ms\\s{0,1}$";
						
			// With useMultiLevel true the constructor picks DEFAULT_ENGINE_PATTERN_1, so the
			// reassigned DEFAULT_ENGINE_PATTERN matters only for analyzers built with false or
			// through the other constructors.
			DefaultEngineLogAnalyzer dl = new DefaultEngineLogAnalyzer(fr,true);
			dl.setOutputFolder("/home/user/report");

			dl.process();
			dl.writeToHtml();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.out.println("DefaultEngineLogAnalyzer took "+(System.currentTimeMillis()-time1)+ " ms");
		// Ends the JVM explicitly once the report is written or the error is printed.
		System.exit(0);
		
	}

}
