// Stands in for the MDEX presentation API: a record's locations in one dimension.
package com.midadex.navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * The locations that a record carries in one dimension.
 */
public class AssocDimLocations extends ArrayList<DimLocation> {

  private static final long serialVersionUID = 1L;

  /**
   * @param locations the locations, all in the same dimension
   */
  public AssocDimLocations(List<? extends DimLocation> locations) {
    super(locations);
  }
}
