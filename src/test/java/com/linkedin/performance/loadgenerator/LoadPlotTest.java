/*
 * Runs LoadPlot in a child JVM on a tab-separated data file and checks the page count of the PDF
 * it writes. plot() writes the data file and a properties file into the temporary root. The
 * expected counts follow five overall charts plus four per functionality.
 */
package com.linkedin.performance.loadgenerator;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.performance.testutil.ChildJvm;
import com.lowagie.text.pdf.PdfReader;

public class LoadPlotTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void plotsTheDataFileIntoOnePdfPagePerChart() throws Exception {
    // Five overall charts and four per functionality.
    assertEquals(13, plot(2,
        "#TIME\tTHRD\tTPM\tHPM\tATT\tEPM\tSAT1\tSPM1\tFAT1\tFPM1\tSAT2\tSPM2\tFAT2\tFPM2\t",
        "0.0\t2\t10.0\t20.0\t5.0\t0.0\t5.0\t10.0\t0.0\t0.0\t2.0\t10.0\t0.0\t0.0\t",
        "1.0\t4\t20.0\t42.0\t6.0\t2.0\t6.0\t20.0\t3.0\t2.0\t2.5\t20.0\t0.0\t0.0\t",
        "2.0\t4\t30.0\t60.0\t7.0\t0.0\t7.0\t30.0\t0.0\t0.0\t3.0\t30.0\t0.0\t0.0\t"));
  }

  @Test
  public void plotsADataFileWhoseFirstLineNamesTheColumns() throws Exception {
    // A header without # and one functionality gives 5 + 4 = 9 pages.
    assertEquals(9, plot(1,
        "TIME\tTHRD\tTPM\tHPM\tATT\tEPM\tSAT1\tSPM1\tFAT1\tFPM1",
        "0.0\t2\t10.0\t20.0\t5.0\t0.0\t5.0\t10.0\t0.0\t0.0",
        "1.0\t4\t20.0\t42.0\t6.0\t2.0\t6.0\t20.0\t3.0\t2.0"));
  }

  /** Runs LoadPlot on the data lines and returns the page count of the PDF it writes. */
  private int plot(int functionalities, String... data) throws Exception {
    File root = tmp.getRoot();
    Files.write(new File(root, "run.dat").toPath(), Arrays.asList(data), StandardCharsets.UTF_8);
    // The file name matches -Dperf.env=plotrun below; the paths inside are plain names relative to
    // the child's working folder.
    Files.write(new File(root, "plotrun.properties").toPath(), Arrays.asList(
        "com.linkedin.performance.numberoffunctionalities=" + functionalities,
        "com.linkedin.performance.datafiletoplot=run.dat",
        "com.linkedin.performance.plotfilepath=plot.pdf",
        "com.linkedin.performance.outputfilepath=unused.dat",
        "com.linkedin.performance.loghandlerconfig=3",
        "com.linkedin.performance.monitorserverhealth=false"), StandardCharsets.UTF_8);

    // -cp+ adds the root, where plotrun.properties sits, to the child's classpath.
    ChildJvm r = ChildJvm.run(root, 60, new String[] {"-Dperf.env=plotrun", "-cp+" + root.getPath()},
        LoadPlot.class.getName());
    assertEquals(r.output, 0, r.exitCode);
    // PdfReader reads the written PDF back to count its pages.
    return new PdfReader(new File(root, "plot.pdf").getPath()).getNumberOfPages();
  }
}
