package com.linkedin.performance.configrecommendation;

/**
 * Each constant maps to one recommender in RecommenderManager and is read by name from the
 * contexts file, so renaming one breaks existing files.
 */
public enum Context
{
  /**
   * Generates recommendations around the threadpool configuration parameters
   */
  THREADPOOL,

  /**
   * Generates recommendations around the number of nodes in a cluster
   */
  NODES
}
