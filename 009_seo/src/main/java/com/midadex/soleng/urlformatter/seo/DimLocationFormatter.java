package com.midadex.soleng.urlformatter.seo;

import com.midadex.navigation.DimLocation;
import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlState;

/**
 * Formats DimLocation objects as Strings for SEO-compliant URLs.
 */
public interface DimLocationFormatter {
  /**
   * Returns an object that identifies the set of DimVal to format.  Should
   * be a Long if dimension IDs are used as keys, or a String if dimension
   * names are used as keys.
   */
  public Object getKey();

  /**
   * Returns the dimension values from the DimLoction as a String suitable for
   * rendering by the just {@link com.midadex.soleng.urlformatter.UrlFormatter}
   * as part of a per-record URL parameter.
   */
  public String formatDimLocation(UrlState pUrlState,
      DimLocation pDimLocation) throws UrlFormatException;
}
