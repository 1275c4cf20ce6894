// Stands in for the MDEX presentation API: the results of a query.
package com.midadex.navigation;

import java.io.Serializable;

/**
 * The results of a query: whichever of navigation, dimension search, record and aggregate record
 * the query asked for.
 */
public class ENEQueryResults implements Serializable {

  private static final long serialVersionUID = 1L;

  private Navigation mNavigation;
  private DimensionSearchResult mDimensionSearch;
  private ERec mERec;
  private AggrERec mAggrERec;

  /**
   * Creates empty results.
   */
  public ENEQueryResults() {
  }

  /**
   * @return the navigation results, or null when the query had no navigation part
   */
  public Navigation getNavigation() {
    return mNavigation;
  }

  /**
   * @param navigation the navigation results
   */
  public void setNavigation(Navigation navigation) {
    mNavigation = navigation;
  }

  /**
   * @return whether there are navigation results
   */
  public boolean containsNavigation() {
    return mNavigation != null;
  }

  /**
   * @return the dimension search result, or null when the query had no dimension search
   */
  public DimensionSearchResult getDimensionSearch() {
    return mDimensionSearch;
  }

  /**
   * @param dimensionSearch the dimension search result
   */
  public void setDimensionSearch(DimensionSearchResult dimensionSearch) {
    mDimensionSearch = dimensionSearch;
  }

  /**
   * @return the record asked for by spec, or null
   */
  public ERec getERec() {
    return mERec;
  }

  /**
   * @param eRec the record asked for by spec
   */
  public void setERec(ERec eRec) {
    mERec = eRec;
  }

  /**
   * @return whether there is a record
   */
  public boolean containsERec() {
    return mERec != null;
  }

  /**
   * @return the aggregate record asked for by spec, or null
   */
  public AggrERec getAggrERec() {
    return mAggrERec;
  }

  /**
   * @param aggrERec the aggregate record asked for by spec
   */
  public void setAggrERec(AggrERec aggrERec) {
    mAggrERec = aggrERec;
  }

  /**
   * @return whether there is an aggregate record
   */
  public boolean containsAggrERec() {
    return mAggrERec != null;
  }
}
