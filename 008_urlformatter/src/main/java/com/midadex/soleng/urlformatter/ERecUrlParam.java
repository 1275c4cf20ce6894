package com.midadex.soleng.urlformatter;

import com.midadex.navigation.ERec;

/**
 * A {@link UrlParam} whose value is a record; the URL value is the record's spec.
 */
public interface ERecUrlParam extends UrlParam {

  /**
   * Returns the record held by this parameter.
   *
   * @return the record
   */
  ERec getERec();
}
