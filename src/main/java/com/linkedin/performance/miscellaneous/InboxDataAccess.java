/*
 * Loads a file of "memberId::term,term,..." lines, the format InboxDataGenerator writes, and hands
 * out InboxData pairs of a member id with one or more of that member's terms picked at random.
 * load() must run before next() or next(int), since it builds the DataAccess these draw from.
 * nextSpecific instead looks the member up in a map filled by the same load. The randomDataAccess
 * flag only matters if it is set before load, where it chooses the mode passed to DataAccess.
 */
package com.linkedin.performance.miscellaneous;

import com.linkedin.util.DataAccess;
import com.linkedin.util.StringParseUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class InboxDataAccess
{
  private DataAccess data = null;
  private String inputFile = null;
  /**
   * Read only by load(): true passes mode 0 to DataAccess, false passes 1.
   */
  private boolean randomDataAccess = false;

  /**
   * Keyed by member id; when the file has duplicate ids the last line wins here, while every line
   * still goes into the DataAccess list.
   */
  private Map<String, InboxSearchData> dataMap = new HashMap<String, InboxSearchData>();

  public InboxDataAccess(String inputFile)
  {
    this.inputFile =  inputFile;
  }

  public boolean isRandomDataAccess()
  {
    return randomDataAccess;
  }

  public void setRandomDataAccess(boolean randomDataAccess)
  {
    this.randomDataAccess = randomDataAccess;
  }

  public void load() throws Exception
  {
    BufferedReader br = new BufferedReader(new FileReader(new File(StringParseUtility.getFullPathToFile(inputFile))));
    String line = null;
    List<InboxSearchData> searchDataList = new ArrayList<InboxSearchData>();
    while ((line = br.readLine()) != null)
    {
      if (!StringParseUtility.isEmptyOrNull(line))
      {
        // Each non-empty line must contain "::": "123::java,lucene" gives member "123" and terms
        // {"java","lucene"}. A line without it makes indexOf return -1, and substring then throws.
        String mid = line.substring(0, line.indexOf("::"));
        String terms = line.substring(line.indexOf("::") + 2);
        InboxSearchData searchData = new InboxSearchData();
        searchData.setMemberId(mid);
        searchData.setSearchTerms(terms.split(","));
        searchDataList.add(searchData);
        // also index by member id for lookups in nextSpecific
        dataMap.put(mid, searchData);
      }
    }

    data = new DataAccess(searchDataList.toArray(new InboxSearchData[0]), (randomDataAccess ? 0 : 1));
  }

  public InboxData nextSpecific(String memId)
  {
    InboxSearchData isd = dataMap.get(memId);
    // A member not present in the loaded file gives null rather than an exception.
    if (isd == null)
      return null;

    return new InboxData(isd.getMemberId(), isd.getRandomTerm());
  }
  
  public InboxData nextSpecific(String memId, int n)
  {
    InboxSearchData isd = dataMap.get(memId);
    if (isd == null)
      return null;

    return new InboxData(isd.getMemberId(), isd.getRandomTerms(n));
  }

  public InboxData next()
  {
    InboxSearchData isd = (InboxSearchData)data.next();
    return new InboxData(isd.getMemberId(), isd.getRandomTerm());
  }
  
  public InboxData next(int n)
  {
    InboxSearchData isd = (InboxSearchData)data.next();
    return new InboxData(isd.getMemberId(), isd.getRandomTerms(n));
  }

  final class InboxSearchData
  {
    private String memberId = null;
    private String[] searchTerms = null;
    private Random r = new Random();
    public String getMemberId()
    {
      return memberId;
    }
    public void setMemberId(String memberId)
    {
      this.memberId = memberId;
    }
    public String[] getSearchTerms()
    {
      return searchTerms;
    }
    public void setSearchTerms(String[] searchTerms)
    {
      this.searchTerms = searchTerms;
    }
    public String getRandomTerm()
    {
      return searchTerms[r.nextInt(searchTerms.length)];
    }
    /**
     * Picks n terms independently, so repeats are possible, and joins them with single spaces; an
     * n of 0 or less gives an empty string.
     */
    public String getRandomTerms(int n)
    {
      StringBuffer s = new StringBuffer("");
      for (int i = 0; i < n; i++)
      {
        s.append(searchTerms[r.nextInt(searchTerms.length)]).append(" ");
      }
      return s.toString().trim();
    }
  }

  public static void main(String[] args)
  {
  }
}
