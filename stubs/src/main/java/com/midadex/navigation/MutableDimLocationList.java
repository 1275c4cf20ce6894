// Stands in for the MDEX presentation API: a dimension location list that callers build.
package com.midadex.navigation;

/**
 * A dimension location list that callers build up, e.g. a navigation state.
 */
public class MutableDimLocationList extends DimLocationList {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an empty list.
   */
  public MutableDimLocationList() {
  }

  /**
   * Copies a list.
   *
   * @param locations the locations to copy
   */
  public MutableDimLocationList(DimLocationList locations) {
    super(locations);
  }

  /**
   * Builds one location per dimension that has a descriptor: the descriptor with the
   * dimension's ancestors.
   *
   * @param dimensions the dimensions, e.g. a navigation's descriptor dimensions
   */
  public MutableDimLocationList(DimensionList dimensions) {
    for (Dimension dimension : dimensions) {
      if (dimension.getDescriptor() != null) {
        add(new DimLocation(dimension.getDescriptor(), dimension.getAncestors()));
      }
    }
  }

  /**
   * Builds one location per given value, taken from the record's locations; a value the record
   * does not carry gets a location without ancestors.
   *
   * @param record the record
   * @param dimVals the values
   */
  public MutableDimLocationList(ERec record, DimValList dimVals) {
    for (DimVal dimVal : dimVals) {
      DimLocation found = null;
      AssocDimLocations locations =
          record.getDimValues().getAssocDimLocations(dimVal.getDimensionId());
      if (locations != null) {
        for (DimLocation location : locations) {
          if (location.getDimValue().getId() == dimVal.getId()) {
            found = location;
            break;
          }
        }
      }
      add(found != null ? found : new DimLocation(dimVal, null));
    }
  }

  /**
   * Appends a location.
   *
   * @param location the location
   */
  public void appendDimLocation(DimLocation location) {
    add(location);
  }

  /**
   * @return an independent copy of this list (the locations themselves are shared)
   */
  @Override
  public Object clone() {
    return new MutableDimLocationList(this);
  }
}
