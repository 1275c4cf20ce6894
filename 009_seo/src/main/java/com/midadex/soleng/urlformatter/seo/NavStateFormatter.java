package com.midadex.soleng.urlformatter.seo;

import com.midadex.navigation.DimLocationList;
import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlState;

/**
 * Formats NavState objects as Strings for SEO-compliant URLs.
 */
public interface NavStateFormatter {

  /**
   * Formats a DimLocationList into a String suitable for rendering by the just
   * {@link com.midadex.soleng.urlformatter.rules.RuleBasedUrlFormatter} as a
   * per-record URL parameter.
   */
  public String formatNavState(UrlState pUrlState,
      DimLocationList pDimLocationList) throws UrlFormatException;
}
