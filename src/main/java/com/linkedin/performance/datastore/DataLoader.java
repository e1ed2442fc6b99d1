/*
 * Creates a PerfReportData, sets instance, job and build, and only then calls load before
 * returning it.
 */
package com.linkedin.performance.datastore;

public class DataLoader{
	public static PerfReportData loadData(String instance, String job, String build) throws Exception{
		PerfReportData prd = new PerfReportData();
		prd.setInstance(instance);
		prd.setJob(job);
		prd.setBuild(build);
		prd.load();
		return prd;
	}
}
