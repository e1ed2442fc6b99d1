/*
 * Reads a text file fully into memory, reorders its lines by sorting, reversing or shuffling, and
 * writes them to an output file. main parses the -i, -o and -type options with Commons CLI, maps
 * the type text to one of three int codes, then times a single randomizeData call. When no output
 * path is given, randomizeData derives one from the input path. Missing or unrecognised type
 * values fall back to shuffle.
 */
package com.linkedin.performance.utils;

import com.linkedin.util.StringParseUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * DataRandomizer is a utility that reads a file one line at a time and writes the lines
 * shuffled, reversed or sorted.
 */
public class DataRandomizer 
{

  /**
   * Process-type codes; randomizeData treats any value other than SORT or REVERSE as SHUFFLE.
   */
  public static final int SHUFFLE = 1;
  public static final int REVERSE = 2;
  public static final int SORT = 3;

  public static void randomizeData(String inputFile, String outputFile, int type)
  throws Exception 
  {

    File infile = new File(StringParseUtility.getFullPathToFile(inputFile));
    String oFile = outputFile;
    // The derived name puts _processed before the last dot, so /data/users.txt becomes
    // /data/users_processed.txt; the dot test covers the whole absolute path, so /data.d/users
    // becomes /data_processed.d/users.
    if(oFile == null) {
      oFile = infile.getAbsolutePath();
      if(oFile.indexOf(".") != -1)
        oFile = oFile.substring(0, oFile.lastIndexOf(".")) + "_processed" + oFile.substring(oFile.lastIndexOf("."));
      else 
        oFile += "_processed";
    }
    System.out.println("Input File: " + infile.getAbsolutePath());
    System.out.println("Output File: " + oFile);
    if(type == SORT)
      System.out.println("Process Type: SORT");
    else if(type == REVERSE)
      System.out.println("Process Type: REVERSE");
    else
      System.out.println("Process Type: SHUFFLE");


    BufferedReader br   = new BufferedReader(new FileReader(infile));
    Writer writer 	= StringParseUtility.getWriterToFile(StringParseUtility.createFile(oFile), false);
    String line 	= null;
    List<String> list	= new ArrayList<String>();
    // readLine drops line terminators, and each line is written back with a single \n.
    while ((line = br.readLine()) != null) {
      list.add(line);
    }
    // Collections.sort uses String natural order, which compares char values and is
    // case-sensitive.
    if(type == SORT)
      Collections.sort(list);
    else if(type == REVERSE) 
      Collections.reverse(list);
    else
      Collections.shuffle(list);

    for(String str: list) {
      writer.write(str + "\n");
      writer.flush();
    }
    writer.close();
  }

  public static void main(String[] args)
  {
    String usageInfo = "Options";
    Options options = new Options();

    options.addOption("i", true, "Input file to be processed");
    options.addOption("o", true, "Output file name");
    options.addOption("type", true, "Type of processing. Valid values  are " +
    		"\"sort\", \"reverse\" or \"shuffle\"");


    CommandLine cmd = null;
    CommandLineParser parser = new PosixParser();
    try {
      cmd = parser.parse(options, args);
    } catch(ParseException e) {
      System.err.println("Error parsing arguments");
      e.printStackTrace();
      System.exit(1);
    }
    if(!cmd.hasOption("i")) {
      System.out.println("Input file is required");
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(usageInfo, options);
      System.exit(1);
    }
    String iFile = cmd.getOptionValue("i").trim();
    String oFile = null;
    if(cmd.hasOption("o")) {
      oFile = cmd.getOptionValue("o").trim();
    }

    // Type matching ignores case, and any other text leaves SHUFFLE in place.
    int type = SHUFFLE;
    try {
      if(cmd.hasOption("type")) {
        String t = cmd.getOptionValue("type").trim();
        if("reverse".equalsIgnoreCase(t))
          type = REVERSE;
        else if("sort".equalsIgnoreCase(t))
          type = SORT;
      }
    }catch(Exception e) {
      e.printStackTrace();
    }

    //Process 
    long time = System.currentTimeMillis();
    // Exceptions from processing are printed, and the elapsed milliseconds are still reported
    // afterwards.
    try {
      DataRandomizer.randomizeData(iFile, oFile, type);
    }catch(Exception e) {
      e.printStackTrace();
    }
    System.out.println("Processing Time: "+(System.currentTimeMillis()-time));

  }
}
