// Stands in for the MDEX presentation API: a record.
package com.midadex.navigation;

import java.io.Serializable;

/**
 * A record: its spec (id), properties and dimension locations.
 */
public class ERec implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String mSpec;
  private final PropertyMap mProperties;
  private final AssocDimLocationsList mDimValues;

  /**
   * @param spec the record spec
   * @param properties the properties; null means none
   * @param dimValues the dimension locations; null means none
   */
  public ERec(String spec, PropertyMap properties, AssocDimLocationsList dimValues) {
    mSpec = spec;
    mProperties = properties == null ? new PropertyMap() : properties;
    mDimValues = dimValues == null ? new AssocDimLocationsList() : dimValues;
  }

  /**
   * @return the record spec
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
   * @return the dimension locations per dimension, never null
   */
  public AssocDimLocationsList getDimValues() {
    return mDimValues;
  }
}
