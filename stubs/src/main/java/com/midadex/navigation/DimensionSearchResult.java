// Stands in for the MDEX presentation API: the result of a dimension search.
package com.midadex.navigation;

import java.io.Serializable;

/**
 * The result of a dimension search.
 */
public class DimensionSearchResult implements Serializable {

  private static final long serialVersionUID = 1L;

  private final DimensionSearchResultGroupList mResults;

  /**
   * @param results the groups; null means none
   */
  public DimensionSearchResult(DimensionSearchResultGroupList results) {
    mResults = results == null ? new DimensionSearchResultGroupList() : results;
  }

  /**
   * @return the groups, never null
   */
  public DimensionSearchResultGroupList getResults() {
    return mResults;
  }
}
