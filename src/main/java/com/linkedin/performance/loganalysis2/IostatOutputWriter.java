package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.loganalysis2.processor.SummaryDetails;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.GenericStatisticsUtil;
import com.linkedin.util.PlotGraphs;
import com.linkedin.util.StringParseUtility;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jfree.chart.ChartUtilities;

public class IostatOutputWriter extends AbstractLogOutputWriter
{

	/**
	 * These are the headers for the raw data that we want to capture
	 */
    public static final String	TIMESTAMP	= "TS";
    public static final String	DEV			= "DV";
    public static final String	RS			= "RS";
    public static final String	WS			= "WS";
    public static final String	KRS			= "KR";
    public static final String	KWS			= "KW";
    public static final String	WAIT		= "WA";
    public static final String	ACTV		= "AC";
    public static final String	SVCT		= "SV";
    public static final String	PCTW		= "PW";
    public static final String	PCTB		= "PB";
    
    // headers for linux, used to capture the iostat -x interval count result
    public static final double MAX_DISK_BUSY_GRAPH_THRESHOLD = 1.0;
    public static final String	RRQMS		= "RRQMS";
    public static final String	WRQMS		= "WRQMS";
    public static final String	R_S			= "R_S";
    public static final String	W_S			= "W_S";
    public static final String	RSEC_S		= "RSEC_S";
    public static final String	WSEC_S		= "WSEC_S";
    public static final String	AVGRQ_SZ	= "AVGRQ_SZ";
    public static final String	AVGQU_SZ	= "AVGQU_SZ";
    public static final String	AWAIT		= "AWAIT";
    public static final String	SVCTM		= "SVCTM";
    public static final String	UTIL		= "UTIL";
    
    /**
     * Set once in the constructor and used by process() to choose column layout and metrics.
     */
    boolean 					isLinux=false;
    /**
     * Seconds added to the sample time for each interval line; it must match the interval iostat
     * was run with, or the timestamps drift.
     */
    public int sampleDeltaSec=5;

    /**
     * Constructor receives an analyzer and generates the required data from the log data that was parsed.
     * 
     * @param analyzer
     * @param pData
     */
    public IostatOutputWriter(LogAnalyzer analyzer,LogParsedData pData)
    {
    	// set the analyzer and the data that was parsed/extracted
    	setLogAnalyzer(analyzer);
    	setLogParsedData(pData);
    	
    	// check if we have an iostat captured from linux or solaris
    	
        Map<Integer,LogParsedDataElement> m = pData.getAllData();
        // A TreeMap walks the parsed lines in ascending key order, so the first device line found
        // decides the platform.
        Map<Integer,LogParsedDataElement> tm = new TreeMap<Integer,LogParsedDataElement>(m);

        // If no line has position 4 or 0, isLinux stays false and the Solaris columns are used.
        for(Integer key : tm.keySet())
        {
        	LogParsedDataElement elem = tm.get(key);
        	
        	// the first device line decides: parser position 4 is a linux line, 0 a solaris line
        	
	        if(elem.getParserPosition()==4)
	        {
	        	isLinux=true;
	        	break;
	        }else
	        if(elem.getParserPosition()==0)
	        {
	        	isLinux=false;
	        	break;
	        }        	
        }         
    	
    	// create log output configuration
    	LogOutputConfiguration conf = new LogOutputConfigurationImpl();
    	
    	// The summary table is registered under index 0; process() reads it back with
    	// getTableDetails(0).
    	TableDetails summary = new TableDetails();
    	
    	// set table name
    	summary.setName("IOSTAT ANALYSIS SUMMARY");

    	// set grouping default or not?
    	summary.setGrouping(false);
    	summary.setAddGroupId(false);
    	// define the grouping details delimiters and column names
    	summary.setGroupingDetails(StatsAnalysisConstants.IOSTAT_GROUPING_DETAILS);
    	
    	// decide to check if min number of points are required
    	summary.setCheckMinimumNumberOfDataToPlot(false);

    	summary.setCollapsible(true);
    	summary.setSortable(true);

    	// linux column names and solaris column names are different
    	if(isLinux)
    	{
    		summary.setColumnNames(StatsAnalysisConstants.IOSTAT_LINUX_COLUMNS_SUMMARY);
    	}else
    	{
    		summary.setColumnNames(StatsAnalysisConstants.IOSTAT_COLUMNS_SUMMARY);    		
    	}
    	
    	// graph types are the same for linux and solaris
    	
    	summary.setGraphTypes(StatsAnalysisConstants.IOSTAT_SUMMARY_GRAPH);
    	summary.setPlotGraphs(false);
    	
    	summary.setPlotGraphsPerRow(true);
    	summary.setNumberOfGraphsPerRow(1);
    	
    	// image is not collapsed
    	summary.setImageCollapsed(false);
    	summary.setProcessSummary(true);    	
    	
    	// height and width of the image
    	summary.setHeight(300);
    	summary.setWidth(850);
    	
    	// Rows are sorted by column 4 by default.
    	summary.setDefaultSortColumn(4);
		
    	// the iostat data is added to the conf
    	conf.addTableDetails("IOSTAT ANALYSIS SUMMARY", summary);    	
    	
    	// finally the configuration is set in the output writer class
        setLogOutputConfiguration(conf);
    }

