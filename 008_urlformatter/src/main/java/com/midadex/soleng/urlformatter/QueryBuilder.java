package com.midadex.soleng.urlformatter;

import com.midadex.navigation.ENEQuery;

/**
 * Turns the parameters held by a {@link UrlState} into a query for the engine.
 */
public interface QueryBuilder {

  /**
   * Marshals the specified {@link UrlState} into an {@link ENEQuery}.
   *
   * @param pUrlState the state to build the query from
   * @return the engine query
   * @throws QueryBuildException if no query can be built from the state
   */
  ENEQuery buildQuery(UrlState pUrlState) throws QueryBuildException;
}
