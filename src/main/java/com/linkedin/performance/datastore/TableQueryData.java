/*
 * Describes one table's part of a query and, once answered, its result. Request fields are the
 * table name, column filters as an ordered list, row, link and host filters as sets, a match rule
 * and a sort rule. The type starts as "summary" and the metadata flag starts false. Result fields
 * are a status that starts as "ok", a ResponseData and a TableMetadata. The filters, rules and
 * results start as null.
 */
package com.linkedin.performance.datastore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TableQueryData {
	
	private String tablename=null;
	
	private List<String> columnfilters=null;
	
	private String status="ok";
	private ResponseData response=null;
	
	private Set<String> rowfilters=null;
	
	private Set<String> linkfilters=null;
	
	private Set<String> hostfilters=null;
	
	private boolean metadata=false;
	
	private TableMetadata metaresponse=null;
	
	private String matchrule=null;
	
	private String sortrule=null;
	
	private String type="summary";
	
	
	public List<String> getColumnfilters() {
		return columnfilters;
	}

	public void setColumnfilters(List<String> columnfilters) {
		this.columnfilters = columnfilters;
	}

	public Set<String> getHostfilters() {
		return hostfilters;
	}

	public void setHostfilters(Set<String> hostfilters) {
		this.hostfilters = hostfilters;
	}

	public Set<String> getLinkfilters() {
		return linkfilters;
	}

	public void setLinkfilters(Set<String> linkfilters) {
		this.linkfilters = linkfilters;
	}

	public Set<String> getRowfilters() {
		return rowfilters;
	}

	public void setRowfilters(Set<String> rowfilters) {
		this.rowfilters = rowfilters;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMatchrule() {
		return matchrule;
	}

	public void setMatchrule(String matchrule) {
		this.matchrule = matchrule;
	}

	public String getSortrule() {
		return sortrule;
	}

	public void setSortrule(String sortrule) {
		this.sortrule = sortrule;
	}
	
	
	
	
	/**
	 * Copies the scalar fields, and gives each non-null filter a new collection with the same
	 * strings, so adding or removing filters on the copy leaves the original unchanged. Null
	 * filters stay null. response and metaresponse are not copied and are null in the copy.
	 */
	public TableQueryData cloneTableQueryData()
	{
		TableQueryData result= new TableQueryData();
		
		result.tablename=this.tablename;
		result.status=this.status;
		
		result.metadata=this.metadata;
		result.type=this.type;
		
		if (columnfilters!=null){
			result.columnfilters=new ArrayList<String>();
			result.columnfilters.addAll(columnfilters);
		}
		if (rowfilters!=null){
			result.rowfilters=new HashSet<String>();
			result.rowfilters.addAll(rowfilters);
		}
		if (linkfilters!=null){
			result.linkfilters=new HashSet<String>();
			result.linkfilters.addAll(linkfilters);
		}
		if (hostfilters!=null){
			result.hostfilters=new HashSet<String>();
			result.hostfilters.addAll(hostfilters);
		}
		
		result.matchrule=this.matchrule;
		result.sortrule=this.sortrule;
		
		return result;
		
	}
	
	public TableMetadata getMetaresponse() {
		return metaresponse;
	}

	public void setMetaresponse(TableMetadata metaresponse) {
		this.metaresponse = metaresponse;
	}

	public boolean getMetadata() {
		return metadata;
	}

	public void setMetadata(boolean metadata) {
		this.metadata = metadata;
	}

	

	public ResponseData getResponse() {
		return response;
	}

	public void setResponse(ResponseData response) {
		this.response = response;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	
	
	

}
