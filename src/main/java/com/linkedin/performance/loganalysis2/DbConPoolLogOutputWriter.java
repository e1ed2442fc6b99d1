/*
 * Turns parsed connection-pool records into one summary table of per-pool statistics. The
 * constructor registers a single TableDetails under the summary name. process walks the configured
 * tables, groups records by the table's grouping columns and collects per-group time series under
 * short code keys. It then appends one statistics row per group and writes every table as one HTML
 * page to the analyzer's output file. A record whose timestamp already appears in its group is
 * skipped entirely.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.performance.loadgenerator.PerformanceManager;
import com.linkedin.performance.ui.PerfTablePage;
import com.linkedin.performance.ui.PerfUITable;
import com.linkedin.util.GenericStatisticsUtil;
import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbConPoolLogOutputWriter extends AbstractLogOutputWriter
{

	/**
	 * These codes are keys into GenericLogDataHolder series. TIMESTAMP holds dates and the rest
	 * hold doubles; ERROR holds parsed column 5.
	 */
	public static final String TIMESTAMP = "TS";
	public static final String POOL_NAME = "PL";
	public static final String COUNT = "CT";
	public static final String AVG_WAIT_TIME = "AWT";
	public static final String ERROR = "MC";
	public static final String MAX_CONCURRENCY = "MNC";
	public static final String MAX_NUM_CONNECTIONS = "MNT";
	public static final String NUM_CALLS = "NC";
	public static final String NUM_CHECKED_OUT_CONNECTIONS = "OU";
	public static final String NUM_CONNECTIONS_IN_POOL = "PO";
	public static final String QUEUE_SIZE = "QS";
	public static final String TOTAL_REQUESTS = "TR";	
	
	public DbConPoolLogOutputWriter(LogAnalyzer analyzer, LogParsedData pData)
	{   
		super();
		
		setLogAnalyzer(analyzer);
		
		setLogParsedData(pData);
		
		LogOutputConfiguration conf = new LogOutputConfigurationImpl();
		
		{
			// process builds rows by position: grouping key values first, then a count and then
			// the statistics. That order has to line up with DBCONPOOL_COLUMNS_SUMMARY for headers
			// to label the right values.
			TableDetails summary = new TableDetails();
			summary.setName("DATABASE CONNECTION POOL ANALYSIS SUMMARY");
			summary.setGrouping(true);
			summary.setAddGroupId(true);
			summary.setGroupingDetails(HealthcheckLogAnalysisConstants.DBCONPOOL_GROUPING_DETAILS);
			summary.setCheckMinimumNumberOfDataToPlot(false);
			summary.setCollapsible(true);
			summary.setSortable(true);
			summary.setColumnNames(HealthcheckLogAnalysisConstants.DBCONPOOL_COLUMNS_SUMMARY);
			summary.setGraphTypes(HealthcheckLogAnalysisConstants.DBCONPOOL_SUMMARY_GRAPH);
			
			summary.setPlotGraphs(false);
			summary.setPlotGraphsPerRow(true);
			summary.setNumberOfGraphsPerRow(2);			
			summary.setImageCollapsed(false);
			summary.setProcessSummary(true);
			summary.setHeight(300);
			summary.setWidth(850);
			summary.setDefaultSortColumn(12);
			// The key must equal, ignoring case, the name tested in process; otherwise the table
			// is skipped and no rows are built.
			conf.addTableDetails("DATABASE CONNECTION POOL ANALYSIS SUMMARY", summary);
		}		
		
		
		
		
		setLogOutputConfiguration(conf);		
	}
	
	
	@SuppressWarnings("unchecked")
	public void process() throws Exception
	{
		// Start time for the total processing time printed near the end.
		long time1 = System.currentTimeMillis();
		
		List<PerfUITable> list = new ArrayList<PerfUITable>();
		
				
		DbConPoolLogAnalyzer pa = (DbConPoolLogAnalyzer)getLogAnalyzer();
		
		LogParsedData dat = getLogParsedData();
		
		LogOutputConfiguration conf = getLogOutputConfiguration();
		
		
		int dataSize = dat.getNumberOfData();		
		
		
		// Creates the images folder if absent. Any exception here is caught and ignored, so
		// processing continues either way.
		try
		{
			String absIm = pa.getAbsImagesFolder();
			
			File af = new File(absIm);
			
			if(!af.exists())
			{
				af.mkdirs();
			}
		}
		catch(Exception e){}
		
		
		
		String imgFolder = pa.getImagesFolderForOutput();
		if(!StringParseUtility.isEmptyOrNull(imgFolder)) imgFolder = imgFolder + File.separator;
		else imgFolder = "";
		
		
		pa.getOutputDir();
		
		GenericLogDataHolder holder = null;
		
		LogParsedDataElement elem =  null;
		
		pa.getId();
		
		String[] tabs;
		
		tabs = conf.getAllTableNames();
		for(int i=0;i<tabs.length;i++)
		{
			String tName = tabs[i];
			
			// Details are fetched by index while the name comes from tabs[i], so this relies on
			// both calls using the same table order.
			TableDetails det = conf.getTableDetails(i) ;
			
			if(det==null) continue;
			
			
			if( "DATABASE CONNECTION POOL ANALYSIS SUMMARY".equalsIgnoreCase( tName ) )
			{
				Map<LogDataKey2, GenericLogDataHolder> pData = new HashMap<LogDataKey2, GenericLogDataHolder>();
				
				List<Integer> colGroups = det.getGroupingDetails();
				
				// Records are numbered from 1, so getData is called with j+1 for j from 0 to
				// dataSize-1.
				for(int j=0;j<dataSize;j++)
				{
					elem = dat.getData(j+1);
					
					List<String> keyList = new ArrayList<String>();
					// The group key is the list of values at the configured grouping columns. For
					// example, if they were columns 2 and 3, lines with equal service and pool
					// name would share one holder.
					for(Integer indKey : colGroups)
					{
						keyList.add( elem.getDataAtPosition( indKey.intValue() ) );
					}
										
					LogDataKey2 lKey = new LogDataKey2(keyList);
					
					// Column 0 is passed through transFormDate and then parsed with the analyzer's
					// date format.
					Date dt = pa.parseDate( pa.transFormDate( elem.getDataAtPosition(0) ) );		
					
					
					// Columns 4 to 11 must hold values Double.parseDouble accepts. A
					// NumberFormatException is not caught in process and ends it before the page
					// is written.
					double avgWaitTime = Double.parseDouble(elem.getDataAtPosition(4));
					double errors = Double.parseDouble( elem.getDataAtPosition(5) );
					double maxConcurrency = Double.parseDouble( elem.getDataAtPosition(6) );
					double maxConnections = Double.parseDouble( elem.getDataAtPosition(7) );
					double numCalls = Double.parseDouble( elem.getDataAtPosition(8) );
					double numCheckedOutCons = Double.parseDouble( elem.getDataAtPosition(9) );
					double numConsInPool = Double.parseDouble( elem.getDataAtPosition(10) );
					double queueSize = Double.parseDouble( elem.getDataAtPosition(11) );
					
					
					if( pData.containsKey(lKey) )
					{
						holder = pData.get( lKey);
						
						// Only a first-seen timestamp adds data, and all eight series get a value
						// together, so they stay index-aligned. Two lines at the same second for
						// one pool count once.
						if( !holder.getMultiValueDateData(TIMESTAMP).contains(dt) )
						{	
							holder.addMultiValueDateData(TIMESTAMP, dt);							
							holder.addMultiValueData( AVG_WAIT_TIME , avgWaitTime);
							holder.addMultiValueData( ERROR , errors);
							holder.addMultiValueData( MAX_CONCURRENCY , maxConcurrency);
							holder.addMultiValueData( MAX_NUM_CONNECTIONS , maxConnections);
							holder.addMultiValueData( NUM_CALLS , numCalls);
							holder.addMultiValueData( NUM_CHECKED_OUT_CONNECTIONS , numCheckedOutCons);
							holder.addMultiValueData( NUM_CONNECTIONS_IN_POOL , numConsInPool);
							holder.addMultiValueData( QUEUE_SIZE , queueSize);
							
						}
					}
					else
					{
						// The first record for a key starts a new holder with one value in every
						// series.
						holder = new GenericLogDataHolder();
						
						holder.addMultiValueDateData(TIMESTAMP, dt);						
						holder.addMultiValueData( AVG_WAIT_TIME , avgWaitTime);
						holder.addMultiValueData( ERROR , errors);
						holder.addMultiValueData( MAX_CONCURRENCY , maxConcurrency);
						holder.addMultiValueData( MAX_NUM_CONNECTIONS , maxConnections);
						holder.addMultiValueData( NUM_CALLS , numCalls);
						holder.addMultiValueData( NUM_CHECKED_OUT_CONNECTIONS , numCheckedOutCons);
						holder.addMultiValueData( NUM_CONNECTIONS_IN_POOL , numConsInPool);
						holder.addMultiValueData( QUEUE_SIZE , queueSize);
						
						pData.put(lKey, holder);
					}
					
				}
				
				// Rows come out in HashMap order, which is not defined; the table is marked
				// sortable.
				for(LogDataKey2 key : pData.keySet())
				{
					holder = pData.get(key);
					
					RowDetails row = new RowDetails();					
					
					List<String> rowData = new ArrayList<String>();
					
					List<String> keyElems = key.getDataList();
					for(String str : keyElems)
					{	
						rowData.add(str);
					}
					
					// The count is the number of distinct timestamps seen for the group.
					rowData.add( holder.getMultiValueDateData(TIMESTAMP).size()+"" );
					
					
					
					GenericStatisticsUtil avtime = holder.getGenericStatisticsUtil(AVG_WAIT_TIME);
					rowData.add( ""+PerformanceManager.truncateNumberToThreeDigits( avtime.getMean() ));
					rowData.add( ""+PerformanceManager.truncateNumberToThreeDigits( avtime.getMax() ));
					// Mean, max and 95th percentile of average wait time, each truncated by
					// truncateNumberToThreeDigits.
					rowData.add( ""+PerformanceManager.truncateNumberToThreeDigits( avtime.getNthPercentile(95) ));
					
					
					
					GenericStatisticsUtil maxconcurrency = holder.getGenericStatisticsUtil(MAX_CONCURRENCY);
					rowData.add(""+ PerformanceManager.truncateNumberToThreeDigits( maxconcurrency.getMean() ));
					rowData.add(""+ PerformanceManager.truncateNumberToThreeDigits( maxconcurrency.getMedian() ));
					rowData.add(""+ PerformanceManager.truncateNumberToThreeDigits( maxconcurrency.getMax() ));
					
					
					
					GenericStatisticsUtil maxconnections = holder.getGenericStatisticsUtil(MAX_NUM_CONNECTIONS);
					rowData.add(""+ PerformanceManager.truncateNumberToThreeDigits( maxconnections.getMax() ));
					
					// Peak concurrency divided by peak max connections, both taken over the whole
					// group; 30 over 40 gives 0.75. With a zero denominator, double division
					// yields Infinity or NaN rather than throwing.
					rowData.add(""+ PerformanceManager.truncateNumberToThreeDigits(  maxconcurrency.getMax()/maxconnections.getMax() ));					
					
					// Taken from the holder's boundary difference over the call-count series, not
					// from a statistic like the other columns.
					rowData.add(""+ PerformanceManager.truncateNumberToThreeDigits(holder.getMultiValueDataBoundaryDifference( NUM_CALLS )));
					
					GenericStatisticsUtil numout = holder.getGenericStatisticsUtil(NUM_CHECKED_OUT_CONNECTIONS);
					rowData.add(""+ PerformanceManager.truncateNumberToThreeDigits( numout.getMean() ));
					rowData.add(""+ PerformanceManager.truncateNumberToThreeDigits(  numout.getMax() ));
					
					
					
					GenericStatisticsUtil numinpool = holder.getGenericStatisticsUtil(NUM_CONNECTIONS_IN_POOL);
					rowData.add(""+ PerformanceManager.truncateNumberToThreeDigits(  numinpool.getMax() ));
					
					
					GenericStatisticsUtil queuesize = holder.getGenericStatisticsUtil(QUEUE_SIZE);
					rowData.add(""+ PerformanceManager.truncateNumberToThreeDigits(  queuesize.getMean() ));
					rowData.add(""+ PerformanceManager.truncateNumberToThreeDigits(  queuesize.getMax() ));	
					
					
					
					GenericStatisticsUtil error = holder.getGenericStatisticsUtil(ERROR);
					rowData.add(""+ PerformanceManager.truncateNumberToThreeDigits(  error.getMax() ));					
					
					
					row.setData(rowData);					
					det.addRow(row);
					
				}
				
				// The UI table is taken only after every group's row has been added.
				PerfUITable sTab =  det.getPerfUITable();
				
				if(pa.isCsvEnabled())
				{
					try
					{
						// A CSV export failure is printed and does not stop the HTML page.
						addCsvData(det.getTableCsvExportData());
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
				list.add(sTab);
				det = null;
				
				
				
				
				// Once the table has been extracted, the details for this index are released from
				// the configuration.
				conf.destroyDetails(i);
				
			}
            
        }				
		
		System.out.println("Total Processing time taken : "+(System.currentTimeMillis()-time1));
		
		// All collected tables go into one page, written to the analyzer's absolute output file
		// name.
		PerfTablePage ptp = new PerfTablePage();
		ptp.addTable(list);		
		String oFile = pa.getAbsOutputFileName();
		ptp.writeTo(oFile);		
		
	}	
			
	
}
