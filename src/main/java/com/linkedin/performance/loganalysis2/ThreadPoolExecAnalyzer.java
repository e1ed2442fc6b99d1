package com.linkedin.performance.loganalysis2;

/**
 * Analyzer of thread pool executor health-check logs: host/service, then the 24 executor fields in
 * HealthcheckLogAnalysisConstants' TPEXEC_* order, e.g. "3/7/12 9:05:01, INFO, host1/svcA, 2.5, 1, 100, 1,
 * 100, 0, 50, 2, 5, 3, 8, 10, 40, 5, 10, 10, 1, 2, 3, 4, 2.5, 9, 0, 1.2".
 */
public class ThreadPoolExecAnalyzer extends HealthcheckLogAnalyzer
{
	/**
	 * Separate from the other analyzers' counters, so ids start at 1 for each type.
	 */
	private static int counter = 0;

	/**
	 * Groups follow HealthcheckLogAnalysisConstants' TPEXEC_* positions.
	 */
	protected static final String DEFAULT_PATTERN_0 = TIMESTAMP_PATTERN + "([^/,]*)/([^,]*)" + fields(24);

	private static int nextId()
	{
		synchronized(_synObject)
		{
			return ++counter;
		}
	}

	public ThreadPoolExecAnalyzer(LogDataReader reader)
	{
		super(reader, nextId(), HealthcheckLogAnalysisConstants.TPEXEC_FILETYPE_SUFFIX, DEFAULT_PATTERN_0);
	}

	public static void main(String[] args)
	{
		runMain(args, "threadpoolexec.html", ThreadPoolExecAnalyzer::new, ThreadPoolExecOutputWriter::new);
	}
}
