/*
 * Sets up one engine public-access comparison between a current input and a baseline input, with
 * reading, comparing and writing done by the inherited AbstractLogData. Both constructors apply
 * the same engine table, column, header, sort and pattern settings. They differ only in whether
 * the inputs arrive as locations or as already-loaded DiffData. Each instance takes a sequential
 * id from a class-wide counter.
 */
package com.linkedin.performance.diff;

import java.util.regex.Pattern;

public class EngineAccessLogDiffer extends AbstractLogData {
	
	/**
	 * This counter is declared in this class, so it counts only EngineAccessLogDiffer instances;
	 * GcLogDiffer keeps its own.
	 */
	protected static int counter = 0;
	private static final Pattern fKeyPattern = Pattern.compile("([^/]*_public_access[^/]*)\\.log");
	private static final Pattern fNamePattern = Pattern.compile("([^/]*_public_access[^/]*\\.log.*)$");
	
	public EngineAccessLogDiffer(String current, String baseLine) throws Exception{
		
		// At least one side must be given. One null side is allowed and gives a current-only or
		// baseline-only comparison.
		if (current == null && baseLine == null) throw new Exception("Both current and baseline file/url information can not be null");		
		
		// The increment and id assignment happen under the inherited lock, so instances built on
		// different threads get distinct ids. The first instance gets 1.
		synchronized(_synObject){
			counter++;
			this.setId(counter);
		}	 
		
		// The locations are stored as given; staging readers are set for both sides just below.
		curr = current;
		base = baseLine;
		
		setBaselineVersionInputReader(new StagingDataReader());
		setCurrentVersionInputReader(new StagingDataReader());
		this.setAddGroupId(DiffConstants.ENGINE_ADD_GROUP_ID);

		this.setColumnPositions(DiffConstants.ENGINE_TABLE_PUBLISH);
		this.setNonComparableColumns(DiffConstants.ENGINE_TABLE_NON_COMPARABLE);
		this.setTableRowKeys(DiffConstants.ENGINE_TABLE_ROW_KEYS);
		this.setTablesToBeProcessed(DiffConstants.ENGINE_TABLES_TO_BE_PROCESSED);

		this.setOutputWriter(new GenericHtmlOutputWriter());

		this.setCommonHeaderMap(DiffConstants.ENGINE_COMMON_HEADER_MAP);
		this.setNonCommonHeaderMap(DiffConstants.ENGINE_NON_COMMON_HEADER_MAP);

		this.setCommonSortColumns(DiffConstants.ENGINE_COMMON_SORT_COLUMNS);
		this.setNonCommonSortColumns(DiffConstants.ENGINE_NON_COMMON_SORT_COLUMNS);
		this.setFileKeyExtractPattern(fKeyPattern);
		this.setFileNameExtractPattern(fNamePattern);
		this.setDataType("pa");
		this.setRemoveStringFromFileName("_public_access");
		
	}

	public EngineAccessLogDiffer(DiffData current, DiffData baseLine) throws Exception{
		
		if (current == null && baseLine == null) throw new Exception("Both current and baseline data can not be null");		
		
		synchronized(_synObject){
			counter++;
			this.setId(counter);
		}	
		
		// Preset data takes the place of the curr and base locations that the other constructor
		// stores.
		this.setPresetData(current, baseLine);
		
		this.setBaselineVersionInputReader(new StagingDataReader());
		this.setCurrentVersionInputReader(new StagingDataReader());
		
		this.setAddGroupId(DiffConstants.ENGINE_ADD_GROUP_ID);

		this.setColumnPositions(DiffConstants.ENGINE_TABLE_PUBLISH);
		this.setNonComparableColumns(DiffConstants.ENGINE_TABLE_NON_COMPARABLE);
		this.setTableRowKeys(DiffConstants.ENGINE_TABLE_ROW_KEYS);
		this.setTablesToBeProcessed(DiffConstants.ENGINE_TABLES_TO_BE_PROCESSED);

		this.setOutputWriter(new GenericHtmlOutputWriter());

		this.setCommonHeaderMap(DiffConstants.ENGINE_COMMON_HEADER_MAP);
		this.setNonCommonHeaderMap(DiffConstants.ENGINE_NON_COMMON_HEADER_MAP);

		this.setCommonSortColumns(DiffConstants.ENGINE_COMMON_SORT_COLUMNS);
		this.setNonCommonSortColumns(DiffConstants.ENGINE_NON_COMMON_SORT_COLUMNS);
		this.setFileKeyExtractPattern(fKeyPattern);
		this.setFileNameExtractPattern(fNamePattern);
		this.setDataType("pa");
		this.setRemoveStringFromFileName("_public_access");	
		
	}	
	
	/**
	 * Runs one comparison between two fixed export locations and writes to a fixed local folder,
	 * calling read, compare and writeTo in that order.
	 */
	public static void main(String [] args) {
		
		
		try {
			String c = "http://ci.example/view/-Perf%20Regression%20Beta-/job/PERFC_TopPages_Staging_Beta/43/artifact/perf/publish/Top_pages/logs_stats/html/access_logs/engine_pa_7_20100513_170306.export";	
			String b = "http://ci.example/view/-Perf%20Regression%20Beta-/job/PERFC_TopPages_Staging_Beta/27/artifact/perf/publish/Top_pages/logs_stats/html/access_logs/engine_pa_10_20100503_170503.export";
			
			EngineAccessLogDiffer pal = new EngineAccessLogDiffer(c,b);
			pal.setOutputFolder("/Users/tester/demo1");
			
			pal.read();
			pal.compare();
			pal.writeTo();
			
		}catch (Exception e){
			e.printStackTrace();
		}
	}	
	
	
}
