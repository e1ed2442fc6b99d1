package com.linkedin.performance.loadgenerator;

import com.linkedin.util.FilePlotData;
import com.linkedin.util.PdfDoc;
import com.linkedin.util.PlotGraphs;
import com.lowagie.text.Chapter;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.jfree.chart.ChartUtilities;

/**
 * Renders performance data into chart images and PDF pages, and returns the list of
 * generated image references.
 */
public class LoadBase extends Thread {

	//logger
	protected static Logger perfLogger;

	/**
	 * _dateString is appended to image file names when a timestamp is requested. _plotFile is the
	 * PDF target written by plotData.
	 */
	private static String _dateString;
	private static File _plotFile;
	
	/**
	 * These three statics must be set before any plotting method runs. Entry i of
	 * functionalityDescs and subTransNumbers describes the same functionality, and the count must
	 * not exceed either array length.
	 */
	protected static int numberOfFunctionalities;
	protected static String[] functionalityDescs;
	protected static int[] subTransNumbers;
	
	/**
	 * This method creates an XY Line type plot for the performance data collected
	 * and returns back a List of String of URLs which points to locations of graph images
	 * on the file system.
	 * @param dataFile
	 * @param outputDir
	 * @param subFolderForOutput
	 * @param imgWidth
	 * @param imgHeight
	 * @param useTimeStamp
	 * @param useAbsFilePath
	 * @return
	 */
	public static List<String> plotAndGetSummaryGraphHtml(File dataFile, String outputDir, String subFolderForOutput, int imgWidth, int imgHeight, boolean useTimeStamp, boolean useAbsFilePath) {
		// A file that cannot be read is not reported here; null is passed on to the overload
		// below. The caller gets no exception for the read failure.
		FilePlotData data = null;
		try {
			data = new FilePlotData(dataFile);
		} catch (Exception e) {
			//do nothing
		}
		return plotAndGetSummaryGraphHtml(data, outputDir, subFolderForOutput, imgWidth, imgHeight, useTimeStamp, useAbsFilePath);
	}
	
