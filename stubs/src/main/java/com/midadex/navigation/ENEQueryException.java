// Stands in for the MDEX presentation API: the base of every query error.
package com.midadex.navigation;

/**
 * Raised when a query cannot be built, sent or answered.
 */
public class ENEQueryException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * @param message what went wrong
   */
  public ENEQueryException(String message) {
    super(message);
  }

  /**
   * @param message what went wrong
   * @param cause the underlying failure
   */
  public ENEQueryException(String message, Throwable cause) {
    super(message, cause);
  }
}
