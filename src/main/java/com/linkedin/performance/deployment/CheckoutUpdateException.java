/*
 * Empty checked exception thrown when waiting for checkout threads is interrupted.
 */
package com.linkedin.performance.deployment;

@SuppressWarnings("serial")
class CheckoutUpdateException extends Exception {

}
