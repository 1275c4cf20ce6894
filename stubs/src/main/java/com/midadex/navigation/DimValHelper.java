// Stands in for the MDEX presentation API: helpers on dimension values.
package com.midadex.navigation;

/**
 * Static helpers on {@link DimVal}.
 */
public final class DimValHelper {

  private DimValHelper() {
  }

  /**
   * @param dimVal a dimension value
   * @return whether several values of its dimension may be selected together
   */
  public static boolean isMultiSelect(DimVal dimVal) {
    return dimVal != null && dimVal.isMultiSelect();
  }
}
