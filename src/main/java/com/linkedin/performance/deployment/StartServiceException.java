/*
 * Checked exception that adds no members to those inherited from Exception.
 */
package com.linkedin.performance.deployment;

class StartServiceException extends Exception {
}
