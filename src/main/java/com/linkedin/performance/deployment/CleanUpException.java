/*
 * Empty checked exception thrown by cleanUp when any server's cleanup step fails.
 */
package com.linkedin.performance.deployment;

@SuppressWarnings("serial")
class CleanUpException extends Exception {

}
