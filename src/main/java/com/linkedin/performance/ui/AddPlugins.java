/*
 * Holds on/off switches for the result table's plugins: data table, table sorter and collapsible
 * start on, and tree table starts off. Each getter returns what its setter last stored, with no
 * checks.
 */
package com.linkedin.performance.ui;

/* Helper class for add on plugins of the Result table
 */

public class AddPlugins{
	 private boolean  isDatatable_ON= true;
	 private boolean isTableSorter_ON = true;
	 private boolean isCollapsible_ON = true;
	 
	 private boolean  isTreeTable_ON= false;
	 

	  public void setDataTable(boolean flag) { 
		isDatatable_ON = flag;
	    }
	  public boolean getDataTable() {
		return isDatatable_ON;
	}
	  
	  public void setTreeTable(boolean flag) { 
			isTreeTable_ON = flag;
		    }
		  public boolean getTreeTable() {
			return isTreeTable_ON;
		}
	  
	   public void setCollapsible(boolean flag) {
		isCollapsible_ON = flag;
	}
	   
	  public boolean getCollapsible() {
			return isCollapsible_ON;
		}
	   
		public void setTableSorter(boolean flag) { 
			isTableSorter_ON = flag;
		}

		public boolean getTableSorter() {
			return isTableSorter_ON;
		}
	      
}
