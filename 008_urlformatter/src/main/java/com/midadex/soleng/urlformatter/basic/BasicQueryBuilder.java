package com.midadex.soleng.urlformatter.basic;

import com.midadex.navigation.ENEQuery;
import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.QueryBuildException;
import com.midadex.soleng.urlformatter.QueryBuilder;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.bindings.DefaultBindings;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A {@link QueryBuilder} that translates URL-encoded navigation state into a {@link UrlENEQuery}
 *
 */
public class BasicQueryBuilder implements QueryBuilder {

  /**
   * The set of parameter bindings used by this instance
   */
  private ParamBinding[] mParamBindings = null;
  /**
   * The set of parameter bindings used by this instance, keyed by param name
   */
  private final Map mParamBindingsMap;
  /**
   * The encoding that this query builder should use when parsing the base URL ENE query,
   * i.e. {@link #mBaseUrlENEQuery}, {@link #mDefaultUrlENEQuery} and parsing the individual URL
   * params.
   */
  private String mQueryEncoding = "UTF-8";
  /**
   * The base URL sent to ES when building queries.
   */
  private String mBaseUrlENEQuery = null;

  /**
   * The base URL sent to ES when building queries with navigation state.
   */
  private String mBaseNavigationUrlENEQuery = null;

  /**
   * The base URL sent to ES when building queries with ERecs.
   */
  private String mBaseERecUrlENEQuery = null;

  /**
   * The base URL sent to ES when building queries with Aggregated ERecs.
   */
  private String mBaseAggrERecUrlENEQuery = null;

  /**
   * The URL sent to ES when the client parameter map is empty.
   */
  private String mDefaultUrlENEQuery = "N=0";

  /**
   * Creates a new instance of BasicQueryBuilder.
   */
  public BasicQueryBuilder() {
     // create the param binding map
    mParamBindingsMap = new HashMap(67);
    // add the "standard Midadex" params
    setParamBindings(DefaultBindings.DEFAULT_BINDINGSS);
  }


  /**
   * Returns an array containing the set of bindings configured for this query builder.
   * @return an array of {@link ParamBinding} objects.
   */
  public ParamBinding[] getParamBindings()
  {
    // The array returned here is the one passed to setParamBindings, and bindings added later
    // through addParamBinding appear only in the lookup map, not in this array.
    return mParamBindings;
  }


  /**
   * Sets the set of parameters that can be handled by this query builder. E.g., if only N and Ne
   * params have been configured, this query builder will only pass N and Ne params onto ENE.
   *
   * @param pParamBindings an array of {@link ParamBinding} objects.
   */
  public void setParamBindings(ParamBinding[] pParamBindings)
  {
    // The map is cleared first so a new set of bindings fully replaces the old one, including the
    // defaults installed by the constructor.
    mParamBindingsMap.clear();
    if (null != pParamBindings) {
      for (int i = 0; i < pParamBindings.length; i++) {
        // Bindings are keyed by param key, so if two bindings share a key, the later one in the
        // array wins the lookup.
        addParamBinding(pParamBindings[i]);
      }
    }
    // A null array leaves the map empty, so buildQuery ignores every param until bindings are
    // added again.
    this.mParamBindings = pParamBindings;
  }


  /**
   * Adds the specified {@link ParamBinding} to the set of param bindings for this instance.
   * @param pParamBinding the {@link ParamBinding} to add.
   */
  public void addParamBinding(ParamBinding pParamBinding)
  {
    // This replaces any binding already registered under the same key, and a null binding fails
    // here on getParamKey.
    mParamBindingsMap.put(pParamBinding.getParamKey(), pParamBinding);
  }


  /**
   * Returns the {@link ParamBinding} configured for the specified <code>paramKey</code>.
   * @param pParamKey the key to look up the binding with.
   * @return the {@link ParamBinding} for <code>paramKey</code>, if one exists, otherwise null.
   */
  public ParamBinding getParamBinding(String pParamKey)
  {
    // A null result means the param has no binding, and buildQuery then skips it silently.
    return (ParamBinding)mParamBindingsMap.get(pParamKey);
  }


  /**
   * Returns the encoding that this query builder should use when parsing the base URL ENE query.
   * Defaults to <code>UTF-8</code>.
   * @return the encoding to use.
   */
  public String getQueryEncoding()
  {
    return mQueryEncoding;
  }


