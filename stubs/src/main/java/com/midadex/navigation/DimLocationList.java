// Stands in for the MDEX presentation API: a list of dimension locations.
package com.midadex.navigation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of dimension locations.
 */
public class DimLocationList extends ArrayList<DimLocation> {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an empty list.
   */
  public DimLocationList() {
  }

  /**
   * @param items the members, in order
   */
  public DimLocationList(Collection<? extends DimLocation> items) {
    super(items);
  }
}
