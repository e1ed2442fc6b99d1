/*
 * Holds a table of string rows with named columns and looks up cells by column name, either from
 * the first row or by a key joined from chosen key columns. Columns, key columns and rows are set
 * first, then init builds positionMap (name to index) and processedMap (joined key to row). Lookup
 * methods call init when it has not run yet. The two replace methods rewrite cell values or column
 * names, then reset the maps and call init again. getRowsMatchingRule resolves the regex clauses
 * row by row, evaluates the rest of the rule with RuleEvaluation, and may sort the matching rows.
 */
package com.linkedin.performance.datastore;

import com.linkedin.performance.evaluation.RuleData;
import com.linkedin.performance.evaluation.RuleEvaluation;
import com.linkedin.util.StringParseUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PerformanceData implements Serializable {
	
	private static final long serialVersionUID = 5251283264813271102L;
	private String name=null;
	private List<String> columnNames=new ArrayList<String>();
	/**
	 * Each inner list is one row whose cells follow the order of columnNames; lookups by position
	 * assume every row is at least that long.
	 */
	private List<List<String>> rawData = new ArrayList<List<String>>();
	
	
	/**
	 * Filled by init: a later row with the same joined key replaces an earlier one, and rows whose
	 * joined key is empty are left out.
	 */
	private Map<String,List<String>> processedMap = new HashMap<String,List<String>>();
	private Map<String,Integer> positionMap = new HashMap<String,Integer>();
	/**
	 * Key column names in the order their values are joined; init skips names that are not column
	 * names.
	 */
	private List<String> keyColumns=new ArrayList<String>();
	
	/**
	 * Set by init and cleared only by the replace methods, so rows added after init stay out of
	 * processedMap until one of those rebuilds it.
	 */
	private boolean inited=false;
	
	
	/**
	 * Static, so init on every instance takes the same lock.
	 */
	private static final Object _synObj = new Object();
	
	/**
	 * The lazy group keeps "[[a]] and [[b]]" as two matches, "a" and "b", instead of one span from
	 * the first [[ to the last ]].
	 */
	private static final Pattern stringRulePattern=Pattern.compile("\\[\\[(.*?)\\]\\]");
	
	private static final int TYPE_LIKE=1;
	private static final int TYPE_NOT_LIKE=2;
	
	/**
	 * Both need a space on each side of the word and ignore case, so "host like x" matches but
	 * "hostLike x" does not.
	 */
	private static final Pattern LIKE_PATTERN = Pattern.compile(" Like ", Pattern.CASE_INSENSITIVE);
	private static final Pattern NOT_LIKE_PATTERN = Pattern.compile(" Not Like ", Pattern.CASE_INSENSITIVE);
	
	
	/**
	 * Maps the lowercased, whitespace-stripped form of each column name to its stored spelling;
	 * filled at the end of init.
	 */
	private Map<String,String> columnNameMap= new HashMap<String,String>();
	
	
	
	/**
	 * Replaces each cell of the column whose whole value is a key of dynamicData, e.g. with
	 * {h1=web01} a "h1" cell becomes "web01", so key lookups must then use "web01". Empty or
	 * unknown column names change nothing.
	 */
	public void replaceDynamicData(String columnName,Map<String,String> dynamicData) {
		
		if (StringParseUtility.isEmptyOrNull(columnName))
			return;
		if (!this.columnNames.contains(columnName))
			return;
		if (keyColumns.contains(columnName)){
			int tIndex=keyColumns.indexOf(columnName);
			keyColumns.set(tIndex, columnName);
		}
		
		
		int index=this.columnNames.indexOf(columnName);
		
		for (List<String> l:rawData) {
			String origObj=l.get(index);
			
			if (dynamicData.containsKey(origObj)) {
				
				String newObj=dynamicData.get(origObj);
				
				l.set(index, newObj);
			}
			
			
		}
		
		// The maps must be replaced, because init only adds entries and would otherwise keep keys
		// built from the old cell values.
		positionMap= new HashMap<String,Integer>();
		processedMap=new HashMap<String,List<String>>();
		columnNameMap= new HashMap<String,String>();
		inited=false;
		this.init();
	}
	
	/**
	 * Renames columns, and key columns of the same name, from old name to new name; a null or
	 * empty new name keeps the old one. Unknown names are skipped, and the maps are rebuilt only
	 * if at least one name matched, after which lookups must use the new names.
	 */
	public void replaceDynamicColumnNames(Map<String,String> dynamicColumns) {
		boolean needReinit=false;
		for (String columnName:dynamicColumns.keySet()) {
		
			if (!this.columnNames.contains(columnName))
				continue;
			if (keyColumns.contains(columnName)){
				int tIndex=keyColumns.indexOf(columnName);
				String newKeyName=dynamicColumns.get(columnName);
				keyColumns.set(tIndex, StringParseUtility.isEmptyOrNull(newKeyName)?columnName:newKeyName);
			}
			
			
			int index=this.columnNames.indexOf(columnName);
			
			
			String newColName=dynamicColumns.get(columnName);
			columnNames.set(index, StringParseUtility.isEmptyOrNull(newColName)?columnName:newColName);
			
			needReinit=true;
		}
		
		if (needReinit) {
			positionMap= new HashMap<String,Integer>();
			processedMap=new HashMap<String,List<String>>();
			columnNameMap= new HashMap<String,String>();
			inited=false;
			this.init();
		}
	}
	
	
	/**
	 * If two names fold to the same key, the later column wins.
	 */
	private void generateColumnNameMap() {
		for (String s:this.columnNames) {
			this.columnNameMap.put(generateCaseInsensitiveKey(s), s);
		}
	}
	
	/**
	 * e.g. "Mean Time (ms)" becomes "meantime(ms)"; null is returned as null.
	 */
	private String generateCaseInsensitiveKey(String s) {
		
		if (s==null)
			return s;
		
		return s.toLowerCase().replaceAll("\\s+", "").trim();
		
	}
	
	/**
	 * Gives the stored spelling for a loosely written name, e.g. "mean time (MS)" gives "Mean Time
	 * (ms)". Returns the input unchanged when nothing matches, including before init has filled
	 * the map.
	 */
	public String getOriginalColumnName(String name) {
		String tKey=generateCaseInsensitiveKey(name);
		if (this.columnNameMap.containsKey(tKey)) {
			return this.columnNameMap.get(tKey);
		}
		return name;
	}
	
	public PerformanceData()
	{
		
	}
	public boolean isKeyCloumnSet()
	{
		return (keyColumns!=null && keyColumns.size()>0);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name=name;
	}
	
	
	/**
	 * Returns the live list, so changes to it affect the next init.
	 */
	public List<String> getColumnKeys()
	{
		return this.keyColumns;
	}
	
	
	/**
	 * Stores the given list itself, so addColumnKeys and replaceDynamicColumnNames change that
	 * list later.
	 */
	public void setColumnKeys(List<String> keyColumns)
	{
		this.keyColumns=keyColumns;
	}
	
	public void addColumnKeys(List<String> keyColumns)
	{
		if (keyColumns!=null)
			this.keyColumns.addAll(keyColumns);
	}
	
	public void addColumnKeys(String columnName)
	{
		if (!StringParseUtility.isEmptyOrNull(columnName))
			this.keyColumns.add(columnName.trim());
	}
	
	public List<String> getColumnNames()
	{
		return this.columnNames;
	}
	
	
	/**
	 * Stores the given list itself; replaceDynamicColumnNames overwrites its entries in place.
	 */
	public void setColumnNames(List<String> names)
	{
		
		this.columnNames=names;
	}
	
	
	
	
	/**
	 * Example: with key columns [host, page], a row holding "h1" and "/home" in those columns is
	 * stored under "h1::/home". Returns at once if the maps are already built.
	 */
	public void init()
	{
		
		synchronized(_synObj){
			if (this.inited){
				return;
			}
		
			int cnt=0;
			for (String s:columnNames){
				positionMap.put(s, cnt);
				cnt++;
			}
	
			if (keyColumns.size()>0){
				for (List<String> l:rawData){
					StringBuffer sb = new StringBuffer("");
					int tcnt=0;
					for (String s:keyColumns){
						if (positionMap.containsKey(s)){
							if (tcnt == 0)
								sb.append(l.get((int)positionMap.get(s)));
							else
								sb.append("::").append(l.get((int)positionMap.get(s)));
							tcnt++;
						}
					}
					
					String key = sb.toString(); 
					// A row is skipped when no key column was found among the columns, since its
					// joined key is then empty.
					if (!StringParseUtility.isEmptyOrNull(key)){
						processedMap.put(key, l);
					}
				}
			}
			
			inited=true;
			this.generateColumnNameMap();
		}
		
	}
	
	

	public void addData(List<String> l)
	{
		if (l!=null)
			rawData.add(l);
	}
	
	
	/**
	 * Returns the first row when no keys are given. Otherwise keys must be in key-column order and
	 * are joined as init joins them. Returns null when there are no rows or no row matches.
	 */
	public List<String> getRowData(List<String> keys)
	{
		if (!inited){
			this.init();
		}
		if (rawData.size()==0)
			return null;
		if (keys == null || keys.size()==0)
			return rawData.get(0);
		
		String k=this.generateKey(keys);
		
		return processedMap.get(k);
		
	}
	
	
	
	/**
	 * The column name must match exactly (it is not case-folded); returns null for an unknown
	 * column, no rows, or no matching key.
	 */
	public String getData(String columnName,List<String> keys)
	{
		if (!inited){
			this.init();
		}
		
		if (!positionMap.containsKey(columnName))
			return null;
		
		if (rawData.size()==0)
			return null;
		if (keys == null || keys.size()==0)
			return rawData.get(0).get((int)positionMap.get(columnName));
		
		String k=this.generateKey(keys);
		
		if (processedMap.containsKey(k))
			return processedMap.get(k).get((int)positionMap.get(columnName));
		return null;
		
	}
	
	
	/**
	 * Takes an already joined key such as "h1::/home"; a null key reads the first row.
	 */
	public String getData(String columnName,String keys)
	{
		if (!inited){
			this.init();
		}
		
		if (!positionMap.containsKey(columnName))
			return null;
		
		if (rawData.size()==0)
			return null;
		if (keys == null )
			return rawData.get(0).get((int)positionMap.get(columnName));
		
		
		if (processedMap.containsKey(keys))
			return processedMap.get(keys).get((int)positionMap.get(columnName));

		return null;
		
	}
	
	
	
	public String getData(String columnName){
		return this.getData(columnName,(String)null);
	}
	
	
	// joins the keys with the same "::" separator that init() uses for row keys
	private static String generateKey(List<String> keys)
	{
		StringBuffer sb = new StringBuffer("");
		int tcnt=0;
		for (String s:keys){
			if (tcnt == 0)
				sb.append(s);
			else
				sb.append("::").append(s);
			tcnt++;
		}
		return sb.toString();
	}
	
	/**
	 * Returns the live key set of processedMap, which is empty when no key columns are set.
	 */
	public Set<String> getAllKeys() {
		
		if (!this.inited)
			this.init();
		
		return this.processedMap.keySet();
	}
	
	
	/**
	 * Evaluates the rule against each row. Every [[column Like regex]] or [[column Not Like
	 * regex]] clause is first replaced by (true) or (false) for that row. Result keys run 0..n-1
	 * in row order, or in the sorting rule's order when one is given.
	 */
	public Map<Integer,List<String>> getRowsMatchingRule(String rule,String sortingRule) throws Exception
	{
		
		if (!inited){
			this.init();
		}
		
		Map<Integer,List<String>> result=new HashMap<Integer,List<String>>();
		
		String tRule=rule;
		// RuleData gives the form of the rule that is evaluated and maps its parameter names back
		// to column names for positionMap.
		RuleData rd=new RuleData(tRule);
		tRule=rd.getFixedRule();
		// The bracketed clauses are removed first, so their column names and regexes are not taken
		// as parameters of the expression.
		List<String> l=RuleEvaluation.getParameterNames(tRule.replaceAll("\\[\\[(.*?)\\]\\]", ""));
		int cnt=0;
		
		List<String> strRules=new ArrayList<String>();
		
		Map<String,Pattern> strPatterns = new HashMap<String,Pattern>();
		
		Map<String,Integer> strRequestType = new HashMap<String, Integer>();
		
		Map<String,String> strRequestKey = new HashMap<String, String>();
		
		
		Matcher m=stringRulePattern.matcher(tRule);
		
		while (m.find()){
			strRules.add(m.group(1));
		}
		
		// Not Like is tested first because " Like " also occurs inside " Not Like "; e.g. "url Not
		// Like ^/api" would otherwise give column "url Not". A clause such as "host Like ^web"
		// gives column "host" and regex "^web".
		for (String st:strRules) {
			String tst=st.replaceAll("(\\[\\[|\\]\\])", "").trim();
			
			Matcher nlm = NOT_LIKE_PATTERN.matcher(tst);
			
			
			if (nlm.find()){
				strRequestType.put(st, TYPE_NOT_LIKE);
				
				strPatterns.put(st, Pattern.compile(tst.substring(nlm.end()).trim()));
				strRequestKey.put(st, tst.substring(0,nlm.start()).trim());
				continue;
			}
			
			Matcher lm=LIKE_PATTERN.matcher(tst);
			
			if (lm.find()){
				strRequestType.put(st, TYPE_LIKE);
				
				strPatterns.put(st, Pattern.compile(tst.substring(lm.end()).trim()));
				strRequestKey.put(st, tst.substring(0,lm.start()).trim());
			}
		}
		
		List<List<String>> matched=new ArrayList<List<String>>();
		for (List<String> li:rawData)
		{
			// Each row starts from an unmodified copy of the rule, so one row's true/false
			// replacements do not carry over to the next.
			String tmpRule=""+tRule;
			
			List<String> vals=new ArrayList<String>();
			
			if (strRules.size()>0){
				
				
				for (String srl:strRules){
					String val=li.get((int)positionMap.get(rd.getOriginalParameterName(strRequestKey.get(srl))));
					
					
					if (isFilterable(strPatterns.get(srl),val.trim(),strRequestType.get(srl)==TYPE_LIKE)){
						
						// strRules lists each clause once per occurrence in the rule, in order, so
						// replacing the first occurrence each time handles repeated clauses.
						tmpRule=StringParseUtility.replaceFirstStringOccurence(tmpRule,"[["+srl+"]]", "(true)");
					}
					else
					{
						tmpRule=StringParseUtility.replaceFirstStringOccurence(tmpRule,"[["+srl+"]]", "(false)");
					}
				}
			
			
			}
			
			
			// Values are passed in the order of the parameter list, which is how
			// evaluateExpression receives them.
			for (String s:l){
				vals.add(li.get(positionMap.get(rd.getOriginalParameterName(s))));
			}
			
			RuleEvaluation re = new RuleEvaluation();
		
			boolean matches= re.evaluateExpression(tmpRule, vals);
			
			if (matches)
			{
				matched.add(li);
			}
			
		}
		
		// The sorting rule names one column, quoted with ' when it holds spaces, and may add asc
		// or desc, e.g. "'Mean (ms)' desc". Values that both parse as numbers compare as numbers.
		if (!StringParseUtility.isEmptyOrNull(sortingRule))
		{
			RuleData sd=new RuleData(sortingRule.trim());
			String[] parts=sd.getFixedRule().trim().split("\\s+");
			final int pos=positionMap.get(sd.getOriginalParameterName(parts[0]));
			final boolean desc=parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
			Collections.sort(matched, new Comparator<List<String>>() {
				public int compare(List<String> a, List<String> b) {
					int c;
					try {
						// If either value fails to parse, both are compared as strings, e.g. "9"
						// before "10" numerically but "10" before "9" as text. Collections.sort is
						// stable, so equal rows keep their filter order.
						c=Double.compare(Double.parseDouble(a.get(pos).trim()), Double.parseDouble(b.get(pos).trim()));
					} catch (Exception e) {
						c=a.get(pos).compareTo(b.get(pos));
					}
					return desc ? -c : c;
				}
			});
		}
		
		// Indexes are given after sorting, so key 0 is the first row in the sort order.
		for (List<String> li:matched)
		{
			result.put(cnt, li);
			cnt++;
		}
		
		
		
		
		return result;
		
	}
	
	
	/**
	 * Uses find, so the regex may match anywhere in the value. A match returns expected and no
	 * match returns !expected: Like clauses count a match as true, Not Like clauses count it as
	 * false. An exception while matching is printed and counts as a match.
	 */
	private boolean isFilterable(Pattern p,String value , boolean expected)
	{		
		try {
			Matcher m= p.matcher(value);
			if (m.find()){
				return expected;
			}
		}catch (Exception e){
			e.printStackTrace();
			return expected;
		}
		 
		return !expected;
	}
	
	
	
	
	
	public static void main(String[] args)
	{
		
	}
	
	
}
