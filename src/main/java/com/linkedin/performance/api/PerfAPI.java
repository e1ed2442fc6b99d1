/*
 * Command-line entry point that parses options with Commons CLI and may point PerfAPIProperties at
 * another property file. It then runs the first listing option present, checked in the order
 * -instances, -views, -jobs, -builds, and prints what PerfHudsonAPI returns, so only one listing
 * runs per call. The -instance, -view, -job and -numbuilds options narrow those listings, and
 * -jobs and -builds print nothing without -instance.
 */
package com.linkedin.performance.api;

import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class PerfAPI {
	public static void main(String[] args) {
		String usageInfo = "Options";
		Options options = new Options();
		options.addOption("config", true, "Configuration file name. Use \"none\" for no configuration file or "
				+ "\"default\" for default configuration file.");
		options.addOption("instances", false, "Default to displaying all instances");
		options.addOption("instance", true, "Specifying a single instance for the rest of args");
		options.addOption("views", false, "Default to displaying all views");
		options.addOption("view", true, "Single specific view");
		options.addOption("jobs", false, "Default to using all jobs");
		options.addOption("job", true, "Single specific job");
		options.addOption("builds", false, "Default to using all builds");
		options.addOption("numbuilds", true, "Number of kept builds to return");

		CommandLine cmd = null;
		CommandLineParser parser = new PosixParser();
		try {
			cmd = parser.parse(options, args);
		} catch (ParseException e) {

			System.err.println("Error parsing arguments");
			e.printStackTrace();

			// On a parse error the usage is printed and the process exits with status 1, so cmd is
			// non-null from here on.
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(usageInfo, options);
			System.exit(1);
		}

		String configFile = null;
		boolean configFileSet = false;
		if (cmd.hasOption("config")) {
			configFile = cmd.getOptionValue("config");
			// The value "default" leaves the current property file name unchanged.
			if ("default".equalsIgnoreCase(configFile.trim())) {
				// keep the default property file
			} else if ("none".equalsIgnoreCase(configFile.trim())) {
				// "none" loads no file, only the -Dperfapi.* settings.
				configFileSet = true;
			} else {
				// Any other value becomes the bundle name, which load() reads only if it ends in
				// .properties; for example, my.properties loads the bundle my.
				configFileSet = true;
			}
		}
		// The name must be set before anything calls PerfAPIProperties.load(), because loading
		// runs once and later name changes are ignored.
		if (configFileSet) {
			PerfAPIProperties.setPropertyFileName(configFile);
		}

		// This branch takes no notice of -instance and lists every instance.
		if (cmd.hasOption("instances")) {
			System.out.println(PerfHudsonAPI.getAllInstances());
			return;
		} else if (cmd.hasOption("views")) {
			String inst = null;
			if (cmd.hasOption("instance")) {
				inst = cmd.getOptionValue("instance").trim();
				System.out.println(PerfHudsonAPI.getAllViews(inst));
			} else {
				List<String> instList = PerfHudsonAPI.getAllInstances();
				for (String ins : instList) {
					System.out.println(ins);
					System.out.println(PerfHudsonAPI.getAllViews(ins));
				}
			}
			return;
		} else if (cmd.hasOption("jobs")) {
			String inst = null;
			if (cmd.hasOption("instance")) {
				inst = cmd.getOptionValue("instance").trim();
				String view = null;
				if (cmd.hasOption("view")) {
					view = cmd.getOptionValue("view").trim();
				}
				// A missing -view falls back to the view named "All"; the -builds branch below
				// does the same.
				if (view == null) {
					view = "All";
				}
				System.out.println(PerfHudsonAPI.getAllJobs(inst, view));
			}
			// Without -instance, -jobs prints nothing.
			return;
		} else if (cmd.hasOption("builds")) {
			String inst = null;
			if (cmd.hasOption("instance")) {
				inst = cmd.getOptionValue("instance").trim();
				String view = null;
				if (cmd.hasOption("view")) {
					view = cmd.getOptionValue("view").trim();
				}
				if (view == null) {
					view = "All";
				}
				String job = null;
				// Builds are printed only when -job is also given; otherwise -builds prints
				// nothing.
				if (cmd.hasOption("job")) {
					job = cmd.getOptionValue("job").trim();
					// The value -1 means no limit. An unparsable or negative -numbuilds lists all
					// builds, while -numbuilds 5 asks getTopNBuilds for 5 and 0 passes 0.
					int numBuilds = -1;
					if (cmd.hasOption("numbuilds")) {
						try {
							numBuilds = Integer.parseInt(cmd.getOptionValue("numbuilds").trim());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (numBuilds < 0) {
						System.out.println(PerfHudsonAPI.getAllBuilds(inst, view, job));
					} else {
						System.out.println(PerfHudsonAPI.getTopNBuilds(inst, view, job, numBuilds));
					}
				}
			}
		}
	}
}
