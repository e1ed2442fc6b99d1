/*
 * Checked exception RecommenderManager throws for a Context it has no recommender for; the
 * constructors pass their arguments straight to Exception.
 */
package com.linkedin.performance.configrecommendation;

public class NoSuchRecommenderException extends Exception
{
  public NoSuchRecommenderException(Throwable t)
  {
    super(t);
  }

  public NoSuchRecommenderException(String msg)
  {
    super(msg);
  }

  public NoSuchRecommenderException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
