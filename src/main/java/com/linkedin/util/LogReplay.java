/*
 * Reads a text file line by line and turns each parsed line into an entry in one of three instance
 * lists. replay, prepareMembers and preparePerfTestData all go through readLog, which picks the
 * parser from the file-type code and, for CSV files, from the static PERF_TEST_DATA flag.
 * Access-log lines become PlayType entries via a regex, and CSV lines become either Integer ids or
 * PerfTestData rows. The lists are never cleared, so repeated calls on one instance append to the
 * earlier results.
 */
package com.linkedin.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogReplay{
	
	/**
	 * Patterns 1 to 3 put an empty group "()" where pattern 0 captures the first bracketed field,
	 * which keeps the later groups numbered the same. In every pattern group 1 is the timestamp
	 * and the last group is the millisecond count.
	 */
	protected static final String DEFAULT_PATTERN_0 = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) " +
			"\\[\\(\\w+[^,]*,([^,]*),[^\\]]*\\](?:\\[[^\\]]*\\])*\\] \\[([^\\]]*)\\] \\[([^\\]]*)\\] (\\w+).* " +
					"in (\\d+)ms\\s{0,1}$";
	protected static final String DEFAULT_PATTERN_1 = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) " +
			"\\[\\(\\w+[^,]*,([^,]*),[^\\]]*\\](?:\\[[^\\]]*\\])*\\] ()\\[([^\\]]*)\\] (\\w+).* " +
					"in (\\d+)ms\\s{0,1}$";
	protected static final String DEFAULT_PATTERN_2 = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) " +
			"\\[\\(\\w+[^,]*,([^,]*),[^\\]]*\\](?:\\[[^\\]]*\\])*\\] ()INFO \\[([^\\]]*)\\] \\[[^\\]]*\\] (\\w+).* " +
					"in (\\d+)ms\\s{0,1}$";
	protected static final String DEFAULT_PATTERN_3 = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) " +
			"\\[\\(\\w+[^,]*,([^,]*),[^\\]]*\\](?:\\[[^\\]]*\\])*\\] ()INFO \\[([^\\]]*)\\] (\\w+).* " +
					"in (\\d+)ms\\s{0,1}$";
	protected static final String DEFAULT_PATTERN_4 = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) " +
			"\\[(?:\\(\\w+[^,]*,){0,1}((?:\\w+[^,]*(?:,(?:[a-zA-Z]|/[a-zA-Z])\\w*[^,:;%]*){0,1}){0,1})[^\\]]*\\]?" +
					"(?:\\[[^\\]]*\\])*\\] \\[([^\\]]*)\\] \\[([^\\]]*)\\] (\\w+).* " +
					"in (\\d+)ms\\s{0,1}$";
	/**
	 * Same text as the regex createPlayType compiles; the added group 6 "(.*)" keeps whatever
	 * follows the method name, and the duration moves to group 7.
	 */
	protected static final String DEFAULT_PATTERN_5 = "^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) " +
			"\\[(?:\\(\\w+[^,]*,){0,1}((?:\\w+[^,]*(?:,(?:[a-zA-Z]|/[a-zA-Z])\\w*[^,:;%]*){0,1}){0,1})[^\\]]*\\]?" +
					"(?:\\[[^\\]]*\\])*\\] \\[([^\\]]*)\\] \\[([^\\]]*)\\] (\\w+)(.*) " +
					"in (\\d+)ms\\s{0,1}$";

	/**
	 * Filled only by replay; the entries come from createPlayType.
	 */
	protected List<PlayType> _playlist = new ArrayList<PlayType>();
	
	/**
	 * Filled only by prepareMembers, with the first CSV column of each line.
	 */
	protected List<Integer> _memberlist = new ArrayList<Integer>();
	
	protected List<PerfTestData> _testDataList = new ArrayList<PerfTestData>();

	/**
	 * File-type codes compared in readLog; any other value reads the file but adds nothing to any
	 * list.
	 */
	public static int PUBLIC_ACCESS_LOGS = 1;
	
	public static int CSV = 2;
	
	/**
	 * Static; preparePerfTestData sets it and prepareMembers clears it, so while it is set every
	 * CSV read on any instance produces PerfTestData instead of member ids.
	 */
	public static boolean PERF_TEST_DATA = false;

	public static void main(String[] args){
		LogReplay rep = new LogReplay();
		rep.replay("/Users/perfuser/REPO/perfrepo/trunk/perfcode/logreplay/test/prod_cham_selection/cham-selection_full_public_access_member_short.log");
		System.exit(1);		
		
		String sample = "2011/07/13 14:03:19.814 [(frontend1.example,nhome,/,75487430,2011/07/13 14:03:19.565)[backend1.example,lmt,PbContentService.read<chameleonPanel>][backend2.example,cham-selection,MemberApplicationService.getAllActiveOSAndDirectApplications]] [member-home] [MemberApplicationService] getAllActiveOSAndDirectApplications()=[com.linkedin.chameleon.model.Application@18843,com.linkedin.chameleon.model.Application@1889c,...35 total] in 5ms";

		// For the sample line this should give group 3 "member-home", group 4
		// "MemberApplicationService", group 5 "getAllActiveOSAndDirectApplications" and group 6
		// starting with "()=".
		Pattern p = Pattern.compile("^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) " +
		"\\[(?:\\(\\w+[^,]*,){0,1}((?:\\w+[^,]*(?:,(?:[a-zA-Z]|/[a-zA-Z])\\w*[^,:;%]*){0,1}){0,1})[^\\]]*\\]?" +
				"(?:\\[[^\\]]*\\])*\\] \\[([^\\]]*)\\] \\[([^\\]]*)\\] (\\w+)(.*) " +
				"in (\\d+)ms\\s{0,1}$");
		// [Note - In the above regex ]? is not being used at the end, which essentially creates a problem when we do not have a trailing bracket]
		
		Matcher m = p.matcher(sample);

		if(m.matches()){
			System.out.println(" true");
			System.out.println("  Entry-Point  =   "+m.group(3));
			System.out.println("  Object-Service  =   "+m.group(4));
			System.out.println("  Method  =   "+m.group(5));
			System.out.println("  Params  =   "+m.group(6));
		}else{
			System.out.println(" false");
		}
	}
	
	
	public List<Integer> prepareMembers(String csvfile){
		// The flag is static, so it is reset here before reading to route CSV lines to
		// extractMember.
		LogReplay.PERF_TEST_DATA = false;
		readLog(csvfile, CSV);
		
		// Returns null rather than an empty list when nothing was parsed, and the size counts ids
		// left from earlier calls.
		if(_memberlist.size() > 0)
			return _memberlist;
		else
			return null;
	}
	
	public List<PerfTestData> preparePerfTestData(String csvfile){
		
		// The flag stays true after this call until prepareMembers resets it.
		LogReplay.PERF_TEST_DATA = true;
		
		readLog(csvfile, CSV);
		
		// Unlike replay and prepareMembers, this returns the list even when it is empty.
		return _testDataList;
	}
	
	

	public List<PlayType> replay(String logfile){
		readLog(logfile, PUBLIC_ACCESS_LOGS);
		
		if(_playlist.size() > 0)
			return _playlist;
		else
			return null;
	}
	
	private void readLog(String logfile, int filetype){

		FileReader input = null;

		BufferedReader bufRead = null;

		try {
			input = new FileReader(logfile);

			bufRead = new BufferedReader(input);
		}catch (FileNotFoundException e) {
			System.out.println("[Error] Failure to open file.");
			e.printStackTrace();
		}

		if(bufRead == null)
			return;

		String line = null;

		int count = 1;

		try{
			line = bufRead.readLine();
			while(line != null){
				
				// The two file-type checks are exclusive, so each line goes to at most one parser.
				if(filetype == PUBLIC_ACCESS_LOGS){
					PlayType type = createPlayType(line);
					if(type != null)
						_playlist.add(type);
				}
				
				if(filetype == CSV){
					
					if(PERF_TEST_DATA){
						PerfTestData data = extractPerfTestData(line);
						if(data != null)
							_testDataList.add(data);
					}
					else{
						
						Integer member = extractMember(line);
						if(member != null){
							_memberlist.add(member);
						}
					}
				}				
				
				line = bufRead.readLine();

				count++;
			}
		}catch(IOException e){
			System.out.println("[Error] could not read the file "+logfile);  
			e.printStackTrace();
		}
	}
	
	private PerfTestData extractPerfTestData(String line){
		
		PerfTestData testdata = null;
		
		// split drops trailing empty fields, so "a,b,," gives two values and a line of only commas
		// gives length 0, which yields null and the line is skipped.
		String tmp[] = line.split(",");
		
		if(tmp.length > 0)
			testdata = new PerfTestData(tmp);
		
		return testdata;
	}
	
	private Integer extractMember(String line){

		Integer member = null;

		String[] tmp = line.split(",");

		if(tmp.length > 0){
			// An empty line or a non-numeric first field, such as a header, throws
			// NumberFormatException; that is not an IOException, so it propagates out of readLog.
			// An input of "123, x" yields 123.
			member = new Integer(tmp[0].trim());
		}

		return member;
	}

	private PlayType createPlayType(String line){
		PlayType type = null;
		List parlist = null;
		
		// The pattern is compiled again on every line.
		Pattern p = Pattern.compile("^(\\d{4}\\/\\d{2}\\/\\d{2} \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3}) " +
		"\\[(?:\\(\\w+[^,]*,){0,1}((?:\\w+[^,]*(?:,(?:[a-zA-Z]|/[a-zA-Z])\\w*[^,:;%]*){0,1}){0,1})[^\\]]*\\]?" +
				"(?:\\[[^\\]]*\\])*\\] \\[([^\\]]*)\\] \\[([^\\]]*)\\] (\\w+)(.*) " +
				"in (\\d+)ms\\s{0,1}$");
		
		Matcher m = p.matcher(line);

		if(m.matches()){
			// Only the two bracketed fields and the method name are passed on; the timestamp, the
			// text after the method and the duration are dropped.
			type = new PlayType(m.group(3).trim(), m.group(4).trim(), m.group(5).trim(), null);
		}else{
			return null;
		}
		return type;
	}

	private List getParams(String params){
		List paramlist = new ArrayList();
		System.out.println(" in-params : "+params);
		// Only the text before the first "=" is used. Its first two characters and its last
		// character are cut off, so " (a)=x" gives "a", while "()=[...]" has a first part of
		// length 2 and returns null.
		String[] tmpAry = params.split("=");
		
		if(tmpAry.length > 1){
			if(tmpAry[0].length() > 2){
				System.out.println(" tmpAry[0] length = "+tmpAry[0].length());
				System.out.println(" tmpAry[0] : "+tmpAry[0]);
				String params_seq = tmpAry[0].substring(2, tmpAry[0].length() - 1);
			
				System.out.println(" params_seq = "+params_seq);
			
				if(params_seq.equalsIgnoreCase(""))
					System.out.println(" Empty ");
				else
					System.out.println(" params_seq = "+params_seq);
			
			}else{
				return null;
			}
		}else{
			return null;
		}
		return paramlist;
	}
}
