/*
 * Sets up one GC log comparison between a current input and a baseline input, with the reading,
 * comparing and writing inherited from AbstractLogData. The two constructors apply identical GC
 * table, header, sort and pattern settings. One takes input locations and the other takes
 * preloaded DiffData. getOutputFileName supplies a default output name built from the data type
 * and the per-class instance id.
 */
package com.linkedin.performance.diff;

import java.util.regex.Pattern;

public class GcLogDiffer extends AbstractLogData {
	
	/**
	 * This counter is separate from EngineAccessLogDiffer's own counter, so GC ids start at 1 on
	 * their own.
	 */
	protected static int counter = 0;
	private static final Pattern fKeyPattern = Pattern.compile("([^/]*/gc\\.log.*)$");
	private static final Pattern fNamePattern = Pattern.compile("([^/]*/gc\\.log.*)$");
	
	public GcLogDiffer(String current, String baseLine) throws Exception{
		
		// At least one side is required. A single null side gives a one-sided comparison.
		if (current == null && baseLine == null) throw new Exception("Both current and baseline file/url information can not be null");		
		
		// The increment runs under the inherited lock, so concurrently built instances never share
		// an id.
		synchronized(_synObject){
			counter++;
			this.setId(counter);
		}	 
		
		// The locations are stored as given; staging readers are set for both sides below.
		curr = current;
		base = baseLine;
		
		setBaselineVersionInputReader(new StagingDataReader());
		setCurrentVersionInputReader(new StagingDataReader());
		this.setAddGroupId(DiffConstants.GC_ADD_GROUP_ID);

		this.setColumnPositions(DiffConstants.GC_TABLE_PUBLISH);
		this.setNonComparableColumns(DiffConstants.GC_TABLE_NON_COMPARABLE);
		this.setTableRowKeys(DiffConstants.GC_TABLE_ROW_KEYS);
		this.setTablesToBeProcessed(DiffConstants.GC_TABLES_TO_BE_PROCESSED);

		this.setOutputWriter(new GenericHtmlOutputWriter());

		this.setCommonHeaderMap(DiffConstants.GC_COMMON_HEADER_MAP);
		this.setNonCommonHeaderMap(DiffConstants.GC_NON_COMMON_HEADER_MAP);

		this.setCommonSortColumns(DiffConstants.GC_COMMON_SORT_COLUMNS);
		this.setNonCommonSortColumns(DiffConstants.GC_NON_COMMON_SORT_COLUMNS);
		this.setFileKeyExtractPattern(fKeyPattern);
		this.setFileNameExtractPattern(fNamePattern);
		this.setDataType(DATA_TYPE_GC);
		
	}

	public GcLogDiffer(DiffData current, DiffData baseLine) throws Exception{
		
		if (current == null && baseLine == null) throw new Exception("Both current and baseline data can not be null");		
		
		synchronized(_synObject){
			counter++;
			this.setId(counter);
		}	
		
		// The preset data replaces the curr and base locations that the other constructor stores.
		this.setPresetData(current, baseLine);
		
		this.setBaselineVersionInputReader(new StagingDataReader());
		this.setCurrentVersionInputReader(new StagingDataReader());
		
		this.setAddGroupId(DiffConstants.GC_ADD_GROUP_ID);

		this.setColumnPositions(DiffConstants.GC_TABLE_PUBLISH);
		this.setNonComparableColumns(DiffConstants.GC_TABLE_NON_COMPARABLE);
		this.setTableRowKeys(DiffConstants.GC_TABLE_ROW_KEYS);
		this.setTablesToBeProcessed(DiffConstants.GC_TABLES_TO_BE_PROCESSED);

		this.setOutputWriter(new GenericHtmlOutputWriter());

		this.setCommonHeaderMap(DiffConstants.GC_COMMON_HEADER_MAP);
		this.setNonCommonHeaderMap(DiffConstants.GC_NON_COMMON_HEADER_MAP);

		this.setCommonSortColumns(DiffConstants.GC_COMMON_SORT_COLUMNS);
		this.setNonCommonSortColumns(DiffConstants.GC_NON_COMMON_SORT_COLUMNS);
		this.setFileKeyExtractPattern(fKeyPattern);
		this.setFileNameExtractPattern(fNamePattern);
		this.setDataType(DATA_TYPE_GC);
		
	}	
	
	@Override
	public String getOutputFileName(){
		// With no explicit name, one is built from the data type and id. For id 3 with timestamps
		// off the result is "gc_diff_" + data type + "_3.html". With timestamps on, "_" plus
		// LogData.TIME_STAMP goes just before ".html".
		if(outputFileName == null){
			String tKey = "gc";
			return tKey + "_diff_" + getDataType() + "_" + getId() + (isAddTimeStamp() ? "_" + LogData.TIME_STAMP : "") + ".html"; 
		}
		
		return outputFileName;
	}
	
	/**
	 * Runs a single comparison between two fixed export locations with fixed version labels,
	 * calling read, compare and writeTo in that order.
	 */
	public static void main(String [] args) {
		
		
		try {
			String c = "http://ci.example/view/-Perf%20Regression%20Beta-/job/PERFC_TopPages_Staging_Beta/58/artifact/perf/publish/Top_pages/logs_stats/html/gc_logs/gc_12_20100519_011144.export";
			String b = "http://ci.example/view/-Perf%20Regression%20Beta-/job/PERFC_TopPages_Staging_Beta/32/artifact/perf/publish/Top_pages/logs_stats/html/gc_logs/gc_11_20100506_011013.export";
			
			GcLogDiffer pal = new GcLogDiffer(c,b);
			pal.setOutputFolder("/Users/tester/demo1");
			pal.setBaselineVersion("BR_REL_1018");
			pal.setCurrentVersion("BR_REL_1020");
			
			pal.read();
			pal.compare();
			pal.writeTo();
			
		}catch (Exception e){
			e.printStackTrace();
		}
	}	
	
	
}
