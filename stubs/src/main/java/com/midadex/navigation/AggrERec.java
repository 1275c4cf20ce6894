// Stands in for the MDEX presentation API: an aggregate record (records sharing a rollup key value).
package com.midadex.navigation;

import java.io.Serializable;

/**
 * An aggregate record: the records that share one value of the rollup key, with one of them as
 * representative.
 */
public class AggrERec implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String mSpec;
  private final PropertyMap mProperties;
  private final ERec mRepresentative;
  private final ERecList mERecs;

  /**
   * @param spec the aggregate spec (the rollup key value)
   * @param properties the properties; null means none
   * @param representative the representative record, or null
   * @param eRecs the member records returned; null means none
   */
  public AggrERec(String spec, PropertyMap properties, ERec representative, ERecList eRecs) {
    mSpec = spec;
    mProperties = properties == null ? new PropertyMap() : properties;
    mRepresentative = representative;
    mERecs = eRecs == null ? new ERecList() : eRecs;
  }

  /**
   * @return the aggregate spec
   */
  public String getSpec() {
    return mSpec;
  }

  /**
   * @return the properties, never null
   */
  public PropertyMap getProperties() {
    return mProperties;
  }

  /**
   * @return the representative record, or null
   */
  public ERec getRepresentative() {
    return mRepresentative;
  }

  /**
   * @return the member records returned, never null
   */
  public ERecList getERecs() {
    return mERecs;
  }
}
