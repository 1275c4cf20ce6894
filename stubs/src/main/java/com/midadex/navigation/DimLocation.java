// Stands in for the MDEX presentation API: a dimension value with its ancestors.
package com.midadex.navigation;

import java.io.Serializable;

/**
 * A dimension value together with its ancestors, ordered from the top down, the dimension root
 * excluded.
 */
public class DimLocation implements Serializable {

  private static final long serialVersionUID = 1L;

  /** The value. */
  protected DimVal mDimValue;
  /** The ancestors, top down, never null. */
  protected DimValList mAncestors;

  /**
   * @param dimValue the value
   * @param ancestors its ancestors, top down, root excluded; null means none
   */
  public DimLocation(DimVal dimValue, DimValList ancestors) {
    mDimValue = dimValue;
    mAncestors = ancestors == null ? new DimValList() : ancestors;
  }

  /**
   * @return the value
   */
  public DimVal getDimValue() {
    return mDimValue;
  }

  /**
   * @return the ancestors, top down, root excluded; never null
   */
  public DimValList getAncestors() {
    return mAncestors;
  }
}
