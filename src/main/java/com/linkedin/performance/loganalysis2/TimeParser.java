/*
 * Reads lines until the pattern finds a match, joins the given groups in order, trims them and
 * parses the result as a Date; null means a null argument, end of input or the line limit.
 */
package com.linkedin.performance.loganalysis2;

import java.io.BufferedReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeParser {
	
	
	public static Date parseTime(BufferedReader br,Pattern timeExtractPattern,SimpleDateFormat sdf,int[] groupInformation,int maxLinesToProcess)throws Exception{
		
		
		if(br == null || timeExtractPattern == null || sdf==null){
			
			return null;
			
		}
		
		
		String line = null;
		
		
		int cnt = 0;
		
		while((line = br.readLine())!=null){
			
			cnt++;
			
			// The line past the limit is read before null is returned, e.g. with a limit of 3 the
			// search stops on the fourth line.
			if(cnt > maxLinesToProcess){
				
				return null;
			}
			
			Matcher m = timeExtractPattern.matcher(line);
			
			if(m.find()){
				
				
				String tmp = "";
				
				for(int i=0;i<groupInformation.length;i++){
					
					tmp+=m.group(groupInformation[i]);
					
				}
				tmp = tmp.trim();
				
				return sdf.parse(tmp);
				
				
			}
			
			
			
			
		}
		
		
		
		return null;
		
		
	}
	
	

}
