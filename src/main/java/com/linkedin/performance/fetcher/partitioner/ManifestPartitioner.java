/*
 * Reads a pre and a post manifest, works out which files need fetching, and writes per-node
 * manifests that share the files among nodes by byte size. main parses the options, runs
 * LogFetchInformation over a LogFetcher2 to get the files to download with their byte ranges, then
 * for each processor filter from the patterns config groups the admitted files by URL host and
 * hands the groups to a ReorderingPartitioner over the node names given as trailing arguments. For
 * every node it writes a pre and a post manifest under outputDir/node, each headed by the first
 * line of the matching input manifest. Files that no filter admits go to a single master node as
 * the non-parallel manifests.
 */
package com.linkedin.performance.fetcher.partitioner;

import com.linkedin.performance.fetcher.FetchDirectoryDiffInformation;
import com.linkedin.performance.fetcher.FetchDirectoryInformation;
import com.linkedin.performance.fetcher.LogFetchInformation;
import com.linkedin.performance.fetcher.LogFetcher2;
import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.performance.loganalysis2.processor.FilePatternsConfigReader;
import com.linkedin.performance.loganalysis2.processor.ProcessorFilePatterns;
import com.linkedin.util.FileInformation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Partition job logs into equal size by file sizes instead of by name
 * @see LogFetcher2
 */
public class ManifestPartitioner
{
  private static final Log LOG = LogFactory.getLog(ManifestPartitioner.class);

  /**
   * Used both as command-line option names and as the .pre/.post suffixes of the written manifest
   * names.
   */
  private static String PRE = "pre";
  private static String POST = "post";
  private static String PATTERNS = "patterns";
  private static String OUTPUT = "output";
  /**
   * Line prefixes of the manifest format written by writeNodeSpecificManifest; a file line reads
   * FILE:: url :: size :: lastUpdated.
   */
  private static String FILE = "FILE:: ";
  private static String TYPE = "TYPE:: ";
  private static String BASEURL = "BASEURL:: ";
  /**
   * Processor name for the master node's manifests, giving non-parallel.pre.manifest and
   * non-parallel.post.manifest.
   */
  private static String NON_PARALLEL = "non-parallel";
  private static String SEPARATOR = " :: ";

