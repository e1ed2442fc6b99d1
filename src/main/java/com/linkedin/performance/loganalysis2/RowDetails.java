/*
 * Holds one output table row: cell values with a parallel list of per-cell attributes, plus
 * optional image links, nested rows, column spans and extra metadata. The optional collections
 * stay null until their first add, so their getters can return null, and the has* methods check
 * for null before reading.
 */
package com.linkedin.performance.loganalysis2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RowDetails {
  private List<String> data = new ArrayList<String>();
  private List<String> attributes = new ArrayList<String>();  
  private List<String> imageLinks = null;
  private List<RowDetails> embeddedRows = null;
  private Map<Integer, Integer> columnSpanDetails = null; //column number -> column span
  private List<String> metaData = new ArrayList<String>(); 


  public List<String> getAdditionalMetaData() {
    return metaData;
  }
  
  public void setAdditionalMetaData(List<String> metaData) {
    this.metaData = metaData;
  }
  
  public void addAdditionalMetaData(String md) {
    this.metaData.add(md);
  }

  public List<String> getData() {
    return data;
  }

  /**
   * Replaces only the value list and leaves the attributes list as it is, so the two lists may
   * differ in length afterwards.
   */
  public void setData(List<String> data) {
    this.data = data;
  }
  
  public void setAttributes(List<String> attributes) {
    this.attributes = attributes;
  }
  
  /**
   * Appends a null attribute so that data and attributes keep the same length, and index i of one
   * matches index i of the other.
   */
  public void addData(String dataValue) {
    this.data.add(dataValue);
    this.attributes.add(null);  
  }  

  public List<String> getAttributes() {
    return attributes;
  }
  
  public void addData(String dataValue, String attribute) {
    this.data.add(dataValue);
    this.attributes.add(attribute);
  }
  
  public List<String> getImageLinks() {
    return imageLinks;
  }

  public void addImageLink(String imageLink) {
    if(imageLinks == null) {
      imageLinks = new ArrayList<String>();
    }
    
    this.imageLinks.add(imageLink);
  }

  public List<RowDetails> getEmbeddedRows() {
    return embeddedRows;
  }

  public void addEmbeddedRow(RowDetails row) {
    if(embeddedRows == null) {
      embeddedRows = new ArrayList<RowDetails>();
    }
    
    this.embeddedRows.add(row);
  }

  public Map<Integer, Integer> getColumnSpanDetails() {
    return columnSpanDetails;
  }

  /**
   * Creates the map on first use; a later call for the same column replaces the earlier span.
   */
  public void addColumnSpanDetail(Integer columnNumber, int columnSpan) {
    if(columnSpanDetails == null) {
      columnSpanDetails = new HashMap<Integer, Integer>();
    }
    this.columnSpanDetails.put(columnNumber, columnSpan);
  }
  
  public boolean hasColumnInformation(Integer columnNumber) {
    if(columnSpanDetails != null) {
      return this.columnSpanDetails.containsKey(columnNumber);
    }
    return false;  
  }
  
  /**
   * Returns null both when no span has ever been added and when this column has no span.
   */
  public Integer getColumnSpan(Integer columnNumber) {
    if(columnSpanDetails != null) {
      return this.columnSpanDetails.get(columnNumber);
    }
    return null;    
  }
  
  public boolean hasAnyColumnInformation() {
    return this.columnSpanDetails != null && this.columnSpanDetails.size() >0; 
  }
  
  public boolean hasSubChild() {
    return this.embeddedRows != null && this.embeddedRows.size() > 0;
  }
  
  public boolean hasImageLinks() {
    return this.imageLinks != null && this.imageLinks.size()>0;
  }
}
