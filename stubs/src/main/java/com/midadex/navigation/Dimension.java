// Stands in for the MDEX presentation API: a dimension as seen from a navigation state.
package com.midadex.navigation;

import java.io.Serializable;

/**
 * A dimension as seen from a navigation state: its selected value (descriptor), the
 * descriptor's ancestors and the values that refine it further. The dimension's id is also the id
 * of its root value.
 */
public class Dimension implements Serializable {

  private static final long serialVersionUID = 1L;

  private final long mId;
  private final String mName;
  private final String mDimGroupName;
  private final DimVal mDescriptor;
  private final DimValList mAncestors;
  private final DimValList mRefinements;

  /**
   * @param id the dimension id
   * @param name the dimension name
   * @param dimGroupName the name of its dimension group, or null
   * @param descriptor the selected value, or null when none is selected
   * @param ancestors the descriptor's ancestors, top down, root excluded; null means none
   * @param refinements the values that refine the navigation state; null means none
   */
  public Dimension(long id, String name, String dimGroupName, DimVal descriptor,
      DimValList ancestors, DimValList refinements) {
    mId = id;
    mName = name;
    mDimGroupName = dimGroupName;
    mDescriptor = descriptor;
    mAncestors = ancestors == null ? new DimValList() : ancestors;
    mRefinements = refinements == null ? new DimValList() : refinements;
  }

  /**
   * @return the dimension id
   */
  public long getId() {
    return mId;
  }

  /**
   * @return the dimension name
   */
  public String getName() {
    return mName;
  }

  /**
   * @return the name of the dimension's group, or null
   */
  public String getDimGroupName() {
    return mDimGroupName;
  }

  /**
   * @return the selected value, or null
   */
  public DimVal getDescriptor() {
    return mDescriptor;
  }

  /**
   * @return the descriptor's ancestors, top down, root excluded; never null
   */
  public DimValList getAncestors() {
    return mAncestors;
  }

  /**
   * @return the refinements; never null
   */
  public DimValList getRefinements() {
    return mRefinements;
  }
}