  public static void main(String[] args) throws Throwable
  {
    String usageInfo = "Options";
    Options options = new Options();
    // All four options take a value and are required, so a missing one makes parse fail, print
    // help and exit with status 1.
    options.addOption(createOption(PRE, "Pre-manifest file name", true));
    options.addOption(createOption(POST, "Post-manifest file name", true));
    options.addOption(createOption(PATTERNS, "Pattern configuration file name", true));
    options.addOption(createOption(OUTPUT, "Output directory", true));
    // Flag without a value; when present, filterByTime becomes false for both the fetcher and lfi.
    options.addOption("nft", false, "Dont filter by time stamp");

    CommandLine cmd = null;
    CommandLineParser parser = new PosixParser();

    try
    {
      cmd = parser.parse(options, args);
    }
    catch (ParseException e)
    {
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(usageInfo, options);
      System.exit(1);
    }

    String preManifestFileName = getStringOption(PRE, cmd);
    String postManifestFileName = getStringOption(POST, cmd);
    String patternsConfigFile = getStringOption(PATTERNS, cmd);
    String outputDirectoryName = getStringOption(OUTPUT, cmd);
    boolean filterByTime = true;
    if (cmd.hasOption("nft"))
    {
      filterByTime = false;
    }

    if (!new File(patternsConfigFile).exists())
    {
      throw new Exception(patternsConfigFile + " does not exist");
    }

    // Remaining non-option arguments are the node names that share the work; with none,
    // partitionByService returns an empty map and no per-processor manifests are written.
    List<String> nodes = cmd.getArgList();

    long start = System.currentTimeMillis();
    LOG.info("Manifest partitioning starting");
    LogFetcher2 fetcher = new LogFetcher2(preManifestFileName, postManifestFileName, 10, "/tmp", filterByTime);
    LogFetchInformation lfi = new LogFetchInformation(preManifestFileName, postManifestFileName);
    lfi.setFilterByLastUpdated(filterByTime);
    lfi.process(fetcher);
    LOG.info("LogFetchInformation processing complete, starting filtering");

    List<StringFilterCondition> filters = getProcessorFilters(patternsConfigFile);
    // The first line of each input manifest becomes the header of every manifest written from it.
    String preFirstLine = getFirstLine(preManifestFileName);
    String postFirstLine = getFirstLine(postManifestFileName);
    for (StringFilterCondition filter : filters)
    {
      // Each filter is partitioned on its own, so a file admitted by several filters appears in
      // several processors' manifests, possibly on different nodes.
      Map<String, Work> partitions = partitionManifest(lfi.getDownloadInformation(), filter, nodes);
      for (String node : partitions.keySet())
      {
        // Copied into a set, so duplicate URLs collapse and the written order no longer follows
        // the partition's order.
        Set<String> files = new HashSet<String>(partitions.get(node).getResources());
        String processorName = filter.getName();
        String preFilename = processorName + "." + PRE;
        String postFilename = processorName + "." + POST;
        // The same file set is written against the pre and the post directory data, giving
        // processorName.pre.manifest and processorName.post.manifest under outputDir/node.
        writeNodeSpecificManifest(outputDirectoryName, node, preFilename, preFirstLine, files, lfi.getPreData());
        writeNodeSpecificManifest(outputDirectoryName, node, postFilename, postFirstLine, files, lfi.getPostData());
      }
    }

    LOG.info("Filtered partitions complete, starting master node");
    String node = "master";
    // master gets every file that no filter admits, as one Work with no balancing.
    Map<String, Work> nonParallelWork = partitionManifestForNonParallel(lfi.getDownloadInformation(), filters, node);
    Set<String> files = new HashSet<String>(nonParallelWork.get(node).getResources());
    String preFilename = NON_PARALLEL + "." + PRE;
    String postFilename = NON_PARALLEL + "." + POST;
    writeNodeSpecificManifest(outputDirectoryName, node, preFilename, preFirstLine, files, lfi.getPreData());
    writeNodeSpecificManifest(outputDirectoryName, node, postFilename, postFirstLine, files, lfi.getPostData());

    LOG.info("Manifest partitioning took " + (System.currentTimeMillis() - start) + " ms");
  }

  /**
   * Collects the download entries that pass filter, turns each into a Split sized by its byte
   * range, groups them per URL host, and lets ReorderingPartitioner place the groups largest
   * first, each onto the currently least loaded node.
   */
  private static Map<String, Work> partitionManifest(List<FetchDirectoryDiffInformation> fetchDirectoryDiffInformationList,
                                                    StringFilterCondition filter,
                                                    List<String> nodes) throws Exception
  {
    Map<String, ServiceSplit> serviceSplits = new HashMap<String, ServiceSplit>();
    for (FetchDirectoryDiffInformation fddi : fetchDirectoryDiffInformationList)
    {
      for (Map.Entry<String, String> entry : fddi.getFilesToBeDownloaded().entrySet())
      {
        String fileUrl = entry.getKey();
        if (filterByName(fileUrl, filter))
        {
          // The value holds two comma-separated longs, a start and an end; for 100,4196 the size
          // is 4096. Any other form throws and ends the run.
          String[] sizeRangeString = entry.getValue().split(",");
          long[] sizeRange = {Long.parseLong(sizeRangeString[0]), Long.parseLong(sizeRangeString[1])};
          long size = sizeRange[1] - sizeRange[0];
          Split split = new Split(entry.getKey(), size);

          // A key that is not a valid URL throws MalformedURLException, which ends the run.
          URL url = new URL(fileUrl);
          // The filter name is the same for every entry in this call, so grouping is in effect by
          // host: all files of one host form one ServiceSplit and land on a single node.
          String key = url.getHost() + filter.getName();
          ServiceSplit serviceSplit = serviceSplits.get(key);
          if (serviceSplit == null)
          {
            serviceSplit = new ServiceSplit();
            serviceSplits.put(key, serviceSplit);
          }
          serviceSplit.add(split);
        }
      }
    }

    List<ServiceSplit> serviceList = new ArrayList<ServiceSplit>();
    serviceList.addAll(serviceSplits.values());
    Partitioner partitioner = new ReorderingPartitioner();
    Map<String, Work> nodeWorkMap = partitioner.partitionByService(serviceList, nodes);
    debugSizes(nodeWorkMap);
    return nodeWorkMap;

  }

