/*
 * Empty checked exception named in blowUp's throws clause and caught by init.
 */
package com.linkedin.performance.deployment;

@SuppressWarnings("serial")
class BlowUpException extends Exception {

}
