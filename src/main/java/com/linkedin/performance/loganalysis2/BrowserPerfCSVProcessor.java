/*
 * Command-line entry point that reads -f (input directory), -o (output directory) and an optional
 * -j (JS source directory) with Apache Commons CLI, then handles each CSV file in the input
 * directory in turn. For each file, the first two characters of its name pick the browser and an
 * output subdirectory. A BrowserCSVAnalyzer is run on that file. Its parsed data then goes with it
 * to a BrowserCSVOutputWriter, so the analyzer's process() must run before getParsedData() and the
 * writer.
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

public class BrowserPerfCSVProcessor {

	public void process() throws Exception {
	}
	
	public static void main(String[] args){
	    // Used as the JS source directory unless -j overrides it.
	    String defaultJSSource ="c:\\hudson\\workspace\\Browser_Perf_test_sqa\\perf\\utils\\performance-perf-test-cmdline\\conf";
	    try {
			// create Options object
			String usageInfo = "Options";
			Options options = new Options();
			options.addOption("f", true , "Location of CSV file");
			options.addOption("o", true, "Output directory location");
			options.addOption("j", true, "Source JS directory location");
			CommandLine cmd= null;
			CommandLineParser parser = new PosixParser();
			try {
				cmd = parser.parse( options, args);
			}
			catch( ParseException e) {
				System.err.println( "Error parsing arguments");
				e.printStackTrace();
				System.exit(1);
			}

			// Both -f and -o must be present, otherwise usage is printed and the program exits
			// with status 1.
			if( ! (cmd.hasOption("f") && cmd.hasOption("o")))
			{
				System.out.println( "The options -o and -f are required");
				HelpFormatter formatter = new HelpFormatter();
				formatter.printHelp( usageInfo, options );
				System.exit(1);
			}

			if(cmd.hasOption("j"))
			  defaultJSSource = cmd.getOptionValue("j").trim();
			
			String lFile = null;
			if( cmd.hasOption("f")) {
				lFile = cmd.getOptionValue("f").trim();
			}
			String outputdir = null;
			if( cmd.hasOption("o")) {
				outputdir = cmd.getOptionValue("o").trim();
			}
			File f = new File(lFile);
			// The -f value must be an existing directory, since the files processed are those
			// inside it.
			if(! (f.isDirectory() && f.exists() ))
			{
				System.out.println("Invalid directory :"+lFile+" Please check the path");
				HelpFormatter formatter = new HelpFormatter();
				formatter.printHelp( usageInfo, options );
				System.exit(1);
			}
			System.out.println("BrowserPerfCSVProcessor: Options are fine - starting process");
			
			CSVFilter filter = new CSVFilter();
			File[] fileList = f.listFiles(filter);
			for(File csv_Orig : fileList){
			String fileName = csv_Orig.getName();
			// For example, IE_run.csv gives IE, and its output goes under outputdir plus "//IE".
			String browser = fileName.substring(0, 2);
			// Any other prefix stops the whole run with status 1, even if earlier files were
			// already written.
			if (!(browser.equals("IE") || browser.equals("FF"))){
				System.out.println(browser+" is not a valid browser or not supported right now. \n" +
						"Only IE &FF are supported right now. Also check if the FILENAME beings with IE_ or FF_");
				System.exit(1);
			}
				
			String oDirPerBrowser = outputdir +"//"+browser;
			List<FileInformation> list = new ArrayList<FileInformation>();
			list.add(new FileInformation(csv_Orig.getAbsolutePath(), -1, -1));
			FileDataReader fr = new FileDataReader(list);
			BrowserCSVAnalyzer pal = new BrowserCSVAnalyzer(fr);
			pal.setOutputDir(oDirPerBrowser);
			// Each input's report is named after it, e.g. IE_run.csv gives IE_run_perf_summary.html,
			// so two files of one browser do not write the same page.
			pal.setOutputFileName(fileName.replaceFirst("(?i)\\.csv$", "")+"_perf_summary.html");
			pal.process();
			System.out.println("BrowserPerfCSVProcessor: Finished BrowserCSVAnalyzer");
			File fdir = new File(oDirPerBrowser);
			for(String fname : fdir.list()){
				System.out.println(fname);
			}
			LogParsedData lpd= pal.getParsedData();
			BrowserCSVOutputWriter bcao = new BrowserCSVOutputWriter(pal,lpd);
			System.out.println("BrowserPerfCSVProcessor: Called the OutputWriter");
			// The setter is static, so one JS path is shared by every writer, and it is set before
			// process() uses it.
			BrowserCSVOutputWriter.setJsFilePath(defaultJSSource);
			bcao.process();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    System.out.println("Done");
	}

}
