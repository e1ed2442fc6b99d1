/*
 * Configures the AbstractLogData diff pipeline for JMeter logs. Both sides are read with
 * StagingDataReader, with table, column, row-key, sort and header settings from the JMETER
 * constants in DiffConstants. Output is HTML through GenericHtmlOutputWriter, to a file named with
 * this instance's id in the working directory. main parses command-line options and builds a
 * differ from two file/URL locations. It can override the output folder, file name and version
 * labels, then runs read, compare and writeTo in that order and prints the elapsed time.
 */
package com.linkedin.performance.diff;

import com.linkedin.util.StringParseUtility;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class JmeterLogDiffer extends AbstractLogData{

    /**
     * Separate from GenericPageDiffer's counter. Both are incremented under _synObject, and the
     * value becomes the instance id.
     */
    protected static int counter = 0;

    public JmeterLogDiffer(String current, String baseLine) {
        synchronized (_synObject) {
            counter++;
            setId(counter);
        }

        curr = current;
        base = baseLine;

        // Both sides always use StagingDataReader, whatever the location's suffix.
        setBaselineVersionInputReader(new StagingDataReader());
        setCurrentVersionInputReader(new StagingDataReader());

        setAddGroupId(DiffConstants.JMETER_ADD_GROUP_ID);
        setColumnPositions(DiffConstants.JMETER_TABLE_PUBLISH);
        setNonComparableColumns(DiffConstants.JMETER_TABLE_NON_COMPARABLE);
        setTableRowKeys(DiffConstants.JMETER_TABLE_ROW_KEYS);
        setTablesToBeProcessed(DiffConstants.JMETER_TABLES_TO_BE_PROCESSED);
        setOutputWriter(new GenericHtmlOutputWriter());
        setSortByRowKey(DiffConstants.JMETER_SORT_BY_ROW_KEY);
        setRowKeyFilter(DiffConstants. JMETER_ROWS_TO_BE_IGNORED_FILTER);
        setCommonHeaderMap(DiffConstants. JMETER_COMMON_HEADER_MAP);
        setNonCommonHeaderMap(DiffConstants. JMETER_NON_COMMON_HEADER_MAP);
        setCommonSortColumns(DiffConstants.JMETER_COMMON_SORT_COLUMNS);
        setNonCommonSortColumns(DiffConstants.JMETER_NON_COMMON_SORT_COLUMNS);

        // new File("").getAbsolutePath() resolves to the process's current working directory. With
        // id 3, the file name is "jmeter_log_diff_3.html".
        outputDir = new File("").getAbsolutePath();
        outputFileName = "jmeter_log_diff_" + getId() + ".html";
    }
    
    public JmeterLogDiffer(DiffData current, DiffData baseLine) {
        synchronized (_synObject) {
            counter++;
            setId(counter);
        }

        // The same readers and JMETER settings follow as in the location-based constructor, so
        // both constructors configure the differ identically apart from its input.
        setPresetData(current, baseLine);

        setBaselineVersionInputReader(new StagingDataReader());
        setCurrentVersionInputReader(new StagingDataReader());

        setAddGroupId(DiffConstants.JMETER_ADD_GROUP_ID);
        setColumnPositions(DiffConstants.JMETER_TABLE_PUBLISH);
        setNonComparableColumns(DiffConstants.JMETER_TABLE_NON_COMPARABLE);
        setTableRowKeys(DiffConstants.JMETER_TABLE_ROW_KEYS);
        setTablesToBeProcessed(DiffConstants.JMETER_TABLES_TO_BE_PROCESSED);
        setOutputWriter(new GenericHtmlOutputWriter());
        setSortByRowKey(DiffConstants.JMETER_SORT_BY_ROW_KEY);
        setRowKeyFilter(DiffConstants. JMETER_ROWS_TO_BE_IGNORED_FILTER);
        setCommonHeaderMap(DiffConstants. JMETER_COMMON_HEADER_MAP);
        setNonCommonHeaderMap(DiffConstants. JMETER_NON_COMMON_HEADER_MAP);
        setCommonSortColumns(DiffConstants.JMETER_COMMON_SORT_COLUMNS);
        setNonCommonSortColumns(DiffConstants.JMETER_NON_COMMON_SORT_COLUMNS);

        outputDir = new File("").getAbsolutePath();
        outputFileName = "jmeter_log_diff_" + getId() + ".html";
    }


    public static void main(String[] args) {
        try {
            // Used only as the header line that HelpFormatter prints above the option list.
            String usageInfo = "Options";
            Options options = new Options();
            options.addOption("curl", true, "File/URL locations of the current log file to be processed");
            options.addOption("burl", true, "File/URL locations of the baseline log file to be processed");
            options.addOption("b", true, "Baseline Version");
            options.addOption("c", true, "Current Version");
            options.addOption("odir", true, "Output directory");
            options.addOption("ofile", true, "Output File");

            CommandLine cmd = null;

            CommandLineParser parser = new PosixParser();
            try {
                cmd = parser.parse(options, args);
            } catch (ParseException e) {
                System.err.println("Error parsing arguments");
                e.printStackTrace();
                System.exit(1);
            }

            // curl and burl are required; b, c, odir and ofile are optional.
            if (!cmd.hasOption("curl") || !cmd.hasOption("burl")) {
                System.out.println("Both options curl and burl is required");
                HelpFormatter formatter = new HelpFormatter();
                formatter.printHelp(usageInfo, options);
                System.exit(1);
            }

            String cFile = cmd.getOptionValue("curl").trim();
            String bFile = cmd.getOptionValue("burl").trim();

            String oDir = null;
            if (cmd.hasOption("odir")) {
                oDir = cmd.getOptionValue("odir").trim();
            }

            String ofile = null;
            if (cmd.hasOption("ofile")) {
                ofile = cmd.getOptionValue("ofile").trim();
            }

            // With this default, ofile is never null below, so the constructor's id-based file
            // name is always replaced.
            if (ofile == null) {
                ofile = "jmeter_diff.html";
            }


            String cVersion = null;
            if (cmd.hasOption("c")) {
                cVersion = cmd.getOptionValue("c").trim();
            }

            String bVersion = null;
            if (cmd.hasOption("b")) {
                bVersion = cmd.getOptionValue("b").trim();
            }

            // Timing starts before construction, so the printed time covers setup, reading,
            // comparing and writing.
            long time1 = System.currentTimeMillis();
            JmeterLogDiffer pal = new JmeterLogDiffer(cFile, bFile);
            if (oDir != null) {
                pal.setOutputFolder(oDir);
            }

            if (ofile != null) {
                pal.setOutputFileName(ofile);
            }

            // Null or empty version strings leave the differ's version labels unchanged.
            if (!StringParseUtility.isEmptyOrNull(cVersion)) {
                pal.setCurrentVersion(cVersion);
            }

            if (!StringParseUtility.isEmptyOrNull(bVersion)) {
                pal.setBaselineVersion(bVersion);
            }

            // The three stages run in this order: read, compare, then writeTo.
            pal.read();
            pal.compare();
            pal.writeTo();
            System.out.println("JmeterLogDiffer took " + (System.currentTimeMillis() - time1) + " ms");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
