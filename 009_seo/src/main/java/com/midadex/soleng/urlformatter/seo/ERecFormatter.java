package com.midadex.soleng.urlformatter.seo;

import com.midadex.navigation.ERec;
import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlState;

/**
 * Formats ERec objects as Strings for SEO-compliant URLs.
 */
public interface ERecFormatter {
  /**
   * Returns the ERec as a String suitable for rendering by the just
   * {@link com.midadex.soleng.urlformatter.UrlFormatter} as a per-record
   * URL parameter.
   */
  public String formatERec(UrlState pState, ERec pERec)
      throws UrlFormatException;
}
