/*
 * Serves lines from in-memory strings as if each string were a file. An iterator walks the
 * strings, and br holds the reader for the current one. When br is null, each read variant opens
 * the next non-null string. When the current string runs out, the variant closes the reader,
 * clears br, and calls the inherited readLine() again to continue with the next string. The
 * variants differ only in how they treat timestamps: basic and simple return every line, advanced
 * and semi-advanced drop lines by time filter, and simple-with-date records the latest timestamp
 * seen.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.util.FileInformation;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

public class StringDataReader extends AbstractLogDataReader {

	/**
	 * br is null when no string is open. foundStartPoint is reset each time a new string is
	 * opened.
	 */
	private BufferedReader br = null;
	private boolean foundStartPoint = false;
	private List<String> allFiles = new ArrayList<String>();
	private Iterator<String> iterator = null;

	/**
	 * A null content leaves the list empty, so the first read returns null.
	 */
	public StringDataReader(String content) {
		if (content != null) {
			allFiles.add(content);
		}
		iterator = allFiles.iterator();
	}
	
	/**
	 * The given list is used directly, not copied; null gives an empty list.
	 */
	public StringDataReader(List<String> contents) {
		if (contents != null) {
			allFiles = contents;
		}
		iterator = allFiles.iterator();
	}

	/**
	 * There are no files to describe, so this method only prints a message.
	 */
	public void loadFileDetails() {
		System.out.println("Invalid method for class StringDataReader");
	}

	public int getDataReaderType() {
		return DATA_READER_STRING;
	}

	/**
	 * Null entries are skipped, and an empty string yields no lines. For example, ["a\nb", null,
	 * "c"] yields a, b, c and then null.
	 */
	protected String readLineBasic() throws Exception {
		String result = null;

		if (br == null) {
			while (br == null) {
				if (iterator.hasNext() == false) {
					return null;
				}
				String fi = iterator.next();

				if (fi != null) {
					br = new BufferedReader(new StringReader(fi));
				}
			}

		}
		result = br.readLine();
		if (result == null) {
			close();
			br = null;
			result = readLine();
		}

		return result;
	}
	
	protected String readLineAdvanced() throws Exception {
		String result = null;

		if (br == null) { 
			foundStartPoint = false;
			while (br == null) {
				if (iterator.hasNext() == false) {
					return null;
				}
				String fi = iterator.next();

				boolean canBeFiltered = false;
				if (fi != null && !canBeFiltered) {
					br = new BufferedReader(new StringReader(fi));
				}
			}

		}
		// Lines with no timestamp are skipped. Before the start point, a filtered line is skipped.
		// The first unfiltered line is returned and marks the start point. After that, the first
		// filtered line, or any line past the end time, drops the rest of this string.
		while ( (result=br.readLine()) != null) {
			
			Matcher m = timeExtractPattern.matcher(result);
			if (m.find()) {
				Date dt = dateFormatter.parse(m.group(1).trim());
				if (filter.isFilterable(dt) == false) {
					foundStartPoint = true;
					break;
				}
				if (filter.isFilterableByEndTime(dt) == true) {
					foundStartPoint = true;
				}
				// Past the start point, a filtered line ends this string
				if (foundStartPoint) {
					result = null;
					break;
				}
			}   
		}
		if (result == null) {
			close();
			br = null;
			result = readLine(); 
		} 
		return result;
	}

	protected String readLineSemiAdvanced() throws Exception {
		String result = null;

		if (br == null) {
			foundStartPoint = false;
			while (br == null) {
				if (iterator.hasNext() == false) {
					return null;
				}
				String fi = iterator.next();

				boolean canBeFiltered = false;
				if (fi != null	&& !canBeFiltered) {
					br = new BufferedReader(new StringReader(fi));
				}
			}

		}
		while ( (result=br.readLine()) != null) {
			
			Matcher m = timeExtractPattern.matcher(result);
			if (m.find()) {
				Date dt = dateFormatter.parse(m.group(1).trim());
				if (filter.isFilterable(dt) == false) {
					foundStartPoint = true;
					break;
				}
				if (filter.isFilterableByEndTime(dt) == true) {
					foundStartPoint = true;
				}
				// Past the start point, a filtered line ends this string
				if (foundStartPoint) {
					result = null;
					break;
				}
			} else {
				// Unlike the advanced variant, a line with no timestamp is returned as-is instead
				// of being skipped.
				return result;
			}
			  
		}
		if (result == null) {
			close();
			br = null;
			result = readLine();
		}
		return result;
	}

	protected String readLineSimple() throws Exception {
		String result = null;

		if (br == null) {
			while (br == null) {
				if (iterator.hasNext() == false) {
					return null;
				}
				String fi = iterator.next();

				boolean canBeFiltered = false;
				if (fi != null && !canBeFiltered) {
					br = new BufferedReader(new StringReader(fi));
				}
			}

		}
		result = br.readLine();
		if (result == null) {
			close();
			br = null;
			result = readLine();
		}
		return result;
	}
	
	protected String readLineSimpleWithDate() throws Exception {
		String result = null;
		boolean checkTimeStamp = false;

		if (br == null) {
			while (br == null) {
				if (iterator.hasNext() == false) {
					return null;
				}
				String fi = iterator.next();

				boolean canBeFiltered = false;
				if (fi != null && !canBeFiltered) {
					br = new BufferedReader(new StringReader(fi));
				}
			}

		}
		result = br.readLine();
		if (result != null) {
			Matcher m = timeExtractPattern.matcher(result);
			if (m.find()) {
				Date dt = dateFormatter.parse(m.group(1).trim());
				if (checkTimeStamp) {
					if (beginDate == null || dt.before(beginDate)) {
						beginDate = dt;
					}
				}
				// endDate keeps the latest timestamp across all strings and is never reset here;
				// lines at 10:00 then 09:00 leave it at 10:00.
				if (endDate == null || dt.after(endDate)) {
					endDate = dt;
				}
			}
		} else {
			close(); 
			br = null;
			result = readLine();
		}
		return result;
	}

	/**
	 * Any exception from closing is swallowed, so moving on to the next string always continues.
	 */
	public void close() {
		try {
			this.br.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * The content is plain text, so it is never treated as gzip.
	 */
	public boolean isGzip(String str) {
		return false;
	}

	/**
	 * There is no file list behind a string reader, so this returns null.
	 */
	public List<FileInformation> getFiles() {
		return null;
	}

}
