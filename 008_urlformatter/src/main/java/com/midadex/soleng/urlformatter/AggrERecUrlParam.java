package com.midadex.soleng.urlformatter;

import com.midadex.navigation.AggrERec;

/**
 * A {@link UrlParam} whose value is an aggregate record; the URL value is its spec.
 */
public interface AggrERecUrlParam extends UrlParam {

  /**
   * Returns the aggregate record held by this parameter.
   *
   * @return the aggregate record
   */
  AggrERec getAggrERec();
}
