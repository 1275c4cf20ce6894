// Stands in for the MDEX presentation API: the engine could not be reached.
package com.midadex.navigation;

/**
 * Raised when the engine cannot be reached or the exchange with it breaks off.
 */
public class ENEConnectionException extends ENEQueryException {

  private static final long serialVersionUID = 1L;

  /**
   * @param message what went wrong
   */
  public ENEConnectionException(String message) {
    super(message);
  }

  /**
   * @param message what went wrong
   * @param cause the underlying failure
   */
  public ENEConnectionException(String message, Throwable cause) {
    super(message, cause);
  }
}
