/*
 * Command-line entry point that gathers input files, call-graph times and output paths into two
 * maps, then runs one recommender per context listed in conf/config_reco_contexts.properties. main
 * checks that each option it reads is present and exits with status 1 otherwise, building the maps
 * with the keys the recommenders look up. start reads the contexts file, asks RecommenderManager
 * for a fresh recommender per entry and hands each the same input and output maps. A failure in
 * one recommender is printed and the next context still runs.
 */
package com.linkedin.performance.configrecommendation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class RecommendationEngine
{
  /**
   * Relative path, so it resolves against the working directory the program is started from.
   */
  private static final String CONTEXTS_FILE = "conf" + File.separator + "config_reco_contexts.properties";

  /**
   * Shared by every recommender; keys such as public_access_in and nodes_out must match what the
   * recommenders look up.
   */
  private Map<String, String> _input;
  private Map<String, String> _output;

  public RecommendationEngine(Map<String, String> inputData, Map<String, String> output)
  {
    _input = inputData;
    _output = output;
  }

  /**
   * Generates configuration recommendations for all the <i>contexts</i> in the file conf/config_reco_contexts.properties.
   */
  public void start()
  {
    List<Context> contexts = null;
    try
    {
      contexts = fetchContexts();
    }
    catch (FileNotFoundException fnf)
    {
      // A missing contexts file or a read error ends start without running any recommender.
      System.out.println(fnf.toString());
      return;
    }
    catch (IOException io)
    {
      System.out.println(io.toString());
      return;
    }

    if (contexts != null)
    {
      for (Context context : contexts)
      {
        System.out.println("---------------- Generating recommendations for '" + context.toString()
            + "' ------------------");
        try
        {
          // Contexts run in file order; a context listed twice runs twice, rewriting the same
          // output file.
          RecommenderManager.getRecommender(context).recommend(_input, _output);
        }
        catch (Exception e)
        {
          // Exceptions from the lookup or from recommend are printed so the remaining contexts
          // still run.
          e.printStackTrace();
        }
        System.out
            .println("-----------------------------------------------------------------------------------------------");
      }
    }
    else
    {
      System.out.println("No contexts found");
    }
  }

  /*
   * Helper method to read the contexts for which recommendations need to be generated
   */
  private List<Context> fetchContexts() throws FileNotFoundException, IOException
  {
    List<Context> contexts = new ArrayList<Context>();
    File file = new File(CONTEXTS_FILE);
    if (!file.exists())
    {
      // The absolute path is printed to show where the relative path was looked for.
      System.out.println(file.getAbsolutePath());
      throw new FileNotFoundException("Contexts file '" + CONTEXTS_FILE + "' not found");
    }
    BufferedReader buff = new BufferedReader(new FileReader(file));
    String line = null;
    while ((line = buff.readLine()) != null)
    {
      // Each line must exactly match a Context name such as NODES; a blank, padded or unknown line
      // makes valueOf throw IllegalArgumentException, which start does not catch.
      contexts.add(Context.valueOf(line));
    }
    return contexts;
  }

  public static void main(String[] args)
  {
    String usageInfo = "Options";
    // Every option takes a value; none is marked required here, so presence is checked by hand
    // below.
    Options options = new Options();

    options.addOption("public_access_in", true, "Input data from public_access_summary");
    options.addOption("prstats_in", true, "Input data from prstats");
    options.addOption("callgraph_in", true, "Input data from callgraph");
    options.addOption("callgraph_start_time", true, "Time when callgraph was started generating");
    options.addOption("callgraph_end_time", true, "Time when callgraph was ended generating");
    options.addOption("callgraph_cpu", true, "Desired CPU to calculate throughpout");
    options.addOption("threadpool_out", true, "Output File Name for Threadpool");
    options.addOption("nodes_out", true, "Output File Name for #of Nodes");
    options.addOption("test_duration", true, "Test duration");
    
    

    CommandLine cmd = null;

    CommandLineParser parser = new PosixParser();

    try
    {
      cmd = parser.parse(options, args);
    }
    catch (ParseException e)
    {
      System.err.println("Error parsing arguments");
      e.printStackTrace();
      // On a parse error the program exits before any option is read.
      System.exit(1);
    }

    // public_access_in
    if (!cmd.hasOption("public_access_in"))
    {
      // Each required-option check follows one pattern: say which option is missing, print usage
      // and exit with status 1.
      System.out.println("Option -public_access_in is required");
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(usageInfo, options);
      System.exit(1);
    }
    // Values are trimmed so stray spaces around a path or time do not reach the parsers.
    String public_access = cmd.getOptionValue("public_access_in").trim();

    // prstats_in
    if (!cmd.hasOption("prstats_in"))
    {
      System.out.println("Option -prstats_in is required");
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(usageInfo, options);
      System.exit(1);
    }
    String prstats = cmd.getOptionValue("prstats_in").trim();

    // callgraph_in
    if (!cmd.hasOption("callgraph_in"))
    {
      System.out.println("Option -callgraph_in is required");
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(usageInfo, options);
      System.exit(1);
    }
    String callgraph = cmd.getOptionValue("callgraph_in").trim();

    // callgraph_start_time
    if (!cmd.hasOption("callgraph_start_time"))
    {
      System.out.println("Option -callgraph_start_time is required");
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(usageInfo, options);
      System.exit(1);
    }
    // Must match yyyy/MM/dd HH:mm:ss for the duration calculation in NodesRecommender.
    String callgraph_start_time = cmd.getOptionValue("callgraph_start_time").trim();

    // callgraph_end_time
    if (!cmd.hasOption("callgraph_end_time"))
    {
      System.out.println("Option -callgraph_end_time is required");
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(usageInfo, options);
      System.exit(1);
    }
    String callgraph_end_time = cmd.getOptionValue("callgraph_end_time").trim();

    // callgraph_cpu
    if (!cmd.hasOption("callgraph_cpu"))
    {
      System.out.println("Option -callgraph_cpu is required");
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(usageInfo, options);
      System.exit(1);
    }
    // Kept as a string; NodesRecommender parses it with Integer.parseInt, so it must be a whole
    // number such as 80.
    String callgraph_cpu = cmd.getOptionValue("callgraph_cpu").trim();

    // test_duration
    if (!cmd.hasOption("test_duration"))
    {
      System.out.println("Option -test_duration is required");
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(usageInfo, options);
      System.exit(1);
    }
    String test_duration = cmd.getOptionValue("test_duration").trim();
    
    
    // Input keys are the option names, which is how the recommenders find each value.
    Map<String, String> input = new HashMap<String, String>();
    input.put("public_access_in", public_access);
    input.put("prstats_in", prstats);
    input.put("callgraph_in", callgraph);
    input.put("callgraph_start_time", callgraph_start_time);
    input.put("callgraph_end_time", callgraph_end_time);
    input.put("callgraph_cpu", callgraph_cpu);
    input.put("test_duration", test_duration);

    
    // threadpool_out
    if (!cmd.hasOption("threadpool_out"))
    {
      System.out.println("Option -threadpool_out is required");
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(usageInfo, options);
      System.exit(1);
    }
    String threadpool_out = cmd.getOptionValue("threadpool_out").trim();

    // nodes_out
    if (!cmd.hasOption("nodes_out"))
    {
      System.out.println("Option -nodes_out is required");
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(usageInfo, options);
      System.exit(1);
    }
    String nodes_out = cmd.getOptionValue("nodes_out").trim();

    
    // Each recommender reads only its own output key, threadpool_out or nodes_out.
    Map<String, String> output = new HashMap<String, String>();
    output.put("threadpool_out", threadpool_out);
    output.put("nodes_out", nodes_out);

    RecommendationEngine engine = new RecommendationEngine(input, output);
    // start returns normally even when recommenders fail; their errors are only printed.
    engine.start();
  }
}