  /**
   * Logs each node's total in whole megabytes, with node names in sorted order; integer division
   * rounds down, so 3,000,000 bytes shows as 2 MB.
   */
  private static void debugSizes(Map<String, Work> nodeWorkMap)
  {
    if (LOG.isInfoEnabled())
    {
      for (Map.Entry<String, Work> nodeWork : new TreeMap<String, Work>(nodeWorkMap).entrySet())
      {
        LOG.info(nodeWork.getKey() + " has " + nodeWork.getValue().getSize() / 1024 / 1024 + " MB over " + nodeWork.getValue().getResources().size() + " files");
      }
    }
  }

  /**
   * Builds the master node's Work from the entries that no filter admits; sizes are derived from
   * the byte range as in partitionManifest.
   */
  private static Map<String, Work> partitionManifestForNonParallel(List<FetchDirectoryDiffInformation> fetchDirectoryDiffInformationList,
                                                    List<StringFilterCondition> filters,
                                                    String node) throws Exception
  {
    Work filesToBeProcessed = new Work();
    for (FetchDirectoryDiffInformation fddi : fetchDirectoryDiffInformationList)
    {
      for (Map.Entry<String, String> entry : fddi.getFilesToBeDownloaded().entrySet())
      {
        String fileUrl = entry.getKey();
        // Inverse of the list form of filterByName: keeps files for which every filter reports
        // isFilterable, or whose check threw.
        if (!filterByName(fileUrl, filters))
        {
          String[] sizeRangeString = entry.getValue().split(",");
          long[] sizeRange = {Long.parseLong(sizeRangeString[0]), Long.parseLong(sizeRangeString[1])};
          long size = sizeRange[1] - sizeRange[0];
          Split split = new Split(fileUrl, size);
          filesToBeProcessed.add(split);
        }
      }
    }
    Map<String, Work> nodeWorkMap = new HashMap<String, Work>();
    nodeWorkMap.put(node, filesToBeProcessed);

    debugSizes(nodeWorkMap);
    return nodeWorkMap;

  }


  /**
   * Returns true when filter is null or when isFilterable is false for the name; an exception from
   * the filter is logged and the file is left out.
   */
  private static boolean filterByName(String filename, StringFilterCondition filter)
  {
    if (filter == null)
    {
      return true;
    }
    else
    {
      try
      {
        // Filters should match files
        // Filters act as exclude filters by default
        // So if it isFilterable then it can re-trieved, so return inverse
        boolean include = !filter.isFilterable(filename);
        if (!include)
        {
          return false;
        }
        else
        {
          return true;
        }
      }
      catch (Exception e)
      {
        if (LOG.isWarnEnabled())
        {
          LOG.warn(e, e);
        }
        return false;
      }
    }
  }

  /**
   * Returns true as soon as any filter's isFilterable is false, and true for a null list; returns
   * false for an empty list or when every filter reports isFilterable.
   */
  private static boolean filterByName(String filename, List<StringFilterCondition> filters)
  {
    if (filters == null)
    {
      return true;
    }
    else
    {
      for (StringFilterCondition filter : filters)
      {
        try
        {
          // Filters should match files
          // Filters act as exclude filters by default
          // So if it isFilterable then it can re-trieved, so return inverse
          boolean include = !filter.isFilterable(filename);
          if (!include)
          {
            continue;
          }
          else
          {
            return true;
          }
        }
        catch (Exception e)
        {
          if (LOG.isWarnEnabled())
          {
            LOG.warn(e, e);
          }
          // An exception stops the scan at once, so later filters are not consulted and the file
          // counts as admitted by none.
          return false;
        }
      }
      return false;
    }
  }

  /**
   * Builds one named StringFilterCondition per ProcessorFilePatterns, copying its include and
   * exclude patterns; returns null when the reader returns null.
   */
  private static List<StringFilterCondition> getProcessorFilters(String configFilename)
  {
    FilePatternsConfigReader reader = new FilePatternsConfigReader();
    Collection<ProcessorFilePatterns> patterns = reader.getPatterns(configFilename);
    if (patterns == null)
    {
      return null;
    }
    else
    {
      List<StringFilterCondition> filters = new ArrayList<StringFilterCondition>();
      for (ProcessorFilePatterns p : patterns)
      {
        StringFilterCondition filter = new StringFilterCondition();
        filter.setExcludePatterns(p.getExcludePatterns());
        filter.setIncludePatterns(p.getIncludePatterns());
        filter.setName(p.getProcessorName());
        filters.add(filter);
      }
      return filters;
    }
  }