	/**
	 * This method creates an XY Line type plot for the performance data collected
	 * and returns back a List of String of URLs which points to locations of graph images
	 * on the file system.
	 * @param data
	 * @param outputDir
	 * @param subFolderForOutput
	 * @param imgWidth
	 * @param imgHeight
	 * @param useTimeStamp
	 * @param useAbsFilePath
	 * @return
	 */
	public static List<String> plotAndGetSummaryGraphHtml(FilePlotData data, String outputDir, String subFolderForOutput, int imgWidth, int imgHeight, boolean useTimeStamp, boolean useAbsFilePath) {
		// Must be set before the first chart image is rendered. Once AWT has created its graphics
		// environment the property is no longer read, and without it image creation can fail on a
		// machine with no display.
		System.setProperty("java.awt.headless", "true");

		String subFolder = ""; 
		// A null, empty or whitespace-only subfolder sends output directly into outputDir.
		// Otherwise the untrimmed value plus a separator is prepended to every file name.
		if(subFolderForOutput != null && !"".equals(subFolderForOutput.trim())) {
			subFolder = subFolderForOutput + File.separator;
		}
		int imageWidth = imgWidth;
		int imageHeight = imgHeight;
		
		// If either dimension is not positive, both are replaced. A valid width is discarded when
		// only the height is invalid.
		if(imageWidth <=0 || imageHeight <= 0) {
			imageHeight = 1600;
			imageWidth = 400;
		}

		String tmpAdd = "";
		// The static _dateString is appended as it is. If it was never assigned, string
		// concatenation puts "null" into every file name.
		if(useTimeStamp) {
			tmpAdd = _dateString;
		}
		
		List<String> list = new ArrayList<String>();
		
		try {
			FilePlotData fp = data;
			
			String yTitle = null;
			String chartTitle = null;
			
			String baseFileName = "threads";
			String fileName = null;

			
			int cnt = 2;
			
			File pngFile = null;

			BufferedImage image = null;
			OutputStream ost = null;
			
			int EPM = 9;
			int SPM = 7;
			
			
			// The loop bound comes from numberOfFunctionalities, not from the array lengths. If
			// either array is shorter, the index error is caught below, and the list holds only
			// the images written so far.
			for(int i = 0; i < numberOfFunctionalities; i++) {
				yTitle = "Throughput";
				chartTitle = yTitle + " [ " + functionalityDescs[i] + " ]  Vs. Execution time ";
				baseFileName = "succexecpermin" + subTransNumbers[i] + ".jpg";
				// The timestamp lands after the ".jpg" already in the base name. Without a
				// timestamp this gives names such as "succexecpermin3.jpg_summary.png". The
				// content written is always PNG, whatever the inner suffix.
				fileName = outputDir + File.separator  + subFolder + baseFileName + tmpAdd + "_summary.png";
				
				image = PlotGraphs.createXYLineImage(fp, 
				 		1,
				 		new int[]{SPM, EPM}, 
				 		chartTitle,
				 		"Execution time (Minutes)", 
				 		"Successful executions per minute,Errors per min",
				 		new String[]{"Successful executions per minute","Errors per min"},
				 		imageHeight,
				 		imageWidth,
				 		true);
			 	
				// Both column indices step by 4 to stay aligned with the four-column block per
				// functionality. Functionality 0 plots columns 7 and 9, and functionality 1 plots
				// 11 and 13. The starting values and this stride must change together if the
				// column layout changes.
				EPM += 4;
				SPM += 4;
				
				pngFile = new File(fileName);
	 			// Opening with append set to false truncates any existing file of the same name. A
	 			// rerun without timestamps overwrites the earlier images.
	 			ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
	
	 			ChartUtilities.writeBufferedImageAsPNG(ost, image);
	 			ost.close();  		
	 			
	 			// Relative entries are the subfolder plus the file name, so they are relative to
	 			// outputDir, which is not included.
	 			if(useAbsFilePath) {
		 			list.add(pngFile.getAbsolutePath());
	 			}
	 			else {
		 			list.add(subFolder + pngFile.getName());
	 			}
			}	 			
		}
		catch(Exception e) {
			// Any failure skips all remaining charts. The returned list still holds the paths of
			// the images already written, in creation order.
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * This method creates an XY Line type plot for the performance data collected
	 * and returns back a List of String of URLs which points to locations of graph images
	 * on the file system.
	 * @param dataFile
	 * @param outputDir
	 * @param subFolderForOutput
	 * @param imgWidth
	 * @param imgHeight
	 * @param useTimeStamp
	 * @param useAbsFilePath
	 * @return
	 */
	public static List<String> plotAndGetPlotHtmlTable(File dataFile, String outputDir, String subFolderForOutput, int imgWidth, int imgHeight, boolean useTimeStamp, boolean useAbsFilePath) {
		// As in the summary overload, a read failure is swallowed and null data is handed on.
		FilePlotData data = null;
		try {
			data = new FilePlotData(dataFile);
		} catch (Exception e) {
			//do nothing
		}
		return plotAndGetPlotHtmlTable(data, outputDir, subFolderForOutput, imgWidth, imgHeight, useTimeStamp, useAbsFilePath);
	}
	
	/**
	 * This method creates an XY Line type plot for the performance data collected
	 * and returns back a List of String of URLs which points to locations of graph images
	 * on the file system.
	 * @param data
	 * @param outputDir
	 * @param subFolderForOutput
	 * @param imgWidth
	 * @param imgHeight
	 * @param useTimeStamp
	 * @param useAbsFilePath
	 * @return
	 */
	public static List<String> plotAndGetPlotHtmlTable(FilePlotData data, String outputDir, String subFolderForOutput, int imgWidth, int imgHeight, boolean useTimeStamp, boolean useAbsFilePath) {
		System.setProperty("java.awt.headless", "true");

		String subFolder = ""; 
		if(subFolderForOutput != null && !"".equals(subFolderForOutput.trim())) {
			subFolder = subFolderForOutput + File.separator;
		}
		int imageWidth = imgWidth;
		int imageHeight = imgHeight;
		
		if(imageWidth <=0 || imageHeight <= 0) {
			imageHeight = 300;
			imageWidth = 500;
		}
		
		String tmpAdd = "";
		if(useTimeStamp) {
			tmpAdd = _dateString;
		}
		
		List<String> list = new ArrayList<String>();
		
		try {
			FilePlotData fp = data;
			
			String yTitle = "Number of active threads";
			String chartTitle = yTitle + " Vs. Execution time";
			
			String baseFileName = "threads";
			String fileName = outputDir + File.separator  + subFolder + baseFileName + tmpAdd + ".png";

			
			int cnt = 2;
			// Column 2 feeds the first chart. Each later chart reads the next column, because cnt
			// is incremented after every image.
			BufferedImage image = PlotGraphs.createXYLineImage(fp, 
			 		1,
			 		new int[]{cnt}, 
			 		chartTitle,
			 		"Execution time (Minutes)", 
			 		yTitle,
			 		new String[]{yTitle});
		 	
			File pngFile = new File(fileName);
 			OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));

 			ChartUtilities.writeBufferedImageAsPNG(ost, image);
 			ost.close();
 			if(useAbsFilePath) {
	 			list.add(pngFile.getAbsolutePath());
 			}
 			else {
	 			list.add(subFolder + pngFile.getName());
 			}
			
			cnt++;
			
			yTitle = "Overall transactions per minute";
			chartTitle = yTitle + " Vs. Execution time";
			baseFileName = "transvsexec";
			fileName = outputDir + File.separator  + subFolder + baseFileName + tmpAdd + ".png";
			image = PlotGraphs.createXYLineImage(fp, 
			 		1,
			 		new int[]{cnt}, 
			 		chartTitle,
			 		"Execution time (Minutes)", 
			 		yTitle,
			 		new String[]{yTitle});
			pngFile = new File(fileName);
 			ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
 			ChartUtilities.writeBufferedImageAsPNG(ost, image);
 			ost.close();  
 			if(useAbsFilePath) {
	 			list.add(pngFile.getAbsolutePath());
 			}
 			else {
	 			list.add(subFolder + pngFile.getName());
 			}
			
			cnt++;
			
			yTitle = "Hits/Executions Per minute";
			chartTitle = yTitle + " Vs. Execution time";
			baseFileName = "hitsvsexec";
			fileName = outputDir + File.separator  + subFolder + baseFileName + tmpAdd + ".png";
					 	
			image = PlotGraphs.createXYLineImage(fp, 
			 		1,
			 		new int[]{cnt}, 
			 		chartTitle,
			 		"Execution time (Minutes)", 
			 		yTitle,
			 		new String[]{yTitle});
		 	
 			pngFile = new File(fileName);
 			ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
 			ChartUtilities.writeBufferedImageAsPNG(ost, image);
 			ost.close();  
 			if(useAbsFilePath) {
	 			list.add(pngFile.getAbsolutePath());
 			}
 			else {
	 			list.add(subFolder + pngFile.getName());
 			}
		 	
			cnt++;

			yTitle = "Average transaction time";
			chartTitle = yTitle + " Vs. Execution time";
			baseFileName = "transtimevsexec";
			fileName = outputDir + File.separator  + subFolder + baseFileName + tmpAdd + ".png";
			
			image = PlotGraphs.createXYLineImage(fp, 
			 		1,
			 		new int[]{cnt}, 
			 		chartTitle,
			 		"Execution time (Minutes)", 
			 		yTitle + " (Milliseconds)",
			 		new String[]{yTitle});
		 	
 			pngFile = new File(fileName);
 			ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
 			ChartUtilities.writeBufferedImageAsPNG(ost, image);
 			ost.close();  
 			if(useAbsFilePath) {
	 			list.add(pngFile.getAbsolutePath());
 			}
 			else {
	 			list.add(subFolder + pngFile.getName());
 			}
		 	
			cnt++;
			
			yTitle = "Overall Errors per minute";
			chartTitle = yTitle + " Vs. Execution time";
			baseFileName = "errorvsexec.jpg";
			fileName = outputDir + File.separator  + subFolder + baseFileName + tmpAdd + ".png";
			image = PlotGraphs.createXYLineImage(fp, 
			 		1,
			 		new int[]{cnt}, 
			 		chartTitle,
			 		"Execution time (Minutes)", 
			 		yTitle,
			 		new String[]{yTitle});
		 	
			pngFile = new File(fileName);
 			ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));

