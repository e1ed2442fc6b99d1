/*
 * Reduces a frequency-ordered term list to a set of distinct words, skipping common English stop
 * words and words shorter than four characters, and falls back to a fixed filler set when nothing
 * qualifies.
 */
package com.linkedin.performance.miscellaneous;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TermFilter
{
  private static final String[] fillerWords = {"linkedin", "network"};
  private static final Set<String> filler = new HashSet<String>();

  private static final Set<String> stopWords = new HashSet<String>();

  private static final String[] stops = {"but", "be", "with", "such", "then", "for", "no",
          "will", "not", "are", "and", "their",
          "if", "this", "on", "into", "a", "or", "there", "in",
          "that", "they", "was", "is", "it", "an",
          "the", "as", "at", "these", "by", "to", "of"};

  static
  {
    for (String s : fillerWords)
    {
      filler.add(s);
    }
    
    for (String s : stops)
    {
      stopWords.add(s);
    }
  }

  /**
   * Walks the list from its end, where the most frequent terms sit, and sums counts when the same
   * text comes from several fields. It returns as soon as the map holds count keys: with count 2
   * and tail items "the", "java", "code", "the" is skipped and {java, code} is returned. An empty
   * list, or one in which nothing qualifies, returns the shared filler set itself.
   */
  public static Set<String> filter(List<TermStats> list, int count)
  {
    Map<String, Integer> tmp = new HashMap<String, Integer>();
    int sz = list.size();
    if (sz == 0) return filler;
    for (int i = 0; i < sz; i++)
    {
      TermStats ts = list.get(sz-i-1);
      String txt = ts.getText();
      if (!stopWords.contains(txt) && (txt.length() >= 4))
      {
        if (tmp.containsKey(txt))
        {
          int preCnt = tmp.get(txt);
          tmp.put(txt, (preCnt + ts.getCount()));
        } else
        {
          tmp.put(txt, ts.getCount());
        }
      }

      if (tmp.size() >= count) return tmp.keySet();
    }

    if (tmp.size() == 0) return filler;
    return tmp.keySet();
  }
}
