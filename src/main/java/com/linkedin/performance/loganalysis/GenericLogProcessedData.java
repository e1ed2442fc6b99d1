package com.linkedin.performance.loganalysis;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * used to store generic log processed data
 */
public class GenericLogProcessedData {

	/**
	 * All four per-entry maps share one key space, a 1-based sequence number taken from count, so
	 * entry n is found under key n in each of them.
	 */
	private Map<Integer, String> processedFileNames = new HashMap<Integer, String>();
	
	private Map<Integer, String> summaryRows = new HashMap<Integer, String>();
	
	private Map<Integer, PerformanceData> perfData = new HashMap<Integer, PerformanceData>();
	
	private Map<Integer, List<String>> absoluteInputFileNames = new HashMap<Integer, List<String>>();
	
	/**
	 * Last key handed out; it is bumped before use, so the first entry gets key 1 and keys run
	 * 1..count with no gaps.
	 */
	private int count = 0;
	
	private GcSummaryData gsd = null;
	private GcSummaryData gsdForExport = null; //used to export GC details
	private String gcProcessedFileName = null;
	private String gcAbsoluteInputFileName = null;
	private String gcDisplayFileName = null;
	
	/**
	 * Error entries take keys from the same counter as performance entries, so a key is in
	 * errorData or in perfData, never both.
	 */
	private Map<Integer, ErrorPerformanceData> errorData = new HashMap<Integer, ErrorPerformanceData>();
	
	private int errorCount = 0;
	private double percentError= 0.0;

	/**
	 * constructor 
	 * 
	 * @param procFileName
	 * @param sumRow
	 * @param pData
	 * @param absoluteFileName
	 */
	public GenericLogProcessedData(String procFileName, String sumRow, PerformanceData pData, String absoluteFileName) {
		addData(procFileName, sumRow, pData, absoluteFileName);
	}
	
	/**
	 * constructor 
	 * 
	 * @param procFileName
	 * @param sumRow
	 * @param pData
	 * @param absoluteFileName
	 */
	public GenericLogProcessedData(String procFileName, String sumRow, PerformanceData pData, List<String> absoluteFileName) {
		addData(procFileName, sumRow, pData, absoluteFileName);
	}
	
	/**
	 * constructor 
	 * 
	 * @param procFileName
	 * @param sumRow
	 * @param eData
	 * @param absoluteFileName
	 */
	public GenericLogProcessedData(String procFileName, String sumRow, ErrorPerformanceData eData, String absoluteFileName) {
		addErrorData(procFileName, sumRow, eData, absoluteFileName);
	}
	
	/**
	 * constructor 
	 * 
	 * @param procFileName
	 * @param sumRow
	 * @param eData
	 * @param absoluteFileName
	 */
	public GenericLogProcessedData(String procFileName, String sumRow, ErrorPerformanceData eData, List<String> absoluteFileName) {
		addErrorData(procFileName, sumRow, eData, absoluteFileName);
	}
	
	
	/**
	 * constructor 
	 */
	public GenericLogProcessedData() {
		
	}
	
	/**
	 * get error count
	 * 
	 * @return
	 */
	public int getErrorCount() {
		return errorCount;
	}

