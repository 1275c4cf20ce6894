package com.midadex.soleng.urlformatter.seo;

import com.midadex.navigation.AggrERec;
import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlState;

/**
 * Formats AggrERec objects as Strings for SEO-compliant URLs.
 */
public interface AggrERecFormatter {
  /**
   * Returns the AggrERec as a String suitable for rendering by the just
   * {@link com.midadex.soleng.urlformatter.UrlFormatter} as a per-record
   * URL parameter.
   */
  public String formatAggrERec(UrlState pState, AggrERec pAggrERec)
      throws UrlFormatException;
}
