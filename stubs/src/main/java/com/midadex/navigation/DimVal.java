// Stands in for the MDEX presentation API: a dimension value.
package com.midadex.navigation;

import java.io.Serializable;

/**
 * One value of a dimension. The root value of a dimension has the dimension's id.
 */
public class DimVal implements Serializable {

  private static final long serialVersionUID = 1L;

  private final long mId;
  private final String mName;
  private final long mDimensionId;
  private final String mDimensionName;
  private final PropertyMap mProperties;
  private final boolean mNavigable;
  private final boolean mMultiSelect;

  /**
   * @param id the value id
   * @param name the value name
   * @param dimensionId the id of the value's dimension
   * @param dimensionName the name of the value's dimension
   * @param properties the value's properties; null means none
   * @param navigable whether the value may be selected in a navigation state
   * @param multiSelect whether several values of its dimension may be selected together
   */
  public DimVal(long id, String name, long dimensionId, String dimensionName,
      PropertyMap properties, boolean navigable, boolean multiSelect) {
    mId = id;
    mName = name;
    mDimensionId = dimensionId;
    mDimensionName = dimensionName;
    mProperties = properties == null ? new PropertyMap() : properties;
    mNavigable = navigable;
    mMultiSelect = multiSelect;
  }

  /**
   * @return the value id
   */
  public long getId() {
    return mId;
  }

  /**
   * @return the value name
   */
  public String getName() {
    return mName;
  }

  /**
   * @return the id of the value's dimension
   */
  public long getDimensionId() {
    return mDimensionId;
  }

  /**
   * @return the name of the value's dimension
   */
  public String getDimensionName() {
    return mDimensionName;
  }

  /**
   * @return the value's properties, never null
   */
  public PropertyMap getProperties() {
    return mProperties;
  }

  /**
   * @return whether the value may be selected in a navigation state
   */
  public boolean isNavigable() {
    return mNavigable;
  }

  boolean isMultiSelect() {
    return mMultiSelect;
  }
}
