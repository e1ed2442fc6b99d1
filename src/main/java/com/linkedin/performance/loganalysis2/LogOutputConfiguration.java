/*
 * Holds TableDetails for output tables, each reachable either by its position number or by its
 * name, with separate operations to remove a table and to destroy its details.
 */
package com.linkedin.performance.loganalysis2;

public interface LogOutputConfiguration {

    public int getNumberOfTables(); 
    
    public String[] getAllTableNames();
    
    public TableDetails getTableDetails(int tableNumber);
    
    public void addTableDetails(String tableName, TableDetails td);
    
    public void removeTable(String tableName);
    
    public void destroyDetails(int tableNumber);
    
    public TableDetails getTableDetails(String tableName);
    
    public void destroyDetails(String tableName);
        
    
}