    /**
     * Divides by 1024, so 2048 KB/s becomes 2.0 MB/s.
     */
    private double kB2mB(double d)
    {
    	return d/1024; 
    }
    
	@Override
	public void process() throws Exception 
	{
		// we create a list of the ui table that is to be created and add only one element in it
        List<PerfUITable> list = new ArrayList<PerfUITable>();

        // get the log analyzer from the output writer
        IostatAnalyzer iostatAnalyzer = (IostatAnalyzer)getLogAnalyzer();
        // get the log parsed data, this is the data that was passed through the parser
        LogParsedData logParsedData = getLogParsedData();
        
        // get the log output configuration, this is a list of all values that needs to be added to the table
        LogOutputConfiguration logOutputConfiguration = getLogOutputConfiguration();

        // A failure to create the images folder is only printed; image writes later fail on their
        // own and are printed too.
        try
        {
        	// get the absolute path of the images folder and if it is not existing for whatever reason
        	// create the folders
        	String absImagesFolder = iostatAnalyzer.getAbsImagesFolder();
        	File imagesFolder = new File(absImagesFolder);
        	
        	if(!imagesFolder.exists())
        	{
        		imagesFolder.mkdirs();
        	}
        	
        }catch(Exception e)
        {
        	// a failure here is only reported
        	e.printStackTrace();
        }
        
        // get the data that is the raw data for log parser
        Map<Integer,LogParsedDataElement> m = logParsedData.getAllData();
        // create a treemap, so that the ordering is provided based on the keys (in our case self incremented keys)
        Map<Integer,LogParsedDataElement> tm = new TreeMap<Integer,LogParsedDataElement>(m);

        
        // collected values per device
        Map<String,GenericLogDataHolder> holder = new HashMap<String,GenericLogDataHolder>();
        
        // time of the current sample, set from the date lines of the log
        Date date=null;

        // The summary table is the single TableDetails registered in the constructor.
        TableDetails tableDetails = logOutputConfiguration.getTableDetails(0);
        
        // loop thru the elements of the raw data and get them
        for(Integer key : tm.keySet())
        {
        	LogParsedDataElement elem = tm.get(key);
        	Date dt=null;
        	String dev=null;
        	double rs,ws,krs,kws,wait,actv,svct,pctw,pctb;
        	
        	// Linux 11 headers output
			// rrqm/s   wrqm/s r/s w/s rsec/s wsec/s avgrq-sz avgqu-sz   await  svctm  %util
			// 0.14     2.21   1.02   1.75    32.21    31.36    29.02     0.02    9.14   6.38   1.76
        	//
			// Solaris 10 headers output
			// device    r/s    w/s   kr/s   kw/s wait actv svc_t  %w  %b 
        	
        	int userSystem = 2;
        	if(elem.getParserPosition()==4)
        	{
        		// A device line needs a date line before it: date stays null until a position-1
        		// line is seen, so a device line first throws a NullPointerException. A copy is
        		// taken because date is advanced in place by the interval lines.
        		dt = new Date(date.getTime());
				dev = elem.getDataAtPosition(0);
				
				// read merges    
				double rrqms = Double.parseDouble(elem.getDataAtPosition(1));
				// write merges    
				double wrqms = Double.parseDouble(elem.getDataAtPosition(2));
				// reads 
				double r_s = Double.parseDouble(elem.getDataAtPosition(3));
				// writes 
				double w_s = Double.parseDouble(elem.getDataAtPosition(4));
				// read sectors /Second
				double rsecs = Double.parseDouble(elem.getDataAtPosition(5));
				// written sectors /Second
				double wsecs = Double.parseDouble(elem.getDataAtPosition(6));				
				// avg read-write size in sectors
				double avgrq_sz = Double.parseDouble(elem.getDataAtPosition(7));
				// average queue length
				double avgqu_sz = Double.parseDouble(elem.getDataAtPosition(8));
				// average wait time for request to be served: ms
				double await = Double.parseDouble(elem.getDataAtPosition(9));
				// average service time
				double svctm = Double.parseDouble(elem.getDataAtPosition(10));
				// device utilization %    
				double util = Double.parseDouble(elem.getDataAtPosition(11));
				

				// Each device gets its own holder on first sight; every later sample for it
				// appends to the same series.
				if(!holder.containsKey(dev))
				{
					GenericLogDataHolder devHolder = new GenericLogDataHolder();
					holder.put(dev, devHolder);
				}
				
				// add timestamp
	        	holder.get(dev).addMultiValueDateData(TIMESTAMP, dt);
				// add read merges to the holder
	        	holder.get(dev).addMultiValueData(RRQMS, rrqms);

	        	// add write merges to the holder
	        	holder.get(dev).addMultiValueData(WRQMS, wrqms);
				
	        	// add read to the holder
	        	holder.get(dev).addMultiValueData(R_S, r_s);
				
	        	
	        	// add write to the holder
	        	holder.get(dev).addMultiValueData(W_S, w_s);
				
	        	// add read sectors to the holder
	        	holder.get(dev).addMultiValueData(RSEC_S, rsecs);
				
	        	// add written sectors to the holder
	        	holder.get(dev).addMultiValueData(WSEC_S, wsecs);

	        	// add avg read-write size in sectors
	        	holder.get(dev).addMultiValueData(AVGRQ_SZ, avgrq_sz);

	        	// add avg queue length
	        	holder.get(dev).addMultiValueData(AVGQU_SZ, avgqu_sz);

	        	// add wait time
	        	holder.get(dev).addMultiValueData(AWAIT, await);
	        	
	        	// add service time  
	        	holder.get(dev).addMultiValueData(SVCTM, svctm);
	        	
	        	
	        	// add utilization
	        	holder.get(dev).addMultiValueData(UTIL, util);
        		
        	}else
        	if(elem.getParserPosition()==userSystem-2)
        	{
				// Solaris 10 headers output

				// device    r/s    w/s   kr/s   kw/s wait actv svc_t  %w  %b
				
        		dt = new Date(date.getTime());
				dev = elem.getDataAtPosition(0);
				
				// reads 
				rs = Double.parseDouble(elem.getDataAtPosition(1));
				// writes 
				ws = Double.parseDouble(elem.getDataAtPosition(2));
				// reads: KB -> changed to mB /Second
				krs = Double.parseDouble(elem.getDataAtPosition(3));
				// Solaris kr/s and kw/s are stored in MB/s, so the MB labels in the summary and
				// graph match these values.
				krs = kB2mB(krs);
				// writes: KB -> changed to mB /Second
				kws = Double.parseDouble(elem.getDataAtPosition(4));
				kws = kB2mB(kws);
				// average number of waiting transactions
				wait = Double.parseDouble(elem.getDataAtPosition(5));
				
				// average active requests on the device
				
				if(elem.getParserPosition()==userSystem-2)
				{
					actv = Double.parseDouble(elem.getDataAtPosition(6));
				}else
				{
					actv=-1;
				}
				
				// average service time
				svct = Double.parseDouble(elem.getDataAtPosition(7));
				// percent of time there are transactions waiting
				pctw = Double.parseDouble(elem.getDataAtPosition(8));
				
				// Always true here, so pctb always comes from column 9 and never falls back to
				// pctw.
				if(elem.getParserPosition()==userSystem-2)
				{
					// percent of time the disk is busy
					pctb = Double.parseDouble(elem.getDataAtPosition(9));
				}else
				{
					pctb = pctw;
				}
				
				if(!holder.containsKey(dev))
				{
					GenericLogDataHolder devHolder = new GenericLogDataHolder();
					holder.put(dev, devHolder);
				}
				
	        	holder.get(dev).addMultiValueDateData(TIMESTAMP, dt);
				
				// add read to the holder
	        	holder.get(dev).addMultiValueData(RS, rs);
				
	        	// add write to the holder
	        	holder.get(dev).addMultiValueData(WS, ws);
				
	        	// add read megabytes to the holder
	        	holder.get(dev).addMultiValueData(KRS, krs);

	        	// add write megabytes to the holder
	        	holder.get(dev).addMultiValueData(KWS, kws);
				
	        	holder.get(dev).addMultiValueData(WAIT, wait);
				
	        	// Always true in this branch, so ACTV gets one value per sample and stays aligned
	        	// with the other series.
	        	if(elem.getParserPosition()==userSystem-2)
	        	{
	        		holder.get(dev).addMultiValueData(ACTV, actv);
	        	}

	        	holder.get(dev).addMultiValueData(SVCT, svct);
	        	holder.get(dev).addMultiValueData(PCTW, pctw);
	        	holder.get(dev).addMultiValueData(PCTB, pctb);

        	}
        	else
        	if(elem.getParserPosition()==1)
        	{
				// The date line resets the sample clock; later device lines are stamped with this
				// time plus sampleDeltaSec seconds per interval line seen since.
				date = iostatAnalyzer.parseDate(iostatAnalyzer.transFormDate(elem.getDataAtPosition(0)));
        	}else
        	if(elem.getParserPosition()==2)
        	{
        		// advance the sample time by the sample interval
        		date.setTime(date.getTime()+sampleDeltaSec*1000);
        	}
        	else
        	if(elem.getParserPosition()==3)
        	{
        		// advance the sample time by the sample interval
        		date.setTime(date.getTime()+sampleDeltaSec*1000);
        	}
        }

        // link to the output file relative to the output folder
        String oFile = iostatAnalyzer.getAbsOutputFileName();
        
        String oDir = iostatAnalyzer.getOutputDir()+File.separator;
        // Makes the output file path relative to the output folder for the summary link. Example:
        // output dir "/out" and file "/out/a/iostat.html" give "a/iostat.html". If oDir is not
        // found, indexOf returns -1 and the cut starts at oDir.length()-1.
        String link = oFile.substring(oFile.indexOf(oDir)+oDir.length());
        
        List<SummaryDetails> sumDetailsList = new ArrayList<SummaryDetails>();
        
        // one row per device
        for(String dev : holder.keySet())
        {
        	RowDetails row = new RowDetails();
        	
        	SummaryDetails sumDetails;
        	
        	List<String> rowData = new ArrayList<String>();
        	// Host and device come first in every row, before the metric columns, whose order must
        	// follow the configured column names.
        	rowData.add(iostatAnalyzer.getFileHostName());
			rowData.add(dev);
			
        	if(isLinux)
        	{
        		GenericStatisticsUtil rrqms 	= holder.get(dev).getGenericStatisticsUtil(RRQMS);
    			GenericStatisticsUtil wrqms 	= holder.get(dev).getGenericStatisticsUtil(WRQMS);
        		GenericStatisticsUtil r_s 		= holder.get(dev).getGenericStatisticsUtil(R_S);
    			GenericStatisticsUtil w_s	 	= holder.get(dev).getGenericStatisticsUtil(W_S);
        		GenericStatisticsUtil rsecs 	= holder.get(dev).getGenericStatisticsUtil(RSEC_S);
        		GenericStatisticsUtil wsecs 	= holder.get(dev).getGenericStatisticsUtil(WSEC_S);
        		GenericStatisticsUtil avgrq_sz 	= holder.get(dev).getGenericStatisticsUtil(AVGRQ_SZ);
        		GenericStatisticsUtil avgqu_sz 	= holder.get(dev).getGenericStatisticsUtil(AVGQU_SZ);
        		GenericStatisticsUtil await 	= holder.get(dev).getGenericStatisticsUtil(AWAIT);
        		GenericStatisticsUtil svctm 	= holder.get(dev).getGenericStatisticsUtil(SVCTM);
        		GenericStatisticsUtil util 		= holder.get(dev).getGenericStatisticsUtil(UTIL);

        		// The value order below must match IOSTAT_LINUX_COLUMNS_SUMMARY: first the maxima,
        		// then the 90th percentile and mean of each metric.
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(rrqms.getMax()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(wrqms.getMax()));
        		
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(r_s.getMax()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(w_s.getMax()));
        		
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(rsecs.getMax()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(wsecs.getMax()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(avgrq_sz.getMax()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(avgqu_sz.getMax()));
				
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(await.getMax()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(util.getMax()));
				
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(rrqms.getNinetyPercentile()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(rrqms.getMean       ()));
        		
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(wrqms.getNinetyPercentile()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(wrqms.getMean       ()));
        		
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(r_s.getNinetyPercentile()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(r_s.getMean       ()));
        		
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(w_s.getNinetyPercentile()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(w_s.getMean       ()));
				
				
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(rsecs.getNinetyPercentile()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(rsecs.getMean       ()));
        		
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(wsecs.getNinetyPercentile()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(wsecs.getMean       ()));
        		
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(await.getNinetyPercentile()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(await.getMean       ()));
				
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(util.getNinetyPercentile()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(util.getMean       ()));

        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(avgrq_sz.getNinetyPercentile()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(avgrq_sz.getMean       ()));
        		
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(avgqu_sz.getNinetyPercentile()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(avgqu_sz.getMean       ()));
				
        		
        		sumDetails = new SummaryDetails();
        		// Math.random makes the key unique per device row even when host names repeat.
        		sumDetails.setFileKey(iostatAnalyzer.getFileHostName()+"_"+Math.random());
    			sumDetails.addData("Host", iostatAnalyzer.getFileHostName(),6);
    			sumDetails.addData("Device", ""+dev,6);

    			sumDetails.addData("90th percentile rrqm/s", ""+PerformanceManager.truncateNumberToOneDigit(rrqms.getNinetyPercentile()),4);
    			sumDetails.addData("90th percentile wrqm/s", ""+PerformanceManager.truncateNumberToOneDigit(wrqms.getNinetyPercentile()),4);
    			
    			sumDetails.addData("90th percentile r/s", ""+PerformanceManager.truncateNumberToOneDigit(r_s.getNinetyPercentile()),4);
    			sumDetails.addData("90th percentile w/s", ""+PerformanceManager.truncateNumberToOneDigit(w_s.getNinetyPercentile()),4);
    			
    			
    			sumDetails.addData("90th percentile read sector/s", ""+PerformanceManager.truncateNumberToOneDigit(rsecs.getNinetyPercentile()),4);
    			sumDetails.addData("90th percentile write sector /s", ""+PerformanceManager.truncateNumberToOneDigit(wsecs.getNinetyPercentile()),4);

				sumDetails.addData("90th percentile avgrq-sz (1 sector size=512b) ", ""+PerformanceManager.truncateNumberToOneDigit(avgrq_sz.getNinetyPercentile()),4);
				sumDetails.addData("90th percentile avgqu-sz", ""+PerformanceManager.truncateNumberToOneDigit(avgqu_sz.getNinetyPercentile()),4);
				
				sumDetails.addData("90th percentile await (ms)", ""+PerformanceManager.truncateNumberToOneDigit(await.getNinetyPercentile()),4);
				sumDetails.addData("90th percentile CPU%", ""+PerformanceManager.truncateNumberToOneDigit(util.getNinetyPercentile()),4);
				
				sumDetails.addLink("Host", link);
	        	// add it to the list
	        	sumDetailsList.add(sumDetails);

				row.setData(rowData);
				
				
	        	// create a sub graph
		        if(tableDetails.isPlotGraphsPerRow())
		        {
					// The first list is the time axis; the value lists that follow pair in order
					// with yLabels and colors, so all three must stay the same length and order.
					List<List> data = new ArrayList<List>();
					data.add(holder.get(dev).getMultiValueDateData(TIMESTAMP));
					data.add(holder.get(dev).getMultiValueData(R_S));
					data.add(holder.get(dev).getMultiValueData(W_S));
					data.add(holder.get(dev).getMultiValueData(RRQMS));
					data.add(holder.get(dev).getMultiValueData(WRQMS));
	        		
	        		String [] yLabels = {"read / sec","write /s","merged read / sec","merged write / sec"};
	        		
					Color [] colors = {Color.red,Color.blue,new Color(36,155,52),new Color(199,43,255)};
		        	
					BufferedImage img = PlotGraphs.createXYTimeImage(data,"read/sec, write/sec, merged read/sec, and merged write/Sec",yLabels,colors,tableDetails.getWidth(),tableDetails.getHeight());
					
					row.addImageLink("<center> <img src=\""+getFileLink(img)+"\"> </center>");

		        }	        	
        	}else
        	{
        		GenericStatisticsUtil wait = holder.get(dev).getGenericStatisticsUtil(WAIT);
        		GenericStatisticsUtil svct = holder.get(dev).getGenericStatisticsUtil(SVCT);
        		GenericStatisticsUtil pctb = holder.get(dev).getGenericStatisticsUtil(PCTB);
        		GenericStatisticsUtil pctw = holder.get(dev).getGenericStatisticsUtil(PCTW);
        		GenericStatisticsUtil actv = holder.get(dev).getGenericStatisticsUtil(ACTV);
        		GenericStatisticsUtil kws = holder.get(dev).getGenericStatisticsUtil(KWS);
        		GenericStatisticsUtil krs = holder.get(dev).getGenericStatisticsUtil(KRS);
        		GenericStatisticsUtil ws = holder.get(dev).getGenericStatisticsUtil(WS);
        		GenericStatisticsUtil rs = holder.get(dev).getGenericStatisticsUtil(RS);		

        		// The order must match IOSTAT_COLUMNS_SUMMARY: the maxima first, then mean,
        		// median, min and 90th percentile of each metric.
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(wait.getMax()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(svct.getMax()));        		
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(pctb.getMax()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(pctw.getMax()));				
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(actv.getMax()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(kws.getMax()));        		
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(krs.getMax()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(ws.getMax()));        		
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(rs.getMax()));		        		
				
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(wait.getMean       ()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(wait.getMedian     ()));				        		
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(wait.getMin        ()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(wait.getNinetyPercentile()));
				
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(svct.getMean       ()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(svct.getMedian     ()));				        		
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(svct.getMin        ()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(svct.getNinetyPercentile()));
				
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(pctb.getMean       ()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(pctb.getMedian     ()));				        		
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(pctb.getMin        ()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(pctb.getNinetyPercentile()));				
				
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(pctw.getMean       ()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(pctw.getMedian     ()));				        		
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(pctw.getMin        ()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(pctw.getNinetyPercentile()));

        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(actv.getMean       ()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(actv.getMedian     ()));				        		
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(actv.getMin        ()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(actv.getNinetyPercentile()));				
				
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(kws.getMean       ()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(kws.getMedian     ()));				        		
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(kws.getMin        ()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(kws.getNinetyPercentile()));				
				
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(krs.getMean       ()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(krs.getMedian     ()));				        		
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(krs.getMin        ()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(krs.getNinetyPercentile()));				
				
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(ws.getMean       ()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(ws.getMedian     ()));				        		
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(ws.getMin        ()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(ws.getNinetyPercentile()));				
				
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(rs.getMean       ()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(rs.getMedian     ()));				        		
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(rs.getMin        ()));
        		rowData.add(""+PerformanceManager.truncateNumberToOneDigit(rs.getNinetyPercentile()));

        		
        		sumDetails = new SummaryDetails();
        		sumDetails.setFileKey(iostatAnalyzer.getFileHostName()+"_"+Math.random());
    			sumDetails.addData("Host", iostatAnalyzer.getFileHostName(),6);
    			sumDetails.addData("Device", ""+dev,6);

    			sumDetails.addData("Max Queue Wait (ms)", ""+PerformanceManager.truncateNumberToOneDigit(wait.getMax()),4);
    			sumDetails.addData("Max Service Time (ms)", ""+PerformanceManager.truncateNumberToOneDigit(svct.getMax()),4);
    			
    			sumDetails.addData("Max Disk Busy %", ""+PerformanceManager.truncateNumberToOneDigit(pctb.getMax()),4);
    			sumDetails.addData("Max Wait %", ""+PerformanceManager.truncateNumberToOneDigit(pctw.getMax()),4);
    			
    			
    			sumDetails.addData("Max MB Written/Second", ""+PerformanceManager.truncateNumberToOneDigit(kws.getMax()),4);
    			sumDetails.addData("Max MB Read/Second", ""+PerformanceManager.truncateNumberToOneDigit(krs.getMax()),4);


				sumDetails.addData("Max Write/Second", ""+PerformanceManager.truncateNumberToOneDigit(ws.getMax()),4);
				sumDetails.addData("Max Read/Second", ""+PerformanceManager.truncateNumberToOneDigit(rs.getMax()),4);
				
				
				sumDetails.addData("Max Active Count", ""+PerformanceManager.truncateNumberToOneDigit(actv.getMax()),4);				
				
				sumDetails.addLink("Host", link);
	        	// add it to the list
	        	sumDetailsList.add(sumDetails);

				row.setData(rowData);
				
				
	        	// create a sub graph only for devices that were busy
		        if(tableDetails.isPlotGraphsPerRow() && pctb.getMax()>MAX_DISK_BUSY_GRAPH_THRESHOLD)
		        {
					List<List> data = new ArrayList<List>();
					data.add(holder.get(dev).getMultiValueDateData(TIMESTAMP));
					data.add(holder.get(dev).getMultiValueData(PCTB));
					data.add(holder.get(dev).getMultiValueData(PCTW));
					data.add(holder.get(dev).getMultiValueData(KWS));
					data.add(holder.get(dev).getMultiValueData(KRS));
	        		
	        		String [] yLabels = {"Disk Busy (%)","Wait (%)","MB Written/Sec","MB Read/Sec"};
	        		
					Color [] colors = {Color.red,Color.blue,new Color(36,155,52),new Color(199,43,255)};
		        	
					BufferedImage img = PlotGraphs.createXYTimeImage(data,"Disk Busy, Wait Queue(%), MB Written/Sec, and MB Read/Sec",yLabels,colors,tableDetails.getWidth(),tableDetails.getHeight());
					
					row.addImageLink("<center> <img src=\""+getFileLink(img)+"\"> </center>");

		        }
        	}


	        // Rows are added to the shared table details, which are read back as the UI table
	        // below.
	        tableDetails.addRow(row);
			
        }
        

    	// get the data table to be filled in
        PerfUITable sTab = tableDetails.getPerfUITable();

		setSumDetailsList(sumDetailsList);
        
    	// add the created table to the list
        list.add(sTab);        
        
    	// check if export is enabled
        if(iostatAnalyzer.isExportEnabled())
        {
        	// Export data is taken before destroyDetails releases the table details.
        	iostatAnalyzer.addExportData(tableDetails.getTableExportData());
        }
        
        tableDetails = null;
        // Release the table details once the table and export data have been taken from them.
        logOutputConfiguration.destroyDetails(0);
        

        
    	// Write the data to the output file
        PerfTablePage ptp = new PerfTablePage();
        ptp.addTable(list);
        ptp.writeTo(oFile);   
        
    	// check if export is enabled
        if(iostatAnalyzer.isExportEnabled())
        {
        	// Writes the collected export data with false passed for the append flag.
        	StringParseUtility.writeDataToFile(iostatAnalyzer.getExportFileName(),iostatAnalyzer.getExportData(),false);
        }        
        
	}
	
	
    /**
     * Writes the image as a PNG under the output folder and returns its path relative to that
     * folder for the img tag. The name is built from the file key, suffix, optional host name, id,
     * image count and optional timestamp. A write error is only printed, and the link is still
     * returned.
     */
    private String getFileLink(BufferedImage img)
    {
    	IostatAnalyzer iostatAnalyzer = (IostatAnalyzer)getLogAnalyzer();
    	
    	String absOutDir = iostatAnalyzer.getOutputDir();
    	String imgFolder = iostatAnalyzer.getImagesFolderForOutput();
    	
    	// An empty or null images folder puts the image straight in the output folder.
    	if(!StringParseUtility.isEmptyOrNull(imgFolder))
    	{
    		imgFolder = imgFolder+File.separator;
    	}
    	else
    	{
    		imgFolder="";
    	}
    	
    	String fileLink = imgFolder+iostatAnalyzer.getFileKey()+
		iostatAnalyzer.getFileTypeSuffix()+"_"+
		(iostatAnalyzer.isAddHostName()?AbstractLogAnalyzer2.getHostName():"")+
		iostatAnalyzer.getId()+
		"_"+iostatAnalyzer.getCurrentImageCount()+
		(iostatAnalyzer.isAddTimeStamp()?"_"+AbstractLogAnalyzer2.getTimeStamp():"")+
		".png";


		String fileName = absOutDir+File.separator+fileLink;
		
		File pngFile = new File(fileName);
		
		// false truncates any file of the same name; try-with-resources closes the stream even if
		// writing fails.
		try (OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile,false))) {
		
			ChartUtilities.writeBufferedImageAsPNG(ost,img);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return fileLink;
    }
	
	
}
