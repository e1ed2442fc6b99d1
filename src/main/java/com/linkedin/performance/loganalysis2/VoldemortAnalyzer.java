package com.linkedin.performance.loganalysis2;

/**
 * Analyzer of Voldemort client health-check logs: host/service, then all-op throughput, get-all
 * average ms, average op time and exceptions, e.g. "3/7/12 9:05:01, INFO, host1/svcA, 120.5, 3.2, 1.5, 0".
 */
public class VoldemortAnalyzer extends HealthcheckLogAnalyzer
{
	/**
	 * Separate from the other analyzers' counters, so ids start at 1 for this type.
	 */
	private static int counter = 0;

	/**
	 * Groups follow HealthcheckLogAnalysisConstants' VOLDEMORT_* positions.
	 */
	protected static final String DEFAULT_PATTERN_0 = TIMESTAMP_PATTERN + "([^/,]*)/([^,]*)" + fields(4);

	private static int nextId()
	{
		synchronized(_synObject)
		{
			return ++counter;
		}
	}

	public VoldemortAnalyzer(LogDataReader reader)
	{
		super(reader, nextId(), HealthcheckLogAnalysisConstants.VOLDEMORT_FILETYPE_SUFFIX, DEFAULT_PATTERN_0);
	}

	public static void main(String[] args)
	{
		runMain(args, "voldemort.html", VoldemortAnalyzer::new, VoldemortOutputWriter::new);
	}
}
