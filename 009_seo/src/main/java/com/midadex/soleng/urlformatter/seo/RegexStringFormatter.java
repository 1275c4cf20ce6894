package com.midadex.soleng.urlformatter.seo;

import com.midadex.soleng.urlformatter.UrlState;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A {@link StringFormatter} implementation that replaces (or replaces the
 * first instance of) all occurrences of a regex substring in a given String.
 * Replacement occurs according the standard {@code String.replaceAll} rules:
 * <blockquote>
 *   Note that backslashes (<tt>\</tt>) and dollar signs (<tt>$</tt>) in the
 *   replacement string may cause the results to be different than if it were
 *   being treated as a literal replacement string. Dollar signs may be treated
 *   as references to captured subsequences as described above, and backslashes
 *   are used to escape literal characters in the replacement string.
 * </blockquote>
 */
public class RegexStringFormatter implements StringFormatter {
  /** The compiled REGEX pattern. */
  private Pattern mPattern = null;

  /** The String used to replace the REGEX pattern. */
  private String mReplacement = null;

  /** {@code true} if all occurrences of the pattern will be replaced */
  private boolean mReplaceAll = true;

  /** Creates a new, empty instance of this class. */
  public RegexStringFormatter() { }

  /**
   * Returns the pattern which determines which part of the input text should
   * be replaced.
   */
  public String getPattern() {
    // Throws NullPointerException until setPattern has been called, since mPattern starts as null.
    return mPattern.toString();
  }

  /**
   * Sets the pattern which determines which part of the input text should be
   * replaced.
   *
   * @param pPattern    REGEX pattern
   */
  public void setPattern(String pPattern) {
    // An invalid expression throws PatternSyntaxException here, at configuration time, rather than
    // later in format.
    mPattern = Pattern.compile(pPattern);
  }

  /**
   * Returns the String used to replace the matched pattern portion of the
   * input text.
   */
  public String getReplacement() {
    return mReplacement;
  }

  /**
   * Sets the String used to replace the matched pattern portion of the
   * input text.
   *
   * @param pReplacement    String which will replace the pattern match
   */
  public void setReplacement(String pReplacement) {
    mReplacement = pReplacement;
  }

  /**
   * Returns the boolean value that determines if all instances of the pattern
   * are replaced.
   */
  public boolean getReplaceAll() {
    return mReplaceAll;
  }

  /**
   * Sets whether all occurrences of the pattern will be replaced.
   *
   * @param pReplaceAll   {@code true} if all occurrences of the pattern are
   *                      replaced; {@code false} if only the first is replaced
   */
  public void setReplaceAll(boolean pReplaceAll) {
    mReplaceAll = pReplaceAll;
  }

  /**
   * Format an input String by replacing some or all occurrences of the
   * configured pattern with the replacement string.
   *
   * @param pUrlState    the current UrlState
   * @param pInputString the input String
   * @throws NullPointerException if no Pattern is defined
   */
  public String format(UrlState pUrlState, String pInputString) {
    // Requires both a pattern and a replacement; with no replacement set, any match fails because
    // the replacement is null.
    Matcher matcher = mPattern.matcher(pInputString);
    // The same rules apply to both branches, so "$1" refers to group 1 whether one match or all
    // matches are replaced.
    if (mReplaceAll)
      return matcher.replaceAll(mReplacement);
    else
      return matcher.replaceFirst(mReplacement);
  }
}
