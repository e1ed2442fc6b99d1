/*
 * Stores rows by string key and compares them with another table's rows by key, producing a
 * DiffResultTable. diff treats this table as the first side: keys found only here become
 * first-only rows, keys in both become common rows built by DiffRow.diff, and keys only in the
 * argument become second-only rows. reverseDiff runs the same classification with the two sides
 * swapped. Only diff copies the column name lists onto the result.
 */
package com.linkedin.performance.diff;

import com.linkedin.util.StringParseUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiffTable {
   private String name = null;
   
   /**
    * Keyed by row key; adding a row under an existing key replaces the earlier row.
    */
   private Map<String, DiffRow> rows = new HashMap<String, DiffRow>();
   private List<String> allColumnNames = null;
   private List<String> keyColumns = null;

   public List<String> getKeyColumns() {
      return keyColumns;
   }

   public void setKeyColumns(List<String> keyColumns) {
      this.keyColumns = keyColumns;
   }

   public List<String> getAllColumnNames() {
      return allColumnNames;
   }

   public void setAllColumnNames(List<String> allColumnNames) {
      this.allColumnNames = allColumnNames;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }
   
   /**
    * Null or empty keys, as judged by StringParseUtility.isEmptyOrNull, are dropped without
    * notice.
    */
   public void addRow(String rowKey, DiffRow row) {
      if (!StringParseUtility.isEmptyOrNull(rowKey)) {
         rows.put(rowKey, row);
      }
   }
   
   /**
    * Unlike addRow, this does not check keys, and any key already present is overwritten by the
    * incoming row.
    */
   public void addRows(Map<String, DiffRow> addrows) {
      if (addrows != null) {
         for (String key : addrows.keySet()) {
            rows.put(key, addrows.get(key));
         }
      }
   }

   public boolean hasRow(String rowKey) {
      return rows.containsKey(rowKey);
   }
   
   public DiffRow getRow(String rowKey) {
      return rows.get(rowKey);
   }
   
   /**
    * Returns the live map, so changes made through it change this table.
    */
   public Map<String, DiffRow> getAllRows() {
      return rows;
   }
   
   /**
    * Example: this table has keys {a, b} and the argument has {b, c}; then a is first-only, b is
    * common with this row diffed against the argument's row, and c is second-only. A null argument
    * makes every row first-only.
    */
   public DiffResultTable diff(DiffTable table) {
      DiffResultTable result = new DiffResultTable();
      result.setName(this.name);
      if (table == null) {
         result.addFirstOnlyRows(rows);
         return result;
      }
      
      for (String rowKey : rows.keySet()) {
         DiffRow row1 = rows.get(rowKey);
         DiffRow row2 = table.rows.get(rowKey);
         if (row2 == null) {
            result.addFirstOnlyRow(rowKey, row1);
         }
         else {
            DiffResultRow drr = row1.diff(row2);
            result.addCommonRow(rowKey, drr);
         }
      }
      
      // This second pass over the argument finds only the keys that the first pass could not see.
      for (String rowKey : table.rows.keySet()) {
         if (!rows.containsKey(rowKey)) {
            DiffRow row3 = table.rows.get(rowKey);
            result.addSecondOnlyRow(rowKey, row3);
         }
      }
      
      try {
         result.setColumns(this.getAllColumnNames());
         result.setKeyColumns(this.getKeyColumns());
      }
      catch (Exception e) {
         
      }
      
      return result;
   }
   
   /**
    * Example: this table has {a, b} and the argument has {b, c}; then a is second-only and c is
    * first-only, so the argument plays the first side. A null argument makes every row
    * second-only.
    */
   public DiffResultTable reverseDiff(DiffTable table) {
      DiffResultTable result = new DiffResultTable();
      result.setName(this.name);
      
      if (table == null) {
         result.addSecondOnlyRows(rows);
         return result;
      }
      
      for (String rowKey : rows.keySet()) {
         DiffRow row1 = rows.get(rowKey);
         DiffRow row2 = table.rows.get(rowKey);
         if (row2 == null) {
            result.addSecondOnlyRow(rowKey, row1);
         }
         else {
            // The operands are reversed so that the argument's row is the first side, matching the
            // swapped first/second labels above.
            DiffResultRow drr = row2.diff(row1);
            result.addCommonRow(rowKey, drr);
         }
      }
      
      for (String rowKey : table.rows.keySet()) {
         if (!rows.containsKey(rowKey)) {
            DiffRow row3 = table.rows.get(rowKey);
            result.addFirstOnlyRow(rowKey, row3);
         }
      }
      
      return result;
   }

   @Override
   public String toString() {
      StringBuffer sb = new StringBuffer();
      for (String s : rows.keySet()) {
         sb.append("\t" + s + ":: ").append(rows.get(s)).append("\n");
      }
      return sb.toString();
   }     
}