  /**
   * Sets the encoding that this query builder should use when parsing the base URL ENE query.
   * Defaults to <code>UTF-8</code>.
   * @param pQueryEncoding the encoding to use.
   */
  public void setQueryEncoding(String pQueryEncoding)
  {
    // Null is rejected because the encoding is passed into every UrlENEQuery this builder creates.
    if (null != pQueryEncoding) {
      mQueryEncoding = pQueryEncoding;
    } else {
      throw new IllegalArgumentException("pQueryEncoding cannot be null");
    }
  }


  /**
   * Returns the base URL ENE Query to use when building queries. This property is optional, and
   * when <code>null</code>, the ENE query does not contain a "Base Url ENE Query" URL.
   * @return the base URL ENE query.
   */
  public String getBaseUrlENEQuery()
  {
    return mBaseUrlENEQuery;
  }


  /**
   * Sets the base URL ENE Query to use when building queries. This property is optional, and
   * when <code>null</code>, the ENE query does not contain a "Base Url ENE Query" URL.
   * @param pBaseUrlENEQuery the base URL ENE query.
   */
  public void setBaseUrlENEQuery(String pBaseUrlENEQuery)
  {
    mBaseUrlENEQuery = pBaseUrlENEQuery;
  }

  /**
   * Returns the base URL ENE Query to use when building queries with navigation state. This property is optional, and
   * when <code>null</code>, the ENE query does not contain a "Base Url ENE Query" URL.
   * @return the base URL ENE query.
   */
  public String getBaseNavigationUrlENEQuery() {
    return mBaseNavigationUrlENEQuery;
  }

  /**
   * Sets the base URL ENE Query to use when building queries with navigation state.  This property is optional, and
   * when <code>null</code>, the ENE query does not contain a "Base Url ENE Query" URL.
   * @param pBaseNavigationUrlENEQuery the base URL ENE query.
   */

  public void setBaseNavigationUrlENEQuery(String pBaseNavigationUrlENEQuery) {
    mBaseNavigationUrlENEQuery = pBaseNavigationUrlENEQuery;
  }

  /**
   * Returns the base URL ENE Query to use when building queries with Records. This property is optional, and
   * when <code>null</code>, the ENE query does not contain a "Base Url ENE Query" URL.
   * @return the base URL ENE query.
   */
  public String getBaseERecUrlENEQuery() {
    return mBaseERecUrlENEQuery;
  }

  /**
   * Sets the base URL ENE Query to use when building queries with Records. This property is optional, and
   * when <code>null</code>, the ENE query does not contain a "Base Url ENE Query" URL.
   * @param pBaseERecUrlENEQuery the base URL ENE query.
   */
  public void setBaseERecUrlENEQuery(String pBaseERecUrlENEQuery) {
    mBaseERecUrlENEQuery = pBaseERecUrlENEQuery;
  }

  /**
   * Returns the base URL ENE Query to use when building queries with Aggregate Records. This property is optional, and
   * when <code>null</code>, the ENE query does not contain a "Base Url ENE Query" URL.
   * @return the base URL ENE query.
   */
  public String getBaseAggrERecUrlENEQuery() {
    return mBaseAggrERecUrlENEQuery;
  }

  /**
   * Sets the base URL ENE Query to use when building queries with Aggregate Records. This property is optional, and
   * when <code>null</code>, the ENE query does not contain a "Base Url ENE Query" URL.
   * @param pBaseAggrERecUrlENEQuery the base URL ENE query.
   */
  public void setBaseAggrERecUrlENEQuery(String pBaseAggrERecUrlENEQuery) {
    mBaseAggrERecUrlENEQuery = pBaseAggrERecUrlENEQuery;
  }


  /**
   * Returns the URL that is sent to ES when the client parameter map is empty.  The default
   * value is '<tt>N=0</tt>'.
   * @return the default ENE Query.
   */
  public String getDefaultUrlENEQuery()
  {
    return mDefaultUrlENEQuery;
  }


  /**
   * Sets the URL that is sent to ES when the client parameter map is empty.  The default
   * value is '<tt>N=0</tt>'.
   * @param pDefaultUrlENEQuery the default ENE Query.
   */
  public void setDefaultUrlENEQuery(String pDefaultUrlENEQuery)
  {
    mDefaultUrlENEQuery = pDefaultUrlENEQuery;
  }


