/*
 * A concrete AbstractDiffProcessor that adds or overrides nothing.
 */
package com.linkedin.performance.diff.processor;

public class GenericDiffProcessor extends AbstractDiffProcessor
{
	
	
}