	/**
	 * set error count
	 * 
	 * @param errorCount
	 */
	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}
	
	/**
	 * get percent errors
	 * 
	 * @return
	 */
	public double getPercentError() {
		return percentError;
	}

	/**
	 * set percent errors
	 * 
	 * @param percentError
	 */
	public void setPercentError(double percentError) {
		this.percentError = percentError;
	}
	
	/**
	 * set GC summary data
	 * 
	 * @param gsd
	 */
	public void setGcSummaryData(GcSummaryData gsd) {
		this.gsd = gsd;
	}
	
	/**
	 * get GC summary data
	 * 
	 * @return
	 */
	public GcSummaryData getGcSummaryData() {
		return gsd;
	}
	
	/**
	 * set GC summary data for export (contain details of individual gc)
	 * 
	 * @param gsd
	 */
	public void setGcSummaryDataForExport(GcSummaryData gsd) {
		this.gsdForExport = gsd;
	}
	
	/**
	 * get GC summary data for export (contain details of individual gc )
	 * 
	 * @return
	 */
	public GcSummaryData getGcSummaryDataForExport() {
		return gsdForExport;
	}
	
	/**
	 * add performance data to the object
	 * 
	 * @param procFileName
	 * @param sumRow
	 * @param pData
	 * @param absFileName
	 */
	public void addData(String procFileName, String sumRow, PerformanceData pData, String absFileName) {
		// A single input path is wrapped in a one-element list so that every entry in
		// absoluteInputFileNames is a list.
		List<String> l = new ArrayList<String>();
		l.add(absFileName);
		
		// Bump the counter before storing so keys start at 1, which the merge loops and the
		// numbered getters rely on.
		count++;
		processedFileNames.put(count, procFileName);
		summaryRows.put(count, sumRow);
		perfData.put(count, pData);
		absoluteInputFileNames.put(count, l);
	}
	
	/**
	 * add performance data to the object
	 * 
	 * @param procFileName
	 * @param sumRow
	 * @param pData
	 * @param absFileNames
	 */
	public void addData(String procFileName, String sumRow, PerformanceData pData, List<String> absFileNames) {
		count++;
		processedFileNames.put(count, procFileName);
		summaryRows.put(count, sumRow);
		perfData.put(count, pData);
		// The caller's list is stored as given, not copied, so later changes to that list show up
		// here.
		absoluteInputFileNames.put(count, absFileNames);
	}
	
	/**
	 * add error performance data to the object
	 * 
	 * @param procFileName
	 * @param sumRow
	 * @param pData
	 * @param absFileNames
	 */
	public void addErrorData(String procFileName, String sumRow, ErrorPerformanceData pData, List<String> absFileNames) {
		count++;
		processedFileNames.put(count, procFileName);
		summaryRows.put(count, sumRow);
		errorData.put(count, pData);
		// The caller's list is stored as given, as in addData with a list.
		absoluteInputFileNames.put(count, absFileNames);
	}
	
	/**
	 * add error performance data to the object
	 * 
	 * @param procFileName
	 * @param sumRow
	 * @param pData
	 * @param absFileName
	 */
	public void addErrorData(String procFileName, String sumRow, ErrorPerformanceData pData, String absFileName) {
		List<String> l = new ArrayList<String>();
		l.add(absFileName);
		
		count++;
		processedFileNames.put(count, procFileName);
		summaryRows.put(count, sumRow);
		errorData.put(count, pData);
		absoluteInputFileNames.put(count, l);
	}
	
	/**
	 * add generic log process data
	 * 
	 * @param gpd
	 */
	public void addData(GenericLogProcessedData gpd) {
		
		// Walks keys 1..size of the source, which matches its own keys only because they are
		// gap-free and start at 1.
		int size = gpd.processedFileNames.size();
		
		for (int i = 0; i < size; i++) {
			String pFile = gpd.processedFileNames.get(i+1);
			String sRow  = gpd.summaryRows.get(i+1);
			// If the source entry is an error entry this is null, and null is stored as the
			// performance data here.
			PerformanceData pd = gpd.perfData.get(i+1);
			List<String> aFileName = gpd.absoluteInputFileNames.get(i+1);
			
			// Entries are renumbered after this object's own count; for example, merging 2 entries
			// into an object holding 3 gives them keys 4 and 5.
			addData(pFile, sRow, pd, aFileName);
		}
	}
	
	/**
	 * add generic error process data
	 * 
	 * @param gpd
	 */
	public void addErrorData(GenericLogProcessedData gpd) {
		
		int size = gpd.processedFileNames.size();
		
		for (int i = 0; i < size; i++) {
			String pFile = gpd.processedFileNames.get(i+1);
			String sRow  = gpd.summaryRows.get(i+1);
			// Likewise null when the source entry holds performance data instead of error data.
			ErrorPerformanceData pd = gpd.errorData.get(i+1);
			List<String> aFileName = gpd.absoluteInputFileNames.get(i+1);
			
			addErrorData(pFile, sRow, pd, aFileName);
		}
	}
	
	/**
	 * get gc display file name
	 * 
	 * @return
	 */
	public String getGcDisplayFileName() {
		return gcDisplayFileName;
	}

	/**
	 * set gc display file name
	 * 
	 * @param gcDisplayFileName
	 */
	public void setGcDisplayFileName(String gcDisplayFileName) {
		this.gcDisplayFileName = gcDisplayFileName;
	}

	/**
	 * get gc absolute input file name
	 * 
	 * @return
	 */
	public String getGcAbsoluteInputFileName() {
		return gcAbsoluteInputFileName;
	}
	
	/**
	 * set gc absolute input file name
	 * 
	 * @param gcAbsoluteInputFileName
	 */
	public void setGcAbsoluteInputFileName(String gcAbsoluteInputFileName) {
		this.gcAbsoluteInputFileName = gcAbsoluteInputFileName;
	}
	
	/**
	 * get gc processed file name
	 * 
	 * @return
	 */
	public String getGcProcessedFileName() {
		return gcProcessedFileName;
	}
	
	/**
	 * set gc processed file name
	 * 
	 * @param gcProcessedFileName
	 */
	public void setGcProcessedFileName(String gcProcessedFileName) {
		this.gcProcessedFileName = gcProcessedFileName;
	}
	
	/**
	 * get size of the generic log processed data
	 * 
	 * @return
	 */
	public int getSize() {
		// Counts performance and error entries together, because both take keys from the shared
		// counter.
		return processedFileNames.size();
	}
	
	/**
	 * check for duplicate file name in processed data (always false)
	 * 
	 * @return
	 */
	public boolean hasDuplicateFileNames() {
		return false;
	}
	
	/**
	 * get processed file name
	 * 
	 * @param num
	 * @return
	 */
	public String getProcessedFileName(int num) {
		if(processedFileNames.containsKey(num)) {
			return processedFileNames.get(num);
		}
		return null;
	}
	
	/**
	 * get file name from path
	 * 
	 * @param path
	 * @return
	 */
	private static String getFileName(String path) {
		return new File(path).getName();
	}
	
	/**
	 * get first absolute file name
	 * 
	 * @param num
	 * @return
	 */
	public String getFirstAbsoluteFileName(int num) {
		// Returns null both when the key is unknown and when its list is empty.
		if(absoluteInputFileNames.containsKey(num)) {
			List<String> l = absoluteInputFileNames.get(num);
			if( l.size() > 0) {
				return l.get(0);
			}
		}
		
		return null;
	}
	
	/**
	 * get absolute file name
	 * 
	 * @param num
	 * @return
	 */
	public String getAbsoluteFileName(int num) {
		if(absoluteInputFileNames.containsKey(num)) {
			List<String> l = absoluteInputFileNames.get(num);
			// An entry with an empty list yields an empty string, not null.
			String res = "";
			for (String s: l) {
				// Each name gets a trailing comma, spaces and a newline; trim then drops the final
				// whitespace so only one trailing comma is left to strip. For example,
				// ["/a/x.log", "/b/y.log"] gives "x.log," then a newline, then "y.log".
				res += getFileName(s) + ",     " +  "\n";
			}
			
			res = res.trim();
			
			if(res.endsWith(",")) {
				res = res.substring(0, res.length() - 1);
			}
			
			return res;
		}
		
		return null;
	}
	
	/**
	 * get performance data
	 * 
	 * @param num
	 * @return
	 */
	public PerformanceData getPerformanceData(int num)  {
		if(perfData.containsKey(num)) {
			return perfData.get(num);
		}
		return null;
	}
	
	/**
	 * get error performance data
	 * 
	 * @param num
	 * @return
	 */
	public ErrorPerformanceData getErrorPerformanceData(int num)  {
		if(errorData.containsKey(num)) {
			return errorData.get(num);
		}
		return null;
	}
	
	/**
	 * get per machine error performance data
	 * 
	 * @return
	 */
	public ErrorPerformanceData getPerMachineErrorPerformanceData() {
		// Plain average over error entries: each total is divided by the number of entries. With
		// no error entries cnt is 0 and every value comes out NaN.
		double exThru = 0.0;
		double eThru  = 0.0;
		double wThru  = 0.0;
		double exCnt  = 0.0;
		double eCnt   = 0.0;
		double wCnt   = 0.0;
		
		int cnt = 0;
		
		// Keys are iterated in HashMap order; the result does not depend on that order because
		// only sums are taken.
		for (Integer key : errorData.keySet()) {
			cnt++;
			ErrorPerformanceData ed = errorData.get(key);
			exThru += ed.getExceptionThroughput();
			eThru += ed.getErrorThroughput();
			wThru += ed.getWarningThroughput();
			
			exCnt += ed.getExceptionCount();
			eCnt += ed.getErrorCount();
			wCnt += ed.getWarningCount();
		}
		
		ErrorPerformanceData result = new ErrorPerformanceData();
		result.setExceptionThroughput(exThru/cnt);
		result.setErrorThroughput(eThru/cnt);
		result.setExceptionCount(exCnt/cnt);
		result.setErrorCount(eCnt/cnt);
		result.setWarningThroughput(wThru/cnt);
		result.setWarningCount(wCnt/cnt);
		
		return result;
	}
	
	/**
	 * get total (for all machine) error performance data
	 * 
	 * @return
	 */
	public ErrorPerformanceData getTotalErrorPerformanceData() {
		// Same sums as the per-machine version, but left undivided, so an empty map gives all
		// zeros.
		double exThru = 0.0;
		double eThru  = 0.0;
		double wThru  = 0.0;
		double exCnt  = 0.0;
		double eCnt   = 0.0;
		double wCnt   = 0.0;
		
		int cnt = 0;
		
		for (Integer key : errorData.keySet()) {
			cnt++;
			ErrorPerformanceData ed = errorData.get(key);
			exThru += ed.getExceptionThroughput();
			eThru += ed.getErrorThroughput();
			wThru += ed.getWarningThroughput();
			
			exCnt += ed.getExceptionCount();
			eCnt += ed.getErrorCount();
			wCnt += ed.getWarningCount();
		}
		
		ErrorPerformanceData result = new ErrorPerformanceData();
		result.setExceptionThroughput(exThru);
		result.setErrorThroughput(eThru);
		result.setExceptionCount(exCnt);
		result.setErrorCount(eCnt);
		result.setWarningThroughput(wThru);
		result.setWarningCount(wCnt);
		
		return result;
	}
	
	/**
	 * get per machine performance data
	 * 
	 * @return
	 */
	public PerformanceData getPerMachinePerformanceData()  {
		
		double mean = 0.0;
		// -1 means unset. The first entry's value replaces it, so a real value of -1 would also be
		// treated as unset.
		double max = -1;
		double min = -1;
		double median = 0.0;
		double standardDeviation = 0.0;
		double nintyPercentile = 0.0;
		double duration = -1.0;
		double throughput = 0.0;
		double count = 0.0;
		double percentCountGreaterThan100 = 0.0;
		double httpTwoHundreds = 0.0;
		double httpThreeHundreds = 0.0;
		double httpFourHundreds = 0.0;
		double httpFiveHundreds = 0.0;
		
		double averageBytes = 0.0;
		double totalBytes = 0.0;
		double errCount = 0.0;
		double perError = 0.0;
		
		int cnt = 0;
		
		for (Integer key : perfData.keySet()) {
			cnt++;
			PerformanceData pd = perfData.get(key);
			mean += pd.getMean() * pd.getCount();
			averageBytes += pd.getAverageBytes() * pd.getCount();
			totalBytes += pd.getTotalBytes() ;
			if(min == -1) {
				min = pd.getMin();
			} else {
				min = (min < pd.getMin()) ? min : pd.getMin();
			}
			
			if(max == -1) {
				max = pd.getMax();
			} else {
				max = (max > pd.getMax()) ? max : pd.getMax();
			}
		
			median += pd.getMedian() * pd.getCount();
			// Adds count times variance, so the square root below is the count-weighted RMS of the
			// per-entry deviations. It ignores the spread between entry means.
			standardDeviation += pd.getCount() * pd.getStandardDeviation() * pd.getStandardDeviation();
			nintyPercentile += pd.getNintyPercentile() * pd.getCount() ;
			
			// Duration is the longest single entry's duration, not the sum.
			if(duration == -1) {
				duration = pd.getDuration();
			} else {
				duration = (duration > pd.getDuration()) ? duration : pd.getDuration();
			}
			
			throughput += pd.getThroughput();
			count += pd.getCount();
			// The field holds the count of requests over 100ms.
			percentCountGreaterThan100 += pd.getPercentCountGreaterThan100();
			httpTwoHundreds += pd.getHttpTwoHundreds();
			httpThreeHundreds += pd.getHttpThreeHundreds(); 
			httpFourHundreds += pd.getHttpFourHundreds();
			httpFiveHundreds += pd.getHttpFiveHundreds();
			
			errCount += pd.getErrorCount();
			perError += pd.getPercentError();
		}
		
		// If the total count is zero, including when there are no entries, these values become
		// NaN.
		mean = mean/count;
		averageBytes = averageBytes/count;
		median = median/count;
		standardDeviation = Math.sqrt(standardDeviation/count);
		nintyPercentile = nintyPercentile/count;
		
		// These are divided by the number of entries, not by the request count; with no entries
		// they are NaN.
		throughput = throughput/cnt;
		count = count/cnt;
		percentCountGreaterThan100 = percentCountGreaterThan100/cnt;
		httpTwoHundreds = httpTwoHundreds/cnt;
		httpThreeHundreds = httpThreeHundreds/cnt;
		httpFourHundreds = httpFourHundreds/cnt;
		httpFiveHundreds = httpFiveHundreds/cnt;
		errCount = errCount/cnt;
		perError = perError/cnt;
		
		PerformanceData pd = new PerformanceData();
		pd.setMean(mean);
		pd.setMax(max);
		pd.setMin(min);
		pd.setMedian(median);
		pd.setStandardDeviation(standardDeviation);
		pd.setNintyPercentile(nintyPercentile);
		pd.setDuration(duration);
		pd.setThroughput(throughput);
		pd.setCount(count);
		pd.setPercentCountGreaterThan100(percentCountGreaterThan100);
		pd.setHttpTwoHundreds(httpTwoHundreds);
		pd.setHttpThreeHundreds(httpThreeHundreds);
		pd.setHttpFourHundreds(httpFourHundreds);
		pd.setHttpFiveHundreds(httpFiveHundreds);
		pd.setAverageBytes(averageBytes);
		pd.setTotalBytes(totalBytes);
		pd.setErrorCount(errCount);
		pd.setPercentError(perError);
		
		return pd;
	}
	
	/**
	 * get total (for all machine) performance data
	 * 
	 * @return
	 */
	public PerformanceData getTotalPerformanceData()  {
		
		double mean = 0.0;
		double max = -1;
		double min = -1;
		double median = 0.0;
		double standardDeviation = 0.0;
		double nintyPercentile = 0.0;
		double duration = -1.0;
		double throughput = 0.0;
		double count = 0.0;
		double percentCountGreaterThan100 = 0.0;
		double httpTwoHundreds = 0.0;
		double httpThreeHundreds = 0.0;
		double httpFourHundreds = 0.0;
		double httpFiveHundreds = 0.0;
		
		double averageBytes = 0.0;
		double totalBytes = 0.0;
		double errCount = 0.0;
		double perError = 0.0;
		
		
		int cnt = 0;
		
		for (Integer key : perfData.keySet()) {
			cnt++;
			PerformanceData pd = perfData.get(key);
			mean += pd.getMean() * pd.getCount();
			averageBytes += pd.getAverageBytes() * pd.getCount();
			totalBytes += pd.getTotalBytes() ;
			if(min == -1) {
				min = pd.getMin();
			} else {
				min = (min < pd.getMin()) ? min : pd.getMin();
			}
			
			if(max == -1) {
				max = pd.getMax();
			} else {
				max = (max > pd.getMax()) ? max : pd.getMax();
			}
		
			median += pd.getMedian() * pd.getCount();
			standardDeviation += pd.getCount() * pd.getStandardDeviation() * pd.getStandardDeviation();
			nintyPercentile += pd.getNintyPercentile() * pd.getCount() ;
			
			if(duration == -1) {
				duration = pd.getDuration();
			} else {
				duration = (duration > pd.getDuration()) ? duration : pd.getDuration();
			}
			
			throughput += pd.getThroughput();
			count += pd.getCount();
			percentCountGreaterThan100 += pd.getPercentCountGreaterThan100();
			httpTwoHundreds += pd.getHttpTwoHundreds();
			httpThreeHundreds += pd.getHttpThreeHundreds(); 
			httpFourHundreds += pd.getHttpFourHundreds();
			httpFiveHundreds += pd.getHttpFiveHundreds();
			
			errCount += pd.getErrorCount();
			perError += pd.getPercentError();
		}
		
		mean = mean/count;
		averageBytes = averageBytes/count;
		median = median/count;
		standardDeviation = Math.sqrt(standardDeviation/count);
		nintyPercentile = nintyPercentile/count;
		
		// Only the percentage is averaged over entries, since summing percentages would not give a
		// percentage.
		perError = perError/cnt;
		
		PerformanceData pd = new PerformanceData();
		pd.setMean(mean);
		pd.setMax(max);
		pd.setMin(min);
		pd.setMedian(median);
		pd.setStandardDeviation(standardDeviation);
		pd.setNintyPercentile(nintyPercentile);
		pd.setDuration(duration);
		pd.setThroughput(throughput);
		pd.setCount(count);
		pd.setPercentCountGreaterThan100(percentCountGreaterThan100);
		pd.setHttpTwoHundreds(httpTwoHundreds);
		pd.setHttpThreeHundreds(httpThreeHundreds);
		pd.setHttpFourHundreds(httpFourHundreds);
		pd.setHttpFiveHundreds(httpFiveHundreds);
		pd.setAverageBytes(averageBytes);
		pd.setTotalBytes(totalBytes);
		pd.setErrorCount(errCount);
		pd.setPercentError(perError);
		
		return pd;
	}
}
