// Stands in for the MDEX presentation API: a dimension location that callers build.
package com.midadex.navigation;

/**
 * A dimension location that callers build up.
 */
public class MutableDimLocation extends DimLocation {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a location with no value and no ancestors.
   */
  public MutableDimLocation() {
    super(null, null);
  }

  /**
   * Builds the location of a refinement of a dimension: its ancestors are the dimension's
   * ancestors followed by the dimension's descriptor, when that is not the root.
   *
   * @param dimension the dimension being refined
   * @param refinement the refinement value
   */
  public MutableDimLocation(Dimension dimension, DimVal refinement) {
    super(refinement, null);
    MutableDimValList ancestors = new MutableDimValList(dimension.getAncestors());
    DimVal descriptor = dimension.getDescriptor();
    if (descriptor != null && descriptor.getId() != dimension.getId()
        && (refinement == null || descriptor.getId() != refinement.getId())) {
      ancestors.appendDimVal(descriptor);
    }
    mAncestors = ancestors;
  }

  /**
   * @param dimValue the value
   */
  public void setDimValue(DimVal dimValue) {
    mDimValue = dimValue;
  }

  /**
   * @param ancestors the ancestors, top down, root excluded; null means none
   */
  public void setAncestors(DimValList ancestors) {
    mAncestors = ancestors == null ? new DimValList() : ancestors;
  }
}
