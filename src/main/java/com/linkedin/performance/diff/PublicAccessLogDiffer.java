/*
 * Sets up one public-access comparison between a current and a baseline input, given either as
 * file or URL strings or as already-loaded DiffData. Both constructors assign an id from a static
 * counter, a StagingDataReader per side, the PA_ settings from DiffConstants, a
 * GenericHtmlOutputWriter and the file patterns; the inherited read, compare and writeTo then do
 * the work.
 */
package com.linkedin.performance.diff;

import java.util.regex.Pattern;

public class PublicAccessLogDiffer extends AbstractLogData  {

	/**
	 * Static, so ids count across all instances in the JVM: the first instance gets 1, the second
	 * 2.
	 */
	protected static int counter = 0;
	
	private static final Pattern fKeyPattern = Pattern.compile("([^/]*_public_access)\\.log");
	/**
	 * Unlike the processor's name pattern, group 1 keeps everything from the file name to the end,
	 * so host1_public_access.log.1 stays whole.
	 */
	private static final Pattern fNamePattern = Pattern.compile("([^/]*_public_access\\.log.*)$");
	
	/**
	 * At least one of current and baseLine must be non-null, else this throws before any state is
	 * set.
	 */
	public PublicAccessLogDiffer(String current, String baseLine) throws Exception{
		if(current == null && baseLine == null){
			throw new Exception("Both current and baseline file/url information can not be null");
		}
		// The increment and setId run together inside the _synObject block.
		synchronized(_synObject){
			counter++;
			setId(counter);
		}

		curr = current;
		base = baseLine;
		
		setBaselineVersionInputReader(new StagingDataReader());
		setCurrentVersionInputReader(new StagingDataReader());
		
		setAddGroupId(DiffConstants.PA_ADD_GROUP_ID);		
		setColumnPositions(DiffConstants.PA_TABLE_PUBLISH);
		setNonComparableColumns(DiffConstants.PA_TABLE_NON_COMPARABLE);
		setTableRowKeys(DiffConstants.PA_TABLE_ROW_KEYS);
		setTablesToBeProcessed(DiffConstants.PA_TABLES_TO_BE_PROCESSED);

	
		setOutputWriter(new GenericHtmlOutputWriter());
		setCommonHeaderMap(DiffConstants.PA_COMMON_HEADER_MAP);
		setNonCommonHeaderMap(DiffConstants.PA_NON_COMMON_HEADER_MAP);
		setCommonSortColumns(DiffConstants.PA_COMMON_SORT_COLUMNS);
		setNonCommonSortColumns(DiffConstants.PA_NON_COMMON_SORT_COLUMNS);
		
		
		setFileKeyExtractPattern(fKeyPattern);
		setFileNameExtractPattern(fNamePattern);
		setDataType(DATA_TYPE_PUBLIC_ACCESS);
		setRemoveStringFromFileName("_public_access");
	}
	
	/**
	 * Compares data that has already been loaded.
	 * @param current
	 * @param baseLine
	 * @throws Exception
	 */
	public PublicAccessLogDiffer(DiffData current, DiffData baseLine) throws Exception{
		if(current == null && baseLine == null){
			throw new Exception("Both current and baseline data can not be null");
		}
		synchronized(_synObject){
			counter++;
			setId(counter);
		}
		
		// Passes the loaded data in place of the curr and base strings the other constructor sets.
		setPresetData(current, baseLine);
		setBaselineVersionInputReader(new StagingDataReader());
		setCurrentVersionInputReader(new StagingDataReader());
		setAddGroupId(DiffConstants.PA_ADD_GROUP_ID);		
		setColumnPositions(DiffConstants.PA_TABLE_PUBLISH);
		setNonComparableColumns(DiffConstants.PA_TABLE_NON_COMPARABLE);
		setTableRowKeys(DiffConstants.PA_TABLE_ROW_KEYS);
		setTablesToBeProcessed(DiffConstants.PA_TABLES_TO_BE_PROCESSED);

	
		setOutputWriter(new GenericHtmlOutputWriter());
		setCommonHeaderMap(DiffConstants.PA_COMMON_HEADER_MAP);
		setNonCommonHeaderMap(DiffConstants.PA_NON_COMMON_HEADER_MAP);
		setCommonSortColumns(DiffConstants.PA_COMMON_SORT_COLUMNS);
		setNonCommonSortColumns(DiffConstants.PA_NON_COMMON_SORT_COLUMNS);
		
		
		
		setFileKeyExtractPattern(fKeyPattern);
		setFileNameExtractPattern(fNamePattern);
		setDataType(DATA_TYPE_PUBLIC_ACCESS);
		setRemoveStringFromFileName("_public_access");
	}
	
	
	/**
	 * Demo run on two fixed URLs: output folder and version labels are set before read, compare
	 * and writeTo.
	 */
	public static void main(String[] args) {
		String c = "http://ci.example/view/-Perf%20Regression%20Beta-/job/PERFC_TopPages_Staging_Beta/55/artifact/perf/publish/Top_pages/logs_stats/html/access_logs/auth_pa_154_20100518_012002.export";
		String b = "http://ci.example/view/-Perf%20Regression%20Beta-/job/PERFC_TopPages_Staging_Beta/54/artifact/perf/publish/Top_pages/logs_stats/html/access_logs/auth_pa_155_20100517_074802.export";
		
		try{
			PublicAccessLogDiffer pal = new PublicAccessLogDiffer(c, b);
			pal.setOutputFolder("/Users/example/demo1");
			pal.setBaselineVersion("BR_REL_1018");
			pal.setCurrentVersion("BR_REL_1020");
			
			pal.read();
			pal.compare();
			
			pal.writeTo();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