  /**
   * Returns the file's first line, or null for an empty file; the reader is closed quietly even
   * when reading fails.
   */
  private static String getFirstLine(String fileName) throws Exception
  {
    BufferedReader reader = null;

    try
    {
      reader = new BufferedReader(new FileReader(fileName));
      return reader.readLine();
    }
    finally
    {
      IOUtils.closeQuietly(reader);
    }
  }

  /**
   * Writes outputDir/node/fileName.manifest, creating directories as needed: the header line, then
   * for each fetch directory a #BEGIN block with type and base URL, one FILE line per node file
   * that contains that base URL and is a key in the directory's files, and #END. Directories that
   * match none of the files get no block, so an empty file set yields a manifest holding only the
   * header.
   */
  private static void writeNodeSpecificManifest(String outputDirectoryName,
                                                String node, String fileName,
                                                String firstLine, Collection<String> files,
                                                Map<String, FetchDirectoryInformation> fetchDirectories) throws Exception
  {
    File file = new File(new File(outputDirectoryName, node), fileName + ".manifest").getCanonicalFile();
    file.getParentFile().mkdirs();
    PrintWriter w = null;
    String protocolString = "____PROTOCOL____";

    try
    {
      w = new PrintWriter(file);
      w.println(firstLine);
      for (Map.Entry<String, FetchDirectoryInformation> entry : fetchDirectories.entrySet())
      {
        FetchDirectoryInformation fdi = entry.getValue();
        String baseUrl = fdi.getBaseUrl();
        /**HACK: The plain old resource filter for fdi files to find fdi with actual included files */
        boolean hasOutputFiles = false;
        for (String filename : files)
        {
          // Substring match on the base URL; the lookup below then needs the exact URL as a key in
          // the directory's file map.
          if (!filename.contains(baseUrl))
          {
            continue;
          }
          Map<String, FileInformation> filesInformation = fdi.getFiles();
          // The lookup uses the uncleaned URL; only the written line is cleaned.
          FileInformation fileInfo = filesInformation.get(filename);
          if (fileInfo != null)
          {
            if (!hasOutputFiles)
            {
              hasOutputFiles = true;
              w.println("#BEGIN**********************");
              w.println(TYPE + "HTTP");
              w.println(BASEURL + baseUrl);
            }

            // HACK:: To handle formats like http:///foo/bar/baz.txt
            // TODO:: Ugly replace call, fix the original code
            String cleaned = filename;
            cleaned = cleaned.replace("http://", protocolString);
            cleaned = cleaned.replace("//", "/");
            cleaned = cleaned.replace(protocolString, "http://");
            if (!cleaned.equals(filename))
            {
              if (LOG.isWarnEnabled())
              {
                LOG.warn("Cleaned " + filename + " -> " + cleaned);
              }
            }
            // Size and last-updated time come from the directory's FileInformation, not from the
            // byte range used for partitioning.
            w.println(FILE + cleaned + SEPARATOR +
                      fileInfo.getSize() + SEPARATOR +
                      fileInfo.getLastUpdated());
          }
        }
        if (hasOutputFiles)
        {
          w.println("#END**********************");
        }
      }
    }
    finally
    {
      IOUtils.closeQuietly(w);
    }
  }

  /**
   * Every option built here takes one argument; the required flag is enforced by the parser.
   */
  private static Option createOption(String name, String description, boolean required)
  {
    Option option = new Option(name, true, description);
    option.setRequired(required);
    return option;
  }

  /**
   * Returns the trimmed value, or null when the option is absent or its value is None in any case,
   * so a value of " none " yields null.
   */
  private static String getStringOption(String name, CommandLine cmd)
  {
    String value = cmd.getOptionValue(name);
    if ((value == null) || ("None".equalsIgnoreCase(value.trim())))
    {
      return null;
    }
    else
    {
      return value.trim();
    }
  }


}
