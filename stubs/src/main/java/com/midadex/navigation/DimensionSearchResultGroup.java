// Stands in for the MDEX presentation API: one group of a dimension search result.
package com.midadex.navigation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One group of a dimension search result: the dimension roots it belongs to, and the matching
 * locations, one {@link DimLocationList} per match.
 */
public class DimensionSearchResultGroup extends ArrayList<DimLocationList> {

  private static final long serialVersionUID = 1L;

  private final DimValList mRoots;

  /**
   * @param roots the root values of the group's dimension(s); null means none
   * @param matches the matches
   */
  public DimensionSearchResultGroup(DimValList roots, Collection<? extends DimLocationList> matches) {
    super(matches);
    mRoots = roots == null ? new DimValList() : roots;
  }

  /**
   * @return the root values of the group's dimension(s), never null
   */
  public DimValList getRoots() {
    return mRoots;
  }
}
