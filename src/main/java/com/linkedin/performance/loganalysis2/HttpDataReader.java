/*
 * Streams log lines over HTTP from a list of URLs as if they were one file, opening each URL only
 * when the previous one is used up. The five readLine* variants share one flow: when br is null
 * they take the next FileInformation from iterator, normalise its URL, may skip it via
 * isFilterable, and open it through getBufferedReader; at end of file they close it, clear br and
 * call readLine() again to move on. The date-aware variants match timeExtractPattern on each line,
 * parse it with dateFormatter and test it against filter, and readLineSimpleWithDate widens
 * beginDate and endDate as it goes. For ADVANCED_READ with smart parsing, getBufferedReader first
 * scans for the first matching byte offset and reopens the URL from there.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.fetcher.HttpLogFetcher;
import com.linkedin.performance.filters.TimeFilterCondition;
import com.linkedin.util.FileInformation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * 
 * A mass Http Log Data Reader.
 * 
 */
public class HttpDataReader extends AbstractLogDataReader {
    /**
     * Reader over the file currently open; null means no file is open, which every read method
     * treats as the signal to advance iterator.
     */
    private BufferedReader br = null;
    /**
     * Only entries that are non-null and have a non-null name are kept, so later code calls
     * getName() without a null check.
     */
    private List<FileInformation> allFiles = new ArrayList<FileInformation>();
    /**
     * Created once over allFiles in each constructor, so allFiles must not be structurally changed
     * afterwards, including through the list returned by getFiles, or the next iterator.next()
     * throws ConcurrentModificationException.
     */
    private Iterator<FileInformation> iterator = null;
    /**
     * find() is used, so ".gz" anywhere in the URL counts: both "a.log.gz" and "a.gz?x=1" are read
     * as gzip.
     */
    private static final Pattern gzipPattern = Pattern.compile("\\.gz");
    /**
     * Per-file flag for the advanced reads, reset whenever a new file is about to be opened; once
     * true, the next date-matched line the filter rejects ends the current file.
     */
    private boolean foundStartPoint = false;
    // Set when readLineSimpleWithDate opens a file; cleared once that file's first dated line is seen
    private boolean checkTimeStamp = false;
    
   
    /**
     * A null FileInformation or one without a name is dropped, leaving an empty reader whose reads
     * return null at once.
     */
    public HttpDataReader(FileInformation url) {
        if(url != null && url.getName() != null) {
            allFiles.add(url);
        }
        iterator = allFiles.iterator();
    }
    
    /**
     * Null lists and null or nameless entries are skipped; the remaining entries are read in list
     * order.
     */
    public HttpDataReader(List<FileInformation> files) {
        if(files != null) {
            for(FileInformation fi : files) {
                if(fi != null && fi.getName() != null) {
                    allFiles.add(fi);
                }
            }
        }
        iterator = allFiles.iterator();
    }
    
