/*
 * Describes a data request as an id, instance, job, build and a list of Query objects.
 * cloneDataQuery makes a copy whose Query list holds cloneQuery copies.
 * getClonedQueriesForMultiBuilds uses it to fan one request out into one request per build.
 */
package com.linkedin.performance.datastore;

import java.util.ArrayList;
import java.util.List;

public class DataQuery {
	private String id = null;
	private String instance = null;
	private String job = null;
	private String build = null;
	private List<Query> query = new ArrayList<Query>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<Query> getQuery() {
		return query;
	}

	public void setQuery(List<Query> query) {
		this.query = query;
	}

	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}
	
	/**
	 * Prints the four fields on one line, then each query on its own tab-indented line.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer("");
		sb.append("id: ").append(id).append(", instance: ").append(instance)
			.append(", job: ").append(job).append(", build: ").append(build);
		if(query != null){
			for(Query q : query){
				sb.append("\n\t").append(q);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Makes one copy per build string, trimmed, in list order: [' 101', '102 '] gives two queries
	 * with builds 101 and 102 and everything else equal.
	 */
	public List<DataQuery> getClonedQueriesForMultiBuilds(List<String> blds){
		List<DataQuery> l = new ArrayList<DataQuery>();
		for(String s : blds){
			DataQuery dq = this.cloneDataQuery();
			dq.setBuild(s.trim());
			l.add(dq);
		}
		return l;
	}
	
	/**
	 * If the source's query list is null, the copy keeps the empty list that new DataQuery starts
	 * with.
	 */
	public DataQuery cloneDataQuery(){
		DataQuery result = new DataQuery();
		result.id = this.id;
		result.instance = this.instance;
		result.job = this.job;
		result.build = this.build;
		if(this.query != null){
			result.query = new ArrayList<Query>();
			for(Query s : this.query){
				result.query.add(s.cloneQuery());
			}
		}
		return result;
	}

}
