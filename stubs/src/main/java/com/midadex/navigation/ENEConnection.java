// Stands in for the MDEX presentation API: a connection to an engine.
package com.midadex.navigation;

/**
 * A connection that answers queries.
 */
public interface ENEConnection {

  /**
   * Runs a query.
   *
   * @param query the query
   * @return the engine's results
   * @throws ENEQueryException when the query fails; ENEConnectionException when the engine
   *         cannot be reached
   */
  ENEQueryResults query(ENEQuery query) throws ENEQueryException;
}
