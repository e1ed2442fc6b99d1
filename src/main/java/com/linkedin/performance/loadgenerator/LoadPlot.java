package com.linkedin.performance.loadgenerator;

import com.linkedin.util.FilePlotData;

import java.io.File;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class LoadPlot {

	/**
	 * This method would be used to plot all the data that is stored in the file which is given by the 
	 * datafiletoplot property in the .prop file. supports comma (",") separated file paths.
	 */
	public static void main(String[] args) {
		
		String filePath = null;
		Logger logger = null;
		FilePlotData fp = null;
		try{
			// Any failure here, including a bad path, ends up in the message about the missing
			// resource.
			ResourceBundle resource = LoadBase.getResource();
			logger = LoadBase.getLogger();
			filePath = resource.getString("com.linkedin.performance.datafiletoplot");
			
			// Paths are separated by commas, with whitespace trimmed; an empty value leaves fp
			// null.
			StringTokenizer st = new StringTokenizer(filePath,",");
			//process the first token
			
			if(st.hasMoreTokens())
			{
				String temp = st.nextToken().trim();
				fp = new FilePlotData(new File(temp));
			}
			while(st.hasMoreTokens())
			{
				String temp = st.nextToken().trim();
				FilePlotData fpd = new FilePlotData(new File(temp));
				// Later files are merged into the first one in order.
				fp = fp.addForLoadPlatform(fpd);
			}
		}catch (Exception e) {
			logger.throwing("LoadPlot", "Main", e);
			logger.severe("Could not find resource value com.linkedin.performance.datafiletoplot. Exiting...");
			// Exits before plotting so a partly built dataset is never plotted.
			System.exit(0);
		}
		try {
			LoadBase.plotData(fp);
		} catch (Exception e) {
			logger.throwing("LoadPlot", "Plot", e);
			logger.severe("Could not plot the graph. Reason: "+e.getMessage());
		}
	}
}