    /* (non-Javadoc)
     * @see com.linkedin.performance.loganalysis2.LogDataReader#loadFileDetails()
     */
    public void loadFileDetails() {
        // Fills in each file's size from HttpLogFetcher.getHttpContentLength; a negative result
        // leaves the existing size alone, and a failure on one URL is printed without stopping the
        // others.
        for(int i = 0; i < allFiles.size(); i++) {
            try {
                FileInformation fi = (FileInformation)allFiles.get(i);
                String ur = fi.getName();
                long szVal = HttpLogFetcher.getHttpContentLength(ur);
                if(szVal >=0) {
                    fi.setSize(szVal);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
    }
    
    /* (non-Javadoc)
     * @see com.linkedin.performance.loganalysis2.LogDataReader#getDataReaderType()
     */
    public int getDataReaderType() {
        return DATA_READER_HTTP;
    }
    
    /* (non-Javadoc)
     * @see com.linkedin.performance.loganalysis2.LogDataReader#getFiles()
     */
    public List<FileInformation> getFiles() {
        // Returns the live list, not a copy, so sizes set by loadFileDetails and lastUpdated
        // values set while reading are visible to the caller.
        return allFiles;
    }
    
    /**
     * Read a line as raw type. Reads a returns the next line.
     * 
     * @return
     * @throws Exception
     */
    protected String readLineBasic() throws Exception {
        // The inner loop keeps advancing past files for which getBufferedReader leaves br null,
        // and returns null only when no files remain.
        if(br == null) {
            while(br == null) {
                if(iterator.hasNext() == false) {
                    return null;
                }
                FileInformation fi = (FileInformation)iterator.next();
                String tmpUrl = fi.getName();
                if(!tmpUrl.toLowerCase().matches("https?://.*")) {
                    tmpUrl = "http://" + tmpUrl;
                }
                
                boolean isZip = isGzip(tmpUrl);
                getBufferedReader(tmpUrl, isZip);
            }
        }
        
        String result = br.readLine();
        // At end of file the reader is closed and cleared and readLine() is called again, so an
        // empty file yields the next file's first line; null comes back only after the last file.
        if(result == null) {
            close();
            br = null;
            result = readLine();
        }
        return result;
    }
    
    /**
     * Get the buffered reader based on the filter conditions
     * @param tmpFile
     * @param isZip
     * @throws Exception
     */
    protected void getBufferedReader(String tmpFile, boolean isZip) throws Exception {
        
        // The seek-to-start path is used only for ADVANCED_READ with smart parsing on; every other
        // case streams the whole file from byte 0.
        if(isSmartFileParsingEnabled() && typeOfRead == ADVANCED_READ) {
            // Both filtered branches leave br null when the stream finds no start point or cannot
            // be opened, and the caller's loop then moves on to the next file.
            if(isZip) {
                InputStream is =  getFilteredGzipHttpInputStream(tmpFile);
                if(is == null) {
                    br = null;
                } else {
                    br = new BufferedReader(new InputStreamReader(is));
                }
            } else {
                InputStream is =  getFilteredHttpInputStream(tmpFile);
                if(is == null) {
                    br = null;
                } else {
                    br = new BufferedReader(new InputStreamReader(is));
                }
            }
        } else {
            // Without seeking, the whole resource is streamed from byte 0, decompressed when the
            // URL contains ".gz".
            if(isZip) {
                URL ur = new URL(tmpFile);
                br  = new BufferedReader(new InputStreamReader(new GZIPInputStream(ur.openStream())));
            } else {
                URL ur = new URL(tmpFile);
                br  = new BufferedReader(new InputStreamReader(ur.openStream()));
            }
        }
        
    }
    
    
    /**
     * Returns a stream positioned at the offset the linear search finds, a full stream from byte 0
     * if the search throws, or null if the search finds nothing or the URL cannot be opened.
     */
    protected InputStream getFilteredHttpInputStream(String tmpFile) {
        InputStream is = null;
        try {
            URL ur = new URL(tmpFile);
            long sz = -1;
            HttpURLConnection uc = null;
            try {
                uc = (HttpURLConnection)ur.openConnection();
                // Only this probing connection sets a connect timeout of 7000 ms; the connections
                // opened later do not set one.
                uc.setConnectTimeout(7000);
                sz = uc.getContentLength();
                // When getContentLength reports -1, the raw Content-Length header is parsed
                // instead; with a value of "2048" the first character is already a digit, so
                // tmpStr becomes "2048" and sz is 2048. A value that fails to parse lands in the
                // catch below, which sets sz to -1.
                if(sz < 0) {
                    Map<String, List<String>> hdrs = uc.getHeaderFields();
                    if(hdrs.containsKey("Content-Length")) {
                        List<String> list = hdrs.get("Content-Length");
                        if(list.size() > 0) {
                            String str = list.get(0).trim();
                            String tmpStr = "";
                            for(int i = 0; i < str.length(); i++) {
                                if(Character.isDigit(str.charAt(i))) {
                                    tmpStr += str.substring(i);
                                    break;
                                } else {
                                    tmpStr += Character.getNumericValue(str.charAt(i));
                                }
                            }
                            sz = Long.parseLong(tmpStr);
                        }
                    }
                    
                }
            } catch(Exception e) {
                sz = -1;
                e.printStackTrace();
            }
            
            long pos = -1;
            is = null;
            // The probing connection is reused for the scan when it was opened; otherwise a new
            // one is made.
            if(uc == null) {
                uc = (HttpURLConnection)ur.openConnection();
            } 
            is = uc.getInputStream();
            try {
                // sz bounds the scan and stays -1 when the length is unknown; a negative pos means
                // no position in the file passed the filter.
                pos = findMatchingPositionUsingLinearSearch(is, 0, sz);
            } catch(Exception e) {
                e.printStackTrace();
                try {
                    is.close();
                } catch(Exception e1) {
                    // do nothing
                }
                is = ur.openStream();
                // If the scan throws, the file is read in full from byte 0 instead of being
                // skipped.
                return is;
            }
            // The scan has consumed this stream, so it is closed and a fresh connection is opened
            // for the real read.
            try {
                is.close();
            } catch(Exception e) {
                // do nothing
            }
            if(pos < 0) {
                return null;
            } else {
                uc = (HttpURLConnection)ur.openConnection();
                // The Range header requests everything from pos onward; with pos 5000 it reads
                // "bytes=5000-".
                uc.setRequestProperty("Range", "bytes=" + pos + "-");
                is = uc.getInputStream();
            }
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
        
        
        return is;
        
    }
    
    /**
     * Gzip data cannot be ranged by compressed offset, so the scan runs over the decompressed
     * stream and pos counts uncompressed bytes.
     */
    protected InputStream getFilteredGzipHttpInputStream(String tmpFile) {
        InputStream is = null;
        try {
            URL ur = new URL(tmpFile);
            is = new GZIPInputStream(ur.openStream());
            long pos = -1;
            // The uncompressed length bounds the scan, as Content-Length does on the plain HTTP
            // path.
            long sz = getZipUrlUncompressedLength(tmpFile);
            try {
                pos = findMatchingPositionUsingLinearSearch(is, 0, sz);
            } catch(Exception e) {
                e.printStackTrace();
                try {
                    is.close();
                } catch(Exception e1) {
                    // do nothing
                }
                is = new GZIPInputStream(ur.openStream());
                return is;
            }
            // A negative pos means nothing matched, and returning null makes the caller skip the
            // file.
            if(pos < 0) {
                return null;
            } 
            try {
                is.close();
            } catch(Exception e) {
                // do nothing
            }
            try {
               is = new GZIPInputStream(ur.openStream());
                // The URL is fetched and decompressed again and pos uncompressed bytes are
                // skipped, since the scanning stream was consumed; with pos 0 no skip is done. If
                // the skip throws, the file is read in full instead.
                if(pos > 0) {
                    skipStream(is, pos);
                }
            } catch(Exception e) {
                e.printStackTrace();
                try {
                    is.close();
                } catch(Exception e1) {
                    // do nothing
                }
                is = new GZIPInputStream(ur.openStream());
                return is;
            }
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
        return is;
        
    }
    
    /**
     * Read a line when you have enabled date filtering
     * @return
     * @throws Exception
     */
    protected String readLineSimpleWithDate() throws Exception  {
        if(br == null) {
            while (br == null) {
                
                if(iterator.hasNext() == false) {
                    return null;
                }
                    
                FileInformation fi = (FileInformation)iterator.next();
                String tmpUrl = fi.getName();
                if(!tmpUrl.toLowerCase().matches("https?://.*")) {
                    tmpUrl = "http://" + tmpUrl;
                }
                boolean isZip = isGzip(tmpUrl);
                boolean canBeFiltered = false;
                
                try {
                    // Files that isFilterable rejects are never opened; if it throws, the error is
                    // printed and the file is read anyway.
                    canBeFiltered =  isFilterable(fi, filter);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                if(!canBeFiltered) {
                    getBufferedReader(tmpUrl, isZip);
                    // Marks the newly opened file so its first dated line can lower beginDate.
                    checkTimeStamp = true;
                }
            }
        }
            
        String result = br.readLine();
        if(result != null) {
            Matcher m = timeExtractPattern.matcher(result);
            // Lines without a timestamp are returned unchanged and leave beginDate and endDate
            // untouched.
            if(m.find()) {
                Date dt = dateFormatter.parse(m.group(1).trim());
                // checkTimeStamp is true from a file's opening to its first dated line. Later lines
                // can only push endDate forward.
                if(checkTimeStamp) {
                    checkTimeStamp = false;
                    if(beginDate == null || dt.before(beginDate)) {
                        beginDate = dt;
                    }
                }
                if(endDate == null || dt.after(endDate)) {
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
     * Read a line as simple type with filter conditions. Reads a returns the next line.
     * 
     * @return
     * @throws Exception
     */
    protected String readLineSimple() throws Exception {
        // Each file's last-updated time is fetched and stored on fi before isFilterable runs, so
        // that call sees it; unlike readLineSimpleWithDate, an exception from isFilterable reaches
        // the caller.
        if(br == null) {
            while(br == null) {
                if(iterator.hasNext() == false) {
                    return null;
                }
                FileInformation fi = (FileInformation)iterator.next();
                String tmpUrl = fi.getName();
                if(!tmpUrl.toLowerCase().matches("https?://.*")) {
                    tmpUrl = "http://" + tmpUrl;
                }
                long lupdated = HttpLogFetcher.getLastUpdated(tmpUrl);
                fi.setLastUpdated(lupdated);
                boolean isZip = isGzip(tmpUrl);
                boolean canBeFiltered = false;
                
                canBeFiltered =  isFilterable(fi, filter);
                if(!canBeFiltered) {
                    getBufferedReader(tmpUrl, isZip);
                }
            }
        }
        
        String result = br.readLine();
        if(result == null) {
            close();
            br = null;
            result = readLine();
        }
        return result;
    }
    
    /**
     * Read a line after making advanced checks for good measure.
     * 
     * @return
     * @throws Exception
     */
    protected String readLineAdvanced() throws Exception {
        if(br == null) {
            // foundStartPoint is reset only when a new file is about to be opened.
            foundStartPoint = false;
            while(br == null) {
                if(iterator.hasNext() == false) {
                    return null;
                }
                FileInformation fi = (FileInformation)iterator.next();
                String tmpUrl = fi.getName();
                if(!tmpUrl.toLowerCase().matches("https?://.*")) {
                    tmpUrl = "http://" + tmpUrl;
                }
                long lupdated = HttpLogFetcher.getLastUpdated(tmpUrl);
                fi.setLastUpdated(lupdated);
                boolean isZip = isGzip(tmpUrl);
                boolean canBeFiltered = false;
                canBeFiltered =  isFilterable(fi, filter);
                if(!canBeFiltered) {
                    getBufferedReader(tmpUrl, isZip);
                }
            }
        }
        
        String result = null;
        // Lines without a timestamp are skipped, and a dated line is returned only if the filter
        // keeps it. For a window of 10:00 to 10:05: 09:59 is skipped, 10:01 is returned and sets
        // foundStartPoint, and a later 10:06 line, or any rejected line after that point, ends the
        // file.
        while((result = br.readLine()) != null) {
            Matcher m = timeExtractPattern.matcher(result);
            if(m.find()) {
                Date dt = dateFormatter.parse(m.group(1).trim());
                if(!filter.isFilterable(dt)) {
                    foundStartPoint = true;
                    return result;
                } else if(filter.isFilterableByEndTime(dt)) {
                    foundStartPoint = true;
                }
                if(foundStartPoint) {
                    result = null;
                    break;
                }
            }
        }
        if(result == null) {
            close();
            br = null;
            result = readLine();
        }
        return result;
    }
    
    /**
     * Read a line after making semi-advanced checks for good measure.
     * 
     * @return
     * @throws Exception
     */
    protected String readLineSemiAdvanced() throws Exception {
        // Same flow as readLineAdvanced, except that lines without a timestamp are returned
        // unfiltered, even before a start point has been found.
        if(br == null) {
            foundStartPoint = false;
            while(br == null) {
                if(iterator.hasNext() == false) {
                    return null;
                }
                FileInformation fi = (FileInformation)iterator.next();
                String tmpUrl = fi.getName();
                if(!tmpUrl.toLowerCase().matches("https?://.*")) {
                    tmpUrl = "http://" + tmpUrl;
                }
                long lupdated = HttpLogFetcher.getLastUpdated(tmpUrl);
                fi.setLastUpdated(lupdated);
                boolean isZip = isGzip(tmpUrl);
                boolean canBeFiltered = false;
                canBeFiltered =  isFilterable(fi, filter);
                if(!canBeFiltered) {
                    getBufferedReader(tmpUrl, isZip);
                }
            }
        }
        
        String result = null;
        while((result = br.readLine()) != null) {
            Matcher m = timeExtractPattern.matcher(result);
            if(m.find()) {
                Date dt = dateFormatter.parse(m.group(1).trim());
                if(!filter.isFilterable(dt)) {
                    foundStartPoint = true;
                    return result;
                } else if(filter.isFilterableByEndTime(dt)) {
                    foundStartPoint = true;
                }
                if(foundStartPoint) {
                    result = null;
                    break;
                }
            } else {
                return result;
            }
        }
        if(result == null) {
            close();
            br = null;
            result = readLine();
        }
        return result;
    }
    
    /* (non-Javadoc)
     * @see com.linkedin.performance.loganalysis2.LogDataReader#close()
     */
    public void close() {
        try {
            // When no reader is open, the NullPointerException from br.close() is swallowed along
            // with any I/O error, so close() can be called at any time.
            br.close();
        } catch(Exception e) {
            // do nothing
        }
    }
    
    /* (non-Javadoc)
     * @see com.linkedin.performance.loganalysis2.LogDataReader#isGzip(java.lang.String)
     */
    public boolean isGzip(String str) {
        // A null URL counts as not gzip.
        if(str == null) return false;
        Matcher m = gzipPattern.matcher(str);
        return m.find();
    }
    
    /**
     * @param args
     */
    public static void main(String[] args) {
        try {
        List<FileInformation> l  = new ArrayList<FileInformation>();
        l.add(new FileInformation("http://logs-host.example:10062/logs/anet-cloud_reduced_public_access.log", -1, -1));
        l.add(new FileInformation("http://logs-host.example:10062/logs/anet-cloud_full_public_access.log", -1, -1));
            
        
        // The formatter has no millisecond field, but DateFormat.parse(String) stops where the
        // pattern ends, so the ".SSS" part captured by p is ignored.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date begin = sdf.parse("2010/06/01 00:00:00");
        Date end = sdf.parse("2010/06/01 00:04:00");
        TimeFilterCondition fc = TimeFilterCondition.getTimeFilter(begin, end);
        
        Pattern p = Pattern.compile("^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3})");
        HttpDataReader fd = new HttpDataReader(l);
        fd.setDateFormatter(sdf);
        fd.setFilter(fc);
        fd.setTimeExtractPattern(p);
        // checkTypeOfRead is called once the formatter, filter and pattern are set and before the
        // first readLine.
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

}
