// Stands in for the MDEX presentation API: the groups of a dimension search result.
package com.midadex.navigation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The groups of a dimension search result.
 */
public class DimensionSearchResultGroupList extends ArrayList<DimensionSearchResultGroup> {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an empty list.
   */
  public DimensionSearchResultGroupList() {
  }

  /**
   * @param items the members, in order
   */
  public DimensionSearchResultGroupList(Collection<? extends DimensionSearchResultGroup> items) {
    super(items);
  }
}
