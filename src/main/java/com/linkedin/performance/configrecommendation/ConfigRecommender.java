package com.linkedin.performance.configrecommendation;

import java.util.Map;

/**
 * Implementations read their input files by the keys in inputData and write results to files named
 * by the keys in output; the maps themselves carry no results back.
 */
public interface ConfigRecommender
{
  /**
   * Generates configuration recommendations for a <i>context</i>. The recommendations will be written to the "output" map
   * that is passed in as a parameter
   * 
   * @param inputData map containing input data required to generate recommendations
   * @param output output map where the recommendations are written
   * @throws Exception when recommendation generation fails
   */
  void recommend(Map<String, String> inputData, Map<String, String> output) throws Exception;
}
