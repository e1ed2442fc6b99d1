package com.linkedin.performance.loganalysis2;

/**
 * Analyzer of HTTP client connection pool health-check logs: after the host/app field come service,
 * name, id and the fifteen pool fields in HealthcheckLogAnalysisConstants' HTTP_* order, e.g.
 * "3/7/12 9:05:01, INFO, host1/app, svcA, poolA, 1, 2.5, 10, 4, 100, 100, 0, http://h:80, 20, 10, 5, 0, 3, 4, 6, 9".
 */
public class HttpClientConPoolAnalyzer extends HealthcheckLogAnalyzer
{
	/**
	 * Shared by all instances, so each new analyzer gets the next id, starting at 1.
	 */
	private static int counter = 0;

	/**
	 * Groups follow HealthcheckLogAnalysisConstants' HTTP_* positions.
	 */
	protected static final String DEFAULT_PATTERN_0 = TIMESTAMP_PATTERN + "[^,]*" + fields(18);

	private static int nextId()
	{
		// Locks on the shared _synObject, so concurrent constructors never get the same id.
		synchronized(_synObject)
		{
			return ++counter;
		}
	}

	public HttpClientConPoolAnalyzer(LogDataReader reader)
	{
		super(reader, nextId(), HealthcheckLogAnalysisConstants.HTTP_FILETYPE_SUFFIX, DEFAULT_PATTERN_0);
	}

	public static void main(String[] args)
	{
		runMain(args, "httpclientconpool.html", HttpClientConPoolAnalyzer::new, HttpClientConPoolOutputWriter::new);
	}
}
