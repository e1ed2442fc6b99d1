/*
 * Holds one row of summary output as parallel lists of column names and string values, each value
 * tagged with one of the DATA_TYPE codes, plus optional per-column links and titles and the key of
 * the file the row describes. Rows are built by repeated addData calls and rendered as plain or
 * HTML-linked value lists. The two static combiners merge rows column by column, reading each tag
 * to decide whether to add, average, take a minimum or maximum, OR booleans, or keep the first
 * string. A row can also be turned into a DiffRow and compared with another row.
 */
package com.linkedin.performance.loganalysis2.processor;

import com.linkedin.performance.diff.DiffResultRow;
import com.linkedin.performance.diff.DiffRow;
import com.linkedin.performance.loadgenerator.PerformanceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SummaryDetails implements Serializable
{
  private static final Log LOG = LogFactory.getLog(AbstractLogProcessor.class);

  /**
   * Tags passed as dataType to addData and stored in dataDetails. The combiners switch on them;
   * any other int only produces an info log and leaves that column as taken from the first row.
   */
  public static final int DATA_TYPE_KEY = 0;  
  public static final int DATA_TYPE_SUM = 1;  
  public static final int DATA_TYPE_AVERAGE = 2;  
  public static final int DATA_TYPE_MIN = 3;  
  public static final int DATA_TYPE_MAX = 4;  
  public static final int DATA_TYPE_BOOLEAN = 5;  
  public static final int DATA_TYPE_STRING = 6;  

  /**
   * columnNames, dataValues and dataDetails are parallel: position i in the two lists matches key
   * i in dataDetails, and every reader indexes dataValues by the column's position, so both lists
   * must stay the same length.
   */
  private List<String> columnNames = new ArrayList<String>();
  private List<String> dataValues = new ArrayList<String>();
  /**
   * Keyed by insertion position rather than column name, so two columns with the same name keep
   * separate tags.
   */
  private Map<Integer, Integer> dataDetails = new HashMap<Integer, Integer>();

  /**
   * Keyed by trimmed column name; addTitle and addLink ignore a null name or value, and a repeated
   * name replaces the earlier entry.
   */
  private Map<String, String> links = new HashMap<String, String>();
  private Map<String, String> titles = new HashMap<String, String>();

  /**
   * Next dataDetails key; it equals the number of addData calls and so the current size of
   * dataValues, which the combiners restore by setting it to the result's value count.
   */
  private int count = 0;
  private String fileKey = null;    


  /**
   * Returns nice print of all data details in this object
   */
  @Override
  public String toString()
  {
    // For columns Rows and Avg this gives "FileKey: t1\n\tRows=5;Avg=2.0;"; a null file key prints
    // as "null".
    StringBuffer sb = new StringBuffer("");
    sb.append("FileKey: ").append(fileKey).append("\n\t");
    for(int i=0;i<columnNames.size();i++)
    {
      sb.append(columnNames.get(i)).append("=").append(dataValues.get(i)).append(";");
    }
    return(sb.toString());
  }

  /**
   * Returns the file key that this summary is representing
   * In loading case, this can be table name
   * 
   * @return
   */
  public String getFileKey()
  {
    return(fileKey);
  }

  /**
   * Sets the File key that this summary is representing
   * 
   * @param fileKey
   */
  public void setFileKey(String fileKey)
  {
    this.fileKey = fileKey;
  }

  public List<String> getAllColumnNames()
  {
    return(columnNames);
  }

  public Map<String, String> getAllLinks()
  {
    return(links);
  }

  public Map<String, String> getAllTitles()
  {
    return(titles);
  }

  /**
   * Adds Title information to be attached to data values in this row
   * It goes as a link title
   */
  public void addTitle(String columnName, String title)
  {
    if(columnName != null && title != null)
    {
      titles.put(columnName.trim(), title);
    }
  }

  public void addLink(String columnName, String link)
  {
    if(columnName != null && link != null)
    {
      links.put(columnName.trim(), link);
    }
  }


  /**
   * Adds the column name, data tag and the data
   * 
   * Data Tags can be Sum, Average, etc which is useful for combining/derived calculation
   * 
   * @param columnName
   * @param data
   * @param dataType
   */
  public void addData(String columnName, String data, int dataType)
  {
    // Neither the name nor the value is checked, and a duplicate name is appended again rather
    // than replaced; the tag is stored under count before count advances, so it lines up with the
    // value just added.
    columnNames.add(columnName);
    dataDetails.put(count, dataType);
    dataValues.add(data);
    count++;
  }

  /**
   * Returns all data values in this object
   * Returned List is not immutable so caller can manipulate the returned list
   * 
   * @return
   */
  public List<String> getAllDataValues()
  {
    return(dataValues);
  }

  /**
   * Returns data values with custom formatting
   * 
   * @return
   */
  public List<String> getFormattedAllDataValues()
  {
    List<String> result = new ArrayList<String>();
    for(int i=0;i<columnNames.size();i++)
    {
      String cName = columnNames.get(i);
      String val = dataValues.get(i);
      // Links are looked up by the column name exactly as added, while addLink stores trimmed
      // names, so a name with surrounding spaces gets no link. With link "cpu.html" and value "5"
      // the entry becomes <a href="cpu.html">5</a>.
      if(links.containsKey(cName))
      {
        String lnk = links.get(cName);
        val = "<a href=\"" + lnk + "\">" + val + "</a>";
      }
      result.add(val);
    }
    return(result);
  }


  /**
   * Returns data values with custom formatting
   * This method also injects file key value for value that represents FileKey field
   * 
   * @return
   */
  public List<String> getFormattedAllDataValuesWithFileKey()
  {
    List<String> result = new ArrayList<String>();
    for(int i=0;i<columnNames.size();i++)
    {
      String cName = columnNames.get(i);
      String val = dataValues.get(i);

      boolean isKey = false;
      // A column counts as the key only if its tag is DATA_TYPE_KEY; its stored value is then
      // replaced by the file key, which may be null, before any link is wrapped around it.
      if(dataDetails.containsKey(i) && DATA_TYPE_KEY == dataDetails.get(i))
      {
        isKey = true;
      }
      if(isKey)
      {
        val = getFileKey();
      }

      if(links.containsKey(cName))
      {
        String lnk = links.get(cName);
        val = "<a href=\"" + lnk + "\">" + val + "</a>";
      }
      result.add(val);
    }
    return(result);
  }

  /**
   * Add summary details
   * The resulting data is a list of all aggregated details by column name
   * type of data operation is computed looking at the data tag
   * 
   * @param list
   * @return
   */
  public static SummaryDetails addSummaryDetails(List<SummaryDetails> list)
  {
    // combinedData holds the running value for each column position: the first row seeds it and
    // later rows are folded in by tag. The list must be non-empty, since list.get(0) throws
    // otherwise, and later rows must not have more values than the first, or combinedData.get(j)
    // returns null and trim throws. A numeric column whose value does not parse as a double throws
    // NumberFormatException.
    SummaryDetails result = new SummaryDetails();
    Map<Integer, String> combinedData = new HashMap<Integer, String>();

    SummaryDetails fsd = list.get(0);
    for(int i=0;i<list.size();i++)
    {
      SummaryDetails sd = list.get(i);
      if(i == 0)
      {
        for(int j=0;j<sd.dataValues.size();j++)
        {
          combinedData.put(j, sd.dataValues.get(j));
        }
        // The result keeps the first row's file key, while the key column's value ends up as the
        // last row's file key.
        result.setFileKey(sd.getFileKey());
        continue;
      }
      else
      {
        for(int j=0;j<sd.dataValues.size();j++)
        {
          switch((int)sd.dataDetails.get(j))
          {
            case DATA_TYPE_KEY:
              combinedData.put(j, sd.getFileKey());
              break;
            // SUM and AVERAGE both accumulate a running total here; only the second pass treats
            // them differently. Values 10 and 20 give 30.0 in both cases.
            case DATA_TYPE_SUM:
              double first = Double.parseDouble(combinedData.get(j).trim());
              double second = Double.parseDouble(sd.dataValues.get(j).trim());
              double comb = first + second;
              combinedData.put(j, "" + comb);
              break;
            case DATA_TYPE_AVERAGE:
              first = Double.parseDouble(combinedData.get(j).trim());
              second = Double.parseDouble(sd.dataValues.get(j).trim());
              comb = first + second;
              combinedData.put(j, "" + comb);
              break;
            // Keeps the smaller of the running and current values, so 10 and 20 give 10.0; MAX
            // below keeps the larger, 20.0.
            case DATA_TYPE_MIN:
              first = Double.parseDouble(combinedData.get(j).trim());
              second = Double.parseDouble(sd.dataValues.get(j).trim());
              if(first < second)
              {
                combinedData.put(j, "" + first);
              }
              else
              {
                combinedData.put(j, "" + second);
              }
              break;
            case DATA_TYPE_MAX:
              first = Double.parseDouble(combinedData.get(j).trim());
              second = Double.parseDouble(sd.dataValues.get(j).trim());
              if(first > second)
              {
                combinedData.put(j, "" + first);
              }
              else
              {
                combinedData.put(j, "" + second);
              }
              break;
            // Logical OR: a column stays true once any row holds "true" in any letter case, and
            // anything else, such as "yes", counts as false.
            case DATA_TYPE_BOOLEAN:
              String f1 = combinedData.get(j).trim();
              String s1 = sd.dataValues.get(j).trim();
              boolean first1 = false;
              boolean second1 = false;


              if("true".equalsIgnoreCase(f1)) first1 = true;
              if("true".equalsIgnoreCase(s1)) second1 = true;

              boolean comBool = first1 || second1;
              combinedData.put(j, "" + comBool);
              break;
            // Keeps the first row's text, trimmed; later rows' values are ignored.
            case DATA_TYPE_STRING:
              combinedData.put(j, combinedData.get(j).trim());
              break;
            default:
              LOG.info("Shouldn't have happened: Type: " + sd.dataDetails.get(j));
          }
        }
      }
    }


    //if the list size > 1, average out the computed values
    if(list.size() > 1)
    {
      // Runs only when rows were merged and uses the first row's tags, so a single-row list
      // returns its values untouched. Sums stay totals, averages are divided by the row count
      // (30.0 over 2 rows gives 15.0), and min and max are only reformatted; every numeric result
      // passes through PerformanceManager.truncateNumberToThreeDigits.
      for(int i=0;i<fsd.dataValues.size();i++)
      {
        int dType = fsd.dataDetails.get(i);
        switch(dType)
        {
          case DATA_TYPE_KEY:
            break;
          case DATA_TYPE_SUM:
            double first = Double.parseDouble(combinedData.get(i).trim());
            combinedData.put(i, "" + PerformanceManager.truncateNumberToThreeDigits(first));
            break;
          case DATA_TYPE_AVERAGE:
            first = Double.parseDouble(combinedData.get(i).trim());
            first = first/(double)list.size();
            combinedData.put(i, "" + PerformanceManager.truncateNumberToThreeDigits(first));
            break;
          case DATA_TYPE_MIN:
            first = Double.parseDouble(combinedData.get(i).trim());
            combinedData.put(i, "" + PerformanceManager.truncateNumberToThreeDigits(first));
            break;
          case DATA_TYPE_MAX:
            first = Double.parseDouble(combinedData.get(i).trim());
            combinedData.put(i, "" + PerformanceManager.truncateNumberToThreeDigits(first));
            break;
          case DATA_TYPE_BOOLEAN:
            break;
          case DATA_TYPE_STRING:
            break;
          default:
            LOG.info("Shouldn't have happened: Type= " + dType);
        }
      }
    } 


    //combine data of all summary details
    for(int i=0;i<combinedData.size();i++)
    {
      // Reads positions 0 up to the map size in order, relying on combinedData having contiguous
      // keys from 0 as seeded from the first row.
      result.dataValues.add(combinedData.get(i));
    }
    // Keeps count equal to the value count, so later addData calls on the result use the next free
    // position.
    result.count = result.dataValues.size();

    // Tags and column names are copied from the first row only.
    for(Integer key: fsd.dataDetails.keySet())
    {
      result.dataDetails.put(key, fsd.dataDetails.get(key));
    }

    for(String col : fsd.columnNames)
    {
      result.columnNames.add(col);
    }

    return(result);
  }  


  /**
   * Average summary details
   * The resulting data is a list of all aggregated details by column name
   * type of data operation is computed looking at the data tag
   * 
   * @param list
   * @return
   */
  public static SummaryDetails averageSummaryDetails(List<SummaryDetails> list)
  {
    // Same merge as addSummaryDetails, except that the result's file key is never set and stays
    // null, the key column becomes "Average Value" once a second row is merged, and sums are also
    // divided by the row count. For 10 and 20 in a SUM column it returns 15.0 rather than 30.0.
    SummaryDetails result = new SummaryDetails();
    Map<Integer, String> combinedData = new HashMap<Integer, String>();

    SummaryDetails fsd = list.get(0);
    for(int i=0;i<list.size();i++)
    {
      SummaryDetails sd = list.get(i);
      if(i == 0)
      {
        for(int j=0;j<sd.dataValues.size();j++)
        {
          // take first data only
          combinedData.put(j, sd.dataValues.get(j));
        }
        continue;
      }
      else
      {
        for(int j=0;j<sd.dataValues.size();j++)
        {
          switch((int)sd.dataDetails.get(j))
          {
            case DATA_TYPE_KEY:
              combinedData.put(j, "Average Value");
              break;
            case DATA_TYPE_SUM:
              double first = Double.parseDouble(combinedData.get(j).trim());
              double second = Double.parseDouble(sd.dataValues.get(j).trim());
              double comb = first + second;
              combinedData.put(j, "" + comb);
              break;
            case DATA_TYPE_AVERAGE:
              first = Double.parseDouble(combinedData.get(j).trim());
              second = Double.parseDouble(sd.dataValues.get(j).trim());
              comb = first + second;
              combinedData.put(j, "" + comb);
              break;
            case DATA_TYPE_MIN:
              first = Double.parseDouble(combinedData.get(j).trim());
              second = Double.parseDouble(sd.dataValues.get(j).trim());
              if(first < second)
              {
                combinedData.put(j, "" + first);
              }
              else
              {
                combinedData.put(j, "" + second);
              }
              break;
            case DATA_TYPE_MAX:
              first = Double.parseDouble(combinedData.get(j).trim());
              second = Double.parseDouble(sd.dataValues.get(j).trim());
              if(first > second)
              {
                combinedData.put(j, "" + first);
              }
              else
              {
                combinedData.put(j, "" + second);
              }
              break;
            case DATA_TYPE_BOOLEAN:
              String f1 = combinedData.get(j).trim();
              String s1 = sd.dataValues.get(j).trim();
              boolean first1 = false;
              boolean second1 = false;


              if("true".equalsIgnoreCase(f1)) first1 = true;
              if("true".equalsIgnoreCase(s1)) second1 = true;

              boolean comBool = first1 || second1;
              combinedData.put(j, "" + comBool);
              break;
            case DATA_TYPE_STRING:
              combinedData.put(j, combinedData.get(j).trim());
              break;
            default:
              LOG.info("Shouldn't have happened: Type: " + sd.dataDetails.get(j));
          }
        }
      }
    }


    //if the list size > 1, average out the computed values
    if(list.size() > 1)
    {
      for(int i=0;i<fsd.dataValues.size();i++)
      {
        int dType = fsd.dataDetails.get(i);
        switch(dType)
        {
          case DATA_TYPE_KEY:
            break;
          case DATA_TYPE_SUM:
            double first = Double.parseDouble(combinedData.get(i).trim());
            // Unlike addSummaryDetails, SUM totals are averaged over the rows too.
            combinedData.put(i, "" + PerformanceManager.truncateNumberToThreeDigits(first/(double)list.size()));
            break;
          case DATA_TYPE_AVERAGE:
            first = Double.parseDouble(combinedData.get(i).trim());
            first = first/(double)list.size();
            combinedData.put(i, "" + PerformanceManager.truncateNumberToThreeDigits(first));
            break;
          case DATA_TYPE_MIN:
            first = Double.parseDouble(combinedData.get(i).trim());
            combinedData.put(i, "" + PerformanceManager.truncateNumberToThreeDigits(first));
            break;
          case DATA_TYPE_MAX:
            first = Double.parseDouble(combinedData.get(i).trim());
            combinedData.put(i, "" + PerformanceManager.truncateNumberToThreeDigits(first));
            break;
          case DATA_TYPE_BOOLEAN:
            break;
          case DATA_TYPE_STRING:
            break;
          default:
            LOG.info("Shouldn't have happened: Type: " + dType);
        }
      }
    } 


    for(int i=0;i<combinedData.size();i++)
    {
      result.dataValues.add(combinedData.get(i));
    }
    result.count = result.dataValues.size();

    for(Integer key: fsd.dataDetails.keySet())
    {
      result.dataDetails.put(key, fsd.dataDetails.get(key));
    }

    for(String col : fsd.columnNames)
    {
      result.columnNames.add(col);
    }

    return(result);
  }

  public DiffRow generateDiffRow()
  {
    // Pairs each column name with the value at the same position, in column order.
    DiffRow result = new DiffRow();
    int cnt = 0;
    for(String str : columnNames)
    {
      result.addData(str, dataValues.get(cnt));
      cnt++;
    }
    return(result);
  }


  /**
   * Returns the DiffReuslt relative to sd for this object
   * 
   * @param sd
   * @return
   */
  public DiffResultRow diff(SummaryDetails sd)
  {
    // This row is the current side and sd the base. If building the base row throws, for example
    // because sd is null, the error is logged and base is handed to curr.diff as null.
    DiffRow curr = generateDiffRow();
    DiffRow base = null;
    try
    {
      base = sd.generateDiffRow();
    }
    catch(Exception e)
    {
      LOG.error(e.getMessage());
    }
    return(curr.diff(base));
  }

  public static void main(String[] args)
  {
  }

}
