// Stands in for the MDEX presentation API: a dimension value list that callers build.
package com.midadex.navigation;

import java.util.Collection;

/**
 * A dimension value list that callers build up.
 */
public class MutableDimValList extends DimValList {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an empty list.
   */
  public MutableDimValList() {
  }

  /**
   * @param items the members, in order
   */
  public MutableDimValList(Collection<? extends DimVal> items) {
    super(items);
  }

  /**
   * Appends a value.
   *
   * @param dimVal the value
   */
  public void appendDimVal(DimVal dimVal) {
    add(dimVal);
  }
}
