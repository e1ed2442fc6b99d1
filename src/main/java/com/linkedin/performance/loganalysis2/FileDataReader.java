package com.linkedin.performance.loganalysis2;

import com.linkedin.util.FileInformation;
import com.linkedin.util.StringParseUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents a file data reader. It makes an effort to read files as efficiently as possible.
 * An option to read only specified files is provided with support for gzip files.
 *
 */
public class FileDataReader extends AbstractLogDataReader {
	private static final Log LOG = LogFactory.getLog(FileDataReader.class);
	private BufferedReader br = null;
	private List<FileInformation> allFiles = new ArrayList<FileInformation>();
	/**
	 * Iterator over allFiles, fixed at construction; files are opened in list order, one at a
	 * time, through br.
	 */
	private Iterator<FileInformation> iterator = null;
	// Pattern that marks a file as gzipped
	private static final Pattern gzipPattern = Pattern.compile("\\.gz");
	/**
	 * Set once a line in the filter range, or past its end time, has been seen in the current
	 * file; reset whenever a new file is opened.
	 */
	private boolean foundStartPoint = false;
	// Set when readLineSimpleWithDate opens a file; cleared once that file's first dated line is seen
	private boolean checkTimeStamp = false;
	
	/**
	 * Initialize the FileDataReader with a single file
	 * 
	 * @param file The file to be read
	 */
	public FileDataReader(FileInformation file) {
		if(file != null) {
			allFiles.add(file);
		}
		
		iterator = allFiles.iterator();
	}
	
	/**
	 * Initialize the FileDataReader with a list of files.
	 * 
	 * @param files The list of all files
	 */
	public FileDataReader(List<FileInformation> files) {
		// The caller's list is kept, not copied; a null list leaves an empty reader whose read
		// methods return null straight away.
		if(files != null) {
			allFiles = files;
		}
		
		iterator = allFiles.iterator();
	}
	
	@Override
	public void loadFileDetails() {
		for(int i = 0; i < allFiles.size(); i++) {
			try{
				FileInformation fi = allFiles.get(i);
				String fileName = fi.getName();
				File file = new File(fileName);
				if(file.exists()) {
					long szVal = file.length();
					// Size is only recorded for files that exist locally; others keep the size
					// they were given.
					if(szVal >= 0) {
						fi.setSize(szVal);
					}
				}
			} catch (Exception e) {
				if(LOG.isWarnEnabled()) {
					LOG.warn(e, e);
				}
			}
		}
	}
	
	/**
	 * @see com.linkedin.performance.loganalysis2.LogDataReader#getDataReaderType()
	 */
	@Override
	public int getDataReaderType() {
		return DATA_READER_FILE;
	}
	
