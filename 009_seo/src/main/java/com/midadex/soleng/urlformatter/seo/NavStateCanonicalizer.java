package com.midadex.soleng.urlformatter.seo;

import com.midadex.soleng.urlformatter.NavStateUrlParam;

/**
 * Format a NavState URL parameter to bring its DimVal into a canonical order.
 * This ensures that all URLs generated for the same set of DimVal look
 * exactly as similar as possible to each other.
 */
public interface NavStateCanonicalizer {
  /**
   * Canonicalize the contents of a NavState URL parameter.  The provided
   * NavState URL parameter object will be modified by this method.
   *
   * @param pNavState    NavState URL parameter to reorder/normalize
   */
  public void canonicalize(NavStateUrlParam pNavState);
}
