/*
 * Opens one Lucene index directory read-only, ranks its terms by document frequency and passes the
 * top ones through TermFilter. process() runs once and fills termsList. getFrequentTerms calls
 * process itself, so callers only need to set numTerms first.
 */
package com.linkedin.performance.miscellaneous;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.PriorityQueue;

public class InboxIndexParser
{

  private String indexDirectory = null;
  private int numTerms = 20;
  private boolean processed = false;
  private List<TermStats> termsList = new ArrayList<TermStats>();

  public InboxIndexParser(String indexDirectory)
  {
    this.indexDirectory = indexDirectory;
  }

  public int getNumTerms()
  {
    return numTerms;
  }

  public void setNumTerms(int numTerms)
  {
    this.numTerms = numTerms;
  }

  public void process() throws Exception
  {
    if (processed) return;

    processed = true;
    IndexReader ir = null;
    TermInfoQueue tiq;

    // Ten times the wanted count, e.g. 200 for 20, so that enough terms remain after TermFilter
    // drops stop words, short terms and duplicates of the same text from other fields.
    int tmpNumTerms = (numTerms * 10); // get more terms and later filter out the set

    Directory d = null;
    try
    {
      d = FSDirectory.open(new File(indexDirectory));
      ir = IndexReader.open(d, true);

      tiq = new TermInfoQueue(tmpNumTerms);

      TermEnum terms = ir.terms();
      while (terms.next())
      {
        // Once full, insertWithOverflow discards the entry with the smallest docFreq, so only the
        // tmpNumTerms most frequent terms survive.
        tiq.insertWithOverflow(new TermInfo(terms.term(), terms.docFreq()));
      }

      // pop returns the least frequent term first, so termsList ends up in ascending docFreq
      // order; TermFilter relies on this by reading the list from its end.
      while (tiq.size() != 0)
      {
        TermInfo termInfo = (TermInfo) tiq.pop();
        TermStats ts = new TermStats();
        ts.setText(termInfo.term.text());
        ts.setCount(termInfo.docFreq);
        ts.setField(termInfo.term.field());
        termsList.add(ts);
      }
    } catch (Exception e)
    {
      // Errors are printed and leave termsList with whatever had been added so far. Close failures
      // are ignored, including the exception from a null reader or directory when opening failed.
      e.printStackTrace();
    } finally
    {
      try
      {
        ir.close();
      } catch (Exception e)
      {
      }

      try
      {
        d.close();
      } catch (Exception e)
      {
      }
    }
  }

  public Set<String> getFrequentTerms()
  {
    try
    {
      process();
    } catch (Exception e)
    {
      e.printStackTrace();
    }

    return TermFilter.filter(termsList, numTerms);
  }

  final class TermInfo
  {
    TermInfo(Term t, int df)
    {
      term = t;
      docFreq = df;
    }

    int docFreq;
    Term term;
  }

  final class TermInfoQueue extends PriorityQueue<TermInfo>
  {
    TermInfoQueue(int size)
    {
      initialize(size);
    }

    /**
     * Orders by docFreq, so the head of the queue is the least frequent term.
     */
    protected final boolean lessThan(TermInfo termInfoA, TermInfo termInfoB)
    {
      return termInfoA.docFreq < termInfoB.docFreq;
    }
  }

  public static void main(String[] args)
  {
  }
}
