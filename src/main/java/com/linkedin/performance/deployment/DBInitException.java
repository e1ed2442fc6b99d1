/*
 * Empty checked exception named in initializeDB's throws clause; init exits on it.
 */
package com.linkedin.performance.deployment;

@SuppressWarnings("serial")
class DBInitException extends Exception {

}