 			ChartUtilities.writeBufferedImageAsPNG(ost, image);
 			ost.close();  
 			if(useAbsFilePath) {
	 			list.add(pngFile.getAbsolutePath());
 			}
 			else {
	 			list.add(subFolder + pngFile.getName());
 			}
			
			cnt++;
		
			// The per-functionality series occupy four consecutive data columns, starting right
			// after the five overall ones. Functionality i uses columns 7+4i to 10+4i, in the
			// order the charts below are drawn. With two functionalities, 13 images are written
			// from columns 2 through 14, and the list returns them in that order.
			for(int i = 0; i < numberOfFunctionalities; i++) {
				yTitle = "Average time for Successful executions";
				chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
				baseFileName = "succtranstime" + subTransNumbers[i] + ".jpg";
				fileName = outputDir + File.separator  + subFolder + baseFileName + tmpAdd + ".png";
				image = PlotGraphs.createXYLineImage(fp, 
				 		1,
				 		new int[]{cnt}, 
				 		chartTitle,
				 		"Execution time (Minutes)", 
				 		"Average Success time (ms)",
				 		new String[]{yTitle});
			 	
				pngFile = new File(fileName);
	 			ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
	
	 			ChartUtilities.writeBufferedImageAsPNG(ost, image);
	 			ost.close();  
	 			if(useAbsFilePath) {
		 			list.add(pngFile.getAbsolutePath());
	 			}
	 			else {
		 			list.add(subFolder + pngFile.getName());
	 			}
			 	
				cnt++;
				
				yTitle = "Number of Successful executions per minute";
				chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
				baseFileName = "succexecpermin" + subTransNumbers[i] + ".jpg";
				fileName = outputDir + File.separator  + subFolder + baseFileName + tmpAdd + ".png";
			
				image = PlotGraphs.createXYLineImage(fp, 
				 		1,
				 		new int[]{cnt}, 
				 		chartTitle,
				 		"Execution time (Minutes)", 
				 		"Successful executions per minute",
				 		new String[]{yTitle});
			 	
				pngFile = new File(fileName);
	 			ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
	
	 			ChartUtilities.writeBufferedImageAsPNG(ost, image);
	 			ost.close();  
	 			if(useAbsFilePath) {
		 			list.add(pngFile.getAbsolutePath());
	 			}
	 			else {
		 			list.add(subFolder + pngFile.getName());
	 			}
			 	
				cnt++;
				
				yTitle = "Average time for Failed executions";
				chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
				baseFileName = "failtranstime" + subTransNumbers[i] + ".jpg";
				fileName = outputDir + File.separator  + subFolder + baseFileName + tmpAdd + ".png";
				image = PlotGraphs.createXYLineImage(fp, 
				 		1,
				 		new int[]{cnt}, 
				 		chartTitle,
				 		"Execution time (Minutes)", 
				 		"Average Failure time (ms)",
				 		new String[]{yTitle});
			 	
				pngFile = new File(fileName);
	 			ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
	
	 			ChartUtilities.writeBufferedImageAsPNG(ost, image);
	 			ost.close();  
	 			if(useAbsFilePath) {
		 			list.add(pngFile.getAbsolutePath());
	 			}
	 			else {
		 			list.add(subFolder + pngFile.getName());
	 			}
			 	
				cnt++;
				
				yTitle = "Number of Failed executions per minute";
				chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
				baseFileName = "failtransvsexec" + subTransNumbers[i] + ".jpg";
				fileName = outputDir + File.separator  + subFolder + baseFileName + tmpAdd + ".png";
				image = PlotGraphs.createXYLineImage(fp, 
				 		1,
				 		new int[]{cnt}, 
				 		chartTitle,
				 		"Execution time (Minutes)", 
				 		"Failed executions per minute",
				 		new String[]{yTitle});
			 	
				pngFile = new File(fileName);
	 			ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
	
	 			ChartUtilities.writeBufferedImageAsPNG(ost, image);
	 			ost.close();  
	 			if(useAbsFilePath) {
		 			list.add(pngFile.getAbsolutePath());
	 			}
	 			else {
		 			list.add(subFolder + pngFile.getName());
	 			}
			 	
				cnt++;
				
			}	 			
		}
		catch(Exception e) {
			// Any failure skips all remaining charts, including the whole per-functionality block.
			// Only the paths written before it are returned.
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Creates an XY Line type plot for the performance data collected
	 * during the load test in a detailed PDF report.
	 * @param data
	 */
	public static void plotData(FilePlotData data) {
		System.setProperty("java.awt.headless", "true");

		// This line runs outside the try block. A null perfLogger or _plotFile throws to the
		// caller instead of being logged.
		perfLogger.info("Graph output file name is: " + _plotFile.getAbsolutePath());
		try {
			FilePlotData fp = data;
			PdfDoc doc = new PdfDoc(_plotFile);
			Font font = FontFactory.getFont(FontFactory.COURIER, 16, Font.ITALIC, Color.BLUE);
			String yTitle = "Number of active threads";
			String chartTitle = yTitle + " Vs. Execution time";
			int cnt = 2;
			Phrase phrase = new Phrase(chartTitle.toUpperCase(), font);
			Chapter chapter = new Chapter(new Paragraph(phrase),
					                      cnt - 1);
			BufferedImage image = PlotGraphs.createXYLineImage(fp, 
															   1,
															   new int[]{cnt}, 
															   chartTitle,
															   "Execution time (Minutes)", 
															   yTitle,
															   new String[]{yTitle});
			// Every chart gets its own page: the chapter heading, four blank lines, the image,
			// then a page break.
			doc.addSingleElement(chapter);
			doc.addMultipleNewLine(4);
			doc.addSingleElement(image);
			
			//page break
			doc.addNewPage();
			cnt++;
			
			yTitle = "Overall transactions per minute";
			chartTitle = yTitle + " Vs. Execution time";
			phrase = new Phrase(chartTitle.toUpperCase(), font);
			chapter = new Chapter(new Paragraph(phrase),
					              cnt - 1);
			image = PlotGraphs.createXYLineImage(fp, 
												 1,
												 new int[]{cnt}, 
												 chartTitle,
												 "Execution time (Minutes)", 
												 yTitle,
												 new String[]{yTitle});
				
			doc.addSingleElement(chapter);
			doc.addMultipleNewLine(4);
 			doc.addSingleElement(image);
 			
 			doc.addNewPage();
			cnt++;

			yTitle = "Hits/Executions Per minute";
			chartTitle = yTitle + " Vs. Execution time";
			
			phrase = new Phrase(chartTitle.toUpperCase(), font);
			chapter = new Chapter(new Paragraph(phrase),
					              cnt - 1);
			image = PlotGraphs.createXYLineImage(fp, 
												 1,
												 new int[]{cnt}, 
												 chartTitle,
												 "Execution time (Minutes)", 
												 yTitle,
												 new String[]{yTitle});
				
			doc.addSingleElement(chapter);
			doc.addMultipleNewLine(4);
 			doc.addSingleElement(image);
 			
 			//page break
			doc.addNewPage();
			cnt++;
			
			yTitle = "Average transaction time";
			chartTitle = yTitle + " Vs. Execution time";
			
			phrase = new Phrase(chartTitle.toUpperCase(), font);
			chapter = new Chapter(new Paragraph(phrase),
					              cnt - 1);
			
			image = PlotGraphs.createXYLineImage(fp, 
												 1,
												 new int[]{cnt}, 
												 chartTitle,
												 "Execution time (Minutes)", 
												 yTitle + " (Milliseconds)",
												 new String[]{yTitle});
				
			doc.addSingleElement(chapter);
			doc.addMultipleNewLine(4);
 			doc.addSingleElement(image);
 			
			//page break
			doc.addNewPage();
			cnt++;
			
			yTitle = "Overall Errors per minute";
			chartTitle = yTitle + " Vs. Execution time";
			
			phrase = new Phrase(chartTitle.toUpperCase(), font);
			chapter = new Chapter(new Paragraph(phrase),
					              cnt - 1);
			image = PlotGraphs.createXYLineImage(fp, 
					 							 1,
					 							 new int[]{cnt}, 
					 							 chartTitle,
					 							 "Execution time (Minutes)", 
					 							 yTitle,
					 							 new String[]{yTitle});
					
			doc.addSingleElement(chapter);
			doc.addMultipleNewLine(4);
	 		doc.addSingleElement(image);
	 			
	 		//page break
			doc.addNewPage();
			cnt++;
			
			// Chapter numbers follow cnt - 1. The overall charts are chapters 1 to 5, and
			// functionality i gets chapters 6+4i to 9+4i. The column index and the chapter number
			// must advance together.
			for(int i = 0; i < numberOfFunctionalities; i++) {
				yTitle = "Average time for Successful executions";
				chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
				
				phrase = new Phrase(chartTitle.toUpperCase(), font);
				chapter = new Chapter(new Paragraph(phrase),
						              cnt - 1);
				image = PlotGraphs.createXYLineImage(fp, 
						 							 1,
						 							 new int[]{cnt}, 
						 							 chartTitle,
						 							 "Execution time (Minutes)", 
						 							 "Average Success time (ms)",
						 							 new String[]{yTitle});
						
				doc.addSingleElement(chapter);
				doc.addMultipleNewLine(4);
		 		doc.addSingleElement(image);
		 			
		 		//page break
				doc.addNewPage();
				cnt++;
				
				yTitle = "Number of Successful executions per minute";
				chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
				
				phrase = new Phrase(chartTitle.toUpperCase(), font);
				chapter = new Chapter(new Paragraph(phrase),
						              cnt - 1);
				image = PlotGraphs.createXYLineImage(fp, 
						 							 1,
						 							 new int[]{cnt}, 
						 							 chartTitle,
						 							 "Execution time (Minutes)", 
						 							 "Successful executions per minute",
						 							 new String[]{yTitle});
						
				doc.addSingleElement(chapter);
				doc.addMultipleNewLine(4);
		 		doc.addSingleElement(image);
		 			
		 		//page break
				doc.addNewPage();
				cnt++;
				
				yTitle = "Average time for Failed executions";
				chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
				
				phrase = new Phrase(chartTitle.toUpperCase(), font);
				chapter = new Chapter(new Paragraph(phrase),
						              cnt - 1);
				image = PlotGraphs.createXYLineImage(fp, 
						 							 1,
						 							 new int[]{cnt}, 
						 							 chartTitle,
						 							 "Execution time (Minutes)", 
						 							 "Average Failure time (ms)",
						 							 new String[]{yTitle});
						
				doc.addSingleElement(chapter);
				doc.addMultipleNewLine(4);
		 		doc.addSingleElement(image);
		 			
		 		//page break
				doc.addNewPage();
				cnt++;
				
				yTitle = "Number of Failed executions per minute";
				chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
				
				phrase = new Phrase(chartTitle.toUpperCase(), font);
				chapter = new Chapter(new Paragraph(phrase),
						              cnt - 1);
				image = PlotGraphs.createXYLineImage(fp, 
						 							 1,
						 							 new int[]{cnt}, 
						 							 chartTitle,
						 							 "Execution time (Minutes)", 
						 							 "Failed executions per minute",
						 							 new String[]{yTitle});
						
				doc.addSingleElement(chapter);
				doc.addMultipleNewLine(4);
		 		doc.addSingleElement(image);
		 			
		 		//page break
				doc.addNewPage();
				cnt++;
				
			}
			//close document and write to disk
			doc.closeDocument();
		}
		catch(Exception e) {
			// A failure drops the remaining charts and is only logged. The caller is not told.
			perfLogger.throwing("LoadSummaryThread", "plotGraph", e);
			perfLogger.severe("Exception in creating a plot of the performance data captured");
		}
	}

}
