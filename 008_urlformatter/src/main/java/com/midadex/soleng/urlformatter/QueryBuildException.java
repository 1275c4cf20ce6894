package com.midadex.soleng.urlformatter;

/**
 * Thrown by a {@link QueryBuilder} when a {@link UrlState} cannot be turned into an engine query.
 */
public class QueryBuildException extends Exception {

  /**
   * Fixed so serialized instances stay compatible while the class's fields stay the same.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Creates an exception with the given message.
   *
   * @param pMessage the detail message
   */
  public QueryBuildException(String pMessage) {
    super(pMessage);
  }

  /**
   * Creates an exception that wraps the given cause.
   *
   * @param pCause the underlying problem, e.g. a query parse error
   */
  public QueryBuildException(Throwable pCause) {
    // The message is taken from the cause, so a caller sees the underlying error text.
    super(pCause);
  }
}
