/*
 * Maps each Context to a new recommender instance, so no state carries between runs; an unmapped
 * context throws NoSuchRecommenderException.
 */
package com.linkedin.performance.configrecommendation;

public class RecommenderManager
{
  public static ConfigRecommender getRecommender(Context context) throws NoSuchRecommenderException
  {
    if (context == Context.THREADPOOL)
    {
      return new ThreadPoolRecommender();
    }
    else if (context == Context.NODES)
    {
      return new NodesRecommender();
    }
    else
    {
      throw new NoSuchRecommenderException("Invalid context:" + context.toString());
    }
  }
}
