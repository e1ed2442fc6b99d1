package com.linkedin.performance.rules;

/**
 * Analysis Rules define rules to do analysis over and above basic methods such as quality of response and SLA analysis
 * 
 * AnalysisRule is an interface that needs no methods defined. It only serves as a base interface
 * to differentiate from other classes.
 *
 */
public interface AnalysisRule {

}
