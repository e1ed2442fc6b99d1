package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.filters.TimeFilterCondition;
import com.linkedin.util.FileInformation;
import com.linkedin.util.StringParseUtility;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chooses one of five line-reading strategies from the filter, the date pattern, the formatter and
 * the semi-advanced flag, then dispatches readLine() to the matching abstract method.
 */
public abstract class AbstractLogDataReader implements LogDataReader
{	
	protected TimeFilterCondition filter = null;
	protected Pattern timeExtractPattern = null;
	protected SimpleDateFormat dateFormatter = null;
	
	protected int typeOfRead = BASIC_READ;
	
	//Reading a file line by line
	protected static final int BASIC_READ = 1;
	//Reading a file line by line with filter condition
	protected static final int SIMPLE_READ = 2;
	//Reading a file line by line with filter condition and the time extractor pattern for extracting the date pattern
	protected static final int ADVANCED_READ = 3;
	//Reading a file line by line without filter condition but with the time extractor pattern for extracting the date pattern
	protected static final int SIMPLE_READ_WITH_DATE = 4;
	//Reading a file by byte length (Is not processed 1 line at a time)
	protected static final int SEMI_ADVANCED_READ = 5;
	
	protected Date beginDate = null;
	protected Date endDate = null;
	
	protected boolean semiAdvancedRead = false;
	protected long skipLength = 1000000l;
	protected int readLength = 5000;
	protected boolean smartFileParsingEnabled = false;
	/**
	 * MAX_READ, SKIP_LENGTH and MAX_BUFFER_LENGTH drive the linear and binary searches, separately
	 * from the configurable skipLength and readLength.
	 */
	protected long MAX_READ = 5000l;
	protected long SKIP_LENGTH = 1000000l;
	protected long MAX_BUFFER_LENGTH = 500l;
	
	protected final static int FWD = 1;
	protected final static int BACKWARD = 0;

	@Override
	public boolean isSmartFileParsingEnabled()
	{
		return smartFileParsingEnabled;
	}

	@Override
	public void setSmartFileParsingEnabled(boolean smartFileParsingEnabled)
	{
		this.smartFileParsingEnabled = smartFileParsingEnabled;
	}

	/**
	 * Only applicable for "read by block size" type of read
	 * @return
	 */
	@Override
	public long getSkipLength() 
	{
		return this.skipLength;
	}

	/**
	 * Only applicable for "read by block size" type of read
	 * @param skipLength
	 */
	@Override
	public void setSkipLength(long skipLength) 
	{
		this.skipLength = skipLength;
	}

	/**
	 * Only applicable for "read by block size" type of read
	 * @return
	 */
	@Override
	public int getReadLength() 
	{
		return this.readLength;
	}

	/**
	 * Only applicable for "read by block size" type of read
	 * @param readLength
	 */
	@Override
	public void setReadLength(int readLength) 
	{
		this.readLength = readLength;
	}
	
	/**
	 * true if you wish to read a file by block length vs. line by line
	 * @param semiAdvancedRead
	 */
	@Override
	public void setSemiAdvancedRead(boolean semiAdvancedRead)
	{
		this.semiAdvancedRead = semiAdvancedRead;
	}
	
	/**
	 * @return the filter
	 */
	@Override
	public TimeFilterCondition getFilter() 
	{
		return filter;
	}

	/**
	 * @param filter the filter to set
	 */
	@Override
	public void setFilter(TimeFilterCondition filter) 
	{
		this.filter = filter;
	}
	
	/**
	 * Get the time limit you are filtering on in seconds
	 * @return
	 */
	@Override
	public double getTimeLimitInSeconds()
	{
		// A filter takes precedence; otherwise a begin and end date give their span in seconds,
		// and -1 means no limit is known.
		if(this.filter != null)
		{
			return this.filter.getDuration();
		}
		
		if(beginDate != null && endDate != null)
		{
			return (endDate.getTime() - beginDate.getTime()) / 1000.0d;
		}
		
		return -1.0d;
	}

	/**
	 * @return the timeExtractPattern
	 */
	@Override
	public Pattern getTimeExtractPattern() 
	{
		return timeExtractPattern;
	}

	/**
	 * @param timeExtractPattern the timeExtractPattern to set
	 */
	@Override
	public void setTimeExtractPattern(Pattern timeExtractPattern) 
	{
		this.timeExtractPattern = timeExtractPattern;
	}