	/**
	 * The basic method for reading lines
	 */
	@Override
	protected String readLineBasic() throws Exception {
		// Opens the next file lazily; the gzip stream is chosen by name alone, so a ".gz" name on
		// plain text fails when read.
		if(br == null) {
			while (br == null) {
				if(iterator.hasNext() == false) {
					return null;
				}
				FileInformation fi = iterator.next();
				String tmp = fi.getName();
				boolean isZip = isGzip(tmp);
				if (isZip) {
					br = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(new File(StringParseUtility.getFullPathToFile(tmp))))));
				} else {
					br = new BufferedReader(new FileReader(new File(StringParseUtility.getFullPathToFile(tmp))));
				}
			}
		}
		String result = br.readLine();
		if(result == null) {
			close();
			br = null;
			// At end of file, closes it and recurses into readLine() to continue with the next
			// file; the final null comes when the iterator is used up.
			result = readLine(); // read next file
		}
		return result;
	}
	
	/**
	 * Gets the buffered reader for the specified file
	 * 
	 * @param tmpFile The file for which the reader needs to be created
	 * @param isZip true indicates that the file is a gzip file
	 * @throws Exception if an underlying error occurs
	 */
	protected void getBufferedReader(String tmpFile,boolean isZip) throws Exception {
		// Filtered opening applies only when smart parsing is on and typeOfRead is ADVANCED_READ.
		// A null stream leaves br null, so the calling loop moves on to the next file.
		if(isSmartFileParsingEnabled() && typeOfRead == ADVANCED_READ) {
			// see how we can skip content in the file
			if(isZip) {
				InputStream is = getFilteredGzipInputStream(tmpFile);
				if(is == null) {
					br = null; // not matching line(s) in this file
				} else {
					br = new BufferedReader(new InputStreamReader(is));
				}
			} else {
				InputStream is = getFilteredFileInputStream(tmpFile);
				System.out.println("is: " + is);
				if(is == null) {
					br = null; // not matching line(s) in this file
				} else {
					br = new BufferedReader(new InputStreamReader(is));
				}
			}
		} else {
			if(isZip) {
				br = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(new File(StringParseUtility.getFullPathToFile(tmpFile))))));
			} else {
				br = new BufferedReader(new FileReader(new File(StringParseUtility.getFullPathToFile(tmpFile))));
			}
		}
	}
	
	/**
	 * The fileInputStream equivalent of @see com.linkedin.performance.loganalysis2.FileDataReader#getFilteredGzipInputStream
	 * @see com.linkedin.performance.loganalysis2.FileDataReader#getFilteredGzipInputStream
	 */
	protected InputStream getFilteredFileInputStream(String tmpFile) {
		try {
			File f = new File(StringParseUtility.getFullPathToFile(tmpFile));
			long fileSz = f.length();
			// try to use binary search to find out the appropriate offset in the file
			InputStream is = null;
			try {
				is = findMatchingPositionUsingBinarySearch(f,0,0,0,FWD,fileSz);
				return is;
			} catch (Exception e) {
				if(LOG.isWarnEnabled()) {
					LOG.warn(e,e);
				}
				// we will ignore the exception and try the full logic
				try{
					is.close();
				} catch (Exception e1) {
					// Ignore
				}
				is = new FileInputStream(f);
				return is;
			}
		} catch (Exception e) {
			if(LOG.isWarnEnabled()) {
				LOG.warn(e,e);
			}
			return null;
		}
	}
	
	/**
	 * This method returns a GZipInputStream that can be used to read
	 * the file 'tmpFile'. It ensures that the current gzip stream used for parsing
	 * the file only parses content that is in the range specified by the filter.
	 * 
	 * @return An input stream that can be used to read this file
	 */
	protected InputStream getFilteredGzipInputStream(String tmpFile) {
		try{
			File f = new File(StringParseUtility.getFullPathToFile(tmpFile));
			// The gzip is read twice: a linear scan finds the uncompressed offset of the first
			// matching line, then a fresh stream skips to that offset. A negative position means
			// no line matched, so null is returned and the file is skipped.
			long uncompressedLength = getZipFileUncompressedLength(f);
			InputStream is = new GZIPInputStream(new FileInputStream(f));
			long pos = -1;
			try {
				pos = findMatchingPositionUsingLinearSearch(is,0,uncompressedLength);
			} catch (Exception e) {
				if(LOG.isWarnEnabled()) {
					LOG.warn(e,e);
				}
				// we will ignore the exception and try the full logic
				try{
					is.close();
				} catch (Exception e1) {
					// Ignore
				}
				is = new GZIPInputStream(new FileInputStream(f));
				return is;
			}
			if(pos < 0) {
				return null;
			}
			try{
				is.close();
			} catch (Exception e) {
				if(LOG.isWarnEnabled()) {
					LOG.warn(e,e);
				}
			}
			
			try {
				// now create a new stream and skip to the matching position
				is = new GZIPInputStream(new FileInputStream(f));
				is.skip(pos);
				return is;
			} catch (Exception e) {
				if(LOG.isWarnEnabled()) {
					LOG.warn(e,e);
				}
				try{
					is.close();
				} catch (Exception e1) {
					// Ignore
				}
				is = new GZIPInputStream(new FileInputStream(f));
				return is;
			}
			
		} catch (Exception e) {
			if(LOG.isWarnEnabled()) {
				LOG.warn(e,e);
			}
			return null;
		}
	}
	
	/**
	 * Advanced method for reading lines - skips lines without a timestamp and stops at the end of the filter range.
	 */
	@Override
	protected String readLineAdvanced() throws Exception {
		if(br == null) {
			foundStartPoint = false;
			while (br == null) {
				if(iterator.hasNext() == false) {
					return null;
				}
				FileInformation fi = iterator.next();
				String tmp = fi.getName();
				boolean isZip = isGzip(tmp);
				// check the algorithm that can be applied for the next reader
				boolean canBeFiltered = false;
				// Files reported as filterable are never opened, so br stays null and the loop
				// goes on to the next file.
				canBeFiltered = isFilterable(fi,filter);
				if(canBeFiltered == false) {
					getBufferedReader(tmp, isZip);
				}
			}
		}
		String result = null;
		while((result = br.readLine()) != null) {
			Matcher m = timeExtractPattern.matcher(result);
			if(m.find() == false) {
				continue;
			}
			Date dt = dateFormatter.parse(m.group(1).trim());
			// Returns lines inside the filter range; lines with no timestamp are dropped.
			if(filter.isFilterable(dt) == false) {
				// indicates that we are in range
				foundStartPoint = true;
				return result;
			}
			if(filter.isFilterableByEndTime(dt))
				foundStartPoint = true;
			// Once the range has started, or a line after the end time is seen, the first
			// out-of-range line ends this file, on the assumption that timestamps are in order.
			if(foundStartPoint) {
				result = null;
				break;
			}
		}
		if(result == null) {
			close();
			br = null;
			result = readLine(); // read next file
		}
		return result;
	}
	
	/**
	 * Semi advanced method for reading lines - like the advanced method, but lines without a timestamp are returned.
	 */
	@Override
	protected String readLineSemiAdvanced() throws Exception {
		if(br == null) {
			foundStartPoint = false;
			while (br == null) {
				if(iterator.hasNext() == false) {
					return null;
				}
				FileInformation fi = iterator.next();
				String tmp = fi.getName();
				boolean isZip = isGzip(tmp);
				boolean canBeFiltered = false;
				canBeFiltered = isFilterable(fi,filter);
				if(canBeFiltered == false) {
					getBufferedReader(tmp, isZip);
				}
			}
		}
		String result = null;
		while((result = br.readLine()) != null) {
			Matcher m = timeExtractPattern.matcher(result);
			// Unlike the advanced method, untimed lines such as stack trace lines are passed
			// through.
			if(m.find() == false) {
				// lines without a timestamp are shown irrespective of what they contain
				return result;
			}
			Date dt = dateFormatter.parse(m.group(1).trim());
			if(filter.isFilterable(dt) == false) {
				// indicates that we are in range
				foundStartPoint = true;
				return result;
			}
			if(filter.isFilterableByEndTime(dt))
				foundStartPoint = true;
			if(foundStartPoint) {
				result = null;
				break;
			}
		}
		if(result == null) {
			close();
			br = null;
			result = readLine(); // read next file
		}
		return result;
	}
	
	/**
	 * Simple method for reading lines - it just reads and returns lines of text.
	 */
	@Override
	protected String readLineSimple() throws Exception {
		if(br == null) {
			while (br == null) {
				if(iterator.hasNext() == false) {
					return null;
				}
				FileInformation fi = iterator.next();
				String tmp = fi.getName();
				boolean isZip = isGzip(tmp);
				// check the algorithm that can be applied for the next reader
				boolean canBeFiltered = false;
				// An error while checking filterability is logged, and the file is then read in
				// full.
				try{
					canBeFiltered = isFilterable(fi,filter);
				} catch (Exception e) {
					// we will ignore the exception and try the full logic
					if(LOG.isWarnEnabled()) {
						LOG.warn(e,e);
					}
				}
				if(canBeFiltered == false) {
					getBufferedReader(tmp, isZip);
				}
			}
		}
		String result = br.readLine();
		if(result == null) {
			close();
			br = null;
			result = readLine(); // read next file
		}
		return result;
	}
	
	/**
	 * Read lines, compute start and end dates
	 */
	@Override
	protected String readLineSimpleWithDate() throws Exception {
		// check whether we have to explicitly check for timestamp or not?
		if(br == null) {
			while (br == null) {
				if(iterator.hasNext() == false) {
					return null;
				}
				FileInformation fi = iterator.next();
				String tmp = fi.getName();
				boolean isZip = isGzip(tmp);
				boolean canBeFiltered = false;
				try{
					canBeFiltered = isFilterable(fi,filter);
				} catch (Exception e) {
					// we will ignore the exception and try the full logic
					if(LOG.isWarnEnabled()) {
						LOG.warn(e,e);
					}
				}
				if(canBeFiltered == false) {
					getBufferedReader(tmp, isZip);
					// The begin date is only updated for files this method actually opened; the
					// end date is updated on every dated line.
					checkTimeStamp = true;
				}
			}
		}
		String result = br.readLine();
		if(result != null) {
			// Make sure we compute startdate & enddate
			Matcher m = timeExtractPattern.matcher(result);
			// Lines with no timestamp are returned without touching the begin or end dates.
			if(m.find() == false) {
				return result;
			}
			Date dt = dateFormatter.parse(m.group(1).trim());
			if(checkTimeStamp) {
				checkTimeStamp = false;
				if(beginDate == null) {
					beginDate = dt;
				} else if(dt.before(beginDate)) {
					beginDate = dt; 
				}
			}
			if(endDate == null) {
				endDate = dt;
			} else if(dt.after(endDate)) {
				endDate = dt;
			}
		} else {
			close();
			br = null;
			result = readLine(); // read next file
		}
		return result;
	}
	
	/**
	 * @see com.linkedin.performance.loganalysis2.LogDataReader#close()
	 */
	@Override
	public void close() {
		// br is not reset to null here; the read methods do that themselves after calling close().
		if(br != null) {
			try {
				br.close();
			} catch (Exception e) {
				if(LOG.isWarnEnabled()) {
					LOG.warn(e,e);
				}
			}
		}
	}
	
	/**
	 * @see com.linkedin.performance.loganalysis2.LogDataReader#isGzip(java.lang.String)
	 */
	@Override
	public boolean isGzip(String fileName) {
		// works for files containing .gz multiple times also
		if(fileName == null) {
			return false;
		}
		// find() matches ".gz" anywhere in the name, so "a.gz.txt" counts as gzip too.
		Matcher m = gzipPattern.matcher(fileName);
		return m.find();
	}
	
	/**
	 * main method - to test some internal functionality
	 */
	public static void main(String args[]) {
		try{
			List<FileInformation> l = new ArrayList<FileInformation>();
			l.add(new FileInformation("/Users/sampleuser/profile.gz",-1,-1));
			l.add(new FileInformation("/Users/sampleuser/perfsvn/perf/perfcode/performance/perf-test-cmdline/bin/perf-test_ctl.sh",-1,-1));
			FileDataReader fd = new FileDataReader(l);
			fd.checkTypeOfRead();
			
			String line = null;
			while((line = fd.readLine()) != null) {
				System.out.println(line);
			}
			fd.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @see com.linkedin.performance.loganalysis2.LogDataReader#getFiles()
	 */
	@Override
	public List<FileInformation> getFiles() {
		return allFiles;
	}
}