  /**
   * Builds an ENE query from the specified client-relevant params. This query builder is
   * configured with a {@link ParamBinding} for each of the params that should be exposed to
   * the client. Each of these param bindings implements a "bind" method, which is called when
   * the key param is present in <code>pUrlState</code>.
   *
   * If <code>pUrlState</code> is empty, this method returns the configured default query
   *
   * @param pUrlState an object holding the URL-encoded navigation state
   * @return a {@link UrlENEQuery} containing an ENE-format query that maps to the params
   *         in <code>pUrlState</code>.
   * @throws QueryBuildException wraps an {@link UrlENEQueryParseException} encountered during
   *         query building
   */
  public ENEQuery buildQuery(UrlState pUrlState) throws QueryBuildException {
    try {
      // first, see if the state contains any parameters
      Collection params = pUrlState.getParameters();
      // A state with no parameters never uses any base query; it falls through to the default
      // query below.
      if (params.size() > 0) {
        // set up the Base ENE Query
        String baseUrlENEQuery = mBaseUrlENEQuery;
        // pick the base query according to the kind of state present
        if (pUrlState.containsNavState()) {
          // The checks run in order, so navigation state takes priority over ERec, and ERec over
          // AggrERec, when several are present. If the chosen base field is null, the query falls
          // back to mBaseUrlENEQuery.
          baseUrlENEQuery = mBaseNavigationUrlENEQuery;
        } else if (pUrlState.containsERec()) {
          baseUrlENEQuery = mBaseERecUrlENEQuery;
        } else if (pUrlState.containsAggrERec()) {
          baseUrlENEQuery = mBaseAggrERecUrlENEQuery;
        }
        if (null == baseUrlENEQuery) {
          baseUrlENEQuery = mBaseUrlENEQuery;
        }
        // construct an ENE Query object, setting the base URL according to the parameter map
        UrlENEQuery query = new UrlENEQuery(baseUrlENEQuery, mQueryEncoding);
        // Params are bound in the order the state's collection iterates them, so a later param
        // that sets the same query field overwrites an earlier one.
        for (Iterator i = params.iterator(); i.hasNext();) {
          // For each of the query state's parameters, get the parameter binding.
          UrlParam param = (UrlParam)i.next();
          ParamBinding binding = getParamBinding(param.getKey());
          // Params without a configured binding are dropped, which limits the query to the
          // configured keys.
          if (null != binding) {
            // bind the parameters to the query object
            binding.bind(param, pUrlState, query);
          }
        }

        return query;
      }

      // The state has no params, return the configured default empty-query.
      else if (null != mDefaultUrlENEQuery) {
        // This default is used only when the state has no parameters at all, not when every param
        // lacks a binding.
        return new UrlENEQuery(mDefaultUrlENEQuery, mQueryEncoding);
      } else {
        // With no params and no default there is no query to build, so the caller gets an
        // exception instead of a null.
        throw new QueryBuildException("Cannot build query: pUrlState contains no parameters and " +
                                      "defaultUrlENEQuery is null");
      }

    } catch (UrlENEQueryParseException e) {
      // Parse errors from a base query, the default query or any binding all reach the caller as
      // QueryBuildException.
      throw new QueryBuildException(e);
    }
  }

  // End public API


  /**
   * Subclass {@link ParamBinding} to create a binding from a {@link UrlParam} into an
   * {@link UrlENEQuery}.
   */
  public static abstract class ParamBinding {


    /**
     * The key to bind to
     */
    private String mParamKey = "***** paramKey property must be configured *****";


    /**
     * Returns the key that this query builder should use to lookup its parameter value. E.g.,
     * in {@link com.midadex.soleng.urlformatter.basic.bindings.N} this will return "N".
     *
     * @return the key to bind this query builder to
     */
    public String getParamKey()
    {
      // Until setParamKey is called this returns a placeholder text, which matches no real URL
      // param.
      return mParamKey;
    }


    /**
     * Sets the key that this query builder should use to lookup its parameter value. For example
     * if this query builder needed to pull out the value from "N" parameter, the key would be "N".
     *
     * @param pParamKey the key to bind this query builder to
     */
    public void setParamKey(String pParamKey)
    {
      // A null key is rejected because keys are used as lookup keys in the builder's binding map.
      if (null != pParamKey) {
        mParamKey = pParamKey;
      } else {
        throw new IllegalArgumentException("pParamKey cannot be null");
      }
    }


    /**
     * Subclasses implement this method, to grab the parameter from <code>pUrlState</code> matching
     * the key that they have been configured for.
     *
     * @param param the {@link UrlParam} to bind into <code>pQuery</code>
     * @param pUrlState the {@link UrlState} containing <code>param</code>
     * @param pQuery the {@link UrlENEQuery} that <code>param</code> is bound into.
     * @throws UrlENEQueryParseException in case of errors encountered in pQuery.
     */
    public abstract void bind(UrlParam param, UrlState pUrlState, UrlENEQuery pQuery)
      throws UrlENEQueryParseException;

  } // ParamBinding
}
