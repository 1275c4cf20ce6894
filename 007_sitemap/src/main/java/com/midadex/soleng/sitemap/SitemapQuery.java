package com.midadex.soleng.sitemap;

import com.midadex.navigation.ENEConnectionException;
import com.midadex.navigation.ENEQueryResults;
import com.midadex.navigation.FieldList;
import com.midadex.navigation.HttpENEConnection;
import com.midadex.navigation.UrlENEQuery;

import java.util.logging.Logger;

/**
 * Wraps one connection's settings and keeps the results of the last submitted query.
 */
public class SitemapQuery {
	
  private static final Logger log =
      Logger.getLogger(SitemapQuery.class.getName());
  
	// ENE connection vars
	public String eneHost;
	public String enePort;
	/**
	 * -1 is passed straight to the engine and means every record; ALL_RECS leaves it at -1 because
	 * parsing fails.
	 */
	private int maxRecs = -1;
	public String rollupKey = null;
	/** The rollup key given to the constructor, the one each query starts from. */
	private String configRollupKey = null;

	private ENEQueryResults results;

	// constructor
	public SitemapQuery(String host, String port, String maxRecs, String rollupKey)
	    throws Exception {

		this.eneHost = host;
		this.enePort = port;

		// A missing MAX_RECS falls back to ALL_RECS, which in turn leaves maxRecs at -1.
		if (maxRecs == null) {
		  maxRecs = SitemapConfig.ALL_RECS;
		  log.info("The MAX_RECS tag was not found in the configuration file, "
		      + "using ALL_RECS as default.");
		}
		// check to see if DAS Rollup Field needs to be set
		if (rollupKey != null && !"".equals(rollupKey)) {
			// An empty rollup key is treated like none, so the query stays non-aggregate.
			this.rollupKey = rollupKey;
			this.configRollupKey = rollupKey;
		}
		try {
		  // "50" gives 50; anything else other than ALL_RECS is fatal.
		  this.maxRecs = Integer.parseInt(maxRecs);
		} catch (NumberFormatException e) {
		  // accept recs values if they are an integer or specify ALL_RECS
		  if (!maxRecs.equals(SitemapConfig.ALL_RECS)) {
	      throw new FatalModuleException(
	          "MAX_RECS must be a valid integer value, or specify ALL_RECS.");
		  }
		}
	}

	public boolean submitQuery(
	  String query, FieldList fieldList)
	  throws Exception {

		try {
			// The port string is parsed here, so a non-numeric port surfaces as the
			// NumberFormatException caught below.
			HttpENEConnection connection = new HttpENEConnection(
			    this.eneHost, this.enePort);
			// create the actual query
			UrlENEQuery usq = new UrlENEQuery(query, "UTF-8");
			rollupKey = configRollupKey;
			// If the query has a rollup key and one was already set from the XML
			// notify the user that the query rollup key is used.
			if (rollupKey != null && usq.getNavRollupKey() != null
			   && !rollupKey.equals(usq.getNavRollupKey())){
        log.warning("A separate aggregate rollup key was defined in the XML and "
            + "in the query.  The rollup key in the query was used.");
			}
			// A key found in the query overwrites the field until the next query, so
			// isAggregateQuery and the caller see the key this query used.
			if (usq.getNavRollupKey() != null) {
			  // Always use the query rollup key
			  rollupKey = usq.getNavRollupKey();
			}
			else if (rollupKey != null) {
			  // Otherwise use the rollup key obtained
        // from the SitemapConfig XML
			  usq.setNavRollupKey(rollupKey);
			}

			// get aggregation record if key is present
			if (isAggregateQuery()) {
				// Configure maxRecs -1 will cause all to be returned
				usq.setNavNumBulkAggrERecs(maxRecs);
				// Need to not return any Individuals
				usq.setNavERecsPerAggrERec(-1);
			} else {
				// Non-aggregate queries ask for plain bulk records instead.
				usq.setNavNumBulkERecs(maxRecs);
			}
			if (fieldList != null){
			  usq.setSelection(fieldList);
			}
			
      // run the query
			this.results = connection.query(usq);

			// check for an error
			if (!isAggregateQuery()) {
				// A missing bulk iterator of the expected kind is treated as a failed query.
				if (results.getNavigation().getBulkERecIter() == null) {
					throw new FatalModuleException(
					    "An error occured running the query: " + query);
				}
			} else {
				if (results.getNavigation().getBulkAggrERecIter() == null) {
					throw new FatalModuleException(
					    "An error occured running the query: " + query);
				}
			}
			// Never returns false; failure is always reported by exception.
			return true;
		} catch (NumberFormatException e) {
			throw new FatalModuleException("Engine port not properly specified.");
		} catch (ENEConnectionException e) {
			throw new FatalModuleException(e.getMessage());
		}
	}

	public ENEQueryResults getResults() {
		return this.results;
	}
	public String getHost() {
		return eneHost;
	}
	public String getPort() {
		return enePort;
	}
	public String getRollupKey() {
		return rollupKey;
	}

	/**
	 * Aggregate mode is decided only by whether a rollup key is set.
	 */
	public boolean isAggregateQuery() {
		if (rollupKey != null){
		  return true;
		}
		return false;
	}

}
