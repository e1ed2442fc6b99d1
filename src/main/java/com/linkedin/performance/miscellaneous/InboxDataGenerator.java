/*
 * Scans source directories for Lucene index directories, pulls the most frequent terms of each and
 * writes one line per index as "memberId::term,term,...", the format InboxDataAccess.load reads.
 * init() walks the sources once, keeps each directory holding a ".gen" file that the optional
 * filter does not reject, opens the output writer and wraps the directory list in a DataAccess.
 * process() calls init, then runs a fixed pool of IndexDataThread workers that share this
 * generator, each pulling directories until none remain. Workers append lines through writeToFile,
 * which serialises writes on a static lock, and process closes the writer only after the pool has
 * terminated.
 */
package com.linkedin.performance.miscellaneous;

import com.linkedin.performance.filters.StringFilterCondition;
import com.linkedin.util.DataAccess;
import com.linkedin.util.StringParseUtility;

import java.io.File;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class InboxDataGenerator
{

  private List<String> sources = new ArrayList<String>();
  private Set<String> allDirs = new HashSet<String>(); // store all processable directories here

  private StringFilterCondition filter = null;

  /**
   * Null until init finds at least one index directory; process treats null as nothing to do.
   */
  private DataAccess data = null; // storing all the directories here
  /**
   * Both flags are set before the work runs, so init and process each run at most once per
   * instance, even when the first attempt threw.
   */
  private boolean inited = false;
  private boolean processed = false;
  private int numTerms = 20;
  private String outputFile = null;
  private Writer writer = null;
  /**
   * Static, so writes from all generator instances in the JVM share one lock, not only the threads
   * of one generator.
   */
  private static final Object synObj = new Object();

  // extract member information
  // pattern is ".*/(\\d+)$". information is in group 1
  private Pattern pattern = Pattern.compile(".*/(\\d+)$");

  private int numberOfThreads = 5;

  public int getNumberOfThreads()
  {
    return numberOfThreads;
  }

  public Pattern getPattern()
  {
    return pattern;
  }

  public void setPattern(Pattern pattern)
  {
    this.pattern = pattern;
  }

  public void setNumberOfThreads(int numberOfThreads)
  {
    this.numberOfThreads = numberOfThreads;
  }

  /**
   * Falls back to indexdata.txt, resolved against the current working directory.
   */
  public String getOutputFile()
  {
    if (outputFile != null)
      return outputFile;

    return new File("indexdata.txt").getAbsolutePath();
  }

  public StringFilterCondition getFilter()
  {
    return filter;
  }

  public void setFilter(StringFilterCondition filter)
  {
    this.filter = filter;
  }

  /**
   * Runs find() on the trimmed path and returns group 1, so a custom pattern needs at least one
   * capturing group. With the default pattern "/data/idx/12345" gives "12345", while
   * "/data/idx/12345/" or a path without trailing digits gives null, as does empty or null input.
   */
  public String getMemberInformation(String input)
  {
    if (StringParseUtility.isEmptyOrNull(input))
      return null;

    Matcher m = pattern.matcher(input.trim());
    if (m.find())
    {
      return m.group(1);
    }

    return null;
  }

  /**
   * Appends a newline and flushes on every call, so each line is complete before the lock is
   * released. An I/O error, or a call before init while writer is still null, is printed and
   * swallowed, and that line is lost.
   */
  public void writeToFile(String txt)
  {
    synchronized (synObj)
    {
      try
      {
        writer.write(txt + "\n");
        writer.flush();
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  public void setOutputFile(String outputFile)
  {
    this.outputFile = outputFile;
  }

  public int getNumTerms()
  {
    return numTerms;
  }

  public void setNumTerms(int numTerms)
  {
    this.numTerms = numTerms;
  }

  public List<String> getSources()
  {
    return sources;
  }

  public DataAccess getIndexDirectories()
  {
    return data;
  }

  public void addSources(String src)
  {
    sources.add(src);
  }

  public void init() throws Exception
  {
    if (inited) return;
    inited = true;
    long time = System.currentTimeMillis();

    for (String src : sources)
    {
      File srcFile = new File(StringParseUtility.getFullPathToFile(src));
      if (srcFile.exists() && srcFile.isDirectory())
      {
        findDirs(srcFile, allDirs);
      }
    }
    // setup the output file stream here
    String oFile = getOutputFile();
    System.out.println("Data being written to file: " + oFile);
    writer = StringParseUtility.getWriterToFile(new File(oFile), false);

    if (allDirs.size() > 0)
    {
      // Built only from a non-empty set, so process never sees a DataAccess with zero entries.
      data = new DataAccess(allDirs.toArray(new String[0]), 1);
    }
    System.out.println("Time taken in figuring out the directories to process: " + (System.currentTimeMillis() - time));
  }

  /**
   * Depth-first walk: a directory counts as an index when one of its direct children has a name
   * ending in .gen. The walk still descends into it, so nested indexes are found too, and the set
   * keeps each absolute path once.
   */
  private void findDirs(File dir, Set<String> set)
  {

    if (dir.isDirectory())
    {
      File[] fls = dir.listFiles();
      if (isIndexDir(fls))
      {
        // add this dir to the list
        String path = dir.getAbsolutePath();
        // A filterable path is dropped, but its subdirectories are still visited and judged on
        // their own paths.
        if ((!isDirFilterable(path)) &&
                (!set.contains(path)))
          set.add(path);
      }

      // listing can fail, e.g. for an unreadable directory
      if (fls == null)
        return;

      for (File f : fls)
      {
        if (f.isDirectory())
          findDirs(f, set);
      }
    }
  }

  /**
   * True means the directory is excluded; no filter, or a filter that throws, keeps the directory.
   */
  private boolean isDirFilterable(String dir)
  {
    if (filter == null) return false;

    try
    {
      return filter.isFilterable(dir);
    } catch (Exception e)
    {
      e.printStackTrace();
    }

    return false;
  }

  private boolean isIndexDir(File[] fls)
  {
    if (fls == null)
      return false;
    for (File f : fls)
    {
      if (f.getName().trim().endsWith(".gen"))
        return true;
    }

    return false;
  }

  public void process() throws Exception
  {
    if (processed) return;

    processed = true;

    init();

    if (data == null)
    {
      System.out.println("NOTHING TO PROCESS");
      return;
    }

    long time = System.currentTimeMillis();

    // process now with different threads
    if (data.getDataSize() < numberOfThreads)
    {
      // No more workers than directories: 3 directories with 5 threads gives a pool of 3. The
      // field itself is overwritten, so getNumberOfThreads reports the reduced value afterwards.
      numberOfThreads = data.getDataSize();
    }

    ExecutorService threadExecutor = Executors.newFixedThreadPool(numberOfThreads);
    for (int i = 0; i < numberOfThreads; i++)
    {
      try
      {
        // The pool's own threads call each worker's run method, and every worker shares this
        // generator and its DataAccess.
        threadExecutor.execute(new IndexDataThread(this));
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    // Workers already submitted keep running; the loop below polls every 500 ms until all have
    // ended, and an interrupt during sleep is printed and polling continues.
    threadExecutor.shutdown(); // Disable new tasks from being submitted

    // Wait until all threads are finish
    while (!(threadExecutor.isTerminated()))
    {
      try
      {
        Thread.sleep(500);
      } catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }

    try
    {
      // Closed only after the pool has terminated, so no worker writes to a closed writer; a close
      // error is ignored.
      writer.close();
    } catch (Exception e)
    {
    }

    System.out.println("Time taken in processing all the indexes: " + (System.currentTimeMillis() - time));
  }

  /**
   * Worker that keeps taking directory paths from the generator with nextOnceOnly until that
   * returns null or the thread is interrupted; a failure on one directory is printed and the loop
   * moves on to the next.
   */
  public static class IndexDataThread extends Thread
  {
    private InboxDataGenerator gen = null;

    public IndexDataThread(InboxDataGenerator generator)
    {
      gen = generator;
    }

    public void run()
    {
      boolean keepRunning = true;
      while (keepRunning)
      {
        if (Thread.currentThread().isInterrupted())
          break;

        String dir = (String) gen.getIndexDirectories().nextOnceOnly();
        if (dir == null)
          keepRunning = false;

        if (keepRunning)
        {
          try
          {
            InboxIndexParser iip = new InboxIndexParser(dir);
            iip.setNumTerms(gen.getNumTerms());
            iip.process();
            Set<String> terms = iip.getFrequentTerms();
            String memInfo = gen.getMemberInformation(dir);
            // Directories whose path yields no member id are still parsed, but they produce no
            // output line.
            if (StringParseUtility.isEmptyOrNull(memInfo))
            {
              // cant find memId
            } else
            {
              // Builds e.g. "12345::java,lucene,search", with terms in the set's iteration order
              // and commas only between them.
              StringBuffer s = new StringBuffer("");
              s.append(memInfo).append("::");
              int cnt = 0;
              for (String st : terms)
              {
                if (cnt == 0)
                  s.append(st);
                else s.append(",").append(st);
                cnt++;
              }
              gen.writeToFile(s.toString());
            }
          } catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Parses the command line, configures a generator and runs init, then process. Only "in" is
   * required: when it is missing, or the arguments fail to parse, the program prints help or the
   * error and exits with status 1.
   */
  public static void main(String[] args)
  {

    String usageInfo = "Options";
    Options options = new Options();
    options.addOption("t", true, "Number of threads to process logs");
    options.addOption("in", true, "REQUIRED: Comma separated list of Input sources");
    options.addOption("ofile", true, "Output directory");
    options.addOption("ip", true, "Comma separated Include Filter patterns for filtering directories");
    options.addOption("ep", true, "Comma separated Exclude Filter patterns for filtering directories");
    options.addOption("mip", true, "Comma separated Must Include Filter patterns for filtering directories");
    options.addOption("termcount", true, "Number of terms per user");
    options.addOption("pattern", true, "Regular expression to extract member id from a directory structure");

    CommandLine cmd = null;
    CommandLineParser parser = new PosixParser();
    try
    {
      cmd = parser.parse(options, args);
    } catch (ParseException e)
    {
      System.err.println("Error parsing arguments");
      e.printStackTrace();
      System.exit(1);
    }

    if (!cmd.hasOption("in"))
    {
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(usageInfo, options);
      System.exit(1);
    }

    String lFile = null;
    if (cmd.hasOption("in"))
    {
      lFile = cmd.getOptionValue("in").trim();
    }

    String[] lFiles = null;
    if (!StringParseUtility.isEmptyOrNull(lFile))
    {
      lFiles = lFile.split(",");
    }

    String oFile = null;
    if (cmd.hasOption("ofile"))
    {
      oFile = cmd.getOptionValue("ofile").trim();
    }

    // -t defaults to 5 when absent and becomes 1 when it is not a number; a value of 0 or less is
    // ignored, so the field default of 5 stays.
    int numTh = -1;
    if (cmd.hasOption("t"))
    {
      try
      {
        numTh = Integer.parseInt(cmd.getOptionValue("t").trim());
      } catch (NumberFormatException e)
      {
        e.printStackTrace();
        numTh = 1;
      }
    } else
      numTh = 5;

    //stuff related to index parser
    int nTerm = -1;
    // termcount stays -1 when absent, which keeps the default of 20 terms; an unparsable value
    // becomes 1.
    if (cmd.hasOption("termcount"))
    {
      try
      {
        nTerm = Integer.parseInt(cmd.getOptionValue("termcount").trim());
      } catch (NumberFormatException e)
      {
        e.printStackTrace();
        nTerm = 1;
      }
    }

    List<String> iList = null;
    List<String> eList = null;
    List<String> miList = null;

    String iStr = null;
    if (cmd.hasOption("ip"))
    {
      iStr = cmd.getOptionValue("ip").trim();
      // The literal "none", in any letter case, disables this list; ep, mip and pattern follow the
      // same rule.
      if ("none".equalsIgnoreCase(iStr))
        iStr = null;

    }
    if (!StringParseUtility.isEmptyOrNull(iStr))
    {
      iList = new ArrayList<String>();
      String[] tmp = iStr.split(",");
      for (String s : tmp)
      {
        iList.add(s);
      }
    }

    String eStr = null;
    if (cmd.hasOption("ep"))
    {
      eStr = cmd.getOptionValue("ep").trim();
      if ("none".equalsIgnoreCase(eStr))
        eStr = null;

    }
    if (!StringParseUtility.isEmptyOrNull(eStr))
    {
      eList = new ArrayList<String>();
      String[] tmp = eStr.split(",");
      for (String s : tmp)
      {
        eList.add(s);
      }
    }

    String miStr = null;
    if (cmd.hasOption("mip"))
    {
      miStr = cmd.getOptionValue("mip").trim();
      if ("none".equalsIgnoreCase(miStr))
        miStr = null;

    }
    if (!StringParseUtility.isEmptyOrNull(miStr))
    {
      miList = new ArrayList<String>();
      String[] tmp = miStr.split(",");
      for (String s : tmp)
      {
        miList.add(s);
      }
    }

    StringFilterCondition sf = null;
    // A filter is built when any list exists; a value such as "," splits to no entries, which the
    // size checks skip.
    if (iList != null || eList != null || miList != null)
    {
      sf = new StringFilterCondition();
      if (iList != null && iList.size() > 0)
        sf.setIncludePatterns(iList);

      if (eList != null && eList.size() > 0)
        sf.setExcludePatterns(eList);

      if (miList != null && miList.size() > 0)
        sf.setMustIncludePatterns(miList);
    }

    // extract member information
    String patt = null;
    if (cmd.hasOption("pattern"))
    {
      patt = cmd.getOptionValue("pattern").trim();
      if ("none".equalsIgnoreCase(patt))
        patt = null;
    }

    long time = System.currentTimeMillis();

    try
    {
      InboxDataGenerator idg = new InboxDataGenerator();
      for (String s : lFiles)
      {
        idg.addSources(s.trim());
      }

      if (numTh > 0)
        idg.setNumberOfThreads(numTh);

      if (sf != null)
        idg.setFilter(sf);

      if (nTerm > 0)
        idg.setNumTerms(nTerm);

      if (!StringParseUtility.isEmptyOrNull(patt))
      {
        idg.setPattern(Pattern.compile(patt));
      }

      if (!StringParseUtility.isEmptyOrNull(oFile))
      {
        idg.setOutputFile(oFile);
      }

      // Calling init here does the directory scan up front; the init call inside process then
      // returns at once.
      idg.init();

      idg.process();
    } catch (Exception e)
    {
      e.printStackTrace();
    }

    System.out.println("Done. Total time taken: " + (System.currentTimeMillis() - time) + " ms");
    // Exits with status 0 even when init or process threw, since their exceptions are only
    // printed.
    System.exit(0);
  }
}
