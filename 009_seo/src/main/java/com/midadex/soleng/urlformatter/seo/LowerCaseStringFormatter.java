package com.midadex.soleng.urlformatter.seo;

import com.midadex.soleng.urlformatter.UrlState;

/**
 * LowerCaseStringFormatter implementation of a StringFormatter.
 */
public class LowerCaseStringFormatter implements StringFormatter {

  /**
   * Returns the lowercase String of the input String.
   *
   * @param pUrlState    the current UrlState
   * @param pInputString the input String
   */
  public String format(UrlState pUrlState, String pInputString) {
    // No null check, so a null input throws NullPointerException; lowercasing uses the default
    // locale, so results can differ between servers.
    return pInputString.toLowerCase();
  }
}
