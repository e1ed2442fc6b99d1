/*
 * Query holds one tab's request: a tab name, a list of per-table queries, a metadata flag, a
 * metadata response and a status that starts as "ok". cloneQuery copies it for reuse.
 */
package com.linkedin.performance.datastore;

import java.util.ArrayList;
import java.util.List;

public class Query {
	private String tabname=null;
	private List<TableQueryData> tables=new ArrayList<TableQueryData>();
	
	private boolean metadata=false;
	private TabMetadata metaresponse=null;
	private String status="ok";
	
	/**
	 * Copies the name, flag and status, and copies each table with cloneTableQueryData.
	 * metaresponse is not copied, so it is null in the copy; if tables is null, the copy keeps its
	 * empty list.
	 */
	public Query cloneQuery()
	{
		Query result=new Query();
		result.tabname=this.tabname;
		result.metadata=this.metadata;
		result.status=this.status;
		if (tables!=null){
			result.tables=new ArrayList<TableQueryData>();
			for (TableQueryData s:tables) {
				result.tables.add(s.cloneTableQueryData());
			}
		}
		return result;
	}
	
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public boolean getMetadata() {
		return metadata;
	}
	public void setMetadata(boolean metadata) {
		this.metadata = metadata;
	}
	public TabMetadata getMetaresponse() {
		return metaresponse;
	}
	public void setMetaresponse(TabMetadata metaresponse) {
		this.metaresponse = metaresponse;
	}
	public List<TableQueryData> getTables() {
		return tables;
	}
	public void setTables(List<TableQueryData> tables) {
		this.tables = tables;
	}
	public String getTabname() {
		return tabname;
	}
	public void setTabname(String tabname) {
		this.tabname = tabname;
	}
	
	/**
	 * The "type: " label is followed only by the tables, each on its own indented line.
	 */
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer("");
		sb.append("tabname: ").append(this.tabname).append(", type: ");
		if (tables!=null){
			for (TableQueryData tq:tables){
				sb.append("\n\t\t").append(tq);
			}
		}
		return sb.toString();
	}
	

}