	/**
	 * @return the dateFormatter
	 */
	@Override
	public SimpleDateFormat getDateFormatter() 
	{
		return dateFormatter;
	}

	/**
	 * @param dateFormatter the dateFormatter to set
	 */
	@Override
	public void setDateFormatter(SimpleDateFormat dateFormatter) 
	{
		this.dateFormatter = dateFormatter;
	}
	
	/**
	 * A helper method to help see if a file is valid to filter on
	 * @param fileInfo
	 * @param filterCondition
	 * @param br
	 * @param timeExtractPattern
	 * @param dateFormat
	 * @param groupInformation
	 * @return
	 */
	protected boolean isFilterable(FileInformation fileInfo, TimeFilterCondition filterCondition, BufferedReader br
			, Pattern timeExtractPattern, SimpleDateFormat dateFormat, int[] groupInformation, int maxLinesToProcess)
	{
		// Null file information counts as filterable because nothing can be checked; a null
		// condition means nothing is filtered.
		if(fileInfo == null)
		{
			return true; //Since we can't tell
		}
		
		if(filterCondition == null)
		{
			return false;
		}
		
		boolean result = false;
		//Simple check against date
		try
		{
			// A last-updated time that passes the begin-time check decides the result at once;
			// otherwise the first parsable time inside the file is checked against the end time.
			if(fileInfo.getLastUpdated() > 0)
			{
				result = filterCondition.isFilterableByBeginTime(Double.valueOf(fileInfo.getLastUpdated()));
				if(result)
				{
					return result;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		//Detailed check against time
		try
		{
			Date dt = TimeParser.parseTime(br, timeExtractPattern, dateFormat, groupInformation, maxLinesToProcess);
			
			if(dt != null)
			{
				result = filterCondition.isFilterableByEndTime(dt);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;	
	}
	
	protected boolean isFilterable(FileInformation fileInfo, TimeFilterCondition filterCondition)
	{
		if(fileInfo == null)
		{
			return true; //Since we can't tell
		}
		
		if(filterCondition == null)
		{
			return false;
		}
		
		boolean result = false;
		//Simple check against date
		try
		{
			// A missing or non-positive last-updated time gives false here, with no look inside
			// the file.
			if(fileInfo.getLastUpdated() <= 0)
			{
				return result;
			}
			
			result = filterCondition.isFilterableByBeginTime(Double.valueOf(fileInfo.getLastUpdated()));
			if(!result)
			{
				return result;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;	
	
	}
	
	
	/**
	 * Set what sort of friend you want to be to the input, i.e., how do you want to read the file
	 */
	@Override
	public void checkTypeOfRead()
	{
		// The order of checks matters: the semi-advanced flag wins over everything, and
		// ADVANCED_READ needs both a pattern and a formatter.
		if(semiAdvancedRead)
		{
			this.typeOfRead = SEMI_ADVANCED_READ;
			return;
		}
		
		if(filter == null && (timeExtractPattern == null || dateFormatter == null) )
		{
			this.typeOfRead = BASIC_READ;
			return;
		}
		
		// Reached only when one of the pattern or formatter is null, so SIMPLE_READ_WITH_DATE is
		// picked with just one of the two set.
		if(filter == null && (timeExtractPattern != null || dateFormatter != null) )
		{
			this.typeOfRead = SIMPLE_READ_WITH_DATE;
			return;
		}
		
		if(timeExtractPattern != null && dateFormatter != null)
		{
			this.typeOfRead = ADVANCED_READ;
			return;
		}
		
		//If filter != null and timeExtractPattern == null || dateFormatter == null
		this.typeOfRead = SIMPLE_READ;
	}
	
	/**
	 * Read a line in based on the recommended type of read
	 */
	@Override
	public String readLine() throws Exception
	{
		switch (this.typeOfRead)
		{
			case BASIC_READ:
				return readLineBasic();
			case SIMPLE_READ:
				return readLineSimple();
			case ADVANCED_READ:
				return readLineAdvanced();
			case SIMPLE_READ_WITH_DATE:
				return readLineSimpleWithDate();
			case SEMI_ADVANCED_READ:
				return readLineSemiAdvanced();
		}
		
		// Any unknown typeOfRead value falls back to the basic read.
		return readLineBasic();
	}
	
	/**
	 * Basic Read means that there is no filter on either the file date or internal time
	 * @return
	 * @throws Exception
	 */
	protected abstract String readLineBasic() throws Exception;
	
	/**
	 * Simple Read means that there is filter on the file date
	 * @return
	 * @throws Exception
	 */
	protected abstract String readLineSimple() throws Exception;
	
	/**
	 * Advanced Read means that there is filter on internal time 
	 * @return
	 * @throws Exception
	 */
	protected abstract String readLineAdvanced() throws Exception;
	
	/**
	 * Semi-advanced Read means that you are reading the file by byte length vs. line by line
	 * @return
	 * @throws Exception
	 */
	protected abstract String readLineSemiAdvanced() throws Exception;
	
	/**
	 * Plain reading a line without a filter condition but there are date extraction patterns involved
	 * @throws Exception
	 */
	protected abstract String readLineSimpleWithDate() throws Exception;
	
	/**
	 * Read certain bytes from the stream
	 * @param is
	 * @param length
	 * @return
	 * @throws Exception
	 */
	protected BufferData readData(InputStream is, int length) throws Exception
	{
		BufferData result = new BufferData();
		ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
		int total = 0;
		
		// Each read is limited to the bytes still missing, so at most length bytes are taken even
		// when the stream delivers them in pieces.
		byte[] b =  new byte[length];
		int numbytes;
		while (total < length && (numbytes = is.read(b)) > 0) 
		{
			byteArrayOutput.write(b, 0, numbytes);
			total += numbytes;
			b =  new byte[length - total];
		}
		
		// Bytes are decoded with the platform default charset; a multi-byte character cut at the
		// end of the block may decode wrongly.
		result.setData(byteArrayOutput.toString());
		result.setLength(total);
		
		return result;
	}
	
	/**
	 * Check the bytes to see if you can fish out a date with time filterable condition
	 * @param text
	 * @return
	 * @throws Exception
	 */	
	protected boolean checkIfFilterable(String text) throws Exception
	{
		if(StringParseUtility.isEmptyOrNull(text))
		{
			return false;
		}
		
		BufferedReader br = new BufferedReader(new StringReader(text));
		
		String line = null;
		// Returns false as soon as a line whose time fails the begin-time check is seen; lines
		// without a match are skipped. Needs timeExtractPattern, dateFormatter and the filter to
		// be set.
		while ((line = br.readLine()) != null) 
		{
			Matcher matcher = timeExtractPattern.matcher(line);
			
			if(matcher.find())
			{
				Date dt = dateFormatter.parse( matcher.group(1).trim() );
				
				if( !getFilter().isFilterableByBeginTime(dt) )
				{
					return false;
				}
			}	
		}
		return true;
	}
	
	/**
	 * Return the uncompressed size or bytes of a file
	 */
	public long getZipUrlUncompressedLength(String urlString) throws Exception 
	{
	    // Reads the last four bytes of a remote gzip file, which hold the uncompressed size modulo
	    // 2^32 in little-endian order.
	    URL url = new URL(urlString);
	    final int LENGTH_OFFSET = -4;
	    
	    int val = -1;
	    
	    HttpURLConnection uc = null;
	    InputStream is = null;
	    try
	    {
	    	  uc = (HttpURLConnection) url.openConnection();
	    	  uc.setConnectTimeout(5000);
	    	  long size = uc.getContentLength();

	    	if(size < 0)
	    	{
        	  	Map<String, List<String>> headers = uc.getHeaderFields();

        	  	if(headers.containsKey("Content-Length") == true)
        	  	{
        	  		List<String> list = headers.get("Content-Length");
        		  	if(list.size() > 0)
        		  	{
        		  		String lengthHeader = list.get(0).trim();
        		  		//Need to handle certain headers that come back with characters so it can be parsed
        		  		String tmpStr = "";
        		  		// Leading non-digits are replaced by their Character.getNumericValue
        		  		// result, for instance -1 for a symbol, before the digits are appended and
        		  		// the whole is parsed.
        		  		for(int i = 0; i < lengthHeader.length(); i++)
        		  		{
        		  			if(Character.isDigit(lengthHeader.charAt(i)) == true)
        		  			{
        		  				tmpStr += lengthHeader.substring(i);
        		  				break;
        		  			}
        		  			else
        		  			{
        		  				tmpStr += Character.getNumericValue(lengthHeader.charAt(i));
        		  			}
        		  		}
        		  		size = Long.parseLong(tmpStr);
        		  	}
        	  }
	    	}
	    	  
	      // A body shorter than four bytes cannot hold the size trailer.
	      if (size < -LENGTH_OFFSET)
	      {
	    	  return -1L;
	      }
	      
	      uc.disconnect();
	      uc = (HttpURLConnection) url.openConnection();
	      uc.setConnectTimeout(5000);
	      uc.setReadTimeout(5000);
		  // The range asks only for bytes from size-4 to the end.
		  uc.setRequestProperty("Range", "bytes=" + (size + LENGTH_OFFSET) + "-");
		  
		  is = uc.getInputStream();
		  
		  int byte4 = is.read();
		  int byte3 = is.read();
		  int byte2 = is.read();
		  int byte1 = is.read();
		  // Little-endian assembly: bytes 0x10,0x27,0,0 give 10000. Values of 2^31 or more become
		  // negative in the int.
		  val = (byte1 << 24) | ((byte2 << 16) + (byte3 << 8) + byte4);
		  
		  is.close();
		  uc.disconnect();
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	    finally
	    {
	    	try
	    	{
	    		if(is != null)
	    		{
	    			is.close();
	    		}
	    	}
	    	catch(Exception e)
	    	{
	    		
	    	}
	    	if(uc != null)
	    	{
	    		uc.disconnect();
	    	}
	    }
		  
        // Any failure is printed and -1 is returned.
        return val;
	}
	
	/**
	 * Return the uncompressed size or bytes of a file
	 */
	public long getZipFileUncompressedLength(File file) throws Exception 
	{
		if(file == null)
		{
			return -1l;
		}
		
	    final int LENGTH_OFFSET = -4;
	    RandomAccessFile raf = new RandomAccessFile(file, "r");
	    int val = -1;
	    
	    try
	    {
		    // The last four bytes of a gzip file store its uncompressed length.
		    raf.seek(raf.length() + LENGTH_OFFSET);
		    
		    int byte4 = raf.read();
		    int byte3 = raf.read();
		    int byte2 = raf.read();
		    int byte1 = raf.read();
		    val = (byte1 << 24) | ((byte2 << 16) + (byte3 << 8) + byte4);
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    	//Should not fail when you try to compare - we should always get good byte length
	    	return -1L;
	    }
	    finally
	    {
	    	try
	    	{
	    		raf.close();
	    	}
	    	catch(Exception e)
	    	{
	    		
	    	}
	    }
	    
	    if(val >= 0)
	    {
	    	// An uncompressed size below the compressed file size points to the 32-bit value
	    	// having wrapped, so -1 is returned.
	    	if(file.length() > val) //File was too big
	    	{
	    		return -1;
	    	}
	    }
		  
        return val;
	}   
	
	/**
	 * Find the right location in the file to parse using exhaustive linear search starting from the beginning
	 * @param is - input stream
	 * @param len - length in bytes
	 * @return
	 * @throws Exception
	 */
	protected long findMatchingPositionUsingLinearSearch(InputStream is, long len, long uncompressedLength) throws Exception
	{
		// The first call reads from the start without skipping; later calls skip SKIP_LENGTH and
		// then read MAX_READ.
		long skipLen = len == 0? 0l: SKIP_LENGTH;
		long readLen = MAX_READ;
		
		if(uncompressedLength > 0)
		{
			long restLength = uncompressedLength - len;
			
			// Near the end of the data the rest is read in a single block with no skip, so the
			// tail is never skipped over.
			if(restLength - SKIP_LENGTH - MAX_READ <= 0)
			{
				readLen = restLength;
				skipLen = 0l;
			}
		}
		
		
		//Nothing left to read
		if(readLen <= 0l)
		{
			return -1l;
		}
		
		skipStream(is, skipLen);
		BufferData tmp = readData(is, (int) readLen);
		
		boolean isFiltered = checkIfFilterable(tmp.getData());
		
		if(isFiltered)
		{
			// The stream has moved past what was skipped and read, so the new position adds both;
			// for example 0, then 5000, then 1005000 plus the block read.
			return findMatchingPositionUsingLinearSearch(is, len == 0? tmp.getLength(): len + skipLen + tmp.getLength(), uncompressedLength);
		}
		else
		{
			return len == 0? 0l: len;
		}
	}
	
	protected void skipStream(InputStream is, long length) throws Exception
	{
		long skipped = 0l;
		long skipLen = length;
		long lastSkipped = -1l;
		
		 // skip() may skip fewer bytes than requested, so the loop repeats until the whole length
		 // is skipped or skip returns 0.
		 while (skipped < length && lastSkipped != 0l) 
		 {
			 	lastSkipped = is.skip(skipLen);
			    skipped += lastSkipped;
			    skipLen = length - skipped;
		  }
	}
	
	/**
	 * Find the right location in the file to parse using a binary search starting from the middle
	 * @param file - the file to search
	 * @param size - position in bytes
	 * @param lastFwdFiltered - the last file position of a forward search that was filtered
	 * @param lastBackwardFiltered - the last file position of a backward search that could not be filtered
	 * @param type - the type of search being performed
	 * @param totalLength - length of the file in bytes
	 * @return
	 * @throws Exception
	 */
	protected InputStream findMatchingPositionUsingBinarySearch(File file, long size, long lastFwdFiltered, long lastBackwardFiltered, int type, long totalLength) throws Exception
	{
		// Files no larger than one read block are returned from the start without any searching.
		if(totalLength <= MAX_READ)
		{
			InputStream is = new FileInputStream(file);
			return is;
		}
		
		if(size == 0)
		{
			InputStream is = new FileInputStream(file);
			
			//Only look at the first chunk of bytes, i.e., MAX_READ
			BufferData tmp = readData(is, (int) MAX_READ);
			boolean isFiltered = checkIfFilterable(tmp.getData());
			
			if(!isFiltered)
			{
				//If you are here then this part of the file can be read
				try
				{
					is.close();
				}
				catch(Exception e)
				{
					
				}
				is = new FileInputStream(file);
				return is;
			}
			else
			{
				// When the first block is filterable, the search goes on from the end of the file,
				// working backward.
				try
				{
					is.close();
				}
				catch(Exception e)
				{
					
				}
				return findMatchingPositionUsingBinarySearch(file, totalLength, 0, totalLength, BACKWARD, totalLength);
			}
		}
		
		if(type == FWD)
		{
			//Nothing to be gained from searching since we looked the whole file and it can be filtered
			if(size + MAX_READ >= totalLength)
			{
				// A null return means no readable position was found before the end of the file.
				return null;
			}
			
			//We are linearly inspecting the file for further filterable ranges
			if(lastBackwardFiltered - lastFwdFiltered <= MAX_BUFFER_LENGTH)
			{
				InputStream is = new FileInputStream(file);
				skipStream(is, size);
				return is;
			}
			
			InputStream is = new FileInputStream(file);
			skipStream(is, size);
			BufferData tmp = readData(is, (int) MAX_READ);
			try
			{
				is.close();
			}
			catch(Exception e)
			{
				
			}
			
			boolean isFiltered = checkIfFilterable(tmp.getData());
			
			if(isFiltered)
			{
				//Push forward into the file - select the middle point
				return findMatchingPositionUsingBinarySearch(file, (size + lastBackwardFiltered) / 2, size, lastBackwardFiltered, FWD, totalLength);
			}
			else
			{
				//Push backward into the file - select the middle point
				return findMatchingPositionUsingBinarySearch(file, (size + lastFwdFiltered) / 2, lastFwdFiltered, size, BACKWARD, totalLength);
			}
		}
		else if(type == BACKWARD)
		{
			InputStream is = new FileInputStream(file);
			// Backward probes read the block that ends at size, not the one that starts there.
			skipStream(is, size - MAX_READ);
			BufferData tmp = readData(is, (int) MAX_READ);
			
			try
			{
				is.close();
			}
			catch(Exception e)
			{
				
			}
			
			boolean isFiltered = checkIfFilterable(tmp.getData());
			
			if(isFiltered)
			{
				//Push forward into the file - select the middle point
				return findMatchingPositionUsingBinarySearch(file, (size + lastBackwardFiltered) / 2, size, lastBackwardFiltered, FWD, totalLength);
			}
			else
			{
				//Push backward into the file - select the middle point
				return findMatchingPositionUsingBinarySearch(file, (size + lastFwdFiltered) / 2, lastFwdFiltered, size, BACKWARD, totalLength);
			}
		}
		
		return null;
	}
}
