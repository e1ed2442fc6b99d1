/*
 * Holds up to three regular expressions: one that decides whether a whole string qualifies, and
 * two that pull key and value pieces out of it. The constructor compiles each given pattern once.
 * matches, getKeys and getValue each make a fresh Matcher per call, so an instance keeps no
 * per-call state. getKeys needs a key pattern and getValue a value pattern, because otherwise
 * those Pattern fields stay null.
 */
package com.linkedin.performance.utils.rules;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatchRule 
{
	private String matchPattStr = null;
	private String keyPattStr = null;
	private String valuePattStr = null; 
	
	private Pattern matchPattern = null;
	private Pattern keyPattern = null;
	private Pattern valuePattern = null;
	
	public MatchRule(String mPatt, String kPatt, String vPatt)
	{
		matchPattStr = mPatt;
		keyPattStr = kPatt;
		valuePattStr = vPatt;
		matchPattern = Pattern.compile(matchPattStr);
		if (keyPattStr != null) keyPattern = Pattern.compile(keyPattStr);
		if (valuePattStr != null) valuePattern = Pattern.compile(valuePattStr);
	}

	public boolean matches(String str)
	{
		// matches() requires the entire string to fit, so "(\\d+)(ms)" accepts "60ms" but not "in
		// 60ms".
		if (matchPattStr == null) return true; 
		Matcher matcher = matchPattern.matcher(str);
		return matcher.matches();
	}
	
	public  String[] getKeys(String str, int[] groupNumbers)
	{
		String[] result = null;
		result = new String[groupNumbers.length];
		Matcher matcher = keyPattern.matcher(str);
		
		// Each pass calls find() again, so result[i] takes group groupNumbers[i] of the i-th
		// successive match. For example, "(\\w+)=(\\d+)" on "a=1 b=2" with {1,2} gives {"a","2"}.
		// If no further match exists or the group number is out of range, group() throws and that
		// slot stays null.
		for(int i=0 ; i < groupNumbers.length ; i++)
		{
			try
			{
				matcher.find();
				result[i] = matcher.group(groupNumbers[i]);
			}
			catch(Exception e)
			{
				result[i] = null;
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public  String getKeys(String str)
	{
		String result = "";
		Matcher matcher = keyPattern.matcher(str);
		int cnt = matcher.groupCount();
		System.out.println("cnt: " + cnt);
		
		// The count comes from the pattern, not the input, and pass i takes group i of the next
		// match. For example, "(\\w+)=(\\d+)" on "a=1 b=2" yields " :: a=1 :: b".
		for(int i=0 ; i < cnt ; i++)
		{
			try
			{
				if (matcher.find()) result = result + " :: " + matcher.group(i);
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public  String[] getValue(String str, int[] groupNumbers)
	{
		String[] result = null;
		result = new String[groupNumbers.length];
		Matcher matcher = valuePattern.matcher(str);
		
		// Same successive-match scheme as the array form of getKeys, but using the value pattern.
		for(int i=0 ; i < groupNumbers.length ; i++)
		{
			try
			{
				matcher.find();
				result[i] = matcher.group(groupNumbers[i]);
			}
			catch(Exception e)
			{
				result[i] = null;
				e.printStackTrace();
			}
		}
		
		return result;
	}	
	
	public static void main(String[] args)
	{
		String mPatt = "(\\d+)(ms)";
		String kPatt = null;
		String vPatt = null;
		
		new MatchRule(mPatt, kPatt, vPatt);
		Pattern patt = Pattern.compile(mPatt);
		String testStr = "2009/02/25 15:53:49.337 [(perftest5,peopleSearch-client-cmpt,LoadThread.executeSubTransaction,2009/02/25 15:53:49.270)[perftest6,peopleSearchBroker,PeopleSearchService.search]] INFO [PeopleSearchService] [] search(peopleQuery=[{\"facet_spec_list\":[{\"expand\":true,\"hitcount\":1,\"name\":\"industry\",\"count\":5},{\"expand\":true,\"hitcount\":1,\"name\":\"lang\",\"count\":5},{\"expand\":true,\"hitcount\":1,\"name\":\"ccid\",\"count\":5},{\"expand\":true,\"hitcount\":1,\"name\":\"geo_region\",\"count\":5},{\"expand\":true,\"hitcount\":1,\"name\":\"proposal_accepts\",\"count\":5},{\"expand\":true,\"hitcount\":1,\"name\":\"network\",\"count\":5},{\"expand\":true,\"hitcount\":1,\"name\":\"education_id\",\"count\":5},{\"expand\":true,\"hitcount\":1,\"name\":\"lastJoined\",\"count\":5},{\"expand\":true,\"hitcount\":1,\"name\":\"num_endorsers\",\"count\":5}],\"proposal_list\":\"0\",\"num_per_page\":10,\"sort\":\"Distance_Relevance\",\"locale_and_boost_list\":[{\"locale\":\"en\",\"rank\":1}],\"last_joined_list\":\"More than a month ago\",\"education_ids\":\"12190\",\"keywords\":\"john sample\",\"src_id\":2389509,\"maxResults\":110,\"anet_boost_list\":\"621255,592443\",\"network_weight\":3}])=peopleSearchResult=[numSearchResults=6; results=[id=25397271;relevance=16.908554;networkProximity=OON;numEndorsers=0;numConnections=0;locale=en, id=20397271;relevance=16.908554;networkProximity=OON;numEndorsers=0;numConnections=0;locale=en, id=15397271;relevance=16.908554;networkProximity=OON;numEndorsers=0;numConnections=0;locale=en, id=10397271;relevance=16.908554;networkProximity=OON;numEndorsers=0;numConnections=0;locale=en, id=5397271;relevance=16.908554;networkProximity=OON;numEndorsers=0;numConnections=0;locale=en, id=397261;relevance=16.908554;networkProximity=OON;numEndorsers=0;numConnections=0;locale=en]; facetData=[geo_region=[de:4953 : 6]/score: -7.071067811865475E-4, industry=[0000000025 : 6]/score: -7.071067811865475E-4, num_endorsers=[]/score: 0.0, network=[OON : 6]/score: -7.071067811865475E-4, lang=[en : 6]/score: -7.071067811865475E-4, ccid=[0000008510 : 6]/score: -7.071067811865475E-4, education_id=[0000012190 : 6, 0000012583 : 6, 0000017109 : 6]/score: -1.000000249999969, lastJoined=[More than a month ago : 6]/score: -7.071067811865475E-4, proposal_accepts=[0000000001 : 6, 0000000064 : 6, 0000000128 : 6]/score: -1.000000249999969]; selectedFacetData=[lang=[en : 6]/score: 0.0, education_id=[0000012190 : 6]/score: 0.0, lastJoined=[More than a month ago : 6]/score: 0.0]] in 60ms";
	    Matcher matcher = patt.matcher(testStr);
		// The whole log line is not just digits followed by "ms", so this prints false. groupCount
		// prints 2 from the pattern alone.
		System.out.println(matcher.matches());
		System.out.println(matcher.groupCount());
		// find() scans for substrings instead, reporting each digit run followed directly by "ms"
		// along with its start and end offsets.
		while(matcher.find())
        {
			System.out.println("Found a match: " + matcher.group(1));
			System.out.println("Start position: " + matcher.start());
			System.out.println("End position: " + matcher.end());
       	}
	}
}
