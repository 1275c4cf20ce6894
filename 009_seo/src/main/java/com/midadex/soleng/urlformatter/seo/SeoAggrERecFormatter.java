package com.midadex.soleng.urlformatter.seo;

import com.midadex.navigation.AggrERec;
import com.midadex.navigation.ERec;
import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlState;

/**
 * Default implementation of an {@link AggrERecFormatter}.  Leverages
 * {@link SeoERecFormatter} to format the representative member of the AggrERec
 * record.
 */
public class SeoAggrERecFormatter extends SeoERecFormatter
    implements AggrERecFormatter {

  /** Creates a new, empty instance of this class */
  public SeoAggrERecFormatter() { }

  /**
   * Returns a String representation of the specified AggrERecord's
   * representative.
   *
   * @param pUrlState    the current UrlState
   * @param pAggrERec    the AggrERec to format
   * @throws UrlFormatException
   */
  public String formatAggrERec(UrlState pUrlState, AggrERec pAggrERec)
      throws UrlFormatException {
    // Only the representative is formatted; the other records in the aggregate never add anything
    // to the URL.
    ERec repERec = pAggrERec.getRepresentative();
    // An aggregate with no representative formats to an empty string, not to a null or an
    // exception.
    if (null == repERec)
      return "";

    else
      return formatERec(pUrlState, repERec);
  }
}
