/*
 * Loads a JSON configuration file into a collection of ProcessorFilePatterns using Jackson. A
 * blank path or any read or parse failure yields null instead of an exception.
 */
package com.linkedin.performance.loganalysis2.processor;

import java.io.File;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class FilePatternsConfigReader
{
	private static final Log _LOG = LogFactory.getLog(FilePatternsConfigReader.class);

    public Collection<ProcessorFilePatterns> getPatterns(String configFile)
    {
        // A null, empty or whitespace-only path returns null without touching the file system.
        if ((configFile == null) || (configFile.trim().length() == 0))
        {
            _LOG.info("Configuration file was blank, assuming non-distributed mode");
            return null;
        }

        ObjectMapper mapper = new ObjectMapper();
        Collection<ProcessorFilePatterns> patterns = null;

        try
        {
            // The anonymous TypeReference keeps the generic element type, so Jackson builds
            // ProcessorFilePatterns objects rather than plain maps.
            patterns = mapper.readValue(new File(configFile), new TypeReference<Collection<ProcessorFilePatterns>>(){});
        }
        catch (Exception e)
        {
            if (_LOG.isWarnEnabled())
            {
                // Failures go to the log at warn level only, and the method returns null, so
                // callers must handle null.
                _LOG.warn(e, e);
            }
            return null;
        }

        return patterns;
    }
}
