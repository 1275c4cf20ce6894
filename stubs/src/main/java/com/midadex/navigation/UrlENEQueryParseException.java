// Stands in for the MDEX presentation API: a URL query parameter could not be parsed.
package com.midadex.navigation;

/**
 * Raised when a URL query string or one of its parameters is malformed.
 */
public class UrlENEQueryParseException extends ENEQueryException {

  private static final long serialVersionUID = 1L;

  /**
   * @param message what went wrong
   */
  public UrlENEQueryParseException(String message) {
    super(message);
  }

  /**
   * @param message what went wrong
   * @param cause the underlying failure
   */
  public UrlENEQueryParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
