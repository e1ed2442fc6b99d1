/*
 * Defines a source that returns input one line per readLine call, from HTTP, file or string input
 * as reported by getDataReaderType. A time filter, a time extract pattern and a date formatter are
 * held alongside so the reader can deal with timestamps. Skip and read lengths, file details and
 * the smart parsing flag configure how files are read.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.filters.TimeFilterCondition;
import com.linkedin.util.FileInformation;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Pattern;

public interface LogDataReader {
	/**
	 * The three possible values returned by getDataReaderType.
	 */
	public static final int DATA_READER_HTTP = 1;
	public static final int DATA_READER_FILE = 2;
	public static final int DATA_READER_STRING = 3;
	
	public int getDataReaderType();
	
	public String readLine() throws Exception;
	
	public TimeFilterCondition getFilter();
	
	public void setFilter(TimeFilterCondition filter);	
	
	public void setTimeExtractPattern(Pattern timeExtractPattern);
	
	public Pattern getTimeExtractPattern();	

	public SimpleDateFormat getDateFormatter();
	
	public void setDateFormatter(SimpleDateFormat dateFormatter);	
	
	public void close();
	
	public boolean isGzip(String fileName);
	
	public List<FileInformation> getFiles();	
	
	public void checkTypeOfRead();	
	
	public double getTimeLimitInSeconds();	
	
	public void setSemiAdvancedRead(boolean semiAdvancedRead);
	
	public void loadFileDetails();

	public boolean isSmartFileParsingEnabled();
	public void setSmartFileParsingEnabled(boolean smartFileParsingEnabled);	
	
	public long getSkipLength();
	public void setSkipLength(long skipLength);
	
	public int getReadLength();
	public void setReadLength(int readLength);
	
}
