// Stands in for the MDEX presentation API: a record's locations, per dimension.
package com.midadex.navigation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A record's locations, one {@link AssocDimLocations} per dimension.
 */
public class AssocDimLocationsList extends ArrayList<AssocDimLocations> {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an empty list.
   */
  public AssocDimLocationsList() {
  }

  /**
   * @param items one member per dimension
   */
  public AssocDimLocationsList(Collection<? extends AssocDimLocations> items) {
    super(items);
  }

  /**
   * @param dimensionName a dimension name
   * @return the record's locations in that dimension, or null when it has none
   */
  public AssocDimLocations getAssocDimLocations(String dimensionName) {
    for (AssocDimLocations locations : this) {
      if (!locations.isEmpty()
          && locations.get(0).getDimValue().getDimensionName().equals(dimensionName)) {
        return locations;
      }
    }
    return null;
  }

  /**
   * @param dimensionId a dimension id
   * @return the record's locations in that dimension, or null when it has none
   */
  public AssocDimLocations getAssocDimLocations(long dimensionId) {
    for (AssocDimLocations locations : this) {
      if (!locations.isEmpty() && locations.get(0).getDimValue().getDimensionId() == dimensionId) {
        return locations;
      }
    }
    return null;
  }
}
