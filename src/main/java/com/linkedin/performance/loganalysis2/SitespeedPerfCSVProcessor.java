/*
 * Command-line entry point that takes a directory of CSV files (-f), an output directory (-o) and
 * an optional JS source directory (-j, which falls back to a fixed path). It checks the arguments
 * and paths, and exits with status 1 on any bad one. Then, for each CSV file the filter accepts,
 * it runs a new SitespeedCSVAnalyzer that writes an HTML summary into the output directory, and a
 * new SitespeedCSVOutputWriter that writes a summary CSV. The instance method process() does
 * nothing; all of the work happens in main.
 */
package com.linkedin.performance.loganalysis2;

import com.linkedin.util.FileInformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class SitespeedPerfCSVProcessor {

    
    public SitespeedPerfCSVProcessor() {
        super();
    }
    
    public void process() throws Exception {
        
    }
    

	public static void main(String[] args) {
	    // Used when -j is absent; this directory must still exist, or the run exits below.
	    String defaultJSSource = "c:\\hudson\\workspace\\Browser_Perf_test_sqa\\perf\\utils\\performance-perf-test-cmdline\\conf";

		try {
			
		    String usageInfo = "Options";
		    Options options = new Options();
		    
		    //Add Options
		    options.addOption("f",true,"Location of CSV file");
		    options.addOption("o",true,"Output directory location");
		    options.addOption("j",true,"Source JS directory location");
		    
		    CommandLine cmd = null;
		    // A parse error prints the trace and exits with status 1.
		    CommandLineParser parser = new PosixParser();
		    try {
		        cmd = parser.parse(options,args);
		    }
		    catch(ParseException e) {
		        System.err.println("Error parsing arguments");
		        e.printStackTrace();
		        System.exit(1);
		    }
		    
		    // Both -f and -o must be present, so the later hasOption checks for them always pass.
		    if(!cmd.hasOption("f") || !cmd.hasOption("o")) {
		        System.out.println("The options -o and -f are required");
		        HelpFormatter formatter = new HelpFormatter();
		        formatter.printHelp(usageInfo,options);
		        System.exit(1);
		    }
		    
		    if(cmd.hasOption("j")) {
		        defaultJSSource = cmd.getOptionValue("j").trim();
		        System.out.println("Option JS dir -" + defaultJSSource);
		    }
		    
		    String lFile = null;
		    if(cmd.hasOption("f")) {
		        lFile = cmd.getOptionValue("f").trim();
		    }
		                
			List<FileInformation> list = new ArrayList<FileInformation>();
			
			String outputdir = null;
			if ((cmd.hasOption("o"))) {
			    outputdir = cmd.getOptionValue("o").trim();
			}
			
			File f = new File(lFile);

			// -f must name an existing directory; a path to a single CSV file fails this check and
			// exits.
			if (!f.isDirectory() || !f.exists()) {
			    System.out.println("Invalid directory :" + lFile + " Please check the path");
				HelpFormatter formatter = new HelpFormatter();
		        formatter.printHelp(usageInfo,options);
		        System.exit(1);
			}
			
			File jsFile = new File(defaultJSSource);

			// The JS directory is only checked for existence.
			if (!jsFile.exists()) {
				System.out.println("Invalid directory :" + defaultJSSource
						+ " Please check the path");
				HelpFormatter formatter = new HelpFormatter();
				formatter.printHelp(usageInfo, options);
				System.exit(1);
			}
			                
			System.out.println("SitespeedPerfCSVProcessor: Options are fine - starting process");
			
		    CSVFilter filter = new CSVFilter();
		    // Only files accepted by CSVFilter are processed, in the order listFiles returns them.
		    File[] fileList = f.listFiles(filter);

			for (File csv : fileList) {
				// Each input's report and CSV are named after it, e.g. home.csv gives
				// home_sitespeed_perf_summary.html.
				String csvName = csv.getName().replaceFirst("(?i)\\.csv$", "");
				// A fresh list for each file means each analyzer reads only its own CSV.
				list = new ArrayList<FileInformation>();
				list.add(new FileInformation(csv.getAbsolutePath(),
						-1, -1));
				FileDataReader fr = new FileDataReader(list);
				SitespeedCSVAnalyzer pal = new SitespeedCSVAnalyzer(fr);
				pal.setOutputDir(outputdir);
				pal.setOutputFileName(csvName + "_sitespeed_perf_summary.html");
				pal.process();
				System.out.println("SitespeedPerfCSVProcessor: Finished SitespeedCSVAnalyzer");
				/** Debug messages - prints filenames of output directory */
				File fdir = new File(outputdir);
				for(String fname : fdir.list()) {
				    System.out.println(fname);
				}

				LogParsedData lpd = pal.getParsedData();

				SitespeedCSVOutputWriter bcao = new SitespeedCSVOutputWriter(pal,
						lpd);
				// The summary CSV is written into the input directory, not the output directory.
				bcao.setCsvFilePath(lFile+File.separator+csvName+"_sitespeed_perf_summary.csv");
				System.out.println("SitespeedPerfCSVProcessor: Called the OutputWriter");
				// The JS path is a class-wide setting, so it is set again before each processAll()
				// call.
				SitespeedCSVOutputWriter.setJsFilePath(defaultJSSource);
				bcao.processAll();

			}

			

		} catch (Exception e) {
			// An exception thrown while processing one file ends the loop, so no later files are
			// processed, and "Done" is still printed.
			e.printStackTrace();
		}
		
		System.out.println("Done");

	}

}
