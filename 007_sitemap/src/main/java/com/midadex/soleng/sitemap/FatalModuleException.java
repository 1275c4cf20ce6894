package com.midadex.soleng.sitemap;

/**
 * Signals an error that the sitemap module cannot recover from.
 *
 */
@SuppressWarnings("serial")
public class FatalModuleException extends Exception  {

  /**
   * Carries only a message; every caller builds the text itself and no cause is chained.
   */
  public FatalModuleException(final String message) {
    super(message);
  }
}
