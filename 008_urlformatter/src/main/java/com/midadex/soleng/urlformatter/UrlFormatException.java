package com.midadex.soleng.urlformatter;

/**
 * Thrown when a URL cannot be parsed into a {@link UrlState}, or a {@link UrlState} cannot be
 * formatted into a URL (malformed input, unsupported character encoding, bad parameter value).
 */
public class UrlFormatException extends Exception {

  /**
   * Fixed so serialized instances stay compatible while the class's fields stay the same.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Creates an exception with the given message.
   *
   * @param pMessage the detail message
   */
  public UrlFormatException(String pMessage) {
    super(pMessage);
  }

  /**
   * Creates an exception that wraps the given cause.
   *
   * @param pCause the underlying problem
   */
  public UrlFormatException(Throwable pCause) {
    // The message is taken from the cause, so the underlying problem shows in logs.
    super(pCause);
  }
}
